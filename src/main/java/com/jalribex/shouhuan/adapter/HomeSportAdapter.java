/*
 * Shows a timeline of SportData rows with a time bucket, a type label (0 sleep, 1 activity, 2
 * sitting) and, for sleep rows, deep and light sleep durations. Each label after the first gets a
 * suffix for the span between this row's time bucket and the previous row's. Sleep rows also get a
 * checkbox that shows or hides the second child of the row layout. updateData swaps in a new list
 * and redraws.
 */
package com.jalribex.shouhuan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.entity.SportData;
import com.jalribex.shouhuan.utils.DateUtil;

import java.util.ArrayList;

public class HomeSportAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Context context;
	private ArrayList<SportData> sportData;

	public HomeSportAdapter(Context context,ArrayList<SportData> sportData){
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.sportData = sportData;
	}
	
	@Override
	public int getCount() {
		return sportData.size();
	}

	@Override
	public SportData getItem(int position) {
		return sportData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateData(ArrayList<SportData> datas){
		this.sportData = datas;
		notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_home_sport, null);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.homeadapter_layout);
				holder.tv_deepSleep = (TextView) convertView.findViewById(R.id.textView_deepSleep);
				holder.tv_lightSleep = (TextView) convertView.findViewById(R.id.textView_lightSleep);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv_home_item);
				holder.home_tag = (CheckBox) convertView.findViewById(R.id.checkBox_home_item);
				holder.tv_time = (TextView) convertView.findViewById(R.id.textView_sport_time);
				holder.bt_type = (Button) convertView.findViewById(R.id.button_sport_type);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final SportData data = sportData.get(position);
			// A final copy so the checkbox listener can reach this row's layout.
			final ViewHolder holder1 = holder;
			holder.tv_time.setText(data.getTime_bucket());
			
			int type = data.getType();
			String time="";
			// Row 0 has no earlier record, so its label gets no suffix; for row 3 the suffix comes
			// from the time buckets of rows 3 and 2.
			if(position>0){
				time = setTime(position);
			}
			
			// Only the first row shows the image, and it is set both ways because rows are
			// recycled.
			if(position == 0){
				holder.iv.setVisibility(View.VISIBLE);
			}else{
				holder.iv.setVisibility(View.INVISIBLE);
			}
			
			// Checking makes the second child of the row layout visible; unchecking makes it
			// INVISIBLE, so it still keeps its space.
			holder.home_tag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					View view = holder1.layout.getChildAt(1);
					if(isChecked){
						view.setVisibility(View.VISIBLE);
					}else{
						view.setVisibility(View.INVISIBLE);
					}
				}
			});
			View view = holder.layout.getChildAt(1);
			// Sleep rows start collapsed on every bind, with the second child hidden and the box
			// unchecked.
			if(type == 0){
				view.setVisibility(View.INVISIBLE);
				holder.home_tag.setChecked(false);
				holder.bt_type.setText("Sleep"+time);
				holder.tv_deepSleep.setText("DeepSleep"+DateUtil.getSleepTime(data.getDeepSleep()));
				holder.tv_lightSleep.setText("LightSleep"+DateUtil.getSleepTime(data.getLightSleep()));
				holder.home_tag.setVisibility(View.VISIBLE);
				setLeftDrawable(R.drawable.home_sleep, holder.bt_type);
			}else if(type == 2){
				// GONE frees the second child's space, and the checkbox is hidden but keeps its
				// place.
				view.setVisibility(View.GONE);
				holder.bt_type.setText("Sitting"+time);
				holder.home_tag.setVisibility(View.INVISIBLE);
				setLeftDrawable(R.drawable.home_sit, holder.bt_type);
			}else if(type == 1){
				view.setVisibility(View.GONE);
				holder.bt_type.setText("Activity"+time);
				holder.home_tag.setVisibility(View.INVISIBLE);
				setLeftDrawable(R.drawable.home_run, holder.bt_type);
			}
		return convertView;
	}

	private void addView(View view,SportData data){
	}
	
	class ViewHolder{
		public TextView tv_deepSleep,tv_lightSleep,tv_time;
		public Button bt_type;
		public CheckBox home_tag;
		public LinearLayout layout;
		public ImageView iv;
	}

	private void removeView(ViewHolder holder){
			int count = holder.layout.getChildCount();
			if(count>1){
				holder.layout.removeViewAt(1);
			}
	}
	
	/**
	 * Gives the span between the time buckets of rows i and i-1, so i must be at least 1.
	 */
	private String setTime(int i){
		SportData st = sportData.get(i);
		SportData st2 = sportData.get(i-1);
		return DateUtil.getPeroidTime(st.getTime_bucket(), st2.getTime_bucket());
	}
	
	/**
	 * setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set to
	 * its minimum size first; the icon goes on the left and the other sides are cleared.
	 */
	private void setLeftDrawable(int id,Button bt){
		Drawable left_drawable = context.getResources().getDrawable(id);
		left_drawable.setBounds(0, 0, left_drawable.getMinimumWidth(), left_drawable.getMinimumHeight()); //设置边界
		bt.setCompoundDrawables(left_drawable, null, null, null); //设置左图标
	}
	
}
