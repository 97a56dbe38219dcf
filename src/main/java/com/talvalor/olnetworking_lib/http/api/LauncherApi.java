/*
 * Wraps the device-registration, push and settings endpoints as ApiMethod objects on a
 * process-wide instance. Each method only builds the call; nothing is sent until the caller runs
 * execute or executeAsync. doExecute then forms the URL through OLServiceSettings and goes through
 * the inherited query, makeCall or getQueryResponse. Most bodies catch their own exceptions and
 * return null or false, so ApiListener.error and its retry are reached only by
 * rejectPushNotification's rethrow or by errors outside those try blocks.
 */
package com.talvalor.olnetworking_lib.http.api;

import android.content.Context;

import com.talvalor.olnetworking_lib.configuration.OLServiceSettings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LauncherApi extends OLNetworkOperation {

    private static LauncherApi instance = null;

    /**
     * Used only to reach the preferences that OLServiceSettings reads for the host.
     */
    private Context mContext;

    public LauncherApi(Context mContext, String userAgent) {
        super(userAgent);
        this.mContext = mContext;
    }

    /**
     * The first call's context and user agent are kept; arguments to later calls are ignored.
     */
    public static LauncherApi getInstance(Context context, String userAgent){
        if(instance==null){
            instance = new LauncherApi(context,userAgent);

        }
        return instance;
    }

    /**
     * Sends credential_id and seed as query parameters of a GET. Any failure, including a null
     * body or invalid JSON, ends in the empty catch, so the caller gets null.
     */
    public ApiMethod<JSONObject> deviceDiscovery(final String credentialId, final String seed) {
        return new ApiMethod<JSONObject>("deviceDiscovery") {
            @Override
            protected JSONObject doExecute() throws Exception {
                JSONObject jsonObj = null;

                try {

                    HashMap<String, String> hmParams = new HashMap<String, String>();

                    hmParams.put("credential_id",credentialId);
                    hmParams.put("seed",seed);

                    String pathAddress = "/api/internal/v1/otp/devices/discover";

                    String url = OLServiceSettings.getOneLoginURL(mContext, false)+pathAddress;
                    // makeCall goes to query, which returns the body text whatever the status
                    // code.
                    String responseBody = makeCall(url, GET, hmParams);

                    if (responseBody == null) {
                        Timber.d("Failed to get DSL Configuration data");
                        // This throw only lands in the catch below; it never reaches
                        // ApiMethod.execute.
                        throw new NullPointerException("Failed to get DSL Configuration data");
                    }

                    jsonObj = new JSONObject(responseBody);


                }catch (Exception e) {
                }

                return jsonObj;
            }
        };
    }


    /**
     * Posts a form with registration_id set to the scanned code and platform "gcm"; the listener
     * sees this call as "getRegistrationDevice". Failures are printed and yield null.
     */
    public ApiMethod<JSONObject> registrationDevice(final String qrCode) {
        return new ApiMethod<JSONObject>("getRegistrationDevice") {
            @Override
            protected JSONObject doExecute() throws Exception {
                JSONObject jsonObj = null;
                try {

                    HashMap<String, String> hmParams = new HashMap<String, String>();

                    hmParams.put("registration_id", qrCode);
                    hmParams.put("platform", "gcm");

                    String pathAddress = "/api/internal/v2/otp/devices";

                    String url = OLServiceSettings.getOneLoginURL(mContext,false) + pathAddress;
                    String responseBody = query(url, POST, hmParams);

                    if (responseBody == null) {
                        Timber.d("Failed registrationDevice");
                        throw new NullPointerException("registrationDevice");
                    }

                    Timber.d(responseBody);

                    jsonObj = new JSONObject(responseBody);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return jsonObj;
            }
        };
    }

    /**
     * Updates the device at /devices/{credentialId} with a PUT form holding push_id and platform
     * "gcm". query returns null for a failed request, and this method then returns null.
     */
    public ApiMethod<JSONObject> pushSubscribe(final String credentialId, final String googleToken) {
        return new ApiMethod<JSONObject>("pushSubscribe") {
            @Override
            protected JSONObject doExecute() throws Exception {
                JSONObject jsonObj = null;
                try {
                    HashMap<String, String> hmParams = new HashMap<String, String>();

                    hmParams.put("push_id", googleToken);
                    hmParams.put("platform", "gcm");

                    String pathAddress = "/api/internal/v2/otp/devices/" + credentialId;

                    String url = OLServiceSettings.getOneLoginURL(mContext, false) + pathAddress;
                    // PUT is only handled by query; getQueryResponse would return null for it.
                    String responseBody = query(url, PUT, hmParams);
                    Timber.d(responseBody);

                    if (responseBody == null) {
                        Timber.d("Failed pushSubscribe");
                        throw new NullPointerException("pushSubscribe");
                    }

                    jsonObj = new JSONObject(responseBody);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return jsonObj;
            }
        };
    }


    /**
     * Posts the code to the reject URL, reported to the listener under the name
     * "getPushSubscribe". An empty or non-JSON body yields an empty JSONObject rather than null.
     */
    public ApiMethod<JSONObject> rejectPushNotification(final String code) {
        return new ApiMethod<JSONObject>("getPushSubscribe") {
            @Override
            protected JSONObject doExecute() throws Exception {
                JSONObject jsonObject = null;
                try {
                        HashMap<String, String> hmParams = new HashMap<>();
                        hmParams.put ("code",code);
                        String url = OLServiceSettings.getRejectPushNotificationUrl(mContext);
                        String response = makeCall(url, POST, hmParams);

                        // Turning null into "" makes the JSONObject constructor throw, so a failed
                        // request falls through to the empty object below.
                        if(response == null) response="";
                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            jsonObject = new JSONObject();
                        }
                } catch (Exception e) {
                    // Wrapping lets ApiMethod.execute see the failure, so a listener can ask for a
                    // retry.
                    throw new RuntimeException(e);
                }
                return jsonObject;
            }
        };
    }

    /**
     * Returns true whenever a response body stream is obtained, whatever the status code, and the
     * body is never read, only closed. A failed request gives a null response, and the exception
     * caught there leaves the result false.
     */
    public ApiMethod<Boolean> sendCode(final String url) {
        return new ApiMethod<Boolean>("sendCode") {
            @Override
            protected Boolean doExecute() throws Exception {
                boolean httpResult = false;

                // isSend true selects the "sso" prefix, or "portal-eu" for shard "02", and the
                // receive_token path plus url is appended to the rewritten host.
                String urlToCheck = OLServiceSettings.getOneLoginURL(mContext, true) + "/otp_auto_token/receive_token/"+url;

                try {
                    Response response = getQueryResponse(urlToCheck, GET, null);
                    InputStream inputStream = response.body().byteStream();
                    if (inputStream != null) {
                        httpResult = true;
                    }
                    else {
                        httpResult = false;
                    }
                    response.close();
                }
                catch(Exception e){
                    e.printStackTrace();
                }

                return httpResult;
            }
        };
    }

    /**
     * Fetches settings for one credential: a null id returns null without a request, a 2xx body is
     * parsed, 404 becomes {"unpaired": true}, and any other status or exception gives null.
     */
    public ApiMethod<JSONObject> getSettingsDevice(final String credentialId ) {
        return new ApiMethod<JSONObject>("getSettingsDevice") {
            @Override
            protected JSONObject doExecute() throws Exception {
                JSONObject outJSONObject = null;
                try {
                    if (credentialId == null) return null;

                    String url = OLServiceSettings.getDeviceSettingsUrl(mContext)+credentialId;
                    Response response = getQueryResponse(url, GET, null);

                    int responseStatus = response.code();

                    // HTTP_OK to HTTP_PARTIAL covers 200 through 206.
                    if (responseStatus >= HttpURLConnection.HTTP_OK && responseStatus <= HttpURLConnection.HTTP_PARTIAL) {
                        InputStream inputStream = response.body().byteStream();
                        if(inputStream != null){
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                            StringBuilder stringBuilder = new StringBuilder();

                            String jsonLine = "";
                            while((jsonLine = bufferedReader.readLine()) != null) {
                                stringBuilder.append(jsonLine).append("\n");
                            }

                            String resultStr = stringBuilder.toString();

                            // Strips a JSONP-style wrapper, so "?({\"a\":1})" becomes "{\"a\":1}".
                            // replace acts on every occurrence, so a "})" inside the JSON is
                            // shortened too.
                            resultStr = resultStr.replace("?({","{");
                            resultStr = resultStr.replace("})","}");

                            outJSONObject = new JSONObject(resultStr);
                        }
                    }else if(responseStatus == HttpURLConnection.HTTP_NOT_FOUND) {
                        // 404 is reported as {"unpaired": true} instead of null, so callers can
                        // tell it apart from other failures.
                        outJSONObject = new JSONObject();
                        try {
                            outJSONObject.put("unpaired", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    else{
                        outJSONObject = null;
                    }
                    response.close();
                }
                catch(Exception e){
                    e.printStackTrace();
                    outJSONObject = null;
                }

                return outJSONObject;
            }
        };
    }

}
