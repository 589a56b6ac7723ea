/*
 * Distinct int codes, consecutive from 0 to 18, held as interface constants; these are implicitly
 * public static final, so they work as switch labels.
 */
package com.dalmeren.data;

import androidx.annotation.Keep;

@Keep
public interface AVType {
    int SUBTITLE_VIDEO_EDIT = 0;//字幕编辑
    int SONG_VIDEO_EDIT = 1;//歌词编辑
    int TEXT_VIDEO_EDIT = 2;//文字编辑
    int GIF_VIDEO_EDIT = 3;

    int REMOVE_WATERMARK = 4; //去水印
    int RONGTU_K_GE = 5; //融图K歌

    int STORY_VIDEO = 6;


    int VIDEO_MD5 = 7;

    int VIDEO_HAND_DRAW = 8; //手绘视频

    int VIDEO_EXTRACT = 9;

    int AEFFECT_VIDEO = 10; //光效视频

    int VIDEO_STITCH = 11; //视频拼接

    int VIDEO_DUB = 12;//配音

    int VIDEO_EXTRACT_LYRIC = 13;//提取字幕
    int VIDEO_HAND_WRITE = 14;//手写视频

    int VIDEO_AE_RD = 15;

    int VIDEO_FACE_FUSION = 16;

    int VIDEO_DONG_HUA = 17;//动画视频

    /**
     * Highest code; none are skipped, so 19 is the next free value.
     */
    int VIDEO_TRAVEL = 18;//旅游系列视频
}
