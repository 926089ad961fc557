/*
 * Runs the route screen. It binds six buttons to one click listener, shows the first two stored
 * frequent places as home and company shortcuts, and starts route planning to whichever one is
 * set. When home or company is empty, a click opens a place picker. The picked point comes back
 * through OnPoiSelectedListner, which saves it in OffenUsedManager at the slot held in operateType
 * and then redraws the screen through initHome. HMIOnMessageListener handles route-planning
 * progress messages, and onInit must run initLayers before initControls because the listener bound
 * to the widgets is created there.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.favorites.mode.CldModeM4A;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.setting.CldComAddressUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.OffenUsedManager;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPWidgetEvent;

import java.util.List;

/**
 * 路线页：回家、去公司、常用地点、历史记录、K友指路入口
 */
public class CldModeR4 extends BaseHFModeFragment implements CldProgress.CldProgressListener {

    /**
     * Widget ids passed to bindControl. The click listener switches on widget.getId(), so each
     * value must stay distinct and match the id it was bound with.
     */
    private final int              WIDGET_ID_BTN_POINT         = 1;
    private final int              WIDGET_ID_BTN_HOME          = 2;
    private final int              WIDGET_ID_BTN_COMPANY       = 3;
    private final int              WIDGET_ID_BTN_COMMONPLACE   = 4;
    private final int              WIDGET_ID_BTN_HISTORY       = 5;
    private final int              WIDGET_ID_BTN_KFRIENDS      = 6;

    private HFButtonWidget btnHome;
    private HFButtonWidget btnCompany;
    /**
     * Hint labels shown only while the matching home or company slot has no display name. initHome
     * shows or hides them in pairs.
     */
    private HFLabelWidget lblHome;
    private HFLabelWidget lblSet;
    private HFLabelWidget lblSet1;
    private HFLabelWidget lblCompany;

    private Resources       mReources;
    /**
     * Slot index kept as a string: "0" for home and "1" for company. It is set on each home or
     * company click and parsed later when a picked place is saved. It stays null until one of
     * those two buttons has been clicked.
     */
    private String          operateType;
    /**
     * Created in initLayers and handed to every bindControl call, so it is null until initLayers
     * has run.
     */
    private HMIONCtrlClickListener mClickListener = null;
    /**
     * Copies of the first two entries from OffenUsedManager, rebuilt by initHome. An empty
     * displayName marks a slot as unset.
     */
    private FavoritePoiInfo home_pOffenUsed;
    private FavoritePoiInfo commpany_OffenUsed;
    private HFButtonWidget btnKFriends;
    private HFButtonWidget btnCommonPlace;

    /**
     * Limit passed to getAllOffenUsedInfos when home and company are loaded.
     */
    private int maxCount = 5;

    @Override
    protected String getModeName() {
        return "R4.lay";
    }

    /**
     * Order matters here. initData fetches the resources used by the click handler, initLayers
     * creates mClickListener, and only then does initControls bind the widgets to that listener.
     */
    @Override
    protected boolean onInit() {
        initData();
        initLayers();
        initControls();
        setOnMessageListener(new HMIOnMessageListener());
        return super.onInit();
    }

    @Override
    protected boolean initControls() {

        // The shared controls are bound first with the same listener. onClick offers every click
        // to onCommClickLandHandler before running its own switch.
        CldModeUtils.initCommonLandControls(getCurrentMode(), mClickListener);

        bindControl(WIDGET_ID_BTN_POINT, "btnPoint", mClickListener);
        bindControl(WIDGET_ID_BTN_HOME, "btnHome", mClickListener);
        bindControl(WIDGET_ID_BTN_COMPANY, "btnCompany", mClickListener);
        bindControl(WIDGET_ID_BTN_COMMONPLACE, "btnCommonPlace", mClickListener);
        bindControl(WIDGET_ID_BTN_HISTORY, "btnHistory", mClickListener);
        bindControl(WIDGET_ID_BTN_KFRIENDS, "btnKFriends", mClickListener);
        // Buttons bound by id are looked up by id; the labels and the remaining buttons are looked
        // up by their layout names.
        btnHome = getButton(WIDGET_ID_BTN_HOME);
        btnCompany = getButton(WIDGET_ID_BTN_COMPANY);

        lblHome = getLabel("lblHome");
        lblSet = getLabel("lblSet");
        lblCompany = getLabel("lblCompany");
        lblSet1 = getLabel("lblSet1");
        btnKFriends = getButton("btnKFriends");
        btnCommonPlace = getButton("btnCommonPlace");

        // Fills the inherited sysEnv field before initHome sets the button texts.
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        initHome();
        return true;
    }

