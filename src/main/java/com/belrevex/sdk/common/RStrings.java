/*
 * Supplies prompt text by key from a static map, filled at class load by the default locale's
 * country. A provider registered for that country fills the map itself. Otherwise China gets
 * Chinese text and every other country gets English.
 */
package com.belrevex.sdk.common;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 提示语
 */
public class RStrings {

    /**
     * Maps a country code to the provider that fills stringMap for that country.
     */
    private static Map<String, InRString> inRStrings = new HashMap<String, InRString>();

    private static Map<String, String> stringMap = new HashMap<String, String>();

    public static final String Key_Setting = "Key_Setting"; // 设置
    public static final String Key_Exit = "Key_Exit";//退出
    public static final String Key_Confirm = "Key_Confirm"; // 确定
    public static final String Key_Cancel = "Key_Cancel"; // 取消
    public static final String Key_Update = "Key_Update"; // 更新
    public static final String Key_Request_Network = "Key_Request_Network"; // 数据请求
    public static final String Key_Netword_Setting = "Key_Netword_Setting"; // 网络设置
    public static final String Key_Netword_Error = "Key_Netword_Error"; // 网络异常
    public static final String Key_Not_Init = "Key_Not_Init";//未初始化
    public static final String Key_Opt_Freq = "Key_Opt_Freq";//操作太频繁
    public static final String Key_Pay_Close = "Key_Pay_Close";//支付已关闭
    public static final String Key_Validate_Fail = "Key_Validate_Fail";//验证失败信息

    static {
        // Static initializers run in source order, so both maps exist here. No provider can be
        // registered yet, so the first fill is always the built-in text.
        init();
    }

    public static void init() {
        Locale locale = Locale.getDefault();
        InRString inRString = inRStrings.get(locale.getCountry());
        if (inRString != null) {
            // The provider writes into the existing map, and init never clears it. Keys the
            // provider skips keep their earlier text.
            inRString.initRString(stringMap);
            return;
        }
        // The ENGLISH branch and the fallback both call en(). Only China differs.
        if (locale.getCountry().equals(Locale.CHINA.getCountry())) {
            zh();
        } else if (locale.getCountry().equals(Locale.ENGLISH.getCountry())) {
            en();
        } else {
            en();
        }
    }

    /**
     * put overwrites, so calling zh() or en() replaces all twelve built-in keys.
     */
    private static void zh() {
        stringMap.put(Key_Setting, "设置");
        stringMap.put(Key_Exit, "退出");
        stringMap.put(Key_Confirm, "确定");
        stringMap.put(Key_Cancel, "取消");
        stringMap.put(Key_Update, "更新");
        stringMap.put(Key_Request_Network, "数据请求中...");
        stringMap.put(Key_Netword_Setting, "网络未连接,请设置网络");
        stringMap.put(Key_Netword_Error, "网络异常，请确认网络连接正常后再试！");
        stringMap.put(Key_Not_Init, "sdk未初始化");
        stringMap.put(Key_Opt_Freq, "操作太频繁，请稍后再试");
        stringMap.put(Key_Pay_Close, "支付功能已关闭");
        stringMap.put(Key_Validate_Fail, "渠道验失败，请稍候再试!");
    }

    private static void en() {
        stringMap.put(Key_Setting, "Setting");
        stringMap.put(Key_Exit, "Exit");
        stringMap.put(Key_Confirm, "Confirm");
        stringMap.put(Key_Cancel, "Cancel");
        stringMap.put(Key_Update, "Update");
        stringMap.put(Key_Request_Network, "Loading ...");
        stringMap.put(Key_Netword_Setting, "Network Slow, Please Switch Network Retry");
        stringMap.put(Key_Netword_Error, "Bad Connection");
        stringMap.put(Key_Not_Init, "SDK initiation required");
        stringMap.put(Key_Opt_Freq, "The operation is too frequent. Please try again later.");
        stringMap.put(Key_Pay_Close, "Payment function has been closed");
        stringMap.put(Key_Validate_Fail, "User Authorization Failed");
    }


    /**
     * Never returns null. For example, get("Key_Foo") with no entry returns "Key_Foo=null".
     */
    public static String get(String key) {
        String retStr = stringMap.get(key);
        if (retStr == null) {
            retStr = key + "=null";
        }
        return retStr;
    }

    public interface InRString {
        public void initRString(Map<String, String> strings);
    }

    /**
     * Registers under the locale's country, then reruns init. The new provider takes effect only
     * if that country matches the default locale's. Otherwise the built-in text is simply
     * reapplied.
     */
    public static void setINString(Locale locale, InRString inRString) {
        inRStrings.put(locale.getCountry(), inRString);
        init();
    }


}
