/*
 * Lets the user send a shared point to one contact. Registered users get it by kuid; others get a
 * server message plus an SMS. initIntent takes the shared point, initControls binds widgets and
 * initDatas fills two lists: mListSend holds a single row with the phone-book prompts, and
 * mListKFriends holds recent contacts from CldContactDB followed by phone contacts. A row tap or
 * the confirm button stores the target in cur_Kuid, cur_KuNum and cur_KuName, then either sends at
 * once or calls isRegisterUser, whose result comes back through HMIOnMessageListener. Contact and
 * SMS content observers post to mHandler, which rewrites recent contacts and refreshes the lists;
 * the cur_ fields are shared by all these paths and cleared by resetKFriendInfo once an outcome is
 * handled.
 */
package com.belbetra.cm.ui.share.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.guide.CldGuideCommentUtils;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.share.CldContactDB;
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareContentMgr;
import com.belbetra.cm.util.share.CldShareKUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.share.CldSysContact;
import com.belbetra.cm.util.share.ContactContentObservers;
import com.belbetra.cm.util.share.SMSContentObservers;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人界面
 *
 */
public class CldModeM83 extends BaseHFModeFragment {
    private final static String TAG = "CldModeM83";
    /**
     * Widget ids matched in HMIOnCtrlClickListener; BOOK and BOOK1 lead to the same action.
     */
    private final int WIDGET_ID_BTN_BACK = 1;
    private final int WIDGET_ID_BTN_BOOK = 2;
    private final int WIDGET_ID_BTN_BOOK1 = 3;
    private final int WIDGET_ID_BTN_CONFIRM = 4;
    private final int EDIT_ID_KUID = 5 ;
    /**
     * Watches raw contacts and reports changes to mHandler; registered in initDatas and removed in
     * onClose.
     */
    private ContactContentObservers contactobserver;
    /**
     * Created anew for each SMS sent to an unregistered number, and unregistered again when
     * mHandler sees the SMS change.
     */
    private SMSContentObservers smsObservers;
    /**
     * Same object as this; passed to getMobileContacts from the inner classes.
     */
    private CldModeM83 mMode;
    private HFLayerWidget layList, layRecent, layList1, layBook1;
    private HFExpandableListWidget mListSend;
    private HFExpandableListWidget mListKFriends;
    /**
     * Recent contacts, shown first in mListKFriends; replaced by a fresh list from CldContactDB on
     * each refreshListView.
     */
    private List<CldSysContact> cldKFriends = new ArrayList<CldSysContact>();
    /**
     * Phone contacts, shown after the recent ones; reloaded on contact changes, phone-book button
     * clicks and return from settings.
     */
    private List<CldSysContact> cldContacts = new ArrayList<CldSysContact>();
    private HFLabelWidget lblRecent;
    /**
     * The point to share, taken from CldShareUtil.cldSharePoi when the intent tag is share_poi,
     * and passed to every send call.
     */
    private CldShareBean.CldPoiInfoShare cldSharePos;
    /**
     * Current send target. cur_KuNum holds the typed or tapped number, or the login name once a
     * registration lookup succeeds; cur_KuName is the display name saved with it.
     */
    private String cur_KuNum, cur_KuName = "";
    /**
     * Above zero means a registered user to send to directly; reset to 0 by resetKFriendInfo.
     */
    private long cur_Kuid = 0;
    private HFEditWidget edtInput;
    private HFButtonWidget btnDetermine;
    /**
     * Request code for the settings screen opened when no phone contacts are found;
     * onActivityResult reloads contacts when it returns with this code.
     */
    private final int CONNECT_REQUESTCODE = 100;
    /**
     * Number of groups in mListSend, used to build its identity group mapping.
     */
    private final int COUNT_LIST_SEND = 1;//列表层数量
    /**
     * Confirm button state, true while the input box holds any text.
     */
    private boolean isBtnClickable = false;
    @Override
    protected String getModeName() {
        return "M83.lay";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Starts login when the user is not logged in, then reads the intent, binds widgets and loads
     * data. initControls must run before initDatas because initDatas fills the list widgets found
     * there.
     */
    @Override
    protected boolean onInit() {
        if(!CldShareUtil.isLogin()){
            CldKAccountUtil.getInstance().turnLoginMode(new LoginListener());
        }
        initIntent();
        initControls();
        initDatas();
        return super.onInit();
    }

    /**
     * Also sets mMode before initDatas uses it. Any tag other than share_poi, including a missing
     * intent, closes this mode through returnMode.
     */
    private void initIntent() {
        mMode = this;
        String tagKey = "";
        if (getIntent() != null) {
            tagKey = getIntent().getStringExtra("share_tag");
        }
        if ("share_poi".equals(tagKey)) {
            cldSharePos = CldShareUtil.cldSharePoi;
        } else {
            HFModesManager.returnMode();
        }
    }

    /**
     * Binds the back and second phone-book buttons to one click listener, looks up layers and
     * lists by layout name, and wires the input layer and the listener for registration and send
     * results.
     */
    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();

        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", listener); //返回键
        bindControl(WIDGET_ID_BTN_BOOK1, "btnBook1", listener);//打开手机通讯录

        layList = getLayer("layList");
        layList1 = getLayer("layList1");
        layBook1 = getLayer("layBook1");
        layRecent = getLayer("layRecent");
        lblRecent = getLabel("lblRecent");

        mListSend = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListSend");//正在发送的列表
        mListKFriends = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListKFriends");
        HFLayerWidget layInput = getLayer("layInput");//发送人手机号码输入框
        setInputLay(layInput);
        setOnMessageListener(new HMIOnMessageListener());

        return true;
    }


