/*
 * Lets the user pick one of four plan kinds and marks the pick with a check image. When the view
 * is built, it reads the stored kind from the host activity's shared preference helper and shows
 * that kind's marker. Each tap on one of the four rows first reports the kind (0 to 3) to the host
 * through fragmentListener, then moves the marker and stores the kind again. The host must be a
 * SetPlanActivity that implements fragmentListener, because both casts happen during attach and
 * view creation.
 */
package com.jalribex.shouhuan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.SetPlanActivity;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

public class SetPlanChoiceFragment extends Fragment implements View.OnClickListener{
	private ImageView iv_top,iv_bottom,iv_3,iv_4;
	private LinearLayout top,bottom;
	private SharePrefenceUtils sputil;
	/**
	 * Preference key shared with the goal screen, which reads the same "plantype" entry to label
	 * its presets.
	 */
	private String PLANTYPE = "plantype";
	private fragmentListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_choice, null);
		initView(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement fragmentListener, otherwise this cast throws
		// ClassCastException when the fragment attaches.
		listener = (fragmentListener) activity;
	}

	private void initView(View view) {
		// Reuses the helper already held by SetPlanActivity, so the fragment must sit in that
		// activity and its spUtil must be set before the view is built.
		sputil = ((SetPlanActivity) getActivity()).spUtil;
		int type = sputil.getSpInteger(PLANTYPE);
		iv_top = (ImageView) view.findViewById(R.id.imageView_choice_sport);
		iv_3 = (ImageView) view.findViewById(R.id.imageView_choice_3);
		iv_4 = (ImageView) view.findViewById(R.id.imageView_choice_distance);
		top = (LinearLayout) view.findViewById(R.id.ll_choice_top);
		top.setOnClickListener(this);
		iv_bottom = (ImageView) view.findViewById(R.id.imageView_choice_caloire);
		bottom = (LinearLayout) view.findViewById(R.id.ll_chioce_bottom);
		bottom.setOnClickListener(this);
		view.findViewById(R.id.ll_choice_3).setOnClickListener(this);
		view.findViewById(R.id.ll_choice_4).setOnClickListener(this);
		updateView(type);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void updateView(int type) {
		if(type == 0){
			iv_top.setVisibility(View.VISIBLE);
			iv_bottom.setVisibility(View.INVISIBLE);
			iv_3.setVisibility(View.INVISIBLE);
			iv_4.setVisibility(View.INVISIBLE);
		}else if(type == 1){
			iv_top.setVisibility(View.INVISIBLE);
			iv_bottom.setVisibility(View.VISIBLE);
			iv_3.setVisibility(View.INVISIBLE);
			iv_4.setVisibility(View.INVISIBLE);
		}else if(type == 2){
			iv_top.setVisibility(View.INVISIBLE);
			iv_bottom.setVisibility(View.INVISIBLE);
			iv_3.setVisibility(View.VISIBLE);
			iv_4.setVisibility(View.INVISIBLE);
		}else{
			iv_top.setVisibility(View.INVISIBLE);
			iv_bottom.setVisibility(View.INVISIBLE);
			iv_3.setVisibility(View.INVISIBLE);
			iv_4.setVisibility(View.VISIBLE);
		}
		// Also runs on the initial load, writing back the value it just read.
		sputil.setSpInteger(PLANTYPE,type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_choice_top:
			listener.setType(0);
			updateView(0);
			break;
		case R.id.ll_chioce_bottom:
			listener.setType(1);
			updateView(1);
			break;
		case R.id.ll_choice_3:
			listener.setType(2);
			updateView(2);
			break;
		case R.id.ll_choice_4:
			listener.setType(3);
			updateView(3);
			break;
		default:
			break;
		}
		
	}
	
	public interface fragmentListener{
		public void setType(int type);
	}

}
