package com.fennobex.model.aboutus;

import com.fennobex.model.comm.web.RootResponse;

/**
 *  类名：LoginOutResponse
 *  类功能：退出登录
 */
public class LoginOutResponse extends RootResponse {
}
