/*
 * Shows a draggable tracking box over the editor's preview container and runs motion tracking from
 * it. The tracker stores that box as fractions of the container size; saveTrackRect and
 * applyTrackRect convert to and from pixels. Starting a run builds a VirtualVideo from the
 * editor's scenes and collages and passes it to TrackProcessHelper. Its frame list comes back
 * through runOnUiThread, replaces the tracker's keyframes, and then the panel closes. When the
 * fragment is hidden, the overlay is removed and its box saved; when shown again, the overlay is
 * rebuilt from that saved box.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.TrackToast;
import com.pelvovik.ui.TrackView;
import com.vecore.VirtualVideo;
import com.vecore.models.Scene;

import app.track.TrackProcessHelper;
import app.track.TrackingProcessing;

import app.tracking.TrackFrameParam;
import app.tracking.KeyFrameTracker;

import java.util.List;

import app.edit.callback.TrackPanel;
import app.edit.callback.EditorView;

import dialog.AlertDialogHelper;

import app.media.TimeUtils;

/**
 * Panel for placing a tracking box on the preview and running motion tracking. The host activity
 * must implement both EditorView and TrackPanel, and setTracker must be called before the
 * view is created.
 */
public class TrackFragment extends BaseFragment{

    /**
     * Both this field and `editor` are the host activity, cast in onAttach.
     */
    private TrackPanel trackPanel;
    private TrackView trackView;
    private SeekBar progressSeekBar;
    private FrameLayout container;
    private TextView resetButton;
    private TextView startButton;

    /**
     * Set through setTracker. It holds the saved box, the keyframes and the enable-tracking flag.
     */
    private KeyFrameTracker tracker;
    private EditorView editor;

    private boolean isPad = false;
    /**
     * The box in pixels as it was when the view was built or last reset. onResetClicked compares
     * the current box against it to decide whether to ask before resetting.
     */
    private RectF coreRect=null;

    /**
     * These defaults are replaced by the container's pixel size in initTrackView. They are the
     * divisors and multipliers for every pixel-to-fraction conversion.
     */
    private int videoWidth=720;
    private int videoHeight=1280;
    private TrackingProcessing trackingProcessing;
    private TrackToast loadingToast;
    /**
     * The box as fractions, kept while the fragment is hidden and applied once when it is shown
     * again.
     */
    private RectF savedRect;

    /**
     * Pauses playback, refreshes the tracker against the editor's video, then refreshes the editor
     * so the new keyframes are shown.
     */
    private void syncEditor(){
        editor.onVideoPause();
        tracker.trackerRefresh(editor.getEditorVideo());
        editor.getEditor().refresh();
    }

    /**
     * `container` is reused unless onHiddenChanged has cleared it. Its current width and height
     * become the coordinate space for the box.
     */
    private void initTrackView(){
        trackingProcessing =new TrackingProcessing();
        if(container==null) {
            container = editor.getContainer();
        }
        int width=container.getWidth();
        int height=container.getHeight();
        // The fractions stored in the tracker are therefore relative to the container's pixel
        // size.
        videoWidth=width;
        videoHeight=height;
        trackView = new TrackView(hostContext);
        trackView.setCorePoint(width, height);
        coreRect=null;
        if(tracker!=null) {
            coreRect = new RectF(tracker.getTrackRectF());
        }
        // With no stored box, or an empty one, the box is centered. Otherwise the stored fractions
        // are scaled to pixels. Either way, coreRect takes a copy of the box the view now holds.
        if(coreRect==null||coreRect.isEmpty()){
            trackView.updateCorePoint(width/2, height/2);
            coreRect=new RectF(trackView.getCoreRect());
        }else{
            applyTrackRect(coreRect);
            coreRect=new RectF(trackView.getCoreRect());
        }
        container.addView(trackView);
        // Dragging the edit view stays off while the tracking box takes touches. switch2DragView
        // turns it back on and stops track touches.
        trackPanel.setDragEnabled(false);
        trackView.setCallback(new TrackView.Callback() {
            @Override
            public RectF getEditDragViewRectF() {
                return trackPanel.getEditDragViewRectF();
            }

            @Override
            public void onTouched() {
                trackPanel.setDragEnabled(false);
            }

            @Override
            public void switch2DragView() {
                trackPanel.setDragEnabled(true);
                trackView.unableTrackTouch(true);
            }
        });
        updateTrackBase();
        // Both size pairs passed here are the container's size, since videoWidth and videoHeight
        // were just set from it.
        trackingProcessing.init(videoWidth,videoHeight,width,height);
    }

