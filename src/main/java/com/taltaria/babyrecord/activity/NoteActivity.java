/*
 * Builds the add-record screen as a pager of three pre-inflated pages. The first is a free note
 * with photos, mood, place, voice input and share targets; the second a first-time milestone tied
 * to a tag; the third a growth sheet of measurements. All pages share the edit date in currentDate
 * and the birth state in type, and type is fixed before any page is built because each page
 * branches on it. The header confirm button reads currentPage and sends the matching request
 * through AddRecordModel, whose replies come back to OnMessageResponse to close the screen or
 * drive the share chain in handler. Picked photos live in the static lists of Bimp;
 * GridAdapter.loading decodes them on a worker thread, and they are cleared on leaving or after a
 * note is saved.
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
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.external.activeandroid.query.From;
import com.external.activeandroid.query.Select;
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
import com.taltaria.babyrecord.table.TAG;
import com.taltaria.babyrecord.utils.BabyUtil;
import com.taltaria.babyrecord.utils.Draft;
import com.taltaria.babyrecord.utils.JsonParser;
import com.taltaria.babyrecord.utils.TimeUtils;
import com.taltaria.babyrecord.utils.Util;
import com.taltaria.babyrecord.view.FilterView;
import com.taltaria.babyrecord.view.HSuperImageView;
import com.taltaria.babyrecord.view.IndexViewPager;
import com.taltaria.babyrecord.view.SliderRuler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 添加记录页面
 * */
