/*
 * Shows a still image with editable text captions and exports the result as an image. onAttach
 * reads the collage from the arguments. onCreateView then runs loadCollageInfo, which turns the
 * original image, and a mask overlay when the first word's text is black, into scenes. Next
 * initEditor wires the EditController, the preview and the menu, and rebuildVideo plays the scenes
 * with every saved word as a caption. A tap on the preview hit-tests the words shown at the
 * current time; choosing a menu action opens a subtitle or level panel in the bottom container. On
 * confirm, exportVideo captures a bitmap off the main thread and passes its path and the word list
 * to the ResultCallback.
 */
package com.pelvovik.fragment.pipText;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.LevelFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.edit.EditDragView;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.EffectInfo;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.Transition;

import java.util.ArrayList;
import java.util.List;

import app.edit.data.EditController;
import app.edit.data.ParamHandler;

import app.edit.callback.EditorView;
import app.edit.callback.PipController;
import app.edit.callback.PositionListener;

import app.media.BitmapCapture;
import app.media.DialogUtils;
import app.media.EffectCache;
import app.media.TimeUtils;

import app.effect.EffectType2;

/**
 * Subclasses supply only the layout; findView calls below look up pfl_video, vvp_video, drag_word,
 * dbl_view, ll_fragment, menufragment, text_color_picker and linear_container in it, and cast
 * several of them to specific view types.
 */
