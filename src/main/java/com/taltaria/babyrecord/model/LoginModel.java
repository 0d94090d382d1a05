/*
 * Handles sign-in and account calls: a two-step key-based direct login, password and third-party
 * login, a login point award, user info, a version check and an unread-reply check. Successful
 * logins store userId and checkKey in the private "userInfo" preferences, which BabyModel reads
 * for its credentials. The direct login also stores singleKey, which later login and snsLogin
 * calls send back. directLogin chains its second request from inside the first callback, so
 * getSingleKey runs only after randKey has arrived. Each callback runs the base callback first and
 * notifies listeners through OnMessageResponse with the endpoint constant when status is 1.
 */
package com.taltaria.babyrecord.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BeeCallback;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.table.USERINFO;
import com.taltaria.babyrecord.utils.EncodeUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：登陆相关model
 */
public class LoginModel extends BaseModel {
	/**
	 * Shared "userInfo" preferences holding userId, checkKey, singleKey and point across app
	 * restarts.
	 */
	private SharedPreferences share;
	private SharedPreferences.Editor editor;

	public LoginModel(Context context) {
		super(context);
		share = context
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = share.edit();
	}

	/**
	 * Set only by getUserInfo on status 1; the same object is also placed in
	 * MyApplication.userinfo.
	 */
	public USERINFO userinfo;

