/*
 * Shows the selected map POI markers as a swipeable strip of cards and lets the user make the
 * shown POI a via point or destination, or remove the first via point. showPoi fills markList,
 * stores actionType and binds PoiMarkerAdapter to the pager. The adapter and PageChangeListener
 * read both fields to draw each card and highlight its marker. The card buttons share two
 * OnClickListenerT instances that end in setPoiAsPass or a route recalculation. showPoi must run
 * before the pager fields are set, so isShow reports false until then.
 */
package com.belbetra.cm.ui.route.util;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.mode.CldModeBaseA1;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldDNPoiSearchUtil;
import com.belbetra.cm.util.search.CldNRPoiSearchUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.hy.company.CldWayBillRoute;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;

public class CldRSPoiUtil {
    /**
     * Host mode whose layers and widgets the cards live in; updateNRBtnStatus and
     * updateNaviNRBtnStatus cast it to BaseHFModeFragment, so those two need a mode of that type.
     */
    private HFModeWidget mode;
    /** 为选中的poi添加到途经点还是终点 默认是0，选Poi作为途经点*/
    private int actionType = 0;
    /** 存放选中的Poi点集合*/
    private ArrayList<Overlay> markList = new ArrayList<Overlay>();
    /**
     * Set only by showPoi; isShow and PageChangeListener read it, and showNRpoi uses its own local
     * lookup instead.
     */
    private HFViewPagerWidget searchResultPager;
    /**
     * Created on the first showPoi and then reused, so later calls only notify the pager that
     * markList changed.
     */
    private PoiMarkerAdapter poiMarkAdapter;
    /**
     * One listener instance serves the set button on every card; type 0 means add a via point or
     * destination.
     */
    private OnClickListenerT onSetPassClickListener = new OnClickListenerT(
            0);
    /**
     * Type 1 means drop the via point by recalculating the route with no pass list.
     */
    private OnClickListenerT onDeletePassClickListener = new OnClickListenerT(
            1);
    
    /**
     * Holds the selected NR marker from the click until the confirm dialog's onSure, so the marker
     * used is the one selected when the button was pressed.
     */
    private MapMarker mLSelectMarker;
    
    /** 设置POI相关信息作为途经点*/
 	public static class SET_PASS_ACTION{
 		/**
 		 * Of these codes only CLICK_NR_POI is read here, by showPoi, where its value 2 also makes
 		 * the adapter build long-press cards.
 		 */
 		public static final int LONG_PRESS_MAP = 1;
 		public static final int CLICK_NR_POI = 2;
 		public static final int DELETE_PASS = 3;
 	}
    
 	/** 途经点类型*/
 	public static class POITYPE{
 		/** 企业POI*/
 		public static final int NRPOI = 0;
 		/** DN POI*/
 		public static final int DNPOI = 1;
 		/**长按地图或者单独POI*/
 		public static final int SINGLEPOI = 2;
 	}
    
    public CldRSPoiUtil(HFModeWidget mode) {
        this.mode = mode;
    }
    
    /**
     * 更新企业POI按钮样式
     */
    public void updateNRBtnStatus(int wigetBindId) {
    	// The image list chosen by wigetBindId gets one of two drawables depending on whether NR
    	// POIs exist; invalidating the near-route button then redraws it.
    	HFImageListWidget nrImg = ((BaseHFModeFragment)mode).getImageList(wigetBindId);
		HFButtonWidget nrbtn = ((BaseHFModeFragment)mode).getButton(CldModeUtils.CldCommCtrlId.COMMON_BTN_NEARROUTE);
		if (CldNRPoiSearchUtil.isHaveNRPoi()) {
			HFDynamicDrawable drawable = new HFDynamicDrawable(
					nrImg, 43150, false, null);
			nrImg.resetStateListDrawable(drawable, drawable, drawable, drawable);
		} else {
			HFDynamicDrawable drawable = new HFDynamicDrawable(nrImg,
					41010, false, null);
			nrImg.resetStateListDrawable(drawable, drawable, drawable, drawable);
		}
		nrbtn.getObject().invalidate();
    }
    
