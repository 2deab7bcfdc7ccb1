/*
 * Serializable holder of three public strings: a version, a URL and a description.
 */
package com.mivebex.wifi.entity;

import java.io.Serializable;

public class _UpdateInfo implements Serializable {
	private static final long serialVersionUID = 1000051935716854946L;
	public String SoftVersion;
	public String Url;	
	public String Description;
}
