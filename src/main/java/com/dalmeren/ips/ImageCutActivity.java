/*
 * Runs a photo cutout editor built around WSCutoutBrushImageView. The user picks a photo, which
 * loads into the view, and toolbar clicks reach onClick, which opens the cut, stroke, background,
 * history and settings panels, runs the AI cutout request, toggles compare mode and saves. The cut
 * control reports its mode through onBtnClick. A background image, picked or chosen from a menu,
 * goes through a CommentInfo task, and its result comes back through applyMatResult. The cutout
 * view reports undo and redo availability, image loads and save completion through the listener
 * methods. The enabled state of the undo and redo buttons is shared state that confirmExit and
 * onClick both read.
 */
package com.dalmeren.ips;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.AudioFileSaver;
import app.util.ScreenUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.data.LocalData;
import com.dalmeren.ips.model.WSCutoutBgInfo;
import com.dalmeren.ips.widget.BgSelectAdapter;
import com.dalmeren.ips.widget.CommonConfigDialog;
import com.dalmeren.ips.widget.ConfirmDialog;
import com.dalmeren.ips.widget.CutHistoryAdapter;
import com.dalmeren.ips.widget.WSCutoutBgControlView;
import com.dalmeren.ips.widget.WSCutoutBrushImageView;
import com.dalmeren.ips.widget.WSCutoutControlView;
import com.dalmeren.ips.widget.WSCutoutStrokeControlView;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.request.StringResult;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.ui.R;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.xw.repo.BubbleSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import model.CutHistoryItem;


import app.util2.BitmapUtil;
import app.util2.LogUtil2;

import app.editor.model.MenuAction;

import callback.SettingChangedListener;

import rx.functions.Action1;
import callback.ActionCallback;

import rx.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

/**
 * 抠图主界面
 */
