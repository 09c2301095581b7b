/*
 * Reads and edits alarm clock entries in the clock table named by SqlUtils, mapping each row to a
 * Clock with its time, day, flag and _id. findAllClocks loads the whole table. updateClock writes
 * a Clock back to the row with the same _id, so the Clock must carry the id of an existing row,
 * such as one read by findAllClocks.
 */
package com.jalribex.shouhuan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalribex.shouhuan.entity.Clock;
import com.jalribex.shouhuan.utils.SqlUtils;

import java.util.ArrayList;

public class WeekDao {
	private DbHelper dbHelper;

	public WeekDao(Context context) {
		dbHelper = new DbHelper(context);
	}

	public ArrayList<Clock> findAllClocks() {
		ArrayList<Clock> arrayList = new ArrayList<Clock>();
		SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase.query(SqlUtils.tableClock, null, null,
				null, null, null, null);
		while (cursor.moveToNext()) {
			Clock clock = new Clock();
			String time = cursor
					.getString(cursor.getColumnIndex(SqlUtils.Time));
			String day = cursor.getString(cursor.getColumnIndex(SqlUtils.Day));
			int flag = cursor.getInt(cursor.getColumnIndex(SqlUtils.Flag));
			// updateClock later uses this _id to find the row again.
			int id = cursor.getInt(cursor
                    .getColumnIndex("_id"));
			clock.setDay(day);
			clock.setTime(time);
			clock.setFlag(flag);
			clock.setId(id);
			arrayList.add(clock);
		}
		sqLiteDatabase.close();
		cursor.close();
		return arrayList;
	}

	public void updateClock(Clock clock) {
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		String id = "_id = ? ";
		ContentValues values = new ContentValues();
		values.put(SqlUtils.Time, clock.getTime());
		values.put(SqlUtils.Day, clock.getDay());
		values.put(SqlUtils.Flag, clock.getFlag());
		// The int id becomes text because selection arguments are strings; an id with no row
		// updates nothing.
		sqLiteDatabase.update(SqlUtils.tableClock, values, id,
				new String[] { clock.getId() + "" });
		sqLiteDatabase.close();
	}
}
