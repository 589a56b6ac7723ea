package com.pelvovik.model.template;

import org.json.JSONObject;

/**
 * One kind of template content (filter, caption, sticker...) between its JSON form and the edit
 * object T, with its resource files.
 */
public interface BaseInfo<T> {

    /**
     * Copies the resources into the template folder and records their relative paths.
     */
    ResultInfo moveFile(String srcDir, String targetDir, String dstDir);

    boolean readJson(JSONObject jsonObject);

    JSONObject toJson();

    /**
     * The edit object, with resource paths resolved against path.
     */
    T getData(String path);

    boolean setData(T data);
}
