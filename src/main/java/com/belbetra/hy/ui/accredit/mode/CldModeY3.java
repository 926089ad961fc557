/*
 * Y3 notice page with a back button and a read button. Pressing read gives the button the
 * accredit_state_bg background, sets the persisted KEY_ACCREDITQUERYCAR flag to true and, if the
 * user is logged in, opens Y5 when the flag was still false. The back button and a released
 * hardware back key follow the same route: a logged-in user goes to Y5 when the flag is true and
 * to "M" otherwise, and a logged-out user is sent through the login flow in returnCurrentPage.
 */
package com.belbetra.hy.ui.accredit.mode;

import android.view.KeyEvent;
import android.widget.Button;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.nv.h.R;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPWidgetEvent;

/**
 * 授权查车，授权查车温馨提示页面(Y3)
 */
public class CldModeY3 extends BaseHFModeFragment {
    /**
     * Widget ids passed to bindControl, which the click listener's switch matches on.
     */
    private static final int WIDGET_ID_BTN_BACK = 1;
    private static final int WIDGET_ID_BTN_READ = 2;

    private HMIOnCtrlClickListener mListener;

    /**
     * Values passed to returnCurrentPage to choose the action after a successful login.
     */
    private final int CURRENT_MODE = 0;
    private final int ACCREDIT_CHECK_MODE = 1;

    private HFButtonWidget btnRead;

    @Override
    protected String getModeName() {
        return "Y3.lay";
    }

    @Override
    protected boolean onInit() {
        // Widgets are bound and the button state is restored before the base class finishes
        // initialization.
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        mListener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener);
        bindControl(WIDGET_ID_BTN_READ, "btnRead", mListener);
        btnRead = (HFButtonWidget) CldModeUtils.findWidgetById(this,
                WIDGET_ID_BTN_READ);

        setAccreditState();
        return true;
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * Shows the read background when the page is entered with the flag already true, so the read
     * state persists between visits.
     */
    private void setAccreditState() {
        boolean getAccreditStr = CldSetting
                .getBoolean(CldAccreditQueryCarUtil.KEY_ACCREDITQUERYCAR);
        if (getAccreditStr) {
            ((Button) btnRead.getObject())
                    .setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.accredit_state_bg));
        }
    }

    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // 按键事件
        if (event.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                // 返回键抬起
                if (event.eventSubtype == 2) {
                    boolean isLogined = CldKAccountUtil.getInstance()
                            .isLogined();
                    if (isLogined) {
                        boolean isAccridit = CldSetting
                                .getBoolean(CldAccreditQueryCarUtil.KEY_ACCREDITQUERYCAR);
                        if (isAccridit) {
                            HFModesManager.returnToMode("Y5");
                        } else {
                            HFModesManager.returnToMode("M");
                        }
                    } else {
                        returnCurrentPage(CURRENT_MODE);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {
            switch (widget.getId()) {
                case WIDGET_ID_BTN_BACK:
                    boolean isLogined = CldKAccountUtil.getInstance()
                            .isLogined();
                    if (isLogined) {
                        boolean isAccridit = CldSetting
                                .getBoolean(CldAccreditQueryCarUtil.KEY_ACCREDITQUERYCAR);
                        if (isAccridit) {
                            HFModesManager.returnToMode("Y5");
                        } else {
                            HFModesManager.returnToMode("M");
                        }
                    } else {
                        returnCurrentPage(CURRENT_MODE);
                    }
                    break;
                case WIDGET_ID_BTN_READ:
                    ((Button) btnRead.getObject())
                            .setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.accredit_state_bg));

                    boolean isLoginedRead = CldKAccountUtil.getInstance()
                            .isLogined();
                    if (isLoginedRead) {
                        boolean accreditQueryCar = CldSetting
                                .getBoolean(CldAccreditQueryCarUtil.KEY_ACCREDITQUERYCAR);
                        // If the flag is already true, a logged-in user stays on Y3.
                        if (!accreditQueryCar) {
                            HFModesManager.createMode(CldModeY5.class);
                        }
                    } else {
                        returnCurrentPage(ACCREDIT_CHECK_MODE);
                    }
                    // Runs after returnCurrentPage has been called at 511, so the value that
                    // method saved is the one from before this click.
                    CldSetting.put(CldAccreditQueryCarUtil.KEY_ACCREDITQUERYCAR, true);
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * 未登录时跳转登录
     * 
     * @param checkstate
     *            0 返回时调用，登录成功后返回上一页；1 点击已读时调用，登录成功后未授权则进入Y5
     */
    private void returnCurrentPage(final int checkstate) {
        // Saved when the login flow starts, because the read click sets the flag to true before
        // the login callback can run.
        final boolean accreditQueryCarBefore = CldSetting
                .getBoolean(CldAccreditQueryCarUtil.KEY_ACCREDITQUERYCAR);

        CldMoreUtil.clickUserCenter(new CldKAccountUtil.ICldLoginModeListener() {
            @Override
            public void onLoginResult(int result) {
                // 0 表示登录成功
                if (result == 0) {
                    // The back path returns to the previous page. The read path opens Y5 only if
                    // the flag was false when login started.
                    if (checkstate == CURRENT_MODE) {
                        HFModesManager.returnMode();
                    } else {
                        if (!accreditQueryCarBefore) {
                            HFModesManager.createMode(CldModeY5.class);
                        }
                    }
                }
            }

            @Override
            public void onReturnResult() {
                // Leaving login without a result returns to mode "M" for both back and read.
                HFModesManager.returnToMode("M");
            }
        });
    }

}
