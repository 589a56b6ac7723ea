/*
 * Initializes the bundled editing, camera, path and APNG libraries using the app key and license
 * stored in DalmerenUI and the root directory from FileManager. checkAndInit guards initRdSDK with
 * a static flag, marks DalmerenUI as initialized and posts a LOAD_RD_AE event on the default
 * EventBus. With both keys present, initRdSDK runs the full setup; with either key missing, it
 * sets up only paths and the APNG loader. syncRdVip pushes membership and login state from
 * LocalData again after that state changes.
 */
package com.dalmeren.ui;

import android.text.TextUtils;

import androidx.annotation.Keep;

import app.media.PathUtils2;
import app.media.RemoteData;

import app.util.Logger;

import com.dalmeren.common.FileManager;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.rd.ConfigData;
import com.pelvovik.api.SdkEntry;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.veuisdk.utils.PathUtils;
import com.veuisdk.utils.apng.ApngImageLoader;

import melrivan.MelriVanEntry;

import setup.ResourceInit;
import setup.SdkConfigBuilder;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

@Keep
public class SDKHandler {

    private static SDKHandler SDKHandler;
    /**
     * Static, so the once-only guard covers the whole process. It is set only after initRdSDK
     * returns, so an exception there leaves it false and a later call retries.
     */
    private static boolean hasInit;

    private SDKHandler() {}

    /**
     * synchronized ensures only one instance is created even with concurrent callers.
     */
    public synchronized static SDKHandler get(){
        if (SDKHandler == null) {
            SDKHandler = new SDKHandler();
        }
        return SDKHandler;
    }

    /**
     * 检测和加载资源
     */
    public void checkAndInit(){
        if (!hasInit) {
            initRdSDK();
            hasInit = true;
            DalmerenUI.setSdkInit(true);
            EventBus.getDefault().post(new MessageEvent(MessageEvent.LOAD_RD_AE));
        }

    }

    public void initRdSDK() {
        Logger.i("devtag", "RDRoot:" + FileManager.get().getRDRoot());
        // Runs before the key check, so RemoteData receives the app key even when the key is
        // empty.
        RemoteData.setAppKey(DalmerenUI.getRdAppkey(), DalmerenUI.getContext());

        // Both values come from DalmerenUI.setRdConfig, which must be called first. If either
        // value is null or empty, the reduced branch below is taken.
        if (!TextUtils.isEmpty(DalmerenUI.getRdAppkey()) && !TextUtils.isEmpty(DalmerenUI.getRdLicenseKey())) {
            // An entry that is already initialized skips the whole setup, so repeated calls do not
            // run it again.
            if (!SdkEntry.isInitialized()) {
                Logger.i("devtag", "3-初始化锐动SDK，有锐动服务");
                SdkEntry.enableDebugLog(true);
                BaseSdkEntry.initialize(DalmerenUI.getContext(), FileManager.get().getRDRoot(), DalmerenUI.getRdAppkey(), null, DalmerenUI.getRdLicenseKey(),
                        (context, i) -> {
                        });

                // Membership and login are pushed to both entries before SdkEntry.initialize. A
                // null user counts as logged out and as a non-member.
                UserInfo userInfo = LocalData.get().getUserInfo();
                boolean isVip = userInfo != null && userInfo.isVip();
                SdkEntry.setVip(isVip); //会员信息
                BaseSdkEntry.setVip(isVip); //会员信息
                BaseSdkEntry.setLogin(userInfo != null); //登录信息

                SdkConfigBuilder builder = new SdkConfigBuilder();
                SdkEntry.initialize(DalmerenUI.getContext(), FileManager.get().getRDRoot(), DalmerenUI.getRdAppkey(), null, DalmerenUI.getRdLicenseKey(), builder.build());
                MelriVanEntry.init(DalmerenUI.getContext(), DalmerenUI.getRdAppkey(), FileManager.get().getRDRoot());
                // The camera's lists (music, filters, templates, particles) come from the editor's list service.
                String listUrl = new ConfigData().apiUrl;
                // The same ConfigData URL serves the type, app-data and sound endpoints.
                MelriVanEntry.getInstance().setNetWorkConfiguration(new NetWorkConfiguration.Builder()
                        .setTypeUrl(listUrl).setAppDataUrl(listUrl).setSoundUrl(listUrl).get());
                ResourceInit.init(DalmerenUI.getContext());
                PathUtils2.initPaths(DalmerenUI.getContext(), new File(FileManager.get().getRDRoot()));
                PathUtils.initialize(DalmerenUI.getContext(), new File(FileManager.get().getRDRoot()));
                ApngImageLoader.getInstance().init(DalmerenUI.getContext());
            } else {
                Logger.d("devtag", "锐动已初始化");
            }

        } else {
            Logger.i("devtag", "3-初始化锐动SDK，无锐动服务");
            // Without keys, only the PathUtils2 paths and the APNG loader are set up; PathUtils,
            // ResourceInit and the camera entry stay uninitialized.
            PathUtils2.initPaths(DalmerenUI.getContext(), new File(FileManager.get().getRDRoot()));
            ApngImageLoader.getInstance().init(DalmerenUI.getContext());
        }

    }

    /**
     * Call this after the stored user changes so both entries match LocalData. It repeats the same
     * three calls made during initialization.
     */
    public void syncRdVip() {
        UserInfo userInfo = LocalData.get().getUserInfo();
        boolean isVip = userInfo != null && userInfo.isVip();
        SdkEntry.setVip(isVip);
        BaseSdkEntry.setVip(isVip);
        BaseSdkEntry.setLogin(userInfo != null);
    }

}
