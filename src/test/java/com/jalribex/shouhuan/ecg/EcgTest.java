/*
 * Drives the ECG of a B005 watch. Opening the measurement screen from home's heart tab sends the
 * start command 0x99. Samples then stream into a digit-named .ecg file under ImageUtils.ecgPath
 * and onto EcgGraphicView, and the rate is shown in three digit fields. A two-minute countdown
 * ends with the stop command 0x98 and opens ReportActivity on that file. The report tests write
 * their own recordings through recording(), one byte per sample at 250 Hz. They also cover missing
 * or too-short files and the finding dialog. A separate test covers the watch home's sleep total
 * under a German locale.
 */
package com.jalribex.shouhuan.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;
import standin.Bracelet;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.AppTest;
import com.jalribex.shouhuan.EcgActivityWatch;
import com.jalribex.shouhuan.MainFragmentActivity;
import com.jalribex.shouhuan.ReportActivity;
import com.jalribex.shouhuan.customview.EcgGraphicView;
import com.jalribex.shouhuan.db.DbDao;
import com.jalribex.shouhuan.entity.SportData;
import com.jalribex.shouhuan.fragment.EcgHomeFrangment;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.ImageUtils;

/** The B005's ECG: live measurement from home's heart tab, the report of the recorded file, a finding explained. */
public class EcgTest extends AppTest {

	/** Home of a bound B005, heart tab, the ECG button: the measurement screen as it opens. */
	private EcgActivityWatch openEcg(Bracelet watch) {
		// This goes through ecgIntent, so the screen opens with exactly the intent home would
		// launch, after the watch has connected.
		return start(EcgActivityWatch.class, ecgIntent(watch));
	}

	/** Home of a bound B005, heart tab, the ECG button: the intent of the measurement screen. */
	private Intent ecgIntent(Bracelet watch) {
		// These prefs give home a bound address and the B005 type; home then connects during the
		// 3000 ms idle.
		prefs.setSpString("address", watch.getAddress());
		prefs.setSpInteger("device_type", Bracelet.B005);
		MainFragmentActivity home = start(MainFragmentActivity.class);
		idleFor(3000);
		assertTrue(watch.isConnected());
		TextView heartTab = (TextView) home.findViewById(R.id.rb_heart);
		heartTab.performClick();
		idle();
		// The heart tab of a B005 home shows this ECG label rather than the plain heart one.
		assertEquals("心电", heartTab.getText().toString());
		home.findViewById(R.id.bt_b005_toheart).performClick();
		// The intent is only taken, not run, so the caller decides whether to start it or keep a
		// controller.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(EcgActivityWatch.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String digits(EcgActivityWatch ecg) {
		// The fields are joined with "|". A rate of 100 shows "1|0|0", while 99 shows "|9|9" with
		// the hundreds field empty.
		return text(ecg, R.id.text_ecg_val_1) + "|" + text(ecg, R.id.text_ecg_val_2) + "|" + text(ecg, R.id.text_ecg_val_3);
	}

	/** The .ecg file this measurement writes (the newest under ecgPath). */
	private static File newestEcgFile() {
		File newest = null;
		for (File f : new File(ImageUtils.ecgPath).listFiles()) {
			// Only names made of digits plus ".ecg" count, and they are compared as strings, so
			// among names of equal length the largest number wins. If nothing matches, null is
			// returned.
			if (f.getName().matches("\\d+\\.ecg") && (newest == null || f.getName().compareTo(newest.getName()) > 0)) newest = f;
		}
		return newest;
	}

