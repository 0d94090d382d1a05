/*
 * Runs the settings screen. It loads the user's push and privacy flags from CommonModel and shows
 * them on two SlipButtons, and every toggle sends both flags back through userSetup. A version
 * check that reports hasNew stores the download URL and offers an update dialog. Accepting it
 * starts and binds DownloadService through conn, which registers a callback and starts the
 * download. The callback closes the screen on "finish", and onNewIntent, onStop and onDestroy
 * share isBinded, isDestroy and binder to rebind, unbind or stop the service.
 */
package com.taltaria.babyrecord.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.CommonModel;
import com.taltaria.babyrecord.service.DownloadService;
import com.taltaria.babyrecord.view.SlipButton;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements BusinessResponse {

	public ImageView back, btn_update;
	public TextView header_title;
	public TextView version;
	private LinearLayout feedback, layout_about, layout_agency, layout_useragency;
	/**
	 * Hold "1" or "0" as strings. They stay null until the USER_CONFIG reply sets them, and each
	 * toggle reuses the other's latest value.
	 */
	String typePush, typePrivacy;
	private SlipButton push_switch, privacy_switch;
	private MyApplication app;
	private boolean isBinded;
	/**
	 * Starts true and is cleared in onStop, so onNewIntent only restarts the download service if
	 * the screen has never been stopped.
	 */
	private boolean isDestroy = true;

	private CommonModel commonModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		findViewById();
		setListener();
		init();
	}

	private void findViewById() {

		back = (ImageView) findViewById(R.id.leftButton);
		version = (TextView) findViewById(R.id.version);
		header_title = (TextView) findViewById(R.id.headerTitle);
		feedback = (LinearLayout) findViewById(R.id.layout_feedback);
		push_switch = (SlipButton) findViewById(R.id.push_switch);
		privacy_switch = (SlipButton) findViewById(R.id.privacy_switch);
		btn_update = (ImageView) findViewById(R.id.btn_update);
		layout_about = (LinearLayout) findViewById(R.id.layout_about);
		layout_agency = (LinearLayout) findViewById(R.id.layout_agency);
		layout_useragency = (LinearLayout) findViewById( R.id.layout_useragency );

	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						FeedBackActivity.class);
				startActivity(intent);
			}
		});
		layout_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SettingActivity.this,
						AboutActivity.class);
				startActivity(intent);

			}
		});
		// userSetup always gets both flags. Switching push on sends typePrivacy unchanged and
		// typePush "1".
		push_switch.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState == true) {
					typePush = "1";
					commonModel.userSetup(typePrivacy, typePush);
				} else {
					typePush = "0";
					commonModel.userSetup(typePrivacy, typePush);
				}

			}
		});
		privacy_switch.SetOnChangedListener(new SlipButton.OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {

				if (CheckState == true) {
					typePrivacy = "1";
					commonModel.userSetup(typePrivacy, typePush);
				} else {
					typePrivacy = "0";
					commonModel.userSetup(typePrivacy, typePush);
				}
			}
		});
		btn_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonModel.checkVersion();
			}
		});
		layout_agency.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, AgencyActivity.class);
				startActivity(intent);
			}
		});
		layout_useragency.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,UserAgencyActivity.class);
				startActivity(intent);
			}
		} );
	}

	private void init() {
		app = (MyApplication) getApplication();
		back.setVisibility(View.VISIBLE);
		header_title.setVisibility(View.VISIBLE);
		header_title.setText("更多");
		commonModel = new CommonModel(this);
		commonModel.addResponseListener(this);
		// Starts the USER_CONFIG request whose reply sets both switches and their stored flags.
		commonModel.getUserConfig();
		version.setText("(" + MyApplication.version_name + ")");
		MyApplication.isNetHome = true;
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		if (tag == Constant.USERSET) {
		} else if (tag == Constant.VERSION) {
			Boolean hasNew = jo.optBoolean("hasNew");
			if (hasNew) {
				// The URL is kept in the static MyApplication.down_url before the dialog opens.
				MyApplication.down_url = jo.optString("url");
				showUpdateDialog();

			} else {
				showCustomToast("版本已是最新");
			}
		} else if (tag == Constant.USER_CONFIG) {
			typePrivacy = jo.optString("showInWeb");
			typePush = jo.optString("getPushInfo");
			// Anything other than "1", including an empty string when the key is absent, shows the
			// switch as off.
			if (typePrivacy.equals("1")) {
				privacy_switch.setCheck(true);
			} else {
				privacy_switch.setCheck(false);
			}
			if (typePush.equals("1")) {
				push_switch.setCheck(true);
			} else {
				push_switch.setCheck(false);
			}
			push_switch.invalidate();
			privacy_switch.invalidate();

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		// Rebinds to the service only while a download is in progress according to
		// app.isDownload() and onStop has not yet run.
		if (isDestroy && app.isDownload()) {
			Intent it = new Intent(this, DownloadService.class);
			startService(it);
			bindService(it, conn, BIND_AUTO_CREATE);
		}
			System.out.println(" notification  onNewIntent");

	}

	@Override
	protected void onStop() {
		super.onStop();
		isDestroy = false;
		System.out.println(" notification  onStop");
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The service is always unbound when it is bound. It is stopped only if the binder reports
		// the download as canceled; otherwise it keeps running after this screen is gone.
		if (isBinded) {
			System.out.println(" onDestroy   unbindservice");
			unbindService(conn);
		}

		if (binder != null) {
			if (binder.isCanceled()) {
				System.out.println(" onDestroy  stopservice");
				Intent it = new Intent(this, DownloadService.class);
				stopService(it);

			}

		}

	}
	/**
	 * On connection it stores the binder, adds the callback and starts the download, so the
	 * download begins only after binding completes.
	 */
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

			isBinded = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownloadService.DownloadBinder) service;
			System.out.println("服务启动!!!");
			isBinded = true;
			// 往回调接口中添加一个回调方法
			binder.addCallback(callback);
			// 开启下载任务
			binder.start();

		}
	};
	private DownloadService.DownloadBinder binder;
	/**
	 * Closes the settings screen when the download side reports the result "finish"; any other
	 * result is ignored.
	 */
	private ICallbackResult callback = new ICallbackResult() {
		@Override
		public void OnBackResult(Object result) {
			if ("finish".equals(result)) {
				finish();

			}
		}
	};

	/**
	 * Lets the download binder report results back to this activity.
	 */
	public interface ICallbackResult {
		void OnBackResult(Object result);
	}

	private void showUpdateDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("检测到新版本");
		builder.setMessage("是否下载更新?");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent it = new Intent(SettingActivity.this,
						DownloadService.class);
				startService(it);
				bindService(it, conn, BIND_AUTO_CREATE);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

}
