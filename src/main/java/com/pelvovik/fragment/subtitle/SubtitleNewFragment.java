/*
 * Runs the add-or-edit screen for a single subtitle word in a video editor. The word's text is
 * typed in an EditText whose panel follows the soft keyboard, and child panels (bubble, animation,
 * style, position, flower, font, mask, color) each write into the shared editingWord. onAttach
 * reads the arguments, and onCreateView inflates the pad or phone layout and wires the views. It
 * then posts resumeEditing, whose prepareEditing either builds a new WordInfoExt with a default
 * time range or loads the text of the word given to editWord, installs the TextWatcher and
 * attaches the keyboard helper. Menu clicks go through selectMenu; each show*Panel records
 * editMode so restoreMenu can reopen the same panel later, and panel callbacks change the caption
 * and then call refreshWord, which throttles change notices. Save, complete and back all end in
 * onBackPressed2, which commits or discards the word, undoes the keyboard layout shifts and clears
 * the session state.
 */
package com.pelvovik.fragment.subtitle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.FontInfo;
import com.pelvovik.model.PresetStyle;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.model.flower.FlowerManager;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.vecore.VirtualVideo;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.InputUtls;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.models.AnimationObject;
import com.vecore.models.Scene;
import com.vecore.models.caption.CaptionExtObject;
import com.vecore.models.caption.CaptionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import paint.AnimChangeListener;
import paint.PaintCallback;

import app.edit.callback.EditorView;
import app.edit.callback.KeyboardCallback;
import app.edit.callback.KeyboardLayoutHelper;

import app.edit.data.EditController;
import app.edit.data.EditDataHelper;

import app.effect.EffectType2;

import style.StyleManager;

import app.media.DeviceUtils;
import app.media.DialogUtils;
import app.media.TimeUtils;

import app.wordinfo.WordSelectListener;

/**
 * 字幕编辑新版 Fragment
 * 支持键盘输入模式和样式编辑面板切换
 */
@SuppressLint("ClickableViewAccessibility")
public class SubtitleNewFragment extends BaseFragment implements PaintCallback {
    
    // ========== 常量 ==========
    private static final int STARTTIME = 50;
    /**
     * Length in milliseconds given to a new word. Together with STARTTIME, playback at 10000 ms
     * gives a word from 9950 to 12950, unless the cap in prepareEditing cuts it shorter.
     */
    private static final int DEFAULT_DURATION = 3000;
    /**
     * Sent from the keyboard helper's onShow with a 100 ms delay. Pending copies are removed
     * first, so a burst of onShow calls produces one layout pass.
     */
    private static final int MSG_LAYOUT = 5703;
    /**
     * Carries the snapshot Bitmap in msg.obj. It is posted from the worker thread in exportPreview
     * and handled on the handler's looper, where the color picker is updated.
     */
    private static final int MSG_PREVIEW = 12;  // 预览图生成完成
    
    // ========== 传入参数 ==========
    private String typeUrl;
    /**
     * Passed, together with typeUrl, to the bubble, animation, flower and font panels when they
     * are first created.
     */
    private String dataUrl;
    private String ttfUrl;
    /**
     * Forwarded only to the bubble and font panels' factory methods.
     */
    private int paramMinVer;
    /**
     * In cover mode onAttach does not cast the context to EditorView, so editorHost and
     * keyFrameHelper come only from setEditorHost. The animation tab is also hidden.
     */
    private boolean coverMode = false;      // 封面模式
    private boolean bookMode = false;       // 书籍模式（隐藏遮罩）
    
    // ========== 核心组件 ==========
    private EditorView editorHost;
    /**
     * Set from outside through setSubtitleController. Only prepareEditing checks it for null;
     * discardWord, the keyboard callbacks and the bubble and font callbacks call it directly.
     */
    private EditController subtitleController;
    /**
     * Built around editorHost. Alpha and position changes ask it to rewrite the word's key frames,
     * but only when the caption already has some.
     */
    private EditDataHelper keyFrameHelper;
    
    // ========== 编辑状态 ==========
    private WordInfoExt editingWord;
    /**
     * Caption text captured when editWord is called, before any typing. On exit it is compared
     * with the final text to decide whether wordChangeListener hears about the edit.
     */
    private String originalText;
    /**
     * The last panel shown. restoreMenu uses it to reopen the same panel after the keyboard hides
     * or the fragment is shown again, and refreshFragments resets it to STYLE when there is no
     * word.
     */
    private EffectType2 editMode = EffectType2.STYLE;
    /**
     * True after editWord and false once prepareEditing creates a fresh word. On exit it chooses
     * between the listener path and the discard-or-commit path.
     */
    private boolean externalEdit = false;  // 是否外部编辑
    /**
     * One-shot flag: onBackPressed2 reads it once to call exitListener and then clears it.
     */
    private boolean exitAfterSave = false;  // 保存后是否退出
    /**
     * When set, a new word gets exactly DEFAULT_DURATION and ignores the video-length cap. On
     * phone the word is added with false instead of true.
     */
    private boolean fixedDuration = false;  // 固定时长模式
    /**
     * Read from the SDK UI config in onCreateView. It picks the layout and switches on pad-only
     * behaviour: the word is added at once, empty words are discarded in onSure, and the input
     * panel is not animated.
     */
    private boolean isPad = false;          // 是否 Pad 模式
    /**
     * Set by markPadEdit and read during view creation. It must therefore be set before the view
     * exists to change the tab, the buttons and overlayMode.
     */
    private boolean hideAnimTabFlag = false;// 是否隐藏动画 Tab
    
    // ========== 提示状态 ==========
    private boolean textWatchEnabled = true;
    /**
     * Ensures the cover prompt step is saved at most once per editing session. It is reset when
     * the fragment is shown again and when editWord reloads on pad.
     */
    private boolean coverTipShown = false;
    /**
     * Same once-per-session guard, for the prompt saved by applyStyleToAll.
     */
    private boolean adjustTipShown = false;
    /**
     * Consumed in prepareEditing: when true, the keyboard menu is selected once and the flag is
     * cleared. New words always set it.
     */
    private boolean openKeyboard = false;
    /**
     * Wall-clock millisecond time of the last throttled change notice. prepareEditing zeroes it so
     * the notice for a new word fires at once.
     */
    private long lastPromptTime = 0;
    
    // ========== 键盘布局 ==========
    private boolean overlayMode = true;
    /**
     * True between the keyboard helper's onResize and onHide. It stops either callback from
     * running twice and makes the keyboard menu button ignore clicks while the keyboard is up.
     */
    private boolean keyboardShown = false;
    /**
     * Pixel gap computed by MSG_LAYOUT between the keyboard and the subtitle layout. When it is
     * non-zero, a freshly attached keyboard helper starts in tracking mode; on phone exit sets it
     * back to zero.
     */
    private int keyboardOffset = 0;
    /**
     * The helper's initial top, captured the first time a helper is attached and fed back to later
     * ones. adjustInputPosition also restores fragmentContainer to this Y when not animating.
     */
    private int originalY = 0;
    /**
     * Keyboard top recorded in onResize. layoutInput positions fragmentContainer relative to it.
     */
    private int baseY = 0;
    /**
     * Null whenever no helper is registered on the content view's global layout listener list.
     */
    private KeyboardLayoutHelper keyboardObserver;
    /**
     * Kept so the previous watcher can be removed before prepareEditing installs a new one;
     * otherwise every reload would stack another watcher on the EditText.
     */
    private TextWatcher textWatcher;
    
    // ========== 子 Fragment ==========
    private SubtitleStyleFragment styleFragment;
    private SubtitleFlowerFragment flowerFragment;
    private SubtitleBubbleFragment bubbleFragment;
    private SubtitlePositionFragment positionFragment;
    private SubtitleAnimFragment animFragment;
    private SubtitleFontFragment fontFragment;
    private SubtitleMaskFragment maskFragment;
    private SubtitleColorFragment colorFragment;
    /**
     * The child panel currently shown. showSubFragment hides it before showing the next one.
     */
    private BaseFragment currentFragment;
    
