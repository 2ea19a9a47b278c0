package com.obdera.chinaacc.jijiao.pad.loader;

/**
 * Interface for delivering parsed responses back to the main thread.
 */
public interface ResponseDelivery {
    /**
     * Delivers a loaded response.
     */
    @SuppressWarnings("rawtypes")
    void deliver(PriorityRequest request, LoadResult response);
}
