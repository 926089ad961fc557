package com.belbetra.cm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Phone calls.
 */
public class CldPhoneCall {

    /** Calls tel; of several numbers (split by , ; / or spaces) the first is called. */
    public static void makePhoneCalls(Context context, String tel) {
        if (context == null || TextUtils.isEmpty(tel)) {
            return;
        }
        String number = tel.trim().split("[,;/\\s]+")[0];
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** An 11-digit mobile number in groups, "138 1234 5678"; other numbers as they are. */
    public static String PhoneNumberFormatter(String number) {
        if (number != null && number.matches("1\\d{10}")) {
            return number.substring(0, 3) + " " + number.substring(3, 7) + " "
                    + number.substring(7);
        }
        return number;
    }
}
