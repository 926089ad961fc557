/*
 * Shows the detail screen for one authorization as a seven-row expandable list. Rows are filled
 * from intent extras, which initIntent also saves to CldSetting so that later refreshes and
 * re-entries can read them back. onInit binds the back and exchange buttons, the list and its
 * adapter, and a message listener, then reads the intent and refreshes the list. Row clicks and
 * buttons open mode Y9 (remark) or Y4 (time), or show a confirmation dialog that deletes the
 * authorization through CldKDeliveryAPI or opens the dialer. When the account is logged out, each
 * action first goes through returnCurrentPage, which runs the login flow and acts on the result.
 */
package com.belbetra.hy.ui.accredit.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.search.CldHotelDetailUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 授权详情属性
 *
 */  
public class CldModeY6 extends BaseHFModeFragment {
    /**
     * These ids are passed to bindControl and matched against widget.getId() in
     * HMIOnCtrlClickListener.onClick.
     */
    private static final int WIDGET_ID_BTN_BACK = 1;
    private static final int WIDGET_ID_BTN_EXCHANGE = 2;
    /**
     * id, mark and phone come from the intent; alterTime is set by the message listener, and
     * delPhone and deletePhoneStr by the confirmation dialog.
     */
    private String id, mark, phone, timeCompareValue, alterTime , delPhone , deletePhoneStr;
    /**
     * The adapter caches these labels when rows 0 and 4 are bound, and showRemrak and
     * setMarkStringLength write to them afterwards.
     */
    private HFLabelWidget lblNumber, lblNumber1, lblNumber2 ,lblEmail1;
    /**
     * Boxed Long, set by initIntent; it is 0 when the intent has no "timeOut" extra.
     */
    private Long timeOut;
    
    /**
     * These constants are the states passed to returnCurrentPage; CURRENT_MODE is also the base
     * index of the adapter's row switch.
     */
    private final int CURRENT_MODE = 0;
    private final int ACCREDIT_CHECK_MODE = 1;
    private final int ACCREDIT_UPDATE_REMARK_MODE = 2; //修改备注状态
    private final int ACCREDIT_TIME_MODE = 3; //修改时间状态
    private final int ACCREDIT_DELETE_SUCCEED = 4; //删除
    private final int ACCREDIT_PHONE_MODE = 5; //拨打电话
    
    /**
     * Group count returned by the adapter; getGroupData handles rows 0 to 6.
     */
    private int COUNT_LIST = 7;
    private AccreditDetailAdapter accreditDetailAdapter = null;
    private HMIOnCtrlClickListener mListener;
    private HFExpandableListWidget accreditDetailList = null;
    private String[] str = { "删除", "取消" };
    private List<CldSapKDeliveryParam.CldMonitorAuth> list;

    CldMenuDialog.CldListItemClickListener clickListener = new CldMenuDialog.CldListItemClickListener() {
        @Override
        public void onDialogItemClick(int position) {
        }

        @Override
        public void onBack() {
        }
    };

    @Override
    protected String getModeName() {
        // Name of the layout this mode is built from.
        return "Y6.lay";
    }

    @Override
    protected boolean onInit() {
        // Controls are bound first so that accreditDetailList exists before updateData calls
        // notifyDataChanged; initIntent runs before the refresh so the adapter reads the intent
        // values.
        initControls();
        initIntent();
        updateData();
        return super.onInit();
    }
   
   private void updateData() {
       list = new ArrayList<CldSapKDeliveryParam.CldMonitorAuth>();
       // The rows are filled from fields and CldSetting, not from this list.
       list = CldKDeliveryAPI.getInstance().getMonitorAuthList();
       // Makes the list widget call getGroupData again for every row.
       accreditDetailList.notifyDataChanged();
   }
    
