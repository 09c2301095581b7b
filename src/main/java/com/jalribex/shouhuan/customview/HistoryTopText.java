/*
 * Draws a two-row header for seven chart columns: a date label on top and a weekday character
 * beneath. The column for the current day is coloured by whether activity or sleep data is shown.
 * Columns are centred at x = width/8 * (i+1) for i from 0 to 6, leaving the first eighth empty.
 * setText supplies the labels and picks the highlighted column, while changeType and changeDate
 * alter only the colour choice and redraw.
 */
package com.jalribex.shouhuan.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.utils.ScreenUtils;

import lecho.lib.hellocharts.util.Utils;

public class HistoryTopText extends View {

	private int textSize;
	private int height,width,dividerWidth;
	private TextPaint txtPaint;
	/**
	 * Index 0 is blank, and onDraw reads from index 1, pairing column i with text[i+1].
	 */
	private String[] text = {" ", "一", "二", "三", "四", "五", "六", "日"};
	private String[] weekString;
	private int currentDay;
	
	public static final int ACTIVITY=0;
	public static final int SLEEP=1;
	
	private int showType;

	public HistoryTopText(Context context) {
		this(context, null);
	}

	public HistoryTopText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		width=ScreenUtils.getScreenWidth(context);
		weekString=new String[8];
		textSize=Utils.sp2px(context.getResources().getDisplayMetrics().scaledDensity, 12);
		dividerWidth=ScreenUtils.dip2px(context, 5);
		height=ScreenUtils.dip2px(context, 25);
		initPaint();
	}

	public HistoryTopText(Context context, AttributeSet attrs) {
		super(context, attrs);
		width=ScreenUtils.getScreenWidth(context);
		weekString=new String[8];
		textSize=Utils.sp2px(context.getResources().getDisplayMetrics().scaledDensity, 12);
		dividerWidth=ScreenUtils.dip2px(context, 5);
		height=ScreenUtils.dip2px(context, 25);
		initPaint();
	}
	private void initPaint(){
		txtPaint = new TextPaint();
		txtPaint.setTextSize(textSize);
		txtPaint.setAntiAlias(true);
		txtPaint.setTextAlign(Paint.Align.CENTER);
		txtPaint.setColor(getResources().getColor(R.color.Home_charttext_color));
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < 7; i++) {
			if(i!=currentDay){
				txtPaint.setColor(getResources().getColor(R.color.Home_charttext_color));
			}else{
				if(showType==ACTIVITY){
					txtPaint.setColor(getResources().getColor(R.color.history_activity_chart_checked));
				}else{
					txtPaint.setColor(getResources().getColor(R.color.history_sleep_chart_checked));
				}
			}
			// Dashes become dots and the first three characters are dropped: "ab-cd-ef" becomes
			// "ab.cd.ef", then "cd.ef". Each of the seven entries read needs at least three
			// characters.
			canvas.drawText(weekString[i].replace("-", ".").substring(3),width/8*(i+1),height,txtPaint);
			// The second row's baseline sits one text size plus 5dp below the first row's
			// baseline.
			canvas.drawText(text[i+1],width/8*(i+1),height+dividerWidth+textSize,txtPaint);
		}
	}
	
	public void setText(String[] weekString,String currentDay,int type){
		this.weekString=weekString;
		// If several entries match, the last one wins; if none match, the column highlighted
		// before is kept.
		for(int i=0;i<weekString.length;i++){
			String s=weekString[i];
			if(s.equals(currentDay)){
				this.currentDay=i;
			}
		}
		this.showType=type;
		postInvalidate();
	}

	/**
	 * 切换图表数据类型
	 * @param showType
	 */
	public void changeType(int showType) {
		this.showType=showType;
		postInvalidate();
	}
	
	public void changeDate(int date){
		currentDay=date;
		postInvalidate();
	}
}
