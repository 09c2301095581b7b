/*
 * Plain value holder with no logic or checks; the accessors pass values in and out exactly as
 * given, and a new instance starts with zeros and nulls.
 */
package com.jalribex.shouhuan.entity;

/**
 * 运动/睡眠数据: one 15-minute record of the band (type 0 sleep, 1 activity, 2 sitting, 3 ECG row)
 * or one day's totals. date is "yy-MM-dd", time_bucket "HH:mm".
 */
public class SportData {
	private String address;
	private String date;
	private String time_bucket;
	/**
	 * Only 0 to 3 have a meaning in the class comment, but the setter accepts any int.
	 */
	private int type;
	private int steps;
	private float calorie;
	private float distance;
	private int time;
	private int deepSleep;
	private int lightSleep;
	/**
	 * The field and both accessors are spelled sleepQuilty, so callers must use getSleepQuilty and
	 * setSleepQuilty.
	 */
	private int sleepQuilty;
	private int run_steps;
	private int BPM;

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

	public String getTime_bucket() {
		return time_bucket;
	}

	public void setTime_bucket(String time_bucket) {
		this.time_bucket = time_bucket;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public float getCalorie() {
		return calorie;
	}

	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	/** 运动时间(分钟) */
	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getDeepSleep() {
		return deepSleep;
	}

	public void setDeepSleep(int deepSleep) {
		this.deepSleep = deepSleep;
	}

	public int getLightSleep() {
		return lightSleep;
	}

	public void setLightSleep(int lightSleep) {
		this.lightSleep = lightSleep;
	}

	public int getSleepQuilty() {
		return sleepQuilty;
	}

	public void setSleepQuilty(int sleepQuilty) {
		this.sleepQuilty = sleepQuilty;
	}

	public void setRun_steps(int run_steps) {
		this.run_steps = run_steps;
	}

	public int getBPM() {
		return BPM;
	}
}
