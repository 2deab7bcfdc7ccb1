/*
 * Gathers shared constants: charset, page size, response keys and codes, storage and database
 * names, broadcast actions, user-facing error text and client type codes.
 */
package com.bribetor.ischool.utils;

/**
 * 系统常量
 * 
 * 
 */
public class Constants {

	/**
	 * Not final, so unlike PAGE_SIZE it can be reassigned at runtime, and every later reader sees
	 * the new value.
	 */
	public static String CHAR_SET = "UTF-8";
	public static final int PAGE_SIZE = 10;

	public static final String RESPONSE_CODE = "res_code";
	/**
	 * The codes are strings, so a response value must match "0" or "1" as text, not as a number.
	 */
	public static final String RESPONSE_SUCCESS = "0";
	public static final String RESPONSE_ERROR = "1";
	// 新短信验证码
	public static final String SMS_CODE = "sms_code";
	// 消息推送绑定的别名
	public static String ALIAS_MOBILE = "alias_mobile";
	// 广告列表缓存参数
	public static final String ADV_APP_LIST = "adv_app_list";
	// 首页3D效果三个我的应用列表
	public static final String PKTOP_THREE_LIST = "pktop_three_list";
	// 缓存数据的文件路径
	public static final String SAVE_SETTING = "SAVE_SETTING";
	//缓存客户端登录loginName和pwd的KEY
	public static final String USER_INFO_JSON="USER_INFO_JSON";
	
	public static final String UPFlag="UPFlag";
	//数据库
	public static final String DATABASE_NAME = "ISchool.db";
	public static final int DATABASE_VERSION = 1;
	public static String SYS_TAG = "ischool_log";

	/** 项目包名 */
	public static final String Package_Name = "com.bribetor.ischool";
	public static final String BigImageDiskPath = "bigimage";
	/** 图片缓存路径名 */
	public static final String SDCard_DirName = "ISchool";
	
	// 客户端广播
	public static final String INTENT_FILTER_UPDATE = "com.bribetor.ischool.update";
	/**
	 * These two actions are not final and can be changed at runtime, unlike INTENT_FILTER_UPDATE.
	 */
	public static String RecIMG_ACTION = "com.bribetor.ischool.recimg";
	public static String NEW_MSG_ACTION = "com.bribetor.ischool.newmsg";
	
	public static final String SYS_NET_ERROY = "亲,网络不给力！";
	
	/**60秒内不能重复获取验证码*/
	public static int TOTAL_SEC = 60;
	
	//栏目
    public static final String CHANNEL_LIST="channel_list";
	
	//客户端类型（1：客户端，2WEB，3 CODE，4 ACTIVITY）
    public static final String APP_TYPE_CLIENT = "1";
    
    public static final String APP_TYPE_WEB = "2";
	
	public static final String APP_TYPE_CODE = "3";
	
	public static final String APP_TYPE_ACTIVITY = "4";
	
	/**
	 * 系统配置
	 */
	public static class Config {

		/** 开发者模式 */
		public final static boolean DEVELOPER_MODE = false;

	}

}
