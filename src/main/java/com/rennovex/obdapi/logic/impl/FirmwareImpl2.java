/*
 * Turns a firmware file into a queue of device packets and feeds them one at a time as the device
 * asks for them. starUpgrade registers this object as a listener and then, on a background thread,
 * calls buildPackets to read the file into 134-byte data packets followed by one 6-byte end
 * packet. It then queues either the start command or the packet to resume from. After that the
 * device drives the transfer: each reply reaching onReciverOBDData queues the packet the device
 * named and reports progress through dispatchUpgradeData, which stops everything once a report
 * with state 0 is dispatched.
 */
package com.rennovex.obdapi.logic.impl;

import com.rennovex.obdapi.OBDListener;
import com.rennovex.obdapi.data.CommandType;
import com.rennovex.obdapi.logic.data.CommandSets;
import com.rennovex.obdapi.logic.data.OBDContainer;
import com.rennovex.obdapi.logic.helper.OBDObservable;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDUpgradeData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:固件升级
 */
public class FirmwareImpl2 implements OBDListener {

    /**
     * Packets in send order: entry k-1 holds packet number k, and the last entry is the end
     * packet, so the size is totalPackets + 1.
     */
    private Vector<byte[]> packets;
    /**
     * Set once a state-0 report has been dispatched; after that, dispatchUpgradeData drops every
     * report until buildPackets clears it again.
     */
    private boolean finished;
    /**
     * Kept as a double so the progress division in onReciverOBDData is done in floating point
     * rather than integer division.
     */
    private double totalPackets;
    private int progress;

    /**
     * Packet number last reported by the device, or the resume number passed to starUpgrade.
     */
    private int pkgNum;

