/*
 * Drawable that paints a bitmap inside a circle: a clamped BitmapShader fills a circle whose
 * diameter is the shorter side of the bounds. onBoundsChange rescales the shader so the bitmap's
 * shorter side fills that diameter. The intrinsic size is the bitmap's shorter side, so a view
 * with no fixed size shows it square.
 */
package com.jalribex.shouhuan.customview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Round head image: draws the bitmap's centred square, scaled to the bounds, clipped to a circle.
 */
public class MyCicleView extends Drawable {

	private Bitmap bitmap;
	private Paint paint;
	private BitmapShader shader;
	// 图片中间正方形的边长
	private int size;

	public MyCicleView(Bitmap bitmap) {
		this.bitmap = bitmap;
		size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// 把图片中心缩放到边界的中心
		float scale = (float) Math.min(bounds.width(), bounds.height()) / size;
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(bounds.exactCenterX() - bitmap.getWidth() * scale / 2,
				bounds.exactCenterY() - bitmap.getHeight() * scale / 2);
		shader.setLocalMatrix(matrix);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float radius = Math.min(bounds.width(), bounds.height()) / 2f;
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Translucent because the corners outside the circle are left empty.
		return PixelFormat.TRANSLUCENT;
	}
}
