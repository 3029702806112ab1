/* Replacement of the channel SDK framework's extendFunc callback (served by no registry). */
package com.netease.ntunisdk.base;

public interface OnExtendFuncListener {
    void onExtendFuncCall(String json);
}
