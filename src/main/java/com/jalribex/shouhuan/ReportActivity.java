/*
 * Builds an ECG report screen from a recorded file whose path arrives as the "filepath" intent
 * extra. initData must run before initView. initData has EcgNative fill the HRV_des and analyze
 * arrays and return hrv, and ReportDetail turns these into advice text. initView then passes the
 * same arrays to ReportAdapter and marks each of six buttons selected when its analyze flag is
 * nonzero. Tapping a button shows a reusable TipsDialog with that problem's title and detail from
 * the ecgproblem string array.
 */
package com.jalribex.shouhuan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bltech.mobile.utils.EcgNative;
import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.adapter.ReportAdapter;
import com.jalribex.shouhuan.customview.MyListView;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.TipsDialog;
import com.jalribex.shouhuan.utils.ReportDetail;

import java.io.File;

/**
 * 报告
 * 
 */

public class ReportActivity extends BaseActivity implements View.OnClickListener,
		MyTitleView.TitleRightOnclikListener {
	/**
	 * Filled by EcgNative.HRV_des; index 5 is displayed as the bpm value.
	 */
	private int[] HRV_des = new int[6];
	/**
	 * Flags written by the native call; only indexes 0 to 4 and 7 are read here.
	 */
	private int[] analyze = new int[12];

	private float hrv;

	private Button bt_ecg1;
	private Button bt_ecg2;
	private Button bt_ecg3;
	private Button bt_ecg4;
	private Button bt_ecg5;
	private Button bt_ecg6;
	private TextView tv_ecg_bpm;
	private String[] Analyzes;
	private String adviceTips;
	private TipsDialog ecgProblemDialog;
	private Button bt_ecg_title;
	private TextView tv_detail;
	//ecg错误异常类型
	private int ecgErrorType;

	static {
		// UnsatisfiedLinkError is an Error, so a missing library is caught by the Throwable branch
		// and only logged, letting the class still load.
		try {
			System.loadLibrary("ecgalgo");
		} catch (Exception e) {
			Log.e("test", "error");
		} catch (Throwable e) {
			Log.e("test", "err");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		initData();
		initView();
	}

	private void initData() {
		EcgNative.EcgIni(50);
		Analyzes = getResources().getStringArray(R.array.ecgproblem);
		String filepath = getIntent().getStringExtra("filepath");
		// On an early return here or below, both arrays keep their zeros, hrv stays 0 and
		// adviceTips stays null, and initView still renders those values.
		if (TextUtils.isEmpty(filepath) || !new File(filepath).exists()) {
			Toast.makeText(this, "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		hrv = EcgNative.HRV_des(filepath, HRV_des, analyze);
		// Any zero in HRV_des is treated as an invalid measurement.
		for (int i = 0; i < HRV_des.length; i++) {
			if (HRV_des[i] == 0) {
				Toast.makeText(this, "测量数据不对，请重新测试", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		adviceTips = ReportDetail.getHrvReportTips(hrv, HRV_des,this);

	}

	private void initView() {
		MyListView listView = (MyListView) findViewById(R.id.lv_report);
		MyTitleView titleView = (MyTitleView) findViewById(R.id.myTitleView_report);
		titleView.setRightListener(this);
		ReportAdapter reportAdapter = new ReportAdapter(this, HRV_des, hrv);
		listView.setAdapter(reportAdapter);

		TextView tv_tips = (TextView) findViewById(R.id.tv_report_advice);
		tv_tips.setText(adviceTips);

		bt_ecg1 = (Button) findViewById(R.id.bt_report_ecg1);
		bt_ecg1.setOnClickListener(this);
		bt_ecg2 = (Button) findViewById(R.id.bt_report_ecg2);
		bt_ecg2.setOnClickListener(this);
		bt_ecg3 = (Button) findViewById(R.id.bt_report_ecg3);
		bt_ecg3.setOnClickListener(this);
		bt_ecg4 = (Button) findViewById(R.id.bt_report_ecg4);
		bt_ecg4.setOnClickListener(this);
		bt_ecg5 = (Button) findViewById(R.id.bt_report_ecg5);
		bt_ecg5.setOnClickListener(this);
		bt_ecg6 = (Button) findViewById(R.id.bt_report_ecg6);
		bt_ecg6.setOnClickListener(this);

		tv_ecg_bpm = (TextView) findViewById(R.id.bt_report_ecg_bpm);
		tv_ecg_bpm.setText(HRV_des[5] + "");
		
		bt_ecg1.setSelected(analyze[0] != 0 ? true : false);
		bt_ecg2.setSelected(analyze[1] != 0 ? true : false);
		bt_ecg3.setSelected(analyze[2] != 0 ? true : false);
		bt_ecg4.setSelected(analyze[3] != 0 ? true : false);
		bt_ecg5.setSelected(analyze[4] != 0 ? true : false);
		// The sixth button reads analyze[7], not analyze[5]; indexes 5 and 6 drive no button.
		bt_ecg6.setSelected(analyze[7] != 0 ? true : false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_report_ecg1:
			// ecgErrorType is the index into Analyzes that showEcgProblemData reads, 0 to 5 for
			// the six buttons.
			ecgErrorType = 0;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg2:
			ecgErrorType = 1;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg3:
			ecgErrorType = 2;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg4:
			ecgErrorType = 3;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg5:
			ecgErrorType = 4;
			showEcgProblemData();
			break;
		case R.id.bt_report_ecg6:
			ecgErrorType = 5;
			showEcgProblemData();
			break;
		case R.id.button_more_cancel:
			ecgProblemDialog.dismiss();
			break;
		default:
			break;
		}
	}

	private void showEcgProblemData() {
		// The dialog and its views are built on first use and then reused, so only the texts
		// change on later taps.
		if (ecgProblemDialog == null) {
			ecgProblemDialog = TipsDialog.creatTipsDialog(this,
					R.layout.dialog_ecg_error);
			bt_ecg_title = (Button) ecgProblemDialog
					.findViewById(R.id.button_ecg_errroe_title);
			tv_detail = (TextView) ecgProblemDialog
					.findViewById(R.id.tv_ecg_error_detail);
			ecgProblemDialog.findViewById(R.id.button_more_cancel)
					.setOnClickListener(this);
		}
		// Each ecgproblem entry must contain a colon: the text before it becomes the title, the
		// text after it the detail, and any further pieces are ignored.
		String[] ecgProblem = Analyzes[ecgErrorType].split(":");
		bt_ecg_title.setText(ecgProblem[0]);
		tv_detail.setText(ecgProblem[1]);
		ecgProblemDialog.show();
	}

	@Override
	public void rightOnclick() {
		// Opens EcgActivityWatch and finishes this report so it does not stay on the back stack.
		Intent intent = new Intent(this, EcgActivityWatch.class);
		startActivity(intent);
		finish();
	}

}
