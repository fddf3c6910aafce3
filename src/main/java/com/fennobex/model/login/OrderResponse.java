/*
 * Maps the order answer for the annual card; unlike its neighbours it has no JSONField, so the
 * field name data itself must match the JSON key. Lombok generates every accessor, including
 * getMch_id for the snake_case fields.
 */
package com.fennobex.model.login;

import com.fennobex.model.comm.web.RootResponse;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * 年卡下单：aliPay 为支付宝订单串，wxPay 为微信预支付参数（Gson 解析，字段名即 JSON 键）
 */
@Getter
@Setter
public class OrderResponse extends RootResponse {

    private Data data;

    @Getter
    @Setter
    public static class Data implements Serializable {
        private String aliPay;
        private WxPay wxPay;
    }

    @Getter
    @Setter
    public static class WxPay implements Serializable {
        private String appid;
        private String mch_id;
        private String prepay_id;
        private String nonce_str;
        private String timestamp;
        private String sign;
        private String order_id;
    }
}
