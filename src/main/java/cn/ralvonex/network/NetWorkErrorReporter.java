/*
 * Turns network failures into error reports by packing them into an Intent and starting the app's
 * error-report service from the application context. The reportError and reportErrorPost entry
 * points first flatten a Throwable into stack-trace text. They then hand off to the matching
 * report overload, which adds the URL, server reply, error code and a formatted timestamp under
 * the ERROR_* extra keys. Error code "204" is never reported, and reportLocal starts the same
 * service with only an UPLOAD_LOCAL flag.
 */
package cn.ralvonex.network;

import android.content.Context;
import android.content.Intent;

import cn.ralvonex.QingApplication;
import cn.ralvonex.util.DateUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NetWorkErrorReporter {

	/** 返回内容 */
	public static final String ERROR_SERVER_RETURN = "serverReturn";
	/** 异常跟踪 */
	public static final String ERROR_THROWABLE = "throwable";
	/** URL */
	public static final String ERROR_URL = "url";
	/** 请求参数 */
	public static final String ERROR_PARAMS = "params";
	/** 错误代码 */
	public static final String ERROR_CODE = "errorCode";
	/** 错误时间 */
	public static final String ERROR_DATE = "errorDate";

	/**
	 * 获取异常的堆栈信息
	 * 
	 * @param throwable
	 * @return 堆栈信息，throwable 为 null 时返回空串
	 */
	private static String getErrorLogByThrowable(Throwable throwable) {
		// A null throwable skips the writers entirely and falls through to the empty string, so
		// callers always get a non-null message.
		if (throwable != null) {
			PrintWriter pw = null;
			StringWriter sw = null;
			try {
				sw = new StringWriter();
				pw = new PrintWriter(sw);
				// Writes the whole stack trace, including any causes, into the StringWriter
				// through the PrintWriter.
				throwable.printStackTrace(pw);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing the PrintWriter flushes its buffer into the StringWriter, so this must
				// happen before sw is read below.
				if (pw != null) {
					pw.close();
				}
			}
			if (sw != null) {
				return sw.toString();
			}
		}
		return "";
	}

	/**
	 * 上报日志
	 * 
	 * @param context
	 * @param throwable
	 * @param result
	 * @param url
	 */
	public static void reportError(Context context, Throwable throwable, String result, String url) {
		// The Context argument is not forwarded, and report fetches the application context
		// itself, so passing null here changes nothing. The error code is null, so this path is
		// never filtered out as 204.
		reportError(null, throwable, result, url, null);
	}


	/**
	 * 上报日志
	 * 
	 * @param context
	 * @param throwable
	 * @param result
	 * @param url
	 * @param errorCode
	 */
	public static void reportError(Context context, Throwable throwable, String result, String url, String errorCode) {
		// The context parameter is unused here because the Intent is built from the
		// application-wide context inside report.
		String errorMessage = getErrorLogByThrowable(throwable);
		report(errorCode, errorMessage, url, result);
	}

	/**
	 * 上报日志
	 * 
	 * @param throwable
	 * @param url
	 * @param params
	 * @param result
	 * @param errorCode
	 */
	public static void reportErrorPost(Throwable throwable, String url, Map<String, String> params,
			String result, String errorCode) {
		String errorMessage = getErrorLogByThrowable(throwable);
		report(errorCode, errorMessage, url, result, params);
	}

	/**
	 * 上报日志
	 * 
	 * @param errorCode
	 *            错误代码
	 * @param errorMessage
	 *            错误信息
	 * @param errorUrl
	 *            错误链接
	 * @param result
	 *            服务器返回
	 */
	public static void report(String errorCode, String errorMessage, String errorUrl, String result) {
		// The 204 check runs before the context check, so a 204 returns early whether or not a
		// context exists. With no application context, nothing is sent and no error is raised.
		Context context = QingApplication.getsContext();
		// 错误代码为 204 时不上报
		if ("204".equals(errorCode)) {
			return;
		}
		if (context != null) {
			Intent service = new Intent();
			// Restricting the Intent to this package makes the service action resolve only inside
			// the app.
			service.setPackage(context.getPackageName());
			service.setAction("cn.ralvonex.light.ErrorReportService");
			service.putExtra(ERROR_THROWABLE, errorMessage);
			service.putExtra(ERROR_URL, errorUrl);
			service.putExtra(ERROR_SERVER_RETURN, result);
			service.putExtra(ERROR_CODE, errorCode);
			service.putExtra(ERROR_DATE, DateUtils.convertDateToFullString(new Date()));
			try {
				// A failure to start the service is printed and swallowed, so reporting never
				// throws back into the network caller.
				context.startService(service);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 上报日志
	 * 
	 * @param errorCode
	 * @param errorMessage
	 * @param errorUrl
	 * @param result
	 * @param params
	 */
	public static void report(String errorCode, String errorMessage, String errorUrl, String result, Map<String, String> params) {
		Context context = QingApplication.getsContext();
		// 错误代码为 204 时不上报
		if ("204".equals(errorCode)) {
			return;
		}
		if (context != null) {
			Intent service = new Intent();
			service.setPackage(context.getPackageName());
			service.setAction("cn.ralvonex.light.ErrorReportService");
			service.putExtra(ERROR_THROWABLE, errorMessage);
			service.putExtra(ERROR_URL, errorUrl);
			service.putExtra(ERROR_SERVER_RETURN, result);
			service.putExtra(ERROR_CODE, errorCode);
			service.putExtra(ERROR_DATE, DateUtils.convertDateToFullString(new Date()));
			// Only a HashMap is attached, as a Serializable extra. Params of any other Map type,
			// or null, are left out of the report.
			if (params instanceof HashMap<?, ?>) {
				service.putExtra(ERROR_PARAMS, (HashMap<String, String>) params);
			}
			try {
				context.startService(service);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 上报本地
	 * 
	 * @param context
	 */
	public static void reportLocal(Context context) {
		Context sContext = QingApplication.getsContext();
		if (sContext != null) {
			Intent service = new Intent();
			// The package name is read from the caller's context while the service is started from
			// the application context, so the context argument must be non-null.
			service.setPackage(context.getPackageName());
			service.setAction("cn.ralvonex.light.ErrorReportService");
			// Carries only the UPLOAD_LOCAL flag and none of the ERROR_* extras.
			service.putExtra("UPLOAD_LOCAL", true);
			try {
				sContext.startService(service);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
