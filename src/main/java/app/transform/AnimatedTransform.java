/*
 * Holds the animatable anchor, position, scale, rotation, optional skew and opacity values built
 * from a TransformSettings, and turns their current values into a Matrix or a plain state object.
 * setProgress fans one progress value out to every animation, addAnimations registers them with a
 * content layer, and addListener subscribes one listener to all of them. Both matrix getters reset
 * and return the same Matrix instance, so a caller that keeps it sees it change on the next call.
 */
package app.transform;

import android.graphics.Matrix;
import android.graphics.PointF;

import app.layer.ContentLayer;

import app.value.ScaleValue;

import app.model.TransformSettings;

public final class AnimatedTransform {
  private final Matrix matrix = new Matrix();

  private final AnimatableValue<PointF, PointF> anchor;
  private final AnimatableValue<?, PointF> position;
  private final AnimatableValue<ScaleValue, ScaleValue> scale;
  private final AnimatableValue<Float, Float> rotation;
  /**
   * The three skew values are created only when the settings have skew and stay null otherwise,
   * hence the null checks in every fan-out method.
   */
  private AnimatableValue<Float, Float> skew;
  private AnimatableValue<Float, Float> skewAxis;
  private AnimatableValue<Float, Float> skewAngle;
  private final AnimatableValue<Integer,Integer> opacity;
  /**
   * Null when the settings lack a start or end opacity.
   */
  private final AnimatableValue<?, Float> startOpacity;
  private final AnimatableValue<?, Float> endOpacity;

  public AnimatedTransform(TransformSettings transform) {
    anchor = transform.getAnchorPoint().createAnimation();
    position = transform.getPosition().createAnimation();
    scale = transform.getScale().createAnimation();
    rotation = transform.getRotation().createAnimation();
    if (transform.hasSkew()) {
      skew = transform.getSkew().createAnimation();
      skewAxis = transform.getSkewAxis().createAnimation();
      skewAngle = transform.getSkewAngle().createAnimation();
    }
    opacity=transform.getOpacity().createAnimation();
    startOpacity=transform.getStartOpacity()!=null?transform.getStartOpacity().createAnimation(): null;
    endOpacity=transform.getEndOpacity()!=null?transform.getEndOpacity().createAnimation():null;
  }

  public AnimatableValue<?, Integer> getOpacity() {
    return opacity;
  }

  public void setProgress(float progress) {
    anchor.setProgress(progress);
    position.setProgress(progress);
    scale.setProgress(progress);
    rotation.setProgress(progress);
    opacity.setProgress(progress);
    if (skew != null) {
      skew.setProgress(progress);
    }
    if (skewAxis != null) {
      skewAxis.setProgress(progress);
    }
    if (skewAngle != null) {
      skewAngle.setProgress(progress);
    }

    if (startOpacity != null) {
      startOpacity.setProgress(progress);
    }

    if (endOpacity != null) {
      endOpacity.setProgress(progress);
    }
  }

  public void addAnimations(ContentLayer contentLayer) {
    contentLayer.addAnimation(anchor);
    contentLayer.addAnimation(position);
    contentLayer.addAnimation(scale);
    contentLayer.addAnimation(rotation);
    if (skew != null) {
      contentLayer.addAnimation(skew);
    }
    if (skewAxis != null) {
      contentLayer.addAnimation(skewAxis);
    }
    if (skewAngle != null) {
      contentLayer.addAnimation(skewAngle);
    }
    contentLayer.addAnimation(opacity);

    if (startOpacity != null) {
      contentLayer.addAnimation(startOpacity);
    }
    if (endOpacity != null) {
      contentLayer.addAnimation(endOpacity);
    }
  }

  public void addListener(LayerPositionInfo listener) {
    anchor.addUpdateListener(listener);
    position.addUpdateListener(listener);
    scale.addUpdateListener(listener);
    rotation.addUpdateListener(listener);
    opacity.addUpdateListener(listener);
    if (skew != null) {
      skew.addUpdateListener(listener);
    }
    if (skewAxis != null) {
      skewAxis.addUpdateListener(listener);
    }
    if (skewAngle != null) {
      skewAngle.addUpdateListener(listener);
    }

    if (startOpacity != null) {
      startOpacity.addUpdateListener(listener);
    }
    if (endOpacity != null) {
      endOpacity.addUpdateListener(listener);
    }
  }

  /**
   * Interpolates from identity toward the current values by fProgress: translation and rotation
   * scale linearly, while scale uses pow so 0 gives 1 and 1 gives the full factor, e.g. scale 4 at
   * 0.5 gives 2. With pre-concatenation a point is rotated about the anchor first, then scaled,
   * then translated; unlike getMatrix, the anchor is not subtracted.
   */
  public Matrix getMatrixAtProgress(float fProgress) {
    PointF translation = position.getValue();
    PointF anchorPoint = anchor.getValue();
    ScaleValue scaleFactor = scale.getValue();
    float rotationAngle = rotation.getValue();

    // set up our matrix
    matrix.reset();
    // apply translation
    matrix.preTranslate(translation.x * fProgress, translation.y * fProgress);
    // apply scale
    matrix.preScale((float) Math.pow(scaleFactor.getScaleX(), fProgress), (float) Math.pow(scaleFactor.getScaleY(), fProgress));
    // apply rotation
    matrix.preRotate(rotationAngle * fProgress, anchorPoint.x, anchorPoint.y);

    return matrix;
  }

  public AnimatableValue<?, Float> getStartOpacity() {
    return startOpacity;
  }

  public AnimatableValue<?, Float> getEndOpacity() {
    return endOpacity;
  }

  /**
   * Pre-concatenation makes the net effect on a point: subtract the anchor, scale, rotate about
   * the origin, then translate by position; steps with identity values are skipped.
   */
  public Matrix getMatrix() {
    matrix.reset();
    PointF pos = position.getValue();
    if(pos.x != 0 || pos.y != 0) {
      matrix.preTranslate(pos.x, pos.y);
    }
    float rotation = this.rotation.getValue();
    if(rotation != 0) {
      matrix.preRotate(rotation);
    }
    ScaleValue scale = this.scale.getValue();
    if(scale.getScaleX() != 1 || scale.getScaleY() != 1) {
      matrix.preScale(scale.getScaleX(), scale.getScaleY());
    }
    PointF anchor = this.anchor.getValue();
    if(anchor.x != 0 || anchor.y != 0) {
      matrix.preTranslate(-anchor.x, -anchor.y);
    }
    return matrix;
  }

  /**
   * Copies current values into a new HostUtils; position, scale and anchor fields keep their
   * defaults when null, and opacity is divided by 100, so 80 becomes 0.8.
   */
  public HostUtils getTransformState() {
    HostUtils state = new HostUtils();
    PointF pos = position.getValue();
    if (pos!=null){
      state.positionX=pos.x;
      state.positionY=pos.y;
    }
    state.rotation=this.rotation.getValue().floatValue();
    ScaleValue scale = this.scale.getValue();
    if (scale!=null){
      state.scaleX =scale.getScaleX();
      state.scaleY=scale.getScaleY();
    }
    PointF anchor = this.anchor.getValue();
    if (anchor!=null){
      state.anchorX=anchor.x;
      state.anchorY=anchor.y;
    }
    state.opacity= opacity.getValue().intValue()/100f;

    return state;
  }
}
