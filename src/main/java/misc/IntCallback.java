package misc;

/**
 * 标准整型回调
 * - onResult(int) 统一返回标量结果。
 */
public interface IntCallback {
    /**
     * The meaning of the value is set by each caller.
     */
    void onResult(int value);
}
