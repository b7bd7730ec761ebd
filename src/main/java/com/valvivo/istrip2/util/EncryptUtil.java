/*
 * Static helpers with no shared state. They build MD5 hex digests and convert halfwidth text to
 * fullwidth. They move server time strings between the "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" and
 * dotted forms, and build relative "time ago" labels. They also clean address text, check external
 * storage and shorten long strings. Each call creates its own SimpleDateFormat, so callers on
 * different threads share no formatter. Most parse or format failures are logged or printed, and
 * the method then returns an empty string, the current time or a default flag rather than
 * throwing.
 */
package com.valvivo.istrip2.util;

import android.os.Environment;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * @Description: 服务器交互收到的字符串加密类
 */
public class EncryptUtil {
	/**
	 * Returns the MD5 digest of the string's bytes in the platform default charset as 32 uppercase
	 * hex characters. A missing MD5 provider is printed and then rethrown to the caller.
	 */
	public static String encrypt(String inStr) throws Exception {
		MessageDigest md = null;
		String outStr = null;
		try {
			md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(inStr.getBytes());
			outStr = byte2hex(digest);
		}
		catch (NoSuchAlgorithmException e){
			e.printStackTrace();
			throw e;
		}
		return outStr;
	}

	private static String byte2hex(byte[] b) {
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF stops sign extension, so byte -1 gives "ff" and not "ffffffff".
			// One-digit results such as 0x0A ("a") get a leading zero, so every byte takes exactly
			// two characters.
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1)
				hs += ("0" + stmp);
			else
				hs += stmp;
		}
		return hs.toUpperCase();
	}

	/**
	 * @Description: 半角字符转换为全角字符
	 */
	public static String ToSBC(String input) {
		// Null is replaced by an empty string, so null and empty input both come back as "".
		if (input == null)
			input = "";
		else if (input.length() == 0)
			return input;

		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// Space maps to the ideographic space U+3000. Other chars from 33 to 126 shift by 65248
			// into the fullwidth block, e.g. 'A' (0x41) becomes U+FF21. Control chars and chars
			// from 127 up are kept as they are.
			if (c[i] == ' ') {
				c[i] = '\u3000';
			}
			else if (c[i] > ' ' && c[i] < '\177')
				c[i] = (char) (c[i] + 65248);

		}
		return new String(c);
	}

	/**
	 * @Description: 验证正则
	 */
	public static boolean isValidate(String regex, String str) {
		// String.matches needs the whole string to match the pattern, not just a substring of it.
		return str.matches(regex);
	}

	/**
	 * @Description: 格式化输出时间
	 */
	public static String CreateFormat(Date date, String title) {
		String result = "";
		SimpleDateFormat beginFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			// Formatting a null date throws inside format; the catch logs it, and the method
			// returns the title alone.
			result = beginFormat.format(date);
		}
		catch (Exception e) {
			Log.e("format time", String.valueOf(e.getMessage()));
		}
		return title + result;
	}

	/**
	 * @Description: 格式化输出远程服务器时间
	 */
	public static String StringDateFormat(String date) {
		String result = "";
		// Null or empty input returns "" without trying to parse.
		if (date == null || date.length() == 0) {
			return result;
		}
		SimpleDateFormat beginFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat endFormat = new SimpleDateFormat("yyyy-MM-dd");

		try {
			// parse requires both the date and the time part, but it ignores text after them.
			// Input holding only a date fails, is logged, and yields "".
			Date beginDate = beginFormat.parse(date);
			result = endFormat.format(beginDate);
		}
		catch (Exception e) {
			Log.e("StringDateFormat", String.valueOf(e.getMessage()));
			result = "";
		}
		return result;
	}

	/**
	 * @Description: 格式化输出列表时间
	 */
	public static String listFormatDate(Date date, String title) {
		long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数   
		long nh = 1000 * 60 * 60;// 一小时的毫秒数   
		long nm = 1000 * 60;// 一分钟的毫秒数   
		long ns = 1000;// 一秒钟的毫秒数

		String result = "";
		Date nowDate = new Date();
		SimpleDateFormat beginFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String strNow = beginFormat.format(nowDate);
		String strDate = beginFormat.format(date);
		SimpleDateFormat endFormat = new SimpleDateFormat("MM月dd日");
		long ldate = 0;
		try {
			// Both times are formatted and parsed back, so their milliseconds are dropped and the
			// difference is in whole seconds. A parse failure leaves ldate at 0, which gives an
			// empty result.
			ldate = beginFormat.parse(strNow).getTime()
					- beginFormat.parse(strDate).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A date in the future gives a negative difference and is shown as "a few seconds ago".
		// The title is prepended only in the month/day branch.
		if (ldate < 0) {
			result = "几秒前";
		}
		else if (ldate > nd) {
			return title + endFormat.format(date);
		}
		else if (ldate > nh) {
			// Division truncates, so 2.5 hours (9,000,000 ms) shows as "2小时前". Exactly one day
			// (86,400,000 ms) is not greater than nd, so it lands here as "24小时前".
			result = String.valueOf((int) (ldate / nh)) + "小时前"; // 得到相差的小时数
		}
		else if (ldate > nm) {
			result = String.valueOf((int) (ldate / nm)) + "分钟前";
		}
		else if (ldate > ns) {
			// A difference of one second or less, including 0, matches no branch and returns "".
			result = String.valueOf((int) (ldate / ns)) + "秒前";
		}
		return result;

	}

	/**
	 * @Description: 地址正则替换
	 */
	public static String RexAddress(String str) {

		// Removes ASCII commas, newlines and all regex whitespace anywhere in the string, not only
		// at the ends.
		String regEx = "[,\n\\s]";
		Pattern p = Pattern.compile(regEx);
		String strAddress = p.matcher(str).replaceAll("").trim();
		return strAddress;
	}

	/**
	 * @Description: 时间格式化 
	 */
	public static Date StringToDate(String date) {
		Date dt = new Date();
		// Empty input, or input that fails to parse, returns the current time from the initial
		// value. Null input throws at length().
		if (date.length() == 0) {
			dt = new Date();
		}
		else {
			SimpleDateFormat beginFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				dt = beginFormat.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return dt;
	}

	/**
	 * @Description: 判断sdcard是否存在
	 */
	public static boolean isExistSD() {
		// True only for the MEDIA_MOUNTED state, so a read-only or removed card gives false.
		boolean result = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		return result;
	}

	/**
	 * @Description: 格式化程序中的日期
	 */
	public static String StrDataFormatForTrip(String date) {
		String result = "";
		Date dateFormat = new Date();
		if (date == null) {
			return result;
		}
		else if (date.length() == 0) {
			return result;
		}

		// Converts "yyyy-MM-dd" to "yyyy.MM.dd". Null, empty or unparseable input returns "".
		SimpleDateFormat beginFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat endFormat = new SimpleDateFormat("yyyy.MM.dd");

		try {
			Date dt = beginFormat.parse(date);
			result = endFormat.format(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @Description: 将字符串日期转换成时间
	 */
	public static Date StringToDateForTrip(String date) {
		Date dt = new Date();
		// Same fallback as StringToDate, but it parses a date only, so the result is midnight of
		// that day.
		if (date.length() == 0) {
			dt = new Date();
		}
		else {
			SimpleDateFormat beginFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				dt = beginFormat.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return dt;
	}

	/**
	 * @Description: 将时间格式化成字符串
	 */
	public static String StringToDateForTrip(Date date) {
		String strDate = "";
		try {
			// Formats as month.day. A null date is caught and logged, and "" is returned.
			SimpleDateFormat beginFormat = new SimpleDateFormat("MM.dd");
			strDate = beginFormat.format(date);
		} catch (Exception e) {
			Log.e("StringToDateForTrip", String.valueOf(e.getMessage()));
		}
		return strDate;
	}

	/**
	 * @Description: 比较开始日期与结束日期
	 */
	public static boolean compareStringDate(String startDate, String endDate) {
		boolean result = true;
		SimpleDateFormat beginFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date start = beginFormat.parse(startDate);
			Date end = beginFormat.parse(endDate);
			// Equal dates count as valid. A parse failure on either string also leaves the result
			// true.
			if (start.getTime() > end.getTime()) {
				result = false;
			}
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @Description: 校验字符串，判断其是否需要省略展示
	 */
	public static String FormatString(String oldStr) {
		String str = oldStr;
		// Strings of 45 or more characters keep their first 44 characters and gain six dots. For
		// example, a 45-character string becomes 50 characters. Null and shorter strings pass
		// through unchanged.
		if (str != null && str.length() >= 45) {
			str = str.substring(0, 44) + "......";
		}
		return str;
	}
}
