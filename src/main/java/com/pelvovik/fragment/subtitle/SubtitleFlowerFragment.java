/*
 * Shows a grid of subtitle flower-text styles and reports the tapped style to a
 * FlowerSelectListener. onAttach reads the two URLs from the arguments. onCreateView picks a pad
 * or phone layout and column count. initViews builds the grid, adapter and loading view, then
 * fires the first SortModelEx request. The list callback puts an empty "none" entry first, hides
 * the loading view and re-applies the flower stored by setSelectedFlower, so a selection pushed
 * before the data arrives still takes effect.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.FlowerAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕花字选择类
 */
public class SubtitleFlowerFragment extends BaseFragment {

    /**
     * Bundle keys shared by newInstance and onAttach; both must use the same strings.
     */
    private static final String ARG_TYPE_URL = "param_typeUrl";
    private static final String ARG_SUB_URL = "param_subUrl";

    // 数据
    private String typeUrl;
    private String subUrl;
    private SortModelEx sortModel;
    private Flower selectedFlower;

    // UI 组件
    private RecyclerView recyclerView;
    private FlowerAdapter adapter;
    private CustomLoadingView loadingView;
    /**
     * Default column count; onCreateView overwrites it before initViews builds the
     * GridLayoutManager from it.
     */
    private int spanCount = 4;


    private FlowerSelectListener listener;

    public interface FlowerSelectListener {
        void onFlowerSelected(Flower flower);
    }

    public static SubtitleFlowerFragment newInstance(String typeUrl, String subUrl) {
        SubtitleFlowerFragment fragment = new SubtitleFlowerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE_URL, typeUrl);
        args.putString(ARG_SUB_URL, subUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always stores the flower, but only applies it once the view exists. A null flower selects
     * position 0, which is the empty entry added in onListData; any other flower is matched by id.
     */
    public void setSelectedFlower(Flower flower) {
        this.selectedFlower = flower;
        if (adapter != null && recyclerView != null) {
            if (flower == null) {
                adapter.setSelectedPosition(0);
            } else {
                adapter.selectById(flower.getId());
            }
            recyclerView.scrollToPosition(adapter.getCurrentPosition2());
        }
    }

    public void setListener(FlowerSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments both URLs stay null and are passed to SortModelEx as they are.
        if (getArguments() != null) {
            typeUrl = getArguments().getString(ARG_TYPE_URL);
            subUrl = getArguments().getString(ARG_SUB_URL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Pad layouts show 5 columns and phones show 4, and the layout manager below reads
        // spanCount.
        boolean isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            spanCount = 5;
            rootView = inflater.inflate(R.layout.fragment_edit_pad_subtitle_flower, container, false);
        } else {
            spanCount = 4;
            rootView = inflater.inflate(R.layout.fragment_edit_subtitle_flower, container, false);
        }
        initViews();
        return rootView;
    }

    private void initViews() {
        // 初始化 RecyclerView
        recyclerView = (RecyclerView) findView(R.id.rv_flower_text);

        // 初始化 Loading 视图
        loadingView = (CustomLoadingView) findView(R.id.loading);
        Context context = getContext();
        if (context != null) {
            loadingView.setBackgroundColor(ContextCompat.getColor(context, R.color.fragment_bg));
        }
        loadingView.setHideCancel(true);

        // Retry re-requests page "0", as the first load does; it returns false while sortModel has
        // not been built yet.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getFlower("0");
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
            }
        });

        // 设置 RecyclerView 布局管理器 - 网格布局
        GridLayoutManager layoutManager = new GridLayoutManager(hostContext, spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // 初始化适配器
        adapter = new FlowerAdapter(hostContext, Glide.with(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemClick);

        // 初始化 SortModel 用于获取数据
        sortModel = new SortModelEx(context, typeUrl, subUrl, "flower", new SortModel.ListResultCallback() {
            @Override
            public void onListData(List datas, String tags) {
                if (datas != null) {
                    ArrayList<Flower> flowerList = new ArrayList<>();
                    //添加空选项
                    Flower gone = new Flower(R.drawable.none_gray);
                    flowerList.add(gone);
                    flowerList.addAll(datas);
                    adapter.setData(flowerList, 0);
                    loadingView.setVisibility(View.GONE);
                    // Re-applies the stored selection now that ids can be matched and the target
                    // position exists to scroll to.
                    setSelectedFlower(selectedFlower);
                } else {
                    // A null list gives an error without a message, unlike onFailed.
                    loadingView.loadError();
                }
            }

            @Override
            public void onFailed(String error) {
                loadingView.loadError(error);
            }
        });

        // 请求数据
        sortModel.getFlower("0");
    }


    /**
     * Position 0 is the inserted empty entry and is reported as null; other positions pass the
     * tapped Flower.
     */
    private void onItemClick(int position, Object obj) {
        if (position == 0) {
            listener.onFlowerSelected(null);
        } else {
            Flower flower = (Flower) obj;
            listener.onFlowerSelected(flower);
        }
    }


    @Override
    public int onBackPressed2() {
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the adapter's pending downloads when the fragment is destroyed.
        if (adapter != null) {
            adapter.cancelDownloads();
        }
    }
}