    @Override
    protected boolean initControls() {
        mListener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
        bindControl(WIDGET_ID_BTN_EXCHANGE, "btnExchange", mListener);
        accreditDetailList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListDetails");
        accreditDetailList.setOnGroupClickListener(new OnListGroupClickInterface());
        setOnMessageListener(new HMIOnMessageListener());
        // The existing adapter is reused if initControls runs again.
        if (accreditDetailAdapter == null) {
            accreditDetailAdapter = new AccreditDetailAdapter();
        }
        accreditDetailList.setAdapter(accreditDetailAdapter);
        return true;
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean onReEnter() {
        Log.i("czy", "onReEnter");
        // Refreshing on return lets the rows show CldSetting values that other modes or the
        // message listener changed, such as the edited remark or alterTime.
        accreditDetailList.notifyDataChanged();
        return super.onReEnter();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getStringExtra("id");
            mark = intent.getStringExtra("mark");
            phone = intent.getStringExtra("mobile");
            // Defaults to 0 when the extra is absent; a zero timeout sends setAccreditTimeName
            // into its alterTime branch.
            timeOut = intent.getLongExtra("timeOut", 0);
            // Each value is saved only when non-empty, so a missing extra keeps the value stored
            // on an earlier entry.
            if (!TextUtils.isEmpty(id)) {
                CldSetting.put("id", id);
            }
            if (!TextUtils.isEmpty(phone)) {
                CldSetting.put("mobile", phone);
            }
            if (!TextUtils.isEmpty(mark)) {
                CldSetting.put("mark", mark);
            }
            // A non-zero timeout replaces the stored one and clears alterTime, so the time row
            // uses the timeout branch.
            if (timeOut != 0){
               CldLog.i("czy", "intent==time==");
               CldSetting.put("timeOut", timeOut.longValue());
               CldSetting.put("alterTime", "");
            } 
        }
       
    }

