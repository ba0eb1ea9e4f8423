/*
 * Callback interface that delivers an SDK process's result code and its Bundle.
 */
package com.weltatra.android.sdk.listener;

import android.os.Bundle;

/**
 * SDK 流程回调：code 为流程结果码，data 为广播附带的数据
 */
public interface OnProcessListener {
    void finishProcess(int code, Bundle data);
}
