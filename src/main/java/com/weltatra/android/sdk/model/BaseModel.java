package com.weltatra.android.sdk.model;

/**
 * 基类
 */
public abstract class BaseModel {
}
