/*
 * Reads SIM and network details from the platform TelephonyManager and reduces them to simple
 * answers: whether a ready SIM is present, what the subscriber id is, and whether the SIM country
 * is "cn" or the SIM or serving network operator starts with the 460 MCC. Each lookup catches any
 * exception, logs it and returns false or null instead, so callers must cope with a null string.
 * The public checks call the private getters, and each getter fetches the telephony service again
 * on every call.
 */
package com.quararex.login;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.quararex.wifilocating.netutil.StringUtils;

public final class SimUtil
{
    /**
     * Rows are two-element arrays: a lowercase letter code first, then a digit string of one to
     * four digits.
     */
    private static final String[][] countryCodes = {
                    	{ "ao", "244" }, { "af", "93" }, { "al", "355" },{ "dz", "213" }, { "ad", "376" }, { "ai", "1264" }, { "ag", "1268" },
                    	{ "ar", "54" }, { "am", "374" }, { "ac", "247" },{ "au", "61" }, { "at", "43" }, { "az", "994" }, { "bs", "1242" },
                    	{ "bh", "973" }, { "bd", "880" },{ "bb", "1246" }, { "by", "375" }, { "be", "32" }, { "bz", "501" }, { "bj", "229" },
                    	{ "bm", "1441" }, { "bo", "591" },{ "bw", "267" }, { "br", "55" }, { "bn", "673" }, { "bg", "359" }, { "bf", "226" },
                    	{ "mm", "95" }, { "bi", "257" },{ "cm", "237" }, { "ca", "1" }, { "ky", "1345" }, { "cf", "236" }, { "td", "235" },
                    	{ "cl", "56" }, { "cn", "86" }, { "co", "57" },{ "cg", "242" }, { "ck", "682" }, { "cr", "506" }, { "cu", "53" },
                    	{ "cy", "357" }, { "cz", "420" }, { "dk", "45" },{ "dj", "253" }, { "do", "1890" }, { "ec", "593" }, { "eg", "20" },
                    	{ "sv", "503" }, { "ee", "372" }, { "et", "251" },{ "fj", "679" }, { "fi", "358" }, { "fr", "33" }, { "gf", "594" },
                    	{ "ga", "241" }, { "gm", "220" }, { "ge", "995" },{ "de", "49" }, { "gh", "233" }, { "gi", "350" }, { "gr", "30" },
                    	{ "gd", "1809" }, { "gu", "1671" }, { "gt", "502" },{ "gn", "224" }, { "gy", "592" }, { "ht", "509" }, { "hn", "504" },
                    	{ "hk", "852" }, { "hu", "36" }, { "is", "354" },{ "in", "91" }, { "id", "62" }, { "ir", "98" }, { "iq", "964" },
                    	{ "ie", "353" }, { "il", "972" }, { "it", "39" },{ "ci", "225" }, { "jm", "1876" }, { "jp", "81" }, { "jo", "962" },
                    	{ "kh", "855" }, { "kz", "327" }, { "ke", "254" },{ "kr", "82" }, { "kw", "965" }, { "kg", "331" }, { "la", "856" },
                    	{ "lv", "371" }, { "lb", "961" }, { "ls", "266" },{ "lr", "231" }, { "ly", "218" }, { "li", "423" }, { "lt", "370" },
                    	{ "lu", "352" }, { "mo", "853" }, { "mg", "261" },{ "mw", "265" }, { "my", "60" }, { "mv", "960" }, { "ml", "223" },
                    	{ "mt", "356" }, { "mp", "1670" }, { "mq", "596" },{ "mu", "230" }, { "mx", "52" }, { "md", "373" }, { "mc", "377" },
                    	{ "mn", "976" }, { "ms", "1664" }, { "ma", "212" },{ "mz", "258" }, { "na", "264" }, { "nr", "674" }, { "np", "977" },
                    	{ "an", "599" }, { "nl", "31" }, { "nz", "64" },{ "ni", "505" }, { "ne", "227" }, { "ng", "234" }, { "kp", "850" },
                    	{ "no", "47" }, { "om", "968" }, { "pk", "92" },{ "pa", "507" }, { "pg", "675" }, { "py", "595" }, { "pe", "51" },
                    	{ "ph", "63" }, { "pl", "48" }, { "pf", "689" },{ "pt", "351" }, { "pr", "1787" }, { "qa", "974" }, { "", "262" },
                    	{ "ro", "40" }, { "ru", "7" }, { "lc", "1758" },{ "vc", "1784" }, { "as", "684" }, { "ws", "685" }, { "sm", "378" },
                    	{ "st", "239" }, { "sa", "966" }, { "sn", "221" },{ "sc", "248" }, { "sl", "232" }, { "sg", "65" }, { "sk", "421" },
                    	{ "si", "386" }, { "sb", "677" }, { "so", "252" },{ "za", "27" }, { "es", "34" }, { "lk", "94" }, { "lc", "1758" },
                    	{ "vc", "1784" }, { "sd", "249" }, { "sr", "597" },{ "sz", "268" }, { "se", "46" }, { "ch", "41" }, { "sy", "963" },
                    	{ "tw", "886" }, { "tj", "992" }, { "tz", "255" },{ "th", "66" }, { "tg", "228" }, { "to", "676" }, { "tt", "1809" },
                    	{ "tn", "216" }, { "tr", "90" }, { "tm", "993" },{ "ug", "256" }, { "ua", "380" }, { "ae", "971" }, { "gb", "44" },
                    	{ "us", "1" }, { "uy", "598" }, { "uz", "233" },{ "ve", "58" }, { "vn", "84" }, { "ye", "967" }, { "yu", "381" },
                    	{ "za", "27" }, { "zw", "263" }, { "zr", "243" },{ "zm", "260" }
                    };

