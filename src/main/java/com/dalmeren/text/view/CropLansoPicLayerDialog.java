/*
 * Bottom-sheet dialog that shows a picture under an LSOEditCropView and reports the chosen crop as
 * a rectangle of fractions. The picture comes from an ImgDrawUnit, a file path, or a bitmap with a
 * width/height ratio. Setters can run before the views exist, because onCreate replays what was
 * stored, trying the draw unit first, then the path, then the bitmap. setBitmap fixes the ratio
 * and hides the ratio picker; otherwise nine ratio buttons set the crop view's width/height ratio,
 * where 0 means free. Confirm and cancel both dismiss the dialog before notifying the
 * CropResultListener.
 */
package com.dalmeren.text.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalmeren.ui.R;
import com.dalmeren.videoedit.LSOEditCropView;
import com.lansosdk.videoeditor.MediaInfo;
import com.valnero.animation.widget.material.img.ImgDrawUnit;

@Keep
public class CropLansoPicLayerDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Button indices held in selectedRatioButtonIndex; getWhRatio maps each one to a width/height
     * ratio.
     */
    private final int RATIO_FREE = 0;
    private final int RATIO_9_16 = 1;
    private final int RATIO_16_9 = 2;
    private final int RATIO_1_1 = 3;
    private final int RATIO_4_3 = 4;
    private final int RATIO_2_1 = 5;
    private final int RATIO_235_1 = 6;
    private final int RATIO_3_4 = 7;
    private final int RATIO_185_1 = 8;
    private ImageView lsoLayerCrop;
    private View selectRatioBar;
    private LSOEditCropView cropView;
    private View ratioFree;
    private View ratio9_16;
    private View ratio16_9;
    private View ratio1_1;
    private View ratio4_3;
    private View ratio2_1;
    private View ratio235_1;
    private View ratio3_4;
    private View ratio185_1;
    private View cancelBtn;
    private View confirmBtn;
    private int selectedRatioButtonIndex = RATIO_FREE;
    /**
     * Set by setBitmap; when true, onCreate hides the ratio picker.
     */
    private boolean fixRatio = false;

    private View selectRatioTitleView;
    /**
     * Width/height ratio given to setBitmap, kept so onCreate can replay it.
     */
    private float scaleRatio;
    /**
     * When non-null at confirm time, the crop is remapped from view fractions to image fractions.
     */
    private Bitmap picBitmap;
    private ImgDrawUnit imgDrawUnit;
    private String picPath;
    private CropResultListener selectListener;

    public CropLansoPicLayerDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Returns width divided by height, e.g. 16:9 gives about 1.778 and 2.35:1 gives 2.35. 0 means
     * no fixed ratio and is also returned for unknown indices.
     */
    private float getWhRatio() {
        if (selectedRatioButtonIndex == RATIO_FREE) {
            return 0;
        }
        if (selectedRatioButtonIndex == RATIO_9_16) {
            return 9f / 16;
        }
        if (selectedRatioButtonIndex == RATIO_16_9) {
            return 16f / 9;
        }
        if (selectedRatioButtonIndex == RATIO_1_1) {
            return 1;
        }
        if (selectedRatioButtonIndex == RATIO_4_3) {
            return 4f / 3;
        }
        if (selectedRatioButtonIndex == RATIO_2_1) {
            return 2;
        }
        if (selectedRatioButtonIndex == RATIO_235_1) {
            return 2.35f;
        }
        if (selectedRatioButtonIndex == RATIO_3_4) {
            return 3f / 4;
        }
        if (selectedRatioButtonIndex == RATIO_185_1) {
            return 1.85f;
        }
        return 0;
    }

    private void setSelected() {
        ratioFree.setSelected(selectedRatioButtonIndex == RATIO_FREE);
        ratio9_16.setSelected(selectedRatioButtonIndex == RATIO_9_16);
        ratio16_9.setSelected(selectedRatioButtonIndex == RATIO_16_9);
        ratio1_1.setSelected(selectedRatioButtonIndex == RATIO_1_1);
        ratio4_3.setSelected(selectedRatioButtonIndex == RATIO_4_3);
        ratio2_1.setSelected(selectedRatioButtonIndex == RATIO_2_1);
        ratio235_1.setSelected(selectedRatioButtonIndex == RATIO_235_1);
        ratio3_4.setSelected(selectedRatioButtonIndex == RATIO_3_4);
        ratio185_1.setSelected(selectedRatioButtonIndex == RATIO_185_1);
    }

    @Override
    public void onClick(View view) {
        // Clicks on other ids leave the index unchanged but still refresh the selection and the
        // crop ratio.
        if (view.getId() == R.id.ratio_free) {
            selectedRatioButtonIndex = RATIO_FREE;
        } else if (view.getId() == R.id.ratio_9_16) {
            selectedRatioButtonIndex = RATIO_9_16;
        } else if (view.getId() == R.id.ratio_16_9) {
            selectedRatioButtonIndex = RATIO_16_9;
        } else if (view.getId() == R.id.ratio_1_1) {
            selectedRatioButtonIndex = RATIO_1_1;
        } else if (view.getId() == R.id.ratio_4_3) {
            selectedRatioButtonIndex = RATIO_4_3;
        } else if (view.getId() == R.id.ratio_2_1) {
            selectedRatioButtonIndex = RATIO_2_1;
        } else if (view.getId() == R.id.ratio_235_1) {
            selectedRatioButtonIndex = RATIO_235_1;
        } else if (view.getId() == R.id.ratio_3_4) {
            selectedRatioButtonIndex = RATIO_3_4;
        } else if (view.getId() == R.id.ratio_185_1) {
            selectedRatioButtonIndex = RATIO_185_1;
        }
        setSelected();
        cropView.setWhRatio(getWhRatio());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crop_lanso_pic_layer);
        lsoLayerCrop = findViewById(R.id.lso_layer_crop);
        selectRatioTitleView = findViewById(R.id.select_ratio_bar);
        selectRatioBar = findViewById(R.id.select_ratio_title);
        setDimAmount(0.8f);
        setAnimStyle(R.style.QuestionnaireDialog);
        setShowBottom(true);
        cropView = findViewById(R.id.crop_view);
        // Replays content stored before the views existed, since the setters returned early while
        // lsoLayerCrop was null.
        if (imgDrawUnit != null) {
            setImgDrawUnit(imgDrawUnit);
        } else {
            if (!TextUtils.isEmpty(picPath)) {
                setPath(picPath);
            } else if (picBitmap != null) {
                setBitmap(picBitmap, scaleRatio);
            }
        }
        if (fixRatio) {
            selectRatioTitleView.setVisibility(View.GONE);
            selectRatioBar.setVisibility(View.GONE);
        } else {
            selectRatioTitleView.setVisibility(View.VISIBLE);
            selectRatioBar.setVisibility(View.VISIBLE);
        }
        // The ratio buttons must be looked up before setSelected runs at the end of onCreate,
        // which dereferences all nine.
        ratioFree = findViewById(R.id.ratio_free);
        ratio9_16 = findViewById(R.id.ratio_9_16);
        ratio16_9 = findViewById(R.id.ratio_16_9);
        ratio1_1 = findViewById(R.id.ratio_1_1);
        ratio4_3 = findViewById(R.id.ratio_4_3);
        ratio2_1 = findViewById(R.id.ratio_2_1);
        ratio235_1 = findViewById(R.id.ratio_235_1);
        ratio3_4 = findViewById(R.id.ratio_3_4);
        ratio185_1 = findViewById(R.id.ratio_185_1);
        ratioFree.setOnClickListener(this);
        ratio9_16.setOnClickListener(this);
        ratio16_9.setOnClickListener(this);
        ratio1_1.setOnClickListener(this);
        ratio4_3.setOnClickListener(this);
        ratio2_1.setOnClickListener(this);
        ratio235_1.setOnClickListener(this);
        ratio3_4.setOnClickListener(this);
        ratio185_1.setOnClickListener(this);
        cancelBtn = findViewById(R.id.cancel_btn);
        confirmBtn = findViewById(R.id.confirm_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropLansoPicLayerDialog.this.dismiss();
                if (selectListener != null) {
                    selectListener.onCancel();
                }
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropLansoPicLayerDialog.this.dismiss();
                if (selectListener != null) {
                    // With no bitmap, the crop view's fractions are passed on unchanged.
                    if (picBitmap == null) {
                        selectListener.onCropped(cropView.getCropPercentArea());
                    } else {
                        RectF rectF = cropView.getCropPercentArea();
                        // The image is fitted inside the view, keeping its aspect and centred with
                        // equal margins; the fractions are converted from view space to image
                        // space.
                        float viewWorkWidth = cropView.getWidth();
                        float viewWorkHeight = cropView.getHeight();
                        float realWorkWidth = viewWorkWidth;
                        // Example: a 1080x400 view and a 1000x1000 bitmap give a width-fit height
                        // of 1080, which exceeds 400, so the image becomes 400x400 with leftSpace
                        // 340 and topSpace 0. A view-fraction left of 0.4 is 432 px and maps to
                        // (432-340)/400 = 0.23.
                        float realWorkHeight = realWorkWidth * picBitmap.getHeight() / picBitmap.getWidth();
                        if (realWorkHeight > viewWorkHeight) {
                            realWorkHeight = viewWorkHeight;
                            realWorkWidth = realWorkHeight * picBitmap.getWidth() / picBitmap.getHeight();
                        }
                        float left = rectF.left * viewWorkWidth;
                        float leftSpace = (viewWorkWidth - realWorkWidth) / 2;
                        float top = rectF.top * viewWorkHeight;
                        float topSpace = (viewWorkHeight - realWorkHeight) / 2;
                        // right and bottom use the same offset-and-scale as left and top, computed
                        // inline.
                        float right = (rectF.right * viewWorkWidth - leftSpace) / realWorkWidth;
                        float bottom = (rectF.bottom * viewWorkHeight - topSpace) / realWorkHeight;
                        selectListener.onCropped(new RectF(
                                (left - leftSpace) / realWorkWidth,
                                (top - topSpace) / realWorkHeight,
                                right,
                                bottom
                        ));
                    }
                }
            }
        });
        setSelected();
    }

    /**
     * A whRatio of 0 falls back to 9/16. Clearing picPath lets onCreate replay the bitmap, unless
     * a draw unit was also set.
     */
    public void setBitmap(Bitmap pic, float whRatio) {
        this.picBitmap = pic;
        this.picPath = "";
        if (whRatio == 0) {
            whRatio = 9f / 16;
        }
        this.scaleRatio = whRatio;
        fixRatio = true;
        // The views are non-null only after onCreate; before that, only the fields are stored.
        if (selectRatioTitleView != null) {
            selectRatioTitleView.setVisibility(View.GONE);
            selectRatioBar.setVisibility(View.GONE);
            cropView.setWhRatio(whRatio);
        }
        if (pic == null) {
            return;
        }
        if (lsoLayerCrop == null) {
            return;
        }
        lsoLayerCrop.setImageBitmap(pic);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) lsoLayerCrop.getLayoutParams();
        // The float becomes a ConstraintLayout ratio string, e.g. 0.5625 gives "0.5625:1". The
        // image and the crop view get the same ratio so the crop fractions line up with the
        // picture.
        params.dimensionRatio = whRatio + ":1";
        lsoLayerCrop.setLayoutParams(params);

        ConstraintLayout.LayoutParams cropViewParams = (ConstraintLayout.LayoutParams) cropView.getLayoutParams();
        cropViewParams.dimensionRatio = whRatio + ":1";
        cropView.setLayoutParams(cropViewParams);
    }

    public void setImgDrawUnit(ImgDrawUnit item) {
        this.imgDrawUnit = item;
        if (lsoLayerCrop == null) {
            return;
        }
        // Because picBitmap is now set, confirm uses the remapping branch. The rendered bitmap's
        // own width and height form both views' ratio string, e.g. 800x600 gives "800:600".
        picBitmap = item.getBitmap(getContext(), 0, 600, 600);
        picPath = item.getPath();
        com.bumptech.glide.Glide.with(getContext())
                .load(picBitmap)
                .into(lsoLayerCrop);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) lsoLayerCrop.getLayoutParams();

        params.dimensionRatio = picBitmap.getWidth() + ":" + picBitmap.getHeight();
        lsoLayerCrop.setLayoutParams(params);

        ConstraintLayout.LayoutParams cropViewParams = (ConstraintLayout.LayoutParams) cropView.getLayoutParams();
        cropViewParams.dimensionRatio = picBitmap.getWidth() + ":" + picBitmap.getHeight();
        cropView.setLayoutParams(cropViewParams);
    }

    public void setPath(String picPath) {
        this.picPath = picPath;
        // Clearing the bitmap makes confirm report the crop view's fractions unchanged.
        this.picBitmap = null;
        // The file is probed for its width and height, which form both views' ratio string below.
        MediaInfo mediaInfo = new MediaInfo(picPath);
        mediaInfo.prepare();
        if (lsoLayerCrop == null) {
            return;
        }
        com.bumptech.glide.Glide.with(getContext())
                .load(picPath)
                .into(lsoLayerCrop);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) lsoLayerCrop.getLayoutParams();

        params.dimensionRatio = mediaInfo.getWidth() + ":" + mediaInfo.getHeight();
        lsoLayerCrop.setLayoutParams(params);

        ConstraintLayout.LayoutParams cropViewParams = (ConstraintLayout.LayoutParams) cropView.getLayoutParams();
        cropViewParams.dimensionRatio = mediaInfo.getWidth() + ":" + mediaInfo.getHeight();
        cropView.setLayoutParams(cropViewParams);
    }

    public void setSelectListener(CropResultListener listener) {
        this.selectListener = listener;
    }

    public interface CropResultListener {
        void onCancel();

        void onCropped(RectF rectF);
    }
}
