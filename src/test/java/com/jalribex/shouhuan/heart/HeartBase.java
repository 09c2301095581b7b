package com.jalribex.shouhuan.heart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.AppTest;
import com.jalribex.shouhuan.MainFragmentActivity;
import com.jalribex.shouhuan.db.HeartRateDao;
import com.jalribex.shouhuan.entity.HeartData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.view.LineChartView;
import standin.Bracelet;

/** What the heart screens' tests share: home with a band, the charts, texts and the stored records. */
abstract class HeartBase extends AppTest {
	static final String MAC = "C0:11:22:33:44:55";

	/** Home for the band of that name, once it is connected, then its heart-history button. */
	Intent fromHome(String name, Bracelet band) {
		prefs.setSpString("address", MAC);
		prefs.setSpString("device_name", name);
		prefs.setSpInteger("device_type", Bracelet.B018);
		MainFragmentActivity home = start(MainFragmentActivity.class);
		for (int i = 0; i < 40 && !band.isConnected(); i++) {
			idleFor(500);
		}
		idleFor(3000);
		home.findViewById(R.id.rb_heart).performClick();
		home.findViewById(R.id.bt_b018_tohearthistory).performClick();
		idle();
		return shadowOf(home).getNextStartedActivity();
	}

	/** The screen the intent names, kept to be closed (its receiver goes with it). */
	<T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return c;
	}

	/** The bytes after the command of each frame of that command the band received. */
	static List<Integer> sent(Bracelet band, int cmd) {
		List<Integer> days = new ArrayList<Integer>();
		for (byte[] f : band.received()) {
			if ((f[0] & 0xFF) == cmd) {
				days.add(f[1] & 0xFF);
			}
		}
		return days;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Line line(Activity a, int id) {
		return ((LineChartView) a.findViewById(id)).getLineChartData().getLines().get(0);
	}

	/** The zone icon drawn for point i ("heart_static" .. "heart_jilie"). */
	static String icon(Line line, int i) {
		String d = shadowOf(line.getPointBitmap(line.getValues().get(i))).getDescription();
		return d.substring(d.lastIndexOf('/') + 1);
	}

	static void assertPoint(Line line, int i, float y, String icon) {
		assertEquals(y, line.getValues().get(i).getY(), 0.01);
		assertEquals(icon, icon(line, i));
	}

	/** A stored two-minute record (12 samples of bpm) as the classic sync stores it. */
	static void store(String date, String time, int index, int bpm) {
		HeartData d = new HeartData();
		d.setAddress(MAC);
		d.setDate(date);
		d.setTime(time);
		d.setRateIndex(String.valueOf(index));
		int[] rates = new int[12];
		Arrays.fill(rates, bpm);
		d.setHeartRate(rates);
		new HeartRateDao(RuntimeEnvironment.getApplication()).insertHeartData(d);
	}

	static int[] times(int n, int bpm) {
		int[] r = new int[n];
		Arrays.fill(r, bpm);
		return r;
	}
}
