/*
 * Wraps a gesture-driven image view and a crop frame from the gestures library in one FrameLayout,
 * with the frame tied to the image and held to an aspect ratio. The aspect given at construction
 * is kept in a field and restored by reset, while setAspect changes only the frame. The origin and
 * current image sizes are plain values set by the caller. This class never computes them; reset
 * copies the origin pair into the current pair.
 */
package com.dalmeren.gif.subview;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import utils.BitmapFileUtils;

import com.alexvasilkov.gestures.commons.CropAreaView;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.dalmeren.ui.R;

public class CropImageView extends FrameLayout {

    GestureImageView imageView;
    CropAreaView cropAreaView;
    /**
     * Width-over-height ratio for the crop frame. The default of 1 gives a square, used when no
     * aspect is passed.
     */
    private float aspect = 1;
    private int originWidth, originHeight;
    private int imageWidth, imageHeight;

    public CropImageView(@NonNull Context context) {
        this(context, 1);
    }

    public CropImageView(@NonNull Context context, float aspect) {
        super(context);
        init(context, aspect);
    }

    public void init(Context context, float aspect) {
        this.aspect = aspect;
        inflate(context, R.layout.layout_gif_image_edit, this);
        imageView = (GestureImageView) findViewById(R.id.image_crop_viewer);
        cropAreaView = (CropAreaView) findViewById(R.id.image_crop_area);
        cropAreaView.setRulesCount(1, 1);
        cropAreaView.setAspect(aspect);
    }

    /**
     * Returns the frame to the constructor aspect with square corners, and makes the origin size
     * the current image size again.
     */
    public void reset() {
        cropAreaView.setAspect(aspect);
        cropAreaView.setRounded(false);
        cropAreaView.update(true);
        setImageWidth(originWidth);
        setImageHeight(originHeight);
    }

    public CropAreaView getCropAreaView() {
        return cropAreaView;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public GestureImageView getImageView() {
        return imageView;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getOriginHeight() {
        return originHeight;
    }

    public int getOriginWidth() {
        return originWidth;
    }

    /**
     * The aspect field is left unchanged, so a later reset returns to the constructor value, not
     * this one.
     */
    public void setAspect(float aspect) {
        cropAreaView.setAspect(aspect);
        cropAreaView.setRounded(false);
        cropAreaView.update(true);
    }

    /**
     * The frame is attached to the image view only after the new drawable is in place.
     */
    public void setBitmap(Bitmap bitmap) {
        imageView.setImageDrawable(BitmapFileUtils.toDrawable(getContext(), bitmap));
        cropAreaView.setImageView(imageView);
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setOriginHeight(int originHeight) {
        this.originHeight = originHeight;
    }

    public void setOriginWidth(int originWidth) {
        this.originWidth = originWidth;
    }

}
