/*
 * Helpers for sharing a point of interest with other users of the service and for matching phone
 * contacts against registered accounts. The two send methods check connectivity, pack the point's
 * name and x/y into a single share item and pass it to the common API; the result is reported as a
 * global mode message through sendKuMessage, as a statistics call, or both. Contacts are read from
 * the system phone table and grouped by an upper-case initial derived through pinyin. Numbers are
 * then checked against the account API, whose answers go either to a caller's Handler or to the
 * global message bus. Numbers are validated by checkPhoneNum and cut to their last 11 characters
 * by getNormalPhoneNum before use.
 */
package com.belbetra.cm.util.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.RotateDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;

import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.share.mode.CldModeF21;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.pub.CldKCommonAPI;
import com.belbetra.ols.module.pub.bean.CldShareItem;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.utils.CldNumber;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

/**
 * K友工具类
 */

public class CldShareKUtil {
    /**
     * Value placed in Message.what by checkMobileRegisterUser, so the receiving Handler can tell a
     * registered-contact result apart from its other messages.
     */
    public static final int MSG_ID_HANDLER_KUID_ISREGISTER = 238;

    /**
     * Bundle keys shared by the registration checks and whoever reads their results; NUM holds the
     * key "name" and carries a contact name or login name, not a number.
     */
    public static class CldShareKType {
        public static final String KUID = "kuid";
        public static final String NUM = "name";
        public static final String PHONE = "phone";
    }

    /**
     * 发送K友信息
     * @param cldSharePos
     * @param kuid
     */
    public static void sendMsg2KFriend(CldShareBean.CldPoiInfoShare cldSharePos, long kuid) {
        // Offline, nothing is sent and only the network-error message is posted; a null point is
        // silently ignored.
        if (!CldNaviUtil.isNetConnected()) {
            sendKuMessage(CldModeUtils.CLDMessageId.MSG_ID_M83_NET_ERROR);
        } else {
            if (cldSharePos != null) {
                CldProgress.showProgress("正在发送...", mProgressListener);
                // The coordinates are joined into "x,y" and split again below, so item.x and
                // item.y end up as CldNumber.parseInt of each half, e.g. 1234,5678 gives x=1234
                // and y=5678.
                String pos = cldSharePos.getPoiX() + "," + cldSharePos.getPoiY();
                String poiName = cldSharePos.getPoiName();
                List<CldShareItem> list = new ArrayList<CldShareItem>();
                CldShareItem item = new CldShareItem();
                item.name = poiName;
                item.type = 3;
                String[] index = pos.split(",");
                item.x = CldNumber.parseInt(index[0]);
                item.y = CldNumber.parseInt(index[1]);
                list.add(item);
                // kuid selects the registered recipient, so the phone argument is null here, the
                // reverse of the unregistered variant.
                CldKCommonAPI.getInstance().shareKCItem(3, kuid, null,
                        list, new ICldResultListener() {

                            @Override
                            public void onGetResult(int errCode) {
                                // Zero means success; the UI gets a success or fail message, and
                                // the last statistics argument records 1 or 0 to match.
                                if (errCode == 0)
                                {
                                    sendKuMessage(CldModeUtils.CLDMessageId.MSG_ID_M83_CLD_SHARE_KUID_SUCCESS);
                                    CldNvStatistics.onShareTo(0, 2, 2, 1);
                                } else
                                {
                                    sendKuMessage(CldModeUtils.CLDMessageId.MSG_ID_M83_CLD_SHARE_KUID_FAIL);
                                    CldNvStatistics.onShareTo(0, 2, 2, 0);
                                }
                            }
                        });
            }
        }
    }
    
