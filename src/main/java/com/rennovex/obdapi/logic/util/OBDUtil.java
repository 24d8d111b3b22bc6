/*
 * Builds and checks device command frames. A frame ends with two checksum bytes from CRCUtil and a
 * 0x0A terminator. addCheckOut adds that tail, and checked recomputes the checksum of a received
 * frame so the caller can compare it. binding and obdTime fill fixed-length commands whose headers
 * come from CommandSets, with a card id or with the current local time in BCD.
 */
package com.rennovex.obdapi.logic.util;

import com.rennovex.obdapi.logic.data.CommandSets;
import com.rennovex.obdapi.logic.data.OBDContainer;

import java.util.Calendar;

/**
 * OBD相关的工具类
 */
public class OBDUtil {
    public static boolean DATAON = false;
    public static boolean isPullOut = false;
    public static boolean isFastMode = false;


    /**拆分校验和得到字节数组截取</br>
     * 把OBD返回过来的字节数据进行校验和截取
     */

    public static byte[] checked(byte[] bt) {
        // Drops the last three bytes (two checksum bytes and the terminator); the input must be at
        // least 3 bytes long.
        byte[] b=new byte[bt.length-3];
        for (int j = 0; j< bt.length-3; j++) {
            b[j]=bt[j];
        }
        // Returns the checksum recomputed over the frame body, not the bytes that were received.
        return checkOut(b);
    }

    /**
     * 拆分校验和
     */
    public static byte[] checkOut(byte[] bt) {
        byte[] byteChecked = new byte[2];
        CRCUtil userCRC = new CRCUtil();
        userCRC.update(bt);
        byte[] bytesRet = userCRC.getBytes();
        // Only the first two bytes of CRCUtil's result are used, in the order it gives them.
        byteChecked[0] = bytesRet[0];
        byteChecked[1]=bytesRet[1];
        return byteChecked;
    }

    /**
     * 根据byte数组和返回的校验和组成字节数组
     */

    public static byte[] addCheckOut(byte[] bt) {
        // Resulting layout: the input bytes, then checkOut[0], then checkOut[1], then 0x0A.
        byte[] b=new byte[bt.length+3];
        byte[] checkOut =  checkOut(bt);
        for (int j = 0; j < bt.length; j++) {
            b[j]=bt[j];
        }
        b[b.length-1] = 0xa;
        if (checkOut!= null) {
            b[b.length-2] = checkOut[1];
            b[b.length-3] = checkOut[0];
        }else {
            b = null;
        }
        return b;
    }

    /**
     * 绑定设备指令
     */
    public static void binding(String cardId) {
        if (cardId != null) {
            byte[] bindBytes = new byte[24];
            byte[] commands = CommandSets.commands.get(18);
            int index = 0;
            for (byte bindByte : commands) {
                bindBytes[index] = bindByte;
                index++;
            }
            // Uses the platform default charset; bytes beyond the 24-byte command are silently cut
            // off.
            byte[] bs = cardId.getBytes();
            for (byte b : bs) {
                if (index < bindBytes.length) {
                    bindBytes[index] = b;
                    index++;
                }
            }
            if (bindBytes.length <= 24) {
                // Zero-fills the tail after the id.
                for (int i = index; i <= 23; i++) {
                    bindBytes[i] = 0x00;
                }
            }
            OBDContainer.addSendCommand(bindBytes);
        }
    }

    /**
     * Description:获取OBD系统当前时间<br>
     * @return byte[]: 返回根据指令集获取的OBD系统时间byte数组
     */
    public static byte[] obdTime() {

        byte[] obdTime = new byte[10];

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        LogUtil.d("OBD", c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DATE) + "日"
                + c.get(Calendar.HOUR_OF_DAY) + "时" + c.get(Calendar.MINUTE) + "分" + c.get(Calendar.SECOND) + "秒");

        int index = 0;
        // The header bytes are copied first; bytes 4..9 are then overwritten with the time fields.
        byte[] commands = CommandSets.commands.get(6);
        for (byte b : commands) {
            obdTime[index] = b;
            index++;
        }

        // Uses the last two digits of the year, read as hex in the same way as int2Bcd.
        obdTime[4] = (byte) Integer.parseInt(String.valueOf(year).substring(2, 4), 16);
        // Calendar months start at 0, so 1 is added before the BCD conversion: month index 8 is
        // sent as 0x09.
        obdTime[5] = DataTypeUtil.int2Bcd(month + 1);
        obdTime[6] = DataTypeUtil.int2Bcd(day);
        obdTime[7] = DataTypeUtil.int2Bcd(hour);
        obdTime[8] = DataTypeUtil.int2Bcd(minute);
        obdTime[9] = DataTypeUtil.int2Bcd(second);

        return obdTime;
    }
}
