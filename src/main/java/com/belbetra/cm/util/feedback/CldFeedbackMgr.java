/*
 * Shared state for the feedback screens, held in one lazily created instance. It holds the
 * reported POI, the road list with one id list per road, road selections keyed by a selection
 * type, and the planned start, via and destination positions. It also opens the map point picker
 * and the POI type mode, keeping the type listener until that mode reports back through
 * setPoiTypeResult. getFeedBack_SelectRoadid maps the indices stored by setFeedBack_SelectRoad
 * onto the lists given to setFeedBack_RoadIds, so both must be set before it is called. Converters
 * move between engine points, route positions and CldPoiInfo.
 */
package com.belbetra.cm.util.feedback;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.feedback.mode.CldModeF8;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.h.R;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPRoutePlanAPI.HPRoadUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CldFeedbackMgr{
    private static CldFeedbackMgr mCldFeedbackMgr;
    /**
     * The instance is made on the first call and reused after that, so every caller sees the same
     * fields until they are cleared.
     */
    public static CldFeedbackMgr getInstance(){
        if(mCldFeedbackMgr == null){
            mCldFeedbackMgr = new CldFeedbackMgr();
        }
        return mCldFeedbackMgr;
    }
//--------------------------------------------------------------------------------------------------------    
    public void selectPoiFromMap(HPRPPosition mCurHPRPPosition, CldPoiInfo oriPoiSpec , boolean isShowTranImg,
            CldPoiSearchUtil.PoiSelectedListner mSelectListener) {
        // These overloads turn a route position into a CldPoiInfo through HPRPPosition2PoiSpec,
        // which gives null for a null position. They pass true for isShowTranImg when it is not
        // given.
        CldPoiInfo mCurPoiSpec = HPRPPosition2PoiSpec(mCurHPRPPosition);
        selectPoiFromMap(mCurPoiSpec, oriPoiSpec,isShowTranImg, mSelectListener);
    }
    
    public void selectPoiFromMap(HPRPPosition mCurHPRPPosition, CldPoiInfo oriPoiSpec,
            CldPoiSearchUtil.PoiSelectedListner mSelectListener) {
        CldPoiInfo mCurPoiSpec = HPRPPosition2PoiSpec(mCurHPRPPosition);
        selectPoiFromMap(mCurPoiSpec, oriPoiSpec,true, mSelectListener);
    }

    public void selectPoiFromMap(CldPoiInfo mCurPoiSpec, CldPoiInfo oriPoiSpec,
            CldPoiSearchUtil.PoiSelectedListner mSelectListener) {
        selectPoiFromMap(mCurPoiSpec, oriPoiSpec,true, mSelectListener);
    }

    public void selectPoiFromMap(CldPoiInfo mCurPoiSpec, CldPoiInfo oriPoiSpec, boolean isShowTranImg,
            CldPoiSearchUtil.PoiSelectedListner mSelectListener) {
        // Without an original point, the current map center becomes one, labelled as a point on
        // the map. Without a current point, the original one is used for both.
        if(oriPoiSpec ==null){
            HPWPoint mPoint= CldMapApi.getBMapCenter();
            oriPoiSpec = HPWPoint2PoiSpec("地图上的点", "", mPoint);
        }
        if( mCurPoiSpec ==null){
            mCurPoiSpec = oriPoiSpec;
        }
        Context mContext = HFModesManager.getContext();
        if (mContext != null) {
            // The context from HFModesManager is cast to Activity, so it must be one; the soft
            // keyboard is hidden before the picker opens.
            Activity activity = (Activity) mContext;
            CldInputMethodHelper.hideSoftInput(activity);
            // poi选择模式
            if (mSelectListener != null) {
                //选点方式
                int pointSelectType = 7;
                // The picker opens only when a listener is given, with selection type 7; the
                // address is read only for the log line.
                String name = (mCurPoiSpec == null ? "" : mCurPoiSpec.name) ,
                        addr = (mCurPoiSpec == null ? "" : mCurPoiSpec.address);
                // The original point is copied into a new HPWPoint from the POI's getX and getY.
                HPWPoint oriPoint = new HPWPoint();
                oriPoint.x = oriPoiSpec.getX();
                oriPoint.y = oriPoiSpec.getY();
                CldLog.p("selectPoiFromMap---name--" + name + "--addr-" + addr);
                CldModeUtils.getReportPoiSelected(mContext, pointSelectType, mSelectListener,
                        name,mCurPoiSpec,isShowTranImg,oriPoint);
            } 
        }
    }
    
    public void createPoiTypeMode(FeedBackPOITypeListener mSelectListener) {
        // Without a network only a toast is shown and the listener is not stored. A null listener
        // keeps any earlier one, which setPoiTypeResult still calls.
        if(!CldNaviUtil.isNetConnected()){
            CldModeUtils.showToast(R.string.common_network_abnormal);
        }else{
            if(mSelectListener != null){
                selectListener = mSelectListener;
            }
            HFModesManager.addMode(CldModeF8.class);
        }
        
    }
    
    public void setPoiTypeResult(String msg){
        // Hands the chosen type text to the stored listener; with none stored the result is
        // dropped.
        if(selectListener != null){
            selectListener.onComplete(msg);
        }
    }
//--------------------------------------------------------------------------------------------------------
    //变量
    private CldSearchSpec.CldPoiInfo mFeedBack_PoiSpec;
    /**
     * Once set, it holds start, via and destination in that order; it is null after
     * clearPlanPosition.
     */
    private HPRPPosition[] planPosition;
//--------------------------------------------------------------------------------------------------------  
    public void setFeedBack_PoiSpec(CldSearchSpec.CldPoiInfo mPoiSpec){
        this.mFeedBack_PoiSpec = mPoiSpec;
    }
    public CldSearchSpec.CldPoiInfo getFeedBack_PoiSpec(){
        return mFeedBack_PoiSpec;
    }

//--------------------------------------------------------------------------------------------------------
//路况反馈路段
    private List<CldHmiRDBean> mFeedBack_Road;
    /**
     * One list of id strings per road, indexed like the road list; getFeedBack_SelectRoadid reads
     * it by selected index.
     */
    private List<List<String>> mFeedBack_RoadIds;
    //选中路况缓存（存储的索引）
    private List<Integer> mFeedBack_SelectRoad = new ArrayList<Integer>();
    //选中路况缓存（存储的索引）
    private HashMap<Integer,List<Integer>> mFeedBack_SelectRoadMap = new HashMap<Integer, List<Integer>>();
    //选中路况缓存(存储的id)
    private List<String> mFeedBack_SelectRoadId = new ArrayList<String>();

    public void setFeedBack_Road(List<CldHmiRDBean> mRoad){
        this.mFeedBack_Road = mRoad;
    }
    
    public void setFeedBack_RoadIds(List<List<String>> mRoadIds){
        this.mFeedBack_RoadIds = mRoadIds;
    }
    
    public List<CldHmiRDBean> getFeedBack_Road(){
        CldLog.p("RDBeanList---getFeedBack_Road"+ (mFeedBack_Road == null?0:mFeedBack_Road.size()));
        return mFeedBack_Road;
    }
    
    public List<String> getFeedBack_Roadid(){
        List<String> str;
        // The road beans only give the count. For each index i the ids come from
        // CldGuide.getRouteDetaiUIDs(i), and all of them are flattened into one list of UID
        // strings. A null road list gives null, and an empty one gives an empty list.
        if(mFeedBack_Road == null){
            str = null;
        }else{
            str = new ArrayList<String>();
            int len = mFeedBack_Road.size();
            for(int i = 0;i < len;i++){
                List<HPRoadUID> itemUidLst = CldGuide.getRouteDetaiUIDs(i);
                
                for (final HPRoadUID uid : itemUidLst) {
                    CldLog.i("RP", "行程列表项UID集 : needAvoidRoadUIDLst = uid:" + uid.UID
                            + "cellid" + uid.CellID);
                    str.add(uid.UID + "");

                }
            }
        }
        return str;
    }
    //  清除选中记录
    public void clearFeedBack_SelectData(){
        // Clears the index selections of every type and the stored id selection; the road list and
        // the id lists stay.
        clearFeedBack_SelectRoad();
        clearFeedBack_SelectRoadId();;
    }
    //  清除选中记录
    public void clearFeedBack_SelectRoad(){
        if(mFeedBack_SelectRoad != null){
            mFeedBack_SelectRoad.clear();
        }
        if(mFeedBack_SelectRoadMap != null){
        mFeedBack_SelectRoadMap.clear();
        }
    }
    //清除选中记录
    public void clearFeedBack_SelectRoadId(){
        if(mFeedBack_SelectRoadId != null){
            mFeedBack_SelectRoadId.clear();
        }
    }

    /**
     * Keys into mFeedBack_SelectRoadMap; each type keeps its own index list.
     */
    public final static int FeedBack_SelectRoadType = 255;
    public final static int FeedBack_SelectRoadType_EYE = 256;
    public final static int FeedBack_SelectRoadType_VOICE = 257;
    public static final String FeedBack_SelectRoad_TAG = "select_road_type";
    
    public void setFeedBack_SelectRoad(List<Integer> mselectRoad, int type){
        if(mFeedBack_SelectRoadMap != null){
            // Stores the caller's list itself, so later changes to it show here; another call with
            // the same type replaces the earlier list.
            mFeedBack_SelectRoadMap.put(type, mselectRoad);
        }
    }

    public void setFeedBack_SelectRoadId(List<String> mselectRoadId){
        if(mFeedBack_SelectRoadId != null){
            // Unlike the index setter, this copies the ids into the field's own list, replacing
            // its previous content.
            mFeedBack_SelectRoadId.clear();
            mFeedBack_SelectRoadId.addAll(mselectRoadId);
        }
    }
        
    public List<Integer> getFeedBack_SelectRoad(int type){

        // Returns the stored list itself, not a copy, or a new empty list when the type was never
        // set.
        List<Integer> tempList = new ArrayList<Integer>();
        
        if(mFeedBack_SelectRoadMap != null && mFeedBack_SelectRoadMap.containsKey(type)){
            tempList = mFeedBack_SelectRoadMap.get(type);
        }
        
        return tempList;
    }

    public List<String> getFeedBack_SelectRoadid(int type){
        
        List<String> str = new ArrayList<String>();
        
        if(mFeedBack_SelectRoad != null){
        	// i is the number of id lists, and selected indices outside 0 to i-1 are skipped.
        	// Example: three id lists and the selection 0, 5, 2 give the ids of list 0 followed by
        	// those of list 2.
        	int i = (mFeedBack_RoadIds == null)?0:mFeedBack_RoadIds.size();
            
            // The field now refers to the list for this type, so a later clearFeedBack_SelectRoad
            // also empties that list as stored in the map.
            mFeedBack_SelectRoad = getFeedBack_SelectRoad(type);
            int len = mFeedBack_SelectRoad.size(),curint;
            
            for(int j = 0;j < len;j++){
                curint = mFeedBack_SelectRoad.get(j);
                CldLog.p("CldFeedBackParam---position" + curint);
                if(-1 < curint && curint < i){
                    List<String> curlist = mFeedBack_RoadIds.get(curint);
                    str.addAll(curlist);
                }
            }
        }
        
        return str;
    }
    
//--------------------------------------------------------------------------------------------------------
    //转换函数
    public CldPoiInfo HPWPoint2PoiSpec(CldHmiRDBean bean) {
        if (bean == null) {
            return null;
        }
        // Uses the point from the bean's route info and the bean's item text as the name.
        HPWPoint mPoint =bean.getHpRDinfo().getPoint();
        String name=bean.getItemContent();
        return HPWPoint2PoiSpec(name, "", mPoint);
    }
    
    public CldPoiInfo HPRPPosition2PoiSpec(HPRPPosition mHPRPPosition) {
        if (mHPRPPosition == null) {
            return null;
        }
        HPWPoint mPoint = mHPRPPosition.getPoint();
        String name = mHPRPPosition.uiName;
        return HPWPoint2PoiSpec(name, "", mPoint);
    }
    
    public CldPoiInfo HPWPoint2PoiSpec(String name,String addr, HPWPoint mPoint) {
        if (mPoint == null) {
            return null;
        }
        CldLog.p("FeedBackPoiSpec---name--" + name + "--Point:" + mPoint.x
                + mPoint.y);
        CldPoiInfo mPoiSpec = new CldPoiInfo();
        // Coordinates are cast to int, dropping any fraction. The name argument is stored as the
        // address, empty when null or empty; addr is not read and the name field is not set.
        mPoiSpec.location.longitude = (int) mPoint.x;
        mPoiSpec.location.latitude = (int) mPoint.y;
        mPoiSpec.address = TextUtils.isEmpty(name) ? "" : name;
        return mPoiSpec;
    }
//--------------------------------------------------------------------------------------------------------
    
    public HPWPoint PoiSpec2HPWPoint(CldPoiInfo mPoiSpec) {
        // Reverses the converters above: a null POI gives null, otherwise a new point is built
        // from getX and getY.
        if (mPoiSpec == null) {
            return null;
        }
        HPWPoint mHPWPoint = new HPWPoint();
        mHPWPoint.x = mPoiSpec.getX();
        mHPWPoint.y = mPoiSpec.getY();
        return mHPWPoint;
    }
//--------------------------------------------------------------------------------------------------------
//获取行程坐标
    
    public HPRPPosition[] getPlanPosition(){
        return planPosition;
    }
    
    public void setPlanPosition(HPRPPosition start,HPRPPosition pass,HPRPPosition des){
        // Each call makes a new array, so an array returned earlier by getPlanPosition keeps its
        // old entries; any entry may be null.
        planPosition = new HPRPPosition[3];
        planPosition[0] = start;
        planPosition[1] = pass;
        planPosition[2] = des;
    }
    
    public void clearPlanPosition(){
        planPosition = null;
    }
//--------------------------------------------------------------------------------------------------------
//回调 
    public interface FeedBackPOITypeListener{
        /**
         * Listener for the POI type mode; setPoiTypeResult calls onComplete with the chosen text.
         */
        public void onComplete(String mRelyMsg);
        public void onFailed();
    }
    
    /**
     * Set only by createPoiTypeMode, and kept until a later call there passes another non-null
     * listener.
     */
    private FeedBackPOITypeListener selectListener;
}
