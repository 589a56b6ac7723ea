/*
 * Sorts a list of effect key frames in place by time, earliest first, with nulls last.
 */
package app.editor;

import com.vecore.models.EffectKeyFrame;

import java.util.Collections;
import java.util.List;

public class EffectKeyFrameSorter {
    private static int compareByTime(EffectKeyFrame k1, EffectKeyFrame k2) {
        if ( k1 == null || k2 == null) {
            // A null first argument counts as greater, so nulls end up after every key frame, and
            // two nulls tie.
            return k1 == k2 ? 0 : (k1 == null ? 1 : -1);
        }
        if (k1.getAtTime() < k2.getAtTime()) {
            return -1;
        }
        return k1.getAtTime() > k2.getAtTime() ? 1 : 0;
    }

    /**
     * Sorts in place by getAtTime, ascending. Null entries sort after all others.
     */
    public static void sortKeyFrames(List<EffectKeyFrame> keyFrames) {
        // Collections.sort is stable, so equal times keep their order.
        Collections.sort(keyFrames, (k1, k2) -> compareByTime(k1, k2));
    }
}
