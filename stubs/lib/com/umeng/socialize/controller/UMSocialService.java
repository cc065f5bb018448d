/*
 * Stand-in for the Umeng share service, which can't be had: the share panel is Android's own
 * share chooser (ACTION_SEND) carrying the share text and the title; SSO does nothing.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {

    private String shareContent;
    private String title;

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setAppWebSite(String url) {
    }

    public void setShareMedia(QQShareContent media) {
        title = media.getTitle();
    }

    public void openShare(Activity activity, boolean forceLogin) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, shareContent);
        activity.startActivity(Intent.createChooser(send, "分享到"));
    }

    public Config getConfig() {
        return new Config();
    }

    public static class Config {

        public UMSsoHandler getSsoHandler(int requestCode) {
            return new UMSsoHandler();
        }
    }
}
