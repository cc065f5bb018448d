/*
 * Stand-in for the Umeng update SDK, which can't be had: an update answer (there never is one).
 */
package com.umeng.update;

public class UpdateResponse {
}
