/*
 * Lets the user choose a target for the plan: one of three preset amounts whose labels depend on
 * the stored plan kind, or a custom number typed into a dialog. On each resume it reads the plan
 * kind, preset index and custom value from the host activity's shared preference helper. It then
 * marks the matching choice and relabels the presets. Picking a preset stores its index (0 to 2)
 * and clears the custom value to 0. Picking the custom row only moves the marker and opens the
 * dialog, whose confirm button stores the typed number.
 */
package com.jalribex.shouhuan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.SetPlanActivity;
import com.jalribex.shouhuan.customview.TipsDialog;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

public class SetPlanGoalFragment extends Fragment implements View.OnClickListener {
	private TextView goal_top, tv_goal1, tv_goal2, tv_goal3;
	private ImageView goal1, goal2, goal3,goal4;
	private EditText ed;
	private SharePrefenceUtils spUtil;
	private TipsDialog dialog;
	private String PLANTYPE = "plantype";
	private String PLANGOAL = "plangoal";
	private String PlANMORE = "planmore";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_goal, null);
		initView(view);
		// Set after initView, which does not use it; onResume relies on it being set.
		spUtil = ((SetPlanActivity) getActivity()).spUtil;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		int type = spUtil.getSpInteger(PLANTYPE);
		int goal = spUtil.getSpInteger(PLANGOAL);
		// A stored custom value keeps the custom choice, which leaves it in place.
		choseGoal(spUtil.getSpInteger(PlANMORE) != 0 ? 3 : goal);
		// Uses the "plantype" entry that SetPlanChoiceFragment stores through the same activity
		// helper.
		updateData(type);
	}

	private void initView(View view) {
		goal_top = (TextView) view.findViewById(R.id.tv_setplan_goal);
		view.findViewById(R.id.ll_goal1).setOnClickListener(this);
		view.findViewById(R.id.ll_goal2).setOnClickListener(this);
		view.findViewById(R.id.ll_goal3).setOnClickListener(this);
		view.findViewById(R.id.ll_goal_more).setOnClickListener(this);
		tv_goal1 = (TextView) view.findViewById(R.id.button_GOAL1);
		tv_goal2 = (TextView) view.findViewById(R.id.button_goal2);
		tv_goal3 = (TextView) view.findViewById(R.id.button_goal3);
		
		goal1 = (ImageView) view.findViewById(R.id.imageView_goal1);
		goal2 = (ImageView) view.findViewById(R.id.imageView_goal2);
		goal3 = (ImageView) view.findViewById(R.id.imageView_goal3);
		goal4 = (ImageView) view.findViewById(R.id.imageView_goal_more);
	}

	/**
	 * Relabels the three presets for the plan kind: hours, kcal, steps or km for kinds 0 to 3. Any
	 * other value leaves the heading and labels as they are.
	 */
	public void updateData(int type) {
		if (type == 0) {
			goal_top.setText("选择你的运动时长");
			String hour = getResources().getString(R.string.Goal_hour);
			tv_goal1.setText("1"+hour);
			tv_goal2.setText("2"+hour);
			tv_goal3.setText("3"+hour);
		} else if (type == 1) {
			goal_top.setText("选择你的消耗量");
			tv_goal1.setText("300kcal");
			tv_goal2.setText("500kcal");
			tv_goal3.setText("800kcal");
		} else if (type == 2) {
			goal_top.setText("选择你的行走步数");
			tv_goal1.setText("8000");
			tv_goal2.setText("10000");
			tv_goal3.setText("15000");
		} else if (type == 3) {
			goal_top.setText("选择你的运动距离");
			tv_goal1.setText("3km");
			tv_goal2.setText("5km");
			tv_goal3.setText("8km");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_goal1:
			choseGoal(0);
			break;
		case R.id.ll_goal2:
			choseGoal(1);
			break;
		case R.id.ll_goal3:
			choseGoal(2);
			break;
		case R.id.ll_goal_more:
			// Moves the marker to the custom row without storing anything. If the custom value is
			// still 0 and the dialog is cancelled, the next resume moves the marker back to the
			// stored preset.
			choseGoal(3);
			showMoreDialog();
			break;
		case R.id.button_more_cancel:
			dialog.dismiss();
			break;
		case R.id.button_more_confim:
			dialog.dismiss();
			// Empty, non-numeric or oversized input keeps the old custom value.
			if(!TextUtils.isEmpty(ed.getText().toString())){
				try {
					int moreStep = Integer.valueOf(ed.getText().toString());
					spUtil.setSpInteger(PlANMORE, moreStep);
				} catch (NumberFormatException e) {
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 自定义计划对话框
	 */
	private void showMoreDialog() {
		// A new dialog is created on each call, and ed points at the field of the latest one,
		// which the confirm branch reads.
		dialog = TipsDialog.creatTipsDialog(getActivity(), R.layout.dialog_goal_more);
		dialog.findViewById(R.id.button_more_cancel).setOnClickListener(this);
		dialog.findViewById(R.id.button_more_confim).setOnClickListener(this);
		ed = (EditText) dialog.findViewById(R.id.editText_goal_more);
		dialog.show();
	}

	/**
	 * 目标选择效果修改
	 */
	private void choseGoal(int mode) {
		goal1.setVisibility(View.INVISIBLE);
		goal2.setVisibility(View.INVISIBLE);
		goal3.setVisibility(View.INVISIBLE);
		goal4.setVisibility(View.INVISIBLE);
		switch (mode) {
		case 0:
			goal1.setVisibility(View.VISIBLE);
			spUtil.setSpInteger(PlANMORE, 0);
			spUtil.setSpInteger(PLANGOAL, mode);
			break;
		case 1:
			goal2.setVisibility(View.VISIBLE);
			spUtil.setSpInteger(PlANMORE, 0);
			spUtil.setSpInteger(PLANGOAL, mode);
			break;
		case 2:
			goal3.setVisibility(View.VISIBLE);
			spUtil.setSpInteger(PlANMORE, 0);
			spUtil.setSpInteger(PLANGOAL, mode);
			break;
		case 3:
			goal4.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

}
