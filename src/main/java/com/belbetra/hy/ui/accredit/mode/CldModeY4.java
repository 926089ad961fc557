/*
 * Provides a screen (layout "Y4.lay") where the user picks an authorization duration from a
 * four-row list, then either passes the choice back to another mode or submits it to the delivery
 * service. initIntent reads id, type and day from the launching intent, while the adapter, the row
 * click handler and the submit path share the day field and the CldSetting keys "day", "alertId"
 * and "alterTimeParam". Row clicks store the day and call returnUpPage, which picks Y6 or Y8 from
 * type and login state. The use button calls alertAccreditTime, whose listener returns to Y6 on
 * success. When the user is not logged in, returnCurrentPage opens the user center and resumes
 * navigation from a state code once login succeeds.
 */
package com.belbetra.hy.ui.accredit.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPWidgetEvent;

public class CldModeY4 extends BaseHFModeFragment {

    private Intent intent;
    private HMIOnCtrlClickListener mListener;
    private HFExpandableListWidget accreditTimeList = null;
    private AccreditQueryTimeCarAdapter accreditDataAdapter = null;

    /**
     * Number of list rows, one per duration option: "1", "3", "7" and "2".
     */
    private int COUNT_LIST = 4;
    /**
     * Read from the intent with default 0; 0 hides the use button and sends returnUpPage down the
     * Y8 path, and 1 lets it return to Y6.
     */
    private int type;
    private long timeOut;
    /**
     * Selected duration code; "2" is the fourth row and, like any value other than "1", "3" or
     * "7", becomes permanent in alertAccreditTime.
     */
    private String day;
    private String id;
    private String alertId;

    /**
     * Check images captured from each row by the adapter; setAccreditSelectImg does nothing until
     * all four have been captured.
     */
    private HFImageWidget imgSelect, imgSelect1, imgSelect2, imgSelect3;

    private static final int WIDGET_ID_BTN_BACK = 1;
    private static final int WIDGET_ID_BTN_USE = 2;
    private static final int WIDGET_ID_LBL_ONE = 3;
    private static final int WIDGET_ID_LBL_TWO = 4;
    private static final int WIDGET_ID_LBL_THREE = 5;
    private static final int WIDGET_ID_LBL_FOUR = 6;

    /**
     * CURRENT_MODE makes setUseBg disable the use button; the other codes tell returnCurrentPage
     * where to go after a successful login.
     */
    private final int CURRENT_MODE = 0;
    private final int ACCREDIT_DETAIL_MODE = 1;
    private final int ACCREDIT_DETAIL_RESULT_MODE = 2;
    private final int ACCREDIT_NEW_MODE = 3;
    private final int ACCREDIT_UPDATE_SUCCEED = 4;

    private HFButtonWidget btnUse;
    private CldSapKDeliveryParam.CldAuthTimeOut time;

    @Override
    protected String getModeName() {
        return "Y4.lay";
    }

    @Override
    protected boolean onInit() {
        // initControls must run first because initIntent calls btnUse.setVisible, and btnUse is
        // only assigned in initControls.
        initControls();
        initIntent();
        return super.onInit();
    }

