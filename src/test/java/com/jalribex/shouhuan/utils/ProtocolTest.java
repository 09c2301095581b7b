/*
 * Checks the byte frames SendData builds and how ResolveData parses day-detail frames, using the
 * Robolectric runner. Each frame is 16 bytes, and byte 15 is the low byte of the sum of bytes 0 to
 * 14. Dates, times and alarm times are in BCD. ResolveData takes a list of 0x43 frames, stops at
 * the 0x43 0xFF end frame, and returns one SportData for each slot frame before it.
 */
package com.jalribex.shouhuan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalribex.shouhuan.entity.Clock;
import com.jalribex.shouhuan.entity.SportData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** The band protocol: frames built by SendData, day-detail notifications parsed by ResolveData. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	/**
	 * Writes bytes from to to-1 as two uppercase hex digits each; the & 0xff keeps bytes of 0x80
	 * and above from sign-extending.
	 */
	private static String hex(byte[] frame, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to; i++) {
			sb.append(String.format("%02X", frame[i] & 0xff));
		}
		return sb.toString();
	}

	@Test
	public void framesCarryChecksumBcdTimeAndAlarm() {
		// The clock is read before and after the call, so the test passes even if a second
		// boundary falls during sendTime.
		String before = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
		byte[] time = SendData.sendTime();
		String after = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
		// BCD: the hex digits of bytes 1..6 are the decimal digits of yy MM dd HH mm ss.
		String sent = hex(time, 1, 7);
		assertTrue(sent, sent.equals(before) || sent.equals(after));
		assertEquals(0x01, time[0]);

		Clock clock = new Clock();
		clock.setId(2);
		clock.setTime("07:30");
		clock.setDay("135");
		byte[] alarm = SendData.clockData(clock, true);
		// slot id-1, on, 07:30 in BCD, one flag byte for each weekday digit 0..6
		assertEquals("23010107300001000100010000", hex(alarm, 0, 13));

		byte[] profile = SendData.setPersonalInformation(true, 30, 180, 75, 72.9f);
		// 0x1E is 30, 0xB4 is 180, 0x4B is 75 and 0x48 is 72, so 72.9 is cut to 72; the boolean
		// true gives 01.
		assertEquals("02011EB44B48", hex(profile, 0, 6));
		for (byte[] frame : Arrays.asList(time, alarm, profile, SendData.OneDayDetailData(3))) {
			int sum = 0;
			// Sums bytes 0 to 14 as unsigned values; the cast to byte keeps the low eight bits,
			// which must equal byte 15. The frame's hex is the failure message.
			for (int i = 0; i < 15; i++) {
				sum += frame[i] & 0xff;
			}
			assertEquals(hex(frame, 0, 16), (byte) sum, frame[15]);
		}
		assertEquals(0x46, SendData.OneDayDetailData(3)[15]);
	}

	@Test
	public void longNotificationTextIsCutToTwelveCharacters() {
		String text = "Meeting moved to 3pm";
		// An empty-string sender, an int sender, QQ versus WeChat, and a 13-character text all
		// give the same layout: length 12 at byte 2 and the text's first 12 characters from byte
		// 3.
		for (byte[] frame : Arrays.asList(SendData.NotifyData("", SendData.QQ_NOTIFY, text),
				SendData.NotifyData(5, SendData.WECHART_NOTIFY, text),
				SendData.NotifyData(0, SendData.QQ_NOTIFY, text.substring(0, 13)))) {
			assertEquals(16, frame.length);
			assertEquals(12, frame[2]);
			assertEquals("Meeting move", new String(frame, 3, 12));
			assertEquals(SendData.getCrcValue(frame), frame[15]);
		}
	}

	/**
	 * Builds a detail frame: 0x43 0xF0, the BCD date bytes 24 05 09 (read back as "24-05-09"), the
	 * slot index, the kind, then tail from byte 7. Each index is a quarter hour, so 4 is 01:00, 41
	 * is 10:15 (41 × 15 = 615 min) and 95 is 23:45.
	 */
	private static byte[] slot(int index, int kind, int... tail) {
		byte[] frame = new byte[16];
		frame[0] = 0x43;
		frame[1] = (byte) 0xF0;
		frame[2] = 0x24;
		frame[3] = 0x05;
		frame[4] = 0x09;
		frame[5] = (byte) index;
		frame[6] = (byte) kind;
		for (int i = 0; i < tail.length; i++) {
			frame[7 + i] = (byte) tail[i];
		}
		return frame;
	}

	@Test
	public void dayDetailFramesBecomeRecords() {
		ArrayList<byte[]> frames = new ArrayList<byte[]>();
		// Kind 0xFF marks a sleep slot; the eight tail bytes decide deep or light.
		frames.add(slot(4, 0xFF, 5, 5, 5, 5, 5, 5, 5, 5));               // quiet sleep: deep
		frames.add(slot(5, 0xFF, 0xC8, 0, 0, 0, 0, 0, 0, 0));           // restless sleep: light
		// The tail holds little-endian 16-bit values: 0x0210 is 528 kcal, 0x03E8 is 1000 steps and
		// 0x0258 is a distance of 600.
		frames.add(slot(41, 0, 0x10, 0x02, 0xE8, 0x03, 0x58, 0x02));    // 528 kcal, 1000 steps, 600
		frames.add(slot(95, 0));                                          // no steps: sitting
		byte[] end = new byte[16];
		end[0] = 0x43;
		end[1] = (byte) 0xFF;
		frames.add(end);
		frames.add(slot(50, 0, 0, 0, 1, 0));                              // after the end: ignored

		ArrayList<SportData> records = ResolveData.ResolveValue(frames, "AA:BB");
		// Four records: the frame after the 0x43 0xFF end frame is dropped.
		assertEquals(4, records.size());

		SportData deep = records.get(0);
		assertEquals("24-05-09", deep.getDate());
		assertEquals("01:00", deep.getTime_bucket());
		assertEquals(0, deep.getType());
		assertEquals(40, deep.getSleepQuilty());
		// The whole 15-minute quiet slot counts as deep sleep; the restless one below counts fully
		// as light.
		assertEquals(15, deep.getDeepSleep());
		assertEquals(0, deep.getLightSleep());
		assertEquals(15, records.get(1).getLightSleep());
		assertEquals(0, records.get(1).getDeepSleep());

		SportData walk = records.get(2);
		assertEquals("AA:BB", walk.getAddress());
		assertEquals("10:15", walk.getTime_bucket());
		assertEquals(1, walk.getType());
		assertEquals(1000, walk.getSteps());
		assertEquals(528f, walk.getCalorie(), 0f);
		assertEquals(600f, walk.getDistance(), 0f);

		assertEquals("23:45", records.get(3).getTime_bucket());
		// A slot with no steps gives type 2, against 1 for steps and 0 for sleep.
		assertEquals(2, records.get(3).getType());

		// A lone frame with 0xFF at byte 1 but no 0x43 header gives an empty list.
		byte[] none = new byte[16];
		none[1] = (byte) 0xFF;
		assertEquals(0, ResolveData.ResolveValue(new ArrayList<byte[]>(Arrays.asList(none)), "AA:BB").size());
	}
}
