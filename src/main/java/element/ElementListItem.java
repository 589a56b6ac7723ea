package element;

import com.dalmeren.subtitles.entity.Background;

/**
 * A row of the hand-draw course list: type 1 is a section header, 0 and 2 are course items. The
 * adapter opens a course item as the Background it was filled from.
 */
public class ElementListItem extends Background {
    public int type;
}
