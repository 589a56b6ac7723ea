/*
 * Wraps the layer thumbnail strip in a LinearLayout and forwards selection, layer, refresh, time
 * and listener calls to it. It takes over any touch gesture that lands on one of the strip's trim
 * handles, so that the drag goes straight to the strip.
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
import com.lansosdk.box.LSOLayer;

import layer.LayerItem2;
import layer.LayerSelectListener;

import java.util.List;

/**
 * [拼接多个视频的layer 缩略图容器]
 */
public class ConcatLayersThmbnailContainer extends LinearLayout {

    private ConcatLayersThumbnailsView thumbnailsView;


    public ConcatLayersThmbnailContainer(Context context) {
        super(context);
        initViews();
    }

    public ConcatLayersThmbnailContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ConcatLayersThmbnailContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.concat_layers_thumbnal_container,null,false);
        addView(rootView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        thumbnailsView =rootView.findViewById(R.id.thumbnails_view);
    }

    public void clearSelection(){
        thumbnailsView.clearSelection();
    }

    public void setLayers(List<LSOLayer> layers) {
        thumbnailsView.setLayers(layers);
    }

    public void refresh() {
        thumbnailsView.refresh();
    }

    public void setCurrentTime(long currentTimeUs) {
        thumbnailsView.updateKeyFrames(currentTimeUs);
    }

    public LayerItem2 getSelectedLayer() {
        return thumbnailsView.getSelectedLayer();
    }

    /**
     * Set to 0 when onInterceptTouchEvent takes over a gesture; onTouchEvent resets it to -1 when
     * that gesture ends.
     */
    private int interceptState = -1;   // -1 not intercept,   0:intercept

    /**
     * Raw screen coordinates minus the strip's screen position give strip-local coordinates, the
     * space in which the strip stores its handle rectangles. On a hit, ancestors are told not to
     * intercept, so a scrolling parent cannot take over the drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int[] tmp = new int[2];
        thumbnailsView.getLocationOnScreen(tmp);

        float newX = ev.getRawX();
        float newY = ev.getRawY();

        if (thumbnailsView.isTouchOnHandle(newX - tmp[0], newY - tmp[1])) {
            requestDisallowInterceptTouchEvent(true);
            interceptState = 0;
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a handle gesture is active, every event is passed to the strip's own onTouchEvent.
        // The state is cleared on UP or CANCEL so later gestures go through normal handling again.
        if (interceptState == 0){
            boolean handled = thumbnailsView.onTouchEvent(event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                interceptState = -1;
            }
            return handled;
        }else {
            return super.onTouchEvent(event);
        }

    }

    public void setLayerSelectChangeListener(LayerSelectListener listener) {
        thumbnailsView.setLayerSelectChangeListener(listener);
    }
}
