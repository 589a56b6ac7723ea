package im;

import android.content.res.Resources;

import com.dalrivio.publik.R;
import com.dalrivio.publik.model.EffectRange;
import com.dalrivio.publik.model.TimeEffectState;
import com.pelvovik.model.EffectsTag;
import com.vecore.models.EffectInfo;
import com.vecore.models.EffectType;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the effect panel's ranges and its time effect into the engine's effect list: each range an
 * effect of its filter over its span, the time effect (when set) last; each tagged with its name, type
 * and id, as the panel reads them back.
 */
public class EffectsMerger {
    /** Id of the time effect's entry (the ranges' ids are the panel's own). */
    private static final int TIME_EFFECT_ID = -2;
    private String timeEffectName = "";

    /** Reads the name that the time-effect items and sort carry as their type. */
    public void loadResources(Resources resources) {
        timeEffectName = resources.getString(R.string.vepub_time_effect);
    }

    public String getTimeEffectName() {
        return timeEffectName;
    }

    public ArrayList<EffectInfo> merge(List<EffectRange> ranges, TimeEffectState timeEffect) {
        ArrayList<EffectInfo> list = new ArrayList<>();
        for (EffectRange range : ranges) {
            EffectInfo info = new EffectInfo(range.getFilterId());
            info.setTimelineRange(range.getStartTime(), range.getEndTime());
            if (range.getTimeType() != null) {
                info.setEffectType(range.getTimeType());
            }
            info.setTag(new EffectsTag(range.getUrl(), range.getName(), range.getEffectType(), range.getId()));
            list.add(info);
        }
        if (timeEffect != null && timeEffect.getType() != EffectType.NONE) {
            EffectInfo info = new EffectInfo(timeEffect.getType());
            info.setFilterId(-1);
            info.setTimelineRange(timeEffect.getStart(), timeEffect.getEnd());
            info.setTag(new EffectsTag("", timeEffect.getName(), timeEffectName, TIME_EFFECT_ID));
            list.add(info);
        }
        return list;
    }

    /** The index of the range of that id, -1 when none has it. */
    public int findRangeIndex(List<EffectRange> ranges, int id) {
        for (int i = 0; i < ranges.size(); i++) {
            if (ranges.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }
}
