/*
 * Delivers loaded results on a Handler's thread. deliver marks the request finished, then posts a
 * runnable that passes the result to the request's deliverResponse, runs an optional extra
 * runnable and logs the elapsed time.
 */
package com.obdera.chinaacc.jijiao.pad.loader;

import android.os.Handler;

import java.util.concurrent.Executor;

@SuppressWarnings("rawtypes")
public class ExecutorDelivery implements ResponseDelivery {
    private final Executor executor;

    public ExecutorDelivery(final Handler handler) {
        // Every command is posted to the handler, so delivery runs on that handler's Looper
        // thread. RequestQueue's one-argument constructor uses the main Looper.
        this.executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    @Override
    public void deliver(PriorityRequest request, LoadResult response) {
        postResponse(request, response, null);
    }

    public void postResponse(PriorityRequest request, LoadResult response, Runnable runnable) {
        request.finish();
        executor.execute(new DeliveryRunnable(request, response, runnable));
    }

    /** A Runnable used for delivering responses to a listener on the main thread. */
    @SuppressWarnings("unchecked")
    private class DeliveryRunnable implements Runnable {
        private final PriorityRequest request;
        private final LoadResult response;
        private final Runnable runnable;

        public DeliveryRunnable(PriorityRequest request, LoadResult response, Runnable runnable) {
            this.request = request;
            this.response = response;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            request.deliverResponse(response.result);
            // The extra runnable runs after the listener has the result; deliver passes none.
            if (runnable != null) {
                runnable.run();
            }

            request.logElapsed("done");
        }
    }
}
