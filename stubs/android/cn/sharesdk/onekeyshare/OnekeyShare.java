// Stands in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (a share service, not on Maven
// Central): show(Context) hands the title, text and link to Android's share chooser (ACTION_SEND)
// as the platform "SystemShare", and reports to the callback: onComplete once the chooser is
// started, onError when no app can take the share.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {

	/** ShareSDK's action code of a share. */
	private static final int ACTION_SHARE = 9;

	private final Platform.ShareParams params = new Platform.ShareParams();
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	public void setAddress(String address) {
	}

	public void setTitle(String title) {
		params.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		params.url = titleUrl;
	}

	public void setText(String text) {
		params.text = text;
	}

	public void setUrl(String url) {
		params.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setSilent(boolean silent) {
	}

	public void setImageUrl(String imageUrl) {
		params.imageUrl = imageUrl;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void show(Context context) {
		Platform platform = new Platform() {
			@Override
			public String getName() {
				return "SystemShare";
			}
		};
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, params.title);
		send.putExtra(Intent.EXTRA_TEXT, params.text);
		Intent chooser = Intent.createChooser(send, params.title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			if (callback != null) {
				callback.onError(platform, ACTION_SHARE, e);
			}
			return;
		}
		if (callback != null) {
			callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
