/*
 * Builds the Matrix that maps video frame pixels onto a view: rotate about the frame center, shift
 * when the rotation swaps width and height, scale uniformly to fit, then either stretch to fill or
 * center the frame.
 */
package app.track;

import android.graphics.Matrix;
import android.util.Log;

public class VideoMatrixHelper {

  /**
   * 计算视频到显示区域的变换矩阵。
   * 拟合原则：保证视频显示的完整性，尽量保持视频的缩放比例。
   * 视频方向与显示方向一个为标准方向(0或180)、一个为非标准方向(90或270)时，交换视频的宽高。
   * outputSquare为true时，视频被拉伸以铺满显示区域。
   */
  public static void computeVideoToDisplayMatrix(int videoWidth, int videoHeight, int videoRotation, int viewWidth, int viewHeight, int displayRotation, boolean outputSquare, Matrix videoToDisplayMatrix) {
    float scale;
    float dx, dy;

    final boolean stdVideoRotation = videoRotation == 0 || videoRotation == 180;
    final boolean stdDisplayRotation = displayRotation == 0 || displayRotation == 180;
    final boolean swapWidthHeight = stdVideoRotation != stdDisplayRotation;

    final int logicVideoWidth;
    final int logicVideoHeight;
    if (swapWidthHeight) {
      // Integer division: 1920x1080 gives diff 840, so dx is -420 and dy 420, which move the frame
      // rotated by 90 back so its top-left sits at the origin.
      final int diff = videoWidth - videoHeight;
      dx = -diff / 2;
      dy = diff / 2;

      logicVideoWidth = videoHeight;
      logicVideoHeight = videoWidth;
    } else {
      dx = 0;
      dy = 0;
      logicVideoWidth = videoWidth;
      logicVideoHeight = videoHeight;
    }

    videoToDisplayMatrix.reset();

    final float scaleX = (float) viewWidth / (float) logicVideoWidth;
    final float scaleY = (float) viewHeight / (float) logicVideoHeight;
    // Fits the whole frame: 1280x720 in a 1080x1080 view gives scaleX 0.84375 and scaleY 1.5, so
    // 0.84375 is used.
    scale = Math.min(scaleX, scaleY);
    // A zero-size view leaves the matrix reset to identity.
    if (scale == 0) {
      Log.e("TrackHelper", "videoToDisplayMatrix: displayView has zero width and height");
      return;
    }

    // R: Rotation matrix, rotate the logic video frame to match the display
    int rotRad = videoRotation - displayRotation; // angle compensation
    // Each post call applies after the earlier ones, so points are rotated, then shifted, then
    // scaled, then stretched or centered.
    videoToDisplayMatrix.postRotate(rotRad, videoWidth / 2, videoHeight / 2);

    // S: Swap width and height if R has swapped them
    videoToDisplayMatrix.postTranslate(dx, dy);

    // T: Scale the frame to fit the display view
    videoToDisplayMatrix.postScale(scale, scale);

    if (outputSquare) {
      final float fillScaleX = viewWidth / (logicVideoWidth * scale);
      final float fillScaleY = viewHeight / (logicVideoHeight * scale);
      videoToDisplayMatrix.postScale(fillScaleX, fillScaleY);
    } else {
      // Continuing the example, the scaled height is 607.5, so dy is (1080 - 607.5) / 2 = 236.25
      // and dx is 0.
      dx = (viewWidth - logicVideoWidth * scale) / 2f;
      dy = (viewHeight - logicVideoHeight * scale) / 2f;

      videoToDisplayMatrix.postTranslate(dx, dy);
    }
  } // end computeVideoToDisplayMatrix

}
