/*
 * Handles a session-invalid broadcast. It reads errCode (default 0) and the session, then
 * invalidates the account session only when the broadcast session is non-empty and equals the
 * current one, so broadcasts about other sessions are ignored.
 */
package com.belbetra.cm.util.ucenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.ols.module.account.CldKAccountAPI;

public class CldSessionInvalidReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            int errCode = intent.getIntExtra("errCode", 0);
            String session = intent.getStringExtra("session");
            CldLog.d("ols", "sessionInvalid" + errCode + "," + session);
            if (!TextUtils.isEmpty(session)
                    && session.equals(CldKAccountAPI.getInstance().getSession())) {
                CldKAccountAPI.getInstance().sessionInvalid(errCode, 0);
            }
        }
    }

}
