/*
 * Stores and reads per-day sport summaries (steps, calories, distance and time) for a device
 * address in the youhoung_shouhuan_detail table, through a DbHelper built from the caller's
 * Context. insertSportData works as an upsert: isExist looks for a row with the same address and
 * date, and updateData overwrites that row's figures; otherwise a new row is inserted. The readers
 * fetch either one day or a date range, and deleteData removes an address's rows. Each method asks
 * the helper for its own database handle.
 */
package com.jalribex.shouhuan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalribex.shouhuan.entity.SportData;

import java.util.ArrayList;

public class SportDetailDao {

	/**
	 * Used by every method here; each call gets a readable or writable handle from it.
	 */
	private DbHelper dbHelper;

	public SportDetailDao(Context context) {
		dbHelper = new DbHelper(context);
	}

	/**
	 * Address and date together identify a row. Calling this twice for the same pair keeps one row
	 * holding the latest figures rather than adding a duplicate.
	 */
	public void insertSportData(SportData data) {
		if (isExist(data)) {
			updateData(data);
		} else {
			SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("address", data.getAddress());
			values.put("date", data.getDate());
			values.put("calorie", data.getCalorie());
			values.put("steps", data.getSteps());
			values.put("sportTime", data.getTime());
			values.put("distance", data.getDistance());
			sqLiteDatabase.insert("youhoung_shouhuan_detail", null, values);
			sqLiteDatabase.close();
		}
	}

	private boolean isExist(SportData data) {
		String address = data.getAddress();
		String selectedDate = data.getDate();
		// Both key columns must match; a row that matches on address alone does not count.
		String sql = "address =? and date =? ";
		String[] args = { address, selectedDate };
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query("youhoung_shouhuan_detail", null, sql, args,
				null, null, null);

		// Any number of matching rows above zero counts as existing.
		if (cursor == null || cursor.getCount() <= 0) {
			cursor.close();
			sqLiteDatabase.close();
			return false;
		}

		else {
			cursor.close();
			sqLiteDatabase.close();
			return true;

		}

	}

	/**
	 * Only the four measured values are rewritten; address and date stay as the lookup key.
	 */
	private void updateData(SportData data) {
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("calorie", data.getCalorie());
		values.put("steps", data.getSteps());
		values.put("distance", data.getDistance());
		values.put("sportTime", data.getTime());
		String sql = "address =? and date =?  ";
		String[] args = { data.getAddress(), data.getDate() };
		sqLiteDatabase.update("youhoung_shouhuan_detail", values, sql, args);
		sqLiteDatabase.close();

	}

	/**
	 * Returns a non-null object even when no row matches: date is set and steps is 0, while
	 * address and the other fields keep SportData's defaults. With a null address or date, no
	 * query runs and a bare SportData comes back.
	 */
	public SportData findDetailData(String address, String date) {
		SportData detailData = new SportData();
		if (address != null && date != null) {
			
			detailData.setDate(date);
			detailData.setSteps(0);
		
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			String sql = "address =? and date =? ";
			String[] args = { address, date };
			Cursor cursor = sqLiteDatabase.query("youhoung_shouhuan_detail", null, sql,
					args, null, null, null);

			// If several rows match, each pass overwrites the same fields, so the last row read
			// wins.
			while (cursor.moveToNext()) {
				int correctableTime = cursor.getInt(cursor
						.getColumnIndex("sportTime"));
				float correctableCalorie = cursor.getFloat(cursor
						.getColumnIndex("calorie"));
				int stepNum = cursor.getInt(cursor
						.getColumnIndex("steps"));
				float correctableDistance = cursor.getFloat(cursor
						.getColumnIndex("distance"));
				detailData.setAddress(address);
				detailData.setCalorie(correctableCalorie);
				detailData.setTime(correctableTime);
				detailData.setSteps(stepNum);
				detailData.setDistance(correctableDistance);
				detailData.setDate(date);
			}

			cursor.close();
			sqLiteDatabase.close();
			return detailData;
		}

		return detailData;
	}

	/**
	 * Builds one SportData per stored row whose date lies in the inclusive range, in the order the
	 * query returns them. A null address gives an empty list without touching the database.
	 */
	public ArrayList<SportData> findDetailData(String address,
			String selectedDateStart, String selectedDateEnd) {
		ArrayList<SportData> datas = new ArrayList<>();
		if (address != null ) {
			SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
			String sql = "address =? and date >=? and date <=? ";
			// Dates compare as text. Appending " 23:59" to the end bound lets values on the last
			// day that carry a time suffix still fall inside: "D 10:00" sorts below "D 23:59",
			// while a bare "D" bound would exclude it.
			String[] args = { address, selectedDateStart, selectedDateEnd+" 23:59" };
			Cursor cursor = sqLiteDatabase.query("youhoung_shouhuan_detail", null, sql,
					args, null, null, null);

			while (cursor.moveToNext()) {
				SportData data = new SportData();
				int time = cursor.getInt(cursor
						.getColumnIndex("sportTime"));
				float calorie = cursor.getFloat(cursor
						.getColumnIndex("calorie"));
				int step = cursor.getInt(cursor.getColumnIndex("steps"));
				float distance = cursor.getFloat(cursor
						.getColumnIndex("distance"));

				String selectedDate = cursor.getString(cursor
						.getColumnIndex("date"));
				data.setDate(selectedDate);
				data.setAddress(address);				
				data.setCalorie(calorie);
				data.setTime(time);
				data.setSteps(step);
				data.setDistance(distance);
				data.setDate(selectedDate);
				datas.add(data);
								
			}
			

			cursor.close();
			sqLiteDatabase.close();
			
			return datas;
		}

		else {
			return datas;
		}
	}

	/**
	 * Removes every day's record for the given device address.
	 */
	public void deleteData(String address) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "address =? ";
		String[] args = { address };
		db.delete("youhoung_shouhuan_detail", sql, args);
	}

}
