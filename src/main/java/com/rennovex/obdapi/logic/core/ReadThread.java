/*
 * Polls OBDContainer's receive queue every 100 ms, removing at most one buffer per tick and
 * handing it to its own OBDAssemblerImpl. The tick counter also drives a heartbeat: after 501
 * ticks, at least about 50 s, it queues a 4-byte command whose first byte is 0. The loop runs
 * until close() clears the volatile running flag.
 */
package com.rennovex.obdapi.logic.core;

import com.rennovex.obdapi.logic.OBDAssembler;
import com.rennovex.obdapi.logic.data.OBDContainer;
import com.rennovex.obdapi.logic.impl.OBDAssemblerImpl;

/**
 * 接收数据处理线程
 */
public class ReadThread extends Thread {
    private OBDAssembler assembler;

    private volatile boolean running = true;

    private int tickCount = 0;

    @Override
    public void run() {
        // 实例数据处理类
        assembler = new OBDAssemblerImpl();

        // 线程循环
        while (running) {
            // 处理数据
            if (!OBDContainer.getReceiveDatas().isEmpty()) {
                byte[] datas = OBDContainer.getRemoveReceiveDatas();
                // The null check covers another consumer emptying the queue between the isEmpty
                // test and the removal.
                if (assembler != null && datas != null) {
                    assembler.processData(datas);
                }
            }

            // 等待
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            tickCount++;

            // 每50秒发送心跳包
            if (tickCount > 500) {
                tickCount = 0;

                // 添加发送命令
                OBDContainer.addSendCommand(new byte[4]);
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
