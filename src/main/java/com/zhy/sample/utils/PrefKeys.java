/*
 * Collects preference key strings in pairs, each top-level constant having a nested class that
 * holds a related key.
 */
package com.zhy.sample.utils;

/**
 * 类名: PrefKeys
 * 作用：常用键名辅助类
 */

public class PrefKeys {

    public static final String empty = "";

    /**
     * In LoginKeys and FosterStateKeys the nested key equals the outer string, while in
     * FirstStartKeys, TableCreateKeys and WifiLoadKeys it differs, so the two forms are not
     * interchangeable.
     */
    public static final String firstStart = "first_start";  //应用第一次启动

    public static final class FirstStartKeys{
        public static final String isStart = "is_start";
    }

    public static final String logined = "logined";  //已登陆
    public static final class LoginKeys{
        public static final String logined = "logined";
    }

    public static final String fosterState = "foster_state";
    public static final class FosterStateKeys{
        public static final String fosterState = "foster_state";
    }

    public static final String tableIsCreate = "table_is_create";
    public static final class TableCreateKeys{
        public static final String isCreate = "is_create";
    }

    public static final String isWifiLoadImage = "is_wifi_load_image";
    public static final class WifiLoadKeys{
        public static final String isWifiLoad = "is_wifi_load";
    }
}
