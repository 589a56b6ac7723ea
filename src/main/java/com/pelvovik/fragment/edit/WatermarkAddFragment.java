/*
 * Lets the user pick an image or video, crop it and place it as a watermark over the editor
 * preview, then writes it into the host editor's video. The host activity, an EditorView, supplies
 * the preview container, durations and the parameter store. Media comes from the album picker
 * (request 600) and the crop screen (request 614), or through the listener on pads. The cropped
 * scene is rendered to a still on a thread pool and handed back through the handler to applyInfo,
 * which builds a DragView in the host container. Seek bars, preset and nudge buttons and drag
 * gestures all end in refreshState, which copies the DragView's geometry into collageInfo and the
 * host store; confirmWatermark then inserts it into the video.
 */
package com.pelvovik.fragment.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.activity.CropRotateMirrorActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SubInfo;
import com.pelvovik.ui.DragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.FlipType;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;

import java.util.ArrayList;

import app.edit.callback.EditorView;

import app.media.TimeUtils;

/**
 * 水印添加
 */
public class WatermarkAddFragment extends BaseFragment {
    /**
     * Host activity cast in onAttach; supplies the preview container, timing, parameter store and
     * editor video.
     */
    private EditorView editorHost;
    private ViewGroup positionLayout;


    /**
     * Scale handed to DragView as its size; the size bar maps it linearly onto 0..100 across
     * scaleRange, starting at minScale.
     */
    private float watermarkSize = 0.2f;
    /**
     * Replaced by the DragView's own minimum once one exists; applyInfo raises smaller sizes to
     * it.
     */
    private float minScale = 0.3f;
    private final float maxScale = 3f;
    /**
     * Computed once from the initial minScale, so it stays 2.7 even after minScale is replaced.
     */
    private final float scaleRange = maxScale - minScale;
    /**
     * Degrees; the angle bar maps 0..360 onto 0..100, so 90 becomes progress 25.
     */
    private int angle = 0;
    private float alpha = 1;
    private LinearLayout baseLayout;
    private ExtSeekBar2 sizeSeekBar;
    private ExtSeekBar2 angleSeekBar;
    private ExtSeekBar2 alphaSeekBar;
    private FrameLayout containerLayout;
    private DragView dragView;
    /**
     * Read by buildWatermark to center the next watermark where the deleted one was.
     */
    private RectF lastSrcRect;//最后一次删除或者添加时记录的显示区域
    private CollageInfo collageInfo;
    /**
     * True until the first DragView is created, which then enlarges the watermark to 0.9 and
     * centers it; restoreWatermark clears it so a restored watermark keeps its saved geometry.
     */
    private boolean firstInit = true;
    /**
     * Passed negated as the second setWatermark argument; set after every refresh and cleared each
     * time the fragment is shown again.
     */
    private boolean touchedFlag = false;
    private WatermarkListener listener;

    /**
     * Shown while no watermark is being edited; applyInfo hides it.
     */
    private View maskView;
    private boolean isPad = false;

    private final View.OnClickListener clickListener = this::onPresetClick;


