/*
 * Edits the user's profile: it shows the nickname and avatar passed in the intent, validates an
 * account typed as a phone number or email, and submits everything through
 * UserModel.completeUserInfo. onCreate looks up views, attaches listeners, then runs init, which
 * creates userModel; the listeners use it only on clicks after onCreate returns. The bitmap bm is
 * shared: the avatar loader and onActivityResult set it, and both submit paths encode it into pic.
 * When the server answers EDIT_USERINFO, the screen requests fresh user info and closes.
 */
package com.taltaria.babyrecord.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.LoginModel;
import com.taltaria.babyrecord.model.UserModel;
import com.taltaria.babyrecord.utils.VerifyUtil;
import com.taltaria.babyrecord.view.RoundImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends BaseActivity implements
		BusinessResponse {
	LoginModel loginModel;
	RoundImageView user_header;
	EditText userName;  
	EditText userCount;
	ImageView btn_submit;
	private UserModel userModel;
	/**
	 * Set only by validateAccount, and left null whenever validation fails.
	 */
	private String mAccount;
	/**
	 * Encoded avatar. It stays empty when no bitmap was available.
	 */
	String pic = "";
	String nickname = "";
	String imgurl = "";
	Bitmap bm = null;
	ImageLoader iamgLoader = ImageLoader.getInstance();
	public TextView confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		findViewById();
		setListener();
		init();
	}

	private void findViewById() {
		btn_submit = (ImageView) findViewById(R.id.btn_submit);
		confirm = (TextView) findViewById(R.id.rightButton);
		userName = (EditText) findViewById(R.id.user_name);
		userCount = (EditText) findViewById(R.id.user_count);
		user_header = (RoundImageView) findViewById(R.id.user_header);

	}

	private void setListener() {
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The top-right button sends the nickname from the intent, not the edited text,
				// and no account.
				if (bm != null) {
					pic = imgToBase64(null, bm, null);
				}
				userModel.completeUserInfo(nickname, "", "", "", "", pic, 1);
				}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Confirm();
			}
		});
		user_header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog();
			}
		});
	}

	private void init() {
		nickname = getIntent().getStringExtra("nickname");
		imgurl = getIntent().getStringExtra("imgurl");

		userName.setText(nickname);
		// Storing the loaded bitmap means the existing avatar is encoded and sent on submit even
		// if the user never picks a new one.
		iamgLoader.displayImage(imgurl, user_header, MyApplication.options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap bitmap) {
						bm = bitmap;
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

		userModel = new UserModel(this);
		userModel.addResponseListener(this);
	}

	public boolean validateAccount() {
		boolean bValid = false;
		mAccount = null;
		// Returns true only after setting mAccount. Every false path shows a toast and puts focus
		// on the field.
		if (VerifyUtil.isNull(userCount)) {
			showCustomToast("请输入手机号或邮箱");
			userCount.requestFocus();
		} else {
			String account = userCount.getText().toString().trim();
			if (VerifyUtil.matchPhone(account)) {
				if (account.length() < 3) {
					showCustomToast("手机格式不正确");
					userCount.requestFocus();
					return false;
				} else {
					// Accepts three or more digits with an optional leading "+", e.g. "+123".
					// Anything else falls back to hasMobilePrefix.
					Pattern pattern = Pattern
							.compile("(\\d{3,})|(\\+\\d{3,})");
					Matcher matcher = pattern.matcher(account);
					if (matcher.matches()) {
						mAccount = account;
						return true;
					} else if (VerifyUtil.hasMobilePrefix(account)) {
						mAccount = account;
						return true;
					}
				}
			}
			// A value that passes matchPhone but fails both the pattern and the prefix check still
			// gets this email check before being rejected.
			if (VerifyUtil.matchEmail(account)) {
				bValid = true;
				mAccount = account;
			} else {
				showCustomToast("手机或邮箱账号格式不正确");
				userCount.requestFocus();
			}
		}
		return bValid;
	}

	private void Confirm() {
		String name = userName.getText().toString().trim();
		if (name.isEmpty()) {
			showCustomToast("用户名不能为空");
		} else if (validateAccount()) {

			if (bm != null) {
				pic = imgToBase64(null, bm, null);
			}
			// Email is tested first, so an account matching both goes in the email slot, which is
			// the second argument. A phone number goes in the third.
			if (VerifyUtil.matchEmail(mAccount)) {
				userModel.completeUserInfo(name, mAccount, "", "", "", pic, 1);
			} else if (VerifyUtil.matchPhone(mAccount)) {
				userModel.completeUserInfo(name, "", mAccount, "", "", pic, 1);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		if (tag == Constant.EDIT_USERINFO) {
			// Runs on the server's reply, not on the click, and closes the screen right after
			// requesting the refresh.
			userModel.getUserInfo();
			showCustomToast("完善信息成功");
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 2 and 1 both lead to crop: code 2 uses the URI from data, and code 1 uses imageUri
		// when the result is RESULT_OK. Code 3 returns the bitmap under the "data" extra, which
		// replaces bm and the shown avatar.
		if (requestCode == 2) {
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			crop(imageUri);
		} else if (requestCode == 3) {
			if (data != null) {
				bm = data.getParcelableExtra("data");
				user_header.setImageBitmap(bm);
			}
		}
	}
}
