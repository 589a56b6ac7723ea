/*
 * Serializable, cloneable material item holding an id, category, cover, url, title and size type.
 * getPath() derives a local file name from the url and resolves it through FileManager. load()
 * hands the item to MaterialDownloader and forwards its progress, cancel and success callbacks to
 * a DownloadListener2.
 */
package com.dalmeren.material;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;

import java.io.Serializable;

@Keep
public class MaterialData implements Serializable, Cloneable {

    @NonNull
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // A shallow copy through Object.clone, which is allowed because the class implements
        // Cloneable.
        return super.clone();
    }

    public MaterialData(int id, String cover, String url) {
        this.id = id;
        this.cover = cover;
        this.url = url;
    }

    protected int id;
    protected String category;
    protected String cover;
    protected String url;
    private String title;

    public int getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Builds the file name from url.hashCode() plus the text after the last dot, so a url ending
     * in "x.webp" maps to "<hash>.webp". A url with no dot uses the whole url as the extension,
     * and an empty or null url returns null.
     */
    public String getPath() {
        if(TextUtils.isEmpty(url)) {
            return null;
        }
        String ext=url.substring(url.lastIndexOf(".")+1);
        String name=url.hashCode()+"."+ext;
        return FileManager.get().getResource(name);
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 宽高尺寸类型,0:竖屏(9:16) 1:横屏(16:9) 2:方形
     */
    private int whType;
    public int getWhType() {
        return whType;
    }

    /**
     * The adapters treat any value other than HENG and SQUARE, including WH_TYPE_ALL, as portrait.
     */
    public static final int WH_TYPE_SHU = 0;
    public static final int WH_TYPE_HENG = 1;
    public static final int WH_TYPE_SQUARE = 2;
    public static final int WH_TYPE_ALL = -1;

    /**
     * 下载或加载素材
     */
    public void load(BaseActivity context, DownloadListener2 listener) {
        // Each downloader callback is forwarded to the listener without checks, so the listener
        // must not be null.
        MaterialDownloader.getInstance().download(context, this, new MaterialDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String path) {
                listener.complete(path);
            }

            @Override
            public void onCancel() {
                listener.cancel();
            }

            @Override
            public void onProgress(int progress) {
                listener.progress(progress);
            }
        });

    }

    public interface DownloadListener2 {
        void progress(int progress);

        void cancel();

        void complete(String path);
    }
}
