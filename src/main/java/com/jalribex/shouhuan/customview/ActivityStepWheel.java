/*
 * Two-wheel picker for a step target: the left wheel offers 100 to 10000 in steps of 100, and the
 * right wheel shows one fixed unit label. The constructor only inflates the layout and builds the
 * lists. Adapters and listeners are attached in initView, which runs only from setStep, so setStep
 * must be called before getStep or any scrolling. Change and scroll-finished callbacks both
 * restyle the adapter's item views so that the text equal to the selected item is large and orange
 * and the rest are small and black. getStep reads the left wheel's current text back as a number.
 */
package com.jalribex.shouhuan.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.adapter.WheelAdapter;
import com.jalribex.shouhuan.wheel.widget.views.OnWheelChangedListener;
import com.jalribex.shouhuan.wheel.widget.views.OnWheelScrollListener;
import com.jalribex.shouhuan.wheel.widget.views.WheelView;

import java.util.ArrayList;

public class ActivityStepWheel extends LinearLayout implements OnWheelChangedListener,OnWheelScrollListener {
	private WheelView step1,step2;
	private Context context;
	private int current1,current2,current3,current4,current5;
	private ArrayList<String> list,list1;
	public ActivityStepWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		list=new ArrayList<String>();
		list1=new ArrayList<String>();
		list1.add("步");
		// Fills the list with "100" through "10000": i runs from 1 to 100, so index n holds
		// (n+1)*100.
		for (int i = 1; i < 101; i++) {
			list.add(i*100+"");
		}
		View view = LayoutInflater.from(context).inflate(R.layout.layout_alarmstep_wheel, null);
		step1=(WheelView) view.findViewById(R.id.wheelView_step1);
		step2=(WheelView) view.findViewById(R.id.wheelView_step2);
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		addView(view);
	}
	private void initView(Context context) {
		WheelAdapter adapter1 = new WheelAdapter(context, list, current1, 24, 14);
		WheelAdapter adapter2 = new WheelAdapter(context, list1, 0, 24, 14);
		step1.setViewAdapter(adapter1);
		step1.setVisibleItems(7);
		step1.addChangingListener(this);
		step1.addScrollingListener(this);
		step1.setCurrentItem(current1);
		step2.setViewAdapter(adapter2);
		step2.addChangingListener(this);
		step2.addScrollingListener(this);
		step2.setVisibleItems(7);
		step2.setCurrentItem(0);
	}
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		WheelAdapter adapter = (WheelAdapter) wheel.getViewAdapter();
		setTextviewSize((String) adapter.getItemText(wheel.getCurrentItem()), adapter);
	}
	/**
	 * Matching is by text, so every item view whose text equals the selected text gets the large
	 * orange style.
	 */
	private void setTextviewSize(String curriteItemText, WheelAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(24);
				textvew.setTextColor(Color.parseColor("#fa5528"));
			} else {
				textvew.setTextColor(Color.BLACK);
				textvew.setTextSize(14);
			}
		}
	}
	public void setStep(String step){
		// The step must match an entry exactly: "500" gives index 4, while text not in the list
		// gives -1.
		current1=list.indexOf(step);
		initView(context);
	}

	/**
	 * 返回步数
	 */
	public String getStep(){
		// Round-trips through Integer so the result is the numeric form of the selected entry;
		// text that is not a number would throw NumberFormatException here.
		int s = Integer.valueOf(getItemText(step1));
		return s+"";
	}
	
	public String getItemText(WheelView wheel) {
		WheelAdapter adapter = (WheelAdapter) wheel.getViewAdapter();
		return (String) adapter.getItemText(wheel.getCurrentItem());
	}



	@Override
	public void onScrollingStarted(WheelView wheel) {
	}



	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Repeats the highlight once scrolling settles, so the item the wheel came to rest on is
		// the one styled as selected.
		WheelAdapter adapter = (WheelAdapter) wheel.getViewAdapter();
		setTextviewSize((String) adapter.getItemText(wheel.getCurrentItem()), adapter);
	}
	
}
