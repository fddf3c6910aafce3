package com.fennobex.model.login;

import com.fennobex.model.comm.web.RootResponse;

/**
 * Answer of the arrears check: message "0" when nothing is owed; data.ifShowPay "show" or "no_show".
 */
public class OOrderResponse extends RootResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String ifShowPay;

        public String getIfShowPay() {
            return ifShowPay;
        }

        public void setIfShowPay(String ifShowPay) {
            this.ifShowPay = ifShowPay;
        }
    }
}
