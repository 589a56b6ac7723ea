package com.valnero.animation.widget.material;

import java.util.ArrayList;

/**
 * The voice-overs of a scene, as one unit that sorts before every drawn unit. Its span runs from
 * the earliest voice-over's start to the latest one's end.
 */
public class PeiYinListDrawUnit extends DrawUnit {

    private ArrayList<PeiYinDrawUnit> peiYins = new ArrayList<>();

    public PeiYinListDrawUnit() {
        super(0);
    }

    public void addPeiYin(PeiYinDrawUnit peiYinDrawUnit) {
        peiYins.add(peiYinDrawUnit);
    }

    public ArrayList<PeiYinDrawUnit> getPeiYins() {
        return peiYins;
    }

    public boolean hasPeiYin() {
        return peiYins != null && !peiYins.isEmpty();
    }

    @Override
    public long getBeginTimeUs() {
        if (!hasPeiYin()) {
            return super.getBeginTimeUs();
        }
        long begin = Long.MAX_VALUE;
        for (PeiYinDrawUnit unit : peiYins) {
            begin = Math.min(begin, unit.getBeginTimeUs());
        }
        return begin;
    }

    @Override
    public long getEndTimeUs() {
        if (!hasPeiYin()) {
            return super.getEndTimeUs();
        }
        long end = 0;
        for (PeiYinDrawUnit unit : peiYins) {
            end = Math.max(end, unit.getEndTimeUs());
        }
        return end;
    }
}
