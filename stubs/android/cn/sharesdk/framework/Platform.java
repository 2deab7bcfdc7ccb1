// Stands in for ShareSDK's cn.sharesdk.framework.Platform (a sign-in/share service, not on Maven
// Central): the platform a share goes to, named by getName(), and the parameters of the share.
package cn.sharesdk.framework;

public abstract class Platform {

	public abstract String getName();

	/** What is shared; a platform's customize callback may change it before the share. */
	public static class ShareParams {
		public String title;
		public String text;
		public String url;
		public String imageUrl;
	}
}