    public void updateNaviNRBtnStatus() {
    	// Shows "btnFoundWay" only while NR POI results exist; in truck mode the current mode also
    	// gets message 2056.
    	HFButtonWidget nrbtn = ((BaseHFModeFragment)mode).getButton("btnFoundWay");
		if (CldNRPoiSearchUtil.isHaveNRPoi()) {
			nrbtn.setVisible(true);
		} else {
			nrbtn.setVisible(false);
		}
		
		if(CldModeUtils.isTruckCarMode()){
			HFModesManager.getCurrentMode().sendEmptyMessage(2056);
	    }
		nrbtn.getObject().invalidate();
    }
    
    public boolean isShow(){
    	// Returns true only when showPoi has bound the pager and both the pager and its layer are
    	// visible.
    	HFLayerWidget lay = mode.findLayerById(CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_NR_PAGE);
    	
    	if(searchResultPager == null){
    		return false;
    	}
    	if(searchResultPager.getVisible()&&lay.getVisible()){
    		return true;
    	}else {
    		return false;
    	}
    }
    
    /**
     * 隐藏或显示地图上所有搜索出来的poi
     */
    public static void changeVisible(boolean isVisible) {
        // Each tag names a hot-spot group in CldHotSpotManager; a new POI category stays on screen
        // when hidden unless its tag is added to this array.
        String[] mTagList = new String[] { "dn_park",// dn打开或关闭所有poi
                "nr_gas",// 加油站
                "nr_toilet",// 厕所
                "nr_atm",// 取款机
                "nr_park",// 停车场
                "nr_food",// 餐饮
                "nr_hotel",// 酒店
                "nr_repair",// 维修
                "nr_scenic",// 景点
                "nr_atm_auto",// 车载atm
                "nr_car_repair",// 汽车4s服务店
                "nr_load_st",// 货车加油点
                "nr_air_gas",// 天然气
                "nr_tire_repair",// 轮胎维修
                "nr_limit_check_st"// 限号检查点
        };
        /* 设置隐藏或显示状态 */
        for (int i = 0; i < mTagList.length; i++) {
            CldHotSpotManager.getInstatnce().setHotSpotGroupVisibleByKey(mTagList[i], isVisible);
        }
    }
    
