/*
 * Drives a mask editing panel that attaches a MaskObject to one target: either the first media of
 * the current scene or the media of a collage (picture-in-picture) item, and the collage wins
 * whenever collageInfo is set. Panel controls (mask type list, feather and edge seek bars, edge
 * colour picker, invert button) write into the fields feather, edgeSize, edgeColor and invert, and
 * each edit goes through applyKeyFrame into EditDataHelper. A MaskView laid over the editor
 * container lets the user drag the mask, and onGetPosition redraws it from keyframes interpolated
 * at the playhead. The host must be attached, given callbacks through bindCallbacks, and given a
 * target through reset or setCollageInfo. The back press writes the target back and clears the
 * overlay.
 */
package com.pelvovik.fragment.mask;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.MaskAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.MaskManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MaskConfig;
import com.pelvovik.model.MaskInfo;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.mask.MaskRender;
import com.pelvovik.ui.mask.MaskView;
import com.vecore.BaseVirtual;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MaskObject;
import com.vecore.models.MediaObject;
import com.vecore.models.Scene;
import com.vecore.models.caption.CaptionExtObject;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;
import com.dalrivio.camera.utils.MediaPathUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.edit.data.EditDataHelper;
import app.edit.data.EditController;

import app.edit.callback.PositionListener;
import app.edit.callback.EditorView;

import app.media.TimeUtils;
import app.media.PathUtils2;
import app.media.CanvasSizeUtils;

import app.sort2.SortCallback;

public class MaskFragment extends BaseFragment implements PositionListener {

    /**
     * Formats slider values with at most one decimal, so labels show rounded values: 0.07 is shown
     * as "0.1".
     */
    private final DecimalFormat percentFormat = new DecimalFormat("#.#");
    /**
     * Tolerance in seconds used by findNearestKeyFrame, so a keyframe up to 0.1 s after the
     * playhead still counts as a candidate.
     */
    private final float epsilon = 0.1F;
    private LinearLayout emergenceLayout, sizeLayout, colorLayout;
    private DragBorderLineView borderLineView;
    private TextView emergenceValueText, thicknessValueText;
    private TextView applyAllButton;
    private EditorView editorHost;
    private RecyclerView maskTypeList;
    private MaskAdapter maskAdapter;
    private MaskView maskView;
    private ActivityResultLauncher<SelectMediaContract.SelectMediaInput> mediaPickerLauncher;


    /**
     * Mask being edited; refreshMaskUi reloads it from the target's media, or creates a "none"
     * mask when that media has none.
     */
    private MaskObject maskObject;

    private LinearLayout fragmentContainer;
    private BaseFragment child;
    private TextFragment textFragment;
    private ColorDragView colorDragView;
    private ExtSeekBar2 emergenceSeekBar;
    private ExtSeekBar2 thicknessSeekBar;
    /**
     * Scene target, taken from the scene's first media in reset; ignored while collageInfo is
     * non-null.
     */
    private MediaObject mediaObject;
    /**
     * Collage target; when set it takes precedence over mediaObject in every method.
     */
    private CollageInfo collageInfo;
    private Scene scene;
    /**
     * Created in initPanel; applyKeyFrame uses it to store each keyframe on the collage or scene
     * media.
     */
    private EditDataHelper keyFrameEditor;
    private EditController paramsProvider;

    //蒙版相关
    private float feather = 1.0f;//蒙版 羽化


    //描边相关
    private float edgeSize = 0.0f;
    /**
     * Edge colour as a colour int; refreshMaskUi sets it to black for a newly created mask.
     */
    private int edgeColor = 0;

    private boolean invert = false;
    /**
     * Set by any edit; when still false at back press or pad pause, the param handler is told
     * nothing changed, and onHiddenChanged clears it on re-show.
     */
    private boolean changed = false;
    private ShapeFragment shapeFragment;
    /**
     * True when the target media was not shown by a rect; the back press then writes its four
     * corner points back.
     */
    private boolean showRectMode = false;
    /**
     * Set in setupMaskList and reused in onHiddenChanged so the reloaded mask list matches the
     * layout's mode.
     */
    private boolean padMode = false;//是否是pad模式


    public MaskFragment() {
    }

    public static MaskFragment newInstance() {
        return new MaskFragment();
    }

    /**
     * The shape picker instance is created once and kept; removeFragment only hides it, so
     * switchFragment shows it again on later visits.
     */
    private void setupShapeFragment() {
        if (shapeFragment == null) {
            shapeFragment = ShapeFragment.newInstance();
        }
        shapeFragment.setListener(new SortCallback() {

            @Override
            public boolean validate(ISortApi bean, ICategoryApi shapeInfo) {
                // A shape counts as selected when the current mask media path contains the shape
                // file's name; a mask without a path never matches.
                if (maskObject != null && maskObject.getMediaPath() != null) {
                    String path = PathUtils2.getFileName(shapeInfo.getFile());
                    if (path != null) {
                        return maskObject.getMediaPath().contains(path);
                    }
                }
                return false;
            }

            @Override
            public void commit(ISortApi bean, ICategoryApi shapeInfo) {
                // A null config from parsing means the shape could not be used, so a generic error
                // message is shown instead.
                MaskConfig maskConfig = MaskManager.getInstance().parsing(shapeInfo);
                if (maskConfig != null) {
                    applyMaskMedia(maskConfig.getMediaPath(), maskConfig.isRepeat());
                } else {
                    showMessage(getString(R.string.unknown_mistake));
                }
            }

            @Override
            public void reset() {
                // Resetting the shape opens the media picker, and its result arrives in
                // onMediaPicked.
                mediaPickerLauncher.launch(new SelectMediaContract.SelectMediaInput(0, false));
            }

            @Override
            public void cancel() {
                removeFragment();
            }
        });
        switchFragment(shapeFragment);
    }

