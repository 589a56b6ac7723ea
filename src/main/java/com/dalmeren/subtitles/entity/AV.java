/*
 * Describes one saved project: getFromId reads av.json from the project's folder and JsonUtils
 * turns it into an AV, and copy round-trips through JSON the same way. The type code says which
 * kind of project it is, and per-kind data sits in separate fields and caches. Layers, scenes,
 * stickers, announcers and positions are kept in maps keyed by their own ids, and each add method
 * recreates its map when it is null. The id picks the folder for getFilePath and getRoot and
 * decides equality; compareTo orders projects by time, newest first.
 */
package com.dalmeren.subtitles.entity;

import animation.OpenAnimation;

import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.Keep;

import com.dalrivio.publik.utils.FileUtils2;
import app.util.JsonUtils;

import com.dalmeren.common.BaseObject;
import com.dalmeren.common.FileManager;
import com.dalmeren.huaijiu.AniPicData;
import com.dalmeren.moments.MomentsInfo;
import com.dalmeren.music.entity.Music;
import com.valnero.animation.data.LayerPos;
import com.valnero.animation.widget.book.BookPageInfo;
import com.valnero.animation.widget.chat.ChatCommonSetData;
import com.valnero.animation.widget.chat.ChatItemInfo;
import com.valnero.animation.widget.chat.MessageConfig;
import com.valnero.animation.widget.chat.RoleInfo;
import com.valnero.animation.widget.chat.TitleInputBarData;
import com.valnero.animation.widget.handdraw.GestureInfo;
import com.valnero.animation.widget.handdraw.HandDrawInfo;
import com.valnero.animation.widget.handdraw.PicHandDrawInfo;
import com.valnero.animation.widget.handdraw.SceneInfo;
import com.valnero.animation.widget.handdraw.StickerRangeInfo;
import com.valnero.animation.widget.handdraw.SvgHandDrawInfo;
import com.valnero.animation.widget.handdraw.TextHandDrawInfo;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import layers.EditCache;

import cache.DongHuaCacheInfo;

import cache.StoryCacheInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * <p>
 * 工程对象
 */
@Keep
public class AV extends BaseObject implements DraftAV, Comparable<AV> {

    // 文字模板
    public static final int TYPE_TEXT = 0;

    // 字幕模板
    public static final int TYPE_SUBTITLE = 1;

    // 歌词模板
    public static final int TYPE_LRC = 2;

    // 故事模版
    public static final int TYPE_STORY = 3;

    // 音乐模版
    public static final int TYPE_MUSIC = 4;

    // 手绘
    public static final int TYPE_HANDRAW = 5;

    // 手写
    public static final int TYPE_HAND_WRITE = 6;

    // 聊天对话模版
    public static final int TYPE_CHAT = 7;

    // 朋友圈
    public static final int TYPE_MOMENTS = 8;

    /**
     * The type codes run from 0 to 17 and the type field holds the plain int, so giving a constant
     * a new value changes what a stored type value means.
     */
    public static final int TYPE_BOOK_VIDEO = 9;

    public static final int TYPE_LSO_EDIT_VIDEO = 10;

    // 怀旧
    public static final int TYPE_HUAI_JIU_VIDEO = 11;

    // 素材模板
    public static final int TYPE_MATERIAL = 12;


    // 动画片
    public static final int TYPE_DONGHUA = 13;


    // 容图K歌
    public static final int TYPE_RONG_TU_K_GE = 14;

    // 相册
    public static final int TYPE_XIANG_CE = 15;

    // 视频编辑
    public static final int TYPE_VIDEO_EDIT = 16;

    // 旅游地图
    public static final int TYPE_TRAVEL_MAP = 17;

    //歌词渐变
    public static final int RENDER_MODE_LINE_GRADIENT = 1;
    /**
     * The four render modes use the values 0 to 3; the word mode takes 3, while the position mode
     * below takes 2.
     */
    public static final int RENDER_MODE_LINE_WORD = 3;
    //歌词位置
    public static final int RENDER_MODE_LINE_POS = 2;
    //默认普通模式
    public static final int RENDER_MODE_LINE_NORMAL = 0;

    /**
     * Prefixed "av_" and followed by a millisecond count; getFilePath and getRoot resolve the
     * project's folder from it, and equals compares only it.
     */
    private String id;//唯一标识
    private String name;//工程名

