/*
 * Stores and reads per-device activity and sleep records in the "youhoung_shouhuan" table through
 * a DbHelper owned by each DbDao. Writes are keyed by address, date and time bucket: an insert
 * first looks for a row with that key and deletes it, so a write replaces it instead of adding a
 * second copy. The public methods that take no SQLiteDatabase open their own connection, and most
 * of them close it before returning. The overloads that do take one leave it open, so insertDatas
 * can run many writes in one transaction. Reads turn cursor rows back into SportData objects,
 * either as a flat list or grouped by date over a range.
 */
package com.jalribex.shouhuan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalribex.shouhuan.entity.SportData;

import java.util.ArrayList;
import java.util.HashMap;

public class DbDao {
	/**
	 * Created once per DbDao; every method that opens its own connection gets it from here.
	 */
	private DbHelper dbHelper;

	public DbDao(Context context) {
		super();
		dbHelper = new DbHelper(context);
	}

	/**
	 * Deletes every row whose address, date and time match the data, on the caller's connection,
	 * and leaves that connection open so the transaction in insertDatas stays usable.
	 */
	public void updateData(SportData data, SQLiteDatabase db) {
		String where = "address =? " + "and date =? " + "and time =? ";
		String[] args = { data.getAddress(), data.getDate(),
				data.getTime_bucket() };
		db.delete("youhoung_shouhuan", where, args);
	}

	/**
	 * Same delete as the overload above, but it opens its own writable connection and closes it
	 * afterwards.
	 */
	public void updateData(SportData data) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = "address =? " + "and date =? " + "and time =? ";
		String[] args = { data.getAddress(), data.getDate(),
				data.getTime_bucket() };
		db.delete("youhoung_shouhuan", where, args);