    /**
     * In showRectMode, centres the collage media in a box 60% of the container's short fit while
     * keeping the media's aspect. Example: container 16:9 (1.778) with square media, so
     * containerAspect > mediaAspect. Width = 1 × 0.6 / 1.778 = 0.3375 and left = 0.33125, giving
     * rect (0.331, 0.2, 0.669, 0.8). That rect is 60% of the height and visually square. A 9:16
     * container with square media takes the else branch and gets a 0.3375 high band across 0.2–0.8
     * of the width.
     */
    private void applyCollageMedia(CollageInfo info) {
        if (info != null && editorHost != null) {
            MediaObject mediaObject = info.getMediaObject();
            if (showRectMode) {
                View container = editorHost.getContainer();
                float containerAspect = container.getWidth() * 1F / container.getHeight();
                float mediaAspect = mediaObject.getWidth() * 1F / mediaObject.getHeight();
                if (containerAspect > mediaAspect) {
                    float width = mediaAspect * 0.6f / containerAspect;
                    float left = (1 - width) / 2f;
                    float right = left + width;
                    mediaObject.setShowRectF(new RectF(left, 0.2F, right, 0.8F));
                } else {
                    float height = 0.6f / mediaAspect * containerAspect;
                    float top = (1 - height) / 2f;
                    float bottom = top + height;
                    mediaObject.setShowRectF(new RectF(0.2F, top, 0.8F, bottom));
                }
            }
            // Pushes the changed collage media to the editor video even when the rect was left as
            // is.
            editorHost.getEditorVideo().updatePip(mediaObject);

        }
    }

    private void setupTextFragment() {
        if (textFragment == null) {
            textFragment = TextFragment.newInstance();
        }
        // The fragment instance is kept, but without a mask it is neither wired nor shown.
        if (maskObject == null) {
            return;
        }
        textFragment.setListener(new TextFragment.MaskHost() {
            @Override
            public void cancel() {
                removeFragment();
            }

            @Override
            public VirtualVideoView getVirtualView() {
                return editorHost.getEditor();
            }

            @Override
            public VirtualVideo getVirtualVideo() {
                return editorHost.getEditorVideo();
            }

            @Override
            public EditController getEditView() {
                return paramsProvider;
            }

            @Override
            public void onVideoPause() {
                editorHost.onVideoPause();
            }

            // Reattaches the mask to the same media that applyMaskMedia targets, so text edits
            // made in the child become visible.
            @Override
            public void refresh() {
                MediaObject mediaObject = null;
                if (collageInfo != null) {
                    mediaObject = collageInfo.getMediaObject();
                } else if (scene != null) {
                    // Scene media is always the first item of the scene, matching reset and
                    // applyMaskMedia.
                    mediaObject = scene.getAllMedia().get(0);
                }
                if (mediaObject != null) {
                    mediaObject.setMaskObject(maskObject, false);
                }
            }

            @Override
            public void commitChanges() {
                seekToMaskRange();
            }

            @Override
            public int[] getTime() {
                return editorHost.getLocation();
            }

            @Override
            public MaskObject getMask() {
                return maskObject;
            }
        });
        switchFragment(textFragment);
    }


    private String formatValue(float value) {
        return percentFormat.format(value);
    }

    /**
     * Prompt type 5 is used for a collage target and 1 for scene media. Order matters: views must
     * be bound before setupMaskList uses maskTypeList, and the adapter must exist before
     * refreshMaskUi and setupMaskView read its position.
     */
    private void initPanel() {
        if (collageInfo != null) {
            editorHost.getParamHandler().setPrompt(getString(R.string.prompt_adjust_mask), 5);
        } else if (mediaObject != null) {
            editorHost.getParamHandler().setPrompt(getString(R.string.prompt_adjust_mask), 1);
        }

        keyFrameEditor = new EditDataHelper(editorHost);

        bindViews();
        setupMaskList();
        applyCollageMedia(collageInfo);
        refreshMaskUi();
    }

    private void registerMediaPicker() {
        // Registered in onCreateView, before the first use; every picked list goes to
        // onMediaPicked.
        mediaPickerLauncher = registerForActivityResult(new SelectMediaContract(), list -> {
            onMediaPicked(list);
        });
    }

