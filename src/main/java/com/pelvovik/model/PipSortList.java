package com.pelvovik.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The objects over the main track in drawing order: the first is drawn lowest, the last on top.
 * The level panel moves one object among the others that overlap it in time.
 */
public class PipSortList extends ArrayList<IPip> {

    /** Class names of the kinds that count as one kind (text and stickers) when filtering by type. */
    public static final Set<String> mStickerText = new HashSet<>(Arrays.asList(
            StickerInfo.class.getName(), WordInfoExt.class.getName(), WordTemplateInfo.class.getName()));

    /** Puts src where target stands (a drag in the level list). */
    public void move(IPip src, IPip target) {
        int to = target == null ? -1 : indexOf(target);
        if (to < 0 || !remove(src)) {
            return;
        }
        add(Math.min(to, size()), src);
    }

    /**
     * Moves pip above every object of its level (see isSameLevel). Returns the object it now lies
     * just above, or null when it was alone or already on top.
     */
    public IPip top(IPip pip, boolean filterByType, boolean isRangeEffect) {
        int from = indexOf(pip);
        IPip highest = null;
        for (int i = size() - 1; i > from; i--) {
            if (isSameLevel(pip, get(i), filterByType, isRangeEffect)) {
                highest = get(i);
                break;
            }
        }
        if (highest == null) {
            return null;
        }
        remove(from);
        add(indexOf(highest) + 1, pip);
        return highest;
    }

    /**
     * Moves pip below every object of its level. Returns the object it now lies just below, or
     * null when it was alone or already lowest.
     */
    public IPip bottom(IPip pip, boolean filterByType, boolean isRangeEffect) {
        int from = indexOf(pip);
        IPip lowest = null;
        for (int i = 0; i < from; i++) {
            if (isSameLevel(pip, get(i), filterByType, isRangeEffect)) {
                lowest = get(i);
                break;
            }
        }
        if (lowest == null) {
            return null;
        }
        remove(from);
        add(indexOf(lowest), pip);
        return lowest;
    }

    /**
     * Whether other shares pip's level: they overlap in time; with isRangeEffect both are range
     * effects, otherwise other is no range or clip effect; with filterByType, they are of one kind.
     */
    private static boolean isSameLevel(IPip pip, IPip other, boolean filterByType, boolean isRangeEffect) {
        if (other == pip || other.getStart() > pip.getEnd() || other.getEnd() < pip.getStart()) {
            return false;
        }
        boolean rangeEffect = other instanceof ExtEffectInfo && ((ExtEffectInfo) other).getApplyRange() == 1;
        if (isRangeEffect) {
            return rangeEffect;
        }
        if (rangeEffect || (other instanceof ExtEffectInfo && ((ExtEffectInfo) other).getApplyRange() == 0
                && ((ExtEffectInfo) other).getPIPMediaobject() != null)) {
            return false;
        }
        if (filterByType) {
            String type = pip.getClass().getName();
            String otherType = other.getClass().getName();
            return TextUtils.equals(type, otherType) || mStickerText.contains(type) && mStickerText.contains(otherType);
        }
        return true;
    }
}
