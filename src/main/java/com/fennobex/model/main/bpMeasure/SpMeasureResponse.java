package com.fennobex.model.main.bpMeasure;

import com.fennobex.model.comm.web.RootResponse;

/**
 * Answer to "hrms.healthMon.saveBloodPre": code and message only.
 */
public class SpMeasureResponse extends RootResponse {
}
