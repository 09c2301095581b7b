/*
 * Opens HelpDetailActivity for whichever device button is tapped, passing the deviceType value
 * whose image set that screen shows.
 */
package com.jalribex.shouhuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalribex.newjstylehealth.R;

public class HelpDeviceActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		initView();
	}

	private void initView() {
	
		findViewById(R.id.bt_help_B018).setOnClickListener(this);
		findViewById(R.id.bt_help_care).setOnClickListener(this);
		findViewById(R.id.bt_help_GOGO).setOnClickListener(this);
		findViewById(R.id.bt_help_runner1).setOnClickListener(this);
		findViewById(R.id.bt_help_runner2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent ;
		// Buttons map to HelpDetailActivity's image sets: runner1 0, runner2 1, GOGO 2, B018 3,
		// care 4. The initial 0 stays for any other view.
		int type= 0x00;
		switch (v.getId()) {
		case R.id.bt_help_runner1:
			type = 0;
			break;
		case R.id.bt_help_runner2:
			type = 1;
			break;
		case R.id.bt_help_GOGO:
			type = 2;
			break;
		case R.id.bt_help_B018:
			type = 3;
			break;	
		case R.id.bt_help_care:
			type = 4;
			break;
		default:
			break;
		}
		intent = new Intent(this,HelpDetailActivity.class);
		intent.putExtra("deviceType", type);
		startActivity(intent);
	}

}
