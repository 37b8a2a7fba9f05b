/*
 * Installs itself once as the process-wide handler for uncaught exceptions. On a crash it writes
 * the stack trace as text through CrashUtil, then passes the same thread and throwable to whatever
 * handler was installed before init.
 */
package com.obmenia.sdk.utils.crash;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default uncaught-exception handler: stores the stack trace for CrashUtil, then hands the crash
 * on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context context;
    /**
     * Holds the handler that was the default before the first init; it may be null.
     */
    private Thread.UncaughtExceptionHandler previous;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Calling init again does not chain the handler to itself. The check keeps previous pointing
     * at the handler that was there before the first call.
     */
    public void init(Context context) {
        // Prefers the application context, so the handler holds no activity for the life of the
        // process.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Any failure while saving is swallowed, so the crash still reaches the previous handler.
        try {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            CrashUtil.saveCrashHandlerInfo(context, sw.toString());
        } catch (Throwable ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
