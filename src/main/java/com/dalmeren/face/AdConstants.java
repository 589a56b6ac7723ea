/*
 * Maps the running app's package name to ad-network identifiers. Each getter reads the package
 * name through AppUtils and returns the matching app ID or slot ID for one of two known packages,
 * or an empty string for any other package. The getters share no state and can be called in any
 * order.
 */
package com.dalmeren.face;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.blankj.utilcode.util.AppUtils;

@Keep
public class AdConstants {
    //第一个应用的广告配置
    private final static String GDT_APPID_WH = "YOUR_GDT_APP_ID_WH";//appId
    private final static String SPLASH_POS_ID_WH = "YOUR_SPLASH_POS_ID_WH"; //开屏广告位id
    private final static String BANNER_POS_ID_WH = "YOUR_BANNER_POS_ID_WH";//横幅广告位id

    //第二个应用的广告配置
    private final static String GDT_APPID_VIDEO_NOS = "YOUR_GDT_APP_ID_VIDEO_NOS";//appId
    private final static String SPLASH_POS_ID_VIDEO_NOS = "YOUR_SPLASH_POS_ID_VIDEO_NOS";//开屏广告位id
    private final static String BANNER_POS_ID_VIDEO_NOS = "YOUR_BANNER_POS_ID_VIDEO_NOS";//横幅广告位id

    private static final String[] AD_CONFIG_PACKAGES = {"com.example.appone","com.example.apptwo"};

    /**
     * Returns false whatever the package name is.
     */
    public static boolean isAdConfig() {
        return false;
    }

    /**
     * 获取Banner广告的posId
     */
    public static String getBannerPosId() {
        // TextUtils.equals treats two nulls as equal but a null against a package string as
        // unequal, so a null name falls through to the empty result.
        final String packageName = AppUtils.getAppPackageName();
        if (TextUtils.equals(packageName, "com.example.appone")) {
            return BANNER_POS_ID_WH;
        } else if (TextUtils.equals(packageName, "com.example.apptwo")) {
            return BANNER_POS_ID_VIDEO_NOS;
        } else {
            // Callers get an empty string, not null, for a package outside the two known ones.
            return "";
        }
    }

    /**
     * 获取广点通的appId
     */
    public static String getGdtAppId() {
        final String packageName = AppUtils.getAppPackageName();
        if (TextUtils.equals(packageName, "com.example.appone")) {
            return GDT_APPID_WH;
        } else if (TextUtils.equals(packageName, "com.example.apptwo")) {
            return GDT_APPID_VIDEO_NOS;
        } else {
            return "";
        }
    }

    /**
     * 获取开屏广告的posId
     */
    public static String getSplashPosId() {
        final String packageName = AppUtils.getAppPackageName();
        if (TextUtils.equals(packageName, "com.example.appone")) {
            return SPLASH_POS_ID_WH;
        } else if (TextUtils.equals(packageName, "com.example.apptwo")) {
            return SPLASH_POS_ID_VIDEO_NOS;
        } else {
            return "";
        }
    }

}
