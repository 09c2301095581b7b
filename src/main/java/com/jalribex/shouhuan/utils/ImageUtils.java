package com.jalribex.shouhuan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Files of the app on external storage, and the camera, gallery and crop requests of the avatar
 * (request codes 5001, 5002, 5003).
 */
public class ImageUtils {
	private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/shouhuan/";
	/** 头像目录 */
	public static String headPath = ROOT + "head/";
	/** 第三方登录头像 */
	public static String socliaFilePath = headPath + "social_head.jpg";
	/** 裁剪后的头像 */
	public static Uri tempUri = Uri.fromFile(new File(headPath + "head.jpg"));
	/** 固件下载目录 */
	public static String UPDATEPATH = ROOT + "update/";
	/** 心电文件目录 */
	public static String ecgPath = ROOT + "ecg/";
	/** 分享截屏 */
	public static String shotFilePath = ROOT + "shot.png";
	private static String photoPath = ROOT + "photo/";

	/** The newer of the cropped head and the third-party head; null when neither exists. */
	public static Bitmap findHeadBitmap(Context context) {
		File crop = new File(tempUri.getPath());
		File social = new File(socliaFilePath);
		File head = null;
		if (crop.exists()) {
			head = crop;
		}
		if (social.exists() && (head == null || social.lastModified() > head.lastModified())) {
			head = social;
		}
		return head == null ? null : BitmapFactory.decodeFile(head.getPath());
	}

	/** 打开相册 */
	public static void openLocalImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 5002);
	}

	/** A new file Uri for a camera picture. */
	public static Uri createImagePathUri(Context context) {
		File dir = new File(photoPath);
		dir.mkdirs();
		return Uri.fromFile(new File(dir, System.currentTimeMillis() + ".jpg"));
	}

	/** 拍照 */
	public static void openCameraImage(Activity activity, Uri out) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		activity.startActivityForResult(intent, 5001);
	}

	/** 裁剪: src cropped square to outX x outY into the file of dst. */
	public static void cropImage(Activity activity, int outX, int outY, Uri src, Uri dst) {
		new File(dst.getPath()).getParentFile().mkdirs();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outX);
		intent.putExtra("outputY", outY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, dst);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, 5003);
	}
}
