/*
 * Checks what the home heart tab offers for each band model, and how the home share button
 * captures and sends a screenshot. A B018, and a B018-type band named "Jstyle heart+", start and
 * stop a live measurement and read the band's heart rate. A B005 shows an ECG page, and a J055
 * shows a page whose button opens a web address. The share helper removes the last screenshot,
 * presses share and returns the dialog; every platform button and cancel must then close it.
 */
package com.jalribex.shouhuan.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ViewFlipper;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.EcgActivityWatch;
import com.jalribex.shouhuan.HeartPlusHistoryActivity;
import com.jalribex.shouhuan.customview.ShareDialog;
import com.jalribex.shouhuan.fragment.HeartFragment;
import com.jalribex.shouhuan.utils.ImageUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import standin.Bracelet;

/** HomeActivity's heart tab per model, and sharing the day's screenshot. */
public class HomeHeartShareTest extends HomeCase {

	@Test
	public void b018MeasuresLiveHeartRateAndOpensItsHistory() {
		Bracelet band = bracelet("B018", Bracelet.B018);
		band.setHeartRate(75);
		open(band, "B018", Bracelet.B018);
		click(R.id.rb_heart);
		assertEquals("心率", text(R.id.rb_heart));
		// Child 3 of the top flipper is the live heart page.
		assertEquals(3, ((ViewFlipper) view(R.id.viewFlipper_home_top)).getDisplayedChild());

		click(R.id.bt_b018_startheart);
		// Starting a measurement sends a frame beginning 0x69, and the button then offers to
		// cancel.
		assertEquals(0x69, band.lastReceived(0x69)[0]);
		assertEquals("取消测量", text(R.id.bt_b018_startheart));
		// Three seconds let the band's heart rate reach the screen.
		idleFor(3000);
		assertEquals("75", text(R.id.textView_ciclebpm));
		click(R.id.bt_b018_startheart);
		// Cancelling sends a frame beginning 0x6A.
		assertEquals(0x6A, band.lastReceived(0x6A)[0]);
		idleFor(2000);
		assertEquals("开始测量", text(R.id.bt_b018_startheart));

		click(R.id.bt_b018_tohearthistory);
		assertEquals(HeartFragment.class.getName(), nextStarted(home));
	}

	@Test
	public void heartPlusMeasuresThrough2CAndTheOtherModelsOpenEcgOrTheBuyLink() {
		// The same device type under another name takes a different path: other commands and
		// another history screen.
		Bracelet band = bracelet("Jstyle heart+", Bracelet.B018);
		band.setHeartRate(81);
		open(band, "Jstyle heart+", Bracelet.B018);
		click(R.id.rb_heart);
		// Frames sent before this index are ignored, so only the measurement's own frames are
		// compared.
		int before = band.received().size();
		click(R.id.bt_b018_startheart);
		idleFor(3000);
		// Starting sends "19 01" and then "2C 01" (the first two bytes of each frame).
		assertEquals(Arrays.asList("19 01", "2C 01"), frames(band, before, 0x19, 0x2C));
		assertEquals("81", text(R.id.textView_ciclebpm));
		assertEquals("取消测量", text(R.id.bt_b018_startheart));
		click(R.id.bt_b018_startheart);
		idleFor(2000);
		// Stopping adds only "19 00".
		assertEquals(Arrays.asList("19 01", "2C 01", "19 00"), frames(band, before, 0x19, 0x2C));
		assertEquals("开始测量", text(R.id.bt_b018_startheart));
		click(R.id.bt_b018_tohearthistory);
		assertEquals(HeartPlusHistoryActivity.class.getName(), nextStarted(home));

		// the B005 watch: the tab is its ECG
		open(null, "B005", Bracelet.B005);
		click(R.id.rb_heart);
		assertEquals("心电", text(R.id.rb_heart));
		assertEquals(3, ((ViewFlipper) view(R.id.viewflipper)).getDisplayedChild());
		click(R.id.bt_b005_toheart);
		assertEquals(EcgActivityWatch.class.getName(), nextStarted(home));

		// a band without heart rate: the tab offers the B018
		open(null, "J055", Bracelet.J055);
		click(R.id.rb_heart);
		// Child 4 of this flipper is the page for bands without heart rate.
		assertEquals(4, ((ViewFlipper) view(R.id.viewflipper)).getDisplayedChild());
		click(R.id.button_to_jdb018);
		Intent buy = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals("http://item.jd.com/2342891.html", buy.getDataString());
	}

	private ShareDialog share() {
		// Removing the old file means the length check below proves that a new screenshot was
		// written; resetting toasts lets cancel expect none.
		new File(ImageUtils.shotFilePath).delete();
		ShadowToast.reset();
		click(R.id.button_home_share);
		assertTrue(new File(ImageUtils.shotFilePath).length() > 0);
		// The share button stays hidden while the dialog is open.
		assertEquals(View.INVISIBLE, view(R.id.button_home_share).getVisibility());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return (ShareDialog) dialog;
	}

	@Test
	public void shareSendsTheScreenshotToEachPlatform() {
		Bracelet band = bracelet("J055", Bracelet.J055);
		band.seedSteps(0, 40, 1200);
		open(band, "J055", Bracelet.J055);
		for (int button : new int[] { R.id.button_share_qq, R.id.button_share_wechat, R.id.button_share_wechatcicle,
				R.id.button_share_weibo }) {
			ShareDialog dialog = share();
			dialog.findViewById(button).performClick();
			idle();
			assertFalse(dialog.isShowing());
			// Each platform button closes the dialog, shows the success toast and brings the share
			// button back.
			assertEquals("分享成功", toast());
			assertEquals(View.VISIBLE, view(R.id.button_home_share).getVisibility());
		}
		// cancel shares nothing
		ShareDialog dialog = share();
		dialog.findViewById(R.id.button_share_cancel).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// Cancel shows no toast, since the toasts were reset in the share helper.
		assertNull(toast());
		assertEquals(View.VISIBLE, view(R.id.button_home_share).getVisibility());
	}
}
