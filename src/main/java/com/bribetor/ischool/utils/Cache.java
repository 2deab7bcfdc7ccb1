/*
 * Holds process-wide state in static fields: screen size, location, device identifiers, cached
 * lists, an image map and a USER_INFO map that the paired accessors read and write. Each getter
 * returns an empty string, false or null when USER_INFO is null or the key is absent. Each setter
 * puts straight into USER_INFO, so it needs that map assigned beforehand. The instance from
 * getInstance carries no data of its own, because everything is shared through the class.
 */
package com.bribetor.ischool.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存工具类
 * 
 * 
 * 
 */
public class Cache implements Serializable {

	/**
	 * Created eagerly when the class loads, and getInstance hands back this same object every
	 * time.
	 */
	static Cache cache = new Cache();
	/**
	 * Zero until a caller stores a value; like the other unassigned static fields below, strings
	 * start null and numbers start zero.
	 */
	public static int SCREEN_WITH;
	public static int SCREEN_HEIGHT;
	public static String CITY_CODE;
	public static String CITY_NAME;
	public static String LOCATION_CITY_NAME;
	public static String LOCATION_STREET_NAME;
	public static String LOCATION_STREET_NUM;
	/**
	 * Latitude and longitude default to 0.0, so a reading of 0.0 may simply mean nothing was
	 * stored yet.
	 */
	public static double LOCATION_LATITUDE;
	public static double LOCATION_LONGITUDE;
	public static String LOCATION_DISTRICT_NAME;
	// 最近一次弹出城市信息提示时的城市
	public static String LOCATION_CITY_TIP_STATE;
	// 缓存用户账号信息表
	public static Map<String, Object> USER_INFO;
	// 缓存感兴趣模块信息
	public static Map<String, Object> userInfos = null;
	/**
	 * Starts as an empty list, unlike CityList and the other list caches that follow, which stay
	 * null until assigned and so need a null check before use.
	 */
	public static List<Map<String, Object>> MoreLinkInfoCache = new ArrayList<Map<String, Object>>();
	// 缓存地市信息
	public static List<Map<String, Object>> CityList = null;
	// 缓存本地版块信息
	public static List<Map<String, Object>> BoardSortList = null;
	// 缓存本地同城高校信息
	public static List<Map<String, Object>> LanAreaSchool = null;
	// 缓存外地同城高校信息
	public static List<Map<String, Object>> FeilanAreaSchool = null;
	
	/****客户端用户key*****/
    public static String USER_KEY;
    //添加天翼桌面栏目缓存
    public static List<Map<String, Object>> CHANNEL_LIST;
    //缓存栏目数量一般为之前目数量
    public static int CHANNEL_SIZE;
    
    //接口登陆成功后，缓存是否有未读消息的标识
    public static String hasnewmsg = "";
    
    /**
     * Device and client identification strings; all of them except PLATFORM start null.
     */
    public static String IMSI;
    //手机标识
    public static String HANDMODEL;                         //手机型号
    public static String HANDERSION;                       //手机系统版本
    public static String HAND_VER_SDK;              //系统验证客户版本
    public static String VERNAME;                        //当前版本
    public static String PLATFORM = "ANDROID";             //客户端名称
    
    // 缓存已下载图片
    public static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
    
    /**
     * Both counters start at 0 and are plain shared ints with no bounds enforced here.
     */
    public static int nSelDoc = 0;
    
    public static int panelSelNum = 0;
    
    /**
     * The accessors are all static, so this instance is not needed to reach them.
     */
    public static Cache getInstance() {
		return cache;
	}

	/**
	 * 获取当前用户信息：用户ID
	 * @return
	 */
	public static String getUserId(){
		// Default when USER_INFO is null or has no userId entry, so callers get an empty string
		// rather than null.
		String strRtn = "";
		// The null test on USER_INFO must come before get; with the order reversed, a missing map
		// would throw.
		if(USER_INFO!=null && USER_INFO.get("userId")!=null){
			// The stored value is an Object and goes through StringHelper.convertToString, so
			// entries put as non-String types can still be read here; the string getters below
			// follow the same steps with their own key.
			strRtn = StringHelper.convertToString((USER_INFO.get("userId")));
		}
		return strRtn;
	}
	
	public static void setUserId(String userId){
		// Needs USER_INFO assigned first: while it is null this put throws NullPointerException,
		// whereas getUserId just returns an empty string. Every setter below shares this
		// precondition.
		USER_INFO.put("userId", userId);
	}
	
