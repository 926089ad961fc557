/*
 * Keeps the user's common addresses, which OffenUsedManager returns as a list of slots requested
 * with the argument 5. The two static lists are shared state: each refresh clears both and refills
 * them in step, holding the kept entries and their raw slot numbers. Picking a place runs through
 * the POI picker in CldModeUtils. Its callback chooses a slot and calls SaveCommonAdress, which
 * checks for duplicates and then writes the entry, asks to confirm, or asks for a new name. The
 * add flow reads the shared lists when it chooses a slot, so its result depends on which refresh
 * ran last.
 */
package com.belbetra.cm.util.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.route.mode.CldModeR1;
import com.belbetra.cm.ui.route.mode.CldModeR2;
import com.belbetra.cm.ui.route.mode.CldModeR3;
import com.belbetra.cm.ui.route.mode.CldModeR5;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldEditDialog;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.favorites.OffenUsedManager;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.favorites.CldFavoriteUtil;
import com.belbetra.nv.h.R;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;
import hmi.packages.HPHistoryPositionAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置-常用地址设置工具
 * 
 *
 */
public class CldComAddressUtil{
    /**
     * Kept entries in slot order; position k here matches position k in mUsedItems.
     */
    public static List<FavoritePoiInfo> hOffenUsedItems = new ArrayList<FavoritePoiInfo>();
    /**
     * Raw slot number of each entry in hOffenUsedItems, used to find which of slots 2 to 4 are
     * taken.
     */
    public static List<Integer> mUsedItems = new ArrayList<Integer>();

    /**
     * 获取常用地点
     */
    public static List<FavoritePoiInfo> getComAddressList(){
        // Both lists are cleared together so they stay parallel and reflect only this call.
        hOffenUsedItems.clear();
        mUsedItems.clear();
        List<FavoritePoiInfo> lst = OffenUsedManager.getInstance().getAllOffenUsedInfos(5);
        FavoritePoiInfo mout_pOffenUsed = null;
        for( int i = 0; i < lst.size() ; i++){
            mout_pOffenUsed = lst.get(i);
            // Because && binds tighter than ||, the test reads (named) or slot 0 or slot 1, so
            // slots 0 and 1 are always kept. Example: only slot 3 is named among slots 2 to 4,
            // giving mUsedItems [0,1,3].
            if(mout_pOffenUsed.displayName != null && !TextUtils.isEmpty(mout_pOffenUsed.displayName)
                    || i == 0
                    || i == 1){
                mUsedItems.add(i);
                hOffenUsedItems.add(mout_pOffenUsed);
            }
        }
        return hOffenUsedItems;
    }
    
    /**
     * Applies the same filter as getComAddressList and refreshes the same shared lists, but
     * returns the slot numbers.
     */
    public static List<Integer> getAddressKList(){
        hOffenUsedItems.clear();
        mUsedItems.clear();
        List<FavoritePoiInfo> lst = OffenUsedManager.getInstance().getAllOffenUsedInfos(5);
        FavoritePoiInfo mout_pOffenUsed = null;
        for( int i = 0; i < lst.size() ; i++){
            mout_pOffenUsed = lst.get(i);
            if(mout_pOffenUsed.displayName != null && !TextUtils.isEmpty(mout_pOffenUsed.displayName)
                    || i == 0
                    || i == 1){
                hOffenUsedItems.add(mout_pOffenUsed);
                mUsedItems.add(i);
            }
        }
        return mUsedItems;
    }
    
    /**
     * 按索引获取常用地点的规划位置
     */
    public static HPRoutePlanAPI.HPRPPosition getHPRPPositionByIndex(int index) {
        // The index is a position in the filtered list, not a raw slot. Positions 0 and 1 equal
        // slots 0 and 1 because those are always kept.
        List<FavoritePoiInfo> mlist = getComAddressList();
        HPRoutePlanAPI.HPRPPosition   mHPRPPosition = new HPRoutePlanAPI.HPRPPosition();
        // An index past the filtered list yields a default-constructed position instead of an
        // exception.
        if(mlist.size() <= index){
            return mHPRPPosition;
        }
        // Only an entry with both a name and a location fills the position; otherwise the default
        // is returned.
        if (!CldRouteUtil.isEmpty(mlist.get(index).displayName)
                && mlist.get(index).location != null) {
            mHPRPPosition.uiName = mlist.get(index).displayName;
            HPDefine.HPWPoint point = new HPDefine.HPWPoint();
            if (mlist.get(index) != null ) {
                // The long cast drops the fractional part of each coordinate, e.g. 116.9 becomes
                // 116.
                point.x = (long) mlist.get(index).location.longitude;
                point.y = (long) mlist.get(index).location.latitude;
            }
            mHPRPPosition.setPoint(point);
        }
        return mHPRPPosition;
    }
    
