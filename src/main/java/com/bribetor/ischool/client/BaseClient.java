/*
 * Base for request clients: it holds the target url, a request map and a page size read from
 * properties when constructed. Helpers serialize a request map to JSON, either as a bare string or
 * wrapped under the key "MESSAGE". getMessage flattens a response envelope into ret, msg and data.
 */
package com.bribetor.ischool.client;

import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.ReadProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * The common client.
 */
public class BaseClient {
	protected String url; // request url
	protected Map<String,String> reqMap = new HashMap<String, String>();
	protected String pageSize;
	
	public BaseClient() {
		pageSize = ReadProperties.getPropertyByStr("list.pagesize");
	}

	protected String getSendMessageNew(Map<String, String> reqMap) {

		return JSONUtil.writeMapSJSON(reqMap).toString();
	}
	protected Map<String, String> getSendMessage(Map<String, String> reqMap) {

		Map<String, String> message = new HashMap<String, String>();
		message.put("MESSAGE",JSONUtil.writeMapSJSON(reqMap).toString());
		return message;
	}

	/**
	 * If parsing fails or MESSAGE is absent, the exception is logged and the map is returned with
	 * only the keys put before the failure, e.g. ret and msg without data.
	 */
	public Map<String, Object> getMessage(String json) {
		 Map<String, Object> map = new HashMap<String, Object>();
		try {
			//{"ret":"0","msg":"请求成功","MESSAGE":{"messageBody":{...},"order":"1"}}
			Map<String, Object> jsonmap = JSONUtil.readJsonMapObject(json);
			map.put("ret",jsonmap.get("ret"));
			map.put("msg", jsonmap.get("msg"));
			Map<String, Object> mess = (Map<String, Object>)jsonmap.get("MESSAGE");
			map.put("data", mess.get("messageBody"));
		}catch (Exception e){
			e.printStackTrace();
		}
		return  map;
	}
}
