/*
 * Response envelope holding a success flag, a message and a data map. Its typed getters and
 * parameter setters delegate to a MapConverter that wraps that same map. The constructor and
 * setData update the converter and the field together, so both always point at one map. Jackson
 * builds instances from JSON through the no-argument constructor and the setters.
 */
package com.bribetor.ischool.http;

import com.bribetor.ischool.utils.MapConverter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求业务处理实体类
 */
@SuppressWarnings({ "unchecked", "rawtypes", "unused" })
public class ResponseObject implements Serializable {
	/**
	 * 序列化控制模块
	 */
	private static final long serialVersionUID = -2408588712560584163L;
	/**
	 * 成功标识
	 */
	private String success;
	/**
	 *  json 返回信息
	 */
	private String msg;
	/**
	 * json 返回参数
	 */
	private Map<String, Object> data = new LinkedHashMap<String, Object>();
	/**
	 * 详细数据参数
	 */
	private MapConverter<Object> converter = new MapConverter(this.data);

	// data starts as an empty LinkedHashMap that the converter already wraps, so getters work
	// before any data is set.
	public ResponseObject() {
	}

	/**
	 * 构造函数
	 */
	public ResponseObject(String success, String msg) {
		this.success = success;
		this.msg = msg;
	}
	/**
	 * 构造函数
	 */
	public ResponseObject(String success, String msg,
			Map<String, Object> data) {
		this(success, msg);
		// A null map is skipped, so the converter and the field both keep the initial empty map.
		if (null != data) {
			this.converter.setData(data);
			this.data = data;
		}
	}
	/**
	 * 获取成功标识
	 */
	public String getSuccess() {
		return this.success;
	}
	/**
	 * 设置成功标识
	 */
	public void setSuccess(String success) {
		this.success = success;
	}
	/**
	 * 获取返回信息
	 */
	public String getMsg() {
		return this.msg;
	}
	/**
	 * 设置返回信息
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}
	/**
	 * 获取返回参数
	 */
	public Map<String, Object> getData() {
		return this.data;
	}
	/**
	 * 设置返回参数
	 */
	public void setData(Map<String, Object> data) {
		// Unlike the three-argument constructor, this passes null straight on to both the
		// converter and the field.
		this.converter.setData(data);
		this.data = data;
	}

	// Delegates to the converter, whose map is the same one the data field holds, so the write
	// shows up in getData.
	public void setParameter(String key, Object obj) {
		this.converter.setParameter(key, obj);
	}

	public void setParameters(Map<String, Object> paramenter) {
		this.converter.setParameters(paramenter);
	}

	public Object getParameter(String key) {
		return this.converter.getParameter(key);
	}

	public Object getParameter(String key, Object defaultValue) {
		return this.converter.getParameter(key, defaultValue);
	}

	// The conversion rules for these typed getters live in MapConverter; these methods only
	// forward the key.
	public Integer getInteger(String key) {
		return this.converter.getInteger(key);
	}

	public Long getLong(String key) {
		return this.converter.getLong(key);
	}

	public Float getFloat(String key) {
		return this.converter.getFloat(key);
	}

	public Double getDouble(String key) {
		return this.converter.getDouble(key);
	}

	public Byte getByte(String key) {
		return this.converter.getByte(key);
	}

	public String getString(String key) {
		return this.converter.getString(key);
	}

	public Map<String, String> getMap(String key) {
		return this.converter.getMap(key);
	}

	public List<Map<String, String>> getList(String key) {
		return this.converter.getList(key);
	}
}
