/*
 * Drives the favorites screen's point and route tabs, switching to CldModeM4 or CldModeM461 once
 * the chosen tab has entries and otherwise showing a no-collection label. isAdress, read from the
 * intent, picks the starting tab, and curLay tracks the current one. The tab buttons show counts
 * from FavoriteManager and FavoriteRouteManager. The cloud button and a session-invalid message
 * start a sync behind a progress dialog, which mOnSyncListener closes. Back, from the left button
 * or the back key, returns one mode only when both points and routes exist, and otherwise jumps to
 * mode "M".
 */
package com.belbetra.cm.ui.favorites.mode;

import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.nv.favorites.CldFavorites;
import com.belbetra.nv.favorites.CldFavoritesSync;
import com.belbetra.nv.favorites.OnSyncListener;
import com.belbetra.nv.favorites.SyncError;
import com.belbetra.nv.h.R;

import hmi.packages.HPWidgetEvent;

public class CldModeM46 extends BaseHFModeFragment {


    /**
     * Ids given to bindControl and matched in HMIONCtrlClickListener and getButton or getLabel.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_BTN_POINT = 2;
    private final int WIDGET_ID_BTN_LINE = 3;
    private final int WIDGET_ID_BTN_CLOUD = 4;
    private final int WIDGET_ID_IMAPAGE = 5;
    private final int WIDHET_ID_NOCOLLECTION = 6;

    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
    private HFLabelWidget lblNoCollection;
    private HFButtonWidget btnPoint;
    private HFButtonWidget btnline;
    /**
     * 0 means the point tab and 1 the route tab, switched by the point and line buttons.
     */
    private int curLay = 0;
    /**
     * Defaults to the point tab and is overwritten in onInit from the "isAdress" intent extra.
     */
    private boolean isAdress = true;
    /**
     * The sync scope the cloud button passes to manualSync after a successful login.
     */
    private CldFavorites.SynchType mSynchType = CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE;
    /**
     * Registered with CldFavoritesSync in onInit. Every sync result dismisses the progress dialog
     * and hands the error to syncPromty.
     */
    OnSyncListener mOnSyncListener = new OnSyncListener() {
        @Override
        public void onSync(SyncError mSyncError) {
            CldProgress.cancelProgress();
            CldFavoritesUtil.syncPromty(mSyncError);
        }
    };

    @Override
    protected boolean onInit() {
        // Read before initControls, which picks the selected tab and label text from it.
        isAdress = this.getIntent().getBooleanExtra("isAdress", true);
        initControls();
        CldFavoritesSync.getInstance().setOnSyncListener(mOnSyncListener);
        // 设置消息监听
        setOnMessageListener(new HMIOnMessageListener());
        return super.onInit();
    }

