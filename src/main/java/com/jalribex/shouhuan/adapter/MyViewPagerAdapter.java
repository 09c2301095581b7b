/*
 * Gives the ViewPager a fixed two pages, each a PlaceholderFragment numbered from 1: position 0
 * gets 1 and position 1 gets 2.
 */
package com.jalribex.shouhuan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalribex.shouhuan.HistoryActivity.PlaceholderFragment;

/**
 * 历史页的两页：第1页运动，第2页睡眠。
 */
public class MyViewPagerAdapter extends FragmentPagerAdapter {

	public MyViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
		// position yet.
		return PlaceholderFragment.newInstance(position + 1);
	}

	@Override
	public int getCount() {
		return 2;
	}
}
