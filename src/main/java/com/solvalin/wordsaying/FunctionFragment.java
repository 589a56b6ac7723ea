/*
 * Builds the home screen of feature entry points: a two-image banner, a row of fixed buttons, a
 * grid of video categories and a horizontal effect list. Each tap is routed to the matching
 * editing screen. Button and grid taps take the same path: a login check, an explanatory dialog
 * when storage read or write access is missing, a runtime permission request, SDK initialisation
 * on grant, and then a dispatch by view id or by the category code at the grid position. Most
 * routes first pick media through MediaSelector, check that the file exists, and may pass through
 * a trim screen before the target screen. Remote module flags fetched at view creation add grid
 * entries and toggle a usage limit, while two audio recognition flows return through
 * onActivityResult.
 */
package com.solvalin.wordsaying;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.AppInstallUtils;
import com.blankj.utilcode.util.FileUtils;

import app.function.FunctionAdapter;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.dalmeren.audio.AudioClipActivity;
import com.dalmeren.audio.AudioEditActivity;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.common.PictureInfoActivity;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.dub.VideoChangeSoundActivity;
import com.dalmeren.effect.adapter.HomeAEffectAdapter;
import com.dalmeren.extract.VideoExtractActivity;
import com.dalmeren.gif.MakeGifDialog;
import com.dalmeren.gif.MakeGifImageActivity;
import com.dalmeren.ips.ImageCutActivity;
import com.dalmeren.ips.model.WSCutoutBgInfo;
import com.dalmeren.koutu.KouTuEditActivity;
import com.dalmeren.material.HaiBaoEditActivity;
import com.dalmeren.material.ModuleOpenStateResult;
import com.dalmeren.md5v.VideoMd5Activity;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.SearchSongActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.music.interfaces.SelectedCallback;
import com.dalmeren.picture.PictureEditActivity;
import com.dalmeren.picture.PictureStitchActivity;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.rongtuk.RongtuKgeActivity;
import com.dalmeren.stitch.VideoMultiTrimActivity;
import com.dalmeren.stitch.VideoStitchActivity;
import com.dalmeren.story.StoryVideoActivity;
import com.dalmeren.subtitles.AudioConvertTextActivity;
import com.dalmeren.subtitles.BookVideoActivity;
import com.dalmeren.subtitles.ChatVideoActivity;
import com.dalmeren.subtitles.HandWriteVideoActivity;
import com.dalmeren.subtitles.HuaiJiuVideoActivity;
import com.dalmeren.subtitles.LansoEditActivity;
import com.dalmeren.subtitles.MomentsActivity;
import com.dalmeren.subtitles.VideoExtendActivity;
import com.dalmeren.subtitles.VideoSubtitleEditActivity;
import com.dalmeren.subtitles.VideoTrimActivity;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.text.ExtractLyricActivity;
import com.dalmeren.text.RecordActivity;
import com.dalmeren.text.TextChangeVoiceActivity;
import com.dalmeren.text.entity.ConvertAudioTempBean;
import com.dalmeren.text.impl.LocalImportImpl;
import com.dalmeren.text.view.ExtractLyricDialog;
import com.dalmeren.text.view.MainVoiceSourceDialog;
import com.dalmeren.text.view.MediaTypeSelectDialog;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.SDKHandler;
import com.dalmeren.view.RoundAngleImageView;
import com.dalmeren.watermark.RemoveWatermarkActivity;
import com.solvalin.wordsaying.request.RequestClient;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.xs.prompter.entity.PrompterEntity;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;
import com.youth.banner.transformer.ABaseTransformer;

import constants.VideoTypeList;

import app.account.CategoryItem;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tcq.TcqLauncher;

/**
 * Relies on BaseFragment for the activity field, showToast and the login, VIP and permission
 * helpers that every route below uses.
 */
