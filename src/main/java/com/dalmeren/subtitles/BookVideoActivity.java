/*
 * Runs the editor for a paged "book" video project: the AV passed in the intent supplies an
 * ordered list of BookPageInfo pages that one BookDrawer renders. In edit mode (0) the drawer
 * paints into BookEditView. In preview mode (1) it paints frame by frame into a DrawPadView canvas
 * layer while a MediaPlayer plays the project music, and on save (mode 2, then export) it paints
 * into a DrawPadAllExecute2 canvas layer with the logo and an audio layer added. Settings panels
 * slide up through showMenuContent, and their callbacks send integer type codes that change the
 * current page or text line before asking the drawer to refresh. The page list, the thumbnail
 * strip and the drawer's page index must stay aligned by index, and page begin times are kept as a
 * running sum by updatePageBeginTimes.
 */
package com.dalmeren.subtitles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.FileUtils;
import app.resource.ResourceUtils;
import app.util.ScreenUtils;

import com.bumptech.glide.Glide;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.ResolutionListener;
import com.dalmeren.component.VideoQualityDialog;
import com.dalmeren.component.frames.AudioPreviewProgressBar;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.RequestCode;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.DraftAV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.subtitles.subviews.SettingMusicView;
import com.dalmeren.text.view.CropLansoPicLayerDialog;
import com.dalmeren.ui.R;
import com.lansosdk.box.AudioLayer;
import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.CanvasRunnable;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.box.onDrawPadRunTimeListener;
import com.lansosdk.box.onDrawPadSizeChangedListener;
import com.lansosdk.box.onDrawPadThreadProgressListener;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.archApi.DrawPadAllExecute2;
import com.lansosdk.videoeditor.oldVersion.DrawPadView;
import com.valnero.animation.captions.CaptionAnimationStyles;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.WordInfo;
import com.valnero.animation.interfaces.IDragListener;
import com.valnero.animation.utils.UID;
import com.valnero.animation.widget.LogoView;
import com.valnero.animation.widget.book.BookDrawer;
import com.valnero.animation.widget.book.BookEditView;
import com.valnero.animation.widget.book.BookPageInfo;
import com.valnero.animation.widget.book.BookPicInfo;
import com.valnero.animation.widget.book.template.BookPageTemplate;
import com.valnero.animation.widget.chat.ChatBitmapCacheLoader;
import com.valnero.animation.widget.handdraw.GestureInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import app.editor.model.MenuAction;

import callback.SettingChangedListener;

import org.greenrobot.eventbus.Subscribe;

import app.model.AeItem;

/**
 * Editor screen whose state is the project (av), its shared page list, one drawer used by all
 * renderers, and the preview music player; settings panels and page thumbnails are rebuilt on
 * demand rather than kept.
 */
public class BookVideoActivity extends BaseActivity {
    /**
     * Project being edited, read from the "av" intent extra in initViews; it supplies the page
     * list, music, aspect-ratio index and project root folder, and it is written to the cache copy
     * and to drafts.
     */
    private AV av;
    /**
     * Strip of page thumbnails. Child i stands for pageInfos entry i, so every insert or removal
     * in one must be made at the same index in the other.
     */
    private LinearLayout pageIconList;
    /**
     * Pages in play order, taken from av and passed to BookDrawer's constructor; this class
     * inserts and removes entries here directly and then notifies the drawer through
     * onPageChanged.
     */
    private ArrayList<BookPageInfo> pageInfos;
    private BookEditView editView;
    private BookDrawer bookDrawer;
    /**
     * Surface used only while previewing; initDrawPad and stopPlayback switch between it and the
     * editor.
     */
    private DrawPadView drawPadView;
    private LogoView logoView;
    /**
     * Preview music player, null whenever no preview audio exists; created lazily by playMusic on
     * a preview tick and released and nulled by stopPlayback.
     */
    private MediaPlayer mediaPlayer;
    private AudioPreviewProgressBar progressBar;
    private View menuListContainer;
    protected LinearLayout menuContentLayout;

    /**
     * True while a settings panel is slid up; onBackPressed reads it to close the panel before
     * offering to leave.
     */
    private boolean menuShown = false;
    /**
     * Length given to each new page in microseconds: 3,000,000 us is 3 s.
     */
    private long defaultPageDurationUs = 3000_000L;

