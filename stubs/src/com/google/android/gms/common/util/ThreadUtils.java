// Stand-in for play-services-basement's com.google.android.gms.common.util.ThreadUtils, which the
// served play-services-basement 17.5.0 lacks: the app only calls ThreadUtils.isMainThread()
// (BaseController, PushNotificationHandler, Restarter).
package com.google.android.gms.common.util;

import android.os.Looper;

public final class ThreadUtils {

    private ThreadUtils() {
    }

    /** True when the calling thread is the one running the main (UI) looper. */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
