/*
 * Builds the 8-byte command packets sent to the scale and decodes the packets it returns into
 * string-keyed maps. initByteArray fills the header, command word, type byte and payload, then
 * getByte7 appends the checksum that checkData verifies on replies. parseDataType dispatches on a
 * 0x06 0x03 prefix or on byte 6 to getData, getDeviceStatus or getHistoryStatus, and each decoder
 * keys its result by the String constants declared here. History packets go through
 * getHistroyData, whose pack detection in isHistoryData keeps the previous packet in the static
 * preByte, so each answer depends on the packet handled before it.
 */
package com.fennobex.main.bfMeasure.utils;

import com.fennobex.model.main.bfMeasure.AicareWei;
import com.fennobex.model.main.bfMeasure.BodyFatData;
import com.fennobex.model.main.bfMeasure.UserInfos;

import java.util.HashMap;

/**
 * 体脂秤蓝牙配置
 */
public class AicareBleConfig {

	/**
	 * Device-type codes; initByteArray writes DEVICE_FAT into bytes[3] for cmd 6 and
	 * DEVICE_FAT_TMP for cmd 8.
	 */
	public static final byte DEVICE_WEI = 0x00;          // 体重称模块

	public static final byte DEVICE_WEI_TMP = 0x01;      // 温度体重

	public static final byte DEVICE_FAT = 0x02;          // 脂肪称模块

	public static final byte DEVICE_FAT_TMP = 0x03;      // 温度脂肪

	public static final byte DEVICE_UNKNOW = -0x01;      // 未识别

	/********************通信命令字*******************/

	public static final byte HISTORY_CMD = (byte) 0xFF;   // 历史数据命令

	/**
	 * Shares the value 0xFC with RECEIVE_OVER; in received packets getData matches 0xFC in byte 2
	 * through its SYNC_TIME case.
	 */
	public static final byte SYNC_TIME = (byte) 0xFC;  // 同步时间

	public static final byte SYNC_DATE = (byte) 0xFD;  // 同步日期

	public static final byte FLAG = (byte) 0xAC;       // 数据包开始字节

	public static final byte DATA = (byte) 0xCB;       // 数据类型

	public static final byte SETTING = (byte) 0xCC;    // 配置类型

	public static final byte WEI_CHANGE = (byte) 0xCE; // 体重变化

	public static final byte GET_HISTORY_DATA = (byte) 0xCF; // 历史数据类型

	public static final byte WEI_STA = (byte) 0xCA;    // 体重稳定

	/**
	 * Same value as SYNC_DATE: getData reads 0xFD in byte 2 as ADC data, while initByteArray
	 * writes the same byte as SYNC_DATE into requests.
	 */
	public static final byte ADC = (byte) 0xFD;        // ADC数据

	public static final byte FAT_DATA_OR_SETTING = (byte) 0xFE;    // 脂肪数据或配置

	public static final byte RECEIVE_OVER = (byte) 0xFC;      // 接收完毕

	public static final byte SYNC_USER_INFO = (byte) 0xFB;    // 同步用户信息

	public static final byte SYNC_USER_ID = (byte) 0xFA;    // 同步用户ID

	/**********************事务ID***********************/

	public static final String adc_measured_ing = "adc_measured_ing";

	/**
	 * These strings are the keys of the maps the parse methods return; for status results the
	 * stored value equals the key, so the presence of the key is the result.
	 */
	public static final String adc_error = "adc_error";

	public static final String adc = "adc";

	public static final String data_start_send = "data_start_send";

	public static final String data_measured_ing = "data_measured_ing";

	public static final String data_error = "data_error";

	public static final String over = "over";  // 数据传输OK

	/**
	 * Measurement keys: getBodyFatData stores under them the value ParseData.getData gives for
	 * bytes 4 and 5, with the key chosen by byte 3 codes 0x00 to 0x0A.
	 */
	public static final String wei = "wei";

	public static final String sfr = "sfr";

	public static final String bm = "bm";

	public static final String bmr = "bmr";

	public static final String rom = "rom";

	public static final String uvi = "uvi";

	public static final String vwc = "vwc";

	public static final String bfr = "bfr";

	public static final String bmi = "bmi";

	public static final String age = "age";

	public static final String pp = "pp";

	/*************************温度计相关*********************/

	public static final String temp = "temp";

	/***********************错误信息***********************/

	public static final String weighing_ok = "weighing_ok";

	public static final String low_power = "low_power";

	public static final String low_voltage = "low_voltage";

	public static final String weighing_error = "weighing_error";