	@Test
	public void liveEcgRunsTwoMinutesThenOpensTheReport() throws Exception {
		Bracelet watch = bracelet("B005", Bracelet.B005);
		watch.setHeartRate(100);
		EcgActivityWatch ecg = openEcg(watch);
		// A non-null result means the screen sent the start command as soon as it opened.
		assertNotNull("start command", watch.lastReceived(0x99));
		EcgGraphicView trace = (EcgGraphicView) ecg.findViewById(R.id.ecg_graphic_View1);

		idleFor(4000);
		File file = newestEcgFile();
		assertTrue(file.getName().endsWith(".ecg"));
		// After 4 s the file already holds more than 900 bytes and grows only in whole 14-byte
		// blocks.
		assertTrue(file.length() > 900 && file.length() % 14 == 0);
		assertEquals("1|0|0", digits(ecg));
		// The countdown starts at two minutes, so a few seconds in it reads 01:5x.
		assertTrue(text(ecg, R.id.chronometer1).startsWith("01:5"));
		// trace.y keeps changing as samples arrive, so a copy is kept for the scroll check.
		float[] before = trace.y.clone();
		float lo = before[0], hi = before[0];
		for (float v : before) {
			lo = Math.min(lo, v);
			hi = Math.max(hi, v);
		}
		// A spread of more than 20 between the lowest and highest points shows that beats are
		// drawn, not a flat line.
		assertTrue("beats drawn", hi - lo > 20);

		// a shorter rate after a three-digit one clears the hundreds digit
		watch.setHeartRate(99);
		idleFor(2000);
		assertEquals("|9|9", digits(ecg));
		// the trace scrolls: what was drawn has moved left by whole seconds
		boolean scrolled = false;
		// This tries shifts in whole seconds, 250 samples each. For s = 500 it needs y[0..2500) to
		// equal before[500..3000) of the 3000-sample window.
		for (int s = 250; s < 3000 && !scrolled; s += 250) {
			scrolled = Arrays.equals(Arrays.copyOfRange(trace.y, 0, 3000 - s), Arrays.copyOfRange(before, s, 3000));
		}
		assertTrue("trace scrolled", scrolled);

		// Idling for 120000 ms outlasts what is left of the two-minute countdown.
		idleFor(120000);
		assertEquals("00:00", text(ecg, R.id.chronometer1));
		assertNotNull("stop command", watch.lastReceived(0x98));
		Intent report = shadowOf(ecg).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(file.getAbsolutePath(), report.getStringExtra("filepath"));
		assertTrue(ecg.isFinishing());
		// the watch has stopped streaming; the file holds the whole run and reads back at its rate
		long length = file.length();
		// One more second passes with no growth, which shows the watch stopped streaming after
		// 0x98.
		idleFor(1000);
		assertEquals(length, file.length());
		// A full run is at least 120 s × 250 samples/s = 30000 bytes.
		assertTrue("length " + length, length >= 120 * 250);
		ReportActivity shown = start(ReportActivity.class, report);
		int bpm = Integer.parseInt(text(shown, R.id.bt_report_ecg_bpm));
		// The rate read back from the file must stay within a point or two of the 100 bpm the
		// watch was set to.
		assertTrue("bpm " + bpm, bpm >= 98 && bpm <= 101);
	}

	@Test
	public void disconnectShowsToastAndStopsTheCountdown() {
		Bracelet watch = bracelet("B005", Bracelet.B005);
		EcgActivityWatch ecg = openEcg(watch);
		idleFor(3000);
		assertTrue(text(ecg, R.id.chronometer1).startsWith("01:5"));
		// No rate was set, so the watch's own default of 72 is shown.
		assertEquals("|7|2", digits(ecg));

		watch.dropConnection();
		idle();
		assertEquals("蓝牙已经断开", toast());
		String shown = text(ecg, R.id.chronometer1);
		idleFor(5000);
		// The countdown stays frozen after the drop: the time is unchanged 5 s later, no report
		// opens and the screen stays open.
		assertEquals(shown, text(ecg, R.id.chronometer1));
		assertNull(nextStarted(ecg));
		assertFalse(ecg.isFinishing());
	}

