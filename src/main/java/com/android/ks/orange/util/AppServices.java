package com.android.ks.orange.util;

import android.content.Context;
import android.util.Log;

import com.android.ks.orange.GameConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Process-wide crash recorder. init installs it as the default uncaught-exception handler: each
 * crash is appended with its time and stack trace to GameConstants.CRASH_ERROR_FILE in the app's
 * files directory, and then handed on to the handler that was installed before (Bugly's or the
 * system's), so the usual crash reporting and process exit still happen.
 */
public class AppServices implements Thread.UncaughtExceptionHandler {

    private static AppServices instance;

    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    private AppServices() {
    }

    public static synchronized AppServices getInstance() {
        if (instance == null) {
            instance = new AppServices();
        }
        return instance;
    }

    /**
     * Each call takes the given context for the crash file; the handler is installed only once, so
     * a second call does not chain it to itself.
     */
    public synchronized void init(Context context) {
        this.context = context;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveCrash(thread, ex);
        } catch (Exception e) {
            Log.e("AppServices", "could not record crash", e);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrash(Thread thread, Throwable ex) throws Exception {
        File file = new File(context.getFilesDir(), GameConstants.CRASH_ERROR_FILE);
        PrintWriter writer = new PrintWriter(new FileWriter(file, true));
        try {
            writer.println(DateUtils.getCurrentDateTimeString() + " thread " + thread.getName());
            ex.printStackTrace(writer);
            writer.println();
        } finally {
            writer.close();
        }
    }
}
