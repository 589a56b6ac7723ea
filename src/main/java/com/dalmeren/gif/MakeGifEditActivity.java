/*
 * Turns the images in the shared static ImageStore list into an editable GIF. Each image gets a
 * CropImageView, and one is shown at a time. Three menu buttons slide up a panel for picking the
 * image, the output resolution or the speed, and menuShowing tracks whether a panel is open. The
 * title-bar button first runs previewGif(), which crops and scales every frame, encodes them into
 * a temp file and plays it. After that its label reads save, and the next tap copies the temp file
 * into the public Pictures folder. Leaving the screen clears the shared list.
 */
package com.dalmeren.gif;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import data.ImageStore;

import utils.BitmapFileUtils;
import com.dalrivio.publik.utils.FileUtils2;
import app.util.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.gif.subview.CropImageView;
import com.dalmeren.gif.subview.SettingImageEditView;
import com.dalmeren.gif.subview.SettingResolutionView;
import com.dalmeren.gif.subview.SettingSpeedView;
import com.dalmeren.ui.R;

import d6.GifEncoder;

import model.ImageItem2;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import com.bumptech.glide.signature.ObjectKey;

import org.greenrobot.eventbus.Subscribe;

public class MakeGifEditActivity extends BaseActivity {
    /**
     * Passed to GifEncoder as (int)(baseDuration * speed), so a speed of 1.5 gives 1500.
     */
    private static int baseDuration = 1000;//基础时长
    /**
     * Used as both the crop size and the output size for items of type 1.
     */
    private int originWidth = 720;
    private int originHeight = 720;
    /**
     * Index into cropViews; it restores the picker's selection each time that panel reopens.
     */
    private int selectedImageIndex = 0;//选中的图片
    private float speed = 1f;//速度
    /**
     * Index 0 means the original aspect, which resets every crop view; other indexes carry a width
     * and height.
     */
    private int resolutionIndex = 0;//分辨率

    SettingImageEditView imageEditView;
    SettingResolutionView resolutionView;
    SettingSpeedView speedView;

    RelativeLayout topLayout;
    RelativeLayout imageLayout;
    RelativeLayout gifImageLayout;
    ImageView gifImage;
    LinearLayout bottomLayout;
    LinearLayout menuLayout;
    FrameLayout contentLayout;

