package loader;

import android.text.TextUtils;

import com.dalrivio.publik.model.bean.TypeBean;
import com.vecore.base.lib.utils.ThreadPoolUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.media.RemoteData;

/**
 * Loads the categories of one kind of content (AE templates and the like) from the content
 * server's type list, off the main thread, and reports them to the callback unless cancelled.
 */
public class VideoObUtils {
    private final HostUtils<TypeBean> callback;
    private volatile int generation;

    public VideoObUtils(HostUtils<TypeBean> callback) {
        this.callback = callback;
    }

    /**
     * @param url  the server's type list url
     * @param type the kind of content, e.g. "videoae"
     * @param recorder true when the list is for the camera's templates; the request is the same
     */
    public void load(final String url, final String type, boolean recorder) {
        final int current = generation;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private final List<TypeBean> types = new ArrayList<>();

            @Override
            public void onBackground() {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                String json = RemoteData.getSortList(url, type);
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    JSONObject root = new JSONObject(json);
                    if (root.optInt("code", -1) != 0) {
                        return;
                    }
                    JSONArray data = root.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length() && current == generation; i++) {
                        JSONObject item = data.getJSONObject(i);
                        types.add(new TypeBean(item.optString("id"), item.optString("name")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (current != generation || callback == null) {
                    return;
                }
                if (types.isEmpty()) {
                    callback.onFailed();
                } else {
                    callback.onSuccess(types);
                }
            }
        });
    }

    /** Nothing more is reported after this. */
    public void cancel() {
        generation++;
    }
}
