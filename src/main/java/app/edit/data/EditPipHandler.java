/*
 * Edits picture-in-picture overlays (CollageInfo entries) in the video editor. Selecting an
 * overlay loads its normalized show rectangle or its four corner points into a drag view, scaled
 * to the player container. Drag callbacks convert pixel geometry back to container fractions,
 * write it into the MediaObject, record a keyframe and notify an EditCallback. Menu actions (copy,
 * split, delete, mirror, rotate, reset, morph, freeze frame, cutout snapshot) open an edit step
 * with ParamHandler.beginEdit using id 5, and several close it with endEdit(5). Freeze-frame
 * rendering runs on a one-thread executor and snapshots run through ThreadPoolUtils; both report
 * back through a Handler keyed by two message codes. bindDragView, setListener and selectCollage
 * must run before the actions that dereference the drag view, callback or selection, and release
 * stops the handler and executor.
 */
package app.edit.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.FlipType;
import com.vecore.models.MaskObject;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;
import com.vecore.models.caption.CaptionExtObject;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.edit.callback.EditorView;

import app.media.TimeUtils;
import app.media.BitmapSaver;
import app.media.PathUtils2;
import app.media.DialogUtils;
import app.editor.VideoObTags;
import app.editor.MediaObjectHelper;

/**
 * Holds one selection at a time in selectedCollage, selectedMedia and selectedIndex; selectCollage
 * replaces all three, while the edit actions and the drag listener read and update them.
 */
public class EditPipHandler {
    private final Context context;
    private final EditorView player;
    private final ParamHandler paramHandler;
    private final EditDataHelper collageHelper;
    /**
     * When false, bindDragView paints the drag frame white.
     */
    private final boolean frameVisible;
    private EditDragMediaView dragView;
    private DragBorderLineView borderLineView;
    private ImageView lockButton;
    /**
     * Currently edited overlay; null means nothing is selected, and copy, freeze, split, reset and
     * commitChange return early in that case.
     */
    private CollageInfo selectedCollage;
    /**
     * Stays -1 unless selectCollage found both a collage and its media at the requested index.
     */
    private int selectedIndex = -1;
    /**
     * Cached media of the selection; mirror, rotate and onPointFChange reload it from
     * selectedCollage, while freezeFrame, toggleMorph and resetTransform use the value left by the
     * last selection or drag.
     */
    private MediaObject selectedMedia;
    /**
     * 为 true 时 updateVisibility 不再显示编辑框
     */
    private boolean editHidden = false;

    private EditCallback callback;

    /**
     * Code for a snapshot bitmap posted by snapshotClip; msgFreeze carries the saved freeze-frame
     * path (or null) from saveFreezeFrame.
     */
    private final int msgSnapshot = 12;
    private final int msgFreeze = 13;
    private Handler uiHandler;
    /**
     * Single worker for freeze-frame rendering, built in createExecutor and shut down in release.
     */
    private ThreadPoolExecutor executor;

    /**
     * Receiver for results and state changes; several methods call it without a null check, so
     * setListener is expected to run first.
     */
    public interface EditCallback {
        /**
         * Receives the overlay snapshot from snapshotClip, delivered 200 ms after it was taken.
         */
        void onFrameCaptured(Bitmap frameBitmap);

        /**
         * Called after a freeze frame is inserted or fails to load, and after deleteCollage even
         * when nothing was selected.
         */
        void onCollageAdded();

        void onEdited();

        /**
         * Reports whether updateVisibility showed (true) or hid (false) the drag view.
         */
        void onEditVisibilityChanged(boolean show);
    }

