package com.valnero.animation.widget.handdraw;

import android.text.TextUtils;

import com.valnero.animation.utils.UID;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A chain of hand-drawn elements that turn one into the next (A to B): sorted by begin time, each
 * element shown until the next one begins (its end is the next one's begin), each at least
 * MIN_ITEM_MS long. Every member carries the group's id. Times are in ms.
 */
public class HandDrawGroup {

    public static final long MIN_ITEM_MS = 700;

    private final String mGroupId;
    private final ArrayList<HandDrawInfo> mList = new ArrayList<>();

    /** A group headed by this element, under its group id when it has one. */
    public HandDrawGroup(HandDrawInfo first) {
        String id = first.getGroupId();
        mGroupId = TextUtils.isEmpty(id) ? "group_" + UID.next() : id;
        first.setGroupId(mGroupId);
        mList.add(first);
    }

    public String getGroupId() {
        return mGroupId;
    }

    public ArrayList<HandDrawInfo> getList() {
        return mList;
    }

    public boolean isEmpty() {
        return mList.isEmpty();
    }

    /** The scene of the group (of its first element), or null when it is empty. */
    public String getSceneId() {
        return mList.isEmpty() ? null : mList.get(0).getSceneId();
    }

    public void sortList() {
        Collections.sort(mList, (a, b) -> Long.compare(a.getBeginTime(), b.getBeginTime()));
    }

    /** Joins this element at its place in time and keeps the chain joined. */
    public void add(HandDrawInfo info) {
        if (info == null || mList.contains(info)) {
            return;
        }
        info.setGroupId(mGroupId);
        mList.add(info);
        sortList();
        chain();
    }

    /**
     * Joins the element and every element of its own group (other) after it. Returns 0 when the
     * other group is left empty (the caller drops it), 1 when nothing moved.
     */
    public int add(HandDrawGroup other, HandDrawInfo info) {
        if (other == null || other == this) {
            add(info);
            return other == this ? 1 : 0;
        }
        other.sortList();
        int from = other.mList.indexOf(info);
        ArrayList<HandDrawInfo> moving = new ArrayList<>(from < 0 ? Collections.singletonList(info)
                : other.mList.subList(from, other.mList.size()));
        other.mList.removeAll(moving);
        for (HandDrawInfo item : moving) {
            item.setGroupId(mGroupId);
            if (!mList.contains(item)) {
                mList.add(item);
            }
        }
        sortList();
        chain();
        return other.isEmpty() ? 0 : 1;
    }

    /**
     * Makes each element end where the next begins; a next element that would leave the one
     * before it shorter than MIN_ITEM_MS moves later, keeping its length.
     */
    private void chain() {
        for (int i = 0; i + 1 < mList.size(); i++) {
            HandDrawInfo item = mList.get(i);
            HandDrawInfo next = mList.get(i + 1);
            long minBegin = item.getBeginTime() + MIN_ITEM_MS;
            if (next.getBeginTime() < minBegin) {
                long length = next.getEndTime() - next.getBeginTime();
                next.setTimeRange(minBegin, minBegin + length);
            }
            item.setTimeRange(item.getBeginTime(), next.getBeginTime());
        }
    }

    /** The element that this one turns from (the one before it), or null for the first. */
    public TimeRangeInfo getABChangeSourceItem(TimeRangeInfo info) {
        sortList();
        int index = mList.indexOf(info);
        return index > 0 ? mList.get(index - 1) : null;
    }

    /** The elements before and after this one: [previous, next], each null when there is none. */
    public HandDrawInfo[] getPrevAndNextItem(HandDrawInfo info) {
        sortList();
        int index = mList.indexOf(info);
        HandDrawInfo prev = index > 0 ? mList.get(index - 1) : null;
        HandDrawInfo next = index >= 0 && index + 1 < mList.size() ? mList.get(index + 1) : null;
        return new HandDrawInfo[]{prev, next};
    }

    /** Takes the element out; the one before it then lasts until it ended. Returns [previous, next]. */
    public HandDrawInfo[] removeItem(HandDrawInfo info) {
        HandDrawInfo[] pair = getPrevAndNextItem(info);
        if (mList.remove(info)) {
            info.setGroupId(null);
            if (pair[0] != null) {
                pair[0].setTimeRange(pair[0].getBeginTime(), info.getEndTime());
            }
        }
        return pair;
    }

    /** After one element's time changed: the one before ends where it begins, the next begins where it ends. */
    public void onItemTimeRangeChange(HandDrawInfo info) {
        HandDrawInfo[] pair = getPrevAndNextItem(info);
        if (pair[0] != null) {
            pair[0].setTimeRange(pair[0].getBeginTime(), info.getBeginTime());
        }
        if (pair[1] != null) {
            pair[1].setTimeRange(info.getEndTime(), pair[1].getEndTime());
        }
    }

    /** Moves this element and those after it into a new group that it heads. */
    public HandDrawGroup splitGroup(HandDrawInfo info) {
        sortList();
        int index = Math.max(0, mList.indexOf(info));
        ArrayList<HandDrawInfo> moving = new ArrayList<>(mList.subList(index, mList.size()));
        mList.removeAll(moving);
        info.setGroupId(null);
        HandDrawGroup group = new HandDrawGroup(info);
        for (HandDrawInfo item : moving) {
            if (item != info) {
                item.setGroupId(group.getGroupId());
                group.mList.add(item);
            }
        }
        group.sortList();
        return group;
    }

    public HandDrawInfo getLastItem() {
        sortList();
        return mList.isEmpty() ? null : mList.get(mList.size() - 1);
    }

    public long getBeginTimeMs() {
        sortList();
        return mList.isEmpty() ? 0 : mList.get(0).getBeginTime();
    }

    public long getEndTimeMs() {
        HandDrawInfo last = getLastItem();
        return last == null ? 0 : last.getEndTime();
    }

    /** Moves and stretches the whole chain into [beginMs, endMs], each element in proportion. */
    public void setTimeRange(long beginMs, long endMs) {
        long oldBegin = getBeginTimeMs();
        long oldLength = getEndTimeMs() - oldBegin;
        double ratio = oldLength > 0 ? (endMs - beginMs) / (double) oldLength : 1;
        for (HandDrawInfo item : mList) {
            long begin = beginMs + Math.round((item.getBeginTime() - oldBegin) * ratio);
            long end = beginMs + Math.round((item.getEndTime() - oldBegin) * ratio);
            item.setTimeRange(begin, end);
        }
    }

    /** Lets every element go. */
    public void clear() {
        for (HandDrawInfo item : mList) {
            item.setGroupId(null);
        }
        mList.clear();
    }
}