    /**
     * 删除或拨打电话的确认弹框
     *
     * @param id
     * @param phone
     */
    public void deleteOrDialPhoneAccreditDialog(final String id, final String phone) {
        // The activity, context and resources come from whichever mode HFModesManager reports as
        // current, not from this fragment.
        final HFModeFragment pjMode = (HFModeFragment) HFModesManager.getCurrentMode();
        final Activity act = pjMode.getActivity();
        final Context context = pjMode.getContext();
        final Resources res = pjMode.getContext().getResources();
        // A null phone becomes "" so that string concatenation cannot put the text "null" into the
        // delete prompt.
        if (TextUtils.isEmpty(phone)) {
            delPhone = "";
        } else {
            delPhone = phone;
        }
        // The dialog is built on the UI thread because callers include click handlers and login
        // callbacks.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tipContent = res.getString(R.string.delete_accredit_one);
                String tipContent1 = res.getString(R.string.delete_accredit_two);
                String accreditPrompt;
                // An empty id selects dial mode: the prompt is the phone number and the button
                // reads "呼叫". Otherwise the prompt is delete_accredit_one + phone +
                // delete_accredit_two and the button reads "删除".
                if (TextUtils.isEmpty(id)) {
                    accreditPrompt = phone;
                    deletePhoneStr = "呼叫";
                } else {
                    deletePhoneStr = "删除";
                    accreditPrompt = tipContent + delPhone + tipContent1;
                }
                SpannableString span = new SpannableString(accreditPrompt);
                // Both the colour span and the 1.1x size span cover the whole prompt text.
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 0, accreditPrompt.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                span.setSpan(new RelativeSizeSpan(1.1f), 0, accreditPrompt.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                CldPromptDialog.createPromptDialog(context, span, null, deletePhoneStr, "取消", true,
                        new CldPromptDialog.PromptDialogListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onSure() {
                                // The same empty-id test picks the action on confirm, so the
                                // button text and the action always match.
                                if (TextUtils.isEmpty(id)) {
                                    dialPhone(phone);
                                } else {
                                    deleteAccredit(id);
                                }
                            }
                        });
            }
        });
    }

    /**
     * 删除授权
     *
     * @param id
     */
    private void deleteAccredit(String id) {
        CldLog.i("deleteAccredit==" + id);
        // When offline, only a toast is shown and no request is sent; an empty id does nothing and
        // shows no message.
        if (!CldNaviUtil.isNetConnected()) {
            CldModeUtils.showToast(R.string.common_network_abnormal);
        } else {
            if (!TextUtils.isEmpty(id)) {
                // The progress is shown before the request, and the listener below dismisses it on
                // either result.
                showProgress(getResources().getString(R.string.delete_accredit_show_progress_name));
                CldKDeliveryAPI.getInstance().delMonitorAuth(id, listener);
            }
        }

    }

    /**
     * A result of 0 means success; any other value is reported with the network-error toast.
     */
    ICldResultListener listener = new ICldResultListener() {
        @Override
        public void onGetResult(int result) {
            if (result == 0) {
                // Posts the accredit-list message with no delay so the list screen can reload,
                // then leaves this screen.
                HFModesManager.sendMessageDelayed(null, CldModeUtils.CLDMessageId.MSG_ID_ACCREDIT_LIST, null, null, 0L);
                deleteAccreditState();
            } else {
                CldProgress.cancelProgress();
                CldModeUtils.showToast(R.string.common_network_abnormal);
            }

        }
    };

    private void deleteAccreditState() {
        CldProgress.cancelProgress();
        CldModeUtils.showToast(getResources().getString(R.string.delete_accredit_name_state));
        // Returns to mode Y5, the screen this detail is left for in every logged-in exit path.
        HFModesManager.returnToMode("Y5");
    }

    private void showProgress(String msgStr) {
        // The cancel callback is empty, so dismissing the progress does not stop the delete
        // request.
        CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 打电话机制
     *
     * @param mobile
     */
    private void dialPhone(String mobile) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call; for
        // example, mobile "12345" gives the uri "tel:12345".
        Uri uri = Uri.parse("tel:" + mobile);
        CldLog.i("czy", "dialPhone=" + uri);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(intent);
    }
    /**
     * When KEY_ACCREDIT_ALTER_STATE is set, the remark is the edited one stored under
     * "remarkState"; otherwise it is the intent's mark. With a remark, lblNumber2 is cleared and
     * the remark is shown; without one, lblNumber2 shows the phone. lblNumber2 must already be
     * bound by row 0.
     */
    private void showRemrak(HFLabelWidget lblRemark, int groupIndex) {
        if (CldSetting.getBoolean("KEY_ACCREDIT_ALTER_STATE")) {
            if (!TextUtils.isEmpty(CldSetting.getString("remarkState"))) {
                lblNumber2.setText("");
                setMarkStringLength(lblRemark, CldSetting.getString("remarkState"));
            } else {
                lblNumber2.setText(phone);
            }
        } else {
            if (!TextUtils.isEmpty(mark)) {
                lblNumber2.setText("");
                setMarkStringLength(lblRemark, mark);
            } else {
                lblNumber2.setText(phone);
            }
        }
    }
    /**
     * Writes the phone (the field, or the stored "mobile" when the field is empty) into lblNumber,
     * and the remark into both the given label and lblNumber1. An empty remark writes nothing;
     * showRemrak passes only non-empty remarks.
     */
    private void setMarkStringLength(HFLabelWidget lblRemark, String mark) {
        mark.length();
        String markLengStr = mark.toString();
        if (!TextUtils.isEmpty(markLengStr)) {
            if (!TextUtils.isEmpty(phone)) {
                lblNumber.setText(phone);
            } else {
                lblNumber.setText(CldSetting.getString("mobile"));
            }
            lblRemark.setText(markLengStr);
            lblNumber1.setText(markLengStr);
        }
    }

    /**
     * 显示授权剩余时间
     *
     * @param lblTime
     */
    private void setAccreditTimeName(HFLabelWidget lblTime) {
        // Reads the timeout from CldSetting rather than the field, because the message listener
        // may have zeroed the stored value.
        CldLog.i("czy", "setAccreditTimeName=y6=timeout=" + timeOut);
        long time = CldSetting.getLong("timeOut");
        // The text returned by the helper decides which suffix resource is appended below.
        timeCompareValue = CldAccreditQueryCarUtil.setAccreditInfoUtil(time);
        // A non-zero stored timeout is formatted through the helper result; a zero one falls back
        // to the alterTime choice.
        if(time != 0) {
            if (!TextUtils.isEmpty(timeCompareValue)) {
                if (timeCompareValue.contains("小时")) {
                    lblTime.setText(
                            timeCompareValue + getResources().getString(R.string.accredit_detail_time_hour_two_name));
                } else if (timeCompareValue == "2" || timeCompareValue == "6") {
                    lblTime.setText(
                            timeCompareValue + getResources().getString(R.string.accredit_detail_time_day_two_name));
                } else if (timeCompareValue.contains("分钟")) {
                    lblTime.setText(
                            timeCompareValue + getResources().getString(R.string.accredit_detail_time_hour_two_name));
                } else if (timeCompareValue.equals("0")) {
                    lblTime.setText(getResources().getString(R.string.accredit_detail_time_permanent_expire_name));
                } else if (timeCompareValue.equals("10")) {
                    lblTime.setText(getResources().getString(R.string.accredit_detail_time_permanent_two_name));
                }
            } 
        } else {
            // The default text is set first and overwritten below when alterTime matches.
            lblTime.setText(getResources().getString(R.string.accredit_detail_time_permanent_two_name));
            // alterTime "1" shows "23小时" with the hour suffix, "3" shows "2" and "7" shows "6"
            // with the day suffix; for example, "3" gives "2" + accredit_detail_time_day_two_name.
            // Any other or empty value shows the default.
            if(!TextUtils.isEmpty(CldSetting.getString("alterTime"))){
                if(CldSetting.getString("alterTime").equals("1")){
                    lblTime.setText("23小时"  + getResources().getString(R.string.accredit_detail_time_hour_two_name));
                } else if(CldSetting.getString("alterTime").equals("3")){
                    lblTime.setText("2" + getResources().getString(R.string.accredit_detail_time_day_two_name));
                } else if(CldSetting.getString("alterTime").equals("7")){
                    lblTime.setText("6" + getResources().getString(R.string.accredit_detail_time_day_two_name));
                } else{
                    lblTime.setText(getResources().getString(R.string.accredit_detail_time_permanent_two_name));
                }
            } else {
                lblTime.setText(getResources().getString(R.string.accredit_detail_time_permanent_two_name));
            }
        }
     }
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // Only the back key with subtype 2 returns true; every other event returns false so other
        // handlers still get it.
        boolean consumed = true;
        if (event.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            // back key released
            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.eventSubtype == 2) {
                    // A logged-out user goes through login first and reaches Y5 only if login
                    // succeeds.
                    if (!CldKAccountUtil.getInstance().isLogined()) {
                        returnCurrentPage(ACCREDIT_CHECK_MODE);
                    } else {
                        HFModesManager.returnToMode("Y5");
                    }
                    return consumed;
                }
            }
        }
        return false;
    }
    
    /**
     * Starts the login flow through CldMoreUtil.clickUserCenter. On errCode 0 it acts on the
     * state, a non-zero code does nothing, and onReturnResult goes to mode "M". For the delete and
     * phone states it returns to Y6 rather than deleting or dialing, so the user taps again once
     * logged in.
     */
    private void returnCurrentPage (final int state) {
        CldMoreUtil.clickUserCenter(new CldKAccountUtil.ICldLoginModeListener() {
            @Override
            public void onLoginResult(int errCode) {
                if (errCode == 0) {
                    Intent intent = new Intent();
                    if (state == ACCREDIT_CHECK_MODE) {
                        HFModesManager.returnToMode("Y5");
                    } else if (state == ACCREDIT_TIME_MODE){
                        intent.putExtra("timeOut",timeOut);
                        intent.putExtra("type",1);
                        intent.setClass(getContext(),CldModeY4.class);
                        HFModesManager.createMode(intent, 0);
                    } else if ((state == ACCREDIT_UPDATE_REMARK_MODE)){
                        intent.setClass(getActivity(),CldModeY9.class);
                        HFModesManager.createMode(intent);
                    } else if(state == ACCREDIT_DELETE_SUCCEED) {
                        HFModesManager.returnToMode("Y6");
                    } else if(state == ACCREDIT_PHONE_MODE) {
                        HFModesManager.returnToMode("Y6");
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
     * Seven groups with no children; rows 1, 3 and 5 are returned as they are.
     */
    private class AccreditDetailAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return COUNT_LIST;
        }

        @Override
        public int getChildCount(int arg0) {
            return 0;
        }

        /**
         * mode is the group index from 0 to 6, and viewItem is returned whether or not a case
         * matches.
         */
        @Override
        public View getGroupData(int mode, View viewItem) {
            HFLayerWidget layer = (HFLayerWidget) viewItem;
            switch (mode) {
                case CURRENT_MODE:
                    // These labels are cached in fields when row 0 is bound. Row 2 also calls
                    // showRemrak, which writes lblNumber2, so it depends on row 0 having been
                    // bound before it.
                    lblNumber = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblNumber");
                    lblNumber1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblNumber1");
                    lblNumber2 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblNumber2");
                    if (lblNumber1 != null) {
                        showRemrak(lblNumber1, mode);
                    }
                    break;
                case CURRENT_MODE + 1:
                    break; 
                case CURRENT_MODE + 2:
                    HFLabelWidget lblEmail2 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblEmail2");
                    if (lblEmail2 != null) {
                        showRemrak(lblEmail2, mode);
                    }
                    break;
                case CURRENT_MODE + 3:
                    break;
                case CURRENT_MODE + 4:
                    // Falls back to the stored "mobile" when the intent gave no phone.
                    lblEmail1 = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblEmail1");
                    if(!TextUtils.isEmpty(phone)){
                        lblEmail1.setText(phone);
                    } else {
                        lblEmail1.setText(CldSetting.getString("mobile"));
                    }
                    break;
                case CURRENT_MODE + 5:
                    break;
                case CURRENT_MODE + 6:
                    HFLabelWidget lblTime = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblTime");
                    setAccreditTimeName(lblTime);
                    break;
            }
            return viewItem;
        }

        @Override
        public View getChildData(int mode, int type, View viewItem) {
            return null;
        }

    }

    /**
     * Both buttons check the login state before acting.
     */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
            case WIDGET_ID_BTN_BACK:
                if (!CldKAccountUtil.getInstance().isLogined()) {
                    returnCurrentPage(ACCREDIT_CHECK_MODE);
                } else {
                    HFModesManager.returnToMode("Y5");
                }
                break;
            case WIDGET_ID_BTN_EXCHANGE:
                if (!CldKAccountUtil.getInstance().isLogined()) {
                    // When logged out, a successful login returns to Y6 instead of opening the
                    // delete dialog.
                    returnCurrentPage(ACCREDIT_DELETE_SUCCEED);
                } else {
                    // The dialog appears only when both the stored id and mobile are non-empty,
                    // and the non-empty id puts it in delete mode.
                    if (!TextUtils.isEmpty(CldSetting.getString("id"))&&!TextUtils.isEmpty(CldSetting.getString("mobile"))){
                        deleteOrDialPhoneAccreditDialog(CldSetting.getString("id"), CldSetting.getString("mobile"));
                    }
                }
                break;
            }
        }

    }

    /**
     * Only MSG_ID_ACCREDIT_ALTER_TIME is handled; all other messages are ignored.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            case CldModeUtils.CLDMessageId.MSG_ID_ACCREDIT_ALTER_TIME:
                alterTime = CldSetting.getString("day");
                // An empty "day" leaves both settings unchanged.
                if (!TextUtils.isEmpty(alterTime)) {
                    CldLog.i("czy", "HMIOnMessageListener==alterTime==" + alterTime);
                    CldSetting.put("alterTime", alterTime);
                    // The stored timeout is zeroed so setAccreditTimeName uses the alterTime
                    // branch on the next refresh; the timeOut field keeps its intent value.
                    CldSetting.put("timeOut", 0L);
                }
                break;
            default:
                break;
            }
        }

    }

    /**
     * mode is the clicked group index; rows 2 (remark), 4 (phone) and 6 (time) act, and the other
     * rows do nothing.
     */
    class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget item, int mode) {
            Intent intent = new Intent();
            // The id extra is added only when the stored id is non-empty.
            if (!TextUtils.isEmpty(CldSetting.getString("id"))){
                intent.putExtra("id", CldSetting.getString("id"));
            }
            if (mode == 2) {// 备注
                // Y9 starts from KEY_ACCREDIT_ALTER_MARK. It is empty when the remark has already
                // been edited or the intent mark is empty; otherwise it is the intent mark.
                if (!TextUtils.isEmpty(mark)) {
                    if (CldSetting.getBoolean("KEY_ACCREDIT_ALTER_STATE")) {
                        CldSetting.put("KEY_ACCREDIT_ALTER_MARK", "");// 默认备注传空。
                    } else { // 传获取的默认mark
                        CldSetting.put("KEY_ACCREDIT_ALTER_MARK", mark);
                    }

                } else { // 上一页的备注为空。此页默认也为空，此页的默认备注也为空。
                    CldSetting.put("KEY_ACCREDIT_ALTER_MARK", "");
                }
                // With no activity, the click does nothing.
                if(getActivity() != null) {
                    if (!CldKAccountUtil.getInstance().isLogined()) {
                        returnCurrentPage(ACCREDIT_UPDATE_REMARK_MODE);
                    } else {
                        intent.setClass(getActivity(),CldModeY9.class);
                        HFModesManager.createMode(intent);
                    }
                }
            } else if (mode == 4) {
                // The SIM is checked first, and a missing SIM shows a toast. An empty stored
                // mobile does nothing, with no message.
                if (CldPhoneManager.isSimReady()) {
                    if (!TextUtils.isEmpty(CldSetting.getString("mobile"))) {
                        if (!CldKAccountUtil.getInstance().isLogined()) {
                            returnCurrentPage(ACCREDIT_PHONE_MODE);
                        } else {
                            // The empty id puts the dialog in dial mode.
                            deleteOrDialPhoneAccreditDialog("", CldSetting.getString("mobile"));
                        }
                    }
                } else {
                    CldHotelDetailUtil.showToast("无sim卡");
                }

            } else if (mode == 6){
                if (!CldKAccountUtil.getInstance().isLogined()) {
                    returnCurrentPage(ACCREDIT_TIME_MODE);
                } else {
                    // Uses the same extras and target as the ACCREDIT_TIME_MODE branch of
                    // returnCurrentPage, plus the id extra added above.
                    intent.putExtra("timeOut",timeOut);
                    intent.putExtra("type",1);
                    intent.setClass(getContext(),CldModeY4.class);
                    HFModesManager.createMode(intent, 0);
                }
            } 
        }

    }

}
