/*
 * Byte codes for notification kinds, passed as the first argument of
 * AppNotice.showNotificationNotice; the values run from 0x01 to 0x0B with no gaps or repeats, so a
 * new type should take the next free value.
 */
package com.fennobex.model.comm.notification;

/**
 *  类名：NotifaType
 */
public class NotifaType {
	public final static byte TYPE_ECG_RECEIVE_EMERDIA     = 0x01;
	public final static byte TYPE_ECG_RECEIVE_REPORT      = 0x02;
	public final static byte TYPE_BLOOD_RECEIVE_REPORT    = 0x03;
	public final static byte TYPE_BLOOD_RECEIVE_DIA       = 0x04;
	public final static byte TYPE_COMBO_INFO              = 0x05;
	public final static byte TYPE_BATTERYLOW              = 0x06;
	public final static byte TYPE_HEADSTAND              = 0x07;
	public final static byte TYPE_SYSTEM_NOTIFICATION     = 0x08;
	public final static byte TYPE_ECG_RECEIVE_EMERDIA_AFFI= 0x09;
	public final static byte TYPE_ECG_RECEIVE_EMERDIA_AFFI_WAIT= 0x0A;
	public final static byte TYPE_ECG_RECEIVE_REPORT_AFFI = 0x0B;


}
