/*
 * Shows an ECG device's connection state and battery level by polling the static fields of
 * HeartBluetoothInfo once a second through a Handler on the main thread. The constructor starts
 * the polling chain, attaching restarts it and detaching removes the queued tick, so there is one
 * repeating chain while the view is attached.
 */
package com.fennobex.main.sportsManagement.todayTask.sportsMonitor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennobex.R;
import com.fennobex.model.comm.blutooth.HeartBluetoothInfo;

public class EcgDeviceFragment extends FrameLayout {
	private TextView tv_battery, tv_connect;
	

	Handler connectStatusHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// The next tick is queued before the null check, so polling keeps going once a second
			// while the view is attached.
			connectStatusHandler.sendEmptyMessageDelayed(0, 1000);
			if (tv_connect == null || tv_battery == null)
				return;
			// Battery text is 100 minus ten times device_battery, padded to three digits. For
			// example, device_battery 3 shows "070%" after the label.
			if (HeartBluetoothInfo.device_connected == 1) {
				tv_battery.setVisibility(View.VISIBLE);
				tv_connect.setVisibility(View.VISIBLE);
				tv_connect.setText(getContext().getString(
						R.string.ecg_device_connected));
				tv_battery
						.setText(getContext().getString(
								R.string.ecg_device_batteryinfo)
								+ String.format("%03d",
										100 - HeartBluetoothInfo.device_battery
												* 10) + "%");
			} else {
				tv_connect.setText(getContext().getString(
						R.string.ecg_device_not_connect));
				// INVISIBLE rather than GONE keeps the battery text's space in the layout, while
				// the connect text stays visible.
				tv_battery.setVisibility(View.INVISIBLE);
			}
		}
	};

	public EcgDeviceFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.fragment_ecg_device_battery_con_info_krl, null);
		tv_battery = (TextView) contentView.findViewById(R.id.tv_ecg_battery);
		tv_connect = (TextView)contentView.findViewById(R.id.tv_ecg_connectstatsu);
		addView(contentView);
		connectStatusHandler.sendEmptyMessage(0);
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Clearing first drops the tick queued by the constructor, so attaching does not start a
		// second chain that would refresh twice a second.
		connectStatusHandler.removeMessages(0);
		connectStatusHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onDetachedFromWindow() {
		connectStatusHandler.removeMessages(0);
		super.onDetachedFromWindow();
	}

}
