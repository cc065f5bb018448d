/*
 * Stand-in for the Umeng QZone share content, which can't be had: the same as the QQ one.
 */
package com.umeng.socialize.media;

public class QZoneShareContent extends QQShareContent {
}
