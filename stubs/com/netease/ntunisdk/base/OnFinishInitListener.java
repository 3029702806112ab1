/* Replacement of the channel SDK framework's init callback (served by no registry). */
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
