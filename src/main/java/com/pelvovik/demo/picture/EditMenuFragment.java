/*
 * Builds a picture editing menu of twelve buttons in three groups and spaces each group evenly
 * across the screen width. onCreateView reads the edge margin and the screen width, makes this
 * fragment the click listener for every button, applies the starting visibility through
 * selectMenu, and then sets left margins for each group. Each click becomes one MenuActionListener
 * call, so taps do nothing until the host registers a listener with setActionListener. menuIndex
 * is set through resetMenu and setMenuIndex and read through getMenuIndex.
 */
package com.pelvovik.demo.picture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.vecore.base.lib.utils.CoreUtils;

public class EditMenuFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Starts at 0 and is passed to selectMenu when the view is created.
     */
    private int menuIndex = 0;
    private int edgeMargin = 0;
    /**
     * Smallest gap between buttons, in pixels, used when the screen is too narrow for the computed
     * spacing.
     */
    private int minMargin = 4;
    private MenuActionListener actionListener;

    /**
     * Display width in pixels, read in onCreateView; the margin methods share it out among the
     * buttons.
     */
    private int screenWidth;

    public static EditMenuFragment newInstance() {
        return new EditMenuFragment();
    }

    /**
     * Leaves only the six top-row buttons visible (reset, both mirrors, rotate, scale and
     * background) and hides cancel, the two menu entries, and doodle, text and sticker.
     */
    private void initMenuState() {
        setViewShown(R.id.rb_cancel, false);
        setViewShown(R.id.rb_menu_crop, false);
        setViewShown(R.id.rb_menu_doodle, false);
        setViewShown(R.id.rb_reset, true);
        setViewShown(R.id.rb_mirror_h, true);
        setViewShown(R.id.rb_mirror_v, true);
        setViewShown(R.id.rb_rotate, true);
        setViewShown(R.id.rb_scale, true);
        setViewShown(R.id.rb_background, true);
        setViewShown(R.id.rb_doodle, false);
        setViewShown(R.id.rb_text, false);
        setViewShown(R.id.rb_sticker, false);
    }

    /**
     * All buttons share this fragment as their listener, and onClick tells them apart by view id.
     */
    private void bindClickListeners() {
        findView(R.id.rb_cancel).setOnClickListener(this);
        findView(R.id.rb_menu_crop).setOnClickListener(this);
        findView(R.id.rb_menu_doodle).setOnClickListener(this);
        findView(R.id.rb_reset).setOnClickListener(this);
        findView(R.id.rb_mirror_h).setOnClickListener(this);
        findView(R.id.rb_mirror_v).setOnClickListener(this);
        findView(R.id.rb_rotate).setOnClickListener(this);
        findView(R.id.rb_scale).setOnClickListener(this);
        findView(R.id.rb_background).setOnClickListener(this);
        findView(R.id.rb_doodle).setOnClickListener(this);
        findView(R.id.rb_text).setOnClickListener(this);
        findView(R.id.rb_sticker).setOnClickListener(this);
    }

    /**
     * measure(0, 0) passes an UNSPECIFIED MeasureSpec, so the reset button reports its natural
     * width without a layout pass, and all six buttons are taken to be that wide. Six buttons
     * leave seven gaps: with screenWidth 1080 and width 120, size is 720 and expect is 360 / 7 =
     * 51. On a screen too narrow, expect turns negative and is raised to minMargin.
     */
    private void applyTopRowMargins() {
        findView(R.id.rb_reset).measure(0, 0);
        int width = findView(R.id.rb_reset).getMeasuredWidth();

        int size = width * 6;
        int expect = (screenWidth - size) / 7;

        int lrMargin;
        lrMargin = Math.max(minMargin, expect);
        // The first button sits at least edgeMargin from the left edge: with edgeMargin 120 and
        // lrMargin 51 it gets 120. Only left margins are set, so the gap after the last button is
        // whatever width is left.
        int firstMargin = Math.max(lrMargin, edgeMargin);

        // This cast requires each button's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findView(R.id.rb_reset).getLayoutParams();
        params.setMargins(firstMargin, 0, 0, 0);
        findView(R.id.rb_reset).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) findView(R.id.rb_mirror_h).getLayoutParams();
        params.setMargins(lrMargin, 0, 0, 0);
        findView(R.id.rb_mirror_h).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) findView(R.id.rb_mirror_v).getLayoutParams();
        params.setMargins(lrMargin, 0, 0, 0);
        findView(R.id.rb_mirror_v).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) findView(R.id.rb_rotate).getLayoutParams();
        params.setMargins(lrMargin, 0, 0, 0);
        findView(R.id.rb_rotate).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) findView(R.id.rb_scale).getLayoutParams();
        params.setMargins(lrMargin, 0, 0, 0);
        findView(R.id.rb_scale).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) findView(R.id.rb_background).getLayoutParams();
        params.setMargins(lrMargin, 0, 0, 0);
        findView(R.id.rb_background).setLayoutParams(params);
    }

    /**
     * Same spacing for three buttons over four gaps: width 200 on a 1080 pixel screen gives (1080
     * - 600) / 4 = 120.
     */
    private void applyDoodleRowMargins() {
        findView(R.id.rb_doodle).measure(0, 0);
        int width = findView(R.id.rb_doodle).getMeasuredWidth();

        int size = width * 3;
        int expect = (screenWidth - size) / 4;

        int lrMargin;
        lrMargin = Math.max(minMargin, expect);
        // only the first item gets at least the edge margin
        int firstMargin = Math.max(lrMargin, edgeMargin);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findView(R.id.rb_doodle).getLayoutParams();
        params.setMargins(firstMargin, 0, 0, 0);
        findView(R.id.rb_doodle).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) findView(R.id.rb_text).getLayoutParams();
        params.setMargins(lrMargin, 0, 0, 0);
        findView(R.id.rb_text).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) findView(R.id.rb_sticker).getLayoutParams();
        params.setMargins(lrMargin, 0, 0, 0);
        findView(R.id.rb_sticker).setLayoutParams(params);
    }

    /**
     * Two buttons over three gaps: width 300 on a 1080 pixel screen gives (1080 - 600) / 3 = 160.
     */
    private void applyMenuRowMargins() {
        findView(R.id.rb_menu_crop).measure(0, 0);
        int width = findView(R.id.rb_menu_crop).getMeasuredWidth();

        int size = width * 2;
        int expect = (screenWidth - size) / 3;

        int lrMargin;
        lrMargin = Math.max(minMargin, expect);
        // only the first item gets at least the edge margin
        int firstMargin = Math.max(lrMargin, edgeMargin);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findView(R.id.rb_menu_crop).getLayoutParams();
        params.setMargins(firstMargin, 0, 0, 0);
        findView(R.id.rb_menu_crop).setLayoutParams(params);

        params = (LinearLayout.LayoutParams) findView(R.id.rb_menu_doodle).getLayoutParams();
        params.setMargins(lrMargin, 0, 0, 0);
        findView(R.id.rb_menu_doodle).setLayoutParams(params);
    }

    /**
     * Sets menuIndex back to 0 and applies the starting visibility again.
     */
    public void resetMenu() {
        menuIndex = 0;
        selectMenu(menuIndex);
    }

    public void selectMenu(int index) {
        initMenuState();
    }

    /**
     * Only stores the index; nothing on screen changes until selectMenu runs again, for example
     * from onCreateView.
     */
    public void setMenuIndex(int index) {
        this.menuIndex = index;
    }

    /**
     * Until this is called, onClick ignores every tap.
     */
    public void setActionListener(@NonNull MenuActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void onClick(View v) {
        int rbId = v.getId();

        if (actionListener != null && menuIndex != rbId) {

            // Crop and menu doodle update the visible buttons through selectMenu before telling
            // the listener; the other buttons only tell the listener.
            if (rbId == R.id.rb_cancel) {
                actionListener.onCancel();
            } else if (rbId == R.id.rb_menu_crop) {// crop
                selectMenu(1);
                actionListener.onCropMenu();
            } else if (rbId == R.id.rb_menu_doodle) {// menu doodle
                selectMenu(2);
                actionListener.onDoodleMenu();
            } else if (rbId == R.id.rb_reset) {// reset
                actionListener.onResetClick();
            } else if (rbId == R.id.rb_mirror_h) {// mirror h
                actionListener.onMirrorHorizontal();
            } else if (rbId == R.id.rb_mirror_v) {// mirror v
                actionListener.onMirrorVertical();
            } else if (rbId == R.id.rb_rotate) {// rotate
                actionListener.onRotateClick();
            } else if (rbId == R.id.rb_scale) {// scale
                actionListener.onScaleClick();
            } else if (rbId == R.id.rb_background) {// background
                actionListener.onBackgroundClick();
            } else if (rbId == R.id.rb_doodle) {// doodle
                actionListener.onDoodleClick();
            } else if (rbId == R.id.rb_text) {// text
                actionListener.onTextClick();
            } else if (rbId == R.id.rb_sticker) {// sticker
                actionListener.onStickerClick();
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_menu, container, false);
        // Both values must be set here, before the margin methods read them; until then they are
        // 0.
        edgeMargin = CoreUtils.dip2px(getContext(), 40.0F);
        screenWidth = CoreUtils.getMetrics(getContext()).widthPixels;
        bindClickListeners();
        selectMenu(menuIndex);
        applyTopRowMargins();
        applyDoodleRowMargins();
        applyMenuRowMargins();
        return rootView;
    }

    public int getMenuIndex() {
        return menuIndex;
    }


    /**
     * Host callbacks, one for each of the twelve buttons, called from onClick on the main thread.
     */
    public interface MenuActionListener {

        void onCancel();

        void onCropMenu();

        void onDoodleMenu();

        void onResetClick();

        void onMirrorHorizontal();

        void onMirrorVertical();

        void onRotateClick();

        void onScaleClick();

        void onBackgroundClick();

        void onDoodleClick();

        void onTextClick();

        void onStickerClick();
    }


}
