/*
 * Composes a custom canvas from imported material templates over a background color and saves it
 * as a PNG. A MaterialDrawer holds the templates; editView draws it, and touchView handles
 * gestures on the same drawer, calling back so that editView redraws. canvasWidth and canvasHeight
 * set the aspect ratio of both views and the pixel size of the exported bitmap. Saving goes
 * through a storage permission check, which may first show an explanation dialog, and then renders
 * editView's content into an off-screen bitmap. A bottom panel slides in for the background menu,
 * and a back press slides it out.
 */
package com.dalmeren.material;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.component.CanvasSizeDialog;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.data.RequestCode;
import com.dalmeren.diyCanvas.DiyCanvasEditTouchView;
import com.dalmeren.diyCanvas.DiyCanvasView;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.subviews.SettingBackgroundView;
import com.dalmeren.ui.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valnero.animation.widget.material.MaterialDrawer;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import utils.BitmapFileUtils;
import utils.MediaScanUtils;
import app.util.ScreenUtils;

import app.util2.ToastUtils2;

import app.editor.model.MenuAction;

import callback.SettingChangedListener;

import rx.Observable;
import rx.Subscriber;

import org.greenrobot.eventbus.EventBus;

public class DiyCanvasActivity extends BaseActivity {
    /**
     * Host for the slide-in bottom panel. Its height is 200dp while shown and is set to 0 once the
     * hide animation ends.
     */
    protected LinearLayout menuContentLayout;

    private DiyCanvasView editView;
    private DiyCanvasEditTouchView touchView;
    /**
     * True from showMenuContent until hideMenuContentLayout starts. onBackPressed checks it to
     * close the panel first.
     */
    private boolean menuShowing = false;
    private MaterialDrawer drawer;
    /**
     * Pixel size of the exported image and the source of both views' aspect ratio. It starts
     * square at 1080 by 1080.
     */
    private int canvasWidth = 1080,
            canvasHeight = 1080;
    private RxPermissions permissions;

