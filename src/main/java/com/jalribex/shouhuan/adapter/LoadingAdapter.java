/*
 * Pages through fragments that LoadingFrangment.newInstance builds from one res entry each; count
 * sets the page number and must not exceed res.length.
 */
package com.jalribex.shouhuan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalribex.shouhuan.fragment.LoadingFrangment;

public class LoadingAdapter extends FragmentPagerAdapter {

	private int count;
	private int[] res;
	
	public LoadingAdapter(FragmentManager fm, int count, int[] res) {
		super(fm);
		this.count = count;
		this.res = res;
	}

	@Override
	public Fragment getItem(int position) {
		return LoadingFrangment.newInstance(res[position]);
	}
	@Override
	public int getCount() {
		return count;
	}

}
