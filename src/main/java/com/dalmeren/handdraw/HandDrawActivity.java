/*
 * Runs the hand-draw video editor. initViews reads av from the intent and turns its subtitles,
 * titles, stored hand-draw infos, music and background into working lists and settings. It then
 * hands them to drawPadPlayer for preview and to progressBar for the timeline; scenes are loaded
 * later, once the player reports it is prepared. Edits arrive through player, timeline,
 * settings-panel and activity-result callbacks. Each changes the working objects, mirrors the
 * change into av by id, and usually ends in refreshPreview, which rebuilds handDrawObjects and
 * handDrawGroups from timeRangeInfos and restarts the preview. Saving composes a video on the
 * player, and leaving asks whether to keep av as a draft.
 */
package com.dalmeren.handdraw;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import utils.BitmapFileUtils;
import com.dalrivio.publik.utils.FileUtils2;
import com.dalmeren.util.CommUtil;
import app.util.Logger;
import utils.PermissionUtils;
import app.resource.ResourceUtils;
import app.util.ScreenUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.BottomDialog;
import com.dalmeren.component.ChooseBackgroundDialog;
import com.dalmeren.component.EditTextDialog;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.ResolutionListener;
import com.dalmeren.component.VideoQualityDialog;
import com.dalmeren.data.CacheData;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.RequestCode;
import com.dalmeren.music.entity.Music;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.SubtitleEditActivity;
import com.dalmeren.subtitles.TextEditActivity2;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.AVBackground;
import com.dalmeren.subtitles.entity.DraftAV;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.SettingABChangeSourceView;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.subtitles.subviews.SettingEffectView;
import com.dalmeren.subtitles.subviews.SettingHandDrawAnnouncerView;
import com.dalmeren.subtitles.subviews.SettingHandDrawGestureFragment;
import com.dalmeren.subtitles.subviews.SettingHandDrawGestureView;
import com.dalmeren.subtitles.subviews.SettingKeyFrameView;
import com.dalmeren.subtitles.subviews.SettingMultiLineAlignView;
import com.dalmeren.subtitles.subviews.SettingMusicView;
import com.dalmeren.subtitles.subviews.SettingScaleFragment;
import com.dalmeren.subtitles.subviews.SettingScaleView;
import com.dalmeren.subtitles.subviews.SettingStickerView;
import com.dalmeren.subtitles.subviews.SettingTitleView;
import com.dalmeren.text.view.CropLansoPicLayerDialog;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.R;
import com.dalmeren.view.HandDrawProgressBar;
import com.dalmeren.view.TimeRangeInfoListView;
import com.lansosdk.box.OnBridaTixSDKCompletedListener;
import com.lansosdk.box.OnBridaTixSDKErrorListener;
import com.lansosdk.box.OnBridaTixSDKProgressListener;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;
import com.valnero.animation.captions.CaptionAnimationStyles;
import com.valnero.animation.captions.CaptionStyle;
import com.valnero.animation.data.AudioConfig;
import com.valnero.animation.data.BitmapBackground;
import com.valnero.animation.data.ColorBackground;
import com.valnero.animation.data.EditInfo;
import com.valnero.animation.data.GifBackground;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.LogoInfo;
import com.valnero.animation.data.MvBackground;
import com.valnero.animation.data.ParticleInfo;
import com.valnero.animation.data.VideoBackground;
import com.valnero.animation.utils.BitmapUtils;
import com.valnero.animation.widget.DrawPadViewPlayer;
import com.valnero.animation.widget.LinesDrawArea;
import com.valnero.animation.widget.handdraw.ElementAppearAnimationType;
import com.valnero.animation.widget.handdraw.ElementDisappearAnimationType;
import com.valnero.animation.widget.handdraw.GestureInfo;
import com.valnero.animation.widget.handdraw.HandDrawGroup;
import com.valnero.animation.widget.handdraw.HandDrawInfo;
import com.valnero.animation.widget.handdraw.HandDrawObject;
import com.valnero.animation.widget.handdraw.HandGesture;
import com.valnero.animation.widget.handdraw.IHandDrawEditListener;
import com.valnero.animation.widget.handdraw.KeyFrameData;
import com.valnero.animation.widget.handdraw.PicHandDrawInfo;
import com.valnero.animation.widget.handdraw.PicHandDrawObject;
import com.valnero.animation.widget.handdraw.SceneDisappearAnimationType;
import com.valnero.animation.widget.handdraw.SceneInfo;
import com.valnero.animation.widget.handdraw.StickerRangeInfo;
import com.valnero.animation.widget.handdraw.SvgHandDrawInfo;
import com.valnero.animation.widget.handdraw.SvgHandDrawObject;
import com.valnero.animation.widget.handdraw.SvgUtils;
import com.valnero.animation.widget.handdraw.TextHandDrawInfo;
import com.valnero.animation.widget.handdraw.TextHandDrawObject;
import com.valnero.animation.widget.handdraw.TextLineTimeRangInfo;
import com.valnero.animation.widget.handdraw.TimeRangeInfo;
import com.valnero.animation.widget.material.DrawUnit;
import com.valnero.animation.widget.material.MaterialTemplateTouchView;
import com.valnero.animation.widget.material.MaterialTextLineInfo;
import com.valnero.animation.widget.material.img.ImgDrawUnit;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import logo.LogoSetting;

import app.editor.model.MenuAction;

import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;

import rx.Observable;
import rx.Subscriber;

import callback.SettingChangedListener;

import app.util2.ToastUtils2;

/**
 * Extends BaseActivity and uses setTitleBar, the progress dialogs, showToast, decorateRx2 and the
 * activity field without defining them. It overrides showMenuContent and hideMenuContentLayout so
 * that settings panels slide in and out of menuLayout. initViews and setChangeColor are also
 * overrides, and both are filled in below.
 */
public class HandDrawActivity extends BaseActivity {


    /**
     * Container that animatePreviewLayout scales about its top centre when the expanded timeline
     * panel would overlap the preview, and scales back to 1 when the panel collapses.
     */
    private View videoLayout;
    private DrawPadViewPlayer drawPadPlayer;
    private HandDrawProgressBar progressBar;
    /**
     * Read from the "av" intent extra in initViews and replaced by the "av" result of request code
     * 1. Working lists are built from it, edits are written back into it by id, and it is what
     * gets cached, saved to drafts or whose root is deleted on exit.
     */
    private AV av;

    /**
     * Audio length in seconds, set in the player's onPrepared when MediaInfo can read av's audio
     * path, and 0 until then. It divides the scene-middle positions in openElementSelector and
     * openNewTitleEditor, and multiplied by 1000 it gives the last generated scene's end and a new
     * title's scene end.
     */
    private float durationS;

    /**
     * Built in initViews from av's volume and music and updated by applyMusic. refreshPreview
     * passes it to startHandDraw, so audio changes only reach the preview on the next refresh.
     */
    private AudioConfig audioConfig;

    /**
     * Background object rebuilt by createBackgroundFromAv when av's background is set.
     * cropVideoBackground changes its crop in place and also writes the crop into av's background.
     */
    private VideoBackground videoBackground;


    /**
     * Bottom menu entries; initMenuViews looks them up and gives each its click handler.
     */
    private TextView menuText, menuEffect, menuAddText, menuAddElement, menuSetBackground, menuHandGesture, menuSetAnimation, menuAddScene, menuSetSceneAnimation;

    /**
     * Static entry point. A DraftAV that is already an AV is cast, and any other one is replaced
     * by AV.getFromId on its id. Non-draft starts get defaults written in before av is put into
     * the intent with the "isDraft" flag. That flag decides later, in onExitConfirmed, whether
     * discarding may delete av's root.
     */
    @Keep
    public static void  start(Activity activity, DraftAV draftAV,boolean isdraft) {
        AV av = null;
        if(draftAV != null){
            if(draftAV instanceof AV){
                av = (AV) draftAV;
            }else{
                av = AV.getFromId(draftAV.getId());
            }
        }

        Intent intent = new Intent(activity, HandDrawActivity.class);

       // Only non-draft starts get defaults. A missing background becomes type 2 with the default
       // hand-draw background path, and the text effect becomes 41. Each subtitle gets the default
       // font, colour #000000, effect 41, gesture size 0.5 and a copy() of a hand_flower
       // GestureInfo. Drafts keep whatever was saved with them.
       if(!isdraft){
           if (av.getBackground() == null) {
               av.setBackground(new AVBackground(2, FileManager.get().getHandDrawDefaultBgPath()));
           }
           List<Subtitle> subtitles = av.getSubtitles();
           av.setTextEffect(41);
           if (subtitles != null) {
               for (Subtitle subtitle : subtitles) {
                   subtitle.setDefaultFont();
                   subtitle.setColor("#000000");
                   subtitle.setEffectType(41);
                   subtitle.setGestureSize(0.5f);
                   subtitle.setGestureInfo(new GestureInfo(0, "hand_flower", 635, 800, 11, 797, true).copy());
               }
           }
       }
        // av travels as a Serializable extra, and initViews reads it back with
        // getSerializableExtra and a cast to AV.
        intent.putExtra("av", av);
       intent.putExtra("isDraft",isdraft);
        activity.startActivity(intent);
    }

    /**
     * Keeps the screen on for the whole session because previews play for long stretches without
     * touch input. Views are looked up later, in initViews and initMenuViews.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(timeRangeInfos == null){
            timeRangeInfos = new ArrayList<>();
        }
        setContentView(R.layout.activity_hand_draw);
    }


    /**
     * Render lines made from av's subtitles by reloadLineInfos. Menu handlers change these and the
     * subtitles side by side, so the preview and the stored subtitles stay in step without
     * rebuilding the lines.
     */
    private ArrayList<LineInfo> lineInfos = new ArrayList<>();
    /**
     * Render lines for av's titles. In initViews and saveTitle each also gets a
     * TextLineTimeRangInfo in timeRangeInfos, which puts titles on the timeline.
     */
    private ArrayList<LineInfo> titleLineInfos = new ArrayList<>();
    /**
     * Working timeline list of hand-draw infos and title ranges. rebuildHandDrawObjects makes one
     * drawing object for each HandDrawInfo in it, and prepareHandDrawData sorts it. av receives
     * copy() results rather than these entries, so a change must be written to both, matched by
     * id.
     */
    private ArrayList<TimeRangeInfo> timeRangeInfos = new ArrayList<>();
    /**
     * Drawing objects rebuilt from timeRangeInfos on each refresh. The selected element is found
     * by scanning for the first object whose isSelected() is true.
     */
    private ArrayList<HandDrawObject> handDrawObjects = new ArrayList<>();
    /**
     * Working scene list. onPrepared fills it when empty, from av's scene map or else from
     * subtitles. It is kept sorted and shared with progressBar and, through bindHandDrawListener,
     * with the player.
     */
    private ArrayList<SceneInfo> sceneInfos = new ArrayList<>();


    /**
     * Used only in createBackgroundFromAv, where executeGetVideoTrack is called on a type 5
     * background path.
     */
    private VideoEditor videoEditor = new VideoEditor();

    /**
     * Canvas ratio read from av in initViews and changed by the ratio panel. It is passed to the
     * player, to adjust2CenterY on new elements and to the crop dialogs.
     */
    private float scaleRatio = 0;

    /**
     * Created on the thread that builds the activity. It posts the cache save after each refresh
     * and the 200 ms delayed refreshes after returning from other screens.
     */
    private Handler handler = new Handler();


    /**
     * Holds the open settings panel. The show methods add a view and slide the layout up; the hide
     * methods slide it down and remove all views once the animation ends.
     */
    private RelativeLayout menuLayout;


    /**
     * One title editor panel reused for new and existing titles. openTitleEditor loads a title
     * into it, and its close and save types are handled in initMenuViews.
     */
    private SettingTitleView titleView;
    /**
     * Callbacks from the material template touch view, set in initViews and handed to the player
     * together with av's template.
     */
    private MaterialTemplateTouchView.OperateListener operateListener;
    /**
     * Kept so a long press while the sheet is showing does not open a second one.
     */
    private BottomDialog deleteSceneDialog;


    /**
     * Set by onEdit and read when the TEXT_HAND_DRAW_EDIT result arrives, so it must be set before
     * that editor is launched.
     */
    private TextHandDrawObject editingTextObject;

    /**
     * Emoji bitmap for the jump-icon effects. prepareHandDrawData recreates it,
     * applyJumpIconEffect replaces it, and startHandDraw receives it.
     */
    private Bitmap jumpIcon;

    /**
     * Groups keyed by group id. rebuildHandDrawObjects rebuilds them from each info's group id and
     * then sets every member after the first to APPEAR_A2B. Element deletion, animation splitting,
     * change-source selection and scene deletion edit them in place.
     */
    private HashMap<String, HandDrawGroup> handDrawGroups = new HashMap<>();


    /**
     * Gives the player the current handDrawObjects and sceneInfos with edit callbacks.
     * prepareHandDrawData calls it on each refresh, right after the object list is rebuilt, so the
     * player and the callbacks work on the new objects.
     */
    private void bindHandDrawListener() {
        drawPadPlayer.setHandDrawObject(handDrawObjects, sceneInfos, new IHandDrawEditListener() {

            @Override
            public void onDelete(HandDrawObject handDrawObject) {
                // A null object from the player is ignored. After confirmation the element is
                // removed from the drawn list, the timeline and av, where av's entry is matched by
                // the info's id.
                if(handDrawObject == null){
                    return;
                }
                new PromptDialog(HandDrawActivity.this, "确定删除吗？", (dialog, hasEdit) -> {
                    dialog.dismiss();
                    if(hasEdit){
                        handDrawObjects.remove(handDrawObject);
                        drawPadPlayer.postInvalidate();
                        timeRangeInfos.remove(handDrawObject.getHandDrawInfo());
                        av.removeHandDrawInfo(handDrawObject.getHandDrawInfo().getId());
                        // For a grouped element, removeItem returns two neighbouring infos.
                        // pair[0]'s possibly changed range is copied into av's stored info.
                        // pair[1]'s object takes over the deleted object's change-source object,
                        // or gets none when there is no pair[0] to change from.
                        String groupId = handDrawObject.getHandDrawInfo().getGroupId();
                        if(!TextUtils.isEmpty(groupId)){
                            HandDrawGroup group = handDrawGroups.get(groupId);
                            if(group != null){
                                HandDrawInfo[] pair = group.removeItem(handDrawObject.getHandDrawInfo());
                                if(pair[0] != null){
                                    HandDrawInfo info = av.getHandDrawInfo(pair[0].getId());
                                    info.setTimeRange(pair[0].getBeginTime(), pair[0].getEndTime());

                                }
                                if(pair[1] != null){
                                    HandDrawObject abObject = null;
                                    for (HandDrawObject item : handDrawObjects){
                                        if(TextUtils.equals(item.getHandDrawInfo().getId(), pair[1].getId())){
                                            abObject = item;
                                            break;
                                        }
                                    }
                                    if(abObject != null){
                                        if(pair[0] == null){
                                            abObject.setAbChangeSourceObject(null);
                                        }else{
                                            abObject.setAbChangeSourceObject(handDrawObject.getAbChangeSourceObject());
                                        }
                                    }
                                }
                                // An emptied group is dropped, so lookups by this group id return
                                // null afterwards.
                                if(group.isEmpty()){
                                    handDrawGroups.remove(groupId);
                                }
                            }
                        }
                        // The timeline gets the updated list. The canvas was already invalidated
                        // when the object was removed, and no full refresh runs here.
                        progressBar.updateTimeRangeInfos(timeRangeInfos);
                    }
                }).show();
            }

            @Override
            public void onEdit(TextHandDrawObject handDrawObject) {
                // Remembered so that the TEXT_HAND_DRAW_EDIT result can update this object's info.
                editingTextObject = handDrawObject;
                // The text editor works on Subtitle, so the element's LineInfo is turned into one
                // by toSubtitle here and turned back by subtitle2LineInfo when the result arrives.
                TextHandDrawInfo info = (TextHandDrawInfo) handDrawObject.getHandDrawInfo();
                Subtitle st = toSubtitle(info);
                TextEditActivity2.launchWithApplyAll(HandDrawActivity.this, st, true, RequestCode.TEXT_HAND_DRAW_EDIT, 0, 0);
            }

            // Only the inverse flag is copied to av's stored info. An id that av does not hold is
            // skipped.
            @Override
            public void onInverse(HandDrawObject handDrawObject) {
                String id = handDrawObject.getHandDrawInfo().getId();
                HashMap<String, HandDrawInfo> hm = av.getHandDrawInfoList();
                if(hm.containsKey(id)){
                    hm.get(id).setInverse(handDrawObject.isInverse());
                }
            }

            // Opens a per-element gesture panel seeded with the element's gesture id and size.
            // Type 51 replaces the gesture and type 52 the size, first on the object's info and
            // then on av's copy when av has that id. Either change is followed by a refresh
            // without seeking, which rebuilds the gesture objects.
            @Override
            public void onSetGesture(HandDrawObject handDrawObject) {
                SettingHandDrawGestureView view = new SettingHandDrawGestureView(activity);
                view.setUp(handDrawObject.getHandDrawInfo().getGestureInfo().getId(), handDrawObject.getHandDrawInfo().getGestureSize(), true,
                        new SettingChangedListener() {
                            @Override
                            public void onSettingChanged(int type, Object data) {
                                switch (type) {
                                    case -1: // 关闭
                                        hideMenuContentLayout();
                                        break;
                                    case 51: // 手势
                                        GestureInfo gestureInfo = (GestureInfo) data;
                                        handDrawObject.getHandDrawInfo().setGestureInfo(gestureInfo);
                                        if (av.getHandDrawInfoList() != null) {
                                            if (av.getHandDrawInfoList().get(handDrawObject.getHandDrawInfo().getId()) != null) {
                                                av.getHandDrawInfoList().get(handDrawObject.getHandDrawInfo().getId()).setGestureInfo(gestureInfo.copy());
                                            }
                                        }
                                        refreshPreview(false);
                                        break;
                                    case 52: // 手势大小
                                        float scale = (float) data;
                                        handDrawObject.getHandDrawInfo().setGestureSize(scale);
                                        if (av.getHandDrawInfoList() != null) {
                                            if (av.getHandDrawInfoList().get(handDrawObject.getHandDrawInfo().getId()) != null) {
                                                av.getHandDrawInfoList().get(handDrawObject.getHandDrawInfo().getId()).setGestureSize(scale);
                                            }
                                        }
                                        refreshPreview(false);
                                        break;
                                }
                            }
                        });
                showMenuContent(view);
            }

            @Override
            public void onSetMultiLineAlign(HandDrawObject handDrawObject) {
                // Type 55 sets the line margin and type 56 the horizontal alignment, each parsed
                // from the MenuAction value. The object re-lays itself out through
                // onLineMarginChange followed by init, and av's text info gets the same value. No
                // refresh runs, so the change is drawn by the object alone.
                SettingMultiLineAlignView view = new SettingMultiLineAlignView(activity);
                TextHandDrawInfo info = (TextHandDrawInfo) handDrawObject.getHandDrawInfo();
                view.setLineMargin(info.getLineInfo().getLineMargin());
                view.setMultiLineAlign(info.getLineInfo().getAlignX());
                view.setUp(new SettingChangedListener() {

                    @Override
                    public void onSettingChanged(int type, Object data) {
                        switch (type) {
                            case -1: // 关闭
                                hideMenuContentLayout();
                                break;
                            case 55: // 行距
                                String value = ((MenuAction) data).getValue();
                                float f = Float.parseFloat(value);
                                info.getLineInfo().setLineMargin(f);

                                TextHandDrawObject ins = (TextHandDrawObject) handDrawObject;
                                ins.onLineMarginChange();
                                handDrawObject.init();

                                String id = info.getId();
                                HashMap<String, HandDrawInfo> hm = av.getHandDrawInfoList();
                                if(hm.containsKey(id)){
                                    TextHandDrawInfo textHandDrawInfo = (TextHandDrawInfo) hm.get(id);
                                    textHandDrawInfo.getLineInfo().setLineMargin(f);
                                }
                                break;
                            case 56: // 对齐
                                value = ((MenuAction) data).getValue();
                                int i = Integer.parseInt(value);

                                info.getLineInfo().setAlignX(i);
                                ins = (TextHandDrawObject) handDrawObject;
                                ins.onLineMarginChange();
                                handDrawObject.init();

                                id = info.getId();
                                hm = av.getHandDrawInfoList();
                                if(hm.containsKey(id)){
                                    TextHandDrawInfo textHandDrawInfo = (TextHandDrawInfo) hm.get(id);
                                    textHandDrawInfo.getLineInfo().setAlignX(i);
                                }
                                break;
                        }
                    }
                });
                showMenuContent(view);
            }

            // Called after the element is moved, rotated or scaled on the canvas. Rotation, draw
            // area and scale are copied into av's stored info, so the next refresh, which rebuilds
            // objects from timeRangeInfos, and the saved draft keep the new placement.
            @Override
            public void onAreaChange(HandDrawObject handDrawObject) {
                String id = handDrawObject.getHandDrawInfo().getId();
                HashMap<String, HandDrawInfo> hm = av.getHandDrawInfoList();
                if(hm.containsKey(id)){
                    HandDrawInfo info = hm.get(id);
                    info.setRotateDegree(handDrawObject.getRotateDegree());
                    info.setDrawArea(handDrawObject.getHandDrawInfo().getDrawArea());
                    info.setScale(handDrawObject.getHandDrawInfo().getScale());
                }
            }

            // A canvas selection change passes null to updateTimeRangeInfos, as
            // onLineInfoSelectChange does for subtitle lines.
            @Override
            public void onItemSelectChange() {
                progressBar.updateTimeRangeInfos(null);
            }
        });
    }

