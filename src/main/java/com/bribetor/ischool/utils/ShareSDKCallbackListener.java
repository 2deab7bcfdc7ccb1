/*
 * Wraps another OneKeyShareCallback so that each share result is logged, handled by the parent
 * class and then passed to the wrapped callback. The share details given to the constructor are
 * stored in fields. Only the wrapped callback is used when an event arrives.
 */
package com.bribetor.ischool.utils;

import android.util.Log;

import cn.sharesdk.framework.Platform;

import com.bribetor.ischool.client.UserClient;
import com.bribetor.ischool.sharesdklib.OneKeyShareCallback;

import java.util.HashMap;

/***
 * 分享回调函数
 */
public class ShareSDKCallbackListener extends OneKeyShareCallback {

    /**
     * Each handler logs first and then passes the event on to OneKeyShareCallback, so the parent's
     * own handling still runs after the log, and then to the caller's callback.
     */
    private String bussid;
    private String userId;
    private String shareWay;
    private String shareContent;
    private String fromSort;
    private OneKeyShareCallback onCallback;

    /**
     * Stores the five share values and the wrapped callback as given; onCallback must not be null,
     * because all three handlers call it without a check.
     */
    public ShareSDKCallbackListener(String bussid, String userId, String shareWay, String shareContent, String fromSort,
                                    OneKeyShareCallback onCallback) {
        this.bussid = bussid;
        this.userId = userId;
        this.shareWay = shareWay;
        this.shareContent = shareContent;
        this.fromSort = fromSort;
        this.onCallback = onCallback;
    }

    @Override
    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> res) {
        Log.w("ShareSDKCallbackListener", "分享成功");
        new UserClient();
        super.onComplete(plat, action, res);
        // The wrapped callback gets the same platform, action code and result map that the SDK
        // passed in.
        onCallback.onComplete(plat, action, res);
    }

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        // If the throwable has no message, the log reads the prefix followed by "null".
        Log.w("ShareSDKCallbackListener", "分享报错：" + t.getMessage());
        super.onError(plat, action, t);
        onCallback.onError(plat, action, t);
    }

    @Override
    public void onCancel(Platform plat, int action) {
        Log.w("ShareSDKCallbackListener", "用户取消分享");
        super.onCancel(plat, action);
        onCallback.onCancel(plat, action);
    }
}
