/*
 * Serializable pair of public strings, indicatorId and indicatorName, both null until they are
 * assigned.
 */
package com.fennobex.model.main.monitoringData.monitoringDataDetail;

import java.io.Serializable;

public class MonitorMainData implements Serializable
{
	public MonitorMainData()
	{
		super();
	}
	
	public String indicatorId;
	public String indicatorName;

}
