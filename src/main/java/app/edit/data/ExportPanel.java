/*
 * Drives a collapsible export-settings panel in the editor. The size button and the dimmed
 * background both call toggle, which pauses playback and then either inflates a SettingFragment
 * into the settings container with a slide-in animation, or slides it out and removes the fragment
 * when the animation ends. The fragment reports choices through an ExportController, whose
 * startExport replaces the shared exportInfo and refreshes the button label. Callers then read
 * exportInfo through getVideoConfig or getGifConfig to build the output configuration. The host
 * activity must implement PlaybackSource, which supplies the duration, the scenes and pause
 * control.
 */
package app.edit.data;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.SettingFragment;
import com.pelvovik.model.ExportInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.VideoConfig;

import java.io.File;

import app.edit.callback.ExportController;

import app.edit.callback.PlaybackSource;

import app.media.TimeUtils;

public class ExportPanel {
    private PlaybackSource editorHost;
    private FragmentManager fragmentManager;
    private SettingFragment settingFragment;
    private TextView sizeButton;
    private RelativeLayout settingLayout;
    private View settingBg,closeButton;
    private Activity activity;
    private Drawable arrowDownDrawable, arrowUpDrawable;
    /**
     * Starts with default settings, so the button label and both config getters work before the
     * panel is ever opened. The fragment replaces this object through startExport rather than this
     * class changing it.
     */
    private ExportInfo exportInfo = new ExportInfo();
    /**
     * Passed to SettingFragment.newInstance each time the panel opens, and only set by the
     * constructor.
     */
    private boolean videoMode = true;

