/*
 * Maps the answer that carries the user's profile and token: fastjson binds the JSON key data to
 * the nested Data, whose fields Lombok exposes through getters and setters.
 */
package com.fennobex.model.login;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.model.comm.web.RootResponse;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 登录（也用于刷新个人资料、修改密码）：data 为用户资料和令牌
 */
@Getter
@Setter
public class LoginResponse extends RootResponse {

    @JSONField(name = "data")
    private Data data;

    @Getter
    @Setter
    public static class Data implements Serializable {
        private String userName;
        /**
         * gender, age and maritalStatus are int, so a missing key leaves 0, while the String
         * fields stay null.
         */
        private int gender;
        private String token;
        private int age;
        private String birthDate;
        private String userCode;
        private String realName;
        private String mobile;
        private String recommendCode;
        private String recommender;
        private String certNo;
        private String address;
        private String unit;
        private int maritalStatus;
        private String domicilePlace;
    }
}
