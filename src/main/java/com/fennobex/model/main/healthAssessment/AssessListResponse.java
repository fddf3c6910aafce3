/*
 * Maps the risk-report list: BaseBean is parameterised with Data, whose totalCount and data list
 * sit under the outer payload, so the reports are two data levels deep.
 */
package com.fennobex.model.main.healthAssessment;

import com.fennobex.model.base.BaseBean;

import java.util.List;

/**
 * A page of risk reports and the count of all of them.
 */
public class AssessListResponse extends BaseBean<AssessListResponse.Data> {

    public static class Data {
        private int totalCount;
        private List<ReportEntity> data;

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public List<ReportEntity> getData() {
            return data;
        }

        public void setData(List<ReportEntity> data) {
            this.data = data;
        }
    }
}
