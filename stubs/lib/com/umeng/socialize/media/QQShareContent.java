/*
 * Stand-in for the Umeng QQ share content, which can't be had: holds what the share chooser shows.
 */
package com.umeng.socialize.media;

public class QQShareContent {

    private String title;

    public void setShareContent(String text) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setShareImage(UMImage image) {
    }

    public void setTargetUrl(String url) {
    }
}
