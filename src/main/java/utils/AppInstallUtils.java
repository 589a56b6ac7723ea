package utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** This app's name and version, and whether another app is installed, from the PackageManager. */
public class AppInstallUtils {
    private static Context appContext;

    private static PackageInfo info(Context context) {
        if (context == null) context = appContext;
        if (context == null) return null;
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo pi = info(context);
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }

    /** The version name, from the context that an earlier call gave. */
    public static String getVersionName() {
        return getVersionName(null);
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo pi = info(context);
        return pi == null ? 0 : pi.versionCode;
    }

    public static String getAppName(Context context) {
        info(context);
        ApplicationInfo ai = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(ai);
        return label == null ? "" : label.toString();
    }

    /** "package|versionName|versionCode" for the device report. */
    public static String getAppInfo(Context context) {
        return context.getPackageName() + "|" + getVersionName(context) + "|" + getVersionCode(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private AppInstallUtils() {
    }
}
