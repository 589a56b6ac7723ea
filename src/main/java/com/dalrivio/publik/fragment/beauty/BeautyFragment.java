/*
 * Runs a panel of four skin-beauty levels (beauty, whitening, ruddy, detail) that share one seek
 * bar. It serves one of two callers. An OnBeautyListener gets every change, the confirm with its
 * apply-all flag, and the cancel. When no OnBeautyListener is set, a camera BeautyListener is used
 * and previews go straight to RecorderCore. setFilterConfig or keepLevels loads the levels and
 * takes the snapshot that cancel returns to. The type buttons pick which level the bar edits, and
 * bar moves are throttled onto the handler and turned into a SkinBeauty by createBeauty.
 */
package com.dalrivio.publik.fragment.beauty;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vecore.models.VisualFilterConfig;
import com.vecore.recorder.api.RecorderCore;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.camera.model.PlayerController;

import model.BeautyConfig;

/**
 * 美颜面板
 */
public class BeautyFragment extends BaseFragment {
    /**
     * Public and also set by setListener; when non-null it takes previews and the cancel ahead of
     * beautyListener, and both are told on confirm.
     */
    public OnBeautyListener listener;

    public interface OnBeautyListener {
        void onSure(boolean applyAll, VisualFilterConfig.SkinBeauty filter);

        void onChanged(VisualFilterConfig.SkinBeauty filter);

        void onCancel(VisualFilterConfig.SkinBeauty savedBeauty);
    }

    /** What the camera asks of the panel: the face config it keeps, the confirm and the discard. */
    public interface BeautyListener {
        BeautyConfig getConfig();

        void setConfig(BeautyConfig config);

        void onSure();

        void onCancel();
    }

    private BeautyListener beautyListener;
    private PlayerController playerController;

