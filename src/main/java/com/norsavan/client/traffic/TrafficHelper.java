/*
 * Counts this app's network traffic and keeps running totals in a four-line text file:
 * "day,up,down", "month,up,down", "year,up,down", then a limit. trafficCount adds new byte amounts
 * to the stored totals and restarts a period's totals when the calendar day, month or year has
 * changed. loadTraffic reads the month line into TrafficTotal, and isOutOfTraffic compares that
 * total with GlobleData.trafficLimit. File access goes through synchronized static methods, so
 * these calls serialize on the class, and checkPathIsExisted rebuilds a missing file through
 * trafficCount.
 */
package com.norsavan.client.traffic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;

import com.norsavan.client.TrafficStatus;
import com.norsavan.client.util.ZzyUtil;
import com.norsavan.data.GlobleData;
import com.norsavan.data.GloblePathFunction;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Calendar;

import org.apache.log4j.Logger;

public class TrafficHelper {
	/**
	 * Month upload plus download in bytes. trafficCount sets it to 0 when traffic counting is
	 * unsupported, and loadTraffic sets it to 0 when the stored month is not the current one.
	 */
	public static long TrafficTotal;//月总流量
	private static final org.apache.log4j.Logger logger = Logger
			.getLogger(TrafficHelper.class);
	/**
	 * Cumulative received and sent byte counts for this app's uid, read once at class
	 * initialization, or 0 below API level 8.
	 */
	public static long NowDownload = getDownload();
	public static long NowUpload = getUpload();

	/**
	 * TrafficStats became available at API level 8, so every counter read is gated on this check.
	 */
	public static boolean supportTraffic() {
		// Check API Level >= 8
		if (android.os.Build.VERSION.SDK_INT >= 8) {
			return true;
		}
		return false;
	}

