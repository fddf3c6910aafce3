/*
 * Serializable holder pairing a riskDate string with a list of ReportItemEntity entries; both
 * start null and have plain accessors.
 */
package com.fennobex.model.main.healthAssessment;

import java.io.Serializable;
import java.util.List;

public class ReportEntity implements Serializable
{
	public ReportEntity()
	{
		super();
	}
	
	private static final long serialVersionUID = 1L;
	
	private String riskDate;
	private List<ReportItemEntity> data;
	
	
	public String getRiskDate()
	{
		return riskDate;
	}
	public void setRiskDate(String riskDate)
	{
		this.riskDate = riskDate;
	}
	public List<ReportItemEntity> getData()
	{
		return data;
	}
	public void setData(List<ReportItemEntity> data)
	{
		this.data = data;
	}
	
	

}
