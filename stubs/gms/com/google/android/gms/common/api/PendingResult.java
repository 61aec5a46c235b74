// Stand-in for Google Play services, which cannot be had here (see README): only the members the app calls.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result that is ready; the callback gets it on the main looper. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
