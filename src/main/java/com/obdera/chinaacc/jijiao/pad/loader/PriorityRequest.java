package com.obdera.chinaacc.jijiao.pad.loader;

import android.os.SystemClock;

import com.obdera.frame.log.Logger;

/**
 * Base of requests served by RequestQueue. compareTo orders its PriorityBlockingQueue, and the
 * smallest value is taken first.
 */
public abstract class PriorityRequest<T> implements Comparable {
    
    /**
     * The set of possible priorities for a Request.
     */
    public static enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    /** Whether or not this request has been finished. */
    private boolean finished = false;

    /** A strictly increasing sequence to break ties between 同样优先级. */
    private Integer sequence;

    /**
     * 0 means not started yet.
     */
    private long startTime = 0;

    /**
     * Returns the {@link Priority} of this request; {@link Priority#NORMAL} by default.
     */
    public Priority getPriority() {
        // Subclasses override this to change their place in the queue.
        return Priority.NORMAL;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public int compareTo(Object other) {
        // Comparing with anything that is not a PriorityRequest throws ClassCastException.
        return comparePriority((PriorityRequest) other);
    }

    public int comparePriority(PriorityRequest<T> other) {
        // Example: HIGH (ordinal 2) against NORMAL (1) gives 1 - 2 = -1, so HIGH goes first. At
        // equal priority, sequences 5 and 7 give -2, so the earlier request goes first.
        Priority left = this.getPriority();
        Priority right = other.getPriority();

        // 优先级相同时，谁先加到队列谁优先
        // 优先级不同时，优先级高的优先
        return left == right ?
                this.sequence - other.sequence :
                right.ordinal() - left.ordinal();
    }

    /**
     * Mark this request as finished.
     * 表示请求已完成
     */
    public void finish() {
        // Set by the dispatcher and again by ExecutorDelivery; repeating it changes nothing.
        finished = true;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Elapsed time runs from the first markStart. The tag is not logged.
     */
    void logElapsed(String tag) {
        Logger.log("Query", "%d ms: %s",
                SystemClock.elapsedRealtime() - startTime, this.toString());
    }
    
    /**
     * Record an event throughout request lifetime
     *
     * @param tag
     */
    public void markStart(String tag) {
        // Later calls keep the first start time.
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public String toString() {
        return "[ ] ClassName=" + this.getClass().getName() +
                " Priority=" + getPriority() + "  Sequence=" + sequence;
    }

    /**
     * Subclasses must implement this to load the data and return
     * an appropriate result. This method will be called from a
     * worker thread.
     * @param transformedResponse passed as null by the dispatcher
     * @return The loaded result
     */
    public abstract LoadResult<T> parseNetworkResponse(Object transformedResponse);

    /**
     * Subclasses must implement this to perform delivery of the parsed
     * response to their listeners.
     * @param response The parsed response returned by
     * {@link #parseNetworkResponse(Object)}
     */
    abstract public void deliverResponse(T response);}