    // ========== UI 组件 ==========
    private TextColorpickerView colorPicker;
    private EditText editText;
    private CustomLoadingView loadingView;
    /**
     * Its layout height is compared with the space below the keyboard to decide whether the edit
     * layout must be pushed up.
     */
    private RelativeLayout subtitleLayout;
    private View contentView;
    /**
     * The input bar. Its height grows by one text line per extra line of input, up to two extra
     * lines, and returns to the base dimension on reset.
     */
    private View inputParentView;
    /**
     * Supplied by setContainers. It is moved vertically to stay above the keyboard, and the
     * keyboard helper is not attached while it is null.
     */
    private ViewGroup fragmentContainer;
    /**
     * On phone its bottom margin is raised by MSG_LAYOUT to sit above the keyboard and set back to
     * zero on exit.
     */
    private LinearLayout editLayout;
    
    // ========== 菜单按钮 ==========
    private RadioButton bubbleRadio;
    private RadioButton animRadio;
    private RadioButton styleRadio;
    private RadioButton positionRadio;
    private RadioButton flowerRadio;
    private RadioButton fontRadio;
    private RadioButton keyboardRadio;
    private RadioButton maskRadio;
    
    // ========== 回调监听器 ==========
    private AnimChangeListener callback;
    /**
     * Notified only when an external edit of a CV word leaves non-empty text that differs from
     * originalText.
     */
    private WordSelectListener wordChangeListener;
    /**
     * One-shot: it is cleared at the end of every onBackPressed2.
     */
    private ExitListener exitListener;
    
    // ========== 其他 ==========
    private Drawable lineDrawable;
    private Drawable lineNoneDrawable;
    
    // ======================== Lifecycle ========================
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read here rather than in onCreate, so they are available before
        // onCreateView runs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            typeUrl = bundle.getString("type_url");
            dataUrl = bundle.getString("data_url");
            ttfUrl = bundle.getString("ttf_url");
            paramMinVer = bundle.getInt("param_min_ver");
            coverMode = bundle.getBoolean("mode_cover");
            bookMode = bundle.getBoolean("mode_book");
            
