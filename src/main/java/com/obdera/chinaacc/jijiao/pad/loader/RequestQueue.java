package com.obdera.chinaacc.jijiao.pad.loader;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request dispatch queue with a thread pool of dispatchers.
 */
public class RequestQueue {

    /** 根据请求优先级采用的队列实现(内部自动进行优先级排序) */
    @SuppressWarnings("rawtypes")
    private final PriorityBlockingQueue<PriorityRequest> queue = new PriorityBlockingQueue<PriorityRequest>();

    /** The dispatchers. */
    private RequestDispatcher[] dispatchers;

    /** Used for delivering processed requests to the UI thread. */
    private final ResponseDelivery delivery;

    /** Used for generating monotonically-increasing sequence numbers for requests. */
    private AtomicInteger sequence = new AtomicInteger();

    /**
     * Creates the worker pool. Processing will not begin until {@link #start()} is called.
     *
     * @param threadPoolSize Number of dispatcher threads to create
     * @param delivery A ResponseDelivery interface for posting requests/responses to the UI thread
     */
    public RequestQueue(int threadPoolSize, ResponseDelivery delivery) {
        // Slots start empty; threads are created only by start().
        dispatchers = new RequestDispatcher[threadPoolSize];
        this.delivery = delivery;
    }

    /**
     * Creates the worker pool. Processing will not begin until {@link #start()} is called.
     * @param threadPoolSize Number of dispatcher threads to create
     */
    public RequestQueue(int threadPoolSize) {
        // Responses are delivered on the main thread.
        this(threadPoolSize, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    }

    /** Starts the dispatchers in this queue.
     *
     * 该方法启动处理请求处理的线程
     * 每一个线程一直从队列中读取请求
     */
    public void start() {
        // 先停止正在处理的线程
        stop();

        // 启动一定数量的请求线程
        for (int i = 0; i < dispatchers.length; i++) {
            // All dispatchers share one queue, so any free thread takes the highest-priority
            // waiting request.
            RequestDispatcher dispatcher = new RequestDispatcher(queue, delivery);
            dispatchers[i] = dispatcher;
            dispatcher.start();
        }
    }

    /** Stops the dispatchers. */
    public void stop() {
        for (int i = 0; i < dispatchers.length; i++) {
            // Empty slots are skipped, so stop() before start() does nothing.
            if (dispatchers[i] != null) {
                dispatchers[i].quit();
            }
        }
    }

    /**
     * 添加请求到消息队列，并将该请求排序
     */
    public PriorityRequest add(PriorityRequest request) {

        // 赋予序号
        request.setSequence(getSequenceNumber());
        // 请求加入队列
        queue.add(request);
        // 添加一条标记
        request.markStart("start");

        // Returns the same request it was given.
        return request;
    }

    /**
     * Gets a sequence number.
     */
    public int getSequenceNumber() {
        // The first number is 1, and each request gets the next one, across threads.
        return sequence.incrementAndGet();
    }
}
