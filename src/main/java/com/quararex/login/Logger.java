/*
 * Logs through android.util.Log, gated by two public flags that AppConfig.initLogging sets.
 * showLog enables every level; showErrorLog enables only the error methods. Each enabled call logs
 * twice, once under the shared tag "Total" with the caller's tag prefixed and once under the
 * caller's tag. It also appends a timestamped entry to woa.log in a log directory on external
 * storage. Each method returns the second Log call's result, or 0 when the message is suppressed.
 */
package com.quararex.login;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * 日志类
 * 根据配置中提供的日志显示选项判断是否显示日志信息，同时将日志信息内容添加到日志文件队尾，日志文件位于:<外部存储>/snda/log/woa.log
 */
public final class Logger
{
    /**
     * Gates every level. Set at startup by AppConfig.initLogging.
     */
    public static boolean showLog = false;

    /**
     * Lets error and errorWithThrowable through even while showLog is off.
     */
    public static boolean showErrorLog = false;

    /**
     * verbose(详细日志)
     * @param tag
     * @param msg
     * @return
     */
    public static int verbose( String tag, String msg)
    {
        int vrtCode = 0;

        if( showLog)
        {
            Log.v( "Total", tag + " -- " + msg);
            writeToFile( tag + " -- " + msg);

            // The returned code comes from this tag-specific call, not from the "Total" call.
            vrtCode = Log.v( tag, msg);
        }

        return vrtCode;
    }

    /**
     * 带有异常堆栈信息的info日志
     * @param tag
     * @param msg
     * @param tr
     * @return
     */
    public static int infoWithError( String tag, String msg, Throwable tr)
    {
        int iCode = 0;

        if( showLog)
        {
            Log.i( "Total", tag + " -- " + msg, tr);
            // The file receives only tr.getMessage(), while Logcat gets the whole throwable and
            // its stack trace.
            writeToFile( tag + " -- " + msg + " " + tr.getMessage());

            iCode = Log.i( tag, msg, tr);
        }

        return iCode;
    }

    /**
     *  把日志写入到文件中
     *  如果有外部存储，会把所有的log写入到"<外部存储>/snda/log/woa.log"文件
     * @param msg
     */
    private static void writeToFile( String msg)
    {
        // Every enabled log call opens, appends to and closes the file, so each message pays for
        // file I/O.
        if( Environment.getExternalStorageDirectory() != null)
        {
            String logPathStr =
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "snda" + File.separator + "log";
            File logFileDirectory = new File( logPathStr);
            if( !logFileDirectory.isDirectory())
            {
                // If both mkdirs calls fail, opening the FileWriter throws, and the catch below
                // handles it.
                if( !logFileDirectory.mkdirs())
                {
                    logFileDirectory.mkdirs();
                }
            }

            FileWriter fw = null;
            try
            {
                // Append mode keeps earlier entries. Each entry takes two lines: the Date's
                // toString, then the message.
                fw = new FileWriter( logPathStr + File.separator + "woa.log", true);
                fw.write( new Date() + "\n");
                fw.write( msg + "\n");
            }
            catch( IOException e)
            {
                // Uses Log.e directly rather than Logger.error, so a failing write cannot call
                // writeToFile again. The failure never reaches the caller.
                Log.e( "crash handler", "load file failed...", e.getCause());
            }
            finally
            {
                // Closing in finally releases the handle even when a write throws.
                if( fw != null)
                {
                    try
                    {
                        fw.close();
                    }
                    catch( IOException e)
                    {
                    }
                }
            }
        }
    }

    /**
     * debug(调试信息)
     * @param tag
     * @param msg
     * @return
     */
    public static int debug(String tag, String msg)
    {
        int dCode = 0;
        if (showLog)
        {
            Log.d("Total", tag + " -- " + msg);
            writeToFile(tag + " -- " + msg);

            dCode = Log.d(tag, msg);
        }
        return dCode;
    }

    /**
     * error(带异常堆栈信息)
     * @param tag
     * @param msg
     * @param tr
     * @return
     */
    public static int errorWithThrowable( String tag, String msg, Throwable tr)
    {
        int eCode = 0;

        // Passes when either flag is set, unlike the lower levels.
        if( showLog || showErrorLog)
        {
            Log.e( "Total", tag + " -- " + msg, tr);
            writeToFile( tag + " -- " + msg + " " + tr.getMessage());

            eCode = Log.e( tag, msg, tr);
        }

        return eCode;
    }

    /**
     * info(提示信息)
     * @param tag
     * @param msg
     * @return
     */
    public static int info( String tag, String msg)
    {
        int iCode = 0;

        if( showLog)
        {
            Log.i( "Total", tag + " -- " + msg);
            writeToFile( tag + " -- " + msg);

            iCode = Log.i( tag, msg);
        }

        return iCode;
    }

    /**
     * warn(警告)
     * @param tag
     * @param msg
     * @return
     */
    public static int warn( String tag, String msg)
    {
        int wCode = 0;

        if( showLog)
        {
            Log.w( "Total", tag + " -- " + msg);
            writeToFile( tag + " -- " + msg);

            wCode = Log.w( tag, msg);
        }

        return wCode;
    }

    /**
     * error(错误)
     * @param tag
     * @param msg
     * @return
     */
    public static int error( String tag, String msg)
    {
        int eCode = 0;

        // Like errorWithThrowable, this passes when either flag is set.
        if( showLog || showErrorLog)
        {
            Log.e( "Total", tag + " -- " + msg);
            writeToFile( tag + " -- " + msg);

            eCode = Log.e( tag, msg);
        }

        return eCode;
    }
}