	/*
	 * 测试当前网络连接是否是Wifi
	 */
	public static boolean isWifi(Context mContext) {
		boolean isWifi = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conn.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()
					&& networkInfo.isConnected()) {
				// Only an active network that is available, connected and of the Wi-Fi type
				// counts; no active network or an exception yields false.
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					isWifi = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
		}
		return isWifi;
	}

	/*
	 * 判断总流量是否超出限制
	 */
	public static boolean isOutOfTraffic(Context context) {
		loadTraffic();
		// A limit of 0 disables the check. Otherwise the file is reloaded first: a limit of 100
		// and a total of 120 gives true on a mobile connection and false on Wi-Fi.
		if (GlobleData.trafficLimit == 0)
			return false;
		return !isWifi(context)
			&& TrafficTotal >=GlobleData.trafficLimit;
	}

	public static long getDownload() {
		if (supportTraffic()) {
			return TrafficStats.getUidRxBytes(android.os.Process.myUid());
		} else {
			return 0;
		}
	}

	public static long getUpload() {
		if (supportTraffic()) {
			return TrafficStats.getUidTxBytes(android.os.Process.myUid());
		} else {
			return 0;
		}
	}

	// 将今日流量清零，保留月、年统计和流量限制
	public synchronized static void trafficCountZeroToday() {
		String r_path = GloblePathFunction.getTrafficCount_path();
		if (r_path == null) {
			return;
		}
		File path = new File(r_path);
		checkPathIsExisted(path);
		int day;
		BufferedReader br = null;
		PrintWriter out = null;
		String month_str = null;
		String year_str = null;
		String limit_str = null;
		try {
			Calendar c = Calendar.getInstance();
			br = new BufferedReader(new FileReader(path), 8192);
			br.readLine();
			day = c.get((Calendar.DAY_OF_MONTH));
			month_str = br.readLine();
			year_str = br.readLine();
			limit_str = br.readLine();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			try {
				br.close();
			} catch (Exception e2) {
				e2.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e2));
			}
			// If reading fails, the file is rewritten through trafficCount with zero amounts and
			// the limit line set to "0".
			trafficCount(0, 0, String.valueOf(0));
			return;
		}finally{
			try {
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(e));		
			}
		}
		try {
			out = new PrintWriter(new BufferedWriter(new FileWriter(path)));
			out.println(day + "," + 0 + "," + 0);
			out.println(month_str);
			out.println(year_str);
			out.println(limit_str);
		
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			trafficCount(0, 0, String.valueOf(0));
		}finally{
			try {
				out.close();
			} catch (Exception ex) {
				logger.error(ZzyUtil.dumpThrowable(ex));
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Adds the upload and download bytes to the stored day, month and year totals and rewrites the
	 * file; set, when not null, replaces the limit line as given. Returns 0 on success or when
	 * nothing is tracked, and -1 when writing fails.
	 */
	public synchronized static int trafficCount(long upload, long download,
			String set) {
		logger.info("trafficCount: upload:" + upload + " download:" + download
				+ " set:" + set);
		if (!supportTraffic()) {
			TrafficTotal = 0;
			return 0;
		}
		String r_path = GloblePathFunction.getTrafficCount_path();
		if (r_path == null) {
			return 0;
		}
		int day, month, year;
		long day_uploadSum, day_downloadSum, month_uploadSum, month_downloadSum, year_uploadSum, year_downloadSum;
		long limit;
		File path = new File(r_path);
		// With no file yet, all three periods start from this call's amounts and the limit is 0.
		if (path.exists() == false) {
			// 如果流量统计文件不存在
			Calendar c = Calendar.getInstance();
			day = c.get(Calendar.DAY_OF_MONTH);
			month = c.get(Calendar.MONTH);
			year = c.get(Calendar.YEAR);
			day_uploadSum = upload;
			day_downloadSum = download;
			month_uploadSum = upload;
			month_downloadSum = download;
			year_uploadSum = upload;
			year_downloadSum = download;
			TrafficStatus.m_upload = upload;
			TrafficStatus.m_download = download;
			limit = 0;
		} else {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(path), 8192);
				// Parsing expects the four-line format; a missing line, a wrong field count or a
				// non-number throws and is handled in the catch below.
				String[] t1 = br.readLine().split(",");
				int day0 = Integer.parseInt(t1[0]);
				long day0_up = Long.parseLong(t1[1]);
				long day0_do = Long.parseLong(t1[2]);
				String[] t2 = br.readLine().split(",");
				int month0 = Integer.parseInt(t2[0]);
				long month0_up = Long.parseLong(t2[1]);
				long month0_do = Long.parseLong(t2[2]);
				String[] t3 = br.readLine().split(",");
				int year0 = Integer.parseInt(t3[0]);
				long year0_up = Long.parseLong(t3[1]);
				long year0_do = Long.parseLong(t3[2]);
				limit = Long.parseLong(br.readLine());
				Calendar c = Calendar.getInstance();
				day = c.get(Calendar.DAY_OF_MONTH);
				month = c.get(Calendar.MONTH);
				year = c.get(Calendar.YEAR);
				// Stored and current months both use zero-based Calendar.MONTH. When day, month
				// and year all match, everything accumulates: stored day upload 1000 plus a new
				// 200 gives 1200.
				if (day0 == day && month0 == month && year0 == year) {
					day_uploadSum = day0_up + upload;
					day_downloadSum = day0_do + download;
					month_uploadSum = month0_up + upload;
					month_downloadSum = month0_do + download;
					year_uploadSum = year0_up + upload;
					year_downloadSum = year0_do + download;
				} else if (day0 != day && month0 == month && year0 == year) {
					// A new day in the same month and year restarts only the day totals from this
					// call's amounts.
					day_uploadSum = upload;
					day_downloadSum = download;
					month_uploadSum = month0_up + upload;
					month_downloadSum = month0_do + download;
					year_uploadSum = year0_up + upload;
					year_downloadSum = year0_do + download;
				} else if (month0 != month && year0 == year) {
					// A new month in the same year, whatever the day, restarts the day and month
					// totals while the year total still accumulates.
					day_uploadSum = upload;
					day_downloadSum = download;
					month_uploadSum = upload;  
					month_downloadSum = download;
					year_uploadSum = year0_up + upload;
					year_downloadSum = year0_do + download;
				} else {
					// A different year restarts every period, even when the stored day and month
					// match today's.
					day_uploadSum = upload;
					day_downloadSum = download;
					month_uploadSum = upload;
					month_downloadSum = download;
					year_uploadSum = upload;
					year_downloadSum = download;
				}
				br.close();
			} catch (Exception e) {
				logger.error(ZzyUtil.dumpThrowable(e));
				try {
					if (br != null)
						br.close();
				} catch (Exception e2) {
					logger.error(ZzyUtil.dumpThrowable(e2));
				}
				// If exception happens, restart all counters from the current values
				Calendar c = Calendar.getInstance();
				// The limit also falls back to 0 here, so an unreadable file loses its stored
				// limit unless set supplies one.
				day = c.get(Calendar.DAY_OF_MONTH);
				month = c.get(Calendar.MONTH);
				year = c.get(Calendar.YEAR);
				day_uploadSum = upload;
				day_downloadSum = download;
				month_uploadSum = upload;
				month_downloadSum = download;
				year_uploadSum = upload;
				year_downloadSum = download;
				TrafficStatus.m_upload = upload;
				TrafficStatus.m_download = download;
				limit = 0;
			}
		}
		try {
			// FileWriter truncates the file, and the lines are written back in the day, month,
			// year, limit order that the readers expect.
			BufferedWriter bw = new BufferedWriter(new FileWriter(path), 8192);
			// 写入day
			StringBuilder s1 = new StringBuilder();
			s1.append(day);
			s1.append(",");
			s1.append(day_uploadSum);
			s1.append(",");
			s1.append(day_downloadSum);
			s1.append("\n");
			bw.write(s1.toString());
			// 写入month
			StringBuilder s2 = new StringBuilder();
			s2.append(month);
			s2.append(",");
			s2.append(month_uploadSum);
			s2.append(",");
			s2.append(month_downloadSum);
			s2.append("\n");
			bw.write(s2.toString());
			// 写入year
			StringBuilder s3 = new StringBuilder();
			s3.append(year);
			s3.append(",");
			s3.append(year_uploadSum);
			s3.append(",");
			s3.append(year_downloadSum);
			s3.append("\n");
			bw.write(s3.toString());
			// 写入限制流量
			if (set == null) {
				StringBuilder s4 = new StringBuilder();
				s4.append(limit);
				s4.append("\n");
				bw.write(s4.toString());
			} else {
				bw.write(set);
			}

			bw.flush();
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
			return -1;
		} finally {
			// TrafficTotal is updated from the month totals even when writing fails.
			TrafficTotal = month_uploadSum + month_downloadSum;
		}
		return 0;
	}

	/**
	 * Reads only the month line. When it has three fields, TrafficTotal becomes its up plus down
	 * if the stored month is the current one, or 0 otherwise. Any other field count leaves
	 * TrafficTotal unchanged, and a missing file is recreated first.
	 */
	public synchronized static void loadTraffic(){
		String r_path = GloblePathFunction.getTrafficCount_path();
		if (r_path == null) {
			return;
		}
		File path = new File(r_path);
		checkPathIsExisted(path);
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(path), 8192);
			br.readLine();
			String str1 = br.readLine();
			String[] t2 = str1.split(",");
			if (t2.length == 3) {
				if (Integer.parseInt(t2[0]) != Calendar.getInstance().get(Calendar.MONTH)) {
					TrafficTotal = 0;
				} else {
					TrafficTotal = Long.parseLong(t2[1]) + Long.parseLong(t2[2]);
				}
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(ZzyUtil.dumpThrowable(e));
		}finally{
			try {
				br.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				logger.error(ZzyUtil.dumpThrowable(ex));
			}
		}
	}
	
	/**
	 * A missing file is recreated with zero traffic and the current GlobleData.trafficLimit as its
	 * limit line.
	 */
	public static void checkPathIsExisted(File path) {
		if (!path.exists()) {
			// recreate traffic file
			trafficCount(0, 0, String.valueOf(GlobleData.trafficLimit));
		}
	}
}
