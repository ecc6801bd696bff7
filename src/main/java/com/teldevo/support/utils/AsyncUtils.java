/*
 * Runs a background task on a new thread, with optional steps before and after it on a chosen
 * Looper's thread (the main looper by default). Both short overloads funnel into the full
 * executeAsync, which gets onto that looper's thread, either directly or by posting there.
 * executeAsyncImpl then runs pre, hands the work to a new thread, and sends the callback's result
 * back to the looper thread for post. Pre therefore always finishes before the background work
 * starts.
 */
package com.teldevo.support.utils;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public final class AsyncUtils {

    public interface AsyncRunnable<Params, Result> {
        Result onExecuting(Params... params);
    }

    public interface PostRunnable<Result> {
        void onResult(Result result);
    }

    /**
     * Starts one new thread per command, with no pooling or limit; a null command is ignored.
     */
    private static final Executor sNewThreadExecutor = new Executor() {
        @Override
        public void execute(@NonNull Runnable command) {
            if (command != null) {
                Thread thread = new Thread(command);
                thread.start();
            }
        }
    };

    /**
     * Fire-and-forget form: there is no pre or post step, so the Void result is discarded.
     */
    public static final <Params> void executeAsync(AsyncRunnable<Params, Void> callback, Params... params) {
        executeAsync(null, callback, null, Looper.getMainLooper(), params);
    }

    public static final <Params, Result> void executeAsync(AsyncRunnable<Params, Result> callback, PostRunnable<Result> followup, Params... params) {
        executeAsync(null, callback, followup, Looper.getMainLooper(), params);
    }

    public static final <Params, Result> void executeAsync(final Runnable pre, final AsyncRunnable<Params, Result> callback, final PostRunnable<Result> post,
                                                           Looper prePostExecutor, final Params... params) {
        // A null looper falls back to the main looper, so callers may pass null here.
        final Looper finalPrePostExecutor = prePostExecutor == null ? Looper.getMainLooper() : prePostExecutor;

        // On the target looper's thread, pre runs synchronously inside this call; from any other
        // thread the whole sequence is posted, and this method returns before pre runs.
        if (Looper.myLooper() == finalPrePostExecutor) {
            executeAsyncImpl(pre, callback, post, finalPrePostExecutor, sNewThreadExecutor, params);
        } else {
            new Handler(finalPrePostExecutor).post(new Runnable() {
                @Override
                public void run() {
                    executeAsyncImpl(pre, callback, post, finalPrePostExecutor, sNewThreadExecutor, params);
                }
            });
        }
    }

    private static final <Params, Result> void executeAsyncImpl(final Runnable pre, final AsyncRunnable<Params, Result> callback, final PostRunnable<Result> post,
                                                                final Looper prePostExecutor, final Executor asyncExecutor, final Params... params) {

        if (pre != null) {
            pre.run();
        }

        if (asyncExecutor != null) {
            asyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // A null callback yields a null result, which is still passed to post.
                    Result result = null;
                    if (callback != null) {
                        result = callback.onExecuting(params);
                    }

                    // A plain new thread has no looper, so with the default executor the result is
                    // normally posted through a Handler rather than delivered here.
                    if (Looper.myLooper() == prePostExecutor) {
                        if (post != null) {
                            post.onResult(result);
                        }
                    } else {
                        final Result finalResult = result;
                        new Handler(prePostExecutor).post(new Runnable() {
                            @Override
                            public void run() {
                                if (post != null) {
                                    post.onResult(finalResult);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
