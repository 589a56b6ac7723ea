/*
 * Edits the text caption attached to a mask. It loads the caption's text, line spacing and word
 * kerning into the panel, moves the caption's show rectangle to the frame's edges or centre, and
 * hosts font and animation child panels behind tabs. All mask, caption, edit-view and video access
 * goes through the MaskHost passed to setListener: bindCaption does nothing until it is set, and
 * the click handlers dereference it directly. Each edit is written to the caption and then
 * re-measured, refreshed or pushed to the edit view. Save, delete and back all end in
 * onBackPressed2, which releases the edit view and calls cancel on the host.
 */
package com.pelvovik.fragment.mask;

import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.SubtitleAnimFragment;
import com.pelvovik.fragment.subtitle.SubtitleFontFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.FontInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.ExtSeekBar3;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.models.MaskObject;
import com.vecore.models.caption.CaptionExtObject;
import com.vecore.models.caption.CaptionItem;

import java.util.ArrayList;
import java.util.Locale;

import app.edit.data.EditController;

import paint.PaintCallback;

import app.media.DeviceUtils;

public class TextFragment extends BaseFragment {
    private FragmentContainerView fragmentContainer;
    private TextView subtitleEdit;
    private ImageView clearButton;

    /**
     * Host supplying the mask, edit view, video objects and timeline; stays null until setListener
     * is called.
     */
    private MaskHost maskController;
    /**
     * Child panel shown in the R.id.fragment container, or null while the align tab is active; the
     * keyboard listener reads it to restore the right tab selection.
     */
    private BaseFragment currentFragment;
    private TextView alignButton, fontButton, animButton;
    private TextView keyframeButton;
    private LinearLayout inputLayout;
    private SubtitleFontFragment fontFragment;
    private SubtitleAnimFragment animFragment;

    /**
     * Order matters: bindCaption runs last because it returns early unless the spacing label
     * exists, and it writes into the edit text, clear button and seek bars that the earlier steps
     * look up.
     */
    private void initViews() {
        initTabs();
        bindAlignClicks();
        initSpacingBars();
        bindEditText();
        bindCaption();
    }

    private void bindAlignClicks() {
        findView(R.id.btnAlignLeft).setOnClickListener(this::alignLeft);
        findView(R.id.btnAlignCenterHor).setOnClickListener(this::alignCenterHorizontal);
        findView(R.id.btnAlignRight).setOnClickListener(this::alignRight);
        findView(R.id.btnAlignTop).setOnClickListener(this::alignTop);
        findView(R.id.btnAlignCenterVer).setOnClickListener(this::alignCenterVertical);
        findView(R.id.btnAlignBottom).setOnClickListener(this::alignBottom);
    }

    private void bindEditText() {
        subtitleEdit = (TextView) findView(R.id.subtitle_et);
        clearButton = (ImageView) findView(R.id.ivClear);
        clearButton.setOnClickListener(this::onClearClick);
        subtitleEdit.setOnClickListener(this::onSubtitleEditClick);
    }

