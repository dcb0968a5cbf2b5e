package com.ixvoto.iplumber.Utils;

/**
 * Preference file name and keys, values kept while the app runs, and the server's base URL.
 */
public class Constant {

    /**
     * The backend's base URL; every endpoint is a .php name under it. It names this machine.
     */
    public static String BASE_URL = "http://localhost:8089/";

    public static final String pref = "iPlumberPref";
    public static final String isLogin = "isLogin";
    public static final String loginMode = "loginMode";
    public static final String FCMToken = "FCMToken";
    public static final String UIdKEY = "UIdKEY";
    public static final String userName = "userName";
    public static final String userMobile = "userMobile";
    public static final String companyName = "companyName";

    public static String userId = "";
    public static String cName = "";
    public static String stripe_publishkey = "";
    public static String stripe_secretkey = "";
    public static boolean isPaymentSet = false;
}
