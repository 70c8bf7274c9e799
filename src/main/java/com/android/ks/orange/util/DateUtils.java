/*
 * Converts between the app's date strings, millisecond times and Chinese display labels. Most
 * methods share static SimpleDateFormat instances. A parse failure is printed, and the method then
 * returns its starting value: an empty string, the input unchanged, or null, depending on the
 * method. Some methods set a shared format's time zone, and that setting then holds for every
 * later user of the format. The 今天 and 昨天 labels come from comparing calendar fields of the given
 * time with the current calendar in the default zone.
 */
package com.android.ks.orange.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * SimpleDateFormat is not thread-safe, and these instances are shared statics, so calls must come
 * from one thread at a time. The methods on dateTimeFormat and localIsoDateTimeFormat, which the
 * bike screen also calls from its upload threads, are synchronized for that.
 */
public class DateUtils {
	/**
	 * toLocalHourMinute and toDateString both set this format's zone to GMT before parsing.
	 */
	private static SimpleDateFormat gmtIsoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Shared by toLocalHourMinute, which sets its zone to the device default, and
	 * formatHourMinute, which formats in whatever zone it holds.
	 */
	private static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
	private static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
	/**
	 * Public and shared with toDateString and formatDate. Both format in this instance's zone,
	 * which is the default unless a caller changes it.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat yearSuffixFormat = new SimpleDateFormat("-yyyy");
	
	private static SimpleDateFormat localIsoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * Every method that touches this format is synchronized. It parses for toIsoDateTime and
	 * toChineseMonthDayTime and formats for getCurrentDateTimeString and formatDateTime.
	 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * The pattern has no year or seconds, so parsing with it keeps only month, day, hour and
	 * minute.
	 */
	private static SimpleDateFormat chineseMonthDayTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm");

	/**
	 * This is created once when the class loads; toChineseMonth reads the current month on each
	 * call instead.
	 */
	private static Calendar calendar = Calendar.getInstance();

	/**
	 * Produces the yyyyMMdd text that getChineseWeekday, toMonthDay and toYearSuffix take as
	 * input.
	 */
	public static String getCompactDate() {
		Date d = new Date(System.currentTimeMillis());
		return compactDateFormat.format(d);
	}

	public static synchronized String getCurrentIsoDateTime() {
		Date d = new Date(System.currentTimeMillis());
		return localIsoDateTimeFormat.format(d);
	}

