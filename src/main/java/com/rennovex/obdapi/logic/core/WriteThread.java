/*
 * Sends queued commands one at a time and waits for each answer. Each pass takes the head of
 * OBDContainer's send queue and writes it through SocketConnect. It then polls the send-receive
 * list every 100 ms for an 'R' frame whose bytes 2 and 3 equal the command's, and dispatches that
 * frame to its own OBDAssemblerImpl. If no such frame arrives within CommandSets.timeout polls,
 * the command goes back to the front of the queue; once its repeats run out, a short 'R' stub is
 * dispatched instead. Commands whose first byte is 0 are never resent.
 */
package com.rennovex.obdapi.logic.core;

import com.rennovex.obdapi.logic.OBDAssembler;
import com.rennovex.obdapi.logic.data.CommandSets;
import com.rennovex.obdapi.logic.data.OBDContainer;
import com.rennovex.obdapi.logic.impl.OBDAssemblerImpl;

import java.util.Vector;

/**
 * 命令发送线程
 */
public class WriteThread extends Thread {
    private SocketConnect connect;

    private volatile boolean running = true;
    private OBDAssembler assembler;

    /**
     * Set only when a command is re-queued after a timeout, and cleared on a match or after the
     * stub; the next command is compared against it.
     */
    private byte[] lastCommand = null;
    private int repeatCount = 0;

    public WriteThread(SocketConnect connect) {
        this.connect = connect;
        assembler = new OBDAssemblerImpl();
    }

    @Override
    public void run() {
        while (running) {
            // 获取并移除命令
            byte[] command = OBDContainer.get_removeSendCommand();

            // 超时后是否需要重发
            boolean send = true;
            if (command != null) {
                // 首字节为0的命令（心跳包）不重发
                if (command[0] == 0) {
                    send = false;
                }
            } else {
                send = false;
            }

            // 命令重复次数
            if (lastCommand == null || command == null) {
                repeatCount = 0;
            } else if (lastCommand.length > 4 && command.length > 4) {

                // 重复命令
                if (lastCommand[0] == 'C' && lastCommand[2] == command[2]
                        && lastCommand[3] == command[3] && lastCommand[4] == command[4]) {
                    // Bytes 2–4 are compared when both commands are longer than 4 bytes, otherwise
                    // bytes 2–3. Example: a 'C' command times out at count 0 and is re-queued,
                    // comes back at 1 and is re-queued, then comes back at 2 and gets the stub, so
                    // it is sent three times. Commands not starting with 'C' reset the count to 0
                    // and are re-queued on every timeout.
                    repeatCount++;
                } else {
                    repeatCount = 0;
                }
            } else {
                // 重复命令
                if (lastCommand[0] == 'C' && lastCommand[2] == command[2]
                        && lastCommand[3] == command[3]) {
                    repeatCount++;
                } else {
                    repeatCount = 0;
                }
            }

            // 发送命令
            if (command != null) {
                connect.write(command);

                // 接收数据处理
                int count = 1;
                boolean flag = true;
                while (flag) {
                    Vector<byte[]> buffers = OBDContainer.getSendReceiveDatas();
                    int size = buffers.size();
                    if (size > 0) {
                        // Every matching frame in the scanned range is dispatched, not only the
                        // first.
                        for (int i = 0; i < size; i++) {
                            byte[] buffer = buffers.elementAt(i);
                            // 校验是否为该命令的响应
                            if (buffer != null && buffer[0] == 'R' && buffer[2] == command[2]
                                    && buffer[3] == command[3]) {
                                dispatchCmd(buffer);
                                flag = false;
                                send = false;
                                lastCommand = null;
                            }
                        }
                        // Every scanned response is dropped after the scan, matched or not.
                        synchronized (buffers) {
                            // Math.min guards against the list having shrunk since size was read,
                            // for example when another thread clears it.
                            buffers.subList(0, Math.min(size, buffers.size())).clear();
                        }
                    }

                    // 等待
                    if (count >= CommandSets.timeout) {
                        // 超时，重新放回队首等待发送
                        if (send && repeatCount < 2) {
                            // count starts at 1 and grows after each 100 ms sleep, so the timeout
                            // fires on poll number CommandSets.timeout; for example, a timeout of
                            // 30 fires after 29 sleeps, about 2.9 s.
                            lastCommand = command;
                            OBDContainer.addSendCommandToFront(command);
                        } else if (send && repeatCount == 2) {
                            // 超时，发送回调，恢复数据
                            byte[] bytes = new byte[4];
                            // The stub is 'R' plus the command's bytes 1–3, with no payload or
                            // checksum, and goes through the same dispatch as a real response.
                            bytes[0] = 'R';
                            bytes[1] = command[1];
                            bytes[2] = command[2];
                            bytes[3] = command[3];
                            dispatchCmd(bytes);// 超时
                            // Leftover responses are cleared so they are not matched to the next
                            // command.
                            OBDContainer.getSendReceiveDatas().clear();
                            lastCommand = null;
                        }

                        flag = false;
                    }

                    count++;

                    // 等待
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {  // 无命令,保持线程活动
                try {
                    Thread.sleep(100);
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
    /**
     * Takes effect only at the top of the loop, so a command already waiting for its answer
     * finishes its polling first.
     */
    public void close() {
        running = false;
    }

    /**
     * 分发处理指令
     *
     * @param bytes
     */
    public void dispatchCmd(byte[] bytes) {
        if (assembler != null && bytes != null) {
            assembler.processData(bytes);
        }
    }

}
