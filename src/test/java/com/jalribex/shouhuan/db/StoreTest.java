/*
 * Checks the local SQLite store through its DAOs under Robolectric, which gives each test a fresh
 * application and so a database in the state DbHelper creates it. Each test writes rows built by
 * the two builder methods, then reads them back by address and day. Together they check that
 * repeated slots and day totals replace earlier rows, that heart rows are grouped by time, and
 * that a table in an older layout can be rebuilt and copied.
 */
package com.jalribex.shouhuan.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalribex.shouhuan.entity.Clock;
import com.jalribex.shouhuan.entity.HeartData;
import com.jalribex.shouhuan.entity.SportData;
import com.jalribex.shouhuan.utils.SqlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The local store: the database DbHelper creates and the DAOs on it. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	/**
	 * Every row the tests write carries this address, and every query below filters on it.
	 */
	private static final String MAC = "AA:BB:CC:DD:EE:FF";
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void newDatabaseHoldsFiveSwitchedOffAlarms() {
		// Nothing is inserted first, so these five alarms come from the store's own setup; they
		// come back in id order 1 to 5.
		ArrayList<Clock> clocks = new WeekDao(context).findAllClocks();
		assertEquals(5, clocks.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(i + 1, clocks.get(i).getId());
			assertEquals(0, clocks.get(i).getFlag());
			assertEquals("00:00", clocks.get(i).getTime());
		}
	}

	/**
	 * Builds a slot for the shared address; a null bucket makes it a day total, and callers set
	 * the sleep or total fields they need afterwards.
	 */
	private static SportData record(String date, String bucket, int type, int steps) {
		SportData data = new SportData();
		data.setAddress(MAC);
		data.setDate(date);
		data.setTime_bucket(bucket);
		data.setType(type);
		data.setSteps(steps);
		return data;
	}

	@Test
	public void dayRecordsAndTotalsAreStoredPerDay() {
		DbDao dbDao = new DbDao(context);
		SportData sleep = record("24-05-09", "01:00", 0, 0);
		sleep.setDeepSleep(15);
		sleep.setSleepQuilty(40);
		dbDao.insertDatas(new ArrayList<SportData>(Arrays.asList(sleep,
				record("24-05-09", "10:15", 1, 900), record("24-05-10", "10:15", 1, 50))));
		// the same slot again replaces the stored one
		dbDao.insertDatas(new ArrayList<SportData>(Arrays.asList(record("24-05-09", "10:15", 1, 1000))));

		// Two rows remain for this day: the earlier walk slot with 900 steps was replaced by the
		// later one with 1000, not kept as a third row.
		ArrayList<SportData> day = dbDao.queryData(MAC, "24-05-09");
		assertEquals(2, day.size());
		// Row order is not part of the contract, so the two rows are told apart by type, 0 for
		// sleep and 1 for the walk.
		SportData night = day.get(0).getType() == 0 ? day.get(0) : day.get(1);
		SportData walk = day.get(0).getType() == 0 ? day.get(1) : day.get(0);
		assertEquals("01:00", night.getTime_bucket());
		assertEquals(15, night.getDeepSleep());
		assertEquals(40, night.getSleepQuilty());
		assertEquals("10:15", walk.getTime_bucket());
		assertEquals(1000, walk.getSteps());
		// The next day's slot at the same time stays separate, because a replacement only matches
		// within one day.
		assertEquals(1, dbDao.queryData(MAC, "24-05-10").size());

		SportDetailDao detailDao = new SportDetailDao(context);
		SportData total = record("24-05-09", null, 1, 4000);
		total.setCalorie(123.5f);
		total.setDistance(2800);
		total.setTime(45);
		detailDao.insertSportData(total);
		// The second insert for the same address and day keeps one row with the later values, so
		// the month query below finds one row, not two.
		total.setSteps(5200);
		detailDao.insertSportData(total);
		SportData read = detailDao.findDetailData(MAC, "24-05-09");
		assertEquals(5200, read.getSteps());
		assertEquals(123.5f, read.getCalorie(), 0f);
		assertEquals(2800f, read.getDistance(), 0f);
		assertEquals(45, read.getTime());
		assertEquals(1, detailDao.findDetailData(MAC, "24-05-01", "24-05-31").size());
		// A day with no total comes back as an empty object with zero steps and a null address,
		// not as null.
		SportData empty = detailDao.findDetailData(MAC, "24-05-10");
		assertEquals(0, empty.getSteps());
		assertNull(empty.getAddress());
	}

	@Test
	public void singleRecordKeepsSleepQualityAndAnOldTableIsCopiedByColumn() {
		DbDao dbDao = new DbDao(context);
		SportData sleep = record("24-06-01", "02:00", 0, 0);
		sleep.setSleepQuilty(35);
		dbDao.insertData(sleep);
		assertEquals(35, dbDao.queryData(MAC, "24-06-01").get(0).getSleepQuilty());
		// the ECG DAO reads the same table
		assertEquals("02:00", new EcgDao(context).findData(MAC, "24-06-01").get(0).getTime_bucket());

		// a table from before the sleep quality column, rebuilt: rename, create, copy, drop
		SQLiteDatabase db = new DbHelper(context).getWritableDatabase();
		// Rebuilds the table in its older ten-column layout, without sleep quality; the values
		// array follows that column order.
		db.execSQL("drop table youhoung_shouhuan");
		db.execSQL("create table youhoung_shouhuan(address TEXT,steps INTEGER,data_type INTEGER,distance REAL,"
				+ "date TEXT,deepSleep INTEGER,lightSleep INTEGER,time TEXT,run_steps INTEGER,calorie REAL)");
		db.execSQL("insert into youhoung_shouhuan values(?,?,?,?,?,?,?,?,?,?)",
				new Object[] { MAC, 900, 1, 600, "24-06-02", 0, 0, "10:00", 0, 42.5 });
		// The old table is renamed before the new one takes its name, and dropped only after
		// copyData has moved its rows by column name.
		db.execSQL(SqlUtils.getTempTable());
		db.execSQL(SqlUtils.createTableSql());
		db.execSQL(SqlUtils.copyData());
		db.execSQL(SqlUtils.deleteTempTable());
		db.close();
		SportData walk = dbDao.queryData(MAC, "24-06-02").get(0);
		assertEquals(900, walk.getSteps());
		assertEquals(42.5f, walk.getCalorie(), 0f);
		// The column the old table lacked reads back as 0.
		assertEquals(0, walk.getSleepQuilty());
	}

	/**
	 * All twelve rates equal first except the last, first + 11, so the array shows which insert a
	 * stored row came from.
	 */
	private static HeartData heart(String date, String time, String index, int first) {
		HeartData data = new HeartData();
		data.setAddress(MAC);
		data.setDate(date);
		data.setTime(time);
		data.setRateIndex(index);
		int[] rates = new int[12];
		Arrays.fill(rates, first);
		rates[11] = first + 11;
		data.setHeartRate(rates);
		return data;
	}

	@Test
	public void heartRowsAreGroupedByTimeForTheDay() {
		HeartRateDao dao = new HeartRateDao(context);
		dao.insertHeartData(heart("24-05-09", "08:00:00", "0", 70));
		dao.insertHeartData(heart("24-05-09", "08:00:00", "1", 80));
		dao.insertHeartData(heart("24-05-09", "08:00:00", "1", 99));  // duplicate: kept out
		dao.insertHeartData(heart("24-05-09", "13:20:00", "0", 90));
		dao.insertHeartData(heart("24-05-10", "08:00:00", "0", 60));

		HashMap<String, ArrayList<HeartData>> day = dao.findSomeDayHeartData(MAC, "24-05-09");
		assertEquals(2, day.size());
		assertEquals(2, day.get("08:00:00").size());
		// The row with index 1 came from the insert with first = 80: eleven rates of 80 and a last
		// one of 80 + 11 = 91, so the later duplicate with 99 was not stored.
		int[] expected = new int[12];
		Arrays.fill(expected, 80);
		expected[11] = 91;
		ArrayList<HeartData> morning = day.get("08:00:00");
		HeartData second = morning.get(0).getRateIndex().equals("1") ? morning.get(0) : morning.get(1);
		assertEquals("1", second.getRateIndex());
		assertArrayEquals(expected, second.getHeartRate());
		assertEquals(90, day.get("13:20:00").get(0).getHeartRate()[0]);
		// The plain list form returns the same three rows of the day without grouping them.
		assertEquals(3, dao.findSomeDayHeartDataPlus(MAC, "24-05-09").size());
	}
}
