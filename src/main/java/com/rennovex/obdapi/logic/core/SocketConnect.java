/*
 * Owns one Bluetooth socket and its streams: setSocket opens them, marks the connection
 * successful, queues a time command and starts a self-rescheduling heartbeat. read() loops on the
 * input stream and passes each chunk to handleReceived, which accepts frames with a first byte of
 * 'R' or 'D', a length byte L, L+5 bytes in all, two checksum bytes and a 0x0a end byte. Type-1
 * frames go straight to an OBDAssemblerImpl, and other frames land in OBDContainer's send-receive
 * list for WriteThread to pair with its command. Connection state and the heartbeat flag are
 * static and shared by all instances, and each state change is reported to OBDObservable.
 */
package com.rennovex.obdapi.logic.core;

import android.bluetooth.BluetoothSocket;

import com.rennovex.obdapi.logic.OBDAssembler;
import com.rennovex.obdapi.logic.data.CommandSets;
import com.rennovex.obdapi.logic.data.DataManager;
import com.rennovex.obdapi.logic.data.OBDContainer;
import com.rennovex.obdapi.logic.helper.OBDObservable;
import com.rennovex.obdapi.logic.impl.OBDAssemblerImpl;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.logic.util.LogUtil;
import com.rennovex.obdapi.logic.util.OBDUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Socket(？) 维护链接状态
 */
public class SocketConnect {
    // 连接状态
    public static final int UNCONNECTED = 0;
    public static final int CONNECT_SUCCESS = 1;
    public static final int CONNECTING = 2;
    public static final int CONNECT_FAIL = 3;
    public static final int CONNECT_CLOSE = 4;
    public static final int CONNECT_FIRE_OFF = 5;
    public static final int OBD_DATA = 46;
    public static final int PAUSETIME = 100;
    /**
     * Cleared by close() and by any state change except a change to CONNECT_SUCCESS.
     */
    public static boolean isHeartbeat = false;

    /**
     * Changes made through setConnectionState are what notify OBDObservable; a direct write to
     * this field would not.
     */
    public static int connectState = UNCONNECTED;

    private OBDAssembler assembler;
    private BluetoothSocket socket;
    private OutputStream out;
    private InputStream in;

    /**
     * Holds bytes from chunks that were not a whole frame by themselves, until a complete frame
     * can be cut from its front.
     */
    private Vector<Byte> receiveBuffer = new Vector<Byte>();

    private volatile boolean reading = true;
    private static volatile TimerTask heartbeatTask;
    /**
     * Null until the first bytes arrive, so the 20 s silence timeout applies only once data has
     * been received.
     */
    private Date lastReceiveTime;
    private int availableBytes;

    public BluetoothSocket getSocket() {
        return socket;
    }

    public void setSocket(BluetoothSocket socket) {
        // A fresh assembler per socket handles the type-1 frames that dispatchCmd receives.
        this.assembler = new OBDAssemblerImpl();
        this.socket = socket;
        try {
            // If getting either stream throws, the state becomes CONNECT_FAIL and neither the time
            // command nor the heartbeat is set up.
            out = socket.getOutputStream();
            in = socket.getInputStream();

            // 维护连接状态
            setConnectionState(CONNECT_SUCCESS, null);

            // 使用时间
            OBDContainer.addSendCommand(OBDUtil.obdTime());

            isHeartbeat = true;
            scheduleHeartbeat();
        } catch (Exception e) {
            e.printStackTrace();
            setConnectionState(CONNECT_FAIL, e);
        }
    }

    /**
     * 分发接收的指令
     *
     * @param bytes
     */
    public void dispatchCmd(byte[] bytes) {
        // Only type-1 frames arrive here from handleReceived, and null input is ignored.
        if (assembler != null && bytes != null) {
            assembler.processData(bytes);
        }
    }

    /**
     * One-shot 60 s timer that reschedules itself while isHeartbeat is set and it is the latest
     * heartbeat task of any connection. The heartbeat is queued before the flag is checked, so the
     * first run after the flag is cleared still queues one more.
     */
    private void scheduleHeartbeat() {
        TimerTask task = new TimerTask() {
            @Override
            public final void run() {
                // 添加发送命令
                OBDContainer.addSendCommand(new byte[4]);
                if (isHeartbeat && heartbeatTask == this) {
                    scheduleHeartbeat();
                }
            }
        };
        // Published before scheduling, so the new task is the latest one when it runs; each call
        // uses its own Timer.
        heartbeatTask = task;

        // 一分钟之后执行，之后每次执行时重新安排下一次
        new Timer().schedule(task, 60000);
    }

