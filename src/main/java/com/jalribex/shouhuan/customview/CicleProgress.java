/*
 * Draws a step-progress ring: a white glowing disc, a thin arc that starts at the bottom and
 * sweeps clockwise by the progress angle, and a small glowing ball at the arc's end. The centre x
 * is half the screen width and the centre y is half the measured height. Progress is held as
 * endAngel in degrees. startAnim animates it through setProgress, while update sets it at once and
 * moves the animation start point to match. The colour of the arc and ball can be swapped at
 * runtime.
 */
package com.jalribex.shouhuan.customview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.utils.ScreenUtils;

public class CicleProgress extends View{
	private  Paint progressPaint,ballPaint,bgCiclePaint;
	private float  endAngel = 0,cicleRadius;//滑动的角度
	private RectF rectF;
	private int ballColor,width,height,bigSqure,outCicleSqure,txtSize,strokeWidth,blurWidth,blurWitdhOut;
	
	private String topTxt="步数",bottomTxt="0";
	
	public CicleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array=context.obtainStyledAttributes(attrs, R.styleable.mCicleProgress);
		// Index 0 of the styleable sets the ball colour, falling back to the chart colour
		// resource; the arc starts with the resource colour either way.
		ballColor = array.getColor(0, getResources().getColor(R.color.Home_activitychart_color));
		array.recycle();
		width=ScreenUtils.getScreenWidth(context)/2;
		bigSqure=ScreenUtils.dip2px(context, 70);
		outCicleSqure=bigSqure+ScreenUtils.dip2px(context, 10);
		height=bigSqure+ScreenUtils.dip2px(context, 30);
		strokeWidth=ScreenUtils.dip2px(context, 2);
		cicleRadius = ScreenUtils.dip2px(context, 6);
		txtSize=ScreenUtils.dip2px(context, 20);
		blurWidth = ScreenUtils.dip2px(context, 3);
		blurWitdhOut=ScreenUtils.dip2px(context, 12);
		init();
	}
	private void init(){
		rectF = new RectF();
		progressPaint = new Paint();
		progressPaint.setColor(getResources().getColor(R.color.Home_activitychart_color));//进度条颜色
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setAntiAlias(true);
		progressPaint.setStrokeWidth(strokeWidth);
		ballPaint = new Paint();
		ballPaint.setColor(ballColor);
		ballPaint.setAntiAlias(true);
		ballPaint.setTextSize(txtSize);
		// Shadow layers on shapes need a software layer when hardware acceleration is on, which is
		// why the layer type is switched before each setShadowLayer.
		setLayerType(LAYER_TYPE_SOFTWARE, ballPaint);  
		ballPaint.setShadowLayer(blurWidth, 0, 0, ballColor);  
		
		bgCiclePaint=new Paint();
		bgCiclePaint.setColor(Color.WHITE);
		bgCiclePaint.setAntiAlias(true);
		setLayerType(LAYER_TYPE_SOFTWARE, bgCiclePaint);  
		bgCiclePaint.setShadowLayer(blurWitdhOut, 0,0, Color.WHITE);  
		bgCiclePaint.setTextSize(txtSize*2);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The arc's radius is bigSqure, while the white disc behind it uses outCicleSqure, which
		// is 10dp larger.
		rectF.set(width-bigSqure, height-bigSqure, width+bigSqure, height+bigSqure);
		canvas.drawCircle(width,height,outCicleSqure, bgCiclePaint);
		
		canvas.drawArc(rectF, 90, endAngel, false, progressPaint);
		drawCicle(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int mheight=MeasureSpec.getSize(heightMeasureSpec);
		// Only height is updated here, to half the measured height; it becomes the vertical centre
		// used by onDraw and drawCicle.
		height=mheight/2;
	}
	private void drawCicle(Canvas canvas){
		// Places the ball at the arc's end: angle 0 gives (width, height + bigSqure), the bottom
		// where the arc starts, and 90 gives (width - bigSqure, height), the left side, matching
		// the clockwise sweep from 90 degrees.
		float variableX =  (float) Math.sin(endAngel*Math.PI/180);
		float variableY =  (float) Math.cos(endAngel*Math.PI/180);
		float x=variableX*bigSqure;
		float y=variableY*bigSqure;
		canvas.drawCircle(width-x, height+y, cicleRadius, ballPaint);
	}
	public void setProgress(float progress){
		endAngel=360*progress;
		postInvalidate();
	}
	
	private float start=0;
	/**
	 * 计算角度开始动画
	 * @param end
	 */
	public void startAnim(float end) {
		if(start!=end){
			// start moves to the new target before the animation runs, so a call made during an
			// animation begins from the previous target rather than from the angle on screen.
			ObjectAnimator animator=ObjectAnimator.ofFloat(CicleProgress.this, "progress", start,end);
			start=end;
			AnimatorSet animatorSet = new AnimatorSet();
	        // The 800ms duration and decelerating interpolator are set on the set, which applies
	        // them to the one animator it plays.
	        animatorSet.setDuration(800);
	        animatorSet.setInterpolator(new DecelerateInterpolator());
	        animatorSet.setTarget(CicleProgress.this);
	        animatorSet.play(animator);
	        animatorSet.start();
		}
	}
	
	/**
	 * 设置底部文字
	 * @param step
	 */
	public void setBottomText(int step){
		this.bottomTxt=String.valueOf(step);
		postInvalidate();
	}

	public void update(int step, float progress) {
		this.bottomTxt=String.valueOf(step);
		endAngel=360*progress;
		// Keeping start in step means a later startAnim animates from this progress instead of
		// jumping back to an older target.
		start=progress;
		postInvalidate();
	}
	/**
	 * 改变运动圈圈颜色
	 * @param color
	 */
	public void changeCicleColor(int color){
		progressPaint.setColor(color);
		ballPaint.setColor(color);
		// The shadow colour is set again because setShadowLayer takes its own colour, separate
		// from the paint colour.
		ballPaint.setShadowLayer(blurWidth, 0, 0, color);
		postInvalidate();
	}

	public void update(int sleepTime,String bottomString,String topString) {
		this.bottomTxt=bottomString;
		this.topTxt=topString;
		postInvalidate();
	}
	
}
