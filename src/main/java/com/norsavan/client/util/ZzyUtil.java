/*
 * Static helpers for an Android mail client: dialogs and toasts, string and address formatting,
 * date text, Chinese sorting and initials, network and traffic-limit checks, a contacts lookup,
 * and the startup sequence in restartSystem. The class keeps no state of its own. It reads and
 * writes shared flags in GlobleData (isNetConnect, isOnline, currentContext, serviceIntent,
 * sequence). The address helpers build on getEmailPersonName and DataUtils.getEmailAddress. Most
 * parsing and I/O helpers catch their exceptions, log the full stack trace through dumpThrowable,
 * and return a fallback value instead of throwing.
 */
package com.norsavan.client.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.norsavan.client.ActivityContext;
import com.norsavan.client.NotificationHelper;
import com.norsavan.client.R;
import com.norsavan.client.WSClientActivity;
import com.norsavan.client.XMLReader;
import com.norsavan.client.database.DatabaseHelper;
import com.norsavan.client.database.SystemPropertyDB;
import com.norsavan.client.dbpojo.SystemProperty;
import com.norsavan.client.service.MailService;
import com.norsavan.client.setting.FolderAdapter;
import com.norsavan.client.traffic.TrafficHelper;
import com.norsavan.data.GlobleData;
import com.norsavan.data.GloblePathFunction;
import com.norsavan.data.ServerSetting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.kobjects.base64.Base64;
import org.calneno.server.data.DataUtils;
import org.calneno.server.data.PasswordConvertor;

public class ZzyUtil {
	/**
	 * Shared log4j logger; every catch block that logs passes it the text from dumpThrowable
	 * rather than just the message.
	 */
	private static final Logger logger = Logger.getLogger(ZzyUtil.class);
	/**
	 * 创建弹出出窗口,一般的警告消息
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            弹出出窗口标题
	 */
	public static AlertDialog.Builder createADBuilder(Context context,
			String title) {
		return new AlertDialog.Builder(context).setTitle(title);
	}

	/**
	 * Takes a string resource id for the title instead of literal text.
	 */
	public static AlertDialog.Builder createADBuilder(Context context,
			int title) {
		return new AlertDialog.Builder(context).setTitle(title);
	}

