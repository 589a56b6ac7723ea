/*
 * The container inflates one layout holding an OverlayThumbnailsView and forwards data, refresh,
 * selection and time calls to it. It keeps the last time given so refreshKeyFrames can reuse it.
 * At intercept time it checks whether the pointer is on the selected row. If so, it takes the
 * gesture and passes each of its events straight to the rows' onTouchEvent; otherwise normal
 * dispatch runs.
 */
package com.dalmeren.videoedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dalmeren.ui.R;
import com.lansosdk.box.LSOAudioLayer;
import com.lansosdk.box.LSOLayer;
import com.valnero.animation.data.ApngObject;

import java.util.ArrayList;
import java.util.List;

import layer.LayerItem2;
import layer.LayerSelectListener;

/**
 * [叠加层 缩略图容器] Holds the overlay, audio and sticker rows (OverlayThumbnailsView) under the
 * timeline; a touch on the selected row is handed to the rows, as the concat container does.
 */
public class OverlayThmbnailContainer extends LinearLayout {

    private OverlayThumbnailsView thumbnailsView;
    private long currentTimeUs;
    private int interceptState = -1;   // -1 not intercept,   0:intercept

    public OverlayThmbnailContainer(Context context) {
        super(context);
        initViews();
    }

    public OverlayThmbnailContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OverlayThmbnailContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated without a parent; addView then supplies the match-parent size.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.overlay_thumbnal_container, null, false);
        addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        thumbnailsView = rootView.findViewById(R.id.thumbnails_view);
    }

    public void clearSelection() {
        thumbnailsView.clearSelection();
    }

    public void setLayers(List<LSOLayer> layers, List<LSOAudioLayer> audioLayers, ArrayList<ApngObject> apngObjects) {
        thumbnailsView.setLayers(layers, audioLayers, apngObjects);
    }

    /** Same as setLayers: the rows of the given layers and stickers. */
    public void setItems(List<LSOLayer> layers, List<LSOAudioLayer> audioLayers, ArrayList<ApngObject> apngObjects) {
        setLayers(layers, audioLayers, apngObjects);
    }

    public void refresh() {
        thumbnailsView.refresh();
    }

    public void refreshLayers() {
        thumbnailsView.refresh();
    }

    /** Marks the key frames of the selected row again at the last time given. */
    public void refreshKeyFrames() {
        // Uses currentTimeUs, the value from the last setCurrentTime or updateTime.
        thumbnailsView.updateActiveKeyFrames(currentTimeUs);
        thumbnailsView.refresh();
    }

    public void setCurrentTime(long currentTimeUs) {
        this.currentTimeUs = currentTimeUs;
        // Only marks key frames; unlike refreshKeyFrames, nothing is refreshed here.
        thumbnailsView.updateActiveKeyFrames(currentTimeUs);
    }

    public void updateTime(long currentTimeUs) {
        setCurrentTime(currentTimeUs);
    }

    public LayerItem2 getSelectedLayer() {
        return thumbnailsView.getSelectedLayer();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int[] tmp = new int[2];
        // The raw screen point minus the rows' screen position gives the touch in the rows' own
        // coordinates.
        thumbnailsView.getLocationOnScreen(tmp);
        if (thumbnailsView.isTouchingSelection(ev.getRawX() - tmp[0], ev.getRawY() - tmp[1])) {
            // Stops parents from taking the gesture away, such as a scrolling parent on a later
            // move.
            requestDisallowInterceptTouchEvent(true);
            // After intercepting, later events of the gesture come to onTouchEvent, which reads
            // this state; the next gesture is tested again from here.
            interceptState = 0;
            return true;
        }
        interceptState = -1;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (interceptState == 0) {
            // The rest of the gesture goes to the rows, including the up event.
            return thumbnailsView.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void setLayerSelectChangeListener(LayerSelectListener listener) {
        thumbnailsView.setLayerSelectChangeListener(listener);
    }
}
