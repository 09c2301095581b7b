/*
 * Lists alarm clocks, one row per Clock, showing its time, its weekday text built by
 * Tools.getWeekText from a weekday string array, and an on/off switch. Flipping a switch sends
 * SendData.clockData to each connected device held in the static fields of HomeActivity and three
 * fragments. It then stores the new flag in the list entry and writes that entry through WeekDao.
 * getSelected exposes the position-to-on map that getView fills while binding.
 */
package com.jalribex.shouhuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.HomeActivity;
import com.jalribex.shouhuan.customview.ShSwitchView;
import com.jalribex.shouhuan.db.WeekDao;
import com.jalribex.shouhuan.entity.Clock;
import com.jalribex.shouhuan.fragment.EcgHomeFrangment;
import com.jalribex.shouhuan.fragment.Frangmentb018;
import com.jalribex.shouhuan.fragment.Frangmentj087;
import com.jalribex.shouhuan.utils.SendData;
import com.jalribex.shouhuan.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class ClockAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private ArrayList<Clock> clocks;
	private String[] weeks;
	/**
	 * Holds position to on/off for rows bound so far, so it covers only positions already shown.
	 */
	private HashMap<Integer, Boolean> hashMap;
	private WeekDao weekDao;
	public ClockAdapter(Context context,ArrayList<Clock> clocks){
		inflater = LayoutInflater.from(context);
		this.clocks = clocks;
		weeks = context.getResources().getStringArray(R.array.weekarray2);
		hashMap = new HashMap<Integer, Boolean>();
		weekDao = new WeekDao(context);
	}
	@Override
	public int getCount() {
		return clocks.size();
	}
	
	/**
	 * Copies day, flag and time into the existing entry at index clock.getId(), so a clock's id
	 * must equal its list position; for example, id 2 updates the third row.
	 */
	public void update(Clock clock){
		int id = clock.getId();
		Clock oldClock = clocks.get(id);

		oldClock.setDay(clock.getDay());
		oldClock.setFlag(clock.getFlag());
		oldClock.setTime(clock.getTime());
		notifyDataSetChanged();
	}

	@Override
	public Clock getItem(int position) {
		return clocks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public HashMap<Integer, Boolean> getSelected() {
		return hashMap;
	}
	
	/**
	 * Keeps the given list itself, so later changes the caller makes to it show after the next
	 * refresh.
	 */
	public void updateClock(ArrayList<Clock> clocks){
		this.clocks = clocks;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listitem_clock,null);
				holder.tv_time = (TextView) convertView.findViewById(R.id.textView_clockitem_time);
				holder.tv_week = (TextView) convertView.findViewById(R.id.textView_clockitem_week);
				holder.switchView = (ShSwitchView) convertView.findViewById(R.id.shSwitchView_clock_item);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Clock clock  = clocks.get(position);
			holder.tv_time.setText(clock.getTime());
			holder.tv_week.setText(Tools.getWeekText(clock.getDay(),weeks));
			
			// A recycled row still carries the listener for its previous position, so a new
			// listener that captures this clock and position is set on each bind.
			holder.switchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
				
				@Override
				public void onSwitchStateChange(boolean isOn) {
					// Each connected device gets the same packet, and each send runs on its own
					// thread so sendData stays off the UI thread.
					if(HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected()){
						new Thread(){
							public void run() {
								HomeActivity.mDevice.sendData(SendData.clockData(clock, isOn));
							};
						}.start();
					}
					
					
					if(EcgHomeFrangment.mDevice != null && EcgHomeFrangment.mDevice.isConnected()){
						new Thread(){
							public void run() {
								EcgHomeFrangment.mDevice.sendData(SendData.clockData(clock, isOn));
							};
						}.start();
					}
					
					if(Frangmentb018.mDevice != null && Frangmentb018.mDevice.isConnected()){
						new Thread(){
							public void run() {
								Frangmentb018.mDevice.sendData(SendData.clockData(clock, isOn));
							};
						}.start();
					}
					
					if(Frangmentj087.mDevice != null && Frangmentj087.mDevice.isConnected()){
						new Thread(){
							public void run() {
								Frangmentj087.mDevice.sendData(SendData.clockData(clock, isOn));
							};
						}.start();
					}
					
					// Flag 1 means on and 0 means off; the entry is then stored with
					// WeekDao.updateClock.
					if(isOn){
						clocks.get(position).setFlag(1);
					}else {
						clocks.get(position).setFlag(0);
					}
					weekDao.updateClock(clocks.get(position));
				}
			});
			
			// Any nonzero flag counts as on.
			if(clock.getFlag()==0){
				hashMap.put(position, false);
				holder.switchView.setOn(false);
			}else {
				hashMap.put(position, true);
				holder.switchView.setOn(true);
			}
		return convertView;
	}

	class ViewHolder{
		public TextView tv_time,tv_week;
		public ShSwitchView switchView;
	}
}
