/*
 * Turns a list of RECORD entries into timeline rows, one layout per record, with three content
 * sections: photo/text (recordType 1), first-time note (2) and growth data (3). The flag passed to
 * the constructor picks home-page or timeline mode, and timeline mode adds edit and delete
 * buttons. Delete is reported to the owner through parentHandler, and edit opens the editor
 * activity matching the record type. Growth rows call checkType first, which sets the shared type
 * field from the record date and MyApplication.birthDay. An empty list yields one placeholder row.
 */
package com.taltaria.babyrecord.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import com.taltaria.babyrecord.activity.NoteFirstActivity;
import com.taltaria.babyrecord.activity.NoteGrowActivity;
import com.taltaria.babyrecord.activity.NoteRandomActivity;
import com.taltaria.babyrecord.activity.RecordDetailActivity;
import com.taltaria.babyrecord.table.RECORD;
import com.taltaria.babyrecord.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecordListAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Public and kept by reference, so a caller can change this list and then refresh the adapter.
	 */
	public List<RECORD> list;
	/**
	 * Shared loader instance, used only for the single large image of a photo record.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	//成长记录显示类型：1身高体重，2头围双顶颈股骨长
	int type = 1;
	//0默认，1开心，2难过，3特好笑，4哭，5晕，6惊，7怒，8感动
	int mood = 0;
	/**
	 * 1 selects the home-page look and 2 the timeline look with edit/delete; any other value takes
	 * neither branch in getView.
	 */
	public int flag;
	/**
	 * Must be assigned before a delete button is clicked; the click calls handleMessage on it
	 * directly instead of posting to a queue.
	 */
	public Handler parentHandler;

	/**
	 * Display width in pixels, read once at construction and used to size the single-image square.
	 */
	int screenWidth;

	public RecordListAdapter(Context context,List<RECORD> list,int flag){
		this.context = context;
		this.list = list;
		this.flag = flag;
		inflater = LayoutInflater.from(context);
		WindowManager wm = (WindowManager)  
		        context.getSystemService(Context.WINDOW_SERVICE);  
		screenWidth = wm.getDefaultDisplay().getWidth();
	}
	
	//防空处理
	@Override
	public int getCount() {
		// Reports one row when the list is empty so getView can show the common_empty_view
		// placeholder in its place.
		return list.size()==0?1:list.size();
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
		
		if (list.size()!=0) {			
			//list不为空
			ViewHolder holder = new ViewHolder();
			// A new row is inflated on every call and convertView is never reused, so no
			// visibility or listener state carries over between rows.
			convertView = inflater.inflate(R.layout.record_detail_view, null);
			//基本视图
			holder.one = (TextView)convertView.findViewById(R.id.one_grwoth);
			holder.two = (TextView)convertView.findViewById(R.id.two_grwoth);
			holder.three = (TextView)convertView.findViewById(R.id.three_grwoth);
			holder.frame_one = (FrameLayout)convertView.findViewById(R.id.frame_one);
			holder.frame_two = (FrameLayout)convertView.findViewById(R.id.frame_two);
			holder.frame_three = (FrameLayout)convertView.findViewById(R.id.frame_three);
			holder.layout_content = (LinearLayout)convertView.findViewById(R.id.layout_content);
			holder.layout_view =(LinearLayout)convertView.findViewById(R.id. layout_view);
			holder.layout_operation =(LinearLayout)convertView.findViewById(R.id. layout_operation);
			holder.btn_edit = (ImageView)convertView.findViewById(R.id.btn_edit);
			holder.btn_delete = (ImageView)convertView.findViewById(R.id.btn_delete);
			holder.date = (TextView)convertView.findViewById(R.id.date_s);
			holder.day = (TextView)convertView.findViewById(R.id.day_s);
			holder.week = (TextView)convertView.findViewById(R.id.week_s);
			holder.typeIcon = (ImageView)convertView.findViewById(R.id.type_icon);
			holder.babyAge = (TextView)convertView.findViewById(R.id.babyAge);
			
			//首次视图
			holder.layoutFirst = (LinearLayout)convertView.findViewById(R.id.layout_first);
			holder.first_record = (TextView)holder.layoutFirst.findViewById(R.id.first_record);
			// All three content sections start hidden; the recordType branch below shows exactly
			// one, and an unknown type leaves all three hidden.
			holder.layoutFirst.setVisibility(View.GONE);
			//成长视图
			holder.layoutGrow = (LinearLayout)convertView.findViewById(R.id.layout_grow);
			holder.text_one = (TextView)holder.layoutGrow.findViewById(R.id.text_one);
			holder.text_two = (TextView)holder.layoutGrow.findViewById(R.id.text_two);
			holder.text_three = (TextView)holder.layoutGrow.findViewById(R.id.text_three);
			holder.headcirc = (TextView)holder.layoutGrow.findViewById(R.id.headcirc);
			holder.bpd = (TextView)holder.layoutGrow.findViewById(R.id.bpd);
			holder.fl = (TextView)holder.layoutGrow.findViewById(R.id.fl);
			
			holder.layoutGrow.setVisibility(View.GONE);
			//随便记录视图
			holder.layoutPhoto = (LinearLayout)convertView.findViewById(R.id.layout_photo);
			holder.display = (GridView)holder.layoutPhoto.findViewById(R.id.photolist_display);
			holder.display.setVisibility(View.GONE);
			holder.single_img = (ImageView)holder.layoutPhoto.findViewById(R.id.single_image);
			holder.single_img.setVisibility(View.GONE);
			holder.record_content = (TextView)holder.layoutPhoto.findViewById(R.id.record_content);
			holder.location =(TextView)holder.layoutPhoto.findViewById(R.id.location);
			
			holder.layoutPhoto.setVisibility(View.GONE);	
			
			// Final so the click listeners created below can read it after getView returns.
			final RECORD record = list.get(position);
			if (flag==1) {//首页视图
				holder.layout_view.setEnabled(true);
				holder.layout_operation.setVisibility(View.GONE);
				holder.babyAge.setVisibility(View.VISIBLE);
			}else if (flag==2) {//时间轴视图
				holder.layout_view.setEnabled(false);
				holder.layout_operation.setVisibility(View.VISIBLE);
				holder.babyAge.setVisibility(View.GONE);
				
				holder.btn_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Delete message: what=1, arg1 is the row position, obj is the record at
						// that position.
						Message msg = new Message();
						msg.what=1;
						msg.arg1=position;
						msg.obj=list.get(position);
						parentHandler.handleMessage(msg);
					}
				});
				holder.btn_edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each branch passes recordId and recordType; a recordType other than 1, 2
						// or 3 makes the edit click do nothing.
						if (record.recordType==1) {
							Intent intent = new Intent(context, NoteRandomActivity.class);
							intent.putExtra("recordId", record.record_id);
							intent.putExtra("recordType", record.recordType);
							context.startActivity(intent);
						}else if (record.recordType==2) {
							Intent intent = new Intent(context, NoteFirstActivity.class);
							intent.putExtra("recordId", record.record_id);
							intent.putExtra("recordType", record.recordType);
							context.startActivity(intent);
						}else if (record.recordType==3) {
							Intent intent = new Intent(context, NoteGrowActivity.class);
							intent.putExtra("recordId", record.record_id);
							intent.putExtra("recordType", record.recordType);
							context.startActivity(intent);
						}
						
					}
				});
			}
			// Stored in a field shared by all rows and overwritten for each row; a value outside 0
			// to 8 leaves the icon from the layout.
			mood = record.mood;
			if (record.recordType == 1) {//随便记录
				holder.layoutPhoto.setVisibility(View.VISIBLE);
				holder.layoutFirst.setVisibility(View.GONE);
				holder.layoutGrow.setVisibility(View.GONE);	
				
				//0默认，1开心，2难过，3特好笑，4哭，5晕，6惊，7怒，8感动
				if (mood==0) {
					holder.typeIcon.setImageResource(R.drawable.timeline_camera);
				}else if (mood==1) {
					holder.typeIcon.setImageResource(R.drawable.emotion_timeline_happy);
				}else if (mood==2) {
					holder.typeIcon.setImageResource(R.drawable.emotion_timeline_sad);
				}else if (mood==3) {
					holder.typeIcon.setImageResource(R.drawable.emotion_timeline_laugh);
				}else if (mood==4) {
					holder.typeIcon.setImageResource(R.drawable.emotion_timeline_tears);
				}else if (mood==5) {
					holder.typeIcon.setImageResource(R.drawable.emotion_timeline_dizzy);
				}else if (mood==6) {
					holder.typeIcon.setImageResource(R.drawable.emotion_timeline_sweat);
				}else if (mood==7) {
					holder.typeIcon.setImageResource(R.drawable.emotion_timeline_angry);
				}else if (mood==8) {
					holder.typeIcon.setImageResource(R.drawable.emotion_timeline_move);
				}
				
				
				// More than one image shows the grid and one shows the square image; with no
				// images both stay hidden.
				if (record.images.size()>1) {
					//多文件显示
					holder.display.setVisibility(View.VISIBLE);
					holder.single_img.setVisibility(View.GONE);
					PhotoListAdapter adapter = new PhotoListAdapter(context, record.images); 
					holder.display.setAdapter(adapter);
					holder.display.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int pos, long id) {
							// Tapping any grid cell replaces MyApplication.list with only the
							// recordType 1 records of this list, then opens the detail screen by
							// this row's record_id.
							ArrayList<RECORD> addlist=new ArrayList<RECORD>();
							for (int i = 0; i < list.size(); i++) {
								RECORD item=list.get(i);
								if (item.recordType==1) {
									addlist.add(item);
								}
							}
							MyApplication.list.clear();
							MyApplication.list=addlist;
							Intent intent = new Intent(context, RecordDetailActivity.class);
							intent.putExtra("recordId", list.get(position).record_id);
							context.startActivity(intent);
						}
					});
				}
					
				if (record.images.size()==1) {
					//单文件显示
					holder.single_img.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) holder.single_img.getLayoutParams();
					// Square side is the screen width minus 60dp, e.g. 1080px wide at density 3
					// gives 1080 - 180 = 900px.
					para.width=screenWidth-dp2px(context, 60);
					para.height=screenWidth-dp2px(context, 60);
					holder.single_img.setLayoutParams(para);
					holder.display.setVisibility(View.GONE);
					imageLoader.displayImage(record.images.get(0).bigUrl, holder.single_img, MyApplication.options);
				}
				// The content block is hidden only when both content and location are empty
				// strings; otherwise the text is shown and location shows only if non-empty.
				if (record.content.equals("")&&record.location.equals("")) {
					holder.layout_content.setVisibility(View.GONE);
				}else {
					holder.layout_content.setVisibility(View.VISIBLE);
					holder.record_content.setText(record.content);		
					if (!record.location.isEmpty()) {
						holder.location.setVisibility(View.VISIBLE);
						holder.location.setText(record.location);
					}else {
						holder.location.setVisibility(View.GONE);
						holder.location.setText("");
					}
				}	
				
			}else if (record.recordType == 2) { //首次记录		
				holder.typeIcon.setImageResource(R.drawable.timeline_firsttime);
				holder.layoutPhoto.setVisibility(View.GONE);
				holder.layoutFirst.setVisibility(View.VISIBLE);
				holder.layoutGrow.setVisibility(View.GONE);
				holder.first_record.setText(record.content);
			
				
			}else if (record.recordType == 3) { //成长记录
				holder.typeIcon.setImageResource(R.drawable.timeline_growthdata);
				holder.layoutPhoto.setVisibility(View.GONE);
				holder.layoutFirst.setVisibility(View.GONE);
				holder.layoutGrow.setVisibility(View.VISIBLE);		
				// Must run before type is read, because checkType writes the shared type field
				// from this record's date.
				checkType(TimeUtils.getDateShort(record.dateTime));
				if (type==1) {
					// The third slot is kept as invisible space because type 1 has only two
					// values.
					holder.text_three.setVisibility(View.INVISIBLE);
					holder.frame_three.setVisibility(View.GONE);
					holder.one.setText("身高");
					holder.two.setText("体重");
					holder.headcirc.setText(record.height+"cm");
					holder.bpd.setText(record.weight+"kg");
					// Values are parsed with Float.parseFloat, so they must be numeric strings or
					// a NumberFormatException is thrown; a zero value hides its frame and leaves
					// an invisible placeholder instead.
					if (Float.parseFloat(record.height)==0) {
						holder.frame_one.setVisibility(View.GONE);
						holder.text_one.setVisibility(View.INVISIBLE);
					}else {
						holder.frame_one.setVisibility(View.VISIBLE);
						holder.text_one.setVisibility(View.GONE);	
					}
					if (Float.parseFloat(record.weight)==0) {
						holder.frame_two.setVisibility(View.GONE);
						holder.text_two.setVisibility(View.INVISIBLE);
					}else {
						holder.frame_two.setVisibility(View.VISIBLE);
						holder.text_two.setVisibility(View.GONE);
						
					}
					
					
				}else if (type==2) {
					// Type 2 shows three measurements, and each is hidden on zero by the same rule
					// as type 1.
					holder.one.setText("头围");
					holder.two.setText("双顶颈");
					holder.three.setText("股骨长");
					holder.headcirc.setText(record.headcirc+"cm");
					holder.bpd.setText(record.BPD+"cm");
					holder.fl.setText(record.FL+"cm");
					if (Float.parseFloat(record.headcirc)==0) {
						holder.frame_one.setVisibility(View.GONE);
						holder.text_one.setVisibility(View.INVISIBLE);
					}else {
						holder.frame_one.setVisibility(View.VISIBLE);
						holder.text_one.setVisibility(View.GONE);
						
					}
					if (Float.parseFloat(record.BPD)==0) {
						holder.frame_two.setVisibility(View.GONE);
						holder.text_two.setVisibility(View.INVISIBLE);
					}else {
						holder.frame_two.setVisibility(View.VISIBLE);
						holder.text_two.setVisibility(View.GONE);
						
					}
					if (Float.parseFloat(record.FL)==0) {
						holder.frame_three.setVisibility(View.GONE);
						holder.text_three.setVisibility(View.INVISIBLE);
					}else {
						holder.frame_three.setVisibility(View.VISIBLE);
						holder.text_three.setVisibility(View.GONE);
						
					}
				}
				
			}
			// Date, day, week and age are filled for every record type, including ones matching no
			// branch above.
			holder.date.setText(TimeUtils.getDate(record.dateTime));
			holder.day.setText(TimeUtils.getDay(record.dateTime));
			holder.week.setText(TimeUtils.getWeek(record.dateTime));
			holder.babyAge.setText(record.babyAge);
		}else {
			//list为空
			convertView = inflater.inflate(R.layout.common_empty_view, null);
		}
		return convertView;
	}

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating, e.g. 60dp at
     * density 1.5 gives 90.5, stored as 90.
     */
    public static int dp2px(Context context, int dp) { 
            final float scale = context.getResources().getDisplayMetrics().density; 
            return (int) (dp * scale + 0.5f); 

    } 
	
	/**
	 * Parses both dates as yyyy-MM-dd; if either fails, its time stays 0 and the stack trace is
	 * printed. A day difference of zero or more gives type 1 and a negative one gives type 2.
	 */
	private void checkType(String time) {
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
		int day = TimeUtils.getFieldDifference(recordTime, birthTime, Calendar.DAY_OF_MONTH);
		if (day >= 0) {
			type = 1;
		} else {
			type = 2;
		}
	}
	
	/**
	 * Holds view lookups for one inflated row; getView never stores it as a tag, so it lives only
	 * during that call.
	 */
	class ViewHolder{
		private LinearLayout layout_content;
		private LinearLayout layout_view;
		private LinearLayout layout_operation;
		private ImageView btn_delete;
		private ImageView btn_edit;

		//基本视图
		private TextView date;
		private TextView day;
		private TextView week;
		private ImageView typeIcon;
		private TextView babyAge;

		
		//照片视图
		private LinearLayout layoutPhoto;
		private TextView record_content;
		private TextView location;
		private GridView display;
		private ImageView single_img;
		//首次记录
		private LinearLayout layoutFirst;
		private TextView first_record;
		//成长记录
		private LinearLayout layoutGrow;
		private TextView one;
		private TextView two;
		private TextView three;
		private TextView text_one;
		private TextView text_two;
		private TextView text_three;
		private TextView headcirc;
		private TextView bpd;
		private TextView fl;
		private FrameLayout frame_one;
		private FrameLayout frame_two;
		private FrameLayout frame_three;
	}

}
