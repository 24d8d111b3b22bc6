/*
 * Runs as a Runnable that opens an RFCOMM socket to one Bluetooth device and hands it to a
 * SocketConnect. It then starts a SocketReadThread that loops on SocketConnect.read and a
 * WriteThread that drains OBDContainer's send queue. Connection state lives in SocketConnect's
 * static field, so run() skips connecting when a link is already up or in progress. close() tells
 * both threads to stop, closes the connection and empties the three OBDContainer lists.
 */
package com.rennovex.obdapi.logic.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.rennovex.obdapi.logic.data.OBDContainer;

import java.io.IOException;

public class BluetoothService implements Runnable {
    private BluetoothSocket socket;
    private SocketReadThread readThread;
    private WriteThread writeThread;
    private SocketConnect connect = new SocketConnect();
    private BluetoothDevice device;


    public BluetoothService(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * The null checks on the thread fields keep a second start from creating a duplicate reader or
     * writer.
     */
    public void start(SocketConnect connect) {
        if (connect != null) {
            // 启动数据接收处理线程
            if (readThread == null) {
                readThread = new SocketReadThread(connect);
                readThread.start();
            }

            // 启动发送线程
            if (writeThread == null) {
                writeThread = new WriteThread(connect);
                writeThread.start();
            }
        }
    }

    public void close() {
        if (writeThread != null) {
            writeThread.close();
            writeThread = null;
        }
        if (readThread != null) {
            readThread.close();
            readThread = null;
        }

        if (connect != null) {
            connect.close();
            connect = null;
        }

        // Clearing the lists keeps commands and responses from this link out of a later
        // connection.
        OBDContainer.clearReceiveDatas();
        OBDContainer.clearSendCommand();
        OBDContainer.clearSendReceiveDatas();
    }


    @Override
    public void run() {
        // Locking on the class makes the state check and the switch to CONNECTING atomic across
        // every BluetoothService instance.
        synchronized (BluetoothService.class) {
            // 已连接或连接中不需要进行连接
            if (SocketConnect.getConnectionState() == SocketConnect.CONNECT_SUCCESS
                    || SocketConnect.getConnectionState() == SocketConnect.CONNECTING) {
                return;
            }
            if (connectSocket()) {
                start(connect);
            }
        }
    }

    /**
     * 连接Soket
     */
    private boolean connectSocket() {
        boolean suc = false;
        try {
            // 修改连接状态
            SocketConnect.setConnectionState(SocketConnect.CONNECTING, null);

            // Creates the socket by calling the device's createRfcommSocket(int) method through
            // reflection, on channel 1.
            socket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", new Class[]{int.class}).invoke(device, 1);

            // 连接
            socket.connect();
            connect.setSocket(socket);
            suc = true;
        } catch (Exception e) {

            // 修改连接状态
            SocketConnect.setConnectionState(SocketConnect.CONNECT_FAIL, e);

            // 关闭链接
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            suc = false;
        }
        return suc;
    }

}
