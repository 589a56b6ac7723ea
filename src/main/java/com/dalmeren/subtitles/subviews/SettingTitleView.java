/*
 * Builds the title-editing panel: a text box, a range bar for the title's start and end time, and
 * a tab strip over fourteen setting pages, all writing into one shared Subtitle. Every page
 * reports through settingListener, which maps a numeric setting type to a change on that Subtitle
 * and then forwards type 134 with the Subtitle to the outer listener; the confirm button sends
 * type 0 instead. setSubtitle must run before any text edit, any page callback and any switch to
 * the animation or danmu page, because all of them read the subtitle field. The constructor and
 * setDuration set the video length that the range bar and setSubtitle clamp against.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.adapter.FragmentAdapter;
import com.dalmeren.subtitles.entity.Background;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.ui.R;
import com.google.android.material.tabs.TabLayout;
import com.jaygoo.widget.RangeSeekBar;
import com.valnero.animation.captions.CaptionAnimationStyles;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.data.ParticleInfo;
import com.valnero.animation.data.SubtitlePopInfo;
import com.valnero.animation.widget.handdraw.GestureInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.editor.model.MenuAction;

import callback.SettingChangedListener;

/**
 * 编辑添加的标题
 */
public class SettingTitleView extends FrameLayout {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView confirmTextView;
    private EditText titleEditText;
    private RangeSeekBar rangeSeekBar;
    private TextView totalTimeText;
    private TextView startTimeText;
    private TextView endTimeText;
    private SettingTitleAnimationFragment animationFragment;// 添加标题的动画
    private SettingTitleDanmuFragment danmuFragment;
    private SettingTitleAlignFragment alignFragment;
    private SettingTitleGestureFragment gestureFragment;
    private SettingTitlePlantGestureFragment plantGestureFragment;
    private SettingTitlePenGestureFragment penGestureFragment;
    private SettingTitleBirdGestureFragment birdGestureFragment;
    private SettingTitleParticleFragment particleFragment;
    /**
     * Outer receiver of type 0 on confirm and type 134 after each change. It is assigned only
     * after initView returns, so the callbacks built inside initView capture the constructor
     * argument, while settingListener reads this field.
     */
    private SettingChangedListener listener;

    /**
     * Video length in milliseconds; the upper bound of the range bar and of the end time shown by
     * setSubtitle.
     */
    private long durationMs;
    /**
     * The title being edited; the outer listener receives this same object with every notice. It
     * is null until setSubtitle runs.
     */
    private Subtitle subtitle;

    public SettingTitleView(@NonNull Context context, long duration, SettingChangedListener listener) {
        super(context, null, 0);
        initView(context, duration, listener);
        // settingListener reads this field only when a page reports a change, which can happen
        // only after construction has finished.
        this.listener = listener;
    }

