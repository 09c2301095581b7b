/*
 * Shows a swipeable set of help images for the device type passed in the intent, with a row of dot
 * indicators marking the current page. initData picks the image count and drawables. initView then
 * builds the pager and one dot per image, so count, res and imageViews stay the same length and
 * dot i matches page i.
 */
package com.jalribex.shouhuan;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.adapter.LoadingAdapter;
import com.jalribex.shouhuan.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * 故障问题排查
 */
public class HelpDetailActivity extends BaseActivity {
	private int deviceType;
	private int count;
	private ArrayList<ImageView> imageViews;
	private int[]res;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_detail);
		initData();
		initView();
	}
	
	private void initData(){
		// A missing extra means 0, the first image set. A value outside 0 to 4 leaves count at 0
		// and res null, so no dots are made.
		deviceType = getIntent().getIntExtra("deviceType", 0);
		imageViews=new ArrayList<ImageView>();
		if (deviceType==0) {
			count = 6;
			res=new int[count];
			res[0]=R.drawable.runner_help_1;
			res[1]=R.drawable.runner_help_2;
			res[2]=R.drawable.runner_help_3;
			res[3]=R.drawable.runner_help_4;
			res[4]=R.drawable.runner_help_5;
			res[5]=R.drawable.runner_help_6;
		}else if (deviceType==1) {
			count=2;
			res=new int[count];
			res[0]=R.drawable.runner2_help_1;
			res[1]=R.drawable.runner2_help_2;
		}else if (deviceType==2) {
			count=5;
			res=new int[count];
			res[0]=R.drawable.gogo_help_1;
			res[1]=R.drawable.gogo_help_2;
			res[2]=R.drawable.gogo_help_3;
			res[3]=R.drawable.gogo_help_4;
			res[4]=R.drawable.gogo_help_5;
		}else if (deviceType==3) {
			count=7;
			res=new int[count];
			res[0]=R.drawable.heart_help_1;
			res[1]=R.drawable.heart_help_2;
			res[2]=R.drawable.heart_help_3;
			res[3]=R.drawable.heart_help_4;
			res[4]=R.drawable.heart_help_5;
			res[5]=R.drawable.heart_help_6;
			res[6]=R.drawable.heart_help_7;
		}else if (deviceType==4) {
			count=2;
			res=new int[count];
			res[0]=R.drawable.care_help_1;
			res[1]=R.drawable.care_help_2;
		}
	}
	private void initView(){
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager_help_device);
		LoadingAdapter loagingAdapter = new LoadingAdapter(getSupportFragmentManager(), count, res);
		pager.setAdapter(loagingAdapter);
		LinearLayout ll = (LinearLayout)findViewById(R.id.ll_help_device);		
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(this);
			// Dots are 30 dp square; the margins of 10 are raw pixels.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.dip2px(this, 30.0F),ScreenUtils.dip2px(this, 30.0F));
			layoutParams.setMargins(10, 0, 10, 0);
			// Only the first dot starts solid, matching the pager's opening page.
			if (i==0) {
				imageView.setBackgroundResource(R.drawable.help_viewpager_solid);
			}else{
				imageView.setBackgroundResource(R.drawable.help_viewpager_empty);
			}
			imageView.setLayoutParams(layoutParams);
			imageViews.add(imageView);
			ll.addView(imageViews.get(i));
		}
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Redraws every dot so that only the selected one is solid.
				for (int i = 0; i < imageViews.size(); i++) {
					ImageView imageView=imageViews.get(i);
					if (i==position) {
						imageView.setBackgroundResource(R.drawable.help_viewpager_solid);
					}else{
						imageView.setBackgroundResource(R.drawable.help_viewpager_empty);
					}					
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
}
