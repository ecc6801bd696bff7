/*
 * Base for one-shot jobs whose run() calls execute() and reports the outcome to an optional
 * listener.
 */
package com.teldevo.support.service.task;

public abstract class Completable<T> implements Runnable {

    private OnCompleteListener<T> listener;

    public Completable() {

    }

    public Completable(OnCompleteListener<T> listener) {
        this.listener = listener;
    }

    public abstract T execute() throws Exception;

    /**
     * onCleanup always runs last; an exception thrown from onComplete is also caught and sent to
     * onException.
     */
    @Override
    public void run() {
        try {
            T result = execute();

            if (listener != null) {
                listener.onComplete(result);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onException(e);
            }
        } finally {
            if (listener != null) {
                listener.onCleanup();
            }
        }
    }

    public interface OnCompleteListener<T> {

        void onComplete(T result);

        void onException(Exception e);

        void onCleanup();
    }
}
