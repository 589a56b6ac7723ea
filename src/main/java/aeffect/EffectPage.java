package aeffect;

import java.util.ArrayList;
import java.util.List;

import app.model.AeItem;

/** One page of AE templates, and whether it is the last page. */
public class EffectPage {
    private List<AeItem> content = new ArrayList<>();
    private boolean last;

    public List<AeItem> getContent() {
        return content;
    }

    public void setContent(List<AeItem> content) {
        this.content = content;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
