// Stand-in for the Xiaomi push SDK: the receiver hands a delivered message (extra "mipush_message")
// to onReceivePassThroughMessage; nothing else is delivered without a push server.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		Object msg = intent.getSerializableExtra("mipush_message");
		if (msg instanceof MiPushMessage) {
			onReceivePassThroughMessage(ctx, (MiPushMessage) msg);
		}
	}

	public abstract void onReceivePassThroughMessage(Context ctx, MiPushMessage message);

	public abstract void onNotificationMessageClicked(Context ctx, MiPushMessage message);

	public abstract void onNotificationMessageArrived(Context ctx, MiPushMessage message);

	public abstract void onCommandResult(Context ctx, MiPushCommandMessage message);

	public abstract void onReceiveRegisterResult(Context ctx, MiPushCommandMessage message);
}
