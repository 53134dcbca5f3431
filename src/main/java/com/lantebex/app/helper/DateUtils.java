/*
 * Converts between Date objects, formatted strings and the server's Unix timestamp strings in
 * seconds, building a new SimpleDateFormat in the default locale on every call. The timestamp path
 * parses the string as seconds, multiplies by 1000 to get milliseconds and hands off to
 * getStringDate, so every bad input ends as an empty string instead of an exception.
 */
package com.lantebex.app.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。服务端（PHP）时间为秒级 Unix 时间戳字符串。
 */
public class DateUtils {

	/** 年月日 时分秒，格式为 null 时的默认格式 */
	public static final String DATE_FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
	/** 年月日 时分 */
	public static final String DATE_FORMAT_TIME2 = "yyyy-MM-dd HH:mm";
	/** 年月日 */
	public static final String DATE_FORMAT_DAY = "yyyy-MM-dd";
	/** 年月，列表按月分组的表头 */
	public static final String DATE_FORMAT_TEAR_MONTH = "yyyy年MM月";
	/** 月日 时分 */
	public static final String DATE_FORMAT_MONTH_DAY_TIME = "MM-dd HH:mm";
	/** 紧凑格式：前四位为年，接着两位月两位日 */
	public static final String DATE_FORMAT_DB = "yyyyMMddHHmmss";

	/** 当前时间，秒级时间戳 */
	public static long getCurrentDate() {
		return System.currentTimeMillis() / 1000;
	}

	/** 按格式解析日期字符串，格式为 null 时用 DATE_FORMAT_TIME；无法解析返回 null */
	public static Date getDateString(String date, String format) {
		if (StringUtils.isEmpty(date)) {
			return null;
		}
		try {
			return new SimpleDateFormat(format == null ? DATE_FORMAT_TIME : format, Locale.getDefault()).parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** 按格式输出日期，格式为 null 时用 DATE_FORMAT_TIME */
	public static String getStringDate(Date date, String format) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(format == null ? DATE_FORMAT_TIME : format, Locale.getDefault()).format(date);
	}

	/** 秒级时间戳字符串按格式输出；空或非数字返回 "" */
	public static String phpToString(String time, String format) {
		if (StringUtils.isEmpty(time)) {
			return "";
		}
		try {
			long seconds = Long.parseLong(time.trim());
			// For example, "90" becomes 90000 milliseconds, one and a half minutes after the
			// epoch, and is rendered in the device's default time zone with the given format, or
			// DATE_FORMAT_TIME when the format is null.
			return getStringDate(new Date(seconds * 1000), format);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/** 秒级时间戳字符串输出为 "yyyy-MM-dd HH:mm" */
	public static String phpToTimeString(String time) {
		return phpToString(time, DATE_FORMAT_TIME2);
	}
}
