/*
 * Event object that carries an int code and a Bundle payload, with the codes listed as static
 * fields. A sender builds one with a code and an optional Bundle. A receiver branches on getCode
 * and reads extras from getData. Every listed code has a distinct value, and the music codes are
 * written as 256 plus an offset (MUSIC_PLAY is 289).
 */
package com.dalmeren.data;

import android.os.Bundle;

import androidx.annotation.Keep;

@Keep
public class MessageEvent {
    /* 音乐 */
    public static int MUSIC_ONLINE_CUT = 256 + 9; // 取出要剪辑的音乐：单独剪辑（开始剪辑）
    public static int MUSIC_ONLINE_SELECTED = 256 + 16; // 取出要剪辑的音乐：在线音乐单独剪辑
    public static int MUSIC_LOCAL_CUT = 256 + 17;
    public static int MUSIC_LOCAL_SELECTED = 256 + 18; // 取出要剪辑的音乐：本地音乐单独剪辑
    public static int MUSIC_SEARCH_CUT = 256 + 19;
    public static int MUSIC_SEARCH_SELECTED = 256 + 20;

    public static int MUSIC_DOWNLOAD = 256 + 36; // 按下载
    public static int MUSIC_DOWNLOAD_PROGRESS = 256 + 37; // 更新下载进度
    public static int MUSIC_DOWNLOAD_FAILED = 256 + 39; // 下载失败
    public static int MUSIC_LOCAL_CUT_HANDRAW = 256 + 40; // 手绘剪音乐
    public static int MUSIC_PLAY = 256 + 33; // 播放音乐
    public static int MUSIC_STOP = 256 + 35; // 停止播放音乐
    public static int MUSIC_PAUSE = 256 + 34; // 暂停音乐
    public static int LOGIN = 17;// 登录成功
    public static int LOGOUT = 18;// 登出成功
    public static int EXIT_APP = 9;// 退出app
    public static int NEED_LOGIN = 16;// 需要登录
    public static int PAY_SUCCESS = 19;// 支付成功
    /**
     * Evaluates to 8192.
     */
    public static int NEED_PAY = (32 * 256); // 需要支付
    public static int BACKGROUND_GIF_3D = 310; // 刷新在线背景3D
    public static int TEXT_ANIM_STYLE = 309;// 文字动画的样式被选择
    public static int REFRESH_USER_INFO = 308;// 刷新用户信息
    public static int DOWNLOAD_RESOURCE = 304; // 开始下载资源

    public static int DOWNLOAD_RESOURCE_PROGRESS = 305;// 下载资源的进度
    // 结束下载(UI)：图片素材（3D/AE），在线字体（并可使用）
    public static int DOWNLOAD_RESOURCE_SELECTED = 307;
    public static int DOWNLOAD_RESOURCE_FAILED = 306;
    public static int SELECT_LRC = 21;
    public static int USER_CHANGED = 20;
    public static int ELEMENT_LOCAL_CHANGED = 313;
    public static int SHARE_COMPLETED = 336;// 分享完成
    public static int SYNTHESIS_COMPLETED = 6553;// 视频合成
    public static int AE_CLICK = 353;
    public static int LOAD_RD_AE = 352;
    public static int INTENT_TO_MY_WORK_PAGE = 312;
    public static int ELEMENT_SELECTED = 311;//选择元素
    public static int SAVE_SUCCESS = 22;
    public static int SAVE_CANCEL = 23;
    public static int SDK_INIT = 354;
    public static int RELOAD_LOCAL_HEADER_IMG = 355;
    private Bundle data;
    private int code;

    /**
     * Starts with an empty Bundle, so getData returns non-null until setData replaces it.
     */
    public MessageEvent(int code) {
        this.data = new Bundle();
        this.code = code;
    }

    /**
     * The stored Bundle is the argument itself. A null argument therefore makes getData return
     * null, and later changes to the caller's Bundle show through.
     */
    public MessageEvent(int code, Bundle data) {
        this.data = new Bundle();
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Bundle getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Bundle data) {
        this.data = data;
    }
}