    @Override
    protected boolean onReEnter() {
        CldLog.i("czy", "onReEnter");
        return super.onReEnter();
    };

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getStringExtra("id");
            // A non-empty id is saved under "alertId" so alertAccreditTime can fall back on the
            // saved value when id is empty.
            if (!TextUtils.isEmpty(id)) {
                CldSetting.put("alertId", id);
            }
            type = intent.getIntExtra("type", 0);
            day = intent.getStringExtra("day");
            timeOut = intent.getLongExtra("timeOut", 0);
            if (type == 0) {
                btnUse.setVisible(false);
            } else {
                btnUse.setVisible(true);
            }
        }
    }

    @Override
    protected boolean initControls() {
        intent = new Intent();
        mListener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
        bindControl(WIDGET_ID_BTN_USE, "btnUse", mListener);
        accreditTimeList = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListDetails");

        // Looked up by the same id that bindControl just used; setUseBg(CURRENT_MODE) starts it
        // disabled until a day is selected.
        btnUse = (HFButtonWidget) CldModeUtils.findWidgetById(this, WIDGET_ID_BTN_USE);
        setUseBg(CURRENT_MODE);
        // 设置组点击事件
        accreditTimeList.setOnGroupClickListener(new OnListGroupClickInterface());
        // The adapter is created once and reused if initControls runs again.
        if (null == accreditDataAdapter) {
            accreditDataAdapter = new AccreditQueryTimeCarAdapter();
        }
        accreditTimeList.setAdapter(accreditDataAdapter);
        // Refreshing the list calls getGroupData for each row, which is where the four check
        // images get captured.
        accreditTimeList.notifyDataChanged();
        return true;
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    // 设置选中的图片
    private void setAccreditSelectImg(HFImageWidget imgSelect, HFImageWidget imgSelect1, HFImageWidget imgSelect2, HFImageWidget imgSelect3) {
        // Guards against calls made before every row has been rendered.
        if (imgSelect == null || imgSelect1 == null || imgSelect2 == null || imgSelect3 == null) {
            return;
        }
        // Any non-empty day enables the use button, but only "1", "3", "7" and "2" change the
        // checks; for example, "5" enables the button and leaves every image as it was.
        if (!TextUtils.isEmpty(day)) {
            setUseBg(ACCREDIT_DETAIL_MODE);
            if (day.equals("1")) {
                imgSelect.setVisible(true);
                imgSelect1.setVisible(false);
                imgSelect2.setVisible(false);
                imgSelect3.setVisible(false);
            } else if (day.equals("3")) {
                imgSelect.setVisible(false);
                imgSelect1.setVisible(true);
                imgSelect2.setVisible(false);
                imgSelect3.setVisible(false);
            } else if (day.equals("7")) {
                imgSelect.setVisible(false);
                imgSelect1.setVisible(false);
                imgSelect2.setVisible(true);
                imgSelect3.setVisible(false);
            } else if (day.equals("2")) {
                imgSelect3.setVisible(true);
                imgSelect1.setVisible(false);
                imgSelect2.setVisible(false);
                imgSelect.setVisible(false);
            }
        } else {
            imgSelect.setVisible(false);
            imgSelect1.setVisible(false);
            imgSelect2.setVisible(false);
            imgSelect3.setVisible(false);
        }
    }

    private void returnUpPage(String day, String mode) {
        if (!TextUtils.isEmpty(day)) {
            CldSetting.put("alterTimeParam", day);
        } else {
            CldSetting.put("alterTimeParam", "2");
        }
        // Row clicks pass "Y8", so when type is 1 nothing navigates here and the user stays on
        // this screen to press the use button.
        if (type == 1) {
            if (mode.equals("Y6")) {
                if (!CldKAccountUtil.getInstance().isLogined()) {
                    returnCurrentPage(ACCREDIT_DETAIL_MODE);
                } else {
                    HFModesManager.returnToMode("Y6");
                }
            }
        } else {
            // Not logged in: the login flow resumes with ACCREDIT_NEW_MODE, which performs the
            // same message-and-return-to-Y8 step afterwards.
            if (!CldKAccountUtil.getInstance().isLogined()) {
                returnCurrentPage(ACCREDIT_NEW_MODE);
            } else {
                HFModesManager.sendMessageDelayed(null, CldModeUtils.CLDMessageId.MSG_ID_ACCREDIT_TIME, null, null, 0);
                HFModesManager.returnToMode("Y8");
            }
        }
    }

    private void alertAccreditTime() {
        if (TextUtils.isEmpty(day)) {
            CldModeUtils.showToast(getResources().getString(R.string.select_accredit_time_name));
        } else {
            // Maps the day code to the service enum, for example "7" gives sevenday and "2" gives
            // permanent.
            if (day.equals("1")) {
                time = CldSapKDeliveryParam.CldAuthTimeOut.oneday;
            } else if (day.equals("3")) {
                time = CldSapKDeliveryParam.CldAuthTimeOut.threeday;
            } else if (day.equals("7")) {
                time = CldSapKDeliveryParam.CldAuthTimeOut.sevenday;
            } else {
                time = CldSapKDeliveryParam.CldAuthTimeOut.permanent;
            }
            // Uses the id from the intent when present, and otherwise the id saved under "alertId"
            // by an earlier initIntent.
            if (TextUtils.isEmpty(id)) {
                alertId = CldSetting.getString("alertId");
            } else {
                alertId = id;
            }
            CldLog.i("czy", "=y4=time=" + time + "=id=" + id);
            // Without a network the request is never sent; the screen shows a toast and leaves the
            // mode.
            if (!CldNaviUtil.isNetConnected()) {
                CldModeUtils.showToast(R.string.common_network_abnormal);
                HFModesManager.returnMode();
            } else if (time != null) {
                // The progress opened here is closed by the result listener in each of its three
                // branches, directly or through alertAccreditTimeState.
                showProgress(getResources().getString(R.string.alter_time_show_progress_name));
                CldKDeliveryAPI.getInstance().reviseMonitorAuthTimeOut(alertId, time, listener);
            }
        }
    }

    /**
     * Receives the result of reviseMonitorAuthTimeOut; 0 means success.
     */
    ICldResultListener listener = new ICldResultListener() {

        @Override
        public void onGetResult(int retCode) {
            // For 20001 the user is sent to log in and, on success, back to Y4. Any other non-zero
            // code closes the progress and shows a message.
            if (retCode == 0) {
                alertAccreditTimeState();
            } else if (retCode == 20001) {
                CldProgress.cancelProgress();
                returnCurrentPage(ACCREDIT_UPDATE_SUCCEED);
            } else {
                CldProgress.cancelProgress();
                CldModeUtils.showToast(R.string.common_network_abnormal);
            }
        }

    };

    /**
     * After a success, the day is saved under "day", MSG_ID_ACCREDIT_ALTER_TIME is posted with no
     * delay and control returns to Y6.
     */
    private void alertAccreditTimeState() {
        CldProgress.cancelProgress();
        CldModeUtils.showToast(getResources().getString(R.string.alter_time_name_state));
        if (!TextUtils.isEmpty(day)) {
            CldSetting.put("day", day);
        }
        HFModesManager.sendMessageDelayed(null, CldModeUtils.CLDMessageId.MSG_ID_ACCREDIT_ALTER_TIME, null, null, 0);
        HFModesManager.returnToMode("Y6");
    }

    /**
     * 显示进度
     */
    private void showProgress(final String msgStr) {
        // The cancel callback is empty, so dismissing the progress takes no further action on this
        // screen.
        CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {

            @Override
            public void onCancel() {
            }
        });
    }

    private void setUseBg(int mode) {
        if (mode == CURRENT_MODE) {
            btnUse.setEnabled(false);
        } else {
            btnUse.setEnabled(true);
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // Only event type 1 with subtype 2 for the back key is handled; it follows the same path
        // as the back button, and returning true consumes the event.
        if (event.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if ((keyEvent.keyCode == KeyEvent.KEYCODE_BACK) && event.eventSubtype == 2) {
                if (!CldKAccountUtil.getInstance().isLogined()) {
                    returnCurrentPage(ACCREDIT_DETAIL_RESULT_MODE);
                } else {
                    // Reads the persisted "day" rather than the field, so the value written by the
                    // adapter or a row click is what goes back.
                    String day = CldSetting.getString("day");
                    returnUpPage(day, "Y6");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 进入用户中心登录，登录成功后按状态返回对应页面
     */
    private void returnCurrentPage(final int state) {
        // Navigates only when errCode is 0, and a failed login leaves the user where they are; for
        // example, ACCREDIT_UPDATE_SUCCEED reopens Y4 so the user can press the use button again.
        CldMoreUtil.clickUserCenter(new CldKAccountUtil.ICldLoginModeListener() {

            @Override
            public void onLoginResult(int errCode) {
                if (errCode == 0) {
                    if (state == ACCREDIT_DETAIL_MODE) {
                        HFModesManager.returnToMode("Y6");
                    } else if (state == ACCREDIT_NEW_MODE) {
                        HFModesManager.sendMessageDelayed(null, CldModeUtils.CLDMessageId.MSG_ID_ACCREDIT_TIME, null, null, 0);
                        HFModesManager.returnToMode("Y8");
                    } else if (state == ACCREDIT_UPDATE_SUCCEED) {
                        HFModesManager.returnToMode("Y4");
                    } else if (state == ACCREDIT_DETAIL_RESULT_MODE) {
                        // Resumes the back navigation that was interrupted by the login, using the
                        // persisted day.
                        String day = CldSetting.getString("day");
                        returnUpPage(day, "Y6");
                    }
                }
            }

            @Override
            public void onReturnResult() {
                // Leaving the user center without logging in goes to mode "M".
                HFModesManager.returnToMode("M");
            }
        });
    };

    /**
     * Feeds the list four flat rows with no children, and uses row rendering to capture each row's
     * check image.
     */
    private class AccreditQueryTimeCarAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return COUNT_LIST;
        }

        @Override
        public int getChildCount(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupData(int groupPosition, View v) {
            // Each call hides the row's own check, then setAccreditSelectImg runs last, so once
            // all four images exist it decides which check is visible.
            HFLayerWidget layer = (HFLayerWidget) v;
            CldLog.i("czy", "==setAccreditSelectImg==" + day);
            if (groupPosition == 0) {
                imgSelect = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgSelect");
                imgSelect.setVisible(false);
            } else if (groupPosition == 1) {
                imgSelect1 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgSelect1");
                imgSelect1.setVisible(false);
            } else if (groupPosition == 2) {
                imgSelect2 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgSelect2");
                imgSelect2.setVisible(false);
            } else if (groupPosition == 3) {
                imgSelect3 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgSelect3");
                // With no day chosen, this row writes "2" into "day", so leaving the screen
                // reports the fourth option even though the day field stays empty.
                if (!TextUtils.isEmpty(day)) {
                    if (day.equals("2")) {
                        CldSetting.put("day", "2");
                        imgSelect3.setVisible(true);
                    } else {
                        imgSelect3.setVisible(false);
                    }
                } else {
                    CldSetting.put("day", "2");
                    imgSelect3.setVisible(true);
                }
            }
            setAccreditSelectImg(imgSelect, imgSelect1, imgSelect2, imgSelect3);

            return v;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View v) {
            return null;
        }

    }

    /**
     * A row click sets both the field and the persisted "day", refreshes the list so the checks
     * and the use button update, then calls returnUpPage with "Y8"; for example, row 2 gives "7".
     */
    class OnListGroupClickInterface implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget ctrl, HFLayerWidget layer, int groupPosition) {
            if (groupPosition == 0) {
                day = "1";
                CldSetting.put("day", "1");
                accreditTimeList.notifyDataChanged();
                returnUpPage(day, "Y8");
            } else if (groupPosition == 1) {
                day = "3";
                CldSetting.put("day", "3");
                accreditTimeList.notifyDataChanged();
                returnUpPage(day, "Y8");
            } else if (groupPosition == 2) {
                day = "7";
                CldSetting.put("day", "7");
                accreditTimeList.notifyDataChanged();
                returnUpPage(day, "Y8");
            } else {
                day = "2";
                CldSetting.put("day", "2");
                accreditTimeList.notifyDataChanged();
                returnUpPage(day, "Y8");
            }
        }

    }

    /**
     * 按钮点击事件
     */
    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget ctrl) {
            // The back button shares the hardware back-key logic; the use button submits the
            // selected duration to the service.
            switch (ctrl.getId()) {
            case WIDGET_ID_BTN_BACK:
                if (!CldKAccountUtil.getInstance().isLogined()) {
                    returnCurrentPage(ACCREDIT_DETAIL_RESULT_MODE);
                } else {
                    String day = CldSetting.getString("day");
                    returnUpPage(day, "Y6");
                }
                break;

            case WIDGET_ID_BTN_USE:
                alertAccreditTime();
                break;

            default:
                break;
            }
        }

    }

}