    /**
     * The constructor never sets it, so a new project has type 0, TYPE_TEXT, until setType is
     * called.
     */
    private int type;// 工程类型
    private long duration;// 工程时长
    /**
     * Both lists start empty for a new project; setTitles and setSubtitles keep the caller's list
     * itself, so later edits to that list show here and null can be stored.
     */
    private List<Subtitle> titles = new ArrayList<>();//标题
    private List<Subtitle> subtitles = new ArrayList<>();//字幕列表

    private String audioPath;// 音频文件路径
    private String gif3dPath;// 3D的gif保存路径

    private String videoPath;// 视频文件路径

    private String voicePath;//配音文件路径

    public boolean isClip;//是否经过了裁剪

    public long startPostion;//裁剪起始位置
    public long endPostion;//裁剪结束位置

    public float scaleRatio;//裁剪宽高比


    private int textEffect;//特效文字
    private String textEmoji;//动画表情
    private String textAniStyle;//文本样式
    private boolean isKaraok2Line;//卡拉OK歌词默认只显示1行，2行显示

    private long time;// 工程时间
    private AVBackground background;//背景

    private String sticker;//贴纸主题

    private String outPath;// 制作完成，保存路径
    private float volume = 1;// 音量
    private int scaleIndex = 1;// 缩放尺寸
    private Music music;// 配乐

    /**
     * Read and written through get/setGlobalHandDrawGestureInfo; it stays null until set.
     */
    private GestureInfo globalGestureInfo = null;//全局手势

    private float globalHandDrawGestureSize = 0.5f;//影响比例

    /**
     * Hand-draw layers are split by kind across these three maps, each keyed by layer id;
     * addHandDrawInfo picks the map from the object's class.
     */
    private HashMap<String, PicHandDrawInfo> picHandDrawInfoList = new HashMap<>();//图片图层列表
    private HashMap<String, SvgHandDrawInfo> svgHandDrawInfoList = new HashMap<>();//svg 图层列表
    private HashMap<String, TextHandDrawInfo> textHandDrawInfoList = new HashMap<>();//文字图层列表

    /**
     * Keyed by scene id even though its accessors are named as lists; setSceneInfoList fills it
     * with copies, addScene with the objects passed in.
     */
    private HashMap<String, SceneInfo> sceneInfoMap = new HashMap<>();

    /**
     * Filled by addLayer with copies of the positions passed in, each keyed by its own id.
     */
    private HashMap<String, LayerPos> layerPos = new HashMap<>();
    /**
     * addAnnouncer and addSticker store what clone returns rather than the argument, keyed by its
     * id; the getters return the stored instance.
     */
    private HashMap<String, StickerRangeInfo> announcerInfos = new HashMap<>(); // 播音贴纸
    private HashMap<String, StickerRangeInfo> stickerInfos = new HashMap<>();// 贴纸


    /**
     * 聊天里面的数据共同的信息
     */
    private ChatCommonSetData chatCommonSetData;

    private ArrayList<ChatItemInfo> chatItemInfoList = new ArrayList<>();

    private HashMap<String, RoleInfo> roleInfoHashMap = new HashMap<>();

    /**
     * Null until getUiMenuMap first runs and creates an empty map, so that getter never returns
     * null.
     */
    private Map<String, String> uiMenuMap;

    private HashMap<String, MessageConfig> roleMessageConfig = new HashMap<>();//各个角色的消息设置

    private ArrayList<BookPageInfo> bookPageInfos = new ArrayList<>();

    /**
     * These caches start as new empty objects; each setter replaces the reference, so null can be
     * stored and the getter then returns null.
     */
    private EditCache lsoEditCache = new EditCache();


    /**
     * 怀旧缓存
     */
    private AniPicData huaiJiuCache = new AniPicData();


    /**
     * 故事模版的数据
     */
    private StoryCacheInfo mStoryCacheInfo = new StoryCacheInfo();


    private DongHuaCacheInfo mDongHuaCacheInfo = new DongHuaCacheInfo();


    /**
     * Has no initial value, so getMaterialTemplate returns null until setMaterialTemplate runs.
     */
    private MaterialTemplate mMaterialTemplate;
    /**
     * 容图专用背景
     */
    private AVBackground rongTuBackground;

    /**
     * Public and possibly null; getOpenAnimation and the style and duration setters first create a
     * default instance when it is null.
     */
    public OpenAnimation openAnimation;

