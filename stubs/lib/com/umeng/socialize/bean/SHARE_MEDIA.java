/*
 * Stand-in for the Umeng share platforms, which can't be had: the two the accounts screen names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, TENCENT
}
