/*
 * Turns a JSON response string into a ResponseObject with Jackson, wrapping any parse failure in
 * an Exception that keeps the original cause.
 */
package com.bribetor.classmate.http;

import com.bribetor.ischool.http.ResponseObject;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * 
 * 描述：解析json帮助类 <br/>
 */
public class ProtocolHelper {
	private static ObjectMapper mapper;

	private static ObjectMapper getMapper() {
		// Returns mapper when it is set. While it is null, each call builds a new ObjectMapper.
		return mapper == null ? new ObjectMapper() : mapper;
	}

	/**
	 * 
	 * 描述：解析响应
	 * 
	 * @param paramStr
	 */
	public static ResponseObject parserRes(String paramStr) throws Exception {
		try {
			// The anonymous TypeReference subclass carries the target type to Jackson.
			ResponseObject obj = getMapper().readValue(paramStr, new TypeReference<ResponseObject>() {
			});
			return obj;
		} catch (Exception e) {
			throw new Exception("解析相应的json出错", e);
		}
	}
}