    /**
     * 该索引的常用地点是否已设置
     */
    public static boolean checkHasDataByIndex(int index) {
        // Uses the same filter and positions as getHPRPPositionByIndex and is true exactly when
        // that method would fill in a name and a point.
        List<FavoritePoiInfo> mlist = getComAddressList();
        if(mlist.size() <= index){
            return false;
        }
        boolean hasData = false;
        if (!CldRouteUtil.isEmpty(mlist.get(index).displayName)
                && mlist.get(index).location != null) {
           hasData = true;
        }
        return hasData;
    }
    
    /**
     * 点击常用地点
     * 
     * @param index
     */
    public static void clickComAdress(int index,ClickComAdressListener mListener){
        // Position 0 maps to 5 and position 1 to 6; any other position passes -1 to the picker.
        int indxe2 = -1;
        if(index == 0){
            indxe2 = 5;
        }else if(index == 1){
            indxe2 = 6;
        }
        // The listener stores the caller's index, not the mapped value, so the save goes to that
        // slot.
        OnPoiSelectedListner poiSelectedListner = new OnPoiSelectedListner(index,mListener);
        CldModeUtils.getAdressPoiSelected(HFModesManager.getCurrentContext(), indxe2, poiSelectedListner, null);  
        // Also set as CldPoiSearchUtil's current selection listener; notifyaddress later clears it
        // on the duplicate-name path.
        CldPoiSearchUtil.setmPoiSelectedListner(poiSelectedListner);
    }

    /**
     * 添加常用地址
     */
    public static void clickAddAdress(Context context){
        // The callback works out the first free slot among 2 to 4 from the shared lists left by
        // the last refresh.
        CldModeUtils.getAdressPoiSelected(context, 4, new CldPoiSearchUtil.PoiSelectedListner() {
            @Override
            public void onPoiselected(PoiSelectedBean mPoiSelectedBean) {
                // The count of kept entries decides the slot. Two means only slots 0 and 1 are
                // kept, so slot 2 is used. Counts of 0 or 1 pass through unchanged.
                int index = hOffenUsedItems.size();
                if (index > 2) {
                    int mlastIndex = mUsedItems.get(index - 1);
                    // With three entries, one slot above 1 is taken: if it is slot 2, slot 3 is
                    // used, otherwise slot 2.
                    if (index == 3) {
                        if (mlastIndex == 2) {
                            index = 3;
                        } else {
                            index = 2;
                        }
                    } else if (index == 4) {
                        // With four entries, the last two slot numbers are compared: {2,3} gives
                        // slot 4, {2,4} gives slot 3, and anything else, such as {3,4}, gives slot
                        // 2.
                        int mlastIndex2 = mUsedItems.get(index - 2);
                        if ((mlastIndex == 2
                                && mlastIndex2 == 3)
                                || (mlastIndex == 3
                                        && mlastIndex2 == 2)) {
                            index = 4;
                        } else if ((mlastIndex == 2
                                && mlastIndex2 == 4)
                                || (mlastIndex == 4
                                        && mlastIndex2 == 2)) {
                            index = 3;
                        } else {
                            index = 2;
                        }
                    } else {
                        // Five or more kept entries means slots 2 to 4 are full, so nothing is
                        // saved and no mode is opened.
                        return;
                    }
                } else if (index == 2) {
                    index = 2;
                }

                // 当选择地点不为null
                if (mPoiSelectedBean != null) {
                    SaveCommonAdress(index, mPoiSelectedBean);
                }

                // The route mode opens even when the selection was null or the save is waiting on
                // a dialog. A stored "lalcaltype" of 2 opens R3, 1 opens R2, and any other value
                // opens R1; landscape always opens R5.
                if (CldModeUtils.isPortraitScreen()) {
                    int type = CldSetting.getInt("lalcaltype", 0);

                    Intent mItent = new Intent();
                    String mTag;
                    if (type == 2) {
                        mItent.setClass(HFModesManager.getContext(), CldModeR3.class);
                        mTag = "R3";
                    } else if (type == 1) {
                        mItent.setClass(HFModesManager.getContext(), CldModeR2.class);
                        mTag = "R2";
                    } else {
                        mItent.setClass(HFModesManager.getContext(), CldModeR1.class);
                        mTag = "R1";
                    }
                    HFModesManager.createMode(mItent, 0, mTag);
                } else {
                    HFModesManager.createMode(CldModeR5.class);
                }
            }
        }, null);
    }
   
