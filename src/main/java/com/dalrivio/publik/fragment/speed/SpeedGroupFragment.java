/*
 * Hosts a speed editor that swaps two children in one container: a constant-speed SpeedFragment
 * and a curve SpeedCurveFragment, chosen by two radio buttons. setCallbacks and loadSpeedFrom need
 * to run before the view is built, because onCreateView shows a child at once and that child reads
 * speed, holdPitch and host. Sure either sends the constant speed through SpeedCallback or writes
 * the curve child's curve into the host's scene or collage media. Cancel asks for confirmation,
 * then puts back the curve captured at load or reports the loaded speed. Children are dropped in
 * onDestroyView and rebuilt with the next view.
 */
package com.dalrivio.publik.fragment.speed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.VideoOb;
import com.dalrivio.publik.utils.CollageStorage;
import com.dalrivio.publik.utils.DialogUtils;

import app.nordanix.VideoEditorView;

/**
 * @brief 变速窗口
 */
public class SpeedGroupFragment extends BaseFragment {
    /**
     * Set in onAttach; applyCurveInfo uses its editor to refresh the scene or the collage after a
     * curve is written.
     */
    private VideoEditorView hostActivity;
    private SpeedCallback speedCallback;
    /**
     * speed, holdPitch and curveInfo hold the values read by loadSpeedFrom; they seed the
     * constant-speed child and are what cancel restores.
     */
    private float speed;
    /**
     * When true, the bottom menu and divider stay hidden even when setControlsVisible(false)
     * brings the radio group back.
     */
    private boolean bottomMenuHidden = false;
    private RadioButton normalRadio;
    private RadioButton curveRadio;
    private boolean holdPitch;
    /**
     * Non-null means the media already had a curve at load, so cancel reapplies that curve instead
     * of reporting the constant speed.
     */
    private CurveInfo curveInfo;
    private SpeedFragment speedFragment;
    private SpeedCurveFragment curveFragment;
    /**
     * Supplies the scene or collage being edited and is told onSure once a curve has been applied.
     */
    private SpeedCurveFragment.LayerHost host;

    /*
     * 获取曲线速度
     * */
    private CurveInfo getCurveInfo(MediaObject media) {
        // Only a VideoOb tag carries a curve; any other tag, or none, yields null.
        Object object = media.getTag();
        if (object instanceof VideoOb) {
            VideoOb videoOb = (VideoOb) object;
            return videoOb.getCurveInfo();
        }
        return null;
    }

    private void onNormalClicked(View view) {
        showSpeedFragment();
    }

    private void onCurveClicked(View view) {
        showCurveFragment();
    }