    /**
     * Builds the path of av.json inside the folder FileManager gives for this id, then reads and
     * parses it through getFromJsonPath.
     */
    public static AV getFromId(String id) {
        return getFromJsonPath(FileManager.get().getAVFilePath(id, "av.json"));
    }

    public static AV getFromJsonPath(String jsonPath) {
        // Reads the whole file as text and hands it to JsonUtils to build an AV.
        return JsonUtils.fromJson(FileUtils2.readFile(jsonPath), AV.class);
    }

    /**
     * The id is "av_" plus the creation millisecond, so two projects created in the same
     * millisecond get the same id. The name is the prefix from AppUtils.getAppName(), an underscore, day, hour
     * and minute as two digits each, then a random number from 0 to 98 padded to two digits. For
     * example, day 05 at 14:30 with random 7 gives a name ending in _05143007.
     */
    public AV() {
        // The clock is read once and reused for the id, so for a new project the digits after
        // "av_" equal getTime().
        this.time = System.currentTimeMillis();
        this.id = "av_" + time;
        this.name = String.format("%s_%s%s", com.blankj.utilcode.util.AppUtils.getAppName(),
                DateFormat.format("ddkkmm", new Date()),
                String.format("%02d", new Random().nextInt(99)));// 默认名称为：前缀_日小时分钟+两位随机数

    }