    /**
     * 显示搜索结果点列表
     * @param actionType 0：nr poi item 1：DNpoi click popwindow(门址和停车场).
     * 2：普通的点击地图
     * @param markLst 选中的点的集合
     * @param indexTemp 选中的点
     */
    public void showPoi(int actionType, ArrayList<Overlay> markLst, int indexTemp) {
        // markList is rebuilt on every call, and the adapter reads it directly, so the old pages
        // are gone once the pager is notified.
        markList.clear();
        int index = -1;
        // For NR (0) and DN (1) results, markers are put back in search order using the "orgIndex"
        // each bundle carries, which must lie in 0..markLst.size()-1; a later marker with the same
        // orgIndex replaces an earlier one, and markers without it are dropped.
        if (1 == actionType || actionType == 0) {
        	Overlay[] OverlayTemp = new Overlay[markLst.size()];
        	//对点循环
            for (Overlay overlay : markLst) {
            	MapMarker mark = (MapMarker)overlay;
            	if(mark!=null){
					Bundle bundle = mark.getBundle();
					int orgIndex = bundle.getInt("orgIndex",-1);
					if(orgIndex!=-1){
						OverlayTemp[orgIndex] = mark;
					}
				}
            }
            //排序
            for(int i=0;i<OverlayTemp.length;i++){
            	if(OverlayTemp[i]!=null){
            		markList.add(OverlayTemp[i]);
            		if(OverlayTemp[i].equals(markLst.get(indexTemp))){
            			index = i;
            		}
            	}
            }
        } else if (actionType == CldRSPoiUtil.SET_PASS_ACTION.CLICK_NR_POI) {
            markList.add(markLst.get(0));
            index = 0;
        }
        
        // Nothing is shown when the tapped marker was not kept or no marker survived, and in that
        // case actionType keeps its previous value.
        if (index == -1 || markList.size() == 0) {
            return;
        }
        // The pager is fetched only after the early return, so isShow stays false until a call
        // actually has something to show.
        this.actionType = actionType;
        searchResultPager = (HFViewPagerWidget)CldModeUtils.findWidgetById(mode, CldModeUtils.CldCommCtrlId.WIDGET_ID_NR_SERCH_VIEWPAGE);
        //解决多点分页 自定义宽度
        if(!CldModeUtils.isPortraitScreen()){
			// In landscape the page strip is made 138dp narrower than the pager bound so that
			// neighbouring cards fit beside the current one.
			LinearLayout mViewPage = searchResultPager.getImgsLayout();
			RelativeLayout.LayoutParams mLp = (RelativeLayout.LayoutParams)mViewPage.getLayoutParams();
			mLp.width = searchResultPager.getBound().getWidth() - CldModeUtils.dip2px(138f);
			CldLog.v("width:"+mLp.width);
			mViewPage.setLayoutParams(mLp);
		}
        HFLayerWidget lay = mode.findLayerById(CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_NR_PAGE);
        
        if(lay!=null){
        	lay.setVisible(true);	
        }
        if (searchResultPager != null) {
        	// Page-guide dots are drawn only when there is more than one card.
        	if(markList.size()>1){
        		searchResultPager.setGuideDrawable(R.drawable.n_point);
        		searchResultPager.setGuideSelectedDrawable(R.drawable.s_point);
        	}else{
        		searchResultPager.setGuideDrawable(null);
        		searchResultPager.setGuideSelectedDrawable(null);
        	}
            searchResultPager.setVisible(true);
        	ViewPager viewPager = searchResultPager.getViewPager(); 
            // On first use the adapter is attached before the current item is set; afterwards the
            // pager is notified first so that setCurrentItem sees the new page count.
            if (poiMarkAdapter == null) {
                poiMarkAdapter = new PoiMarkerAdapter();
                searchResultPager.setAdapter(poiMarkAdapter);
                viewPager.setOnPageChangeListener(new PageChangeListener());
                searchResultPager.setCurrentItem(index);
                searchResultPager.notifyDataChanged();
            } else {
                searchResultPager.notifyDataChanged();
                searchResultPager.setCurrentItem(index);
                CldLog.d("onPageSelected", "onPageSelected: index="+index);
            }
            // Keeping all pages alive means each card is built once per notify and keeps its bound
            // listeners while the user swipes.
            viewPager.setOffscreenPageLimit(markList.size());
            // 重新计算地图显示位置
            if (actionType == 0) {
            	CldNRPoiSearchUtil.setSelectMarker((MapMarker)markList.get(index));
                refreshSlectIndex((MapMarker)markList.get(index), actionType);
            } else if (1 == actionType) {
            	CldDNPoiSearchUtil.setSelectMarker((MapMarker)markList.get(index));
                refreshSlectIndex((MapMarker)markList.get(index), actionType);
            }
        }
    }
    
    public void showNRpoi(boolean isShow){
    	HFLayerWidget lay = mode.findLayerById(CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_NR_PAGE);
    	// Looks up its own pager rather than the field, so it works even before showPoi has run.
    	HFViewPagerWidget searchResultPager = (HFViewPagerWidget)mode.findWidgetById(CldModeUtils.CldCommCtrlId.WIDGET_ID_NR_SERCH_VIEWPAGE);
    	if(lay!=null){
    		lay.setVisible(isShow);
    	}
    	if(searchResultPager!=null){
    		searchResultPager.setVisible(isShow);
    	}
    	// On hide, the search util that matches actionType (1 for DN, 0 for NR) gets
    	// resumeSelectNRHot(true); on show, the other util gets the call.
    	if(!isShow){
    		if(1 == actionType){
        		CldDNPoiSearchUtil.resumeSelectNRHot(true);
      		}else if (actionType == 0){
      			CldNRPoiSearchUtil.resumeSelectNRHot(true);
       		}
    	}else{
    		if(1 == actionType){
    			CldNRPoiSearchUtil.resumeSelectNRHot(true);
    		}else if (actionType == 0){
    			CldDNPoiSearchUtil.resumeSelectNRHot(true);
    		}
    	}
    }
    
    
    /** 刷新选中状态
     */
    private void refreshSlectIndex(MapMarker mark, int actionType) {
        // For NR results the focus tag and the selected image come from the marker's "nr_type"; DN
        // results use the "dn_park" group; any other actionType leaves the tag empty and the image
        // data unset.
        MarkImageDesc imageDesc = new MarkImageDesc();
        String tag = "";
        if (actionType == 0) {
            int type = mark.getBundle().getInt("nr_type", 0);
            tag = CldNRPoiSearchUtil.getTag(type);
            imageDesc.setImageData(CldNRPoiSearchUtil
                    .getSelectNRPoiImage(type));
        } else if (actionType == 1) {//selectedPoint
            imageDesc.setImageData(4336100);
            tag = "dn_park";
        }
        // The marker is restyled, focused in its hot-spot group and centred before the redraw, so
        // the map shows the new state in one update.
        mark.setImageDesc(imageDesc);
        CldHotSpotManager.getInstatnce().setHotSpotGroupFocus(tag, mark);
        CldMapApi.setBMapCenter(mark.getPosition());
        CldMapController.getInstatnce().updateMap(true);
        
        // The search util's selected marker is updated too, because setPoiAsPass and the click
        // listener read it back from there.
        if (actionType == 0) {
        	CldNRPoiSearchUtil.setSelectMarker(mark);
        } else if (actionType == 1) {
        	CldDNPoiSearchUtil.setSelectMarker(mark);
        }
    }
    
