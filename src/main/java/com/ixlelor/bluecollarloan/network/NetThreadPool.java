/*
 * Runs network tasks on one shared static executor with 2 core threads, at most 5 threads, a queue
 * bounded at 25 tasks, and threads named with a counter starting at 0. New tasks queue once both
 * core threads are busy. Threads 3 to 5 start only when the queue is full, and past that
 * DiscardOldestPolicy drops the longest-waiting queued task to admit the new one. execute
 * recreates the executor after a shutdown, reusing the same queue and thread factory.
 */
package com.ixlelor.bluecollarloan.network;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NetThreadPool {
    //此处暂时传递25个runnable
    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue(25);
    //由自定义的threadfactory创建thread 并命名
    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // The counter lives in the shared factory, so names keep rising across recreated
            // executors.
            return new Thread(r, "ThreadPool thread:" + counter.getAndIncrement());
        }
    };
    //AbortPolicy：丢弃任务，并抛出拒绝执行 RejectedExecutionException 异常信息。
    //DiscardPolicy：丢弃任务，但是不抛出异常。
    //DiscardOldestPolicy：丢弃队列最前面的任务，然后重新尝试执行任务（重复此过程）。
    //    CallerRunsPolicy：只要线程池没有关闭的话，则使用调用线程直接运行任务。一般并发比较小，性能要求不高，不允许失败。、
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            2,//新任务提交时 同时运行的线程数量，如果运行的线程小于corePoolSize  则创建新线程来处理任务
            5, //workQueue满时 允许添加的最大线程数
            10000,//如果线程数大于corePoolSize 这时新任务提交 如果原先线程闲置的时间大于该时间 则终止当前线程
            TimeUnit.SECONDS,//存活时间单位
            workQueue,//保留任务并运行的阻塞队列（执行前）
            threadFactory,//工厂
            new ThreadPoolExecutor.DiscardOldestPolicy());//拒绝策略

    public static void execute(Runnable r) {
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(
                    2,
                    5,
                    10000,
                    TimeUnit.SECONDS,
                    workQueue,
                    threadFactory,
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        // Returns at once; a queued task may later be dropped unrun by the discard policy.
        executor.execute(r);
    }
}
