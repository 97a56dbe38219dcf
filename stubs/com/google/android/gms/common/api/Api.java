// Stand-in for Play services' Api handle: names an API a GoogleApiClient is built with. Not the real library.
package com.google.android.gms.common.api;

public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
