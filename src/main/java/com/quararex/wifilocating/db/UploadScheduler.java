package com.quararex.wifilocating.db;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadScheduler {

    static ApDatabase localStore = null;
    public static long lastUploadTime = 0;
    public static String lastCheckDate = null;
    public static JSONObject deviceInfo = null;

    public static void init() {
    }

    public static void scheduleUpload() {
        long uploadTime = System.currentTimeMillis();
        if (uploadTime - lastUploadTime >= 1800000L) {
            lastUploadTime = uploadTime;
            UploadWorker worker = new UploadWorker();
            worker.start();
        }
    }

    public static void refreshDailyState() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String today;
        today = format.format(new Date(System.currentTimeMillis()));
        if (lastCheckDate == null || !lastCheckDate.equalsIgnoreCase(today)) {
            GlobalApplication.getInstance().getApDatabase().saveDailyActive();
            lastCheckDate = today;

        }
    }

    static boolean isWifiReady() {
        boolean readyFlag = false;
        try {
            WifiManager wifiManager = (WifiManager) GlobalApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
            LocationHolder holder = LocationHolder.getInstance();
            AccessPoint ap = holder.getConnectedAccessPoint();
            readyFlag = wifiManager.isWifiEnabled();
            if (readyFlag) {
                readyFlag = ap != null;
            }
        } catch (Exception e) {
        }
        return readyFlag;
    }

    static JSONObject getDeviceInfo() {
        if (deviceInfo == null) {
            HashMap<String, String> propMap = new HashMap<String, String>();
            propMap.put("displayId", "ro.build.display.id");
            propMap.put("incremental", "ro.build.version.incremental");
            propMap.put("sdkver", "ro.build.version.sdk");
            propMap.put("release", "ro.build.version.release");
            propMap.put("manufacturer", "ro.product.manufacturer");
            propMap.put("languag", "ro.product.locale.language");
            propMap.put("region", "ro.product.locale.region");
            propMap.put("model", "ro.product.model");
            propMap.put("brand", "ro.product.brand");
            propMap.put("fingerprint", "ro.build.fingerprint");
            deviceInfo = new JSONObject();

            for (Map.Entry<String, String> entry : propMap.entrySet()) {
                String key = entry.getKey();
                try {
                    deviceInfo.put(key, "");
                } catch (JSONException jsone) {
                }
            }
            DisplayMetrics dm = GlobalApplication.getInstance().getResources().getDisplayMetrics();
            if (dm != null) {
                int lcd_w = Math.min(dm.widthPixels, dm.heightPixels);
                int lcd_h = Math.max(dm.widthPixels, dm.heightPixels);
                try {
                    deviceInfo.put("lcd_w", lcd_w);
                    deviceInfo.put("lcd_h", lcd_h);
                } catch (JSONException jsone) {
                }
            } else {
                try {
                    deviceInfo.put("lcd_w", "0");
                    deviceInfo.put("lcd_h", "0");
                } catch (JSONException jsone) {
                }
            }
            try {
                FileReader fReader = new FileReader(new File("/system/build.prop"));
                BufferedReader reader = new BufferedReader(fReader, 8192);
                List list = new ArrayList();
                String line;

                for (; (line = reader.readLine()) != null; list.add(line)) {
                }
                reader.close();
                fReader.close();
                for (Iterator ite = list.iterator(); ite.hasNext();) {
                    line = (String) ite.next();
                    int index = line.indexOf("=");
                    if (index >= 0) {
                        String name = line.substring(0, index);
                        for (Map.Entry<String, String> entry : propMap.entrySet()) {
                            String key = entry.getKey();
                            if (name.equalsIgnoreCase(entry.getValue())) {
                                try {
                                    String value = line.substring(index + 1);
                                    deviceInfo.put(key, value);
                                } catch (JSONException jsone) {
                                    break;
                                }
                                break;
                            }
                        }

                    }
                }

            } catch (IOException ioex) {
            }
        }
        return deviceInfo;
    }
}
