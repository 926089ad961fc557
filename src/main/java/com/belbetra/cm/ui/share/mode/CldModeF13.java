/*
 * Shows a list of pushed destinations one item at a time and lets the user start navigation to the
 * shown item, add it as a via point, or leave the screen. onInit runs three steps in order:
 * initParam loads and sorts the list, initControls binds the widgets and the message listener, and
 * initDatas draws the item at pos and plays a voice prompt. The click listener moves pos and
 * redraws, or starts route planning after setting mCurType. The message listener then reads
 * mCurType, pos and list to react to planning results and to address lookups. Two label sets share
 * the screen, and mIsManyShow picks which set is visible.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPHistoryPositionAPI.HPHistoryPositionItem;

import java.util.ArrayList;

/**
 * 云目的地推送
 */
public class CldModeF13 extends BaseHFModeFragment {

    private String TAG = "CldModeF13";
    private CldModeF13 mMode;
    /**
     * Zero-based index of the item on screen; the next and previous handlers keep it between 0 and
     * list.size() - 1 when the list is not empty.
     */
    private int pos = 0;
    private ArrayList<HPHistoryPositionItem> list = new ArrayList<HPHistoryPositionItem>();
    /**
     * Set to true by setPushContent when the list holds more than one item. When true, the
     * multi-item widgets (lblName, lblAddress, lblKyards, lblNum, the arrow buttons) are shown;
     * otherwise the single-item set (lblName1, lblAddress1, lblKyards1, the image) is shown.
     */
    private boolean mIsManyShow = false;
    /**
     * Set to 1 by the start button and 0 by the via-point button before planning starts; the
     * plan-success handler clears DN data only when it is 1.
     */
    private int mCurType;

    /**
     * IDs 1 to 6 in a row; they must stay distinct because onClick switches on them.
     */
    private final int WIDGET_ID_BTN_START = 1;
    private final int WIDGET_ID_BTN_PASS = WIDGET_ID_BTN_START + 1;
    private final int WIDGET_ID_BTN_SAVE = WIDGET_ID_BTN_PASS + 1;
    private final int WIDGET_ID_BTN_NEXT = WIDGET_ID_BTN_SAVE + 1;
    private final int WIDGET_ID_BTN_PRE = WIDGET_ID_BTN_NEXT + 1;
    private final int WIDGET_ID_IMG_DES = WIDGET_ID_BTN_PRE + 1;

    private HFLabelWidget lblDestination;
    private HFLabelWidget lblName;
    private HFImageWidget imgDestination;
    private HFLabelWidget lblAddress;
    private HFLabelWidget lblKyards;
    private HFLabelWidget lblNum;
    private HFLabelWidget lblName1;
    private HFLabelWidget lblAddress1;
    private HFLabelWidget lblKyards1;
    /**
     * While true, playCloudVoice skips the voice prompt.
     */
    private boolean isChangeOrientation = false;

    @Override
    protected String getModeName() {
        return "F13.lay";
    }

    @Override
    protected boolean onInit() {
        initParam();
        initControls();
        initDatas();
        return super.onInit();
    }


    public void initParam() {
        mMode = this;

        CldModeUtils.enableChangeOration(this, false);

        // 标记云目的地进入规划页面
        CldCloudDestination.getInstance().setPromise(false);

        // reSortCallNaviMsg may return null, so the check below puts in an empty list; later code
        // can then call size() without a null test.
        list = (ArrayList<HPHistoryPositionItem>) CldCloudDestination.getInstance().getSatisPromtyList();
        list = CldCallNaviUtil.reSortCallNaviMsg(list);
        if (list == null)
            list = new ArrayList<HPHistoryPositionItem>();

    }


