/*
 * Sends form and query-string HTTP requests through OkHttp, and runs API calls with optional retry
 * and background execution. getQueryResponse and query share the stored User-Agent and one
 * connection pool through getHttpClient. Subclasses create ApiMethod instances whose doExecute
 * uses them. ApiMethod.execute reports to the listener and repeats while it asks to, and
 * executeAsync runs execute on an AsyncTask and hands the outcome to an AsyncResult.
 */
package com.talvalor.olnetworking_lib.http.api;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public abstract class OLNetworkOperation {

    /**
     * Method selectors for getQueryResponse and query. getQueryResponse handles only GET and POST.
     */
    public static final  int GET = 0;
    public static final  int POST = 1;
    public static final  int PUT = 2;

    /**
     * When null, execute reports nothing and rethrows the first failure without retrying.
     */
    private ApiListener listener = null;
    private String header;

    /**
     * One pool per instance, handed to each client getHttpClient builds, so connections are reused
     * although a client is made per call.
     */
    private ConnectionPool connectionPool = new okhttp3.ConnectionPool();

    public OLNetworkOperation(String userAgentHeader) {
        header = userAgentHeader;
    }

    /**
     * Returns the raw response, or null on any failure, for PUT, or for an unknown method. Here
     * the User-Agent header is added without a null check, unlike in query.
     */
    public Response getQueryResponse(String urlStr, int method, HashMap<String,String> hmParams){
        // The caller owns a non-null response and must close it, as the LauncherApi methods do.
        Response response = null;

        try{
            OkHttpClient client = getHttpClient();

            switch(method) {
                case GET:
                    // HttpUrl.parse returns null for a malformed URL; the resulting
                    // NullPointerException is caught and the method returns null.
                    HttpUrl.Builder urlBuilder = HttpUrl.parse(urlStr).newBuilder();

                    if(hmParams!=null) {
                        for (Map.Entry<String, String> entry : hmParams.entrySet()) {
                            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                        }
                    }

                    Request getRequest = new Request.Builder()
                            .url(urlBuilder.build())
                            .addHeader("Content-type", "application/json")
                            .addHeader("User-Agent",header)
                            .build();

                    // execute blocks until the response arrives, so this belongs off the main
                    // thread, for example inside executeAsync.
                    response = client.newCall(getRequest).execute();
                    break;

                case POST:
                    FormBody.Builder formBuilder = new FormBody.Builder();

                    if(hmParams!=null) {
                        for (Map.Entry<String, String> entry : hmParams.entrySet()) {
                            formBuilder.add(entry.getKey(), entry.getValue());
                        }
                    }

                    // The POST sends params as a form body and sets neither User-Agent nor
                    // Content-type.
                    Request postRequest = new Request.Builder()
                            .url(urlStr)
                            .post(formBuilder.build())
                            .build();

                    response = client.newCall(postRequest).execute();
                    break;

                default:
                    break;

            }
        }catch(Exception e){
            e.printStackTrace( );
        }
        return response;
    }

    /**
     * Returns the body text for any status, error pages included, or null on failure; PUT with
     * null params returns null without sending anything.
     */
    public String query(String urlStr,int method, HashMap<String, String> hmParams)
    {
        try {
            Timber.d("Query URL: "+urlStr);

            OkHttpClient client = getHttpClient();

            Response httpResponse = null;

            Request.Builder builder;

            switch (method) {
                case GET:
                    HttpUrl.Builder urlBuilder = HttpUrl.parse(urlStr).newBuilder();

                    if (hmParams != null) {
                        for (Map.Entry<String, String> entry : hmParams.entrySet()) {
                            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                        }
                    }

                    builder = new Request.Builder().url(urlBuilder.build());

                    if (header != null)
                        builder = builder.addHeader("User-Agent", header);

                    Request getRequest = builder.build();

                    httpResponse = client.newCall(getRequest).execute();

                    break;

                case POST:

                    FormBody.Builder formBuilder = new FormBody.Builder();

                    if (hmParams != null) {
                        for (Map.Entry<String, String> entry : hmParams.entrySet()) {
                            formBuilder.add(entry.getKey(), entry.getValue());
                        }
                    }

                    builder = new Request.Builder()
                            .url(urlStr)
                            .post(formBuilder.build());

                    if (header != null)
                        builder = builder.addHeader("User-Agent", header);

                    Request postRequest = builder.build();
                    httpResponse = client.newCall(postRequest).execute();

                    break;

                case PUT:

                    if (hmParams == null) {
                        return null;
                    }

                    FormBody.Builder putBuilder = new FormBody.Builder();

                    for (Map.Entry<String, String> entry : hmParams.entrySet()) {
                        putBuilder.add(entry.getKey(), entry.getValue());
                    }

                    builder = new Request.Builder()
                            .url(urlStr)
                            .put(putBuilder.build());

                    if (header != null)
                        builder = builder.addHeader("User-Agent", header);

                    Request putRequest = builder.build();
                    httpResponse = client.newCall(putRequest).execute();

                    break;

                // An unknown method leaves httpResponse null; the dereference below throws and the
                // method returns null.
                default:
                    break;
            }

            // string() reads the whole body into memory and closes the response.
            return httpResponse.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A new client per call with 3-minute connect and read timeouts; only the pool is shared.
     */
    public OkHttpClient getHttpClient() throws Exception{
        return new OkHttpClient.Builder().connectTimeout(3, TimeUnit.MINUTES)
                .readTimeout(3, TimeUnit.MINUTES).connectionPool(connectionPool).build();
    }

    /**
     * Binds one named request to the outer instance's listener; the name is what ApiListener
     * receives, and subclasses supply doExecute.
     */
    public abstract class ApiMethod<T> {
        /**
         * Lets the anonymous AsyncTask in executeAsync call this ApiMethod, since this there
         * refers to the task.
         */
        private ApiMethod<T> self = this;
        private String method;

        public ApiMethod(String method){
            this.method = method;
        }

        /**
         * Each failure asks listener.error whether to try again; true repeats doExecute with no
         * limit on attempts, while false or a missing listener rethrows the exception.
         */
        public T execute() throws Exception {
            T ret = null;
            boolean retry = false;
            do {
                try {
                    ret = doExecute();
                    if (listener != null)
                        listener.success(method, ret);
                    return ret;
                } catch (Exception e) {
                    if (listener != null)
                        retry = listener.error(method, e);
                    if (!retry)
                        throw e;
                }
            } while (retry);

            return ret;
        }

        /**
         * Exceptions from execute are passed as the task's result, so onPostExecute can tell them
         * apart by type.
         */
        public void executeAsync(final AsyncResult<T> cb) {
            new AsyncTask<Void,Void,Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    Object result = null;
                    try {
                        result = self.execute();
                    } catch (Exception e) {
                        result = e;
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(Object res) {
                    if (res instanceof Exception)
                        cb.error((Exception) res);
                    else
                        cb.success((T) res);
                    // Runs after success and after error alike.
                    cb.postExecute();
                }
            }.execute();
        }

        protected abstract T doExecute() throws Exception;

        /**
         * Passes straight to the outer query, so failures come back as null, not as exceptions.
         */
        protected String makeCall(String url, int method, HashMap<String, String> params) throws Exception {
            return query(url, method, params);
        }
    }
}
