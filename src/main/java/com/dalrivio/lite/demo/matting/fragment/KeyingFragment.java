/*
 * Keying panel for the matting editor. It shows a horizontal list of keying effects, builds a
 * MattingStrokeObject for the chosen one and hands it to the host activity, which it reaches as a
 * MattingEditor. The list starts with two built-in entries, and SortLoader appends more when it
 * delivers data. A selection runs through onEffectSelected, which must call applyEffect first so
 * strokeObject is ready before editor.setMattingEffect reads it. The straw, swatch and drag color
 * controls each pause playback, and each switch of color source clears the selection mark on the
 * other color view.
 */
package com.dalrivio.lite.demo.matting.fragment;

import matting.MattingEditor;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.vecore.VECoreHelper;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.models.MattingStrokeObject;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.matting.adapter.KeyingAdapter;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.StrawColorView;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.model.ISortApi;
import com.dalrivio.publik.model.MattingEffectItem;
import com.dalrivio.publik.utils.FileUtils2;

import com.dalrivio.camera.model.SortLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @packageName: com.dalrivio.lite.demo.matting.fragment
 */
public class KeyingFragment extends BaseFragment {
    /**
     * Host activity cast in onAttach; it stays null until the fragment is attached, and every
     * handler below relies on it.
     */
    private MattingEditor editor;
    /**
     * Static, so one value is shared by every instance of this fragment and outlives any single
     * one; it holds the stroke built by the last applyEffect call, or null.
     */
    private static MattingStrokeObject strokeObject;
    private RecyclerView recyclerView;
    private KeyingAdapter adapter;
    private SortLoader loader;
    /**
     * Index 0 is the "none" entry and index 1 the built-in template; loaded effects follow, and
     * each list index is the position later passed to setMattingEffect.
     */
    private ArrayList<MattingEffectItem> effectItems = new ArrayList<>();
    private LinearLayout colorLayout;
    private ImageView strawButton;
    private ImageView swatchesButton;
    private LinearLayout colorSelectLayout;
    private StrawColorView strawColorView;
    private ColorDragView colorDragView;

    private void initViews() {
        initEffectList();
        recyclerView = findView(R.id.rv_keying);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        adapter = new KeyingAdapter(mContext, Glide.with(this));
        recyclerView.setAdapter(adapter);
        // The adapter reports the clicked position together with its item, and onEffectSelected
        // uses both.
        adapter.setOnItemClickListener((position, data) -> onEffectSelected(position, data));

        colorLayout = findView(R.id.ll_keying_color);
        strawButton = findView(R.id.keying_color_straw);
        swatchesButton = findView(R.id.keying_color_swatches);
        colorSelectLayout = findView(R.id.keying_ll_color_select);
        strawColorView = findView(R.id.keying_staraw_color);
        colorDragView = findView(R.id.keying_color);
        strawButton.setOnClickListener(this::onStrawClick);
        swatchesButton.setOnClickListener(this::onSwatchesClick);
        strawColorView.setOnClickListener(this::onStrawColorClick);
        colorDragView.setColorChangedListener(new ColorDragView.ColorChangedListener() {
            @Override
            public void onColorChanged(int i, int descrition) {
                editor.pauseVideo();
                editor.setColor(i);
                strawColorView.setShowSelect(false);
            }
        });
    }

    private void onEffectSelected(int position, Object data) {
        editor.pauseVideo();
        // the first two items have no keying color to pick
        colorLayout.setVisibility(position < 2 ? View.GONE : View.VISIBLE);
        MattingEffectItem item = (MattingEffectItem) data;
        applyEffect(item);
        if (strokeObject == null && !TextUtils.isEmpty(item.getPath())) {
            // the effect package could not be loaded, so nothing is applied
            return;
        }
        // The last argument is false only for position 0; for example, picking the template at
        // position 1 with no stroke sends (1, null, true).
        editor.setMattingEffect(position, strokeObject, position > 0);
    }
    private void onStrawClick(View v) {
        editor.pauseVideo();
        // Opening the straw also reveals the color row and clears the drag view's mark, so the
        // straw result can then be shown as the active color.
        editor.openStraw(true);
        colorSelectLayout.setVisibility(View.VISIBLE);
        colorDragView.setShowSelect(false);
    }

