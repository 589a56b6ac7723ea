package element;

import java.util.ArrayList;
import java.util.List;

/** One page of hand-draw elements, and whether it is the last page. */
public class ElementListData {
    private List<Element> content = new ArrayList<>();
    private boolean last;

    public List<Element> getContent() { return content; }
    public void setContent(List<Element> content) { this.content = content; }
    public boolean isLast() { return last; }
    public void setLast(boolean last) { this.last = last; }
}
