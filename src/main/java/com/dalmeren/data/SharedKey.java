/*
 * String key constants collected in one interface; the fields are implicitly public static final
 * and are inlined into callers at compile time. Lookups match the string values, not the field
 * names, so changing a value stops it matching anything written under the old one. All values here
 * are distinct.
 */
package com.dalmeren.data;

import androidx.annotation.Keep;

@Keep
public interface SharedKey {

    String PUSH_SWITCH = "push_switch";
    String REGISTER_JPUSH = "register_jpush";
    String LOAD_AD = "load_ad";
    /**
     * The values mix snake_case and camelCase (recordGuide, showLogo, loginAccount, logoSetting),
     * so each must be used exactly as written.
     */
    String RECORD_GUIDE = "recordGuide";
    String SHOWN_STITCH_TIP = "shown_stitch_tip";
    String RECENT_FACE_PIC = "recent_face_pic";
    String DRAFT = "draft";
    String FACE_FUSION_ENABLE = "face_fusion_enable";
    String HAO_PING_USE_FACE_TIMES = "hao_ping_use_face_times"; // 好评使用“本地头像”次数

    String ACCOUNT_INFO = "account_info";
    String RECENT_MATERIAL_FACE = "recent_material_face"; // 最近选中的六角色
    String RECENT_VOICE_TYPE_BEAN = "recent_voice_type_bean"; // 文字视频里选中的最近使用的音色
    String RECENT_MATERIAL_TEMPLATE_DATA_ALL = "recent_material_template_data_all"; // 最近使用的模版
    String RECENT_MATERIAL_TEMPLATE_DATA_POSTER = "recent_material_template_data_poster"; // 最近使用的模版-海报
    String RECENT_MATERIAL_TEMPLATE_DATA_STORY = "recent_material_template_data_story"; // 最近使用的模版-故事

    String ACCOUNT = "account";
    String LOGIN_FIRST = "login_first";// 首次登录
    String SHOW_LOGO = "showLogo";
    String SHOW_UPGRADE = "showUpgrade";
    String USER_TOKEN = "user_token";
    String LOGIN_ACCOUNT = "loginAccount";
    String LOGIN_PWD = "login_pwd";
    String AV = "av";
    String CACHE_AV = "cache_av";
    String DRAFT2 = "draft2";
    /**
     * The "_1" suffix is part of the key, so any other suffix is a different key.
     */
    String AGREE_PROTOCOL = "agreeProtocol_1";
    String AGREE_MAP = "agree_map";
    String BAI_DU_ACCESS_TOKEN = "bai_du_access_token";
    String BAI_DU_ACCESS_TOKEN_EXPIRE_TIME = "bai_du_access_token_expire_time";
    String LOGO_SETTING = "logoSetting";
    String RECENT_FONTS = "recent_fonts";
    String TRAVEL_MAP_ENABLE = "travel_map_enable"; // 去旅行是否可用地图
    String LOCAL_HEADER_IMG = "local_header_img";
}
