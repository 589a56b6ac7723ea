/*
 * Pairs a FailType category with the Throwable that made an image load fail. Both are fixed at
 * construction, and this class exposes no getters for them.
 */
package app.imageloader;

public class FailReason {

    /**
     * 定义可能出现的图片加载失败的错误类型.
     */
    public static enum FailType {
        /** 输入和输出错误. 解码 (网络或磁盘 I/O). */
        IO_ERROR,
        /** 解码错误. */
        DECODING_ERROR,
        /** 没有网络权限. */
        NETWORK_DENIED,
        /** 内存溢出错误. */
        OUT_OF_MEMORY,
        /** 未知错误. */
        UNKNOWN
    }

    /** 出错的原因. */
    private final FailType failType;

    /** 导致加载失败的原始异常. */
    @SuppressWarnings("unused")
    private final Throwable cause;

    public FailReason(FailType failType, Throwable cause) {
        this.failType = failType;
        this.cause = cause;
    }

}