    public void read() {
        // Reset on every call; after close() the socket is null, so the loop breaks straight away
        // instead of reading.
        reading = true;
        while (reading) {
            try {
                if (socket != null) {
                    // 数据大小
                    availableBytes = in.available();
                    if (availableBytes != 0) {
                        lastReceiveTime = new Date();
                    }

                    // 数据超时
                    if (lastReceiveTime != null && (new Date().getTime() - lastReceiveTime.getTime()) > 20 * 1000) {
                        // Example: with the last bytes at t = 0 s and none by t = 20.1 s, 20100 ms
                        // > 20000, so the link is marked failed and closed.
                        setConnectionState(CONNECT_FAIL, new IOException());
                        close();
                    }

                    // 读取数据
                    if (availableBytes > 0) {
                        // Reads up to the reported available count, so one chunk may hold part of
                        // a frame, exactly one frame or several frames.
                        byte[] buffer = new byte[availableBytes];
                        in.read(buffer);


                        // 打印
                        if (LogUtil.DEBUG) {
                            StringBuffer sb = new StringBuffer();
                            sb.append("接收：");
                            for (int i = 0; i < buffer.length; i++) {
                                int temp = buffer[i];
                                // Turns the signed byte into the range 0–255 for hex output, e.g.
                                // -1 becomes 255 and prints as ff; the other log loops use the
                                // same conversion.
                                if (temp < 0) {
                                    temp += 256;
                                }
                                sb.append(" " + Integer.toHexString(temp));
                            }
                            LogUtil.d("OBD", sb.toString());
                        }
                        handleReceived(buffer);
                    } else {
                        // Sleeps PAUSETIME (100 ms) when nothing is waiting, so the loop does not
                        // spin.
                        Thread.sleep(PAUSETIME);
                    }
                } else {
                    // 无连接，结束读取
                    break;
                }
            } catch (Exception e) {
                // Any exception fails and closes the connection, and the loop then ends because
                // reading is false.
                e.printStackTrace();
                setConnectionState(CONNECT_FAIL, e);
                reading = false;
                close();
            }
        }
    }

