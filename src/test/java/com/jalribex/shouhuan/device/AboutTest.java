/*
 * Drives the about page of the main screen's sliding menu under Robolectric, with a Bracelet and a
 * firmware server provided through AppTest. openAbout writes a binding into the preferences before
 * the main screen starts, so that screen links to the bracelet, then opens the menu and the page.
 * One test follows a firmware update from the version labels through the download and the DFU
 * service start to its completion broadcast. The other checks where each button leads: help pages,
 * the dialler, and packets sent to the bracelet.
 */
package com.jalribex.shouhuan.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import no.nordicsemi.android.dfu.DfuBaseService;
import standin.Bracelet;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.AdviceActivity;
import com.jalribex.shouhuan.AppTest;
import com.jalribex.shouhuan.HelpActivity;
import com.jalribex.shouhuan.HelpDeviceActivity;
import com.jalribex.shouhuan.MainFragmentActivity;
import com.jalribex.shouhuan.customview.SlidingMenu;
import com.jalribex.shouhuan.dfu.DddService;
import com.jalribex.shouhuan.utils.ImageUtils;

/** The about page in the menu, with a bound bracelet connected by the home screen. */
public class AboutTest extends AppTest {
	private MainFragmentActivity main;
	private Bracelet band;

	private void openAbout() {
		// The binding has to be stored before the main screen starts, since the link to the
		// bracelet is made from these preferences.
		prefs.setSpString("address", "C0:11:22:33:44:55");
		prefs.setSpString("device_name", "Jstyle HR");
		prefs.setSpInteger("device_type", Bracelet.B018);
		band = bracelet("Jstyle HR", Bracelet.B018);
		main = start(MainFragmentActivity.class);
		// Gives the link time to come up before the menu is used.
		idleFor(1000);
		((SlidingMenu) main.findViewById(R.id.slidingmenu)).toggle();
		click(R.id.button_menu_ota);
	}

	/** DFU progress goes through a process-wide manager: start each test with a new one, as a new process would. */
	@Before
	public void newDfuBroadcasts() {
		// The field is private and the class offers no reset, so it is cleared by reflection; the
		// next getInstance call then builds a new manager.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutShowsVersionsAndUpdatesToANewerFirmware() throws Exception {
		byte[] image = "B018 firmware 101".getBytes("UTF-8");
		// The server offers version 101 while the bracelet reports V100, so the page should find
		// it newer.
		server.addFirmware("b018", "101", "B018_V101.bin", image);
		openAbout();
		assertEquals("1.0", text(R.id.button_app_version));
		assertEquals("V100", text(R.id.button_version));
		String found = main.getString(R.string.New_Version_Found);
		// The firmware check answers off the main thread, so the label is polled until it changes.
		waitFor(() -> found.equals(text(R.id.button_ota)));
		assertEquals(found, text(R.id.button_ota));
		assertEquals(Color.parseColor("#f53535"), ((TextView) main.findViewById(R.id.button_ota)).getCurrentTextColor());

		click(R.id.button_ota);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.Find_New_firmware_version), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The update is under way once the bracelet has received a 0x47 packet; the further 600 ms
		// lets the image be written and the DFU service be started.
		waitFor(() -> band.lastReceived(0x47) != null);
		assertNotNull(band.lastReceived(0x47));
		idleFor(600);
		String file = ImageUtils.UPDATEPATH + "B018_V101.bin";
		assertArrayEquals(image, Files.readAllBytes(new File(file).toPath()));
		Intent dfu;
		// Other services are started too, so earlier starts are skipped until DddService's; the
		// queue gives null once it runs out.
		do {
			dfu = shadowOf(main.getApplication()).getNextStartedService();
		} while (dfu != null && !DddService.class.getName().equals(dfu.getComponent().getClassName()));
		assertEquals("DfuTarg", dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_NAME));
		assertEquals(band.getAddress(), dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
		// A .bin image goes to the DFU service as a plain octet stream, while BindTest's .zip
		// image goes as a ZIP.
		assertEquals("application/octet-stream", dfu.getStringExtra(DfuBaseService.EXTRA_FILE_MIME_TYPE));
		assertEquals(file, dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));

		// Sent here in the DFU library's place; on completion the page shows a toast, marks the
		// version as the latest and shows V101.
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
				.putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.PROGRESS_COMPLETED));
		idleFor(300);
		assertEquals(main.getString(R.string.dfu_status_completed), toast());
		assertEquals(main.getString(R.string.Latest_Version_Already), text(R.id.button_ota));
		assertEquals("V101", text(R.id.button_version));
	}

	@Test
	public void aboutButtonsReachTheBraceletThePhoneAndTheHelpPages() throws Exception {
		openAbout();
		// No firmware is added to the server in this test, so the OTA button reports the installed
		// version as the latest; the click waits until the bracelet has received a 0x27 packet.
		waitFor(() -> band.lastReceived(0x27) != null);
		click(R.id.button_ota);
		assertEquals(main.getString(R.string.Firmware_version_is_thelastest), toast());

		// Drops the starts made so far, so each nextStarted below sees only what its own click
		// opened.
		shadowOf(main).clearNextStartedActivities();
		click(R.id.bt_about_help);
		assertEquals(HelpDeviceActivity.class.getName(), nextStarted(main));
		click(R.id.bt_about_problem);
		assertEquals(HelpActivity.class.getName(), nextStarted(main));
		click(R.id.bt_about_advice);
		assertEquals(AdviceActivity.class.getName(), nextStarted(main));
		// The phone button asks first; its confirm opens the dialler through ACTION_DIAL, which
		// fills in the number but places no call by itself.
		click(R.id.bt_about_phone);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_more_confim).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555-0100", dial.getDataString());

		click(R.id.bt_about_restart);
		// Restart goes out at once, with no confirm dialog.
		assertNotNull(band.lastReceived(0x2E));
		idleFor(1500); // the bracelet restarts; the link comes back
		click(R.id.bt_about_resetFactory);
		// Factory reset sends nothing until its confirm dialog is accepted.
		assertNull(band.lastReceived(0x12));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNotNull(band.lastReceived(0x12));
	}
}
