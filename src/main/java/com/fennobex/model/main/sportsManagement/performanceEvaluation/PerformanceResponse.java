/*
 * Parsed reply for one page of performance entries. Data holds the SportJXPJEntity items of that
 * page and pageTotal, the page count. It has the same shape as the news page reply, with a
 * different item type.
 */
package com.fennobex.model.main.sportsManagement.performanceEvaluation;

import com.fennobex.model.base.BaseBean;

import java.util.List;

/**
 * One page of the performance evaluation (well.app.userSport.prescription.ecgData).
 */
public class PerformanceResponse extends BaseBean<PerformanceResponse.Data> {

    public static class Data {
        private int pageTotal;
        private List<SportJXPJEntity> result;

        public int getPageTotal() {
            return pageTotal;
        }

        public void setPageTotal(int pageTotal) {
            this.pageTotal = pageTotal;
        }

        public List<SportJXPJEntity> getResult() {
            return result;
        }

        public void setResult(List<SportJXPJEntity> result) {
            this.result = result;
        }
    }
}