    public EditPipHandler(Context context, boolean frameVisible, EditorView p) {
        this.context = context;
        player = p;
        paramHandler = player.getParamHandler();
        collageHelper = new EditDataHelper(p);

        this.frameVisible = frameVisible;
        // Handler(Callback) binds to the looper of the constructing thread, so worker results are
        // applied to the views and model on that thread.
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                int what = msg.what;
                // The bitmap goes to the callback and the edit views are hidden, but only when a
                // callback is set.
                if (what == msgSnapshot) {
                    if (null != callback) {
                        final Bitmap bitmap = (Bitmap) msg.obj;
                        callback.onFrameCaptured(bitmap);
                        dragView.setVisibility(View.GONE);
                        lockButton.setVisibility(View.GONE);
                    }
                } else if (what == msgFreeze) {
                    // A null or empty path means the snapshot or the save failed, which falls
                    // through to the error toast.
                    String outFile = (String) msg.obj;
                    if (!TextUtils.isEmpty(outFile)) {
                        // Within 100 ms of the overlay start, the whole overlay moves 3 seconds
                        // later on the timeline to make room for the 3-second still inserted at
                        // the playhead.
                        if (player.getCurrentPosition() - selectedCollage.getStart() < 100) {
                            selectedCollage.updateLineTime(TimeUtils.msToSeconds(selectedCollage.getStart()) + 3, TimeUtils.msToSeconds(selectedCollage.getEnd()) + 3);
                        } else if (selectedCollage.getEnd() - player.getCurrentPosition() > 100) {
                            CollageInfo info = selectedCollage.copy();
                            info.setId(TimeUtils.newId());
                            info.updateTrimTime(TimeUtils.msToSeconds(player.getCurrentPosition()), TimeUtils.msToSeconds(info.getEnd()));
                            info.updateLineTime(TimeUtils.msToSeconds(player.getCurrentPosition()) + 3, TimeUtils.msToSeconds(info.getEnd()) + 3);
                            selectedCollage.updateTrimTime(TimeUtils.msToSeconds(selectedCollage.getStart()), TimeUtils.msToSeconds(player.getCurrentPosition()));
                            ArrayList<CollageInfo> infos = new ArrayList<>();
                            infos.add(selectedCollage);
                            infos.add(info);
                            DataManager.updateCollage(player.getEditorVideo(), infos);
                            player.getParamHandler().addSplitCollage(info);
                        }
                        // The still is a 3-second image placed at the playhead, copying angle,
                        // rect and a copy of the mask from selectedMedia so that it sits where the
                        // source overlay was.
                        Scene scene = VirtualVideo.createScene();
                        MediaObject mediaObject = null;
                        try {
                            mediaObject = new MediaObject(outFile);
                            mediaObject.setIntrinsicDuration(3);
                            mediaObject.setClearImageDefaultAnimation(true);
                            mediaObject.setTimelineRange(TimeUtils.msToSeconds(player.getCurrentPosition()), TimeUtils.msToSeconds(player.getCurrentPosition()) + 3);
                            mediaObject.setShowAngle(selectedMedia.getShowAngle());
                            mediaObject.setShowRectF(selectedMedia.getShowRectF());
                            MaskObject object = selectedMedia.getMaskObject();
                            if (null != object) {
                                mediaObject.setMaskObject(object.copy());
                            }


                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                        // The collage is only added when the MediaObject was built; onCollageAdded
                        // fires either way.
                        if (null != mediaObject) {
                            scene.addMedia(mediaObject);
                            CollageInfo info = new CollageInfo(mediaObject, null, null);
                            IPip ipip = player.getParamHandler().addCollage(info, false);
                            DataManager.upInsertCollage(player.getEditorVideo(), info, ipip);
                            player.selectScene(info.getId());
                        }
                        callback.onCollageAdded();
                    } else {
                        Toast.makeText(context, context.getString(R.string.error_freeze_failure), Toast.LENGTH_SHORT).show();

                    }
                    // Closes the loading dialog opened by freezeFrame, on success and on failure
                    // alike.
                    DialogUtils.dismissLoading();

                }
                // Returning false lets Handler.handleMessage run as well, which does nothing for a
                // plain Handler.
                return false;
            }
        });
        createExecutor();
    }

    /**
     * One core thread and an unbounded queue make freeze jobs run one at a time in submission
     * order. The only rejection comes after shutdown, and DiscardPolicy drops such a job silently.
     */
    private void createExecutor() {
        executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());
    }


    /**
     * True when the angle, brought into 0..359, is within 45° of 90 or of 270, so -90 counts as
     * 270. For example, 100 and 450 give true, while 180 gives false.
     */
    private boolean isQuarterTurned(MediaObject mediaObject) {
        int angle = TimeUtils.normalizeAngle(mediaObject.getShowAngle());
        if (Math.abs(angle - 90) > 45) {
            int angle90 = +angle - 270;

            return !(Math.abs(angle90) > 45);

        }
        return true;
    }

    /**
     * Runs on the executor thread. It renders the frame t seconds into the scene, saves it as a
     * temporary JPEG and posts the path, or null on failure, as msgFreeze. The bitmap's short side
     * is the export minimum side, and the long side is scaled by the aspect ratio; the int
     * compound assignment truncates. With a minimum of 720 and 1920x1080 media, ratio 1.777 gives
     * 1280x720; with 1080x1920 media, ratio 0.5625 is not above 1, giving 720x1280.
     */
    private void saveFreezeFrame(Scene scene, float t) {
        int minSize = SdkEntry.getSdkService().getExportConfig().getVideoMinSide();
        float ratio = selectedMedia.getWidth() * 1.0f / selectedMedia.getHeight();
        if (ratio > 1.0) {
            minSize *= ratio;
        }
        Bitmap bmp = Bitmap.createBitmap(minSize, (int) (minSize / ratio), Bitmap.Config.ARGB_8888);

        VirtualVideo virtualVideo = new VirtualVideo();
        virtualVideo.addScene(scene);
        // The time is clamped into 0..scene duration, so a playhead before the clip start or past
        // its end still yields a frame.
        boolean success = virtualVideo.getSnapshot(context, Math.min(Math.max(0f, t), scene.getDuration()), bmp, true);
        virtualVideo.release();

        String outFile = null;
        if (success) {
            Bitmap flipBitmap = null;
            Matrix matrix = new Matrix();
            matrix.postTranslate(bmp.getWidth(), 0);
            // If the transformed copy runs out of memory, the untransformed bitmap is saved
            // instead.
            try {
                flipBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            outFile = PathUtils2.getTempPath("freeze", "jpg");
            if (null != flipBitmap) {

                BitmapSaver.save(flipBitmap, outFile);
            } else {
                BitmapSaver.save(bmp, outFile);
            }
        }
        // The source bitmap is recycled once saved, so only the file path leaves this method.
        bmp.recycle();
        Message message = Message.obtain();
        message.what = msgFreeze;
        message.obj = outFile;
        // Read into a local because release can null uiHandler from another thread; after release
        // the result is dropped.
        Handler handler = uiHandler;
        if (null != handler) {
            handler.sendMessage(message);
        }
    }


    /**
     * Opens an edit step labelled with the cutout string; it is posted after every snapshot
     * attempt, successful or not.
     */
    private void showCutoutHint() {
        player.getParamHandler().beginEdit(context.getString(R.string.cutout), 5);
    }

    /**
     * Runs on a ThreadPoolUtils thread. It renders a copy of the media alone in a temporary
     * project, with its timeline starting at 0 and no show rect, into a bitmap as large as the
     * overlay appears on screen. For example, a rect 0.5 wide in a 1080 px container gives 540 px.
     */
    private void snapshotClip(final MediaObject mediaObject) {//虚拟重开工程，截屏
        VirtualVideo virtualVideo = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        MediaObject clone = mediaObject.copy();
        clone.setTimelineRange(0, clone.getDuration());
        clone.setShowRectF(null);
        scene.addMedia(clone);
        virtualVideo.addScene(scene);


        int width = (int) (mediaObject.getShowRectF().width() * player.getContainer().getWidth());
        int height = (int) (mediaObject.getShowRectF().height() * player.getContainer().getHeight());
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int time = player.getCurrentPosition();
        // Media-local time is the playhead in seconds minus the media's timeline start, clamped at
        // 0 so a playhead before the start takes the first frame.
        float localTime = Math.max(0, TimeUtils.msToSeconds(time) - mediaObject.getTimelineFrom());
        boolean success = virtualVideo.getSnapshot(context, localTime, bmp);

        if (success) {
            Message message = uiHandler.obtainMessage(msgSnapshot, bmp);
            uiHandler.sendMessageDelayed(message, 200);
        }
        // Posted regardless of success, so the cutout edit step starts even when no bitmap is
        // delivered.
        uiHandler.post(() -> showCutoutHint());
        virtualVideo.release();
    }

    private void onLockButtonClick(View v) {
        showLockPopup();
    }

    /**
     * Lock toggles only change drag view behaviour; no model value is touched.
     */
    private void onLockSizeChanged(CompoundButton buttonView, boolean isChecked) {
        dragView.setLockSize(isChecked);
    }

    private void onLockAngleChanged(CompoundButton buttonView, boolean isChecked) {
        dragView.setLockAngle(isChecked);
    }

    /**
     * Undoes the 0.6 window dimming applied by showLockPopup; it is installed as the popup's
     * dismiss listener.
     */
    private void restoreWindowAlpha() {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 1f;
        window.setAttributes(params);
    }

    /**
     * Shows size and angle lock checkboxes seeded from the drag view's current state. The host
     * window is dimmed to 0.6 alpha until the popup is dismissed, which requires the context to be
     * an Activity. The negative offsets place the 140x200 dp popup 90 dp left of the lock button
     * and 225 dp up from its bottom.
     */
    private void showLockPopup() {
        PopupWindow popupWindow = new PopupWindow();

        View view = LayoutInflater.from(context).inflate(R.layout.popup_lock, null);
        CheckBox sizeBox = (CheckBox) view.findViewById(R.id.cb_size);
        CheckBox angleBox = (CheckBox) view.findViewById(R.id.cb_angle);
        sizeBox.setChecked(dragView.isLockSize());
        angleBox.setChecked(dragView.isLockAngle());
        sizeBox.setOnCheckedChangeListener((buttonView, isChecked) -> onLockSizeChanged(buttonView, isChecked));
        angleBox.setOnCheckedChangeListener((buttonView, isChecked) -> onLockAngleChanged(buttonView, isChecked));
        popupWindow.setContentView(view);
        popupWindow.setWidth(CoreUtils.dip2px(context, 140));
        popupWindow.setHeight(CoreUtils.dip2px(context, 200));

        popupWindow.setAnimationStyle(R.style.vemultitrack_popup);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.6f;
        window.setAttributes(params);
        popupWindow.setOnDismissListener(() -> restoreWindowAlpha());

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(lockButton, -CoreUtils.dip2px(context, 90), -CoreUtils.dip2px(context, 225));

    }

    /**
     * Gives a 40 ms buzz as snap feedback, using VibrationEffect from API 26 and the older
     * duration call below that.
     */
    private void vibrateShort() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(40);
        }
    }

    /**
     * Hit test for a tap. The point is normalized by container size, and overlays are scanned from
     * the last list entry to the first, so the last entry wins where several overlap. Only
     * overlays whose start..end includes the playhead (inclusive) are tested. The point is rotated
     * by the negative overlay angle about the rect center, which undoes the rotation so the
     * unrotated rect can be tested. A tap at the rect center hits at any angle.
     */
    private boolean selectCollageAt(float x, float y) {
        ArrayList<CollageInfo> collageInfoList = player.getParamHandler().getCollageList();
        int current = player.getCurrentPosition();
        float points[] = new float[]{x / player.getContainer().getWidth(), y / player.getContainer().getHeight()};
        for (int i = collageInfoList.size() - 1; i >= 0; i--) {
            CollageInfo collageInfo = collageInfoList.get(i);
            if (collageInfo.getStart() <= current && collageInfo.getEnd() >= current) {
                RectF rectF = collageInfo.getMediaObject().getShowRectF();
                Matrix matrix = new Matrix();
                matrix.setRotate(-collageInfo.getMediaObject().getAngle(), rectF.centerX(), rectF.centerY());
                float[] dst = new float[2];
                matrix.mapPoints(dst, points);
                if (rectF.contains(dst[0], dst[1])) {
                    player.selectScene(collageInfo.getId());
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Queued on the single-thread executor, so repeated freeze requests render one after another.
     */
    private void runFreezeAsync(float t, Scene scene) {
        executor.execute(() -> saveFreezeFrame(scene, t));
    }

    public MediaObject getSelectedMediaObject() {
        if (null == selectedCollage) {
            return null;
        } else {
            return selectedCollage.getMediaObject();
        }
    }

    /**
     * Sets editHidden so that later updateVisibility calls keep the views hidden until
     * selectCollage clears the flag.
     */
    public void hideEditViews() {
        dragView.setVisibility(View.GONE);
        borderLineView.setVisibility(View.GONE);
        lockButton.setVisibility(View.GONE);
        editHidden = true;
    }

    public boolean isAngleLocked() {
        return dragView.isLockAngle();
    }

    public boolean isSizeLocked() {
        return dragView.isLockSize();
    }

    /**
     * Duplicates the selection with a new id at the playhead, lasting the media's duration but cut
     * at the project end. For example, playhead 8 s, media 5 s and project 10 s give a line of
     * 8..10 s. The copy is added and then selected.
     */
    public boolean copyCollage() {
        if (null == selectedCollage) {
            return false;
        }
        player.getParamHandler().beginEdit(context.getString(R.string.edit_menu_copy), 5);
        CollageInfo info = selectedCollage.copy();
        info.setId(TimeUtils.newId());
        float start = TimeUtils.msToSeconds(player.getCurrentPosition());
        float end = TimeUtils.msToSeconds(player.getCurrentPosition()) + selectedCollage.getMediaObject().getDuration();
        if (end > TimeUtils.msToSeconds(player.getDuration())) {
            end = TimeUtils.msToSeconds(player.getDuration());
        }
        info.updateLineTime(start, end);

        DataManager.upInsertCollage(player.getEditorVideo(), info);
        player.getParamHandler().addCollage(info, true);
        player.selectScene(info.getId());
        return true;
    }

    /**
     * Snapshots only when the playhead lies inside the selected overlay, bounds included;
     * selectedCollage must be set because it is read here.
     */
    public void snapshotClipAsync(MediaObject mediaObject) {
        if (null == mediaObject) {
            return;
        }

        if (player.getCurrentPosition() - (selectedCollage.getStart()) >= 0
                && selectedCollage.getEnd() - player.getCurrentPosition() >= 0) {
            ThreadPoolUtils.executeEx(() -> snapshotClip(mediaObject));
        }
    }

    /**
     * Hides and resets the drag view even when nothing is selected, and notifies the callback in
     * both cases. It returns false only when there was no selection. selectedMedia keeps the
     * deleted overlay's media.
     */
    public boolean deleteCollage() {
        dragView.setVisibility(View.GONE);
        lockButton.setVisibility(View.GONE);
        dragView.reset();
        boolean deleted = true;
        if (null != selectedCollage) {
            DataManager.removeCollage(player.getEditorVideo(), selectedCollage);
            paramHandler.removeCollage(selectedCollage, true);
            player.getEditor().refresh();
            selectedCollage = null;
        } else {
            deleted = false;
        }

        if (null != callback) {
            callback.onCollageAdded();
        }
        return deleted;
    }

    /**
     * Toggles horizontal mirroring, after seeking the playhead into the overlay. When
     * isQuarterTurned holds, HORIZONTAL or VERTICAL becomes NONE and anything else becomes
     * HORIZONTAL. Otherwise HORIZONTAL and NONE swap, and VERTICAL and VERTICAL_HORIZONTAL swap.
     * For example, an unrotated overlay flipped VERTICAL becomes VERTICAL_HORIZONTAL.
     */
    public void mirrorHorizontal() {
        player.getParamHandler().beginEdit(context.getString(R.string.edit_menu_mirror_h), 5);
        clampPlayhead();
        selectedMedia = selectedCollage.getMediaObject();
        FlipType currentFlip = selectedMedia.getFlipType();
        if (isQuarterTurned(selectedMedia)) {
            if (FlipType.FLIP_TYPE_HORIZONTAL == currentFlip) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else if (FlipType.FLIP_TYPE_VERTICAL == currentFlip) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            }
        } else {
            if (FlipType.FLIP_TYPE_VERTICAL == currentFlip) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == currentFlip) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            } else if (FlipType.FLIP_TYPE_HORIZONTAL == currentFlip) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            }
        }

        selectedMedia.refresh();
        player.getEditor().refresh();
        player.getParamHandler().endEdit(5);
    }

    /**
     * Mirror image of mirrorHorizontal with the axes exchanged. When quarter-turned, VERTICAL or
     * HORIZONTAL becomes NONE and anything else becomes VERTICAL. Otherwise VERTICAL and NONE
     * swap, and HORIZONTAL and VERTICAL_HORIZONTAL swap.
     */
    public void mirrorVertical() {
        player.getParamHandler().beginEdit(context.getString(R.string.edit_menu_mirror_v), 5);
        clampPlayhead();
        selectedMedia = selectedCollage.getMediaObject();
        FlipType currentFlip = selectedMedia.getFlipType();
        if (isQuarterTurned(selectedMedia)) {
            if (FlipType.FLIP_TYPE_VERTICAL == currentFlip) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else if (FlipType.FLIP_TYPE_HORIZONTAL == currentFlip) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            }
        } else {
            if (FlipType.FLIP_TYPE_HORIZONTAL == currentFlip) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == currentFlip) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            } else if (FlipType.FLIP_TYPE_VERTICAL == currentFlip) {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else {
                selectedMedia.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            }
        }
        selectedMedia.refresh();
        player.getEditor().refresh();
        player.getParamHandler().endEdit(5);
    }

    /**
     * Starts an asynchronous freeze frame and returns true once it is queued; the outcome arrives
     * later as msgFreeze. The render uses a fresh MediaObject from the same path with the same
     * speed. The time passed is the playhead in seconds minus selectedMedia's timeline start.
     */
    public boolean freezeFrame() {
        if (null == selectedCollage) {
            return false;
        }
        player.getParamHandler().beginEdit(context.getString(R.string.edit_menu_freeze), 5);
        DialogUtils.showLoading(context, context.getString(R.string.isloading));
        Scene scene = VirtualVideo.createScene();
        MediaObject mediaObject = null;
        try {
            mediaObject = new MediaObject(selectedCollage.getMediaObject().getMediaPath());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // A path that cannot be loaded closes the loading dialog and reports failure without
        // queueing work.
        if (null == mediaObject) {
            DialogUtils.dismissLoading();
            return false;
        }

        mediaObject.setSpeed(selectedCollage.getMediaObject().getSpeed());
        scene.addMedia(mediaObject);
        runFreezeAsync(TimeUtils.msToSeconds(player.getCurrentPosition()) - selectedMedia.getTimelineFrom(), scene);
        return true;
    }

    /**
     * Switches the selection between rect mode and four-point mode, based on isImportMorph.
     * Leaving morph clears keyframe list 2 and the points, then reapplies the current rect.
     * Entering morph reuses existing corner points; with none, it seeds them from the rect
     * corners, and an empty rect first becomes the full frame 0,0,1,1. Points are passed in the
     * order lt, rt, lb, rb.
     */
    public void toggleMorph() {
        if ((null == selectedMedia) || (null == selectedCollage)) {
            return;
        }
        paramHandler.beginEdit(context.getString(R.string.edit_menu_morph), 5);
        if (selectedCollage.isImportMorph()) {
            dragView.setMorphEnabled(false);
            selectedMedia.setAnimationList_2(null);
            selectedMedia.setShowPointFs(null, null, null, null);
            selectedMedia.setShowRectF(selectedMedia.getShowRectF());
        } else {
            dragView.setMorphEnabled(true);
            if (null == selectedMedia.getLb()) {
                RectF rect = selectedMedia.getShowRectF();
                if (rect.isEmpty()) {
                    rect.set(0, 0, 1, 1);
                }
                selectedMedia.setShowPointFs(
                        new PointF(rect.left, rect.top),
                        new PointF(rect.right, rect.top),
                        new PointF(rect.left, rect.bottom),
                        new PointF(rect.right, rect.bottom));
            } else {
                selectedMedia.setShowPointFs(
                        selectedMedia.getLt(),
                        selectedMedia.getRt(),
                        selectedMedia.getLb(),
                        selectedMedia.getRb());
            }
        }
        selectedCollage.setImportMorph(false);
        selectedMedia.refresh();
        callback.onEdited();
        updateVisibility(player.getCurrentPosition());
    }

    /**
     * Shows the drag view and lock button only while currentTime is within the overlay's
     * start..end (inclusive). While visible, it syncs the drag geometry to that time through
     * collageHelper. It returns silently when editing is hidden, nothing is selected or no drag
     * view is bound; otherwise the callback must be set.
     */
    public void updateVisibility(int currentTime) {
        if (editHidden) {
            return;
        }
        if (null == selectedCollage || null == dragView) {
            return;
        }
        if (currentTime >= selectedCollage.getStart() && currentTime <= selectedCollage.getEnd()) {
            dragView.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.VISIBLE);
            callback.onEditVisibilityChanged(true);

            collageHelper.syncDragView(currentTime, selectedCollage, dragView);
        } else {
            dragView.setVisibility(View.GONE);
            lockButton.setVisibility(View.GONE);

            callback.onEditVisibilityChanged(false);

        }
    }

    /**
     * Recentres the overlay at 60% of the container along the limiting side, keeping the media's
     * aspect. It also clears the clip rect, keyframe list 2 and the corner points, and sets the
     * angle to 0.
     */
    public void resetTransform() {
        if (null == selectedCollage) {
            return;
        }

        player.getParamHandler().beginEdit(context.getString(R.string.reset), 5);
        if (selectedCollage.isImportMorph()) {
            selectedCollage.setImportMorph(false);
            selectedCollage.getMediaObject().setAnimationList_2(null);
        }


        View videoView = player.getContainer();
        float scaleRatio = 1.0f * videoView.getWidth() / videoView.getHeight();
        float splitVideoRatio = 1.0f * selectedMedia.getWidth() / selectedMedia.getHeight();

        RectF newRectF;
        float targetSize = 0.6F;
        // With a 1080x1920 container (ratio 0.5625) and 1920x1080 media (1.778), the else branch
        // applies: rate = 0.6/1.778*0.5625 ≈ 0.19, top ≈ 0.405, giving a rect of (0.2, 0.405, 0.8,
        // 0.595), which is 648x364 px, aspect 1.78.
        if (scaleRatio > splitVideoRatio) {
            float rate = 1.0f * targetSize * splitVideoRatio / scaleRatio;
            float left = (1 - rate) / 2;
            newRectF = new RectF(left, 0.2f, left + rate, 0.8f);
        } else {
            float rate = 1.0f * targetSize / splitVideoRatio * scaleRatio;
            float top = (1 - rate) / 2;
            newRectF = new RectF(0.2f, top, 0.8f, top + rate);
        }
        selectedMedia.setClipRectF(null);
        selectedMedia.setAnimationList_2(null);
        selectedMedia.setShowPointFs(null, null, null, null);
        selectedMedia.setShowRectF(newRectF);
        selectedMedia.setShowAngle(0);
        selectedMedia.refresh();
        updateVisibility(player.getCurrentPosition());
        player.getParamHandler().endEdit(5);
    }

    /**
     * Splits the selection at the playhead. It refuses when the playhead is within 100 ms of
     * either end; for example, start 2000 and end 6000 with the playhead at 2050 returns false.
     * The right half is a copy with a new id that is added to ParamHandler, while the original is
     * trimmed to end at the playhead.
     */
    public boolean splitCollage() {
        if (null == selectedCollage) {
            return false;
        }
        if (player.getCurrentPosition() - (selectedCollage.getStart()) < 100
                || selectedCollage.getEnd() - player.getCurrentPosition() < 100) {
            return false;
        }

        player.getParamHandler().beginEdit(context.getString(R.string.edit_menu_split), 5);

        MediaObject selectMediaObject = selectedCollage.getMediaObject();
        // When the media carries a source media tag, it is first replaced by a standalone copy,
        // removed and reinserted in DataManager, and a toast is shown.
        if (null != VideoObTags.getOrCreateVideoOb(selectMediaObject).getSrcMedia()) {//判断被分离的是否已经通过快速插帧生成过一个跟自己相同路径的对象
            MediaObject copyMedia = MediaObjectHelper.copyMediaObject(context, selectMediaObject);
            if (null != copyMedia) {
                DataManager.removeCollage(player.getEditorVideo(), selectedCollage, false);

                selectedCollage.setMedia(copyMedia, selectedCollage.getThumbPath());
                DataManager.upInsertCollage(player.getEditorVideo(), selectedCollage);
                TimeUtils.showToast(context, R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
            }

        }
//分割开始
        Log.e("EditPIPHandler", "onSplit: xxxxxxxxx:" + player.getCurrentPosition() + " :" + selectedCollage);
        float current = TimeUtils.msToSeconds(player.getCurrentPosition());
        CollageInfo newCollageInfo = selectedCollage.copy();
        Log.e("EditPIPHandler", "onSplit: new " + newCollageInfo.getMediaObject());
        newCollageInfo.setId(TimeUtils.newId());
        Log.e("EditPIPHandler", "onSplit: " + current + "<>" + newCollageInfo.getEnd() + " " + selectedCollage.getStart() + "<>" + current);
        // The left half must be trimmed before 633 reads its trim end, because the right half's
        // source range starts exactly there.
        selectedCollage.updateTrimTime(TimeUtils.msToSeconds(selectedCollage.getStart()), current);// 左半部分
        newCollageInfo.getMediaObject().setTimelineRange(current, TimeUtils.msToSeconds(newCollageInfo.getEnd()));//右半部分
        // A video's right half continues the source where the left half stopped; an image has no
        // source offset, so its intrinsic duration is set to its new timeline length instead.
        if (newCollageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            float st = selectedCollage.getMediaObject().getTrimEnd();
            newCollageInfo.getMediaObject().setTimeRange(st, newCollageInfo.getMediaObject().getTrimEnd());
        } else {
            newCollageInfo.getMediaObject().setIntrinsicDuration(newCollageInfo.getMediaObject().getTimelineTo() - newCollageInfo.getMediaObject().getTimelineFrom());
        }

        newCollageInfo.updateTrimTime(current, TimeUtils.msToSeconds(newCollageInfo.getEnd()));
        ArrayList<CollageInfo> collageInfos = new ArrayList<>();
        collageInfos.add(selectedCollage);
        collageInfos.add(newCollageInfo);
        // Both halves are written to DataManager together so the stored data matches the new
        // split.
        DataManager.updateCollage(player.getEditorVideo(), collageInfos);
        player.getParamHandler().addCollage(newCollageInfo, false);

        return true;
    }

    /**
     * Clears pending messages and nulls the handler, so an in-flight freeze render drops its
     * result. It also recycles the drag view. shutdown lets queued freeze jobs finish, but later
     * submissions are discarded.
     */
    public void release() {
        if (null != uiHandler) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (null != dragView) {
            dragView.recycler();
        }
        if (null != executor) {
            executor.shutdown();
        }
    }

    /**
     * Seeks 50 ms inside the overlay when the playhead is outside it, so that edits act on a
     * visible frame. For example, start 2000 with the playhead at 1000 seeks to 2050.
     */
    public void clampPlayhead() {
        if (null == selectedCollage)
            return;
        if (player.getCurrentPosition() < selectedCollage.getStart()) {
            player.onSeekTo(selectedCollage.getStart() + 50, true);
        } else if (player.getCurrentPosition() > selectedCollage.getEnd()) {
            player.onSeekTo(selectedCollage.getEnd() - 50, true);
        }
    }

    /**
     * Adds 90 degrees per call with no wraparound, so 270 becomes 360, and records a keyframe. The
     * drag view receives the negated angle, the same sign convention used by selectCollage and the
     * drag listener.
     */
    public void rotateCollage() {
        clampPlayhead();
        player.getParamHandler().beginEdit(context.getString(R.string.edit_menu_rotate), 5);
        selectedMedia = selectedCollage.getMediaObject();
        selectedMedia.setShowAngle(selectedMedia.getShowAngle() + 90);
        collageHelper.updateKeyframe(selectedCollage, true);
        dragView.setAngle(-selectedMedia.getShowAngle());
        selectedMedia.refresh();
        player.getEditor().refresh();
        player.getParamHandler().endEdit(5);
    }

    /**
     * Stores the views and installs the drag listener. The listener turns the drag view's pixel
     * geometry into fractions of the player container and writes them into the selected media.
     */
    public void bindDragView(EditDragMediaView dragEditRectView, DragBorderLineView borderLineView, ImageView lockBtn) {
        dragView = dragEditRectView;

        if (!frameVisible)
            dragView.setFrameColor(Color.WHITE);
        this.borderLineView = borderLineView;
        lockButton = lockBtn;
        dragView.setDrawButton(true);
        dragView.setListener(new EditDragMediaView.OnDragListener() {

            // Distance in pixels within which the rectangle center snaps to the drag view's
            // midlines.
            private final int touchSlop = CoreUtils.dpToPixel(5);
            final RectF shownRect = new RectF();
            // Whether the previous move event was inside each snap zone, so that vibration fires
            // only on entry.
            boolean horSnapped = false;
            boolean verSnapped = false;
            // Time of the last move event that took the unsnapped branch on each axis; snapping
            // holds only while this is under one second old.
            long lastHorSnapTime = 0;
            long lastVerSnapTime = 0;


            // Overlay rect and caption rect captured at touch-down; both stay empty when the mask
            // has no caption, which turns caption following off.
            private final RectF startCaptionRect = new RectF();
            private final RectF captionRect = new RectF();
            private final Matrix rectMatrix = new Matrix();
            private final RectF mappedRect = new RectF();

            // Writes shownRect and the negated angle into the media and records a keyframe. A
            // caption in the mask follows the overlay: the caption rect is moved by the center
            // offset, then scaled about the new center by the size change since touch-down. For
            // example, a start width of 0.4 that grows to 0.8 doubles the caption's width.
            private void applyShownRect(float angle) {
                paramHandler.getCollage(selectedIndex);
                if (null == selectedCollage) {
                    return;
                }
                selectedCollage.getMediaObject().setShowAngle((int) -angle);
                selectedCollage.getMediaObject().setShowRectF(shownRect);
                collageHelper.updateKeyframe(selectedCollage, true);
                MaskObject object = selectedCollage.getMediaObject().getMaskObject();

                if (null != object && null != object.getCaption() && !startCaptionRect.isEmpty() && !captionRect.isEmpty()) {
                    rectMatrix.reset();
                    rectMatrix.postTranslate(shownRect.centerX() - startCaptionRect.centerX(), shownRect.centerY() - startCaptionRect.centerY());
                    rectMatrix.postScale(shownRect.width() / startCaptionRect.width(), shownRect.height() / startCaptionRect.height(), shownRect.centerX(), shownRect.centerY());

                    rectMatrix.mapRect(mappedRect, captionRect);
                    object.refreshTextShow(mappedRect);
                }
                selectedCollage.getMediaObject().refresh();
                updateVisibility(player.getCurrentPosition());
                callback.onEdited();
            }

            @Override
            public float getWidth() {
                return player.getContainer().getWidth();
            }

            @Override
            public float getHeight() {
                return player.getContainer().getHeight();
            }

            @Override
            public void onClick(float x, float y) {
                // A click at (-1, -1) is ignored.
                if (x == y && x == -1) {
                    return;
                }
                if (selectCollageAt(x, y)) {
                    return;
                }
                player.isInside(x, y);
            }

            @Override
            public void onDelete() {
                deleteCollage();
            }

            // Pauses playback and clears snap and caption state for a new gesture. With a
            // selection, it opens the adjust edit step, which onTouchUp closes through
            // commitChange(true).
            @Override
            public void onDown() {
                player.onVideoPause();
                horSnapped = false;
                verSnapped = false;
                startCaptionRect.set(0f, 0f, 0f, 0f);
                captionRect.set(0f, 0f, 0f, 0f);
                if (null != selectedCollage) {
                    //文字纠正
                    player.getParamHandler().beginEdit(context.getString(R.string.prompt_adjust), 5);
                }
                if (null != selectedCollage && null != selectedCollage.getMediaObject().getMaskObject()) {
                    CaptionExtObject object = selectedCollage.getMediaObject().getMaskObject().getCaption();
                    if (null != object) {
                        captionRect.set(object.getShowRectF());
                        startCaptionRect.set(selectedCollage.getMediaObject().getShowRectF());
                    }
                }
            }

            // Corners arrive as lt, rt, rb, lb in pixels. Each is divided by the container size
            // and passed in the order lt, rt, lb, rb. For example, (540, 960) in a 1080x1920
            // container becomes (0.5, 0.5).
            @Override
            public boolean onPointFChange(ArrayList<PointF> PointF, float angle) {
                paramHandler.getCollage(selectedIndex);
                if (null == selectedCollage) {
                    return false;
                }
                selectedMedia = selectedCollage.getMediaObject();
                PointF lt = PointF.get(0);
                PointF rt = PointF.get(1);
                PointF rb = PointF.get(2);
                PointF lb = PointF.get(3);
                View videoView = player.getContainer();
                int width = videoView.getWidth();
                int height = videoView.getHeight();
                selectedMedia.setShowPointFs(new PointF(lt.x / width, lt.y / height),
                        new PointF(rt.x / width, rt.y / height),
                        new PointF(lb.x / width, lb.y / height),
                        new PointF(rb.x / width, rb.y / height));

                selectedMedia.setShowAngle((int) -angle);
                collageHelper.updateKeyframe(selectedCollage, true);

                selectedCollage.getMediaObject().refresh();
                updateVisibility(player.getCurrentPosition());
                callback.onEdited();
                return true;
            }

            // Normalizes the dragged rect, then snaps its center to the view's middle on each
            // axis. Snapping holds while the center stays within touchSlop and the last unsnapped
            // event is under a second old; an event that takes the else branch resets that timer.
            // Centering keeps the size, so a width of 0.4 becomes 0.3..0.7. The snapped rect is
            // pushed back to the drag view in pixels.
            @Override
            public boolean onRectChange(RectF rectF, float angle) {

                shownRect.set(
                        rectF.left / player.getContainer().getWidth(),
                        rectF.top / player.getContainer().getHeight(),
                        rectF.right / player.getContainer().getWidth(),
                        rectF.bottom / player.getContainer().getHeight());
                // true 表示本次未做居中吸附
                boolean haptic = false;

                PointF center = dragView.getCenter();

                int halfWidth = dragView.getWidth() / 2;
                boolean horizontalSnap = Math.abs(center.x - halfWidth) < touchSlop;
                boolean horizontalFree;
                if (horizontalSnap && System.currentTimeMillis() - lastHorSnapTime < 1000) {
                    shownRect.set((1 - shownRect.width()) / 2, shownRect.top, (1 + shownRect.width()) / 2, shownRect.bottom);
                    dragView.setMoveShowRect(shownRect.left * player.getContainer().getWidth(), shownRect.top * player.getContainer().getHeight(),
                            shownRect.right * player.getContainer().getWidth(), shownRect.bottom * player.getContainer().getHeight());
                    horizontalFree = false;
                } else {
                    lastHorSnapTime = System.currentTimeMillis();
                    horizontalFree = true;
                }
                // The guide line shows whenever the center is inside the zone, even on events
                // where the position was not pinned.
                borderLineView.drawHorLine(horizontalSnap);

                int halfHeight = dragView.getHeight() / 2;
                boolean verticalSnap = Math.abs(center.y - halfHeight) < touchSlop;
                if (verticalSnap && System.currentTimeMillis() - lastVerSnapTime < 1000) {
                    shownRect.set(shownRect.left, (1 - shownRect.height()) / 2, shownRect.right, (1 + shownRect.height()) / 2);
                    dragView.setMoveShowRect(shownRect.left * player.getContainer().getWidth(), shownRect.top * player.getContainer().getHeight(),
                            shownRect.right * player.getContainer().getWidth(), shownRect.bottom * player.getContainer().getHeight());
                } else {
                    lastVerSnapTime = System.currentTimeMillis();
                    haptic = horizontalFree;
                }
                borderLineView.drawVerLine(verticalSnap);


                // Vibrates only when a snap zone is entered, compared with the previous event, not
                // on every event spent inside it.
                if ((horizontalSnap && !horSnapped) || (verticalSnap && !verSnapped)) {
                    vibrateShort();
                }
                horSnapped = horizontalSnap;
                verSnapped = verticalSnap;

                applyShownRect(angle);
                // haptic ends up true only when both axes took the unsnapped branch.
                return haptic;
            }

            // Closes the edit step opened in onDown and clears both guide lines.
            @Override
            public void onTouchUp() {
                if (selectedCollage != null) {
                    commitChange(true);
                }
                borderLineView.drawHorLine(false);
                borderLineView.drawVerLine(false);
            }
        });
        lockButton.setOnClickListener(v -> onLockButtonClick(v));
    }

    public void setListener(EditCallback callback) {
        this.callback = callback;
    }

    /**
     * With isUp true, the edit step is expected to be open already from onDown; otherwise a
     * keyframe step is opened here. Both paths record a keyframe and end with endEdit(5).
     */
    public void commitChange(boolean isUp) {
        if (null == selectedCollage)
            return;
        if (!isUp) {
            player.getParamHandler().beginEdit(context.getString(R.string.edit_menu_keyframe), 5);
        }
        collageHelper.updateKeyframe(selectedCollage, isUp);
        updateVisibility(player.getCurrentPosition());
        callback.onEdited();
        player.getParamHandler().endEdit(5);
    }

    /**
     * Resets the drag view and loads the overlay at index. A missing collage or media leaves the
     * views hidden and selectedIndex at -1. editHidden is cleared so the new selection can be
     * shown.
     */
    public void selectCollage(int index) {
        editHidden = false;
        dragView.setVisibility(View.GONE);
        lockButton.setVisibility(View.GONE);
        dragView.reset();
        selectedCollage = paramHandler.getCollage(index);
        selectedIndex = -1;
        if (null == selectedCollage) {
            return;
        }
        selectedMedia = selectedCollage.getMediaObject();
        if (null == selectedMedia) {
            return;
        }
        selectedIndex = index;
        View videoView = player.getContainer();
        dragView.setVisibility(View.VISIBLE);
        lockButton.setVisibility(View.VISIBLE);
        // The drag view may be larger than the container. Half the difference is its offset; for
        // example, 1200 px against 1080 px gives 60.
        float marginWidth = (dragView.getWidth() - videoView.getWidth()) / 2.0f;
        float marginHeight = (dragView.getHeight() - videoView.getHeight()) / 2.0f;
        dragView.setTranX(marginWidth, marginHeight);
        if (selectedMedia.isShowByRectF()) {
            RectF rectF = selectedMedia.getShowRectF();
            // An empty show rect becomes the full frame and is refreshed, so the drag box has a
            // size.
            if (rectF.isEmpty()) {
                rectF = new RectF(0, 0, 1, 1);
                selectedMedia.setShowRectF(rectF);
                selectedMedia.refresh();
            }
            RectF newRectF = new RectF(rectF.left * videoView.getWidth(),
                    rectF.top * videoView.getHeight(),
                    rectF.right * videoView.getWidth(),
                    rectF.bottom * videoView.getHeight());
            dragView.setData(newRectF, -selectedMedia.getShowAngle());

            dragView.setMorphEnabled(false);
        } else {
            // Corners are scaled to pixels in the order lt, rt, rb, lb, the same order
            // onPointFChange reads them back.
            ArrayList<PointF> scaleF = new ArrayList<>();
            scaleF.add(new PointF(selectedMedia.getLt().x * videoView.getWidth(), selectedMedia.getLt().y * videoView.getHeight()));
            scaleF.add(new PointF(selectedMedia.getRt().x * videoView.getWidth(), selectedMedia.getRt().y * videoView.getHeight()));
            scaleF.add(new PointF(selectedMedia.getRb().x * videoView.getWidth(), selectedMedia.getRb().y * videoView.getHeight()));
            scaleF.add(new PointF(selectedMedia.getLb().x * videoView.getWidth(), selectedMedia.getLb().y * videoView.getHeight()));
            dragView.setData(scaleF, -selectedMedia.getShowAngle());

            dragView.setMorphEnabled(false);
        }
        // The views shown above are hidden again if the playhead lies outside the overlay.
        updateVisibility(player.getCurrentPosition());
    }

    /**
     * Null until bindDragView runs.
     */
    public EditDragMediaView getDragView() {
        return dragView;
    }
}
