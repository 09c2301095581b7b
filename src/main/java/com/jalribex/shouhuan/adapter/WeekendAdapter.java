/*
 * Lists day names from a string array, each with a checkbox, and tracks checked days by index 0 to
 * 6 in hashMap. The constructor and setPostion check exactly the indexes found in the given list.
 * The checkboxes write changes back into the map, and getCheckItem reads the checked indexes out.
 */
package com.jalribex.shouhuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WeekendAdapter  extends BaseAdapter{

	private String[] weekarray ;
	private LayoutInflater inflater;
	/**
	 * Holds an entry for every index from 0 to 6, because getView and getCheckItem unbox the
	 * stored value.
	 */
	private  HashMap<Integer, Boolean> hashMap = null; 
	
	public WeekendAdapter(Context context,ArrayList<Integer> list){
		inflater = LayoutInflater.from(context);
		weekarray = context.getResources().getStringArray(R.array.weekarray2);
		hashMap = new HashMap<Integer, Boolean>();
		for(int i=0;i<7;i++){
			if(list.contains(i)){
				hashMap.put(i, true);
			}else{
				hashMap.put(i, false);
			}
		}
	}
	
	@Override
	public int getCount() {
		return weekarray.length;
	}

	@Override
	public String getItem(int position) {
		return weekarray[position];
	}

	/**
	 * List values outside 0 to 6 are ignored, so [1, 3, 9] checks days 1 and 3 and clears the
	 * rest.
	 */
	public void setPostion(ArrayList<Integer> postion){
		for(int i=0;i<7;i++){
			if(postion.contains(i)){
				hashMap.put(i, true);
			}else{
				hashMap.put(i, false);
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Gives the checked indexes in ascending order, for example [0, 5].
	 */
	public ArrayList<Integer> getCheckItem(){
		ArrayList<Integer> lists = new ArrayList<Integer>();
		for (int i = 0; i < 7; i++) {
			if(hashMap.get(i)){
				lists.add(i);
			}
		}
		return lists;
	}
	@Override
	public View getView(final int postion, View view, ViewGroup parent) {
		ViewHolder holder = null;
			if(view == null){
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.weekenditem, null);
				holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox_week_item);
				holder.tv = (TextView) view.findViewById(R.id.tv_week_item);
				view.setTag(holder);
			}else {
				holder = (ViewHolder) view.getTag();
			}
			holder.tv.setText(weekarray[postion]);
			
			// This is set before setChecked so a recycled box writes to this row's key. setChecked
			// fires it only when the state changes, and then it stores the same value again.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					hashMap.put(postion, isChecked);  
				}
			});
			holder.checkBox.setChecked(hashMap.get(postion));
		return view;
	}
	
	class ViewHolder{
		public CheckBox checkBox;
		public TextView tv;
	}
}
