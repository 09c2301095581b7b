/*
 * Checks the BraceletDevice link against a Bracelet found by its address. Each time notifications
 * are switched on, an "onDescriptorWrite" broadcast is sent, and the bracelet's answers arrive as
 * data broadcasts. A frame longer than 16 bytes goes out in two packets, and the second one waits
 * for the bracelet's next notification. After a drop the link reconnects by itself. An explicit
 * disconnect, or destroying BleService, closes the link and leaves no LE scan running.
 */
package com.jalribex.shouhuan.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.bluetooth.BluetoothAdapter;
import standin.Bracelet;

import com.jalribex.shouhuan.AppTest;
import com.jalribex.shouhuan.ble.BleService;
import com.jalribex.shouhuan.ble.BraceletDevice;
import com.jalribex.shouhuan.utils.SendData;

/** The link itself (BraceletDevice over Bledevice and BleService). */
public class LinkTest extends AppTest {

	@Test
	public void linkConnectsSplitsLongFramesReconnectsAfterADropAndDisconnects() {
		Context app = RuntimeEnvironment.getApplication();
		Bracelet band = bracelet("J-Style GOGO+", Bracelet.J080);
		final List<String> ready = new ArrayList<String>();
		final List<byte[]> answers = new ArrayList<byte[]>();
		// Sorts every broadcast the filter lets through. Each "onDescriptorWrite" is one
		// connection whose notifications were switched on; any other action is a data answer,
		// whose bytes are kept.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("onDescriptorWrite".equals(intent.getAction())) {
					ready.add(intent.getAction());
				} else {
					answers.add(intent.getByteArrayExtra("com.jstylelife.ble.service.EXTRA_DATA"));
				}
			}
		}, filter("onDescriptorWrite", "com.jstylelife.ble.service.ACTION_DATA_AVAILABLE"));

		BraceletDevice link = new BraceletDevice(app, band.getAddress());
		idle();
		assertTrue(link.isConnected());
		assertTrue(band.isConnected());
		// Notifications were switched on exactly once for the first connection; after the
		// reconnect at the drop, the count must reach 2.
		assertEquals(1, ready.size());
		// notifications on: the bracelet's answer arrives as a broadcast
		link.sendData(SendData.checkNeedUpdate());
		idle();
		// Answers are read from the end of the list, because the newest broadcast is the reply to
		// checkNeedUpdate.
		assertEquals(0x27, answers.get(answers.size() - 1)[0]);

		// over 16 bytes: two packets, the second only after the bracelet's next notification
		byte[] message = SendData.NotifyData(7, SendData.WECHART_NOTIFY, "Dinner at seven, ok?");
		int before = band.received().size();
		link.sendData(message);
		// Right after sendData, only the first packet has reached the band; the second one follows
		// once idle() lets the band's notification come back.
		assertEquals(before + 1, band.received().size());
		idle();
		List<byte[]> sent = band.received();
		assertEquals(before + 2, sent.size());
		// Byte 1 of the packets differs by the packet size: 3 in the first and 3 + 16 = 19 in the
		// second.
		assertEquals(3, sent.get(before)[1]);
		assertEquals(3 + 16, sent.get(before + 1)[1]);
		assertEquals("Dinner at seven, ok?", band.alerts().get(band.alerts().size() - 1).text);

		// a drop: BleService scans for it and the link comes back
		band.dropConnection();
		idle();
		assertFalse(link.isConnected());
		// The reconnect goes through a scan, so simulated time has to pass; 1000 ms is enough
		// here.
		idleFor(1000);
		assertTrue(link.isConnected());
		assertEquals(2, ready.size());

		// disconnect: closed and not reconnected
		link.disconnectedDevice();
		idle();
		// This waits longer than the 1000 ms that was enough for the reconnect, so any pending
		// reconnect would have shown up by now.
		idleFor(1500);
		assertFalse(band.isConnected());
		assertFalse(link.isConnected());
	}

	@Test
	public void destroyedServiceClosesItsLinkAndStopsItsReconnectScan() {
		Context app = RuntimeEnvironment.getApplication();
		Bracelet band = bracelet("Jstyle HR", Bracelet.B018);
		BleService service = Bracelet.bindBleService();
		new BraceletDevice(app, band.getAddress());
		idle();
		assertTrue(band.isConnected());
		service.onDestroy();
		idleFor(1500);
		assertFalse(band.isConnected());

		// destroyed while it scans to reconnect after a drop
		service = Bracelet.bindBleService();
		new BraceletDevice(app, band.getAddress());
		idle();
		assertTrue(band.isConnected());
		band.dropConnection();
		idle();
		// The service is destroyed right after the drop, while the reconnect scan is still
		// running; the last check makes sure no LE scan callback is left on the default adapter.
		service.onDestroy();
		idleFor(1500);
		assertFalse(band.isConnected());
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	private static IntentFilter filter(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		return filter;
	}
}