    @Override
    protected boolean initControls() {
        HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
        // All five buttons share one listener, which tells them apart by widget ID.
        bindControl(WIDGET_ID_BTN_START, "btnDestination", listener);
        bindControl(WIDGET_ID_BTN_PASS, "btnViaPoint", listener);
        bindControl(WIDGET_ID_BTN_SAVE, "btnDeposit", listener);
        bindControl(WIDGET_ID_BTN_NEXT, "btnNext", listener);
        bindControl(WIDGET_ID_BTN_PRE, "btnOn", listener);
        // The image is bound with no listener, so it gets an ID for getImage but handles no
        // clicks.
        bindControl(WIDGET_ID_IMG_DES, "imgDestination", null);

        lblDestination = getLabel("lblDestination");
        lblName = getLabel("lblName");
        lblAddress = getLabel("lblAddress");
        lblKyards = getLabel("lblKyards");
        lblNum = getLabel("lblNum");

        lblName1 = getLabel("lblName1");
        lblAddress1 = getLabel("lblAddress1");
        lblKyards1 = getLabel("lblKyards1");

        imgDestination = getImage(WIDGET_ID_IMG_DES);
        // Route-plan and address-lookup messages reach this fragment only through this listener.
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }

    private void initDatas() {
        setPushContent();
        playCloudVoice();
    }

    private void setPushContent() {
        // When the list is empty or pos is out of range, nothing on screen changes.
        if (list.size() > 0 && list.size() > pos) {
            HPHistoryPositionItem item = list.get(pos);
            String whereFrom = getString(R.string.share_push_fromcloud);
            // A type other than 1 to 4 matches no case, and lblDestination keeps its previous
            // text.
            switch (item.eSourceType) {
                case 1:
                    whereFrom = getString(R.string.share_push_fromcloud);
                    lblDestination.setText(whereFrom);
                    break;
                case 2:
                    whereFrom = getString(R.string.share_push_fromcallnavi);
                    lblDestination.setText(whereFrom);
                    break;
                case 3:
                    String K = "";
                    K = item == null ? "" : item.wsSourceName;
                    // For sender name "Li" the text is "收到来自K友Li的目的地". The prefix has six
                    // characters, so the span from 6 to 6 + 2 colours exactly the name.
                    whereFrom = "收到来自K友" + K + "的目的地";
                    SpannableStringBuilder spanString = new SpannableStringBuilder(whereFrom);
                    int len = K.length();
                    if (len > 0) {
                        int color_k = Color.parseColor("#00c670");
                        ForegroundColorSpan kSpan = new ForegroundColorSpan(color_k);
                        spanString.setSpan(kSpan, 6, len + 6, 34);
                    }
                    lblDestination.setText(spanString);
                    break;
                case 4:
                    whereFrom = getString(R.string.share_push_fromcloud);
                    lblDestination.setText(whereFrom);
                    break;

            }
            // The flag is only ever set to true here, from the list size.
            if (list != null && list.size() > 1) {
                mIsManyShow = true;
            }
            imgDestination.setVisible(!mIsManyShow);
            // An empty name falls back to the search_no_result string on both name labels.
            lblName.setText(!TextUtils.isEmpty(item.uiName) ? item.uiName : CldNaviUtil.getString(R.string.search_no_result));
            lblName1.setText(!TextUtils.isEmpty(item.uiName) ? item.uiName : CldNaviUtil.getString(R.string.search_no_result));
            lblName.setVisible(mIsManyShow);
            lblName1.setVisible(!mIsManyShow);
            lblAddress.setVisible(false);
            lblAddress1.setVisible(false);
            // The K-code comes from the item's point and is shortened for display. The message
            // handler instead compares the full, unshortened code.
            String kCode = CldShareUtil.cld2Kcode(item.getPoint());
            kCode = CldShareUtil.getKCodeSubString(kCode);
            // When no K-code is produced, the K-code labels are hidden.
            if (!TextUtils.isEmpty(kCode)) {
                lblKyards.setText("K码：" + kCode);
                lblKyards1.setText("K码：" + kCode);
                lblKyards.setVisible(mIsManyShow);
                lblKyards1.setVisible(!mIsManyShow);
            } else {
                lblKyards.setVisible(false);
                lblKyards1.setVisible(false);
            }
            int i = list == null ? 0 : list.size();
            // For pos 1 in a list of 3 this gives "2/3".
            String lbl = String.valueOf(pos + 1) + "/" + String.valueOf(i);
            lblNum.setText(lbl);
            // The result is read in the address-message handler below. That handler shows an
            // address only if the stored K-code still matches the item at pos.
            CldCallNaviUtil.getCallNaviMsgAddress(getContext(), item);
            lblNum.setVisible(mIsManyShow);
            setPushButton(mIsManyShow);
        }

    }

