/*
 * Checks phone input against an 11-digit pattern: a 1, then a digit from 3 to 9, then nine digits.
 * null is rejected.
 */
package com.fennobex.utils;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class CheckInputUtils {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 11位中国大陆手机号 */
    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
