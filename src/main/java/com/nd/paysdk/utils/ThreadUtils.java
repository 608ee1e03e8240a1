/*
 * Runs code on the Android main thread or on a background pool, depending on the calling thread.
 * runOnUiThread runs at once when already on the main thread and otherwise posts to a lazily
 * created main-looper Handler, which postDelayed also uses. runOnSubThread hands the task to a
 * lazily created thread pool when the caller is the main thread or in a thread group whose name
 * contains "main", and otherwise runs it inline. The Handler and pool are created with
 * double-checked locking on the class, which relies on their volatile fields.
 */
package com.nd.paysdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {
    private volatile static Handler mainHandler;
    private volatile static ExecutorService executor;
    private static Thread mainThread;

    private static boolean isMainThread() {
        Thread current = Thread.currentThread();
        // The main thread is looked up once and cached for later checks.
        if (mainThread == null) {
            mainThread = Looper.getMainLooper().getThread();
        }
        return current == mainThread;
    }

    private static boolean isMainThreadOrWebThread()
    {
        Thread current = Thread.currentThread();
        if (mainThread == null) {
            mainThread = Looper.getMainLooper().getThread();
        }
        // Besides the main thread itself, any thread whose group name contains "main" is treated
        // as one that must not block.
        return current == mainThread || current.getThreadGroup().getName().contains("main");
    }

    public static void postDelayed(Runnable r, long millis) {
        if (mainHandler == null) {
            synchronized (ThreadUtils.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.postDelayed(r, millis);
    }

    public static void runOnSubThread(Runnable r) {
        if (isMainThreadOrWebThread()) {
            if (executor == null) {
                synchronized (ThreadUtils.class) {
                    if (executor == null) {
                        // A SynchronousQueue holds no tasks, so each task needs an idle thread or
                        // a new one, up to 2000 threads. Threads beyond the 10 core threads stop
                        // after 60 idle seconds.
                        executor = new ThreadPoolExecutor(10, 2000, 60,
                                TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
                    }
                }
            }
            try {
                executor.execute(r);
            } catch (Exception e) {
                // A task rejected once all 2000 threads are busy is only logged here and never
                // runs.
                e.printStackTrace();
            }
        } else {
            r.run();
        }

    }

    /**
     * On the main thread the task runs synchronously before this returns; from any other thread it
     * is queued and runs later.
     */
    public static void runOnUiThread(Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            if (mainHandler == null) {
                synchronized (ThreadUtils.class) {
                    if (mainHandler == null) {
                        mainHandler = new Handler(Looper.getMainLooper());
                    }
                }
            }
            mainHandler.post(r);
        }
    }

}
