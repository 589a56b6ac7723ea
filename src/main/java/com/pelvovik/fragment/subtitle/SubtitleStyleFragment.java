/*
 * Runs the caption style editor. Six tabs (text, stroke, shadow, label, align, spacing) share one
 * color palette, a straw swatch and several seek bars. Each user change is stored in a field and
 * forwarded to a host-supplied StyleCallback. A WordInfoExt loads a caption's values into those
 * fields; if it arrives before the view exists, it is kept and applied in onCreateView.
 * selectStyleTab picks the visible panels and the stored color the palette highlights, while
 * updateControls pushes stored values back into the bars. Eighteen presets overwrite many fields
 * at once and then re-enter the current tab to refresh it.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.PresetAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.PresetStyle;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.ExtSeekBar3;
import com.pelvovik.ui.StrawColorView;
import com.vecore.models.caption.CaptionItem;

import java.util.ArrayList;
import java.util.Locale;

public class SubtitleStyleFragment extends BaseFragment {

    private ColorDragView colorDragView;

    private ImageView boldButton;
    private ImageView italicButton;
    private ImageView underlineButton;

    private TextView barValueText;
    private LinearLayout seekBarLayout;
    private ExtSeekBar2 seekBar;

    /**
     * Current style of the edited caption. Listeners update these fields and pass them to the
     * callback, and selectStyleTab and updateControls read them back into the controls. Widths,
     * radii, distances, angles and alphas are fractions that the bars show as value times 100.
     */
    private int textColor;
    private int labelColor;
    private int strokeColor;
    private float strokeWidth;
    private int shadowColor;
    private float shadowRadius;
    private float shadowDistance;
    private float shadowAngle;
    private float shadowAlpha;

    private LinearLayout shadowLayout;
    private TextView radiusText;
    private ExtSeekBar2 radiusBar;
    private TextView distanceText;
    private ExtSeekBar2 distanceBar;
    private TextView angleText;
    private ExtSeekBar2 angleBar;
    private TextView alphaText;
    private ExtSeekBar2 alphaBar;

    private RecyclerView presetRecycler;
    private PresetAdapter presetAdapter;
    private ArrayList<PresetStyle> presetStyles;

    private LinearLayout spacingLayout;

    private Drawable promptDrawable;

    private RadioButton textRadio;
    private RadioButton strokeRadio;
    private RadioButton shadowRadio;
    private RadioButton labelRadio;
    private RadioButton alignRadio;
    private RadioButton spacingRadio;


    private ExtSeekBar3 lineSpacingBar;
    private TextView lineSpacingText;
    private ExtSeekBar3 wordKerningBar;
    private TextView wordKerningText;

    /**
     * One entry per tab radio button. mode holds the active entry and decides which field a color
     * pick or the shared seek bar changes.
     */
    public enum StyleTab {
        TEXT,
        STROKE,
        SHADOW,
        LABEL,
        ALIGN,
        SPACING,
    }

    private ImageView noColorButton;
    private ImageView strawButton;
    private ImageView swatchesButton;

    private LinearLayout labelLayout;
    private LinearLayout colorLayout;
    private LinearLayout boldItalicLayout;
    private LinearLayout colorSelectLayout;
    private HorizontalScrollView colorScrollView;

    /**
     * 客户端吸取颜色
     */
    private StrawColorView strawColorView;
    /**
     * Set from the fragment arguments in onAttach and applied to button visibility in
     * initColorViews, so they must be in the arguments before the view is created.
     */
    private boolean hideStrawColor = false;
    private boolean isPad = false;
    private float textAlpha = 1.0f;
    private StyleCallback callback;
    private StyleTab mode = StyleTab.TEXT;
    private boolean bold = false;
    private boolean italic = false;
    private boolean underline = false;
    /**
     * Resource id of the tab last laid out. selectStyleTab does nothing more when asked for this
     * same id, so callers set it to 0 to force a full refresh.
     */
    private int checkedTabId;
    /**
     * 预设
     */
    private int presetIndex = -1;

    /**
     * Before the adapter exists only the field changes; initPresets applies it later.
     */
    public void setPresetIndex(int preset) {
        this.presetIndex = preset;
        if (presetAdapter != null) {
            presetAdapter.selectPresetById(presetIndex);
        }
    }

    private boolean hideSwatches = false;
    /**
     * 记录选择定义颜色
     */
    private int  savedSwatchColor = -2;

    private WordInfoExt wordInfo;
    private float lineSpacing;
    private float wordKerning;
    /**
     * Stores both flags under the keys onAttach reads. As fragment arguments, they are restored
     * when the system recreates the fragment.
     */
    public static SubtitleStyleFragment newInstance(boolean hideStrawColor,boolean hideSwatches) {
        SubtitleStyleFragment myFragment = new SubtitleStyleFragment();
        Bundle args = new Bundle();
        args.putBoolean("_hide_color_straw",hideStrawColor);
        args.putBoolean("_hide_swatches",hideSwatches);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without arguments both flags stay false, so the straw and swatches buttons are shown.
        if(getArguments() != null) {
            hideStrawColor = getArguments().getBoolean("_hide_color_straw",false);
            hideSwatches = getArguments().getBoolean("_hide_swatches",false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Pad devices get a separate layout. initAllViews looks up the same ids whichever layout
        // is inflated, and isPad also keeps the label panel hidden.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_subtitle_style, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_subtitle_style, container, false);
        }
        // Views must be bound first, because applyDefaultStyle checks the text radio and fills the
        // preset list.
        initAllViews();
        applyDefaultStyle();
        return rootView;
    }

    private void applyDefaultStyle() {
        // Bounds are set explicitly because setCompoundDrawables draws a drawable only when it has
        // bounds. The dot is placed under the active tab's radio button.
        promptDrawable = ResourcesCompat.getDrawable(hostContext.getResources(), R.drawable.prompt_point_white, null);
        if (promptDrawable != null) {
            promptDrawable.setBounds(0, 0, promptDrawable.getMinimumWidth(), promptDrawable.getMinimumHeight());
        }
        textRadio.setChecked(true);
        textRadio.setCompoundDrawables(null, null, null, promptDrawable);
        // Stays as the current tab when no caption is pending, since setWordInfo then only stores
        // and does not switch tabs.
        checkedTabId = R.id.rb_text;

        // initPresets must run before setWordInfo, which calls presetAdapter.setCurrentPosition.
        initPresets();
        // Applies a caption stored before the view existed. With the views now bound, this call
        // takes the loading branch instead of storing it again.
        setWordInfo(wordInfo);
        // Only when a caption was pending are the palette and straw swatch aligned with its text
        // color.
        if (wordInfo != null) {
            updateColorSelection(textColor);
            strawColorView.setColor(textColor);
        }
    }

    /**
     * Loads a freshly constructed WordInfoExt in place of the current caption; before the view
     * exists it is only stored.
     */
    public void clearWordInfo() {
        setWordInfo(new WordInfoExt());
    }

    /**
     * 设置
     */
    public void setWordInfo(WordInfoExt wordInfo) {
        // textRadio doubles as the check that views exist. Otherwise the argument is only stored
        // for applyDefaultStyle, and a null argument is stored too.
        if (wordInfo != null && textRadio != null) {
            final CaptionItem item = wordInfo.getCaption().getCaptionItem();
            // A caption without an item leaves every field and control unchanged.
            if (item == null) return;
            bold = item.isBold();
            italic = item.isItalic();
            underline = item.isUnderline();
            labelColor = item.getBackgroundColor();
            textAlpha = item.getAlpha();
            shadowColor = item.getShadowColor();
            shadowRadius = item.getShadowRadius();
            shadowDistance = item.getShadowDistance();
            shadowAngle = item.getShadowAngle();
            shadowAlpha = item.getShadowAlpha();
            strokeColor = item.getOutlineColor();
            strokeWidth = item.getOutlineWidth();
            textColor = item.getTextColor();
            lineSpacing = item.getLineSpacing();
            wordKerning = item.getWordKerning();

            // Style ids start at 1 and adapter positions at 0, so id 3 selects position 2; zero or
            // a negative id clears the selection. In initPresets the trailing integer of each
            // entry runs 1 to 18 in list order.
            final int preset = wordInfo.getStyleId();
            if (preset > 0) {
                this.presetAdapter.setCurrentPosition(preset - 1);
            } else {
                this.presetAdapter.setCurrentPosition(-1);
            }

            // Cleared so selectStyleTab does not return early when the text tab was already
            // active, which would leave the palette on the previous caption's color.
            checkedTabId = 0;
            textRadio.setChecked(true);
            selectStyleTab(R.id.rb_text);
            // Fills the bold, italic and underline buttons and the shadow and spacing bars; the
            // single seek bar was already set by selectStyleTab.
            updateControls();
        } else {
            this.wordInfo = wordInfo;
        }
    }

    /**
     * Returns every tab-specific panel to a baseline before a tab shows its own. The palette row
     * and no-color button are visible; the seek bar, bold/italic, label, spacing and shadow panels
     * are hidden; no tab shows the indicator.
     */
    private void clearTabUI() {
        textRadio.setCompoundDrawables(null, null, null, null);
        strokeRadio.setCompoundDrawables(null, null, null, null);
        shadowRadio.setCompoundDrawables(null, null, null, null);
        labelRadio.setCompoundDrawables(null, null, null, null);
        alignRadio.setCompoundDrawables(null, null, null, null);
        spacingRadio.setCompoundDrawables(null, null, null, null);

        seekBarLayout.setVisibility(View.GONE);
        noColorButton.setVisibility(View.VISIBLE);
        boldItalicLayout.setVisibility(View.GONE);
        labelLayout.setVisibility(View.GONE);
        colorLayout.setVisibility(View.VISIBLE);
        spacingLayout.setVisibility(View.GONE);
        shadowLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the panels for a tab and loads the palette and seek bar from that tab's stored field.
     * resetSelection is sent even when the tab is unchanged; everything after it is skipped in
     * that case.
     */
    private void selectStyleTab(int checkedId) {
        callback.resetSelection();
        if(this.checkedTabId == checkedId)
            return;
        this.checkedTabId = checkedId;
        clearTabUI();
        if (checkedId == R.id.rb_text) {
            mode = StyleTab.TEXT;
            textRadio.setChecked(true);
            textRadio.setCompoundDrawables(null, null, null, promptDrawable);
            noColorButton.setVisibility(View.GONE);
            updateColorSelection(textColor);
            seekBarLayout.setVisibility(View.VISIBLE);
            // The bar works in percent, so textAlpha 0.8 becomes progress 80. A setProgress call
            // is not from the user, so the listener only updates its label and sends nothing.
            seekBar.setProgress((int) (textAlpha * 100));
            seekBar.setEnabled(true);
            seekBar.invalidate();
        } else if (checkedId == R.id.rb_stroke) {
            mode = StyleTab.STROKE;
            strokeRadio.setChecked(true);
            strokeRadio.setCompoundDrawables(null, null, null, promptDrawable);
            seekBarLayout.setVisibility(View.VISIBLE);
            // strokeWidth 0.4 shows as 40, while a width stored as 0.0001 truncates to 0.
            seekBar.setProgress((int) (strokeWidth * 100));
            updateColorSelection(strokeColor);
            seekBar.setEnabled(true);
            seekBar.invalidate();
        } else if (checkedId == R.id.rb_shadow) {
            mode = StyleTab.SHADOW;
            shadowRadio.setChecked(true);
            shadowRadio.setCompoundDrawables(null, null, null, promptDrawable);
            shadowLayout.setVisibility(View.VISIBLE);
            // The four shadow bars are not set here; they keep the values from the last
            // updateControls call or user drag.
            updateColorSelection(shadowColor);
        } else if (checkedId == R.id.rb_label) {
            // The label panel appears only on phone layouts. The label tab still loads the label
            // color into the palette on pads.
            if (!isPad) {
                labelLayout.setVisibility(View.VISIBLE);
            }
            mode = StyleTab.LABEL;
            labelRadio.setChecked(true);
            labelRadio.setCompoundDrawables(null, null, null, promptDrawable);
            updateColorSelection(labelColor);
        } else if (checkedId == R.id.rb_align) {
            mode = StyleTab.ALIGN;
            alignRadio.setChecked(true);
            alignRadio.setCompoundDrawables(null, null, null, promptDrawable);
            boldItalicLayout.setVisibility(View.VISIBLE);
            // Alignment and bold/italic/underline need no color, so the palette row is hidden.
            colorLayout.setVisibility(View.GONE);
        } else if (checkedId == R.id.rb_spacing) {
            mode = StyleTab.SPACING;
            spacingRadio.setChecked(true);
            spacingRadio.setCompoundDrawables(null, null, null, promptDrawable);
            boldItalicLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);
            spacingLayout.setVisibility(View.VISIBLE);
            // The spacing refresh is posted to the UI thread queue, so it runs after this call
            // returns and the panel has been made visible.
            spacingLayout.post(new Runnable() {
                @Override
                public void run() {
                    updateControls();
                }
            });
        }

    }

    /**
     * setSelectColor returns a scroll offset for the palette. When the color is no palette entry
     * (index -1), the palette scrolls to its start and the straw swatch takes the color, with its
     * row hidden for color 0. Otherwise the palette scrolls to the entry and the straw swatch
     * loses its selection mark.
     */
    private void updateColorSelection(int color) {
        int scroll = colorDragView.setSelectColor(color);
        if (colorDragView.getIndex() == -1) {
            colorScrollView.smoothScrollTo(0, 0);
            strawColorView.setShowSelect(true);
            strawColorView.setColor(color);
            if (color != 0) {
                colorSelectLayout.setVisibility(View.VISIBLE);
            } else {
                colorSelectLayout.setVisibility(View.GONE);
            }
        } else {
            colorScrollView.smoothScrollTo(scroll, 0);
            strawColorView.setShowSelect(false);
        }
    }

    /**
     * 对齐方式 事件处理
     */

    private void bindAlignButtons() {
        // Horizontal buttons send the same value twice (0, 1 or 2). Vertical buttons send -1 first
        // and 0, 1 or 2 second.
        findView(R.id.iv_align_left).setOnClickListener(this::onAlignLeftClick);
        findView(R.id.iv_align_center).setOnClickListener(this::onAlignCenterClick);
        findView(R.id.iv_align_right).setOnClickListener(this::onAlignRightClick);
        findView(R.id.iv_align_up).setOnClickListener(this::onAlignTopClick);
        findView(R.id.iv_align_middle).setOnClickListener(this::onAlignMiddleClick);
        findView(R.id.iv_align_down).setOnClickListener(this::onAlignBottomClick);
    }

    private void initTabs() {
        textRadio = (RadioButton) findView(R.id.rb_text);
        strokeRadio = (RadioButton) findView(R.id.rb_stroke);
        shadowRadio = (RadioButton) findView(R.id.rb_shadow);
        labelRadio = (RadioButton) findView(R.id.rb_label);
        alignRadio = (RadioButton) findView(R.id.rb_align);
        spacingRadio = (RadioButton) findView(R.id.rb_spacing);
        // Tab changes come from click listeners, which the setChecked calls in selectStyleTab do
        // not fire, so those calls cannot re-enter it.
        textRadio.setOnClickListener(this::onTextTabClick);
        strokeRadio.setOnClickListener(this::onStrokeTabClick);
        shadowRadio.setOnClickListener(this::onShadowTabClick);
        labelRadio.setOnClickListener(this::onLabelTabClick);
        alignRadio.setOnClickListener(this::onAlignTabClick);
        spacingRadio.setOnClickListener(this::onSpacingTabClick);

    }

    private void initPresets() {
        // A one-row grid laid out horizontally gives a sideways strip of presets.
        presetRecycler.setLayoutManager(new GridLayoutManager(hostContext, 1, GridLayoutManager.HORIZONTAL, false));
        presetAdapter = new PresetAdapter(Glide.with(this));
        presetRecycler.setAdapter(presetAdapter);
        presetAdapter.setOnItemClickListener(this::onPresetClick);

        presetStyles = new ArrayList<>();

        presetStyles.add(new PresetStyle(R.drawable.subtitle_preset_1, Color.parseColor("#ffffff"), Color.parseColor("#000000"), 2.0f, 1));
        presetStyles.add(new PresetStyle(R.drawable.subtitle_preset_2, Color.parseColor("#000000"), Color.parseColor("#ffffff"), 2.0f, 2));
        presetStyles.add(new PresetStyle(R.drawable.subtitle_preset_3, Color.parseColor("#f8dd4a"), Color.parseColor("#000000"), 2.0f, 3));
        presetStyles.add(new PresetStyle(R.drawable.subtitle_preset_4, Color.parseColor("#ffffff"), Color.parseColor("#ed7667"), 5.0f, 4));
        presetStyles.add(new PresetStyle(R.drawable.subtitle_preset_5, Color.parseColor("#c1dcf8"), Color.parseColor("#000000"), 5.0f, 5));
        presetStyles.add(new PresetStyle(R.drawable.subtitle_preset_6, Color.parseColor("#ac5125"), Color.parseColor("#ffffff"), 5.0f, 6));
        presetStyles.add(new PresetStyle(R.drawable.subtitle_preset_7, Color.parseColor("#efe1ac"), Color.parseColor("#4a4238"), 5.0f, 7));
        presetStyles.add(new PresetStyle(R.drawable.subtitle_preset_8, Color.parseColor("#ecc5bc"), Color.parseColor("#510b06"), 5.0f, 8));
        presetStyles.add(new PresetStyle(R.drawable.subtitle_preset_9, Color.parseColor("#ffffff"), Color.parseColor("#000000"), 9));
        presetStyles.add(new PresetStyle(R.drawable.subtitle_preset_10, Color.parseColor("#000000"), Color.parseColor("#ffffff"), 10));
        presetStyles.add(new PresetStyle(R.drawable.subtitle_preset_11, Color.parseColor("#000000"), Color.parseColor("#ffde00"), 11));
        presetStyles.add(new PresetStyle(R.drawable.subtitle_preset_12, Color.parseColor("#ffffff"), Color.parseColor("#a74f59"), 12));
        presetStyles.add(new PresetStyle(R.drawable.subtitle_preset_13, Color.parseColor("#69f0ae"), Color.parseColor("#000000"), 13));
        presetStyles.add(new PresetStyle(R.drawable.subtitle_preset_14, Color.parseColor("#ffd9e8"), Color.parseColor("#ff619d"), 5.0f, 14));
        presetStyles.add(new PresetStyle(R.drawable.subtitle_preset_15, Color.parseColor("#c0f1f5"), Color.parseColor("#037cff"), 5.0f, 15));
        presetStyles.add(new PresetStyle(R.drawable.subtitle_preset_16, Color.parseColor("#c3cf47"), Color.parseColor("#3c5c37"), 5.0f, 16));
        presetStyles.add(new PresetStyle(R.drawable.subtitle_preset_17, Color.parseColor("#90c2cd"), Color.parseColor("#465773"), 5.0f, 17));
        presetStyles.add(new PresetStyle(R.drawable.subtitle_preset_18, Color.parseColor("#fffff0"), Color.parseColor("#ff1837"), 5.0f, 18));

        // List order is the adapter position used by applyPreset and by the style id mapping in
        // setWordInfo.
        presetAdapter.updatePresets(presetStyles, -1);
        // Applies any preset chosen through setPresetIndex before the adapter existed.
        presetAdapter.selectPresetById(this.presetIndex);
    }

    private void initBoldItalic() {
        boldItalicLayout = (LinearLayout) findView(R.id.ll_bold_italic);
        boldButton = (ImageView) findView(R.id.btn_bold);
        italicButton = (ImageView) findView(R.id.btn_italic);
        underlineButton = (ImageView) findView(R.id.btn_underline);
        boldButton.setOnClickListener(this::toggleBold);
        italicButton.setOnClickListener(this::toggleItalic);
        underlineButton.setOnClickListener(this::toggleUnderline);
    }

    private void initSeekBar() {
        seekBarLayout = (LinearLayout) findView(R.id.ll_seekbar);
        barValueText = (TextView) findView(R.id.tv_bar_value);
        seekBar = (ExtSeekBar2) findView(R.id.seekbar);
        seekBar.setHidePrompt();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label shows the raw progress as a percent on every change, programmatic ones
                // included. Only user drags change state and reach the callback.
                barValueText.setText(String.format(Locale.CHINA, "%d%%", i));
                if (b) {
                    // Progress 40 gives 0.4, used as the stroke width or the text alpha depending
                    // on mode. Other tabs hide this bar, so in other modes nothing is sent.
                    float value = i / 100.0f;
                    if (mode == StyleTab.STROKE) {
                        // The stroke color is re-read on every user change in STROKE mode. It
                        // comes from the straw swatch when the palette has no selection (index
                        // -1), and from the palette otherwise.
                        if (colorDragView.getIndex() == -1) {
                            strokeColor = strawColorView.getColor();
                        } else {
                            strokeColor = colorDragView.getColor();
                        }
                        strokeWidth = value;
                        // From this bar a zero width is never sent; it becomes 0.0001, the same
                        // substitution applyPreset makes.
                        strokeWidth = (strokeWidth == 0) ? 0.0001f : strokeWidth;
                        if (callback != null) {
                            callback.setStroke(strokeColor, strokeWidth);
                        }
                    } else if (mode == StyleTab.TEXT) {
                        textAlpha = value;
                        if (callback != null) {
                            callback.setTextAlpha(textAlpha);
                        }
                    }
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

    private void initColorViews() {
        noColorButton = (ImageView) findView(R.id.btn_color_none);
        strawButton = (ImageView) findView(R.id.color_straw);
        swatchesButton = (ImageView) findView(R.id.color_swatches);
        strawColorView = (StrawColorView) findView(R.id.staraw_color);
        colorSelectLayout = (LinearLayout) findView(R.id.ll_color_select);
        strawButton.setOnClickListener(this::onStrawClick);
        swatchesButton.setOnClickListener(this::onSwatchesClick);
        // Visibility follows the flags read in onAttach.
        strawButton.setVisibility(hideStrawColor?View.GONE:View.VISIBLE);
        swatchesButton.setVisibility(hideSwatches?View.GONE:View.VISIBLE);
        strawColorView.setOnClickListener(this::onStrawColorClick);
        colorLayout = (LinearLayout) findView(R.id.ll_color);
        noColorButton.setOnClickListener(this::onNoColorClick);
        colorScrollView = (HorizontalScrollView) findView(R.id.hsv_color);
        colorDragView = (ColorDragView) findView(R.id.color);
        // Palette picks go to onColorChanged, which routes the color by the current mode.
        colorDragView.setShowSelect(true);
        colorDragView.setColorChangedListener(this::onColorChanged);
    }

    /**
     * Each of the four bars divides progress by 100, so progress 25 gives 0.25. On user changes
     * each bar resends the full shadow from the stored fields, so every call carries the other
     * three values unchanged.
     */
    private void initShadowBars() {
        shadowLayout = (LinearLayout) findView(R.id.ll_shadow);

        radiusText = (TextView) findView(R.id.tv_radius);
        radiusBar = (ExtSeekBar2) findView(R.id.bar_radius);
        radiusBar.setHidePrompt();
        radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                radiusText.setText(String.format(Locale.CHINA, "%d%%", i));
                if (b) {
                    shadowRadius = i / 100.0f;
                    callback.setShadow(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        distanceText = (TextView) findView(R.id.tv_distance);
        distanceBar = (ExtSeekBar2) findView(R.id.bar_distance);
        distanceBar.setHidePrompt();
        distanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                distanceText.setText(String.format(Locale.CHINA, "%d%%", i));
                if (b) {
                    shadowDistance = i / 100.0f;
                    callback.setShadow(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        angleText = (TextView) findView(R.id.tv_angle);
        angleBar = (ExtSeekBar2) findView(R.id.bar_angle);
        angleBar.setHidePrompt();
        angleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The angle is stored as the same fraction, progress 50 giving 0.5. Here the label
                // is updated after the callback, the reverse of the radius and distance bars, with
                // the same result.
                if (b) {
                    shadowAngle = i / 100.0f;
                    callback.setShadow(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
                angleText.setText(String.format(Locale.CHINA, "%d%%", i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        alphaText = (TextView) findView(R.id.tv_alpha);
        alphaBar = (ExtSeekBar2) findView(R.id.bar_alpha);
        alphaBar.setHidePrompt();
        alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b) {
                    shadowAlpha = i / 100.0f;
                    callback.setShadow(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
                }
                alphaText.setText(String.format(Locale.CHINA, "%d%%", i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Both spacing bars use two slopes with progress 10 as zero: above 10 each step is 1/90, at or
     * below 10 each step is 1/10. Progress 55 gives 0.5, 5 gives -0.5 and 0 gives -1.0;
     * updateControls applies the inverse.
     */
    private void initSpacingBars() {
        spacingLayout = (LinearLayout) findView(R.id.ll_spacing);
        lineSpacingText = (TextView) findView(R.id.tv_line_spacing);
        lineSpacingBar = (ExtSeekBar3) findView(R.id.bar_line_spacing);
        lineSpacingBar.setLeftValue(0.1f);
        lineSpacingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The field is recomputed on programmatic changes too, so values loaded by
                // updateControls come back rounded to the bar's steps. For example, 0.33 becomes
                // progress 39, then 29/90, about 0.322.
                if (i > 10) {
                    lineSpacing = (i - 10) / 90f;
                } else {
                    lineSpacing = (i - 10) / 10f;
                }
                lineSpacingText.setText(String.format(Locale.CHINA, "%d%%", (int) (lineSpacing * 100)));
                if (b) {
                    callback.setSpacing(wordKerning, lineSpacing);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        wordKerningText = (TextView) findView(R.id.tv_wordKerning);
        wordKerningBar = (ExtSeekBar3) findView(R.id.bar_wordKerning);
        wordKerningBar.setLeftValue(0.1f);
        wordKerningBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (i > 10) {
                    wordKerning = (i - 10) / 90f;
                } else {
                    wordKerning = (i - 10) / 10f;
                }
                wordKerningText.setText(String.format(Locale.CHINA, "%d%%", (int) (wordKerning * 100)));
                if (b) {
                    // The clamp applies only to the value stored and sent after a user drag. The
                    // label was already set from the unclamped value, so progress 1 shows -90%
                    // while -0.75 is sent.
                    if (wordKerning < -0.75f) {
                        wordKerning = -0.75f;
                    }
                    callback.setSpacing(wordKerning, lineSpacing);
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

    /**
     * Looks up and wires every control before anything reads the style fields. presetRecycler must
     * be set here before applyDefaultStyle runs initPresets.
     */
    private void initAllViews() {
        bindAlignButtons();
        initTabs();
        initBoldItalic();
        initSeekBar();
        initColorViews();
        initShadowBars();
        initSpacingBars();
        presetRecycler = (RecyclerView) findView(R.id.rv_preset);
        labelLayout = (LinearLayout)findView(R.id.ll_label);
    }

    @Override
    public int onBackPressed2() {

        return -1;
    }

    /**
     * Each call carries complete values: the whole shadow, the stroke color with its width, or
     * both spacings together, so every call can be applied on its own.
     */
    public interface StyleCallback {
        /**
         * 透明度
         */
        void setTextAlpha(float alpha);

        /**
         * 阴影
         * @param color  阴影颜色
         * @param radius 阴影半径
         * @param distance 阴影距离
         * @param angle    阴影角度
         * @param alpha    阴影透明度
         */
        void setShadow(int color, float radius, float distance, float angle, float alpha);

        /**
         * 是否为粗体
         */
        void setBold(boolean isBold);

        /**
         * 设置标签颜色
         */
        void setLabel(int color);

        /**
         * 打开色板
         * @param textColor 颜色值
         */
        void onSwatchesColor(int textColor);
        /**
         * 设置间距
         * @param wordKerning 文字之间的间距
         * @param lineSpacing 行距
         */
        void setSpacing(float wordKerning, float lineSpacing);

        /**
         * 描边
         * @param color    描边色
         * @param strokeValue 描边值
         */
        void setStroke(int color, float strokeValue);
        /**
         * 选择吸取颜色
         */
        void startStraw();

        /**
         * 设置文字是否带下划线
         */
        void setUnderline(boolean isUnderline);

        /**
         * 是否斜体显示
         */
        void setItalic(boolean isShapeShear);

        /**
         * 对齐方式
         */
        void setAlign(int horizontal, int vertical);

        /**
         * 重置
         */
        void resetSelection();

        /**
         * 应用预设
         */
        void applyPreset(PresetStyle spec);

        /**
         * 文字颜色
         */
        void onColor(int textColor);

    }

    /**
     * Copies stored fields into the bold, italic and underline buttons and the shadow and spacing
     * bars. The lineSpacingBar check stops it before initSpacingBars has run. The single
     * text/stroke bar is left to selectStyleTab.
     */
    private void updateControls() {
        if (lineSpacingBar == null) return;
        boldButton.setSelected(bold);
        italicButton.setSelected(italic);
        underlineButton.setSelected(underline);


        radiusBar.setProgress((int) (shadowRadius * 100));
        radiusText.setText(String.format(Locale.CHINA, "%d%%", (int) (shadowRadius * 100)));
        distanceBar.setProgress((int) (shadowDistance * 100));
        distanceText.setText(String.format(Locale.CHINA, "%d%%", (int) (shadowDistance * 100)));
        angleBar.setProgress((int) (shadowAngle * 100));
        angleText.setText(String.format(Locale.CHINA, "%d%%", (int) (shadowAngle * 100)));
        alphaBar.setProgress((int) (shadowAlpha * 100));
        alphaText.setText(String.format(Locale.CHINA, "%d%%", (int) (shadowAlpha * 100)));

        // Inverse of the spacing listeners' scale: 0.5 gives progress 55 and -0.5 gives 5, with
        // the cast truncating toward zero.
        if (lineSpacing >= 0) {
            lineSpacingBar.setProgress((int) (lineSpacing * 90 + 10));
        } else {
            lineSpacingBar.setProgress((int) (lineSpacing * 10f + 10));
        }
        lineSpacingText.setText(String.format(Locale.CHINA, "%d%%", (int) (lineSpacing * 100)));
        if (wordKerning >= 0) {
            wordKerningBar.setProgress((int) (wordKerning * 90 + 10));
        } else {
            wordKerningBar.setProgress((int) (wordKerning * 10f + 10));
        }
        wordKerningText.setText(String.format(Locale.CHINA, "%d%%", (int) (wordKerning * 100)));
    }

    private void onAlignLeftClick(View view) {
        if (callback != null) {
            callback.setAlign(0, 0);
        }
    }

    private void onAlignCenterClick(View view) {
        if (callback != null) {
            callback.setAlign(1, 1);
        }
    }

    private void onAlignRightClick(View view) {
        if (callback != null) {
            callback.setAlign(2, 2);
        }
    }

    private void onAlignTopClick(View view) {
        if (callback != null) {
            callback.setAlign(-1, 0);
        }
    }

    private void onAlignMiddleClick(View view) {
        if (callback != null) {
            callback.setAlign(-1, 1);
        }
    }

    private void onAlignBottomClick(View view) {
        if (callback != null) {
            callback.setAlign(-1, 2);
        }
    }

    /**
     * Flips the stored flag, mirrors it on the button's selected state and sends the new value;
     * italic and underline work the same way.
     */
    private void toggleBold(View view) {
        bold = !bold;
        boldButton.setSelected(bold);
        if (callback != null) {
            callback.setBold(bold);
        }
    }

    private void toggleItalic(View view) {
        italic = !italic;
        italicButton.setSelected(italic);
        if (callback != null) {
            callback.setItalic(italic);
        }
    }

    private void toggleUnderline(View view) {
        underline = !underline;
        underlineButton.setSelected(underline);
        if (callback != null) {
            callback.setUnderline(underline);
        }
    }

    /**
     * These setters only store the color. The palette shows it the next time a different tab is
     * entered through selectStyleTab, since re-entering the active tab returns early.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    /**
     * Set this before onCreateView when a caption is pending, because setWordInfo then reaches
     * selectStyleTab, which calls resetSelection on it directly.
     */
    public void setCallback(StyleCallback callback) {
        this.callback = callback;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    /**
     * 应用预设特效

     */
    private void applyPreset(int position) {
        // Replaces the stored style with the preset's, then redraws the current tab; positions
        // outside the list are ignored after resetSelection. The stroke value is divided by 5, so
        // 5.0 gives width 1.0 (progress 100) and 2.0 gives 0.4. Shadow radius and angle reset to 0
        // and shadow alpha to 1.
        callback.resetSelection();
        if (position >= 0 && position < presetStyles.size()) {
            PresetStyle preset = presetStyles.get(position);
            if (callback == null) return;
            callback.applyPreset(preset);
            textColor = preset.getTextColor();
            strokeColor = preset.getStrokeColor();
            strokeWidth = preset.getStrokeValue() / 5.0f;
            shadowColor = preset.getShadowColor();
            shadowDistance = preset.getShadowValue();
            shadowRadius = 0;
            shadowAngle = 0;
            shadowAlpha = 1f;
            labelColor = preset.getLabel();
            textAlpha = preset.getAlpha();
            bold = preset.isBold();
            italic = preset.isItalic();
            // checkedTabId is cleared before re-entering the active tab, so selectStyleTab does
            // not return early and the palette and bar pick up the preset values. With no tab
            // recorded, the text tab opens.
            if(checkedTabId==0){
                selectStyleTab(R.id.rb_text);
            }else {
                int currTab = this.checkedTabId;
                this.checkedTabId = 0;
                selectStyleTab(currTab);
            }
            // The stroke is sent last, after the callback's applyPreset, with a zero width
            // replaced by 0.0001 as the stroke bar does.
            strokeWidth = strokeWidth == 0 ? 0.0001f : strokeWidth;
            if(callback != null)callback.setStroke(strokeColor,strokeWidth);
        }
    }

    private void onStrokeTabClick(View view) {
        selectStyleTab(R.id.rb_stroke);
    }

    private void onShadowTabClick(View view) {
        selectStyleTab(R.id.rb_shadow);
    }

    private void onLabelTabClick(View view) {
        selectStyleTab(R.id.rb_label);
    }

    private void onAlignTabClick(View view) {
        selectStyleTab(R.id.rb_align);
    }

    private void onSpacingTabClick(View view) {
        selectStyleTab(R.id.rb_spacing);
    }

    private void onTextTabClick(View view) {
        selectStyleTab(R.id.rb_text);
    }

    /**
     * The adapter position indexes presetStyles directly; the item argument is unused.
     */
    private void onPresetClick(int i, Object item) {
        applyPreset(i);
    }

    /**
     * Starts color picking through the host and shows the straw swatch row unselected. It stays
     * unselected until showColorSelect marks it or the swatch is tapped.
     */
    private void onStrawClick(View view) {
        strawButton.setSelected(true);
        callback.startStraw();
        colorSelectLayout.setVisibility(View.VISIBLE);
        strawColorView.setShowSelect(false);
    }

    private void onSwatchesClick(View view) {
        // While the swatch row is visible, its color is offered to the swatch picker; otherwise -2
        // is passed.
        if(colorSelectLayout.getVisibility() == View.VISIBLE){
            savedSwatchColor = strawColorView.getColor();
        }else {
            savedSwatchColor = -2;
        }
        callback.onSwatchesColor(savedSwatchColor);
        strawButton.setSelected(false);
    }

    /**
     * Makes the straw swatch color the active color for the current tab. The palette selection is
     * cleared with setSelectColor(-2), and the color goes to the field and callback for that mode;
     * ALIGN and SPACING change nothing.
     */
    private void onStrawColorClick(View view) {
        strawColorView.setShowSelect(true);
        colorDragView.setSelectColor(-2);
        if (mode == StyleTab.TEXT) {
            textColor = strawColorView.getColor();
            if (callback != null) {
                callback.onColor(textColor);
            }
        } else if (mode == StyleTab.STROKE) {
            strokeColor = strawColorView.getColor();
            if (callback != null) {
                callback.setStroke(strokeColor, strokeWidth);
            }
        } else if (mode == StyleTab.SHADOW) {
            shadowColor = strawColorView.getColor();
            if (callback != null) {
                // When distance and radius are both below 0.001, distance becomes 0.1 (bar
                // progress 10) before sending, so picking a shadow color yields a nonzero offset.
                // onColorChanged does the same.
                if (shadowDistance < 0.001f&&shadowRadius < 0.001f) {
                    shadowDistance = 0.1f;
                    distanceBar.setProgress((int) (shadowDistance * 100));
                }
                callback.setShadow(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
            }
        } else if(mode == StyleTab.LABEL ){
            labelColor =  strawColorView.getColor();
            if (callback != null) {
                callback.setLabel(labelColor);
            }
        }
    }

    /**
     * Sets the current tab's color to 0, sends it, then passes 0 to the palette. The text tab
     * hides this button, but the TEXT branch still clears the text color if it is reached.
     */
    private void onNoColorClick(View view) {
        strawButton.setSelected(false);
        strawColorView.setShowSelect(false);
        if (mode == StyleTab.TEXT) {
            textColor = 0;
            if (callback != null) {
                callback.onColor(0);
            }
        } else if (mode == StyleTab.STROKE) {
            strokeColor = 0;
            if (callback != null) {
                callback.setStroke(strokeColor, strokeWidth);
            }
        } else if (mode == StyleTab.SHADOW) {
            shadowColor = 0;
            if (callback != null) {
                callback.setShadow(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
            }
        } else if (mode == StyleTab.LABEL) {
            labelColor = 0;
            if (callback != null) {
                callback.setLabel(labelColor);
            }
        }
        colorDragView.setSelectColor(0);
    }

    /**
     * Handles a palette pick: clears the straw swatch mark, sends resetSelection and routes the
     * color by mode as onStrawColorClick does. pos is unused.
     */
    private void onColorChanged(int color, int pos) {
        strawColorView.setShowSelect(false);
        callback.resetSelection();
        if (mode == StyleTab.TEXT) {
            textColor = color;
            if (callback != null) {
                callback.onColor(color);
            }
        } else if (mode == StyleTab.STROKE) {
            strokeColor = color;
            if (callback != null) {
                callback.setStroke(color, strokeWidth);
            }
        } else if (mode == StyleTab.SHADOW) {
            shadowColor = color;
            if (callback != null) {
                if (shadowDistance < 0.001f&& shadowRadius < 0.001f) {
                    shadowDistance = 0.1f;
                    distanceBar.setProgress((int) (shadowDistance * 100));
                }
                callback.setShadow(shadowColor, shadowRadius, shadowDistance, shadowAngle, shadowAlpha);
            }
        } else if(mode == StyleTab.LABEL ){
            labelColor = color;
            if (callback != null) {
                callback.setLabel(labelColor);
            }
        }
    }

    public StyleTab getMode(){
        return mode;
    }


    /**
     * Can be called before the view exists; it then does nothing.
     */
    public void clearStrawSelection(){
        if(strawButton != null) {
            strawButton.setSelected(false);
        }
    }

    /**
     * With b true the given color becomes the selected straw swatch and the palette selection is
     * cleared; with b false only the row is hidden. Neither branch changes a stored field or calls
     * the callback.
     */
    public void showColorSelect(boolean b,int color) {
        if(b){
            colorSelectLayout.setVisibility(View.VISIBLE);
            strawColorView.setColor(color);
            strawColorView.setShowSelect(true);
            colorDragView.setSelectColor(-2);
        }else {
            colorSelectLayout.setVisibility(View.GONE);
        }
    }

}
