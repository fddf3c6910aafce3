/*
 * Maps one page of monitoring records of one type: Data carries pageTotal, pageNo and the result
 * list of MonitorEntity.
 */
package com.fennobex.model.main.monitoringData.monitoringDataDetail;

import com.fennobex.model.base.BaseBean;

import java.util.List;

/**
 * 监测数据（按类型 ptype）：一页记录，新的在前
 */
public class MonitorResponse extends BaseBean<MonitorResponse.Data> {

    public static class Data {
        private int pageTotal;
        /**
         * Both ints default to 0 when their keys are absent, so a pageNo of 0 may mean the key was
         * missing rather than a real page.
         */
        private int pageNo;
        private List<MonitorEntity> result;

        public int getPageTotal() {
            return pageTotal;
        }

        public void setPageTotal(int pageTotal) {
            this.pageTotal = pageTotal;
        }

        public int getPageNo() {
            return pageNo;
        }

        public void setPageNo(int pageNo) {
            this.pageNo = pageNo;
        }

        public List<MonitorEntity> getResult() {
            return result;
        }

        public void setResult(List<MonitorEntity> result) {
            this.result = result;
        }
    }
}