    /** 设置为途经点
     */
    private void setPoiAsPass(int type, MapMarker marker) {
        // Callers pass actionType, so the showPoi codes 0, 1 and 2 line up with NRPOI, DNPOI and
        // SINGLEPOI.
        switch (type) {
            case POITYPE.NRPOI:
            	// While an enterprise route is active the marker captured at click time is used;
            	// otherwise the current selection is read again from the search util.
            	if(CldWayBillRoute.isEnterpriseRouteActive){
            		CldNRPoiSearchUtil.setNRHotAsPass(marker);
            	}else{
            		CldNRPoiSearchUtil.setNRHotAsPass(CldNRPoiSearchUtil.getSelectMarker());
            	}
                break;
            case POITYPE.DNPOI:
            	// A DN POI becomes the route destination, not a via point.
            	CldDNPoiSearchUtil.setDNHotAsDest(mode, CldDNPoiSearchUtil.getSelectMarker());
                break;
            case POITYPE.SINGLEPOI:
            	// The pass point takes its coordinates from CldWaterManager.getWaterPos(), not
            	// from the marker, and only its name comes from the first card's PositionInfor.
            	if (markList != null && markList.size()>0) {
            		ArrayList<HPRoutePlanAPI.HPRPPosition> mPassList = new ArrayList<HPRoutePlanAPI.HPRPPosition>();
            		HPRoutePlanAPI.HPRPPosition mRp = new HPRoutePlanAPI.HPRPPosition();
            		HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
            		MapMarker mark = (MapMarker) markList.get(0);
            		CldPositonInfos.PositionInfor poi = (CldPositonInfos.PositionInfor) mark.getDataEx();
            		mPoint = CldWaterManager.getWaterPos();	
            		mRp.setPoint(mPoint);
            		mRp.uiName = poi.poiName;
            		mPassList.add(mRp);
            		// Message 2015 carries 1 here and 3 on delete, so the receiver can tell an
            		// added via point from a removed one before the route is recalculated.
            		HFModesManager.sendMessage(null, 2015,
            				1, null);
            		// The route keeps its current start and destination and the stored preference,
            		// and the last flag is true only in the mode named "A1".
            		CldDriveRouteUtil.calRoute(CldRoute.getStart(),
            				CldRoute.getDestination(),mPassList,null,CldRoutePreUtil.getPreference(),
            				3, true, mode.getName().equals("A1"));
				}
            	break;
            default:
                break;
        }
    }
    
    /**
     * The type field picks the action: 0 adds, 1 deletes, and any other value does nothing but log
     * the statistics event.
     */
    private class OnClickListenerT implements View.OnClickListener {
    	public int type = 0;
    	public OnClickListenerT(int type){
    		this.type = type;
    	}

