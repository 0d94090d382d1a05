/*
 * Splash screen that plays a loading GIF while it logs in again in the background, using what was
 * saved in the "userInfo" preferences. The saved "type" picks which login call is made. Each
 * response, matched by tag in OnMessageResponse, writes back the type and the hasBaby and isLogin
 * flags in MyApplication, and once per calendar day per user it asks for the daily login points.
 * Moving on does not wait for the login: when the GIF has played its loops, gifEnd opens
 * GuideActivity and closes the splash.
 */
package com.taltaria.babyrecord.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.gif.GifAction;
import com.taltaria.babyrecord.gif.GifDrawable;
import com.taltaria.babyrecord.gif.GifListener;
import com.taltaria.babyrecord.gif.GifView;
import com.taltaria.babyrecord.model.LoginModel;
import com.taltaria.babyrecord.utils.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements BusinessResponse, GifListener
{

	SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	String todayDate = "";
	/**
	 * Set when the last-login date stored for the user differs from todayDate.
	 */
	Boolean isNewday = false;

	private LoginModel loginModel;

	int userId;

	String singleKey;
	String pwd;
	String name;

	String uid;
	String openid;
	String type;

	private LinearLayout layout = null;
	private GifView gifView = null;
	private GifDrawable drawableGif = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		layout = (LinearLayout) findViewById(R.id.gif_show);
		layout.setBackgroundColor(0xFFFF00);
		setGifView();

		sharedPreferences = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = sharedPreferences.edit();

		// Read once when the screen is created; every day comparison in this run uses this value.
		todayDate = TimeUtils.getStringDateShort();

		loginModel = new LoginModel(this);
		loginModel.addResponseListener(this);
		singleKey = sharedPreferences.getString("singleKey", "");

		pwd = sharedPreferences.getString("password", "");
		name = sharedPreferences.getString("username", "");

		uid = sharedPreferences.getString("uid", "");
		openid = sharedPreferences.getString("openid", "");
		type = sharedPreferences.getString("type", "");

		// No saved type means there was no earlier login here, so an anonymous direct login is
		// made.
		if (!type.equals(""))
		{
			if (type.equals("qq"))
			{
				// LoginType is set before the request because the SNS_LOGIN response reads it to
				// decide whether to save "qq" or "sina".
				MyApplication.LoginType = 1;
				loginModel.snsLogin(openid, 1, 2);
			}
			else if (type.equals("sina"))
			{
				MyApplication.LoginType = 2;
				loginModel.snsLogin(uid, 2, 2);
			}
			else if (type.equals("user"))
			{
				// Both password paths send the saved name and password; only the first argument
				// differs. A saved type other than these four sends no request at all.
				loginModel.login(1, name, pwd, 2);
			}
			else if (type.equals("singlekey"))
			{
				loginModel.login(2, name, pwd, 2);
			}
		}
		else
		{
			loginModel.directLogin();
		}
	}

	private void setGifView()
	{
		// The new view is built first, and the calls below set up that new instance.
		newGifView();
		// 从资源中读取gif
		gifView.setGifImage(R.drawable.loading);
		// 设置背景颜色
		gifView.setBackgroundColor(0xFFFF00);
		// 设置播放次数,2为播放两次gif.
		gifView.setLoopNumber(2);
		// 设置监听
		gifView.setListener(this, GifListener.LOOP_ONLY);
		// 先清除当前的view再添加
		layout.removeAllViews();
		// 添加到layout中.
		layout.addView(gifView);
	}

	private void newGifView()
	{
		// The old view and drawable are released before the reference is replaced, so they do not
		// keep running.
		destroyGif();
		// 释放旧的资源.
		destroyDrawable();
		gifView = new GifView(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		gifView.setLayoutParams(layoutParams);
		gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	private void destroyGif()
	{
		// 销毁gif,释放资源.
		if (null != gifView)
		{
			gifView.destroy();
		}
		gifView = null;
	}

	private void destroyDrawable()
	{
		// 销毁动画,释放资源.
		if (null != drawableGif)
		{
			drawableGif.destroy();
		}
		drawableGif = null;
	}
	
	private void redirect()
	{
		Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
		startActivity(intent);
		// finish removes the splash, so Back does not return to it.
		finish();
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo, AjaxStatus status) throws JSONException
	{
		if (tag == Constant.DIRECT_LOGIN)
		{
			// Saving "singlekey" makes the next launch call login with mode 2 instead of a direct
			// login.
			editor.putString("type", "singlekey");
			editor.commit();
			int hasBaby = jo.optInt("hasBaby");

			if (hasBaby == 1)
			{
				MyApplication.hasBaby = true;
			}
			else
			{
				MyApplication.hasBaby = false;
			}
		}
		else if (tag == Constant.LOGIN)
		{

			String userId = jo.optString("userId");
			// The last day points were given is stored under the user id. When there is no entry,
			// a fixed old date is used, so a user's first login always counts as a new day.
			String date = sharedPreferences.getString(userId, "2010-10-20");

			if (this.todayDate.equals(date))
			{
				isNewday = false;
			}
			else
			{
				isNewday = true;
				// The date is stored before the points request, so a second login on the same day
				// does not ask for points again.
				editor.putString(userId, this.todayDate);
				editor.commit();
			}
			if (isNewday)
			{
				loginModel.loginAddPoint();
			}
			editor.putString("type", "user");
			editor.commit();

			int hasBaby = jo.optInt("hasBaby");
			if (hasBaby == 1)
			{
				MyApplication.hasBaby = true;
			}
			else
			{
				MyApplication.hasBaby = false;
			}

			// A saved singleKey marks the session as not a full user login.
			if (!singleKey.equals(""))
			{
				MyApplication.isLogin = false;
			}
			else if (singleKey.equals(""))
			{
				MyApplication.isLogin = true;
			}

		}
		else if (tag == Constant.SNS_LOGIN)
		{

			String userId = jo.optString("userId");
			String date = sharedPreferences.getString(userId, "2010-10-20");
			if (this.todayDate.equals(date))
			{
				isNewday = false;
			}
			else
			{
				isNewday = true;
				editor.putString(userId, this.todayDate);
				editor.commit();
			}
			if (isNewday)
			{
				loginModel.loginAddPoint();
			}

			// Any other LoginType leaves the saved type as it was.
			if (MyApplication.LoginType == 1)
			{
				editor.putString("type", "qq");
				editor.commit();
			}
			else if (MyApplication.LoginType == 2)
			{
				editor.putString("type", "sina");
				editor.commit();
			}

			int hasBaby = jo.optInt("hasBaby");

			if (hasBaby == 1)
			{
				MyApplication.hasBaby = true;
			}
			else
			{
				MyApplication.hasBaby = false;
			}

			MyApplication.isLogin = true;
		}

	}

	@Override
	public void gifEnd(int num)
	{
		// Called once the listener sees that the loop count is reached; the login reply may still
		// be pending at that point.
		redirect();
	}

	@Override
	public void frameCount(int frame)
	{

	}

	/**
	 * onPause stops the animation, so coming back plays it again from the start; else gifEnd
	 * never comes and the splash stays.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (null != gifView)
		{
			gifView.parseReturn(GifAction.RETURN_FINISH);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (null != gifView)
		{
			gifView.pauseGifAnimation();
		}
		if (null != drawableGif)
		{
			drawableGif.pauseGifAnimation();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Releases both GIF objects; the null checks inside let these run even if either was never
		// created.
		destroyGif();
		destroyDrawable();

	}
}
