// Stands in for WeChat's com.tencent.mm.sdk.modelbase.BaseResp (not on Maven Central): the WeChat
// app's answer to a request: its type (5 for a payment) and errCode (0 paid, -2 cancelled).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}
