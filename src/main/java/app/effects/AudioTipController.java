/*
 * Adds an AudioTipView to a container and removes it again, keeping its top and height between
 * uses. hide saves the view's current top and height before it closes and detaches the view, and
 * show passes them to the next view it builds. getText and setText reach the live view, so setText
 * belongs between show and hide.
 */
package app.effects;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.pelvovik.ui.AudioTipView;
import com.vecore.base.lib.utils.CoreUtils;

public class AudioTipController {

    public ViewGroup container;
    private int viewTop;
    private int viewHeight;

    //AudioView
    private AudioTipView tipView;

    public AudioTipController(ViewGroup container) {
        this.container = container;
        viewTop = CoreUtils.dpToPixel(65.0f);
        viewHeight = CoreUtils.dpToPixel(150.0f);
    }

    public void hide() {
        if (tipView != null) {
            viewTop = tipView.getViewTop();
            viewHeight = tipView.getViewHeight();
            tipView.close();
            ViewParent parent = tipView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(tipView);
            }
            tipView = null;
        }
    }

    public String getText() {
        return tipView != null ? tipView.getText() : null;
    }

    public void show(boolean isSpeechRecognitionEro, AudioTipView.Callback callback) {
        tipView = new AudioTipView(container.getContext(), null, isSpeechRecognitionEro, viewTop, viewHeight);
        tipView.setCallback(callback);
        // The width is the container width less 80dp, with 40dp margins on each side. At 3x
        // density, a 1080px container gives an 840px view with 120px on each side.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(container.getWidth() - CoreUtils.dpToPixel(80), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = CoreUtils.dpToPixel(40f);
        layoutParams.rightMargin = CoreUtils.dpToPixel(40f);
        container.addView(tipView, layoutParams);
    }

    public void setText(String text) {
        tipView.setText(text);
    }

}
