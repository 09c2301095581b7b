/*
 * Shows a heart-rate history passed in through the launching intent as bitmap points on a
 * hellocharts line chart, together with the share of samples that falls in each heart-rate zone.
 * Startup runs in a fixed order: initView, then initData, then generateData, initLineChartView and
 * setProress. initData builds the zone limits in range, flattens the records into historyData and
 * fills the index counters and time bounds that the later steps read. The title's right button
 * opens a settings dialog for a start time, an end time and a grouping size; saving runs
 * checkTime, which rebuilds the chart for that sub-range from the same historyData.
 */
package com.jalribex.shouhuan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.TipsDialog;
import com.jalribex.shouhuan.customview.WheelDialog;
import com.jalribex.shouhuan.entity.HeartData;
import com.jalribex.shouhuan.utils.DateUtil;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;
import com.jalribex.shouhuan.utils.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.Utils;
import lecho.lib.hellocharts.view.LineChartView;

public class HeartHistoryActivity extends BaseActivity implements View.OnClickListener, WheelDialog.WheelConfimListener, MyTitleView.TitleRightOnclikListener {

	private RoundCornerProgressBar progressBar1, progressBar2, progressBar3, progressBar4, progressBar5, progressBar6;
	private TextView tv_type, tv_range1, tv_range2, tv_range3, tv_range4, tv_range5, tv_range6, tv_startTime, tv_endTime;
	private SharePrefenceUtils sharePrefenceUtils;
	private String SPNAME = "jstyle_userinfo";
	// 静态的低值
	private String JINGTAI = "JINGTAI";
	// 运动的最大值
	private String MAX = "MAX";
	// 燃脂的默认值
	private String RANZHI = "RANZHI";
	// 有氧的默认值
	private String YOUYANG = "YOUYANG";
	// 稳定的默认值
	private String WENDING = "WENDING";
	// 无氧的默认值
	private String WUYANG = "WUYANG";
	// 极限的默认值
	private String JILIE = "JILIE";

	/**
	 * 静态区间
	 */
	private int jingtai;
	/**
	 * 运动的最大值
	 */
	private int max;
	/**
	 * 燃脂区间
	 */
	private int ranzhi;
	/**
	 * 有氧区间
	 */
	private int youyang;
	/**
	 * 稳定区间
	 */
	private int wending;
	/**
	 * 无氧区间
	 */
	private int wuyang;
	/**
	 * 极限区间
	 */
	private int jilie;

	/**
	 * startCount and endCount hold the user's chosen bounds. baseCount and baseEndCount hold the
	 * bounds of the loaded data. All four are counts returned by DateUtil.get10Scount.
	 */
	private int startCount, endCount, baseCount, baseEndCount;

	private AlertDialog dialog;

	private TipsDialog setDialg;

	private AlertDialog showDialog;

	private WheelDialog timeDialog;

	/**
	 * Six bitmaps are added in a fixed order in initView, and generateData passes the list to the
	 * Line together with range.
	 */
	private ArrayList<Bitmap> heartMap;

	private String startTime, endTime;

	/**
	 * showType is one of these two values; generateData reads it to pick 12 or 30 samples per
	 * plotted point.
	 */
	private int TWOMIN = 1, TENMIN = 2, showType = TWOMIN;

	/**
	 * Sample counters per zone, filled by reslovPro while initData loads the records and turned
	 * into percentages by setProress.
	 */
	private int index1, index2, index3, index4, index5, index6;

	private float pro1, pro2, pro3, pro4, pro5, pro6;
	/**
	 * 心率区间
	 */
	private float[] range = new float[6];

	/**
	 * 历史数据原始数据
	 */
	private int[] historyData;

	/**
	 * 要显示的数据
	 */
	private ArrayList<Integer> showDatas;

	private LineChartView lineChartView;

	private ArrayList<Integer> heartdatas;

	private int count = 0;

	private Viewport viewport;

	private int[] datas = new int[100];