	/**
	 * 获取当前用户信息：用户真实名字
	 * @return
	 */
	public static String getTrueName(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("trueName")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("trueName")));
		}
		return strRtn;
	}
	
	public static void setTrueName(String trueName){
		// If the map accepts a null value, getTrueName later returns an empty string, because it
		// treats a null entry as absent.
		USER_INFO.put("trueName", trueName);
	}
	
	
	/**
	 * 获取当前用户信息：用户密码
	 * @return
	 */
	public static String getUserPwd(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("userPwd")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("userPwd")));
		}
		return strRtn;
	}
	
	public static void setUserPwd(String userPwd){
		USER_INFO.put("userPwd", userPwd);
	}

	/**
	 * 获取当前用户信息：用户帐号
	 * @return
	 */
	public static String getUserAccount(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("userAccount")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("userAccount")));
		}
		return strRtn;
	}
	
	public static void setUserAccount(String userAccount){
		USER_INFO.put("userAccount", userAccount);
	}
	

	/**
	 * 获取当前用户信息：验证状态
	 * @return
	 */
	public static String getAuthState(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("authState")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("authState")));
		}
		return strRtn;
	}
	
	public static void setAuthState(String authState){
		// Keys are matched exactly and case-sensitively, so the getter and setter must both use
		// the literal authState.
		USER_INFO.put("authState", authState);
	}
	

	/**
	 * 获取当前用户信息：组的ID
	 * @return
	 */
	public static String getFloorId(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("floorId")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("floorId")));
		}
		return strRtn;
	}
	
	public static void setFloorId(String floorId){
		USER_INFO.put("floorId", floorId);
	}

	/**
	 * 获取当前用户信息：是否为管理员
	 * @return
	 */
	public static boolean getIsfloorAdmin(){
		// False is returned for a null map, a missing key or any text other than exactly "true".
		boolean isFloorAdmin = false;
		if(USER_INFO!=null && USER_INFO.get("isfloorAdmin")!=null){
			String tempRtn = StringHelper.convertToString((USER_INFO.get("isfloorAdmin")));
			// The comparison is case-sensitive: a stored "true" gives true, but "TRUE", "1" or "
			// true" give false.
			if(StringHelper.isNotBlank(tempRtn) && tempRtn.equals("true")){
				isFloorAdmin = true;
			}
		}
		return isFloorAdmin;
	}
	
	/**
	 * 获取当前用户信息：是否管理员. The same rule as BaseActivity.isAdmin: isAdmin "2".
	 */
	public static boolean getIsAdmin(){
		// The literal is on the left, so equals cannot throw on a null conversion result; an
		// isAdmin entry converting to "2" gives true, while "1" or no entry gives false.
		return USER_INFO!=null && "2".equals(StringHelper.convertToString(USER_INFO.get("isAdmin")));
	}

	public static void setIsfloorAdmin(String isfloorAdmin){
		// Takes any String, but only the exact value "true" reads back as true through
		// getIsfloorAdmin; storing "yes" succeeds yet reads as false.
		USER_INFO.put("isfloorAdmin", isfloorAdmin);
	}

	/**
	 * 获取当前用户信息：是否有店铺
	 * @return
	 */
	public static boolean getHasShop(){
		boolean hasShop = false;
		if(USER_INFO!=null && USER_INFO.get("hasShop")!=null){
			String tempRtn = StringHelper.convertToString((USER_INFO.get("hasShop")));
			// Same exact-match rule as getIsfloorAdmin: only "true" makes hasShop true.
			if(StringHelper.isNotBlank(tempRtn) && tempRtn.equals("true")){
				hasShop = true;
			}
		}
		return hasShop;
	}
	
	public static void setHasShop(String hasShop){
		// Only "true" reads back as true through getHasShop.
		USER_INFO.put("hasShop", hasShop);
	}
	
	/**
	 * 获取当前用户信息：用户所有的点卡数量
	 * @return
	 */
	public static String getHasCardId(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("hasCardId")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("hasCardId")));
		}
		return strRtn;
	}
	
	public static void setHasCardId(String hasCardId){
		USER_INFO.put("hasCardId", hasCardId);
	}

	/**
	 * 获取当前用户信息：昵称
	 * @return
	 */
	public static String getUserNick(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("userNick")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("userNick")));
		}
		return strRtn;
	}
	
	public static void setUserNick(String userNick){
		USER_INFO.put("userNick", userNick);
	}
	

	/**
	 * 获取当前用户信息：手机号码
	 * @return
	 */
	public static String getUserMobile(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("userMobile")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("userMobile")));
		}
		return strRtn;
	}
	
	public static void setUserMobile(String userMobile){
		USER_INFO.put("userMobile", userMobile);
	}
	

	/**
	 * 获取当前用户信息：性别
	 * @return
	 */
	public static String getSex(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("sex")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("sex")));
		}
		return strRtn;
	}
	
	public static void setSex(String sex){
		USER_INFO.put("sex", sex);
	}
	

	/**
	 * 获取当前用户信息：个性签名
	 * @return
	 */
	public static String getUserSign(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("userSign")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("userSign")));
		}
		return strRtn;
	}
	
	public static void setUserSign(String userSign){
		USER_INFO.put("userSign", userSign);
	}
	

	/**
	 * 获取当前用户信息：出生日期
	 * @return
	 */
	public static String getUserCsrq(){
		String strRtn = "";
		// No date parsing happens here; the entry is returned as converted text.
		if(USER_INFO!=null && USER_INFO.get("userCsrq")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("userCsrq")));
		}
		return strRtn;
	}
	
	public static void setUserCsrq(String userCsrq){
		USER_INFO.put("userCsrq", userCsrq);
	}
	

	/**
	 * 获取当前用户信息：帐号类型
	 * @return
	 */
	public static String getAccountType(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("accountType")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("accountType")));
		}
		return strRtn;
	}
	
	public static void setAccountType(String accountType){
		USER_INFO.put("accountType", accountType);
	}
	

	/**
	 * 获取当前用户信息：所在学校代码
	 * @return
	 */
	public static String getSchoolCode(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("schoolCode")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("schoolCode")));
		}
		return strRtn;
	}
	
	public static void setSchoolCode(String schoolCode){
		USER_INFO.put("schoolCode", schoolCode);
	}
	

	/**
	 * 获取当前用户信息：学校名称
	 * @return
	 */
	public static String getSchoolName(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("schoolName")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("schoolName")));
		}
		return strRtn;
	}
	
	public static void setSchoolName(String schoolName){
		USER_INFO.put("schoolName", schoolName);
	}
	

	/**
	 * 获取当前用户信息：学校所在地区码
	 * @return
	 */
	public static String getSchoolAreaCode(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("schoolAreaCode")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("schoolAreaCode")));
		}
		return strRtn;
	}
	
	public static void setSchoolAreaCode(String schoolAreaCode){
		USER_INFO.put("schoolAreaCode", schoolAreaCode);
	}
	

	/**
	 * 获取当前用户信息：学校所在区域名称
	 * @return
	 */
	public static String getSchoolAreaName(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("schoolAreaName")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("schoolAreaName")));
		}
		return strRtn;
	}
	
	public static void setSchoolAreaName(String schoolAreaName){
		USER_INFO.put("schoolAreaName", schoolAreaName);
	}
	

	/**
	 * 获取当前用户信息：头像图片地址
	 * @return
	 */
	public static String getHeadImg1(){
		String strRtn = "";
		// Returns the image address text; the decoded picture is kept separately under
		// headImg_bitmap.
		if(USER_INFO!=null && USER_INFO.get("headImg1")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("headImg1")));
		}
		return strRtn;
	}
	
	public static void setHeadImg1(String headImg1){
		USER_INFO.put("headImg1", headImg1);
	}
	

	/**
	 * 获取当前用户信息：学院代码
	 * @return
	 */
	public static String getCollegeCode(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("collegeCode")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("collegeCode")));
		}
		return strRtn;
	}
	
	public static void setCollegeCode(String collegeCode){
		USER_INFO.put("collegeCode", collegeCode);
	}
	

	/**
	 * 获取当前用户信息：专业代码
	 * @return
	 */
	public static String getProfessionCode(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("professionCode")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("professionCode")));
		}
		return strRtn;
	}
	
	public static void setProfessionCode(String professionCode){
		USER_INFO.put("professionCode", professionCode);
	}


	/**
	 * 获取当前用户信息：用户签到时所在城市码
	 * @return
	 */
	public static String getUserCity(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("userCity")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("userCity")));
		}
		return strRtn;
	}
	
	public static void setUserCity(String userCity){
		USER_INFO.put("userCity", userCity);
	}

	/**
	 * 获取当前用户信息：用户签到时所在县城码
	 * @return
	 */
	public static String getUserCounty(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("userCounty")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("userCounty")));
		}
		return strRtn;
	}
	
	public static void setUserCounty(String userCounty){
		USER_INFO.put("userCounty", userCounty);
	}

	/**
	 * 获取当前用户信息：第三方登录ID
	 * @return
	 */
	public static String getThreeLoginId(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("threeLoginId")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("threeLoginId")));
		}
		return strRtn;
	}
	
	public static void setThreeLoginId(String threeLoginId){
		USER_INFO.put("threeLoginId", threeLoginId);
	}
	
	/**
	 * 获取当前用户信息：邮件地址
	 * @return
	 */
	public static String getEmailAddress(){
		String strRtn = "";
		if(USER_INFO!=null && USER_INFO.get("emailAddress")!=null){
			strRtn = StringHelper.convertToString((USER_INFO.get("emailAddress")));
		}
		return strRtn;
	}
	
	public static void setEmailAddress(String emailAddress){
		USER_INFO.put("emailAddress", emailAddress);
	}
	

	/**
	 * 获取当前用户信息：头像BitMap
	 * @return
	 */
	public static Bitmap getHeadImg_bitmap(){
		// Null is the default, so callers must check before using the result.
		Bitmap headImg = null;
		if(USER_INFO!=null && USER_INFO.get("headImg_bitmap")!=null){
			// This is a direct cast rather than a string conversion, so a non-Bitmap object stored
			// under headImg_bitmap throws ClassCastException here.
			headImg = (Bitmap)(USER_INFO.get("headImg_bitmap"));
		}
		return headImg;
	}
	
	public static void setHeadImg_bitmap(Bitmap headImg_bitmap){
		// Stores the Bitmap object itself in the same map as the text fields, so the map keeps a
		// reference to it for as long as the entry remains.
		USER_INFO.put("headImg_bitmap", headImg_bitmap);
	}
	

    
}
