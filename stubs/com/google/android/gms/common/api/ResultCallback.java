// Stands in for Google Play services' Drive client; it is not the real library.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
