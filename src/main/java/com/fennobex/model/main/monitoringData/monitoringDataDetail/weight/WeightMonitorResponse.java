package com.fennobex.model.main.monitoringData.monitoringDataDetail.weight;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennobex.model.comm.web.PageData;
import com.fennobex.model.comm.web.RootResponse;

/**
 * 体重监测数据: one page of the user's records, newest first
 */
public class WeightMonitorResponse extends RootResponse {

    @JSONField(name = "data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data extends PageData<Data.DataBean> {

        public static class DataBean {
            private float weight;
            private String entryTime;

            public float getWeight() {
                return weight;
            }

            public void setWeight(float weight) {
                this.weight = weight;
            }

            public String getEntryTime() {
                return entryTime;
            }

            public void setEntryTime(String entryTime) {
                this.entryTime = entryTime;
            }
        }
    }
}
