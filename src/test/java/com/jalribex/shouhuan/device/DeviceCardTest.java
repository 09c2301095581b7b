/*
 * Drives the device card under Robolectric, checking its button's text and top picture and where
 * its title's right button leads. open starts the card with or without the isShow extra, which is
 * what marks it as opened from the profile. The one test walks through an unbound card, a bound
 * one and a card opened from elsewhere, using the preferences AppTest provides for the binding.
 */
package com.jalribex.shouhuan.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.AddDeviceActivity;
import com.jalribex.shouhuan.AppTest;
import com.jalribex.shouhuan.ChoseDeviceActivity;
import com.jalribex.shouhuan.MainFragmentActivity;

/** The device card opened from the profile. */
public class DeviceCardTest extends AppTest {

	private AddDeviceActivity open(boolean fromProfile) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class);
		if (fromProfile) {
			// Only the extra's presence is set; leaving it out stands for any other caller.
			intent.putExtra("isShow", true);
		}
		return start(AddDeviceActivity.class, intent);
	}

	private void assertCard(AddDeviceActivity card, String text, int picture) {
		Button button = (Button) card.findViewById(R.id.button_add_device);
		assertEquals(text, button.getText().toString());
		// Index 1 of the compound drawables is the top one; the picture is identified by the
		// resource it was loaded from.
		assertEquals(picture, shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId());
	}

	private void right(AddDeviceActivity card) {
		card.findViewById(R.id.bt_titleview_right).performClick();
		idle();
	}

	@Test
	public void cardShowsTheBoundModelOrAddDeviceAndItsRightButtonLeaves() {
		AddDeviceActivity card = open(true);
		// With nothing bound, the card offers to add a device, and its button opens the bind
		// screen.
		assertCard(card, "添加设备", R.drawable.choice_device_add);
		card.findViewById(R.id.button_add_device).performClick();
		assertEquals(ChoseDeviceActivity.class.getName(), nextStarted(card));

		// unbound: asks whether to bind now; OK opens the bind screen, Cancel goes to the main screen
		right(card);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(card.getString(R.string.whether_bind_device), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(ChoseDeviceActivity.class.getName(), nextStarted(card));
		// OK opens the bind screen but leaves the card open, so the same card is used for the
		// Cancel case next.
		assertFalse(card.isFinishing());
		right(card);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(MainFragmentActivity.class.getName(), nextStarted(card));
		assertTrue(card.isFinishing());

		// bound: the model's name and picture; the right button goes to the main screen
		prefs.setSpString("address", "C0:11:22:33:44:55");
		// With an address and type 5 stored, the card shows that model's name and picture.
		prefs.setSpInteger("device_type", 5);
		// A new card is opened, since the previous one is finishing.
		card = open(true);
		assertCard(card, "HEALTH", R.drawable.care_add_b018);
		right(card);
		assertEquals(MainFragmentActivity.class.getName(), nextStarted(card));
		assertTrue(card.isFinishing());

		// opened from elsewhere: the right button only closes it
		card = open(false);
		right(card);
		// nextStarted gives null when nothing was started.
		assertNull(nextStarted(card));
		assertTrue(card.isFinishing());
	}
}
