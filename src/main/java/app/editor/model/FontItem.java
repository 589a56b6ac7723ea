/*
 * Describes one font entry, either online or custom, and works out where its font file lives on
 * disk. getPath builds a file name and resolves it through FileManager. isExist calls getPath to
 * test whether that file has content.
 */
package app.editor.model;

import android.text.TextUtils;

import com.dalmeren.common.BaseObject;
import com.dalmeren.common.FileManager;

import java.io.File;

import com.dalrivio.publik.utils.FileUtils2;

public class FontItem extends BaseObject {
    /**
     * This is the default value of type, so an item built with the no-arg or four-argument
     * constructor counts as online.
     */
    public static final int TYPE_ONLINE = 0;//在线
    public static final int TYPE_CUSTOM = 1;//自定义

    public String menuName;
    public String menuIndex;

    private int id;
    private String title = "";//字体名称
    private String preview = "";//预览图
    private String downloadUrl = "";//下载地址
    private int type = TYPE_ONLINE;//类型(0:在线字体;1:本地自定义字体)

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getId() {
        return id;
    }

    /**
     * Uses the file name taken from downloadUrl when one is set, otherwise title plus ".ttf". For
     * example, title "Kai" with an empty URL resolves "Kai.ttf". TextUtils.isEmpty also treats a
     * null URL as empty, and a null title becomes "null.ttf" through string concatenation.
     */
    public String getPath(){
        String path = title + ".ttf";
        if(!TextUtils.isEmpty(downloadUrl)){
            path = FileUtils2.getFileName(downloadUrl);
        }
        return FileManager.get().getResource(path);
    }

    public String getPreview() {
        return preview;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * Counts the file only when its size is above zero, so an empty file reads as not present.
     */
    public boolean isExist(){
        File file = new File(getPath());
        return FileUtils2.getFileSize(file) > 0;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public FontItem() {
        super();
    }

    public FontItem(int id, String title, String preview, String downloadUrl) {
        this.id = id;
        this.title = title;
        this.preview = preview;
        this.downloadUrl = downloadUrl;
    }

    public FontItem(int type) {
        this.type = type;
    }
}
