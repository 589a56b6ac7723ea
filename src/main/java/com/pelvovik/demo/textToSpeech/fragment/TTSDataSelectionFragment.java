/*
 * Shows one category of text-to-speech material in a grid and reports list changes and taps to a
 * SelectionCallback. A factory packs the settings into a CategoryConfig, which is stored in the
 * fragment arguments. onAttach reads the config back, and onCreateView inflates the layout and
 * builds the grid. loadData then attaches the adapter that matches config.type and asks a
 * SortModelEx for the list. Results land in the shared items list and go through a Handler message
 * to the adapter and the listener. onPause pauses the voice adapter, and onDestroy releases the
 * adapters and the model.
 */
package com.pelvovik.demo.textToSpeech.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.DialogUtils;
import app.subtitle2.TextSource;
import tts.NetworkMediaItem;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.demo.textToSpeech.adapter.AnchorListAdapter;
import com.pelvovik.demo.textToSpeech.adapter.CopywritingMaterialsAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据选择基础组件
 * 支持不同数据类型的显示和选择
 */
public class TTSDataSelectionFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private AnchorListAdapter anchorAdapter; // 配音主播列表适配器
    private CopywritingMaterialsAdapter copywritingAdapter; // 文案素材数据适配器
    /**
     * Holds the latest result list, untyped. onListData clears and refills it, the handler copies
     * it into the adapter, and scrollToLast uses its size. The handler casts every element, so
     * elements must be ItemVoice when the voice adapter is in use and NetworkMediaItem for
     * copywriting.
     */
    private final ArrayList items = new ArrayList();

    /**
     * Stays null if the fragment has no arguments. initRecyclerView then returns early, so no
     * adapter is set and no request is made.
     */
    private CategoryConfig config;

    // 对外回调接口
    public interface SelectionCallback {

        /**
         * 获取文本内容
         *
         * @return 文本内容
         */
        String getText();

        /**
         * 某项数据点击事件回调
         *
         * @param position       位置
         * @param item           数据项
         * @param currentCartoon 当前分类
         */
        void onItemClick(int position, Object item, ISortApi currentCartoon);

        /**
         * 特殊项（位置为-2）点击事件
         *
         * @param position
         * @param item
         * @param currentCartoon
         */
        void onSpecialClick(int position, Object item, ISortApi currentCartoon);

        /**
         * 获取选中的配音
         */
        ItemVoice getSelectedVoice();

        // 数据列表刷新或加载失败后回调
        void onItemsChanged(int index, ArrayList items);
    }

    /**
     * May be null. Each use below checks it first, so without a listener, taps and list changes
     * are simply not reported.
     */
    private SelectionCallback listener;
    /**
     * Created in loadData and recycled in onDestroy.
     */
    private SortModelEx sortModel;

    public void setListener(SelectionCallback listener) {
        this.listener = listener;
    }

    /**
     * 创建指定数据类型的实例
     *
     * @param type          数据类型标识
     * @param dataUrl       数据加载的url
     * @param sortApi       对应的分类数据对象
     * @param currentIndex  当前分类的一级栏目下标
     * @param isHorizontal  是否横向
     * @param spanCount     布局span值
     * @return TTSDataSelectionFragment 数据选择Fragment实例
     */
    public static TTSDataSelectionFragment createInstanceFromParams(String type, String dataUrl, ISortApi sortApi, int currentIndex,
                                                                    boolean isHorizontal, int spanCount) {
        CategoryConfig config = new CategoryConfig();
        config.type = type;
        config.dataUrl = dataUrl;
        config.sortApi = sortApi;
        config.currentIndex = currentIndex;
        config.isHorizontal = isHorizontal;
        config.spanCount = spanCount;

        return TTSDataSelectionFragment.newInstance(config);
    }

    /**
     * 创建指定数据类型的实例
     * 默认是横向，列表布局
     *
     * @param type          数据类型标识
     * @param dataUrl       数据加载的url
     * @param sortApi       对应的分类数据对象
     * @param currentIndex  当前分类的一级栏目下标
     * @return TTSDataSelectionFragment 数据选择Fragment实例
     */
    public static TTSDataSelectionFragment createInstance(String type, String dataUrl, ISortApi sortApi, int currentIndex) {
        // Fixes the span count at 1, so the grid built in initRecyclerView has a single column.
        return createInstanceFromParams(type, dataUrl, sortApi, currentIndex, true, 1);
    }

    /**
     * Stores the config under the key "config", the same key onAttach reads. Keeping it in the
     * arguments Bundle lets the framework restore it when it recreates the fragment.
     */
    public static TTSDataSelectionFragment newInstance(CategoryConfig config) {
        TTSDataSelectionFragment fragment = new TTSDataSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable("config", config);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        removeIfNoContainer = false;
        super.onAttach(context);

        // 从参数中获取数据
        Bundle args = getArguments();
        if (args != null) {
            // Read here, before onCreateView, because initRecyclerView and loadData both depend on
            // it.
            config = args.getParcelable("config");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_data_selection, container, false);
        initRecyclerView();
        return rootView;
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // Without a config no list is built, and recyclerView stays null, which scrollToIndex
        // allows for.
        if (config == null) {
            return;
        }

        recyclerView = (RecyclerView) findView(R.id.rv_data);


        // 设置纵向网格布局
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), config.spanCount, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // 加载数据
        loadData();
    }

    private final int refreshWhat = 20;

    /**
     * Built with the one-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment. onListData uses it to hand results to that thread before the
     * adapters are touched.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == refreshWhat) {
                if (anchorAdapter != null) {
                    // Copies the items into a typed list. A ClassCastException follows if the
                    // model returned a different element type.
                    ArrayList<ItemVoice> voices = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        voices.add((ItemVoice) items.get(i));
                    }
                    // Besides the list, the voice adapter receives the category and the currently
                    // selected voice, when a listener supplies one.
                    anchorAdapter.updateData(voices, config.sortApi, listener != null ? listener.getSelectedVoice() : null);
                } else if (copywritingAdapter != null) {
                    ArrayList<NetworkMediaItem> copywritingList = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        copywritingList.add((NetworkMediaItem) items.get(i));
                    }
                    copywritingAdapter.updateData(copywritingList);
                }
                // Reported after the adapter update, and even when neither adapter exists. It
                // carries the category's top-level index so the parent knows which page changed.
                if (listener != null) {
                    listener.onItemsChanged(config.currentIndex, items);
                }
            }
            // Returning false lets Handler run its own handleMessage afterwards, which does
            // nothing here.
            return false;
        }
    });

    /**
     * 加载数据类
     * 根据数据类型创建对应的适配器并加载数据
     */
    private void loadData() {
        String type = config.type;
        ISortApi api = config.sortApi;
        // The model is created first, but a request goes out only at the end of the matching type
        // branch, after the adapter is attached.
        sortModel = new SortModelEx(getContext(), config.typeUrl, config.dataUrl, type,
                new SortModel.ListResultCallback() {
                    @Override
                    public void onListData(List list, String listUrl) {
                        DialogUtils.dismissLoading();
                        // A null or empty result still clears the old items and posts a refresh,
                        // so the grid empties and the listener is told.
                        items.clear();
                        if (list != null && list.size() > 0) {
                            items.addAll(list);
                        }
                        // listUrl travels as the message object, but the handler only checks the
                        // what code.
                        handler.obtainMessage(refreshWhat, listUrl).sendToTarget();
                    }

                    @Override
                    public void onFailed(String err) {
                        // Only a category whose id is "search" shows the not-found view. Any other
                        // failure leaves the grid and items as they were.
                        if ("search".equals(api.getId())) {
                            showNotFound();
                        }
                    }

                    private void showNotFound() {
                        // Swaps the data area for the not-found view and reports the current,
                        // unchanged items.
                        findView(R.id.relSearchNotFound).setVisibility(View.VISIBLE);
                        findView(R.id.nestData).setVisibility(View.GONE);
                        if (listener != null) {
                            listener.onItemsChanged(config.currentIndex, items);
                        }
                    }
                });
        // Only these two types get an adapter and a request. For any other type the grid stays
        // empty.
        if ("edge_tts_language".equals(type)) {
            // 配音主播数据，设置文本来源和点击监听
            anchorAdapter = new AnchorListAdapter(hostContext, Glide.with(this));
            // The voice adapter pulls the text from the listener on demand and gets null when no
            // listener is set.
            anchorAdapter.setTextSource(new TextSource() {
                @Override
                public String getText() {
                    return listener != null ? listener.getText() : null;
                }
            });
            anchorAdapter.setOnItemClickListener((position, item) -> {
                dispatchAnchorClick(api, position, item);
            });
            recyclerView.setAdapter(anchorAdapter);
            // The model answers through the callback above, which then refreshes anchorAdapter via
            // the handler.
            sortModel.getAnchorList(api.getId(), api.getType());
        } else if ("speech_text".equals(type)) {
            copywritingAdapter = new CopywritingMaterialsAdapter(hostContext, Glide.with(this));
            copywritingAdapter.setOnItemClickListener((position, item) -> {
                dispatchCopyClick(api, position, item);
            });
            recyclerView.setAdapter(copywritingAdapter);
            sortModel.getCopywritingMaterList(api.getId(), api.getType());
        }
    }

    private void dispatchAnchorClick(ISortApi api, int position, Object item) {
        if (listener != null) {
            // Position -2 marks the special item and goes to onSpecialClick. Every other position
            // goes to onItemClick.
            if (position == -2) {
                listener.onSpecialClick(position, item, api);
            } else {
                listener.onItemClick(position, item, api);
            }
        }
    }

    /**
     * Same routing as dispatchAnchorClick, with the listener check inside each branch.
     */
    private void dispatchCopyClick(ISortApi api, int position, Object item) {
        if (position == -2) {
            if (listener != null) {
                listener.onSpecialClick(position, item, api);
            }
        } else {
            if (listener != null) {
                listener.onItemClick(position, item, api);
            }
        }
    }

    /**
     * 滚动到指定位置
     */
    public void scrollToIndex(int index) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Smooth scrolling happens only with a CenterLayoutManager and an index above 0. Index
            // 0, or any other layout manager, jumps straight to the position.
            if (layoutManager instanceof CenterLayoutManager && index > 0) {
                recyclerView.smoothScrollToPosition(index);
            } else {
                recyclerView.scrollToPosition(index);
            }
        }
    }

    public void scrollToLast() {
        // With no items this passes -1.
        scrollToIndex(items.size() - 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping queued refresh messages keeps the handler from updating adapters after they are
        // released below.
        handler.removeCallbacksAndMessages(null);

        if (anchorAdapter != null) {
            anchorAdapter.release();
        }
        if (copywritingAdapter != null) {
            copywritingAdapter.release();
        }
        if (sortModel != null) {
            sortModel.recycle();
        }
    }

    @Override
    public void onPause() {
        // Only the voice adapter has a pause step, and it runs before the superclass pause.
        if (anchorAdapter != null) {
            anchorAdapter.pause();
        }
        super.onPause();
    }
}
