/*
 * Holds one parsed weight-monitoring reply. Data, the payload type of BaseBean, is a PageData page
 * whose items are DataBean entries, and each entry is one weight reading together with the time it
 * was entered.
 */
package com.fennobex.model.main.monitoringData.monitoringDataDetail.weight;

import com.fennobex.model.comm.web.PageData;
import com.fennobex.model.base.BaseBean;

/**
 * 体重监测数据: one page of the user's records, newest first
 */
public class WeightMonitorResponse extends BaseBean<WeightMonitorResponse.Data> {

    public static class Data extends PageData<Data.DataBean> {

        public static class DataBean {
            /**
             * Kept as a float. entryTime stays the text the reply sent and is not parsed anywhere
             * in this class.
             */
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