        @Override
        public void onClick(View v) {
        	if(this.type==0){
	        	// Adding a via point leaves the enterprise route, so the user must confirm first;
	        	// cancelling does nothing.
	        	if(CldWayBillRoute.isEnterpriseRouteActive){
	        		mLSelectMarker = CldNRPoiSearchUtil.getSelectMarker();
	        		CldPromptDialog.createPromptDialog(HFModesManager.getContext(),
							"添加途经点将不使用企业路线导航？",
							"添加途经点后将偏离企业路线",
							"确定",
							"取消",
							new CldPromptDialog.PromptDialogListener() {
								@Override
								public void onSure() {
										setPoiAsPass(actionType,mLSelectMarker);
								}
								@Override
								public void onCancel() {
								}
							});
	        	}else{
	        		// No marker is passed because setPoiAsPass re-reads the selection for NR POIs
	        		// and uses markList or the DN selection for the other types.
	        		setPoiAsPass(actionType, null);
	        	}
        	}else if(type == 1){
        		// Deleting recalculates start to destination with a null pass list, which removes
        		// any via point in the same step.
        		HFModesManager.sendMessage(null, 2015, 3, null);
        		CldDriveRouteUtil.calRoute(CldRoute.getStart(),
        				CldRoute.getDestination(),null,null,CldRoutePreUtil.getPreference(),
					           3, true, mode.getName().equals("A1"));
        	}
        	// The same event is logged for add and delete clicks, and while a dialog is open it is
        	// logged before the user answers.
        	CldNvStatistics.onEvent("eNavi_Event", "eNavi_AddPassPosValue");
        }
    }

    
    private class PoiMarkerAdapter implements HFViewPagerWidget.HFViewPagerAdapterWidget {

        @Override
        public int getCount() {
            // The page count follows markList, so the adapter is only correct after showPoi has
            // rebuilt the list and notified the pager.
            return markList.size();
        }

        @Override
        public Object instantiateItem(View view, int i) {
        	// The pager hands over a page layer that is filled in place and returned; actionType
        	// decides which card builder runs, and other values return the layer untouched.
        	HFLayerWidget layPage = (HFLayerWidget) view;
            if (actionType == 0) {
            	MapMarker mark = (MapMarker)markList.get(i);
            	onSelectNRMark(mode,layPage,mark);
            } else if (1 == actionType) {
            	MapMarker mark = (MapMarker)markList.get(i);
            	onSelectDNMark(mode,layPage,mark);
            } else if(2 == actionType){
            	MapMarker mark = (MapMarker)markList.get(i);
            	onSeclectLongpressPoi(mode,layPage,mark);
            }
            return layPage;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        	
        }

        @Override
        public void onPageSelected(int position) {
            // The card index equals the marker index, because the pages are built from markList in
            // the same order.
            MapMarker mark = (MapMarker) markList.get(position);
            // Long-press cards (actionType 2) get no marker highlight and only sync the pager
            // position.
            if (actionType == 0) {
                refreshSlectIndex(mark,actionType);
            }
            if (actionType == 1) {
                refreshSlectIndex(mark, actionType);
            }
            
            // Passes the new position back to the pager widget so its own current item matches the
            // swiped page.
            searchResultPager.setCurrentItem(position);
            
          
            CldLog.d("onPageSelected", "onPageSelected:"+position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Every scroll state change turns off the A1 mode's enableAbsorbNv while the user
            // moves through the cards.
            if (mode instanceof CldModeBaseA1) {
                ((CldModeBaseA1) mode).enableAbsorbNv(false);
            }
            // State 2 is ViewPager.SCROLL_STATE_SETTLING; then every marker gets its unselected
            // image and default z-index, and onPageSelected gives the new card's marker the
            // selected look.
            if (2 == state) {
                if (actionType == 0) {
                    for (Overlay overlay : markList) {
                        MapMarker nrMark = (MapMarker)overlay;
                        int type = nrMark.getBundle().getInt("nr_type", 0);
                        MarkImageDesc imageDesc = new MarkImageDesc();
                        imageDesc.setImageData(CldNRPoiSearchUtil.getNRPoiImage(type));
                        nrMark.setImageDesc(imageDesc);
                        // NR markers take their z-index from their type's hot-spot priority, while
                        // DN markers all use 12.
                        int zindex = CldNRPoiSearchUtil.getHotSpotPriority(type);
                        nrMark.setzIndex(zindex);
                    }
                } else if(1 == actionType){
                    for (Overlay overlay : markList) {
                        MapMarker dnMark = (MapMarker)overlay;
                        MarkImageDesc imageDesc = new MarkImageDesc();
                        imageDesc.setImageData(4336000);
                        dnMark.setImageDesc(imageDesc);
                        dnMark.setzIndex(12);
                    } 
                }
            }
            CldLog.d("onPageSelected", "onPageScrollStateChanged:"+state);
        }
    }
    
