// Stand-in for a Google Play services task: always already complete, with a result or an exception.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.util.Log;

public class Task<T> {
    private static final String TAG = "Task";

    private final T mResult;
    private final Exception mException;

    private Task(T result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<T>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<T>(null, exception);
    }

    /** The result, or the held exception thrown when it is of the given type. */
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        Log.i(TAG, "getResult " + (mException == null ? "success" : "failure " + mException.getMessage()));
        if (mException != null) {
            if (exceptionType.isInstance(mException)) {
                throw exceptionType.cast(mException);
            }
            // Play services throws RuntimeExecutionException here; this stub throws a plain
            // RuntimeException.
            throw new RuntimeException(mException);
        }
        return mResult;
    }

    /** The task is complete already, so the listener is called at once. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // The real Task posts this to the main thread instead of calling it inline.
        listener.onComplete(this);
        return this;
    }
}