            // Outside cover mode the hosting context must implement EditorView; any other context
            // fails this cast with a ClassCastException.
            if (!coverMode) {
                editorHost = (EditorView) context;
                keyFrameHelper = new EditDataHelper(editorHost);
            }
        }
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Pad layouts use overlay mode only when the animation tab is hidden, while phone layouts
        // always overlay. The value is handed to KeyboardLayoutHelper when it is attached.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            overlayMode = hideAnimTabFlag;
            rootView = inflater.inflate(R.layout.fragment_edit_pad_subtitle_new, container, false);
        } else {
            overlayMode = true;
            rootView = inflater.inflate(R.layout.fragment_edit_subtitle_new, container, false);
        }
        
        // findViews must run before initAndRefresh, because refreshFragments and selectMenu use
        // the radio buttons it assigns.
        findViews();
        initAndRefresh();
        
        // These hides come after findViews because findViews may have just made the animation tab
        // visible.
        if (coverMode) {
            animRadio.setVisibility(View.GONE);
        }
        if (bookMode) {
            maskRadio.setVisibility(View.GONE);
        }
        
        return rootView;
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the tips are reset and the word is reloaded the same way editWord does
        // on pad. When hidden, the keyboard helper is detached so it stops moving the panel while
        // another screen is visible.
        if (!hidden) {
            coverTipShown = false;
            adjustTipShown = false;
            refreshFragments();
            prepareEditing();
            restoreMenu();
        } else {
            removeKeyboardObserver();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Pausing counts as confirming: the keyboard is hidden and, on pad, an empty word is
        // discarded.
        onSure();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeKeyboardObserver();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending keyboard runnable and any layout or preview messages. Nulling the
        // field makes exportPreview, still running on its worker thread, skip posting the bitmap.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        editingWord = null;
        styleFragment = null;
        flowerFragment = null;
        bubbleFragment = null;
        positionFragment = null;
        animFragment = null;
    }
    
    // ======================== 初始化 ========================
    
    private void findViews() {
        // The activity content view is the root on which the keyboard helper listens for global
        // layout changes.
        if (getActivity() != null) {
            contentView = getActivity().findViewById(android.R.id.content);
        }
        
        subtitleLayout = (RelativeLayout) findView(R.id.ll_subtitle);
        inputParentView = findView(R.id.thelocation);
        editText = (EditText) findView(R.id.subtitle_et);
        
        // 按钮
        findView(R.id.ivClear).setOnClickListener(this::onClearClick);
        editText.setOnClickListener(this::onEditClick);
        findView(R.id.subtitle_save).setOnClickListener(this::onSaveClick);
        findView(R.id.tv_complete).setOnClickListener(this::onCompleteClick);
        
        loadingView = (CustomLoadingView) findView(R.id.loading);
        
        // 预加载 Drawable
        lineDrawable = ContextCompat.getDrawable(hostContext, R.drawable.prompt_line);
        // Each drawable's bounds are set to its minimum size when it loads.
        lineNoneDrawable = ContextCompat.getDrawable(hostContext, R.drawable.prompt_line_none);
        if (lineDrawable != null) {
            lineDrawable.setBounds(0, 0, lineDrawable.getMinimumWidth(), lineDrawable.getMinimumHeight());
        }
        if (lineNoneDrawable != null) {
            lineNoneDrawable.setBounds(0, 0, lineNoneDrawable.getMinimumWidth(), lineNoneDrawable.getMinimumHeight());
        }
        
        // 菜单按钮
        bubbleRadio = (RadioButton) findView(R.id.menu_bubble);
        animRadio = (RadioButton) findView(R.id.menu_anim);
        styleRadio = (RadioButton) findView(R.id.menu_style);
        positionRadio = (RadioButton) findView(R.id.menu_position);
        flowerRadio = (RadioButton) findView(R.id.menu_flower_text);
        fontRadio = (RadioButton) findView(R.id.menu_font);
        keyboardRadio = (RadioButton) findView(R.id.menu_keyboard);
        maskRadio = (RadioButton) findView(R.id.menu_mask);
        
        // Matches the initial editMode of STYLE, so the checked tab and the shown panel agree
        // before any click.
        styleRadio.setChecked(true);
        
        bubbleRadio.setOnClickListener(this::onBubbleClick);
        animRadio.setOnClickListener(this::onAnimClick);
        styleRadio.setOnClickListener(this::onStyleClick);
        positionRadio.setOnClickListener(this::onPositionClick);
        flowerRadio.setOnClickListener(this::onFlowerClick);
        keyboardRadio.setOnClickListener(this::onKeyboardClick);
        fontRadio.setOnClickListener(this::onFontClick);
        maskRadio.setOnClickListener(this::onMaskClick);
        
        findView(R.id.btnApplyAll).setOnClickListener(this::onApplyAllClick);
        
        // With the animation tab hidden, a complete button replaces the save button; both end in
        // onBackPressed2.
        if (hideAnimTabFlag) {
            animRadio.setVisibility(View.GONE);
            findView(R.id.tv_complete).setVisibility(View.VISIBLE);
            findView(R.id.subtitle_save).setVisibility(View.GONE);
        } else {
            animRadio.setVisibility(View.VISIBLE);
            findView(R.id.tv_complete).setVisibility(View.GONE);
            findView(R.id.subtitle_save).setVisibility(View.VISIBLE);
        }
        
        // Posted so the hide runs on a later pass of the UI loop, after the current view setup.
        if (fixedDuration) {
            animRadio.post(this::hideAnimTab);
        }
    }
    
    private void initAndRefresh() {
        // pendingFlag is cleared here and set again by refreshFragments. While it is true,
        // editWord on pad leaves reloading to the session already in progress.
        pendingFlag = false;
        refreshFragments();
        // Posted so prepareEditing and restoreMenu run after onCreateView has returned and the
        // view is attached.
        bubbleRadio.post(this::resumeEditing);
    }
    
    // ======================== 公开方法（供外部调用） ========================
    
    /**
     * 设置回调监听器
     */
    public void setCallback(AnimChangeListener listener) {
        this.callback = listener;
    }
    
    /**
     * 废弃当前编辑的字幕
     */
    public void discardWord() {
        // The controller is reset before the word is removed from the host's list and the list is
        // refreshed. removeListLiteObject then drops the caption from rendering, and the editor
        // refresh redraws without it; afterwards editingWord is null even when it was null on
        // entry.
        subtitleController.reset();
        if (editingWord != null) {
            editorHost.getParamHandler().removeWord(editingWord);
            editorHost.getParamHandler().refreshWordList();
            editorHost.getParamHandler().notifyChanged(3);
            editingWord.getCaption().removeListLiteObject();
        }
        editorHost.getEditor().refresh();
        editingWord = null;
    }
    
    /**
     * 编辑指定字幕
     */
    public void editWord(WordInfoExt word, EffectType2 mode, boolean openKeyboard) {
        // Records the word and how to open it. On phone nothing else happens here; the panels pick
        // up the word at the next prepareEditing, from resumeEditing or onHiddenChanged.
        this.editingWord = word;
        this.originalText = word != null ? word.getCaption().getText() : null;
        this.editMode = mode;
        this.openKeyboard = openKeyboard;
        this.externalEdit = true;
        
        // On pad the text box is updated at once. The full reload runs only when no session is
        // pending, so an open session is not replaced in the middle of an edit.
        if (this.editingWord != null && isPad) {
            editText.setText(editingWord.getText());
            if (!pendingFlag) {
                coverTipShown = false;
                adjustTipShown = false;
                refreshFragments();
                prepareEditing();
                restoreMenu();
            }
        }
    }
    
    /**
     * 设置字幕控制器
     */
    public void setSubtitleController(EditController controller) {
        this.subtitleController = controller;
    }
    
    /**
     * 设置保存后是否退出
     */
    public void setExitAfterSave(boolean exitAfterSave) {
        this.exitAfterSave = exitAfterSave;
    }
    
    /**
     * 设置编辑器 Host
     */
    public void setEditorHost(EditorView host) {
        this.editorHost = host;
        this.keyFrameHelper = new EditDataHelper(editorHost);
    }
    
    /**
     * 设置容器布局
     */
    public void setContainers(ViewGroup container, LinearLayout layout) {
        this.fragmentContainer = container;
        this.editLayout = layout;
    }
    
    /**
     * 设置退出监听器
     */
    public void setExitListener(ExitListener listener) {
        this.exitListener = listener;
    }
    
    /**
     * 隐藏动画 Tab，并以完成按钮代替保存按钮
     */
    public void markPadEdit() {
        this.hideAnimTabFlag = true;
    }
    
    /**
     * 设置固定时长模式
     */
    public void setFixedDuration(Boolean fixed) {
        // The Boolean is unboxed here, so passing null throws a NullPointerException.
        this.fixedDuration = fixed;
        // Once the view exists, the tab is hidden on the next UI loop pass. Before that, findViews
        // sees fixedDuration and hides it during creation.
        if (animRadio != null) {
            animRadio.post(this::hideAnimTabLater);
        }
    }
    
    /**
     * 设置字幕变化监听器
     */
    public void setWordChangeListener(WordSelectListener listener) {
        this.wordChangeListener = listener;
    }
    
    /**
     * 设置取色控件（共享）
     */
    public void setColorPicker(TextColorpickerView picker) {
        this.colorPicker = picker;
        // While the user drags the straw, each sampled color is applied live. On release the
        // picker closes, the straw selection is cleared and the final color is applied once more.
        // Both callbacks use styleFragment without a null check.
        picker.setListener(new TextColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                applyColor(color);
                styleFragment.showColorSelect(true, color);
            }
            
            @Override
            public void onUp() {
                colorPicker.setVisibility(View.GONE);
                styleFragment.clearStrawSelection();
                int color = colorPicker.getColor();
                applyColor(color);
                styleFragment.showColorSelect(true, color);
            }
        });
    }
    
    /**
     * 显示键盘
     */
    public void showKeyboard() {
        // The pending request is removed and re-posted with a 100 ms delay, so several quick calls
        // result in a single focus-and-show.
        handler.removeCallbacks(showKeyboardRunnable);
        handler.postDelayed(showKeyboardRunnable, 100);
    }
    
    /**
     * 再次编辑当前字幕（预览上的编辑框被点击时）：打开键盘
     */
    public void refreshEdit() {
        showKeyboard();
    }
    
    /**
     * 确认当前编辑（Pad 模式下无内容则废弃）
     */
    public void onSure() {
        hideKeyboard();
        // Only pad sessions are closed here. A word whose text is empty or still equals the hint
        // string is removed and the project marked changed; then the session state is cleared and
        // the scene selection reset with -1.
        if (editingWord != null && isPad) {
            String text = editingWord.getCaption().getText();
            if (getString(R.string.sub_hint).equals(text) || TextUtils.isEmpty(text)) {
                discardWord();
                editorHost.getParamHandler().markChanged(true);
            }
            keyboardShown = false;
            editingWord = null;
            pendingFlag = false;
            editorHost.selectScene(-1);
        }
    }
    
    // ======================== PaintCallback 实现 ========================
    
    @Override
    public void onPaintPicked(AnimPaint paint) {
        // Forwarded only when the animation panel has been created.
        if (animFragment != null) {
            animFragment.onPaintPicked(paint);
        }
    }
    
    @Override
    public int onBackPressed2() {
        // Returns 1 when the back press only closed the full-screen color panel, so the editor
        // stays open. Otherwise it finishes the session and returns -1.
        colorPicker.setVisibility(View.GONE);
        if (findView(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            findView(R.id.ll_fragment).setVisibility(View.GONE);
            findView(R.id.ll_subtitle_edit).setVisibility(View.VISIBLE);
            return 1;
        }
        
        // Ends the pending session, so a later editWord on pad reloads immediately.
        pendingFlag = false;
        hideKeyboard();
        
        boolean needModify = false;
        if (editingWord != null) {
            // On phone a non-external word is added here, with false in fixed-duration mode and
            // true otherwise. On pad the word was already added in prepareEditing.
            if (!isPad && !externalEdit) {
                editorHost.getParamHandler().addWord(editingWord, !fixedDuration);
            }
            
            String text = editingWord.getCaption().getText();
            
            // 无内容则废弃
            if (isPad && (getString(R.string.sub_hint).equals(text) || TextUtils.isEmpty(text))) {
                discardWord();
            }
            
            // For an externally opened word the caption is kept even when empty: its hint content
            // is restored so the preview shows the hint rather than a blank caption.
            if (externalEdit) {
                if (TextUtils.isEmpty(text) && editingWord != null) {
                    editingWord.getCaption().getCaptionItem().setHintContent(getString(R.string.sub_hint));
                    editingWord.refreshMeasuring();
                    editorHost.getEditor().refresh();
                }
                if (wordChangeListener != null && externalEdit && editingWord != null && editingWord.isCV()) {
                    if (!TextUtils.equals(text, originalText) && !TextUtils.isEmpty(text)) {
                        wordChangeListener.onWordSelected(editingWord);
                    }
                }
            } else {
                // For a new word, hint-only or empty text discards it. Otherwise, when the host
                // reports it is modified, the word is bound to the current scene and given the
                // host's location range as its timeline, and looping is re-enabled further down.
                if (getString(R.string.sub_hint).equals(text) || TextUtils.isEmpty(text)) {
                    discardWord();
                } else if (editorHost.isModified()) {
                    Scene currentScene = editorHost.getCurrentScene();
                    editingWord.setApplyScene(currentScene, true);
                    int[] range = editorHost.getLocation();
                    editingWord.setTimeline(range[0], range[1]);
                    needModify = true;
                }
            }
        }
        
        // Detaching the helper resets the panel position, and the input bar drops back to one line
        // of height.
        removeKeyboardObserver();
        resetInputHeight();
        
        // Undoes the phone-only shift done in MSG_LAYOUT, so the next session starts with no
        // offset and no bottom margin.
        if (!isPad) {
            keyboardOffset = 0;
            if (editLayout != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editLayout.getLayoutParams();
                params.bottomMargin = 0;
                editLayout.setLayoutParams(params);
            }
        }
        
        // With a pending exit request the listener takes over; otherwise the editor is simply
        // unlocked.
        if (exitAfterSave && exitListener != null) {
            exitListener.onExit();
        } else {
            editorHost.setLocked(false);
        }
        
        if (needModify) {
            editorHost.setLoopEnabled(true);
        }
        
        // On phone the edited word's scene stays selected after exit; -1 clears the selection when
        // the word was discarded.
        if (!isPad) {
            if (editingWord != null) {
                editorHost.selectScene(editingWord.getId());
            } else {
                editorHost.selectScene(-1);
            }
        }
        
        // All one-shot state is cleared so the next session starts clean.
        exitAfterSave = false;
        exitListener = null;
        keyboardShown = false;
        editingWord = null;
        return -1;
    }
    
    // ======================== 菜单按钮事件 ========================
    
    private void onBubbleClick(View v) {
        selectMenu(R.id.menu_bubble);
    }
    
    private void onAnimClick(View v) {
        selectMenu(R.id.menu_anim);
    }
    
    private void onStyleClick(View v) {
        selectMenu(R.id.menu_style);
    }
    
    private void onPositionClick(View v) {
        selectMenu(R.id.menu_position);
    }
    
    private void onFlowerClick(View v) {
        selectMenu(R.id.menu_flower_text);
    }
    
    private void onKeyboardClick(View v) {
        // Ignored while the keyboard is up, so a second tap does not re-request focus or hide the
        // panel.
        if (!keyboardShown) {
            selectMenu(R.id.menu_keyboard);
        }
    }
    
    private void onFontClick(View v) {
        selectMenu(R.id.menu_font);
    }
    
    private void onMaskClick(View v) {
        selectMenu(R.id.menu_mask);
    }
    
    private void onApplyAllClick(View v) {
        applyStyleToAll();
    }
    
    private void onClearClick(View v) {
        // Clearing the text fires the TextWatcher, which writes the hint text into the word.
        editText.setText("");
    }
    
    private void onEditClick(View v) {
        // Opens the keyboard only when it is not already showing, so taps into an active field do
        // nothing extra.
        if (!DeviceUtils.isKeyboardShowing(getActivity())) {
            showKeyboard();
        }
    }
    
    private void onSaveClick(View v) {
        onBackPressed2();
    }
    
    private void onCompleteClick(View v) {
        onBackPressed2();
    }
    
    // ======================== 键盘布局 ========================
    
    private void attachKeyboardHelper() {
        // Any previous helper is removed first, so only one global layout listener is ever
        // registered.
        removeKeyboardObserver();
        // Without the content view, the container from setContainers or the input bar there is
        // nothing to track, so the keyboard helper stays detached.
        if (contentView == null || fragmentContainer == null || inputParentView == null) {
            return;
        }
        
        keyboardObserver = new KeyboardLayoutHelper(
                contentView,
                fragmentContainer,
                inputParentView,
                getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height),
                overlayMode
        );
        
        // If an earlier session already measured a keyboard offset, the new helper starts tracking
        // at once.
        if (keyboardOffset != 0) {
            keyboardObserver.setTracking(true);
        }
        
        keyboardObserver.setAutoHide(false);
        keyboardObserver.setListener(new KeyboardCallback() {
            @Override
            public void onShow() {
                // The space between the screen bottom and the keyboard top is compared with the
                // subtitle layout's height. Example: screen 2400 px, keyboard top 1500 gives a gap
                // of 900; with a layout height of 600, the delayed layout message is queued.
                ViewGroup.LayoutParams params = subtitleLayout.getLayoutParams();
                if (keyboardObserver.getKeyboardTop() == 0) {
                    return;
                }
                int heightDiff = CoreUtils.getMetrics(getContext()).heightPixels - keyboardObserver.getKeyboardTop();
                if (heightDiff > params.height && handler != null) {
                    handler.removeMessages(MSG_LAYOUT);
                    handler.sendEmptyMessageDelayed(MSG_LAYOUT, 100);
                }
            }
            
            @Override
            public void onResize() {
                // Runs once per keyboard appearance. It records the keyboard top as baseY, checks
                // the keyboard tab, tells the controller and grows the input bar to fit the
                // current line count.
                if (keyboardShown) {
                    return;
                }
                baseY = keyboardObserver.getKeyboardTop();
                keyboardShown = true;
                keyboardRadio.setChecked(true);
                subtitleController.onKeyboardShown();
                adjustInputPosition(true);
            }
            
            @Override
            public void onHide() {
                // Runs once per keyboard disappearance. It resets the input position and reopens
                // the panel that was active before the keyboard.
                if (!keyboardShown) {
                    return;
                }
                hideKeyboard();
                keyboardShown = false;
                adjustInputPosition(false);
                restoreMenu();
            }
        });
        
        // The first helper's initial top is kept. Later helpers are forced to that value, so each
        // one resets the panel to the same place even if the container has been moved in the
        // meantime.
        if (originalY <= 0) {
            originalY = keyboardObserver.getInitialTop();
        } else {
            keyboardObserver.setInitialTop(originalY);
        }
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardObserver);
    }
    
    private void removeKeyboardObserver() {
        // resetPanelPosition runs before the reference is dropped, so the panel does not stay
        // shifted after the helper is gone.
        if (contentView != null && keyboardObserver != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardObserver);
            keyboardObserver.resetPanelPosition();
            keyboardObserver = null;
        }
    }
    
    private void hideKeyboard() {
        InputUtls.hideKeyboard(editText);
    }
    
    // ======================== 工具方法 ========================
    
    private void showSubFragment(BaseFragment fragment) {
        // A null panel is ignored, leaving the current panel on screen.
        if (fragment == null) {
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        if (currentFragment != null) {
            manager.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        // For a panel that is not yet added, a remove transaction is committed before the
        // add-and-show. Each transaction is committed separately with state loss allowed, so none
        // of them throws after the state has been saved.
        if (!fragment.isAdded()) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            manager.beginTransaction().add(R.id.fragment, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            manager.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        // The child container is forced visible on every switch.
        rootView.findViewById(R.id.fragment).setVisibility(View.VISIBLE);
        currentFragment = fragment;
    }
    
    private void refreshFragments() {
        // Marks a session as pending. With no word, the panels that already exist are reset to
        // empty selections and the style tab is forced. With a word, the existing panels receive
        // it; panels not yet created load it when they are first shown.
        pendingFlag = true;
        if (editingWord == null) {
            editMode = EffectType2.STYLE;
            if (styleFragment != null) {
                styleFragment.clearWordInfo();
            }
            if (bubbleFragment != null) {
                bubbleFragment.setSelection("", "");
            }
            if (flowerFragment != null) {
                flowerFragment.setSelectedFlower(null);
            }
            if (animFragment != null) {
                animFragment.setWordInfo(null);
            }
            selectMenu(R.id.menu_style);
        } else {
            if (styleFragment != null) {
                styleFragment.setWordInfo(editingWord);
            }
            if (bubbleFragment != null) {
                bubbleFragment.setSelection(editingWord.getCategory(), editingWord.getResourceId());
            }
            if (flowerFragment != null) {
                flowerFragment.setSelectedFlower(editingWord.getFlower());
            }
            if (animFragment != null) {
                animFragment.setWordInfo(editingWord);
            }
        }
    }
    
    private void selectMenu(int menuId) {
        // The color picker and keyboard are closed first, so the chosen panel is not covered.
        hideColorPanel();
        if (keyboardShown) {
            hideKeyboard();
        }
        
        // Without a word only the style panel can open, since the other panels read fields of
        // editingWord.
        if (editingWord == null) {
            menuId = R.id.menu_style;
        }
        
        if (menuId == R.id.menu_bubble) {
            bubbleRadio.setChecked(true);
            showBubblePanel();
        } else if (menuId == R.id.menu_anim) {
            animRadio.setChecked(true);
            showAnimPanel();
        } else if (menuId == R.id.menu_style) {
            styleRadio.setChecked(true);
            showStylePanel();
        } else if (menuId == R.id.menu_position) {
            positionRadio.setChecked(true);
            showPositionPanel();
        } else if (menuId == R.id.menu_flower_text) {
            flowerRadio.setChecked(true);
            showFlowerPanel();
        } else if (menuId == R.id.menu_keyboard) {
            showKeyboard();
            keyboardRadio.setChecked(true);
        } else if (menuId == R.id.menu_font) {
            fontRadio.setChecked(true);
            showFontPanel();
        } else if (menuId == R.id.menu_mask) {
            maskRadio.setChecked(true);
            showMaskPanel();
        }
    }
    
    private void restoreMenu() {
        // Maps editMode back to a tab. Values without a branch here leave the current panel as it
        // is.
        if (editMode == EffectType2.BUBBLE) {
            selectMenu(R.id.menu_bubble);
        } else if (editMode == EffectType2.ANIM) {
            selectMenu(R.id.menu_anim);
        } else if (editMode == EffectType2.STYLE) {
            selectMenu(R.id.menu_style);
        } else if (editMode == EffectType2.POSITION) {
            selectMenu(R.id.menu_position);
        } else if (editMode == EffectType2.FLOWER) {
            selectMenu(R.id.menu_flower_text);
        } else if (editMode == EffectType2.FONT) {
            selectMenu(R.id.menu_font);
        } else if (editMode == EffectType2.MASK) {
            selectMenu(R.id.menu_mask);
        }
    }
    
    private void resetInputHeight() {
        if (inputParentView != null) {
            int baseHeight = getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
            ViewGroup.LayoutParams params = inputParentView.getLayoutParams();
            params.height = baseHeight;
            inputParentView.setLayoutParams(params);
        }
    }
    
    private void notifyChangedThrottled() {
        // Fires at most once per 3000 ms. Example: a notice at t=0 is sent, one at t=1000 is
        // dropped, and one at t=3001 is sent and restarts the window. After lastPromptTime is
        // zeroed, the first call always fires.
        if (System.currentTimeMillis() - lastPromptTime > 3000) {
            lastPromptTime = System.currentTimeMillis();
            editorHost.getParamHandler().notifyChanged(3002);
        }
    }
    
    private void exportPreviewAsync() {
        // The snapshot is rendered off the UI thread; its result returns through the MSG_PREVIEW
        // message.
        ThreadPoolUtils.executeEx(this::exportPreview);
    }
    
    private void refreshWord() {
        // refresh(false) redraws the word; the change notice that follows is throttled.
        if (editingWord != null) {
            editingWord.refresh(false);
            notifyChangedThrottled();
        }
    }
    
    private void hideColorPanel() {
        // Keyed on styleFragment because the straw selection it clears belongs to that panel.
        if (styleFragment != null) {
            colorPicker.setVisibility(View.GONE);
            styleFragment.clearStrawSelection();
        }
    }
    
    private void showCoverPrompt() {
        // The step is saved only for the first visual change in a session.
        if (coverTipShown) {
            return;
        }
        coverTipShown = true;
        editorHost.getParamHandler().saveStep(getString(R.string.prompt_cover), 3002);
    }
    
    private void hideAnimTab() {
        animRadio.setVisibility(View.GONE);
    }
    
    private void hideAnimTabLater() {
        animRadio.setVisibility(View.GONE);
    }
    
    private void resumeEditing() {
        // Reloads the word and then reopens the panel stored in editMode.
        prepareEditing();
        restoreMenu();
    }
    
    private void prepareEditing() {
        // New-word path. The word is bound to the host's video and editor and given the hint text
        // and a default time range.
        if (editingWord == null) {
            originalText = null;
            externalEdit = false;
            editingWord = new WordInfoExt();
            editingWord.setVirtualVideo(editorHost.getEditorVideo(), editorHost.getEditor());
            
            // Example: at playback 10000 ms, fromTime is 9950; with a 12000 ms video and a 1000 ms
            // tail, toTime is min(12950, 11000) = 11000. At playback 20 ms, fromTime clamps to 0.
            int fromTime = Math.max(editorHost.getCurrentPosition() - STARTTIME, 0);
            int toTime = Math.min(fromTime + DEFAULT_DURATION, editorHost.getDuration() - editorHost.getParamHandler().getTailDuration());
            
            editingWord.initDefault(getString(R.string.sub_hint));
            // Fixed-duration words ignore the cap and always span DEFAULT_DURATION, for example
            // 9950 to 12950.
            if (fixedDuration) {
                editingWord.setTimeline(fromTime, fromTime + DEFAULT_DURATION);
            } else {
                editingWord.setTimeline(fromTime, toTime);
            }
            
            // On pad the word is added to the host immediately and the preview seeks to it; on
            // phone it is added only on exit.
            if (isPad) {
                editorHost.getParamHandler().addWord(editingWord, Boolean.TRUE);
                editorHost.seekToIndex(editingWord.getId());
            }
            
            if (subtitleController != null) {
                subtitleController.bindWord(editingWord);
            }
            
            // A modified host gives the new word the default flower style.
            if (editorHost.isModified()) {
                editingWord.setFlower(FlowerManager.getInstance().getDefault(getContext()));
            }
            
            editingWord.refreshMeasuring();
            // The watcher is muted so clearing the field does not write into the word through the
            // watcher still attached from an earlier load.
            textWatchEnabled = false;
            editText.setText(null);
            openKeyboard = true;
            // Zeroing the timestamp makes the next call send its notice at once.
            lastPromptTime = 0;
            notifyChangedThrottled();
        } else {
            // Existing-word path. The caption text is loaded with the watcher muted and the cursor
            // placed at the end.
            textWatchEnabled = false;
            String text = editingWord.getCaption().getText();
            editText.setText(text);
            if (!TextUtils.isEmpty(text)) {
                editText.setSelection(text.length());
            }
        }
        
        if (styleFragment != null) {
            styleFragment.setPresetIndex(editingWord.getStyleId());
        }
        
        // The watcher is re-enabled only after all programmatic text changes are done.
        textWatchEnabled = true;
        attachKeyboardHelper();
        
        // The old watcher is removed before the new one is added, so only one is ever attached.
        editText.removeTextChangedListener(textWatcher);
        textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-measures the line count and resizes the input bar.
                if (textWatchEnabled) {
                    adjustInputPosition(true);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field writes the hint text into the word so the preview still shows a
                // placeholder, and the caption is re-measured after each change.
                boolean isEmpty = s.length() <= 0;
                if (editingWord != null && textWatchEnabled) {
                    if (isEmpty) {
                        editingWord.setText(editText.getHint().toString());
                    } else {
                        String text = s.toString();
                        editingWord.setText(text);
                    }
                    editingWord.refreshMeasuring();
                }
                notifyChangedThrottled();
            }
        };
        editText.addTextChangedListener(textWatcher);
        
        // Consumed once, so reloading an existing word does not reopen the keyboard.
        if (openKeyboard) {
            openKeyboard = false;
            selectMenu(R.id.menu_keyboard);
        }
    }
    
    private void applyStyleToAll() {
        // Copies the editing word's look onto every other word in the host's list, matched by id.
        // It runs synchronously on the UI thread while the loading dialog is shown.
        if (editingWord == null) {
            return;
        }
        
        ArrayList<WordInfoExt> wordList = editorHost.getParamHandler().getWordList();
        // A null or empty list only shows the message and makes no changes.
        if (wordList == null || wordList.size() <= 0) {
            showMessage(getString(R.string.set_to_all));
            return;
        }
        
        DialogUtils.showLoading(getContext(), getString(R.string.isloading), false, null);
        if (!adjustTipShown) {
            adjustTipShown = true;
            editorHost.getParamHandler().saveStep(getString(R.string.prompt_adjust), 30);
        }
        
        // The bubble style, the on-screen rect and the caption item are read once from the source
        // word and reused for every target.
        StyleInfo styleInfo = StyleManager.getInstance().getStyle(editingWord.getResourceId());
        RectF rect = editingWord.getCaption().getShowRectF();
        CaptionItem srcItem = editingWord.getCaptionItem();
        
        for (int i = 0; i < wordList.size(); i++) {
            WordInfoExt wordInfo = wordList.get(i);
            // Null entries and the editing word itself are skipped.
            if (wordInfo == null || wordInfo.getId() == editingWord.getId()) {
                continue;
            }
            
            CaptionExtObject target = wordInfo.getCaption();
            wordInfo.setVirtualVideo(editorHost.getEditorVideo(), editorHost.getEditor());
            wordInfo.setBubble(styleInfo, true);
            
            CaptionItem targetItem = target.getCaptionItem();
            targetItem.setFontFile(srcItem.getFontFile());
            targetItem.setBold(srcItem.isBold());
            targetItem.setItalic(srcItem.isItalic());
            targetItem.setUnderline(srcItem.isUnderline());
            targetItem.setTextColor(srcItem.getTextColor());
            targetItem.setOutline(srcItem.isOutline());
            targetItem.setOutlineColor(srcItem.getOutlineColor());
            targetItem.setOutlineWidth(srcItem.getOutlineWidth());
            if (srcItem.isShadow()) {
                targetItem.setShadow(srcItem.getShadowColor(), srcItem.getShadowRadius(), srcItem.getShadowDistance(), srcItem.getAngle());
            } else {
                targetItem.setShadow(false);
            }
            targetItem.setAlpha(srcItem.getAlpha());
            targetItem.setBackgroundColor(srcItem.getBackgroundColor());
            targetItem.setAlignment(srcItem.getAlignmentHor(), srcItem.getAlignmentVer());
            targetItem.setLineSpacing(srcItem.getLineSpacing());
            targetItem.setWordKerning(srcItem.getWordKerning());
            
            // The flower and every animation are copied, so targets never share them with the
            // source; a null source clears the target's value.
            Flower flower = editingWord.getFlower();
            if (flower != null) {
                wordInfo.setFlower(flower.copy());
            } else {
                wordInfo.setFlower(null);
            }
            
            // Each target is centered on the source word's center; its own size is kept.
            target.setCenter(new PointF(rect.centerX(), rect.centerY()));
            
            AnimInfo inAnim = editingWord.getAnimIn();
            AnimInfo outAnim = editingWord.getAnimOut();
            AnimInfo groupAnim = editingWord.getAnimGroup();
            wordInfo.setAnim(
                    inAnim == null ? null : inAnim.copy(),
                    outAnim == null ? null : outAnim.copy(),
                    groupAnim == null ? null : groupAnim.copy()
            );
            // The target's key frames are cleared, and its normal animation is set to the object
            // the source returns, with no copy made.
            target.setKeyAnimate(new ArrayList<>());
            target.setNormalAnimate(editingWord.getCaption().getNormalAnimate());
            
            // Advanced animations are reset first, so entries the source lacks do not linger on
            // the target.
            wordInfo.resetAdvanceAnim();
            HashMap<Integer, AnimInfo> animMap = editingWord.getAnimList();
            if (animMap.size() > 0) {
                for (Map.Entry<Integer, AnimInfo> entry : animMap.entrySet()) {
                    AnimInfo anim = entry.getValue();
                    wordInfo.setAdvanceAnim(entry.getKey(), anim == null ? null : anim.copy());
                }
            }
            
            // The target is registered again and fully refreshed so the new settings render.
            wordInfo.registeredCaption();
            wordInfo.refresh(true);
        }
        
        DialogUtils.dismissLoading();
        showMessage(getString(R.string.set_to_all));
    }
    
    /**
     * 调整输入框位置
     */
    private void adjustInputPosition(boolean animate) {
        int baseHeight = getResources().getDimensionPixelSize(R.dimen.input_edit_parent_height);
        int lineHeight = CoreUtils.dip2px(hostContext, 18.0f);
        
        // On phone, when animating, layoutInput is posted so it reads the line count after the
        // EditText has laid out the new text. Pad, or a hide, instead resets the height and
        // restores the original Y.
        if (animate && !isPad) {
            editText.post(() -> layoutInput(lineHeight, baseHeight));
            return;
        }
        
        resetInputHeight();
        if (fragmentContainer.getY() != originalY && originalY != 0) {
            fragmentContainer.setY(originalY);
        }
    }
    
    /**
     * 布局输入框
     */
    private void layoutInput(int lineHeight, int baseHeight) {
        int lines = editText.getLineCount();
        int extraHeight;
        
        // Example with a base height of 120 px and an 18 dp line of 54 px: one line gives 120, two
        // lines give 174, and three or more stay at 228, so the bar grows by at most two lines.
        if (lines > 2) {
            extraHeight = lineHeight * 2 + baseHeight;
        } else if (lines <= 1) {
            extraHeight = baseHeight;
        } else {
            extraHeight = lineHeight * (lines - 1) + baseHeight;
        }
        
        ViewGroup.LayoutParams params = inputParentView.getLayoutParams();
        if (params.height != extraHeight) {
            params.height = extraHeight;
            inputParentView.setLayoutParams(params);
        }
        
        // The container's top moves up by the extra height. With two lines it sits 54 px above
        // baseY, keeping its bottom edge fixed.
        fragmentContainer.setY(baseY - extraHeight + baseHeight);
    }
    
    /**
     * 导出预览图
     */
    private void exportPreview() {
        // Runs on a worker thread. A separate VirtualVideo is built from copies of the host's
        // scenes with the editor's aspect ratio, so rendering the snapshot leaves the live player
        // alone.
        VirtualVideo video = new VirtualVideo();
        List<Scene> sceneList = editorHost.getSceneList();
        video.setPreviewAspectRatio(editorHost.getEditor().getVideoWidth() * 1.0f / editorHost.getEditor().getVideoHeight());
        for (Scene scene : sceneList) {
            video.addScene(scene.copy());
        }
        DataManager.loadPreview(video, editorHost.getParamHandler().getPreviewInfo(hostContext), 0, false);
        // The bitmap matches the preview container's pixel size so the picker can map touch points
        // onto it.
        Bitmap bitmap = Bitmap.createBitmap(
                editorHost.getContainer().getWidth(),
                editorHost.getContainer().getHeight(),
                Bitmap.Config.ARGB_8888
        );
        // The current position is converted to seconds and clamped at zero. The bitmap is posted
        // only when the snapshot succeeds, and the temporary video is released in every case.
        float time = Math.max(0.0f, TimeUtils.msToSeconds(editorHost.getCurrentPosition()));
        if (video.getSnapshot(hostContext, time, bitmap, true)) {
            Handler h = handler;
            if (h != null) {
                Message msg = h.obtainMessage(MSG_PREVIEW, bitmap);
                h.sendMessageDelayed(msg, 200);
            }
        }
        video.release();
    }
    
    // ======================== 子面板显示方法 ========================
    
    private void showBubblePanel() {
        // editMode is recorded before the panel is shown, so restoreMenu can reopen it. The panel
        // is reached only through selectMenu with a word present.
        editMode = EffectType2.BUBBLE;
        if (bubbleFragment == null) {
            bubbleFragment = SubtitleBubbleFragment.newInstance(typeUrl, dataUrl, paramMinVer);
            bubbleFragment.setListener(new SubtitleBubbleFragment.BubbleListener() {
                @Override
                public void onStyleSelected(StyleInfo styleInfo) {
                    if (editingWord == null) {
                        return;
                    }
                    showCoverPrompt();
                    // The controller is prepared before the bubble changes. Auto-size captions are
                    // refreshed and repositioned, while fixed-size captions are fitted into the
                    // controller's caption area.
                    subtitleController.prepareStyleChange();
                    editingWord.setBubble(styleInfo, true);
                    if (editingWord.getCaption().isAutoSize()) {
                        editingWord.refresh(false);
                        subtitleController.onGetPosition(editorHost.getCurrentPosition());
                    } else {
                        editingWord.getCaption().cutoverCaption(subtitleController.getCaptionArea());
                    }
                    editorHost.getEditor().refresh();
                    notifyChangedThrottled();
                }
                
                @Override
                public void onFailed() {
                    loadingView.setVisibility(View.GONE);
                }
                
                @Override
                public void onSuccess() {
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
        bubbleFragment.setSelection(editingWord.getCategory(), editingWord.getResourceId());
        showSubFragment(bubbleFragment);
    }
    
    private void showAnimPanel() {
        editMode = EffectType2.ANIM;
        if (animFragment == null) {
            animFragment = SubtitleAnimFragment.newInstance(typeUrl, dataUrl);
            animFragment.setListener(new SubtitleAnimFragment.SubtitleAnimListener() {
                @Override
                public void onKokColorChanged(int color) {
                    // The preview range runs from the word's start to 50 ms before its end, so the
                    // whole karaoke color change can be watched.
                    editingWord.setKokColor(color);
                    refreshWord();
                    editorHost.updateRange(-1, editingWord.getStart(), editingWord.getEnd() - 50);
                }
                
                @Override
                public void onAnimChanged(int type, AnimInfo animIn, AnimInfo animOut, AnimInfo animGroup) {
                    if (editingWord == null) {
                        return;
                    }
                    showCoverPrompt();
                    editingWord.setAnim(animIn, animOut, animGroup);
                    refreshWord();
                    int startTime = editorHost.getCurrentPosition();
                    int endTime = startTime;
                    // Picks the range to preview. Type 1 covers the in-animation: with start 2000
                    // and a 0.5 s animation, 2000 to 2450. Type 2 covers the out-animation: end
                    // 5000 gives 4450 to 4950. Type 3 covers the whole word, and any other type
                    // gives a zero-length range at the playhead.
                    if (type == 1) {
                        startTime = editingWord.getStart();
                        endTime = animIn == null ? startTime - 50 : startTime + TimeUtils.secondsToMs(animIn.getAnimDuration()) - 50;
                    } else if (type == 2) {
                        endTime = editingWord.getEnd() - 50;
                        startTime = animOut == null ? editingWord.getStart() + 50 : endTime - TimeUtils.secondsToMs(animOut.getAnimDuration());
                    } else if (type == 3) {
                        startTime = editingWord.getStart();
                        endTime = editingWord.getEnd() - 50;
                    }
                    editorHost.updateRange(editingWord.getTimeLineFrom(), startTime, endTime);
                }
                
                @Override
                public Object getData() {
                    return editingWord;
                }
                
                @Override
                public void onVideoPause() {
                    editorHost.onVideoPause();
                }
            });
        }
        // The listener is handed over on every show, so a later setCallback also reaches an
        // existing panel.
        animFragment.setAnimChangeListener(callback);
        animFragment.setWordInfo(editingWord);
        showSubFragment(animFragment);
    }
    
    private void showStylePanel() {
        editMode = EffectType2.STYLE;
        if (styleFragment == null) {
            styleFragment = SubtitleStyleFragment.newInstance(false, false);
            styleFragment.setCallback(new SubtitleStyleFragment.StyleCallback() {
                @Override
                public void setTextAlpha(float alpha) {
                    showCoverPrompt();
                    editingWord.getCaptionItem().setAlpha(alpha);
                    List<AnimationObject> keyFrames = editingWord.getCaption().getKeyFrameAnimateList();
                    // Alpha is part of the key-frame data, so existing key frames are rewritten to
                    // carry the new value.
                    if (keyFrames != null && keyFrames.size() > 0 && keyFrameHelper != null) {
                        keyFrameHelper.updateKeyFrames(editingWord, true);
                    }
                    refreshWord();
                }
                
                @Override
                public void setShadow(int color, float radius, float distance, float angle, float alpha) {
                    showCoverPrompt();
                    // A color of 0 turns the shadow off. Otherwise the color and geometry are set,
                    // followed by the alpha.
                    if (color == 0) {
                        editingWord.getCaptionItem().setShadow(false);
                    } else {
                        editingWord.getCaptionItem().setShadow(color, radius, distance, angle);
                        editingWord.getCaptionItem().setShadowAlpha(alpha);
                    }
                    refreshWord();
                }
                
                @Override
                public void setBold(boolean bold) {
                    showCoverPrompt();
                    editingWord.getCaptionItem().setBold(bold);
                    refreshWord();
                }
                
                @Override
                public void setLabel(int bgColor) {
                    showCoverPrompt();
                    editingWord.getCaptionItem().setBackgroundColor(bgColor);
                    refreshWord();
                }
                
                @Override
                public void onSwatchesColor(int initColor) {
                    colorPicker.setVisibility(View.GONE);
                    showColorPanel(initColor);
                }
                
                @Override
                public void setSpacing(float kerning, float spacing) {
                    showCoverPrompt();
                    CaptionItem item = editingWord.getCaptionItem();
                    item.setLineSpacing(spacing);
                    item.setWordKerning(kerning);
                    // Only re-measures the layout; unlike the other setters, no throttled notice
                    // is sent.
                    editingWord.refreshMeasuring();
                }
                
                @Override
                public void setStroke(int color, float width) {
                    showCoverPrompt();
                    if (color == 0) {
                        editingWord.getCaptionItem().setOutline(false);
                    } else {
                        editingWord.getCaptionItem().setOutline(true);
                        editingWord.getCaptionItem().setOutlineColor(color);
                        editingWord.getCaptionItem().setOutlineWidth(width);
                    }
                    refreshWord();
                }
                
                @Override
                public void startStraw() {
                    // The snapshot opens the color picker when it arrives.
                    exportPreviewAsync();
                }
                
                @Override
                public void setUnderline(boolean underline) {
                    showCoverPrompt();
                    editingWord.getCaptionItem().setUnderline(underline);
                    refreshWord();
                }
                
                @Override
                public void setItalic(boolean italic) {
                    showCoverPrompt();
                    editingWord.getCaptionItem().setItalic(italic);
                    refreshWord();
                }
                
                @Override
                public void setAlign(int align, int position) {
                    showCoverPrompt();
                    editingWord.getCaptionItem().setAlignment(align, position);
                    refreshWord();
                }
                
                @Override
                public void resetSelection() {
                    hideColorPanel();
                }
                
                @Override
                public void applyPreset(PresetStyle preset) {
                    showCoverPrompt();
                    editingWord.setStyleId(preset.getId());
                    CaptionItem item = editingWord.getCaptionItem();
                    item.setBold(preset.isBold());
                    item.setItalic(preset.isItalic());
                    item.setTextColor(preset.getTextColor());
                    item.setAlpha(preset.getAlpha());
                    item.setBackgroundColor(preset.getLabel());
                    if (preset.getStrokeColor() == 0) {
                        item.setOutline(false);
                    } else {
                        item.setOutline(true);
                        item.setOutlineColor(preset.getStrokeColor());
                        // Stroke width is the preset value divided by five, so a value of 10 gives
                        // 2.0. Shadow radius and distance both take the preset's shadow value,
                        // with an angle of 0.
                        item.setOutlineWidth(preset.getStrokeValue() / 5.0f);
                    }
                    if (preset.getShadowColor() == 0) {
                        item.setShadow(false);
                    } else {
                        item.setShadow(preset.getShadowColor(), preset.getShadowValue(), preset.getShadowValue(), 0.0f);
                    }
                    item.refreshEffect();
                    refreshWord();
                }
                
                @Override
                public void onColor(int color) {
                    showCoverPrompt();
                    if (editingWord != null) {
                        editingWord.getCaptionItem().setTextColor(color);
                    }
                    refreshWord();
                }
            });
        }
        styleFragment.setWordInfo(editingWord);
        // With no word, the preset selection is cleared with -1.
        if (editingWord == null) {
            styleFragment.setPresetIndex(-1);
        } else {
            styleFragment.setPresetIndex(editingWord.getStyleId());
        }
        showSubFragment(styleFragment);
    }
    
    private void showPositionPanel() {
        editMode = EffectType2.POSITION;
        if (positionFragment == null) {
            positionFragment = SubtitlePositionFragment.newInstance();
            positionFragment.setListener(new SubtitlePositionFragment.PositionListener() {
                @Override
                public void onMove(float xRatio, float yRatio) {
                    showCoverPrompt();
                    RectF rect = editingWord.getShowRectF();
                    // RectF.offset adds the two values to every edge, moving the rect without
                    // resizing it. Existing key frames are rewritten, and the controller is
                    // updated for the current playback position.
                    rect.offset(xRatio, yRatio);
                    editingWord.refreshShow(rect);
                    List<AnimationObject> keyFrames = editingWord.getCaption().getKeyFrameAnimateList();
                    if (keyFrames != null && keyFrames.size() > 0 && keyFrameHelper != null) {
                        keyFrameHelper.updateKeyFrames(editingWord, true);
                    }
                    refreshWord();
                    subtitleController.onGetPosition(editorHost.getCurrentPosition());
                }
                
                @Override
                public void onPresetSelected(int align) {
                    showCoverPrompt();
                    RectF currentRect = editingWord.getShowRectF();
                    // The position panel computes the new rect from the current one and the chosen
                    // alignment; the key frames and the controller are then updated as in onMove.
                    RectF newRect = positionFragment.computeRect(currentRect, align);
                    editingWord.refreshShow(newRect);
                    List<AnimationObject> keyFrames = editingWord.getCaption().getKeyFrameAnimateList();
                    if (keyFrames != null && keyFrames.size() > 0 && keyFrameHelper != null) {
                        keyFrameHelper.updateKeyFrames(editingWord, true);
                    }
                    refreshWord();
                    subtitleController.onGetPosition(editorHost.getCurrentPosition());
                }
            });
        }
        showSubFragment(positionFragment);
    }
    
    private void showFlowerPanel() {
        editMode = EffectType2.FLOWER;
        if (flowerFragment == null) {
            flowerFragment = SubtitleFlowerFragment.newInstance(typeUrl, dataUrl);
            flowerFragment.setListener(flower -> setFlower(flower));
        }
        flowerFragment.setSelectedFlower(editingWord.getFlower());
        showSubFragment(flowerFragment);
    }
    
    private void showFontPanel() {
        editMode = EffectType2.FONT;
        if (fontFragment == null) {
            fontFragment = SubtitleFontFragment.newInstanceWithVersion(typeUrl, dataUrl, paramMinVer);
            fontFragment.setListener(fontInfo -> setFont(fontInfo));
        }
        fontFragment.setSelectedFont(editingWord.getFontInfo());
        showSubFragment(fontFragment);
    }
    
    private void showMaskPanel() {
        editMode = EffectType2.MASK;
        if (maskFragment == null) {
            maskFragment = SubtitleMaskFragment.newInstance();
            maskFragment.setListener(new SubtitleMaskFragment.MaskListener() {
                @Override
                public void onAlphaChanged(float alpha) {
                    if (editingWord != null) {
                        editingWord.getCaption().setMaskAlpha(alpha);
                        refreshWord();
                    }
                }
                
                @Override
                public void onColorSelected(int color) {
                    if (editingWord != null) {
                        editingWord.getCaption().setMaskColor(color);
                        refreshWord();
                    }
                }
            });
        }
        // The mask panel opens showing the caption's current mask color and alpha.
        maskFragment.setSelection(editingWord.getCaption().getMaskColor(), editingWord.getCaption().getMaskAlpha());
        showSubFragment(maskFragment);
    }
    
    private void showColorPanel(int initialColor) {
        // The color panel is created and added to the full-screen container only once; later calls
        // just set the starting color. The normal edit layout is swapped out while it is visible
        // and swapped back on confirm or back.
        if (colorFragment == null) {
            colorFragment = SubtitleColorFragment.newInstance(initialColor);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.ll_fragment, colorFragment)
                    .show(colorFragment)
                    .commitAllowingStateLoss();
            colorFragment.setOnSubtitleColorListener(new SubtitleColorFragment.SubtitleColorListener() {
                @Override
                public void onConfirm(boolean confirmed, int color) {
                    styleFragment.showColorSelect(confirmed, color);
                    findView(R.id.ll_subtitle_edit).setVisibility(View.VISIBLE);
                    findView(R.id.ll_fragment).setVisibility(View.GONE);
                }
                
                @Override
                public void onColorChanged(int color) {
                    applyColor(color);
                }
            });
        } else {
            colorFragment.setColor(initialColor);
        }
        findView(R.id.ll_subtitle_edit).setVisibility(View.GONE);
        findView(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }
    
    private void applyColor(int color) {
        // The color goes to whichever style tab is active: text color, stroke, shadow or label
        // background. A color of 0 turns off stroke or shadow, stroke width and shadow geometry
        // keep their current values, and other tabs leave the caption unchanged.
        SubtitleStyleFragment.StyleTab tab = styleFragment.getMode();
        if (tab == SubtitleStyleFragment.StyleTab.TEXT) {
            styleFragment.setTextColor(color);
            showCoverPrompt();
            if (editingWord != null) {
                editingWord.getCaptionItem().setTextColor(color);
            }
            refreshWord();
        } else if (tab == SubtitleStyleFragment.StyleTab.STROKE) {
            styleFragment.setStrokeColor(color);
            showCoverPrompt();
            if (color == 0) {
                editingWord.getCaptionItem().setOutline(false);
            } else {
                editingWord.getCaptionItem().setOutline(true);
                editingWord.getCaptionItem().setOutlineColor(color);
                editingWord.getCaptionItem().setOutlineWidth(editingWord.getCaptionItem().getOutlineWidth());
            }
            refreshWord();
        } else if (tab == SubtitleStyleFragment.StyleTab.SHADOW) {
            styleFragment.setShadowColor(color);
            showCoverPrompt();
            if (color == 0) {
                editingWord.getCaptionItem().setShadow(false);
            } else {
                editingWord.getCaptionItem().setShadow(color,
                        editingWord.getCaptionItem().getShadowRadius(),
                        editingWord.getCaptionItem().getShadowDistance(),
                        editingWord.getCaptionItem().getShadowAngle());
                editingWord.getCaptionItem().setShadowAlpha(editingWord.getCaptionItem().getShadowAlpha());
            }
            refreshWord();
        } else if (tab == SubtitleStyleFragment.StyleTab.LABEL) {
            styleFragment.setLabelColor(color);
            showCoverPrompt();
            editingWord.getCaptionItem().setBackgroundColor(color);
            refreshWord();
        }
    }
    
    private void setFlower(Flower flower) {
        showCoverPrompt();
        editingWord.setFlower(flower);
        refreshWord();
    }
    
    private void setFont(FontInfo fontInfo) {
        showCoverPrompt();
        editingWord.setFontInfo(fontInfo);
        // A font change alters the caption's size. Auto-size captions are refreshed and
        // repositioned, while fixed-size ones are fitted back into the controller's caption area.
        if (editingWord.getCaption().isAutoSize()) {
            editingWord.refresh(false);
            subtitleController.onGetPosition(editorHost.getCurrentPosition());
        } else {
            editingWord.getCaption().cutoverCaption(subtitleController.getCaptionArea());
        }
        notifyChangedThrottled();
    }
    
    // ======================== Handler 回调 ========================
    
    private final Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            // The field is made focusable and focused before the input method is asked to show,
            // since the keyboard attaches to the focused view.
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputUtls.showInput(editText);
        }
    };
    
    /**
     * Bound to the looper of the thread that constructs the fragment. Returning false leaves each
     * message to the handler's default handling as well.
     */
    private Handler handler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_PREVIEW) {
                if (editorHost != null) {
                    Bitmap preview = (Bitmap) msg.obj;
                    // The picker is shown over the snapshot using the full unit crop rect and the
                    // container's size. The color under the straw is applied at once.
                    colorPicker.setVisibility(View.VISIBLE);
                    colorPicker.setOriginalDrawable(preview, 0.0f,
                            new RectF(0.0f, 0.0f, 1.0f, 1.0f),
                            editorHost.getContainer().getWidth(),
                            editorHost.getContainer().getHeight());
                    applyColor(colorPicker.getColor());
                    styleFragment.showColorSelect(true, colorPicker.getColor());
                }
            } else if (msg.what == MSG_LAYOUT) {
                ViewGroup.LayoutParams params = subtitleLayout.getLayoutParams();
                if (keyboardObserver != null && keyboardObserver.getKeyboardTop() != 0) {
                    // Example: a 900 px gap and a 600 px layout height give an offset of 300. The
                    // edit layout's bottom margin becomes 320, and later helpers start tracking
                    // because the offset is non-zero.
                    int heightDiff = CoreUtils.getMetrics(getContext()).heightPixels - keyboardObserver.getKeyboardTop();
                    int offset = heightDiff - params.height;
                    keyboardOffset = offset;
                    keyboardObserver.setTracking(true);
                    if (editLayout != null) {
                        RelativeLayout.LayoutParams editParams = (RelativeLayout.LayoutParams) editLayout.getLayoutParams();
                        editParams.bottomMargin = offset + 20;
                        editLayout.setLayoutParams(editParams);
                    }
                    adjustInputPosition(true);
                }
            }
            return false;
        }
    });
    
    // ======================== 工厂方法 ========================
    
    public static SubtitleNewFragment newInstance(String typeUrl, String dataUrl, String ttfUrl, int paramMinVer, boolean coverMode) {
        // No book-mode argument is stored, so onAttach reads mode_book as false.
        SubtitleNewFragment fragment = new SubtitleNewFragment();
        Bundle args = new Bundle();
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);
        args.putString("ttf_url", ttfUrl);
        args.putInt("param_min_ver", paramMinVer);
        args.putBoolean("mode_cover", coverMode);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * The Boolean is unboxed when stored, so passing null throws a NullPointerException.
     */
    public static SubtitleNewFragment newBookInstance(String typeUrl, String dataUrl, String ttfUrl, int paramMinVer, boolean coverMode, Boolean bookMode) {
        SubtitleNewFragment fragment = new SubtitleNewFragment();
        Bundle args = new Bundle();
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);
        args.putString("ttf_url", ttfUrl);
        args.putInt("param_min_ver", paramMinVer);
        args.putBoolean("mode_cover", coverMode);
        args.putBoolean("mode_book", bookMode);
        fragment.setArguments(args);
        return fragment;
    }
    
    // ======================== 接口定义 ========================
    
    /**
     * 退出监听器
     */
    public interface ExitListener {
        /**
         * Called from onBackPressed2 at most once per session when exit-after-save is set; in that
         * case the editor is not unlocked.
         */
        void onExit();
    }
}
