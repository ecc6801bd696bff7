/*
 * Runs device logins one after another on whatever thread runs it. offer stamps each login with
 * the time it falls due and queues it. run takes the logins in the order they were offered, sleeps
 * until each is due, then runs a DeviceLoginTask for it. A successful task sets the shared
 * loggedIn flag, which isLoggedIn reads from other threads.
 */
package com.teldevo.support.service.worker;

import android.content.Context;

import com.teldevo.support.bean.LoginData;
import com.teldevo.support.service.task.DeviceLoginTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Logs the device in to the desk, one login at a time, each when its delay is over. The device
 * stays logged in after a login that succeeded.
 */
public class DeviceLoginWorker implements Runnable {

    /**
     * One queued login: its data and the wall-clock time in milliseconds when it may start.
     */
    private static final class Login {
        final LoginData data;
        final long due;

        Login(LoginData data, long due) {
            this.data = data;
            this.due = due;
        }
    }

    private final Context context;

    private final BlockingQueue<Login> queue = new LinkedBlockingQueue<>();

    /**
     * Volatile because run writes it on the worker thread while isLoggedIn is read elsewhere.
     */
    private volatile boolean loggedIn;

    public DeviceLoginWorker(Context context) {
        this.context = context;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void offer(LoginData data, long delay) {
        // The queue is unbounded, so offer never blocks. A later offer with a shorter delay still
        // waits behind earlier ones: A offered with 5000 ms, then B with 0, runs B after about 5
        // s.
        queue.offer(new Login(data, System.currentTimeMillis() + delay));
    }

    @Override
    public void run() {
        try {
            while (true) {
                Login login = queue.take();
                // Zero or negative when the login fell due while an earlier one ran, so it starts
                // at once.
                long wait = login.due - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                new DeviceLoginTask(context, login.data, false) {
                    @Override
                    public Boolean execute() throws Exception {
                        boolean ok = super.execute();
                        // Once true it stays true; a later failed login does not clear it.
                        loggedIn = loggedIn || ok;
                        return ok;
                    }
                }.run();
            }
        } catch (InterruptedException e) {
            // Interruption ends the loop for good and restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
