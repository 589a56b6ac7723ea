/*
 * Holds in-memory collections as public static fields of a final class, so all code in the process
 * reads and writes the same instances without passing them around. Every list starts as an empty
 * ArrayList and the map as an empty LinkedHashMap, so reading them before anything fills them
 * gives empty results rather than a null reference; the three String arrays differ and start as
 * null. No field is final, so a caller may mutate a collection in place or replace it outright,
 * and code that kept the earlier reference would not see the replacement.
 */
package com.dalmeren.data;

import androidx.annotation.Keep;

import com.dalmeren.request.StickerData;
import com.dalmeren.request.StickerType;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.subtitles.entity.StyleEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import element.ElementCategory;

import app.editor.model.MenuAction;

import voice.VoiceType;

@Keep
public final class CacheData {
    /**
     * These Background lists are told apart only by field name, and nothing here checks what a
     * list holds, so the code that fills them and the code that reads them must agree on which
     * list carries which items.
     */
    public static List<Background> fontList = new ArrayList<>();

    public static List<Background> handrawBackgroundList = new ArrayList<>();
    public static List<Background> imageBackgroundList = new ArrayList<>();
    public static List<Background> chatTextImgBackgroundList = new ArrayList<>();
    public static List<Background> chatKatongImgBackgroundList = new ArrayList<>();
    public static List<Background> chatFengjingImgBackgroundList = new ArrayList<>();

    public static List<Background> chatNewMessageAudioList = new ArrayList<>();
    public static List<Background> chatEmojiList = new ArrayList<>();


    public static List<Background> huaiJiuPersonList = new ArrayList<>();
    public static List<Background> huaiJiuBgList = new ArrayList<>();
    public static List<Background> huaiJiuMusicList = new ArrayList<>();

    public static List<Background> plantHandDrawGestureList = new ArrayList<>();

    public static List<Background> penHandDrawGestureList = new ArrayList<>();
    public static List<Background> birdHandDrawGestureList = new ArrayList<>();


    public static List<Background> zongyiEffectAudioList = new ArrayList<>();
    public static List<Background> fengyuEffectAudioList = new ArrayList<>();

    public static List<Background> gifBackgroundList = new ArrayList<>();

    public static List<Background> dissolveGifList = new ArrayList<>();
    public static List<Background> hotBackgroundList = new ArrayList<>();

    public static List<Background> videoBackgroundList = new ArrayList<>();

    public static List<Background> gif3dBackgroundList = new ArrayList<>();

    public static List<Background> gif5s3dBackgroundList = new ArrayList<>();

    public static List<Background> yanhuaBackgroundList = new ArrayList<>();

    public static List<Background> handrawAnnouncerList = new ArrayList<>();

    public static List<Background> femaleAnnouncerList = new ArrayList<>();
    public static List<Background> maleDoctorAnnouncerList = new ArrayList<>();
    public static List<Background> engineerAnnouncerList = new ArrayList<>();
    public static List<Background> femaleHostAnnouncerList = new ArrayList<>();

    public static List<Background> handDrawGestureList = new ArrayList<>();

    public static List<Background> subtitlePopList = new ArrayList<>();


    /**
     * Same pattern for MenuAction items; ArrayList does no locking, so code that fills and reads
     * these from different threads must coordinate that itself.
     */
    public static List<MenuAction> gifList = new ArrayList<>();

    public static List<MenuAction> gif3dList = new ArrayList<>();

    public static List<MenuAction> dissovleList = new ArrayList<>();
    public static List<MenuAction> colorList = new ArrayList<>();
    public static List<MenuAction> gradientColorList = new ArrayList<>();
    public static List<MenuAction> colorStyleList = new ArrayList<>();
    public static List<MenuAction> multiColorStyleList = new ArrayList<>();

    public static List<MenuAction> particleList = new ArrayList<>();

    public static List<MenuAction> maskColorList = new ArrayList<>();

    public static List<MenuAction> karaokeColorList = new ArrayList<>();
    public static List<MenuAction> textLangueList = new ArrayList<>();
    public static List<MenuAction> textEffectList = new ArrayList<>();

    public static List<MenuAction> textEmojiList = new ArrayList<>();

    public static List<MenuAction> textStyleList = new ArrayList<>();
    public static List<MenuAction> audiotextStyleList = new ArrayList<>();
    public static List<MenuAction> textWordStyleList = new ArrayList<>();
    public static List<MenuAction> textStyleDirection = new ArrayList<>();
    public static List<MenuAction> titleTemplateList = new ArrayList<>();
    public static List<MenuAction> titleStrokeList = new ArrayList<>();
    public static List<MenuAction> textSizeList = new ArrayList<>();

    public static List<MenuAction> voiceChangeList = new ArrayList<>();
    public static List<VoiceType> voiceTypeList = new ArrayList<>();

    /**
     * Maps String keys to lists; LinkedHashMap iterates keys in the order they were first put, so
     * readers see entries in insertion order, and putting an existing key replaces its list
     * without moving it.
     */
    public static LinkedHashMap<String, List<StyleEntity>> textAnimStyleListMap = new LinkedHashMap<>();
    public static List<ElementCategory> tagList = new ArrayList<>();
    public static List<StickerType> stickerTypeList = new ArrayList<>();
    public static  List<StickerData> stickerDataList = new ArrayList<>();
    /**
     * Starts as null, unlike the collections above, so each reader must check for null before
     * using its length or elements.
     */
    public static String[] faceFusionCategories=null;

    public static String[] materialTemplateCategories=null;

    public static String[] teachCategories=null;

}
