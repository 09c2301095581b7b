/*
 * Converts density-independent units to pixels, reports display and status bar sizes, and saves an
 * activity's window, cut below the status bar, as a PNG file.
 */
package com.jalribex.shouhuan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenUtils {

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
		// 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusHeight(Context context) {
		Resources res = context.getResources();
		return res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
	}

	/**
	 * 截屏: draws the window without the status bar into ImageUtils.shotFilePath (PNG) and returns
	 * that path.
	 */
	public static String snapShotWithoutStatusBar(Activity activity) {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		// frame.top is the status bar height in window coordinates, so the copy starts that many
		// rows down and keeps the rest of the height.
		Bitmap shot = Bitmap.createBitmap(bitmap, 0, frame.top, bitmap.getWidth(),
				bitmap.getHeight() - frame.top);
		File file = new File(ImageUtils.shotFilePath);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			MyLog.e("截屏保存失败 " + e);
		}
		// The path is returned even when saving failed; only the log line records the failure.
		return ImageUtils.shotFilePath;
	}
}
