/*
 * Wraps a bottom TipsDialog holding two wheels: the main wheel lists the caller's strings and the
 * side wheel shows the label as its single entry. While the main wheel changes or stops scrolling,
 * the text matching the selected item is enlarged and coloured, and the rest are reset. Confirm
 * passes the label and the selected index to the WheelConfimListener, and cancel calls its cancel
 * method; the listener must be set before either button is pressed. changeWheelData rebuilds the
 * adapters for a new list.
 */
package com.jalribex.shouhuan.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.adapter.WheelAdapter;
import com.jalribex.shouhuan.wheel.widget.views.OnWheelChangedListener;
import com.jalribex.shouhuan.wheel.widget.views.OnWheelScrollListener;
import com.jalribex.shouhuan.wheel.widget.views.WheelView;

import java.util.ArrayList;

public class WheelDialog implements OnClickListener
{
	private int maxsize = 24;
	private int minsize = 14;
	private Button wheelCacel, wheelConfim;
	private WheelView wheelView;
	private ArrayList<String> lists;
	private WheelConfimListener listener;
	private TipsDialog wheelDialog;
	private int currentItem;
	private String label;
	private Context context;
	private WheelAdapter wheelAdapter;
	private WheelView wheelView2;
	private String value = "";
	private boolean isDismiss = true;
	private Button bt_title;

	/** 用户有关的数据 对话框 自定义 */
	public WheelDialog(Context context, ArrayList<String> lists, String label, int currentItem)
	{
		this.context = context;
		this.lists = lists;
		this.label = label;
		// An index of -1 means no selection, and the wheel then starts at the first entry.
		this.currentItem = currentItem == -1 ? 0 : currentItem;
		wheelDialog = TipsDialog.creatBottomDialog(context, R.layout.dialog_wheel);
		// 设置一些属性
		wheelCacel = (Button) wheelDialog.findViewById(R.id.button_wheel_cancel);
		wheelCacel.setOnClickListener(this);
		wheelConfim = (Button) wheelDialog.findViewById(R.id.button_wheel_confim);
		wheelConfim.setOnClickListener(this);
		wheelView = (WheelView) wheelDialog.findViewById(R.id.wheelView1);
		wheelView2 = (WheelView) wheelDialog.findViewById(R.id.wheelView2);
		bt_title = (Button) wheelDialog.findViewById(R.id.button_title);
		initWheelData();
	}

	private void initWheelData()
	{
		// 设置监听
		ArrayList<String> s = new ArrayList<String>();
		// The side wheel's adapter holds only the label, at index 0.
		s.add(label);
		WheelAdapter ageAdapter = new WheelAdapter(context, s, 0, maxsize, minsize);
		wheelAdapter = new WheelAdapter(context, lists, currentItem, maxsize, minsize);
		wheelView2.setViewAdapter(ageAdapter);
		wheelView.addChangingListener(new OnWheelChangedListener()
		{

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				String curriteItemText = (String) wheelAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(curriteItemText, wheelAdapter);
			}
		});
		// Seven rows are visible at once.
		wheelView.setVisibleItems(7);
		wheelView.addScrollingListener(new OnWheelScrollListener()
		{

			@Override
			public void onScrollingStarted(WheelView wheel)
			{

			}

			@Override
			public void onScrollingFinished(WheelView wheel)
			{
				String curriteItemText = (String) wheelAdapter.getItemText(wheel.getCurrentItem());
				setTextviewSize(curriteItemText, wheelAdapter);
			}
		});
		// 设置适配器
		wheelView.setViewAdapter(wheelAdapter);
		wheelView.setCurrentItem(currentItem);
	}

	public void changeWheelData(String title, int currentItem, ArrayList<String> lists)
	{
		bt_title.setText(title);
		// The label is not changed, so the side wheel keeps showing the label passed to the
		// constructor.
		this.currentItem = currentItem;
		this.lists = lists;
		initWheelData();
	}

	/**
	 * 显示Dialog 和标题
	 */
	public void show(String title)
	{
		bt_title.setText(title);
		wheelDialog.show();
	}

	/** 设置字体大小 */
	private void setTextviewSize(String curriteItemText, WheelAdapter adapter)
	{
		// Only views the adapter has already created are restyled, and they are matched by text.
		// For example, with items "1", "2" and "3" and "2" selected, the "2" view gets 24sp and
		// the orange colour while the others get 14sp black. If texts are duplicated, every
		// matching view is highlighted.
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++)
		{
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText))
			{
				textvew.setTextSize(maxsize);
				textvew.setTextColor(Color.parseColor("#fa5528"));
			} else
			{
				textvew.setTextColor(Color.BLACK);
				textvew.setTextSize(minsize);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_wheel_cancel:
			wheelDialog.dismiss();
			listener.cancel();
			break;
		case R.id.button_wheel_confim:
			// The index reported is the main wheel's row when confirm is pressed, not the starting
			// currentItem.
			listener.setUserData(label, wheelView.getCurrentItem());
			wheelDialog.dismiss();
			break;
		}
	}

	public interface WheelConfimListener
	{
		public void setUserData(String label, int currentItem);

		public void cancel();
	}

	/** 设置确认和取消监听 */
	public void setOnWheelListener(WheelConfimListener mWheelConfimListener)
	{
		this.listener = mWheelConfimListener;
	}
}