    /**
     * Shows both times as hours:minutes:seconds and drops the milliseconds. For example, 3725000
     * ms gives 3725 s; then 3725/3600 = 1, 3725%3600/60 = 2 and 3725%60 = 5, so the label reads
     * 01:02:05. Hours are not wrapped, so 100 hours or more prints three digits.
     */
    private void updateTimeText(int startMs, int endMs) {
        String startText = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                startMs / 1000 / 3600,
                startMs / 1000 % 3600 / 60,
                startMs / 1000 % 60);
        String endText = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                endMs / 1000 / 3600,
                endMs / 1000 % 3600 / 60,
                endMs / 1000 % 60);
        startTimeText.setText(startText);
        endTimeText.setText(endText);
    }

    /**
     * Inflates the layout and wires the range bar, the text box and the confirm button. It then
     * builds the pages in a fixed order, and the page change handler depends on their indices.
     */
    public void initView(Context context, long duration, SettingChangedListener listener) {
        inflate(context, R.layout.subview_title_setting, this);
        tabLayout = findViewById(R.id.titleTabLayout);
        viewPager = findViewById(R.id.titleViewPager);
        confirmTextView = (TextView) findViewById(R.id.confirmText);
        titleEditText = (EditText) findViewById(R.id.titleEdit);
        rangeSeekBar = (RangeSeekBar) findViewById(R.id.rangeSeekBar);
        totalTimeText = findViewById(R.id.totalTimeText);
        startTimeText = findViewById(R.id.startTimeText);
        endTimeText = findViewById(R.id.endTimeText);

        durationMs = duration;
        // Integer division, so 2500 ms shows as 2s.
        totalTimeText.setText(durationMs / 1000 + "s");
        // A zero or negative duration leaves the bar's bounds as the layout set them.
        if (durationMs > 0) {
            rangeSeekBar.setRules(0, duration);
        }
        rangeSeekBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // Only the labels follow the bar; the subtitle's times are written only on
                // confirm.
                updateTimeText((int) min, (int) max);
            }
        });

        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for typing and also for the setText calls in setSubtitle, so subtitle must
                // already be set. Each change is copied into the subtitle and announced as type
                // 134.
                subtitle.setText(s.toString());
                listener.onSettingChanged(134, subtitle);
            }
        });

        confirmTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Empty text is refused unless the subtitle id is "-1"; in that one case
                    // confirm goes through with an empty title.
                    if (!TextUtils.equals("-1", subtitle.getId())
                            && TextUtils.isEmpty(titleEditText.getText().toString())) {
                        Toast.makeText(context, "请输入内容标题内容", Toast.LENGTH_LONG).show();
                        return;
                    }

                    Bundle bundle = new Bundle();
                    // The bar returns its two thumbs as floats, and they are truncated to whole
                    // milliseconds before being stored as the subtitle's start and end. An array
                    // with fewer than two entries leaves the times unchanged.
                    float[] range = rangeSeekBar.getCurrentRange();
                    if (range.length > 1) {
                        bundle.putLong("start", (long) range[0]);
                        bundle.putLong("end", (long) range[1]);
                        subtitle.setStartTimeMs((long) range[0]);
                        subtitle.setEndTimeMs((long) range[1]);
                    }
                    // Text and times are written before the type 0 call, so the listener sees the
                    // final values.
                    subtitle.setText(titleEditText.getText().toString());
                    listener.onSettingChanged(0, subtitle);
                }
            }
        });

        // Page order fixes each index: Style 0, Color 1, MultiColor 2, Gradient 3, Font 4, Gesture
        // 5, PlantGesture 6, PenGesture 7, BirdGesture 8, Particle 9, Animation 10, Pop 11, Danmu
        // 12, Align 13. Inserting or moving a page shifts the 10 and 12 checked in onPageSelected.
        // Every page shares settingListener, so all of their changes land in one switch.
        List<BaseFragment> fragments = new ArrayList<>();

        SettingTitleStyleFragment styleFragment = new SettingTitleStyleFragment();
        styleFragment.setSettingChangedListener(settingListener);
        styleFragment.setTitle("样式");
        fragments.add(styleFragment);

        SettingTitleColorFragment colorFragment = new SettingTitleColorFragment();
        colorFragment.setSettingChangedListener(settingListener);
        colorFragment.setTitle("颜色");
        fragments.add(colorFragment);

        SettingTitleMultiColorFragment multiColorFragment = new SettingTitleMultiColorFragment();
        multiColorFragment.setSettingChangedListener(settingListener);
        multiColorFragment.setTitle("彩色");
        fragments.add(multiColorFragment);

        SettingTitleGradientFragment gradientFragment = new SettingTitleGradientFragment();
        gradientFragment.setSettingChangedListener(settingListener);
        gradientFragment.setTitle("渐变");
        fragments.add(gradientFragment);

        SettingTitleFontFragment fontFragment = new SettingTitleFontFragment();
        fontFragment.setSettingChangedListener(settingListener);
        fontFragment.setTitle("字体");
        fragments.add(fontFragment);

        // This page and the later ones except Pop are kept in fields, because setSubtitle or the
        // page change handler pushes saved state into them.
        gestureFragment = new SettingTitleGestureFragment();
        gestureFragment.setSettingChangedListener(settingListener);
        gestureFragment.setTitle("手形手势");
        fragments.add(gestureFragment);

        plantGestureFragment = new SettingTitlePlantGestureFragment();
        plantGestureFragment.setSettingChangedListener(settingListener);
        plantGestureFragment.setTitle("植物画笔");
        fragments.add(plantGestureFragment);

        penGestureFragment = new SettingTitlePenGestureFragment();
        penGestureFragment.setSettingChangedListener(settingListener);
        penGestureFragment.setTitle("普通画笔");
        fragments.add(penGestureFragment);

        birdGestureFragment = new SettingTitleBirdGestureFragment();
        birdGestureFragment.setSettingChangedListener(settingListener);
        birdGestureFragment.setTitle("鸟类画笔");
        fragments.add(birdGestureFragment);

        particleFragment = new SettingTitleParticleFragment();
        particleFragment.setSettingChangedListener(settingListener);
        particleFragment.setTitle("粒子");
        fragments.add(particleFragment);

        animationFragment = new SettingTitleAnimationFragment();
        animationFragment.setSettingChangedListener(settingListener);
        animationFragment.setTitle("动画");
        fragments.add(animationFragment);

        SettingTitlePopFragment popFragment = new SettingTitlePopFragment();
        popFragment.setSettingChangedListener(settingListener);
        popFragment.setTitle("气泡");
        fragments.add(popFragment);

        danmuFragment = new SettingTitleDanmuFragment();
        danmuFragment.setSettingChangedListener(settingListener);
        danmuFragment.setTitle("弹幕");
        fragments.add(danmuFragment);

        alignFragment = new SettingTitleAlignFragment();
        alignFragment.setSettingChangedListener(settingListener);
        alignFragment.setTitle("对齐");
        fragments.add(alignFragment);

        // context must be a BaseActivity, or the cast throws ClassCastException; the pages are
        // hosted by its support fragment manager.
        FragmentAdapter adapter = new FragmentAdapter(((BaseActivity) context).getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one in memory. The animation and
        // danmu pages are reloaded from the subtitle each time they are selected.
        viewPager.setOffscreenPageLimit(4);

        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 10 is the animation page. Its controls are reloaded from the subtitle's
                // appear, disappear and loop settings before refresh, so changes made through the
                // switch, such as type 68 zeroing the durations, appear there.
                if (position == 10) {
                    int appearAnimationId = subtitle.getTitleAnimation().getAppearAnimationId();
                    int disappearAnimationId = subtitle.getTitleAnimation().getDisappearAnimationId();
                    int circleAnimationId = subtitle.getTitleAnimation().getCircleAnimationId();
                    float appearAnimationDurationS = subtitle.getTitleAnimation().getAppearAnimationDurationS();
                    float disappearAnimationDurationS = subtitle.getTitleAnimation().getDisappearAnimationDurationS();
                    float circleAnimationIntervalS = subtitle.getTitleAnimation().getCircleAnimationIntervalS();
                    animationFragment.restoreState(appearAnimationId, disappearAnimationId, circleAnimationId, appearAnimationDurationS, disappearAnimationDurationS, circleAnimationIntervalS);
                    animationFragment.refresh();
                } else if (position == 12) {
                    danmuFragment.setAnimationConfig(subtitle.getTitleAnimation().getCircleAnimationId(), subtitle.getTitleAnimation().getCircleAnimationIntervalS());
                    danmuFragment.refreshAnimations();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch, so taps on empty areas of the panel do not reach the views beneath
        // it.
        return true;
    }

    /**
     * Uses the same bounds rule as initView. The start and end labels stay as they were until the
     * bar moves or setSubtitle runs.
     */
    public void setDuration(long duration) {
        durationMs = duration;
        totalTimeText.setText(durationMs / 1000 + "s");
        if (durationMs > 0) {
            rangeSeekBar.setRules(0, durationMs);
        }
    }

    /**
     * Loads a subtitle into every control. Exactly one setText call below runs, and it fires the
     * text watcher, so this also writes the box content back into the subtitle and sends type 134.
     */
    public void setSubtitle(Subtitle subtitle) {
        this.subtitle = subtitle;
        // The current text becomes the hint, so when one of the three placeholder prompts is
        // cleared below, it still shows greyed out.
        titleEditText.setHint(subtitle.getText());
        if ("点击添加标题".equals(subtitle.getText())
                || "点击修改标题".equals(subtitle.getText())
                || "点击修改描述".equals(subtitle.getText())) {
            titleEditText.setText("");
        } else {
            titleEditText.setText(subtitle.getText());
        }
        // Puts the cursor after the last character.
        titleEditText.setSelection(titleEditText.getText().length());

        // An end past the video resets the range to the whole video; otherwise the subtitle's own
        // range is kept. With durationMs 10000, a subtitle at 2000 to 15000 shows 0 to 10000, and
        // one at 2000 to 8000 shows 2000 to 8000.
        if (durationMs < subtitle.getEndTimeMs()) {
            rangeSeekBar.setValue(0, Math.min(durationMs, durationMs));
        } else {
            rangeSeekBar.setValue(subtitle.getStartTimeMs(), Math.min(subtitle.getEndTimeMs(), durationMs));
        }
        // The labels show the same start and end as the bar, cast to int. Values above
        // Integer.MAX_VALUE ms would overflow.
        updateTimeText(durationMs < subtitle.getEndTimeMs() ? 0 : (int) subtitle.getStartTimeMs(), (int) Math.min(subtitle.getEndTimeMs(), durationMs));

        // Restores the animation page even when it is not visible; onPageSelected repeats this
        // when the page is opened.
        int appearAnimationId = subtitle.getTitleAnimation().getAppearAnimationId();
        int disappearAnimationId = subtitle.getTitleAnimation().getDisappearAnimationId();
        int circleAnimationId = subtitle.getTitleAnimation().getCircleAnimationId();
        float appearAnimationDurationS = subtitle.getTitleAnimation().getAppearAnimationDurationS();
        float disappearAnimationDurationS = subtitle.getTitleAnimation().getDisappearAnimationDurationS();
        float circleAnimationIntervalS = subtitle.getTitleAnimation().getCircleAnimationIntervalS();
        animationFragment.restoreState(appearAnimationId, disappearAnimationId, circleAnimationId, appearAnimationDurationS, disappearAnimationDurationS, circleAnimationIntervalS);
        danmuFragment.setAnimationConfig(subtitle.getTitleAnimation().getCircleAnimationId(), subtitle.getTitleAnimation().getCircleAnimationIntervalS());
        alignFragment.restoreAlignState(subtitle.isVertical(), subtitle.getAlignX(), subtitle.getAlignY(), subtitle.getWordMargin(), subtitle.getLineMargin());
        // -1 stands for no gesture and is passed the same way to all four gesture pages.
        int id = subtitle.getGestureInfo() == null ? -1 : subtitle.getGestureInfo().getId();
        float gestureSize = subtitle.getGestureSize();
        gestureFragment.setSelectedGesture(id, gestureSize);
        plantGestureFragment.setGestureValues(id, gestureSize);
        penGestureFragment.setGestureValues(id, gestureSize);
        birdGestureFragment.restoreState(id, gestureSize);

        ParticleInfo particleInfo = subtitle.getParticleInfo();
        // Without particle info, the page gets id -1, count 0.5, and zero direction and speed.
        if (particleInfo != null) {
            particleFragment.setParticleValues(particleInfo.getId(), particleInfo.getParticleCount(), particleInfo.getParticleDirection(), particleInfo.getParticleSpeed());
        } else {
            particleFragment.setParticleValues(-1, 0.5f, 0.f, 0.f);
        }
    }

    /**
     * Each case casts data to the type its page sends and changes the subtitle. Every type,
     * including unknown ones that reach default, then ends with a type 134 notice unless a case
     * throws. A wrong cast throws ClassCastException, and Integer.parseInt or Float.parseFloat
     * throw NumberFormatException on values that are not numbers.
     */
    private SettingChangedListener settingListener = new SettingChangedListener() {
        @Override
        public void onSettingChanged(int settingType, Object data) {
            switch (settingType) {
                // 手形手势改变
                case 51:
                    // A gesture with id 0 or more switches the effect type to 41 unless it is
                    // already a hand-write animation; null or a negative id keeps the effect type.
                    GestureInfo gestureInfo = (GestureInfo) data;
                    subtitle.setGestureInfo(gestureInfo);
                    if (gestureInfo != null && gestureInfo.getId() >= 0 &&
                            !CaptionAnimationStyles.isHandWriteAnimation(subtitle.getEffectType())) {
                        subtitle.setEffectType(41);
                    }
                    break;
                case 52:
                    // Unboxes a Float, so data must not be null.
                    float sliderValue = (float) data;
                    subtitle.setGestureSize(sliderValue);
                    break;
                case 29:
                    //2.设置字体
                    String fontPath = (String) data;
                    subtitle.setTypeface(fontPath);
                    break;
                case 30:
                    MenuAction menuAction = (MenuAction) data;
                    // An empty value leaves the size unchanged.
                    if (!TextUtils.isEmpty(menuAction.getValue())) {
                        int value = Integer.parseInt(menuAction.getValue());
                        subtitle.setSize(value);
                    }

                    break;
                case 26:
                    //4.1.设置阴影
                    MenuAction shadowMenuAction = (MenuAction) data;
                    // ACTION_CLEAR gives radius 0 and anything else radius 5; the color is stored
                    // either way.
                    subtitle.setShadowRadius(shadowMenuAction.getAction() == MenuAction.ACTION_CLEAR ? 0 : 5);
                    subtitle.setShadowColor(shadowMenuAction.getValue());
                    break;
                case 25:
                    //4.2.设置描边
                    MenuAction colorMenuAction = (MenuAction) data;
                    subtitle.setBorderColor(colorMenuAction.getValue());
                    break;
                case 24:
                    //4.3.设置描边粗细
                    MenuAction widthMenuAction = (MenuAction) data;
                    int border = Integer.parseInt(widthMenuAction.getValue());
                    subtitle.setBorderWidth(border);
                    break;
                // Types 27 and 74 share this branch.
                case 27:
                case 74:
                    //3.设置颜色
                    MenuAction colorAction = (MenuAction) data;
                    // A solid color forces RENDER_MODE_NORMAL and turns the gradient off.
                    subtitle.setRenderMode(LineInfo.RENDER_MODE_NORMAL);
                    subtitle.setGradient(false);
                    subtitle.setColor(colorAction.getValue());
                    break;
                case 28:
                    //5.设置渐变
                    MenuAction gradientMenuAction = (MenuAction) data;
                    String color = gradientMenuAction.getValue();
                    // Colors are comma separated, so "#FF0000,#0000FF" gives two entries.
                    // RENDER_MODE_GRADIENT is always set, but the gradient flag is on only for ids
                    // above 0.
                    String[] colors = color.split(",");
                    subtitle.setRenderMode(LineInfo.RENDER_MODE_GRADIENT);
                    subtitle.setGradient(gradientMenuAction.getId() > 0);
                    subtitle.setGradientColors(colors);
                    break;
                case 135:
                    Background background = (Background) data;
                    // null removes the bubble.
                    if (background == null) {
                        subtitle.setSubtitlePopInfo(null);
                    } else {
                        SubtitlePopInfo info = new SubtitlePopInfo();
                        info.setPopId(background.getId());
                        info.setPath(background.getPath());
                        // The background title carries at least six comma-separated numbers:
                        // width, height, then four text area values. For "200,100,10,10,180,90"
                        // the bubble is 200 by 100 with text area {10,10,180,90}. Fewer than six
                        // entries throw ArrayIndexOutOfBoundsException.
                        String[] title = background.getTitle().split(",");
                        info.setWidth(Float.valueOf(title[0]));
                        info.setHeight(Float.valueOf(title[1]));
                        float[] textArea = {Float.valueOf(title[2]), Float.valueOf(title[3]), Float.valueOf(title[4]), Float.valueOf(title[5])};
                        info.setTextArea(textArea);
                        subtitle.setSubtitlePopInfo(info);
                    }
                    break;
                // ***********************************************  动画设置
                case 38:
                    // Picking an appear, disappear or loop animation resets the effect type to 0.
                    subtitle.getTitleAnimation().setAppearAnimationId(Integer.parseInt(((MenuAction) data).getValue()));
                    subtitle.setEffectType(0);
                    break;
                case 39:
                    subtitle.getTitleAnimation().setDisappearAnimationId(Integer.parseInt(((MenuAction) data).getValue()));
                    subtitle.setEffectType(0);
                    break;
                case 40:
                    subtitle.getTitleAnimation().setCircleAnimationId(Integer.parseInt(((MenuAction) data).getValue()));
                    subtitle.setEffectType(0);
                    break;
                case 65:
                    // The durations and the interval are in seconds and leave the effect type
                    // unchanged.
                    subtitle.getTitleAnimation().setAppearAnimationDurationS(Float.parseFloat(((MenuAction) data).getValue()));
                    break;
                case 66:
                    subtitle.getTitleAnimation().setDisappearAnimationDurationS(Float.parseFloat(((MenuAction) data).getValue()));
                    break;
                case 67:
                    subtitle.getTitleAnimation().setCircleAnimationIntervalS(Float.parseFloat(((MenuAction) data).getValue()));
                    break;

                case 68:
                    // Another loop animation pick, which also zeroes the appear and disappear
                    // durations so that only the loop remains.
                    subtitle.getTitleAnimation().setCircleAnimationId(Integer.parseInt(((MenuAction) data).getValue()));
                    subtitle.getTitleAnimation().setAppearAnimationDurationS(0.f);
                    subtitle.getTitleAnimation().setDisappearAnimationDurationS(0.f);
                    subtitle.setEffectType(0);
                    break;
                case 69:
                    subtitle.getTitleAnimation().setCircleAnimationIntervalS(Float.parseFloat(((MenuAction) data).getValue()));
                    break;

                // ***********************************************  对齐设置
                case 70:
                    // Both alignments are parsed as integers, and both margins as floats.
                    subtitle.setAlignX(Integer.parseInt(((MenuAction) data).getValue()));
                    break;
                case 71:
                    subtitle.setAlignY(Integer.parseInt(((MenuAction) data).getValue()));
                    break;
                case 72:
                    subtitle.setWordMargin(Float.parseFloat(((MenuAction) data).getValue()));
                    break;
                case 83:
                    subtitle.setLineMargin(Float.parseFloat(((MenuAction) data).getValue()));
                    break;

                case 79:
                    MenuAction pAction = (MenuAction) data;
                    // Updates the id and element of the existing particle info, or creates a new
                    // one when none exists.
                    if (subtitle.getParticleInfo()!= null) {
                        subtitle.getParticleInfo().setId(pAction.getId());
                        subtitle.getParticleInfo().setElement(pAction.getValue());
                    } else {
                        ParticleInfo particleInfo = new ParticleInfo(pAction.getId(), pAction.getValue());
                        subtitle.setParticleInfo(particleInfo);
                    }
                    // Sets effect type 41 only for an id above 0 with a non-empty element;
                    // otherwise the current effect type is kept.
                    if (pAction != null && pAction.getId() > 0 && !TextUtils.isEmpty(pAction.getValue())) {
                        subtitle.setEffectType(41);
                    }
                    break;
                case 80:
                    // Count, direction and speed are dropped while no particle info exists, so a
                    // particle must be chosen first.
                    if (subtitle.getParticleInfo()!= null) {
                        float count = (float) data;
                        subtitle.getParticleInfo().setParticleCount(count);
                    }
                    break;
                case 82:
                    if (subtitle.getParticleInfo()!= null) {
                        float direction = (float) data;
                        subtitle.getParticleInfo().setParticleDirection(direction);
                    }
                    break;
                case 81:
                    if (subtitle.getParticleInfo()!= null) {
                        float speed = (float) data;
                        subtitle.getParticleInfo().setParticleSpeed(speed);
                    }
                    break;
                default:
                    break;
            }

            // Reached for every type, so unhandled types also produce a 134 notice.
            if (listener != null) {
                listener.onSettingChanged(134, subtitle);
            }
        }
    };
}
