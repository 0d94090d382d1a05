/*
 * Binds a list of RECORD entries to timeline rows and picks one of three sections for each record
 * by its recordType: a photo post with text and location, a text milestone, or growth
 * measurements. getCount reports one row when the list is empty, and getView shows a placeholder
 * layout for it. For growth rows, checkType compares the record date with MyApplication.birthDay
 * and stores the result in the shared type field. getView reads that field straight after, to
 * choose height and weight labels or the headcirc, BPD and FL columns. Tapping a photo grid copies
 * every recordType 1 record into MyApplication.list before RecordDetailActivity opens.
 */
package com.taltaria.babyrecord.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.activity.RecordDetailActivity;
import com.taltaria.babyrecord.table.RECORD;
import com.taltaria.babyrecord.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarListAdapter extends BaseAdapter {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Public, so callers can swap or change records; the grid click handler reads it when the
	 * click happens, not when the row was bound.
	 */
	public List<RECORD> list;
	/**
	 * Written by checkType and read right after it in getView; holds 1 or 2 and keeps the value
	 * from the last growth row bound.
	 */
	int type = 1; // 判断是孕妇还是宝宝
	int mood = 0;
	/**
	 * Display width in pixels, read once here and used to size single photos as a square.
	 */
	int screenWidth;

	public CalendarListAdapter(Context context, List<RECORD> list) {

		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();

	}

	@Override
	public int getCount() {

		// An empty list still yields one row, so the ListView draws the empty_view placeholder
		// from getView instead of nothing.
		return list.size() == 0 ? 1 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		private LinearLayout layoutPhoto, layoutFirst, layoutGrow,
				layout_content;
		private TextView first_record, record_content, headcirc, bpd, fl;
		private TextView date, day, week, babyAge;
		private GridView display;
		private ImageView typeIcon;
		private TextView location;
		private ImageView single_img;
		private TextView one;
		private TextView two;
		private TextView three;
		private FrameLayout frame_one, frame_two, frame_three;
		private TextView text_one;
		private TextView text_two;
		private TextView text_three;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (list.size() != 0) {
			// Each call inflates a new row and ignores the recycled convertView, so no visibility
			// state carries over between records; the tag set below is never read back here.
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.record_detail_view, null);
			holder.one = (TextView) convertView.findViewById(R.id.one_grwoth);
			holder.two = (TextView) convertView.findViewById(R.id.two_grwoth);
			holder.three = (TextView) convertView
					.findViewById(R.id.three_grwoth);
			holder.frame_one = (FrameLayout) convertView
					.findViewById(R.id.frame_one);
			holder.frame_two = (FrameLayout) convertView
					.findViewById(R.id.frame_two);
			holder.frame_three = (FrameLayout) convertView
					.findViewById(R.id.frame_three);
			holder.layout_content = (LinearLayout) convertView
					.findViewById(R.id.layout_content);
			holder.date = (TextView) convertView.findViewById(R.id.date_s);
			holder.day = (TextView) convertView.findViewById(R.id.day_s);
			holder.week = (TextView) convertView.findViewById(R.id.week_s);
			holder.typeIcon = (ImageView) convertView
					.findViewById(R.id.type_icon);
			holder.babyAge = (TextView) convertView.findViewById(R.id.babyAge);

			holder.layoutFirst = (LinearLayout) convertView
					.findViewById(R.id.layout_first);
			holder.first_record = (TextView) holder.layoutFirst
					.findViewById(R.id.first_record);
			// layoutFirst, layoutGrow, layoutPhoto and both photo views start hidden; the
			// recordType branch below turns on only its own section, and a record of any other
			// type shows just the date header and age.
			holder.layoutFirst.setVisibility(View.GONE);

			holder.layoutGrow = (LinearLayout) convertView
					.findViewById(R.id.layout_grow);
			holder.text_one = (TextView) holder.layoutGrow
					.findViewById(R.id.text_one);
			holder.text_two = (TextView) holder.layoutGrow
					.findViewById(R.id.text_two);
			holder.text_three = (TextView) holder.layoutGrow
					.findViewById(R.id.text_three);
			holder.headcirc = (TextView) holder.layoutGrow
					.findViewById(R.id.headcirc);
			holder.bpd = (TextView) holder.layoutGrow.findViewById(R.id.bpd);
			holder.fl = (TextView) holder.layoutGrow.findViewById(R.id.fl);
			holder.layoutGrow.setVisibility(View.GONE);

			holder.layoutPhoto = (LinearLayout) convertView
					.findViewById(R.id.layout_photo);
			holder.display = (GridView) holder.layoutPhoto
					.findViewById(R.id.photolist_display);
			holder.display.setVisibility(View.GONE);

			holder.single_img = (ImageView) holder.layoutPhoto
					.findViewById(R.id.single_image);
			holder.single_img.setVisibility(View.GONE);

			holder.record_content = (TextView) holder.layoutPhoto
					.findViewById(R.id.record_content);
			holder.location = (TextView) holder.layoutPhoto
					.findViewById(R.id.location);
			holder.layoutPhoto.setVisibility(View.GONE);

			convertView.setTag(holder);

			final RECORD record = list.get(position);

			mood = record.mood;

			if (record.recordType == 1) {

				holder.layoutPhoto.setVisibility(View.VISIBLE);
				holder.layoutFirst.setVisibility(View.GONE);
				holder.layoutGrow.setVisibility(View.GONE);

				holder.typeIcon.setImageResource(R.drawable.icon_fast);
				// 如果有多张图片
				if (record.images.size() > 1) {

					// More than one image: show the grid backed by PhotoListAdapter and hide the
					// single image view.
					holder.display.setVisibility(View.VISIBLE);
					holder.single_img.setVisibility(View.GONE);

					PhotoListAdapter adapter = new PhotoListAdapter(context,
							record.images);
					holder.display.setAdapter(adapter);

					holder.display
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View view, int pos, long id) {
									// At click time, gathers every recordType 1 record in list
									// order; records of other types are left out of the new shared
									// list.
									ArrayList<RECORD> addlist = new ArrayList<RECORD>();
									for (int i = 0; i < list.size(); i++) {
										RECORD record = list.get(i);
										if (record.recordType == 1) {
											addlist.add(record);
										}
									}
									// clear() empties the old list object before the field points
									// at the new one, so any other holder of the old reference
									// sees it empty.
									MyApplication.list.clear();
									MyApplication.list = addlist;

									// 点击进入记录详情
									Intent intent = new Intent(context,
											RecordDetailActivity.class);
									// The id comes from the bound row's position captured from
									// getView, not from the grid's pos, so any photo in the grid
									// opens the same record.
									intent.putExtra("recordId",
											list.get(position).record_id);
									context.startActivity(intent);
								}
							});
				}
				// 如果只有一张图片
				if (record.images.size() == 1) {
					holder.single_img.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) holder.single_img
							.getLayoutParams();
					// The image is a square whose side is the screen width minus 60 dp; e.g. 1080
					// px at density 3.0 gives 1080 - 180 = 900 px each way.
					para.width = screenWidth - dp2px(context, 60);
					para.height = screenWidth - dp2px(context, 60);
					holder.single_img.setLayoutParams(para);
					holder.display.setVisibility(View.GONE);
					imageLoader.displayImage(record.images.get(0).bigUrl,
							holder.single_img, MyApplication.options);
				}
				// 如果内容和位置都为空
				if (record.content.equals("") && record.location.equals("")) {
					holder.layout_content.setVisibility(View.GONE);
				} else {
					// Reached when either field has text; content is set even if it is empty, and
					// the location line shows only when location is non-empty. Both fields must be
					// non-null, since equals and isEmpty are called on them.
					holder.layout_content.setVisibility(View.VISIBLE);
					holder.record_content.setText(record.content);
					if (!record.location.isEmpty()) {
						holder.location.setVisibility(View.VISIBLE);
						holder.location.setText(record.location);
					} else {
						holder.location.setVisibility(View.GONE);
						holder.location.setText("");
					}
				}
			} else if (record.recordType == 2) {

				holder.typeIcon.setImageResource(R.drawable.icon_first);

				holder.layoutPhoto.setVisibility(View.GONE);
				holder.layoutFirst.setVisibility(View.VISIBLE);
				holder.layoutGrow.setVisibility(View.GONE);

				holder.first_record.setText(record.content);

			} else if (record.recordType == 3) {

				holder.typeIcon.setImageResource(R.drawable.icon_growth);

				holder.layoutPhoto.setVisibility(View.GONE);
				holder.layoutFirst.setVisibility(View.GONE);
				holder.layoutGrow.setVisibility(View.VISIBLE);
				// Must run before the type branches below; it derives type from the record's
				// date-only string.
				checkType(TimeUtils.getDateShort(record.dateTime));
				if (type == 1) {
					// INVISIBLE keeps the label's layout space while GONE removes the third frame
					// entirely, leaving two columns.
					holder.text_three.setVisibility(View.INVISIBLE);
					holder.frame_three.setVisibility(View.GONE);
					holder.one.setText("身高");
					holder.two.setText("体重");

					// The stored values are strings shown with a unit suffix; e.g. height "75.5"
					// displays as "75.5cm".
					holder.headcirc.setText(record.height + "cm");
					holder.bpd.setText(record.weight + "kg");
					// A value that parses to 0 removes its frame and keeps the label invisible;
					// any other value shows the frame and removes the label. parseFloat throws
					// NumberFormatException on non-numeric text, so these fields must hold
					// numbers.
					if (Float.parseFloat(record.height) == 0) {
						holder.frame_one.setVisibility(View.GONE);
						holder.text_one.setVisibility(View.INVISIBLE);
					} else {
						holder.frame_one.setVisibility(View.VISIBLE);
						holder.text_one.setVisibility(View.GONE);
					}

					if (Float.parseFloat(record.weight) == 0) {
						holder.frame_two.setVisibility(View.GONE);
						holder.text_two.setVisibility(View.INVISIBLE);
					} else {
						holder.frame_two.setVisibility(View.VISIBLE);
						holder.text_two.setVisibility(View.GONE);
					}
				} else if (type == 2) {
					// Type 2 fills all three columns; each column's frame and label follow the
					// same zero test as the type 1 columns.
					holder.one.setText("头围");
					holder.two.setText("双顶颈");
					holder.three.setText("股骨长");
					holder.headcirc.setText(record.headcirc + "cm");
					holder.bpd.setText(record.BPD + "cm");
					holder.fl.setText(record.FL + "cm");
					if (Float.parseFloat(record.headcirc) == 0) {
						holder.frame_one.setVisibility(View.GONE);
						holder.text_one.setVisibility(View.INVISIBLE);
					} else {
						holder.frame_one.setVisibility(View.VISIBLE);
						holder.text_one.setVisibility(View.GONE);
					}

					if (Float.parseFloat(record.BPD) == 0) {
						holder.frame_two.setVisibility(View.GONE);
						holder.text_two.setVisibility(View.INVISIBLE);
					} else {
						holder.frame_two.setVisibility(View.VISIBLE);
						holder.text_two.setVisibility(View.GONE);
					}

					if (Float.parseFloat(record.FL) == 0) {
						holder.frame_three.setVisibility(View.GONE);
						holder.text_three.setVisibility(View.INVISIBLE);
					} else {
						holder.frame_three.setVisibility(View.VISIBLE);
						holder.text_three.setVisibility(View.GONE);
					}
				}
			}
			// The header date, day and week are filled for every record type from the same
			// dateTime.
			holder.date.setText(TimeUtils.getDate(record.dateTime));
			holder.day.setText(TimeUtils.getDay(record.dateTime));
			holder.week.setText(TimeUtils.getWeek(record.dateTime));

			holder.babyAge.setText(record.babyAge);

		} else {
			// Reached only for the single placeholder row that getCount reports when the list is
			// empty.
			convertView = inflater.inflate(R.layout.empty_view, null);
		}

		return convertView;
	}

	/**
	 * 
	 * @功能描述：dp 转换为 px
	 */
	public static int dp2px(Context context, int dp) {
		// Scales by screen density and adds 0.5 before truncating, which rounds to the nearest
		// pixel; e.g. 60 dp at density 1.5 gives 60 * 1.5 + 0.5 = 90.5, returned as 90.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * @说明 判断时间是孕妇还是生幼
	 */
	private void checkType(String time) {
		// A date that fails to parse leaves its time at 0 (the epoch) and the comparison still
		// runs; MyApplication.birthDay must be in the same yyyy-MM-dd form to parse.
		long recordTime = 0;
		long birthTime = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			recordTime = sdf.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			birthTime = sdf.parse(MyApplication.birthDay).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A non-negative day difference from TimeUtils selects type 1, and a negative one selects
		// type 2.
		int day = TimeUtils.getFieldDifference(recordTime, birthTime, Calendar.DAY_OF_MONTH);
		if (day >= 0) {
			type = 1;//宝宝
		} else {
			type = 2;//孕妇
		}
	}

}