    /**
     * Builds or refreshes the DragView from collageInfo and loads its alpha, size and angle into
     * the fields; the bar syncs are posted so they run after this pass. containerLayout must
     * already be laid out, since its width and height become the DragView's container size.
     */
    private void applyInfo(CollageInfo collageInfo) {
        maskView.setVisibility(View.GONE);
        MediaObject media = collageInfo.getMediaObject();
        int[] containerSize = {containerLayout.getWidth(), containerLayout.getHeight()};
        RectF srcRect = media.getShowRectF();
        this.alpha = media.getAlpha();
        this.watermarkSize = collageInfo.getDisf();
        this.angle = media.getShowAngle();
        angleSeekBar.post(this::syncAngleProgress);
        alphaSeekBar.post(this::syncAlphaProgress);

        // A missing or empty rect falls back to the top-left quarter, whose center (0.25, 0.25)
        // seeds the DragView.
        if (srcRect == null || srcRect.isEmpty()) {
            srcRect = new RectF(0, 0, 0.5f, 0.5f);
        }


        // An existing DragView only gets the new flip and image; its position, size and angle are
        // kept.
        if (dragView != null) {
            dragView.setFlipType(media.getFlipType());
            dragView.setImageStyle(collageInfo.getThumbPath(), true);
        } else {
            // The show angle is negated here because saveState stores the DragView's rotate angle
            // negated.
            dragView = new DragView(containerLayout.getContext(), -media.getShowAngle(),
                    collageInfo.getDisf(),
                    containerSize, new PointF(srcRect.centerX(),
                     srcRect.centerY()),
                    collageInfo.getThumbPath(), media.getFlipType());
            dragView.setControl(true);
            dragView.setAlpha(alpha);

            /**
             *  拖动View的侦听事件
             *  可用作删除事件处理
             */
            dragView.setDelListener(this::onDragDelete);
            // minScale has to come from the DragView before the first-use size below is mapped
            // onto the bar.
            minScale = dragView.getMinScale();
            // 实现拖动View的翻转处理
            dragView.setMirrorListener(this::onDragMirror);

            dragView.setTouchListener(new DragView.OnTouchListener() {
                @Override
                public void onTouchUp() {
                    refreshState(false);
                }

                @Override
                public void onRectChange() {

                }

                @Override
                public void onZoomChange() {

                }
            });
            Log.e(instanceTag, "initDrag: >>> " + firstInit + " " + dragView.getShowRectF());

            SubInfo subInfo = collageInfo.getSubInfo();
            if (subInfo != null) {
                dragView.setId(subInfo.getId());
            }
            // The host container then holds only this watermark's DragView.
            containerLayout.removeAllViews();
            containerLayout.addView(dragView);
            /*
               第一次加入水印时，放大并居中显示
             */
            if (firstInit) {
                firstInit = false;
                this.watermarkSize = 0.9F;

                // With the initial minScale of 0.3, size 0.9 gives (0.9 - 0.3) / 2.7 * 100 = 22.
                sizeSeekBar.setProgress((int) ((watermarkSize - minScale) / scaleRange * 100));
                /*
                 * 要先设置后判断最小值
                 */
                dragView.setSize(watermarkSize);

                PointF pointF = new PointF();
                pointF.set(0.5F, 0.5F);
                dragView.update(pointF);


            }
        }
        /*
          同步现有状态
         */
        minScale = dragView.getMinScale();
        if (watermarkSize < minScale) {
            watermarkSize = minScale;
            dragView.setSize(minScale);
        }
        // Persists the current geometry to the host's parameter store right away.
        refreshState(false);
        sizeSeekBar.post(this::syncSizeProgress);


    }


/////////////////////////Operation/////////////////////////

