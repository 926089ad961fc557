/*
 * A mode screen that shows phone contacts in one flat expandable list and lets the user tap one to
 * send an SMS invitation. Rows from CldContacterUtil.getPhoneContacterData come first, then rows
 * from CldShareKUtil.getMobileContacts, which get letter section headers. onInit checks login,
 * reads the intent, binds widgets and loads both lists. A contacts observer and a per-send SMS
 * observer post to mHandler, which reloads lists and records recent contacts in CldContactDB. The
 * cur_Kuid, cur_KuNum and cur_KuName fields carry the contact being acted on from a click to its
 * asynchronous result, and resetKFriendInfo clears them.
 */
package com.belbetra.cm.ui.share.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.share.CldContactDB;
import com.belbetra.cm.util.share.CldContacterUtil;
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
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeM83_S extends BaseHFModeFragment {

    private final String 		TAG = "CldModeM83_S";
    /**
     * Ids given to widgets when they are bound; HMIOnCtrlClickListener.onClick switches on them,
     * so each value must be distinct.
     */
    private final int			WIDGET_ID_BTN_BACK = 1;
    private final int			WIDGET_ID_BTN_BOOK = 2;
    private final int			WIDGET_ID_BTN_BOOK1 = 3;
    private final int			WIDGET_ID_BTN_CONFIRM = 4;
    /**
     * Value of the SKIP_PHONE_CONTACTER intent extra, read in initIntent.
     */
    private String	            phoneContacter;				    //手机联系人标识
    /**
     * Created and registered in registerContentObservers, unregistered in onClose.
     */
    private ContactContentObservers contactobserver;		    //通讯录变化监听器（手机联系人）
    private HFButtonWidget      btnDetermine;				    //确定按钮
    private HFLabelWidget       lblRecent;                      //最近联系人提示文本
    /**
     * Fetched by name in initControls. resetLayRecentVisible and setBookLay call methods on
     * layRecent, layList and layBook1 with no null check, so initControls must run before either
     * of them.
     */
    private HFLayerWidget		layList,layList1,layBook1,layRecent;
    private HFExpandableListWidget mListSend,mListKFriends;
    /**
     * Set to this fragment in initIntent and passed to the contact loaders, so initIntent must run
     * before initDatas.
     */
    private CldModeM83_S        mMode;                          //当前联系人模式
    /**
     * Loaded by CldContacterUtil.getPhoneContacterData. It fills list rows 0 to size-1. Reloads
     * replace the field with a new list, so the adapters read the field on every call instead of
     * keeping a reference.
     */
    private List<CldSysContact> mobileContacterList = new ArrayList<CldSysContact>();        //手机通讯录
    /**
     * Loaded by CldShareKUtil.getMobileContacts. It fills the rows after mobileContacterList, and
     * it is reloaded on contact changes, on the book buttons and on return from settings.
     */
    private List<CldSysContact> cldContacts = new ArrayList<CldSysContact>();               //联系人
    /**
     * The three cur_ fields describe the contact of the pending action. The message handlers read
     * them when saving a recent contact, so they must not be reset before that save.
     */
    private String cur_KuName = "";                             //当前默认的同行人名称
    private String cur_KuNum;                                   //当前默认的同行人号码
    private long   cur_Kuid = 0;
    /**
     * Request code for the system settings screen; onActivityResult reloads contacts only when
     * this code comes back.
     */
    private final int CONNECT_REQUESTCODE = 100;
    /**
     * Row count of the send list, which holds a single row carrying the book layer.
     */
    private final int COUNT_LIST_SEND = 1;
    private boolean isBtnClickable = false;
    private final int MOBILE_LINKMAN_BACK = 0;
    private final int MOBILE_BOOK = 1;
    private final int MOBILE_LINKMAN_BACK_ACCREDIT = 2;
    private boolean isHistory = true;

    private HFEditWidget   edtInput;
    /**
     * Replaced on each SMS prompt. It is unregistered on its first change, in sendSMS2UnRegister
     * before a new one is made, and in onDestroy.
     */
    private SMSContentObservers smsObservers;                 //短信发送状态监听

    /**
     * Name of the layout the base mode loads the widgets from.
     */
    @Override
    protected String getModeName() {
        return "M83.lay";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Order matters: initIntent sets mMode, initControls finds the layers, and initDatas then uses
     * both. A logged-out user is sent to login with LoginListener, but initialisation still runs
     * in full.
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
     * 初始化参数
     */
    private void initIntent(){
        mMode = CldModeM83_S.this;
        // With no intent the mode returns to the previous one. onInit still goes on to
        // initControls and initDatas afterwards.
        if (getIntent() != null) {
            phoneContacter = getIntent().getStringExtra("SKIP_PHONE_CONTACTER");
            if(!TextUtils.isEmpty(phoneContacter)){
                phoneContacter.equals("accredit");
            }
        } else {
            HFModesManager.returnMode();
        }
    }

    /**
     * Sets the accredit title and hides the prompt layer, shifting the lists up by the space that
     * layer and the input layer took.
     */
    private void setTitle() {
        HFLabelWidget lblTitle = (HFLabelWidget) CldModeUtils.findWidgetByName(this,"lblTitle");
        HFLayerWidget layPrompt = getLayer("layPrompt");
        HFLayerWidget layInput  = getLayer("layInput");
        lblTitle.setText(getResources().getString(R.string.accredit_phone_linkman));
        moveWidget(layInput,layPrompt);
    }

    /**
     * Adds the input and prompt layer heights into h, for example 60 + 40 = 100. It passes -100
     * and then 100 to CldModeUtils.moveWidgetY for the list widgets, with opposite flag pairs, and
     * -100 for layRecent alone.
     */
    private void moveWidget(HFLayerWidget layInput,HFLayerWidget layPrompt){
        //UI变化
        layPrompt.setVisibility(View.GONE);
        int currentHeight = layInput.getBound().getHeight() + layPrompt.getBound().getHeight();
        CldModeUtils.moveWidgetY(-currentHeight,true,false,mListSend,mListKFriends,getLayer("layList1"),layList);
        CldModeUtils.moveWidgetY(currentHeight,false,true,mListSend,mListKFriends,getLayer("layList1"),layList);
        CldModeUtils.moveWidgetY(-currentHeight,true,false,getLayer("layRecent"));
    }

    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", listener);
        bindControl(WIDGET_ID_BTN_BOOK1, "btnBook1", listener);
        layList   = getLayer("layList");
        layList1   = getLayer("layList1");
        layBook1   = getLayer("layBook1");
        layRecent  = getLayer("layRecent");
        lblRecent = getLabel("lblRecent");
        mListSend = (HFExpandableListWidget)CldModeUtils.findWidgetByName(this,"ListSend");
        mListKFriends = (HFExpandableListWidget)CldModeUtils.findWidgetByName(this,"ListKFriends");
        setTitle();
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }

    /**
     * Watches RawContacts with notifyForDescendants set to true and hands the observer mHandler,
     * so contact changes come back as messages there. Each call builds a new observer, so it
     * should run once per registration made in initDatas.
     */
    private void registerContentObservers(){
        contactobserver = new ContactContentObservers(getContext(),mHandler);//手机联系人监听
        if(getActivity()!=null){
            getActivity().getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI ,true, contactobserver);
        }
    }

    /**
     * Registers the observer first so that changes made while the lists load are not missed. It
     * then loads both lists and installs the two adapters.
     */
    private void initDatas(){
        registerContentObservers();
        // Empties the old list object before the field is pointed at the newly returned list.
        cldContacts.clear();
        cldContacts = CldShareKUtil.getMobileContacts(mMode);
        // An empty result while logged in is taken as missing contact permission, and only a
        // dialog is shown.
        if(cldContacts.size() == 0 && CldShareUtil.isLogin()) {
            CldShareKUtil.setContactPermissionDialog();//无权限只弹框
        }
        for(CldSysContact c : cldContacts){
            CldLog.p(TAG + "kuid"+c.getName()+"-"+c.getPhone()+"-"+c.getIsReg()+"-"+c.getKuid());
        }

        //手机通信录
        mobileContacterList.clear();
        mobileContacterList = CldContacterUtil.getPhoneContacterData(mMode);
        for(CldSysContact c : mobileContacterList){
            CldLog.p(TAG + "kuid"+c.getName()+"-"+c.getPhone()+"-"+c.getIsReg()+"-"+c.getKuid());
        }

        //联系人列表
        if (mListKFriends != null) {
            mListKFriends.setAdapter(new HMIKFriendAdapter());
            mListKFriends.notifyDataChanged();
            mListKFriends.setOnGroupClickListener(new KFriendGroupClickListener());
            ((ExpandableListView)mListKFriends.getObject()).setOnScrollListener(new KuScrollListener());
        }
        // Needs both lists loaded, because it hides layRecent when their combined size is zero.
        resetLayRecentVisible();

        //通讯录按钮列表
        if (mListSend != null) {
            // Maps the send list's single group to index 0, matching COUNT_LIST_SEND.
            int[] groupindexs = new int[1];
            for (int i = 0; i < groupindexs.length; i++) {
                groupindexs[i] = i;
            }
            mListSend.setGroupIndexsMapping(groupindexs);
            mListSend.setAdapter(new HMISendAdapter());
            mListSend.notifyDataChanged();
        }
    }
    
    /**
     * Exceptions are caught and printed so that onClose still reaches super.onClose.
     */
    private void unregisterContentObservers(){
        try {
            if (contactobserver != null && getActivity() != null) {
                getActivity().getContentResolver().unregisterContentObserver(contactobserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries registration asynchronously for the current cur_KuNum field value. When the number
     * is registered, the callback stores the returned kuid and login name into cur_Kuid and
     * cur_KuNum and posts MSG_ID_M83_IS_REGISTER; otherwise it posts MSG_ID_M83_NOT_REGISTER.
     * synchronized covers only starting the request, not the callback.
     */
    public synchronized void isRegisterUser(String kuNum, String phone){
        CldKAccountAPI.getInstance().isRegisterUser(cur_KuNum,
                new CldKAccountAPI.ICldIsRegListener() {
                    @Override
                    public void onResult(int risCode, boolean isReg, final long kuid, String loginName) {
                        CldLog.p(TAG + "checkRegisterContacts----kuNum-" + cur_KuNum+ "-kuid-" + kuid+"-loginName-"+loginName);
                        if(isReg){
                            cur_Kuid  = kuid;
                            cur_KuNum = loginName;
                            CldShareKUtil.sendKuMessage(CldModeUtils.CLDMessageId.MSG_ID_M83_IS_REGISTER);
                        }else{
                            CldShareKUtil.sendKuMessage(CldModeUtils.CLDMessageId.MSG_ID_M83_NOT_REGISTER);
                        }
                    }
                });
    }

    /**
     * Returns the pending contact to its empty state, with kuid 0 and blank number and name.
     */
    private void  resetKFriendInfo(){
        cur_Kuid = 0;
        cur_KuNum = "";
        cur_KuName = "";
    }

    /**
     * Redraws both lists. Redrawing the send list runs setBookLay again, so the book and list
     * layers follow the current list sizes.
     */
    private void refreshListView(){
        if(mListSend != null){
            mListSend.notifyDataChanged();
        }
        if (mListKFriends != null) {
            mListKFriends.notifyDataChanged();
        }
        resetLayRecentVisible();
    }

    /**
     * A null list counts as size 0. With 0 + 0 the recent layer is made transparent and hidden;
     * any row makes it visible.
     */
    private void resetLayRecentVisible(){
        int count_M = (mobileContacterList == null) ? 0:mobileContacterList.size();
        int count_C = (cldContacts == null) ? 0:cldContacts.size();
        boolean mIsShowLayRecent = (count_M+count_C) > 0 ? true:false;
        if(!mIsShowLayRecent){
            layRecent.setBackgroundColor(Color.TRANSPARENT);
        }
        layRecent.setVisible(mIsShowLayRecent);
    }

    /**
     * Handles share results sent as mode messages. Every branch clears the pending contact, so a
     * later click starts fresh.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case CldModeUtils.CLDMessageId.MSG_ID_M83_CLD_SHARE_KUID_SUCCESS:
                    //保存最近联系人
                    CldContactDB.deletRecentlyContacts(cur_Kuid);
                    CldContactDB.saveRecentlyContacts(cur_KuNum,cur_KuName,cur_Kuid);

                    refreshListView();
                    resetKFriendInfo();
                    CldProgress.cancelProgress();
                    CldModeUtils.showToast(R.string.share_success);
                    // After a success the mode returns and the comment guide is shown; a failure
                    // returns without it.
                    HFModesManager.returnMode();
                    CldGuideCommentUtils.showCommentGuide();
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_M83_CLD_SHARE_KUID_FAIL:
                    resetKFriendInfo();
                    CldProgress.cancelProgress();
                    CldModeUtils.showToast(R.string.share_failed);
                    HFModesManager.returnMode();
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_M83_NET_ERROR:
                    resetKFriendInfo();
                    CldModeUtils.showToast(R.string.common_network_abnormal);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives messages from the contacts and SMS observers and from CldShareKUtil. It is
     * constructed without a Looper, so it handles messages on the thread that created the
     * fragment.
     */
    private Handler mHandler  = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CldModeUtils.CLDMessageId.MSG_ID_M83_CONTACT_CHANGE:
                    CldLog.i(TAG, "M83_H_contactsSQLite changed---");
                    // Reloads only cldContacts on a contacts change; mobileContacterList keeps its
                    // data until the mode is built again.
                    cldContacts.clear();
                    cldContacts = CldShareKUtil.getMobileContacts(mMode);
                    CldLog.p("cldContacts---" + cldContacts.size());
                    refreshListView();
                    break;
                // Treats the first SMS database change after a prompt as the send. It unregisters
                // the observer so later changes are ignored, then records the pending contact.
                case CldModeUtils.CLDMessageId.MSG_ID_M83_SMS_SEND_CHANGE:
                    CldLog.i(TAG, "SMSSQLite changed---M83_SMS_SEND_CHANGE");
                    try {
                        if (smsObservers != null&&getActivity()!=null) {
                            getActivity().getContentResolver().unregisterContentObserver(smsObservers);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String mPhone = CldShareKUtil.getNormalPhoneNum(cur_KuNum);
                    // Saves the number with its negation as the kuid, for example 13800000000 is
                    // stored with kuid -13800000000. getGroupData shows lblAwait on rows whose
                    // phone equals the negated kuid, which is how these SMS-only entries are
                    // marked.
                    if(CldShareKUtil.checkPhoneNum(mPhone)){
                        //保存最近联系人,并转换为负数且保存名称
                        long mPhone_Kuid  = CldNumber.parseLong(mPhone);
                        CldContactDB.deletRecentlyContacts(-mPhone_Kuid);
                        CldContactDB.saveRecentlyContacts(mPhone,cur_KuName,-mPhone_Kuid);
                    }
                    resetKFriendInfo();
                    refreshListView();
                    break;
                // The bundle carries kuid, phone and name. The entry saved under the negated phone
                // number is deleted and the contact is saved again under its real kuid, replacing
                // the awaiting row.
                case CldShareKUtil.MSG_ID_HANDLER_KUID_ISREGISTER:
                    Bundle mMsg_Bundle = (Bundle)msg.obj;
                    if(mMsg_Bundle != null){
                        long   mMsg_Kuid = mMsg_Bundle.getLong("kuid");
                        String mMsg_phone = mMsg_Bundle.getString("phone");
                        String mMsg_name  = mMsg_Bundle.getString("name");
                        //保存最近联系人
                        long mPhone_Kuid  = CldNumber.parseLong(CldShareKUtil.getNormalPhoneNum(mMsg_phone));
                        CldContactDB.deletRecentlyContacts(-mPhone_Kuid);
                        CldContactDB.saveRecentlyContacts(mMsg_phone,mMsg_name,mMsg_Kuid);
                        refreshListView();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Flat adapter with no children. getGroupCount caches both list sizes in count_M and count_C,
     * and getGroupData relies on those cached values, so the list must ask for the count before it
     * binds rows.
     */
    private class HMIKFriendAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{
        private int count_M;
        private int count_C;

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View listItem) {
            return null;
        }

        @Override
        public int getGroupCount() {
            count_C = cldContacts.size();
            count_M = mobileContacterList.size();
            return count_C+count_M;
        }

        @Override
        public View getGroupData(int groupindex, View view) {
            // The row view is a layer with named child widgets, and each is looked up by name on
            // every bind.
            HFLayerWidget lay = (HFLayerWidget) view;
            HFImageWidget  imgKFriends = (HFImageWidget)CldModeUtils.findWidgetByName(lay, "imgKFriends");
            HFLabelWidget  lblName = (HFLabelWidget)CldModeUtils.findWidgetByName(lay, "lblName");
            HFLabelWidget  lblPhone = (HFLabelWidget)CldModeUtils.findWidgetByName(lay, "lblPhone");
            HFLabelWidget  lblName1 = (HFLabelWidget)CldModeUtils.findWidgetByName(lay, "lblName1");
            HFLabelWidget  lblAwait = (HFLabelWidget)CldModeUtils.findWidgetByName(lay, "lblAwait");
            HFImageWidget imgBottomLine = (HFImageWidget)CldModeUtils.findWidgetByName(lay, "imgBottomLine");
            HFImageWidget imgBG         = (HFImageWidget)CldModeUtils.findWidgetByName(lay, "imgBG");
            HFImageWidget imgMiddleLine = (HFImageWidget)CldModeUtils.findWidgetByName(lay, "imgMiddleLine");
            HFLabelWidget  lblA = (HFLabelWidget)CldModeUtils.findWidgetByName(lay, "lblA");

            imgKFriends.setVisible(false);

            CldSysContact contactObj = null;
            // Index mapping: with count_M = 3 and count_C = 5, rows 0–2 come from
            // mobileContacterList and rows 3–7 from cldContacts at index minus 3. Any other index
            // leaves contactObj null.
            if(groupindex < count_M){
                contactObj = mobileContacterList.get(groupindex);
                // First-section rows never show a letter header.
                CldModeUtils.setWidgetVisible(false,lblA);
            }else if(groupindex < count_M+count_C){
                int pos_c = groupindex - count_M;
                if(pos_c < count_C){
                    contactObj = cldContacts.get(groupindex - count_M);
                }
                // A row with no contact is returned unchanged.
                if(contactObj == null){
                    return lay;
                }
                String curSortKey = contactObj.getSortKey();
                // The first row of the second section always shows its sort key as a header.
                if(groupindex == count_M){
                    //第一个为A，单独设置在本地联系人中显示A
                    CldModeUtils.setWidgetVisible(true,lblA);
                    if(lblA != null){
                        lblA.setText(curSortKey);
                    }
                }else{
                    // A header is shown only when the sort key differs from the previous
                    // cldContacts entry. With keys A, A, B at rows 3–5, row 4 hides it and row 5
                    // shows "B". Here pos is at least 0 because groupindex is greater than
                    // count_M.
                    String preSortKey = "";
                    int pos = groupindex - count_M -1;
                    if(pos<count_C){
                        CldSysContact preContact = cldContacts.get(pos);
                        preSortKey = preContact.getSortKey();
                    }
                    if(!TextUtils.isEmpty(preSortKey) && curSortKey.equals(preSortKey)){
                        CldModeUtils.setWidgetVisible(false,lblA);
                    }else{
                        CldModeUtils.setWidgetVisible(true,lblA);
                        if(lblA != null){
                            lblA.setText(curSortKey);
                        }
                    }
                }
            }
            
            if(contactObj != null){
                String name = contactObj.getName();
                // A missing name becomes "". Spaces are removed from the number before it is shown
                // or compared.
                name = TextUtils.isEmpty(name)?"":name;
                String num = contactObj.getPhone();
                num = num.replace(" ", "");

                boolean mNameIsPhone = false;
                // A name equal to the number counts as no name, so a single label shows the number
                // alone.
                if(!TextUtils.isEmpty(num) && name.equals(num)){//名称为空或等于看手机号，则只展示电话号
                    mNameIsPhone = true;
                }
                CldLog.p("contactObj---groupindex"+groupindex+"--name--"+name+"num--"+num);

                if(lblName1!=null && lblName != null && lblPhone != null){
                    if(TextUtils.isEmpty(name) || mNameIsPhone){//名称为空或等于看手机号，则只展示电话号
                        lblName.setVisible(false);
                        lblPhone.setVisible(false);
                        lblName1.setVisible(true);
                        lblName1.setText(num);
                    }else{
                        lblName.setVisible(true);
                        lblPhone.setVisible(true);
                        lblName1.setVisible(false);
                        lblName.setText(name);
                        lblPhone.setText(num);
                    }
                }

                // Every row but the last shows the middle divider. With 8 rows, rows 0–6 get the
                // middle line and row 7 gets the bottom line.
                boolean mIsMiddle = groupindex < (count_M+count_C-1) ? true:false;
                CldModeUtils.setWidgetVisible(mIsMiddle,imgMiddleLine);
                CldModeUtils.setWidgetVisible(!mIsMiddle,imgBottomLine);
                //是否有待定标签
                long mKuid   = -1*contactObj.getKuid();
                boolean mIsAwait = contactObj.getPhone().equals(mKuid+"")?true:false;
                CldModeUtils.setWidgetVisible(mIsAwait,lblAwait);

                // Rows are reused by the list, so the tag records each row's current shape: "hide"
                // means shrunk, and "show" or no tag means full height.
                String mTag = "";
                if(lay.getTag() != null){
                    mTag = lay.getTag().toString();
                }
                // With no header, a full-height row shrinks by the header height, for example 120
                // - 30 = 90. changeHeight moves the children up by 30 and the background is
                // hidden. The "hide" tag stops the shrink from being applied twice.
                if(!lblA.getVisible()){//不显示字母标题时，去掉标题高度
                    if(CldRouteUtil.isEmpty(mTag) || "show".equals(mTag)){
                        HFWidgetBound mBound = lay.getBound();
                        int mLayHeight = mBound.getHeight();
                        int mLayAHeight = lblA.getBound().getHeight();
                        AbsListView.LayoutParams params = (AbsListView.LayoutParams)lay.getLayoutParams();
                        if(params == null){
                            params = new AbsListView.LayoutParams(mBound.getWidth(),mLayHeight-mLayAHeight);
                        }else{
                            params.height = mLayHeight-mLayAHeight;
                        }
                        lay.setLayoutParams(params);
                        imgBG.setVisible(false);
                        changeHeight(mLayAHeight,lblName,lblPhone,lblName1,lblAwait,imgBottomLine,imgMiddleLine,imgKFriends);
                        lay.setTag("hide");
                    }
                }else{
                    // A shrunk row that now shows a header is restored. mLayAHeight is negative
                    // here, so changeHeight moves the children down by the header height. With no
                    // layout params the height becomes bound plus header, for example 90 + 30 =
                    // 120; with existing params it is set to the bound height.
                    if("hide".equals(mTag)){
                        HFWidgetBound mBound = lay.getBound();
                        int mLayHeight = mBound.getHeight();
                        int mLayAHeight = -lblA.getBound().getHeight();
                        //当前布局高度加回去
                        AbsListView.LayoutParams params = (AbsListView.LayoutParams)lay.getLayoutParams();
                        if(params == null){
                            params = new AbsListView.LayoutParams(mBound.getWidth(),mLayHeight-mLayAHeight);
                        }else{
                            params.height = mLayHeight;
                        }
                        lay.setLayoutParams(params);
                        imgBG.setVisible(true);
                        changeHeight(mLayAHeight,lblName,lblPhone,lblName1,lblAwait,imgBottomLine,imgMiddleLine,imgKFriends);
                        lay.setTag("show");
                    }
                }
            }
            return lay;
        }
    }

    /**通讯录联系人刷新器*/
    private class  HMISendAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget{

        /**
         * The send list has no children; its one group row holds the book layer.
         */
        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View listItem) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return COUNT_LIST_SEND;
        }

        /**
         * FOCUS_AFTER_DESCENDANTS lets the book button inside the row take focus before the row
         * itself. Each bind runs setBookLay again.
         */
        @Override
        public View getGroupData(int groupindex, View view) {
            HFLayerWidget layer = (HFLayerWidget) view;
            layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            setBookLay(layer);
            return view;
        }
    }

    /**
     * Rebinds btnBook with a new listener on each bind and always hides the book label and
     * illustration. Visibility follows the sizes: when both lists are empty only layBook shows;
     * when only cldContacts is empty, layBook1 and layList show; otherwise only layList shows.
     */
    private void setBookLay(HFLayerWidget layBook) {
        if (layBook != null) {
            CldModeUtils.initLayControl(WIDGET_ID_BTN_BOOK, layBook,
                    "btnBook", new HMIOnCtrlClickListener());
            HFLabelWidget lblBook = (HFLabelWidget) CldModeUtils.findWidgetByName(layBook, "lblBook");
            lblBook.setVisible(false);
            CldModeUtils.findWidgetByName(layBook, "imgIllustrations").setVisible(false);

            int len_contacts = cldContacts.size();
            int len_kfriends = mobileContacterList.size();
            if((len_contacts + len_kfriends) == 0){
                layBook.setVisible(true);
                layBook1.setVisible(false);
                layList.setVisible(false);
            }else if(len_contacts == 0){
                layBook.setVisible(false);
                layBook1.setVisible(true);
                layList.setVisible(true);
            }else{
                layBook.setVisible(false);
                layBook1.setVisible(false);
                layList.setVisible(true);
            }
        }
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            // Shared by the bound buttons. Each branch is chosen by the sender's widget id.
            switch (sender.getId()) {
                case WIDGET_ID_BTN_BACK:
                    // When logged out, the back button goes through returnCurrentPage(0), which
                    // asks for login first. Otherwise it hides the keyboard, sets the linkman
                    // flag, posts the accredit message with no delay and returns to mode Y8.
                    if(!CldKAccountUtil.getInstance().isLogined()){
                        returnCurrentPage(0);
                    }else{
                        CldInputMethodHelper.hideSoftInput(getActivity());
                        CldSetting.put("linkman",true);
                        HFModesManager.sendMessageDelayed(null, CldModeUtils.CLDMessageId.MSG_ID_ACCREDIT_PHONE_LINKMAN, null,null, 0);
                        HFModesManager.returnToMode("Y8");
                    }
                    break;
                case WIDGET_ID_BTN_BOOK1:
                case WIDGET_ID_BTN_BOOK:
                    // Both book buttons reload cldContacts. If it is still empty, they open system
                    // settings, or ask for login first when logged out. The settings result then
                    // reloads the list again in onActivityResult.
                    cldContacts.clear();
                    cldContacts = CldShareKUtil.getMobileContacts(mMode);
                    refreshListView();
                    if(cldContacts.size() == 0) {
                        //如果没有权限
                        if(!CldKAccountUtil.getInstance().isLogined()){
                            returnCurrentPage(1);
                        }else{
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            if(getActivity()!=null){
                                getActivity().startActivityForResult(intent, CONNECT_REQUESTCODE);
                            }
                        }
                    }
                    break;
                case WIDGET_ID_BTN_CONFIRM:
                    // Repeated fast taps are ignored so only one registration request is started.
                    if (CldShareUtil.isFastDoubleClick()) {
                        return;
                    }
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    if(edtInput!=null){
                        //点击确定按钮
                        String kFriend_num = edtInput.getText().toString().trim();
                        if(!TextUtils.isEmpty(kFriend_num)){
                            // A valid phone number is normalised before it becomes the pending
                            // number and name that isRegisterUser queries.
                            if(CldShareKUtil.checkPhoneNum(kFriend_num)){//手机号
                                kFriend_num = CldShareKUtil.getNormalPhoneNum(kFriend_num);
                            }
                            resetKFriendInfo();
                            cur_KuNum = kFriend_num;
                            cur_KuName = kFriend_num;
                            isRegisterUser(cur_KuNum,cur_KuName);
                            //发起请求
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Leaves this mode when login returns code 0 or when the user backs out of login. Any other
     * code keeps the mode open.
     */
    class LoginListener implements CldKAccountUtil.ICldLoginModeListener{
        @Override
        public void onLoginResult(int risCode) {
            if (risCode == 0) {
                HFModesManager.returnMode();
            }
        }

        @Override
        public void onReturnResult() {
            HFModesManager.returnMode();
        }
    }

    class KFriendGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface{
        /**
         * These counts are refreshed from the current list sizes on each click before the index
         * mapping below uses them.
         */
        private int count_M = mobileContacterList.size();
        private int count_C = cldContacts.size();
        public KFriendGroupClickListener() {
        }

        /**
         * Checks run in order: fast double click, network, login, and only then the row is mapped
         * to a contact with the same index split as getGroupData.
         */
        @Override
        public void OnClick(HFBaseWidget sender, HFLayerWidget layer, int groupindex) {
            if (CldShareUtil.isFastDoubleClick()) {
                return;
            }
            CldInputMethodHelper.hideSoftInput(getActivity());
            if(!CldNaviUtil.isNetConnected()){
                CldModeUtils.showToast(com.belbetra.nv.h.R.string.common_network_abnormal);
            }else if(!CldShareKUtil.checkLoginStatus()){
                CldKAccountUtil.getInstance().turnLoginMode(new LoginListener());
            }else{
                count_M = mobileContacterList.size();
                count_C = cldContacts.size();
                CldSysContact contactObj = null;
                if(groupindex < count_M){
                    contactObj = mobileContacterList.get(groupindex);
                }else if(groupindex < count_M + count_C){
                    int pos_c = groupindex - count_M;
                    if(pos_c < count_C){
                        contactObj = cldContacts.get(pos_c);
                    }
                }
                // The pending contact is set before the prompt because mHandler's SMS branch later
                // saves it as a recent contact. A number that fails checkPhoneNum only shows a
                // toast.
                if(contactObj != null){
                    resetKFriendInfo();
                    String phone = contactObj.getPhone();
                    cur_KuName = contactObj.getName();
                    cur_KuNum  = phone.replace(" ", "");
                    if(CldShareKUtil.checkPhoneNum(cur_KuNum)){
                        sendSMS2UnRegister(cur_KuName,cur_KuNum);
                    }else{
                        CldModeUtils.showToast(getResources().getString(
                                R.string.accredit_phoneNumber_test));
                    }
                }
            }
        }
    }

    private void sendSMS2UnRegister(String unName,String unPhone){
        if (smsObservers != null && getActivity() != null) {
            getActivity().getContentResolver().unregisterContentObserver(smsObservers);
        }
        smsObservers = new SMSContentObservers(getContext(),mHandler);
        if(getActivity()!=null){
            Uri			SMS_URI			= Uri.parse("content://sms/");
            getActivity().getContentResolver().registerContentObserver(SMS_URI,true, smsObservers);
        }

        CldShareKUtil.getNormalPhoneNum(unPhone);
        String  phoneNumber = CldContacterUtil.filtrString(unPhone);//过滤号码
        CldContacterUtil.phoneContacterPrompt(unName, phoneNumber);
        SMSContentObservers.setSMSObserverStatus(true);
    }

    /**
     * 回到当前页
     *
     * @param state 0.返回按钮 1.通讯录按钮 2.返回键
     */
    private void returnCurrentPage(final int state){
        // Opens the user-centre login. On code 0, states 2 and 0 post the accredit message and go
        // to mode Y8, with state 0 also hiding the keyboard and setting the linkman flag; any
        // other state opens system settings. Backing out of login goes to mode M.
        CldMoreUtil.clickUserCenter(new CldKAccountUtil.ICldLoginModeListener() {
            @Override
            public void onLoginResult(int risCode) {
                if (risCode == 0) {
                    if (state == 2){
                        HFModesManager.sendMessageDelayed(null, CldModeUtils.CLDMessageId.MSG_ID_ACCREDIT_PHONE_LINKMAN, null,null, 0);
                        HFModesManager.returnToMode("Y8");
                    } else if (state == 0){
                        CldInputMethodHelper.hideSoftInput(getActivity());
                        CldSetting.put("linkman",true);
                        HFModesManager.sendMessageDelayed(null, CldModeUtils.CLDMessageId.MSG_ID_ACCREDIT_PHONE_LINKMAN, null,null, 0);
                        HFModesManager.returnToMode("Y8");
                    } else {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        if(getActivity()!=null){
                            getActivity().startActivityForResult(intent, CONNECT_REQUESTCODE);
                        }
                    }
                }
            }

            @Override
            public void onReturnResult() {
                HFModesManager.returnToMode("M");
            }

        });
    }

    /**
     * Keeps the lblRecent caption matching the first visible row.
     */
    class KuScrollListener implements AbsListView.OnScrollListener{
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // State 0 is AbsListView.SCROLL_STATE_IDLE, so this logs only when scrolling stops.
            if(scrollState == 0){
                CldLog.p("KuScrollListener---scrollState--"+scrollState); 
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            int count_M = (mobileContacterList == null) ? 0:mobileContacterList.size();
            int count_C = (cldContacts == null) ? 0:cldContacts.size();
            // Rows in the first section get a fixed caption. In the second section the caption is
            // the row's sort key; with count_M = 3 and first visible row 4 it comes from
            // cldContacts[1].
            if(-1 < firstVisibleItem && firstVisibleItem < count_M){
                lblRecent.setText("最近联系人");
            }else if(firstVisibleItem < (count_M+count_C)){
                int index_mobile = firstVisibleItem - count_M;
                if(index_mobile<count_C){
                    CldSysContact contactObj = cldContacts.get(index_mobile);
                    lblRecent.setText(contactObj.getSortKey());
                }
            }
            CldLog.p("KuScrollListener---"+firstVisibleItem);
        }
    }

    /**
     * Despite its name, this shifts each widget's top by minus height: a positive value moves it
     * up and a negative value moves it down. Null widgets are skipped.
     */
    void changeHeight(int height,HFBaseWidget... mBaseWidgets) {
        for(HFBaseWidget mBase:mBaseWidgets){
            if(mBase!=null){
                HFWidgetBound mBound = mBase.getBound();
                mBound.setTop(mBound.getTop() - height);
                mBase.setBound(mBound);
            }
        }
    }

    /**
     * Sets each layer's height to the given value scaled by CldModeUtils.getScaleY. Unlike
     * changeHeight, a null layer is not skipped.
     */
    void changeWidgetHeight(int height,HFLayerWidget... mBaseWidgets) {
        for(HFLayerWidget mBase:mBaseWidgets){
            HFWidgetBound mBound = mBase.getBound();
            mBound.setHeight(CldModeUtils.getScaleY(height));
            mBase.setBound(mBound);
        }
    }

    @Override
    public void onResume() {
        CldLog.p(TAG + "onResume");
        super.onResume();
    }
    /**模式切换*/
    @Override
    protected boolean onClose() {
        // Only the contacts observer is removed on close. The SMS observer stays until its first
        // change, the next prompt, or onDestroy.
        unregisterContentObservers();
        return super.onClose();
    }

    /**模式切入*/
    @Override
    protected boolean onReEnter() {
        // Coming back to this mode while logged out leaves it; otherwise the lists are redrawn
        // with their current data.
        CldLog.p(TAG + "onReEnter");
        boolean isLogin = CldShareKUtil.checkLoginStatus();
        if(!isLogin){
            HFModesManager.returnMode();
        }else{
            refreshListView();
        }
        return super.onReEnter();
    }

    @Override
    public void onDestroy() {
        CldLog.p(TAG + "onDestroy");
        // Removes any SMS observer still registered, so no SMS change reaches mHandler after the
        // fragment is gone.
        if (smsObservers != null && getActivity() != null) {
            getActivity().getContentResolver().unregisterContentObserver(smsObservers);
        }
        resetKFriendInfo();
        super.onDestroy();
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // For this back-key event the pending contact and any progress are cleared and the linkman
        // flag is set. It then mirrors the back button: login through returnCurrentPage(2) when
        // logged out, else the accredit message and mode Y8. Returning true keeps the base class
        // from also handling the key.
        if (event.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK
                    && event.eventSubtype == 2) {
                resetKFriendInfo();
                CldProgress.cancelProgress();
                CldSetting.put("linkman",true);
                if(!CldKAccountUtil.getInstance().isLogined()){
                    returnCurrentPage(2);
                } else{
                    HFModesManager.sendMessageDelayed(null, CldModeUtils.CLDMessageId.MSG_ID_ACCREDIT_PHONE_LINKMAN, null,null, 0);
                    HFModesManager.returnToMode("Y8");
                }
                return true;
            }
        }
        return super.onMessageProc(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the settings request reloads cldContacts, picking up a permission that may have
        // been granted there; other results go straight to the base class.
        if (requestCode == CONNECT_REQUESTCODE) {
            CldLog.p("onActivityResult---" + requestCode + "--" + resultCode);
            cldContacts.clear();
            cldContacts = CldShareKUtil.getMobileContacts(mMode);
            refreshListView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean initLayers() {
        return false;
    }
}
