package com.bribetor.ischool.http;

import com.bribetor.ischool.utils.ReadProperties;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * A new client for each request (HttpClient shuts its connection manager down after one), with
 * the client.timeout / client.socketout settings in milliseconds.
 */
public class SingleClient implements HttpClientPool {

	@Override
	public org.apache.http.client.HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params,
				ReadProperties.getPropertyByInt("client.timeout"));
		HttpConnectionParams.setSoTimeout(params,
				ReadProperties.getPropertyByInt("client.socketout"));
		return new DefaultHttpClient(params);
	}
}
