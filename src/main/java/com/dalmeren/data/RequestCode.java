/*
 * Request codes that tell activity results apart; most are 4096 plus an offset. All 21 values are
 * distinct, so a new code needs an unused offset.
 */
package com.dalmeren.data;

import androidx.annotation.Keep;

/**
 * activity 请求码定义
 */
@Keep
public class RequestCode {

    /**
     * Every value here fits in the lower 16 bits, which androidx requires for request codes passed
     * through a Fragment.
     */
    public static final int SELECT_MUSIC_CODE = 1;
    /**
     * Evaluates to 4105.
     */
    public static final int REQUEST_CODE = 4096 + 9; // 导出：视频、边片、归属片头
    public static final int CAPTION_TEXT_EDIT = 4096 + 2;// 返回给2D--编辑文字
    public static final int TEXT_HAND_DRAW_ADD = 4096 + 3; // 手绘文字
    public static final int TEXT_HAND_DRAW_EDIT = 4096 + 4; // 修改 手绘文字
    public static final int SELECT_HAD_DRAW_ELEMENT_ANIMATION = 4096 + 5; // 添加动画场景元素
    public static final int SELECT_HAD_DRAW_ELEMENT = 4096 + 6;// 添加元素：添加（手绘、贴图、场景、创意道具）
    public static final int SELECT_HAD_DRAW_SCENE_ANIMATION = 4096 + 7;
    public static final int KOU_TU_EDIT = 4096 + 8; // 添加选择抠图图片
    public static final int REQUEST_EDIT_MATERIAL_TEMPLATE = 4096 + 23;
    public static final int REQUEST_SELECT_MATERIAL_DATA = 4096 + 22;
    public static final int REQUEST_CODE_CHOOSE_CHAT_AUDIO = 4096 + 19;
    public static final int REQUEST_CODE_EDIT_TEXT = 4096 + 16;
    public static final int REQUEST_TEXT_CUSTOM_FONT = 4096 + 17;
    public static final int REQUEST_CODE_CUT_PIC = 4096 + 18; // 裁剪图片（编辑在素材区和用户添加的）
    public static final int SELECT_PIC_FROM_CAMERA = 4096 + 25;
    public static final int SELECT_STATIC_PIC = 4096 + 24;
    public static final int REQUEST_CODE_HAO_PING = 4096 + 26;
    public static final int REQUEST_CODE_MANAGE_ALL_FILES_ACCESS_PERMISSION = 4096 + 27;
    public static final int REQUEST_CODE_SELECT_TRAVEL_TOOL = 4096 + 28;
    /**
     * Written in hex: 0x101D is 4125, which is 4096 + 29 and the value right after
     * REQUEST_CODE_SELECT_TRAVEL_TOOL (4124).
     */
    public static final int REQUEST_CODE_GET_NAME_CARD_HEADER = 0x101D;
}
