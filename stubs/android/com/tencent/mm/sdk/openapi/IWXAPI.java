// Stands in for WeChat's com.tencent.mm.sdk.openapi.IWXAPI (billing through WeChat Pay, not on
// Maven Central): the WeChat app's interface. See WXAPIFactory: WeChat is absent, no payment is made.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** The API level of the installed WeChat app; 0 when it is absent. */
	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
