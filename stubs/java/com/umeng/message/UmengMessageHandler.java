/* Stand-in for the Umeng push SDK's UmengMessageHandler: shows a notification message as a system notification. */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    private static final String CHANNEL = "push";
    private int nextId = 1;

    public void dealWithNotificationMessage(Context context, UMessage uMessage) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
        Notification n = new Notification.Builder(context, CHANNEL)
                .setContentTitle(uMessage.title)
                .setContentText(uMessage.text)
                .setSmallIcon(context.getApplicationInfo().icon)
                .build();
        nm.notify(nextId++, n);
    }
}
