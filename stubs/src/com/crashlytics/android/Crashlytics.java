// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (the crash service can't be had here): a plain one
// that writes what it is given to logcat instead of sending it.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "user identifier: " + identifier);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "user name: " + name);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + ": " + value);
    }

    public static void setBool(String key, boolean value) {
        Log.i(TAG, key + ": " + value);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception", throwable);
    }

    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static class Builder {
        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
