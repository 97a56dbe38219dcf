// Stand-in for Play services app indexing: records (and logs) the action started and ended on a client; nothing is indexed. Not the real library.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");
    public static final Indexer AppIndexApi = new Indexer();

    public static final class Indexer {
        /** The action started last and not yet ended, or null. */
        public Action current;

        public void start(GoogleApiClient client, Action action) {
            current = action;
            Log.i("AppIndex", "start " + action + " connected=" + client.isConnected());
        }

        public void end(GoogleApiClient client, Action action) {
            current = null;
            Log.i("AppIndex", "end " + action + " connected=" + client.isConnected());
        }
    }
}
