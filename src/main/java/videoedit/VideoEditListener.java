/*
 * Reports a video job's start, progress as int or string, and finished output path.
 */
package videoedit;

/**
 * 视频处理监听回调
 * */
public interface VideoEditListener {
    /**
     * 处理完成，失败时为null
     * */
    void onFinish2(String outputPath);

    /**
     * 开始处理
     * */
    void onStart();

    /**
     * 进度
     * */
    void onProgress(int progress);
    void onProgress(String progress);
}
