/*
 * Holds the fixed code and message pairs that the Honor channel writes into extendFunc answer
 * objects.
 */
package com.netease.ntunisdk.honor;

import org.json.JSONObject;

/**
 * Result codes of the Honor channel's extendFunc answers.
 */
public class HonorConstant {

    public enum HonorExtendCode {
        SUCCESS(0, "success"),
        NO_EXIST_METHOD(1, "method not exist"),
        PARAM_ERROR(2, "param error"),
        UNKNOWN_ERROR(3, "unknown error");

        public final int code;
        public final String msg;

        HonorExtendCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        // 写入 respCode / respMsg
        public static void formatResult(JSONObject obj, HonorExtendCode status) {
            // A failing put is printed and swallowed, so obj can be left with respCode but no
            // respMsg.
            try {
                obj.put("respCode", status.code);
                obj.put("respMsg", status.msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
