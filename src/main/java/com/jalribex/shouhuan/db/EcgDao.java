/*
 * Writes BPM readings into the same "youhoung_shouhuan" table that DbDao uses, along with address,
 * date, data type and time, and lists one day's rows for an address as SportData.
 */
package com.jalribex.shouhuan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalribex.shouhuan.entity.SportData;
import com.jalribex.shouhuan.utils.SqlUtils;

import java.util.ArrayList;

public class EcgDao {
	private DbHelper dbHelper;

	public EcgDao(Context context) {
		dbHelper = new DbHelper(context);
	}

	/**
	 * Inserts every time it is called: there is no existence check, so repeated calls add
	 * duplicate rows.
	 */
	public void insertData(SportData data) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("address", data.getAddress());
		cv.put("date", data.getDate());
		cv.put(SqlUtils.BPM, data.getBPM());
		cv.put("data_type", data.getType());
		cv.put("time", data.getTime_bucket());

		db.insert("youhoung_shouhuan", null, cv);
		db.close();

	}

	/**
	 * Matches on address and date only, so rows of any data type come back. Each result takes its
	 * address and date from the arguments, its type is fixed to 3, and only time is read from the
	 * row.
	 */
	public ArrayList<SportData> findData(String address, String date) {
		ArrayList<SportData> datas = new ArrayList<SportData>();
		if (address != null) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String where = "address =?  and date =?";
			String[] args = { address, date };
			Cursor cursor = db.query("youhoung_shouhuan", null, where,
					args, null, null, null);
			while (cursor.moveToNext()) {
				SportData mData = new SportData();
				String time = cursor.getString(cursor
						.getColumnIndex("time"));

				mData.setAddress(address);
				mData.setDate(date);
				mData.setType(3);
				mData.setTime_bucket(time);
				datas.add(mData);

			}

			cursor.close();
			db.close();
			return datas;
		}
		return datas;

	}

}
