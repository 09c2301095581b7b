/*
 * The start: the host's part of running the app as a phone would, with Robolectric playing Android. It starts the
 * server replacement and points the app's one server setting at it, turns Bluetooth on with the bracelet stand-in
 * advertising (BleService bindable, as on a phone), launches the app from its launcher entry
 * (InitActivity), runs the 1.5 s splash, starts the screen the splash opens, prints that screen's visible texts and
 * writes a picture of it to target/start.png. Not a test: surefire runs it only when named.
 *   mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dtests.output.tofile=false
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.sharesdk.framework.ShareSDK;

import com.jalribex.shouhuan.utils.NetUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppServer server = new AppServer();
		server.start(0);
		NetUtils.BASE_URL = server.baseUrl();
		ShareSDK.userIconBaseUrl = server.baseUrl();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Bracelet.bindBleService();
		new Bracelet("J-Style B018", "C0:11:22:33:44:55", Bracelet.B018);
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
			ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
			Intent next = shadowOf(splash).getNextStartedActivity();
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity screen = Robolectric.buildActivity(cls, next).setup().visible().get();
			shadowOf(Looper.getMainLooper()).idle();

			View root = screen.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collectTexts(root, texts);
			System.out.println("Screen: " + cls.getSimpleName() + texts);

			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target", "start.png");
			png.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Picture: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
