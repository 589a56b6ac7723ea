/*
 * Fills shared static lists, arrays and a map in CacheData, in two ways. The init methods, run
 * together by initAll, clear one list and refill it in place with MenuAction entries built from
 * fixed ids, icon names and value strings. initAll skips all of them while every list that
 * isCacheReady checks is non-empty. The load methods each subscribe an ApiObserver to a request
 * from ResourceRequest wrapped by ObservableDecorator.decorateRx2. In the callback they replace
 * one CacheData field with a fresh list, array or map, and most then send an empty message with a
 * fixed code to the optional Handler. loadAllRemoteData starts 21 of these loaders one after
 * another and never inspects their results itself.
 */
package com.dalmeren.common;

import android.os.Handler;
import android.text.TextUtils;

import com.dalmeren.data.CacheData;
import com.dalmeren.material.MaterialCategory;
import com.dalmeren.material.MaterialCategoryListResult;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.request.StickerDataResult;
import com.dalmeren.request.StickerTypeResult;
import com.dalmeren.subtitles.entity.BackgroundListData;
import com.dalmeren.subtitles.entity.BackgroundListResult;
import com.dalmeren.subtitles.entity.StyleEntity;
import com.dalmeren.subtitles.entity.StyleListData;
import com.dalmeren.subtitles.entity.StyleResult;

import handdraw.HandDrawCategoryListResult;
import app.editor.model.MenuAction;
import voice.VoiceType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds no cached data of its own: every result goes into static fields of CacheData. Two
 * instances therefore write the same lists, and whichever callback or init call runs last decides
 * what a field holds. An instance with a handler and one without differ only in whether completion
 * messages are sent, not in what ends up in CacheData.
 */
public class ResourceCacheLoader {
    /**
     * Optional receiver for completion notices. It stays null when the no-argument constructor is
     * used, and every loader that sends a message checks it first. A null handler therefore only
     * suppresses the messages while CacheData is still updated as usual.
     */
    private Handler handler;

    /**
     * Builds a loader that updates CacheData silently: with handler left null, no callback in this
     * class sends a message.
     */
    public ResourceCacheLoader() {
    }

