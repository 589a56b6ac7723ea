/*
 * Task queue order: FIFO takes the oldest task first, LIFO the newest.
 */
package app.imageloader;

/*
 * 定义任务队列的处理顺序.
 */

public enum QueueOrder {
    FIFO,

    LIFO
}
