/*
 * Shared error codes kept as string constants, so callers compare against one value instead of
 * repeating literals; each is six digits.
 */
package com.fennobex.model.comm.web;

public class ErrorCode {
    /**
     * Stored as strings, so leading zeros in codes such as 000003 are kept in comparisons.
     */
    public static final String DATA_NULL = "300101";

    // -----------帐户------------------
    public static final String LOGIN_ERRORPWD = "100003";
    public static final String LOGIN_NOUSER = "100002";
    // 返回结果json数据某个字段数据异常
    public static final String DATA_EXCEPTION = "000003";
    // 请求缺少必要的请求参数
    public static final String DATA_PARMAS_ERROR = "000007";
    // token过期
    public static final String USER_OVERDUE = "000004";
    // 检测验证码，验证码错误
    public static final String USER_CHECKUSER_OVERDUE = "200502";

}