	/**
	 * Rewrites yyyy-MM-dd HH:mm:ss text with a literal T between date and time. Both formats work
	 * in the default zone, so the clock time is unchanged. Unparseable text gives an empty string.
	 */
	public static synchronized String toIsoDateTime(String localDate) {
		String result = "";
		try {
			Date d = dateTimeFormat.parse(localDate);
			localIsoDateTimeFormat.setTimeZone(TimeZone.getDefault());
			result = localIsoDateTimeFormat.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses and formats with the same pattern, so single-digit fields come back zero-padded. Text
	 * that does not parse gives an empty string.
	 */
	public static String normalizeChineseDate(String localDate) {
		String result = "";
		try {
			Date d = chineseMonthDayTimeFormat.parse(localDate);
			chineseMonthDayTimeFormat.setTimeZone(TimeZone.getDefault());
			result = chineseMonthDayTimeFormat.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Takes yyyy-MM-dd HH:mm:ss text and drops the year and seconds, so a 14:07:30 time becomes
	 * "MM月dd日 14:07". Every exception is caught, so null input also returns an empty string.
	 */
	public static synchronized String toChineseMonthDayTime(String isoDate) {
		String result = "";
		try {
			Date d = dateTimeFormat.parse(isoDate);
			chineseMonthDayTimeFormat.setTimeZone(TimeZone.getDefault());
			result = chineseMonthDayTimeFormat.format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	public static String formatChineseMonthDayTime(long millisLong){
		Date d = new Date(millisLong)  ;
		return chineseMonthDayTimeFormat.format(d);
	}
	/**
	 * Calendar.DAY_OF_WEEK counts from Sunday as 1, so 1 maps to 日 and 7 maps to 六. A parse
	 * failure returns null rather than an empty string.
	 */
	public static String getChineseWeekday(String compactDate) {
		String dayStr = null;
		try {
			Date d = compactDateFormat.parse(compactDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			dayStr = String.valueOf(dayOfWeek);
			if ("1".equals(dayStr)) {
				dayStr = "日";
			} else if ("2".equals(dayStr)) {
				dayStr = "一";
			} else if ("3".equals(dayStr)) {
				dayStr = "二";
			} else if ("4".equals(dayStr)) {
				dayStr = "三";
			} else if ("5".equals(dayStr)) {
				dayStr = "四";
			} else if ("6".equals(dayStr)) {
				dayStr = "五";
			} else if ("7".equals(dayStr)) {
				dayStr = "六";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dayStr;
	}

	/**
	 * Reads the text as GMT and shows it as HH:mm in the device zone. With the device at GMT+8, a
	 * T06:30:00 time becomes "14:30". On a parse failure the input is returned unchanged.
	 */
	public static String toLocalHourMinute(String isoDate) {
		String result = isoDate;
		try {
			gmtIsoDateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date d = gmtIsoDateTimeFormat.parse(isoDate);
			hourMinuteFormat.setTimeZone(TimeZone.getDefault());
			result = hourMinuteFormat.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String formatHourMinute(long millis) {
		Date d = new Date(millis);
		return hourMinuteFormat.format(d);
	}

	/**
	 * Turns seconds into HH:MM:SS. For 3725, minute is first 62, hour is 1, minute becomes 62 % 60
	 * = 2 and second is 3725 - 3600 - 120 = 5, giving "01:02:05". From 100 hours up the result is
	 * capped. Zero or a negative value returns "00:00", which has no hour part.
	 */
	public static String formatDuration(int duration) {
		if (duration <= 0) return "00:00";

		int minute = duration / 60;
		int hour = minute / 60;
		if (hour > 99) return "99:59:59";
		minute = minute % 60;
		int second = duration - hour * 3600 - minute * 60;

		return padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
	}

	/**
	 * Reads the text as GMT but formats the instant with the shared dateFormat in its own zone.
	 * With that zone at GMT+8, a T20:00:00 time moves to the next calendar day. Unparseable text
	 * is returned as is.
	 */
	public static String toDateString(String isoDate) {
		String result = isoDate;
		try {
			gmtIsoDateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date d = gmtIsoDateTimeFormat.parse(isoDate);
			result = dateFormat.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Only 0 to 9 get a leading zero. Negative values and values of 10 or more are printed as they
	 * are, so -3 stays "-3".
	 */
	public static String padTwoDigits(int i) {
		String result = "";
		if (i >= 0 && i < 10) {
			result = "0" + Integer.toString(i);
		} else {
			result += i;
		}
		return result;
	}
	/**
	 * Empty or null input and unparseable text both give an empty string. Valid input gives MM-dd
	 * with the year dropped.
	 */
	public static String toMonthDay(String compactDate) {
		String result = "";
		if (!TextUtils.isEmpty(compactDate)) {
			try {
				Date d = compactDateFormat.parse(compactDate);
				result = monthDayFormat.format(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The dash in the pattern is literal, so a year of 2016 comes out as "-2016".
	 */
	public static String toYearSuffix(String compactDate) {
		String result = "";
		if (!TextUtils.isEmpty(compactDate)) {
			try {
				Date d = compactDateFormat.parse(compactDate);
				result = yearSuffixFormat.format(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The current-month test runs first, so the number of the current month gives 本月 instead of
	 * its name. Numbers outside 1 to 12 give an empty string. Non-numeric or null text throws
	 * NumberFormatException, which is caught, so it also gives an empty string.
	 */
	public static String toChineseMonth(String month) {
		String value = "";
		try {
			int m = Integer.valueOf(month);
			if (m == Calendar.getInstance().get(Calendar.MONTH) + 1) {
				value = "本月";
			} else if (m == 1) {
				value = "一月";
			} else if (m == 2) {
				value = "二月";
			} else if (m == 3) {
				value = "三月";
			} else if (m == 4) {
				value = "四月";
			} else if (m == 5) {
				value = "五月";
			} else if (m == 6) {
				value = "六月";
			} else if (m == 7) {
				value = "七月";
			} else if (m == 8) {
				value = "八月";
			} else if (m == 9) {
				value = "九月";
			} else if (m == 10) {
				value = "十月";
			} else if (m == 11) {
				value = "十一月";
			} else if (m == 12) {
				value = "十二月";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static String getRelativeDayLabel(String date) {
		String day;
		// Expects "yyyy-MM-dd"; fewer parts or non-numeric parts throw. "昨天" also matches across
		// a month or year boundary.
		String[] temp = date.split("-");
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH) + 1;
		int curDay = calendar.get(Calendar.DATE);

		int selDay = Integer.valueOf(temp[2]);
		int selMonth = Integer.valueOf(temp[1]);
		int selYear = Integer.valueOf(temp[0]);
		calendar.add(Calendar.DATE, -1);

		if (selYear == calendar.get(Calendar.YEAR) && selMonth == calendar.get(Calendar.MONTH) + 1
				&& selDay == calendar.get(Calendar.DATE)) {
			day = "昨天";
		} else if (curYear != selYear) {
			// Any day outside the current year or month shows only its day number, such as "12号",
			// unless it is yesterday.
			day = selDay + "号";
		} else {
			if (selMonth != curMonth) {
				day = selDay + "号";
			} else {
				if (selDay == curDay) {
					day = "今天";
				} else if (selDay == curDay - 1) {
					day = "昨天";
				} else {
					day = selDay + "号";
				}
			}
		}
		return day;
	}
	

	/**
	 * Day, month, year and time come from Date's getters in the default zone. Month and day are
	 * not zero-padded, hours are not padded, and the year is never shown.
	 */
	public static String formatRelativeDateTime(long time){
		Date d = new Date(time) ;
		
		// 当前时间日期
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		int curMonth = calendar.get(Calendar.MONTH)+1;
		int curDay =  calendar.get(Calendar.DATE);
		
		// 需要格式化日期
		int selDay = d.getDate();
		int selMonth = d.getMonth() + 1;
		int selYear = d.getYear() + 1900;
		String timeStr = "" ;
		int h = d.getHours() ;
		int m = d.getMinutes() ;
		
		// Minutes are zero-padded: 9:05 shows as "9:05".
		timeStr = h+":"+padTwoDigits(m) ;
		// 生成最终显示格式,今天,昨天,日期 xx月xx日,年份
		String dateTimeStr = null ;
		// Yesterday is matched across a month or year boundary too.
		calendar.add(Calendar.DATE, -1);
		if (selYear == calendar.get(Calendar.YEAR) && selMonth == calendar.get(Calendar.MONTH) + 1
				&& selDay == calendar.get(Calendar.DATE)) {
			dateTimeStr ="昨天 "+timeStr;
		} else if(curYear==selYear){
			if(selMonth== curMonth){
				if(selDay== curDay){
					dateTimeStr ="今天 "+timeStr;
				}else if(selDay== --curDay){
					dateTimeStr ="昨天 "+timeStr;
				}else{
					//MM月dd日
					dateTimeStr =selMonth+"月"+selDay+"日"+" "+timeStr;
				}
			}else{
				//MM月dd日
				dateTimeStr =selMonth+"月"+selDay+"日"+" "+timeStr;
			}
		}else{
			//MM月dd日
			dateTimeStr =selMonth+"月"+selDay+"日"+" "+timeStr;
		}
		return dateTimeStr ;
	}
	/**
	 * Same labels as formatRelativeDateTime, but the fields are read through a Calendar and logged
	 * with DebugLog first, and the month and day are padded to two digits, as in "03月07日 09:05".
	 */
	public static String formatRelativeDay(long time){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int selYear = calendar.get(Calendar.YEAR) ;
		int selMonth = calendar.get(Calendar.MONTH)+1 ;
		int selDay = calendar.get(Calendar.DATE) ;
		int h = calendar.get(Calendar.HOUR_OF_DAY) ;
		int m = calendar.get(Calendar.MINUTE) ;
		int s = calendar.get(Calendar.SECOND) ;
		 DebugLog.logError(selYear + "年"+ (selMonth+0) +"月" +selDay+ "日" + h+"时" +m+"分"+s+"秒");
		 DebugLog.logError("=================之前moth+1==============================");
		String timeStr = "" ;
		// Hours and minutes are zero-padded here; formatRelativeDateTime pads only minutes. Other years
		// still show only month and day.
		int hour = h ; 
		int min = m ;
		
		// 0->00
		if(hour<10){
			timeStr= "0"+hour +":";
		}else{
			timeStr= hour +":";
		}
		if(min<10){
			timeStr += "0"+min ;
		}else{
			timeStr += min ;
		}
		
		// 当前时间日期
		Calendar calendarNow = Calendar.getInstance();
		long curYear = calendarNow.get(Calendar.YEAR);
		long curMonth = calendarNow.get(Calendar.MONTH)+1;
		long curDay =  calendarNow.get(Calendar.DATE);
		
		// 生成最终显示格式,今天,昨天,日期 xx月xx日,年份
		
		String dateTimeStr = null ;
		String month = null ;
		String day = null ;
		
		// The calendar is moved back a day only after curYear, curMonth and curDay have been
		// copied out, so it can be used to test for yesterday while today's values are kept.
		calendarNow.add(Calendar.DATE, -1);
		if (selYear == calendarNow.get(Calendar.YEAR) && selMonth == calendarNow.get(Calendar.MONTH) + 1
				&& selDay == calendarNow.get(Calendar.DATE)) {
			dateTimeStr = "昨天 "+timeStr;
		} else if(curYear==selYear){
			if(selMonth== curMonth){
				if(selDay== curDay) {
					dateTimeStr = "今天 "+timeStr;
				}else if(selDay== --curDay){
					dateTimeStr = "昨天 "+timeStr;
				}else{
					if(selMonth<10){
						month ="0"+selMonth+"" ;
					}else{
						month = selMonth +"";
					}
					if(selDay<10){
						day ="0"+selDay+"" ;
					}else{
						day = selDay+""; 
					}
					dateTimeStr = month+"月"+day+"日"+" "+timeStr;
				}
			}else{
				if(selMonth<10){
					month ="0"+selMonth+"" ;
				}else{
					month = selMonth +"";
				}
				if(selDay<10){
					day ="0"+selDay+"" ;
				}else{
					day = selDay+""; 
				}
				dateTimeStr = month+"月"+day+"日"+" "+timeStr;
			}
		}else{
			if(selMonth<10){
				month ="0"+selMonth+"" ;
			}else{
				month = selMonth +"";
			}
			if(selDay<10){
				day ="0"+selDay+"" ;
			}else{
				day = selDay+""; 
			}
			dateTimeStr = month+"月"+day+"日"+" "+timeStr;
		}
		return dateTimeStr ;
	}
	/**
	 * 对日期的加减
	 *
	 * @param date 日期格式:2004-01-01
	 * @param i    为正数则增加天,为负数则为减少天
	 * @return sql.date
	 */
	public static java.sql.Date addDaysToDate(String date, int i) {

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		java.sql.Date d;
		Calendar calst;

		try {
			df.setLenient(false);
			d = new java.sql.Date(df.parse(date).getTime());
			calst = new GregorianCalendar();
			calst.setTime(d);
			int year = calst.get(Calendar.YEAR);
			int month = calst.get(Calendar.MONTH);
			int day = calst.get(Calendar.DATE);
			calst.set(Calendar.YEAR, year);
			calst.set(Calendar.MONTH, month);
			calst.set(Calendar.DATE, day + i);

		} catch (ParseException e) {
			throw new RuntimeException("time change error");
		}

		return new java.sql.Date(calst.getTimeInMillis());
	}

	/**
	 * 对月份的加减
	 *
	 * @param date 日期格式:2004-01
	 * @param i    为正数则增加月,为负数则为减少月
	 * @return sql.date
	 */
	public static java.sql.Date addMonthsToDate(String date, int i) {

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
		java.sql.Date d;
		Calendar calst;

		try {
			df.setLenient(false);
			d = new java.sql.Date(df.parse(date).getTime());
			calst = new GregorianCalendar();
			calst.setTime(d);
			int year = calst.get(Calendar.YEAR);
			int month = calst.get(Calendar.MONTH);
			int day = calst.get(Calendar.DATE);
			calst.set(Calendar.YEAR, year);
			calst.set(Calendar.MONTH, month + i);

		} catch (ParseException e) {
			throw new RuntimeException("time change error");
		}

		return new java.sql.Date(calst.getTimeInMillis());
	}

	public static synchronized String getCurrentDateTimeString() {
		Date d = new Date(System.currentTimeMillis());
		return dateTimeFormat.format(d);
	}

	/**
	 * Gives yyyy-MM-dd HH:mm:ss in the default zone, the same text that toIsoDateTime and
	 * toChineseMonthDayTime parse.
	 */
	public static synchronized String formatDateTime(long millis) {
		Date d = new Date(millis);
		return dateTimeFormat.format(d);
	}

	public static String getCurrentTimeMillis() {
		return System.currentTimeMillis() + "";
	}

    /**
     * Uses the public shared dateFormat, so any zone set on it applies here.
     */
    public static String formatDate(long millis) {
        String date = null;
        date = dateFormat.format(new Date(millis));
        return date ;
    }

	/**
	 * Parses in the device's default zone with its own format instance, so the same text gives
	 * different millisecond values in different zones. Malformed text throws ParseException to the
	 * caller.
	 */
	public static String getTimeDifferenceFromEpoch(String startDate)
            throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = df.parse(startDate);
		// The result is the absolute difference in milliseconds from the epoch.
		Date epoch1970 = new Date(0);

		long dateTime = date.getTime() - epoch1970.getTime() > 0 ? date.getTime()
				- epoch1970.getTime()
				: epoch1970.getTime() - date.getTime();

		return String.valueOf(dateTime);
	}

	/**
	 * @param timeStamp(秒为单位)
	 */
	public static String formatElapsedSeconds(double timeStamp) {

		int hours = (int) (timeStamp / (3600));
		int minutes = (int) (timeStamp % 3600 / 60);
		int seconds = (int) (timeStamp % 3600 % 60);

		String hour = hours < 10 ? "0" + hours : ("" + hours);
		String min = minutes < 10 ? "0" + minutes : ("" + minutes);
		String second = seconds < 10 ? "0" + seconds : ("" + seconds);
		String strTimer = hour + ":" + min + ":" + second;
		return strTimer;
	}

}
