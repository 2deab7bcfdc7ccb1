package com.bribetor.ischool.http;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Mapper封装解析请求json格式数据
 */
public class ProtocolHelper {
	private static ObjectMapper mapper;

	private static ObjectMapper getMapper() {
		return null == mapper ? new ObjectMapper() : mapper;
	}

	/**
	 * 解析请求json格式数据
	 * @param res
	 * @return
	 * @throws Exception
	 */
	public static ResponseObject parserRes(String res) throws Exception {
		try {
			// The anonymous subclass keeps the full generic type for Jackson.
			TypeReference<ResponseObject> typeRef = new TypeReference<ResponseObject>() {
			};
			return getMapper().readValue(res, typeRef);
		} catch (Exception e) {
			// Any parse failure is wrapped, keeping the original as cause.
			throw new Exception("解析相应的json出错", e);
		}
	}
}
