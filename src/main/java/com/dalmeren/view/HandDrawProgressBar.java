/*
 * Builds a time line panel on top of ProgressBar. It inflates a layout, fills the inherited view
 * fields, and adds a scene row as the first child of the track container. The inherited durationUs
 * is set to the later of the sound's length and the last scene end. Every change of scenes, sound
 * or time bars goes through refreshDuration, which also rescales the time bar list; the scene row
 * then re-measures its width from durationUs. While a border is dragged, the scene row edits the
 * shared SceneInfo objects, and it reports to SceneOperationListener only when the finger lifts;
 * panel and edit taps go to ProgressBarListener.
 */
package com.dalmeren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.MediaInfo;
import com.valnero.animation.widget.handdraw.SceneInfo;
import com.valnero.animation.widget.handdraw.TimeRangeInfo;

import java.util.ArrayList;
import java.util.List;

import app.util.ScreenUtils;

/**
 * The hand-draw editor's time line: play/pause and times above a scrolling line that holds the
 * scenes, the sound and (with the panel expanded) the elements' time bars, all at
 * SceneInfo.PIXELS_PER_SECOND with time zero and the end reaching the centre line. Dragging the
 * border between two scenes moves it; a scene squeezed under half a second is merged into the one
 * before it; a long press on a scene asks for its deletion.
 */
public class HandDrawProgressBar extends ProgressBar {

    public interface ProgressBarListener {
        void onEditRequested();

        void onPanelToggled(boolean expanded);
    }

    public interface SceneOperationListener {
        void onScenesChanged(SceneInfo... changedScenes);

        void onScenesMerged(ArrayList<SceneInfo> sceneInfos, String id1, String id2);

        void onSceneLongPress(SceneInfo sceneInfo);
    }

    private TextView panelToggleText;
    private AudioWaveListView audioWaveView;
    private TimeRangeInfoListView timeRangeListView;
    private SceneTrackView sceneTrackView;
    private ProgressBarListener progressBarListener;
    /**
     * Whether the time bar list shows; applyState keeps this field and the list's visibility in
     * step.
     */
    private boolean expanded;
    /**
     * Zero when there is no sound or it can't be read; otherwise a floor for durationUs.
     */
    private long audioDurationUs;

    public HandDrawProgressBar(Context context) {
        super(context);
        bindListeners();
    }