    private boolean onSelectNRMark(HFModeWidget mode,HFLayerWidget layPage, MapMarker mark) {
        Bundle bundle = mark.getBundle();
        // The "nr_type" read here decides below whether the marker's data is read as CldPoiInfo.
        int type = bundle.getInt("nr_type");
        HFImageWidget widget = (HFImageWidget)CldModeUtils.findWidgetByName(layPage, "imgLocation1");
       
        HFLabelWidget viapointName = (HFLabelWidget) CldModeUtils.findWidgetByName(layPage, "lblName1");
        HFLabelWidget viapointDis = (HFLabelWidget) CldModeUtils.findWidgetByName(layPage, "lblDisName");
        HFButtonWidget deleteViaBtn = (HFButtonWidget) CldModeUtils.findWidgetByName(layPage, "btnDelete");
        HFButtonWidget setViaBtn = (HFButtonWidget) CldModeUtils.findWidgetByName(layPage, "btnViaPoint");
        HFImageWidget imgViaPoint = (HFImageWidget) CldModeUtils.findWidgetByName(layPage, "imgViaPoint");
        
        if(setViaBtn!=null){
        	setViaBtn.setOnClickListener(onSetPassClickListener);
        }
        if (deleteViaBtn != null) {
            deleteViaBtn.setOnClickListener(onDeletePassClickListener);
        }
        
        // The card shows "delete" when the marker sits exactly on the first via point, and "set as
        // via point" otherwise.
        HPRoutePlanAPI.HPRPPosition pass = CldRoute.getPass(0);
        if(pass.getPoint().x==mark.getPosition().x&&pass.getPoint().y==mark.getPosition().y){
        	setViaBtn.setVisible(false);
        	deleteViaBtn.setVisible(true);
        	deleteViaBtn.setTag("删除途经点");
            CldModeUtils.setWidgetDrawable(imgViaPoint, 44340);
        }else{
        	deleteViaBtn.setVisible(false);
        	setViaBtn.setVisible(true);
        	setViaBtn.setText("设为途经点");
        	CldModeUtils.setWidgetDrawable(imgViaPoint, 44350);
        }
        
        CldSearchSpec.CldPoiInfo poi = null;
        // Only types 1000 to 1013 supply POI info; for any other type poi stays null and the name
        // and distance labels are left as they were.
        switch (type) {
        case 1000:
        case 1013:
            poi = (CldSearchSpec.CldPoiInfo) mark.getDataEx();
            break;
        case 1001:
            poi = (CldSearchSpec.CldPoiInfo) mark.getDataEx();
            break;
        case 1002:
            poi = (CldSearchSpec.CldPoiInfo) mark.getDataEx();
            break;
        case 1003:
            poi = (CldSearchSpec.CldPoiInfo) mark.getDataEx();
            break;
        case 1004:
            poi = (CldSearchSpec.CldPoiInfo) mark.getDataEx();
            break;
        case 1005:
            poi = (CldSearchSpec.CldPoiInfo) mark.getDataEx();
            break;
        case 1006:
            poi = (CldSearchSpec.CldPoiInfo) mark.getDataEx();
            break;
        case 1007:
            poi = (CldSearchSpec.CldPoiInfo) mark.getDataEx();
            break;
        case 1008:
            poi = (CldSearchSpec.CldPoiInfo) mark.getDataEx();
            break;
        case 1009:
            poi = (CldSearchSpec.CldPoiInfo) mark.getDataEx();
            break;
        case 1010:
            poi = (CldSearchSpec.CldPoiInfo) mark.getDataEx();
            break;
        case 1011:
            poi = (CldSearchSpec.CldPoiInfo) mark.getDataEx();
            break;
        case 1012:
            poi = (CldSearchSpec.CldPoiInfo) mark.getDataEx();
            break;
        default:
            break;
        }
        if(poi!=null){
	    	viapointName.setText(poi.name);
	    	HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
	        HPDefine.HPWPoint curPoint = CldRoute.getCurNaviPos().getPoint();
	        // Distance is measured from the current navigation position, cast to int coordinates,
	        // in metres.
	        float distance = (float) mathAPI.getLengthByMeter(poi.getX(), poi.getY(),
	                (int) curPoint.x, (int) curPoint.y);
			String strTemp = "";
	    	// Before the first location fix only the address (or nothing) is shown; after it the
	    	// distance string comes first, followed by " | " and the address when one exists.
	    	if (!CldRouteUtil.isEmpty(poi.address)) {
				if (!CldNaviCtx.isFirstLocSuccess()) {
					strTemp = poi.address;
				} else {
					strTemp = CldDataFromat.meterDis2String((int) distance, 0) + " | " + poi.address;
				}
			} else {
				if (!CldNaviCtx.isFirstLocSuccess()) {
					strTemp = "";
				} else {
					strTemp = CldDataFromat.meterDis2String((int) distance, 0);
				}
			}
	    	int start = 0;
			// The colour span covers only the leading distance text; e.g. a 5-character distance
			// gives the range 0..5, and without a location fix the range is 0..0, so nothing is
			// coloured.
			int end = CldNaviCtx.isFirstLocSuccess() ? CldDataFromat.meterDis2String((int) distance, 0)
					.length() : 0;
			viapointDis.setText(CldDataFromat.formateString(
					Color.parseColor("#00c670"), strTemp, start, end));
			CldMapController.getInstatnce().updateMap(true);
        }
        return false;
    }

