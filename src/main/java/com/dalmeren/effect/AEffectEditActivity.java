/*
 * Lets the user edit an effect-video template and then renders it into a video. On launch it loads
 * the template for the AeItem passed in, and after the image area has been laid out it builds one
 * zoomable image view per template image, plus a preview pager page and a filter pager page. The
 * user can swap the soundtrack, change its clip start and replace images. Saving first writes
 * every edited image back into the template folder. It then optionally cuts the chosen music to
 * mp3, then prepares and renders through AePreviewView, and finally opens the preview screen with
 * the result.
 */
package com.dalmeren.effect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import utils.BitmapFileUtils;
import com.dalrivio.publik.utils.FileUtils2;
import app.util.Logger;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.common.adapter.PagerViewAdapter;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.effect.subviews.ImageEditView;
import com.dalmeren.effect.subviews.ImageFilterView;
import com.dalmeren.music.MusicSelectActivity;
import com.dalmeren.music.entity.Music;
import com.dalmeren.music.interfaces.SelectedCallback;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.subviews.ClipMusicView;
import com.dalmeren.text.view.rangeview.RangeView;
import com.dalmeren.ui.R;
import com.dalmeren.util.TimeDateUtils;
import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.TouchImageView;
import com.google.android.material.tabs.TabLayout;
import com.lansosdk.box.OnAERenderCompletedListener;
import com.lansosdk.box.OnAERenderErrorListener;
import com.lansosdk.box.OnAERenderProgressListener;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.archApi.AudioEditor;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;
import com.valnero.ae.widget.AePreviewView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;

import aemodel.AeImageItem;
import app.model.AeItem;
import aemodel.MideTor;

import aecompose.AeComposeParams;

import aemodel.MideTorLoader;

/*
 效果视频编辑
 */
public class AEffectEditActivity extends BaseActivity {

    /**
     * Read from the launching intent in initViews; its id and source locate every template file
     * used here.
     */
    private AeItem aeData;
    /**
     * Loaded in initViews; if loading or copying the replaceable elements fails, the activity
     * finishes before any other field is set up.
     */
    private MideTor template;
    /**
     * Size of imageLayout, captured once in the global-layout callback; init() needs it to fit
     * each image, so init must not run before layout.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Index into imageViews of the image currently shown in imageLayout; it is also the first slot
     * filled by image replacement.
     */
    private int currentImageIndex = 0; //第几张图片
    /**
     * Start offset passed to the audio cutter; set from the chosen Music and updated when the
     * range handles move.
     */
    private int musicStartPosition;
    /**
     * Stays empty until a music with an audio track is chosen; saveEdit uses that emptiness to
     * skip cutting and keep the template audio.
     */
    private String musicPath;

    private List<View> pages=new ArrayList<>();
    /**
     * Built in template.getImages() order, so position i must match template image i when saveEdit
     * writes files back.
     */
    private List<TouchImageView> imageViews=new ArrayList<>();
    LinearLayout optionLayout;
    RelativeLayout imageLayout;
    TextView replaceTextView;
    LinearLayout musicLayout;
    TextView clipMusicTimeText;
    ClipMusicView clipMusicView;
    ImageView changeMusicImage;
    TabLayout titleTabLayout;
    ViewPager viewPager;
    private AePreviewView previewView ;

    /**
     * The item travels as the "ae" extra and is read back with getSerializableExtra, so AeItem has
     * to stay Serializable.
     */
    public static void start(Activity activity,AeItem aeData){
        Intent it=new Intent(activity,AEffectEditActivity.class);
        it.putExtra("ae",aeData);
        activity.startActivity(it);
    }

