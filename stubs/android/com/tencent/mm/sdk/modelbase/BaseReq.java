// Stands in for WeChat's com.tencent.mm.sdk.modelbase.BaseReq (not on Maven Central): a request
// to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
