/*
 * Builds the traffic-tip pane of a navigation mode, extending the base tip helper with an extra
 * three-row layer that adds road-restriction (limit) entries. show() gathers three sources:
 * restriction entries, KFellow reports along the route, and sorted traffic events merged with
 * enterprise warnings. It picks one layer by which sources are non-empty, and fills parallel icon
 * and text arrays that showPane() maps onto that layer's widgets. initLay() and initControls()
 * register the extra layer and widgets that show() and showPane() later look up, and hide() also
 * hides that extra layer.
 */
package com.belbetra.hy.ui.navi.util;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.ui.navi.util.CldTrafficTipUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.hy.util.route.CldHyRouteUtil;
import com.belbetra.hy.util.route.CldHyRouteUtil.CldRouteEventEntity;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.hy.company.CldEnterpriseWarning;
import com.belbetra.nv.hy.limit.CldDistrictLimitInfoBean;
import com.belbetra.nv.hy.limit.CldLimitInfoBean;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.kclan.CldKNvUser;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.module.position.bean.CldKFellow;

import java.util.ArrayList;
import java.util.List;

public class CldHYTrafficTipUtils extends CldTrafficTipUtil {
		
	/**
	 * Passes the owning mode and click listener to the superclass, which keeps them as pobjMode
	 * and listener for the layer and widget calls below.
	 */
	public CldHYTrafficTipUtils(BaseHFModeFragment pobjMode,
			HFBaseWidget.HFOnWidgetClickInterface listener) {
		super(pobjMode, listener);
	}
	
