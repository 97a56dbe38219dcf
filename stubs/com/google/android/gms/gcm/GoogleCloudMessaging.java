// Stand-in for Google Cloud Messaging (Play services): reads a message's type from its intent. Not the real library.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public final class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    /** The intent's "message_type" extra, a data message when it has none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