    /**
     * isVisible sets whether the arrows are visible; pos sets whether they are enabled. With 3
     * items: pos 0 enables only next, pos 2 enables only previous, and pos 1 enables both. With a
     * single item both are disabled.
     */
    private void setPushButton(boolean isVisible) {
        // 处理上下按钮	
        getButton(WIDGET_ID_BTN_PRE).setVisible(isVisible);
        getButton(WIDGET_ID_BTN_NEXT).setVisible(isVisible);
        if (pos == 0) {
            // 第一条先容
            if (list.size() == 1) {
                // 只有一条
                getButton(WIDGET_ID_BTN_PRE).setEnabled(false);
                getButton(WIDGET_ID_BTN_NEXT).setEnabled(false);
            } else {
                getButton(WIDGET_ID_BTN_PRE).setEnabled(false);
                getButton(WIDGET_ID_BTN_NEXT).setEnabled(true);
            }

        } else if (pos == list.size() - 1) {
            // 尾部
            if (list.size() == 1) {
                // 只有一条
                getButton(WIDGET_ID_BTN_PRE).setEnabled(false);
                getButton(WIDGET_ID_BTN_NEXT).setEnabled(false);
            } else {
                getButton(WIDGET_ID_BTN_PRE).setEnabled(true);
                getButton(WIDGET_ID_BTN_NEXT).setEnabled(false);
            }
        } else {
            getButton(WIDGET_ID_BTN_PRE).setEnabled(true);
            getButton(WIDGET_ID_BTN_NEXT).setEnabled(true);
        }
    }

    /**
     * More than one item plays the generic many-messages prompt. One item plays that item's own
     * prompt. An empty list plays nothing.
     */
    private void playCloudVoice() {
        String voice = "";
        if (list.size() > 1) {
            voice = getString(R.string.share_push_manymsg);

        } else if (list.size() == 1) {
            HPHistoryPositionItem item = list.get(0);
            voice = getItemVoice(item);
        }
        if (!TextUtils.isEmpty(voice) && !isChangeOrientation)
            CldModeUtils.PlayVoice(new String[]{voice}, 1, -1);
    }

    /**
     * Builds the spoken text as a source prefix plus a comma, then the filtered name. For type 2
     * with name "X" the result is the share_push_fromcallnavi text, then ",X". Other types get no
     * prefix, and an empty filtered name becomes search_no_result.
     */
    public String getItemVoice(HPHistoryPositionItem item) {
        String voice = "";
        switch (item.eSourceType) {
            case 1:
                voice = getString(R.string.share_push_fromcloud) + ",";
                break;
            case 2:
                voice = getString(R.string.share_push_fromcallnavi) + ",";
                break;
            case 3:
                voice = getString(R.string.share_push_fromk) + ",";
                break;
            case 4:
                voice = getString(R.string.share_push_fromcloud) + ",";
                break;
            default:
                break;
        }
        String name = item.uiName;
        name = CldShareUtil.filtCloudVoiceString(name);
        if (TextUtils.isEmpty(name)) {
            name = CldNaviUtil.getString(R.string.search_no_result);
        }
        voice = voice + name;

        return voice;
    }

    @Override
    protected boolean onReEnter() {
        CldLog.p(TAG + "---onReEnter");
        return super.onReEnter();
    }

    @Override
    protected boolean onClose() {
        CldLog.p(TAG + "onClose---");
        // 标志云目的地规划状态
        CldCloudDestination.getInstance().resetSynchFlag();
        // 标志推送状态归位
        CldCallNaviUtil.setPushCallNavi_CloseStatus();
        return super.onClose();
    }

    @Override
    public void onStop() {
        CldLog.p(TAG + "---onStop");
        super.onStop();
    }