    /**
     * Each loader that reports back calls sendEmptyMessage on this handler, so the message's what
     * field carries the loader's code, for example 5001 after fonts. No list or object is
     * attached; the code is the only information the message carries.
     */
    public ResourceCacheLoader(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns true only when all 18 lists named here have at least one entry; one empty list makes
     * it false. multiColorStyleList, particleList and voiceTypeList are not part of the test, so
     * initAll rebuilds them only when one of the checked lists is empty. Example: if only
     * textSizeList has been emptied, this returns false and initAll runs all 20 builders again,
     * not just the one for text sizes.
     */
    private boolean isCacheReady() {
        // The && chain stops at the first empty list. size() is called directly on each field, so
        // every one of these 18 lists must already exist as an object before initAll is first
        // called.
        return CacheData.colorList.size() != 0 &&
                CacheData.colorStyleList.size() != 0 &&
                CacheData.gradientColorList.size() != 0 &&
                CacheData.maskColorList.size() != 0 &&
                CacheData.gifList.size() != 0 &&
                CacheData.gif3dList.size() != 0 &&
                CacheData.dissovleList.size() != 0 &&
                CacheData.karaokeColorList.size() != 0 &&
                CacheData.textLangueList.size() != 0 &&
                CacheData.textEffectList.size() != 0 &&
                CacheData.textEmojiList.size() != 0 &&
                CacheData.textStyleList.size() != 0 &&
                CacheData.titleTemplateList.size() != 0 &&

                CacheData.titleStrokeList.size() != 0 &&
                CacheData.textSizeList.size() != 0 &&
                CacheData.voiceChangeList.size() != 0 &&

                CacheData.audiotextStyleList.size() != 0 &&
                CacheData.textWordStyleList.size() != 0;
    }

    /**
     * Rebuilds karaokeColorList with 22 entries, ids 0 to 21, matching each entry's position in
     * the list. Despite the load prefix it makes no request; it is private and is called only from
     * initAll, alongside the init methods.
     */
    private void loadKaraokeColors() {
        // clear() keeps the same list object, so any code holding a reference to karaokeColorList
        // sees the new entries. The remote loaders behave differently: they assign a new ArrayList
        // to their field instead of refilling the old one.
        CacheData.karaokeColorList.clear();
        // Each value holds two hex colors separated by a comma, here #FEE231 then #FFFFFF. The
        // first two entries carry -1 and 2 as second argument and an empty icon name. Every later
        // entry carries 0 and a resource-style name, and nearly all of them end with #FFFFFF.
        CacheData.karaokeColorList.add(
                new MenuAction(0,
                        -1,
                        "",
                        "#FEE231,#FFFFFF"));
        CacheData.karaokeColorList.add(
                new MenuAction(1,
                        2,
                        "",
                        "#FF3E96,#FFB6C1"));
        CacheData.karaokeColorList.add(
                new MenuAction(2,
                        0,
                        "text_kalaok1",
                        "#5113FF,#FFFFFF"));
        CacheData.karaokeColorList.add(
                new MenuAction(3,
                        0,
                        "text_kalaok2",
                        "#DF009B,#FFFFFF"));
        CacheData.karaokeColorList.add(
                new MenuAction(4,
                        0,
                        "text_kalaok3",
                        "#C93A15,#FFFFFF"));
        CacheData.karaokeColorList.add(
                new MenuAction(5,
                        0,
                        "text_kalaok4",
                        "#0BB056,#FFFFFF"));
        CacheData.karaokeColorList.add(
                new MenuAction(6,
                        0,
                        "text_kalaok5",
                        "#E4276B,#FFFFFF"));
        CacheData.karaokeColorList.add(
                new MenuAction(7,
                        0,
                        "text_kalaok6",
                        "#13CFD3,#FFFFFF"));
        CacheData.karaokeColorList.add(
                new MenuAction(8,
                        0,
                        "text_kalaok7",
                        "#DE911A,#FFFFFF"));
        // The icon name skips from text_kalaok7 to text_kalaok9 while the id goes on from 8 to 9.
        // Ids stay contiguous across such gaps, so a position in the list always equals the id
        // here.
        CacheData.karaokeColorList.add(
                new MenuAction(9,
                        0,
                        "text_kalaok9",
                        "#FB76A7,#FFFFFF"));
        CacheData.karaokeColorList.add(
                new MenuAction(10,
                        0,
                        "text_kalaok10",
                        "#FCAA7B,#FFFFFF"));
        CacheData.karaokeColorList.add(
                new MenuAction(11,
                        0,
                        "text_kalaok11",
                        "#F8E71C,#FFFFFF"));
        CacheData.karaokeColorList.add(
                new MenuAction(12,
                        0,
                        "text_kalaok12",
                        "#7ED321,#FFFFFF"));
        CacheData.karaokeColorList.add(
                new MenuAction(13,
                        0,
                        "text_kalaok13",
                        "#7EBAFF,#FFFFFF"));
        CacheData.karaokeColorList.add(
                new MenuAction(14,
                        0,
                        "text_kalaok14",
                        "#C989FF,#FFFFFF"));

        // The name suffixes jump from 14 to 20 at this point while ids keep counting by one, so id
        // 15 pairs with text_kalaok20. From id 15 to 21 the suffix is the id plus 5; for example,
        // id 21 has text_kalaok26.
        CacheData.karaokeColorList.add(
                new MenuAction(15,
                        0,
                        "text_kalaok20",
                        "#7D8C6F,#FFFFFF"));
        CacheData.karaokeColorList.add(
                new MenuAction(16,
                        0,
                        "text_kalaok21",
                        "#0E4BA3,#FFFFFF"));
        CacheData.karaokeColorList.add(
                new MenuAction(17,
                        0,
                        "text_kalaok22",
                        "#580075,#FFFFFF"));
        CacheData.karaokeColorList.add(
                new MenuAction(18,
                        0,
                        "text_kalaok23",
                        "#5D5BE4,#FFFFFF"));
        CacheData.karaokeColorList.add(
                new MenuAction(19,
                        0,
                        "text_kalaok24",
                        "#5C19EA,#FFFFFF"));
        CacheData.karaokeColorList.add(
                new MenuAction(20,
                        0,
                        "text_kalaok25",
                        "#3DFFDF,#FFFFFF"));
        CacheData.karaokeColorList.add(
                new MenuAction(21,
                        0,
                        "text_kalaok26",
                        "#906D27,#FFFFFF"));
    }

    /**
     * Requests the category given by the string argument, with 0 and 20 passed straight through,
     * and stores a copy of the content in dissolveGifList. It is one of five remote loaders that
     * send no handler message. Its field is separate from dissovleList, which initDissolves fills
     * locally and isCacheReady checks.
     */
    private void loadDissolveGifs() {
        // The observer is created anew on every call, so calling twice starts two requests.
        // Whichever onResult runs second overwrites the field set by the first.
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("溶图GIF", 0, 20))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        // getData() can be null, and so can the content inside it. In either case
                        // dissolveGifList is left untouched, so whatever it held before stays in
                        // place.
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // The copy into a new ArrayList means CacheData does not share the
                                // response's own list object. The raw List type makes the copy
                                // unchecked; the element type comes only from BackgroundListData.
                                // An empty but non-null content list still replaces earlier data
                                // with an empty list.
                                CacheData.dissolveGifList = new ArrayList<>(list);
                            }
                        }
                    }

                    // onComplete and onError here only call super, so completion and failure
                    // follow ApiObserver's own handling. Neither of them touches CacheData or the
                    // handler.
                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the field keeps whatever an earlier call or its declaration
                        // gave it. No message is sent on this path, so a receiver cannot tell a
                        // failed request from one still in progress.
                        super.onError(e);
                    }
                });
    }

    /**
     * Requests its category string with 0 and 100 passed through, stores a copy in
     * plantHandDrawGestureList and then signals 5030. It is not among the calls in
     * loadAllRemoteData, so it runs only when called directly. It is one of four gesture loaders;
     * the others use codes 5017, 5031 and 5032.
     */
    public void loadPlantHandDrawGestures() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("植物画笔", 0, 100))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // The list is assigned before sendEmptyMessage runs. So by the
                                // time the handler sees 5030, plantHandDrawGestureList already
                                // holds the new content rather than the previous one.
                                CacheData.plantHandDrawGestureList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5030);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request leaves plantHandDrawGestureList as it was and sends no
                        // 5030, so a receiver that waits for that code gets nothing after an
                        // error.
                        super.onError(e);
                    }
                });
    }

    /**
     * Requests its category string with 0 and 100 passed through, puts a copy of the content in
     * subtitlePopList and signals 5026. It is not part of loadAllRemoteData.
     */
    public void loadSubtitlePops() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("文字气泡背景", 0, 100))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            // A null content list skips both the assignment and the message. A
                            // response without content therefore looks to the handler exactly like
                            // one that never arrived.
                            if (list != null) {
                                CacheData.subtitlePopList = new ArrayList<>(list);
                                if (handler != null) {
                                    // 5026 is sent only after subtitlePopList has been replaced,
                                    // even when the new list is empty.
                                    handler.sendEmptyMessage(5026);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Unlike the background loaders, this reads the list straight from result.getData(), with no
     * content wrapper in between. It sends no message, so only a later read of tagList shows
     * whether it finished.
     */
    public void loadTags() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getTagList())
                .subscribe(new ApiObserver<HandDrawCategoryListResult>() {
                    @Override
                    public void onResult(HandDrawCategoryListResult result) {
                        List list = result.getData();
                        // A null list keeps the earlier tagList. A non-null list, even an empty
                        // one, replaces tagList with a fresh copy.
                        if (list != null) {
                            CacheData.tagList = new ArrayList<>(list);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors go to ApiObserver's handling, and tagList stays as it was.
                        super.onError(e);
                    }
                });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 教程
    ///////////////////////////////////////////////////////////////////////////

    public void loadTeachCategories() {
        // Unlike the list loaders, this observer overrides onNext instead of onResult and casts
        // the raw item itself. If the item is not a MaterialCategoryListResult, the cast throws
        // ClassCastException. onComplete is overridden with an empty body.
        ObservableDecorator.decorateRx2(ResourceRequest.get().getTeachCategoryList()).subscribe(new ApiObserver<MaterialCategoryListResult>() {

            @Override
            public void onError(Throwable e) {
                // There is no super call, so ApiObserver's own error handling does not run for
                // this request. Only the stack trace is printed, and teachCategories keeps its
                // previous array.
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                MaterialCategoryListResult materialCategory = (MaterialCategoryListResult) o;
                // A null item, or a result whose isSuccess() is false, leaves teachCategories
                // unchanged.
                if (materialCategory != null && materialCategory.isSuccess()) {
                    ArrayList<MaterialCategory> data = materialCategory.getData();

                    // The array is one longer than the category count, which leaves index 0 for a
                    // fixed leading label. Example: three categories give length 4, with the label
                    // at 0 and the titles at 1, 2 and 3. With zero categories the array holds the
                    // label alone. A new array is assigned on every successful call, never
                    // resized.
                    CacheData.teachCategories = new String[data.size() + 1];
                    CacheData.teachCategories[0] = "全部教程";
                    for (int i = 0; i < data.size(); i++) {
                        // i + 1 shifts each title past the fixed label. The last i is size() - 1,
                        // so the last title lands at index size(), which is the final slot.
                        CacheData.teachCategories[i + 1] = data.get(i).getTitle();
                    }
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Fetches styles with an empty first argument and 0, 20 passed through. It groups them by each
     * entry's category field, stores the map in textAnimStyleListMap and signals 5008. It differs
     * from the other loaders in one case: when data is present but its content is null, the map is
     * still replaced, with an empty one, and 5008 is still sent.
     */
    public void loadTextAnimStyles() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getStyleList("", 0, 20))
                .subscribe(new ApiObserver<StyleResult>() {
                    @Override
                    public void onResult(StyleResult result) {
                        StyleListData data = result.getData();
                        if (data != null) {
                            List<StyleEntity> list = data.getContent();
                            // Substituting an empty list lets the loop run zero times instead of
                            // failing on null. That is why an empty map is published here rather
                            // than the old one being kept.
                            if (list == null) list = new ArrayList<>();

                            // Group styles by category, keeping server order
                            LinkedHashMap<String, List<StyleEntity>> map = new LinkedHashMap<>();
                            // Example: entries with categories A, B, A and one with an empty
                            // category produce {A: [first, third], B: [second]}. A comes before B
                            // because it was seen first, and the entry with no category is
                            // dropped.
                            for (StyleEntity styleEntity : list) {
                                String category = styleEntity.category;
                                // TextUtils.isEmpty is true for both null and the empty string, so
                                // an entry lacking a category never reaches the map under any key.
                                if (TextUtils.isEmpty(category)) continue;

                                // A category's first entry creates its list; later entries append
                                // to it. Within one category, the entries therefore keep the order
                                // in which they arrived.
                                if (map.containsKey(category)) {
                                    List<StyleEntity> styleList = map.get(category);
                                    styleList.add(styleEntity);
                                } else {
                                    List<StyleEntity> styleList = new ArrayList<>();
                                    styleList.add(styleEntity);
                                    map.put(category, styleList);
                                }
                            }

                            // The map is assigned only after it is complete. A reader of
                            // textAnimStyleListMap therefore sees either the old map or the fully
                            // grouped new one, never a partly filled map through this field.
                            CacheData.textAnimStyleListMap = map;

                            if (handler != null) {
                                // Sent whenever data is non-null, including when the map came out
                                // empty. Code receiving 5008 can get a map with no keys.
                                handler.sendEmptyMessage(5008);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }


    /**
     * The only loader here that calls getVideoBackgroundList instead of getImageBackgroundList. It
     * passes its category string with 0 and 20, copies the content into videoBackgroundList and
     * signals 5004. It is part of loadAllRemoteData.
     */
    public void loadVideoBackgrounds() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getVideoBackgroundList("热门", 0, 20))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // Null data or null content skips both this assignment and 5004.
                                // Empty content still replaces the list.
                                CacheData.videoBackgroundList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5004);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Requests its category string with 0 and 60 passed through. It writes the copy to
     * yanhuaBackgroundList, so the field name differs from the method name, and signals 5024. It
     * is not part of loadAllRemoteData.
     */
    public void loadSmokeBackgrounds() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("烟花", 0, 60))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // Replaces the field as a whole. A reference taken earlier from
                                // yanhuaBackgroundList keeps pointing at the old list.
                                CacheData.yanhuaBackgroundList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5024);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Reuses the same getImageBackgroundList request as the image loaders, with only the category
     * string telling this audio set apart. It passes 0 and 40, stores the copy in
     * zongyiEffectAudioList and signals 5022. It is not part of loadAllRemoteData.
     */
    public void loadVarietyEffectAudio() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("综艺音效", 0, 40))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // The element type of the stored list is whatever
                                // BackgroundListData returns as content, the same as for the image
                                // lists, since the raw List copy does no conversion.
                                CacheData.zongyiEffectAudioList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5022);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Requests its category string with 0 and 30 passed through, which is smaller than the 100
     * used by the plant, pen and bird gesture loaders. It stores the copy in handDrawGestureList
     * and signals 5017. It is not part of loadAllRemoteData.
     */
    public void loadHandDrawGestures() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("手绘手势", 0, 30))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // As in the other gesture loaders, the message follows the
                                // assignment, so the handler never sees 5017 before
                                // handDrawGestureList has changed.
                                CacheData.handDrawGestureList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5017);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Calls 21 loaders in a fixed order and does not look at any result itself. Messages are sent
     * per loader from its own callback, and five of these loaders send none: dissolve GIFs, tags
     * and the three category loaders. No single message marks that all 21 are done. isCacheReady
     * does not guard this method, so every call repeats all 21 requests.
     */
    public void loadAllRemoteData() {
        // Call order here sets only the order in which requests are started. Each loader writes a
        // different CacheData field, so no call depends on another's result.
        loadHandrawBackgrounds();
        loadImageBackgrounds();
        loadChatTextBackgrounds();
        loadChatCartoonBackgrounds();
        loadChatLandscapeBackgrounds();
        loadGifBackgrounds();
        loadDissolveGifs();
        loadHotBackgrounds();
        loadVideoBackgrounds();
        loadGif3dBackgrounds();
        loadTextAnimStyles();
        loadTags();
        loadHandrawAnnouncers();
        loadFemaleAnnouncers();
        loadMaleDoctorAnnouncers();
        loadEngineerAnnouncers();
        loadFemaleHostAnnouncers();
        loadFaceFusionCategories();
        loadTemplateCategories();
        loadTeachCategories();
        // fontList is requested last, so 5001 may be the final code this method triggers or may
        // not; it depends on when each response is handled.
        loadFonts();
    }

    /**
     * Passes s unchanged to getStickerDataList; the result's getData() is the list itself, with no
     * content wrapper. Each call replaces stickerDataList as a whole. Results for different s
     * values therefore overwrite each other, only the last callback's list remains, and 5012 does
     * not say which s it belongs to.
     */
    public void loadStickerData(String s) {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getStickerDataList(s))
                .subscribe(new ApiObserver<StickerDataResult>() {
                    @Override
                    public void onResult(StickerDataResult result) {
                        List list = result.getData();
                        if (list != null) {
                            // Null data keeps the previous stickerDataList and sends nothing.
                            // Non-null data, even an empty list, replaces it and sends 5012.
                            CacheData.stickerDataList = new ArrayList<>(list);
                            if (handler != null) {
                                handler.sendEmptyMessage(5012);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Requests the sticker type list with no arguments, stores the copy in stickerTypeList and
     * signals 5011. Like loadStickerData it reads the list straight from getData(). Neither
     * sticker loader is called from loadAllRemoteData.
     */
    public void loadStickerTypes() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getStickerTypeList())
                .subscribe(new ApiObserver<StickerTypeResult>() {
                    @Override
                    public void onResult(StickerTypeResult result) {
                        List list = result.getData();
                        if (list != null) {
                            // 5011 follows the assignment, so the handler sees the new
                            // stickerTypeList when it processes the message.
                            CacheData.stickerTypeList = new ArrayList<>(list);
                            if (handler != null) {
                                handler.sendEmptyMessage(5011);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Rebuilds audiotextStyleList with 8 entries, ids 0 to 7 in list order. Entry 0 has -1 and no
     * icon; the others have 0 and an icon name. Every value is a single-digit numeric string.
     */
    public void initAudioTextStyles() {
        // The list is cleared in place, so repeated calls from initAll do not stack up duplicate
        // entries.
        CacheData.audiotextStyleList.clear();
        CacheData.audiotextStyleList.add(
                new MenuAction(0, -1, "", "0"));
        CacheData.audiotextStyleList.add(
                new MenuAction(1, 0, "text_xuanzhuan_nor", "1"));

        CacheData.audiotextStyleList.add(
                new MenuAction(2, 0, "fengge_hengpai_pre", "2"));
        CacheData.audiotextStyleList.add(
                new MenuAction(3, 0, "fengge_shupai_pre", "3"));
        CacheData.audiotextStyleList.add(
                new MenuAction(4, 0, "text_youshang_nor", "4"));
        CacheData.audiotextStyleList.add(
                new MenuAction(5, 0, "text_youxia_nor", "6"));
        CacheData.audiotextStyleList.add(
                new MenuAction(6, 0, "text_zuoshang_nor", "6"));
        CacheData.audiotextStyleList.add(
                new MenuAction(7, 0, "text_zuoxxia_nor", "6"));
    }

    /**
     * Rebuilds colorStyleList with 78 entries, ids 0 to 77 in list order. Entries 0 and 1 carry
     * the markers -1 and -2 and have no icon; from id 2 on, each has an icon name and a color
     * value. value therefore holds either one hex color or, from id 55, three.
     */
    public void initColorStyles() {
        CacheData.colorStyleList.clear();
        CacheData.colorStyleList.add(
                new MenuAction(0, -1, "", "#000000"));
        // -2 appears only here and at id 1 of colorList. Every other list uses -1 once, at id 0,
        // and 0 for the rest, except karaoke id 1, which uses 2.
        CacheData.colorStyleList.add(
                new MenuAction(1, -2, "", "#FEE231"));
        CacheData.colorStyleList.add(
                new MenuAction(2, 0, "text_zitiyanse1", "#EF262B"));

        CacheData.colorStyleList.add(
                new MenuAction(3, 0, "text_zitiyanse2", "#840CC7"));

        CacheData.colorStyleList.add(
                new MenuAction(4, 0, "text_zitiyanse3", "#FFFFFF"));
        CacheData.colorStyleList.add(
                new MenuAction(5, 0, "text_zitiyanse4", "#000000"));
        CacheData.colorStyleList.add(
                new MenuAction(6, 0, "text_zitiyanse5", "#1594FF"));
        CacheData.colorStyleList.add(
                new MenuAction(7, 0, "text_zitiyanse6", "#7D8C6F"));

        CacheData.colorStyleList.add(
                new MenuAction(8, 0, "text_zitiyanse7", "#C6C6C6"));
        CacheData.colorStyleList.add(
                new MenuAction(9, 0, "text_zitiyanse8", "#FF8913"));
        CacheData.colorStyleList.add(
                new MenuAction(10, 0, "text_zitiyanse9", "#0BB056"));
        CacheData.colorStyleList.add(
                new MenuAction(11, 0, "text_zitiyanse10", "#7ED321"));

        CacheData.colorStyleList.add(
                new MenuAction(12, 0, "text_zitiyanse11", "#427505"));
        CacheData.colorStyleList.add(
                new MenuAction(13, 0, "text_zitiyanse12", "#13CFD3"));
        CacheData.colorStyleList.add(
                new MenuAction(14, 0, "text_zitiyanse13", "#5113FF"));
        CacheData.colorStyleList.add(
                new MenuAction(15, 0, "text_zitiyanse14", "#DF009B"));

        CacheData.colorStyleList.add(
                new MenuAction(16, 0, "text_zitiyanse15", "#F5A622"));
        CacheData.colorStyleList.add(
                new MenuAction(17, 0, "text_zitiyanse16", "#F8E71C"));
        CacheData.colorStyleList.add(
                new MenuAction(18, 0, "text_zitiyanse17", "#FFF8A2"));
        CacheData.colorStyleList.add(
                new MenuAction(19, 0, "text_zitiyanse18", "#8B572A"));

        CacheData.colorStyleList.add(
                new MenuAction(20, 0, "text_zitiyanse19", "#C989FF"));
        CacheData.colorStyleList.add(
                new MenuAction(21, 0, "text_zitiyanse20", "#C1CBD5"));

        // Id 22 uses text_zitiyanse76, out of sequence with its neighbours. Ids 2 to 21 use suffix
        // id minus 1, and from id 23 the suffix is id minus 2; for example, id 30 has
        // text_zitiyanse28 and id 77 has text_zitiyanse75.
        CacheData.colorStyleList.add(
                new MenuAction(22, 0, "text_zitiyanse76", "#AFAFB2"));

        CacheData.colorStyleList.add(
                new MenuAction(23, 0, "text_zitiyanse21", "#939391"));
        CacheData.colorStyleList.add(
                new MenuAction(24, 0, "text_zitiyanse22", "#8596A6"));
        CacheData.colorStyleList.add(
                new MenuAction(25, 0, "text_zitiyanse23", "#9CA8B9"));
        CacheData.colorStyleList.add(
                new MenuAction(26, 0, "text_zitiyanse24", "#E9E9E7"));

        CacheData.colorStyleList.add(
                new MenuAction(27, 0, "text_zitiyanse25", "#FFFAF4"));
        CacheData.colorStyleList.add(
                new MenuAction(28, 0, "text_zitiyanse26", "#E7CD9F"));
        CacheData.colorStyleList.add(
                new MenuAction(29, 0, "text_zitiyanse27", "#A47C7F"));
        CacheData.colorStyleList.add(
                new MenuAction(30, 0, "text_zitiyanse28", "#B1A191"));

        CacheData.colorStyleList.add(
                new MenuAction(31, 0, "text_zitiyanse29", "#EABBDC"));
        CacheData.colorStyleList.add(
                new MenuAction(32, 0, "text_zitiyanse30", "#D399AB"));
        CacheData.colorStyleList.add(
                new MenuAction(33, 0, "text_zitiyanse31", "#CCC2C3"));
        CacheData.colorStyleList.add(
                new MenuAction(34, 0, "text_zitiyanse32", "#E9ECE2"));

        CacheData.colorStyleList.add(
                new MenuAction(35, 0, "text_zitiyanse33", "#CBD7F4"));
        CacheData.colorStyleList.add(
                new MenuAction(36, 0, "text_zitiyanse34", "#D4CDEC"));
        CacheData.colorStyleList.add(
                new MenuAction(37, 0, "text_zitiyanse35", "#F9E5CD"));
        CacheData.colorStyleList.add(
                new MenuAction(38, 0, "text_zitiyanse36", "#E9E8CF"));

        CacheData.colorStyleList.add(
                new MenuAction(39, 0, "text_zitiyanse37", "#D1D0BC"));
        CacheData.colorStyleList.add(
                new MenuAction(40, 0, "text_zitiyanse38", "#AF9E87"));
        // #E9ECE2 appears at both id 34 and id 41, and #7D8C6F at ids 7 and 50. Colors are not
        // unique in this list, so only the id identifies an entry.
        CacheData.colorStyleList.add(
                new MenuAction(41, 0, "text_zitiyanse39", "#E9ECE2"));
        CacheData.colorStyleList.add(
                new MenuAction(42, 0, "text_zitiyanse40", "#FFEAE2"));

        CacheData.colorStyleList.add(
                new MenuAction(43, 0, "text_zitiyanse41", "#F2E7E5"));
        CacheData.colorStyleList.add(
                new MenuAction(44, 0, "text_zitiyanse42", "#F4C5C1"));
        CacheData.colorStyleList.add(
                new MenuAction(45, 0, "text_zitiyanse43", "#C49F98"));
        CacheData.colorStyleList.add(
                new MenuAction(46, 0, "text_zitiyanse44", "#893737"));

        CacheData.colorStyleList.add(
                new MenuAction(47, 0, "text_zitiyanse45", "#E1E6E2"));
        CacheData.colorStyleList.add(
                new MenuAction(48, 0, "text_zitiyanse46", "#B7C4B4"));
        CacheData.colorStyleList.add(
                new MenuAction(49, 0, "text_zitiyanse47", "#97A48B"));
        CacheData.colorStyleList.add(
                new MenuAction(50, 0, "text_zitiyanse48", "#7D8C6F"));

        CacheData.colorStyleList.add(
                new MenuAction(51, 0, "text_zitiyanse49", "#C9C0D2"));
        CacheData.colorStyleList.add(
                new MenuAction(52, 0, "text_zitiyanse50", "#B1A3C0"));
        CacheData.colorStyleList.add(
                new MenuAction(53, 0, "text_zitiyanse51", "#CAC4BD"));
        CacheData.colorStyleList.add(
                new MenuAction(54, 0, "text_zitiyanse52", "#C9B8A1"));

        // Ids 55 to 77, 23 entries in all, switch to three comma-separated colors. Here #16DFE7,
        // #FF8F1D, #16DFE7 has the same color at both ends; from id 64 on, all three colors can
        // differ.
        CacheData.colorStyleList.add(
                new MenuAction(55, 0, "text_zitiyanse53", "#16DFE7,#FF8F1D,#16DFE7"));
        CacheData.colorStyleList.add(
                new MenuAction(56, 0, "text_zitiyanse54", "#FFFFFF,#FF0103,#FFFFFF"));
        CacheData.colorStyleList.add(
                new MenuAction(57, 0, "text_zitiyanse55", "#FFFFFF,#FF63EA,#FFFFFF"));
        CacheData.colorStyleList.add(
                new MenuAction(58, 0, "text_zitiyanse56", "#FFFFFF,#FF8F1D,#FFFFFF"));
        CacheData.colorStyleList.add(
                new MenuAction(59, 0, "text_zitiyanse57", "#FFFFFF,#11F7FF,#FFFFFF"));
        CacheData.colorStyleList.add(
                new MenuAction(60, 0, "text_zitiyanse58", "#FFFFFF,#34FC1D,#FFFFFF"));
        CacheData.colorStyleList.add(
                new MenuAction(61, 0, "text_zitiyanse59", "#FFFFFF,#AB75E8,#FFFFFF"));
        CacheData.colorStyleList.add(
                new MenuAction(62, 0, "text_zitiyanse60", "#FFC812,#FFFFFF,#FFC812"));
        CacheData.colorStyleList.add(
                new MenuAction(63, 0, "text_zitiyanse61", "#FFFFFF,#FFFF8B,#FFFFFF"));

        CacheData.colorStyleList.add(
                new MenuAction(64, 0, "text_zitiyanse62", "#FFFFFF,#EF262B,#FF8913"));
        CacheData.colorStyleList.add(
                new MenuAction(65, 0, "text_zitiyanse63", "#FFFFFF,#EF262B,#13CFD3"));
        CacheData.colorStyleList.add(
                new MenuAction(66, 0, "text_zitiyanse64", "#FFFFFF,#EF262B,#32F118"));
        CacheData.colorStyleList.add(
                new MenuAction(67, 0, "text_zitiyanse65", "#FFFFFF,#FF8913,#13CFD3"));
        CacheData.colorStyleList.add(
                new MenuAction(68, 0, "text_zitiyanse66", "#FFFFFF,#FF8F1D,#34FC1D"));

        CacheData.colorStyleList.add(
                new MenuAction(69, 0, "text_zitiyanse67", "#FFFFFF,#F85FE3,#4A90E2"));
        CacheData.colorStyleList.add(
                new MenuAction(70, 0, "text_zitiyanse68", "#FFFFFF,#10D4DB,#FFFF8B"));
        CacheData.colorStyleList.add(
                new MenuAction(71, 0, "text_zitiyanse69", "#9AFB96,#FBFD89,#9AFB96"));
        CacheData.colorStyleList.add(
                new MenuAction(72, 0, "text_zitiyanse70", "#FFFFFF,#FC40E5,#5113FF"));
        CacheData.colorStyleList.add(
                new MenuAction(73, 0, "text_zitiyanse71", "#FFFFFF,#7EE1E6,#4698BE"));
        CacheData.colorStyleList.add(
                new MenuAction(74, 0, "text_zitiyanse72", "#FF8913,#EF262B,#DF009B"));
        CacheData.colorStyleList.add(
                new MenuAction(75, 0, "text_zitiyanse73", "#E7CDA0,#13CFD3,#C989FF"));
        CacheData.colorStyleList.add(
                new MenuAction(76, 0, "text_zitiyanse74", "#222222,#ED0808,#222222"));
        CacheData.colorStyleList.add(
                new MenuAction(77, 0, "text_zitiyanse75", "#4412EC,#BD1EE8,#FF8BCC"));
    }

    /**
     * Rebuilds colorList with 54 entries, ids 0 to 53. Every icon name is empty and every value is
     * a single hex color. Ids 0 and 1 both hold #FEE231 and differ only in their -1 and -2
     * markers.
     */
    public void initColors() {
        CacheData.colorList.clear();
        CacheData.colorList.add(
                new MenuAction(0, -1, "", "#FEE231"));
        CacheData.colorList.add(
                new MenuAction(1, -2, "", "#FEE231"));
        CacheData.colorList.add(
                new MenuAction(2, 0, "", "#EF262B"));

        CacheData.colorList.add(
                new MenuAction(3, 0, "", "#840CC7"));

        CacheData.colorList.add(
                new MenuAction(4, 0, "", "#FFFFFF"));
        CacheData.colorList.add(
                new MenuAction(5, 0, "", "#000000"));
        CacheData.colorList.add(
                new MenuAction(6, 0, "", "#1594FF"));
        // colorList agrees with colorStyleList at ids 2 to 6 but differs at id 7 (#E7E7E7 here,
        // #7D8C6F there). The two lists therefore cannot be assumed to line up by id.
        CacheData.colorList.add(
                new MenuAction(7, 0, "", "#E7E7E7"));

        CacheData.colorList.add(
                new MenuAction(8, 0, "", "#C6C6C6"));
        CacheData.colorList.add(
                new MenuAction(9, 0, "", "#FF8913"));
        CacheData.colorList.add(
                new MenuAction(10, 0, "", "#0BB056"));
        CacheData.colorList.add(
                new MenuAction(11, 0, "", "#7ED321"));

        CacheData.colorList.add(
                new MenuAction(12, 0, "", "#427505"));
        CacheData.colorList.add(
                new MenuAction(13, 0, "", "#13CFD3"));
        CacheData.colorList.add(
                new MenuAction(14, 0, "", "#5113FF"));
        CacheData.colorList.add(
                new MenuAction(15, 0, "", "#DF009B"));

        CacheData.colorList.add(
                new MenuAction(16, 0, "", "#F5A622"));
        CacheData.colorList.add(
                new MenuAction(17, 0, "", "#F8E71C"));
        CacheData.colorList.add(
                new MenuAction(18, 0, "", "#8B572A"));
        CacheData.colorList.add(
                new MenuAction(19, 0, "", "#C989FF"));

        CacheData.colorList.add(
                new MenuAction(20, 0, "", "#C1CBD5"));
        CacheData.colorList.add(
                new MenuAction(21, 0, "", "#AFB0B2"));

        CacheData.colorList.add(
                new MenuAction(22, 0, "", "#939391"));
        CacheData.colorList.add(
                new MenuAction(23, 0, "", "#8596A6"));
        CacheData.colorList.add(
                new MenuAction(24, 0, "", "#9CA8B9"));
        CacheData.colorList.add(
                new MenuAction(25, 0, "", "#E9E9E7"));
        CacheData.colorList.add(
                new MenuAction(26, 0, "", "#FFFAF4"));
        CacheData.colorList.add(
                new MenuAction(27, 0, "", "#E7CDA0"));
        CacheData.colorList.add(
                new MenuAction(28, 0, "", "#A47C7F"));
        CacheData.colorList.add(
                new MenuAction(29, 0, "", "#B1A191"));

        CacheData.colorList.add(
                new MenuAction(30, 0, "", "#EABBDC"));
        CacheData.colorList.add(
                new MenuAction(31, 0, "", "#D196AA"));
        CacheData.colorList.add(
                new MenuAction(32, 0, "", "#CCC2C3"));
        CacheData.colorList.add(
                new MenuAction(33, 0, "", "#D9D0D5"));

        CacheData.colorList.add(
                new MenuAction(34, 0, "", "#CBD7F4"));
        CacheData.colorList.add(
                new MenuAction(35, 0, "", "#D4CDEC"));
        CacheData.colorList.add(
                new MenuAction(36, 0, "", "#F9E5CD"));
        CacheData.colorList.add(
                new MenuAction(37, 0, "", "#E9E8CF"));

        CacheData.colorList.add(
                new MenuAction(38, 0, "", "#D1D0BC"));
        CacheData.colorList.add(
                new MenuAction(39, 0, "", "#AF9E87"));
        CacheData.colorList.add(
                new MenuAction(40, 0, "", "#E9ECE2"));
        CacheData.colorList.add(
                new MenuAction(41, 0, "", "#FFEAE2"));

        CacheData.colorList.add(
                new MenuAction(42, 0, "", "#F6E2E0"));
        CacheData.colorList.add(
                new MenuAction(43, 0, "", "#F4C5C1"));
        CacheData.colorList.add(
                new MenuAction(44, 0, "", "#C49F98"));
        CacheData.colorList.add(
                new MenuAction(45, 0, "", "#893737"));

        CacheData.colorList.add(
                new MenuAction(46, 0, "", "#E0E5E1"));
        CacheData.colorList.add(
                new MenuAction(47, 0, "", "#B7C4B4"));
        CacheData.colorList.add(
                new MenuAction(48, 0, "", "#97A48B"));
        CacheData.colorList.add(
                new MenuAction(49, 0, "", "#7D8C6F"));

        CacheData.colorList.add(
                new MenuAction(50, 0, "", "#CAC0D3"));
        CacheData.colorList.add(
                new MenuAction(51, 0, "", "#B1A3C0"));
        CacheData.colorList.add(
                new MenuAction(52, 0, "", "#CAC4BD"));
        CacheData.colorList.add(
                new MenuAction(53, 0, "", "#C9B8A1"));
    }

    /**
     * Rebuilds dissovleList with 35 entries: an id 0 placeholder with empty strings, then ids 2 to
     * 35. Id 1 is skipped, so after the first entry the list index is the id minus 1; for example,
     * index 1 holds id 2, text_rongtu1. Each value is its icon name with _img appended.
     */
    public void initDissolves() {
        CacheData.dissovleList.clear();
        CacheData.dissovleList.add(
                new MenuAction(0, -1, "", ""));

        // From here the icon suffix is the id minus 1 throughout: id 35 pairs with text_rongtu34.
        CacheData.dissovleList.add(
                new MenuAction(2, 0, "text_rongtu1", "text_rongtu1_img"));
        CacheData.dissovleList.add(
                new MenuAction(3, 0, "text_rongtu2", "text_rongtu2_img"));
        CacheData.dissovleList.add(
                new MenuAction(4, 0, "text_rongtu3", "text_rongtu3_img"));
        CacheData.dissovleList.add(
                new MenuAction(5, 0, "text_rongtu4", "text_rongtu4_img"));
        CacheData.dissovleList.add(
                new MenuAction(6, 0, "text_rongtu5", "text_rongtu5_img"));
        CacheData.dissovleList.add(
                new MenuAction(7, 0, "text_rongtu6", "text_rongtu6_img"));
        CacheData.dissovleList.add(
                new MenuAction(8, 0, "text_rongtu7", "text_rongtu7_img"));
        CacheData.dissovleList.add(
                new MenuAction(9, 0, "text_rongtu8", "text_rongtu8_img"));
        CacheData.dissovleList.add(
                new MenuAction(10, 0, "text_rongtu9", "text_rongtu9_img"));
        CacheData.dissovleList.add(
                new MenuAction(11, 0, "text_rongtu10", "text_rongtu10_img"));

        CacheData.dissovleList.add(
                new MenuAction(12, 0, "text_rongtu11", "text_rongtu11_img"));
        CacheData.dissovleList.add(
                new MenuAction(13, 0, "text_rongtu12", "text_rongtu12_img"));
        CacheData.dissovleList.add(
                new MenuAction(14, 0, "text_rongtu13", "text_rongtu13_img"));
        CacheData.dissovleList.add(
                new MenuAction(15, 0, "text_rongtu14", "text_rongtu14_img"));
        CacheData.dissovleList.add(
                new MenuAction(16, 0, "text_rongtu15", "text_rongtu15_img"));
        CacheData.dissovleList.add(
                new MenuAction(17, 0, "text_rongtu16", "text_rongtu16_img"));
        CacheData.dissovleList.add(
                new MenuAction(18, 0, "text_rongtu17", "text_rongtu17_img"));
        CacheData.dissovleList.add(
                new MenuAction(19, 0, "text_rongtu18", "text_rongtu18_img"));
        CacheData.dissovleList.add(
                new MenuAction(20, 0, "text_rongtu19", "text_rongtu19_img"));
        CacheData.dissovleList.add(
                new MenuAction(21, 0, "text_rongtu20", "text_rongtu20_img"));

        CacheData.dissovleList.add(
                new MenuAction(22, 0, "text_rongtu21", "text_rongtu21_img"));
        CacheData.dissovleList.add(
                new MenuAction(23, 0, "text_rongtu22", "text_rongtu22_img"));
        CacheData.dissovleList.add(
                new MenuAction(24, 0, "text_rongtu23", "text_rongtu23_img"));
        CacheData.dissovleList.add(
                new MenuAction(25, 0, "text_rongtu24", "text_rongtu24_img"));
        CacheData.dissovleList.add(
                new MenuAction(26, 0, "text_rongtu25", "text_rongtu25_img"));
        CacheData.dissovleList.add(
                new MenuAction(27, 0, "text_rongtu26", "text_rongtu26_img"));
        CacheData.dissovleList.add(
                new MenuAction(28, 0, "text_rongtu27", "text_rongtu27_img"));
        CacheData.dissovleList.add(
                new MenuAction(29, 0, "text_rongtu28", "text_rongtu28_img"));
        CacheData.dissovleList.add(
                new MenuAction(30, 0, "text_rongtu29", "text_rongtu29_img"));
        CacheData.dissovleList.add(
                new MenuAction(31, 0, "text_rongtu30", "text_rongtu30_img"));

        CacheData.dissovleList.add(
                new MenuAction(32, 0, "text_rongtu31", "text_rongtu31_img"));
        CacheData.dissovleList.add(
                new MenuAction(33, 0, "text_rongtu32", "text_rongtu32_img"));
        CacheData.dissovleList.add(
                new MenuAction(34, 0, "text_rongtu33", "text_rongtu33_img"));
        CacheData.dissovleList.add(
                new MenuAction(35, 0, "text_rongtu34", "text_rongtu34_img"));
    }

    /**
     * Three entries: the id 0 placeholder and ids 2 and 3. Both real entries use text_dong1_bg as
     * their value, the same value initGifs uses, and differ only in their icons text_3d1 and
     * text_3d2.
     */
    public void initGif3ds() {
        CacheData.gif3dList.clear();
        CacheData.gif3dList.add(
                new MenuAction(0, -1, "", ""));

        CacheData.gif3dList.add(
                new MenuAction(2, 0, "text_3d1", "text_dong1_bg"));
        CacheData.gif3dList.add(
                new MenuAction(3, 0, "text_3d2", "text_dong1_bg"));
    }

    /**
     * 20 entries: id 0, then ids 2 to 20. Id 1 is skipped as in initDissolves, so past the first
     * entry index equals the id minus 1. Every value is text_dong1_bg; only the icons text_dong1
     * to text_dong19 differ.
     */
    public void initGifs() {
        CacheData.gifList.clear();
        CacheData.gifList.add(
                new MenuAction(0, -1, "", ""));

        CacheData.gifList.add(
                new MenuAction(2, 0, "text_dong1", "text_dong1_bg"));
        CacheData.gifList.add(
                new MenuAction(3, 0, "text_dong2", "text_dong1_bg"));
        CacheData.gifList.add(
                new MenuAction(4, 0, "text_dong3", "text_dong1_bg"));
        CacheData.gifList.add(
                new MenuAction(5, 0, "text_dong4", "text_dong1_bg"));
        CacheData.gifList.add(
                new MenuAction(6, 0, "text_dong5", "text_dong1_bg"));
        CacheData.gifList.add(
                new MenuAction(7, 0, "text_dong6", "text_dong1_bg"));
        CacheData.gifList.add(
                new MenuAction(8, 0, "text_dong7", "text_dong1_bg"));
        CacheData.gifList.add(
                new MenuAction(9, 0, "text_dong8", "text_dong1_bg"));
        CacheData.gifList.add(
                new MenuAction(10, 0, "text_dong9", "text_dong1_bg"));
        CacheData.gifList.add(
                new MenuAction(11, 0, "text_dong10", "text_dong1_bg"));

        CacheData.gifList.add(
                new MenuAction(12, 0, "text_dong11", "text_dong1_bg"));
        CacheData.gifList.add(
                new MenuAction(13, 0, "text_dong12", "text_dong1_bg"));
        CacheData.gifList.add(
                new MenuAction(14, 0, "text_dong13", "text_dong1_bg"));
        CacheData.gifList.add(
                new MenuAction(15, 0, "text_dong14", "text_dong1_bg"));
        CacheData.gifList.add(
                new MenuAction(16, 0, "text_dong15", "text_dong1_bg"));
        CacheData.gifList.add(
                new MenuAction(17, 0, "text_dong16", "text_dong1_bg"));
        CacheData.gifList.add(
                new MenuAction(18, 0, "text_dong17", "text_dong1_bg"));
        CacheData.gifList.add(
                new MenuAction(19, 0, "text_dong18", "text_dong1_bg"));
        CacheData.gifList.add(
                new MenuAction(20, 0, "text_dong19", "text_dong1_bg"));
    }

    /**
     * 45 entries, ids 0 to 44, and none has an icon name. Each value is two colors separated by a
     * comma. Entry 0 repeats #FEE231 for both colors and carries -1.
     */
    public void initGradientColors() {
        CacheData.gradientColorList.clear();
        CacheData.gradientColorList.add(
                new MenuAction(0, -1, "", "#FEE231,#FEE231"));

        // From id 1 on, the two colors differ, for example #81D2B1 then #FF5850. The pair's order
        // is kept exactly as written in the string.
        CacheData.gradientColorList.add(
                new MenuAction(1, 0, "", "#81D2B1,#FF5850"));
        CacheData.gradientColorList.add(
                new MenuAction(2, 0, "", "#F2D0B4,#C03C48"));
        CacheData.gradientColorList.add(
                new MenuAction(3, 0, "", "#5BBCFC,#EC6C86"));
        CacheData.gradientColorList.add(
                new MenuAction(4, 0, "", "#786CA6,#F0CD71"));
        CacheData.gradientColorList.add(
                new MenuAction(5, 0, "", "#846BC3,#E6ADC8"));
        CacheData.gradientColorList.add(
                new MenuAction(6, 0, "", "#BFFC9D,#A0FCE0"));
        CacheData.gradientColorList.add(
                new MenuAction(7, 0, "", "#FFD470,#FFAE80"));
        CacheData.gradientColorList.add(
                new MenuAction(8, 0, "", "#6BB1ED,#F9F4C6"));
        CacheData.gradientColorList.add(
                new MenuAction(9, 0, "", "#676662,#959C59"));
        CacheData.gradientColorList.add(
                new MenuAction(10, 0, "", "#A34F83,#613168"));

        CacheData.gradientColorList.add(
                new MenuAction(11, 0, "", "#9BA9EE,#5A51B0"));
        CacheData.gradientColorList.add(
                new MenuAction(12, 0, "", "#4B3231,#B32623"));
        CacheData.gradientColorList.add(
                new MenuAction(13, 0, "", "#455C7C,#A56681"));
        CacheData.gradientColorList.add(
                new MenuAction(14, 0, "", "#53615D,#BFB496"));
        CacheData.gradientColorList.add(
                new MenuAction(15, 0, "", "#3E8DB9,#D28F57"));
        CacheData.gradientColorList.add(
                new MenuAction(16, 0, "", "#DF6698,#8C7ADF"));
        CacheData.gradientColorList.add(
                new MenuAction(17, 0, "", "#B03F4C,#71234D"));
        CacheData.gradientColorList.add(
                new MenuAction(18, 0, "", "#39114B,#B04739"));
        CacheData.gradientColorList.add(
                new MenuAction(19, 0, "", "#36B788,#91C83F"));
        CacheData.gradientColorList.add(
                new MenuAction(20, 0, "", "#F0F49D,#D4D051"));

        CacheData.gradientColorList.add(
                new MenuAction(21, 0, "", "#01E076,#0491CF"));
        CacheData.gradientColorList.add(
                new MenuAction(22, 0, "", "#FB7032,#FAC763"));
        CacheData.gradientColorList.add(
                new MenuAction(23, 0, "", "#88DCD8,#A4C0E4"));
        CacheData.gradientColorList.add(
                new MenuAction(24, 0, "", "#8B7E51,#C4BAA3"));
        CacheData.gradientColorList.add(
                new MenuAction(25, 0, "", "#E6CAA9,#F06C69"));
        CacheData.gradientColorList.add(
                new MenuAction(26, 0, "", "#512756,#E48C29"));
        CacheData.gradientColorList.add(
                new MenuAction(27, 0, "", "#6EBFA3,#D6BC5B"));
        CacheData.gradientColorList.add(
                new MenuAction(28, 0, "", "#CDD7FB,#DFE0E7"));
        CacheData.gradientColorList.add(
                new MenuAction(29, 0, "", "#2F5BF3,#1934DD"));
        CacheData.gradientColorList.add(
                new MenuAction(30, 0, "", "#E3BBC9,#FEF5DC"));

        CacheData.gradientColorList.add(
                new MenuAction(31, 0, "", "#60ADDB,#D1E8F7"));
        CacheData.gradientColorList.add(
                new MenuAction(32, 0, "", "#118008,#073505"));
        CacheData.gradientColorList.add(
                new MenuAction(33, 0, "", "#46BFDF,#5798E3"));
        CacheData.gradientColorList.add(
                new MenuAction(34, 0, "", "#4B537E,#E8977B"));
        CacheData.gradientColorList.add(
                new MenuAction(35, 0, "", "#429053,#315777"));
        CacheData.gradientColorList.add(
                new MenuAction(36, 0, "", "#F46762,#FCD9D9"));
        CacheData.gradientColorList.add(
                new MenuAction(37, 0, "", "#083572,#179DC9"));
        CacheData.gradientColorList.add(
                new MenuAction(38, 0, "", "#DB9B58,#77D3A4"));
        CacheData.gradientColorList.add(
                new MenuAction(39, 0, "", "#E28E83,#BB4D4F"));
        CacheData.gradientColorList.add(
                new MenuAction(40, 0, "", "#553860,#B39BBD"));

        CacheData.gradientColorList.add(
                new MenuAction(41, 0, "", "#FF9B06,#8F4E28"));
        CacheData.gradientColorList.add(
                new MenuAction(42, 0, "", "#9201E0,#C879FE"));
        CacheData.gradientColorList.add(
                new MenuAction(43, 0, "", "#FBEC32,#FA6663"));
        CacheData.gradientColorList.add(
                new MenuAction(44, 0, "", "#D3D6D3,#696965"));
    }

    /**
     * 35 entries, ids 0 to 34. From id 1 the icon suffix equals the id, text_mengban1 to
     * text_mengban34. Entry 0 is -1 with #000000 and no icon. #000000 appears again at id 5, and
     * #939391 at ids 2 and 22.
     */
    public void initMaskColors() {
        CacheData.maskColorList.clear();
        CacheData.maskColorList.add(
                new MenuAction(0, -1, "", "#000000"));

        CacheData.maskColorList.add(
                new MenuAction(1, 0, "text_mengban1", "#EF262B"));
        CacheData.maskColorList.add(
                new MenuAction(2, 0, "text_mengban2", "#939391"));
        CacheData.maskColorList.add(
                new MenuAction(3, 0, "text_mengban3", "#840CC7"));
        CacheData.maskColorList.add(
                new MenuAction(4, 0, "text_mengban4", "#FFFFFF"));
        CacheData.maskColorList.add(
                new MenuAction(5, 0, "text_mengban5", "#000000"));
        CacheData.maskColorList.add(
                new MenuAction(6, 0, "text_mengban6", "#1594FF"));
        CacheData.maskColorList.add(
                new MenuAction(7, 0, "text_mengban7", "#C6C6C6"));
        CacheData.maskColorList.add(
                new MenuAction(8, 0, "text_mengban8", "#FF8913"));
        CacheData.maskColorList.add(
                new MenuAction(9, 0, "text_mengban9", "#5113FF"));
        CacheData.maskColorList.add(
                new MenuAction(10, 0, "text_mengban10", "#0BB056"));
        CacheData.maskColorList.add(
                new MenuAction(11, 0, "text_mengban11", "#7ED321"));

        CacheData.maskColorList.add(
                new MenuAction(12, 0, "text_mengban12", "#427505"));
        CacheData.maskColorList.add(
                new MenuAction(13, 0, "text_mengban13", "#13CFD3"));
        CacheData.maskColorList.add(
                new MenuAction(14, 0, "text_mengban14", "#DF009B"));
        CacheData.maskColorList.add(
                new MenuAction(15, 0, "text_mengban15", "#F5A622"));
        CacheData.maskColorList.add(
                new MenuAction(16, 0, "text_mengban16", "#C1CBD5"));
        CacheData.maskColorList.add(
                new MenuAction(17, 0, "text_mengban17", "#F8E71C"));
        CacheData.maskColorList.add(
                new MenuAction(18, 0, "text_mengban18", "#FFF8A2"));
        CacheData.maskColorList.add(
                new MenuAction(19, 0, "text_mengban19", "#8B572A"));
        CacheData.maskColorList.add(
                new MenuAction(20, 0, "text_mengban20", "#C989FF"));

        CacheData.maskColorList.add(
                new MenuAction(21, 0, "text_mengban21", "#AFB0B2"));
        CacheData.maskColorList.add(
                new MenuAction(22, 0, "text_mengban22", "#939391"));
        CacheData.maskColorList.add(
                new MenuAction(23, 0, "text_mengban23", "#E7CDA0"));
        CacheData.maskColorList.add(
                new MenuAction(24, 0, "text_mengban24", "#8596A6"));
        CacheData.maskColorList.add(
                new MenuAction(25, 0, "text_mengban25", "#9CA8B9"));
        CacheData.maskColorList.add(
                new MenuAction(26, 0, "text_mengban26", "#E9E9E7"));
        CacheData.maskColorList.add(
                new MenuAction(27, 0, "text_mengban27", "#FFFAF4"));
        CacheData.maskColorList.add(
                new MenuAction(28, 0, "text_mengban28", "#A47C7F"));
        CacheData.maskColorList.add(
                new MenuAction(29, 0, "text_mengban29", "#B1A191"));
        CacheData.maskColorList.add(
                new MenuAction(30, 0, "text_mengban30", "#CBD7F4"));

        CacheData.maskColorList.add(
                new MenuAction(31, 0, "text_mengban31", "#EABBDC"));
        CacheData.maskColorList.add(
                new MenuAction(32, 0, "text_mengban32", "#D196AA"));
        CacheData.maskColorList.add(
                new MenuAction(33, 0, "text_mengban33", "#CCC2C3"));
        CacheData.maskColorList.add(
                new MenuAction(34, 0, "text_mengban34", "#D9D0D5"));
    }

    /**
     * Builds 30 entries: a -1 placeholder with #000000, then 29 generated names.
     * multiColorStyleList is not checked by isCacheReady, so once the checked lists are full,
     * initAll no longer rebuilds this one.
     */
    public void initMultiColorStyles() {
        CacheData.multiColorStyleList.clear();
        CacheData.multiColorStyleList.add(
                new MenuAction(0, -1, "", "#000000"));

        // i starts at 1, so generated ids follow the placeholder without a gap and the index
        // equals the id. For i = 7 the entry is id 7, icon git_7 and value g_7. The bound 29 alone
        // sets how many entries follow the placeholder.
        for (int i = 1; i <= 29; i++) {
            CacheData.multiColorStyleList.add(
                    new MenuAction(i, 0, "git_" + i, "g_" + i));
        }
    }

    /**
     * 23 entries: an empty -1 placeholder, then 22 generated pairs. Like multiColorStyleList,
     * particleList is outside the isCacheReady test.
     */
    public void initParticles() {
        CacheData.particleList.clear();
        CacheData.particleList.add(
                new MenuAction(0, -1, "", ""));

        // For i = 5 the entry is id 5, icon particle_icon_5 and value particle_element_5. Index,
        // id and name suffix all agree.
        for (int i = 1; i <= 22; i++) {
            CacheData.particleList.add(
                    new MenuAction(i, 0, "particle_icon_" + i, "particle_element_" + i));
        }
    }

    /**
     * 30 entries, ids 0 to 29. Values come from String.valueOf, so they are decimal strings, not
     * ints. Values do not follow the id: ids 1 to 11 carry 2 to 12, ids 12 to 17 carry 14 to 19,
     * ids 18 to 23 carry 23 to 28, ids 24 to 26 carry 41 to 43, and ids 27 to 29 carry 130 to 132.
     */
    public void initTextEffects() {
        CacheData.textEffectList.clear();
        CacheData.textEffectList.add(
                new MenuAction(0, -1, "", String.valueOf(0)));

        CacheData.textEffectList.add(
                new MenuAction(1, 0, "text_zimuxiaoguo_zhuzi", String.valueOf(2)));
        CacheData.textEffectList.add(
                new MenuAction(2, 0, "text_zimuxiaoguo_dandan", String.valueOf(3)));
        CacheData.textEffectList.add(
                new MenuAction(3, 0, "text_zimuxiaoguo_zuoyou", String.valueOf(4)));
        CacheData.textEffectList.add(
                new MenuAction(4, 0, "text_zimuxiaoguo_youzuo", String.valueOf(5)));
        CacheData.textEffectList.add(
                new MenuAction(5, 0, "text_zimuxiaoguo_shangxia", String.valueOf(6)));
        CacheData.textEffectList.add(
                new MenuAction(6, 0, "text_zimuxiaoguo_xiashang", String.valueOf(7)));
        CacheData.textEffectList.add(
                new MenuAction(7, 0, "text_zimuxiaoguo_xuanzhuan", String.valueOf(8)));
        CacheData.textEffectList.add(
                new MenuAction(8, 0, "text_zimuxiaoguo_feisan", String.valueOf(9)));
        CacheData.textEffectList.add(
                new MenuAction(9, 0, "text_zimuxiaoguo_gundong3", String.valueOf(10)));
        CacheData.textEffectList.add(
                new MenuAction(10, 0, "text_zimuxiaoguo_gundong5", String.valueOf(11)));
        CacheData.textEffectList.add(
                new MenuAction(11, 0, "text_zimuxiaoguo_gundong7", String.valueOf(12)));
        // Example of the offset changing: id 11 has value 12, but id 12 has 14, because 13 is
        // never used as a value.
        CacheData.textEffectList.add(
                new MenuAction(12, 0, "text_zimuxiaoguo_zhuzifangda", String.valueOf(14)));

        CacheData.textEffectList.add(
                new MenuAction(13, 0, "text_zimuxiaoguo_diaoluo", String.valueOf(15)));
        CacheData.textEffectList.add(
                new MenuAction(14, 0, "text_zimuxiaoguo_suoxiao", String.valueOf(16)));
        CacheData.textEffectList.add(
                new MenuAction(15, 0, "text_zimuxiaoguo_zhuandong", String.valueOf(17)));
        CacheData.textEffectList.add(
                new MenuAction(16, 0, "text_zimuxiaoguo_fashe", String.valueOf(18)));
        CacheData.textEffectList.add(
                new MenuAction(17, 0, "text_zimixiaoguo_tiaodong", String.valueOf(19)));

        CacheData.textEffectList.add(
                new MenuAction(18, 0, "text_zhuanchangdonghua20", String.valueOf(23)));
        CacheData.textEffectList.add(
                new MenuAction(19, 0, "text_zimuxiaoguo_gunping1", String.valueOf(24)));
        CacheData.textEffectList.add(
                new MenuAction(20, 0, "text_zimuxiaoguo_gunping2", String.valueOf(25)));
        CacheData.textEffectList.add(
                new MenuAction(21, 0, "text_zimuxiaoguo_word_flip_x", String.valueOf(26)));
        CacheData.textEffectList.add(
                new MenuAction(22, 0, "text_zimuxiaoguo_word_dance", String.valueOf(27)));
        CacheData.textEffectList.add(
                new MenuAction(23, 0, "text_zimuxiaoguo_word_pop", String.valueOf(28)));


        CacheData.textEffectList.add(
                new MenuAction(24, 0, "text_shouxie", String.valueOf(41)));
        CacheData.textEffectList.add(
                new MenuAction(25, 0, "text_shuaidong", String.valueOf(42)));
        CacheData.textEffectList.add(
                new MenuAction(26, 0, "text_gather", String.valueOf(43)));

        // The last three ids, 27 to 29, jump to values 130 to 132. Any lookup by value has to
        // allow such gaps rather than compute value from id.
        CacheData.textEffectList.add(
                new MenuAction(27, 0, "text_zhuhang_karaok", String.valueOf(130)));
        CacheData.textEffectList.add(
                new MenuAction(28, 0, "text_zhuhang_roll", String.valueOf(131)));
        CacheData.textEffectList.add(
                new MenuAction(29, 0, "text_zhuhang_hand_write", String.valueOf(132)));
    }

    /**
     * 132 entries, ids 0 to 131, written out one by one. For each id i from 1, the icon is
     * text_yinfu_ic followed by i and the value is text_yinfu followed by i; for example, id 57
     * has text_yinfu_ic57 and text_yinfu57. Entry 0 is the empty -1 placeholder.
     */
    public void initTextEmojis() {
        CacheData.textEmojiList.clear();
        CacheData.textEmojiList.add(
                new MenuAction(0, -1, "", ""));

        CacheData.textEmojiList.add(
                new MenuAction(1, 0, "text_yinfu_ic1", "text_yinfu1"));
        CacheData.textEmojiList.add(
                new MenuAction(2, 0, "text_yinfu_ic2", "text_yinfu2"));
        CacheData.textEmojiList.add(
                new MenuAction(3, 0, "text_yinfu_ic3", "text_yinfu3"));
        CacheData.textEmojiList.add(
                new MenuAction(4, 0, "text_yinfu_ic4", "text_yinfu4"));
        CacheData.textEmojiList.add(
                new MenuAction(5, 0, "text_yinfu_ic5", "text_yinfu5"));
        CacheData.textEmojiList.add(
                new MenuAction(6, 0, "text_yinfu_ic6", "text_yinfu6"));
        CacheData.textEmojiList.add(
                new MenuAction(7, 0, "text_yinfu_ic7", "text_yinfu7"));
        CacheData.textEmojiList.add(
                new MenuAction(8, 0, "text_yinfu_ic8", "text_yinfu8"));
        CacheData.textEmojiList.add(
                new MenuAction(9, 0, "text_yinfu_ic9", "text_yinfu9"));

        CacheData.textEmojiList.add(
                new MenuAction(10, 0, "text_yinfu_ic10", "text_yinfu10"));
        CacheData.textEmojiList.add(
                new MenuAction(11, 0, "text_yinfu_ic11", "text_yinfu11"));
        CacheData.textEmojiList.add(
                new MenuAction(12, 0, "text_yinfu_ic12", "text_yinfu12"));
        CacheData.textEmojiList.add(
                new MenuAction(13, 0, "text_yinfu_ic13", "text_yinfu13"));
        CacheData.textEmojiList.add(
                new MenuAction(14, 0, "text_yinfu_ic14", "text_yinfu14"));

        CacheData.textEmojiList.add(
                new MenuAction(15, 0, "text_yinfu_ic15", "text_yinfu15"));
        CacheData.textEmojiList.add(
                new MenuAction(16, 0, "text_yinfu_ic16", "text_yinfu16"));
        CacheData.textEmojiList.add(
                new MenuAction(17, 0, "text_yinfu_ic17", "text_yinfu17"));
        CacheData.textEmojiList.add(
                new MenuAction(18, 0, "text_yinfu_ic18", "text_yinfu18"));
        CacheData.textEmojiList.add(
                new MenuAction(19, 0, "text_yinfu_ic19", "text_yinfu19"));

        CacheData.textEmojiList.add(
                new MenuAction(20, 0, "text_yinfu_ic20", "text_yinfu20"));
        CacheData.textEmojiList.add(
                new MenuAction(21, 0, "text_yinfu_ic21", "text_yinfu21"));
        CacheData.textEmojiList.add(
                new MenuAction(22, 0, "text_yinfu_ic22", "text_yinfu22"));
        CacheData.textEmojiList.add(
                new MenuAction(23, 0, "text_yinfu_ic23", "text_yinfu23"));
        CacheData.textEmojiList.add(
                new MenuAction(24, 0, "text_yinfu_ic24", "text_yinfu24"));

        CacheData.textEmojiList.add(
                new MenuAction(25, 0, "text_yinfu_ic25", "text_yinfu25"));
        CacheData.textEmojiList.add(
                new MenuAction(26, 0, "text_yinfu_ic26", "text_yinfu26"));
        CacheData.textEmojiList.add(
                new MenuAction(27, 0, "text_yinfu_ic27", "text_yinfu27"));
        CacheData.textEmojiList.add(
                new MenuAction(28, 0, "text_yinfu_ic28", "text_yinfu28"));
        CacheData.textEmojiList.add(
                new MenuAction(29, 0, "text_yinfu_ic29", "text_yinfu29"));

        CacheData.textEmojiList.add(
                new MenuAction(30, 0, "text_yinfu_ic30", "text_yinfu30"));
        CacheData.textEmojiList.add(
                new MenuAction(31, 0, "text_yinfu_ic31", "text_yinfu31"));
        CacheData.textEmojiList.add(
                new MenuAction(32, 0, "text_yinfu_ic32", "text_yinfu32"));
        CacheData.textEmojiList.add(
                new MenuAction(33, 0, "text_yinfu_ic33", "text_yinfu33"));
        CacheData.textEmojiList.add(
                new MenuAction(34, 0, "text_yinfu_ic34", "text_yinfu34"));

        CacheData.textEmojiList.add(
                new MenuAction(35, 0, "text_yinfu_ic35", "text_yinfu35"));
        CacheData.textEmojiList.add(
                new MenuAction(36, 0, "text_yinfu_ic36", "text_yinfu36"));
        CacheData.textEmojiList.add(
                new MenuAction(37, 0, "text_yinfu_ic37", "text_yinfu37"));
        CacheData.textEmojiList.add(
                new MenuAction(38, 0, "text_yinfu_ic38", "text_yinfu38"));
        CacheData.textEmojiList.add(
                new MenuAction(39, 0, "text_yinfu_ic39", "text_yinfu39"));

        CacheData.textEmojiList.add(
                new MenuAction(40, 0, "text_yinfu_ic40", "text_yinfu40"));
        CacheData.textEmojiList.add(
                new MenuAction(41, 0, "text_yinfu_ic41", "text_yinfu41"));
        CacheData.textEmojiList.add(
                new MenuAction(42, 0, "text_yinfu_ic42", "text_yinfu42"));
        CacheData.textEmojiList.add(
                new MenuAction(43, 0, "text_yinfu_ic43", "text_yinfu43"));
        CacheData.textEmojiList.add(
                new MenuAction(44, 0, "text_yinfu_ic44", "text_yinfu44"));

        CacheData.textEmojiList.add(
                new MenuAction(45, 0, "text_yinfu_ic45", "text_yinfu45"));
        CacheData.textEmojiList.add(
                new MenuAction(46, 0, "text_yinfu_ic46", "text_yinfu46"));
        CacheData.textEmojiList.add(
                new MenuAction(47, 0, "text_yinfu_ic47", "text_yinfu47"));
        CacheData.textEmojiList.add(
                new MenuAction(48, 0, "text_yinfu_ic48", "text_yinfu48"));
        CacheData.textEmojiList.add(
                new MenuAction(49, 0, "text_yinfu_ic49", "text_yinfu49"));

        CacheData.textEmojiList.add(
                new MenuAction(50, 0, "text_yinfu_ic50", "text_yinfu50"));
        CacheData.textEmojiList.add(
                new MenuAction(51, 0, "text_yinfu_ic51", "text_yinfu51"));
        CacheData.textEmojiList.add(
                new MenuAction(52, 0, "text_yinfu_ic52", "text_yinfu52"));
        CacheData.textEmojiList.add(
                new MenuAction(53, 0, "text_yinfu_ic53", "text_yinfu53"));
        CacheData.textEmojiList.add(
                new MenuAction(54, 0, "text_yinfu_ic54", "text_yinfu54"));

        CacheData.textEmojiList.add(
                new MenuAction(55, 0, "text_yinfu_ic55", "text_yinfu55"));
        CacheData.textEmojiList.add(
                new MenuAction(56, 0, "text_yinfu_ic56", "text_yinfu56"));
        CacheData.textEmojiList.add(
                new MenuAction(57, 0, "text_yinfu_ic57", "text_yinfu57"));
        CacheData.textEmojiList.add(
                new MenuAction(58, 0, "text_yinfu_ic58", "text_yinfu58"));
        CacheData.textEmojiList.add(
                new MenuAction(59, 0, "text_yinfu_ic59", "text_yinfu59"));

        CacheData.textEmojiList.add(
                new MenuAction(60, 0, "text_yinfu_ic60", "text_yinfu60"));
        CacheData.textEmojiList.add(
                new MenuAction(61, 0, "text_yinfu_ic61", "text_yinfu61"));
        CacheData.textEmojiList.add(
                new MenuAction(62, 0, "text_yinfu_ic62", "text_yinfu62"));
        CacheData.textEmojiList.add(
                new MenuAction(63, 0, "text_yinfu_ic63", "text_yinfu63"));
        CacheData.textEmojiList.add(
                new MenuAction(64, 0, "text_yinfu_ic64", "text_yinfu64"));

        CacheData.textEmojiList.add(
                new MenuAction(65, 0, "text_yinfu_ic65", "text_yinfu65"));
        CacheData.textEmojiList.add(
                new MenuAction(66, 0, "text_yinfu_ic66", "text_yinfu66"));
        CacheData.textEmojiList.add(
                new MenuAction(67, 0, "text_yinfu_ic67", "text_yinfu67"));
        CacheData.textEmojiList.add(
                new MenuAction(68, 0, "text_yinfu_ic68", "text_yinfu68"));
        CacheData.textEmojiList.add(
                new MenuAction(69, 0, "text_yinfu_ic69", "text_yinfu69"));

        CacheData.textEmojiList.add(
                new MenuAction(70, 0, "text_yinfu_ic70", "text_yinfu70"));
        CacheData.textEmojiList.add(
                new MenuAction(71, 0, "text_yinfu_ic71", "text_yinfu71"));
        CacheData.textEmojiList.add(
                new MenuAction(72, 0, "text_yinfu_ic72", "text_yinfu72"));
        CacheData.textEmojiList.add(
                new MenuAction(73, 0, "text_yinfu_ic73", "text_yinfu73"));
        CacheData.textEmojiList.add(
                new MenuAction(74, 0, "text_yinfu_ic74", "text_yinfu74"));

        CacheData.textEmojiList.add(
                new MenuAction(75, 0, "text_yinfu_ic75", "text_yinfu75"));
        CacheData.textEmojiList.add(
                new MenuAction(76, 0, "text_yinfu_ic76", "text_yinfu76"));
        CacheData.textEmojiList.add(
                new MenuAction(77, 0, "text_yinfu_ic77", "text_yinfu77"));
        CacheData.textEmojiList.add(
                new MenuAction(78, 0, "text_yinfu_ic78", "text_yinfu78"));
        CacheData.textEmojiList.add(
                new MenuAction(79, 0, "text_yinfu_ic79", "text_yinfu79"));

        CacheData.textEmojiList.add(
                new MenuAction(80, 0, "text_yinfu_ic80", "text_yinfu80"));
        CacheData.textEmojiList.add(
                new MenuAction(81, 0, "text_yinfu_ic81", "text_yinfu81"));
        CacheData.textEmojiList.add(
                new MenuAction(82, 0, "text_yinfu_ic82", "text_yinfu82"));
        CacheData.textEmojiList.add(
                new MenuAction(83, 0, "text_yinfu_ic83", "text_yinfu83"));
        CacheData.textEmojiList.add(
                new MenuAction(84, 0, "text_yinfu_ic84", "text_yinfu84"));

        CacheData.textEmojiList.add(
                new MenuAction(85, 0, "text_yinfu_ic85", "text_yinfu85"));
        CacheData.textEmojiList.add(
                new MenuAction(86, 0, "text_yinfu_ic86", "text_yinfu86"));
        CacheData.textEmojiList.add(
                new MenuAction(87, 0, "text_yinfu_ic87", "text_yinfu87"));
        CacheData.textEmojiList.add(
                new MenuAction(88, 0, "text_yinfu_ic88", "text_yinfu88"));
        CacheData.textEmojiList.add(
                new MenuAction(89, 0, "text_yinfu_ic89", "text_yinfu89"));

        CacheData.textEmojiList.add(
                new MenuAction(90, 0, "text_yinfu_ic90", "text_yinfu90"));
        CacheData.textEmojiList.add(
                new MenuAction(91, 0, "text_yinfu_ic91", "text_yinfu91"));
        CacheData.textEmojiList.add(
                new MenuAction(92, 0, "text_yinfu_ic92", "text_yinfu92"));
        CacheData.textEmojiList.add(
                new MenuAction(93, 0, "text_yinfu_ic93", "text_yinfu93"));
        CacheData.textEmojiList.add(
                new MenuAction(94, 0, "text_yinfu_ic94", "text_yinfu94"));

        CacheData.textEmojiList.add(
                new MenuAction(95, 0, "text_yinfu_ic95", "text_yinfu95"));
        CacheData.textEmojiList.add(
                new MenuAction(96, 0, "text_yinfu_ic96", "text_yinfu96"));
        CacheData.textEmojiList.add(
                new MenuAction(97, 0, "text_yinfu_ic97", "text_yinfu97"));
        CacheData.textEmojiList.add(
                new MenuAction(98, 0, "text_yinfu_ic98", "text_yinfu98"));
        CacheData.textEmojiList.add(
                new MenuAction(99, 0, "text_yinfu_ic99", "text_yinfu99"));

        // From id 100 the suffix has three digits. Names use plain decimal with no zero padding,
        // so text_yinfu_ic100 follows text_yinfu_ic99.
        CacheData.textEmojiList.add(
                new MenuAction(100, 0, "text_yinfu_ic100", "text_yinfu100"));
        CacheData.textEmojiList.add(
                new MenuAction(101, 0, "text_yinfu_ic101", "text_yinfu101"));
        CacheData.textEmojiList.add(
                new MenuAction(102, 0, "text_yinfu_ic102", "text_yinfu102"));
        CacheData.textEmojiList.add(
                new MenuAction(103, 0, "text_yinfu_ic103", "text_yinfu103"));
        CacheData.textEmojiList.add(
                new MenuAction(104, 0, "text_yinfu_ic104", "text_yinfu104"));

        CacheData.textEmojiList.add(
                new MenuAction(105, 0, "text_yinfu_ic105", "text_yinfu105"));
        CacheData.textEmojiList.add(
                new MenuAction(106, 0, "text_yinfu_ic106", "text_yinfu106"));
        CacheData.textEmojiList.add(
                new MenuAction(107, 0, "text_yinfu_ic107", "text_yinfu107"));
        CacheData.textEmojiList.add(
                new MenuAction(108, 0, "text_yinfu_ic108", "text_yinfu108"));
        CacheData.textEmojiList.add(
                new MenuAction(109, 0, "text_yinfu_ic109", "text_yinfu109"));

        CacheData.textEmojiList.add(
                new MenuAction(110, 0, "text_yinfu_ic110", "text_yinfu110"));
        CacheData.textEmojiList.add(
                new MenuAction(111, 0, "text_yinfu_ic111", "text_yinfu111"));
        CacheData.textEmojiList.add(
                new MenuAction(112, 0, "text_yinfu_ic112", "text_yinfu112"));
        CacheData.textEmojiList.add(
                new MenuAction(113, 0, "text_yinfu_ic113", "text_yinfu113"));
        CacheData.textEmojiList.add(
                new MenuAction(114, 0, "text_yinfu_ic114", "text_yinfu114"));

        CacheData.textEmojiList.add(
                new MenuAction(115, 0, "text_yinfu_ic115", "text_yinfu115"));
        CacheData.textEmojiList.add(
                new MenuAction(116, 0, "text_yinfu_ic116", "text_yinfu116"));
        CacheData.textEmojiList.add(
                new MenuAction(117, 0, "text_yinfu_ic117", "text_yinfu117"));
        CacheData.textEmojiList.add(
                new MenuAction(118, 0, "text_yinfu_ic118", "text_yinfu118"));
        CacheData.textEmojiList.add(
                new MenuAction(119, 0, "text_yinfu_ic119", "text_yinfu119"));

        CacheData.textEmojiList.add(
                new MenuAction(120, 0, "text_yinfu_ic120", "text_yinfu120"));
        CacheData.textEmojiList.add(
                new MenuAction(121, 0, "text_yinfu_ic121", "text_yinfu121"));
        CacheData.textEmojiList.add(
                new MenuAction(122, 0, "text_yinfu_ic122", "text_yinfu122"));
        CacheData.textEmojiList.add(
                new MenuAction(123, 0, "text_yinfu_ic123", "text_yinfu123"));
        CacheData.textEmojiList.add(
                new MenuAction(124, 0, "text_yinfu_ic124", "text_yinfu124"));

        CacheData.textEmojiList.add(
                new MenuAction(125, 0, "text_yinfu_ic125", "text_yinfu125"));
        CacheData.textEmojiList.add(
                new MenuAction(126, 0, "text_yinfu_ic126", "text_yinfu126"));
        CacheData.textEmojiList.add(
                new MenuAction(127, 0, "text_yinfu_ic127", "text_yinfu127"));
        CacheData.textEmojiList.add(
                new MenuAction(128, 0, "text_yinfu_ic128", "text_yinfu128"));
        CacheData.textEmojiList.add(
                new MenuAction(129, 0, "text_yinfu_ic129", "text_yinfu129"));

        CacheData.textEmojiList.add(
                new MenuAction(130, 0, "text_yinfu_ic130", "text_yinfu130"));
        CacheData.textEmojiList.add(
                new MenuAction(131, 0, "text_yinfu_ic131", "text_yinfu131"));
    }

    /**
     * 22 entries, ids 0 to 21. Entry 0 has an empty value and -1. The rest pair an icon name with
     * a short code such as en, ja or de; yue and pinyin are the only values longer than two
     * letters.
     */
    public void initTextLangues() {
        CacheData.textLangueList.clear();
        CacheData.textLangueList.add(
                new MenuAction(0, -1, "", ""));

        CacheData.textLangueList.add(
                new MenuAction(1, 0, "text_langue_yingyu", "en"));
        CacheData.textLangueList.add(
                new MenuAction(2, 0, "text_langue_yueyu", "yue"));
        CacheData.textLangueList.add(
                new MenuAction(3, 0, "text_langue_ribenyu", "ja"));
        CacheData.textLangueList.add(
                new MenuAction(4, 0, "text_langue_hanyu", "ko"));
        CacheData.textLangueList.add(
                new MenuAction(5, 0, "text_langue_fayu", "fr"));
        CacheData.textLangueList.add(
                new MenuAction(6, 0, "text_langue_eyu", "ru"));
        CacheData.textLangueList.add(
                new MenuAction(7, 0, "text_langue_taiyu", "th"));
        CacheData.textLangueList.add(
                new MenuAction(8, 0, "text_langue_alabo", "ar"));
        CacheData.textLangueList.add(
                new MenuAction(9, 0, "text_langue_bolanyu", "pl"));
        CacheData.textLangueList.add(
                new MenuAction(10, 0, "text_langue_danmaiyu", "da"));

        CacheData.textLangueList.add(
                new MenuAction(11, 0, "text_langue_deyu", "de"));
        CacheData.textLangueList.add(
                new MenuAction(12, 0, "text_langue_fenlanyu", "fi"));
        CacheData.textLangueList.add(
                new MenuAction(13, 0, "text_langue_helanyu", "nl"));
        CacheData.textLangueList.add(
                new MenuAction(14, 0, "text_langue_jiekeyu", "cs"));
        CacheData.textLangueList.add(
                new MenuAction(15, 0, "text_langue_putaoyu", "pt"));
        CacheData.textLangueList.add(
                new MenuAction(16, 0, "text_langue_ruidianyu", "sv"));
        CacheData.textLangueList.add(
                new MenuAction(17, 0, "text_langue_xibanya", "es"));
        CacheData.textLangueList.add(
                new MenuAction(18, 0, "text_langue_xilayu", "el"));
        CacheData.textLangueList.add(
                new MenuAction(19, 0, "text_langue_xiongyali", "hu"));
        CacheData.textLangueList.add(
                new MenuAction(20, 0, "text_langue_yuenanyu", "vi"));
        // Last entry, id 21, with value pinyin. Any change to this list should keep the ids
        // contiguous, since every list built here so far uses index equal to id.
        CacheData.textLangueList.add(
                new MenuAction(21, 0, "text_langue_pinyin", "pinyin"));
    }

    /**
     * Requests its category string with 0 and 60 passed through, stores the copy in
     * gif3dBackgroundList and signals 5003, the lowest code sent here after 5001. It is part of
     * loadAllRemoteData. It writes a different field from initGif3ds, which fills gif3dList.
     */
    public void loadGif3dBackgrounds() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("3D环绕", 0, 60))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // Only reached when both data and content are non-null. Otherwise
                                // gif3dBackgroundList and the handler are both left alone.
                                CacheData.gif3dBackgroundList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5003);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Seven entries whose value is the id written as a string, 0 to 6. Icons run from text_style1
     * to text_style6 after the placeholder.
     */
    public void initTextStyles() {
        CacheData.textStyleList.clear();
        CacheData.textStyleList.add(
                new MenuAction(0, -1, "", "0"));

        CacheData.textStyleList.add(
                new MenuAction(1, 0, "text_style1", "1"));
        CacheData.textStyleList.add(
                new MenuAction(2, 0, "text_style2", "2"));
        CacheData.textStyleList.add(
                new MenuAction(3, 0, "text_style3", "3"));
        CacheData.textStyleList.add(
                new MenuAction(4, 0, "text_style4", "4"));
        CacheData.textStyleList.add(
                new MenuAction(5, 0, "text_style5", "5"));
        CacheData.textStyleList.add(
                new MenuAction(6, 0, "text_style6", "6"));
    }

    /**
     * Requests its category string with 0 and 60, like loadGif3dBackgrounds, but writes
     * gif5s3dBackgroundList and signals 5023. It is not part of loadAllRemoteData.
     */
    public void loadGif5s3dBackgrounds() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("5秒3D环绕", 0, 60))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // This field and gif3dBackgroundList are separate, so loading one
                                // never affects what the other holds.
                                CacheData.gif5s3dBackgroundList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5023);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 21 entries, ids 0 to 20. Unlike the other placeholders, entry 0 carries an icon name,
     * text_no2_ico. Values come in three shapes: 0; 3- followed by six comma-separated colors; and
     * 2- followed by colors, a second hyphen, and as many fractions with an f suffix.
     */
    public void initTextWordStyles() {
        CacheData.textWordStyleList.clear();
        CacheData.textWordStyleList.add(
                new MenuAction(0, -1, "text_no2_ico", "0"));

        CacheData.textWordStyleList.add(
                new MenuAction(1, 0, "text_huashizimu1", "3-#871AB5,#0657CC,#CC0005,#F05CC5,#52B915,#FFCC07"));
        CacheData.textWordStyleList.add(
                new MenuAction(2, 0, "text_huashizimu2", "3-#FD0100,#FFFF00,#00FD03,#00FEFE,#FD02FD,#00FD03"));
        CacheData.textWordStyleList.add(
                new MenuAction(3, 0, "text_huashizimu3", "3-#B8E886,#BD10E0,#F8E71C,#F40E85,#50E3C1,#FECE73"));
        CacheData.textWordStyleList.add(
                new MenuAction(4, 0, "text_huashizimu4", "3-#FD9547,#52A6DF,#4486E9,#FD9547,#4587E8,#AB62F0"));
        CacheData.textWordStyleList.add(
                new MenuAction(5, 0, "text_huashizimu5", "3-#ED4BBF,#7A5FF3,#30DDFE,#FA48B9,#38E9FE,#346AFD"));
        // Example: id 6 lists four colors and four fractions, 0.05f, 0.34f, 0.75f and 1.0f. Every
        // 2- entry here has one fraction per color, with fractions rising from first to last and
        // never above 1.0.
        CacheData.textWordStyleList.add(
                new MenuAction(6, 0, "text_huashizimu6", "2-#FFE068,#FE7F00,#AC7BFF,#FF2F2F-0.05f,0.34f,0.75f,1.0f"));
        CacheData.textWordStyleList.add(
                new MenuAction(7, 0, "text_huashizimu7", "2-#5E58ED,#85F9FF,#CE0CF7,#720FF9-0.0f,0.24f,0.71f,1.0f"));
        CacheData.textWordStyleList.add(
                new MenuAction(8, 0, "text_huashizimu8", "2-#8EEF70,#42C8EE,#6EF6C2-0.0f,0.46f,0.96f"));
        CacheData.textWordStyleList.add(
                new MenuAction(9, 0, "text_huashizimu9", "2-#2F69FF,#FF8CB6,#FFE068-0.0f,0.41f,1.0f"));
        CacheData.textWordStyleList.add(
                new MenuAction(10, 0, "text_huashizimu10", "2-#FFBB12,#FFA1E5,#FFFF47-0.1f,0.66f,1.0f"));
        CacheData.textWordStyleList.add(
                new MenuAction(11, 0, "text_huashizimu11", "2-#B942DC,#F85A38,#2101FC,#B440DD-0.1f,0.46f,0.66f,1.0f"));
        CacheData.textWordStyleList.add(
                new MenuAction(12, 0, "text_huashizimu12", "2-#FFC22C,#9EFF2F,#A95FFF,#079BFF-0.0f,0.35f,0.64f,1.0f"));
        CacheData.textWordStyleList.add(
                new MenuAction(13, 0, "text_huashizimu13", "2-#2FFFF3,#56FE8F,#FFE068-0.0f,0.39f,0.8f"));
        CacheData.textWordStyleList.add(
                new MenuAction(14, 0, "text_huashizimu14", "2-#FF0000,#FFB742,#CC2CFF-0.0f,0.39f,1.0f"));
        // Ids 15 to 17 carry value 0, the same as the placeholder. For these entries the value
        // alone does not tell them apart; the id and icon name do.
        CacheData.textWordStyleList.add(
                new MenuAction(15, 0, "text_huashizimu15", "0"));
        CacheData.textWordStyleList.add(
                new MenuAction(16, 0, "text_huashizimu16", "0"));
        CacheData.textWordStyleList.add(
                new MenuAction(17, 0, "text_huashizimu17", "0"));
        CacheData.textWordStyleList.add(
                new MenuAction(18, 0, "text_huashizimu18", "2-#6CE327,#56FE8F,#688DFF-0.0f,0.45f,0.94f"));
        CacheData.textWordStyleList.add(
                new MenuAction(19, 0, "text_huashizimu19", "2-#12A7FF,#FFA1E5,#FF4747-0.1f,0.45f,1.0f"));
        CacheData.textWordStyleList.add(
                new MenuAction(20, 0, "text_huashizimu20", "2-#F8B738,#A679FF,#01FCCF-0.1f,0.66f,1.0f"));
    }

    /**
     * Requests its category string with 0 and 100, stores the copy in birdHandDrawGestureList and
     * signals 5032. It is not part of loadAllRemoteData, like the plant and pen gesture loaders,
     * whose codes 5030 and 5031 sit next to it.
     */
    public void loadBirdHandDrawGestures() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("鸟类画笔", 0, 100))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // A non-null but empty content list still replaces
                                // birdHandDrawGestureList and still sends 5032.
                                CacheData.birdHandDrawGestureList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5032);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 15 entries with sizes stored as strings. The placeholder carries 15, then ids 1 to 14 rise
     * from 12 to 72; for example, id 6 holds 24. The placeholder's 15 is not among the sizes
     * listed after it.
     */
    public void initTextSizes() {
        CacheData.textSizeList.clear();
        CacheData.textSizeList.add(
                new MenuAction(0, -1, "", "15"));

        CacheData.textSizeList.add(
                new MenuAction(1, 0, "text_size_ico1", "12"));
        CacheData.textSizeList.add(
                new MenuAction(2, 0, "text_size_ico2", "14"));
        CacheData.textSizeList.add(
                new MenuAction(3, 0, "text_size_ico3", "16"));
        CacheData.textSizeList.add(
                new MenuAction(4, 0, "text_size_ico4", "18"));
        CacheData.textSizeList.add(
                new MenuAction(5, 0, "text_size_ico5", "20"));
        CacheData.textSizeList.add(
                new MenuAction(6, 0, "text_size_ico6", "24"));
        CacheData.textSizeList.add(
                new MenuAction(7, 0, "text_size_ico7", "26"));
        CacheData.textSizeList.add(
                new MenuAction(8, 0, "text_size_ico8", "30"));
        CacheData.textSizeList.add(
                new MenuAction(9, 0, "text_size_ico9", "36"));
        CacheData.textSizeList.add(
                new MenuAction(10, 0, "text_size_ico10", "40"));
        CacheData.textSizeList.add(
                new MenuAction(11, 0, "text_size_ico11", "48"));
        CacheData.textSizeList.add(
                new MenuAction(12, 0, "text_size_ico12", "54"));
        CacheData.textSizeList.add(
                new MenuAction(13, 0, "text_size_ico13", "64"));
        CacheData.textSizeList.add(
                new MenuAction(14, 0, "text_size_ico14", "72"));
    }

    /**
     * Requests its category string with 0 and 100, stores the copy in chatEmojiList and signals
     * 5025. It is not part of loadAllRemoteData.
     */
    public void loadChatEmojis() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("聊天表情", 0, 100))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // A null content list keeps the earlier chatEmojiList and sends no
                                // 5025.
                                CacheData.chatEmojiList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5025);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Seven entries whose value is the id as a string, 0 to 6, the same pattern initTextStyles
     * uses. Icons run from title_miaobian1 to title_miaobian6.
     */
    public void initTitleStrokes() {
        CacheData.titleStrokeList.clear();
        CacheData.titleStrokeList.add(
                new MenuAction(0, -1, "", "0"));

        CacheData.titleStrokeList.add(
                new MenuAction(1, 0, "title_miaobian1", "1"));
        CacheData.titleStrokeList.add(
                new MenuAction(2, 0, "title_miaobian2", "2"));
        CacheData.titleStrokeList.add(
                new MenuAction(3, 0, "title_miaobian3", "3"));
        CacheData.titleStrokeList.add(
                new MenuAction(4, 0, "title_miaobian4", "4"));
        CacheData.titleStrokeList.add(
                new MenuAction(5, 0, "title_miaobian5", "5"));
        CacheData.titleStrokeList.add(
                new MenuAction(6, 0, "title_miaobian6", "6"));
    }

    /**
     * Requests its category string with 0 and 20, writes chatFengjingImgBackgroundList and signals
     * 5020. It is the third of the chat background loaders in loadAllRemoteData, after codes 5018
     * and 5019.
     */
    public void loadChatLandscapeBackgrounds() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("聊天风景背景", 0, 20))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // All three chat background loaders replace their own field; none
                                // of them reads or merges the others.
                                CacheData.chatFengjingImgBackgroundList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5020);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Ten entries, ids 0 to 9. The placeholder has no icon but still has a value, text_muban0_bg.
     * Each later value is its icon name plus _bg; for example, id 4 has text_muban4 and
     * text_muban4_bg.
     */
    public void initTitleTemplates() {
        CacheData.titleTemplateList.clear();
        CacheData.titleTemplateList.add(
                new MenuAction(0, -1, "", "text_muban0_bg"));

        CacheData.titleTemplateList.add(
                new MenuAction(1, 0, "text_muban1", "text_muban1_bg"));
        CacheData.titleTemplateList.add(
                new MenuAction(2, 0, "text_muban2", "text_muban2_bg"));
        CacheData.titleTemplateList.add(
                new MenuAction(3, 0, "text_muban3", "text_muban3_bg"));
        CacheData.titleTemplateList.add(
                new MenuAction(4, 0, "text_muban4", "text_muban4_bg"));
        CacheData.titleTemplateList.add(
                new MenuAction(5, 0, "text_muban5", "text_muban5_bg"));

        CacheData.titleTemplateList.add(
                new MenuAction(6, 0, "text_muban6", "text_muban6_bg"));
        CacheData.titleTemplateList.add(
                new MenuAction(7, 0, "text_muban7", "text_muban7_bg"));
        CacheData.titleTemplateList.add(
                new MenuAction(8, 0, "text_muban8", "text_muban8_bg"));
        CacheData.titleTemplateList.add(
                new MenuAction(9, 0, "text_muban9", "text_muban9_bg"));
    }

    /**
     * Requests its category string with 0 and 20, writes chatKatongImgBackgroundList and signals
     * 5019. It is part of loadAllRemoteData.
     */
    public void loadChatCartoonBackgrounds() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("聊天卡通背景", 0, 20))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // The message is sent only when content exists, so a missing 5019
                                // after loadAllRemoteData can mean null content as well as a
                                // failed request.
                                CacheData.chatKatongImgBackgroundList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5019);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Builds voiceChangeList with 5 entries whose values are display text. The same call then
     * rebuilds voiceTypeList.
     */
    public void initVoiceChanges() {
        // Both lists are cleared before refilling, so repeated calls leave exactly five and four
        // entries, with no duplicates.
        CacheData.voiceChangeList.clear();
        CacheData.voiceChangeList.add(
                new MenuAction(0, -1, "", ""));

        CacheData.voiceChangeList.add(
                new MenuAction(1, 0, "edit_voice_nor0", "原声"));
        CacheData.voiceChangeList.add(
                new MenuAction(2, 0, "edit_voice_nor1", "可爱"));
        CacheData.voiceChangeList.add(
                new MenuAction(3, 0, "edit_voice_nor2", "浑厚"));
        CacheData.voiceChangeList.add(
                new MenuAction(4, 0, "edit_voice_nor3", "甜美"));

        // voiceTypeList receives four VoiceType constants, one fewer than voiceChangeList, whose
        // extra entry is the -1 placeholder. Matching the two lists by position therefore needs an
        // offset of one. voiceTypeList is not in the isCacheReady test.
        CacheData.voiceTypeList.clear();
        CacheData.voiceTypeList.add(VoiceType.VT_NONE);
        CacheData.voiceTypeList.add(VoiceType.VT_XIAOWANZI);
        CacheData.voiceTypeList.add(VoiceType.VT_DASHU);
        CacheData.voiceTypeList.add(VoiceType.VT_TIANMEI);
    }

    /**
     * Requests its category string with 0 and 100, stores the copy in chatNewMessageAudioList and
     * signals 5021. It is not part of loadAllRemoteData.
     */
    public void loadChatMessageAudio() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("聊天语音素材", 0, 100))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // Replaced as a new list, so any earlier reference to
                                // chatNewMessageAudioList still sees the previous content.
                                CacheData.chatNewMessageAudioList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5021);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Returns at once when isCacheReady is true, so a second call after a complete run changes
     * nothing. If any checked list is empty, all 20 builders run again. Each one clears and
     * refills its own list, including lists that were still full.
     */
    public void initAll() {
        if (isCacheReady()) return;

        // No builder reads another's output, and each touches only its own list, except
        // initVoiceChanges, which fills two. The order of the calls below can change without
        // affecting the result.
        initColors();
        initColorStyles();

        initMultiColorStyles();
        initParticles();

        initGradientColors();
        initMaskColors();

        initGifs();
        initGif3ds();
        initDissolves();
        // The one builder called here without the init prefix. It is a local builder like the rest
        // and starts no request.
        loadKaraokeColors();

        initTextLangues();

        initTextEffects();
        initTextEmojis();
        initTextStyles();
        initTitleTemplates();

        initTitleStrokes();
        initTextSizes();
        initVoiceChanges();

        initAudioTextStyles();
        initTextWordStyles();
    }

    /**
     * Requests its category string with 0 and 20, writes chatTextImgBackgroundList and signals
     * 5018. It is the first of the three chat background loaders called by loadAllRemoteData.
     */
    public void loadChatTextBackgrounds() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("聊天文字背景", 0, 20))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // The order of assignment first, then the message, is the same as
                                // in every other loader that sends a code.
                                CacheData.chatTextImgBackgroundList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5018);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Requests its category string with 0 and 20, writes gifBackgroundList and signals 5006. This
     * is a different field from gifList, which initGifs fills with fixed entries.
     */
    public void loadGifBackgrounds() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("动背景", 0, 20))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // Null data or null content leaves gifBackgroundList as it was,
                                // with no 5006.
                                CacheData.gifBackgroundList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5006);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Requests its category string with 0 and 30, the size shared by all five announcer loaders.
     * It writes engineerAnnouncerList and signals 5015. It is part of loadAllRemoteData.
     */
    public void loadEngineerAnnouncers() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("工程师", 0, 30))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // Each announcer loader writes its own field and code (5010, 5013
                                // to 5016), so the handler can tell which list changed from the
                                // code alone.
                                CacheData.engineerAnnouncerList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5015);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Same onNext pattern as loadTeachCategories, but the array reserves two fixed labels at
     * indexes 0 and 1 before the category titles. onError only prints, and onComplete does
     * nothing.
     */
    public void loadFaceFusionCategories() {
        ObservableDecorator.decorateRx2(ResourceRequest.get().getFaceCategoryList()).subscribe(new ApiObserver<MaterialCategoryListResult>() {

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                MaterialCategoryListResult materialCategory = (MaterialCategoryListResult) o;
                if (materialCategory != null && materialCategory.isSuccess()) {
                    ArrayList<MaterialCategory> data = materialCategory.getData();

                    // Length is the category count plus 2. Example: four categories give length 6,
                    // with the two labels at 0 and 1 and the titles at 2 through 5. With no
                    // categories, only the two labels remain.
                    CacheData.faceFusionCategories = new String[data.size() + 2];
                    CacheData.faceFusionCategories[0] = "最近使用";
                    CacheData.faceFusionCategories[1] = "热门";
                    for (int i = 0; i < data.size(); i++) {
                        // i + 2 skips both fixed labels, so the last title lands at index size() +
                        // 1, the final slot.
                        CacheData.faceFusionCategories[i + 2] = data.get(i).getTitle();
                    }
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Requests its category string with 0 and 30, writes femaleAnnouncerList and signals 5013. It
     * is part of loadAllRemoteData.
     */
    public void loadFemaleAnnouncers() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("女讲解员", 0, 30))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // A non-null but empty content list still replaces
                                // femaleAnnouncerList and sends 5013.
                                CacheData.femaleAnnouncerList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5013);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Requests its category string with 0 and 30, writes femaleHostAnnouncerList and signals 5016.
     * It is the last announcer loader called from loadAllRemoteData.
     */
    public void loadFemaleHostAnnouncers() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("女主持人", 0, 30))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // Replaces the field as a whole rather than appending, so each
                                // call shows only the latest response.
                                CacheData.femaleHostAnnouncerList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5016);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Requests its category string with 0 and 40, the same size as loadVarietyEffectAudio. It
     * writes fengyuEffectAudioList and signals 5033, the highest code used in this class. It is
     * not part of loadAllRemoteData.
     */
    public void loadFengyuEffectAudio() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("风雨雷火音效", 0, 40))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // Like the other audio lists, this one comes from
                                // getImageBackgroundList, so its elements have the same content
                                // type as the image backgrounds.
                                CacheData.fengyuEffectAudioList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5033);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Requests its category string with 0 and 100, writes fontList and signals 5001, the lowest
     * code here. It is the last call in loadAllRemoteData.
     */
    public void loadFonts() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("字体", 0, 100))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // fontList is replaced only when content is non-null. A null or
                                // failed response keeps any earlier font list and sends no 5001.
                                CacheData.fontList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5001);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Requests its category string with 0 and 30, writes handrawAnnouncerList and signals 5010. It
     * is part of loadAllRemoteData.
     */
    public void loadHandrawAnnouncers() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("手绘讲解员", 0, 30))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // 5010 is sent after this assignment, so the handler sees the new
                                // handrawAnnouncerList.
                                CacheData.handrawAnnouncerList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5010);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Requests its category string with 0 and 30, writes handrawBackgroundList and signals 5009.
     * It is the first loader called by loadAllRemoteData.
     */
    public void loadHandrawBackgrounds() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("手绘背景", 0, 30))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // Null content leaves handrawBackgroundList alone, and the handler
                                // gets no 5009.
                                CacheData.handrawBackgroundList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5009);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Requests its category string with 0 and 20, writes hotBackgroundList and signals 5007. It is
     * part of loadAllRemoteData.
     */
    public void loadHotBackgrounds() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("热背景", 0, 20))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // Stores a copy, so the list in the response and hotBackgroundList
                                // are separate objects.
                                CacheData.hotBackgroundList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5007);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Requests its category string with 0 and 100, writes huaiJiuMusicList and signals 5029. It is
     * not part of loadAllRemoteData.
     */
    public void loadHuaiJiuMusic() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("怀旧音频", 0, 100))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // Empty content still replaces huaiJiuMusicList and still sends
                                // 5029.
                                CacheData.huaiJiuMusicList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5029);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Requests its category string with 0 and 100, writes huaiJiuPersonList and signals 5027. It
     * is not part of loadAllRemoteData; 5028 is not sent by any loader here.
     */
    public void loadHuaiJiuPersons() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("怀旧人物", 0, 100))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // Replaced only on non-null content. An error or missing content
                                // keeps the earlier huaiJiuPersonList.
                                CacheData.huaiJiuPersonList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5027);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Requests its category string with 0 and 20, writes imageBackgroundList and signals 5005. It
     * is the second call in loadAllRemoteData.
     */
    public void loadImageBackgrounds() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("背景图", 0, 20))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // The assignment comes before the message, so imageBackgroundList
                                // already holds the new copy when 5005 is handled.
                                CacheData.imageBackgroundList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5005);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Requests its category string with 0 and 30, writes maleDoctorAnnouncerList and signals 5014.
     * It is part of loadAllRemoteData.
     */
    public void loadMaleDoctorAnnouncers() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("男医生讲解员", 0, 30))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // Null data or content leaves maleDoctorAnnouncerList and the
                                // handler untouched.
                                CacheData.maleDoctorAnnouncerList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5014);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Same onNext pattern as the other two category loaders, with one fixed label at index 0.
     * onError only prints the stack trace, and a failure leaves materialTemplateCategories
     * unchanged.
     */
    public void loadTemplateCategories() {
        ObservableDecorator.decorateRx2(ResourceRequest.get().getTemplateCategoryList()).subscribe(new ApiObserver<MaterialCategoryListResult>() {

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                MaterialCategoryListResult materialCategory = (MaterialCategoryListResult) o;
                if (materialCategory != null && materialCategory.isSuccess()) {
                    ArrayList<MaterialCategory> data = materialCategory.getData();

                    // Length is the category count plus 1. Example: five categories give length 6,
                    // with titles at indexes 1 to 5 behind the label.
                    CacheData.materialTemplateCategories = new String[data.size() + 1];
                    CacheData.materialTemplateCategories[0] = "最近使用";
                    for (int i = 0; i < data.size(); i++) {
                        // i + 1 shifts each title past the label, so the last title lands at index
                        // size().
                        CacheData.materialTemplateCategories[i + 1] = data.get(i).getTitle();
                    }
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Requests its category string with 0 and 100, writes penHandDrawGestureList and signals 5031.
     * It is not part of loadAllRemoteData.
     */
    public void loadPenHandDrawGestures() {
        ObservableDecorator.decorateRx2(
                ResourceRequest.get().getImageBackgroundList("笔形画笔", 0, 100))
                .subscribe(new ApiObserver<BackgroundListResult>() {
                    @Override
                    public void onResult(BackgroundListResult result) {
                        BackgroundListData data = result.getData();
                        if (data != null) {
                            List list = data.getContent();
                            if (list != null) {
                                // As with the other gesture lists, a non-null content list, even
                                // an empty one, replaces the field and is followed by 5031.
                                CacheData.penHandDrawGestureList = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5031);
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure is left to ApiObserver. penHandDrawGestureList keeps its
                        // previous value, and no 5031 is sent.
                        super.onError(e);
                    }
                });
    }
}
