/*
 * Shows a grid of media items loaded through the presenter, with thumbnails supplied by a
 * GalleryImageFetcher backed by an image cache, and passes a tapped item to the registered
 * listener. The fetcher is rebuilt each time the view is created and is used by the adapter.
 * Thumbnail work is paused while the list is dragged and during onPause, and cleared on destroy.
 * showLoading opens a dialog that onLoaded closes before replacing the adapter's data.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.vecore.base.cache.GalleryImageFetcher;
import com.vecore.base.cache.ImageCache;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.GalleryAdapter;
import com.dalrivio.publik.base.BaseMvpFragment;
import com.dalrivio.publik.model.GalleryMedia;
import com.dalrivio.publik.utils.DialogUtils;

import callback.OnItemClickListener;

import java.util.List;

import app.presenter.MusicListPresenter;

import app.view.GalleryView;

public class VideoFragment extends BaseMvpFragment<MusicListPresenter<GalleryView>> implements GalleryView {
    private RecyclerView recyclerView;
    private GalleryFragment.OnMediaSelectedListener itemClickListener;
    private GalleryImageFetcher imageFetcher;
    private GalleryAdapter galleryAdapter;

    /**
     * Builds the fetcher with a cache named "video_thumbnails", 0.15 as the memory cache size
     * percent, and decode size from the grid item dimensions, showing a default drawable while
     * loading.
     */
    private void initImageFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this.getActivity(), "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.15F);
        this.imageFetcher = new GalleryImageFetcher(this.getActivity(), this.getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width), this.getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        this.imageFetcher.setLoadingImage(R.drawable.vepub_ve_default);
        this.imageFetcher.addImageCache(this.getActivity(), cacheParams);
    }

    /**
     * Ignores the position and forwards only the media, and only when a listener has been set.
     */
    private void onItemClick(int position, GalleryMedia media) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onSelected(media);
        }

    }

    public static VideoFragment newInstance() {
        VideoFragment videoFragment = new VideoFragment();
        Bundle args = new Bundle();
        videoFragment.setArguments(args);
        return videoFragment;
    }

    @Override
    public void showLoading() {
        DialogUtils.showLoadingDialog(this.getContext(), R.string.isloading);
    }

    @Override
    public void onLoaded(List<GalleryMedia> galleryMedias) {
        DialogUtils.dismissLoadingDialog();
        // The first argument is true when passing the loaded list to the adapter.
        this.galleryAdapter.updateData(true, galleryMedias);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vepub_fragment_media_layout;
    }

    @Override
    public void initViews(View rooView) {
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.galleryAdapter = new GalleryAdapter(this.getContext(), true, this.imageFetcher);
        this.galleryAdapter.setOnItemClickListener((OnItemClickListener<GalleryMedia>) this::onItemClick);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Thumbnail loading is paused while the finger drags the list and resumed once it
                // is idle. Settling leaves the state as it was.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    VideoFragment.this.imageFetcher.setPauseWork(true);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    VideoFragment.this.imageFetcher.setPauseWork(false);
                }

            }
        });
        this.recyclerView.setAdapter(this.galleryAdapter);
    }

    @Override
    public MusicListPresenter<GalleryView> createPresenter() {
        return new MusicListPresenter<>(this.getContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees it during its own creation.
        this.tag = "VideoFragment";
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Clears any previous fetcher's cache before building a new one, so a recreated view
        // starts with a fresh fetcher. The fetcher is made before super.onCreateView so it exists
        // for any view setup done there.
        if (this.imageFetcher != null) {
            this.imageFetcher.cleanUpCache();
        }
        this.initImageFetcher();
        super.onCreateView(inflater, container, savedInstanceState);
        this.presenter.loadMusic(true);
        return this.contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.contentView = null;
        this.recyclerView = null;
        this.galleryAdapter = null;
        if (this.imageFetcher != null) {
            this.imageFetcher.cleanUpCache();
            this.imageFetcher = null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unpausing while also asking tasks to exit early lets queued loads finish quickly instead
        // of staying blocked; onResume turns early exit off again.
        this.imageFetcher.setPauseWork(false);
        this.imageFetcher.setExitTasksEarly(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.imageFetcher.setExitTasksEarly(false);
    }

    public void setItemClickListener(GalleryFragment.OnMediaSelectedListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
