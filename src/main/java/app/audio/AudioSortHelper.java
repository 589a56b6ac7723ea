/*
 * Holds one comparator per sort key and hands out the one for the current key, which is name by
 * default. Each comparator extends SortComparator, which first separates flagged from unflagged
 * items and only then compares by its own key.
 */
package app.audio;

import com.pelvovik.demo.musicvideo.mode.Audio;

import java.util.Comparator;
import java.util.HashMap;

public class AudioSortHelper {
    private String tag = "FileSortHelper";
    private HashMap<SortKey, Comparator> comparators = new HashMap<>();
    private SortKey sortKey;
    private boolean descending;
    public Comparator nameComparator = new NameComparator(this);
    public Comparator sizeComparator = new SizeComparator(this);
    public Comparator dateComparator = new DateComparator(this);

    public AudioSortHelper() {
        sortKey = SortKey.name;
        comparators.put(sortKey, nameComparator);
        comparators.put(SortKey.size, sizeComparator);
        comparators.put(SortKey.date, dateComparator);
    }

    public Comparator getComparator() {
        // Returns null for SortKey.type, which has no entry in the map.
        return comparators.get(sortKey);
    }

    public void setSortKey(SortKey key) {
        this.sortKey = key;
    }

    /**
     * Reduces a difference to its sign, e.g. 250 gives 1, -7 gives -1 and 0 gives 0.
     */
    final int compareLongs(long a) {
        if (a > 0L)
            return 1;
        if (a < 0L)
            return -1;
        return 0;
    }

    abstract class SortComparator implements Comparator<Audio> {
        @Override
        public int compare(Audio lhs, Audio rhs) {
            if (lhs.isFlagged() == rhs.isFlagged()) {
                // Equal flags fall through to the subclass's key comparison.
                return compareItems(lhs, rhs);
            }
            // flagged items go last when descending, first otherwise
            if (descending) {
                return lhs.isFlagged() ? 1 : -1;
            } else {
                return lhs.isFlagged() ? -1 : 1;
            }
        }

        protected abstract int compareItems(Audio lhs, Audio rhs);
    }

    public enum SortKey {
        name, size, date, type
    }
}