	/**
	 * Sets isShow, then collects the three sources, chooses a layout and hands the icon and text
	 * arrays to showPane. Slot order stays limit, then event, then KFellow, dropping whichever
	 * source is empty. For example, limit empty with event and KFellow present gives event in slot
	 * 0 and KFellow in slot 1. The three-item layer holds only the all-present case, every
	 * two-source case uses the two-item layer, and every single-source case or the empty case uses
	 * the single-item layer.
	 */
	@Override
	public void show() {
        isShow = true;
        // Copies into fresh lists so that a null from either manager becomes an empty list, which
        // is why the branch conditions below can test isEmpty() without special null handling for
        // these two.
        List<CldLimitInfoBean> limitList = new ArrayList<CldLimitInfoBean>();
        List<CldLimitInfoBean> tempLimit = CldLimitManager.getInstance()
                .getCldLimitInfo();
        if (tempLimit != null && tempLimit.size() > 0) {
            limitList.addAll(tempLimit);
        }
        List<CldKFellow> kuLst = new ArrayList<CldKFellow>();
        List<CldKFellow> tempKu = CldKNvUser.getInstance().getRouteKFellow();
        if (tempKu != null && tempKu.size() > 0) {
            kuLst.addAll(tempKu);
        }
        // 1.交通事件，包含车友提示和交通台事件
         CldEventInfo[] arrEvnetInfos = CldKNvTmc
                .getInstance().getBeHeavyRouteRcEvent();
         // Fetched here but read only in the nothing-to-show branch, to decide whether the
         // look-all button offers area restrictions.
         CldDistrictLimitInfoBean districtLimit=CldLimitManager
                 .getInstance()
                 .getDistrictLimitInfo();
         // Null entries are skipped so that sortEvent and the array copy below never see a null
         // element.
         ArrayList<CldEventInfo> tmcLst = new ArrayList<CldEventInfo>();
         if(arrEvnetInfos!=null){
			 for (CldEventInfo ce : arrEvnetInfos) {
				 if (ce != null){ 
					 tmcLst.add(ce);
				 }
			}	         
		 }
         //进行事件的排序
         CldKNvTmc.getInstance().sortEvent(tmcLst);
         CldEventInfo[] eventInfos = new CldEventInfo[tmcLst.size()];
         for(int i = 0;i < tmcLst.size();i++){
        	 eventInfos[i] = tmcLst.get(i);
         }
         //2、 企业告警
         List<CldEnterpriseWarning> enterpriseInfos = CldLimitManager.getInstance().getEnterpriseAlongRouteWarning();
     	// Merges traffic events and enterprise warnings into one list whose first entry decides
     	// the event slot's icon and text. If this returns null, no branch matches, both arrays
     	// stay null, and showPane returns without touching any widget.
     	List<CldRouteEventEntity> eventLst = CldHyRouteUtil.organizeEventInfos(eventInfos, enterpriseInfos);
     	
        Object[] imgsIcon = null;
        String[] detailText = null;
        // 当限行，交通事件ku提示都存在时，同时显示3条
        if (limitList != null && kuLst != null
                && eventLst != null
                && !limitList.isEmpty() && !kuLst.isEmpty() && !eventLst.isEmpty()) {

            imgsIcon = new Object[3];
            detailText = new String[3];

            // getLimitIcon returns an Integer resource id through autoboxing, which showPane
            // applies by id rather than as a Drawable.
            imgsIcon[0] = getLimitIcon(limitList.get(0));
            // Only the first merged entry's type is checked, so a warning first in the list yields
            // the warning text even when traffic events follow it. An entry of neither type leaves
            // this slot null, so its image is hidden.
            if(eventLst.get(0).routeEvent instanceof CldEventInfo){//交通事件
            	imgsIcon[1] = getEventIcon((CldEventInfo)eventLst.get(0).routeEvent);
            	detailText[1] = getEventDetail(eventLst);
            }else if(eventLst.get(0).routeEvent instanceof CldEnterpriseWarning){//企业告警
            	// The enterprise-warning icon comes from HFModesManager as a Drawable, which is
            	// the other icon type that showPane accepts.
            	imgsIcon[1] = HFModesManager.getDrawable(74570);
            	detailText[1] = getEnterpriseDetail(eventLst);
            }
            imgsIcon[2] = getKUImgId(kuLst.get(0));

            detailText[0] = getLimitDetail(limitList);
            detailText[2] = getKUDetail(kuLst);

            // Only one of the three layers is made visible, so that stale rows from an earlier
            // call are not left on screen.
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT_LIMIT, true);
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT, false);
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KU, false);

        } else if (limitList != null && kuLst != null
                && eventLst != null
                && limitList.isEmpty() && !kuLst.isEmpty() && !eventLst.isEmpty()) {// event && ku

            imgsIcon = new Object[2];
            detailText = new String[2];

            if(eventLst.get(0).routeEvent instanceof CldEventInfo){//交通事件
            	imgsIcon[0] = getEventIcon((CldEventInfo)eventLst.get(0).routeEvent);
            	detailText[0] = getEventDetail(eventLst);
            }else if(eventLst.get(0).routeEvent instanceof CldEnterpriseWarning){//企业告警
            	imgsIcon[0] = HFModesManager.getDrawable(74570);
            	detailText[0] = getEnterpriseDetail(eventLst);
            }
            imgsIcon[1] = getKUImgId(kuLst.get(0));

            detailText[1] = getKUDetail(kuLst);

            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT_LIMIT, false);
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT, true);
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KU, false);

        } else if (limitList != null && kuLst != null
                && eventLst != null
                && !limitList.isEmpty() && kuLst.isEmpty() && !eventLst.isEmpty()) {// limit && event
            imgsIcon = new Object[2];
            detailText = new String[2];

            if(eventLst.get(0).routeEvent instanceof CldEventInfo){//交通事件
            	imgsIcon[1] = getEventIcon((CldEventInfo)eventLst.get(0).routeEvent);
            	detailText[1] = getEventDetail(eventLst);
            }else if(eventLst.get(0).routeEvent instanceof CldEnterpriseWarning){//企业告警
            	imgsIcon[1] = HFModesManager.getDrawable(74570);
            	detailText[1] = getEnterpriseDetail(eventLst);
            }
            imgsIcon[0] = getLimitIcon(limitList.get(0));
            
            detailText[0] = getLimitDetail(limitList);            

            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT_LIMIT, false);
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT, true);
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KU, false);
            
        } else if (limitList != null && kuLst != null
                && eventLst != null
                && !limitList.isEmpty() && !kuLst.isEmpty() && eventLst.isEmpty()){// limit && ku
            imgsIcon = new Object[2];
            detailText = new String[2];

            imgsIcon[0] = getLimitIcon(limitList.get(0));
            imgsIcon[1] = getKUImgId(kuLst.get(0));

            detailText[0] =getLimitDetail(limitList);
            detailText[1] = getKUDetail(kuLst);

            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT_LIMIT, false);
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT, true);
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KU, false);
            
        }else if (limitList != null && kuLst != null
                && eventLst != null
                && !limitList.isEmpty() && kuLst.isEmpty() && eventLst.isEmpty()){// only limit
            imgsIcon = new Object[1];
            detailText = new String[1];

            imgsIcon[0] = getLimitIcon(limitList.get(0));
            
            detailText[0] =getLimitDetail(limitList);

            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT_LIMIT, false);
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT, false);
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KU, true);
        }else if (limitList != null && kuLst != null
                && eventLst != null
                && limitList.isEmpty() && !kuLst.isEmpty() && eventLst.isEmpty()){// only ku
            imgsIcon = new Object[1];
            detailText = new String[1];

            imgsIcon[0] = getKUImgId(kuLst.get(0));

            detailText[0] = getKUDetail(kuLst);

            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT_LIMIT, false);
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT, false);
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KU, true);
        }else if (limitList != null && kuLst != null
                && eventLst != null
                && limitList.isEmpty() && kuLst.isEmpty() && !eventLst.isEmpty() ){// only event
        	
            imgsIcon = new Object[1];
            detailText = new String[1];

            if(eventLst.get(0).routeEvent instanceof CldEventInfo){//交通事件
            	imgsIcon[0] = getEventIcon((CldEventInfo)eventLst.get(0).routeEvent);
            	detailText[0] = getEventDetail(eventLst);
            }else if(eventLst.get(0).routeEvent instanceof CldEnterpriseWarning){//企业告警
            	imgsIcon[0] = HFModesManager.getDrawable(74570);
            	detailText[0] = getEnterpriseDetail(eventLst);
            }

            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT_LIMIT, false);
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT, false);
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KU, true);
        } else if (limitList != null && kuLst != null
                && eventLst != null
                && limitList.isEmpty() && kuLst.isEmpty() && eventLst.isEmpty() ) {// nothing
            // A single slot with a null icon tells showPane to use the no-content label and hide
            // the single image and label widgets.
            imgsIcon = new Object[1];
            detailText = new String[1];

            imgsIcon[0] = null;

            detailText[0] =getString(R.string.navi_traffic_nothing);

            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT_LIMIT, false);
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT, false);
            CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KU, true);

            HFButtonWidget btnLookAll = (HFButtonWidget) CldModeUtils.findWidgetById(pobjMode,
                CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_BTN_LOOKALL);

			// A non-empty avoid list takes priority over district limits. The district-limit
			// button appears only for online routes whose district text is non-empty, and in every
			// other case the button is hidden.
			if(CldDriveRouteUtil.getAvoidBeanLst() != null && CldDriveRouteUtil.getAvoidBeanLst().size()>0){
			    btnLookAll.setText("查看全部");
			    btnLookAll.setVisible(true);
			}
			else if(CldRoute.isOnlineRoute()){
			    if(districtLimit!=null&&!TextUtils.isEmpty(districtLimit.disLimitInfo)){
			     // 显示区域限行tips
	                btnLookAll.setText("查看区\n域限行");
	                btnLookAll.setVisible(true);

			    }else{
			        btnLookAll.setVisible(false);
			    }
			}else{
			    btnLookAll.setVisible(false);
			}
        }
        
        // Called in every case. The arrays are null only when eventLst was null, and showPane
        // ignores that case.
        showPane(detailText,imgsIcon);
        
    }
	
	/**
	 * Requires matching, non-null arrays of length 1 to 3. Other lengths leave the widget arrays
	 * empty and the loop below would fail on a null label. The two-item widget ids carry EVENT and
	 * KU names, but show() also routes limit and event pairs into them.
	 */
	void showPane(String[] details, Object[] imgsIcon) {
		if(details == null || imgsIcon == null || details.length != imgsIcon.length){
			return;
		}
		
		int len = details.length;
		
		HFLabelWidget[] detailLbls = new HFLabelWidget[len];
		HFImageWidget[] imgs = new HFImageWidget[len];

		switch (details.length) {
		case 1:
			imgs[0] = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode,
					CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_IMG_SINGLE);
			
			// A null first icon marks the empty case from show(). Its text then goes to the
			// no-content label, and the single image is hidden both here and by the loop below.
			if(imgsIcon[0] == null){
				detailLbls[0] = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode,
						CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_LBL_NONE);
				CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_LBL_NONE, true);
				CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_IMG_SINGLE, false);
				CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_LBL_SINGLE, false);
			}else{				
				detailLbls[0] = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode,
						CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_LBL_SINGLE);
				
				CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_LBL_NONE, false);
				CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_IMG_SINGLE, true);
				CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_LBL_SINGLE, true);
			}
			break;
		case 2:
			imgs[0] = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode,
					CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_EVENT_IMG_EVENT);
			detailLbls[0] = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode,
					CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_EVENT_LBL_EVENT);

			imgs[1] = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode,
					CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_EVENT_IMG_KU);
			detailLbls[1] = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode,
					CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_KU_EVENT_LBL_KU);
			CldLog.i("traffic", "lbl = " + detailLbls[1]);
			break;
		case 3:
			imgs[0] = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode,
					CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_LIMIT_IMG1);
			detailLbls[0] = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode,
					CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_LIMIT_LBL1);

			imgs[1] = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode,
					CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_LIMIT_IMG2);
			detailLbls[1] = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode,
					CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_LIMIT_LBL2);
			
			imgs[2] = (HFImageWidget) CldModeUtils.findWidgetById(pobjMode,
					CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_LIMIT_IMG3);
			detailLbls[2] = (HFLabelWidget) CldModeUtils.findWidgetById(pobjMode,
					CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_LIMIT_LBL3);
			break;
		}

		// Icons may be a Drawable or an Integer resource id. A non-null icon of any other type
		// makes the image visible without assigning a picture, and a null icon hides the image
		// with GONE.
		for (int i = 0; i < len; i++) {
			detailLbls[i].setText(details[i]);
			
			if (imgsIcon[i] != null) {
				if(imgsIcon[i] instanceof Drawable){
					CldModeUtils.setWidgetDrawable(imgs[i], (Drawable)imgsIcon[i]);
				}else if(imgsIcon[i] instanceof Integer){
					CldModeUtils.setWidgetDrawable(imgs[i], ((Integer)imgsIcon[i]).intValue());
				}
				imgs[i].setVisibility(View.VISIBLE);
			} else {
				imgs[i].setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * Builds the limit text from the first entry's description, with its distance appended only
	 * when disToCar is at least 10. For example, a first entry at 5 gets no distance suffix. With
	 * more than one entry it uses the plural distance format and adds the more-limits suffix
	 * unless the description is exactly the literal string 限行.
	 */
	private String getLimitDetail(List<CldLimitInfoBean> limitInfos){
		StringBuilder detail = new StringBuilder();		
		int limitDis = limitInfos.get(0).disToCar;
		String strDis = CldDataFromat.formateDis(limitDis);
		// Only element 0 of parseDesc's result is used, so the caller must pass a non-empty list
		// and parseDesc must return at least one element.
		String limitInfo = CldLimitUtils.parseDesc(limitInfos.get(0))[0];
		if (limitInfos.size() == 1) {
			detail = new StringBuilder(getString(  
					R.string.navi_traffic_event, limitInfo));
			if (limitDis >= 10) {
				detail.append(getString(R.string.navi_traffic_distance, strDis));
			}
		} else {
			detail = new StringBuilder(getString(  
					R.string.navi_traffic_event,
					limitInfo));
			if(!"限行".equals(limitInfo)){
				detail.append(getString( 
						R.string.navi_traffic_limit_more));
			}
			if (limitDis >= 10) {
				detail.append(getString( 
						R.string.navi_traffic_distance_more,
						strDis));
			}
		}
		return detail.toString();
	}
	
	/**
	 * Expects the first entry to be a CldEventInfo, which holds because show() calls this only
	 * after checking that type. The list size, which can include enterprise warnings, decides
	 * between single and plural wording. The distance is shown only at 10 or more.
	 */
	private String getEventDetail(List<CldRouteEventEntity> tmcLst){
		int tmcDis = tmcLst.get(0).distance;// 交通事件距离
		String strDis = CldDataFromat.formateDis(tmcDis);
		StringBuilder detail = new StringBuilder();
		if (tmcLst.size() == 1) {
			detail = new StringBuilder(getString( 
					R.string.navi_traffic_event,
					CldKclanUtil.getRcDescribe((CldEventInfo)tmcLst.get(0).routeEvent)));
			if (tmcDis >= 10) {
				detail.append(getString( 
						R.string.navi_traffic_distance, strDis));
			}
		} else {
			detail = new StringBuilder(getString( 
					R.string.navi_traffic_event,
					CldKclanUtil.getRcDescribe((CldEventInfo)tmcLst.get(0).routeEvent)));
			detail.append(getString( 
					R.string.navi_traffic_more));
			if (tmcDis >= 10) {
				detail.append(getString( 
						R.string.navi_traffic_distance_more,
						strDis));
			}
		}
		return detail.toString();
	}
	
	/**
	 * The leading text embeds the total KFellow count, so two reports give a count of 2. The first
	 * report's distance is added in the plural format only when it is at least 10.
	 */
	private String getKUDetail(List<CldKFellow> kuLst){		
		int kuDis = kuLst.get(0).getDis();// ku提示距离
		String strKuDis = CldDataFromat.formateDis(kuDis);
		
		StringBuilder detail = new StringBuilder(getString(  
				R.string.navi_traffic_ku, kuLst.size()));
		if (kuDis >= 10) {
			detail.append(getString(R.string.navi_traffic_distance_more,
					strKuDis));
		}
		return detail.toString();
	}
	/**
	 * Prefixes a warning label to the first warning's voiceContent and adds a count suffix when
	 * there is more than one entry. Unlike the other detail builders, it always appends the
	 * formatted distance in parentheses, even when that distance is below 10.
	 */
	private String getEnterpriseDetail(List<CldRouteEventEntity> eventLst){
		int distance = eventLst.get(0).distance;//距离
		String strDis = CldDataFromat.formateDis(distance);
		StringBuilder sb = new StringBuilder(getString(
				R.string.warning_prompt));
		if(eventLst.size() == 1){
			sb.append(((CldEnterpriseWarning)eventLst.get(0).routeEvent).voiceContent);
			
		}else{
			sb.append(((CldEnterpriseWarning)eventLst.get(0).routeEvent).voiceContent)
			.append(getString(R.string.warning_num));
		}
		
		sb.append(" (").append(strDis).append(")");
		
		return sb.toString();
	}
		
	/**
	 * Runs the superclass hide first, then hides the three-item layer registered in initLay.
	 */
	@Override
	public void hide()
	{
		super.hide();
		CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT_LIMIT, false);
	}
	
	/**
	 * The second argument to getLimitIcon is fixed at 1 for every limit icon in this pane.
	 */
	protected int getLimitIcon(CldLimitInfoBean info){
	    return CldLimitUtils.getLimitIcon(info, 1);
	}
	/**
	 * Registers the three-item layer under the layout name layKyouEvents1 after the superclass
	 * layers, so it exists before show() toggles it.
	 */
	@Override
	protected void initLay() {
	    super.initLay();
		CldModeUtils.initLayer(CldModeUtils.CldCommLayerId.WIDGET_ID_LAY_AR_KUANDEVENT_LIMIT, pobjMode,
				"layKyouEvents1", false);
	}
	/**
	 * Binds the three image and label pairs of the three-item layer to the layout names as given,
	 * so IMG1 maps to imgKyou2, IMG2 to imgRoad3 and IMG3 to imgKyou1. Only the look-all button
	 * receives the click listener.
	 */
	@Override
	protected void initControls() {
	    super.initControls();
	    CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_LIMIT_IMG1, pobjMode,
                "imgKyou2", null); 
	    CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_LIMIT_LBL1, pobjMode,
                "lblKyou2", null);
	    
	    CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_LIMIT_IMG2, pobjMode,
                "imgRoad3", null);
	    CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_LIMIT_LBL2, pobjMode,
                "lblRoad3", null);
	    
	    CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_LIMIT_IMG3, pobjMode,
                "imgKyou1", null);
	    CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_LIMIT_LBL3, pobjMode,
                "lblKyou1", null);
	    
	    CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.WIDGET_ID_AR_LIMIT_KU_EVENT_BTN_LOOKALL, pobjMode,
                "btnLookAll2", listener);
	}
}
