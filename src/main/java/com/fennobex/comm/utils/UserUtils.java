package com.fennobex.comm.utils;

import android.content.Context;
import android.content.Intent;

import com.fennobex.comm.preference.CommonDataSharedPrefes;
import com.fennobex.login.LoginActivity;

/**
 * 登录状态：登录失效时清除保存的登录凭证并回到登录页
 */
public class UserUtils {

    /** 退出登录：清除 token，清空任务栈后打开登录页 */
    public static void logout(Context context) {
        new CommonDataSharedPrefes(context).setUserToken("");
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** 登录过期，重新登录 */
    public static void reLogin(Context context) {
        logout(context);
    }
}
