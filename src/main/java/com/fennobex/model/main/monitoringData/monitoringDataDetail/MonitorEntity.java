/*
 * Serializable record of one set of measurements, every value held as a String. It covers sbp,
 * dbp, pulse, bs, height and weight, a date, envText, and a second group from fatRatio to
 * basicMetabolism. Numeric fields default to "0" rather than null, so code that parses them gets
 * zero for anything never set. Each field has a plain getter and setter with no validation.
 */
package com.fennobex.model.main.monitoringData.monitoringDataDetail;

import java.io.Serializable;

public class MonitorEntity implements Serializable
{
	public MonitorEntity()
	{
		super();
	}
	
	/**
	 * A fixed value, so adding fields keeps old serialized data readable, with the new fields left
	 * at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Passing null to a setter replaces this "0" default, so parsers should not assume the value
	 * is non-null.
	 */
	private String sbp = "0";
	private String dbp = "0";
	private String pulse = "0";
	private String bs = "0";
	private String height = "0";
	private String weight = "0";
	/**
	 * Unlike the measurement fields, mDate starts null and envText starts empty.
	 */
	private String mDate;
	private String envText="";

	public String getSbp()
	{
		return sbp;
	}

	public void setSbp(String sbp)
	{
		this.sbp = sbp;
	}

	public String getDbp()
	{
		return dbp;
	}

	public void setDbp(String dbp)
	{
		this.dbp = dbp;
	}

	public String getPulse()
	{
		return pulse;
	}

	public void setPulse(String pulse)
	{
		this.pulse = pulse;
	}

	public String getBs()
	{
		return bs;
	}

	public void setBs(String bs)
	{
		this.bs = bs;
	}

	public String getHeight()
	{
		return height;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public String getWeight()
	{
		return weight;
	}

	public void setWeight(String weight)
	{
		this.weight = weight;
	}

	/**
	 * JavaBeans introspection keeps "MDate" capitalised, because the first two letters are
	 * uppercase, so tools see the property as MDate.
	 */
	public String getMDate()
	{
		return mDate;
	}

	public void setMDate(String mDate)
	{
		this.mDate = mDate;
	}

	public String getEnvText()
	{
		return envText;
	}

	public void setEnvText(String envText)
	{
		this.envText = envText;
	}
	/**
	 * These fields are declared after the accessors above, but they use the same "0" default.
	 */
	private String fatRatio = "0";
	private String muscle = "0";
	private String bones = "0";
	private String viscertalFatLevel = "0";
	private String water = "0";
	private String heat = "0";
	private String protein = "0";
	private String basicMetabolism = "0";

	public String getFatRatio()
	{
		return fatRatio;
	}

	public void setFatRatio(String fatRatio)
	{
		this.fatRatio = fatRatio;
	}

	public String getMuscle()
	{
		return muscle;
	}

	public void setMuscle(String muscle)
	{
		this.muscle = muscle;
	}

	public String getBones()
	{
		return bones;
	}

	public void setBones(String bones)
	{
		this.bones = bones;
	}

	public String getViscertalFatLevel()
	{
		return viscertalFatLevel;
	}

	public void setViscertalFatLevel(String viscertalFatLevel)
	{
		this.viscertalFatLevel = viscertalFatLevel;
	}

	public String getWater()
	{
		return water;
	}

	public void setWater(String water)
	{
		this.water = water;
	}

	public String getHeat()
	{
		return heat;
	}

	public void setHeat(String heat)
	{
		this.heat = heat;
	}

	public String getProtein()
	{
		return protein;
	}

	public void setProtein(String protein)
	{
		this.protein = protein;
	}

	public String getBasicMetabolism()
	{
		return basicMetabolism;
	}

	public void setBasicMetabolism(String basicMetabolism)
	{
		this.basicMetabolism = basicMetabolism;
	}
	
	

}
