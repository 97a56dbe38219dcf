/*
 * Builds the service's endpoint URLs from values kept in the app's private preferences: a base
 * URL, and a shard code that picks the host prefix. getOneLoginURL does the host rewrite that the
 * reject and device-settings URLs build on; the other methods read the OTP base URL and the rooted
 * flag.
 */
package com.talvalor.olnetworking_lib.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class for accessing the preferences for the service
 */
public class OLServiceSettings {

    private static final String DEVICE_REGISTRATION_URL = "/api/internal/v1/otp/devices";
    private static final String DEVICE_SETTINGS_URL = "/api/internal/v2/otp/settings/";
    private static final String APP_ONE_LOGIN = "https://app.talvalor.com";
    private static boolean otpDebug;

    /**
     * isSend must not be null, since it is unboxed; true starts from "sso", false from "api".
     */
    public static String getOneLoginURL(Context mContext,Boolean isSend) {
        String shardStart = "api";
        if (isSend)
            shardStart = "sso";
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("com.talvalor.app", Context.MODE_PRIVATE);
        String shardCode = sharedPreferences.getString("shardCode", "");
        String baseString = sharedPreferences.getString("otpBaseUrl", APP_ONE_LOGIN);
        String shardString = shardStart;

        // Codes other than "02" and "03", including the empty default, keep the plain prefix.
        if (shardCode.equals("01")) {
            shardString = shardStart;
        }
        else if (shardCode.equals("02")) {
            if(isSend)
                shardString = "portal-eu";
            else
                shardString = "api-eu";
        }
        else if (shardCode.equals("03")) {
            shardString = shardStart + "-de";
        }

        // Only the first host label is replaced, and group 3 runs greedily to the last "com", so
        // anything after the match, such as a path, is dropped. Example: with the default base,
        // code "03" and isSend false, the result is the same host with its first label changed
        // from "app" to "api-de". A base that doesn't match is returned whole.
        Pattern pattern = Pattern.compile("(https://)(.*?)(.talvalor.*com)");
        Matcher matcher = pattern.matcher(baseString);

        if (matcher.find())
            return matcher.group(1) + shardString + matcher.group(3);
        else
            return baseString;
    }

    public static String getOtpBaseUrl(Context mContext){
        return mContext.getSharedPreferences("com.talvalor.app", Context.MODE_PRIVATE).getString("otpBaseUrl", APP_ONE_LOGIN+"/otp_auto_token/");
    }

    public static String getOTPUrl(Context context){
       return getOtpBaseUrl(context);
    }

    public static String getRejectPushNotificationUrl(Context mContext) {
        return getOneLoginURL(mContext,false)+DEVICE_REGISTRATION_URL+"/reject";
    }

    public static String getDeviceSettingsUrl(Context mContext) {
        return getOneLoginURL(mContext,false)+ DEVICE_SETTINGS_URL;
    }

    /**
     * Sets the OTP debug flag; the older MainActivity sets it when it starts.
     */
    public static void setOtpDebug() {
        otpDebug = true;
    }

    public static boolean isDeviceRoot(Context mContext){
        return mContext.getSharedPreferences("com.talvalor.app", Context.MODE_PRIVATE).getBoolean("isRooted",false);
    }

}
