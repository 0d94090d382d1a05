/*
 * Shows the user's profile hub: header picture, name, cached point count and one round avatar per
 * baby, with taps leading to profile editing, password change, points and the baby screen.
 * onCreate wires the views and asks RecordModel for user info. The reply comes back to
 * OnMessageResponse tagged USER_INFO and fills the name, picture and baby row. Logout is a chain
 * of replies: the LOGOUT reply clears the global login state and the saved password, then sends a
 * direct login, and the DIRECT_LOGIN reply records hasBaby. Screens started with request code 4
 * trigger a new user-info request when they return RESULT_OK, and a new header picture goes
 * through crop and then editUserInfo.
 */
package com.taltaria.babyrecord.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.RecordModel;
import com.taltaria.babyrecord.table.BABY;
import com.taltaria.babyrecord.view.RoundImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonActivity extends BaseActivity implements BusinessResponse {
	public TextView header_title;
	public ImageView back;
	private LinearLayout profile;
	private LinearLayout layout_pwd;
	private SharedPreferences share;
	private LinearLayout layout_point;
	private TextView point_num;
	private SharedPreferences.Editor editor;
	public LinearLayout babyHeads;
	private RecordModel recordModel;
	RoundImageView header;
	TextView user_name;
	String pic="";
	ImageLoader imageLoader;
	ImageView btn_logout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		imageLoader=ImageLoader.getInstance();
		back = (ImageView) findViewById(R.id.leftButton);
		back.setVisibility(View.VISIBLE);
		header_title=(TextView)findViewById(R.id.headerTitle);
		header_title.setVisibility(View.VISIBLE);
		header_title.setText("个人中心");
		point_num = (TextView) findViewById(R.id.point_num);
		babyHeads=(LinearLayout)findViewById(R.id.baby_heads);
		header=(RoundImageView)findViewById(R.id.user_header);
		user_name=(TextView)findViewById(R.id.user_name);
		btn_logout=(ImageView)findViewById(R.id.btn_logout);
		// The logout button's visibility is decided once, from MyApplication.isLogin at creation;
		// the LOGOUT reply hides it again.
		if (MyApplication.isLogin){
			btn_logout.setVisibility(View.VISIBLE);
		}else{
			btn_logout.setVisibility(View.GONE);
		}
		btn_logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login type 1 also holds a Tencent session, which is ended here; the server's
				// answer to recordModel.logout() arrives later as LOGOUT in OnMessageResponse.
				if (MyApplication.LoginType==1){
					MyApplication.mTencent.logout(PersonActivity.this);
				}
				recordModel.logout();
				MyApplication.same_city=null;
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back always returns RESULT_OK with an empty intent, the same result the logout
				// and direct-login paths give.
				Intent intent=new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		profile = (LinearLayout) findViewById(R.id.layout_profile);
		profile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonActivity.this,
						ProfileActivity.class);
				// Request code 4 makes onActivityResult reload user info when ProfileActivity
				// finishes with RESULT_OK, which it does after a successful edit.
				startActivityForResult(intent, 4);
			}
		});
		layout_pwd = (LinearLayout) findViewById(R.id.layout_pwd);
		layout_pwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonActivity.this,
						ChangePwdActivity.class);
				startActivity(intent);
			}
		});
		header.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog();
			}
		});
		layout_point = (LinearLayout) findViewById(R.id.layout_point);
		layout_point.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonActivity.this,
						MyPointActivity.class);
				startActivity(intent);

			}
		});
		share = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = share.edit();
		// Shows the point value cached in preferences, or empty text if none is stored; nothing on
		// this screen refreshes it.
		point_num.setText(share.getString("point", ""));
		recordModel=new RecordModel(this);
		// The listener is registered before the request so that the USER_INFO reply reaches
		// OnMessageResponse.
		recordModel.addResponseListener(this);
		recordModel.getUserInfo();
	}
	/**
	 * Empties the row first, so each user-info reload rebuilds the avatars instead of appending
	 * duplicates; an empty list leaves the row blank.
	 */
	private void setBabyHeads(ArrayList<BABY> babys){
		babyHeads.removeAllViews();
		for (int i=0;i<babys.size();i++){
			BABY baby=babys.get(i);
			RoundImageView imageView=new RoundImageView(PersonActivity.this);
			// Converts 35 dp to pixels for the screen density, e.g. 70×70 px at density 2.0; the
			// margins of 8 are raw pixels.
			int widthAndHeight=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 35, getResources().getDisplayMetrics());
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(widthAndHeight, widthAndHeight);
			params.setMargins(8, 0, 8, 0);
			imageView.setLayoutParams(params);
			imageLoader.displayImage(baby.pic, imageView,MyApplication.option);
			// The BABY is kept as the view's tag so the click handler can tell which avatar was
			// tapped.
			imageView.setTag(baby);
			babyHeads.addView(imageView);
			babyHeads.invalidate();
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					BABY baby2=(BABY) v.getTag();
								// Writes the chosen baby's id and birthday to the global
								// MyApplication fields before opening MyBabyActivity; request code
								// 4 reloads user info on an OK return.
								MyApplication.babyId=baby2.baby_id;
								MyApplication.birthDay=baby2.birthDay;
								Intent  intent=new Intent();
								intent.setClass(PersonActivity.this, MyBabyActivity.class);
								startActivityForResult(intent, 4);
				}
			});
		}
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		if (tag==Constant.USER_INFO){
			// The baby list and the user name come from the model's parsed userinfo, while the
			// picture URL is read straight from the reply JSON.
			setBabyHeads(recordModel.userinfo.babys);
			String userPic=jo.getString("userPic");
			// Both image caches are emptied before loading, so the header picture is fetched again
			// rather than served from cache.
			imageLoader.clearDiscCache();
			imageLoader.clearMemoryCache();
			imageLoader.displayImage(userPic, header,MyApplication.optionUserheader);
			user_name.setText(recordModel.userinfo.userName);
		}else if (tag==Constant.LOGOUT){
			// Returns the global state to logged out: no login type and no selected baby.
			btn_logout.setVisibility(View.GONE);
			MyApplication.isLogin=false;
			MyApplication.LoginType=0;
			MyApplication.babyId=0;
			showCustomToast("退出成功");
			// the saved password serves only the silent login of the account just left
			editor.remove("password");
			editor.commit();
			// The direct-login request is sent before this screen finishes; its reply is handled
			// under DIRECT_LOGIN below.
			recordModel.directLogin();
			MyApplication.hasBaby =false;
			Intent intent=new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
		}else if(tag==Constant.DIRECT_LOGIN){
			// Records the stored account type as "singlekey" for this direct login.
			editor.putString("type", "singlekey");
			editor.commit();
			// optInt gives 0 when hasBaby is absent, so only an explicit 1 sets hasBaby to true.
			int hasBaby=jo.optInt("hasBaby");
			if (hasBaby==1){
				MyApplication.hasBaby=true;
			}else{
				MyApplication.hasBaby=false;
			}
			Intent intent=new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(Activity.RESULT_OK == resultCode){
			// 2: gallery pick, 1: camera shot, 3: cropped result
			if (requestCode == 2) {
				if (data != null) {
					Uri uri = data.getData();
					crop(uri); 
				}
			} else if (requestCode == 1) {
				// The camera path ignores data and crops from imageUri.
				crop(imageUri);
			} else if (requestCode == 3) {
				if (data != null) {
					// The cropped Bitmap is shown at once, then encoded and sent with the other
					// profile fields copied unchanged from the current userinfo.
					Bitmap bitmap = data.getParcelableExtra("data");
					header.setImageBitmap(bitmap);
					pic=imgToBase64("", bitmap, "");
					recordModel.editUserInfo(recordModel.userinfo.userName,recordModel.userinfo.email,recordModel.userinfo.mobile, recordModel.userinfo.qq,recordModel.userinfo.address, pic);
				}
			}else if (requestCode==4){
				if (resultCode == Activity.RESULT_OK){
					recordModel.getUserInfo();
				}
			}
		}
	}

}
