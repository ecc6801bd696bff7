/*
 * Runs one Task on whatever thread executes it, and passes any exception to ErrorReporter so it
 * does not escape run.
 */
package com.galnotra.sdk;

public final class TaskRunner implements Runnable {
    public final Task task;

    public TaskRunner(Task task) {
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            this.task.execute();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
}
