/*
 * Runs one HTTP request on a worker thread, reporting start, response or failure, and finish
 * through an optional handler. The loop calls client.execute until success, a failure that is not
 * retried, or interruption. Unknown host, illegal argument and socket timeout stop at once; other
 * IOExceptions go to the client's retry handler, which decides whether to try again. Afterwards,
 * only when a handler exists, the finish message is sent and expired pooled connections are
 * closed.
 */
package cn.com.selmelin.android.tools.net.lang;

import cn.com.selmelin.android.tools.net.response.HttpResponseHandler;
import cn.com.selmelin.android.util.LogUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.protocol.HttpContext;

/**
 * 网络请求线程
 */
public class HttpRequestRunnable implements Runnable {

    private final AbstractHttpClient client;

    private final HttpContext context;

    private final HttpUriRequest request;

    private final HttpResponseHandler responseHandler;

    /**
     * Count of IOException failures so far, kept across loop passes and given to retryRequest.
     */
    private int executionCount;

    public HttpRequestRunnable(AbstractHttpClient client,
                               HttpContext context, HttpUriRequest request,
                               HttpResponseHandler responseHandler) {
        this.client = client;
        this.context = context;
        this.request = request;
        this.responseHandler = responseHandler;
    }

    @Override
    public void run() {
        // 如果没有进行过校验，进行校验
        boolean keepTrying = true;
        if (responseHandler != null) {
            responseHandler.validationHttpThread();
            responseHandler.sendStartMessage();
        }
        HttpRequestRetryHandler retryHandler = client
                .getHttpRequestRetryHandler();
        // If the thread is already interrupted, execute is never called, yet the finish message
        // below is still sent.
        while (!Thread.currentThread().isInterrupted() && keepTrying) {
            try {
                LogUtils.i(String
                        .valueOf(client.hashCode())
                        + "=============>"
                        + "连接池中存在"
                        + ((ThreadSafeClientConnManager) client
                        .getConnectionManager())
                        .getConnectionsInPool()
                        + "连接");
                HttpResponse response = client.execute(request, context);
                // 如果当前线程被中断，结束请求
                if (Thread.currentThread().isInterrupted()) {
                    // 中止请求，把连接交还连接池
                    request.abort();
                    break;
                } else {
                    // 返回消息给UI线程
                    if (responseHandler != null) {
                        responseHandler.sendResponseMessage(response);
                    }
                    // 请求成功，结束请求
                    break;
                }
            } catch (UnknownHostException e) { // 不知道的服务器
                // These catches must stay above the IOException catch: UnknownHostException and
                // SocketTimeoutException are IOException subclasses, so here they end the request
                // without any retry.
                if (responseHandler != null) {
                    responseHandler.sendFailureMessage(e,
                            "can't resolve host");
                }
                break;
            } catch (IllegalArgumentException e) {
                if (responseHandler != null) {
                    responseHandler.sendFailureMessage(e,
                            "url has IllegalArgument");
                }
                break;
            } catch (SocketTimeoutException e) {
                if (responseHandler != null) {
                    responseHandler.sendFailureMessage(e, "socket time out");
                }
                break;
            } catch (IOException e) { // 网络异常 如果重新请求失败 则停止 无异常继续请求
                // Incremented before asking the retry handler, so the first failure is reported as
                // execution 1.
                executionCount++;
                keepTrying = retryHandler.retryRequest(e, executionCount,
                        context);
                if (!keepTrying && responseHandler != null) {
                    responseHandler.sendFailureMessage(e, "network io error");
                }
                // continue re-checks keepTrying and interruption; when retry is refused the loop
                // ends right after the failure message.
                continue;
            }
        }
        // 请求结束
        if (responseHandler != null) {
            // Reached after success, failure or interruption alike, so the handler always gets a
            // finish after its start.
            responseHandler.sendFinishMessage();
            // 调用清除过期链接的方法 如果一个链接空闲超过keepAlive 则将链接清理掉
            client.getConnectionManager().closeExpiredConnections();
        }
    }
}