	public static final String weighing_timeout = "weighing_timeout";

	public static final String weighing_unstabale = "weighing_unstabale";

	public static final String change_unit_success = "change_unit_success";

	public static final String change_unit_failed = "change_unit_failed";

	public static final String set_time_success = "set_time_success";

	public static final String set_time_failed = "set_time_failed";

	public static final String set_user_success = "set_user_success";

	public static final String set_user_failed = "set_user_failed";

	/**
	 * parseDataType fills change and stable from bytes 2 and 3 of WEI_CHANGE and WEI_STA packets.
	 */
	public static final String change = "change";   //体重变化

	public static final String stable = "stable";   //体重稳定

	// 历史数据的取出标识
	public static final String aicare_fat = "aicare_fat";

	/**
	 * Unlike the other keys, aicare_fat and aicare_wei map to BodyFatData and AicareWei objects,
	 * built from history packs 2 and 1.
	 */
	public static final String aicare_wei = "aicare_wei";

	// MCU返回的年月日和时分秒
	public static final String mcu_date = "mcu_date";

	/**
	 * Values under mcu_date and mcu_time are strings that repeat the key and a space before the
	 * joined fields, as getDateOrTime builds them.
	 */
	public static final String mcu_time = "mcu_time";

	// 用户ID
	public static final String user_id = "user_id";

	// 历史数据 3个错误标志
	public static final String no_aicare_wei_and_adc = "no_aicare_wei_and_adc";

	public static final String no_aicare_fat_data = "no_aicare_fat_data";

	public static final String no_aicare_datas = "no_aicare_datas";

	// 历史数据的返回值
	public static final String history_data_start_send = "history_data_start_send";

	public static final String history_data_send_over = "history_data_send_over";

	/**
	 * 初始化要发送的信息
	 *
	 * @return bytes[0]:包头0xAC
	 *         bytes[1]:命令字
	 *         bytes[2]:data_type
	 *         bytes[3]-bytes[5]:数据
	 *         bytes[6]:配置类型
	 *         bytes[7]:校验和
	 */
	public static byte[] initByteArray(int cmd, UserInfos userInfos, int unit, byte command) {
		// cmd picks the layout (0 to 8) and command is copied into bytes[1]; userInfos is
		// dereferenced only for cmd 0 and 1, so it must be non-null there, and unit is read only
		// for cmd 4.
		L.i(AicareBleConfig.class, "initByteArray");
		if (userInfos != null) {
			L.i(AicareBleConfig.class, "users = " + userInfos.toString());
		}
		// A new array starts all zero, so payload bytes a case does not set stay 0x00 and add
		// nothing to the checksum; an unknown cmd yields the header, the command word, zeros and a
		// checksum of 0.
		byte[] bytes = new byte[8];
		bytes[0] = AicareBleConfig.FLAG; // 包头
		bytes[1] = command; // 命令字
		// Both strings are fetched for every cmd, though only cases 2 and 3 read them, and each
		// must have at least six characters or substring throws.
		String time = ParseData.getTime();
		String date = ParseData.getDate();
		switch (cmd) {
			case 0:// 同步用户ID
				bytes[2] = AicareBleConfig.SYNC_USER_ID; // byte2
				bytes[3] = (byte) userInfos.getId(); // byte3
				bytes[6] = AicareBleConfig.SETTING; // byte6

				break;
			case 1:
				bytes[2] = AicareBleConfig.SYNC_USER_INFO;
				bytes[3] = (byte) userInfos.getSex(); // bytes[3]
				// Age is cast to int and turned into hex text (30 gives "1e"), and the first byte
				// ParseData.hexStringToBytes makes from that text is sent; height is encoded the
				// same way.
				bytes[4] = ParseData.hexStringToBytes(Integer.toHexString((int) userInfos.getAge()))[0]; // bytes[4]
				bytes[5] = ParseData.hexStringToBytes(Integer.toHexString((int) userInfos.getHeight()))[0]; // bytes[5]
				bytes[6] = AicareBleConfig.SETTING;
				break;
			case 2:// 同步日期
				bytes[2] = AicareBleConfig.SYNC_DATE;
				// Each two-character field is parsed in base 10 and narrowed with byteValue, so
				// the bytes carry plain decimal numbers, not BCD.
				bytes[3] = Integer.valueOf(date.substring(0, 2)).byteValue(); // 年
				bytes[4] = Integer.valueOf(date.substring(2, 4)).byteValue(); // 月
				bytes[5] = Integer.valueOf(date.substring(4, 6)).byteValue(); // 日
				bytes[6] = AicareBleConfig.SETTING;
				break;
			case 3:
				bytes[2] = AicareBleConfig.SYNC_TIME;
				// For a time text of 093005 the payload becomes 9, 30 and 5.
				bytes[3] = Integer.valueOf(time.substring(0, 2)).byteValue(); // 时
				bytes[4] = Integer.valueOf(time.substring(2, 4)).byteValue(); // 分
				bytes[5] = Integer.valueOf(time.substring(4, 6)).byteValue(); // 秒
				bytes[6] = AicareBleConfig.SETTING;
				break;
			case 4:
				bytes[2] = AicareBleConfig.FAT_DATA_OR_SETTING;
				bytes[3] = 0x06;
				// The 0x06 in bytes[3] is the sub-code getDeviceStatus recognises in unit-change
				// replies; for a unit outside 0 to 3 changeUnitCmd returns -1, and bytes[4] is
				// left 0.
				byte b = AicareBleConfig.changeUnitCmd(unit);
				if (b != -1) {
					bytes[4] = b;
				}
				bytes[6] = AicareBleConfig.SETTING;
				break;
			case 5:// 历史数据命令
				bytes[2] = AicareBleConfig.HISTORY_CMD;
				bytes[6] = AicareBleConfig.GET_HISTORY_DATA; // byte6
				break;
			case 6:// 获取历史数据
				// Cases 6 to 8 all reuse the SYNC_DATE value as the type byte with
				// GET_HISTORY_DATA in bytes[6]; they differ only in bytes[3], which holds
				// DEVICE_FAT, 0 or DEVICE_FAT_TMP.
				bytes[2] = AicareBleConfig.SYNC_DATE;
				bytes[3] = AicareBleConfig.DEVICE_FAT;
				bytes[4] = 0x00;
				bytes[5] = 0x00;
				bytes[6] = AicareBleConfig.GET_HISTORY_DATA;
				break;
			case 7:// 获取历史数据
				bytes[2] = AicareBleConfig.SYNC_DATE;
				bytes[6] = AicareBleConfig.GET_HISTORY_DATA;
				break;
			case 8:
				bytes[2] = AicareBleConfig.SYNC_DATE;
				bytes[3] = AicareBleConfig.DEVICE_FAT_TMP;
				bytes[6] = AicareBleConfig.GET_HISTORY_DATA;
				break;
			default:
				break;
		}
		// The checksum must come last, after every payload byte is written, because it sums
		// bytes[2] to bytes[6].
		bytes[7] = AicareBleConfig.getByte7(bytes); // 数据校验和
		for (int i = 0; i < bytes.length; i++) {
			L.i(AicareBleConfig.class, "b[" + i + "] = " + ParseData.binaryToHex(bytes[i]));
		}
		return bytes;
	}

