// Stand-in for Play Core's Task (not on Maven Central): a finished result whose success listeners run on the main
// looper.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<ResultT> {
    private final ResultT result;
    private final Exception exception;

    public Task(ResultT result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        if (exception == null)
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }
}
