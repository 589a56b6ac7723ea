/*
 * Hosts a picture-cutout editor. The user picks an image through MediaSelector, hands it to
 * CutoutPictureEditView, and once it is accepted the add-picture placeholder is replaced by the
 * editor. initViews sizes the bottom menu row and fixes the edit area's aspect ratio. The
 * hand-tool button builds a CutoutHandToolBar and slides it up into menuContentLayout through
 * showMenuContent4. The toolbar's callbacks push the chosen tool id into the edit view, then
 * hideMenuContentLayout slides the panel back down and empties it. The two slide animations share
 * menuContentLayout's height and translationY as their only state.
 */
package com.dalmeren.subtitles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.ScreenUtils;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.subtitles.cutout.CutoutHandToolBar;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.ui.R;
import com.valnero.animation.widget.cutoutpicture.CutoutPictureEditView;

import java.io.File;

public class CutoutPictureActivity extends BaseActivity {

    private CutoutPictureEditView editView;
    private View addPicContainer;
    private View addPicButton;
    private LinearLayout menuContentLayout;

    @Keep
    public static void start(Activity activity,  boolean isDraft) {
        AV av = new AV();
        av.setType(7);
        Intent intent = new Intent(activity, CutoutPictureActivity.class);
        intent.putExtra("av", av);
        intent.putExtra("isDraft", isDraft);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout_picture);
    }

    @Override
    protected void initViews() {
        setTitleBar("智能抠图", v -> onBackPressed())
                .setRightText("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setLeftText1Color(getResources().getColor(R.color.colorAccent))
        ;
        LinearLayout menuListView = findViewById(R.id.menu_list_view);
        int childCount = menuListView.getChildCount();
        // Each child of the menu row gets one fifth of the screen width, so a 1080 px wide screen
        // gives 216 px per item. The cast requires the children to sit directly in a LinearLayout.
        for (int i = 0; i < childCount; i++) {
            View view = menuListView.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = ScreenUtils.getScreenWidth(this) / 5;
            view.setLayoutParams(layoutParams);
        }
        editView = findViewById(R.id.edit_view);
        addPicContainer = findViewById(R.id.add_pic_container);
        addPicButton = findViewById(R.id.add_pic);

        applyEditRatio();
        addPicButton.setOnClickListener(new View.OnClickListener() {
            private void showSelectedImage(String path) {
                // The path must be non-empty and point to an existing file; otherwise a toast asks
                // the user to pick a picture and the placeholder stays.
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    // A false return from setPicPath means the image was rejected. The user sees a
                    // format toast and the editor stays hidden.
                    if(!editView.setPicPath(path)) {
                        Toast.makeText(CutoutPictureActivity.this, "图片格式不支持", Toast.LENGTH_SHORT).show();
                    } else {
                        editView.setVisibility(View.VISIBLE);
                        addPicContainer.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(CutoutPictureActivity.this, "请选择一张图片", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onClick(View v) {
                // A new MediaSelector is created on every click, and the chosen path arrives
                // asynchronously through the callback.
                new MediaSelector(CutoutPictureActivity.this)
                        .selectImage(path -> showSelectedImage(path));
            }
        });
        findViewById(R.id.cut_out_hand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHandTool();
            }
        });
        menuContentLayout = findViewById(R.id.menuContentLayout);
    }

    private void applyEditRatio(){
        View view = findViewById(R.id.edit_layout);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        // The ratio string is "9:16" (width:height), so a 1080 px wide edit area is 1920 px tall
        // when the layout leaves one side to the constraint.
        layoutParams.dimensionRatio = 9 + ":" + 16;
        view.setLayoutParams(layoutParams);
    }

    private void showHandTool(){
        // Clears any panel that is already open before building a new toolbar.
        menuContentLayout.removeAllViews();
        CutoutHandToolBar toolBar = new CutoutHandToolBar(this);
        toolBar.setOperateListener(new CutoutHandToolBar.OperateListener() {
            @Override
            public void onFinish(int toolId) {
                // Only tool ids 0, 1 and 2 reach the edit view; any other id just closes the
                // panel.
                if(toolId ==  0){
                    editView.setToolId(0);
                } else if(toolId ==   1) {
                    editView.setToolId(1);
                } else if(toolId ==   2) {
                    editView.setToolId(2);
                }
                hideMenuContentLayout();
            }

            @Override
            public void onClose() {
                hideMenuContentLayout();
            }
        });

        // The toolbar panel is 60 dp tall.
        showMenuContent4(toolBar, 60);
    }

    @Override
    protected void hideMenuContentLayout() {
        // With nothing shown there is nothing to slide away, so the animation and the height reset
        // are skipped.
        if (menuContentLayout.getChildCount() == 0) {
            return;
        }
        int height = menuContentLayout.getHeight();
        // Slides the panel from its resting place down by its own current height, moving it fully
        // out of view.
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0, height);
        translationYAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the panel is off-screen, its content is removed and its height set to 0, so
                // it takes no layout space. translationY stays at the old height until
                // showMenuContent4 resets it.
                menuContentLayout.removeAllViews();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
                layoutParams.height = 0;
                menuContentLayout.setLayoutParams(layoutParams);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(translationYAnimator);
        animatorSet.start();
    }

    private void showMenuContent4(final View view, int heightDp) {
        // The dp value is turned into pixels. The panel height and its starting translationY both
        // get that value, so the panel starts exactly one panel-height below its resting spot.
        int height = ScreenUtils.dp2px(this, heightDp);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
        layoutParams.height = height;
        menuContentLayout.setLayoutParams(layoutParams);
        menuContentLayout.setTranslationY(height);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Any earlier content is dropped so the panel only ever holds the new view, laid out at
        // full width and the same pixel height.
        menuContentLayout.removeAllViews();
        menuContentLayout.addView(view, params);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", height, 0);
        translationYAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Pins translationY to 0 at the end so the panel rests fully visible.
                menuContentLayout.setTranslationY(0);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(translationYAnimator);
        animatorSet.start();
    }
}
