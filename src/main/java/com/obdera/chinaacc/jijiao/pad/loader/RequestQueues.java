package com.obdera.chinaacc.jijiao.pad.loader;

public abstract class RequestQueues {

    /**
     * Each call creates and starts a new RequestQueue with three dispatcher threads.
     */
    public static RequestQueue newQueue() {

        RequestQueue queue = new RequestQueue(3);
        queue.start();

        return queue;
    }
}
