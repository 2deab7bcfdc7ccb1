// Stands in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo (not on Maven Central): the Sina Weibo
// platform and its share parameters.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	@Override
	public String getName() {
		return NAME;
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
