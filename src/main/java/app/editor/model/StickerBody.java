/*
 * Request body for sticker queries, prefilled with type, appkey, os and version defaults that
 * setters can override one by one. toString returns the object as JSON through JsonUtils rather
 * than as a debug description.
 */
package app.editor.model;

import com.dalmeren.request.ReqParamBody;

import app.util.JsonUtils;

public class StickerBody implements ReqParamBody {
    private String type = "stickers"; //type=stickers
    private String appkey = "YOUR_APP_KEY";
    private String os = "android";//os=android
    private int ver = 135;//ver=135

    public String getAppkey() {
        return appkey;
    }

    public String getOs() {
        return os;
    }

    public String getType() {
        return type;
    }

    public int getVer() {
        return ver;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    /**
     * The JSON covers all four fields, with each field's current value.
     */
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
