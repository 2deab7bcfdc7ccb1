/*
 * Before each share, clears the image URL when the target platform is named "SinaWeibo", so that
 * post carries no picture; setWeiboAtStr only stores its two strings.
 */
package com.bribetor.ischool.sharesdklib;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class ShareContentCustomize implements ShareContentCustomizeCallback {
	private String sinaAtStr;
	private String qqAtStr;

	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		// The platform is matched by its name string, and the cast relies on that platform's
		// params being SinaWeibo.ShareParams.
		if ("SinaWeibo".equals(platform.getName())) {
			((SinaWeibo.ShareParams)paramsToShare).imageUrl = null;// 设置为null，去掉分享图片，分享本地图片需要注释改行
		}
	}

	public void setWeiboAtStr(String sinaAt, String qqAt) {
		this.sinaAtStr = sinaAt;
		this.qqAtStr = qqAt;
	}

}
