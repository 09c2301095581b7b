/*
 * Backs an expandable help list in which each title in arrayTitle is a group with exactly one
 * child, the text at the same index in arrayText, so arrayText must be at least as long as
 * arrayTitle. setCheckItem picks one group, and getGroupView draws that title in the highlight
 * color and every other title in grey.
 */
package com.jalribex.shouhuan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;

/*向导适配器*/
public class HelpAdapter extends BaseExpandableListAdapter{
	private String[] arrayTitle,arrayText;	
	private LayoutInflater inflater;

	
 	public HelpAdapter(Context context,String[] arrayTitle,String arrayText[]){
		this.arrayText = arrayText ;
		this.arrayTitle = arrayTitle;
		inflater = LayoutInflater.from(context);
	}
 	
	@Override
	public int getGroupCount() {
		return arrayTitle.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public String getGroup(int groupPosition) {
		
		return arrayTitle[groupPosition];
	}
	/**
	 * Index of the highlighted group; -1 matches no group, so no title is highlighted until
	 * setCheckItem is called.
	 */
	private int checkedItem  = -1;
	
	/**
	 * Redraws at once so both the previous and the new group titles change color.
	 */
	public void setCheckItem(int postion){
		checkedItem = postion;
		notifyDataSetChanged();
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return arrayText[groupPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * This is always 0 because each group has exactly one child.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ParentViewHolder parentViewHolder = null;
		
			if(convertView == null){
				convertView  = inflater.inflate(R.layout.item_helpparent, null);
				parentViewHolder = new ParentViewHolder();
				parentViewHolder.tv_parent = (TextView) convertView.findViewById(R.id.tv_item_helpparent);
				convertView.setTag(parentViewHolder);
			}else {
				parentViewHolder = (ParentViewHolder) convertView.getTag();
			}
			int color;
			// The color is set on every bind, not only on inflation, because a recycled title view
			// may still carry the highlight from another group.
			if(groupPosition == checkedItem){
				color = Color.parseColor("#FA5528");
			}else {
				color = Color.parseColor("#999999");
			}
			parentViewHolder.tv_parent.setTextColor(color);
			parentViewHolder.tv_parent.setText(arrayTitle[groupPosition]);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder parentViewHolder = null;
		if(convertView == null){
			convertView  = inflater.inflate(R.layout.item_helpchild, null);
			parentViewHolder = new ChildViewHolder();
			parentViewHolder.tv_child = (TextView) convertView.findViewById(R.id.tv_item_helpchild);
			convertView.setTag(parentViewHolder);
		}else {
			parentViewHolder = (ChildViewHolder) convertView.getTag();
		}
		parentViewHolder.tv_child.setText(arrayText[groupPosition]);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	public class ChildViewHolder{
		public TextView tv_child;
	}
	public class ParentViewHolder{
		public TextView tv_parent;
	}
	
}
