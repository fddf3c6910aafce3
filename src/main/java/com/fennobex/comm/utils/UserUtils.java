package com.fennobex.comm.utils;

import android.content.Context;
import android.content.Intent;

import com.fennobex.comm.preference.CommonDataSharedPrefes;

/**
 * 登录状态：登录失效时清除保存的登录凭证并回到登录页
 */
public class UserUtils {

    /** 登录页（按类名启动，与各页面的编译互不牵连） */
    private static final String LOGIN_ACTIVITY = "com.fennobex.login.LoginActivity";

    /** 退出登录：清除 token，清空任务栈后打开登录页 */
    public static void logout(Context context) {
        new CommonDataSharedPrefes(context).setUserToken("");
        Intent intent = new Intent();
        intent.setClassName(context, LOGIN_ACTIVITY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** 登录过期，重新登录 */
    public static void reLogin(Context context) {
        logout(context);
    }
}
