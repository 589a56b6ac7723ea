package com.dalrivio.publik.ui.edit;

import android.content.Context;
import android.util.AttributeSet;

import com.dalrivio.publik.ui.widgets.TimeHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.vecore.models.Scene;

import java.util.List;

import listeners.PositionProvider;

/**
 * The frames line of the capture screen: the scenes' frames along the timeline (drawn by
 * {@link ThumbNailLineGroup} in its plain form), with the owner that it asks for the scenes and the
 * scroller, and the position that it follows.
 */
public class ThumbNailLineGrop extends ThumbNailLineGroup {

    /** What the line's owner answers and is told. */
    public interface ThumbnailListener {
        List<Scene> getSceneList();

        void onProgressChanged(boolean scroll, int outTime);

        TimeHorizontalScrollView getScroll();

        void onSeekTo(int startTime);

        void onLeftMarginChanged(int offset);

        boolean isShowMenu();

        void onScene(int scene);

        void onRefresh();

        void onTransition(int transition);
    }

    private ThumbnailListener thumbnailListener;
    private PositionProvider callBack;
    private boolean moveLong;

    public ThumbNailLineGrop(Context context) {
        this(context, null);
    }

    public ThumbNailLineGrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBase(true);
    }

    public void setListener(ThumbnailListener listener) {
        thumbnailListener = listener;
        if (listener != null && listener.getSceneList() != null) {
            setSceneList(listener.getSceneList());
        }
    }

    /** Where the playback stands, for the frames in view. */
    public void setCallBack(PositionProvider provider) {
        callBack = provider;
    }

    /** Whether a long press may move the line (off while a scroll or drag runs). */
    public void setMoveLong(boolean moveLong) {
        this.moveLong = moveLong;
    }


    /** The line's width changed with the zoom: frames are placed and read again. */
    public void updateZoom() {
        zoomChange();
        if (thumbnailListener != null) {
            thumbnailListener.onRefresh();
        }
    }

    public void recycle() {
        recycler();
        thumbnailListener = null;
        callBack = null;
    }
}
