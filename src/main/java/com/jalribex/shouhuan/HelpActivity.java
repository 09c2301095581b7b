/*
 * Lists help questions with their answers in an expandable list that keeps at most one group open
 * and tells the adapter which group to mark.
 */
package com.jalribex.shouhuan;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.adapter.HelpAdapter;

public class HelpActivity extends BaseActivity {
	/** 最后一次点击*/
	private int lastGroupPostion = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem);
		initView();
	}
	
	private void initView(){
		final ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.el_problem);
		// Titles and answer texts come from two parallel arrays handed to HelpAdapter.
		String[]arrayTitle = getResources().getStringArray(R.array.problrem_array);
		String[] arrayText = getResources().getStringArray(R.array.problrem_text_array);		
		final HelpAdapter helpAdapter = new HelpAdapter(this, arrayTitle, arrayText);
		expandableListView.setAdapter(helpAdapter);
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				helpAdapter.setCheckItem(groupPosition);
				// Set before the loop, so collapse callbacks for the other groups don't match it
				// and the mark stays on the new group.
				lastGroupPostion = groupPosition;
				for(int i = 0;i<helpAdapter.getGroupCount();i++){
					if(groupPosition!=i){
						expandableListView.collapseGroup(i);
					}
				}
			}
		});
		expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				if(groupPosition==lastGroupPostion){
					helpAdapter.setCheckItem(-1);
				}
			}
		});
	}
}
