package com.obdera.chinaacc.jijiao.pad.loader;

import android.os.Process;

import java.util.concurrent.BlockingQueue;

/**
 * Worker thread that takes requests from the shared priority queue, loads each one on this thread
 * and hands the result to the delivery.
 */
public class RequestDispatcher extends Thread {
    /** The queue of requests to service. */
    @SuppressWarnings("rawtypes")
    private final BlockingQueue<PriorityRequest> queue;

    /** Used for telling us to die. */
    private volatile boolean quitting = false;

    /** For posting responses and errors. */
    private final ResponseDelivery delivery;

    /**
     * Creates a new queue dispatcher.
     * @param queue The queue to serve
     * @param delivery For posting responses and errors
     */
    @SuppressWarnings("rawtypes")
    public RequestDispatcher(BlockingQueue<PriorityRequest> queue, ResponseDelivery delivery) {
        this.queue = queue;
        this.delivery = delivery;
    }

    @Override
    public void run() {
        //安卓的能对处理线程优先级进行优化
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Loops until quit(). An interrupt without quit is ignored and the wait resumes.
        while (true) {
            @SuppressWarnings("rawtypes")
            PriorityRequest request;
            try {
                // Take a request from the queue
                // 从请求队列中获取请求
                request = queue.take();
                if (request == null) {
                    continue;
                }
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit  
                if (quitting) { return; }
                // Otherwise, continue.  
                continue;
            }

            // Load the data and deliver the result.
            try {
                // Always passes null, so each request must fetch its own data.
                LoadResult<?> response = request.parseNetworkResponse(null);
                // Mark request finished
                request.finish();
                delivery.deliver(request, response);
            } catch (Exception e) {
                // A failed request is printed and dropped; nothing is delivered, so its listener
                // is never called.
                e.printStackTrace();
            }
        }
    }

    /** Forces this dispatcher to quit immediately.  If any requests are still in the queue, they are not guaranteed to be processed. */
    public void quit() {
        // The flag is set before interrupting so that the woken take() sees it and returns. A
        // request already being loaded finishes first.
        quitting = true;
        this.interrupt();
    }
}
