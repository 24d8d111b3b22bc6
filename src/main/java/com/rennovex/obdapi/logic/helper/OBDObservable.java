/*
 * Keeps four static listener lists and fans events out to them: OBD data, connection changes,
 * firmware-upgrade data and fault data. Registering a listener that is already in its list does
 * nothing, so a listener is called at most once per event. The data, firmware and fault
 * dispatchers call listeners in registration order and stop at the first one that returns true, so
 * an earlier registrant can consume an event. Connection events always go to every listener.
 * Listeners such as the fault and firmware sessions register and unregister themselves while
 * replies are being dispatched.
 */
package com.rennovex.obdapi.logic.helper;

import com.rennovex.obdapi.OBDConnectionListener;
import com.rennovex.obdapi.OBDFaultListener;
import com.rennovex.obdapi.OBDFirmwareUpgradeListener;
import com.rennovex.obdapi.OBDListener;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDUpgradeData;

import java.util.ArrayList;
import java.util.List;

public class OBDObservable {
	private static List<OBDListener> listeners = new ArrayList<OBDListener>();
	private static List<OBDConnectionListener> connectionListeners = new ArrayList<OBDConnectionListener>();
	private static List<OBDFirmwareUpgradeListener> firmwareListeners = new ArrayList<OBDFirmwareUpgradeListener>();
	private static List<OBDFaultListener> faultListeners = new ArrayList<OBDFaultListener>();
	
	
	public static void registerOBDObserver(OBDListener listener)
	{
		if(!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}
	
	public static void unRegisterOBDObserver(OBDListener listener)
	{
		listeners.remove(listener);
	}
	
	/**
	 * Clears only the OBD data listeners; the connection, firmware and fault lists each have their
	 * own clear method.
	 */
	public static void clearContainers()
	{
		listeners.clear();
	}
	
	/**
	 * An exception from a listener ends the loop and is only printed, so later listeners miss that
	 * event. The firmware and fault dispatchers have no such catch, so an exception there reaches
	 * the caller.
	 */
	public static void dispatch(OBDData data)
	{
		try {
			for(int i=0;i<listeners.size();i++)
			{				
				OBDListener listener = listeners.get(i);
				boolean state =  listener.onReciverOBDData(data);
				// firmware download replies always go to every listener
				if(data.getCommandType() == 16)
				{
					continue;
				}
				// For any command type other than 16, the first listener that returns true claims
				// the data.
				if(state)
				{
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void registerConnectionObserver(OBDConnectionListener listener)
	{
		if(!connectionListeners.contains(listener))
			connectionListeners.add(listener);
	}
	
	public static void unRegisterConnectionObserver(OBDConnectionListener listener)
	{
		connectionListeners.remove(listener);
	}
	
	public static void clearConnectionContainers()
	{
		connectionListeners.clear();
	}
	
	/**
	 * Maps types 1 to 5 onto the successful, connecting, failed, closed and fire-off callbacks.
	 * The exception e is passed on only for type 3, and any other type calls nothing.
	 */
	public static void dispatchConnection(int type,Exception e)
	{
		for (int i = 0; i < connectionListeners.size(); i++) {
			OBDConnectionListener listener = connectionListeners.get(i);
			
			switch (type) {
			case 1:
				listener.connectionSuccessful();
				break;
			case 2:
				listener.connecting();
				break;
			case 3:
				listener.connectionFailed(e);
				break;
			case 4:
				listener.connectionClosed();
				break;
			case 5:
				listener.connectionFireOff();
				break;
			default:
				break;
			}
		}
	}
	
	public static void registerOBDFirmwareObserver(OBDFirmwareUpgradeListener listener)
	{
		if(!firmwareListeners.contains(listener))
		{
			firmwareListeners.add(listener);
		}
	}
	
	public static void unRegisterOBDFirmwareObserver(OBDFirmwareUpgradeListener listener)
	{
		firmwareListeners.remove(listener);
	}
	
	public static void clearFirmwareContainers()
	{
		firmwareListeners.clear();
	}
	
	/**
	 * Uses the same first-claim rule as dispatch, but without the type-16 exception or the catch.
	 */
	public static void dispatchFirmware(OBDUpgradeData data)
	{
		for(int i=0;i<firmwareListeners.size();i++)
		{
			OBDFirmwareUpgradeListener listener = firmwareListeners.get(i);
			boolean state =  listener.onReciverUpgradeData(data);
			if(state)
			{
				break;
			}
		}
	}
	
	public static void registerOBDFaultObserver(OBDFaultListener listener)
	{
		if(!faultListeners.contains(listener))
			faultListeners.add(listener);
	}
	
	public static void unRegisterOBDFaultObserver(OBDFaultListener listener)
	{
		faultListeners.remove(listener);
	}
	public static void clearFaultContainers()
	{
		faultListeners.clear();
	}
	
	public static void dispatchFault(OBDData data)
	{
		for (int i = 0; i < faultListeners.size(); i++) {
			OBDFaultListener listener = faultListeners.get(i);
			boolean state =  listener.onReciverOBDFaultData(data);
			if(state)
			{
				break;
			}
		}
	}
}
