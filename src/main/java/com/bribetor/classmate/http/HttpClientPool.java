/*
 * Supplies an Apache HttpClient instance to callers that need HTTP access.
 */
package com.bribetor.classmate.http;

public interface HttpClientPool {
    /**
     * 
     * 描述：获取 HttpClient 实例
     */
    org.apache.http.client.HttpClient getHttpClient();
}
