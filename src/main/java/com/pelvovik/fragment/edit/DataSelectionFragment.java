/*
 * Shows one tab of selectable editing resources in a RecyclerView, choosing a layout manager and a
 * single adapter from the string type in its CategoryConfig. The config arrives through the
 * fragment arguments and is read in onAttach. onCreateView then builds the layout manager, creates
 * the SortModelEx loader, creates the adapter and starts loadData, in that order. Loaded items
 * land in the shared untyped dataList, and a Handler message copies them, cast to the adapter's
 * item type, into whichever adapter field is non-null. Clicks, selection, downloads and lookups
 * from the host are routed by the same non-null adapter checks and reported back through
 * DataSelectionListener.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.adapter.AnimDataAdapter;
import com.pelvovik.adapter.BooksStyleAdapter;
import com.pelvovik.adapter.CategoryAdapter;
import com.pelvovik.adapter.CategoryNameAdapter;
import com.pelvovik.adapter.CoverTemplateAdapter;
import com.pelvovik.adapter.EffectsDataAdapter;
import com.pelvovik.adapter.FilterLookupAdapter;
import com.pelvovik.adapter.FontNewAdapter;
import com.pelvovik.adapter.MaterialLibraryAdapter;
import com.pelvovik.adapter.StickerDataAdapter;
import com.pelvovik.adapter.SubtitleAdapter;
import com.pelvovik.adapter.SubtitleTemplateAdapter;
import com.pelvovik.adapter.TransitionAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.MaterialLibrary;
import com.pelvovik.model.RegisteredInfo;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.vm.DataSelectionFragmentViewModel;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;
import com.dalrivio.camera.model.FilterItem;

import java.util.ArrayList;
import java.util.List;

import app.media.CollectManager;
import app.media.DialogUtils;

import app.font.FontRepository;

/**
 * 数据选择Fragment
 * 根据CategoryConfig.type选择不同的Adapter
 */
public class DataSelectionFragment extends BaseFragment {
    
    /**
     * 数据选择回调接口
     */
    public interface DataSelectionListener {
        /**
         * Receives the clicked position, the item, and the tab's ISortApi so the host can tell
         * which tab fired. For the special effects tab the data is the event string handed to
         * applyEffectAt rather than a list item.
         */
        void onItemClick(int position, Object data, ISortApi sortApi);
        /**
         * Receives config.currentIndex and the live dataList field itself, not a copy. It is
         * called after each Handler refresh and when a search shows its not-found layout, and
         * later loads clear and refill that same list.
         */
        void onDataChanged(int position, ArrayList data);
    }
    
    /**
     * May stay null: each call site in this class checks it first, so items still load and display
     * when no host listener is attached.
     */
    private DataSelectionListener listener;
    
    // 配置参数
    private CategoryConfig config;
    
    // 视图组件
    private RecyclerView recyclerView;
    
    // 数据相关
    private final ArrayList dataList = new ArrayList<>();
    
    // Adapters - 根据type映射到具体的adapter类型
    private SubtitleAdapter subtitleAdapter;
    /**
     * Each call to initAdapter assigns only one of these adapter fields, chosen by config.type.
     * Every dispatch method tests them in an if-else chain, so the first non-null field handles
     * the call and the rest are skipped.
     */
    private FilterLookupAdapter filterLookupAdapter;
    private EffectsDataAdapter effectsAdapter;
    private StickerDataAdapter stickerAdapter;
    /**
     * Same StickerDataAdapter class as stickerAdapter but used for the "effect_faceblock" type; it
     * is created with editor mode off, and the Handler sets its audio icon off before each
     * refresh.
     */
    private StickerDataAdapter faceblockAdapter;
    private CoverTemplateAdapter coverTemplateAdapter;
    private TransitionAdapter transitionAdapter;
    private SubtitleTemplateAdapter subtitleTemplateAdapter;
    /**
     * The three AnimDataAdapter fields share one class but are filled differently by the Handler:
     * each list gets a leading "none" entry, and only subtitleAnimAdapter drops hidden names and
     * attaches registered animation ids.
     */
    private AnimDataAdapter stickerAnimAdapter;
    private AnimDataAdapter subtitleAnimAdapter;
    private AnimDataAdapter animateAdapter;
    private BooksStyleAdapter booksStyleAdapter;
    private MaterialLibraryAdapter materialLibraryAdapter;//在线媒体
    private CategoryAdapter categoryAdapter;

    private CategoryNameAdapter categoryNameAdapter;

    private FontNewAdapter fontAdapter;

    /**
     * Scoped to this fragment through ViewModelProvider(this) in onCreateView. loadHistoryData and
     * loadCollectData fill dataList from it, so it has to be assigned before initRecyclerView
     * triggers loadData.
     */
    private DataSelectionFragmentViewModel viewModel;
    
    // VideoPlayer for effects adapter
    private VirtualVideoView videoView;
    /**
     * videoView and virtualVideo are assigned only through setVideoView and are read lazily by the
     * effects adapter's PlayerHost, so they may be null until the host supplies them.
     */
    private VirtualVideo virtualVideo;
    
