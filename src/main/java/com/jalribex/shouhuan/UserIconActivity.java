/*
 * Lets the user pick a head image and edit a display name, which are saved through ImageUtils and
 * SharePrefenceUtils. Tapping the head image opens a dialog whose three buttons are routed back
 * into onClick: gallery, camera or cancel. Gallery and camera results arrive in onActivityResult,
 * which passes the chosen image to ImageUtils.cropImage with ImageUtils.tempUri as the target. The
 * crop result then calls setHead, which reloads the head bitmap. The camera Uri survives
 * recreation through the saved state, and the typed name is written to preferences when the screen
 * finishes.
 */
package com.jalribex.shouhuan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalribex.newjstylehealth.R;
import com.jalribex.shouhuan.customview.MyCicleView;
import com.jalribex.shouhuan.customview.MyTitleView;
import com.jalribex.shouhuan.customview.TipsDialog;
import com.jalribex.shouhuan.utils.ImageUtils;
import com.jalribex.shouhuan.utils.SharePrefenceUtils;

public class UserIconActivity extends BaseActivity implements View.OnClickListener, MyTitleView.TitleRightOnclikListener{
	
	private Uri caremaUri;
	private TipsDialog headDialog;
	private ImageView iv_head;
	private MyCicleView cicleView;
	private Bitmap bm;
	private EditText ed;
	/**
	 * The key for the name inside the preference file named by spName. UserinfoActivity opens the
	 * same file name.
	 */
	private String spUserName="userinfo_name";
	private String spName = "jstyle_userinfo";
	private SharePrefenceUtils spUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usericon);
		spUtils=new SharePrefenceUtils(this, spName);
		// The camera may outlive this screen; its photo Uri comes back with the saved state.
		if(savedInstanceState!=null){
			caremaUri=savedInstanceState.getParcelable("caremaUri");
		}
		initView();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("caremaUri", caremaUri);
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		// A missing or empty stored name falls back to the default text, so the field does not
		// open blank.
		String name=spUtils.getSpString(spUserName);
		if(TextUtils.isEmpty(name)){
			name="Jstyle";
		}
		ed=(EditText) findViewById(R.id.editText_userinfo_name);
		ed.setText(name);
		iv_head=(ImageView) findViewById(R.id.imageView_userinfo_head);
		iv_head.setOnClickListener(this);
		MyTitleView myTitleView=(MyTitleView) findViewById(R.id.myTitleView_setusericon);
		myTitleView.setRightListener(this);
		// setHead draws into iv_head, so it must run after that view is looked up.
		setHead();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_userinfo_head:
			//点击头像
			showIconDialog();
			break;
			
		case R.id.button_dialog_1:
			//图库获取图片，可以裁剪
			ImageUtils.openLocalImage(UserIconActivity.this);
			headDialog.dismiss();
			break;
		case R.id.button_dialog_2:
			//相机获取图片，可以裁剪
			caremaUri = ImageUtils.createImagePathUri(this);
			ImageUtils.openCameraImage(this, caremaUri);
			headDialog.dismiss();
			break;
		case R.id.button_dialog_3:
			//取消
			headDialog.dismiss();
			break;
		}

	}
	/**
	 * 弹出选择图片来源的dialog
	 */
	private void showIconDialog() {
		// The dialog is built once and reused. Its buttons use this activity as listener, so their
		// ids are handled in onClick.
		if (headDialog == null) {
			headDialog = TipsDialog.creatTipsDialog(this, R.layout.dialog_headicon);
			headDialog.findViewById(R.id.button_dialog_1).setOnClickListener(this);
			headDialog.findViewById(R.id.button_dialog_2).setOnClickListener(this);
			headDialog.findViewById(R.id.button_dialog_3).setOnClickListener(this);
		}
		headDialog.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, and the current head stays as it is.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 5001:
				//相机拍照返回，裁剪
				ImageUtils.cropImage(this, iv_head.getWidth()*2, iv_head.getHeight()*2, caremaUri, ImageUtils.tempUri);
				break;

			case 5002:
				//图库选择返回，裁剪
				ImageUtils.cropImage(this, iv_head.getWidth()*2, iv_head.getHeight()*2, data.getData(), ImageUtils.tempUri);
				break;

			case 5003:
				//裁剪完成
				setHead();
				break;
			}
		}
	}
	/**
	 * 设置头像
	 */
	private void setHead() {
		// When no head image is found, the bundled default is used. Each call wraps the bitmap in
		// a new MyCicleView.
		bm=ImageUtils.findHeadBitmap(this);
		if(bm==null){
			bm=BitmapFactory.decodeResource(getResources(), R.drawable.jstyle_head);
		}
		cicleView=new MyCicleView(bm);
		iv_head.setImageDrawable(cicleView);
	}
	@Override
	public void finish() {
		super.finish();
		// An empty name is not saved, so the name stored earlier stays in place, or the default
		// shows on the next open. The title's right button also reaches this method.
		if(!TextUtils.isEmpty(ed.getText().toString())){
			spUtils.setSpString(spUserName, ed.getText().toString());
		}
	}

	@Override
	public void rightOnclick() {
		finish();
	}
}
