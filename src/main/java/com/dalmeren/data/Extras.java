/*
 * Shared String constants used as keys, so the code that stores a value and the code that reads it
 * spell the key the same way. Because these are compile-time constants, their values are copied
 * into the classes that use them, so a changed value takes effect only once those classes are
 * recompiled. All values are currently distinct, and reusing one under a new name would make the
 * two keys collide.
 */
package com.dalmeren.data;

import androidx.annotation.Keep;

@Keep
public interface Extras{
    String PATH = "path";

    String IMAGE_PATH = "image_path";

    String VIDEO_PATH = "video_path";
    /**
     * Differs from PATH by one letter, paths against path, so picking the wrong constant still
     * compiles but reads a different key.
     */
    String PATHS = "paths";
    String CONTENT = "content";
    String RECOGNIZE = "recognize";
    /**
     * Value casing is mixed, camelCase here and snake_case elsewhere, so a value cannot be
     * inferred from its constant name.
     */
    String MUSIC_URL = "musicUrl";
    String ID = "id";
    String TYPE = "type";
    String ISCUT = "isCut";
    String ISDRAFT = "isDraft";
    String DURATION = "duration";
    String NEED_LOGIN = "needLogin";
    String NEED_VIP = "needVip";
    String MUSIC = "music";
    String TITLE = "title";
    String VOLUME = "volume";
    String START = "start";
    String END = "end";
    String ELEMENT = "element";
    String POSITION = "position";
    String ITEM = "item";
    String PROGRESS = "progress";
    String SUBTITLE = "subtitle";
    String FIELD = "field";
    String AUDIO_PATH = "audio_path";

    String MATERIAL_DATA = "material_data";
    String MATERIAL_TEMPLATE = "material_template";
    String TEACH_DATA = "teach_data";

    String TRAVEL_NOTICE_DATA = "travel_notice_data";
    String TRAVEL_TOOL_DATA = "travel_tool_data";
    String TRAVEL_POINT_POS = "travel_point_pos";
    String TRAVEL_TOOL_ID = "travel_tool_id";

    String AUDIO_WORDS = "audio_words";

    String WORDS = "words";
    String TAG = "tag";
    String WIDTH = "width";
    String HEIGHT = "height";

    String HAND_DRAW_TYPE = "hand_draw_type";


    String TITLE_ANIMATION = "titleAnimation";

    String AV_ID = "av_id";
    String AV = "av";

    String WH_TYPE = "wh_type";
    String FILE_IS_PIC = "fileIsPic";
    String KOU_TU_PATH = "kou_tu_path";
    String KOU_TU_FOR_SAVE = "kou_tu_for_save";

    String AV_JSON_PATH = "av_json_path";
    String AE = "ae";

    String APPLY_ALL = "apply_all";
    String HAS_EDIT = "has_edit";
    String EDITABLE="editable";

    String WORD_EDIT_DISABLE="word_edit_disable";

    /**
     * These values drop the hand draw prefix, so HAND_DRAW_SCENE_DURATION maps to scene_duration
     * rather than a longer prefixed key.
     */
    String HAND_DRAW_SCENE_DISAPPEAR_DURATION="scene_disappear_duration";
    String HAND_DRAW_SCENE_DISAPPEAR_ANIMATION_TYPE="scene_disappear_animation_type";
    String HAND_DRAW_SCENE_DURATION="scene_duration";
    String HAND_DRAW_ELEMENT_ANIMATION_MAX_DURATION="element_animation_max_duration";
    String HAND_DRAW_ELEMENT_APPEAR_ANIMATION_TYPE="element_appear_animation_type";
    String HAND_DRAW_ELEMENT_APPEAR_ANIMATION_DURATION="element_appear_animation_duration";
    String HAND_DRAW_ELEMENT_DISAPPEAR_ANIMATION_TYPE="element_disappear_animation_type";
    String HAND_DRAW_ELEMENT_DISAPPEAR_ANIMATION_DURATION="element_disappear_animation_duration";

    String MUSIC_VOLUME = "musicVolume";
    String VIDEO_PRODUCT_DATA = "video_product_data";

    String VIDEO_URL = "video_url";


    String CAPTION_WORD_MARGIN="caption_word_margin";
    String CAPTION_ALIGN_INDEX="caption_align_index";

}
