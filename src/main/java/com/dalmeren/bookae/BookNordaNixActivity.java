/*
 * Edits a multi-page AE template video and exports it. loadConfig reads the template's config.json
 * from the AE folder passed in the intent, makes its paths absolute, and groups the replaceable
 * pictures and texts into pages. It then builds a thumbnail strip whose selection drives editView.
 * Tapping a text opens a sliding settings menu whose changes go to editView, while the text
 * content is edited in a separate activity and returned through onActivityResult. Saving
 * optionally cuts the chosen music from musicStartPosition, writes picture crops, then hands the
 * collected texts to SaveSubscriber, which runs renderDrawPad and renderAeLayer in stages reported
 * through ExportCallback. A confirmed discard or a SAVE_SUCCESS event deletes the AE folder and
 * closes the screen.
 */
package com.dalmeren.bookae;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import aecompose.AeComposeParams;

import com.bumptech.glide.Glide;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.RequestCode;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.music.interfaces.SelectedCallback;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.TextEditActivity2;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.ClipMusicView;
import com.dalmeren.subtitles.subviews.SettingAeTextView;
import com.dalmeren.text.view.rangeview.RangeView;
import com.dalmeren.ui.R;
import com.dalmeren.util.TimeDateUtils;
import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.CanvasRunnable;
import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.archApi.AudioEditor;
import com.lansosdk.videoeditor.archApi.DrawPadAllExecute2;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;
import com.vecore.base.lib.utils.FileUtils;
import com.valnero.ae.widget.AePreviewView;
import com.valnero.animation.data.LineInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.editor.model.MenuAction;

import app.model.AeItem;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;

import callback.SettingChangedListener;

import app.util2.ToastUtils2;

import utils.BitmapFileUtils;
import com.dalrivio.publik.utils.FileUtils2;
import app.util.ScreenUtils;

/**
 * The title bar, progress dialog, toast helper and the activity field used as a context here are
 * inherited, since none is declared in this class.
 */
public class BookNordaNixActivity extends BaseActivity {
    /**
     * Strip of page thumbnails built in loadConfig; child i carries pages.get(i) as its tag.
     */
    private LinearLayout picListView;
    /**
     * Preview and editor of the current page; it receives page selection, picture additions and
     * every style change from the settings menu.
     */
    private BookNordaNixView editView;

    private LinearLayout musicLayout;
    private ImageView changeMusicImage;
    private TextView clipMusicTimeText;
    private ClipMusicView clipMusicView;
    /**
     * Path of the chosen music; null until applyMusic accepts a file, and an empty value makes
     * saving skip the audio cut.
     */
    private String musicPath;
    /**
     * Start of the music clip, in the unit MediaInfo reports for the audio; it is set from the
     * Music on selection and moved by the clip range slider.
     */
    private int musicStartPosition;

    /**
     * Settings panel slid up by showTextSettings; a translationY of 0 means it is hidden, and
     * every show and hide check relies on that.
     */
    private RelativeLayout menuContainer;

    /**
     * Currently highlighted thumbnail, compared by reference in pageClickListener so that
     * re-tapping the same page does nothing.
     */
    private View selectedView;
    @Override
    protected void initViews() {
        // The Save action cuts music only when one was chosen; otherwise it goes straight to
        // mergeVideo without audio.
        setTitleBar("书单视频", v -> onBackPressed())
                .setRightText("保存", new View.OnClickListener() {
                    // Cuts aeItem.getDuration() worth of audio, starting at musicStartPosition,
                    // into a new file with the source's lowercase suffix. It tries the fast cut
                    // first and the normal cut only when the fast one returns an empty path, and
                    // it emits the normal result even if that is empty.
                    private void cutAudio(Subscriber<? super String> subscriber) {
                        AudioEditor processor = new AudioEditor();
                        String outPath = LanSongFileUtil.createFile(LanSongFileUtil.getFileSuffix(musicPath).toLowerCase());
                        String output = processor.executeCutAudioFast(musicPath, outPath, musicStartPosition, aeItem.getDuration());
                        if (!TextUtils.isEmpty(output)) {
                            subscriber.onNext(output);
                            return;
                        }

                        output = processor.executeCutAudioNormal(musicPath, outPath, musicStartPosition, aeItem.getDuration());
                        subscriber.onNext(output);
                    }

                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(musicPath)) {
                            mergeVideo(null);
                            return;
                        }
                        showProgressDialog(false, "音频文件处理中...");
                        // An empty cut result merges without audio, while an error falls back to
                        // the uncut original music file.
                        ObservableDecorator.decorate(Observable.create(subscriber -> cutAudio(subscriber))).subscribe(new Subscriber<Object>() {
                            @Override
                            public void onNext(Object result) {
                                String output = (String) result;
                                if (TextUtils.isEmpty(output)) {
                                    mergeVideo(null);
                                } else {
                                    mergeVideo(output);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                mergeVideo(musicPath);
                            }

                            @Override
                            public void onCompleted() {
                            }
                        });
                    }
                });
        this.picListView = (LinearLayout) findViewById(R.id.pic_list_view);
        this.editView = (BookNordaNixView) findViewById(R.id.edit_view);

