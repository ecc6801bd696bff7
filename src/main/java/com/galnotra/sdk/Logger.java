/*
 * Declares no methods of its own; its nested AndroidLogger forwards error, debug and verbose
 * messages, with a throwable, straight to android.util.Log at the matching level.
 */
package com.galnotra.sdk;

import android.util.Log;

public interface Logger {

    class AndroidLogger implements Logger {

        public void error(String tag, String msg, Throwable t) {
            Log.e(tag, msg, t);
        }

        public void debug(String tag, String msg, Throwable t) {
            Log.d(tag, msg, t);
        }

        public void verbose(String tag, String msg, Throwable t) {
            Log.v(tag, msg, t);
        }
    }
}