    /**
     * Takes one of two paths. A chunk whose own length byte makes it exactly one frame is checked
     * and routed directly; anything else is appended to receiveBuffer, and complete frames are cut
     * from its front.
     */
    private void handleReceived(byte[] datas) {
        if (datas != null) {
            byte[] sums;
            byte[] temp;
            // 校验数据
            if (datas.length > 3 && (DataTypeUtil.bytes2Int(new byte[]{datas[1]}) + 5) == datas.length
                    && datas[(DataTypeUtil.bytes2Int(new byte[]{datas[1]}) + 5) - 1] == 0x0a) {

                // 数据正常
                if (datas[0] == 'D' && !OBDUtil.DATAON) {
                    // On this path 'D' frames are dropped while OBDUtil.DATAON is off.
                    return;
                }
                // Example: for L = 3 the frame is 8 bytes, so OBDUtil.checked must match indices 5
                // and 6 and index 7 must be 0x0a, or the frame is dropped without logging.
                sums = OBDUtil.checked(datas);
                if (datas == null || (datas[0] != 'R' && datas[0] != 'D')
                        || datas[datas.length - 3] != sums[0] || datas[datas.length - 2] != sums[1]
                        || datas[datas.length - 1] != 0x0a) {
                    return;
                }

                // Type-1 frames go to the assembler at once; every other type is parked for
                // WriteThread, which matches them against the command it is waiting on.
                int type = CommandSets.getType(datas);
                if (datas[0] == 'R') {
                    if (LogUtil.DEBUG) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("响应发送1：" + type + "  ");
                        for (int i = 0; i < datas.length; i++) {
                            int d = datas[i];
                            if (d < 0) {
                                d += 256;
                            }
                            sb.append(" " + Integer.toHexString(d));
                        }
                        LogUtil.d("OBD", sb.toString());
                    }
                }
                if (1 == type) {
                    dispatchCmd(datas);
                } else {
                    OBDContainer.addSendReceiveDatas(datas);
                }
            } else {
                // 数据错误记录数据
                for (byte buffer : datas) {
                    // Bytes are appended, so a frame split across reads is joined back together
                    // here.
                    receiveBuffer.add(buffer);
                }
                boolean flag = true;
                // Cuts frames until three or fewer bytes remain, the buffer is shorter than the
                // next frame, or the length byte is not positive.
                while (flag) {
                    if (receiveBuffer.size() > 2) {
                        int len = DataTypeUtil.bytes2Int(new byte[]{receiveBuffer.get(1)});
                        if (len > 0) {
                            if (receiveBuffer.size() >= (len + 5)) {
                                // If the byte where the end should be is not 0x0a, only the first
                                // byte is dropped, and the next byte is tried as a frame start.
                                if (receiveBuffer.get(len + 5 - 1) == 0x0a) {
                                    temp = new byte[len + 5];
                                    for (int i = 0; i < temp.length; i++) {
                                        temp[i] = receiveBuffer.get(i);
                                    }
                                    for (int i = 0; i < temp.length; i++) {
                                        receiveBuffer.remove(0);
                                    }
                                    sums = OBDUtil.checked(temp);
                                    // A frame that fails the header or checksum test has already
                                    // been removed and is discarded; 'D' frames cut here are
                                    // routed without the OBDUtil.DATAON test that the fast path
                                    // applies.
                                    if ((temp[0] == 'R' || temp[0] == 'D') && temp[temp.length - 3] == sums[0]
                                            && temp[temp.length - 2] == sums[1]
                                            && temp[temp.length - 1] == 0x0a) {
                                        int type = CommandSets.getType(temp);
                                        if (temp[0] == 'R') {
                                            if (LogUtil.DEBUG) {
                                                StringBuffer sb = new StringBuffer();
                                                sb.append("响应发送：" + type + "  ");
                                                for (int i = 0; i < temp.length; i++) {
                                                    int d = temp[i];
                                                    if (d < 0) {
                                                        d += 256;
                                                    }
                                                    sb.append(" " + Integer.toHexString(d));
                                                }
                                                LogUtil.d("OBD", sb.toString());
                                            }
                                        }
                                        if (1 == type) {
                                            dispatchCmd(temp);
                                        } else {
                                            OBDContainer.addSendReceiveDatas(temp);
                                        }
                                    }
                                } else {
                                    receiveBuffer.remove(0);
                                }
                            } else {
                                // Too few bytes so far, so they stay buffered for the next read to
                                // complete.
                                flag = false;
                            }
                        } else {
                            // A length byte of zero or less is treated as corrupt, and everything
                            // buffered is discarded.
                            receiveBuffer.clear();
                            flag = false;
                        }
                    } else {
                        flag = false;
                    }
                }
            }
        }
    }


    /**
     * 发送命令（外部根据情况调用）
     *
     * @param buffer
     */
    public void write(byte[] buffer) {
        // 添加校验
        if (buffer == null || buffer.length <= 0 || buffer[0] != 0) {
            // Commands whose first byte is 0, such as the heartbeat, are sent unchanged; all
            // others, and null or empty buffers, go through OBDUtil.addCheckOut.
            buffer = OBDUtil.addCheckOut(buffer);
        }

        // Without an open socket and output stream, the command is dropped without any error.
        if (socket != null && out != null) {
            if (buffer != null && buffer.length > 0) {
                try {
                    // 发送
                    out.write(buffer);

                    // 打印
                    if (LogUtil.DEBUG) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("发送：");
                        for (int i = 0; i < buffer.length; i++) {
                            int temp = buffer[i];
                            if (temp < 0) {
                                temp += 256;
                            }
                            sb.append(" " + Integer.toHexString(temp));
                        }
                        LogUtil.d("OBD", sb.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setConnectionState(CONNECT_FAIL, e);
                    System.out.println("发送异常");
                    // A failed write fails and closes the whole connection, which also stops
                    // read().
                    close();
                }
            }
        }
    }

    /**
     * Each field is copied and nulled before it is closed, so a nested or repeated close skips
     * resources already handled; the catch calls close() again to finish the rest.
     */
    public void close() {
        try {
            if (reading) {
                reading = false;
            }
            if (out != null) {
                OutputStream o = out;
                out = null;
                o.close();
            }
            if (in != null) {
                InputStream i = in;
                in = null;
                i.close();
            }
            if (socket != null) {
                BluetoothSocket s = socket;
                socket = null;
                s.close();
            }
            System.out.println("关闭连接");
            SocketConnect.isHeartbeat = false;
        } catch (Exception e) {
            e.printStackTrace();
            setConnectionState(CONNECT_FAIL, e);
            System.out.println("关闭连接异常");
            close();
        }
        // Always ends in CONNECT_CLOSE, so on an error path listeners receive CONNECT_FAIL
        // followed by CONNECT_CLOSE.
        setConnectionState(CONNECT_CLOSE, null);
    }

    /**
     * Does nothing when the state is unchanged, so each transition is reported to OBDObservable
     * once. Success resets the DataManager scan and 2E flags and OBDUtil.isPullOut; every other
     * state clears isHeartbeat.
     */
    public static void setConnectionState(int state, Exception e) {
        if (connectState != state) {
            connectState = state;
            switch (connectState) {
                case CONNECT_SUCCESS:
                    DataManager.isScan = false;
                    DataManager.isSupport2E = false;
                    OBDUtil.isPullOut = false;
                    break;
                default:
                    isHeartbeat = false;
                    break;
            }
            OBDObservable.dispatchConnection(state, e);
        }
    }

    public static int getConnectionState() {
        return connectState;
    }
}