    public boolean onSelectDNMark(HFModeWidget mode,HFLayerWidget layPage, MapMarker mark) {
        Bundle bundle = mark.getBundle();
        int type = bundle.getInt("dn_type");
        HFImageWidget widget = (HFImageWidget)CldModeUtils.findWidgetByName(layPage, "imgLocation1");
        HFLabelWidget viapointName = (HFLabelWidget) CldModeUtils.findWidgetByName(layPage, "lblName1");
        HFLabelWidget viapointDis = (HFLabelWidget) CldModeUtils.findWidgetByName(layPage, "lblDisName");
        HFButtonWidget deleteViaBtn = (HFButtonWidget) CldModeUtils.findWidgetByName(layPage, "btnDelete");
        HFButtonWidget setViaBtn = (HFButtonWidget) CldModeUtils.findWidgetByName(layPage, "btnViaPoint");
        HFImageWidget imgViaPoint = (HFImageWidget) CldModeUtils.findWidgetByName(layPage, "imgViaPoint");
        
        // DN cards always offer "set as destination"; the delete button is hidden but still gets
        // the shared delete listener.
        setViaBtn.setOnClickListener(onSetPassClickListener);
        deleteViaBtn.setOnClickListener(onDeletePassClickListener);
        
    	    deleteViaBtn.setVisible(false);
    	    setViaBtn.setVisible(true);
    	    setViaBtn.setText("设为终点");
    	    CldModeUtils.setWidgetDrawable(imgViaPoint, 44330);
        
        CldSearchSpec.CldPoiInfo poi = null;
        // Only dn_type 2001 supplies POI info for the name, distance and address below.
        switch (type) {
        case 2001:
            poi = (CldSearchSpec.CldPoiInfo) mark.getDataEx();
            break;
        default:
            break;
        }
        if(viapointName!=null){
	    	viapointName.setText(poi.name);
        }
    	HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
		// DN distance is measured to the route destination, not to the current position.
		HPDefine.HPWPoint curPoint = CldRoute.getDestination().getPoint();
		float distance = (float) mathAPI.getLengthByMeter(poi.getX(), poi.getY(), (int) curPoint.x, (int) curPoint.y);
		String strTemp = "距终点 " + CldDataFromat.meterDis2String((int) distance, 0) + " | " + poi.address;
		// "距终点 " is 4 characters, so start is 3 and end is 4 plus the distance length; e.g. a
		// 5-character distance colours characters 3..9, from the trailing space through the
		// distance.
		int start = "距终点 ".length() - 1;
		int end = "距终点 ".length() + CldDataFromat.meterDis2String((int) distance, 0).length();
		viapointDis.setText(CldDataFromat.formateString(Color.parseColor("#00c670"), strTemp, start, end));

		CldMapController.getInstatnce().updateMap(true);

        return false;
    }
    