public class NoteActivity extends BaseActivity implements BusinessResponse,
		HSuperImageView.GetWeight {
	/**
	 * Pager adapter over mList, created in onCreate once all three pages are inflated.
	 */
	private NoteAdapter mAdapter;
	/**
	 * Page order is fixed: 0 random note, 1 first-time record, 2 growth sheet. currentPage, the
	 * radio switch and the confirm handler all use these indexes.
	 */
	private List<View> mList = new ArrayList<View>();
	/**
	 * Root views of the three pages, inflated once by the init methods and kept for the life of
	 * the screen, so the widget state on a page survives swiping away and back.
	 */
	View noteView;
	View firstView;
	View growthView;
	int counts = 0;
	int newcount = 0;
	int currentPage = 0;// 当前tab
	String todayDate = "";// 今天的日期
	/**
	 * Held as yyyy-MM-dd and shared by all pages: the note page's date picker and the prev/next
	 * arrows of the other two pages all move this one value, and every request sends it with the
	 * current clock time appended.
	 */
	String currentDate = "";// 当前时间
	int type = 1;// 状态，1是已经出生，2是没有出生
	// header define
	public ImageView back;
	public TextView header_title;
	public TextView confirm;

	private RadioGroup mTab;
	private IndexViewPager mViewPager;
	private RadioButton noteRadio, noteFirst, noteGrowth;
	// 添加随机记录定义
	private Context mContext;
	private RecognizerDialog iatDialog;
	ImageView btn_voice;
	EditText random_content;
	/**
	 * The listener is registered once in onCreate and unregistered in onDestroy, while start and
	 * stop follow taps on the location label.
	 */
	public MyLocationListener mMyLocationListener;
	public LocationClient mLocationClient = null;
	/**
	 * Mode and coordinate type handed to the location client each time InitLocation runs.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	private SpeechRecognizer mIat;
	private TextView LocationResult;
	// 图片选取定义
	private ArrayList<String> uploadFiles = new ArrayList<String>();
	private GridView photos;
	private GridAdapter adapter;// 自定义的适配器
	int uploadCount = 0;
	// 分享选择定义
	ImageView qzone, sina, tencent;
	Boolean qzone_flag = false;
	Boolean sina_flag = false;
	Boolean tencent_flag = false;
	/**
	 * share_img becomes the first picked photo path once the note is saved, and share_content the
	 * trimmed note text at confirm time.
	 */
	String share_img = "";
	String share_content = "宝宝记";
	String link = "http://www.babyapp.example/topics/app/";
	String title = "宝宝记";
	int mood = 1;// 心情
	// 位置定义
	String locate = "";
	/**
	 * Whether the mood icon row is hidden; flipped by each tap on the mood display.
	 */
	Boolean facePanelHidden = true;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	static final int DATE_DIALOG = 1;
	/**
	 * Date shown by the note page's picker; mMonth is zero-based as in Calendar, so getPickedDate
	 * adds one when formatting.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	// face define
	LinearLayout face_icon;
	ImageView face_display;
	TextView date_str;
	// 添加首次记录定义
	// 首次-年龄定义
	FrameLayout layout_age;
	LinearLayout layout_birth;
	LinearLayout layout_unbirth;

	FrameLayout layout_month;
	FrameLayout layout_day;

	TextView age_str;
	TextView month_str;
	TextView day_str;

	TextView age_s;
	TextView age_g;

	TextView month_s;
	TextView month_g;

	TextView day_s;
	TextView day_g;

	TextView days_s;
	TextView days_g;
	TextView days_b;
	// 首次-时间定义
	ImageView btn_prev;
	ImageView btn_next;
	// 首次-标签
	TextView action_finish;
	private FilterView mFilterView;
	EditText my_action;
	/**
	 * Tags last loaded by updateTag for the date in currentDate.
	 */
	List<TAG> tags;
	int ret = 0;
	// 首次-确定分享

	int shareCount = 0;
	int totalCount = 0;
	// 成长单
	private CheckBox selectItem = null;
	/**
	 * Per-measure selection on the growth sheet, keyed height, weight, hc, neck and femur.
	 * initGrowingView puts all five keys before any listener can run, so the unboxing get calls
	 * elsewhere never meet a missing key.
	 */
	private HashMap<String, Boolean> selectedMap;
	/**
	 * Current value of each measure, starting at these defaults; danwei shows kg for weight and cm
	 * for the rest. neck and femur are held in cm while the ruler works in tenths of them.
	 */
	float height = 60;
	float weight = 3;
	float hc = 12;
	float neck = 3.6f;
	float femur = 1.5f;
	/**
	 * Values 1 to 5 stand for height, weight, hc, neck and femur as set by the radio handlers; a
	 * born baby (type 1) only uses 1 and 2, an unborn one only 3 to 5.
	 */
	int currentTab = 1;// 标记当前是哪个item
	// 成长单-年龄定义
	String birthdaydate;
	FrameLayout layout_growth_age;
	LinearLayout layout_growth_birth;
	LinearLayout layout_growth_unbirth;

	FrameLayout layout_growth_month;
	FrameLayout layout_growth_day;

	TextView age_growth_str;
	TextView month_growth_str;
	TextView day_growth_str;

	TextView age_growth_s;
	TextView age_growth_g;

	TextView month_growth_s;
	TextView month_growth_g;

	TextView day_growth_s;
	TextView day_growth_g;

	TextView days_growth_s;
	TextView days_growth_g;
	TextView days_growth_b;
	// 成长单——时间定义
	ImageView btn_growth_prev;
	ImageView btn_growth_next;
	// 成长单——标签
	private RadioButton radio_height, radio_weight, radio_hc, radio_neck, radio_femur;
	private HSuperImageView selectWeight = null;
	TextView danwei;
	EditText textWeight;
	SliderRuler ruler;
	/**
	 * Set by the text watcher when a typed weight is in range and cleared by onGetWeight, so the
	 * weight view's next report does not overwrite the typed number.
	 */
	Boolean isEdit = false;
	String weight_num;
	// add model action
	String action = "";
	boolean isCustom = false;
	int tagid = 0;
	// add model day
	int day = 0;
	/**
	 * Request model; this screen registers itself as listener in onCreate, so every reply arrives
	 * in OnMessageResponse.
	 */
	private AddRecordModel addRecordModel;
	/**
	 * Checks a date chosen in the picker against the birth state before adopting it; a rejected
	 * date only shows a toast and leaves mYear, mMonth, mDay and currentDate as they were.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Builds a zero-padded yyyy-MM-dd string so it compares with todayDate and birthDay in
			// the same form; the picker's month is zero-based, so month index 2 and day 7 give
			// -03-07.
			String pickedDate = new StringBuilder().append(year).append("-")
					.append((monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1)
							: (monthOfYear + 1)).append("-")
					.append((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth)
					.toString();
			// For a born baby the date may be neither after today nor before the birthday; the
			// code reads a compareDate result of 1 as later and -1 as earlier.
			if (type == 1) {// 已经出生了
				if (BabyUtil.compareDate(pickedDate, todayDate) == 1) {
					showCustomToast("时间只能为当天之前时间！");
				} else if (BabyUtil.compareDate(pickedDate, MyApplication.birthDay) == -1) {
					showCustomToast("时间不能早于出生时间！");
				} else {
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					updateDisplay();
				}
			} else {// 没有出生
				// For an unborn baby the date must be after today and not after
				// MyApplication.birthDay, which the messages here treat as the due date.
				if (BabyUtil.compareDate(pickedDate, todayDate) != 1) {
					showCustomToast("时间只能为当天以后时间！");
				} else if (BabyUtil.compareDate(pickedDate, MyApplication.birthDay) == 1) {
					showCustomToast("时间不能超过预产期时间！");
				} else {
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					updateDisplay();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);

		mContext = getApplicationContext();
		// The recognizer and its dialog share one init listener; setParam configures mIat and the
		// voice button shows iatDialog.
		mIat = SpeechRecognizer.createRecognizer(NoteActivity.this, mInitListener);
		iatDialog = new RecognizerDialog(NoteActivity.this, mInitListener);

		// The client is only configured and started when the location label is tapped.
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);

		// 有关时间设置
		todayDate = TimeUtils.getStringDateShort();
		// The edit date starts at today; the date picker, the prev/next arrows and confirm all
		// work from currentDate.
		currentDate = todayDate;
		/* 取得现在系统日期 */
		final Calendar c = Calendar.getInstance();
		// Picker fields start at today too, so the first updateDisplay in initNoteView shows
		// today's date.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// 有关首次和成长单的设置
		if (BabyUtil.checkType(todayDate)) {
			// type is settled here, before the page init methods below, because each of them
			// branches on it to choose widgets, ranges and the age display.
			type = 1;
		} else {
			type = 2;
		}

		// Header and pager views must be bound before setListener attaches listeners to them.
		findViewById();

		// Title
		back.setVisibility(View.VISIBLE);
		header_title.setVisibility(View.VISIBLE);
		confirm.setVisibility(View.VISIBLE);

		header_title.setText("添加记录");
		// The model exists before initFirstView, which asks it for tags when the local tag table
		// is empty.
		addRecordModel = new AddRecordModel(this);
		addRecordModel.addResponseListener(this);
		setListener();
		// Each init method inflates one page and wires its widgets; the pages are added to mList
		// in the order the page constants expect.
		initNoteView();
		initFirstView();
		initGrowingView();
		mList.add(noteView);
		mList.add(firstView);
		mList.add(growthView);
		// 初始化适配器
		mAdapter = new NoteAdapter();
		mViewPager.setAdapter(mAdapter);

		// Starts with the note tab highlighted, matching the pager's first page.
		noteRadio.setTextColor(Color.parseColor("#6A9C86"));
		noteFirst.setTextColor(Color.parseColor("#000000"));
		noteGrowth.setTextColor(Color.parseColor("#000000"));

	}

	/**
	 * Binds the header and pager views; this no-argument overload sits beside
	 * Activity.findViewById(int), which the calls inside resolve to.
	 */
	private void findViewById() {
		// Header
		back = (ImageView) findViewById(R.id.leftButton);
		header_title = (TextView) findViewById(R.id.headerTitle);
		confirm = (TextView) findViewById(R.id.rightButton);

		mViewPager = (IndexViewPager) findViewById(R.id.viewpager);
		mTab = (RadioGroup) findViewById(R.id.note_radiogroup);
		noteRadio = (RadioButton) findViewById(R.id.noteRadio);
		noteFirst = (RadioButton) findViewById(R.id.noteFirst);
		noteGrowth = (RadioButton) findViewById(R.id.noteGrowth);

	}

	private void setListener() {
		// Leaving discards the picked photos: the shared Bimp lists are emptied under the same
		// lock the loader holds, then the saved copies are deleted before the screen closes.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (Bimp.drr) {
					Bimp.bmp.clear();
					Bimp.drr.clear();
					Bimp.max = 0;
				}
				uploadCount = 0;
				FileUtils.deleteDir();
				NoteActivity.this.finish();
			}
		});
		// Sends the current page's record; the reply arrives in OnMessageResponse, which decides
		// whether the screen closes.
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard();
				if (currentPage == Constant.NOTE) {
					// Every picked bitmap becomes one object whose pic key holds its imgToBase64
					// text, in the order Bimp.bmp holds them.
					JSONArray jsonarray = new JSONArray();
					for (int i = 0; i < Bimp.bmp.size(); i++) {
						Bitmap bm = Bimp.bmp.get(i);
						JSONObject jsonObj = new JSONObject();
						String img = imgToBase64("", bm, "");
						try {
							jsonObj.put("pic", img);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						jsonarray.put(jsonObj);
					}
					share_content = random_content.getText().toString()
							.trim();
					// Online the note is posted at once; offline it is stored as a Draft that
					// keeps the photo paths from Bimp.drr rather than the encoded bitmaps, and the
					// picked photos are left in place.
					if(Util.isNetworkConnected(mContext)){
						addRecordModel.addNote(share_content, jsonarray,
								locate, currentDate + " "
										+ TimeUtils.getTimeShort(), mood + "");
					}else{
						Draft draft = new Draft();
						draft.setContent(share_content);
						draft.setDateTime(currentDate + " "+ TimeUtils.getTimeShort());
						draft.setLocation(locate);
						draft.setMood(mood+"");
						draft.setImgs(Util.encodeDraftImage(Bimp.drr));
						Util.saveDraft(draft);
						Toast.makeText(mContext, "没网络，已经保存草稿，稍后自动发送", Toast.LENGTH_LONG).show();
					}
					// uploadFiles is emptied whichever branch ran.
					uploadFiles.clear();
				} else if (currentPage == Constant.NOTE_FIRST) {
					// A custom tag is reread at confirm time, so edits made after tapping the
					// finish button are sent too.
					if (isCustom) {
						action = my_action.getText().toString().trim();
					}
					addRecordModel.addFirst(currentDate + " "
							+ TimeUtils.getTimeShort(), action, tagid);
				} else if (currentPage == Constant.NOTE_GROW && type == 1) {
					// At least one of height and weight must be checked. An unchecked measure is
					// sent as 0, and the three unborn measures go as "0".
					if (!selectedMap.get("height") && !selectedMap.get("weight")) {
						showCustomToast("至少勾选一项才能提交");
					} else {
						if (!selectedMap.get("height")) {
							height = 0;
						}
						if (!selectedMap.get("weight")) {
							weight = 0;
						}
						addRecordModel.addGrowing(MyApplication.babyId, height
								+ "", weight + "", "0", "0", "0", currentDate
								+ " " + TimeUtils.getTimeShort());
					}

				} else if (currentPage == Constant.NOTE_GROW && type == 2) {
					if (!selectedMap.get("hc") && !selectedMap.get("neck") && !selectedMap.get("femur")) {
						showCustomToast("至少勾选一项才能提交");
					} else {
						if (!selectedMap.get("hc")) {
							hc = 0;
						}
						if (!selectedMap.get("neck")) {
							neck = 0;
						}
						if (!selectedMap.get("femur")) {
							femur = 0;
						}
						addRecordModel.addGrowing(MyApplication.babyId, "0",
								"0", neck + "", hc + "", femur + "",
								currentDate + " " + TimeUtils.getTimeShort());
					}

				}
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				// Any page change hides the keyboard, opened for the note text or the custom tag field.
				hideSystemKeyBoard(NoteActivity.this, my_action);
				
			}

			@Override
			public void onPageScrollStateChanged(int status) {
				// The radio group and tab colours are synced only once a swipe settles.
				if (status == ViewPager.SCROLL_STATE_IDLE) {// 滑动停止
					switch (mViewPager.getCurrentItem()) {
					case Constant.NOTE:
						// Checking a radio that was not yet checked fires mTab's listener below,
						// which sets the same page again and refreshes the age and tags of the
						// first and growth pages.
						noteRadio.setChecked(true);
						noteRadio.setTextColor(Color.parseColor("#6A9C86"));
						noteFirst.setTextColor(Color.parseColor("#000000"));
						noteGrowth.setTextColor(Color.parseColor("#000000"));
						break;
					case Constant.NOTE_FIRST:
						noteFirst.setChecked(true);
						noteRadio.setTextColor(Color.parseColor("#000000"));
						noteFirst.setTextColor(Color.parseColor("#6A9C86"));
						noteGrowth.setTextColor(Color.parseColor("#000000"));
						break;
					case Constant.NOTE_GROW:
						noteGrowth.setChecked(true);
						noteRadio.setTextColor(Color.parseColor("#000000"));
						noteFirst.setTextColor(Color.parseColor("#000000"));
						noteGrowth.setTextColor(Color.parseColor("#6A9C86"));
						break;
					}
				}

			}

		});
		// Tab taps drive the pager; the first and growth pages are refreshed from currentDate on
		// entry because the note page's date picker may have moved it.
		mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.noteRadio:
					mViewPager.setCurrentItem(Constant.NOTE);
					noteRadio.setTextColor(Color.parseColor("#6A9C86"));
					noteFirst.setTextColor(Color.parseColor("#000000"));
					noteGrowth.setTextColor(Color.parseColor("#000000"));
					break;
				case R.id.noteFirst:
					mViewPager.setCurrentItem(Constant.NOTE_FIRST);
					updateFirstAge(currentDate);
					updateTag();
					noteRadio.setTextColor(Color.parseColor("#000000"));
					noteFirst.setTextColor(Color.parseColor("#6A9C86"));
					noteGrowth.setTextColor(Color.parseColor("#000000"));
					break;
				case R.id.noteGrowth:
					mViewPager.setCurrentItem(Constant.NOTE_GROW);
					updateGrowthAge(currentDate);
					noteRadio.setTextColor(Color.parseColor("#000000"));
					noteFirst.setTextColor(Color.parseColor("#000000"));
					noteGrowth.setTextColor(Color.parseColor("#6A9C86"));
					// The ruler is set to the height value for a born baby and to the hc value for
					// an unborn one.
					if (type == 1) {
						ruler.reset(35, 18, 2, 157, height);
						danwei.setText("cm");
					} else if (type == 2) {
						ruler.reset(35, 18, 2, 42, hc);
						danwei.setText("cm");
					}
					break;
				}
			}
		});
	}

	/**
	 * Sends one share per message, trying tencent, then sina, then qzone; the sent target's flag
	 * is cleared and totalCount raised, so a later message picks the next chosen target.
	 * OnMessageResponse starts the chain after a saved note and continues it on each
	 * SHARE_ADD_POINT reply.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (tencent_flag) {
					shareInfo(NoteActivity.this, Constant.SHARE_TYPE_NOTO, 2, title, share_content,
							share_img, link);
					tencent_flag = false;
					totalCount++;
				} else if (sina_flag) {
					shareInfo(NoteActivity.this, Constant.SHARE_TYPE_NOTO, 4, title, share_content,
							share_img, link);
					sina_flag = false;
					totalCount++;
				} else if (qzone_flag) {
					shareInfo(NoteActivity.this, Constant.SHARE_TYPE_NOTO, 3, title, share_content,
							share_img, link);
					qzone_flag = false;
					totalCount++;
				}
			}
			super.handleMessage(msg);
		}

	};

	// 随机记录初始化
	private void initNoteView() {
		noteView = LayoutInflater.from(NoteActivity.this).inflate(
				R.layout.note_view, null);

		btn_voice = (ImageView) noteView.findViewById(R.id.btn_voice);
		random_content = (EditText) noteView.findViewById(R.id.random_content);
		// Trims input that grows past Constant.TEXT_MAX: beforeTextChanged keeps the text, and
		// after the change the character before the cursor is deleted and the cursor put back.
		random_content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {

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

		tencent = (ImageView) noteView.findViewById(R.id.btn_tencent);
		tencent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap toggles the share target only when it is already authorised; otherwise
				// doauth is called and the flag stays off. shareCount goes up and down with each
				// toggle.
				if (OauthHelper.isAuthenticated(NoteActivity.this,
						SHARE_MEDIA.TENCENT)) {
					if (!tencent_flag) {
						tencent.setImageResource(R.drawable.btn_tencent_sel);
						tencent_flag = true;
						shareCount++;
					} else {
						tencent.setImageResource(R.drawable.btn_tencent_nor);
						tencent_flag = false;
						shareCount--;
					}

				} else {
					doauth(3);
				}

			}
		});

		// Same toggle rule as the tencent icon, for qzone.
		qzone = (ImageView) noteView.findViewById(R.id.btn_qzone);
		qzone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (OauthHelper.isAuthenticated(NoteActivity.this,
						SHARE_MEDIA.QZONE)) {
					if (!qzone_flag) {
						qzone.setImageResource(R.drawable.btn_qzone_sel);
						qzone_flag = true;
						shareCount++;
					} else {
						qzone.setImageResource(R.drawable.btn_qzone_nor);
						qzone_flag = false;
						shareCount--;
					}

				} else {
					doauth(1);
				}
			}
		});
		// Same toggle rule as the tencent icon, for sina.
		sina = (ImageView) noteView.findViewById(R.id.btn_sina);
		sina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (OauthHelper.isAuthenticated(NoteActivity.this,
						SHARE_MEDIA.SINA)) {
					if (!sina_flag) {
						sina.setImageResource(R.drawable.btn_sina_sel);
						sina_flag = true;
						shareCount++;
					} else {
						sina.setImageResource(R.drawable.btn_sina_nor);
						sina_flag = false;
						shareCount--;
					}

				} else {
					doauth(2);
				}
			}
		});

		// Each press reapplies the recognizer parameters, then opens the dialog whose results are
		// appended to the note text.
		btn_voice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setParam();
				iatDialog.setListener(recognizerDialogListener);
				iatDialog.show();
			}

		});

		LocationResult = (TextView) noteView.findViewById(R.id.location);
		// The label doubles as a switch: while it shows the idle text a tap starts the client and
		// asks for a fix, otherwise a tap stops it and restores the idle text. Options are
		// reapplied on every tap.
		LocationResult.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InitLocation();
				if (LocationResult.getText().equals("获取位置")) {
					mLocationClient.start();
					mLocationClient.requestLocation();
					LocationResult.setText("定位中..");
				} else {
					mLocationClient.stop();
					LocationResult.setText("获取位置");
				}
			}
		});

		// 选择图片（最多8张）
		photos = (GridView) noteView.findViewById(R.id.photoGridview);
		// A transparent selector hides the grid's pressed highlight.
		photos.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// update starts the loader for any paths already in Bimp.drr.
		adapter = new GridAdapter(NoteActivity.this);
		adapter.update();
		photos.setAdapter(adapter);
		photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Cells 0 to 7 react; the cell at index Bimp.bmp.size() is the add button, which
				// opens dialogNote, and any other cell opens PhotoActivity at that picture's
				// index.
				if (position < 8) {
					if (position == Bimp.bmp.size()) {
						dialogNote();
					} else {
						Intent intent = new Intent(NoteActivity.this,
								PhotoActivity.class);
						intent.putExtra("ID", position);
						startActivity(intent);
					}
				}
			}
		});

		// 心情
		face_display = (ImageView) noteView.findViewById(R.id.face_display);
		// Shows or hides the mood icon row.
		face_display.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (facePanelHidden == true) {
					face_icon.setVisibility(View.VISIBLE);
					facePanelHidden = false;
				} else {
					face_icon.setVisibility(View.GONE);
					facePanelHidden = true;
				}
			}
		});
		// 添加心情
		face_icon = (LinearLayout) noteView.findViewById(R.id.face_icon);
		// setFace needs face_icon bound first, since it adds the icons to it.
		setFace();
		date_str = (TextView) noteView.findViewById(R.id.date_str);
		// The chosen date must pass mDateSetListener's checks before it lands in currentDate.
		date_str.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG);
			}
		});
		// 显示当前日期
		updateDisplay();
	}

	// 添加心情
	private void setFace() {
		// Adds one 40dp icon per entry in faces, tagged with its 1-based index; a tap shows that
		// face and stores the index as mood, so mood runs from 1 to faces.length and the default 1
		// matches the first face.
		for (int i = 1; i < faces.length + 1; i++) {
			ImageView imageView = new ImageView(NoteActivity.this);
			int widthAndHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
							.getDisplayMetrics());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					widthAndHeight, widthAndHeight);
			imageView.setLayoutParams(params);
			imageView.setPadding(5, 5, 5, 5);
			imageView.setImageResource(faces[i - 1]);
			imageView.setTag(i);
			face_icon.addView(imageView);
			face_icon.invalidate();
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					face_display.setImageResource(faces[position - 1]);
					mood = position;
				}

			});
		}
	}

	// 首次记录初始化
	private void initFirstView() {
		firstView = LayoutInflater.from(NoteActivity.this).inflate(
				R.layout.first_view, null);
		layout_age = (FrameLayout) firstView.findViewById(R.id.layout_age);
		layout_birth = (LinearLayout) firstView.findViewById(R.id.layout_birth);
		layout_unbirth = (LinearLayout) firstView
				.findViewById(R.id.layout_unbirth);

		layout_month = (FrameLayout) firstView.findViewById(R.id.layout_month);
		layout_day = (FrameLayout) firstView.findViewById(R.id.layout_day);

		age_str = (TextView) firstView.findViewById(R.id.age_str);
		month_str = (TextView) firstView.findViewById(R.id.month_str);
		day_str = (TextView) firstView.findViewById(R.id.day_str);

		age_s = (TextView) firstView.findViewById(R.id.age_s);
		age_g = (TextView) firstView.findViewById(R.id.age_g);

		month_s = (TextView) firstView.findViewById(R.id.month_s);
		month_g = (TextView) firstView.findViewById(R.id.month_g);

		day_s = (TextView) firstView.findViewById(R.id.day_s);
		day_g = (TextView) firstView.findViewById(R.id.day_g);

		days_s = (TextView) firstView.findViewById(R.id.days_s);
		days_g = (TextView) firstView.findViewById(R.id.days_g);

		days_b = (TextView) firstView.findViewById(R.id.days_b);

		btn_prev = (ImageView) firstView.findViewById(R.id.btn_prev);
		// Steps currentDate one day back; a step below the limit is undone with the opposite step.
		// The limit is the birthday for a born baby and BabyUtil.MinAge() for an unborn one.
		// Accepted steps refresh the age display and the tags.
		btn_prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 1) {
					currentDate = TimeUtils.getNearDay(currentDate, "-1");
					if (BabyUtil.compareDate(currentDate,
							MyApplication.birthDay) == -1) {
						showCustomToast("时间只能为当天以后时间！");
						currentDate = TimeUtils.getNearDay(currentDate, "1");
					} else {
						updateFirstAge(currentDate);
						updateTag();
					}
				} else if (type == 2) {
					currentDate = TimeUtils.getNearDay(currentDate, "-1");
					if (BabyUtil.compareDate(currentDate, BabyUtil.MinAge()) == -1) {
						showCustomToast("预产期不能超过40周 ！");
						currentDate = TimeUtils.getNearDay(currentDate, "1");
					} else {
						updateFirstAge(currentDate);
						updateTag();
					}
				}
			}
		});
		btn_next = (ImageView) firstView.findViewById(R.id.btn_next);
		// Steps one day forward, undone again if it passes BabyUtil.MaxAge() for a born baby or
		// the day before MyApplication.birthDay for an unborn one.
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 1) {
					currentDate = TimeUtils.getNearDay(currentDate, "1");
					if (BabyUtil.compareDate(currentDate, BabyUtil.MaxAge()) == 1) {
						showCustomToast("宝宝年龄已经超过7岁!");
						currentDate = TimeUtils.getNearDay(currentDate, "-1");
					} else {
						updateFirstAge(currentDate);
						updateTag();
					}
				} else if (type == 2) {
					currentDate = TimeUtils.getNearDay(currentDate, "1");
					// Example: with birthDay on day 10 of a month, the latest date this arrow
					// accepts is day 9 of that month.
					String beforeBirthday = TimeUtils.getNearDay(
							MyApplication.birthDay, "-1");
					if (BabyUtil.compareDate(currentDate, beforeBirthday) == 1) {
						showCustomToast("时间只能为当天之前时间！");
						currentDate = TimeUtils.getNearDay(currentDate, "-1");
					} else {
						updateFirstAge(currentDate);
						updateTag();
					}
				}
			}
		});

		action_finish = (TextView) firstView.findViewById(R.id.action_finish);
		// Adopts the typed text as the milestone: the tag list's selection is cleared, tagid
		// becomes 0 and the keyboard is hidden.
		action_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isCustom = true;
				if (my_action.getText().toString().trim().isEmpty()) {
					showCustomToast("自定义标签不能为空");
				} else {
					action_finish
							.setBackgroundResource(R.drawable.btn_selected_sel);
					mFilterView.setUnSelect();
					action = my_action.getText().toString().trim();
					tagid = 0;
					hideSystemKeyBoard(NoteActivity.this, my_action);
				}
			}
		});
		my_action = (EditText) firstView.findViewById(R.id.my_action);

		// 标签

		mFilterView = (FilterView) firstView.findViewById(R.id.fv);
		mFilterView.setTextSize(16);
		mFilterView.setTextColor(Color.BLACK);
		mFilterView.setTextTouchColor(Color.parseColor("#F0F0F0"));
		// Picking a listed tag replaces any custom text: isCustom goes false, the field is cleared
		// and the finish button shows its normal background.
		mFilterView.setOnItemClickListener(new FilterView.ItemClickListener() {

			@Override
			public void onItemClick(View view, List<TAG> tag, int position) {
				isCustom = false;
				action = tag.get(position).tag;
				tagid = tag.get(position).tagId;
				my_action.setText("");
				action_finish
						.setBackgroundResource(R.drawable.btn_selected_nor);
			}
		});
		// 更新初始时间
		updateFirstAge(currentDate);
		// 更新初始标签
		if (getLocalTagCount() != 0) {
			updateTag();
		} else {
			addRecordModel.getTag();
		}
	}

	/**
	 * Loads the tags for currentDate. A date on or after the birth date maps to day betweenDay+1
	 * with tag type 1, an earlier one to 280 plus the negative offset with tag type 0; an offset
	 * of 0 gives day 1 and an offset of -30 gives day 250. The first tag becomes the default
	 * milestone and the custom field is cleared.
	 */
	private void updateTag() {
		day = BabyUtil.betweenDay(currentDate);
		if (day >= 0) {
			day = day + 1;// 出生/预产期的第一天是记录
			tags = getLocalTag(1, day);
		} else {
			day = 280 + day;
			tags = getLocalTag(0, day);
		}
		// With no tags for that day, action and tagid keep their previous values.
		if (tags.size() != 0) {
			action = tags.get(0).tag;
			tagid = tags.get(0).tagId;
		}
		mFilterView.setTag(tags);
		my_action.setText("");
	}

	// 成长单初始化
	private void initGrowingView() {
		// Builds the growth sheet: a ruler for height, hc, neck and femur, a weight view for
		// weight, a text box showing the value, and a checkbox that marks the current measure for
		// sending.
		growthView = LayoutInflater.from(NoteActivity.this).inflate(
				R.layout.growth_view, null);
		textWeight = (EditText) growthView.findViewById(R.id.textWeight);
		selectItem = (CheckBox) growthView.findViewById(R.id.selectItem);
		// 定义成长单选择结果
		selectedMap = new HashMap<String, Boolean>();
		selectedMap.put("height", false);
		selectedMap.put("weight", false);
		selectedMap.put("hc", false);
		selectedMap.put("neck", false);
		selectedMap.put("femur", false);

		// The checkbox click rechecks the typed value: out of range, the measure is unselected
		// with a toast; in range, the click toggles the measure and, when selecting, stores the
		// typed value. The checkbox's own state is set explicitly in these branches.
		selectItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = textWeight.getText().toString().trim();
				// Empty text or a lone dot is not a number, so the box is unchecked with a toast.
				if (!text.isEmpty() && !text.equals(".")) {
					Float num = Float.parseFloat(text);
					// Ranges checked: height 28 to 150, weight 1 to 50, hc 5 to 35, neck 2.5 to
					// 10, femur 0.8 to 8; each measure is only honoured with the birth state that
					// shows it.
					if (currentTab == 1 && type == 1) {// 身高
						if (num < 28 || num > 150) {
							showCustomToast("身高限制为28cm-150cm,请重新输入");
							selectItem.setChecked(false);
							selectedMap.put("height", false);
						} else {
							if (selectedMap.get("height")) {
								selectItem.setChecked(false);
								selectedMap.put("height", false);
							} else {
								selectItem.setChecked(true);
								selectedMap.put("height", true);
								height = num;
							}

						}
					} else if (currentTab == 2 && type == 1) {// 体重
						if (num < 1 || num > 50) {
							showCustomToast("体重限制为1kg-50kg,请重新输入");
							selectItem.setChecked(false);
							selectedMap.put("weight", false);
						} else {
							if (selectedMap.get("weight")) {
								selectItem.setChecked(false);
								selectedMap.put("weight", false);
							} else {
								selectItem.setChecked(true);
								selectedMap.put("weight", true);
								weight = num;
							}

						}
					} else if (currentTab == 3 && type == 2) {// 头围
						if (num < 5 || num > 35) {
							showCustomToast("头围限制为5.0cm-35.0cm,请重新输入");
							selectItem.setChecked(false);
							selectedMap.put("hc", false);
						} else {
							
							if (selectedMap.get("hc")) {								
								selectItem.setChecked(false);
								selectedMap.put("hc", false);
							} else{
								selectItem.setChecked(true);
								selectedMap.put("hc", true);
								hc = num;
							}

						}
					} else if (currentTab == 4 && type == 2) {// 双顶颈
						if (num < 2.5 || num > 10) {
							showCustomToast("双顶颈限制为2.5cm-10.0cm,请重新输入");
							selectItem.setChecked(false);
							selectedMap.put("neck", false);
						} else {
							
							if (selectedMap.get("neck")) {
								selectItem.setChecked(false);
								selectedMap.put("neck", false);
							}else {
								selectItem.setChecked(true);
								selectedMap.put("neck", true);
								neck = num;
							}

						}
					} else if (currentTab == 5 && type == 2) {// 股骨长
						if (num < 0.8 || num > 8) {
							showCustomToast("股骨长限制为0.8cm-8.0cm,请重新输入");
							selectItem.setChecked(false);
							selectedMap.put("femur", false);
						} else {
							
							if (selectedMap.get("femur")) {
								selectItem.setChecked(false);
								selectedMap.put("femur", false);
							}else {
								selectItem.setChecked(true);
								selectedMap.put("femur", true);
								femur = num;
							}

						}
					}
				} else {
					showCustomToast("输入内容格式不对,请重新输入");
					selectItem.setChecked(false);
				}
			}
		});

		// Keeps the stored value in step with the text box, whether typed or set by code: an
		// in-range number is stored without selecting the measure, an out-of-range one deselects
		// it.
		textWeight.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = textWeight.getText().toString().trim();
				// Acts only when the new text has no surrounding spaces, since s is compared with
				// the trimmed box content.
				if(s.toString().equals(text)){					
					if (!text.isEmpty() && !text.equals(".")) {
						Float num = Float.parseFloat(text);
						if (currentTab == 1 && type == 1) {// 身高
							if (num < 28 || num > 150) {
								
								selectItem.setChecked(false);
								selectedMap.put("height", false);
							} else {
								
								height = num;
							}
						} else if (currentTab == 2 && type == 1) {// 体重
							if (num < 1 || num > 50) {
								
								selectItem.setChecked(false);
								selectedMap.put("weight", false);
							} else {
								weight = num;
								// Marks a typed weight so onGetWeight does not overwrite it with
								// the weight view's value.
								isEdit = true;
							}
						} else if (currentTab == 3 && type == 2) {// 头围
							if (num < 5 || num > 35) {
								
								selectItem.setChecked(false);
								selectedMap.put("hc", false);
							} else {
								
								hc = num;
							}
						} else if (currentTab == 4 && type == 2) {// 双顶颈
							if (num < 2.5 || num > 10) {
								
								selectItem.setChecked(false);
								selectedMap.put("neck", false);
							} else {
								
								neck = num;
							}
						} else if (currentTab == 5 && type == 2) {// 股骨长
							if (num < 0.8 || num > 8) {
								
								selectItem.setChecked(false);
								selectedMap.put("femur", false);
							} else {
								
								femur = num;
							}
						}
					} else {
						selectItem.setChecked(false);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The weight view reports through onGetWeight and is bound to the text box.
		selectWeight = (HSuperImageView) growthView
				.findViewById(R.id.select_weight);
		selectWeight.setGetWeight(this);
		selectWeight.setBundView(textWeight);

		layout_growth_age = (FrameLayout) growthView
				.findViewById(R.id.layout_growth_age);
		layout_growth_birth = (LinearLayout) growthView
				.findViewById(R.id.layout_growth_birth);
		layout_growth_unbirth = (LinearLayout) growthView
				.findViewById(R.id.layout_growth_unbirth);

		layout_growth_month = (FrameLayout) growthView
				.findViewById(R.id.layout_growth_month);
		layout_growth_day = (FrameLayout) growthView
				.findViewById(R.id.layout_growth_day);

		age_growth_str = (TextView) growthView.findViewById(R.id.age_growth_str);
		month_growth_str = (TextView) growthView
				.findViewById(R.id.month_growth_str);
		day_growth_str = (TextView) growthView.findViewById(R.id.day_growth_str);

		age_growth_s = (TextView) growthView.findViewById(R.id.age_growth_s);
		age_growth_g = (TextView) growthView.findViewById(R.id.age_growth_g);

		month_growth_s = (TextView) growthView.findViewById(R.id.month_growth_s);
		month_growth_g = (TextView) growthView.findViewById(R.id.month_growth_g);

		day_growth_s = (TextView) growthView.findViewById(R.id.day_growth_s);
		day_growth_g = (TextView) growthView.findViewById(R.id.day_growth_g);

		days_growth_s = (TextView) growthView.findViewById(R.id.days_growth_s);
		days_growth_g = (TextView) growthView.findViewById(R.id.days_growth_g);

		days_growth_b = (TextView) growthView.findViewById(R.id.days_growth_b);

		btn_growth_prev = (ImageView) growthView
				.findViewById(R.id.btn_growth_prev);
		btn_growth_next = (ImageView) growthView
				.findViewById(R.id.btn_growth_next);

		radio_height = (RadioButton) growthView.findViewById(R.id.radio_height);
		radio_weight = (RadioButton) growthView.findViewById(R.id.radio_weight);
		radio_hc = (RadioButton) growthView.findViewById(R.id.radio_hc);
		radio_neck = (RadioButton) growthView.findViewById(R.id.radio_neck);
		radio_femur = (RadioButton) growthView.findViewById(R.id.radio_femur);
		danwei = (TextView) growthView.findViewById(R.id.danwei);
		// Same back-step limits as the first page's arrow; only the growth age is refreshed.
		btn_growth_prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 1) {
					currentDate = TimeUtils.getNearDay(currentDate, "-1");
					if (BabyUtil.compareDate(currentDate,
							MyApplication.birthDay) == -1) {
						showCustomToast("时间只能为当天以后时间！");
						currentDate = TimeUtils.getNearDay(currentDate, "1");
					} else {
						updateGrowthAge(currentDate);
					}
				} else if (type == 2) {
					currentDate = TimeUtils.getNearDay(currentDate, "-1");
					if (BabyUtil.compareDate(currentDate, BabyUtil.MinAge()) == -1) {
						showCustomToast("预产期不能超过40周 ！");
						currentDate = TimeUtils.getNearDay(currentDate, "1");
					} else {
						updateGrowthAge(currentDate);
					}
				}
			}
		});

		// Same forward-step limits as the first page's arrow; only the growth age is refreshed.
		btn_growth_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 1) {
					currentDate = TimeUtils.getNearDay(currentDate, "1");
					if (BabyUtil.compareDate(currentDate, BabyUtil.MaxAge()) == 1) {
						showCustomToast("宝宝年龄已经超过7岁!");
						currentDate = TimeUtils.getNearDay(currentDate, "-1");
					} else {
						updateGrowthAge(currentDate);
					}
				} else if (type == 2) {
					currentDate = TimeUtils.getNearDay(currentDate, "1");
					String beforeBirthday = TimeUtils.getNearDay(
							MyApplication.birthDay, "-1");
					if (BabyUtil.compareDate(currentDate, beforeBirthday) == 1) {
						showCustomToast("时间只能为当天之前时间！");
						currentDate = TimeUtils.getNearDay(currentDate, "-1");
					} else {
						updateGrowthAge(currentDate);
					}
				}
			}
		});
		ruler = (SliderRuler) growthView.findViewById(R.id.ruler);
		// Ruler moves update the current measure and the text box; a value outside the measure's
		// range resets it to its default and recentres the ruler. There is no weight branch, since
		// weight uses its own view.
		ruler.setSliderChangedListener(new SliderRuler.SliderChangedListener() {
			@Override
			public void OnChanged(float current) {
				if (currentTab == 1 && type == 1) {// 身高
					if (current < 28 || current > 150) {
						height = 60;
						ruler.reset(35, 18, 2, 157, height);
					} else {
						height = current;
					}
					// Setting the text also runs the text watcher above, which stores the same
					// value again.
					textWeight.setText(String.valueOf(height));
				} else if (currentTab == 3 && type == 2) {// 头围
					if (current < 5 || current > 35) {
						hc = 12;
						ruler.reset(35, 18, 2, 42, hc);
					} else {
						hc = current;
					}
					textWeight.setText(String.valueOf(hc));
				} else if (currentTab == 4 && type == 2) {// 双顶颈
					// neck is read in tenths: ruler value 36 gives neck 3.6, and the accepted 25
					// to 100 matches 2.5 to 10 cm; femur below works the same way with 8 to 80.
					if (current < 25 || current > 100) {
						neck = 3.6f;
						ruler.reset(35, 18, 2, 107, neck * 10);
					} else {
						neck = current / 10;
					}
					textWeight.setText(String.valueOf(neck));
				} else if (currentTab == 5 && type == 2) {// 股骨长
					if (current < 8 || current > 80) {
						femur = 1.5f;
						ruler.reset(35, 18, 2, 87, femur * 10);
					} else {
						femur = current / 10;
					}
					textWeight.setText(String.valueOf(femur));
				}

			}
		});

		// Each measure radio sets currentTab, shows the ruler or the weight view, puts the stored
		// value into it and the text box, and restores that measure's checkbox from selectedMap,
		// so every measure keeps its own selection.
		radio_height.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentTab = 1;
				radio_height.setChecked(true);
				radio_weight.setChecked(false);
				radio_hc.setChecked(false);
				radio_neck.setChecked(false);
				radio_femur.setChecked(false);
				ruler.setVisibility(View.VISIBLE);
				selectWeight.setVisibility(View.GONE);
				ruler.reset(35, 18, 2, 157, height);
				textWeight.setText(String.valueOf(height));
				danwei.setText("cm");
				selectItem.setChecked(selectedMap.get("height"));
			}
		});
		radio_weight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentTab = 2;
				radio_height.setChecked(false);
				radio_weight.setChecked(true);
				radio_hc.setChecked(false);
				radio_neck.setChecked(false);
				radio_femur.setChecked(false);
				ruler.setVisibility(View.GONE);
				selectWeight.setVisibility(View.VISIBLE);
				selectWeight.setFocusable(true);
				selectWeight.setFocusableInTouchMode(true);
				textWeight.setText(String.valueOf(weight));
				selectWeight.setDefaultWeight(weight);
				danwei.setText("kg");
				selectItem.setChecked(selectedMap.get("weight"));
			}
		});
		radio_hc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentTab = 3;
				radio_height.setChecked(false);
				radio_weight.setChecked(false);
				radio_hc.setChecked(true);
				radio_neck.setChecked(false);
				radio_femur.setChecked(false);
				ruler.setVisibility(View.VISIBLE);
				selectWeight.setVisibility(View.GONE);
				ruler.reset(35, 18, 2, 42, hc);
				textWeight.setText(String.valueOf(hc));
				danwei.setText("cm");
				selectItem.setChecked(selectedMap.get("hc"));
			}
		});
		radio_neck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentTab = 4;
				radio_height.setChecked(false);
				radio_weight.setChecked(false);
				radio_hc.setChecked(false);
				radio_neck.setChecked(true);
				radio_femur.setChecked(false);
				ruler.setVisibility(View.VISIBLE);
				selectWeight.setVisibility(View.GONE);
				// The ruler holds neck in tenths, so 3.6 cm is placed at 36.
				ruler.reset(35, 18, 2, 107, neck * 10);
				textWeight.setText(String.valueOf(neck));
				danwei.setText("cm");
				selectItem.setChecked(selectedMap.get("neck"));
			}
		});
		radio_femur.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentTab = 5;
				radio_height.setChecked(false);
				radio_weight.setChecked(false);
				radio_hc.setChecked(false);
				radio_neck.setChecked(false);
				radio_femur.setChecked(true);
				ruler.setVisibility(View.VISIBLE);
				selectWeight.setVisibility(View.GONE);
				ruler.reset(35, 18, 2, 87, femur * 10);
				textWeight.setText(String.valueOf(femur));
				danwei.setText("cm");
				selectItem.setChecked(selectedMap.get("femur"));
			}
		});

		// 初始化当前项
		if (type == 1) {
			// A born baby gets only height and weight, an unborn one only hc, neck and femur;
			// hidden radios are INVISIBLE, so they keep their space in the layout.
			currentTab = 1;
			radio_height.setVisibility(View.VISIBLE);
			radio_weight.setVisibility(View.VISIBLE);
			radio_hc.setVisibility(View.INVISIBLE);
			radio_neck.setVisibility(View.INVISIBLE);
			radio_femur.setVisibility(View.INVISIBLE);

			radio_height.setChecked(true);
			radio_weight.setChecked(false);
			radio_hc.setChecked(false);
			radio_neck.setChecked(false);
			radio_femur.setChecked(false);
			ruler.setVisibility(View.VISIBLE);
			selectWeight.setVisibility(View.GONE);
			ruler.reset(35, 18, 2, 157, height);
			textWeight.setText(String.valueOf(height));
			danwei.setText("cm");
		} else if (type == 2) {
			currentTab = 3;
			radio_height.setVisibility(View.INVISIBLE);
			radio_weight.setVisibility(View.INVISIBLE);
			radio_hc.setVisibility(View.VISIBLE);
			radio_neck.setVisibility(View.VISIBLE);
			radio_femur.setVisibility(View.VISIBLE);

			radio_height.setChecked(false);
			radio_weight.setChecked(false);
			radio_hc.setChecked(true);
			radio_neck.setChecked(false);
			radio_femur.setChecked(false);
			ruler.setVisibility(View.VISIBLE);
			selectWeight.setVisibility(View.GONE);
			ruler.reset(35, 18, 2, 42, hc);
			textWeight.setText(String.valueOf(hc));
			danwei.setText("cm");
		}
		// The age display is filled last, after all its views are bound.
		updateGrowthAge(currentDate);
	}

	/**
	 * Creates the date dialog at the picker's current values; any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, // 月份是0开始的。
					mDay);
			break;
		}
		return dialog;
	}

	/**
	 * Runs before each show, so a reused dialog opens at the date last accepted.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * Formats the picker fields as zero-padded yyyy-MM-dd; month index 0 becomes 01.
	 */
	public String getPickedDate() {
		return new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay).toString();
	}

	/**
	 * Shows the picked date and makes it the edit date for all pages.
	 */
	private void updateDisplay() {
		date_str.setText(getPickedDate());
		currentDate = getPickedDate();
	}

	/**
	 * Shows the age at currentDate on the growth page. For a born baby both dates are split into
	 * year, month and day, counting the birthday itself as day 1, so the same day-of-month gives
	 * day 1. When the current day is earlier than the birth day, the rest of the birth month plus
	 * the current day are counted and one month is borrowed. For an unborn baby the days to go are
	 * shown as the digits of -betweenDay.
	 */
	private void updateGrowthAge(String currentDate) {
		if (!MyApplication.birthDay.isEmpty()) {
			birthdaydate = MyApplication.birthDay;
		}
		// The field day keeps this offset; the local day declared below holds only the displayed
		// day count.
		day = BabyUtil.betweenDay(currentDate);
		if (type == 1) {
			layout_growth_birth.setVisibility(View.VISIBLE);
			layout_growth_unbirth.setVisibility(View.GONE);

			String[] currentArr = currentDate.split("-");
			int currentYear = Integer.parseInt(currentArr[0]);
			int currentMonth = Integer.parseInt(currentArr[1]);
			int currentDay = Integer.parseInt(currentArr[2]);

			String[] birthdayArr = birthdaydate.split("-");
			int birthdayYear = Integer.parseInt(birthdayArr[0]);
			int birthdayMonth = Integer.parseInt(birthdayArr[1]);
			int birthdayDay = Integer.parseInt(birthdayArr[2]);

			int day;
			int month;
			int year;
			// Example: birth day 5 in month 3, current day 12 in month 2 one year later gives day
			// 12-5+1 = 8, month 2-3+12 = 11, and the borrowed year leaves year 0, so 11 months 8
			// days.
			if (currentDay >= birthdayDay) {
				day = currentDay - birthdayDay + 1;
				if (currentMonth >= birthdayMonth) {
					month = currentMonth - birthdayMonth;
				} else {
					month = currentMonth - birthdayMonth + 12;
					currentYear = currentYear - 1;
				}
				year = currentYear - birthdayYear;
			} else {
				// Example: birth day 20 in a 31-day month 3, current day 10 in month 5 one year
				// later gives dayBirthday 31-20+1 = 12, day 22, month 5-3-1 = 1 and year 1.
				int dayBirthday = TimeUtils.calDayByYearAndMonth(
						String.valueOf(birthdayYear),
						String.valueOf(birthdayMonth))
						- birthdayDay + 1;
				day = dayBirthday + currentDay;
				if ((currentMonth - 1) >= birthdayMonth) {
					month = currentMonth - birthdayMonth - 1;
				} else {
					month = currentMonth - birthdayMonth + 12 - 1;
					currentYear = currentYear - 1;
				}
				year = currentYear - birthdayYear;
			}

			// A zero part is hidden; a part of 10 or more is split into tens and ones views, so 12
			// shows 1 and 2; a smaller one uses the ones view alone.
			if (year == 0) {
				layout_growth_age.setVisibility(View.GONE);
				age_growth_str.setVisibility(View.GONE);
			} else if (year >= 10) {
				layout_growth_age.setVisibility(View.VISIBLE);
				age_growth_str.setVisibility(View.VISIBLE);
				age_growth_s.setVisibility(View.VISIBLE);
				age_growth_g.setVisibility(View.VISIBLE);
				String s = String.valueOf(year);
				String yearTens = s.substring(0, 1);
				String yearOnes = s.substring(1, 2);
				age_growth_s.setText(yearTens);
				age_growth_g.setText(yearOnes);
			} else if (year < 10) {
				layout_growth_age.setVisibility(View.VISIBLE);
				age_growth_str.setVisibility(View.VISIBLE);
				age_growth_s.setVisibility(View.GONE);
				age_growth_g.setVisibility(View.VISIBLE);
				age_growth_g.setText(year + "");
			}

			if (month == 0) {
				layout_growth_month.setVisibility(View.GONE);
				month_growth_str.setVisibility(View.GONE);
			} else if (month >= 10) {
				layout_growth_month.setVisibility(View.VISIBLE);
				month_growth_str.setVisibility(View.VISIBLE);
				month_growth_s.setVisibility(View.VISIBLE);
				month_growth_g.setVisibility(View.VISIBLE);
				String s = String.valueOf(month);
				String monthTens = s.substring(0, 1);
				String monthOnes = s.substring(1, 2);
				month_growth_s.setText(monthTens);
				month_growth_g.setText(monthOnes);
			} else if (month < 10) {
				layout_growth_month.setVisibility(View.VISIBLE);
				month_growth_str.setVisibility(View.VISIBLE);
				month_growth_s.setVisibility(View.GONE);
				month_growth_g.setVisibility(View.VISIBLE);
				month_growth_g.setText(month + "");
			}

			if (day == 0) {
				layout_growth_day.setVisibility(View.GONE);
				day_growth_str.setVisibility(View.GONE);
			} else if (day >= 10) {
				layout_growth_day.setVisibility(View.VISIBLE);
				day_growth_str.setVisibility(View.VISIBLE);
				day_growth_s.setVisibility(View.VISIBLE);
				day_growth_g.setVisibility(View.VISIBLE);
				String s = String.valueOf(day);
				String dayTens = s.substring(0, 1);
				String dayOnes = s.substring(1, 2);
				day_growth_s.setText(dayTens);
				day_growth_g.setText(dayOnes);
			} else if (day < 10) {
				layout_growth_day.setVisibility(View.VISIBLE);
				day_growth_str.setVisibility(View.VISIBLE);
				day_growth_s.setVisibility(View.GONE);
				day_growth_g.setVisibility(View.VISIBLE);
				day_growth_g.setText(day + "");
			}
		} else if (type == 2) {
			layout_growth_birth.setVisibility(View.GONE);
			layout_growth_unbirth.setVisibility(View.VISIBLE);
			// The digits of -day fill up to three views, so 135 shows 1, 3 and 5.
			String s = String.valueOf(-day);
			if (s.length() == 3) {
				days_growth_b.setVisibility(View.VISIBLE);
				days_growth_s.setVisibility(View.VISIBLE);
				days_growth_g.setVisibility(View.VISIBLE);
				String daysHundreds = s.substring(0, 1);
				String daysTens = s.substring(1, 2);
				String daysOnes = s.substring(2, 3);
				days_growth_b.setText(daysHundreds);
				days_growth_s.setText(daysTens);
				days_growth_g.setText(daysOnes);
			} else if (s.length() == 2) {
				days_growth_b.setVisibility(View.GONE);
				days_growth_s.setVisibility(View.VISIBLE);
				days_growth_g.setVisibility(View.VISIBLE);
				String daysTens = s.substring(0, 1);
				String daysOnes = s.substring(1, 2);
				days_growth_s.setText(daysTens);
				days_growth_g.setText(daysOnes);
			} else if (s.length() == 1) {
				days_growth_b.setVisibility(View.GONE);
				days_growth_s.setVisibility(View.GONE);
				days_growth_g.setVisibility(View.VISIBLE);
				days_growth_g.setText(s);
			}
		}
	}

	/**
	 * Same arithmetic and digit layout as updateGrowthAge, written into the first page's views.
	 */
	private void updateFirstAge(String currentDate) {
		if (!MyApplication.birthDay.isEmpty()) {
			birthdaydate = MyApplication.birthDay;
		}
		day = BabyUtil.betweenDay(currentDate);
		if (type == 1) {
			layout_birth.setVisibility(View.VISIBLE);
			layout_unbirth.setVisibility(View.GONE);

			String[] currentArr = currentDate.split("-");
			int currentYear = Integer.parseInt(currentArr[0]);
			int currentMonth = Integer.parseInt(currentArr[1]);
			int currentDay = Integer.parseInt(currentArr[2]);

			String[] birthdayArr = birthdaydate.split("-");
			int birthdayYear = Integer.parseInt(birthdayArr[0]);
			int birthdayMonth = Integer.parseInt(birthdayArr[1]);
			int birthdayDay = Integer.parseInt(birthdayArr[2]);

			int day;
			int month;
			int year;
			if (currentDay >= birthdayDay) {
				day = currentDay - birthdayDay + 1;
				if (currentMonth >= birthdayMonth) {
					month = currentMonth - birthdayMonth;
				} else {
					month = currentMonth - birthdayMonth + 12;
					currentYear = currentYear - 1;
				}
				year = currentYear - birthdayYear;
			} else {
				int dayBirthday = TimeUtils.calDayByYearAndMonth(
						String.valueOf(birthdayYear),
						String.valueOf(birthdayMonth))
						- birthdayDay + 1;
				day = dayBirthday + currentDay;
				if ((currentMonth - 1) >= birthdayMonth) {
					month = currentMonth - birthdayMonth - 1;
				} else {
					month = currentMonth - birthdayMonth + 12 - 1;
					currentYear = currentYear - 1;
				}
				year = currentYear - birthdayYear;
			}

			if (year == 0) {
				layout_age.setVisibility(View.GONE);
				age_str.setVisibility(View.GONE);
			} else if (year >= 10) {
				layout_age.setVisibility(View.VISIBLE);
				age_str.setVisibility(View.VISIBLE);
				age_s.setVisibility(View.VISIBLE);
				age_g.setVisibility(View.VISIBLE);
				String s = String.valueOf(year);
				String yearTens = s.substring(0, 1);
				String yearOnes = s.substring(1, 2);
				age_s.setText(yearTens);
				age_g.setText(yearOnes);
			} else if (year < 10) {
				layout_age.setVisibility(View.VISIBLE);
				age_str.setVisibility(View.VISIBLE);
				age_s.setVisibility(View.GONE);
				age_g.setVisibility(View.VISIBLE);
				age_g.setText(year + "");
			}

			if (month == 0) {
				layout_month.setVisibility(View.GONE);
				month_str.setVisibility(View.GONE);
			} else if (month >= 10) {
				layout_month.setVisibility(View.VISIBLE);
				month_str.setVisibility(View.VISIBLE);
				month_s.setVisibility(View.VISIBLE);
				month_g.setVisibility(View.VISIBLE);
				String s = String.valueOf(month);
				String monthTens = s.substring(0, 1);
				String monthOnes = s.substring(1, 2);
				month_s.setText(monthTens);
				month_g.setText(monthOnes);
			} else if (month < 10) {
				layout_month.setVisibility(View.VISIBLE);
				month_str.setVisibility(View.VISIBLE);
				month_s.setVisibility(View.GONE);
				month_g.setVisibility(View.VISIBLE);
				month_g.setText(month + "");
			}

			if (day == 0) {
				layout_day.setVisibility(View.GONE);
				day_str.setVisibility(View.GONE);
			} else if (day >= 10) {
				layout_day.setVisibility(View.VISIBLE);
				day_str.setVisibility(View.VISIBLE);
				day_s.setVisibility(View.VISIBLE);
				day_g.setVisibility(View.VISIBLE);
				String s = String.valueOf(day);
				String dayTens = s.substring(0, 1);
				String dayOnes = s.substring(1, 2);
				day_s.setText(dayTens);
				day_g.setText(dayOnes);
			} else if (day < 10) {
				layout_day.setVisibility(View.VISIBLE);
				day_str.setVisibility(View.VISIBLE);
				day_s.setVisibility(View.GONE);
				day_g.setVisibility(View.VISIBLE);
				day_g.setText(day + "");
			}
		} else if (type == 2) {
			layout_birth.setVisibility(View.GONE);
			layout_unbirth.setVisibility(View.VISIBLE);

			String s = String.valueOf(-day);
			if (s.length() == 3) {
				days_b.setVisibility(View.VISIBLE);
				days_s.setVisibility(View.VISIBLE);
				days_g.setVisibility(View.VISIBLE);
				String daysHundreds = s.substring(0, 1);
				String daysTens = s.substring(1, 2);
				String daysOnes = s.substring(2, 3);
				days_b.setText(daysHundreds);
				days_s.setText(daysTens);
				days_g.setText(daysOnes);
			} else if (s.length() == 2) {
				days_b.setVisibility(View.GONE);
				days_s.setVisibility(View.VISIBLE);
				days_g.setVisibility(View.VISIBLE);
				String daysTens = s.substring(0, 1);
				String daysOnes = s.substring(1, 2);
				days_s.setText(daysTens);
				days_g.setText(daysOnes);
			} else if (s.length() == 1) {
				days_b.setVisibility(View.GONE);
				days_s.setVisibility(View.GONE);
				days_g.setVisibility(View.VISIBLE);
				days_g.setText(s);
			}
		}
	}

	// 取本地标签，非第0天时附加默认标签
	private List<TAG> getLocalTag(int type, int day) {
		// When day is not 0, the rows of type 1 whose range covers day 0 are appended after the
		// day's own rows.
		List<TAG> list = localTagList(type, day);
		if (day != 0) {
			List<TAG> defaultTags = localTagList(1, 0);
			list.addAll(defaultTags);
		}
		return list;
	}

	/**
	 * Rows of the given type whose start to end range includes day, in ascending tagId order.
	 */
	private List<TAG> localTagList(int type, int day) {
		From from = new Select().from(TAG.class).where("type = ?", type)
				.where("start <= ?", day).where("end >= ?", day)
				.orderBy("tagId ASC");
		return from.execute();
	}

	/**
	 * Counts every tag row, whatever its type or range.
	 */
	private int getLocalTagCount() {
		From from = new Select().from(TAG.class);
		return from.count();
	}

	/**
	 * Grid of picked photos plus one trailing add cell, reading Bimp.bmp directly; update starts
	 * the background loader.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private boolean shape;
		private int selectedPosition = -1;// 选中的位置

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public void update() {
			loading();
		}

		@Override
		public int getCount() {
			// One cell per decoded bitmap plus the add cell.
			return (Bimp.bmp.size() + 1);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are reused through the ViewHolder kept in the view's tag.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.album_item, parent,
						false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The cell after the last bitmap is the add button; once 8 photos are decoded it is
			// hidden.
			if (position == Bimp.bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_focused));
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
		 * Created on the main thread with the adapter, so the loader thread's messages refresh the
		 * grid there.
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

		/**
		 * Decodes the paths in Bimp.drr from index Bimp.max onwards on a background thread. Each
		 * path is added to uploadFiles, its scaled bitmap goes to Bimp.bmp and is saved under the
		 * file name without extension. Bimp.max only advances after the save succeeds; a path that
		 * cannot be decoded is removed. Each step holds the lock on Bimp.drr, as do the screen's
		 * clears, so two loaders or a clear never interleave with it. One refresh message is sent
		 * per image and one when all are done.
		 */
		public void loading() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						synchronized (Bimp.drr) {
							// All paths are decoded: a last refresh is sent and the thread ends.
							if (Bimp.max == Bimp.drr.size()) {
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
								break;
							} else {
								try {
									String path = Bimp.drr.get(Bimp.max);
									
									uploadFiles.add(path);
									Bitmap bm = Bimp.revitionImageSize(path);
									Bimp.bmp.add(bm);
									// For example /a/b/IMG_1.jpg is saved as IMG_1.
									String fileName = path.substring(
											path.lastIndexOf("/") + 1,
											path.lastIndexOf("."));
									FileUtils.saveBitmap(bm, fileName);
									Bimp.max += 1;
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
								} catch (IOException e) {
									e.printStackTrace();
									// An unreadable picture is dropped, so the loop goes on with the next path.
									uploadFiles.remove(Bimp.drr.remove(Bimp.max));
								}
							}
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Each result from the dialog is parsed to plain text and appended to the note with the cursor
	 * moved to the end, so several results in one session follow each other.
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {

			String text = JsonParser.parseIatResult(results
					.getResultString());
			random_content.append(text);
			random_content.setSelection(random_content.length());
		}


		@Override
		public void onError(SpeechError error) {
		}
	};
	/**
	 * 初始化监听。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// Only logs the init code; nothing else depends on it.
			Log.d("Api", "SpeechRecognizer init() code = " + code);
		}
	};

	// 参数设置
		@SuppressLint("SdCardPath")
		public void setParam() {
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置口音
			mIat.setParameter("accent", "mandarin");

			// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
			mIat.setParameter("vad_bos", "5000");
			// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
			// 自动停止录音
			mIat.setParameter("vad_eos", "1800");
			// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
			mIat.setParameter("asr_ptt", "0");

			// 设置音频保存路径
			mIat.setParameter("asr_audio_path",
					"/sdcard/iflytek/wavaudio.pcm");

		}

		@Override
		protected void onDestroy() {
			// Releases the location listener and the recognizer when the screen goes away.
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
			super.onDestroy();
			mIat.cancel();
			mIat.destroy();
		}

		@Override
		protected void onResume() {
			// Checks the speech service on every return to the screen.
			SpeechUtility.getUtility().checkServiceInstalled();
			// Back from picking, taking or cropping a photo (its result comes before onResume) or from
			// PhotoActivity: new paths in Bimp.drr are decoded.
			adapter.update();
			super.onResume();
		}

		@Override
		protected void onStop() {
			// Location updates stop whenever the screen leaves view; the label's text is not
			// changed here.
			mLocationClient.stop();
			super.onStop();
		}

		/**
		 * The back key leaves as the header's back button does, clearing the shared photos.
		 */
		@Override
		public void onBackPressed() {
			back.performClick();
		}

		/**
		 * Puts the city, district and street of each fix into the label and into locate, which the
		 * note or draft sends. With the 5000 ms scan span each new fix overwrites both until the
		 * client is stopped.
		 */
		public class MyLocationListener implements BDLocationListener {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					try {
						if (LocationResult != null) {
							LocationResult.setText(location.getCity()
									+ location.getDistrict()
									+ location.getStreet());
						}
						locate = location.getCity() + location.getDistrict()
								+ location.getStreet();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Applied before every start, so the client uses the values in tempMode and tempcoor.
		 */
		private void InitLocation() {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(tempMode);// 设置定位模式
			option.setCoorType(tempcoor);// 设置返回的坐标类型
			option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
			option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			mLocationClient.setLocOption(option);
		}

		/**
		 * Handles every model reply by its tag, first storing the reply's recordId as
		 * MyApplication.shareID, 0 when absent. A saved note clears the photos and either starts
		 * the share chain or closes the screen; a saved milestone or growth record closes it; a
		 * tag reply reloads the tags; a share reply closes the screen once all chosen shares are
		 * sent or sends the next. For the save replies only status 1 counts; otherwise the screen
		 * stays open with its input.
		 */
		@Override
		public void OnMessageResponse(String url, String tag, JSONObject jo,
				AjaxStatus status) throws JSONException {
			MyApplication.shareID = jo.optInt("recordId");
			if (tag == Constant.ADD_RANDOM) {
				int STATUS = jo.optInt("status");
				
				if (STATUS == 1) {
					// The first picked path is kept as the share image before the lists are
					// cleared.
					if (Bimp.drr.size() != 0) {
						share_img = Bimp.drr.get(0);
					}
					synchronized (Bimp.drr) {
						Bimp.bmp.clear();
						Bimp.drr.clear();
						Bimp.max = 0;
					}
					uploadCount = 0;
					FileUtils.deleteDir();

					// With share targets chosen, handler sends them one at a time and the screen
					// closes from the SHARE_ADD_POINT branch.
					if (shareCount != 0) {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						setResult(RESULT_OK, new Intent());
						finish();
					}
				}
			} else if (tag == Constant.GET_FIRST_TAG) {
					updateTag();
			} else if (tag == Constant.ADD_FIRST) {
				int STATUS = jo.optInt("status");
				if (STATUS == 1) {
					setResult(RESULT_OK, new Intent());
					finish();
				}
			} else if (tag == Constant.ADD_GROWING) {
				int STATUS = jo.optInt("status");
				if (STATUS == 1) {
					setResult(RESULT_OK, new Intent());
					finish();
				}
			} else if (tag == Constant.SHARE_ADD_POINT) {
				// totalCount is raised for each share sent, so equality means every chosen target
				// has had its turn.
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

		@Override
		public void onGetWeight(float weight) {
			// 手动输入时isEdit为true，此时不用刻度值覆盖输入框
			if (!isEdit) {
				textWeight.setText(weight + "");
				// this.weight is the field; the parameter shadows it.
				this.weight = weight;
			}
			// The flag is cleared after every report, so only the first report after typing is
			// skipped.
			isEdit = false;
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// Request code 1 passes the image to crop; request code 3 adds the cropped file's path
			// to Bimp.drr for onResume to decode. Other codes and cancelled results change
			// nothing.
			super.onActivityResult(requestCode, resultCode, data);
			if (RESULT_OK == resultCode) {
				if (requestCode == 1) {

					crop(imageUri);
				} else if (requestCode == 3) {
					// 从剪切图片返回的数据
					if (data != null) {
						Bimp.drr.add(imageUri.getPath());
					}
				}
			}
		}
		/**
		 * Pager adapter over the three fixed page views in mList. instantiateItem adds the stored
		 * view and returns it as the page key, which isViewFromObject matches by identity, and
		 * destroyItem only detaches it, so a page keeps its widget state when swiped back.
		 */
		private class NoteAdapter extends PagerAdapter {

			@Override
			public int getCount() {
				return mList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(mList.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(mList.get(position));
				return mList.get(position);
			}

			@Override
			public void finishUpdate(View container) {
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {
			}

			@Override
			public Parcelable saveState() {
				// No pager state is saved or restored.
				return null;
			}

			@Override
			public void startUpdate(View container) {
			}

		}
}
