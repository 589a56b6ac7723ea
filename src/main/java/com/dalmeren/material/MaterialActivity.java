/*
 * Previews a material template in an edit area and lets the user change the area's aspect ratio
 * from a bottom panel. start() packs a new AV into the launch intent, and initViews() reads it
 * back before the first applyAspectRatio(), so the view lookups and the AV extra must come before
 * that call. The title bar's ratio entry calls showScaleMenu(), which puts a SettingScaleView into
 * the panel via showMenuContent(). The view's callbacks write the chosen index into av and reapply
 * the ratio, or close the panel through hideMenuContentLayout(). A separate button runs
 * exportDonghuaFiles(), which copies and renumbers files on external storage and logs matching
 * SQL.
 */
package com.dalmeren.material;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.editor.model.MenuAction;
import app.util.ScreenUtils;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.ResolutionListener;
import com.dalmeren.component.TitleBuilder;
import com.dalmeren.component.VideoQualityDialog;
import com.dalmeren.story.bgTemplate.BannerBgTemplate;
import com.dalmeren.story.bgTemplate.BaseBgTemplate;
import com.dalmeren.story.bgTemplate.BiliBiliBgTemplate;
import com.dalmeren.story.bgTemplate.CardBgTemplate;
import com.dalmeren.story.bgTemplate.CutSentenceRhythmBgTemplate;
import com.dalmeren.story.bgTemplate.CutSentenceSignLineBgTemplate;
import com.dalmeren.story.bgTemplate.CutSentenceTopShowBgTemplate;
import com.dalmeren.story.bgTemplate.EnglishStudyBgTemplate;
import com.dalmeren.story.bgTemplate.FlowerColorBagBgTemplate;
import com.dalmeren.story.bgTemplate.FlowerLongTextBgTemplate;
import com.dalmeren.story.bgTemplate.FlowerOneLineBgTemplate;
import com.dalmeren.story.bgTemplate.FrameBgTemplate;
import com.dalmeren.story.bgTemplate.GridBgTemplate;
import com.dalmeren.story.bgTemplate.KeyboardSlapBgTemplate;
import com.dalmeren.story.bgTemplate.LabelBgTemplate;
import com.dalmeren.story.bgTemplate.LyricSyncBgTemplate;
import com.dalmeren.story.bgTemplate.PanelBgTemplate;
import com.dalmeren.story.bgTemplate.PlainBgTemplate;
import com.dalmeren.story.bgTemplate.ReadAloudBgTemplate;
import com.dalmeren.story.bgTemplate.RecitationBgTemplate;
import com.dalmeren.story.bgTemplate.SpeedReadingBgTemplate;
import com.dalmeren.story.bgTemplate.StoryTitleBgTemplate;
import com.dalmeren.story.bgTemplate.StripBgTemplate;
import com.dalmeren.story.bgTemplate.TwoLineBgTemplate;
import com.dalmeren.story.bgTemplate.VocabularyBgTemplate;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.subviews.SettingScaleFragment;
import com.dalmeren.subtitles.subviews.SettingScaleView;
import com.dalmeren.ui.R;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;
import com.valnero.animation.widget.material.MaterialEditView;
import callback.SettingChangedListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen for previewing a material template in an edit area at the ratio picked in its ratio menu,
 * which slides up from the bottom, and a helper that renames animation files for export.
 */
public class MaterialActivity extends BaseActivity {

    /**
     * Edit area whose ConstraintLayout dimensionRatio is rewritten by applyAspectRatio() each time
     * the scale index changes.
     */
    private MaterialEditView editView;

    /**
     * Model received through the "av" extra; its scale index is the only part of it that this
     * screen reads and writes.
     */
    private AV av;
    /**
     * Bottom panel container: 200dp tall while a menu is shown, height 0 after hiding, and its
     * children are replaced for each menu.
     */
    private LinearLayout menuContentLayout;
    /**
     * Set true when the show animation starts and false when hiding starts, before that animation
     * ends.
     */
    private boolean isMenuShowing = false;


    /**
     * 启动素材模板界面
     */
    @Keep
    public static void start(Activity context, boolean isTextDraft) {
        // A fresh AV is built for each launch and sent under the key "av", which initViews() must
        // read with the same key.
        AV av = new AV();
        av.setScaleIndex(2);
        av.setType(12);
        //跳转到MaterialActivity
        Intent intent = new Intent(context, MaterialActivity.class);
        intent.putExtra("av", av);
        intent.putExtra("isDraft", isTextDraft);
        context.startActivity(intent);
    }