    @Keep
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, DiyCanvasActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_canvas);
        setTitleBar("DIY画布", this::onTitleBackClick)
                .setRightText("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkStoragePermission();
                    }
                });

        permissions = new RxPermissions(this);
    }

    @Override
    protected void initViews() {
        editView =findViewById(R.id.edit_view);
        touchView =findViewById(R.id.touch_view);

        LinearLayout ll = findViewById(R.id.menu_list_view);
        int childCount = ll.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = ll.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childView.getLayoutParams();
            // Each menu button gets one sixth of the screen width, so a 1080 px screen gives 180
            // px per button.
            params.width = ScreenUtils.getScreenWidth(this) * 1 / 6;
            childView.setLayoutParams(params);
        }

        // Applies the starting 1080:1080 ratio before any size dialog changes it.
        updateCanvasRatio();

        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSizeDialog();
            }
        });
        findViewById(R.id.menuBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackgroundMenu();
            }
        });

        findViewById(R.id.import_template).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importTemplate();

            }
        });

        menuContentLayout = findViewById(R.id.menuContentLayout);

        // editView and touchView share this drawer, so a gesture change made through touchView
        // only needs editView redrawn.
        drawer = new MaterialDrawer();
        editView.setData(drawer);
        touchView.bind(drawer, new DiyCanvasEditTouchView.TemplateListener() {
            @Override
            public void onSetTop(DiyCanvasEditTouchView view, MaterialTemplate template) {
                editView.postInvalidate();
            }

            @Override
            public void onEdit(DiyCanvasEditTouchView view, MaterialTemplate template) {
                Intent intent = new Intent(DiyCanvasActivity.this, TemplateEditActivity.class);
                // The touched template is passed to the edit screen as an extra under
                // "material_template".
                intent.putExtra("material_template", template);
                new StartActivityForResultAgent(DiyCanvasActivity.this).startActivityForResult2(intent, RequestCode.REQUEST_EDIT_MATERIAL_TEMPLATE, new StartActivityForResultAgent.Callback() {
                    @Override
                    public void onResult(Intent data) {

                    }
                });
            }

            @Override
            public void onDelete(DiyCanvasEditTouchView view, MaterialTemplate template) {
                editView.postInvalidate();
            }

            @Override
            public void onTransform(DiyCanvasEditTouchView view, MaterialTemplate template) {
                editView.postInvalidate();
            }
        });

    }

    private void importTemplate() {

        MediaSelector mediaSelector = new MediaSelector(this);
        mediaSelector.selectMaterialTemplate(new MediaSelector.MaterialTemplateCallback() {
            @Override
            public void onTemplateCaptured(MaterialTemplate template) {
                // Imported templates start at half scale before they are added to the drawer.
                template.setScale(0.5f);
                addTemplate(template);
            }
        });
    }

    /**
     * Does nothing until initViews has created the drawer. Both views are invalidated because both
     * depend on the drawer's templates.
     */
    public void addTemplate(MaterialTemplate template) {
        if (drawer != null) {
            drawer.addMaterialTemplate(this, template);
            editView.postInvalidate();
            touchView.postInvalidate();
        }
    }

    private static void onPermissionError(Throwable throwable) throws Exception {
    }

    /**
     * If both permissions are already held it still goes through request, which then reports
     * granted and starts the save. Otherwise an explanation dialog runs first, and only its
     * confirm button continues.
     */
    private void checkStoragePermission() {
        if (permissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && permissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestStoragePermission();
        } else {
            showPermissionDialog("存储权限使用说明",
                    "为实现素材导入/导出，提供图像、音频、视频剪辑制作功能，应用需要获取存储空间权限。点击\"确定\"后请设置或同意权限申请",
                    new PromptDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            dialog.dismiss();
                            if (confirm) {
                                requestStoragePermission();
                            }
                        }

                    });
        }
    }

    private void requestStoragePermission() {

        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> onPermissionResult(granted), throwable -> onPermissionError(throwable));
    }

    /**
     * A refusal opens the app settings screen instead of saving.
     */
    private void onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            saveBitmap();
        } else {
            startAppSettingIntentActivity(activity);
        }
    }

    /**
     * The progress dialog is shown before rendering, and both onError and onNext dismiss it.
     */
    private void saveBitmap() {
        showProgressDialog(false, "图片导出中，请稍后...");

        ObservableDecorator.decorate(Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // The file name is the current time in milliseconds plus ".png".
                String path = FileManager.get().getOutVideoPath(System.currentTimeMillis() + ".png");
                // The bitmap uses canvasWidth by canvasHeight, so the export resolution follows
                // the chosen canvas size, not the on-screen size of the views.
                Bitmap bitmap = Bitmap.createBitmap(canvasWidth,
                        canvasHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                editView.drawContent(canvas);
                boolean success = BitmapFileUtils.saveBitmap(path, bitmap);
                MediaScanUtils.scanFile(DiyCanvasActivity.this, path);
                if (!success) {
                    subscriber.onError(null);
                } else {
                    subscriber.onNext(path);
                }
            }
        })).subscribe(new Subscriber() {

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ToastUtils2.showShort(activity, "保存失败，请退出后重试");
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(Object o) {
                String path = (String) o;
                dismissProgressDialog();
                // Posts a save-success event on the default EventBus for other subscribers.
                EventBus.getDefault().post(new MessageEvent(MessageEvent.SAVE_SUCCESS));
                ToastUtils2.showShort(activity, "保存成功，请到图库里查看！");
            }
        });
    }

    private void onTitleBackClick(View view) {
        onBackPressed();
    }

    DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Back first closes an open panel. Only when no panel is showing does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (menuShowing) {
            hideMenuContentLayout();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both views get the same ratio string, such as "1080:1920", so the touch layer covers the
     * same area as the drawn canvas.
     */
    private void updateCanvasRatio() {
        ConstraintLayout.LayoutParams params= (ConstraintLayout.LayoutParams) editView.getLayoutParams();
        params.dimensionRatio =canvasWidth+":"+canvasHeight;
        editView.setLayoutParams(params);

        params= (ConstraintLayout.LayoutParams) touchView.getLayoutParams();
        params.dimensionRatio =canvasWidth+":"+canvasHeight;
        touchView.setLayoutParams(params);
    }

    private void showSizeDialog() {
        CanvasSizeDialog sizeDialog = new CanvasSizeDialog(this);
        sizeDialog.setCancelable(false);
        sizeDialog.setCanvasSize(canvasWidth, canvasHeight);
        sizeDialog.setSizeListener(new CanvasSizeDialog.SizeSelectListener() {
            @Override
            public void onSizeSelected(int[] size) {
                // A null result leaves the size as it was. Otherwise the new size updates both
                // views' ratio.
                if(size != null) {
                    canvasWidth = size[0];
                    canvasHeight = size[1];
                    updateCanvasRatio();
                }
            }
        });
        sizeDialog.show();
    }

    @Override
    protected void showMenuContent(View view) {
        menuShowing = true;
        int h = ScreenUtils.dp2px(this,200);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
        params2.height = h;
        menuContentLayout.setLayoutParams(params2);

        menuContentLayout.setTranslationY(h);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        menuContentLayout.removeAllViews();
        menuContentLayout.addView(view, params);

        Animator animator0 = ObjectAnimator.ofFloat(menuContentLayout, "translationY", h, 0);
        animator0.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuContentLayout.setTranslationY(0);
            }
        });

        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(300);
        animSet.playTogether(animator0);
        animSet.start();
    }

    @Override
    protected void hideMenuContentLayout() {
        // An empty panel means nothing is showing, so there is nothing to animate.
        if (menuContentLayout.getChildCount() == 0) {
            return;
        }
        menuShowing = false;
        int h = menuContentLayout.getHeight();
        Animator animator0 = ObjectAnimator.ofFloat(menuContentLayout, "translationY", 0, h);
        animator0.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // If showMenuContent ran during this animation, its new content must stay, so the
                // cleanup is skipped.
                if (menuShowing) {
                    return;
                }
                menuContentLayout.removeAllViews();

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuContentLayout.getLayoutParams();
                // Height 0 collapses the panel so it takes no space in the layout.
                params.height = 0;
                menuContentLayout.setLayoutParams(params);
            }
        });

        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(300);
        animSet.playTogether(animator0);
        animSet.start();
    }

    // 背景
    private void showBackgroundMenu() {
        // Property -1 closes the panel, 7 applies the chosen color string to editView, and any
        // other property is ignored.
        SettingBackgroundView view = new SettingBackgroundView(this);
        view.setUpForColorBg(new SettingChangedListener() {
            @Override
            public void onSettingChanged(int property, Object obj) {
                int id = property;
                switch (id) {
                    case -1:
                        hideMenuContentLayout();
                        break;
                    case 7:
                        String color =((MenuAction)obj).getValue();
                        editView.setBgColor(color);
                        break;
                    default:
                        break;
                }

            }
        });
        showMenuContent(view);

    }
}
