/*
 * Handles Mi Push callbacks for messages. Every delivered message is parsed by
 * CldMiPushAPI.parseMiMessage and passed to CldKMessageUtil. A notification click is handled in
 * place when the app is in the foreground and the engine is ready; otherwise the arrival is
 * reported if it was not reported before, and NaviOneActivity is started with the message
 * attached. Register and command results are only logged.
 */
package com.belbetra.cm.util.ucenter;

import android.content.Context;
import android.content.Intent;

import com.belbetra.cm.launch.activity.NaviOneActivity;
import com.belbetra.log.CldLog;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.ols.module.mimessage.bean.CldKMessageEnity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class CldMiPushMessageReceiver extends PushMessageReceiver {
    private final String TAG = "mipush";
    /**
     * Set when an arrival is reported, so a later click on the same receiver object does not
     * report the arrival a second time.
     */
    private boolean isOnArrived = false;

    @Override
    public void onReceiveRegisterResult(Context context,
                                        MiPushCommandMessage message) {
        CldLog.v(TAG, "onReceiveRegisterResult:" + message.toString());
    }


    /**
     * 透传消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context,
                                            MiPushMessage message) {
        CldLog.v(TAG, "onReceivePassThroughMessage:" + message.toString());

        CldLog.d("mimessage", "ReceivePassThroughMessage!");
        CldKMessageEnity msg = CldMiPushAPI.parseMiMessage(message);
        CldKMessageUtil.getInstance().dealMessageArrived(context, msg);
    }

    /**
     * notification点击消息
     */
    @Override
    public void onNotificationMessageClicked(Context context,
                                             MiPushMessage message) {
        CldLog.v(TAG, "onNotificationMessageClicked:" + message.toString());

        CldLog.d("mimessage", "NotificationMessageClicked!");
        CldKMessageEnity msg = CldMiPushAPI.parseMiMessage(message);
        // In the foreground, a click is handled only if the core engine is initialised; otherwise
        // it is dropped.
        if (CldMiPushAPI.isAppOnForeground(context)) {
            CldLog.d("mimessage", "on before!deal notif click!");
            if (CldEngine.getInstance().isCoreInitOK()) {
                CldKMessageUtil.getInstance().dealNotificationClicked(context, msg);
            }
        } else {
            // The arrival callback may not have run for this message, so the arrival is reported
            // here first.
            if (!isOnArrived) {
                CldKMessageUtil.getInstance().dealMessageArrived(context, msg);
                isOnArrived = true;
            }
            CldLog.d("mimessage", "not before!pull up navi!");
            Intent intent = new Intent();
            intent.setClass(context, NaviOneActivity.class);
            // NEW_TASK is required because the activity is started from a receiver context, not
            // from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("PushMsgEnity", msg);
            context.startActivity(intent);
        }
    }

    /**
     * notification消息到达
     */
    @Override
    public void onNotificationMessageArrived(Context context,
                                             MiPushMessage message) {
        CldLog.v(TAG, "onNotificationMessageArrived:" + message.toString());
        CldLog.d("mimessage", "NotificationMessageArrived!");
        CldKMessageEnity msg = CldMiPushAPI.parseMiMessage(message);
        CldKMessageUtil.getInstance().dealMessageArrived(context, msg);
        isOnArrived = true;
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        CldLog.v(TAG, "onCommandResult:" + message.toString());
    }

}
