/*
 * Maps a page of blood-pressure records: Data takes its paging fields from PageData and adds
 * DataBean, one reading with sbp, dbp, hRate, entryTime and testHj.
 */
package com.fennobex.model.main.monitoringData.monitoringDataDetail.bloodPressure;

import com.fennobex.model.comm.web.PageData;
import com.fennobex.model.base.BaseBean;

/**
 * 血压监测数据: one page of the user's records, newest first
 */
public class BPMonitorResponse extends BaseBean<BPMonitorResponse.Data> {

    public static class Data extends PageData<Data.DataBean> {

        public static class DataBean {
            /**
             * The readings are ints, so a missing value reads 0.
             */
            private int sbp;
            private int dbp;
            /**
             * The accessors are getHRate and setHRate, so under JavaBeans naming the property they
             * expose is HRate, while field-based mappers use hRate; keep the field name in step
             * with the JSON key.
             */
            private int hRate;
            private String entryTime;
            private String testHj;

            public int getSbp() {
                return sbp;
            }

            public void setSbp(int sbp) {
                this.sbp = sbp;
            }

            public int getDbp() {
                return dbp;
            }

            public void setDbp(int dbp) {
                this.dbp = dbp;
            }

            public int getHRate() {
                return hRate;
            }

            public void setHRate(int hRate) {
                this.hRate = hRate;
            }

            public String getEntryTime() {
                return entryTime;
            }

            public void setEntryTime(String entryTime) {
                this.entryTime = entryTime;
            }

            public String getTestHj() {
                return testHj;
            }

            public void setTestHj(String testHj) {
                this.testHj = testHj;
            }
        }
    }
}
