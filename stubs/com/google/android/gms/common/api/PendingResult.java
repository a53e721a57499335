// Stands in for Google Play services' Drive client; it is not the real library.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

// Holds the result of work already done: a callback gets it later on the main looper, await() at once.
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    public R await() {
        return result;
    }
}