    /**
     * Images are saved synchronously before any audio work, so the render always sees the latest
     * edits. Each bitmap is scaled to its template image's own width and height before being
     * written to the replace path.
     */
    private void saveEdit(){
        showProgressDialog(false,"视频文件处理中...");
        //保存编辑后的图片到对应路径下面...
        for(int i=0;i<imageViews.size();i++){
            TouchImageView item=imageViews.get(i);
            //保存图片到AE文件目录下面
            String imgPath=template.getReplaceImage(aeData.getId(),aeData.getSource(),i);
            BitmapFileUtils.saveBitmap(imgPath, BitmapFileUtils.scaleBitmap(item.getBitmap(),template.getImages().get(i).getWidth(),template.getImages().get(i).getHeight()));
        }
        //保存音乐
        if(!TextUtils.isEmpty(musicPath)) {
            // The cut emits a single mp3 path through onNext. Every outcome ends in exactly one
            // renderVideo call: the copied replacement mp3 on success, and otherwise the
            // template's own audio (empty result, failed copy or error).
            ObservableDecorator.decorate(Observable.create(it -> cutAudioToMp3(it))).subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    renderVideo(template.getAudioMp3(aeData.getId(), aeData.getSource()));
                }

                @Override
                public void onNext(Object o) {
                    String mp3Path=(String) o;
                    if(!TextUtils.isEmpty(mp3Path)){
                        String newMp3Path=template.getReplaceAudioMp3(aeData.getId(), aeData.getSource());
                        boolean b= FileUtils2.copyFile(mp3Path,newMp3Path);
                        if(b){
                            renderVideo(newMp3Path);
                        }else{
                            renderVideo(template.getAudioMp3(aeData.getId(), aeData.getSource()));
                        }
                        // The temporary mp3 is deleted only after the copy attempt, because the
                        // copy reads from it.
                        FileUtils2.deleteFile(mp3Path);
                    }else{
                        renderVideo(template.getAudioMp3(aeData.getId(), aeData.getSource()));
                    }
                }
            });
        }else{
            renderVideo(template.getAudioMp3(aeData.getId(), aeData.getSource()));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is visible, so long cuts and renders are not
        // interrupted by sleep.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_aeffect_edit);
    }

    /**
     * 最终的视频合成处理
     * @param newMp3Path
     */
    private void renderVideo(String newMp3Path){
        // An empty or missing audio path is turned into null, so the composer gets no audio track
        // instead of a path that does not exist.
        if(TextUtils.isEmpty(newMp3Path)){
            newMp3Path=null;
        }else{
            if(!FileUtils2.isFileExists(newMp3Path)){
                newMp3Path=null;
            }
        }
        AeComposeParams aeParams=new AeComposeParams(template.getDataJson(aeData.getId(),aeData.getSource()),template.getVideoBgMp4(aeData.getId(),aeData.getSource()),
                template.getColorMp4(aeData.getId(),aeData.getSource()),template.getMaskMp4(aeData.getId(),aeData.getSource()),
                newMp3Path);
        // Replacement images are the files saveEdit just wrote, so they must already be on disk at
        // this point.
        aeParams.setReplaceImages(template.getReplaceImages(aeData.getId(),aeData.getSource()));
        // Rendering can only start once prepare reports ready. Progress, error and completion each
        // update or dismiss the same progress dialog.
        previewView.prepare(aeParams,new AePreviewView.OnPrepareListener(){
            @Override
            public void onPrepared() {
                previewView.startRender(new OnAERenderErrorListener() {
                    @Override
                    public void onError(String errorInfo) {
                        dismissProgressDialog();
                        Logger.debug("editlog","特效视频合成错误【"+errorInfo+"】");
                        showToast("视频合成失败，请重试~");
                    }
                },new OnAERenderProgressListener() {
                    @Override
                    public void onProgress(long presentationTimeUs, int progress){
                        int pro=progress;
                        // Reported progress can exceed 100, so it is clamped before display; for
                        // example, 103 is shown as 100%.
                        if(progress>100){
                            pro=100;
                        }
                        showProgressDialog(false,"视频合成中，进度"+pro+"%");
                    }
                }, new OnAERenderCompletedListener() {
                    @Override
                    public void onCompleted(String aePath) {
                        Logger.info("editlog", "视频保存完成：" + aePath);
                        dismissProgressDialog();
                        // A completion callback alone is not treated as success; the output path
                        // must be non-empty and the file must exist before the preview opens.
                        if(!TextUtils.isEmpty(aePath) && FileUtils2.isFileExists(aePath)){
                            VideoPreviewActivity.start(activity,aePath,"",10,aeData.isVip());
                        }else{
                            Logger.debug("editlog","特效视频合成失败-onCompleted");
                            showToast("视频合成失败，请重试~");
                        }
                    }
                });
            }
        });
    }
    /**
     * 处理滤镜
     * @param filterIndex
     * @param touchImageView
     */
    private void applyFilter(int filterIndex,TouchImageView touchImageView){
        // The refresh is posted with runOnUiThread, so the view is invalidated on the main thread
        // whatever thread the filter callback arrives on.
        touchImageView.setFilter(filterIndex,new TouchImageView.OnFilterListener(){
            @Override
            public void onFilterApplied() {
                //滤镜完成后，主要进行UI刷新
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        touchImageView.invalidate();
                    }
                });

            }
        });
    }
    /**
     * 剪切音乐并转为mp3
     * @param it
     */
    private void cutAudioToMp3(Subscriber it) {
        // Cuts a clip of length aeData.getDuration() starting at musicStartPosition into a new
        // WAV, converts it to mp3 and emits that path. onCompleted is never called, so the
        // subscriber in saveEdit acts only in onNext or onError.
        AudioEditor audioEditor=new AudioEditor();
        //剪切音频
        String cutPath=LanSongFileUtil.createWAVFileInBox();
        String wavPath=audioEditor.executeCutAudio(musicPath,cutPath,musicStartPosition,aeData.getDuration());
        String mp3Path=audioEditor.executeConvertWavToMp3(wavPath,0);
        it.onNext(mp3Path);
    }

    @Override
    protected void initViews() {
        //标题
        setTitleBar("特效视频", view -> onBackPressed()).setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //保存编辑
                saveEdit();
            }
        });
        optionLayout=findViewById(R.id.optLayout);
        imageLayout=findViewById(R.id.imageLayout);
        replaceTextView=findViewById(R.id.replaceText);
        musicLayout=findViewById(R.id.musicLayout);
        clipMusicTimeText=findViewById(R.id.clipMusicTimeText);
        clipMusicView=findViewById(R.id.clipMusicView);
        changeMusicImage=findViewById(R.id.changeMusicImage);
        titleTabLayout=findViewById(R.id.titleTabLayout);
        viewPager=findViewById(R.id.viewPager);
        // Template loading depends on this item's id and source, and on the extracted template
        // directory existing at that path.
        aeData=(AeItem) getIntent().getSerializableExtra("ae");
        //加载模板参数
        String aePath=FileManager.get().getAEFilePath(aeData.getId(),aeData.getSource());

        template=new MideTorLoader().load(aePath);
        if(template==null){
            showToast("特效视频加载数据异常，反馈给客服QQ123456789~");
            finish();
            return;
        }
        try {
            template.copyReplaceElements(aeData.getId(), aeData.getSource());
        }catch (Exception e){
            e.printStackTrace();
            showToast("特效视频加载数据异常，反馈给客服QQ123456789~");
            finish();
            return;
        }
        // Width and height are zero until the first layout pass, so init() is deferred to this
        // callback. The listener is removed first so init runs once, because each run would add
        // more image views and pages.
        imageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                viewWidth = imageLayout.getWidth();
                viewHeight = imageLayout.getHeight();
                init();
            }
        });
        // The music controls appear only when the template audio exists and is marked editable;
        // otherwise the template audio is used unchanged.
        if(template.getAudioMp3()!=null && template.getAudioMp3().isEditable()) {
            musicLayout.setVisibility(View.VISIBLE);
            changeMusicImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //音乐选择变更
                    MusicSelectActivity.start(activity,false,new SelectedCallback(){
                        @Override
                        public void callback(Music music) {
                            setMusic(music);
                        }
                    });
                }
            });
        }else{
            musicLayout.setVisibility(View.GONE);
        }
        // Created here, after the early returns, so a failed template load never builds it;
        // renderVideo depends on it.
        previewView  = new AePreviewView(activity);
    }
    @Override
    public void onBackPressed() {
        new PromptDialog(this, "确定放弃该视频编辑吗？", (dialog, isConfirm) -> onDiscardConfirmed(dialog, isConfirm)).show();
    }

    /**
     * Confirming deletes the template directory for this item before closing; cancelling only
     * dismisses the dialog.
     */
    private void onDiscardConfirmed(Dialog dialog, boolean isConfirm) {
        dialog.dismiss();
        if (isConfirm) {
            if(aeData!=null) {
                FileUtils2.deleteFile(FileManager.get().getAEFilePath(aeData.getId(), aeData.getSource()));
            }
            finish();
        }
    }

    /**
     * 音乐数据处理
     * @param music
     */
    private void setMusic(final Music music){
        if(music!=null) {
            Logger.debug("editlog","设置音乐："+music.toString());
            // A file that fails to prepare or has no audio track is ignored silently, so the
            // previous music choice stays in effect.
            MediaInfo mediaInfo = new MediaInfo(music.getPath());
            if (mediaInfo.prepare()) {
                if (mediaInfo.isHaveAudio()) {
                    this.musicPath = music.getPath();
                    this.musicStartPosition = music.getStartPosition();
                    final int duration = (int)mediaInfo.aDuration;
                    // An unset end defaults to the shorter of the track and the video. For
                    // example, a 30000 track with a 15000 video gives 15000, and a 10000 track
                    // gives 10000.
                    if (music.getEndPosition() == 0) {
                        music.setEndPosition(duration>=aeData.getDuration() ? aeData.getDuration(): duration);
                    }
                    String musicStart= TimeDateUtils.timeToMMSS(music.getStartPosition());
                    final String musicEnd=TimeDateUtils.timeToMMSS(music.getEndPosition());
                    clipMusicTimeText.setText(String.format("当前从%s开始,至%s结束",musicStart,musicEnd));
                    clipMusicView.setRange(duration,music.getStartPosition(),music.getEndPosition(),new RangeView.RangeChangeListener() {
                        @Override
                        public void onRangeChanged(float leftValue,float rightValue,float startRatio,float endRatio) {
                            String startTimeStr = TimeDateUtils.timeToMMSS((int)(duration*startRatio));
                            String endTimeStr = TimeDateUtils.timeToMMSS((int)(duration*endRatio));
                            clipMusicTimeText.setText(String.format("当前从%s开始,至%s结束",startTimeStr,endTimeStr));
                            // Only the start is stored. The cut length is always the video
                            // duration, so the right handle changes the label text but not the
                            // output.
                            musicStartPosition= (int) (duration*startRatio);
                        }
                    });
                }
            }
        }
    }

    //初始化图片预览、滤镜及替换
    private void init() {
        // The visibility check uses this list, while the views below are built from
        // template.getImages(); both are expected to describe the same images.
        List<AeImageItem> imageItems=template.getImages(aeData.getId(),aeData.getSource());

        if(imageItems.isEmpty()) {
            optionLayout.setVisibility(View.GONE);
        }else {
            optionLayout.setVisibility(View.VISIBLE);
            for(AeImageItem item:template.getImages()) {
                String imagePath=FileManager.get().getAEFilePath(aeData.getId(),aeData.getSource(),item.getEditPath(),item.getName());
                int w=item.getWidth();
                int h=item.getHeight();
                int vw=viewWidth;
                int vh=viewHeight;
                int iw,ih;
                // Fits the image inside the view while keeping its aspect ratio. For a 1080x1920
                // image in a 1080x1200 view, the image is relatively taller (1.78 > 1.11), so
                // ih=1200 and iw=1080*1200/1920=675. For a 1920x1080 image, iw=1080 and
                // ih=1080*1080/1920=607 after integer division.
                if( (float) h/w> (float)vh/vw) {
                    //图片比视图更高，以高等比适配
                    ih=vh;
                    iw=w*vh/h;
                }else {
                    iw=vw;
                    ih=h*vw/w;
                }
                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(iw,ih);

                TouchImageView touchImageView=new TouchImageView(this,imagePath,iw,ih);
                touchImageView.setLayoutParams(params);

                imageViews.add(touchImageView);
            }
            imageLayout.removeAllViews();
            // Only one image view is attached at a time; switching replaces the layout's single
            // child.
            imageLayout.addView(imageViews.get(currentImageIndex));
        }
        final ImageEditView imageEditView=new ImageEditView(activity,currentImageIndex,imageItems);
        imageEditView.setImageViews(imageViews);
        imageEditView.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(final int position, final Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentImageIndex=position;
                        imageLayout.removeAllViews();
                        imageLayout.addView(imageViews.get(currentImageIndex));
                    }
                });
            }
        });
        pages.add(imageEditView);
        //滤镜
        ImageFilterView imageFilterView=new ImageFilterView(activity,0);
        imageFilterView.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                // The filter page passes a boolean as data: true applies the filter to every
                // image, and false applies it only to the one shown.
                boolean isAll=(boolean)data;
                if(isAll){
                    for(int i=0;i<imageViews.size();i++){
                        applyFilter(position,imageViews.get(i));
                    }
                }else{
                    applyFilter(position,imageViews.get(currentImageIndex));
                }
            }
        });
        pages.add(imageFilterView);
        //替换
        replaceTextView.setOnClickListener(new View.OnClickListener() {
            private void applyImages(final ImageEditView imageEditView,final List<String> paths){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Selected paths fill slots from currentImageIndex onward; for example, at
                        // index 1 with 4 images, up to 3 paths fill slots 1 to 3.
                        for(int i=0;i<paths.size();i++){
                            imageViews.get(currentImageIndex+i).replaceImage(paths.get(i));
                        }
                        imageEditView.setImageViews(imageViews);
                    }
                });

            }
            @Override
            public void onClick(View view) {
                // The selection limit is the number of slots from the current index to the end,
                // which keeps currentImageIndex+i inside imageViews.
                new MediaSelector(AEffectEditActivity.this).selectMultiImage(it -> applyImages(imageEditView,it), imageViews.size()-currentImageIndex);
            }
        });
        PagerViewAdapter adapter = new PagerViewAdapter(pages);
        viewPager.setAdapter(adapter);
        // Keeps every page alive off-screen, so the edit and filter views keep their state when
        // switching tabs.
        viewPager.setOffscreenPageLimit(pages.size());
        titleTabLayout.setupWithViewPager(viewPager);
        // Only the two pages added above exist, so tabs 0 and 1 are the only ones labelled.
        titleTabLayout.getTabAt(0).setText("预览");
        titleTabLayout.getTabAt(1).setText("滤镜");
    }
    /**
     * A SAVE_SUCCESS event deletes this item's template directory and closes the editor, the same
     * cleanup as a confirmed discard.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent){
        int messageCode=messageEvent.getCode();
        if(messageCode==MessageEvent.SAVE_SUCCESS){
            if(aeData!=null){
                FileUtils2.deleteFile(FileManager.get().getAEFilePath(aeData.getId(),aeData.getSource()));
            }
            finish();
        }
    }
}