    @Override
    protected void changeOrientation(int orientation) {
        CldLog.p(TAG + "---changeOrientation");
        super.changeOrientation(orientation);
    }

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            switch (sender.getId()) {
                case WIDGET_ID_BTN_START:
                    // 直接导航
                    if (pos < list.size()) {
                        HPHistoryPositionItem item = list.get(pos);
                        // 云目的地统计开始导航的次数
                        CldCallNaviUtil.statistic(item.ulKey, item.eSourceType, true, true);
                        // Set before the guide starts so the plan-success message can read it.
                        mCurType = 1;
                        CldCallNaviUtil.startCallNaviGuide(item, mCurType, true);
                    }
                    break;
                case WIDGET_ID_BTN_PASS:
                    // 途径点
                    if (pos < list.size()) {
                        HPHistoryPositionItem item = list.get(pos);
                        CldCallNaviUtil.statistic(item.ulKey, item.eSourceType, true, false);

                        mCurType = 0;
                        CldCallNaviUtil.startCallNaviGuide(item, mCurType, true);
                    }
                    break;
                case WIDGET_ID_BTN_SAVE:
                    // 标志云目的地规划状态
                    CldCloudDestination.getInstance().resetSynchFlag();
                    // The statistic call below still runs after returnMode, using the same list
                    // and pos.
                    HFModesManager.returnMode();

                    if (list != null && pos < list.size()) {
                        HPHistoryPositionItem item = list.get(pos);
                        // 云目的地统计查看按钮的次数
                        CldCallNaviUtil.statistic(item.ulKey, item.eSourceType, false, false);
                    }
                    break;
                case WIDGET_ID_BTN_NEXT:
                    // 下一条
                    if (pos == list.size() - 1) {
                        CldModeUtils.showToast(R.string.share_msg_islast);
                    } else {
                        pos++;
                        setPushContent();
                    }
                    break;
                case WIDGET_ID_BTN_PRE:
                    // 上一条
                    if (pos == 0) {
                        CldModeUtils.showToast(R.string.share_msg_isfirst);
                    } else {
                        pos--;
                        setPushContent();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message message) {
            switch (message.what) {
                // 路线规划开始
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:
                    // Shows the planning progress with mProgressListener, so cancelling it cancels
                    // the route plan.
                    CldUiRouteUtil.showCalStartToast(mProgressListener);

                    break;
                // 路线规划结束
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
                    CldProgress.cancelProgress();
                    // DN data is cleared only for a direct start, not for a via point. Navigation
                    // mode is entered in both cases.
                    if (mCurType == 1) {
                        CldDNPoiSearchUtil.clearDNData();
                        CldLog.p(TAG + "---clearDNData");
                    }
                    CldModeUtils.enterNaviGationMode(2);
                    break;
                // 路线规划失败
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
                    // On failure the progress is closed, the failure toast is shown, and the
                    // screen returns to the previous mode.
                    CldProgress.cancelProgress();
                    CldUiRouteUtil.showCalFailToast(getContext(), message);
                    HFModesManager.returnMode();
                    break;

                // 以下为查询K码附近消息
                case CldModeUtils.CLDMessageId.MSG_ID_GET_CALLMSG_ADDRESS_SUCCESS:
                    // The user may have paged since the lookup began, so pos is checked again
                    // before use.
                    if (pos < 0 || pos >= list.size())
                        return;
                    HPHistoryPositionItem item = list.get(pos);
                    String kCode = CldShareUtil.cld2Kcode(item.getPoint());
                    // The stored K-code is compared with the full code of the current item, so a
                    // result for another item hides the address labels.
                    if (kCode.equals(CldCallNaviUtil.mAddressKCode) && !TextUtils.isEmpty(CldCallNaviUtil.mAddressName)) {
                        lblAddress.setText(CldCallNaviUtil.mAddressName);
                        lblAddress1.setText(CldCallNaviUtil.mAddressName);
                        lblAddress.setVisible(mIsManyShow);
                        lblAddress1.setVisible(!mIsManyShow);
                    } else {
                        lblAddress.setVisible(false);
                        lblAddress1.setVisible(false);
                    }
                    break;

                case CldModeUtils.CLDMessageId.MSG_ID_GET_CALLMSG_ADDRESS_FAILED:
                    // A failed lookup hides both address labels whatever mIsManyShow holds.
                    lblAddress.setVisible(false);
                    lblAddress1.setVisible(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Used as the cancel callback of the planning progress started in the message handler.
     */
    public CldProgress.CldProgressListener mProgressListener = new CldProgress.CldProgressListener() {

        @Override
        public void onCancel() {
            CldDriveRouteUtil.cancleRoutePlan();

        }
    };

    @Override
    protected boolean initLayers() {
        // Returns false and sets up no layers.
        return false;
    }
}
