/*
 * Runs nearby POI searches one at a time, turns each result into park map markers, and lets the
 * map mark, reset or route to them. searchNearPoi queues a request and starts the popped event;
 * the search callback in doSearch builds markers, posts a finish bundle through the handler to the
 * mode manager, removes its own event and chains the next popped one. saveDNSearchResult stores a
 * result bundle as a hotspot group, and the click, reset, route and clear methods then work on the
 * groups named in dnSearchKeyTable. All state is static and shared: the tag table, the result
 * flag, the selected marker, the event queue and the handler.
 */
package com.belbetra.cm.util.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.navi.util.CldGuideRecord;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.module.search.parse.ProtCommon;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;

public class CldDNPoiSearchUtil {

    // 去哪儿，去Park
    public static final String     arriveDestParkTag             = "dn_park";
    /**
     * Bundle key for the search type, set on each marker and on the result bundle; a nonzero value
     * marks an overlay as one of these search markers.
     */
    public static final String     destNearType                  = "dn_type";
    /**
     * Only DN_PARK is acted on by the shown methods; the other values fall into default branches
     * and yield null or false.
     */
    public class DN_SEARCH_TYPE {
        public static final int DN_GAS = 2000;
        public static final int DN_PARK = 2001;
        public static final int DN_PARK_A2 = 2002;
    }
    
    /**
     * Hotspot tags created by searches; it is also the lock shared by the search callback and
     * clearDNData.
     */
    private static ArrayList<String> dnSearchKeyTable       = new ArrayList<String>();

    /**
     * Cleared when a search starts or data is cleared, and set only after a non-null result has
     * been turned into markers.
     */
    private static boolean        isHaveDRPoi                   = false;
    
    /**
     * Set from outside; onClickDNHot does not update it, and resumeSelectNRHot clears it after
     * resetting.
     */
    private static MapMarker      selectMarker;
    
    private final static int MSG_POST_FINISH = 0x01;
    private static SearchEventQueue searchEventQueue = new SearchEventQueue();
    
    public static boolean isHaveDRPoi() {
        return isHaveDRPoi;
    }

    public static void setHaveDRPoi(boolean haveDRPoi) {
        isHaveDRPoi = haveDRPoi;
    }
    
    /**
     * -------------------------------------------------------------<br>
     * 功能描述： 设置去哪儿选中的热点数据<br>
     * @param selectMarker void
     */
    public static void setSelectMarker(MapMarker selectMarker) {
        CldDNPoiSearchUtil.selectMarker = selectMarker;
    }
    
    public static MapMarker getSelectMarker(){
        return selectMarker;
    }
    
    /**
     * -------------------------------------------------------------<br>
     * 功能描述： 根据用户类型(停车场、加油站)，获得不同的显示数据<br>
     * @param type
     * @return
     * ArrayList<Overlay>
     */
    public static ArrayList<Overlay> getMapMarkLst(int type) {
        // Only DN_PARK maps to a tag, so DN_GAS, DN_PARK_A2 and any other value return null rather
        // than an empty list.
        String tag = null;
        switch (type) {
            case DN_SEARCH_TYPE.DN_PARK:
                tag = arriveDestParkTag;
                break;

            default:
                break;
        }

        if (tag == null) {
            return null;
        } else {
            return CldHotSpotManager.getInstatnce().getHotSpot(tag);
        }
    }
    
