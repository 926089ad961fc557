/*
 * Turns a list of search results into map markers and keeps their look and selection in step with
 * a list view. searchResult stores the results under searchResultTag in searchResultMap, builds
 * one numbered Parent marker per entry plus one Child marker per sub-POI of each CldPoiInfo entry,
 * and registers them all as one CldHotSpotManager hot-spot group. The selection methods then read
 * that stored list and each marker's Bundle indexes to swap images, move the group focus, show
 * only the children of currentIndex and switch CldMapSurround's road and child display.
 * searchResult has to run before any selection, since the selection steps read the stored list
 * directly. clearSearchResultData drops the list, the group and the shape maps, while
 * MarkOndrawFinishListerner draws each parent's number and the selected child's extra image during
 * map drawing.
 */
package com.belbetra.cm.util.search;

import android.os.Bundle;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.GeoInfo;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.map.overlay.listener.IOverlayDrawListener;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine.HPIRect;
import hmi.packages.HPDefine.HPLPoint;
import hmi.packages.HPDefine.HPPoint;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CldSearchResultUtil {
    
    /**
     * 首查列表
     */
    private static HashMap<String, ArrayList<Object>> searchResultMap = new HashMap<String, ArrayList<Object>>();     //查询显示地图Marker
    /**
     * The only key ever put into searchResultMap, and also the name of the hot-spot group;
     * searchResultMap itself serves as the lock for storing, click handling, visibility and
     * clearing.
     */
    public static final String searchResultTag = "searchResultTag";                 //Key
    /**
     * Bundle 中保存 Poi 类型的键
     */
    public static final String searchResultType = "searchResultType";              // type属性
    public class NR_SEARCH_TYPE {
        public static final int NR_GAS = 1;                                         //加油站
        public static final int NR_PARK = 2;                                        //停车场
    }

    /**
     * Values written under searchResultType in each marker's Bundle. Parent markers also carry
     * drawIndex, Child markers carry parentIndex and childIndex, and readers use -1 as the default
     * to spot missing indexes.
     */
    public class SEARCH_POI_TYPE {
        public static final int Parent = 1;             // 主Poi点
        public static final int Child = 2;              // 附近Poi点
    }

    /**
     * Index of the stored result whose child markers are visible; compared with every child's
     * parentIndex in both select methods.
     */
    public static int currentIndex = 0;                                             // 当前选择的Parent View
    /**
     * Emptied by clearSearchResultData together with poiChildsList; this class never adds entries
     * to either map.
     */
    public static Map<String,List<List<HPLPoint>>> roadShapesList  = new HashMap<String,List<List<HPLPoint>>>();          // 关联的Road shape    
    public static Map<String, ArrayList<HPWPoint>> poiChildsList =  new HashMap<String, ArrayList<HPWPoint>>();
    /**
     * One shared instance attached to every parent and child marker that searchResult creates, so
     * onDrawEx tells them apart only by their Bundle.
     */
    public static final MarkOndrawFinishListerner markOndrawFinishListerner = new MarkOndrawFinishListerner();
    /**
     * 赋值
     * @param poiChildsList the poiChildsList to set
     */
    public static void setPoiChildsList(Map<String, ArrayList<HPWPoint>> poiChildsList) {
        // Replaces the map reference, so a later clearSearchResultData empties the map passed
        // here.
        CldSearchResultUtil.poiChildsList = poiChildsList;
    }

    /**
     * @return the poiChildsList
     */
    public static Map<String, ArrayList<HPWPoint>> getPoiChildsList() {
        return poiChildsList;
    }

    /**
     * @return the currentIndex
     */
    public static int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * @return the roadShapesList
     */
    public static Map<String, List<List<HPLPoint>>> getRoadShapesList() {
        return roadShapesList;
    }

    /**
     * 赋值
     * @param roadShapesList the roadShapesList to set
     */
    public static void setRoadShapesList(Map<String, List<List<HPLPoint>>> roadShapesList) {
        CldSearchResultUtil.roadShapesList = roadShapesList;
    }

    /**
     * 赋值
     * @param currentIndex the currentIndex to set
     */
    public static void setCurrentIndex(int currentIndex) {
        // Only changes which children the next selectChildPoiMark or selectParentPoiMark call
        // shows; nothing is redrawn here.
        CldSearchResultUtil.currentIndex = currentIndex;
    }

    /**
     * 首查回调，设置首查点
     * 
     * @param list
     *            首查结果列表
     */
    public static void searchResult(List<Object> list) {
        // Filling the list and rebuilding the group happen under the same lock as clearing, so a
        // clear cannot interleave with a half-built group.
        synchronized (searchResultMap) {
            ArrayList<Object> srGasLst = searchResultMap.get(searchResultTag);
            if(srGasLst == null){
                srGasLst = new ArrayList<Object>();
                searchResultMap.put(searchResultTag, srGasLst);
            }
            // The stored list is reused, so any earlier results are dropped; its positions match
            // the drawIndex and parentIndex values written below, which later selections index
            // back into.
            srGasLst.clear();
            srGasLst.addAll(list);
            ArrayList<Overlay> nrSearchOverlay = new ArrayList<Overlay>();
            CldLog.i("SR", "nrSearchOverlay:" + srGasLst.size());
            for (int i = 0; i < srGasLst.size(); i++) {
                int poiX = 0;
                int poiY = 0;
                Object o = null;
                // Entries are either CldPoiInfo, read through getX and getY, or GeoInfo, whose
                // longitude and latitude are truncated to int. Any other type keeps position 0,0
                // and leaves o null, yet still gets a parent marker.
                if (srGasLst.get(i) instanceof CldPoiInfo) {
                    o = (CldPoiInfo)srGasLst.get(i);
                    poiX = ((CldPoiInfo)o).getX();
                    poiY = ((CldPoiInfo)o).getY();                    
                }else if (srGasLst.get(i) instanceof GeoInfo) {
                    o = (GeoInfo)srGasLst.get(i);
                    poiX = (int) ((GeoInfo)o).location.longitude;
                    poiY = (int) ((GeoInfo)o).location.latitude;                           
                }
                // draw search point for all view type
                MapMarker t = new MapMarker();
                HPWPoint tt = new HPWPoint();
                tt.x = poiX;
                tt.y = poiY;
                
                Bundle data = new Bundle();
                data.putInt(searchResultType, SEARCH_POI_TYPE.Parent);
                // drawIndex equals the list position i; onDrawEx prints i + 1 on the marker, so
                // the third result shows 3.
                data.putInt("drawIndex", i);
                t.setDataEx(srGasLst.get(i));
                // Parents use zIndex 13 and align type 512, while children below use zIndex 18 and
                // align type 32.
                t.setImageDesc(new MarkImageDesc().setImageData(1076000))
                        .setzIndex(13).setBundle(data);
                t.setPosition(tt);
                t.setAlignType(512);
                t.setScal(1f);                
                t.setOnDrawListener(markOndrawFinishListerner);
                nrSearchOverlay.add(t);
                // Only CldPoiInfo entries get children: one marker per subPois.pois entry. When
                // sub_types is shorter than pois, type stays -1 and setChildPoiImg falls to its
                // default image; for example with 3 pois and 2 sub_types, child 2 gets the
                // default.
                if (null != o && o instanceof CldPoiInfo) {
                    CldPoiInfo mPoiSpec = (CldPoiInfo) o;
                    List<CldPoiInfo> childList = mPoiSpec.subPois.pois;
                    int[] childSubTypeList = mPoiSpec.subPois.sub_types;
                    for (int j = 0; j < childList.size(); j++) {
                        int type = -1;
                        if (childSubTypeList.length > j){
                            type = childSubTypeList[j];
                        }                         
                        CldPoiInfo childPoi = childList.get(j);
                        MapMarker childMarker = new MapMarker();
                        HPWPoint childPos = new HPWPoint();
                        childPos.x = childPoi.getX();
                        childPos.y = childPoi.getY();
                        Bundle childdata = new Bundle();
                        childdata.putInt(searchResultType, SEARCH_POI_TYPE.Child); // type
                        childdata.putInt("parentIndex", i);  // p_Index
                        childdata.putInt("childIndex", j);   // c_index
                        childMarker.setDataEx(childPoi);
                        
                        childMarker.setOnDrawListener(markOndrawFinishListerner);
                        setChildPoiImg(childMarker, childPoi.typeCode, type,false);
                        childMarker.setzIndex(18).setBundle(childdata);
                        childMarker.setPosition(childPos);
                        childMarker.setAlignType(32);
                        nrSearchOverlay.add(childMarker);
                    }
                }
            }                        
            // Replacing an existing group instead of adding again keeps a single search group
            // however many times results arrive.
            if(CldHotSpotManager.getInstatnce().isContainsHotspots(searchResultTag)){
                CldHotSpotManager.getInstatnce().replaceHotSpotGroup(searchResultTag, nrSearchOverlay);
            }else{
                CldHotSpotManager.getInstatnce().addHotSpotGroup(searchResultTag,13, nrSearchOverlay);
            }
            // Sent only after the group is registered, so receivers can already find the markers.
            HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_SERCH_RESULT_FINISH, 0, 0);
        }
    }
    
    /**
     * Keeps each tapped overlay whose Bundle holds a searchResultType, casts it to MapMarker and
     * posts the batch with MSG_ID_HOTSPOT_CLICK_SEARCHRESULT when the batch is non-empty. Every
     * path, including a null list, returns false.
     */
    public static boolean onClickSearchResultHot(ArrayList<Overlay> overlays){
        if(null != overlays){
            synchronized (searchResultMap) {
                Iterator<String> it = searchResultMap.keySet().iterator();
                while (it.hasNext()) {
                    String s = it.next();
                    List<MapMarker> list = new ArrayList<MapMarker>();
                    for(int j =0;j < overlays.size();j++){
                        Overlay mOverlay = overlays.get(j);
                        if(mOverlay.getBundle().getInt(searchResultType, -1) != -1){
                            MapMarker mark = (MapMarker) mOverlay;
                            list.add(mark);
                        }
                    }
                    CldLog.p("onClickSearchResultHot list.size()="+list.size());
                    if(list.size()>0){
                        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_HOTSPOT_CLICK_SEARCHRESULT, list, null);                        
                        return false;
                    }
                }
            }
        }            
        return false;
    }
    
    /**
     * 设置选中状态
     * @param selectMark
     */
    public static void setSelectImg(MapMarker selectMark){
        // getInt without a default yields 0 for a missing key, so anything not marked Child gets
        // the selected parent image.
        int searchPoiType = selectMark.getBundle().getInt(searchResultType);
        CldHotSpotManager.getInstatnce().setHotSpotGroupFocus(searchResultTag, selectMark);
        selectMark.setImageDesc(new MarkImageDesc().setImageData((searchPoiType == SEARCH_POI_TYPE.Child) ? 1179000 : 1077000));
    }
    
    /**
     * 直接选择附近Poi
     * @param parentViewIndex 
     * @param childViewIndex
     */
    public static void selectChildPoiMark(int parentViewIndex, int childViewIndex) {
        //getSearchMarkerList
        ArrayList<Overlay> searchMarkList = new ArrayList<Overlay>();
        // Works on a copy of the group's marker list, but the markers themselves are the shared
        // ones, so Bundle flags, images and visibility are changed in place.
        searchMarkList.addAll(CldHotSpotManager.getInstatnce().getHotSpot(searchResultTag));
        if (null != searchMarkList) {
            // 处理超出数据越界
            if (searchResultMap.containsKey(searchResultTag)) {
                if (searchResultMap.get(searchResultTag).size() > 0) {
                    // Wraps an out-of-range index: with 5 stored results, parentViewIndex 7
                    // becomes 2.
                    parentViewIndex = parentViewIndex % searchResultMap.get(searchResultTag).size();
                }
            }
            if (searchResultMap.get(searchResultTag).size() > parentViewIndex)  {
                                
                if (searchResultMap.get(searchResultTag).get(parentViewIndex) instanceof CldPoiInfo) {
                    CldPoiInfo mGroupPoiSpec =
                            (CldPoiInfo) searchResultMap.get(searchResultTag).get(parentViewIndex);
                    if(mGroupPoiSpec.subPois.pois.size()>0){
                        // The child index wraps the same way when the chosen entry is a
                        // CldPoiInfo: with 3 sub-POIs, childViewIndex 4 becomes 1.
                        childViewIndex = childViewIndex % mGroupPoiSpec.subPois.pois.size();
                    }                    
                }
            }            
            ArrayList<Overlay> needSelectMarkList = new ArrayList<Overlay>();
            for (Overlay o : searchMarkList) {
                if (null != o) {
                    MapMarker mk = (MapMarker) o;
                    Bundle b = mk.getBundle();
                    int parentIndex = b.getInt("parentIndex", -1);
                    int childIndex = b.getInt("childIndex", -1);
                    int drawIndex = b.getInt("drawIndex", -1);
                    int searchPoiType = b.getInt(searchResultType);                    
                    if (searchPoiType == SEARCH_POI_TYPE.Child) {                        
                        // Every child's flag is reset first so that at most the matched child
                        // keeps drawChildSelectEx true, which is what onDrawEx checks before
                        // drawing the extra image.
                        b.putBoolean("drawChildSelectEx", false);
                        CldPoiInfo mGroupPoiSpec = null;
                        if (searchResultMap.get(searchResultTag).size() > parentIndex
                                && searchResultMap.get(searchResultTag)
                                        .get(parentIndex) instanceof CldPoiInfo) {
                            mGroupPoiSpec = (CldPoiInfo) searchResultMap
                                    .get(searchResultTag).get(parentIndex);
                        }
                        // The matched child always takes the group focus, but is flagged and
                        // collected only when both sub_types and pois reach childIndex.
                        if (parentIndex == parentViewIndex && childViewIndex == childIndex) {
                            CldHotSpotManager.getInstatnce().setHotSpotGroupFocus(searchResultTag, mk);
                            if(null != mGroupPoiSpec && mGroupPoiSpec.subPois.sub_types.length > childIndex && mGroupPoiSpec.subPois.pois.size() > childIndex)
                            {
                                b.putBoolean("drawChildSelectEx", true);
                                needSelectMarkList.add(mk);
                            }                            
                        }
                        // Child visibility follows currentIndex, not parentViewIndex; markers with
                        // no parentIndex (-1) are always hidden.
                        if(parentIndex >= 0 && parentIndex == currentIndex){
                            mk.setVisible(true);
                        }else{
                            mk.setVisible(false);
                        }
                    } else if (searchPoiType == SEARCH_POI_TYPE.Parent) {
                        // The chosen parent gets the selected image and is collected, and every
                        // other parent goes back to the normal image.
                        if (parentViewIndex != drawIndex) {
                            mk.setImageDesc(new MarkImageDesc()
                            .setImageData(1076000));
                        } else if(parentViewIndex == drawIndex) {
                            mk.setImageDesc(new MarkImageDesc()
                            .setImageData(1077000));
                            needSelectMarkList.add(mk);                           
                        }
                    }
                }
            }
            if (searchResultMap.get(searchResultTag).size() > parentViewIndex) {
                if (searchResultMap.get(searchResultTag).get(parentViewIndex) instanceof CldPoiInfo) {
                     CldPoiInfo mPoiSpec = (CldPoiInfo) searchResultMap.get(searchResultTag).get(parentViewIndex);
                    CldLog.p("mPoiSpec.getTypeCode() ="  + mPoiSpec.typeCode);
                    // A chosen result with children turns on child and road display and requests
                    // their shapes for the wrapped index. Without children, child display goes off
                    // and road display stays on only for type code 19060100.
                    if (mPoiSpec.subPois.pois.size() > 0){
                        // 查询附近Childe Poi and road
                        CldMapSurround.setIsDisplayChildPoi(true);
                        CldMapSurround.setIsDisplayRoad(true);
                        CldLog.p("道路");
                        // The index passed and the entry passed (mPoiSpec) both use the wrapped
                        // parentViewIndex.
                        CldPoiSearchUtil.getRoadAndChildPoiShapes(parentViewIndex, mPoiSpec);
                    } else {
                        if (mPoiSpec.typeCode == 19060100) {
                            CldMapSurround.setIsDisplayRoad(true);
                        } else {
                            CldMapSurround.setIsDisplayRoad(false);
                        }                        
                        CldMapSurround.setIsDisplayChildPoi(false); 
                    }                    
                }
            }
            // The collected markers, the chosen parent and the flagged child, become the group
            // focus last, after the single-marker focus set inside the loop.
            if(needSelectMarkList.size() > 0){
                CldHotSpotManager.getInstatnce().setHotSpotGroupFocus(searchResultTag, needSelectMarkList);
            }
        }        
    }
    
    /**
     * 按附近Poi类型设置标记图片
     * @param mk
     */
    private static void setChildPoiImg(MapMarker mk, int poiTypeCode , int poiType, boolean isSelect){
        // Picks a child image by sub-type: cases 0 to 4 have their own images, with 3 and 4
        // sharing one, and any other value, including -1, uses the default. In case 0 the image
        // changes only for type code 20040100, so case 0 with another type code keeps the default.
        int imgId = 1079000;
        switch (poiType) {
        case 0: // CLD_NVPCT_FLIGHT//航站
        {
            if (poiTypeCode == 20040100)//机场
            {
                imgId = 1091000;
            }
            mk.setImageDesc(new MarkImageDesc()
            .setImageData(imgId));
        }
            break;
        case 1: //CLD_NVPCT_RAILWAY//火车站
        {
            imgId = 1094000;
            mk.setImageDesc(new MarkImageDesc()
            .setImageData(imgId));
        }
            break;
        case 2: //CLD_NVPCT_LONGENTERPRISE
        {
            imgId = 1093000;
            mk.setImageDesc(new MarkImageDesc()
            .setImageData(imgId));
        }
            break;
        case 3: //CLD_NVPCT_ZERENTERPRISE
        {
            imgId = 1090000;
            mk.setImageDesc(new MarkImageDesc()
            .setImageData(imgId));
        }
            break;
        case 4: // CLD_NVPCT_GAS_STATION//加油站
        {
            imgId = 1090000;
            mk.setImageDesc(new MarkImageDesc()
            .setImageData(imgId));
        }
            break;
        default: // CLD_NVPCT_OTHERS
        {
            imgId = 1079000;
            mk.setImageDesc(new MarkImageDesc()
            .setImageData(imgId));
        }
            break;
        }
    }
    
    /**
     * 直接选择主Poi
     * @param parentViewIndex 
     */
    
    public static void selectParentPoiMark(int parentViewIndex) {
        // Does nothing unless the search group is registered.
        if (CldHotSpotManager.getInstatnce().getHotSpot(searchResultTag)!=null) {
            ArrayList<Overlay> searchMarkList = new ArrayList<Overlay>();
            searchMarkList.addAll(CldHotSpotManager.getInstatnce().getHotSpot(searchResultTag));
            // 处理超出数据越界
            if (searchResultMap.containsKey(searchResultTag)) {
                if (searchResultMap.get(searchResultTag).size() > 0) {
                    // Same wrapping as in selectChildPoiMark: 5 results and index 7 give 2.
                    parentViewIndex = parentViewIndex % searchResultMap.get(searchResultTag).size();
                }
            }
            for (Overlay o : searchMarkList) {
                if (null == o) {
                    // A null entry ends the whole method, skipping the remaining markers and the
                    // road and child display update.
                    return;
                }
                
                MapMarker mk = (MapMarker) o;
                Bundle b = mk.getBundle();
                int groupIndex = b.getInt("drawIndex", -1);  // 原始view 索引 指首查列表
                int parentIndex = b.getInt("parentIndex", -1);
                int childIndex = b.getInt("childIndex", -1);
                int searchPoiType = b.getInt(searchResultType);
                CldPoiInfo mGroupPoiSpec = null;
                if (searchPoiType == SEARCH_POI_TYPE.Child) {
                    
                    // Clears the child selection flag and resets each child to its normal image
                    // from the stored sub_types, undoing any earlier child selection.
                    b.putBoolean("drawChildSelectEx", false);
                    if (searchResultMap.get(searchResultTag).size() > parentIndex 
                            && searchResultMap.get(searchResultTag).get(parentIndex) instanceof CldPoiInfo) {
                        mGroupPoiSpec = (CldPoiInfo) searchResultMap.get(searchResultTag).get(parentIndex);                        
                    }
                    if (null != mGroupPoiSpec && mGroupPoiSpec.subPois.sub_types.length > childIndex
                            && mGroupPoiSpec.subPois.pois.size() > childIndex) {
                        setChildPoiImg(mk, mGroupPoiSpec.subPois.pois.get(childIndex).typeCode, mGroupPoiSpec.subPois.sub_types[childIndex],false);
                    }
                    
                    if (currentIndex == parentIndex && parentIndex >= 0) {
                        mk.setVisible(true);
                    } else {
                        mk.setVisible(false);
                    }
                } else if (searchPoiType == SEARCH_POI_TYPE.Parent) {

                    // Only the parent whose drawIndex equals the wrapped index gets the selected
                    // image and the group focus.
                    mk.setImageDesc(new MarkImageDesc()
                            .setImageData((parentViewIndex == groupIndex) ? 1077000 : 1076000));
                    if (parentViewIndex == groupIndex) {
                        CldHotSpotManager.getInstatnce().setHotSpotGroupFocus(searchResultTag, mk);
                    }
                }
            }
            if (searchResultMap.get(searchResultTag).get(parentViewIndex) instanceof CldPoiInfo) {
                CldPoiInfo mPoiSpec = (CldPoiInfo) searchResultMap.get(searchResultTag).get(parentViewIndex);
                CldLog.p("mPoiSpec.getTypeCode() =" + mPoiSpec.typeCode);
                // Road display turns on for type code 19060100 or for any result with children,
                // child display only when there are children, and shapes are then requested for
                // the wrapped index; otherwise both displays go off.
                if (mPoiSpec.typeCode == 19060100 
                        || mPoiSpec.subPois.pois.size() > 0) {
                    if (mPoiSpec.subPois.pois.size()>0) {
                        // 查询附近Childe Poi and road
                        CldMapSurround.setIsDisplayChildPoi(true);
                    } else {
                        CldMapSurround.setIsDisplayChildPoi(false);
                    }
                    CldMapSurround.setIsDisplayRoad(true);
                    CldLog.p("道路");
                    // As in selectChildPoiMark, the entry passed and the index passed both use
                    // the wrapped parentViewIndex.
                    CldPoiSearchUtil.getRoadAndChildPoiShapes(parentViewIndex, mPoiSpec);
                } else {
                    CldMapSurround.setIsDisplayRoad(false);
                    CldMapSurround.setIsDisplayChildPoi(false);
                }
            }
        }        
    }
    
    /**
     * 选择主Poi或附近Poi
     * @param groupIndex 
     * @param childIndex
     */
    public static void setSelectImg(int groupIndex, int childIndex) {
        // A childIndex of 0 or more selects a child, and a negative one selects the parent. A
        // negative groupIndex does nothing, and currentIndex is set first because both select
        // methods use it for child visibility.
        if (childIndex >= 0){
            if (groupIndex >= 0){
                currentIndex = groupIndex;
                selectChildPoiMark(groupIndex, childIndex);
            }
        } else {
            if (groupIndex >=0) {
                currentIndex = groupIndex;
                selectParentPoiMark(groupIndex);
            }
        }       
    }
    
    /**
     * 设置首查标记显示状态
     */
    public static void setSearchMarkerShowVisible(boolean isVisible) {
        // Applies the visibility to the hot-spot group of every key in searchResultMap, which in
        // practice is just searchResultTag.
        synchronized (searchResultMap) {
            Iterator<String> it = searchResultMap.keySet().iterator();
            while(it.hasNext()){
                String key = it.next();
                CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(key,isVisible);
            }
        }        
    }
    
    /**
     * 清除列表
     */
    public static void clearSearchResultData() {
        synchronized (searchResultMap) {
            Iterator<String> it = searchResultMap.keySet().iterator();
            while(it.hasNext()){
                String key = it.next();
                // Each stored list is emptied, not removed, so the next searchResult reuses it
                // while the hot-spot group is removed and rebuilt by addHotSpotGroup.
                searchResultMap.get(key).clear();
                CldHotSpotManager.getInstatnce().removeHotSpotGroup(key);
            }
            // clear road and childpoi hotspot list 
            CldMapSurround.setIsDisplayRoad(false);
            roadShapesList.clear();
            poiChildsList.clear();
        }
    }

    /**
     * 标记绘制回调：主Poi绘制序号，选中的附近Poi绘制选中图标
     */
    protected static class MarkOndrawFinishListerner implements IOverlayDrawListener{

        /**
         * Called once per marker as it is drawn; a parent has drawIndex of 0 or more, and a child
         * has parentIndex of 0 or more but no drawIndex.
         */
        @Override
        public void onDrawEx (int hVSN, Overlay overlay) {
            Bundle data = overlay.getBundle();
            int drawIndex = data.getInt("drawIndex", -1);
            int parentIndex = data.getInt("parentIndex", -1);
            data.getInt("childIndex", -1);
            if (drawIndex >= 0) {
                HPIRect newRect = new HPIRect();
                int width = overlay.getRect().right - overlay.getRect().left;
                int height = overlay.getRect().bottom - overlay.getRect().top;
                int left = overlay.getRect().left;
                int top = overlay.getRect().top;
                newRect.left = (short) left;
                newRect.top = (short) top;
                // The number is drawn in the top two thirds of the marker's rectangle: a 40 by 60
                // rect at (100, 200) gives a text rect from (100, 200) to (140, 240). The values
                // are cast to short.
                newRect.bottom = (short) (newRect.top + height * 2 / 3);
                newRect.right = (short) (newRect.left + width);
                CldMapApi.drawText(hVSN,
                        String.valueOf(drawIndex + 1), newRect, -1, 0,
                        CldModeUtils.getScaleX(24), 3);
            }else if(parentIndex >= 0){
                if(parentIndex >= 0){
                    boolean isDrawSelectMarkForEx = data.getBoolean("drawChildSelectEx", false);
                    if(isDrawSelectMarkForEx){
                        // Only a child flagged by selectChildPoiMark draws the extra image, at its
                        // screen position and scaled by the marker's scale times the global base
                        // scale; if world2Screen returns null, nothing is drawn.
                        HPWPoint p = overlay.getPosition();
                        HPPoint pp = CldCoordUtil.world2Screen(p.x, p.y);
                        if (null != pp){
                            HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
                            HPMapView pMapView = sysEnv.getMapView();
                            float scal = overlay.getScal() * CldBaseGlobalvas.getInstance().baseScal;
                            // The scale is set on the map view just for this image and then reset
                            // by the paired call after drawPng.
                            pMapView.sameMapToDraw(-2, -2, scal, scal);
                            int x = pp.x;
                            int y = pp.y;
                            CldMapApi.drawPng(sysEnv, 1488000, x, y, 512, hVSN, scal); 
                            pMapView.sameMapToDraw(0, 0, -1, -1);                    
                        }
                    }                    
                }
            }
        }
        
    }
    
    
    protected class ChildPoiMarker extends MapMarker{}
    
}
