/*
 * One shape serves every password-recovery step: fastjson binds the JSON key data to Data, which
 * stays null on any answer without that key.
 */
package com.fennobex.model.login;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.model.comm.web.RootResponse;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 忘记密码各步（图片验证码、短信验证码、新密码）：短信验证码通过后 data 带用户名和登录名
 */
@Getter
@Setter
public class VerificationCodePictureResponse extends RootResponse {

    @JSONField(name = "data")
    private Data data;

    @Getter
    @Setter
    public static class Data implements Serializable {
        private String loginName;
        private String userName;
    }
}
