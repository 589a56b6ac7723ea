package app.editor.model;

import com.dalmeren.subtitles.entity.AudioConvertText;

import java.util.List;

/**
 * The server's answer to an audio-to-text conversion query: whether the conversion has finished
 * and, once it has, the recognised text pieces with their times (empty when nothing was heard).
 */
public class ConvertResult {

    private boolean finished;
    private List<AudioConvertText> result;

    public boolean isFinished() {
        return finished;
    }

    public List<AudioConvertText> getResult() {
        return result;
    }
}
