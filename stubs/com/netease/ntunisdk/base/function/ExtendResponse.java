/*
 * Replacement of the channel SDK framework's extendFunc answers (served by no registry): the
 * request JSON, with respCode and respMsg added, goes back to the request's listener.
 */
package com.netease.ntunisdk.base.function;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.model.JsonContext;

public class ExtendResponse {
    public static final int NO_METHOD_ID = 2;
    public static final int UNKNOWN_ERROR = 3;

    public static void onCallSuccess(JsonContext jcb) {
        if (jcb.listener != null) jcb.listener.onExtendFuncCall(jcb.json.toString());
    }

    public static void onCallNoMethodIdError(JsonContext jcb) {
        onCallSuccess(formatErrorResult(jcb, NO_METHOD_ID, "no such methodId"));
    }

    public static void onCallUnknownError(JsonContext jcb) {
        onCallSuccess(formatErrorResult(jcb, UNKNOWN_ERROR, "unknown error"));
    }

    /** keyValues are pairs put into the answer after the code and message. */
    public static JsonContext formatErrorResult(JsonContext jcb, int code, String msg, Object... keyValues) {
        try {
            jcb.json.put("respCode", code);
            jcb.json.put("respMsg", msg);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                jcb.json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (Exception e) {
            UniSdkUtils.w("UniSDK ExtendResponse", e.getMessage());
        }
        return jcb;
    }
}
