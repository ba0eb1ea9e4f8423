/*
 * Forwards any broadcast whose action equals the action chosen by the caller to an
 * OnProcessListener. It passes along the APPAAME_CODE extra (33 when that extra is absent) and the
 * full extras bundle, and the receiver stays registered until its owner unregisters it.
 */
package com.weltatra.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weltatra.android.sdk.listener.OnProcessListener;

/**
 * SDK进程信息广播过滤
 */
public class WeltatraGameProcessReceiver extends BroadcastReceiver {
	public String actionName;// 广播接收action
	public OnProcessListener listener;

	public WeltatraGameProcessReceiver(String actionName,
			OnProcessListener listener) {
		this.actionName = actionName;
		this.listener = listener;
	}
	
	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
		// The check is null-safe, so intents with no action or with a different action are
		// ignored.
		if (null != action && action.equals(actionName)) {
			if (null != listener) {
				listener.finishProcess(
						intent.getIntExtra("APPAAME_CODE", 33),
						intent.getExtras());
			}
		}
	}

}
