package com.pelvovik.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.mvp.model.RecognitionSupport;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.dialog.ProportionDialog;
import com.vecore.Music;
import com.vecore.base.lib.ui.ExtTextView;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;

import java.util.List;

import app.edit.data.ParamHandler;

import app.edit.callback.EditMenuListener;
import app.edit.callback.EditorView;
import app.edit.callback.PlayerControls;
import app.edit.callback.PositionListener;

import app.media.TimeUtils;

import app.editor.VideoObTags;
import app.editor.WebmUtils;

/**
 * OnClickListener is attached here only to the three back/confirm tab views. The other buttons get
 * no listener in this class; their ids arrive through the public dispatchMenuClick.
 * PositionListener lets the host push playback positions once onCreateView has registered this
 * fragment.
 */
public class EditMenuFragment extends BaseFragment implements View.OnClickListener, PositionListener {

    /**
     * Level-two rows, one per top-level tool. refreshMenuVisibility hides all of these and the
     * menu3 rows, then shows the single row that matches menuState.
     */
    private LinearLayout menuEditLayout;
    private LinearLayout menuAudioLayout;
    private LinearLayout menuTextLayout;
    private LinearLayout menuPipLayout;
    private LinearLayout menuEffectLayout;
    private LinearLayout menuFilterLayout;
    private LinearLayout menuBeautyLayout;
    private LinearLayout menuBackgroundLayout;
    private LinearLayout menuProportionLayout;
    private LinearLayout menuWatermarkLayout;
    /**
     * Deeper rows opened from a level-two row or from the clip and pip rows. cancelLevelThree maps
     * each of their states back to a parent level-two state.
     */
    private LinearLayout menu3SpeedLayout;
    private LinearLayout menu3AnimLayout;
    private LinearLayout menu3SegmentLayout;
    private LinearLayout menu3EditLayout;
    private LinearLayout menu3TextLayout;
    private LinearLayout menu3StickerLayout;
    private LinearLayout menu3AudioLayout;
    private LinearLayout menu3DelCopyLayout;
    private LinearLayout menu3PipLayout;
    private LinearLayout menu3FilterLayout;
    private LinearLayout menu3VolumeLayout;
    private LinearLayout menu3WatermarkLayout;
    private LinearLayout menu3EffectLayout;
    private LinearLayout menu3TextTemplateLayout;

    private LinearLayout menu3ParticleLayout;
    private LinearLayout menu3MorphLayout;

    /**
     * Smallest gap in pixels that computeButtonLayout allows for rows of four or more buttons.
     * onCreateView replaces the initial 20 with 4dp before any row is laid out. On large screens
     * every computeButtonLayout call overwrites it with 8dp.
     */
    private int minSpacing = 20;
    /**
     * Button width in pixels, set from 52dp in onCreateView. computeButtonLayout subtracts count
     * times this value from the usable width before it shares out the rest as gaps.
     */
    private int buttonSize = 0;
    /**
     * menuState selects the visible row. lastMenuState is assigned only by onLevelClicked, when
     * the clip row (state 1) opens on top of another level-two row; it holds that row's state
     * until popMenuLevelValue or the first tab view clears it.
     */
    private int lastMenuState = 0, menuState = 0;
    /**
     * Current depth. onClick sets 1 after a full cancel, onLevelClicked opens level-two rows at 2,
     * and submenu buttons raise it with ++menuLevel. onBackPressed2 uses it to decide which tab
     * view to simulate.
     */
    private int menuLevel = 1;
    /**
     * Phone back/confirm tabs. findViews assigns either these or the pad trio below, depending on
     * isPad, so the other set stays null.
     */
    private ImageView tabImageOne, tabImageTwo, tabImageThree;
    private HorizontalEditMenuView tabViewOne, tabViewTwo, tabViewThree;
    private EditMenuListener editListener;
    /**
     * Read from the UI config in onCreateView. layoutMainButtons combines it with the books flag
     * to decide whether the speed button takes the leading margin.
     */
    private boolean isDeluxe = true;
    /**
     * Chooses the pad or phone layout. It also decides which field of each pad/phone pair below is
     * non-null, and gates most highlight changes, which happen only on pad.
     */
    private boolean isPad = false;
    /**
     * Full display width in pixels, read once in onCreateView and used as the base of every button
     * layout computation.
     */
    private int screenWidth;
    /**
     * The attached activity, cast in onAttach. It supplies the scene list, the current scene, the
     * parameter handler with its edit mode, and position-listener registration.
     */
    private EditorView host;
    private int lastClickId = 0;//记录上一次点击的id

    /**
     * Pad-layout versions of buttons whose label, icon or visibility changes at runtime; these
     * stay null on phone.
     */
    private HorizontalEditMenuView volumeMuteButtonHorizontal;
    private HorizontalEditMenuView textBindingButtonHorizontal;
    private HorizontalEditMenuView textTemplateBindingButtonHorizontal;
    private HorizontalEditMenuView pipBindingButtonHorizontal;
    private HorizontalEditMenuView morphStatueButtonHorizontal;
    private HorizontalEditMenuView morphAddButtonHorizontal;
    private HorizontalEditMenuView subtleLeftButtonHorizontal, subtleRightButtonHorizontal;
    private HorizontalEditMenuView addButtonHorizontal;
    /**
     * Phone-layout versions of the same ids; these stay null on pad. volumeText is found in both
     * layouts.
     */
    private EditMenuView volumeMuteButton;
    private EditMenuView textBindingButton;
    private EditMenuView textTemplateBindingButton;
    private EditMenuView pipBindingButton;
    private EditMenuView addButton;
    private ExtTextView volumeText;
    private EditMenuView morphStatueButton, morphAddButton, subtleLeftButton, subtleRightButton;
    /**
     * mattingButton is set only by layoutLevelOneButtons on phone and mattingButtonHorizontal only
     * by layoutPadButtons on pad. setMenuTitle uses whichever one is non-null.
     */
    private EditMenuView mattingButton;
    private HorizontalEditMenuView mattingButtonHorizontal;
    /**
     * Free-ratio dialog. handleRatioClick creates a new one only when none is showing, and
     * onBackPressed2 dismisses it and drops the reference.
     */
    private ProportionDialog proportionDialog;
    /**
     * Last picture-in-picture item given to bindPipInfo. Matting, the pip edit button,
     * updateMattingLabel and clearPipBackgroundsFull read it; a null argument to bindPipInfo keeps
     * the previous item.
     */
    private CollageInfo collageInfo;