	/**
	 * 功能：免登陆
	 */
	public void directLogin() {
		// First step of the direct login: fetches a random key with no parameters and no progress
		// dialog.
		String url = Constant.GET_RANK_KEY;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				LoginModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				// The status field is not checked here; whatever randKey the reply holds is signed
				// and sent on.
				String randKey = jo.optString("randKey");
				String sign = EncodeUtil.getSign(randKey);
				// Called from inside the callback so that the second request starts only after the
				// first reply has arrived.
				getSingleKey(randKey, sign);
			}
		};
		
		cb.url(url).type(JSONObject.class);
		aq.ajax(cb);

	}


	/**
	 * Second step of the direct login: sends randKey and its sign both in the query string and as
	 * parameters, and on status 1 stores the returned userId, checkKey and singleKey.
	 */
	private void getSingleKey(String randKey, String sign) {
		String url = Constant.DIRECT_LOGIN+"?randKey="+randKey+"&sign="+sign;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				LoginModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					if (jo.optInt("status") == 1) {
						String checkKey = jo.optString("checkKey");
                        // Kept in MyApplication for in-memory use and in preferences so that the
                        // keys survive a restart.
                        MyApplication.checkKey = checkKey;
                        String singleKey = jo.optString("singleKey");
                        MyApplication.singleKey = singleKey;
                        editor.putInt("userId", jo.optInt("userId"));
						editor.putString("checkKey", checkKey);
						editor.putString("singleKey", singleKey);
                        // Committed before Constant.DIRECT_LOGIN listeners are notified, so a
                        // follow-up login(2, ...) reads the new singleKey.
                        editor.commit();

						OnMessageResponse(url, Constant.DIRECT_LOGIN, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		params.put("randKey", randKey);
		params.put("sign", sign);
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	/**
	 * 功能：登陆
     * type：1立即登陆 2免登陆调用
     * 是否显示加载对话为 1真 2 否
	 */
	public void login(int type,String name,String password,final int isShow) {
		
		// type 1 sends the typed name and password; type 2 sends blank credentials and relies only
		// on the stored singleKey from the direct login; any other type sends an empty parameter
		// map. isShow 1 shows a logging-in dialog, 2 runs silently, and any other value sends no
		// request at all.
		String url = Constant.LOGIN;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				LoginModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					if (jo.optInt("status") == 1) {
					
						editor.putInt("userId", jo.optInt("userId"));
						editor.putString("checkKey", jo.optString("checkKey"));
						editor.commit();
						OnMessageResponse(url, Constant.LOGIN, jo, status);
					}else {
						// A failed login shows the server's "error" text to the user instead of
						// notifying listeners.
						showCustomToast(jo.optString("error"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
			}
		};
		
		String singleKey = share.getString("singleKey", "");
		Map<String, String> params = new HashMap<String, String>();
		if (type==1) {
			// Both branches send the typed name and password; only the singleKey value depends on
			// whether one is stored.
			if (singleKey.isEmpty()) {
				params.put("userName", name);
				params.put("password", password);
				params.put("singleKey", "");
			}else if(!singleKey.isEmpty()){
				params.put("userName", name);
				params.put("password", password);
				params.put("singleKey", singleKey);
			}
			
		}else if (type==2) {
			params.put("userName", "");
			params.put("password", "");
			params.put("singleKey", singleKey);
		}

		cb.url(url).type(JSONObject.class).params(params);
		if (isShow==1) {
			ProgressDialog pb=new ProgressDialog(mContext);
			pb.setMessage("登录中...");
			aq.progress(pb).ajax(cb);
		}else if (isShow==2) {
			aq.ajax(cb);
		}
		
		
		
	}
	
	/**
	 * 功能：登陆加分
	 */
	public void loginAddPoint() {
		// Claims the login point award with the stored credentials and no dialog; status 1 saves
		// the returned point balance before listeners run.
		String url = Constant.LOGIN_ADD_POINT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				LoginModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					if (jo.optInt("status") == 1) {
						editor.putString("point", jo.optString("point"));
						editor.commit();
						OnMessageResponse(url, Constant.LOGIN_ADD_POINT, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
			}
		};
		
		String checkKey = share.getString("checkKey", "");
		int userId = share.getInt("userId", 0);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId+"");
		params.put("checkKey", checkKey);
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
	
	/**
	 * 功能：第三方登陆
	 */
	public void snsLogin(String openId,int openType,final int isShow) {
        // Logs in with a third-party openId and its openType plus the stored singleKey. It stores
        // userId and checkKey on success, shows the error text otherwise, and follows the same
        // isShow rule as login.
        String url = Constant.SNS_LOGIN;
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                LoginModel.this.callback(url, jo, status);
                if (jo == null) {
                    return;
                }
                try {
                    if (jo.optInt("status") == 1) {

                        editor.putInt("userId", jo.optInt("userId"));
                        editor.putString("checkKey", jo.optString("checkKey"));
                        editor.commit();
                        OnMessageResponse(url, Constant.SNS_LOGIN, jo, status);
                    }else {
                        showCustomToast(jo.optString("error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        };

        String singleKey = share.getString("singleKey", "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("singleKey", singleKey);
        params.put("openId", openId);
        params.put("openType", openType+"");
        cb.url(url).type(JSONObject.class).params(params);
		if (isShow==1) {
			ProgressDialog pb=new ProgressDialog(mContext);
			pb.setMessage("登录中...");
			aq.progress(pb).ajax(cb);
		}else if (isShow==2) {
			aq.ajax(cb);
		}
    }



	/**
	 * 获取个人信息
	 */
	public void getUserInfo() {
		// userId is read when the call is made, so this must follow a login; with none stored it
		// falls back to 0.
		int userId = share.getInt("userId", 0);
		String url = Constant.USER_INFO+"?userId="+userId+"&netStatus=1";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				LoginModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					if (jo.optInt("status") == 1) {

						// One parsed object is shared between this model and MyApplication, while
						// the point value is saved separately in preferences.
						userinfo =USERINFO.fromJson(jo);
                        MyApplication.userinfo = userinfo;
                        editor.putString("point", jo.optString("point"));
						editor.commit();
						OnMessageResponse(url, Constant.USER_INFO, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
			}
		};

		cb.url(url).type(JSONObject.class);
		aq.ajax(cb);
	}
	
	/**
	 * 功能：升级检查
	 */
	public void checkVersion() {
		// Sends the app's version name and the platform string "android" in the query; listeners
		// hear only replies with status 1.
		String url = Constant.VERSION+"?version="+MyApplication.version_name+"&iosOrAndroid="+"android";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				LoginModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					if (jo.optInt("status") == 1) {
						OnMessageResponse(url, Constant.VERSION, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		};
		cb.url(url).type(JSONObject.class);
		ProgressDialog pb=new ProgressDialog(mContext);
		pb.setMessage("请稍后...");
		aq.progress(pb).ajax(cb);
	}
	
	public void hasUnreadReplay() {
		int userId = share.getInt("userId", 0);
		// The query key here is userid in lower case, unlike the userId parameter used elsewhere.
		String url = Constant.READ_REPLY + "?userid=" + userId;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				LoginModel.this.callback(url, jo, status);
				if (jo == null) {
					return;
				}
				try {
					if (jo.optInt("status") == 1) {
						// Only status 1 replies reach listeners, and the reply is passed on
						// unparsed for them to read.
						OnMessageResponse(url, Constant.READ_REPLY, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
			}
		};
		cb.url(url).type(JSONObject.class);
		aq.ajax(cb);
	}
	
}
