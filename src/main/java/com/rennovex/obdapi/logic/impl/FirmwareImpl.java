/*
 * Uploads a firmware file to the device as numbered frames and reports progress to firmware
 * listeners. starUpgrade registers this object as a listener and then, on a new thread,
 * buildPackets reads the file into packets, ending with a finish command that carries the packet
 * count. After that it queues the start command, or, when resuming, the first remaining frame.
 * Replies drive the rest through onReciverOBDData. A start result of 1 sends the first frame. Each
 * send reply either moves to the next frame, when the device's pkgNum is one past the head frame's
 * number, or resends the head. The end reply gives the final result. Any report with state 0 marks
 * the run finished, clears packets and unregisters this listener, and notifyUpgrade drops every
 * report after that.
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
import com.rennovex.obdapi.model.OBDUpgradeData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareImpl implements OBDListener{
	/**
	 * Holds the frames not yet confirmed, head first, with the finish command last; the head is
	 * what gets sent or resent.
	 */
	private Vector<byte[]> packets;
	/**
	 * This is the file length divided by 128 and rounded up; for example, 300 bytes gives 3.0. It
	 * is kept as a double so the progress division is not an integer division.
	 */
	private double packetCount;

	private int sentCount;
	private int progress;
	/**
	 * Once set, this stops notifyUpgrade from passing on any further reports; only buildPackets
	 * clears it.
	 */
	private boolean finished;
	/**
	 * Counts consecutive send replies that did not confirm the head frame; it resets on a match
	 * and at each build.
	 */
	private int retryCount = 0;
	
	private boolean buildPackets(File mFile,final byte[] startCommand,final int skipSize){
		retryCount = 0;
		finished = false;
		OBDContainer.clearReceiveDatas();

		packets=new Vector<byte[]>();
		long fileSize=mFile.length();
		// frame: 4-byte command header, 2-byte packet number, 128 bytes of data
		byte[] sendBuffer=new byte[134];
        FileInputStream inStream=null;
        
		packetCount=Math.ceil(Double.valueOf(fileSize)/Double.valueOf(128.0));
		
		int n;
		try {
			inStream = new FileInputStream(mFile);
			for(int i=0 ; i<startCommand.length ; i++)
			{
				sendBuffer[i]=startCommand[i];
			}
			
			byte[] fragmentNum;
			int currentNum=1;
			while((n=inStream.read(sendBuffer,6,128)) != -1)
			{
				// For a 300-byte file, reads usually return 128, 128 and 44. The last 84 data
				// bytes are then zeroed, so bytes left over from the previous frame are not sent.
				if(n<128)
				{
					for(int i=0;i<(128-n);i++)
					{
						sendBuffer[6+n+i]=0x00;	
					}
				}
				
				if(currentNum <= packetCount)
				{
					fragmentNum=DataTypeUtil.int2Bytes(currentNum, 2);
					sendBuffer[4]=fragmentNum[0];
					sendBuffer[5]=fragmentNum[1];
					System.out.println("包数："+currentNum);
				}
			   
				StringBuffer bstr=new StringBuffer();
				// Each frame is copied because sendBuffer is reused for the next read; frame
				// numbers start at 1.
				byte[] t=new byte[sendBuffer.length];
				for(int i=0;i<t.length;i++)
				{
					t[i]=sendBuffer[i];
					bstr.append(" "+Integer.toHexString((t[i]<0 ? t[i]+256 : t[i])));
				}
				packets.add(t);
				System.out.println("包数据："+bstr);
				currentNum++;
			}
			byte[] finishCommand = new byte[6];
			byte[] fileNumbers = DataTypeUtil.int2Bytes((int) packetCount, 2);
			finishCommand[0]= CommandSets.commands.get(CommandType.COMMAND_OBD_FIRMWARE_UPGRADE_END)[0];
			finishCommand[1]= CommandSets.commands.get(CommandType.COMMAND_OBD_FIRMWARE_UPGRADE_END)[1];
			finishCommand[2]= CommandSets.commands.get(CommandType.COMMAND_OBD_FIRMWARE_UPGRADE_END)[2];
			finishCommand[3]= CommandSets.commands.get(CommandType.COMMAND_OBD_FIRMWARE_UPGRADE_END)[3];
			finishCommand[4]=fileNumbers[0];
			finishCommand[5]=fileNumbers[1];
			packets.add(finishCommand);
			
			if(skipSize > 0)
			{
				// Resuming removes skipSize frames. For example, skipSize 2 drops packets 1 and
				// 2, so packet 3 is sent first, and sentCount and progress keep their earlier
				// values.
				for(int i=0;i<skipSize;i++)
				{
					packets.remove(0);
				}
			}else
			{
				sentCount = 0;
				progress = 0;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("读文件、发送数据异常");
			// A read failure reports state 0, which sets finished and unregisters this listener
			// before the thread returns.
			notifyUpgrade(new OBDUpgradeData(0, 0, 0));
			return false;
		}finally
		{
			if(inStream != null)
			{
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Returns false when the file cannot be read; that failure is reported through notifyUpgrade.
		return true;
	}
	
	@Override
	public boolean onReciverOBDData(OBDData data) {
		switch (data.getCommandType()) {
		case CommandType.COMMAND_OBD_FIRMWARE_UPGRADE_START: //开始更新固件返回
		{
			if(data.getState() == 0)
			{
				notifyUpgrade(new OBDUpgradeData(0,progress,sentCount));
			}else
			{
				OBDUpgradeData upgradeData = null;
				if(data.getObdInfos() != null && !data.getObdInfos().isEmpty())
				{
					int result = DataTypeUtil.getInteger(data.getObdInfos().get(0).getValue());
					upgradeData = new OBDUpgradeData(result, 0,0);
					// Only result 1 starts sending frames. Any other result is still reported, and
					// a result of 0 ends the upgrade through notifyUpgrade.
					if(result == 1)
					{
						OBDContainer.addSendCommand(packets.firstElement());
					}
				}
				notifyUpgrade(upgradeData);
			}
		}
			break;
		case CommandType.COMMAND_OBD_FIRMWARE_UPGRADE_SEND:		//下载OBD 端内容 返回
		{
			if(data.getState() == 0)
			{
				notifyUpgrade(new OBDUpgradeData(0,progress,sentCount));
				return false;
			}
			int pkgNum = 0;
			try {
				// pkgNum is the frame number the device wants next. Bad JSON returns without
				// reporting, while a missing or non-numeric pkgNum makes Integer.valueOf throw,
				// and dispatch catches and prints that exception.
				JSONObject object = new JSONObject(data.getObdInfos().get(0).getValue());
				pkgNum = Integer.valueOf(object.optString("pkgNum"));
			} catch (JSONException e1) {
				e1.printStackTrace();
				return false;
			}
			OBDUpgradeData upgradeData = null;
			// This is computed before the head is removed, so the head counts as sent. With
			// packetCount 3 and packets holding frames 2, 3 and the finish command, sentCount is 3
			// - 3 + 2 = 2 and progress is floor(2 / 3 * 100) = 66.
			sentCount = (int) packetCount - packets.size()+2;
			progress = (int) Math.floor(sentCount / packetCount *100);
			// The 6-byte finish command also passes this length check.
			if(packets.size() > 0 && packets.firstElement().length >5)
			{
				byte[] num = new byte[]{packets.firstElement()[4],packets.firstElement()[5]};
				int currentNum = DataTypeUtil.bytes2Int(num);
				// the device asks for the next packet once the current one is accepted
				if(pkgNum == currentNum+1)
				{
					packets.remove(0);
					// Clearing the send queue drops any queued resends of the old head before the
					// next frame is queued.
					OBDContainer.clearSendCommand();
					OBDContainer.addSendCommand(packets.firstElement());
					// Progress is capped at 99 here, so 100 is reported only by a successful end
					// reply.
					upgradeData = new OBDUpgradeData(1, (progress == 100 ? 99 : progress), sentCount);
					retryCount = 0;
				}else
				{
					retryCount++;
					// The fourth mismatch in a row ends the upgrade; the first three mismatches
					// each queue the head frame again.
					if(retryCount > 3)
					{
						retryCount = 0;
						notifyUpgrade(new OBDUpgradeData(0,(progress == 100 ? 99 : progress),sentCount));
						return false;
					}
					OBDContainer.addSendCommand(packets.firstElement());
				}
				
			}
			// On the resend path upgradeData is still null, so nothing is reported.
			notifyUpgrade(upgradeData);
		}
			break;
		case CommandType.COMMAND_OBD_FIRMWARE_UPGRADE_END:
		{
			if(data.getState() == 0)
			{
				notifyUpgrade(new OBDUpgradeData(0,progress,sentCount));
			}else
			{
				OBDUpgradeData upgradeData = null;
				if(data.getObdInfos() != null && !data.getObdInfos().isEmpty())
				{
					int result = DataTypeUtil.getInteger(data.getObdInfos().get(0).getValue());
					// A result of 1 reports 100 percent, and any other result reports 99; a result
					// of 0 also ends the upgrade.
					if(result == 1)
					{
						upgradeData = new OBDUpgradeData(result, 100,sentCount);
					}else
					{
						upgradeData = new OBDUpgradeData(result, 99,sentCount);
					}
				}
				notifyUpgrade(upgradeData);
			}
		}
			break;

		default:
			break;
		}
		return false;
	}
	
	/**
	 * stopUpgrade runs before a failure is dispatched, so listeners receive it after this object
	 * has unregistered.
	 */
	private void notifyUpgrade(OBDUpgradeData data)
	{
		if(data != null && !finished)
		{
			if(data.getState() == 0)
			{
				finished = true;
				stopUpgrade();
			}
			OBDObservable.dispatchFirmware(data);
		}
	}
	
	/**
	 * Registration happens on the calling thread, before the file is read on the new thread, so
	 * this listener is in place before any command is queued.
	 */
	public void starUpgrade(final File file , final int skipCount) 
	{
		OBDObservable.registerOBDObserver(this);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(!buildPackets(file, CommandSets.commands.get(CommandType.COMMAND_OBD_FIRMWARE_UPGRADE_SEND), skipCount))
				{
					return;
				}
				if(skipCount <= 0)
				{
					OBDContainer.addSendCommand(CommandSets.commands.get(CommandType.COMMAND_OBD_FIRMWARE_UPGRADE_START));	
				}else
				{
					OBDContainer.addSendCommand(packets.firstElement());
				}
			}
		}).start();
		
	}
	
	/**
	 * Clears the frames and unregisters this listener, but queues nothing to the device and leaves
	 * finished unchanged.
	 */
	public void stopUpgrade()
	{
		if(packets != null)
		{
			packets.clear();
		}
		OBDObservable.unRegisterOBDObserver(this);
	}

}
