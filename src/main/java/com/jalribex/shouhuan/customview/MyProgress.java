/*
 * Draws a horizontal pill-shaped progress bar: a white stroked outline and a filled bar inside it
 * whose right end moves with the progress fraction. The constructor fixes all geometry in pixels
 * from dp values, and init builds the paints and the fixed rectangles from that geometry. onDraw
 * paints the outline first and the fill over it. update stores a new fraction and schedules a
 * redraw, and the fill is recomputed from that fraction on every draw.
 */
package com.jalribex.shouhuan.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalribex.shouhuan.utils.ScreenUtils;

public class MyProgress extends View {

	// 外圈的颜色
	private int outColor = Color.WHITE;
	// 内部圆圈的颜色
	private int insideColor = Color.parseColor("#33d7f0");
	private Paint outPaint;
	private Paint insidePaint;
	private RectF insideF;
	private int radius;
	private RectF outF;
	private RectF outEndF;
	private int width;
	private int height;
	private int outWidth;
	// 进度
	private float progress = 0;

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
			previewLayout(context);
		} else {
			// radius is half the bar height. width and height are the centre of the left end cap
			// rather than the view size, and outWidth is the distance between the two cap centres,
			// so the outline spans from width - radius to width + outWidth + radius.
			radius = ScreenUtils.dip2px(context, 5);
			width = ScreenUtils.dip2px(context, 10);
			height = ScreenUtils.dip2px(context, 10);
			outWidth = ScreenUtils.dip2px(context, 170);
			init();
		}
	}

	// 预览页面
	private void previewLayout(Context context) {
		TextView tv = new TextView(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
		tv.setLayoutParams(params);
		tv.setGravity(Gravity.CENTER);
		tv.setText(this.getClass().getSimpleName());
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(Color.GRAY);

	}

	// 初始化尺寸
	private void init() {
		// 外圈画笔
		outPaint = new Paint();
		outPaint.setStyle(Paint.Style.STROKE);
		// 开启抗锯齿
		outPaint.setAntiAlias(true);
		outPaint.setStrokeWidth(2);
		outPaint.setColor(outColor);
		// 内部画笔
		insidePaint = new Paint();
		insidePaint.setAntiAlias(true);
		insidePaint.setColor(insideColor);
		insideF = new RectF();
		// Inset by one pixel at the left, top and bottom so the fill sits inside the 2-pixel
		// outline stroke.
		insideF.set(width - radius + 1, height - radius + 1, width + radius, height + radius - 1);
		outF = new RectF();
		outEndF = new RectF();
		outF.set(width - radius, height - radius, width + radius, height + radius);
		outEndF.set(width + outWidth - radius, height - radius, width + outWidth + radius, height + radius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制外圈
		drawOut(canvas);
		// 绘制内部
		drawInside(canvas);
	}

	// 更新进度
	public void update(float f) {
		progress = f;
		// postInvalidate schedules the redraw, so the fraction can be set from a non-UI thread.
		postInvalidate();
	}

	// 绘制内部
	private void drawInside(Canvas canvas) {
		// Fractions below 0.1 are raised to 0.1 and stored back, so even a small value still draws
		// both rounded caps.
		if (progress < 0.1) {
			progress = 0.1f;
		}
		canvas.drawArc(insideF, 90, 180, false, insidePaint);
		Rect rect = new Rect();
		// The fill ends at width + progress * outWidth. With progress 0.5 and outWidth 170dp it
		// ends 85dp right of the left cap centre, and the right half-disk drawn next is centred at
		// that point.
		rect.set(width, height - radius + 1, (int) (width + progress * outWidth), height + radius - 1);
		canvas.drawRect(rect, insidePaint);
		RectF rectf = new RectF();
		rectf.set(width + progress * outWidth - radius, height - radius + 1, width + progress * outWidth + radius, height + radius - 1);
		canvas.drawArc(rectf, 270, 180, false, insidePaint);
	}

	// 绘制外圈
	private void drawOut(Canvas canvas) {
		// 绘制半圆
		canvas.drawArc(outF, 90, 180, false, outPaint);
		// 绘制横线
		canvas.drawLine(width, height + radius, width + outWidth, height + radius, outPaint);
		// 上
		canvas.drawLine(width, height - radius, width + outWidth, height - radius, outPaint);
		// 绘制右半圆
		canvas.drawArc(outEndF, 270, 180, false, outPaint);
	}

}
