package com.rennovex.obdapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.rennovex.obdapi.logic.core.BluetoothService;
import com.rennovex.obdapi.logic.core.SocketConnect;
import com.rennovex.obdapi.logic.data.CommandSets;
import com.rennovex.obdapi.logic.data.DataManager;
import com.rennovex.obdapi.logic.data.OBDContainer;
import com.rennovex.obdapi.logic.helper.OBDObservable;
import com.rennovex.obdapi.logic.impl.FirmwareImpl2;
import com.rennovex.obdapi.logic.util.LogUtil;
import com.rennovex.obdapi.logic.util.OBDUtil;

import java.io.File;
import java.util.List;

/**
 * <p/>
 * OBD Communication Entrance
 * All OBD Api method is in the class
 */
public class OBDClient {

    /**
     * Plain 0/1 result codes; no method in this class returns them.
     */
    public static final int RESULT_FAIL = 0;
    public static final int RESULT_SUCCESS = 1;


    private BluetoothService bluetoothService;

    /**
     * One shared client. disconnect clears it, so the next getInstance builds a fresh one.
     */
    private static OBDClient instance;

    private FirmwareImpl2 firmwareUpgrade;


    private OBDClient() {

    }

    /**
     * Synchronized so that two threads calling this for the first time still get the same client.
     */
    public static synchronized OBDClient getInstance() {
        if (instance == null)
            instance = new OBDClient();
        return instance;
    }