	/**
	 * Unit codes 0 to 3 map to the same byte value; any other int leaves b at -1, which is
	 * returned as (byte) 0xFF.
	 */
	public static byte changeUnitCmd(int unit) {
		L.i(AicareBleConfig.class, "changeUnitCmd");
		int b = -1;
		switch (unit) {
			case 0:
				b = 0;
				break;
			case 1:
				b = 1;
				break;
			case 2:
				b = 2;
				break;
			case 3:
				b = 3;
				break;
		}
		return (byte) b;
	}

	/**
	 * 生成byte[7]
	 * 校验和 = bytes[2]..bytes[6] 之和的低8位,包头不是0xAC时返回-1
	 */
	public static byte getByte7(byte[] b) {
		L.i(AicareBleConfig.class, "getByte7");
		byte result = -1;
		// Bytes are added as signed values, yet masking with 0xFF gives the same low byte as an
		// unsigned sum: 0xFA + 0x01 + 0xCC is -6 + 1 - 52 = -57, and -57 & 0xFF = 0xC7, the low
		// byte of 455 (0x1C7).
		if (b[0] == AicareBleConfig.FLAG) {
			int sum = 0;
			for (int i = 2; i < 7; i++) {
				sum += b[i];
			}
			result = (byte) (sum & 0xFF);
		}
		return result;
	}