    /**
     * Registers the contact observer, loads both contact sources and attaches the adapters. When
     * no phone contacts come back and the user is logged in, a contact permission dialog is shown.
     */
    private void initDatas() {
        registerContentObservers();
        cldKFriends.clear();
        cldKFriends = CldContactDB.getRecentlyContacts();
        for (CldSysContact c : cldKFriends) {
            CldLog.p(TAG + "kuid" + c.getName() + "-" + c.getPhone() + "-" + c.getIsReg() + "-" + c.getKuid());
        }

        cldContacts.clear();
        cldContacts = CldShareKUtil.getMobileContacts(mMode);
        if (cldContacts.size() == 0) {
            if(CldShareUtil.isLogin()){
                CldShareKUtil.setContactPermissionDialog();
            }
        }
        for (CldSysContact c : cldContacts) {
            CldLog.p(TAG + "kuid" + c.getName() + "-" + c.getPhone() + "-" + c.getIsReg() + "-" + c.getKuid());
        }

        // The scroll listener goes on the wrapped ExpandableListView, and it keeps the floating
        // section label in step with the list.
        if (mListKFriends != null) {
            mListKFriends.setAdapter(new HMIKFriendAdapter());
            mListKFriends.notifyDataChanged();
            mListKFriends.setOnGroupClickListener(new KFriendGroupClickListener());
            ((ExpandableListView) mListKFriends.getObject()).setOnScrollListener(new KuScrollListener());
        }
        resetLayRecentVisible();

        // With COUNT_LIST_SEND at 1 the mapping is {0}, so the single send row maps to group 0.
        if (mListSend != null) {
            int[] groupIndexsMapping = new int[COUNT_LIST_SEND];
            for (int i = 0; i < COUNT_LIST_SEND; i++) {
                groupIndexsMapping[i] = i;
            }
            mListSend.setGroupIndexsMapping(groupIndexsMapping);
            mListSend.setAdapter(new HMISendAdapter());
            mListSend.notifyDataChanged();
        }
    }

