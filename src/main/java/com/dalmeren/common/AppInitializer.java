/*
 * Runs the app's one-time startup setup as soon as it is constructed, then offers a separate entry
 * point for loading cached and remote resources. The constructor calls initModules, which resolves
 * a per-package channel key and initializes each SDK and file manager in a fixed order. The LanSo
 * editor step comes last because it reads its temp directory from FileManager, which must already
 * be initialized. startWhenNetworkReady is called separately by the owner.
 */
package com.dalmeren.common;

import android.content.Context;
import android.widget.Toast;

import app.util.Logger;
import utils.NetworkUtils;

import com.blankj.utilcode.util.Utils;
import com.dalmeren.text.file.LocalFileManager;
import com.dalmeren.ui.DalmerenUI;
import com.lansosdk.videoeditor.LanSoEditor;

import modules.ModuleHelper;

import org.opencv.android.OpenCVLoader;

import sdk.SdkInitHelper;

public class AppInitializer {
    private Context context;
    private String channelKey;

    public AppInitializer(Context context){
        this.context = context;
        // Initialization happens here, so building an instance is what starts every SDK;
        // constructing it twice repeats all of these calls.
        initModules();
    }

    private void initModules(){
        resolveChannelKey(context);
        SdkInitHelper.init(context);
        com.yanzhenjie.nohttp.NoHttp.initialize(context);
        Utils.init(DalmerenUI.getApplication());
        ModuleHelper.init(DalmerenUI.getApplication());
        OpenCVLoader.initDebug();
        // Must run before initLanSoSdk, which asks FileManager for its temp root.
        FileManager.get().init();
        LocalFileManager.init(context);
        initLanSoSdk();
    }

    // Picks the channel key for the running package
    private void resolveChannelKey(Context context){
        // Matching is exact on the package name; an unlisted package leaves channelKey null.
        String packageName = context.getPackageName();
        if("com.dalmeren.subtitle".equals(packageName)){
            channelKey = "YOUR_APP_ID_1";
        }else if("com.wonderful.editor".equals(packageName)){
            channelKey = "YOUR_APP_ID_2";
        }else if("com.dalmeren.kadian".equals(packageName)){
            channelKey = "YOUR_APP_ID_3";
        }else if("com.dalmeren.app".equals(packageName)){
            channelKey = "YOUR_APP_ID_4";
        }else if("com.aipike.magichar".equals(packageName)){
            channelKey = "YOUR_APP_ID_5";
        }else if("com.funshow.anime".equals(packageName)){
            channelKey = "YOUR_APP_ID_6";
        }else if("com.solvalin.wordsaying".equals(packageName)){
            channelKey = "YOUR_APP_ID_7";
        }else if("com.wonderful.master".equals(packageName)){
            channelKey = "YOUR_APP_ID_8";
        }else if("com.wonderful.anime".equals(packageName)){
            channelKey = "YOUR_APP_ID_9";
        }else if("com.dalmeren.editor".equals(packageName)){
            channelKey = "YOUR_APP_ID_10";
        }else if("com.bestmay.damnu".equals(packageName)){
            channelKey = "YOUR_APP_ID_11";
        }else if("com.lejian.shouhui".equals(packageName)){
            channelKey = "YOUR_APP_ID_12";
        }else if("com.funshow.kuaishan".equals(packageName)){
            // no channel key is set for this package
        }else if("com.shengyou.videonos".equals(packageName)){
            channelKey = "YOUR_APP_ID_13";
        }else if("com.qal.video".equals(packageName)){
            channelKey = "YOUR_APP_ID_14";
        }else if("com.xishuai.wanhua".equals(packageName)){
            channelKey = "YOUR_APP_ID_15";
        }
    }

    public void initLanSoSdk(){
        Logger.log("dev_user", "2-初始化蓝松SDK");
        // The key file name is passed as a string for the SDK to resolve.
        LanSoEditor.initSDK(context, "jf_BridaTixSDK_android.key");
        LanSoEditor.setOnlySoftWareDecoder(true);
        // Points the editor's scratch files at FileManager's temp root.
        LanSoEditor.setTempFileDir(FileManager.get().getTempRoot());
    }

    public void startWhenNetworkReady(){
        ResourceCacheLoader resourceCacheLoader = new ResourceCacheLoader();

        // Local initialization runs even when offline, so cached data is still set up before the
        // network check.
        resourceCacheLoader.initAll();
        if(NetworkUtils.isNetworkAvailable(context)) {
            resourceCacheLoader.loadAllRemoteData();
        }else{
            // With no network, remote data is not loaded and this call does not retry; the user
            // only sees a long toast.
            Toast.makeText(context, "网络不可用，请检查网络！", Toast.LENGTH_LONG).show();
        }
    }

    public void reset(){

    }
}
