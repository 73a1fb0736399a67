/*
 * Stand-in for a part of the points/offer-wall SDK (outside code, not rebuilt): the SDK's client of its points/offers server. No such server
 * is here: the points account answers zero unless a test sets it (totalPoints); nothing here grants
 * points (giving fails); spending takes from the account; online parameters answer the kept value or
 * the default; the update check finds no update; the offer page lists no offers.
 */
package com.ixtenor.look;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

public class PointsClient {
    static final String CURRENCY = "积分";
    /** The points account; only a test sets it. */
    static long totalPoints;
    static PointsClient instance;
    private final Context context;

    private PointsClient(Context context) {
        this.context = context;
    }

    static synchronized PointsClient getInstance(Context context) {
        if (instance == null) {
            instance = new PointsClient(context.getApplicationContext());
        }
        return instance;
    }

    /** No server to report the device to. */
    void reportInfo() {
    }

    void getTotalMoney(GetTotalMoneyListener listener) {
        listener.getTotalMoneySuccessed(CURRENCY, totalPoints);
    }

    void getAdAccount(GetADAcountListener listener) {
        listener.getADAcountSuccessed(CURRENCY, totalPoints);
    }

    synchronized void spendMoney(int number, SpendMoneyListener listener) {
        if (number > totalPoints) {
            listener.spendMoneyFailed("not enough " + CURRENCY);
            return;
        }
        totalPoints -= number;
        listener.spendMoneySuccess(totalPoints);
    }

    void giveMoney(int number, GiveMoneyListener listener) {
        listener.giveMoneyFailed("no points server");
    }

    void getOnlineParams(String key, GetOnlineParamsListener listener, String defValue) {
        listener.onParamsReturn(getOnlineParamSync(key, defValue));
    }

    String getOnlineParamSync(String key, String defValue) {
        return AppUtils.getPreference(context, key, defValue);
    }

    void checkUpdate(GetUpdateMessageListener listener) {
        listener.getGetUpdateMessageFailed("no update");
    }

    void getLocalInstalledApps(GetLocalInstalledAppListener listener) {
        listener.onGetListSucceeded(context.getPackageManager().getInstalledPackages(0));
    }

    void loadWebPageForDevice(WebView webView, Activity activity) {
        webView.loadDataWithBaseURL(null, "<html><body style='background:#FFFFFF;color:#000000'>暂无应用</body></html>",
                "text/html", "utf-8", null);
    }
}
