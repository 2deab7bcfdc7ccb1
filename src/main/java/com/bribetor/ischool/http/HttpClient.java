/*
 * Static helpers that send requests to a server whose base address and timeouts are read from
 * properties once, when the class loads. Each request method appends its path argument to baseUrl,
 * sends either a JSON body or form or query parameters, and returns the UTF-8 response body only
 * on status 200. Any other status or I/O failure becomes a plain Exception carrying one fixed
 * user-facing message. The map-based methods get a new client from SingleClient on every call and
 * shut its connection manager down in finally, so calls share no connection state. loadResource
 * opens a raw stream for a full URL using the same timeouts.
 */
package com.bribetor.ischool.http;

import android.util.Log;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * WEB-SERVICE服务器用到的HttpClient
 */
public class HttpClient implements Serializable {
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = -176092625883595547L;
	/**
	 * Every request method prefixes its url argument with this value, so callers pass only the
	 * path.
	 */
	private static String baseUrl = ReadProperties
			.getPropertyByStr("server.url");
	private static String wwUrl = ReadProperties
			.getPropertyByStr("wwserver.url");
	/**
	 * Passed to URLConnection.setConnectTimeout in loadResource, which reads it as milliseconds
	 * and treats 0 as no timeout.
	 */
	private static int timeoutConnection = ReadProperties
			.getPropertyByInt("client.timeout");
	/**
	 * Passed as the read timeout in loadResource, also in milliseconds.
	 */
	private static int timeoutSocket = ReadProperties
			.getPropertyByInt("client.socketout");
	/** 成功请求 */
	private static final int OK = 200;
	/** 未经改动性能 */
	private static final int NOT_MODIFIED = 304;
	/** 错误请求 */
	private static final int BAD_REQUEST = 400;
	/** 未授权 */
	private static final int NOT_AUTHORIZED = 401;
	/** 禁止 */
	private static final int FORBIDDEN = 403;
	/** 未找到 */
	private static final int NOT_FOUND = 404;
	/** 不接受 */
	private static final int NOT_ACCEPTABLE = 406;
	/** 服务器内部错误 */
	private static final int INTERNAL_SERVER_ERROR = 500;
	/** 错误网关 */
	private static final int BAD_GATEWAY = 502;
	/** 服务不可用 */
	private static final int SERVICE_UNAVAILABLE = 503;

	
	
