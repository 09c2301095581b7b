/*
 * Persists heart-rate samples in the "youhoung_shouhuan_heart" table; each row holds twelve rate
 * values plus address, date, time and a rateIndex. An insert opens its own connection, writes
 * nothing when a row with the same address, date, rateIndex and time already exists, and then
 * closes. Two readers return one day's rows for an address, either grouped by time or as a flat
 * list in cursor order. Both rebuild the twelve-value array from columns rate1 to rate12.
 */
package com.jalribex.shouhuan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalribex.shouhuan.entity.HeartData;

import java.util.ArrayList;
import java.util.HashMap;

public class HeartRateDao {
	private DbHelper dbHelper;
	private ArrayList<HeartData> heartDatas;

	public HeartRateDao(Context context) {
		dbHelper = new DbHelper(context);
	}

	/**
	 * The duplicate check runs on the same connection before any write; on a match the connection
	 * is closed and nothing is inserted.
	 */
	public void insertHeartData(HeartData heartData) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (isExistData(heartData, db)) {
			db.close();
			return;
		}
		ContentValues cv = new ContentValues();
		// The rates array must hold at least 12 entries: rates[0] to rates[11] go into rate1 to
		// rate12, and a shorter array throws ArrayIndexOutOfBoundsException before the insert.
		int[] rates = heartData.getHeartRate();
		cv.put("address", heartData.getAddress());
		cv.put("date", heartData.getDate());
		cv.put("time", heartData.getTime());
		cv.put("rateIndex", heartData.getRateIndex());
		cv.put("rate1", rates[0]);
		cv.put("rate2", rates[1]);
		cv.put("rate3", rates[2]);
		cv.put("rate4", rates[3]);
		cv.put("rate5", rates[4]);
		cv.put("rate6", rates[5]);
		cv.put("rate7", rates[6]);
		cv.put("rate8", rates[7]);
		cv.put("rate9", rates[8]);
		cv.put("rate10", rates[9]);
		cv.put("rate11", rates[10]);
		cv.put("rate12", rates[11]);
		cv.put("rate12", rates[11]);

		db.insert("youhoung_shouhuan_heart", null, cv);