    private boolean onSeclectLongpressPoi(HFModeWidget mode,HFLayerWidget layPage, MapMarker mark){
    	HFImageWidget imgIcon = (HFImageWidget) CldModeUtils.findWidgetByName(layPage, "imgLocation1");
    	HFLabelWidget viapointName = (HFLabelWidget) CldModeUtils.findWidgetByName(layPage, "lblName1");
    	HFLabelWidget viapointDis = (HFLabelWidget) CldModeUtils.findWidgetByName(layPage, "lblDisName");
    	HFButtonWidget deleteViaBtn = (HFButtonWidget) CldModeUtils.findWidgetByName(layPage, "btnDelete");
    	HFButtonWidget setViaBtn = (HFButtonWidget) CldModeUtils.findWidgetByName(layPage, "btnViaPoint");
    	HFImageWidget imgViaPoint = (HFImageWidget) CldModeUtils.findWidgetByName(layPage, "imgViaPoint");
    	// The card is skipped when any of these five widgets is missing; imgViaPoint is only used
    	// as a drawable target.
    	if(imgIcon == null||viapointName == null||viapointDis == null||deleteViaBtn == null||setViaBtn == null){
    		return false;
    	}
    	if(setViaBtn!=null){
    		setViaBtn.setOnClickListener(onSetPassClickListener);
    	}
    	if (deleteViaBtn != null) {
    		deleteViaBtn.setOnClickListener(onDeletePassClickListener);
    	}
    	
    	HPRoutePlanAPI.HPRPPosition pass = CldRoute.getPass(0);
    	// The set and delete buttons follow the same first-via-point rule as the NR card.
    	if(pass.getPoint().x==mark.getPosition().x&&pass.getPoint().y==mark.getPosition().y){
    		setViaBtn.setVisible(false);
    		deleteViaBtn.setVisible(true);
    		deleteViaBtn.setTag("删除途经点");
    		CldModeUtils.setWidgetDrawable(imgViaPoint, 44340);
    	}else{
    		deleteViaBtn.setVisible(false);
    		setViaBtn.setVisible(true);
    		setViaBtn.setText("设为途经点");
    		CldModeUtils.setWidgetDrawable(imgViaPoint, 44350);
    	}
    	
    	// Long-press data is a PositionInfor, whose poiName, poiX, poiY and districtName are read
    	// below.
    	CldPositonInfos.PositionInfor poiInfo = (CldPositonInfos.PositionInfor) mark.getDataEx();
        MapMarker passMarker = CldNRPoiSearchUtil.getPassMarker();
        viapointName.setText(poiInfo.poiName);
        // With no pass marker the text is the distance and district; with a pass marker it is only
        // "距离 " plus the distance.
        if(passMarker == null){
        	HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
    		HPDefine.HPWPoint curPoint = CldRoute.getCurNaviPos().getPoint();
    		float distance = (float) mathAPI.getLengthByMeter((int) poiInfo.poiX, (int) poiInfo.poiY, (int) curPoint.x, (int) curPoint.y);
    		String strTemp = "";

    		String dis;
    		if (!CldNaviCtx.isFirstLocSuccess()) {
    			dis = "";
    		} else {
    			dis = CldDataFromat.meterDis2String((int) distance, 0);
    		}
    		
    		// If either the distance or the district is empty, the other is shown alone without
    		// the " | " separator.
    		if (!CldRouteUtil.isEmpty(poiInfo.districtName)) {
    			if (TextUtils.isEmpty(dis)) {
    				strTemp = poiInfo.districtName;
    			} else {
    				strTemp = dis + " | "	+ poiInfo.districtName;
    			}
    		} else {
    			strTemp = dis;
    		}
    		
    		// The span length is the distance length, so nothing is coloured when no location fix
    		// exists and dis is empty.
    		viapointDis.setText(CldDataFromat.formateString(Color.parseColor("#00c670"),strTemp,0, dis.length()));

        }else{
        	HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
    		HPDefine.HPWPoint curPoint = CldRoute.getCurNaviPos().getPoint();
    		float distance = (float) mathAPI.getLengthByMeter((int) poiInfo.poiX, (int) poiInfo.poiY, (int) curPoint.x, (int) curPoint.y);
    		String strTemp = "距离 " + CldDataFromat.meterDis2String((int) distance, 0);
    		// "距离 " is 3 characters, so start is 2 and the span runs through the end of the text,
    		// covering the space and the whole distance.
    		int start = "距离 ".length() - 1;
    		int end = strTemp.length();
			viapointDis.setText(CldDataFromat.formateString(Color.parseColor("#00c670"), strTemp, start, end));
        }
    	
    		return false;
    }
}