    private void onSwatchesClick(View v) {
        editor.pauseVideo();
        editor.openSwatches(true);
        colorSelectLayout.setVisibility(View.VISIBLE);
        colorDragView.setShowSelect(false);
    }
    private void onStrawColorClick(View view) {
        editor.pauseVideo();
        // Marks the straw swatch as active and applies the color it currently holds.
        strawColorView.setShowSelect(true);
        editor.setColor(strawColorView.getColor());
        colorDragView.setShowSelect(false);
    }

    private void initEffectList() {
        effectItems.clear();
        MattingEffectItem noneItem = new MattingEffectItem();
        noneItem.setIcon(R.drawable.velite_matting_none_gray);
        MattingEffectItem tempItem = new MattingEffectItem();
        tempItem.setIcon(R.drawable.ic_keying_temp);
        effectItems.add(noneItem);
        effectItems.add(tempItem);
        // Only onDataLoaded acts: it appends the loaded items and resets the adapter to the whole
        // list. A failure or empty result leaves just the two built-in entries.
        loader = new SortLoader(new SortLoader.SortLoadCallback() {
            @Override
            public void onListLoaded(List list) {

            }

            @Override
            public void onDataLoaded(List list, String s) {
                effectItems.addAll(list);
                adapter.replaceItems(effectItems, 0);
            }

            @Override
            public void onSortLoaded(ArrayList<ISortApi> iSortApis) {

            }

            @Override
            public void onFailed() {

            }
        }, null, BaseSdkEntry.getSdkService().getUIConfig().mAEUrl, "video_matting");
        // Requests the sort with id "0" from the "video_matting" category at the configured URL.
        loader.selectSort("0", null);
    }

    public static KeyingFragment newInstance() {

        Bundle args = new Bundle();

        KeyingFragment fragment = new KeyingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An item with an empty path clears strokeObject. If unzip or registration throws,
     * strokeObject is cleared as well.
     */
    private void applyEffect(MattingEffectItem data) {
        if (TextUtils.isEmpty(data.getPath())) {
            strokeObject = null;
            return;
        } else {
            try {
                int mid = data.getId();
                // An id of 0 means the package has not been registered yet. The registered id is
                // stored back on the item, so selecting it again skips unzipping and registration.
                if (mid == 0) {
                    File dir = new File(FileUtils2.getMattingPath());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    mid = VECoreHelper.registerEffect(
                            FileUtils
                                    .unzip(new File(data.getPath()), dir)).getId();
                    data.setId(mid);
                }
                strokeObject = new MattingStrokeObject(mid);
                strokeObject.setColor(Color.WHITE);
                colorDragView.setSelectColor(Color.WHITE);
                strokeObject.setLine(0.5f);
                strokeObject.setAlpha(1.0f);
                strokeObject.setLocalPath(data.getPath());

            } catch (IOException e) {
                strokeObject = null;
                e.printStackTrace();
            }
        }

    }
    /**
     * Only updates the straw swatch, marking it selected, and does not call editor.setColor. The
     * color reaches the editor when the user taps the swatch (onStrawColorClick). Callable only
     * after onViewCreated, because the views are assigned in initViews.
     */
    public void setPickedColor(int color) {
        strawColorView.setShowSelect(true);
        strawColorView.setColor(color);
        colorDragView.setShowSelect(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement MattingEditor.
        editor = (MattingEditor) context;
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.velite_keying_layout, container, false);
        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up in the layout inflated by onCreateView, so initViews has to run
        // after it.
        initViews();
    }
}
