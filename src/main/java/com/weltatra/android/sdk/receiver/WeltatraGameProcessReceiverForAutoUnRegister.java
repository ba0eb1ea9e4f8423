/*
 * Forwards broadcasts the same way as the plain process receiver, but unregisters itself on the
 * first matching broadcast, so the listener runs at most once.
 */
package com.weltatra.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weltatra.android.sdk.listener.OnProcessListener;

public class WeltatraGameProcessReceiverForAutoUnRegister extends BroadcastReceiver {
	public Context context;
	public String actionName;// 广播接收action
	public OnProcessListener listener;

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(actionName)) {
			// Unregisters through the context field, which must hold the Context that registered
			// this receiver before any broadcast arrives.
			this.context.unregisterReceiver(this);
			if (null != listener) {
				listener.finishProcess(
						intent.getIntExtra("APPAAME_CODE", 33),
						intent.getExtras());
			}
		}
	}

}
