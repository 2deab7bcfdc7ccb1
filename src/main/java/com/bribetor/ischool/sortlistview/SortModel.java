package com.bribetor.ischool.sortlistview;

import java.util.List;
import java.util.Map;

/**
 * A row of the sorted list: a school (ischool: id, type, child_list; wifi: id, netType, tel_1,
 * tel_2) or a classmate (tel), with its name and its letter group.
 */
public class SortModel {

	private String id;
	private String name;
	private String type;
	private Object child_list;
	private String netType;
	private String tel_1;
	private String tel_2;
	private String tel;
	/** "A".."Z", or "#" for names that do not start with a letter */
	private String sortLetters;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** the branch schools ("secondList") as the server sent them */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getChild_list() {
		return (List<Map<String, Object>>) child_list;
	}

	public void setChild_list(Object child_list) {
		this.child_list = child_list;
	}

	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public String getTel_1() {
		return tel_1;
	}

	public void setTel_1(String tel_1) {
		this.tel_1 = tel_1;
	}

	public String getTel_2() {
		return tel_2;
	}

	public void setTel_2(String tel_2) {
		this.tel_2 = tel_2;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