    /**
     * Rebuilds the home and company state from storage each time it runs. Fresh empty
     * FavoritePoiInfo objects are made first, so an empty list leaves both slots unset. A slot
     * with an empty displayName shows its hint labels and a blank button; otherwise the button
     * reads 回家 or 去公司 and the labels are hidden.
     */
    private void initHome() {
        // The bracketed counts come from CldComAddressUtil. onReEnter repeats these two lines so
        // the counts refresh when the screen is shown again.
        btnKFriends.setText("K友指路" + "(" + CldComAddressUtil.initData() + ")");
        btnCommonPlace.setText("常用地点" + "(" + CldComAddressUtil.getadressdata() + ")");
        home_pOffenUsed = new FavoritePoiInfo();
        commpany_OffenUsed = new FavoritePoiInfo();
        List<FavoritePoiInfo> offenusedinfos = OffenUsedManager.getInstance().getAllOffenUsedInfos(maxCount);
        // Whenever the list is non-empty, the body assigns entry 0 to home and entry 1 to company;
        // the loop counter does not pick the entry.
        for (int i = 0; i < offenusedinfos.size(); i++) {
            home_pOffenUsed = offenusedinfos.get(0);
            commpany_OffenUsed = offenusedinfos.get(1);
        }
        // 回家
        if (TextUtils.isEmpty(home_pOffenUsed.displayName)) {
            lblHome.setVisible(true);
            lblSet.setVisible(true);
            btnHome.setText("");
        }
        else {
            btnHome.setText("回家");
            lblSet.setVisible(false);
            lblHome.setVisible(false);
        }
        // 去公司
        if (TextUtils.isEmpty(commpany_OffenUsed.displayName)) {
            lblCompany.setVisible(true);
            lblSet1.setVisible(true);
            btnCompany.setText("");
        }
        else {
            btnCompany.setText("去公司");
            lblCompany.setVisible(false);
            lblSet1.setVisible(false);
        }
    }

    /**
     * Only creates the click listener, then returns false.
     */
    @Override
    protected boolean initLayers() {
        mClickListener = new CldModeR4.HMIONCtrlClickListener();
        return false;
    }

    /**
     * Caches Resources for the onCommClickLandHandler call in the click listener.
     */
    private void initData() {
        mReources = getActivity().getResources();

    }

    /**
     * Writes the place only into slot 0 (home) or slot 1 (company) and skips the write for any
     * other index. initHome still runs in every case, so the screen matches storage.
     */
    private void setOfftenUse(FavoritePoiInfo mHPOffenUsedItem, int exsitIndex, int index) {
        if (index == 0 || index == 1) {
            OffenUsedManager.getInstance().modify(index, mHPOffenUsedItem);
        }
        initHome();
    }