    public static void saveDNSearchResult(Bundle searchBundle) {
        // 搜索结束后通知显示热点
        if (searchBundle != null) {
            String curNRTag = searchBundle.getString("dn_searchResult_key");
            int hotSpotPriority = searchBundle.getInt("dn_searchResult_hotSpotPriority", -1);
            ArrayList<Overlay> nrSearchOverlay = (ArrayList<Overlay>) searchBundle.getSerializable("dn_searchResult_value");

            // A result is stored only with a non-empty tag, a priority other than the -1 default
            // and at least one overlay; otherwise only the map refresh below runs.
            if (!TextUtils.isEmpty(curNRTag) && hotSpotPriority != -1 && nrSearchOverlay != null && nrSearchOverlay.size() > 0) {
                if (CldHotSpotManager.getInstatnce().isContainsHotspots(curNRTag)) {
                    // 地点变化
                    CldHotSpotManager.getInstatnce().replaceHotSpotGroup(curNRTag, nrSearchOverlay);
                } else {
                    CldHotSpotManager.getInstatnce().addHotSpotGroup(curNRTag, hotSpotPriority, nrSearchOverlay);
                }
            }
        }
        // Runs even for a null or rejected bundle, so callers can use this to redraw.
        CldMapController.getInstatnce().updateMap(true);
    }
    
    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * first loads this class.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POST_FINISH:
                    // Forwards the result bundle in msg.obj to the mode manager as the
                    // search-finished message.
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_DN_SERCH_FINISH, msg.obj, 0);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * -------------------------------------------------------------<br>
     * 功能描述： 搜索真正实现<br>
     * @param sEvent
     * void
     */
    static void doSearch(final SearchEventQueue.SearchEvent sEvent) {
        // Reset before the request so the flag reads false while a search is in flight.
        isHaveDRPoi = false;
        // Always asks for the first page (pageNum 0), with size, radius and keyword taken from the
        // queued event.
        searchNear(0, sEvent.point, sEvent.key, sEvent.requestNum, sEvent.radius, new CldOnPoiSearchResultListener() {
            
            @Override
            public void onGetPoiSearchResult(int error, CldSearchResult result) {
                // A null result returns before the event is removed and before the next queued
                // event is started.
                if (result == null) {
                    return;
                }
                synchronized (dnSearchKeyTable) {
                    CldLog.p("规划成功周边回调");
                    List<CldSearchSpec.CldPoiInfo> poiLstRet = result.pois;
                    ArrayList<CldSearchSpec.CldPoiInfo> poiLst = new ArrayList<CldSearchSpec.CldPoiInfo>();
                    for (CldSearchSpec.CldPoiInfo poiSpec : poiLstRet) {
                        poiLst.add(poiSpec);
                    }
                    ArrayList<Overlay> nrSearchOverlay = new ArrayList<Overlay>();
                    // Every result, whatever the event type, is grouped under the park tag.
                    String curNRTag = arriveDestParkTag;
                    if (!dnSearchKeyTable.contains(arriveDestParkTag)) {
                        dnSearchKeyTable.add(arriveDestParkTag);
                    }
                    for (int i = 0; i < poiLstRet.size(); i++) {
                        CldSearchSpec.CldPoiInfo poi = poiLstRet.get(i);
                        CldLog.p("poi.getName()=" + poi.name);
                        MapMarker marker = new MapMarker();
                        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
                        point.x = poi.getX();
                        point.y = poi.getY();
                        marker.setDataEx(poi);
                        Bundle bundle = new Bundle();
                        bundle.putInt(destNearType, DN_SEARCH_TYPE.DN_PARK);
                        // orgIndex records the POI's position in the result list, e.g. the third
                        // POI gets 2.
                        bundle.putInt("orgIndex", i);
                        // Every marker gets the same image, z-index 12 and the bundle marking it
                        // as DN_PARK, which setDNHotAsDest later checks.
                        marker.setImageDesc(new MarkImageDesc().setImageData(4336000)).setPosition(point).setzIndex(12).setBundle(bundle);
                        marker.setAlignType(512);
                        marker.setScal(1.0f);
                        nrSearchOverlay.add(marker);
                    }
                    Bundle searchBundle = new Bundle();
                    searchBundle.putString("dn_searchResult_key", curNRTag);
                    searchBundle.putInt(destNearType, sEvent.type);
                    // Priority 12 matches the marker z-index and is not -1, so saveDNSearchResult
                    // accepts it.
                    searchBundle.putInt("dn_searchResult_hotSpotPriority", 12);
                    // The key strings here match the ones saveDNSearchResult reads, so this bundle
                    // can be passed to it as is.
                    searchBundle.putSerializable("dn_searchResult_value", nrSearchOverlay);
                    isHaveDRPoi = true;
                    
                    handler.removeMessages(MSG_POST_FINISH);//保证消息队列中只有一条消息
                    // The emptiness check runs before this event is removed from the queue below.
                    if (!searchEventQueue.isSearchEventEmpty()) {
                        //当队列为空时，并不发送消息，等待终极消息（队列为空时）
                        Message msg = Message.obtain();
                        msg.what = MSG_POST_FINISH;
                        msg.obj = searchBundle;
                        handler.sendMessage(msg);
                    }
                    // Removing this event then popping the next chains the searches: each finished
                    // callback starts the next one, recursively inside this synchronized block,
                    // which the reentrant lock allows.
                    searchEventQueue.removeSearchEvent(sEvent);
                    SearchEventQueue.SearchEvent curSNode = searchEventQueue.popSearchEvent();
                    if (curSNode != null) {
                        doSearch(curSNode);
                    }
                }
            }
        });
    }
    
    /**
     * -------------------------------------------------------------<br>
     * 功能描述： 执行周边搜索<br>
     * @param key
     * void
     */
    public static void searchNearPoi(int type, HPDefine.HPWPoint wPoint, String key, int requestNum, int radius) {
        // Every call is queued first; the search starts here only if popSearchEvent returns an
        // event, otherwise it waits until a finished search's callback pops it.
        SearchEventQueue.SearchEvent sNode = new SearchEventQueue.SearchEvent(type, wPoint, key, requestNum, radius);
        searchEventQueue.newSearchEvent(sNode);
        SearchEventQueue.SearchEvent curSNode = searchEventQueue.popSearchEvent();
        if (curSNode != null)
            doSearch(curSNode);
    }
    
    /**
     * 
     * -------------------------------------------------------------<br>
     * 功能描述： 搜索周边真实方法<br>
     * @param pageNum 
     * @param wPoint
     * @param Key
     * @param requestNum
     * @param radius
     * @param serchListener void
     */
    private static void searchNear(int pageNum, HPDefine.HPWPoint wPoint, String Key, int requestNum, int radius, CldOnPoiSearchResultListener serchListener) {
        // The listener is set on a shared singleton, so the latest call to this method decides
        // which callback receives the next result.
        CldPoiNearSearch.getInstance().setPoiSearchListner(serchListener);
        CldPoiNearSearchOption mPoiNearbySearchOption = new CldPoiNearSearchOption();
        // The point's x is sent as longitude and y as latitude; requestNum becomes the page size.
        mPoiNearbySearchOption.location.longitude = wPoint.x;
        mPoiNearbySearchOption.location.latitude = wPoint.y;
        mPoiNearbySearchOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        mPoiNearbySearchOption.radius = radius;
        mPoiNearbySearchOption.pageNum = pageNum;
        mPoiNearbySearchOption.pageCapacity = requestNum;
        mPoiNearbySearchOption.keyword = Key;
        CldPoiNearSearch.getInstance().searchNearby(mPoiNearbySearchOption);
    }

    /**
     * 
     * -------------------------------------------------------------<br>
     * 功能描述：点击热点后，之前选中的点恢复，当前选中点图标变大<br>
     * @param hotDN
     * @return boolean
     */
    public static boolean onClickDNHot(ArrayList<Overlay> hotDN) {
        boolean isProcess = false;
        // Mode is 0 when the guide shows its picture or the current mode is "A5", otherwise 1;
        // mode 0 or a null list means the click is not handled and false is returned.
        int mode = CldGuide.isDisplayJvPic() ? 0 : (CldModeUtils.isCurrentMode("A5") ? 0 : 1);
        if (mode == 0 || hotDN == null) {
            return isProcess;
        }
        MapMarker curSelectMarker = null;
        // With an empty tag table the loop never runs and the method returns false.
        for (String curNRTag : dnSearchKeyTable) {
            ArrayList<Overlay> oldSearchHot = CldHotSpotManager.getInstatnce().getHotSpot(curNRTag);
            if (oldSearchHot != null) {
                for (Overlay overlayItem : oldSearchHot) {
                    // The cast assumes every overlay in a stored group is a MapMarker, which holds
                    // for groups built in doSearch.
                    MapMarker marker = (MapMarker) overlayItem;
                    // 原热点大图标变小
                    MarkImageDesc imageDesc = new MarkImageDesc();
                    imageDesc.setImageData(4336000);
                    marker.setImageDesc(imageDesc);
                }
            }
            //处理当前选中Marker
            for (Overlay overLayItem : hotDN) {

                // The first clicked overlay whose bundle carries a nonzero type is enlarged and
                // reported; the return inside the outer loop means only the first tag's group is
                // reset before returning.
                if (overLayItem.getBundle().getInt(destNearType,0) != 0) {
                    MapMarker mark = (MapMarker) overLayItem;
                    // 新的热点图片变大
                    MarkImageDesc imageDesc = new MarkImageDesc();
                    imageDesc.setImageData(4336100);
                    mark.setImageDesc(imageDesc);
                    
                    curSelectMarker = mark;
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_HOTSPOT_CLICK_DN, curSelectMarker, null);
                    return true;
                }
            }
        }
        return isProcess;
    }

    /**
     * 
     * -------------------------------------------------------------<br>
     * 功能描述： 地图点击时，当有点触发选中，所有的点回复状态<br>
     * @param resetState  true：只恢复选中点  false：恢复所有点
     * void
     */
    public static void resumeSelectNRHot(boolean resetState) {
        // With resetState true and nothing selected, nothing happens; with false, every marker in
        // every group is reset.
        if (!resetState || selectMarker!=null) {
            for (String curNRTag : dnSearchKeyTable) {
                ArrayList<Overlay> oldSearchHot = CldHotSpotManager.getInstatnce().getHotSpot(curNRTag);
                if (oldSearchHot != null) {
                    for (Overlay overlayItem : oldSearchHot) {
                        MapMarker marker = (MapMarker) overlayItem;
                        // The selected marker is matched with equals against each stored marker.
                        boolean isSelected = marker.equals(selectMarker);
                        if (!resetState || isSelected) {
                            MarkImageDesc imageDesc = new MarkImageDesc();
                            imageDesc.setImageData(4336000);
                            marker.setImageDesc(imageDesc);
                            
                            if (resetState && isSelected) {
                                // This break leaves only the current group's loop; the remaining
                                // tags are still scanned.
                                break;
                            }
                        }
                    }
                }
            }
            // Cleared in both modes, so a second call with true does nothing.
            selectMarker = null;
        }
    }
    /**
     * 
     * -------------------------------------------------------------<br>
     * 功能描述： 触发设置目的的，并指导该路线<br>
     * @param dnHot
     * @return boolean
     */
    public static boolean setDNHotAsDest(HFModeWidget mode, MapMarker dnHot) {
        boolean isProcess = true;
        Bundle poiBundle = dnHot.getBundle();
        CldSearchSpec.CldPoiInfo poi = null;
        // Only markers typed DN_PARK supply a POI; any other or missing type leaves poi null and
        // the method returns false without routing.
        switch (poiBundle.getInt(destNearType, 0)) {
            case CldDNPoiSearchUtil.DN_SEARCH_TYPE.DN_PARK:
                poi = (CldSearchSpec.CldPoiInfo) dnHot.getDataEx();
                break;
            default:
                break;
        }
        if (poi == null) {
            isProcess = false;
        } else {
            HPRoutePlanAPI.HPRPPosition mRp = new HPRoutePlanAPI.HPRPPosition();
            HPDefine.HPWPoint mPoint = dnHot.getPosition();
            mRp.setPoint(mPoint);
            mRp.uiName = poi.name;
            // Plans from the current route start to the marker position, named after the POI,
            // keeping the current pass-through list and preference; the last argument is true only
            // when the mode is named "A1", and mode must be non-null.
            CldDriveRouteUtil.calRoute(CldRoute.getStart(), mRp, CldDriveRouteUtil.getFramePassedList(), null, CldRoutePreUtil.getPreference(),
                    3, true, mode.getName().equals("A1"));
            HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_ROUTE_NR_PARK_ACTION, null, null);
            // Records in the guide that a nearby park was chosen and which position became the
            // destination, after the route request has been issued.
            CldGuideRecord.getInStance().setSetNearParkAsDest(true);
            CldGuideRecord.getInStance().setTargetDest(mRp);
        }
        return isProcess;
    }

    /**
     * 
     * -------------------------------------------------------------<br>
     * 功能描述： 清除去哪儿热点<br>
     * void
     */
    public static void clearDNData() {
        synchronized (dnSearchKeyTable) {
            // Only the hotspot groups are removed; the tag table keeps its entries, so later
            // resets and clicks still look up these tags.
            for (String key : dnSearchKeyTable) {
                CldLog.i("cldlog cp---", "clearDNData key=" + key);
                CldHotSpotManager.getInstatnce().removeHotSpotGroup(key);
            }
        }
        setHaveDRPoi(false);
    }

    /**
     * -------------------------------------------------------------<br>
     * 功能描述： 清除所有主动搜索指令<br>
     * void
     */
    public static void clearSearchEvent() {
        searchEventQueue.clearSearchEvent();
        // Drops any finish message not yet delivered as well; a search already sent can still call
        // back and start whatever the queue then holds.
        handler.removeMessages(MSG_POST_FINISH);
    }
}