	/**
	 * 对接收下来的数据进行byte[7]的校验，验证接收数据的准确度
	 */
	public static boolean checkData(byte[] b) {
		L.i(AicareBleConfig.class, "2------------checkData");
		boolean result = false;
		// Recomputes the getByte7 sum over bytes 2 to 6 and compares its 0 to 255 value with what
		// ParseData.binaryToDecimal gives for the received b[7]; a packet whose first byte is not
		// 0xAC is always rejected, and at least eight bytes are needed.
		if (b[0] == AicareBleConfig.FLAG) {
			int sum = 0;
			for (int i = 2; i < 7; i++) {
				sum += b[i];
			}
			int sum2 = sum & 0XFF;
			L.i(AicareBleConfig.class, "result = " + sum2);
			L.i(AicareBleConfig.class, "b[7] = " + ParseData.binaryToDecimal(b[7]));
			if (sum2 == ParseData.binaryToDecimal(b[7])) {
				result = true;
			}
		}
		return result;
	}

	public static boolean checkTianShengData(byte[] b) {
		L.i(AicareBleConfig.class, "2------------checkData");
		boolean bool = false;
		// Accepts only packets that start 0x06 0x03 and have nonzero bytes 9 to 12; &&
		// short-circuits, so those bytes are read only after the prefix matches, and the array
		// then needs at least 13 bytes.
		if ((b[0] == 0x06) && (b[1] == 0x03)
				&& (b[9] != 0) && (b[10] != 0)
				&& (b[11]!= 0)&& (b[12] != 0)) {
			bool = true;
		}
		return bool;
	}

	/**
	 * 解析蓝牙接收的单个数据
	 */
	public static HashMap<String, Object> parseDataType(byte[] b) {
		L.i(AicareBleConfig.class, "parseDataType");
		HashMap<String, Object> result = new HashMap<>();
		// The 0x06 0x03 prefix is tested before byte 6, so such packets skip the type switch; all
		// other packets are classified by b[6], and a type not listed leaves the map empty.
		if ((b[0] == 0x06) && (b[1] == 0x03)) {
			L.i(AicareBleConfig.class, "DATA");
			result = getData(b);
		} else {
			switch (b[6]) {
				case AicareBleConfig.DATA: // 数据类型
					L.i(AicareBleConfig.class, "DATA");
					result = getData(b);
					break;
				case AicareBleConfig.SETTING: // 配置信息 数据类型
					L.i(AicareBleConfig.class, "SETTING");
					result = getDeviceStatus(b);
					break;
				case AicareBleConfig.WEI_CHANGE: // 体重变化 数据类型
					L.i(AicareBleConfig.class, "WEI_CHANGE");
					result.put(AicareBleConfig.change, ParseData.getData(2, 3, b));
					break;
				case AicareBleConfig.GET_HISTORY_DATA: // 历史数据 数据类型
					L.i(AicareBleConfig.class, "GET_HISTORY_DATA");
					// History-type packets are decoded only when byte 2 is FAT_DATA_OR_SETTING;
					// any other byte 2 returns an empty map.
					if (b[2] == AicareBleConfig.FAT_DATA_OR_SETTING) {
						result = getHistoryStatus(b);
					}
					break;
				case AicareBleConfig.WEI_STA: // 体重
					L.i(AicareBleConfig.class, "WEI_STA");
					result.put(AicareBleConfig.stable, ParseData.getData(2, 3, b)); // 测量稳定
					break;
			}
		}
		return result;
	}

	/**
	 * 设置过程中的状态返回
	 */
	public static HashMap<String, Object> getData(byte[] b) {
		L.i(AicareBleConfig.class, "3----------------getData");
		HashMap<String, Object> result = new HashMap<>();
		if (b[0] == 0x06 && b[1] == 0x03) {
			result = getBodyFatData(b);
		} else {
			// Byte 2 picks the decoder: 0xFE gives body-fat values, 0xFD ADC, 0xFB the MCU date,
			// 0xFC the user ID and 0xFA the MCU time; any other value returns an empty map.
			switch (b[2]) {
				case AicareBleConfig.FAT_DATA_OR_SETTING: // 脂肪实时+秤实时
					result = getBodyFatData(b);
					break;
				case AicareBleConfig.ADC: // ADC数据
					result = getADC(b);
					break;
				case AicareBleConfig.SYNC_USER_INFO: // MCU日期
					result = getDateOrTime(0, AicareBleConfig.mcu_date, b);
					break;
				case AicareBleConfig.SYNC_TIME: // 用户ID
					result = getUserId(b);
					break;
				case AicareBleConfig.SYNC_USER_ID: // MCU时间
					result = getDateOrTime(1, AicareBleConfig.mcu_time, b);
					break;
			}
		}
		return result;
	}

