/*
 * Sets a launcher badge count on a notification by reflectively calling setMessageCount on the
 * notification's extraNotification field. The field and method are looked up by name at runtime.
 */
package com.fennobex.badgenumberlibrary;

import android.app.Notification;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BadgeNumberManagerXiaoMi {
    /**
     * 设置badge
     * @param notification 待发送的系统通知栏
     * @param count 待发送的角标数
     */
    public static void setBadgeNumber(Notification notification, int count)
    {
        try
        {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
        }
        catch (Exception e)
        {
            // Any failure, such as a missing field or method, a null field value or denied access,
            // only prints a stack trace and leaves the notification unchanged.
            e.printStackTrace();
        }
    }

}
