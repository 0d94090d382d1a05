/*
 * Edits an existing quick note. On creation it asks AddRecordModel for the record named by the
 * "recordId" and "recordType" extras, and OnMessageResponse fills the text, date, mood, location
 * and photo grid from the reply. Photos live in the static Bimp lists shared with other screens:
 * Bimp.drr holds local paths or URLs, Bimp.bmp the decoded bitmaps in the same order, and
 * Bimp.imgId the server ids of photos already uploaded. Confirm sends the edit. Its reply clears
 * the shared photos and runs a chain of shares, one per selected platform, before the screen
 * finishes with RESULT_OK.
 */
package com.taltaria.babyrecord.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.androidquery.callback.AjaxStatus;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.OauthHelper;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.AddRecordModel;
import com.taltaria.babyrecord.photo.Bimp;
import com.taltaria.babyrecord.photo.FileUtils;
import com.taltaria.babyrecord.photo.PhotoActivity;
import com.taltaria.babyrecord.table.RANDOM;
import com.taltaria.babyrecord.utils.BabyUtil;
import com.taltaria.babyrecord.utils.BitmapUtils;
import com.taltaria.babyrecord.utils.JsonParser;
import com.taltaria.babyrecord.utils.TimeUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随手记编辑
 *
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class NoteRandomActivity extends BaseActivity implements BusinessResponse {
	public ImageView back;
	public TextView header_title;
	public TextView confirm;
	ImageView face_display;
	TextView date_str;

	ImageView btn_voice;
	EditText random_content;
	ImageView tencent;
	ImageView qzone;
	ImageView sina;
	private TextView LocationResult;
	LinearLayout face_icon;
	private GridView photos;
	private GridAdapter adapter;

	int CurrentTab = 0;

	String todayDate = "";

	// 分享次数
	int shareCount = 0;
	// Counts the shares the handler has started. The SHARE_ADD_POINT branch finishes the screen
	// once this equals shareCount, which counts the share toggles switched on.
	int totalCount = 0;

	public LocationClient mLocationClient = null;
	public MyLocationListener mMyLocationListener;

	// Applied by InitLocation each time the location label is clicked, together with the "gcj02"
	// coordinate type below.
	private LocationMode tempMode = LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";

	// Each flag is switched on only when its platform is already authorised. The handler clears
	// the flags one at a time as it starts each share, so a flag set here means that share is
	// still pending.
	Boolean qzone_flag = false;
	Boolean sina_flag = false;
	Boolean tencent_flag = false;
	// Filled by the EDIT_RANDOM reply with the first entry of Bimp.drr, taken before that list is
	// cleared. It stays empty when the note has no photos.
	String share_img = "";
	String share_content = "宝宝记";
	String link = "http://www.appsite.example/";
	String title = "宝宝记";
	String currentDate = "";

	// 心情
	int mood = 1;
	//1:出生后   2:产前
	int type = 1;
	private AddRecordModel addRecordModel;

	// Default place sent with the edit. It is replaced by the record's stored location and by each
	// location fix.
	String locate = "广州市";

	// 心情显示与隐藏
	Boolean faceIconHidden = true;
	// 语音判断
	int ret = 0; // 函数调用返回值

	// 编辑参数
	int recordId;
	int recordType;


	// 是否第一次进入本页面
	Boolean isFirst = true;

	int newcount = 0;

	static final int DATE_DIALOG = 1;

	private int mYear;
	private int mMonth;
	private int mDay;
	// Checks the picked date against the baby's birthday before storing it. A rejected date only
	// shows a toast and leaves mYear, mMonth and mDay unchanged.
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Builds a zero-padded date with a 1-based month, for example year 2020, monthOfYear
			// 2, day 5 gives "2020-03-05".
			String pickedDate = year + "-" + ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)) + "-" + (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth);
			// For type 1 (after birth), the date is refused when compareDate against the birthday
			// gives -1 or against BabyUtil.MaxAge() gives 1. For type 2 (before birth), the bounds
			// are BabyUtil.MinAge() and the day before the birthday.
			if (type == 1) {
				if (BabyUtil.compareDate(pickedDate, MyApplication.birthDay) == -1) {
					showCustomToast("时间只能为当天以后时间！");
				} else if (BabyUtil.compareDate(pickedDate, BabyUtil.MaxAge()) == 1) {
					showCustomToast("宝宝年龄已经超过7岁!");
				} else {
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					updateDisplay();
				}
			} else if (type == 2) {
				String beforeBirthday = TimeUtils.getNearDay(MyApplication.birthDay, "-1");
				if (BabyUtil.compareDate(pickedDate, BabyUtil.MinAge()) == -1) {
					showCustomToast("预产期不能超过40周 ！");
				} else if (BabyUtil.compareDate(pickedDate, beforeBirthday) == 1) {
					showCustomToast("时间只能为当天之前时间！");
				} else {
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					updateDisplay();
				}
			}
		}
	};

	// 初始化监听器。
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d("Api", "SpeechRecognizer init() code = " + code);
		}
	};

	// 语音听写UI
	private RecognizerDialog iatDialog;

	// 语音识别 听写器
	private SpeechRecognizer mIat;

	// Speech results are appended at the cursor's end rather than replacing the text, so each
	// partial or final result adds to what the user typed.
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			random_content.append(text);
			// Moves the cursor after the appended text, so the next result and any typing continue
			// from there.
			random_content.setSelection(random_content.length());
		}

		/**
		 * 识别回调错误.
		 */
		@Override
		public void onError(SpeechError error) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_random);
		// Views must be found before listeners are attached to them. initNoteView runs last
		// because it fills those views and creates the adapter that onResume reloads.
		findViewById();
		setListener();
		initNoteView();
	}

	private void findViewById() {
		back = (ImageView) findViewById(R.id.leftButton);
		header_title = (TextView) findViewById(R.id.headerTitle);
		confirm = (TextView) findViewById(R.id.rightButton);
		btn_voice = (ImageView) findViewById(R.id.btn_voice);
		random_content = (EditText) findViewById(R.id.random_content);
		tencent = (ImageView) findViewById(R.id.btn_tencent);
		qzone = (ImageView) findViewById(R.id.btn_qzone);
		sina = (ImageView) findViewById(R.id.btn_sina);
		face_display = (ImageView) findViewById(R.id.face_display);
		face_icon = (LinearLayout) findViewById(R.id.face_icon);
		date_str = (TextView) findViewById(R.id.date_str);
		LocationResult = (TextView) findViewById(R.id.location);
		photos = (GridView) findViewById(R.id.photoGridview);
	}

	private void setListener() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the same lock as the loader thread, so a decode step never runs halfway
				// through this clear. Resetting Bimp.max to 0 lets the next screen decode its list
				// from the start.
				synchronized (Bimp.drr) {
					Bimp.bmp.clear();
					Bimp.drr.clear();
					Bimp.max = 0;
				}
				Bimp.imgId.clear();
				// Removes the bitmaps that the loader saved through FileUtils.saveBitmap.
				FileUtils.deleteDir();
				finish();
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 提交参数
				JSONArray jsonarray = null;
				// Holds {"imgId": id} for photos already on the server that are kept. jsonarray
				// holds {"pic": base64} for photos new to this edit.
				JSONArray unImgjsonarray = null;
				try {
					jsonarray = new JSONArray();
					unImgjsonarray = new JSONArray();
					for (int i = 0; i < Bimp.bmp.size(); i++) {
						// Drops one placeholder id 0 per pass. Such ids are added for freshly
						// cropped photos, so after the loop imgId holds only real server ids.
						Bimp.imgId.remove(Integer.valueOf(0));
						// 已上传图片
						if (i < Bimp.imgId.size()) {
							JSONObject jsonObj = new JSONObject();
							Log.e("u2nimgid", Bimp.imgId.toString());
							jsonObj.put("imgId", Bimp.imgId.get(i));
							unImgjsonarray.put(jsonObj);
						} else {// 未上传图片
							Bitmap bm = Bimp.bmp.get(i);
							JSONObject jsonObj = new JSONObject();
							// 将图片转为Base64
							String img = imgToBase64("", bm, "");
							try {
								jsonObj.put("pic", img);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							jsonarray.put(jsonObj);
						}
					}
					// Replaces the id list so that ids sent with this edit are not reused by a
					// later screen.
					Bimp.imgId = new ArrayList<Integer>();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The trimmed text is kept in share_content because the share chain later reuses
				// it. The edit is sent with the date currentDate and the current time joined by a
				// space.
				share_content = random_content.getText().toString().trim();
				// 编辑记录
				addRecordModel.editRandom(recordId, recordType, share_content, jsonarray, unImgjsonarray, locate, currentDate + " " + TimeUtils.getTimeShort(), mood + "");
			}
		});

		date_str.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG);
			}
		});

		random_content.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the text exceeds Constant.TEXT_MAX, the characters from one before the
				// cursor to the selection end are deleted, the text is set back and the cursor is
				// restored.
				selectionStart = random_content.getSelectionStart();
				selectionEnd = random_content.getSelectionEnd();
				if (temp.length() > Constant.TEXT_MAX) {
					showCustomToast("不能超出140字数");
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					random_content.setText(s);
					random_content.setSelection(tempSelection);
				}
			}
		});

		tencent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap toggles the platform only when it is authorised, keeping shareCount equal
				// to the number of flags that are on. Otherwise it starts authorisation through
				// doauth.
				if (OauthHelper.isAuthenticated(NoteRandomActivity.this, SHARE_MEDIA.TENCENT)) {
					if (tencent_flag == false) {
						// 切换图标
						tencent.setImageResource(R.drawable.btn_tencent_sel);
						tencent_flag = true;
						shareCount++;
					} else {
						// 切换图标
						tencent.setImageResource(R.drawable.btn_tencent_nor);
						tencent_flag = false;
						shareCount--;
					}
				} else {
					doauth(3);
				}

			}
		});

		qzone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (OauthHelper.isAuthenticated(NoteRandomActivity.this, SHARE_MEDIA.QZONE)) {
					if (qzone_flag == false) {
						// 切换图标
						qzone.setImageResource(R.drawable.btn_qzone_sel);
						qzone_flag = true;
						shareCount++;
					} else {
						// 切换图标
						qzone.setImageResource(R.drawable.btn_qzone_nor);
						qzone_flag = false;
						shareCount--;
					}
				} else {
					doauth(1);
				}

			}
		});

		sina.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (OauthHelper.isAuthenticated(NoteRandomActivity.this, SHARE_MEDIA.SINA)) {
					if (sina_flag == false) {
						// 切换图标
						sina.setImageResource(R.drawable.btn_sina_sel);
						sina_flag = true;
						shareCount++;
					} else {
						// 切换图标
						sina.setImageResource(R.drawable.btn_sina_nor);
						sina_flag = false;
						shareCount--;
					}
				} else {
					doauth(2);
				}
			}
		});

		btn_voice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Parameters are set again before every dialog, so each session uses the same
				// language, silence timeouts and audio path.
				setParam();
				iatDialog.setListener(recognizerDialogListener);
				iatDialog.show();
			}
		});

		LocationResult.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label text doubles as state. "获取位置" means idle, so a click starts locating
				// and shows "定位中..". Any other text stops the client and resets the label.
				InitLocation();
				if (LocationResult.getText().equals("获取位置")) {
					mLocationClient.start();// 定位SDK
					mLocationClient.requestLocation();
					LocationResult.setText("定位中..");
				} else {
					mLocationClient.stop();// 定位SDK
					LocationResult.setText("获取位置");
				}
			}
		});

		photos.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last grid cell is the add button, because getCount is one more than the
				// bitmap count. Other cells open PhotoActivity with their index as "ID".
				if (position == Bimp.bmp.size()) {
					dialogNote();
				} else {
					Intent intent = new Intent(NoteRandomActivity.this, PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

		face_display.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows or hides the row of mood icons built by setFace.
				if (faceIconHidden) {
					face_icon.setVisibility(View.VISIBLE);
					faceIconHidden = false;
				} else {
					face_icon.setVisibility(View.GONE);
					faceIconHidden = true;
				}
			}

		});
	}

	private void initNoteView() {
		// 语音听写器
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
		// 语音听写UI
		iatDialog = new RecognizerDialog(this, mInitListener);
		// 定位
		mLocationClient = new LocationClient(getApplicationContext());// 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);// 注册监听函数

		// 编辑参数
		recordId = getIntent().getIntExtra("recordId", 0);
		// Both extras default to 0 when absent and are sent unchanged with the fetch and with the
		// edit.
		recordType = getIntent().getIntExtra("recordType", 0);

		todayDate = TimeUtils.getStringDateShort();

		back.setVisibility(View.VISIBLE);
		header_title.setVisibility(View.VISIBLE);
		confirm.setVisibility(View.VISIBLE);
		header_title.setText("添加记录");

		// 获取当前时间
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		addRecordModel = new AddRecordModel(this);
		addRecordModel.addResponseListener(this);
		// The fetch is answered later in OnMessageResponse under Constant.GET_RANDOM_EDIT. Until
		// then the date shows today and the grid shows whatever Bimp already holds.
		addRecordModel.getRandomForEdit(recordId, recordType);
		photos.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		photos.setAdapter(adapter);

		setFace();
		// 显示当前日期
		updateDisplay();

	}

	private void setFace() {
		// Adds one 40dp icon per entry of faces. Each icon's tag is its 1-based index, which a
		// click stores as mood, so mood n always shows faces[n-1].
		for (int i = 1; i < faces.length + 1; i++) {
			// 创建图片
			ImageView imageView = new ImageView(this);
			// 图片大小
			int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, this.getResources().getDisplayMetrics());
			int height = width;
			// 设置图片的大小
			imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			imageView.setPadding(5, 5, 5, 5);
			imageView.setImageResource(faces[i - 1]);
			imageView.setTag(i);
			// 添加图片到布局中
			face_icon.addView(imageView);
			face_icon.invalidate();
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					face_display.setImageResource(faces[position - 1]);
					mood = position;
				}
			});
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			// The dialog is built once with the stored date. onPrepareDialog updates it before
			// each showing, so it reflects dates loaded from the server or picked earlier.
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	public String getPickedDate() {
		// mMonth is 0-based, so 1 is added before padding. For example, mYear 2021, mMonth 8 and
		// mDay 3 give "2021-09-03".
		return new StringBuilder()
		// Month is 0 based so add 1
		.append(mYear).append("-").
		// 开头补0
				append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)).append("-").append(mDay < 10 ? ("0" + mDay) : mDay).toString();
	}

	// 更新显示日期
	private void updateDisplay() {
		// currentDate is what the confirm button sends, so the label and the submitted date stay
		// the same.
		date_str.setText(getPickedDate());
		currentDate = getPickedDate();
	}

	/**
	 * 参数设置
	 */
	@SuppressLint("SdCardPath")
	public void setParam() {
		// vad_bos 5000 ends the session after 5 s of silence at the start. vad_eos 1800 stops
		// after 1.8 s of silence once speech has begun. asr_ptt "0" returns text without
		// punctuation.
		mIat.setParameter("language", "zh_cn");
		// 设置语言区域
		mIat.setParameter("accent", "mandarin");

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", "5000");
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter("vad_eos", "1800");
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", "0");
		// 设置音频保存路径
		mIat.setParameter("asr_audio_path", "/sdcard/iflytek/wavaudio.pcm");
	}

	@Override
	protected void onDestroy() {
		// Releases the location listener and the speech recognizer that were created in
		// initNoteView.
		mLocationClient.unRegisterLocationListener(mMyLocationListener);// 注销掉监听
		super.onDestroy();
		// 退出时释放连接
		mIat.cancel();
		mIat.destroy();
	}

	@Override
	protected void onResume() {
		// 检测语音服务是否安装
		SpeechUtility.getUtility().checkServiceInstalled();
		// Reload the grid to pick up any changes made to Bimp while another screen was in front
		// (a photo's result comes before onResume).
		adapter.update();
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Location updates stop whenever the screen is no longer visible. A later click on the
		// label starts them again.
		mLocationClient.stop();// 停止定位SDK
		super.onStop();
	}

	/**
	 * The back key leaves as the header's back button does, clearing the shared photos.
	 */
	@Override
	public void onBackPressed() {
		back.performClick();
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置坐标类型
		// The client repeats a request every 5000 ms while started, and results include the
		// address fields used by MyLocationListener.
		int span = 5000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo, AjaxStatus status) throws JSONException {
		// Every reply sets MyApplication.shareID from its recordId field, whichever request it
		// answers.
		MyApplication.shareID = jo.optInt("recordId");
		// Dispatches on the request tag: loading the record, saving the edit, or a share's point
		// update.
		if (tag == Constant.GET_RANDOM_EDIT) {
			// 1.显示各个控件
			RANDOM random = addRecordModel.random;
			// 位置
			LocationResult.setText(random.location);
			locate = random.location;
			// 日期
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Calendar c = Calendar.getInstance();
				// dateTime must match "yyyy-MM-dd HH:mm:ss". If it fails to parse, the date fields
				// keep today's values and type is left unchanged.
				c.setTime(sdf.parse(random.dateTime));
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				currentDate = TimeUtils.getDateShort(random.dateTime);
				date_str.setText(currentDate);
				// The loaded date decides which range the date picker enforces: 1 when checkType
				// accepts it, otherwise 2 (before birth).
				if (BabyUtil.checkType(currentDate)) {
					type = 1;
				} else {
					type = 2;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 心情
			mood = random.mood;
			// Moods 1 to 8 map to faces[0] to faces[7]. Any other value keeps the current icon,
			// but mood still holds that value and is sent with the edit.
			if (mood == 1) {
				face_display.setImageResource(faces[0]);
			} else if (mood == 2) {
				face_display.setImageResource(faces[1]);
			} else if (mood == 3) {
				face_display.setImageResource(faces[2]);
			} else if (mood == 4) {
				face_display.setImageResource(faces[3]);
			} else if (mood == 5) {
				face_display.setImageResource(faces[4]);
			} else if (mood == 6) {
				face_display.setImageResource(faces[5]);
			} else if (mood == 7) {
				face_display.setImageResource(faces[6]);
			} else if (mood == 8) {
				face_display.setImageResource(faces[7]);
			}
			// 文本内容
			random_content.setText(random.textContent);
			// 图片
			for (int i = 0; i < random.images.size(); i++) {
				// At most 8 server photos are taken, matching the grid, which hides the add button
				// at position 8. Their ids go into imgId in the same order as drr.
				if (i < 8) {
					Bimp.drr.add(random.images.get(i).thumbUrl);
					Bimp.imgId.add(random.images.get(i).imgId);
				}
			}
			// Starts a loader thread that decodes the newly added URLs from index Bimp.max onward.
			adapter.update();
		} else if (tag == Constant.EDIT_RANDOM) {// 编辑记录
			// 取第一张缩略图为分享图片
			if (Bimp.drr.size() != 0) {
				share_img = Bimp.drr.get(0);
			}
			// 清空图片
			synchronized (Bimp.drr) {
				Bimp.bmp.clear();
				Bimp.drr.clear();
				Bimp.max = 0;
			}
			FileUtils.deleteDir();
			// 循环分享
			if (shareCount != 0) {
				// Starts the share chain with the first pending platform. When no platform is
				// selected, the screen finishes at once.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			} else {
				setResult(RESULT_OK, new Intent());
				finish();
			}
		} else if (tag == Constant.SHARE_ADD_POINT) {// 分享记录积分增加
			// Each share reply moves the chain on by one. For example, with two toggles on, the
			// first message makes totalCount 1, the reply sends another message, totalCount
			// becomes 2, and the next reply finishes.
			if (totalCount == shareCount) {
				setResult(RESULT_OK, new Intent());
				finish();
			} else {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}

	}

	// Each message starts at most one share, checking tencent, then sina, then qzone. It clears
	// that flag so the next message moves on to the next platform.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 循环分享
				if (tencent_flag) {
					shareInfo(NoteRandomActivity.this, Constant.SHARE_TYPE_NOTO, 2, title, share_content, share_img, link);
					tencent_flag = false;
					totalCount++;
				} else if (sina_flag) {
					shareInfo(NoteRandomActivity.this, Constant.SHARE_TYPE_NOTO, 4, title, share_content, share_img, link);
					sina_flag = false;
					totalCount++;
				} else if (qzone_flag) {
					shareInfo(NoteRandomActivity.this, Constant.SHARE_TYPE_NOTO, 3, title, share_content, share_img, link);
					qzone_flag = false;
					totalCount++;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			// Request 1 passes imageUri on to crop. Request 3, the cropped result, appends its
			// path to Bimp.drr with id 0, which marks it as not yet uploaded for the confirm step.
			if (requestCode == 1) {
				// 从照相机中获取
				crop(imageUri);
			} else if (requestCode == 3 && data != null) {
				// 裁剪后的图片
				Bimp.drr.add(imageUri.getPath());
				Bimp.imgId.add(0);
			}
		}
	}

	// Shows Bimp.bmp in the grid plus one trailing add-photo cell. update starts a loader thread,
	// and the handler refreshes the grid on the thread that created the adapter.
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private boolean shape;
		private int selectedPosition = -1;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// The extra cell is the add button that getView and the click listener detect by
			// position == Bimp.bmp.size().
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.album_item, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == Bimp.bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_focused));
				// At 8 photos the add cell is hidden, so no more can be added from the grid.
				if (position == 8) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * The loader thread posts here, and notifyDataSetChanged then runs on the main thread that
		 * created the adapter in initNoteView.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						// Decodes the paths in Bimp.drr from index Bimp.max onward and appends
						// each bitmap to Bimp.bmp, so bmp keeps drr's order. Bimp.max counts the
						// paths already handled, and each step posts a message so the grid
						// refreshes on the UI thread. Each step holds the lock on Bimp.drr, as do
						// the screen's clears, so a second loader or a clear never interleaves.
						synchronized (Bimp.drr) {
							if (Bimp.max == Bimp.drr.size()) {
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
								break;
							}

							// 已上传图片
							if (Bimp.drr.get(Bimp.max).startsWith("http")) {
								String path = Bimp.drr.get(Bimp.max);
								Bitmap bm = BitmapUtils.returnBitMap(path);
								Bimp.bmp.add(bm);
								// Both branches save the bitmap under the last path segment
								// without its extension, for example ".../img/p12.jpg" gives
								// "p12".
								String fileName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
								FileUtils.saveBitmap(bm, fileName);
							} else {
								try {
									String path = Bimp.drr.get(Bimp.max);
									Bitmap bm = Bimp.revitionImageSize(path);
									Bimp.bmp.add(bm);
									String fileName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
									FileUtils.saveBitmap(bm, fileName);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * 实现BDLocationListener接口
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The label and locate both receive district plus street. The label is written only
			// when it exists, and a null fix is ignored.
			if (location != null)
				try {
					if (LocationResult != null) {
						LocationResult.setText(location.getDistrict() + location.getStreet());
					}
					locate = location.getDistrict() + location.getStreet();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

	}

}
