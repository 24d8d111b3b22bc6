/*
 * Drives a fault-code session as a chain of request and reply steps over the shared send queue.
 * Starting registers this object as an OBD listener and queues the enter/exit command with 0x01. A
 * reply value of 1 to that command queues the per-system command carrying faultType. A reply value
 * of 1 to that command queues the fault-code command when faultClearMode is true, or the single
 * clear command when it is false. Either final reply is passed to fault listeners when it carries
 * info, and then the session stops: it unregisters and queues the enter/exit command again with
 * 0x00. A reply with state 0 at any step instead sends fault listeners a new OBDData built from
 * only the fault-code type, returns true and leaves this listener registered.
 */
package com.rennovex.obdapi.logic.impl;

import com.rennovex.obdapi.OBDListener;
import com.rennovex.obdapi.data.CommandType;
import com.rennovex.obdapi.logic.data.CommandSets;
import com.rennovex.obdapi.logic.data.OBDContainer;
import com.rennovex.obdapi.logic.helper.OBDObservable;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

public class FaultSystemImpl implements OBDListener {
	private boolean faultClearMode;
	private int faultType;
	/**
	 * Registers before queuing, so this listener is already in the list when the reply to the
	 * first command is dispatched.
	 */
	public void starFaultSystem(final int faultType,final boolean faultClearMode)
	{
		this.faultType = faultType;
		this.faultClearMode = faultClearMode;
		OBDObservable.registerOBDObserver(this);
		sendFaultCommand(true);
	}
	
	/**
	 * This is also called from inside onReciverOBDData, so it unregisters during dispatch, before
	 * the exit command is queued.
	 */
	public void stopFaultSystem()
	{
		OBDObservable.unRegisterOBDObserver(this);
		sendFaultCommand(false);
	}
	
	/**
	 * Copies the first four bytes of the stored command into a new array and sets byte 4 to 0x01
	 * to enter or 0x00 to exit, so the stored array is never modified.
	 */
	private static void sendFaultCommand(boolean on)
	{
		byte[] command = new byte[5];
		command[0] = CommandSets.commands.get(CommandType.COMMAND_OBD_IN_OUT_FAULT_SYS)[0];
		command[1] = CommandSets.commands.get(CommandType.COMMAND_OBD_IN_OUT_FAULT_SYS)[1];
		command[2] = CommandSets.commands.get(CommandType.COMMAND_OBD_IN_OUT_FAULT_SYS)[2];
		command[3] = CommandSets.commands.get(CommandType.COMMAND_OBD_IN_OUT_FAULT_SYS)[3];
		if(on)
		{
			command[4] = 0x01;
		}else
		{
			command[4] = 0x00;
		}
		OBDContainer.addSendCommand(command);	
	}
	@Override
	public boolean onReciverOBDData(OBDData data) {
		switch (data.getCommandType()) {
		case CommandType.COMMAND_OBD_IN_OUT_FAULT_SYS:
		{
			if(data.getState() == 0)
			{
				OBDObservable.dispatchFault(new OBDData(CommandType.COMMAND_OBD_FAULT_CODE));
				return true;
			}
			// The next step is queued only if the first info value parses to 1. Any other value,
			// or an empty info list, ends the chain silently while this listener stays registered.
			if(data.getObdInfos() != null && !data.getObdInfos().isEmpty())
			{
				int state = DataTypeUtil.getInteger(data.getObdInfos().get(0).getValue()).intValue();
				if(state == 1)
				{
					int type = this.faultType;
					byte[] command = new byte[5];
					command[0] = CommandSets.commands.get(CommandType.COMMAND_OBD_IN_ONE_FAULT_SYS)[0];
					command[1] = CommandSets.commands.get(CommandType.COMMAND_OBD_IN_ONE_FAULT_SYS)[1];
					command[2] = CommandSets.commands.get(CommandType.COMMAND_OBD_IN_ONE_FAULT_SYS)[2];
					command[3] = CommandSets.commands.get(CommandType.COMMAND_OBD_IN_ONE_FAULT_SYS)[3];
					// The cast keeps only the low 8 bits of faultType; for example, 300 becomes
					// 44.
					command[4] = (byte) type;
					OBDContainer.addSendCommand(command);
				}
			}
		}
			break;
		case CommandType.COMMAND_OBD_IN_ONE_FAULT_SYS:
		{
			if(data.getState() == 0)
			{
				OBDObservable.dispatchFault(new OBDData(CommandType.COMMAND_OBD_FAULT_CODE));
				return true;
			}
			if(data.getObdInfos() != null && !data.getObdInfos().isEmpty())
			{
				int state = DataTypeUtil.getInteger(data.getObdInfos().get(0).getValue()).intValue();
				if(state == 1)
				{
					if(faultClearMode)
					{
						OBDContainer.addSendCommand(CommandSets.commands.get(CommandType.COMMAND_OBD_FAULT_CODE));
					}else
					{
						OBDContainer.addSendCommand(CommandSets.commands.get(CommandType.COMMAND_OBD_CLEAN_ONE_FAULT_CODE));
					}
				}
			}
		}
			break;
		case CommandType.COMMAND_OBD_FAULT_CODE:
		{
			if(data.getState() == 0)
			{
				OBDObservable.dispatchFault(new OBDData(CommandType.COMMAND_OBD_FAULT_CODE));
				return true;
			}
			if(data.getObdInfos() != null && !data.getObdInfos().isEmpty())
			{
				OBDObservable.dispatchFault(data);
			}
			// The session ends whether or not the reply carried data for the fault listeners.
			stopFaultSystem();
		}
			break;
		case CommandType.COMMAND_OBD_CLEAN_ONE_FAULT_CODE:
		{
			if(data.getState() == 0)
			{
				OBDObservable.dispatchFault(new OBDData(CommandType.COMMAND_OBD_FAULT_CODE));
				return true;
			}
			if(data.getObdInfos() != null && !data.getObdInfos().isEmpty())
			{
				OBDObservable.dispatchFault(data);
			}
			stopFaultSystem();
		}
			break;
		}
		// Returning false on handled steps lets later OBD listeners see the same replies.
		return false;
	}
}
