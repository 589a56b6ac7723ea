/*
 * Base for the music list tabs. It sets up a RecyclerView with a MusicAdapter, a loading view and
 * a lazily inflated empty view, and turns item clicks into sound selections. Subclasses call
 * initRecyclerView and initLoadingView from initView before loading, then report results with
 * setItems, setEmptyVisible and setLoadingVisible. A click on an item whose file exists sends a
 * SoundInfo to the listener; otherwise the adapter downloads it.
 */
package com.pelvovik.demo.music;

import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.player.AudioPlayerManager;
import audio.player.SoundSelectListener;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.base.lib.utils.FileUtils;

public abstract class MusicBaseFragment extends BaseFragment {
    protected RecyclerView recyclerView;
    private CustomLoadingView loadingView;
    private View emptyView;
    protected MusicAdapter adapter;
    protected SoundSelectListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_list;
    }

    /**
     * Until this runs, showLoadError and setLoadingVisible do nothing because loadingView is null.
     */
    protected void initLoadingView() {
        loadingView = (CustomLoadingView) findViewById(R.id.loading);
        loadingView.setHideCancel(true);
    }

    protected void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rvMusic);
        if (isGridLayout()) {
            // Four columns in grid mode; the adapter's square mode follows the same flag.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        } else {
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        }
        adapter = new MusicAdapter(getContext(), Glide.with(this), isGridLayout());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((position, data) -> onItemClicked(position, data));
    }

    private void onItemClicked(int position, Object data) {
        // Casting null is allowed, so the null check after the cast still guards the field reads.
        ICategoryApi musicItem = (ICategoryApi) data;
        if (data != null) {
            // Only downloaded items are selectable; without a listener the click is silently
            // dropped.
            if (FileUtils.isExist(musicItem.getLocalPath())) {
                SoundInfo info = new SoundInfo();
                info.setPath(musicItem.getLocalPath());
                info.setName(musicItem.getName());
                if (listener != null) {
                    listener.onSoundSelected(info);
                }
            } else {
                adapter.download(position);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared player when the tab goes away.
        AudioPlayerManager.getInstance().releaseAll();
    }

    protected void showLoadError(String message) {
        if (loadingView != null) {
            // The loading view becomes visible first so the error text can be seen.
            setLoadingVisible(true);
            loadingView.loadError(message);
        }
    }

    protected void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            if (visible) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    protected void setEmptyVisible(boolean visible) {
        if (visible) {
            // The ViewStub is inflated on first show only; later calls toggle visibility, and
            // hiding before the first show does nothing.
            if (emptyView == null) {
                emptyView = ((ViewStub) findViewById(R.id.vsMediaNone)).inflate();
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    public void setListener(SoundSelectListener listener) {
        this.listener = listener;
    }

    /**
     * List layout by default; subclasses may override to get the square grid.
     */
    public boolean isGridLayout() {
        return false;
    }
}
