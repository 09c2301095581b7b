package com.jalribex.shouhuan.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalribex.shouhuan.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;

/**
 * Text items for a WheelView: one TextView per item, the item at currentItem drawn at maxTextSize
 * in orange, the others at minTextSize in black. getTestViews returns every TextView made so far,
 * so the screens can restyle them when the wheel moves.
 */
public class WheelAdapter implements WheelViewAdapter {

	private Context context;
	private ArrayList<String> list;
	private int currentItem;
	private int maxTextSize;
	private int minTextSize;
	private ArrayList<View> testViews = new ArrayList<View>();

	public WheelAdapter(Context context, ArrayList<String> list, int currentItem, int maxTextSize, int minTextSize) {
		this.context = context;
		this.list = list;
		this.currentItem = currentItem;
		this.maxTextSize = maxTextSize;
		this.minTextSize = minTextSize;
	}

	@Override
	public int getItemsCount() {
		return list.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			int padding = (int) (2 * context.getResources().getDisplayMetrics().density);
			textView.setPadding(0, padding, 0, padding);
			testViews.add(textView);
		}
		textView.setText(list.get(index));
		if (index == currentItem) {
			textView.setTextSize(maxTextSize);
			textView.setTextColor(Color.parseColor("#fa5528"));
		} else {
			textView.setTextSize(minTextSize);
			textView.setTextColor(Color.BLACK);
		}
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new TextView(context);
	}

	public CharSequence getItemText(int index) {
		return list.get(index);
	}

	/** 已经创建的所有条目TextView */
	public ArrayList<View> getTestViews() {
		return testViews;
	}

	// 数据不会变，不需要通知
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
