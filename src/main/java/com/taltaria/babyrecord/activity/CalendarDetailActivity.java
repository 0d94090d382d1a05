/*
 * Shows a baby's record calendar: a month grid sits as a header above a list of that month's
 * records, with buttons to add a note or take a photo. Changing the month or tapping a day calls
 * RecordListModel, which answers through OnMessageResponse; that handler rebuilds the record list
 * and posts calendarUpdater to mark the grid with the model's day records. The shared Calendar
 * `month` drives the grid adapter and title, while currentyear and currentmonth track the same
 * month as 1-based numbers for requests, so each month change must update both together. Vertical
 * flings on the list switch hzscrollview between its two screens.
 */
package com.taltaria.babyrecord.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.external.xlistview.XListView;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.adapter.CalendarAdapter;
import com.taltaria.babyrecord.adapter.CalendarListAdapter;
import com.taltaria.babyrecord.model.RecordListModel;
import com.taltaria.babyrecord.table.DAY_RECORD;
import com.taltaria.babyrecord.table.RECORD;
import com.taltaria.babyrecord.utils.BabyUtil;
import com.taltaria.babyrecord.utils.TimeUtils;
import com.taltaria.babyrecord.view.HorizontalScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历页面：主要包括
 * 日历功能，顶部栏，日历列表每条记录展示，
 * 底部滑动按钮，记日记，拍照功能
 */