	/**
	 * Posts data as a UTF-8 JSON body to baseUrl + url and returns the response body as a string.
	 * Every failure inside the try, including the exception thrown by the non-200 branch, is
	 * caught and replaced with the same fixed message, so callers cannot tell a network error from
	 * an HTTP status error.
	 */
	public static String getHttpResPostJson(String url, String data) throws Exception {

		// 创建一个用于发消息到服务器端的消息对象
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost request = new HttpPost(baseUrl + url);
		try {
			// The entity's default type is text/plain, and setContentType replaces it with
			// application/json so the body is sent as JSON.
			StringEntity entity = new StringEntity(data, HTTP.UTF_8);
			entity.setContentType("application/json");//发送json数据须要设置contentType
			request.setEntity(entity);
			HttpResponse response = httpClient.execute(request);
			// Only exactly 200 counts as success, so a 204 or a redirect status also takes the
			// error branch.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {// 返回200
				Log.e(Constants.SYS_TAG, "Error Response: "
						+ response.getStatusLine().toString());
				throw new Exception("亲,网络不给力！");
			} else {
				String strResult = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.d(Constants.SYS_TAG, "Result:" + strResult);
				return strResult;
			}
		} catch (Exception e) {
			throw new Exception("亲,网络不给力！");
		}
	}

	/**
	 * Sends reqMap as a UTF-8 form-encoded POST to baseUrl + url and returns the body on status
	 * 200. A null reqMap throws NullPointerException at keySet, before any request is sent.
	 */
	public static String getResPostJson(String url, Map<String, String> reqMap)
			throws Exception {

		String strResult = null;
		Log.d(Constants.SYS_TAG, "POST:" + baseUrl + url);
		HttpClientPool httpclientPool = new SingleClient();
		org.apache.http.client.HttpClient httpclient = httpclientPool.getHttpClient();
		HttpPost request = new HttpPost(baseUrl + url);
		try {
			List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			Set<String> key = reqMap.keySet();
			for (Iterator<String> it = key.iterator(); it.hasNext();) {
				String s = it.next();
				parameters.add(new BasicNameValuePair(s, reqMap.get(s)));
				// The form entity is rebuilt on every pass from the growing list, so the entity
				// set after the last key carries all pairs; with an empty map no entity is set and
				// the POST has no body.
				request.setEntity(new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8));
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			throw new Exception(e1.getMessage(), e1);
		}

		try {
			HttpResponse response = httpclient.execute(request);
			// Non-200 statuses are logged with their status line and turned into the fixed-message
			// Exception; ClientProtocolException and timeouts are caught below and mapped the same
			// way.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(response.getEntity(),
						HTTP.UTF_8);
				Log.d(Constants.SYS_TAG, "Result:" + strResult);
			} else {
				Log.e(Constants.SYS_TAG, "Error Response: "
						+ response.getStatusLine().toString());
				throw new Exception("亲,网络不给力！");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new Exception("亲,网络不给力！");
		} catch (SocketTimeoutException ste) {
			throw new Exception("亲,网络不给力！");
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception("亲,网络不给力！");
		}finally{
			Log.d(Constants.SYS_TAG, "POST:" + strResult);
			// The client is used for only this one request, so its connection manager is shut down
			// whether the call returned or threw.
			httpclient.getConnectionManager().shutdown();
		}

		return strResult;

	}

	/**
	 * Encodes reqMap as a UTF-8 query string and GETs baseUrl + url + "?" + query, returning the
	 * body on status 200 and throwing the fixed-message Exception otherwise.
	 */
	public static String getResGetJson(String url, Map<String, String> reqMap)
			throws Exception {
		String strResult = null;
		HttpClientPool httpclientPool = new SingleClient();
		org.apache.http.client.HttpClient httpclient = httpclientPool.getHttpClient();
		List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		Set<String> key = reqMap.keySet();
		for (Iterator<String> it = key.iterator(); it.hasNext();) {
			String s = it.next();
			parameters.add(new BasicNameValuePair(s, reqMap.get(s)));
		}
		// Form encoding follows the map's iteration order and turns spaces into '+'. For example,
		// {a=1, b="x y"} becomes a=1&b=x+y. An empty map gives an empty string, so the URL ends in
		// a bare '?'.
		String param = URLEncodedUtils.format(parameters, HTTP.UTF_8);
		Log.d(Constants.SYS_TAG, "GET:" + baseUrl + url);
		HttpGet request = new HttpGet(baseUrl + url + "?" + param);

		try {
			HttpResponse response = httpclient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(response.getEntity(),
						HTTP.UTF_8);
				Log.d(Constants.SYS_TAG, "Result:" + strResult);
			} else {
				Log.e(Constants.SYS_TAG, "Error Response: "
						+ response.getStatusLine().toString());
				throw new Exception("亲,网络不给力！");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new Exception("亲,网络不给力！");
		} catch (SocketTimeoutException ste) {
			throw new Exception("亲,网络不给力！");
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception("亲,网络不给力！");
		}finally{
			Log.d(Constants.SYS_TAG, "POST:" + strResult);
			// Releases this per-call client's connections on every exit path.
			httpclient.getConnectionManager().shutdown();
		}
		return strResult;

	}
	
	/**
	 * Opens a stream to an absolute URL; baseUrl is not applied. The caller owns the returned
	 * stream and must close it. Any IOException, including a malformed URL or a timeout, becomes
	 * the fixed-message Exception.
	 */
	public static InputStream loadResource(String url) throws Exception{
		try {
			URL _url = new URL(url);
			URLConnection conn = _url.openConnection();
			// The timeouts must be set before getInputStream, because that call makes the
			// connection.
			conn.setConnectTimeout(timeoutConnection);
			conn.setReadTimeout(timeoutSocket);
			return conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception("亲,网络不给力！");
		}
	}



	/**
	 * 纠错信息
	 * @param statusCode
	 * @return
	 */
	private static String getErrorCause(int statusCode) {
		String cause = null;
		// 304 leaves cause null, while any code not listed returns an empty string, so a caller
		// must handle both.
		switch (statusCode) {
		case NOT_MODIFIED:
			break;
		case BAD_REQUEST:
			cause = "（错误请求）服务器不理解请求的语法.";
			break;
		case NOT_AUTHORIZED:
			cause = "（未授权） 请求要求进行身份验证.";
			break;
		case FORBIDDEN:
			cause = "（已禁止） 服务器拒绝请求.";
			break;
		case NOT_FOUND:
			cause = "（未找到） 服务器找不到请求的网页.";
			break;
		case NOT_ACCEPTABLE:
			cause = "（不接受） 无法使用请求的内容特性来响应.";
			break;
		case INTERNAL_SERVER_ERROR:
			cause = "（服务器内部错误）服务器遇到错误，无法完成请求.";
			break;
		case BAD_GATEWAY:
			cause = "（错误网关） 服务器作为网关或**，从上游服务器收到了无效的响应.";
			break;
		case SERVICE_UNAVAILABLE:
			cause = "（服务不可用） 目前无法使用服务器（由于超载或进行停机维护）.";
			break;
		default:
			cause = "";
		}
		return cause;
	}

}
