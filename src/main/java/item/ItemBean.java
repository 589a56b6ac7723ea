/*
 * Holds one indexed item of text content, together with optional data attached later through
 * setters: a background string, a sound path, a Scene, a recognition ResultText and an
 * ExtSoundInfo. Only index and content are set by the constructor, and those two have no setters.
 * The other fields stay null until they are set.
 */
package item;

import com.pelvovik.demo.textimage.ExtSoundInfo;
import com.pelvovik.whisper.ResultText;
import com.vecore.models.Scene;

public class ItemBean {
    private String content;
    private int index;
    private String bg;
    private String soundPath;
    private Scene mScene;
    private ResultText mResultText;
    private ExtSoundInfo mSoundInfo;

    public ItemBean(int index, String content) {
        this.content = content;
        this.index = index;

    }

    public String getBg() {
        return bg;
    }

    public String getContent() {
        return content;
    }

    public int getIndex() {
        return index;
    }

    public ResultText getResultText() {
        return mResultText;
    }

    public Scene getScene() {
        return mScene;
    }

    public ExtSoundInfo getSoundInfo() {
        return mSoundInfo;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public void setResultText(ResultText resultText) {
        mResultText = resultText;
    }

    public void setScene(Scene scene) {
        mScene = scene;
    }

    public void setSoundInfo(ExtSoundInfo soundInfo) {
        mSoundInfo = soundInfo;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    /**
     * Lists every field. Unset references print as null, and the Scene, ResultText and sound info
     * appear through their own toString.
     */
    @Override
    public String toString() {
        return "ItemBean{" +
                "content='" + content + '\'' +
                ", index=" + index +
                ", bg='" + bg + '\'' +
                ", soundPath='" + soundPath + '\'' +
                ", mScene=" + mScene +
                ", mResultText=" + mResultText +
                ", mSoundInfo=" + mSoundInfo +
                '}';
    }
}
