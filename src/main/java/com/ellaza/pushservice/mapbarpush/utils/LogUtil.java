/*
 * Thin wrapper over android.util.Log that filters calls by one static level, forwards info,
 * warning and error text to an optional OnLogInfoPrint listener, and appends lines to files under
 * a shared lock. Tags from makeLogTag join a fixed prefix with the class's simple name, and
 * msgStartTime and elapsed share one static timestamp for rough timing. All state is static, so
 * the level and listener apply to every caller in the process.
 */
package com.ellaza.pushservice.mapbarpush.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * {@link android.util.Log}的扩展类，提供基本日志打印、文件日志功能
 * 
 * <p>
 * 日志等级分为如下几个：
 * <ul>
 * <li>{@link LogUtil#LEVEL_NONE}：不输出日志</li>
 * <li>{@link LogUtil#LEVEL_VERBOSE}：输出VERBOSE及以上的日志</li>
 * <li>{@link LogUtil#LEVEL_DEBUG}：输出DEBUG及以上的日志</li>
 * <li>{@link LogUtil#LEVEL_INFO}：输出INFO及以上的日志</li>
 * <li>{@link LogUtil#LEVEL_WARN}：输出WARN及以上的日志</li>
 * <li>{@link LogUtil#LEVEL_ERROR}：输出ERROR及以上的日志</li>
 * </ul>
 */
public class LogUtil {

	/* ------------------------------- Log level -- begin ------------------------------- */
	public static final int LEVEL_NONE = 0;
	public static final int LEVEL_VERBOSE = 1;
	public static final int LEVEL_DEBUG = 2;
	public static final int LEVEL_INFO = 3;
	public static final int LEVEL_WARN = 4;
	public static final int LEVEL_ERROR = 5;
	/* ------------------------------- Log level -- end ------------------------------- */

	private static String appNameStr = "mapbarPushSdk";

	/**
	 * 为Log.*()和文件日志提供统一的参数
	 * 
	 * @param clz
	 * @return
	 */
	public static String makeLogTag(Class<?> clz) {
		return appNameStr + "_" + clz.getSimpleName();
	}

	/**
	 * Each method logs when this value is at least its own level, so a higher value lets more
	 * through: at LEVEL_ERROR (5) every check from verbose (1) up passes, and LEVEL_NONE (0)
	 * blocks them all.
	 */
	private static int mDebuggable = LEVEL_ERROR; // 默认打印全部LOG

	private static long mTimestamp = 0;

	/**
	 * Serialises log2File so concurrent writers do not interleave lines in the same file.
	 */
	private static final Object mLogLock = new Object();

	/* ------------------------------- Format -- begin ------------------------------ */
	private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss"); // 日志输出格式

	/* ------------------------------- Format -- end ------------------------------ */

	/* ---------------------------- 接口：获取打印出来的日志 -------------------------- */
	public interface OnLogInfoPrint {

		/**
		 * 获取打印出来的日志
		 * 
		 * @param info
		 */
		public void printLog(String info);

	}

	/**
	 * Receives plain messages from i, both w methods and the two-argument e; v, d and the
	 * throwable form of e never reach it.
	 */
	private static OnLogInfoPrint mOnLogInfoPrint;

	public static boolean isLoggable() {
		return mDebuggable != LEVEL_NONE;
	}

	public static void v(String mTag, String msg) {
		if (mDebuggable >= LEVEL_VERBOSE) {
			Log.v(mTag, msg);
		}
	}

	public static void d(String mTag, String msg) {
		if (mDebuggable >= LEVEL_DEBUG) {
			Log.d(mTag, msg);
		}
	}

	public static void i(String mTag, String msg) {
		if (mDebuggable >= LEVEL_INFO) {
			Log.i(mTag, msg);
			if (mOnLogInfoPrint != null) {
				mOnLogInfoPrint.printLog(msg);
			}
		}
	}

	public static void w(String mTag, String msg) {
		if (mDebuggable >= LEVEL_WARN) {
			Log.w(mTag, msg);
			if (mOnLogInfoPrint != null) {
				mOnLogInfoPrint.printLog(msg);
			}
		}
	}

	public static void w(String mTag, String msg, Throwable tr) {
		// A null message is skipped here even when the level allows it.
		if (mDebuggable >= LEVEL_WARN && msg != null) {
			Log.w(mTag, msg, tr);
			if (mOnLogInfoPrint != null) {
				mOnLogInfoPrint.printLog(msg);
			}
		}
	}

	public static void e(String mTag, String msg) {
		if (mDebuggable >= LEVEL_ERROR) {
			Log.e(mTag, msg);
			if (mOnLogInfoPrint != null) {
				mOnLogInfoPrint.printLog(msg);
			}
		}
	}

	public static void e(String mTag, String msg, Throwable tr) {
		if (mDebuggable >= LEVEL_ERROR && msg != null) {
			Log.e(mTag, msg, tr);
		}
	}

	/**
	 * 输出日志到指定文件 <br/>
	 * 默认为追加内容到文件中
	 * 
	 * @param log
	 *            待输出到文件的日志信息
	 * @param fileName
	 *            日志文件名
	 */
	public static void log2File(String log, String fileName) {
		log2File(log, fileName, true);
	}

	/**
	 * 输出日志到指定文件中
	 * 
	 * @param log
	 *            待输出到文件的日志信息
	 * @param fileName
	 *            日志文件名
	 * @param isAppend
	 *            是否追加到文件后面
	 */
	public static void log2File(final String log, final String fileName,final boolean isAppend) {
		synchronized (mLogLock) {
			// Each entry gets a CRLF line ending; the write itself is delegated to FileUtils.
			FileUtils.writeFile(log + "\r\n", fileName, isAppend);
		}
	}
	   public static void logSDFile(final String msgStr ){
	       // Writes to push/receiveMessage.txt on external storage, creating the push directory
	       // with mkdir (one level only), and prefixes each line with a yyyy-MM-dd-HH-mm-ss
	       // timestamp and a colon.
	       String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();//取得sdcard文件路径
	        File file=new File(sdDir+"/push");
    		if(!file.exists()){
    		file.mkdir();	
    		}
    		final File aFile = new File(file.getAbsolutePath() +File.separator + "receiveMessage.txt");   
    		LogUtil.log2File( formatter.format(new Date(System.currentTimeMillis()))+":"+ msgStr , aFile.getAbsolutePath(),true);

	   }

	/**
	 * 消息开始时间记录
	 */
	public static void msgStartTime(String mTag, String msg) {
		// Resets the shared timestamp even when msg is empty, in which case nothing is logged.
		mTimestamp = System.currentTimeMillis();
		if (!TextUtils.isEmpty(msg)) {
			e(mTag, "[Started：" + mTimestamp + "]" + msg);
		}
	}

	/**
	 * 消息调用时间
	 */
	public static void elapsed(String mTag, String msg) {
		long now = System.currentTimeMillis();
		// Measures from the last msgStartTime or elapsed call, then restarts the clock: start at
		// 1000, elapsed at 1250 logs 250, and a second call at 1400 logs 150. Without a prior
		// start the base is 0, so the result is the whole epoch time.
		long elapsed = now - mTimestamp;
		mTimestamp = now;
		e(mTag, "[Elapsed：" + elapsed + "]" + msg);
	}

	/**
	 * 打印List列表
	 */
	public static <T> void printList(String mTag, List<T> lst) {
		// Null or empty lists print nothing, not even the begin and end markers; entries print at
		// info level as index:toString.
		if (lst == null || lst.size() < 1) {
			return;
		}
		int size = lst.size();
		String src = "---begin---";
		i(mTag, src);
		for (int i = 0; i < size; i++) {
			src = i + ":" + lst.get(i).toString();
			i(mTag, src);
		}
		src = "---end---";
		i(mTag, src);
	}

	/**
	 * 打印 列表
	 */
	public static <T> void printArray(String mTag, T[] array) {
		if (array == null || array.length < 1) {
			return;
		}
		int size = array.length;
		String src = "---begin---";
		i(mTag, src);
		for (int i = 0; i < size; i++) {
			src = i + ":" + array[i].toString();
			i(mTag, src);
		}
		src = "---end---";
		i(mTag, src);
	}

	public static void setOnLogInfoPrint(OnLogInfoPrint onLogInfoPrint) {
		mOnLogInfoPrint = onLogInfoPrint;
	}
}