        this.musicLayout = (LinearLayout) findViewById(R.id.musicLayout);
        this.musicLayout.setVisibility(View.VISIBLE); // 显示音乐选择区域

        this.changeMusicImage = (ImageView) findViewById(R.id.changeMusicImage);
        this.changeMusicImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked Music comes back through applyMusic, which may reject it without any
                // message.
                MusicSelectActivity.start(activity, false, new SelectedCallback() {
                    @Override
                    public void callback(Music music) {
                        applyMusic(music);
                    }
                });
            }
        });
        this.clipMusicTimeText = (TextView) findViewById(R.id.clipMusicTimeText);
        this.clipMusicView = (ClipMusicView) findViewById(R.id.clipMusicView);

        this.menuContainer = (RelativeLayout) findViewById(R.id.menu_container);
        this.menuContainer.setOnClickListener(new View.OnClickListener() {//点击菜单区域时收起菜单
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });


        // Everything below depends on loadConfig; without a readable config.json no pages are
        // built.
        loadConfig();
    }

    /**
     * A tap on a text while the menu is open only closes the menu, so a second tap is needed to
     * open settings for another item.
     */
    private void onReplaceableClicked(ReplaceableItem item) {
        if (this.menuContainer.getTranslationY() != 0) {
            hideMenu();
            return;
        }
        showTextSettings(item);
    }

    /**
     * Accepts a Music only if MediaInfo can prepare it and it has an audio stream; a rejected pick
     * leaves the previous music, start and slider unchanged.
     */
    private void applyMusic(Music music) {
        if (music != null) {
            MediaInfo mediaInfo = new MediaInfo(music.getPath());
            if (!mediaInfo.prepare()) {
                return;
            }
            if (!mediaInfo.isHaveAudio()) {
                return;
            }

            this.musicPath = music.getPath();
            this.musicStartPosition = music.getStartPosition();


            // When no end is set, it is clamped to the shorter of the audio and AE durations; for
            // example, audio 180000 and AE 15000 give an end of 15000.
            int audioDuration = (int) mediaInfo.aDuration;
            if (music.getEndPosition() == 0) {
                if (audioDuration >= aeItem.getDuration()) {//如果音频的时长比ae长，就设置ae的时长。
                    music.setEndPosition(aeItem.getDuration());
                } else {
                    music.setEndPosition(audioDuration);
                }
            }

            String startStr = TimeDateUtils.timeToMMSS(music.getStartPosition());
            String endStr = TimeDateUtils.timeToMMSS(music.getEndPosition());
            this.clipMusicTimeText.setText(String.format("当前从%s开始,至%s结束", startStr, endStr));

            // The slider spans the whole audio, but only the start is stored, because cutAudio
            // always takes aeItem.getDuration() from that start whatever end is dragged.
            this.clipMusicView.setRange(audioDuration, music.getStartPosition(), music.getEndPosition(), new RangeView.RangeChangeListener() {
                @Override
                public void onRangeChanged(float startX, float endX, float percentStart, float percentEnd) {
                    String startStr = TimeDateUtils.timeToMMSS((int) (audioDuration * percentStart));
                    String endStr = TimeDateUtils.timeToMMSS((int) (audioDuration * percentEnd));
                    clipMusicTimeText.setText(String.format("当前从%s开始,至%s结束", startStr, endStr));
                    // The percent is of the full audio; for example, 0.25 of 180000 gives a start
                    // of 45000.
                    musicStartPosition = (int) (audioDuration * percentStart);
                }
            });
        }
    }

    // 配置文件中的地址是相对路径，在此变成绝对路径。
    private void applyPathPrefix(ConfigInfo configInfo, String prefix) {
        // Optional fields are prefixed only when non-empty. This must run exactly once per parsed
        // config, since a second call would prepend the prefix again.
        if (!TextUtils.isEmpty(configInfo.getJsonData())) {
            configInfo.setJsonData(prefix + configInfo.getJsonData());
        }
        if (!TextUtils.isEmpty(configInfo.getMvColor())) {
            configInfo.setMvColor(prefix + configInfo.getMvColor());
        }
        if (!TextUtils.isEmpty(configInfo.getMvMask())) {
            configInfo.setMvMask(prefix + configInfo.getMvMask());
        }
        if (!TextUtils.isEmpty(configInfo.getVideoBg())) {
            configInfo.setVideoBg(prefix + configInfo.getVideoBg());
        }
        // Map values are replaced under existing keys, which leaves the key set being iterated
        // unchanged.
        HashMap<Integer, String> imgMap = configInfo.getPictures();
        if (imgMap != null) {
            for (Integer key : imgMap.keySet()) {
                String path = imgMap.get(key);
                path = prefix + path;
                imgMap.put(key, path);
            }
        }

        // Page icons, page backgrounds and default picture paths are prefixed unconditionally, so
        // these lists must be non-null.
        List<ConfigInfo.PageConfig> pageConfigList = configInfo.getPageConfigList();//获取所有页面
        for (ConfigInfo.PageConfig pageConfig : pageConfigList) {
            pageConfig.setPageIcon(prefix + pageConfig.getPageIcon());
            pageConfig.setPageBg(prefix + pageConfig.getPageBg());
        }

        List<ConfigInfo.ChangeablePic> changeablePicList = configInfo.getChangeablePicList();
        for (ConfigInfo.ChangeablePic picture : changeablePicList) {
            picture.setDefaultPath(prefix + picture.getDefaultPath());
        }

    }

    /**
     * Receives selection and editing events from editView for the page currently shown.
     */
    private BookNordaNixView.EditViewListener editListener = new BookNordaNixView.EditViewListener() {
        @Override
        public void onItemSelected(ReplaceableItem item, boolean refreshList) {
            // Selecting a picture, or clearing the selection, closes the settings menu; selecting
            // a text toggles it through onReplaceableClicked.
            if (item instanceof ReplaceablePic || item == null) {
                hideMenu();
            } else if (item instanceof ReplaceableText) {
                BookNordaNixActivity.this.onReplaceableClicked(item);
            }
        }

        @Override
        public void onTextEdit(ReplaceableText item) {
            // The edited text comes back as a Subtitle in onActivityResult and is applied with
            // editView.updateSubtitle.
            Subtitle subtitle = Subtitle.lineInfo2Subtitle(BookNordaNixActivity.this, item.getLineInfo());
            long startTime = subtitle.getStartTimeMs();
            long endTime = subtitle.getEndTimeMs();
            // The request code must match the check in onActivityResult.
            TextEditActivity2.launch(BookNordaNixActivity.this.activity, subtitle, RequestCode.CAPTION_TEXT_EDIT, startTime, endTime);
        }

        @Override
        public void onAddPicture() {
            // Limits the picker to one image, and only the first returned path is used.
            MediaSelector selector = new MediaSelector(BookNordaNixActivity.this);
            selector.selectMultiImage(imagePaths -> onPicsChosen(imagePaths), 1);
        }

        private void onPicsChosen(List<String> imagePaths) {
            if (imagePaths == null || imagePaths.isEmpty()) {
                return;
            }

            String path = imagePaths.get(0);
            if (TextUtils.isEmpty(path)) {
                return;
            }

            // A missing file is reported with a toast instead of reaching editView.
            File file = new File(path);
            if (!file.exists()) {
                ToastUtils2.showShort(activity,"文件不存在或文件已损坏");
                return;
            }

            editView.addPicture(path);
        }
    };

    /**
     * Switches editView to the page stored in the tapped thumbnail's tag and moves the selected
     * state from the old thumbnail to the new one.
     */
    private View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedView == v) {
                return;
            }
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            selectedView = v;
            selectedView.setSelected(true);
            PageData2 page = (PageData2) v.getTag();
            editView.selectPage(page, editListener);
        }
    };

    /**
     * Pages in config order, built by buildPages and reused at export by collectReplaceableTexts
     * and renderAeLayer.
     */
    private ArrayList<PageData2> pages;

    // 创建可替换的图片和文字，并按页面分组。
    private void buildPages(ConfigInfo configInfo) {
        // Every item is positioned against the output size from the config.
        int width = configInfo.getOutWidth();
        int height = configInfo.getOutHeight();

        List<ReplaceablePic> replaceablePicList = new ArrayList<>();
        List<ConfigInfo.ChangeablePic> changeablePicList = configInfo.getChangeablePicList();
        for (ConfigInfo.ChangeablePic changeablePic : changeablePicList) {
            ReplaceablePic replaceablePic = new ReplaceablePic(width, height, changeablePic);
            replaceablePicList.add(replaceablePic);
        }

        List<ReplaceableText> replaceableTextList = new ArrayList<>();
        List<ConfigInfo.ChangeableText> changeableTextsList = configInfo.getChangeableTextList();
        for (ConfigInfo.ChangeableText changeableText : changeableTextsList) {
            // Each text gets its initial line info from the template defaults before loadData lays
            // it out with the configured multi-line alignment.
            ReplaceableText replaceableText = new ReplaceableText(width, height, changeableText);
            LineInfo lineInfo = new LineInfo();
            lineInfo.setStr(changeableText.getDefaultContent());
            lineInfo.setTextSize(changeableText.getTextSize());
            lineInfo.setTextColor(changeableText.getColor());
            lineInfo.setLineMargin(changeableText.getLineMargin());
            lineInfo.setWordMargin(changeableText.getWordMargin());
            lineInfo.setCenterLineColor(changeableText.getCenterLineColor());

            replaceableText.loadData(this, lineInfo, changeableText.getMultiLineAlign());

            replaceableTextList.add(replaceableText);
        }

        // Rebuilt on each call, with one PageData2 per page config in the same order as the
        // thumbnails.
        this.pages = new ArrayList<>();
        List<ConfigInfo.PageConfig> pageConfigList = configInfo.getPageConfigList();
        for (int i = 0; i < pageConfigList.size(); i++) {
            ConfigInfo.PageConfig pageConfig = pageConfigList.get(i);
            PageData2 pageData2 = new PageData2(width, height, pageConfig);

            ArrayList<ReplaceablePic> pagePicList = new ArrayList<>();
            for (ReplaceablePic replaceablePic : replaceablePicList) {
                // A page id of -1 puts the same picture object on every page, and texts below
                // follow the same rule; this is why export de-duplicates the texts.
                if (replaceablePic.getPageId() == pageConfig.getPageId() || replaceablePic.getPageId() == -1) {
                    pagePicList.add(replaceablePic);
                }
            }
            pageData2.setReplaceablePicList(pagePicList);


            ArrayList<ReplaceableText> pageTextList = new ArrayList<>();
            for (ReplaceableText replaceableText : replaceableTextList) {
                if (replaceableText.getPageId() == pageConfig.getPageId() || replaceableText.getPageId() == -1) {
                    pageTextList.add(replaceableText);
                }
            }
            pageData2.setReplaceableTextList(pageTextList);

            this.pages.add(pageData2);
        }
    }

    /**
     * Package-private so that SaveSubscriber and MergeStageCallback can read the template
     * duration.
     */
    ConfigInfo configInfo;
    private AeItem aeItem;

    private void loadConfig() {
        // Set by start(); the item's id and source locate the unpacked template folder.
        aeItem = (AeItem) getIntent().getSerializableExtra("ae");

        // The prefix ends in a slash so that config paths can be joined by plain concatenation.
        String prefix = FileManager.get().getAEFilePath(aeItem.getId(), aeItem.getSource()) + "/";
        String confPath = prefix + "config.json";
        File confFile = new File(confPath);
        final String confPath2 = confFile.getAbsolutePath();
        String jsonStr = FileUtils.readTxtFile(confPath2);
        // With an unreadable config the screen stays open but empty, and pages stays null.
        if (TextUtils.isEmpty(jsonStr)) {
            ToastUtils2.showShort(activity, "文件损坏，请退出后重新进！");
            return;
        }

        // Paths become absolute before buildPages, so items and thumbnails can load files
        // directly.
        this.configInfo = ConfigInfo.parse(jsonStr);
        applyPathPrefix(configInfo, prefix);

        buildPages(configInfo);


        // Each thumbnail is 50x75 dp and spaced 10 dp after the first, with the image inset 2 dp
        // so the button background shows as a frame.
        int border = ScreenUtils.dp2px(BookNordaNixActivity.this, 2);
        for (int i = 0; i < this.pages.size(); i++) {
            RelativeLayout layout = new RelativeLayout(this);
            int playWidth = ScreenUtils.dp2px(this, 50);
            int paH = ScreenUtils.dp2px(this, 75);
            LinearLayout.LayoutParams lp_layout = new LinearLayout.LayoutParams(playWidth, paH);
            if (i > 0) {
                lp_layout.leftMargin = ScreenUtils.dp2px(this, 10);
            }
            this.picListView.addView(layout, lp_layout);
            layout.setBackgroundResource(R.drawable.bg_shape_button);

            // The tag is how pageClickListener finds the page.
            layout.setTag(this.pages.get(i));
            layout.setOnClickListener(pageClickListener);

            ImageView imageView = new ImageView(this);
            RelativeLayout.LayoutParams lp_img = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp_img.leftMargin = border;
            lp_img.topMargin = border;
            lp_img.rightMargin = border;
            lp_img.bottomMargin = border;
            layout.addView(imageView, lp_img);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this).load(this.pages.get(i).getPageIcon()).into(imageView);
        }

        // Requires at least one page; the first thumbnail and the first page start selected.
        selectedView = this.picListView.getChildAt(0);
        selectedView.setSelected(true);

        // The same editListener is passed with every page selection.
        this.editView.selectPage(this.pages.get(0), this.editListener);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while editing and exporting.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_book_ae_edit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only CAPTION_TEXT_EDIT results that carry data are handled, and the subtitle is applied
        // only when has_edit is true.
        if (requestCode == RequestCode.CAPTION_TEXT_EDIT && resultCode == Activity.RESULT_OK && data != null) {
            boolean hasEdit = data.getBooleanExtra("has_edit", false);
            Subtitle subtitle = (Subtitle) data.getSerializableExtra("subtitle");
            boolean applyAll = data.getBooleanExtra("apply_all", false);

            if (hasEdit) {
                this.editView.updateSubtitle(this, subtitle);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation before leaving.
        new PromptDialog(this, "确定放弃该视频编辑吗？", (dialog, isConfirmed) -> onDiscardConfirmed(dialog, isConfirmed)).show();
    }

    /**
     * Confirming deletes the template's working folder, the same one loadConfig read, before
     * finishing; cancelling just closes the dialog.
     */
    private void onDiscardConfirmed(Dialog dialog, boolean isConfirmed) {
        dialog.dismiss();
        if (isConfirmed) {
            if (aeItem != null) {
                FileUtils2.deleteFile(FileManager.get().getAEFilePath(aeItem.getId(), aeItem.getSource()));
            }
            finish();
        }
    }

    /**
     * Does nothing when the menu is already hidden. Otherwise it scales editView from its current
     * scale back to 1 around its top centre while sliding the menu down over 300 ms.
     */
    private void hideMenu() {
        if (menuContainer.getTranslationY() == 0) {
            return;
        }
        float scale = this.editView.getScaleX();
        this.editView.setPivotX(this.editView.getWidth() / 2);
        this.editView.setPivotY(0);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this.editView, "scaleX", scale, 1.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this.editView, "scaleY", scale, 1.0f);
        ObjectAnimator animatorTranslationY = ObjectAnimator.ofFloat(menuContainer, "translationY", menuContainer.getTranslationY(), 0f);
        animatorTranslationY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the views on animation end keeps the menu content visible while it
                // slides away.
                menuContainer.removeAllViews();
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(animatorX, animatorY, animatorTranslationY);
        set.start();
    }

    /**
     * Ignores pictures and an already open menu, then fills a SettingAeTextView with the text's
     * current values and opens it.
     */
    private void showTextSettings(ReplaceableItem item) {
        if (item instanceof ReplaceablePic) {
            return;
        }
        if (menuContainer.getTranslationY() != 0) {
            return;
        }
        // Old settings views are dropped, so the container holds just this new panel.
        menuContainer.removeAllViews();

        ReplaceableText selectText = (ReplaceableText) item;

        SettingAeTextView settingTextView = new SettingAeTextView(this);
        settingTextView.setMultiLineAlign(selectText.getMultiLineAlign());
        settingTextView.setLineMargin((int) selectText.getLineMargin());
        settingTextView.setWordMargin(selectText.getWordMargin());
        settingTextView.setTextSize(selectText.getTextSize());

        String textStyle = buildTextStyle(selectText);
        settingTextView.setTextStyle(textStyle);

        // Every change made in the panel goes through settingListener.
        settingTextView.setUp(settingListener);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        menuContainer.addView(settingTextView, rlp);

        // The scale shrinks editView from its top centre so that its bottom meets the raised menu.
        // For example, screen 2000 px, menu 600 px, view top 200 and height 1400 give bottom 1600,
        // topToBottom -200 and scale 1200/1400, about 0.857.
        int menuHeight = ScreenUtils.dp2px(this, 200);
        int[] location = new int[2];
        editView.getLocationOnScreen(location);
        int bottom = location[1] + editView.getHeight();
        int topToBottom = ScreenUtils.getScreenHeight(this) - menuHeight - bottom;
        float scale = (editView.getHeight() + topToBottom) * 1.f / editView.getHeight();

        editView.setPivotX(editView.getWidth() / 2);
        editView.setPivotY(0);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(editView, "scaleX", 1.f, scale);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(editView, "scaleY", 1.f, scale);
        // The menu slides up by its own height; hideMenu reverses both movements.
        ObjectAnimator animatorTranslationY = ObjectAnimator.ofFloat(menuContainer, "translationY", 0, -menuHeight);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(animatorX, animatorY, animatorTranslationY);
        set.start();
    }

    /**
     * Encodes the text's flags as a comma list in a fixed order: slant 3, bold 2, border 1, shadow
     * 4, underline 5, vertical 6. For example, slant and underline give "3,5", and no flags give
     * an empty string.
     */
    private String buildTextStyle(ReplaceableText selectText) {
        List<Integer> textStyleList = new ArrayList<>();
        if (selectText.isSlant()) {
            textStyleList.add(3);
        }
        if (selectText.isBold()) {
            textStyleList.add(2);
        }
        if (selectText.isBorderSet())
            textStyleList.add(1);

        if (selectText.isShadowSet())
            textStyleList.add(4);

        if (selectText.isUnderLineSet())
            textStyleList.add(5);

        if (selectText.isVerticalSet())
            textStyleList.add(6);

        String textStyle = "";
        for (int i = 0; i < textStyleList.size(); i++) {
            if (i > 0) {
                textStyle += ",";
            }
            textStyle += textStyleList.get(i);
        }
        return textStyle;
    }

    /**
     * Applies changes from SettingAeTextView to the selected item in editView. Most values arrive
     * as strings in a MenuAction and are parsed per case, and any id not listed is ignored.
     */
    private SettingChangedListener settingListener = new SettingChangedListener() {
        @Override
        public void onSettingChanged(int settingId, Object settingData) {
            switch (settingId) {
                case 3:
                    String selectedItemIds = ((MenuAction) settingData).getValue();
                    editView.setItemSelected(selectedItemIds);
                    break;
                // The value is parsed as an index and set together with the action's selected
                // flag.
                case 19:
                    MenuAction kv = (MenuAction) settingData;
                    String selectedItemIds2 = kv.getValue();
                    int selectedItemIndex = Integer.parseInt(selectedItemIds2);
                    editView.setItemSelected(selectedItemIndex, kv.isSelected());
                    break;
                case 25:
                    String colorFrame = ((MenuAction) settingData).getValue();
                    editView.setBorderColor(colorFrame);
                    break;
                case 24:
                    String widthFrameStr = ((MenuAction) settingData).getValue();
                    int widthFrame = Integer.parseInt(widthFrameStr);
                    editView.setBorderWidth(widthFrame);
                    break;
                // An id of -1 closes the menu.
                case -1:
                    hideMenu();
                    break;
                // Here settingData is a plain String font path, not a MenuAction.
                case 2:
                    String fontPath = (String) settingData;
                    editView.setFontPath(fontPath);
                    break;
                case 34:
                    MenuAction menuItem = (MenuAction) settingData;
                    int newId = menuItem.getId();
                    String param2 = menuItem.getValue();
                    editView.setValueById(newId, param2);
                    break;
                case 73:
                    MenuAction item = (MenuAction) settingData;
                    editView.setColor(item.getValue());
                    break;
                case 7:
                    String color = ((MenuAction) settingData).getValue();
                    editView.setColor(color);
                    break;
                case 55:
                    float lineMargin = Float.parseFloat(((MenuAction) settingData).getValue());
                    editView.setLineMargin(lineMargin);
                    break;
                case 57:
                    float wordMargin = Float.parseFloat(((MenuAction) settingData).getValue());
                    editView.setWordMargin(wordMargin);
                    break;
                case 56:
                    int multiLineAlign = Integer.parseInt(((MenuAction) settingData).getValue());
                    editView.setMultiLineAlign(multiLineAlign);
                    break;
                case 58:
                    float textSize = Float.parseFloat(((MenuAction) settingData).getValue());
                    editView.setTextSize(textSize);
                    break;
            }
        }
    };

    /**
     * Writes a crop bitmap for each non-full-page picture of the page and stores its path on the
     * picture for renderAeLayer; full-page pictures get no new crop path here.
     */
    public void exportPageCrops(PageData2 pageData) {
        String cropDir = FileManager.get().getAEFilePath("temp", "page_" + pageData.getPageId());
        if (new File(cropDir).exists()) {
            new File(cropDir).delete();
        }

        ArrayList<ReplaceablePic> pictureList = pageData.getReplaceablePicList();
        for (int i = 0; i < pictureList.size(); i++) {
            ReplaceablePic pic = pictureList.get(i);
            if (!pic.isFullPage()) {
                Bitmap cropBitmap = pic.createCropBitmap();
                // Files are named by list index; for example, the third picture is saved as 2.png.
                String path = FileManager.get().getAEFilePath("temp", "page_" + pageData.getPageId(), "picture", i + ".png");
                BitmapFileUtils.saveBitmap(path, cropBitmap);
                pic.setCropPath(path);
            }
        }
    }

    /**
     * Runs crop export and text collection, after which SaveSubscriber picks the render stages
     * using audioPath, which may be null.
     */
    private void mergeVideo(String audioPath) {
        showProgressDialog("视频合成中...");

        ObservableDecorator.decorate(Observable.create(subscriber -> collectReplaceableTexts(subscriber))).subscribe(new SaveSubscriber(this, audioPath));
    }

    // 把图片子图片取出来，和文字全部装入列表
    private void collectReplaceableTexts(Subscriber<? super ArrayList<ReplaceableText>> e) {
        // Crops must be written first, since renderAeLayer reads their paths.
        for (int i = 0; i < this.pages.size(); i++) {
            exportPageCrops(this.pages.get(i));
        }

        // 将所有页面的文字列表汇总到一起
        ArrayList<ReplaceableText> textList = new ArrayList<>();
        for (PageData2 page : this.pages) {
            for (ReplaceableText text : page.getReplaceableTextList()) {
                // A shared text with page id -1 sits in several page lists as one object, so it is
                // added once and not drawn twice.
                if (!textList.contains(text)) {
                    textList.add(text);
                }
            }
        }

        e.onNext(textList);
    }

    /**
     * Renders the AE template with its background, colour and mask files, the audio, the picture
     * list and the two extra video paths. It reports to callback under the given stage once
     * AePreviewView is prepared.
     */
    final void renderAeLayer(int stage, String audioPath, String bridaTixMaskPath, String confMaskPath, ExportCallback callback) {
        // A missing or empty audio path becomes null, so the render gets no external audio.
        if (TextUtils.isEmpty(audioPath) || !FileUtils2.exists(audioPath)) {
            audioPath = null;
        }

        String mvJson = configInfo.getJsonData();

        String videoBg = configInfo.getVideoBg();
        // The background is passed through executeGetVideoTrack only when external audio is used.
        if (!TextUtils.isEmpty(audioPath)) {
            VideoEditor videoEditor = new VideoEditor();
            videoBg = videoEditor.executeGetVideoTrack(videoBg);
        }

        boolean isTextOnTop = configInfo.isTextAtTop();
        String colorPath = configInfo.getMvColor();
        String maskPath = configInfo.getMvMask();
        AeComposeParams composeParams = new AeComposeParams(mvJson, videoBg, colorPath, maskPath, audioPath);
        // For stage 0 both extra video paths are empty strings; for stage 3 they are the stage-1
        // text video and the stage-2 mask video.
        composeParams.setVideoPaths(bridaTixMaskPath, confMaskPath);

        // Picture slots are indexed by map key, so keys must run from 0 to size-1. Template
        // defaults fill them first, then each replaceable picture writes its crop path into its
        // getPicIndex slot.
        HashMap<Integer, String> picsMap = configInfo.getPictures();
        String pics[] = new String[picsMap.size()];
        Set<Integer> keys = picsMap.keySet();
        for (Integer key : keys) {
            String path = picsMap.get(key);
            pics[key] = path;
        }

        for (int i = 0; i < this.pages.size(); i++) {
            ArrayList<ReplaceablePic> pictureList = this.pages.get(i).getReplaceablePicList();
            for (ReplaceablePic replaceablePic : pictureList) {
                pics[replaceablePic.getPicIndex()] = replaceablePic.getCropPath();
            }
        }

        ArrayList<String> picList = new ArrayList<>();
        for (String pic : pics) {
            picList.add(pic);
        }
        composeParams.setPicturePaths(picList);

        // A fresh AePreviewView is created for each render, and export starts from
        // PreviewRenderCallback.onPrepared.
        AePreviewView previewView = new AePreviewView(activity);
        previewView.prepare(composeParams, new PreviewRenderCallback(this, previewView, isTextOnTop, callback,stage));
    }

    /**
     * Draws every text onto a canvas of the first text's page size for durationS seconds at 25
     * fps: as drawn unless renderType is 1, in which case it outputs a white mask. textList must
     * be non-empty.
     */
    final void renderDrawPad(int stage, float durationS, ArrayList<ReplaceableText> textList, int renderType, ExportCallback callback) {
        float width = textList.get(0).getPageWidth();
        float height = textList.get(0).getPageHeight();

        try {
            // Duration is passed in microseconds, so 15 s becomes 15,000,000.
            DrawPadAllExecute2 padExecute = new DrawPadAllExecute2(this, (int) (width),
                    (int) (height),
                    (long) (durationS * 1000 * 1000));
            padExecute.setFrameRate(25);

            // Progress, completion and errors are reported under the stage passed in, so that
            // MergeStageCallback knows which step finished.
            padExecute.setOnBridaTixSDKProgressListener(new OnBridaTixSDKProgressListener() {
                @Override
                public void onBridaTixSDKProgress(long ptsUs, int progress) {
                    callback.onProgress(stage, progress);
                }
            });
            padExecute.setOnBridaTixSDKCompletedListener(new OnBridaTixSDKCompletedListener() {
                @Override
                public void onBridaTixSDKCompleted(String savVideoPath) {
                    callback.onStageComplete(stage, true, savVideoPath);
                }
            });
            padExecute.setOnBridaTixSDKErrorListener(new OnBridaTixSDKErrorListener() {
                @Override
                public void onBridaTixSDKError(int errorCode) {
                    callback.onError();
                }
            });
            // A single canvas layer draws all texts on each frame at its presentation time.
            CanvasLayer mainLayer = padExecute.addCanvasLayer();
            mainLayer.addCanvasRunnable(new CanvasRunnable() {
                @Override
                public void onDrawCanvas(CanvasLayer canvasLayer, Canvas canvas, long presentationTimeUs) {
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    canvas.save();
                    // A separate layer keeps the SRC_IN fill limited to the text drawn in this
                    // frame.
                    int layer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(),
                            new Paint(), Canvas.ALL_SAVE_FLAG);
                    for (int i = 0; i < textList.size(); i++) {
                        ReplaceableText text = textList.get(i);
                        text.draw(canvas, presentationTimeUs);
                    }
                    // 只输出文字的白色蒙版
                    if (renderType == 1) {
                        // SRC_IN keeps each text pixel's alpha and paints it white, turning the
                        // frame into a text mask.
                        canvas.drawColor(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
                    }

                    // Restores the saveLayer first and then the outer save, in reverse order of
                    // saving.
                    canvas.restoreToCount(layer);
                    canvas.restore();
                }
            });
            padExecute.start();
        } catch (Exception e) {
            // A setup exception is printed and reported through the error callback.
            e.printStackTrace();
            callback.onError();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getCode() == MessageEvent.SAVE_SUCCESS) {
            if (aeItem != null) {
                FileUtils2.deleteFile(FileManager.get().getAEFilePath(aeItem.getId(), aeItem.getSource()));
            }
            finish();
        }
    }

    /**
     * Stage-tagged callbacks used by renderAeLayer and renderDrawPad, so that MergeStageCallback
     * can chain the stages.
     */
    public interface ExportCallback {
        void onStageComplete(int stage, boolean success, String videoPath);

        void onError();

        void onProgress(int stage, int percent);
    }

    /**
     * Passes the AeItem under the "ae" key that loadConfig reads.
     */
    public static void start(Activity activity, AeItem aeItem) {
        Intent intent = new Intent(activity, BookNordaNixActivity.class);
        intent.putExtra("ae", aeItem);
        activity.startActivity(intent);
    }
}
