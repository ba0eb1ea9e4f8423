/*
 * Supplies a parseJson that does nothing; the model classes override it to fill their fields.
 */
package com.weltatra.android.sdk.model;

import org.json.JSONObject;

/**
 * 基类
 */
public abstract class BaseModel {

    public void parseJson(JSONObject json) {
    }
}
