package com.rennovex.obdapi.logic.impl;

import com.rennovex.obdapi.logic.OBDAssembler;
import com.rennovex.obdapi.logic.util.DataTypeUtil;
import com.rennovex.obdapi.model.OBDData;
import com.rennovex.obdapi.model.OBDInfo;

import java.util.ArrayList;

public class OBDAssemblerImpl implements OBDAssembler {

	
	private int headerLength = 2;
	private int dataOffset = 4;

	/**
	 * Returns the payload size, taken from bytes[1] minus the 2-byte header and clamped to what
	 * the array holds past dataOffset. With a 7-byte frame and bytes[1]=5 it gives 3; with
	 * bytes[1]=10 it still gives 3; with fewer than 4 bytes it gives 0.
	 */
	private int payloadLength(byte[] bytes){
		if(bytes.length < 2){
			return 0;
		}
		int length = DataTypeUtil.bytes2Int(new byte[]{bytes[1]})-headerLength;
		// The clamp keeps the copy loops in the callers from reading past the end when bytes[1]
		// claims more data than arrived.
		return Math.max(0, Math.min(length, bytes.length-dataOffset));
	}

	
	/**
	 * A 4-byte frame ends at dataOffset, so it carries no payload and gets the short form.
	 * Otherwise the bit string has two '-'-separated segments, support flags and then values,
	 * matched by position.
	 */
	private OBDData  parseEngineIoStatus(int pid,byte[] bytes){
		OBDData data = null;
		ArrayList<OBDInfo> list = null;
		if(bytes.length==4){
			data = buildShortData(125,"发动机输入输出状态","发动机输入输出");
		}else{
			String dataStr = parseBinaryString(bytes);
			list = new ArrayList<OBDInfo>();
			
			boolean isOnDetect = false;
			boolean isOnRun = false;
			boolean isOnMileage = false;
			boolean isOnLamp = false;
			// first segment: which items are supported, second segment: their values
			String[] strs = dataStr.split("-");
			
			// Flag positions: 0 power, 1 automatic gearbox, 2 manual gearbox, 3 glow plug lamp.
			// Positions past 3 are ignored.
			if(strs.length>0){
				for(int i=0,len=strs[0].length();i<len;i++){
					String charAt = strs[0].substring(i,i+1);
					
					switch (i) {
						case 0:
							if("1".equals(charAt)){
								isOnRun = true;
							}
							break;
						case 1:
							if("1".equals(charAt)){
								isOnMileage = true;
							}
							break;
						case 2:
							if("1".equals(charAt)){
								isOnDetect = true;
							}
							break;
						case 3:
							if("1".equals(charAt)){
								isOnLamp = true;
							}
							break;
					}
				}
			}
			
			if(strs.length>1){
				
				for(int i=0,len=strs[1].length();i<len;i++){
					String charAt = strs[1].substring(i,i+1);
					
					switch (i) {
					case 0:
						// A value is reported only when its support flag is set, so a '1' in the
						// value segment alone adds nothing.
						if(isOnRun ){
							if("1".equals(charAt)){
								list.add(new OBDInfo("开启","","动力","动力状态",32005));
							}else{
								list.add(new OBDInfo("关闭","","动力","动力状态",32005));
							}
							
						}
						break;
						
					case 1:
						if(isOnMileage){
							if("1".equals(charAt)){
								list.add(new OBDInfo("前进或倒车档","","自动变速箱","自动变速箱空档/D档",32006));
							}else{
								list.add(new OBDInfo("停车或空档","","自动变速箱","自动变速箱空档/D档",32006));
							}
							
						}
						break;
					case 2:
						if(isOnDetect){
							if("1".equals(charAt)){
								list.add(new OBDInfo("挂在档位上","","手动变速箱","手动变速箱空档档位",32007));
							}else{
								
								list.add(new OBDInfo("空档或离合器踏下","","手动变速箱","手动变速箱空档档位",32007));
							}
						}
						break;
					case 3:
						if(isOnLamp){
							if("1".equals(charAt)){
								list.add(new OBDInfo("加热塞灯亮","","加热塞灯","加热塞灯状态",32008));
							}else{
								list.add(new OBDInfo("加热塞灯灭","","加热塞灯","加热塞灯状态",32008));
							}
						}
						break;
					}
				}
				
			}
			
			// Unlike the sensor parsers, no "不支持" entry is added here, so a frame with no
			// supported item builds from an empty list.
			data = buildDataFromInfos(125, list);
			data.setObdDesc("发动机输入输出状态");
			data.setObdShortDesc("发动机输入输出");
			
		}

		return data;
	}
	
