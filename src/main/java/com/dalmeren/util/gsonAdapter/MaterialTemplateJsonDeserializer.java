/*
 * Turns a JSON element into a MaterialTemplate whose concrete class depends on the parsed type
 * field. The same JSON is parsed once as a plain MaterialTemplate to read getType, then parsed
 * again as either BaseBgTemplate or MaterialTemplate.
 */
package com.dalmeren.util.gsonAdapter;

import com.dalmeren.story.bgTemplate.BaseBgTemplate;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.valnero.animation.widget.material.shape.BaseShape;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import java.lang.reflect.Type;

public class MaterialTemplateJsonDeserializer implements JsonDeserializer<MaterialTemplate> {
    @Override
    public MaterialTemplate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {


        // A separate Gson with only the BaseShape hierarchy adapter is built on each call, so
        // parsing MaterialTemplate.class below does not re-enter this deserializer.
        Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(BaseShape.class,new BaseShapeJsonDeserializer()).create();

        MaterialTemplate materialTemplate = gson.fromJson(json, MaterialTemplate.class);
        // type 1 is deserialized as a background template
        if (materialTemplate.getType() == 1){
            return gson.fromJson(json, BaseBgTemplate.class);

        }else {
            return gson.fromJson(json, MaterialTemplate.class);

        }
    }
}
