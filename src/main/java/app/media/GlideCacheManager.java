/*
 * Clears Glide's disk and memory caches through a lazily created shared instance. It picks the
 * thread Glide needs for each: disk clearing runs off the main thread, and memory clearing runs
 * only on it.
 */
package app.media;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

/**
 * 描述<b>glide 图片缓存清理</b>
 */

public class GlideCacheManager {

    private static GlideCacheManager instance;

    public static GlideCacheManager getInstance(){
        if (instance==null){
            instance=new GlideCacheManager();
        }
        return instance;
    }

    //统一清理缓存
    public void clearCache(Context context){
        clearDiskCache(context);
        clearMemoryCache(context);
    }

    //磁盘缓存
    public void clearDiskCache(final Context context){
        try {
            // Glide's clearDiskCache must not run on the main thread. When called from the main
            // looper, the work moves to a new thread and this method returns before clearing
            // finishes.
            if (Looper.myLooper() == Looper.getMainLooper()){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();
                    }
                }).start();
            }else {
                Glide.get(context).clearDiskCache();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //内存缓存
    public void clearMemoryCache(Context context){
        try {
            // clearMemory needs the main thread, so a call from any other thread does nothing.
            if (Looper.myLooper() == Looper.getMainLooper()){
                Glide.get(context).clearMemory();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
