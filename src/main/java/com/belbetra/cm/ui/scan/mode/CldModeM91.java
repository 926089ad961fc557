/*
 * Shows a confirmation screen for logging in by QR code, using the scanned text read from the
 * intent extra. On confirm, it takes the "p" parameter from that text with URLAnalysis and passes
 * it, along with mHandler, to CldKAccountUtil.loginByQRCode. The login result codes come back to
 * UIHandler, which maps them to toasts or screen changes. Code 4 switches the screen into a
 * re-scan state, in which confirm reopens the CldModeM9 scanner and leaves this mode. initData
 * runs first in onInit, so QrData and mHandler are set before any click.
 */
package com.belbetra.cm.ui.scan.mode;

import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.scan.util.BaseUIHandler;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.nv.h.R;
import com.belbetra.ols.tools.URLAnalysis;

/**
 * process scan login
 * 
 */
public class CldModeM91 extends BaseHFModeFragment {
    /**
     * Key of the intent extra that holds the scanned text read in initData.
     */
    public static final String EXTRA_QR_DATA = "QrData";

    /**
     * Ids that initControls binds to the layout names; the click listener switches on them.
     */
    private static final int WIDGET_ID_BTN_BACK = 1;
    private static final int WIDGET_ID_BTN_LOGIN = 2;
    private static final int WIDGET_ID_BTN_CANCEL = 3;

    private HFButtonWidget confirmBtn;
    private HFButtonWidget cancelBtn;
    private HFLabelWidget loginErrorLabel;
    private HFBaseWidget.HFOnWidgetClickInterface mListener;
    private String QrData;
    /**
     * Set only by onQRCodeUsed; it turns the confirm button from login into reopening the scanner.
     */
    private boolean isReScan;
    private UIHandler mHandler;

    @Override
    protected String getModeName() {
        return "M91.lay";
    }

    @Override
    protected boolean onInit() {
        initData();
        initLayers();
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        mListener = new HFBaseWidget.HFOnWidgetClickInterface() {

            @Override
            public void onClick(HFBaseWidget widget) {
                switch (widget.getId()) {
                    case WIDGET_ID_BTN_BACK:
                    case WIDGET_ID_BTN_CANCEL:
                        HFModesManager.returnMode();
                        break;
                    case WIDGET_ID_BTN_LOGIN:
                        // In the re-scan state, a new scanner activity is started and this mode is
                        // closed, so returning from the scanner does not land here.
                        if (isReScan) {
                            startActivity(new Intent(getContext(), CldModeM9.class));
                            HFModesManager.returnMode();
                        } else {
                            URLAnalysis urlAnalysis = new URLAnalysis();
                            urlAnalysis.analysis(QrData);
                            // The "p" parameter of the scanned URL is the value handed to the
                            // login call.
                            String guid = urlAnalysis.getParam("p");
                            CldProgress.showProgress(R.string.scan_result_loging);
                            CldKAccountUtil.getInstance().loginByQRCode(mHandler, guid);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
        bindControl(WIDGET_ID_BTN_LOGIN, "btnConfirm", mListener);
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", mListener);
        loginErrorLabel = (HFLabelWidget) findWidgetByName("lblFailure");
        loginErrorLabel.setVisible(false);
        confirmBtn = getButton(WIDGET_ID_BTN_LOGIN);
        cancelBtn = getButton(WIDGET_ID_BTN_CANCEL);
        return false;
    }

    private void initData() {
        QrData = getIntent().getStringExtra(EXTRA_QR_DATA);
        mHandler = new UIHandler(this);
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * Puts the screen into the re-scan state: confirm is relabelled, the failure label is shown
     * and cancel is hidden, so the only ways out are re-scanning or back.
     */
    private void onQRCodeUsed() {
        isReScan = true;
        confirmBtn.setText(getText(R.string.scan_rescan_QR_code));
        loginErrorLabel.setVisible(true);
        cancelBtn.setVisible(false);
    }

    private void showToast(int strId) {
        Toast.makeText(getContext(), strId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps login result codes 1 to 7 to toasts. Code 2 also leaves the mode, code 4 switches to
     * the re-scan state, and any other code is ignored.
     */
    static class UIHandler extends BaseUIHandler<CldModeM91> {

        protected UIHandler(CldModeM91 target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final CldModeM91 instance = get();
            if (instance == null) {
                return;
            }
            // Closes the progress that was opened on the login click, but only once the fragment
            // is known to still exist.
            CldProgress.cancelProgress();
            switch (msg.what) {
                case 1:
                    instance.showToast(R.string.scan_result_timeout);
                    break;
                case 2: // QR code login success
                    instance.showToast(R.string.scan_result_verify_success);
                    HFModesManager.returnMode();
                    break;
                case 3:
                    instance.showToast(R.string.scan_result_verify_failure);
                    break;
                case 4:
                    instance.onQRCodeUsed();
                    break;
                case 5:
                    instance.showToast(R.string.common_network_abnormal);
                    break;
                case 6:
                    instance.showToast(R.string.scan_result_relogined);
                    break;
                case 7:
                    instance.showToast(R.string.scan_result_invalid);
                    break;
                default:
                    break;
            }
        }
    }
}
