/*
 * Sends HTTP requests through one shared client to a server base built from a settable ip and
 * port. The static block sets up that client with a client-certificate socket factory and takes
 * the shared object cache before any request method can run. Each request method makes a fresh
 * response object and calls the client with getServer() plus the relative url. It returns that
 * object once the client call returns. Only get reads and fills the cache.
 */
package cn.com.selmelin.android.util;

import android.text.TextUtils;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.tools.cache.ObjectLruCache;
import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.SyncHttpClient;
import cn.com.selmelin.android.tools.net.TrustAnyVerifiClientSSLSocketFactory;
import cn.com.selmelin.android.tools.net.response.BinaryHttpResponse;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class EasyHttpEngine {
    private static String ip = "http://192.168.1.100";
    private static String port = "8081";
    public static boolean useCache=true;
    /**
     * Every method here uses this one instance, so headers given to addHeader are added to the
     * client that all later requests from this class go through.
     */
    private static SyncHttpClient client;
    private static ObjectLruCache lruCache;

    static {
        client = new SyncHttpClient();
        try {
            client.setSSLSocketFactory(getSSLSocketFactory());
        } catch (IOException e) {
            // If the certificate asset cannot be read, class initialisation fails and the whole
            // class becomes unusable.
            throw new RuntimeException(e);
        }
        lruCache = ObjectLruCache.getInstance();
    }

    public static void initConfig(String ip, String port) {
        EasyHttpEngine.ip = ip;
        EasyHttpEngine.port = port;
    }

    public static void addHeader(String header, String value) {
        client.addHeader(header, value);
    }

    /**
     * 以 custom.p12 作客户端证书；服务器证书和主机名按系统默认校验
     */
    public static SSLSocketFactory getSSLSocketFactory() throws IOException {
        return TrustAnyVerifiClientSSLSocketFactory
                .getDefineSSLSocketFactory(InjectApplication.getApplication()
                        .getAssets().open("custom.p12"), "KEYSTORE_PASSWORD", "custom",
                        "KEYSTORE_PASSWORD");
    }

    public static String getIp() {
        return ip;
    }

    public static String getPort() {
        return port;
    }

    /**
     * 清除缓存
     */
    public static void clearCache(String key) {
        // Expects the same key that get uses: the relative url with its query string.
        lruCache.remove(key);
    }

    /**
     * 返回如 http://192.168.1.128:8081 的字符串
     */
    public static String getServer() {
        return TextUtils.isEmpty(port) ? ip : ip + ":" + port;
    }

    /**
     * 简单POST请求
     */
    public static JsonHttpResponse request(String url, RequestParams params) {
        JsonHttpResponse response = new JsonHttpResponse();
        // url is appended as is, so it needs its own leading slash. params must not be null
        // because toString is called on it just below.
        LogUtils.d("请求地址:" + EasyHttpEngine.getServer() + url);
        LogUtils.d("请求内容:" + params.toString());
        client.post(getServer()+url, params, response);
        return response;
    }

    public static JsonHttpResponse get(String url, RequestParams params,boolean cache) {
        JsonHttpResponse response = new JsonHttpResponse();
        // The key leaves out the server part, so cached hits still come back after initConfig
        // points somewhere else.
        String withQueryString = SyncHttpClient.getUrlWithQueryString(url, params);
        if(cache){
            // A hit returns the same instance that every earlier caller of this key received.
            JsonHttpResponse cached=(JsonHttpResponse) lruCache.get(withQueryString);
            if(cached!=null){
                return cached;
            }
        }
        LogUtils.d("请求地址:" + EasyHttpEngine.getServer() + withQueryString);
        client.get(getServer()+withQueryString, response);
        // Only a 200 response is stored, and it is stored even when cache is false.
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            lruCache.put(withQueryString, response);
        }
        return response;
    }

    /**
     * 上传单个文件
     */
    public static JsonHttpResponse uploadFile(String url, RequestParams params,
            File file) throws FileNotFoundException {
        JsonHttpResponse response = new JsonHttpResponse();
        // A params object passed in is changed in place and keeps the "file" entry afterwards.
        if (params == null) {
            params = new RequestParams();
        }
        // This put is the source of the declared FileNotFoundException.
        params.put("file", file);
        LogUtils.d("请求地址:" + EasyHttpEngine.getServer() + url);
        LogUtils.d("请求内容:" + params.toString());
        client.post(getServer() + url, params, response);
        return response;
    }

    public static JsonHttpResponse uploadFile(String url, RequestParams params,
            InputStream file) {
        JsonHttpResponse response = new JsonHttpResponse();
        if (params == null) {
            params = new RequestParams();
        }
        params.put("file", file);
        client.post(getServer() + url, params, response);
        return response;
    }

    public static BinaryHttpResponse downLoadFile(String url,
            RequestParams params) {
        BinaryHttpResponse response = new BinaryHttpResponse();
        client.post(getServer() + url, params, response);
        return response;
    }
}
