/*
 * Lets the user configure a video watermark, either a default logo or a custom text or image, and
 * choose which corner it sits in. A single LogoSetting is loaded from LocalData in initViews and
 * shared by every listener. Each listener changes the setting and then calls refreshViews, which
 * redraws the whole screen from it. The preview icon is placed by updateIconPosition. The text
 * style panel slides in and out of menuContentLayout. The setting is written back to LocalData
 * only on save, or when the watermark is confirmed off.
 */
package com.dalmeren.logo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import utils.BitmapFileUtils;
import util.ColorParser;
import app.util.ScreenUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.LocalData;
import com.dalmeren.logo.subviews.LogoTextStyleView;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.R;
import com.dalmeren.view.ItemClickListener;
import com.dalmeren.view.SwitchView;

import java.util.ArrayList;
import java.util.List;

import callback.SettingChangedListener;

import u6.LogoAdapter;

import logo.LogoSetting;

/**
 * Activity for configuring the video watermark.
 */
public class LogoSettingsActivity extends BaseActivity {
    private SwitchView watermarkSwitch;
    private View settingLayout;
    private SwitchView defaultSwitch;
    private SwitchView customSwitch;
    private GridView gridView;
    private CheckBox textWatermarkCheck;
    private TextView waterMarkText;
    private CheckBox imageWatermarkCheck;
    private TextView imageWatermarkAdd;
    private ImageView waterMarkImage;
    private ImageView waterMarkIcon;
    private LogoAdapter logoAdapter;
    private LinearLayout menuContentLayout;
    private LogoTextStyleView textStyleView;
    private LogoSetting logoSetting;
    /**
     * Plus icon shown on the image add button in custom image mode; its bounds are set in
     * initViews because setCompoundDrawables draws a drawable at its own bounds.
     */
    private Drawable addIcon;
    private int defaultLogoResId;
    /**
     * Four logo drawables for the grid; a tapped grid index is stored as the corner position that
     * updateIconPosition reads, so the order here must match its 0 to 3 cases.
     */
    private int[] logoResIds = new int[]{
            R.drawable.shuiyin_logo1,
            R.drawable.shuiyin_logo2,
            R.drawable.shuiyin_logo3,
            R.drawable.shuiyin_logo4
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_watermark);
    }

    @Override
    public void onBackPressed() {
        // A child in menuContentLayout means the text panel is shown or still sliding out, because
        // hideTextMenu removes it only when its animation ends. Back then closes the panel instead
        // of leaving.
        if (menuContentLayout.getChildCount() > 0) {
            hideTextMenu();
            return;
        }
        new PromptDialog(this, "确定退出水印设置吗？", (dialog, isDo) -> {
            dialog.dismiss();
            if (isDo) {
                finish();
            }
        }).show();
    }

    @Override
    protected void initViews() {
        // The title bar's back action goes through onBackPressed, so it gets the same panel check
        // and exit prompt; the right text saves and closes.
        setTitleBar("视频水印", v -> onBackPressed()).setRightText("保存", this::saveAndExit);
        defaultLogoResId = DalmerenUI.getDefaultLogoResId();
        watermarkSwitch = findViewById(R.id.switchView);
        settingLayout = findViewById(R.id.settingLayout);
        defaultSwitch = findViewById(R.id.defaultSwitchView);
        customSwitch = findViewById(R.id.customSwitchView);
        gridView = findViewById(R.id.gridView);
        textWatermarkCheck = findViewById(R.id.textWaterMarkCbox);
        waterMarkText = findViewById(R.id.waterMarkText);
        imageWatermarkCheck = findViewById(R.id.imageWaterMarkCbox);
        imageWatermarkAdd = findViewById(R.id.imageWaterMarkAdd);
        waterMarkImage = findViewById(R.id.waterMarkImage);
        waterMarkIcon = findViewById(R.id.waterMarkIcon);
        menuContentLayout = findViewById(R.id.menuContentLayout);

        // The bounds below use the drawable's minimum size, so the icon keeps its natural size
        // when attached in refreshViews.
        addIcon = getResources().getDrawable(R.drawable.shuiyin_tianjia);
        addIcon.setBounds(0, 0, addIcon.getMinimumWidth(), addIcon.getMinimumHeight());

        // Neither direction changes the setting here; both only open a confirmation dialog, and
        // confirmWatermarkToggle acts on the answer.
        watermarkSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff(SwitchView sv) {
                confirmWatermarkToggle(false);
            }

            @Override
            public void toggleToOn(SwitchView sv) {
                confirmWatermarkToggle(true);
            }
        });

        // The mode changes only when a switch turns on; refreshViews then sets the two switches to
        // opposite states. Turning a switch off only changes that switch's display.
        defaultSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff(SwitchView sv) {
                sv.setOpened(false);
            }

            @Override
            public void toggleToOn(SwitchView sv) {
                logoSetting.setCust(false);
                refreshViews();
            }
        });

        customSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOff(SwitchView sv) {
                sv.setOpened(false);
            }

            @Override
            public void toggleToOn(SwitchView sv) {
                logoSetting.setCust(true);
                refreshViews();
            }
        });

        waterMarkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextMenu();
            }
        });

        // The text and image check boxes are two views of one flag: checking text sets textType
        // true, checking image sets it false. The setChecked calls in refreshViews can fire these
        // listeners again, but each write keeps the same value, so they stop once the boxes match.
        textWatermarkCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                logoSetting.setTextType(isChecked);
                refreshViews();
            }
        });

        imageWatermarkCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                logoSetting.setTextType(!isChecked);
                refreshViews();
            }
        });

        imageWatermarkAdd.setOnClickListener(new View.OnClickListener() {
            // Picking an image replaces the whole image list with that one path and selects index
            // 0, so refreshViews always finds it in range.
            private void setSelectedImage(String mediaUrl) {
                List<String> list = new ArrayList<>();
                list.add(mediaUrl);
                logoSetting.setImgs(list);
                logoSetting.setIndex(0);
                refreshViews();
            }

            @Override
            public void onClick(View v) {
                new MediaSelector(LogoSettingsActivity.this).selectImage(m -> setSelectedImage(m));
            }
        });

        // The adapter has to exist before refreshSwitch runs below, because refreshViews calls
        // logoAdapter.setSelectedPosition.
        logoAdapter = new LogoAdapter(activity, logoResIds);
        logoAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int index, Object obj) {
                // The grid index is used directly as the corner: for example, tapping the third
                // logo (index 2) puts the icon at top right.
                updateIconPosition(index);
                logoSetting.setPosition(index);
            }
        });
        gridView.setAdapter(logoAdapter);

        // Without a stored setting, a new LogoSetting with its default values is used, so every
        // later call can read logoSetting without a null check.
        logoSetting = LocalData.get().getLogoSetting();
        if (logoSetting == null) {
            logoSetting = new LogoSetting();
        }
        refreshSwitch();

        // textStyleView is built once with the shared setting and reused each time showTextMenu
        // attaches it.
        textStyleView = new LogoTextStyleView(activity, logoSetting, new SettingChangedListener() {
            @Override
            public void onSettingChanged(int index, Object obj) {
                LogoSetting setting = (LogoSetting) obj;
                String text = ColorParser.parseText(setting.getText());
                waterMarkText.setText(text);
                if (TextUtils.isEmpty(text)) {
                    // Empty parsed text falls back to the default logo, as refreshViews does.
                    waterMarkIcon.setImageResource(defaultLogoResId);
                } else {
                    Bitmap textIcon = BitmapFileUtils.createTextBitmap(setting.getTextSize(), setting.getTextFont(), setting.getTextColor(), setting.getBorderWidth(), setting.getBorderColor(), setting.isGradient(), setting.getGradientColors(), setting.getShadowColor(), setting.getShadowRadius(), text);
                    // The icon is sized to the bitmap first, because updateIconPosition copies the
                    // current width and height when in text mode.
                    waterMarkIcon.setLayoutParams(new RelativeLayout.LayoutParams(textIcon.getWidth(), textIcon.getHeight()));
                    waterMarkIcon.setImageBitmap(textIcon);
                    updateIconPosition(logoSetting.getPosition());
                    // The rendered text is written to logo.png in the output image folder,
                    // replacing the earlier file each time the style changes.
                    String path = FileManager.get().getOutImagePath("logo.png");
                    BitmapFileUtils.saveBitmap(path, textIcon);
                }
                hideTextMenu();
            }
        });
    }

    @Keep
    public static void start(Context context) {
        context.startActivity(new Intent(context, LogoSettingsActivity.class));
    }

    public void confirmWatermarkToggle(boolean open) {
        // Cancelling only dismisses the dialog and leaves the setting unchanged.
        PromptDialog dlg = new PromptDialog(this, "确定" + (open ? "打开" : "关闭") + "水印设置吗？", (dialog, isDone) -> {
            dialog.dismiss();
            if (isDone) {
                logoSetting.setOpen(open);
                if (open) {
                    refreshSwitch();
                } else {
                    LocalData.get().saveLogoSetting(logoSetting);
                    showToast("已关闭设置");
                    finish();
                }
            }
        });
        dlg.show();
    }

    private void refreshSwitch() {
        // When the watermark is off, the whole settings block is hidden; refreshViews still runs
        // so the hidden views match the setting.
        watermarkSwitch.setOpened(logoSetting.isOpen());
        if (logoSetting.isOpen()) {
            settingLayout.setVisibility(View.VISIBLE);
        } else {
            settingLayout.setVisibility(View.GONE);
        }
        refreshViews();
    }

    private void refreshViews() {
        // Default mode shows the default logo in both image views and disables the text and image
        // inputs. In custom mode, textType decides which input is enabled and what the preview
        // icon shows.
        if (logoSetting != null) {
            if (!logoSetting.isCust()) {
                defaultSwitch.setOpened(true);
                customSwitch.setOpened(false);
                textWatermarkCheck.setChecked(false);
                waterMarkText.setEnabled(false);
                imageWatermarkCheck.setChecked(true);
                imageWatermarkAdd.setEnabled(false);
                imageWatermarkAdd.setCompoundDrawables(null, null, null, null);
                waterMarkImage.setImageResource(defaultLogoResId);
                waterMarkIcon.setImageResource(defaultLogoResId);
            } else {
                defaultSwitch.setOpened(false);
                customSwitch.setOpened(true);
                if (logoSetting.isTextType()) {
                    textWatermarkCheck.setChecked(true);
                    waterMarkText.setEnabled(true);
                    imageWatermarkCheck.setChecked(false);
                    imageWatermarkAdd.setEnabled(false);
                    String text = ColorParser.parseText(logoSetting.getText());
                    if (TextUtils.isEmpty(text)) {
                        waterMarkIcon.setImageResource(defaultLogoResId);
                    } else {
                        Bitmap textIcon = BitmapFileUtils.createTextBitmap(logoSetting.getTextSize(), logoSetting.getTextFont(), logoSetting.getTextColor(), logoSetting.getBorderWidth(), logoSetting.getBorderColor(), logoSetting.isGradient(), logoSetting.getGradientColors(), logoSetting.getShadowColor(), logoSetting.getShadowRadius(), text);
                        waterMarkIcon.setLayoutParams(new RelativeLayout.LayoutParams(textIcon.getWidth(), textIcon.getHeight()));
                        waterMarkIcon.setImageBitmap(textIcon);
                    }
                    // The stored image index is checked against the list before use; for example,
                    // index 0 with an empty list falls back to the default logo. Images are
                    // decoded at 135 by 135, the same size updateIconPosition gives the icon in
                    // image mode.
                    if (logoSetting.getIndex() >= 0 && logoSetting.getIndex() < logoSetting.getImgs().size()) {
                        Bitmap bitmap = BitmapFileUtils.decodeBitmap(logoSetting.getImgs().get(logoSetting.getIndex()), 135, 135);
                        waterMarkImage.setImageBitmap(bitmap);
                    } else {
                        waterMarkImage.setImageResource(defaultLogoResId);
                    }
                } else {
                    textWatermarkCheck.setChecked(false);
                    waterMarkText.setEnabled(false);
                    imageWatermarkCheck.setChecked(true);
                    imageWatermarkAdd.setEnabled(true);
                    // The plus icon appears only in custom image mode; default mode clears it.
                    imageWatermarkAdd.setCompoundDrawables(null, null, addIcon, null);
                    if (logoSetting.getIndex() >= 0 && logoSetting.getIndex() < logoSetting.getImgs().size()) {
                        Bitmap bitmap = BitmapFileUtils.decodeBitmap(logoSetting.getImgs().get(logoSetting.getIndex()), 135, 135);
                        waterMarkImage.setImageBitmap(bitmap);
                        waterMarkIcon.setImageBitmap(bitmap);
                    } else {
                        waterMarkImage.setImageResource(defaultLogoResId);
                        waterMarkIcon.setImageResource(defaultLogoResId);
                    }
                }
            }
            // The text, icon corner and grid selection are refreshed in every mode, so switching
            // modes keeps the chosen corner.
            waterMarkText.setText(ColorParser.parseText(logoSetting.getText()));
            updateIconPosition(logoSetting.getPosition());
            logoAdapter.setSelectedPosition(logoSetting.getPosition());
        }
    }

    /**
     * Builds new layout parameters each call so that rules from an earlier corner don't remain: 0
     * is top left, 1 bottom left, 2 top right and 3 bottom right. Any other value adds no
     * alignment rule.
     */
    private void updateIconPosition(int mode) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mode == 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else if (mode == 1) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        } else if (mode == 2) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else if (mode == 3) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
        // Text mode keeps the size already set from the text bitmap, while image mode uses a fixed
        // 135 by 135.
        if (logoSetting.isTextType()) {
            lp.width = waterMarkIcon.getLayoutParams().width;
            lp.height = waterMarkIcon.getLayoutParams().height;
        } else {
            lp.width = 135;
            lp.height = 135;
        }
        waterMarkIcon.setLayoutParams(lp);
    }

    private void showTextMenu() {
        // Returns early so textStyleView is never added twice; a view that already has a parent
        // can't be added again.
        if (menuContentLayout.getChildCount() > 0) {
            return;
        }
        menuContentLayout.addView(textStyleView);
        menuContentLayout.setVisibility(View.VISIBLE);
        // The panel starts 286 dp below its place and slides up to zero over 300 ms.
        int height = ScreenUtils.dp2px(this, 286f);
        ObjectAnimator transY = ObjectAnimator.ofFloat(menuContentLayout, "translationY", height, 0);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(transY);
        set.start();

    }

    private void hideTextMenu() {
        int height = ScreenUtils.dp2px(this, 286f);
        // Plays the reverse slide. The view is removed only in onAnimationEnd, so calls during the
        // slide still see the panel as open. The layout stays visible but is empty.
        ObjectAnimator transY = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0, height);
        transY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.removeAllViews();
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(transY);
        set.start();
    }

    private void saveAndExit(View view) {
        // Saves whatever the setting holds now, including unsaved mode, corner and text changes,
        // then closes the screen.
        LocalData.get().saveLogoSetting(logoSetting);
        finish();
    }
}
