package com.seldenix.ssp.adapter.gromore.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Threads for the YT custom adapters: SDK work goes to a shared pool, view work to the main thread.
 */
public class YTThreadUtils {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void runOnThreadPool(Runnable runnable) {
        POOL.execute(runnable);
    }

    public static <T> Future<T> runOnThreadPool(Callable<T> callable) {
        return POOL.submit(callable);
    }

    /**
     * Hands the runnable to the pool, which posts it to the main thread, so it never runs inside
     * the caller.
     */
    public static void runOnUIThreadByThreadPool(Runnable runnable) {
        runOnThreadPool(() -> new Handler(Looper.getMainLooper()).post(runnable));
    }

    /**
     * Runs at once when called on the main thread, else posts it there.
     */
    public static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
