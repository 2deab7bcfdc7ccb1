/*
 * Keeps a root directory path in static state and creates image folders under it on demand.
 * setStorageMedia rebuilds the root on external storage or under the data directory. The getters
 * then append bigimage/ or microImage/ and create that folder if it is absent.
 */
package com.mivebex.wifi.utils;

import android.os.Environment;

import java.io.File;

public class ProductConfiguration {

	private static final String product_name = "GSSNP";// 项目根目录
	private static String CETV_ROOT_PATH = "/sdcard/" + product_name + "/";
	private static String BigImagePath = "bigimage/"; 
	private static String MicroImagePath = "microImage/"; 

	public ProductConfiguration() {
		initDirectoryPath();
	}

	/**
	 * With true the root is <external storage>/GSSNP/; with false it is <data
	 * dir>/data/com.mivebex.wifi/GSSNP/.
	 */
	public static void setStorageMedia(boolean isUseSdCard) {
		StringBuilder sb = new StringBuilder();

		if (isUseSdCard) {
			sb.append(Environment.getExternalStorageDirectory());
			sb.append("/").append(product_name).append("/");
		} else {
			sb.append(Environment.getDataDirectory());
			sb.append("/data/"+Constants.Package_Name+"/");
			sb.append(product_name).append("/");
		}

		CETV_ROOT_PATH = sb.toString();
	}
	
	public static String getRootPath() {
		return CETV_ROOT_PATH;
	}

	/**
	 * mkdir creates one level only, so the root is made before its bigimage child; a failed mkdir
	 * is not reported.
	 */
	public static void initDirectoryPath() {
		File file = new File(CETV_ROOT_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
		File file2 = new File(CETV_ROOT_PATH + BigImagePath);
		if (!file2.exists()) {
			file2.mkdir();
		}
	}
	
	/**
	 * Creates only the last folder, so it relies on the root already existing.
	 */
	public static String getBigImgPath(){
		String folderPath = CETV_ROOT_PATH + BigImagePath;
		File file = new File(folderPath);
		if (!file.exists()) {
			file.mkdir();
		}
		return folderPath;
	}
	
	public static String getMicroImgPath(){
		String folderPath = CETV_ROOT_PATH + MicroImagePath;
		File file = new File(folderPath);
		if (!file.exists()) {
			file.mkdir();
		}
		return folderPath;
	}
	
}
