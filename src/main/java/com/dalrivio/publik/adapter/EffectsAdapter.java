/*
 * Lists timeline effects sorted by start time and shows only the ones that cover the current
 * playback time, with one effect marked as selected. updateTime turns a millisecond time into
 * seconds and recomputes which indexes are active. It refreshes the list only when that set has
 * changed and returns the middle active position. Selection changes through a tap, selectEffect or
 * setSelected, and each of these rebinds every row. onBindViewHolder reads currentTime and
 * selectedPosition to decide what is visible and checked.
 */
package com.dalrivio.publik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vecore.base.lib.ui.ExtTextView;
import com.vecore.models.EffectInfo;
import com.dalrivio.publik.R;
import com.pelvovik.model.EffectsTag;
import com.dalrivio.publik.ui.CheckSimpleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EffectsAdapter extends BaseRVAdapter<EffectsAdapter.EffectViewHolder> {

    /**
     * The adapter's own list, ordered by start time; getEffects returns this same list.
     */
    private ArrayList<EffectInfo> effects = new ArrayList<>();

    /**
     * Playback time in seconds, set by updateTime; it is 0 until the first call, so until then
     * only effects whose range contains 0 are visible.
     */
    private float currentTime;

    /**
     * Indexes into effects that are active at currentTime, rebuilt on each updateTime call.
     */
    private List<Integer> activeIndexes = new ArrayList<>();

    /**
     * Inside updateTime this holds the previous active set so it can be compared with the new one;
     * setEffects clears it.
     */
    protected List<Integer> selectedIndexes = new ArrayList<>();

    private boolean containsIndex(List<Integer> list, int index) {
        return list.contains(index);
    }

    /**
     * 列表中选中index与activeIndexes中的元素是否相同
     * 相同必须同时满足：
     * 1.个数相同
     * 2.所有元素相同
     * */
    private boolean isSelectionUnchanged() {
        // Indexes in each list are unique, so equal sizes plus every previous index found in the
        // new set means the two sets are equal, in any order.
        int count = selectedIndexes.size();
        if (count != activeIndexes.size()) {
            return false;
        }

        count = selectedIndexes.size();

        boolean unchanged = true;

        for (int i = 0; i < count; ++i) {
            if (!containsIndex(activeIndexes, selectedIndexes.get(i))) {
                unchanged = false;
                break;
            }
        }

        return unchanged;
    }

    public void selectEffect(EffectInfo effect) {
        int count = getItemCount();
        // Effects are matched by identity (==), not equals; an effect not in the list gives -1,
        // which setSelected stores, so no row shows as checked.
        int position = -1;
        for (int i = 0; i < count; ++i) {
            if (getEffect(i) == effect) {
                position = i;
                break;
            }
        }

        if (selectedPosition != position) {
            setSelected(position);
        }
    }

    /**
     * 找到当前时间线上对应的特效
     *
     * @param time 当前时间线上的时间
     * @return 中间显示的特效位置
     */
    public int updateTime(int time) {
        // 2500 ms becomes 2.5 s.
        currentTime = 1.0f * time / 1000;

        // The previous active set is moved into selectedIndexes before activeIndexes is rebuilt.
        selectedIndexes.clear();

        int count = activeIndexes.size();
        if (count > 0) {
            for (int i = 0; i < count; ++i) {
                selectedIndexes.add(activeIndexes.get(i));
            }
            activeIndexes.clear();
        }

        count = 0;
        int sum = 0;
        int lastPosition = 0;
        int midPosition = 0;

        // At 2500 ms, with effects spanning [0,1], [2,3], [2.4,4] and [5,6] seconds, indexes 1 and
        // 2 are active: sum 3, count 2, so 1 is returned. At 4500 ms none is active, and
        // lastPosition ends at the highest index whose end comes before the time, here 2.
        for (int index = 0; index < effects.size(); index++) {
            EffectInfo barrage = effects.get(index);

            // Here both the start and the end are inclusive, as in onBindViewHolder and
            // countActiveAt.
            if (barrage.getStartTime() <= currentTime &&
                    currentTime <= barrage.getEndTime()) {

                activeIndexes.add(index);

                ++count;
                sum += index;

            }
            else if (barrage.getEndTime() < time / 1000.0f) {
                // An effect that ends exactly at the time falls in the active branch, so this
                // branch sees only effects that ended strictly earlier.
                lastPosition = index;
            }
        }

        // A full refresh happens only when the active set changed, so repeated calls within the
        // same span do not rebind.
        if (!isSelectionUnchanged()) {
            notifyDataSetChanged();
        }

        if (count > 0) {
            // Integer mean of the active indexes; with no active effect and none ended, 0 is
            // returned.
            midPosition = sum / count;
        }
        return count > 0 ? midPosition : lastPosition;
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    public void setEffects(ArrayList<EffectInfo> effects, int selectedIndex) {
        this.effects.clear();
        this.selectedIndexes.clear();

        if (null != effects && effects.size() > 0) {
            // Sorts the caller's list in place, ordered by start time.
            Collections.sort(effects, new Comparator<EffectInfo>() {
                @Override
                public int compare(EffectInfo o1, EffectInfo o2) {
                    return Double.compare(o1.getStartTime(), o2.getStartTime());
                }
            });

            this.effects.addAll(effects);
        }

        // selectedIndex is stored as given, with no range check against the new list.
        selectedPosition = selectedIndex;

        notifyDataSetChanged();
    }

    public List<EffectInfo> getEffects() {
        // The adapter's own list is returned, so changes made through it alter what the adapter
        // shows without any notify call.
        return this.effects;
    }

    public EffectInfo getEffect(int index) {
        // Returns null outside 0..size-1.
        return index >= 0 && index < getItemCount() ? effects.get(index) : null;
    }

    public int countActiveAt(int time) {
        // Counts effects whose inclusive start..end range in seconds contains a time given in
        // milliseconds; 2000 ms counts an effect spanning [1.5, 2.0].
        int count = 0;
        for (int i = 0; i < effects.size(); i++) {
            if (time / 1000.0f >= effects.get(i).getStartTime() &&
                    time / 1000.0f <= effects.get(i).getEndTime()) {
                count++;
            }
        }

        return count;
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        EffectClickListener listener = (EffectClickListener) holder.itemView.getTag();
        listener.setPosition(position);

        EffectInfo effect = effects.get(position);
        holder.checkView.setImageResource(R.color.colorPrimaryDark);
        // A tag, when present, is cast to EffectsTag for its name; otherwise the string of the
        // effect type is shown.
        if (effect.getTag() == null) {
            holder.label.setText(effect.getEffectType().toString());
        } else {
            EffectsTag tag = (EffectsTag) effect.getTag();
            holder.label.setText(tag.getName());
        }

        // Selected styling depends only on selectedPosition, whether or not the effect is active.
        holder.label.setEnabled(position == selectedPosition);
        holder.checkView.setChecked(position == selectedPosition);

        // Uses the same inclusive test as updateTime; rows outside currentTime are GONE, so only
        // effects at the current time show.
        if (effect.getStartTime() <= currentTime
                && effect.getEndTime() >= currentTime) {
            holder.checkView.setBelong(true);
            holder.label.setVisibility(View.VISIBLE);
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setBelong(false);
            holder.label.setVisibility(View.GONE);
            holder.checkView.setVisibility(View.GONE);
        }
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vepub_item_sound_layout, parent,
                false);
        EffectClickListener listener = new EffectClickListener();
        view.setOnClickListener(listener);
        view.setTag(listener);

        return new EffectViewHolder(view);
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        ExtTextView label;
        CheckSimpleView checkView;

        public EffectViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.tv_item_name);
            checkView = view.findViewById(R.id.ivItemImage);
            checkView.setIsDrawDots(true);
        }
    }

    class EffectClickListener extends ItemClickHolder {

        @Override
        public void onClick(View view) {
            // Tapping the selected effect again neither changes anything nor reports anything.
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getEffect(position));
                }
            }
        }
    }

    /**
     * No range check: any value is stored, and every row rebinds.
     */
    public void setSelected(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

}