public abstract class PipTextRootBaseFragment extends BaseFragment implements EditorView,
        PipController, PipTextMenuFragment.PipTextMenuListener {

    private VirtualVideoView videoView;
    private PreviewFrameLayout previewLayout;

    private VirtualVideo virtualVideo;
    /**
     * Holds the scene built from the original image in loadCollageInfo; exports always use it, and
     * the preview uses it only when overlayScenes is empty.
     */
    private final List<Scene> sceneList = new ArrayList<>();
    /**
     * Holds at most the one mask scene added in loadCollageInfo; when non-empty, the preview plays
     * it in place of sceneList.
     */
    private final List<Scene> overlayScenes = new ArrayList<>();
    /**
     * Width divided by height of the preview, set by updateAspectRatio; stays 1 when no original
     * image could be loaded.
     */
    private float aspectRatio = 1.0f;

    private ParamHandler paramHandler;
    private EditController editController;
    private CollageInfo collageInfo;
    /**
     * Read from the "edit" argument; a bundle lacking that key gives false, so true survives only
     * when there are no arguments.
     */
    private boolean editMode = true;

    /**
     * The word chosen by a tap or by setPipIndex; while it is non-null, preview touches do not
     * hit-test again.
     */
    private WordInfoExt selectedWord;

    public PipTextMenuFragment menuFragment;

    /**
     * The panel currently shown in ll_fragment, or null once removeFragment has hidden it.
     */
    private BaseFragment currentFragment;

    private SubtitleNewFragment subtitleFragment;

    private final int messageCode = 100;
    /**
     * Replaced in loadCollageInfo by the collage's own list, which is then handed to paramHandler
     * and scanned again before export.
     */
    private ArrayList<WordInfoExt> addTextList = new ArrayList<>();

    /**
     * Runs on the main thread. The message is posted 200 ms after the view is created, so the
     * preview has a size before it is read. The first word's normalised rect centre is scaled to
     * pixels, e.g. centre (0.5, 0.25) on a 1000x800 preview gives (500, 200), and is treated as a
     * tap.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == messageCode) {
                ArrayList<WordInfoExt> list = paramHandler.getWordList();
                if (null != list && list.size() > 0) {
                    RectF rectF = list.get(0).getShowRectF();
                    Log.e(instanceTag,"handleMessage: "+ rectF +" ");
                    onPositionClicked(previewLayout.getWidth() * rectF.centerX(), previewLayout.getHeight() * rectF.centerY());
                }
            }
        }
    };

    private LevelFragment levelFragment;

    /**
     * Receives the captured image path, null when capture produced none, and the words to save.
     */
    public interface ResultCallback {
        void onResult(String imagePath, ArrayList<WordInfoExt> list);
    }

    public ResultCallback callback;

    @Override
    public void onAttach(Context context) {
        // Runs before onCreateView, so collageInfo is set by the time loadCollageInfo reads it;
        // without the "intent_extra_collections" argument it stays null.
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (null != bundle) {
            collageInfo = bundle.getParcelable("intent_extra_collections");
            editMode = bundle.getBoolean("edit");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Must precede initEditor, because initEditor hands addTextList to paramHandler and builds
        // the preview from the scenes and aspectRatio filled here.
        loadCollageInfo(collageInfo);
        initEditor();
        // Drops any still-pending auto-select message so a recreated view queues only one.
        handler.removeMessages(messageCode);
        handler.sendEmptyMessageDelayed(messageCode, 200);
        return rootView;
    }

    public abstract int getLayoutId();

    /**
     * Only a single-finger touch with nothing selected starts a hit test; returning false leaves
     * the event unconsumed.
     */
    private boolean onPreviewTouch(View v, MotionEvent event) {
        if (selectedWord == null && event.getPointerCount() == 1) {
            selectWordAt(event.getX(), event.getY());
        }
        return false;
    }

    private void initPreviewView() {
        previewLayout = (PreviewFrameLayout) findView(R.id.pfl_video);
        videoView = (VirtualVideoView) findView(R.id.vvp_video);
        // The touch listener sits on the same pfl_video layout whose size later converts tap
        // pixels to normalised coordinates.
        videoView.enableViewBGHolder(true);
        findView(R.id.pfl_video).setOnTouchListener(this::onPreviewTouch);
    }

    /**
     * Builds the ParamHandler and EditController, binds the drag and border views, and routes
     * controller events back into this fragment. The word list must be set before
     * initMenuFragment, because rebuildVideo reads it.
     */
    private void initEditor() {
        paramHandler = new ParamHandler(getContext(), null, null);

        editController = new EditController(getActivity(), this, null, false, false);
        EditDragView imageView = (EditDragView) findView(R.id.drag_word);
        DragBorderLineView dbl_view = (DragBorderLineView) findView(R.id.dbl_view);

        editController.bindViews(imageView, dbl_view, null);

        editController.setFrameListener(new EditController.FrameListener() {
            @Override
            public void onEdit(boolean isPlay) {
                if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE
                        && currentFragment != null) {
                    if (currentFragment instanceof SubtitleNewFragment) {
                        subtitleFragment.refreshEdit();
                    }
                } else {
                    if (isPlay) {
                        showSubtitleMenu(EffectType2.STYLE);
                    }
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onClickPosition(float x, float y) {
                onPositionClicked(x, y);
            }

            @Override
            public void onDelete() {
                editController.cancelSelect();
                if (selectedWord != null) {
                    paramHandler.removeWord(selectedWord);
                    menuFragment.updateLayout(1);
                }
                setLoopEnabled(true);
                if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE
                        && currentFragment.onBackPressed2() == 0) {
                    setLocked(false);
                }
            }

            @Override
            public void onEmptyChanged(boolean isEmpty) {

            }
        });

        paramHandler.setWordList(addTextList);
        // Must run before initMenuFragment, which reads previewLayout, and before rebuildVideo,
        // which returns at once while videoView is null.
        initPreviewView();
        initMenuFragment();
    }

    private void initMenuFragment() {
        menuFragment = PipTextMenuFragment.newInstance();
        menuFragment.setListener(this);
        // The menu lives in the child fragment manager, while bottom panels use the parent
        // manager.
        replaceChildFragment(R.id.menufragment, menuFragment);
        previewLayout.setAspectRatio(aspectRatio);
        rebuildVideo();
    }

    /**
     * commitAllowingStateLoss lets the replace go through even after the host's state is saved, at
     * the cost of it not being restored.
     */
    private void replaceChildFragment(int containerViewId, Fragment targetFragment) {
        FragmentManager supportFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.replace(containerViewId, targetFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Hides the panel rather than removing it, so it stays added to the parent manager. Nulling
     * subtitleFragment makes the next showSubtitleMenu build a new instance, while levelFragment
     * is kept and shown again.
     */
    private void removeFragment() {
        FragmentManager fragmentManager = getParentFragmentManager();
        if (currentFragment != null)
            fragmentManager.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        subtitleFragment = null;
        currentFragment = null;
        findView(R.id.ll_fragment).setVisibility(View.GONE);
    }

    /**
     * Hides whatever panel was current. The given fragment is added to viewId the first time and
     * only shown afterwards, then becomes currentFragment.
     */
    private void showFragment(int viewId, BaseFragment fragment) {
        if (null == fragment) return;
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (!fragment.isAdded()) {
            transaction.remove(fragment);
            transaction.add(viewId, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            transaction.show(fragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
    }

    /**
     * Makes ll_fragment visible and slides it in from the bottom each time a panel is shown.
     */
    private void showBottomFragment(BaseFragment fragment) {
        if (null == fragment) return;
        showFragment(R.id.ll_fragment, fragment);
        findView(R.id.ll_fragment).setVisibility(View.VISIBLE);
        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom);
        findView(R.id.ll_fragment).startAnimation(in);
        currentFragment = fragment;
    }

    /**
     * Rebuilds the whole preview from scratch. It reuses the VirtualVideo through reset(), enables
     * PIP mode and reapplies aspectRatio to both views before adding scenes. A build failure is
     * only logged, leaving the preview empty. It does nothing once onDestroy has nulled videoView.
     */
    private void rebuildVideo() {
        if (videoView == null)
            return;
        if (virtualVideo == null)
            virtualVideo = new VirtualVideo();
        else
            virtualVideo.reset();

        virtualVideo.enablePIPMode(true);
        videoView.reset();
        videoView.setPreviewAspectRatio(aspectRatio);
        previewLayout.setAspectRatio(aspectRatio);
        addScenesToVideo(virtualVideo, false);

        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * With isSave true, the original image scene is used. Otherwise the overlay scene is used when
     * one exists, so with black text the preview shows the mask while the export shows the
     * original. In both cases every saved word's caption is added on top, and sceneList is passed
     * to AnalyzerManager.
     */
    private void addScenesToVideo(VirtualVideo virtualVideo, boolean isSave) {
        if (isSave) {
            for (Scene scene : sceneList) {
                scene.setBackground(Integer.MIN_VALUE);
                virtualVideo.addScene(scene);
            }
        } else {
            if (overlayScenes.size() <= 0) {
                for (Scene scene : sceneList) {
                    scene.setBackground(Integer.MIN_VALUE);
                    virtualVideo.addScene(scene);
                }
            } else {
                for (Scene scene : overlayScenes) {
                    scene.setBackground(Integer.MIN_VALUE);
                    virtualVideo.addScene(scene);
                }
            }
        }
        ArrayList<WordInfoExt> list = paramHandler.getWordListForSave();
        if (list.size() > 0) {
            for (WordInfoExt wordInfo : list) {
                virtualVideo.addSubTemplate(wordInfo.getCaption());
            }
        }
        AnalyzerManager.getInstance().extraMedia(sceneList, false);
    }


    /**
     * The subtitle fragment is created lazily and reused until removeFragment clears it. The panel
     * type is used only when a word is selected.
     */
    private void showSubtitleMenu(EffectType2 type) {
        // Built once with the SDK's UI configuration and wired to this fragment, the ll_fragment
        // container, the shared EditController and the colour picker view.
        if (subtitleFragment == null) {
            UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
            subtitleFragment = SubtitleNewFragment.newInstance(config.mResTypeUrl, config.subUrl, config.fontUrl, config.mMinVerSub, true);
            subtitleFragment.setFixedDuration(true);
            subtitleFragment.setEditorHost(this);
            subtitleFragment.setContainers((ViewGroup) findView(R.id.ll_fragment), null);
            subtitleFragment.setSubtitleController(editController);
            subtitleFragment.setColorPicker((TextColorpickerView) findView(R.id.text_color_picker));
        }
        // With nothing selected, the panel opens without a word to edit, as onNewTextAdd relies on
        // after clearing the selection.
        if (selectedWord != null) {
            subtitleFragment.editWord(selectedWord, type,
                    false);
        }
        showBottomFragment(subtitleFragment);
    }


    /**
     * Only words whose start-to-end range contains the current playback time are candidates,
     * tested from the last list entry down. The tap is normalised by the preview size and rotated
     * back by the word's angle. For example, a tap at (300, 200) on a 600x400 preview becomes
     * (0.5, 0.5) before rotation. A miss resets the menu and clears the selection.
     */
    private void selectWordAt(float x, float y) {

        ArrayList<WordInfoExt> subtitleList = paramHandler.getWordList();
        float time = getCurrentPosition();
        for (int i = subtitleList.size() - 1; i >= 0; i--) {
            WordInfoExt word = subtitleList.get(i);
            if (word.getStart() <= time && word.getEnd() >= time) {
                RectF showRectF = word.getShowRectF();
                // undo the word's rotation so the touch point can be tested against its unrotated rect
                Matrix matrix = new Matrix();
                matrix.setRotate(-word.getAngle(), showRectF.centerX(), showRectF.centerY());
                float[] point = new float[2];
                matrix.mapPoints(point, new float[]{x / previewLayout.getWidth(), y / previewLayout.getHeight()});
                if (showRectF.contains(point[0], point[1])) {
                    // The list index i, not the word id, is what the controller selects.
                    selectedWord = word;
                    editController.select(i, 3002);
                    menuFragment.updateLayout(8);
                    return;
                }
            }
        }
        menuFragment.updateLayout(1);
        clearSelection();
    }

    private void clearSelection() {
        editController.cancelSelect();
        selectedWord = null;
    }

    /**
     * If a subtitle panel exists, the first confirm only sends it a back press and returns; export
     * happens on a later call once removeFragment has cleared it.
     */
    public void exportVideo() {
        if (null != subtitleFragment) {
            subtitleFragment.onBackPressed2();
            return;
        }

        DialogUtils.showLoading(getContext(), getString(R.string.loading));
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            String resultPath = null;

            @Override
            public void onBackground() {

                // Template words have their bubbles recovered again before capture, as
                // loadCollageInfo does on load.
                if (addTextList.size()>0){
                    for (WordInfoExt info:addTextList) {
                        if (info.isTemplate()){
                            info.recoverBubble();
                        }
                    }
                }
                // BitmapCapture builds its own VirtualVideo at aspectRatio and fills it through
                // addScenes, which uses save mode, so the overlay mask is not part of the output.
                resultPath = BitmapCapture.capture(getContext(), aspectRatio, 0,
                        this::addScenes);
            }

            private void addScenes(VirtualVideo virtualVideo) {
                addScenesToVideo(virtualVideo, true);
            }

            // Closes the loading dialog, then reports the path and the current saved word list if
            // a callback is set.
            @Override
            public void onEnd() {
                super.onEnd();
                DialogUtils.dismissLoading();
                if (callback != null) {
                    callback.onResult(resultPath, paramHandler.getWordListForSave());
                }
            }

        });
    }

    /**
     * Taps are ignored while a bottom panel is open with a current fragment.
     */
    private void onPositionClicked(float x, float y) {
        if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE
                && currentFragment != null) {
            return;
        } else {
            selectWordAt(x, y);
        }
    }

    @Override
    public void onNewTextAdd() {
        clearSelection();
        showSubtitleMenu(EffectType2.STYLE);
    }

    @Override
    public void setLocked(boolean isJiugong) {
        removeFragment();
        clearSelection();
        menuFragment.updateLayout(1);
        rebuildVideo();
    }

    @Override
    public void onTextEdit() {
        showSubtitleMenu(EffectType2.STYLE);
    }

    @Override
    public void onTextColor() {
        showSubtitleMenu(EffectType2.STYLE);
    }

    @Override
    public void onTextFlower() {
        showSubtitleMenu(EffectType2.FLOWER);
    }

    @Override
    public void onTextAlign() {
        showSubtitleMenu(EffectType2.POSITION);
    }

    @Override
    public void onTextStyle() {
        showSubtitleMenu(EffectType2.STYLE);
    }

    @Override
    public void onSure() {
        exportVideo();
    }

    @Override
    public void onTextDelete() {
        editController.cancelSelect();
        if (selectedWord != null) {
            paramHandler.removeWord(selectedWord);
            menuFragment.updateLayout(1);
        }
        setLoopEnabled(true);
        if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE
                && currentFragment.onBackPressed2() == 0) {
            setLocked(false);
        }
    }

    @Override
    public IPip getPip() {
        return selectedWord;
    }

    @Override
    public void setPipIndex(int index) {
        ArrayList<WordInfoExt> subtitleList = paramHandler.getWordList();
        for (int i = subtitleList.size() - 1; i >= 0; i--) {
            WordInfoExt word = subtitleList.get(i);
            if (word.getId() == index) {
                selectedWord = word;
                editController.select(i, 3002);
                menuFragment.updateLayout(8);
                return;
            }
        }
        menuFragment.updateLayout(1);
        clearSelection();
    }

    @Override
    public void onTextCopy() {
        //复制
        WordInfoExt selectedClone = selectedWord.copy();
        selectedClone.setId(TimeUtils.generateId());
        selectedClone.setLevel(-1);
        selectedClone.setTimeline(0, 3000);
        selectedClone.refresh(true);
        paramHandler.addWord(selectedClone, false);
    }

    @Override
    public void onTextLevel() {
        //层级
        if (levelFragment == null) {
            levelFragment = LevelFragment.newInstance();

            levelFragment.bindHosts(this, this);
        }
        showBottomFragment(levelFragment);
    }

    @Override
    public void setLoopEnabled(boolean isAddVideo) {
        rebuildVideo();
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Recovers bubbles of template words, then loads the original image. If the first word's text
     * colour equals black, a mask drawable is scaled up to at least the image size and cut to it.
     * For example, with a 500x500 drawable and a 1080x720 image, the drawable is scaled to
     * 1080x720 and the crop keeps all of it. That mask becomes the overlay scene.
     */
    public void loadCollageInfo(CollageInfo sinJigsawInfo) {
        addTextList = sinJigsawInfo.getAddTextList();

        if (addTextList.size() > 0) {
            for (WordInfoExt fileWord : addTextList) {
                if (fileWord.isTemplate()) {
                    fileWord.recoverBubble();
                }
            }
        }
        MediaObject oriMediaObjec = null;
        try {
            oriMediaObjec = new MediaObject(sinJigsawInfo.getAddTextOriginalImageUrl());

            Log.e(instanceTag,"===>: "+oriMediaObjec.getWidth()+"<><>"+oriMediaObjec.getHeight());
            if (addTextList.size()>0&&addTextList.get(0).getCaptionItem().getTextColor() == Color.parseColor("#000000")){
                Bitmap decoded = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pip_text_bg_w);
                Bitmap src = Bitmap.createScaledBitmap(decoded, Math.max(decoded.getWidth(), oriMediaObjec.getWidth()),
                        Math.max(decoded.getHeight(), oriMediaObjec.getHeight()), true);
                // Recycles the decoded bitmap only when scaling produced a separate one, so the
                // bitmap still in use is never recycled.
                if (src != decoded) {
                    decoded.recycle();
                }
                MediaObject maskMedia = new MediaObject(cropBitmap(src,oriMediaObjec.getWidth(),oriMediaObjec.getHeight(),true));

                maskMedia.setClipRectF(new RectF(0f,0f,oriMediaObjec.getWidth(),oriMediaObjec.getHeight()));
                Log.e(instanceTag,"222===>: "+maskMedia.getWidth()+"<><>"+maskMedia.getHeight());
                Scene overlayScene = VirtualVideo.createScene();
                overlayScene.addMedia(maskMedia);

                overlayScenes.add(overlayScene);
            }

        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        if (null != oriMediaObjec) {
            // The collage crop is applied before updateAspectRatio, which prefers the clip rect
            // over the full size.
            oriMediaObjec.setClipRectF(sinJigsawInfo.getAddTextCrop());
            Log.e(instanceTag,"111===>: "+oriMediaObjec.getWidth()+"<><>"+oriMediaObjec.getHeight()+"<><>"+sinJigsawInfo.getAddTextCrop().toString());
            updateAspectRatio(oriMediaObjec);
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(oriMediaObjec);
            sceneList.add(scene);
        }
}

    /**
     * Copies the top-left region of the bitmap, with ph used as the width and pw as the height.
     * The source is recycled only when requested and when a distinct bitmap was returned.
     * Bitmap.createBitmap throws if the region exceeds the source.
     */
    public static Bitmap cropBitmap(Bitmap bitmap,int ph,int pw, boolean isRecycled){
        if (bitmap == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, ph, pw, null, false);
        if (isRecycled && !bitmap.equals(result) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        Log.e("TAG","===>: "+result.getWidth()+"<><>"+result.getHeight());
        return result;
    }
    /**
     * Uses the clip rect when its width is non-zero, else the media size, and swaps the sides when
     * checkIsLandRotate reports a rotation. A clip of 1200x800 gives 1.5, or about 0.667 when
     * rotated.
     */
    private void updateAspectRatio(MediaObject oriMediaObjec) {
        if (oriMediaObjec.getClipRectF().width() != 0) {
            if (oriMediaObjec.checkIsLandRotate()) {
                aspectRatio = oriMediaObjec.getClipRectF().height() / oriMediaObjec.getClipRectF().width();
            } else {
                aspectRatio = oriMediaObjec.getClipRectF().width() / oriMediaObjec.getClipRectF().height();
            }
        } else {
            if (oriMediaObjec.checkIsLandRotate()) {
                aspectRatio = (float) oriMediaObjec.getHeight() / (float) oriMediaObjec.getWidth();
            } else {
                aspectRatio = (float) oriMediaObjec.getWidth() / (float) oriMediaObjec.getHeight();
            }
        }
    }

    @Override
    public void refreshPreview() {

    }


    @Override
    public VirtualVideoView getEditor() {
        return videoView;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return virtualVideo;
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public ImageView getPreviewImage() {
        return null;
    }

    @Override
    public FrameLayout getContainer() {
        return (FrameLayout) findView(R.id.linear_container);
    }

    @Override
    public Scene getCurrentScene() {
        return null;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public void setTitle(String newTitle) {

    }

    @Override
    public void onSeekTo(int pos, boolean clearPlay) {

    }

    @Override
    public boolean isPlayable() {
        return false;
    }

    @Override
    public boolean isInside(float x, float y) {
        return true;
    }

    @Override
    public int[] getLocation() {
        return new int[0];
    }

    @Override
    public boolean isSceneValid(int index) {
        return true;
    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void updateBounds(boolean seek, int[] timeRang) {

    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    @Override
    public void showShelter() {

    }

    @Override
    public void selectScene(int position) {

    }

    @Override
    public ParamHandler getParamHandler() {
        return paramHandler;
    }

    @Override
    public List<Scene> getSceneList() {
        return sceneList;
    }

    @Override
    public List<CollageInfo> getCollages() {
        return null;
    }

    @Override
    public int getSceneNum() {
        return 0;
    }

    @Override
    public void setScale(float position) {

    }

    @Override
    public void setSceneText(int index, String path) {

    }

    @Override
    public void refreshTimeline() {

    }

    @Override
    public void seekToIndex(int scheduleIndex) {

    }

    @Override
    public void updateRange(int startTime, int endTime, int animateDuration) {

    }

    @Override
    public void setTrimMode(boolean isLock) {

    }

    @Override
    public void setTransitions(ArrayList<Transition> arrayList) {

    }

    @Override
    public void setMuted(boolean isMute) {

    }

    @Override
    public boolean applyEffect(EffectInfo effectInfo, String effectAudio, boolean first) {
        return false;
    }

    @Override
    public int getCurrentPosition() {
        if (videoView != null)
            return TimeUtils.toMilliseconds(videoView.getCurrentPosition());
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        EffectCache.getInstance().clear();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void registerPositionListener(PositionListener listener) {
    }

    @Override
    public void unregisterPositionListener(PositionListener listener) {
    }


    @Override
    public int onBackPressed2() {
        return super.onBackPressed2();
    }

}
