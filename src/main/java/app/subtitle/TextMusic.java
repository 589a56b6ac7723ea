/*
 * Groups one piece of text with the TextSegment parts it is split into, kept in the order they
 * were added. toString prints the text, path, music and segments.
 */
package app.subtitle;

import com.vecore.Music;

import java.util.ArrayList;
import java.util.List;

public class TextMusic {
    private List<TextSegment> childBeans = new ArrayList<>();
    private Music mMusic;
    private String path;
    private String text;

    public TextMusic(String text){
        this.text = text;
    }

    public void addChildBean(TextSegment childBean){
        childBeans.add(childBean);
    }
    public List<TextSegment> getChildBeans(){
        // Returns the live list, so a caller's changes show up in this object.
        return this.childBeans;
    }

    public String getText(){
        return this.text;
    }

    @Override
    public String toString() {
        return "TextMusic{path='" + this.path + '\'' + ", Text='" + this.text + '\'' + ", mMusic=" + this.mMusic + ", mChildBeanList=" + this.childBeans + '}';
    }
}
