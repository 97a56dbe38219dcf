/*
 * Points every outgoing request at the host chosen by the service settings. It also adds a
 * User-Agent header, built once in the constructor from the app version and the system http.agent
 * property.
 */
package com.talvalor.data.api;

import android.content.Context;

import com.talvalor.newotp.BuildConfig;
import com.talvalor.olnetworking_lib.configuration.OLServiceSettings;

import java.io.IOException;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DomainInterceptor implements Interceptor {

    private Context context;
    private String userAgentString;

    DomainInterceptor(Context context) {
        this.context = context;
        // Locale.US keeps the version code formatted in ASCII digits whatever the device locale
        // is.
        this.userAgentString = String.format(Locale.US, "OLAndroidProtect/%s (%d) %s",
                BuildConfig.VERSION_NAME,
                BuildConfig.VERSION_CODE,
                System.getProperty("http.agent")
        );
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // The send-code path is found by a text match and passed as a flag to the settings lookup,
        // which picks the base URL.
        boolean isSendOTPEndpoint = request.url().encodedPath().contains("/otp_auto_token/receive_token");

        // Removing the scheme leaves the bare host that HttpUrl.Builder.host takes; the path and
        // query of the request are kept.
        String newDomain = OLServiceSettings.getOneLoginURL(context, isSendOTPEndpoint)
                .replace("https://", "");

        HttpUrl newUrl = request.url().newBuilder().host(newDomain).build();

        request = request.newBuilder()
                .url(newUrl)
                .addHeader("User-Agent", userAgentString)
                .build();

        return chain.proceed(request);
    }
}