public class CalendarDetailActivity extends BaseActivity implements BusinessResponse,
		  XListView.IXListViewListener, View.OnClickListener{
	
	/**
	 * Request codes for startActivityForResult; onActivityResult only handles NOTE and FAST from
	 * these, plus a literal 3.
	 */
	public static final int DETAILS = 1;
	public static final int CROP = 2;
	public static final int NOTE = 4;   //添加笔记，返回该方法回调值
	public static final int FAST = 5;  
	
	//定义控件部分
	public ImageView back;
	public TextView header_title;
	private XListView xlistView;
	public CalendarAdapter adapter;
	GridView gridview;
	TextView title;
	/**
	 * Today's year and 1-based month, set once in init; the next button cannot move past them.
	 */
	int todayYear;   //当前年
	int todayMonth;  //当前月
	/**
	 * Year and 1-based month on screen. They are kept in step with `month` by hand, and the
	 * "yyyy-MM-01" request dates are built from them.
	 */
	int currentyear;
	int currentmonth;

	/**
	 * Separate from the model's own dayrecordlist, which is what calendarUpdater reads.
	 */
	public ArrayList<DAY_RECORD> dayrecordlist = new ArrayList<DAY_RECORD>();
	LinearLayout topview, layout_caladar;
	ImageView next, previous,btn_camera_record,btn_note_record,btn_record_right;

	private HorizontalScrollView hzscrollview;
	
    //定义日历部分
	public Calendar month;
	/**
	 * Only moved forward a day by the next button; nothing else in this class reads it after init.
	 */
	String currentDate = "";
	public Handler handler = new Handler();
	String todayDate = "";

	private RecordListModel mRecordListModel;
	
	
	/**
	 * Copies the model's per-day records into the current grid adapter. Because the adapter is
	 * replaced on each month change, this must run after the new adapter is set, or the marks go
	 * to a discarded one.
	 */
	public Runnable calendarUpdater = new Runnable() {

		@Override
		public void run() {
			
		
             adapter.setItems(mRecordListModel.dayrecordlist);
             adapter.notifyDataSetChanged();
             
		}
	};
	public Runnable calendarUpdater1 = new Runnable() {

		@Override
		public void run() {

			adapter.notifyDataSetChanged();

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		findViewById();
		setListener();
		init();

	}

	private void findViewById() {
		// The calendar header is inflated separately and later added to the list as a header view,
		// so its children must be looked up on topview, not the activity.
		topview = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.caladar_header_view, null);
		back = (ImageView) findViewById(R.id.leftButton);
		header_title = (TextView) findViewById(R.id.headerTitle);
		xlistView = (XListView) findViewById(R.id.caladar_listview);
		gridview = (GridView) topview.findViewById(R.id.gridview);
		title = (TextView) topview.findViewById(R.id.title);
		previous = (ImageView) topview.findViewById(R.id.previous);
		next = (ImageView) topview.findViewById(R.id.next);
		btn_note_record = (ImageView)findViewById(R.id.btn_note_record);
		btn_camera_record = (ImageView)findViewById(R.id.btn_camera_record);
		btn_record_right =  (ImageView)findViewById(R.id.btn_record_right);
		layout_caladar = (LinearLayout) topview.findViewById(R.id.layout_caladar);
		hzscrollview = (HorizontalScrollView) findViewById(R.id.hzscrollview);
	}

	private void setListener() {
		
		btn_note_record.setOnClickListener(this);
		btn_camera_record.setOnClickListener(this);
		btn_record_right.setOnClickListener(this);
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Steps back one month. From the first month it jumps to the last month of the
				// previous year on day 1; otherwise it decrements the month field.
				if (month.get(Calendar.MONTH) == month
						.getActualMinimum(Calendar.MONTH)) {
					month.set((month.get(Calendar.YEAR) - 1),
							month.getActualMaximum(Calendar.MONTH), 1);
				} else {
					month.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1);
				}

				// A fresh adapter is built for the new month rather than refreshing the old one.
				adapter = new CalendarAdapter(CalendarDetailActivity.this, month);
				gridview.setAdapter(adapter);
				refreshCalendar();

				// Mirrors the Calendar step on the 1-based counters; for example 2024/1 becomes
				// 2023/12.
				if (currentmonth == 1) {
					currentmonth = 12;
					currentyear -= 1;
				} else {
					currentmonth -= 1;
				}

				// 可以点击
				if (todayYear > currentyear) {
					next.setEnabled(true);
				} else if (todayYear == currentyear && todayMonth > currentmonth) {
					next.setEnabled(true);
				}
				String mointh_str = String.valueOf(currentmonth);
				if (currentmonth < 10) {
					mointh_str = "0" + currentmonth;
				}
				// For example, March 2024 gives "2024-03-01", followed by the time from
				// TimeUtils.getTimeShort.
				String dateTime = currentyear + "-" + mointh_str + "-" +"01";
				mRecordListModel.getRecordCaladar(MyApplication.babyId, currentyear, currentmonth,dateTime + " " +TimeUtils.getTimeShort());
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Already on today's month: next is disabled and nothing changes, so the user
				// can't browse future months.
				if (todayYear == currentyear && todayMonth == currentmonth) {
					next.setEnabled(false);
					return;
				} else {
					next.setEnabled(true);
					// From the last month it wraps to the first month of the next year on day 1;
					// otherwise it adds one month.
					if (month.get(Calendar.MONTH) == month
							.getActualMaximum(Calendar.MONTH)) {
						month.set((month.get(Calendar.YEAR) + 1),
								month.getActualMinimum(Calendar.MONTH), 1);
					} else {
						month.set(Calendar.MONTH,month.get(Calendar.MONTH) + 1);
					}
					adapter = new CalendarAdapter(CalendarDetailActivity.this, month);
					gridview.setAdapter(adapter);
					refreshCalendar();
					if (currentmonth == 12) {
						currentmonth = 1;
						currentyear += 1;
					} else {
						currentmonth += 1;
					}

					String mointh_str = String.valueOf(currentmonth);
					if (currentmonth < 10) {
						mointh_str = "0" + currentmonth;
					}
					String dateTime = currentyear + "-" + mointh_str + "-" +"01";
					currentDate = TimeUtils.getNearDay(currentDate, "1");
					mRecordListModel.getRecordCaladar(MyApplication.babyId, currentyear, currentmonth,dateTime + " " +TimeUtils.getTimeShort());

				}
			}

		});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Blank grid cells have empty date text and are ignored; otherwise the text is
				// parsed as the day of month.
				TextView date = (TextView) view.findViewById(R.id.date);
				if (date instanceof TextView && !date.getText().equals("")) {
					String day = date.getText().toString().trim();// 当前点击日期
					int currentDay = Integer.parseInt(day);
					month.set(month.get(Calendar.YEAR),
							month.get(Calendar.MONTH), currentDay);
					adapter = new CalendarAdapter(CalendarDetailActivity.this, month);
					gridview.setAdapter(adapter);
					// Unlike the month buttons, this also refreshes the days and posts
					// calendarUpdater so the new adapter keeps the existing record marks.
					refreshCalendarDays();

					// Pads single digits so day 5 in May 2024 becomes "2024-05-05" before the time
					// is appended.
					if (day.length() <= 1) {
						day = "0" + day;
					}
					String dateTime = DateFormat.format("yyyy-MM", month) + "-"+ day;
					mRecordListModel.recordListByDate(MyApplication.babyId,dateTime+" "+ TimeUtils.getTimeShort());
				}
			}

		});
		

		//点击每条记录，查看详情
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Positions below 2 are header rows, so list item n maps to
				// recordlistcaladar[n-2]; out-of-range or empty taps do nothing.
				if(mRecordListModel.recordlistcaladar.size()==0 || position < 2 || position-2 >= mRecordListModel.recordlistcaladar.size()){
					return ;
				}
				// Only records of type 1 open details. The shared MyApplication.list is replaced
				// with every type-1 record in the list, and the tapped record's id is passed in
				// the intent.
				if(mRecordListModel.recordlistcaladar.get(position-2).recordType == 1){
				
				ArrayList<RECORD> addlist = new ArrayList<RECORD>();
				for (int i=0;i< mRecordListModel.recordlistcaladar.size();i++) {  //排除其他标签
					
					RECORD  record = mRecordListModel.recordlistcaladar.get(i);
					if(record.recordType ==1){
						  addlist.add(record);
					}
				}
				MyApplication.list.clear();
				MyApplication.list = addlist;
				Intent intent = new Intent(CalendarDetailActivity.this,RecordDetailActivity.class);
				intent.putExtra("recordId", mRecordListModel.recordlistcaladar.get(position-2).record_id);
				startActivity(intent);
			}
	}
		});
	
	}

	private void init() {
		back.setVisibility(View.VISIBLE);
		header_title.setVisibility(View.VISIBLE);
		header_title.setText("宝宝日历");
		mGestureDetector =new GestureDetector(this, new MyOnGestureListener());
		
	// Makes the calendar area as wide as the screen and 90 px taller; for example a 1080 px wide
	// screen gives 1080 x 1170.
	ViewGroup.LayoutParams params=	layout_caladar.getLayoutParams();
	params.width = getDisplayMetricsWidth();
	params.height = params.width+90;
	layout_caladar.setLayoutParams(params);
		
		month = Calendar.getInstance();
	
		todayDate = TimeUtils.getStringDateShort();
		currentDate = todayDate;
		// Expects todayDate as "yyyy-MM-dd"; the month is reduced by one because Calendar months
		// start at 0.
		String dateArr[] = todayDate.split("-");
		this.month.set(Integer.parseInt(dateArr[0]),Integer.parseInt(dateArr[1]) - 1, Integer.parseInt(dateArr[2]));

		adapter = new CalendarAdapter(this, this.month);
		title.setText(DateFormat.format("yyyy年MM月 ", month));
		gridview.setAdapter(adapter);
		
		xlistView.addHeaderView(topview);
		 
		xlistView.setPullRefreshEnable(false);
		xlistView.setPullLoadEnable(false);
		xlistView.setRefreshTime();
		xlistView.setXListViewListener(this, 1);
		xlistView.setClickable(true); // 设置为可点击
		xlistView.setFocusable(true);// 设置为可获得焦点

		// Returns false so the list still scrolls and takes clicks while the gesture detector
		// watches for flings.
		xlistView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});
		
		mRecordListModel = new RecordListModel(this);
		mRecordListModel.addResponseListener(this);
		currentyear = Integer.parseInt(TimeUtils.getYear(todayDate));
		todayYear = currentyear;
		
		currentmonth = Integer.parseInt(TimeUtils.getMonth(todayDate));
		todayMonth = currentmonth;
		// First load: today's month, stamped with the current full date and time.
		mRecordListModel.getRecordCaladar(MyApplication.babyId, todayYear, todayMonth,TimeUtils.getStringDateLong());
	}


	public void refreshCalendar() {
		// Looked up by id on the activity, which finds the header's title once topview has been
		// attached to the list.
		TextView title = (TextView) findViewById(R.id.title);

		title.setText(DateFormat.format("yyyy年MM月 ", month));
	}

	public void refreshCalendarDays() {
		TextView title = (TextView) findViewById(R.id.title);
		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		handler.post(calendarUpdater); // generate some calendar items

		title.setText(DateFormat.format("yyyy年MM月 ", month));
	}
	
	// 日历列表刷新
		@Override
		public void onRefresh(int id) {


		}

		@Override
		public void onLoadMore(int id) {

		}
	

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo, AjaxStatus status) throws JSONException {
		
		// A month load rebuilds the record list and then re-marks the calendar grid; a single-day
		// load below only rebuilds the list.
		if(tag ==Constant.RECORD_CALADAR){
			xlistView.stopRefresh();
			xlistView.setRefreshTime();
			xlistView.setAdapter(new CalendarListAdapter(this, mRecordListModel.recordlistcaladar));
			// A new Handler replaces the field, so runnables posted on the old one are not
			// affected.
			handler  = new Handler();
			handler.post(calendarUpdater);
			
		}else if(tag == Constant.RECORD_BY_DATE){
			
			xlistView.stopRefresh();
			xlistView.setRefreshTime();
			CalendarListAdapter calendarListAdapter = new CalendarListAdapter(this, mRecordListModel.recordlistcaladar);
			xlistView.setAdapter(calendarListAdapter);
			calendarListAdapter.notifyDataSetChanged();	
		}
	}

	public int getDisplayMetricsWidth() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.btn_note_record:  //文字笔记
			// Both record buttons refuse to start once BabyUtil.isMaxAge reports true for today's
			// date.
			if(BabyUtil.isMaxAge(TimeUtils.getStringDateShort())){
				showCustomToast("宝宝年龄已经超过7岁，不能再记录了哟~");
				return;
			}
			Intent note = new Intent(this,NoteActivity.class);
			startActivityForResult(note, NOTE);
			break;
		case R.id.btn_camera_record:
			if(BabyUtil.isMaxAge(TimeUtils.getStringDateShort())){
				showCustomToast("宝宝年龄已经超过7岁，不能再记录了哟~");
				return;
			}
			fastPhoto();
			break;
		case R.id.btn_record_right:
			
			// Returns hzscrollview to its first screen, the same as a downward fling.
			hzscrollview.scrollToScreen(0);
			break;
		default:
			break;
		}
	
	}
	/**
	 * Set by fastPhoto before the camera starts and read back when the FAST result arrives,
	 * because the photo is written to this location.
	 */
	Uri imageUri;

	private void  fastPhoto(){
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Photos go in a BabyRecord folder on external storage, named by the current time in
			// milliseconds so each shot gets a new file.
			File file = new File(Environment.getExternalStorageDirectory()+"/BabyRecord/");	
			if (!file.exists()) {
				file.mkdirs();
			}
			imageUri = Uri.fromFile(new File(file,System.currentTimeMillis()+".jpg"));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, FAST);
		} else {
			Toast.makeText(this, "确认SD卡已插入", Toast.LENGTH_LONG).show();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		 case 3:
				if (data != null) {
					
					// Takes a bitmap from the "data" extra, recycles the previous shared
					// MyApplication.fastPhoto first, then opens ImageFilterFrameActivity, which
					// receives the new one through that shared field.
					Bitmap bitmap = data.getParcelableExtra("data");
					recycleBitmap(MyApplication.fastPhoto);
					MyApplication.fastPhoto = bitmap;
					Intent intent = new Intent(this,ImageFilterFrameActivity.class);
					startActivity(intent);
				}
				break;
		 case FAST:
			 if(resultCode ==RESULT_OK){
			    
			     // On success the saved photo's Uri goes to cropfast; any other result shows a
			     // cancel toast.
			     cropfast(imageUri);
			 }else{ 
				 
				 showCustomToast("取消上传");
			 }
			  break;
		 case NOTE:
			 if(resultCode == RESULT_OK){
			  
			  // A saved note reloads the month being viewed, so the new entry appears in the list
			  // and grid.
			  mRecordListModel.getRecordCaladar(MyApplication.babyId, currentyear, currentmonth,TimeUtils.getStringDateLong());
				 
	    	}
			  break;
		default:
			break;
		}
	}
	
	private void recycleBitmap(Bitmap bitmap){
		// Skips null and already-recycled bitmaps, so it is safe to call on the first photo.
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
	

		GestureDetector mGestureDetector ;
	public class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener{
		 
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				
					// Only vertical travel counts: more than 200 px upward shows screen 1, more
					// than 200 px downward shows screen 0. Returns false so the list still gets
					// the touch.
					if((e1!=null)&&(e2!=null)){
				if((e1.getY()-e2.getY())>200){//上滑
					
					hzscrollview.scrollToScreen(1);
						} else if((e2.getY()-e1.getY())>200){//下滑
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
	
	
 
	@Override
	protected void onResume() {
		super.onResume();
		
	}

}
