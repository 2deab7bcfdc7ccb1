/*
 * Collects preference keys, response codes and server endpoint URLs. Most URLs are built at class
 * load from WIFI_SERVER, which ReadProperties reads from the wifi.server.url property, so changing
 * that property moves every derived endpoint. SERVER_URL adds the rasPortal path and SCAN_SERVER
 * adds the qrcode path.
 */
package com.mivebex.wifi.utils;

import com.bribetor.ischool.utils.ReadProperties;

public class Constants {
	
	public static final String Package_Name = "com.mivebex.wifi";
	public static final String DisProxyCeLue = "disproxycelue";//断网策略的Preferences键
	public static final String TOKEN_ID = "token_id";
	public static final String SDCard_DirName = "GSSNP";
	public static final String BigImageDiskPath = "bigimage";
	public static final String MicroImageDiskPath = "microImage";
	public static final int PAGE_SIZE = 10;
	
	public static final String CONNECT_ERROR_MSG = "网络出现故障，请联系电信营业厅宽带排障人员。";
	
	/**
	 * Read once during class initialisation; a later change to the property does not reach the
	 * static finals built from it.
	 */
	public static final String WIFI_SERVER = ReadProperties.getPropertyByStr("wifi.server.url");//设置 wifi.server.url
	/**
	 * For example, a property value h gives h + "/rasPortal/quit.do" for URL_WiFI_AUTH_OFFLINE.
	 */
	public static final String SERVER_URL = WIFI_SERVER + "/rasPortal/";//wifi的URL
	public static final String UPFlag = "UPFlag";
	public static final String URL_WiFI_CHECK = SERVER_URL + "check.do";//获取app版本号等信息
	public static final String URL_WiFI_SCHOOL_LIST = SERVER_URL + "schoolNetTypeList.do";//获取运营商列表
	public static final String URL_WiFI_GET_USER_SCHOOL = SERVER_URL + "getUserSchool.do";//查询用户上网账号运营商信息
	public static final String URL_WiFI_SMSPWD = SERVER_URL + "getSms.do";//获取短信密码
	public static final String URL_WiFI_NOPWSAUTH_LOGIN = SERVER_URL + "authWithOutPwd.do";//免密码认证登录
	public static final String URL_WiFI_AUTH_LOGIN = SERVER_URL + "userAuth.do";//wifi认证登录
	public static final String URL_WiFI_AUTH_OFFLINE = SERVER_URL + "quit.do";//wifi下线
	public static final String URL_WiFI_UPDATE = SERVER_URL + "clientUpdate.do";
	public static final String URL_WiFI_TIMES = SERVER_URL+"wifiTime.do";//校园wifi认证流量通知
	public static final String URL_WiFI_CHANGE_PASS = SERVER_URL+"changePwd.do";//修改密码
	public static final String URL_WiFI_PROXY_RECORD = SERVER_URL+"userPorxy.do";//代理记录
	public static final String URL_WiFI_PROXY_DATA = SERVER_URL+"antiPorxy.do";//断网策略信息
	
	public static final String URL_WiFI_VPN_SMSPWD = SERVER_URL + "getSmsPwd.do";//获取VPN短信验证码密码
	
	public static final String URL_VPN_RECORD = WIFI_SERVER + "/vpnRecord/vpnAuth";
	public static final String URL_IP_LOOKUP = ReadProperties.getPropertyByStr("ip.lookup.url");//查询本机公网IP
	public static final String HAS_ASK_CONFIG_VPN = "HAS_ASK_CONFIG_VPN";//是否有询问过使用VPN
	public static final String VPN_CHAGE = "vpn_change";//VPN状态
	public static final String URL_ACCOUNT_BIND_AUTHCODE = WIFI_SERVER + "/gssnp-qrcode/mobileBondingByAuthCode";
	
	/**
	 * Not final, so any class can change it at run time.
	 */
	public static String GSSNP_CLIENT_TYPE = "0"; //GSSNP客户端类型
	/**
	 * Name of the SharedPreferences file that the USB sharing service uses for session, account
	 * and policy values.
	 */
	public static final String SAVE_SETTING = "SAVE_SETTING";
	public static final String SAVE_WIFI_ACCOUNT = "USER_WIFI_ACCOUNT";
	/**
	 * A non-blank value under this key is taken as an authenticated session; on disconnect the
	 * service removes it together with WIFI_LOGIN_TIME.
	 */
	public static final String WIFI_SESSION_ID = "session_id";//session_id 作为wifi认证唯一标识
	public static final String WIFI_NET_TYPE = "net_type";
	public static final String WIFI_SSID =  "wifi_ssid";//wifi ssid
	public static final String WIFI_LOGIN_NAME =  "WIFI_LOGIN_NAME";//wifi设备登录名称
	public static final String WIFI_LOGIN_TIME =  "WIFI_LOGIN_TIME";//wifi设备登录总时间
	
	public static final String L_SESSION_ID = "l_session_id";
	public static final String L_USER_NAME = "l_user_name";
	public static final String L_START_TIME = "l_start_time";
	public static final String L_END_TIME = "l_end_time";
	
	
	public static final String WIFI_MIDDLE_TIME =  "WIFI_MIDDLE_TIME";
	public static final String WIFI_SMSPWD = "wifi_smspwd";//短信密码
	public static final String HIDDEN_WIFI_ACCOUNT = "HIDDEN_WIFI_ACCOUNT";//隐藏的账号
	public static final String HIDDEN_WIFI_PWD = "HIDDEN_WIFI_PWD";//隐藏的密码
	public static final String BIND_WIFI_ACCOUNT = "BIND_WIFI_ACCOUNT";//绑定账号
	public static final String ACCOUNT_SCHOOL = "ACCOUNT_SCHOOL";//学校账号
	public static final String BIND_WIFI_PASSWD = "BIND_WIFI_PASSWD";//绑定密码
	public static final String BIND_DIALOG_COUNT = "BIND_DIALOG_COUNT";//绑定密码提示次数
	
	/**
	 * Compared with the res_code field of the server's JSON replies.
	 */
	public static final String RESPONSE_SUCCESS = "0";
	public static final String RESPONSE_ERROR = "1";
	public static final String RESPONSE_CODE = "res_code";
	public static final String SCAN_SERVER = WIFI_SERVER + "/gssnp-qrcode/";
	public static final String URL_ACCOUNT_BIND = SCAN_SERVER+"mobileBonding";
	public static final String URL_CODE_SCAN_SUBMIT = SCAN_SERVER+"mobileStatus";
	public static final String URL_CODE_SCAN_VPN_ALLOW = SCAN_SERVER+"mobileStateVPN";
	
	/**
	 * Mutable static, shared by every reader in the process.
	 */
	public static int TOTAL_SEC = 30;//总倒计时剩余S数
}