    /**
     * A key event with code 4 and subtype 1 is handled in one of two ways. If a route-plan
     * progress is showing, it cancels both the plan and the progress. Otherwise it returns to mode
     * A0 and still returns false.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        if (event.eventType == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (keyEvent.keyCode == 4 && event.eventSubtype == 1) {
                if (CldProgress.isShowProgress()) {
                    CldDriveRouteUtil.cancleRoutePlan();
                    CldProgress.cancelProgress();

                    // Returning true consumes the event, so the plan is cancelled without leaving
                    // the screen.
                    return true;
                }
                else
                    HFModesManager.returnToMode("A0");
            }
        }

        return false;
    }

    /**
     * One listener serves every widget on this screen. Common controls are handled by
     * onCommClickLandHandler, and the screen's own switch runs only if that call returns false.
     */
    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            if (CldModeUtils.onCommClickLandHandler(CldModeR4.this, widget.getId(), CldNvBaseEnv.getHpSysEnv(),
                                                    mReources, getApplication())) {
                return;
            }
            // Clears any earlier selection callback before a branch below passes a new
            // OnPoiSelectedListner to getPointFromS1H.
            CldPoiSearchUtil.setmPoiSelectedListner(null);
            // Emptiness is worked out again from the cached fields on each click. A null field
            // counts as empty, the same as an empty displayName.
            boolean isHomeEmpty = true;
            if (home_pOffenUsed != null && !TextUtils.isEmpty(home_pOffenUsed.displayName))
                isHomeEmpty = false;
            boolean isCompanyEmpty = true;
            if (commpany_OffenUsed != null && !TextUtils.isEmpty(commpany_OffenUsed.displayName))
                isCompanyEmpty = false;
            switch (widget.getId()) {
                case WIDGET_ID_BTN_POINT:
                    HFModesManager.createMode(CldModeM4A.class);
                    break;
                case WIDGET_ID_BTN_HOME:
                    // Records slot 0, so the place picked next is saved as home when
                    // OnPoiSelectedListner runs.
                    operateType = "0";
                    if (isHomeEmpty) {
                        // Unset home: starts point selection with a callback, then opens
                        // CldModeF34 tagged FromMode=Home.
                        CldModeUtils.getPointFromS1H(getContext(), 5, new OnPoiSelectedListner());
                        Intent intent = new Intent();
                        intent.putExtra("FromMode", "Home");
                        HFModesManager.addMode(intent, CldModeF34.class);
                    }
                    else {
                        // Set home: builds the destination from the stored location. The casts cut
                        // the doubles down to whole numbers, so a longitude of 1163972.9 becomes
                        // 1163972.
                        HPRoutePlanAPI.HPRPPosition mDesPosition = new HPRoutePlanAPI.HPRPPosition();
                        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
                        point.x = (long)home_pOffenUsed.location.longitude;
                        point.y = (long)home_pOffenUsed.location.latitude;
                        mDesPosition.setPoint(point);
                        mDesPosition.uiName = home_pOffenUsed.displayName;
                        // The planning result arrives later as a message handled by
                        // HMIOnMessageListener. The statistics fields are set right after the
                        // request is made.
                        CldDriveRouteUtil.calRoute(mDesPosition);
                        CldNvStatistics.mRoute.EndPOIType = 0;
                        CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_ADDRESS;
                    }
                    break;
                case WIDGET_ID_BTN_COMPANY:
                    // Same flow as home, but with slot 1 and FromMode=Company.
                    operateType = "1";

                    if (isCompanyEmpty) {
                        CldModeUtils.getPointFromS1H(getContext(), 6, new OnPoiSelectedListner());
                        Intent intent = new Intent();
                        intent.putExtra("FromMode", "Company");
                        HFModesManager.addMode(intent, CldModeF34.class);
                    }
                    else {
                        HPRoutePlanAPI.HPRPPosition mDesPosition = new HPRoutePlanAPI.HPRPPosition();
                        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
                        point.x = (long)commpany_OffenUsed.location.longitude;
                        point.y = (long)commpany_OffenUsed.location.latitude;
                        mDesPosition.setPoint(point);
                        mDesPosition.setPoint(point);
                        mDesPosition.uiName = commpany_OffenUsed.displayName;
                        CldDriveRouteUtil.calRoute(mDesPosition);
                        CldNvStatistics.mRoute.EndPOIType = 0;
                        CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_ADDRESS;
                    }
                    break;
                case WIDGET_ID_BTN_COMMONPLACE:
                    // The common-places and history entries both pass a boolean FromMode of true,
                    // unlike the string values used for home and company.
                    Intent intent = new Intent();
                    intent.putExtra("FromMode", true);
                    intent.setClass(getContext(), CldModeR51B.class);
                    HFModesManager.createMode(intent, 0);
                    break;
                case WIDGET_ID_BTN_HISTORY:
                    Intent mintent = new Intent();
                    mintent.putExtra("FromMode", true);
                    mintent.setClass(getContext(), CldModeR51.class);
                    HFModesManager.createMode(mintent, 0);// 跳转到历史记录页面
                    break;
                case WIDGET_ID_BTN_KFRIENDS:
                    HFModesManager.createMode(CldModeR51A.class); // 跳转到朋友指路
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the place chosen after an unset home or company button was clicked. It returns to
     * mode R4 and turns the POI into a FavoritePoiInfo. It then asks OffenUsedManager whether that
     * place already exists, and based on the answer it confirms an overwrite, asks for a new name,
     * or saves the place straight into the slot from operateType.
     */
    protected class OnPoiSelectedListner implements CldPoiSearchUtil.PoiSelectedListner {
        @Override
        public void onPoiselected(PoiSelectedBean poiInfo) {
            HFModesManager.returnToMode("R4");
            if (null != poiInfo) {
                HPRoutePlanAPI.HPRPPosition mReturnRPPoint = new HPRoutePlanAPI.HPRPPosition();
                HPDefine.HPWPoint mReturnPoint = new HPDefine.HPWPoint();
                mReturnPoint.x = poiInfo.getPoiX();
                mReturnPoint.y = poiInfo.getPoiY();
                mReturnRPPoint.uiName = poiInfo.getPoiName();
                mReturnRPPoint.setPoint(mReturnPoint);
                final FavoritePoiInfo in_pOffenUsed = new FavoritePoiInfo();
                // The name fields are filled only for a non-empty POI name; an unnamed POI leaves
                // them unset here.
                if (poiInfo.getPoiName() != null && poiInfo.getPoiName().length() > 0) {
                    in_pOffenUsed.displayName = poiInfo.getPoiName();
                    in_pOffenUsed.name = poiInfo.getPoiName();
                    in_pOffenUsed.address = poiInfo.getDistrictName();
                }
                int index = -1;
                // The location is attached only when both coordinates are positive; otherwise no
                // location is set on in_pOffenUsed here.
                if (poiInfo != null && poiInfo.getPoiX() > 0 && poiInfo.getPoiY() > 0) {
                    LatLng latLng = new LatLng();
                    latLng.longitude = poiInfo.getPoiX();
                    latLng.latitude = poiInfo.getPoiY();
                    in_pOffenUsed.location = latLng;
                }
                // The isExist result picks the branch: 0 or more means a matching entry exists, -2
                // opens the rename dialog, and any other value saves directly.
                index = OffenUsedManager.getInstance().isExist(in_pOffenUsed);
                try {
                    // Parsed before any branch, so a non-numeric operateType skips all three
                    // branches and only logs.
                    final int setIndex = Integer.parseInt(operateType);
                    if (index >= 0) {
                        // Overwrite path. On confirm, the existing entry is deleted before the
                        // place is written to the target slot, and then the home and company
                        // buttons are redrawn.
                        CldPromptDialog.createPromptDialog(getContext(),
                                                           getString(R.string.alreadly_address),
                                                           getString(R.string.countie_tips),
                                                           getString(R.string.countie),
                                                           getString(R.string.cancel),
                                                           new CldPromptDialog.PromptDialogListener() {

                                                               @Override
                                                               public void onSure() {
                                                                   OffenUsedManager.getInstance().delete(in_pOffenUsed);
                                                                   OffenUsedManager.getInstance().modify(setIndex, in_pOffenUsed);
                                                                   initHome();
                                                                   ToastDialog.showToast(getContext(), "设置成功!");
                                                               }

                                                               @Override
                                                               public void onCancel() {
                                                               }
                                                           });
                    }
                    else {
                        if (index == -2) {
                            // Passes the title 该名称已存在 on to notifyaddress, which uses that exact
                            // string to decide whether to clear the selection callback.
                            notifyaddress(in_pOffenUsed, "该名称已存在");
                        }
                        else {
                            // -1 is passed as exsitIndex. The write happens only when setIndex is
                            // 0 or 1.
                            setOfftenUse(in_pOffenUsed, -1, setIndex);
                            ToastDialog.showToast(getContext(), "设置成功!");
                        }
                    }
                }
                catch (NumberFormatException e) {
                    // Only logs; the screen keeps its current home and company state.
                    CldLog.e("NumberFormatException", "error!");
                }
            }
        }
    }

    /**
     * Opens an edit dialog prefilled with the place's current name. On save, nothing changes if
     * the typed text equals the current displayName. Otherwise the name is replaced, the place is
     * written to the slot parsed from operateType, and the screen is redrawn. A modify result of 1
     * also shows 保存成功.
     */
    private void notifyaddress(final FavoritePoiInfo out_pOffenUsed, final String title) {
        String hitString = "请输入地点名";
        CldEditDialog.createEditDialog(getContext(), CldEditDialog.DialogType.CommonAddress, title,
                                       getString(R.string.save), getString(R.string.cancel),
                                       out_pOffenUsed.displayName, hitString,
                                       14,
                                       new CldEditDialog.EditDialogListener() {

                                           @Override
                                           public void onSure(String msg, int position) {
                                               // Calling equals on displayName requires
                                               // out_pOffenUsed to have a non-null name when the
                                               // dialog is confirmed.
                                               if (!out_pOffenUsed.displayName.equals(msg)) {
                                                   out_pOffenUsed.displayName = msg;
                                                   int rt = OffenUsedManager.getInstance().modify(Integer.parseInt(operateType),
                                                                                                  out_pOffenUsed);
                                                   // Compares against the literal title, so the text
                                                   // passed from onPoiselected must stay identical to
                                                   // this string.
                                                   if ("该名称已存在".equals(title)) {
                                                       CldPoiSearchUtil.setmPoiSelectedListner(null);
                                                   }
                                                   if (rt == 1) {
                                                       ToastDialog.showToast(getContext(), "保存成功");
                                                   }
                                                   initHome();
                                               }
                                           }

                                           @Override
                                           public void onCancel() {
                                           }
                                       });
    }

    /**
     * Refreshes the counts and the home and company slots each time the screen is shown again, so
     * they match storage on return.
     */
    @Override
    protected boolean onReEnter() {
        btnKFriends.setText("K友指路" + "(" + CldComAddressUtil.initData() + ")");
        btnCommonPlace.setText("常用地点" + "(" + CldComAddressUtil.getadressdata() + ")");
        initHome();
        return super.onReEnter();
    }

    /**
     * Progress cancel callback from CldProgressListener. Cancelling the progress also cancels the
     * pending route plan.
     */
    @Override
    public void onCancel() {
        CldDriveRouteUtil.cancleRoutePlan();
    }

    /**
     * Handles route-planning messages posted to this mode. Start shows a toast, success hides the
     * progress and enters navigation, and failure shows a toast built from msg.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:// 计算开始
                    CldUiRouteUtil.showCalStartToast(CldModeR4.this);
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:// 计算成功
                    // 隐藏提示信息
                    CldProgress.cancelProgress();
                    CldModeUtils.enterNaviGationMode(2);
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:// 算路请求失败
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
                // Both of these message ids hide the progress; 2179 then also calls
                // setCallNaviBindMobile.
                case 2177:
                    CldProgress.cancelProgress();
                    break;
                case 2179:
                    // 隐藏提示信息
                    CldProgress.cancelProgress();
                    CldCallNaviUtil.setCallNaviBindMobile();
                    break;
                default:
                    break;
            }
        }
    }
}