	/**
	 * The first payload byte is a bitmap. Bit position 0 selects sensor A in payload bytes 1-2,
	 * and position 1 selects sensor B in bytes 3-4.
	 */
	private OBDData  parseAirFlowSensors(int pid,byte[] bytes){
		
		OBDData data = null;
		ArrayList<OBDInfo> list = null;
		
		if(bytes.length ==4){
			data = buildShortData(126,"车辆上所有的空气流量传感器","所有空气流量传感器");
		}else{
			list = new ArrayList<OBDInfo>();
			// payload length is taken from bytes[1], minus the header
			byte[] bytebuf = new byte[payloadLength(bytes)];
			
			for(int i=0,len=bytebuf.length;i<len;i++){
				bytebuf[i] = bytes[dataOffset+i];
			}
			
			if(bytebuf.length>0){
				// The slots are fixed, not packed: B always reads bytes 3-4 even when A's bit is
				// clear.
				String str = DataTypeUtil.hexToBinaryStr(bytebuf[0]);
				
				for(int i=0,len=str.length();i<len;i++){
					
					String ret = str.substring(i,i+1);
					
					switch (i) {
					case 0:
						if("1".equals(ret)){
							// A set bit whose bytes were cut off by the length clamp is skipped
							// silently rather than failing.
							if(bytebuf.length>2){
								// Scale 0.03125 is 1/32 g/s per count, so a raw 800 gives 25.00
								// g/s.
								list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.bytes2IntHightFront(new byte[]{bytebuf[1],bytebuf[2]})*0.03125,2),"g/s","主空气流量传感器A所测得的空气流量值","流量传感器A",32259));
							}
							
						}
						break;
					case 1:
						if("1".equals(ret)){
							if(bytebuf.length>4){
								list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.bytes2IntHightFront(new byte[]{bytebuf[3],bytebuf[4]})*0.03125,2),"g/s","主空气流量传感器B所测得的空气流量值","流量传感器B",32260));
							}
							
						}
						break;
					}
				}
			}
			
			// When no bit yields a value, including an empty payload, a single "不支持" entry under
			// the group id stands in.
			if(list.isEmpty()){
				list.add(new OBDInfo("不支持","","车辆上所有的空气流量传感器","所有空气流量传感器",126));
			}
			
			data = buildDataFromInfos(126, list);
			data.setObdDesc("车辆上所有的空气流量传感器");
			data.setObdShortDesc("所有空气流量传感器");
			
		}
		
		return data;
		
	}
	
	/**
	 * Same layout as the air flow parser, with one byte per sensor: bit 0 reads payload byte 1 and
	 * bit 1 reads byte 2.
	 */
	private OBDData  parseCoolantTempSensors(int pid,byte[] bytes){
		
		OBDData data = null;
		ArrayList<OBDInfo> list = null;
		
		if(bytes.length==4){
			data = buildShortData(127,"所有的发动机冷却液温度传感器","所有水温传感器");
		}else{
			
			list = new ArrayList<OBDInfo>();
			
			byte[] bytebuf = new byte[payloadLength(bytes)];
			
			for(int i=0,len=bytebuf.length;i<len;i++){
				bytebuf[i] = bytes[dataOffset+i];
			}
			
			if(bytebuf.length > 0){
				String str = DataTypeUtil.hexToBinaryStr(bytebuf[0]);
				
				for(int i=0,len=str.length();i < len;i++){
					String ret = str.substring(i,i+1);
					
					switch (i) {
					case 0:
						
						if("1".equals(ret)){
							if(bytebuf.length>1){
								// The offset is -40, so a raw 130 gives 90 ℃ and a raw 0 gives -40
								// ℃.
								list.add(new OBDInfo((DataTypeUtil.bytes2Int(new byte[]{bytebuf[1]})-40)+"","℃","发动机冷却液温度传感器1#温度值","水温传感器1",32515));
							}
							
						}
						
						break;
					case 1:
						if("1".equals(ret)){
							if(bytebuf.length>2){
								list.add(new OBDInfo((DataTypeUtil.bytes2Int(new byte[]{bytebuf[2]})-40)+"","℃","发动机冷却液温度传感器2#温度值","水温传感器2",32516));
							}
							
						}
						
						break;
					}
					
				}
			}
			
			if(list.isEmpty()){
				list.add(new OBDInfo("不支持","","所有的发动机冷却液温度传感器","所有水温传感器",127));
			}
			
			data = buildDataFromInfos(127, list); 
			data.setObdDesc("所有的发动机冷却液温度传感器");
			data.setObdShortDesc("所有水温传感器");
			
		}
		
		
		return data;
		
	}
	
	/**
	 * Six fixed one-byte slots. Bit i reads payload byte i+1 with the same -40 offset. Bits 0-2
	 * are group 1 and bits 3-5 are group 2.
	 */
	private OBDData  parseIntakeTempSensors(int pid,byte[] bytes){
		
		OBDData data = null;
		ArrayList<OBDInfo> list = null;
		
		if(bytes.length==4){
			data = buildShortData(128,"所有的进气空气温度传感器","所有进气温度传感器");
		}else{
			list = new ArrayList<OBDInfo>();
			
			byte[] bytebuf = new byte[payloadLength(bytes)];
			
			for(int i=0,len=bytebuf.length;i<len;i++){
				bytebuf[i] = bytes[dataOffset+i];
			}
			
			if(bytebuf.length > 0){
				
				String str = DataTypeUtil.hexToBinaryStr(bytebuf[0]);
				
				for(int i=0,len=str.length();i<len;i++){
					String ret = str.substring(i,i+1);
					
					switch (i) {
					case 0:
						if("1".equals(ret) && bytebuf.length > 1){
							list.add(new OBDInfo((DataTypeUtil.bytes2Int(new byte[]{bytebuf[1]})-40)+"","℃","第1组第1进气温度传感器的数据","1-1进气温度传感器",32775));
						}
						break;
					case 1:
						if("1".equals(ret)&& bytebuf.length > 2){
							list.add(new OBDInfo((DataTypeUtil.bytes2Int(new byte[]{bytebuf[2]})-40)+"","℃","第1组第2进气温度传感器的数据","1-2进气温度传感器",32776));
						}
						break;
					case 2:
						if("1".equals(ret)&& bytebuf.length > 3){
							list.add(new OBDInfo((DataTypeUtil.bytes2Int(new byte[]{bytebuf[3]})-40)+"","℃","第1组第3进气温度传感器的数据","1-3进气温度传感器",32777));
						}
						break;
					case 3:
						if("1".equals(ret)&& bytebuf.length > 4){
							list.add(new OBDInfo((DataTypeUtil.bytes2Int(new byte[]{bytebuf[4]})-40)+"","℃","第2组第1进气温度传感器的数据","2-1进气温度传感器",32778));
						}
						break;
					case 4:
						if("1".equals(ret)&& bytebuf.length > 5){
							list.add(new OBDInfo((DataTypeUtil.bytes2Int(new byte[]{bytebuf[5]})-40)+"","℃","第2组第2进气温度传感器的数据","2-2进气温度传感器",32779));
						}
						break;
					case 5:
						if("1".equals(ret)&& bytebuf.length > 6){
							list.add(new OBDInfo((DataTypeUtil.bytes2Int(new byte[]{bytebuf[6]})-40)+"","℃","第2组第3进气温度传感器的数据","2-3进气温度传感器",32780));
						}
						break;
					}
				}
			}
			
			if(list.isEmpty()){
				list.add(new OBDInfo("不支持","","所有的进气空气温度传感器","所有进气温度传感器",128));
			}
			
			data = buildDataFromInfos(128, list);
			data.setObdDesc("所有的进气空气温度传感器");
			data.setObdShortDesc("所有进气温度传感器");
		}
		return data;
	}
	
	/**
	 * Six fixed one-byte slots, with bit i reading payload byte i+1. Bits 0-2 cover valve A and
	 * bits 3-5 cover valve B.
	 */
	private OBDData  parseEgrData(int pid,byte[] bytes){
		
		OBDData data = null;
		ArrayList<OBDInfo> list = null;
		if(bytes.length == 4){
			data = buildShortData(129,"所有的EGR指令及EGR误差","EGR指令度及EGR误差");
		}else{
			list = new ArrayList<OBDInfo>();
			byte[] bytebuf = new byte[payloadLength(bytes)];
			
			for(int i=0,len=bytebuf.length;i<len;i++){
				bytebuf[i] = bytes[dataOffset+i];
			}
			
			if(bytebuf.length>0){
				
				String str = DataTypeUtil.hexToBinaryStr(bytebuf[0]);
				
				for(int i=0,len=str.length();i<len;i++){
					String ret = str.substring(i,i+1);
					
					switch (i) {
					case 0:
						if("1".equals(ret)){
							if(bytebuf.length>1){
								// Percent is 100*raw/255 to two decimals, so 255 gives 100.00 and
								// 128 gives 50.20.
								list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(100.0*DataTypeUtil.bytes2Int(new byte[]{bytebuf[1]})/255.0),2),"%","EGR阀A的指令占空比或位置值","EGR阀A的指令开度",33031));
							}
							
						}
						break;
					case 1:
						if("1".equals(ret)){
							if(bytebuf.length>2){
								list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(100.0*DataTypeUtil.bytes2Int(new byte[]{bytebuf[2]})/255.0),2),"%","EGR阀A的实际占空比或位置值","EGR阀A的实际开度",33032));
							}
							
						}
						break;
					case 2:
						if("1".equals(ret)){
							if(bytebuf.length>3){
								list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(100.0*DataTypeUtil.bytes2Int(new byte[]{bytebuf[3]})/255.0),2),"%","EGR阀A的误差","EGR阀A的指令误差",33033));
							}
							
							
						}
						break;
					case 3:
						if("1".equals(ret)){
							
							if(bytebuf.length>4){
								list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(100.0*DataTypeUtil.bytes2Int(new byte[]{bytebuf[4]})/255.0),2),"%","EGR阀B的指令占空比或位置值","EGR阀B的指令开度",33034));
							}
							
							
						}
						break;
					case 4:
						if("1".equals(ret)){
							if(bytebuf.length>5){
								list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(100.0*DataTypeUtil.bytes2Int(new byte[]{bytebuf[5]})/255.0),2),"%","EGR阀B的实际占空比或位置值","EGR阀B的实际开度",33035));
							}
							
						}
						break;
					case 5:
						if("1".equals(ret)){
							if(bytebuf.length>6){
								list.add(new OBDInfo(DataTypeUtil.getDecimalFormat(DataTypeUtil.getDouble(100.0*DataTypeUtil.bytes2Int(new byte[]{bytebuf[6]})/255.0),2),"%","EGR阀B的指令误差","",33036));
							}
							
						}
						break;
					}
				}
			}
			
			if(list.isEmpty()){
				list.add(new OBDInfo("不支持","","所有的EGR指令及EGR误差","EGR指令度及EGR误差",129));
			}
			
			data = buildDataFromInfos(129, list);
			data.setObdDesc("所有的EGR指令及EGR误差");
			data.setObdShortDesc("EGR指令度及EGR误差");
		}
		
		return data;
	}
	
}
