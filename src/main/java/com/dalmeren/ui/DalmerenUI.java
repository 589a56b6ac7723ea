/*
 * Holds the component's process-wide state in static fields and starts it up. init stores the
 * Application and its context. When LocalData reports protocol settings above zero, init also
 * builds an AppInitializer, optionally resets it and starts network-gated resource loading;
 * SdkBootstrap.init runs in either case. Other classes read the context, keys and flags back
 * through the static getters, and getApplication and getContext throw until init has run.
 * init(Application) also installs CrashHandler, which posts a crash report and then ends the
 * process.
 */
package com.dalmeren.ui;

import bootstrap.SdkBootstrap;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import utils.AppInstallUtils;

import com.dalmeren.common.AppInitializer;
import com.dalmeren.common.FileManager;
import com.dalmeren.data.LocalData;
import com.dalmeren.request.ObservableDecorator;
import com.vecore.base.http.NameValuePair;
import com.vecore.base.net.HttpClient;

import io.reactivex.disposables.Disposable;

import java.io.PrintWriter;
import java.io.StringWriter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

/**
 * 组件入口
 */
@Keep
public class DalmerenUI {

    /**
     * Created only by initImpl. initCrashReport, initSDK and loadResources all dereference it, so
     * initImpl (or init with protocol settings above zero) must run before any of them.
     */
    private static AppInitializer initialImpl;
    private static boolean mInitCrashReport = true;
    private static Application mApplication;
    private static Context mContext;
    /**
     * -1 means no logo was set, and getDefaultLogoResId then returns the bundled placeholder
     * drawable; any negative value set later behaves the same way.
     */
    private static int defaultLogoResId = -1;
    private static String rdAppkey = "";
    private static String rdLicenseKey = "";
    private static boolean isCheckLimit;
    private static boolean sdkInit;

    /**
     * Video kinds use 0–6, picture kinds 11–13 and audio extraction 21, so the three groups never
     * share a value.
     */
    public static final int VIDEO_TYPE_TEXT = 0;
    public static final int VIDEO_TYPE_SUBTITLE = 1;
    public static final int VIDEO_TYPE_LRC = 2;
    public static final int VIDEO_TYPE_STORY = 3;
    public static final int AUDIO_TYPE_EXTRACT = 21;
    public static final int PICTURE_TYPE_GIF = 11;
    public static final int PICTURE_TYPE_EDIT = 12;
    public static final int PICTURE_TYPE_STITCH = 13;
    public static final int VIDEO_TYPE_DUB = 4;
    public static final int VIDEO_TYPE_AE = 5;
    public static final int VIDEO_TYPE_RONGTU = 6;

    private DalmerenUI() { }

    public static Application getApplication() {
        // Throwing instead of returning null makes a missing init call fail at the first use
        // rather than later.
        if (mApplication == null) throw new IllegalArgumentException("【示例】组件初始化异常，请在应用启动时初始化示例SDK");
        return mApplication;

    }

    public static Context getContext() {
        if (mContext == null) throw new IllegalArgumentException("【示例】组件初始化异常，请在应用启动时初始化示例SDK");
        return mContext;

    }

    public static int getDefaultLogoResId() {
        if (defaultLogoResId < 0) {
            return R.drawable.placeholder_default;
        } else {
            return defaultLogoResId;
        }
    }

    public static String getRdAppkey() {
        return rdAppkey;
    }

    public static String getRdLicenseKey() {
        return rdLicenseKey;
    }

