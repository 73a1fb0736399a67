/*
 * Installs itself as the process-wide uncaught-exception handler. When a crash carries a message,
 * it shows a toast on a helper thread and gathers the app version, a device id and every Build
 * field into one Properties table. It writes that table to a private .cr file, then uploads stored
 * reports and removes those that were sent. register must run first, because it supplies the
 * Context used for writing, uploading and clearCrashReports. After handling a crash it waits three
 * seconds for the toast and ends the process; crashes it does not handle go to the handler that
 * was installed before it.
 */
package com.quararex.wifilocating.ui.activity.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.db.ApiClient;
import com.quararex.wifilocating.netutil.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;

/**
 * 全局异常处理类
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created lazily on the first getInstance call and returned by every later call.
     */
    private static CrashHandler instance;

    /**
     * The default handler that register replaced; exceptions this class does not handle are passed
     * on to it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    Context context;

    /**
     * Shared across crashes: each handled crash adds or overwrites keys here before the whole
     * table is written to a file.
     */
    private Properties crashProperties;

    private CrashHandler() {
	crashProperties = new Properties();
    }

    public static CrashHandler getInstance() {
	if (instance == null) {
	    instance = new CrashHandler();
	}
	return instance;
    }

    /**
     * 写异常日志
     */
    private String writeCrashReport(Throwable ex) {
	// The trace of ex and then the trace of each nested cause are printed into one in-memory
	// string, which becomes the STACK_TRACE entry.
	final Writer result = new StringWriter();
	final PrintWriter printWriter = new PrintWriter(result);
	ex.printStackTrace(printWriter);
	Throwable cause = ex.getCause();
	while (cause != null) {
	    cause.printStackTrace(printWriter);
	    cause = cause.getCause();
	}

	String stacktrace = result.toString();

	printWriter.close();

	crashProperties.put("EXEPTION", ex.getLocalizedMessage());
	crashProperties.put("STACK_TRACE", stacktrace);

	String fileName = null;
	try {
	    // Reports go to the app's private files directory as crash-<current time>.cr, and
	    // CrashLogFilter matches that .cr suffix. If writing fails, the error is logged and null
	    // is returned instead of the name.
	    fileName = "crash" + "-" + DateUtil.getCurrentFullTime() + ".cr";
	    FileOutputStream trace = context.openFileOutput(fileName,
		    Context.MODE_PRIVATE);
	    crashProperties.store(trace, "");
	    trace.flush();
	    trace.close();
	} catch (Exception e) {
	    Log.e("CrashHandler", "an error occured while writing report file...", e);
	    fileName = null;
	}
	return fileName;
    }

    /**
     * 删除异常日志
     */
    private void deleteCrashReports(final Context ctx) {
	// The names are sorted in a TreeSet, so reports are uploaded in name order. A file is deleted
	// only when its upload reports success, so a report whose upload fails stays on disk and is
	// tried again on the next call.
	String[] crFiles = ctx.getFilesDir().list(new CrashLogFilter(this));
	if (crFiles != null && crFiles.length > 0) {
	    TreeSet<String> sortedFiles = new TreeSet<String>();
	    sortedFiles.addAll(Arrays.asList(crFiles));
	    for (String fileName : sortedFiles) {
		File cr = new File(ctx.getFilesDir(), fileName);
		boolean posted = ApiClient.uploadCrashLog(cr);
		if (posted) {
		    cr.delete();
		}
	    }
	}
    }

    /**
     * 注册
     */
    public final void register(final Context ctx) {
	// This Context is later used to write, list and upload reports and by the toast thread, so
	// register must be called before any crash or clearCrashReports.
	this.context = ctx;
	// 获取系统默认的UncaughtException处理器
	defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	// 设置该CrashHandler为程序的默认处理器
	Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 清除异常日志
     */
    public final void clearCrashReports() {
	deleteCrashReports(context);
    }

    /**
     * 异常处理
     */
    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
	boolean handled = false;
	Log.e("CrashHandler", ex.getMessage(), ex);
	if (ex == null) {
	    Log.w("CrashHandler", "handleException --- ex==null");
	    handled = true;
	} else {
	    // Only crashes with a non-null localized message are reported. Otherwise handled stays
	    // false and the exception goes to the previous handler, or the process is killed if there
	    // is none.
	    if (ex.getLocalizedMessage() != null) {
		new CrashToastThread(this).start();
		Context ctx = context;
		try {
		    PackageInfo pi = ctx.getPackageManager()
			    .getPackageInfo(ctx.getPackageName(),
				    PackageManager.GET_ACTIVITIES);
		    if (pi != null) {
			crashProperties.put("versionName",
				pi.versionName == null ? "not set"
					: pi.versionName);
			crashProperties.put("versionCode", "" + pi.versionCode);
		    }
		    // Stored under the key _ii: the value returned by the application's getImei.
		    crashProperties.put("_ii", GlobalApplication.getInstance()
			    .getImei());
		} catch (PackageManager.NameNotFoundException e) {
		    Log.e("CrashHandler", "Error while collect package info", e);
		}
		// Build's fields are static, so get(null) reads them; a field that cannot be read is
		// logged and skipped.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
		    try {
			field.setAccessible(true);
			crashProperties.put(field.getName(), "" + field.get(null));
		    } catch (Exception e) {
			Log.e("CrashHandler", "Error while collect crash info", e);
		    }
		}
		writeCrashReport(ex);
		// After the new report is written, every stored .cr file, the new one included, is
		// uploaded and deleted on success.
		deleteCrashReports(context);
		handled = true;
	    }

	}

	if (!handled && defaultHandler != null) {
	    // 如果用户没有处理则让系统默认的异常处理器来处理
	    defaultHandler.uncaughtException(thread, ex);
	} else {
	    try {
		// Sleep一会后结束程序 To make sure the toast showing completely
		// 来让线程停止一会是为了显示Toast信息给用户，然后Kill程序
		Thread.sleep(3000);
	    } catch (InterruptedException e) {
		Log.e("CrashHandler", "Error : ", e);
	    }
	    // The process is ended both through the Android process API and through System.exit with
	    // status 10.
	    android.os.Process.killProcess(android.os.Process.myPid());
	    System.exit(10);
	}
    }
}