    /**
     * 定义HMIOnMessageListener类，消息监听
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msgObj) {
            switch (msgObj.what) {
                // sync login state
                case CldModeUtils.CLDMessageId.MSG_ID_SESSION_INVAILD:
                    // Syncs through CldFavoritesUtil with a login callback. Login code 0 returns
                    // to M46 and syncs again with no callback, and onReturnResult backs out one
                    // mode.
                    showProgress("正在同步");
                    CldFavoritesUtil.sync(false, CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE, new CldKAccountUtil.ICldLoginModeListener() {
                        @Override
                        public void onLoginResult(int errCode) {
                            if (errCode == 0) {
                                HFModesManager.returnToMode("M46");
                                showProgress("正在同步");
                                CldFavoritesUtil.sync(false, CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE, null);
                            }
                        }

                        @Override
                        public void onReturnResult() {
                            HFModesManager.returnMode();
                        }
                    });
                    break;
                // collection changed
                case CldModeUtils.CLDMessageId.MSG_ID_UPDATE_FAVORITE:
                    // On a favorites change, if the current tab now has entries, this mode
                    // finishes and the list mode opens. Otherwise the counts and selection are
                    // refreshed in place.
                    if (isAdress) {
                        if (curLay == 1) {
                            curLay = 0;
                        }
                        if (FavoriteManager.getInstance().getAllFavPoisCount() > 0) {
                            finish();
                            HFModesManager.createMode(CldModeM4.class);
                        } else {
                            // The label is the resource string followed by the count in brackets,
                            // for example "(0)" when empty.
                            btnPoint.setText(getString(R.string.collection_adress) + "("
                                    + FavoriteManager.getInstance().getAllFavPoisCount() + ")");
                            btnline.setText(getString(R.string.collection_route) + "("
                                    + FavoriteRouteManager.getInstance().getRouteCount() + ")");
                            lblNoCollection.setText("您还没有收藏的地点");
                            btnPoint.setSelected(true);
                            btnline.setSelected(false);
                        }
                    } else {
                        // The route branch checks getRouteList().size(), while the button label
                        // uses getRouteCount().
                        if (curLay == 1) {
                            curLay = 1;
                        }
                        if (FavoriteRouteManager.getInstance().getRouteList().size() > 0) {
                            finish();
                            HFModesManager.createMode(CldModeM461.class);
                        } else {
                            btnPoint.setText(getString(R.string.collection_adress) + "("
                                    + FavoriteManager.getInstance().getAllFavPoisCount() + ")");
                            btnline.setText(getString(R.string.collection_route) + "("
                                    + FavoriteRouteManager.getInstance().getRouteCount() + ")");
                            btnPoint.setSelected(false);
                            btnline.setSelected(true);
                            lblNoCollection.setText("您还没有收藏的路线");
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected String getModeName() {
        return "M46.lay";
    }

    /**
     * 定义HMIONCtrlClickListener类，view点击监听事件
     */
    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget widget) {

            int wid = widget.getId();

            switch (wid) {
                case WIDGET_ID_BTN_LEFT:
                    // Both lists must be non-empty to pop one mode. For example, 3 points and 0
                    // routes jumps to mode "M" instead.
                    if (FavoriteManager.getInstance().getAllFavPoisCount() > 0 && FavoriteRouteManager.getInstance().getRouteList().size() > 0) {
                        HFModesManager.returnMode();
                    } else {
                        HFModesManager.returnToMode("M");
                    }

                    break;
                case WIDGET_ID_BTN_POINT:
                    // Switches tracking to the point tab. CldModeM4 is created without finishing
                    // this mode, unlike the message handler.
                    if (curLay == 1) {
                        curLay = 0;
                        isAdress = true;
                    }
                    if (FavoriteManager.getInstance().getAllFavPoisCount() > 0) {
                        HFModesManager.createMode(CldModeM4.class);
                    } else {
                        lblNoCollection.setText("您还没有收藏的地点");
                        btnPoint.setSelected(true);
                        btnline.setSelected(false);
                    }
                    break;
                // Switches tracking to the route tab and opens CldModeM461 only if routes exist.
                // Otherwise it selects and bolds the line button.
                case WIDGET_ID_BTN_LINE:
                    if (curLay == 0) {
                        curLay = 1;
                        isAdress = false;
                    }
                    if (FavoriteRouteManager.getInstance().getRouteList().size() > 0) {
                        HFModesManager.createMode(CldModeM461.class);
                    } else {
                        btnPoint.setSelected(false);
                        btnline.setSelected(true);
                        CldRouteUtil.setBold(getButton(WIDGET_ID_BTN_LINE), true);
                        lblNoCollection.setText("您还没有收藏的路线");
                    }
                    break;


                case WIDGET_ID_BTN_CLOUD:
                    // Progress is shown before login or sync starts. A successful login returns to
                    // M46, shows progress again and runs manualSync with mSynchType.
                    showProgress("正在同步");
                    mSynchType = CldFavorites.SynchType.SYNCH_ADDRESS_AND_ROUTE;
                    CldFavoritesUtil.sync(false, mSynchType, new CldKAccountUtil.ICldLoginModeListener() {
                        @Override
                        public void onLoginResult(int errCode) {
                            CldLog.d("bug", "sync return 2");
                            if (errCode == 0) {
                                HFModesManager.returnToMode("M46");
                                showProgress("正在同步");
                                CldFavoritesSync.getInstance().manualSync(mSynchType);
                            }
                        }

                        @Override
                        public void onReturnResult() {
                            HFModesManager.returnMode();
                        }
                    });

                    break;
            }
        }


    }

    @Override
    protected boolean initControls() {
        // The label is bound with a null listener, so it only displays text.
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener, true, true);
        bindControl(WIDGET_ID_BTN_POINT, "btnPoint", mClickListener, true, true);
        bindControl(WIDGET_ID_BTN_CLOUD, "btnCloud", mClickListener, true, true);
        bindControl(WIDGET_ID_BTN_LINE, "btnLine", mClickListener, true, true);
        bindControl(WIDHET_ID_NOCOLLECTION, "lblNoCollection", null, true, true);
        lblNoCollection = getLabel(WIDHET_ID_NOCOLLECTION);
        btnPoint = getButton(WIDGET_ID_BTN_POINT);
        // The point button is selected and bolded before the branch below, which also bolds the
        // line button when isAdress is false.
        btnPoint.setSelected(true);
        CldRouteUtil.setBold(getButton(WIDGET_ID_BTN_POINT), true);
        btnline = getButton(WIDGET_ID_BTN_LINE);


        // Both buttons show their counts at startup, whichever tab is selected.
        btnPoint.setText(getString(R.string.collection_adress) + "("
                + FavoriteManager.getInstance().getAllFavPoisCount() + ")");
        btnline.setText(getString(R.string.collection_route) + "("
                + FavoriteRouteManager.getInstance().getRouteCount() + ")");
        if (isAdress) {
            lblNoCollection.setText("您还没有收藏的地点");
            btnPoint.setSelected(true);
            btnline.setSelected(false);
            btnPoint.setSelected(true);
            CldRouteUtil.setBold(getButton(WIDGET_ID_BTN_POINT), true);
        } else {
            lblNoCollection.setText("您还没有收藏的路线");
            btnPoint.setSelected(false);
            btnline.setSelected(true);
            btnline.setSelected(true);
            CldRouteUtil.setBold(getButton(WIDGET_ID_BTN_LINE), true);
        }
        return true;
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    /**
     * The progress dialog's cancel callback does nothing, and only mOnSyncListener dismisses it.
     */
    private void showProgress(String msgStr) {
        CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {
            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    protected boolean onMessageProc(
            HPWidgetEvent.HPWidgetEventArgument pWidgetMsgParam) {
        // Only the back key with eventSubtype 2 is consumed. Every other key or event falls
        // through to the base class.
        int eventType = pWidgetMsgParam.eventType;
        switch (eventType) {
            // key event
            case 1:
                HPWidgetEvent.HPWidgetKeyArgument keyEvent = pWidgetMsgParam.getKeyEventArgs();
                int keyCode = keyEvent.keyCode;
                int keyStatus = pWidgetMsgParam.eventSubtype;
                // back key
                if (keyCode == KeyEvent.KEYCODE_BACK && keyStatus == 2) {
                    // Uses the same rule as the left button: both lists non-empty pops one mode,
                    // and otherwise it jumps to mode "M".
                    if (FavoriteManager.getInstance()
                            .getAllFavPoisCount() > 0
                            && FavoriteRouteManager.getInstance()
                            .getRouteList().size() > 0) {
                        HFModesManager.returnMode();
                        return true;
                    } else {
                        HFModesManager.returnToMode("M");
                        return true;
                    }
                }
                break;
        }
        return super.onMessageProc(pWidgetMsgParam);
    }

    @Override
    protected boolean onReEnter() {
        // When isAdress is true a curLay of 1 is reset to 0, and otherwise curLay keeps its value.
        if (isAdress) {
            if (curLay == 1) {
                curLay = 0;
            }
        } else {
            if (curLay == 1) {
                curLay = 1;
            }
        }
        return super.onReEnter();
    }

}
