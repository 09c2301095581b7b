/*
 * Fragment that shows one drawable in its root ImageView; the resource id comes in through the
 * arguments, and the two loading images are stretched to fill.
 */
package com.jalribex.shouhuan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalribex.newjstylehealth.R;

public class LoadingFrangment extends Fragment {


	public LoadingFrangment(){
		
	}
	/**
	 * Despite its name, the argument is a drawable resource id, stored under "postion".
	 */
	public static LoadingFrangment newInstance(int sectionNumber) {
		LoadingFrangment frangment=new LoadingFrangment();
		Bundle args = new Bundle();
		args.putInt("postion", sectionNumber);
		frangment.setArguments(args);
		return frangment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(
				R.layout.frangment_loading, container, false);
		
		// The layout's root must be an ImageView, or this cast fails.
		ImageView imageView=(ImageView) rootView;
		int num = this.getArguments().getInt("postion");
		if(num == R.drawable.loading1 || num == R.drawable.loading2){
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		imageView.setImageResource(num);
		
		return rootView;
	}

	
}