	/**
	 * 获取某个用户的用户ID
	 */
	public static HashMap<String, Object> getUserId(byte[] b) {
		L.i(AicareBleConfig.class, "getUserId");
		HashMap<String, Object> result = new HashMap<>();
		// 127 表示没有匹配的用户
		if (b[3] == 127) {
			result.put(AicareBleConfig.user_id, "no matching user");
		} else {
			// Any value other than 127 is stored as the text "user_id " followed by what
			// ParseData.binaryToDecimal returns for byte 3.
			result.put(AicareBleConfig.user_id, "user_id " + String.valueOf(ParseData.binaryToDecimal(b[3])));
		}
		return result;
	}

	/**
	 * 解析日期或时间
	 *
	 * @param via    0:date;1:time
	 */
	public static HashMap<String, Object> getDateOrTime(int via, String dateOr, byte[] b) {
		L.i(AicareBleConfig.class, "getDateOrTime");
		HashMap<String, Object> result = new HashMap<>();
		StringBuffer sBuffer = new StringBuffer();
		// Bytes 3, 4 and 5 are read the same way in both modes, and only the separator and key
		// differ: via 0 joins them with '-' under mcu_date, via 1 with ':' under mcu_time, and any
		// other via returns an empty map.
		String year = String.valueOf(ParseData.binaryToDecimal(b[3]));
		String month = String.valueOf(ParseData.binaryToDecimal(b[4]));
		String day = String.valueOf(ParseData.binaryToDecimal(b[5]));
		switch (via) {
			case 0:
				sBuffer.append(ParseData.addZero(year)).append("-").append(ParseData.addZero(month)).append("-").append(ParseData.addZero(day));
				L.i(AicareBleConfig.class, "sBuffer.toString() = " + sBuffer.toString());
				result.put(AicareBleConfig.mcu_date, AicareBleConfig.mcu_date + " " + sBuffer.toString());
				break;
			case 1:
				sBuffer.append(ParseData.addZero(year)).append(":").append(ParseData.addZero(month)).append(":").append(ParseData.addZero(day));
				L.i(AicareBleConfig.class, "sBuffer.toString() = " + sBuffer.toString());
				result.put(AicareBleConfig.mcu_time, AicareBleConfig.mcu_time + " " + sBuffer.toString());
				break;
		}
		return result;
	}

	public static HashMap<String, Object> getADC(byte[] bytes) {
		L.i(AicareBleConfig.class, "-----------------getADC");
		HashMap<String, Object> result = new HashMap<>();
		// Byte 3 is a status: 0xFF is an error, 0x00 means still measuring, and 0x01 is a reading
		// whose bytes 4 and 5, decoded by ParseData.getData, are multiplied by 10; other codes
		// return an empty map.
		switch (bytes[3]) {
			case (byte) 0xFF:
				result.put(AicareBleConfig.adc_error, AicareBleConfig.adc_error); // 错误
				break;
			case 0x00:
				result.put(AicareBleConfig.adc_measured_ing, AicareBleConfig.adc_measured_ing); // 测量中
				break;
			case 0x01:
				result.put(AicareBleConfig.adc, ParseData.getData(4, 5, bytes) * 10d);
				break;
		}
		return result;
	}

	/**
	 * 获取脂肪称的脂肪数据
	 */
	public static HashMap<String, Object> getBodyFatData(byte[] b) {
		L.i(AicareBleConfig.class, "4-----------------getBodyFatData");
		HashMap<String, Object> result = new HashMap<>();
		// The switch runs only when the packet does not begin 0x06 0x03; byte 3 codes 0xFC to 0xFF
		// are transfer states stored with the key as value, 0x00 to 0x0A each name one measurement
		// taken from bytes 4 and 5, and unlisted codes leave the map empty.
		if (b[0] != 0x06 || b[1] != 0x03) {
			switch (b[3]) { // 第一个数据位
				case (byte) 0xFD: // 传送开始
					result.put(AicareBleConfig.data_start_send, AicareBleConfig.data_start_send); // 传送开始
					break;

				case (byte) 0xFF: // 错误 
					result.put(AicareBleConfig.data_error, AicareBleConfig.data_error); // 错误
					break;

				case (byte) 0xFE: // 测量中
					result.put(AicareBleConfig.data_measured_ing, AicareBleConfig.data_measured_ing); // 测量中
					break;

				case (byte) 0xFC: // 传送结束
					result.put(AicareBleConfig.over, AicareBleConfig.over);
					break;
				// 体重(LB,KG,stone)
				case 0x00:
					result.put(AicareBleConfig.wei, ParseData.getData(4, 5, b));
					break;
				// BMI(BMI)
				case 0x01:
					result.put(AicareBleConfig.bmi, ParseData.getData(4, 5, b));
					break;
				// 脂肪率(%)
				case 0x02:
					result.put(AicareBleConfig.bfr, ParseData.getData(4, 5, b));
					break;
				// 皮下脂肪率(%)
				case 0x03:
					result.put(AicareBleConfig.sfr, ParseData.getData(4, 5, b));
					break;
				// 内脏脂肪率(等级)
				case 0x04:
					result.put(AicareBleConfig.uvi, ParseData.getData(4, 5, b));
					break;
				// 肌肉率(%)
				case 0x05:
					result.put(AicareBleConfig.rom, ParseData.getData(4, 5, b));
					break;
				// 基础代谢(kcal)
				case 0x06:
					result.put(AicareBleConfig.bmr, ParseData.getData(4, 5, b));
					break;
				// 骨量(KG)
				case 0x07:
					result.put(AicareBleConfig.bm, ParseData.getData(4, 5, b));
					break;
				// 水含量(%)
				case 0x08:
					result.put(AicareBleConfig.vwc, ParseData.getData(4, 5, b));
					break;
				// 身体年龄
				case 0x09:
					result.put(AicareBleConfig.age, ParseData.getData(4, 5, b));
					break;
				// 蛋白质(%)
				case 0x0A:
					result.put(AicareBleConfig.pp, ParseData.getData(4, 5, b));
					break;
			}
		}
		return result;
	}

