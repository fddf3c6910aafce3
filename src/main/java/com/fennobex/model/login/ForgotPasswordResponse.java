/*
 * Maps the image-captcha answer: fastjson binds the JSON key data to the nested Data, Lombok
 * generates the accessors, and getData() stays null when the answer has no data key.
 */
package com.fennobex.model.login;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.model.comm.web.RootResponse;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 图片验证码：ckKey 标识这次验证码，ckCode 为 AES 加密的验证码文字
 */
@Getter
@Setter
public class ForgotPasswordResponse extends RootResponse {

    @JSONField(name = "data")
    private Data data;

    @Getter
    @Setter
    public static class Data implements Serializable {
        private String ckKey;
        private String ckCode;
    }
}
