/*
 * Binds "label:value" strings to rows, with the label and its colon on a button and the value in a
 * text view.
 */
package com.jalribex.shouhuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;

import java.util.ArrayList;

public class EcgAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private ArrayList<String> ecg;

	public EcgAdapter(Context context,ArrayList<String> ecg){
		inflater = LayoutInflater.from(context);
		this.ecg = ecg;
	}
	
	@Override
	public int getCount() {
		return ecg.size();
	}

	@Override
	public Object getItem(int position) {
		return ecg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.ecg_item, null);
			holder.tv_name = (Button) convertView.findViewById(R.id.textView_ecg_name);
			holder.tv_detail = (TextView) convertView.findViewById(R.id.textView_ecg_detail);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each entry needs text on both sides of a colon, or details[1] does not exist. Text after
		// a second colon is dropped, so "HR:72" shows "HR:" and "72", while "a:b:c" shows "a:" and
		// "b".
		String[] details = ecg.get(position).split(":");
		holder.tv_name.setText(details[0]+":");
		holder.tv_detail.setText(details[1]);
		return convertView;
	}	

	class ViewHolder{
		public Button tv_name;
		public TextView tv_detail;
	}
}
