/*
 * Binds a list of RECORD rows to list-item views, one layout per record type, and shows a single
 * tappable placeholder row when the list is empty. The constructor stores the list returned by
 * Util.appendDraftList and caches the screen width, which later sizes single photos. getView
 * inflates a fresh row each call, hides every section, then reveals the photo, first-record or
 * growth section by recordType. For growth rows it first calls checkType, which writes the shared
 * type field that getView reads right after, so the two calls must stay in that order. Taps on a
 * photo grid or on the placeholder set MyApplication state before starting another activity.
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
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.activity.NoteActivity;
import com.taltaria.babyrecord.activity.RecordDetailActivity;
import com.taltaria.babyrecord.table.RECORD;
import com.taltaria.babyrecord.utils.BabyUtil;
import com.taltaria.babyrecord.utils.TimeUtils;
import com.taltaria.babyrecord.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<RECORD> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Width of the default display in pixels, read once in the constructor; it is not refreshed if
	 * the display size changes later.
	 */
	int screenWidth;
	private Context context;

	public RecordAdapter(Context _context, List<RECORD> mlist) {
		// The list kept is the one returned by Util.appendDraftList, not necessarily the caller's
		// list, so later changes made by the caller may not reach this adapter.
		mlist = Util.appendDraftList(mlist);
		context = _context;
		list = mlist;
		inflater = LayoutInflater.from(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount() {
		// An empty list still reports one row so that getView can show the placeholder, which is
		// the only row that position 0 can produce in that case.
		if (list.size() == 0)
			return 1;
		else
			return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are inflated anew on every call and the passed convertView is replaced, so every
		// visibility below starts from the layout's defaults and none carries over from an earlier
		// row.
		if (list.size() != 0) {
			ViewHolder mViewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.record_view, null);

			mViewHolder.one = (TextView) convertView.findViewById(R.id.one_grwoth);
			mViewHolder.two = (TextView) convertView.findViewById(R.id.two_grwoth);
			mViewHolder.three = (TextView) convertView.findViewById(R.id.three_grwoth);
			
			mViewHolder.frame_one = (FrameLayout) convertView.findViewById(R.id.frame_one);
			mViewHolder.frame_two = (FrameLayout) convertView.findViewById(R.id.frame_two);
			mViewHolder.frame_three = (FrameLayout) convertView.findViewById(R.id.frame_three);
			
			mViewHolder.date = (TextView) convertView.findViewById(R.id.date_s);
			mViewHolder.day = (TextView) convertView.findViewById(R.id.day_s);
			mViewHolder.week = (TextView) convertView.findViewById(R.id.week_s);
			mViewHolder.location = (TextView) convertView
					.findViewById(R.id.location);

			mViewHolder.layoutFirst = (LinearLayout) convertView
					.findViewById(R.id.layout_first);
			mViewHolder.first_record = (TextView) mViewHolder.layoutFirst
					.findViewById(R.id.first_record);
			// All three sections start hidden; a recordType other than 1, 2 or 3 therefore shows
			// only the date, day and week fields.
			mViewHolder.layoutFirst.setVisibility(View.GONE);

			mViewHolder.layoutGrow = (LinearLayout) convertView
					.findViewById(R.id.layout_grow);

			mViewHolder.text_one = (TextView) mViewHolder.layoutGrow
					.findViewById(R.id.text_one);
			mViewHolder.text_two = (TextView) mViewHolder.layoutGrow
					.findViewById(R.id.text_two);
			mViewHolder.text_three = (TextView) mViewHolder.layoutGrow
					.findViewById(R.id.text_three);

			mViewHolder.headcirc = (TextView) mViewHolder.layoutGrow
					.findViewById(R.id.headcirc);
			mViewHolder.bpd = (TextView) mViewHolder.layoutGrow
					.findViewById(R.id.bpd);
			mViewHolder.fl = (TextView) mViewHolder.layoutGrow
					.findViewById(R.id.fl);
			mViewHolder.layoutGrow.setVisibility(View.GONE);

			mViewHolder.layoutPhoto = (LinearLayout) convertView
					.findViewById(R.id.layout_photo);
			mViewHolder.display = (GridView) mViewHolder.layoutPhoto
					.findViewById(R.id.photolist_display);
			mViewHolder.display.setVisibility(View.GONE);

			mViewHolder.single_img = (ImageView) mViewHolder.layoutPhoto
					.findViewById(R.id.single_image);
			mViewHolder.single_img.setVisibility(View.GONE);

			mViewHolder.record_content = (TextView) mViewHolder.layoutPhoto
					.findViewById(R.id.record_content);
			mViewHolder.layoutPhoto.setVisibility(View.GONE);

			RECORD record = list.get(position);
			if (record.recordType == 1) {
				mViewHolder.layoutPhoto.setVisibility(View.VISIBLE);
				mViewHolder.layoutFirst.setVisibility(View.GONE);
				mViewHolder.layoutGrow.setVisibility(View.GONE);

				// With more than one image a grid is used; with exactly one a square image; with
				// zero images both stay hidden and only the text content shows.
				if (record.images.size() > 1) {
					mViewHolder.display.setVisibility(View.VISIBLE);
					mViewHolder.single_img.setVisibility(View.GONE);
					PhotoListAdapter adapter = new PhotoListAdapter(context,
							record.images);
					mViewHolder.display.setAdapter(adapter);
					mViewHolder.display
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> parent,
										View view,
										int pos,
										long id) {
                                    // Before opening the detail screen, the photo-type records
                                    // (recordType 1) of this list are gathered, keeping their
                                    // order, and published through MyApplication.list.
                                    ArrayList<RECORD> addlist = new ArrayList<RECORD>();
                                    for(int i = 0; i<list.size(); i++){
                                        RECORD t = list.get(i);
                                        if(t.recordType == 1){
                                            addlist.add(t);
                                        }
                                    }
                                    // The old shared list object is emptied before the field is
                                    // pointed at the new one, so any other holder of that old list
                                    // sees it empty.
                                    MyApplication.list.clear();
                                    MyApplication.list = addlist;
                                    MyApplication.isNetHome =true;

                                    Intent intent = new Intent(RecordAdapter.this.context, RecordDetailActivity.class);
                                    // The id comes from the row's position, not the tapped cell's
                                    // pos, so every cell in one grid opens the same record.
                                    intent.putExtra("recordId", list.get(position).record_id);
                                    RecordAdapter.this.context.startActivity(intent);
								}
							});

				} else if (record.images.size() == 1) {
					mViewHolder.single_img.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams para;
					para = (LinearLayout.LayoutParams) mViewHolder.single_img
							.getLayoutParams();
					// The image is a square of screen width minus 80dp; for example, a 1080px-wide
					// screen at density 3.0 gives 1080 - 240 = 840px on each side.
					para.width = screenWidth - dp2px(context, 80);
					para.height = screenWidth - dp2px(context, 80);
					mViewHolder.single_img.setLayoutParams(para);
					mViewHolder.display.setVisibility(View.GONE);
					imageLoader.displayImage(record.images.get(0).bigUrl,
							mViewHolder.single_img, MyApplication.options);

				}
				mViewHolder.record_content.setText(record.content);

				// Location only shows for photo records; more than 6 characters are cut to the
				// first 6 plus "...", so "abcdefgh" becomes "abcdef...".
				if (!record.location.isEmpty()) {
					mViewHolder.location.setVisibility(View.VISIBLE);
					if (record.location.length() > 6) {
						mViewHolder.location.setText(record.location.substring(
								0, 6)
								+ "...");
					} else {
						mViewHolder.location.setText(record.location);
					}
				} else {
					mViewHolder.location.setVisibility(View.GONE);
					mViewHolder.location.setText("");
				}
			} else if (record.recordType == 2) {
				mViewHolder.layoutPhoto.setVisibility(View.GONE);
				mViewHolder.layoutFirst.setVisibility(View.VISIBLE);
				mViewHolder.layoutGrow.setVisibility(View.GONE);
				mViewHolder.first_record.setText(record.content);
			} else if (record.recordType == 3) {
				mViewHolder.layoutPhoto.setVisibility(View.GONE);
				mViewHolder.layoutFirst.setVisibility(View.GONE);
				mViewHolder.layoutGrow.setVisibility(View.VISIBLE);
				// checkType must run before type is read, because it overwrites the shared field
				// for this row.
				checkType(TimeUtils.getDateShort(record.dateTime));
				// Type 1 reuses the first two value views for height and weight and drops the
				// third column.
				if(type == 1){
					mViewHolder.text_three.setVisibility(View.INVISIBLE);
					mViewHolder.frame_three.setVisibility(View.GONE);
					
					mViewHolder.one.setText("身高");
					mViewHolder.two.setText("体重");
					mViewHolder.headcirc.setText(record.height + "cm");
					mViewHolder.bpd.setText(record.weight + "kg");
					// Float.parseFloat throws on null or non-numeric text, so these fields must
					// hold numbers; a value of 0 hides its frame and makes its text placeholder
					// INVISIBLE, while any other value shows the frame and removes the
					// placeholder.
					if(Float.parseFloat(record.height) == 0){
						mViewHolder.frame_one.setVisibility(View.GONE);
						mViewHolder.text_one.setVisibility(View.INVISIBLE);
					}else{
						mViewHolder.frame_one.setVisibility(View.VISIBLE);
						mViewHolder.text_one.setVisibility(View.GONE);
					}
					if(Float.parseFloat(record.weight) == 0){
						mViewHolder.frame_two.setVisibility(View.GONE);
						mViewHolder.text_two.setVisibility(View.INVISIBLE);
					}else{
						mViewHolder.frame_two.setVisibility(View.VISIBLE);
						mViewHolder.text_two.setVisibility(View.GONE);
					} 
				}else if(type == 2){
					// Type 2 labels all three columns and fills them from headcirc, BPD and FL in
					// centimetres, with the same zero rule per column.
					mViewHolder.one.setText("头围");
					mViewHolder.two.setText("双顶颈");
					mViewHolder.three.setText("股骨长");

					mViewHolder.headcirc.setText(record.headcirc+ "cm");
					mViewHolder.bpd.setText(record.BPD + "cm");
					mViewHolder.fl.setText(record.FL + "cm");
					
					if(Float.parseFloat(record.headcirc) == 0){
						mViewHolder.frame_one.setVisibility(View.GONE);
						mViewHolder.text_one.setVisibility(View.INVISIBLE);
					}else{
						mViewHolder.frame_one.setVisibility(View.VISIBLE);
						mViewHolder.text_one.setVisibility(View.GONE);
					}
					if(Float.parseFloat(record.BPD) == 0){
						mViewHolder.frame_two.setVisibility(View.GONE);
						mViewHolder.text_two.setVisibility(View.INVISIBLE);
					}else{
						mViewHolder.frame_two.setVisibility(View.VISIBLE);
						mViewHolder.text_two.setVisibility(View.GONE);
					} 
					
					if(Float.parseFloat(record.FL) == 0){
						mViewHolder.frame_three.setVisibility(View.GONE);
						mViewHolder.text_three.setVisibility(View.INVISIBLE);
					}else{
						mViewHolder.frame_three.setVisibility(View.VISIBLE);
						mViewHolder.text_three.setVisibility(View.GONE);
					} 
				}

			}
			mViewHolder.date.setText(TimeUtils.getDate(record.dateTime));
			mViewHolder.day.setText(TimeUtils.getDay(record.dateTime));
			mViewHolder.week.setText(TimeUtils.getWeek(record.dateTime));

		} else {
			convertView = inflater.inflate(R.layout.empty_record_view, null);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The date string for today is checked by BabyUtil.isMaxAge; when it reports
					// true, a toast message is shown instead of opening NoteActivity.
					if(BabyUtil.isMaxAge(TimeUtils.getStringDateShort())){
						Toast.makeText(context,"宝宝年龄已经超过7岁，不能再记录了哟~",Toast.LENGTH_SHORT).show();
					}else{
					MyApplication.isNetHome= true;		
					Intent note = new Intent(context,NoteActivity.class);
					context.startActivity(note);
					}
				}
			});

		}
		return convertView;
	}

	/**
	 * Holds one row's view lookups only during a single getView call; it is never attached to the
	 * view as a tag.
	 */
	class ViewHolder {
		private TextView one;
		private TextView two;
		private TextView three;
		private TextView date;
		private TextView day;
		private TextView week;
		private TextView first_record;

		private TextView record_content;
		private GridView display;
		private ImageView single_img;
		private LinearLayout layoutPhoto;
		private LinearLayout layoutGrow;
		private LinearLayout layoutFirst;

		private TextView text_one;
		private TextView text_two;
		private TextView text_three;
		
		private FrameLayout frame_one;
		private FrameLayout frame_two;
		private FrameLayout frame_three;
		
		private TextView headcirc;
		private TextView bpd;
		private TextView fl;

		private TextView location;
	}

	/**
	 * Converts density-independent pixels to pixels, rounding to the nearest integer by adding 0.5
	 * before truncation; at density 1.5, 25dp gives 37.5 + 0.5 = 38px.
	 */
	public static int dp2px(Context _context, int dpValue) {
		float scale = _context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Written by checkType and read immediately afterwards in getView; its starting value of 1
	 * only matters if it were read before any growth row was bound.
	 */
	int type = 1; 

	// type 1: record dated on or after the birthday, type 2: dated before it
	private void checkType(String time) {
		// Both dates are parsed as yyyy-MM-dd; a string that fails to parse leaves its time at 0,
		// the epoch, and the stack trace is printed instead of stopping the row.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long recordTime = 0;
		try {
			recordTime = sdf.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long birthTime = 0;
		try {
			birthTime = sdf.parse(MyApplication.birthDay).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Only the sign of the result matters: zero or positive picks type 1, any negative value
		// picks type 2.
		int day = TimeUtils.getFieldDifference(recordTime, birthTime, Calendar.DAY_OF_MONTH);
		if (day >= 0) {
			type = 1;
		} else {
			type = 2;
		}
	}

}
