/*
 * Shows a fixed six-row report in which each row pairs a title with a value from HRV_des or hrv.
 */
package com.jalribex.shouhuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;

public class ReportAdapter extends BaseAdapter{
	private String[] title = {"心理压力","身体压力","综合压力指数","抗压能力","心脏功能年龄","交感-副交感神经"};
	private int[] HRV_des;
	private float hrv;
	
	private LayoutInflater inflater;

	/**
	 * HRV_des is read only at indexes 0 to 4, so it needs at least five entries; row 5 shows hrv
	 * instead.
	 */
	public ReportAdapter(Context ctx,int[] HRV_des,float hrv){
		inflater = LayoutInflater.from(ctx);
		this.HRV_des = HRV_des;
		this.hrv = hrv;
	}
	
	@Override
	public int getCount() {
		return title.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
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
			convertView = inflater.inflate(R.layout.item_report, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_report_item_title);
			holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_report_item_data);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Row 4 maps a code from 1 to 5 to an age-group label, and any other code falls back to
		// the label for code 1.
		if(position == 4){
			switch (HRV_des[position]) {
			case 1:
				holder.tv_detail.setText("青少年 ");
				break;
			case 2:
				holder.tv_detail.setText("青壮年 ");
				break;
			case 3:
				holder.tv_detail.setText("中年 ");
				break;
			case 4:
				holder.tv_detail.setText("年轻老人");
				break;
			case 5:
				holder.tv_detail.setText("老年 ");
				break;
			default:
				holder.tv_detail.setText("青少年 ");
				break;
			}
		}else if(position == 5){
			// Row 5 prints the float directly, so 12.5f shows as "12.5".
			holder.tv_detail.setText(hrv+"");
		}else {
			// Rows 0 to 3 print the raw integer.
			holder.tv_detail.setText(HRV_des[position]+"");
		}
		holder.tv_name.setText(title[position]);
		return convertView;
	}

	class ViewHolder {
		public TextView tv_name,tv_detail;
	}

}