    private static String cachedOperator = null;

    /**
     * Returns true only when the telephony service reports a ready SIM; no SIM, or one that is
     * absent, locked or not yet loaded, gives false.
     */
    public static boolean hasSimCard(Context context) {
        // Starts false, so a null service and a thrown exception both give false.
        boolean ret = false;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm!=null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                ret = true;
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("SimUtil", "获取sim卡状态出错: ", e);
        }
        return ret;
    }

    /**
     * Returns the subscriber id (the IMSI) from TelephonyManager, or null when the service is
     * missing (the resulting NullPointerException is caught), when the platform refuses access
     * with a SecurityException, or when it has no value.
     */
    public static String getSubscriberId(Context context) {
        String ret = null;
        try {
            ret = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            Logger.errorWithThrowable("SimUtil", "获取sim卡出错: ", e);
        }
        return ret;
    }
    /**
     * True only when the SIM's ISO country code is exactly "cn"; a null from getSimCountryIso or
     * any other code gives false.
     */
    public static boolean isChinaSim(Context context) {
        String tmp = getSimCountryIso(context);
        return tmp!=null && "cn".equals(tmp);
    }

    /**
     * getSimOperator gives the MCC followed by the MNC, for example "46000", and only the leading
     * "460" is tested. Any operator under that MCC matches, while null or a value like "310260"
     * gives false.
     */
    public static boolean isChinaMobile(Context context) {
        String tmp = getSimOperator(context);
        return tmp!=null && tmp.startsWith("460");
    }

    /**
     * Unlike the SIM checks, a missing answer counts as a match here: null (including a failed
     * lookup) or an empty operator string returns true. Otherwise the registered network's MCC
     * must be 460, so "46001" gives true and "310260" gives false.
     */
    public static boolean isMainlandNetwork(Context context) {
        String tmp = getNetworkOperator(context);
        return tmp == null || StringUtils.isEmpty(tmp) || tmp.startsWith("460");
    }
    /**
     * Returns the SIM provider's lowercase ISO country code, or null if the service call fails.
     */
    private static String getSimCountryIso(Context context) {
        String ret = null;
        try {
            ret = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        } catch (Exception e) {
            Logger.errorWithThrowable("SimUtil", "获取sim卡所属国家出错: ", e);
        }
        return ret;
    }

    /**
     * Unlike the other getters, this one checks the service for null explicitly instead of relying
     * on the caught exception.
     */
    private static String getSimOperator(Context context) {
        String ret = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ret = tm == null ? null : tm.getSimOperator();
        } catch (Exception e) {
            Logger.errorWithThrowable("SimUtil", "获取sim卡所属运营商出错: ", e);
        }
        return ret;
    }

    /**
     * Gives the operator of the network the device is registered on, which can differ from the
     * SIM's operator while roaming; a failure gives null.
     */
    private static String getNetworkOperator(Context context) {
        String ret = null;
        try {
            ret = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        } catch (Exception e) {
            Logger.errorWithThrowable("SimUtil", "获取网络运营商出错: ", e);
        }
        return ret;
    }
}
