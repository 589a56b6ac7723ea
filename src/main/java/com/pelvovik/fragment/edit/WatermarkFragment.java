/*
 * Lets the user choose no watermark, a bundled default image or an image from the media picker,
 * and mirrors that choice into the host editor. Every choice goes through applyWatermark, which
 * removes the previous watermark from the editor video, builds a new one sized to the preview
 * container and records it with the host's parameter handler. The outlines of the options and the
 * visibility of the alpha bar are matched to the stored watermark by restoreState when the view is
 * created, and by onHiddenChanged each time the panel is shown again. The default image is told
 * apart from a picked one only by its file name being watermark.png.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.WatermarkManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;

import java.io.File;
import java.util.List;

import app.edit.callback.EditorView;

import app.media.TimeUtils;
import app.media.PathUtils2;

import app.imageloader2.ImageLoader2;

/**
 * @Description: 设置水印
 */
public class WatermarkFragment extends BaseFragment {

    /**
     * Set in onAttach only when the attaching context implements EditorView; while it is null, the
     * editor updates guarded by null checks are skipped.
     */
    private EditorView host;
    private ShapeableImageView noneImage;
    private ShapeableImageView defaultImage;
    private ShapeableImageView localImage;
    /**
     * The watermark currently applied to the editor, or null when there is none; its media path is
     * compared so that the same file is not applied twice.
     */
    private CollageInfo watermarkInfo;
    /**
     * Opacity from 0 to 1, shown on the seek bar as alpha times 100, so 0.8 appears as 80.
     */
    private float alpha = 1.0F;
    private WatermarkListener listener;
    /**
     * Passed to setWatermark and then cleared, so only the first watermark change after the panel
     * is shown carries true; onHiddenChanged sets it again each time the panel reappears.
     */
    private boolean needsReset = true;
    /**
     * Path of the last picked image; a non-empty value lets the local option apply it again
     * without reopening the picker.
     */
    private String localPath;

    private ActivityResultLauncher<SelectMediaContract.SelectMediaInput> mediaLauncher;
    private ExtSeekBar2 alphaSeekBar;
    private LinearLayout alphaLayout;

    private void registerMediaPicker() {
        // Registered from onCreateView; the picked items come back through onMediaPicked.
        mediaLauncher = registerForActivityResult(new SelectMediaContract(), mediaSet -> onMediaPicked(mediaSet));
    }