    /**
     * Clears the editor container so the mask view is its only child. The view is built once, with
     * listeners that pause playback on touch and turn drags into keyframes, and later calls only
     * re-add it. The renderer of the selected mask type is initialised with the target's
     * normalised content rect, the container's pixel rect and the negated show angle.
     */
    private void setupMaskView() {
        FrameLayout container = editorHost.getContainer();
        if (maskView == null) {
            container.removeAllViews();

            maskView = new MaskView(getContext(), null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            maskView.setLayoutParams(params);
            maskView.setListener(new MaskView.OnMaskListener() {
                @Override
                public void onDown() {
                    editorHost.onVideoPause();
                }

                @Override
                public void onChange(MaskObject.KeyFrame keyFrame) {
                    changed = true;
                    applyKeyFrame(keyFrame);
                }
            });
            container.addView(maskView);
        } else {
            container.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            maskView.setLayoutParams(params);
            container.addView(maskView);
        }


        MaskInfo maskInfo = maskAdapter.getMask(maskAdapter.getCurrentPosition2());
        if (maskInfo != null) {
            MaskRender maskRender = maskInfo.getMaskRender();
            if (maskRender != null) {
                RectF contentRect = new RectF();
                int angle;
                if (collageInfo != null) {
                    MediaObject collageMediaObject = collageInfo.getMediaObject();
                    contentRect.set(collageMediaObject.getShowRectF());
                    angle = -collageMediaObject.getShowAngle();
                } else {
                    RectF showRectF = mediaObject.getShowRectF();
                    // With no usable show rect, fits the media into the container. Example: media
                    // 16:9 (1.778) in a square container gives ratio 0.5625 and top 0.21875, so
                    // the rect is (0, 0.219, 1, 0.781). A taller media takes the else branch and
                    // gets side margins instead.
                    if (showRectF == null || showRectF.isEmpty()) {
                        float mediaAspect = mediaObject.getWidth() * 1F / mediaObject.getHeight();
                        float containerAspect = container.getWidth() * 1F / container.getHeight();
                        if (mediaAspect > containerAspect) {
                            float ratio = containerAspect / mediaAspect;
                            float top = (1.0F - ratio) / 2F;
                            float bottom = 1.0F - top;
                            showRectF = new RectF(0, top, 1, bottom);
                        } else {
                            float ratio = mediaAspect / containerAspect;
                            float left = (1.0F - ratio) / 2F;
                            float right = 1.0F - left;
                            showRectF = new RectF(left, 0, right, 1);
                        }
                    }
                    contentRect.set(showRectF);
                    angle = -mediaObject.getShowAngle();
                }
                RectF viewRect = new RectF(0, 0, container.getWidth(), container.getHeight());
                maskRender.init(contentRect, viewRect, angle);
                maskRender.setDragBorderLineView(borderLineView);
            }

            // The renderer is set even when it is null, which replaces any previous one on the
            // reused view.
            maskView.setMaskRender(maskRender);
        }
    }

    private void setupMaskList() {
        padMode = false;
        // On pad the layout manager is not set here; on phone the list scrolls horizontally and
        // centres the picked item.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            padMode = true;
        } else {
            maskTypeList.setLayoutManager(new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        }

        maskAdapter = new MaskAdapter(Glide.with(this), hostContext);

        maskAdapter.setOnItemClickListener((position, obj) -> onMaskSelected(position, (MaskInfo) obj));

        // The list content depends on padMode, so padMode is set first.
        maskAdapter.setMasks(MaskManager.getInstance().getMaskList(requireContext(), padMode));
        maskTypeList.setAdapter(maskAdapter);
    }

    private void bindViews() {
        emergenceLayout = findView(R.id.ll_emergence);
        sizeLayout = findView(R.id.ll_size);
        colorLayout = findView(R.id.ll_color);
        fragmentContainer = findView(R.id.fragment);
        maskTypeList = findView(R.id.mask_type);

        // prompt value labels
        emergenceValueText = findView(R.id.tv_emergence);
        thicknessValueText = findView(R.id.tv_thickness);

        emergenceSeekBar = findView(R.id.sbar_emergence);
        // emergence
        emergenceSeekBar.setHidePrompt();
        // Feather is progress / 100, e.g. progress 50 gives 0.5 and the label "0.5".
        emergenceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            long lastTime = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    feather = (progress * 1.0f / 100) * 1.0f;
                    emergenceValueText.setText(formatValue(feather));
                    // Refresh during dragging depends on the time check against lastTime; the
                    // stop-tracking callback always refreshes once more, so the final value is
                    // applied.
                    if (System.currentTimeMillis() - lastTime > 100L) {
                        requestRefresh();

                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                requestRefresh();

            }

        });