    //所有背景模板
    BaseBgTemplate[] templates = {
            new CutSentenceTopShowBgTemplate(),
            new BiliBiliBgTemplate(),
            new FlowerOneLineBgTemplate(),
            new FlowerLongTextBgTemplate(),
            new FlowerColorBagBgTemplate(),
            new CutSentenceSignLineBgTemplate(),
            new CutSentenceRhythmBgTemplate(),
            new StoryTitleBgTemplate(),
            new EnglishStudyBgTemplate(),
            new PlainBgTemplate(),
            new FrameBgTemplate(),
            new CardBgTemplate(),
            new BannerBgTemplate(),
            new PanelBgTemplate(),
            new StripBgTemplate(),
            new SpeedReadingBgTemplate(),
            new LyricSyncBgTemplate(),
            new ReadAloudBgTemplate(),
            new RecitationBgTemplate(),
            new GridBgTemplate(),
            new LabelBgTemplate(),
            new TwoLineBgTemplate(),
            new KeyboardSlapBgTemplate(),
            new VocabularyBgTemplate(),
    };

    /**
     * 编辑区域的长宽比跟随比例序号，无比例时为9:16
     */
    private void applyAspectRatio() {
        // A positive ratio is written as its decimal string, for example 1.0 gives "1.0"; zero or
        // a negative value falls back to the string "9:16".
        float ratio = SettingScaleFragment.getRatioForIndex(av.getScaleIndex());
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) editView.getLayoutParams();
        layoutParams.dimensionRatio = ratio > 0 ? String.valueOf(ratio) : 9 + ":" + 16;
        // Reassigning the params is what makes the changed ratio take effect.
        editView.setLayoutParams(layoutParams);
        // A Handler created here uses the calling thread's looper, so the redraw runs on the UI
        // thread one second after the ratio is changed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editView.postInvalidate();//重刷视图
            }
        }, 1000);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews() looks up views in this layout, so it only works once this content view has
        // been set.
        setContentView(R.layout.activity_material);
    }

    @Override
    protected void initViews() {
        //标题区域
        setTitleBar("素材模板", v -> onBackPressed()).setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a resolution in the quality dialog opens a progress dialog that starts
                // at 0%.
                new VideoQualityDialog(MaterialActivity.this, true, new ResolutionListener() {
                    @Override
                    public void onResolutionSelected(int resolution, int resolutionIndex) {
                        showProgressDialog(false, "视频合成中，进度0%");
                    }
                }).show();
            }
        }).setRightText2Color(getResources().getColor(R.color.colorAccent)).setLeftText1("比例", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showScaleMenu();
            }
        }).setLeftText1Color(getResources().getColor(R.color.colorAccent));
        // These lookups must succeed before applyAspectRatio(), which casts the edit view's params
        // to ConstraintLayout params.
        editView = findViewById(R.id.edit_view);
        menuContentLayout = findViewById(R.id.menuContentLayout);
        //父页面参数
        av = (AV) getIntent().getSerializableExtra("av");

        // Needs both editView and av, so it has to stay after the lookups and the intent read.
        applyAspectRatio();

        findViewById(R.id.create_icons).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Numbering starts at 2399, the files come from the folder for category "大侠", and
                // the animation files use the webp extension.
                exportDonghuaFiles(2399, "大侠", "webp");
            }
        });


    }


    /**
     * For each name in src ending in "png", copies base.png and base.ext into dest as
     * donghua<n>.png and donghua<n>.ext, where n = start + index. It also builds one INSERT per
     * file. Example: start 2399 with a.png then b.png gives donghua2399 and donghua2400.
     * File.list() has no guaranteed order, so which file gets which number follows the listing
     * order.
     */
    private void  exportDonghuaFiles(int start,String categoryTitle,String ext)   {

        String path="/sdcard/material/"+categoryTitle+"/src/";//原始动画图片目录
        String destPath="/sdcard/material/"+categoryTitle+"/dest/";//要导出的文件路径
        // mkdirs also creates missing parents, so the dest folder exists before any copy.
        if(!new File(destPath).exists()){
            new File(destPath).mkdirs();
        }

        File file=new File(path);

        // list() returns null when the folder is missing or unreadable. The dest folder has
        // already been created by then.
        String [] list=file.list();
        //原始目录不存在时没有可导出的文件
        if(list==null){
            return;
        }


        ArrayList<String> pngList=new ArrayList<>();

        for(int i=0;i<list.length;i++){
            String cover=list[i];
            // The test is case-sensitive and checks only the last three letters, without the dot.
            if(cover.endsWith("png")){
                pngList.add(cover);
            }
        }




        String sql="";
        //把文件按序号改名为donghua序号,并拼出导入的SQL
        for(int i=0;i<pngList.size();i++){

            String sourcePng=pngList.get(i);
            // Strips everything from the last dot on, e.g. "hero.png" becomes "hero"; both source
            // paths are rebuilt from this base.
            String sourceTitlePng=sourcePng.substring(0,sourcePng.lastIndexOf("."));

            File srcImg=new File(path+sourceTitlePng+".png");
            // The animation file is expected next to the png, with the same base name and the
            // given extension.
            File srcAnim=new File(path+sourceTitlePng+"."+ext);



            // Sequence number for this pair, taken from its position in the filtered list plus the
            // start value.
            String destMontudaNo=(i+start)+"";

            String donghPng="donghua"+destMontudaNo+".png";
            String donghGif="donghua"+destMontudaNo+"."+ext;

            File destImg=new File(destPath+donghPng);
            File destAnim=new File(destPath+donghGif);


            LanSongFileUtil.copyFile(srcImg, destImg);
            LanSongFileUtil.copyFile(srcAnim, destAnim);


            // Each value is wrapped in double quotes. The title is the source base name, the
            // category is the parameter, and the two URLs are a fixed prefix plus the new dest
            // file names.
            String title= "\""+sourceTitlePng+"\"";
            String coverUrl="\"https://cdn.example/"+donghPng+"\"";
            String gifUrl="\"https://cdn.example/"+donghGif+"\"";
            String category="\""+categoryTitle+"\"";

            // The id is NULL and use_count is '0'. Statements are joined back to back, separated
            // only by their own semicolons.
            sql+= "INSERT INTO `donghua` (`id`, `title`, `url`, `cover`, `category`, `use_count`) VALUES (NULL, "+title+", "+gifUrl+", "+coverUrl+", "+category+", '0');";

        }
        // The SQL is only logged; with no png files it logs an empty string.
        Log.d("MaterialActivity", sql);


    }









    /**
     * 显示比例菜单
     */
    private void showScaleMenu() {
        // Clears any previous panel content before building the ratio view.
        menuContentLayout.removeAllViews();
        SettingScaleView settingView = new SettingScaleView(this);
        // Events: -1 closes the panel; 42 carries a MenuAction whose value is the new scale index.
        settingView.setUp(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int eventType, Object obj) {
                //-1: 关闭面板, 42: 比例改变
                if (eventType == -1) {
                    hideMenuContentLayout();// 关闭选择面板
                } else if (eventType == 42) {
                    // The action's value must be a numeric string, or parseInt throws
                    // NumberFormatException.
                    int scale = Integer.parseInt(((MenuAction) obj).getValue());
                    av.setScaleIndex(scale);
                    // The ratio updates while the panel stays open, so the user sees each choice
                    // at once.
                    applyAspectRatio();
                }
            }
        });
        // Starts the view on the ratio that is currently applied.
        settingView.setScaleIndex(av.getScaleIndex());
        showMenuContent(settingView);
    }

    /**
     * 展示一个菜单项的View
     */
    @Override
    protected void showMenuContent(View view) {
        isMenuShowing = true;
        // 200dp converted to pixels; used both as the panel height and as the starting slide
        // offset.
        int maxHeight = ScreenUtils.dp2px(this, 200);//设置高度为200dp
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
        params.height = maxHeight;
        menuContentLayout.setLayoutParams(params);
        // Shifts the panel down by its own height so it starts just out of view, then slides up to
        // 0.
        menuContentLayout.setTranslationY(maxHeight);
        // The menu view fills the panel's width at the same fixed height.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight);
        menuContentLayout.removeAllViews();
        menuContentLayout.addView(view, params);
        Animator animator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", maxHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Pins the final offset at exactly 0 once the 300ms slide is done.
                menuContentLayout.setTranslationY(0);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(animator);
        animatorSet.start();
    }


    /**
     * 隐藏菜单项的菜单
     */
    @Override
    protected void hideMenuContentLayout() {
        // With no children the panel is already hidden, so repeated close events do nothing.
        if (menuContentLayout.getChildCount() == 0) {
            return;
        }
        isMenuShowing = false;
        // Uses the panel's current laid-out height as the slide distance instead of the 200dp
        // constant.
        final int maxHeight = menuContentLayout.getHeight();
        Animator animator = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0, maxHeight);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Emptying the panel here is what makes the check at the top return early on the
                // next close.
                menuContentLayout.removeAllViews();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
                params.height = 0;
                menuContentLayout.setLayoutParams(params);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(animator);
        animatorSet.start();
    }
}
