/*
 * Private cloud recognition task that asks for SRT output with fixed method and model values and a
 * language chosen by the caller.
 */
package subtitle;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私有云FasterWhisper
 */
public class FasterWhisperTask extends AsrTask {

    private final String language;
    public FasterWhisperTask(String language) {
        this.language = language;
    }
    @Override
    JSONObject buildParams() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("format", "srt");
        // A null or empty language falls back to en.
        jsonObject.put("language", TextUtils.isEmpty(language) ?"en":language);
        jsonObject.put("method", "faster-whisper");
        jsonObject.put("model", "medium");
        return jsonObject;
    }

}