    /**
     * One view per ImageStore item, in list order; each supplies one frame.
     */
    private List<CropImageView> cropViews = new ArrayList<>();
    private GifEncoder gifEncoder;
    /**
     * Refilled from scratch on every preview.
     */
    private List<Bitmap> frames = new ArrayList<>();
    private String outputPath;
    private Handler handler = new Handler();
    /**
     * True from showMenuContent3 until hideMenuContentLayout. It blocks a second panel from
     * opening and stops the hide animation's end handler from clearing a panel that has reopened.
     */
    private boolean menuShowing = false;
    private AnimatorSet showAnimatorSet,hideAnimatorSet ;
    private ObjectAnimator showBottomTranslateAnimator,showMenuScaleAnimator,showTopTranslateAnimator,showTopScaleXAnimator,showTopScaleYAnimator;
    private ObjectAnimator hideBottomTranslateAnimator,hideMenuScaleAnimator,hideTopTranslateAnimator,hideTopScaleXAnimator,hideTopScaleYAnimator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_edit);
    }

    @Override
    protected void onDestroy() {
        // The shared list is emptied here, so it must be filled again before the next start().
        ImageStore.imageList.clear();
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // The right-hand text chooses the action: preview while it reads 预览, save once previewGif
        // has set it to 保存. The panel is hidden and a progress dialog shows for 1200 ms before the
        // action runs.
        setTitleBar("GIF编辑", v -> onBackPressed())
        .setRightText("预览", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenuContentLayout();
                showProgressDialog("正在处理...");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Read when the delayed task runs, not at click time, so it sees the label
                        // as it is then.
                        String text = ((TextView)v).getText().toString();
                        dismissProgressDialog();
                        if ("预览".equals(text)) {
                            previewGif();
                        }else {
                            saveGifToGallery();
                        }
                    }
                }, 1200);
            }
        });

        topLayout = findViewById(R.id.topLayout);
        imageLayout = findViewById(R.id.imageLayout);
        gifImageLayout = findViewById(R.id.gifImageLayout);
        gifImage = findViewById(R.id.gifImage);
        bottomLayout = findViewById(R.id.bottomLayout);
        menuLayout = findViewById(R.id.menuLayout);
        contentLayout = findViewById(R.id.contentLayout);
        // Each menu button hides the playing preview and resets the label to 预览, so the next tap
        // encodes again with the new settings.
        findViewById(R.id.imageMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageLayout.setVisibility(View.GONE);
                gifImage.setImageDrawable(null);
                titleBuilder.setRightText("预览");
                showMenuContent3(0);
            }
        });
        findViewById(R.id.resolutionMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageLayout.setVisibility(View.GONE);
                gifImage.setImageDrawable(null);
                titleBuilder.setRightText("预览");
                showMenuContent3(1);
            }
        });
        findViewById(R.id.speedMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageLayout.setVisibility(View.GONE);
                gifImage.setImageDrawable(null);
                titleBuilder.setRightText("预览");
                showMenuContent3(2);
            }
        });
        // One fixed temp path. Every preview overwrites it, a save copies and then deletes it, and
        // a confirmed back press deletes it.
        outputPath = FileManager.get().getTemp("_temp.gif");

        // Type 1 items are decoded from their path, downsampled to fit 1080x1920, and get a
        // 720x720 crop. Other items use their in-memory bitmap and its own ratio; for example, a
        // 1080x1920 bitmap gives 0.5625.
        int size = ImageStore.imageList.size();
        for (int i = 0;i < size;i++) {
            ImageItem2 item = ImageStore.imageList.get(i);
            Bitmap bitmap;
            CropImageView cropImageView;
            if (item.getType() == 1) {
                bitmap = BitmapFileUtils.decodeSampled(item.getPath(),1080,1920);
                cropImageView = new CropImageView(this);
                cropImageView.setOriginWidth(originWidth);
                cropImageView.setOriginHeight(originHeight);
                cropImageView.setImageWidth(originWidth);
                cropImageView.setImageHeight(originHeight);
            }else {
                bitmap = item.getBitmap();
                cropImageView = new CropImageView(this,bitmap.getWidth() * 1f / bitmap.getHeight());
                cropImageView.setOriginWidth(bitmap.getWidth());
                cropImageView.setOriginHeight(bitmap.getHeight());
                cropImageView.setImageWidth(bitmap.getWidth());
                cropImageView.setImageHeight(bitmap.getHeight());
            }
            cropImageView.setBitmap(bitmap);
            cropViews.add(cropImageView);
            imageLayout.addView(cropImageView);
        }
        // At least one image is needed, because cropViews.get(0) throws on an empty store.
        imageLayout.removeViewAt(0);
        imageLayout.addView(cropViews.get(0));
    }

    /**
     * Null crops are skipped. Each remaining crop is stretched to its view's image width and
     * height, then all frames are encoded into outputPath. When encoding finishes, the preview
     * layer is shown and the file is played, but only while the activity is still alive.
     */
    private void previewGif() {
        frames.clear();
        for (CropImageView cropImageView : cropViews) {
            Bitmap image = cropImageView.getImageView().crop();
            if (image != null) {
                frames.add(scaleBitmap(image, cropImageView.getImageWidth(), cropImageView.getImageHeight()));
            }
        }

        // With the default speed of 1, this passes 1000.
        gifEncoder = new GifEncoder((int) (baseDuration * speed));
        gifEncoder.encode(frames,outputPath, new GifEncoder.OnEncodeListener() {
            @Override
            public void onEncodeFinished(String path) {
                Logger.debug("gifdev","保存GIF："+path);
                gifImageLayout.setVisibility(View.VISIBLE);
                if (activity!=null && !activity.isFinishing() && !activity.isDestroyed()) {
                    // The path is the same on every preview, so a fresh time-based signature
                    // forces Glide to load the new file instead of a cached copy.
                    Glide.with(activity).asGif().load(path).signature(new ObjectKey(System.currentTimeMillis())).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(gifImage);
                    // From now on the title button saves instead of previewing.
                    titleBuilder.setRightText("保存");
                }
            }

        });
    }

    /**
     * With a panel open, back only closes it. Otherwise a confirmation is shown, and confirming
     * deletes the temp GIF and closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (menuShowing) {
            hideMenuContentLayout();
            return;
        }
        PromptDialog promptDialog = new PromptDialog(this,"确定放弃GIF编辑吗？",(dialog, confirmed) -> {
            dialog.dismiss();
            if (confirmed) {
                //删除临时gif
                FileUtils2.deleteFile(outputPath);
                finish();
            }
        });
        promptDialog.show();
    }

    /**
     * Copies the encoded temp file to the public Pictures folder under the app name plus a
     * timestamp. On failure it shows a toast and returns, keeping the temp file and the screen so
     * the user can try again.
     */
    private void saveGifToGallery() {
        // The timestamp holds year, month, day, hour, minute and second, so each save gets its
        // own name.
        String fileName = String.format("%s_%s.gif", com.blankj.utilcode.util.AppUtils.getAppName(),
                DateFormat.format("yyyyMMddkkmmss", new Date()));
        //保存gif
        String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getPath() + File.separator + fileName;
        // Returns false when the copy fails, which takes the failure branch.
        boolean result = FileUtils2.copyFile(outputPath,savePath);
        if (result) {
            FileUtils2.deleteFile(outputPath);
            //通知媒体库扫描新文件
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savePath)));
        } else {
            showToast("Gif文件保存失败");
            return;
        }

        // These steps run only after the copy succeeded.
        showToast("Gif文件已保存啦~");
        // Posts SAVE_SUCCESS; onNotifyEvent below also finishes on that code when the event is
        // delivered to it.
        sendEvent(MessageEvent.SAVE_SUCCESS);
        finish();
    }

    /**
     * Ignored while a panel is open. Each case empties contentLayout, creates its panel view on
     * first use, reuses it later and restores the current choice. The panel then slides up by a
     * fixed 552 while the menu bar collapses and the top area shrinks and moves up. For example,
     * with topH 1200 and h3 150, scale is (1200-552+150)/1200 = 0.665 and the top moves by
     * -(552-150)/2 = -201.
     */
    private void showMenuContent3(int menu) {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        switch (menu) {
            case 0://图片选择
                contentLayout.removeAllViews();
                if (imageEditView == null) {
                    imageEditView = new SettingImageEditView(this, new SettingImageEditView.OnImageSelectedListener() {
                        @Override
                        public void onImageSelected(int index) {
                            // -1 from the picker means close; any other index must lie within
                            // cropViews.
                            if (index == -1) {
                                //隐藏
                                hideMenuContentLayout();
                            }else {
                                selectedImageIndex = index;
                                //切换图片
                                imageLayout.removeAllViews();
                                imageLayout.addView(cropViews.get(index));
                            }
                        }
                    });
                }
                imageEditView.setSelection(selectedImageIndex);
                contentLayout.addView(imageEditView);
                break;
            case 1://分辨率选择
                contentLayout.removeAllViews();
                if (resolutionView == null) {
                    resolutionView = new SettingResolutionView(this, new SettingResolutionView.OnResolutionSelectedListener() {
                        @Override
                        public void onResolutionSelected(int width, int height, int index) {
                            resolutionIndex = index;
                            // Every crop view gets the same setting. For example, a 480x640 choice
                            // sets aspect 0.75, and previewGif then scales each frame to 480x640.
                            if (index == 0) {
                                //原始比例，重置裁剪视图
                                for (CropImageView cropImageView : cropViews) {
                                    cropImageView.reset();
                                }
                            }else {
                                //重设裁剪比例
                                for (CropImageView cropImageView : cropViews) {
                                    cropImageView.setAspect(width * 1f / height);
                                    cropImageView.setImageWidth(width);
                                    cropImageView.setImageHeight(height);
                                }
                            }
                        }

                        @Override
                        public void onSizeConfirmed(int size) {
                            //隐藏
                            hideMenuContentLayout();
                        }
                    });
                }
                resolutionView.setSelection(resolutionIndex);
                contentLayout.addView(resolutionView);
                break;
            case 2://速度选择
                contentLayout.removeAllViews();
                if (speedView == null) {
                    speedView = new SettingSpeedView(this, new SettingSpeedView.OnSpeedSelectedListener() {
                        @Override
                        public void onSpeedSelected(float s) {
                            // Only stored here; it takes effect at the next encode.
                            if (speed != s) {
                                speed = s;
                            }
                            //隐藏，修改速度
                            hideMenuContentLayout();
                        }
                    });
                }
                speedView.setSpeed(speed);
                contentLayout.addView(speedView);
                break;
        }

        // These heights are read as laid out now, so they must be measured before a panel can
        // open.
        float topH = topLayout.getHeight();
        float h3 = menuLayout.getHeight();
        float h = 552;
        float scale = (topH-h+h3) / topH;//顶部区域缩放比例

        showBottomTranslateAnimator = ObjectAnimator.ofFloat(bottomLayout,"translationY", h,0);
        showMenuScaleAnimator = ObjectAnimator.ofFloat(menuLayout,"scaleY", 1f,0);
        showTopTranslateAnimator = ObjectAnimator.ofFloat(topLayout,"translationY", 0,-(h - h3)/2);
        showTopScaleXAnimator = ObjectAnimator.ofFloat(topLayout,"scaleX", 1f,scale);
        showTopScaleYAnimator = ObjectAnimator.ofFloat(topLayout,"scaleY", 1f,scale);

        showAnimatorSet = new AnimatorSet();
        showAnimatorSet.setDuration(300);
        showAnimatorSet.playTogether(showBottomTranslateAnimator,showMenuScaleAnimator,showTopTranslateAnimator,showTopScaleXAnimator,showTopScaleYAnimator);
        showAnimatorSet.start();
    }

    @Override
    protected void hideMenuContentLayout() {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        float h = contentLayout.getHeight();
        float topH = topLayout.getHeight();
        float h3 = menuLayout.getHeight();
        float scale = (topH-h+h3) / topH;//顶部区域缩放比例

        // The panel slides down, the menu bar expands back to full height, and the top area
        // returns to scale 1 and offset 0.
        hideBottomTranslateAnimator = ObjectAnimator.ofFloat(bottomLayout,"translationY", 0,h);
        hideMenuScaleAnimator = ObjectAnimator.ofFloat(menuLayout,"scaleY", 0,1f);
        hideTopTranslateAnimator = ObjectAnimator.ofFloat(topLayout,"translationY", -(h - h3)/2,0);
        hideTopScaleXAnimator = ObjectAnimator.ofFloat(topLayout,"scaleX", scale,1f);
        hideTopScaleYAnimator = ObjectAnimator.ofFloat(topLayout,"scaleY", scale,1f);

        hideAnimatorSet = new AnimatorSet();
        hideAnimatorSet.setDuration(300);
        hideAnimatorSet.playTogether(hideBottomTranslateAnimator,hideMenuScaleAnimator,hideTopTranslateAnimator,hideTopScaleXAnimator,hideTopScaleYAnimator);
        hideAnimatorSet.start();
        // Registered after start(), and it still fires when the running animation ends. Unless a
        // new panel has opened meanwhile, it empties the panel and puts bottomLayout back at offset 0.
        hideAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (menuShowing) {
                    return;
                }
                contentLayout.removeAllViews();
                bottomLayout.setTranslationY(0);
            }
        });
    }

    /**
     * The X and Y factors are separate, so a source with a different aspect is stretched. For
     * example, 1000x1000 to 480x640 scales by 0.48 and 0.64.
     */
    private Bitmap scaleBitmap(Bitmap image, int width, int height) {
        // The whole source is scaled to the requested width and height.
        int w = image.getWidth();
        int h = image.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / w, (float) height / h);
        // Filtering is on, so the resized frame is smoothed rather than nearest-pixel.
        return Bitmap.createBitmap(image, 0, 0, w, h, matrix, true);
    }

    /**
     * No extras are passed; ImageStore.imageList must already hold the images, because initViews
     * reads it.
     */
    public static void start(Activity context) {
        Intent starter = new Intent(context, MakeGifEditActivity.class);
        context.startActivity(starter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(MessageEvent event) {
        if (event.getCode() == MessageEvent.SAVE_SUCCESS) {
            finish();
        }else {
            event.getCode();
        }
    }
}