    private boolean hidden = false;
    /**
     * savedBeauty is the snapshot that cancel goes back to; originalBeauty is the config last
     * passed to setFilterConfig, and it is null after a null one.
     */
    private VisualFilterConfig.SkinBeauty savedBeauty, originalBeauty;
    /**
     * Levels run 0..1 from the bar, except detailLevel, which is stored as -0.5..0.5.
     */
    private float beautyLevel;
    private float whiteningLevel;
    private float ruddyLevel;
    private float detailLevel;
    private ExtSeekBar2 seekBar;
    private int selectedType = 1;//1:美颜 2:美白 3:红润 4:细节
    private CheckBox applyAllCheckBox;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };

    /**
     * Sends the current levels to one target only: the OnBeautyListener if one is set, otherwise
     * the recorder.
     */
    private Runnable applyRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onChanged(createBeauty());
            } else if (beautyListener != null) {
                // The camera's panel: the recorder previews the levels itself.
                RecorderCore.enableBeauty(createBeauty());
            }
        }

    };

    /**
     * Builds a new SkinBeauty from the four fields on each call, so every caller gets its own
     * object.
     */
    private VisualFilterConfig.SkinBeauty createBeauty() {
        VisualFilterConfig.SkinBeauty b = new VisualFilterConfig.SkinBeauty(beautyLevel);
        b.setWhitening(whiteningLevel);
        b.setRuddy(ruddyLevel);
        b.setBeautyDetail(detailLevel);
        return b;
    }

    private void initViews() {
        applyAllCheckBox = (CheckBox) findViewById(R.id.cbVolumeApplyToAll);
        // Unchecking is deferred with post onto the view's message queue rather than done during
        // setup.
        applyAllCheckBox.post(new Runnable() {
            @Override
            public void run() {
                applyAllCheckBox.setChecked(false);
            }
        });
        seekBar = (ExtSeekBar2) findViewById(R.id.sb_degree);
        TextView tvBottomTitle = (TextView) findViewById(R.id.tvBottomTitle);
        tvBottomTitle.setText(getString(R.string.camare_fu_beauty));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress at which an apply was last scheduled; it starts at 0.
            private int lastProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Maps progress to 0..1. For example, with max 100, progress 30 gives 0.3,
                    // which is stored as 0.3 for beauty, whitening or ruddy and as -0.2 for
                    // detail.
                    float p = progress / (seekBar.getMax() + 0f);
                    if (selectedType == 1) {
                        beautyLevel = p;
                    } else if (selectedType == 2) {
                        whiteningLevel = p;
                    } else if (selectedType == 3) {
                        ruddyLevel = p;
                    } else if (selectedType == 4) {
                        detailLevel = p - .5f;
                    }
                    // Throttle: an apply is rescheduled only when the bar has moved more than 5
                    // steps since the last scheduled one, and removeCallbacks keeps at most one
                    // pending, 100 ms out. For example, 30 to 34 schedules nothing, while 30 to 36
                    // does.
                    if (Math.abs(lastProgress - progress) > 5) {
                        lastProgress = progress;
                        handler.removeCallbacks(applyRunnable);
                        handler.postDelayed(applyRunnable, 100);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the final level is applied at once and replaces any pending delayed
                // apply, so small last moves skipped by the throttle still land.
                handler.removeCallbacks(applyRunnable);
                handler.post(applyRunnable);
            }
        });
        findViewById(R.id.btn_beauty).setOnClickListener(this::onBeautyClick);
        findViewById(R.id.btn_whitening).setOnClickListener(this::onWhiteningClick);
        findViewById(R.id.btn_ruddy).setOnClickListener(this::onRuddyClick);
        findViewById(R.id.btn_detail).setOnClickListener(this::onDetailClick);
        findViewById(R.id.ivCancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.ivSure).setOnClickListener(this::onSureClick);
        // Starts on the beauty level; the radio check and the bar position are posted, and
        // syncSeekBar reads selectedType when it runs.
        selectedType = 1;
        RadioButton rb = (RadioButton) findViewById(R.id.btn_beauty);
        rb.post(() -> selectRadio(rb));
        seekBar.post(() -> {
            syncSeekBar();
        });
        // hidden takes effect only if setHidden is called before the view is created.
        applyAllCheckBox.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    private void onBeautyClick(View v) {
        selectedType = 1;
        // Shows the stored level for the chosen type; this setProgress is not from the user, so
        // the listener changes no level and schedules no apply.
        seekBar.setProgress((int) (beautyLevel * seekBar.getMax()));
    }

    private void onWhiteningClick(View v) {
        selectedType = 2;
        seekBar.setProgress((int) (whiteningLevel * seekBar.getMax()));
    }

    private void onRuddyClick(View v) {
        selectedType = 3;
        seekBar.setProgress((int) (ruddyLevel * seekBar.getMax()));
    }

    private void onDetailClick(View v) {
        selectedType = 4;
        // 细节取值范围为 -0.5 ~ 0.5
        seekBar.setProgress((int) ((detailLevel + .5f) * seekBar.getMax()));
    }

    private void onCancelClick(View v) {
        // Shares the back path, which asks for confirmation before discarding.
        onBackPressed();
    }

    private void onSureClick(View v) {
        // Both callers are told if both are set; the camera's config is taken from the player
        // controller, when one was given, before its onSure.
        if (listener != null)
            listener.onSure(applyAllCheckBox.isChecked(), createBeauty());
        if (beautyListener != null) {
            if (playerController != null) {
                beautyListener.setConfig(playerController.getBeautyConfig());
            }
            beautyListener.onSure();
        }
    }

    private static void selectRadio(RadioButton rb) {
        rb.setChecked(true);
    }

    /** Puts the bar at the checked choice's level (detail shifted back up by 0.5). */
    private void syncSeekBar() {
        // Ordered to match selectedType 1..4, hence the index minus one below.
        float[] levels = {beautyLevel, whiteningLevel, ruddyLevel, detailLevel + .5f};
        seekBar.setProgress((int) (levels[selectedType - 1] * seekBar.getMax()));
    }

    public static BeautyFragment newInstance() {
        return new BeautyFragment();
    }

    /**
     * Runs only when the user confirms. It reports the snapshot taken in setFilterConfig; the camera's panel goes back
     * to the levels kept when it was opened, for the recorder and the bar, and closes.
     */
    private void onCancelConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (listener != null) {
            listener.onCancel(savedBeauty);
        } else if (beautyListener != null) {
            // Reloading the snapshot makes it originalBeauty and copies it again, which restores
            // the four levels before they go to the recorder and the bar.
            setFilterConfig(savedBeauty);
            RecorderCore.enableBeauty(createBeauty());
            syncSeekBar();
            beautyListener.onCancel();
        }
    }

    /** The camera's panel, as it opens: keeps its levels, to go back to when its changes are discarded. */
    public void keepLevels() {
        // Replaces the snapshot with the levels held now; a later setFilterConfig replaces it
        // again.
        savedBeauty = createBeauty();
    }

    private static void ignoreDialog(DialogInterface dialog, int which) {

    }

    private void showCancelDialog() {
        // The cancel button runs the empty ignoreDialog; only the sure button leads to
        // onCancelConfirm.
        DialogUtils.createAlertDialog(context, context.getString(R.string.dialog_tips), context.getString(R.string.cancel_all_changed), context.getString(R.string.cancel), (dialog, which) -> ignoreDialog(dialog, which), context.getString(R.string.sure), (dialog, which) -> onCancelConfirm(dialog, which), false, null).show();
    }

    public void setFilterConfig(VisualFilterConfig menuItem) {
        // With null, beauty becomes 0, the other three levels become NaN, and the snapshot is
        // built from those values.
        if (null == menuItem) {
            originalBeauty = null;
            beautyLevel = 0;
            whiteningLevel = Float.NaN;
            ruddyLevel = Float.NaN;
            detailLevel = Float.NaN;
            savedBeauty = createBeauty();
            return;
        }
        // Any other filter type is replaced by a SkinBeauty built from its default value;
        // savedBeauty is then taken from copy() of it.
        if (menuItem instanceof VisualFilterConfig.SkinBeauty) {
            originalBeauty = (VisualFilterConfig.SkinBeauty) menuItem;
        } else {
            originalBeauty = new VisualFilterConfig.SkinBeauty(menuItem.getDefaultValue());
        }
        savedBeauty = originalBeauty.copy();
        beautyLevel = originalBeauty.getBeauty();
        whiteningLevel = originalBeauty.getWhitening();
        ruddyLevel = originalBeauty.getRuddy();
        detailLevel = originalBeauty.getBeautyDetail();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.vepub_fragment_beauty, container, false);
        initViews();
        return root;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public int onBackPressed() {
        // Both branches show the confirm dialog and return -1, so back never closes the panel
        // directly.
        if (originalBeauty != null && originalBeauty.getSharpen() > beautyLevel) {
            showCancelDialog();
            return -1;
        }
        showCancelDialog();
        return -1;
    }

    public void setListener(OnBeautyListener listener) {
        this.listener = listener;
    }

    public void setBeautyListener(BeautyListener beautyListener) {
        this.beautyListener = beautyListener;
    }

    /**
     * Read only in onSureClick, where it supplies the camera's config.
     */
    public void setPlayerController(PlayerController playerController) {
        this.playerController = playerController;
    }
}
