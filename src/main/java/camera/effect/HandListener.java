/*
 * Callback that receives the first hand report, its rect scaled to 0..1, or null.
 */
package camera.effect;

import com.alibaba.android.mnnkit.entity.HandGestureDetectionReport;

public interface HandListener {
    void onHandResult(HandGestureDetectionReport result);
}
