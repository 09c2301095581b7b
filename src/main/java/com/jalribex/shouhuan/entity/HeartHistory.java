package com.jalribex.shouhuan.entity;

/**
 * 心率历史的一个时间段: the header of a heart-history bucket (day "yy-MM-dd", start "HH:mm:ss").
 */
public class HeartHistory {
	private String date;
	private String address;
	private String timebucket;

	public void setDate(String date) {
		this.date = date;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTimebucket(String timebucket) {
		this.timebucket = timebucket;
	}
}
