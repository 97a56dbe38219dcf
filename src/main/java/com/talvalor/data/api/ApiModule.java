/*
 * Builds the HTTP stack behind the API interface for Dagger, each piece a singleton. An injected
 * base OkHttpClient is copied with a header-level logging interceptor and the domain interceptor
 * added. Retrofit is built on that client with Gson conversion and RxJava2 call adapters, and
 * Retrofit then creates the interface implementation. The base URL given to Retrofit is only a
 * starting point, because the domain interceptor replaces the host of every request.
 */
package com.talvalor.data.api;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

/**
 * This Provides the implementation for the OneLoginApi interface by creating a client
 * and configuring it.
 */
@Module
public class ApiModule {

    public static final String ONELOGIN_US_API_URL = "https://api.talvalor.com";
    public static final String ONELOGIN_EU_API_URL = "https://api-eu.talvalor.com";
    public static final String ONELOGIN_DE_API_URL = "https://api-de.talvalor.com";

    @Provides
    @Singleton
    public OneLoginApi provideOneLoginApi(Retrofit retrofit) {
        return retrofit.create(OneLoginApi.class);
    }

    /**
     * Takes the named client so that the copy with both interceptors is used, not the plain base
     * client this module receives.
     */
    @Provides
    @Singleton
    public Retrofit provideRetrofitClient(@Named("OneLoginApi") OkHttpClient client) {
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(ONELOGIN_US_API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    @Provides
    @Named("OneLoginApi")
    @Singleton
    public OkHttpClient provideOkHttpClient(
            OkHttpClient client,
            HttpLoggingInterceptor loggingInterceptor,
            DomainInterceptor domainInterceptor)
    {
        // Logging is added first, so it records each request before the domain interceptor changes
        // its host and adds the User-Agent header.
        return client.newBuilder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(domainInterceptor)
                .build();
    }

    @Provides
    @Singleton
    public HttpLoggingInterceptor provideLoggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
            Timber.v(message);
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        return loggingInterceptor;
    }

    @Provides
    @Singleton
    public DomainInterceptor provideDomainInterceptor(Context context) {
        return new DomainInterceptor(context);
    }
}
