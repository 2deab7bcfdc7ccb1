/*
 * Wraps request parameters as one JSON form field and flattens the JSON reply into a map with the
 * keys ret, msg and data. Subclasses fill url and reqMap, then pass the result through
 * getSendMessage and getMessage.
 */
package com.bribetor.classmate.client;

import com.bribetor.ischool.utils.JSONUtil;
import com.bribetor.ischool.utils.ReadProperties;

import java.util.HashMap;
import java.util.Map;

public class BaseClient {
    protected String url;
    // 发送请求的参数
    protected Map<String, String> reqMap = new HashMap<String, String>();
    protected String pageSize = ReadProperties.getPropertyByStr("list.pagesize");

    public BaseClient() {
    }

    protected Map<String, String> getSendMessage(Map<String, String> map) {

        Map<String, String> reqMap = new HashMap<String, String>();
        // The whole parameter map becomes a single JSON string under the form field MESSAGE, and
        // the local map shadows the field.
        reqMap.put("MESSAGE", JSONUtil.writeMapSJSON(map).toString());
        return reqMap;
    }

    public Map<String, Object> getMessage(String jsonString) {
        Map<String, Object> resMap = new HashMap<String, Object>();
        Map<String, Object> res;
        try {
            // For example, {"ret":"0","msg":"ok","MESSAGE":{"messageBody":{...}}} yields ret "0",
            // msg "ok" and data set to the messageBody map. If parsing fails or MESSAGE is
            // missing, the keys put so far are returned.
            res = JSONUtil.readJsonMapObject(jsonString);
            resMap.put("ret", res.get("ret"));
            resMap.put("msg", res.get("msg"));
            resMap.put("data", ((Map<String, Object>) res.get("MESSAGE")).get("messageBody"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resMap;
    }
}
