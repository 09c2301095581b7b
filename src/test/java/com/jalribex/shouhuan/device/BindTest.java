/*
 * Drives the bind screen under Robolectric, with bracelets created through AppTest that advertise,
 * connect and record every packet they receive, and a server that offers firmware. The helpers
 * share the screen and the scan list: scan presses a model's button and picks up the dialog's
 * list, tap selects a row by name, and dialogSaying and dfuStarted wait for results that arrive
 * from other threads or after other service starts. The tests follow binding from a Bluetooth
 * prompt to the stored preferences, the profile sent to the bracelet, the firmware offer with its
 * data sync, download, DFU start, progress, retry and completion, and finally unbinding with its
 * data removal.
 */
package com.jalribex.shouhuan.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import no.nordicsemi.android.dfu.DfuBaseService;
import standin.AppServer;
import standin.Bracelet;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.AppTest;
import com.jalribex.shouhuan.ChoseDeviceActivity;
import com.jalribex.shouhuan.HomeActivity;
import com.jalribex.shouhuan.ble.BraceletDevice;
import com.jalribex.shouhuan.db.DbDao;
import com.jalribex.shouhuan.db.SportDetailDao;
import com.jalribex.shouhuan.dfu.DddService;
import com.jalribex.shouhuan.entity.SportData;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.ImageUtils;
import com.jalribex.shouhuan.utils.NetUtils;

/** The bind screen: scan and bind, the profile pushed, the firmware check and update, unbind. */
public class BindTest extends AppTest {
	/**
	 * A second address, so a second bracelet can advertise next to the first.
	 */
	private static final String OTHER = "C0:11:22:33:44:66";
	private ChoseDeviceActivity screen;
	/**
	 * Set by scan and read by row and tap; it belongs to the latest scan dialog.
	 */
	private ListView list;

	/** DFU progress goes through a process-wide manager: start each test with a new one, as a new process would. */
	@Before
	public void newDfuBroadcasts() {
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	private String str(int res) {
		return screen.getString(res);
	}

	private void press(int button) {
		screen.findViewById(button).performClick();
		idle();
	}

	/** Presses the model's "绑定" and lets the bracelets advertise into the scan dialog. */
	private void scan(int button) {
		press(button);
		// Gives the bracelets 600 ms to advertise into the dialog before its list is read.
		idleFor(600);
		list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_scandevice);
	}