    /**
     * 向非注册用户发送K友信息
     * @param cldSharePos
     * @param phone
     */
    public static void sendMsg2UnRegisterKFriend(CldShareBean.CldPoiInfoShare cldSharePos, String phone) {
        if (!CldNaviUtil.isNetConnected()) {
            sendKuMessage(CldModeUtils.CLDMessageId.MSG_ID_M83_NET_ERROR);
        } else {
            // An invalid or empty phone number makes the method do nothing, without posting any
            // message.
            if (cldSharePos != null && checkPhoneNum(phone)) {
                String mPhone = getNormalPhoneNum(phone);
                String pos = cldSharePos.getPoiX() + "," + cldSharePos.getPoiY();
                String poiName = cldSharePos.getPoiName();
                // Long names are cut for the outgoing text, e.g. a 20-character name becomes its
                // first 16 characters plus "...", 19 in all.
                if(poiName.length() > 16)
                    poiName = poiName.substring(0, 16) + "...";
                List<CldShareItem> list = new ArrayList<CldShareItem>();
                CldShareItem item = new CldShareItem();
                item.name = poiName;
                item.type = 3;
                String[] index = pos.split(",");
                item.x = CldNumber.parseInt(index[0]);
                item.y = CldNumber.parseInt(index[1]);
                list.add(item);
                CldLog.p("sendMsg2UnRegisterKFriend---" + mPhone);
                // A kuid of 0 together with a phone number addresses someone without an account;
                // the result only reaches statistics, with no UI message.
                CldKCommonAPI.getInstance().shareKCItem(3, 0, mPhone,
                        list, new ICldResultListener() {

                            @Override
                            public void onGetResult(int errCode) {
                                if (errCode == 0) {
                                    CldNvStatistics.onShareTo(0, 2, 1, 1);
                                } else {
                                    CldNvStatistics.onShareTo(0, 2, 1, 0);
                                }
                            }
                        });
            }
        }
    }

    public static boolean checkLoginStatus() {

        // Delegates to the account singleton; no cached state is kept here.
        return CldKAccountUtil.getInstance().isLogined();
    }

    /**
     * 判断输入的电话号码是否合法
     * @param phoneNum
     * @return
     */
    public static boolean checkPhoneNum(String phoneNum) {
        // The empty check runs first, so null never reaches the config validator.
        return !TextUtils.isEmpty(phoneNum) && CldKConfigAPI.getInstance().isPhoneNum(phoneNum);
    }

    /**
     * 取合法号码的后11位作为正规的电话号码
     * @param phoneNum
     * @return
     */
    public static String getNormalPhoneNum(String phoneNum) {
        // Returns "" when the number fails validation, so callers such as sendSMS2UnRegister may
        // receive an empty string.
        String normal = "";
        if (checkPhoneNum(phoneNum)) {
            int length = phoneNum.length();
            // Keeps the trailing 11 characters, e.g. an accepted "+8613812345678" (14 characters)
            // becomes "13812345678".
            normal = phoneNum.substring(length - 11);
        }
        return normal;
    }

    /**
     * Strips one country prefix only: "+8613800000000" and "8613800000000" both become
     * "13800000000"; other input is returned unchanged, and null becomes "".
     */
    public static String getUnitNumber(String num) {
        if (num != null) {
            if (num.startsWith("+86")) {
                num = num.substring(3);
            } else if (num.startsWith("86")) {
                num = num.substring(2);
            }
        } else {
            num = "";
        }
        return num;
    }

    /**
     * Builds a three-line text of name, K code from CldShareUtil.cld2Kcode and district name; a
     * null point yields "".
     */
    public static String getSharePoiContent(CldShareBean.CldPoiInfoShare cldSharePos) {
        String contentShare = "";
        if (cldSharePos != null) {
            contentShare += cldSharePos.getPoiName() + "\n";
            contentShare += "K码:" + CldShareUtil.cld2Kcode(cldSharePos) + "\n";
            contentShare += "地址:" + cldSharePos.getDistrictName();
        }
        return contentShare;
    }

    /**
     * K友匹配获取联系人首字母
     */
    private static String getSortKey(String sortKeyString) {
        // Only the first character of the sort key is examined, so the input must be non-empty; a
        // Latin letter is upper-cased and kept as it is.
        String key = sortKeyString.substring(0, 1).toUpperCase();
        if (!key.matches("[A-Z]")) {
            // For a non-Latin first character, the pinyin initial is used when it is a single
            // lower-case letter, e.g. a character read "zhang" gives "Z"; digits and symbols have
            // no pinyin, come back unchanged, fail the match and fall into "#".
            String mPinYin = getPinYinHeadChar(key);
            CldLog.p("sortKeyString---" + mPinYin);
            if (!TextUtils.isEmpty(mPinYin) && mPinYin.matches("[a-z]")) {
                key = mPinYin.toUpperCase();
            } else {
                key = "#";
            }
        }
        return key;
    }