	/**
	 * 提供秤状态信息
	 */
	public static HashMap<String, Object> getDeviceStatus(byte[] b) {
		L.i(AicareBleConfig.class, "-----------------getDeviceStatus");
		HashMap<String, Object> result = new HashMap<>();
		// Byte 3 carries the status code 0x00 to 0x0a; code 0x06 is the reply to the unit command
		// that initByteArray builds for cmd 4 and is resolved from byte 4 by getChangeUnitStatus,
		// while any other code returns an empty map.
		switch (b[3]) {
			case 0x00: // 测量OK
				result.put(AicareBleConfig.weighing_ok, AicareBleConfig.weighing_ok);
				break;
			case 0x01: // 电量过低
				result.put(AicareBleConfig.low_power, AicareBleConfig.low_power);
				break;
			case 0x02: // 电压不足
				result.put(AicareBleConfig.low_voltage, AicareBleConfig.low_voltage);
				break;
			case 0x03: // 测量ERROR
				result.put(AicareBleConfig.weighing_error, AicareBleConfig.weighing_error);
				break;
			case 0x04: // 测量超时
				result.put(AicareBleConfig.weighing_timeout, AicareBleConfig.weighing_timeout);
				break;
			case 0x05: // 测量不稳定
				result.put(AicareBleConfig.weighing_unstabale, AicareBleConfig.weighing_unstabale);
				break;
			case 0x06: // 设置单位通道返回
				result = getChangeUnitStatus(b);
				break;
			case 0x07: // 设置Set time成功
				result.put(AicareBleConfig.set_time_success, AicareBleConfig.set_time_success);
				break;
			case 0x08: // 设置Set time失败
				result.put(AicareBleConfig.set_time_failed, AicareBleConfig.set_time_failed);
				break;
			case 0x09: // 设置User成功
				result.put(AicareBleConfig.set_user_success, AicareBleConfig.set_user_success);
				break;
			case 0x0a: // 设置User失败
				result.put(AicareBleConfig.set_user_failed, AicareBleConfig.set_user_failed);
				break;
		}
		return result;
	}


	public static HashMap<String, Object> getChangeUnitStatus(byte[] b) {
		L.i(AicareBleConfig.class, "-----------------getChangeUnitStatus");
		HashMap<String, Object> result = new HashMap<>();
		// Any byte 4 other than 0xFE or 0xFF leaves the map empty.
		switch (b[4]) {
			case (byte) 0xFE: // 设置成功
				result.put(AicareBleConfig.change_unit_success, AicareBleConfig.change_unit_success);
				break;
			case (byte) 0xFF: // 设置失败
				result.put(AicareBleConfig.change_unit_failed, AicareBleConfig.change_unit_failed);
				break;
		}
		return result;
	}

	/**
	 * The last history packet kept by isHistoryData; being static and unsynchronised, it is shared
	 * by every caller in the process, and each call may replace or clear it.
	 */
	private static byte[] preByte = null;