    /**
     * Clears before rebuilding, so repeated calls never add duplicates. The lines follow av's
     * subtitle order, and a null subtitle list leaves the list empty.
     */
    private void reloadLineInfos() {
        lineInfos.clear();
        List<Subtitle> list = av.getSubtitles();
        if(list != null){
            for (Subtitle subtitle : list) {
                LineInfo info = Subtitle.subtitle2LineInfo(this, subtitle);
                Logger.verbose("HandDrawLog","LineInfo----->" + info.toString());
                lineInfos.add(info);
            }
        }
    }

    /**
     * Rebuilds only the title lines. The TextLineTimeRangInfo entries made from them in initViews
     * stay in timeRangeInfos.
     */
    private void reloadTitleLineInfos() {
        titleLineInfos.clear();
        List<Subtitle> list = av.getTitles();
        if(list != null){
            for (Subtitle subtitle : list) {
                LineInfo info = Subtitle.subtitle2LineInfo(this, subtitle);
                titleLineInfos.add(info);
            }
        }
    }


    /**
     * Used after a subtitle edit result. Titles are not reloaded here.
     */
    private void reloadLinesAndRender(boolean autoPlay){
        reloadLineInfos();
        refreshPreview(autoPlay);
    }

    @Override
    protected void initViews() {
        // The order below matters. av is read first, then the title bar, menus and player and
        // timeline callbacks are set, then av's data is turned into working lists, and
        // refreshPreview(true) runs last. Scenes are not loaded here but in the player's
        // onPrepared.
        av = (AV) getIntent().getSerializableExtra("av");


        setTitleBar("手绘视频", v -> onBackPressed()).setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving asks for an output size, shows the progress dialog at 0%, starts
                // composing and pauses the preview so it does not play during composition.
                new VideoQualityDialog(HandDrawActivity.this, true, new ResolutionListener() {
                    @Override
                    public void onResolutionSelected(int resolutionW, int resolutionH) {
                        showProgressDialog(false, "视频合成中，进度" + 0 + "%");
                        composeVideo(resolutionW, resolutionH);
                        progressBar.pause(); // 停止预览
                    }
                }).show();
            }
        })

                .setLeftText1("比例", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingScaleView view = new SettingScaleView(HandDrawActivity.this);
                        view.setUp(new SettingChangedListener() {

                            @Override
                            public void onSettingChanged(int type, Object data) {
                                switch (type) {
                                    case -1: // 关闭
                                        hideMenuContentLayout();
                                        break;
                                    case 42: // 比例
                                        // Type 42 turns the chosen index into a ratio with
                                        // SettingScaleFragment.getRatioForIndex and stores it in
                                        // av. Each scene's background crop is cleared and the
                                        // player is told scene backgrounds changed. The timeline
                                        // panel collapses without animation and the preview
                                        // restarts with seeking.
                                        MenuAction action = (MenuAction) data;
                                        String value = action.getValue();
                                        int index = Integer.parseInt(value);
                                        scaleRatio = SettingScaleFragment.getRatioForIndex(index);
                                        av.setScaleRatio(scaleRatio);

                                        progressBar.setState(false);
                                        if (sceneInfos != null) {
                                            for (int k =0;k<sceneInfos.size();k++){
                                                sceneInfos.get(k).setBgImgCropPercent(null);
                                            }
                                            drawPadPlayer.onSceneBgChanged();
                                        }
                                        animatePreviewLayout(false, false);
                                        refreshPreview(true);
                                        break;
                                }
                            }
                        });
                        view.setScaleRatio(scaleRatio);
                        showMenuContent(view);
                    }
                })


                .setLeftText1Color(getResources().getColor(R.color.colorAccent));


        initMenuViews();

        videoLayout = findViewById(R.id.videoLayout);
        drawPadPlayer = (DrawPadViewPlayer) findViewById(R.id.draw_pad_player);
        progressBar = (HandDrawProgressBar) findViewById(R.id.videoFrameProgressbar);

        // Starts with the timeline panel collapsed and without animation; this branch also sets
        // the panel height.
        animatePreviewLayout(false, false);
        progressBar.setUp(false, new HandDrawProgressBar.ProgressBarListener() {
            @Override
            public void onEditRequested() {
                // The key-frame panel needs the first selected element, found by scanning; with
                // none selected a toast is shown and nothing opens.
                HandDrawObject selectedHandDrawObject = null;
                for (int i = 0; i < handDrawObjects.size(); i++) {
                    if (handDrawObjects.get(i).isSelected()) {
                        selectedHandDrawObject = handDrawObjects.get(i);
                        break;
                    }
                }

                if (selectedHandDrawObject == null) {
                    showToast("请选择元素！");
                    return;
                }

                SettingKeyFrameView view = new SettingKeyFrameView(HandDrawActivity.this);

                HandDrawObject finalSelectedHandDrawObject = selectedHandDrawObject;
                view.setUp(new SettingChangedListener() {
                    @Override
                    public void onSettingChanged(int type, Object data) {
                        switch (type) {
                            case -1: // 关闭
                                hideMenuContentLayout();
                                break;
                            case 54: // 同步关键帧
                                // Type 54 sends an element id. That element's key frames are
                                // copied into av's info with hover and selection cleared, so the
                                // saved data does not keep UI highlight state. The inner break
                                // stops at the first matching id.
                                String id = (String) data;
                                for (int k=0; k < handDrawObjects.size(); k++) {
                                    if (TextUtils.equals(handDrawObjects.get(k).getHandDrawInfo().getId(), id)) {
                                        ArrayList<KeyFrameData> list = handDrawObjects.get(k).getHandDrawInfo().getKeyFrameDatas();
                                        HandDrawInfo info = av.getHandDrawInfo(id);
                                        if (info != null) {
                                            ArrayList<KeyFrameData> copyList = new ArrayList<>();
                                            for (int j = 0; j < list.size(); j++) {
                                                KeyFrameData keyFrameData = list.get(j).copy();
                                                keyFrameData.setHovered(false);
                                                keyFrameData.setSelected(false);
                                                copyList.add(keyFrameData);
                                            }
                                            info.setKeyFrameDatas(copyList);
                                        }
                                        break;
                                    }
                                }

                                break;
                        }
                    }
                });

                view.setKeyFrameDataList(finalSelectedHandDrawObject.getHandDrawInfo());
                showMenuContent(view);
            }

            @Override
            public void onPanelToggled(boolean expanded) {
                // Expanding or collapsing the timeline animates the panel and the preview
                // together.
                animatePreviewLayout(expanded, true);
            }
        });

        drawPadPlayer.setPlayerController(progressBar);
        // Callbacks for subtitle lines and titles drawn directly by the player, as opposed to the
        // hand-draw elements handled in bindHandDrawListener. The empty overrides are events this
        // screen does not act on.
        drawPadPlayer.setEditListener(new DrawPadViewPlayer.EditListener() {
            @Override
            public void onMove(CaptionStyle captionStyle) {

            }

            @Override
            public void onDelete(String id, boolean isTitle) {
                // After confirmation, isTitle picks title deletion by id or subtitle deletion. A
                // subtitle id with no match is ignored.
                new PromptDialog(HandDrawActivity.this, "确定删除吗？", (dialog, hasEdit) -> {
                    dialog.dismiss();
                    if(hasEdit){
                        if(!isTitle){
                            Subtitle subtitle = findSubtitleById(id);
                            if (subtitle != null) {
                                deleteSubtitle(subtitle);
                            }
                        }else{
                            deleteTitle(id);
                        }
                    }
                }).show();
            }

            @Override
            public void onEdit(String id, boolean isTitle) {
                // A subtitle is edited within the gap its neighbours leave. av's subtitle list is
                // sorted by start time in place, so its stored order changes too. The window runs
                // from the previous subtitle's end, or 0 for the first, to the next one's start,
                // or av's duration for the last. For example, with subtitles at 0–2000, 2500–4000
                // and 5000–6000 ms, editing the middle one passes 2000 and 5000.
                if(isTitle){
                    Subtitle title = findTitleById(id);
                    openTitleEditor(title);
                }else{
                    Subtitle subtitle = findSubtitleById(id);
                    if (subtitle != null) {
                        List<Subtitle> list = av.getSubtitles();
                        Collections.sort(list, new Comparator<Subtitle>() {
                            @Override
                            public int compare(Subtitle subtitle, Subtitle subtitle1) {
                                return (int) (subtitle.getStartTimeMs() - subtitle1.getStartTimeMs());
                            }
                        });

                        int index = list.indexOf(subtitle);
                        long duration = av.getDuration();
                        long minTimeUs, maxTimeUs;
                        if (index - 1 >= 0 && index - 1 < list.size()) {
                            minTimeUs = list.get(index - 1).getEndTimeMs();
                        } else {
                            minTimeUs = 0;
                        }

                        if (index + 1 >= 0 && index + 1 < list.size()) {
                            maxTimeUs = list.get(index + 1).getStartTimeMs();
                        } else {
                            maxTimeUs = duration;
                        }
                        TextEditActivity2.launch(activity, subtitle, RequestCode.CAPTION_TEXT_EDIT, minTimeUs, maxTimeUs);
                    }
                }
            }

            @Override
            public void onOffsetXChange(List<String> ids, float offsetX) {

                // The ids go into a map so each subtitle is checked with one lookup. Matching
                // subtitles all receive the same offset value. The next three handlers follow the
                // same pattern for Y offset, scale and rotation.
                HashMap<String, Boolean> idMap = new HashMap<>();
                for (String id : ids) {
                    idMap.put(id, true);
                }

                for (Subtitle subtitle : av.getSubtitles()) {
                    if (!idMap.containsKey(subtitle.getId())) {
                        continue;
                    }
                    subtitle.setOffsetX(offsetX);
                }
            }

            @Override
            public void onOffsetYChange(List<String> ids, float offsetY) {

                HashMap<String, Boolean> idMap = new HashMap<>();
                for (String id : ids) {
                    idMap.put(id, true);
                }

                for (Subtitle subtitle : av.getSubtitles()) {
                    if (!idMap.containsKey(subtitle.getId())) {
                        continue;
                    }
                    subtitle.setOffsetY(offsetY);
                }
            }

            @Override
            public void onScaleChange(List<String> ids, float scale) {

                HashMap<String, Boolean> idMap = new HashMap<>();
                for (String id : ids) {
                    idMap.put(id, true);
                }

                for (Subtitle subtitle : av.getSubtitles()) {
                    if (!idMap.containsKey(subtitle.getId())) {
                        continue;
                    }
                    subtitle.setScale(scale);
                }
            }

            @Override
            public void onRotateChange(List<String> ids, int rotateDegree) {

                HashMap<String, Boolean> idMap = new HashMap<>();
                for (String id : ids) {
                    idMap.put(id, true);
                }

                for (Subtitle subtitle : av.getSubtitles()) {
                    if (!idMap.containsKey(subtitle.getId())) {
                        continue;
                    }
                    subtitle.setRotateDegree(rotateDegree);
                }
            }

            @Override
            public void onLineInfoSelectChange() {
            // Same null refresh of the timeline as for hand-draw selection changes.
            progressBar.updateTimeRangeInfos(null);
            }


            @Override
            public void onEdit(EditInfo editInfo) {

            }

            @Override
            public void onDeleteEditInfo(EditInfo editInfo) {

            }

            @Override
            public void onTitleOffsetXChange(String id, float offsetX) {
                // findTitleById returns null for an unknown id, so these four handlers depend on
                // the player reporting ids of titles that are still in av.
                Subtitle title = findTitleById(id);
                title.setOffsetX(offsetX);
            }

            @Override
            public void onTitleOffsetYChange(String id, float offsetY) {
                Subtitle title = findTitleById(id);
                title.setOffsetY(offsetY);
            }

            @Override
            public void onTitleScaleChange(String id, float scale) {
                Subtitle title = findTitleById(id);
                title.setScale(scale);
            }

            @Override
            public void onTitleRotateChange(String id, int rotateDegree) {
                Subtitle title = findTitleById(id);
                title.setRotateDegree(rotateDegree);
            }

            @Override
            public void onSetGesture(String id, boolean isTitle) {
                // The gesture applies to all subtitles and lineInfos, whichever line was tapped.
                // The first line seeds the panel, so nothing opens when there are no lines. Type
                // 51 also switches the text effect to 41 when a gesture with id >= 0 is chosen and
                // the current effect is not a hand-write animation. Type 52 sets the size on all
                // of them.
                if(lineInfos != null && lineInfos.size() > 0){
                    setHandDrawGesture(lineInfos.get(0), new SettingChangedListener() {
                        @Override
                        public void onSettingChanged(int type, Object data) {
                            switch (type) {
                                case -1: // 关闭
                                    hideMenuContentLayout();
                                    break;
                                case 51: // 手势
                                    GestureInfo gestureInfo = (GestureInfo) data;
                                    if (av.getSubtitles() != null) {
                                        for (Subtitle subtitle : av.getSubtitles()) {
                                            subtitle.setGestureInfo(gestureInfo == null ? null : gestureInfo.copy());
                                        }
                                    }
                                    if (lineInfos != null) {
                                        for (LineInfo lineInfo : lineInfos) {
                                            lineInfo.setGestureInfo(gestureInfo == null ? null : gestureInfo.copy());
                                        }
                                    }
                                    if (gestureInfo != null && gestureInfo.getId() >= 0) {
                                        if (!CaptionAnimationStyles.isHandWriteAnimation(av.getTextEffect())) {
                                            setTextEffect(41);
                                        }
                                    }
                                    break;
                                case 52: // 手势大小
                                    float scale = (float) data;
                                    if (av.getSubtitles() != null) {
                                        for (Subtitle subtitle : av.getSubtitles()) {
                                            subtitle.setGestureSize(scale);
                                        }
                                    }
                                    if (lineInfos != null) {
                                        for (LineInfo lineInfo : lineInfos) {
                                            lineInfo.setGestureSize(scale);
                                        }
                                    }
                                    break;
                            }
                        }
                    });
                }
            }
        });
        drawPadPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { // 播放完成后直接循环
            @Override
            public void onCompletion(MediaPlayer mp) {
                drawPadPlayer.restart();
                progressBar.start();
            }
        });
        // Player progress comes in seconds and is turned into a fraction on the UI thread, since
        // the callback may arrive on another thread; for example 3 s of 12 s sets 0.25.
        drawPadPlayer.setPreviewListener(new DrawPadViewPlayer.PreviewListener() {

            private void updateProgress(float progressS, float durationS) {
                float progress = progressS / durationS;
                progressBar.setProgress(progress);
            }

            @Override
            public void onProgress(float progressS, float durationS) {
                HandDrawActivity.this.runOnUiThread(() -> updateProgress(progressS, durationS));
            }
        });


        drawPadPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Runs when the player is ready. It reads the audio duration, binds the audio to
                // the timeline, then loads and sorts scenes and hands them to the timeline.
                // durationS changes only when MediaInfo.prepare succeeds.
                MediaInfo info = new MediaInfo(av.getAudioPath());
                if (info.prepare()) {
                    durationS = info.aDuration;
                }
                // 绑定音频文件。。
                progressBar.setAudioPath(av.getAudioPath());

                // Scenes are loaded only while the list is empty, so a repeated prepare does not
                // duplicate them. The first source is copy() results of av's saved scene map.
                if (sceneInfos == null || sceneInfos.size() == 0) {
                    if(av.getSceneInfoList() != null){
                        for(Map.Entry<String, SceneInfo> entry : av.getSceneInfoList().entrySet()){
                            sceneInfos.add(entry.getValue().copy());
                        }
                    }
                }

                // With no saved scenes, scenes are derived from subtitles and the list is set on
                // av. This happens after durationS was read because buildScenesFromSubtitles uses
                // it for the last scene's end.
                if(sceneInfos == null || sceneInfos.size() == 0){
                    if(av.getSubtitles() != null){
                        ArrayList<SceneInfo> infos = buildScenesFromSubtitles(av.getSubtitles());
                        sceneInfos.addAll(infos);
                        av.setSceneInfoList(sceneInfos);
                    }
                }

                // Collections.sort puts SceneInfo in its natural order before the timeline
                // receives the list.
                Collections.sort(sceneInfos);

                // Timeline scene edits go to updateScenes, merges go to mergeScenes followed by a
                // refresh without seeking, and long presses open the delete sheet.
                progressBar.setSceneInfos(sceneInfos, new HandDrawProgressBar.SceneOperationListener() {
                    @Override
                    public void onScenesChanged(SceneInfo... changedScenes) {
                        updateScenes(changedScenes);
                    }

                    @Override
                    public void onScenesMerged(ArrayList<SceneInfo> sceneInfos, String id1, String id2) {
                        mergeScenes(sceneInfos, id1, id2);

                        refreshPreview(false);
                    }

                    @Override
                    public void onSceneLongPress(SceneInfo sceneInfo) {
                        showSceneDeleteDialog(sceneInfo);
                    }
                });
            }
        });
        getIntent().getBooleanExtra("isDraft",false);

        // Subtitle and title lines must exist before the title ranges below are built from
        // titleLineInfos.
        reloadLineInfos();
        reloadTitleLineInfos();


        videoBackground = createBackgroundFromAv();



        scaleRatio = av.getScaleRatio();

        // The audio config mirrors av's original volume and music. Music start and end positions
        // are multiplied by 1000, the same step applyMusic takes.
        if (audioConfig == null) {
            audioConfig = new AudioConfig();
        }
        audioConfig.mOrgVolume = av.getVolume();
        Music music = av.getMusic();
        if (music != null) {
            audioConfig.mAudioPath = music.getPath();
            audioConfig.mAudioVolume = music.getVolume();

            audioConfig.setStartPosition(music.getStartPosition() * 1000);
            audioConfig.setEndPosition(music.getEndPosition() * 1000);
        }


        // Each stored hand-draw info is checked with checkValid. Invalid ids are collected during
        // the loop and removed from av only after it ends, and valid infos enter the timeline as
        // copy() results.
        ArrayList<HandDrawInfo> tempList = new ArrayList<>();
        if(av.getHandDrawInfoList() != null){
            ArrayList<String> invalidSet = new ArrayList<>();
            for(Map.Entry<String, HandDrawInfo> entry : av.getHandDrawInfoList().entrySet()){
                HandDrawInfo handDrawInfo = entry.getValue();
                if(!handDrawInfo.checkValid()){
                    invalidSet.add(entry.getKey());
                }else{
                    tempList.add(handDrawInfo.copy());
                }
            }

            if(invalidSet.size() > 0){
                for(String id : invalidSet){
                    av.removeHandDrawInfo(id);
                }
            }
        }

        if(timeRangeInfos == null){
            timeRangeInfos = new ArrayList<>();
        }
        timeRangeInfos.addAll(tempList);

        // Each title gets a timeline range whose scene bounds are 0 to av's duration, so a title
        // is not confined to one scene.
        if(titleLineInfos != null){
            for(LineInfo info : titleLineInfos){
                TimeRangeInfo range = new TextLineTimeRangInfo(info);
                range.setSceneBeginTimeMs(0);
                range.setSceneEndTimeMs(av.getDuration());
                timeRangeInfos.add(range);
            }
        }

        applyLogo();


        // A template is created when av has none, because the touch view and the image-unit menus
        // add units to av.getMaterialTemplate().
        if(av.getMaterialTemplate() == null){
            MaterialTemplate materialTemplate = new MaterialTemplate();
            av.setMaterialTemplate(materialTemplate);
        }

        // Only crop, delete and replace-picture act; the other callbacks are left empty.
        operateListener = new MaterialTemplateTouchView.OperateListener() {

            @Override
            public void onDrawUnitSelected(MaterialTemplateTouchView touchView, DrawUnit selectDrawUnit){

            }

            @Override
            public void onSetTop(MaterialTemplateTouchView touchView, DrawUnit drawUnit){

            }

            @Override
            public void onAddKeyFrame(MaterialTemplateTouchView view, DrawUnit drawUnit){

            }

            @Override
            public void onDrawUnitCrop(MaterialTemplateTouchView view, ImgDrawUnit unit) {
                // The chosen crop rect is set on the unit and only the touch view is redrawn; no
                // full refresh runs. Cancelling leaves the unit unchanged.
                final CropLansoPicLayerDialog dialog = new CropLansoPicLayerDialog(HandDrawActivity.this);
                dialog.setSelectListener(new CropLansoPicLayerDialog.CropResultListener() {
                    @Override
                    public void onCropped(RectF cropRect) {
                        unit.setCropPercent(cropRect);
                        view.postInvalidate();
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                dialog.setImgDrawUnit(unit);
                dialog.show();
            }

            @Override
            public void onDrawUnitDelete(MaterialTemplateTouchView view, DrawUnit unit) {
                // After confirmation the unit leaves av's template and the player is told, without
                // a full refresh.
                new PromptDialog(HandDrawActivity.this, "确定删除吗？", (dialog, hasEdit) -> {
                    dialog.dismiss();
                    if(hasEdit){
                        av.getMaterialTemplate().removeDrawUnit(unit);
                        drawPadPlayer.onMaterialDrawUnitRemoved(unit);
                    }
                }).show();
            }

            @Override
            public void onDrawUnitPosChange(MaterialTemplateTouchView view, DrawUnit unit) {

            }

            @Override
            public void onTextWordEdit(MaterialTemplateTouchView view, MaterialTextLineInfo textLineInfo) {

            }


            @Override
            public void onDrawUnitModify(MaterialTemplateTouchView view, DrawUnit drawUnit) {

            }

            @Override
            public void onReplacePic(MaterialTemplateTouchView view, final ImgDrawUnit unit) {
                // An empty or missing path only shows a toast. Otherwise replacePath runs inside
                // an Observable under a progress dialog. Success dismisses it and refreshes, and
                // an error dismisses it and shows a failure toast.
                new MediaSelector(HandDrawActivity.this).selectElement(new MediaSelector.MediaCallback() {
                    @Override
                    public void onMediaCaptured(String path) {
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {

                            Observable<Boolean> decorate = Observable.create(emitter -> {
                                        unit.replacePath(HandDrawActivity.this, path);
                                        emitter.onNext(true);
                                    }
                            );
                            showProgressDialog(false, "素材导入中");
                            ObservableDecorator.decorate(decorate).subscribe(new Subscriber<Boolean>() {
                                @Override
                                public void onNext(Boolean tag) {
                                    dismissProgressDialog();
                                    refreshPreview(false);
                                }

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    dismissProgressDialog();
                                    ToastUtils2.showShort(activity, "素材导入失败！");
                                }
                            });
                        } else {
                            ToastUtils2.showShort(activity, "文件不存在，请选择其他素材！");
                        }
                    }
                });
            }
        };
        // The template is attached after it is sure to exist, and the first full refresh with
        // seeking starts playback.
        drawPadPlayer.setMaterialTemplate(av.getMaterialTemplate(), operateListener);
        refreshPreview(true);

    }


    private void initMenuViews() {
        // Looks up the menu views, sizes the bottom row and wires each entry to its handler. It
        // also builds the shared title panel, which needs av's duration, so av must already be
        // read.
        menuLayout = findViewById(R.id.menuLayout);

        menuText = findViewById(R.id.menuText);
        menuEffect = findViewById(R.id.menuEffect);
        menuAddText = findViewById(R.id.menuAddText);
        menuAddElement = findViewById(R.id.menuAddElement);
        menuSetBackground = findViewById(R.id.menuSetBackground);
        menuHandGesture = findViewById(R.id.menuHandGesture);
        menuSetAnimation = findViewById(R.id.menuSetAnimation);
        menuAddScene = findViewById(R.id.menuAddScene);
        menuSetSceneAnimation = findViewById(R.id.menuSetSceneAnimation);

        findViewById(R.id.text_video_edit_yinyue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMusicMenu();
            }
        });


        // Each child of the bottom row is 1/5.5 of the screen width, so about five and a half
        // entries fit across; a 1080 px wide screen gives 196 px.
        int width = (int) (ScreenUtils.getScreenWidth(this) / 5.5f);
        LinearLayout layout = findViewById(R.id.menuBottomLayout);
        for (int q = 0; q < layout.getChildCount(); q++) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getChildAt(q).getLayoutParams();
            layoutParams.width = width;
        }
        layout.requestLayout();


        // 字幕编辑
        menuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubtitleEditActivity.start(activity, av, 1);
            }
        });
        // 字体特效
        menuEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextEffectMenu();
            }
        });
        // 添加元素
        menuAddElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openElementSelector();
            }
        });
        // 添加文字。
        menuAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewTitleEditor();
            }
        });
        //场景动画
        menuSetSceneAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSceneAnimationEditor();
            }
        });
        // 元素动画
        menuSetAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showElementAnimationSettings();
            }
        });
        // 添加场景
        menuAddScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddSceneDialog();
            }
        });
        // 全局手势
        menuHandGesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGlobalGestureMenu();
            }
        });
        //场景背景
        menuSetBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSceneBackgroundDialog();
            }
        });
        //背景裁剪
        findViewById(R.id.bg_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCropBackgroundMenu();
            }
        });


        // 插入图片素材。。
        findViewById(R.id.add_img_draw_unit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImageDrawUnit();
            }
        });
        //插入播音员。
        findViewById(R.id.menuAddAnnouncer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnnouncerMenu();
            }
        });
        findViewById(R.id.huai_jiu_person).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPersonMenu();
            }
        });
        // 贴纸。。
        findViewById(R.id.menuSticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStickerMenu();
            }
        });

        // Type 0 closes the panel and saves a non-null title, unless PermissionUtils reports
        // something pending. In that case PermissionUtils.handle runs and the panel stays open.
        // Type 134 saves without closing.
        titleView = new SettingTitleView(this, av.getDuration(), new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object data) {
                switch (type) {
                    case 0: // 关闭
                        if(PermissionUtils.isPending(activity)){
                            PermissionUtils.handle(activity);
                        }else {
                            hideTitlePanel();
                            Subtitle title = (Subtitle) data;
                            if(title != null){
                                saveTitle(title);
                            }
                        }
                        break;
                    case 134: // 保存标题
                        Subtitle title = (Subtitle) data;
                        if(title != null){
                            saveTitle(title);
                        }
                        break;
                }
            }
        });

        findViewById(R.id.menuKoutu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectKouTuImage();
            }
        });

        findViewById(R.id.menuTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null makes openTitleEditor create a new title with id "-1".
                openTitleEditor(null);
            }
        });
    }

    private void selectKouTuImage() {
        // Picks an image, runs MediaSelector.kouTu on it, and adds an existing non-empty result as
        // an image unit in av's template. The unit is 300 wide, and its height keeps the player's
        // aspect: a 1080 by 1920 player gives 1920 × 300 / 1080 ≈ 533.3. initDrawUnitTime makes it
        // span the whole video.
        new MediaSelector(this).selectImage(new MediaSelector.MediaCallback() {
            @Override
            public void onMediaCaptured(String path) {
                MediaSelector mediaSelector = new MediaSelector(HandDrawActivity.this);
                mediaSelector.kouTu(path, new MediaSelector.KouTuCallback() {
                    @Override
                    public void onKoutuFinish(String path) {
                        if(!TextUtils.isEmpty(path) && new File(path).exists()){
                            // 加入模板。
                            HandDrawActivity.this.decorateRx2(new DecorateTask() {
                                @Override
                                public void execute() {
                                    float h = drawPadPlayer.getHeight()*300.0f/drawPadPlayer.getWidth();
                                    ImgDrawUnit unit = ImgDrawUnit.createImgDrawUnit(
                                            HandDrawActivity.this, path, 300, h
                                    );
                                    initDrawUnitTime(unit);
                                    av.getMaterialTemplate().addDrawUnit(unit);
                                }

                                @Override
                                public void onFinish() {
                                    refreshPreview(false);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private void onExitConfirmed(Dialog dialog, boolean hasEdit) {
        // The cache is cleared whichever button is chosen. Keeping saves av to drafts. Discarding
        // deletes av's root only when the editor was not opened as a draft, so an existing draft's
        // files remain.
        dialog.dismiss();
        // 清除缓存
        LocalData.get().saveCacheAV(null);
        if(hasEdit){
            LocalData.get().saveAVToDraft(av);
        } else {
            if(getIntent().getBooleanExtra("isDraft",false)==false){
                CommUtil.delete(av.getRoot());
            }

        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving always goes through this prompt, and finish is called from onExitConfirmed.
        new PromptDialog(HandDrawActivity.this, "是否保存到草稿箱", (dialog, hasEdit) -> onExitConfirmed(dialog, hasEdit)).show();
    }


    // 背景类型：1 颜色，2 图片，4 GIF，5 视频
    private VideoBackground createBackgroundFromAv() {
        // Black is the fallback when av has no background or its value is empty; a null av returns
        // null.
        VideoBackground vbg = null;
        if(av != null){
            vbg = new ColorBackground("#000000");
            AVBackground bg = av.getBackground();
            if(bg != null && !TextUtils.isEmpty(bg.getValue())){
                if(bg.getType() == 1){
                    vbg = new ColorBackground(bg.getValue());
                }else if(bg.getType() == 2){
                    Bitmap bitmap = BitmapFactory.decodeFile(bg.getValue());
                    vbg = new BitmapBackground(bitmap);
                }else if(bg.getType() == 4){
                    vbg = new GifBackground(0);
                    ((GifBackground)vbg).setPath(bg.getValue());
                }else if(bg.getType() == 5){


                    // For type 5, executeGetVideoTrack on the file supplies the path when it
                    // returns one, and the original file is used otherwise.
                    String videoTrackPath = videoEditor.executeGetVideoTrack(bg.getValue());
                    if (videoTrackPath != null) {
                        vbg = new MvBackground(videoTrackPath);
                    } else {
                        vbg = new MvBackground(bg.getValue());
                    }
                }

                // The stored crop array is read as left, top, right and bottom, in that order.
                // setBackgroundAndRefresh resets it to 0, 0, 1, 1 when the background changes.
                vbg.setCropPercent(new RectF(bg.getCropRect()[0], bg.getCropRect()[1], bg.getCropRect()[2], bg.getCropRect()[3]));
            }

        }
        return vbg;
    }


    /**
     * animatePreviewLayout moves the collapsed panel down by its height minus this 100 dp, so that
     * much of the panel stays where it was.
     */
    private int getBottomOffsetPx() {
        return ScreenUtils.dp2px(this, 100);
    }


    private void composeVideo(int resolution, int frameRate) {
        // getComposeDestSize combines the first argument with the canvas size, and its first two
        // entries become the output width and height. Progress updates the dialog text. On
        // completion a non-empty path opens VideoPreviewActivity with av's name, while an empty
        // path or an error code shows a failure toast.
        int[] size = getComposeDestSize(resolution, drawPadPlayer.getCanvasWidth(), drawPadPlayer.getCanvasHeight());
        drawPadPlayer.startCompose(size[0], size[1], frameRate, new OnBridaTixSDKProgressListener() {

            @Override
            public void onBridaTixSDKProgress(long procTimeMs, int percent) {
                Logger.debug("HandDrawLog", "合成视频：progress = l : " + procTimeMs + " , progress : " + percent);
                showProgressDialog("视频合成中，进度" + percent + "%");
            }
        }, new OnBridaTixSDKCompletedListener() {
            @Override
            public void onBridaTixSDKCompleted(String path) {
                dismissProgressDialog();

                Logger.debug("HandDrawLog", "合成视频：" + path);

                if(!TextUtils.isEmpty(path)){
                    String name = av.getName();
                    VideoPreviewActivity.start(activity, path, name,8,true);
                }else{
                    showToast("视频合成失败，请重试~");
                }
            }
        }, new OnBridaTixSDKErrorListener() {
            @Override
            public void onBridaTixSDKError(int errorCode) {
                dismissProgressDialog();
                showToast("视频合成失败，请重试~");
            }
        });

    }


    private void cropVideoBackground() {
        // Colour backgrounds cannot be cropped. For image, video and GIF backgrounds a still
        // picture goes into the crop dialog at scaleRatio. The chosen rect is set on
        // videoBackground and on av's background, followed by a refresh with seeking.
        VideoBackground bg = videoBackground;
        if(bg == null){
            Toast.makeText(this, "无背景", Toast.LENGTH_SHORT).show();
            return;
        }
        if(bg instanceof ColorBackground){
            Toast.makeText(this, "纯色背景不支持裁剪", Toast.LENGTH_SHORT).show();
        }else{
            CropLansoPicLayerDialog dialog = new CropLansoPicLayerDialog(this);
            dialog.setSelectListener(new CropLansoPicLayerDialog.CropResultListener() {
                @Override
                public void onCropped(RectF cropRect) {
                    videoBackground.setCropPercent(cropRect);
                    if(av.getBackground() != null){
                        av.getBackground().setCropRect(new float[]{cropRect.left, cropRect.top, cropRect.right, cropRect.bottom});
                    }
                    refreshPreview(true);
                }

                @Override
                public void onCancel() {

                }
            });
            if(videoBackground instanceof BitmapBackground){
                dialog.setBitmap(((BitmapBackground) videoBackground).getBitmap(), scaleRatio);
            }else if(videoBackground instanceof MvBackground){
                String videoPath  = ((MvBackground) videoBackground).getPath();
                MediaInfo info = new MediaInfo(videoPath);
                // 600 by 600 is used when MediaInfo cannot read the video.
                float picW = 600, picH = 600;
                if(info.prepare()){
                    picW = info.getWidth();
                    picH = info.getHeight();
                }

                // 缩略图长边不超过600
                if(picW > picH){
                    // The aspect is kept while the longer side drops to 600: 1920 by 1080 becomes
                    // 600 by 337.5, cast to 600 by 337 for the thumbnail. A square over 600
                    // becomes 600 by 600.
                    if(picW > 600){
                        picH = picH * 600 / picW;
                        picW = 600;
                    }
                }else if(picW < picH){
                    if(picH > 600){
                        picW = picW * 600 / picH;
                        picH = 600;
                    }
                }else{
                    if(picW > 600){
                        picW = 600;
                        picH = 600;
                    }
                }
                Bitmap fb = VideoEditor.createVideoThumbnail(videoPath, (int)picW, (int)picH);
                dialog.setBitmap(fb, scaleRatio);
            }else if(videoBackground instanceof GifBackground){
                // Only frame 0 of the GIF is taken. If the file cannot be opened, a toast is shown
                // and the method returns before the dialog appears.
                try {
                    String path = ((GifBackground)videoBackground).getPath();
                    GifDrawable gifDrawable = new GifDrawable(path);
                    Bitmap gifBitmap = gifDrawable.seekToFrameAndGet(0);
                    gifDrawable.recycle();
                    dialog.setBitmap(gifBitmap, scaleRatio);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "背景加载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            dialog.show();
        }
    }


    private void cropSceneBackground() {
        // Works on the selected scene. A scene with neither colour nor image counts as having no
        // background, and a scene with only a colour cannot be cropped.
        SceneInfo sceneInfo = getSelectedScene();
        if(sceneInfo == null){
            showToast("请选择场景！");
            return;
        }

        if(TextUtils.isEmpty(sceneInfo.getBgColor()) && TextUtils.isEmpty(sceneInfo.getBgImgPath())){
            Toast.makeText(this, "无背景", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(sceneInfo.getBgImgPath())){
            Toast.makeText(this, "纯色背景不支持裁剪", Toast.LENGTH_SHORT).show();
        }else{
            CropLansoPicLayerDialog dialog = new CropLansoPicLayerDialog(this);
            dialog.setSelectListener(new CropLansoPicLayerDialog.CropResultListener() {
                @Override
                public void onCropped(RectF cropRect) {
                    // The crop is kept on the working scene and its stored copy, and the player
                    // redraws scene backgrounds.
                    sceneInfo.setBgImgCropPercent(cropRect);
                    SceneInfo storedScene = av.getSceneInfo(sceneInfo.getId());
                    if(storedScene != null){
                        storedScene.setBgImgCropPercent(new RectF(cropRect));
                    }
                    drawPadPlayer.onSceneBgChanged();
                }

                @Override
                public void onCancel() {

                }
            });
            // The dialog crops the scene's current background bitmap at the canvas ratio.
            dialog.setBitmap(sceneInfo.getBgBitmap(), scaleRatio);
            dialog.show();
        }
    }


    /**
     * Player and timeline are paused together so their positions stay matched.
     */
    private void pausePlayback() {
        drawPadPlayer.pause();
        progressBar.pause();
    }




    private void applyJumpIconEffect(){
        // Refreshes the emoji bitmap and gives it to the player. Unless the effect is already 25
        // or 13, the two effects setTextEffect pairs with this method, it switches to 13.
        Bitmap bitmap = createTextEmojiBitmap();
        jumpIcon = bitmap;
        drawPadPlayer.setJumpIcon(bitmap);

        int textEffect = av.getTextEffect();
        if(textEffect != 25 &&
                textEffect != 13){
            av.setTextEffect(13);
            drawPadPlayer.onEffectChange(13, av.isKaraok2Line());
        }
    }

    private void applyTextColorEffect(int type, String value){

        // ACTION_CUSTOM2 only toggles two-line karaoke mode. Otherwise value must split into
        // exactly two comma-separated parts, the first an emoji colour and the second a text
        // colour, and anything else is ignored. Type -1 sets effect 0 and any other type effect 1.
        // Subtitles and lines are switched to normal render mode with those colours; for example
        // "#FF0000,#FFFFFF" gives emoji #FF0000 and text #FFFFFF.
        if(type == MenuAction.ACTION_CUSTOM2){
            av.setKaraok2Line(!av.isKaraok2Line());
            drawPadPlayer.onEffectChange(av.getTextEffect(), av.isKaraok2Line());
            return;
        }

        if(TextUtils.isEmpty(value)){
            return;
        }
        String arr[] = value.split(",");
        if(arr.length != 2){
            return;
        }

        if(type == -1){
            // 文字特效。
            av.setTextEffect(0);
        }else{
            av.setTextEffect(1);
        }

        List<Subtitle> list = av.getSubtitles();
        if(list != null){
            for(int i =0; i < list.size(); i++){
                list.get(i).setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                list.get(i).setColor(arr[1]);
                list.get(i).setEmojiColor(arr[0]);
            }
        }


        if(lineInfos != null){
            for(LineInfo lineInfo : lineInfos){
                lineInfo.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                lineInfo.setTextColor(arr[1]);
                lineInfo.setEmojiColor(arr[0]);
            }
        }
        drawPadPlayer.onEffectChange(av.getTextEffect(), av.isKaraok2Line());
    }

    private void applyLogo(){
        // Runs only when the stored logo setting is open. A custom text logo renders its text to a
        // bitmap, or uses the default logo when the text is empty. A custom image logo decodes the
        // chosen image at 135 by 135, or the default when the index is outside the list. A
        // non-custom logo uses the default. A null bitmap leaves the player's logos untouched.
        LogoSetting logo = LocalData.get().getLogoSetting();
        if(logo != null && logo.isOpen()){
            ArrayList<LogoInfo> infoArrayList = new ArrayList<>();
            Bitmap bitmap = null;
            if(logo.isCust()){
                if(logo.isTextType()){
                    String txt = logo.getText();
                    if(TextUtils.isEmpty(txt)){
                        bitmap = BitmapFileUtils.decodeResource(activity, DalmerenUI.getDefaultLogoResId());
                    }else{
                        bitmap = BitmapFileUtils.createTextBitmap(logo.getTextSize(), logo.getTextFont(), logo.getTextColor(), logo.getBorderWidth(), logo.getBorderColor(), logo.isGradient(),
                                logo.getGradientColors(), logo.getShadowColor(), logo.getShadowRadius(), txt);
                    }
                }else{
                    if(logo.getIndex() < 0 || logo.getIndex() >= logo.getImgs().size()){
                        bitmap = BitmapFileUtils.decodeResource(activity, DalmerenUI.getDefaultLogoResId());
                    }else{
                        bitmap = BitmapFileUtils.decodeFile(logo.getImgs().get(logo.getIndex()), 135, 135);
                    }
                }
            }else{
                bitmap = BitmapFileUtils.decodeResource(activity, DalmerenUI.getDefaultLogoResId());
            }
            if(bitmap != null){
                LogoInfo logoInfo = new LogoInfo(bitmap, logo.getPosition());
                infoArrayList.add(logoInfo);
                drawPadPlayer.setLogoInfos(infoArrayList);
            }
        }


    }


    private void applyMusic(float mOrgVolume, Music music) {
        // The original volume is applied in every case. The music replaces av's music only when
        // the file exists and MediaInfo can prepare it, with a toast for an unreadable format, and
        // otherwise av keeps its previous music. A refresh without seeking always follows.
        av.setVolume(mOrgVolume);
        if(audioConfig == null){
            audioConfig = new AudioConfig();
        }
        audioConfig.mOrgVolume = mOrgVolume;
        if (music != null) {
            if (FileUtils2.isFileExists(music.getPath())) {
                MediaInfo info = new MediaInfo(music.getPath());
                if(info.prepare()){
                    av.setMusic(music);

                    audioConfig.setAudioPath(music.getPath());
                    audioConfig.setAudioVolume(music.getVolume());

                    audioConfig.setStartPosition(music.getStartPosition() * 1000);
                    audioConfig.setEndPosition(music.getEndPosition() * 1000);
                    Logger.info("HandDrawLog", "音乐时长：" + music.getEndPosition() + " 起始位置：" + music.getStartPosition());
                } else {
                    ToastUtils2.showShort(activity, "音乐文件格式不支持");
                }
            }
        }
        refreshPreview(false);
    }



    private void applyParticleInfo(MenuAction action){

        // A null action or id 0 clears particles everywhere. Otherwise a line without particles
        // gets a clone of the new info, and a line that has one keeps it with only id and element
        // replaced. Count, speed and direction set earlier therefore carry over.
        ParticleInfo destInfo = null;
        if(action != null && action.getId() != 0){
            destInfo = new ParticleInfo(action.getId(), action.getValue());
        }
        if (av.getSubtitles() != null) {
            for (Subtitle subtitle : av.getSubtitles()) {
                if(destInfo == null){
                    subtitle.setParticleInfo(null);
                } else {
                    if(subtitle.getParticleInfo() == null){
                        subtitle.setParticleInfo(destInfo.clone());
                    } else {
                        subtitle.getParticleInfo().setId(destInfo.getId());
                        subtitle.getParticleInfo().setElement(destInfo.getElement());
                    }
                }
            }
        }

        if (lineInfos != null) {
            for (LineInfo lineInfo : lineInfos) {
                if(destInfo == null){
                    lineInfo.setParticleInfo(null);
                }else{
                    if(lineInfo.getParticleInfo() == null){
                        lineInfo.setParticleInfo(destInfo.clone());
                    } else {
                        lineInfo.getParticleInfo().setId(destInfo.getId());
                        lineInfo.getParticleInfo().setElement(destInfo.getElement());
                    }
                }
            }
        }
    }


    private void showAnnouncerMenu() {
        // Type 13 adds the chosen announcer image as a 300-wide template unit spanning the whole
        // video, the same way the sticker and person menus do.
        SettingHandDrawAnnouncerView view = new SettingHandDrawAnnouncerView(this);
        view.setUp(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object data) {
                switch (type){
                    case -1: // 关闭
                        hideMenuContentLayout();
                        break;
                    case 13: // 选择播音员
                        if(!(data instanceof MenuAction)){
                            break;
                        }
                        MenuAction action = (MenuAction) data;
                        decorateRx2(new DecorateTask() {
                            @Override
                            public void execute() {
                                float h = drawPadPlayer.getHeight()*300.0f/drawPadPlayer.getWidth();
                                ImgDrawUnit unit = ImgDrawUnit.createImgDrawUnit(
                                        HandDrawActivity.this, action.getValue(), 300, h
                                );
                                initDrawUnitTime(unit);
                                av.getMaterialTemplate().addDrawUnit(unit);
                            }

                            @Override
                            public void onFinish() {
                                refreshPreview(false);
                            }
                        });
                        break;
                }
            }
        });
        showMenuContent(view);
    }




    private void hideTitlePanel() {
        // Slides menuLayout down 366 dp over 300 ms and removes all its views when the animation
        // ends. That frees the layout for the next showTitlePanel check.
        int offsetY = ScreenUtils.dp2px(this, 366);

        Animator animator1 = ObjectAnimator.ofFloat(menuLayout, "translationY", 0f, offsetY);
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuLayout.removeAllViews();
            }
        });

        //组合动画
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(animator1);

        //开始执行动画
        set.start();
    }

    private void showTitlePanel() {
        // Returns at once while any view is in menuLayout, so the shared title view is never added
        // twice, nor on top of another panel.
        if(menuLayout.getChildCount() > 0){
            return;
        }
        menuLayout.addView(titleView);
        menuLayout.setVisibility(View.VISIBLE);
        int offsetY = ScreenUtils.dp2px(this, 366);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(menuLayout, "translationY", offsetY, 0f);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(animator1);
        set.start();
    }

    private void openTitleEditor(Subtitle title) {
        // Playback pauses before the title panel opens.
        pausePlayback();
        showTitlePanel();
        if(title == null){
            // id 为 "-1" 表示新建标题
            title = new Subtitle();
            title.setId("-1");
            title.setStartTimeMs(0);
            title.setEndTimeMs(av.getDuration());
        }
        titleView.setSubtitle(title);
    }

    private void openSceneAnimationEditor() {
        // Needs a selected scene. Its disappear type, duration and disappear duration go to the
        // scene animation screen as extras.
        SceneInfo sceneInfo = getSelectedScene();
        if(sceneInfo == null){
            showToast("请选择场景！");
            return;
        }

        // The selected scene's current disappear settings seed the scene animation screen. The
        // result arrives as SELECT_HAD_DRAW_SCENE_ANIMATION.
        Intent intent = new Intent(this, SetHandDrawSceneAnimationActivity.class);
        intent.putExtra("scene_disappear_animation_type", sceneInfo.getDisappearAnimationType());
        intent.putExtra("scene_duration", sceneInfo.getDurationMs());
        intent.putExtra("scene_disappear_duration", sceneInfo.getDisappearDurationMs());
        startActivityForResult(intent, RequestCode.SELECT_HAD_DRAW_SCENE_ANIMATION);
    }

    private void openElementSelector() {
        // Needs a selected scene with room for a new element. When getAvailableStartTime returns
        // -1, the timeline moves to the scene's middle and a toast is shown. The middle is left
        // plus half of right minus left, turned into seconds by SceneInfo.width2TimeS and divided
        // by durationS.
        SceneInfo sceneInfo = getSelectedScene();
        if(sceneInfo == null){
            showToast("请选择场景！");
            return;
        }

        long prepos = getAvailableStartTime(sceneInfo);
        if(prepos == -1){
            // 定位到场景中间
            float progress = SceneInfo.width2TimeS(sceneInfo.getLeft() + (sceneInfo.getRight() - sceneInfo.getLeft()) / 2) / durationS;
            progressBar.setProgress(progress);

            ToastUtils2.showShort(activity,"场景剩余时间太短，请调整场景或换一个场景！");
            return;
        }
        ElementSelectActivity.start(this, RequestCode.SELECT_HAD_DRAW_ELEMENT);
    }

    private void openNewTitleEditor() {
        // Makes the same scene and room checks as openElementSelector, then pauses playback and
        // opens an empty Subtitle in the text editor.
        SceneInfo sceneInfo = getSelectedScene();
        if(sceneInfo == null){
            showToast("请选择场景！");
            return;
        }

        long prepos = getAvailableStartTime(sceneInfo);
        if(prepos == -1){
            // 定位到场景中间
            float progress = SceneInfo.width2TimeS(sceneInfo.getLeft() + (sceneInfo.getRight() - sceneInfo.getLeft()) / 2) / durationS;
            progressBar.setProgress(progress);

            ToastUtils2.showShort(activity,"场景剩余时间太短，请调整场景或换一个场景！");
            return;
        }

        pausePlayback();
        // The new text element is added in the TEXT_HAND_DRAW_ADD result, where the free time
        // slot is checked again.
        TextEditActivity2.launchWithApplyAll(this, new Subtitle(), true, RequestCode.TEXT_HAND_DRAW_ADD, 0, 0);
    }



    private void showMusicMenu() {
        // Type 35 carries a Bundle with "volume" and "music" for applyMusic. The panel is seeded
        // with av's music, volume, and duration divided by 1000.
        SettingMusicView view = new SettingMusicView(this);
        view.setUp(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object data) {
                switch (type){
                    case -1: // 关闭
                        hideMenuContentLayout();
                        break;
                    case 35: // 音乐
                        Bundle bundle = (Bundle) data;
                        if (bundle != null) {
                            float mOrgVolume = bundle.getFloat("volume");
                            Music music = (Music) bundle.getSerializable("music");

                            applyMusic(mOrgVolume, music);
                        }
                        break;
                }
            }
        });
        view.updateMusic(av.getMusic(), av.getVolume(), (int) av.getDuration()/1000);
        showMenuContent(view);
    }



    private void setupTimeRangeListener() {
        // Registered again on each refresh, with the current timeline list. Selecting nothing or a
        // title tells the player the title selection changed. Range edits are written back
        // according to the item's type.
        progressBar.setTimeRangeInfos(timeRangeInfos, new TimeRangeInfoListView.RangeCallback() {
            @Override
            protected void onRangeSelected(TimeRangeInfo item) {
                if(item == null || item instanceof TextLineTimeRangInfo){
                    drawPadPlayer.onTitleSelectChange();
                }
            }

            @Override
            protected void onRangeChanged(TimeRangeInfo item) {
                // A grouped element's new range is clamped to start at least 700 ms after the
                // earlier neighbour's begin and end at least 700 ms before the later neighbour's
                // end. For example, if pair[0] begins at 1000 ms, a new left of 1200 is pushed to
                // 1700.
                if(item instanceof HandDrawInfo){
                    for (int w = 0; w < handDrawObjects.size(); w++) {
                        HandDrawObject object = handDrawObjects.get(w);
                        if (object.getHandDrawInfo() == item){
                            String groupId = object.getHandDrawInfo().getGroupId();
                            if(!TextUtils.isEmpty(groupId)){
                                HandDrawGroup group = handDrawGroups.get(groupId);
                                HandDrawInfo[] pair = group.getPrevAndNextItem(object.getHandDrawInfo());
                                long leftTimeMs = object.getHandDrawInfo().getBeginTime();
                                long rightTimeMs = object.getHandDrawInfo().getEndTime();

                                // 与组内前后元素至少间隔700ms
                                if(pair[0] != null){
                                    if(leftTimeMs < pair[0].getBeginTime() + 700){
                                        leftTimeMs = pair[0].getBeginTime() + 700;
                                    }
                                }

                                if(pair[1] != null){
                                    if(rightTimeMs > pair[1].getEndTime() - 700){
                                        rightTimeMs = pair[1].getEndTime() - 700;
                                    }
                                }

                                object.getHandDrawInfo().setTimeRange(leftTimeMs, rightTimeMs);
                            }

                            // The object updates itself, and a group recalculates around the
                            // change before each member's range is copied to av's stored infos.
                            object.onTimeRangeChange();
                            if(!TextUtils.isEmpty(groupId)){
                                HandDrawGroup group = handDrawGroups.get(groupId);
                                group.onItemTimeRangeChange(object.getHandDrawInfo());
                                for(HandDrawInfo info : group.getList()){
                                    HandDrawInfo info1 = av.getHandDrawInfo(info.getId());
                                    info1.setTimeRange(info.getBeginTime(), info.getEndTime());
                                }
                            }

                            break;
                        }
                    }
                    // av's stored copy gets begin and begin + duration from the item.
                    HashMap<String, HandDrawInfo> hm = av.getHandDrawInfoList();
                    if(hm.containsKey(item.getId())){
                        HandDrawInfo info = hm.get(item.getId());
                        info.setTimeRange(item.getBeginTime(), item.getBeginTime() + item.getDuration());
                    }
                }else if(item instanceof StickerRangeInfo){
                    // A sticker range is looked for first in av's sticker map, then in its
                    // announcer map; an id in neither is ignored.
                    HashMap<String, StickerRangeInfo> stickerHashMap = av.getStickerInfos();
                    HashMap<String, StickerRangeInfo> announcerHashMap = av.getAnnouncerInfos();

                    if(stickerHashMap.containsKey(item.getId())){
                        StickerRangeInfo info = stickerHashMap.get(item.getId());
                        info.setTimeRange(item.getBeginTime(), item.getBeginTime() + item.getDuration());
                    } else if(announcerHashMap.containsKey(item.getId())){
                        StickerRangeInfo info = announcerHashMap.get(item.getId());
                        info.setTimeRange(item.getBeginTime(), item.getBeginTime() + item.getDuration());
                    }
                }else if(item instanceof TextLineTimeRangInfo){
                    // A title is matched by id in av's titles and its start and end are updated
                    // directly, then the player is told.
                    if(av.getTitles() != null){
                        for(Subtitle title : av.getTitles()){
                            if(TextUtils.equals(title.getId(), item.getId())){
                                title.setStartTimeMs(item.getBeginTime());
                                title.setEndTimeMs(item.getEndTime());
                                break;
                            }
                        }
                    }
                    drawPadPlayer.onTitleSelectChange();
                }
            }
        });


    }

    private void showStickerMenu() {
        // Type 53 adds the chosen sticker image as a 300-wide template unit spanning the whole
        // video.
        SettingStickerView view = new SettingStickerView(this);
        view.setUp(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object data) {
                switch (type){
                    case -1: // 关闭
                        hideMenuContentLayout();
                        break;
                    case 53: // 选择贴纸
                        if(!(data instanceof MenuAction)){
                            break;
                        }
                        MenuAction action = (MenuAction) data;
                        decorateRx2(new DecorateTask() {
                            @Override
                            public void execute() {
                                float h = drawPadPlayer.getHeight()*300.0f/drawPadPlayer.getWidth();
                                ImgDrawUnit unit = ImgDrawUnit.createImgDrawUnit(
                                        HandDrawActivity.this, action.getValue(), 300, h
                                );
                                initDrawUnitTime(unit);
                                av.getMaterialTemplate().addDrawUnit(unit);
                            }

                            @Override
                            public void onFinish() {
                                refreshPreview(false);
                            }
                        });
                        break;
                }
            }
        });
        showMenuContent(view);
    }





    private void selectImageDrawUnit() {

        // An existing file becomes a 300-wide template unit spanning the whole video, and a
        // missing one shows a toast.
        new MediaSelector(this).selectElement(new MediaSelector.MediaCallback() {
            @Override
            public void onMediaCaptured(String path) {
                if(!TextUtils.isEmpty(path) && new File(path).exists()){

                    // 加入模板。
                    decorateRx2(new DecorateTask() {
                                    @Override
                                    public void execute() {
                                        float h = drawPadPlayer.getHeight()*300.0f/drawPadPlayer.getWidth();
                                        ImgDrawUnit unit = ImgDrawUnit.createImgDrawUnit(
                                                HandDrawActivity.this, path, 300, h
                                        );
                                        initDrawUnitTime(unit);
                                        av.getMaterialTemplate().addDrawUnit(unit);
                                    }

                                    @Override
                                    public void onFinish() {
                                        refreshPreview(false);
                                    }
                                });
                }else{
                    ToastUtils2.showShort(activity, "文件不存在，请选择其他素材！");
                }
            }
        });
    }





    private void setBackgroundAndRefresh(int type, String value){
        // av's background is created or updated. An update also resets its crop to 0, 0, 1, 1.
        // videoBackground is then rebuilt and the preview restarts with seeking.
        if (av.getBackground() == null) {
            av.setBackground(new AVBackground(type, value));
        } else {
            av.getBackground().set(type, value);
            av.getBackground().setCropRect(new float[]{0, 0, 1, 1});
        }

        videoBackground = createBackgroundFromAv();
        refreshPreview(true);
    }


    /**
    * 整体预览窗口动画
    * */
    private void animatePreviewLayout(boolean up, boolean isAnim) {

        // Expanding with animation: offsetY is panel height minus 100 dp. If the panel top, raised
        // by offsetY, would pass the preview's bottom, the preview scales about its top centre by
        // the fraction of its height still clear. For example, a height of 800 with 150 px of
        // overlap gives 650 / 800 = 0.8125. Otherwise only the panel slides.
        if(isAnim){
            if(up){

                RectF videoLayoutRect = drawPadPlayer.getContentLocationInWindow();
                int[] panelLocationXY = new int[2];
                progressBar.getLocationInWindow(panelLocationXY);

                float offsetY = getPanelHeight() - getBottomOffsetPx();
                float panelTopYDown = panelLocationXY[1] - offsetY;
                float videoBottom = videoLayoutRect.bottom;
                if(panelTopYDown < videoBottom){
                    //需要缩放。
                    float ratio = (videoLayout.getHeight() - (videoBottom - panelTopYDown)) * 1.0f / videoLayout.getHeight();
                    videoLayout.setPivotX(videoLayout.getWidth()/2);
                    videoLayout.setPivotY(0);
                    Animator va = ObjectAnimator.ofFloat(videoLayout, "scaleX", 1f, ratio);
                    Animator vb = ObjectAnimator.ofFloat(videoLayout, "scaleY", 1f, ratio);


                    Animator pa = ObjectAnimator.ofFloat(progressBar, "translationY", offsetY, 0f);

                    //组合动画
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(300);
                    set.playTogether(va, vb, pa);

                    //开始执行动画
                    set.start();
                }else{
                    Animator pa = ObjectAnimator.ofFloat(progressBar, "translationY", offsetY, 0f);

                    //组合动画
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(300);
                    set.playTogether(pa);

                    //开始执行动画
                    set.start();
                }

            }else{
                // Collapsing scales the preview back to 1 from its current scale and slides the
                // panel down by offsetY.
                int offsetY = getPanelHeight() - getBottomOffsetPx();

                videoLayout.setPivotX(videoLayout.getWidth()/2);
                videoLayout.setPivotY(0);
                Animator va = ObjectAnimator.ofFloat(videoLayout, "scaleX", videoLayout.getScaleX(), 1f);
                Animator vb = ObjectAnimator.ofFloat(videoLayout, "scaleY", videoLayout.getScaleY(), 1f);


                Animator pa = ObjectAnimator.ofFloat(progressBar, "translationY", 0, offsetY);

                //组合动画
                AnimatorSet set = new AnimatorSet();
                set.setDuration(300);
                set.playTogether(va, vb, pa);

                //开始执行动画
                set.start();
            }
        }else{
            // Without animation the panel height is set to the smaller of 300 dp and a third of
            // the screen. For example, a 1920 px screen at density 3 gives min(900, 640) = 640.
            // The panel is then placed directly, expanded or collapsed.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            int maxHeight = ScreenUtils.getScreenHeight(this)/3;
            int height = ScreenUtils.dp2px(this, 300);
            layoutParams.height = maxHeight >= height ? height : maxHeight;
            progressBar.requestLayout();

            if(up){
                progressBar.setTranslationY(0);
            }else{
                int offsetY = getPanelHeight() - getBottomOffsetPx();

                progressBar.setTranslationY(offsetY);
                videoLayout.setScaleX(1f);
                videoLayout.setScaleY(1f);
            }

        }
    }

    /**
     * Same formula as the non-animated branch, so the offsets used in animation match the height
     * set there.
     */
    private int getPanelHeight() {
        int maxHeight = ScreenUtils.getScreenHeight(this)/3;
        int height = ScreenUtils.dp2px(this, 300);
        return maxHeight >= height ? height : maxHeight;
    }




    private void setTextEffect(int effect){
        // Effects 25 and 13 also refresh the jump icon, which may switch the effect to 13 before
        // the player is told.
        av.setTextEffect(effect);
        if(effect == 25 ||
                effect == 13){
            applyJumpIconEffect();
        }
        drawPadPlayer.onEffectChange(effect, av.isKaraok2Line());
    }

    private void setJumpIconSize(int size){

        if(lineInfos != null){
            for(LineInfo lineInfo : lineInfos){
                lineInfo.setJumpIconSize(size);
            }
        }

        List<Subtitle> list = av.getSubtitles();
        if(list != null){
            for(Subtitle subtitle : list){
                subtitle.setJumpIconSize(size);
            }
        }
    }


    private void setTextEmojiAndRefresh(String value){
        // The new emoji name is stored before applyJumpIconEffect decodes it.
        av.setTextEmoji(value);
        applyJumpIconEffect();
    }


    private void showBackgroundSettings() {
        // Each MenuAction records its menu name and index in av's UI map before handling, and the
        // same map is passed back when the panel is set up. Types 7, 8, 10 and 22 map to
        // background types 1, 2, 4 and 5.
        SettingBackgroundView view = new SettingBackgroundView(activity);
        view.setAvType(5);
        view.setUpForBackground(new SettingChangedListener() {

            @Override
            public void onSettingChanged(int type, Object data) {
                if(data instanceof MenuAction){
                    MenuAction action = (MenuAction) data;
                    av.getUiMenuMap().put(action.menuName, action.menuIndex);
                }
                switch (type) {
                    case -1: // 关闭
                        hideMenuContentLayout();
                        break;
                    case 7: // 颜色背景
                        MenuAction action = (MenuAction) data;
                        String value = action.getValue();
                        setBackgroundAndRefresh(1, value);
                        break;
                    case 8: // 图片背景
                        action = (MenuAction) data;
                        value = action.getValue();
                        setBackgroundAndRefresh(2, value);
                        break;
                    case 10: // GIF背景
                        setBackgroundAndRefresh(4, ((MenuAction) data).getValue());
                        break;
                    case 22: // 视频背景
                        setBackgroundAndRefresh(5, ((MenuAction) data).getValue());
                        break;
                }
            }
        }, av.getUiMenuMap(), false);
        showMenuContent(view);
    }

    private void showElementAnimationSettings() {
        // Needs a selected element, found by scanning.
        HandDrawObject selectedObject = null;
        for (int i = 0; i < handDrawObjects.size(); i++) {
            if (handDrawObjects.get(i).isSelected()) {
                selectedObject = handDrawObjects.get(i);
                break;
            }
        }

        if (selectedObject == null) {
            showToast("请选择元素！");
            return;
        }


        // 0 文字，1 图片，2 SVG
        int elementType = 0;
        if (selectedObject instanceof TextHandDrawObject) {
            elementType = 0;
        } else if (selectedObject instanceof PicHandDrawObject) {
            elementType = 1;
        } else if (selectedObject instanceof SvgHandDrawObject) {
            elementType = 2;
        }

        // Durations are kept in µs and sent in ms, for example 800000 becomes 800. The element's
        // own duration is the upper limit. The result arrives as
        // SELECT_HAD_DRAW_ELEMENT_ANIMATION.
        Intent intent = new Intent(this, SetHandDrawElementAnimationActivity.class);
        // The appear and disappear durations are stored in µs and divided by 1000 for the extras.
        // The element's duration is sent as the maximum, and the element type tells the screen
        // which kind it is.
        intent.putExtra("element_appear_animation_type", selectedObject.getAppearAnimationType());
        intent.putExtra("element_disappear_animation_type", selectedObject.getDisappearAnimationType());
        intent.putExtra("element_appear_animation_duration", selectedObject.getHandDrawInfo().getAppearAnimationDurationUs() / 1000);
        intent.putExtra("element_disappear_animation_duration", selectedObject.getHandDrawInfo().getDisappearAnimationDurationUs() / 1000);
        intent.putExtra("element_animation_max_duration", selectedObject.getHandDrawInfo().getDuration());

        intent.putExtra("hand_draw_type", elementType);
        startActivityForResult(intent, RequestCode.SELECT_HAD_DRAW_ELEMENT_ANIMATION);
    }

    @Override
    protected void setChangeColor(ArrayList<LineInfo> lineInfos, LineInfo lineInfo, String colorTitle, String borderTitle) {
        // Edits emoji colour, border width and border colour on the given line, on the other lines
        // and on av's subtitles, then re-inits captions. For type 63, action 0 carries a colour
        // and any other action sets an empty string.
        final SettingBackgroundView view = new SettingBackgroundView(this);
        view.setUpForEmojiStyle(lineInfo, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object data) {
                String value;
                switch (type) {
                    case -1: // 关闭
                        hideMenuContentLayout();
                        break;
                    case 63: // 颜色
                        MenuAction action = (MenuAction) data;
                        value = "";
                        if(action.getAction() == 0){
                            value = action.getValue();
                        }
                        lineInfo.setEmojiColor(value);
                        if (lineInfos != null) {
                            for (int w = 0; w < lineInfos.size(); w++) {
                                lineInfos.get(w).setEmojiColor(value);
                            }
                        }

                        // 原始数据.
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                subtitle.setEmojiColor(value);
                            }
                        }
                        drawPadPlayer.initCaption();
                        break;
                    case 24: // 描边宽度
                        value = ((MenuAction) data).getValue();
                        // The width is parsed as an int before widening to float, so the value
                        // must be an integer string.
                        float borderWidth = Integer.parseInt(value);
                        LineInfo.setEmojiBorderWidth(lineInfo, borderWidth);
                        if (lineInfos != null) {
                            for (int q = 0; q < lineInfos.size(); q++) {
                                LineInfo.setEmojiBorderWidth(lineInfos.get(q), borderWidth);
                            }
                        }

                        // 原始数据.
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                subtitle.setEmojiBorderWidth(borderWidth);
                            }
                        }
                        drawPadPlayer.initCaption();
                        break;
                    case 25: // 描边颜色
                        value = ((MenuAction) data).getValue();
                        LineInfo.setEmojiBorderColor(lineInfo, value);
                        if (lineInfos != null) {
                            for (int w = 0; w < lineInfos.size(); w++) {
                                LineInfo.setEmojiBorderColor(lineInfos.get(w), value);
                            }
                        }

                        // 原始数据.
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                subtitle.setEmojiBorderColor(value);
                            }
                        }
                        drawPadPlayer.initCaption();
                        break;
                }
            }
        }, colorTitle, borderTitle);
        showMenuContent(view);
    }

    private void showTextEffectMenu() {
        // The panel is seeded from the first subtitle, or from defaults such as align 1 and
        // gesture id -1 when there is none. Vertical text reports alignY instead of alignX.
        // Karaoke mode, the remembered menu choices and the first line also go to the panel.
        final SettingEffectView view = new SettingEffectView(activity);
        view.setShuangyuEnabled(false);
        view.setYangshiEnabled(false);

        int captionAlign = 1;
        float lineMargin = 0, wordMargin = 0;
        float gestureSize = 0;
        int jumpIconSize = 0;
        int gestureId = -1;
        ParticleInfo particleInfo =null;


        Subtitle title = getFirstSubtitle();
        if(title != null){
            captionAlign = title.isVertical() ? title.getAlignY() : title.getAlignX();
            lineMargin = title.getLineMargin();
            wordMargin = title.getWordMargin();
            jumpIconSize = title.getJumpIconSize();
            gestureSize = title.getGestureSize();
            gestureId = title.getGestureInfo() == null ? -1 : title.getGestureInfo().getId();
            particleInfo = title.getParticleInfo();
        }
        view.setCaptionAlignIndex(captionAlign);
        view.setWordMargin(wordMargin);
        view.setLineMargin(lineMargin);


        view.setHandDrawParams(gestureId, gestureSize);
        view.setParticleInfo(particleInfo);

        SettingChangedListener listener = new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object data) {
                // Each MenuAction records its menu name and index in av's UI map before the
                // switch, so the panel can be seeded with them next time.
                if (data instanceof MenuAction) {
                    MenuAction action = (MenuAction) data;
                    av.getUiMenuMap().put(action.menuName, action.menuIndex);
                }

                switch (type) {
                    case -1: // 关闭
                        hideMenuContentLayout();
                        break;
                    case 15: // 卡拉ok模式
                        applyTextColorEffect(((MenuAction) data).getAction(), ((MenuAction) data).getValue());
                        break;
                    case 34: // 文字样式
                        MenuAction action = (MenuAction) data;
                        Subtitle.setTextWordStyle(HandDrawActivity.this, av, action, lineInfos);
                        drawPadPlayer.initCaption();
                        break;
                    case 45: // 跳动图标大小
                        action = (MenuAction) data;
                        setJumpIconSize(Integer.parseInt(action.getValue()));
                        break;
                    case 179: // 手势结束停顿
                        float value = (float) data;
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                subtitle.setEndPauseTimeMs((long) value);
                            }
                        }

                        if (lineInfos != null) {
                            for (LineInfo lineInfo : lineInfos) {
                                lineInfo.setEndPauseTimeMs((long) value);
                            }
                        }
                        break;
                    case 17: // 文字特效
                        // After the effect is set, effects 130 and 131 open the colour panel for
                        // the first line with different titles, and 132 opens the gesture panel.
                        // Passing this same listener lets the panel's type 51 and 52 changes be
                        // handled by the cases below.
                        action = (MenuAction) data;
                        int index = Integer.parseInt(action.getValue());
                        setTextEffect(Integer.parseInt(action.getValue()));
                        if(index == 130){
                            if(lineInfos != null && lineInfos.size() > 0){
                                setChangeColor(lineInfos, lineInfos.get(0), "卡拉ok变色", "卡拉ok描边");
                            }
                        }else if(index == 131){
                            if(lineInfos != null && lineInfos.size() > 0){
                                setChangeColor(lineInfos, lineInfos.get(0), "当前行变色", "当前行描边");
                            }
                        }else if(index == 132 && lineInfos != null && lineInfos.size() > 0){
                            setHandDrawGesture(lineInfos.get(0), this);
                        }
                        break;
                    case 18: // 跳动表情
                        action = (MenuAction) data;
                        setTextEmojiAndRefresh(action.getValue());
                        break;
                    case 47: // 对齐方式
                        // The alignment index goes to each subtitle. Subtitle.onAlignIndexChange
                        // recalculates positions from the player's current draw areas and canvas
                        // size, and the resulting offsets are sent to the player keyed by subtitle
                        // id.
                        action = (MenuAction) data;
                        index = Integer.parseInt(action.getValue());
                        ArrayList<LinesDrawArea> areas = drawPadPlayer.getDrawArea();

                        if (av.getSubtitles() != null && av.getSubtitles().size() > 0) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                subtitle.setCaptionAlignIndex(index);
                            }
                        }
                        Subtitle.onAlignIndexChange(areas, av.getSubtitles(), drawPadPlayer.getCanvasWidth(), drawPadPlayer.getCanvasHeight());

                        HashMap<String, float[]> offsetMap = new HashMap<>();
                        for (Subtitle subtitle : av.getSubtitles()) {
                            offsetMap.put(subtitle.getId(), new float[]{subtitle.getOffsetX(), subtitle.getOffsetY()});
                        }
                        drawPadPlayer.setCaptionAlignIndex(index, offsetMap);
                        break;
                    case 48: // 字间距
                        // Word margin is applied inside decorateRx2 with a wait message, to av's
                        // subtitles and the player, and nothing else happens on finish. Line
                        // margin below works the same way.
                        MenuAction wordMarginAction = (MenuAction) data;
                        decorateRx2("请稍候", new DecorateTask() {
                            @Override
                            public void execute() {
                                float f = Float.parseFloat(wordMarginAction.getValue());
                                if (av.getSubtitles() != null) {
                                    for (Subtitle subtitle : av.getSubtitles()) {
                                        subtitle.setWordMargin(f);
                                    }
                                }
                                drawPadPlayer.setWordMargin(f);
                            }
                            @Override
                            public void onFinish() {
                            }
                        });
                        break;
                    case 51: // 手势
                        GestureInfo info = (GestureInfo) data;
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                subtitle.setGestureInfo(info == null ? null : info.copy());
                            }
                        }
                        if (lineInfos != null) {
                            for (LineInfo lineInfo : lineInfos) {
                                lineInfo.setGestureInfo(info == null ? null : info.copy());
                            }
                        }
                        if (info != null && info.getId() >= 0) {
                            if (!CaptionAnimationStyles.isHandWriteAnimation(av.getTextEffect())) {
                                setTextEffect(41);
                            }
                        }
                        break;
                    case 52: // 手势大小
                        float scale = (float) data;
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                subtitle.setGestureSize(scale);
                            }
                        }
                        if (lineInfos != null) {
                            for (LineInfo lineInfo : lineInfos) {
                                lineInfo.setGestureSize(scale);
                            }
                        }
                        break;
                    case 62: // 行间距
                        MenuAction lineMarginAction = (MenuAction) data;
                        decorateRx2("请稍候", new DecorateTask() {
                            @Override
                            public void execute() {
                                float f = Float.parseFloat(lineMarginAction.getValue());
                                if (av.getSubtitles() != null) {
                                    for (Subtitle subtitle : av.getSubtitles()) {
                                        subtitle.setLineMargin(f);
                                    }
                                }
                                drawPadPlayer.setLineMargin(f);
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                        break;
                    case 63: // 表情颜色
                        // Emoji colour: action 0 carries the colour and other actions clear it.
                        // Only av's subtitles and the player change; lineInfos are not touched.
                        action = (MenuAction) data;
                        String colorStr = "";
                        if (action.getAction() == 0) {
                            colorStr = action.getValue();
                        }
                        for (Subtitle subtitle : av.getSubtitles()) {
                            subtitle.setEmojiColor(colorStr);
                        }

                        if (drawPadPlayer != null) {
                            drawPadPlayer.setEmojiColor(colorStr);
                        }
                        break;
                    case 75: // 粒子
                        // Particles are applied, and a positive id also sets effect 41.
                        action = (MenuAction) data;
                        applyParticleInfo(action);
                        if(action != null && action.getId() > 0){
                            setTextEffect(41);
                        }
                        break;
                    case 76: // 粒子数量
                        // Count, speed and direction reach only subtitles and lines that already
                        // have particle info.
                        value = (float) data;
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                if(subtitle.getParticleInfo() != null){
                                    subtitle.getParticleInfo().setParticleCount(value);
                                }
                            }
                        }

                        if (lineInfos != null) {
                            for (LineInfo lineInfo : lineInfos) {
                                if(lineInfo.getParticleInfo() != null){
                                    lineInfo.getParticleInfo().setParticleCount(value);
                                }
                            }
                        }
                        break;
                    case 77: // 粒子速度
                        value = (float) data;
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                if(subtitle.getParticleInfo() != null){
                                    subtitle.getParticleInfo().setParticleSpeed(value);
                                }
                            }
                        }

                        if (lineInfos != null) {
                            for (LineInfo lineInfo : lineInfos) {
                                if(lineInfo.getParticleInfo() != null){
                                    lineInfo.getParticleInfo().setParticleSpeed(value);
                                }
                            }
                        }
                        break;
                    case 78: // 粒子方向
                        value = (float) data;
                        if (av.getSubtitles() != null) {
                            for (Subtitle subtitle : av.getSubtitles()) {
                                if(subtitle.getParticleInfo() != null){
                                    subtitle.getParticleInfo().setParticleDirection(value);
                                }
                            }
                        }

                        if (lineInfos != null) {
                            for (LineInfo lineInfo : lineInfos) {
                                if(lineInfo.getParticleInfo() != null){
                                    lineInfo.getParticleInfo().setParticleDirection(value);
                                }
                            }
                        }
                        break;
                }
            }
        };

        // 设置参数
        Map<String, String> map = av.getUiMenuMap();
        boolean is2Line = av.isKaraok2Line();
        LineInfo firstLineInfo = null;
        if(lineInfos != null && lineInfos.size() > 0){
            firstLineInfo = lineInfos.get(0);
        }
        view.setupFragments(listener, map, is2Line, firstLineInfo);
        view.setEmojiIconSize(jumpIconSize);
        showMenuContent(view);
    }

    private Subtitle getFirstSubtitle() {
        // Returns null when av has no subtitles, so callers fall back to their defaults.
        if(av.getSubtitles() != null && !av.getSubtitles().isEmpty()){
            return av.getSubtitles().get(0);
        }
        return null;
    }

    private void showAddSceneDialog() {
        // Needs a selected scene of at least 1400 ms, which leaves room for a 700 ms cut and 700
        // ms after it. A non-empty description turns the last 700 ms into a new, selected scene;
        // for example 0–5000 becomes 0–4300 followed by 4300–5000.
        SceneInfo selectScene = getSelectedScene();
        if (selectScene == null) {
            ToastUtils2.showShort(activity,"请选择一个场景");
            return;
        }
        if(selectScene.getDurationMs() < 1400){
            ToastUtils2.showShort(activity,"场景时间太短！");
            return;
        }

        EditTextDialog dialog = new EditTextDialog(activity, "", new EditTextDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm, String text) {
                if (confirm) {
                    if(TextUtils.isEmpty(text)){
                        ToastUtils2.showShort(activity, "请输入场景描述");
                        return;
                    }
                    // 从当前场景末尾切出700ms作为新场景
                    SceneInfo newSceneInfo = new SceneInfo();
                    newSceneInfo.setSelected(true);
                    newSceneInfo.setText(text);
                    newSceneInfo.setStartTimeMs(selectScene.getEndTimeMs() - 700);
                    newSceneInfo.setEndTimeMs(selectScene.getEndTimeMs());

                    sceneInfos.add(newSceneInfo);
                    // av gets a copy() of the new scene. The shortened scene's new end reaches av
                    // through updateScenes, which also refits that scene's elements.
                    av.addScene(newSceneInfo.copy());
                    selectScene.setSelected(false);
                    selectScene.setEndTimeMs(selectScene.getEndTimeMs() - 700);

                    Collections.sort(sceneInfos);

                    updateScenes(selectScene);
                }
                dialog.dismiss();
            }
        }).setTitle("添加场景");

        dialog.setHint("请输入场景描述");
        dialog.show();
    }

    private void deleteTitle(String id) {

        for (int w = 0; w < av.getTitles().size(); w++) {
            Subtitle subtitle1 = av.getTitles().get(w);
            if (id.equals(subtitle1.getId())) {
                av.getTitles().remove(w);
                break;
            }
        }

        for (int w = 0; w < titleLineInfos.size(); w++) {
            LineInfo info = titleLineInfos.get(w);
            if (TextUtils.equals(id, info.getId())) {
                titleLineInfos.remove(w);
                break;
            }
        }

        if(timeRangeInfos != null){
            for(TimeRangeInfo info : timeRangeInfos){
                if(info instanceof TextLineTimeRangInfo && TextUtils.equals(info.getId(), id)){
                    timeRangeInfos.remove(info);

                    progressBar.refreshTimeline();  // 刷新时间轴。。

                    break;
                }
            }
        }

        drawPadPlayer.onTitleDelete(id);
    }

    private void deleteSubtitle(Subtitle subtitle) {

        String subtitleId = subtitle.getId();

        List<Subtitle> list = av.getSubtitles();
        if (list != null) {
            for (Subtitle item : list) {
                if (subtitleId.equals(item.getId())) {
                    list.remove(item);
                    break;
                }
            }
        }

        int index = -1;
        for (int w = 0; w < lineInfos.size(); w++) {
            if (subtitleId.equals(lineInfos.get(w).getId())) {
                index = w;
                break;
            }
        }


        if (index != -1) {
            lineInfos.remove(index);
        }

        drawPadPlayer.deleteCaption(subtitleId);
    }


    private Subtitle findSubtitleById(String id){
        // Uses id.equals, so id must not be null; findTitleById uses TextUtils.equals instead.
        List<Subtitle> list = av.getSubtitles();
        if(list != null){
            for(Subtitle subtitle : list){
                if(id.equals(subtitle.getId())){
                    return subtitle;
                }
            }
        }
        return null;
    }

    private Subtitle findTitleById(String id) {
        List<Subtitle> list = av.getTitles();

        if(list != null){
            for(Subtitle title : list){
                if(TextUtils.equals(id, title.getId())){
                    return title;
                }
            }
        }

        return null;
    }




    private void saveTitle(Subtitle title) {
        // An id other than "-1" updates an existing title. Positions are recalculated from its
        // current draw area, its line is rebuilt in place, and titles and timeline redraw without
        // a full refresh. "-1" marks a new title. Empty text discards it; otherwise it gets a new
        // id from updateId, a line, and a timeline range from 0 to durationS in ms (12.5 s gives
        // 12500), and is added to av before a refresh.
        if (!TextUtils.equals(title.getId(), "-1")) {
           String id = title.getId();
            RectF areaList = drawPadPlayer.getTitleDrawArea(id);
            Subtitle.onAlignIndexChange(areaList, title, drawPadPlayer.getCanvasWidth(), drawPadPlayer.getCanvasHeight());
            for(LineInfo info : titleLineInfos){
                if(TextUtils.equals(info.getId(), id)){
                    Subtitle.subtitle2LineInfo(this, info, title);
                    break;
                }
            }

            drawPadPlayer.initTitleCaptions();
            progressBar.refreshTimeline();
        } else {
            if(TextUtils.isEmpty(title.getText())){
                return;
            }
            title.updateId();
            LineInfo lineInfo = Subtitle.subtitle2LineInfo(this, title);
            titleLineInfos.add(lineInfo);
            TimeRangeInfo timeRangeInfo = new TextLineTimeRangInfo(lineInfo);


            timeRangeInfo.setSceneBeginTimeMs(0);
            timeRangeInfo.setSceneEndTimeMs((long) (durationS * 1000));
            timeRangeInfos.add(timeRangeInfo);

            av.getTitles().add(title);

            refreshPreview(false);
        }
    }


    private void refreshPreview(boolean needSeek){

        // prepareHandDrawData runs inside an Observable wrapped by ObservableDecorator.decorate,
        // under a progress dialog. onNext registers the timeline listener again and starts
        // hand-draw rendering with the current lines, effect, icon, titles, background and audio,
        // then starts the timeline. An error shows the import failure toast.
        Observable<Boolean> decorate = Observable.create(emitter -> prepareHandDrawData(emitter)
        );

        showProgressDialog(false, "素材导入中");
        ObservableDecorator.decorate(decorate).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onNext(Boolean tag) {
                dismissProgressDialog();

                setupTimeRangeListener();

                drawPadPlayer.startHandDraw(av.getAudioPath(), lineInfos, av.getTextEffect(), jumpIcon, titleLineInfos,
                        needSeek, videoBackground, av.isKaraok2Line(), audioConfig);

                progressBar.start();
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ToastUtils2.showShort(activity, "素材导入失败！");
            }
        });

        // With needSeek the timeline is also started here, right after subscribing.
        if(needSeek){
            progressBar.start();
        }

        // Every refresh writes av to the cache on the main thread, after the pending work.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LocalData.get().saveCacheAV(av);
            }
        });
    }



    /**
     * 导入素材。
     * @param path
     * @param sceneInfo
     * @param startTime
     */
    private void importMaterialAsync(final String path, final SceneInfo sceneInfo, long startTime) {
        // 导入。。
        Observable<Integer> decorate = Observable.create(emitter -> importMaterialFile(path, sceneInfo, startTime, emitter)
        );

        // Codes from importMaterialFile: -1 and -2 show a reason, and 0, -1 and -2 all refresh
        // without seeking. An exception shows the generic failure toast instead.
        showProgressDialog(false, "素材导入中");
        ObservableDecorator.decorate(decorate).subscribe(new Subscriber<Integer>() {
            @Override
            public void onNext(Integer tag) {
                dismissProgressDialog();

                if (tag == -1){
                    ToastUtils2.showShort(activity, "文件太大，请选择其他素材！");
                    refreshPreview(false);
                } else if (tag == -2) {
                    ToastUtils2.showShort(activity, "素材文件损坏，请选择其他素材！");
                    refreshPreview(false);
                } else if (tag == 0) {
                    refreshPreview(false);
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ToastUtils2.showShort(activity, "素材导入失败！");
            }
        });
    }

    // 结果：0 成功，-1 文件太大，-2 文件损坏
    private void importMaterialFile(String path, SceneInfo sceneInfo, long startTime, Subscriber<? super Integer> emitter) {
        // The lower-cased suffix picks the route. SVG files go through SvgUtils, and any other
        // file is treated as a bitmap.
        String suffix = LanSongFileUtil.getFileSuffix(path).toLowerCase();

        if (TextUtils.equals("svg", suffix)) {
            // An existing SVG over 1024 × 1024 = 1048576 bytes is rejected with -1.
            if (new File(path).exists() && new File(path).length() > 1024 * 1024) {
                emitter.onNext(-1);
                return;
            }

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            SvgUtils mSvgManager = new SvgUtils(paint);
            // A NullPointerException from SvgUtils.load counts as a damaged file, -2.
            try {
                mSvgManager.load(path);

            } catch (NullPointerException ex) {
                emitter.onNext(-2);
                return;
            }
            // 判断是否设置了viewBox参数
            if (mSvgManager.getViewBox() == null) {
                // An SVG without a viewBox is deleted from disk before -2 is reported.
                LanSongFileUtil.deleteFile(path);
                emitter.onNext(-2);
                return;
            }
            //Note 如果是线条类型的SVG
            List<SvgUtils.SvgPath> paths = mSvgManager.getPathsForViewport(100, 100);
            // SVGs that give paths at a 100 by 100 viewport become SVG elements. Others are
            // rendered to a 300 px bitmap, saved as a PNG named by the current time in ms at the
            // path from FileManager.getKouTu, and imported as picture elements. A null bitmap
            // reports -2.
            if (paths != null && !paths.isEmpty()) {

                // Each new element is centred for scaleRatio, starts at startTime and runs to the
                // scene's end, with scene id and bounds copied. It goes into the timeline, and av
                // gets a copy().
                SvgHandDrawInfo info = new SvgHandDrawInfo();
                info.adjust2CenterY(scaleRatio);
                info.setSceneId(sceneInfo.getId());
                info.setTimeRange(startTime, sceneInfo.getEndTimeMs());
                info.setSceneBeginTimeMs(sceneInfo.getStartTimeMs());
                info.setSceneEndTimeMs(sceneInfo.getEndTimeMs());
                info.setPath(path);
                timeRangeInfos.add(info);
                av.addHandDrawInfo(info.copy());
                emitter.onNext(0);

            } else {
                SvgHandDrawInfo info = new SvgHandDrawInfo();
                info.adjust2CenterY(scaleRatio);
                info.setSceneId(sceneInfo.getId());
                info.setTimeRange(startTime, sceneInfo.getEndTimeMs());
                info.setSceneBeginTimeMs(sceneInfo.getStartTimeMs());
                info.setSceneEndTimeMs(sceneInfo.getEndTimeMs());
                info.setPath(path);
                // 生成Bitmap导入。。
                Bitmap svgBitmap = info.getBitmap(300);
                if (svgBitmap == null) {
                    emitter.onNext(-2);
                    return;
                } else {
                    String kouTuPath = FileManager.get().getKouTu(System.currentTimeMillis() + ".png");
                    BitmapFileUtils.saveBitmap(kouTuPath, svgBitmap);

                    PicHandDrawInfo handDrawInfo = new PicHandDrawInfo();
                    handDrawInfo.adjust2CenterY(scaleRatio);
                    handDrawInfo.setSceneId(sceneInfo.getId());
                    handDrawInfo.setTimeRange(startTime, sceneInfo.getEndTimeMs());
                    handDrawInfo.setSceneBeginTimeMs(sceneInfo.getStartTimeMs());
                    handDrawInfo.setSceneEndTimeMs(sceneInfo.getEndTimeMs());
                    handDrawInfo.setPath(kouTuPath);

                    timeRangeInfos.add(handDrawInfo);
                    av.addHandDrawInfo(handDrawInfo.copy());
                    emitter.onNext(0);
                }

            }
        } else {
            // Other files are decoded at 60 by 60 only to check they are readable. The bitmap is
            // not used further, and the element keeps the original path.
            Bitmap bitmap = BitmapUtils.decodeBitmap(path, 60, 60);
            if (bitmap == null) {
                emitter.onNext(-2);
                return;
            }
            PicHandDrawInfo info = new PicHandDrawInfo();
            info.adjust2CenterY(scaleRatio);
            info.setSceneId(sceneInfo.getId());
            info.setTimeRange(startTime, sceneInfo.getEndTimeMs());
            info.setSceneBeginTimeMs(sceneInfo.getStartTimeMs());
            info.setSceneEndTimeMs(sceneInfo.getEndTimeMs());
            info.setPath(path);

            timeRangeInfos.add(info);
            av.addHandDrawInfo(info.copy());
            emitter.onNext(0);
        }
    }


    private void prepareHandDrawData(final Subscriber<? super Boolean> emitter) {

        // Runs inside refreshPreview's Observable. It gives the player ratio and duration (av's
        // duration / 1000f), drops null and invalid hand-draw ranges, sorts the timeline, rebuilds
        // objects and groups, binds the edit listener to them, and prepares text animation before
        // emitting true.
        jumpIcon = createTextEmojiBitmap();
        drawPadPlayer.setScaleRatio(scaleRatio);
        drawPadPlayer.setDurationS(av.getDuration() / 1000f);
        ArrayList<TimeRangeInfo> invalidList = new ArrayList<>();
        for (int j = 0; j < timeRangeInfos.size(); j++) {
            TimeRangeInfo timeRangeInfo = timeRangeInfos.get(j);
            if(timeRangeInfo == null){
                // Null entries are collected too; removeAll then removes every null in the list.
                invalidList.add(timeRangeInfo);
            }else if(timeRangeInfo instanceof HandDrawInfo){
                if(!((HandDrawInfo) timeRangeInfo).checkValid()){
                    invalidList.add(timeRangeInfo);
                }
            }
        }

        if(!invalidList.isEmpty()){
            timeRangeInfos.removeAll(invalidList);
        }

        Collections.sort(timeRangeInfos);

        rebuildHandDrawObjects();
        bindHandDrawListener();

        drawPadPlayer.initTextAnimation(lineInfos, titleLineInfos, av.getTextEffect(), jumpIcon);

        emitter.onNext(true);
    }

    private void rebuildHandDrawObjects() {
        // The global gesture falls back to id 0 when unset, or when a gesture without an icon
        // resource points to a missing file. One object is then built for each HandDrawInfo in
        // timeRangeInfos.
        handDrawObjects.clear();
        GestureInfo globalGestureInfo = av.getGlobalHandDrawGestureInfo();
        if(globalGestureInfo == null){
            globalGestureInfo = SettingHandDrawGestureFragment.findGestureById(0);
        }else if(TextUtils.isEmpty(globalGestureInfo.getIconResName())){
            String path = globalGestureInfo.getPath();
            if(TextUtils.isEmpty(path) || !new File(path).exists()){
                globalGestureInfo = SettingHandDrawGestureFragment.findGestureById(0);
            }
        }
        HandGesture globalGesture = new HandGesture(this, globalGestureInfo, av.getGlobalHandDrawGestureSize());
        HashMap<String, HandDrawObject> objectMap = new HashMap<>();
        for(int w = 0; w < timeRangeInfos.size(); w++){
            HandGesture gesture = null;
            if(timeRangeInfos.get(w) != null && timeRangeInfos.get(w) instanceof HandDrawInfo){
                HandDrawInfo info = (HandDrawInfo) timeRangeInfos.get(w);
                GestureInfo gestureInfo = info.getGestureInfo();
                // An element with no gesture uses id -2. A gesture without an icon resource whose
                // file is missing falls back to id 0.
                if(info.getGestureInfo() == null){
                    gestureInfo = SettingHandDrawGestureFragment.findGestureById(-2);
                }else if(TextUtils.isEmpty(gestureInfo.getIconResName())){
                    String path = gestureInfo.getPath();
                    if(TextUtils.isEmpty(path) || !new File(path).exists()){
                        gestureInfo = SettingHandDrawGestureFragment.findGestureById(0);
                    }
                }
                // -2 使用全局手势，-1 无手势
                if(gestureInfo.getId() == -2){
                    gesture = globalGesture;
                }else if(gestureInfo.getId() != -1){
                    // Id 0 looks up the default gesture again and uses the element's own size, and
                    // a positive id uses the element's gesture and size. Any other id, such as -1,
                    // leaves gesture null.
                    if(gestureInfo.getId() == 0){
                        GestureInfo defaultInfo = SettingHandDrawGestureFragment.findGestureById(0);
                        gesture = new HandGesture(this, defaultInfo, info.getGestureSize());
                    }else if(gestureInfo.getId() > 0){
                        gesture = new HandGesture(this, gestureInfo, info.getGestureSize());
                    }
                }
                HandDrawObject object = HandDrawObject.createHandDrawObject(this, (HandDrawInfo) timeRangeInfos.get(w), gesture);
                handDrawObjects.add(object);
                objectMap.put(object.getHandDrawInfo().getId(), object);
            }
        }

        // Groups are rebuilt from scratch. The first info with a group id creates the group and
        // later ones are added to it. An object's change-source object is the one whose id matches
        // the group's source item, or null for ungrouped elements and items with no source.
        handDrawGroups.clear();
        for(HandDrawObject object : handDrawObjects){
            HandDrawInfo handDrawInfo = object.getHandDrawInfo();
            String groupId = handDrawInfo.getGroupId();
            if(TextUtils.isEmpty(groupId)){
                object.setAbChangeSourceObject(null);
                continue;
            }
            HandDrawGroup group;
            if(!handDrawGroups.containsKey(groupId)){
                group = new HandDrawGroup(handDrawInfo);
                handDrawGroups.put(groupId, group);
            }else{
                group = handDrawGroups.get(groupId);
                group.add(handDrawInfo);
            }
            TimeRangeInfo sourceItem = group.getABChangeSourceItem(handDrawInfo);
            if(sourceItem != null){
                object.setAbChangeSourceObject(objectMap.get(sourceItem.getId()));
                continue;
            }
            object.setAbChangeSourceObject(null);
        }

        // 组内除第一个外均为变形出现
        for(String groupId : handDrawGroups.keySet()){
            // After sorting, the members from index 1 on are set to APPEAR_A2B, so only the first
            // keeps its own appear animation.
            handDrawGroups.get(groupId).sortList();
            for(int w = 1; w < handDrawGroups.get(groupId).getList().size(); w++){
                handDrawGroups.get(groupId).getList().get(w).setElementAppearAnimationType(ElementAppearAnimationType.APPEAR_A2B);
            }
        }
    }

    private Bitmap createTextEmojiBitmap() {
        // Uses av's emoji name, or else the value of the second entry in CacheData.textEmojiList
        // when that list has more than one entry. The drawable with that name is then decoded.
        String value = "";
        if (!TextUtils.isEmpty(av.getTextEmoji())) {
            value = av.getTextEmoji();
        } else if (CacheData.textEmojiList.size() > 1) {
            value = CacheData.textEmojiList.get(1).getValue();
        }

        int resId = ResourceUtils.getDrawableId(value);
        Resources res = getResources();
        return BitmapFactory.decodeResource(res, resId);
    }

    private Subtitle toSubtitle(TextHandDrawInfo info) {
        // Converts the element's line back into a Subtitle for the text editor.
        return Subtitle.lineInfo2Subtitle(this, info.getLineInfo());
    }

    private TextHandDrawInfo createTextHandDrawInfo(Subtitle subtitle) {
        // Wraps a subtitle's line in a new text element; scene, time range and position are set by
        // the caller.
        TextHandDrawInfo info = new TextHandDrawInfo();
        info.setLineInfo(Subtitle.subtitle2LineInfo(this, subtitle));
        return info;
    }

    private ArrayList<SceneInfo> buildScenesFromSubtitles(List<Subtitle> subtitles) {
        // One scene for each subtitle whose isforeign() is false, with newlines removed from its
        // text. Index 0 starts at 0 and is selected, and later ones start at their subtitle's
        // start. Each ends at the next subtitle's start, the last at durationS × 1000. Starts at
        // 0, 3000 and 7000 ms with durationS 10 give 0–3000, 3000–7000 and 7000–10000.
        ArrayList<SceneInfo> list = new ArrayList<>();
        for(int w = 0; w < subtitles.size(); w++){
            Subtitle subtitle = subtitles.get(w);
            if(!subtitle.isforeign()){
                SceneInfo info = new SceneInfo();
                info.setText(subtitle.getText().replace("\n", ""));
                if(w == 0){
                    info.setSelected(true);
                    info.setStartTimeMs(0);
                }else{
                    info.setStartTimeMs(subtitle.getStartTimeMs());
                }
                if(w == subtitles.size() - 1){
                    info.setEndTimeMs((long) (durationS * 1000));
                }else{
                    info.setEndTimeMs(subtitles.get(w + 1).getStartTimeMs());
                }
                list.add(info);
            }
        }
        return list;
    }


    private void updateScenes(SceneInfo... changedScenes) {

        // Copies the changed scenes' start, end and disappear duration into av. Timeline items are
        // grouped by scene id, each item in a changed scene is fitted into the new bounds and
        // written to av, and the timeline and preview are refreshed.
        for(int e = 0; e < changedScenes.length; e++){
            SceneInfo changedSceneInfo = changedScenes[e];
            if(av.getSceneInfo(changedSceneInfo.getId()) != null){
                av.getSceneInfo(changedSceneInfo.getId() ).setStartTimeMs(changedSceneInfo.getStartTimeMs());
                av.getSceneInfo(changedSceneInfo.getId() ).setEndTimeMs(changedSceneInfo.getEndTimeMs());
                av.getSceneInfo(changedSceneInfo.getId() ).setDisappearDurationMs(changedSceneInfo.getDisappearDurationMs());
            }
        }

        HashMap<String, ArrayList<TimeRangeInfo>> sceneItemMap = new HashMap<>();
        for (int w = 0; w < timeRangeInfos.size(); w++) {
            TimeRangeInfo item = timeRangeInfos.get(w);
            String sceneId = item.getSceneId();
            ArrayList<TimeRangeInfo> itemArrayList = null;
            if (!sceneItemMap.containsKey(sceneId)) {
                itemArrayList = new ArrayList<>();
                sceneItemMap.put(sceneId, itemArrayList);
            } else {
                itemArrayList = sceneItemMap.get(sceneId);
            }
            itemArrayList.add(item);
        }


        for(int w = 0;w < changedScenes.length; w++){

            SceneInfo info = changedScenes[w];
            ArrayList<TimeRangeInfo> itemList = sceneItemMap.get(info.getId());
            if (itemList != null && itemList.size() > 0) {

                for (int k = 0; k < itemList.size(); k++) {
                    TimeRangeInfo item2 = itemList.get(k);
                    String groupId = item2.getGroupId();

                    // 处理手绘图组。。
                    if(item2 instanceof SvgHandDrawInfo && !TextUtils.isEmpty(groupId)){
                        HandDrawGroup handDrawGroup = handDrawGroups.get(groupId);
                        if(handDrawGroup != null){
                            if(item2 == handDrawGroup.getLastItem()){
                                long newStart = handDrawGroup.getBeginTimeMs();
                                long itemDuration = handDrawGroup.getEndTimeMs() - handDrawGroup.getBeginTimeMs();
                                long newEnd = handDrawGroup.getEndTimeMs();

                                // The block is kept whole inside the scene. If longer than the
                                // scene it takes the scene's bounds; if it starts too early it
                                // shifts to the scene start; if it ends too late it shifts back to
                                // end at the scene end.
                                if(itemDuration > info.getDurationMs()){
                                    newStart = info.getStartTimeMs();
                                    newEnd = info.getEndTimeMs();
                                }else if(newStart < info.getStartTimeMs()){
                                    newStart = info.getStartTimeMs();
                                    newEnd = newStart + itemDuration;
                                }else if(newEnd > info.getEndTimeMs()){
                                    newStart = info.getEndTimeMs() - itemDuration;
                                    newEnd = info.getEndTimeMs();
                                }
                                handDrawGroup.setTimeRange(newStart, newEnd);

                                for(HandDrawInfo handDrawInfo : handDrawGroup.getList()){
                                    handDrawInfo.setSceneBeginTimeMs(info.getStartTimeMs());
                                    handDrawInfo.setSceneEndTimeMs(info.getEndTimeMs());
                                    handDrawInfo.onTimeRangeChange();

                                    HandDrawInfo hi = av.getHandDrawInfo(handDrawInfo.getId());
                                    hi.setSceneBeginTimeMs(info.getStartTimeMs());
                                    hi.setSceneEndTimeMs(info.getEndTimeMs());
                                    hi.setTimeRange(handDrawInfo.getBeginTime(), handDrawInfo.getEndTime());
                                }
                            }

                            continue;
                        }
                    }

                    item2.setSceneBeginTimeMs(info.getStartTimeMs());
                    item2.setSceneEndTimeMs(info.getEndTimeMs());

                    long newStart = item2.getBeginTime();
                    long itemDuration = item2.getDuration();
                    long newEnd = item2.getEndTime();

                    // Same clamp for a single item: a 2000 ms item at 4500–6500 in a 0–6000 scene
                    // moves to 4000–6000.
                    if(itemDuration > info.getDurationMs()){
                        newStart = info.getStartTimeMs();
                        newEnd = info.getEndTimeMs();
                    }else if(newStart < info.getStartTimeMs()){
                        newStart = info.getStartTimeMs();
                        newEnd = newStart + itemDuration;
                    }else if(newEnd > info.getEndTimeMs()){
                        newStart = info.getEndTimeMs() - itemDuration;
                        newEnd = info.getEndTimeMs();
                    }

                    item2.setTimeRange(newStart, newEnd);
                    // av's stored info gets the same scene bounds and range.
                    HandDrawInfo hi = av.getHandDrawInfo(item2.getId());
                    hi.setSceneBeginTimeMs(info.getStartTimeMs());
                    hi.setSceneEndTimeMs(info.getEndTimeMs());
                    hi.setTimeRange(newStart, newEnd);
                    hi.onTimeRangeChange();
                }
            }
        }

        progressBar.refreshScenes();
        progressBar.updateTimeRangeInfos(timeRangeInfos);

        refreshPreview(false);

    }


    // 场景内已有元素时从最晚开始的元素后700ms起；剩余不足700ms返回-1
    private long getAvailableStartTime(SceneInfo sceneInfo){
        // Starts at the scene start, or 700 ms after the latest-starting item in the scene, and
        // needs 700 ms more before the scene ends. Scene 0–5000 with items starting at 500 and
        // 1200 gives 1900. Scene 0–1000 with an item at 500 gives 1200, and since 1200 + 700 >
        // 1000 the result is -1.
        long startTime = sceneInfo.getStartTimeMs();
        boolean hasItem = false;
        for (int w = 0; w < timeRangeInfos.size(); w++) {
            TimeRangeInfo item = timeRangeInfos.get(w);
            if (TextUtils.equals(item.getSceneId(), sceneInfo.getId())) {
                if (item.getBeginTime() > startTime) {
                    startTime = item.getBeginTime();
                }
                hasItem = true;
            }
        }

        if (hasItem) {
            startTime += 700;
        }


        if (startTime + 700 <= sceneInfo.getEndTimeMs()) {
            return startTime;
        }
        return -1;
    }


    private void deleteScene(SceneInfo deleteScene) {
        // With more than one scene, a neighbour absorbs the deleted time. When the first is
        // deleted the next starts at 0; otherwise the previous one extends to the deleted scene's
        // end. With a single scene the scene itself stays, but its elements and groups are still
        // removed.
        String sceneId = deleteScene.getId();
        Collections.sort(sceneInfos);

        int deleteIndex = sceneInfos.indexOf(deleteScene);
        SceneInfo releaseScene = null;
        if (sceneInfos.size() > 1){
            if (deleteIndex == 0) {
                releaseScene = sceneInfos.get(deleteIndex + 1);
                releaseScene.setStartTimeMs(0);
            } else {
                releaseScene = sceneInfos.get(deleteIndex - 1);
                releaseScene.setEndTimeMs(deleteScene.getEndTimeMs());
            }

            sceneInfos.remove(deleteScene);
            av.removeScene(sceneId);
        }



        // Items are collected first and removed in one call, so the index loop runs over an
        // unchanged list.
        ArrayList<TimeRangeInfo> deleteList = new ArrayList<>();
        ArrayList<String> idArr = new ArrayList<>();
        for(int w = 0; w<timeRangeInfos.size(); w++){
            TimeRangeInfo info = timeRangeInfos.get(w);
            if(TextUtils.equals(info.getSceneId(), sceneId)){
                deleteList.add(info);
                idArr.add(info.getId());
            }
        }

        timeRangeInfos.removeAll(deleteList);

        for(int w = 0; w<idArr.size(); w++){
            if(av.getHandDrawInfoList().containsKey(idArr.get(w))){
                av.removeHandDrawInfo(idArr.get(w));
            }
        }

        // Group ids are collected before removal, so the key set is not changed while it is
        // iterated.
        ArrayList<String> groupIdArr = new ArrayList<>();
        for(String groupId : handDrawGroups.keySet()){
            HandDrawGroup group = handDrawGroups.get(groupId);
            if(group != null){
                if(TextUtils.equals(group.getSceneId(), sceneId)){
                    groupIdArr.add(groupId);
                }
            }
        }

        for(String groupId : groupIdArr){
            HandDrawGroup group = handDrawGroups.get(groupId);
            group.clear();
            handDrawGroups.remove(groupId);
        }


        // updateScenes refits the neighbour's elements and refreshes. Without a neighbour the
        // timeline and preview are refreshed directly.
        if(releaseScene != null){
            updateScenes(releaseScene);
        }else{
            progressBar.updateTimeRangeInfos(timeRangeInfos);
            progressBar.refreshScenes();
            refreshPreview(false);
        }
    }

    /**
     * 合并场景操作。
     * @param sceneInfos
     * @param id1
     * @param id2
     */
    private void mergeScenes(ArrayList<SceneInfo> sceneInfos, String id1, String id2) {
        // Both scenes are found by id in the given list, stopping once both are seen. info1 takes
        // info2's end and appended text.
        SceneInfo info1 = null;
        SceneInfo info2 = null;

        for(int q = 0; q < sceneInfos.size(); q++){
            if(TextUtils.equals(sceneInfos.get(q).getId(), id1)){
                info1 = sceneInfos.get(q);
                if(info2 != null){
                    break;
                }
            }else if(TextUtils.equals(sceneInfos.get(q).getId(), id2)){
                info2 = sceneInfos.get(q);
                if(info1 != null){
                    break;
                }
            }
        }

        info1.setEndTimeMs(info2.getEndTimeMs());
        info1.setText(info1.getText() + " " + info2.getText());


        // The absorbed scene leaves the field's list, and the timeline items of id2 move to id1.
        // Every id1 item then gets the merged scene's bounds.
        this.sceneInfos.remove(info2);

        for(int q = 0; q < timeRangeInfos.size(); q++){
            TimeRangeInfo info = timeRangeInfos.get(q);
            if(TextUtils.equals(info.getSceneId(), id2)){
                info.setSceneId(id1);
            }
            if(TextUtils.equals(info.getSceneId(), id1)){
                info.setSceneBeginTimeMs(info1.getStartTimeMs());
                info.setSceneEndTimeMs(info1.getEndTimeMs());
            }
        }

        // av drops id2 and receives a copy() of the merged scene through addScene. Its hand-draw
        // infos are moved and re-bounded the same way as the timeline items.
        av.removeScene(id2);

        for(int q = 0; q < sceneInfos.size(); q++) {
            if (TextUtils.equals(sceneInfos.get(q).getId(), id1)) {
                av.addScene(sceneInfos.get(q).copy());
                break;
            }
        }



        // 修改元素场景ID
        for(Map.Entry<String, HandDrawInfo> entry : av.getHandDrawInfoList().entrySet()){
            HandDrawInfo info = entry.getValue();
            if(TextUtils.equals(info.getSceneId(), id2)){
                info.setSceneId(id1);
            }

            if(TextUtils.equals(info.getSceneId(), id1)){
                info.setSceneBeginTimeMs(info1.getStartTimeMs());
                info.setSceneEndTimeMs(info1.getEndTimeMs());
            }
        }
        progressBar.refreshTimeline();
    }


    private void applyElementAnimation(HandDrawObject handDrawObject, ElementAppearAnimationType appearAnimationType,
                                       ElementDisappearAnimationType disappearAnimationType, long appearDurationMs, long disappearDurationMs
    ){

        // Leaving APPEAR_A2B for another appear type splits the element out of its group, and the
        // new group is registered under its own id. Durations come in ms and are stored in µs, so
        // 800 becomes 800000, on both the object and av's copy.
        if(handDrawObject == null){
            return;
        }
        if(handDrawObject.getAppearAnimationType() == ElementAppearAnimationType.APPEAR_A2B &&
                appearAnimationType != ElementAppearAnimationType.APPEAR_A2B){
            String groupId = handDrawObject.getHandDrawInfo().getGroupId();
            if(!TextUtils.isEmpty(groupId)){
                HandDrawGroup group = handDrawGroups.get(groupId);
                if(group != null){
                    // 执行拆分组逻辑
                    HandDrawGroup newGroup = group.splitGroup(handDrawObject.getHandDrawInfo());
                    handDrawGroups.put(newGroup.getGroupId(), newGroup);
                }
            }
        }

        handDrawObject.setAppearAnimationType(appearAnimationType);
        handDrawObject.setDisappearAnimationType(disappearAnimationType);
        handDrawObject.getHandDrawInfo().setAppearAnimationDurationUs(appearDurationMs * 1000);
        handDrawObject.getHandDrawInfo().setDisappearAnimationDurationUs(disappearDurationMs * 1000);
        handDrawObject.onTimeRangeChange();

        if(av.getHandDrawInfoList() != null){
            if(av.getHandDrawInfoList().get(handDrawObject.getHandDrawInfo().getId()) != null){
                av.getHandDrawInfoList().get(handDrawObject.getHandDrawInfo().getId()).setElementAppearAnimationType(appearAnimationType);
                av.getHandDrawInfoList().get(handDrawObject.getHandDrawInfo().getId()).setElementDisappearAnimationType(disappearAnimationType);
                av.getHandDrawInfoList().get(handDrawObject.getHandDrawInfo().getId()).setAppearAnimationDurationUs(appearDurationMs * 1000);
                av.getHandDrawInfoList().get(handDrawObject.getHandDrawInfo().getId()).setDisappearAnimationDurationUs(disappearDurationMs * 1000);

            }
        }
    }




    /**
     * Returns the first selected scene, or null when none is selected.
     */
    private SceneInfo getSelectedScene(){
        for(int w = 0; w < sceneInfos.size(); w++){
            SceneInfo sceneInfo = sceneInfos.get(w);
            if(sceneInfo.isSelected()){
                return sceneInfo;
            }
        }
        return  null;
    }




    private void applySceneDisappearAnimation(SceneDisappearAnimationType type, long durationMs){
        // Does nothing without a selected scene. The scene and av's copy get the same type and
        // duration.
        SceneInfo sceneInfo = getSelectedScene();
        if(sceneInfo != null){
            sceneInfo.setDisappearAnimationType(type);
            sceneInfo.setDisappearDurationMs(durationMs);

            av.getSceneInfo(sceneInfo.getId()).setDisappearAnimationType(type);
            av.getSceneInfo(sceneInfo.getId()).setDisappearDurationMs(durationMs);
        }
    }


    private void initDrawUnitTime(DrawUnit unit){
        // Makes a material unit span the whole video, from 0 to av's duration × 1000; a duration
        // of 15000 gives 15000000.
        if(unit != null){
            unit.setBeginTimeUs(0);
            unit.setEndTimeUs(av.getDuration() * 1000);
        }
    }

    private void showSceneBackgroundDialog(){
        // onVideoBackground opens the whole-video background panel, and onSceneBackground opens
        // the panel for the selected scene.
        ChooseBackgroundDialog dialog = new ChooseBackgroundDialog(this);
        dialog.setListener(new ChooseBackgroundDialog.ChooseBackgroundListener() {
            @Override
            public void onVideoBackground() {
                showBackgroundSettings();
            }

            @Override
            public void onSceneBackground() {
                showSceneBackgroundMenu();
            }
        });
        dialog.setButtonTexts("设置当前场景背景", "设置所有场景背景");
        dialog.show();
    }

    private void showCropBackgroundMenu(){
        // onVideoBackground crops the whole-video background, and onSceneBackground crops the
        // selected scene's background.
        ChooseBackgroundDialog dialog = new ChooseBackgroundDialog(this);
        dialog.setListener(new ChooseBackgroundDialog.ChooseBackgroundListener() {
            @Override
            public void onVideoBackground() {
                cropVideoBackground();
            }

            @Override
            public void onSceneBackground() {
                cropSceneBackground();
            }
        });
        dialog.setButtonTexts("裁剪场景背景", "裁剪视频背景");
        dialog.show();
    }

    private void showPersonMenu(){
        // Type 136 adds the chosen person image as a 300-wide template unit spanning the whole
        // video.
        SettingBackgroundView view = new SettingBackgroundView(this);
        view.setUpForHuaiJiuPerson(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object data) {
                switch (type){
                    case -1: // 关闭
                        hideMenuContentLayout();
                        break;
                    case 136: // 选择人物
                        if(!(data instanceof MenuAction)){
                            break;
                        }
                        MenuAction action = (MenuAction) data;
                        decorateRx2(new DecorateTask() {
                            @Override
                            public void execute() {
                                float h = drawPadPlayer.getHeight()*300.0f/drawPadPlayer.getWidth();
                                ImgDrawUnit unit = ImgDrawUnit.createImgDrawUnit(
                                        HandDrawActivity.this, action.getValue(), 300, h
                                );
                                initDrawUnitTime(unit);
                                av.getMaterialTemplate().addDrawUnit(unit);
                            }

                            @Override
                            public void onFinish() {
                                refreshPreview(false);
                            }
                        });
                        break;
                }
            }
        });
        showMenuContent(view);
    }




    private void showSceneDeleteDialog(final SceneInfo sceneInfo) {
        // Returns before showing anything while the sheet is already up. The delete entry closes
        // the sheet and asks for confirmation before deleteScene.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_scene, null);
        view.findViewById(R.id.deleteText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSceneDialog.dismiss();
                new PromptDialog(HandDrawActivity.this, "确定删除吗？", (dialog, hasEdit) -> {
                    dialog.dismiss();
                    if(hasEdit){
                        deleteScene(sceneInfo);
                    }
                }).show();
            }
        });

        if (deleteSceneDialog != null && deleteSceneDialog.isShowing()) {
            return;
        }

        deleteSceneDialog = new BottomDialog(activity, R.style.ActionSheetDialogStyle);
        deleteSceneDialog.setContentView(view);
        deleteSceneDialog.show();
    }



    private void showGlobalGestureMenu() {
        // Seeded from av's global gesture, or id 0 when none is set. Each change is stored on av
        // and followed by a refresh, which rebuilds the gestures.
        final SettingHandDrawGestureView view = new SettingHandDrawGestureView(activity);
        float gestureSize = av.getGlobalHandDrawGestureSize();
        GestureInfo info = av.getGlobalHandDrawGestureInfo();
        int gestureId = info != null ? info.getId() : 0;
        view.setUp(gestureId, gestureSize, false, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object data) {
                switch (type) {
                    case -1: // 关闭
                        hideMenuContentLayout();
                        break;
                    case 51: // 手势
                        GestureInfo gestureInfo = (GestureInfo) data;
                        av.setGlobalHandDrawGestureInfo(gestureInfo);
                        refreshPreview(false);
                        break;
                    case 52: // 手势大小
                        float scale = (float) data;
                        av.setGlobalHandDrawGestureSize(scale);
                        refreshPreview(false);
                        break;
                }
            }
        });
        showMenuContent(view);
    }



    private void showSceneBackgroundMenu(){
        // Colour: an empty value falls back to #000000, and the image and crop are cleared. Image:
        // a non-empty path replaces the colour and clears the crop, and an empty one resets to
        // black. Each change is synced to av, and the player redraws scene backgrounds without a
        // full refresh.
        final SceneInfo selectScene = getSelectedScene();
        if(selectScene == null){
            showToast("请选择场景！");
            return;
        }
        SettingBackgroundView view = new SettingBackgroundView(activity);
        view.setUpForSceneBg(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int type, Object data) {
                switch (type) {
                    case -1: // 关闭
                        hideMenuContentLayout();
                        break;
                    case 7: // 颜色背景
                        MenuAction action = (MenuAction) data;
                        String colorValue = action.getValue();
                        if(TextUtils.isEmpty(colorValue)){
                            colorValue = "#000000";
                        }
                        selectScene.setBgColor(colorValue);
                        selectScene.setBgImgPath(null);
                        selectScene.setBgImgCropPercent(null);
                        syncSceneBgToAv(selectScene);
                        drawPadPlayer.onSceneBgChanged();

                        break;
                    case 8: // 图片背景
                        action = (MenuAction) data;
                        String imgPath = action.getValue();
                        if(!TextUtils.isEmpty(imgPath)){
                            selectScene.setBgImgPath(imgPath);
                            selectScene.setBgImgCropPercent(null);
                            selectScene.setBgColor(null);
                        }else {
                            selectScene.setBgColor("#000000");
                            selectScene.setBgImgPath(null);
                            selectScene.setBgImgCropPercent(null);
                        }
                        syncSceneBgToAv(selectScene);
                        drawPadPlayer.onSceneBgChanged();
                        break;
                }
            }
        });
        showMenuContent(view);
    }


    private void syncSceneBgToAv(SceneInfo scene) {
        // av's crop is set to null here. cropSceneBackground writes a new crop to av afterwards.
        SceneInfo stored = av.getSceneInfo(scene.getId());
        if(stored != null){
            stored.setBgColor(scene.getBgColor());
            stored.setBgImgPath(scene.getBgImgPath());
            stored.setBgImgCropPercent(null);
        }
    }

    /**
     * SAVE_SUCCESS saves av to drafts, clears the cache and closes the screen. SAVE_CANCEL
     * restarts the preview with seeking.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        if (event.getCode() == MessageEvent.SAVE_SUCCESS) {
            if(av != null){
                LocalData.get().saveAVToDraft(av);
                // 清除缓存
                LocalData.get().saveCacheAV(null);
            }
            finish();
        } else if (event.getCode() == MessageEvent.SAVE_CANCEL) {
            refreshPreview(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 takes the returned av when data is present, then rebuilds lines and
        // refreshes 200 ms later.
        if(requestCode == 1){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(data != null){
                        av = (AV) data.getSerializableExtra("av");
                    }
                    reloadLineInfos();
                    refreshPreview(false);
                }
            }, 200);
        }else if(requestCode == RequestCode.SELECT_HAD_DRAW_ELEMENT_ANIMATION && resultCode == RESULT_OK){

            ElementAppearAnimationType appearType = (ElementAppearAnimationType) data.getSerializableExtra("element_appear_animation_type");
            ElementDisappearAnimationType disappearType = (ElementDisappearAnimationType) data.getSerializableExtra("element_disappear_animation_type");
            long appearDurationUs = (Long) data.getSerializableExtra("element_appear_animation_duration");
            long disappearDurationUs = (Long) data.getSerializableExtra("element_disappear_animation_duration");

            // The selected element is found again by scanning. Its previous appear type is kept so
            // it can be restored when no change source exists.
            HandDrawObject selectedObject = null;
            for (HandDrawObject item : handDrawObjects) {
                if (item.isSelected()) {
                    selectedObject = item;
                    break;
                }
            }

            ElementAppearAnimationType lastAppear = selectedObject.getAppearAnimationType();

            applyElementAnimation(selectedObject, appearType, disappearType, appearDurationUs, disappearDurationUs);

            // Candidates for the change source are other picture or SVG elements in the same scene
            // that begin earlier. From a group, only its last item counts. Each candidate is shown
            // as a 60 px bitmap.
            if(appearType == ElementAppearAnimationType.APPEAR_A2B){
                HandDrawInfo selectedInfo = selectedObject.getHandDrawInfo();
                String sceneId = selectedObject.getHandDrawInfo().getSceneId();
                long beginTime = selectedObject.getHandDrawInfo().getBeginTime();

                // 同场景内更早出现的图片/SVG元素（组内只取最后一个）可作为变形源
                ArrayList<HandDrawInfo> abSourceArr = new ArrayList<>();
                for(HandDrawObject h2 : handDrawObjects){
                    if(h2 != selectedObject
                            && (h2 instanceof SvgHandDrawObject || h2 instanceof PicHandDrawObject)
                            && TextUtils.equals(h2.getHandDrawInfo().getSceneId(), sceneId)){
                        HandDrawInfo temp = h2.getHandDrawInfo();
                        if(TextUtils.isEmpty(temp.getGroupId())){
                            if(temp.getBeginTime() < beginTime){
                                abSourceArr.add(temp);
                            }
                        }else{
                            TimeRangeInfo lastItem = handDrawGroups.get(temp.getGroupId()).getLastItem();
                            if(lastItem == temp && lastItem.getBeginTime() < beginTime){
                                abSourceArr.add(temp);
                            }
                        }
                    }
                }

                ArrayList<Bitmap> list = new ArrayList<>();
                for(int w = 0; w < abSourceArr.size(); w++){
                    list.add(abSourceArr.get(w).getBitmap(60));
                }

                // With no candidate, the previous appear type is restored and the panel closes.
                // The toast appears only when the element was not already APPEAR_A2B.
                if(list.isEmpty()){
                    applyElementAnimation(selectedObject, lastAppear, disappearType, appearDurationUs, disappearDurationUs);
                    hideMenuContentLayout();
                    refreshPreview(false);

                    if(lastAppear != ElementAppearAnimationType.APPEAR_A2B){
                        ToastUtils2.showShort(activity, "找不到变形源素材，设置失败！");
                    }
                    return;
                }

                final SettingABChangeSourceView view = new SettingABChangeSourceView(this, null);
                view.setBitmaps(new SettingChangedListener() {
                    @Override
                    public void onSettingChanged(int type, Object data) {
                        switch (type) {
                            case -1: // 关闭
                                hideMenuContentLayout();
                                break;
                            case 59: // 选择变形源
                                // The value is an index into abSourceArr. An ungrouped source
                                // starts a new group. A grouped selected element brings its group
                                // in, and its old group id is dropped when add returns 0; an
                                // ungrouped one is added alone. Each member's range and group id
                                // are then written to av.
                                MenuAction action = (MenuAction) data;
                                String value = action.getValue();
                                int w = Integer.parseInt(value);

                                String destGroupId = abSourceArr.get(w).getGroupId();
                                String selectedGroupId = selectedInfo.getGroupId();
                                if(TextUtils.isEmpty(destGroupId)){
                                    destGroupId = "";
                                }

                                HandDrawGroup group= null;
                                if(TextUtils.isEmpty(destGroupId)){
                                    // 新建一个组。。
                                    group = new HandDrawGroup(abSourceArr.get(w));
                                    handDrawGroups.put(group.getGroupId(), group);
                                } else {
                                    group = handDrawGroups.get(destGroupId);
                                }

                                if(!TextUtils.isEmpty(selectedGroupId)){
                                    HandDrawGroup groupB = handDrawGroups.get(selectedGroupId);
                                    int code = group.add(groupB, selectedInfo);
                                    selectedInfo.setElementAppearAnimationType(ElementAppearAnimationType.APPEAR_A2B);
                                    if(code == 0){
                                        handDrawGroups.remove(selectedGroupId);
                                    }
                                }else{
                                    group.add(selectedInfo);
                                }

                                // 更新数据源。。
                                for(HandDrawInfo item : group.getList()){
                                    HandDrawInfo info = av.getHandDrawInfo(item.getId());
                                    info.setTimeRange(item.getBeginTime(), item.getEndTime());
                                    info.setGroupId(item.getGroupId());
                                }

                                hideMenuContentLayout();
                                refreshPreview(false);
                                break;
                        }
                    }
                }, list, -1);
                showMenuContent(view);
                return;

            }else{
                // Other appear types only need a refresh, delayed 200 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshPreview(false);
                    }
                }, 200);
            }
        }else if(requestCode == RequestCode.SELECT_HAD_DRAW_ELEMENT && resultCode == RESULT_OK && data != null){

            // A valid path is imported into the selected scene at the start getAvailableStartTime
            // gives. A missing file shows a toast and refreshes.
            String path = (String) data.getSerializableExtra("path");
            if(!TextUtils.isEmpty(path) && new File(path).exists()){

                SceneInfo selectScene = getSelectedScene();
                if(selectScene == null){
                    ToastUtils2.showShort(activity, "请选择场景");
                    return;
                }

                long startTime = getAvailableStartTime(selectScene);

                importMaterialAsync(path, selectScene, startTime);
            }else{
                ToastUtils2.showShort(activity, "文件不存在，请选择其他素材！");
                refreshPreview(false);
            }
        }else if(requestCode == RequestCode.SELECT_HAD_DRAW_SCENE_ANIMATION && resultCode == RESULT_OK) {
            // The duration extra defaults to 0. The refresh comes 200 ms later.
            applySceneDisappearAnimation((SceneDisappearAnimationType) data.getSerializableExtra("scene_disappear_animation_type"),
                    data.getLongExtra("scene_disappear_duration", 0));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshPreview(false);
                }
            }, 200);
        }else if(requestCode == RequestCode.CAPTION_TEXT_EDIT && resultCode == RESULT_OK && data != null) {

            // Result of editing an existing subtitle (request CAPTION_TEXT_EDIT). Nothing is
            // re-rendered beyond a refresh unless the editor reports a change.
            boolean hasEdit = data.getBooleanExtra("has_edit", false);

            Subtitle subtitle = (Subtitle) data.getSerializableExtra("subtitle");

            boolean applyAll = data.getBooleanExtra("apply_all", false);

            // Subtitle.setSubtitles applies the edit, to all subtitles when applyAll is set. Lines
            // are rebuilt only when a subtitle came back. Without an edit, only a delayed refresh
            // runs.
            if (hasEdit) {
                Subtitle.setSubtitles(av, subtitle, applyAll);
                if (subtitle != null) {
                    reloadLinesAndRender(false);
                }
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshPreview(false);
                    }
                }, 200);
            }


        }else if(requestCode == RequestCode.TEXT_HAND_DRAW_ADD && resultCode == RESULT_OK && data != null) {

            // Result of adding a text element (request TEXT_HAND_DRAW_ADD). It is placed at the
            // next free time slot of the selected scene and runs to the scene's end.
            data.getBooleanExtra("has_edit", false);

            // The "has_edit" and "apply_all" extras are read but not used for adding. A new
            // element needs a selected scene and a free slot.
            Subtitle subtitle = (Subtitle) data.getSerializableExtra("subtitle");

            data.getBooleanExtra("apply_all", false);
            SceneInfo selectScene = getSelectedScene();

            if(selectScene == null){
                ToastUtils2.showShort(activity, "请选择场景");
                return;
            }

            long startTime = getAvailableStartTime(selectScene);
            if(startTime == -1){
               ToastUtils2.showShort(activity, "场景剩余时间太短，请调整场景或换一个场景！");
               return;
            }

            // Empty text adds nothing but still refreshes. Otherwise the element is centred for
            // scaleRatio, placed in the scene, added to the timeline, and a copy() goes to av.
            if(!TextUtils.isEmpty(subtitle.getText())){

                TextHandDrawInfo info = createTextHandDrawInfo(subtitle);
                info.adjust2CenterY(scaleRatio);
                info.setSceneId(selectScene.getId());
                info.setTimeRange(startTime, selectScene.getEndTimeMs());

                info.setSceneBeginTimeMs(selectScene.getStartTimeMs());
                info.setSceneEndTimeMs(selectScene.getEndTimeMs());

                timeRangeInfos.add(info);
                av.addHandDrawInfo(info.copy());
            }

            refreshPreview(false);
        }else  if(requestCode == RequestCode.TEXT_HAND_DRAW_EDIT && resultCode == RESULT_OK && data != null) {

            Subtitle subtitle = (Subtitle) data.getSerializableExtra("subtitle");

            // Result of editing a text element (request TEXT_HAND_DRAW_EDIT). It applies to the
            // object saved in editingTextObject by onEdit.
            TextHandDrawInfo info = (TextHandDrawInfo) editingTextObject.getHandDrawInfo();
            // Clearing the text deletes the element from av and the timeline.
            if(TextUtils.isEmpty(subtitle.getText())){
                av.removeHandDrawInfo(info.getId());
                timeRangeInfos.remove(info);
                refreshPreview(false);
                return;
            }

            // The new line replaces the old one on the element's info. A copy() goes to av through
            // addHandDrawInfo under the same id.
            info.setLineInfo(Subtitle.subtitle2LineInfo(this, subtitle));
            av.addHandDrawInfo(info.copy());
            refreshPreview(false);
        }

    }



    /////////////////////////////////////生命周期///////////////////
    ///////////////////////////////////////////////////////////////////
    @Override
    protected void onPause() {
        // Leaving the screen pauses both player and timeline.
        super.onPause();
        pausePlayback();
    }

    @Override
    protected void onDestroy() {
        // The player stops and the timeline pauses when the activity is destroyed.
        super.onDestroy();
        drawPadPlayer.stop();
        progressBar.pause();
    }

    @Override
    protected void hideMenuContentLayout() {
        // Slides the panel 200 dp down over 300 ms and removes its views when the animation ends;
        // menuLayout stays visible but empty.
        int offsetY = ScreenUtils.dp2px(this, 200);

        Animator animator1 = ObjectAnimator.ofFloat(menuLayout, "translationY", 0f, offsetY);
        animator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuLayout.removeAllViews();
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(animator1);
        set.start();
    }

    @Override
    protected void showMenuContent(View view) {
        // Adds the view without removing any panel already there, then slides menuLayout up from
        // 200 dp below over 300 ms.
        menuLayout.addView(view);
        menuLayout.setVisibility(View.VISIBLE);
        int offsetY = ScreenUtils.dp2px(this, 200);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(menuLayout, "translationY", offsetY, 0f);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(animator1);
        set.start();
    }

}