    /**
     * Both bars map seek progress to a value from -1 to 1, with progress 10 as the zero point:
     * above 10 the value is (p-10)/90, at or below 10 it is (p-10)/10. bindCaption applies the
     * inverse mapping.
     */
    private void initSpacingBars() {
        lineSpacingLabel = (TextView) findView(R.id.tv_line_spacing);
        lineSpacingBar = (ExtSeekBar3) findView(R.id.bar_line_spacing);
        lineSpacingBar.setLeftValue(.1f);
        lineSpacingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Worked example: progress 55 gives 45/90 = 0.5, progress 100 gives 1.0, progress
                // 5 gives -0.5 and progress 0 gives -1.0.
                if (progress > 10) {
                    lineSpacing = (progress - 10f) / (100 - 10f - 0);
                } else {
                    lineSpacing = (progress - 10f) / 10f;
                }
                // The label shows the value as a truncated whole percentage, so 0.5 shows as 50%.
                lineSpacingLabel.setText(String.format(Locale.CHINA, "%d%%", (int) (lineSpacing * 100)));
                // Only user drags write back to the caption; the setProgress calls in bindCaption
                // arrive with fromUser false and so only refresh the label.
                if (fromUser) {
                    applySpacing();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        wordKerningLabel = (TextView) findView(R.id.tv_wordKerning);
        wordKerningBar = (ExtSeekBar3) findView(R.id.bar_wordKerning);
        wordKerningBar.setLeftValue(.1f);
        wordKerningBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same mapping as line spacing, e.g. progress 28 gives 18/90 = 0.2, shown as 20%.
                if (progress > 10) {
                    wordKerning = (progress - 10f) / (100 - 10f - 0);
                } else {
                    wordKerning = (progress - 10f) / 10f;
                }
                wordKerningLabel.setText(String.format(Locale.CHINA, "%d%%", (int) (wordKerning * 100)));
                if (fromUser) {
                    applySpacing();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initTabs() {
        inputLayout = (LinearLayout) findView(R.id.llInput);
        keyframeButton = (TextView) findView(R.id.btnKeyframe);
        alignButton = (TextView) findView(R.id.btnAlign);
        fontButton = (TextView) findView(R.id.btnFont);
        animButton = (TextView) findView(R.id.btnAnim);
        fragmentContainer = (FragmentContainerView) findView(R.id.fragment);
        // The align tab starts selected, which matches currentFragment being null.
        alignButton.setSelected(true);
        keyframeButton.setOnClickListener(this::onKeyframeClick);
        alignButton.setOnClickListener(this::onAlignTabClick);
        fontButton.setOnClickListener(this::onFontTabClick);
        animButton.setOnClickListener(this::onAnimTabClick);
        View view = findView(R.id.subtitle_save);
        view.setOnClickListener(this::onSaveClick);
    }

    /**
     * The offsets assume the show rectangle is in units where the frame spans 0 to 1. Each align
     * handler shifts the rectangle without resizing it, refreshes the caption and then pushes the
     * mask to the edit view via updateMask.
     */
    private void alignLeft(View view) {
        CaptionExtObject caption = maskController.getMask().getCaption();
        RectF rectf = caption.getShowRectF();
        // Moves the left edge to 0; for example, left 0.2 and right 0.6 becomes 0.0 to 0.4.
        rectf.offset(-rectf.left, 0);
        caption.refreshShowRectF(rectf, true);
        updateMask();
    }

    private void alignCenterHorizontal(View view) {
        CaptionExtObject caption = maskController.getMask().getCaption();
        RectF rectf = caption.getShowRectF();
        // Centres horizontally; centreX 0.4 gives an offset of 0.1, so 0.2 to 0.6 becomes 0.3 to
        // 0.7.
        rectf.offset(.5f - rectf.centerX(), 0);
        caption.refreshShowRectF(rectf, true);
        updateMask();
    }

    private void alignRight(View view) {
        CaptionExtObject caption = maskController.getMask().getCaption();
        RectF rectf = caption.getShowRectF();
        // Moves the right edge to 1; right 0.6 gives an offset of 0.4, so 0.2 to 0.6 becomes 0.6
        // to 1.0.
        rectf.offset(1f - rectf.right, 0);
        caption.refreshShowRectF(rectf, true);
        updateMask();
    }

    private void alignTop(View view) {
        CaptionExtObject caption = maskController.getMask().getCaption();
        RectF rectf = caption.getShowRectF();
        // Same as the horizontal cases on the vertical axis: the top edge goes to 0.
        rectf.offset(0, -rectf.top);
        caption.refreshShowRectF(rectf, true);
        updateMask();
    }

    private void alignCenterVertical(View view) {
        CaptionExtObject caption = maskController.getMask().getCaption();
        RectF rectf = caption.getShowRectF();
        rectf.offset(0, .5f - rectf.centerY());
        caption.refreshShowRectF(rectf, true);
        updateMask();
    }

    private void alignBottom(View view) {
        CaptionExtObject caption = maskController.getMask().getCaption();
        RectF rectf = caption.getShowRectF();
        // The bottom edge goes to 1, e.g. top 0.5 and bottom 0.7 becomes 0.8 to 1.0.
        rectf.offset(0, 1f - rectf.bottom);
        caption.refreshShowRectF(rectf, true);
        updateMask();
    }

    /**
     * Empties both the field and the caption text, then reuses applySpacing because it ends in
     * refreshMeasuring, so the caption is re-measured without text.
     */
    private void onClearClick(View view) {
        subtitleEdit.setText("");
        clearButton.setVisibility(View.GONE);
        MaskObject mask = maskController.getMask();
        mask.getCaption().setText(null);
        applySpacing();
    }

    private void onSubtitleEditClick(View view) {
        // On tablets a tap on the text field does nothing here; otherwise it opens the edit view's
        // keyboard.
        if (!DeviceUtils.isTablet(getActivity())) {
            showKeyboard();
        }
    }

    private void onKeyframeClick(View view) {
        showKeyboard();
    }

    /**
     * Switching to align resets the edit view state and hides whichever child panel was shown.
     */
    private void onAlignTabClick(View view) {
        alignButton.setSelected(true);
        fontButton.setSelected(false);
        animButton.setSelected(false);
        resetEditState();
        removeFragment();
    }

    private void onFontTabClick(View view) {
        alignButton.setSelected(false);
        fontButton.setSelected(true);
        animButton.setSelected(false);
        resetEditState();
        // The font panel is created once from the SDK UI configuration URLs and reused on later
        // tab switches.
        if (fontFragment == null) {
            UIConfiguration conf = SdkEntry.getSdkService().getUIConfig();
            fontFragment = SubtitleFontFragment.newInstanceWithVersion(
                    conf.mResTypeUrl, conf.fontUrl, conf.mMinVerSub);
            fontFragment.setListener(this::applyFont);
        }
        showChildFragment(fontFragment);
    }

    /**
     * A null font clears the caption item's font file. Either way the caption is re-measured,
     * since glyph sizes depend on the font. Unlike the animation changes, this does not call
     * commitChanges on the host.
     */
    private void applyFont(FontInfo info) {
        MaskObject mask = maskController.getMask();
        CaptionExtObject caption = mask.getCaption();
        if (info == null) {
            caption.getCaptionItem().setFontFile(null);
        } else {
            caption.getCaptionItem().setFontFile(info.getLocalPath());
        }
        caption.refreshMeasuring();
    }

    private void onAnimTabClick(View view) {
        alignButton.setSelected(false);
        fontButton.setSelected(false);
        animButton.setSelected(true);
        resetEditState();
        // Created lazily, like the font panel; the listener below reads and writes the host's
        // current mask caption each time it fires, not a captured one.
        if (animFragment == null) {
            UIConfiguration conf = SdkEntry.getSdkService().getUIConfig();
            animFragment = SubtitleAnimFragment.newInstance(conf.mResTypeUrl, conf.subUrl);
            ArrayList<String> texts = new ArrayList<>();
            texts.add("\u5361\u62c9OK");
            // The panel receives a one-entry list of filter names.
            animFragment.setFilterNames(texts);
            animFragment.setListener(new SubtitleAnimFragment.SubtitleAnimListener() {
                @Override
                public void onVideoPause() {
                    maskController.onVideoPause();
                }

                @Override
                public Object getData() {
                    MaskObject mask = maskController.getMask();
                    return mask.getCaption();
                }

                @Override
                public void onAnimChanged(int type, AnimInfo data,
                                          AnimInfo outData, AnimInfo keyData) {
                    // The out animation is applied first. The in animation then uses data, or
                    // keyData when data is null; a null value on both clears the in slot through
                    // applyAnimToCaptions.
                    applyAnimToCaptions(outData, false);
                    if (data == null) {
                        applyAnimToCaptions(keyData, true);
                    } else {
                        applyAnimToCaptions(data, true);
                    }
                    MaskObject mask = maskController.getMask();
                    CaptionExtObject caption = mask.getCaption();
                    // After changing items, the caption is refreshed and the change is committed
                    // to the host so it takes effect.
                    caption.refresh(false, false);
                    maskController.commitChanges();
                }

                @Override
                public void onKokColorChanged(int color) {
                    MaskObject mask = maskController.getMask();
                    CaptionExtObject caption = mask.getCaption();
                    // Applies the colour to every non-null item of the caption; a null list leaves
                    // the items untouched, but the caption is still refreshed and committed.
                    ArrayList<CaptionItem> items = caption.getCaptionAll();
                    if (items != null) {
                        for (CaptionItem item : items) {
                            if (item != null) {
                                item.setKtvColor(color);
                            }
                        }
                    }
                    caption.refresh(false, false);
                    maskController.commitChanges();
                }

                // animation type: 1 when in is set, otherwise 2
                private void applyAnimToCaptions(AnimInfo data, boolean in) {
                    MaskObject mask = maskController.getMask();
                    CaptionExtObject caption = mask.getCaption();
                    // With no caption on the mask there is nothing to animate, so the call is a
                    // no-op.
                    if (caption == null) {
                        return;
                    }
                    ArrayList<CaptionItem> items = caption.getCaptionAll();
                    if (items != null) {
                        for (CaptionItem item : items) {
                            if (item != null) {
                                // A null AnimInfo clears the slot: id 0, zero durations and the
                                // flag false.
                                if (data == null) {
                                    item.setAnimation(in ? 1 : 2,
                                            0, 0, 0, false);
                                } else {
                                    // A custom paint's animation id takes precedence over the
                                    // AnimInfo's own id.
                                    int animId = data.getCustomPaint() != null ? data.getCustomPaint().getAnimId() : data.getAnimId();
                                    item.setAnimation(in ? 1 : 2,
                                            animId, data.getAnimDuration(), data.getCycleDuration(), data.mIsKok
                                    );
                                }
                            }
                        }
                    }
                }
            });
            // Choosing a custom paint in the animation panel opens the paint picker.
            animFragment.setOnCustomPaintListener(this::applyAnim);
        }
        showChildFragment(animFragment);
    }

    /**
     * The animation panel itself is the paint callback, so a picked paint goes back to it.
     */
    private void applyAnim(AnimInfo info) {
        showAnimPaint(info, animFragment);
    }

    private void onSaveClick(View view) {
        // Save takes the same exit path as back; the caption edits were already applied live.
        onBackPressed2();
    }

    private void bindMask(MaskObject maskObject) {
        // Hands the mask to the edit view so it can draw and edit the caption on the preview.
        maskController.getEditView().setMask(maskObject);
    }

    private TextView lineSpacingLabel;
    private ExtSeekBar3 lineSpacingBar;
    private float lineSpacing;
    private TextView wordKerningLabel;
    private ExtSeekBar3 wordKerningBar;
    private float wordKerning;

    public static TextFragment newInstance() {
        return new TextFragment();
    }

    /**
     * Runs from initViews and each time the fragment is shown again. It returns early until the
     * views are inflated and the host is set. When the mask has no caption, it builds a default
     * text caption and asks the host to refresh.
     */
    private void bindCaption() {
        if (lineSpacingLabel == null) {
            return;
        }
        if (maskController == null) {
            return;
        }
        MaskObject mask = maskController.getMask();
        if (mask.getCaption() == null) {
            WordInfoExt ext = buildDefaultWordInfo();
            CaptionExtObject capt = ext.getCaption();
            mask.buildTextMask(capt);
            maskController.refresh();
        }
        final CaptionExtObject caption = mask.getCaption();
        // Checked again because buildTextMask may still leave the caption null.
        if (caption == null) {
            return;
        }
        String text = caption.getText();
        subtitleEdit.setText(text);
        if (TextUtils.isEmpty(text)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }

        // Inverse of the bar mapping: a non-negative value v gives v*90+10 and a negative one
        // gives v*10+10, so 0.5 gives 55 and -0.5 gives 5.
        lineSpacing = caption.getCaptionItem().getLineSpacing();
        wordKerning = caption.getCaptionItem().getWordKerning();
        if (lineSpacing >= 0) {
            lineSpacingBar.setProgress((int) (lineSpacing * (100 - 10f - 0) + 10));
        } else {
            lineSpacingBar.setProgress((int) (lineSpacing * 10f + 10));
        }
        lineSpacingLabel.setText(String.format(Locale.CHINA, "%d%%", (int) (lineSpacing * 100)));
        if (wordKerning >= 0) {
            wordKerningBar.setProgress((int) (wordKerning * (100 - 10f - 0) + 10));
        } else {
            wordKerningBar.setProgress((int) (wordKerning * 10f + 10));
        }
        wordKerningLabel.setText(String.format(Locale.CHINA, "%d%%", (int) (wordKerning * 100)));
        // Binding the mask is posted to the text view's message queue, so it runs after the
        // current UI work.
        subtitleEdit.post(() -> bindMask(mask));
        // The listener captures this bind's mask and caption; a later bindCaption replaces it, and
        // onBackPressed2 removes it.
        maskController.getEditView().setKeyListener(new EditController.KeyListener() {
            @Override
            public void onKeyboardChanged(boolean opened) {
                // Re-syncs the field from the caption, since typing happens through the edit view
                // rather than this TextView.
                subtitleEdit.setText(mask.getCaption().getText());
                if (opened) {
                    // While the keyboard is open the input panel is hidden but keeps its space,
                    // and the keyframe button is shown as selected.
                    inputLayout.setVisibility(View.INVISIBLE);
                    keyframeButton.setSelected(true);
                    alignButton.setSelected(false);
                    fontButton.setSelected(false);
                    animButton.setSelected(false);
                } else {
                    inputLayout.setVisibility(View.VISIBLE);
                    keyframeButton.setSelected(false);
                    // On close, the tab matching the visible child panel is reselected; with none
                    // shown, align is selected.
                    if (currentFragment instanceof SubtitleFontFragment) {
                        fontButton.setSelected(true);
                    } else if (currentFragment instanceof SubtitleAnimFragment) {
                        animButton.setSelected(true);
                    } else {
                        alignButton.setSelected(true);
                    }
                }
            }

            @Override
            public void onDelete() {
                // Deletion releases the edit view, removes the caption's list object, rebuilds the
                // mask with null text, then leaves like save.
                maskController.getEditView().clearSelection();
                maskController.getEditView().releaseEdit();
                caption.removeListLiteObject();
                mask.buildTextMask((String) null);
                onBackPressed2();
            }
        });
    }

    /**
     * Builds a caption with the hint string as its text, marks its item as a mask, and sets its
     * timeline from the host. getTime must return at least a start and an end.
     */
    private WordInfoExt buildDefaultWordInfo() {
        WordInfoExt ext = new WordInfoExt();
        ext.setVirtualVideo(maskController.getVirtualVideo(), maskController.getVirtualView());
        int[] times = maskController.getTime();
        ext.initDefault(getString(R.string.sub_hint));
        ext.getCaption().getCaptionItem().setMask(true);
        ext.setTimeline(times[0], times[1]);
        ext.refreshMeasuring();
        return ext;
    }

    /**
     * Hides the previous panel and shows the requested one in R.id.fragment. A panel not yet added
     * is first removed and then added, in separate state-loss-tolerant commits. Showing the
     * current panel again hides it and then shows it.
     */
    private void showChildFragment(BaseFragment show) {
        if (show == null) {
            return;
        }
        FragmentManager fragmentmanager = getChildFragmentManager();
        if (currentFragment != null) {
            fragmentmanager.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        if (!show.isAdded()) {
            fragmentmanager.beginTransaction().remove(show).commitAllowingStateLoss();
            fragmentmanager.beginTransaction().add(R.id.fragment, show).show(show).commitAllowingStateLoss();
        } else {
            fragmentmanager.beginTransaction().show(show).commitAllowingStateLoss();
        }
        fragmentContainer.setVisibility(View.VISIBLE);
        currentFragment = show;
    }

    /**
     * Uses a separate container, R.id.fragments, for the paint picker; it is not tracked in
     * currentFragment, so tab switches leave it alone.
     */
    private void showInContainer(BaseFragment show) {
        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction().remove(show).commitAllowingStateLoss();//移除
        fm.beginTransaction().add(R.id.fragments, show).show(show).commitAllowingStateLoss();//添加并显示
        findView(R.id.fragments).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the current panel and collapses the container so the align controls take over.
     */
    private void removeFragment() {
        if (currentFragment != null) {
            getChildFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        fragmentContainer.setVisibility(View.GONE);
        currentFragment = null;
    }

    /**
     * Created anew on each showAnimPaint call and cleared when the picker confirms.
     */
    private AnimPaintFragment animPaintFragment;

    /**
     * The picker asks getParent for the AnimInfo it was opened from and relays picked paints to
     * the callback if one is given. On confirm, only the container view is hidden.
     */
    private void showAnimPaint(AnimInfo info, PaintCallback callback) {
        animPaintFragment = AnimPaintFragment.newInstance();
        AnimPaintFragment.PaintCallback cb = new AnimPaintFragment.PaintCallback() {
            @Override
            public void onSure() {
                animPaintFragment = null;
                findView(R.id.fragments).setVisibility(View.GONE);
            }

            @Override
            public AnimInfo getParent() {
                return info;
            }

            @Override
            public void onPaintPicked(AnimPaint data) {
                if (callback != null) {
                    callback.onPaintPicked(data);
                }
            }
        };
        animPaintFragment.setCallback(cb);
        showInContainer(animPaintFragment);
    }

    /**
     * 行间距，字间距
     */
    private void applySpacing() {
        // Writes both current values together, whichever bar moved, then re-measures so the new
        // spacing affects layout.
        CaptionExtObject caption = maskController.getMask().getCaption();
        CaptionItem item = caption.getCaptionItem();
        item.setLineSpacing(lineSpacing);
        item.setWordKerning(wordKerning);
        caption.refreshMeasuring();
    }

    private void updateMask() {
        // Pushes the moved caption rectangle to the edit view after an align step.
        EditController editView = maskController.getEditView();
        editView.refreshMask(maskController.getMask());
    }

    private void resetEditState() {
        maskController.getEditView().resetState();
    }

    /**
     * 弹出小键盘
     */
    public void showKeyboard() {
        maskController.getEditView().openKeyboard();
    }

    @Override
    public int onBackPressed2() {
        // Order: reset the state, drop the key listener so no more keyboard callbacks reach this
        // fragment, release the edit view, then let the host cancel.
        resetEditState();
        maskController.getEditView().setKeyListener(null);
        maskController.getEditView().clearSelection();
        maskController.getEditView().releaseEdit();
        maskController.cancel();
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // initViews needs rootView set first, because findView looks views up under it.
        rootView = inflater.inflate(R.layout.fragment_edit_mask_text, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebinding on show picks up whatever mask the host holds now and re-installs the key
        // listener.
        if (!hidden) {
            bindCaption();
        }
    }

    /**
     * Must be called before the fragment is shown, for bindCaption to do anything.
     */
    public void setListener(MaskHost maskController) {
        this.maskController = maskController;
    }

    /**
     * Callbacks the fragment needs from its owner. getTime supplies the default caption's start
     * and end, commitChanges follows animation edits, and cancel ends editing.
     */
    interface MaskHost {
        EditController getEditView();

        VirtualVideo getVirtualVideo();

        VirtualVideoView getVirtualView();

        void onVideoPause();

        int[] getTime();

        MaskObject getMask();

        void refresh();

        void commitChanges();

        void cancel();
    }
}
