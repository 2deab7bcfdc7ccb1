/*
 * Opens the OnekeyShare panel for one title, image and link, and returns at once while the panel
 * runs. show reads the portal server URL from properties to build a logo fallback for a missing
 * image, points the title, site and content URLs at jumpUrl, and passes on the caller's callback.
 * A ShareContentCustomize instance is attached so Sina Weibo posts drop the image.
 */
package com.bribetor.ischool.sharesdklib;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bribetor.ischool.utils.ReadProperties;

public class ShareView {
	private Context context;

	public ShareView(Context context) {
		this.context = context;
	}
	
	
	public void show(String title, String imgUrl, String jumpUrl,OneKeyShareCallback oneKeyShareCallback){
		
		String shareImg=imgUrl;
		String logo = ReadProperties.getPropertyByStr("portal.server.url");
		
		// A null or empty imgUrl becomes the portal URL plus "/res/images/logo.png".
		if(imgUrl==null || imgUrl.length()==0){
			shareImg=logo+"/res/images/logo.png";
		}
		
		OnekeyShare oks = new OnekeyShare();
		oks.setAddress("");
		oks.setTitle(title);
		oks.setTitleUrl(jumpUrl);
		StringBuilder builder = new StringBuilder();
		// The text is "title jumpUrl " with a trailing space.
		builder.append(title).append(" ").append(jumpUrl).append(" ");
		oks.setText(builder.toString());
		oks.setUrl(jumpUrl);
		oks.setComment("分享");
		oks.setSiteUrl(jumpUrl);
		oks.setSilent(true);
		oks.setImageUrl(shareImg);
		oks.setCallback(oneKeyShareCallback);

		ShareContentCustomize shareContentCustomize = new ShareContentCustomize();
		oks.setShareContentCustomizeCallback(shareContentCustomize);
		oks.show(context);
	}
	
}
