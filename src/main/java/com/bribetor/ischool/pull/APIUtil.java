/*
 * Checks whether the device's Android API level is at least the given level.
 */
package com.bribetor.ischool.pull;

import android.os.Build;

public class APIUtil
{
    public static boolean isSupport(int api)
    {
        return Build.VERSION.SDK_INT >= api;
    }
}
