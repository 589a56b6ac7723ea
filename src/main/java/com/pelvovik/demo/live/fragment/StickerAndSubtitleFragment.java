/*
 * Lets the user place stickers and subtitles on the live preview. A two-page pager lists sticker
 * and subtitle styles. Picking a sticker style creates or re-styles a StickerInfo, exports it into
 * the VirtualVideo and registers it with the LiveRoomViewModel shared with the activity. Picking a
 * subtitle style creates a WordInfoExt on first use and opens the input panel. The layout then
 * switches to a sub-menu strip whose panels edit that word in R.id.fragment. setResourceListener
 * must run before any style is picked, and the host context must implement EditCallback.
 */
package com.pelvovik.demo.live.fragment;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.live.LiveRoomViewModel;
import com.pelvovik.demo.live.SubtitleInputPanel;
import com.pelvovik.fragment.subtitle.SubtitleAnimFragment;
import com.pelvovik.fragment.subtitle.SubtitleBubbleFragment;
import com.pelvovik.fragment.subtitle.SubtitleFlowerFragment;
import com.pelvovik.fragment.subtitle.SubtitlePositionFragment;
import com.pelvovik.fragment.subtitle.SubtitleStyleFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.PresetStyle;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.flower.Flower;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.utils.FileUtils;
import com.vecore.models.caption.CaptionItem;

import app.edit.ui.StickerExporter;

import java.io.File;
import java.util.ArrayList;

import app.media.TimeUtils;
import app.media.DialogUtils;

import callback.EditCallback;

/**
 * Hosts a two-page pager (sticker, subtitle) and, once a subtitle is being edited, replaces it
 * with a sub-menu strip and panels shown in R.id.fragment. The edit target is either wordInfo or
 * stickerInfo, never both, and onConfirm clears both.
 */
