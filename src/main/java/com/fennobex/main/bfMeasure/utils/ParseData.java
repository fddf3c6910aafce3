/*
 * Converts between bytes and hex, bit and decimal text, decodes values from received frames, and
 * classifies devices from scan records. Most helpers read bytes unsigned through byteToBit, so
 * 0xFF reads as 255, not -1. getDatas(byte[], int) keeps its own pending first packet, separate
 * from JDBleConfig's, and joins it with the next packet in sequence.
 */
package com.fennobex.main.bfMeasure.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 处理返回数据的类
 */
public class ParseData {
	private static byte[] mByte = null;
	private static int index1 = -1, index2 = -1;

	/**
	 * Read unsigned, so (byte)0xAA gives "AA", but unpadded: 0x05 gives "5"; callers needing two
	 * digits use addZero.
	 */
	public static String binaryToHex(byte b) {
		int d = Integer.parseInt(byteToBit(b), 2);
		String hex = Integer.toHexString(d);
		hex = hex.toUpperCase();
		return hex;
	}

	public static int binaryToDecimal(byte b) {
		int d = Integer.parseInt(byteToBit(b), 2);
		return d;
	}

	/**
	 * Most significant bit first: (byte)0xA5 gives "10100101".
	 */
	public static String byteToBit(byte b) {
		return ""
				+ (int) ((b >> 7) & 0x1) + (int) ((b >> 6) & 0x1) + (int) ((b >> 5) & 0x1)
				+ (int) ((b >> 4) & 0x1) + (int) ((b >> 3) & 0x1) + (int) ((b >> 2) & 0x1)
				+ (int) ((b >> 1) & 0x1) + (int) ((b >> 0) & 0x1);
	}
	/**
	 * Null, or any length but 4 or 8, returns 0. A leading 1 in 8 bits moves into signed range:
	 * "11111111" is 255 - 256 = -1.
	 */
	public static byte bitToByte(String bit){
		byte b = 0;
		if(bit!=null){
			int len = bit.length();
			if(!(len==4||len==8)){
				return 0;  
			}
			if(len==8){
				if(bit.charAt(0)=='0'){
					b=(byte)Integer.parseInt(bit,2);;
				}else{
					b=(byte)(Integer.parseInt(bit,2)-256);  
				}
			}else{
				b=(byte)Integer.parseInt(bit, 2);
			}
		}
		return b;  
	}
	/**
	 * Each digit pair becomes one char: "4142" gives "AB". An odd trailing digit is dropped.
	 */
	public static String convertHexToString(String hex) {

		StringBuilder sb = new StringBuilder();
		StringBuilder temp = new StringBuilder();

		for (int i = 0; i < hex.length() - 1; i += 2) {
			String output = hex.substring(i, (i + 2));
			int decimal = Integer.parseInt(output, 16);
			sb.append((char) decimal);
			temp.append(decimal);
		}
		return sb.toString();
	}
	/**
	 * 返回指定位数的字节数组
	 * 
	 * @param hexString
	 * @return
	 */
	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase();
		// A leading 0 is added for odd lengths, so "100" becomes {0x01, 0x00}.
		if (hexString.length() % 2 == 1) {
			hexString = "0" + hexString;
		}
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (toByte(hexChars[pos]) << 4 | toByte(hexChars[pos + 1]));
		}
		return d;
	}

	/**
	 * Returns -1 for characters outside 0-9A-F; input was uppercased first.
	 */
	private static byte toByte(char c) {
		byte b = (byte) "0123456789ABCDEF".indexOf(c);
		return b;
	}

	/**
	 * 300 gives b1 = 1, b2 = 44, so {1, 0x2C}. The high byte's hex text is parsed as decimal,
	 * matching only while b1 is 0 to 9.
	 */
	public static byte[] setHeight(int height) {
		byte[] className = new byte[2];
		int h1 = 256;
		int b1 = height / h1;
		int b2 = height % h1;
		String h = Integer.toHexString(b1);
		className[0] = Byte.parseByte(h);
		className[1] = hexStringToBytes(Integer.toHexString(b2))[0];
		return className;
	}

	/**
	 * Two bytes as one unsigned big-endian number over 10, rounded half up to one decimal: 0x02,
	 * 0x58 is 600, giving 60.0.
	 */
	public static double getData(int index1, int index2, byte[] mByte) {
		float r = binaryToDecimal(mByte[index1]) * 256
				+ binaryToDecimal(mByte[index2]);
		BigDecimal obj = new BigDecimal((float) r / 10);
		return obj.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static String getTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
		String time = formatter.format(new Date(System
				.currentTimeMillis()));
		return time;
	}

	public static String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd");
		String time = formatter.format(new Date(System
				.currentTimeMillis()));
		return time;
	}

	public static byte[] concat(byte[] first, byte[] second) {
		byte[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/**
	 * Bytes from index1 up to index2 exclusive, each as decimal padded to two digits; {5, 200}
	 * gives "05200".
	 */
	public static String getSequenceId(int index1, int index2, byte[] mByte) {
        L.i(ParseData.class, "getSequenceId");
		StringBuffer sBuffer = new StringBuffer();
		for (int i = index1; i < index2; i++) {
			sBuffer.append(addZero(String.valueOf(binaryToDecimal(mByte[i]))));
		}
		return sBuffer.toString();
	}

	public static String addZero(String sub) {
        L.i(ParseData.class, "addZero");
		StringBuffer sBuffer = new StringBuffer();
		if (sub.length() == 1) {
			return sBuffer.append("0").append(sub).toString();
		} else {
			return sub;
		}
	}

	/**
	 * For flag 0, a packet with b[2] from 20 to 39 is stored; for 3, one with b[3] = 0 and b[4] =
	 * 2. A later packet whose b[0] is one more than the stored packet's byte at index flag is
	 * appended to it and the state cleared.
	 */
	public static byte[] getDatas(byte[] b, int flag) {
		index1 = b[flag];
		if (index2 == -1) {
			index2 = index1;
		}
		switch (flag) {
		case 0:
			int flag0 = b[2] / 20;
			if (flag0 == 1) {
				mByte = b;
			}
			break;
		case 3:
			int flag1 = b[4];
			switch (flag1) {
			case 0x02:
				if (b[3] == 0x00) {
					mByte = b;
				}
				break;
			default:
				break;
			}
			break;
		}
		if(null != mByte){
			 if(b[0]-mByte[flag] == 1){
				 b = concat(mByte, b);
				 resetParam(mByte);
			 }
		}
		return b;
	}

	private static void resetParam(byte[] mByte){
		ParseData.mByte = null;
		index1=-1;
		index2=-1;
	}
	 /**
	  * Only values above 100 become 0; 100 and lower, negatives included, pass through.
	  */
	 public static double getPercent(double p){
		 if(p>100){
			 return 0.0000;
		 }
		 return p;
	 }
	 
	 public static String decodeCharaData(byte[] valueBytes) {  
			String value = null;  
			try {  
				value = new String(valueBytes, "UTF-8");  
			} catch (UnsupportedEncodingException e) {  
				e.printStackTrace();  
			} 
			return value;  
	    }  
	 
	 /**
	  * 获取爱瑞康的广播数据<br/>
	  * @param from -- 数据起始坐标
	  * @param to -- 数据结束坐标
	  * @param scanRecord
	  * @return
	  */
	 public static String getAicareBroadcastDatas(int from,int to,byte[] scanRecord){
		 // If from < to, reads from up to to-1 forward; otherwise from-1 down to to+1 backward,
		 // skipping index to. Each byte gives two hex digits: {0x0B, 0xFF} forward gives "0BFF".
		 StringBuffer sBuffer = new StringBuffer();
		 if(from<to){
		 for(int i = from;i<to;i++){
			 sBuffer.append(addZero(binaryToHex(scanRecord[i])));
		 }
		 }else{
			 for(int i=from-1;i>to;i--){
				 sBuffer.append(addZero(binaryToHex(scanRecord[i])));
			 }
		 }
		 return sBuffer.toString();
	 }
	 
	 /**
		 * 根据爱瑞康的广播数据判断当前连接的设备 <br/>
		 * @param scanRecord
		 * @return 设备类型
		 */
		public static int getDeviceType(byte[] scanRecord){
			// The forward string is checked for the marker first, and the following byte picks
			// types 1 to 5 in written order; without it, a reversed string containing "D618" gives
			// -1. Anything else stays 0.
			int deviceType = 0;
			String aicareInfo = ParseData.getAicareBroadcastDatas(0, scanRecord.length, scanRecord);
			String aicareInfo1 = ParseData.getAicareBroadcastDatas(scanRecord.length, 0, scanRecord);
			L.i("20150428", "aicare device info = "+aicareInfo);
			    if(aicareInfo.contains("0BFF2608AC")){
					if(aicareInfo.contains("0BFF2608AC00")){
						deviceType = 1;
					}else if(aicareInfo.contains("0BFF2608AC01")){
						deviceType = 2;
					}else if(aicareInfo.contains("0BFF2608AC02")||aicareInfo.contains("A801")){
						deviceType = 3;
					}else if(aicareInfo.contains("0BFF2608AC03")){
						deviceType = 4;
					}else if(aicareInfo.contains("0BFF2608ACFF")){
						deviceType = 5;
					}
			    }else if(aicareInfo1.contains("D618")){
			    	deviceType = -1;
			    }
			return deviceType;
		}
		
		/**
		 * 获取爱瑞康设备类型tag的index <br/>
		 * @param scanRecord
		 * @return
		 */
		public static int getAicareTagIndex(byte[] scanRecord){
			// A single 0xAC position is returned without checking earlier bytes; several go to
			// queryAicareTagIndex; none gives -1.
			List<Integer> indexList = new ArrayList<Integer>();
			for(int i = 0;i<scanRecord.length;i++){
				if(scanRecord[i] == (byte)0xAC){
					indexList.add(i);
				}
			}
			int index = -1;
			if(indexList.size() == 0){
				index = -1;
			}else if(indexList.size() == 1){
				index = indexList.get(0);
			}else{
				index = queryAicareTagIndex(indexList,scanRecord);
			}
			return index;
		}
		
		/**
		 * 获取爱瑞康设备类型tag的index 第四位[-4]为0x0B,第三位[-3]为0xFF,第二位[-2]为0x26,第一位[-1]为0x08,<br/>
		 * 当前位为0xAC
		 * @param indexList
		 * @param scanRecord
		 * @return
		 */
		public static int queryAicareTagIndex(List<Integer> indexList,byte[] scanRecord){
			// Positions below 4 are skipped so index-4 stays in bounds; the first match in list
			// order wins. -0x01 equals (byte)0xFF.
			for(int index:indexList){
				if(index>=4){
					if(scanRecord[index-1] == 0x08&&scanRecord[index-2] == 0x26&&scanRecord[index-3] == -0x01&&scanRecord[index-4] == 0x0B){
						return index;
					}
				}
			}
			return -1;
		}
}
