/*
 * Sends error messages to a replaceable logger. By default this is a singleton that writes to
 * logcat at error level under the tag "Logger". isLoggable compares against the fixed INFO level
 * from getLogLevel. With the default logger, every non-null message is written, since INFO ≤
 * ERROR.
 */
package com.galnotra.sdk;

import android.util.Log;

public class SdkLogger {
    public static BaseLogger logger = LogcatLogger.Holder.INSTANCE;

    public static void logError(String message) {
        if (message != null && logger.isLoggable(Log.ERROR)) {
            logger.log("Logger", message);
        }
    }

    public static int getLogLevel() {
        return Log.INFO;
    }

    public static final class LogcatLogger extends BaseLogger {
        public static class Holder {
            public static final LogcatLogger INSTANCE = new LogcatLogger();
        }

        private LogcatLogger() {
        }

        @Override
        public void log(String tag, String message) {
            Log.e(tag, message);
        }
    }

    public abstract static class BaseLogger {
        public abstract void log(String tag, String message);

        public boolean isLoggable(int level) {
            // With the threshold fixed at INFO, this is true for INFO, WARN, ERROR and ASSERT and
            // false for VERBOSE and DEBUG.
            return getLogLevel() <= level;
        }
    }

}
