/*
 * Raises device alerts for a wrong terminal orientation and for a low battery, throttled by a
 * 60-second gap for each kind. Each method compares the current time with its own last-fire
 * timestamp, updates that timestamp, and then calls AppNotice for vibration and the notification.
 * The battery alert vibrates twice on a background thread, so the caller does not wait through the
 * 200 ms pause.
 */
package com.fennobex.model.comm.ecgdata;

import android.media.MediaPlayer;

import com.fennobex.model.comm.notification.AppNotice;
import com.fennobex.model.comm.notification.NotifaType;

/**
 *  类名：EcgNotice
 */
public class EcgNotice {

    private static long laststatuserrnotice=0;
    private static long lastbatterylownotice=0;

    private static long statusnoticespacetime=60*1000;
    private static long batterylowspacetime=60*1000;
    private static long lastreportnotice=0;

    private static MediaPlayer mp_bl;
    private static MediaPlayer mp_de;

    public static void StatusErrorNotice(){
        // laststatuserrnotice starts at 0, so the first call passes this check.
        if(System.currentTimeMillis() - laststatuserrnotice > statusnoticespacetime){
            laststatuserrnotice = System.currentTimeMillis();

            // 设备易位通知方式：振动0.5秒
            AppNotice.vibrateNotice(500);
            AppNotice.showNotificationNotice(NotifaType.TYPE_HEADSTAND, "终端提示", "终端方向错误");
        }
    }

    public static void StatusBatteryLowNotice(){
        if(System.currentTimeMillis() - lastbatterylownotice > batterylowspacetime){
            lastbatterylownotice = System.currentTimeMillis();

            AppNotice.showNotificationNotice(NotifaType.TYPE_BATTERYLOW, "终端提示", "终端电量过低");

            new Thread() {
                @Override
                public void run() {
                    // 电量低通知方式：间隔0.2秒，振动2次
                    AppNotice.vibrateNotice(100);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    AppNotice.vibrateNotice(100);
                }
            }.start();
        }
    }
    public static void noticeReceiveReport(String title, String hint, String text) {
    }
}
