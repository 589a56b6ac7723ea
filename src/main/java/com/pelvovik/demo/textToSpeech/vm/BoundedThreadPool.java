/*
 * Runs submitted tasks on a ThreadPoolExecutor with a fixed-size ArrayBlockingQueue. It allows two
 * threads beyond the core count and lets any idle thread end after two seconds. A task that finds
 * the queue full and all threads busy goes to a handler that only logs it. Callers submit work
 * with execute and read finished-task totals with getCompletedCount.
 */
package com.pelvovik.demo.textToSpeech.vm;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

  class BoundedThreadPool {
    private final AtomicInteger threadCounter = new AtomicInteger(); // 用于生成唯一的线程名
    private final int poolSize = 2; // 核心线程之外的额外线程数
    /**
     * Field initializers run before the constructor body, so this factory and the rejection
     * handler exist when the executor is built.
     */
    private ThreadFactory threadFactory = runnable -> newThread(runnable); // 线程工厂
    private RejectedExecutionHandler rejectHandler =  (runnable, executor) -> logRejection(runnable, executor);
    private ThreadPoolExecutor executor;
    private BlockingQueue<Runnable> workQueue;

    public BoundedThreadPool(int corePoolSize, int maxQueueCapacity) {
        //使用有界带缓冲队列
        workQueue = new ArrayBlockingQueue<>(maxQueueCapacity); // 创建一个有界阻塞队列
        // Extra threads start only once the queue is full. With 4 core threads and capacity 10,
        // tasks 1–4 start threads and tasks 5–14 queue. Tasks 15–16 then start threads 5 and 6,
        // and later tasks are rejected while all threads stay busy.
        executor = new ThreadPoolExecutor(corePoolSize, corePoolSize + poolSize, 2, TimeUnit.SECONDS, workQueue, threadFactory, rejectHandler);
        // Each synthesis makes a new pool, so idle core threads end too instead of piling up.
        executor.allowCoreThreadTimeOut(true);
    }

    private Thread newThread(Runnable r) {
        return new Thread(r, "TextImage thread pool-" + threadCounter.getAndIncrement());
    }

    /**
     * A rejected task is neither run nor retried; this log line is the only record of it.
     */
    private static void logRejection(Runnable runnable, ThreadPoolExecutor executor) {
        Log.e("ThreadPool", " rejectedExecution:there are too many runnable waiting for it,current:" + runnable);
    }

    // 提交任务的方法

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Counts tasks whose run has returned, a figure the executor gives only approximately.
     */
    public long getCompletedCount() {
        return executor.getCompletedTaskCount();
    }


}
