/*
 * Lets the user change the date and label of an existing "first time" record, in one of two modes
 * chosen from the record's date. On creation it binds views, wires listeners and asks
 * AddRecordModel for the record, syncing the tag table first when it holds no rows.
 * OnMessageResponse then drives the flow: it loads the record on GET_FIRST_TAG, fills currentDate,
 * action and tagid on GET_FIRST_EDIT, and closes the screen on EDIT_FIRST. The day buttons move
 * currentDate one day at a time within limits, and each accepted move redraws the age and reloads
 * the tags that fit the new date. The chosen tag or custom text is held in action and tagid and
 * sent by the confirm button.
 */
package com.taltaria.babyrecord.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.external.activeandroid.query.From;
import com.external.activeandroid.query.Select;
import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.AddRecordModel;
import com.taltaria.babyrecord.table.TAG;
import com.taltaria.babyrecord.utils.BabyUtil;
import com.taltaria.babyrecord.utils.TimeUtils;
import com.taltaria.babyrecord.view.FilterView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteFirstActivity extends BaseActivity implements BusinessResponse {

	/**
	 * Tags shown in the filter view, rebuilt by updateTag for the current date.
	 */
	List<TAG> tags;
	/**
	 * Identifies the record being edited; read from the intent and sent back unchanged with the
	 * edit.
	 */
	int recordId;
	int recordType;
	String dateTime;
	private AddRecordModel addRecordModel;
	String todayDate = "";
	String currentDate = "";
	String birthdaydate;
	public TextView confirm;
	public ImageView back;
	public TextView header_title;
	FrameLayout layout_age;
	LinearLayout layout_birth;
	LinearLayout layout_unbirth;
	FrameLayout layout_month;
	FrameLayout layout_day;
	TextView month_s;
	TextView month_g;
	TextView age_str;
	TextView day_str;
	TextView month_str;
	TextView age_s;
	TextView age_g;
	TextView day_s;
	TextView day_g;
	TextView days_s;
	TextView days_g;
	TextView days_b;
	EditText my_action;
	ImageView btn_prev;
	ImageView btn_next;
	TextView action_finish;
	private FilterView mFilterView;
	/**
	 * Mode of the screen: 1 when BabyUtil.checkType accepts the record's date, otherwise 2. It
	 * selects both the date limits and the age layout, and stays 1 until the record arrives.
	 */
	int type = 1;
	/**
	 * Label to save; tagid is the matching tag's id, or 0 when the label is custom text typed by
	 * the user.
	 */
	String action = "";
	int tagid = 0;
	/**
	 * Day offset from BabyUtil.betweenDay, shared by updateAge and updateTag; updateTag overwrites
	 * it with a shifted value.
	 */
	int day = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_first);
		// Views must be bound before setListener and initFirstView use them.
		findViewById();
		setListener();
		initFirstView();
	}

	private void findViewById() {
		back = (ImageView) findViewById(R.id.leftButton);
		header_title = (TextView) findViewById(R.id.headerTitle);
		confirm = (TextView) findViewById(R.id.rightButton);
		layout_age = (FrameLayout) findViewById(R.id.layout_age);
		layout_birth = (LinearLayout) findViewById(R.id.layout_birth);
		layout_unbirth = (LinearLayout) findViewById(R.id.layout_unbirth);
		layout_month = (FrameLayout) findViewById(R.id.layout_month);
		layout_day = (FrameLayout) findViewById(R.id.layout_day);
		age_str = (TextView) findViewById(R.id.age_str);
		month_str = (TextView) findViewById(R.id.month_str);
		day_str = (TextView) findViewById(R.id.day_str);
		age_s = (TextView) findViewById(R.id.age_s);
		age_g = (TextView) findViewById(R.id.age_g);
		month_s = (TextView) findViewById(R.id.month_s);
		month_g = (TextView) findViewById(R.id.month_g);
		day_s = (TextView) findViewById(R.id.day_s);
		day_g = (TextView) findViewById(R.id.day_g);
		days_s = (TextView) findViewById(R.id.days_s);
		days_g = (TextView) findViewById(R.id.days_g);
		days_b = (TextView) findViewById(R.id.days_b);
		btn_prev = (ImageView) findViewById(R.id.btn_prev);
		my_action = (EditText) findViewById(R.id.my_action);
		mFilterView = (FilterView) findViewById(R.id.fv);
		btn_next = (ImageView) findViewById(R.id.btn_next);
		action_finish = (TextView) findViewById(R.id.action_finish);
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				NoteFirstActivity.this.finish();
			}
			
		});
		confirm.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Sends the current date joined with the present time of day, plus action and
				// tagid; the screen closes only when the EDIT_FIRST response comes back.
				addRecordModel.editFirst(recordId, recordType, currentDate + " " + TimeUtils.getTimeShort(), action, tagid);
			}
			
		});
		mFilterView.setOnItemClickListener(new FilterView.ItemClickListener() {
			
			@Override
			public void onItemClick(View view, List<TAG> tags, int position) {
				// Picking a preset tag replaces any custom text: the edit field is cleared and the
				// custom button drops back to its normal background.
				action = tags.get(position).tag;
				tagid = tags.get(position).tagId;
				my_action.setText("");
				action_finish.setBackgroundResource(R.drawable.btn_selected_nor); 
			}
		});
		btn_prev.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(type == 1){
					// The date is stepped first and stepped back if it falls before
					// MyApplication.birthDay, so a rejected move leaves currentDate unchanged and
					// nothing is redrawn.
					currentDate = TimeUtils.getNearDay(currentDate, "-1");
					if(BabyUtil.compareDate(currentDate, MyApplication.birthDay) == -1){
						showCustomToast("时间只能为当天以后时间！");
						currentDate = TimeUtils.getNearDay(currentDate, "1");
					}else{
						updateAge(currentDate);
						updateTag();
					}
					
				} else if(type == 2){
					currentDate = TimeUtils.getNearDay(currentDate, "-1");
					// In mode 2 the lower limit is BabyUtil.MinAge() instead of the birthday.
					if(BabyUtil.compareDate(currentDate, BabyUtil.MinAge()) == -1){
						showCustomToast("预产期不能超过40周 ！");
						currentDate = TimeUtils.getNearDay(currentDate, "1");
					}else{
						updateAge(currentDate);
						updateTag();
					}
					
				}
			}
			
		});
		btn_next.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(type == 1){
					currentDate = TimeUtils.getNearDay(currentDate, "1");
					// Mode 1 stops at BabyUtil.MaxAge().
					if(BabyUtil.compareDate(currentDate, BabyUtil.MaxAge()) == 1){
						showCustomToast("宝宝年龄已经超过7岁!");
						currentDate = TimeUtils.getNearDay(currentDate, "-1");
					}else{
						updateAge(currentDate);
						updateTag();
					}
				} else if(type == 2){
					currentDate = TimeUtils.getNearDay(currentDate, "1");
					// Mode 2 may reach at most the day before the birthday; a later day is
					// rejected and undone.
					String beforeBirthday = TimeUtils.getNearDay(MyApplication.birthDay, "-1");
					if(BabyUtil.compareDate(currentDate, beforeBirthday) == 1){
						showCustomToast("时间只能为当天之前时间！");
						currentDate = TimeUtils.getNearDay(currentDate, "-1");
					}else{
						updateAge(currentDate);
						updateTag();
					}
				}
			}
			
		});
		action_finish.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only text is refused; otherwise the trimmed text becomes
				// action with tagid 0 and any preset selection is cleared.
				if (my_action.getText().toString().trim().isEmpty()) {
					showCustomToast("自定义标签不能为空");
				} else {
					action_finish
							.setBackgroundResource(R.drawable.btn_selected_sel);
					mFilterView.setUnSelect();
					action = my_action.getText().toString().trim();
					tagid = 0;
					hideSystemKeyBoard(NoteFirstActivity.this, my_action);
				}
			}
			
		});
	}

	private void initFirstView() {
		back.setVisibility(View.VISIBLE);
		header_title.setVisibility(View.VISIBLE);
		confirm.setVisibility(View.VISIBLE);
		header_title.setText("编辑第一次记录");
		// Both extras default to 0 when absent.
		recordId = getIntent().getIntExtra("recordId", 0);
		recordType = getIntent().getIntExtra("recordType",0);
		todayDate = TimeUtils.getStringDateShort();
		mFilterView.setTextSize(16);
		mFilterView.setTextColor(Color.BLACK);
		mFilterView.setTextTouchColor(Color.parseColor("#F0F0F0"));
		addRecordModel = new AddRecordModel(this);
		addRecordModel.addResponseListener(this);
		// 若标签表中无数据则与后台同步
		if (getCount() == 0) {
			addRecordModel.getTag();
		} else {
		// When tags exist locally, the record is loaded right away; otherwise the GET_FIRST_TAG
		// response loads it after the sync.
		addRecordModel.getFirstForEdit(recordId, recordType);
		}
	}
	private void updateTag() {
			// Tags are chosen by day offset. A non-negative offset is made one-based and matched
			// against type 1 tags, so 0 becomes 1. A negative one gets 280 added and is matched
			// against type 0 tags, so -10 becomes 270.
			day = BabyUtil.betweenDay(currentDate);
			if (day >= 0) {
				day += 1;
				tags = getLocalTag(1, day);
			} else {
				day += 280;
				tags = getLocalTag(0, day);
			}
			mFilterView.setTag(tags);
			boolean has = false;
			// If the current tagid is among the new tags, that tag is selected; should several
			// indexes match, the last setSelected call wins.
			for (TAG t : tags) has |= t.tagId == tagid;
			if(has){
					for(int i = 0; i < tags.size(); i++){
						if(tagid == tags.get(i).tagId){
							mFilterView.setSelected(i);
						}
					}
				}else{
					// Otherwise the label is kept as custom text: it is written into the edit
					// field and marked as custom, and tagid becomes 0. A preset tag that falls out
					// of range on a new date is therefore saved as text.
					my_action.setText(action);
					action_finish.setBackgroundResource(R.drawable.btn_selected_sel);
					mFilterView.setUnSelect();
					action = my_action.getText().toString().trim();
					tagid = 0;
					
				}

		
	}
	
	/**
	 * Builds the displayed age as years, months and days, counting the day inclusively. With a
	 * birthday day of 15 and a current day of 20, growDay is 6 and no month is borrowed.
	 */
	private void updateAge(String date) {
		// birthdaydate keeps its earlier value when MyApplication.birthDay is empty.
		if (!MyApplication.birthDay.isEmpty()) {
			birthdaydate = MyApplication.birthDay;
		}
		// Only the mode 2 branch reads this value.
		day = BabyUtil.betweenDay(date);
		if (type == 1) {
			layout_birth.setVisibility(View.VISIBLE);
			layout_unbirth.setVisibility(View.GONE);

			// Dates are split on "-" into year, month and day numbers.
			String[] currentArr = date.split("-");
			int currentYear = Integer.parseInt(currentArr[0]);
			int currentMonth = Integer.parseInt(currentArr[1]);
			int currentDay = Integer.parseInt(currentArr[2]);

			String[] birthdayArr = birthdaydate.split("-");
			int birthdayYear = Integer.parseInt(birthdayArr[0]);
			int birthdayMonth = Integer.parseInt(birthdayArr[1]);
			int birthdayDay = Integer.parseInt(birthdayArr[2]);
			int month = 0;
			int year = 0;
			int growDay = 0;
			// Example with no day borrow: birthday 2020-11-05 and current 2021-03-08 give growDay
			// 4. The month is 3 - 11 + 12 = 4 with a year borrowed, so year is 2020 - 2020 = 0.
			if (currentDay >= birthdayDay) {
				growDay = currentDay - birthdayDay + 1;
				if (currentMonth >= birthdayMonth) {
					month = currentMonth - birthdayMonth;
				} else {
					month = (currentMonth - birthdayMonth) + 12;
					currentYear--;
				}
				year = currentYear - birthdayYear;
			} else {
				// A month is borrowed here. If the birthday day is 15, the current day is 10 and
				// calDayByYearAndMonth returns 31, then growDay = 31 - 15 + 1 + 10 = 27 and the month
				// count drops by one.
				int days;
				// The borrowed month's length is taken from the birthday's year and month.
				days = TimeUtils.calDayByYearAndMonth(birthdayYear + "",
						birthdayMonth + "");
				growDay = (days - birthdayDay + 1 + currentDay);

				// One month fewer is counted because its days went into growDay.
				if (currentMonth - 1 >= birthdayMonth) {
					month = (currentMonth - birthdayMonth) - 1;
				} else {
					month = (currentMonth - birthdayMonth) + 12 - 1;
					currentYear--;
				}
				year = currentYear - birthdayYear;
			}

			// A zero year hides the year block. Numbers of ten or more are split across the tens
			// and ones views, and smaller ones use only the ones view. The month and day blocks
			// follow the same rule.
			if (year == 0) {
				layout_age.setVisibility(View.GONE);
				age_str.setVisibility(View.GONE);
			} else if (year >= 10) {
				layout_age.setVisibility(View.VISIBLE);
				age_str.setVisibility(View.VISIBLE);
				age_s.setVisibility(View.VISIBLE);
				age_g.setVisibility(View.VISIBLE);
				String yearStr = String.valueOf(year);
				String yearTens = yearStr.substring(0, 1);
				String yearOnes = yearStr.substring(1, 2);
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
				String monthStr = String.valueOf(month);
				String monthTens = monthStr.substring(0, 1);
				String monthOnes = monthStr.substring(1, 2);
				month_s.setText(monthTens);
				month_g.setText(monthOnes);

			} else if (month < 10) {
				layout_month.setVisibility(View.VISIBLE);
				month_str.setVisibility(View.VISIBLE);
				month_s.setVisibility(View.GONE);
				month_g.setVisibility(View.VISIBLE);
				month_g.setText(month + "");
			}

			if (growDay == 0) {
				layout_day.setVisibility(View.GONE);
				day_str.setVisibility(View.GONE);
			} else if (growDay >= 10) {
				layout_day.setVisibility(View.VISIBLE);
				day_str.setVisibility(View.VISIBLE);
				day_s.setVisibility(View.VISIBLE);
				day_g.setVisibility(View.VISIBLE);
				String dayStr = String.valueOf(growDay);
				String dayTens = dayStr.substring(0, 1);
				String dayOnes = dayStr.substring(1, 2);
				day_s.setText(dayTens);
				day_g.setText(dayOnes);

			} else if (growDay < 10) {
				layout_day.setVisibility(View.VISIBLE);
				day_str.setVisibility(View.VISIBLE);
				day_s.setVisibility(View.GONE);
				day_g.setVisibility(View.VISIBLE);
				day_g.setText(growDay + "");
			}
		} else if (type == 2) {
			layout_birth.setVisibility(View.GONE);
			layout_unbirth.setVisibility(View.VISIBLE);

			// The negated day offset is shown digit by digit, so -123 puts 1, 2 and 3 in the
			// hundreds, tens and ones views. Lengths other than one to three leave the views as
			// they were.
			String daysStr = String.valueOf(-day);
			if (daysStr.length() == 3) {
				days_b.setVisibility(View.VISIBLE);
				days_s.setVisibility(View.VISIBLE);
				days_g.setVisibility(View.VISIBLE);
				String daysHundreds = daysStr.substring(0, 1);
				String daysTens = daysStr.substring(1, 2);
				String daysOnes = daysStr.substring(2, 3);
				days_b.setText(daysHundreds);
				days_s.setText(daysTens);
				days_g.setText(daysOnes);
			} else if (daysStr.length() == 2) {
				days_b.setVisibility(View.GONE);
				days_s.setVisibility(View.VISIBLE);
				days_g.setVisibility(View.VISIBLE);
				String daysTens = daysStr.substring(0, 1);
				String daysOnes = daysStr.substring(1, 2);
				days_s.setText(daysTens);
				days_g.setText(daysOnes);

			} else if (daysStr.length() == 1) {
				days_b.setVisibility(View.GONE);
				days_s.setVisibility(View.GONE);
				days_g.setVisibility(View.VISIBLE);
				days_g.setText(daysStr);
			}
		}
	}

	/**
	 * Returns the tags matching type and day. For any day but 0, the type 1 tags covering day 0
	 * are appended after them.
	 */
	private List<TAG> getLocalTag(int type , int day){
		List<TAG> tags = localTagList(type, day);
		/** 非默认日期时追加默认标签 **/
		if (day != 0) {
			tags.addAll(localTagList(1, 0));
		}
		return tags;
	}
	/**
	 * Reads TAG rows of the given type whose start to end range includes day, in ascending tagId
	 * order.
	 */
	private List<TAG> localTagList(int type, int day) {
		From from = new Select()
				.from(TAG.class)
				.where("type = ?", type)
				.where("start <= ?", day)
				.where("end >= ?", day)
				.orderBy("tagId ASC");
		return from.execute();
	}
	
	/**
	 * Counts all TAG rows; a count of zero triggers a tag sync before the record is loaded.
	 */
	private int getCount() {
		From from = new Select().from(TAG.class);
		return from.count();
	}
	/**
	 * Responses are told apart by comparing tag with Constant values. GET_FIRST_EDIT sets type
	 * from the record's date before drawing the age and tags, because both depend on it.
	 */
	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		if(tag == Constant.EDIT_FIRST){
			finish();
		}else if(tag == Constant.GET_FIRST_TAG){
			addRecordModel.getFirstForEdit(recordId, recordType);
		}else if(tag == Constant.GET_FIRST_EDIT){
			dateTime = jo.optString("dateTime");
			tagid = jo.optInt("tagId");
			action = jo.optString("action");
			// Only the date part of dateTime is kept; on save it is joined with the current time
			// instead.
			currentDate = TimeUtils.getDateShort(dateTime);
			if (BabyUtil.checkType(currentDate)) {
				type = 1;
			} else {
				type = 2;
			}
			updateAge(currentDate);
			updateTag();
		}
		
	}

}