    /**
     * 获取每个字的拼音首字母，无拼音的字符原样保留
     * @param str
     * @return
     */
    private static String getPinYinHeadChar(String str) {

        String convert = "";
        // Per character, pinyin4j returns null for non-Chinese characters, which are then appended
        // as they are; for Chinese characters only the first reading is used, and its first
        // letter, lower case in the default format, is appended.
        for (int j = 0; j < str.length(); j++) {
            char word = str.charAt(j);
            HanyuPinyinOutputFormat spellFormat = new HanyuPinyinOutputFormat();
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
            if (pinyinArray != null) {
                convert += pinyinArray[0].charAt(0);
            } else {
                convert += word;
            }
        }
        return convert;
    }

    /**
     * 从系统中获取手机通讯录-按首字母进行分类
     */
    public static synchronized ArrayList<CldSysContact> getMobileContacts(BaseHFModeFragment mMode) {

        // Synchronized on the class, so concurrent callers read the contacts one at a time; the
        // result is an empty list when the fragment, activity or resolver is missing.
        Cursor cursor = null;
        ArrayList<CldSysContact> cldContacts = new ArrayList<CldSysContact>();
        if (mMode != null) {
            Activity activity = mMode.getActivity();
            if (activity != null && activity.getContentResolver() != null) {

                try {
                    Uri uri = Phone.CONTENT_URI;
                    // Positions matter: index 0 (display name) and 1 (sort_key) are read directly
                    // below, while number and contact id are looked up by name.
                    String[] projection = {
                            Phone.DISPLAY_NAME, "sort_key", Phone.CONTACT_ID, Phone.NUMBER
                    };
                    // Rows are phone-number rows, not contacts, so a person with two numbers
                    // produces two entries with the same contact id; ordering by sort_key keeps
                    // initials grouped.
                    cursor = activity.getContentResolver().query(uri, projection, null, null, "sort_key");
                    if (cursor.moveToFirst()) {
                        do {
                            CldSysContact contact = new CldSysContact();
                            String contact_phone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                            String name = cursor.getString(0);
                            String sortKey = getSortKey(cursor.getString(1));
                            int contact_id = cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID));
                            contact.setName(name);
                            contact.setMsgId(contact_id);
                            contact.setSortKey(sortKey);
                            contact.setPhone(contact_phone);
                            CldLog.p("MobileContacts---name--" + name + "--contact_phone--" + contact_phone + "--sortKey--" + sortKey);
                            if (cldContacts != null) {
                                cldContacts.add(contact);
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // Any failure, including a query refused for lack of contacts permission,
                    // shows the permission toast and returns the entries collected so far.
                    e.printStackTrace();
                    CldModeUtils.showToast("请开启权限");
                } finally {
                    // The finally block closes the cursor on both the normal and the failure path.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }
        return cldContacts;
    }
    
    /**
     * Passed to the progress shown while sending to a registered user; cancelling that progress
     * triggers no further action.
     */
    private static CldProgress.CldProgressListener mProgressListener = new CldProgress.CldProgressListener() {

        @Override
        public void onCancel() {
            
        }
        
    };
    
    public static void setContactPermissionDialog() {
        String title = "\"马蹄圈\"想访问您的通讯录";
        String content = "请根据您的手机系统，选择以下其中一种操作路径：\n"
                + "1.设置／权限管理／读取联系人；\n" + "2.应用程序管理／马蹄圈／权限管理／读取联系人；\n" + "允许马蹄圈访问您的通讯录";
        // Any progress indicator is cancelled first so the prompt is not left behind it.
        CldProgress.cancelProgress();
        CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(),
                title,
                content,false,
                "设置",
                "知道了", new CldPromptDialog.PromptDialogListener() {

                    @Override
                    public void onSure() {
                        // The current context is cast to Activity, so this button only works while
                        // the current mode's context is an Activity; it opens the system settings
                        // root, not a specific permission page.
                        Context context = HFModesManager.getCurrentContext();
                        Activity ac = (Activity) context;
                        Intent intent=new Intent(Settings.ACTION_SETTINGS);
                        ac.startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                        
                    }
                    
                });
    }
    /**
     * 发送短信
     * @param unKuName
     * @param unKuPhone
     * @param content
     */
    public static void sendSMS2UnRegister(String unKuName, String unKuPhone,
            String content)
    {

        // The number is normalised first, so an invalid input reaches the SMS mode as "".
        String mPhone = getNormalPhoneNum(unKuPhone);
        Context context = HFModesManager.getContext();
        String confirm = context.getString(R.string.share_sms_request);
        String cancel = context.getString(R.string.share_sms_request_calcel);
        // Name, number, text and both button labels travel as extras of the intent that opens the
        // CldModeF21 mode.
        Intent intent = new Intent();
        intent.putExtra("title", unKuName);
        intent.putExtra("phone", mPhone);
        intent.putExtra("content", content);
        intent.putExtra("confirm", confirm);
        intent.putExtra("cancel", cancel);
        HFModesManager.addMode(intent, CldModeF21.class);
    }
    
    /**
     * 验证哪些联系人是马蹄圈玩家
     */
    public static synchronized void checkMobileRegisterUser(final Handler mHandler,final String phone,final String name) {
        // Only valid numbers are queried. The Handler receives a message only for registered
        // users; unregistered results and errCode are not acted on.
        if (checkPhoneNum(phone)) {
            CldKAccountAPI.getInstance().isRegisterUser(phone,
                    new CldKAccountAPI.ICldIsRegListener() {

                        @Override
                        public void onResult(int errCode, boolean isReg,
                                long kuid, String loginName) {
                            if(isReg && mHandler != null){
                                Message mMsg = mHandler.obtainMessage();
                                Bundle mBundle = new Bundle();
                                mBundle.putLong(CldShareKType.KUID, kuid);
                                mBundle.putString(CldShareKType.PHONE, phone);
                                mBundle.putString(CldShareKType.NUM, name);
                                // The Bundle travels in obj with kuid, phone and contact name
                                // under the CldShareKType keys.
                                mMsg.obj = mBundle;
                                mMsg.what = MSG_ID_HANDLER_KUID_ISREGISTER;
                                mHandler.sendMessage(mMsg);
                            } 
                        }
                    });
        }
    }

    /**
     * 好友匹配，判断输入的哪些联系人是马蹄圈玩家
     */
    public static synchronized void checkRegisterUser(final String kuNum,final String phone) {
        // Queries by the entered account number, not by phone; errCode is only logged, and the
        // branch depends on isReg alone.
        CldKAccountAPI.getInstance().isRegisterUser(kuNum,
                new CldKAccountAPI.ICldIsRegListener() {

                    @Override
                    public void onResult(int errCode, boolean isReg,
                            long kuid, String loginName) {
                        CldLog.p("checkRegisterUser---errCode:"+errCode+"-kuNum-"+kuNum+"-kuid-"+kuid+"-loginName-"+loginName);
                        Message mMsg = new Message();
                        Bundle mBundle = new Bundle();

                        // A registered user's data goes out with the IS_REGISTER message, with an
                        // empty phone and the server's login name; the not-registered message
                        // below is posted without any payload.
                        if (isReg) {
                            mBundle.putLong(CldShareKType.KUID, kuid);
                            mBundle.putString(CldShareKType.PHONE, "");
                            mBundle.putString(CldShareKType.NUM, loginName);
                            mMsg.obj = mBundle;
                            sendKuMessage(CldModeUtils.CLDMessageId.MSG_ID_M83_IS_REGISTER, mBundle);
                        } else {
                            mBundle.putString(CldShareKType.PHONE, phone);
                            mBundle.putString(CldShareKType.NUM, kuNum);
                            sendKuMessage(CldModeUtils.CLDMessageId.MSG_ID_M83_NOT_REGISTER);
                        }
                    }
                });
    }
    
    public static void setEditWightClear(Context mContext,final HFEditWidget editWidget) { 
        if (editWidget != null) {
            // The loading drawable is cast to RotateDrawable, so that resource must be a rotate
            // drawable or the cast fails.
            editWidget.setClearDrawable(mContext.getResources().getDrawable(R.drawable.editdelete));
            editWidget.setLoadingDrawable((RotateDrawable)mContext.getResources().getDrawable(R.drawable.progressload));
            editWidget.setOnTextChangedListener(
                    new HFEditWidget.HFOnTextChangedInterface() {
                        
                        @Override
                        public void onTextChanged(HFEditWidget widget, Editable text) {
                            // Any text change ends the loading state, so the spinner stops as soon
                            // as the user edits the field.
                            editWidget.setLoadingFinished();
                        }
                    });
        }
    }
    
    public static void sendKuMessage(int msgId) {
        // Posts to the mode manager with no target and no payload; the overload below adds a
        // payload object.
        HFModesManager.sendMessage(null, msgId, null, null);
    }
    
    public static void sendKuMessage(int msgId,Object msg) {
        HFModesManager.sendMessage(null, msgId, msg, null);
    }
}
