/*
 * Static helpers for the waybill screens. They turn task and store status codes into display text
 * or a small index, format cash amounts and store names, check the network, and dial a phone
 * number after a confirm dialog. They also upload a receipt and then mark the store done, and
 * place the store list on the map as a marker group under the hotspot key "storetag".
 * dealStroeListInMap must run before updateSelectImg, because updateSelectImg reads that group and
 * each marker's "drawIndex" and attached store, all of which dealStroeListInMap sets. The marker
 * draw listener reads the same "drawIndex" to paint each marker's number.
 */
package com.belbetra.hy.ui.waybill.mode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldPhoneCall;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.wayBill.CldWayBillUiUtil;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.nv.h.R;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.map.overlay.listener.IOverlayDrawListener;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliReceiptParm;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTask;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTaskStore;
import com.belbetra.ols.tools.model.ICldResultListener;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CldWayUtil {
    
    /**
     * Task status codes compared against CldDeliTask.status in getStatus.
     */
    public class WAYBILLTYPE {
        public static final int  WAITING = 0;                                                    //待运货
        public static final int  WAYING  = 1;                                                    //运货中
        public static final int  DONE    = 2;                                                    //已完成运货
        public static final int  CANCEl  = 3;                                                    //已取消运货
        public static final int  SUSPEN  = 4;                                                    //已暂停运货
    }

    /**
     * Store status codes compared against CldDeliTaskStore.storestatus in getPro and
     * updateSelectImg.
     */
    public class STORESTATUS {
        public static final int  WAITING = 0;                                                    // 待送货
        public static final int  ONING   = 1;                                                    //正在送货
        public static final int  DONE    = 2;                                                    //已送货
        public static final int  CANCEl  = 3;                                                    //已取消送货
    }

    /**
     * 获取运单状态
     */
    public static String getStatus(CldDeliTask mCldDeliTask) {
        // A null task, or a status outside 0 to 4, yields this empty string.
        String statuStr = "";
        if(mCldDeliTask == null) {
            return statuStr;
        }
        switch (mCldDeliTask.status) {
            case WAYBILLTYPE.WAITING:         
                statuStr = "未开始";
                break;
            case WAYBILLTYPE.WAYING:
                statuStr = "运货中";
                break;
            case WAYBILLTYPE.DONE:
                statuStr = "已完成";
                break;
            case WAYBILLTYPE.SUSPEN:
                statuStr = "暂停运货";
                break;
            case WAYBILLTYPE.CANCEl:
                statuStr = "中止运货";
                break;
            default:
                break;
        }
        return statuStr;
    }

    /**
     * 功能描述:检查网络,网络异常时提示
     * 
     * @return 网络是否已连接
     */
    public static boolean checkNet() {
        // The toast is shown only when there is no connection; the caller still receives false.
        boolean netState = true;
        if (!CldPhoneNet.isNetConnected()) {
            netState = false;
            CldModeUtils.showToast(R.string.common_network_abnormal);
        }
        return netState;
    }

    /**
     * Maps a store status to a small number: DONE gives 1, CANCEl 2, WAITING 3, ONING 4, and any
     * other code 0. The store is dereferenced with no null check, so the caller must pass a
     * non-null store.
     */
    public static int getPro(CldDeliTaskStore mCldDeliTaskStore) {
        int storestatusResId = 0;
        switch (mCldDeliTaskStore.storestatus) {
            case STORESTATUS.WAITING:
                storestatusResId = 3;
                break;
            case STORESTATUS.CANCEl:
                storestatusResId = 2;
                break;
            case STORESTATUS.ONING:
                storestatusResId = 4;
                break;
            case STORESTATUS.DONE:
                storestatusResId = 1;
                break;
            default:
                break;
        }
        return storestatusResId;
    }

    /**
     * Switches the cursor mode to 1 only if it is not already 1, then centers the map on the given
     * world coordinates with center mode 1.
     */
    public static void setBrowerMapCenter(HPMapView mMapView, long poiX, long poiY) {
        if (mMapView.getCursorMode() != 1) {
            mMapView.setCursorMode(1);
        }
        HPDefine.HPWPoint in_wPoint = new HPDefine.HPWPoint();
        in_wPoint.x = poiX;
        in_wPoint.y = poiY;
        mMapView.setCenter(1, in_wPoint);
    }

    public static void updateSelectImg(int mCurrentIndex) {
        List<Overlay> mOverList = CldHotSpotManager.getInstatnce().getHotSpot("storetag");
        if (mOverList != null) {
            // The loop walks a copy of the list rather than the list the hotspot manager hands
            // back.
            ArrayList<Overlay> searchMarkList = new ArrayList<Overlay>();
            searchMarkList.addAll(mOverList);
            for (Overlay o : searchMarkList) {
                // A null entry ends the whole method, so later markers keep their image and the
                // map refresh below is skipped.
                if (o == null) {
                    return;
                }
                MapMarker mk = (MapMarker) o;
                Bundle b = mk.getBundle();
                Object mObject = mk.getDataEx();
                boolean isDone = false;
                if (mObject instanceof CldDeliTaskStore) {
                    isDone = ((CldDeliTaskStore) mObject).storestatus == STORESTATUS.DONE;
                }
                // With mCurrentIndex 2, the marker whose drawIndex is 2 gets the selected image
                // and group focus. Every other marker gets the done or pending image, chosen by
                // its attached store's status. A marker without "drawIndex" reads -1.
                int groupIndex = b.getInt("drawIndex", -1);
                if (mCurrentIndex == groupIndex) {
                    mk.setImageDesc(new MarkImageDesc().setImageData(1077000));
                    CldHotSpotManager.getInstatnce().setHotSpotGroupFocus("storetag", mk);
                } else {
                    if(isDone){
                        mk.setImageDesc(new MarkImageDesc().setImageData(1075000));
                    }else{
                        mk.setImageDesc(new MarkImageDesc().setImageData(1076000));
                    }
                }
            }
            // The map is refreshed once, after every marker has been restyled.
            CldMapController.getInstatnce().updateMap(true);
            return;
        }
    }
    
    /**
     * Zero gives "现金：0元" without decimals. Any other value gets exactly two decimals and no
     * grouping: 12.5 gives "现金：12.50元", and 1234.5 gives "现金：1234.50元".
     */
    public static String getFormatAmount(float total_amount){
        String cashStr = "";
        if (total_amount == 0) {
            cashStr = "现金：0元";
        } else {
            DecimalFormat df = new DecimalFormat("##0.00");
            String mAmount = df.format(total_amount);
            cashStr ="现金："+ mAmount + "元";
        }
        return cashStr;
    }

    
    /**
     * Without a ready SIM, a toast is shown and nothing else happens. Otherwise a confirm dialog
     * displays the formatted number, and only its confirm button starts a call.
     */
    public static void callphone(final String mobileNum) {
        if (!CldPhoneManager.isSimReady()) {
            ToastDialog.showToast(HFModesManager.getContext(), "无sim卡");
            return;
        }
        CldPromptDialog.createPromptDialog(HFModesManager.getCurrentContext(), "",
                 CldPhoneCall.PhoneNumberFormatter(mobileNum),
                "呼叫", "取消", new CldPromptDialog.PromptDialogListener() {
                    @Override
                    public void onSure() {
                        String phone = mobileNum;
                        // Adds the "tel:" scheme that Uri.parse needs for the CALL action, so
                        // "12345" becomes "tel:12345". A number that is already prefixed is kept
                        // as is.
                        if (!mobileNum.startsWith("tel:")) {
                            phone = "tel:" + mobileNum;
                        }
                        final String telString = phone;
                        // The CALL intent is started 700 ms after the confirm tap, from the
                        // context of whichever mode is current at that moment.
                        new Handler().postDelayed(new Runnable(){

                            @Override
                            public void run() {
                                Intent callIntent = new Intent("android.intent.action.CALL", Uri.parse(telString));
                                Context mContext = HFModesManager.getCurrentMode().getContext();
                                mContext.startActivity(callIntent);
                            }}, 700);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Builds one marker per store, in list order. Each marker stores its list index as "drawIndex"
     * and carries the store as its data, so that updateSelectImg and the draw listener can find
     * them later. Every marker starts with the unselected image at z-index 13.
     */
    public static void dealStroeListInMap(List<CldDeliTaskStore> mList) {
        ArrayList<Overlay> nrSearchOverlay = new ArrayList<Overlay>();
        for (int i = 0; i < mList.size(); i++) {
            CldDeliTaskStore mCldDeliTaskStore = mList.get(i);
            MapMarker t = new MapMarker();
            HPDefine.HPWPoint tt = new HPDefine.HPWPoint();
            tt.x = mCldDeliTaskStore.storex;
            tt.y = mCldDeliTaskStore.storey;
            Bundle data = new Bundle();
            data.putInt("storetag", 2);
            data.putInt("drawIndex", i);
            t.setDataEx(mCldDeliTaskStore);
            t.setImageDesc(new MarkImageDesc().setImageData(1076000)).setzIndex(13)
                    .setBundle(data);
            t.setPosition(tt);
            t.setAlignType(512);
            t.setScal(1.0f);
            t.setOnDrawListener(new MarkOndrawFinishListerner());
            nrSearchOverlay.add(t);
        }
        // When called again, this replaces the existing "storetag" group, so only one group is
        // kept under that key.
        if (CldHotSpotManager.getInstatnce().isContainsHotspots("storetag")) {
            CldHotSpotManager.getInstatnce().replaceHotSpotGroup("storetag", nrSearchOverlay);
        } else {
            CldHotSpotManager.getInstatnce().addHotSpotGroup("storetag", 13, nrSearchOverlay); // 图标层级
        }
        CldMapController.getInstatnce().updateMap(true);
    }

    
    /**
     * Draws each marker's 1-based number in white inside the top two-thirds of the marker's
     * rectangle. For a rect with left 100, top 50, right 140 and bottom 110, the width is 40 and
     * the height 60, so the text rect runs from (100, 50) to (140, 90); a drawIndex of 0 is shown
     * as "1".
     */
    protected static class MarkOndrawFinishListerner implements IOverlayDrawListener {
        @Override
        public void onDrawEx(int hVSN, Overlay markOver) {
            int drawIndex = markOver.getBundle().getInt("drawIndex", -1);
            // Overlays without a drawIndex get no number drawn.
            if (drawIndex >= 0) {
                HPDefine.HPIRect newRect = new HPDefine.HPIRect();
                int width = markOver.getRect().right - markOver.getRect().left;
                int height = markOver.getRect().bottom - markOver.getRect().top;
                int left = markOver.getRect().left;
                int top = markOver.getRect().top;
                // The coordinates are cast to short, so values outside the short range wrap
                // around.
                newRect.left = (short) left;
                newRect.top = (short) top;

                newRect.bottom = (short) (newRect.top + 2 * height / 3);
                newRect.right = (short) (newRect.left + width);
                CldMapApi.drawText(hVSN, String.valueOf(drawIndex + 1), newRect, 0xffffffff, 0,
                        CldModeUtils.getScaleX(24), 0X0003);
            }
        }
    }

    /**
     * Shows a progress dialog, then uploads the receipt. On errCode 0, control passes to
     * updateStoreStatusToDone with the entry type. Codes 10002 and 10003 show the server-abnormal
     * message, and any other code shows "提交失败". Both failure paths close the progress dialog
     * first.
     */
    public static void uploadCldDeliReceiptParm(CldDeliReceiptParm mCldSapKDeliveryParam, final int mEnterType) {
        CldProgress.showProgress("正在上传收款信息...");
        CldKDeliveryAPI.getInstance().uploadReceipt(mCldSapKDeliveryParam, new ICldResultListener() {
            @Override
            public void onGetResult(int errCode) {
                if (errCode == 0) {
                    CldWayBillUiUtil.updateStoreStatusToDone(mEnterType);
                } else {
                    if (errCode == 10003 || errCode == 10002) {
                        CldProgress.cancelProgress();
                        ToastDialog.showToast(HFModesManager.getContext(),
                                HFModesManager.getContext().getString(R.string.common_server_abnormal));
                    } else {
                        CldProgress.cancelProgress();
                        ToastDialog.showToast(HFModesManager.getContext(), "提交失败");
                    }
                }
            }
        });
    }
    
    /**
     * With sortNum 3 and storename "A", returns "3.A" when isReturnNum is true and "A" otherwise.
     * A null store gives "".
     */
    public static String getStoreName(CldDeliTaskStore mCldDeliTaskStore, boolean isReturnNum){
        if(mCldDeliTaskStore == null)
            return "";
        return isReturnNum?mCldDeliTaskStore.sortNum+"."+mCldDeliTaskStore.storename:mCldDeliTaskStore.storename;
    }
    
    /**
     * Opens the CldModeY27_S mode through the mode manager, using an intent that targets that
     * class.
     */
    public static void clickDoneStore() {
        Intent y27_intent = new Intent();
        y27_intent.setClass(HFModesManager.getContext(), CldModeY27_S.class);
        HFModesManager.addMode(y27_intent, CldModeY27_S.class);
    }

}
