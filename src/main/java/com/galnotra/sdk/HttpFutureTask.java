/*
 * A FutureTask that keeps the request and its RequestProvider so that done(), which runs once the
 * task finishes, can consult the provider's RetryController. With no handler set, it only runs the
 * default done(). Otherwise it reads the outcome and reports cancellation to the controller.
 */
package com.galnotra.sdk;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class HttpFutureTask extends FutureTask<HttpResult> {
    public final HttpRequest request;
    public final RequestProvider policyProvider;

    public HttpFutureTask(HttpRequest request, Callable callable, RequestProvider requestProvider) {
        super(callable);
        this.request = request;
        this.policyProvider = requestProvider;
    }

    @Override
    public final void done() {
        RetryController retry = this.policyProvider.getRetryController();
        if (retry.getHandler() == null) {
            super.done();
        } else {
            try {
                get();
                if (isCancelled() || retry.shouldCancel()) {
                    retry.notifyCancelled();
                    if (!isCancelled() || !isDone()) {
                        cancel(false);
                    }
                }
            } catch (InterruptedException e) {
            } catch (ExecutionException e) {
                // When the cause is an HttpResponseException, its status and body are read and the
                // method returns; any other execution failure is dropped.
                if (e.getCause() != null && (e.getCause() instanceof HttpResponseException)) {
                    HttpResponseException ex = (HttpResponseException) e.getCause();
                    ex.getStatusCode();
                    ex.getResponseBody();
                    return;
                }
            } catch (CancellationException e) {
                retry.notifyCancelled();
            } catch (Throwable throwable) {
                throw new RuntimeException("An error occured while executing http request", throwable);
            }
        }
    }
}