        thicknessSeekBar = findView(R.id.sbar_thickness);
        thicknessSeekBar.setHidePrompt();
        // seekBar
        thicknessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    // Edge size is progress / 100, e.g. 30 gives 0.3. Unlike feather, every user
                    // change refreshes at once.
                    edgeSize = (progress  * 1.0f / 100) * 1.0f;
                    thicknessValueText.setText(formatValue(edgeSize));
                    requestRefresh();
                }
            }
        });
        colorDragView = findView(R.id.color);
        colorDragView.setShowSelect(true);
        colorDragView.setColorChangedListener(this::onColorPicked);
    }

    /**
     * Applies the current slider, colour and invert values through a fresh keyframe whose time is
     * -1 rather than a playhead time. Its size and center come from the keyframe's defaults, not
     * from the mask view.
     */
    private void requestRefresh() {
        changed = true;
        MaskObject.KeyFrame keyframe = new MaskObject.KeyFrame();
        keyframe.setAtTime(-1);
        applyKeyFrame(keyframe);
    }

    /**
     * Hides the child instead of removing it, so its instance stays added and later switchFragment
     * calls just show it.
     */
    private void removeFragment() {
        if (child != null) {
            getChildFragmentManager().beginTransaction().hide(child).commitAllowingStateLoss();
        }
        child = null;
        fragmentContainer.setVisibility(View.GONE);
    }

    /**
     * Hides the current child and shows the new one in R.id.fragment, adding it only if not added
     * yet. commitAllowingStateLoss avoids an exception when this runs after state is saved. child
     * always ends up as the fragment now shown; a null fragment changes nothing.
     */
    private void switchFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (child != null) {
            transaction.hide(child);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.remove(fragment);
            transaction.add(R.id.fragment, fragment).show(fragment);
        }
        transaction.commitAllowingStateLoss();
        fragmentContainer.setVisibility(View.VISIBLE);
        child = fragment;
    }

    /**
     * Empty or null results are ignored. Center and size are reset before applying, so the new
     * picture starts unscaled at the centre. The mask is then named after the selected type, and
     * the portrait flag is set only for the "portrait" type.
     */
    private void onMediaPicked(List<String> list) {
        if (list != null && list.size() > 0) {
            if (maskObject != null) {
                maskObject.setCenter(0, 0);
                maskObject.setSize(1, 1);
            }
            applyMaskMedia(list.get(0), false);
            if (maskObject != null) {
                MaskInfo maskInfo = maskAdapter.getMask(maskAdapter.getCurrentPosition2());
                if (maskInfo != null) {
                    String coreName = maskInfo.getCoreName();
                    maskObject.setName(coreName);
                    maskObject.setPortrait("portrait".equals(coreName));
                }
            }
        }
    }

    /**
     * Rebuilds the mask for a newly tapped type. All option rows are hidden first and re-shown per
     * type. Index 5 disables the invert button, and only indexes above 0 other than 5 show the
     * feather row. A type not yet registered (id 0) is initialised through MaskManager and sized
     * only if that succeeds. A registered type just takes its id and the default size from
     * computeDefaultSize.
     */
    private void onMaskSelected(int position, MaskInfo maskInfo) {
        editorHost.onVideoPause();
        changed = true;
        emergenceLayout.setVisibility(View.GONE);
        sizeLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        if (position > 0) {
            if (position == 5) {
                applyAllButton.setEnabled(false);
            } else {
                applyAllButton.setEnabled(true);
                emergenceLayout.setVisibility(View.VISIBLE);
            }
        } else {
            applyAllButton.setEnabled(true);
        }
        //判断新蒙版是否还要更新
        String coreName = maskInfo.getCoreName();
        maskObject.setName(coreName);
        int id = MaskManager.getInstance().getRegistered(coreName);
        if (id == 0) {
            Context context2 = getContext();
            if (context2 != null) {
                if (MaskManager.getInstance().init(context2, coreName, maskObject)) {
                    float[] defaultSize = computeDefaultSize();
                    maskObject.setSize(defaultSize[0], defaultSize[1]);
                }
            }
        } else {
            maskObject.setMaskId(id);
            float[] defaultSize = computeDefaultSize();
            maskObject.setSize(defaultSize[0], defaultSize[1]);
        }
        //显示矩形调节位置
        if ("Rectangle".equals(coreName) || "Quadrilateral".equals(coreName)) {
            sizeLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.VISIBLE);
        }

        //显示文字编辑tab
        if ("text".equals(coreName)) {
            maskObject.setMediaPath(null);
            emergenceLayout.setVisibility(View.GONE);
            setupTextFragment();
        } else {
            // Leaving a text mask drops its caption objects and rebuilds the text mask with null,
            // so no old text remains under the new type.
            CaptionExtObject caption = maskObject.getCaption();
            if (caption != null) {
                caption.removeListLiteObject();
                editorHost.getEditor().refresh();
                maskObject.buildTextMask((String) null);
            }
            //显示形状选择
            if ("shape".equals(coreName)) {
                if (maskObject == null || maskObject.getMediaPath() == null) {
                    emergenceLayout.setVisibility(View.GONE);
                }
                setupShapeFragment();
            } else if ("portrait".equals(coreName)) {
                // Portrait masks need a picture, so the picker opens, and onMediaPicked finishes
                // the setup.
                mediaPickerLauncher.launch(new SelectMediaContract.SelectMediaInput(2, false));
            } else {
                maskObject.setMediaPath(null);
            }
        }

        // The view is rebuilt for the new type first. Its keyframe then takes the mask's size and
        // center and is applied, so the stored keyframe matches what is drawn.
        setupMaskView();
        MaskObject.KeyFrame keyframe = maskView.getKeyFrame();
        if (keyframe != null) {
            if (maskObject != null) {
                keyframe.setSize(maskObject.getSize());
                keyframe.setCenter(maskObject.getCenter());
            }

            applyKeyFrame(keyframe);
        } else {
            keyframe = new MaskObject.KeyFrame();
            keyframe.setAtTime(-1);
            applyKeyFrame(keyframe);
        }
        // Redraws for the playhead and scrolls the list so the tapped item is in view.
        onGetPosition(editorHost.getCurrentPosition());
        maskTypeList.smoothScrollToPosition(position);
    }

    private void onColorPicked(int color, int alpha) {
        edgeColor = color;
        requestRefresh();
    }

    private void onConfirmClick(View v) {
        onBackPressed2();
    }

    /**
     * The applyAllButton is used as this invert toggle, and the new flag is applied through
     * requestRefresh.
     */
    private void onInvertClick(View v) {
        invert = !invert;
        requestRefresh();
    }

    /**
     * 应用蒙版到素材
     */
    private void applyMaskMedia(String path, boolean bRepeat) {
        // Swaps the mask picture on the target media and re-applies the panel's feather, edge and
        // invert values. The mask size follows the picture aspect with the longer side scaled.
        // Example: a 1920×1080 picture (1.778) with maxSide 1 gives size (1.778, 1), and a
        // 1080×1920 one gives (1, 1.778). With a live renderer, maxSide is the current size's
        // larger side.
        editorHost.onVideoPause();

        MediaObject mediaObject = null;
        int mediaTime = 0;
        if (collageInfo != null) {
            mediaObject = collageInfo.getMediaObject();
            // The seek target is 50 past the clip's start, a point inside the clip rather than on
            // its first position.
            mediaTime = collageInfo.getStart() + 50;
        } else if (scene != null) {
            mediaObject = scene.getAllMedia().get(0);
            mediaTime = editorHost.getLocation()[0] + 50;
        }

        if (mediaObject == null) {
            return;
        }

        // Paths in a form that needs resolving are turned into a usable file path before they are
        // stored on the mask.
        if (MediaPathUtils.needsResolve(path)) {
            path = MediaPathUtils.resolvePath(getContext(), path);
        }

        if (maskObject == null) {
            maskObject = new MaskObject(path);
        } else {
            // A mask that had no picture before starts from size 1×1.
            if (TextUtils.isEmpty(maskObject.getMediaPath())) {
                maskObject.setSize(1, 1);
            }
            maskObject.setMediaPath(path);
        }
        try {
            // Opening the path as a MediaObject both reads the picture size and checks the file.
            // InvalidArgumentException clears the path and hides the feather row.
            MediaObject tempMedia = new MediaObject(path);
            float aspectRatio = tempMedia.getWidth() * 1.0F / tempMedia.getHeight();
            float maxSide = 1f;
            if (maskView != null && maskView.getMaskRender()!=null){
                maxSide = maskObject.getSize().max();
            }

            if (aspectRatio > 1f) {
                maskObject.setSize(aspectRatio * maxSide, maxSide);
            } else {
                maskObject.setSize(maxSide, maxSide / aspectRatio);
            }
            emergenceLayout.setVisibility(View.VISIBLE);
        } catch (InvalidArgumentException e) {
            maskObject.setMediaPath(null);
            emergenceLayout.setVisibility(View.GONE);
        }
        maskObject
                .setInvert(invert)
                .setEdgeColor(edgeColor)
                .setEdgeSize(edgeSize)
                .setFeather(feather)
                .setRepeat(bRepeat);

        mediaObject.setMaskObject(maskObject, false);
        mediaObject.refresh();
        editorHost.onSeekTo(mediaTime, true);
        onGetPosition(editorHost.getCurrentPosition());
    }

    /**
     * Stamps the panel's feather, edge and invert values on the keyframe and stores it on the
     * target. Scene media that has an empty show rect first takes its core show rect, and its mask
     * takes the keyframe's center and size. When the scene background uses the same media path and
     * the scene tag is an ExtSceneParam, the blurred background is updated too.
     */
    private void applyKeyFrame(MaskObject.KeyFrame keyframe) {
        if (keyframe == null) {
            return;
        }
        keyframe.setInvert(invert)
                .setEdgeColor(edgeColor)
                .setEdgeSize(edgeSize)
                .setFeather(feather);
        changed = true;
        if (collageInfo != null) {
            keyFrameEditor.updateCollageKeyFrame(collageInfo, keyframe, true);
            collageInfo.getMediaObject().refresh();
        } else if (mediaObject != null) {
            if (mediaObject.getShowRectF().isEmpty()) {
                RectF coreShowRectF = mediaObject.getCoreShowRectF();
                mediaObject.setShowRectF(coreShowRectF);
            }
            mediaObject.getMaskObject().setCenter(keyframe.getCenter());
            mediaObject.getMaskObject().setSize(keyframe.getSize());
            keyFrameEditor.updateMediaKeyFrame(mediaObject, keyframe, editorHost.getLocation(), true);
            if (scene != null && scene.getBackground() != null) {
                //模糊类型画面
                if (scene.getBackground().getMediaPath().equals(mediaObject.getMediaPath())) {
                    Object tag = scene.getTag();
                    if (tag instanceof ExtSceneParam) {
                        ExtSceneParam param = (ExtSceneParam) tag;
                        TimeUtils.updateBlurBackground(mediaObject, scene.getBackground(),
                                param.getBgBlur(),
                                editorHost.getContainer().getWidth(), editorHost.getContainer().getHeight());
                    }
                }
            }
        }
    }

    /**
     * Sets the mask view to the keyframe at timelinePos, which is relative to the target's start
     * and converted to seconds. Keys must be ascending by time. Example: keys at 0, 2, 4 s and
     * position 3 s give start = 2 s, end = 4 s, ratio = (3−2)/(4−2) = 0.5. Past the last key, the
     * last key is shown. Before the first key, start equals end, and the division by zero gives a
     * negative infinity, so the view is left as is.
     */
    private void applyInterpolatedKeyframe(int timelinePos, List<MaskObject.KeyFrame> keys) {
        if (keys == null || keys.size() <= 0) {
            // Without keyframes the view shows the mask's own values plus the panel's edge and
            // feather.
            MaskObject.KeyFrame keyframe = new MaskObject.KeyFrame();
            keyframe.setSize(maskObject.getSize())
                    .setAngle(maskObject.getAngle())
                    .setCornerRadius(maskObject.getCornerRadius())
                    .setPointFList(maskObject.getPointFList())
                    .setEdgeSize(edgeSize)
                    .setEdgeColor(edgeColor)
                    .setFeather(feather)
                    .setCenter(maskObject.getCenter());

            maskView.setKeyframe(keyframe);
            return;
        }
        MaskObject.KeyFrame start = keys.get(0);
        MaskObject.KeyFrame end = null;
        for (MaskObject.KeyFrame keyframe : keys) {
            if (keyframe.getAtTime() > TimeUtils.toSeconds(timelinePos)) {
                end = keyframe;
                break;
            } else {
                start = keyframe;
            }
        }
        if (end == null) {
            maskView.setKeyframe(start);
            return;
        }
        float ratio = (TimeUtils.toSeconds(timelinePos) - start.getAtTime()) / (end.getAtTime() - start.getAtTime());
        if (ratio < 0f || ratio > 1f) {
            return;
        }
        MaskObject.KeyFrame keyframe = new MaskObject.KeyFrame();

        BaseVirtual.SizeF endSize = end.getSize();
        BaseVirtual.SizeF startSize = start.getSize();
        keyframe.setSize((endSize.getWidth() - startSize.getWidth()) * ratio + startSize.getWidth(),
                (endSize.getHeight() - startSize.getHeight()) * ratio + startSize.getHeight());

        float startAngle = start.getAngle();
        keyframe.setAngle((end.getAngle() - startAngle) * ratio + startAngle);

        PointF startCenter = start.getCenter();
        PointF endCenter = end.getCenter();
        keyframe.setCenter((endCenter.x - startCenter.x) * ratio + startCenter.x, (endCenter.y - startCenter.y) * ratio + startCenter.y);

        float cornerRadius = start.getCornerRadius();
        keyframe.setCornerRadius((end.getCornerRadius() - cornerRadius) * ratio + cornerRadius);

        float startFeather = start.getFeather();
        keyframe.setFeather((end.getFeather() - startFeather) * ratio + startFeather);
        // Invert is taken from the start key and the edge colour from the panel field; neither is
        // interpolated.
        keyframe.setInvert(start.isInvert());

        float startEdgeSize = start.getEdgeSize();
        keyframe.setEdgeSize((end.getEdgeSize() - startEdgeSize) * ratio + startEdgeSize);
        keyframe.setEdgeColor(edgeColor);

        List<PointF> startPointFList = start.getPointFList();
        List<PointF> exitPointFList = end.getPointFList();
        // The four quad points are interpolated only when both keys carry at least four. Otherwise
        // the start list is used if it has four, and the end list in any other case.
        if (startPointFList != null && startPointFList.size() >= 4 && exitPointFList != null && exitPointFList.size() >= 4) {
            ArrayList<PointF> pointFList = new ArrayList<>();
            PointF start0 = startPointFList.get(0);
            PointF end0 = exitPointFList.get(0);
            pointFList.add(new PointF((end0.x - start0.x) * ratio + start0.x, (end0.y - start0.y) * ratio + start0.y));

            PointF start1 = startPointFList.get(1);
            PointF end1 = exitPointFList.get(1);
            pointFList.add(new PointF((end1.x - start1.x) * ratio + start1.x, (end1.y - start1.y) * ratio + start1.y));

            PointF start2 = startPointFList.get(2);
            PointF end2 = exitPointFList.get(2);
            pointFList.add(new PointF((end2.x - start2.x) * ratio + start2.x, (end2.y - start2.y) * ratio + start2.y));

            PointF start3 = startPointFList.get(3);
            PointF end3 = exitPointFList.get(3);
            pointFList.add(new PointF((end3.x - start3.x) * ratio + start3.x, (end3.y - start3.y) * ratio + start3.y));
            keyframe.setPointFList(pointFList);
        } else if (startPointFList != null && startPointFList.size() >= 4) {
            keyframe.setPointFList(startPointFList);
        } else {
            keyframe.setPointFList(exitPointFList);
        }
        maskView.setKeyframe(keyframe);

    }

    /**
     * keys[0] is always a candidate, while later keys more than epsilon after the position are
     * skipped. The closest remaining key by absolute time wins, and ties keep the earlier one.
     * Example: keys at 0, 1, 2 s and position 1.95 s keep 2 s (2.0 ≤ 2.05), so key 2 is picked. At
     * position 1.5 s, key 2 is skipped and key 1 wins. Null or empty input returns null.
     */
    private MaskObject.KeyFrame findNearestKeyFrame(List<MaskObject.KeyFrame> keys, float timelinePos) {
        MaskObject.KeyFrame nearest = null;
        if (keys == null || keys.size() <= 0) {
            return nearest;
        }
        nearest = keys.get(0);
        int size = keys.size();
        for (int i = 1; i < size; i++) {
            MaskObject.KeyFrame keyFrame = keys.get(i);
            if (keyFrame.getAtTime() > timelinePos + epsilon) {
                continue;
            }
            float diff = Math.abs(keyFrame.getAtTime() - timelinePos);
            float nearestDiff = Math.abs(nearest.getAtTime() - timelinePos);
            if (diff < nearestDiff) {
                nearest = keyFrame;
            }
        }
        return nearest;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorView; any other context fails here with a
        // ClassCastException.
        editorHost = (EditorView) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        registerMediaPicker();
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_mask, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_mask, container, false);
        }
        // The listener registered here is removed in onDestroy.
        editorHost.registerPositionListener(this);
        findView(R.id.btnSure).setOnClickListener(this::onConfirmClick);

        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_mask);

        // This button acts as the invert toggle, labelled with the reverse string. It starts
        // disabled, and onMaskSelected enables it.
        applyAllButton = findView(R.id.btnApplyAll);
        applyAllButton.setVisibility(View.VISIBLE);
        applyAllButton.setText(getString(R.string.reverse));


        Drawable drawable = ResourcesCompat.getDrawable(hostContext.getResources(), R.drawable.ic_mask_intercept, null);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        applyAllButton.setCompoundDrawables(drawable, null, null, null);
        applyAllButton.setEnabled(false);
        applyAllButton.setOnClickListener(this::onInvertClick);

        initPanel();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editorHost.unregisterPositionListener(this);
    }

    @Override
    public void onGetPosition(int position) {
        if (!active) {
            return;
        }
        if (collageInfo == null && mediaObject == null) {
            editorHost.getContainer().removeAllViews();
            return;
        }
        if (maskView == null || maskObject == null) {
            return;
        }
        if (collageInfo == null) {
            int pos = position - editorHost.getLocation()[0];
            applyInterpolatedKeyframe(pos, maskObject.getFrameList());
            maskView.setHide(false);
        } else {
            if (collageInfo.getStart() > position || collageInfo.getEnd() < position) {
                maskView.setHide(true);
            } else {
                maskView.setHide(false);
                int pos = position - new int[]{collageInfo.getStart(), collageInfo.getEnd()}[0];
                applyInterpolatedKeyframe(pos, maskObject.getFrameList());
            }
        }
        boolean bShape = "shape".equals(maskObject.getName()) && TextUtils.isEmpty(maskObject.getMediaPath());
        if (bShape) {
            maskView.setHide(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each time the panel is shown again, the list is reloaded and the UI re-read from the
            // mask, and changed starts false for this visit.
            maskAdapter.setMasks(MaskManager.getInstance().getMaskList(requireContext(), padMode));
            refreshMaskUi();
            changed = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {

            // On pad, pausing ends the session with the same write-back and cleanup as the back
            // press. The editor stays locked: the panel is still shown (the album may be open for
            // a mask picture), and its own back press unlocks it.
            if (!changed) {
                editorHost.getParamHandler().onUnchanged();
            }

            // Writes the target back the same way as onBackPressed2.
            if (collageInfo != null) {
                MediaObject mediaObject = collageInfo.getMediaObject();
                if (showRectMode) {
                    mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
                }
                DataManager.upInsertCollage(editorHost.getEditorVideo(), collageInfo);
            } else if (mediaObject != null) {
                if (showRectMode) {
                    mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
                }
                mediaObject.refresh();
            }

            editorHost.getContainer().removeAllViews();
            if (maskView != null) {
                maskView = null;
            }
            collageInfo = null;
            mediaObject = null;

        }
    }

    /**
     * Retargets the panel at the current scene's first media. showRectMode is set when that media
     * is not shown by a rect, and then its show rect is cleared. When there is no scene,
     * mediaObject keeps its previous value and refreshMaskUi is not called, which ends the
     * refreshMaskUi–reset cycle.
     */
    @Override
    public void reset() {
        super.reset();
        scene = null;
        showRectMode = false;
        if (editorHost != null) {
            if (mediaObject == null) {
                editorHost.getParamHandler().setPrompt(getString(R.string.prompt_adjust_mask), 1);
            }
            scene = editorHost.getCurrentScene();
            if (scene != null) {
                mediaObject = scene.getAllMedia().get(0);
                showRectMode = !mediaObject.isShowByRectF();
                if (showRectMode) {
                    mediaObject.setShowRectF(null);
                    mediaObject.refresh();
                }
                refreshMaskUi();
            }
        }
    }

    /**
     * Loads the target's mask into the panel. A missing mask becomes a registered "none" mask at
     * default size, with black edge and zero feather and edge. An existing mask is registered if
     * needed, and its edge, feather and size values come from the keyframe nearest the playhead
     * (within epsilon) or from the mask. Then the sliders, labels, rows and overlay are refreshed.
     */
    private void refreshMaskUi() {
        if (maskTypeList == null) {
            return;
        }
        if (collageInfo == null && mediaObject == null) {
            // With no target, reset looks one up; reset calls back here only when it found a
            // scene.
            reset();
            return;
        } else if (collageInfo != null) {
            maskObject = collageInfo.getMediaObject().getMaskObject();
        } else {
            maskObject = mediaObject.getMaskObject();
        }

        if (maskObject == null) {
            maskObject = new MaskObject();
            String noneName = MaskManager.getInstance().getNoneName();
            int registered = MaskManager.getInstance().getRegistered(noneName);
            maskObject.setMaskId(registered);
            maskObject.setName(noneName);
            float[] defaultSize = computeDefaultSize();
            maskObject.setSize(defaultSize[0], defaultSize[1]);
            maskAdapter.setCurrentPosition(0);
            if (collageInfo != null) {
                collageInfo.getMediaObject().setMaskObject(maskObject);
            } else {
                mediaObject.setMaskObject(maskObject);
            }
            edgeColor = Color.BLACK;
            feather = 0f;
            edgeSize = 0f;
        } else {
            int timelinePos = editorHost.getCurrentPosition();
            MaskObject.KeyFrame nearestKeyFrame = null;
            if (collageInfo != null) {
                timelinePos -= collageInfo.getStart();
                float atTime = TimeUtils.toSeconds(timelinePos);
                List<MaskObject.KeyFrame> farmeList = maskObject.getFrameList();
                if (farmeList != null && farmeList.size() > 0) {
                    nearestKeyFrame = findNearestKeyFrame(farmeList, atTime);
                }
            } else {
                timelinePos -= editorHost.getLocation()[0];
                float atTime = TimeUtils.toSeconds(timelinePos);
                List<MaskObject.KeyFrame> farmeList = maskObject.getFrameList();
                if (farmeList != null && farmeList.size() > 0) {
                    nearestKeyFrame = findNearestKeyFrame(farmeList, atTime);
                }
            }
            String name = maskObject.getName();
            int id = MaskManager.getInstance().getRegistered(name);
            if (id == 0) {
                Context pro2 = getContext();
                if (pro2 != null) {
                    MaskManager.getInstance().init(pro2, name, maskObject);
                }
            } else {
                maskObject.setMaskId(id);
            }

            maskAdapter.setSelectedByCoreName(name);

            if (nearestKeyFrame != null) {
                edgeColor = nearestKeyFrame.getEdgeColor();
                feather = nearestKeyFrame.getFeather();
                edgeSize = nearestKeyFrame.getEdgeSize();
            } else {
                edgeColor = maskObject.getEdgeColor();
                feather = maskObject.getFeather();
                edgeSize = maskObject.getEdgeSize();
            }
        }
        int position = maskAdapter.getCurrentPosition2();
        maskTypeList.scrollToPosition(position);
        invert = maskObject.isInvert();
        // The float cast truncates, e.g. feather 0.5 becomes progress 50.
        emergenceSeekBar.setProgress((int) (feather / 1.0f * 100));
        thicknessSeekBar.setProgress((int) (edgeSize / 1.0f * 100));

        emergenceValueText.setText(formatValue(feather));
        thicknessValueText.setText(formatValue(edgeSize));
        colorDragView.setSelectColor(edgeColor);
        emergenceLayout.setVisibility(View.GONE);
        sizeLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.GONE);
        // Row visibility follows the adapter's selection, which setSelectedByCoreName or
        // setCurrentPosition has just set.
        String coreName = maskAdapter.getMask(maskAdapter.getCurrentPosition2()).getCoreName();
        if (!"none".equals(coreName)) {
            emergenceLayout.setVisibility(View.VISIBLE);
        }
        //显示矩形调节位置
        if ("Rectangle".equals(coreName) || "Quadrilateral".equals(coreName)) {
            sizeLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.VISIBLE);
        } else if ("text".equals(coreName)) {
            emergenceLayout.setVisibility(View.GONE);
        }
        setupMaskView();
        onGetPosition(editorHost.getCurrentPosition());
    }

    /**
     * The collage must not be null. The prompt uses type 5 as in initPanel, and the media is
     * placed by applyCollageMedia when showRectMode applies.
     */
    public void setCollageInfo(CollageInfo collageInfo) {
        if (editorHost != null) {
            editorHost.getParamHandler().setPrompt(getString(R.string.prompt_adjust_mask), 5);
        }
        this.collageInfo = collageInfo;
        showRectMode = !collageInfo.getMediaObject().isShowByRectF();
        applyCollageMedia(collageInfo);
    }

    /**
     * Supplies the border line view that setupMaskView gives each renderer, and the controller
     * that the text child gets from getEditView.
     */
    public void bindCallbacks(EditController provider,
                              DragBorderLineView lineView) {
        this.borderLineView = lineView;
        this.paramsProvider = provider;
    }

    /**
     * Sends the current position with the target's start and end to the host, using the collage
     * times or the scene location.
     */
    private void seekToMaskRange() {
        if (maskObject != null) {
            int startPos;
            int endPos;
            int currentPos = editorHost.getCurrentPosition();
            if (collageInfo != null) {
                startPos = collageInfo.getStart();
                endPos = collageInfo.getEnd();
            } else {
                int[] time = editorHost.getLocation();
                startPos = time[0];
                endPos = time[1];
            }
            editorHost.updateRange(currentPos, startPos, endPos);
        }
    }

    @Override
    public int onBackPressed2() {
        if (child != null) {
            if (child.onBackPressed2() == 0) {
                removeFragment();
            }
            return -1;
        }
        if (!changed) {
            editorHost.getParamHandler().onUnchanged();
        }
        if (collageInfo != null) {
            MediaObject mediaObject = collageInfo.getMediaObject();
            if (showRectMode) {
                mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
            }
            DataManager.upInsertCollage(editorHost.getEditorVideo(), collageInfo);
        } else if (mediaObject != null) {
            if (showRectMode) {
                mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
            }
            mediaObject.refresh();
        }
        editorHost.getContainer().removeAllViews();
        if (maskView != null) {
            maskView = null;
        }
        collageInfo = null;
        mediaObject = null;
        editorHost.setLocked(false);
        return -1;
    }

    /**
     * @return float[] 缩放值
     */
    private float[] computeDefaultSize() {
        // 适配比例
        RectF showRect;
        if (collageInfo != null) {
            showRect = collageInfo.getMediaObject().getShowRectF();
        } else if (mediaObject != null) {
            showRect = mediaObject.getShowRectF();
            if (showRect.isEmpty()) {
                float mediaSourceAspect = mediaObject.getWidth() * 1.0f / mediaObject.getHeight();
                float filloutAspect = (float) (CanvasSizeUtils.width * 1.0 / CanvasSizeUtils.height);
                if (mediaSourceAspect > filloutAspect) {
                    float ratio = filloutAspect / mediaSourceAspect;
                    float base = (1.0F - ratio) / 2F;
                    showRect = new RectF(0, base, 1, 1 - base);
                } else {
                    float ratio = mediaSourceAspect / filloutAspect;
                    float base = (1.0F - ratio) / 2F;
                    showRect = new RectF(base, 0, 1 - base, 1);
                }
            }
        } else {
            return new float[]{0.6f, 0.6f};
        }
        // Returns {0.6 × rect height, 0.6 × rect width × canvas width / canvas height}, because
        // the canvas height cancels in the first value. Example: a full rect on a 1920×1080 canvas
        // gives {0.6, 0.6 × 1.778 = 1.067}. With no target the result is {0.6, 0.6}.
        float scaledWidth = showRect.width() * CanvasSizeUtils.width;
        double rectHeight = showRect.height();
        double canvasHeight = CanvasSizeUtils.height;
        return new float[]{(float) ((float) (rectHeight * canvasHeight) * 0.6F / canvasHeight), (float) (scaledWidth * 0.6F / canvasHeight)};
    }
}
