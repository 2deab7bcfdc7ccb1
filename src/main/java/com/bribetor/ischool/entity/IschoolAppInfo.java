/*
 * Serializable bean that carries one application's listing, launch, sharing and charging
 * attributes, each held as a String with a plain getter and setter. Only equals adds behaviour:
 * two instances count as the same application when their appId values match, whatever the other
 * fields hold.
 */
package com.bribetor.ischool.entity;

import java.io.Serializable;

/**
 * 应用实体类
 */
public class IschoolAppInfo implements Serializable {

	/**
	 * Numeric-looking values such as seq and needOrangeCount are stored as text, so any caller
	 * that sorts by them or counts with them has to parse them first.
	 */
	private String seq; //排序
	private String appId; // 应用ID
	private String appName; // 应用名称
	private String appImage; // 应用图片
	private String appType; // 应用类型
	private String openURL; // 应用下载路径
	private String webappURL; // WEB应用地址
	private String method; // 方法(服务号）
	private String packageName; // 应用包名
	private String appIntroduction; // 应用说明
	private String flag; // 标识
	private String isShare; // 是否分享
	private String shareContent; // 分享的内容
	private String appCode; // 应用端标识
	private String isScreen; //是否横屏显示
	private String shareImgPath; //分享图标路径
	private String useable; //应用的使用权
	private String isOrange; //是否收费
	private String needOrangeCount; //需要扣除的ORANGE数量
	private String isShowAD;
	private String appVer; // 应用版本

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppImage() {
		return appImage;
	}

	public void setAppImage(String appImage) {
		this.appImage = appImage;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getOpenURL() {
		return openURL;
	}

	public void setOpenURL(String openURL) {
		this.openURL = openURL;
	}

	public String getWebappURL() {
		return webappURL;
	}

	public void setWebappURL(String webappURL) {
		this.webappURL = webappURL;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppIntroduction() {
		return appIntroduction;
	}

	public void setAppIntroduction(String appIntroduction) {
		this.appIntroduction = appIntroduction;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getIsShare() {
		return isShare;
	}

	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getIsScreen() {
		return isScreen;
	}

	public void setIsScreen(String isScreen) {
		this.isScreen = isScreen;
	}

	public String getShareImgPath() {
		return shareImgPath;
	}

	public void setShareImgPath(String shareImgPath) {
		this.shareImgPath = shareImgPath;
	}

	public String getUseable() {
		return useable;
	}

	public void setUseable(String useable) {
		this.useable = useable;
	}

	public String getIsOrange() {
		return isOrange;
	}

	public void setIsOrange(String isOrange) {
		this.isOrange = isOrange;
	}

	/**
	 * The count is kept as text, and nothing in this class links it to isOrange; a caller reading
	 * one has to consult the other itself.
	 */
	public String getNeedOrangeCount() {
		return needOrangeCount;
	}

	public void setNeedOrangeCount(String needOrangeCount) {
		this.needOrangeCount = needOrangeCount;
	}

	/**
	 * Equality looks at appId alone, so two entries with different names, images or appVer values
	 * but the same appId compare equal, for example in List.contains or List.remove.
	 */
	@Override
	public boolean equals(Object o) {
		// The argument is cast straight to IschoolAppInfo and this.appId is read, so o must be an
		// IschoolAppInfo and this object's appId must be non-null.
		IschoolAppInfo appInfo = (IschoolAppInfo) o;

		// The match is String.equals and therefore case-sensitive: an appId of "A1" does not equal
		// one of "a1".
		return this.appId.equals(appInfo.appId);
	}

	public String getIsShowAD() {
		return isShowAD;
	}

	public void setIsShowAD(String isShowAD) {
		this.isShowAD = isShowAD;
	}
	public String getAppVer() {
		return appVer;
	}

	public void setAppVer(String appVer) {
		this.appVer = appVer;
	}
}
