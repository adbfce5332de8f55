/*
 * Robolectric tests of GNetworkManager against the AppDriver test server. call() posts a body
 * through postData or post, stores the callback's wrapper in a one-element array, and waits with
 * runUntil until it arrives. The tests cover the version check, a response parsed into its Gson
 * bean, the immediate no-network answer, one request held mid-flight while another completes, and
 * the failure wrapper for an error answer.
 */
package com.garnovel.carrefourkuwait.managers;

import android.content.Context;
import android.net.ConnectivityManager;

import com.garnovel.carrefourkuwait.AppDriver;
import com.garnovel.carrefourkuwait.R;
import com.garnovel.carrefourkuwait.response.GFetchCountryResidenceResponse;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.msebera.android.httpclient.HttpRequestInterceptor;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GNetworkManagerTest {

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * When mobii is true the body is sent with postData, otherwise with post.
     */
    private GApiResponseWrapper call(boolean mobii, String path, String body) throws Exception {
        // A one-element array lets the lambda store the result, since a captured local must be
        // effectively final.
        final GApiResponseWrapper[] result = new GApiResponseWrapper[1];
        GNetworkManager.NetworkInterface callback = wrapper -> result[0] = wrapper;
        if (mobii) {
            GNetworkManager.postData(context, path, new StringEntity(body, "UTF-8"), callback);
        } else {
            GNetworkManager.post(context, path, new StringEntity(body, "UTF-8"), callback);
        }
        AppDriver.runUntil(() -> result[0] != null);
        // A null here means runUntil gave up without the callback ever running.
        assertNotNull("no answer for " + path, result[0]);
        return result[0];
    }

    @Test
    public void versionCheckReportsAnUpdateOnlyForAnOldVersion() throws Exception {
        // Version 0 is older than any released versionCode, so an update must be reported.
        GApiResponseWrapper old = call(true, "versionCheck", "{\"os\":\"Android\",\"version\":0,\"language\":\"english\"}");
        assertTrue(old.isSuccess());
        assertTrue(old.getJsonObjectResponse().getJSONObject("Data").getBoolean("hasUpdate"));
        // The app's own versionCode is the newest, so the server must report no update for it.
        int newest = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        GApiResponseWrapper now = call(true, "versionCheck", "{\"os\":\"Android\",\"version\":" + newest + "}");
        assertFalse(now.getJsonObjectResponse().getJSONObject("Data").getBoolean("hasUpdate"));
    }

    @Test
    public void countriesOfResidenceParseIntoTheirBean() throws Exception {
        GApiResponseWrapper wrapper = call(false, "profile/FetchCountryofResidence", "{\"brand\":\"happyME\"}");
        GFetchCountryResidenceResponse response = new Gson().fromJson(wrapper.getJsonObjectResponse().toString(), GFetchCountryResidenceResponse.class);
        // The server answers 10000 as its status code for this call.
        assertEquals(10000, response.getStatusCode());
        assertEquals("Kuwait", response.getData().get(0).getCountryname());
        assertEquals("+965", response.getData().get(0).getCountryCode());
        assertFalse(response.getData().get(0).getCity().isEmpty());
    }

    @Test
    public void withoutNetworkTheCallbackCarriesNoNetworkAtOnce() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the manager must answer without sending anything.
        shadowOf(manager).setActiveNetworkInfo(null);
        final GApiResponseWrapper[] result = new GApiResponseWrapper[1];
        GNetworkManager.post(context, "profile/FetchCountryofResidence", new StringEntity("{}"), wrapper -> result[0] = wrapper);
        // There is no wait here: the callback must already have run inside post.
        assertFalse(result[0].isSuccess());
        assertEquals(context.getString(R.string.no_network), result[0].getMessage());
    }

    @Test
    public void aRequestHeldAtItsStartIsNotBrokenByOneThatEndsMeanwhile() throws Exception {
        // getClient is private and static, hence setAccessible and invoke with no target; post and
        // postData reach the server through the client it returns.
        Method getClient = GNetworkManager.class.getDeclaredMethod("getClient");
        getClient.setAccessible(true);
        DefaultHttpClient http = (DefaultHttpClient) ((AsyncHttpClient) getClient.invoke(null)).getHttpClient();
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // holds the first request just after it has taken its connection, as when its thread is paused there
        HttpRequestInterceptor hold = (request, httpContext) -> {
            if (request.getRequestLine().getUri().endsWith("versionCheck")) {
                held.countDown();
                try {
                    // The 10-second cap keeps the test from hanging if release is never counted
                    // down.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
        // Index 0 puts the hold ahead of the other interceptors.
        http.addRequestInterceptor(hold, 0);
        try {
            GApiResponseWrapper[] first = new GApiResponseWrapper[1];
            GNetworkManager.postData(context, "versionCheck", new StringEntity("{\"version\":0}"), wrapper -> first[0] = wrapper);
            assertTrue(held.await(10, TimeUnit.SECONDS));
            // The second request must complete while the first is still held.
            assertTrue(call(false, "profile/FetchCountryofResidence", "{}").isSuccess());
            release.countDown();
            AppDriver.runUntil(() -> first[0] != null);
            assertTrue(first[0].isSuccess());
        } finally {
            // Counting down again in finally frees the held thread even if an assert above failed.
            release.countDown();
            // Removal goes by the lambda's class, which leaves the client's other interceptors in
            // place.
            http.removeRequestInterceptorByClass(hold.getClass());
        }
    }

    @Test
    public void anErrorAnswerGivesTheFailureWrapper() throws Exception {
        // The server has no such call, so it answers with an error.
        GApiResponseWrapper wrapper = call(false, "no/SuchCall", "{}");
        assertFalse(wrapper.isSuccess());
        assertEquals(null, wrapper.getJsonObjectResponse());
        assertEquals(GNetworkConstants.API_ERROR_MESSAGE, wrapper.getMessage());
    }
}
