/*
 * Date helpers built around the baby date held in MyApplication.birthDay. They parse yyyy-MM-dd
 * strings, measure the day gap through TimeUtils, and bound allowed dates between a pregnancy
 * start and about seven years of age. Every method reads birthDay, so it must hold a parsable date
 * before any call.
 */
package com.taltaria.babyrecord.utils;

import android.annotation.SuppressLint;

import com.taltaria.babyrecord.MyApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class BabyUtil {

	/**
	 * 判断日期类型
	 * 
	 * @param currentDate
	 * @return 表示日期与宝宝日期的关系，true为宝宝日期之前
	 */
	public static Boolean checkType(String currentDate) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// If currentDate fails to parse, the stack trace is printed and the time stays 0, so the
		// comparison runs against the epoch. The same holds for the baby date below.
		long currentTime = 0;
		try {
			Date d = sdf.parse(currentDate);
			currentTime = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long babyTime = 0;
		try {
			Date d = sdf.parse(MyApplication.birthDay);
			babyTime = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		int result = TimeUtils.getFieldDifference(currentTime, babyTime, Calendar.DAY_OF_MONTH);
		// A difference of exactly 0 takes this branch, so a date whose difference from the baby
		// date is zero returns true.
		if (result >= 0) {
			// 预产期之前
			return true;
		} else {
			// 预产期之后
			return false;
		}

	}
	
	/**
	 * 判断日期之间有多少天
	 * 
	 * @param currentDate
	 * @return 日期与宝宝日期相差的天数
	 */
	public static int betweenDay(String currentDate) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		long currentTime = 0;
		try {
			Date d = sdf.parse(currentDate);
			currentTime = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long babyTime = 0;
		try {
			Date d = sdf.parse(MyApplication.birthDay);
			babyTime = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Returns the TimeUtils difference directly, so its sign follows the same convention that
		// checkType tests against zero.
		return TimeUtils.getFieldDifference(currentTime, babyTime, Calendar.DAY_OF_MONTH);

	}

	/**
	 * 比较两个日期的大小，日期格式为yyyy-MM-dd
	 * 
	 * @param date1
	 *            the first date
	 * @param date2
	 *            the second date
	 * @return 1 <br/>
	 *         -1 <br/>
	 *         0
	 */
	public static int compareDate(String date1, String date2) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Stays 0 when either string fails to parse, so unparsable input reads as two equal dates.
		int result = 0;
		try {
			Date dt1 = df.parse(date1);
			Date dt2 = df.parse(date2);
			if (dt1.getTime() > dt2.getTime()) {
				result = 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				result = -1;
			} else {
				result = 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return result;
	}

	public static Boolean isMaxAge(String currentDate) {
		int result = compareDate(currentDate, MaxAge());

		// True only when currentDate is strictly after MaxAge(). The boundary date itself and
		// unparsable input both give false.
		return result == 1 ? true : false;
	}

	public static Boolean isMinAge(String currentDate) {
		int result = compareDate(currentDate, MinAge());
		return result == -1 ? true : false;
	}

	/**
	 * 宝宝最大日期确定。 算法：最大日期时间 = 宝宝日期时间 + 2556天(宝宝约7岁时间)
	 *
	 * @return 最大日期
	 */
	public static String MaxAge() {

		return TimeUtils.getNearDay(MyApplication.birthDay, "2556");
	}

	/**
	 * 宝宝最小日期确定。 算法：最小日期时间 = 宝宝日期时间 - 279（宝宝胚胎期时间）
	 *
	 * @return 最小日期
	 */
	public static String MinAge() {
		return TimeUtils.getNearDay(MyApplication.birthDay, "-279");
	}
}
