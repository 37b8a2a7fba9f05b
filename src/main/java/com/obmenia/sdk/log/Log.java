/*
 * Wraps android.util.Log as static methods that write only while debug is on. Each level method
 * builds a Throwable, and getMethodNames copies the caller's file, method and line into static
 * fields. createLog then prefixes text with those fields. Messages are cut into pieces of at most
 * 1000 characters, each logged separately; most levels prefix every piece, but both e methods
 * prefix only the first.
 */
package com.obmenia.sdk.log;

import android.app.Application;
import android.text.TextUtils;

import java.io.InputStream;

/**
 * android获取调用log输出的方法名和所在行数
 * 利用android自带的android.util.log工具原理
 * 增加了输出调用方法名和所在行数，以便于分析和查找
 */
public class Log {
	/**
	 * Default tag for every level, and the fallback for the customTag overloads.
	 */
	private static String tag = "buer";// log tag
	/**
	 * Gates all output; starts true and init sets it true again.
	 */
	private static boolean debug = true;// 是否打开调试模式

	// 单次最大输出
	private static final int MAX_LENGTH = 1000;

	/**
	 * 调用所在文件名
	 */
	static String className;
	// 方法名
	static String methodName;
	// 行数
	static int lineNumber;

	/**
	 * 输入要打印的字段信息 并获取调用信息
	 *
	 * @param text
	 * @return
	 */
	private static String createLog(String text) {

		// Produces text such as "methodName : foo(Bar.java:42)---\tmsg", using whatever the latest
		// getMethodNames call stored.
		StringBuffer buffer = new StringBuffer();
		buffer.append("methodName : " + methodName);
		buffer.append("(").append(className).append(":").append(lineNumber)
				.append(")---");
		buffer.append("\t" + text);

		return buffer.toString();
	}

	/**
	 * 各类等级的打印方法 d debug
	 *
	 * @param message
	 */
	public static void d(String message) {
		if (Log.isDebuggable()) {
			// 获取调用方法名和所在行数
			StackTraceElement[] sts = new Throwable().getStackTrace();
			getMethodNames(sts);
			// For example, a 2500-character message logs [0,1000), [1000,2000) and [2000,2500),
			// each prefixed; an empty message logs nothing.
			long limit = message.length();
			for (int i = 0; i < limit; i += MAX_LENGTH) {
				int end = (i + MAX_LENGTH) < message.length() ? (i + MAX_LENGTH)
						: message.length();
				android.util.Log.d(tag, createLog(message.substring(i, end)));
			}
		}
	}

	/**
	 * e error
	 *
	 * @param message
	 */
	public static void e(String message) {
		if (!Log.isDebuggable())
			return;
		// 获取调用方法名和所在行数
		StackTraceElement[] sts = new Throwable().getStackTrace();
		getMethodNames(sts);
		long limit = message.length();
		for (int i = 0; i < limit; i += MAX_LENGTH) {
			int end = (i + MAX_LENGTH) < message.length() ? (i + MAX_LENGTH)
					: message.length();
			String subtext = message.substring(i, end);
			// Only the first piece carries the caller prefix, so continuation pieces are logged
			// bare.
			if (i == 0) {
				android.util.Log.e(tag, createLog(subtext));
			} else {
				android.util.Log.e(tag, subtext);
			}
		}
		}


	/**
	 * e error
	 */
	public static void e(String customTag, String message) {
		if (!Log.isDebuggable())
			return;
		// 获取调用方法名和所在行数
		StackTraceElement[] sts = new Throwable().getStackTrace();
		getMethodNames(sts);
		long limit = message.length();
		for (int i = 0; i < limit; i += MAX_LENGTH) {
			int end = (i + MAX_LENGTH) < message.length() ? (i + MAX_LENGTH)
					: message.length();
			String subtext = message.substring(i, end);
			// customTag is used as the tag. An empty or null customTag falls back to "buer".
			if (!TextUtils.isEmpty(customTag)) {
				if (i == 0) {
					android.util.Log.e(customTag, createLog(subtext));
				} else {
					android.util.Log.e(customTag, subtext);
				}
			} else {
				if (i == 0) {
					android.util.Log.e(tag, createLog(subtext));
				} else {
					android.util.Log.e(tag, subtext);
				}
			}
		}
	}