    /**
     * Observes ContactsContract.RawContacts with descendants included, so edits to any raw contact
     * reach mHandler.
     */
    private void registerContentObservers() {
        contactobserver = new ContactContentObservers(getContext(), mHandler);
        if (getActivity() != null) {
            getActivity().getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, contactobserver);
        }
    }


    /**
     * Removes both observers; exceptions from the resolver are caught and printed so closing the
     * mode goes on.
     */
    private void unregisterContentObservers() {
        try {
            if (contactobserver != null && getActivity() != null) {
                getActivity().getContentResolver().unregisterContentObserver(contactobserver);
            }
            if (smsObservers != null && getActivity() != null) {
                getActivity().getContentResolver().unregisterContentObserver(smsObservers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the account service whether cur_KuNum is registered, so callers set cur_KuNum first. On
     * success the callback rewrites cur_Kuid and cur_KuNum and posts MSG_ID_M83_IS_REGISTER;
     * otherwise it posts MSG_ID_M83_NOT_REGISTER. HMIOnMessageListener handles both.
     */
    public synchronized void isRegisterUser(String kuNum, String phone) {
        CldKAccountAPI.getInstance().isRegisterUser(cur_KuNum, new CldKAccountAPI.ICldIsRegListener() {
            @Override
            public void onResult(int errCode, boolean isReg, long kuid, String loginName) {
                CldLog.p("CldModeM83checkRegisterContacts----kuNum-" + cur_KuNum + "-kuid-" + kuid + "-loginName-" + loginName);
                if (isReg) {
                    cur_Kuid = kuid;
                    // From here cur_KuNum holds the login name returned by the lookup rather than
                    // the typed value.
                    cur_KuNum = loginName;
                    CldShareKUtil.sendKuMessage(CldModeUtils.CLDMessageId.MSG_ID_M83_IS_REGISTER);
                } else {
                    CldShareKUtil.sendKuMessage(CldModeUtils.CLDMessageId.MSG_ID_M83_NOT_REGISTER);
                }
            }
        });
    }

    //重置联系人信息
    private void resetKFriendInfo() {
        // Clears the target so a later send cannot reuse the previous contact's kuid or number.
        cur_Kuid = 0;
        cur_KuNum = "";
        cur_KuName = "";
    }

    //更新列表
    private void refreshListView() {
        // When mListSend redraws its row, HMISendAdapter runs setBookLay again, so the empty-book
        // layers follow the new list sizes. Recent contacts are re-read from CldContactDB, but
        // phone contacts are left as they are; callers that need them fresh reload them first.
        if (mListSend != null) {
            mListSend.notifyDataChanged();
        }

        cldKFriends.clear();
        cldKFriends = CldContactDB.getRecentlyContacts();
        if (mListKFriends != null) {
            mListKFriends.notifyDataChanged();
        }


        resetLayRecentVisible();
    }

    /**
     * Shows the recent header layer when either list has entries. With both empty it is hidden and
     * its background made transparent; a null list counts as zero.
     */
    private void resetLayRecentVisible() {
        int count_K;
        if (cldKFriends == null) {
            count_K = 0;
        } else {
            count_K = cldKFriends.size();
        }

        int count_C;
        if (cldContacts == null) {
            count_C = 0;
        } else {
            count_C = cldContacts.size();
        }

        boolean mIsShowLayRecent = true;
        if (count_K + count_C > 0) {
            mIsShowLayRecent = true;
        } else {
            mIsShowLayRecent = false;
            layRecent.setBackgroundColor(Color.TRANSPARENT);
        }
        layRecent.setVisible(mIsShowLayRecent);//无最近联系人、手机通讯录时，隐藏
    }

    /**
     * Runs for the send row each time it is bound and picks one of three states from the list
     * sizes. Both lists empty shows the given layer and hides layList. No phone contacts but some
     * recent ones shows layBook1 with layList. Otherwise only layList shows; for example, 2 recent
     * and 0 phone contacts gives the second state.
     */
    private void setBookLay(HFLayerWidget layBook) {
        if (layBook != null){
            // Binds btnBook inside the row each time the row is drawn, since the row view comes
            // from the list.
            CldModeUtils.initLayControl(WIDGET_ID_BTN_BOOK, layBook, "btnBook", new HMIOnCtrlClickListener());//手机通讯录
            int len_contacts = cldContacts.size();
            int len_kfriends = cldKFriends.size();

            if (len_contacts + len_kfriends == 0){//什么都没有  显示无手机通讯录界面
                layBook.setVisible(true);
                layBook1.setVisible(false);
                layList.setVisible(false);

            } else if (len_contacts == 0){//有最近联系人，无手机通讯录界面
                layBook.setVisible(false);
                layBook1.setVisible(true);
                layList.setVisible(true);
            } else{//有最近联系人 有通讯录
                layBook.setVisible(false);
                layBook1.setVisible(false);
                layList.setVisible(true);
            }
        }

    }

    /**
     * Finds the edit box and the confirm button inside the input layer. The edit box gets focus at
     * once and a watcher that enables the button. The button starts disabled, because
     * isBtnClickable is still false at this point.
     */
    private void setInputLay(HFLayerWidget layer) {
        if (layer != null) {
            edtInput = (HFEditWidget) CldModeUtils.findWidgetByName(layer, "edtInput");
            if (edtInput != null) {
                EditText editText = (EditText) edtInput.getObject();
                editText.setEnabled(true);
                editText.setFocusable(true);
                editText.requestFocus();
                editText.addTextChangedListener(new EditTextWatcher());
                CldShareKUtil.setEditWightClear(getContext(), edtInput);
            }

            btnDetermine = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnDetermine");//发送确认按钮
            if (btnDetermine != null) {
                btnDetermine.setId(WIDGET_ID_BTN_CONFIRM);
                btnDetermine.setOnClickListener(new HMIOnCtrlClickListener());
                btnDetermine.setEnabled(isBtnClickable);
            }
        }
    }

    /**
     * 将控件上移指定高度
     */
    void changeHeight(int height, HFBaseWidget... mBaseWidgets) {
        // Moves each non-null widget up by height pixels by lowering its top; a negative height
        // moves it down. For example, top 50 with height 40 gives top 10.
        for (HFBaseWidget mBase : mBaseWidgets) {
            if (mBase != null) {
                HFWidgetBound mBound = mBase.getBound();
                mBound.setTop(mBound.getTop() - height);
                mBase.setBound(mBound);
            }
        }
    }

    /**
     * 按缩放比例设置图层高度
     */
    void changeWidgetHeight(int height, HFLayerWidget... mBaseWidgets) {
        // Sets each non-null layer's height to height scaled through CldModeUtils.getScaleY.
        for (HFLayerWidget mBase : mBaseWidgets) {
            if (mBase != null) {
                HFWidgetBound mBound = mBase.getBound();
                mBound.setHeight(CldModeUtils.getScaleY(height));
                mBase.setBound(mBound);
            }
        }

    }

    /**
     * Passed to turnLoginMode from onInit and from the list click. errCode 0 and a return from the
     * login screen both call returnMode; other error codes do nothing here.
     */
    class LoginListener implements CldKAccountUtil.ICldLoginModeListener {
        @Override
        public void onLoginResult(int errCode) {
            if (errCode == 0) {//登录成功
                HFModesManager.returnMode();
            }
        }

        //登陆界面返回结果
        @Override
        public void onReturnResult() {
            HFModesManager.returnMode();
        }
    }

    /**
     * Handles the results of isRegisterUser and of the send calls. A send success or failure
     * closes this mode, while a network error leaves it open for another try.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case CldModeUtils.CLDMessageId.MSG_ID_M83_IS_REGISTER://用户已注册
                    CldLog.p(TAG+cur_Kuid + "--" + cur_KuNum + "--");
                    // Only a positive kuid from the lookup triggers the direct send.
                    if (cur_Kuid > 0) {
                        CldShareKUtil.sendMsg2KFriend(cldSharePos, cur_Kuid);
                    }
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_M83_NOT_REGISTER:// 未注册 或者 未识别
                    // An unregistered phone number still gets the share twice: through
                    // sendMsg2UnRegisterKFriend and by SMS. Any other input is treated as an
                    // unknown account, and the target is cleared.
                    if (CldShareKUtil.checkPhoneNum(cur_KuNum)) {//输入值为手机号码
                        CldShareKUtil.sendMsg2UnRegisterKFriend(cldSharePos, cur_KuNum);
                        sendSMS2UnRegister(cur_KuName, cur_KuNum); //发送SMS短信给号码
                    } else {//错误号码
                        resetKFriendInfo();
                        CldProgress.cancelProgress();
                        CldModeUtils.showToast(R.string.share_no_kuid);
                    }
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_M83_CLD_SHARE_KUID_SUCCESS://发送成功
                    // Deleting before saving moves the contact to the top of recent contacts. Both
                    // calls read the cur_ fields, so they must run before resetKFriendInfo clears
                    // them.
                    CldContactDB.deletRecentlyContacts(cur_Kuid);//使相应联系人位置变为第一位
                    CldContactDB.saveRecentlyContacts(cur_KuNum, cur_KuName, cur_Kuid);
                    refreshListView();
                    resetKFriendInfo();
                    CldProgress.cancelProgress();
                    CldModeUtils.showToast(R.string.share_success);
                    HFModesManager.returnMode();
                    CldGuideCommentUtils.showCommentGuide();
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_M83_CLD_SHARE_KUID_FAIL://发送失败
                    resetKFriendInfo();
                    CldProgress.cancelProgress();
                    CldModeUtils.showToast(R.string.share_failed);
                    HFModesManager.returnMode();
                    break;

                case CldModeUtils.CLDMessageId.MSG_ID_M83_NET_ERROR://网络异常，不退出当前界面
                    resetKFriendInfo();
                    CldModeUtils.showToast(R.string.common_network_abnormal);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the looper of the thread that creates this fragment. It receives messages from the
     * content observers and from the helpers it is passed to.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CldShareKUtil.MSG_ID_HANDLER_KUID_ISREGISTER:
                    Bundle mMsg_Bundle = (Bundle) msg.obj;
                    if (mMsg_Bundle != null) {
                        long mMsg_Kuid = mMsg_Bundle.getLong("kuid");
                        String mMsg_phone = mMsg_Bundle.getString("phone");
                        String mMsg_name = mMsg_Bundle.getString("name");
                        // A pending contact found to be registered. Pending entries are stored
                        // with kuid equal to minus the phone number, so the normalised phone,
                        // parsed and negated, finds the old entry. It is deleted and saved again
                        // with the real kuid; for example, phone 123 removes the entry with kuid
                        // -123.
                        long mPhone_Kuid = CldNumber.parseLong(CldShareKUtil.getNormalPhoneNum(mMsg_phone));
                        CldContactDB.deletRecentlyContacts(-mPhone_Kuid);//使相应联系人位置变为第一位
                        CldContactDB.saveRecentlyContacts(mMsg_phone, mMsg_name, mMsg_Kuid);
                        refreshListView();//刷新数据 状态会更新
                    }
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_M83_CONTACT_CHANGE://手机通讯录中联系人变化
                    CldLog.i(TAG, "M83_H_contactsSQLite changed---");
                    // Phone contacts are reloaded here because refreshListView only re-reads
                    // recent contacts.
                    cldContacts.clear();
                    cldContacts = CldShareKUtil.getMobileContacts(mMode);
                    CldLog.p("cldContacts---" + cldContacts.size());
                    refreshListView();
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_M83_SMS_SEND_CHANGE://短信发送变化
                    CldLog.i(TAG, "SMSSQLite changed---M83_SMS_SEND_CHANGE");
                    // The SMS observer is removed first so later SMS changes do not record the
                    // number again.
                    try {
                        if (smsObservers != null && getActivity() != null) {
                            getActivity().getContentResolver().unregisterContentObserver(smsObservers);//解除注册短信变化监听
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Records the invited number as pending, with kuid set to minus the normalised
                    // number, the form getGroupData checks for the waiting label. Values that are
                    // not phone numbers are not saved. The save reads cur_KuName before
                    // resetKFriendInfo clears it.
                    String mPhone = CldShareKUtil.getNormalPhoneNum(cur_KuNum);
                    if (CldShareKUtil.checkPhoneNum(mPhone)) {
                        long mPhone_Kuid = CldNumber.parseLong(mPhone);
                        CldContactDB.deletRecentlyContacts(-mPhone_Kuid);//使相应联系人位置变为第一位
                        CldContactDB.saveRecentlyContacts(mPhone, cur_KuName, -mPhone_Kuid);
                    }

                    resetKFriendInfo();//重置cur_Kuid、cur_KuNum、cur_KuName
                    refreshListView();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Lays out recent contacts first, then phone contacts, as flat groups with no children.
     * getGroupData uses the count_K and count_C cached by getGroupCount, so the split follows the
     * sizes from the last count. With 2 recent and 3 phone contacts, group 3 is phone contact 1.
     */
    private class HMIKFriendAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        private int count_K, count_C;

        @Override
        public int getGroupCount() {
            count_K = cldKFriends.size();
            count_C = cldContacts.size();
            return count_C + count_K;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(final int groupindex, View view) {
            final HFLayerWidget lay = (HFLayerWidget) view;
            final HFImageWidget imgKFriends = (HFImageWidget) CldModeUtils.findWidgetByName(lay, "imgKFriends");
            final HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(lay, "lblName");
            final HFLabelWidget lblPhone = (HFLabelWidget) CldModeUtils.findWidgetByName(lay, "lblPhone");
            final HFLabelWidget lblName1 = (HFLabelWidget) CldModeUtils.findWidgetByName(lay, "lblName1");
            HFLabelWidget lblAwait = (HFLabelWidget) CldModeUtils.findWidgetByName(lay, "lblAwait");
            HFImageWidget imgBottomLine = (HFImageWidget) CldModeUtils.findWidgetByName(lay, "imgBottomLine");
            HFImageWidget imgBG = (HFImageWidget) CldModeUtils.findWidgetByName(lay, "imgBG");
            HFImageWidget imgMiddleLine = (HFImageWidget) CldModeUtils.findWidgetByName(lay, "imgMiddleLine");
            HFLabelWidget lblA = (HFLabelWidget) CldModeUtils.findWidgetByName(lay, "lblA");

            CldSysContact contactObj = null;

            // Recent rows never show the letter header.
            if (groupindex < count_K) {
                contactObj = cldKFriends.get(groupindex);
                CldModeUtils.setWidgetVisible(false, lblA);
            } else {
                if (groupindex < count_K + count_C) {

                    int pos_c = groupindex - count_K;
                    if (pos_c < count_C) {
                        contactObj = cldContacts.get(groupindex - count_K);
                    }

                    if (contactObj == null) {
                        return lay;
                    }
                    String curSortKey = contactObj.getSortKey();

                    // The first phone contact opens the alphabet section, so its header shows its
                    // own sort key.
                    if (groupindex == count_K) {//第一个 没有前一个key 显示首字母
                        CldModeUtils.setWidgetVisible(true, lblA);
                        if (lblA != null) {
                            lblA.setText(curSortKey);
                        }
                    } else {//不是第一个 与前一个key做比较
                        // Later phone contacts show the header only when the sort key differs from
                        // the previous contact's or the previous key is empty. For keys A, A, B
                        // the header appears on the first and third rows.
                        String preSortKey = "";
                        int pos = groupindex - count_K - 1;
                        if (pos < count_C) {
                            CldSysContact preContact = cldContacts.get(pos);
                            preSortKey = preContact.getSortKey();
                        }
                        if (TextUtils.isEmpty(preSortKey) || !(curSortKey.equals(preSortKey))) {
                            CldModeUtils.setWidgetVisible(true, lblA);
                            if (lblA != null) {
                                lblA.setText(curSortKey);
                            }
                        } else {
                            CldModeUtils.setWidgetVisible(false, lblA);
                        }
                    }
                }
            }

            if (contactObj != null) {
                String name = contactObj.getName();
                // Spaces are removed from the number before display and comparison.
                String num = contactObj.getPhone().replace(" ", "");
                boolean mNameIsPhone = false;
                if (!TextUtils.isEmpty(num) && name.equals(num)) {
                    mNameIsPhone = true;
                }

                CldLog.p("contactObj---groupindex"+ groupindex +"--name--" + name + "num--" + num);
                if (lblName1 != null && lblName != null && lblPhone != null) {
                    // A contact whose name is empty or equals its number gets one label with the
                    // number; otherwise the name and the number go on two labels.
                    if (!TextUtils.isEmpty(name) && !mNameIsPhone) {
                        lblName.setVisible(true);
                        lblPhone.setVisible(true);
                        lblName1.setVisible(false);
                        lblName.setText(name);
                        lblPhone.setText(num);
                    } else {
                        lblName.setVisible(false);
                        lblPhone.setVisible(false);
                        lblName1.setVisible(true);
                        lblName1.setText(num);
                    }
                }


                // The row view may be reused for another contact, so the icon is hidden first and
                // the view is tagged with this row's phone. Recent rows with a positive kuid show
                // the icon at once. Every other row, recent or phone, asks the account service,
                // and the answer is posted to the main thread. The icon shows only if the tag
                // still holds the same phone, so a late answer does not mark a reused view.
                if (imgKFriends != null) {
                    imgKFriends.setVisible(false);
                    final String rowPhone = contactObj.getPhone();
                    final View imgView = imgKFriends.getObject();
                    imgView.setTag(rowPhone);
                    if (groupindex < count_K && contactObj.getKuid() > 0) {
                        imgKFriends.setVisible(true);
                    } else if (groupindex < count_K + count_C) {
                        CldKAccountAPI.getInstance().isRegisterUser(contactObj.getPhone(), new CldKAccountAPI.ICldIsRegListener() {
                            @Override
                            public void onResult(final int err_ret, final boolean isReg, final long kuid, final String phoneNum) {
                                CldLog.p("isRegisterUser----errCode-" + err_ret + "-kuid-" + kuid + "-loginName-" + phoneNum);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (kuid > 0 && rowPhone.equals(imgView.getTag())) {
                                            imgKFriends.setVisible(true);
                                        }
                                    }
                                });
                            }
                        });
                    }


                }

                // Every row but the last gets the middle divider, and the last gets the bottom
                // line; with 5 rows, index 4 gets the bottom line.
                boolean mIsMiddle = groupindex < count_K + count_C - 1;

                CldModeUtils.setWidgetVisible(mIsMiddle, imgMiddleLine);
                CldModeUtils.setWidgetVisible(!mIsMiddle, imgBottomLine);

                // A contact is waiting for registration when its phone equals minus its kuid, the
                // form saved after an SMS invite. Phone 123 with kuid -123 shows lblAwait and
                // starts another registration check that reports to mHandler.
                long mKuid = 0 - contactObj.getKuid();
                boolean mIsAwait = false;
                if (contactObj.getPhone().equals(mKuid + "")) {
                    mIsAwait = true;
                }
                CldModeUtils.setWidgetVisible(mIsAwait, lblAwait);
                if (mIsAwait) {//如果是待注册，则去检测其他方式注册的用户
                    CldShareKUtil.checkMobileRegisterUser(mHandler, contactObj.getPhone(), contactObj.getName());
                }

                // The layer's tag records whether its children are shifted: hide after shrinking
                // for a hidden header, show after restoring. The shift is relative, so the tag
                // keeps it from being applied twice to a reused view.
                String mTag = "";
                if (lay.getTag() != null) {
                    mTag = lay.getTag().toString();
                }
                // With the header hidden, the row loses the header's height, the background is
                // hidden and the children move up by the same amount. A row 120 high with a header
                // 40 high becomes 80 high.
                if (!lblA.getVisible()) {
                    if (CldRouteUtil.isEmpty(mTag)
                            || "show".equals(mTag)) {
                        HFWidgetBound mBound = lay.getBound();
                        int mLayHeight = mBound.getHeight();
                        int mLayAHeight = lblA.getBound().getHeight();
                        AbsListView.LayoutParams params = (AbsListView.LayoutParams) lay.getLayoutParams();
                        if (params == null) {
                            params = new AbsListView.LayoutParams(mBound.getWidth(), mLayHeight - mLayAHeight);
                        } else {
                            params.height = mLayHeight - mLayAHeight;
                        }
                        lay.setLayoutParams(params);
                        imgBG.setVisible(false);
                        changeHeight(mLayAHeight, lblName, lblPhone, lblName1, lblAwait, imgBottomLine, imgMiddleLine, imgKFriends);
                        lay.setTag("hide");
                    }
                } else {
                    // A shrunk row that now needs a header gets its layout height back from the
                    // layer bound and shows its background again. Its children move back down
                    // because the negative header height is passed to changeHeight.
                    if ("hide".equals(mTag)) {
                        HFWidgetBound mBound = lay.getBound();
                        int mLayHeight = mBound.getHeight();
                        int mLayAHeight = -lblA.getBound().getHeight();
                        AbsListView.LayoutParams params = (AbsListView.LayoutParams) lay.getLayoutParams();
                        if (params == null) {
                            params = new AbsListView.LayoutParams(mBound.getWidth(), mLayHeight - mLayAHeight);
                        } else {
                            params.height = mLayHeight;
                        }
                        lay.setLayoutParams(params);
                        imgBG.setVisible(true);
                        changeHeight(mLayAHeight, lblName, lblPhone, lblName1, lblAwait, imgBottomLine, imgMiddleLine, imgKFriends);
                        lay.setTag("show");
                    }
                }
            }

            return lay;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition,
                                 View listItem) {
            return null;
        }

    }


    /**
     * The counts set at construction are recomputed on each accepted click, because the lists may
     * have been reloaded since then.
     */
    class KFriendGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        private int count_K = cldKFriends.size();
        private int count_C = cldContacts.size();

        @Override
        public void OnClick(HFBaseWidget sender, HFLayerWidget layer, int groupindex) {
            // Clicks too close together are ignored. Otherwise the keyboard is hidden, and the
            // send needs both a network connection and a logged-in user; without login, the login
            // screen opens instead.
            if (!CldShareUtil.isFastDoubleClick()) {
                CldInputMethodHelper.hideSoftInput(getActivity());
                if (!CldNaviUtil.isNetConnected()) {
                    CldModeUtils.showToast(R.string.common_network_abnormal);
                } else if (!CldShareKUtil.checkLoginStatus()) {
                    CldKAccountUtil.getInstance().turnLoginMode(new LoginListener());
                } else {
                    // 列表可能已刷新，按当前数据计算
                    count_K = cldKFriends.size();
                    count_C = cldContacts.size();
                    CldSysContact contactObj = null;
                    // Same index split as the adapter: recent contacts first, then phone contacts.
                    if (groupindex < count_K) {
                        contactObj = cldKFriends.get(groupindex);
                    } else if (groupindex < count_K + count_C) {
                        int pos_c = groupindex - count_K;
                        if (pos_c < count_C) {
                            contactObj = cldContacts.get(pos_c);
                        }
                    }

                    if (contactObj != null) {
                        resetKFriendInfo();//重置kuid 和phoneNum
                        String phone = contactObj.getPhone();
                        cur_KuName = contactObj.getName();
                        cur_KuNum = phone.replace(" ", "");
                        // The stored kuid picks the path. Above zero sends straight to that user.
                        // Any other negative value except -1 is a pending contact, which gets the
                        // server message and an SMS if the number is a phone number. 0 and -1 go
                        // to a live registration lookup.
                        long dbKuid = CldContactDB.getKuidsFromDB(cur_KuNum);
                        CldLog.p("CldModeM83GroupClick---"+dbKuid+"--" + cur_KuNum + "--" + cur_KuName);
                        if (dbKuid > 0) {//已注册用户
                            cur_Kuid = dbKuid;
                            CldShareKUtil.sendMsg2KFriend(cldSharePos, dbKuid);
                            CldLog.p("CldModeM83checkRegisterContacts---kuid--" + dbKuid);
                        } else if (dbKuid != -1 && dbKuid != 0) {//待注册
                            if (CldShareKUtil.checkPhoneNum(cur_KuNum)) {//手机号码
                                CldShareKUtil.sendMsg2UnRegisterKFriend(cldSharePos, cur_KuNum);
                                sendSMS2UnRegister(cur_KuName, cur_KuNum);
                            }
                        } else {//未识别，查询一次注册状态
                            // Both calls look up cur_KuNum, the tapped contact's phone with spaces
                            // removed.
                            if(CldShareKUtil.checkPhoneNum(cur_KuName)){
                                isRegisterUser(cur_KuName,cur_KuNum);
                            }else{
                                isRegisterUser(cur_KuNum,cur_KuName);
                            }


                        }
                    }
                }
            }

        }
    }


    /**
     * Handles the back, phone-book and confirm buttons by widget id.
     */
    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_BACK:
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_BOOK://手机通讯录
                case WIDGET_ID_BTN_BOOK1://手机通讯录
                    // Reloads phone contacts on demand. If the list is still empty, the system
                    // settings screen opens, and onActivityResult reloads again on return.
                    cldContacts.clear();
                    cldContacts = CldShareKUtil.getMobileContacts(mMode);
                    refreshListView();
                    if (cldContacts.size() == 0) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        if (getActivity() != null) {
                            getActivity().startActivityForResult(intent, CONNECT_REQUESTCODE);
                        }
                    }
                    break;
                // Ignores fast repeat clicks and does nothing when the input is empty. A non-empty
                // trimmed input is normalised if it is a phone number, stored as both target
                // number and name, and checked with isRegisterUser.
                case WIDGET_ID_BTN_CONFIRM://确认按钮
                    if (!CldShareUtil.isFastDoubleClick()) {
                        CldInputMethodHelper.hideSoftInput(getActivity());
                        if (edtInput != null) {
                            String kFriend_num = edtInput.getText().toString().trim();
                            if (!TextUtils.isEmpty(kFriend_num)) {
                                if (CldShareKUtil.checkPhoneNum(kFriend_num)) {//如果是手机号码则规范化，否则不处理
                                    kFriend_num = CldShareKUtil.getNormalPhoneNum(kFriend_num);
                                }
                                resetKFriendInfo();
                                cur_KuNum = kFriend_num;
                                cur_KuName = kFriend_num;
                                isRegisterUser(cur_KuNum, cur_KuName);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    class EditTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Enables the confirm button whenever the text is non-empty, for example after one typed
         * character, and disables it when the box is cleared.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content = s.toString();
            if (!TextUtils.isEmpty(content)) {
                isBtnClickable = true;
            } else {
                isBtnClickable = false;
            }
            if (btnDetermine != null) {
                btnDetermine.setEnabled(isBtnClickable);
                CldLog.p("isBtnClickable---" + isBtnClickable);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * 获取正在发送的列表
     */
    private class HMISendAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        /**
         * One group with no children; its row hosts the phone-book prompt layers.
         */
        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int groupindex, View view) {
            final HFLayerWidget layer = (HFLayerWidget) view;
            // The row takes focus only if no child wants it, leaving focus to the controls inside
            // the row.
            layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            // Re-evaluates which empty-book layers show each time the row is bound.
            setBookLay(layer);
            return view;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View listItem) {
            return null;
        }
    }

    /**
     * Keeps the floating label lblRecent in step with the top visible row while the list scrolls.
     */
    class KuScrollListener implements AbsListView.OnScrollListener {


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            if (scrollState == SCROLL_STATE_IDLE) {
                CldLog.p("KuScrollListener---scrollState--" + scrollState);
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            String color = "#bdbdbd";
            Color.parseColor(color);

            int count_K = (cldKFriends == null) ? 0 : cldKFriends.size();
            int count_C = (cldContacts == null) ? 0 : cldContacts.size();


            // The label reads the recent-section title while the first visible row is a recent
            // contact, and the sort key of the first visible phone contact after that. With 2
            // recent contacts, first visible row 3 shows the key of phone contact 1.
            if (-1 < firstVisibleItem && firstVisibleItem < count_K) {
                lblRecent.setText("最近联系人");
            } else if (firstVisibleItem < count_K + count_C) {
                int index_mobile = firstVisibleItem - count_K;
                if (index_mobile < count_C) {

                    CldSysContact contactObj = cldContacts.get(index_mobile);

                    lblRecent.setText(contactObj.getSortKey());
                }
            }
            CldLog.p("KuScrollListener---" + firstVisibleItem);
        }
    }


    @Override
    public void onResume() {
        CldLog.p(TAG + "onResume");
        super.onResume();
    }

    /**
     * Removes the contact and SMS observers when the mode closes.
     */
    @Override
    protected boolean onClose() {
        unregisterContentObservers();
        return super.onClose();
    }

    /**
     * On return to this mode, a logged-in user gets a refreshed list; without login, the mode
     * closes.
     */
    @Override
    protected boolean onReEnter() {
        CldLog.p(TAG+"onReEnter");
        boolean isLogin = CldShareKUtil.checkLoginStatus();
        if (isLogin) {
            refreshListView();//刷新列表，自动更新注册状态
        } else {
            HFModesManager.returnMode();
        }
        return super.onReEnter();
    }

    /**
     * Clears the send target before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        CldLog.p(TAG+"onDestroy");
        resetKFriendInfo();
        super.onDestroy();
    }

    /**
     * For the back key with eventType 1 and eventSubtype 2, clears the target, cancels progress,
     * closes the mode and consumes the event. Other events go to the base class.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        if (event.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument arg = event.getKeyEventArgs();
            if (arg.keyCode == KeyEvent.KEYCODE_BACK && event.eventSubtype == 2) {
                resetKFriendInfo();
                CldProgress.cancelProgress();
                HFModesManager.returnMode();//复写返回按钮关闭模式
                return true;
            }
        }
        return super.onMessageProc(event);
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * Returning with CONNECT_REQUESTCODE from the settings screen reloads phone contacts and
     * refreshes the lists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CONNECT_REQUESTCODE) {
            CldLog.p("onActivityResult---" + requestCode + "--" + resultCode);
            cldContacts.clear();
            cldContacts = CldShareKUtil.getMobileContacts(mMode);

            refreshListView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //发送短信给未注册人员
    private void sendSMS2UnRegister(String unName, String unPhone) {
        if (smsObservers != null && getActivity() != null) {
            getActivity().getContentResolver().unregisterContentObserver(smsObservers);
        }
        smsObservers = new SMSContentObservers(getContext(), mHandler);
        if (getActivity() != null) {
            Uri SMS_URI = Uri.parse("content://sms/");
            getActivity().getContentResolver().registerContentObserver(SMS_URI, true, smsObservers); //注册短信变化监听
        }

        String sms = CldShareContentMgr.getKuidSMSContent(cldSharePos);
        CldShareKUtil.sendSMS2UnRegister(unName,unPhone, sms);
        SMSContentObservers.setSMSObserverStatus(true);
    }
}
