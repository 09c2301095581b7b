/*
 * Connects the points of the public x and y arrays into one stroked line. onDraw takes local
 * copies of both references before using them, so a swap or null assignment by other code mid-draw
 * cannot mix arrays. It draws nothing when either array is null or has fewer than two points. x is
 * scaled so the first point sits at the left edge and the last at the right edge; y is used
 * unscaled as a pixel value.
 */
package com.jalribex.shouhuan.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 心电波形：把 x/y 两个数组里的点连成折线画出来。
 * 数组由 EcgActivityWatch 填写（每次 3000 个点），退出时会被置为 null。
 * 横向按视图宽度缩放，整个窗口（最新的点在最右）都能显示。
 */
public class EcgGraphicView extends View {
	// 同时显示的点数（12 秒，250 Hz）
	private static final int POINTS = 3000;
	public float[] x = new float[POINTS];
	public float[] y = new float[POINTS];
	private Paint mLinePaint;
	private Path mPath = new Path();

	public EcgGraphicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setColor(Color.parseColor("#FF4040"));
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(1.5f * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float[] xs = x;
		float[] ys = y;
		if (xs == null || ys == null) return;
		int n = Math.min(xs.length, ys.length);
		if (n < 2) return;
		float span = xs[n - 1] - xs[0];
		// If the first and last x are equal, span is zero and scale stays 1, avoiding a division
		// by zero.
		float scale = span > 0 ? getWidth() / span : 1;
		mPath.reset();
		mPath.moveTo(0, ys[0]);
		for (int i = 1; i < n; i++) {
			mPath.lineTo((xs[i] - xs[0]) * scale, ys[i]);
		}
		canvas.drawPath(mPath, mLinePaint);
	}
}
