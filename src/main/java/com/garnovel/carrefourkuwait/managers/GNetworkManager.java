/*
 * Sends the app's HTTP requests through one shared asynchronous client and turns each outcome into
 * a GApiResponseWrapper passed to the caller's NetworkInterface. Each public method first checks
 * connectivity with GUtils.isInternetOn; when offline it calls onResponse at once with the
 * no_network string and sends nothing. When online it starts the request and returns, and the
 * library later calls the handler. The handler reports a JSON object body as (response, true,
 * null) and any failure as (null, false, message). The methods differ in how they form the URL and
 * in the failure texts they use, and a success whose body is a JSON array leads to no onResponse
 * call.
 */
package com.garnovel.carrefourkuwait.managers;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.utils.GLog;
import com.garnovel.carrefourkuwait.utils.GUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class GNetworkManager {

    /**
     * Created on first use by getClient and then shared by every request, so its settings apply to
     * all of them.
     */
    private static AsyncHttpClient client;
    /**
     * Milliseconds, applied through setTimeout when the client is built.
     */
    static final int DEFAULT_TIMEOUT = 60000;

    /**
     * Synchronized so that concurrent first calls build only one client; later calls simply return
     * it.
     */
    private static synchronized AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient() {
                // Each request keeps its connection in a context of its own over the client's
                // shared one, so that requests sent together never take each other's connection.
                @Override
                protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
                    return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
                }
            };
            // Runs only when the client is built, so every request shares this 60 000 ms timeout.
            client.setTimeout(DEFAULT_TIMEOUT);
        }

        return client;
    }

    /**
     * call is passed as the complete URL and params as its query string. Unlike the post methods,
     * no base URL is prepended, so callers must pass an absolute address.
     */
    public static void get(final Context context, final String call, RequestParams params, final NetworkInterface networkInterface) {
        if (GUtils.isInternetOn(context)) {
            // The library routes a failed response to the JSONObject, JSONArray or String
            // onFailure overload depending on how the error body parses. All three produce the
            // same API_ERROR_MESSAGE wrapper here, so the caller cannot tell them apart.
            getClient().get(call, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Only a body that parses as a JSON object arrives here, and it is passed on
                    // unchanged with no message.
                    networkInterface.onResponse(new GApiResponseWrapper(response, true, null));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    networkInterface.onResponse(new GApiResponseWrapper(null, false, GNetworkConstants.API_ERROR_MESSAGE));

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    networkInterface.onResponse(new GApiResponseWrapper(null, false, GNetworkConstants.API_ERROR_MESSAGE));

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    networkInterface.onResponse(new GApiResponseWrapper(null, false, GNetworkConstants.API_ERROR_MESSAGE));

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                }
            });
        } else {
            // On this path the callback runs synchronously before get returns, so callers must be
            // ready for onResponse during their own call.
            networkInterface.onResponse(new GApiResponseWrapper(null, false, context.getResources().getString(R.string.no_network)));
        }

    }

        /**
         * Posts to BASE_URL_MOBII plus call, with a body the library builds from RequestParams
         * rather than the JSON content type the other posts use. Results are wrapped the same way
         * as in get.
         */
        public static void postImage(final Context context, final String call, RequestParams params, final NetworkInterface networkInterface) {
            if (GUtils.isInternetOn(context)) {
                getClient().post(context, GNetworkConstants.BASE_URL_MOBII+call, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        networkInterface.onResponse(new GApiResponseWrapper(response, true, null));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        networkInterface.onResponse(new GApiResponseWrapper(null, false, GNetworkConstants.API_ERROR_MESSAGE));

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        networkInterface.onResponse(new GApiResponseWrapper(null, false, GNetworkConstants.API_ERROR_MESSAGE));

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        networkInterface.onResponse(new GApiResponseWrapper(null, false, GNetworkConstants.API_ERROR_MESSAGE));

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                    }
                });
            } else {
                networkInterface.onResponse(new GApiResponseWrapper(null, false, context.getResources().getString(R.string.no_network)));
            }

        }

    /**
     * Joins by plain concatenation; BASE_URL already ends in a slash, so call must not start with
     * one.
     */
    private static String getAbsoluteUrl(String relativeUrl) {

        return GNetworkConstants.BASE_URL + relativeUrl;
    }

    /**
     * Overload resolution picks this version only when the argument's static type is not
     * StringEntity. A StringEntity argument goes to the overload below, which reports some
     * failures with different text.
     */
    public static void post(final Context context, final String call, HttpEntity entity, final NetworkInterface networkInterface) {
        if (GUtils.isInternetOn(context)) {
            // The entity is sent as given under the application/json content type, so it must
            // already hold JSON text.
            getClient().post(context, getAbsoluteUrl(call), entity, GNetworkConstants.REQUEST_BODY_CONTENT_TYPE, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    networkInterface.onResponse(new GApiResponseWrapper(response, true, null));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    networkInterface.onResponse(new GApiResponseWrapper(null, false, GNetworkConstants.API_ERROR_MESSAGE));

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    networkInterface.onResponse(new GApiResponseWrapper(null, false, GNetworkConstants.API_ERROR_MESSAGE));

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    networkInterface.onResponse(new GApiResponseWrapper(null, false, GNetworkConstants.API_ERROR_MESSAGE));

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                }
            });
        } else {
            networkInterface.onResponse(new GApiResponseWrapper(null, false, context.getResources().getString(R.string.no_network)));
        }
    }

    /**
     * Uses the same URL and body handling as the HttpEntity overload. A String or JSONArray
     * failure here carries the localized error_message resource instead of API_ERROR_MESSAGE,
     * while a JSONObject failure still carries API_ERROR_MESSAGE.
     */
    public static void post(final Context context, final String call, StringEntity entity, final NetworkInterface networkInterface) {
        if (GUtils.isInternetOn(context)) {
            getClient().post(context, getAbsoluteUrl(call), entity, GNetworkConstants.REQUEST_BODY_CONTENT_TYPE, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    networkInterface.onResponse(new GApiResponseWrapper(response, true, null));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    networkInterface.onResponse(new GApiResponseWrapper(null, false, GNetworkConstants.API_ERROR_MESSAGE));

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    networkInterface.onResponse(new GApiResponseWrapper(null, false, context.getString(R.string.error_message)));

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Only this failure path logs, writing the relative call and the error array,
                    // or an empty text when no array was parsed.
                    GLog.log("url>>" + call + "ServerResponse>>" + (errorResponse != null ? errorResponse.toString() : ""));
                    networkInterface.onResponse(new GApiResponseWrapper(null, false, context.getString(R.string.error_message)));

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                }
            });
        } else {
            networkInterface.onResponse(new GApiResponseWrapper(null, false, context.getResources().getString(R.string.no_network)));
        }
    }

    /**
     * Handles failures like the StringEntity post, including its failure texts, but targets
     * BASE_URL_MOBII plus call. With loyalty.server set, that becomes SERVER plus /public/api/
     * plus call.
     */
    public static void postData(final Context context, final String call, StringEntity entity, final NetworkInterface networkInterface) {
        if (GUtils.isInternetOn(context)) {
            getClient().post(context, GNetworkConstants.BASE_URL_MOBII + call, entity, GNetworkConstants.REQUEST_BODY_CONTENT_TYPE, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    networkInterface.onResponse(new GApiResponseWrapper(response, true, null));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    networkInterface.onResponse(new GApiResponseWrapper(null, false, GNetworkConstants.API_ERROR_MESSAGE));

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    networkInterface.onResponse(new GApiResponseWrapper(null, false, context.getString(R.string.error_message)));

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    networkInterface.onResponse(new GApiResponseWrapper(null, false, context.getString(R.string.error_message)));

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                }
            });
        } else {
            networkInterface.onResponse(new GApiResponseWrapper(null, false, context.getResources().getString(R.string.no_network)));
        }
    }


    /**
     * One callback serves every outcome: success, server failure and no network. On every failure
     * path built here the response object is null and a message is set, so check the success flag
     * before reading the response.
     */
    public interface NetworkInterface {
        void onResponse(GApiResponseWrapper responseWrapper);
    }
}
