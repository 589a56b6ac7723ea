/*
 * Identifier strings, one for each login method or app feature, kept as interface constants that
 * are implicitly public static final. Callers use the string value, not the field name. Renaming a
 * field changes nothing at run time, but changing a value creates a different identifier. Every
 * value here is distinct, and new ones should be distinct too so that two features never share an
 * identifier.
 */
package com.dalmeren.data;

import androidx.annotation.Keep;

@Keep
public interface UmengKey {

  /**
   * The login values share the "user_login_" prefix; every feature value starts with "func_".
   */
  String LOGIN_WX = "user_login_wx"; // 微信登录
  String LOGIN_QQ = "user_login_qq"; // qq登录
  String FUNC_FACE_FUSION = "func_face_fusion"; // 人脸融合
  String FUNC_AEFFECT_VIDEO = "func_aeffect_video"; // ae视频
  String FUNC_VIDEO_MUSIC = "func_video_music"; // 智能配乐
  String FUNC_VIDEO_LRC = "func_video_lrc"; // 视频配字幕
  String FUNC_VIDEO_EXTRACT = "func_video_extract"; // 音频提取
  String FUNC_VIDEO_CHAT = "func_video_chat"; // AI导航
  String FUNC_VIDEO_MD5 = "func_video_md5"; // 一键改MD5
  String FUNC_VIDEO_WRITE = "func_video_write"; // AI文案
  String FUNC_VIDEO_HANDRAW = "func_video_handraw"; // 手绘视频
  String FUNC_VIDEO_CUSTOM_BOOK = "func_video_custom_book"; // 私影记
  String FUNC_VIDEO_STORY = "func_video_story"; // 图片生成视频--故事视频
  String FUNC_VIDEO_IMAGETEXT = "func_video_imagetext"; // 图片生成视频--图文视频
  String FUNC_VIDEO_MOMENTS = "func_video_moments"; // 图片生成视频--朋友圈视频
  String FUNC_VIDEO_DONG_HUA = "func_video_dong_hua"; // AI动画
  String FUNC_TEXT_VIDEO = "func_text_video"; // 文字生视频
  String FUNC_RD_CHANGE_COLOR = "func_rd_change_color"; // 改变色调
  String FUNC_RD_VIDEO_SLICE = "func_rd_video_slice"; // 视频切片
  /**
   * The value is spelled "func_rd_video_transtion", unlike the field name, so anything that
   * matches on it must use that exact spelling.
   */
  String FUNC_RD_VIDEO_TRANSITION = "func_rd_video_transtion"; // 转场特效
  String FUNC_RD_VIDEO_PART = "func_rd_video_part"; // 卡点部分
  String FUNC_ADD_SUBTITLE = "func_add_subtitle"; // 添加字幕
  /**
   * This key has no description, unlike most; its value follows the same lower-case "func_" form.
   */
  String FUNC_ADD_VOICE = "func_add_voice";
  String FUNC_REM_WATERMARK = "func_rem_watermark"; // 一键去水印(新)
  String FUNC_RD_VIDEO_COMPRESS = "func_rd_video_compress"; // 视频压缩
  String FUNC_RD_VIDEO_COLLAGE = "func_rd_video_collage"; // 视频拼图
  String FUNC_RD_VIDEO_CUT = "func_rd_video_cut";
  String FUNC_STITCH_VIDEO = "func_stitch_video"; // 视频合成
  String FUNC_RD_VIDEO_COVER = "func_rd_video_cover"; // 视频封面
  String FUNC_MAKE_GIF = "func_make_gif"; // 视频转GIF
  String FUNC_RD_CHANGE_VOICE = "func_rd_change_voice"; // 视频变声
  String FUNC_RD_VIDEO_FILTERS = "func_rd_video_filters"; // 视频滤镜
  String FUNC_RD_EFFECT = "func_rd_effect";

  String FUNC_RD_VIDEO_SPEED = "func_rd_video_speed"; // 调整视频速度
  String FUNC_RD_VIDEO_REVERSE = "func_rd_video_reverse"; // 视频倒序
  String FUNC_RD_VIDEO_STICKER = "func_rd_video_sticker"; // 视频贴纸
  String FUNC_RD_XIANGCE = "func_rd_xiangce"; // 人物头像集 （视频相册->人物头像集）
  String FUNC_RD_VIDEO_EFFECT = "func_rd_video_effect"; // 视频特效
  String FUNC_AUDIO_EDIT = "func_audio_edit"; // 音频剪辑

  String FUNC_EXTRACT_LYRIC = "func_extract_lyric"; //音频文字提取
  String FUNC_EXTRACT_AUDIO = "func_extract_audio"; //提取音频

  String FUNC_PHOTO_KOUTU = "func_photo_koutu"; // 照片抠图（去除纯色背景）

  String FUNC_EDIT_PICTURE = "func_edit_picture"; // 图片编辑 （图片裁剪、调整亮度、对比度，旋转、等一系列功能）
  String FUNC_STITCH_PICTURE = "func_stitch_picture"; // 图片拼图
  /**
   * The value "func_rongtu_k" has no description, so use it exactly as written.
   */
  String FUNC_RONGTU_K = "func_rongtu_k";
}