    /**
     * Starts preview: hides the editor, sizes the pad to the editor's current pixel size, and once
     * the size is applied starts the pad with one canvas layer that asks the drawer for each
     * frame. The editor must already be laid out, since its width and height are read here.
     */
    private void initDrawPad() {
        editView.setVisibility(View.GONE);
        drawPadView.setDrawPadSize(editView.getWidth(), editView.getHeight(), new onDrawPadSizeChangedListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                // The layer is added and the pad resumed only when startDrawPad reports success;
                // otherwise nothing is drawn.
                if (drawPadView.startDrawPad()) {
                    CanvasLayer canvasLayer = drawPadView.addCanvasLayer();
                    canvasLayer.addCanvasRunnable(new CanvasRunnable() {
                        @Override
                        public void onDrawCanvas(CanvasLayer canvasLayer, Canvas canvas, long presentationTimeUs) {
                            // Same drawer call as in exportVideo, so preview frames and exported
                            // frames come from one renderer.
                            bookDrawer.draw(BookVideoActivity.this, canvas, presentationTimeUs);
                        }
                    });
                    drawPadView.resumeDrawPad();
                }
            }
        });

        // The project is written to the cache copy on a separate thread so the write stays off the
        // UI thread; each preview start, including each loop restart, writes it again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalData.get().saveCacheAV(av);
            }
        }).start();
    }

    /**
     * Starts preview music aligned to runTime in milliseconds. It returns at once when a player
     * already exists, so the call made on every onRunTime tick creates the player only once per
     * preview run and does not restart the audio.
     */
    private void playMusic(final int runTime) {
        if (mediaPlayer != null) {
            return;
        }
        // With no music set on the project, preview runs silent and mediaPlayer stays null.
        if (av.getMusic() != null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(av.getMusic().getPath());
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The music's stored volume is used for both channels.
                        mp.setVolume(av.getMusic().getVolume(), av.getMusic().getVolume());
                        int duration = mediaPlayer.getDuration();
                        // Start position is multiplied by 1000 for seekTo, which takes
                        // milliseconds, then the elapsed run time is wrapped by the file's full
                        // duration. Example: start 2, runTime 5000 ms, duration 4000 ms gives 2000
                        // + 1000 = 3000 ms.
                        mp.seekTo(av.getMusic().getStartPosition() * 1000 + runTime % duration);
                        mp.start();
                    }
                });
                // Restarting on completion makes the music loop for as long as the preview runs.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.start();
                    }
                });
                // Preparation is asynchronous; seeking and starting wait for onPrepared above.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                // On a failed data source the player is released and nulled, so the next tick's
                // call tries again.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Leaves preview: stops the pad, shows the editor again and releases the player; nulling it
     * lets playMusic create a fresh one on the next preview run.
     */
    private void stopPlayback() {
        drawPadView.stopDrawPad();
        editView.setVisibility(View.VISIBLE);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Sets each page's begin time to the sum of the durations before it. Example: durations 3 s, 5
     * s and 3 s give begins 0, 3 s and 8 s. Must run after any insert, removal or duration change,
     * because new text timing, the text editor's range and page insertion all read getBeginTimeUs.
     */
    private void updatePageBeginTimes() {
        long beginTimeUs = 0;
        for (int i = 0; i < pageInfos.size(); i++) {
            BookPageInfo pageInfo = pageInfos.get(i);
            pageInfo.setBeginTimeUs(beginTimeUs);
            beginTimeUs += pageInfo.getDurationUs();
        }
    }

    /**
     * Builds one thumbnail per page of a draft, in page order, then selects the first. The layout
     * and click handling repeat addPageIcon, so a change to one needs the same change in the
     * other. The early return on a null or empty list also keeps getChildAt(0) below from running
     * on an empty strip.
     */
    private void rebuildPageIcons() {
        if (pageInfos == null || pageInfos.isEmpty()) {
            return;
        }
        for (int i = 0; i < pageInfos.size(); i++) {
            BookPageInfo pageInfo = pageInfos.get(i);
            int padding = ScreenUtils.dpToPx(this, 2.0F);
            RelativeLayout layout = new RelativeLayout(this);
            int width = ScreenUtils.dpToPx(this, 27.0F);
            int height = ScreenUtils.dpToPx(this, 48.0F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            // Only thumbnails after the first child get the 10 dp left gap.
            if (pageIconList.getChildCount() > 0) {
                params.leftMargin = ScreenUtils.dpToPx(this, 10.0F);
            }
            pageIconList.addView(layout, i, params);
            layout.setBackgroundResource(R.drawable.bg_shape_button);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index is read from the strip at click time rather than captured at
                    // creation, so it stays right after pages are inserted or removed before this
                    // one.
                    int pageIndex = pageIconList.indexOfChild(view);
                    //只选中被点击的分页
                    for (int i = 0; i < pageIconList.getChildCount(); i++) {
                        pageIconList.getChildAt(i).setSelected((view == pageIconList.getChildAt(i)));
                    }

                    bookDrawer.setPageIndex(pageIndex);
                    editView.postInvalidate();
                }
            });

            ImageView imageView = new ImageView(this);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params2.leftMargin = padding;
            params2.topMargin = padding;
            params2.rightMargin = padding;
            params2.bottomMargin = padding;
            layout.addView(imageView, params2);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Loading is skipped once the activity is destroyed; a page with an empty icon shows
            // the blank-page drawable.
            if (!isDestroyed()) {
                if (TextUtils.isEmpty(pageInfo.getPageIcon())) {
                    Glide.with(this).load(R.drawable.book_blank_page).into(imageView);
                } else {
                    Glide.with(this).load(pageInfo.getPageIcon()).into(imageView);
                }
            }

        }
        // Selects the first thumbnail to match the drawer, which initDrawer puts on page 0.
        pageIconList.getChildAt(0).setSelected(true);
    }

    //添加分页
    private void onAddPage() {
        // Opens the template panel for inserting a page after the selected one; a valid selected
        // index is required because the insert position is derived from it.
        int pageIndex = bookDrawer.getPageIndex();
        if (pageIndex < 0 || pageIndex >= pageInfos.size()) {
            Toast.makeText(this, "请选择一个分页", Toast.LENGTH_SHORT).show();
            return;
        }

        SettingBackgroundView settingBackgroundView = new SettingBackgroundView(this);
        settingBackgroundView.setUpForBookTemplate(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object value) {
                switch (type) {
                    case -1:
                        //隐藏
                        hideMenuContentLayout();
                        break;
                    // Type 137 carries the chosen template item; a null item does nothing.
                    case 137:
                        AeItem aeItem = (AeItem) value;
                        if (aeItem != null) {
                            int pageIndex = bookDrawer.getPageIndex();
                            long beginUs = 0;
                            if (pageInfos.size() > 0) {
                                // beginUs is the end of the current page: a page beginning at 3 s
                                // lasting 3 s gives 6 s. updatePageBeginTimes recomputes it after
                                // the insert anyway.
                                beginUs = pageInfos.get(pageIndex).getBeginTimeUs() + pageInfos.get(pageIndex).getDurationUs();
                            }

                            BookPageInfo bookPageInfo = null;

                            // An id of "-1" builds a blank page of default length; any other item
                            // builds a page from the template looked up by the unzipped folder's
                            // name.
                            if (TextUtils.equals("-1", aeItem.getId())) {
                                //新建空白页
                                bookPageInfo = new BookPageInfo(beginUs, defaultPageDurationUs);
                            } else {
                                BookPageTemplate template = BookPageTemplate.getTemplateWithDirName(new File(aeItem.getUnZipFilePath()).getName());
                                bookPageInfo = new BookPageInfo(template, aeItem.getUnZipFilePath(),
                                        beginUs, defaultPageDurationUs);
                            }
                            // List, thumbnail strip and drawer index all move to pageIndex + 1
                            // together so they stay aligned; onPageChanged then lets the drawer
                            // react to the changed list.
                            pageInfos.add(pageIndex + 1, bookPageInfo);
                            updatePageBeginTimes();

                            addPageIcon(bookPageInfo, pageIndex + 1);
                            bookDrawer.setPageIndex(pageIndex + 1);
                            bookDrawer.onPageChanged();
                            editView.postInvalidate();
                        }

                        break;
                }
            }
        });
        showMenuContent(settingBackgroundView);
    }

    //添加图片
    private void onAddPic() {
        // Picks an image for the selected page; a valid selected index is required because the
        // picture goes onto the drawer's current page.
        int pageIndex = bookDrawer.getPageIndex();
        if (pageIndex < 0 || pageIndex >= pageInfos.size()) {
            Toast.makeText(this, "请选择一个分页", Toast.LENGTH_SHORT).show();
            return;
        }
        MediaSelector selector = new MediaSelector(this);
        selector.selectImage(new MediaSelector.MediaCallback() {
            @Override
            public void onMediaCaptured(String imagePath) {
                // The path must name an existing file and MediaInfo.prepare must succeed before
                // the picture is added; each failure shows its own toast asking for another pick.
                if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                    MediaInfo mediaInfo = new MediaInfo(imagePath);
                    boolean success = mediaInfo.prepare();
                    if (success) {
                        // The picture gets the editor's width-to-height ratio: a 1080 by 1920 px
                        // editor gives 0.5625.
                        bookDrawer.getBookPageInfo().addBookPicInfo(new BookPicInfo(imagePath,
                                editView.getWidth() * 1.0f / editView.getHeight()));
                        editView.postInvalidate();
                    } else {
                        Toast.makeText(BookVideoActivity.this, "文件格式不支持，请重新选择", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BookVideoActivity.this, "文件不存在，请重新选择", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //添加文字
    private void onAddText() {
        // Adds a placeholder text line that spans the whole current page. Page times are in
        // microseconds and LineInfo times in milliseconds, hence the divisions: a page beginning
        // at 3,000,000 us lasting 3,000,000 us gives begin 3000 and duration 3000.
        BookPageInfo pageInfo = bookDrawer.getBookPageInfo();
        LineInfo info = new LineInfo();
        // The id must be unique within the page, because onActivityResult finds the edited line by
        // it.
        info.setId("sid_" + UID.next());
        info.setTextSize(30);
        info.setTextColor("#FF0000");
        info.setBold(true);
        info.setStr("请修改文字");
        info.setOffsetY(0);
        info.setBeginTime(pageInfo.getBeginTimeUs() / 1000);
        info.setDuration(pageInfo.getDurationUs() / 1000);
        info.setAnimationType(0);
        pageInfo.addLineInfo(info);

        // The drawer is told of the new line before the repaint so it can lay it out first.
        bookDrawer.onTextAdd(info);

        editView.postInvalidate();
    }

    /**
     * Switches between edit (0), export preparation (2) and preview (1). Modes 0 and 2 stop
     * playback, hide the progress bar and show the menus; mode 1 starts the pad, shows the
     * progress bar and hides the menus. Each call with one of these modes rebinds the mode bar so
     * a tap flips between 0 and 1.
     */
    private void switchMode(int mode) {
        ImageView preview = findViewById(R.id.change_2_preview_btn);
        ImageView edit = findViewById(R.id.change_2_edit_btn);
        TextView modeText = findViewById(R.id.mode_change_text);

        // The drawer learns the new mode before playback stops or starts.
        bookDrawer.changeMode(mode);

        if (mode == 0 || mode == 2) {
            stopPlayback();
            modeText.setText("点击进入预览模式");
            preview.setVisibility(View.VISIBLE);
            edit.setVisibility(View.GONE);
            findViewById(R.id.mode_change_bar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMode(1);
                }
            });

            progressBar.setVisibility(View.GONE);
            menuListContainer.setVisibility(View.VISIBLE);
        } else if (mode == 1) {
            initDrawPad();
            modeText.setText("点击返回编辑模式");
            preview.setVisibility(View.GONE);
            edit.setVisibility(View.VISIBLE);
            findViewById(R.id.mode_change_bar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMode(0);
                }
            });

            progressBar.setVisibility(View.VISIBLE);
            menuListContainer.setVisibility(View.GONE);

            // Progress bar length is in seconds: 6,000,000 us becomes 6.0.
            progressBar.setTotalDuration(getTotalDuration() / 1000000f);
        }
    }

    /**
     * Resumes after a pause from the progress bar: restarts the pad and, if present and paused,
     * the music; a failure to start the music is only logged.
     */
    private void resumePlayback() {
        drawPadView.resumeDrawPad();
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the line from the current page, then lets the drawer drop its state for it before
     * the repaint.
     */
    private void removeText(LineInfo info) {
        bookDrawer.getBookPageInfo().removeLineInfo(info);
        bookDrawer.onTextRemoved();
        editView.postInvalidate();
    }

    /**
     * Total project length in microseconds as computed by the drawer; used for looping, progress,
     * seeking, export length and the draft's duration.
     */
    private long getTotalDuration() {
        return bookDrawer.getTotalDurationUs();
    }

    private void setupDrawPadListeners() {
        // Sets the pad to the AUTO_FLUSH update mode before any run-time listener is attached.
        drawPadView.setUpdateMode(DrawPadUpdateMode.AUTO_FLUSH, 25);
        drawPadView.setOnDrawPadRunTimeListener(new onDrawPadRunTimeListener() {
            @Override
            public void onRunTime(DrawPad drawPad, long presentationTimeUs) {
                final long totalDuration = getTotalDuration();
                // Past the end, preview is stopped and restarted 200 ms later through initDrawPad,
                // which makes the preview loop; stopPlayback also releases the music, so playMusic
                // starts it again from the loop's first tick.
                if (presentationTimeUs > totalDuration) {
                    stopPlayback();
                    //延迟200ms重新播放
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initDrawPad();
                        }
                    }, 200);
                } else {
                    if (drawPadView.isRunning()) {
                        // Progress is the played fraction: 1,500,000 of 6,000,000 us gives 0.25.
                        // playMusic gets milliseconds and does nothing after the first tick of a
                        // run.
                        progressBar.setProgress(presentationTimeUs * 1.0f / totalDuration);
                        playMusic((int) (presentationTimeUs / 1000));
                    }
                }
            }
        });

        drawPadView.setOnDrawPadProgressListener(new onDrawPadProgressListener() {
            @Override
            public void onProgress(DrawPad v, long currentTimeUs) {
            }
        });

        drawPadView.setOnDrawPadThreadProgressListener(new onDrawPadThreadProgressListener() {
            @Override
            public void onThreadProgress(DrawPad view, long presentationTimeUs) {
            }
        });
    }

    /**
     * Pages must exist before the drawer is built from them; initPages adds thumbnails, so
     * pageIconList must already be bound. The drawer starts on page 0.
     */
    private void initDrawer() {
        initPages();

        bookDrawer = new BookDrawer(this, pageInfos);
        bookDrawer.setPageIndex(0);
    }

    /**
     * Connects actions on the editor's pictures and text lines to dialogs, pickers and settings
     * panels, then attaches the drawer. It must run after initDrawer because every handler and
     * setDrawer use bookDrawer.
     */
    private void setupEditListener() {
        editView.setEditListener(new BookEditView.EditListener() {
            @Override
            public void onCropBookPic(BookPicInfo picInfo, BookPageInfo pageInfo) {
                CropLansoPicLayerDialog dialog = new CropLansoPicLayerDialog(BookVideoActivity.this);
                dialog.setSelectListener(new CropLansoPicLayerDialog.CropResultListener() {
                    @Override
                    public void onCropped(RectF cropRect) {
                        // The crop rectangle is set only when the dialog reports a crop;
                        // cancelling leaves the picture as it was.
                        picInfo.setCropRect(cropRect);
                        editView.postInvalidate();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.setPath(picInfo.getPath());
                dialog.show();
            }

            @Override
            public void onDeleteBookPic(BookPicInfo picInfo, BookPageInfo pageInfo) {
                // The prompt reports the user's choice as b; the picture is removed only when b is
                // true, and the drawer is told so it can drop its state for it.
                new PromptDialog(BookVideoActivity.this, "确定删除吗？", (dialogInterface, b) -> {
                    dialogInterface.dismiss();
                    if (b) {
                        pageInfo.removeBookPicInfo(picInfo);
                        bookDrawer.onPicRemoved();
                        editView.postInvalidate();
                    }
                }).show();
            }

            @Override
            public void onDeleteLineInfo(LineInfo info, BookPageInfo pageInfo) {
                // Same confirm-then-remove flow as for pictures, through removeText.
                new PromptDialog(BookVideoActivity.this, "确定删除吗？", (dialogInterface, b) -> {
                    dialogInterface.dismiss();
                    if (b) {
                        removeText(info);
                    }
                }).show();
            }

            @Override
            public void onEditLineInfo(LineInfo info, BookPageInfo pageInfo) {
                //调用原来的文字编辑
                Subtitle subs = Subtitle.lineInfo2Subtitle(BookVideoActivity.this, info);
                // The editor is limited to the page's range in ms. Request code CAPTION_TEXT_EDIT
                // must match the check in onActivityResult.
                long beginPosition = pageInfo.getBeginTimeUs() / 1000;
                // The editor gets the page's range in milliseconds: a page beginning at 3,000,000
                // us lasting 3,000,000 us gives 3000 to 6000.
                long endPosition = (pageInfo.getBeginTimeUs() + pageInfo.getDurationUs()) / 1000;

                TextEditActivity2.launchForResult(activity, subs, false,
                        RequestCode.CAPTION_TEXT_EDIT, beginPosition, endPosition, false);
            }

            @Override
            public void onModifyBookPic(BookPicInfo picInfo, BookPageInfo pageInfo) {
                MediaSelector selector = new MediaSelector(BookVideoActivity.this);
                selector.selectImage(new MediaSelector.MediaCallback() {
                    @Override
                    public void onMediaCaptured(String imagePath) {
                        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
                            // changePath reports whether the new image was accepted; false shows
                            // the unsupported-format toast.
                            boolean success = picInfo.changePath(imagePath);
                            if (success) {
                                editView.postInvalidate();
                            } else {
                                Toast.makeText(BookVideoActivity.this, "文件格式不支持，请重新选择", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(BookVideoActivity.this, "文件不存在，请重新选择", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onModifyLineInfo(LineInfo info, BookPageInfo pageInfo) {
                // Restyling opens the text settings panel for this line instead of a separate
                // screen.
                showTextSettings(info);
            }
        });

        // The drawer is attached after the listener and repainted so the first page shows at once.
        editView.setDrawer(bookDrawer);
        editView.postInvalidate();
    }

    /**
     * Sets up the pages on entry from the "isDraft" extra. A new project gets one default-length
     * page at time 0 with its thumbnail; a draft keeps the pages already in av and rebuilds their
     * thumbnails.
     */
    private void initPages() {
        boolean isDraft = getIntent().getBooleanExtra("isDraft", false);
        if (!isDraft) {
            BookPageInfo bookPageInfo = new BookPageInfo(0, defaultPageDurationUs);
            pageInfos.add(bookPageInfo);
            addPageIcon(bookPageInfo, 0);
        } else if (pageInfos != null) {
            rebuildPageIcons();
        }
    }

    /**
     * Sets the bar's length in seconds and maps its callbacks: drag begin and onPause pause
     * playback, dragging and drag end seek, and onStart resumes.
     */
    private void setupProgressBar() {
        progressBar.setTotalDuration(getTotalDuration() / 1000000f);
        progressBar.setDragListener(new IDragListener() {
            @Override
            public void onDragBegin() {
                pausePlayback();
            }

            @Override
            public void onDragEnd(float progress) {
                seekToProgress(progress);
            }

            @Override
            public void onDragging(float progress) {
                seekToProgress(progress);
            }

            @Override
            public void onPause() {
                pausePlayback();
            }

            @Override
            public void onStart() {
                resumePlayback();
            }
        });
    }

    /**
     * Handles the leave prompt. The cache copy is cleared in both branches. Confirming stores the
     * total length in milliseconds (total us / 1000) and saves to drafts; declining deletes the
     * project root folder unless the screen was opened from drafts, so a draft's files are kept.
     * The activity finishes either way.
     */
    private void saveAndExit(Dialog dialog, boolean b) {
        dialog.dismiss();
        LocalData.get().saveCacheAV(null);

        if (b) {
            av.setDuration(getTotalDuration() / 1000);
            LocalData.get().saveAVToDraft(av);
        } else {
            //不是从草稿箱进入时删除项目目录
            boolean isFromDraft = getIntent().getBooleanExtra("isDraft", false);
            if (!isFromDraft) {
                FileUtils.delete(new File(av.getRoot()));
            }
        }
        finish();
    }

    /**
     * Runs when the delete prompt closes, with the index captured at the time of the request. On
     * confirm it removes the page and the thumbnail at that same index, recomputes begin times,
     * and moves both the strip selection and the drawer back to page 0.
     */
    private void deletePage(int deleteIndex, Dialog dialog, boolean b) {
        dialog.dismiss();
        if (b) {
            pageInfos.remove(deleteIndex);
            updatePageBeginTimes();

            pageIconList.removeViewAt(deleteIndex);

            //刷新选中状态
            for (int i = 0; i < pageIconList.getChildCount(); i++) {
                pageIconList.getChildAt(i).setSelected(i == 0);
            }

            bookDrawer.setPageIndex(0);
            bookDrawer.onPageChanged();

            editView.postInvalidate();
        }
    }

    /**
     * Opens the style panel for one text line and maps each type code from the panel to one change
     * of that line. Most cases end with onTextChange, so the drawer rebuilds its layout, and
     * postInvalidate, so the editor repaints; cases 179, 51 and 52 change the line without either
     * call.
     */
    private void showTextSettings(LineInfo info) {
        //显示菜单
        SettingBackgroundView settingBackgroundView = new SettingBackgroundView(this);
        settingBackgroundView.setUpForLineStyle(info, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object object) {
                switch (type) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    //字体颜色
                    case 7: {
                        // The menu value is passed straight to LineInfo.setColorType for this
                        // line.
                        MenuAction action = (MenuAction) object;
                        String value = action.getValue();
                        //设置字体颜色
                        LineInfo.setColorType(value, info);
                        bookDrawer.onTextChange();
                        editView.postInvalidate();
                        break;
                    }
                    //字体
                    case 2: {
                        String fontFile = (String) object;
                        // Font changes go through setTextFont, which also updates each word of the
                        // line.
                        setTextFont(fontFile, info);
                        break;
                    }
                    //文字样式
                    case 34: {
                        MenuAction action = (MenuAction) object;
                        int actionId = action.getId();
                        String value = action.getValue();
                        // Style is chosen by both the action id and its value.
                        LineInfo.setTextWordStyle(info, actionId, value);
                        bookDrawer.onTextChange();
                        editView.postInvalidate();
                        break;
                    }
                    //动画
                    case 17: {
                        // Animation type comes from the menu value; some types then open a
                        // follow-up panel for their extra settings. Passing this listener to
                        // setHandDrawGesture routes that panel's events (51 and 52 below) back
                        // into this same switch.
                        int typeId = Integer.parseInt(((MenuAction) object).getValue());
                        info.setAnimationType(typeId);
                        bookDrawer.onTextChange();
                        editView.postInvalidate();
                        if (typeId == 27) {
                            showTextEffectSettings(info, "舞动文字颜色", "舞动文字描边");
                        } else if (typeId == 41) {
                            setHandDrawGesture(info, this);
                        } else if (typeId == 1) {
                            showTextEffectSettings(info, "卡拉ok变色", "卡拉ok描边");
                        } else if (typeId == 130) {
                            showTextEffectSettings(info, "卡拉ok变色", "卡拉ok描边");
                        } else if (typeId == 131) {
                            showTextEffectSettings(info, "当前行变色", "当前行描边");
                        } else if (CaptionAnimationStyles.isCircleAnimation(typeId)) {
                            showCircleSettings(info);
                        } else if (typeId == 132) {
                            setHandDrawGesture(info, this);
                        }
                        break;
                    }
                    //跳动文字
                    case 18: {
                        MenuAction emojiAction = (MenuAction) object;
                        if (!TextUtils.isEmpty(emojiAction.getValue())) {
                            // A non-empty value is a drawable resource name: the decoded bitmap is
                            // cached under that name at 60 by 60, the line switches to animation
                            // type 13, and the effect panel opens. An empty value only clears the
                            // emoji path.
                            Bitmap originBitmap = BitmapFactory.decodeResource(getResources(), ResourceUtils.getDrawableId(emojiAction.getValue()));
                            info.setAnimationType(13);
                            info.setEmojiPath(emojiAction.getValue());
                            ChatBitmapCacheLoader.getInstance().putCacheBitmap(originBitmap, emojiAction.getValue(),
                                    60, 60);
                            showTextEffectSettings(info, "跳动文字颜色", "跳动文字描边");
                        } else {
                            info.setEmojiPath(null);
                        }
                        bookDrawer.onTextChange();
                        editView.postInvalidate();
                        break;
                    }
                    case 19: {
                        MenuAction styleAction = (MenuAction) object;
                        // Toggles one numbered style on or off according to whether the menu item
                        // is selected.
                        Subtitle.setTextStyle(info, Integer.parseInt(styleAction.getValue()), styleAction.isSelected());
                        bookDrawer.onTextChange();
                        editView.postInvalidate();
                        break;
                    }
                    //结束停顿时长
                    case 179: {
                        float duration = (float) object;
                        // The float from the panel is truncated: 1500.7 becomes 1500.
                        info.setEndPauseTimeMs((long) (duration));
                        break;
                    }
                    //对齐方式
                    case 56: {
                        int alignType = Integer.parseInt(((MenuAction) object).getValue());
                        // Vertical lines align along Y and others along X; the line's position is
                        // then recomputed from its current drawn rectangle and the editor's pixel
                        // size.
                        if (info.isVertical()) {
                            info.setAlignY(alignType);
                        } else {
                            info.setAlignX(alignType);
                        }
                        Subtitle.onAlignIndexChange(bookDrawer.getDrawConfig(info.getId()).getDestRect(), info,
                                editView.getWidth(), editView.getHeight());

                        bookDrawer.onTextChange();
                        editView.postInvalidate();
                        break;
                    }
                    case 3: {
                        MenuAction colorItem = (MenuAction) object;
                        String colorValue = colorItem.getValue();
                        // Gradient colors come from the menu value string.
                        LineInfo.setTextGradientColors(colorValue, info);
                        bookDrawer.onTextChange();
                        editView.postInvalidate();
                        break;
                    }
                    case 73: {
                        MenuAction multiColorItem = (MenuAction) object;
                        String multiColorValue = multiColorItem.getValue();
                        LineInfo.setMultiColorType(multiColorValue, info);
                        bookDrawer.onTextChange();
                        editView.postInvalidate();
                        break;
                    }
                    case 58: {
                        // Parsed as a float and truncated, so "32.5" gives 32; each word gets the
                        // same size so none keeps the old one.
                        int textSize = (int) Float.parseFloat(((MenuAction) object).getValue());
                        info.setTextSize(textSize);
                        if (info.getWordInfos() != null) {
                            for (WordInfo wordInfo : info.getWordInfos()) {
                                wordInfo.setSize(textSize);
                            }
                        }
                        bookDrawer.onTextChange();
                        editView.postInvalidate();
                        break;
                    }
                    case 55: {
                        String value = ((MenuAction) object).getValue();
                        // The menu value is a percentage: "20" becomes 0.2. Word spacing in case
                        // 57 uses the same scaling.
                        info.setLineMargin(Float.parseFloat(value) / 100f);
                        bookDrawer.onTextChange();
                        editView.postInvalidate();
                        break;
                    }
                    case 57: {
                        String str = ((MenuAction) object).getValue();
                        info.setWordMargin(Float.parseFloat(str) / 100f);
                        bookDrawer.onTextChange();
                        editView.postInvalidate();
                        break;
                    }
                    case 45: {
                        MenuAction menuAction = (MenuAction) object;
                        String str = menuAction.getValue();
                        // Jump icon size is parsed as an integer straight from the menu value.
                        info.setJumpIconSize(Integer.parseInt(str));
                        bookDrawer.onTextChange();
                        editView.postInvalidate();
                        break;
                    }
                    case 24: {
                        int borderWidth = Integer.parseInt(((MenuAction) object).getValue());
                        // Border width and color in cases 24 and 25 apply to the text itself; the
                        // effect panel uses the same codes for the emoji border.
                        LineInfo.setBorderWidth(info, borderWidth);
                        bookDrawer.onTextChange();
                        editView.postInvalidate();
                        break;
                    }
                    case 25: {
                        String borderColor = ((MenuAction) object).getValue();
                        LineInfo.setBorderColor(info, borderColor);
                        bookDrawer.onTextChange();
                        editView.postInvalidate();
                        break;
                    }
                    case 51: {
                        GestureInfo gestureInfo = (GestureInfo) object;
                        // The line keeps gestureInfo.copy() rather than the panel's object, and
                        // null clears the gesture. A gesture with a non-negative id switches the
                        // line to animation type 41 unless its type is already a hand-write
                        // animation.
                        info.setGestureInfo(gestureInfo != null ? gestureInfo.copy() : null);
                        //不是字块手写即自动改为手写动画
                        if (gestureInfo != null) {
                            if (gestureInfo.getId() >= 0 && !CaptionAnimationStyles.isHandWriteAnimation(info.getAnimationType())) {
                                info.setAnimationType(41);
                            }
                        }
                        break;
                    }
                    case 52: {
                        float size = (float) object;
                        // Gesture size is stored as given, with no repaint here.
                        info.setGestureSize(size);
                        break;
                    }
                }
            }
        });
        showMenuContent(settingBackgroundView);
    }

    /**
     * Inserts one thumbnail at pageIndex and makes it the only selected one. Each is a 27 by 48 dp
     * frame with the page icon inset 2 dp on every side and center-cropped; clicking it selects it
     * alone and moves the drawer to that page.
     */
    private void addPageIcon(BookPageInfo bookPageInfo, int pageIndex) {
        int padding = ScreenUtils.dpToPx(this, 2.0F);
        RelativeLayout layout = new RelativeLayout(this);
        int width = ScreenUtils.dpToPx(this, 27.0F);
        int height = ScreenUtils.dpToPx(this, 48.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        if (pageIconList.getChildCount() > 0) {
            params.leftMargin = ScreenUtils.dpToPx(this, 10.0F);
        }
        pageIconList.addView(layout, pageIndex, params);
        layout.setBackgroundResource(R.drawable.bg_shape_button);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pageIndex = pageIconList.indexOfChild(view);
                //只选中被点击的分页
                for (int i = 0; i < pageIconList.getChildCount(); i++) {
                    pageIconList.getChildAt(i).setSelected((view == pageIconList.getChildAt(i)));
                }

                bookDrawer.setPageIndex(pageIndex);
                editView.postInvalidate();
            }
        });

        ImageView imageView = new ImageView(this);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params2.leftMargin = padding;
        params2.topMargin = padding;
        params2.rightMargin = padding;
        params2.bottomMargin = padding;
        layout.addView(imageView, params2);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (!isDestroyed()) {
            if (TextUtils.isEmpty(bookPageInfo.getPageIcon())) {
                Glide.with(this).load(R.drawable.book_blank_page).into(imageView);
            } else {
                Glide.with(this).load(bookPageInfo.getPageIcon()).into(imageView);
            }
        }

        // Selection is reset across the whole strip so only the new thumbnail is marked.
        for (int i = 0; i < pageIconList.getChildCount(); i++) {
            if (i == pageIndex) {
                pageIconList.getChildAt(i).setSelected(true);
            } else {
                pageIconList.getChildAt(i).setSelected(false);
            }
        }
    }

    /**
     * Gives the draw pad, editor and logo views one shared ratio from the project's scale index,
     * so preview, editing and logo placement line up. Example: index 4 keeps width 40 and sets
     * height 30, giving "40:30"; any index outside 1 to 6 gives "9:16".
     */
    private void updateAspectRatio() {
        int ratioW = 40;
        int ratioH = 16;

        int index = av.getScaleIndex();
        if (index == 1) {
            ratioW = 9;
        } else if (index == 2) {
            ratioW = 16;
        } else if (index == 3) {
            ratioW = 30;
            ratioH = 40;
        } else if (index == 4) {
            ratioH = 30;
        } else if (index == 5) {
            ratioW = 16;
            ratioH = 9;
        } else if (index == 6) {
            ratioW = 108;
            ratioH = 126;
        } else {
            ratioW = 9;
        }

        // All three views must sit in a ConstraintLayout, since their layout params are cast to
        // ConstraintLayout.LayoutParams.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) drawPadView.getLayoutParams();
        params.dimensionRatio = ratioW + ":" + ratioH;
        drawPadView.setLayoutParams(params);

        ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) editView.getLayoutParams();
        params2.dimensionRatio = ratioW + ":" + ratioH;
        editView.setLayoutParams(params2);

        ConstraintLayout.LayoutParams params3 = (ConstraintLayout.LayoutParams) logoView.getLayoutParams();
        params3.dimensionRatio = ratioW + ":" + ratioH;
        logoView.setLayoutParams(params3);
    }

    /**
     * Pauses the pad and the music without releasing the player, so resumePlayback can continue
     * from the same spot.
     */
    private void pausePlayback() {
        drawPadView.pauseDrawPad();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    //删除分页
    private void onDeletePage() {
        // Deleting needs a valid selected page and at least two pages; the index is captured now
        // and passed to deletePage when the prompt closes.
        int pageIndex = bookDrawer.getPageIndex();
        if (pageIndex < 0 || pageIndex >= pageInfos.size()) {
            Toast.makeText(this, "请选择一个分页", Toast.LENGTH_SHORT).show();
            return;
        }
        if (pageInfos.size() == 1) {
            Toast.makeText(this, "最后一个分页不能删除", Toast.LENGTH_SHORT).show();
            return;
        }

        new PromptDialog(BookVideoActivity.this, "确定删除吗？", (dialog, b) -> deletePage(pageIndex, dialog, b)).show();
    }

    /**
     * Seeks the preview to a fraction of the total length. Music is wrapped within its trimmed
     * start-to-end span. Example: progress 0.5 of 6,000,000 us is 3,000,000 us, runTime 3000 ms;
     * with start 2 and end 4 the span is 2000 ms, so seekPos is 2000 + 3000 % 2000 = 3000 ms.
     */
    private void seekToProgress(float progress) {
        long position = (long) (progress * getTotalDuration());
        int runTime = (int) (position / 1000);
        if (av.getMusic() != null) {
            int durationMs = (av.getMusic().getEndPosition() - av.getMusic().getStartPosition()) * 1000;
            int seekPos = av.getMusic().getStartPosition() * 1000 + runTime % durationMs;
            if (mediaPlayer != null) {
                try {
                    // Seeking is attempted only when a player exists; an IllegalStateException
                    // from the player is only logged.
                    mediaPlayer.seekTo(seekPos);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
        // The pad's clock is reset last, to the same position the music was moved to.
        drawPadView.resetDrawPadRunTime(position);
    }

    /**
     * Opens the music panel for the current music and length; type 35 carries a Bundle holding
     * "volume" and "music".
     */
    private void showMusicSettings() {
        menuContentLayout.removeAllViews();
        SettingMusicView musicView = new SettingMusicView(this);
        musicView.setUpForMoments(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object object) {
                switch (type) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 35:
                        Bundle data = (Bundle) object;
                        if (data != null) {
                            float volume = data.getFloat("volume");
                            Music music = (Music) data.getSerializable("music");
                            setMusic(volume, music);
                        }
                        break;
                }
            }
        });
        // The panel receives the project's current music and the length derived from
        // getTotalDuration.
        musicView.updateMusic(av.getMusic(), 0, (int) getTotalDuration() / 1000000);
        showMenuContent(musicView);
    }

    /**
     * Sets the font on the line and on each of its words, then refreshes the drawer and repaints.
     */
    private void setTextFont(String fontFile, LineInfo info) {
        info.setFontPath(fontFile);

        if (info.getWordInfos() != null) {
            for (WordInfo wordInfo : info.getWordInfos()) {
                wordInfo.setTypeface(fontFile);
            }
        }
        bookDrawer.onTextChange();
        editView.postInvalidate();
    }

    /**
     * Builds the screen. Order matters: av and pageInfos are read before initDrawer, pageIconList
     * is bound before initPages adds thumbnails, setupEditListener needs bookDrawer, and
     * progressBar, menuListContainer and menuContentLayout must be bound before switchMode(0)
     * touches them.
     */
    @Override
    protected void initViews() {
        // Save switches to mode 2 to stop any preview, asks for resolution and frame rate, then
        // shows progress at 0% and exports.
        setTitleBar("自定义书单", v -> onBackPressed())
                .setRightText("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //导出视频
                        switchMode(2);
                        VideoQualityDialog dialog = new VideoQualityDialog(BookVideoActivity.this, true, new ResolutionListener() {
                            @Override
                            public void onResolutionSelected(int type, int fps) {
                                showProgressDialog(false, "视频合成中，进度0%");
                                exportVideo(type, fps);
                            }
                        });
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        });
                        dialog.show();
                    }
                }).setLeftText1Color(getResources().getColor(R.color.colorAccent));

        Intent intent = getIntent();
        av = (AV) intent.getSerializableExtra("av");
        // Shared with the drawer; pages are edited through this list.
        pageInfos = av.getBookPageInfos();

        getIntent().getBooleanExtra("isDraft", false);

        drawPadView = findViewById(R.id.draw_pad_view);
        editView = findViewById(R.id.edit_view);
        pageIconList = findViewById(R.id.page_icon_list);
        initDrawer();

        setupEditListener();

        menuListContainer = findViewById(R.id.menu_list_container);

        //每个菜单项宽度为屏幕宽度的2/11
        LinearLayout menuList = findViewById(R.id.menu_list_view);
        int childCount = menuList.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = menuList.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            // Each menu item is 2/11 of the screen width: 1080 px gives 196 px after integer
            // division.
            params.width = ScreenUtils.getScreenWidth(this) * 2 / 11;
            child.setLayoutParams(params);
        }

        setupDrawPadListeners();

        progressBar = findViewById(R.id.progressbar);
        setupProgressBar();

        logoView = findViewById(R.id.logo_view);
        // The logo view is bound just before this call because its ratio is set here too.
        updateAspectRatio();

        setLogo(logoView);

        menuContentLayout = findViewById(R.id.menuContentLayout);
        // Starting in edit mode hides the progress bar and shows the menus.
        switchMode(0);

        //添加文字
        findViewById(R.id.add_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddText();
            }
        });

        //添加图片
        findViewById(R.id.add_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddPic();
            }
        });

        //添加分页
        findViewById(R.id.add_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddPage();
            }
        });

        //删除分页
        findViewById(R.id.delete_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeletePage();
            }
        });

        //添加音乐
        findViewById(R.id.menuMusic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMusicSettings();
            }
        });

        //纯色背景
        findViewById(R.id.colorBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBgColorSettings();
            }
        });

        //设置
        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPageSettings();
            }
        });

        //过渡
        findViewById(R.id.transition_ani).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransitionSettings();
            }
        });
    }

    //显示纯色背景
    private void showBgColorSettings() {
        // Sets a solid background color on the selected page from menu type 7; a valid selected
        // index is required because the color goes onto the drawer's current page.
        int pageIndex = bookDrawer.getPageIndex();
        if (pageIndex < 0 || pageIndex >= pageInfos.size()) {
            Toast.makeText(this, "请选择一个分页", Toast.LENGTH_SHORT).show();
            return;
        }

        SettingBackgroundView settingBackgroundView = new SettingBackgroundView(this);
        settingBackgroundView.setUpForColorBg(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object object) {
                switch (type) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 7: {
                        MenuAction menuAction = (MenuAction) object;
                        String color = menuAction.getValue();
                        bookDrawer.getBookPageInfo().setBg(0, color);
                        editView.postInvalidate();
                        break;
                    }
                }
            }
        });
        showMenuContent(settingBackgroundView);
    }

    private void setMusic(float volume, Music music) {
        // Stores the chosen music on the project, where playMusic, seekToProgress and exportVideo
        // read it.
        av.setMusic(music);
    }

    private void showTransitionSettings() {
        // Opens the transition panel seeded with the selected page's transition type. Type 142
        // changes only the current page; type 143 applies the same type to every page in the
        // drawer's list.
        int pageIndex = bookDrawer.getPageIndex();
        if (pageIndex < 0 || pageIndex >= pageInfos.size()) {
            Toast.makeText(this, "请选择一个分页", Toast.LENGTH_SHORT).show();
            return;
        }

        SettingBackgroundView settingBackgroundView = new SettingBackgroundView(this);
        BookPageInfo pageInfo = bookDrawer.getBookPageInfo();
        settingBackgroundView.setUpForBookPageTransition(pageInfo.getTranslateAnimationType(),
                new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object value) {
                switch (type) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 142: {
                        int transitionType = (int) value;
                        BookPageInfo pageInfo = bookDrawer.getBookPageInfo();
                        if (pageInfo != null) {
                            pageInfo.setTranslateAnimationType(transitionType);
                        }
                        break;
                    }
                    case 143: {
                        int transitionType = (int) value;
                        ArrayList<BookPageInfo> pageInfos = bookDrawer.getAllBookPageInfo();
                        if (pageInfos != null) {
                            for (BookPageInfo bookPageInfo : pageInfos) {
                                bookPageInfo.setTranslateAnimationType(transitionType);
                            }
                        }
                        break;
                    }
                }
            }
        });
        showMenuContent(settingBackgroundView);
    }

    private void showPageSettings() {
        // Opens the page settings panel for the selected page. Types 140 and 141 set the animation
        // length for the current page or every page; 138 and 139 set the duration likewise, in
        // microseconds.
        int pageIndex = bookDrawer.getPageIndex();
        if (pageIndex < 0 || pageIndex >= pageInfos.size()) {
            Toast.makeText(this, "请选择一个分页", Toast.LENGTH_SHORT).show();
            return;
        }

        SettingBackgroundView settingBackgroundView = new SettingBackgroundView(this);
        BookPageInfo pageInfo = bookDrawer.getBookPageInfo();
        settingBackgroundView.setUpForBookPage(pageInfo, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object object) {
                switch (type) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 140: {
                        BookPageInfo pageInfo = bookDrawer.getBookPageInfo();
                        if (pageInfo != null) {
                            pageInfo.setAnimationUs((Long) object);
                        }
                        break;
                    }
                    case 141: {
                        ArrayList<BookPageInfo> bookPageInfos = bookDrawer.getAllBookPageInfo();
                        if (bookPageInfos != null) {
                            for (BookPageInfo bookPageInfo : bookPageInfos) {
                                bookPageInfo.setAnimationUs((Long) object);
                            }
                        }

                        break;
                    }
                    case 138: {
                        BookPageInfo pageInfo = bookDrawer.getBookPageInfo();
                        if (pageInfo != null) {
                            pageInfo.setDurationUs((Long) object);
                        }

                        // A new duration shifts every later page, so begin times are recomputed:
                        // making the second of three 3 s pages 5 s moves the third from 6 s to 8
                        // s.
                        updatePageBeginTimes();
                        break;
                    }
                    case 139: {
                        ArrayList<BookPageInfo> bookPageInfos = bookDrawer.getAllBookPageInfo();
                        if (bookPageInfos != null) {
                            for (BookPageInfo bookPageInfo : bookPageInfos) {
                                bookPageInfo.setDurationUs((Long) object);
                            }
                        }

                        updatePageBeginTimes();

                        break;
                    }
                }
            }
        });
        showMenuContent(settingBackgroundView);
    }

    /**
     * Renders the whole project to a video file at the chosen output size and frame rate.
     * Progress, completion and error are reported through listeners; completion with a path opens
     * the preview screen, and every outcome returns to edit mode.
     */
    private void exportVideo(int videoCompose, int fps) {
        int[] destSize = getComposeDestSize(videoCompose, drawPadView.getWidth(), drawPadView.getHeight());
        int destWidth = destSize[0];
        int destHeight = destSize[1];

        DrawPadAllExecute2 allExecute = null;
        try {
            // Output length is the drawer's total in microseconds; if construction fails, the
            // progress dialog closes, a toast is shown and edit mode returns.
            allExecute = new DrawPadAllExecute2(this, destWidth, destHeight, getTotalDuration());
            allExecute.setFrameRate(fps);
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            showToast("视频合成失败，请重试~");
            switchMode(0);
            return;
        }
        allExecute.setOnBridaTixSDKProgressListener(new OnBridaTixSDKProgressListener() {
            @Override
            public void onBridaTixSDKProgress(long presentationTimeUs, int percent) {
                showProgressDialog("视频合成中，进度" + percent + "%");
            }
        });
        allExecute.setOnBridaTixSDKCompletedListener(new OnBridaTixSDKCompletedListener() {
            @Override
            public void onBridaTixSDKCompleted(String dstVideo) {
                dismissProgressDialog();
                if (!TextUtils.isEmpty(dstVideo)) {
                    // 显示预览界面。
                    VideoPreviewActivity.start(activity, dstVideo, "", 2, true);
                } else {
                    showToast("视频合成失败，请重试~");
                }
                switchMode(0);
            }
        });
        allExecute.setOnBridaTixSDKErrorListener(new OnBridaTixSDKErrorListener() {
            @Override
            public void onBridaTixSDKError(int errType) {
                dismissProgressDialog();
                showToast("视频合成失败，请重试~");
                switchMode(0);
            }
        });

        // Same drawer call as preview, with the logo drawn into each output frame on top.
        allExecute.addCanvasLayer().addCanvasRunnable(new CanvasRunnable() {
            @Override
            public void onDrawCanvas(CanvasLayer canvasLayer, Canvas canvas, long presentationTimeUs) {
                bookDrawer.draw(BookVideoActivity.this, canvas, presentationTimeUs);
                if (logoView != null) {
                    logoView.drawForCompose(canvas, presentationTimeUs);
                }
            }
        });

        if (av.getMusic() != null) {
            // Music trim positions are scaled by 1000 * 1000 to microseconds, so start 2 becomes
            // 2,000,000 us; looping lets the audio cover a video longer than the trimmed span.
            AudioLayer audioLayer = allExecute.addAudioLayer(av.getMusic().getPath(),
                    0, av.getMusic().getStartPosition() * 1000 * 1000,
                    av.getMusic().getEndPosition() * 1000 * 1000);
            audioLayer.setVolume(av.getMusic().getVolume());
            audioLayer.setLooping(true);
        }
        allExecute.start();// 开始合成
    }

    /**
     * Takes results from the text editor launched in onEditLineInfo. Lines change only when
     * "has_edit" is true; "apply_all" copies the edited subtitle onto every line of the current
     * page, otherwise only onto the line whose id matches. The drawer refresh and repaint run even
     * without an edit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == RequestCode.CAPTION_TEXT_EDIT && resultCode == RESULT_OK && intent != null) {
            boolean hasEdit = intent.getBooleanExtra("has_edit", false);
            Subtitle subs = (Subtitle) intent.getSerializableExtra("subtitle");
            boolean applyAll = intent.getBooleanExtra("apply_all", false);
            if (hasEdit) {
                ArrayList<LineInfo> lineInfos = bookDrawer.getCurrentPageAllText();
                if (!applyAll) {
                    for (LineInfo info : lineInfos) {
                        if (TextUtils.equals(info.getId(), subs.getId())) {
                            Subtitle.subtitle2LineInfo(this, info, subs);
                            break;
                        }
                    }
                } else {
                    for (LineInfo info : lineInfos) {
                        Subtitle.subtitle2LineInfo(this, info, subs);
                    }
                }
            }
            bookDrawer.onTextChange();
            editView.postInvalidate();
        }
    }

    @Override
    public void onBackPressed() {
        // An open panel is closed first; only when none is shown does back offer to save to
        // drafts.
        if (menuShown) {
            hideMenuContentLayout();
        } else {
            new PromptDialog(this, "是否保存到草稿箱", (dialog, b) -> saveAndExit(dialog, b)).show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Only sets the layout here; initViews binds the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_video);
    }

    /**
     * Runs on the main thread. On SAVE_SUCCESS the project is saved to drafts, the cache copy is
     * cleared and the screen finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        int code = event.getCode();
        if (code == MessageEvent.SAVE_SUCCESS) {
            if (av != null) {
                //save local data
                LocalData.get().saveAVToDraft(av);
                LocalData.get().saveCacheAV(null);
            }
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen drops to edit mode, which stops the pad and releases the music
        // player.
        switchMode(0);
    }

    /**
     * Shows the hand-draw gesture panel; the listener given decides where its events go, which
     * from showTextSettings is that method's own switch.
     */
    @Override
    protected void setHandDrawGesture(LineInfo info, SettingChangedListener listener) {
        SettingBackgroundView settingBackgroundView = new SettingBackgroundView(this);
        settingBackgroundView.setUpForHandDrawGesture(info, listener);
        showMenuContent(settingBackgroundView);
    }

    /**
     * 显示菜单内容
     *
     * @param contentView 菜单内容
     */
    @Override
    protected void showMenuContent(View contentView) {
        // Sizes the panel to 200 dp, places it one height below its spot, replaces its content,
        // then slides it up over 300 ms; the end listener pins the translation at 0.
        menuShown = true;
        int height = ScreenUtils.dpToPx(this, 200.0F);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
        params.height = height;
        menuContentLayout.setLayoutParams(params);

        menuContentLayout.setTranslationY(height);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        menuContentLayout.removeAllViews();
        menuContentLayout.addView(contentView, params2);
        Animator objectAnimator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", height, 0);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.setTranslationY(0);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(objectAnimator);
        animatorSet.start();
    }

    @Override
    protected void hideMenuContentLayout() {
        // Does nothing when no panel is shown. Otherwise it slides down over 300 ms, then clears
        // the content and collapses the height to 0 so the layout frees the space.
        if (menuContentLayout.getChildCount() == 0) {
            return;
        }
        menuShown = false;
        int height = menuContentLayout.getHeight();
        Animator objectAnimator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0, height);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.removeAllViews();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
                params.height = 0;
                menuContentLayout.setLayoutParams(params);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(objectAnimator);
        animatorSet.start();
    }

    @Keep
    public static void start(Activity act, boolean isDraft) {
        // A new project is an empty AV of TYPE_BOOK_VIDEO.
        AV transAV = new AV();
        // Whatever isDraft is passed decides in initPages whether this new AV's pages are rebuilt
        // or one default page is added.
        transAV.setType(AV.TYPE_BOOK_VIDEO);
        Intent intent = new Intent(act, BookVideoActivity.class);
        intent.putExtra("av", transAV);
        intent.putExtra("isDraft", isDraft);
        act.startActivity(intent);
    }

    @Keep
    public static void start(Activity act, DraftAV draft, boolean isDraft) {
        // A draft that is already an AV is passed on as is; any other draft is loaded by its id,
        // and a null draft puts a null "av" extra.
        AV av = null;
        if (draft != null) {
            if (draft instanceof AV) {
                av = (AV) draft;
            } else {
                av = AV.getFromId(draft.getId());
            }
        }
        Intent intent = new Intent(act, BookVideoActivity.class);
        intent.putExtra("av", av);
        intent.putExtra("isDraft", isDraft);
        act.startActivity(intent);
    }

    /**
     * Opens the emoji effect panel with the two given captions. Type 63 sets the emoji color,
     * while 25 and 24 set the emoji border color and width; each change refreshes the drawer and
     * repaints.
     */
    private void showTextEffectSettings(LineInfo info, String fontEffectText, String bdEffectText) {
        SettingBackgroundView settingBackgroundView = new SettingBackgroundView(this);
        settingBackgroundView.setUpForEmojiStyle(info, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object object) {
                switch (type) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    //字体颜色
                    case 63: {
                        MenuAction action = (MenuAction) object;
                        String value = "";
                        // Action -1 clears the color with an empty string and action 0 uses the
                        // menu value; any other action also leaves the empty string.
                        int actionType = action.getAction();
                        if (actionType == -1) {
                            value = "";
                        } else if (actionType == 0) {
                            value = action.getValue();
                        }
                        //设置字体颜色
                        info.setEmojiColor(value);
                        bookDrawer.onTextChange();
                        editView.postInvalidate();
                        break;
                    }
                    case 25: {
                        String borderColor = ((MenuAction) object).getValue();
                        LineInfo.setEmojiBorderColor(info, borderColor);
                        bookDrawer.onTextChange();
                        editView.postInvalidate();
                        break;
                    }
                    case 24: {
                        int borderWidth = Integer.parseInt(((MenuAction) object).getValue());
                        LineInfo.setEmojiBorderWidth(info, borderWidth);
                        bookDrawer.onTextChange();
                        editView.postInvalidate();
                        break;
                    }
                }
            }
        }, fontEffectText, bdEffectText);
        showMenuContent(settingBackgroundView);
    }

    /**
     * Opens the circle animation panel for the line; type 160 only refreshes the drawer and
     * repaints, with no change to the line made in this class.
     */
    private void showCircleSettings(LineInfo info) {
        SettingBackgroundView settingBackgroundView = new SettingBackgroundView(this);
        settingBackgroundView.setUpForCirclePeriod(info,
                new SettingChangedListener() {
                    @Override
                    public void onSettingChanged(int type, Object object) {
                        switch (type) {
                            case -1:
                                hideMenuContentLayout();
                                break;
                            case 160: {
                                bookDrawer.onTextChange();
                                editView.postInvalidate();
                                break;
                            }
                        }
                    }
                });
        showMenuContent(settingBackgroundView);
    }
}