public class ImageCutActivity extends BaseActivity implements
        WSCutoutBrushImageView.OnSetImageUriCompleteListener,
        WSCutoutBrushImageView.BrushOperateListener,
        WSCutoutBrushImageView.OnCutoutCompleteListener,
        WSCutoutControlView.OnBtnClickListener, View.OnClickListener, CommentInfo.Host {
    /**
     * Set only by a foreground pick in selectImage2, so requestCutout keeps uploading the picked
     * file even after a history entry or an AI result has replaced what the canvas shows.
     */
    private String imagePath;

    private WSCutoutBrushImageView cutoutView;

    private WSCutoutStrokeControlView strokeControl;
    private WSCutoutBgControlView bgControl;
    private WSCutoutControlView cutControl;

    private View settingLayer;
    private View settingPanel;

    private BubbleSeekBar thicknessBar;
    private BubbleSeekBar hardnessBar;
    private View undoButton;
    private View redoButton;

    private RecyclerView historyList;
    private View historyLayer;
    private View historyPanel;
    private CutHistoryAdapter historyAdapter;
    private TextView historyEmptyView;
    private CutHistoryItem selectedHistory;
    /**
     * Built from the tapped history item's filePath and handed to loadImageFromHistory.
     */
    private Uri selectedHistoryUri;
    /**
     * Set before the picker opens because the picker callback reads this field, not the method
     * parameter. The background branch resets it to false once the pick is used.
     */
    private boolean pickForBackground;

    /**
     * Holds the current background task only weakly, so get() may already return null. Every use
     * checks both the reference and get() before calling cancel.
     */
    private WeakReference<CommentInfo> matTask;
    /**
     * Holds the secondary menu. showMenuContent gives it a 200 dp height and a child view, and
     * hideMenuContentLayout removes the children and sets the height back to 0, so a child count
     * of 0 means the menu is closed.
     */
    private LinearLayout menuContent;

    /**
     * Dismiss the settings panel with an exit animation.
     */
    private void hideSettingPanel() {
        // Slides the panel down by its own height over 200 ms. The layer is hidden only in
        // onAnimationEnd, and it becomes INVISIBLE (keeping its layout space), whereas
        // hideHistoryPanel uses GONE.
        slideOutView(settingPanel, 200, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                settingLayer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Create a png output uri.
     */
    private Uri createOutputUri() {
        // The path is the output image directory plus the current millisecond time and ".png", for
        // example "<dir>/<millis>.png". Two saves in the same millisecond would produce the same
        // name.
        AudioFileSaver audioFileSaver = new AudioFileSaver(this, FileManager.get().getOutImagePath(null) + File.separator + System.currentTimeMillis() + ".png");
        audioFileSaver.createFile();
        return audioFileSaver.getUri();
    }

    /**
     * Confirm before leaving the editor.
     */
    private void confirmExit() {
        // The prompt appears whenever undo or redo is available or any image is loaded, even with
        // no edits. With an empty canvas and no history, the activity finishes at once.
        if (undoButton.isEnabled() || redoButton.isEnabled() || cutoutView.getDrawable() != null) {
            // The left handler is empty, so choosing it only closes the dialog and the editor
            // stays open. The right button finishes the activity.
            new ConfirmDialog(this, false, "提示", "确认放弃图片编辑？", "取消", "确定", new CommonConfigDialog.DialogButtonListener() {
                @Override
                public void onLeftClick() {

                }

                @Override
                public void onRightClick(Object value) {
                    finish();
                }
            }).show();
            // Dialog show() does not block, so this return keeps the finish() below from running
            // before the user answers.
            return;
        }
        finish();
    }

    /**
     * Apply a slide in animation to the view.
     */
    private void slideInView(View view, int duration) {
        view.clearAnimation();
        // getParent() is a ViewParent, which exposes bringChildToFront, so the panel draws above
        // its siblings even when no animation runs.
        view.getParent().bringChildToFront(view);
        // A duration of 0 skips the animation and the panel simply appears. slideOutView, by
        // contrast, still animates at 0.
        if (duration > 0) {
            // Starts the view shifted down by its own height and moves it to its place. If the
            // view has not been laid out yet, its height is 0 and no slide is visible.
            Animation animation = new TranslateAnimation(0, 0, view.getHeight(), 0);
            animation.setDuration(duration);
            view.startAnimation(animation);
        }
    }

    /**
     * Request AI cutout processing.
     */
    private void requestCutout() {
        // With no picked file, for example when only a history entry is loaded, nothing is sent
        // and no spinner appears.
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        showLoading();
        // Uploads the picked file. The result's data is Base64 text that is decoded into the bytes
        // written to a new PNG file.
        ObservableDecorator.decorateRx2(ResourceRequest.get().doPikaProcess(new File(imagePath)))
                .subscribe(new ApiObserver<StringResult>() {
                    @Override
                    public void onResult(StringResult baseResult) {
                        dismissLoading();
                        // Flag 0 is Base64.DEFAULT. The decoded bytes are written to a fresh file
                        // named by the current millisecond time, then loaded into the canvas in
                        // DRAG mode.
                        byte[] bytes = Base64.decode(baseResult.getData(), 0);
                        if (bytes != null) {
                            try {
                                String kouTu = FileManager.get().getKouTu(System.currentTimeMillis() + ".png");
                                // try-with-resources closes the stream before the view is asked to
                                // read the file, so the whole image is on disk when loading
                                // starts.
                                try (FileOutputStream fileOutputStream = new FileOutputStream(kouTu)) {
                                    fileOutputStream.write(bytes);
                                }
                                // Loads asynchronously. Completion arrives in
                                // onSetImageUriComplete only while that listener is registered,
                                // which is between onStart and onStop.
                                cutoutView.setImageUriAsync(Uri.fromFile(new File(kouTu)));
                                cutoutView.setMode(WSCutoutBrushImageView.EditMode.DRAG);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(ImageCutActivity.this, "抠图失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // dismissLoading was already called in onResult. A second call does nothing
                    // because the field is null by then.
                    @Override
                    public void onComplete() {
                        dismissLoading();
                    }

                    @Override
                    public void onError(Throwable th) {
                        // A failed request only dismisses the spinner and shows a toast, and the
                        // canvas is left unchanged.
                        dismissLoading();
                        Toast.makeText(ImageCutActivity.this, "抠图失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Return whether the image has been loaded.
     */
    private boolean hasImageLoaded() {
        // Acts as the guard for the toolbar actions. It shows a toast as a side effect whenever it
        // returns false.
        if (cutoutView.getDrawable() == null) {
            Toast.makeText(this, "请先选择照片", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Select an image from the picker.
     */
    private void selectImage2(boolean forBackground) {
        pickForBackground = forBackground;
        new MediaSelector(this).selectImage(new MediaSelector.MediaCallback() {
            @Override
            public void onMediaCaptured(String path) {
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                Uri selectedPath = Uri.fromFile(new File(path));
                // A foreground pick stores the path for requestCutout, hides the empty placeholder
                // and loads the image asynchronously in DRAG mode.
                if (!pickForBackground) {
                    imagePath = path;
                    findViewById(R.id.ll_empty).setVisibility(View.GONE);
                    cutoutView.setImageUriAsync(selectedPath);
                    cutoutView.setMode(WSCutoutBrushImageView.EditMode.DRAG);
                    return;
                }
                // A background pick resets the flag here, so the next picker use starts as a
                // foreground pick unless the caller sets it again.
                pickForBackground = false;
                // Cancel the previous task before creating a new one.
                if (matTask != null && matTask.get() != null) {
                    matTask.get().cancel(true);
                }
                // The task receives this activity as its host along with the picked file's Uri,
                // and it is started immediately.
                matTask = new WeakReference<>(new CommentInfo(ImageCutActivity.this, selectedPath));
                matTask.get().execute();
            }
        });
    }

    /**
     * Show the cutout canvas and toggle touch mode.
     */
    private void showCutoutView(boolean showOriginal) {
        // Hides the empty placeholder so the canvas is visible when an image is loaded directly,
        // as loadImageFromHistory does.
        findViewById(R.id.ll_empty).setVisibility(View.GONE);
        cutoutView.setVisibility(View.VISIBLE);
        setTouchActive(!showOriginal);
    }

    /**
     * Sync the slider values from the cutout view.
     */
    private void syncBrushSeekBars() {
        // Both bar listeners are attached before this runs. If setProgress triggers
        // onProgressChanged, the same values are written back to the view.
        thicknessBar.setProgress(cutoutView.getBrushWidth());
        hardnessBar.setProgress(cutoutView.getBrushHardness());
    }

    /**
     * Reveal the history panel.
     */
    private void showHistoryPanel() {
        // The layer is made VISIBLE before the slide, so the panel is on screen during the
        // animation. hideHistoryPanel sets it back to GONE.
        historyLayer.setVisibility(View.VISIBLE);
        slideInView(historyPanel, 200);
    }

    /**
     * Show a loading indicator.
     */
    private void showLoading() {
        // Dismisses any existing HUD first, so the field never points at more than one shown
        // dialog.
        if (loadingDialog != null) {
            dismissLoading();
        }
        // The HUD cannot be cancelled by the user and has a 5 ms grace time, so dismissLoading is
        // the only way it closes.
        loadingDialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("请稍候")
                .setDetailsLabel("")
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setGraceTime(5)
                .show();
    }

    /**
     * Reveal the brush settings panel.
     */
    private void showSettingPanel() {
        settingLayer.setVisibility(View.VISIBLE);
        slideInView(settingPanel, 200);
    }

    /**
     * Apply a slide out animation to the view.
     */
    private void slideOutView(View view, int duration, Animation.AnimationListener animationListener) {
        view.clearAnimation();
        // Unlike slideInView, a duration of 0 still runs the animation and fires the listener, so
        // the layer gets hidden. A negative duration skips both, and the layer stays visible.
        if (duration >= 0) {
            // Moves the panel from its place down by its own height.
            Animation outAnimation = new TranslateAnimation(0, 0, 0, view.getHeight());
            outAnimation.setDuration(duration);
            outAnimation.setAnimationListener(animationListener);
            view.startAnimation(outAnimation);
        }
    }

    /**
     * Hide the history panel with an exit animation.
     */
    private void hideHistoryPanel() {
        slideOutView(historyPanel, 200, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE, unlike the INVISIBLE used for the settings layer, so the history layer
                // gives up its layout space.
                historyLayer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Shared by showLoading, dismissLoading and isLoading. It is null when no HUD is held.
     */
    private KProgressHUD loadingDialog;

    public void dismissLoading() {
        // Locks on the activity itself. The field is cleared only when the HUD reports it is
        // showing.
        synchronized (this) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    /**
     * onKeyDown reads this to swallow every key, including Back, while the HUD is up.
     */
    public boolean isLoading() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    @Override
    public void onHistoryModeChanged(boolean historyMode) {

    }

    @Override
    public void onBackgroundModeChanged(boolean backgroundMode) {

    }

    /**
     * Mirrors onUndoStateChanged: each callback records its button's enabled state, and a button
     * stays visible while it is enabled.
     */
    @Override
    public void onRedoStateChanged(boolean enable) {
        // Worked example: redo becomes true while undo is disabled, so redo is shown and undo is
        // hidden. If redo then becomes false, redo hides and undo is shown even though it is still
        // disabled.
        redoButton.setEnabled(enable);
        if (enable) {
            redoButton.setVisibility(View.VISIBLE);
            undoButton.setVisibility(undoButton.isEnabled() ? View.VISIBLE : View.GONE);
        } else {
            redoButton.setVisibility(View.GONE);
            undoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggle the compare mode for the cutout view.
     */
    public void toggleCompareMode() {
        // Flips the border state, then reads the new value to decide which of the two buttons is
        // visible, so exactly one of them shows.
        cutoutView.setBorderVisible(!cutoutView.isBorderVisible());
        if (cutoutView.isBorderVisible()) {
            findViewById(R.id.btn_duibi_cancel).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_duibi_enable).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_duibi_cancel).setVisibility(View.GONE);
            findViewById(R.id.btn_duibi_enable).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void applyMatResult(CommentInfo.MatResult result) {
        // The spinner is dismissed in both cases. On success the result bitmap becomes the
        // background through setOriginalVisible(bitmap, false). On error nothing else happens and
        // no message is shown.
        dismissLoading();
        if (result.error == null) {
            cutoutView.setOriginalVisible(result.bitmap, false);
        }
    }

    public void loadImageFromHistory(Uri uri) {
        // Guards against a call before initViews has bound the view.
        if (cutoutView != null) {
            showCutoutView(false);
            // Uses the synchronous setImageUri, unlike the picker and AI paths, which use
            // setImageUriAsync.
            cutoutView.setImageUri(uri);
        }
    }

    /**
     * Mirrors onRedoStateChanged. Enabling undo shows undo and keeps redo visible only while it is
     * enabled; disabling it hides undo and shows redo.
     */
    @Override
    public void onUndoStateChanged(boolean enable) {
        // Worked example: undo becomes false, so undo hides and redo is shown even if redo is also
        // disabled. This is why onClick checks isEnabled before acting.
        undoButton.setEnabled(enable);
        if (enable) {
            redoButton.setVisibility(redoButton.isEnabled() ? View.VISIBLE : View.GONE);
            undoButton.setVisibility(View.VISIBLE);
        } else {
            redoButton.setVisibility(View.VISIBLE);
            undoButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void hideMenuContentLayout() {
        // Returns early if the menu is already empty, so an already closed menu is not animated
        // again.
        if (menuContent.getChildCount() == 0) {
            return;
        }
        // Despite the name, this is the menu container's own current height, so the menu slides
        // down by exactly its height.
        int screenHeight = menuContent.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(menuContent, "translationY",
                new float[]{0.0f, screenHeight});
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The children are removed and the height set to 0 only after the slide ends.
                // translationY stays at the old height until showMenuContent resets it.
                menuContent.removeAllViews();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuContent.getLayoutParams();
                layoutParams.height = 0;
                menuContent.setLayoutParams(layoutParams);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(animator);
        animatorSet.start();
    }

    @Override
    protected void initViews() {
        cutoutView = findViewById(R.id.vi_cutout_brush);

        strokeControl = findViewById(R.id.ll_cutout_stroke_control_view);
        bgControl = findViewById(R.id.ll_cutout_bg_control_view);
        cutControl = findViewById(R.id.ll_cut_pop_btns);

        settingLayer = findViewById(R.id.rl_cutout_setting);
        settingPanel = findViewById(R.id.ll_cutout_setting);
        thicknessBar = findViewById(R.id.sb_cutout_thickness);
        hardnessBar =  findViewById(R.id.sb_cutout_hardness);
        undoButton = findViewById(R.id.btn_undo);
        redoButton = findViewById(R.id.btn_redo);

        historyList = findViewById(R.id.rv_cutout_history);
        historyLayer = findViewById(R.id.rl_cutout_history);
        historyPanel = findViewById(R.id.ll_cutout_history);
        historyEmptyView = findViewById(R.id.tv_cutout_history_empty);

        cutoutView.setMultiTouchEnabled(true);
        cutoutView.setBrushOperateListener(this);
        cutoutView.setOnCutoutImageCompleteListener(this);

        findViewById(R.id.ll_add).setOnClickListener(this);
        findViewById(R.id.btn_ai).setOnClickListener(this);
        findViewById(R.id.btn_cut).setOnClickListener(this);
        findViewById(R.id.btn_stoke).setOnClickListener(this);
        findViewById(R.id.btn_bg).setOnClickListener(this);
        findViewById(R.id.btn_history).setOnClickListener(this);
        findViewById(R.id.rl_cutout_history).setOnClickListener(this);

        findViewById(R.id.rl_cutout_setting).setOnClickListener(this);
        findViewById(R.id.btn_cuxi).setOnClickListener(this);

        findViewById(R.id.btn_duibi).setOnClickListener(this);

        findViewById(R.id.btn_undo).setOnClickListener(this);
        findViewById(R.id.btn_redo).setOnClickListener(this);

        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);

        findViewById(R.id.rl_paint_setting_switch).setOnClickListener(this);

        // onConfirm commits the stroked bitmap with setBitmap. onPreview and onCancel only swap
        // the displayed bitmap with setImageBitmap.
        strokeControl.setOnStrokeEventListener(new WSCutoutStrokeControlView.StrokeEventListener() {
            @Override
            public void onConfirm(Bitmap currentBitmap) {
                cutoutView.setBitmap(currentBitmap);
            }

            @Override
            public void onPreview(Bitmap currentBitmap) {
                cutoutView.setImageBitmap(currentBitmap);
            }

            @Override
            public void onCancel(Bitmap nCurrentBitmap) {
                cutoutView.setImageBitmap(nCurrentBitmap);
            }
        });
        cutControl.setOnBtnClickListener(this);
        // Brush width follows the thumb live. On release, getProgressOnActionUp turns off the
        // width tip on the canvas.
        thicknessBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                if (cutoutView != null) {
                    cutoutView.setBrushWidth(progress);
                }
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                if (cutoutView != null) {
                    cutoutView.setShowBrushWidthTip(false);
                }
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });
        // Hardness is applied live while the thumb moves. The release callbacks do nothing.
        hardnessBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                if (cutoutView != null) {
                    cutoutView.setBrushHardness(progress);
                }
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });
        // Sets the bars from the view's current brush values so the first drag starts from the
        // view's real settings.
        syncBrushSeekBars();

        // Both buttons start disabled. The undo and redo callbacks update the enabled state along
        // with visibility, and onClick and confirmExit read isEnabled.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        // The history strip scrolls horizontally. Tapping an item loads its file into the canvas
        // through loadImageFromHistory.
        historyAdapter = new CutHistoryAdapter(this);
        historyList.setAdapter(historyAdapter);
        //(需要设置布局管理器，不然RecyclerView不会显示内容)
        historyList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        //设置固定大小
        historyList.setHasFixedSize(true);
        historyAdapter.setOnItemClickListener(new CutHistoryAdapter.OnHistorySelectedListener() {
            @Override
            public void onHistorySelected(CutHistoryItem layerPositionInfo) {
                selectedHistory = layerPositionInfo;
                selectedHistoryUri = Uri.fromFile(new File(layerPositionInfo.filePath));
                loadImageFromHistory(selectedHistoryUri);
            }
        });

        bgControl.setOnBgSelectedListener(new BgSelectAdapter.OnBgSelectedListener() {
            @Override
            public void onBgSelected(WSCutoutBgInfo.WSCutoutBgInfoDetail detail) {
                // The btn codes mean: 1 restores the original background, 2 opens the picker in
                // background mode, 3 fills a bitmap with detail.color, and any other value loads
                // detail.cover asynchronously.
                if(detail.btn==1) {
                    cutoutView.setOriginalVisible(null, true);
                }else if(detail.btn==2){
                    selectImage2(true);
                }else if(detail.btn==3){
                    // The color bitmap matches the canvas's current width and height and uses
                    // RGB_565, which has no alpha, so the background is fully opaque.
                    Bitmap bitmap = Bitmap.createBitmap(cutoutView.getWidth(), cutoutView.getHeight(), Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(detail.color);
                    cutoutView.setOriginalVisible(bitmap, false);
                }else{
                    try {
                        // Delivers the loaded bitmap on the main thread before it touches the
                        // view. The error action only dismisses any spinner.
                        BitmapUtil.loadBitmap(detail.cover).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                dismissLoading();
                                Bitmap b = (Bitmap) o;
                                cutoutView.setOriginalVisible(b, false);
                            }
                        }, new Action1() {
                            @Override
                            public void call(Object o) {
                                dismissLoading();
                            }
                        });
                    } catch (Exception e) {
                        // Covers exceptions thrown while the load is being set up, as opposed to
                        // errors the load reports through the second action.
                        dismissLoading();
                        LogUtil2.logError(e);
                    }
                }
            }
        });

        // Bound last. hideMenuContentLayout and showMenuContent both depend on this field.
        menuContent = (LinearLayout) findViewById(R.id.menuContentLayout);
    }

    @Override
    public void onBtnClick(int type) {
        // Type codes: 0 resets the control, returns to DRAG and hides the settings panel; 1 is
        // BRUSH and 2 is ERASER, each relabelling the same two bars and showing the panel; 3 is
        // MAGIC and hides the panel. Any other value changes nothing.
        if (type == 0) {
            cutControl.reset();
            cutoutView.setMode(WSCutoutBrushImageView.EditMode.DRAG);
            settingPanel.setVisibility(View.GONE);
        } else if (type == 1) {
            cutoutView.setMode(WSCutoutBrushImageView.EditMode.BRUSH);
            ((TextView) findViewById(R.id.tv_tip_paint_switch)).setText("抠图边调节");
            ((TextView) findViewById(R.id.tv_cutout_thickness)).setText("粗细");
            ((TextView) findViewById(R.id.tv_cutout_hardness)).setText("羽化");
            settingPanel.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            cutoutView.setMode(WSCutoutBrushImageView.EditMode.ERASER);
            ((TextView) findViewById(R.id.tv_tip_paint_switch)).setText("皮擦调节");
            ((TextView) findViewById(R.id.tv_cutout_thickness)).setText("大小");
            ((TextView) findViewById(R.id.tv_cutout_hardness)).setText("强度");
            settingPanel.setVisibility(View.VISIBLE);
        } else if (type == 3) {
            cutoutView.setMode(WSCutoutBrushImageView.EditMode.MAGIC);
            settingPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_add) {
            selectImage2(false);
        } else if (v.getId() == R.id.btn_ai) {
            if (hasImageLoaded()) {
                // Non-VIP users get no request. A new WSCutoutBgInfo is posted on the default
                // EventBus instead.
                if (LocalData.get().getUserInfo().isVip()) {
                    requestCutout();
                } else {
                    EventBus.getDefault().post(new WSCutoutBgInfo());
                }
            }
        } else if (v.getId() == R.id.btn_cut) {
            if (hasImageLoaded()) {
                cutControl.show();
            }
        } else if (v.getId() == R.id.btn_stoke) {
            if (hasImageLoaded()) {
                // Gives the stroke control the canvas's current bitmap as its starting image. Its
                // listener then previews, confirms or cancels against the canvas.
                strokeControl.setOriginalBitmap(cutoutView.getBitmap());
                strokeControl.show();
            }
        } else if (v.getId() == R.id.btn_bg) {
            if (hasImageLoaded()) {
                // A new background menu is built on every click and replaces whatever the menu
                // container holds.
                SettingBackgroundView settingBackgroundView = new SettingBackgroundView(this);
                settingBackgroundView.setUpForSceneBg(new SettingChangedListener() {
                    @Override
                    public void onSettingChanged(int settingAction, Object action) {
                        // Action codes: -1 closes the menu, 7 fills the canvas with a color, and 8
                        // applies an image path, where an empty path restores the original
                        // background. Other codes are ignored.
                        switch (settingAction) {
                            case -1:
                                hideMenuContentLayout();
                                break;
                            case 7:
                                String color = ((MenuAction) action).getValue();
                                if (TextUtils.isEmpty(color)) {
                                    // An empty color value falls back to black so that
                                    // Color.parseColor receives a valid string.
                                    color = "#000000";
                                }
                                Bitmap bitmap = Bitmap.createBitmap(cutoutView.getWidth(), cutoutView.getHeight(), Bitmap.Config.RGB_565);
                                Canvas canvas = new Canvas(bitmap);
                                canvas.drawColor(Color.parseColor(color));
                                cutoutView.setOriginalVisible(bitmap, false);
                                break;
                            case 8:
                                String imgPath = ((MenuAction) action).getValue();
                                if(TextUtils.isEmpty(imgPath)){
                                    cutoutView.setOriginalVisible(null, true);
                                }else {
                                    // Runs the same cancel-and-replace task sequence as a
                                    // background pick in selectImage2, using the menu's image
                                    // path.
                                    pickForBackground = false;
                                    // Cancel the previous task before creating a new one.
                                    if (matTask != null && matTask.get() != null) {
                                        matTask.get().cancel(true);
                                    }
                                    matTask = new WeakReference<>(new CommentInfo(ImageCutActivity.this, Uri.fromFile(new File(imgPath))));
                                    matTask.get().execute();
                                }
                                break;
                        }
                    }
                });
                showMenuContent(settingBackgroundView);
            }
        } else if (v.getId() == R.id.rl_cutout_setting) {
            hideSettingPanel();
        } else if (v.getId() == R.id.btn_cuxi) {
            showSettingPanel();
        } else if (v.getId() == R.id.btn_duibi) {
            toggleCompareMode();
        } else if (v.getId() == R.id.btn_undo) {
            // Checked because the state callbacks can show a button that is disabled. Tapping it
            // then does nothing.
            if (v.isEnabled()) {
                cutoutView.undo();
            }
        } else if (v.getId() == R.id.btn_redo) {
            if (v.isEnabled()) {
                cutoutView.redo();
            }
        } else if (v.getId() == R.id.btn_history) {
            showHistoryPanel();
        } else if (v.getId() == R.id.rl_cutout_history) {
            hideHistoryPanel();
        } else if (v.getId() == R.id.btn_close) {
            confirmExit();
        } else if (v.getId() == R.id.btn_finish) {
            if (hasImageLoaded()) {
                if (cutoutView != null) {
                    // The dialog about adding a white background appears only when there is no
                    // canvas bitmap or the original is showing. Otherwise the image is saved
                    // directly. The third saveImage argument is true only for the dialog's right
                    // button.
                    if (cutoutView.canvasBitmap == null || cutoutView.showOriginal) {
                        new ConfirmDialog(this, false, "提示", "是否需要添加默认白色背景？", "直接保存", "确定", new CommonConfigDialog.DialogButtonListener() {
                            @Override
                            public void onLeftClick() {
                                cutoutView.saveImage(createOutputUri(), false, false);
                            }

                            @Override
                            public void onRightClick(Object value) {
                                cutoutView.saveImage(createOutputUri(), false, true);
                            }
                        }).show();
                    } else {
                        cutoutView.saveImage(createOutputUri(), false, false);
                    }
                }
            }
        } else if (v.getId() == R.id.rl_paint_setting_switch) {
            // Uses the thickness row's visibility as the toggle state. Both rows are switched
            // together and the arrow icon is flipped to match.
            if (findViewById(R.id.ll_cutout_thickness).getVisibility() == View.GONE) {
                findViewById(R.id.ll_cutout_thickness).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_cutout_hardness).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.iv_tip_paint_switch)).setImageResource(R.drawable.ips_ic_down);
            } else {
                findViewById(R.id.ll_cutout_thickness).setVisibility(View.GONE);
                findViewById(R.id.ll_cutout_hardness).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.iv_tip_paint_switch)).setImageResource(R.drawable.ips_ic_up);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_cut);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the HUD is showing, every key is consumed, so Back can neither exit nor open the
        // confirmation dialog.
        if (isLoading()) {
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else {
            confirmExit();
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Missing or empty results count as -1, which equals PERMISSION_DENIED. Any non-granted
        // result opens this app's system details settings page in a new task.
        if (requestCode == 9999) {
            int result = grantResults != null && grantResults.length > 0 ? grantResults[0] : -1;
            if (result != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The load listener is registered only between onStart and onStop, so a load that finishes
        // while the activity is stopped does not reach onSetImageUriComplete.
        cutoutView.setOnSetImageUriCompleteListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        cutoutView.setOnSetImageUriCompleteListener(null);
    }

    /**
     * 用于展示二级菜单子界面
     */
    @Override
    protected void showMenuContent(View contentView) {

        //1,设置高度
        int height = ScreenUtils.dp2px(this, 200);
        // The container is given its 200 dp height first, so the child added below has room to lay
        // out.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuContent.getLayoutParams();
        layoutParams.height = height;
        menuContent.setLayoutParams(layoutParams);
        // The container is pushed down by its full height before the content is added, so the new
        // menu starts off-screen and slides up.
        menuContent.setTranslationY(height);

        //2,添加contentView
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        // Clears any previous menu, so only one secondary menu is shown at a time.
        menuContent.removeAllViews();
        menuContent.addView(contentView, params);

        //3,执行动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(menuContent, "translationY",
                new float[]{height, 0.0f});
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Pins the final position at exactly 0 once the slide ends.
                menuContent.setTranslationY(0);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(animator);
        animatorSet.start();
    }

    /**
     * Callback from the cutout view.
     */
    @Override
    public void onCutoutComplete(WSCutoutBrushImageView cropImageView, WSCutoutBrushImageView.CutoutResult extractResult) {
        // A completed save shows a success toast and closes the editor. The extractResult argument
        // is not read.
        dismissLoading();

        Toast.makeText(this, "图片保存成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onSetImageUriComplete(WSCutoutBrushImageView view, Uri uri, Exception error) {
        // The spinner is dismissed whether or not the load failed. A load error produces no
        // message here.
        dismissLoading();
    }

    @Override
    public void setTouchActive(boolean active) {

    }
}
