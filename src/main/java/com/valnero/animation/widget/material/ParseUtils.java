package com.valnero.animation.widget.material;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/** JSON of the material templates and their parts. */
public class ParseUtils {

    /** The object the JSON describes, or null when it is empty or not valid. */
    public static <T> T toBean(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
