package com.dalmeren.util.gsonAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.valnero.animation.widget.material.shape.BaseShape;

import java.lang.reflect.Type;

/**
 * Reads a template's shape into the figure class that its shapeType names. A plain Gson reads the
 * figure itself, since the context would hand each subclass back to this deserializer.
 */
public class BaseShapeJsonDeserializer implements JsonDeserializer<BaseShape> {
    private static final Gson GSON = new Gson();

    @Override
    public BaseShape deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonElement type = json.getAsJsonObject().get("shapeType");
        Class<? extends BaseShape> shapeClass = type == null ? null : BaseShape.classOfType(type.getAsInt());
        if (shapeClass == null) {
            throw new JsonParseException("unknown shapeType: " + type);
        }
        return GSON.fromJson(json, shapeClass);
    }
}
