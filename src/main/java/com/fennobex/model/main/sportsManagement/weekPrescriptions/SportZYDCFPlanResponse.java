/*
 * Adds no members; everything it carries comes from RootResponse.
 */
package com.fennobex.model.main.sportsManagement.weekPrescriptions;

import com.fennobex.model.comm.web.RootResponse;

public class SportZYDCFPlanResponse extends RootResponse {

}