	private LineChartData data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heart_history_chart);
		initView();
	}

	/**
	 * Must finish before initData, because initData's last steps draw into lineChartView and the
	 * progress bars that are looked up here.
	 */
	private void initView() {
		heartMap = new ArrayList<Bitmap>();
		Bitmap b1 = BitmapFactory.decodeResource(getResources(), R.drawable.heart_static);
		Bitmap b2 = BitmapFactory.decodeResource(getResources(), R.drawable.heart_reshen);
		Bitmap b3 = BitmapFactory.decodeResource(getResources(), R.drawable.heart_ranzhi);
		Bitmap b4 = BitmapFactory.decodeResource(getResources(), R.drawable.heart_youyang);
		Bitmap b5 = BitmapFactory.decodeResource(getResources(), R.drawable.heart_wuyang);
		Bitmap b6 = BitmapFactory.decodeResource(getResources(), R.drawable.heart_jilie);
		heartMap.add(b1);
		heartMap.add(b2);
		heartMap.add(b3);
		heartMap.add(b4);
		heartMap.add(b5);
		heartMap.add(b6);

		progressBar1 = (RoundCornerProgressBar) findViewById(R.id.roundCornerProgressBar1);
		progressBar2 = (RoundCornerProgressBar) findViewById(R.id.roundCornerProgressBar_ranzhi);
		progressBar3 = (RoundCornerProgressBar) findViewById(R.id.roundCornerProgressBar_youyang);
		progressBar4 = (RoundCornerProgressBar) findViewById(R.id.roundCornerProgressBar_wending);
		progressBar5 = (RoundCornerProgressBar) findViewById(R.id.roundCornerProgressBar_wuyang);
		progressBar6 = (RoundCornerProgressBar) findViewById(R.id.roundCornerProgressBar_jilie);

		tv_range1 = (TextView) findViewById(R.id.textView_range_jingtai);
		tv_range2 = (TextView) findViewById(R.id.textView_range_ranzhi);
		tv_range3 = (TextView) findViewById(R.id.textView_range_youyang);
		tv_range4 = (TextView) findViewById(R.id.textView_range_wending);
		tv_range5 = (TextView) findViewById(R.id.textView_range_wuyang);
		tv_range6 = (TextView) findViewById(R.id.textView_range_jilie);

		lineChartView = (LineChartView) findViewById(R.id.heart_linechartView);
		MyTitleView titleView = (MyTitleView) findViewById(R.id.myTitleView_heart_chart);
		titleView.setRightListener(this);
		Drawable d = getResources().getDrawable(R.drawable.back_white);
		titleView.setTitleLeftDrawable(d);

		progressBar1.setOnClickListener(this);
		progressBar2.setOnClickListener(this);

		initData();
	}

	/**
	 * Preference values of 0 are treated as unset and replaced with the defaults below. The zone
	 * limits must be in range before reslovPro is first called in the loop.
	 */
	private void initData() {
		sharePrefenceUtils = new SharePrefenceUtils(this, SPNAME);
		jingtai = sharePrefenceUtils.getSpInteger(JINGTAI);
		if (jingtai == 0) {
			jingtai = 70;
		}
		max = sharePrefenceUtils.getSpInteger(MAX);
		if (max == 0) {
			max = 180;
		}
		ranzhi = sharePrefenceUtils.getSpInteger(RANZHI);
		if (ranzhi == 0) {
			ranzhi = 50;
		}
		youyang = sharePrefenceUtils.getSpInteger(YOUYANG);
		if (youyang == 0) {
			youyang = 60;
		}
		wending = sharePrefenceUtils.getSpInteger(WENDING);
		if (wending == 0) {
			wending = 70;
		}
		wuyang = sharePrefenceUtils.getSpInteger(WUYANG);
		if (wuyang == 0) {
			wuyang = 80;
		}
		jilie = sharePrefenceUtils.getSpInteger(JILIE);
		if (jilie == 0) {
			jilie = 90;
		}

		// Each limit is a percentage of max using integer math, so with the defaults max 180 and
		// ranzhi 50, range[1] = 180*50/100 = 90, and then range[2..5] are 108, 126, 144 and 162.
		range[0] = max * jingtai / 100;
		range[1] = max * ranzhi / 100;
		range[2] = max * youyang / 100;
		range[3] = max * wending / 100;
		range[4] = max * wuyang / 100;
		range[5] = max * jilie / 100;

		Bundle b = getIntent().getBundleExtra("data");
		heartdatas = new ArrayList<Integer>();
		ArrayList<HeartData> heartDatas = (ArrayList<HeartData>) b.getSerializable("heart");
		startTime = "";
		endTime = "";
		int length = heartDatas.size();
		// Each record takes 12 slots, so record i, value j lands at index i*12+j. Slots whose
		// value is 0 stay 0, and generateData skips them.
		historyData = new int[length * 12];
		for (int i = 0; i < heartDatas.size(); i++) {
			int[] rate = heartDatas.get(i).getHeartRate();
			for (int j = 0; j < rate.length; j++) {
				// Only non-zero readings are stored and counted, so empty readings never affect
				// the zone percentages.
				if (rate[j] != 0) {
					historyData[i * 12 + j] = rate[j];
					reslovPro(rate[j]);
				}

				// This sits inside the inner loop, so it runs only for records that have at least
				// one rate value, and it rewrites the same first-record time on every pass.
				if (i == 0) {
					startTime = heartDatas.get(i).getTime();
				}
				if (i == heartDatas.size() - 1) {
					baseCount = DateUtil.get10Scount(startTime);
					// The end bound is the start count plus the last record's getRateIndex times
					// 12. checkTime later uses this same scale to treat one count unit as one
					// historyData slot.
					baseEndCount = baseCount + Integer.valueOf(heartDatas.get(i).getRateIndex()) * 12;
					endTime = DateUtil.getCountTime(baseEndCount);
				}
			}
		}

		// Plots the whole history. generateData must run before initLineChartView, because the
		// viewport width is taken from showDatas.
		generateData(0, historyData.length);
		initLineChartView();
		setProress();
	}

	/**
	 * Turns the zone counters into percentages. The bars get the raw floats, and the labels get
	 * the values rounded by Tools.getBigDecimal with scale 1.
	 */
	private void setProress() {
		float all = index1 + index2 + index3 + index4 + index5 + index6;
		// With no readings every bar and label is set to 0, which avoids a division by zero.
		if (all == 0) {
			progressBar1.setProgress(0);
			tv_range1.setText("0");
			progressBar2.setProgress(0);
			tv_range2.setText("0");
			progressBar3.setProgress(0);
			tv_range3.setText("0");
			progressBar4.setProgress(0);
			tv_range4.setText("0");
			progressBar5.setProgress(0);
			tv_range5.setText("0");
			progressBar6.setProgress(0);
			tv_range6.setText("0");
			return;
		}
		float pro1 = index1 / all * 100;
		float pro2 = index2 / all * 100;
		float pro3 = index3 / all * 100;
		float pro4 = index4 / all * 100;
		float pro5 = index5 / all * 100;
		float pro6 = index6 / all * 100;
		ArrayList<BigDecimal> bigDecimals = new ArrayList<BigDecimal>();
		BigDecimal b1 = Tools.getBigDecimal(pro1, 1);
		bigDecimals.add(b1);
		BigDecimal b2 = Tools.getBigDecimal(pro2, 1);
		bigDecimals.add(b2);
		BigDecimal b0 = new BigDecimal("0.0");
		BigDecimal b3 = Tools.getBigDecimal(pro3, 1);
		bigDecimals.add(b3);
		BigDecimal b4 = Tools.getBigDecimal(pro4, 1);
		bigDecimals.add(b4);
		BigDecimal b5 = Tools.getBigDecimal(pro5, 1);
		bigDecimals.add(b5);
		BigDecimal b6 = Tools.getBigDecimal(pro6, 1);
		bigDecimals.add(b6);

		// Sums the rounded shares. For example, 33.3 + 33.3 + 33.3 gives 99.9, so the correction
		// below adds 0.1 to the first non-zero entry, giving 33.4.
		for (int i = 0; i < bigDecimals.size(); i++) {
			b0 = b0.add(bigDecimals.get(i));
		}

		// 四舍五入后总和不为100时，把差值补到第一个非零项上
		if (!String.valueOf(b0).equals("100.0")) {
			for (int i = 0; i < bigDecimals.size(); i++) {
				if (bigDecimals.get(i).floatValue() != 0f) {
					BigDecimal b = bigDecimals.get(i);
					bigDecimals.set(i, b.add((new BigDecimal("100.0").subtract(b0))));
					break;
				}
			}
		}

		// The six shares go, in order, to progress bars and labels one to six.
		progressBar1.setProgress(pro1);

		tv_range1.setText("" + String.valueOf(bigDecimals.get(0)));
		progressBar2.setProgress(pro2);
		tv_range2.setText("" + String.valueOf(bigDecimals.get(1)));
		progressBar3.setProgress(pro3);
		tv_range3.setText("" + String.valueOf(bigDecimals.get(2)));

		progressBar4.setProgress(pro4);
		tv_range4.setText("" + String.valueOf(bigDecimals.get(3)));
		progressBar5.setProgress(pro5);
		tv_range5.setText("" + String.valueOf(bigDecimals.get(4)));
		progressBar6.setProgress(pro6);
		tv_range6.setText("" + String.valueOf(bigDecimals.get(5)));
	}

	/**
	 * 按心率区间统计数据
	 * 
	 * @param rate 心率值
	 */
	private void reslovPro(int rate) {
		System.out.println(rate);
		// Zones are tested against range[1] through range[5] only. With the default limits, a rate
		// of 100 is above 90 and at most 108, so it counts in index2. Any rate of 90 or below
		// counts in index1, and any rate above 162 counts in index6.
		if (rate <= range[1]) {
			index1++;
		} else if (rate > range[1] && rate <= range[2]) {
			index2++;
		} else if (rate > range[2] && rate <= range[3]) {
			index3++;
		} else if (rate > range[3] && rate <= range[4]) {
			index4++;
		} else if (rate > range[4] && rate <= range[5]) {
			index5++;
		} else {
			index6++;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The vertical span is fixed at 0 to 220, and the width equals the number of plotted points.
	 * Turning off automatic viewport calculation keeps the chart from rescaling to the data.
	 * Setting the same viewport as both the maximum and the current one shows all points at first,
	 * with horizontal zoom still allowed.
	 */
	private void initLineChartView() {
		/** Viewport设置为数据集的最大高度,最大宽度 **/
		viewport = new Viewport(lineChartView.getMaximumViewport());
		viewport.bottom = 0;
		viewport.top = 220;
		viewport.left = 0;
		viewport.right = showDatas.size();
		/** 横向 缩放/滑动 **/
		lineChartView.setZoomType(ZoomType.HORIZONTAL);
		/** 关闭Viewport自动计算 **/
		lineChartView.setViewportCalculationEnabled(false);
		lineChartView.setMaximumViewport(viewport);
		lineChartView.setCurrentViewport(viewport, false);
		/** 当点击后提示框有黑边框 **/
		lineChartView.setHasLableRect();
	}

	/**
	 * Averages the non-zero samples from offset up to cout in groups of 12 or 30, depending on
	 * showType, and plots one point per group. Zeros are skipped, so a group may span more than 12
	 * or 30 slots.
	 */
	private void generateData(int offset, int cout) {
		showDatas = new ArrayList<Integer>();
		int pointValueCount = 10, tempData = 0;
		if (showType == TWOMIN) {
			pointValueCount = 12;
		} else {
			pointValueCount = 30;
		}
		int tempI = 0;
		for (int i = offset; i < cout; i++) {
			if (historyData[i] != 0) {
				tempData += historyData[i];
				tempI++;
			}

			// A full group is averaged with integer division. For example, twelve readings summing
			// to 1000 plot as 83, and then the accumulators reset.
			if (tempI == pointValueCount) {
				int temp = tempData / tempI;
				showDatas.add(temp);
				tempI = 0;
				tempData = 0;
			} else {
				// A partial last group is emitted when the loop reaches the last index of the
				// chosen range, so the leftover samples are plotted too.
				if (i == cout - 1 && tempI != 0) {
					int temp = tempData / tempI;
					showDatas.add(temp);
				}
			}
		}

		List<Line> lines = new ArrayList<Line>();
		List<PointValue> values = new ArrayList<PointValue>();
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		// Only positions 0 and 138 get labels, holding the start and end times of the plotted
		// range. The other positions get no axis value at all.
		for (int i = 0; i < 144; i++) {
			if (i == 0) {
				axisValues.add(new AxisValue(i).setLabel((offset == 0 ? startTime : DateUtil.getCountTime(baseCount + offset)).toCharArray()));
			} else if (i == 138) {
				axisValues.add(new AxisValue(i).setLabel((cout == historyData.length ? endTime : DateUtil.getCountTime(baseCount + cout)).toCharArray()));
			}
		}
		for (int j = 0; j < showDatas.size(); j++) {
			values.add(new PointValue(j, showDatas.get(j)));
		}
		Line line = new Line(values);
		line.setColor(Utils.COLOR_BLUE);
		line.setHeartRange(range);
		line.setShape(ValueShape.BITMAP, heartMap);
		line.setHasLines(false);
		line.setStrokeWidth(1);
		lines.add(line);

		data = new LineChartData(lines);

		Axis axisX = new Axis(); // X轴
		Axis axisY = new Axis(); // Y轴
		axisY.setHasLeftLines(false);
		axisY.setTextColor(Color.WHITE);
		axisX.setTextColor(Color.WHITE);
		axisX.setHasLeftLines(false);
		axisX.setValues(axisValues);

		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);
		data.setBaseValue(Float.NEGATIVE_INFINITY);
		lineChartView.setLineChartData(data);
	}

	private void changeProgress() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_set_cancel:
			setDialg.dismiss();
			break;
		case R.id.textView_set_startTime:
			showWheelDialog(0);
			break;
		case R.id.textView_set_endTime:
			showWheelDialog(1);
			break;
		case R.id.textView_set_timeType:
			showSetShowType();
			break;
		case R.id.button_heart_save:
			setDialg.dismiss();
			checkTime();
			break;

		default:
			break;
		}
	}

	/**
	 * The time fields show only HH:mm. If a field still matches the first five characters of the
	 * loaded bound, the full loaded time is used so its seconds are kept; otherwise ":00" is
	 * appended before converting.
	 */
	private void checkTime() {
		String tvStart = tv_startTime.getText().toString();
		if (startTime.substring(0, 5).equals(tvStart)) {
			startCount = DateUtil.get10Scount(startTime);
		} else {
			startCount = DateUtil.get10Scount(tvStart + ":00");
		}

		String tvEnd = tv_endTime.getText().toString();
		if (endTime.substring(0, 5).equals(tvEnd)) {
			endCount = DateUtil.get10Scount(endTime);
		} else {
			endCount = DateUtil.get10Scount(tvEnd + ":00");
		}
		// The chart is redrawn only when both bounds fall within the loaded data. Otherwise a
		// toast is shown and the chart stays as it was.
		if (startCount < baseCount) {
			Toast.makeText(this, getResources().getString(R.string.Start_time_out_of_range), Toast.LENGTH_SHORT).show();
		} else {
			if (endCount > baseEndCount) {
				Toast.makeText(this, getResources().getString(R.string.End_time_out_of_range), Toast.LENGTH_SHORT).show();
			} else {
				// The offsets are measured from baseCount in historyData slots, and the end offset
				// is capped at the array length. The new showType also takes effect here, since
				// generateData reads it.
				generateData(startCount - baseCount, Math.min(endCount - baseCount, historyData.length));
				initLineChartView();
			}
		}
	}

	/**
	 * Requires that showSetDialog has already created tv_startTime and tv_endTime. Their HH:mm
	 * text is split on ':' to preset the picker. type 0 edits the start time, and any other value
	 * edits the end time.
	 */
	private void showWheelDialog(final int type) {
		String[] endTimes = tv_endTime.getText().toString().split(":");
		String[] startTimes = tv_startTime.getText().toString().split(":");

		String title = "";
		if (type == 0) {
			title = getResources().getString(R.string.Start_Time);
		} else {
			title = getResources().getString(R.string.End_Time);
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_show_time, null);
		final TimePicker picker = (TimePicker) view.findViewById(R.id.timePicker_show);
		if (type == 0) {
			picker.setCurrentHour(Integer.valueOf(startTimes[0]));
			picker.setCurrentMinute(Integer.valueOf(startTimes[1]));
		} else {
			picker.setCurrentHour(Integer.valueOf(endTimes[0]));
			picker.setCurrentMinute(Integer.valueOf(endTimes[1]));
		}
		picker.setIs24HourView(true);
		showDialog = new AlertDialog.Builder(this).setTitle(title).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int hour = picker.getCurrentHour();
				int min = picker.getCurrentMinute();
				// The text is written back zero-padded, for example 7 and 5 become "07:05". This
				// keeps the five-character format that checkTime compares against.
				String time = getTimeString(hour) + ":" + getTimeString(min);
				if (type == 0) {
					tv_startTime.setText(time);
				} else {
					tv_endTime.setText(time);
				}
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).setView(view).create();
		showDialog.show();
	}

	private String getTimeString(int time) {
		return String.format("%02d", time);
	}

	private void showSetShowType() {
		// Picking a radio button closes the dialog and changes only showType and the label. The
		// chart is not rebuilt until Save runs checkTime.
		View myView = LayoutInflater.from(this).inflate(R.layout.dialog_heart_showtype, null);
		RadioGroup radioGroup = (RadioGroup) myView.findViewById(R.id.radioGroup_showType);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The dialog field is assigned after this listener is set but before the dialog is
				// shown, so it is already set by the time a check event arrives.
				dialog.dismiss();
				if (checkedId == R.id.radioButton_showType1) {
					showType = TWOMIN;
					tv_type.setText(getResources().getString(R.string.Monitor_in_every_2min));
				} else {
					showType = TENMIN;
					tv_type.setText(getResources().getString(R.string.Monitor_in_every_5m));
				}
			}
		});
		dialog = new AlertDialog.Builder(this).setView(myView).create();
		dialog.show();
	}

	/**
	 * The dialog and its views are created once and reused. Each opening resets both time fields
	 * to the full loaded range and the type label to the current showType, so unsaved edits are
	 * discarded.
	 */
	private void showSetDialog() {
		if (setDialg == null) {
			setDialg = TipsDialog.creatTipsDialog(this, R.layout.dialog_heart_set);
			setDialg.findViewById(R.id.button_heart_save).setOnClickListener(this);
			setDialg.findViewById(R.id.imageView_set_cancel).setOnClickListener(this);
			tv_endTime = (TextView) setDialg.findViewById(R.id.textView_set_endTime);
			tv_startTime = (TextView) setDialg.findViewById(R.id.textView_set_startTime);
			tv_type = (TextView) setDialg.findViewById(R.id.textView_set_timeType);
			tv_endTime.setOnClickListener(this);
			tv_startTime.setOnClickListener(this);
			tv_type.setOnClickListener(this);
		}

		tv_endTime.setText(endTime.substring(0, 5));
		tv_startTime.setText(startTime.substring(0, 5));
		if (showType == TENMIN) {
			tv_type.setText(getResources().getString(R.string.Monitor_in_every_5m));
		} else {
			tv_type.setText(getResources().getString(R.string.Monitor_in_every_2min));
		}
		setDialg.show();
	}

	@Override
	public void setUserData(String data, int type) {
	}

	@Override
	public void cancel() {
	}

	@Override
	public void rightOnclick() {
		showSetDialog();
	}

}
