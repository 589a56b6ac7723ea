/*
 * Lets the user choose a canvas background for the editor's current scene. A horizontal list shows
 * styles loaded from dataUrl, with item 0 opening the album, and a seek bar sets the transparency
 * of the scene's first media. onAttach casts the host to EditorView and reads the URL argument.
 * onCreateView then runs setupViews, which reads the current alpha, before setupStyleList, which
 * starts the load. Loaded data comes back through the SortModelEx callback, and a delayed handler
 * message hides the loading view. Album picks come back in onActivityResult and go through
 * applyImage. onDestroy cancels downloads, drops pending messages and recycles the model.
 */
package com.pelvovik.demo.musicvideo.fragemnt.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.adapter.ImageAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.VideoOb;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.AspectRatioFitMode;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;

import java.util.ArrayList;
import java.util.List;

import app.edit.callback.EditorView;
import app.edit.callback.IndexedCallback;

public class BackgroundFragment extends BaseFragment {

    private RecyclerView styleList;
    private ExtSeekBar2 transparencySeekBar;
    private CustomLoadingView loadingView;
    private ImageAdapter styleAdapter;
    private TextView titleView;
    private SortModelEx sortModel;
    /**
     * Read from the "data_url" argument in onAttach. When it is null or empty, loadData shows an
     * error instead of requesting anything.
     */
    private String dataUrl;
    /**
     * Entry 0 is always the album placeholder, the loaded styles follow, and a picked image may
     * sit at index 2.
     */
    private ArrayList<ImageBean> imageBeans = new ArrayList<>();
    // Message 23 hides the loading view once the style list is shown
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 23:
                    if (loadingView != null)
                        loadingView.setVisibility(View.GONE);
                    break;
            }
            // Returning false means the Handler's own handleMessage is also called after this
            // callback.
            return false;
        }
    });
    /**
     * Host activity, cast in onAttach. Apart from refreshScene, the methods use it without a null
     * check.
     */
    private EditorView editorHost;
    /**
     * Cached scene. refreshScene sets it on every item click, and the seek bar sets it on first
     * use. applyImage calls reset() when it is still null.
     */
    private Scene scene;

    /**
     * Does nothing when no host is attached, and leaves the cached scene unchanged in that case.
     */
    private void refreshScene() {
        if (editorHost == null) {
            return;
        }
        scene = editorHost.getCurrentScene();
    }

    private void setupStyleList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        styleList.setLayoutManager(layoutManager);
        styleAdapter = new ImageAdapter(getContext(), Glide.with(this));
        styleAdapter.setEnabled(true);
        styleAdapter.setOnItemClickListener(new IndexedCallback<ImageBean>() {
            @Override
            public void onItemUpdated(int position, ImageBean image) {
                // Playback is paused before any scene change or album launch.
                editorHost.onVideoPause();
                refreshScene();
                if (position == 0) {
                    // First item opens the album to pick a local image
                    SelectMediaActivity.startAlbumForResult(getContext(), true, 2, 1, 602);
                } else {
                    // When active is false, the click does nothing beyond the pause and the scene
                    // refresh.
                    if (active) {
                        // If the image is not on disk yet, a download is started and this click
                        // leaves the scene unchanged.
                        if (!FileUtils.isExist(image.getLocalPath())) {
                            styleAdapter.downloadImage(position);
                            return;
                        }
                        // This local variable hides the field, so the field keeps the scene from
                        // refreshScene. The new scene holds the image over the range 0 to the
                        // editor's duration, replaces the first entry of the scene list and turns
                        // looping off.
                        Scene scene = VirtualVideo.createScene();
                        try {
                            MediaObject mediaObject = new MediaObject(getContext(), image.getLocalPath());
                            mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                            mediaObject.setTimelineRange(0, editorHost.getDuration());
                            scene.addMedia(mediaObject);
                            editorHost.getSceneList().set(0, scene);
                            editorHost.setLoopEnabled(false);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        styleList.setAdapter(styleAdapter);
        // Loading starts only after the adapter is attached, because the result callback calls
        // styleAdapter.setImages.
        loadData();
        titleView.setText(getText(R.string.edit_menu_canvas_style));
    }

    private void setupViews() {
        titleView = (TextView) findView(R.id.tvTitle);
        styleList = (RecyclerView) findView(R.id.rv_style);
        loadingView = (CustomLoadingView) findView(R.id.loading);
        transparencySeekBar = (ExtSeekBar2) findView(R.id.sb_transparency);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {

            @Override
            public void onCancel() {
                // Cancelling the loading view acts like the sure button: it unlocks the editor.
                onBackPressed2();
            }

            @Override
            public boolean reloadLoading() {
                // A reload repeats the first request, "0", only when a model exists. With an empty
                // URL no model is built and false is returned.
                if (sortModel != null) {
                    sortModel.getBackgroundData("0");
                    return true;
                }
                return false;
            }
        });

        transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps the progress onto the range 0 to 1. For example, progress 50 with a max
                    // of 100 gives 0.5.
                    float alpha = progress * 1.0f / transparencySeekBar.getMax();
                    // The field is null until an item is clicked, so the current scene is fetched
                    // once here.
                    if (scene == null) {
                        scene = editorHost.getCurrentScene();
                    }
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    VideoOb ex = (VideoOb) mediaObject.getTag();
                    // With no VideoOb tag, or a visible one, the alpha goes straight to the media.
                    // Otherwise it is stored on the tag.
                    if (ex == null || ex.isVisible()) {
                        mediaObject.setAlpha(alpha);
                    } else {
                        ex.setAlpha(alpha);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The starting alpha is read with the same tag rule. This requires the current scene to
        // hold at least one media object.
        MediaObject mediaObject = editorHost.getCurrentScene().getAllMedia().get(0);
        VideoOb ex = (VideoOb) mediaObject.getTag();
        float alpha;
        if (ex == null || ex.isVisible()) {
            alpha = mediaObject.getAlpha();
        } else {
            alpha = ex.getAlpha();
        }
        // Posted to the seek bar's queue, so the progress is set after this setup code has
        // returned.
        transparencySeekBar.post(() -> applyProgress(alpha));
    }

    private void applyProgress(float alpha) {
        // Converts alpha back to progress, truncating. For example, 0.5 with a max of 100 gives
        // 50, and 0.257 gives 25.
        transparencySeekBar.setProgress((int) (alpha * transparencySeekBar.getMax()));
    }

    private void onSureClick(View v) {
        onBackPressed2();
    }

    /**
     * The URL is stored under "data_url", which onAttach reads back.
     */
    public static BackgroundFragment newInstance(String mUrl) {
        BackgroundFragment fragment = new BackgroundFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data_url", mUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadData() {
        if (TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        } else {
            sortModel = new SortModelEx(getContext(), null, dataUrl, null, new SortModel.ListResultCallback() {
                @Override
                public void onListData(List list, String etag) {
                    if (imageBeans == null) {
                        imageBeans = new ArrayList<>();
                    } else {
                        imageBeans.clear();
                    }
                    // The placeholder points at a local drawable resource and fills index 0, the
                    // item that opens the album.
                    imageBeans.add(new ImageBean("res://drawable-xhdpi/" + R.drawable.bg_style_local, R.drawable.bg_style_local));
                    imageBeans.addAll(list);
                    styleAdapter.setImages(imageBeans, -1);
                    // A size of at most 2 means at most one loaded style besides the placeholder,
                    // and that counts as no data. For example, one style gives size 2 and calls
                    // onFailed.
                    if (imageBeans.size() <= 2) {
                        onFailed(getString(R.string.data_null));
                    } else if (handler == null) {
                        loadingView.setVisibility(View.GONE);
                    } else {
                        // Any pending hide is dropped before a new one is queued for 500 ms, so
                        // repeated results leave a single hide message.
                        handler.removeMessages(23);
                        handler.sendEmptyMessageDelayed(23, 500);
                    }
                }

                @Override
                public void onFailed(String e) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(e);

                }
            });
            // Asks for the first page, "0". The reload listener repeats this same call.
            sortModel.getBackgroundData("0");
        }
    }

    /**
     * Index 2 holds the user's picked image. An entry whose URL starts with "/" is replaced and
     * anything else is pushed back, so only one picked image is kept. With fewer entries the
     * picked image goes at the end of the list.
     */
    public void applyImage(String path) {
        ImageBean imageBean = new ImageBean(path, path);
        imageBean.setLocalPath(path);
        int index = Math.min(2, imageBeans.size());
        if (index < imageBeans.size() && imageBeans.get(index).getFileUrl().startsWith("/")) {
            imageBeans.set(index, imageBean);
        } else {
            imageBeans.add(index, imageBean);
        }
        styleAdapter.setImages(imageBeans, 1);
        if (scene == null) {
            reset();
        }
        try {
            // The picked image becomes the scene's muted background, fitted by expanding with the
            // aspect ratio kept, and the editor is told to update that scene. Invalid media leaves
            // the scene unchanged.
            MediaObject object = new MediaObject(getContext(), path);
            object.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
            object.setAudioMute(true);
            scene.setBackground(object);
            editorHost.getEditorVideo().updateScene(scene);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlocks the editor and returns -1, which also serves the cancel and sure actions.
     */
    @Override
    public int onBackPressed2() {
        editorHost.setLocked(false);
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with a non-empty "album_result" list is used. Just the first path is
        // applied and any others are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<String> paths = data.getStringArrayListExtra("album_result");
                if (paths != null && paths.size() > 0) {
                    applyImage(paths.get(0));
                }
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_background, container, false);
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);
        setupViews();
        setupStyleList();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement EditorView.
        editorHost = (EditorView) context;
        if (getArguments() != null) {
            dataUrl = getArguments().getString("data_url");
        }
    }

    /**
     * Setting handler to null makes any later list result hide the loading view directly rather
     * than through a message.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (styleAdapter != null) {
            styleAdapter.cancelAllDownloads();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (sortModel != null) {
            sortModel.recycle();
        }
    }

    /**
     * When the fragment is shown again, the loading view is hidden if any image entry exists. The
     * album placeholder alone is enough to count as an entry.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (imageBeans != null && imageBeans.size() > 0) {
                loadingView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }
}