	/** A recording as the watch stores it: signed samples at 250 Hz, a QRS spike at each beat given in ms. */
	private static String recording(String name, int... beatsMs) throws Exception {
		int last = beatsMs[beatsMs.length - 1];
		// The length is (last beat + 1 s) at 250 samples/s, cut down to whole 14-byte blocks. For
		// beats at 1000 and 2000 ms this gives 3000 × 250 / 1000 = 750, then 750 / 14 × 14 = 742
		// bytes.
		byte[] raw = new byte[(last + 1000) * 250 / 1000 / 14 * 14];
		byte[] qrs = { 10, 40, 100, 40, -20, -10 };
		for (int ms : beatsMs) {
			// A beat at 1000 ms falls on sample 250, so the spike fills bytes 248 to 253 with its
			// peak of 100 at 250. A beat earlier than 8 ms would index below zero.
			int at = ms * 250 / 1000;
			for (int i = 0; i < qrs.length; i++) raw[at - 2 + i] = qrs[i];
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(raw);
		out.close();
		return file.getAbsolutePath();
	}

	/** 50 bpm with one 3-second pause: slow and pause found, nothing else. */
	private static String slowWithPause() throws Exception {
		int[] beats = new int[60];
		// i is raised before the test, so only the gap from beat 29 to beat 30 is 3000 ms. The
		// beats run 1000, 2200 … 35800, then 38800 … 73600.
		for (int i = 0, t = 1000; i < beats.length; i++, t += i == 30 ? 3000 : 1200) beats[i] = t;
		return recording("slow.ecg", beats);
	}

	private ReportActivity report(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
		intent.putExtra("filepath", path);
		return start(ReportActivity.class, intent);
	}

	@Test
	public void reportShowsFiguresFindingsAndAdvice() throws Exception {
		ReportActivity report = report(slowWithPause());
		assertEquals("49", text(report, R.id.bt_report_ecg_bpm));
		ListView rows = (ListView) report.findViewById(R.id.lv_report);
		// The rows come in the fixed order given by titles.
		assertEquals(6, rows.getChildCount());
		String[] titles = { "心理压力", "身体压力", "综合压力指数", "抗压能力", "心脏功能年龄", "交感-副交感神经" };
		for (int i = 0; i < 6; i++) {
			assertEquals(titles[i], ((TextView) rows.getChildAt(i).findViewById(R.id.tv_report_item_title)).getText().toString());
		}
		// no beat-to-beat variation: no mental reserve, old heart, balanced nerves
		assertEquals("100", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_report_item_data)).getText().toString());
		assertEquals("老年 ", ((TextView) rows.getChildAt(4).findViewById(R.id.tv_report_item_data)).getText().toString());
		assertEquals("1.0", ((TextView) rows.getChildAt(5).findViewById(R.id.tv_report_item_data)).getText().toString());
		String advice = text(report, R.id.tv_report_advice);
		// The advice joins two findings with a comma and closes with ";" and the Evaluation11
		// text.
		assertTrue(advice, advice.startsWith(report.getString(R.string.Sympathetic3) + "," + report.getString(R.string.mental_pressure4)));
		assertTrue(advice, advice.endsWith(";" + report.getString(R.string.Evaluation11)));
		int[] buttons = { R.id.bt_report_ecg1, R.id.bt_report_ecg2, R.id.bt_report_ecg3, R.id.bt_report_ecg4,
				R.id.bt_report_ecg5, R.id.bt_report_ecg6 };
		// Only findings 3 and 4 are selected; button 4 is the pause, whose explanation is tested
		// below.
		boolean[] found = { false, false, true, true, false, false };
		for (int i = 0; i < 6; i++) {
			assertEquals("finding " + (i + 1), found[i], report.findViewById(buttons[i]).isSelected());
		}