	/**
	 * 创建弹出出窗口,一般的警告消息
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            弹出出窗口标题
	 * @param message
	 *            弹出窗口内容
	 */
	public static AlertDialog.Builder createADBuilder(Context context,
			String title, String message) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(
				message);
	}

	public static AlertDialog.Builder createADBuilder(Context context,
			int title, int message) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(
				message);
	}

	/**
	 * 显示弹出出窗口,一般的警告消息
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            弹出出窗口标题
	 * @param message
	 *            弹出窗口内容
	 */
	public static void showAlertDialog(Context context, String title,
			String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.show();
	}

	public static void showAlertDialog(Context context, int title, int message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.show();
	}

	/**
	 * 初始化Toast
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            Toast内容
	 * @param isShort
	 *            是否显示时间较短
	 */
	public static Toast createToast(Context context, String text, boolean isShort) {
		// Only builds the toast; the caller must still call show() on the result.
		if (isShort)
			return Toast.makeText(context, text, Toast.LENGTH_SHORT);
		return Toast.makeText(context, text, Toast.LENGTH_LONG);
	}

	public static Toast createToast(Context context, int text, boolean isShort) {
		if (isShort)
			return Toast.makeText(context, text, Toast.LENGTH_SHORT);
		return Toast.makeText(context, text, Toast.LENGTH_LONG);
	}

	/**
	 * 显示Toast
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            Toast内容
	 * @param isShort
	 *            是否显示时间较短
	 */
	public static void showToast(Context context, String text, boolean isShort) {
		if (isShort)
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showToast(Context context, int text, boolean isShort) {
		if (isShort)
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Wraps the two values as "[front/back]", e.g. "3" and "10" give "[3/10]".
	 */
	public static String getKuangString(String frontNum, String backNum) {
		return "[" + frontNum + "/" + backNum + "]";
	}

	/**
	 * 过虑掉特殊符号
	 * 
	 * @param str
	 *            源字符串
	 * @return
	 */
	public static String stringFilter(String str) {
		// The character class covers ASCII punctuation and full-width punctuation; the ASCII
		// hyphen and brackets are escaped so they are not read as ranges. Letters, digits and
		// inner spaces survive, e.g. "a-b_c! d" becomes "abc d" before the trim.
		String regEx = "[\""
				+ "`~!@#$%^&*()+\\-=|{}':;',\\[\\].<>/?~！@#￥%……_*（）——+|{}【】‘；：”“’。，、？" + "]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	/**
	 * Adds "..." only when the text is cut, e.g. "abcdef" with 3 gives "abc..." while "abc" stays
	 * unchanged.
	 */
	public static String shortStringByLength(String srcStr, int maxLength) {
		String result = srcStr;
		if (srcStr.length() > maxLength) {
			result = srcStr.substring(0, maxLength) + "...";
		}
		return result;
	}

	public static boolean isInList(String src, String[] srcList) {

		for (int i = 0; i < srcList.length; i++) {
			if (src.equals(srcList[i])) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * The indent grows with the number of dot-separated segments: one space for the first and four
	 * more for each further one, so "a.b.c" gives 9 spaces.
	 */
	public static String getSplitMark(String name){
		 String temp="";
		for( int i=0;i<name.split("\\.").length;i++){
			if(i==0){
				temp=" "+temp;
			}else{
				 temp="    "+temp;
			}
		}
		return temp;
	}

	/**
	 * 
	 * @param 检测手机网络是否连接
	 * @return boolean
	 */
	public static boolean isConnected(Context context) {
		// The context is not used; this returns the cached global flag instead of asking the
		// system, unlike isSystemNetAvailable.
		return GlobleData.isNetConnect;
	}

	/**
	 * 
	 * @param 检测手机网络是否连接
	 * @return boolean
	 */
	public static boolean isSystemNetAvailable(Context context) {
		// Asks ConnectivityManager directly; a null active network (no connection at all) counts
		// as unavailable.
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		return (info != null && info.isAvailable() && info.isConnected());
	}

	public static boolean isNetAvailable() {
		// Requires both cached flags, so a device that is connected but not marked online still
		// returns false.
		return GlobleData.isNetConnect && GlobleData.isOnline;
	}

	// 复制邮件地址数组
	public static String[] FilterStringArry(String[] s) {

		String[] temp = new String[s.length];
		for (int i = 0; i < s.length; i++) {

			if (-1 != s[i].lastIndexOf("<") && -1 != s[i].lastIndexOf(">")) {
				temp[i] = s[i];

			} else {
				temp[i] = s[i];
			}
		}
		return temp;
	}

	// 在整型数组中查找某个元素，如果有该元素，返回该元素的下标，如果没有，返回0
	public static int locArray(int[] array, int val) {
		int i;
		for (i = 0; i < array.length; i++) {
			if (array[i] == val) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Input filter that rejects any further insertion once the field already holds 20 or more
	 * characters, and otherwise strips the punctuation removed by stringFilter from the inserted
	 * text.
	 */
	public static class MyInputFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Returning "" replaces the inserted text with nothing, which is how typing is blocked
			// at the limit.
			return dest.length() >= 20 ? "" : stringFilter(source.toString());
		}
	}

	// 在数组中查找某个元素的位置，如果没有，返回0
	public static int locArray(String[] array, String val) {
		int i;
		for (i = 0; i < array.length; i++) {
			if (array[i].equals(val)) {
				return i;
			}
		}
		return 0;
	}

	// 强制转化成整型数字，如果出错，返回defaultVal
	public static int myParseInt(String val, int defaultVal) {
		try {
			// Any parse failure, including a null or non-numeric string such as "12x", leaves
			// defaultVal as it was and is logged.
			defaultVal = Integer.parseInt(val);
		} catch (Exception ex) {
			logger.error(dumpThrowable(ex));

		}
		return defaultVal;
	}

	public static boolean myParseBool(int val) {
		// Maps 0 to true and every other value to false.
		return val == 0 ? true : false;
	}

	public static String randomString(int num) {
		String s = "";
		for (int i = 0; i < num; i++) {
			// Each pass appends one decimal digit from 0 to 9, so the result has exactly num
			// characters and may start with 0.
			s = s + (int) (Math.random() * 10);
		}
		return s;
	}

	public static String formatDate(Date date) {
		// c holds the current time and cc holds the given date; the year and day-of-month fields
		// are compared between the two.
		Calendar c = Calendar.getInstance();
		Calendar cc = Calendar.getInstance();
		cc.setTime(date);
		StringBuffer sb = new StringBuffer();

		int year = cc.get(Calendar.YEAR);
		if (year == c.get(Calendar.YEAR)) {
			sb.append(year + "-");
			int day = cc.get(Calendar.DAY_OF_MONTH);
			if (day == c.get(Calendar.DAY_OF_MONTH)) {
				sb.append((cc.get(Calendar.MONTH) + 1) + "-" + day + " ");
			}
		}
		sb.append(date.getHours() + ":" + date.getMinutes());
		return sb.toString();
	}

	// 格式化日期，如果是当天，就只保留时间部分，如果是今年的其他日子，就去掉年份，否则原样返回
	public static String formatDate(String date) {
		try {
			Calendar ca = Calendar.getInstance();
			String[] str = date.split("-");
			// 把全年全月全日分出来
			String[] time = str[2].split(" ");
			// 分成日和时间两部分
			try {
				// On the current day only the time part is returned; on another day of the current
				// year the year is dropped ("MM-dd HH:mm"); in other years the input is returned
				// unchanged.
				if (Integer.parseInt(str[0]) == ca.get(Calendar.YEAR)) {
					if (Integer.parseInt(str[1]) == (ca.get(Calendar.MONTH) + 1)
							&& Integer.parseInt(time[0]) == ca.get(Calendar.DAY_OF_MONTH)) {
						date = time[1];
					} else {
						date = str[1] + "-" + str[2];
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				logger.error(dumpThrowable(ex));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error(dumpThrowable(ex));

		}
		return date;
	}

	/**
	 * @param 判断字符串是否相等，如果两个字符串都是null，就认为相等
	 * @return
	 */
	public static boolean stringEquals(String s1, String s2) {
		// null and "" are treated as equal in either order; otherwise this is a normal equals, so
		// ("", "") is true and (null, "x") is false.
		if (s1 == null && s2 == null)
			return true;
		if (s1 != null && s1.length() == 0 && s2 == null)
			return true;
		if (s2 != null && s2.length() == 0 && s1 == null)
			return true;
		return s1 != null && s1.equals(s2);
	}

	public static long myParseLong(String val, long defaultVal) {
		try {
			// Same fallback rule as myParseInt, but for long values.
			defaultVal = Long.parseLong(val);
		} catch (Exception ex) {
			logger.error(dumpThrowable(ex));


		}
		return defaultVal;
	}

	/**
	 * 转义HTML特殊字符，并把换行转换成<br/>
	 * 
	 * @param s
	 *            源字符串
	 * @return
	 */
	public static String formatSpecialString(String s) {
		// The ampersand must be replaced first; otherwise the "&" inside "&lt;" and the other new
		// entities would be escaped a second time.
		return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;")
				.replaceAll("\n", "<br/>");

	}

	public static String[] pushFolderConvertToArray(String pushFolderStr) {
		// A null or empty setting defaults to a single INBOX folder.
		String[] result = { "INBOX" };
		if (pushFolderStr != null && !pushFolderStr.equals("")) {
			result = pushFolderStr.split(",");
		}

		return result;
	}

	public static String pushFolderConvertToString(String[] pushFolderArr) {
		String result = "";
		if (pushFolderArr != null && pushFolderArr.length > 0) {
			for (int i = 0; i < pushFolderArr.length; i++) {
				// Each name is followed by a comma, e.g. {"INBOX","Sent"} gives "INBOX,Sent,".
				// String.split drops the trailing empty part, so pushFolderConvertToArray reads it
				// back as two names.
				result += pushFolderArr[i] + ",";
			}

		} else {
			return result;

		}
		return result;
	}

	public static int getResByColorCode(int colorCode) {
		// Codes 0 to 4 map to c_1 through c_5; any other code keeps the c_1 default.
		int i = R.drawable.c_1;
		switch (colorCode) {
		case 0:
			i = R.drawable.c_1;
			break;
		case 1:
			i = R.drawable.c_2;
			break;
		case 2:
			i = R.drawable.c_3;
			break;
		case 3:
			i = R.drawable.c_4;
			break;
		case 4:
			i = R.drawable.c_5;
			break;
		default:
			break;
		}
		return i;
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// The adapter must be a FolderAdapter; any other adapter type makes this cast throw
		// ClassCastException.
		FolderAdapter listAdapter = (FolderAdapter) listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height,
			// which is then summed.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows, e.g. 3 rows of 40px with 2px dividers give
		// 124px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listAdapter.notifyDataSetChanged();
	}

	public static String getSeq() {

		// Appends the global sequence value to a random string from DataUtils and passes the
		// result, with 12, to PasswordConvertor.convert.
		return PasswordConvertor.convert(DataUtils.randomString() + GlobleData.sequence, 12);
	}

	public static List<Ringtone> getRingtoneList(Context mContext, int type) {

		List<Ringtone> resArr = new ArrayList<Ringtone>();
		RingtoneManager manager = new RingtoneManager(mContext);
		manager.setType(type);
		// The manager's cursor lists the ringtones of the requested type; getRingtone(i) loads the
		// one at each cursor position.
		Cursor cursor = manager.getCursor();
		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			resArr.add(manager.getRingtone(i));
		}
		return resArr;
	}

	/**
	 * 获取邮件用户名字
	 * 
	 * @param 邮件地址
	 * @param 是否显示短的名字
	 * @param 名字
	 * @return 名字
	 */
	public static String getEmailPersonName(String fullName, boolean isShort, String name) {
		// This flag is never set to true, so only the two branches for contacts not found are
		// taken.
		boolean isInContect = false;
		if (isShort) {
			if (!isInContect) {
				// Short form: a non-empty name wins. Without one, a bare address gives its part
				// before "@", and "Name <addr>" gives the text before the last "<".
				if (name != null && !"".equals(name))
					return name;
				else {
					int idx1 = fullName.lastIndexOf('<');
					if (-1 == idx1) {
						String[] sonName = fullName.split("@");
						if (sonName.length > 1) {
							return sonName[0];
						} else {
							return fullName;
						}
					}

					char[] a = fullName.toCharArray();
					int end = fullName.length();
					// Scans backwards for the last "<"; end then indexes it, so the substring
					// keeps any space before the bracket.
					for (int i = a.length; i > 0; i--) {
						end = i - 1;
						if (a[end] == '<') {
							break;
						}
					}
					// A "<" at position 0 leaves end at 0, and a single space is returned as the
					// name.
					if (fullName != null && end > 0) {
						return fullName.substring(0, end);
					} else {
						return " ";
					}
				}
			}
		} else {
			if (!isInContect) {
				// Long form: a bare address becomes "name<address>", using the given name or else
				// the part before "@". Text that already contains "<" is returned unchanged.
				int idx1 = fullName.indexOf('<');
				if (-1 == idx1) {
					if (name != null && !"".equals(name))
						return name + "<" + fullName + ">";
					else {
						String[] sonName = fullName.split("@");
						if (!"".equals(fullName))
							return sonName[0] + "<" + fullName + ">";
						else
							return fullName;
					}
				}
				return fullName;
			}
		}
		return "getEmailPersonName出错了！";

	}

	public static boolean isEmailHasName(String email) {
		boolean has = false;
		// Any "<" anywhere in the text counts as having a display name.
		int idx1 = email.lastIndexOf('<');
		if (-1 != idx1) {
			has = true;
		}
		return has;
	}

	/**
	 * 格式化邮件信息列表界面中的发送时间
	 * 
	 * @return
	 */
	public static String formatDateForShowMessage(Date date, boolean isShort) {
		try {
			Calendar setCa = Calendar.getInstance();
			// A null date is shown as the current time instead of failing.
			if (null != date) {
				// 如果日期不为空，则设置成日期
				setCa.setTime(date);
			} else {
				// 如果日期为空，设置成当前系统时间
				setCa.setTime(new Date());
			}
			int year = setCa.get(Calendar.YEAR);
			int month = setCa.get(Calendar.MONTH) + 1;
			int day = setCa.get(Calendar.DAY_OF_MONTH);

			int hour = setCa.get(Calendar.HOUR_OF_DAY);
			int minute = setCa.get(Calendar.MINUTE);
			int second = setCa.get(Calendar.SECOND);

			int weekday = setCa.get(Calendar.DAY_OF_WEEK);

			String yearStr = year + "";
			String monthStr;
			String dayStr;
			String hourStr;
			String minuteStr;
			String secondStr;

			// Each field below 10 gets a leading zero, so month 3 becomes "03" and minute 5
			// becomes "05".
			if (month > 9) {
				monthStr = month + "";
			} else {
				monthStr = "0" + month;
			}
			if (day > 9) {
				dayStr = day + "";
			} else {
				dayStr = "0" + day;
			}
			if (hour > 9) {
				hourStr = hour + "";
			} else {
				hourStr = "0" + hour;
			}
			if (minute > 9) {
				minuteStr = minute + "";
			} else {
				minuteStr = "0" + minute;
			}
			if (second > 9) {
				secondStr = second + "";
			} else {
				secondStr = "0" + second;
			}

			String weekdayStr = changeWeekDayToChinese(weekday);

			try {

				// Short form is "MM-dd HH:mm:ss"; long form adds the year in front and the Chinese
				// weekday in parentheses.
				if (isShort) {
					return monthStr + "-" + dayStr + " " + hourStr + ":" + minuteStr + ":" + secondStr;

				} else {
					return yearStr + "-" + monthStr + "-" + dayStr + " " + hourStr + ":" + minuteStr + ":" + secondStr
							+ "(" + weekdayStr + ")";

				}
			} catch (Exception ex) {
				ex.printStackTrace();
				logger.error(dumpThrowable(ex));

				return date.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error(dumpThrowable(ex));

			return date.toString();
		}

	}

	/**
	 * 将星期标识符转换成为中文
	 * 
	 * @param weekday
	 * @return
	 */
	public static String changeWeekDayToChinese(int weekday) {
		String s;
		// Follows Calendar.DAY_OF_WEEK numbering, where 1 is Sunday and 7 is Saturday; any other
		// value gets a fallback text.
		switch (weekday) {
		case 1:
			s = "星期天";
			break;
		case 2:
			s = "星期一";
			break;
		case 3:
			s = "星期二";
			break;
		case 4:
			s = "星期三";
			break;
		case 5:
			s = "星期四";
			break;
		case 6:
			s = "星期五";
			break;
		case 7:
			s = "星期六";
			break;

		default:
			s = "这星期坑爹啊！";
			break;
		}
		return s;
	}

	/**
	 * Subtracted from each GB2312 byte to turn the two encoded bytes into a section number and a
	 * position number.
	 */
	static int GB_SP_DIFF = 160;
	// 存放国标一级汉字不同读音的起始区位码
	static int[] secPosValueList = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635,
			3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5600 };
	// 存放国标一级汉字不同读音的起始区位码对应读音
	static char[] firstLetter = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r',
			's', 't', 'w', 'x', 'y', 'z' };

	/**
	 * 获取单个汉字的首字母
	 * 
	 * @param ch
	 * @return
	 */
	public static char getFirstLetter(String ch) {
		char t = ch.charAt(0);

		// ASCII letters are returned unchanged, without encoding.
		if ((t >= 97 && t <= 122) || (t >= 65 && t <= 90)) {
			return t;
		}
		byte[] bytes = new byte[2];
		try {
			bytes = ch.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			logger.error(dumpThrowable(e));
		}

		char result = '-';
		for (int i = 0; i < bytes.length; i++)// 将编码字节转换为区位码
		{
			// Java bytes are signed, but the subtraction wraps modulo 256, so a byte at or above
			// 160 ends up at its unsigned value minus 160.
			bytes[i] -= GB_SP_DIFF;
		}

		// The section number is scaled by 100 and the position added, e.g. section 16 and position
		// 50 give 1650.
		int secPosValue = bytes[0] * 100 + bytes[1];
		for (int i = 0; i < 23; i++) {
			// Finds the half-open range that holds the value: 1650 lies in [1637, 1833), so index
			// 1 gives 'b'. Values below the first bound or at or above the last leave the result
			// as '-'.
			if (secPosValue >= secPosValueList[i] && secPosValue < secPosValueList[i + 1]) {
				result = firstLetter[i];
				break;
			}
		}
		return result;

	}

	// 按中文排序规则比较两个字符串
	public static int compareFixedString(String firstStr, String secondStr) {

		int i = 0;
		// Equal strings return 0. Otherwise the pair is sorted with the China-locale Collator,
		// giving -1 when firstStr comes first and 1 otherwise.
		if (!firstStr.equals(secondStr)) {
			Collator cmp_ch = Collator.getInstance(java.util.Locale.CHINA);
			String[] array_ch = { firstStr, secondStr };
			java.util.Arrays.sort(array_ch, cmp_ch);
			// A stable sort keeps firstStr first when the collator ranks the two strings as equal,
			// so that case also returns -1.
			i = (firstStr.equals(array_ch[0]) ? -1 : 1);

		}
		return i;
	}

	// 按中文排序规则排序字符串数组
	public static String[] getFixedSortString(String[] srcStrArray) {

		Collator cmp_ch = Collator.getInstance(java.util.Locale.CHINA);
		// Sorts the passed array in place; the returned reference is that same array.
		java.util.Arrays.sort(srcStrArray, cmp_ch);
		return srcStrArray;

	}

	// 把dp转成对应设备的像素
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 11dp at density 1.5 gives
		// 16.5 + 0.5 = 17px.
		return (int) (dpValue * scale + 0.5f);
	}

	// 把设备像素px转成逻辑dp像素
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 
	 * @param 根据邮件地址列表获取联系人字符串
	 * @param to
	 * @return
	 */
	public static String getFullNameStrExcept(String[] strings, String exceptName) {
		// Null or empty input gives "". Every other entry ends with ";", including the last one.
		if (strings == null || strings.length < 1)
			return "";

		StringBuffer toSb = new StringBuffer();
		for (String to : strings) {
			// This is a substring test, so an exceptName that appears anywhere inside an entry
			// excludes that entry.
			if (!to.contains(exceptName))
				toSb.append(getEmailPersonName(to, false, null)).append(";");
		}
		return toSb.toString();
	}

	/**
	 * 
	 * @param 根据邮件地址列表获取联系人字符串
	 * @param to
	 * @return
	 */
	public static String getFullNameStr(String[] strings) {
		if (strings == null || strings.length < 1)
			return "";

		StringBuffer toSb = new StringBuffer();
		for (String s : strings) {
			// Each entry is expanded to the long "name<address>" form before it is joined.
			toSb.append(getEmailPersonName(s, false, null)).append(";");

		}
		return toSb.toString();
	}

	/**
	 * 空实现，不做任何操作
	 * 
	 * @param dbHelper
	 * @param db
	 */
	public static void closeDatabase(DatabaseHelper dbHelper, SQLiteDatabase db) {

	}

	/**
	 * 关闭数据库
	 * 
	 * @param context
	 */
	public static void closeDatabase(Context context) {

		// Closes the shared helper obtained for this context.
		DatabaseHelper dbHelper = DatabaseHelper.getDatabaseHelper(context);
		if (dbHelper != null) {
			dbHelper.close();
		}

	}

	public static String[] splitPersonStr(String str) {
		return str.split(";");
	}

	// 把 ex 里所有信息都输出到一个字符串并返回
	public static String dumpThrowable(Throwable ex) {
		StringWriter out = new StringWriter();
		// Writes the full stack trace, including causes, into memory so it can be logged as one
		// string.
		ex.printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	public static String getPhoneContactNameByEmail(Context context, String email) {
		String contactName = "";
		String contactId = "";
		// First finds an email data row whose address contains the given text (LIKE with wildcards
		// on both sides) and takes its raw contact id; a second query then reads that contact's
		// display name.
		String emailSelection = "mimetype='vnd.android.cursor.item/email_v2' AND data1 LIKE ?";

		Cursor emailCu = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { "raw_contact_id" }, emailSelection, new String[] { "%" + email + "%" }, null);

		// Only the first matching row is used when several contacts share the address.
		if (emailCu.moveToNext()) {
			contactId = String.valueOf(emailCu.getInt(0));
		}

		emailCu.close();

		if (contactId != null && !contactId.equals("")) {
			// The id comes from getInt, so it is always numeric text when it reaches this
			// selection.
			String contactNameSelection = "mimetype='vnd.android.cursor.item/name' and raw_contact_id=" + contactId;
			Cursor nameCu = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME }, contactNameSelection,
					null, null);
			if (nameCu.moveToNext()) {
				contactName = nameCu.getString(0);
			}
			nameCu.close();
		}

		// Returns "" when no email row or no name row is found.
		return contactName;
	}

	public static String getUniqueId(Context context) {
		// 返回唯一的用户ID;就是返回手机的IMEI
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Falls back from the device id to the SIM serial and then to the line number, moving on
		// whenever a value is null or empty.
		String uniqueId = telephonyManager.getDeviceId();
		if ("".equals(uniqueId) || null == uniqueId) {
			uniqueId = telephonyManager.getSimSerialNumber();
			if ("".equals(uniqueId) || null == uniqueId) {
				uniqueId = telephonyManager.getLine1Number();// 电话号码
			}
		}
		// The method never returns null; "" is used when all three sources are missing.
		if (null == uniqueId) {
			uniqueId = "";
		}
		return uniqueId;
	}

	public static boolean isOverFlow(long addsize, Context context) {
		String trafficPath = GloblePathFunction.getTrafficCount_path();
		if (null != trafficPath) {
			File path = new File(trafficPath);

			TrafficHelper.checkPathIsExisted(path);
			BufferedReader br = null;
			try {

				// The traffic file is read line by line: the first line is skipped, the second
				// holds comma-separated counters, the third is skipped, and the fourth holds the
				// limit.
				br = new BufferedReader(new FileReader(path), 8192);

				String[] m_t;// 当天流量的参数描述
				// 流量文件中，以行参数，表示写入对应的流量的值
				m_t = br.readLine().split(",");

				m_t = br.readLine().split(",");// 一共使用的流量值
				br.readLine();

				// 获得参数值
				long used = Math.abs(Long.parseLong(m_t[1]) + Long.parseLong(m_t[2]));
				long limit = Long.parseLong(br.readLine());
				// A limit of 0 means no cap, so nothing counts as over the limit.
				if (limit == 0) {
					return false;
				}
				br.close();
				// True only off Wi-Fi when the planned addition would reach the limit, e.g. used
				// 900, addsize 200 and limit 1000 gives true on mobile data.
				return used + addsize >= limit && !TrafficHelper.isWifi(context);

			} catch (Exception e) {
				e.printStackTrace();
				logger.error(dumpThrowable(e));

				return false;

			} finally {
				try {
					br.close();
				} catch (Exception ex2) {
				}
			}

		} else
			return false;

	}

	public static boolean isTrafficOver(Context context) {
		// Hands the check to TrafficHelper using the given context.
		return TrafficHelper.isOutOfTraffic(context);
	}

	public static boolean isTrafficOver() {
		String trafficPath = GloblePathFunction.getTrafficCount_path();
		if (null != trafficPath) {
			File path = new File(trafficPath);

			TrafficHelper.checkPathIsExisted(path);
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(path), 8192);

				// 第一行为当天流量的参数描述
				if (br == null || br.readLine() == null) {
					return false;
				}
				String[] m_t;
				m_t = br.readLine().split(",");// 一共使用的流量值
				br.readLine();

				// 获得参数值
				long used = Math.abs(Long.parseLong(m_t[1]) + Long.parseLong(m_t[2]));
				long limit = Long.parseLong(br.readLine());
				if (limit == 0) {
					br.close();
					return false;
				} else {
					br.close();
					// The Wi-Fi check needs a context, and only the globally stored current
					// context is available here; without it the result is false.
					if (GlobleData.currentContext != null) {
						if (used >= limit && !TrafficHelper.isWifi(GlobleData.currentContext)) {
							return true;
						} else {
							return false;
						}
					} else {
						// currentContext 为空，说明有异常情况发生

						return false;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				logger.error(dumpThrowable(e));

				return false;

			} finally {
				try {
					br.close();
				} catch (Exception ex2) {
				}
			}

		} else
			return false;

	}

	public static String extractName(String raw, String defaultValue) {

		String s = raw.trim();
		// A display name is only taken when "<" comes before "@", "@" comes before ">", and ">" is
		// the last character.
		int idx1 = s.lastIndexOf('>');
		int idx2 = s.lastIndexOf('@');
		int idx3 = s.lastIndexOf('<');
		if (idx3 < idx2 && idx2 < idx1) {
			if (s.length() == idx1 + 1) {
				String s1 = s.substring(0, idx3).trim();

				if (s1.length() != 0) {
					// Surrounding double quotes are removed, so a quoted name before the
					// angle-bracket address is returned without its quotes.
					if (s1.charAt(0) == '"' && s1.charAt(s1.length() - 1) == '"') {
						s1 = s1.substring(1, s1.length() - 1);
					}

					defaultValue = s1;
				}
			}
		}
		return defaultValue;
	}

	/**
	 * 合并两个邮箱字符串，地址相同的只保留一个
	 * 
	 * @param old
	 * @param newMail
	 * @return
	 */
	public static String deleteSameMail(String old, String newMail) {
		StringBuffer sb = new StringBuffer();
		String[] olds = old.split(";");
		String[] newMails = newMail.split(";");
		int old_length = olds.length;
		int new_length = newMails.length;

		// Each new entry whose address matches an old one replaces that old entry in place, and is
		// then marked with the text "null" so it is not appended a second time.
		for (int i = 0; i < new_length; i++) {
			int r = is_In_Old(olds, newMails[i]);
			if (r != -1) {
				olds[r] = newMails[i];
				newMails[i] = "null";
			}
		}

		for (int i = 0; i < old_length; i++) {
			// Old entries keep their order and come first; the remaining new entries follow. Each
			// one ends with ";".
			sb.append(olds[i] + ";");
		}
		for (int i = 0; i < new_length; i++) {
			if (!newMails[i].equals("null")) {
				sb.append(newMails[i] + ";");
			}
		}

		return sb.toString();
	}

	/**
	 * 判断新地址是否在老地址里
	 * 
	 * @param
	 * @return -1 意味着不在老地址里
	 */
	public static int is_In_Old(String[] olds, String new_word) {
		// Compares only the addresses pulled out by DataUtils.getEmailAddress, so display names do
		// not affect the match.
		String new_mail = DataUtils.getEmailAddress(new_word);
		int i;
		for (i = 0; i < olds.length; i++) {
			String old_mail = DataUtils.getEmailAddress(olds[i]);
			if (new_mail.equals(old_mail)) {
				return i;
			}
		}
		return -1;

	}

	public static String encodeFun(byte[] data) {
		return Base64.encode(data);

	}

	public static String decodeFun(String data) {

		// The decoded bytes are turned into text with the platform default charset.
		return new String(Base64.decode(data));

	}

	public static void restartSystem(Context context, SQLiteDatabase db) {

		// All database work below runs in a single transaction, which is committed only after
		// every step has finished.
		db.beginTransaction();
		GlobleData.isNetConnect = isConnected(context);
		// 启动程序则流量清零
		TrafficHelper.trafficCountZeroToday();
		SystemProperty sysProperty = SystemProperty.getSystemProperty();
		SystemPropertyDB sysDb = new SystemPropertyDB(db);
		// Default properties are inserted only when the email_subject_prefix row is missing, so
		// they are not inserted again on later starts.
		if (sysDb.findSystemPropertyByName("email_subject_prefix") == null) {
			sysDb.insertSystemProperty(sysProperty);
		}

		// Global data, server settings and the version check are loaded before the mail service is
		// started.
		XMLReader.readGlobleData(context, db);
		ServerSetting.getInstance().readServerSetting(context);

		ZzyDoHandle.getCurSystemVersion(context, true, db);

		ActivityContext.get().put(WSClientActivity.class, context);

		GlobleData.serviceIntent = new Intent(context.getApplicationContext(), MailService.class);
		context.startService(GlobleData.serviceIntent);
		// The network flag is refreshed after the service start.
		if (isConnected(context)) {
			GlobleData.isNetConnect = true;
		} else {
			GlobleData.isNetConnect = false;
		}
		NotificationHelper.cancelSendMailNotification(context);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 检测客户端程序是否在前台运行
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isClientRunTop(Context context) {

		boolean result = false;

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first entry in the list, the most recent task, is checked against the client's
		// package name.
		List<ActivityManager.RunningTaskInfo> task_info = am.getRunningTasks(20);

		if (task_info != null && task_info.size() > 0) {
			ComponentName cname = task_info.get(0).topActivity;
			if (cname != null && "com.norsavan.client".equals(cname.getPackageName().trim())) {
				result = true;
			}
		}
		return result;

	}

	public static boolean isConnectedInternet() {
		boolean z = false;
		String url = "http://www.mailserver.example";
		try {
			URL u = new URL(url);
			// Opens a blocking HTTP request, so on Android this must run off the main thread. Only
			// a 200 response counts as connected, and I/O errors return false.
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			try {
				int code = conn.getResponseCode();
				System.out.println("getDataFromServer code:" + code);
				if (code == 200) {
					z = true;
				}
			} finally {
				conn.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		}

		return z;

	}

}