    public ExportPanel(Activity act, FragmentManager manager, View root, boolean video) {
        // With any null argument the constructor returns early and every field except exportInfo
        // and videoMode stays null. hide and setButtonVisible test activity, and the config
        // getters test editorHost, for that case.
        if (act == null || manager == null || root == null) return;
        videoMode = video;
        activity = act;
        // Throws ClassCastException if the activity does not implement PlaybackSource.
        editorHost = (PlaybackSource) act;
        fragmentManager = manager;
        sizeButton = root.findViewById(R.id.btn_size);
        sizeButton.setText(exportInfo.getResolution());
        settingLayout = root.findViewById(R.id.rl_setting);
        settingBg = root.findViewById(R.id.setting_bg);
        closeButton = root.findViewById(R.id.btnClose);
        sizeButton.setOnClickListener(this::onSizeClick);
        settingBg.setOnClickListener(this::onBackgroundClick);
        arrowUpDrawable = ContextCompat.getDrawable(act, R.drawable.ic_arrow_up);
        // setCompoundDrawables draws nothing for a drawable without bounds, so each arrow is given
        // bounds equal to its minimum size, once, here.
        arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getMinimumWidth(), arrowUpDrawable.getMinimumHeight());
        arrowDownDrawable = ContextCompat.getDrawable(act, R.drawable.ic_arrow_down);
        arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getMinimumWidth(), arrowDownDrawable.getMinimumHeight());
    }

    private void replaceFragment(int id, Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(id, fragment);
        // commitAllowingStateLoss lets the swap go ahead even after the activity state has been
        // saved, at the cost of the change being lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    private void onSizeClick(View view) {
        toggle();
    }

    private void onBackgroundClick(View view) {
        toggle();
    }

    private void toggle() {
        // Nothing opens or closes while the host duration is below 1, for example with a duration
        // of 0.
        if (editorHost.getDuration() < 1) return;
        editorHost.onVideoPause();
        // Toggle the visibility of the settingLayout
        if (settingLayout.getVisibility() == View.GONE) {
            // A new fragment is built on every opening and is handed the current exportInfo. The
            // controller below closes over this panel, so the fragment writes its choices back
            // through startExport.
            settingFragment = SettingFragment.newInstance(videoMode);
            settingFragment.setExportInfo(exportInfo);
            settingFragment.setExportController(new ExportController() {

                @Override
                public float getProgress() {
                    // Returns the smallest per-scene value of size in megabytes × 8 × 1000 divided
                    // by the trimmed duration, capped at 100. Example: a 10 MB file with a trimmed
                    // duration value of 8000 gives 80000 / 8000 = 10, which replaces 100. A zero
                    // duration yields Infinity or NaN, neither of which compares below cbr, so
                    // such a scene does not lower the result. Only the first media of each scene
                    // is measured.
                    float cbr = 100.0f;
                    if (editorHost.getSceneList() != null) {
                        for (int i = 0; i < editorHost.getSceneList().size(); i++) {
                            MediaObject mediaObject = editorHost.getSceneList().get(i).getAllMedia().get(0);
                            float size = TimeUtils.toMegabytes(new File(mediaObject.getMediaPath()).length(), null);
                            float duration = TimeUtils.toInt(mediaObject.getTrimEnd() - mediaObject.getTrimStart());
                            float videoSize = size * 8.0f * 1000.0f;
                            float calcCbr = videoSize / duration;
                            if (calcCbr < cbr) cbr = calcCbr;
                        }
                    }
                    return cbr;
                }

                @Override
                public void startExport(ExportInfo info) {
                    // The assignment must come before updateSizeText, because that method reads
                    // the field, not its argument, for the GIF side and the resolution.
                    exportInfo = info;
                    updateSizeText(info);
                }

                @Override
                public int getDuration() {
                    return editorHost.getDuration();
                }

                @Override
                public void onHide() {
                    // Lets the fragment close the panel through the same path as the button, so
                    // the arrow, the background and the close button are restored together.
                    toggle();
                }
            });
            replaceFragment(R.id.rl_setting, settingFragment);

            sizeButton.setCompoundDrawables(null, null, arrowUpDrawable, null);
            // On pads the button background stays as it is and only the arrow flips.
            if (!SdkEntry.getSdkService().getUIConfig().isPad()) {
                sizeButton.setBackgroundResource(R.drawable.bg_edit_export_3);
            }
            settingLayout.setVisibility(View.VISIBLE);
            settingBg.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.top_in);
            settingLayout.startAnimation(animation);
            // The close button is hidden while the panel is open and is shown again when it
            // closes.
            if (closeButton != null) closeButton.setVisibility(View.GONE);
        } else {
            sizeButton.setCompoundDrawables(null, null, arrowDownDrawable, null);
            if (!SdkEntry.getSdkService().getUIConfig().isPad()) {
                sizeButton.setBackgroundResource(R.drawable.bg_edit_export_4);
            }
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.top_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (settingFragment != null) {
                        fragmentManager.beginTransaction().
                                remove(settingFragment).commitAllowingStateLoss();
                        settingFragment = null;
                    }
                    settingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            settingLayout.startAnimation(animation);
            // The dimmed background disappears at once, while the container is still animating
            // out.
            settingBg.setVisibility(View.GONE);
            if (closeButton != null) closeButton.setVisibility(View.VISIBLE);
        }
    }

    public VideoConfig getVideoConfig() {
        if (editorHost == null) return new VideoConfig();
        // The first argument selects GIF output: false here and true in getGifConfig. The host's
        // current playback progress and a black background are passed along.
        return exportInfo.getVideoConfig(false, editorHost.getProgress(), Color.BLACK);
    }

    /**
     * Returns the current export settings.
     */
    public ExportInfo getExportInfo() { return exportInfo; }

    public VideoConfig getGifConfig() {
        if (editorHost == null) return new VideoConfig();
        return exportInfo.getVideoConfig(true, editorHost.getProgress(), Color.BLACK);
    }

    /**
     * Returns 1 when an open panel was told to close, and 0 when nothing was open or the
     * constructor returned early, so callers can tell whether anything was closed.
     */
    public int hide() {
        if (activity != null && settingLayout.getVisibility() == View.VISIBLE) {
            toggle();
            return 1;
        }
        return 0;
    }

    /**
     * Updates the text of the size button based on the current export mode and resolution.
     *
     * @param info The export settings.
     */
    public void updateSizeText(ExportInfo info) {
        if (info.isGIFMode()) {
            int gifLevel = exportInfo.getMinGIFSide();
            // Only 640 and 320 have their own labels; any other minimum GIF side, such as 480,
            // shows the 240p label.
            if (gifLevel == 640) {
                sizeButton.setText(R.string.vemultitrack_export_rb_gif_640p);
            } else if (gifLevel == 320) {
                sizeButton.setText(R.string.vemultitrack_export_rb_gif_320p);
            } else {
                sizeButton.setText(R.string.vemultitrack_export_rb_gif_240p);
            }
        } else {
            sizeButton.setText(exportInfo.getResolution());
        }
    }

    /**
     * Set visibility of the size button
     *
     * @param visible Whether the button should be visible.
     */
    public void setButtonVisible(boolean visible) {
        // Uses INVISIBLE rather than GONE, so the button keeps its space in the layout.
        if (activity != null)
            sizeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