    /**
     * The one-argument form always requests crash reporting and also replaces the default
     * uncaught-exception handler. Calling init(app, false) installs no handler.
     */
    public static void init(Application app) {
        init(app, true);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(app));
    }

    public static void initCrashReport() {
        // Does nothing when init was called with false; otherwise it resets the initializer.
        if (mInitCrashReport) {
            initialImpl.reset();
        }
    }

    public static void initImpl() {
        initialImpl = new AppInitializer(mContext);
    }

    public static void initSDK() {
        initialImpl.initLanSoSdk();
    }

    public static boolean isCheckLimit() {
        return isCheckLimit;
    }

    public static boolean isSdkInit() {
        return sdkInit;
    }

    public static void loadResources() {
        initialImpl.startWhenNetworkReady();
    }

    public static void setCheckLimit(boolean checkLimit) {
        isCheckLimit = checkLimit;
    }

    public static void setDefaultLogoResId(int defaultLogoResId) {
        DalmerenUI.defaultLogoResId = defaultLogoResId;
    }

    public static void setOutPath(String path) {
        FileManager.get().setOutMainPath(path);
    }

    public static void setRdConfig(String appkey, String license) {
        rdAppkey = appkey;
        rdLicenseKey = license;
    }

    public static void setSdkInit(boolean sdkInit) {
        DalmerenUI.sdkInit = sdkInit;
    }

    /**
     * 应用启动时必须初始化
     *
     * @param app             继承的应用
     * @param isInitCrashReport 是否初始化崩溃日志，由客户自行选择
     */
    public static void init(Application app, boolean isInitCrashReport) {
        // These fields are set before the protocol check because initImpl passes mContext to
        // AppInitializer.
        mApplication = app;
        mContext = app.getApplicationContext();
        mInitCrashReport = isInitCrashReport;
        // While LocalData reports zero or less, setup is skipped and initImpl must be called later
        // before initSDK or loadResources.
        if (LocalData.get().getProtocolSettings() > 0) {
            initImpl();
            if (isInitCrashReport) { initCrashReport(); }
            loadResources();
        }
        SdkBootstrap.init(mApplication);
    }

    /**
     * 程序报错日志上传服务器
     */
    private static class CrashHandler implements Thread.UncaughtExceptionHandler {

        private Context appContext;

        public CrashHandler(Context context) {
            this.appContext = context;
        }

        /**
         * Sends four form pairs (stack trace, device string, version name, package name) to the
         * crash-log endpoint and then emits true. An exception from the post reaches the
         * observer's onError, which ignores it.
         */
        private void postCrashLog(String exception, String deviceinfo, String version,
                                  ObservableEmitter<Boolean> e) throws Exception {
            NameValuePair[] pairs = new NameValuePair[4];
            pairs[0] = new NameValuePair("content", exception);
            pairs[1] = new NameValuePair("deviceInfo", deviceinfo);
            pairs[2] = new NameValuePair("version", version);
            pairs[3] = new NameValuePair("packageName", appContext.getPackageName());
            HttpClient.post("https://www.crashlog.example/crashLog/addOne", pairs);
            e.onNext(true);
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Collects all report text on the crashing thread before anything asynchronous starts:
            // the printed stack trace, a brand and model string, and the app's version name.
            final String deviceinfo = "Brand: " + Build.BRAND + ", Model: " + Build.MODEL;
            StringWriter stackTrace = new StringWriter();
            e.printStackTrace(new PrintWriter(stackTrace));
            final String exception = stackTrace.toString();
            final String version = AppInstallUtils.getVersionName(appContext);

            //异步发送日志，等待2秒后退出进程
            ObservableDecorator.decorateRx2(Observable.<Boolean>create(emitter -> {
                // Runs inside the Observable's create block, on whatever thread
                // ObservableDecorator.decorateRx2 arranges. All four observer callbacks are empty,
                // so the result of the post is never checked.
                CrashHandler.this.postCrashLog(exception, deviceinfo, version, emitter);
            })).subscribe(new Observer<Boolean>() {

                @Override
                public void onComplete() {
                }

                @Override
                public void onError(@NonNull Throwable arg0) {
                }

                @Override
                public void onNext(@NonNull Boolean arg0) {
                }

                @Override
                public void onSubscribe(@NonNull Disposable arg0) {
                }
            });
            // An interrupt ends the wait early and the kill still follows. Nothing confirms that
            // the post finished before the process ends.
            try { Thread.sleep(2000); } catch (InterruptedException e1) { e1.printStackTrace(); }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }

    }

}