    public HandDrawProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindListeners();
    }

    public HandDrawProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bindListeners();
    }

    @Override
    protected void bindListeners() {
        // The order matters: the views are found and the scene row is added before
        // super.bindListeners and refreshDuration read them. The scenes are still null here, so
        // the first duration comes from the sound alone.
        View layoutView = LayoutInflater.from(getContext()).inflate(R.layout.hand_draw_progress_bar, null, false);
        addView(layoutView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        editIcon = (ImageView) layoutView.findViewById(R.id.playImage);
        currentTimeView = (TextView) layoutView.findViewById(R.id.playTimeText);
        totalTimeView = (TextView) layoutView.findViewById(R.id.totalTimeText);
        scrollView = (CustomHorizontalScrollView) layoutView.findViewById(R.id.scroll_view);
        panelToggleText = (TextView) layoutView.findViewById(R.id.panel_toggle_text);
        audioWaveView = (AudioWaveListView) layoutView.findViewById(R.id.audio_wave_view);
        timeRangeListView = (TimeRangeInfoListView) layoutView.findViewById(R.id.time_range_list_view);
        sceneTrackView = new SceneTrackView(getContext());
        LinearLayout container = (LinearLayout) layoutView.findViewById(R.id.track_container);
        // Index 0 puts the scene row before the layout's own tracks. The width is WRAP_CONTENT,
        // but onMeasure sets it from durationUs.
        container.addView(sceneTrackView, 0, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, ScreenUtils.dpToPx(getContext(), 36)));
        editIcon.setImageDrawable(getResources().getDrawable(R.drawable.edit_off_ico));
        layoutView.findViewById(R.id.key_frame_text).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressBarListener != null) {
                    progressBarListener.onEditRequested();
                }
            }
        });
        panelToggleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through setState so that the listener hears of the change.
                setState(!expanded);
            }
        });
        updatePosition(0);
        super.bindListeners();
        refreshDuration();
    }

    @Override
    protected float getWidthPerSecond() {
        // Overrides the inherited scale, so the scene row, the width and the time bars all share
        // SceneInfo's pixels per second.
        return SceneInfo.PIXELS_PER_SECOND;
    }

    private int sidePadding() {
        // Half the screen at each end lets both time zero and the end scroll to the centre line.
        return ScreenUtils.getScreenWidth(getContext()) / 2;
    }

    public void setUp(boolean expanded, ProgressBarListener listener) {
        // Unlike setState, this never reports the state.
        this.progressBarListener = listener;
        applyState(expanded);
    }

    /** Expands or collapses the panel of the elements' time bars; a change is reported. */
    public void setState(boolean expanded) {
        // Compared before applyState overwrites the field; passing the current state only
        // re-applies the views.
        boolean changed = this.expanded != expanded;
        applyState(expanded);
        if (changed && progressBarListener != null) {
            progressBarListener.onPanelToggled(expanded);
        }
    }

    private void applyState(boolean expanded) {
        this.expanded = expanded;
        timeRangeListView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        panelToggleText.setText(expanded ? R.string.hand_draw_panel_collapse : R.string.hand_draw_panel_expand);
    }

    public void setSceneInfos(ArrayList<SceneInfo> sceneInfos, SceneOperationListener listener) {
        // The list is kept, not copied, so border drags change the caller's SceneInfo objects.
        sceneTrackView.scenes = sceneInfos;
        sceneTrackView.listener = listener;
        refreshScenes();
    }

    public void refreshScenes() {
        // The duration comes first, because the scene row's onMeasure reads it.
        refreshDuration();
        sceneTrackView.requestLayout();
        sceneTrackView.invalidate();
    }

    public void setTimeRangeInfos(ArrayList<TimeRangeInfo> infos, TimeRangeInfoListView.RangeCallback callback) {
        timeRangeListView.setRangeCallback(callback);
        updateTimeRangeInfos(infos);
    }

    public void updateTimeRangeInfos(List<TimeRangeInfo> infos) {
        timeRangeListView.setTimeRangeInfos(infos);
        refreshTimeline();
    }

    public void refreshTimeline() {
        refreshDuration();
        timeRangeListView.requestLayout();
        timeRangeListView.invalidate();
    }

    /** The sound sets the line's length, unless the scenes reach further. */
    public void setAudioPath(String audioPath) {
        // Reset first, so an empty path, or a file that MediaInfo can't prepare, leaves no sound
        // length. aDuration is scaled by 1,000,000: 12.5 gives 12,500,000 µs.
        audioDurationUs = 0;
        if (!TextUtils.isEmpty(audioPath)) {
            MediaInfo info = new MediaInfo(audioPath);
            if (info.prepare()) {
                audioDurationUs = (long) (info.aDuration * 1000000L);
            }
        }
        audioWaveView.setDurationUs(audioDurationUs);
        refreshDuration();
    }

    private void refreshDuration() {
        // E.g. a sound of 8 s and a last scene ending at 10,000 ms give 10,000,000 µs. Every
        // scene's end is compared, so scene order doesn't matter.
        long endUs = audioDurationUs;
        if (sceneTrackView.scenes != null) {
            for (SceneInfo scene : sceneTrackView.scenes) {
                endUs = Math.max(endUs, scene.getEndTimeMs() * 1000L);
            }
        }
        durationUs = endUs;
        totalTimeView.setText("/ " + formatMicros(durationUs));
        // The time bar list gets the same scale, the half-screen padding at both ends, and the
        // length in milliseconds.
        timeRangeListView.setScale(getWidthPerSecond(), sidePadding(), sidePadding(), durationUs / 1000L);
    }

    /** The scenes' row: each scene a block in its colour with its text. */
    private class SceneTrackView extends View {
        /**
         * The shortest scene a border drag may leave before the border, and the length under which
         * the following scene is merged.
         */
        private static final long MIN_SCENE_MS = 500L;
        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GestureDetector gestureDetector;
        private final int edgeTouchWidth;
        /**
         * Set by the outer class; null until setSceneInfos.
         */
        ArrayList<SceneInfo> scenes;
        SceneOperationListener listener;
        private int dragIndex = -1;
        private float downX;
        /**
         * The dragged scene's end at touch down. Moves apply the whole finger offset to it, and
         * finishDrag compares against it to see whether anything changed.
         */
        private long downBorderMs;

        SceneTrackView(Context context) {
            super(context);
            edgeTouchWidth = ScreenUtils.dpToPx(context, 12);
            borderPaint.setColor(0xFF1565C0);
            borderPaint.setStrokeWidth(ScreenUtils.dpToPx(context, 3));
            textPaint.setColor(0xFF212121);
            textPaint.setTextSize(ScreenUtils.dpToPx(context, 12));
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    int index = sceneAt(e.getX());
                    // A long press during a border drag is ignored.
                    if (dragIndex < 0 && index >= 0 && listener != null) {
                        listener.onSceneLongPress(scenes.get(index));
                    }
                }
            });
        }

        private float left(SceneInfo scene) {
            // The scene's pixels are offset by the lead-in padding, the same padding onMeasure
            // adds at each end.
            return sidePadding() + scene.getLeft();
        }

        private float right(SceneInfo scene) {
            return sidePadding() + scene.getRight();
        }

        private int sceneAt(float x) {
            if (scenes != null) {
                for (int i = 0; i < scenes.size(); i++) {
                    // Half-open, so a touch on a shared border belongs to the later scene.
                    if (x >= left(scenes.get(i)) && x < right(scenes.get(i))) {
                        return i;
                    }
                }
            }
            return -1;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // E.g. a screen width of 1080 and 12 s at 100 px a second give 1080 + 1200 = 2280 px.
            int width = (int) (sidePadding() * 2 + durationUs / 1000000f * getWidthPerSecond());
            setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (scenes == null) {
                return;
            }
            float h = getHeight();
            for (SceneInfo scene : scenes) {
                int color;
                try {
                    color = Color.parseColor(scene.getBgColor());
                } catch (RuntimeException e) {
                    color = Color.WHITE;
                }
                fillPaint.setColor(color);
                float l = left(scene);
                float r = right(scene);
                canvas.drawRect(l, 0, r, h, fillPaint);
                canvas.drawLine(r, 0, r, h, borderPaint);
                canvas.drawLine(l, 0, l, h, borderPaint);
                if (!TextUtils.isEmpty(scene.getText())) {
                    canvas.save();
                    canvas.clipRect(l, 0, r, h);
                    // The text starts one edge-touch width in, clear of the border's grab zone,
                    // and is clipped to the block.
                    canvas.drawText(scene.getText(), l + edgeTouchWidth, h / 2 + textPaint.getTextSize() / 3, textPaint);
                    canvas.restore();
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The detector sees every event first so it can time a long press; the switch below
            // still handles the same event.
            gestureDetector.onTouchEvent(event);
            float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dragIndex = -1;
                    if (scenes != null) {
                        for (int i = 0; i < scenes.size(); i++) {
                            // The first scene whose right border lies within edgeTouchWidth of the
                            // finger is taken, so where borders are close together the earlier one
                            // wins.
                            if (Math.abs(x - right(scenes.get(i))) < edgeTouchWidth) {
                                dragIndex = i;
                                downX = x;
                                downBorderMs = scenes.get(i).getEndTimeMs();
                                // Keeps the scrolling parent from taking the drag as a scroll.
                                getParent().requestDisallowInterceptTouchEvent(true);
                                break;
                            }
                        }
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (dragIndex >= 0) {
                        moveBorder(x);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragIndex >= 0) {
                        moveBorder(x);
                        finishDrag();
                    }
                    dragIndex = -1;
                    return true;
                // A cancel reports what was already moved, without a final move.
                case MotionEvent.ACTION_CANCEL:
                    if (dragIndex >= 0) {
                        finishDrag();
                    }
                    dragIndex = -1;
                    return true;
            }
            return true;
        }

        /** The border follows the finger: the scene ends there and the next one begins there. */
        private void moveBorder(float x) {
            SceneInfo scene = scenes.get(dragIndex);
            SceneInfo next = dragIndex + 1 < scenes.size() ? scenes.get(dragIndex + 1) : null;
            // Measured from the down: at 100 px a second, a 50 px move shifts the border by 500
            // ms.
            long border = downBorderMs + (long) ((x - downX) / getWidthPerSecond() * 1000f);
            // Never less than 500 ms after the scene's start. Upward it stops at the next scene's
            // end, so the next scene may shrink to zero. The last scene has no upper limit, and
            // refreshScenes then stretches the time line.
            border = Math.max(scene.getStartTimeMs() + MIN_SCENE_MS, border);
            if (next != null) {
                border = Math.min(next.getEndTimeMs(), border);
                next.setStartTimeMs(border);
            }
            scene.setEndTimeMs(border);
            refreshScenes();
        }

        private void finishDrag() {
            SceneInfo scene = scenes.get(dragIndex);
            SceneInfo next = dragIndex + 1 < scenes.size() ? scenes.get(dragIndex + 1) : null;
            // No report if the border ended where it started or there is no listener.
            if (scene.getEndTimeMs() == downBorderMs || listener == null) {
                return;
            }
            if (next == null) {
                listener.onScenesChanged(scene);
            } else if (next.getDurationMs() < MIN_SCENE_MS) {
                listener.onScenesMerged(scenes, scene.getId(), next.getId());
            } else {
                listener.onScenesChanged(scene, next);
            }
        }
    }
}
