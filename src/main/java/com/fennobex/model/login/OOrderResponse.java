/*
 * Maps the arrears check: fastjson binds the key data to Data, whose ifShowPay is a plain String
 * to be compared with equals; getData() is null when there is no data key.
 */
package com.fennobex.model.login;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.model.comm.web.RootResponse;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 欠费检测：message 为 "0" 时无提示，data.ifShowPay 为 "show" / "no_show"
 */
@Getter
@Setter
public class OOrderResponse extends RootResponse {

    @JSONField(name = "data")
    private Data data;

    @Getter
    @Setter
    public static class Data implements Serializable {
        private String ifShowPay;
    }
}