	public static boolean isHistoryData(byte[] b) {
		L.i(AicareBleConfig.class, "isHistoryData");
		boolean isHistoryGroupsData = true;
		// A packet longer than 8 bytes that is either a history header (0xAC with HISTORY_CMD in
		// byte 2) or begins 0x01 is stored and accepted; byte 2 is read before the length test, so
		// a packet starting 0xAC needs at least three bytes.
		if ((((b[0] == AicareBleConfig.FLAG) && (b[2] == AicareBleConfig.HISTORY_CMD)) || (b[0] == (byte) 0x01)) && (b.length > 8)) {
			preByte = b;
		} else if (preByte != null) {
			// Otherwise the packet is accepted only when the stored one was a header with byte 3
			// zero and this one begins 0x01; either way the stored packet is cleared. Example: a
			// stored 20-byte packet starting 0x01 followed by an 8-byte packet returns false.
			if ((preByte[0] == AicareBleConfig.FLAG) && (preByte[2] == AicareBleConfig.HISTORY_CMD)
					&& (preByte[3] == 0x00) && (b[0] == (byte) 0x01)) {
				preByte = null;
			} else {
				preByte = null;
				isHistoryGroupsData = false;
			}
		} else {
			// With nothing stored, a packet that fails the first test is rejected.
			preByte = null;
			isHistoryGroupsData = false;
		}
		return isHistoryGroupsData;
	}

	/**
	 * 历史数据,根据b[4]区分数据包
	 */
	public static int getDataPackNumber(byte[] b) {
		L.i(AicareBleConfig.class, "getDataPackNumber");
		int dataPackNumber_calculate = -1;
		// isHistoryData updates preByte as a side effect, so two calls on the same packet can
		// differ: a short 0x01 packet after a stored header is accepted once, then rejected. The
		// pack number comes from byte 4 (1 or 2); anything else, or a non-history packet, gives
		// -1.
		if (isHistoryData(b)) {
			switch (b[4]) {
				case 0x01: // 数据包1
					dataPackNumber_calculate = 1;
					break;
				case 0x02: // 数据包2
					dataPackNumber_calculate = 2;
					break;
			}
		}
		return dataPackNumber_calculate;
	}

	/**
	 * 历史数据一共包含2个数据包
	 */
	public static HashMap<String, Object> getHistroyData(byte[] b) {
		L.i(AicareBleConfig.class, "getHistroyData");
		HashMap<String, Object> result = new HashMap<>();
		// In pack 1, b[4] is 1, and the inner check on b[4] matches that value before the weight
		// data is read.
		switch (getDataPackNumber(b)) {
			case 1:
				switch (b[4]) {
					case 0x01:
						result = getHistoryWeiData(b); // 体重数据1
						break;
				}
				break;
			case 2:
				result = getHistoryFatData(b);
				break;
			// -1 from getDataPackNumber lands here, and the map stays empty.
			default:
		}
		return result;
	}

	/**
	 * 获取历史数据的体重数据包1
	 */
	public static HashMap<String, Object> getHistoryWeiData(byte[] b) {
		L.i(AicareBleConfig.class, "getHistoryWeiData");
		HashMap<String, Object> result = new HashMap<>();
		// Offsets are fixed: the sequence comes from bytes 7 to 13 via ParseData.getSequenceId,
		// weight from 13 and 14, temperature from 15 and 16 through getTemp, body-fat rate from 17
		// and 18 and the task id from 19, so the packet needs at least 20 bytes.
		String sequenceId = ParseData.getSequenceId(7, 13, b);
		// 体重
		double wei = ParseData.getData(13, 14, b);
		// 温度
		double temp = AicareBleConfig.getTemp(15, 16, b);
		// 体脂率
		double bfr = ParseData.getData(17, 18, b);
		// 任务ID
		int task_id = ParseData.binaryToDecimal(b[19]);

		AicareWei aicareWei = new AicareWei(sequenceId, wei, temp, bfr, task_id);
		result.put(AicareBleConfig.aicare_wei, aicareWei);

		L.i(AicareBleConfig.class, aicareWei.toString());
		return result;
	}

