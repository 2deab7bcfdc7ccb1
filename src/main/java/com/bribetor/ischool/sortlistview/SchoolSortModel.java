/*
 * Holds a school's name, code and letter group; the caller sets the letter, and the comparator and
 * adapter read it to order and group rows.
 */
package com.bribetor.ischool.sortlistview;

/**
 * A school of the classmate school picker.
 */
public class SchoolSortModel {

	private String name;
	private String code;
	/** "A".."Z", or "#" */
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
