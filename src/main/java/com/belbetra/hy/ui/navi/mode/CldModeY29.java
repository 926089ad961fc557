/*
 * Shows a popup describing one traffic limit passed in through the launching intent, and lets the
 * driver close it or route around the limit. onInit sets up the layers and controls, installs the
 * message listener, then schedules an auto-dismiss message. The avoid button goes through doAvoid,
 * whose asynchronous callback only posts a success, limit or failure message. HMIOnMessageListener
 * turns those messages into toasts, progress cancellation, limit-manager renewal and a return to
 * the previous mode. When an enterprise route is active the driver must confirm first, and a
 * successful avoid ends that route.
 */
package com.belbetra.hy.ui.navi.mode;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldAvoidBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.hy.intent.CustomIntent;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.hy.util.guide.EnterPriseGuideUploader;
import com.belbetra.hy.util.route.CldHyRouteUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.hy.company.CldWayBillRoute;
import com.belbetra.nv.hy.limit.CldLimitInfoBean;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.hy.limit.CldLimitOrigin;
import com.belbetra.nv.route.listener.IAvoidRoadListner;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;

public class CldModeY29 extends BaseHFModeFragment {
    /**
     * Set from the intent in initControls and read again by doAvoid, so the avoid button only
     * works once initControls has run.
     */
    CldLimitInfoBean limitInfo;
    CustomIntent intent;

    final int WIDGET_ID_IMG_LIMIT_PIC = 1;
    final int WIDGET_ID_LBL_LIMIT_DESC = 2;
    final int WIDGET_ID_LBL_LIMIT_TIME = 3;
    final int WIDGET_ID_LBL_LIMIT_ROAD = 4;
    final int WIDGET_ID_LBL_LIMIT_DISTANCE = 5;
    final int WIDGET_ID_LBL_LIMIT_FROM = 6;
    final int WIDGET_ID_BTN_CLOSE = 7;
    final int WIDGET_ID_BTN_AVOID = 8;
    final int WIDGET_ID_IMG_LIMIT_ENTERPRISE = 9;
    final int WIDGET_ID_IMG_ASHES = 10;

    /**
     * Eight seconds in milliseconds, the delay before MSG_ID_LIMIT_AUTO_DISAPPEAR closes the popup
     * if nothing else has.
     */
    private final int STANDBY_TIME = 8 * 1000;

    @Override
    protected String getModeName() {
        return "Y29.lay";
    }

    @Override
    protected boolean onInit() {
        initLayers();
        initControls();

        // The listener must be installed before the delayed message below can be delivered, or the
        // auto-dismiss would go unhandled.
        setOnMessageListener(new HMIOnMessageListener());
        // close this popup automatically after the standby time
        sendMessageDelayed(null, CldModeUtils.CLDMessageId.MSG_ID_LIMIT_AUTO_DISAPPEAR, null, null, STANDBY_TIME);

        return super.onInit();
    }

