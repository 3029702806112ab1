/*
 * Replacement of the channel SDK framework's extendFunc request (served by no registry): the
 * parsed request, extra objects passed with it, and where its answer goes.
 */
package com.netease.ntunisdk.base.model;

import com.netease.ntunisdk.base.OnExtendFuncListener;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonContext {
    public JSONObject json;
    public Object[] extraData;
    public final OnExtendFuncListener listener;

    public JsonContext(String json, OnExtendFuncListener listener, Object... extraData) {
        try {
            this.json = new JSONObject(json);
        } catch (JSONException e) {
            this.json = new JSONObject();
        }
        this.listener = listener;
        this.extraData = extraData;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