    /**
     * true hides the bottom menu, radio group and divider; false always restores the radio group,
     * but restores menu and divider only when bottomMenuHidden is false.
     */
    private void setControlsVisible(final boolean hidden) {
        if (hidden) {
            findViewById(R.id.rlBottomMenu).setVisibility(View.GONE);
            findViewById(R.id.rgSpeed).setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
        } else {
            if (bottomMenuHidden) {
                findViewById(R.id.rlBottomMenu).setVisibility(View.GONE);
                findViewById(R.id.line).setVisibility(View.GONE);
            } else {
                findViewById(R.id.rlBottomMenu).setVisibility(View.VISIBLE);
                findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.rgSpeed).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the edits; nothing is changed.
     */
    private static void onDialogIgnored(final DialogInterface dialogInterface, final int i) {
    }

    private void onCancelConfirmed(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        // If curveInfo is set but host is null, only the dialog closes.
        if (curveInfo != null) {
            if (host != null) {
                applyCurveInfo(curveInfo);
                host.onSure();
            }
        } else if (speedCallback != null) {
            speedCallback.onSpeedCancel(speed, holdPitch);
        }
    }

    private void onCancelButtonClicked(final View view) {
        confirmCancel();
    }

    private void onSureButtonClicked(final View view) {
        // The speed child exists here because both onCreateView and the normal radio show it
        // whenever that radio is checked.
        if (normalRadio.isChecked()) {
            if (speedCallback != null) {
                speedCallback.onSpeedSure(speedFragment.getSpeed(), speedFragment.isHoldPitch());
            }
        } else if (host != null) {
            // In curve mode host.onSure still runs when no curve child exists, leaving the media
            // unchanged.
            if (curveFragment != null) {
                applyCurveInfo(curveFragment.getCurveInfo());
            }
            host.onSure();
        }
    }

    public static SpeedGroupFragment newInstance() {
        Bundle args = new Bundle();
        SpeedGroupFragment fragment = new SpeedGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /*
     *
     * 初始化 载入区域
     * */
    private void showCurveFragment() {
        // Children are reused across radio switches, so flipping between modes does not build new
        // ones until onDestroyView clears them.
        if (curveFragment == null) {
            curveFragment = SpeedCurveFragment.newInstance();
        }
        // Host and control listener are set again on each show so a reused child points at the
        // current host.
        curveFragment.setLayerHost(host);
        curveFragment.setControlListener(hide -> setControlsVisible(hide));
        changeFragment(R.id.fragmentChild, curveFragment);
    }

    private void showSpeedFragment() {
        if (speedFragment == null) {
            speedFragment = SpeedFragment.newInstance();
        }
        // Each show seeds the child with the values from loadSpeedFrom.
        speedFragment.setSpeed(speed, holdPitch);
        speedFragment.setCallback(speedCallback);
        changeFragment(R.id.fragmentChild, speedFragment);
    }

    private void applyCurveInfo(final CurveInfo curve) {
        Scene scene = host.getScene();
        if (scene != null) {

            // Takes media index 0, so the scene needs at least one media.
            MediaObject mediaObject = scene.getAllMedia().get(0);

            SpeedCurveFragment.applyCurve(mediaObject, curve);
            hostActivity.getEditorVideo().updateScene(scene);
        } else {
            // Without a scene the curve goes to the collage media, its speed is recomputed, and
            // the collage is saved back through the editor.
            CollageInfo collageInfo = host.getCollageInfo();
            SpeedCurveFragment.applyCurve(collageInfo.getMediaObject(), curve);
            collageInfo.updateSpeed();
            CollageStorage.updateCollage(hostActivity.getEditorVideo(), collageInfo);
        }
    }

    public void confirmCancel() {
        // The sure button leads to onCancelConfirmed; the other button keeps the edits.
        DialogUtils.createAlertDialog(context, context.getString(R.string.dialog_tips),
            context.getString(R.string.cancel_all_changed),
            context.getString(R.string.cancel),
            SpeedGroupFragment::onDialogIgnored,
            context.getString(R.string.sure),
            this::onCancelConfirmed,
            false, null).show();
    }

    /**
     * Needed before the view is created, since the children receive these when first shown.
     */
    public void setCallbacks(final SpeedCallback speedCallback, final SpeedCurveFragment.LayerHost host) {
        this.speedCallback = speedCallback;
        this.host = host;
    }

    /**
     * Captures speed, pitch flag and any existing curve; call it before the view is built.
     */
    public void loadSpeedFrom(final MediaObject mediaObject) {
        speed = mediaObject.getSpeed();
        holdPitch = mediaObject.getSpeedHoldPitch();
        curveInfo = getCurveInfo(mediaObject);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context is not a VideoEditorView.
        hostActivity = (VideoEditorView) context;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
        final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_speed_group, container, false);
        normalRadio = findViewById(R.id.rbSpeedNormal);
        normalRadio.setOnClickListener(this::onNormalClicked);
        curveRadio = findViewById(R.id.rbSpeedCurve);
        curveRadio.setOnClickListener(this::onCurveClicked);
        // The radio checked in the inflated layout decides which child appears first.
        if (normalRadio.isChecked()) {
            showSpeedFragment();
        } else {
            showCurveFragment();
        }
        findViewById(R.id.rlBottomMenu).setVisibility(bottomMenuHidden ? View.GONE : View.VISIBLE);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the children makes the next view build fresh ones.
        speedFragment = null;
        curveFragment = null;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = findViewById(R.id.tvBottomTitle);
        title.setText(getString(R.string.preview_speed));
        findViewById(R.id.ivCancel).setOnClickListener(this::onCancelButtonClicked);
        findViewById(R.id.ivSure).setOnClickListener(this::onSureButtonClicked);
    }

    @Override
    public int onBackPressed() {
        // In curve mode the curve child sees the back press first; a nonzero result means it
        // handled it, and -1 returns without showing the cancel dialog.
        if (curveRadio != null && curveRadio.isChecked() && curveFragment != null) {
            if (curveFragment.onBackPressed() != 0) {
                return -1;
            }
        }
        // Otherwise back asks for confirmation, the same as the cancel button.
        confirmCancel();
        return super.onBackPressed();
    }
}
