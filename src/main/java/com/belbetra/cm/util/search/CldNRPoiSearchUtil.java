/*
 * Runs along-route POI searches by category for the navigation map and turns the results into
 * hotspot marker groups. A caller queues a category through searchNearRoute, and doSearch issues a
 * journey search along the current route shape. Its listener either sorts the hits by distance and
 * packs them into a message bundle, or falls back to a prompt offering an all-brand search or a
 * nearby search, which searchNearCar runs around the car. saveNRSearchResult takes that bundle
 * back and installs the markers in the hotspot manager under the category's tag. All paths share
 * static state: curNrType picks the tag, icon and priority for results, mSearchEvent and the event
 * queue pick the next search, and the manual and auto tag tables record which groups
 * clearNearRouteData must remove.
 */
package com.belbetra.cm.util.search;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldNRPreUtil;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.SearchEventQueue.SearchEvent;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.app.api.CldJourneySearchOption;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.journey.CldJourneySearch;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.module.search.parse.ProtCommon;

import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CldNRPoiSearchUtil {

    /**
     * Hotspot group tags, one per category. getTag maps each NR_SEARCH_TYPE code to one of them,
     * and NR_AUTO_GAS results go under nearRouteAtmTag_auto, so auto refuel markers never share a
     * group with the manual gas or ATM ones.
     */
    public static final String nearRouteGasTag = "nr_gas";
    public static final String nearRouteParkTag = "nr_park";
    public static final String nearRouteToiletTag = "nr_toilet";
    public static final String nearRouteAtmTag = "nr_atm";
    public static final String nearRouteFood = "nr_food";
    public static final String nearRouteHotel = "nr_hotel";
    public static final String nearRouteRepairTag = "nr_repair";
    public static final String nearRouteScenic = "nr_scenic";
    public static final String nearRouteAirGas = "nr_air_gas";
    public static final String nearRouteCarRepair = "nr_car_repair";
    public static final String nearRouteLoadStation = "nr_load_st";
    public static final String nearRouteAtmTag_auto = "nr_atm_auto";
    public static final String nearRouteTireRepair = "nr_tire_repair";
    public static final String nearRouteLimitCheckStation = "nr_limit_check_st";

    /**
     * Bundle key under which searchListToOverlay stores the category code on every marker. A
     * nonzero value is how isClickNearRouteHot, resumeSelectNRHot and setNRHotAsPass tell a
     * near-route marker from other hotspots, and 0 is read as none.
     */
    public static final String nearRouteType = "nr_type";

    /**
     * Category words loaded lazily from CldPoiSearchUtil.getNearHotType(3) on first use by
     * getSearchKey and kept for later calls; they are reloaded while the list is null or empty.
     */
    private static List<String>                nrTypeCodeString      = null;
    /**
     * Tags of groups added for manual categories (codes up to NR_LIMIT_CHECK_ST). This list is
     * also the lock object for journey-result handling and for clearing, so the field must keep
     * pointing at the same list.
     */
    private static ArrayList<String>           nrSearchKeyTable_manual = new ArrayList<String>();
    /**
     * Tags of groups added for codes above NR_LIMIT_CHECK_ST, which is NR_AUTO_GAS. Only
     * clearNearRouteData empties it; the progress cancel handler and resumeSelectNRHot walk only
     * the manual table.
     */
    private static ArrayList<String>           nrSearchKeyTable_auto  = new ArrayList<String>();

    /**
     * Action type packed into the result bundle: AUTO for codes above NR_LIMIT_CHECK_ST, MANUAL
     * otherwise. saveNRSearchResult shows a no-result toast for a bundle without usable results
     * only when the type is MANUAL.
     */
    public class ACTIONTYPE {
        public static final int MANUAL  = 0;
        public static final int AUTO    = 1;
    }

    /**
     * Category codes run contiguously from 1000, and their order matters. searchNearRoute treats
     * codes up to NR_ATM specially, codes above NR_LIMIT_CHECK_ST count as auto, and MAX is one
     * past the last valid code, so a new category must go before MAX and fit those ranges.
     */
    public class NR_SEARCH_TYPE {
        public static final int NR_GAS  = 1000;
        public static final int NR_PARK = 1001;
        public static final int NR_TOILET = 1002;
        public static final int NR_ATM = 1003;
        public static final int NR_FOOD = 1004;
        public static final int NR_HOTEL = 1005;
        public static final int NR_REPAIR = 1006;
        public static final int NR_SCENIC = 1007;
        public static final int NR_CAR_REPAIR = 1008;
        public static final int NR_LOAD_ST = 1009;
        public static final int NR_AIR_GAS = 1010;
        public static final int NR_TIRE_REPAIR = 1011;
        public static final int NR_LIMIT_CHECK_ST = 1012;
        public static final int NR_AUTO_GAS = 1013;//自动补油
        public static final int MAX = 1014;
    }

    /**
     * Category of the search in progress, -1 when none. It is set by getSearchKey and again when
     * an event is popped. The result listeners read it to pick tag, icon, priority and action
     * type, so a result is labelled with whatever type is current when it arrives.
     */
    private static int curNrType = -1;
    /**
     * Event currently being searched, set from the queue on each pop. The no-result dialog reads
     * it for its text, and sendSearchResult passes it to removeCurAndSearchNext.
     */
    static SearchEvent mSearchEvent = null;
    /**
     * Pending searches. Each new request is pushed and then popped, and each finished or cancelled
     * search is removed before the next one is popped.
     */
    private static SearchEventQueue searchEventQueue = new SearchEventQueue();

    /**
     * Marker currently shown with its selected icon after a click, or null. resumeSelectNRHot
     * restores its normal icon and clears it.
     */
    private static MapMarker selectMarker;
    /**
     * Marker most recently made a pass point by setNRHotAsPass; clearNearRouteData and the
     * progress cancel reset it.
     */
    private static MapMarker passMarker;

    public static MapMarker getSelectMarker() {
        return selectMarker;
    }

    public static void setSelectMarker(MapMarker selectMarker) {
        CldNRPoiSearchUtil.selectMarker = selectMarker;
    }

    public static MapMarker getPassMarker() {
        return passMarker;
    }

    public static void setPassMarker(MapMarker passMarker) {
        CldNRPoiSearchUtil.passMarker = passMarker;
    }

    /**
     * True once a manual category has produced results. It is reset when a search for a code up to
     * NR_ATM starts and when results are cleared.
     */
    private static boolean           isHaveNRPoi  = false;
    public static boolean isHaveNRPoi() {
        return isHaveNRPoi;
    }

    /**
     * Sorts in place, nearest first. Callers pass a copy, so the list inside the result object
     * keeps its order.
     */
    private static void sortPoiSpec(List<CldSearchSpec.CldPoiInfo> poiLst) {
        Collections.sort(poiLst, new PoiSpecComparator());
    }

    /**
     * Orders POIs by straight-line distance in metres from the current navigation position. The
     * position and math API are read again on each comparison. Example: hits 500 m and 120 m away
     * compare as 1, which puts the 120 m hit first. Equal distances keep their relative order
     * because Collections.sort is stable.
     */
    private static class PoiSpecComparator implements Comparator<CldSearchSpec.CldPoiInfo> {
        @Override
        public int compare(CldSearchSpec.CldPoiInfo poiSpec0, CldSearchSpec.CldPoiInfo poiSpec1) {
                HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
                HPDefine.HPWPoint curPoint = CldRoute.getCurNaviPos().getPoint();
                float mileage0 = (float) mathAPI.getLengthByMeter(poiSpec0.getX(),
                        poiSpec0.getY(), (int) curPoint.x, (int) curPoint.y);
                float mileage1 = (float) mathAPI.getLengthByMeter(poiSpec1.getX(),
                        poiSpec1.getY(), (int) curPoint.x, (int) curPoint.y);
                if (mileage0 < mileage1) {
                    return -1;
                }
                if (mileage0 > mileage1) {
                    return 1;
                }
            return 0;
        }
    }

    /**
     * Receives the bundle built by sendSearchResult and installs its markers as a hotspot group
     * named by the tag. A group already under that tag is replaced, so a repeat search of one
     * category swaps its markers instead of stacking them; otherwise the group is added at the
     * bundle's priority. A null bundle always shows the no-result toast. A bundle with no usable
     * results shows it only for MANUAL, so auto searches fail silently. The map is redrawn in
     * every case.
     */
    public static void saveNRSearchResult(Bundle data) {
        if (data != null) {
            String curNRTag = data.getString("nr_searchResult_key");
            int hotSpotPriority = data.getInt("nr_searchResult_hotSpotPriority", -1);
            ArrayList<Overlay> nrSearchOverlay = (ArrayList<Overlay>) data.getSerializable("nr_searchResult_value");
            int actionType = data.getInt("nr_searchResult_actionType");
            // All three values must be usable. The empty-result bundle carries a null tag,
            // priority -1 and null overlays, so it always falls to the branch below. A parking
            // list whose hits all match drive-route parks also lands there, because it arrives as
            // an empty overlay list.
            if (nrSearchOverlay != null && nrSearchOverlay.size() > 0
                    && !TextUtils.isEmpty(curNRTag)
                    && hotSpotPriority != -1) {

                if (CldHotSpotManager.getInstatnce().isContainsHotspots(curNRTag)) {
                    CldHotSpotManager.getInstatnce().replaceHotSpotGroup(curNRTag, nrSearchOverlay);
                } else {
                    CldHotSpotManager.getInstatnce().addHotSpotGroup(curNRTag, hotSpotPriority,
                            nrSearchOverlay);
                }

            } else if (actionType == ACTIONTYPE.MANUAL) {
                // The wording depends on whether the first location fix succeeded: the nearby
                // wording when it did, the along-route wording when it did not.
                if (CldNaviCtx.isFirstLocSuccess()){
                    Toast.makeText(CldNvBaseEnv.getAppContext(),
                            "抱歉，小凯没找到周边结果",
                            Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(CldNvBaseEnv.getAppContext(),
                            "抱歉，小凯没找到沿途结果",
                            Toast.LENGTH_LONG).show();
                }

            }
        } else {
            if (CldNaviCtx.isFirstLocSuccess()){
                Toast.makeText(CldNvBaseEnv.getAppContext(),
                        "抱歉，小凯没找到周边结果",
                        Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(CldNvBaseEnv.getAppContext(),
                        "抱歉，小凯没找到沿途结果",
                        Toast.LENGTH_LONG).show();
            }

        }
        CldMapController.getInstatnce().updateMap(true);
    }

    /**
     * Returns the hotspot group stored under the tag, or null for a null tag. The int overload
     * below maps a category code first; an unknown code gives a null tag and therefore null.
     */
    public static ArrayList<Overlay> getMapMarkLst(String tag) {

        if (tag == null) {
            return null;
        }

        return CldHotSpotManager.getInstatnce().getHotSpot(tag);
    }

    public static ArrayList<Overlay> getMapMarkLst(int type) {
        return getMapMarkLst(getTag(type));
    }

    /**
     * Maps a category code to its hotspot tag. Any code outside 1000 to 1013 returns null.
     */
    public static String getTag(int type) {
        String tag = null;
        switch (type) {
            case NR_SEARCH_TYPE.NR_GAS:
                tag = nearRouteGasTag;
                break;
            case NR_SEARCH_TYPE.NR_PARK:
                tag = nearRouteParkTag;
                break;
            case NR_SEARCH_TYPE.NR_TOILET:
                tag = nearRouteToiletTag;
                break;
            case NR_SEARCH_TYPE.NR_ATM:
                tag = nearRouteAtmTag;
                break;
            case NR_SEARCH_TYPE.NR_FOOD:
                tag = nearRouteFood;
                break;
            case NR_SEARCH_TYPE.NR_HOTEL:
                tag = nearRouteHotel;
                break;
            case NR_SEARCH_TYPE.NR_REPAIR:
                tag = nearRouteRepairTag;
                break;
            case NR_SEARCH_TYPE.NR_SCENIC:
                tag = nearRouteScenic;
                break;
            case NR_SEARCH_TYPE.NR_CAR_REPAIR:
                tag = nearRouteCarRepair;
                break;
            case NR_SEARCH_TYPE.NR_LOAD_ST:
                tag = nearRouteLoadStation;
                break;
            case NR_SEARCH_TYPE.NR_AIR_GAS:
                tag = nearRouteAirGas;
                break;
            case NR_SEARCH_TYPE.NR_TIRE_REPAIR:
                tag = nearRouteTireRepair;
                break;
            case NR_SEARCH_TYPE.NR_LIMIT_CHECK_ST:
                tag = nearRouteLimitCheckStation;
                break;
            case NR_SEARCH_TYPE.NR_AUTO_GAS:
                tag = nearRouteAtmTag_auto;
                break;
            default:
                break;

        }
        return tag;
    }

    /**
     * Z-index for a category's markers, also used as the priority its hotspot group is added with.
     * It is 11 for gas, parking and auto gas, 10 for the other categories, and 0 for unknown
     * codes; resumeSelectNRHot treats 0 as leaving the current z-index.
     */
    public static int getHotSpotPriority(int type) {
        int Zindex = 0;
        switch (type) {
            case NR_SEARCH_TYPE.NR_GAS:
                Zindex = 11;
                break;
            case NR_SEARCH_TYPE.NR_PARK:
                Zindex = 11;
                break;
            case NR_SEARCH_TYPE.NR_TOILET:
                Zindex = 10;
                break;
            case NR_SEARCH_TYPE.NR_ATM:
                Zindex = 10;
                break;
            case NR_SEARCH_TYPE.NR_FOOD:
                Zindex = 10;
                break;
            case NR_SEARCH_TYPE.NR_HOTEL:
                Zindex = 10;
                break;
            case NR_SEARCH_TYPE.NR_REPAIR:
                Zindex = 10;
                break;
            case NR_SEARCH_TYPE.NR_SCENIC:
                Zindex = 10;
                break;
            case NR_SEARCH_TYPE.NR_CAR_REPAIR:
                Zindex = 10;
                break;
            case NR_SEARCH_TYPE.NR_LOAD_ST:
                Zindex = 10;
                break;
            case NR_SEARCH_TYPE.NR_AIR_GAS:
                Zindex = 10;
                break;
            case NR_SEARCH_TYPE.NR_TIRE_REPAIR:
                Zindex = 10;
                break;
            case NR_SEARCH_TYPE.NR_LIMIT_CHECK_ST:
                Zindex = 10;
                break;
            case NR_SEARCH_TYPE.NR_AUTO_GAS:
                Zindex = 11;
                break;
            default:
                break;

        }
        return Zindex;
    }


    /**
     * Normal marker image id per category, -1 for unknown codes, and NR_AUTO_GAS shares the NR_GAS
     * image. Each type's normal image and its selected image from getSelectNRPoiImage must stay
     * paired, because isClickNearRouteHot and resumeSelectNRHot swap between them.
     */
    public static int getNRPoiImage(int type) {
        int imgeId = -1;
        switch (type) {
            case NR_SEARCH_TYPE.NR_GAS:
                imgeId = 4326000;
                break;
            case NR_SEARCH_TYPE.NR_PARK:
                imgeId = 4327000;
                break;
            case NR_SEARCH_TYPE.NR_TOILET:
                imgeId = 4328000;
                break;
            case NR_SEARCH_TYPE.NR_ATM:
                imgeId = 4331000;
                break;
            case NR_SEARCH_TYPE.NR_FOOD:
                imgeId = 4333000;
                break;
            case NR_SEARCH_TYPE.NR_HOTEL:
                imgeId = 4334000;
                break;
            case NR_SEARCH_TYPE.NR_REPAIR:
                imgeId = 4330000;
                break;
            case NR_SEARCH_TYPE.NR_SCENIC:
                imgeId = 4335000;
                break;
            case NR_SEARCH_TYPE.NR_CAR_REPAIR:
                imgeId = 7031000;
                break;
            case NR_SEARCH_TYPE.NR_LOAD_ST:
                imgeId = 7030000;
                break;
            case NR_SEARCH_TYPE.NR_AIR_GAS:
                imgeId = 7029000;
                break;
            case NR_SEARCH_TYPE.NR_TIRE_REPAIR:
                imgeId = 7027000;
                break;
            case NR_SEARCH_TYPE.NR_LIMIT_CHECK_ST:
                imgeId = 7028000;
                break;
            case NR_SEARCH_TYPE.NR_AUTO_GAS:
                imgeId = 4326000;
                break;
            default:
                break;
        }
        return imgeId;
    }

    /**
     * Selected-state image id per category, -1 for unknown codes; NR_AUTO_GAS again shares the
     * NR_GAS entry.
     */
    public static int getSelectNRPoiImage(int type) {
        int imgeId = -1;
        switch (type) {
            case NR_SEARCH_TYPE.NR_GAS:
                imgeId = 4326100;
                break;
            case NR_SEARCH_TYPE.NR_PARK:
                imgeId = 4327100;
                break;
            case NR_SEARCH_TYPE.NR_TOILET:
                imgeId = 4328100;
                break;
            case NR_SEARCH_TYPE.NR_ATM:
                imgeId = 4331100;
                break;
            case NR_SEARCH_TYPE.NR_FOOD:
                imgeId = 4333100;
                break;
            case NR_SEARCH_TYPE.NR_HOTEL:
                imgeId = 4334100;
                break;
            case NR_SEARCH_TYPE.NR_REPAIR:
                imgeId = 4330100;
                break;
            case NR_SEARCH_TYPE.NR_SCENIC:
                imgeId = 4335100;
                break;
            case NR_SEARCH_TYPE.NR_CAR_REPAIR:
                imgeId = 7036000;
                break;
            case NR_SEARCH_TYPE.NR_LOAD_ST:
                imgeId = 7035000;
                break;
            case NR_SEARCH_TYPE.NR_AIR_GAS:
                imgeId = 7034000;
                break;
            case NR_SEARCH_TYPE.NR_TIRE_REPAIR:
                imgeId = 7032000;
                break;
            case NR_SEARCH_TYPE.NR_LIMIT_CHECK_ST:
                imgeId = 7033000;
                break;
            case NR_SEARCH_TYPE.NR_AUTO_GAS:
                imgeId = 4326100;
                break;
            default:
                break;

        }

        return imgeId;
    }

    /**
     * Body text of the no-result dialog. After the preference-filtered first pass it names the
     * current event's key and suggests searching every brand, with a generic wording when no event
     * is current. Otherwise it suggests a nearby search.
     */
    static String getShowContent(boolean isConPreFirstSear) {
        String content ;
        if (!isConPreFirstSear) {
            content = "没有在沿途搜索到结果，试试搜周边吧";
        } else {
            if (mSearchEvent != null) {
                content = "没有找到您喜好的"
                        + mSearchEvent.key + ",建议搜索沿途所有品牌";
            } else {
                content = "没有找到您喜好的结果,建议搜索沿途所有品牌";
            }
        }
        return content;
    }

    /**
     * Confirm button text matching getShowContent: search all brands after the filtered pass,
     * search nearby otherwise.
     */
    static String getConfirmContent(boolean isConPreFirstSear) {
        String content;
        if (!isConPreFirstSear) {
            content = "搜周边";
        } else {
            content = "搜索所有品牌";
        }

        return content;
    }

    /**
     * Returns the keyword for a category and, for every known code, sets curNrType as a side
     * effect. Gas, parking, toilet, repair and ATM take words from the cached list at indexes 0,
     * 1, 2, 4 and 5, and auto gas reuses index 0, so the list needs at least six entries. The
     * other categories use fixed words. Unknown codes, or a list that cannot be loaded, give an
     * empty string, which searchNearRoute treats as nothing to search.
     */
    public static String getSearchKey(int type) {
        if (nrTypeCodeString == null || nrTypeCodeString.size() == 0) {
            nrTypeCodeString = CldPoiSearchUtil.getNearHotType(3);
        }

        if (nrTypeCodeString == null || nrTypeCodeString.size() == 0) {
            return "";
        }

        String s = "";
        switch (type) {

            case NR_SEARCH_TYPE.NR_GAS:
                curNrType = type;
                s = nrTypeCodeString.get(0);
                break;
            case NR_SEARCH_TYPE.NR_PARK:
                curNrType = type;
                s = nrTypeCodeString.get(1);
                break;
            case NR_SEARCH_TYPE.NR_TOILET:
                curNrType = type;
                s = nrTypeCodeString.get(2);
                break;
            case NR_SEARCH_TYPE.NR_ATM:
                curNrType = type;
                s = nrTypeCodeString.get(5);
                break;
            case NR_SEARCH_TYPE.NR_FOOD:
                curNrType = type;
                s = "餐饮";
                break;
            case NR_SEARCH_TYPE.NR_HOTEL:
                curNrType = type;
                s = "住宿";
                break;
            case NR_SEARCH_TYPE.NR_REPAIR:
                curNrType = type;
                s = nrTypeCodeString.get(4);
                break;
            case NR_SEARCH_TYPE.NR_SCENIC:
                curNrType = type;
                s = "旅游";
                break;
            case NR_SEARCH_TYPE.NR_CAR_REPAIR:
                curNrType = type;
                s = "汽车维修";
                break;
            case NR_SEARCH_TYPE.NR_LOAD_ST:
                curNrType = type;
                s = "配货站";
                break;
            case NR_SEARCH_TYPE.NR_AIR_GAS:
                curNrType = type;
                s = "加气站";
                break;
            case NR_SEARCH_TYPE.NR_TIRE_REPAIR:
                curNrType = type;
                s = "轮胎维修";
                break;
            case NR_SEARCH_TYPE.NR_LIMIT_CHECK_ST:
                curNrType = type;
                s = "超限检查站";
                break;
            case NR_SEARCH_TYPE.NR_AUTO_GAS:
                curNrType = type;
                s = nrTypeCodeString.get(0);
                break;
            default:
                break;

        }
        return s;
    }

    /**
     * Starts a search for one category. Codes at or above MAX, and codes with no keyword, return
     * early. An optional progress dialog is shown; cancelling it removes every manual group and
     * resets the markers, the flag and the type. The request is queued, and the popped event,
     * which becomes mSearchEvent, is run with the preference categories applied.
     */
    public static void searchNearRoute(int type, boolean isShowProgress) {
        if (type >= NR_SEARCH_TYPE.MAX) {
            return;
        }

        String serchKey = getSearchKey(type);
        if (CldRouteUtil.isEmpty(serchKey)) {
            return;
        } else {
            curNrType = type;
        }
        if (isShowProgress) {
            CldProgress.showProgress("正在加载...", new CldProgress.CldProgressListener() {
                @Override
                public void onCancel() {
                    for(int i=0;i<nrSearchKeyTable_manual.size();i++){
                        String key = nrSearchKeyTable_manual.get(i);
                        CldHotSpotManager.getInstatnce().removeHotSpotGroup(key);
                        passMarker = null;
                        selectMarker = null;
                        isHaveNRPoi = false;
                        curNrType = -1;
                    }
                    nrSearchKeyTable_manual.clear();
                }
            });
        }

        // Codes 1000 to 1003 (gas, parking, toilet, ATM) clear the has-results flag at the start.
        // Other categories leave it as it was until results arrive.
        if (curNrType <= NR_SEARCH_TYPE.NR_ATM) {
            isHaveNRPoi = false;
        }


        // Radius example: toilet 1002 gives 200, and gas 1000 gives 80, as does every other type.
        // doSearch copies this radius into the journey search option.
        SearchEvent sNode = new SearchEvent(type, null, serchKey, 0,curNrType == NR_SEARCH_TYPE.NR_TOILET ? 200 : 80);
        searchEventQueue.newSearchEvent(sNode);

        // The event run here is the one the queue hands out next, which is not necessarily sNode.
        SearchEvent curSNode = searchEventQueue.popSearchEvent();
        mSearchEvent = curSNode;
        if (null != curSNode) {
            curNrType = curSNode.type;
            doSearch(curSNode, true);
        }
    }

    /**
     * Runs one along-route search for event s. The listener is installed on the shared journey
     * search instance before the request and replaces any earlier one, so only the latest doSearch
     * receives results. isConCotgary true limits the search to the categories chosen in
     * preferences for the key. False searches every category, which is what the all-brands choice
     * in the no-result dialog asks for.
     */
    static void doSearch(final SearchEvent s, final boolean isConCotgary) {
        CldJourneySearch.getInstance().setOnPoiSearchListner(new CldOnPoiSearchResultListener() {
            @Override
            public void onGetPoiSearchResult(int errCode, CldSearchResult poiResult) {
                if (null == poiResult) {
                    return;
                }
                // Locked on the manual tag table, so recording a new tag cannot interleave with
                // clearNearRouteData.
                synchronized (nrSearchKeyTable_manual) {
                    List<CldSearchSpec.CldPoiInfo> poiLstRet = poiResult.pois;
                    // For parking, the list counts only if at least one POI is not already a
                    // drive-route parking marker; see hasSearchData.
                    if (hasSearchData(poiLstRet)) {
                        addSearchKeyToList(curNrType);
                        // The hits are copied before sorting, so the result object's own list is
                        // left untouched.
                        ArrayList<CldSearchSpec.CldPoiInfo> poiLst = new ArrayList<CldSearchSpec.CldPoiInfo>();
                        for (CldSearchSpec.CldPoiInfo poiSpec : poiLstRet) {
                            poiLst.add(poiSpec);
                        }
                        sortPoiSpec(poiLst);
                        sendSearchResult(poiLst);
                        // The listener is removed after a hit; the no-result paths below keep it
                        // installed.
                        CldJourneySearch.getInstance().setOnPoiSearchListner(null);
                        return;
                    }
                    // With no hits, gas and ATM get the all-brands prompt on the first pass when
                    // only some preferences are selected. Otherwise, before the first location fix
                    // the list goes straight to sendSearchResult, and after it the nearby-search
                    // prompt is shown. Example: gas with two of three brands selected and
                    // isConCotgary true leads to searchNoResult(s, true).
                    if (isHasPreference(curNrType)
                            && isConCotgary && !isAllSelect(getSearchKey(curNrType))) {//判断是否首次搜索
                        searchNoResult(s, true);
                    } else if (!CldNaviCtx.isFirstLocSuccess()) {
                        sendSearchResult(poiLstRet);
                    } else {
                        searchNoResult(s, false);
                    }
                }
            }
        });

        // The request is built from the event: radius and keyword come from s, only the first page
        // is fetched, and the page size comes from CldPoiSearchUtil.
        CldJourneySearchOption mPoijourneySearchOption = new CldJourneySearchOption();

        mPoijourneySearchOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        mPoijourneySearchOption.radius = s.radius;
        mPoijourneySearchOption.pageNum = 0;
        mPoijourneySearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();

        // Route shape from the guide. When it returns null, the option is sent without a shape.
        ArrayList<LatLng> shape = CldGuide.getRouteShapes(40, 10000);
        if (null != shape) {
            mPoijourneySearchOption.setLatLngs(shape);
        }

        mPoijourneySearchOption.searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;

        mPoijourneySearchOption.keyword = s.key;
        if(isConCotgary){
            // The category filter applies only on the first pass and holds the user's selections
            // for this key.
            mPoijourneySearchOption.lstOfCatgory = CldNRPreUtil.getSelectType(s.key);
        }
        // 获取沿途搜索服务并且开始搜索请求
        CldJourneySearch.getInstance().searchJourney(mPoijourneySearchOption);
    }
    /**
     * True when the user's selections for the key are empty, or include every detail entry of the
     * matching CldNRPreUtil.mType row. An empty selection counts as no filter, so the all-brands
     * prompt is skipped for it. Example: a row with three details and two of them selected gives
     * false.
     */
    private static boolean isAllSelect(String carNrTag){
        List<String> mList = CldNRPreUtil.getSelectType(carNrTag);
        if(mList.size()==0){
            return true;
        }else{
            boolean isAllSelect = true;
            for(int i=0;i<CldNRPreUtil.mType.length;i++){
                if(CldNRPreUtil.mType[i].equals(carNrTag)){
                    String[] mAllData = CldNRPreUtil.mTypeDetail[i];
                    for(int j=0;j<mAllData.length;j++){
                        if(!mList.contains(mAllData[j])){
                            isAllSelect = false;
                        }
                    }
                }
            }
            return isAllSelect;
        }
    }
    /**
     * Records, once per tag, the tag of a category that produced results. Codes above
     * NR_LIMIT_CHECK_ST go to the auto table. The rest go to the manual table and also set
     * isHaveNRPoi. clearNearRouteData later walks these tables to remove groups.
     */
    private static void addSearchKeyToList(int curNrType){
        if(curNrType > NR_SEARCH_TYPE.NR_LIMIT_CHECK_ST){
            if(!nrSearchKeyTable_auto.contains(getTag(curNrType))){
                nrSearchKeyTable_auto.add(getTag(curNrType));
            }
        }else{
            if(!nrSearchKeyTable_manual.contains(getTag(curNrType))){
                nrSearchKeyTable_manual.add(getTag(curNrType));
            }
            isHaveNRPoi = true;
        }
    }

    /**
     * Shows the no-result prompt on the UI thread of the current mode's activity. The current mode
     * must be a BaseHFModeFragment for the cast to succeed, and with no activity no dialog
     * appears. Cancel drops the current event, runs the next queued one and sends the cancel
     * message. Confirm either repeats s along the route without the category filter or searches
     * around the car with the same key.
     */
    private static void searchNoResult(final SearchEvent s, final boolean isConPreFirstSear) {
        HFModeWidget mMode = HFModesManager.getCurrentMode();
        Activity mActivity = ((BaseHFModeFragment) mMode).getActivity();
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null,
                            getShowContent(isConPreFirstSear), getConfirmContent(isConPreFirstSear),
                            "以后再说", new CldPromptDialog.PromptDialogListener() {
                                @Override
                                public void onCancel() {
                                    removeCurAndSearchNext(mSearchEvent);
                                    HFModesManager.sendMessage(null,
                                            CldModeUtils.CLDMessageId.MSG_ID_NR_SERCH_CANCEL, 0, 0);
                                }

                                @Override
                                public void onSure() {
                                    if (isConPreFirstSear) {
                                        doSearch(s, false);
                                    } else {
                                        searchNearCar(s.key);
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Searches around the car position with radius 3000 and ten results on the first page, using
     * the key as keyword. Hits are recorded, sorted and sent. Anything else, including a parking
     * list made only of drive-route parks, goes to sendSearchResult unchanged. Unlike doSearch,
     * this listener stays installed, and no further prompt follows an empty result.
     */
    static void searchNearCar(String carNrTag) {
        CldPoiNearSearch.getInstance().setPoiSearchListner(new CldOnPoiSearchResultListener() {
            @Override
            public void onGetPoiSearchResult(int errCode, CldSearchResult searchresult) {
                if (null == searchresult) {
                    return;
                }
                List<CldSearchSpec.CldPoiInfo> poiLstRet = searchresult.pois;
                if (hasSearchData(poiLstRet)) {
                    addSearchKeyToList(curNrType);
                    ArrayList<CldSearchSpec.CldPoiInfo> poiLst = new ArrayList<CldSearchSpec.CldPoiInfo>();
                    for (CldSearchSpec.CldPoiInfo poiSpec : poiLstRet) {
                        poiLst.add(poiSpec);
                    }
                    sortPoiSpec(poiLst);
                    sendSearchResult(poiLst);
                } else {
                    sendSearchResult(poiLstRet);
                }
            }
        });

        CldPoiNearSearchOption mPoiNearbySearchOption = new CldPoiNearSearchOption();


        // The car position's x and y become longitude and latitude, in that order.
        mPoiNearbySearchOption.location.longitude = CldModeUtils.getCarPosition().getPoint().x;
        mPoiNearbySearchOption.location.latitude = CldModeUtils.getCarPosition().getPoint().y;
        mPoiNearbySearchOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        mPoiNearbySearchOption.radius = 3000;
        mPoiNearbySearchOption.pageNum = 0;
        mPoiNearbySearchOption.pageCapacity = 10;
        mPoiNearbySearchOption.keyword = carNrTag;

        // 获取附近搜索服务并且开始搜索请求
        CldPoiNearSearch.getInstance().searchNearby(mPoiNearbySearchOption);
    }

    /**
     * Packs results into the bundle that saveNRSearchResult expects, so the keys must match on
     * both sides, and uses curNrType for tag, priority and action type. Parking hits that match
     * drive-route parks are dropped before conversion, so a non-empty input can still yield an
     * empty overlay list. Whatever the outcome, the current event is then removed and the next
     * queued search starts.
     */
    private static void sendSearchResult(List<CldSearchSpec.CldPoiInfo> poiLstRet) {
        Bundle data = new Bundle();
        if (poiLstRet != null && poiLstRet.size() > 0) {
            data.putString("nr_searchResult_key", getTag(curNrType));
            data.putInt("nr_searchResult_hotSpotPriority", getHotSpotPriority(curNrType));
            data.putSerializable("nr_searchResult_value", searchListToOverlay(removeDNPark(poiLstRet)));
        } else {
            data.putString("nr_searchResult_key", null);
            data.putInt("nr_searchResult_hotSpotPriority", -1);
            data.putSerializable("nr_searchResult_value", null);
        }
        data.putInt("nr_searchResult_actionType", getActionType(curNrType));
        // The finish message is sent only while the queue reports events. Removing the current
        // event comes after this check.
        if (!searchEventQueue.isSearchEventEmpty()) {// 防止在调用此sendmessage
            HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_NR_SERCH_FINISH, data, 0);
        }

        removeCurAndSearchNext(mSearchEvent);
    }
    /**
     * Decides whether a result list counts as a hit, and a null or empty list never does. For
     * parking, if CldDNPoiSearchUtil returns markers for 2001, the list counts only when some POI
     * is not matched to one of them by CldDriveRouteUtil.isDesPark. With no such markers, or for
     * any other category, any non-empty list counts.
     */
    private static boolean hasSearchData(List<CldSearchSpec.CldPoiInfo> poiLstRet) {
        if(poiLstRet==null||poiLstRet.size()<=0){
            return false;
        }else{
            if(curNrType==NR_SEARCH_TYPE.NR_PARK){
                ArrayList<Overlay> mDRList = CldDNPoiSearchUtil.getMapMarkLst(2001);
                if(mDRList!=null&&mDRList.size()>0){
                    for(int i=0;i<poiLstRet.size();i++){
                        CldSearchSpec.CldPoiInfo mPoiSpec = poiLstRet.get(i);
                        HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
                        mPoint.x = mPoiSpec.getX();
                        mPoint.y = mPoiSpec.getY();
                        boolean isDR = CldDriveRouteUtil.isDesPark(mDRList, mPoint);
                        if(!isDR){
                            return true;
                        }
                    }
                    return false;
                }else{
                    return true;
                }
            }else{
                return true;
            }
        }
    }
    /**
     * For parking, keeps the POIs that isDesPark does not match against the same markers, in their
     * original order. For other categories, a null list or null markers, it returns the input list
     * itself rather than a copy.
     */
    private static List<CldSearchSpec.CldPoiInfo> removeDNPark(List<CldSearchSpec.CldPoiInfo> poiLstRet) {
       List<CldSearchSpec.CldPoiInfo> mList = new ArrayList<CldSearchSpec.CldPoiInfo>();
        if(curNrType!=NR_SEARCH_TYPE.NR_PARK){
            return poiLstRet;
        }else{
            ArrayList<Overlay> mDRList = CldDNPoiSearchUtil.getMapMarkLst(2001);
            if(poiLstRet==null||mDRList==null){
                return poiLstRet;
            }else{
                for(int i=0;i<poiLstRet.size();i++){
                    CldSearchSpec.CldPoiInfo mPoiSpec = poiLstRet.get(i);
                    HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
                    mPoint.x = mPoiSpec.getX();
                    mPoint.y = mPoiSpec.getY();
                    boolean isDR = CldDriveRouteUtil.isDesPark(mDRList, mPoint);
                    if(!isDR){
                        mList.add(mPoiSpec);
                    }
                }
                return mList;
            }
        }
    }

    /**
     * Removes the finished or cancelled event, pops the next one into mSearchEvent and curNrType,
     * and starts it with the category filter. When the queue hands back nothing, mSearchEvent
     * becomes null and the chain stops.
     */
    static void removeCurAndSearchNext(SearchEvent s) {
        searchEventQueue.removeSearchEvent(s);
        SearchEvent curSNode = searchEventQueue.popSearchEvent();
        mSearchEvent = curSNode;
        if (null != curSNode) {
            curNrType = curSNode.type;
            doSearch(curSNode, true);
        }
    }

    /**
     * 将搜索结果转换为地图标记
     */
    private static ArrayList<Overlay> searchListToOverlay(List<CldSearchSpec.CldPoiInfo> poiLst) {
        // Markers are built one per POI in list order, all styled for the current curNrType.
        ArrayList<Overlay> nrSearchOverlay = new ArrayList<Overlay>();

        CldLog.i("SR", "nrSearchOverlay:" + poiLst.size());

        for (int i = 0; i < poiLst.size(); i++) {
            CldSearchSpec.CldPoiInfo poi = poiLst.get(i);
            MapMarker t = new MapMarker();

            HPDefine.HPWPoint tt = new HPDefine.HPWPoint();
            tt.x = poi.getX();
            tt.y = poi.getY();

            Bundle data = new Bundle();
            // Later code reads this type code to recognise and restyle the marker. orgIndex is the
            // POI's position in the sorted, filtered list, not in the server response.
            data.putInt(nearRouteType, curNrType);
            data.putInt("orgIndex", i);

            // The POI is kept on the marker; setNRHotAsPass reads its name from here.
            t.setDataEx(poi);
            t.setImageDesc(new MarkImageDesc().setImageData(getNRPoiImage(curNrType)))
                    .setzIndex(getHotSpotPriority(curNrType)).setBundle(data);
            t.setPosition(tt);
            t.setAlignType(512);
            t.setScal(1.0f);
            nrSearchOverlay.add(t);
        }

        return nrSearchOverlay;
    }

    /**
     * Handles a tap on hotspots and returns true when one of them is a near-route marker. Nothing
     * happens while CldGuide.isDisplayJvPic() is true, in mode A5, or for a null list. Any earlier
     * selection is reset first. The first overlay with a nonzero type then gets its selected
     * image, goes out with the click message and becomes selectMarker.
     */
    public static boolean isClickNearRouteHot(ArrayList<Overlay> overlays) {
        boolean result = false;
        if (CldGuide.isDisplayJvPic() == false) {
            if (!CldModeUtils.isCurrentMode("A5")) {
                if (overlays != null) {
                    resumeSelectNRHot(false);
                    ArrayList<MapMarker> markLst = new ArrayList<MapMarker>();
                    for (Overlay t : overlays) {
                        if (t.getBundle().getInt(CldNRPoiSearchUtil.nearRouteType, 0) != 0) {// 由bundle中对应tag判断该hotspot为周边搜结果
                            markLst.add((MapMarker) t);
                        }
                    }
                    if (markLst.size() > 0) {
                        MapMarker mark = markLst.get(0);
                        int type = mark.getBundle().getInt(CldNRPoiSearchUtil.nearRouteType, 0);
                        MarkImageDesc imageDesc = new MarkImageDesc();
                        imageDesc.setImageData(CldNRPoiSearchUtil
                                .getSelectNRPoiImage(type));
                        mark.setImageDesc(imageDesc);
                        HFModesManager.sendMessage(null,
                                CldModeUtils.CLDMessageId.MSG_ID_HOTSPOT_CLICK_NR, mark, null);
                        selectMarker = mark;
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /*
     * 恢复被选中的探索的hostspot
     */
    public static void resumeSelectNRHot(boolean seletedOnly) {
        // With seletedOnly true, only the selected marker is restored, and nothing happens when
        // there is none. With false, every marker of every manual group is restored; auto groups
        // are not walked.
        if (seletedOnly && selectMarker == null) {
            return;
        }
        // The break below leaves only the loop over the current group; later groups are still
        // walked.
        for (String key : nrSearchKeyTable_manual) {// 只会有一个被选中的shopspot,遍历每个key取出shopspot，有符合条件的修改完毕后直接跳出
            ArrayList<Overlay> temp = CldHotSpotManager.getInstatnce().getHotSpot(key);
            if (temp != null) {
                for (Overlay tt : temp) {
                    MapMarker marker = (MapMarker) tt;
                    boolean isSelected = marker.equals(selectMarker);
                    if (seletedOnly && !isSelected) {
                        continue;
                    }
                    int type = marker.getBundle().getInt(CldNRPoiSearchUtil.nearRouteType, 0);
                    MarkImageDesc imageDesc = new MarkImageDesc();
                    imageDesc.setImageData(CldNRPoiSearchUtil.getNRPoiImage(type));
                    marker.setImageDesc(imageDesc);
                    int Zindex = getHotSpotPriority(type);
                    // Priority 0 comes from an unknown type, so the marker keeps its current
                    // z-index.
                    if (Zindex != 0) {
                        marker.setzIndex(Zindex);
                    }
                    if (seletedOnly && isSelected) {
                        break;
                    }
                }
            }
        }
        // Cleared even when seletedOnly is false, so a full reset also drops the selection.
        selectMarker = null;
    }

    /**
     * Adds the tapped near-route marker as the single pass point and replans from the current
     * start to the destination with the saved route preference. The point name comes from the POI
     * that searchListToOverlay stored on the marker, so getDataEx must hold a CldPoiInfo. A marker
     * without a type code returns false and nothing happens. The last argument of calRoute is true
     * only when the current mode is named A1.
     */
    public static boolean setNRHotAsPass(MapMarker nrHot) {
        boolean result = true;
        int type = nrHot.getBundle().getInt(CldNRPoiSearchUtil.nearRouteType, 0);
        if (type != 0) {
            ArrayList<HPRoutePlanAPI.HPRPPosition> mPassList = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
            HPRoutePlanAPI.HPRPPosition mRp = new HPRoutePlanAPI.HPRPPosition();
            HPDefine.HPWPoint mPoint = nrHot.getPosition();
            CldSearchSpec.CldPoiInfo poi = (CldSearchSpec.CldPoiInfo) nrHot.getDataEx();
            mRp.setPoint(mPoint);
            mRp.uiName = poi.name;
            mPassList.add(mRp);
            CldDriveRouteUtil.calRoute(CldRoute.getStart(), CldRoute.getDestination(),
                    mPassList, null, CldRoutePreUtil.getPreference(),
                    3, true,HFModesManager.getCurrentMode().getName().equals("A1"));
            HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_PASS_ACTION, 2, null);
            setPassMarker(nrHot);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Only gas and ATM have brand preferences, so only they can get the all-brands prompt; auto
     * gas cannot.
     */
    public static boolean isHasPreference(int curNrType2) {
        return curNrType2 == NR_SEARCH_TYPE.NR_GAS
                || curNrType2 == NR_SEARCH_TYPE.NR_ATM;
    }

    /**
     * Example: NR_AUTO_GAS 1013 is above 1012 and gives AUTO, and every code up to 1012 gives
     * MANUAL.
     */
    private static int getActionType(int curNrType2) {
        return curNrType2 > NR_SEARCH_TYPE.NR_LIMIT_CHECK_ST ? ACTIONTYPE.AUTO : ACTIONTYPE.MANUAL;
    }

    /**
     * 清除沿途搜索结果对应的hotspot
     */
    public static void clearNearRouteData() {
        // Uses the same lock as the journey-search result listener, so recording a result cannot
        // interleave with this clear. Every group in both tables is removed from the hotspot
        // manager, both tables are emptied, and the markers and flag are reset. No map redraw is
        // requested here.
        synchronized (nrSearchKeyTable_manual) {
            for(int i=0;i<nrSearchKeyTable_manual.size();i++){
                String key = nrSearchKeyTable_manual.get(i);
                CldLog.i("cldlog cp---", "clearNearRouteData key=" + key);
                CldHotSpotManager.getInstatnce().removeHotSpotGroup(key);
                isHaveNRPoi =false; 
            }
            for(int i=0;i<nrSearchKeyTable_auto.size();i++){
                String key = nrSearchKeyTable_auto.get(i);
                CldLog.i("cldlog cp---", "clearNearRouteData key=" + key);
                CldHotSpotManager.getInstatnce().removeHotSpotGroup(key);
            }
            nrSearchKeyTable_manual.clear();
            nrSearchKeyTable_auto.clear();
            
            passMarker = null;
            selectMarker = null;
            isHaveNRPoi = false;
        }
    }
}
