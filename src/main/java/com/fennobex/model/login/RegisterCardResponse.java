/*
 * Maps the registration-card check: fastjson binds the JSON key data to the nested Data, and
 * Lombok generates the accessors for both classes.
 */
package com.fennobex.model.login;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.model.comm.web.RootResponse;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 注册卡校验：data.token 为注册时带上的令牌
 */
@Getter
@Setter
public class RegisterCardResponse extends RootResponse {

    @JSONField(name = "data")
    private Data data;

    @Getter
    @Setter
    public static class Data implements Serializable {
        private String token;
    }
}
