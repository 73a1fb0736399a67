/*
 * Sends one text message through android.telephony.gsm.SmsManager once the app holds SEND_SMS. It
 * returns 0 on success or a negative code.
 */
package com.quararex.login;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.gsm.SmsManager;

/**
 * 发送短信
 *
 */
public final class SmsSender{
    /**
     * 发送短信
     * @param context
     * @param recipient
     * @param smsContent
     * @return
     */
    public static int sendSms(Context context, String recipient, String smsContent){
        Logger.info("SmsSendUtil", "给[" + recipient + "]发送短信: " + smsContent);
        // Two attempts in total, idx 0 and 1, not a first try plus two retries.
        int retryTimes = 2; // 重试2次
        if (PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
            "android.permission.SEND_SMS", context.getPackageName())){
            for (int idx = 0; idx < retryTimes; idx++){
                try{
                    SmsManager smsMgr = SmsManager.getDefault();
                    smsMgr.sendTextMessage(recipient, null, smsContent, null, null);
                    // Success here only means sendTextMessage did not throw. No sent or delivery
                    // intents are passed.
                    return 0;
                } catch (Exception ex){
                    // 发送短信失败，重新发送
                    Logger.errorWithThrowable("SmsSendUtil", "send sms error", ex);
                }
            }
            // Both attempts threw.
            return -10801016;
        } else{
            // The permission is missing, so no send is attempted.
            return -10801603;
        }
    }
}
