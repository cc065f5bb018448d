/*
 * Stand-in for the Umeng SSO handler, which can't be had: there is no SSO sign-in, so it does nothing.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
