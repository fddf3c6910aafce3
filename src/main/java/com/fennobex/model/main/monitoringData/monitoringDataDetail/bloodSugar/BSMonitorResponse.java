/*
 * Maps a page of blood-sugar records: Data extends PageData for paging and adds DataBean, each
 * with bSug, entryTime and testHj.
 */
package com.fennobex.model.main.monitoringData.monitoringDataDetail.bloodSugar;

import com.fennobex.model.comm.web.PageData;
import com.fennobex.model.base.BaseBean;

/**
 * 血糖监测数据: one page of the user's records, newest first
 */
public class BSMonitorResponse extends BaseBean<BSMonitorResponse.Data> {

    public static class Data extends PageData<Data.DataBean> {

        public static class DataBean {
            /**
             * A float, so a value like 5.6 keeps its decimals. Its accessors are getBSug and
             * setBSug, whose JavaBeans property name is BSug rather than the field name bSug.
             */
            private float bSug;
            private String entryTime;
            private String testHj;

            public float getBSug() {
                return bSug;
            }

            public void setBSug(float bSug) {
                this.bSug = bSug;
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
