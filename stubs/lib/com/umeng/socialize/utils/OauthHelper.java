/*
 * Stand-in for the Umeng OAuth helper, which can't be had: no third-party account is ever bound.
 */
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {

    public static boolean isAuthenticated(Context context, SHARE_MEDIA media) {
        return false;
    }

    public static void remove(Context context, SHARE_MEDIA media) {
    }
}
