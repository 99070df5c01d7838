/*
 * Sends GET and POST requests through one shared, lazily created HTTP client and returns each
 * response body as a string. getInstance builds the client once, with connect and read timeouts,
 * http and https schemes, a thread-safe connection manager and routing through the default system
 * proxy selector. Each public method completes a relative path with a fixed host, adds a version
 * header and passes the request to execute. For any status outside 200–299, execute throws
 * HttpCodeException.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.Logger;

import java.net.ProxySelector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求器
 * 
 */
public final class HttpRequester {
	
	/**
	 * Class.toString yields "class " followed by the full class name, so log lines carry that text
	 * as their tag.
	 */
	private static final String TAG = HttpRequester.class.toString();

	// 请求超时
	private static final int TIMEOUT_CONN = 20000;

	// 读取响应时间
	private static final int TIMEOUT_SOCKET = 60 * 1000;
	
    private static HttpRequester instance;

    private DefaultHttpClient httpClient;

    private HttpRequester() throws Exception {
        BasicHttpParams params = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        // The default value is zero, that means the timeout is not used.
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONN);
        // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
        // the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        // Enable the "Expect: 100-Continue" handshake for requests with a body
        HttpProtocolParams.setUseExpectContinue(params, true);
        // Timeout in milliseconds for obtaining a connection from the
        // connection manager.
        ConnManagerParams.setTimeout(params, TIMEOUT_SOCKET);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        // 开启https支持
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));

        // The thread-safe manager lets the single shared client run requests from several threads
        // at once.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
                schemeRegistry);

        this.httpClient = new DefaultHttpClient(cm, params);
        // Routes each request through whatever proxy the JVM's default ProxySelector chooses for
        // its URI, or directly if none.
        this.httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(schemeRegistry, ProxySelector.getDefault()));
    }

    /**
     * The unlocked check is the fast path once the client exists. The second check inside the lock
     * stops two threads racing on the first call from both building a client. If the constructor
     * throws, instance stays null and the next call tries again.
     */
    public static HttpRequester getInstance() throws Exception {
        if (instance != null)
            return instance;

        synchronized (HttpRequester.class) {
            if (instance == null) {
                instance = new HttpRequester();
            }
        }

        return instance;
    }

    /**
     * GET方式请求
     * 
     * @param url
     * @throws Exception 
     */
    public String get(String url) throws Exception {
        // A URL without a scheme is treated as a path on the fixed host over plain http. For
        // example, "/services/x" becomes that host followed by "/services/x". A path without a
        // leading slash would be joined straight onto the host name.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {// 保证协议头存在
            url = "http://reg.passport.example" + url;
        }

        HttpGet request = new HttpGet(url);
		request.addHeader("yd-version", "1.2.1");
        HttpEntity httpEntity = this.execute(request);
        // The body is decoded with the charset named in the response, or the library default when
        // none is named.
        return EntityUtils.toString(httpEntity);
    }
    
    /**
     * GET方式请求,带Meta信息
     *
     * @param url
     * @param meta
     * @throws Exception
     */
    public String getWithMeta(String url, String meta) throws Exception {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {// 保证协议头存在
            url = "http://reg.passport.example" + url;
        }

        HttpGet request = new HttpGet(url);
		request.addHeader("yd-version", "1.2.1");
		// Same as get, plus a second header carrying the caller's meta string unchanged.
		request.addHeader("yd-meta", meta);
        HttpEntity httpEntity = this.execute(request);
        return EntityUtils.toString(httpEntity);
    }

    /**
     * POST方式请求
     * 
     * @param url
     * @param data
     * @throws Exception
     */
    public String post(String url, String data) throws Exception {
        if (!url.startsWith("http://") && !url.startsWith("https://")) { // 保证协议头存在
            url = "http://reg.passport.example" + url;
        }
        HttpPost request = new HttpPost(url);
		request.addHeader("yd-version", "1.2.1");
        // With null data the POST goes out with no body and without the "barb" header. Otherwise
        // the string is sent as text/json.
        if (data != null) {
        
            request.addHeader("barb", "true");
            StringEntity requestEntity = new StringEntity(data);
            requestEntity.setContentType("text/json");
            request.setEntity(requestEntity);
        }
        
        HttpEntity httpEntity = this.execute(request);
        return EntityUtils.toString(httpEntity);
    }

    /**
     * 执行请求,根据状态码处理请求.
     * 
     * @param request
     * @throws Exception
     */
    private HttpEntity execute(HttpUriRequest request) throws Exception {
        // The entity of a non-2xx reply goes to HttpCodeException, which reads it into its
        // response field. For example, 404 throws, while 204 returns its entity here.
        HttpResponse httpResponse = this.httpClient.execute(request);
        StatusLine statusLine = httpResponse.getStatusLine();
        int result = statusLine.getStatusCode();
        if (result < 200 || result >= 300) {
            Logger.error(TAG, "status code is " + result);
            throw new HttpCodeException(statusLine, httpResponse.getEntity());
        }
        return httpResponse.getEntity();
    }
    
}