	/**
	 * 获取历史数据的脂肪数据包2
	 */
	public static HashMap<String, Object> getHistoryFatData(byte[] b) {
		L.i(AicareBleConfig.class, "getHistoryFatData");
		L.i(AicareBleConfig.class, "b.length = " + b.length);
		// Offsets run up to index 39, so pack 2 must be at least 40 bytes, and byte 20 is never
		// read. Subcutaneous fat, BMI and visual age are ParseData.getData results times 10;
		// protein, water and bone mass pass through ParseData.getPercent; visceral fat, age,
		// group, task id and flag are single bytes read with binaryToDecimal.
		HashMap<String, Object> result = new HashMap<>();
//		体脂称序列号 6-12
		String sequenceId = ParseData.getSequenceId(6, 12, b);
//		体重 12-13
		double wei = ParseData.getData(12, 13, b);
//		脂肪量  14-15
		double bfl = ParseData.getData(14, 15, b);
//		蛋白质 16-17
		double pp = ParseData.getPercent(ParseData.getData(16, 17, b));
//		脂肪率 18-19
		double bfr = ParseData.getData(18, 19, b);
//		皮下脂肪率 21-22
		double sfr = ParseData.getData(21, 22, b) * 10d;
//		水含量 23-24
		double vwc = ParseData.getPercent(ParseData.getData(23, 24, b));
//		BMI 25-26
		double bmi = ParseData.getData(25, 26, b) * 10d;
//		肌肉率 27-28
		double rom = ParseData.getData(27, 28, b);
//		骨量 29-30
		double bm = ParseData.getPercent(ParseData.getData(29, 30, b));
//		内脏脂肪 31
		double uvi = ParseData.binaryToDecimal(b[31]);
//		基础代谢 32-33
		double bmr = ParseData.getData(32, 33, b);
//		身体年龄 34
		int age = ParseData.binaryToDecimal(b[34]);
//		组号 35
		int group_id = ParseData.binaryToDecimal(b[35]);
//		任务ID 36
		float task_id = ParseData.binaryToDecimal(b[36]);
//		mcu_flag 37
		float flag = ParseData.binaryToDecimal(b[37]); // 测量数据的计算完成标识
//		用户视觉年龄 38-39
		double visual_age = ParseData.getData(38, 39, b) * 10d;

		// Arguments must follow the BodyFatData constructor order; swapping two of the doubles
		// would still compile.
		BodyFatData bodyFatData = new BodyFatData(sequenceId, wei, bfl, pp, bfr, sfr, vwc, bmi, rom, bm, uvi, bmr, age, group_id, task_id, flag, visual_age);
		result.put(AicareBleConfig.aicare_fat, bodyFatData);

		return result;
	}

	/**
	 * The 8-character bit string of the high byte is split: its first four characters become
	 * temp_status, and its last four form the top part that ParseData.getData joins with the low
	 * byte. The sign is applied by prefixing '-' to the value's text and parsing it back, so a
	 * high byte of 0xF1 splits into the bits 1111 and 0001.
	 */
	public static double getTemp(int via_ArrayHigh, int via_ArrayLow, byte[] b) {
		L.i(AicareBleConfig.class, "getTemp");
		StringBuffer sBuffer = new StringBuffer();
		String binaryHigh = ParseData.byteToBit(b[via_ArrayHigh]);
		byte temp_status = ParseData.bitToByte(binaryHigh.substring(0, 4));
		byte temp_high = ParseData.bitToByte(binaryHigh.substring(4, 8));
		double wei = ParseData.getData(0, 1, new byte[]{temp_high, b[via_ArrayLow]});
		L.i(AicareBleConfig.class, "temp unit = " + temp_status);
		L.i(AicareBleConfig.class, "temp high = " + temp_high);
		// 高4位为0x0F时温度为负
		if (temp_status == 0x0F) {
			sBuffer.append("-");
		}
		sBuffer.append(wei);
		return Double.parseDouble(sBuffer.toString());
	}

	public static HashMap<String, Object> getHistoryStatus(byte[] b) {
		L.i(AicareBleConfig.class, "getHistoryStatus");
		HashMap<String, Object> result = new HashMap<>();
		// Reached from parseDataType for history-type packets whose byte 2 is 0xFE; byte 3 codes 0
		// to 4 report missing data or the start and end of a history transfer, and other codes
		// give an empty map.
		switch (b[3]) {
			case 0x00: // 没有称重数据和ADC数据
				result.put(AicareBleConfig.no_aicare_wei_and_adc, AicareBleConfig.no_aicare_wei_and_adc);
				break;
			case 0x01: // 没有脂肪数据
				result.put(AicareBleConfig.no_aicare_fat_data, AicareBleConfig.no_aicare_fat_data);
				break;
			case 0x02: // 没有历史称重数据以及脂肪数据
				result.put(AicareBleConfig.no_aicare_datas, AicareBleConfig.no_aicare_datas);
				break;
			case 0x03: // 历史数据开始发送
				result.put(AicareBleConfig.history_data_start_send, AicareBleConfig.history_data_start_send);
				break;
			case 0x04: // 历史数据传送完毕
				result.put(AicareBleConfig.history_data_send_over, AicareBleConfig.history_data_send_over);
				break;
		}
		return result;
	}
}