    // 初始化标志
    private boolean isLoading = false;
    /**
     * Replaced by initSortModel each time the view is built; the previous instance is recycled
     * before the new one is created, and onDestroy recycles the last one.
     */
    private SortModelEx sortModel;
    /**
     * Message code tested in handleMessage; messages with any other what value are ignored, and
     * the callback returns false in every case.
     */
    private final int updateMessageWhat = 20;
    /**
     * Built with the Callback-only Handler constructor, so it binds to the looper of the thread
     * that constructs this fragment. Posting to it defers each adapter refresh to a later pass of
     * that looper instead of touching the adapter inside the caller.
     */
    private final Handler updateHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Only the first non-null adapter in this chain is filled. msg.obj carries the id that
            // was posted with the message, and only the sticker branch reads it.
            if (msg.what == updateMessageWhat) {
                // 更新适配器数据
                if (subtitleAdapter != null) {
                    // Each branch copies dataList into a new typed list by casting element by
                    // element, so an element of a different class throws ClassCastException at
                    // this point.
                    ArrayList<StyleInfo> data = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        data.add((StyleInfo) dataList.get(i));
                    }
                    // A second argument of -1 leaves no item preselected after the refresh.
                    subtitleAdapter.setData(data, -1);
                } else if (fontAdapter != null) {//字体
                    ArrayList<ICategoryApi> data = new ArrayList<>();
                    // The "默认字体" entry is prepended only on the tab whose sortApi name is "基础",
                    // ahead of the loaded fonts; for example 5 loaded fonts give 6 rows there,
                    // with the default entry at row 0.
                    if (config.sortApi.getName().equals("基础")) {
                        ICategoryApi model = new ICategoryApi();
                        model.setId("默认字体");
                        model.setName("默认字体");
                        data.add(model);
                    }
                    for (int i = 0; i < dataList.size(); i++) {
                        data.add((ICategoryApi) dataList.get(i));
                    }
                    fontAdapter.setData(data, -1);
                }  else if (coverTemplateAdapter != null) {
                    // Cover templates receive dataList itself rather than a typed copy.
                    coverTemplateAdapter.setTemplates(dataList, -1);
                } else if (filterLookupAdapter != null) {
                    ArrayList<FilterItem> data = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        data.add((FilterItem) dataList.get(i));
                    }
                    filterLookupAdapter.setData(data, -1);
                } else if (effectsAdapter != null) {
                    ArrayList<EffectFilterInfo> data = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        data.add((EffectFilterInfo) dataList.get(i));
                    }
                    effectsAdapter.setData(data, -1);

                } else if (stickerAdapter != null) {
                    ArrayList<StyleInfo> data = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        data.add((StyleInfo) dataList.get(i));
                    }
                    //允许音频的配置ID值
                    String id = (String) msg.obj;
                    // The audio icon shows only when the id equals this exact configured value; a
                    // null id just yields false because equals is called on the literal.
                    boolean isTrue = "54119054".equals(id);
                    stickerAdapter.setShowAudioIcon(isTrue);
                    // Editor mode is turned on only outside the history tab and only when the host
                    // activity is an EditActivity. requireActivity throws IllegalStateException if
                    // the fragment is not attached when this message runs.
                    boolean isNotHistory = !"_history_id".equals(id);
                    if (isNotHistory && requireActivity() instanceof EditActivity) {
                        stickerAdapter.setEditorMode(true);

                    } else {
                        stickerAdapter.setEditorMode(false);
                    }
                    stickerAdapter.setData(data, -1);

                } else if (faceblockAdapter != null) {
                    ArrayList<StyleInfo> data = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        data.add((StyleInfo) dataList.get(i));
                    }
                    faceblockAdapter.setShowAudioIcon(false);
                    faceblockAdapter.setData(data, -1);
                } else if (transitionAdapter != null) {
                    ArrayList<TransitionInfo> data = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        data.add((TransitionInfo) dataList.get(i));
                    }
                    transitionAdapter.setData(data, -1);
                } else if (stickerAnimAdapter != null) {
                    ArrayList<AnimInfo> data = new ArrayList<>();
                    // Each animation list starts with a "none" entry at index 0, so adapter
                    // positions are one higher than dataList indices; for example dataList index 2
                    // shows at adapter position 3.
                    AnimInfo none = new AnimInfo(getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray));
                    data.add(none);
                    //列表中的数据
                    for (int i = 0; i < dataList.size(); i++) {
                        data.add((AnimInfo) dataList.get(i));
                    }
                    stickerAnimAdapter.setAnimList(data);
                } else if (subtitleTemplateAdapter != null) {
                    ArrayList<WordTemplateInfo> data = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        data.add((WordTemplateInfo) dataList.get(i));
                    }
                    subtitleTemplateAdapter.setTemplates(data, -1);
                } else if (subtitleAnimAdapter != null) {
                    ArrayList<AnimInfo> data = new ArrayList<>();
                    AnimInfo none = new AnimInfo(getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray));
                    data.add(none);
                    //列表中的数据
                    for (int i = 0; i < dataList.size(); i++) {
                        AnimInfo animInfo = (AnimInfo) dataList.get(i);
                        // Animations whose name makes config.hideName return true are left out,
                        // which shifts every later adapter position further from its dataList
                        // index.
                        if (!config.hideName(animInfo.getName())) {
                            boolean downloaded = animInfo.isDownloaded();
                            // Only downloaded animations are looked up in TemplateUtils. When a
                            // registration exists, its id, isKok flag and paint mode are written
                            // onto the AnimInfo itself, so the element inside dataList is changed
                            // in place.
                            if (downloaded) {
                                RegisteredInfo registerInfo = TemplateUtils.getRegisteredAnim(animInfo);
                                if (registerInfo != null) {
                                    animInfo.setAnimId(registerInfo.getRegisterId(), registerInfo.isKok());
                                    animInfo.setPaintMode(registerInfo.isPaintMode());
                                }
                            }
                            data.add(animInfo);
                        }
                    }
                    subtitleAnimAdapter.setAnimList(data);
                } else if (animateAdapter != null) {
                    ArrayList<AnimInfo> data = new ArrayList<>();
                    AnimInfo none = new AnimInfo(getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray));
                    data.add(none);
                    //列表中的数据
                    for (int i = 0; i < dataList.size(); i++) {
                        data.add((AnimInfo) dataList.get(i));
                    }
                    animateAdapter.setAnimList(data);
                } else if (booksStyleAdapter != null) {
                    ArrayList<ImageBean> data = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        data.add((ImageBean) dataList.get(i));
                    }
                    booksStyleAdapter.setImages(data, -1);
                } else if (materialLibraryAdapter != null) {
                    ArrayList<MaterialLibrary> data = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        data.add((MaterialLibrary) dataList.get(i));
                    }
                    materialLibraryAdapter.setData(data);
                } else if (categoryAdapter != null) {
                    ArrayList<ICategoryApi> data = new ArrayList<>();
                    // -1 means nothing selected. With config.isNone a "none" item with id "-1" is
                    // inserted first and selected; for example 4 loaded categories become 5 rows
                    // with row 0 selected.
                    int position = -1;
                    if (config.isNone) {
                        ICategoryApi none = new ICategoryApi("", "", getString(R.string.vemultitrack_none));
                        none.setId("-1");
                        data.add(none);
                        position = 0;
                    }
                    for (int i = 0; i < dataList.size(); i++) {
                        data.add((ICategoryApi) dataList.get(i));
                    }
                    categoryAdapter.setItems(data, position);
                } else if (categoryNameAdapter != null) {
                    ArrayList<ICategoryApi> data = new ArrayList<>();
                    int position = -1;
                    if (config.isNone) {
                        ICategoryApi none = new ICategoryApi("", "", getString(R.string.vemultitrack_none));
                        none.setId("-1");
                        data.add(none);
                        position = 0;
                    }
                    for (int i = 0; i < dataList.size(); i++) {
                        data.add((ICategoryApi) dataList.get(i));
                    }
                    categoryNameAdapter.setData(data, position);
                }

                // Runs after whichever branch ran, even when no adapter exists, and passes
                // dataList rather than the typed copy, so the host sees the list without any
                // prepended "none" or default font entry.
                if (listener != null) {
                    listener.onDataChanged(config.currentIndex, dataList);
                }
            }
            return false;
        }
    });


    /**
     * The click handlers below forward to the listener with the tab's ISortApi; they differ only
     * in whether they scroll first and whether position -1 is filtered out.
     */
    private void onBooksStyleItemClick(ISortApi sortApi, int position, Object item) {
        if (listener != null) {
            listener.onItemClick(position, item, sortApi);
        }
    }

    private void onMaterialItemClick(ISortApi sortApi, int position, Object item) {
        if (listener != null) {
            listener.onItemClick(position, item, sortApi);
        }
    }

    private void onFontItemClick(ISortApi sortApi, int position, Object item) {
        if (listener != null) {
            listener.onItemClick(position, item, sortApi);
        }
    }

    /**
     * Centers the tapped item with a smooth scroll only when the list uses CenterLayoutManager.
     * Among the types that reach this adapter, that is the horizontal "doodleeffect" type.
     */
    private void onCategoryItemClick(ISortApi sortApi, int position, Object item) {
        if (recyclerView.getLayoutManager() instanceof CenterLayoutManager) {
            recyclerView.smoothScrollToPosition(position);
        }
        if (listener != null) {
            listener.onItemClick(position, item, sortApi);
        }
    }

    private void onCategoryNameItemClick(ISortApi sortApi, int position, Object item) {
        if (recyclerView.getLayoutManager() instanceof CenterLayoutManager) {
            recyclerView.smoothScrollToPosition(position);
        }
        if (listener != null) {
            listener.onItemClick(position, item, sortApi);
        }
    }

    private void onStickerItemClick(ISortApi sortApi, int position, Object item) {
        if (listener != null) {
            listener.onItemClick(position, item, sortApi);
        }
    }

    private void onFaceblockItemClick(ISortApi sortApi, int position, Object item) {
        if (listener != null) {
            listener.onItemClick(position, item, sortApi);
        }
    }

    private void onCoverItemClick(ISortApi sortApi, int position, Object item) {
        if (listener != null) {
            listener.onItemClick(position, item, sortApi);
        }
    }

    /**
     * Scrolls to the tapped position whatever the layout manager is, then reports the click.
     */
    private void onAnimStickerItemClick(ISortApi sortApi, int position, Object item) {
        recyclerView.smoothScrollToPosition(position);
        if (listener != null) {
            listener.onItemClick(position, item, sortApi);
        }
    }

    private void onAnimSubtitleItemClick(ISortApi sortApi, int position, Object item) {
        recyclerView.smoothScrollToPosition(position);
        if (listener != null) {
            listener.onItemClick(position, item, sortApi);
        }
    }

    private void onAnimateItemClick(ISortApi sortApi, int position, Object item) {
        if (listener != null) {
            listener.onItemClick(position, item, sortApi);
        }
    }

    /**
     * A position of -1 is dropped here and does not reach the listener, so the host hears only
     * about clicks on real rows.
     */
    private void onTransitionItemClick(ISortApi sortApi, int position, Object item) {
        if (position != -1 && listener != null) {
            listener.onItemClick(position, item, sortApi);
        }
    }

    /**
     * Same -1 filter as transitions: only real template rows are forwarded.
     */
    private void onSubtitleTemplateItemClick(ISortApi sortApi, int position, Object item) {
        if (position != -1 && listener != null) {
            listener.onItemClick(position, item, sortApi);
        }
    }

    /**
     * 通过配置创建实例
     *
     * @param config 配置参数
     * @return DataSelectionFragment实例
     */
    public static DataSelectionFragment newInstanceWithConfig(CategoryConfig config) {
        // Packs the config as a Parcelable under the "config" key; onAttach reads it back with the
        // same key, so the two strings must stay equal.
        DataSelectionFragment fragment = new DataSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable("config", config);
        fragment.setArguments(args);
        return fragment;
    }

    
    /**
     * 创建实例 - 默认水平布局，1表格
     *
     * @param type         资源类型
     * @param dataUrl      数据URL
     * @param sortApi      排序API
     * @param currentIndex Tab索引
     * @return DataSelectionFragment实例
     */
    public static DataSelectionFragment newInstance(String type, String dataUrl, ISortApi sortApi, int currentIndex) {
        // Defaults to a horizontal grid with spanCount 1, that is, a single row.
        return newInstanceWithOptions(type, dataUrl, sortApi, currentIndex, true, 1);
    }
    
    /**
     * 创建实例并指定布局选项
     *
     * @param type         资源类型
     * @param dataUrl      数据URL
     * @param sortApi      排序API
     * @param currentIndex Tab索引
     * @param isHorizontal 是否水平布局
     * @param spanCount    表格列数
     * @return DataSelectionFragment实例
     */
    public static DataSelectionFragment newInstanceWithOptions(String type, String dataUrl, ISortApi sortApi, int currentIndex, boolean isHorizontal, int spanCount) {
        // Fields not set here, such as typeUrl, hideName and isNone, keep whatever a new
        // CategoryConfig holds, and they later shape the loader and the choice between the
        // category adapters.
        CategoryConfig config = new CategoryConfig();
        config.type = type;
        config.dataUrl = dataUrl;
        config.sortApi = sortApi;
        config.currentIndex = currentIndex;
        config.isHorizontal = isHorizontal;
        config.spanCount = spanCount;
        return newInstanceWithConfig(config);
    }
    
    /**
     * Sets the current position on the active adapter and then scrolls to what its
     * getCurrentPosition2 returns rather than to the argument. Callers pass -1 to clear the
     * selection.
     */
    private void selectPosition(int position) {
        if (subtitleAdapter != null) {
            subtitleAdapter.setCurrentPosition(position);

            scrollToPosition(subtitleAdapter.getCurrentPosition2());
        } else if (filterLookupAdapter != null) {
            filterLookupAdapter.setCurrentPosition(position);

            scrollToPosition(filterLookupAdapter.getCurrentPosition2());
        } else if (effectsAdapter != null) {
            effectsAdapter.setCurrentPosition(position);

            scrollToPosition(effectsAdapter.getCurrentPosition2());
        } else if (stickerAdapter != null) {
            stickerAdapter.setCurrentPosition(position);

            scrollToPosition(stickerAdapter.getCurrentPosition2());
        } else if (faceblockAdapter != null) {
            faceblockAdapter.setCurrentPosition(position);

            scrollToPosition(faceblockAdapter.getCurrentPosition2());
        } else if (transitionAdapter != null) {
            transitionAdapter.setCurrentPosition(position);

            scrollToPosition(transitionAdapter.getCurrentPosition2());
        } else if (stickerAnimAdapter != null) {
            stickerAnimAdapter.setCurrentPosition(position);

            scrollToPosition(stickerAnimAdapter.getCurrentPosition2());
        } else if (subtitleTemplateAdapter != null) {
            subtitleTemplateAdapter.setCurrentPosition(position);

            scrollToPosition(subtitleTemplateAdapter.getCurrentPosition2());
        } else if (subtitleAnimAdapter != null) {
            subtitleAnimAdapter.setCurrentPosition(position);

            scrollToPosition(subtitleAnimAdapter.getCurrentPosition2());
        } else if (animateAdapter != null) {
            animateAdapter.setCurrentPosition(position);

            scrollToPosition(animateAdapter.getCurrentPosition2());
        } else if (booksStyleAdapter != null) {
            booksStyleAdapter.setCurrentPosition(position);

            scrollToPosition(booksStyleAdapter.getCurrentPosition2());
        } else if (materialLibraryAdapter != null) {
            materialLibraryAdapter.setCurrentPosition(position);

            scrollToPosition(materialLibraryAdapter.getCurrentPosition2());
        } else if (categoryAdapter != null) {
            categoryAdapter.setCurrentPosition(position);

            scrollToPosition(categoryAdapter.getCurrentPosition2());

        } else if (categoryNameAdapter != null) {
            categoryNameAdapter.setCurrentPosition(position);

            scrollToPosition(categoryNameAdapter.getCurrentPosition2());
        } else if (coverTemplateAdapter != null) {
            coverTemplateAdapter.setCurrentPosition(position);

            scrollToPosition(coverTemplateAdapter.getCurrentPosition2());
        }
    }
    
    /**
     * 加载数据
     */
    private void loadData() {
        // Returns at once when onAttach found no config in the arguments.
        if (config == null) return;
        
        String type = config.type;
        ISortApi sortApi = config.sortApi;
        // Remote requests get this flag cleared by the loader callback; the local "_collect_id"
        // and "_history_id" paths below leave it set, so a following onResume refreshes the
        // adapter instead of loading again.
        isLoading = true;
        // Types without their own branch fall through to sortModel.getCategory(sortApi) at the
        // end, which also serves the CategoryAdapter and CategoryNameAdapter tabs.
        if ("sub_title".equals(type)) {//字卡
            sortModel.getSubtitle(sortApi.getId());
        } else if ("font_family_2".equals(type)) {//字体
            // The "_collect_id" tab is filled locally with no loader call: the loading dialog is
            // dismissed, dataList is rebuilt and a refresh is posted immediately.
            if ("_collect_id".equals(sortApi.getId())) {
                DialogUtils.dismissLoading();
                //收藏资源
                dataList.clear();

                // The import entry is added after the local fonts and then moved to index 0; for
                // example 3 local fonts give the order import, font 1, font 2, font 3.
                ICategoryApi info2 = new ICategoryApi();
                info2.setId(getString(R.string.local));
                info2.setName("导入字体");
                dataList.addAll(FontRepository.getInstance().getLocalFonts());
                dataList.add(0, info2);
                // obtainMessage with sendToTarget queues the refresh on updateHandler, carrying
                // the sortApi id as msg.obj.
                updateHandler.obtainMessage(updateMessageWhat, sortApi.getId()).sendToTarget();
            } else {
                sortModel.getCategory(sortApi.getId());
            }
        } else if ("filter2".equals(type) || "filter_cube".equals(type)) {
            if ("_collect_id".equals(sortApi.getId())) {
                DialogUtils.dismissLoading();
                //收藏资源
                dataList.clear();
                dataList.addAll(CollectManager.getFilterInfos());
                updateHandler.obtainMessage(updateMessageWhat, sortApi.getId()).sendToTarget();
            } else {
                sortModel.getFilterData(sortApi.getType(), sortApi.getId(), sortApi.getName());
            }
        } else if ("specialeffects".equals(type)) {
            if ("_collect_id".equals(sortApi.getId())) {
                DialogUtils.dismissLoading();
                //收藏资源
                dataList.clear();
                dataList.addAll(CollectManager.getEffectInfos());
                updateHandler.obtainMessage(updateMessageWhat, sortApi.getId()).sendToTarget();
            } else {
                sortModel.getEffectsData(sortApi.getId(), sortApi.getName());
            }
        } else if ("stickers".equals(type)) {
            if ("_collect_id".equals(sortApi.getId())) {
                DialogUtils.dismissLoading();
                //收藏资源
                dataList.clear();

                // loadCollectData clears dataList and adds the view model's local file items, and
                // the collected stickers are appended after them, so local files come first in the
                // list.
                loadCollectData();
                dataList.addAll(CollectManager.getStickerInfos());
                updateHandler.obtainMessage(updateMessageWhat, sortApi.getId()).sendToTarget();
            } else if ("_history_id".equals(sortApi.getId())) {
                DialogUtils.dismissLoading();
                //历史记录
                dataList.clear();

                // The history list comes only from the view model; the Handler then turns editor
                // mode off because the posted id is "_history_id".
                loadHistoryData();
                updateHandler.obtainMessage(updateMessageWhat, sortApi.getId()).sendToTarget();
            } else {
                sortModel.getStickerData(sortApi.getId());
            }
        } else if ("effect_faceblock".equals(type)) {
            sortModel.getShelterFromData(sortApi.getId());
        } else if ("templatecover".equals(type)) {
            sortModel.getCoverTemplate(sortApi.getId());
        } else if ("ani_sticker".equals(type)) {
            sortModel.getStickerAnim(sortApi.getId(), sortApi.getName());
        } else if ("transition".equals(type)) {
            sortModel.getTransition(getContext(), sortApi.getId());
        } else if ("text_template".equals(type)) {
            sortModel.getSubtitleTemplate(sortApi.getId());
        } else if ("ani_subtitle".equals(type)) {
            sortModel.getWordAnim(sortApi.getId(), sortApi.getName());
        } else if ("animate2".equals(type)) {
            // The sortApi type string must parse as an int here; a non-numeric type throws
            // NumberFormatException.
            sortModel.getNewAnim(sortApi.getId(), Integer.parseInt(sortApi.getType()));
        } else if ("books_style".equals(type)) {
            sortModel.getBooksStyle(sortApi.getId());
        } else if ("cloud_video".equals(type)) {
            //在线媒体
            if ("search".equals(sortApi.getId())) {
                //搜索内容
                sortModel.getMaterial(true, sortApi.getName());
            } else {
                //列表内容
                sortModel.getMaterial(false, sortApi.getId());
            }
        } else {
            // Fallback for every other type; unlike the branches above it passes the whole
            // ISortApi rather than only its id.
            sortModel.getCategory(sortApi);
        }
    }

    /**
     * 加载历史数据
     */
    private void loadHistoryData() {
        // Only refills dataList; the items appear once the caller posts a Handler refresh.
        DialogUtils.dismissLoading();
        //历史记录
        dataList.clear();
        viewModel.addStyleItems(dataList);
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        if (config == null) return;
        
        // Runs inside onCreateView after the layout is inflated, so rv_data can be found.
        recyclerView = (RecyclerView) findView(R.id.rv_data);
        //3.设置布局管理器
        if (config.isHorizontal) {//横向
            // Horizontal lists: these three types get CenterLayoutManager so taps and scrolls can
            // center items, "filter" gets a staggered grid, and all other types get a grid with
            // config.spanCount rows.
            if ("ani_subtitle".equals(config.type) || "ani_sticker".equals(config.type) || "doodleeffect".equals(config.type)) {
                recyclerView.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));//设置居中
            } else if ("filter".equals(config.type)) {
                StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(config.spanCount, RecyclerView.HORIZONTAL);
                // Auto-measure lets the staggered list size itself to its content.
                manager.setAutoMeasureEnabled(true);
                recyclerView.setLayoutManager(manager);
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), config.spanCount, RecyclerView.HORIZONTAL, false));
            }
        } else {//竖向
            // Vertical lists: stickers, special effects and fonts use a staggered grid of
            // spanCount columns, which packs items of differing heights; other types use a plain
            // grid of spanCount columns.
            if ("stickers".equals(config.type) || "specialeffects".equals(config.type) || "font_family_2".equals(config.type)) {
                StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(config.spanCount, RecyclerView.VERTICAL);
                manager.setAutoMeasureEnabled(true);
                recyclerView.setLayoutManager(manager);
            } else {//自定义列数布局
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), config.spanCount, RecyclerView.VERTICAL, false));
            }
        }
        // The loader must exist before loadData calls it, and the adapter must be set before the
        // first Handler refresh looks for it, hence loader, then adapter, then data.
        initSortModel();
        initAdapter();


        //4.加载数据
        loadData();
    }

    private void initAdapter() {
        if (config == null) return;

        String type = config.type;
        ISortApi sortApi = config.sortApi;
        isLoading = true;
        if ("sub_title".equals(type)) {
            // Glide.with(this) ties every adapter's image requests to this fragment's lifecycle.
            subtitleAdapter = new SubtitleAdapter(hostContext, true, Glide.with(this));
            subtitleAdapter.setOnItemClickListener(((position, data) -> onSubtitleItemClick(sortApi, position, data)));
            recyclerView.setAdapter(subtitleAdapter);
        } else if ("filter2".equals(type) || "filter_cube".equals(type)) {
            // The filter and effects adapters are created only when a Context is available;
            // without one no adapter is set and later dispatch calls match no branch.
            if (getContext() != null) {
                filterLookupAdapter = new FilterLookupAdapter(getContext(), Glide.with(this));
                filterLookupAdapter.setEnabled(true);
                String bgColor = sortApi.getBgColor();
                // The tab's background color comes as hex without the '#' and tints filter titles
                // except on pad UI configs; for example "FF8800" becomes
                // Color.parseColor("#FF8800"), which throws IllegalArgumentException for text it
                // cannot parse.
                if (!TextUtils.isEmpty(bgColor) && !SdkEntry.getSdkService().getUIConfig().isPad()) {
                    filterLookupAdapter.setTitleBgColor(Color.parseColor("#" + bgColor));
                }
                filterLookupAdapter.setOnItemClickListener(((position, data) -> onFilterItemClick(sortApi, position, data)));
                recyclerView.setAdapter(filterLookupAdapter);
            }
        } else if ("specialeffects".equals(type)) {
            if (getContext() != null) {
                effectsAdapter = new EffectsDataAdapter(getContext(), Glide.with(this));
                // PlayerHost lets the effects adapter fetch the player lazily, so setVideoView may
                // be called after this; effect applications reach the host as onItemClick with the
                // event string as data.
                effectsAdapter.setPlayerHost(new EffectsDataAdapter.PlayerHost() {
                    @Override
                    public VirtualVideoView getPlayerView() {
                        return videoView;
                    }
                    
                    @Override
                    public VirtualVideo getVirtualVideo() {
                        return virtualVideo;
                    }
                    
                    @Override
                    public void applyEffectAt(int position, String event) {
                        if (listener != null) {
                            listener.onItemClick(position, event, sortApi);
                        }
                    }
                });
                effectsAdapter.setEnabled(true);
                recyclerView.setAdapter(effectsAdapter);
            }
        } else if ("stickers".equals(type)) {
            stickerAdapter = new StickerDataAdapter(hostContext, true, Glide.with(this));
            stickerAdapter.setOnItemClickListener((position, data) -> onStickerItemClick(sortApi, position, data));
            recyclerView.setAdapter(stickerAdapter);
        } else if ("effect_faceblock".equals(type)) {
            faceblockAdapter = new StickerDataAdapter(hostContext, true, Glide.with(this));
            faceblockAdapter.setEditorMode(false);
            faceblockAdapter.setOnItemClickListener((position, data) -> onFaceblockItemClick(sortApi, position, data));
            recyclerView.setAdapter(faceblockAdapter);
        } else if ("templatecover".equals(type)) {
            coverTemplateAdapter = new CoverTemplateAdapter(hostContext, Glide.with(this));
            coverTemplateAdapter.setOnItemClickListener((position, data) -> onCoverItemClick(sortApi, position, data));
            recyclerView.setAdapter(coverTemplateAdapter);
        } else if ("ani_sticker".equals(type)) {
            stickerAnimAdapter = new AnimDataAdapter(hostContext, Glide.with(this));
            stickerAnimAdapter.setOnItemClickListener((position, data) -> {
                onAnimStickerItemClick(sortApi, position, data);
            });
            recyclerView.setAdapter(stickerAnimAdapter);
        } else if ("transition".equals(type)) {
            transitionAdapter = new TransitionAdapter(getContext(), Glide.with(this));
            transitionAdapter.setOnItemClickListener((position, data) -> {
                onTransitionItemClick(sortApi, position, data);
            });
            recyclerView.setAdapter(transitionAdapter);
        } else if ("text_template".equals(type)) {
            subtitleTemplateAdapter = new SubtitleTemplateAdapter(getContext(), Glide.with(this));
            subtitleTemplateAdapter.setOnItemClickListener((position, data) -> {
                onSubtitleTemplateItemClick(sortApi, position, data);
            });
            recyclerView.setAdapter(subtitleTemplateAdapter);
        } else if ("ani_subtitle".equals(type)) {
            subtitleAnimAdapter = new AnimDataAdapter(hostContext, Glide.with(this));
            subtitleAnimAdapter.setOnItemClickListener((position, data) -> onAnimSubtitleItemClick(sortApi, position, data));
            recyclerView.setAdapter(subtitleAnimAdapter);
        } else if ("animate2".equals(type)) {
            animateAdapter = new AnimDataAdapter(hostContext, Glide.with(this));
            animateAdapter.setOnItemClickListener((position, data) -> onAnimateItemClick(sortApi, position, data));
            recyclerView.setAdapter(animateAdapter);
        } else if ("books_style".equals(type)) {
            booksStyleAdapter = new BooksStyleAdapter(getContext(), Glide.with(this));
            booksStyleAdapter.setOnItemClickListener((position, data) -> onBooksStyleItemClick(sortApi, position, data));
            recyclerView.setAdapter(booksStyleAdapter);
        } else if ("cloud_video".equals(type)) {
            materialLibraryAdapter = new MaterialLibraryAdapter(getContext(), Glide.with(this));
            materialLibraryAdapter.setOnItemClickListener((position, data) -> onMaterialItemClick(sortApi, position, data));
            recyclerView.setAdapter(materialLibraryAdapter);
        } else if ("font_family_2".equals(type)) {
            fontAdapter = new FontNewAdapter(hostContext, config, Glide.with(this));
            fontAdapter.setOnItemClickListener((position, data) -> onFontItemClick(sortApi, position, data));
            recyclerView.setAdapter(fontAdapter);
        } else {
            // Every type not listed above lands here; config.hideName selects CategoryAdapter when
            // true and CategoryNameAdapter otherwise, and both receive the config itself.
            if (config.hideName) {
                categoryAdapter = new CategoryAdapter(getContext(), config, Glide.with(this));
                categoryAdapter.setEnabled(true);
                categoryAdapter.setOnItemClickListener((position, data) -> onCategoryItemClick(sortApi, position, data));
                recyclerView.setAdapter(categoryAdapter);
            } else {
                categoryNameAdapter = new CategoryNameAdapter(getContext(), config, Glide.with(this));
                categoryNameAdapter.setEnabled(true);
                categoryNameAdapter.setOnItemClickListener((position, data) -> onCategoryNameItemClick(sortApi, position, data));
                recyclerView.setAdapter(categoryNameAdapter);
            }
        }
    }

    /**
     * Builds a fresh loader bound to this config's typeUrl, dataUrl and type; its callback is the
     * point where remote results enter dataList.
     */
    private void initSortModel() {
        if (sortModel != null) {
            sortModel.recycle();
        }
        String type = config.type;
        ISortApi sortApi = config.sortApi;
        sortModel = new SortModelEx(getContext(), config.typeUrl, config.dataUrl, type, new SortModel.ListResultCallback() {
            @Override
            public void onListData(List list, String id) {
                DialogUtils.dismissLoading();
                // dataList is cleared before copying, so a null or empty result leaves an empty
                // list that the Handler still pushes to the adapter.
                dataList.clear();
                if (list != null && list.size() > 0) {
                    dataList.addAll(list);
                }
                // Only the "search" tab toggles between the not-found layout and the data
                // container; other tabs keep their layout whatever the result size.
                if ("search".equals(sortApi.getId())) {
                    if (list == null || list.size() == 0) {
                        showNotFound();
                    } else {
                        findView(R.id.relSearchNotFound).setVisibility(View.GONE);
                        findView(R.id.nestData).setVisibility(View.VISIBLE);
                    }
                }
                isLoading = false;
                // The id supplied by the loader, not the sortApi id, becomes msg.obj here.
                updateHandler.obtainMessage(updateMessageWhat, id).sendToTarget();
            }

            @Override
            public void onFailed(String failed) {
                // A failure keeps the previous dataList and posts no refresh. Clearing isLoading
                // lets onResume retry the load when the list is still empty.
                Log.e(instanceTag, "onFailed: " + this);
                if ("search".equals(sortApi.getId())) {
                    //搜索失败，展示没有结果的布局
                    showNotFound();
                }
                isLoading = false;
            }

            // Also reports onDataChanged with the current, possibly empty, dataList so the host
            // can react to a search with no results.
            private void showNotFound() {
                findView(R.id.relSearchNotFound).setVisibility(View.VISIBLE);
                findView(R.id.nestData).setVisibility(View.GONE);
                if (listener != null) {
                    listener.onDataChanged(config.currentIndex, dataList);
                }
            }
        });
    }

    private void onSubtitleItemClick(ISortApi sortApi, int position, Object data) {
        if (listener != null) {
            listener.onItemClick(position, data, sortApi);
        }
    }
    
    
    private void onFilterItemClick(ISortApi sortApi, int position, Object data) {
        if (listener != null) {
            listener.onItemClick(position, data, sortApi);
        }
    }
    
    /**
     * Replaces dataList with the view model's local file items but posts no refresh, so callers
     * push the list to an adapter themselves, as loadData and searchData do.
     */
    public void loadCollectData() {
        DialogUtils.dismissLoading();
        //收藏资源
        dataList.clear();
        viewModel.addLocalFileItems(dataList);
    }
    
    
    /**
     * Starts the download for the given position on the active adapter; it does not move the
     * selection.
     */
    public void updateSelectedPosition(int position) {
        if (subtitleAdapter != null) {
            subtitleAdapter.requestDownload(position);
        } else if (filterLookupAdapter != null) {
            filterLookupAdapter.startDownload(position);
        } else if (stickerAdapter != null) {
            // findViewByPosition returns null for rows that are not laid out, so off-screen
            // sticker and face block rows are skipped.
            if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager().findViewByPosition(position) != null) {
                stickerAdapter.requestDownload(position);
            }
        } else if (faceblockAdapter != null) {
            if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager().findViewByPosition(position) != null) {
                faceblockAdapter.requestDownload(position);
            }
        } else if (stickerAnimAdapter != null) {
            stickerAnimAdapter.startDownload(position);
        } else if (transitionAdapter != null) {
            transitionAdapter.download(position);
        } else if (effectsAdapter != null) {
            effectsAdapter.startDownload(position);
        } else if (subtitleTemplateAdapter != null) {
            subtitleTemplateAdapter.downloadTemplate(position);
        } else if (subtitleAnimAdapter != null) {
            subtitleAnimAdapter.startDownload(position);
        } else if (animateAdapter != null) {
            animateAdapter.startDownload(position);
        } else if (booksStyleAdapter != null) {
            booksStyleAdapter.download(position);
        } else if (materialLibraryAdapter != null) {
            materialLibraryAdapter.startDownload(position);
        } else if (categoryAdapter != null) {
            categoryAdapter.download(position);
        } else if (categoryNameAdapter != null) {
            categoryNameAdapter.startDownload(position);
        } else if (coverTemplateAdapter != null) {
            coverTemplateAdapter.startCoverDownload(position);
        }
    }
    
    // ========== 公开方法 ==========
    
    /**
     * 滚动到指定位置
     */
    public void scrollToPosition(int position) {
        // Smooth-scrolls only with CenterLayoutManager and a position above 0; position 0 and
        // negative values such as -1 use the immediate scrollToPosition instead.
        if (recyclerView != null) {
            if (recyclerView.getLayoutManager() instanceof CenterLayoutManager && position > 0) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
    }
    
    /**
     * 滚动到底部
     */
    public void scrollToLast() {
        // Counts dataList, so an empty list passes -1 and takes the immediate scroll branch.
        scrollToPosition(dataList.size() - 1);
    }
    
    /**
     * 根据ID选中项目
     */
    public void selectById(String resourceId) {
        // Looks up the position by id on the active adapter, selects it and scrolls. The lookup
        // method differs per adapter class, and its result, including any not-found value, goes
        // straight to setCurrentPosition.
        if (subtitleAdapter != null) {
            int position = subtitleAdapter.findPositionByResourceId(resourceId);
            subtitleAdapter.setCurrentPosition(position);

            scrollToPosition(subtitleAdapter.getCurrentPosition2());
        } else if (filterLookupAdapter != null) {
            int position = filterLookupAdapter.findPositionByResourceId(resourceId);
            filterLookupAdapter.setCurrentPosition(position);

            scrollToPosition(filterLookupAdapter.getCurrentPosition2());
        } else if (effectsAdapter != null) {
            int position = effectsAdapter.findPositionById(resourceId);
            effectsAdapter.setCurrentPosition(position);
            scrollToPosition(effectsAdapter.getCurrentPosition2());
        } else if (stickerAdapter != null) {
            int position = stickerAdapter.findPositionByResourceId(resourceId);
            stickerAdapter.setCurrentPosition(position);
            scrollToPosition(stickerAdapter.getCurrentPosition2());
        } else if (faceblockAdapter != null) {
            int position = faceblockAdapter.findPositionByResourceId(resourceId);
            faceblockAdapter.setCurrentPosition(position);
            scrollToPosition(faceblockAdapter.getCurrentPosition2());
        } else if (transitionAdapter != null) {
            int position = transitionAdapter.indexOfResourceId(resourceId);
            transitionAdapter.setCurrentPosition(position);

            scrollToPosition(transitionAdapter.getCurrentPosition2());
        } else if (stickerAnimAdapter != null) {
            int position = stickerAnimAdapter.findPosition(resourceId);
            stickerAnimAdapter.setCurrentPosition(position);
            scrollToPosition(stickerAnimAdapter.getCurrentPosition2());
        } else if (subtitleTemplateAdapter != null) {
            int position = subtitleTemplateAdapter.findPositionByResourceId(resourceId);
            subtitleTemplateAdapter.setCurrentPosition(position);
            scrollToPosition(subtitleTemplateAdapter.getCurrentPosition2());
        } else if (subtitleAnimAdapter != null) {
            int position = subtitleAnimAdapter.findPosition(resourceId);
            subtitleAnimAdapter.setCurrentPosition(position);
            scrollToPosition(subtitleAnimAdapter.getCurrentPosition2());
        } else if (animateAdapter != null) {
            int position = animateAdapter.findPosition(resourceId);
            animateAdapter.setCurrentPosition(position);
            scrollToPosition(animateAdapter.getCurrentPosition2());
        } else if (coverTemplateAdapter != null) {
            int position = coverTemplateAdapter.indexOfId(resourceId);
            coverTemplateAdapter.setCurrentPosition(position);
            scrollToPosition(coverTemplateAdapter.getCurrentPosition2());
        } else if (categoryAdapter != null) {
            int position = categoryAdapter.indexOfId(resourceId);
            categoryAdapter.setCurrentPosition(position);
            scrollToPosition(categoryAdapter.getCurrentPosition2());
        } else if (categoryNameAdapter != null) {
            int position = categoryNameAdapter.findPosition(resourceId);
            categoryNameAdapter.setCurrentPosition(position);
            scrollToPosition(categoryNameAdapter.getCurrentPosition2());
        }
    }
    
    /**
     * 选择指定的SortModel项目
     *
     * @param typeName     类型名称
     * @param sortPosition 排序位置
     * @return 是否选择成功
     */
    public boolean selectSortItem(String typeName, int sortPosition) {
        if (config == null) return false;

        ISortApi currentSortApi = config.sortApi;
        boolean shouldSelect = false;
        
        // Selects sortPosition only when typeName equals this tab's sortApi id; any other tab
        // clears its selection with -1, so the host can call every tab and leave just one row
        // selected.
        if (typeName != null && typeName.equals(currentSortApi.getId())) {
            shouldSelect = true;
        }
        
        // 调用selectPosition方法实际选中项目
        selectPosition(shouldSelect ? sortPosition : -1);
        
        // Returns the same match test, so true marks the one tab that selected.
        return typeName != null && typeName.equals(currentSortApi.getId());
    }
    
    /**
     * 设置VideoPlayer（用于EffectsDataAdapter）
     */
    public void setVideoView(VirtualVideoView view, VirtualVideo virtualVideo) {
        this.videoView = view;
        this.virtualVideo = virtualVideo;
    }
    
    /**
     * 更新动画状态
     */
    public void updateAnimState(String id, int selectState, boolean isSave, boolean isLoading, int progress) {
        // Only the three animation adapters accept state updates; on any other tab the call does
        // nothing. The isLoading parameter shadows the field and is passed straight through.
        if (subtitleAnimAdapter != null) {
            subtitleAnimAdapter.updateAnim(id, selectState, isSave, isLoading, progress);
        } else if (animateAdapter != null) {
            animateAdapter.updateAnim(id, selectState, isSave, isLoading, progress);
        } else if (stickerAnimAdapter != null) {
            stickerAnimAdapter.updateAnim(id, selectState, isSave, isLoading, progress);
        }
    }
    
    /**
     * 处理项目取消选择事件
     */
    public boolean clearSelection(String typeName) {
        if (config == null) return false;
        
        // TextUtils.equals treats two nulls as equal, so a null typeName also matches a tab whose
        // sortApi id is null.
        if (!TextUtils.equals(typeName, config.sortApi.getId())) {
            return false;
        }
        
        selectPosition(-1);
        return true;
    }
    
    
    // ========== Fragment生命周期 ==========
    
    @Override
    public void onAttach(@NonNull Context context) {
        removeIfNoContainer = false;
        super.onAttach(context);
        
        Bundle args = getArguments();
        if (args != null) {
            // Left null when the arguments are missing, and then initRecyclerView, loadData,
            // initAdapter, selectSortItem and clearSelection all return early.
            config = args.getParcelable("config");
        }
    }
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated before initRecyclerView runs, which looks up rv_data in this layout.
        rootView = inflater.inflate(R.layout.fragment_edit_data_selection, container, false);
        
        viewModel = new ViewModelProvider(this).get(DataSelectionFragmentViewModel.class);
        
        // 初始化标志
        isLoading = false; // 重置加载中标志
        
        // Also starts loadData, so the first onResume finds isLoading set and refreshes instead of
        // loading a second time, unless the loader has already answered.
        initRecyclerView();
        
        return rootView;
    }
    

    
    @Override
    public void onDestroy() {
        // Pending refresh messages are dropped first so no queued Handler pass touches adapters
        // being torn down; each adapter's downloads are then cancelled and the loader is recycled.
        super.onDestroy();
        // 清理待处理任务
        updateHandler.removeCallbacksAndMessages(null);
        
        // 取消所有下载任务
        if (transitionAdapter != null) {
            transitionAdapter.clearDownloads();
        }
        if (stickerAdapter != null) {
            stickerAdapter.clearDownloading();
        }
        if (faceblockAdapter != null) {
            faceblockAdapter.clearDownloading();
        }
        if (stickerAnimAdapter != null) {
            stickerAnimAdapter.cancelAllDownloads();
        }
        if (effectsAdapter != null) {
            effectsAdapter.cancelDownloads();
        }
        if (subtitleTemplateAdapter != null) {
            subtitleTemplateAdapter.cancelAllDownloads();
        }
        if (subtitleAnimAdapter != null) {
            subtitleAnimAdapter.cancelAllDownloads();
        }
        if (animateAdapter != null) {
            animateAdapter.cancelAllDownloads();
        }
        if (booksStyleAdapter != null) {
            booksStyleAdapter.cancelAll();
        }
        if (materialLibraryAdapter != null) {
            materialLibraryAdapter.cancelAllDownloads();
        }
        if (categoryAdapter != null) {
            categoryAdapter.cancelAll();
        }
        if (categoryNameAdapter != null) {
            categoryNameAdapter.cancelAllDownloads();
        }
        if (subtitleAdapter != null) {
            subtitleAdapter.cancelDownloads();
        }
        if (filterLookupAdapter != null) {
            filterLookupAdapter.cancelDownloads();
        }
        if (coverTemplateAdapter != null) {
            coverTemplateAdapter.clearDownloading();
        }
        
        if (sortModel != null) {
            sortModel.recycle();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    

    
    @Override
    public void onResume() {
        // Reloads only when idle and empty, for example after a failed load cleared isLoading.
        // Otherwise only the first existing adapter among effects, stickers, fonts and filters is
        // redrawn.
        super.onResume();
        // 如果不在加载中且数据为空，则重新加载数据
        if (!isLoading && dataList.size() == 0) {
            loadData();
        } else {
            // 数据已存在，刷新UI
            if (effectsAdapter != null) {
                effectsAdapter.notifyDataSetChanged();
            } else if (stickerAdapter != null) {
                stickerAdapter.notifyDataSetChanged();
            } else if (fontAdapter != null) {
                fontAdapter.notifyDataSetChanged();
            } else if (filterLookupAdapter != null) {
                filterLookupAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds the collected list for the active tab synchronously, pushes it straight into the
     * adapter without the Handler or onDataChanged, then selects the entry matching the given
     * icon, file or font key.
     */
    public void searchData(String icon) {
        if (stickerAdapter != null) {
            dataList.clear();

            // Same order as the sticker collect tab in loadData: local files first, then collected
            // stickers.
            loadCollectData();
            dataList.addAll(CollectManager.getStickerInfos());
            ArrayList<StyleInfo> data = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                data.add((StyleInfo) dataList.get(i));
            }
            stickerAdapter.setData(data, -1);
            stickerAdapter.selectByIcon(icon);
        } else if (filterLookupAdapter != null) {
            dataList.clear();

            dataList.addAll(CollectManager.getFilterInfos());
            ArrayList<FilterItem> data = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                data.add((FilterItem) dataList.get(i));
            }
            filterLookupAdapter.setData(data, -1);
            filterLookupAdapter.selectByFile(icon);
        } else if (effectsAdapter != null) {
            dataList.clear();

            dataList.addAll(CollectManager.getEffectInfos());
            ArrayList<EffectFilterInfo> data = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                data.add((EffectFilterInfo) dataList.get(i));
            }
            effectsAdapter.setData(data, -1);
            effectsAdapter.selectEffectByFile(icon);
        } else if (fontAdapter != null) {
            dataList.clear();
            // The import entry goes first and the fonts follow, the same order loadData builds for
            // the collect tab, but no "默认字体" row is added here.
            ICategoryApi info2 = new ICategoryApi();
            info2.setName("导入字体");
            info2.setId(getString(R.string.local));
            dataList.add(info2);
            dataList.addAll(FontRepository.getInstance().getLocalFonts());
            ArrayList<ICategoryApi> data = new ArrayList<>();
            for (int i = 0; i < dataList.size(); i++) {
                data.add((ICategoryApi) dataList.get(i));
            }
            fontAdapter.setData(data, -1);
            fontAdapter.setChecked(icon);
        }
    }

    /**
     * Scrolls, selects and returns the item at the position on the active adapter, so reading an
     * item also moves the highlighted row. Returns null when no branch matches, for example on
     * font tabs.
     */
    public Object getItem(int position) {
        // The scroll runs before any adapter check, so it happens even when null is returned.
        scrollToPosition(position);
        if (subtitleAdapter != null) {
            subtitleAdapter.setCurrentPosition(position);
            return subtitleAdapter.getItem(position);
        } else if (filterLookupAdapter != null) {
            filterLookupAdapter.setCurrentPosition(position);
            return filterLookupAdapter.getItem(position);
        } else if (effectsAdapter != null) {
            effectsAdapter.setCurrentPosition(position);
            return effectsAdapter.getEffectAt(position);
        } else if (stickerAdapter != null) {
            stickerAdapter.setCurrentPosition(position);
            return stickerAdapter.getItem(position);
        } else if (faceblockAdapter != null) {
            faceblockAdapter.setCurrentPosition(position);
            return faceblockAdapter.getItem(position);
        } else if (transitionAdapter != null) {
            transitionAdapter.setCurrentPosition(position);
            return transitionAdapter.getItem(position);
        } else if (stickerAnimAdapter != null) {
            stickerAnimAdapter.setCurrentPosition(position);
            return stickerAnimAdapter.getAnimInfo(position);
        } else if (subtitleTemplateAdapter != null) {
            subtitleTemplateAdapter.setCurrentPosition(position);
            return subtitleTemplateAdapter.getTemplate(position);
        } else if (subtitleAnimAdapter != null) {
            subtitleAnimAdapter.setCurrentPosition(position);
            return subtitleAnimAdapter.getAnimInfo(position);
        } else if (animateAdapter != null) {
            animateAdapter.setCurrentPosition(position);
            return animateAdapter.getAnimInfo(position);
        } else if (booksStyleAdapter != null) {
            booksStyleAdapter.setCurrentPosition(position);
            return booksStyleAdapter.getImage(position);
        } else if (materialLibraryAdapter != null) {
            materialLibraryAdapter.setCurrentPosition(position);
            return materialLibraryAdapter.getLibrary(position);
        } else if (categoryAdapter != null) {
            categoryAdapter.setCurrentPosition(position);
            return categoryAdapter.getItem(position);
        } else if (categoryNameAdapter != null) {
            categoryNameAdapter.setCurrentPosition(position);
            return categoryNameAdapter.getItem(position);
        } else if (coverTemplateAdapter != null) {
            coverTemplateAdapter.setCurrentPosition(position);
            return coverTemplateAdapter.getTemplate(position);
        }
        return null;
    }

    /**
     * Returns -1 when none of the listed adapters is active; books style, cloud video, category
     * and font tabs are not in this chain and also give -1.
     */
    public int findPosition(String icon) {
        if (subtitleAdapter != null) {
            return subtitleAdapter.findPositionByResourceId(icon);
        } else if (filterLookupAdapter != null) {
            return filterLookupAdapter.findPositionByResourceId(icon);
        } else if (effectsAdapter != null) {
            return effectsAdapter.findPositionById(icon);
        } else if (stickerAdapter != null) {
            return stickerAdapter.findPositionByResourceId(icon);
        } else if (faceblockAdapter != null) {
            return faceblockAdapter.findPositionByResourceId(icon);
        } else if (transitionAdapter != null) {
            return transitionAdapter.indexOfResourceId(icon);
        } else if (stickerAnimAdapter != null) {
            return stickerAnimAdapter.findPosition(icon);
        } else if (subtitleTemplateAdapter != null) {
            return subtitleTemplateAdapter.findPositionByResourceId(icon);
        } else if (subtitleAnimAdapter != null) {
            return subtitleAnimAdapter.findPosition(icon);
        } else if (animateAdapter != null) {
            return animateAdapter.findPosition(icon);
        } else if (coverTemplateAdapter != null) {
            return coverTemplateAdapter.indexOfId(icon);
        }
        return -1;
    }

    /**
     * Can be set or replaced at any time; refreshes already queued on the Handler report to
     * whichever listener is set when they run.
     */
    public void setListener(DataSelectionListener dataSelectionListener) {
        this.listener = dataSelectionListener;
    }
}
