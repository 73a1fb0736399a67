/*
 * Static SDK settings selected by envIndex. Two-entry arrays give one root path, app name,
 * database file and preferences name per environment, while the four-entry host arrays hold two
 * slots per environment, reached through woIndex and yoIndex. The static block fills a set of
 * special result codes and a map from result codes to user-facing messages. Every selected value
 * is computed once, when the class initializes.
 */
package com.quararex.login;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SdkConfig {

    /**
     * Static fields initialize in textual order, so every value derived from envIndex reads it
     * here first; assigning envIndex later does not recompute them.
     */
    public static int envIndex = 0;
    /**
     * Each environment has two host slots: envIndex 0 gives woIndex 0 and yoIndex 1, and envIndex
     * 1 gives 2 and 3.
     */
    public static int woIndex = SdkConfig.envIndex * 2 + 0;
    public static int yoIndex = SdkConfig.envIndex * 2 + 1;

    /**
     * Both entries are the same path, so envIndex does not change rootPath.
     */
    public static final String[] rootPaths = {"/woa", "/woa"};
    public static String rootPath = SdkConfig.rootPaths[SdkConfig.envIndex];
    public static final String[] appNames = {"WO", "YO"};
    public static String appName = SdkConfig.appNames[SdkConfig.envIndex];
    public static final String[] dbFileNames = {"/snda-wpayandroid-data.db", "/snda-yoa-android-data.db"};
    public static String dbFileName = SdkConfig.dbFileNames[SdkConfig.envIndex];
    public static final String[] prodHosts = {"main.service.example", "main.service.example", "alt.service.example", "alt.service.example"};
    public static final String[] testHosts = {"qa.service.example", "qa.service.example", "qa.service.example", "qa.service.example"};
    public static final String[] prepHosts = {"staging.service.example", "staging.service.example", "staging.service.example", "staging.service.example"};
    public static final String[] devHosts = {"192.168.90.22:10090", "192.168.90.22:10090", "192.168.90.22:10090", "192.168.90.22:10090"};
    /**
     * hosts refers to the same array object as prodHosts, so it selects the production table and a
     * change to either shows in both.
     */
    public static final String[] hosts = SdkConfig.prodHosts;
    public static final int[] loginCodes = {-10256309, -10256310};
    public static final String[] prefsNames = {"woa2_sdk_data", "yoa2_sdk_data"};
    public static String prefsName = SdkConfig.prefsNames[SdkConfig.envIndex];
    /**
     * A raw set that starts with capacity 0 and grows when the static block adds its single code.
     */
    public static final Set successCodes = new HashSet(0);
    public static final Map errorMessages;

    static {
        SdkConfig.successCodes.add(-10256304);
        // errorMessages is final and assigned only here, before the puts that follow.
        errorMessages = new HashMap(0);
        // Keys are autoboxed Integers, so lookups need an int or Integer key, and an unlisted code
        // gets null from get.
        SdkConfig.errorMessages.put(0, "成功");
        SdkConfig.errorMessages.put(-10801001, "未知错误");
        SdkConfig.errorMessages.put(-10801002, "处理失败");
        SdkConfig.errorMessages.put(-10801003, "网络异常");
        SdkConfig.errorMessages.put(-10801011, "等待安全校验");
        SdkConfig.errorMessages.put(-10801021, "示例通行证登录中");
        SdkConfig.errorMessages.put(-10801004, "没有SIM卡");
        SdkConfig.errorMessages.put(-10801010, "需要密宝验证");
        SdkConfig.errorMessages.put(-10801020, "需要A8密宝验证");
        SdkConfig.errorMessages.put(-10801030, "需要安全卡验证");
        SdkConfig.errorMessages.put(-10801040, "需要验证码验证");
        SdkConfig.errorMessages.put(-10801005, "没有自动登录标识");
        SdkConfig.errorMessages.put(-10801006, "发送短信失败");
        SdkConfig.errorMessages.put(-10801101, "需要输入手机号码");
        SdkConfig.errorMessages.put(-10801102, "需要输入验证码");
        SdkConfig.errorMessages.put(-10801103, "请先使用通行证登录");
        SdkConfig.errorMessages.put(-10801099, "SDK没有初始化");
        SdkConfig.errorMessages.put(-10801007, "请先使用本机号码登录");
        SdkConfig.errorMessages.put(-10801008, "其他服务正在运行,请稍候重试");
        SdkConfig.errorMessages.put(-10801104, "需要输入通行证");
        SdkConfig.errorMessages.put(-10801009, "SIM卡所属运营商不是国内的");
        SdkConfig.errorMessages.put(-10801012, "超时");
        SdkConfig.errorMessages.put(-10801013, "SIM卡无效");
        SdkConfig.errorMessages.put(-10801014, "网络运营商不是国内的");
        SdkConfig.errorMessages.put(-10801015, "SIM卡不是国内的");
        SdkConfig.errorMessages.put(-10801016, "无法上行短信");
        SdkConfig.errorMessages.put(-10801017, "被取消");
        SdkConfig.errorMessages.put(-10801603, "应用程序禁止发送短信");
        SdkConfig.errorMessages.put(-10801303, "手机没有联网");
        // Several codes share one message, so a message cannot be mapped back to a single code.
        SdkConfig.errorMessages.put(-10801304, "网络连接异常，请检测您的网络是否连接正常");
        SdkConfig.errorMessages.put(-10801305, "网络连接异常，请检测您的网络是否连接正常");
        SdkConfig.errorMessages.put(-10801306, "网络连接异常，请检测您的网络是否连接正常");
        SdkConfig.errorMessages.put(-10801307, "网络连接异常，请检测您的网络是否连接正常");
        SdkConfig.errorMessages.put(-10801308, "wifi连接异常,请检测您的网络");
        SdkConfig.errorMessages.put(-10801309, "您设置了飞行模式");
        SdkConfig.errorMessages.put(-10801019, "已经有其他服务在运行,请稍候再试");
        SdkConfig.errorMessages.put(-10801022, "已经存在自动登录标识");
        SdkConfig.errorMessages.put(-10801023, "参数无效");
        SdkConfig.errorMessages.put(-10801024, "无法读取短信内容");
        SdkConfig.errorMessages.put(-10801025, "自动登录标识被清除");
        SdkConfig.errorMessages.put(-10801026, "快速登录执行sessionid回调当前type未知");
        SdkConfig.errorMessages.put(-10801027, "快速登录执行ekey回调当前type未知");
        SdkConfig.errorMessages.put(-10801028, "快速登录执行ecard回调当前type未知");
        SdkConfig.errorMessages.put(-10801029, "sessionid生成失败");
        SdkConfig.errorMessages.put(-10801031, "应用不符合体验账号的要求");
        SdkConfig.errorMessages.put(-10801032, "没有用体验账号登录");
        SdkConfig.errorMessages.put(-10801018, "没有获取到配置信息，请检测您的网络是否连接正常");
        SdkConfig.errorMessages.put(-10801201, "密码长度小于6位，请重新输入");
        SdkConfig.errorMessages.put(-10801202, "密码长度大于30位，请重新输入");
        SdkConfig.errorMessages.put(-10801203, "密码字符只能包含字母、数字，请重新输入");
        SdkConfig.errorMessages.put(-10242221, "对不起，你的密码使用过，请使用其他密码");
    }
}
