package com.bribetor.ischool.utils;

import java.util.List;
import java.util.Map;

/**
 * 说明：Map转换实体基类
 */
public class MapConverter<T> {
	
	private Map<String, T> data = null ;

	/**
	 * The map is kept by reference, so setParameter and setParameters write straight into the
	 * caller's map.
	 */
	public MapConverter(Map<String, T> data) {
		this.data = data;
	}
	
	/**
	 * 说明：根据key更新data对像，key存在则更新，反之添加
	 * @param key
	 * @param value
	 */
	public void setParameter(String key,T value) {
		data.put(key, value);
	}
	
	/**
	 * 说明：添加所有key-value
	 * @param parameters
	 */
	public void setParameters(Map<String, T> parameters) {
		data.putAll(parameters);
	}
	
	/**
	 * 说明：取参数值
	 * @param key
	 * @return
	 */
	public Object getParameter(String key){
		return data.get(key);
	}
	
	/**
	 * 说明：取参数值
	 * @param key
	 * @param def
	 * @return
	 */
	public Object getParameter(String key,Object def){
		// A key that is present but mapped to null also yields def, so null comes back only when
		// def is null.
		if (data.containsKey(key) && data.get(key) != null) {
			return data.get(key);
		}
		return def;
	}
	
	/**
	 * 说明：取int型
	 * @param key
	 * @return
	 */
	public Integer getInteger(String key){
		Object obj = getParameter(key);
		// Parsing goes through toString(), so a stored String "12" and an Integer 12 both give 12.
		// Non-numeric text throws NumberFormatException.
		return obj == null ? null : Integer.parseInt(obj.toString());
	}
	
	public Long getLong(String key){
		Object obj = getParameter(key);
		return obj == null ? null : Long.parseLong(obj.toString());
	}
	
	/**
	 * 说明：取float类型
	 * @param key
	 * @return
	 */
	public Float getFloat(String key){
		Object obj = getParameter(key);
		return obj == null ? null : Float.parseFloat(obj.toString());
	}
	
	/**
	 * 说明：取double类型
	 * @param key
	 * @return
	 */
	public Double getDouble(String key){
		Object obj = getParameter(key);
		return obj == null ? null : Double.parseDouble(obj.toString());
	}
	
	
	/**
	 * 说明：取byte类型
	 * @param key
	 * @return
	 */
	public Byte getByte(String key){
		Object obj = getParameter(key);
		return obj == null ? null : Byte.parseByte(obj.toString());
	}
	
	
	/**
	 * 说明：取string类型
	 * @param key
	 * @return
	 */
	public String getString(String key){
		Object obj = getParameter(key);
		return obj == null ? null :obj.toString();
	}
	
	/**
	 * 说明：取map类型
	 * @param key
	 * @return
	 */
	public Map<String,String> getMap(String key){
		Object obj = getParameter(key);
		// The cast checks only that the value is a Map. Element types are not checked until
		// entries are read, and another value type throws ClassCastException here.
		return obj == null ? null : (Map<String,String>)obj; 
	}
	
	/**
	 * 说明：取list类型
	 * @param key
	 * @return
	 */
	public List<Map<String,String>> getList(String key){
		Object obj = getParameter(key);
		return obj == null ? null : (List<Map<String,String>>) obj;
	}

	public Map<String, T> getData() {
		return data;
	}

	public void setData(Map<String, T> data) {
		this.data = data;
	}

	
}
