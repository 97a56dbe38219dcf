/*
 * Supplies the app's storage and network singletons. SharedPreferences opened from the bound
 * Application feed an RxSharedPreferences wrapper, and the three qualified migration preferences
 * are read through that wrapper, so building any of them first builds the chain below it. An
 * OkHttpClient with an on-disk HTTP cache is provided alongside.
 */
package com.talvalor.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvalor.data.api.ApiModule;
import com.talvalor.data.manager.ManagerModule;
import com.talvalor.newotp.R;

import dagger.Provides;

import java.io.File;

import javax.inject.Singleton;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

@dagger.Module(includes = {
        ApiModule.class,
        ManagerModule.class
})
public class DataModule {
    // Cache limit in bytes: 10 * 1024 * 1024 = 10,485,760, or 10 MiB.
    private static final int DISK_CACHE_SIZE = 10 * 1024 * 1024;

    @Provides
    @Singleton
    SharedPreferences provideSharedPreferences(Application app) {
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    @Provides
    @Singleton
    RxSharedPreferences provideRxSharedPreferences(SharedPreferences prefs) {
        return RxSharedPreferences.create(prefs);
    }

    @Provides
    @Singleton
    @MigrationRequired
    Preference<Long> provideMigrationRequiredLastShown(RxSharedPreferences prefs) {
        // Reads as 0 until a value has been stored under this key.
        return prefs.getLong("migrationRequiredLastShown", 0L);
    }

    @Provides
    @Singleton
    @MigrationRequiredGracePeriod
    Preference<Integer> provideMigrationRequiredGracePeriod(RxSharedPreferences prefs) {
        // The default comes from the remote config key migrationGracePeriod when this singleton is
        // first built, narrowed from long to int; later remote config changes don't move that
        // default.
        return prefs.getInteger("migrationRequiredGracePeriod", (int)FirebaseRemoteConfig.getInstance().getLong("migrationGracePeriod"));
    }

    @Provides
    @Singleton
    @MigrationCompleted
    Preference<Boolean> provideMigrationCompleted(RxSharedPreferences prefs) {
        return prefs.getBoolean("migrationCompleted", false);
    }

    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient(Application app) {
        return createOkHttpClient(app).build();
    }

    // Static and package-visible, returning the unbuilt builder with only the cache set;
    // provideOkHttpClient builds it as is.
    static OkHttpClient.Builder createOkHttpClient(Application app) {
        // Install an HTTP cache in the application cache directory.
        File cacheDir = new File(app.getCacheDir(), "http");
        Cache cache = new Cache(cacheDir, DISK_CACHE_SIZE);

        return new OkHttpClient.Builder()
                .cache(cache);
    }
}
