package com.mivebex.wifi.utils;

import java.util.List;
import java.util.Map;

/**
 * Wraps a caller-supplied map and reads its entries as typed values. The map is kept by reference,
 * so setParameter and setParameters write through to the caller's map, and getData returns that
 * same object. Each numeric getter converts via toString and the matching parse method, and
 * returns null for a missing or null entry.
 */
public class MapConverter<T> {
	private Map<String, T> data = null;
	
	public MapConverter(Map<String, T> data) {
		super();
		this.data = data;
	}

	public void setParameter(String name, T value) {
		data.put(name, value);
	}

	public void setParameters(Map<String, T> parameter) {
		data.putAll(parameter);
	}

	public Object getParameter(String name) {
		return data.get(name);
	}

	public Object getParameter(String name, Object defaultValue) {
		// Falls back to defaultValue both when the key is absent and when it maps to null.
		return data.containsKey(name) && data.get(name) != null ? data.get(name) : defaultValue;
	}
	
	public Integer getInteger(String name) {
		Object value = getParameter(name);
		// A value such as "3.5" or "abc" makes parseInt throw NumberFormatException, with no
		// fallback.
		return value == null ? null : Integer.parseInt(value.toString());
	}

	public Long getLong(String name) {
		Object value = getParameter(name);
		return value == null ? null : Long.parseLong(value.toString());
	}

	public Float getFloat(String name) {
		Object value = getParameter(name);
		return value == null ? null : Float.parseFloat(value.toString());
	}

	public Double getDouble(String name) {
		Object value = getParameter(name);
		return value == null ? null : Double.parseDouble(value.toString());
	}

	public Byte getByte(String name) {
		Object value = getParameter(name);
		return value == null ? null : Byte.parseByte(value.toString());
	}

	public String getString(String name) {
		Object value = getParameter(name);
		return value == null ? null : value.toString();
	}

	@SuppressWarnings("unchecked")
	public Map<String, String> getMap(String name) {
		Object value = getParameter(name);
		// A value that is not a Map throws ClassCastException here; the type of its entries is not
		// checked.
		return value == null ? null : (Map<String, String>) value;
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, String>> getList(String name) {
		Object value = getParameter(name);
		return value == null ? null : (List<Map<String, String>>) value;
	}

	public Map<String, T> getData() {
		return data;
	}

	public void setData(Map<String, T> data) {
		this.data = data;
	}
}
