/*
 * Builds and migrates the SQLite schema from SQL strings supplied by SqlUtils; each DAO creates
 * its own instance to get connections.
 */
package com.jalribex.shouhuan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalribex.shouhuan.utils.SqlUtils;

/**
 * Opens "jalribex_db". Raising dbVersion makes onUpgrade run on existing installs.
 */
public class DbHelper extends SQLiteOpenHelper {
	// 数据库名字
	private static String dbName = "jalribex_db";
	// 数据库Version
	private static int dbVersion = 10;

	public DbHelper(Context context) {
		super(context, dbName, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建运动数据表
		db.execSQL(SqlUtils.createTableSql());
		// 创建闹铃表
		db.execSQL(SqlUtils.getCreatClockTable());
		// 创建心跳表
		db.execSQL(SqlUtils.getHeartTableSql());
		// 创建详情表
		db.execSQL(SqlUtils.createDetailTable());
		// 循环插入5条默认数据
		for (int i = 0; i < 5; i++) {
			db.execSQL(SqlUtils.getInitString());

		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The heart-table statement runs on every upgrade, and the other steps depend on the old
		// version. Example: from 8 all three run; from 9 only the heart statement and upgradeSleep
		// run.
		db.execSQL(SqlUtils.getHeartTableSql());
		if (oldVersion < 9) {// 从版本8及以下升级的 需要插入一条默认数据
			db.execSQL(SqlUtils.getInitString());
		}

		if (oldVersion < 10) {
			db.execSQL(SqlUtils.upgradeSleep());
		}

	}

}
