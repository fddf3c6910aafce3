package com.fennobex.model.login;

import com.fennobex.model.comm.web.RootResponse;

/**
 * 用户注册
 */
public class UserRegisterResponse extends RootResponse {
}