public class FunctionFragment extends BaseFragment {
    /**
     * Assigned in initViews, which runs from onCreateView, so it is set before onResume and
     * onPause start or stop it.
     */
    private Banner banner;
    private RecyclerView recyclerView;
    private GridView gridView;
    /**
     * Backs the category grid; it is told to refresh whenever a remote flag adds an entry to
     * VideoTypeList.
     */
    private FunctionAdapter functionAdapter;
    private HomeAEffectAdapter effectAdapter;
    /**
     * The same view as the text_to_voice button; it is made visible only when the chatVideo module
     * reports state 1.
     */
    private View textToVoiceView;
    /**
     * Shared by both tap paths to test for, and then request, the two storage permissions.
     */
    private RxPermissions permissionHelper;
    /**
     * Also receives every activity result that the two recognition branches in onActivityResult do
     * not handle, and shows the import dialog for the voice source video option.
     */
    private LocalImportImpl localImport; // 本地素材导入实现类
    /**
     * Kept so that a second tap while it is showing is ignored; the GIF dialog and the two lyric
     * dialogs follow the same pattern.
     */
    private MainVoiceSourceDialog voiceSourceDialog;
    /**
     * Drawable ids handed to the banner as Integer items, which BannerImageLoader shows with
     * setImageResource.
     */
    private final Integer[] bannerImages = new Integer[]{
            R.drawable.banner_1,
            R.drawable.banner_2
    };
    private MakeGifDialog makeGifDialog;
    private ExtractLyricDialog extractLyricDialog;
    /**
     * Separate from extractLyricDialog so each flow tracks its own showing state; its music path
     * leads to HandWriteVideoActivity rather than ExtractLyricActivity.
     */
    ExtractLyricDialog lyricEditDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_function, null);
        initViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens once per fragment instance, not once per view, and is paired with
        // unregister in onDestroy so that no events arrive after the fragment is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoplay runs only while the fragment is resumed; onPause stops it so the banner does
        // not keep cycling while the screen is hidden.
        banner.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        banner.stopAutoPlay();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ExtractLyricActivity.REQUEST_CODE is the request code passed to
        // AudioConvertTextActivity from the extract-lyric music path, and
        // HandWriteVideoActivity.REQUEST_CODE the one from onSubtitleChoice. Every other request
        // code goes to localImport. So does a non-OK result for either of them.
        if (requestCode == ExtractLyricActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // 提取音频字幕
            if (data != null) {
                // The words extra is read as a raw list and handed unchanged to
                // ExtractLyricActivity; a missing or empty list only shows a toast.
                ArrayList list = (ArrayList) data.getSerializableExtra("words");
                if (list != null && !list.isEmpty()) {
                    ExtractLyricActivity.start(activity, list);
                } else {
                    showToast("暂无字幕");
                }
            }
        } else if (requestCode == HandWriteVideoActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // 音频转字幕
            if (data != null) {
                // A missing bean or a missing audio path stops here with a toast, so
                // HandWriteVideoActivity never starts without audio.
                ConvertAudioTempBean bean = (ConvertAudioTempBean) data.getSerializableExtra("audio_words");
                if (bean == null || bean.audioPath == null) {
                    showToast("音频加载错误，请重试~");
                    return;
                }
                // The recognised words in bean.list become Subtitle items; the trailing false
                // matches the direct-edit call in onSubtitleChoice.
                List<Subtitle> atvBeanList = Subtitle.convertToSubtitle(bean.list);
                HandWriteVideoActivity.start(activity, bean.audioPath, atvBeanList, false);
            }
        } else {
            localImport.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initViews(View view) {
        // Built on the host activity and created first, because both click listeners read it.
        this.permissionHelper = new RxPermissions(this.activity);
        TextView titleText = (TextView) view.findViewById(R.id.titleText);
        titleText.setText(R.string.app_name);
        this.banner = (Banner) view.findViewById(R.id.banner);
        this.banner.setImageLoader(new BannerImageLoader());
        // Arrays.asList is wrapped in a new ArrayList, so the banner receives a growable list
        // holding the two drawable ids.
        this.banner.setImages(new ArrayList(Arrays.asList(this.bannerImages)));
        this.banner.setBannerStyle(1);
        // FadeSlideTransformer keeps the pages in place and crossfades them; see onTransform.
        this.banner.setBannerAnimation(FadeSlideTransformer.class);
        // start is called after the loader, images, style and animation have been set, so the
        // pages are built from those settings.
        this.banner.start();
        // All fixed buttons share one listener; onFunctionViewClick later tells them apart by view
        // id.
        view.findViewById(R.id.subtitleVideo).setOnClickListener(this.functionClickListener);
        View textVideoView = view.findViewById(R.id.textVideo);
        textVideoView.setOnClickListener(this.functionClickListener);
        view.findViewById(R.id.songVideo).setOnClickListener(this.functionClickListener);
        view.findViewById(R.id.makeGifText).setOnClickListener(this.functionClickListener);
        view.findViewById(R.id.pictureEdit).setOnClickListener(this.functionClickListener);
        view.findViewById(R.id.pictureStitch).setOnClickListener(this.functionClickListener);
        view.findViewById(R.id.extract_lyric).setOnClickListener(this.functionClickListener);
        view.findViewById(R.id.audioExtract).setOnClickListener(this.functionClickListener);
        view.findViewById(R.id.audioEdit).setOnClickListener(this.functionClickListener);
        view.findViewById(R.id.text_to_voice).setOnClickListener(this.functionClickListener);
        view.findViewById(R.id.renxiangKoutu).setOnClickListener(this.functionClickListener);
        view.findViewById(R.id.advKoutu).setOnClickListener(this.functionClickListener);
        view.findViewById(R.id.advTcq).setOnClickListener(this.functionClickListener);
        view.findViewById(R.id.diyHuabu).setOnClickListener(this.functionClickListener);
        view.findViewById(R.id.pictureInfo).setOnClickListener(this.functionClickListener);
        // Assigned before refreshChatVideoState runs, because that request's asynchronous callback
        // may make this view visible.
        textToVoiceView = view.findViewById(R.id.text_to_voice);
        this.functionAdapter = new FunctionAdapter(this.activity);
        this.gridView = (GridView) view.findViewById(R.id.functionGrid);
        this.gridView.setOnItemClickListener(this.gridItemClickListener);
        this.gridView.setAdapter(this.functionAdapter);
        // Three module requests start here; their callbacks arrive later and may extend the grid
        // or switch the usage limit.
        refreshChatVideoState();
        refreshMomentsState();
        refreshFreeState();
        // Created here so that it exists before any voice source dialog or activity result uses
        // it.
        this.localImport = new LocalImportImpl(this.activity);
        this.effectAdapter = new HomeAEffectAdapter(this.activity);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Nested scrolling is turned off so that the horizontal list does not take scroll events
        // from the surrounding page.
        this.recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.effectAdapter);
        // Loads effect items for the fixed category label 书单.
        this.effectAdapter.loadData("书单");
    }

    /**
     * When checkUserLogin returns false, the tap does nothing further in this listener.
     */
    private View.OnClickListener functionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (activity.checkUserLogin()) {
                // 存储权限
                if (!permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !permissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // This dialog only explains the need for storage access; the system request
                    // happens in checkStoragePermission, and only if the user confirms. Cancelling
                    // ends the tap.
                    activity.showPermissionDialog("存储权限使用说明", "为实现素材导入/导出，提供图像、音频、视频剪辑制作功能，应用需要获取存储空间权限。点击\"确定\"后请设置或同意权限申请", new PromptDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            dialog.dismiss();
                            if (confirm) {
                                checkStoragePermission(view);
                            }
                        }
                    });
                } else {
                    // 权限都已经通过了
                    checkStoragePermission(view);
                }
            }
        }
    };

    /**
     * 检测权限
     */
    private void checkStoragePermission(final View view) {
        // The request runs even when both permissions are already held, in which case
        // RxPermissions emits true at once, so every route passes through
        // onStoragePermissionResult. The emitted Boolean is true only when both permissions are
        // granted.
        this.permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        onStoragePermissionResult(view, granted);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from the permission stream go to a no-op handler, so a failing
                        // request opens no screen.
                        ignoreThrowable(throwable);
                    }
                });
    }

    /**
     * 处理权限
     */
    private void onStoragePermissionResult(final View view, Boolean granted) throws Exception {
        if (granted) {
            // Runs before the dispatch, so every feature route starts with the SDK already checked
            // and initialised.
            SDKHandler.get().checkAndInit();
            // 已经授权了
            onFunctionViewClick(view);
        } else {
            // On denial, the app settings screen opens so the user can grant storage access by
            // hand.
            activity.startAppSettingIntentActivity(activity);
        }
    }

    /**
     * Maps each fixed button id to its route; an id with no case does nothing. For example,
     * textVideo opens the voice source dialog with type 2.
     */
    private void onFunctionViewClick(final View view) {
        switch (view.getId()) {
            case R.id.textVideo:
                // 文字视频
                showVoiceSourceDialog(2);
                break;
            case R.id.subtitleVideo:
                // 字幕视频
                new MediaSelector(getActivity()).selectVideo(new MediaSelector.MediaCallback() {
                    @Override
                    public void onMediaCaptured(String path) {
                        onSubtitleVideoSelected(path);
                    }
                });
                break;
            case R.id.songVideo:
                // 搜歌词
                new MediaSelector(getActivity()).selectVideo(new MediaSelector.MediaCallback() {
                    @Override
                    public void onMediaCaptured(String path) {
                        onSongVideoSelected(path);
                    }
                });
                break;
            case R.id.makeGifText:
                // 制作GIF
                showMakeGifDialog();
                break;
            case R.id.pictureEdit:
                // 图片编辑
                new MediaSelector(getActivity()).selectImage(new MediaSelector.MediaCallback() {
                    @Override
                    public void onMediaCaptured(String path) {
                        onPictureEditSelected(path);
                    }
                });
                break;
            case R.id.pictureStitch:
                // 拼图
                new MediaSelector(getActivity()).selectMultiImage(medias -> onPictureStitchSelected(medias), 99);
                break;
            case R.id.extract_lyric:
                // 字幕提取
                showExtractLyricDialog();
                break;
            case R.id.audioExtract:
                // 音频剪辑
                new MediaSelector(getActivity()).selectVideo(new MediaSelector.MediaCallback() {
                    @Override
                    public void onMediaCaptured(String path) {
                        onAudioExtractSelected(path);
                    }
                });
                break;
            case R.id.audioEdit:
                // 音频编辑
                MusicSelectActivity.start(activity, true, new SelectedCallback() {
                    @Override
                    public void callback(Music music) {
                        String path = music.getPath();
                        if (FileUtils.isFileExists(path)) {
                            AudioEditActivity.start(activity, path);
                        }
                    }
                });
                break;
            case R.id.text_to_voice:
                // 文字转语音
                TextChangeVoiceActivity.start(activity, true);
                break;
            case R.id.renxiangKoutu:
                // 人像抠图
                new MediaSelector(getActivity()).selectImage(new MediaSelector.MediaCallback() {
                    @Override
                    public void onMediaCaptured(String path) {
                        onMattingPictureSelected(path);
                    }
                });
                break;
            case R.id.advKoutu:
                // 抠图
                startActivity(new Intent(activity, ImageCutActivity.class));
                break;
            case R.id.advTcq:
                // Passes the app icon, the VIP flag and the logged-in user id to TcqLauncher
                // before starting it.
                TcqLauncher.with(activity).setIcon(R.mipmap.ic_launcher).setVip(activity.isUserVip()).setUserId(activity.getLoginUserId()).start();
                break;
            case R.id.diyHuabu:
                // 海报编辑
                HaiBaoEditActivity.start(getActivity());
                break;
            case R.id.pictureInfo:
                // 图片信息
                new MediaSelector(getActivity()).selectImage(new MediaSelector.MediaCallback() {
                    @Override
                    public void onMediaCaptured(String path) {
                        onPictureInfoSelected(path);
                    }
                });
                break;
        }
    }

    /**
     * An empty path and a path with no file on disk are both ignored without any message.
     */
    private void onPictureInfoSelected(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (FileUtils.isFileExists(path)) {
                PictureInfoActivity.start(getActivity(), path);
            }
        }
    }

    /**
     * Checks the file size first and then the image bounds, and opens KouTuEditActivity only when
     * all three limits pass. Each rejection posts its toast through runOnUiThread, so it shows on
     * the main thread whichever thread delivered the path.
     */
    private void onMattingPictureSelected(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // The limit is 1024 * 1024 * 4 = 4194304 bytes, so a 5 MB file is rejected here before the
        // image is decoded at all.
        File file = new File(path);
        // 限制4M的图片
        if (file.length() > 1024 * 1024 * 4) {
            //不满足条件
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showLong("请选择4兆以下的图片！");
                }
            });
            return;
        }

        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so this size
        // check uses no bitmap memory.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//只解码图片的边沿数据
        BitmapFactory.decodeFile(path, options);
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        // Example: a 3000 by 40 image gives minNum 40 and fails the 50 pixel minimum; 5000 by 3000
        // gives maxNum 5000 and fails the 4096 maximum; 2000 by 1500 passes both checks.
        int minNum = outHeight < outWidth ? outHeight : outWidth;
        int maxNum = outHeight > outWidth ? outHeight : outWidth;

        // 当图片小于50时
        if (minNum < 50) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showLong("图片尺寸过小");
                }
            });
            return;
        }

        // 当图片尺寸超过4096像素时
        if (maxNum > 4096) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showLong("图片尺寸过大");
                }
            });
            return;
        }

        // The path extra carries the checked image, and kou_tu_for_save is set to true only on
        // this entry point.
        Intent intent = new Intent(getActivity(), KouTuEditActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("kou_tu_for_save", true);
        startActivity(intent);
    }

    /**
     * Example: one image returns a toast; two or more are copied into a new ArrayList for the
     * stitch screen.
     */
    private void onPictureStitchSelected(List<String> medias) {
        if (medias.size() >= 2) {
            PictureStitchActivity.start(getActivity(), new ArrayList<>(medias));
        } else {
            showToast(getString(R.string.at_least_select_two_pictures));
        }
    }

    private void onPictureEditSelected(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (FileUtils.isFileExists(path)) {
                PictureEditActivity.start(getActivity(), path);
            }
        }
    }

    /**
     * An existing file goes through the trim screen first, whose callback receives the resulting
     * video path and opens song search. A non-empty path with no file shows an error, and an empty
     * path is ignored; the other single-video routes below follow the same rule.
     */
    private void onSongVideoSelected(String path) {
        if (FileUtils.isFileExists(path)) {
            VideoTrimActivity.start(activity, path, "搜歌词", false, new VideoTrimActivity.OnTrimVideoListener() {
                @Override
                public void onTrimVideo(String videoPath, boolean isTrimVideo) {
                    onSongSearchSelected(videoPath, isTrimVideo);
                }
            }, 1);
        } else if (!TextUtils.isEmpty(path)) {
            showToast(getString(R.string.select_video_error));
        }
    }

    private void onSongSearchSelected(String videoPath, boolean isTrimVideo) {
        // Song search starts from the trim result path alone, with null as the third argument.
        SearchSongActivity.start(activity, videoPath, null);
    }

    /**
     * Trims in direct-edit mode with no listener, so whatever follows trimming is decided inside
     * VideoTrimActivity.
     */
    private void onSubtitleVideoSelected(String path) {
        if (FileUtils.isFileExists(path)) {
            VideoTrimActivity.start(activity, path, "直接编辑", true, null, 0);
        } else if (!TextUtils.isEmpty(path)) {
            showToast(getString(R.string.select_video_error));
        }
    }

    /**
     * There is no trim step here: the chosen video goes straight to AudioClipActivity.
     */
    private void onAudioExtractSelected(final String path) {
        if (FileUtils.isFileExists(path)) {
            AudioClipActivity.start(getActivity(), path);
        } else if (!TextUtils.isEmpty(path)) {
            showToast(getString(R.string.select_video_error));
        }
    }


    /**
     * Mirrors onStoragePermissionResult for grid items. The grid position is read as an index into
     * VideoTypeList.videoTypes, so the adapter's item order must match that list.
     */
    private void onItemPermissionResult(int position, Boolean granted) throws Exception {
        if (granted) {
            SDKHandler.get().checkAndInit();

            onItemClickFromHome(VideoTypeList.videoTypes.get(position));
        } else {
            activity.startAppSettingIntentActivity(activity);
        }
    }

    /**
     * Dispatches on the category code; a code with no branch opens nothing. Several branches reuse
     * the helpers of the fixed buttons, such as the trim-then-open routes.
     */
    private void onItemClickFromHome(CategoryItem item) {
        String code = item.code;
        // Opens the same voice source dialog as the textVideo button, with type 8 instead of 2.
        if (code.equals("video_shouhui")) {
            showVoiceSourceDialog(8);
        } else if (code.equals("video_shouxie")) {
            // Uses lyricEditDialog rather than extractLyricDialog, so its music path leads to the
            // subtitle recognition question and then HandWriteVideoActivity.
            showLyricEditDialog();
        } else if (code.equals("video_liaotian")) {
            ChatVideoActivity.start(activity);
        } else if (code.equals("video_tuwen")) {
            // The media type is TYPE_PIC for an image and TYPE_VIDEO for a video. Any other value
            // opens nothing.
            new MediaTypeSelectDialog(getActivity(), new MediaTypeSelectDialog.SelectResultListener() {
                @Override
                public void onSelectMediaType(int mediaType) {
                    if (mediaType == MediaTypeSelectDialog.TYPE_PIC) {
                        new MediaSelector(getActivity()).selectImage(new MediaSelector.MediaCallback() {
                            @Override
                            public void onMediaCaptured(String path) {
                                // The third argument is true on this image path and false on the
                                // video path below.
                                LansoEditActivity.start(getActivity(), path, true, null, false);
                            }
                        });
                    } else if (mediaType == MediaTypeSelectDialog.TYPE_VIDEO) {
                        new MediaSelector(getActivity()).selectVideo(new MediaSelector.MediaCallback() {
                            @Override
                            public void onMediaCaptured(String path) {
                                LansoEditActivity.start(getActivity(), path, false, null, false);
                            }
                        });
                    }
                }
            }).show();
        } else if (code.equals("video_rongtukge")) {
            RongtuKgeActivity.start(getActivity());
        } else if (code.equals("video_gushi")) {
            new MediaSelector(getActivity()).selectVideo(new MediaSelector.MediaCallback() {
                @Override
                public void onMediaCaptured(String path) {
                    onStoryVideoSelected(path);
                }
            });
        } else if (code.equals("video_music")) {
            // The music's clip start position and lyric are passed with its path into the subtitle
            // editor, and only when the file exists.
            MusicSelectActivity.start(activity, true, new SelectedCallback() {
                @Override
                public void callback(Music music) {
                    String path = music.getPath();
                    if (FileUtils.isFileExists(path)) {
                        VideoSubtitleEditActivity.start(activity, path, music.getClipStartPosition(), music.getLyric(), 4);
                    }
                }
            });
        } else if (code.equals("video_peiyin")) {
            new MediaSelector(getActivity()).selectVideo(new MediaSelector.MediaCallback() {
                @Override
                public void onMediaCaptured(String path) {
                    onDubVideoSelected(path);
                }
            });
        } else if (code.equals("video_tiqu")) {
            VideoExtractActivity.start(activity);
        } else if (code.equals("video_zhuanma")) {
            new MediaSelector(getActivity()).selectVideo(new MediaSelector.MediaCallback() {
                @Override
                public void onMediaCaptured(String path) {
                    onMd5VideoSelected(path);
                }
            });
        } else if (code.equals("video_qushuiyin")) {
            new MediaSelector(getActivity()).selectVideo(new MediaSelector.MediaCallback() {
                @Override
                public void onMediaCaptured(String path) {
                    onWatermarkVideoSelected(path);
                }
            });
        } else if (code.equals("video_pinjie")) {
            // Picked videos go to the multi-trim screen; the list it hands back must still hold at
            // least two videos to reach stitching.
            new MediaSelector(getActivity()).selectMultiVideo(medias -> onMultiTrimVideosSelected(medias), 4);
        } else if (code.equals("video_pyq")) {
            MomentsActivity.start(activity, false);
        } else if (code.equals("video_huaijiu")) {
            HuaiJiuVideoActivity.start(activity, false);
        } else if (code.equals("video_shudan")) {
            BookVideoActivity.start(activity, false);
        } else if (code.equals("video_resize")) {
            new MediaSelector(getActivity()).selectVideo(new MediaSelector.MediaCallback() {
                @Override
                public void onMediaCaptured(String path) {
                    VideoExtendActivity.start(getActivity(), path);
                }
            });
        }
    }


    /**
     * Follows the same login and permission sequence as functionClickListener, carrying the grid
     * position instead of the view.
     */
    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long l) {
            if (activity.checkUserLogin()) {
                if (!permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !permissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    activity.showPermissionDialog("存储权限使用说明", "为实现素材导入/导出，提供图像、音频、视频剪辑制作功能，应用需要获取存储空间权限。点击\"确定\"后请设置或同意权限申请", new PromptDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            dialog.dismiss();
                            if (confirm) {
                                openItemWithPermission(position);
                            }
                        }
                    });
                } else {
                    // 权限都已经通过了
                    openItemWithPermission(position);
                }
            }
        }
    };

    private void openItemWithPermission(final int position) {
        // As in checkStoragePermission, the request always runs and emits true at once when both
        // permissions are already held.
        this.permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        onItemPermissionResult(position, granted);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ignoreThrowableQuietly(throwable);
                    }
                });
    }

    /**
     * The chat video entry and the text-to-voice button appear only when the module state is 1;
     * any other state leaves both unchanged.
     */
    private void refreshChatVideoState() {
        fetchModuleState("chatVideo", new OpenStateCallback() {
            @Override
            public void onState(int stateCode) {
                if (stateCode == 1){
                    VideoTypeList.addChatVideoType();
                    // The grid adapter is notified because VideoTypeList has just been extended.
                    functionAdapter.notifyDataSetChanged();

                    textToVoiceView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * State 1 turns the limit check on and any other state turns it off. No callback, and so no
     * change, happens when the request fails or returns null.
     */
    private void refreshFreeState() {
        fetchModuleState("free", new OpenStateCallback() {
            @Override
            public void onState(int stateCode) {
                if (stateCode == 1){
                    // 开启
                    DalmerenUI.setCheckLimit(true);
                } else {
                    // 关闭
                    DalmerenUI.setCheckLimit(false);
                }
            }
        });
    }

    /**
     * Adds the friend circle video type whenever a non-null result arrives, then refreshes the
     * grid.
     */
    private void refreshMomentsState(){
        fetchModuleState("momentsVideo", new OpenStateCallback() {
            @Override
            public void onState(int stateCode) {
                VideoTypeList.addFriendCircleVideoType();
                functionAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Requests the open state of one module for this package and version code, and reduces the
     * reply to a single state for the callback. Example: policyState 1 for a non-VIP user with
     * isNight false yields 0, and the same reply for a VIP user yields 1; with any other
     * policyState the raw data value is passed through.
     */
    private void fetchModuleState(String module, OpenStateCallback callback) {
        String pkg = activity.getPackageName();
        int versionCode = AppInstallUtils.getVersionCode(activity);
        ObservableDecorator.decorateRx2(RequestClient.getInstance().checkModuleOpenState(pkg, module, versionCode)).subscribe(new ApiObserver<ModuleOpenStateResult>() {
            @Override
            public void onResult(ModuleOpenStateResult result) {
                if (result != null) {
                    if (result.getPolicyState() == 1) {
                        // 开启状态
                        if (activity.isUserVip() || result.isNight()) {
                            callback.onState(1);
                        } else {
                            callback.onState(0);
                        }
                    } else {
                        callback.onState(result.getData());
                    }
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            // Errors are only printed, so the callback never runs and the screen keeps its
            // previous state.
            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * 询问是否识别音频字幕
     */
    private void askSubtitleRecognition(String path) {
        // The lambda forwards the chosen path, together with the closing dialog and the button
        // result, to onSubtitleChoice.
        PromptDialog dialog = new PromptDialog(activity, "是否识别音频字幕？", (dialog1, confirm) -> onSubtitleChoice(path, dialog1, confirm));
        // The negative button leads to direct editing and the positive button starts audio
        // recognition.
        dialog.setNegativeButton("直接编辑").setPositiveButton("识别音频").show();
    }

    private void onSubtitleChoice(String path, Dialog dialog, boolean confirm) {
        // The dialog is closed before either screen starts. Choosing recognition returns through
        // onActivityResult with request code HandWriteVideoActivity.REQUEST_CODE. Choosing direct
        // edit opens the editor with an empty subtitle list.
        dialog.dismiss();
        if (confirm) {
            AudioConvertTextActivity.start(activity, path, false, HandWriteVideoActivity.REQUEST_CODE);
        } else {
            HandWriteVideoActivity.start(activity, path, new ArrayList<>(), false);
        }
    }


    /**
     * 字幕提取
     */
    private void showExtractLyricDialog() {
        // A second tap while the dialog is up is ignored; otherwise a new dialog is built and
        // replaces the stored reference.
        if (extractLyricDialog != null && extractLyricDialog.isShowing()) {
            return;
        }
        extractLyricDialog = new ExtractLyricDialog(getActivity(), new ExtractLyricDialog.SelectResultListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void video() {
                new MediaSelector(getActivity()).selectVideo(new MediaSelector.MediaCallback() {
                    @Override
                    public void onMediaCaptured(final String path) {
                        if (FileUtils.isFileExists(path)) {
                            // Trims with an empty button label and no listener, so the next step
                            // is left to VideoTrimActivity.
                            VideoTrimActivity.start(getActivity(), path, "", true, null, 13);
                        } else if (!TextUtils.isEmpty(path)) {
                            showToast(getString(R.string.select_video_error));
                        }
                    }
                });
            }

            @Override
            public void music() {
                MusicSelectActivity.start(activity, true, new SelectedCallback() {
                    @Override
                    public void callback(Music music) {
                        // A null selection is ignored. The chosen path goes to recognition with
                        // request code ExtractLyricActivity.REQUEST_CODE, handled in onActivityResult.
                        if (music != null) {
                            AudioConvertTextActivity.start(activity, music.getPath(), true, ExtractLyricActivity.REQUEST_CODE);
                        }
                    }
                });
            }
        });
        extractLyricDialog.show();
    }

    /**
     * 设置音频素材
     */
    private void showVoiceSourceDialog(final int type) {
        // The type chosen by the caller (2 or 8 in this class) is passed unchanged to whichever of
        // the three sources the user picks.
        if (voiceSourceDialog != null && voiceSourceDialog.isShowing()) {
            return;
        }
        voiceSourceDialog = new MainVoiceSourceDialog(getActivity(), new MainVoiceSourceDialog.SelectResultListener() {
            @Override
            public void music() {
                TextChangeVoiceActivity.start(getActivity(), type);
            }

            @Override
            public void video() {
                // setType is called before showImportDialog so that the import runs with this
                // flow's type.
                localImport.setType(type);
                localImport.showImportDialog();
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void record() {
                RecordActivity.start(getActivity(), type);
            }
        });
        voiceSourceDialog.show();
    }

    private void showLyricEditDialog() {
        if (lyricEditDialog != null && lyricEditDialog.isShowing()) {
            return;
        }

        lyricEditDialog = new ExtractLyricDialog(getActivity(), new ExtractLyricDialog.SelectResultListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void video() {
                new MediaSelector(getActivity()).selectVideo(new MediaSelector.MediaCallback() {
                    @Override
                    public void onMediaCaptured(final String path) {
                        if (FileUtils.isFileExists(path)) {
                            VideoTrimActivity.start(getActivity(), path, "直接编辑",
                                    true, null, 14);
                        } else if (!TextUtils.isEmpty(path)) {
                            showToast(getString(R.string.select_video_error));
                        }
                    }
                });
            }

            @Override
            public void music() {
                MusicSelectActivity.start(activity, true, new SelectedCallback() {
                    @Override
                    public void callback(Music music) {
                        // A null selection is ignored; otherwise the user is asked whether to
                        // recognise the audio before editing.
                        if (music != null) {
                            askSubtitleRecognition(music.getPath());
                        }
                    }
                });
            }
        });
        lyricEditDialog.show();
    }

    private void showMakeGifDialog() {
        if (makeGifDialog != null && makeGifDialog.isShowing()) {
            return;
        }
        // The video path trims first and sends the result to MakeGifImageActivity; the album path
        // sends the picked images straight to the same screen.
        makeGifDialog = new MakeGifDialog(getActivity(), new MakeGifDialog.SelectResultListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void video() {
                new MediaSelector(getActivity()).selectVideo(new MediaSelector.MediaCallback() {
                    @Override
                    public void onMediaCaptured(final String path) {
                        if (FileUtils.isFileExists(path)) {
                            VideoTrimActivity.start(getActivity(), path, "下一步",
                                    false, new VideoTrimActivity.OnTrimVideoListener() {
                                        @Override
                                        public void onTrimVideo(String videoPath, boolean isTrimVideo) {
                                            MakeGifImageActivity.start(getActivity(), videoPath);
                                        }
                                    }, 3);
                        } else if (!TextUtils.isEmpty(path)) {
                            showToast(getString(R.string.select_video_error));
                        }
                    }
                });
            }

            @Override
            public void album() {
                new MediaSelector(getActivity()).selectMultiImage(medias -> MakeGifImageActivity.start(getActivity(), medias), 30);
            }
        });
        makeGifDialog.show();
    }

    /**
     * There is no trim step here: the chosen video goes straight to VideoChangeSoundActivity.
     */
    private void onDubVideoSelected(String path) {
        if (FileUtils.isFileExists(path)) {
            VideoChangeSoundActivity.start(getActivity(), path);
        } else if (!TextUtils.isEmpty(path)) {
            showToast(getString(R.string.select_video_error));
        }
    }

    /**
     * The trimmed path becomes the video argument of StoryVideoActivity, with null and false for
     * the other arguments.
     */
    private void onStoryVideoSelected(final String path) {
        if (FileUtils.isFileExists(path)) {
            VideoTrimActivity.start(getActivity(), path, "确定", false, new VideoTrimActivity.OnTrimVideoListener() {
                @Override
                public void onTrimVideo(String videoPath, boolean isTrimVideo) {
                    StoryVideoActivity.start(getActivity(), null, videoPath, false);
                }
            }, 6);
        } else if (!TextUtils.isEmpty(path)) {
            showToast(getString(R.string.select_video_error));
        }
    }

    /**
     * Example: a null list or a single video shows a toast, while two or more videos open the
     * stitch screen.
     */
    private void onStitchVideosSelected(ArrayList<String> videoList) {
        if (videoList != null && videoList.size() >= 2) {
            VideoStitchActivity.start(getActivity(), videoList);
        } else {
            showToast(getString(R.string.at_least_select_two_videos));
        }
    }

    /**
     * The selected paths are copied into a new ArrayList for the multi-trim screen, whose callback
     * hands the trimmed list on for stitching.
     */
    private void onMultiTrimVideosSelected(final List<String> medias) {
        VideoMultiTrimActivity.start(activity, new ArrayList<String>(medias), videoList -> onStitchVideosSelected(videoList));
    }

    /**
     * After trimming, the resulting path goes to VideoMd5Activity.
     */
    private void onMd5VideoSelected(String path) {
        if (FileUtils.isFileExists(path)) {
            VideoTrimActivity.start(getActivity(), path, "确定", false, new VideoTrimActivity.OnTrimVideoListener() {
                @Override
                public void onTrimVideo(String videoPath, boolean isTrimVideo) {
                    VideoMd5Activity.start(getActivity(), videoPath);
                }
            }, 7);
        } else if (!TextUtils.isEmpty(path)) {
            showToast(getString(R.string.select_video_error));
        }
    }

    /**
     * After trimming, the resulting path goes to RemoveWatermarkActivity.
     */
    private void onWatermarkVideoSelected(String path) {
        if (FileUtils.isFileExists(path)) {
            VideoTrimActivity.start(getActivity(), path, "下一步", false,
                    new VideoTrimActivity.OnTrimVideoListener() {
                        @Override
                        public void onTrimVideo(String videoPath, boolean isTrimVideo) {
                            RemoveWatermarkActivity.start(getActivity(), videoPath);
                        }
                    }, 4);
        } else if (!TextUtils.isEmpty(path)) {
            showToast(getString(R.string.select_video_error));
        }
    }

    private static void ignoreThrowable(Throwable throwable) throws Exception {

    }

    private static void ignoreThrowableQuietly(Throwable throwable) throws Exception {
    }

    /**
     * Supplies the banner's page views and fills each one from either a drawable id or a string
     * path.
     */
    class BannerImageLoader extends ImageLoader {

        @Override
        public ImageView createImageView(Context context) {
            // The root of the inflated layout is cast to RoundAngleImageView, so changing that
            // root to another view type throws ClassCastException here.
            ImageView imageView = (RoundAngleImageView) LayoutInflater.from(context).inflate(R.layout.layout_round_image_item, null);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Integer items are the drawable ids from bannerImages, and strings load through Glide
            // with center crop; any other type leaves the view empty.
            if (path instanceof Integer) {
                imageView.setImageResource((Integer) path);
            } else if (path instanceof String) {
                Glide.with(context).load((String) path).centerCrop().into(imageView);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFunctionEvent(MessageEvent event) {

    }

    /**
     * EventBus picks the handler by the event's type, so posting either a PrompterEntity or a
     * WSCutoutBgInfo opens PayActivity. MAIN mode delivers the event on the main thread, so the
     * activity is started from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPay(PrompterEntity info){
        startActivity(new Intent(activity, PayActivity.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPay(WSCutoutBgInfo wsCutoutBgInfo){
        startActivity(new Intent(activity, PayActivity.class));
    }

    /**
     * Receives 1 or 0 when the policy is on, and the server's data value otherwise.
     */
    public interface OpenStateCallback {
        void onState(int stateCode);
    }

    /**
     * 轮播图滑动动画
     */
    class FadeSlideTransformer extends ABaseTransformer {

        /**
         * The pager shifts each page by its position times its width; translating by the opposite
         * amount keeps every page stacked in place, so a page change shows only as a fade.
         * Example: at position 0.25 the page moves by minus a quarter of its width and gets alpha
         * 0.75; at 1 or beyond it is fully transparent.
         */
        @Override
        protected void onTransform(View view, float position) {
            view.setTranslationX(view.getWidth() * (-position));
            if (position <= -1.0F || position >= 1.0F) {
                view.setAlpha(0.0F);
            } else if (position == 0.0F) {
                view.setAlpha(1.0F);
            } else {
                view.setAlpha(1.0F - Math.abs(position));
            }
        }
    }
}