	/**
	 * 获取当前调用栈信息
	 *
	 * @param sts
	 */
	private static void getMethodNames(StackTraceElement[] sts) {

		// sts[0] is the level method that created the Throwable, so sts[1] is its caller. This
		// holds only while the Throwable is created directly inside a level method.
		className = sts[1].getFileName();
		methodName = sts[1].getMethodName();
		lineNumber = sts[1].getLineNumber();
	}

	/**
	 * i information
	 *
	 * @param message
	 */
	public static void i(String message) {
		if (Log.isDebuggable()) {
			// 获取调用方法名和所在行数
			StackTraceElement[] sts = new Throwable().getStackTrace();
			getMethodNames(sts);
			long limit = message.length();
			for (int i = 0; i < limit; i += MAX_LENGTH) {
				int end = (i + MAX_LENGTH) < message.length() ? (i + MAX_LENGTH)
						: message.length();
				android.util.Log.i(tag, createLog(message.substring(i, end)));
			}
		}
	}

	/**
	 * i information 自定义tag
	 */
	public static void i(String customTag, String message) {
		if (Log.isDebuggable()) {
			// 获取调用方法名和所在行数
			StackTraceElement[] sts = new Throwable().getStackTrace();
			getMethodNames(sts);
			long limit = message.length();
			for (int i = 0; i < limit; i += MAX_LENGTH) {
				int end = (i + MAX_LENGTH) < message.length() ? (i + MAX_LENGTH)
						: message.length();
				String subtext = message.substring(i, end);
				// Unlike e(customTag, message), every piece here carries the caller prefix.
				if (!TextUtils.isEmpty(customTag)) {
					android.util.Log.i(customTag, createLog(subtext));
				} else {
					android.util.Log.i(tag, createLog(subtext));
				}
			}
		}
	}

	/**
	 * The Application argument is not read, and debug is simply set true.
	 */
	public static void init(Application context) {
		Log.debug = true;
	}

	/**
	 * Reads the whole of assets/Log.ini in one read sized by available(). It returns false only
	 * for empty or unreadable content or exactly "false"; anything else, such as "false\n", yields
	 * true.
	 */
	private static boolean initLog(Application context) {
		// 获取是否打开调试模式,读取assets根目录下Log.ini，记录是true（开启），false（不开启）
		String result = "";
		try {
			InputStream in = context.getAssets().open("Log.ini");
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			result = new String(buffer, "UTF-8");
		} catch (Exception e) {
			result = "";
		}
		if (TextUtils.isEmpty(result) || result.equals("false")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 获取调试模式状态
	 *
	 * @return
	 */
	public static boolean isDebuggable() {
		return debug;
	}


	/**
	 * v verbose
	 */
	public static void v(String message) {
		// Follows the same pattern as d: every piece carries the caller prefix.
		if (Log.isDebuggable()) {
			// 获取调用方法名和所在行数
			StackTraceElement[] sts = new Throwable().getStackTrace();
			getMethodNames(sts);
			long limit = message.length();
			for (int i = 0; i < limit; i += MAX_LENGTH) {
				int end = (i + MAX_LENGTH) < message.length() ? (i + MAX_LENGTH)
						: message.length();
				android.util.Log.v(tag, createLog(message.substring(i, end)));
			}
		}
	}


	/**
	 * w warning
	 */
	public static void w(String message) {
		if (Log.isDebuggable()) {
			// 获取调用方法名和所在行数
			StackTraceElement[] sts = new Throwable().getStackTrace();
			getMethodNames(sts);
			long limit = message.length();
			for (int i = 0; i < limit; i += MAX_LENGTH) {
				int end = (i + MAX_LENGTH) < message.length() ? (i + MAX_LENGTH)
						: message.length();
				android.util.Log.w(tag, createLog(message.substring(i, end)));
			}
		}
	}

	/**
	 * Logs at the wtf level, with every piece prefixed; whatever android.util.Log.wtf does beyond
	 * logging applies to each piece.
	 */
	public static void wtf(String message) {
		if (Log.isDebuggable()) {
			// 获取调用方法名和所在行数
			StackTraceElement[] sts = new Throwable().getStackTrace();
			getMethodNames(sts);
			long limit = message.length();
			for (int i = 0; i < limit; i += MAX_LENGTH) {
				int end = (i + MAX_LENGTH) < message.length() ? (i + MAX_LENGTH)
						: message.length();
				android.util.Log.wtf(tag, createLog(message.substring(i, end)));
			}
		}
	}

}
