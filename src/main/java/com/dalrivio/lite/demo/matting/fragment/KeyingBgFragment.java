/*
 * Picks the matting background: the original image, a color from the drag palette or the straw
 * picker, or an image from a downloadable list. Each choice clears the selection marks of the
 * others and is reported to the MattingEditor host, which must be the attached context. The image
 * list is loaded through SortLoader and always starts with two fixed drawable entries before the
 * remote ones. A local file can be inserted at index 2 through addCustomBg.
 */
package com.dalrivio.lite.demo.matting.fragment;

import matting.MattingEditor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.matting.adapter.MattingBgAdapter;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.StrawColorView;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.model.ISortApi;
import com.dalrivio.publik.model.ExportListener2;

import com.dalrivio.camera.model.SortLoader;

import java.util.ArrayList;
import java.util.List;

import app.imageloader2.ImageLoader2;
import callback.OnItemClickListener;

public class KeyingBgFragment extends BaseFragment {
    private MattingEditor listener;
    private ColorDragView colorDragView;
    private RecyclerView bgRecycler;
    private StrawColorView strawColorView;
    private ShapeableImageView originalBgView;
    private ImageView strawIcon;
    private ImageView swatchesIcon;
    private LinearLayout colorSelectLayout;
    private MattingBgAdapter bgAdapter;
    private SortLoader bgLoader;
    /**
     * The fragment's copy of the list. The adapter copies it in setItems, so every change here is
     * followed by another setItems call.
     */
    private ArrayList<ExportListener2> bgItems = new ArrayList<>();

    private void initViews() {
        strawColorView = (StrawColorView) findViewById(R.id.staraw_color);
        colorSelectLayout = (LinearLayout) findViewById(R.id.ll_color_select);
        bgRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        colorDragView = (ColorDragView) findViewById(R.id.color);
        originalBgView = (ShapeableImageView) findViewById(R.id.original_bg);
        strawIcon = (ImageView) findViewById(R.id.color_straw);
        swatchesIcon = (ImageView) findViewById(R.id.color_swatches);
        // listener is set in onAttach, which runs before onCreateView calls this method.
        ImageLoader2.loadUrl(Glide.with(this), originalBgView, listener.getPath());
        originalBgView.setOnClickListener(view -> onOriginalBgClick(view));
        strawIcon.setOnClickListener(view -> onStrawClick(view));
        swatchesIcon.setOnClickListener(view -> onSwatchesClick(view));
        strawColorView.setOnClickListener(view -> onStrawColorClick(view));
        colorDragView.setColorChangedListener((startColor, endColor) -> onColorChanged(startColor, endColor));

        bgAdapter = new MattingBgAdapter(context, Glide.with(this));
        bgAdapter.setOnItemClickListener((OnItemClickListener<ExportListener2>) (position, item) -> onBgItemClick(position, item));
        bgRecycler.setAdapter(bgAdapter);
        loadData();
    }

    private void onOriginalBgClick(View v) {
        colorDragView.setShowSelect(false);
        strawColorView.setShowSelect(false);
        // A position of -1 clears the image highlight in the adapter.
        bgAdapter.setSelectedPosition(-1);
        listener.useOriginalBg();
    }

    private void onStrawClick(View v) {
        listener.openStraw(false);
        colorDragView.setShowSelect(false);
    }

    private void onSwatchesClick(View v) {
        listener.openSwatches(false);
        colorDragView.setShowSelect(false);
    }

    private void onStrawColorClick(View v) {
        strawColorView.setShowSelect(true);
        colorDragView.setShowSelect(false);
        bgAdapter.setSelectedPosition(-1);
        listener.setBgColor(strawColorView.getColor());
    }

    private void onColorChanged(int startColor, int endColor) {
        colorDragView.setShowSelect(true);
        strawColorView.setShowSelect(false);
        bgAdapter.setSelectedPosition(-1);
        // Only startColor is applied as the background; endColor is not used.
        listener.setBgColor(startColor);
    }

    private void onBgItemClick(int position, ExportListener2 item) {
        colorDragView.setShowSelect(false);
        strawColorView.setShowSelect(false);
        // The adapter calls this for indices 0 and 1, for items that already have a file, and
        // after a download for an item that is still selected. Indices 0 and 1 never get a local
        // path in this class.
        listener.setBgImage(position, item.getLocalPath());
    }

    public static KeyingBgFragment newInstance() {
        Bundle args = new Bundle();
        KeyingBgFragment fragment = new KeyingBgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadData() {
        bgLoader = new SortLoader(new SortLoader.SortLoadCallback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onDataLoaded(List list, String hash) {
                if (bgItems == null) {
                    bgItems = new ArrayList<>();
                } else {
                    bgItems.clear();
                }
                // The list is rebuilt on each load: indices 0 and 1 are the two drawable entries,
                // and remote items follow from index 2.
                ExportListener2 initData = new ExportListener2();
                initData.setDrawableId(R.drawable.velite_matting_none_gray);
                ExportListener2 defaultData = new ExportListener2();
                defaultData.setDrawableId(R.drawable.velite_matting_style_local);
                bgItems.add(initData);
                bgItems.add(defaultData);
                bgItems.addAll(list);
                // A position of -1 leaves nothing selected after a load.
                bgAdapter.setItems(bgItems, -1);
                // With only the two fixed entries the load brought nothing, so the empty result is
                // handled as a failure.
                if (bgItems.size() <= 2) {
                    this.onFailed();
                }
            }

            @Override
            public void onListLoaded(List all) {
            }

            @Override
            public void onSortLoaded(ArrayList<ISortApi> mAllData) {
            }
        }, null, BaseSdkEntry.getSdkService().getUIConfig().mAEUrl, "bg_matting");


        bgLoader.selectSort("0", null);
    }

    /**
     * Keeps at most one custom entry at index 2. If that slot holds a remote item (its cover
     * starts with http), the custom item is inserted before it; otherwise it replaces the previous
     * custom one. For example, [none, local, remoteA] becomes [none, local, custom, remoteA], and
     * a second call replaces custom. The call is ignored while the fragment is not visible or
     * before initViews has run.
     */
    public void addCustomBg(String path) {
        if (!isVisible() || bgAdapter == null)
            return;
        ExportListener2 entity = new ExportListener2();
        entity.setCover(path);
        entity.setLocalPath(path);
        if (bgItems.size() > 2) {
            ExportListener2 data = bgItems.get(2);
            if (!TextUtils.isEmpty(data.getCover()) && data.getCover()
                    .startsWith("http")) {
                bgItems.add(2, entity);
            } else {
                bgItems.set(2, entity);
            }
        } else
            bgItems.add(2, entity);

        // Selects the new entry. Since it already has a local path, a later click on it goes to
        // the listener without a download.
        bgAdapter.setItems(bgItems, 2);
    }

    /**
     * Shows the color row and marks the straw swatch, with the given color, as the active choice,
     * clearing the image and palette selections.
     */
    public void showStrawColor(int color) {
        colorSelectLayout.setVisibility(View.VISIBLE);
        bgAdapter.setSelectedPosition(-1);
        strawColorView.setColor(color);
        strawColorView.setShowSelect(true);
        colorDragView.setShowSelect(false);
        bgAdapter.setSelectedPosition(-1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (MattingEditor) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_keying_bg_layout, container, false);
        initViews();
        return rootView;
    }

}
