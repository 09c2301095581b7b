package com.jalribex.shouhuan.entity;

import java.io.Serializable;

/**
 * 闹钟: id is the row id (1-based, the band slot is id-1), time "HH:mm", day the weekday digits
 * 0-6 it rings on (e.g. "135"), flag 1 on / 0 off.
 */
public class Clock implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String time;
	private String day;
	private int flag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
