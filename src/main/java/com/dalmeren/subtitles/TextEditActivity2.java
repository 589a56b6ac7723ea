/*
 * Lets the user edit one subtitle's text, its look and its time range, then hands the edited
 * subtitle back to the calling activity as a result. launchForResult packs the subtitle and limits
 * into the intent, and initViews reads them back and wires up a pager of six setting fragments
 * behind seven tabs. The fragments report changes through onSettingChanged, which styles either
 * the whole subtitle or, in word-edit mode, each letter of the current selection through letterAt.
 * A TextWatcher keeps the subtitle's text and its per-letter styles in step with typing, and
 * refreshText redraws the field with one LetterSpan per character unit. The subtitle object and
 * the wordEditMode and textChanged flags are shared by all of these paths.
 */
package com.dalmeren.subtitles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import textutil.EditTextHelper;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.adapter.FragmentAdapter;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.SettingTextDurationFragment;
import com.dalmeren.subtitles.subviews.SettingTextStyleFragment;
import com.dalmeren.subtitles.subviews.SettingTitleColorFragment;
import com.dalmeren.subtitles.subviews.SettingTitleFontFragment;
import com.dalmeren.subtitles.subviews.SettingTitleGradientFragment;
import com.dalmeren.subtitles.subviews.SettingTitleMultiColorFragment;
import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;
import com.valnero.animation.data.LineInfo;

import java.util.ArrayList;
import java.util.List;

import span.LetterSpan;

import app.editor.model.MenuAction;
import app.editor.model.SubtitleStyle;

import callback.FrameCallback;
import callback.SettingChangedListener;

import keyboard.KeyboardUtils;

public class TextEditActivity2 extends BaseActivity implements SettingChangedListener {

    /**
     * The subtitle being edited. Every callback changes this object in place, and the confirm
     * button returns it in the result intent.
     */
    private Subtitle subtitle;

    /**
     * Set by the TextWatcher after a real edit and cleared by refreshText. The layout listener
     * redraws only while it is true, so it redraws once per batch of typing.
     */
    private boolean textChanged = false;
    /**
     * Time limits in milliseconds, passed to the duration page in seconds. They default to 0 when
     * the launch had no subtitle.
     */
    private long minTimeMs;
    private long maxTimeMs;
    /**
     * Chooses whether style changes go to the whole subtitle or to the selected letters. It is
     * first set from the subtitle's render mode and then flipped by the toggle button.
     */
    private boolean wordEditMode = false;
    private View editModeView;
    private boolean applyAllEnabled = true;

    /**
     * Created on the main thread in onCreate, so the delayed redraw it posts runs on the UI
     * thread.
     */
    private Handler handler;

    /**
     * Launches with applyAll enabled and false as the word-edit-disabled flag.
     */
    public static void launch(Context context, Subtitle subtitle, int requestCode, long minTimeMs, long maxTimeMs) {
        launchWithApplyAll(context, subtitle, false, requestCode, minTimeMs, maxTimeMs);
    }

    public static void launchWithApplyAll(Context context, Subtitle subtitle, boolean wordEditDisabled, int requestCode, long minTimeMs, long maxTimeMs) {
        launchForResult(context, subtitle, wordEditDisabled, requestCode, minTimeMs, maxTimeMs, true);
    }

    /**
     * The context must be an Activity because of the cast below. When subtitle is null, only the
     * word_edit_disable extra is sent, and initViews falls back to a new Subtitle with limits of 0
     * and applyAll enabled.
     */
    public static void launchForResult(Context context, Subtitle subtitle, boolean wordEditDisabled, int requestCode, long minTimeMs, long maxTimeMs, boolean enableApplyAll) {
        Intent intent = new Intent(context, TextEditActivity2.class);
        if (subtitle != null) {
            intent.putExtra("subtitle", subtitle);
            intent.putExtra("minTimeMs", minTimeMs);
            intent.putExtra("maxTimeMs", maxTimeMs);
            intent.putExtra("enableApplyAll", enableApplyAll);
        }
        intent.putExtra("word_edit_disable", wordEditDisabled);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_text_edit);

