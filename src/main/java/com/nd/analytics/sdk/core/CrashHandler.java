/*
 * Uncaught-exception handler that records a crash before the previously installed handler runs. It
 * stores an ErrorTask with level 1 and name "crash", built from the manager's sdkVersion and
 * extra. Then it passes the thread and throwable to the wrapped handler, if there is one.
 */
package com.nd.analytics.sdk.core;

import android.content.Context;

import com.nd.analytics.constant.Constant;
import com.nd.analytics.request.ErrorTask;

class CrashHandler implements Thread.UncaughtExceptionHandler {

    final AnalyticsManager analytics;
    final Context context;
    final Thread.UncaughtExceptionHandler defaultHandler;

    CrashHandler(AnalyticsManager analytics, Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        super();
        this.analytics = analytics;
        this.context = context;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        new ErrorTask(context, ex, Constant.ERROR_TYPE_CRASH, 1, analytics.sdkVersion, "crash", analytics.extra).store();
        // Called only after the record is written, so the crash is stored even when the wrapped
        // handler ends the process.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, ex);
        }
    }

}
