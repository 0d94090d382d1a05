/*
 * Grid adapter for one month. refreshDays builds the days array, adding blank cells before the 1st
 * so that it falls in its weekday column, and getView draws each cell at one seventh of the screen
 * width. setItems loads the month's records, and a cell whose day matches a record shows one dot
 * for each record type. The selected date gets a highlighted background and today gets a marker.
 * refreshDays clears the records, so setItems must be called again after any change of month.
 */
package com.taltaria.babyrecord.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.table.DAY_RECORD;
import com.taltaria.babyrecord.table.TYPE;
import com.taltaria.babyrecord.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarAdapter extends BaseAdapter
{
	/**
	 * Zero makes Sunday the first column; the array sizing and padding in refreshDays are written
	 * in terms of this value.
	 */
	static final int FIRST_DAY_OF_WEEK = 0;
	private Calendar month;
	private Calendar selectedDate;
	/**
	 * One entry per cell: "" for a padding cell, otherwise the day number as text.
	 */
	public String[] days;
	private Context mContext;
	public ArrayList<DAY_RECORD> dayrecordlist = new ArrayList<DAY_RECORD>();
	/**
	 * Day strings taken from the records, used as a quick check before scanning dayrecordlist.
	 */
	public ArrayList<String> recordDays = new ArrayList<String>();
	
	int screenWidth;
	int todayYear;
	int todayMonth;
	int todayDay;

	public CalendarAdapter(Context c, Calendar monthCalendar)
	{
		// The caller's Calendar is kept rather than copied and is moved to the 1st below, so the
		// caller sees that change too.
		month = monthCalendar;
		// Cloned before the day is set to 1, so the selected day of the month is kept.
		selectedDate = (Calendar) monthCalendar.clone();
		mContext = c;
		month.set(Calendar.DAY_OF_MONTH, 1);
		refreshDays();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();

		// Today's year, month and day are parsed only once, so a grid kept open past midnight
		// still marks the earlier day.
		todayYear=Integer.parseInt(TimeUtils.getYear(TimeUtils.getStringDateShort()));
		this.todayMonth=Integer.parseInt(TimeUtils.getMonth(TimeUtils.getStringDateShort()));
		todayDay=Integer.parseInt(TimeUtils.getDay(TimeUtils.getStringDateShort()));

	}
	

	public void setItems(ArrayList<DAY_RECORD> list)
	{
		recordDays.clear();
		// The old list object is cleared in place unless it is the one passed in, so a caller
		// still holding it will find it empty.
		if (dayrecordlist != list) dayrecordlist.clear();
		dayrecordlist = list;
		for (int i = 0; i < dayrecordlist.size(); i++)
		{
			String day = TimeUtils.getDay(dayrecordlist.get(i).dateTime);
			Log.i("Api", day + ":" + dayrecordlist.get(i).dateTime + "--->" + TimeUtils.getDay(dayrecordlist.get(i).dateTime));
			recordDays.add(day);
		}
	}

	@Override
	public int getCount()
	{
		return days.length;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if (convertView == null)
		{
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.calendar_item, null);
		}
		TextView dayView = (TextView) v.findViewById(R.id.date);
		LinearLayout calendar_view = (LinearLayout) v.findViewById(R.id.calendar_view);

		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) calendar_view.getLayoutParams();

		// Cells are square. For example, a 1080 px wide screen at density 3 gives (1080 - 30) / 7
		// = 150 px.
		para.width = (screenWidth - dp2px(mContext, 10)) / 7;
		para.height = (screenWidth - dp2px(mContext, 10)) / 7;
		calendar_view.setLayoutParams(para);

		// Padding cells get no background and take no clicks.
		if (days[position].equals(""))
		{
			dayView.setClickable(false);
			dayView.setFocusable(false);
			calendar_view.setBackgroundResource(0);
		}
		else
		{
			// The cell is highlighted only when the shown month and year match selectedDate and
			// the cell holds its day.
			if (month.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) && month.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH) && days[position].equals("" + selectedDate.get(Calendar.DAY_OF_MONTH)))
			{
				calendar_view.setBackgroundResource(R.drawable.selector);
			}
			else
			{
				calendar_view.setBackgroundResource(R.drawable.list_item_background);
			}
		}
		dayView.setText(days[position]);
		String date = days[position];

		
		ImageView first = (ImageView) v.findViewById(R.id.first_dot);
		ImageView growth = (ImageView) v.findViewById(R.id.growth_dot);
		ImageView fast = (ImageView) v.findViewById(R.id.fast_dot);
		ImageView current_day = (ImageView) v.findViewById(R.id.current_day);

		// Every marker is hidden first because a recycled view may still show the previous cell's
		// dots.
		first.setVisibility(View.GONE);
		growth.setVisibility(View.GONE);
		fast.setVisibility(View.GONE);
		current_day.setVisibility(View.GONE);
		
		// Calendar.MONTH counts from 0 while todayMonth was parsed from the date string, hence the +1.
		if (month.get(Calendar.YEAR) == todayYear && (month.get(Calendar.MONTH)+1) == todayMonth && days[position].equals(todayDay+""))
		{
			current_day.setVisibility(View.VISIBLE);
		}
		
		// Blank cells skip the lookup. recordDays holds the day strings exactly as
		// TimeUtils.getDay returns them, so the match is plain string equality.
		if (date.length() > 0 && recordDays != null && recordDays.contains(date))
		{
			int day = Integer.parseInt(date);

			// When one day has several records, each one adds its dots: type 1 shows the fast dot,
			// 2 the first dot and 3 the growth dot, and any other type shows nothing.
			for (int i = 0; i < dayrecordlist.size(); i++)
			{
				String time = TimeUtils.getDay(dayrecordlist.get(i).dateTime);
				int currentDay = Integer.parseInt(time);
				if (currentDay == day)
				{
					for (int j = 0; j < dayrecordlist.get(i).types.size(); j++)
					{
						TYPE type = dayrecordlist.get(i).types.get(j);

						if (type.type == 1)
						{
							fast.setVisibility(View.VISIBLE);
						}
						else if (type.type == 2)
						{
							first.setVisibility(View.VISIBLE);
						}
						else if (type.type == 3)
						{
							growth.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		return v;
	}

	public void refreshDays()
	{
		recordDays.clear();
		dayrecordlist.clear();
		// Example: a month of 31 days that begins on a Tuesday (DAY_OF_WEEK 3) gets 31 + 3 - 1 =
		// 33 cells.
		int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		int firstDay = month.get(Calendar.DAY_OF_WEEK);

		if (firstDay == Calendar.SUNDAY)
		{
			days = new String[lastDay + (FIRST_DAY_OF_WEEK * 6)];
		}
		else
		{
			days = new String[lastDay + firstDay - (FIRST_DAY_OF_WEEK + 1)];
		}

		int j = FIRST_DAY_OF_WEEK;
		// For a Tuesday this loop blanks indexes 0 to 2 and leaves j at 3. The fill then starts at
		// index 2 and overwrites it with "1", which leaves two blanks for Sunday and Monday and
		// puts "31" at index 32.
		if (firstDay > Calendar.SUNDAY)
		{

			for (j = 0; j < firstDay - FIRST_DAY_OF_WEEK; j++)
			{
				days[j] = "";
			}
		}
		else
		{
			// With FIRST_DAY_OF_WEEK at 0 this loop does nothing and j becomes 1, so a month
			// starting on Sunday has "1" at index 0 and no blanks.
			for (j = 0; j < FIRST_DAY_OF_WEEK * 6; j++)
			{
				days[j] = "";
			}
			j = FIRST_DAY_OF_WEEK * 6 + 1;
		}
		int dayNumber = 1;
		for (int i = j - 1; i < days.length; i++)
		{
			days[i] = "" + dayNumber;
			dayNumber++;
		}
	}
	
	/**
	 * Adds 0.5 and truncates to round to a whole pixel: 10 dp at density 1.5 gives 15 + 0.5 =
	 * 15.5, which truncates to 15.
	 */
	public static int dp2px(Context context, int dp)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
