/*
 * Static helpers that send form POSTs or query-string GETs to one of two base addresses read from
 * properties, and return the response body as a UTF-8 string on status 200. Each request takes a
 * new client from SingleClient and shuts its connection manager down in a finally block, so no
 * connection outlives the call. Any non-200 status or I/O failure surfaces as a plain Exception
 * with the same fixed message, so callers cannot tell failure kinds apart by message. loadResource
 * opens an absolute URL directly, using the two timeout properties. getErrorCause maps the status
 * constants to readable descriptions.
 */
package com.bribetor.classmate.http;

import android.util.Log;

import com.bribetor.ischool.http.HttpClientPool;
import com.bribetor.ischool.http.SingleClient;
import com.bribetor.ischool.utils.Constants;
import com.bribetor.ischool.utils.ReadProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpClient implements Serializable {
    private static final long serialVersionUID = -176092625883595547L;
    /**
     * Read once, when the class loads. Relative paths passed to the getRes methods are appended to
     * it directly, so the leading slash in "/platform/..." must match how the base is written.
     */
    private static String baseUrl = ReadProperties.getPropertyByStr("server.url");
    private static String wwUrl = ReadProperties.getPropertyByStr("wwserver.url");
    /**
     * In this class, the two timeouts are applied only by loadResource.
     */
    private static int timeoutConnection = ReadProperties.getPropertyByInt("client.timeout");
    private static int timeoutSocket = ReadProperties.getPropertyByInt("client.socketout");
    /**
     * Only OK decides success, and the other codes feed getErrorCause.
     */
    private static final int OK = 200;
    private static final int NOT_MODIFIED = 304;
    private static final int BAD_REQUEST = 400;
    private static final int NOT_AUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int NOT_ACCEPTABLE = 406;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;

    /**
     * 描述：post方式 向服务端提交请求
     * 
     * @param url
     *            [请求接口的相对地址]
     * @param params
     *            [参数列表]
     */
    public static String getResPostJson(String url, Map<String, String> params) throws Exception {
        // Stays null unless a 200 body is read, so on failure the finally log prints null.
        String strResult = null;
        Log.d(Constants.SYS_TAG, "POST:" + baseUrl + url);
        HttpClientPool httpClientPool = new SingleClient();
        // A new client for each call, released by the shutdown in finally.
        org.apache.http.client.HttpClient httpClient = httpClientPool.getHttpClient();
        HttpPost httpPost = new HttpPost(baseUrl + url);

        try {
            // 把参数封装到List里面
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                nameValuePairList.add(new BasicNameValuePair(key, (String) params.get(key)));
                // Each pass replaces the entity with one holding every pair so far, so after the
                // loop it carries all parameters. With an empty map no entity is set, and the POST
                // goes out with no body.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // The encoding failure is rethrown with its cause kept.
            throw new Exception(e.getMessage(), e);
        }
        try {
            // Blocks until the reply arrives, so it has to run off Android's main thread, as
            // Get_SchoolList does from doInBackground.
            HttpResponse httpResponse = httpClient.execute(httpPost);
            // Any other status, 304 included, counts as failure.
            if (httpResponse.getStatusLine().getStatusCode() == OK) {
                // 回来的Json 数据
                strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

                Log.d(Constants.SYS_TAG, "Result:" + strResult);
            } else {
                Log.e(Constants.SYS_TAG, "Error Response: " + httpResponse.getStatusLine().toString());
                // A plain Exception matches none of the catch clauses below, so it propagates as
                // is, after the finally block runs.
                throw new Exception("亲,网络不给力！");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw new Exception("亲,网络不给力！");
        } catch (SocketTimeoutException e) {
            throw new Exception("亲,网络不给力！");
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception("亲,网络不给力！");
        } finally {
            Log.d(Constants.SYS_TAG, "POST:" + strResult);
            // Shutting down after every request closes the connections this client opened, even
            // when execute threw.
            httpClient.getConnectionManager().shutdown();
        }
        return strResult;
    }

    /**
     * 描述：post方式 向服务端提交请求 --wwbag
     * 
     * @param url
     *            [请求接口的相对地址]
     * @param params
     *            [参数列表]
     */
    public static String getResPostJsonFromW(String url, Map<String, String> params) throws Exception {
        // Same flow as getResPostJson, but against wwUrl.
        String strResult = null;
        Log.d(Constants.SYS_TAG, "POST:" + wwUrl + url);
        HttpClientPool httpClientPool = new SingleClient();
        org.apache.http.client.HttpClient httpClient = httpClientPool.getHttpClient();
        HttpPost httpPost = new HttpPost(wwUrl + url);

        try {
            // 把参数封装到List里面
            List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();

            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                nameValuePairList.add(new BasicNameValuePair(key, (String) params.get(key)));
                // As in getResPostJson, the last entity set holds every pair, and empty params
                // leave the request without a body.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new Exception(e.getMessage(), e);
        }
        try {
            // A non-200 status throws here and, as in getResPostJson, passes the catch clauses
            // untouched.
            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == OK) {
                // 回来的Json 数据
                strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

                Log.d(Constants.SYS_TAG, "Result:" + strResult);
            } else {
                Log.e(Constants.SYS_TAG, "Error Response: " + httpResponse.getStatusLine().toString());
                throw new Exception("亲,网络不给力！");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw new Exception("亲,网络不给力！");
        } catch (SocketTimeoutException e) {
            throw new Exception("亲,网络不给力！");
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception("亲,网络不给力！");
        } finally {
            Log.d(Constants.SYS_TAG, "POST:" + strResult);
            httpClient.getConnectionManager().shutdown();
        }
        return strResult;
    }

    /**
     * 描述：get方式 向服务端提交请求
     * 
     * @param url
     *            [请求接口的相对地址]
     * @param params
     *            [参数列表]
     */
    public static String getResGetJson(String url, Map<String, String> params) throws Exception {
        String strResult = null;
        // 获得HttpClient 对象
        HttpClientPool httpClientPool = new SingleClient();
        org.apache.http.client.HttpClient httpClient = httpClientPool.getHttpClient();
        // Pairs come from the HashMap key set, so their order in the query is not fixed.
        List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            nameValuePairList.add(new BasicNameValuePair(key, (String) params.get(key)));
        }

        // Encodes the pairs as UTF-8 and joins them with "&". For example, type "1" and bussCode
        // "" give "type=1&bussCode=", in either order.
        String query = URLEncodedUtils.format(nameValuePairList, "UTF-8");

        Log.d(Constants.SYS_TAG, "GET:" + baseUrl + url);
        // 创建GET 请求对象
        HttpGet httpGet = new HttpGet(baseUrl + url + "?" + query);

        try {
            // 向服务端发送请求 并且获得相应
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // Only 200 returns a body, and any other status throws the fixed message.
            if (httpResponse.getStatusLine().getStatusCode() == OK) {
                // 回来的Json 数据
                strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                Log.d(Constants.SYS_TAG, "Result:" + strResult);
            } else {
                Log.e(Constants.SYS_TAG, "Error Response: " + httpResponse.getStatusLine().toString());
                throw new Exception("亲,网络不给力！");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw new Exception("亲,网络不给力！");
        } catch (SocketTimeoutException e) {
            throw new Exception("亲,网络不给力！");
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception("亲,网络不给力！");
        } finally {
            Log.d(Constants.SYS_TAG, "POST:" + strResult);
            // Releases the per-call client whether the request succeeded or threw.
            httpClient.getConnectionManager().shutdown();
        }
        return strResult;
    }

    /**
     * 描述：get方式 向服务端提交请求 --wwbag
     * 
     * @param url
     *            [请求接口的相对地址]
     * @param params
     *            [参数列表]
     */
    public static String getResGetJsonW(String url, Map<String, String> params) throws Exception {
        // Same flow as getResGetJson, but built on wwUrl.
        String strResult = null;
        // 获得HttpClient 对象
        HttpClientPool httpClientPool = new SingleClient();
        org.apache.http.client.HttpClient httpClient = httpClientPool.getHttpClient();
        List<BasicNameValuePair> nameValuePairList = new ArrayList<BasicNameValuePair>();
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            nameValuePairList.add(new BasicNameValuePair(key, (String) params.get(key)));
        }

        // Same UTF-8 form encoding as in getResGetJson. Spaces become "+", so "a b" is sent as
        // "a+b".
        String query = URLEncodedUtils.format(nameValuePairList, "UTF-8");

        Log.d(Constants.SYS_TAG, "GET:" + wwUrl + url);
        // 创建GET 请求对象
        HttpGet httpGet = new HttpGet(wwUrl + url + "?" + query);

        try {
            // 向服务端发送请求 并且获得相应
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // Non-200 replies throw the fixed network message.
            if (httpResponse.getStatusLine().getStatusCode() == OK) {
                // 回来的Json 数据
                strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                Log.d(Constants.SYS_TAG, "Result:" + strResult);
            } else {
                Log.e(Constants.SYS_TAG, "Error Response: " + httpResponse.getStatusLine().toString());
                throw new Exception("亲,网络不给力！");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw new Exception("亲,网络不给力！");
        } catch (SocketTimeoutException e) {
            throw new Exception("亲,网络不给力！");
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception("亲,网络不给力！");
        } finally {
            Log.d(Constants.SYS_TAG, "POST:" + strResult);
            // Closes this call's client in every case.
            httpClient.getConnectionManager().shutdown();
        }
        return strResult;
    }

    /**
     * 描述：下载资源
     * 
     * @param resId
     *            [资源地址]
     */
    public static InputStream loadResource(String resId) throws Exception {
        try {
            // resId must be a full URL, because no base address is prepended. A malformed one
            // raises MalformedURLException, an IOException, which is caught below.
            URL url = new URL(resId);
            URLConnection conn = url.openConnection();
            // URLConnection takes both timeouts in milliseconds, and here they come from
            // client.timeout and client.socketout.
            conn.setConnectTimeout(timeoutConnection);
            conn.setReadTimeout(timeoutSocket);
            // The caller owns the returned stream and must close it.
            return conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            // Every I/O failure, bad URLs included, reaches the caller as the same fixed message.
            throw new Exception("亲,网络不给力！");
        }

    }

    /**
     * 
     * 描述：根据状态码返回错误原因
     * 
     * @param statusCode
     */
    private static String getErrorCause(int statusCode) {
        String errCause = null;
        // 304 leaves errCause null, each listed error code gets its description, and any other
        // code gives an empty string. For example, 404 returns the not-found text, while 418
        // returns "".
        switch (statusCode) {
            case NOT_MODIFIED:
                break;
            case BAD_REQUEST:
                errCause = "（错误请求）服务器不理解请求的语法.";
                break;
            case NOT_AUTHORIZED:
                errCause = "（未授权） 请求要求进行身份验证.";
                break;
            case FORBIDDEN:
                errCause = "（已禁止） 服务器拒绝请求.";
                break;
            case NOT_FOUND:
                errCause = "（未找到） 服务器找不到请求的网页.";
                break;
            case NOT_ACCEPTABLE:
                errCause = "（不接受） 无法使用请求的内容特性来响应.";
                break;
            case INTERNAL_SERVER_ERROR:
                errCause = "（服务器内部错误）服务器遇到错误，无法完成请求.";
                break;
            case BAD_GATEWAY:
                errCause = "（错误网关） 服务器作为网关或**，从上游服务器收到了无效的响应.";
                break;
            case SERVICE_UNAVAILABLE:
                errCause = "（服务不可用） 目前无法使用服务器（由于超载或进行停机维护）.";
                break;
            default:
                errCause = "";
        }
        return errCause;
    }
}
