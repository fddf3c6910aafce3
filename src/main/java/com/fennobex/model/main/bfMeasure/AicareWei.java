/*
 * A mutable holder for one reading: a time string, three double values and an int id. The values
 * are set all at once through the five-argument constructor or one at a time through setters, and
 * the getters return them unchanged.
 */
package com.fennobex.model.main.bfMeasure;

public class AicareWei {
	private String time;
	private double wei;
	private double temp;
	private double adc;
    private int id;

	/**
	 * Leaves time null and every number zero until the setters run.
	 */
	public AicareWei() {

	}

    public AicareWei(String time, double wei, double temp, double adc, int id) {
        this.time = time;
        this.wei = wei;
        this.temp = temp;
        this.adc = adc;
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getWei() {
        return wei;
    }

    public void setWei(double wei) {
        this.wei = wei;
    }

    public double getTemp() {
        return temp;
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }

    public double getAdc() {
        return adc;
    }

    public void setAdc(double adc) {
        this.adc = adc;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
	public String toString() {
		// Lists every field in declaration order, and prints a null time as null.
		return "AicareWei [time=" + time + ", wei=" + wei + ", temp=" + temp
				+ ", adc=" + adc + ", id=" + id + "]";
	}

}
