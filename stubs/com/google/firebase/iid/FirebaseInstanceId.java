// Stand-in for Firebase Instance ID: a random push token kept in the app's preferences and handed to the messaging service. Not the real library.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.List;
import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return FirebaseInitProvider.getAppContext().getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
    }

    /** The current token; when there is none, issues a new one and sends it to the app's messaging service. */
    public synchronized String getToken() {
        String token = prefs().getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs().edit().putString("token", token).apply();
            Context context = FirebaseInitProvider.getAppContext();
            Intent intent = new Intent(FirebaseMessagingService.ACTION).setPackage(context.getPackageName());
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
            if (!services.isEmpty()) {
                intent.setClassName(context, services.get(0).serviceInfo.name).putExtra("token", token);
                context.startService(intent);
            }
        }
        return token;
    }

    public synchronized void deleteInstanceId() {
        prefs().edit().remove("token").apply();
    }
}
