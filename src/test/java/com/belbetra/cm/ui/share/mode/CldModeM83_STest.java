/*
 * Registers a contacts provider that always returns one person, so the contact picker has data.
 * The test then goes from the truck home through the car-check menu to new authorisation Y8, picks
 * that contact and confirms. It checks the dialog title, the success toast and the 已授权 entry on
 * Y8.
 */
package com.belbetra.cm.ui.share.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.TextView;

import com.belbetra.hy.ui.accredit.mode.CldAccreditQueryCarUtil;
import com.belbetra.hy.ui.waybill.mode.CldModeY24Test;
import com.belbetra.nv.h.R;
import com.belbetra.setting.CldSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Picking a phone contact (M83_S) to authorise for the truck (Y8). */
@RunWith(RobolectricTestRunner.class)
public class CldModeM83_STest {
    /** The phone's contacts (Robolectric has no contacts provider): one person with one number. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true marks the provider as loaded; without it the provider is treated as
         * failed to start.
         */
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, projection and filters and returns the same row for any query. The
         * number has spaces, which the picker strips to 13912341641.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, "sort_key", Phone.CONTACT_ID, Phone.NUMBER });
            c.addRow(new Object[] { "王师傅", "wang", 1, "139 1234 1641" });
            return c;
        }

        /**
         * Only query is read by the picker; the remaining operations return null or 0.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactIsAuthorisedForTheTruck() throws Exception {
        CldModeY24Test.home();
        // Registering under ContactsContract.AUTHORITY sends content-resolver queries on contacts
        // URIs to this provider.
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(Contacts.class).create(info);
        CldSetting.put(CldAccreditQueryCarUtil.KEY_ACCREDITQUERYCAR, false);
        CldModeY24Test.more("btnCheckcar");
        click("btnRead");
        click("btnNewAccredit");
        assertEquals("Y8", modeName());
        // Row 1 of ListDetails opens the phone-contact list.
        clickRow("ListDetails", 1, -1);
        assertTrue(shown(), shown().contains("[手机联系人]") && shown().endsWith("[王师傅][13912341641]"));
        clickRow("ListKFriends", 0, -1);
        settle();
        // The confirmation title carries the picked contact's display name.
        assertEquals("是否授权王师傅成为您的紧急联系人？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        confirm();
        settle();
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Y8", modeName());
        assertTrue(shown(), shown().contains("[已授权用户][王师傅][已授权]"));
    }
}
