/*
 * Background subclass that adds a font path. The only constructor sets the path, and the setter
 * can change it later.
 */
package app.editor.model;

import com.dalmeren.subtitles.entity.Background;

public class FontBackground extends Background {
    private String fontPath;

    public FontBackground(String fontPath) {
        super();
        this.fontPath = fontPath;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }
}
