/*
 * Draws a sleep column chart: eight axis labels along the bottom, a horizontal axis line, and one
 * narrow column per data entry, tall for entries with deep sleep and shorter for light sleep.
 * Vertical positions are derived from the measured height while drawing, so onDraw must run the
 * label and axis steps before the columns, which read the axis line those steps set. updateData
 * replaces the list and redraws. When there are no usable entries, a tip message is drawn instead
 * of columns.
 */
package com.jalribex.shouhuan.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.entity.SportData;
import com.jalribex.shouhuan.utils.ScreenUtils;

import java.util.ArrayList;

/**
 *	柱状图。。。。
 */
public class MyColumnView extends View{
	/**
	 * axesLine and tips are computed during drawing; the constructor's axesBottom is overwritten
	 * in drawAxesText.
	 */
	private int axesLine,axesWidth,axesBottom,deepColumnTop,lightColumnTop,tips;
	private Paint mAxesPaint,mAxesTextPaint,mColumnPaint,mTipsPaint;
	private int colorDeepSleep,colorLightSleep,colorAxesText=-1,colorAxes=-1;
	private ArrayList<SportData> datas;
	private int height;
	public MyColumnView(Context context,  AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyColumnChatView);
		// Styleable index 1 sets the deep-sleep colour, index 2 the light-sleep colour, and index
		// 0 sets both the axis text and axis line colours.
		colorDeepSleep  = array.getColor(1,Color.parseColor("#97A7E1"));
		colorLightSleep = array.getColor(2,Color.parseColor("#CAD3F0"));
		colorAxesText  = array.getColor(0,Color.parseColor("#999999"));
		colorAxes = array.getColor(0,Color.parseColor("#999999"));
		
		mAxesPaint = new Paint();
		mAxesPaint.setColor(colorAxes);
		mAxesPaint.setAntiAlias(true);
		mAxesPaint.setStrokeWidth(ScreenUtils.dip2px(context, 1));
		mAxesTextPaint = new Paint();
		mAxesTextPaint.setColor(colorAxesText);
		mAxesTextPaint.setAntiAlias(true);
		mAxesTextPaint.setTextSize(ScreenUtils.dip2px(context, 12));
		mColumnPaint = new Paint();
		mColumnPaint.setAntiAlias(true);
		mTipsPaint = new Paint();
		mTipsPaint.setAntiAlias(true);
		mTipsPaint.setColor(Color.parseColor("#999999"));
		mTipsPaint.setTextAlign(Paint.Align.CENTER);
		mTipsPaint.setTextSize(ScreenUtils.dip2px(context, 14));
		
		axesWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 32);
		
		axesBottom=ScreenUtils.dip2px(context, 170);
		deepColumnTop=ScreenUtils.dip2px(context, 40);
		lightColumnTop=ScreenUtils.dip2px(context, 100);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawAxesText(canvas);
		drawAxes(canvas);
		drawColumn(canvas);
	}
	
	public void updateData(ArrayList<SportData> datas){
		this.datas=datas;
		postInvalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 // The spec sizes are taken as they are, whatever the mode; height feeds the axis and
		 // column positions.
		 height = MeasureSpec.getSize(heightMeasureSpec);
		int width=MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
	}
	/**
	 * 画柱状,深睡的柱状比浅睡的高
	 * @param canvas
	 */
	private void drawColumn(Canvas canvas) {
		// The axis width is split into 96 equal slots, and entry i spans i*columnSpace to
		// (i+1)*columnSpace, so only the first 96 entries land within the axis width.
		float columnSpace = axesWidth/96f;
		tips=axesLine-ScreenUtils.dip2px(getContext(), 15);
		boolean hasData=false;
		if(datas==null || datas.size()==0){
			canvas.drawText("今日还未产生睡眠数据哦！", axesWidth/2, tips, mTipsPaint);
		}else{
			for(int i=0;i<datas.size();i++){
				int type = datas.get(i).getType();
				// Only entries of type 0 count. Any such entry sets hasData even when both sleep
				// values are zero; it then draws no column but still suppresses the tip.
				if(type==0){
					hasData=true;
					// Deep sleep takes precedence: a non-zero deep value gives a column from 40dp
					// down, otherwise a non-zero light value gives one from 100dp. Both end 1dp
					// above the axis line.
					if(datas.get(i).getDeepSleep()!=0){
						mColumnPaint.setColor(colorDeepSleep);
						canvas.drawRect(i*columnSpace, deepColumnTop,(i+1)*columnSpace,(axesLine-ScreenUtils.dip2px(getContext(), 1)) , mColumnPaint);
					}else if(datas.get(i).getLightSleep()!=0){
						mColumnPaint.setColor(colorLightSleep);
						canvas.drawRect(i*columnSpace, lightColumnTop,(i+1)*columnSpace,(axesLine-ScreenUtils.dip2px(getContext(), 1)), mColumnPaint);
					}
				}
			}
			if(!hasData){
				canvas.drawText("今日还未产生睡眠数据哦！", axesWidth/2, tips, mTipsPaint);
			}
		}
		
	}
	/**
	 * 画坐标的文字,高度取决于图表高度
	 * @param canvas
	 */
	private void drawAxesText(Canvas canvas) {
		axesBottom=height-ScreenUtils.dip2px(getContext(), 5);
		float axesSpace=axesWidth/8f;
		// Labels run 12, 15, 18, 21 for i from 0 to 3 via (i+4)*3, and 0, 3, 6, 9 for i from 4 to
		// 7 via (i-4)*3, spaced an eighth of the axis width apart.
		for(int i=0;i<8;i++){
			if(i<4){
				canvas.drawText((i+4)*3 + "", i*axesSpace, axesBottom, mAxesTextPaint);
			}else{
				canvas.drawText((i-4)*3 + "", i*axesSpace, axesBottom, mAxesTextPaint);
			}
		}
	}
	/**
	 * 画坐标线,高度取决于图表高度
	 * @param canvas
	 */
	private void drawAxes(Canvas canvas) {
		// The axis line sits 20dp above the bottom, while the labels' baseline is 5dp above the
		// bottom, so the labels fall below the line.
		axesLine=height-ScreenUtils.dip2px(getContext(), 20);
		canvas.drawLine(0, axesLine, axesWidth, axesLine, mAxesPaint);
	}
}
