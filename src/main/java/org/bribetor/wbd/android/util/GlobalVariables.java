/*
 * Holds process-wide state in public static fields that any class may read or write: service URLs
 * and session id, screen size, signed-in user details, permission flags, selected report and
 * parameter results, and two caches. Nothing in the class sets the URLs or user fields, so each
 * stays null, zero or false until other code assigns it. All of these values last only as long as
 * the process.
 */
package org.bribetor.wbd.android.util;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalVariables {
	//基址
    public static String restUrl;
    public static List<String> backgroundUrl;
    public static String cookieUrl;
    public static String sid;
    public static String exceptionUrl;
    public static int screenWidth;
    public static int screenHeight;

    //项目秘钥
    public static String pose;
    
    /**
     * A boxed Boolean that starts null, so unboxing it in a condition before anything assigns it
     * throws NullPointerException.
     */
    public static Boolean buttonLock;
    //项目用户id
    public static String userId;
    //项目用户所属区域
    public static String userOrgId;
    //项目用户当前手机号码
    public static String userPhone;
    //项目用户真实姓名
    public static String userName;
    public static String idCardText;
    public static String nameText;
    //登陆页面手机号默认文字
    public static String defaultMsg;
    public static String filterCheck;
    public static String sunCardText;
    
    public static String stime;
    public static String etime;

    public static String datareport_type;//报告类型
    public static String isReportPermission;//是否有报告权限
    public static String isAuditPermission;//是否有审核权限
    

	//短信号码
	public static String SMS_NUMBER = "106500000";
	public static boolean hasData = false;
    
    public static String clientMsg = "\u4eb2\uff0c\u60a8\u7684\u7f51\u7edc\u4e0d\u7ed9\u529b\u54e6!";
    
    public static boolean isLogin = false;
    
  //报告结果
    public static String postoperationHousecallResult = null;
    public static String postpartumHousecallResult = null;
	  
	//人审结果
	public static String paramId_result = null;
	public static String paramName_result = null;
  
	//避孕结果
	public static String paramName_contraceptionresult = null;
	public static String paramId_contraceptionresult = null;
	
	//人审位置
	public static String paramId_location = null;
	public static String paramName_location = null;
	
  //附件内容
    public static HashMap<String,SoftReference<Drawable>> imageCache = new HashMap<String,SoftReference<Drawable>>();
    
    /**
     * imageCache holds SoftReferences, so the garbage collector may clear a drawable under memory
     * pressure, after which get() returns null. cusCache holds plain strong references, and
     * neither map is synchronized.
     */
    public static Map<String,Object> cusCache = new HashMap<String,Object>();
    
    public static String baiduaAPI;

    public static int appOrBusinessPush = 0;
    public static int messageType = 0;

}
