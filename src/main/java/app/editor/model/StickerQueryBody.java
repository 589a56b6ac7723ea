/*
 * Carries the same sticker request defaults as StickerBody plus a category field. The only
 * constructor takes a category, so Java provides no no-argument constructor and every instance
 * starts with the category passed in, though setCategory can replace it later. toString emits JSON
 * through JsonUtils.
 */
package app.editor.model;

import com.dalmeren.request.ReqParamBody;

import app.util.JsonUtils;

public class StickerQueryBody implements ReqParamBody {
    private String type = "stickers"; //type=stickers
    private String appkey = "YOUR_APP_KEY";
    private String os = "android";//os=android
    private int ver = 135;//ver=135
    private String category;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
    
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
    
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    /**
     * No check is made, so a null category is stored as given.
     */
    public StickerQueryBody(String category) {
        this.category = category;
    }

}
