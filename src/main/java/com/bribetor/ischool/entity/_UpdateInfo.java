/*
 * Serializable value holder pairing a software version with its update notes and download address.
 */
package com.bribetor.ischool.entity;

import java.io.Serializable;

public class _UpdateInfo implements Serializable {

	private static final long serialVersionUID = 1000051935716854946L;
	
	public String SoftVersion;// 软件版本信息
	public String Description;// 更新说明
	public String Url;// 更新下载地址

}
