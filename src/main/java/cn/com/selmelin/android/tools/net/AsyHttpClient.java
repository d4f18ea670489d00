/*
 * Makes requests asynchronous: sendRequest wraps each request in an HttpRequestRunnable and
 * submits it to one executor shared by every instance. That executor starts as a cached thread
 * pool created when the class loads; contentType and context are not used here.
 */
package cn.com.selmelin.android.tools.net;

import android.content.Context;
import android.util.Log;

import cn.com.selmelin.android.tools.net.lang.HttpRequestRunnable;
import cn.com.selmelin.android.tools.net.response.HttpResponseHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * 异步的HttpClient
 */
public class AsyHttpClient extends SyncHttpClient {

    private static final String TAG = "AsyHttpClient";

    private static ExecutorService executorService;

    static {
        Log.d(TAG, "init thread service");
        executorService = Executors.newCachedThreadPool();
    }

    protected void sendRequest(DefaultHttpClient client,
                               HttpContext httpContext, HttpUriRequest uriRequest,
                               String contentType, HttpResponseHandler responseHandler, Context context) {
        executorService.execute(new HttpRequestRunnable(client,
                httpContext, uriRequest, responseHandler));
    }

    /**
     * A replacement is installed only when its class differs from the current executor's; the old
     * one is shut down first, so queued tasks still run but new ones are refused. Another pool of
     * the same class is ignored.
     */
    public static void setExecutorService(ExecutorService executorService) {
        if (executorService.getClass() != AsyHttpClient.executorService
                .getClass()) {
            AsyHttpClient.executorService.shutdown();
            AsyHttpClient.executorService = executorService;
        }
    }

}
