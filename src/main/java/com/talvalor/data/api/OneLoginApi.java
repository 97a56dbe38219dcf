/*
 * Declares the service's HTTP calls as Retrofit methods, each returning an RxJava Flowable of the
 * parsed response. Relative paths resolve against the base URL set on the Retrofit instance, and
 * the domain interceptor swaps the host afterwards. Form-encoded calls send their fields in the
 * body, while GET calls send query parameters.
 */
package com.talvalor.data.api;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface OneLoginApi {

    String DEFAULT_PLATFORM = "gcm";
    String DEVICE_DISCOVER_ENDPOINT = "/api/internal/v1/otp/devices/discover";
    String DEVICE_ENDPOINT = "/api/internal/v2/otp/devices";
    String REJECT_ENDPOINT = "/api/internal/v2/otp/settings";
    /**
     * The domain interceptor matches this same path text, so a change here needs the check there
     * kept in step.
     */
    String SEND_OTP_ENDPOINT = "/otp_auto_token/receive_token";
    String SETTINGS_ENDPOINT = "/api/internal/v2/otp/settings";

    @GET(DEVICE_DISCOVER_ENDPOINT)
    Flowable<DiscoveryResponse> deviceDiscover(@Query("credential_id") String credentialId,
                                               @Query("seed") String seed);

    @FormUrlEncoded
    @POST(DEVICE_ENDPOINT)
    Flowable<RegistrationResponse> deviceRegistration(@Field("registration_id") String registrationId,
                                                      @Field("platform") String platform);

    /**
     * The credential id fills the path segment, while the push id and platform go in the form
     * body.
     */
    @PUT("/api/internal/v2/otp/devices/{credentialId}")
    @FormUrlEncoded
    Flowable<PushSubscribeResponse> pushSubscribe(@Path("credentialId") String id,
                                                  @Field("push_id") String pushId,
                                                  @Field("platform") String platform);

    @GET("/api/internal/v2/otp/settings/{credentialId}")
    Flowable<SettingsResponse> deviceSettings(@Path("credentialId") String id);

    /**
     * Flowable<Void> carries only success or failure. The credential and code become path
     * segments, and the track id, time and hash go as query parameters.
     */
    @GET(SEND_OTP_ENDPOINT + "/{credentialId}/{otpCode}")
    Flowable<Void> sendCode(@Path("credentialId") String credentialId,
                            @Path("otpCode") String otpCode,
                            @Query("track_id") String trackId,
                            @Query("otp_time") String otpTime,
                            @Query("otp_hash") String otpHash);

    @POST(SETTINGS_ENDPOINT)
    @FormUrlEncoded
    Flowable<RejectPushResponse> rejectPushNotification(@Field("code") String code);

}
