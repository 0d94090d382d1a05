/*
 * Form input checks: regex tests for email and phone text, a mobile prefix test, and an
 * empty-field test for an EditText.
 */
package com.taltaria.babyrecord.utils;

import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerifyUtil {

	/**
	 * 判断邮箱正则
	 * 
	 * @param email
	 * @return
	 */
	public static boolean matchEmail(String email){
		String checkRule = "\\w[\\w.-]*@[\\w.]+\\.\\w+";
		Pattern p = Pattern.compile(checkRule);
		Matcher m = p.matcher(email);
		// matches() requires the whole string to fit the pattern, not just a substring.
		return m.matches();
	}
	
	/**
	 * 判断电话
	 * @param phone
	 * @return
	 */
	public static boolean matchPhone(String phone){
		// Accepts exactly 11 digits, or a plus sign followed by at least three digits.
		String rule = "(\\d{11})|(\\+\\d{3,})";
		Pattern p = Pattern.compile(rule);
		Matcher m = p.matcher(phone);
		return m.matches();
	}
	
	/**
	 * 判断11位电话号的开始规则
	 * @param phone
	 * @return
	 */
	public static boolean hasMobilePrefix(String phone){
		// Throws StringIndexOutOfBoundsException for strings shorter than two characters. The
		// prefixes 16 and 19 return false.
		String num = phone.substring(0, 2);
		if (num.equals("13")) {
			return true;
		}else if (num.equals("14")) {
			return true;
		}else if (num.equals("15")) {
			return true;
		}else if (num.equals("17")) {
			return true;
		}else if (num.equals("18")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断是否为空值
	 * 
	 * @param editText
	 * @return
	 */
	public static boolean isNull(EditText editText) {
		String content = editText.getText().toString()
				.trim();
		if (content == null || content.length() <= 0) {
			return true;
		}
		return false;
	}
}