		db.close();
	}

	public HashMap<String, ArrayList<HeartData>> findSomeDayHeartData(
			String address, String date) {
		HashMap<String, ArrayList<HeartData>> hashMap = new HashMap<String, ArrayList<HeartData>>();
		ArrayList<HeartData> datas;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		HeartData heartData = null;
		// A null address returns an empty map without running the query.
		if (address != null) {
			String where = "address =?  and date =?";
			String[] args = { address, date };
			Cursor cursor = db.query("youhoung_shouhuan_heart", null, where,
					args, null, null, null);
			while (cursor.moveToNext()) {
				heartData = new HeartData();
				// A fresh array for each row, so no two HeartData objects are handed the same
				// array.
				int[] rates = new int[12];
				String date_query = cursor.getString(cursor
						.getColumnIndex("date"));

				String time = cursor.getString(cursor
						.getColumnIndex("time"));
				// rateIndex is read as text.
				String rates_index = cursor.getString(cursor
						.getColumnIndex("rateIndex"));
				rates[0] = cursor.getInt(cursor
						.getColumnIndex("rate1"));
				rates[1] = cursor.getInt(cursor
						.getColumnIndex("rate2"));
				rates[2] = cursor.getInt(cursor
						.getColumnIndex("rate3"));
				rates[3] = cursor.getInt(cursor
						.getColumnIndex("rate4"));
				rates[4] = cursor.getInt(cursor
						.getColumnIndex("rate5"));
				rates[5] = cursor.getInt(cursor
						.getColumnIndex("rate6"));
				rates[6] = cursor.getInt(cursor
						.getColumnIndex("rate7"));
				rates[7] = cursor.getInt(cursor
						.getColumnIndex("rate8"));
				rates[8] = cursor.getInt(cursor
						.getColumnIndex("rate9"));
				rates[9] = cursor.getInt(cursor
						.getColumnIndex("rate10"));
				rates[10] = cursor.getInt(cursor
						.getColumnIndex("rate11"));
				rates[11] = cursor.getInt(cursor
						.getColumnIndex("rate12"));
				heartData.setRateIndex(rates_index);
				heartData.setDate(date_query);
				heartData.setTime(time);
				heartData.setHeartRate(rates);
				// Rows are grouped by the time column, so rows that share a time but differ in
				// rateIndex land in one list, in cursor order. The map itself has no defined key
				// order.
				if (hashMap.get(time) == null) {
					datas = new ArrayList<HeartData>();
					datas.add(heartData);
					hashMap.put(time, datas);

				} else {
					hashMap.get(time).add(heartData);
				}

			}
			cursor.close();
			db.close();
		}
		return hashMap;
	}

	/**
	 * Same query and row mapping as findSomeDayHeartData, but it returns the rows as one list in
	 * cursor order. A null address gives an empty list.
	 */
	public ArrayList<HeartData> findSomeDayHeartDataPlus(String address,
			String date) {
		ArrayList<HeartData> hashMap = new ArrayList<>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		HeartData heartData = null;
		if (address != null) {
			String where = "address =?  and date =?";
			String[] args = { address, date };
			Cursor cursor = db.query("youhoung_shouhuan_heart", null, where,
					args, null, null, null);
			while (cursor.moveToNext()) {
				heartData = new HeartData();
				int[] rates = new int[12];
				String date_query = cursor.getString(cursor
						.getColumnIndex("date"));

				String time = cursor.getString(cursor
						.getColumnIndex("time"));
				String rates_index = cursor.getString(cursor
						.getColumnIndex("rateIndex"));
				rates[0] = cursor.getInt(cursor
						.getColumnIndex("rate1"));
				rates[1] = cursor.getInt(cursor
						.getColumnIndex("rate2"));
				rates[2] = cursor.getInt(cursor
						.getColumnIndex("rate3"));
				rates[3] = cursor.getInt(cursor
						.getColumnIndex("rate4"));
				rates[4] = cursor.getInt(cursor
						.getColumnIndex("rate5"));
				rates[5] = cursor.getInt(cursor
						.getColumnIndex("rate6"));
				rates[6] = cursor.getInt(cursor
						.getColumnIndex("rate7"));
				rates[7] = cursor.getInt(cursor
						.getColumnIndex("rate8"));
				rates[8] = cursor.getInt(cursor
						.getColumnIndex("rate9"));
				rates[9] = cursor.getInt(cursor
						.getColumnIndex("rate10"));
				rates[10] = cursor.getInt(cursor
						.getColumnIndex("rate11"));
				rates[11] = cursor.getInt(cursor
						.getColumnIndex("rate12"));
				heartData.setRateIndex(rates_index);
				heartData.setDate(date_query);
				heartData.setTime(time);
				heartData.setHeartRate(rates);
				hashMap.add(heartData);

			}
			cursor.close();
			db.close();
		}
		return hashMap;
	}

	/**
	 * Exact-duplicate test used by insertHeartData: address, date, rateIndex and time must all
	 * match. It uses the caller's connection and closes only the cursor.
	 */
	public boolean isExistData(HeartData heartData, SQLiteDatabase db) {
		String address = heartData.getAddress();
		String date = heartData.getDate();
		String time = heartData.getTime();
		String where = "address =?  and date =? and rateIndex =? and time = ? ";
		String[] args = { address, date, heartData.getRateIndex(), time };
		Cursor cursor = db.query("youhoung_shouhuan_heart", null, where, args,
				null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * Looser test than the overload above: rateIndex is not part of the match, so any row with the
	 * same address, date and time counts.
	 */
	public boolean isExistData(HeartData heartData) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String address = heartData.getAddress();
		String date = heartData.getDate();
		String time = heartData.getTime();
		String where = "address =?  and date =? and time = ? ";
		String[] args = { address, date, time };
		Cursor cursor = db.query("youhoung_shouhuan_heart", null, where, args,
				null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

}
