/*
 * Drives a body-fat scale through BLEService. getGattService finds the info and swap
 * characteristics and enables their notifications; it must run before the other calls, which write
 * through swap_Characteristic. sendOrder packs user height, age and gender into one written
 * packet. getFirstMeasureData takes measurement packets in order: it answers each of two
 * recognised packets with a fixed command, keeps the first, and after the second decodes both into
 * a BodyFatData.
 */
package com.fennobex.main.bfMeasure.bleprofile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.model.main.bfMeasure.BodyFatData;
import com.fennobex.model.main.bfMeasure.common.CommonAttr;
import com.fennobex.model.main.sportsManagement.sportsDiary.UserData;

import java.math.BigInteger;

//和体脂秤有关的数据传递
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class WeightControl extends AbsDeviceControl {

	public WeightControl(BLEService bleService) {
		super(bleService);
	}
	public BluetoothGattCharacteristic info_Characteristic;// 读取信息
	public BluetoothGattCharacteristic swap_Characteristic;// 读取测量信息
	// 发送用户数据
	public void sendOrder(Context context, byte[] userif) {
		try {
			// 发送的数据
			byte[] buffer = null;
			CommonDataSharedPrefes cdp = new CommonDataSharedPrefes(context);
			// Height is encoded as (cm*10-1000)/5; for 170 cm, (1700-1000)/5 = 140, which as a
			// signed byte is -116 but is sent as 0x8c.
			float newheight = ((float) UserData.userheight * 10.0F - 1000.0F) / 5.0F;
			byte   data5 = (byte) newheight;
			int age = cdp.getUserAge();
			byte   data6 = (byte) age;
			int gender = cdp.getUserGender();
			// A gender of 1 is sent as 1, and any other value is sent as 0.
			int gender2 = gender == 1 ? 1 : 0;

			buffer = new byte[]{0x09, 0x0F, 0x02, (byte) 165, userif[0], userif[1], userif[2], userif[5], userif[6],userif[7], 0x09, data5, data6, (byte) gender2, 0x01};

			System.out.println("sendOrder--------------");
				for (int i = 0; i < buffer.length; i++) {
				System.out.printf(" %02x ", buffer[i]);
			}
			System.out.printf("\n");
			swap_Characteristic.setValue(buffer);
			bleService.writeCharacteristic(swap_Characteristic);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void getGattService() {
		infoDataService = bleService.getGattService("0000180a-0000-1000-8000-00805f9b34fb");
		swapDataService = bleService.getGattService("0000ffe0-0000-1000-8000-00805f9b34fb");
		// Both characteristic fields are assigned only when both services exist; otherwise they
		// keep their earlier values.
		if(infoDataService!=null && swapDataService!=null){
			info_Characteristic = getInfoChar(infoDataService, "00002a23-0000-1000-8000-00805f9b34fb");// 信息服务的特征
			swap_Characteristic = getSwapChar(swapDataService, "0000ffe1-0000-1000-8000-00805f9b34fb");
		}
	}
	private BluetoothGattCharacteristic getInfoChar(BluetoothGattService gservice, String uuidChar) {
		BluetoothGattCharacteristic characteristic = null;
		// Every matching characteristic is subscribed, and the last match is returned.
		for (BluetoothGattCharacteristic gattChar : gservice .getCharacteristics()) {
			if (gattChar.getUuid().toString().equals(uuidChar)) {
				connectPort(gattChar) ;
				characteristic = gattChar;
			}
		}
			return characteristic;
	}

	private BluetoothGattCharacteristic getSwapChar(BluetoothGattService gservice, String uuidChar) {
		BluetoothGattCharacteristic characteristic = null;
		try {
			for (BluetoothGattCharacteristic gattChar : gservice.getCharacteristics()) {
				if (gattChar.getUuid().toString().equals(uuidChar)) {
					characteristic = gattChar;
					connectPort(gattChar) ;
				}
			}
		} catch (Exception e) {
			return characteristic;
		}
		return characteristic;
	}

	@SuppressLint("NewApi")
	private void connectPort(BluetoothGattCharacteristic chara) {
		if (null != chara) {
			// Only characteristics whose flags include PROPERTY_READ are read.
			if (((chara.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ)) > 0) {
				if (null != chara) {
					bleService.setCharacteristicNotification(chara, false);
				}
				bleService.readCharacteristic(chara);
			}
				bleService.setCharacteristicNotification(chara, true);
		}
	}

	// 读取体重测量数据
	public BodyFatData getFirstMeasureData(byte[] result2){
		BodyFatData data = null ;
		// Only two fixed 6-byte headers are recognised; any other packet returns null and leaves
		// the stored packets unchanged. Packets shorter than 6 bytes throw.
		if (result2[0] == 8 && result2[1] == 17 && result2[2] == 2&& result2[3] == -79 && result2[4] == 2 && result2[5] == 1) {
			// 写入命令
			swap_Characteristic.setValue(CommonAttr.WeightScale.getUserInfoFromScale1);
			bleService.writeCharacteristic(swap_Characteristic);
			// The first packet is kept so it can be decoded together with the second.
			currentUserWeightData1 = result2;
		} else if (result2[0] == 8 && result2[1] == 18 && result2[2] == 2 && result2[3] == -79 && result2[4] == 2 && result2[5] == 2) {
			Log.d("weightfragment", "成功获取了第二次的用户测量数据" + swap_Characteristic.getValue());
			swap_Characteristic.setValue(CommonAttr.WeightScale.getUserInfoFromScale2);
			bleService.writeCharacteristic(swap_Characteristic);
			currentUserWeightData2 = result2;
			// If the first packet was never received, saveDataInLocation returns null here.
			data = saveDataInLocation(currentUserWeightData1, currentUserWeightData2);// 解析两次测量数据
		}
		return data;
	}
	private byte[] currentUserWeightData1;
	private byte[] currentUserWeightData2;
	private BluetoothGattService infoDataService;
	private BluetoothGattService swapDataService;
	private float weight;// 体重
	private float fatData;// 脂肪率
	private float waterData;// 水分
	private float muscleData;// 肌肉率
	private float fatInBody;// 内脏脂肪率
	private float Metabolisim;// 基础代谢
	private float fatUnderSkin;// 皮下脂肪量
	private float BodyAge;// 体年龄
	private float boneData;// 骨量
	private BodyFatData saveDataInLocation(byte[] currentUserWeightData1,byte[] currentUserWeightData2) {
		BodyFatData data=null;
		if (null == currentUserWeightData1) {
		} else {
			data = new BodyFatData();
			// Each value is a two-byte big-endian signed number in tenths; for example, bytes 0x02
			// and 0x9a give 666, which is 66.6.
			weight = getdata(currentUserWeightData1[11], currentUserWeightData1[12]) / 10f;
			fatData = getdata(currentUserWeightData1[13], currentUserWeightData1[14]) / 10f;
			waterData = getdata(currentUserWeightData1[15], currentUserWeightData1[16]) / 10f;


			data.setWeight(weight);
			data.setBfr(fatData);
			data.setVwc(waterData);
			// Without a second packet, only weight, fat and water are set.
			if(currentUserWeightData2!=null){
				muscleData = getdata(currentUserWeightData2[7], currentUserWeightData2[8]) / 10f;
				// Subcutaneous fat and body age are parsed but not set on the result.
				fatInBody = getdata(currentUserWeightData2[14]);
				Metabolisim = getdata(currentUserWeightData2[10], currentUserWeightData2[11]);
				fatUnderSkin=getdata(currentUserWeightData2[12],currentUserWeightData2[13])/10f;
				boneData=getdata(currentUserWeightData2[9]) / 10f;
				BodyAge = getdata(currentUserWeightData2[15]);
				data.setRom(muscleData);
				data.setBmr(Metabolisim );
				data.setBm(boneData);
				data.setUvi(fatInBody);
			}
		}
		return data;
	}
	float reservedFloatA =0f, reservedFloatB = 0f;
	private float getdata(byte...bs) {
		// BigInteger reads the bytes as big-endian two's complement, so a single byte 0x96 gives
		// -106, not 150.
		return Float.parseFloat(new BigInteger(bs).intValue()+"");
	}


}
