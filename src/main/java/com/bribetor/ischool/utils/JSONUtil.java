package com.bribetor.ischool.utils;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON 与 Map 互转 (Jackson, as http/ProtocolHelper). Replies that are not JSON (a portal's HTML
 * page, "", null) never throw: the readers give null or an empty map/list as noted on each.
 */
public class JSONUtil {

	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * A JSON object with every value as a string: numbers and booleans as their text, nested
	 * objects and arrays as JSON text, JSON null as null. Not a JSON object: null.
	 */
	public static Map<String, String> readJsonMap(String json) {
		Map<String, Object> objMap = readObject(json);
		if (objMap == null) {
			return null;
		}
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> e : objMap.entrySet()) {
			Object v = e.getValue();
			if (v == null || v instanceof String) {
				map.put(e.getKey(), (String) v);
			} else if (v instanceof Map || v instanceof List) {
				map.put(e.getKey(), write(v));
			} else {
				map.put(e.getKey(), v.toString());
			}
		}
		return map;
	}

	/**
	 * A JSON object with nested maps and lists kept. Not a JSON object (also "" and null): an
	 * empty map, so callers may call get() on it.
	 */
	public static Map<String, Object> readJsonMapObject(String json) {
		Map<String, Object> map = readObject(json);
		return map == null ? new HashMap<String, Object>() : map;
	}

	/** A JSON array of objects; anything else gives an empty list. */
	public static List<Map<String, Object>> readJsonListMapObject(String json) {
		if (json == null || json.trim().length() == 0) {
			return new ArrayList<Map<String, Object>>();
		}
		try {
			List<Map<String, Object>> list = mapper.readValue(json,
					new TypeReference<ArrayList<LinkedHashMap<String, Object>>>() {
					});
			return list == null ? new ArrayList<Map<String, Object>>() : list;
		} catch (Exception e) {
			return new ArrayList<Map<String, Object>>();
		}
	}

	/** JSON text of the map (values may be beans); null when it cannot be written. */
	public static String writeMapJSON(Map<String, ?> map) {
		return write(map);
	}

	/** JSON text of a map of strings (the request message). */
	public static String writeMapSJSON(Map<String, String> map) {
		return write(map);
	}

	public static String writeListMapJSONObject(List<? extends Map<String, ?>> list) {
		return write(list);
	}

	private static Map<String, Object> readObject(String json) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return mapper.readValue(json, new TypeReference<LinkedHashMap<String, Object>>() {
			});
		} catch (Exception e) {
			return null;
		}
	}

	private static String write(Object obj) {
		try {
			return mapper.writeValueAsString(obj);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
