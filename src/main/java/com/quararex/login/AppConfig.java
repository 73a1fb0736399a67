/*
 * Keeps app-wide settings in static fields, shared by every caller in the process. The load
 * methods read a value once, from manifest meta-data or a helper, and cache it; a later call reads
 * again only while the cached value is still empty to StringUtils.isEmpty. The get methods return
 * the cache as it stands, which may be null before the matching load or set call. initLogging sets
 * Logger's static flags from meta-data and from marker directories on external storage, then logs
 * the app ID.
 */
package com.quararex.login;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import com.quararex.wifilocating.netutil.StringUtils;

/**
 * App应用全局变量配置类
 *
 */
public final class AppConfig
{
    // 设备信息
    private static String deviceInfo;

    // 设备号ID
    private static String deviceId;

    // 用户ID
    private static String userId = null;

    // 应用ID
    private static String appId;

    // 渠道ID
    private static String channelId;

    // 产品ID
    private static String productId;

    // 应用分布区域ID
    private static String areaId = "1";

    /**
     * 获取设备信息
     */
    public static String getDeviceInfo()
    {
        return deviceInfo;
    }

    /**
     * 获取设备信息
     */
    public static String loadDeviceInfo( Context context)
    {
        if( StringUtils.isEmpty( deviceInfo))
        {
            // The value cached as device info is whatever AppInfoUtils.getVersionName returns for
            // this context.
            deviceInfo = AppInfoUtils.getVersionName( context);
        }

        return deviceInfo;
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceId()
    {
        return deviceId;
    }

    /**
     * 获取设备ID
     */
    public static String loadDeviceId( Context context)
    {
        if( StringUtils.isEmpty( deviceId))
        {
            // When DeviceUtils returns an empty value, nothing usable is cached, so the next call
            // asks DeviceUtils again.
            deviceId = DeviceUtils.getDeviceId( context);
        }

        return deviceId;
    }

    /**
     * 初始化程序日志输出配置
     */
    public static void initLogging( Context context)
    {
        String showLogValue = AppInfoUtils.getMetaData( context, "woa_key_showlog");

        // Any meta-data value except null or "0" turns logging on, so "1" and "true" both enable
        // it.
        Logger.showLog = (showLogValue != null && !"0".equals( showLogValue));

        // 外部存储上存在该目录时同样开启日志
        if( !Logger.showLog
            && Environment.getExternalStorageDirectory() != null)
        {
            String logFileStr =
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "snda" + File.separator + "woa2show.log";
            File logFile = new File( logFileStr);
            // Only a directory at this path counts; a plain file named woa2show.log leaves showLog
            // false.
            Logger.showLog = logFile.isDirectory();
        }

        // Reached only when showLog is still off. It can turn on showErrorLog alone, which
        // Logger's error methods honour.
        if( !Logger.showLog
            && Environment.getExternalStorageDirectory() != null)
        {
            String errLogFileStr =
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "snda" + File.separator + "woa2show.err";
            File errLogFile = new File( errLogFileStr);
            Logger.showErrorLog = errLogFile.isDirectory();
        }

        // This is logged with Logger.error, so it appears when either flag is set. The loadAppId
        // call also caches the app ID as a side effect.
        Logger.error( "Init", ("应用appId: " + AppConfig.loadAppId( context) + " WOA版本: 2.4.0"));
    }

    /**
     * 设置APP_ID值
     * 应用ID，手工注入
     * @param appId The appId to set
     */
    public static void setAppId( String appId){
        // A non-empty value set here stops loadAppId from reading the meta-data entry.
        AppConfig.appId = appId;
    }

    /**
     * 获取应用ID
     * @return String
     */
    public static String getAppId()
    {
        // Returns null until setAppId or loadAppId has stored a value. IdGenerator reads this
        // getter, not loadAppId.
        return appId;
    }

    /**
     * 加载应用ID
     * @param context
     * @return
     */
    public static String loadAppId( Context context)
    {
        if( StringUtils.isEmpty( appId))
        {
            appId = AppInfoUtils.getMetaData( context, "woa_key_appid");
        }
        return appId;
    }

    /**
     * 加载渠道ID
     * @param context
     * @return
     */
    public static String loadChannelId(Context context){
        if (StringUtils.isEmpty(channelId)){
            channelId = AppInfoUtils.getMetaData(context, "woa_key_channelid");
        }
        return channelId;
    }

    /**
     * 加载产品ID
     * @param context
     * @return
     */
    public static String loadProductId( Context context)
    {
        if( StringUtils.isEmpty( productId))
        {
            productId = AppInfoUtils.getMetaData( context, "woa_key_productid");
        }
        return productId;
    }

    /**
     * 获取应用分布区域ID
     * @return String
     */
    public static String getAreaId()
    {
        // The area ID keeps its initial "1", since no setter is shown. HttpRequestHelper sends it
        // as areaid.
        return areaId;
    }

    /**
     * 设置用户ID
     * @param userId The UID to set
     */
    public static void setUserId( String userId){
        AppConfig.userId = userId;
    }

    /**
     * 获取用户ID
     * @return String
     */
    public static String getUserId()
    {
        // Returns whatever setUserId last stored, or null if it was never called.
        return userId;
    }
}
