/*
 * Lets a user authorize a phone number: an 11-digit number is typed, a timeout is chosen, and the
 * number is sent to CldKDeliveryAPI.addMonitorAuth, while the existing authorizations are listed
 * below. The list has five fixed rows followed by one row per entry from getMonitorAuthList, and
 * updateData rebuilds the row-to-template mapping whenever that list is fetched again. The linkman
 * and timeParam fields are filled from CldSetting when messages arrive from the contacts or
 * timeout pages, and they decide both the timeout that is sent and the timeout label that is
 * shown. Actions that need an account go through returnCurrentPage, which resumes the chosen
 * action after a successful login. A successful add clears the input and reloads the list through
 * the handler.
 */
package com.belbetra.hy.ui.accredit.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.share.mode.CldModeM83_S;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.share.CldShareKUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeY8 extends BaseHFModeFragment {
    /**
     * Set from the launching intent; when true, rendering the first authorization row reverses the
     * list once and then clears both this flag and the stored setting.
     */
    private boolean skipNewAccredit;
    private HFEditWidget edtNumber;
    private HFButtonWidget btnSendout;
    private String TAG = "CldModeY8";
    private HMIOnCtrlClickListener mListener;
    private static final int WIDGET_ID_BTN_BACK = 1;
    private static final int WIDGET_ID_BTN_SENDOUT = 2;
    private final int COUNT_LIST = 6;
    private HFExpandableListWidget newAccreditList;
    private NewAccreditAdapter newAccreditAdapter;
    private HFLabelWidget lblAuthorized;
    private HFLabelWidget lblOtherQuestions;
    /**
     * Authorizations fetched from CldKDeliveryAPI; list row i shows list.get(i - 5), so the size
     * of this list drives both getGroupCount and the index mapping.
     */
    private List<CldSapKDeliveryParam.CldMonitorAuth> list;
    private CldSapKDeliveryParam.CldAuthTimeOut time;
    private CldAccreditQueryCar accreditCar;
    /**
     * Maximum phone digits; the text watcher enables sending only at exactly this length and trims
     * anything beyond it.
     */
    private int mCountLength = 11;
    private int selectionEnd;
    private String setDay;
    /**
     * 刷新授权列表的消息
     */
    private final int MSG_UPDATEDATA = 0;
    /**
     * 正常模式
     */
    private final int CURRENT_MODE = 0;
    /**
     * 授权验证提示
     */
    private final int ACCREDIT_CHECK_MODE = 1;
    /**
     * 授权手机联系人提示
     */
    private final int ACCREDIT_MOBILE_LINKMAN = 2;
    /**
     * 授权时间提示
     */
    private final int ACCREDIT_TIME_MODE = 3;
    
    /**
     * Login-prompt state used when the add returns error code 20001; a successful login then
     * returns to the Y8 mode.
     */
    private final int ACCREDIT_NEW_SUCCEED=4;
    /**
     * Handler message that opens the contacts picker once a login started from the contacts row
     * succeeds.
     */
    private final int MSG_MOBILE_LINKMAN = 100;
    /**
     * Loaded from the stored linkman flag when MSG_ID_ACCREDIT_PHONE_LINKMAN arrives; when true,
     * the timeout comes from the alterTimeParam setting and the label shows permanent.
     */
    private boolean linkman;
    /**
     * Timeout code read from alterTimeParam when MSG_ID_ACCREDIT_TIME arrives; "1", "3" and "7"
     * mean that many days, and any other value means permanent.
     */
    private String timeParam;

    @Override
    protected String getModeName() {
        return "Y8.lay";
    }

    @Override
    protected boolean onInit() {
        // initControls must run first because updateData uses the list widget it finds; the
        // adapter is attached afterwards in initData.
        initControls();
        updateData();
        initIntent();
        initData();
        return super.onInit();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            setDay = intent.getStringExtra("day");
            skipNewAccredit = intent.getBooleanExtra("skipNewAccredit", false);
        }
    }

    @Override
    protected boolean onReEnter() {
        // Coming back from the contacts, timeout or login pages fetches the list again, so the
        // rows reflect changes made in the meantime.
        updateData();
        newAccreditList.notifyDataChanged();
        return super.onReEnter();
    }

    /**
     * Also dismisses any add-progress dialog, which is how the spinner of a successful add is
     * closed once the handler calls this.
     */
    private void updateData() {
        CldProgress.cancelProgress();
        list = new ArrayList<CldSapKDeliveryParam.CldMonitorAuth>();
        list = CldKDeliveryAPI.getInstance().getMonitorAuthList();
        // Rows 0-4 each use their own template and every authorization row uses template 5; with 2
        // entries the mapping is {0,1,2,3,4,5,5}.
        int[] map = new int[list.size() + 5];
        map[0] = 0;
        map[1] = 1;
        map[2] = 2;
        map[3] = 3;
        map[4] = 4;
        for (int i = 0; i < list.size(); i++) {
            map[i + 5] = 5;
        }
        newAccreditList.setGroupIndexsMapping(map);
        newAccreditList.notifyDataChanged();
    }

    @Override
    protected boolean initControls() {
        mListener = new HMIOnCtrlClickListener();
        setOnMessageListener(new HMIOnMessageListener());
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
        bindControl(WIDGET_ID_BTN_SENDOUT, "btnSendout", mListener);
        newAccreditList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListDetails");
        btnSendout = getButton(WIDGET_ID_BTN_SENDOUT);
        // Sending stays disabled until the text watcher sees exactly 11 characters.
        btnSendout.setEnabled(false);
        return true;
    }

    private void initData() {

        HFButtonWidget btnSendout = (HFButtonWidget) CldModeUtils.findWidgetByName(this, "btnSendout");
        edtNumber = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtNumber");
        ((EditText) edtNumber.getObject()).setBackgroundDrawable(getResources().getDrawable(R.drawable.new_accredit_input_bg));
        // When neither a contact pick nor a timeout choice has been recorded, the stored phone
        // number is cleared; otherwise the stored number is put back into the field.
        if (!linkman && TextUtils.isEmpty(timeParam)) {
            CldSetting.put("phoneNumber", "");
        } else if (edtNumber != null) {
            edtNumber.setText(CldSetting.getString("phoneNumber") + "");
        }
        ((EditText) edtNumber.getObject()).addTextChangedListener(textlistener);
        btnSendout.setText("发送");
        if (newAccreditList != null) {
            if (newAccreditAdapter == null) {
                newAccreditAdapter = new NewAccreditAdapter();
            }
            newAccreditList.setAdapter(newAccreditAdapter);
            newAccreditList.notifyDataChanged();
            newAccreditList.setOnGroupClickListener(new OnListGroupClickInterface());
        }
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
            case WIDGET_ID_BTN_BACK:
                CldInputMethodHelper.hideSoftInput();
                // Without an account the user is asked to log in, and a successful login then goes
                // to Y5, just as a logged-in back press does.
                if (!CldKAccountUtil.getInstance().isLogined()) {
                    returnCurrentPage(ACCREDIT_CHECK_MODE);
                } else {
                    HFModesManager.returnToMode("Y5");
                }
                break;
            case WIDGET_ID_BTN_SENDOUT:
                CldInputMethodHelper.hideSoftInput();
                String PhoneNumber = edtNumber.getText().toString();
                // Network is checked before validation, so an offline send stops after a single
                // toast.
                if (!CldNaviUtil.isNetConnected()) {
                    CldModeUtils.showToast(R.string.common_network_abnormal);
                    return;
                }
                // An empty field does nothing; a number must pass both CldShareKUtil.checkPhoneNum
                // and CldKConfigAPI.isPhoneNum before it is sent.
                if (!TextUtils.isEmpty(PhoneNumber)) {
                    if (!CldShareKUtil.checkPhoneNum(PhoneNumber)) {
                        CldModeUtils.showToast(getResources().getString(R.string.callnavi_please_editphone));
                        return;
                    }
                    if (!CldKConfigAPI.getInstance().isPhoneNum(PhoneNumber)) {
                        CldModeUtils.showToast(getResources().getString(R.string.accredit_fail_name));
                        return;
                    }
                    // The add goes ahead for any count except exactly 15, where the over-limit
                    // hint is shown instead; for example, 14 existing entries proceed.
                    if (list.size() == 0 || list.size() != 15) {
                        addAccreditQueryCar();
                    } else {
                        CldModeUtils.showToast(getResources().getString(R.string.accredit_user_beyond_hint));
                    }
                }
                break;
            }
        };
    }

    private void addAccreditQueryCar() {
        // After a contact pick the timeout comes from the alterTimeParam setting, otherwise from
        // timeParam; for example "3" gives threeday, while empty, "2" or any other value gives
        // permanent.
        if (linkman) {
            if (TextUtils.isEmpty(CldSetting.getString("alterTimeParam"))) {
                time = CldSapKDeliveryParam.CldAuthTimeOut.permanent;
            } else if (CldSetting.getString("alterTimeParam").equals("1")) {
                time = CldSapKDeliveryParam.CldAuthTimeOut.oneday;
            } else if (CldSetting.getString("alterTimeParam").equals("3")) {
                time = CldSapKDeliveryParam.CldAuthTimeOut.threeday;
            } else if (CldSetting.getString("alterTimeParam").equals("7")) {
                time = CldSapKDeliveryParam.CldAuthTimeOut.sevenday;
            } else {
                time = CldSapKDeliveryParam.CldAuthTimeOut.permanent;
            }
        } else {
            if (TextUtils.isEmpty(timeParam)) {
                time = CldSapKDeliveryParam.CldAuthTimeOut.permanent;
            } else if (timeParam.equals("1")) {
                time = CldSapKDeliveryParam.CldAuthTimeOut.oneday;
            } else if (timeParam.equals("3")) {
                time = CldSapKDeliveryParam.CldAuthTimeOut.threeday;
            } else if (timeParam.equals("7")) {
                time = CldSapKDeliveryParam.CldAuthTimeOut.sevenday;
            } else {
                time = CldSapKDeliveryParam.CldAuthTimeOut.permanent;
            }
        }
        // The remark is always empty; the progress dialog stays up until the result listener or
        // updateData cancels it.
        accreditCar = new CldAccreditQueryCar(edtNumber.getText().toString(), "", time);
        showProgress(getResources().getString(R.string.add_accredit_show_progress_name));
        CldKDeliveryAPI.getInstance().addMonitorAuth(accreditCar.getPhoneNumber(), accreditCar.getRemark(), accreditCar.getTimeOut(), listener);
    }

    private void showProgress(String msgStr) {
        CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Limits the field to filtered characters, at most 11 of them, and enables sending only at
     * exactly 11.
     */
    TextWatcher textlistener = new TextWatcher() {
        int cou = 0;
        int selectionEnd = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This sum is overwritten with the field length below before afterTextChanged reads
            // cou.
            cou = before + count;
            String editable = ((EditText) edtNumber.getObject()).getText().toString();
            String str = CldAccreditQueryCarUtil.stringFilter(editable);
            // Replacing the text with the filtered string calls this watcher again for the new
            // text.
            if (!editable.equals(str)) {
                ((EditText) edtNumber.getObject()).setText(str);
            }
            ((EditText) edtNumber.getObject()).setSelection(((EditText) edtNumber.getObject()).length());
            cou = ((EditText) edtNumber.getObject()).length();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Over 11 characters, the text from index 11 up to the cursor is deleted; with 12
            // digits typed and the cursor at the end, the 12th digit is removed.
            if (cou > mCountLength) {
                CldModeUtils.showToast("手机号不能超过11位");
                selectionEnd = ((EditText) edtNumber.getObject()).getSelectionEnd();
                s.delete(mCountLength, selectionEnd);
                ((EditText) edtNumber.getObject()).setText(s.toString());
            } else if (cou == mCountLength) {
                btnSendout.setEnabled(true);
            } else {
                btnSendout.setEnabled(false);
            }
        }
    };

    /**
     * Receives the addMonitorAuth result; every branch except success closes the progress dialog
     * here.
     */
    ICldResultListener listener = new ICldResultListener() {

        @Override
        public void onGetResult(int errorCode) {
            CldLog.i("arg0=" + errorCode);
            // Success records is_new_accredit and leaves the reset to the handler, which clears
            // the field, disables sending and fetches the list again.
            if (errorCode == 0) {
                CldModeUtils.showToast(getResources().getString(R.string.accredit_succeed_name));
                CldSetting.put(
                        "is_new_accredit", true);
                handler.sendEmptyMessage(MSG_UPDATEDATA);
            } else if (errorCode == 1070) {
                CldProgress.cancelProgress();
                CldModeUtils.showToast(getResources().getString(R.string.accredit_yes_succeed_name));
            } else if (errorCode == 20001) {
            	CldProgress.cancelProgress();
            	returnCurrentPage(ACCREDIT_NEW_SUCCEED);
            }else {
                CldProgress.cancelProgress();
                CldModeUtils.showToast(getResources().getString(R.string.accredit_fail_name));
            }
        }
    };

    private void phoneLinkMan(HFLayerWidget layer) {
        if (layer != null) {
            HFLabelWidget lblLinkman = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblLinkman");
            if (lblLinkman != null) {
                lblLinkman.setText("手机联系人");
            }
        }
    }

    /**
     * Shows the chosen timeout on row 3 with the same code mapping as addAccreditQueryCar; with
     * nothing chosen it shows permanent and stores "2" in alterTimeParam, which that mapping also
     * reads as permanent.
     */
    private void accreditAging(HFLayerWidget layer) {
        if (layer != null) {
            HFLabelWidget lblPermanent = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblPermanent");
            if (linkman) {
                lblPermanent.setText("永久");
            } else if (!TextUtils.isEmpty(timeParam)) {
                String day = "";
                if (timeParam.equals("1")) {
                    day = "1天";
                } else if (timeParam.equals("3")) {
                    day = "3天";
                } else if (timeParam.equals("7")) {
                    day = "7天";
                } else {
                    day = "永久";
                }
                lblPermanent.setText(day);
            } else {
                lblPermanent.setText("永久");
                CldSetting.put("alterTimeParam", "2");
            }
        }
    }

    /**
     * Row 1 opens the contacts picker and needs network and login; row 3 opens the timeout page
     * and needs login; clicks on other rows are ignored.
     */
    class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int position) {
            if (position == 1) {
                if (!CldNaviUtil.isNetConnected()) {
                    CldModeUtils.showToast(R.string.common_network_abnormal);
                } else if (!CldKAccountUtil.getInstance().isLogined()) {
                    // After login, the handler opens the picker through MSG_MOBILE_LINKMAN.
                    returnCurrentPage(ACCREDIT_MOBILE_LINKMAN);
                } else {
                    getMobileLinkMan();
                }
            } else if (position ==3) {
                if (!CldKAccountUtil.getInstance().isLogined()) {
                    returnCurrentPage(ACCREDIT_TIME_MODE);
                } else {
                    skipAccreditTime();
                }
            }
        }
    }

    /**
     * Renders five fixed rows followed by one read-only row per authorization; no row has
     * children.
     */
    private class NewAccreditAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return list.size() + 5;
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            HFLayerWidget layer = (HFLayerWidget) listItem;
            int size = list.size();
            if (groupIndex == 0) {
            } else {
                if (groupIndex == 1) {
                    phoneLinkMan(layer);
                } else if (groupIndex == 2) {

                } else if (groupIndex == 3) {
                    accreditAging(layer);
                } else if (groupIndex == 4) {
                } else if (groupIndex > 4 && groupIndex < size + 5) {
                    // Happens only on the first authorization row rendered: the shared list is
                    // reversed in place, so this and every later row index into the reversed order
                    // until updateData fetches a new list.
                    if(skipNewAccredit){
                        skipNewAccredit=false;
                        CldSetting.put("skipNewAccredit", false);
                        CldAccreditQueryCarUtil.reverse(list);
                    }
                    showAccreditPhone(layer, groupIndex);
                }
            }
            return listItem;
        }

        /**
         * Shows the entry's remark, or its mobile number when the remark is empty; a remark over
         * 11 characters keeps its first 11 plus "...", so a 14-character remark shows 11
         * characters and "...".
         */
        private void showAccreditPhone(HFLayerWidget layer, int groupIndex) {
            if (layer != null) {
                lblOtherQuestions = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblOtherQuestions");
                lblAuthorized = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblAuthorized");
                if (list == null || list.isEmpty()) {
                } else {
                    if (!TextUtils.isEmpty(list.get(groupIndex - 5).mark)) {
                        if (list.get(groupIndex - 5).mark.length() > 11) {
                            StringBuilder mark = new StringBuilder(list.get(groupIndex - 5).mark.toString());
                            mark.replace(11, list.get(groupIndex - 5).mark.toString().length(), "...");
                            lblOtherQuestions.setText(mark);
                        } else {
                            lblOtherQuestions.setText(list.get(groupIndex - 5).mark);
                        }
                    } else {
                        lblOtherQuestions.setText(list.get(groupIndex - 5).mobile);
                    }
                }
                // Every authorization row gets the authorized tag, even when list is empty.
                lblAuthorized.setText("已授权");
            }
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View convertView) {
            return null;
        }

    }

    /**
     * Opens the M83_S mode with SKIP_PHONE_CONTACTER set to "accredit".
     */
    private void getMobileLinkMan() {
        Intent intent = new Intent();
        intent.setClass(HFModesManager.getCurrentContext(), CldModeM83_S.class);
        intent.putExtra("SKIP_PHONE_CONTACTER", "accredit");
        HFModesManager.createMode(intent, 0, "M83_S");
    }

    /**
     * Picks up state that other pages store in CldSetting; only the fields change here, and they
     * take effect on the next row render or send.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            case CldModeUtils.CLDMessageId.MSG_ID_ACCREDIT_PHONE_LINKMAN:
                linkman = CldSetting.getBoolean("linkman");
                CldLog.i("==initintent==HMIOnMessageListener=" + linkman);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_ACCREDIT_TIME:
                timeParam = CldSetting.getString("alterTimeParam");
                CldLog.i("==initintent==HMIOnMessageListener=" + "timeParam==" + timeParam);
                break;
            }
        }

    }

    /**
     * 跳转到授权时间页面
     */
    private void skipAccreditTime() {
        // Opens CldModeY4 with type 0 and the current timeout code as "day"; after a contact pick
        // it passes "2" and clears linkman, so the next send takes its timeout from timeParam.
        Intent intent = new Intent();
        intent.putExtra("type", 0);
        if (linkman) {
            intent.putExtra("day", "2");
            linkman = false;
        } else if (!TextUtils.isEmpty(timeParam)) {
            intent.putExtra("day", timeParam);
        } else {
            intent.putExtra("day", "2");
        }
        intent.setClass(getContext(), CldModeY4.class);
        HFModesManager.createMode(intent, 0);
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // A hardware back with event type 1 and subtype 2 acts like the back button and is
        // consumed; every other event is passed on by returning false.
        if (event.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK && (event.eventSubtype == 2)) {
                CldInputMethodHelper.hideSoftInput();
                if (!CldKAccountUtil.getInstance().isLogined()) {
                    returnCurrentPage(1);
                } else {
                    HFModesManager.returnToMode("Y5");
                }
                return true;
            }
        }
        return false;
    }
    /**
     * 提示用户需要登录
     */
    private void returnCurrentPage(final int state) {
        // Opens the user centre; a successful login resumes the action tied to state, any other
        // error code does nothing, and returning from the user centre goes to mode M.
        CldMoreUtil.clickUserCenter(new CldKAccountUtil.ICldLoginModeListener() {

            @Override
            public void onLoginResult(int errCode) {
                if (errCode == 0) {
                    if (state == ACCREDIT_CHECK_MODE)
                        HFModesManager.returnToMode("Y5");
                    else if (state == ACCREDIT_MOBILE_LINKMAN) {
                        handler.sendEmptyMessage(MSG_MOBILE_LINKMAN);
                    }
                    else if (state == ACCREDIT_TIME_MODE){
                        skipAccreditTime();
                    }else if(state==ACCREDIT_NEW_SUCCEED){
                    	HFModesManager.returnToMode("Y8");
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
     * Built when the fragment is constructed, so it uses that thread's looper, and the result
     * listener's reset runs there rather than on the callback thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 0 is MSG_UPDATEDATA, sent after a successful add.
            case 0:
                edtNumber.setText("");
                btnSendout.setEnabled(false);
                updateData();
                break;
            case MSG_MOBILE_LINKMAN:
                getMobileLinkMan();
                break;
            }
        }
    };
    
}