    /**
     * Enables or disables the pip row's buttons for the given item's media, then sets the
     * audio-separate and binding labels. It must run before the pip edit button is tapped, because
     * that handler reads collageInfo without a null check.
     */
    public void bindPipInfo(CollageInfo info) {
        if (info == null)
            return;
        collageInfo = info;
        MediaObject mediaObject = info.getMediaObject();
        // For images, the speed, volume, shake, freeze, upside-down, noise, equalizer and
        // audio-separate buttons are disabled and only picture duration is enabled. The video
        // branch below does the opposite.
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            findView(R.id.btn_pip_speed).setEnabled(false);
            findView(R.id.btn_pip_volume).setEnabled(false);
            findView(R.id.btn_pip_shake).setEnabled(false);
            findView(R.id.btn_pip_freeze).setEnabled(false);
            findView(R.id.btn_pip_upside_down).setEnabled(false);
            findView(R.id.btn_pip_noise).setEnabled(false);
            findView(R.id.btn_pip_picture_duration).setEnabled(true);
            findView(R.id.btn_pip_equalizer).setEnabled(false);
            findView(R.id.btn_pip_audio_separate).setEnabled(false);
        } else {
            // A WebM clip keeps volume, shake, noise and equalizer but loses speed, freeze and
            // upside-down. Audio separate is enabled only when the clip reports audio.
            findView(R.id.btn_pip_speed).setEnabled(!(WebmUtils.isWebm(mediaObject.getMime())));
            findView(R.id.btn_pip_volume).setEnabled(true);
            findView(R.id.btn_pip_shake).setEnabled(true);
            findView(R.id.btn_pip_freeze).setEnabled(!(WebmUtils.isWebm(mediaObject.getMime())));
            findView(R.id.btn_pip_upside_down).setEnabled(!(WebmUtils.isWebm(mediaObject.getMime())));
            findView(R.id.btn_pip_noise).setEnabled(true);
            findView(R.id.btn_pip_picture_duration).setEnabled(false);
            findView(R.id.btn_pip_equalizer).setEnabled(true);
            findView(R.id.btn_pip_audio_separate).setEnabled(mediaObject.isHasAudio());
        }
        // The tag is cast to VideoOb, so any other tag type throws ClassCastException. With a null
        // tag, replace, filter, adjust, beauty and the audio-separate label stay as an earlier
        // bind left them.
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        if (videoOb != null) {
            // isExtPic == 1 disables replace, filter, adjust and beauty; any other value enables
            // them.
            findView(R.id.btn_pip_replace).setEnabled(videoOb.isExtPic != 1);
            findView(R.id.btn_pip_filter).setEnabled(videoOb.isExtPic != 1);
            findView(R.id.btn_pip_adjust).setEnabled(videoOb.isExtPic != 1);
            findView(R.id.btn_pip_beauty).setEnabled(videoOb.isExtPic != 1);
            String title;
            // This runs after the media-type block, so a separated clip gets volume disabled even
            // when the video branch has just enabled it. The button then reads as restore instead
            // of separate.
            if (videoOb.isAudioSeparate()) {
                title = getString(R.string.edit_menu_audio_restore);
                findView(R.id.btn_pip_volume).setEnabled(false);
            } else {
                title = getString(R.string.edit_menu_audio_separate);
            }
            // The same id is a HorizontalEditMenuView in the pad layout and an EditMenuView on
            // phone, so the cast must follow isPad.
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_pip_audio_separate)).setText(title);
            else
                ((EditMenuView) findView(R.id.btn_pip_audio_separate)).setText(title);
        }
        // Shows unbind when the item is bound to its scene and bind otherwise.
        setPipBindingText(info.isBindScene());
    }

    /**
     * Pad helper that removes every pip-row highlight. It also re-applies the enabled state of
     * picture duration and noise for the bound item's media type, because those two buttons swap
     * roles between images and videos.
     */
    public void clearPipBackgroundsFull() {
        if (collageInfo != null) {
            // An image keeps picture duration enabled but unhighlighted and has noise disabled. A
            // video has duration disabled and noise enabled without a highlight.
            if (collageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                ((HorizontalEditMenuView) findView(R.id.btn_pip_picture_duration)).setBackground(false);
                findView(R.id.btn_pip_noise).setEnabled(false);
            } else {
                findView(R.id.btn_pip_picture_duration).setEnabled(false);
                findView(R.id.btn_pip_noise).setEnabled(true);
                ((HorizontalEditMenuView) findView(R.id.btn_pip_noise)).setBackground(false);
            }
        } else {
            // With no item bound yet, only picture duration is disabled and noise keeps its
            // current state.
            findView(R.id.btn_pip_picture_duration).setEnabled(false);
        }
        ((HorizontalEditMenuView) findView(R.id.btn_pip_replace)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_binding)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_mixed)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_panorama)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_mask)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_equalizer)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_level)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_beauty)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_alpha)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_filter)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_adjust)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_blurry)).setBackground(false);
    }

    /**
     * Clears the two level-two pip-row highlights. It runs only from handleNewPipClick on pad,
     * before the tapped button is highlighted.
     */
    private void clearPipBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_new_pip)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_recorder)).setBackground(false);
    }

    /**
     * Removes both speed-option highlights. handleSpeedClick calls it on pad before highlighting
     * the chosen option, and clearCurrentMenuBackgrounds calls it for state 51.
     */
    public void clearSpeedBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_speed_conventional)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_speed_curve)).setBackground(false);
    }

    /**
     * Opens a level-two row. State 1 gets special handling so it can sit on top of another open
     * row.
     */
    public void onLevelClicked(int menuState) {
        // This branch applies only when the clip row is requested while a different, non-empty row
        // is showing. The previous row is then remembered and the clip row opens one level deeper,
        // at level 3.
        if ((menuState == 1) && (this.menuState != 0) && (this.menuState != 1)) {
            // From level 4 the state is forced to 4 before being recorded. From level 3,
            // cancelLevelThree first maps the deeper state back to its level-two parent, so the
            // parent is what gets recorded.
            if (menuLevel == 4) {
                this.menuState = 4;
            } else if (menuLevel == 3) {
                cancelLevelThree();
            }

            // Keeps the first interrupted state if the clip row is requested again before it has
            // been popped.
            if (lastMenuState == 0)
                lastMenuState = this.menuState;
            // Example: with state 3 at level 2, onLevelClicked(1) sets lastMenuState to 3 and
            // shows state 1 at level 3. popMenuLevelValue later reopens state 3 at level 2.
            showMenu(menuState, 3);
        } else {
            showMenu(menuState, 2);
        }
        // States 3 and 10 both show the same text row (see refreshMenuVisibility). On phone the
        // row is scrolled to its start for 3 and to its far end for 10, posted 100 ms later on
        // rootView rather than run right after the visibility change.
        if (!isPad) {
            if (menuState == 10) {
                rootView.postDelayed(() -> scrollLevelTwoRight(), 100);
            } else if (menuState == 3) {
                rootView.postDelayed(() -> scrollLevelTwoLeft(), 100);
            }
        }
    }

    /**
     * Scrolls the level-two container back to x = 0.
     */
    private void scrollLevelTwoLeft() {
        findView(R.id.hsv_level_two).scrollTo(0, 0);
    }

    /**
     * Scrolls using the full display width as the x offset, which moves the level-two container
     * toward its right end.
     */
    private void scrollLevelTwoRight() {
        findView(R.id.hsv_level_two).scrollTo(CoreUtils.getMetrics().widthPixels, 0);
    }

    /**
     * Turns a tab code into a level-two state through onLevelClicked; codes not listed here open
     * nothing. Example: tab 3002 opens state 3, the same text row as tabs 3, 30 and 3001.
     */
    public void mapTabToLevel(int tab) {
        if (tab == 6)//特效
            onLevelClicked(5);
        else if (tab == 12)
            onLevelClicked(10);
        else if (tab == 16)//粒子
            onLevelClicked(12);
        else if (tab == 9)
            onLevelClicked(9);
        else if (tab == 3 || tab == 30 || tab == 3001 || tab == 3002) {
            onLevelClicked(3);
        } else if (tab == 31) {
            onLevelClicked(11);
        } else if (tab == 5) {//画中画
            onLevelClicked(4);
        } else if (tab == 4) {//音频
            onLevelClicked(2);
        } else if (tab == 7) {//滤镜
            onLevelClicked(6);
        }
    }

    /**
     * Opens the deeper row for a selected item, chosen by tab first and then by type. The order of
     * the tests decides the result when both could match.
     */
    public void onMenuItemSelected(int tab, int type) {
        if (tab == 6) {//特效
            // Under tab 6, type 16 opens the particle row (69) and every other type opens the
            // effect row (57).
            if (type == 16) {//粒子
                showMenu(69, 3);
            } else {
                showMenu(57, 3);
            }
        } else if (tab == 12) {
            showMenu(59, 3);
            // Tabs 12 and 9 both open the delete/copy row (59 and 58). updateWatermarkIcon then
            // relabels its add button for the selected item.
            updateWatermarkIcon(tab, type);
        } else if (tab == 16) {//粒子
            showMenu(69, 3);
        } else if (tab == 9) {
            showMenu(58, 3);
            updateWatermarkIcon(tab, type);
        } else if (type == 30 || type == 3002) {
            showMenu(54, 3);
        } else if (type == 3001) {//文字模板
            showMenu(65, 3);
        } else if (type == 31) {
            showMenu(55, 3);
        } else if (tab == 5) {//画中画
            showMenu(60, 3);
        } else if (tab == 4) {//音频
            showMenu(56, 3);
            // The noise button is shown in the audio row only for type 34 and hidden for every
            // other type.
            setNoiseVisible(type == 34);
        } else if (tab == 7) {//滤镜
            showMenu(61, 3);
            // Type 7 shows the filter buttons; any other type in tab 7 shows the adjust buttons.
            setFilterLevelVisible(type == 7);
        }
    }

    /**
     * Makes menuState and level current, shows the matching row and the matching back/confirm tab.
     * Both fields are stored before the null check, so a call made before findViews still records
     * the state; the next call after onCreateView then shows it.
     */
    public void showMenu(int menuState, int level) {
        this.menuState = menuState;
        //平板执行滑动操作
        if (isPad)
            slideInMenu();
        this.menuLevel = level;
        // menuEditLayout is null until findViews runs in onCreateView. In that case nothing else
        // is touched, including the tab views, which would also be null.
        if (menuEditLayout == null) {
            Log.e(instanceTag, "mLlMenuEdit=====null: ");
            return;
        }
        // Hides all rows and shows the one for the new menuState.
        refreshMenuVisibility();
        // Level 3 shows the second tab view and level 4 the third. Any other level (1 or 2) shows
        // the first, so exactly one tab view is visible after this block.
        if (isPad) {
            if (level == 3) {
                tabViewOne.setVisibility(View.GONE);
                tabViewTwo.setVisibility(View.VISIBLE);
                tabViewThree.setVisibility(View.GONE);
            } else if (level == 4) {
                tabViewOne.setVisibility(View.GONE);
                tabViewTwo.setVisibility(View.GONE);
                tabViewThree.setVisibility(View.VISIBLE);
            } else {
                tabViewOne.setVisibility(View.VISIBLE);
                tabViewTwo.setVisibility(View.GONE);
                tabViewThree.setVisibility(View.GONE);
            }
        } else {
            if (level == 3) {
                tabImageOne.setVisibility(View.GONE);
                tabImageTwo.setVisibility(View.VISIBLE);
                tabImageThree.setVisibility(View.GONE);
            } else if (level == 4) {
                tabImageOne.setVisibility(View.GONE);
                tabImageTwo.setVisibility(View.GONE);
                tabImageThree.setVisibility(View.VISIBLE);
            } else {
                tabImageOne.setVisibility(View.VISIBLE);
                tabImageTwo.setVisibility(View.GONE);
                tabImageThree.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Phone-only setup that sets the left margin of every button in every row for the current
     * screen width. onCreateView calls it after findViews, since every call here resolves views by
     * id.
     */
    private void layoutLevelOneButtons() {
        mattingButton = (EditMenuView) findView(R.id.btn_matting);
        layoutMainButtons();
        layoutAudioButtons();//音频
        layoutSubtitleButtons();//字幕
        layoutPipButtons();//画中画
        layoutWatermarkButtons();
        layoutEffectButtons();//特效
        layoutFilterButtons();//滤镜
        layoutBeautyButtons();//美颜
        layoutCanvasButtons();//画布
        layoutSpeedButtons();//变速
        layoutAnimButtons();//动画
        layoutMattingButtons();
        layoutEditButtons();
        layoutTextButtons(true);
        layoutStickerButtons();//贴纸
        layoutAudioLevel(false);
        // Edit and track buttons are counted in only when menuState is 58, and level only when it
        // is 59. refreshMenuVisibility repeats this layout for the actual state whenever rows 58
        // and 59 are shown.
        layoutTrackButtons(true, menuState == 58, menuState == 59, menuState == 58);
        layoutPipLevelButtons();
        layoutFilterLevel();
        layoutParticleButtons();//粒子特效
        layoutVolumeButtons();//音量
        layoutMorphButtons(2);
        layoutWatermarkLevel();
        layoutEffectLevel(6);
        layoutTextTemplateButtons();//文字模板
    }

    /**
     * Pad only: plays the slide-in animation on the whole menu container each time showMenu runs.
     */
    private void slideInMenu() {
        Animation anim = AnimationUtils.loadAnimation(hostContext, R.anim.slide_left_from_right);
        rootView.findViewById(R.id.rl_menu).startAnimation(anim);
    }

    /**
     * Pad only: plays the slide-out animation on whichever deeper row is currently visible, plus
     * the cancel bar for all rows except the edit row. refreshMenuVisibility leaves at most one
     * row visible, so normally only one branch fires.
     */
    private void hideActiveSubMenu() {
        Animation anim = AnimationUtils.loadAnimation(hostContext, R.anim.slide_right_to_left);
        // The speed row is tested on its own, outside the else-if chain below, so its animation
        // starts independently of the chain's match.
        if (menu3SpeedLayout.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(anim);
            menu3SpeedLayout.startAnimation(anim);
        }
        if (menuBeautyLayout.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(anim);
            menuBeautyLayout.startAnimation(anim);
        } else if (menu3AnimLayout.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(anim);
            menu3AnimLayout.startAnimation(anim);
        } else if (menu3SegmentLayout.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(anim);
            menu3SegmentLayout.startAnimation(anim);
        } else if (menu3EditLayout.getVisibility() == View.VISIBLE) {
            menu3EditLayout.startAnimation(anim);
        } else if (menu3TextLayout.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(anim);
            menu3TextLayout.startAnimation(anim);
        } else if (menu3StickerLayout.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(anim);
            menu3StickerLayout.startAnimation(anim);
        } else if (menu3AudioLayout.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(anim);
            menu3AudioLayout.startAnimation(anim);
        } else if (menu3DelCopyLayout.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(anim);
            menu3DelCopyLayout.startAnimation(anim);
        } else if (menu3PipLayout.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(anim);
            menu3PipLayout.startAnimation(anim);
        } else if (menu3FilterLayout.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(anim);
            menu3FilterLayout.startAnimation(anim);
        } else if (menu3VolumeLayout.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(anim);
            menu3VolumeLayout.startAnimation(anim);
        } else if (menu3WatermarkLayout.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(anim);
            menu3WatermarkLayout.startAnimation(anim);
        } else if (menu3EffectLayout.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(anim);
            menu3EffectLayout.startAnimation(anim);
        } else if (menu3TextTemplateLayout.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(anim);
            menu3TextTemplateLayout.startAnimation(anim);
        } else if (menu3ParticleLayout.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(anim);
            menu3ParticleLayout.startAnimation(anim);
        } else if (menu3MorphLayout.getVisibility() == View.VISIBLE) {
            findView(R.id.rl_cancel).startAnimation(anim);
            menu3MorphLayout.startAnimation(anim);
        }
    }

    /**
     * Pad counterpart of layoutLevelOneButtons. Pad rows keep their layout margins, so only labels
     * and visibility are adjusted here.
     */
    private void layoutPadButtons() {
        mattingButtonHorizontal = (HorizontalEditMenuView) findView(R.id.btn_matting);
        showSubtitleTemplateButton();
        // Shows the split button only when menuState is 58; the first argument is not used by
        // setSplit3Visible.
        setSplit3Visible(true, menuState == 58);
        setBindingVisible(true);
        // Hides the planted-point button in the audio row until setPlantedPointVisible(true) or
        // layoutAudioLevel(true) shows it.
        setPlantedPointVisible(false);
    }

    /**
     * When the UI config reports books mode, the transition button is hidden through the base
     * class's setViewShown. updateMediaButtons and updateTransitionVisibility later set its
     * visibility from the scene count alone.
     */
    private void applyBooksConfig() {
        if (SdkEntry.getSdkService().getUIConfig().isBooks()) {
            setViewShown(R.id.btn_transition, false);
        }
    }

    /**
     * Resolves every view this class keeps in fields. The same ids resolve to different view
     * classes in the two layouts, so each cast is chosen by isPad, and the fields for the other
     * layout stay null.
     */
    private void findViews() {
        // Pad tabs are labelled views, so their text size is set to 12; phone tabs are plain
        // images.
        if (isPad) {
            tabViewOne = (HorizontalEditMenuView) findView(R.id.rb_cancel_2);
            tabViewOne.setTextSize(12f);
            tabViewTwo = (HorizontalEditMenuView) findView(R.id.rb_cancel_3);
            tabViewTwo.setTextSize(12f);
            tabViewThree = (HorizontalEditMenuView) findView(R.id.rb_cancel_4);
            tabViewThree.setTextSize(12f);

            tabViewOne.setOnClickListener(this);
            tabViewTwo.setOnClickListener(this);
            tabViewThree.setOnClickListener(this);
        } else {
            tabImageOne = (ImageView) findView(R.id.rb_cancel_2);
            tabImageTwo = (ImageView) findView(R.id.rb_cancel_3);
            tabImageThree = (ImageView) findView(R.id.rb_cancel_4);
            tabImageOne.setOnClickListener(this);
            tabImageTwo.setOnClickListener(this);
            tabImageThree.setOnClickListener(this);
        }

        // Level-two rows. refreshMenuVisibility and hideActiveSubMenu dereference all of these
        // without null checks, so every id must exist in both layouts.
        menuEditLayout = (LinearLayout) findView(R.id.ll_menu_edit);
        menuAudioLayout = (LinearLayout) findView(R.id.ll_menu_audio);
        menuTextLayout = (LinearLayout) findView(R.id.ll_menu_text);
        menuPipLayout = (LinearLayout) findView(R.id.ll_menu_pip);
        menuEffectLayout = (LinearLayout) findView(R.id.ll_menu_effect);
        menuFilterLayout = (LinearLayout) findView(R.id.ll_menu_filter);
        menuBeautyLayout = (LinearLayout) findView(R.id.ll_menu_beauty);
        menuBackgroundLayout = (LinearLayout) findView(R.id.ll_menu_background);
        menuProportionLayout = (LinearLayout) findView(R.id.ll_menu_proportion);
        menuWatermarkLayout = (LinearLayout) findView(R.id.ll_menu_watermark);

        menu3SpeedLayout = (LinearLayout) findView(R.id.ll_menu3_speed);
        menu3AnimLayout = (LinearLayout) findView(R.id.ll_menu3_anim);
        menu3SegmentLayout = (LinearLayout) findView(R.id.ll_menu3_segment);
        menu3EditLayout = (LinearLayout) findView(R.id.ll_menu3_edit);
        menu3TextLayout = (LinearLayout) findView(R.id.ll_menu3_text);
        menu3StickerLayout = (LinearLayout) findView(R.id.ll_menu3_sticker);
        menu3AudioLayout = (LinearLayout) findView(R.id.ll_menu3_audio);
        menu3DelCopyLayout = (LinearLayout) findView(R.id.ll_menu3_del_copy);
        menu3PipLayout = (LinearLayout) findView(R.id.ll_menu3_pip);
        menu3FilterLayout = (LinearLayout) findView(R.id.ll_menu3_filter);
        menu3VolumeLayout = (LinearLayout) findView(R.id.ll_menu3_volume);
        menu3WatermarkLayout = (LinearLayout) findView(R.id.ll_menu3_watermark);
        menu3EffectLayout = (LinearLayout) findView(R.id.ll_menu3_effect);
        menu3TextTemplateLayout = (LinearLayout) findView(R.id.ll_menu3_text_template);

        menu3ParticleLayout = (LinearLayout) findView(R.id.ll_menu3_particle);//粒子特效
        menu3MorphLayout = (LinearLayout) findView(R.id.ll_menu3_morph);

        // Only buttons whose text or icon changes later are stored, each in the field of the type
        // the current layout uses.
        if (isPad) {
            volumeMuteButtonHorizontal = (HorizontalEditMenuView) findView(R.id.btn_volume_mute);
            textBindingButtonHorizontal = (HorizontalEditMenuView) findView(R.id.btn_text_binding);
            textTemplateBindingButtonHorizontal = (HorizontalEditMenuView) findView(R.id.btn_text_template_binding);
            pipBindingButtonHorizontal = (HorizontalEditMenuView) findView(R.id.btn_pip_binding);
            morphStatueButtonHorizontal = (HorizontalEditMenuView) findView(R.id.btn_morph_statue);
            morphAddButtonHorizontal = (HorizontalEditMenuView) findView(R.id.btn_morph_add);
            subtleLeftButtonHorizontal = (HorizontalEditMenuView) findView(R.id.btn_subtle_left);
            subtleRightButtonHorizontal = (HorizontalEditMenuView) findView(R.id.btn_subtle_right);
        } else {
            volumeMuteButton = (EditMenuView) findView(R.id.btn_volume_mute);
            textBindingButton = (EditMenuView) findView(R.id.btn_text_binding);
            textTemplateBindingButton = (EditMenuView) findView(R.id.btn_text_template_binding);
            pipBindingButton = (EditMenuView) findView(R.id.btn_pip_binding);
            morphStatueButton = (EditMenuView) findView(R.id.btn_morph_statue);
            morphAddButton = (EditMenuView) findView(R.id.btn_morph_add);
            subtleLeftButton = (EditMenuView) findView(R.id.btn_subtle_left);
            subtleRightButton = (EditMenuView) findView(R.id.btn_subtle_right);
        }
        // One ExtTextView field serves both layouts; updateVolumeIcon writes the numeric volume
        // into it.
        volumeText = (ExtTextView) findView(R.id.tv_volume);

        // The add button of the delete/copy row; updateWatermarkIcon swaps its icon and label.
        if (isPad)
            addButtonHorizontal = (HorizontalEditMenuView) findView(R.id.btn_add3);
        else
            addButton = (EditMenuView) findView(R.id.btn_add3);
    }

    /**
     * Sets margins for the level-two audio row: the first button gets the leading margin and the
     * rest get the gap. The gap is computed as if four buttons share the width, while seven ids
     * are positioned.
     */
    private void layoutAudioButtons() {
        int[] sizes = computeButtonLayout(4);
        int margin = sizes[1], spacing = sizes[0];
        setButtonMargin(R.id.btn_music_many, margin);
        setButtonMargin(R.id.btn_sound_effects, spacing);
        setButtonMargin(R.id.btn_kadian, spacing);
        setButtonMargin(R.id.btn_audio, spacing);
        setButtonMargin(R.id.btn_voice_volume, spacing);
        setButtonMargin(R.id.btn_extract_music, spacing);
        setButtonMargin(R.id.btn_sound_changer, spacing);
    }

    /**
     * Makes the subtitle template button visible before margins are set, so it takes its place in
     * the row.
     */
    private void layoutSubtitleButtons() {
        findView(R.id.btn_subtitle_template).setVisibility(View.VISIBLE);

        int[] sizes = computeButtonLayout(7);
        int margin = sizes[1], spacing = sizes[0];
        setButtonMargin(R.id.btn_new_text, margin);
        setButtonMargin(R.id.btn_subtitle_template, spacing);
        setButtonMargin(R.id.btn_identify_subtitles, spacing);
        setButtonMargin(R.id.btn_sticker, spacing);
        setButtonMargin(R.id.btn_graffiti, spacing);
        setButtonMargin(R.id.btn_doodle, spacing);
        setButtonMargin(R.id.btn_subtitle_file, spacing);
    }

    /**
     * Two-button row, so computeButtonLayout uses its wide fixed side padding (90dp each side on
     * phone).
     */
    private void layoutPipButtons() {
        int[] sizes = computeButtonLayout(2);
        int margin = sizes[1], spacing = sizes[0];
        setButtonMargin(R.id.btn_new_pip, margin);
        setButtonMargin(R.id.btn_pip_recorder, spacing);
    }

    /**
     * The watermark, mosaic and blur-entry row, laid out with the three-button formula.
     */
    private void layoutWatermarkButtons() {
        int[] sizes = computeButtonLayout(3);
        int margin = sizes[1], spacing = sizes[0];
        setButtonMargin(R.id.btn_add_watermark, margin);
        setButtonMargin(R.id.btn_mosaic, spacing);
        setButtonMargin(R.id.btn_watermark, spacing);
    }

    private void layoutEffectButtons() {
        int[] sizes = computeButtonLayout(3);
        int margin = sizes[1], spacing = sizes[0];
        setButtonMargin(R.id.btn_effects, margin);
        setButtonMargin(R.id.btn_particle, spacing);
        setButtonMargin(R.id.btn_shelter_from, spacing);
    }

    /**
     * The level-two filter row: one leading margin for new filter and one gap for new adjust.
     */
    private void layoutFilterButtons() {
        int[] sizes = computeButtonLayout(2);
        int margin = sizes[1], spacing = sizes[0];
        setButtonMargin(R.id.btn_new_filter, margin);
        setButtonMargin(R.id.btn_new_adjust, spacing);
    }

    /**
     * Sticker row. Ten ids are positioned, with the gap computed for five buttons.
     */
    private void layoutStickerButtons() {
        int[] sizes = computeButtonLayout(5);
        int margin = sizes[1], spacing = sizes[0];
        setButtonMargin(R.id.btn_sticker_add, margin);
        setButtonMargin(R.id.btn_sticker_edit, spacing);
        setButtonMargin(R.id.btn_sticker_copy, spacing);
        setButtonMargin(R.id.btn_sticker_alpha, spacing);
        setButtonMargin(R.id.btn_sticker_delete, spacing);
        setButtonMargin(R.id.btn_sticker_split, spacing);
        setButtonMargin(R.id.btn_sticker_level, spacing);
        setButtonMargin(R.id.btn_sticker_volume, spacing);
        setButtonMargin(R.id.btn_sticker_mirror, spacing);
        setButtonMargin(R.id.btn_sticker_track, spacing);
    }

    private void layoutBeautyButtons() {
        int[] sizes = computeButtonLayout(2);
        int margin = sizes[1], spacing = sizes[0];
        setButtonMargin(R.id.btn_new_senses, margin);
        setButtonMargin(R.id.btn_new_beauty, spacing);
    }

    private void layoutCanvasButtons() {
        int[] sizes = computeButtonLayout(3);
        int margin = sizes[1], spacing = sizes[0];
        setButtonMargin(R.id.btn_canvas_color, margin);
        setButtonMargin(R.id.btn_canvas_style, spacing);
        setButtonMargin(R.id.btn_canvas_blurry, spacing);
    }

    /**
     * Lays out the deeper text row. Passing false hides batch edit; passing true sets its margin
     * but leaves its visibility as it already is.
     */
    public void layoutTextButtons(boolean isSubEditMode) {
        int[] sizes = computeButtonLayout(12);
        int margin = sizes[1], spacing = sizes[0];
        // Both branches give new text add the leading margin and unified setting the gap; they
        // differ only in how batch edit is handled.
        if (isSubEditMode) {
            setButtonMargin(R.id.btn_new_text_add, margin);
            setButtonMargin(R.id.btn_text_batch_edit, spacing);
            setButtonMargin(R.id.btn_text_unified_setting, spacing);//统一设置
        } else {
            setButtonMargin(R.id.btn_new_text_add, margin);
            findView(R.id.btn_text_batch_edit).setVisibility(View.GONE);
            setButtonMargin(R.id.btn_text_unified_setting, spacing);//统一设置
        }

        setButtonMargin(R.id.btn_text_style, spacing);
        setButtonMargin(R.id.btn_text_copy, spacing);
        setButtonMargin(R.id.btn_text_split, spacing);
        setButtonMargin(R.id.btn_text_color, spacing);
        setButtonMargin(R.id.btn_text_to_speech, spacing);
        setButtonMargin(R.id.btn_text_flower, spacing);
        setButtonMargin(R.id.btn_text_binding, spacing);
        setButtonMargin(R.id.btn_text_track, spacing);
        setButtonMargin(R.id.btn_text_align, spacing);
        setButtonMargin(R.id.btn_text_delete, spacing);
        setButtonMargin(R.id.btn_text_anim, spacing);
    }

    /**
     * Text template row, with the gap computed for six buttons while eight ids are positioned.
     */
    private void layoutTextTemplateButtons() {
        int[] sizes = computeButtonLayout(6);
        int margin = sizes[1], spacing = sizes[0];
        setButtonMargin(R.id.btn_subtitle_template_add, margin);
        setButtonMargin(R.id.btn_text_template_replace, spacing);
        setButtonMargin(R.id.btn_text_template_text_to_speech, spacing);
        setButtonMargin(R.id.btn_text_template_split, spacing);
        setButtonMargin(R.id.btn_template_level, spacing);
        setButtonMargin(R.id.btn_text_template_binding, spacing);
        setButtonMargin(R.id.btn_text_template_copy, spacing);
        setButtonMargin(R.id.btn_text_template_delete, spacing);
    }

    /**
     * Matting row. btn_matting is the button whose label setMenuTitle changes.
     */
    private void layoutMattingButtons() {
        int[] sizes = computeButtonLayout(2);
        int margin = sizes[1], spacing = sizes[0];
        setButtonMargin(R.id.btn_matting, margin);
        setButtonMargin(R.id.btn_cutout, spacing);
    }

    /**
     * Lays out the delete/copy row, showing or hiding edit, split, level and track to match the
     * flags. The button count given to computeButtonLayout is reduced for each absent option.
     */
    private void layoutTrackButtons(boolean hasEdit, boolean hasSegment, boolean hasLevel, boolean hasTrack) {
        // Example: hasEdit true, hasSegment false, hasLevel false, hasTrack true gives 5, then 4,
        // then 3, and the layout is computed for 3. With hasTrack false it would be computed for
        // 2.
        int numButtons = hasEdit ? 5 : 4;
        if (!hasLevel) --numButtons;
        if (!hasSegment) --numButtons;
        int[] sizes = computeButtonLayout(hasTrack ? numButtons : numButtons - 1);
        int margin = sizes[1], spacing = sizes[0];
        if (hasEdit) {
            setButtonMargin(R.id.btn_add3, margin);
            setButtonMargin(R.id.btn_edit3, spacing);
            setButtonMargin(R.id.btn_copy3, spacing);
        } else {
            setButtonMargin(R.id.btn_add3, margin);
            // Without edit, only the visibility of edit changes, and copy takes the gap right
            // after add.
            findView(R.id.btn_edit3).setVisibility(View.GONE);
            setButtonMargin(R.id.btn_copy3, spacing);
        }
        if (hasSegment) {
            findView(R.id.btn_split3).setVisibility(View.VISIBLE);
            setButtonMargin(R.id.btn_split3, spacing);
        } else {
            findView(R.id.btn_split3).setVisibility(View.GONE);
        }
        if (hasLevel) {
            findView(R.id.btn_level3).setVisibility(View.VISIBLE);
            setButtonMargin(R.id.btn_level3, spacing);
        } else {
            findView(R.id.btn_level3).setVisibility(View.GONE);
        }
        setButtonMargin(R.id.btn_delete3, spacing);
        if (hasTrack) {
            findView(R.id.btn_track).setVisibility(View.VISIBLE);
            setButtonMargin(R.id.btn_track, spacing);
        } else {
            findView(R.id.btn_track).setVisibility(View.GONE);
        }
    }

    /**
     * Animation row: in-animation first, then out-animation and group animation.
     */
    private void layoutAnimButtons() {
        int[] sizes = computeButtonLayout(3);
        setButtonMargin(R.id.btn_anim_in, sizes[1]);
        setButtonMargin(R.id.btn_anim_out, sizes[0]);
        setButtonMargin(R.id.btn_anim_group, sizes[0]);
    }

    /**
     * Two-option speed row, laid out with the two-button formula.
     */
    private void layoutSpeedButtons() {
        int[] sizes = computeButtonLayout(2);
        setButtonMargin(R.id.btn_speed_conventional, sizes[1]);
        setButtonMargin(R.id.btn_speed_curve, sizes[0]);
    }

    /**
     * Pip row. Twenty-seven ids are positioned, with the gap computed for five buttons.
     */
    private void layoutPipLevelButtons() {
        int[] sizes = computeButtonLayout(5);
        int m = sizes[1], s = sizes[0];
        setButtonMargin(R.id.btn_new_pip_add, m);
        setButtonMargin(R.id.btn_pip_split, s);
        setButtonMargin(R.id.btn_pip_speed, s);
        setButtonMargin(R.id.btn_pip_keying, s);
        setButtonMargin(R.id.btn_pip_mixed, s);
        setButtonMargin(R.id.btn_pip_binding, s);
        setButtonMargin(R.id.btn_pip_panorama, s);
        setButtonMargin(R.id.btn_pip_volume, s);
        setButtonMargin(R.id.btn_pip_shake, s);
        setButtonMargin(R.id.btn_pip_picture_duration, s);
        setButtonMargin(R.id.btn_pip_morph, s);
        setButtonMargin(R.id.btn_pip_mask, s);
        setButtonMargin(R.id.btn_pip_equalizer, s);
        setButtonMargin(R.id.btn_pip_delete, s);
        setButtonMargin(R.id.btn_pip_anim, s);
        setButtonMargin(R.id.btn_pip_level, s);
        setButtonMargin(R.id.btn_pip_edit, s);
        setButtonMargin(R.id.btn_pip_switch, s);
        setButtonMargin(R.id.btn_pip_replace, s);
        setButtonMargin(R.id.btn_pip_audio_separate, s);
        setButtonMargin(R.id.btn_pip_filter, s);
        setButtonMargin(R.id.btn_pip_adjust, s);
        setButtonMargin(R.id.btn_pip_alpha, s);
        setButtonMargin(R.id.btn_pip_beauty, s);
        setButtonMargin(R.id.btn_pip_copy, s);
        setButtonMargin(R.id.btn_pip_upside_down, s);
        setButtonMargin(R.id.btn_pip_noise, s);
        setButtonMargin(R.id.btn_pip_freeze, s);
    }

    /**
     * The particle row has only delete and level.
     */
    private void layoutParticleButtons() {
        int[] sizes = computeButtonLayout(2);
        int m = sizes[1], s = sizes[0];
        setButtonMargin(R.id.btn_particle_delete3, m);
        setButtonMargin(R.id.btn_particle_level, s);
    }

    /**
     * Volume row: the volume slider container takes the leading margin, followed by mute and voice
     * change.
     */
    private void layoutVolumeButtons() {
        int[] sizes = computeButtonLayout(3);
        int m = sizes[1], s = sizes[0];
        setButtonMargin(R.id.rl_volume, m);
        setButtonMargin(R.id.btn_volume_mute, s);
        setButtonMargin(R.id.btn_volume_voice, s);
    }

    /**
     * count should match the morph buttons actually visible. updateMorphState passes 3, 1 or 2 to
     * suit its visibility changes, and layoutLevelOneButtons starts with 2.
     */
    private void layoutMorphButtons(int count) {
        int[] sizes = computeButtonLayout(count);
        int m = sizes[1], s = sizes[0];
        setButtonMargin(R.id.btn_morph_statue, m);
        setButtonMargin(R.id.btn_morph_add, s);
        setButtonMargin(R.id.btn_subtle_left, s);
        setButtonMargin(R.id.btn_subtle_right, s);
    }

    /**
     * Watermark deeper row: the first button, then replace, position and delete.
     */
    private void layoutWatermarkLevel() {
        int[] sizes = computeButtonLayout(4);
        int m = sizes[1], s = sizes[0];
        setButtonMargin(R.id.btn_water, m);
        setButtonMargin(R.id.btn_watermark_replace, s);
        setButtonMargin(R.id.btn_watermark_position, s);
        setButtonMargin(R.id.btn_watermark_delete, s);
    }

    /**
     * The new filter and new adjust buttons both get the leading margin, because
     * setFilterLevelVisible shows only one of them at a time on phone.
     */
    private void layoutFilterLevel() {
        int[] sizes = computeButtonLayout(6);
        int m = sizes[1], s = sizes[0];
        setButtonMargin(R.id.btn_new_filter_add, m);
        setButtonMargin(R.id.btn_new_adjust_add, m);
        setButtonMargin(R.id.btn_filter3, s);
        setButtonMargin(R.id.btn_adjust3, s);
        setButtonMargin(R.id.btn_filter3_level, s);
        setButtonMargin(R.id.btn_filter3_copy, s);
        setButtonMargin(R.id.btn_filter3_split, s);
        setButtonMargin(R.id.btn_filter3_delete, s);
    }

    /**
     * count 2 switches the row to its short form (edits plus delete) and any other value to its
     * full form. The delete button's visibility is not touched in either case.
     */
    private void layoutEffectLevel(int count) {
        if (count == 2) {
            findView(R.id.btn_effect_edits).setVisibility(View.VISIBLE);
            findView(R.id.btn_effects_add).setVisibility(View.GONE);
            findView(R.id.btn_effect_adjust).setVisibility(View.GONE);
            findView(R.id.btn_effect_role).setVisibility(View.GONE);
            findView(R.id.btn_effect_edit).setVisibility(View.GONE);
            findView(R.id.btn_effect_level).setVisibility(View.GONE);
            findView(R.id.btn_effect_copy).setVisibility(View.GONE);
            findView(R.id.btn_effect_split).setVisibility(View.GONE);
        } else {
            findView(R.id.btn_effect_edits).setVisibility(View.GONE);
            findView(R.id.btn_effects_add).setVisibility(View.VISIBLE);
            findView(R.id.btn_effect_adjust).setVisibility(View.VISIBLE);
            findView(R.id.btn_effect_role).setVisibility(View.VISIBLE);
            findView(R.id.btn_effect_edit).setVisibility(View.VISIBLE);
            findView(R.id.btn_effect_level).setVisibility(View.VISIBLE);
            findView(R.id.btn_effect_copy).setVisibility(View.VISIBLE);
            findView(R.id.btn_effect_split).setVisibility(View.VISIBLE);
        }
        // effects_add and effect_edits both get the leading margin, because only one of them is
        // visible in each form.
        int[] sizes = computeButtonLayout(count);
        int m = sizes[1], s = sizes[0];
        setButtonMargin(R.id.btn_effects_add, m);
        setButtonMargin(R.id.btn_effect_edits, m);
        setButtonMargin(R.id.btn_effect_adjust, s);
        setButtonMargin(R.id.btn_effect_role, s);
        setButtonMargin(R.id.btn_effect_edit, s);
        setButtonMargin(R.id.btn_effect_level, s);
        setButtonMargin(R.id.btn_effect_copy, s);
        setButtonMargin(R.id.btn_effect_split, s);
        setButtonMargin(R.id.btn_effect_delete, s);
    }

    /**
     * Edit row: rotate, the two mirrors, crop and add text.
     */
    private void layoutEditButtons() {
        int[] sizes = computeButtonLayout(5);
        int m = sizes[1], s = sizes[0];
        setButtonMargin(R.id.btn_edit_rotate, m);
        setButtonMargin(R.id.btn_edit_mirror_v, s);
        setButtonMargin(R.id.btn_edit_mirror_h, s);
        setButtonMargin(R.id.btn_edit_crop, s);
        setButtonMargin(R.id.btn_edit_add_text, s);
    }

    /**
     * 计算按钮间距, 返回 {间距, 第一个按钮的左边距}
     */
    private int[] computeButtonLayout(int count) {
        // Example on phone with count 3, screenWidth 1080, edge 90, buttonSize 156 and w 210: left
        // = 990, spacing = (990 − 468 − 420) / 2 = 51, margin = 90 + 210 = 300. Callers put margin
        // on the first button and spacing on each later one.
        int spacing;
        int margin;
        int left;
        // Large screens use wider fixed padding and set minSpacing to 8dp. Other screens keep the
        // minSpacing set in onCreateView.
        if (isLargeScreen(hostContext)) {
            minSpacing = CoreUtils.dip2px(getContext(), 8f);
            int edge = CoreUtils.dip2px(getContext(), 30f);
            // left is the usable width: the full width minus one 30dp edge.
            left = screenWidth - edge;
            if (count != 1) {
                // With two buttons on a large screen, spacing is the whole leftover after both
                // buttons and two 150dp pads, not divided between gaps.
                if (count == 2) {
                    int w = CoreUtils.dip2px(getContext(), 150f);
                    spacing = left - buttonSize * count - count * w;
                    margin = edge + w;
                } else if (count == 3) {
                    int w = CoreUtils.dip2px(getContext(), 120f);
                    spacing = (left - buttonSize * count - w * 2) / (count - 1);
                    margin = edge + w;
                } else {
                    // With four or more buttons, even is an equal share of the leftover over count
                    // + 1 gaps. It can be negative when the buttons overflow the width, and then
                    // Math.max raises it to minSpacing.
                    int even = (left - buttonSize * count) / (count + 1);
                    int max = Math.max(minSpacing, even);
                    margin = edge + max;
                    spacing = computeSpacing(count, buttonSize, margin, max);
                }
            } else {
                // A single button is centred: half the leftover becomes the distance from the
                // edge. Example: left 990, buttonSize 156 gives spacing 417 and margin 507.
                spacing = (left - buttonSize) / 2;
                margin = edge + spacing;
            }
        } else {
            int edge = CoreUtils.dip2px(getContext(), 30f);
            left = screenWidth - edge;
            if (count > 1) {
                // Phone rows of two use 90dp side pads and rows of three use 70dp pads; the
                // leftover is divided by count − 1.
                if (count <= 2) {
                    int w = CoreUtils.dip2px(getContext(), 90f);
                    spacing = (left - buttonSize * count - w * 2) / (count - 1);
                    margin = edge + w;
                } else if (count <= 3) {
                    int w = CoreUtils.dip2px(getContext(), 70f);
                    spacing = (left - buttonSize * count - w * 2) / (count - 1);
                    margin = edge + w;
                } else {
                    // Example: 26 buttons of 156 in 990 gives even = (990 − 4056) / 27 = −113 by
                    // integer division, so max becomes minSpacing. The final gap comes from
                    // TimeUtils.computeSpacing.
                    int even = (left - buttonSize * count) / (count + 1);
                    int max = Math.max(minSpacing, even);
                    margin = edge + max;
                    spacing = computeSpacing(count, buttonSize, margin, max);
                }
            } else {
                spacing = (left - buttonSize) / 2;
                margin = edge + spacing;
            }
        }
        // The order is spacing first, margin second. Every caller in this class reads sizes[1] for
        // the leading button and sizes[0] for the rest.
        return new int[]{spacing, margin};
    }

    /**
     * Thin wrapper so both screen branches share one call into TimeUtils.computeSpacing.
     */
    private int computeSpacing(int buttonCount, int buttonSize, int leftMargin, int spacing) {
        return TimeUtils.computeSpacing(buttonCount, buttonSize, leftMargin, spacing);
    }

    /**
     * Sets only the left margin and zeroes the other three, then reassigns the params so the
     * change takes effect.
     */
    private void setButtonMargin(int btnId, int margin) {
        // The cast requires the button's params to be LinearLayout.LayoutParams, so every id given
        // here must sit directly inside a LinearLayout or a ClassCastException is thrown.
        ViewGroup.MarginLayoutParams lp = (LinearLayout.LayoutParams) findView(btnId).getLayoutParams();
        lp.setMargins(margin, 0, 0, 0);
        findView(btnId).setLayoutParams(lp);
    }

    /**
     * Removes highlights from both the level-two audio row and the deeper audio row, since
     * handleAudioClick serves buttons of both rows. Like the other clear methods, the casts assume
     * the pad layout; handlers in this class call it only when isPad.
     */
    public void clearAudioBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_audio_copy)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_speed)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_noise)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_change)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_equalizer)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_delete)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_split)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_planted_point)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_dilute)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_volume)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio)).setBackground(false);

        ((HorizontalEditMenuView) findView(R.id.btn_sound_changer)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_extract_music)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_kadian)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_music_many)).setBackground(false);

        ((HorizontalEditMenuView) findView(R.id.btn_voice_volume)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_sound_effects)).setBackground(false);
    }

    /**
     * Also clears the text row's highlights, so clearing the sticker row resets both.
     */
    private void clearStickerBackgrounds() {
        clearTextBackgrounds();
        ((HorizontalEditMenuView) findView(R.id.btn_sticker_add)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_sticker_edit)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_sticker_anim)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_sticker_level)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_sticker_volume)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_sticker_track)).setBackground(false);
    }

    /**
     * Undoes what a tap on the volume container does on pad: the label and slider become enabled
     * again and the container returns to its normal background.
     */
    public void clearVolumeBackgrounds() {
        findView(R.id.tv_volume).setEnabled(true);
        findView(R.id.btn_volume_volume).setEnabled(true);
        findView(R.id.rl_volume).setBackgroundResource(R.drawable.pad_menu_btn);
        ((HorizontalEditMenuView) findView(R.id.btn_volume_mute)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_volume_voice)).setBackground(false);
    }

    public void clearBeautyBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_new_senses)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_new_beauty)).setBackground(false);
    }

    public void clearCanvasBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_canvas_color)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_canvas_style)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_canvas_blurry)).setBackground(false);
    }

    /**
     * Covers the level-two text row and the shared buttons of the deeper text row.
     * handleSubtitleClick, handleTextMenuClick and handleGraffitiClick each call it on pad before
     * highlighting their own button.
     */
    private void clearTextBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_new_text_add)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_subtitle_template)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_sticker)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_text_to_speech)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_text_unified_setting)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_text_batch_edit)).setBackground(false);

        ((HorizontalEditMenuView) findView(R.id.btn_new_text)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_graffiti)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_doodle)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_subtitle_file)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_text_track)).setBackground(false);
    }

    /**
     * Calls clearTextBackgrounds first, then clears the three template buttons that can be
     * highlighted.
     */
    private void clearTextTemplateBackgrounds() {
        clearTextBackgrounds();
        ((HorizontalEditMenuView) findView(R.id.btn_subtitle_template_add)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_text_template_replace)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_text_template_text_to_speech)).setBackground(false);
    }

    /**
     * Swaps the filter and adjust buttons of the filter row: true shows filter and hides adjust,
     * false the reverse. On phone the two new-item buttons swap the same way.
     */
    public void setFilterLevelVisible(boolean isLevel) {
        findView(R.id.btn_filter3).setVisibility(isLevel ? View.VISIBLE : View.GONE);
        findView(R.id.btn_adjust3).setVisibility(isLevel ? View.GONE : View.VISIBLE);
        if (!isPad) {
            findView(R.id.btn_new_filter_add).setVisibility(isLevel ? View.VISIBLE : View.GONE);
            findView(R.id.btn_new_adjust_add).setVisibility(isLevel ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the audio noise button only when isNoise is true.
     */
    public void setNoiseVisible(boolean isNoise) {
        findView(R.id.btn_audio_noise).setVisibility(isNoise ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides every clip-row button except delete, or brings them back. On phone, hiding re-centres
     * delete alone using the one-button layout, and showing restores the full row layout.
     */
    public void setMainButtonsHidden(boolean isHidden) {
        if (isHidden) {
            if (!isPad) {
                // The one-button formula gives delete the centring margin; for example, a
                // 990-pixel usable width and a 156-pixel button give 507.
                int[] sizes = computeButtonLayout(1);
                setButtonMargin(R.id.btn_delete, sizes[1]);
            }
        } else {
            if (!isPad)
                layoutMainButtons();
            else
                setButtonMargin(R.id.btn_delete, 0);
        }
        // Each of these follows isHidden. Delete is absent from the list, so it stays visible in
        // both cases.
        findView(R.id.btn_split).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_transition).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_speed).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_panorama).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_keying).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_volume).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_shake).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_anim).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_morph).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_edit).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_switch_pip).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_replace).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_audio_separate).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_filter).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_background).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_mask).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_alpha).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_noise).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_beauty).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_voice_change).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_copy).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_upside_down).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_freeze).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_text).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_picture_duration).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_blurry).setVisibility(isHidden ? View.GONE : View.VISIBLE);
        findView(R.id.btn_equalizer).setVisibility(isHidden ? View.GONE : View.VISIBLE);

        // Showing the row again on pad also clears its highlights, which in turn re-applies the
        // buttons' enabled states.
        if (isPad && !isHidden) {
            clearSecondaryBackgrounds();
        }
    }

    /**
     * Removes every clip-row highlight on pad, then recomputes which clip buttons are enabled for
     * the current media.
     */
    public void clearSecondaryBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_freeze)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_upside_down)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_text)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_copy)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_voice_change)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_beauty)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_noise)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_alpha)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_mask)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_background)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_adjust)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_equalizer)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_filter)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_replace)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_audio_separate)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_switch_pip)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_edit)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_picture_duration)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_blurry)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_keying)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_delete)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_panorama)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_anim)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_blurry)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_volume)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_shake)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_speed)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_transition)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_split)).setBackground(false);

        // updateMediaButtons reads the current scene's first media, so this call needs a scene
        // with at least one media.
        updateMediaButtons();
    }

    /**
     * Handles only the three tab views. A tap is ignored until setListener has been called.
     */
    @Override
    public void onClick(View v) {
        if (editListener == null) {
            return;
        }
        int id = v.getId();
        // The first tab view closes the menu entirely: state, depth and the interrupted state all
        // reset before the listener's onCancel.
        if (id == R.id.rb_cancel_2) {
            if (isPad) {
                // Runs before menuState is reset, because clearCurrentMenuBackgrounds chooses what
                // to clear from the current state.
                clearCurrentMenuBackgrounds();
                tabViewOne.setVisibility(View.GONE);
            } else {
                tabImageOne.setVisibility(View.GONE);
            }
            menuState = 0;
            lastMenuState = 0;
            menuLevel = 1;

            editListener.onCancel();
        } else if (id == R.id.rb_cancel_3) {
            // The second tab view steps from a deeper row back to its level-two parent, then tells
            // the listener through cancelLevel.
            cancelLevelThree();
            editListener.cancelLevel();
        } else if (id == R.id.rb_cancel_4) {
            // The third tab view steps back from level 4 to level 3 and reports this through
            // confirmLevel.
            showLevelThree();
            editListener.confirmLevel();
        }
    }

    /**
     * The host activity must implement EditorView or the cast throws ClassCastException. Because
     * host is also assigned to PlayerControls variables, EditorView must be a PlayerControls type
     * too.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (EditorView) context;
    }

    private void clearAnimBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_anim_in)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_anim_out)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_anim_group)).setBackground(false);
    }

    /**
     * Sets the pip binding button's label to unbind when bound and to bind otherwise, on whichever
     * button type the layout uses.
     */
    public void setPipBindingText(boolean isBind) {
        if (isPad) {
            if (isBind) {
                pipBindingButtonHorizontal.setText(getString(R.string.edit_menu_binding_un));
            } else {
                pipBindingButtonHorizontal.setText(getString(R.string.edit_menu_binding));
            }
        } else if (isBind) {
            pipBindingButton.setText(getString(R.string.edit_menu_binding_un));
        } else {
            pipBindingButton.setText(getString(R.string.edit_menu_binding));
        }
    }

    /**
     * Same labelling as setPipBindingText, applied to the text binding button.
     */
    public void setTextBindingText(boolean isBind) {
        if (isPad) {
            if (isBind) {
                textBindingButtonHorizontal.setText(getString(R.string.edit_menu_binding_un));
            } else {
                textBindingButtonHorizontal.setText(getString(R.string.edit_menu_binding));
            }
        } else if (isBind) {
            textBindingButton.setText(getString(R.string.edit_menu_binding_un));
        } else {
            textBindingButton.setText(getString(R.string.edit_menu_binding));
        }
    }

    /**
     * Same labelling applied to the text template binding button.
     */
    public void setTextTemplateBindingText(boolean isBind) {
        if (isPad) {
            if (isBind) {
                textTemplateBindingButtonHorizontal.setText(getString(R.string.edit_menu_binding_un));
            } else {
                textTemplateBindingButtonHorizontal.setText(getString(R.string.edit_menu_binding));
            }
        } else if (isBind) {
            textTemplateBindingButton.setText(getString(R.string.edit_menu_binding_un));
        } else {
            textTemplateBindingButton.setText(getString(R.string.edit_menu_binding));
        }
    }

    /**
     * name is a string resource id. The phone field is tried first; only one of the two fields is
     * non-null for a given layout.
     */
    private void setMenuTitle(int name) {
        if (mattingButton != null)
            mattingButton.setText(getString(name));
        else if (mattingButtonHorizontal != null)
            mattingButtonHorizontal.setText(getString(name));
    }

    /**
     * Highlights new pip according to isMain and always clears the recorder button.
     */
    public void setNewPipSelected(boolean isMain) {
        ((HorizontalEditMenuView) findView(R.id.btn_new_pip)).setBackground(isMain);
        ((HorizontalEditMenuView) findView(R.id.btn_pip_recorder)).setBackground(false);
    }

    public void clearWatermarkBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_watermark)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_mosaic)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_add_watermark)).setBackground(false);
    }

    /**
     * Hides transition when the project has fewer than two scenes. Example: one scene gives GONE
     * and three give VISIBLE.
     */
    public void updateTransitionVisibility() {
        findView(R.id.btn_transition).setVisibility(host.getSceneList().size() < 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * Enables the clip-row buttons for the current scene's first media and refreshes the
     * audio-separate label. It mirrors bindPipInfo, plus extra handling for split, text and
     * transition.
     */
    private void updateMediaButtons() {
        List<MediaObject> mediaList = host.getCurrentScene().getAllMedia();
        // get(0) throws IndexOutOfBoundsException if the current scene has no media.
        MediaObject mediaObject = mediaList.get(0);
        boolean isImage = mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
        if (isImage) {
            findView(R.id.btn_speed).setEnabled(false);
            findView(R.id.btn_volume).setEnabled(false);
            findView(R.id.btn_shake).setEnabled(false);
            findView(R.id.btn_voice_change).setEnabled(false);
            findView(R.id.btn_upside_down).setEnabled(false);
            findView(R.id.btn_freeze).setEnabled(false);
            findView(R.id.btn_noise).setEnabled(false);
            // Only motion images disable split here. A still image leaves split as it was, while
            // the video branch re-enables it.
            if (mediaObject.isMotionImage())
                findView(R.id.btn_split).setEnabled(false);
            findView(R.id.btn_picture_duration).setEnabled(true);
            findView(R.id.btn_equalizer).setEnabled(false);
            findView(R.id.btn_audio_separate).setEnabled(false);
        } else {
            findView(R.id.btn_split).setEnabled(true);
            findView(R.id.btn_speed).setEnabled(!(WebmUtils.isWebm(mediaObject.getMime())));
            findView(R.id.btn_volume).setEnabled(true);
            findView(R.id.btn_shake).setEnabled(true);
            findView(R.id.btn_voice_change).setEnabled(true);
            findView(R.id.btn_upside_down).setEnabled(!(WebmUtils.isWebm(mediaObject.getMime())));
            findView(R.id.btn_freeze).setEnabled(!(WebmUtils.isWebm(mediaObject.getMime())));
            findView(R.id.btn_noise).setEnabled(true);
            findView(R.id.btn_picture_duration).setEnabled(false);
            findView(R.id.btn_equalizer).setEnabled(true);
            findView(R.id.btn_audio_separate).setEnabled(mediaObject.isHasAudio());
        }
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        // Text is enabled only for a VideoOb tag with isExtPic == 1, the opposite of replace,
        // filter, adjust and beauty below.
        findView(R.id.btn_text).setEnabled(videoOb != null && videoOb.isExtPic == 1);
        if (videoOb != null) {
            findView(R.id.btn_replace).setEnabled(videoOb.isExtPic != 1);
            findView(R.id.btn_filter).setEnabled(videoOb.isExtPic != 1);
            findView(R.id.btn_adjust).setEnabled(videoOb.isExtPic != 1);
            findView(R.id.btn_beauty).setEnabled(videoOb.isExtPic != 1);
            String title;
            if (videoOb.isAudioSeparate()) {
                title = getString(R.string.edit_menu_audio_restore);
                findView(R.id.btn_volume).setEnabled(false);
            } else {
                title = getString(R.string.edit_menu_audio_separate);
            }
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_audio_separate)).setText(title);
            else
                ((EditMenuView) findView(R.id.btn_audio_separate)).setText(title);
        }
        // Re-applies the two-scene rule of updateTransitionVisibility each time the media buttons
        // are refreshed.
        findView(R.id.btn_transition).setVisibility(host.getSceneList().size() < 2 ? View.GONE : View.VISIBLE);
    }

    public void refreshMenu() {
        refreshMenuVisibility();
    }

    /**
     * Lays out the phone clip row. The gap is computed for 26 buttons, or 25 in books mode where
     * transition is hidden.
     */
    private void layoutMainButtons() {
        int num = 26;
        if (SdkEntry.getSdkService().getUIConfig().isBooks()) {
            num = 25;
        }
        int[] sizes = computeButtonLayout(num);
        int m = sizes[1], s = sizes[0];
        setButtonMargin(R.id.btn_split, m);
        setButtonMargin(R.id.btn_transition, s);
        // In books mode without deluxe, speed gets the same leading margin as split.
        if (SdkEntry.getSdkService().getUIConfig().isBooks() && !isDeluxe) {
            setButtonMargin(R.id.btn_speed, m);
        } else {
            setButtonMargin(R.id.btn_speed, s);
        }
        setButtonMargin(R.id.btn_keying, s);
        setButtonMargin(R.id.btn_volume, s);
        setButtonMargin(R.id.btn_shake, s);
        setButtonMargin(R.id.btn_picture_duration, s);
        setButtonMargin(R.id.btn_blurry, s);
        setButtonMargin(R.id.btn_anim, s);
        setButtonMargin(R.id.btn_morph, s);
        setButtonMargin(R.id.btn_delete, s);
        setButtonMargin(R.id.btn_panorama, s);
        setButtonMargin(R.id.btn_edit, s);
        setButtonMargin(R.id.btn_switch_pip, s);
        setButtonMargin(R.id.btn_replace, s);
        setButtonMargin(R.id.btn_audio_separate, s);
        setButtonMargin(R.id.btn_filter, s);
        setButtonMargin(R.id.btn_adjust, s);
        setButtonMargin(R.id.btn_equalizer, s);
        setButtonMargin(R.id.btn_background, s);
        setButtonMargin(R.id.btn_alpha, s);
        setButtonMargin(R.id.btn_noise, s);
        setButtonMargin(R.id.btn_mask, s);
        setButtonMargin(R.id.btn_beauty, s);
        setButtonMargin(R.id.btn_voice_change, s);
        setButtonMargin(R.id.btn_copy, s);
        setButtonMargin(R.id.btn_upside_down, s);
        setButtonMargin(R.id.btn_freeze, s);
        setButtonMargin(R.id.btn_text, s);
    }

    /**
     * Lays out the delete/copy row without edit and level but with split. Track is counted only
     * when menuState is 58.
     */
    public void layoutLevelThreeNoEdit() {
        layoutTrackButtons(false, true, false, menuState == 58);
        findView(R.id.btn_edit3).setVisibility(View.GONE);
    }

    /**
     * true shows the planted-point button and false hides it; margins are not recomputed here.
     */
    public void setPlantedPointVisible(boolean isEnabled) {
        if (isEnabled) {
            findView(R.id.btn_audio_planted_point).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.btn_audio_planted_point).setVisibility(View.GONE);
        }
    }

    /**
     * Only hides the text binding button; passing true changes nothing.
     */
    public void setBindingVisible(boolean isEnabled) {
        if (!isEnabled) {
            findView(R.id.btn_text_binding).setVisibility(View.GONE);
        }
    }

    /**
     * Sets or clears the graffiti button's highlight directly, without clearing the other text-row
     * highlights.
     */
    public void setGraffitiSelected(boolean isMain) {
        ((HorizontalEditMenuView) findView(R.id.btn_graffiti)).setBackground(isMain);
    }

    /**
     * Acts only while state 3 is current. Both recognition buttons are enabled when recognition is
     * supported and idle, each according to its own handler flag; otherwise both are disabled.
     */
    public void updateSubtitleButtons() {
        ParamHandler handler = host.getParamHandler();
        if (menuState == 3) {
            if (RecognitionSupport.isSupported() && !handler.isRecognizing()) {
                findView(R.id.btn_identify_subtitles).setEnabled(handler.isSubtitleEnabled());
                findView(R.id.btn_identify_lyrics).setEnabled(handler.isLyricsEnabled());
            } else {
                findView(R.id.btn_identify_subtitles).setEnabled(false);
                findView(R.id.btn_identify_lyrics).setEnabled(false);
            }
        }
    }

    /**
     * Maps a level-two state back to the tab code that opened it. This mostly mirrors
     * mapTabToLevel: state 5 returns tab 6 and state 10 returns tab 12. A state outside this list
     * returns tab 0.
     */
    private static int tabForState(int state) {
        // States 3 and 11 both map to tab 3, so a caller cannot tell them apart from the returned
        // tab.
        if (state == 2) {
            return 4;
        } else if (state == 3) {
            return 3;
        } else if (state == 4) {
            return 5;
        } else if (state == 5) {
            return 6;
        } else if (state == 6) {
            return 7;
        } else if (state == 7) {
            return 8;
        } else if (state == 8) {
            return 2;
        } else if (state == 9) {
            return 9;
        } else if (state == 10) {
            return 12;
        } else if (state == 11) {
            return 3;
        }
        return 0;
    }

    /** True while the clip menu is open over an interrupted level-two menu. */
    public boolean isSubMenuShown() {
        return lastMenuState > 0;
    }

    /** The tab code of the interrupted level-two menu (0 when none is). */
    public int getSubMenuType() {
        return tabForState(lastMenuState);
    }

    /**
     * Leaves the clip row and returns to the level-two row it interrupted, giving back that row's
     * tab code. With nothing interrupted, the state is reset and 0 is returned.
     */
    public int popMenuLevelValue() {
        int last = lastMenuState;
        int newTab = 0;
        if (last > 0) {
            menuState = last;
            lastMenuState = 0;
            // Depth drops by one only above level 2. Example: the clip row at level 3 over state 3
            // returns to state 3 at level 2.
            if (menuLevel > 2) --menuLevel;
            // A state outside tabForState's list still reopens its menu but returns tab 0.
            newTab = tabForState(last);
            showMenu(last, menuLevel);
        } else {
            // Only the fields are reset here; showMenu is not called, so the visible views are
            // left as they were.
            menuState = 0;
            menuLevel = 1;
        }
        return newTab;
    }

    /**
     * Passes the scale straight to the listener, and does nothing before setListener.
     */
    public void notifyScaleChanged(float scale) {
        if (editListener != null) {
            editListener.notifyScale(scale);
        }
    }

    /**
     * On phone this does nothing, since highlights are shown only in the pad layout.
     */
    public void clearUnifiedSetting() {
        if (isPad)
            ((HorizontalEditMenuView) findView(R.id.btn_text_unified_setting)).setBackground(false);
    }

    /**
     * Highlights the effects button when isOk is true and removes the highlight when false,
     * leaving other effect buttons untouched.
     */
    public void setEffectsSelected(boolean isOk) {
        ((HorizontalEditMenuView) findView(R.id.btn_effects)).setBackground(isOk);
    }

    /**
     * Rotate is enabled only for media shown by a rect. Add text is enabled only in the transform
     * case (the pip edit path passes true) and only for images; the clip edit path passes false,
     * which always disables it.
     */
    public void updateEditButtons(MediaObject mediaObject, boolean isTransform) {
        findView(R.id.btn_edit_rotate).setEnabled(mediaObject.isShowByRectF());
        if (isTransform) {
            findView(R.id.btn_edit_add_text).setEnabled(mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE);
        } else {
            findView(R.id.btn_edit_add_text).setEnabled(false);
        }
    }

    /**
     * Clears the two buttons of the level-two filter row.
     */
    public void clearFilterNewBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_new_filter)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_new_adjust)).setBackground(false);
    }

    /**
     * Clears the four selectable buttons of the deeper filter row.
     */
    private void clearFilterBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_filter3)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_adjust3)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_new_filter_add)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_new_adjust_add)).setBackground(false);
    }

    /**
     * Hides all 26 rows and then shows the one for menuState. States not listed below, such as 0,
     * 8's siblings or 11, leave every row hidden.
     */
    private void refreshMenuVisibility() {
        menuEditLayout.setVisibility(View.GONE);
        menuAudioLayout.setVisibility(View.GONE);
        menuTextLayout.setVisibility(View.GONE);
        menuPipLayout.setVisibility(View.GONE);
        menuEffectLayout.setVisibility(View.GONE);
        menuFilterLayout.setVisibility(View.GONE);
        menuBeautyLayout.setVisibility(View.GONE);
        menuBackgroundLayout.setVisibility(View.GONE);
        menuProportionLayout.setVisibility(View.GONE);
        menuWatermarkLayout.setVisibility(View.GONE);
        menu3SpeedLayout.setVisibility(View.GONE);
        menu3AnimLayout.setVisibility(View.GONE);
        menu3SegmentLayout.setVisibility(View.GONE);
        menu3EditLayout.setVisibility(View.GONE);
        menu3TextLayout.setVisibility(View.GONE);
        menu3StickerLayout.setVisibility(View.GONE);
        menu3AudioLayout.setVisibility(View.GONE);
        menu3DelCopyLayout.setVisibility(View.GONE);
        menu3PipLayout.setVisibility(View.GONE);
        menu3FilterLayout.setVisibility(View.GONE);
        menu3VolumeLayout.setVisibility(View.GONE);
        menu3WatermarkLayout.setVisibility(View.GONE);
        menu3EffectLayout.setVisibility(View.GONE);
        menu3TextTemplateLayout.setVisibility(View.GONE);
        menu3ParticleLayout.setVisibility(View.GONE);
        menu3MorphLayout.setVisibility(View.GONE);
        // Entering the clip row refreshes which of its buttons are enabled for the current media
        // before the row is shown.
        if (menuState == 1) {
            updateMediaButtons();
            menuEditLayout.setVisibility(View.VISIBLE);
        } else if (menuState == 2) {
            menuAudioLayout.setVisibility(View.VISIBLE);
        } else {
            // Read once for all the remaining states, so host must be attached even for states
            // that never use the handler.
            ParamHandler handler = host.getParamHandler();
            if (menuState == 3) {
                updateSubtitleButtons();
                menuTextLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 4) {
                menuPipLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 5 || menuState == 12) {
                menuEffectLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 6) {
                menuFilterLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 68) {
                menuBeautyLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 7) {
                menuBackgroundLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 8) {
                menuProportionLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 9) {
                menuWatermarkLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 10) {
                menuTextLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 51) {//变速
                menu3SpeedLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 52) {//动画
                menu3AnimLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 67) {//抠像
                updateMattingLabel();
                menu3SegmentLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 53) {//编辑
                menu3EditLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 54) {
                menu3TextLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 65) {
                menu3TextTemplateLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 69) {//粒子特效
                menu3ParticleLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 70) {
                menu3MorphLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 55) {
                menu3StickerLayout.setVisibility(View.VISIBLE);
                // The sticker volume button is enabled only when the current sticker's first item
                // has a non-empty audio list. If the current object is not a StickerInfo, the
                // button keeps its last state.
                Object current = editListener.getCurrent();
                if (current instanceof StickerInfo) {
                    StickerInfo stickerInfo = (StickerInfo) current;
                    if (stickerInfo.getList().size() > 0) {
                        List<Music> audioList = stickerInfo.getList().get(0).getAudioList();
                        if (audioList != null && audioList.size() > 0) {
                            findView(R.id.btn_sticker_volume).setEnabled(true);
                        } else {
                            findView(R.id.btn_sticker_volume).setEnabled(false);
                        }
                    } else {
                        findView(R.id.btn_sticker_volume).setEnabled(false);
                    }
                }
            } else if (menuState == 56) {
                menu3AudioLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 57) {
                menu3EffectLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 58 || menuState == 59) {
                // States 58 and 59 share the delete/copy row but differ in which of its buttons
                // are shown.
                menu3DelCopyLayout.setVisibility(View.VISIBLE);
                if (isPad) {
                    // On pad, edit mode 12 hides edit and leaves split shown only for state 58.
                    // Other modes show edit, with the same rule for split.
                    if (handler.getEditMode() == 12) {
                        setSplit3Visible(false, menuState == 58);
                        findView(R.id.btn_edit3).setVisibility(View.GONE);
                    } else {
                        setSplit3Visible(true, menuState == 58);
                        findView(R.id.btn_edit3).setVisibility(View.VISIBLE);
                    }
                } else if (handler.getEditMode() == 12) {
                    layoutTrackButtons(false, true, menuState == 59, menuState == 58);
                    findView(R.id.btn_edit3).setVisibility(View.GONE);
                } else {
                    layoutTrackButtons(true, menuState == 58, menuState == 59 || menuState == 58, menuState == 58);
                    Object current = editListener.getCurrent();
                    // An MOInfo whose name contains the osd_rb_osd string hides edit; any other
                    // current object shows it.
                    if (current instanceof MOInfo && ((MOInfo) current).getName().contains(getResources().getString(R.string.osd_rb_osd))) {
                        findView(R.id.btn_edit3).setVisibility(View.GONE);
                    } else {
                        findView(R.id.btn_edit3).setVisibility(View.VISIBLE);
                    }
                }
            } else if (menuState == 60) {
                menu3PipLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 61) {
                menu3FilterLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 62) {//音量
                menu3VolumeLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 64) {
                menu3WatermarkLayout.setVisibility(View.VISIBLE);
            } else if (menuState == 66) {
                // State 66 reuses the level-two background row.
                menuBackgroundLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the matting label from the media being edited. A video already marked with segment 1
     * reads as the undo label; any other media reads as intelligent matting.
     */
    private void updateMattingLabel() {
        int editMode = host.getParamHandler().getEditMode();
        if (editMode == 1) {
            MediaObject mediaObject = host.getCurrentScene().getAllMedia().get(0);
            if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                // Edit mode 1 takes the current scene's first media, so the scene must have at
                // least one media.
                setMenuTitle(VideoObTags.getOrCreateVideoOb(mediaObject).getSegment() == 1 ? R.string.vemultitrack_edit_menu_segment_person_un : R.string.edit_menu_intelligent_matting);
            } else {
                setMenuTitle(R.string.edit_menu_intelligent_matting);
            }
        } else if (editMode == 5) {
            // Edit mode 5 uses the bound pip item. With none bound, the label is left unchanged.
            if (collageInfo != null) {
                if (collageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    setMenuTitle(VideoObTags.getOrCreateVideoOb(collageInfo.getMediaObject()).getSegment() == 1 ? R.string.vemultitrack_edit_menu_segment_person_un : R.string.edit_menu_intelligent_matting);
                } else {
                    setMenuTitle(R.string.edit_menu_intelligent_matting);
                }
            }
        } else {
            setMenuTitle(R.string.edit_menu_intelligent_matting);
        }
    }

    /**
     * Returns 2, 3 or 4 for the first visible pad tab view, matching the rb_cancel_2, _3 and _4
     * ids, or 0 if none is visible. It reads the pad fields, so it needs isPad.
     */
    public int getSelectedTab() {
        return tabViewOne.getVisibility() == View.VISIBLE ? 2 : (tabViewTwo.getVisibility() == View.VISIBLE ? 3 : (tabViewThree.getVisibility() == View.VISIBLE ? 4 : 0));
    }

    /**
     * Steps from level 4 back to level 3. Submenu states opened from either the clip or the pip
     * row return to the row they came from.
     */
    private void showLevelThree() {
        menuLevel = 3;
        if (isPad) {
            clearCurrentMenuBackgrounds();
            tabViewTwo.setVisibility(View.VISIBLE);
            tabViewThree.setVisibility(View.GONE);
            hideActiveSubMenu();
        } else {
            tabImageTwo.setVisibility(View.VISIBLE);
            tabImageThree.setVisibility(View.GONE);
        }
        // These submenus can open from the clip row (1) or the pip row (60). Only the clip row can
        // have an interrupted state, so a non-zero lastMenuState means the clip row.
        if (menuState == 51 || menuState == 52 || menuState == 53 || menuState == 62 || menuState == 68
                || menuState == 67 || menuState == 70) {
            if (lastMenuState > 0) {
                menuState = 1;
            } else {
                menuState = 60;
            }
        }
        refreshMenuVisibility();
    }

    /**
     * True for the platform's large and xlarge screen-size classes, which are read from the
     * configuration's size bits.
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Builds the menu. Each step depends on the one before: config flags choose the layout, sizes
     * feed the layout maths, views must be found before they are positioned, and the stored state
     * is then shown.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Read before inflation because isPad decides which layout and which view classes are
        // used.
        isDeluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad)
            rootView = inflater.inflate(R.layout.fragment_pad_menu_edit, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_menu_edit, container, false);
        // buttonSize, minSpacing and screenWidth must be set before layoutLevelOneButtons computes
        // margins.
        buttonSize = CoreUtils.dip2px(getContext(), 52f);
        minSpacing = CoreUtils.dip2px(getContext(), 4f);
        screenWidth = CoreUtils.getMetrics(getContext()).widthPixels;
        applyBooksConfig();
        findViews();
        if (!isPad)
            layoutLevelOneButtons();
        else
            layoutPadButtons();
        // Shows whatever menuState and menuLevel already hold, either the defaults 0 and 1 or
        // values set before the view was created.
        showMenu(menuState, menuLevel);
        // Registration is undone in onDestroy, not when the view is destroyed.
        if (host != null)
            host.registerPositionListener(this);
        return rootView;
    }

    /**
     * Mirrors the registration in onCreateView so the host stops sending positions.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (host != null)
            host.unregisterPositionListener(this);
    }

    /**
     * Sends a tapped button id through the handler chain until one of them claims it. On pad,
     * every handler reached before the match first clears its own group's highlights, so the order
     * here decides which highlights survive a tap.
     */
    public void dispatchMenuClick(int viewId) {
        if (editListener == null) {
            return;
        }
        // On pad, tapping a different button from the previous one asks the listener to reset its
        // level first.
        if (isPad && lastClickId != viewId) {
            editListener.resetLevel();
        }
        lastClickId = viewId;
        // The two-level handlers call clearSecondaryBackgrounds and resetSelection on pad for
        // almost every tap, since only volume taps stop before them.
        if (handleVolumeClick(viewId))
            return;
        if (handleLevelOneClick(viewId))
            return;
        if (handleAudioClick(viewId))
            return;
        if (handleSubtitleClick(viewId))
            return;
        if (handleNewPipClick(viewId))
            return;
        if (handleWatermarkClick(viewId))
            return;
        if (handleEffectClick(viewId))
            return;
        if (handleTrackClick(viewId))
            return;
        if (handleGraffitiClick(viewId))
            return;
        if (handleNewFilterClick(viewId))
            return;
        if (handleNewSensesClick(viewId))
            return;
        // handleRatioClick deselects all ratio buttons whenever it is reached, on phone as well,
        // so every later group's taps also clear the ratio selection.
        if (handleRatioClick(viewId))
            return;
        if (handleCanvasClick(viewId))
            return;
        if (handleSpeedClick(viewId))
            return;
        if (handleMattingClick(viewId))
            return;
        if (handleAnimClick(viewId))
            return;
        if (handleEditClick(viewId)) {
            return;
        }
        if (handleTextMenuClick(viewId))
            return;
        if (handleStickerClick(viewId))
            return;
        if (handlePipClick(viewId))
            return;
        if (handleTextTemplateClick(viewId)) {
            return;
        }
        if (handleParticleClick(viewId))
            return;//粒子
        if (handleMorphClick(viewId))
            return;
        // This is the last handler in the chain. An id no handler knows falls through without any
        // effect beyond the clearing done on the way.
        handleFilterClick(viewId);
    }

    /**
     * Volume row. On pad its highlights are reset on every tap that reaches this handler.
     */
    private boolean handleVolumeClick(int viewId) {
        if (isPad) {
            clearVolumeBackgrounds();
        }
        // On pad the volume container shows as pressed by disabling its label and slider and
        // switching its background; clearVolumeBackgrounds reverses this.
        if (viewId == R.id.rl_volume) {//音量
            if (isPad) {
                findView(R.id.tv_volume).setEnabled(false);
                findView(R.id.btn_volume_volume).setEnabled(false);
                findView(R.id.rl_volume).setBackgroundResource(R.drawable.pad_menu_btn_bg);
            }
            editListener.volumeItem();
        } else if (viewId == R.id.btn_volume_mute) {//静音
            editListener.muteItem();
            // The icon is refreshed after muteItem so it reflects the mix factor the listener has
            // just changed.
            updateVolumeIcon();
        } else if (viewId == R.id.btn_volume_voice) {//变声
            editListener.changeVoice();
            if (isPad) {
                ((HorizontalEditMenuView) findView(R.id.btn_volume_voice)).setBackground(true);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Clip row. Taps that open a submenu change menuState and depth here; the rest go straight to
     * the listener.
     */
    private boolean handleLevelOneClick(int viewId) {
        if (isPad) {
            clearSecondaryBackgrounds();
            editListener.resetSelection();
        }
        if (viewId == R.id.btn_split) {//分割
            editListener.splitItem();
        } else if (viewId == R.id.btn_transition) {//转场
            editListener.transitionItem();
        } else if (viewId == R.id.btn_shake) {//防抖
            editListener.shakeItem();
        } else if (viewId == R.id.btn_speed) {//变速
            menuState = 51;
            // The pre-increment hands showMenu the new depth, which also becomes menuLevel.
            showMenu(menuState, ++menuLevel);
        } else if (viewId == R.id.btn_volume) {//音量
            menuState = 62;
            showMenu(menuState, ++menuLevel);
            updateVolumeIcon();
        } else if (viewId == R.id.btn_anim) {//动画
            menuState = 52;
            showMenu(menuState, ++menuLevel);
        } else if (viewId == R.id.btn_morph) {
            // The morph row's buttons are prepared before it is shown. On phone the statue button
            // starts deselected, matching setMorph(2).
            menuState = 70;
            ++menuLevel;
            updateMorphButton();
            showMenu(menuState, menuLevel);
            if (!isPad)
                morphStatueButton.setSelected(false);
            editListener.setMorph(2);
        } else if (viewId == R.id.btn_delete) {
            editListener.onDelete();
        } else if (viewId == R.id.btn_panorama) {//全景
            editListener.panoramaItem();
        } else if (viewId == R.id.btn_keying) {//抠像
            menuState = 67;
            showMenu(menuState, ++menuLevel);
        } else if (viewId == R.id.btn_picture_duration) {//时长
            editListener.pictureDuration();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_picture_duration)).setBackground(true);
        } else if (viewId == R.id.btn_edit) {//编辑
            // Passes false as isTransform, so add text is disabled for clip edits.
            updateEditButtons(host.getCurrentScene().getAllMedia().get(0), false);
            menuState = 53;
            showMenu(menuState, ++menuLevel);
        } else if (viewId == R.id.btn_switch_pip) {//切换画中画
            editListener.switchPip();
        } else if (viewId == R.id.btn_blurry) {
            editListener.blurryItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_blurry)).setBackground(true);
        } else if (viewId == R.id.btn_replace) {//替换
            editListener.replaceItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_replace)).setBackground(true);
        } else if (viewId == R.id.btn_audio_separate) {//分离音频
            editListener.separateAudio();
        } else if (viewId == R.id.btn_filter) {//滤镜
            editListener.filterItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_filter)).setBackground(true);
        } else if (viewId == R.id.btn_adjust) {//调节
            editListener.adjustItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_adjust)).setBackground(true);
        } else if (viewId == R.id.btn_equalizer) {//均衡器
            editListener.equalizeItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_equalizer)).setBackground(true);
        } else if (viewId == R.id.btn_background) {
            menuState = 66;
            showMenu(menuState, ++menuLevel);
        } else if (viewId == R.id.btn_mask) {
            editListener.maskItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_mask)).setBackground(true);
        } else if (viewId == R.id.btn_alpha) {//透明度
            editListener.alphaItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_alpha)).setBackground(true);
        } else if (viewId == R.id.btn_noise) {//降噪
            editListener.noiseItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_noise)).setBackground(true);
        } else if (viewId == R.id.btn_beauty) {
            // On pad, beauty applies directly through setBeauty(true); on phone it opens the
            // beauty row, state 68.
            if (isPad) {
                editListener.setBeauty(true);
                if (isPad)
                    ((HorizontalEditMenuView) findView(R.id.btn_beauty)).setBackground(true);
            } else {
                menuState = 68;
                showMenu(menuState, ++menuLevel);
            }
        } else if (viewId == R.id.btn_voice_change) {//变声
            editListener.changeVoice();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_voice_change)).setBackground(true);
        } else if (viewId == R.id.btn_copy) {//复制
            editListener.copyItem();
        } else if (viewId == R.id.btn_text) {//文字
            editListener.textItem();
        } else if (viewId == R.id.btn_upside_down) {//翻转
            editListener.upsideDown();
        } else if (viewId == R.id.btn_freeze) {//定格
            editListener.freezeItem();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Handles both the level-two audio row and the deeper audio row. Several ids lead to the same
     * listener call, for example both volume buttons call volumeItem.
     */
    private boolean handleAudioClick(int viewId) {
        if (isPad) {
            clearAudioBackgrounds();
        }
        if (viewId == R.id.btn_sound_effects) {
            editListener.addSoundEffect();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_sound_effects)).setBackground(true);
        } else if (viewId == R.id.btn_voice_volume) {
            editListener.volumeItem();
        } else if (viewId == R.id.btn_music_many) {
            editListener.addMusic();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_music_many)).setBackground(true);
        } else if (viewId == R.id.btn_kadian) {
            editListener.addKadian();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_kadian)).setBackground(true);
        } else if (viewId == R.id.btn_extract_music) {//提取音乐
            editListener.extractMusic();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_extract_music)).setBackground(true);
        } else if (viewId == R.id.btn_sound_changer) {//变声
            editListener.changeVoice();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_sound_changer)).setBackground(true);
        } else if (viewId == R.id.btn_audio) {
            editListener.audioItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_audio)).setBackground(true);
        } else if (viewId == R.id.btn_audio_volume) {//音量
            editListener.volumeItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_audio_volume)).setBackground(true);
        } else if (viewId == R.id.btn_audio_dilute) {//淡化
            editListener.dilute();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_audio_dilute)).setBackground(true);
        } else if (viewId == R.id.btn_audio_split) {//分割
            editListener.splitItem();
        } else if (viewId == R.id.btn_audio_planted_point) {
            editListener.addKadian();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_audio_planted_point)).setBackground(true);
        } else if (viewId == R.id.btn_audio_delete) {//删除
            editListener.onDelete();
        } else if (viewId == R.id.btn_audio_equalizer) {//均衡器
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_audio_equalizer)).setBackground(true);
            editListener.equalizeItem();
        } else if (viewId == R.id.btn_audio_change) {//变声
            editListener.changeVoice();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_audio_change)).setBackground(true);
        } else if (viewId == R.id.btn_audio_noise) {//降噪
            editListener.noiseItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_audio_noise)).setBackground(true);
        } else if (viewId == R.id.btn_audio_speed) {//变速
            editListener.speedItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_audio_speed)).setBackground(true);
        } else if (viewId == R.id.btn_audio_copy) {//复制
            editListener.copyItem();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Level-two text row. Its highlights are cleared on pad before the tapped button is
     * highlighted.
     */
    private boolean handleSubtitleClick(int viewId) {
        if (isPad) {
            clearTextBackgrounds();
        }
        if (viewId == R.id.btn_new_text) {
            editListener.addNewText();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_new_text)).setBackground(true);
        } else if (viewId == R.id.btn_identify_subtitles) {//识别字幕
            editListener.identifySubtitles();
        } else if (viewId == R.id.btn_identify_lyrics) {//识别歌词
            editListener.identifyLyrics();
        } else if (viewId == R.id.btn_sticker) {//贴纸
            editListener.addStickerItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_sticker)).setBackground(true);
        } else if (viewId == R.id.btn_subtitle_template) {
            editListener.addSubtitleTemplate();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_subtitle_template)).setBackground(true);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Deeper sticker row. Clearing it on pad also clears the text row.
     */
    private boolean handleStickerClick(int viewId) {
        if (isPad) {
            clearStickerBackgrounds();
        }
        if (viewId == R.id.btn_sticker_split) {
            editListener.splitItem();
        } else if (viewId == R.id.btn_sticker_copy) {
            editListener.copyItem();
        } else if (viewId == R.id.btn_sticker_alpha) {
            editListener.alphaItem();
        } else if (viewId == R.id.btn_sticker_delete) {
            editListener.onDelete();
        } else if (viewId == R.id.btn_sticker_track) {
            editListener.trackItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_sticker_track)).setBackground(true);
        } else if (viewId == R.id.btn_sticker_add) {
            editListener.addStickerItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_sticker_add)).setBackground(true);
        } else if (viewId == R.id.btn_sticker_edit) {
            editListener.onEdit();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_sticker_edit)).setBackground(true);
        } else if (viewId == R.id.btn_sticker_anim) {
            editListener.animateSticker();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_sticker_anim)).setBackground(true);
        } else if (viewId == R.id.btn_sticker_level) {
            editListener.showLevel();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_sticker_level)).setBackground(true);
        } else if (viewId == R.id.btn_sticker_mirror) {
            editListener.mirrorH();
        } else if (viewId == R.id.btn_sticker_volume) {
            editListener.volumeItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_sticker_volume)).setBackground(true);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Relabels the delete/copy row's add button for the selected item. For tab 9, type 999 shows
     * the watermark-delete form; for tab 12 the label depends on whether the current item is a
     * GraffitiInfo or a DoodleInfo.
     */
    private void updateWatermarkIcon(int tab, int type) {
        Object current = editListener.getCurrent();
        if (isPad) {
            if (tab == 9) {
                if (type == 999) {
                    addButtonHorizontal.setDrawables(R.drawable.ic_watermark_delete);
                    addButtonHorizontal.setText(getResources().getString(R.string.edit_menu_watermark_delete_add));
                } else if (type == 9) {
                    // For type 9 the current object is cast to MOInfo without a check. Pad picks
                    // the mosaic form by comparing the item's name with the mosaic string, and
                    // phone picks it by isMask.
                    String name = ((MOInfo) current).getName();
                    Resources resources = getResources();
                    if (name.equals(resources.getString(R.string.edit_menu_mosaic_add))) {
                        addButtonHorizontal.setDrawables(R.drawable.ic_mosaic);
                        addButtonHorizontal.setText(getResources().getString(R.string.edit_menu_mosaic_add));
                    } else {
                        addButtonHorizontal.setDrawables(R.drawable.ic_blurry);
                        addButtonHorizontal.setText(getResources().getString(R.string.osd_rb_blur_add));
                    }
                }
            } else if (tab == 12) {
                if (current instanceof GraffitiInfo) {
                    addButtonHorizontal.setDrawables(R.drawable.ic_graffiti);
                    addButtonHorizontal.setText(getResources().getString(R.string.edit_menu_add_doodle));
                } else if (current instanceof DoodleInfo) {
                    addButtonHorizontal.setDrawables(R.drawable.vemultitrack_ic_doodle);
                    addButtonHorizontal.setText(getResources().getString(R.string.vemultitrack_doodle_add));
                }
            }
        } else {
            if (tab == 9) {
                if (type == 999) {
                    addButton.setDrawables(R.drawable.ic_watermark_delete);
                    addButton.setText(getResources().getString(R.string.edit_menu_watermark_delete_add));
                } else if (type == 9) {
                    if (((MOInfo) current).isMask()) {
                        addButton.setDrawables(R.drawable.ic_mosaic);
                        addButton.setText(getResources().getString(R.string.edit_menu_mosaic_add));
                    } else {
                        addButton.setDrawables(R.drawable.ic_blurry);
                        addButton.setText(getResources().getString(R.string.osd_rb_blur_add));
                    }
                }
            } else if (tab == 12) {
                if (current instanceof GraffitiInfo) {
                    addButton.setDrawables(R.drawable.ic_graffiti);
                    addButton.setText(getResources().getString(R.string.edit_menu_add_doodle));
                } else if (current instanceof DoodleInfo) {
                    addButton.setDrawables(R.drawable.vemultitrack_ic_doodle);
                    addButton.setText(getResources().getString(R.string.vemultitrack_doodle_add));
                }
            }
        }
    }

    private void showSubtitleTemplateButton() {
        findView(R.id.btn_subtitle_template).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the mute or normal icon and the numeric volume for the clip or pip being edited. It
     * runs only once findViews has stored a mute button and the volume text.
     */
    public void updateVolumeIcon() {
        if ((volumeMuteButton != null || volumeMuteButtonHorizontal != null) && volumeText != null) {
            PlayerControls player = host;
            if (player != null) {
                int editMode = player.getParamHandler().getEditMode();
                // 100 is kept when the edit mode is neither 1 nor 5, or when no pip item is
                // available in mode 5.
                int volumeState = 100;
                if (editMode == 1) {
                    volumeState = host.getCurrentScene().getAllMedia().get(0).getMixFactor();
                } else if (editMode == 5) {
                    CollageInfo info = editListener.getCollageInfo();
                    if (info != null) {
                        volumeState = info.getMediaObject().getMixFactor();
                    }
                }
                if (volumeMuteButton != null) {
                    // A mix factor of 0 or below shows the mute icon. Example: factor 0 shows the
                    // mute icon and the text 0; factor 80 shows the normal icon and 80.
                    if (volumeState <= 0)
                        volumeMuteButton.setDrawables(R.drawable.ic_volume_mute);
                    else
                        volumeMuteButton.setDrawables(R.drawable.ic_volume_n);
                }
                if (volumeMuteButtonHorizontal != null) {
                    if (volumeState <= 0)
                        volumeMuteButtonHorizontal.setDrawables(R.drawable.ic_volume_mute);
                    else
                        volumeMuteButtonHorizontal.setDrawables(R.drawable.ic_volume_n);
                }
                volumeText.setText(String.valueOf(volumeState));
            }
        }
    }

    /**
     * Clears the selectable effect buttons of both the level-two and the deeper effect rows.
     */
    private void clearEffectBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_effects_add)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_effect_adjust)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_particle)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_shelter_from)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_effects)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_effect_edit)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_effect_level)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_effect_role)).setBackground(false);
    }

    /**
     * Effect rows. Level, copy, split, delete and edits act without a highlight.
     */
    private boolean handleEffectClick(int viewId) {
        if (isPad) {
            clearEffectBackgrounds();
        }
        if (viewId == R.id.btn_particle) {
            editListener.particleItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_particle)).setBackground(true);
        } else if (viewId == R.id.btn_effects) {
            editListener.effectsItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_effects)).setBackground(true);
        } else if (viewId == R.id.btn_shelter_from) {
            editListener.shelterFrom();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_shelter_from)).setBackground(true);
        } else if (viewId == R.id.btn_effect_edit) {//编辑
            editListener.onEdit();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_effect_edit)).setBackground(true);
        } else if (viewId == R.id.btn_effect_level) {//层级
            editListener.showLevel();
        } else if (viewId == R.id.btn_effect_copy) {//复制
            editListener.copyItem();
        } else if (viewId == R.id.btn_effect_split) {//分割
            editListener.splitItem();
        } else if (viewId == R.id.btn_effects_add) {
            editListener.effectsItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_effects_add)).setBackground(true);
        } else if (viewId == R.id.btn_effect_role) {
            editListener.bindItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_effect_role)).setBackground(true);
        } else if (viewId == R.id.btn_effect_adjust) {//调节
            editListener.adjustEffect();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_effect_adjust)).setBackground(true);
        } else if (viewId == R.id.btn_effect_delete) {//删除
            editListener.onDelete();
        } else if (viewId == R.id.btn_effect_edits) {
            editListener.onEdit();
        } else {
            return false;
        }
        return true;
    }

    /**
     * State 31 switches the deeper effect row to its short form and any other state to its full
     * form.
     */
    public void onMenuLevelChanged(int menuState) {
        if (menuState == 31) {
            layoutEffectLevel(2);
        } else {
            layoutEffectLevel(6);
        }
    }

    /**
     * Switches the morph row between its remove form (statue becomes delete, add hidden) and its
     * add form. The fine-tune left and right buttons appear only in remove form under edit mode 5.
     */
    public void updateMorphState(boolean needRemove) {
        if (isPad) {
            if (needRemove) {
                morphAddButtonHorizontal.setVisibility(View.GONE);
                morphStatueButtonHorizontal.setText(getString(R.string.edit_menu_morph_delete));
                morphStatueButtonHorizontal.setDrawables(R.drawable.ic_delete);
                if (host.getParamHandler().getEditMode() == 5) {
                    subtleLeftButtonHorizontal.setVisibility(View.VISIBLE);
                    subtleRightButtonHorizontal.setVisibility(View.VISIBLE);
                } else {
                    subtleLeftButtonHorizontal.setVisibility(View.GONE);
                    subtleRightButtonHorizontal.setVisibility(View.GONE);
                }
            } else {
                morphAddButtonHorizontal.setVisibility(View.VISIBLE);
                morphStatueButtonHorizontal.setText(getString(R.string.edit_menu_morph_manual));
                morphStatueButtonHorizontal.setDrawables(R.drawable.ic_morph);
                subtleLeftButtonHorizontal.setVisibility(View.GONE);
                subtleRightButtonHorizontal.setVisibility(View.GONE);
            }
        } else if (needRemove) {
            morphAddButton.setVisibility(View.GONE);
            morphStatueButton.setSelected(false);
            morphStatueButton.setText(getString(R.string.edit_menu_morph_delete));
            morphStatueButton.setDrawables(R.drawable.ic_delete);
            if (host.getParamHandler().getEditMode() == 5) {
                subtleLeftButton.setVisibility(View.VISIBLE);
                subtleRightButton.setVisibility(View.VISIBLE);
                // On phone the row is re-laid for the buttons left visible: statue plus both
                // fine-tune buttons makes 3, statue alone makes 1, and the add form's statue plus
                // add makes 2.
                layoutMorphButtons(3);
            } else {
                subtleLeftButton.setVisibility(View.GONE);
                subtleRightButton.setVisibility(View.GONE);
                layoutMorphButtons(1);
            }
        } else {
            layoutMorphButtons(2);
            morphAddButton.setVisibility(View.VISIBLE);
            morphStatueButton.setText(getString(R.string.edit_menu_morph_manual));
            morphStatueButton.setDrawables(R.drawable.ic_morph);
            subtleLeftButton.setVisibility(View.GONE);
            subtleRightButton.setVisibility(View.GONE);
            // In the add form the statue button is deselected when the edited media is shown by a
            // rect. In mode 5 this also happens when no pip item is available.
            int mode = host.getParamHandler().getEditMode();
            if (mode == 1) {
                if (host.getCurrentScene().getAllMedia().get(0).isShowByRectF()) {
                    morphStatueButton.setSelected(false);
                }
            } else if (mode == 5) {
                CollageInfo info = editListener.getCollageInfo();
                if (info == null || info.getMediaObject().isShowByRectF())
                    morphStatueButton.setSelected(false);
            }
        }
    }

    /**
     * Removes highlights from the row that menuState currently shows. States without a pad
     * highlight, such as 8, 53 and 58, clear nothing.
     */
    public void clearCurrentMenuBackgrounds() {
        if (menuState == 1) {
            clearSecondaryBackgrounds();
        } else if (menuState == 2) {
            clearAudioBackgrounds();
        } else if (menuState == 3) {
            clearTextBackgrounds();
        } else if (menuState == 4) {
            setNewPipSelected(false);
        } else if (menuState == 5 || menuState == 12) {
            clearEffectBackgrounds();
        } else if (menuState == 6) {
            clearFilterNewBackgrounds();
        } else if (menuState == 7) {
            clearCanvasBackgrounds();
        } else if (menuState == 9) {
            clearWatermarkBackgrounds();
        } else if (menuState == 10) {
            clearTextBackgrounds();
        } else if (menuState == 51) {
            clearSpeedBackgrounds();
        } else if (menuState == 68) {
            clearBeautyBackgrounds();
        } else if (menuState == 52) {
            clearAnimBackgrounds();
        } else if (menuState == 54) {
            clearStickerBackgrounds();
        } else if (menuState == 55) {
            clearStickerBackgrounds();
        } else if (menuState == 56) {
            clearAudioBackgrounds();
        } else if (menuState == 57 || menuState == 69) {
            clearEffectBackgrounds();
        } else if (menuState == 60) {
            clearPipBackgroundsFull();
        } else if (menuState == 61) {
            clearFilterBackgrounds();
        } else if (menuState == 62) {
            clearVolumeBackgrounds();
        } else if (menuState == 65) {
            clearTextTemplateBackgrounds();
        }
    }

    /**
     * Stores the depth without changing what is shown; the next showMenu or back step uses it.
     */
    public void setMenuLevelValue(int menuLevel) {
        this.menuLevel = menuLevel;
    }

    /**
     * Only menuState is stored; the second parameter is not read.
     */
    public void setMenuState(int menuState, int lastMenuState) {
        this.menuState = menuState;
    }

    /**
     * Returns the interrupted level-two state, or 0 when the clip row is not open over another
     * row.
     */
    public int getLastMenuState() {
        return lastMenuState;
    }

    /**
     * Same test as isSubMenuShown.
     */
    public boolean hasLastMenuState() {
        return lastMenuState > 0;
    }

    /**
     * Until this is called, onClick, dispatchMenuClick and notifyScaleChanged ignore input.
     */
    public void setListener(EditMenuListener listener) {
        this.editListener = listener;
    }

    /**
     * Lays out the deeper audio row with planted point shown or hidden. Example: false hides it
     * and computes the layout for 9 buttons, while true shows it and uses 10.
     */
    public void layoutAudioLevel(boolean hasPlantedPoint) {
        int count;
        if (hasPlantedPoint) {
            count = 10;
            findView(R.id.btn_audio_planted_point).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.btn_audio_planted_point).setVisibility(View.GONE);
            count = 9;
        }
        int[] sizes = computeButtonLayout(count);
        int m = sizes[1], s = sizes[0];
        setButtonMargin(R.id.btn_audio_volume, m);
        setButtonMargin(R.id.btn_audio_dilute, s);
        setButtonMargin(R.id.btn_audio_split, s);
        setButtonMargin(R.id.btn_audio_planted_point, s);
        setButtonMargin(R.id.btn_audio_delete, s);
        setButtonMargin(R.id.btn_audio_equalizer, s);
        setButtonMargin(R.id.btn_audio_noise, s);
        setButtonMargin(R.id.btn_audio_change, s);
        setButtonMargin(R.id.btn_audio_speed, s);
        setButtonMargin(R.id.btn_audio_copy, s);
    }

    /**
     * Deeper text row. Text row highlights are cleared on pad before the tapped button is
     * highlighted.
     */
    private boolean handleTextMenuClick(int viewId) {
        if (isPad) {
            clearTextBackgrounds();
        }
        if (viewId == R.id.btn_text_split) {//分割
            editListener.splitItem();
        } else if (viewId == R.id.btn_text_copy) {//复制
            editListener.copyItem();
        } else if (viewId == R.id.btn_new_text_add) {//新增
            editListener.addNewText();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_new_text_add)).setBackground(true);
        } else if (viewId == R.id.btn_text_batch_edit) {
            editListener.batchEditText();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_text_batch_edit)).setBackground(true);
        } else if (viewId == R.id.btn_text_unified_setting) {//统一设置
            // Passes the button's current x position within its parent, truncated to int, to the
            // listener.
            View v = findView(R.id.btn_text_unified_setting);
            editListener.setUnifiedSetting((int) v.getX());
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_text_unified_setting)).setBackground(true);
        } else if (viewId == R.id.btn_text_style) {//样式
            editListener.styleText();
        } else if (viewId == R.id.btn_text_to_speech) {//文字转语音
            editListener.textToSpeech();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_text_to_speech)).setBackground(true);
        } else if (viewId == R.id.btn_text_color) {
            editListener.colorText();
        } else if (viewId == R.id.btn_text_flower) {//花字
            editListener.flowerText();
        } else if (viewId == R.id.btn_text_binding) {
            editListener.bindItem();
        } else if (viewId == R.id.btn_text_align) {//对齐方式
            editListener.alignText();
        } else if (viewId == R.id.btn_text_delete) {
            editListener.onDelete();
        } else if (viewId == R.id.btn_text_anim) {
            editListener.animateText(true);
        } else if (viewId == R.id.btn_text_level) {
            editListener.showLevel();
        } else if (viewId == R.id.btn_text_track) {
            editListener.trackItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_text_track)).setBackground(true);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Delete/copy row. On pad only edit, add and track can be highlighted, and they are cleared
     * first.
     */
    private boolean handleTrackClick(int viewId) {
        if (isPad) {
            clearLevelThreeBackgrounds();
        }
        if (viewId == R.id.btn_copy3) {//复制
            editListener.copyItem();
        } else if (viewId == R.id.btn_split3) {//分割
            editListener.splitItem();
        } else if (viewId == R.id.btn_delete3) {//删除
            editListener.onDelete();
        } else if (viewId == R.id.btn_level3) {//层级
            editListener.showLevel();
        } else if (viewId == R.id.btn_add3) {//新增
            editListener.addItem();
        } else if (viewId == R.id.btn_track) {
            editListener.trackItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_track)).setBackground(true);
        } else if (viewId == R.id.btn_edit3) {//编辑
            editListener.onEdit();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_edit3)).setBackground(true);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Graffiti, doodle and subtitle file sit in the level-two text row, so the text highlights are
     * cleared first.
     */
    private boolean handleGraffitiClick(int viewId) {
        if (isPad) {
            clearTextBackgrounds();
        }
        if (viewId == R.id.btn_graffiti) {
            editListener.addGraffiti();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_graffiti)).setBackground(true);
        } else if (viewId == R.id.btn_doodle) {
            editListener.addDoodle();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_doodle)).setBackground(true);
        } else if (viewId == R.id.btn_subtitle_file) {
            editListener.addSubtitleFile();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_subtitle_file)).setBackground(true);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Clears the only three buttons of the delete/copy row that take a highlight.
     */
    private void clearLevelThreeBackgrounds() {
        ((HorizontalEditMenuView) findView(R.id.btn_edit3)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_add3)).setBackground(false);
        ((HorizontalEditMenuView) findView(R.id.btn_track)).setBackground(false);
    }

    /**
     * On pad the new pip button is highlighted before the listener runs, while the recorder is
     * highlighted after.
     */
    private boolean handleNewPipClick(int viewId) {
        if (isPad) {
            clearPipBackgrounds();
        }
        if (viewId == R.id.btn_new_pip) {
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_new_pip)).setBackground(true);
            editListener.addPipNew();
        } else if (viewId == R.id.btn_pip_recorder) {
            editListener.recordPip();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_pip_recorder)).setBackground(true);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Watermark rows. The add, mosaic and watermark entries are highlighted on pad; replace,
     * position and delete are not.
     */
    private boolean handleWatermarkClick(int viewId) {
        if (isPad) {
            clearWatermarkBackgrounds();
        }
        if (viewId == R.id.btn_add_watermark) {
            editListener.addWatermark();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_add_watermark)).setBackground(true);
        } else if (viewId == R.id.btn_mosaic) {//马赛克
            editListener.addMosaic();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_mosaic)).setBackground(true);
        } else if (viewId == R.id.btn_watermark) {
            editListener.addWatermarkItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_watermark)).setBackground(true);
        } else if (viewId == R.id.btn_watermark_replace) {//替换水印
            editListener.replaceWatermark();
        } else if (viewId == R.id.btn_water) {
            editListener.waterItem();
        } else if (viewId == R.id.btn_watermark_position) {//位置
            editListener.watermarkPosition();
        } else if (viewId == R.id.btn_watermark_delete) {//删除水印
            editListener.onDelete();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Text template row. Its highlights, along with the text row's, are cleared on pad.
     */
    private boolean handleTextTemplateClick(int viewId) {
        if (isPad) {
            clearTextTemplateBackgrounds();
        }
        if (viewId == R.id.btn_subtitle_template_add) {
            editListener.addSubtitleTemplate();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_subtitle_template_add)).setBackground(true);
        } else if (viewId == R.id.btn_text_template_replace) {//替换文字模板
            editListener.onEdit();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_text_template_replace)).setBackground(true);
        } else if (viewId == R.id.btn_text_template_text_to_speech) {//文字转语音
            editListener.addTextToSpeech();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_text_template_text_to_speech)).setBackground(true);
        } else if (viewId == R.id.btn_text_template_split) {//文字模板分割
            editListener.splitItem();
        } else if (viewId == R.id.btn_template_level) {//层级
            editListener.showLevel();
        } else if (viewId == R.id.btn_text_template_binding) {//绑定
            editListener.bindItem();
        } else if (viewId == R.id.btn_text_template_copy) {
            editListener.copyItem();
        } else if (viewId == R.id.btn_text_template_delete) {//删除
            editListener.onDelete();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Canvas row. Each option calls its listener method and then takes the highlight on pad.
     */
    private boolean handleCanvasClick(int viewId) {
        if (isPad) {
            clearCanvasBackgrounds();
        }
        if (viewId == R.id.btn_canvas_color) {//画布颜色
            editListener.changeCanvasColor();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_canvas_color)).setBackground(true);
        } else if (viewId == R.id.btn_canvas_style) {
            editListener.canvasStyle();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_canvas_style)).setBackground(true);
        } else if (viewId == R.id.btn_canvas_blurry) {
            editListener.blurryCanvas();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_canvas_blurry)).setBackground(true);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Speed row: conventional calls speedItem and curve calls speedCurve.
     */
    private boolean handleSpeedClick(int viewId) {
        if (isPad) {
            clearSpeedBackgrounds();
        }
        if (viewId == R.id.btn_speed_conventional) {//常规变速
            editListener.speedItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_speed_conventional)).setBackground(true);
        } else if (viewId == R.id.btn_speed_curve) {//曲线变速
            editListener.speedCurve();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_speed_curve)).setBackground(true);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Has no clearing step, so a particle tap leaves other groups' highlights as the earlier
     * handlers set them.
     */
    private boolean handleParticleClick(int viewId) {
        if (viewId == R.id.btn_particle_delete3) {//删除
            editListener.onDelete();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_particle_delete3)).setBackground(true);
            return true;
        }
        if (viewId == R.id.btn_particle_level) {//层级
            editListener.showLevel();
            return true;
        }
        return false;
    }

    /**
     * Pip row. Its submenus raise the depth just as the clip row does.
     */
    private boolean handlePipClick(int viewId) {
        if (isPad) {
            clearPipBackgroundsFull();
            editListener.resetSelection();
        }
        if (viewId == R.id.btn_pip_keying) {//抠像
            menuState = 67;
            showMenu(menuState, ++menuLevel);
        } else if (viewId == R.id.btn_new_pip_add) {
            editListener.addPipNew();
        } else if (viewId == R.id.btn_pip_split) {//分割
            editListener.splitItem();
        } else if (viewId == R.id.btn_pip_speed) {//变速
            menuState = 51;
            showMenu(menuState, ++menuLevel);
        } else if (viewId == R.id.btn_pip_volume) {//音量
            menuState = 62;
            showMenu(menuState, ++menuLevel);
            updateVolumeIcon();
        } else if (viewId == R.id.btn_pip_picture_duration) {//时长
            editListener.pictureDuration();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_pip_picture_duration)).setBackground(true);
        } else if (viewId == R.id.btn_pip_mixed) {//混合
            editListener.mixedItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_pip_mixed)).setBackground(true);
        } else if (viewId == R.id.btn_pip_binding) {//绑定
            editListener.bindItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_pip_binding)).setBackground(true);
            // The label is refreshed after bindItem so it shows the binding state the listener has
            // just set. getCollageInfo must not return null here.
            setPipBindingText(editListener.getCollageInfo().isBindScene());
        } else if (viewId == R.id.btn_pip_shake) {//防抖
            editListener.shakeItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_pip_shake)).setBackground(true);
        } else if (viewId == R.id.btn_pip_panorama) {//全景
            editListener.panoramaItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_pip_panorama)).setBackground(true);
        } else if (viewId == R.id.btn_pip_morph) {
            menuState = 70;
            ++menuLevel;
            updateMorphButton();
            showMenu(menuState, menuLevel);
            if (!isPad)
                morphStatueButton.setSelected(false);
            editListener.setMorph(2);
        } else if (viewId == R.id.btn_pip_blurry) {
            editListener.blurryItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_pip_blurry)).setBackground(true);
        } else if (viewId == R.id.btn_pip_mask) {
            editListener.maskItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_pip_mask)).setBackground(true);
        } else if (viewId == R.id.btn_pip_equalizer) {//均衡
            editListener.equalizeItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_pip_equalizer)).setBackground(true);
        } else if (viewId == R.id.btn_pip_delete) {//删除
            editListener.onDelete();
        } else if (viewId == R.id.btn_pip_anim) {//动画
            menuState = 52;
            showMenu(menuState, ++menuLevel);
        } else if (viewId == R.id.btn_pip_level) {//层级
            editListener.showLevel();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_pip_level)).setBackground(true);
        } else if (viewId == R.id.btn_pip_edit) {//编辑
            // Uses the stored collageInfo with isTransform true, so bindPipInfo must have run.
            updateEditButtons(collageInfo.getMediaObject(), true);
            menuState = 53;
            showMenu(menuState, ++menuLevel);
        } else if (viewId == R.id.btn_pip_switch) {
            editListener.switchPipAlt();
        } else if (viewId == R.id.btn_pip_replace) {//替换
            editListener.replaceItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_pip_replace)).setBackground(true);
        } else if (viewId == R.id.btn_pip_audio_separate) {//分离音频
            editListener.separateAudio();
        } else if (viewId == R.id.btn_pip_filter) {//滤镜
            editListener.filterItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_pip_filter)).setBackground(true);
        } else if (viewId == R.id.btn_pip_adjust) {//调节
            editListener.adjustItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_pip_adjust)).setBackground(true);
        } else if (viewId == R.id.btn_pip_alpha) {//透明度
            editListener.alphaItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_pip_alpha)).setBackground(true);
        } else if (viewId == R.id.btn_pip_beauty) {//美颜
            if (isPad) {
                editListener.setBeauty(true);
                if (isPad)
                    ((HorizontalEditMenuView) findView(R.id.btn_pip_beauty)).setBackground(true);
            } else {
                menuState = 68;
                showMenu(menuState, ++menuLevel);
            }
        } else if (viewId == R.id.btn_pip_copy) {//复制
            editListener.copyItem();
        } else if (viewId == R.id.btn_pip_upside_down) {//翻转
            editListener.upsideDown();
        } else if (viewId == R.id.btn_pip_noise) {//降噪
            editListener.noiseItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_pip_noise)).setBackground(true);
        } else if (viewId == R.id.btn_pip_freeze) {//定格
            editListener.freezeItem();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Morph row. The statue button toggles, add calls setMorph(0), and fine-tune steps by 0.01 in
     * either direction.
     */
    private boolean handleMorphClick(int viewId) {
        if (viewId == R.id.btn_morph_statue) {
            boolean isSelected;
            if (isPad) {
                isSelected = morphStatueButtonHorizontal.isSelected();
                morphStatueButtonHorizontal.setSelected(!isSelected);
            } else {
                isSelected = morphStatueButton.isSelected();
                morphStatueButton.setSelected(!isSelected);
            }
            // Uses the selection before the toggle. Example: a selected button becomes deselected
            // and sends 2; an unselected one becomes selected and sends 1.
            editListener.setMorph(isSelected ? 2 : 1);
            updateMorphButton();
        } else if (viewId == R.id.btn_morph_add) {//添加
            editListener.setMorph(0);
        } else if (viewId == R.id.btn_subtle_left) {//减小
            editListener.adjustSubtle(-0.01f);
        } else if (viewId == R.id.btn_subtle_right) {//增加
            editListener.adjustSubtle(0.01f);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Ratio buttons. Each preset selects itself and sends its width-to-height value, and free
     * opens a dialog.
     */
    private boolean handleRatioClick(int viewId) {
        // Runs for every tap that reaches this handler, so non-ratio taps also clear the ratio
        // selection.
        clearRatioSelection();
        float ratio;
        if (viewId == R.id.btn_original) {//原始
            ratio = 0f;
            findView(R.id.btn_original).setSelected(true);
        } else if (viewId == R.id.btn_9_16) {//9:16
            // Each value is width divided by height. Example: 9:16 gives 9 / 16 = 0.5625, and 4:3
            // gives 1.3333334 as a float. Original sends 0.
            ratio = 0.5625f;
            findView(R.id.btn_9_16).setSelected(true);
        } else if (viewId == R.id.btn_3_4) {//3:4
            ratio = 0.75f;
            findView(R.id.btn_3_4).setSelected(true);
        } else if (viewId == R.id.btn_1_1) {//1:1
            ratio = 1f;
            findView(R.id.btn_1_1).setSelected(true);
        } else if (viewId == R.id.btn_4_3) {//4:3
            ratio = 1.3333334f;
            findView(R.id.btn_4_3).setSelected(true);
        } else if (viewId == R.id.btn_16_9) {//16:9
            ratio = 1.7777778f;
            findView(R.id.btn_16_9).setSelected(true);
        } else if (viewId == R.id.btn_6_7) {//6:7
            ratio = 0.85714287f;
            findView(R.id.btn_6_7).setSelected(true);
        } else if (viewId == R.id.btn_4_5) {//4:5
            ratio = 0.8f;
            findView(R.id.btn_4_5).setSelected(true);
        } else if (viewId == R.id.btn_2_1) {//2:1
            ratio = 2f;
            findView(R.id.btn_2_1).setSelected(true);
        } else if (viewId == R.id.btn_235_1) {//2.35:1
            ratio = 2.35f;
            findView(R.id.btn_235_1).setSelected(true);
        } else if (viewId == R.id.btn_185_1) {//1.85:1
            ratio = 1.85f;
            findView(R.id.btn_185_1).setSelected(true);
        } else if (viewId == R.id.btn_2_3) {//2:3
            ratio = 0.6666667f;
            findView(R.id.btn_2_3).setSelected(true);
        } else if (viewId == R.id.btn_3_2) {//3:2
            ratio = 1.5f;
            findView(R.id.btn_3_2).setSelected(true);
        } else if (viewId == R.id.btn_3_5) {//3:5
            ratio = 0.6f;
            findView(R.id.btn_3_5).setSelected(true);
        } else if (viewId == R.id.btn_5_7) {//5:7
            ratio = 0.71428573f;
            findView(R.id.btn_5_7).setSelected(true);
        } else if (viewId == R.id.btn_5_8) {//5:8
            ratio = 0.625f;
            findView(R.id.btn_5_8).setSelected(true);
        } else if (viewId == R.id.btn_free) {//自由
            // A new dialog is built only when none exists or the last one is no longer showing, so
            // repeated taps never stack dialogs.
            Dialog dialog = proportionDialog;
            if (dialog == null || !dialog.isShowing()) {
                proportionDialog = new ProportionDialog.Builder(getContext())
                        .setListener(new ProportionDialog.OnClickListener() {
                            @Override
                            public void onCancel() {
                                proportionDialog.dismiss();
                            }

                            @Override
                            public void onSure(float proportion) {
                                // The confirmed value is sent and then matched to a preset button,
                                // or to free if no preset is equal.
                                proportionDialog.dismiss();
                                editListener.setRatio(proportion);
                                updateRatioSelection(proportion);
                            }
                        }).create();
                proportionDialog.show();
            }
            // Returns before setRatio is called, since the ratio is sent only from onSure.
            return true;
        } else {
            return false;
        }
        // Reached only by the preset branches, each of which has already selected its own button.
        editListener.setRatio(ratio);
        return true;
    }

    /**
     * Picks the morph row's form from the edited item's import-morph flag, for edit mode 1 or 5.
     * It uses the same view guard as updateVolumeIcon, so it does nothing before findViews.
     */
    private void updateMorphButton() {
        if ((volumeMuteButton != null || volumeMuteButtonHorizontal != null) && volumeText != null) {
            PlayerControls player = host;
            if (player != null) {
                int mode = player.getParamHandler().getEditMode();
                if (mode == 1) {
                    VideoOb videoOb = (VideoOb) host.getCurrentScene().getAllMedia().get(0).getTag();
                    if (videoOb == null) {
                        updateMorphState(false);
                    } else {
                        updateMorphState(videoOb.isImportMorph());
                    }
                } else if (mode == 5) {
                    CollageInfo info = editListener.getCollageInfo();
                    if (info != null) {
                        updateMorphState(info.isImportMorph());
                    } else {
                        updateMorphState(false);
                    }
                }
            }
        }
    }

    /**
     * Deselects all seventeen ratio buttons, free included.
     */
    private void clearRatioSelection() {
        findView(R.id.btn_free).setSelected(false);
        findView(R.id.btn_original).setSelected(false);
        findView(R.id.btn_9_16).setSelected(false);
        findView(R.id.btn_3_4).setSelected(false);
        findView(R.id.btn_1_1).setSelected(false);
        findView(R.id.btn_4_3).setSelected(false);
        findView(R.id.btn_16_9).setSelected(false);
        findView(R.id.btn_6_7).setSelected(false);
        findView(R.id.btn_4_5).setSelected(false);
        findView(R.id.btn_185_1).setSelected(false);
        findView(R.id.btn_235_1).setSelected(false);
        findView(R.id.btn_2_1).setSelected(false);
        findView(R.id.btn_2_3).setSelected(false);
        findView(R.id.btn_3_2).setSelected(false);
        findView(R.id.btn_3_5).setSelected(false);
        findView(R.id.btn_5_7).setSelected(false);
        findView(R.id.btn_5_8).setSelected(false);
    }

    /**
     * Level-two filter row: new filter calls addFilter and new adjust calls addAdjust.
     */
    private boolean handleNewFilterClick(int viewId) {
        if (isPad) {
            clearFilterNewBackgrounds();
        }
        if (viewId == R.id.btn_new_filter) {//新增滤镜
            editListener.addFilter();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_new_filter)).setBackground(true);
        } else if (viewId == R.id.btn_new_adjust) {//新增调节
            editListener.addAdjust();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_new_adjust)).setBackground(true);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Beauty row: senses calls setBeauty(false) and beauty calls setBeauty(true).
     */
    private boolean handleNewSensesClick(int viewId) {
        if (isPad) {
            clearBeautyBackgrounds();
        }
        if (viewId == R.id.btn_new_senses) {
            editListener.setBeauty(false);
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_new_senses)).setBackground(true);
        } else if (viewId == R.id.btn_new_beauty) {//新增美颜
            editListener.setBeauty(true);
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_new_beauty)).setBackground(true);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Selects the preset matching ratio through TimeUtils.isEqual, falling back to free. The
     * presets are tried in this order and 0 (original) is tested last.
     */
    public void updateRatioSelection(float ratio) {
        clearRatioSelection();
        if (isApproximatelyEqual(ratio, 0.5625f)) {//9:16
            findView(R.id.btn_9_16).setSelected(true);
        } else if (isApproximatelyEqual(ratio, 0.75f)) {//3:4
            findView(R.id.btn_3_4).setSelected(true);
        } else if (isApproximatelyEqual(ratio, 1f)) {//1:1
            findView(R.id.btn_1_1).setSelected(true);
        } else if (isApproximatelyEqual(ratio, 1.3333334f)) {//4:3
            findView(R.id.btn_4_3).setSelected(true);
        } else if (isApproximatelyEqual(ratio, 1.7777778f)) {//16:9
            findView(R.id.btn_16_9).setSelected(true);
        } else if (isApproximatelyEqual(ratio, 0.85714287f)) {//6:7
            findView(R.id.btn_6_7).setSelected(true);
        } else if (isApproximatelyEqual(ratio, 0.8f)) {//4:5
            findView(R.id.btn_4_5).setSelected(true);
        } else if (isApproximatelyEqual(ratio, 1.85f)) {//1.85
            findView(R.id.btn_185_1).setSelected(true);
        } else if (isApproximatelyEqual(ratio, 2.35f)) {//2.35
            findView(R.id.btn_235_1).setSelected(true);
        } else if (isApproximatelyEqual(ratio, 2f)) {//2:1
            findView(R.id.btn_2_1).setSelected(true);
        } else if (isApproximatelyEqual(ratio, 0.6666667f)) {//2:3
            findView(R.id.btn_2_3).setSelected(true);
        } else if (isApproximatelyEqual(ratio, 1.5f)) {//3:2
            findView(R.id.btn_3_2).setSelected(true);
        } else if (isApproximatelyEqual(ratio, 0.6f)) {//3:5
            findView(R.id.btn_3_5).setSelected(true);
        } else if (isApproximatelyEqual(ratio, 0.71428573f)) {//5:7
            findView(R.id.btn_5_7).setSelected(true);
        } else if (isApproximatelyEqual(ratio, 0.625f)) {//5:8
            findView(R.id.btn_5_8).setSelected(true);
        } else if (isApproximatelyEqual(ratio, 0f)) {//原始
            findView(R.id.btn_original).setSelected(true);
        } else {
            findView(R.id.btn_free).setSelected(true);
        }
    }

    /**
     * Delegates the tolerance of the comparison to TimeUtils.isEqual.
     */
    private boolean isApproximatelyEqual(float a, float b) {
        return TimeUtils.isEqual(a, b);
    }

    /**
     * Steps back from a deeper row to its level-two parent and shows it. States at or below 2 have
     * no deeper row to leave, so they return immediately.
     */
    public void cancelLevelThree() {
        Log.e(instanceTag, "onCancelThree: " + menuLevel + " " + menuState);
        if (menuState <= 2)
            return;
        menuLevel = 2;
        if (isPad) {
            clearCurrentMenuBackgrounds();
            hideActiveSubMenu();
            tabViewOne.setVisibility(View.VISIBLE);
            tabViewTwo.setVisibility(View.GONE);
        } else {
            tabImageOne.setVisibility(View.VISIBLE);
            tabImageTwo.setVisibility(View.GONE);
        }
        // Example: 57 returns to 5, 69 to 12, 58 and 64 to 9, 59 to 10, and the clip submenus
        // return to 1. Any other state keeps its value but is still re-shown.
        if (menuState == 51 || menuState == 52 || menuState == 67 || menuState == 53
                || menuState == 62 || menuState == 66 || menuState == 68) {
            menuState = 1;
        } else if (menuState == 56) {
            menuState = 2;
        } else if (menuState == 54 || menuState == 55 || menuState == 65) {
            menuState = 3;
        } else if (menuState == 57) {
            menuState = 5;
        } else if (menuState == 58) {
            menuState = 9;
        } else if (menuState == 59) {
            menuState = 10;
        } else if (menuState == 60) {
            menuState = 4;
        } else if (menuState == 61) {
            menuState = 6;
        } else if (menuState == 64) {
            menuState = 9;
        } else if (menuState == 69) {
            menuState = 12;
        } else if (menuState == 70) {
            menuState = 1;
        }
        refreshMenuVisibility();
    }

    /**
     * Only isVisible is used; it shows or hides the split button of the delete/copy row.
     */
    private void setSplit3Visible(boolean isEdit, boolean isVisible) {
        if (isVisible) {
            findView(R.id.btn_split3).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.btn_split3).setVisibility(View.GONE);
        }
    }

    /**
     * Back handling. An open ratio dialog is dismissed first; otherwise the tab view for the
     * current depth is tapped programmatically. The method returns -1 in every case.
     */
    @Override
    public int onBackPressed2() {
        // Dismissing drops the reference, so the next free tap builds a new dialog.
        Dialog dialog = proportionDialog;
        if (dialog != null && dialog.isShowing()) {
            proportionDialog.dismiss();
            proportionDialog = null;
            return -1;
        }
        // At level 1 the listener is cancelled directly. Levels 2 to 4 reuse onClick on the first,
        // second or third tab view.
        if (menuLevel == 1) {
            editListener.onCancel();
        } else if (menuLevel == 2) {
            if (isPad) {
                onClick(tabViewOne);
            } else {
                onClick(tabImageOne);
            }
        } else if (menuLevel == 3) {
            if (isPad) {
                onClick(tabViewTwo);
            } else {
                onClick(tabImageTwo);
            }
        } else if (menuLevel == 4) {
            if (isPad) {
                onClick(tabViewThree);
            } else {
                onClick(tabImageThree);
            }
        }
        return -1;
    }

    /**
     * Deeper filter row. It has no result because nothing follows it in the chain.
     */
    private void handleFilterClick(int viewId) {
        if (isPad) {
            clearFilterBackgrounds();
        }
        if (viewId == R.id.btn_new_filter_add) {//新增滤镜
            editListener.addFilter();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_new_filter_add)).setBackground(true);
        } else if (viewId == R.id.btn_new_adjust_add) {//新增调节
            editListener.addAdjust();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_new_adjust_add)).setBackground(true);
        } else if (viewId == R.id.btn_filter3) {//滤镜
            editListener.filterItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_filter3)).setBackground(true);
        } else if (viewId == R.id.btn_adjust3) {//调节
            editListener.adjustItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_adjust3)).setBackground(true);
        } else if (viewId == R.id.btn_filter3_level) {//层级
            editListener.showLevel();
        } else if (viewId == R.id.btn_filter3_delete) {//删除
            editListener.onDelete();
        } else if (viewId == R.id.btn_filter3_copy) {//复制
            editListener.copyItem();
        } else if (viewId == R.id.btn_filter3_split) {//分割
            editListener.splitItem();
        }
    }

    /**
     * Animation row: in, out and group each call their listener method and take the highlight on
     * pad.
     */
    private boolean handleAnimClick(int viewId) {
        if (isPad) {
            clearAnimBackgrounds();
        }
        if (viewId == R.id.btn_anim_in) {//入场动画
            editListener.addAnimIn();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_anim_in)).setBackground(true);
        } else if (viewId == R.id.btn_anim_out) {//出场动画
            editListener.addAnimOut();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_anim_out)).setBackground(true);
        } else if (viewId == R.id.btn_anim_group) {
            editListener.addAnimGroup();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_anim_group)).setBackground(true);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Starts video or image matting according to the edited media's type, then refreshes the
     * matting label so it reflects the new segment state.
     */
    private boolean handleMattingClick(int viewId) {
        if (viewId == R.id.btn_matting) {
            int editMode = host.getParamHandler().getEditMode();
            if (editMode == 1) {
                MediaObject mediaObject = host.getCurrentScene().getAllMedia().get(0);
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    editListener.mattingVideo();
                } else {
                    editListener.mattingImage();
                }
            } else if (editMode == 5) {
                if (collageInfo != null) {
                    MediaObject mediaObject = collageInfo.getMediaObject();
                    if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        editListener.mattingVideo();
                    } else {
                        editListener.mattingImage();
                    }
                }
            }
            // Also runs when edit mode 5 has no pip item bound and nothing was started.
            updateMattingLabel();
        } else if (viewId == R.id.btn_cutout) {
            editListener.cutoutItem();
            if (isPad)
                ((HorizontalEditMenuView) findView(R.id.btn_cutout)).setBackground(true);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Edit row. These buttons get no highlight and no clearing step.
     */
    private boolean handleEditClick(int viewId) {
        if (viewId == R.id.btn_edit_rotate) {//旋转
            editListener.rotateItem();
        } else if (viewId == R.id.btn_edit_mirror_h) {//水平镜像
            editListener.mirrorH();
        } else if (viewId == R.id.btn_edit_mirror_v) {//垂直镜像
            editListener.mirrorV();
        } else if (viewId == R.id.btn_edit_crop) {//裁剪
            editListener.cropItem();
        } else if (viewId == R.id.btn_edit_add_text) {//添加文字
            editListener.addText();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Receives the playback position from the host. The level button for the selected item is
     * enabled only while the position lies within that item's time range, and the button is chosen
     * by edit mode and item type.
     */
    @Override
    public void onGetPosition(int position) {
        PlayerControls player = host;
        if (player == null)
            return;
        int editMode = player.getParamHandler().getEditMode();
        // Edit modes not listed here, such as 1, change nothing. Items of unexpected types are
        // ignored too.
        if (editMode == 5) {
            CollageInfo info = editListener.getCollageInfo();
            if (info != null) {
                setEnabledByTime(findView(R.id.btn_pip_level), info, position);
            }
        } else if (editMode == 3) {
            Object current = editListener.getCurrent();
            if (current instanceof WordInfoExt) {
                setEnabledByTime(findView(R.id.btn_text_level), (WordInfoExt) current, position);
            } else if (current instanceof StickerInfo) {
                setEnabledByTime(findView(R.id.btn_sticker_level), (StickerInfo) current, position);
            }
        } else if (editMode == 3001) {
            Object current = editListener.getCurrent();
            if (current instanceof WordTemplateInfo) {
                setEnabledByTime(findView(R.id.btn_template_level), (WordTemplateInfo) current, position);
            }
        } else if (editMode == 6) {
            Object current = editListener.getCurrent();
            if (current instanceof ExtEffectInfo) {
                setEnabledByTime(findView(R.id.btn_effect_level), (ExtEffectInfo) current, position);
            } else if (current instanceof ParticleInfo) {
                setEnabledByTime(findView(R.id.btn_particle_level), (ParticleInfo) current, position);
            }
        } else if (editMode == 7) {
            Object current = editListener.getCurrent();
            if (current instanceof ExtEffectInfo) {
                setEnabledByTime(findView(R.id.btn_filter3_level), (ExtEffectInfo) current, position);
            }
        } else if (editMode == 12) {
            Object current = editListener.getCurrent();
            if (current instanceof DoodleInfo) {
                setEnabledByTime(findView(R.id.btn_level3), (DoodleInfo) current, position);
            } else if (current instanceof GraffitiInfo) {
                setEnabledByTime(findView(R.id.btn_level3), (GraffitiInfo) current, position);
            }
        } else if (editMode == 16) {
            Object current = editListener.getCurrent();
            if (current instanceof ParticleInfo) {
                setEnabledByTime(findView(R.id.btn_particle_level), (ParticleInfo) current, position);
            }
        }
    }

    /**
     * Both bounds are inclusive. Example: start 1000, end 3000 and time 3000 enable the button,
     * while time 3001 disables it.
     */
    private void setEnabledByTime(View view, IPip pip, int time) {
        view.setEnabled(pip.getStart() <= time && pip.getEnd() >= time);
    }

    /**
     * In edit mode 1 a refresh re-applies the clip buttons' enabled states and the volume icon.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        if (host.getParamHandler().getEditMode() == 1) {
            updateMediaButtons();
            updateVolumeIcon();
        }
    }
}