    /**
     * 获取文件路径
     */
    public String getFilePath(String fileName) {
        // Uses the current id, so after setId, setNewId or copy the path points into the new id's
        // folder; this class moves no files.
        return FileManager.get().getAVFilePath(id, fileName);
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Changing the id also changes the folder that getFilePath and getRoot resolve, and which
     * projects this one equals.
     */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getGif3dPath() {
        return gif3dPath;
    }

    public void setGif3dPath(String gif3dPath) {
        this.gif3dPath = gif3dPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public AVBackground getBackground() {
        return background;
    }

    public void setBackground(AVBackground background) {
        this.background = background;
    }


    public String getOutPath() {
        return outPath;
    }

    public void setOutPath(String outPath) {
        this.outPath = outPath;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public int getScaleIndex() {
        return scaleIndex;
    }

    public void setScaleIndex(int scaleIndex) {
        this.scaleIndex = scaleIndex;
    }

    public float getScaleRatio() {
        return scaleRatio;
    }

    public void setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
    }

    public Music getMusic() {
        return music;
    }

    public void setMusic(Music music) {
        this.music = music;
    }

    public GestureInfo getGlobalHandDrawGestureInfo() {
        return globalGestureInfo;
    }

    public void setGlobalHandDrawGestureInfo(GestureInfo globalGestureInfo) {
        this.globalGestureInfo = globalGestureInfo;
    }

    public float getGlobalHandDrawGestureSize() {
        return globalHandDrawGestureSize;
    }

    public void setGlobalHandDrawGestureSize(float globalHandDrawGestureSize) {
        this.globalHandDrawGestureSize = globalHandDrawGestureSize;
    }

    /**
     * Looks in the picture, svg, then text map and returns the first hit, so for an id stored in
     * several maps the picture entry wins; an id found in none gives null.
     */
    public HandDrawInfo getHandDrawInfo(String id) {
        if (picHandDrawInfoList.containsKey(id)) {
            return picHandDrawInfoList.get(id);
        }
        if (svgHandDrawInfoList.containsKey(id)) {
            return svgHandDrawInfoList.get(id);
        }
        if (textHandDrawInfoList.containsKey(id)) {
            return textHandDrawInfoList.get(id);
        }
        return null;
    }

    public HashMap<String, HandDrawInfo> getHandDrawInfoList() {
        // A new map is built on each call, so adding or removing keys on it leaves the project
        // unchanged, while the values are the same stored objects.
        HashMap<String, HandDrawInfo> handDrawInfoHashMap = new HashMap<>();
        if (picHandDrawInfoList != null) {
            Iterator<String> iterator = picHandDrawInfoList.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                handDrawInfoHashMap.put(key, picHandDrawInfoList.get(key));
            }
        }
        // Entries from later maps overwrite equal keys from earlier ones, so for a shared id the
        // text entry wins over svg and svg over picture.
        if (svgHandDrawInfoList != null) {
            Iterator<String> iterator = svgHandDrawInfoList.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                handDrawInfoHashMap.put(key, svgHandDrawInfoList.get(key));
            }
        }
        if (textHandDrawInfoList != null) {
            Iterator<String> iterator = textHandDrawInfoList.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                handDrawInfoHashMap.put(key, textHandDrawInfoList.get(key));
            }
        }
        return handDrawInfoHashMap;
    }

    /**
     * Routes by runtime class and stores the object itself, not a copy; an id already in that map
     * is replaced, and an object of any other class is ignored.
     */
    public void addHandDrawInfo(HandDrawInfo handDrawInfo) {
        if (picHandDrawInfoList == null) {
            picHandDrawInfoList = new HashMap<>();
        }
        if (svgHandDrawInfoList == null) {
            svgHandDrawInfoList = new HashMap<>();
        }
        if (textHandDrawInfoList == null) {
            textHandDrawInfoList = new HashMap<>();
        }
        if (handDrawInfo instanceof PicHandDrawInfo) {
            picHandDrawInfoList.put(handDrawInfo.getId(), (PicHandDrawInfo) handDrawInfo);
        } else if (handDrawInfo instanceof SvgHandDrawInfo) {
            svgHandDrawInfoList.put(handDrawInfo.getId(), (SvgHandDrawInfo) handDrawInfo);
        } else if (handDrawInfo instanceof TextHandDrawInfo) {
            textHandDrawInfoList.put(handDrawInfo.getId(), (TextHandDrawInfo) handDrawInfo);
        }
    }


    /**
     * Removes the id from all three maps, so an id stored in more than one disappears from each;
     * an unknown id changes nothing.
     */
    public void removeHandDrawInfo(String id) {
        if (picHandDrawInfoList.containsKey(id)) {
            picHandDrawInfoList.remove(id);
        }
        if (svgHandDrawInfoList.containsKey(id)) {
            svgHandDrawInfoList.remove(id);
        }
        if (textHandDrawInfoList.containsKey(id)) {
            textHandDrawInfoList.remove(id);
        }
    }

    /**
     * Does nothing when the map is null or has no such key.
     */
    public void removeAnnouncer(String key) {
        if (announcerInfos == null) {
            return;
        }
        announcerInfos.remove(key);
    }

    public void addAnnouncer(StickerRangeInfo sticker) {
        // A null sticker is ignored; a sticker whose id is already present replaces the earlier
        // entry.
        if (sticker == null) {
            return;
        }
        if (announcerInfos == null) {
            announcerInfos = new HashMap<>();
        }
        announcerInfos.put(sticker.getId(), sticker.clone());
    }

    public StickerRangeInfo getAnnouncer(String key) {
        if (announcerInfos == null) {
            return null;
        }
        return announcerInfos.get(key);
    }

    public HashMap<String, StickerRangeInfo> getAnnouncerInfos() {
        return announcerInfos;
    }


    public void removeSticker(String key) {
        if (stickerInfos == null) {
            return;
        }
        stickerInfos.remove(key);
    }

    public void addSticker(StickerRangeInfo sticker) {
        // Same rules as addAnnouncer, applied to the sticker map.
        if (sticker == null) {
            return;
        }
        if (stickerInfos == null) {
            stickerInfos = new HashMap<>();
        }
        stickerInfos.put(sticker.getId(), sticker.clone());
    }

    public StickerRangeInfo getSticker(String key) {
        if (stickerInfos == null) {
            return null;
        }
        return stickerInfos.get(key);
    }

    public HashMap<String, StickerRangeInfo> getStickerInfos() {
        return stickerInfos;
    }


    public HashMap<String, LayerPos> getLayerPos() {
        return layerPos;
    }

    /**
     * Removing an absent id, or calling this while the map is null, is a no-op.
     */
    public void removeLayer(String id) {
        if (layerPos == null) {
            return;
        }
        layerPos.remove(id);
    }

    public void addLayer(LayerPos layer) {
        if (layer == null) {
            return;
        }
        if (layerPos == null) {
            layerPos = new HashMap<>();
        }
        // Stores layer.copy() under the layer's id, replacing any position already kept for that
        // id.
        layerPos.put(layer.getId(), layer.copy());
    }

    public LayerPos getLayer(String key) {
        if (layerPos == null) {
            return null;
        }
        return layerPos.get(key);
    }

    public int getTextEffect() {
        return textEffect;
    }

    public void setTextEffect(int textEffect) {
        this.textEffect = textEffect;
    }

    public String getTextEmoji() {
        return textEmoji;
    }

    public void setTextEmoji(String textEmoji) {
        this.textEmoji = textEmoji;
    }

    public AVBackground getRongTuBackground() {
        return rongTuBackground;
    }

    public void setRongTuBackground(AVBackground rongTuBackground) {
        this.rongTuBackground = rongTuBackground;
    }


    /**
     * 复制后会有新的id和name
     */
    public AV copy() {
        // The JSON round trip builds a fresh AV from the serialized fields, then gives it an id
        // from the current millisecond and the name plus "_副本", so "demo" becomes "demo_副本". time
        // is kept, so compareTo returns 0 between the copy and the original.
        AV av = JsonUtils.fromJson(JsonUtils.toJson(this), AV.class);
        av.setId("av_" + System.currentTimeMillis());
        av.setName(name + "_副本");
        return av;
    }

    public String getTextAniStyle() {
        return textAniStyle;
    }

    public void setTextAniStyle(String textAniStyle) {
        this.textAniStyle = textAniStyle;
    }

    public boolean isKaraok2Line() {
        return isKaraok2Line;
    }

    public void setKaraok2Line(boolean karaok2Line) {
        isKaraok2Line = karaok2Line;
    }

    public String getSticker() {
        return sticker;
    }

    public void setSticker(String sticker) {
        this.sticker = sticker;
    }


    /**
     * 设置整个的工程的新的id
     */
    public void setNewId() {
        // Only the id changes; time keeps its old value, so the digits in the id no longer match
        // getTime().
        setId("av_" + System.currentTimeMillis());
    }


    /**
     * Returns the live map, so changes made through it act on the project directly.
     */
    public HashMap<String, SceneInfo> getSceneInfoList() {
        return sceneInfoMap;
    }
    public SceneInfo getSceneInfo(String id) {
        return  sceneInfoMap != null ? sceneInfoMap.get(id) : null;
    }

    /**
     * Clears the existing map in place, so a map obtained earlier from getSceneInfoList sees the
     * new contents; each scene is stored as a copy, and for a repeated id the last one wins. The
     * list must not be null, since it is iterated after the clear.
     */
    public void setSceneInfoList(ArrayList<SceneInfo> sceneInfoMap) {
        if (this.sceneInfoMap == null) {
            this.sceneInfoMap = new HashMap<>();
        } else {
            this.sceneInfoMap.clear();
        }
        for (SceneInfo sceneInfo : sceneInfoMap) {
            this.sceneInfoMap.put(sceneInfo.getId(), sceneInfo.copy());
        }
    }

    /**
     * Unlike setSceneInfoList, this stores the passed object itself; a scene with an existing id
     * replaces it.
     */
    public void addScene(SceneInfo sceneInfo) {
        if (sceneInfoMap == null) {
            sceneInfoMap = new HashMap<>();
        }
        sceneInfoMap.put(sceneInfo.getId(), sceneInfo);
    }

    public void removeScene(String id) {
        if (sceneInfoMap != null) {
            sceneInfoMap.remove(id);
        }
    }

    /**
     * Returns the live list; setChatItemInfoList swaps in the caller's list without copying it.
     */
    public ArrayList<ChatItemInfo> getChatItemInfoList() {
        return chatItemInfoList;
    }

    public HashMap<String, RoleInfo> getRoleInfoHashMap() {
        return roleInfoHashMap;
    }

    public ChatCommonSetData getChatCommonSetData() {
        return chatCommonSetData;
    }

    public void setChatCommonSetData(ChatCommonSetData chatCommonSetData) {
        this.chatCommonSetData = chatCommonSetData;
    }

    public void setRoleInfoHashMap(HashMap<String, RoleInfo> roleInfoHashMap) {
        this.roleInfoHashMap = roleInfoHashMap;
    }

    public void setChatItemInfoList(ArrayList<ChatItemInfo> chatItemInfoList) {
        this.chatItemInfoList = chatItemInfoList;
    }


    /**
     * Creates an empty map on the first call, so callers can put entries without a null check,
     * even after setUiMenuMap(null).
     */
    public Map<String, String> getUiMenuMap() {
        if (uiMenuMap == null) {
            uiMenuMap = new HashMap<>();
        }
        return uiMenuMap;
    }

    public void setUiMenuMap(Map<String, String> uiMenuMap) {
        this.uiMenuMap = uiMenuMap;
    }

    public HashMap<String, MessageConfig> getRoleMessageConfig() {
        return roleMessageConfig;
    }

    public void setRoleMessageConfig(HashMap<String, MessageConfig> roleMessageConfig) {
        this.roleMessageConfig = roleMessageConfig;
    }


    /**
     * 标题设置
     */
    private TitleInputBarData titleInputBarData;

    public TitleInputBarData getTitleInputBarData() {
        return titleInputBarData;
    }

    public void setTitleInputBarData(TitleInputBarData titleInputBarData) {
        this.titleInputBarData = titleInputBarData;
    }

    public ArrayList<BookPageInfo> getBookPageInfos() {
        return bookPageInfos;
    }

    public void setBookPageInfos(ArrayList<BookPageInfo> bookPageInfos) {
        this.bookPageInfos = bookPageInfos;
    }


    public EditCache getLsoEditCache() {
        return lsoEditCache;
    }

    public void setLsoEditCache(EditCache lsoEditCache) {
        this.lsoEditCache = lsoEditCache;
    }


    public AniPicData getHuaiJiuCache() {
        return huaiJiuCache;
    }


    public void setHuaiJiuCache(AniPicData huaiJiuCache) {
        this.huaiJiuCache = huaiJiuCache;
    }

    public MomentsInfo getMomentsInfo() {
        return momentsInfo;
    }

    public void setMomentsInfo(MomentsInfo momentsInfo) {
        this.momentsInfo = momentsInfo;
    }

    /**
     * Declared after its accessors and has no initial value, so getMomentsInfo returns null until
     * it is set.
     */
    private MomentsInfo momentsInfo;

    public StoryCacheInfo getStoryCacheInfo() {
        return mStoryCacheInfo;
    }


    public void setStoryCacheInfo(StoryCacheInfo mStoryCacheInfo) {
        this.mStoryCacheInfo = mStoryCacheInfo;
    }


    public DongHuaCacheInfo getDongHuaCacheInfo() {
        return mDongHuaCacheInfo;
    }


    public void setDongHuaCacheInfo(DongHuaCacheInfo mStoryCacheInfo) {
        this.mDongHuaCacheInfo = mStoryCacheInfo;
    }

    /**
     * 获取工程根目录
     */
    @Override
    public String getRoot() {
        // Resolved from the current id on each call, like getFilePath.
        return FileManager.get().getAVRoot(id);
    }


    public List<Subtitle> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(List<Subtitle> subtitle) {
        this.subtitles = subtitle;
    }

    public List<Subtitle> getTitles() {
        return titles;
    }

    public void setTitles(List<Subtitle> title) {
        this.titles = title;
    }


    public MaterialTemplate getMaterialTemplate() {
        return mMaterialTemplate;
    }

    public void setMaterialTemplate(MaterialTemplate mMaterialTemplate) {
        this.mMaterialTemplate = mMaterialTemplate;
    }

    /**
     * The arguments are swapped so that a later time sorts first: with this at 100 and av at 200,
     * Long.compare(200, 100) is 1 and av comes first. A null argument gives -1, which places this
     * before it.
     */
    @Override
    public int compareTo(AV av) {
        if (av == null) {
            return -1;
        }
        return Long.compare(av.time, time);
    }


    /**
     * Never returns null; the default OpenAnimation created here is kept in the public field.
     */
    public OpenAnimation getOpenAnimation() {
        if (openAnimation == null) {
            openAnimation = new OpenAnimation();
        }
        return openAnimation;
    }

    /**
     * Creates a default OpenAnimation if needed, then changes only its style; the duration setter
     * below works the same way.
     */
    public void setOpenAnimationStyle(int style) {
        if (openAnimation == null) {
            openAnimation = new OpenAnimation();
        }
        openAnimation.setOpenAnimationStyle(style);
    }

    public void setOpenAnimationDuration(float openAnimationDuration) {
        if (openAnimation == null) {
            openAnimation = new OpenAnimation();
        }
        openAnimation.setOpenAnimationDuration(openAnimationDuration);
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj instanceof AV) {
            // Two AVs with equal ids are equal whatever their other fields hold; TextUtils.equals
            // also treats two null ids as equal.
            return TextUtils.equals(this.getId(), ((AV) obj).getId());
        }
        return super.equals(obj);
    }
}
