package app.editor;

import com.vecore.models.EffectKeyFrame;

import java.util.Collections;
import java.util.List;

public class EffectKeyFrameSorter {
    private static int compareByTime(EffectKeyFrame k1, EffectKeyFrame k2) {
        if ( k1 == null || k2 == null) {
            return 0;
        }
        return k1.getAtTime() < k2.getAtTime() ? -1 : 1;
    }

    /**
     * Sorts in place by getAtTime, ascending. A null on either side compares as equal.
     */
    public static void sortKeyFrames(List<EffectKeyFrame> keyFrames) {
        Collections.sort(keyFrames, (k1, k2) -> compareByTime(k1, k2));
    }
}
