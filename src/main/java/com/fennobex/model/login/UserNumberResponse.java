package com.fennobex.model.login;

import com.fennobex.model.comm.web.RootResponse;

/**
 * 提交支付结果
 */
public class UserNumberResponse extends RootResponse {
}
