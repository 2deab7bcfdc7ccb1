/*
 * Abstraction that supplies an Apache HttpClient for making requests.
 */
package com.bribetor.ischool.http;

/**
 * 获取HttpClient
 */
public interface HttpClientPool {

	public org.apache.http.client.HttpClient getHttpClient();
	
}