public class StickerAndSubtitleFragment
        extends BaseFragment {

    /**
     * Tab strip holding the sticker and subtitle buttons; updatePanelVisibility hides it while a
     * word is being edited.
     */
    private RadioGroup menuGroup;
    private ViewPager2 viewPager;
    private StickerSubtitlePagerAdapter pagerAdapter;
    private UIConfiguration uiConfig;

    private RadioButton menuBubble;
    private RadioButton menuAnim;
    private RadioButton menuStyle;
    private RadioButton menuPosition;
    private RadioButton menuFlowerText;

    /**
     * Underline drawables for the sub-menu buttons. initMenuButtons gives them explicit bounds
     * because setCompoundDrawables draws a drawable at its own bounds, unlike the
     * WithIntrinsicBounds variant.
     */
    private Drawable lineSelected;
    private Drawable lineNone;

    public static StickerAndSubtitleFragment newInstance() {
        return new StickerAndSubtitleFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_room_sticker_subtitle;
    }

    @Override
    public void initView(View view) {
        findView(R.id.iv_sure).setOnClickListener(v -> onSureClick(v));

        uiConfig = SdkEntry.getSdkService().getUIConfig();


        FragmentActivity activity = getActivity();
        // Scoping the view model to the activity lets other fragments of that activity see the
        // same stickers and words; the fragment itself is the owner only when no activity is
        // attached.
        ViewModelStoreOwner viewModelOwner = activity != null ? activity : this;
        viewModel = new ViewModelProvider(viewModelOwner, new ViewModelProvider.NewInstanceFactory()).get(LiveRoomViewModel.class);

        // FragmentStateAdapter needs a FragmentActivity, so the pager is built only when one is
        // available.
        if (activity != null) {
            initPager(activity);
        }

        bindMenuListeners();

        initMenuButtons();

    }

    private void initPager(FragmentActivity activity) {
        pagerAdapter = new StickerSubtitlePagerAdapter(activity);
        viewPager = (ViewPager2) findView(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count (two), so both pages stay alive and switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(pagerAdapter.getItemCount());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Page 0 is stickers and every other index is subtitles; the tabs are highlighted
                // through the selected state, not RadioGroup checking.
                if (position == 0) {
                    menuGroup.findViewById(R.id.btnSticker).setSelected(true);
                    menuGroup.findViewById(R.id.btnSubtitle).setSelected(false);
                } else {
                    menuGroup.findViewById(R.id.btnSticker).setSelected(false);
                    menuGroup.findViewById(R.id.btnSubtitle).setSelected(true);
                }
            }
        });
    }

    // ---- Non-fullscreen menu logic ----

    private void initMenuButtons() {
        Context ctx = getContext();
        if (ctx != null) {
            lineSelected = ContextCompat.getDrawable(ctx, R.drawable.prompt_line);
            lineNone = ContextCompat.getDrawable(ctx, R.drawable.prompt_line_none);
            if (lineSelected != null) {
                lineSelected.setBounds(0, 0, lineSelected.getMinimumWidth(),
                        lineSelected.getMinimumHeight());
            }
            if (lineNone != null) {
                lineNone.setBounds(0, 0, lineNone.getMinimumWidth(),
                        lineNone.getMinimumHeight());
            }
        }

        menuBubble = (RadioButton) findView(R.id.menu_bubble);
        menuAnim = (RadioButton) findView(R.id.menu_anim);
        menuStyle = (RadioButton) findView(R.id.menu_style);
        menuPosition = (RadioButton) findView(R.id.menu_position);
        menuFlowerText = (RadioButton) findView(R.id.menu_flower_text);

        // The style menu is the default sub-menu when the strip first appears.
        menuStyle.setChecked(true);

        menuBubble.setOnClickListener(v -> onBubbleMenuClick(v));
        menuAnim.setOnClickListener(v -> onAnimMenuClick(v));
        menuStyle.setOnClickListener(v -> onStyleMenuClick(v));
        menuPosition.setOnClickListener(v -> onPositionMenuClick(v));
        menuFlowerText.setOnClickListener(v -> onFlowerMenuClick(v));
    }

    private void bindMenuListeners() {
        menuGroup = (RadioGroup) findView(R.id.rgMenu);
        menuGroup.findViewById(R.id.btnSticker).setOnClickListener(v -> onStickerTabClick(v));
        menuGroup.findViewById(R.id.btnSubtitle).setOnClickListener(v -> onSubtitleTabClick(v));
    }

    // ---- Menu click handlers ----

    private void onStickerTabClick(View v) {
        // Scrolls smoothly, and only when the pager is not already on that page.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, true);
        }
    }

    private void onSubtitleTabClick(View v) {
        if (viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1, true);
        }
    }

    private void onBubbleMenuClick(View view) {
        selectMenu(R.id.menu_bubble);
    }

    private void onAnimMenuClick(View view) {
        selectMenu(R.id.menu_anim);
    }

    private void onStyleMenuClick(View view) {
        selectMenu(R.id.menu_style);
    }

    private void onPositionMenuClick(View view) {
        selectMenu(R.id.menu_position);
    }

    private void onFlowerMenuClick(View view) {
        selectMenu(R.id.menu_flower_text);
    }

    private void onSureClick(View view) {
        onConfirm();
    }

    /**
     * Stores the flower on the current word and re-renders it; it is reached only from the flower
     * panel, which selectMenu shows only while a word exists.
     */
    private void onFlowerSelected(Flower flower) {
        wordInfo.setFlower(flower);
        refreshSubtitle();
    }

    // Edit target
    private WordInfoExt wordInfo;
    /**
     * Sticker being edited. While it is null, the next sticker style creates a new sticker;
     * onConfirm resets it to null.
     */
    private StickerInfo stickerInfo;

    private SubtitleStyleFragment styleFragment;
    private SubtitleFlowerFragment flowerFragment;
    private SubtitleBubbleFragment bubbleFragment;
    private SubtitlePositionFragment positionFragment;
    private SubtitleAnimFragment animFragment;
    /**
     * Panel currently shown in R.id.fragment; showEditPanel hides it before showing another.
     */
    private com.pelvovik.fragment.edit.BaseFragment currentFragment;

    // Resource provider interface
    private ResourceProvider resourceProvider;

    /**
     * Shared LiveRoomViewModel, created in initView, that receives added and selected stickers and
     * words.
     */
    private LiveRoomViewModel viewModel;

    // ---- Sticker logic ----

    private void applyStickerStyle(StyleInfo info) {
        // A sticker style must have config.json in its local folder; otherwise a toast is shown
        // and nothing changes.
        if (!FileUtils.isExist(new File(info.mlocalpath, "config.json"))) {
            showToast(getString(R.string.error_format));
            return;
        }
        // Only a newly built sticker gets a timeline, an id and a default disf. Re-styling an
        // existing sticker keeps these, so its time range and size survive a style change.
        boolean create = false;
        if (stickerInfo == null) {
            create = true;
            stickerInfo = new StickerInfo();
            // The sticker runs from the current playback position, converted from seconds to
            // milliseconds, up to the view model's max time.
            stickerInfo.setTimelineRange(TimeUtils.secondsToMs(resourceProvider.getVideoView().getCurrentPosition()), viewModel.getMaxTime());
            stickerInfo.setId(TimeUtils.generateId());
        }

        stickerInfo.setStyleId(info.pid);
        stickerInfo.setCategory(info.category, info.icon);
        stickerInfo.setResourceId(info.resourceId);
        // The box is refit only when the style gives a positive source size and the sticker
        // already has a non-empty rectangle.
        if (info.srcWidth > 0 && info.srcHeight > 0) {
            RectF rectOriginal = stickerInfo.getRectOriginal();
            if (rectOriginal != null && !rectOriginal.isEmpty()) {
                // Fit the box to the source aspect ratio, keeping its center and longer side
                double ratioIn = info.srcWidth / info.srcHeight;

                float maxSide =
                        Math.max(rectOriginal.width(), rectOriginal.height());
                PointF center = new PointF(rectOriginal.centerX(),
                        rectOriginal.centerY());

                float newW, newH;
                // Example: a 200x100 box centred at (150,100) with a source ratio of 0.5 takes the
                // else branch: newH=200 and newW=100, giving (100,0,200,200). A ratio of exactly 1
                // also takes the else branch and gives a square.
                if (ratioIn > 1) {
                    newW = maxSide;
                    newH = (float) (maxSide / ratioIn);
                } else {
                    newH = maxSide;
                    newW = (float) (maxSide * ratioIn);
                }

                rectOriginal.set(center.x - newW / 2f,
                        center.y - newH / 2f,
                        center.x + newW / 2f,
                        center.y + newH / 2f);
            }
        }

        // disf comes from the style when it sets a width, otherwise from getDefaultDisf.
        if (create) {
            if (info.isSetSizeW()) {
                stickerInfo.setDisf(info.disf);
            } else {
                stickerInfo.setDisf(getDefaultDisf());
            }
        }
        // The sticker is rendered into the VirtualVideo first, then registered and selected in the
        // view model.
        renderSticker(stickerInfo);
        viewModel.addSticker(stickerInfo);
        viewModel.selectSticker(stickerInfo);
    }

    // ---- Subtitle logic ----

    private void applySubtitleStyle(StyleInfo info) {
        // The first call creates the word. It binds the word to the video and view, sets hint
        // text, and starts it at the current position (seconds to ms) up to max time. It then
        // opens the input panel, measures, and selects the style menu; wordInfo is already set, so
        // selectMenu does not fall back.
        SubtitleInputPanel inputPanel = resourceProvider.getWordController();
        if (wordInfo == null) {
            wordInfo = new WordInfoExt();
            wordInfo.setVirtualVideo(resourceProvider.getVirtualVideo(),
                    resourceProvider.getVideoView());
            wordInfo.initDefault(getString(R.string.sub_hint));
            wordInfo.setTimeline(TimeUtils.secondsToMs(resourceProvider.getVideoView().getCurrentPosition()),
                    viewModel.getMaxTime());
            inputPanel.show(wordInfo);
            wordInfo.refreshMeasuring();
            selectMenu(R.id.menu_style);
        }
        // Applies the chosen style as the word's bubble; later calls re-style the same word.
        wordInfo.setBubble(info, true);
        // Auto-sized captions get a full refresh(true). Other captions go through cutoverCaption
        // with the input panel's status receiver.
        if (wordInfo.getCaption().isAutoSize()) {
            wordInfo.refresh(true);
        } else {
            wordInfo.getCaption()
                    .cutoverCaption(inputPanel.getStatusReceiver());
        }
        viewModel.addWord(wordInfo);
        viewModel.selectWord(wordInfo);
        // wordInfo is non-null now, so this swaps the tabs and pager for the sub-menu strip and
        // panel container.
        updatePanelVisibility();
    }

    // ---- Rendering ----

    private void renderSticker(StickerInfo stickerInfo) {
        // Does nothing when the sticker or resource provider is null.
        if (stickerInfo != null && resourceProvider != null) {
            int vw = resourceProvider.getWidth();
            int vh = resourceProvider.getHeight();
            // Preview aspect is width over height, e.g. 1080x1920 gives 0.5625.
            stickerInfo.setPreviewAsp(vw * 1.0f / vh);
            stickerInfo.setParent(vw, vh);
            VirtualVideo vv = resourceProvider.getVirtualVideo();
            // The sticker's earlier objects are removed from vv first; StickerExporter then writes
            // it again at the current preview size.
            stickerInfo.removeListLiteObject(vv);
            StickerExporter exporter = new StickerExporter(getContext(),
                    stickerInfo, vw, vh);
            exporter.exportTo(vv);
        }
    }

    // ---- Panel display ----

    private void showEditPanel(com.pelvovik.fragment.edit.BaseFragment f) {
        // A null panel is ignored, leaving the current panel in place.
        if (f == null) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        // commitAllowingStateLoss lets these run after state is saved, at the cost of losing the
        // change if the fragment state is restored.
        if (currentFragment != null) {
            fm.beginTransaction()
                    .hide(currentFragment)
                    .commitAllowingStateLoss();
        }
        // A panel not yet added gets a remove transaction, then an add-and-show into
        // R.id.fragment; an added panel is just shown again.
        if (!f.isAdded()) {
            fm.beginTransaction().remove(f).commitAllowingStateLoss();
            fm.beginTransaction()
                    .add(R.id.fragment, f)
                    .show(f)
                    .commitAllowingStateLoss();
        } else {
            fm.beginTransaction().show(f).commitAllowingStateLoss();
        }
        // Makes the container visible even if updatePanelVisibility had hidden it.
        rootView.findViewById(R.id.fragment).setVisibility(View.VISIBLE);
        currentFragment = f;
    }

    // ---- Callback ----

    private EditCallback callback;

    /**
     * Shows the message in a dialog with an empty title through DialogUtils.
     */
    protected void showToast(String msg) {
        DialogUtils.showMessage(getContext(), "", msg, 0);
    }

    /**
     * Called when apply button is clicked
     */
    @Override
    public int onConfirm() {
        // Notifies the host, then clears both targets so the next style pick starts a new sticker
        // or word. The return value is always 0.
        callback.onSure();
        stickerInfo = null;
        wordInfo = null;
        return 0;
    }

    // ---- Public API ----

    /**
     * Set the edit target (subtitle or sticker)
     */
    public void setEditTarget(WordInfoExt wordInfo, StickerInfo stickerInfo) {
        // A non-null word takes priority: passing both keeps only the word and drops the sticker.
        if (wordInfo == null) {
            this.wordInfo = null;
            this.stickerInfo = stickerInfo;
        } else {
            this.wordInfo = wordInfo;
            this.stickerInfo = null;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the attaching context does not implement EditCallback.
        callback = (EditCallback) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, resyncs the layout with whether a word is being edited and forwards
        // the change to both pager pages; hiding is not forwarded.
        if (!hidden) {
            updatePanelVisibility();
            pagerAdapter.dispatchHiddenChanged(hidden);
        }
    }

    /**
     * Must be set before any style is picked or a panel opens, because the apply methods and panel
     * listeners call it without a null check (only renderSticker checks).
     */
    public void setResourceListener(ResourceProvider resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    /**
     * Supplies the preview size in pixels, the subtitle input panel, and the VirtualVideo and its
     * view that stickers and words render into.
     */
    public interface ResourceProvider {
        int getWidth();

        int getHeight();

        SubtitleInputPanel getWordController();

        VirtualVideo getVirtualVideo();

        VirtualVideoView getVideoView();
    }

    /**
     * Builds both pages once in its constructor; createFragment returns those same instances by
     * position.
     */
    private class StickerSubtitlePagerAdapter extends FragmentStateAdapter {

        private final ArrayList<com.pelvovik.fragment.edit.BaseFragment> fragments = new ArrayList<>();

        public StickerSubtitlePagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            StickerFragment stickerFragment = StickerFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.stickerUrl, uiConfig.mMinVerSticker);
            // Sticker picks reach applyStickerStyle on the enclosing fragment through the static
            // helper.
            stickerFragment.setListener(styleInfo -> applySticker(StickerAndSubtitleFragment.this, styleInfo));
            SubtitleFragment subtitleFragment = SubtitleFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.subUrl, uiConfig.mMinVerSub);
            // Only onStyleSelected acts; it sends the style into applySubtitleStyle. The success
            // and failure callbacks are empty.
            subtitleFragment.setListener(new SubtitleFragment.OnSubtitleActionListener() {
                @Override
                public void onStyleSelected(StyleInfo style) {
                    applySubtitleStyle(style);
                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailed() {

                }
            });
            fragments.add(stickerFragment);
            fragments.add(subtitleFragment);
        }

        private static void applySticker(StickerAndSubtitleFragment fragment, StyleInfo styleInfo) {
            fragment.applyStickerStyle(styleInfo);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        /**
         * Forwards the hidden state to each page in list order: the sticker page, then the
         * subtitle page.
         */
        public void dispatchHiddenChanged(boolean hidden) {
            int size = fragments.size();
            for (int i = 0; i < size; i++) {
                com.pelvovik.fragment.edit.BaseFragment baseFragment = fragments.get(i);
                baseFragment.onHiddenChanged(hidden);
            }
        }
    }

    /**
     * Fixed disf used only for newly created stickers whose style sets no width.
     */
    private float getDefaultDisf() {
        return 0.7473684f;
    }

    // ---- Sub-menu panels ----

    private void selectMenu(int which) {
        // Without a word, every request becomes the style menu, so the other panels are never
        // opened without a word.
        if (wordInfo == null) {
            which = R.id.menu_style;
        }
        // Each branch checks its button, gives it the selected underline and the others the blank
        // one, then shows its panel.
        if (which == R.id.menu_bubble) {
            menuBubble.setChecked(true);
            menuBubble.setCompoundDrawables(null, null, null, lineSelected);
            menuAnim.setCompoundDrawables(null, null, null, lineNone);
            menuStyle.setCompoundDrawables(null, null, null, lineNone);
            menuPosition.setCompoundDrawables(null, null, null, lineNone);
            menuFlowerText.setCompoundDrawables(null, null, null, lineNone);
            showBubblePanel();
        } else if (which == R.id.menu_anim) {
            menuAnim.setChecked(true);
            menuAnim.setCompoundDrawables(null, null, null, lineSelected);
            menuBubble.setCompoundDrawables(null, null, null, lineNone);
            menuStyle.setCompoundDrawables(null, null, null, lineNone);
            menuPosition.setCompoundDrawables(null, null, null, lineNone);
            menuFlowerText.setCompoundDrawables(null, null, null, lineNone);
            showAnimPanel();
        } else if (which == R.id.menu_style) {
            menuStyle.setChecked(true);
            menuStyle.setCompoundDrawables(null, null, null, lineSelected);
            menuBubble.setCompoundDrawables(null, null, null, lineNone);
            menuAnim.setCompoundDrawables(null, null, null, lineNone);
            menuPosition.setCompoundDrawables(null, null, null, lineNone);
            menuFlowerText.setCompoundDrawables(null, null, null, lineNone);
            showStylePanel();
        } else if (which == R.id.menu_position) {
            menuPosition.setChecked(true);
            menuPosition.setCompoundDrawables(null, null, null, lineSelected);
            menuBubble.setCompoundDrawables(null, null, null, lineNone);
            menuAnim.setCompoundDrawables(null, null, null, lineNone);
            menuStyle.setCompoundDrawables(null, null, null, lineNone);
            menuFlowerText.setCompoundDrawables(null, null, null, lineNone);
            showPositionPanel();
        } else if (which == R.id.menu_flower_text) {
            menuFlowerText.setChecked(true);
            menuFlowerText.setCompoundDrawables(null, null, null, lineSelected);
            menuBubble.setCompoundDrawables(null, null, null, lineNone);
            menuAnim.setCompoundDrawables(null, null, null, lineNone);
            menuStyle.setCompoundDrawables(null, null, null, lineNone);
            menuPosition.setCompoundDrawables(null, null, null, lineNone);
            showFlowerPanel();
        }
    }

    /**
     * Re-renders the word with refresh(false) and reselects it in the view model so its change is
     * published; with no word it does nothing.
     */
    private void refreshSubtitle() {
        if (wordInfo != null) {
            wordInfo.refresh(false);
            viewModel.selectWord(wordInfo);
        }
    }

    /**
     * Toggles between two layouts: tabs and pager when no word is being edited, and the sub-menu
     * strip and panel container while one is.
     */
    private void updatePanelVisibility() {
        if (wordInfo == null) {
            menuGroup.setVisibility(View.VISIBLE);
            findView(R.id.hsMenu).setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            findView(R.id.fragment).setVisibility(View.GONE);
        } else {
            menuGroup.setVisibility(View.GONE);
            findView(R.id.hsMenu).setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            findView(R.id.fragment).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The panel and its callback are built once. The callbacks read wordInfo when called, so they
     * always edit the current word, not the one present at creation.
     */
    private void showStylePanel() {
        if (styleFragment == null) {
            styleFragment = SubtitleStyleFragment.newInstance(true, true);
            styleFragment.setCallback(new SubtitleStyleFragment.StyleCallback() {
                @Override
                public void onColor(int color) {
                    wordInfo.getCaptionItem().setTextColor(color);
                    refreshSubtitle();
                }

                @Override
                public void setBold(boolean bold) {
                    wordInfo.getCaptionItem().setBold(bold);
                    refreshSubtitle();
                }

                @Override
                public void setAlign(int h, int v) {
                    wordInfo.getCaptionItem().setAlignment(h, v);
                    refreshSubtitle();
                }

                @Override
                public void setStroke(int color, float size) {
                    // Color 0 turns the outline off; any other color turns it on with that color
                    // and width.
                    if (color == 0) {
                        wordInfo.getCaptionItem().setOutline(false);
                    } else {
                        wordInfo.getCaptionItem().setOutline(true);
                        wordInfo.getCaptionItem().setOutlineColor(color);
                        wordInfo.getCaptionItem().setOutlineWidth(size);
                    }
                    refreshSubtitle();
                }

                @Override
                public void setShadow(int color, float dx, float dy, float blur,
                                      float alpha) {
                    // Color 0 disables the shadow; otherwise the offsets, blur and alpha are
                    // applied.
                    if (color == 0) {
                        wordInfo.getCaptionItem().setShadow(false);
                    } else {
                        wordInfo.getCaptionItem().setShadow(color, dx,
                                dy, blur);
                        wordInfo.getCaptionItem().setShadowAlpha(alpha);
                    }
                    refreshSubtitle();
                }

                @Override
                public void setLabel(int color) {
                    wordInfo.getCaptionItem().setBackgroundColor(color);
                    refreshSubtitle();
                }

                @Override
                public void setTextAlpha(float alpha) {
                    wordInfo.getCaptionItem().setAlpha(alpha);
                    refreshSubtitle();
                }

                @Override
                public void setItalic(boolean italic) {
                    wordInfo.getCaptionItem().setItalic(italic);
                    refreshSubtitle();
                }

                @Override
                public void setUnderline(boolean under) {
                    wordInfo.getCaptionItem().setUnderline(under);
                    refreshSubtitle();
                }

                // Only re-measures the word after the spacing change; unlike the other setters it
                // neither calls refreshSubtitle nor reselects the word.
                @Override
                public void setSpacing(float kerning, float lineSpace) {
                    CaptionItem captionItem = wordInfo.getCaptionItem();
                    captionItem.setLineSpacing(lineSpace);
                    captionItem.setWordKerning(kerning);
                    wordInfo.refreshMeasuring();
                }

                @Override
                public void applyPreset(PresetStyle style) {
                    CaptionItem item = wordInfo.getCaptionItem();
                    item.setBold(style.isBold());
                    item.setItalic(style.isItalic());
                    item.setTextColor(style.getTextColor());
                    item.setAlpha(style.getAlpha());
                    item.setBackgroundColor(style.getLabel());
                    if (style.getStrokeColor() == 0) {
                        item.setOutline(false);
                    } else {
                        item.setOutline(true);
                        item.setOutlineColor(style.getStrokeColor());
                        // Preset stroke values are divided by 5, e.g. 10 becomes an outline width
                        // of 2.0.
                        item.setOutlineWidth(style.getStrokeValue() / 5f);
                    }
                    if (style.getShadowColor() == 0) {
                        item.setShadow(false);
                    } else {
                        // The preset shadow uses its value for both x and y offsets with zero
                        // blur; shadow alpha is left unchanged.
                        item.setShadow(style.getShadowColor(),
                                style.getShadowValue(),
                                style.getShadowValue(), 0f);
                    }
                    // The effect is rebuilt after all preset fields are set and before the word is
                    // re-rendered.
                    item.refreshEffect();
                    refreshSubtitle();
                }

                // These three callbacks have no effect in this screen.
                @Override
                public void resetSelection() {
                }

                @Override
                public void onSwatchesColor(int color) {
                }

                @Override
                public void startStraw() {
                }
            });
        }
        styleFragment.setWordInfo(wordInfo);
        showEditPanel(styleFragment);
    }

    /**
     * Built once, lazily. Both actions change the word's display rectangle and then re-render the
     * word.
     */
    private void showPositionPanel() {
        if (positionFragment == null) {
            positionFragment = SubtitlePositionFragment.newInstance();
            positionFragment.setListener(new SubtitlePositionFragment.PositionListener() {
                @Override
                public void onPresetSelected(int index) {
                    // The preset rectangle is computed from the word's current show rectangle and
                    // the chosen index.
                    RectF rectF = wordInfo.getShowRectF();
                    wordInfo.refreshShow(positionFragment.computeRect(rectF, index));
                    refreshSubtitle();
                }

                @Override
                public void onMove(float dx, float dy) {
                    RectF rectF = wordInfo.getShowRectF();
                    // Moves the rectangle in place, e.g. (10,20,110,70) with dx=5 and dy=-10
                    // becomes (15,10,115,60).
                    rectF.offset(dx, dy);
                    wordInfo.refreshShow(rectF);
                    refreshSubtitle();
                }
            });
        }
        showEditPanel(positionFragment);
    }

    private void showAnimPanel() {
        if (animFragment == null) {
            animFragment = SubtitleAnimFragment.newInstance(
                    uiConfig.mResTypeUrl, uiConfig.subUrl);
            // prepare runs once, right after the panel is created.
            animFragment.prepare();
            animFragment.setListener(new SubtitleAnimFragment.SubtitleAnimListener() {
                @Override
                public void onVideoPause() {
                }

                @Override
                public Object getData() {
                    // Returns the word if one is set, else the sticker, else null.
                    if (wordInfo != null) {
                        return wordInfo;
                    }
                    if (stickerInfo != null) {
                        return stickerInfo;
                    }
                    return null;
                }

                @Override
                public void onKokColorChanged(int color) {
                    wordInfo.setKokColor(color);
                    refreshSubtitle();
                }

                @Override
                public void onAnimChanged(int frameAnim, AnimInfo in, AnimInfo out,
                              AnimInfo loop) {
                    // Animation changes are ignored when no word is being edited.
                    if (wordInfo == null) {
                        return;
                    }
                    // Start half a second after the current position, in milliseconds
                    wordInfo.setTimeline(
                            (int) ((resourceProvider.getVideoView()
                                    .getCurrentPosition() + 0.5f) * 1000),
                            wordInfo.getEnd());
                    // The in, out and loop animations are set after the start is moved, e.g. a
                    // position of 3.2 gives a start of 3700 while the end is unchanged.
                    wordInfo.setAnim(in, out, loop);
                    refreshSubtitle();
                }
            });
        }
        // The current word is handed over each time the panel is shown, so a reused panel never
        // keeps an earlier word.
        animFragment.setWordInfo(wordInfo);
        showEditPanel(animFragment);
    }

    /**
     * Bubble picks use the same applySubtitleStyle as the subtitle page, so they re-style the
     * current word.
     */
    private void showBubblePanel() {
        if (bubbleFragment == null) {
            bubbleFragment = SubtitleBubbleFragment.newInstance(
                    uiConfig.mResTypeUrl, uiConfig.subUrl, uiConfig.mMinVerSub);
            bubbleFragment.setListener(new SubtitleBubbleFragment.BubbleListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed() {
                }

                @Override
                public void onStyleSelected(StyleInfo style) {
                    applySubtitleStyle(style);
                }
            });
        }
        // Pre-selects the word's current category and resource each time the panel opens.
        bubbleFragment.setSelection(wordInfo.getCategory(), wordInfo.getResourceId());
        showEditPanel(bubbleFragment);
    }

    private void showFlowerPanel() {
        if (flowerFragment == null) {
            flowerFragment = SubtitleFlowerFragment.newInstance(
                    uiConfig.mResTypeUrl, uiConfig.subUrl);
            flowerFragment.setListener(f -> onFlowerSelected(f));
        }
        // Pre-selects the word's current flower each time the panel opens.
        flowerFragment.setSelectedFlower(wordInfo.getFlower());
        showEditPanel(flowerFragment);
    }
}
