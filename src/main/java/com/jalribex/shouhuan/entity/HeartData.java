package com.jalribex.shouhuan.entity;

import java.io.Serializable;

/**
 * 心率数据: twelve readings starting at time ("HH:mm:ss") of day date ("yy-MM-dd"). rateIndex is
 * the record's index within its bucket as a number string ("d" for heart+ rows).
 */
public class HeartData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String address;
	private String date;
	private String time;
	private String rateIndex;
	private int[] heartRate;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRateIndex() {
		return rateIndex;
	}

	public void setRateIndex(String rateIndex) {
		this.rateIndex = rateIndex;
	}

	public int[] getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int[] heartRate) {
		this.heartRate = heartRate;
	}
}
