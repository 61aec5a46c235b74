// Stand-in for Google Play services, which cannot be had here (see README): only the members the app calls.
package com.google.android.gms.common.api;

/** Names an API that a GoogleApiClient is built with. */
public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
