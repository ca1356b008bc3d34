/*
 * Static logging facade that sends each message two ways: to FileLogger, and to the orhanobut
 * Logger (logcat) only when the level set by setLogLevel is at or below the matching
 * android.util.Log priority. setLogLevel must be called first, because it is the only place that
 * initializes both back ends. Tagged variants join the tag and the message with a dashed separator
 * line. The Format variants run String.format only when arguments are passed.
 */
package com.ixlelor.bluecollarloan.base;

import android.util.Log;

import com.orhanobut.logger.LogLevel;

public class AppLogger {
    /**
     * Compared against Log.VERBOSE (2) through Log.WARN (5). The default of 10 is above all of
     * them, so nothing reaches logcat until a lower level is set. With level 3, for example,
     * logDebug prints but logVerbose does not.
     */
    private static int logLevel = 10;

    public static void setLogLevel(int level, boolean fileLoggingEnabled) {
        logLevel = level;
        // Levels of 10 or more leave the orhanobut Logger unconfigured, which matches every logcat
        // branch being skipped at those levels.
        if (logLevel < 10) {
            initLogger();
        }
        FileLogger.initLogger(fileLoggingEnabled);
    }

    private static void initLogger() {
        com.orhanobut.logger.Logger.init("TIQIANLE_LOGGER").methodCount(2).hideThreadInfo().logLevel(LogLevel.FULL).methodOffset(2); // default tag
    }

    public static void logVerbose(String msg) {
        if (logLevel <= Log.VERBOSE) {
            com.orhanobut.logger.Logger.d(msg);
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (logLevel <= Log.VERBOSE) {
            com.orhanobut.logger.Logger.d(tag + "\n----------\n" + msg);
        }
    }

    public static void logVerboseFormat(String tag, String format, Object... args) {
        if (logLevel <= Log.VERBOSE) {
            // With no arguments the text is used as is, so a literal '%' in it is not parsed as a
            // format specifier.
            String message = (args != null && args.length > 0) ? String.format(format, args) : format;
            com.orhanobut.logger.Logger.d(tag + "\n----------\n" + message);
        }
    }

    public static void logDebug(String msg) {
        // The debug, info and warn methods write to FileLogger whatever logLevel is, while the
        // verbose methods never write to the file.
        FileLogger.logInfo(msg, null);
        if (logLevel <= Log.DEBUG) {
            com.orhanobut.logger.Logger.d(msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        FileLogger.logInfo(tag + "\n----------\n" + msg, null);
        if (logLevel <= Log.DEBUG) {
            com.orhanobut.logger.Logger.d(tag + "\n----------\n" + msg);
        }
    }

    public static void logDebugFormat(String tag, String message, Object... args) {
        if (args != null && args.length > 0) {
            message = String.format(message, args);
        }
        FileLogger.logInfo(tag + "\n----------\n" + message, null);
        if (logLevel <= Log.DEBUG) {
            com.orhanobut.logger.Logger.d(tag + "\n----------\n" + message);
        }
    }

    public static void logInfoFormat(String tag, String message, Object... args) {
        if (args != null && args.length > 0) {
            message = String.format(message, args);
        }
        FileLogger.logWarning(tag + "\n----------\n" + message, null);
        if (logLevel <= Log.INFO) {
            com.orhanobut.logger.Logger.i(tag + "\n----------\n" + message);
        }
    }

    public static void logWarn(String msg) {
        FileLogger.logDebug(msg, null);
        if (logLevel <= Log.WARN) {
            com.orhanobut.logger.Logger.w(msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        FileLogger.logDebug(tag + "\n----------\n" + msg, null);
        if (logLevel <= Log.WARN) {
            com.orhanobut.logger.Logger.w(tag + "\n----------\n" + msg);
        }
    }

    public static void logWarnFormat(String tag, String format, Object... args) {
        String message = format;
        if (args != null && args.length > 0) {
            message = String.format(format, args);
        }
        FileLogger.logDebug(tag + "\n----------\n" + message, null);
        if (logLevel <= Log.WARN) {
            com.orhanobut.logger.Logger.w(tag + "\n----------\n" + message);
        }
    }

    public static void logError(String tag, String msg, Throwable tr) {
        FileLogger.logDebug(tag + "\n----------\n" + msg, tr);
        if (logLevel <= Log.WARN) {
            // Gated at Log.WARN and printed with Logger.w. Log.getStackTraceString returns an
            // empty string for a null Throwable.
            com.orhanobut.logger.Logger.w(tag + "\n----------\n" + msg + "\n----------\n" + Log.getStackTraceString(tr));
        }
    }
}
