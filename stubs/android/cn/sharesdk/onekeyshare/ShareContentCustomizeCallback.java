// Stands in for ShareSDK's cn.sharesdk.onekeyshare.ShareContentCustomizeCallback (not on Maven
// Central): called just before a share goes to a platform, to change what is shared there.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
