/*
 * Replacement of the channel SDK framework's HTTP callback (served by no registry): result is the
 * response body, or null with errmsg set when the request failed. The returned flag is not used.
 */
package com.netease.ntunisdk.base.utils;

public interface HTTPCallback {
    boolean processResult(String result, String errmsg);
}