		// measure again
		report.findViewById(R.id.bt_titleview_right).performClick();
		assertEquals(EcgActivityWatch.class.getName(), nextStarted(report));
		assertTrue(report.isFinishing());
	}

	@Test
	public void reportOfMissingOrUnusableFileSaysSo() throws Exception {
		// A path that doesn't exist gives a toast and leaves the rate at "0".
		ReportActivity missing = report(new File(ImageUtils.ecgPath, "none.ecg").getAbsolutePath());
		assertEquals("文件不存在", toast());
		assertEquals("0", text(missing, R.id.bt_report_ecg_bpm));

		// two beats only: too short to measure
		ReportActivity tooShort = report(recording("short.ecg", 1000, 2000));
		assertEquals("测量数据不对，请重新测试", toast());
		assertEquals("", text(tooShort, R.id.tv_report_advice));
	}

	@Test
	public void findingButtonExplainsTheFinding() throws Exception {
		ReportActivity report = report(slowWithPause());
		report.findViewById(R.id.bt_report_ecg4).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("停搏", ((TextView) dialog.findViewById(R.id.button_ecg_errroe_title)).getText().toString());
		assertEquals("心脏短时间停止跳动，出现时请及时就医检查。",
				((TextView) dialog.findViewById(R.id.tv_ecg_error_detail)).getText().toString());
		dialog.findViewById(R.id.button_more_cancel).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void leavingBeforeTheFirstRateStopsTheWatch() {
		Bracelet watch = bracelet("B005", Bracelet.B005);
		// A controller is kept here so the test can drive pause, stop and destroy itself.
		ActivityController<EcgActivityWatch> c = Robolectric.buildActivity(EcgActivityWatch.class, ecgIntent(watch)).setup();
		idleFor(500);
		assertNotNull("start command", watch.lastReceived(0x99));
		assertEquals("|-|-", digits(c.get())); // no rate yet: the countdown has not started
		// The stop command is expected even though no rate arrived and the countdown never ran.
		c.get().onBackPressed();
		c.pause().stop().destroy();
		idle();
		assertNotNull("stop command", watch.lastReceived(0x98));
	}

	/**
	 * Builds one slot of today for the bound address. Type 1 slots carry 500 steps, while other
	 * types carry only the sleep minutes given.
	 */
	private static SportData slot(String bucket, int type, int deep, int light) {
		SportData data = new SportData();
		data.setAddress("C0:11:22:33:44:55");
		data.setDate(DateUtil.getformatDay(new Date()));
		data.setTime_bucket(bucket);
		data.setType(type);
		data.setSteps(type == 1 ? 500 : 0);
		data.setDeepSleep(deep);
		data.setLightSleep(light);
		return data;
	}

	@Test
	public void watchHomeShowsTheDaysSleepInAnyLocale() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // a comma before the decimals
		try {
			prefs.setSpString("address", "C0:11:22:33:44:55");
			prefs.setSpInteger("device_type", Bracelet.B005);
			// the day ends with a run of sleep
			ArrayList<SportData> day = new ArrayList<SportData>(Arrays.asList(slot("08:00", 1, 0, 0),
					slot("22:00", 0, 15, 0), slot("22:15", 0, 0, 15), slot("22:30", 0, 15, 0)));
			new DbDao(RuntimeEnvironment.getApplication()).insertDatas(day);
			ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
			FragmentActivity host = c.get();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EcgHomeFrangment()).commitNow();
			idle();
			assertEquals("0.75 ", text(host, R.id.textView_b005_sleep));
			ListView list = (ListView) host.findViewById(R.id.listview_b005);
			assertEquals(2, list.getAdapter().getCount());
			android.view.View row = list.getAdapter().getView(1, null, list);
			// The second row sums the day's sleep: 30 deep minutes and 15 light.
			assertEquals("DeepSleep 30min LightSleep 15min", ((TextView) row.findViewById(R.id.textView_deepSleep)).getText()
					+ " " + ((TextView) row.findViewById(R.id.textView_lightSleep)).getText());
			c.pause().stop().destroy();
		} finally {
			// The default locale is put back even when an assertion fails, so later tests keep
			// theirs.
			Locale.setDefault(locale);
		}
	}
}