    /**
     * A path that does not name an existing file removes the watermark: the parameter handler
     * receives null, the editor video drops the current watermark, the preview refreshes and
     * watermarkInfo is cleared. An existing path equal to the current watermark's path returns at
     * once, without notifying the listener. Otherwise the old watermark is removed before the new
     * one is built, so the video holds at most one watermark from this panel.
     */
    private void applyWatermark(String mediaPath) {
        if (!FileUtils.isExist(mediaPath)) {
            if (host != null) {
                host.getParamHandler().setWatermark(null, needsReset);
                DataManager.removeWatermark(host.getEditorVideo(), watermarkInfo);
                host.getEditor().refresh();
                // needsReset is used up here, so later changes in the same showing pass false.
                if (needsReset)
                    needsReset = false;
            }
            if (listener != null) {
                listener.onLoadingChanged(true);
            }
            watermarkInfo = null;
            return;
        }
        try {
            // The same file is already applied, so nothing is rebuilt.
            if (watermarkInfo != null && watermarkInfo.getMediaObject().getMediaPath().equals(mediaPath)) {
                return;
            }
            if (host != null) {
                DataManager.removeWatermark(host.getEditorVideo(), watermarkInfo);
            }
            MediaObject object = new MediaObject(mediaPath);
            object.setClearImageDefaultAnimation(true);
            View container = host.getContainer();
            // Width over height of the preview container; 1080 by 1920 gives 0.5625. The manager
            // uses this ratio with the converted duration and the current alpha to build the
            // watermark.
            float renderScale = container.getWidth() * 1.0F / container.getHeight();
            watermarkInfo = WatermarkManager.getInstance().getWatermark(
                    mediaPath, renderScale, TimeUtils.convertDuration(host.getDuration()), alpha);

            if (host != null) {
                host.getParamHandler().setWatermark(watermarkInfo, needsReset);
                DataManager.updateWatermark(host.getEditorVideo(), watermarkInfo);
                host.getEditor().refresh();
                if (needsReset)
                    needsReset = false;
                host.getParamHandler().onEditChanged(10);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            // A failed build leaves no watermark recorded here, even though the previous one was
            // already removed from the video above.
            watermarkInfo = null;
        }
        if (listener != null) {
            listener.onLoadingChanged(true);
        }

    }

    private void initViews() {
        alphaLayout = (LinearLayout) findView(R.id.llAlpha);
        alphaSeekBar = (ExtSeekBar2) findView(R.id.sb_alpha);
        alphaSeekBar.setHidePrompt();
        // Starts from the current alpha, so a restored 0.6 shows as 60.
        alphaSeekBar.setProgress((int) (alpha * 100));
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the opacity, and only while a watermark exists; the
                // setProgress calls made during restore and reset leave the media object alone.
                if (fromUser && watermarkInfo != null) {
                    // Progress over the bar's maximum, so 50 of 100 gives 0.5; adding 0.0F forces
                    // float division.
                    alpha = progress / (seekBar.getMax() + 0.0F);
                    watermarkInfo.getMediaObject().setAlpha(alpha);
                    host.getEditor().refresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Confirming writes the current watermark back and closes the panel through
        // onBackPressed2.
        findView(R.id.btnSure).setOnClickListener(v -> onSureClick(v));

        noneImage = (ShapeableImageView) findView(R.id.ivNone);
        findView(R.id.btnNone).setOnClickListener(v -> onNoneClick(v));
        findView(R.id.btnCustomize).setOnClickListener(v -> onCustomizeClick(v));

        defaultImage = (ShapeableImageView) findView(R.id.btnDefault);
        ImageLoader2.loadUrlWithRadius(Glide.with(this), defaultImage, "file:///android_asset/icon_watermark.png", 1);
        defaultImage.setOnClickListener(v -> onDefaultClick(v));

        localImage = (ShapeableImageView) findView(R.id.btnLocal);
        localImage.setOnClickListener(v -> onLocalClick(v));
    }

    /**
     * Only the first picked entry is used, cast to a path string; a null or empty result changes
     * nothing.
     */
    private void onMediaPicked(List mediaSet) {
        if (mediaSet != null && mediaSet.size() > 0) {
            setLocalWatermark((String) mediaSet.get(0));
        }
    }

    private void onSureClick(View view) {
        onBackPressed2();
    }

    private void onNoneClick(View view) {
        resetWatermark();
    }

    private void onCustomizeClick(View view) {
        mediaLauncher.launch(new SelectMediaContract.SelectMediaInput(2, false));
    }

    /**
     * The bundled asset is copied to the app file path on first use and reused after that. The
     * copy is skipped when no context is attached, and applyWatermark then finds no file and
     * removes the watermark.
     */
    private void onDefaultClick(View view) {
        String defaultWatermark = PathUtils2.getFilePath("watermark.png");
        if (!FileUtils.isExist(defaultWatermark) && getContext() != null) {
            CoreUtils.assetRes2File(getContext().getAssets(), "watermark.png", defaultWatermark);
        }
        applyWatermark(defaultWatermark);
        // The default image has no opacity control. Hiding localImage also hides the local
        // option's own button, and setLocalWatermark makes it visible again.
        alphaLayout.setVisibility(View.INVISIBLE);
        highlightOption(noneImage, false);
        highlightOption(defaultImage, true);
        highlightOption(localImage, false);
        localImage.setVisibility(View.INVISIBLE);

        if (listener != null) {
            listener.onLoadingChanged(true);
        }

    }

    private void onLocalClick(View view) {
        // With no image picked yet there is nothing to apply again, so the option and the alpha
        // bar stay hidden.
        if (TextUtils.isEmpty(localPath)) {
            localImage.setVisibility(View.INVISIBLE);
            alphaLayout.setVisibility(View.INVISIBLE);
        } else {
            setLocalWatermark(localPath);
        }
    }

    /**
     * Missing files are ignored, which leaves the current watermark and the UI unchanged.
     */
    private void setLocalWatermark(String localPath) {
        if (!FileUtils.isExist(localPath)) return;
        this.localPath = localPath;
        applyWatermark(this.localPath);
        // Read back from the bar after applying, because applyWatermark used the stored alpha and
        // may have returned early for an unchanged path; a bar at 70 gives 0.7, which is then set
        // on the media object directly.
        alpha = alphaSeekBar.getProgress() / (alphaSeekBar.getMax() + 0.0F);
        if (watermarkInfo != null) {
            watermarkInfo.getMediaObject().setAlpha(alpha);
            host.getEditor().refresh();
        }

        alphaLayout.setVisibility(View.VISIBLE);
        localImage.setVisibility(View.VISIBLE);
        ImageLoader2.loadUrl(Glide.with(this), localImage, this.localPath);
        highlightOption(noneImage, false);
        highlightOption(defaultImage, false);
        highlightOption(localImage, true);

        if (listener != null) {
            listener.onLoadingChanged(true);
        }
    }

    public static WatermarkFragment newInstance() {
        return new WatermarkFragment();
    }

    private void highlightOption(ShapeableImageView image, boolean isSelected) {
        // A selected option gets the orange outline and the others get a transparent one.
        image.setStrokeColor(isSelected ? AppCompatResources.getColorStateList(hostContext, R.color.main_orange)
                : AppCompatResources.getColorStateList(hostContext, R.color.transparent));
    }

    /**
     * Does nothing before the views exist. Otherwise it returns the alpha bar to 100, highlights
     * the none option and removes the watermark through applyWatermark(null).
     */
    public void resetWatermark() {
        if (alphaLayout == null)
            return;
        alphaSeekBar.setProgress(100);
        alphaLayout.setVisibility(View.INVISIBLE);
        highlightOption(noneImage, true);
        highlightOption(defaultImage, false);
        highlightOption(localImage, false);
        applyWatermark(null);
        localImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the watermark saved in the host's parameter handler, wires the views, and sets the UI
     * to match: none highlighted, default highlighted, or the local thumbnail and alpha bar shown
     * for any other file name.
     */
    public void restoreState() {
        if (host != null) {
            watermarkInfo = host.getParamHandler().getWatermark();
        }
        initViews();
        alphaLayout.setVisibility(View.INVISIBLE);
        if (watermarkInfo == null) {
            localImage.setVisibility(View.INVISIBLE);
            localPath = null;
            highlightOption(noneImage, true);
        } else {
            alpha = watermarkInfo.getAlpha();
            alphaSeekBar.setProgress((int) (alpha * 100));
            String path = watermarkInfo.getMediaObject().getMediaPath();
            String name = new File(path).getName();
            // Only the file name is compared, so a picked image that is also named watermark.png
            // is shown as the default option.
            if ("watermark.png".equals(name)) {
                localImage.setVisibility(View.INVISIBLE);
                localPath = null;
                highlightOption(defaultImage, true);
            } else {
                localImage.setVisibility(View.VISIBLE);
                localPath = path;
                highlightOption(localImage, true);
                ImageLoader2.loadUrl(Glide.with(this), localImage, localPath);
                if (listener != null)
                    listener.onLoadingChanged(true);
                alphaLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes the current watermark back to the parameter handler before telling the listener; -1
     * is returned on every call.
     */
    @Override
    public int onBackPressed2() {
        if (host != null)
            host.getParamHandler().setWatermark(watermarkInfo, needsReset);
        if (listener != null) {
            listener.onSure();
        }
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EditorView) {
            host = (EditorView) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_watermark, container, false);
        registerMediaPicker();
        // restoreState calls initViews, so it has to run after rootView is inflated.
        restoreState();
        return rootView;
    }

    /**
     * Showing the panel again starts a new needsReset cycle and matches watermarkInfo, alpha and
     * the option UI to the parameter handler. Unlike restoreState, the none branch also calls
     * applyWatermark(null), which removes any watermark still in the editor video.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden)
            return;
        needsReset = true;
        if (host.getParamHandler().getWatermark() == null) {
            alphaLayout.setVisibility(View.INVISIBLE);
            highlightOption(noneImage, true);
            highlightOption(defaultImage, false);
            highlightOption(localImage, false);
            applyWatermark(null);
            localImage.setVisibility(View.INVISIBLE);
        } else {
            watermarkInfo = host.getParamHandler().getWatermark();
            alpha = watermarkInfo.getAlpha();
            String path = watermarkInfo.getMediaObject().getMediaPath();
            String name = new File(path).getName();
            if ("watermark.png".equals(name)) {
                localImage.setVisibility(View.INVISIBLE);
                localPath = null;
                highlightOption(noneImage, false);
                highlightOption(defaultImage, true);
                highlightOption(localImage, false);
                if (listener != null)
                    listener.onLoadingChanged(true);
            } else {
                localImage.setVisibility(View.VISIBLE);
                localPath = path;
                highlightOption(noneImage, false);
                highlightOption(defaultImage, false);
                highlightOption(localImage, true);
                ImageLoader2.loadUrl(Glide.with(this), localImage, localPath);
                if (listener != null)
                    listener.onLoadingChanged(true);
                alphaLayout.setVisibility(View.VISIBLE);
            }
        }
        // For a picked image the listener is notified once more here, after the branch above has
        // already notified it.
        if (listener != null && watermarkInfo != null) {
            alpha = watermarkInfo.getAlpha();
            String path = watermarkInfo.getMediaObject().getMediaPath();
            String name = new File(path).getName();
            if (!"watermark.png".equals(name))
                listener.onLoadingChanged(true);
        }
    }

    public void setListener(WatermarkListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks to the owner: onSure after confirming, and onLoadingChanged after watermark
     * changes and re-syncs; every call in this class passes true.
     */
    public interface WatermarkListener {
        void onSure();

        void onLoadingChanged(boolean isVisible);
    }

}
