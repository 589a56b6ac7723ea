/*
 * Private cloud recognition task whose only extra parameter is the method name.
 */
package subtitle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私有云FunAsr
 */
public class FunAsrTask extends AsrTask {
    @Override
    JSONObject buildParams() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("method", "funasr");
        return jsonObject;
    }

}