    private void initButtons(){
        resetButton = (TextView) findView(R.id.btnApplyAll);
        resetButton.setVisibility(View.VISIBLE);
        Drawable drawable = ResourcesCompat.getDrawable(hostContext.getResources(), R.drawable.ic_phone_reset, null);
        if(drawable != null){
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        resetButton.setCompoundDrawables(drawable, null, null, null);
        resetButton.setText(getResources().getString(R.string.reset));
        startButton = (TextView) findView(R.id.tvStart);
        findView(R.id.btnSure).setOnClickListener(this::onSureClicked);
        resetButton.setOnClickListener(this::onResetClicked);
        startButton.setOnClickListener(this::onStartClicked);
    }

    /**
     * Two boxes count as near when their areas differ by less than 100 square pixels and their
     * left edges by less than 10 pixels; a null box is never near. For example, 100x100 against
     * 100x100.5 differ by 50 in area, so they pass if their left edges are 7 pixels apart.
     */
    private boolean isRectNear(RectF left,RectF right){
        return left!=null&&right!=null&&Math.abs(left.width()*left.height()-right.width()*right.height())<100&&Math.abs(left.left-right.left)<10;
    }

    private void onSureClicked(View view) {
        saveTrackRect();
        onBackPressed2();
    }

    private void onResetConfirmed(DialogInterface dialog, int which) {
        resetTracking();
    }

    private void onResetClicked(View view) {
        // The dialog appears only when tracking results exist or the box has moved beyond
        // isRectNear's tolerance. Otherwise the click does nothing.
        if(tracker.isEnableTracking()||!isRectNear(coreRect,trackView.getCoreRect())) {
            AlertDialogHelper.showAlert(hostContext, "",
                            hostContext.getString(R.string.vemultitrack_dialog_reset_tracker),
                            hostContext.getString(R.string.sure))
                    .setPositiveButton((dialog, which) -> onResetConfirmed(dialog,which));
        }
    }

    /**
     * If tracking was already run, the toast asks first, and its onSure starts the new run.
     */
    private void onStartClicked(View view) {
        if (tracker.isEnableTracking()) {
            showLoadingToast();
        } else {
            startTracking();
        }
    }

    /**
     * Runs on the UI thread via dispatchTrackingResult. It clears the keep-screen-on flag that
     * startTracking set. The old keyframes are replaced with one per returned frame, in list
     * order, before the box is saved and the panel closed.
     */
    private void onTrackingFinished(List<TrackFrameParam> data){
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        editor.onVideoPause();
        clearKeyFrames();
        tracker.setEnableTracking(true);
        for (int index = 0, size = data.size(); index < size; index++) {
            TrackFrameParam frameParam = data.get(index);
            tracker.addFrameRect(frameParam.atTime, frameParam.baseRect, frameParam.trackRect,
                    frameParam.dx,
                    frameParam.dy);
        }
        saveTrackRect();
        syncEditor();
        editor.showShelter();
        onBackPressed2();
    }

    private void onFrameListReady(List<TrackFrameParam> data){
        dispatchTrackingResult(data);
    }

    /**
     * Adds a copy() of each scene and of each collage's media object. The aspect ratio is
     * width/height of the editor's video, so 1080x1920 gives 0.5625.
     */
    private VirtualVideo buildVideo(){
        VirtualVideo video= new VirtualVideo();
        for (Scene scene : editor.getSceneList()) {
            video.addScene(scene.copy());
        }
        for (CollageInfo pipInfo : editor.getCollages()) {
            video.addPIPMediaObject(pipInfo.copy().getMediaObject());
        }
        video.setPreviewAspectRatio(editor.getEditor().getVideoWidth() * 1f / editor.getEditor().getVideoHeight());
        return video;
    }

    public static TrackFragment newInstance(){
        return new TrackFragment();
    }

    /**
     * runOnUiThread posts the call when invoked from another thread and runs it immediately on the
     * UI thread, so onTrackingFinished always touches views on the UI thread.
     */
    private void dispatchTrackingResult(final List<TrackFrameParam> frameParams){
        getActivity().runOnUiThread(() -> onTrackingFinished(frameParams));
    }

    private void clearKeyFrames(){
        tracker.clearAllKeyFrame();
    }

    /**
     * Clears the keyframes, disables tracking, resets the box and clears the stored box. coreRect
     * is then set to the reset box, so a second reset does not ask again unless the box has moved.
     */
    private void resetTracking(){
        clearKeyFrames();
        tracker.setEnableTracking(false);
        trackView.reset();
        tracker.setTrackRectF(null);
        syncEditor();
        editor.showShelter();
        coreRect=new RectF(trackView.getCoreRect());
    }

    /**
     * Pixel box to fractions of the container. In a 720x1280 container, a left edge of 180 is
     * stored as 0.25. Nothing is stored if either the view or the tracker is missing.
     */
    private void saveTrackRect(){
        if (trackView != null && tracker != null) {
            RectF trackRect = trackView.getCoreRect();
            tracker.setTrackRectF(new RectF(
                    trackRect.left / videoWidth,
                    trackRect.top / videoHeight,
                    trackRect.right / videoWidth,
                    trackRect.bottom / videoHeight));
        }
    }

    /**
     * Fractions to pixels, the reverse of saveTrackRect. The int casts truncate, so 0.333 of 720
     * gives 239.
     */
    private void applyTrackRect(RectF rectF){
        if (rectF != null) {
            Rect rect = new Rect(
                    (int) (rectF.left * videoWidth),
                    (int) (rectF.top * videoHeight),
                    (int) (rectF.right * videoWidth),
                    (int) (rectF.bottom * videoHeight));
            trackView.updateCoreRect(rect);
        }
    }

    /**
     * The toast is built lazily and set to null on either button, so the next call builds a new
     * one. It can be dismissed by touching outside but not by Back. The isShowing check avoids
     * showing it twice.
     */
    private void showLoadingToast(){
        if (loadingToast == null) {
            loadingToast = new TrackToast.Builder(hostContext)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(true)
                    .setListener(new TrackToast.OnLoadingListener() {
                        @Override
                        public void onCancel() {
                            loadingToast.dismiss();
                            loadingToast = null;
                        }

                        @Override
                        public void onSure() {
                            loadingToast.dismiss();
                            loadingToast = null;
                            startTracking();
                        }
                    })
                    .create();
        }
        if(!loadingToast.isShowing()){
            loadingToast.show();
        }
    }

    /**
     * The box in pixels is the click area. The screen is kept on until onTrackingFinished clears
     * the flag. The start time is the playhead in seconds, and the seek bar's position is passed
     * as a fraction from 0 to 1.
     */
    private void startTracking(){
        editor.onVideoPause();
        trackingProcessing.setClickArea(trackView.getCoreRect());
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        float currentPosition = TimeUtils.toSeconds(editor.getCurrentPosition());
        TrackProcessHelper trackProcessHelper=new TrackProcessHelper(getActivity(), tracker, this::onFrameListReady, trackingProcessing);
        VirtualVideo tempVideo= buildVideo();
        RectF baseRect=trackPanel.getEditDragViewRectF();
        float progress=progressSeekBar.getProgress()*1.0f/progressSeekBar.getMax();
        trackProcessHelper.startTrack(tempVideo,currentPosition,videoWidth,videoHeight,baseRect,progress);
    }

    public TrackView getTrackView(){
        return trackView;
    }

    /**
     * Returns null while the fragment is hidden, because onHiddenChanged clears trackView.
     */
    public RectF getCoreRect(){
        if(trackView !=null){
            return trackView.getCoreRect();
        }
        return null;
    }

    public void setTracker(KeyFrameTracker editTracker){
        tracker = editTracker;
    }

    /**
     * Does nothing when the overlay or the panel is absent.
     */
    public void updateTrackBase(){
        if (trackView != null && trackPanel != null) {
            trackView.setBaseRect(trackPanel.getEditDragViewRectF());
        }
    }

    /**
     * Only unlocks the editor; the overlay stays until the fragment is hidden.
     */
    @Override
    public int onBackPressed2() {
        editor.setLocked(false);
        return -1;
    }

    /**
     * The casts throw ClassCastException if the host does not implement EditorView and TrackPanel.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        instanceTag = "TrackFragment";
        editor = (EditorView)context;
        trackPanel = (TrackPanel)context;
    }

    /**
     * progressSeekBar and the buttons are set up before initTrackView. The container's current
     * size is read there, so it must already be laid out to give a non-zero size.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_pad_edit_track, container, false);
        }else{
            rootView = inflater.inflate(R.layout.fragment_edit_track, container, false);
        }
        TextView titleView = (TextView) findView(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.vemultitrack_tracking));
        progressSeekBar = (SeekBar) findView(R.id.sb_bar);
        initButtons();
        initTrackView();
        return rootView;
    }

    /**
     * Hiding saves the box as fractions, removes the overlay, re-enables dragging and drops the
     * container so it is fetched again. Showing rebuilds the overlay from the tracker's box.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            if(trackView!=null) {
                RectF trackRect = trackView.getCoreRect();
                savedRect=new RectF(
                        trackRect.left / videoWidth,
                        trackRect.top / videoHeight,
                        trackRect.right / videoWidth,
                        trackRect.bottom / videoHeight);
                container.removeView(trackView);
                trackPanel.setDragEnabled(true);
                container=null;
                trackView=null;
            }
        }else{
           initTrackView();
           // This is applied after initTrackView, so the saved box overrides the tracker's box.
           // coreRect still holds the box built from the tracker.
           if(savedRect!=null){
               applyTrackRect(savedRect);
               savedRect=null;
           }
        }
    }

}
