/*
 * Sends user alerts through the application context from App. A toast request goes out as a
 * broadcast whose action is the package name, with the message and a type byte as extras.
 * Vibration uses a Vibrator fetched once when the class loads, and voiceNotice plays the default
 * notification ringtone when one is available.
 */
package com.fennobex.model.comm.notification;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;

import com.fennobex.comm.utils.App;

/**
 *  类名：AppNotice
 *  类功能：声音 震动 提示
 */
public class AppNotice {

	public static String Extra_Notice = "notice string";


	public static synchronized void showToastNotice(String notice) {
        Intent intent = new Intent();
        intent.setAction(App.getInstance().getContext().getPackageName());
        intent.putExtra("APPLICATION_NOTICE_MESSAGE", notice);
        intent.putExtra("notice_type", (byte)1);
        App.getInstance().getContext().sendBroadcast(intent);
    }


	public static synchronized void showNotificationNotice(byte noticetype, String title, String content,
			Bundle extra) {
		// TODO not finish
	}

	public static synchronized void showNotificationNotice(byte noticetype, String title, String content) {
		// TODO not finish
	}

	public static synchronized void sendBroadcast(Intent intent) {
		App.getInstance().getContext().sendBroadcast(intent);
	}


	/**
	 * This field is set during class initialization, so App must already provide a context when
	 * AppNotice is first used.
	 */
	static Vibrator vibrator = (Vibrator) App.getInstance().getContext().getSystemService(Service.VIBRATOR_SERVICE);
	public static synchronized void vibrateNotice(long time) {
		vibrator.vibrate(time);
	}

	
	public static void voiceNotice() {
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(App.getInstance().getContext(), notification);
		if (r != null) {
			r.play();
		}
	}
}