    /**
     * 初始化主面板
     */
    private void initViews() {
        // Must run before restoreWatermark, which toggles these layouts and, through applyInfo,
        // drives the bars.
        baseLayout = (LinearLayout) findView(R.id.ll_base);
        sizeSeekBar = (ExtSeekBar2) findView(R.id.sb_size);
        angleSeekBar = (ExtSeekBar2) findView(R.id.sb_angle);
        alphaSeekBar = (ExtSeekBar2) findView(R.id.sb_alpha);
        positionLayout = (ViewGroup) findView(R.id.ll_position);
        maskView = findView(R.id.mask);

        findView(R.id.btn_left_top).setOnClickListener(clickListener);
        findView(R.id.btn_right_top).setOnClickListener(clickListener);
        findView(R.id.btn_left_bottom).setOnClickListener(clickListener);

        findView(R.id.btn_left_center).setOnClickListener(clickListener);
        findView(R.id.btn_right_center).setOnClickListener(clickListener);
        findView(R.id.btn_right_bottom).setOnClickListener(clickListener);

        findView(R.id.btn_center_top).setOnClickListener(clickListener);
        findView(R.id.btn_center_bottom).setOnClickListener(clickListener);
        findView(R.id.btn_center).setOnClickListener(clickListener);

        // Nudge buttons shift the center by 0.01; the preset buttons above snap it to an edge, a
        // corner or the middle.
        findView(R.id.btn_move_top).setOnClickListener(this::onMoveClick);
        findView(R.id.btn_move_bottom).setOnClickListener(this::onMoveClick);
        findView(R.id.btn_move_left).setOnClickListener(this::onMoveClick);
        findView(R.id.btn_move_right).setOnClickListener(this::onMoveClick);


        findView(R.id.tv_aligned).setVisibility(View.GONE);
        findView(R.id.tv_nudge).setVisibility(View.GONE);

        sizeSeekBar.setHidePrompt();
        // The starting values 0.2 and 0.3 give (0.2 - 0.3) / 2.7 * 100 = -3.7, truncated to -3.
        sizeSeekBar.setProgress((int) ((watermarkSize - minScale) / scaleRange * 100));
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the bar mapping: with a max of 100, progress 22 gives 0.22 * 2.7 +
                // 0.3 = 0.894. Only user drags resize the view; programmatic progress changes just
                // update the field.
                watermarkSize = progress / (seekBar.getMax() + 0.0f) * scaleRange
                        + minScale;
                if (fromUser && dragView != null) {
                    dragView.setSize(watermarkSize);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The store is written once on release, not for each progress step.
                saveState(false);
                touchedFlag = true;
            }
        });
        angleSeekBar.setHidePrompt();
        angleSeekBar.setProgress((int) (angle / 360f * 100));
        angleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 25 of 100 gives (int) (0.25 * 360) = 90 degrees.
                angle = (int) (progress / (seekBar.getMax() + 0.0f) * 360);
                if (fromUser && dragView != null) {
                    dragView.setAngle(angle);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                saveState(false);
                touchedFlag = true;
            }
        });
        alphaSeekBar.setHidePrompt();
        alphaSeekBar.setProgress((int) (alpha * 100));
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Alpha is the plain fraction of the bar, so progress 50 gives 0.5.
                alpha = progress / (seekBar.getMax() + 0.0f);
                if (fromUser && dragView != null) {
                    dragView.setAlpha(alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                saveState(false);
                touchedFlag = true;
            }
        });

    }

    private void syncAngleProgress() {
        // abs is needed because applyInfo loads the show angle, which saveState stores negated;
        // -90 still shows progress 25.
        angleSeekBar.setProgress(Math.abs((int) (angle / 360f * 100)));
    }

    private void syncAlphaProgress() {
        alphaSeekBar.setProgress((int) (alpha * 100));
    }

    private void onDragDelete(DragView dragImageView) {
        deleteWatermark();
    }

    /**
     * The new flip is saved through refreshState, which reads it back from the DragView.
     */
    private void onDragMirror(DragView dragImageView, FlipType type) {
        /*
          拖动翻转时，只是调整显示方式
         */
        refreshState(false);
    }

    private void syncSizeProgress() {
        sizeSeekBar.setProgress((int) ((watermarkSize - minScale) / scaleRange * 100));

    }


    private void onConfirmClick(View view) {
        onBackPressed2();
    }

    private static final int MSG_ADD = 122;
    /**
     * Created without an explicit Looper, so it runs on the thread that constructs the fragment;
     * buildWatermark posts MSG_ADD here so listener.onAdd and applyInfo touch views there, not on
     * the pool thread.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_ADD:
                    // collageInfo may be cleared between posting and handling; the message is then
                    // dropped.
                    if (collageInfo != null) {
                        if (listener != null)
                            listener.onAdd();
                        applyInfo(collageInfo);
                    }
                    break;
            }
            return false;
        }
    });


    /**
     * 制作水印的静态图片
     *
     * @param media 媒体
     */
    private void buildWatermark(MediaObject media) {

        // Runs on a pool thread. The still is rendered from a copy with flip and angle cleared,
        // because the DragView shows those and saveState writes them back onto the media.
        String path = null;
        if (getContext() != null) {
            MediaObject copy = media.copy();
            copy.setFlipType(FlipType.FLIP_TYPE_NONE);//生成的水印 没有翻转角度
            copy.setShowAngle(0);//生成的水印 没有显示角度
            path = TimeUtils.saveMediaImage(getContext(), copy);
        }
        // A fragment that is no longer active, or a failed render, drops the pending watermark.
        if (!active || TextUtils.isEmpty(path)) {//生成图片失败
            collageInfo = null;
            return;
        }

        // Width is fixed at half the frame and height follows the media's aspect: 1920x1080 gives
        // ratio 1.78 and bottom 0.5 / 1.78 = 0.28.
        RectF rectF = new RectF(0, 0, 0.5f, 0.5f);
        float ratio = media.getWidth() / (media.getHeight() + 0.0f);
        rectF.bottom = rectF.width() / ratio;

        if (lastSrcRect != null && !lastSrcRect.isEmpty()) {//确保居中和上一个水印位置居中一样
            // Because the rect starts at the origin, offsetTo with the last center minus its own
            // center lands its center on the last one: last center (0.6, 0.4) with a 0.5 x 0.28
            // rect gives left 0.35 and top 0.26.
            rectF.offsetTo(lastSrcRect.centerX() - rectF.centerX(), lastSrcRect.centerY() - rectF.centerY());//偏移到上个水印中心点
        }
        media.setShowRectF(rectF);

        // Host times are in milliseconds and media ranges in seconds; the clip is trimmed to
        // whichever is shorter, its own length or the video.
        float duration = TimeUtils.ms2s(editorHost.getDuration());
        media.setTimeRange(0, Math.min(media.getIntrinsicDuration(), duration));
        if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            media.setClearImageDefaultAnimation(true);
        }
        // The watermark spans from the current playhead to the end of the video.
        float fromTime = TimeUtils.ms2s(editorHost.getCurrentPosition());
        media.setTimelineRange(fromTime, duration);
        // A fresh watermark gets a SubInfo keyed by the media's hash code; a restored one just
        // takes the new media and image.
        if (collageInfo == null) {
            SubInfo subInfo = new SubInfo(TimeUtils.s2ms(media.getTimelineFrom()), TimeUtils.s2ms(media.getTimelineTo()), media.hashCode());//创建主id
            collageInfo = new CollageInfo(media, path, subInfo);
        } else {
            collageInfo.setMedia(media, path);
        }

        // active is checked again because it can change while the image is rendered.
        if (active) {
            handler.sendEmptyMessage(MSG_ADD);
        } else {
            collageInfo = null;
        }

    }

    /**
     * Moves the DragView center so the watermark touches the chosen edges. In 0..1 units, the left
     * target is half the width from 0 and the right target half the width from 1: a rect from 0.2
     * to 0.6 has center 0.4, so left gives 0.2 and right gives 0.8.
     */
    private void onPresetClick(View v) {
        if (dragView != null && !dragView.getShowRectF().isEmpty()) {
            RectF srcRect = this.dragView.getShowRectF();
            PointF pointF = new PointF();
            if (v.getId() == R.id.btn_left_top) {
                pointF.set(srcRect.centerX() - srcRect.left, srcRect.centerY() - srcRect.top);
            } else if (v.getId() == R.id.btn_right_top) {
                pointF.set(srcRect.centerX() + 1f - srcRect.right, srcRect.centerY() - srcRect.top);
            } else if (v.getId() == R.id.btn_left_center) {
                pointF.set(srcRect.centerX() - srcRect.left, 0.5F);
            } else if (v.getId() == R.id.btn_right_center) {
                pointF.set(srcRect.centerX() + 1f - srcRect.right, 0.5F);
            } else if (v.getId() == R.id.btn_left_bottom) {
                pointF.set(srcRect.centerX() - srcRect.left, srcRect.centerY() + 1f - srcRect.bottom);
            } else if (v.getId() == R.id.btn_right_bottom) {
                pointF.set(srcRect.centerX() + 1f - srcRect.right, srcRect.centerY() + 1f - srcRect.bottom);
            } else if (v.getId() == R.id.btn_center_top) {
                pointF.set(0.5f, srcRect.centerY() - srcRect.top);
            } else if (v.getId() == R.id.btn_center_bottom) {
                pointF.set(0.5f, srcRect.centerY() + 1f - srcRect.bottom);
            } else if (v.getId() == R.id.btn_center) {
                pointF.set(0.5f, 0.5f);
            }

            this.dragView.update(pointF);
            refreshState(false);
        }
    }

    /**
     * Keeps the image render in buildWatermark off the calling thread.
     */
    private void buildWatermarkAsync(MediaObject mediaObject) {
        ThreadPoolUtils.executeEx(() -> {
            buildWatermark(mediaObject);
        });
    }

    /**
     * Shifts the center one 0.01 step in the chosen direction, then saves.
     */
    private void onMoveClick(View v) {
        if (dragView != null && !dragView.getShowRectF().isEmpty()) {
            RectF srcRect = this.dragView.getShowRectF();
            PointF pointF = new PointF();

            float offsize = 0.01f;//微调（1080P 这个位置大概是 10PX）
            if (v.getId() == R.id.btn_move_top) {
                pointF.set(srcRect.centerX(), srcRect.centerY() - offsize);
            } else if (v.getId() == R.id.btn_move_bottom) {
                pointF.set(srcRect.centerX(), srcRect.centerY() + offsize);
            } else if (v.getId() == R.id.btn_move_left) {
                pointF.set(srcRect.centerX() - offsize, srcRect.centerY());
            } else if (v.getId() == R.id.btn_move_right) {
                pointF.set(srcRect.centerX() + offsize, srcRect.centerY());
            }
            this.dragView.update(pointF);
            refreshState(false);
        }


    }


    /**
     * 保存状态
     *
     * @param isRemove 是否移除 DragView
     */
    private void saveState(boolean isRemove) {
        // Does nothing without a DragView. The host store is given collageInfo first; that same
        // collageInfo then receives the DragView's rect, the alpha, the negated rotate angle, the
        // flip and the size.
        if (dragView != null) {
            int angle = dragView.getRotateAngle();
            editorHost.getParamHandler().setWatermark(collageInfo, !touchedFlag);
            if (this.collageInfo != null) {
                MediaObject mediaObject = this.collageInfo.getMediaObject();
                mediaObject.setShowRectF(dragView.getSrcRectF());
                mediaObject.setAlpha(this.alpha);
                // Stored negated; applyInfo and refreshState negate it back.
                mediaObject.setShowAngle(-angle);
                mediaObject.setFlipType(dragView.getFlipType());
                this.collageInfo.setDisf(dragView.getDisf());
            }

            // Removal also recycles the view, so dragView must not be used afterwards.
            if (isRemove) {
                containerLayout.removeView(dragView);
                dragView.recycle();
                dragView = null;
            }
        }


    }

    /**
     * 刷新状态
     *
     * @param isChanged 是否移除 DragView
     */
    private void refreshState(boolean isChanged) {
        // Saves, then reloads size and angle from collageInfo so the bars show what was stored;
        // with no DragView it gives the host store null instead. The parameter goes straight to
        // saveState as its remove flag.
        if (dragView != null) {
            saveState(isChanged);
            if (this.collageInfo == null) {
                // With no watermark left, the fields return to their starting defaults and both
                // bars to zero.
                watermarkSize = 0.2f;
                angle = 0;
                sizeSeekBar.setProgress(0);
                angleSeekBar.setProgress(0);
            } else {
                MediaObject media = collageInfo.getMediaObject();
                watermarkSize = collageInfo.getDisf();
                angle = -media.getShowAngle();
                sizeSeekBar.setProgress((int) ((watermarkSize - minScale) / scaleRange * 100));
                angleSeekBar.setProgress((int) (angle / 360f * 100));
            }
        } else {
            editorHost.getParamHandler().setWatermark(null, !touchedFlag);
        }
        // Any refresh counts as touched, so later saves pass false until the panel is shown again.
        touchedFlag = true;

    }


    /**
     * Receives the cropped scene from request 614. Its first media takes the current alpha and
     * angle, and an existing watermark keeps its size; a null scene cancels.
     */
    public void onSceneResult(Scene scene) {
        rootView.setVisibility(View.VISIBLE);
        if (scene != null) {
            MediaObject media = scene.getAllMedia().get(0);
            media.setAlpha(alpha);
            media.setShowAngle(angle);
            if (collageInfo != null) {
                this.collageInfo.setDisf(watermarkSize);//配置相同的大小 防止 尺寸变动
            }
            buildWatermarkAsync(media);
        } else {
            onBackPressed2();
        }

    }


    ////////////////interface////////////////////

    /**
     * 切换进行水印
     */
    public void restoreWatermark() {
        // Returns early before onAttach. An existing watermark is taken out of the editor video
        // while it is edited, the preview is refreshed, and a copy is kept in collageInfo.
        if (editorHost == null) {
            return;
        }
        positionLayout.setVisibility(View.GONE);
        baseLayout.setVisibility(View.VISIBLE);
        CollageInfo collageInfo = editorHost.getParamHandler().getWatermark();
        if (collageInfo != null) {
            DataManager.removeWatermark(editorHost.getEditorVideo(), collageInfo);
            editorHost.getEditor().refresh();//移除水印后刷新预览
            this.collageInfo = new CollageInfo(collageInfo);
            this.collageInfo.setMedia(collageInfo.getMediaObject(), collageInfo.getThumbPath());
        }
        if (this.collageInfo != null) {
            // Clearing firstInit keeps the restored size and position instead of the centered 0.9
            // default.
            firstInit = false;
            applyInfo(this.collageInfo);
        } else {
            // Stays hidden until a picked scene comes back through onSceneResult.
            rootView.setVisibility(View.INVISIBLE);
            //只有在未加如水印时才需要进入水印模式
            if (isPad) {
                listener.onSelectMedia();
            } else {
                // The album result returns through onActivityResult under request code 600.
                SelectMediaActivity.startAlbumPicker(getContext(),
                        2, false, 600, false);
            }

        }
    }

    /**
     * 或者直接进入水印选择页
     */
    public void showMediaPicker() {
        positionLayout.setVisibility(View.GONE);
        baseLayout.setVisibility(View.VISIBLE);
        if (isPad) {
            listener.onSelectMedia();
        } else {
            SelectMediaActivity.startAlbumPicker(getContext(),
                    2, true, 600, false);
        }
    }


    /**
     * Closes the panel through the listener and always returns -1.
     */
    @Override
    public int onBackPressed2() {
        if (listener != null) {
            listener.onCancel();
        }
        return -1;
    }

    /**
     * Saves and removes the DragView, reads back what refreshState stored, stretches its timeline
     * over the whole video and inserts it. Without a DragView the store was given null instead.
     */
    public void confirmWatermark() {
        refreshState(true);//保存状态
        collageInfo = editorHost.getParamHandler().getWatermark();
        if (collageInfo != null) {
            collageInfo.fixMediaLine(0, TimeUtils.ms2s(editorHost.getDuration()));
            DataManager.insertWatermark(editorHost.getEditorVideo(), collageInfo);
        }
        // Clearing collageInfo lets the next onAddClick start a new pick.
        collageInfo = null;
        editorHost.setLocked(false);
        maskView.setVisibility(View.VISIBLE);
    }

    public void deleteWatermark() {
        // Without the views or a watermark there is nothing to delete.
        if (positionLayout == null || collageInfo == null) {
            Log.e(instanceTag, "onDelete: " + positionLayout + " " + collageInfo);
            return;
        }


        // Relies on the DragView built by applyInfo still being present; its rect lets
        // buildWatermark center the next watermark on the same point.
        lastSrcRect = dragView.getSrcRectF();//记录上个水印的位置
        containerLayout.removeView(dragView);
        dragView.recycle();
        dragView = null;
        // dragView is already null here, so this gives the host store null.
        refreshState(false);

        maskView.setVisibility(View.VISIBLE);
        collageInfo = null;

        if (listener != null) {
            listener.onDelete();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 614 carries the crop screen's result.
        if (requestCode == 614) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Scene scene = data.getParcelableExtra("intent_extra_scene");
                onSceneResult(scene);
            } else {
                // A cancelled crop closes the panel only when no watermark exists yet.
                if(collageInfo == null) {
                    onBackPressed2();//取消了 并且没有水印
                }
            }
        } else if (requestCode == 600) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<String> extra = data.getStringArrayListExtra("album_result");
                // An empty pick closes the panel.
                if (extra == null || extra.size() <= 0) {
                    onBackPressed2();
                    return;
                }
                try {
                    // Only the first picked path is used; it is wrapped in a single-media scene
                    // and sent to the crop screen, whose result comes back as 614.
                    MediaObject mediaObject = new MediaObject(extra.get(0));
                    mediaObject.setClearImageDefaultAnimation(true);//避免水印图片有入场效果区别于其它图片
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(mediaObject);
                    CropRotateMirrorActivity.startForResult(getContext(), scene, false, 614);
                    // Returning here leaves the cancel below for a cancelled pick or a failed
                    // media creation.
                    return;
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            onBackPressed2();//取消了 或者创建媒体失败
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorView, or this cast throws.
        editorHost = ((EditorView) context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Pads use their own layout with a confirm button and a title, and pick media through the
        // listener.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_add_watermark, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_add_watermark, container, false);
        }
        // The DragView lives in the host's container, not in this fragment's layout.
        containerLayout = editorHost.getContainer();
        if (isPad) {
            findView(R.id.btnSure).setOnClickListener(this::onConfirmClick);
            ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_watermark_add);
        }
        initViews();
        restoreWatermark();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending MSG_ADD so applyInfo does not run after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            touchedFlag = false;//重置切换面板
        }

    }

    /**
     * 显示面板
     */
    public void showPanel() {
        // Does nothing before the views exist.
        if (positionLayout == null) {
            return;
        }
        positionLayout.setVisibility(View.VISIBLE);
        baseLayout.setVisibility(View.GONE);
    }

    /**
     * Starts a pick only when no watermark is being edited; otherwise it just logs. The views must
     * already exist here.
     */
    public void onAddClick() {
        positionLayout.setVisibility(android.view.View.GONE);
        baseLayout.setVisibility(android.view.View.VISIBLE);
        if (collageInfo == null) {
            if (isPad) {
                listener.onSelectMedia();
            } else {
                SelectMediaActivity.startAlbumPicker(getContext(),
                        2, true, 600, false);
            }
        } else {
            Log.e(instanceTag, "onWatermark:  error: " + collageInfo);
        }
    }

    /**
     * Lets the owner react: onSelectMedia replaces the album picker on pads, onCancel comes from
     * onBackPressed2, onAdd fires before a new DragView is built, and onDelete fires after
     * deletion.
     */
    public interface WatermarkListener {
        void onSelectMedia();

        void onCancel();

        void onAdd();

        void onDelete();
    }

    public void setWatermarkListener(WatermarkListener listener) {
        this.listener = listener;
    }
}
