/*
 * Builds its layout in code, an expand bar above a four-column grid, and fills the grid from
 * LocalMediaLoader with videos or pictures as videoMode says. The grid's clicks are passed on to
 * the OnGalleryListener. showVideos and showPhotos switch the mode and reload. Each load keeps the
 * mode it asked for, so results that arrive after a switch or after onDestroyView are dropped.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.publik.R;
import com.dalrivio.publik.model.GalleryMedia;
import com.vecore.base.cache.GalleryImageFetcher;
import com.vecore.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

import app.loader.LocalMediaLoader;
import app.loader.MediaGroup;
import gallery.VideoSelectAdapter;

/**
 * The phone's videos or pictures in a grid, folder by folder, for the collage screen to pick from: a tap
 * on an item is a right click (add it), its select mark a left click (put it in place of the chosen
 * one). The bar above the grid expands the panel.
 */
public class GalleryFragment extends BaseFragment {

    public interface OnMediaSelectedListener {
        void onSelected(GalleryMedia media);
    }

    public interface OnExpandListener {
        void onExpandClick();
    }

    public interface OnGalleryListener {
        void onFormatChanged(boolean isVideo);

        void onLeftClick(GalleryMedia media);

        void onRightClick(GalleryMedia media);
    }

    /**
     * Setting this through setVideoMode neither reloads nor notifies, so it only decides the first
     * load when called before the view is created.
     */
    private boolean videoMode = true;
    private OnExpandListener expandListener;
    private OnGalleryListener galleryListener;
    private VideoSelectAdapter adapter;
    private final List<GalleryMedia> items = new ArrayList<>();

    public static GalleryFragment newInstance() {
        return new GalleryFragment();
    }

    public void setVideoMode(boolean video) {
        videoMode = video;
    }

    public void setOnExpandListener(OnExpandListener listener) {
        expandListener = listener;
    }

    public void setOnGalleryListener(OnGalleryListener listener) {
        galleryListener = listener;
    }

    public void showVideos() {
        changeFormat(true);
    }

    public void showPhotos() {
        changeFormat(false);
    }

    private void changeFormat(boolean video) {
        // Compared before the assignment: the grid reloads even when the format is unchanged, but
        // onFormatChanged fires only on a real switch, e.g. showVideos in video mode reloads
        // silently.
        boolean changed = videoMode != video;
        videoMode = video;
        load();
        if (changed && galleryListener != null) {
            galleryListener.onFormatChanged(video);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView expand = new TextView(getContext());
        expand.setText(R.string.gallery_expand);
        expand.setTextColor(0xFFFFFFFF);
        int pad = CoreUtils.dpToPixel(8);
        expand.setPadding(pad, pad, pad, pad);
        expand.setOnClickListener(v -> {
            if (expandListener != null) {
                expandListener.onExpandClick();
            }
        });
        layout.addView(expand);
        GridView grid = new GridView(getContext());
        grid.setNumColumns(4);
        // Thumbnails are a quarter of the screen width to match the four columns, e.g. 1080 px
        // gives 270 px cells.
        int size = CoreUtils.getMetrics().widthPixels / 4;
        adapter = new VideoSelectAdapter(getContext(), new GalleryImageFetcher(getContext(), size, size), true);
        adapter.setOnVideoClickListener(position -> {
            // The position indexes items, which load clears and refills, so a position past its
            // end is ignored.
            if (galleryListener != null && position < items.size()) {
                galleryListener.onRightClick(items.get(position));
            }
        });
        adapter.setOnVideoSelectListener(media -> {
            if (galleryListener != null) {
                galleryListener.onLeftClick(media);
            }
        });
        grid.setAdapter(adapter);
        // Zero height with weight 1 lets the grid take the space left under the bar.
        layout.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        rootView = layout;
        // load returns early until the adapter exists, so this is the first load that can run.
        load();
        return layout;
    }

    private void load() {
        if (adapter == null || getContext() == null) {
            return;
        }
        // The mode at request time is captured so the callback can tell that its results are
        // stale.
        final boolean video = videoMode;
        new LocalMediaLoader(getContext()).load(true, video, groups -> {
            // Drops the results if the format changed while loading or the view was destroyed.
            if (video != videoMode || adapter == null) {
                return;
            }
            // Replaces the list rather than appending, flattening the groups in the order they
            // come.
            items.clear();
            for (MediaGroup group : groups) {
                items.addAll(group.getItems());
            }
            adapter.updateData(items);
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.recycle();
            // With the adapter null, later load calls and pending callbacks do nothing.
            adapter = null;
        }
    }
}
