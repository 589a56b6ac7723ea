/*
 * Wraps one shared Gson instance that turns objects into JSON text and back, either by class or by
 * generic Type.
 */
package app.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** Request bodies to JSON and back, with Gson's field names. */
public final class JsonUtils {

    /**
     * A single instance serves every call, since a built Gson can be shared between threads.
     */
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
