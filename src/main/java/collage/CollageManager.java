package collage;

import android.text.TextUtils;

import com.pelvovik.model.CollageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture-in-picture items of the collage screen, in the list the edit history keeps: added,
 * replaced by id, removed, and compared with the copies taken when the screen opened.
 */
public class CollageManager {
    private List<CollageInfo> collages;

    public CollageManager(List<CollageInfo> collages) {
        this.collages = collages != null ? collages : new ArrayList<>();
    }

    public List<CollageInfo> getList() {
        return collages;
    }

    public List<CollageInfo> getCollages() {
        return collages;
    }

    public void add(CollageInfo collage) {
        collages.add(collage);
    }

    public void remove(CollageInfo collage) {
        collages.remove(collage);
    }

    /** The item at that position, or null. */
    public CollageInfo get(int index) {
        return index >= 0 && index < collages.size() ? collages.get(index) : null;
    }

    public CollageInfo getItem(int index) {
        return get(index);
    }

    /** The position of the item with that id, or -1. */
    public int indexOf(int id) {
        for (int i = 0; i < collages.size(); i++) {
            if (collages.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /** Puts the item in place of the one with its id; one with a new id is added. */
    public void update(CollageInfo collage) {
        int index = indexOf(collage.getId());
        if (index >= 0) {
            collages.set(index, collage);
        } else {
            collages.add(collage);
        }
    }

    /** Whether the list holds the same items as the others: ids, times, media and look, in order. */
    public boolean isSameAs(List<CollageInfo> others) {
        if (others == null || others.size() != collages.size()) {
            return false;
        }
        for (int i = 0; i < collages.size(); i++) {
            CollageInfo a = collages.get(i);
            CollageInfo b = others.get(i);
            if (a.getId() != b.getId() || a.getStart() != b.getStart() || a.getEnd() != b.getEnd()
                    || a.getAlpha() != b.getAlpha() || a.isVisible() != b.isVisible()
                    || !TextUtils.equals(a.getThumbPath(), b.getThumbPath())
                    || !samePath(a, b)) {
                return false;
            }
        }
        return true;
    }

    private static boolean samePath(CollageInfo a, CollageInfo b) {
        String pa = a.getMediaObject() != null ? a.getMediaObject().getMediaPath() : null;
        String pb = b.getMediaObject() != null ? b.getMediaObject().getMediaPath() : null;
        return TextUtils.equals(pa, pb);
    }

    /** Lets go of the list (it stays the edit history's). */
    public void release() {
        collages = new ArrayList<>();
    }
}
