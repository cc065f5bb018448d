/*
 * Stand-in for the Umeng social SDK, which can't be had: hands out the plain share service below.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
