package app.edit.data;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.PipSortList;

/**
 * ParamHandler's live pip list (drawing order, first lowest), with the place where an object of a
 * level goes: level 0 the range effects, 1 the collages and the effects on them, 2 the rest.
 */
public class PipList extends PipSortList {

    /**
     * The first pip of that level (orAbove: or of a higher one), before which an object of the
     * level is inserted; null when there is none (it goes on top).
     */
    public IPip getInsertAt(int level, boolean orAbove) {
        for (IPip pip : this) {
            int at = pip instanceof ExtEffectInfo ? (((ExtEffectInfo) pip).getApplyRange() == 1 ? 0 : 1)
                    : pip instanceof CollageInfo ? 1 : 2;
            if (at == level || orAbove && at > level) {
                return pip;
            }
        }
        return null;
    }
}