        handler = new Handler();
    }

    CheckBox applyAllCheckBox;
    AppCompatEditText editText;
    ViewPager titleViewPager;
    TabLayout titleTabLayout;
    TextView singleEditButton;

    /**
     * Shows the toggle button's label and style for the current mode and shows or hides the
     * word-edit panel. The apply-all checkbox is only touched when applyAll is enabled, because
     * otherwise initViews has already hidden it for good.
     */
    private void updateEditModeViews() {
        if (wordEditMode) {
            singleEditButton.setText("关闭单字编辑");
            singleEditButton.setBackground(getResources().getDrawable(R.drawable.bg_single_edit_stroke));
            singleEditButton.setTextColor(getResources().getColor(R.color.colorAccent));
            editModeView.setVisibility(View.VISIBLE);
            if (applyAllEnabled) {
                applyAllCheckBox.setVisibility(View.GONE);
            }
        } else {
            singleEditButton.setText("打开单字编辑");
            singleEditButton.setBackground(getResources().getDrawable(R.drawable.bg_single_edit));
            singleEditButton.setTextColor(getResources().getColor(R.color.white));
            editModeView.setVisibility(View.GONE);
            if (applyAllEnabled) {
                applyAllCheckBox.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initViews() {
        setTitleBar("编辑文字", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Confirm button. apply_all is true only when applyAll is enabled, the subtitle is not in
        // word edit and the checkbox is ticked. For example, a subtitle with isWordEdit() true
        // always returns false here.
        titleBuilder.setRightText("确定", v -> {
            Intent intent = new Intent();
            intent.putExtra("has_edit", true);
            intent.putExtra("subtitle", subtitle);
            if (applyAllEnabled) {
                intent.putExtra("apply_all", !subtitle.isWordEdit() ? applyAllCheckBox.isChecked() : false);
            } else {
                intent.putExtra("apply_all", false);
            }
            setResult(RESULT_OK, intent);
            finish();
        });
        singleEditButton = findViewById(R.id.singleEditTv);
        titleTabLayout = findViewById(R.id.titleTabLayout);
        titleViewPager = findViewById(R.id.titleViewPager);
        applyAllCheckBox = findViewById(R.id.applyAll);
        editText = findViewById(R.id.editText);
        editModeView = findViewById(R.id.edit_mode_view);

        singleEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning word edit off returns the subtitle to RENDER_MODE_NORMAL. Turning it on
                // leaves the render mode unchanged until a style is applied to a selection.
                if (wordEditMode) {
                    subtitle.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                }
                wordEditMode = !wordEditMode;
                updateEditModeViews();
                refreshText();
            }
        });
        // The views and the toggle listener are set up before the subtitle is read, which is fine
        // because the listener only uses subtitle when clicked. updateEditModeViews below needs
        // both the views and the subtitle.
        subtitle = (Subtitle) getIntent().getSerializableExtra("subtitle");
        minTimeMs = getIntent().getLongExtra("minTimeMs", 0);
        maxTimeMs = getIntent().getLongExtra("maxTimeMs", 0);
        applyAllEnabled = getIntent().getBooleanExtra("enableApplyAll", true);
        applyAllCheckBox.setVisibility(applyAllEnabled ? View.VISIBLE : View.GONE);
        if (subtitle == null) {
            subtitle = new Subtitle();
        }

        wordEditMode = subtitle.getRenderMode() == LineInfo.RENDER_MODE_WORD;
        updateEditModeViews();

        // Page order matters. Page i is shown by tab i+1, so style, colour, multi-colour,
        // gradient, font and duration line up with tabs 1 to 6.
        List<Fragment> fragmentList = new ArrayList<>();
        BaseFragment styleFragment = SettingTextStyleFragment.newInstance(subtitle.getSize());
        styleFragment.setSettingChangedListener(this);
        fragmentList.add(styleFragment);

        BaseFragment colorFragment = new SettingTitleColorFragment();
        colorFragment.setSettingChangedListener(this);
        fragmentList.add(colorFragment);

        BaseFragment multiColorFragment = new SettingTitleMultiColorFragment();
        multiColorFragment.setSettingChangedListener(this);
        fragmentList.add(multiColorFragment);

        BaseFragment gradientFragment = new SettingTitleGradientFragment();
        gradientFragment.setSettingChangedListener(this);
        fragmentList.add(gradientFragment);

        BaseFragment fontFragment = new SettingTitleFontFragment();
        fontFragment.setSettingChangedListener(this);
        fragmentList.add(fontFragment);
        // Times go to the duration page in seconds, so a start of 1500 ms becomes 1.5f.
        // setTimeRange turns the values it returns back into milliseconds.
        fragmentList.add(SettingTextDurationFragment.newInstance(subtitle.getStartTimeMs() / 1000f, subtitle.getEndTimeMs() / 1000f, minTimeMs / 1000F, maxTimeMs / 1000F).setListener((text, startTime, endTime) -> setTimeRange(text, startTime, endTime)));
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
        titleViewPager.setAdapter(adapter);
        // With six pages, a limit of five keeps every page created, so no fragment is dropped
        // while the user switches tabs.
        titleViewPager.setOffscreenPageLimit(5);

        // Tab 0 has no page. Tabs 1 to 6 map to pages 0 to 5.
        titleTabLayout.addTab(titleTabLayout.newTab().setText("键盘"));
        titleTabLayout.addTab(titleTabLayout.newTab().setText("样式"));
        titleTabLayout.addTab(titleTabLayout.newTab().setText("颜色"));
        titleTabLayout.addTab(titleTabLayout.newTab().setText("彩色"));
        titleTabLayout.addTab(titleTabLayout.newTab().setText("渐变"));
        titleTabLayout.addTab(titleTabLayout.newTab().setText("字体"));
        titleTabLayout.addTab(titleTabLayout.newTab().setText("时间"));
        // Tab 1 is selected before the listener is attached, so it does not move the pager, which
        // already starts on page 0.
        titleTabLayout.getTabAt(1).select();
        titleTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 opens the keyboard instead of a page. Once the keyboard callback runs, the
                // cursor moves to the end of the text and the tab for the current page is selected
                // again, so the keyboard tab does not stay selected.
                if (tab.getPosition() != 0) {
                    titleViewPager.setCurrentItem(tab.getPosition() - 1);
                } else {
                    KeyboardUtils.showKeyboard(editText, new FrameCallback<Object, Object>() {
                        @Override
                        public void call(Object result, Object height) {
                            editText.setSelection(editText.getText().length());
                            titleTabLayout.getTabAt(titleViewPager.getCurrentItem() + 1).select();
                        }
                    });
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        titleViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tabs in step with swipes. Page p selects tab p+1, which the tab
                // listener maps back to that same page.
                titleTabLayout.getTabAt(position + 1).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The first render happens before the TextWatcher is added, so loading the text does not
        // count as an edit.
        refreshText();

        editText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private Runnable refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            };

            private void refresh() {
                refreshText();
            }

            @Override
            public void onGlobalLayout() {
                // heightDiff is the root view's height minus the bottom of the visible frame. For
                // example, 2000 - 1900 = 100 counts as keyboard hidden, while 2000 - 1200 = 800
                // counts as keyboard shown.
                Rect r = new Rect();
                editText.getWindowVisibleDisplayFrame(r);
                int screenHeight = editText.getRootView().getHeight();
                int heightDiff = screenHeight - r.bottom;
                if (!textChanged) {
                    return;
                }
                // A redraw happens only after an edit and once the keyboard is hidden. Removing
                // the pending runnable before posting again means a burst of layout passes gives a
                // single refreshText about 100 ms after the last one.
                if (heightDiff <= 200) {
                    // 键盘消失了
                    handler.removeCallbacks(refreshRunnable);
                    handler.postDelayed(refreshRunnable, 100);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {

            // Holds the text as it was before each change, so a setText that leaves the characters
            // the same can be told apart from a real edit.
            private String previousText = "";
            private String currentText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentText = s.toString();
                // refreshText calls setText with the same characters and only new spans. This
                // check stops that call from clearing the progress range or rebuilding the letter
                // styles, and it leaves textChanged false.
                if (TextUtils.equals(previousText, s.toString())) {
                    return;
                }

                subtitle.setWordProgressRange(null);
                if (subtitle.getRenderMode() == LineInfo.RENDER_MODE_WORD) {
                    // 单字模式：同步删除和新增的单字样式
                    final List<Character[]> existingChars = EditTextHelper.splitCharacters(subtitle.getText());
                    for (int i = before - 1; i >= 0; i--) {
                        final int sourceIndex = EditTextHelper.indexOfOffset(existingChars, start + i);
                        if (existingChars.get(sourceIndex).length == 2) {
                            i--;
                        }

                        subtitle.getSubLetters().remove(sourceIndex);
                    }

                    // The new text must be set before it is split, so the offsets of the inserted
                    // chars can be found in it.
                    subtitle.setText(s.toString());

                    final List<Character[]> newChars = EditTextHelper.splitCharacters(subtitle.getText());
                    // Each inserted unit gets a new SubtitleStyle at its unit index, so the styles
                    // stay in line with the text. For example, typing "X" between "a" and "b"
                    // (start 1, count 1) inserts a style at index 1. A two-char unit gets one
                    // style, because the loop skips its second half.
                    for (int i = 0; i < count; i++) {
                        final int sourceIndex = EditTextHelper.indexOfOffset(newChars, start + i);
                        if (newChars.get(sourceIndex).length == 2) {
                            i++;
                        }

                        String textitem = EditTextHelper.characterString(newChars, sourceIndex);
                        final SubtitleStyle subtitleStyle = new SubtitleStyle(sourceIndex, subtitle, textitem);
                        subtitle.getSubLetters().add(sourceIndex, subtitleStyle);
                    }
                } else {
                    subtitle.setText(s.toString());
                }
                textChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the unchanged-text case that returned early
                // above, so the subtitle always holds the field's current text.
                subtitle.setText(s.toString());
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden after super.finish(), so it does not stay open over the calling
        // screen.
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void onSettingChanged(int propKey, Object propValue) {
        // The style loops apply to the chars in [start, end). A two-char unit is reached once for
        // each of its chars and gets the same value twice.
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // In word-edit mode a style needs a non-empty selection. The range [start, end) is then
        // applied letter by letter.
        if (wordEditMode && start == end) {
            showToast("请选择编辑文字");
            return;
        }
        switch (propKey) {
            // Key 74 and key 27 run the same code: they set the colour and turn gradient off,
            // either for the whole subtitle or for each selected letter.
            case 74:
                MenuAction action = (MenuAction) propValue;
                if (!wordEditMode) {
                    // Setting a plain colour leaves gradient mode and returns to
                    // RENDER_MODE_NORMAL.
                    subtitle.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                    subtitle.setColor(action.getValue());
                    subtitle.setGradient(false);
                } else {
                    for (int i = start; i < end; i++) {
                        SubtitleStyle letter = letterAt(i);
                        letter.setColor(action.getValue());
                        letter.setGradient(false);
                    }
                }
                refreshText();
                break;
            case 30:
                action = (MenuAction) propValue;
                if (!wordEditMode) {
                    // The value is parsed as an int, so a value that is not a number throws
                    // NumberFormatException.
                    subtitle.setSize(Integer.parseInt(action.getValue()));
                } else {
                    for (int i = start; i < end; i++) {
                        SubtitleStyle letter = letterAt(i);
                        letter.setSize(Integer.parseInt(action.getValue()));
                    }
                }
                refreshText();
                break;
            case 27:
                action = (MenuAction) propValue;
                if (!wordEditMode) {
                    subtitle.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                    subtitle.setColor(action.getValue());
                    subtitle.setGradient(false);
                } else {
                    for (int i = start; i < end; i++) {
                        SubtitleStyle letter = letterAt(i);
                        letter.setColor(action.getValue());
                        letter.setGradient(false);
                    }
                }
                refreshText();
                break;
            case 28:
                action = (MenuAction) propValue;
                // ACTION_CLEAR only turns gradient off. For the whole subtitle it also returns to
                // RENDER_MODE_NORMAL.
                if (action.getAction() == MenuAction.ACTION_CLEAR) {
                    if (!wordEditMode) {
                        subtitle.setGradient(false);
                        subtitle.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                    } else {
                        for (int i = start; i < end; i++) {
                            letterAt(i).setGradient(false);
                        }
                    }
                    refreshText();
                    return;
                }
                // A gradient is applied only when the value splits into exactly two colours on the
                // comma. Any other count changes nothing and does not redraw.
                String[] colors = action.getValue().split(",");
                if (colors.length == 2) {
                    if (!wordEditMode) {
                        subtitle.setGradient(true);
                        subtitle.setGradientColors(colors);
                        // Whole-text gradients use RENDER_MODE_GRADIENT and span the full width,
                        // from 0 to 1.
                        subtitle.setRenderMode(LineInfo.RENDER_MODE_GRADIENT);
                        subtitle.setGradientPosition(new float[]{0f, 1f});
                    } else {
                        for (int i = start; i < end; i++) {
                            SubtitleStyle letter = letterAt(i);
                            letter.setGradient(true);
                            letter.setGradientColors(colors);
                            // A per-letter gradient gets a null position, unlike the whole-text
                            // case, which uses 0 to 1.
                            letter.setGradientPosition(null);
                        }
                    }
                    refreshText();
                }
                break;
            case 29:
                // Here propValue is the typeface name as a String. applyTypeface checks the
                // selection again and redraws.
                applyTypeface((String) propValue);
                break;
            case 25:
                MenuAction shadowAction = (MenuAction) propValue;
                if (!wordEditMode) {
                    subtitle.setBorderColor(shadowAction.getValue());
                } else {
                    for (int i = start; i < end; i++) {
                        letterAt(i).setBorderColor(shadowAction.getValue());
                    }
                }
                refreshText();
                return;
            // The border width is parsed as an int, the same way as the size.
            case 24:
                shadowAction = (MenuAction) propValue;
                if (!wordEditMode) {
                    subtitle.setBorderWidth(Integer.parseInt(shadowAction.getValue()));
                } else {
                    for (int i = start; i < end; i++) {
                        letterAt(i).setBorderWidth(Integer.parseInt(shadowAction.getValue()));
                    }
                }
                refreshText();
                return;
            // This case chooses its branch from subtitle.isWordEdit(). Clearing sets radius and
            // offsets to 0 but still stores the action's value as the shadow colour.
            case 26:
                action = (MenuAction) propValue;
                if (action.getAction() == MenuAction.ACTION_CLEAR) {
                    if (!subtitle.isWordEdit()) {
                        subtitle.setShadowRadius(0f);
                        subtitle.setShadowColor(action.getValue());
                        subtitle.setShadowOffsetX(0);
                        subtitle.setShadowOffsetY(0);
                    } else {
                        for (int i = start; i < end; i++) {
                            SubtitleStyle letter = letterAt(i);
                            letter.setShadowRadius(0f);
                            letter.setShadowColor(action.getValue());
                            letter.setShadowOffsetX(0);
                            letter.setShadowOffsetY(0);
                        }
                    }
                    refreshText();
                    return;
                }
                // The shadow is fixed at radius 5 with an offset of 5,5, and only its colour comes
                // from the action.
                if (!subtitle.isWordEdit()) {
                    subtitle.setShadowRadius(5f);
                    subtitle.setShadowColor(action.getValue());
                    subtitle.setShadowOffsetX(5);
                    subtitle.setShadowOffsetY(5);
                } else {
                    for (int i = start; i < end; i++) {
                        SubtitleStyle letter = letterAt(i);
                        letter.setShadowRadius(5f);
                        letter.setShadowColor(action.getValue());
                        letter.setShadowOffsetX(5);
                        letter.setShadowOffsetY(5);
                    }
                }
                refreshText();
                return;
        }
    }

    /**
     * Casts the seconds back to milliseconds, so 1.5f becomes 1500. Any fraction below a
     * millisecond is dropped by the long cast.
     */
    private void setTimeRange(String text, float startTimeSeconds, float endTimeSeconds) {
        subtitle.setStartTimeMs((long) (startTimeSeconds * 1000));
        subtitle.setEndTimeMs((long) (endTimeSeconds * 1000));
    }

    private void refreshText() {
        // This is cleared first, so the setText below, which the TextWatcher ignores as unchanged,
        // leaves no pending redraw.
        textChanged = false;
        // 设置字号
        editText.setTextSize(getLargestSize(subtitle));
        SpannableStringBuilder string = new SpannableStringBuilder();
        // Each character unit gets its own LetterSpan covering its length of 1 or 2 chars.
        // SPAN_EXCLUSIVE_EXCLUSIVE means text typed at a span's edge does not pick up that span.
        List<Character[]> characters = EditTextHelper.splitCharacters(subtitle.getText());
        for (int i = 0; i < characters.size(); i++) {
            String sourceStr = EditTextHelper.characterString(characters, i);
            LetterSpan letterSpan = new LetterSpan(this, subtitle, characters, i);
            SpannableString spannableString = new SpannableString(sourceStr);
            spannableString.setSpan(letterSpan, 0, characters.get(i).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.append(spannableString);
        }
        // The cursor is saved before setText and restored after it, so redrawing does not move it.
        // The text is the same, so the saved position stays in range.
        int position = editText.getSelectionStart();
        editText.setText(string);
        editText.setSelection(position);
    }

    // 取样式中最大的size
    private float getLargestSize(Subtitle item) {
        // In word mode this is the largest letter size. For example, letters of 20, 32 and 24 give
        // 32. With no letters, or a null item, the result stays -1.
        float result = -1f;
        if (item != null) {
            if (item.getRenderMode() == LineInfo.RENDER_MODE_WORD) {
                for (SubtitleStyle letterSubtitle : item.getSubLetters()) {
                    if (letterSubtitle.getSize() > result) {
                        result = letterSubtitle.getSize();
                    }
                }
            } else {
                result = item.getSize();
            }
        }
        return result;
    }

    /**
     * The first call switches the subtitle to RENDER_MODE_WORD. splitLetter() creates the
     * letter styles, and any whole-text gradient is copied onto every letter. Later calls find
     * RENDER_MODE_WORD and only look up the unit holding the char offset index, which must be
     * inside the text.
     */
    private SubtitleStyle letterAt(int index) {
        if (subtitle.getRenderMode() != LineInfo.RENDER_MODE_WORD) {
            subtitle.splitLetter();
        }
        List<SubtitleStyle> letterSubtitleList = subtitle.getSubLetters();
        // The render mode is read after splitLetter(). When the subtitle was already in
        // RENDER_MODE_WORD, neither branch below runs.
        int type = subtitle.getRenderMode();
        if (type == LineInfo.RENDER_MODE_GRADIENT) {
            for (int i = 0; i < letterSubtitleList.size(); i++) {
                letterSubtitleList.get(i).setGradient(true);
                letterSubtitleList.get(i).setGradientColors(subtitle.getGradientColors());
            }
        } else if (subtitle.getRenderMode() == LineInfo.RENDER_MODE_LINE_POSITION) {
            // 将颜色保存至所有单字
            for (int i = 0; i < letterSubtitleList.size(); i++) {
                // Only the first and last colours carry over to each letter, so colours {A, B, C}
                // become {A, C} on every letter.
                String[] colors = subtitle.getGradientColors();
                letterSubtitleList.get(i).setGradient(true);
                letterSubtitleList.get(i).setGradientColors(
                        new String[]{colors[0], colors[colors.length - 1]});
            }
        }
        // From here on, the subtitle renders per letter, and later letterAt calls skip the split
        // and the copy.
        subtitle.setRenderMode(LineInfo.RENDER_MODE_WORD);

        return subtitle.getSubLetters().get(
                EditTextHelper.indexOfOffset(EditTextHelper.splitCharacters(subtitle.getText()), index));
    }

    private void applyTypeface(String name) {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // With an empty selection in word mode, this returns without the toast that
        // onSettingChanged shows.
        if (wordEditMode && start == end) {
            return;
        }
        if (!wordEditMode) {
            subtitle.setTypeface(name);
        } else {
            for (int i = start; i < end; i++) {
                SubtitleStyle letter = letterAt(i);
                letter.setTypeface(name);
            }
        }
        refreshText();
    }
}
