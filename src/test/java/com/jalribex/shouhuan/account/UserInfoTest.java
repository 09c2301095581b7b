/*
 * Tests the personal-info and avatar screens: choices typed and picked on the screen end up in the
 * preferences, and a Save from the profile sends the profile to a connected bracelet. PhoneMedia
 * plays the phone's media provider, and crop plays the crop app, so gallery and camera pictures go
 * through the same request-and-result steps as on a phone. assertRoundHead draws the resulting
 * head to check its colour and shape. The last test recreates the screen while the camera is open,
 * to check that the photo is still found afterwards.
 */
package com.jalribex.shouhuan.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.ChoseDeviceActivity;
import com.jalribex.shouhuan.HomeActivity;
import com.jalribex.shouhuan.MainFragmentActivity;
import com.jalribex.shouhuan.SetUserInfoActivity;
import com.jalribex.shouhuan.UserIconActivity;
import com.jalribex.shouhuan.ble.BraceletDevice;
import com.jalribex.shouhuan.customview.MyCicleView;

import standin.Bracelet;

/** Personal info (SetUserInfoActivity) and the avatar and name (UserIconActivity). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoTest extends AccountCase {

	/**
	 * The month is zero-based, as in Calendar, so 4 gives May, shown as "05".
	 */
	private void pickBirthday(SetUserInfoActivity set, int year, int month, int day) {
		click(set, R.id.tv_userinfo_birthday);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker_userinfo)).updateDate(year, month, day);
		click(dialog, R.id.button_userinfo_confim);
	}

	/** A slow finger drag across the ruler by dx pixels (no fling). */
	private void drag(View ruler, float dx) {
		// The move comes one second after the down and the up one second after that, so the ruler
		// gets no fling speed and stops where the finger left it.
		long t = SystemClock.uptimeMillis();
		float x = ruler.getWidth() / 2f, y = ruler.getHeight() / 2f;
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x + dx, y, 0));
		idle();
	}

	private void clickRight(Activity activity, int titleId) {
		// The title's right button is found inside the given title view, because the same id is
		// used in each title bar.
		activity.findViewById(titleId).findViewById(R.id.bt_titleview_right).performClick();
		idle();
	}

	@Test
	public void firstSetupStoresTheChoicesAndOpensDeviceChoice() {
		SetUserInfoActivity set = start(SetUserInfoActivity.class);
		// For first setup the right button reads "Next".
		assertEquals("下一步", text(set.findViewById(R.id.myTitleView_setuserinfo), R.id.bt_titleview_right));
		// A single click turns the gender on, and true is stored when Next is pressed.
		click(set, R.id.checkbox_gender);
		pickBirthday(set, 1990, 4, 20);
		assertEquals("1990-05-20", text(set, R.id.tv_userinfo_birthday));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// A birthday in the future is refused, and the earlier date stays shown.
		pickBirthday(set, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		assertEquals("1990-05-20", text(set, R.id.tv_userinfo_birthday));
		drag(set.findViewById(R.id.height_scale), -100); // 10 ticks: 170 -> 180
		drag(set.findViewById(R.id.weight_scale), -200); // 50 -> 70
		type(set, R.id.editText_userinfo_name, "小明");

		// the head opens the picture dialog; its gallery button asks for a picture
		click(set, R.id.imageView_userinfo_head);
		Dialog head = ShadowDialog.getLatestDialog();
		assertTrue(head.isShowing());
		// The dialog's first button is the gallery. It closes the dialog and asks for a picture
		// with request code 5002.
		click(head, R.id.button_dialog_1);
		assertFalse(head.isShowing());
		assertEquals(5002, shadowOf(set).getNextStartedActivityForResult().requestCode);

		clickRight(set, R.id.myTitleView_setuserinfo);
		// Next stores every choice, then opens device choice.
		assertEquals(ChoseDeviceActivity.class.getName(), nextStarted(set));
		assertTrue(prefs.getSpBoolean("userinfo_bgender"));
		assertEquals("1990-05-20", prefs.getSpString("userinfo_age"));
		assertEquals("180cm", prefs.getSpString("userinfo_height"));
		assertEquals("70kg", prefs.getSpString("userinfo_weight"));
		assertEquals("小明", prefs.getSpString("userinfo_name"));
	}

	@Test
	public void saveFromTheProfileSendsTheProfileToTheBracelet() {
		prefs.setSpString("userinfo_age", "1990-05-20");
		prefs.setSpString("userinfo_height", "180cm");
		prefs.setSpString("userinfo_weight", "70kg");
		// A J055 bracelet whose received frames the test can read back.
		Bracelet band = bracelet("J-Style", Bracelet.J055);
		// The screen reaches the bracelet through the static HomeActivity.mDevice.
		HomeActivity.mDevice = new BraceletDevice(RuntimeEnvironment.getApplication(), band.getAddress());
		idleFor(3000); // connected
		SetUserInfoActivity set = start(SetUserInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SetUserInfoActivity.class).putExtra("isShow", true));
		// Opened with isShow, the right button reads "Save" and finishes the screen after sending.
		assertEquals("保存", text(set.findViewById(R.id.myTitleView_setuserinfo), R.id.bt_titleview_right));
		clickRight(set, R.id.myTitleView_setuserinfo);
		assertTrue(set.isFinishing());
		byte[] frame = band.lastReceived(0x02);
		assertEquals(0, frame[1]); // female, as stored
		// The age is the current year minus the birth year, so only the year of the birthday
		// counts.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990, frame[2]);
		// 180 does not fit a signed byte and reads back as -76, so it is masked to 0-255.
		assertEquals(180, frame[3] & 0xFF);
		assertEquals(70, frame[4]);
		// 24.089 / 0.262 gives about 91.9, which is sent as 91.
		assertEquals(91, frame[5]); // stride (180 - 155.911) / 0.262
	}

	/**
	 * The phone's media store (authority "media"): its pictures by content Uri, and MediaStore.scanFile, by which
	 * Android 11+ turns the camera's file:// output of an app with an older target into a content Uri.
	 */
	public static class PhoneMedia extends ContentProvider {
		/**
		 * A picture's id is its position in this list plus one, so the first picture added gets id
		 * 1.
		 */
		final List<File> files = new ArrayList<>();

		Uri add(File file) {
			files.add(file);
			// The id is the list size after adding, so ids follow the order in which files are
			// added.
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Reverses add: subtracts one from the id to index the list. The file is opened in the
			// mode the caller asked for.
			File file = files.get((int) ContentUris.parseId(uri) - 1);
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A photo of one colour. */
	private static Bitmap photo(int color, int w, int h) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		return bm;
	}

	private static void save(Bitmap bm, OutputStream os) throws Exception {
		// Closes the stream it is given, even when compressing fails.
		try (OutputStream out = os) {
			bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
	}

	/** The crop app: the picture's centre square, at outputX x outputY, as JPEG to EXTRA_OUTPUT. */
	private int crop(Activity activity) throws Exception {
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// 5003 is the crop request code, and the crop app writes to EXTRA_OUTPUT.
		assertEquals(5003, request.requestCode);
		Uri dst = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap in;
		try (InputStream is = activity.getContentResolver().openInputStream(request.intent.getData())) {
			in = BitmapFactory.decodeStream(is);
		}
		// For a 300x200 picture the square side is 200, cut from x 50 and y 0. For 240x320 it is
		// 240, from x 0 and y 40.
		int side = Math.min(in.getWidth(), in.getHeight());
		int outX = request.intent.getIntExtra("outputX", 0), outY = request.intent.getIntExtra("outputY", 0);
		// The output is twice the head view's width, so the 192 below implies a 96-pixel head.
		assertEquals(2 * activity.findViewById(R.id.imageView_userinfo_head).getWidth(), outX);
		Bitmap square = Bitmap.createBitmap(in, (in.getWidth() - side) / 2, (in.getHeight() - side) / 2, side, side);
		// Writes straight to the output Uri's path and answers with an empty Intent, so the screen
		// must read the picture from the output it asked for.
		save(Bitmap.createScaledBitmap(square, outX, outY, true), new FileOutputStream(dst.getPath()));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		idle();
		return outX;
	}

	/** The round head: the picture's colour in the middle, nothing in the corners. */
	private void assertRoundHead(Drawable drawable, int color) {
		assertTrue(drawable instanceof MyCicleView);
		// A fully transparent 100x100 canvas. Anything the drawable leaves out stays at alpha 0.
		Bitmap bm = photo(0, 100, 100);
		drawable.setBounds(0, 0, 100, 100);
		drawable.draw(new Canvas(bm));
		// Only blue is compared, with a tolerance of 8 for JPEG loss. It tells the green and blue
		// test photos apart.
		assertEquals(Color.blue(color), Color.blue(bm.getPixel(50, 50)), 8);
		// A pixel near the corner stays transparent, which shows that the head is drawn round and
		// not square.
		assertEquals(0, Color.alpha(bm.getPixel(2, 2)));
	}

	private Dialog headDialog(UserIconActivity icon) {
		click(icon, R.id.imageView_userinfo_head);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void galleryOrCameraPictureIsCroppedIntoTheRoundHeadAndTheNameStored() throws Exception {
		UserIconActivity icon = start(UserIconActivity.class);
		ImageView head = (ImageView) icon.findViewById(R.id.imageView_userinfo_head);
		assertEquals("Jstyle", text(icon, R.id.editText_userinfo_name));

		// gallery: it gives the picked picture's content Uri
		PhoneMedia media = Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
		File green = new File(Environment.getExternalStorageDirectory(), "green.jpg");
		save(photo(Color.rgb(30, 160, 60), 300, 200), new FileOutputStream(green));
		click(headDialog(icon), R.id.button_dialog_1);
		IntentForResult pick = shadowOf(icon).getNextStartedActivityForResult();
		assertEquals(5002, pick.requestCode);
		// A cancelled pick starts no crop.
		shadowOf(icon).receiveResult(pick.intent, Activity.RESULT_CANCELED, null); // backed out: nothing
		assertNull(shadowOf(icon).getNextStartedActivityForResult());
		click(headDialog(icon), R.id.button_dialog_1);
		pick = shadowOf(icon).getNextStartedActivityForResult();
		// The picked picture is returned as the content Uri under which PhoneMedia holds the file.
		shadowOf(icon).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(media.add(green)));
		idle();
		assertEquals(192, crop(icon));
		assertEquals(192, head.getDrawable().getIntrinsicWidth()); // the cropped picture
		assertRoundHead(head.getDrawable(), Color.rgb(30, 160, 60));

		// camera: it writes the photo to the output it was given (a media Uri of the app's file)
		click(headDialog(icon), R.id.button_dialog_2);
		IntentForResult shot = shadowOf(icon).getNextStartedActivityForResult();
		// The dialog's second button is the camera, with request code 5001. The photo is written
		// to the Uri given as EXTRA_OUTPUT.
		assertEquals(5001, shot.requestCode);
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		save(photo(Color.rgb(40, 80, 200), 240, 320), icon.getContentResolver().openOutputStream(out));
		// The camera result carries no data, so the screen has to know on its own where the photo
		// went.
		shadowOf(icon).receiveResult(shot.intent, Activity.RESULT_OK, null);
		idle();
		crop(icon);
		assertRoundHead(head.getDrawable(), Color.rgb(40, 80, 200));

		type(icon, R.id.editText_userinfo_name, "小红");
		// Save stores the typed name and closes the screen.
		clickRight(icon, R.id.myTitleView_setusericon);
		assertTrue(icon.isFinishing());
		assertEquals("小红", prefs.getSpString("userinfo_name"));

		// the menu shows the same head and name
		main = start(MainFragmentActivity.class);
		// The menu of a new main screen shows the blue head and the name that were just saved.
		assertRoundHead(((ImageView) main.findViewById(R.id.imageView_menu_head)).getDrawable(), Color.rgb(40, 80, 200));
		assertEquals("小红", text(main, R.id.textView_menu_name));
	}

	@Test
	public void cameraPhotoIsCroppedAfterTheScreenWasRecreated() throws Exception {
		Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
		// The controller is kept so that the same screen can be recreated later.
		ActivityController<UserIconActivity> c = Robolectric.buildActivity(UserIconActivity.class).setup();
		UserIconActivity icon = c.get();
		click(headDialog(icon), R.id.button_dialog_2);
		IntentForResult shot = shadowOf(icon).getNextStartedActivityForResult();
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		save(photo(Color.rgb(40, 80, 200), 240, 320), icon.getContentResolver().openOutputStream(out));
		// the system closed the screen while the camera was open
		icon = c.recreate().get();
		idle();
		// The result goes to the new instance. The crop can only find the photo if the output
		// location survived the recreation.
		shadowOf(icon).receiveResult(shot.intent, Activity.RESULT_OK, null);
		idle();
		crop(icon);
		assertRoundHead(((ImageView) icon.findViewById(R.id.imageView_userinfo_head)).getDrawable(), Color.rgb(40, 80, 200));
	}
}
