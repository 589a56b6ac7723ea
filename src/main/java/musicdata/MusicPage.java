package musicdata;

import java.util.ArrayList;
import java.util.List;

/** One page of recommended music, and whether it is the last page. */
public class MusicPage {
    private List<MusicItem> content = new ArrayList<>();
    private boolean last;

    public List<MusicItem> getContent() { return content; }
    public void setContent(List<MusicItem> content) { this.content = content; }
    public boolean isLast() { return last; }
    public void setLast(boolean last) { this.last = last; }
}
