// Stand-in for Google Play services, which cannot be had here (see README): only the members the app calls.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
