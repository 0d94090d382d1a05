/*
 * Signs the user in with a username and password, or through QQ or Weibo authorization, and hands
 * every path to LoginModel, whose results return through OnMessageResponse. For QQ, the Tencent
 * login saves the openid and then fetches the profile, and mHandler calls snsLogin with type 1.
 * For Weibo, SsoHandler authorizes, onActivityResult forwards the result, AuthListener saves the
 * token and requests the profile, and mListener calls snsLogin with type 2. The fields name, pwd,
 * loginType, nickname and imgurl are set before a request and read when its response arrives. On
 * success the login state goes into the "userInfo" preferences and MyApplication flags, and a
 * once-a-day point reward is requested.
 */
package com.taltaria.babyrecord.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.LoginModel;
import com.taltaria.babyrecord.utils.AccessTokenKeeper;
import com.taltaria.babyrecord.utils.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	ImageView back;
	EditText userName;
	EditText password;
	ImageView btn_login;
	CheckBox pwdOn;
	ImageView loginSina;
	ImageView loginQQ;
	ImageView register;
	ImageView findPwd;
	public static String mAppid;

	private Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler;
	private UsersAPI mUsersAPI;
	private WeiboAuth mWeiboAuth;
	private UserInfo mInfo;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	private LoginModel loginModel;
	/**
	 * Set on each QQ or Weibo click and saved under "type" after an SNS login succeeds.
	 */
	String loginType = "qq";
	String openid;
	String uid;
	String name;
	String pwd;
	String nickname = "";
	String imgurl = "";
	/**
	 * Filled in init and compared with each user's stored last-reward date to decide isNewday.
	 */
	String todayDate = "";
	Boolean isNewday = false;
	/**
	 * Created by the QQ or Weibo callback and dismissed only once a profile has been parsed.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViewById();
		setListener();
		init();
	}

	private void findViewById() {
		back = (ImageView) findViewById(R.id.back);
		register = (ImageView) findViewById(R.id.btn_register);
		findPwd = (ImageView) findViewById(R.id.btn_findPwd);
		userName = (EditText) findViewById(R.id.userName);
		password = (EditText) findViewById(R.id.password);
		btn_login = (ImageView) findViewById(R.id.btn_login);
		pwdOn = (CheckBox) findViewById(R.id.pwd_on);
		loginSina = (ImageView) findViewById(R.id.login_sina);
		loginQQ = (ImageView) findViewById(R.id.login_qq);

	}

	private void setListener() {
		back.setOnClickListener(this);
		register.setOnClickListener(this);
		findPwd.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		pwdOn.setOnCheckedChangeListener(listener);
		loginSina.setOnClickListener(this);
		loginQQ.setOnClickListener(this);
	}

	private void init() {
		todayDate = TimeUtils.getStringDateShort();
		// Holds the app key, redirect URL and scope that SsoHandler uses when the Weibo button is
		// pressed.
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				Constant.REDIRECT_URL,
				Constant.SCOPE);
		// Loads any saved Weibo token; a new authorization replaces it.
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		share = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = share.edit();
		loginModel = new LoginModel(this);
		// Registers this activity so that LoginModel results reach OnMessageResponse.
		loginModel.addResponseListener(this);
	}

	private void onClickLogin() {
		// A QQ login starts only when no valid session exists; with a valid session this click
		// does nothing.
		if (!MyApplication.mQQAuth.isSessionValid()) {
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					// The openid is saved first because mHandler later sends it to snsLogin once
					// the profile arrives.
					openid = values.optString("openid");
					editor.putString("openid", openid);
					editor.commit();
					progressDialog = new ProgressDialog(LoginActivity.this);
					progressDialog.setMessage("获取数据中,请稍后...");
					progressDialog.setCancelable(false);
					progressDialog.show();
					updateUserInfo();
				}
			};
			MyApplication.mTencent.login(this, "get_simple_userinfo", listener);
		}
	}

	/**
	 * 处理QQ登录返回的数据
	 */
	Handler mHandler = new Handler() {

		// Handles only what == 0, which updateUserInfo posts; a response without "nickname" is
		// ignored and leaves the dialog showing.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				JSONObject response = (JSONObject) msg.obj;
				if (response.has("nickname")) {
					try {
						imgurl = response.getString("figureurl_qq_2");
						nickname = response.getString("nickname");
						progressDialog.dismiss();
						// QQ登录
						MyApplication.LoginType = 1;
						loginModel.snsLogin(openid, 1, 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

	};

	private void updateUserInfo() {
		// The profile request needs a valid QQ token, so the session is checked again here.
		if (MyApplication.mQQAuth != null&& MyApplication.mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(final Object response) {
					// The SDK result is posted to mHandler, which was created with the activity,
					// so the dialog and model calls run on that handler's thread.
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);

				}

				@Override
				public void onCancel() {
				}
			};
			mInfo = new UserInfo(this, MyApplication.mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);

		} else {
			showCustomToast("QQ登录授权失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back closes the screen with RESULT_OK and an empty intent.
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_register:
			Intent register = new Intent(this, RegisterActivity.class);
			startActivity(register);
			// Opening registration closes this screen; the find-password case keeps it open and
			// passes the trimmed username.
			finish();
			break;
		case R.id.btn_findPwd:
			String name = userName.getText().toString().trim();
			Intent findPwd = new Intent(this, FindPwdActivity.class);
			findPwd.putExtra("name", name);
			startActivity(findPwd);
			break;
		case R.id.login_sina:
			loginType = "sina";
			// Kept in a field so onActivityResult can pass the SSO result back to it.
			mSsoHandler = new SsoHandler(this, mWeiboAuth);
			mSsoHandler.authorize(new AuthListener());
			break;
		case R.id.login_qq:
			loginType = "qq";
			onClickLogin();
			break;
		default:
			break;
		}
	}

	private void login() {
		// Both inputs are trimmed, so a whitespace-only value counts as empty and sends no
		// request; name and pwd stay in fields for OnMessageResponse to save.
		name = userName.getText().toString().trim();
		if (name.isEmpty()) {
			showCustomToast("用户名不能为空");
		} else {
			pwd = password.getText().toString().trim();
			if (pwd.isEmpty()) {
				showCustomToast("密码不能为空");
			} else {
				loginModel.login(1, name, pwd, 1);
			}
		}
	}

	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Switches between plain and masked text, then puts the cursor back at the end of the
			// password.
			if (pwdOn.isChecked()) {
				// 显示密码
				password.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				Editable editable = password.getText();
				Selection.setSelection(editable, editable.length());
			} else {
				// 隐藏密码
				password.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				Editable editable = password.getText();
				Selection.setSelection(editable, editable.length());
			}
		}
	};

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			progressDialog = new ProgressDialog(LoginActivity.this);
			progressDialog.setMessage("获取数据中,请稍后...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The token is parsed from the result bundle, saved, and then read back through
			// AccessTokenKeeper before UsersAPI is built from it.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid() && mAccessToken != null) {
				AccessTokenKeeper.writeAccessToken(LoginActivity.this,
						mAccessToken);
				mAccessToken = AccessTokenKeeper.readAccessToken(LoginActivity.this);
				mUsersAPI = new UsersAPI(mAccessToken);
				// The token's uid string becomes a long for UsersAPI.show, which reports back to
				// mListener.
				long uid = Long.parseLong(mAccessToken.getUid());
				mUsersAPI.show(uid, mListener);
				
			} else {
				showCustomToast("授权出现问题");
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * 微博 OpenAPI 回调接口。
	 */
	RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// An empty response is ignored; a response that does not parse into a User is shown as
			// a raw toast.
			if (!TextUtils.isEmpty(response)) {
				User user = User.parse(response);
				if (user != null) {
					uid = user.idstr;
					nickname = user.screen_name;
					imgurl = user.avatar_large;
					editor.putString("uid", uid);
					editor.commit();
					// 新浪微博登录
					MyApplication.LoginType = 2;
					progressDialog.dismiss();
					loginModel.snsLogin(uid, 2, 1);
				} else {
					Toast.makeText(LoginActivity.this, response,
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// The exception message is parsed into ErrorInfo and shown to the user.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(LoginActivity.this, info.toString(), Toast.LENGTH_LONG)
					.show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 ** 微博登录授权回调
		 **/
		if (mSsoHandler != null) {
			// Every activity result is forwarded once Weibo login has started; without this,
			// AuthListener never receives the authorization.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		// 用户名登录
		if (tag == Constant.LOGIN) {
			// Username login: the credentials and "user" type are saved, and the hasBaby flag
			// follows jo's "hasBaby" == 1.
			showCustomToast("登录成功");
			editor.putString("singleKey", "");
			editor.putString("password", pwd);
			editor.putString("username", name);
			editor.putString("type", "user");
			editor.putBoolean("hasLogin", true);
			editor.commit();
			MyApplication.isLogin = true;
			if (jo.optInt("hasBaby") == 1) {
				MyApplication.hasBaby = true;
			} else {
				MyApplication.hasBaby = false;
			}
			String userId = jo.optString("userId");
			// The last reward date is stored under the userId key. The default date never equals
			// today, so a user with no entry counts as a new day. For example, if today's date is
			// already stored, isNewday is false and no points are added; otherwise the date is
			// written so a second login that day adds none.
			String date = share.getString(userId, "2010-10-20");
			if (todayDate.equals(date)) {
				isNewday = false;
			}else{
				isNewday = true;
				editor.putString(userId, todayDate);
				editor.commit();
			}
			//用户每天登录时添加积分
			if(isNewday){
				loginModel.loginAddPoint();
			}
			// Requests the user info, then closes with RESULT_OK so the caller can refresh.
			loginModel.getUserInfo();
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		} else if (tag == Constant.SNS_LOGIN) {
			showCustomToast("登录成功");
			editor.putString("singleKey", "");
			// SNS login saves the loginType in place of a username and password.
			editor.putString("type", loginType);
			editor.putBoolean("hasLogin", true);
			editor.commit();
			if (jo.optInt("hasBaby") == 1) {
				MyApplication.hasBaby = true;
			} else {
				MyApplication.hasBaby = false;
			}
			MyApplication.isLogin = true;
			String userId = jo.optString("userId");
			String date = share.getString(userId, "2010-10-20");
			if (todayDate.equals(date)) {
				isNewday = false;
			}else{
				isNewday = true;
				editor.putString(userId, todayDate);
				editor.commit();
			}
			//用户每天登录时添加积分
			if(isNewday){
				loginModel.loginAddPoint();
			}
			//是否第一次登陆
			int isFirst = jo.optInt("isFirst");
			if (isFirst == 1) {
				Intent it = new Intent(this, EditProfileActivity.class);
				it.putExtra("nickname", nickname);
				it.putExtra("imgurl", imgurl);
				startActivity(it);
				finish();
			} else {
				loginModel.getUserInfo();
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}

	}

	/**
	 * Casts each QQ result to JSONObject for doComplete, which by default shows it as a toast;
	 * onClickLogin overrides doComplete.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {
			showCustomToast(values.toString());
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {

		}
	}
}