    /**
     * 读取文件中的包到packets变量中
     *
     * @param deviceData 每个数据包的指令头
     */
    private boolean buildPackets(File file, byte[] deviceData, final int startPkg) {
        // Clears the stop flag from any earlier run, so that reports from this run are dispatched.
        finished = false;
        OBDContainer.clearReceiveDatas();
        packets = new Vector<>();
        long size = file.length();
        byte[] sendData = new byte[134];
        // Worked example: a 300-byte file gives ceil(300 / 128) = 3 data packets: 128 bytes, 128
        // bytes, and 44 bytes padded with zeros.
        totalPackets = Math.ceil(Double.valueOf(size) / Double.valueOf(128));

        FileInputStream fis = null;
        try {

            fis = new FileInputStream(file);
            // Copies the command header into the start of the shared buffer; every data packet
            // reuses these leading bytes.
            for (int i = 0; i < deviceData.length; i++) {
                sendData[i] = deviceData[i];
            }
            int temBufferSize;
            int currentPacketNum = 1;
            // Reads file data straight into bytes 6..133, after the 4-byte header and the 2-byte
            // packet number.
            while ((temBufferSize = fis.read(sendData, 6, 128)) != -1) {
                if (temBufferSize < 128) {
                    // Zeros the rest of the data area after a short read; otherwise bytes left
                    // over from the previous packet would be sent again.
                    for (int i = 0; i < 128 - temBufferSize; i++) {
                        sendData[temBufferSize + 6 + i] = 0;
                    }
                }

                //设置包号
                if (currentPacketNum <= totalPackets) {
                    // int2Bytes puts the low byte first, so packet 300 (0x012C) is written as 0x2C
                    // 0x01.
                    byte[] packetNum  = DataTypeUtil.int2Bytes(currentPacketNum, 2);
                    sendData[4] = packetNum[0];
                    sendData[5] = packetNum[1];
                    System.out.println("包数："+currentPacketNum);
                }
                StringBuffer buffer = new StringBuffer();

                // A fresh copy is needed because sendData is overwritten on the next pass; storing
                // sendData itself would leave every entry pointing at the last packet.
                byte[] clonePacket = new byte[134];

                //打印包原始数据
                for (int i = 0; i < clonePacket.length; i++) {
                    clonePacket[i] = sendData[i];

                    int temp = clonePacket[i];
                    if (temp < 0) {
                        temp += 256;
                    }
                    buffer.append(" "+Integer.toHexString(temp));
                }

                packets.add(clonePacket);
                System.out.println("包数据："+buffer);

                currentPacketNum++;
            }

            {
                byte[] endPacket = new byte[6];
                // The end packet carries the total packet count in the same low-byte-first form as
                // the data packets.
                byte[] packetNum = DataTypeUtil.int2Bytes((int) totalPackets, 2);
                endPacket[0] = CommandSets.commands.get(CommandType.COMMAND_OBD_FIRMWARE_UPGRADE_END)[0];
                endPacket[1] = CommandSets.commands.get(CommandType.COMMAND_OBD_FIRMWARE_UPGRADE_END)[1];
                endPacket[2] = CommandSets.commands.get(CommandType.COMMAND_OBD_FIRMWARE_UPGRADE_END)[2];
                endPacket[3] = CommandSets.commands.get(CommandType.COMMAND_OBD_FIRMWARE_UPGRADE_END)[3];
                endPacket[4] = packetNum[0];
                endPacket[5] = packetNum[1];

                packets.add(endPacket);
            }

            // Without a resume point, both counters restart from zero; a resume keeps the current
            // progress value. The return value is false on every path and starUpgrade ignores it.
            if (startPkg <= 0) {

                pkgNum = 0;
                progress = 0;
                return false;
            } else {
                pkgNum = startPkg;
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("读文件、发送数据异常");
            // A read failure dispatches a state-0 report, which sets finished so the thread in
            // starUpgrade returns without sending anything.
            dispatchUpgradeData(new OBDUpgradeData(0, 0, 0));
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 当接收到设备信息的时候处理
     *
     * @param data 设备信息
     * @return 是否处理过，如果处理过就拦截掉
     */
    @Override
    public boolean onReciverOBDData(OBDData data) {
        // Stays null when no report applies, for example when the reply carries no info values;
        // dispatchUpgradeData ignores null.
        OBDUpgradeData upgradeData = null;

        switch (data.getCommandType()) {
            case CommandType.COMMAND_OBD_FIRMWARE_UPGRADE_START: //告诉
                if (data.getState() != 0) {
                    if (data.getObdInfos() != null && !data.getObdInfos().isEmpty()) {
                        int state = DataTypeUtil.getInteger(data.getObdInfos().get(0).getValue());
                        upgradeData = new OBDUpgradeData(state, 0, 0);
                        if (state == 1) {
                            // A value of 1 in the device's reply to the start command is the
                            // signal to send packet 1.
                            OBDContainer.addSendCommand(packets.firstElement());
                        }
                    }
                } else {
                    upgradeData = new OBDUpgradeData(0, progress, pkgNum);
                }

                dispatchUpgradeData(upgradeData);
                break;
            case CommandType.COMMAND_OBD_FIRMWARE_UPGRADE_SEND: //读取包数据
                if (data.getState() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(data.getObdInfos().get(0).getValue());
                        // The device names the 1-based packet it wants next. A count of
                        // totalPackets + 1 selects the end packet.
                        int count = Integer.valueOf(jsonObject.optString("pkgNum"));
                        pkgNum = count;
                        // Example with 3 data packets: a count of 2 gives floor(2 / 3 * 100) = 66,
                        // and a count of 4 gives 133.
                        progress = (int) Math.floor(count / totalPackets * 100);

                        if (!packets.isEmpty() && packets.firstElement().length > 5) {
                            // Drops any queued command so that only the requested packet is
                            // waiting to go out.
                            OBDContainer.clearSendCommand();
                            if (count <= packets.size()) {
                                OBDContainer.addSendCommand(packets.get(count - 1));
                            }
                            // Progress is capped at 99 here, so 100 is only reported by a
                            // successful end reply.
                            upgradeData = new OBDUpgradeData(1, progress >= 100 ? 99 : progress, pkgNum);
                        }
                        dispatchUpgradeData(upgradeData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    upgradeData = new OBDUpgradeData(0, progress, pkgNum);
                    dispatchUpgradeData(upgradeData);
                }
                break;
            case CommandType.COMMAND_OBD_FIRMWARE_UPGRADE_END:
                if (data.getState() != 0) {
                    if (data.getObdInfos() != null && !data.getObdInfos().isEmpty()) {
                        int state = DataTypeUtil.getInteger(data.getObdInfos().get(0).getValue());
                        //state为1是升级成功
                        if (state == 1) {
                            upgradeData = new OBDUpgradeData(state, 100, pkgNum);
                        } else {
                            upgradeData = new OBDUpgradeData(state, 99, pkgNum);
                        }
                    }
                } else {
                    upgradeData = new OBDUpgradeData(0, progress, pkgNum);
                }
                dispatchUpgradeData(upgradeData);
                break;
        }

        // Returns false for every command type.
        return false;
    }

    private void dispatchUpgradeData(OBDUpgradeData upgradeData) {
        // When a state-0 report is dispatched, finished is set and stopUpgrade clears the packets
        // and unregisters this listener. Later replies then find an empty list and produce no
        // report.
        if (upgradeData != null && !finished) {
            if (!finished) {
                OBDObservable.dispatchFirmware(upgradeData);
            }

            if (upgradeData.getState() == 0) {
                finished = true;
                stopUpgrade();
            }
        }
    }

    /**
     * 开始启动升级并启动数据进度监听
     *
     * @param file 升级文件
     */
    public void starUpgrade(final File file, final int startPkg) {
        // The listener is registered before the thread starts, so device replies to the first
        // command are not missed.
        OBDObservable.registerOBDObserver(this);

        // File reading runs off the calling thread; the first command is only queued after
        // buildPackets has filled packets.
        new Thread(new Runnable() {
            @Override
            public void run() {
                buildPackets(file, CommandSets.commands.get(CommandType.COMMAND_OBD_FIRMWARE_UPGRADE_SEND), startPkg);
                if (finished) {
                    return;
                }
                //发送开始升级命令
                if (startPkg <= 0) {
                    // A fresh run sends the start command and waits for the device's go-ahead
                    // before sending packet 1.
                    OBDContainer.addSendCommand(CommandSets.commands.get(CommandType.COMMAND_OBD_FIRMWARE_UPGRADE_START));
                } else if (startPkg <= packets.size()) {
                    //当开始包号不大于总包数的时候就把开始包添加到发送指令集合中
                    OBDContainer.addSendCommand(packets.get(startPkg - 1));
                }
            }
        }).start();
    }

    public void stopUpgrade() {
        if (packets != null) {
            packets.clear();
        }
        OBDObservable.unRegisterOBDObserver(this);
    }
}