	/** The row as the list shows it: name and signal. */
	private String row(int i) {
		// Builds the row view from the adapter, so the text is checked as the list would show it,
		// not as stored in the adapter's data.
		android.view.View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.tv_item_scandevice_name)).getText() + " "
				+ ((TextView) v.findViewById(R.id.tv_item_scandevice_rssi)).getText();
	}

	private void tap(String name) {
		for (int i = 0; i < list.getCount(); i++) {
			// Matching on the name plus the space before the signal keeps one name from matching a
			// longer name that starts with it.
			if (row(i).startsWith(name + " ")) {
				list.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		// Fails the test with the name when no row matches, rather than leaving the screen
		// unbound.
		throw new AssertionError(name + " not listed");
	}

	private void bind() {
		screen = start(ChoseDeviceActivity.class);
		scan(R.id.bt_b018_tobind);
		tap("Jstyle HR");
	}

	/** Waits for the alert dialog that says `message` (the firmware check answers from its own thread). */
	private AlertDialog dialogSaying(int message) throws InterruptedException {
		String text = str(message);
		// Polls until the latest alert dialog is showing and holds this text, so a dismissed
		// earlier dialog or one with another message is passed over.
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a missing message into the text null instead of throwing.
			return d != null && d.isShowing() && text.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text, String.valueOf(shadowOf(d).getMessage()));
		return d;
	}

	/** The next start of the DFU service (binding BleService counts as a start too). */
	private Intent dfuStarted() {
		Intent next;
		do {
			next = shadowOf(screen.getApplication()).getNextStartedService();
		} while (next != null && !DddService.class.getName().equals(next.getComponent().getClassName()));
		assertNotNull(next);
		return next;
	}

	private String buttonText(int id) {
		return ((Button) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void bindScansTheModelsBraceletsAndConnectsTheTappedOne() {
		// With Bluetooth off, pressing bind asks the system to turn it on; cancelling that request
		// ends in a toast and no scan.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		screen = start(ChoseDeviceActivity.class);
		press(R.id.bt_b018_tobind);
		Intent ask = shadowOf(screen).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(screen).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertEquals(str(R.string.Bluetooth_is_not_open), toast());

		Bracelet band = bracelet("Jstyle HR", Bracelet.B018);
		// A bracelet of the other model, which the B018 button's scan must leave out.
		new Bracelet("Mi Band 2", OTHER, Bracelet.J055);
		scan(R.id.bt_b018_tobind);
		// only the model's names are listed, with their signal
		assertEquals(1, list.getCount());
		// Row text joins the name and the signal in dBm.
		assertEquals("Jstyle HR -60dBm", row(0));
		Button scanButton = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.button_scandevice_cancel);
		assertEquals(str(R.string.stop_scan), scanButton.getText().toString());
		// The scan stops by itself within 20 s, and the dialog's button then offers to start it
		// again.
		idleFor(20000);
		assertEquals(str(R.string.start_scan), scanButton.getText().toString());

		// The list keeps what it found after the scan stops, so the row can still be tapped.
		tap("Jstyle HR");
		assertEquals(str(R.string.connected_success), toast());
		assertTrue(band.isConnected());
		assertEquals(band.getAddress(), prefs.getSpString("address"));
		assertEquals("Jstyle HR", prefs.getSpString("device_name"));
		assertEquals(Bracelet.B018, prefs.getSpInteger("device_type"));
		// Only the bound model's button switches to the unbind label; the other model's button
		// still offers to bind.
		assertEquals("解绑", buttonText(R.id.bt_b018_tobind));
		assertEquals("绑定", buttonText(R.id.bt_j055_tobind));
	}

	@Test
	public void bindingSendsTheStoredProfileAndItsAnswerStartsTheFirmwareCheck() {
		// A false gender flag comes out as 0 in the packet; height and weight are stored as text
		// with units, which are dropped before sending.
		prefs.setSpBoolean("userinfo_bgender", false);
		prefs.setSpString("userinfo_age", "1990-05-01");
		prefs.setSpString("userinfo_height", "170cm");
		prefs.setSpString("userinfo_weight", "65kg");
		Bracelet band = bracelet("Jstyle HR", Bracelet.B018);
		bind();

		// The age comes from the year alone, so the month of birth makes no difference to it.
		int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
		byte[] profile = band.lastReceived(0x02);
		// woman, age, 170 cm, 65 kg, stride (170 - 155.911) / 0.262 = 53
		assertArrayEquals(new byte[] { 2, 0, (byte) age, (byte) 170, 65, 53 }, Arrays.copyOf(profile, 6));
		List<byte[]> sent = band.received();
		// The 0x27 packet must come after the profile: the profile's answer is what sets it off.
		assertTrue(sent.indexOf(band.lastReceived(0x27)) > sent.indexOf(profile));
	}

	@Test
	public void newerFirmwareIsOfferedSyncedDownloadedAndHandedToTheDfuService() throws Exception {
		byte[] image = "B018 firmware 101".getBytes("UTF-8");
		server.addFirmware("b018", "101", "B018_V101.zip", image);
		Bracelet band = bracelet("Jstyle HR", Bracelet.B018);
		// Seeds 1200 steps for today and 800 for yesterday, day offsets 0 and 1, as the asserts
		// below show.
		band.seedSteps(0, 40, 1200);
		band.seedSteps(1, 40, 800);
		bind();

		AlertDialog offer = dialogSaying(R.string.Find_New_firmware_version);
		// The offer's positive button is labelled Sync the Data: it syncs the bracelet's days
		// first and then goes on with the update.
		assertEquals(str(R.string.Sync_the_Data), offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// the bracelet's days are in the database before the update
		String today = DateUtil.getformatDay(new Date());
		String yesterday = DateUtil.getYesterday(today);
		SportDetailDao totals = new SportDetailDao(screen);
		assertEquals(1200, totals.findDetailData(band.getAddress(), today).getSteps());
		assertEquals(800, totals.findDetailData(band.getAddress(), yesterday).getSteps());
		int steps = 0;
		for (SportData slot : new DbDao(screen).queryData(band.getAddress(), today)) {
			steps += slot.getSteps();
		}
		// The day's slots add up to the same 1200 steps as the day total.
		assertEquals(1200, steps);

		// download, boot loader, scan for DfuTarg, DFU service
		waitFor(() -> band.lastReceived(0x47) != null);
		byte[] boot = band.lastReceived(0x47);
		// Only the first five bytes of the 0x47 packet are checked; the rest is left free.
		assertArrayEquals(new byte[] { 0x47, 0x55, (byte) 0xAA, 0x5A, (byte) 0xA5 }, Arrays.copyOf(boot, 5));
		// Gives the download and the scan time to finish before the image file and the DFU start
		// are checked.
		idleFor(600);
		String file = ImageUtils.UPDATEPATH + "B018_V101.zip";
		assertArrayEquals(image, Files.readAllBytes(new File(file).toPath()));
		Intent dfu = dfuStarted();
		assertEquals("DfuTarg", dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_NAME));
		assertEquals(band.getAddress(), dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
		// A .zip image is passed as a ZIP of type application, unlike the .bin in AboutTest.
		assertEquals(DfuBaseService.MIME_TYPE_ZIP, dfu.getStringExtra(DfuBaseService.EXTRA_FILE_MIME_TYPE));
		assertEquals(DfuBaseService.TYPE_APPLICATION, dfu.getIntExtra(DfuBaseService.EXTRA_FILE_TYPE, 0));
		assertEquals(file, dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
		// Checks that the DFU service itself can be created under Robolectric.
		assertNotNull(Robolectric.setupService(DddService.class));

		// progress, a failure offers a retry, then the completion
		Dialog ota = ShadowDialog.getLatestDialog();
		LocalBroadcastManager dfuBroadcasts = LocalBroadcastManager.getInstance(screen);
		// The DFU library's broadcasts are sent by hand; 50 shows in the progress text through the
		// progress string.
		dfuBroadcasts.sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS).putExtra(DfuBaseService.EXTRA_DATA, 50));
		idle();
		assertEquals(screen.getString(R.string.progress, 50),
				((TextView) ota.findViewById(R.id.textviewProgress)).getText().toString());
		dfuBroadcasts.sendBroadcast(new Intent(DfuBaseService.BROADCAST_ERROR)
				.putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.ERROR_DEVICE_DISCONNECTED));
		idle();
		assertEquals(str(R.string.Firmware_update_fail), toast());
		AlertDialog retry = dialogSaying(R.string.Click_to_upgrade);
		// The retry starts DFU again with the same file; nothing is downloaded again.
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(file, dfuStarted().getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
		dfuBroadcasts.sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
				.putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.PROGRESS_COMPLETED));
		idle();
		assertEquals(str(R.string.dfu_status_completed), toast());
		// Completion closes the progress dialog as well as showing the toast.
		assertFalse(ota.isShowing());
	}

	@Test
	public void boundBraceletConnectingWhileTheScreenIsOpenIsUpdatedDirectly() throws Exception {
		server.addFirmware("b018", "101", "B018_V101.zip", "B018 firmware 101".getBytes("UTF-8"));
		Bracelet band = bracelet("Jstyle HR", Bracelet.B018);
		prefs.setSpString("address", band.getAddress());
		prefs.setSpString("device_name", "Jstyle HR");
		prefs.setSpInteger("device_type", Bracelet.B018);
		screen = start(ChoseDeviceActivity.class);
		// the home screen's link comes up: no scan dialog was ever shown here
		HomeActivity.mDevice = new BraceletDevice(screen.getApplicationContext(), band.getAddress());
		idle();
		// Even the negative button, which skips the sync, goes on to the update.
		dialogSaying(R.string.Find_New_firmware_version).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		waitFor(() -> band.lastReceived(0x47) != null);
		idleFor(600);
		assertEquals("DfuTarg", dfuStarted().getStringExtra(DfuBaseService.EXTRA_DEVICE_NAME));
		idleFor(20000);
	}

	@Test
	public void firmwareCheckSaysLatestOrTimeout() throws Exception {
		bracelet("Jstyle HR", Bracelet.B018);
		// A bracelet advertising the boot loader name is listed for the model too, so the list has
		// two rows.
		new Bracelet("DfuTarg", OTHER, Bracelet.B018);
		server.stop();
		screen = start(ChoseDeviceActivity.class);
		scan(R.id.bt_b018_tobind);
		assertEquals(2, list.getCount());
		// a bracelet left in its boot loader is updated at once, but the server does not answer
		tap("DfuTarg");
		// With the server stopped, the update of the boot loader bracelet ends in a timeout toast,
		// and it is never saved as bound.
		waitFor(() -> str(R.string.connection_timeout).equals(toast()));
		assertEquals(str(R.string.connection_timeout), toast());
		assertNull(prefs.getSpString("address"));

		server = new AppServer();
		// Port 0 takes any free port, so NetUtils.BASE_URL must be pointed at the new server
		// before the next check.
		server.start(0);
		NetUtils.BASE_URL = server.baseUrl();
		// The server's version 100 equals the bracelet's V100, so binding ends with the
		// latest-version dialog.
		server.addFirmware("b018", "100", "B018_V100.zip", new byte[16]);
		scan(R.id.bt_b018_tobind);
		tap("Jstyle HR");
		AlertDialog latest = dialogSaying(R.string.Firmware_version_is_thelastest);
		assertEquals(str(R.string.Firmware_Update), shadowOf(latest).getTitle().toString());
	}

	@Test
	public void unbindAfterConfirmDeletesTheBraceletsDaysAndClosesTheLink() throws Exception {
		Bracelet band = bracelet("Jstyle HR", Bracelet.B018);
		String mac = band.getAddress();
		SportData day = new SportData();
		day.setAddress(mac);
		day.setDate("24-05-09");
		day.setTime_bucket("10:00");
		day.setType(1);
		day.setSteps(900);
		DbDao details = new DbDao(RuntimeEnvironment.getApplication());
		details.insertDatas(new ArrayList<SportData>(Arrays.asList(day)));
		SportDetailDao totals = new SportDetailDao(RuntimeEnvironment.getApplication());
		// The same record is stored both as a slot and as a day total, so both must be gone after
		// unbinding.
		totals.insertSportData(day);
		prefs.setSpString("lastDay", "24-05-09");
		bind();
		// The latest-version dialog is dismissed so the checks below start with no dialog showing.
		dialogSaying(R.string.Firmware_version_is_thelastest).dismiss();

		// another model's button does nothing while bound; cancel keeps the binding
		press(R.id.bt_j055_tobind);
		// The latest dialog is still the dismissed one, so nothing new was shown for the other
		// model.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		press(R.id.bt_b018_tobind);
		AlertDialog confirm = dialogSaying(R.string.Whether_to_replace_the_binding_of_bracelets);
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(mac, prefs.getSpString("address"));
		assertTrue(band.isConnected());

		press(R.id.bt_b018_tobind);
		// Confirming unbinds: the binding, the saved day and this bracelet's rows are all removed.
		dialogSaying(R.string.Whether_to_replace_the_binding_of_bracelets).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(prefs.getSpString("address"));
		assertNull(prefs.getSpString("device_name"));
		assertNull(prefs.getSpString("lastDay"));
		assertTrue(details.queryData(mac).isEmpty());
		// The day total now reads as the empty object with zero steps.
		assertEquals(0, totals.findDetailData(mac, "24-05-09").getSteps());
		assertEquals("绑定", buttonText(R.id.bt_b018_tobind));
		// The link closes a little after the confirm, hence the wait.
		idleFor(1500);
		assertFalse(band.isConnected());
	}
}
