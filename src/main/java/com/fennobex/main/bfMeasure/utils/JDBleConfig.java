/*
 * Builds 20-byte command frames and reads replies into a HashMap whose only key is result.
 * initByteArray writes a zero byte, a command byte and, for user info and time, a payload length
 * and payload. parseResult reads the length at b[2] and dispatches on flag numbers, handing
 * measurement frames to getDatas(map, b). getDatas(byte[]) keeps the first half of a split packet
 * in static fields and returns both halves joined once the next packet in sequence arrives.
 */
package com.fennobex.main.bfMeasure.utils;

import com.fennobex.model.main.bfMeasure.UserInfos;

import com.fennobex.model.main.bfMeasure.BodyFatData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class JDBleConfig {
	/**
	 * Kept between calls of getDatas(byte[]) until the follow-up packet arrives; resetParam clears
	 * it.
	 */
	private static byte[] mByte = null;
	private static int index1 = -1, index2 = -1;

	public static final String result = "result";

	/**
	 * Unwritten bytes stay 0. uif is read only for flag 1, so it may be null for flags 0, 2 and 3;
	 * any other flag returns all zeros.
	 */
	public static byte[] initByteArray(int flag, UserInfos uif) {
		byte[] data = new byte[20];
		data[0] = 0x00;
		switch (flag) {
		case 0:// 取chara信息
			data[1] = GET_DEVICE_INFO;
			break;
		case 1:// 发送用户信息
			data[1] = SYNC_USER_INFO;
			data[2] = 0x05;
			// The id is sent as its raw value in one byte.
			data[3] = (byte) uif.getId();
			// The hex text of sex is parsed as decimal, so 0 to 9 pass unchanged; 10 or more gives
			// a hex letter and parseByte throws NumberFormatException.
			data[4] = Byte
					.parseByte(Integer.toHexString(uif.getSex()));
			// For ages under 256 the hex round trip keeps the value: 25 gives "19", then byte
			// 0x19, which is 25.
			data[5] = ParseData.hexStringToBytes(Integer
					.toHexString((int) uif.getAge()))[0];
			byte[] h = ParseData.setHeight((int) uif.getHeight());
			data[6] = h[0];
			data[7] = h[1];
			break;
		case 2:// 校准时间
			data[1] = SYNC_TIME;
			data[2] = 0x06;
			String time =getCurrentTime();
			// Each two-digit field of the yyMMddHHmmss text is parsed as decimal, so "09" becomes
			// byte 9.
			data[3] = Byte.parseByte(time.substring(0, 2));
			data[4] = Byte.parseByte(time.substring(2, 4));
			data[5] = Byte.parseByte(time.substring(4, 6));
			data[6] = Byte.parseByte(time.substring(6, 8));
			data[7] = Byte.parseByte(time.substring(8, 10));
			data[8] = Byte.parseByte(time.substring(10, 12));
			break;
		case 3:// 获取数据
			data[1] = GET_DATA_INFO;
			break;
		}
		return data;
	}

	/**
	 * b needs at least three bytes, since b[2] is read for every flag. An unhandled flag, or b[3]
	 * other than 0 for flags 1 and 2, leaves the map empty, so callers must check for the key.
	 */
	public static HashMap<String, Object> parseResult(int flag, byte[] b) {
        L.i(JDBleConfig.class, "parseResult");
        int n = Integer.valueOf(b[2]);
        L.i(JDBleConfig.class, "n = " + n);
		HashMap<String, Object> map = new HashMap<String, Object>();
        switch (flag) {
		case 0:// 取chara信息
			StringBuffer sBuffer = new StringBuffer();
			// Reads the n payload bytes at indexes 3 to n+2; convertHexToString turns the hex text
			// back into characters.
			for (int i = 3; i <= n + 2; i++) {
				L.i(JDBleConfig.class, "b[" + i + "] = " + b[i]);
				sBuffer.append(ParseData.binaryToHex(b[i]));
			}
			String hexStr = ParseData.convertHexToString(sBuffer.toString());
			L.i(JDBleConfig.class, "sBuffer = "+sBuffer.toString());
            L.i(JDBleConfig.class, "hexStr = "+hexStr);
            map.put(result, hexStr);
			break;
		case 1:// 发送用户信息
			if (Integer.valueOf(b[3]) == 0x00) {
				map.put(result, true);
			}
			break;
		case 2:// 校准时间
			if (Integer.valueOf(b[3]) == 0x00) {
				map.put(result, true);
			}
			break;

		case 4:// 获取数据
			map = getDatas(map, b);
			break;
		}
		return map;
	}
	public static String getCurrentTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		String time = sdf.format(new Date(System.currentTimeMillis()));
		return time;
	}
	/**
	 * Reads the measurement fields into a BodyFatData kept under "result".
	 */
	public static HashMap<String, Object> getDatas(HashMap<String, Object> map,
			byte[] mByte) {
		// Needs at least 32 bytes, as index 31 is read. The mByte parameter shadows the static
		// field, so the stored packet is untouched. Readings above 100 from getPercent become 0.
		BodyFatData data = new BodyFatData();
		ParseData.getSequenceId(3, 9, mByte);// 序列号
		ParseData.getData(9, 10, mByte);// 采集点数
		ParseData.getData(11, 12, mByte);// 采集人员个数
		data.setVwc(ParseData.getPercent(ParseData.getData(13, 14, mByte)));// 水份
		data.setBmi(ParseData.getData(15, 16, mByte));// BMI
		data.setBfr(ParseData.getData(17, 18, mByte));// 脂肪
		data.setUvi(ParseData.getPercent(ParseData.getData(19, 21, mByte)));// 内脂
		data.setBm(ParseData.getData(22, 23, mByte));// 骨
		data.setRom(ParseData.getData(24, 25, mByte));// 肌肉
		data.setBmr(ParseData.getPercent(ParseData.getData(26, 27, mByte)));// 基础代谢
		ParseData.binaryToDecimal(mByte[28]);// 偏好肌肉的身材评价
		ParseData.getData(29, 30, mByte);// 实际平均体温
		ParseData.binaryToDecimal(mByte[31]);// 肥胖评级
		map.put(result, data);
		return map;
	}

	/**
	 * A packet with b[2] from 20 to 39 is stored and returned as is, since its b[0] differs from
	 * itself by 0. A later packet whose b[0] is one more is appended to it and the state cleared;
	 * other packets come back unchanged. Example: stored b[0] = 1, next b[0] = 2 gives one 40-byte
	 * array.
	 */
	public static byte[] getDatas(byte[] b) {
		index1 = b[0];
		int flag = b[2] / 20;
		if (index2 == -1) {
			index2 = index1;
		}
		if (flag == 1) {
			mByte = b;
		}
		if(null != mByte){
		    if(b[0]-mByte[0] == 1){
			        L.i(JDBleConfig.class, "b[0] = " + b[0]);
			        L.i(JDBleConfig.class, "mByte[0] = " + mByte[0]);
		                b = ParseData.concat(mByte, b);
		                resetParam(mByte);
                    }
		}
		return b;
	}

	private static void resetParam(byte[] mByte){
		JDBleConfig.mByte = null;
		index1=-1;
		index2=-1;
	}
	/**
	 * Command bytes for data[1]; the negative literals are the signed forms of 0xF0 to 0xF3.
	 */
	public static final byte GET_DEVICE_INFO = -16;// 获取jdky设备信息指令
	public static final byte SYNC_USER_INFO = -15;// 发送jdky用户信息指令
	public static final byte SYNC_TIME = -14;// 校准时间
	public static final byte GET_DATA_INFO = -13;// 获取数据指令
	public static final byte BODY_FAT_DATA = 0x04;// 体围数据
}