    /**
     * Connect OBD throw bluetooth device
     *
     * @param macAddress
     */
    public void connect(String macAddress) {
        // A null address does nothing and reports nothing to any listener.
        if (macAddress != null) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getRemoteDevice throws IllegalArgumentException unless the address is an uppercase
            // colon-separated MAC such as "00:11:22:AA:BB:CC".
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
            if (bluetoothService != null) {
                if (isConnected() || SocketConnect.getConnectionState() == SocketConnect.CONNECTING) {
                    return;
                }
                bluetoothService.close();
            }
            bluetoothService = new BluetoothService(device);
            // The service runs on its own thread, so connect returns before the link is up; poll
            // isConnected or use a connection listener.
            new Thread(bluetoothService).start();
        }
    }

    /**
     * close obd connection
     * if you want to reconnect,you should to create new instance again
     */
    public void disconnect() {
        // Does nothing if connect never ran with a non-null address. Clearing instance also drops
        // firmwareUpgrade with this object.
        if (bluetoothService != null) {
            bluetoothService.close();
            bluetoothService = null;
            instance = null;
        }
    }

    /**
     * check whether the obd device is connected
     *
     * @return connected or not
     */
    public boolean isConnected() {
        // Connection state 1 is the only value treated as connected.
        return SocketConnect.getConnectionState() == 1;
    }

    /**
     * Send OBD command data
     * Call this method,controller will add to the request queue
     *
     * @param commandType
     */
    public void requestOBDData(int commandType) {
        byte[] command = CommandSets.commands.get(commandType);
        requestOBDData(command);
    }

    /**
     * Send OBD command data
     * Call this method,controller will add to the request queue
     *
     * @param command
     */
    public void requestOBDData(byte[] command) {
        OBDContainer.addSendCommand(command);
    }

    /**
     * Send OBD command data list
     * Call this method,controller will add to the request queue
     *
     * @param commandList
     */
    public void requestOBDData(List<Integer> commandList) {
        // Commands are queued in list order. A null list, or a null element when unboxed, throws
        // NullPointerException.
        for (int commandType : commandList) {
            byte[] command = CommandSets.commands.get(commandType);
            requestOBDData(command);
        }
    }

    /**
     * Sart upgrading OBD firmware
     *
     * @param file file path of upgrading firmware
     */
    public void requestOBDFirmwareUpgrade(File file) {

        // A null file only prints a message. No listener is notified and no exception is thrown.
        if (file == null) {
            System.out.println("固件文件不能为空！");
        } else {

            // Each call starts a new FirmwareImpl2, so stopOBDFirmwareUpgrde only reaches the
            // upgrade started last.
            if (firmwareUpgrade == null) {
                firmwareUpgrade = new FirmwareImpl2();
            } else {
                firmwareUpgrade = new FirmwareImpl2();
            }

            firmwareUpgrade.starUpgrade(file, 0);
        }
    }


    /**
     * Sart upgrading OBD firmware
     *
     * @param file    file path of upgrading firmware
     * @param version version of files
     */
    public void requestOBDFirmwareUpgrade(File file, int version) {
        // Same null handling and fresh FirmwareImpl2 as the one-argument overload.
        if (file == null) {
            System.out.println("固件文件不能为空！");
        } else {

            if (firmwareUpgrade == null) {
                firmwareUpgrade = new FirmwareImpl2();
            } else {
                firmwareUpgrade = new FirmwareImpl2();
            }

            // Offset by 2. Version 2 passes 0, the same as the one-argument overload, and version
            // 5 passes 3.
            firmwareUpgrade.starUpgrade(file, version - 2);
        }
    }

    /**
     * Stop upgrading OBD firmware
     */
    public void stopOBDFirmwareUpgrde() {
        if (firmwareUpgrade != null) {
            firmwareUpgrade.stopUpgrade();
        }
    }


    /**
     * Set request timeout
     *
     * @param timeout request timeout
     */
    public void setRequestTimeout(int timeout) {
        // Integer division by 100: 1000 stores 10, 250 stores 2, and anything below 100 stores 0.
        CommandSets.timeout = timeout / 100;
    }

    /**
     * Set program running in debug mode
     *
     * @param debug
     */
    public void setDebug(boolean debug) {
        // These setters write static flags, so they apply to every client and outlast disconnect.
        LogUtil.DEBUG = debug;
    }

    /**
     * Set whether the current version is analyzing OBD data
     *
     * @param isOBDDataOn
     */
    public void setOBDDataOn(boolean isOBDDataOn) {
        OBDUtil.DATAON = isOBDDataOn;
    }


    /**
     * Set to speed up the mode
     *
     * @param fastMode whether the auto throughput once
     */
    public void setFastMode(boolean fastMode) {
        OBDUtil.isFastMode = fastMode;
    }

    public int getOBDCurrentMileage() {
        return DataManager.currentMileage;
    }

    public void resetOBDCurrentMileage() {
        // Static counter: resetting it changes what every reader of DataManager.currentMileage
        // sees.
        DataManager.currentMileage = 0;
    }

    public String getCurrentSn() {
        return DataManager.sn;
    }

    public String getCurrentVin() {
        return DataManager.vin;
    }


    /**
     * Register OBD data listener
     * If there is data in obd, the listener will return the data
     *
     * @param obdListener
     */
    public void registerOBDListener(OBDListener obdListener) {
        OBDObservable.registerOBDObserver(obdListener);
    }

    /**
     * Whether the device has been plugged
     *
     * @return plugged or not
     */
    public boolean isPullOut() {
        // Set by the type-6 reply (device clock more than 12 years ahead), cleared on connect.
        return OBDUtil.isPullOut;

    }

    /**
     * Unregister OBD data listener
     * The listener won't be notified
     *
     * @param obdListener
     */
    public void unRegisterOBDListener(OBDListener obdListener) {
        OBDObservable.unRegisterOBDObserver(obdListener);
    }

    /**
     * Register OBD connection state listener
     * If the connection state change,the listener will return
     *
     * @param obdConnListener
     */
    public void registerOBDConnectionListener(OBDConnectionListener obdConnListener) {
        OBDObservable.registerConnectionObserver(obdConnListener);
    }

    /**
     * Register OBD firmware upgrade listener
     *
     * @param firmwareUpLisnter
     */
    public void registerOBDFirmwareUpgradeListener(OBDFirmwareUpgradeListener firmwareUpLisnter) {
        OBDObservable.registerOBDFirmwareObserver(firmwareUpLisnter);
    }

    /**
     * Unregister firmware upgrade listener
     *
     * @param firmwareUpLisnter
     */
    public void unRegisterOBDFirmwareUpgradeListener(OBDFirmwareUpgradeListener firmwareUpLisnter) {
        OBDObservable.unRegisterOBDFirmwareObserver(firmwareUpLisnter);
    }

    /**
     * Unregister OBD connection listener
     * The listener won't be notified
     *
     * @param obdConnListener
     */
    public void unRegisterOBDConnectionListener(OBDConnectionListener obdConnListener) {
        OBDObservable.unRegisterConnectionObserver(obdConnListener);
    }


    /**
     * Remove all pending request commands from the send queue
     */
    public void removeAllRequestCmd() {
        // Drops only pending commands; registered listeners stay.
        OBDContainer.clearSendCommand();
    }

    /**
     * Remove all listeners
     */
    public void removeAllListeners() {
        // Empties all four observer lists, fault observers included.
        OBDObservable.clearContainers();
        OBDObservable.clearConnectionContainers();
        OBDObservable.clearFirmwareContainers();
        OBDObservable.clearFaultContainers();
    }


}
