/*
 * Formats and parses dates with SimpleDateFormat in the China locale, creating a new formatter on
 * every call. Getters that take a date string all go through parse, whose Calendar then yields the
 * year, month, day, week or a shifted day.
 */
package com.taltaria.babyrecord.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 说明：日期工具，日期格式 yyyy-MM-dd，时间格式 yyyy-MM-dd HH:mm:ss
 */
public class TimeUtils {
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * Reads only the yyyy-MM-dd start of the text, so a date-time string works too; on a parse
	 * failure the calendar keeps the current time.
	 */
	private static Calendar parse(String date) {
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return c;
	}

	public static String getStringDateShort() {
		return format("yyyy-MM-dd", new Date());
	}

	public static String getStringDateLong() {
		return format("yyyy-MM-dd HH:mm:ss", new Date());
	}

	public static String getTimeShort() {
		return format("HH:mm:ss", new Date());
	}

	public static String getDateShort(String dateTime) {
		return format("yyyy-MM-dd", parse(dateTime).getTime());
	}

	/** 功能：date 前后 delta 天 */
	public static String getNearDay(String date, String delta) {
		Calendar c = parse(date);
		// add rolls over months and years: 2024-02-28 with delta 2 gives 2024-03-01, and a
		// negative delta goes back.
		c.add(Calendar.DATE, Integer.parseInt(delta));
		return format("yyyy-MM-dd", c.getTime());
	}

	/** 功能：t1 - t2，以 field 为单位（5 为天） */
	public static int getFieldDifference(long t1, long t2, int field) {
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTimeInMillis(t1);
		c2.setTimeInMillis(t2);
		if (field == Calendar.YEAR) {
			return c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR);
		}
		if (field == Calendar.MONTH) {
			// 2024-02 minus 2023-11 is 1 * 12 + 1 - 10 = 3; the day of month plays no part.
			return (c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR)) * 12 + c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH);
		}
		// Every other field gives days: each instant is moved by its zone and DST offsets into
		// local time before whole days are cut, so two times on one local date differ by 0.
		long d1 = (t1 + c1.get(Calendar.ZONE_OFFSET) + c1.get(Calendar.DST_OFFSET)) / 86400000L;
		long d2 = (t2 + c2.get(Calendar.ZONE_OFFSET) + c2.get(Calendar.DST_OFFSET)) / 86400000L;
		return (int) (d1 - d2);
	}

	public static String getYear(String date) {
		return String.valueOf(parse(date).get(Calendar.YEAR));
	}

	public static String getMonth(String date) {
		return String.valueOf(parse(date).get(Calendar.MONTH) + 1);
	}

	public static String getDay(String date) {
		return String.valueOf(parse(date).get(Calendar.DAY_OF_MONTH));
	}

	/** 功能：显示用年月，如 2014.05 */
	public static String getDate(String date) {
		return format("yyyy.MM", parse(date).getTime());
	}

	public static String getWeek(String date) {
		return WEEKS[parse(date).get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static int calDayByYearAndMonth(String year, String month) {
		Calendar c = Calendar.getInstance();
		// clear drops the current time fields; 2024 and 2 set 2024-02-01, whose largest day is 29.
		c.clear();
		c.set(Integer.parseInt(year), Integer.parseInt(month) - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
