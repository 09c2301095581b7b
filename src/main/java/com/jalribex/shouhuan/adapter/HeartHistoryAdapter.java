/*
 * Backs the heart-history list with strings in which the first "n" separates the date from the
 * time. getView splits each item at that mark and colours the selected row orange and every other
 * row grey. updateData and clear both reset the selection to -1, so an index chosen in old data
 * never highlights a row of new data. selected() and getSeleted() let the screen set and read the
 * chosen row.
 */
package com.jalribex.shouhuan.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;

/**
 * 心率记录列表：每项是 日期+"n"+时间，一行显示日期和时间，选中的一行高亮。
 */
public class HeartHistoryAdapter extends BaseAdapter {

	private ArrayList<String> datas = new ArrayList<String>();
	private LayoutInflater inflater;
	/** -1表示还没有选中的行 */
	private int selected = -1;

	public HeartHistoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void updateData(ArrayList<String> datas) {
		// Keeps the caller's list itself, not a copy, so later changes to it show up at the next
		// notify.
		this.datas = datas;
		selected = -1;
		notifyDataSetChanged();
	}

	public void clear() {
		datas = new ArrayList<String>();
		selected = -1;
		notifyDataSetChanged();
	}

	public void selected(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	public int getSeleted() {
		return selected;
	}

	/**
	 * 返回该项"n"后面的时间，位置无效时返回""
	 */
	public String getTime(int position) {
		if (position < 0 || position >= datas.size()) {
			return "";
		}
		String item = datas.get(position);
		// Everything after the first "n", e.g. "dayn12:30" gives "12:30"; an item with no "n" has
		// indexOf -1 and is returned whole.
		return item.substring(item.indexOf("n") + 1);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public String getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_hearthistory, parent, false);
			holder = new ViewHolder();
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_item_hearthistory_date);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_item_hearthistory_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String item = datas.get(position);
		// The date is the text before the first "n", so each item must contain an "n"; otherwise
		// substring(0, -1) throws.
		holder.tv_date.setText(item.substring(0, item.indexOf("n")));
		holder.tv_time.setText(getTime(position));
		// Rows are recycled, so the colour is set on every bind, not only on inflate; otherwise a
		// reused row would keep an earlier highlight.
		int color = position == selected ? Color.parseColor("#FA5528") : Color.parseColor("#646464");
		holder.tv_date.setTextColor(color);
		holder.tv_time.setTextColor(color);
		return convertView;
	}

	class ViewHolder {
		TextView tv_date;
		TextView tv_time;
	}
}
