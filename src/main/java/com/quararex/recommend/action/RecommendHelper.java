/*
 * Static helpers used by the recommend listeners and views: text and key-value file storage in a
 * fixed directory, resource id lookup by name, an HTTP GET that unwraps gzip, the button setup
 * that ties an app's status to its look and click listener, the install-or-redownload check, time
 * comparisons and gzip compression. setButtonState attaches DownloadClickListener or
 * InstallClickListener. InstallClickListener comes back through startDownloadChecked, which either
 * installs the file or opens a dialog handled by RedownloadListener.
 */
package com.quararex.recommend.action;

import android.app.Activity;
import android.content.Context;
import android.text.format.Time;
import android.util.Log;
import android.widget.Button;

import com.quararex.recommend.RecommendColors;
import com.quararex.recommend.RecommendManager;
import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.DownloadTask;
import com.quararex.recommend.net.AppListCallback;
import com.quararex.recommend.net.HttpRequester;
import com.quararex.recommend.util.ui.DialogHelper;
import com.quararex.recommend.util.common.DownloadTaskUtils;
import com.quararex.recommend.util.common.PackageInstaller;
import com.quararex.recommend.util.common.StreamUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class RecommendHelper {
    /**
     * Creates the directory if needed and overwrites fileName with json. Returns false when the
     * directory can't be made or writing throws, and true otherwise; an error while closing is
     * only printed and still yields true.
     */
    public static boolean writeFile(String json, String fileName) {
        File file = new File("/sdcard/example/rmd/file/");
        if (file.exists() || file.mkdirs()) {
            File localJsonFile = new File(file, fileName);
            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(new FileWriter(localJsonFile));
                bw.write(json);
                bw.flush();
            } catch (IOException e1) {
                e1.printStackTrace();
                return false;
            } finally {
                // bw is still null if the FileWriter constructor threw, so the check keeps close
                // from being called on null.
                if (bw != null) {
                    try {
                        bw.close();
                        bw = null;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Writes one "key value" line per entry in the map's iteration order, in the format readMap
     * parses. Keys and values must be Strings, or the casts throw. A null map returns false, but
     * only after the directory has been checked or created.
     */
    public static boolean writeMap(Map map, String fileName) {
        File file = new File("/sdcard/example/rmd/file/");
        if (file.exists() || file.mkdirs()) {
            if (map == null) {
                return false;
            }

            File localJsonFile = new File(file, fileName);
            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(new FileWriter(localJsonFile));
                Iterator iter = map.keySet().iterator();
                String key = null;
                while(iter.hasNext()) {
                    key = (String)iter.next();
                    // A key or value that contains a space yields more than two fields on the
                    // line, and readMap skips such lines; for example, key "a" with value "b c"
                    // writes "a b c", which is not read back.
                    bw.write(key+" "+(String)map.get(key)+"\n");
                }
                bw.flush();
            } catch (IOException e1) {
                e1.printStackTrace();
                return false;
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                        bw = null;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the file's lines joined with no separator and trimmed, so line breaks are lost: the
     * lines "{" and "}" give "{}". Returns null when the file or directory is missing, and also
     * when reading throws, because uTxt is only set after the loop finishes.
     */
    public static String readFile(String fileName) {
        File file = new File("/sdcard/example/rmd/file/");
        if (file.exists() || file.mkdirs()) {
            File localJsonFile = new File(file, fileName);
            if (!localJsonFile.exists()) {
                return null;
            }
            BufferedReader br = null;
            String uTxt = null;
            try {
                br = new BufferedReader(new FileReader(localJsonFile));
                String temp = "";
                StringBuffer strBuf = new StringBuffer();
                while ((temp = br.readLine()) != null) {
                    strBuf.append(temp);
                }
                // The finally block closes br a second time; closing an already closed reader has
                // no effect.
                br.close();
                uTxt = strBuf.toString().trim();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                        br = null;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
            return uTxt;
        }
        return null;
    }
    /**
     * Each line split on single spaces must give exactly two parts, otherwise it is ignored. A
     * later line with the same key replaces the earlier value. Returns null when the file is
     * missing or a read fails, and an empty map for an empty file.
     */
    public static Map readMap(String fileName) {
        File file = new File("/sdcard/example/rmd/file/");
        if (file.exists() || file.mkdirs()) {
            File localJsonFile = new File(file, fileName);
            if (!localJsonFile.exists()) {
                return null;
            }
            BufferedReader br = null;
            Map<String, String> map = new HashMap<String, String>();

            try {
                br = new BufferedReader(new FileReader(localJsonFile));
                String temp = "";
                StringBuffer strBuf = new StringBuffer();
                while ((temp = br.readLine()) != null) {
                    String[] strArr = temp.split(" ");
                    if(strArr != null && strArr.length == 2){
                        map.put(strArr[0], strArr[1]);
                    }
                }
                br.close();
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            } finally {
                if (br != null) {
                    try {
                        br.close();
                        br = null;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
            return map;
        }
        return null;
    }
    /**
     * This and the three lookups below resolve a resource by name and type in the context's own
     * package. getIdentifier returns 0 when no such resource exists, and callers receive that 0
     * unchanged.
     */
    public static int getIdRes(Context context, String name) {
        String type = "id";
        return context.getResources().getIdentifier(name, type, context.getPackageName());        
    }
    public static int getLayoutId(Context context, String name){
        String type = "layout";
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
            
    public static int getStringId(Context context, String name){
        String type = "string";
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
                
    public static int getDrawableId(Context context, String name){
        String type = "drawable";
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }                    
                
    /**
     * Sends a GET through HttpRequester and decodes the body as UTF-8, wrapping the stream in
     * GZIPInputStream first when Content-Encoding is gzip. Any exception is logged and leaves the
     * result as the empty string, so a failure looks the same as an empty body.
     */
    public static String fetchContent(String url) {
        Log.d("Rmd2.5h","readFromUrl:"+url);
        String strResponse = "";
        HttpURLConnection pReq = HttpRequester.openConnection(url);
        InputStream in;

        try {
            pReq.setRequestMethod("GET");
            in = pReq.getInputStream();
            String enc = pReq.getHeaderField("Content-Encoding");
            if (enc != null && enc.equalsIgnoreCase("gzip")) {
                GZIPInputStream gin = new GZIPInputStream(in);

                strResponse = StreamUtils.readString(gin, "utf8");
                gin.close();
                gin = null;
            } else {
                strResponse = StreamUtils.readString(in, "utf8");
            }
            in.close();
            in = null;
        } catch (Exception ex) {
            Log.w("Rmd2.5h","readFromUrl e:"+ex.toString());
        } finally {
            // also closes the stream that an exception left open
            if (pReq != null)
                pReq.disconnect();
        }
        Log.d("Rmd2.5h","readFromUrl strResponse:"+strResponse);
        return strResponse;
    }
            
    /**
     * Maps item.status to the button's background, text color, label and click listener. Status 3
     * gets the download look and 2 the update look, both with a DownloadClickListener. Statuses 1
     * and 0 get the downloaded look with an InstallClickListener, and 4 gets the gray installed
     * look with no listener. Any other status leaves the look unchanged and clears the listener.
     * Returns early when the button or item is null.
     */
    public static void setButtonState(Activity activity, AppListCallback listener, Button btn, AppInfo item, boolean fromList) {
        if (btn == null || item == null)
            return;

        Context ctx = activity.getApplicationContext();
        if (item.status == 3) {
            btn.setBackgroundResource(RecommendHelper.getDrawableId(ctx, "sdw_recommend_btn_download_style"));
            btn.setTextColor(RecommendColors.downloadTextColor);
            btn.setText(RecommendHelper.getStringId(ctx, "rc_download"));
        } else if (item.status == 4) {
            btn.setBackgroundResource(RecommendHelper.getDrawableId(ctx, "sdw_recommend_btn_background_gray_normal"));
            btn.setTextColor(RecommendColors.installedTextColor);
            btn.setText(RecommendHelper.getStringId(ctx, "rc_installed"));
        } else if (item.status == 2) {
            btn.setBackgroundResource(RecommendHelper.getDrawableId(ctx, "sdw_recommend_btn_update_style"));
            btn.setTextColor(RecommendColors.updateTextColor);
            btn.setText(RecommendHelper.getStringId(ctx, "rc_update"));
        } else if (item.status == 1 || item.status == 0) {
            btn.setBackgroundResource(RecommendHelper.getDrawableId(ctx, "sdw_recommend_btn_install_style"));
            btn.setTextColor(RecommendColors.updateTextColor);
            btn.setText(RecommendHelper.getStringId(ctx, "rc_downloaded"));
        }

        if ((item.status == 3)
                || (item.status == 2)) {
            // The listener gets the application context for its toasts and the activity for its
            // dialog.
            btn.setOnClickListener(new DownloadClickListener(fromList, item, listener, activity, ctx));
        } else if( (item.status == 1)
                || (item.status == 0) ){
            btn.setOnClickListener(new InstallClickListener(item, activity, listener));
        } else {
            btn.setOnClickListener(null);
        }
    }

    /**
     * Same as startDownloadChecked with the damaged-file dialog enabled.
     */
    public static void startDownload(final Activity activity, final AppListCallback listener, String apkPath) {
        startDownloadChecked(activity, listener, apkPath, true);
    }

    /**
     * Installs the APK only when a recorded task, its AppInfo and a file size equal to
     * task.expectedSize all match. In every other case with a non-null path, including a missing
     * task or AppInfo, it asks whether to redownload when show is true. A null path does nothing.
     */
    public static void startDownloadChecked(final Activity activity, final AppListCallback listener, String apkPath,
            boolean show) {
        if (apkPath != null) {
            final long fileSize = DownloadTaskUtils.getFileSize(apkPath);
            DownloadTask task = AppManager.getInstance().recordStore.findTaskByPath(apkPath);
            if (task != null) {
                AppInfo item = AppManager.findAppInfo(task.appId);
                if (item != null) {
                    // The size check is exact, so a partly written file of 900 bytes against an
                    // expected 1000 counts as damaged.
                    if (task.expectedSize == fileSize) {
                        // 正常安装
                        PackageInstaller.install(activity, apkPath);
                        return;
                    }
                    // On a size mismatch, the item's status is recomputed and passed to
                    // RecommendManager before the dialog is shown.
                    item.refreshStatus(activity);
                    RecommendManager.updateAppStatus(item);
                }
            }

            if(show){
                DialogHelper helper = new DialogHelper(activity);
                helper.showDialog("提示", "文件已经被损坏，是否要重新下载?",
                    new RedownloadListener(apkPath, activity, listener));
            }
        }
    }

    // Treats the two times as the same day when t1 - t2 is under 24 hours.
    public static boolean isSameDay(long t1, long t2) {
        long timeValue = t1 - t2;
        Log.d("Rmd2.5h","is Sameday time value:"+timeValue);
        // 24 * 60 * 60 * 1000 is 86,400,000 ms: a difference of 86,399,999 returns true and
        // 86,400,000 returns false. The difference is not made absolute, so argument order
        // matters.
        if (timeValue < 24 * 60 * 60 * 1000) {
            Log.d("Rmd2.5h","is Sameday");
            return true;
        }
        return false;
    }

    // Compares only the day of the year and the hour; the year is not checked.
    public static boolean isSameHour(long t1, long t2) {
        // Both times are converted by Time in the default time zone; 10:15 and 10:59 on the same
        // day give true, while 10:59 and 11:00 give false.
        Time time1 = new Time();
        time1.set(t1);
        int day1 = time1.yearDay;
        int hour1 = time1.hour;

        Time time2 = new Time();
        time2.set(t2);
        int day2 = time2.yearDay;
        int hour2 = time2.hour;

        if (day1 == day2 && hour1 == hour2)
            return true;
        return false;
    }
    /**
     * Compresses input in memory; finish writes the gzip trailer before the bytes are read out.
     * Any failure is printed and rethrown as an Exception with the message "gzip failed" and the
     * original cause.
     */
    public static byte[] gzipCompress(byte[] input) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(b);
            gzip.write(input);
            gzip.finish();
            gzip.close();
            b.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception("gzip failed", e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("gzip failed", e);
        }
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns every byte
        // written.
        return b.toByteArray();
    }
}