		db.close();
	}

	/**
	 * 插入一组数据.
	 * 
	 * @param datas
	 */
	public void insertDatas(ArrayList<SportData> datas) {
		// All rows are written on one connection inside one transaction. That is why the loop
		// calls insertData(data, db): insertData(data) would open and close a connection for every
		// row.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		for (SportData data : datas) {
			insertData(data, db);
		}
        // Marking success before endTransaction commits the batch; without it, endTransaction
        // would roll every inserted row back.
        db.setTransactionSuccessful();
        db.endTransaction();
		db.close();

	}

	/**
	 * Check-then-delete on the same connection, then insert, so an existing row with the same
	 * address, date and time is replaced. A data with a null time bucket skips the check because
	 * isExist returns false, so that row is added next to any existing ones.
	 */
	public void insertData(SportData data, SQLiteDatabase db) {
		if (isExist(data, db)) {
			updateData(data, db);
		}
		ContentValues cv = new ContentValues();
		cv.put("address", data.getAddress());
		cv.put("date", data.getDate());
		cv.put("calorie", data.getCalorie());
		cv.put("steps", data.getSteps());
		cv.put("deepSleep", data.getDeepSleep());
		cv.put("lightSleep", data.getLightSleep());
		cv.put("distance", data.getDistance());
		cv.put("data_type", data.getType());
		cv.put("time", data.getTime_bucket());
		// The sleep-quality value is stored in the rateIndex column, which the single-day query
		// reads back as sleep quality.
		cv.put("rateIndex", data.getSleepQuilty());
		db.insert("youhoung_shouhuan", null, cv);
	}

	/**
	 * 插入一条数据.
	 * 
	 * @param data
	 */
	public void insertData(SportData data) {
		// Unlike the batch path, isExist and updateData here each open and close their own
		// connection before this method opens another one for the insert.
		if (isExist(data)) {
			updateData(data);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("address", data.getAddress());
		cv.put("date", data.getDate());
		cv.put("calorie", data.getCalorie());
		cv.put("steps", data.getSteps());
		cv.put("deepSleep", data.getDeepSleep());
		cv.put("lightSleep", data.getLightSleep());
		cv.put("distance", data.getDistance());
		cv.put("data_type", data.getType());
		cv.put("time", data.getTime_bucket());
		cv.put("rateIndex", data.getSleepQuilty());

		db.insert("youhoung_shouhuan", null, cv);
		db.close();
	}

	/**
	 * 查询某地址的所有数据.
	 * 
	 * @param address
	 */
	public ArrayList<SportData> queryData(String address) {
		ArrayList<SportData> datas = new ArrayList<SportData>();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String where = "address =? ";
		String[] args = { address };
		Cursor cursor = db.query("youhoung_shouhuan", null, where, args,
				null, null, null);
		// Only address, date, steps, data type, time, calorie and distance are copied into each
		// SportData; the sleep fields and run steps are never set here.
		while (cursor.moveToNext()) {
			SportData mData = new SportData();
			String mAddress = cursor.getString(cursor
					.getColumnIndex("address"));
			String date = cursor.getString(cursor.getColumnIndex("date"));
			int steps = cursor.getInt(cursor.getColumnIndex("steps"));
			int dataType = cursor.getInt(cursor
					.getColumnIndex("data_type"));
			String time = cursor.getString(cursor.getColumnIndex("time"));

			float calorie = cursor.getFloat(cursor
					.getColumnIndex("calorie"));
			float distance = cursor.getFloat(cursor
					.getColumnIndex("distance"));

			mData.setAddress(mAddress);
			mData.setCalorie(calorie);
			mData.setDate(date);
			mData.setType(dataType);
			mData.setSteps(steps);
			mData.setDistance(distance);
			mData.setTime_bucket(time);
			datas.add(mData);
		}

		cursor.close();
		db.close();
		return datas;

	}

	/**
	 * 查询某一天的数据.
	 * 
	 * @param address
	 * @param date
	 */
	public ArrayList<SportData> queryData(String address, String date) {
		ArrayList<SportData> datas = new ArrayList<SportData>();
		// A null address returns an empty list without opening the database.
		if (address != null) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String where = "address =?  and date =?";
			String[] args = { address, date };
			Cursor cursor = db.query("youhoung_shouhuan", null, where,
					args, null, null, null);
			while (cursor.moveToNext()) {
				SportData mData = new SportData();
				String mAddress = cursor.getString(cursor
						.getColumnIndex("address"));
				String date_query = cursor.getString(cursor
						.getColumnIndex("date"));
				int steps = cursor.getInt(cursor.getColumnIndex("steps"));
				int run_steps = cursor.getInt(cursor
						.getColumnIndex("run_steps"));
				int dataType = cursor.getInt(cursor
						.getColumnIndex("data_type"));
				int deepSleep = cursor.getInt(cursor
						.getColumnIndex("deepSleep"));
				int lightSleep = cursor.getInt(cursor
						.getColumnIndex("lightSleep"));
				// Reads back the sleep quality that insertData writes into rateIndex.
				int sleepQulity = cursor.getInt(cursor
						.getColumnIndex("rateIndex"));
				String time = cursor.getString(cursor
						.getColumnIndex("time"));
				float calorie = cursor.getFloat(cursor
						.getColumnIndex("calorie"));
				float distance = cursor.getFloat(cursor
						.getColumnIndex("distance"));

				mData.setAddress(mAddress);
				mData.setCalorie(calorie);
				mData.setDate(date_query);
				mData.setSteps(steps);
				mData.setType(dataType);
				mData.setSleepQuilty(sleepQulity);
				mData.setDeepSleep(deepSleep);
				mData.setLightSleep(lightSleep);
				mData.setDistance(distance);
				mData.setTime_bucket(time);
				mData.setRun_steps(run_steps);
				datas.add(mData);
			}
			cursor.close();
			db.close();
			return datas;
		}

		return datas;

	}

	/**
	 * 查询一段日期内的数据,按日期分组.
	 * 
	 * @param address
	 * @param dateStart
	 * @param dateEnd
	 */
	public HashMap<String, ArrayList<SportData>> queryData(String address,
			String dateStart, String dateEnd) {

		HashMap<String, ArrayList<SportData>> hashMap = new HashMap<String, ArrayList<SportData>>();
		ArrayList<SportData> datas = new ArrayList<SportData>();

		if (address != null) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String where = "address =?  and date >=? and date <=?";
			// Dates compare as text. Appending " 12:00" to dateEnd makes the upper bound sort
			// after dateEnd itself, so rows dated exactly dateEnd fall inside the range, as do
			// longer date strings that begin with dateEnd and sort no higher than that suffix.
			String[] args = { address, dateStart, dateEnd + " 12:00" };
			Cursor cursor = db.query("youhoung_shouhuan", null, where,
					args, null, null, null);
			// Sleep quality is not read in this range query, unlike the single-day query.
			while (cursor.moveToNext()) {
				SportData mData = new SportData();
				String mAddress = cursor.getString(cursor
						.getColumnIndex("address"));
				String date_query = cursor.getString(cursor
						.getColumnIndex("date"));
				int steps = cursor.getInt(cursor.getColumnIndex("steps"));
				int run_steps = cursor.getInt(cursor
						.getColumnIndex("run_steps"));
				int dataType = cursor.getInt(cursor
						.getColumnIndex("data_type"));
				int deepSleep = cursor.getInt(cursor
						.getColumnIndex("deepSleep"));
				int lightSleep = cursor.getInt(cursor
						.getColumnIndex("lightSleep"));
				String time = cursor.getString(cursor
						.getColumnIndex("time"));
				float calorie = cursor.getFloat(cursor
						.getColumnIndex("calorie"));
				float distance = cursor.getFloat(cursor
						.getColumnIndex("distance"));

				mData.setAddress(mAddress);
				mData.setCalorie(calorie);
				mData.setDate(date_query);
				mData.setSteps(steps);
				mData.setType(dataType);
				mData.setDeepSleep(deepSleep);
				mData.setLightSleep(lightSleep);
				mData.setDistance(distance);
				mData.setTime_bucket(time);
				mData.setRun_steps(run_steps);
				System.out.println(date_query);

				// Rows are grouped by their exact date string: the first row for a date creates
				// its list and later rows append to it. Example: rows dated A, B, A in cursor
				// order give A→[row1, row3] and B→[row2]; the map does not keep the dates in any
				// sorted order.
				if (hashMap.get(date_query) == null) {
					datas = new ArrayList<SportData>();
					datas.add(mData);
					hashMap.put(date_query, datas);
				} else {
					hashMap.get(date_query).add(mData);
				}

			}
			cursor.close();
			db.close();
			return hashMap;
		}

		return hashMap;

	}

	/**
	 * 检查是否存在,存在返回true,否则返回false.
	 * 
	 * @param data
	 */
	public boolean isExist(SportData data) {
		String address = data.getAddress();
		String date = data.getDate();
		// Without a time bucket there is no full key to match, so the method returns false without
		// querying, and insertData then inserts without deleting.
		if (data.getTime_bucket() == null) {
			return false;
		}
		String where = "address =? " + "and date =? " + "and time =? ";
		String[] args = { address, date, data.getTime_bucket() };
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("youhoung_shouhuan", null, where, args,
				null, null, null);
		// One matching row or several, either way the data counts as existing.
		if (cursor != null && cursor.getCount() > 0) {

			cursor.close();
			db.close();
			return true;
		}
		cursor.close();
		db.close();
		return false;
	}

	/**
	 * 检查是否存在,存在返回true,否则返回false.
	 * 
	 * @param data
	 * @param db
	 */
	public boolean isExist(SportData data, SQLiteDatabase db) {
		String address = data.getAddress();
		String date = data.getDate();
		if (data.getTime_bucket() == null) {
			return false;
		}
		String where = "address =? " + "and date =? " + "and time =? ";
		String[] args = { address, date, data.getTime_bucket() };
		Cursor cursor = db.query("youhoung_shouhuan", null, where, args,
				null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * Returns the date of every row for the address in ascending text order, one entry per row, so
	 * a date with several time buckets appears several times. A null address yields an empty list.
	 */
	public ArrayList<String> getSaveDate(String address) {
		ArrayList<String> saveDate = new ArrayList<String>();
		if (address != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String where = "address =? ";
			Cursor cursor = db.query("youhoung_shouhuan", null, where,
					new String[] { address }, null, null, "date"
							+ " asc ");
			String date;
			if (cursor != null) {
				while (cursor.moveToNext()) {
					date = cursor.getString(cursor
							.getColumnIndex("date"));
					saveDate.add(date);
				}
				cursor.close();
			}
			db.close();
		}
		return saveDate;

	}

	/**
	 * Removes all rows for the address, whatever their date or time.
	 */
	public void deleteData(String address) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = "address =? ";
		String[] args = { address };
		db.delete("youhoung_shouhuan", where, args);
	}

}