    /**
     * Holds one click's target slot and callback for the picker's result.
     */
    static class  OnPoiSelectedListner implements CldPoiSearchUtil.PoiSelectedListner{
        private int mindex = 0;
        private ClickComAdressListener mClickListenr ;
        public OnPoiSelectedListner(int index,ClickComAdressListener mListener) {
            mindex = index;
            mClickListenr = mListener;
        }

        public void onPoiselected(PoiSelectedBean mPoiSelectedBean) {
            // 当选择地点不为null
            if (mPoiSelectedBean != null) {
                SaveCommonAdress(mindex, mPoiSelectedBean);
            }
            // onSuccess runs whether or not a place was selected.
            mClickListenr.onSuccess();
        }
    }

    /**
     * 保存地点
     * 
     * @param index
     *            保存位置
     * @param mPoiselectbean
     *            选择地点
     */
    public static void SaveCommonAdress(final int index,
            PoiSelectedBean mPoiselectbean) {
        // A fresh entry is built; a field is filled only when the selection supplies it.
        final FavoritePoiInfo in_pOffenUsed = new FavoritePoiInfo();
        // The selection bean is read before any null check, so callers must pass a non-null bean;
        // both callers here check first.
        if (mPoiselectbean.getPoiName() != null
                && mPoiselectbean.getPoiName().length() > 0) {
            in_pOffenUsed.displayName = CldFavoriteUtil
                    .getFavoriteMaxLength(mPoiselectbean.getPoiName());
            in_pOffenUsed.name = CldFavoriteUtil.getFavoriteMaxLength(mPoiselectbean
                    .getPoiName());
        }

        // Location and address are set only when both coordinates are above zero. A point with X
        // equal to 0 is saved without a location and later counts as unset in checkHasDataByIndex.
        if (mPoiselectbean != null && mPoiselectbean.getPoiX() > 0 && mPoiselectbean.getPoiY() > 0) {
            LatLng latLng = new LatLng();
            latLng.longitude = mPoiselectbean.getPoiX();
            latLng.latitude = mPoiselectbean.getPoiY();
            in_pOffenUsed.location = latLng;
            in_pOffenUsed.address = mPoiselectbean.getDistrictName();
        }
        // isExist codes: 0 or more opens a confirmation, -2 asks for another name, and any other
        // negative value writes straight into the slot.
        int recode = OffenUsedManager.getInstance().isExist(in_pOffenUsed);
        if (recode >= 0) {
            CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
                    HFModesManager.getContext().getString(R.string.alreadly_address),
                    HFModesManager.getContext().getString(R.string.countie_tips),
                    HFModesManager.getContext().getString(R.string.countie),
                    HFModesManager.getContext().getString(R.string.cancel),
                    new CldPromptDialog.PromptDialogListener() {
                        @Override
                        public void onSure() {
                            // On confirmation, delete is called with the new entry before modify
                            // writes it into the chosen slot.
                            OffenUsedManager.getInstance().delete(in_pOffenUsed);
                            OffenUsedManager.getInstance().modify(index,
                                    in_pOffenUsed);
                            CldModeUtils.showToast("设置成功");
                            // The current mode is told to refresh its address display after the
                            // write.
                            HFModesManager.getCurrentMode().sendMessage(CldModeUtils.CLDMessageId.MSG_ID_UPDATE_ADRESS, null);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else if (recode == -2) {
            // The title text also acts as a flag; notifyaddress compares it to this exact string.
            notifyaddress(in_pOffenUsed, "该名称已存在");
        } else {
            // Writes into the chosen slot, notifies the current mode, then shows the toast.
            OffenUsedManager.getInstance().modify(index, in_pOffenUsed);
            HFModesManager.getCurrentMode().sendMessage(CldModeUtils.CLDMessageId.MSG_ID_UPDATE_ADRESS, null);
            CldModeUtils.showToast("设置成功");
        }
    }

    /**
     * 输入地点名称(常用地址)
     * 
     * @param out_pOffenUsed
     */
    public static void notifyaddress(final FavoritePoiInfo out_pOffenUsed,
            final String title) {
        // The edit dialog is prefilled with the entry's current displayName and passes 14 to
        // CldEditDialog.
        String mHint = "请输入地点名";
        CldEditDialog.createEditDialog(HFModesManager.getContext(),
                CldEditDialog.DialogType.CommonAddress, title, HFModesManager.getContext()
                        .getString(R.string.save), HFModesManager.getContext()
                        .getString(R.string.cancel), out_pOffenUsed.displayName,
                mHint, 14,
                new CldEditDialog.EditDialogListener() {
                    @Override
                    public void onSure(String text, int reCount) {
                        // When the text is unchanged nothing is stored. A changed name goes
                        // through add, not modify, so it is not placed in a given slot.
                        if (!out_pOffenUsed.displayName.equals(text)) {
                            out_pOffenUsed.displayName = text;
                            int result = OffenUsedManager.getInstance().add(out_pOffenUsed);
                            // The search listener is cleared only on the duplicate-name path
                            // started from SaveCommonAdress.
                            if ("该名称已存在".equals(title)) {
                                CldPoiSearchUtil.setmPoiSelectedListner(null);
                            }
                            // The toast shows only when add returns 1.
                            if (result == 1) {
                                ToastDialog.showToast(HFModesManager.getContext(), "设置成功");
                            }
                        }
                        // The refresh message is sent even when nothing was saved.
                        HFModesManager.getCurrentMode().sendMessage(CldModeUtils.CLDMessageId.MSG_ID_UPDATE_ADRESS, null);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 获取选择要删除的索引
     * 
     * @param in_pOffenUsed
     * @return
     */
    private static int getIndex(FavoritePoiInfo in_pOffenUsed) {
        // Searches the shared list without refreshing it. It returns 0 both for a match at
        // position 0 and for no match.
        int mI = 0;
        for (int i = 0; i < hOffenUsedItems.size(); i++) {
            if (hOffenUsedItems.get(i).displayName != null && in_pOffenUsed.displayName != null) {
                if (hOffenUsedItems.get(i).displayName
                        .equals(in_pOffenUsed.displayName)) {
                    mI = i;
                    break;
                }
            }
        }
        return mI;
    }

    /**
     * 是否已经添加过该常用地址
     * 
     * @param in_pOffenUsed
     * @return
     */
    public static boolean isHaveAdresss(FavoritePoiInfo in_pOffenUsed) {
        // 获取当前常用地点信息
        getComAddressList();
        // The call just above refreshes the shared list. Names must match exactly, and a null name
        // on either side never matches.
        boolean isAdd = false;
        for (int i = 0; i < hOffenUsedItems.size(); i++) {
            if (hOffenUsedItems.get(i).displayName != null && in_pOffenUsed.displayName != null) {
                 if (hOffenUsedItems.get(i).displayName.equals(in_pOffenUsed.displayName)) {
                    isAdd = true;
                    break;
                }
            }
        }
        return isAdd;
    }

    /**
     * 判断设置的常用地址是否存在
     * 
     * @param address
     * @return
     */
    public static String isAdressValid(String address) {
        // An empty result means the name is unused; otherwise the duplicate-name message is
        // returned.
        String comadress = "";
        FavoritePoiInfo in_pOffenUsed = new FavoritePoiInfo();
        in_pOffenUsed.displayName = address;
        if (isHaveAdresss(in_pOffenUsed)) {
            comadress = "常用地点名重复";
        }
        return comadress;
    }
    
    /**
     * 获取前两项之后已设置名称的常用地点数量
     * 
     * @return
     */
    public static int getadressdata() {
        // Refills the shared lists from slot 2 onward with named entries only. Example: named
        // slots 2 and 4 give a count of 2 and mUsedItems [2,4]. A clickAddAdress callback that
        // runs afterwards reads these lists.
        hOffenUsedItems.clear();
        mUsedItems.clear();
        List<FavoritePoiInfo> lst = OffenUsedManager.getInstance().getAllOffenUsedInfos(5);
        FavoritePoiInfo mout_pOffenUsed = null;
        for( int i = 2; i < lst.size() ; i++){
            mout_pOffenUsed = lst.get(i);
            if(mout_pOffenUsed.displayName != null && !TextUtils.isEmpty(mout_pOffenUsed.displayName)
                    ){
                mUsedItems.add(i);
                hOffenUsedItems.add(mout_pOffenUsed);
            }
        }
        return hOffenUsedItems.size();
    }
    /**
     * 统计来源类型为3的目的地历史记录数量
     */
    public static int initData() {
        // Only the size is used; entries with eSourceType 3 are gathered just to count them.
        List<HPHistoryPositionAPI.HPHistoryPositionItem> kFriendlist = CldCloudDestination
                .getInstance().getDesitinationHistoryList();
        List<HPHistoryPositionAPI.HPHistoryPositionItem> mList = new ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem>();
        for (int i = 0; i < kFriendlist.size(); i++) {
            if (kFriendlist.get(i).eSourceType == 3) {
                mList.add(kFriendlist.get(i));
            }
        }
        return mList.size();
    }
    /**
     * 添加常用地点 回调
     * 
     *
     */
    public interface ClickComAdressListener{
        /**
         * OnPoiSelectedListner calls this after each picker result, including a null one.
         */
        public void onSuccess();
        public void onFailed();
    }
}
