/*
 * Shows a baby's record timeline in a pull-to-refresh list whose header holds the baby's
 * background picture, name, age and filter tabs, and starts note, camera and background-picture
 * flows. RecordListModel does all fetching and deleting; its replies arrive in OnMessageResponse,
 * which fills the header or rebuilds the list through setContent. The chosen filter lives in
 * recordType and mood, which every fetch reuses, so refresh, load-more, resume and note results
 * all honour the current tab. When the saved network state is "disconnect", onResume reads the
 * same data from cache files instead of the network.
 */
package com.taltaria.babyrecord.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.external.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.adapter.RecordListAdapter;
import com.taltaria.babyrecord.model.RecordListModel;
import com.taltaria.babyrecord.table.BABYINFO;
import com.taltaria.babyrecord.table.RECORD;
import com.taltaria.babyrecord.utils.BabyUtil;
import com.taltaria.babyrecord.utils.TimeUtils;
import com.taltaria.babyrecord.utils.Util;
import com.taltaria.babyrecord.view.HorizontalScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.CharBuffer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordDetailsActivity extends BaseActivity implements
		BusinessResponse, XListView.IXListViewListener, View.OnClickListener {

	/**
	 * 时刻记录
	 */
	public final static int DETAILS = 1;
	
	/**
	 * 截取图片
	 */
	public static final int CROP = 2;
	
	/**
	 * 剪切图片
	 */
	public static final int PHOTO_REQUEST_CUT = 3;
	
	/**
	 * 快速记录
	 */
	public static final int NOTE = 4;
	
	/**
	 * 跳转快速拍照
	 */
	public static final int FAST = 6;
	
	/**
	 * 设置宝宝背景
	 */
	public static final int PHOTO_CUT = 8;
	
	/**
	 * Mood filter tabs inside the header; only shown while the "all" tab is active.
	 */
	private RadioGroup mMoodTab;
	/** 侧边栏列表listview */
	private ListView mMenuListView;
	/** Listview */
	private XListView xlistView;
	/** 宝宝头像模版 */
	LinearLayout topview;
	/** 布局 */
	FrameLayout baby_bg;
	/**
	 * Popup for choosing a baby; its list click handler is set up in init.
	 */
	private PopupWindow mMenuPopupWindow;
	private View mMenuView;
	/**
	 * Created lazily in setContent and reused afterwards, so it is null until the first
	 * record-list reply.
	 */
	private RecordListAdapter mRecordListAdapter;
	/**
	 * Edit mode toggles the adapter's flag between 1 and 2 and makes item taps do nothing.
	 */
	private boolean isEdit = false;
	/** 是否第一次加载 */
	private boolean isSetAdapter = true;
	/**
	 * Owns recordlist and babyinfo, which this screen reads and, in offline mode and on delete,
	 * also writes.
	 */
	private RecordListModel mRecordListModel;
	/** 编辑按钮 **/
	ImageView btn_edit;
	/** 日历按钮 **/
	ImageView baby_caladar;
	/** 宝宝背景图片 **/
	ImageView bg_baby;
	/** 设置按钮 **/
	ImageView setting_btn;
	/** 宝宝名称 **/
	TextView baby_name;
	/** 宝宝年龄 **/
	TextView baby_age;

	/** 全部 **/
	private TextView radio_all;

	/** 第一次 **/
	private TextView radio_first;

	/** 生长发育 **/
	private TextView radio_growth;
	/** 滑动 **/
	private HorizontalScrollView hzscrollview;
	/**
	 * Watches touches on the list for vertical flings that switch the horizontal scroll view's
	 * screen.
	 */
	GestureDetector mGestureDetector;
	public ImageView back;
	/**
	 * Receives what == 1 messages from the adapter (arg1 = list index, obj = RECORD) to ask before
	 * deleting.
	 */
	public Handler messageHandler;

	/**
	 * Index of the record pending deletion; set by messageHandler and read when the DELETE_RECORD
	 * reply arrives.
	 */
	private int position;

	private SharedPreferences share;

	/**
	 * Network state read from the "userInfo" preferences on each resume; defaults to "wifi" when
	 * unset.
	 */
	String netType;

	ImageLoader imageLoader = ImageLoader.getInstance();
	/** 情绪类型 */
	int mood = 0;
	/** 查看的记录的种类 */
	int recordType = 0;
	/**
	 * Holds the cropped background image until the server confirms it, when it is put into
	 * bg_baby.
	 */
	Bitmap bitmap = null;
	ImageView btn_note_record;
	ImageView btn_camera_record;
	ImageView btn_record_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_details);
		// Views must be bound before listeners are set and before init sizes the header, so this
		// order matters.
		findViewById();
		setListener();
		init();
	}

	private void findViewById() {
		// The header is inflated separately and added to the list in init; most header widgets are
		// found inside it, not in the activity layout.
		topview = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.record_details_view, null);
		xlistView = (XListView) findViewById(R.id.mood_listview);
		mMoodTab = (RadioGroup) topview.findViewById(R.id.radioFace);
		baby_bg = (FrameLayout) topview.findViewById(R.id.baby_bg);
		radio_all = (TextView) topview.findViewById(R.id.radio_all);
		radio_first = (TextView) topview.findViewById(R.id.radio_first);
		radio_growth = (TextView) topview.findViewById(R.id.radio_growth);

		setting_btn = (ImageView) topview.findViewById(R.id.setting_btn);
		bg_baby = (ImageView) topview.findViewById(R.id.bg_baby);
		baby_age = (TextView) topview.findViewById(R.id.baby_age);
		baby_name = (TextView) topview.findViewById(R.id.baby_name);
		back = (ImageView) findViewById(R.id.leftButton);
		btn_edit = (ImageView) findViewById(R.id.btn_edit);
		baby_caladar = (ImageView) findViewById(R.id.rightButton);
		hzscrollview = (HorizontalScrollView) findViewById(R.id.hzscrollview);
		btn_note_record = (ImageView) findViewById(R.id.btn_note_record);
		btn_camera_record = (ImageView) findViewById(R.id.btn_camera_record);
		btn_record_right = (ImageView) findViewById(R.id.btn_record_right);
	}

	private void setListener() {

		bg_baby.setOnClickListener(this);
		btn_note_record.setOnClickListener(this);
		btn_camera_record.setOnClickListener(this);
		btn_record_right.setOnClickListener(this);
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flag 2 puts the adapter into edit mode, flag 1 restores normal rows;
				// notifyDataSetChanged redraws every row with the new flag.
				if (!isEdit) {
					mRecordListAdapter.flag = 2;
					mRecordListAdapter.notifyDataSetChanged();
					isEdit = true;
				} else {
					mRecordListAdapter.flag = 1;
					mRecordListAdapter.notifyDataSetChanged();
					isEdit = false;
				}
			}
		});

		// 全部点击按钮事件
		radio_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tab handler highlights its own tab, dims the other two, resets the mood and
				// fetches with its record type: 0 all, 2 first, 3 growth.
				radio_all.setTextColor(Color.parseColor("#6A9C86"));
				radio_first.setTextColor(Color.parseColor("#818181"));
				radio_growth.setTextColor(Color.parseColor("#818181"));
				radio_all.setBackgroundResource(R.drawable.menu_sel);
				radio_first.setBackgroundResource(R.drawable.bg_menu);
				radio_growth.setBackgroundResource(R.drawable.bg_menu);
				mMoodTab.setVisibility(View.VISIBLE);
				// Returning to "all" also resets the mood so the fetch is not narrowed by an
				// earlier mood choice.
				mood = 0;
				recordType = 0;
				mRecordListModel.fetchRecord(recordType, mood);
			}
		});

		// 第一次
		radio_first.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				radio_all.setTextColor(Color.parseColor("#818181"));
				radio_first.setTextColor(Color.parseColor("#6A9C86"));
				radio_growth.setTextColor(Color.parseColor("#818181"));
				radio_all.setBackgroundResource(R.drawable.bg_menu);
				radio_first.setBackgroundResource(R.drawable.menu_sel);
				radio_growth.setBackgroundResource(R.drawable.bg_menu);
				mMoodTab.setVisibility(View.GONE);
				mood = 0;
				recordType = 2;
				mRecordListModel.fetchRecord(recordType, mood);
			}
		});

		// 生长
		radio_growth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				radio_all.setTextColor(Color.parseColor("#818181"));
				radio_first.setTextColor(Color.parseColor("#818181"));
				radio_growth.setTextColor(Color.parseColor("#6A9C86"));
				radio_all.setBackgroundResource(R.drawable.bg_menu);
				radio_first.setBackgroundResource(R.drawable.bg_menu);
				radio_growth.setBackgroundResource(R.drawable.menu_sel);
				mMoodTab.setVisibility(View.GONE);
				mood = 0;
				recordType = 3;
				mRecordListModel.fetchRecord(recordType, mood);
			}
		});

		/**
		 * 心情按钮事件
		 */
		mMoodTab
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Mood buttons map to mood 1 to 8 with recordType 1, except radioAll,
						// which goes back to type 0 and mood 0; e.g. radioSad sends fetchRecord(1,
						// 2).
						switch (checkedId) {
						case R.id.radioAll:
							mood = 0;
							recordType = 0;
							mRecordListModel.fetchRecord(recordType, mood);
							break;
						case R.id.radioHappy:
							mood = 1;
							recordType = 1;
							mRecordListModel.fetchRecord(recordType, mood);
							break;
						case R.id.radioSad:
							mood = 2;
							recordType = 1;
							mRecordListModel.fetchRecord(recordType, mood);
							break;
						case R.id.radioLaugh:
							mood = 3;
							recordType = 1;
							mRecordListModel.fetchRecord(recordType, mood);
							break;
						case R.id.radioTears:
							mood = 4;
							recordType = 1;
							mRecordListModel.fetchRecord(recordType, mood);
							break;
						case R.id.radioDizzy:
							mood = 5;
							recordType = 1;
							mRecordListModel.fetchRecord(recordType, mood);
							break;
						case R.id.radioSweat:
							mood = 6;
							recordType = 1;
							mRecordListModel.fetchRecord(recordType, mood);
							break;
						case R.id.radioAngry:
							mood = 7;
							recordType = 1;
							mRecordListModel.fetchRecord(recordType, mood);
							break;
						case R.id.radioMove:
							mood = 8;
							recordType = 1;
							mRecordListModel.fetchRecord(recordType, mood);
							break;
						default:
							break;
						}
					}
				});

		setting_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordDetailsActivity.this,
						MyBabyActivity.class);
				startActivity(intent);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		baby_caladar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordDetailsActivity.this,
						CalendarDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	private void init() {

		share = getSharedPreferences("userInfo", MODE_PRIVATE);
		mGestureDetector = new GestureDetector(this, new MyOnGestureListener());
		xlistView.setClickable(true);
		xlistView.setFocusable(true);
		// Every touch is fed to the gesture detector, and returning false lets the list still
		// scroll and handle clicks normally.
		xlistView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				mGestureDetector.onTouchEvent(motionEvent);
				return false;
			}
		});

		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored in edit mode so deleting rows does not open the detail screen.
				if (isEdit) {
					return;
				}
				// The list's first two positions are header rows (topview is one of them), so the
				// data index is position - 2; e.g. tapping position 5 reads recordlist index 3,
				// while positions 0 and 1 or past the end do nothing.
				if (mRecordListModel.recordlist.size() == 0 || position < 2 || position - 2 >= mRecordListModel.recordlist.size()) {
					return;
				} else {
					// Only records of type 1 open a detail screen; other types are not clickable
					// here.
					if (mRecordListModel.recordlist.get(position - 2).recordType != 1) {
						return;
					} else {
						// The detail screen gets, through the shared static list, only the type-1
						// records in their list order, plus the tapped record's id.
						ArrayList<RECORD> addlist = new ArrayList<RECORD>();
						for (int i = 0; i < mRecordListModel.recordlist.size(); i++) {
							RECORD record = mRecordListModel.recordlist.get(i);
							if (record.recordType == 1) {
								addlist.add(record);
							}
						}
						MyApplication.list.clear();
						MyApplication.list = addlist;

						Intent intent = new Intent(
								RecordDetailsActivity.this,
								RecordDetailActivity.class);
						intent.putExtra("recordId",
								mRecordListModel.recordlist
										.get(position - 2).record_id);
						startActivity(intent);
					}
				}
			}
		});

		mMenuView = LayoutInflater.from(this).inflate(
				R.layout.menu_popupwindow_baby_view, null);

		mMenuListView = (ListView) mMenuView.findViewById(R.id.menu_pop_list);

		mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mMenuPopupWindow.dismiss();
				// Sets the app-wide selected baby from the position in the user's baby list before
				// opening that baby's screen.
				MyApplication.babyId = MyApplication.userinfo.babys.get(position).baby_id;
				Intent baby = new Intent(RecordDetailsActivity.this,
						MyBabyActivity.class);
				startActivity(baby);

			}

		});

		// The header is as wide as the shorter screen side with a 36:17 ratio, matching the crop
		// size below; e.g. a width of 720 gives 720 / 36 * 17 = 340.
		ViewGroup.LayoutParams params = baby_bg.getLayoutParams();
		params.width = getShorterScreenSide();
		params.height = (int) (params.width * 1.0 / 36 * 17);
		baby_bg.setLayoutParams(params);

		xlistView.addHeaderView(topview);
		xlistView.setPullLoadEnable(true);
		xlistView.setRefreshTime();
		// This activity receives pull-down refresh and load-more callbacks; the id passed here
		// comes back as the id argument of those callbacks.
		xlistView.setXListViewListener(this, 1);
		xlistView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mRecordListModel = new RecordListModel(this);
		// Registers this activity so the model's replies come back through OnMessageResponse.
		mRecordListModel.addResponseListener(this);
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Stores the row index first, so the DELETE_RECORD reply removes the same entry
				// that the dialog confirmed.
				if (msg.what == 1) {
					position = msg.arg1;
					RECORD record = (RECORD) msg.obj;
					dialogDeleteRecord(record);
				}
			}
		};
	}

	public void setContent() {
		// An empty result still gets a fresh adapter so the old rows vanish, and editing is
		// disabled since there is nothing to delete.
		if (mRecordListModel.recordlist.size() == 0) {
			btn_edit.setEnabled(false);
			mRecordListAdapter = new RecordListAdapter(
					RecordDetailsActivity.this, mRecordListModel.recordlist, 1);
			xlistView.setAdapter(mRecordListAdapter);
		} else {
			btn_edit.setEnabled(true);
			// The fetched list goes through Util.appendDraftList and the model keeps the returned
			// list, so the adapter and later index lookups see the same entries.
			mRecordListModel.recordlist = Util
					.appendDraftList(mRecordListModel.recordlist);
			if (mRecordListAdapter == null) {
				mRecordListAdapter = new RecordListAdapter(
						RecordDetailsActivity.this,
						mRecordListModel.recordlist, 1);
				xlistView.setAdapter(mRecordListAdapter);
			} else {
				// Later replies reuse the adapter and only swap its list, which keeps the list
				// view's scroll state.
				mRecordListAdapter.list = mRecordListModel.recordlist;
				mRecordListAdapter.notifyDataSetChanged();
			}
			// Gives the adapter the handler it needs to report delete requests; this is done only
			// on the non-empty branch.
			mRecordListAdapter.parentHandler = messageHandler;
		}

	}

	public  void dialogDeleteRecord(final RECORD record) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除记录")
				.setMessage("您确定删除宝宝记录吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The server delete uses the current baby and the record's own id and
						// type; the list is only changed once the reply arrives.
						mRecordListModel.deleteRecord(MyApplication.babyId,
								record.record_id, record.recordType);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).create();
		builder.show();
	}

	@Override
	public void onRefresh(int id) {
		// A pull-down refetches from the start with the current filter.
		isSetAdapter = true;
		mRecordListModel.fetchRecord(recordType, mood);
	}

	@Override
	public void onLoadMore(int id) {
		// Load-more asks the model for the next page with the same filter.
		isSetAdapter = false;
		mRecordListModel.fetchRecordMore(recordType, mood);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_note_record:
			// Both record buttons refuse to start when BabyUtil.isMaxAge is true for today's date
			// and show a toast saying the baby is over 7 years old.
			if(BabyUtil.isMaxAge(TimeUtils.getStringDateShort())){
				showCustomToast("宝宝年龄已经超过7岁，不能再记录了哟~");
			}else{
			Intent note = new Intent(this, NoteActivity.class);
			startActivityForResult(note, NOTE);}
			break;
		case R.id.btn_camera_record:
			if(BabyUtil.isMaxAge(TimeUtils.getStringDateShort())){
				showCustomToast("宝宝年龄已经超过7岁，不能再记录了哟~");
			}else{
			fastPhoto();}
			break;

		case R.id.btn_record_right:
			// Returns the horizontal scroll view to its first screen, the same move as a downward
			// fling.
			hzscrollview.scrollToScreen(0);
			break;
		case R.id.bg_baby:
			dialog();
			break;
		default:
			break;
		}
	}

	private void fastPhoto() {
		// The camera writes straight to a file, so shared storage must be mounted first.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 检查sd卡是否存在
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/BabyRecord/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Naming the file by the current millisecond gives each photo its own name, and
			// imageUri is kept so the FAST result can find the picture.
			imageUri = Uri.fromFile(new File(dir, System.currentTimeMillis()
					+ ".jpg"));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, FAST);
		} else {
			Toast.makeText(this, "确认SD卡已插入", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request codes choose the flow: CROP and the camera (code 1) lead to a background crop,
		// PHOTO_CUT uploads it, FAST and PHOTO_REQUEST_CUT handle quick photos, and NOTE refreshes
		// the list.
		if (requestCode == CROP) { // 本地上传
			if (data != null) {
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) { // 相机上传
			if (hasSdcard()) {
				startPhotoZoom(imageUri);
			} else {
				showCustomToast("未找到存储卡，无法存储照片！");
			}
		} else if (requestCode == PHOTO_CUT) { // 上传宝宝背景
			if (data != null) {
				// The crop returns the image itself in the "data" extra; it is kept in the field
				// so the BABY_PICTURE reply can show it.
				bitmap = data.getParcelableExtra("data");
				String pic = imgToBase64("", bitmap, "");
				mRecordListModel.setBabyTopPicture(MyApplication.babyId, pic);

			} else {
				showCustomToast("取消背景设置");
			}
		}
		else if(requestCode == FAST){
			if(resultCode == Activity.RESULT_OK){
				cropfast(imageUri);
			}else{
				showCustomToast("取消上传");
			}
		}
		else if(requestCode == NOTE){
			if (resultCode == Activity.RESULT_OK) {
				// A saved note triggers a refetch with the current filter so the new entry
				// appears.
				mRecordListModel.fetchRecord(recordType, mood);
			}
		}
		else if (requestCode == PHOTO_REQUEST_CUT) {
			if (data != null) {
				Bitmap bitmap = data.getParcelableExtra("data");
				// Recycles the previous quick photo before replacing the shared reference, so its
				// pixel memory is freed; the filter screen then uses the new one.
				recycleBitmap(MyApplication.fastPhoto);
				MyApplication.fastPhoto = bitmap;
				Intent intent = new Intent(
						RecordDetailsActivity.this,
						ImageFilterFrameActivity.class);
				startActivity(intent);

			}
		}
	}
	
	private void recycleBitmap(Bitmap bitmap){
		// Skips null and already recycled bitmaps, since both need no freeing.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}

	private void startPhotoZoom(Uri uri) {
		// The crop is asked for a 36:17 ratio at 360 by 170 pixels, the same ratio as the header,
		// and with return-data the image comes back in the result.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 36);
		intent.putExtra("aspectY", 17);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 360);
		intent.putExtra("outputY", 170);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_CUT);
	}

	/**
	 * 断网缓存数据
	 */
	private void offline() {
		// Each cache file is read whole into a buffer sized by its length and parsed as JSON; a
		// missing file is skipped and a read or parse error is only logged.
		String cacheFilePath = Constant.cacheDir + "BABY_INFO";
		File cacheFile = new File(cacheFilePath);
		if (cacheFile.exists()) {
			try {
				FileReader fReader = new FileReader(cacheFile);
				CharBuffer cbuf = CharBuffer.allocate((int) cacheFile.length());
				fReader.read(cbuf);
				fReader.close();
				String json = new String(cbuf.array());
				JSONObject obj = new JSONObject(json);
				mRecordListModel.babyinfo = BABYINFO.fromJson(obj);
				MyApplication.birthDay = mRecordListModel.babyinfo.birthDay;
				baby_age.setText(mRecordListModel.babyinfo.age);
				baby_name.setText(mRecordListModel.babyinfo.name);
				imageLoader.displayImage(mRecordListModel.babyinfo.showPic,
						bg_baby, MyApplication.optionbaby);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String recordListCachePath = Constant.cacheDir + "RECORD_LIST";
		File recordListCacheFile = new File(recordListCachePath);
		if (recordListCacheFile.exists()) {
			try {
				FileReader fReader = new FileReader(recordListCacheFile);
				CharBuffer cbuf = CharBuffer.allocate((int) recordListCacheFile.length());
				fReader.read(cbuf);
				fReader.close();
				String json = new String(cbuf.array());
				JSONObject obj = new JSONObject(json);
				JSONArray dataJsonArray = obj.optJSONArray("record");
				// Cached records replace the current list only when the array is present and
				// non-empty; otherwise the list stays as it was.
				if (dataJsonArray != null && dataJsonArray.length() > 0) {
					mRecordListModel.recordlist.clear();
					for (int i = 0; i < dataJsonArray.length(); i++) {
						JSONObject recordListJsonObject = dataJsonArray
								.getJSONObject(i);
						RECORD record = RECORD
								.fromJson(recordListJsonObject);
						mRecordListModel.recordlist.add(record);

					}
				}
				// Ends any refresh or load-more animation just as a network reply would, then
				// shows the cached list.
				xlistView.stopRefresh();
				xlistView.stopLoadMore();
				xlistView.setRefreshTime();
				setContent();
				// A missing "hasMore" reads as false and turns load-more off.
				Boolean HasMore = obj.optBoolean("hasMore");
				if (!HasMore) {
					xlistView.setPullLoadEnable(false);
				} else {
					xlistView.setPullLoadEnable(true);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		// RECORD_LIST replies come after the model has filled recordlist, so the list only needs
		// redrawing and load-more set from "hasMore".
		if (tag == Constant.RECORD_LIST) { // 记录列表
			xlistView.stopRefresh();
			xlistView.stopLoadMore();
			xlistView.setRefreshTime();
			setContent();

			Boolean HasMore = jo.optBoolean("hasMore");
			if (!HasMore) {
				xlistView.setPullLoadEnable(false);
			} else {
				xlistView.setPullLoadEnable(true);
			}
		}
		// 宝宝信息 : 头像,名字,年龄,背景
		else if (tag == Constant.BABY_INFO) {

			// The baby info is read from the model, which has already parsed it, and the birthday
			// is saved app-wide.
			MyApplication.birthDay = mRecordListModel.babyinfo.birthDay;
			baby_age.setText(mRecordListModel.babyinfo.age);
			baby_name.setText(mRecordListModel.babyinfo.name);
			imageLoader.displayImage(mRecordListModel.babyinfo.showPic,
					bg_baby, MyApplication.optionbaby);

		}
		// 删除记录
		else if (tag == Constant.DELETE_RECORD) {
			// Removes the index saved by messageHandler from both the model and the adapter, then
			// redraws.
			mRecordListModel.recordlist.remove(position);
			mRecordListAdapter.list = mRecordListModel.recordlist;
			mRecordListAdapter.notifyDataSetChanged();
		}
		// 宝宝背景
		else if (tag == Constant.BABY_PICTURE) {
			bg_baby.setImageBitmap(bitmap);
			showCustomToast("宝宝背景设置成功");
		}

	}

	/**
	 * 获取屏幕尺寸
	 * 
	 * @return
	 */
	public int getShorterScreenSide() {
		// Using the smaller of width and height keeps the header size the same in both
		// orientations; e.g. 1080 x 1920 gives 1080.
		int i = getWindowManager().getDefaultDisplay().getWidth();
		int j = getWindowManager().getDefaultDisplay().getHeight();
		return Math.min(i, j);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data reloads on every resume, including return from other screens; "disconnect" switches
		// to cached data.
		netType = share.getString("netType", "wifi");
		if (!(netType.equals("disconnect"))) {
			mRecordListModel.fetchRecord(recordType, mood);
			mRecordListModel.getBabyInfo();
		} else {
			offline();
		}
	}

	/**
	 * Only flings are used; every other callback returns false so the list keeps its usual touch
	 * handling.
	 */
	public class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// A vertical fling longer than 200 pixels switches screens: upward (start below end)
			// goes to screen 1, downward to screen 0; shorter flings do nothing.
			if (e1 != null && e2 != null) {
				if (e1.getY() - e2.getY() > 200) {
					hzscrollview.scrollToScreen(1);
				} else if (e2.getY() - e1.getY() > 200) {
					hzscrollview.scrollToScreen(0);
				}
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

	}

}