    /**
     * Shows a progress dialog, builds an avoid bean from limitInfo and starts the asynchronous
     * avoid; each result only posts a message, and every handler for those messages cancels the
     * progress dialog.
     */
    private void doAvoid() {
        CldProgress.showProgress(R.string.mode_t1_avoid);
        final CldAvoidBean avoidBean = CldHyRouteUtil.createAvoidBeanbyLimit(limitInfo);
        CldHyRouteUtil.avoidLimit(avoidBean, new IAvoidRoadListner() {

            @Override
            public void onAvoidSucess() {
                // A successful avoid leaves the enterprise route, so its status is uploaded and
                // the flag cleared; later avoid clicks then skip the confirmation dialog.
                if (CldWayBillRoute.isEnterpriseRouteActive) {
                    EnterPriseGuideUploader.uploadGuideStaus(0); // 司机退途规划
                    CldWayBillRoute.isEnterpriseRouteActive = false;
                }
                // Inserted at index 0 of the shared avoid list, so the newest avoidance comes
                // first.
                CldDriveRouteUtil.getAvoidBeanLst().add(0, avoidBean);
                sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_SUCCEED);
            }

            @Override
            public void onAvoidFail(int nErrorID) {
                CldLog.d("T1", "error code = " + nErrorID);
                // Error -2 gets its own message, whose handler shows a limit-specific toast and
                // renews the limit manager; every other code gets the generic failure message.
                if (nErrorID == -2) {
                    sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_LIMIT);
                } else {
                    sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_FAILED);
                }
            }
        });
    }

    @Override
    protected boolean initControls() {
        // 获取参数
        intent = (CustomIntent) getIntent();
        // The intent must carry a CldLimitInfoBean in customObj; any other object fails this cast,
        // and a null one fails on the next line.
        limitInfo = (CldLimitInfoBean) intent.customObj;
        String enterpriseName = null;
        Bundle b = limitInfo.data;
        // Without a data bundle enterpriseName stays null, and that null is later set as the text
        // of the source label.
        if (b != null) {
            String enterpriseId = b.getString("enterpriseId");
            enterpriseName = CldKDeliveryAPI.getInstance().getCorpNameById(enterpriseId);
        }
        // 绑定事件
        setListener(new HFBaseWidget.HFOnWidgetClickInterface() {

            @Override
            public void onClick(HFBaseWidget widget) {
                switch (widget.getId()) {
                case WIDGET_ID_BTN_CLOSE: {
                    HFModesManager.returnMode();
                    break;
                }

                case WIDGET_ID_BTN_AVOID: {
                    // 企业路线导航 提示
                    if (CldWayBillRoute.isEnterpriseRouteActive) {
                        // Only the enterprise-route path asks for confirmation and checks the
                        // network before avoiding; the other path calls doAvoid directly.
                        CldPromptDialog.createPromptDialog(getContext(), "回避将不使用企业路线导航？", "回避后将偏离企业路线", "确认",
                                "取消", true, new CldPromptDialog.PromptDialogListener() {

                                    @Override
                                    public void onSure() {
                                        if (CldPhoneNet.isNetConnected()) {
                                            Toast.makeText(getContext(), "正在回避", Toast.LENGTH_SHORT).show();
                                            doAvoid();
                                        } else {
                                            CldModeUtils.showToast("网络不给力，请检查网络连接");
                                        }
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else {
                        doAvoid();
                    }
                    break;
                }

                // Tapping the ashes image closes the popup exactly like the close button.
                case WIDGET_ID_IMG_ASHES: {
                    HFModesManager.returnMode();
                    break;
                }
                default:
                    break;
                }
            }
        });

        // 绑定控件
        bindControl(WIDGET_ID_IMG_LIMIT_PIC, "imgRestrictions");
        bindControl(WIDGET_ID_LBL_LIMIT_DESC, "lblName");
        bindControl(WIDGET_ID_LBL_LIMIT_TIME, "lblTime");
        bindControl(WIDGET_ID_LBL_LIMIT_ROAD, "lblArea");
        bindControl(WIDGET_ID_LBL_LIMIT_DISTANCE, "lblDistance");
        bindControl(WIDGET_ID_LBL_LIMIT_FROM, "lblFrom");
        bindControl(WIDGET_ID_BTN_CLOSE, "btnClose");
        bindControl(WIDGET_ID_BTN_AVOID, "btnAvoid");
        // The enterprise image is bound with a flag that is true only when the limit's origin is
        // ENTERPRISE.
        bindControl(WIDGET_ID_IMG_LIMIT_ENTERPRISE, "imgEnterprise", null, limitInfo.origin == CldLimitOrigin.ENTERPRISE,
                true);
        bindControl(WIDGET_ID_IMG_ASHES, "imgAshes");

        // 设置显示数据

        String[] desc;
        HFLabelWidget descLbl = getLabel(WIDGET_ID_LBL_LIMIT_DESC);
        HFLabelWidget fromLbl = getLabel(WIDGET_ID_LBL_LIMIT_FROM);

        // limit type 5 carries a separate time description
        boolean showLimitTime = ((limitInfo.limitType[0] == 5));
        desc = CldLimitUtils.parseDesc(limitInfo);
        // The description label is used only for type 5 with at least two parsed parts, where
        // desc[0] is the description and desc[1] the time. Otherwise the description label is
        // hidden and desc[0] goes to the time label; for example, type 5 with a single part hides
        // the description. limitType and desc must both be non-empty here.
        showLimitTime = showLimitTime && (desc.length > 1);
        if (showLimitTime) {
            descLbl.setText(desc[0]);
            dealTimeLbl(desc[1]);
        } else {
            descLbl.setVisible(false);
            dealTimeLbl(desc[0]);
        }

        HFLabelWidget roadLbl = getLabel(WIDGET_ID_LBL_LIMIT_ROAD);
        roadLbl.setText(limitInfo.roadName);

        HFLabelWidget disLbl = getLabel(WIDGET_ID_LBL_LIMIT_DISTANCE);
        // For example, disToCar 800 shows as "距您800米".
        disLbl.setText("距您" + formateDis(limitInfo.disToCar));
        fromLbl.setText(enterpriseName);

        int imgId = CldLimitUtils.getLimitIcon(limitInfo.limitType[0], 3);
        CldModeUtils.setWidgetDrawable(getImage(WIDGET_ID_IMG_LIMIT_PIC), imgId);

        return false;
    }

    /**
     * Picks a font size with getApproPrateSize and applies it in scaled pixels. It then sets the
     * text and allows up to two lines, so text that is still too wide wraps instead of being cut.
     */
    private void dealTimeLbl(String mTime) {
        HFLabelWidget timeLbl = getLabel(WIDGET_ID_LBL_LIMIT_TIME);
        if (timeLbl != null) {
            // 文字长度需要自适应大小错位
            int mSize = getApproPrateSize(timeLbl, mTime);
            ((TextView) timeLbl.getObject()).setTextSize(TypedValue.COMPLEX_UNIT_PX, CldModeUtils.getScaleX(mSize));
            Paint mPaint = (((TextView) timeLbl.getObject()).getPaint());
            // 获取文字若显示需要的长度
            float mNeddWidth = mPaint.measureText(mTime);
            timeLbl.setText(mTime);
            ((TextView) timeLbl.getObject()).setSingleLine(false); // 必须置为false，否则maxlines设置无效
            ((TextView) timeLbl.getObject()).setMaxLines(2);
        }

    }

    // 获取合适的中文限行时间内容大小
    private int getApproPrateSize(HFLabelWidget timeLbl, String itemContent) {

        // Portrait uses sizes 24 to 30, landscape 28 to 34.
        int mMaxSize, mMinSize;

        if (CldModeUtils.isPortraitScreen()) {
            mMaxSize = 30;
        } else {
            mMaxSize = 34;
        }
        if (CldModeUtils.isPortraitScreen()) {
            mMinSize = 24;
        } else {
            mMinSize = 28;
        }
        int mApproPrateSize = mMinSize;
        // Tries sizes from the largest down and stops at the first whose measured width is
        // strictly less than the label width. If none fits, the minimum is returned without being
        // tested; in landscape that means trying 34 to 29 and falling back to 28. Each trial
        // changes the TextView's text size, so the caller must set the chosen size afterwards.
        for (int i = mMaxSize; i > mMinSize; i--) {
            ((TextView) timeLbl.getObject()).setTextSize(TypedValue.COMPLEX_UNIT_PX, CldModeUtils.getScaleX(i));
            Paint mPaint = (((TextView) timeLbl.getObject()).getPaint());
            float mNeddWidth = mPaint.measureText(itemContent);
            if (mNeddWidth < timeLbl.getBound().getWidth()) {
                mApproPrateSize = i;
                break;
            }
        }
        return mApproPrateSize;
    }

    public static String formateDis(int meter) {
        int kmNum;
        int mNum;
        kmNum = meter / 1000;
        mNum = meter % 1000;
        String disStr = null;
        // Ten kilometres or more shows whole kilometres, e.g. 12345 gives "12公里". From 1000 to
        // 9999 metres the text comes from CldDataFromat.m2Km. Below 1000 it shows metres, e.g. 800
        // gives "800米". A negative input also takes the metre branch, e.g. -1500 gives "-500米".
        if (kmNum >= 10) {
            disStr = String.format(kmNum + "公里");
        } else if (kmNum > 0 && kmNum < 10) {
            disStr = String.format(CldDataFromat.m2Km(meter, 1) + "公里");
        } else {
            disStr = String.format(mNum + "米");
        }
        // Every ".0" substring is removed, so a kilometre text of "3.0公里" becomes "3公里".
        disStr = disStr.replace(".0", "");

        return disStr;
    }

    @Override
    protected boolean initLayers() {
        // Only portrait hides layPopUp1, and only if a layer by that name exists; landscape keeps
        // every layer.
        if (CldModeUtils.isPortraitScreen()) {
            HFLayerWidget layTemp = CldModeUtils.findLayerByName(this, "layPopUp1");
            if (layTemp != null) {
                layTemp.setVisible(false);
            }
        }
        return false;
    }

    /** 消息处理 **/
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msgObj) {
            switch (msgObj.what) {
            // The auto-dismiss asks for a map update before returning, so the map is redrawn after
            // the popup goes away.
            case CldModeUtils.CLDMessageId.MSG_ID_LIMIT_AUTO_DISAPPEAR: {
                sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE);
                HFModesManager.returnMode();
                break;
            }

            // The popup stays open here; only the progress dialog is closed and the limits are
            // renewed.
            case CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_LIMIT: {
                Toast.makeText(getContext(), R.string.mode_t1_toast_avoid_limit, Toast.LENGTH_SHORT).show();
                CldProgress.cancelProgress();
                CldLimitManager.getInstance().reNew();
                break;
            }

            // On success the limits are renewed and the map updated before returning, so the bar
            // and map reflect the new route.
            case CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_SUCCEED: {
                CldProgress.cancelProgress();
                CldLimitManager.getInstance().reNew();
                sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE);
                HFModesManager.returnMode();
                break;
            }

            // Failure keeps the popup open and leaves the limit manager untouched.
            case CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_FAILED: {
                Toast.makeText(getContext(), R.string.mode_t1_toast_avoid_failed, Toast.LENGTH_SHORT).show();
                CldProgress.cancelProgress();
                break;
            }
            default:
                break;
            }
        }
    }

}
