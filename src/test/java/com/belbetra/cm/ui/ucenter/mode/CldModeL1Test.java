/*
 * Covers editing the nickname and gender in the user centre L1, and showing the account's
 * district. Each nickname goes through the same input dialog, and the toast tells whether the text
 * was refused for its length, refused for its characters, or saved. The saved alias and the gender
 * picked with btnGender_V are read from the account's detail after leaving with btnLeft.
 */
package com.belbetra.cm.ui.ucenter.mode;

import static com.belbetra.hy.frame.NaviHarness.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import cnv.hf.widgets.HFLabelWidget;

import com.belbetra.nv.h.R;
import com.belbetra.ols.module.account.CldKAccountAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CldModeL1Test {
    /**
     * Opens the nickname dialog from row 1 of ListPersonal, types text and confirms. It takes the
     * most recent dialog, so it must run right after the row click that opens it.
     */
    private static void nickname(String text) throws Exception {
        clickRow("ListPersonal", 1, -1);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_input)).setText(text);
        tap(d.findViewById(R.id.btn_sure));
    }

    @Test
    public void theNicknameNeedsTwoPlainCharactersAndIsSavedWithTheGenderOnLeaving() throws Exception {
        openHome();
        signIn("13912340081");
        clickIn("ListMore", "btnLogin");
        nickname("张");
        assertEquals("昵称至少2个字", ShadowToast.getTextOfLatestToast());
        nickname("张#1");
        assertEquals("昵称只能包含汉字、字母、数字和下划线", ShadowToast.getTextOfLatestToast());
        nickname("老张_01");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("老张_01", ((HFLabelWidget) inList("ListPersonal", "lblSet")).getText().toString());
        clickIn("ListPersonal", "btnGender_V");
        click("btnLeft");
        assertEquals("老张_01", CldKAccountAPI.getInstance().getUserInfoDetail().getUserAlias());
        // Sex reads 2 once btnGender_V has been tapped and the screen left.
        assertEquals(2, CldKAccountAPI.getInstance().getUserInfoDetail().getSex());
    }

    /** The account's district (its first 10 characters) shows in 个人资料 from its first sign-in on. */
    @Test
    public void theAccountsDistrictShowsFromTheFirstSignIn() throws Exception {
        openHome();
        signIn("13800000002");
        // settle runs pending work after the sign-in, before the user centre is opened.
        settle();
        clickIn("ListMore", "btnLogin");
        // The district is cut after 10 characters and followed by "...": "Nanshan, S" is its first
        // ten.
        assertEquals("Nanshan, S...", ((HFLabelWidget) inList("ListPersonal", "lblNotSet")).getText().toString());
    }
}
