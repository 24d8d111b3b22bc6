/*
 * Repeatedly calls SocketConnect.read, which itself loops until its connection stops reading.
 * Between calls it sleeps 300 ms while OBDUtil.DATAON is set and 500 ms otherwise, or not at all
 * in OBDUtil.isFastMode. close() only stops this outer loop, so it takes effect once read returns.
 */
package com.rennovex.obdapi.logic.core;

import com.rennovex.obdapi.logic.util.OBDUtil;

/**
 * 蓝牙接收数据线程,在接收数据时主动休眠一段时间
 */
public class SocketReadThread extends Thread {
    private SocketConnect connect;

    private volatile boolean running = true;

    public SocketReadThread(SocketConnect connect) {
        this.connect = connect;
    }

    @Override
    public void run() {
        while (running) {

            // 读取数据
            connect.read();

            // 线程循环
            if (!OBDUtil.isFastMode) {
                try {
                    // 上电时缩短休眠时间
                    if(OBDUtil.DATAON) {
                        Thread.sleep(300);
                    }else {
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
    public void close() {
        running = false;
    }
}
