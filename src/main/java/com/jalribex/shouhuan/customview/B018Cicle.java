/*
 * Draws a circular progress ring around a centre image: two translucent filled discs, the image,
 * and a red arc whose sweep follows the progress value. The centre x is half the screen width,
 * fixed in the constructor, while the centre y is half the measured height taken in onMeasure.
 * setProgress turns a 0..1 fraction into degrees and redraws. startAnim drives it through
 * ObjectAnimator, which finds setProgress from the "progress" property name.
 */
package com.jalribex.shouhuan.customview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.utils.ScreenUtils;

public class B018Cicle extends View{
	private Paint bigPaint,smallPaint;
	private float  endAngel = 0;//滑动的角度
	private RectF rectF;
	private int width,height,bigSqure;
	private Bitmap bitmap;
	private int colorOut=Color.parseColor("#60ffffff"), colorInt=Color.parseColor("#a0ffffff");
	private Context context;
	private int strokeWidth;
	public B018Cicle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		width=ScreenUtils.getScreenWidth(context)/2;
		bigSqure=ScreenUtils.dip2px(context, 100);
		height=bigSqure+ScreenUtils.dip2px(context, 30);
		strokeWidth = ScreenUtils.dip2px(context, 5);
		init();
	}
	private void init(){
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b018_cicle_center);
		bigPaint = new Paint();
		bigPaint.setStrokeWidth(2);
		bigPaint.setStyle(Paint.Style.FILL);
		bigPaint.setAntiAlias(true);
		rectF = new RectF();
		smallPaint = new Paint();
		smallPaint.setColor(Color.parseColor("#ef5132"));
		smallPaint.setStyle(Paint.Style.STROKE);
		smallPaint.setAntiAlias(true);
		smallPaint.setStrokeWidth(ScreenUtils.dip2px(context, 4));
		smallPaint.setStrokeCap(Paint.Cap.ROUND);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				int mwidth = MeasureSpec.getSize(widthMeasureSpec);
				height = MeasureSpec.getSize(heightMeasureSpec);
				setMeasuredDimension(mwidth, height);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The arc bounds reach 1dp beyond the outer disc's radius (half the image size plus seven
		// stroke widths), so the arc sits just outside that disc.
		int hegithSpace=bitmap.getHeight()/2+strokeWidth*7+ScreenUtils.dip2px(context, 1);
		int space=bitmap.getWidth()/2+strokeWidth*7+ScreenUtils.dip2px(context, 1);
		rectF.set(width-space, height/2-hegithSpace, width+space, height/2+hegithSpace);
		bigPaint.setColor(colorOut);
		canvas.drawCircle(width, height/2, bitmap.getWidth()/2+strokeWidth*7,bigPaint);
		bigPaint.setColor(colorInt);
		canvas.drawCircle(width, height/2, bitmap.getWidth()/2+strokeWidth*5,bigPaint);
		// The image is drawn with bigPaint still carrying colorInt, so that colour's alpha also
		// applies to the bitmap.
		canvas.drawBitmap(bitmap, width-bitmap.getWidth()/2, height/2-bitmap.getHeight()/2, bigPaint);
		// Start angle 90 is the bottom of the circle, and positive sweeps run clockwise from
		// there.
		canvas.drawArc(rectF, 90, endAngel, false, smallPaint);
	}
	public void setProgress(float progress){
		// For example, progress 0.25 gives a 90 degree sweep, a quarter ring from the bottom round
		// to the left.
		endAngel=360*progress;
		postInvalidate();
	}
	/**
	 * Last animation target, so each new animation starts where the previous one was aimed, not
	 * where it was interrupted.
	 */
	private float start;
	public void startAnim(float end) {
		// Equal targets are skipped, so repeating the same value starts no animation.
		if(start!=end){
			ObjectAnimator animator=ObjectAnimator.ofFloat(B018Cicle.this, "progress", start,end);
			start=end;
			animator.setDuration(500).start();
		}
	}
}
