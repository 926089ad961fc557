/*
 * Shows the planned route as a list of road rows, each with truck limit icons, followed by two
 * extra rows, with start and end labels, remaining distance and time, check-station and limit
 * counts, and buttons to go back, go to mode "A", share, collect, start navigation or send
 * feedback. onInit starts a thread that loads limit data and hands it to the UI thread, then runs
 * initData, initLayers and initControls. initLayers and onResume call refreshHistoryList, which
 * reloads the road list in the background and resets the row mapping and the adapter on the UI
 * thread. Each middle row's avoid button asks for an avoidance, and the avoid messages handled by
 * HMIOnMessageListener close the progress, reload the list or return from this mode.
 */
package com.belbetra.hy.ui.route.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldAvoidBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.hy.util.guide.EnterPriseGuideUploader;
import com.belbetra.hy.util.route.CldHyRouteUtil;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.h.R;
import com.belbetra.nv.hy.company.CldWayBillRoute;
import com.belbetra.nv.hy.limit.CldLimitInfoBean;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CldModeR11 extends BaseHFModeFragment {
    /**
     * Widget ids are bound to layout names in initControls and matched against sender.getId() in
     * HMIOnCtrlClickListener.
     */
    private final int WIDGET_ID_BTN_LEFT         = 1;
    private final int WIDGET_ID_BTN_RIGHT         = 2;
    private final int WIDGET_ID_LBL_TITLE        = 3;
    private final int WIDGET_ID_LAY_LIST         = 4;
    private final int WIDGET_ID_BTN_SHARE         = 5;
    private final int WIDGET_ID_BTN_COLLECT      = 6;
    private final int WIDGET_ID_BTN_NAVIGATION   = 7;
    private final int WIDGET_ID_BTN_ERROR        = 8;
    private final int WIDGET_ID_LBL_END     	 = 9;
    private final int WIDGET_ID_LBL_START    	 = 10;

    private HFExpandableListWidget mListWidget; // 线路列表详情
    private ListAdapter mListAdapter; // 详情适配器

    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();// 按钮点击事件
    /**
     * Replaced as a whole on each reload. The adapter, the group click listener and the row
     * mapping all size from it.
     */
    private List<CldHmiRDBean> mRoadList = new ArrayList<CldHmiRDBean>(); // 线路详情
    /**
     * Set on the UI thread from the limit loader started in onInit. setLimitData reads it per row,
     * so rows drawn before the loader finishes use the initial empty Vector.
     */
    private List<CldLimitInfoBean> limitInfos = new Vector<CldLimitInfoBean>();
    /**
     * Built from the current start, destination and first pass point in initControls, then handed
     * to the favorites helpers by the collect button.
     */
    private FavoriteRouteInfo routeInfo = new FavoriteRouteInfo();
@Override
    protected String getModeName() {
        // Layout file this mode is built from.
        return "R11.lay";
    }

@Override
    protected boolean onInit() {	
    	
    	// Limit data is processed off the UI thread. The activity check stops the UI post once the
    	// fragment is detached, and notifyDataChanged redraws the rows with the new limit icons.
    	new Thread(new Runnable() {
			public void run() {
				CldLimitManager.getInstance().dealHpLimitData();
				Activity activity = CldModeR11.this.getActivity();
				if (activity == null) {
					return;
				}
				activity
						.runOnUiThread(new Runnable() {
							public void run() {
			
								    limitInfos = CldLimitManager.getInstance().getCldLimitInfo();
	    
	    					        if( mListWidget != null ) {
	    					            mListWidget.notifyDataChanged();
	    					        }
							}
						});
			}
		}).start();

        // initLayers runs before initControls, so the first list load and the summary labels are
        // requested before the buttons are bound.
        initData();
        initLayers();
        initControls();
        return super.onInit();
    }

@Override
	public void onResume() {
		// Reloads the road list and summary labels each time the mode comes back into view, for
		// example after returning from a detail mode.
		refreshHistoryList();
		super.onResume();
	}

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
        bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");

        bindControl(WIDGET_ID_BTN_SHARE, "btnShare");
        bindControl(WIDGET_ID_BTN_COLLECT, "btnCollection");
        bindControl(WIDGET_ID_BTN_NAVIGATION, "btnNavigation");
        bindControl(WIDGET_ID_BTN_ERROR, "btnError");
        bindControl(WIDGET_ID_LBL_END, "Label2");
        bindControl(WIDGET_ID_LBL_START, "lblLocation");
        
        // The name is cut to its first 18 characters, so a 25-character "start→end" string keeps
        // characters 0 to 17.
        String routeName = CldRoute.getStart().uiName + "→" + CldRoute.getDestination().uiName;
        if(routeName.length() > 18){
        	routeName = routeName.substring(0,18);
        }
        
        //地点信息
    	routeInfo.start = new CoordinatePoint();
    	HPDefine.HPWPoint point = CldRoute.getStart().getPoint();
		// The point's y becomes latitude and x becomes longitude. The same order is used for the
		// destination and the pass point.
		routeInfo.start.location = new LatLng(point.y, point.x);
		routeInfo.start.name = CldRoute.getStart().uiName;
		routeInfo.destination = new CoordinatePoint();
		point = CldRoute.getDestination().getPoint();
		routeInfo.destination.location = new LatLng(point.y, point.x);
		routeInfo.destination.name = CldRoute.getDestination().uiName;
		
		//路线名称
		routeInfo.routeName = routeName;
		
		//途经点
		ArrayList<HPRoutePlanAPI.HPRPPosition> passlist = CldDriveRouteUtil.getFramePassedList();
		// Only the first pass point is stored, even when the list holds several.
		if (passlist != null && passlist.size() > 0) {
			CoordinatePoint mpoint = new CoordinatePoint();
			HPDefine.HPWPoint wPoint = passlist.get(0).getPoint();
			mpoint.location = new LatLng(wPoint.y, wPoint.x);
			mpoint.name = passlist.get(0).uiName;
			List<CoordinatePoint> coordlist = new ArrayList<CoordinatePoint>();
			coordlist.add(mpoint);
			routeInfo.passPoints = coordlist;
		}
		
		//路线类型
		FavoriteRouteManager.getInstance();
		routeInfo.type = 0;
		
		//收藏路线
		CldFavoritesUtil.refreshFavoriteRouteView(routeInfo);

	
        // Start and end labels show the same names used in routeInfo.
        HFLabelWidget startPoint = getLabel(WIDGET_ID_LBL_START);
        HFLabelWidget endPoint = getLabel(WIDGET_ID_LBL_END);
        startPoint.setText(CldRoute.getStart().uiName);
        endPoint.setText(CldRoute.getDestination().uiName);
        
        
        HFLabelWidget lblRecommend2 = getLabel("lblRecommended2");
        HFImageWidget imgRecommend2 = getImage("imgRecommended");
        // The recommended label and image are shown only while an enterprise route is active.
        lblRecommend2.setVisible(CldWayBillRoute.isEnterpriseRouteActive);
        imgRecommend2.setVisible(CldWayBillRoute.isEnterpriseRouteActive);
        return false;
    }

    @Override
    protected boolean initLayers() {
        // Looked up by name in the layout. The group click listener and the first load are set
        // only when the widget is found.
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListDetails");
        CldModeUtils.deleteFadingEdge(mListWidget);
        if( mListWidget != null ) {
            mListWidget.setOnGroupClickListener(new HmiOnGroupClickListener());
            refreshHistoryList();
        }
        return false;
    }

    private void initData() {
    	CldGuide.setNaviRefreshType(1);
    }
    
    /**
     * Runs in two parts: the road list loads asynchronously, while the distance, time,
     * check-station and limit labels are set at once from the current guidance and limit data.
     */
    private void refreshHistoryList() {
        new AsyncTask<Void, Integer, List<CldHmiRDBean>>() {
			@Override
			protected List<CldHmiRDBean> doInBackground( Void... arg0 ) {
				
				// The reloaded list replaces mRoadList on the UI thread, as the adapter, the click
				// listener and the mapping all size from it.
				return CldDriveRouteUtil.getRDLst(getContext(), true);
			}
	
			@Override
			protected void onPostExecute( List<CldHmiRDBean> result ) {
	
                // Drops the result if the fragment lost its activity while the load ran.
                if( getActivity() == null ) {
                    return;
                }
                mRoadList = result;
                // One entry per road row set to 0, then 1 and 2 for the two extra rows. For 3
                // roads the map is {0,0,0,1,2}, and its length matches getGroupCount.
                int[] map = new int[mRoadList.size()+2];
                for(int i = 0; i < mRoadList.size(); i++){
                	map[i] = 0;
                }
                map[mRoadList.size()] = 1;
                map[mRoadList.size() + 1] = 2;
                mListWidget.setGroupIndexsMapping(map);
                // The adapter reads mRoadList directly, so it is created once and later reloads
                // only notify the widget.
                if( mListAdapter == null ) {
                    mListAdapter = new ListAdapter();
                    mListWidget.setAdapter(mListAdapter);
                } else {
                    mListWidget.notifyDataChanged();
                }
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        HFLabelWidget mMinutesLabel = getLabel("lblMinutes");
        HFLabelWidget mCheckLabel = getLabel("Label1");
        HFLabelWidget mLightsLabel = getLabel("lblLights");
    	HPGuidanceAPI.HPGDInfo gdInfo = CldGuide.getGdInfo(false);
    	// Remaining distance and time are combined as "distance(time)" in one label.
    	String dis = CldDataFromat.formateDis(gdInfo.lRemDistance);
        String timeKeyString = CldDataFromat.formatTime_1(gdInfo.lRemTime);
        mMinutesLabel.setText(dis+"("+timeKeyString+")");
		mCheckLabel.setText(getString(R.string.route_r11_check_station_count,
				CldLimitManager.getInstance().getTruckCheckNum()));
		// The limit count label is kept to a single line by setLineNum.
		int count = CldLimitManager.getInstance().getLimitNum();
		mLightsLabel.setText(getString(R.string.route_r11_notice_limit_count,
				count));
		CldRouteUtil.setLineNum(mLightsLabel, 1);
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick( HFBaseWidget sender ) {
            switch( sender.getId() ) {
            // Back returns to the previous mode. The right button hides a layer and returns to
            // mode "A".
            case WIDGET_ID_BTN_LEFT:    
                HFModesManager.returnMode();
                break;
            case WIDGET_ID_BTN_RIGHT:
            	CldModeUtils.hideALayer();
            	HFModesManager.returnToMode("A");
            	break;
            case WIDGET_ID_BTN_SHARE:
                CldShareUtil.createRouteShare(0);
                break;
            case WIDGET_ID_BTN_COLLECT:
            	String routeName = CldRoute.getStart().uiName + "→" + CldRoute.getDestination().uiName;
				if (routeName.length() > 18) {
					routeName.substring(0, 18);
				}
				// Hands the routeInfo built in initControls to changeFavoriteRoute, then refreshes
				// the favorite view from the same object.
				CldFavoritesUtil.changeFavoriteRoute(routeInfo);
				CldFavoritesUtil.refreshFavoriteRouteView(routeInfo);
                break;
            case WIDGET_ID_BTN_NAVIGATION:
            	
            	// Records the statistics event before entering navigation mode 2.
            	CldNvStatistics.onEvent("eGoRoute_Event", "eGoRoute_RouteValue");
                
            	CldModeUtils.enterNaviGationMode(2);
                
            	break;

            case WIDGET_ID_BTN_ERROR:
            	// The feedback name joins start and end with "-" rather than "→". The road list is
            	// loaded fresh into a local that shadows the field.
            	String name = CldRoute.getStart().uiName + "-" + CldRoute.getDestination().uiName;
            	List<CldHmiRDBean> mRoadList = CldDriveRouteUtil.getRDLst(getContext(), true);
            	CldFeedbackUtils.createFeedback_CarNavi(name, mRoadList);
            	break;
                
            default:
                break;
            }
        }

    }

    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

        @Override
        public void OnHandleMessage(Context context, Message message) {
            switch( message.what ) {

            // Avoid failure and avoid limit each show a toast and close the progress dialog.
            case CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_FAILED: {
                Toast.makeText(getContext(), R.string.mode_t1_toast_avoid_failed, Toast.LENGTH_SHORT).show();
                CldProgress.cancelProgress();
            }
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_LIMIT: {
                Toast.makeText(getContext(), R.string.mode_t1_toast_avoid_limit, Toast.LENGTH_SHORT).show();
                CldProgress.cancelProgress();
            }
                break;
            // Route changed: dismiss progress, renew limit data and reload the list. Any active
            // enterprise route is then ended, with the status uploaded before the flag is cleared,
            // and a return to the previous mode is queued 500 ms later, after the reload.
            case CldModeUtils.CLDMessageId.MSG_ID_TMC_AVOID_SUCCEED: {
            	CldProgress.cancelProgress();
            	CldLimitManager.getInstance().reNew();
            	mRoadList = CldDriveRouteUtil.getRDLst(getContext(), true);
            	refreshHistoryList();
            	if (CldWayBillRoute.isEnterpriseRouteActive) {
            		EnterPriseGuideUploader.uploadGuideStaus(0);
					CldWayBillRoute.isEnterpriseRouteActive = false;
				}
            	new Handler().postDelayed(new Runnable() {
            		@Override
            		public void run() {
            			HFModesManager.returnMode();
            		}
            	}, 500);
            }
                break;
                
            // Message 2252 only reloads the road list and the summary labels.
            case 2252:
        		refreshHistoryList();
        		break;
        		
            default:
                break;
            }
           
        }
    }

    class HmiOnGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface{


		@Override
		public void OnClick( HFBaseWidget widget, HFLayerWidget widgetLayer,
				  int groupIndex ) {
		      // Road rows open CldModeA21 with the clicked index, and the two rows after them open
		      // CldModeT3 and simulation. With 4 roads, indexes 0 to 3 open details, 4 opens T3
		      // and 5 starts simulation.
		      if(groupIndex <= mRoadList.size() - 1){
			      CldNvStatistics.onEvent("eR1Route_Event", "eR1Route_BrowserValue");
		              Intent map_intent = new Intent();
					  map_intent.setClass(getContext(), CldModeA21.class);
					  map_intent.putExtra("clickIndex", groupIndex);
					  map_intent.putExtra("name", "驾车方案");
					  map_intent.putExtra("type", 2);
					  HFModesManager.createMode(map_intent);
			  }else if(groupIndex == mRoadList.size()){
			 	  HFModesManager.createMode(CldModeT3.class);
				  
			  }else if(groupIndex == mRoadList.size() + 1){
				  CldModeUtils.enterSimulateMode(CldModeR11.this);
			  }else{
			 	  mRoadList.size();
			  }
		    }
		
	    }

    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            // Road rows plus the two extra rows, the same length as the mapping built in
            // refreshHistoryList.
            return mRoadList.size() + 2;
        }

        @Override
        public int getChildCount( int groupIndex ) {
            // Groups have no children, so clicking a row never expands it.
            return 0;
        }

        @Override
        public View getGroupData( int groupIndex, View listItem ) {
            // The item is the layer chosen for this index by the group mapping, so road rows carry
            // the named labels looked up below.
            HFLayerWidget layer = (HFLayerWidget) listItem;
            if( groupIndex < mRoadList.size() ) {
            	
            	HFImageWidget mImgStroke = (HFImageWidget) layer.findWidgetByName("imgStroke");
            	HFLabelWidget mLblName = (HFLabelWidget) layer.findWidgetByName("lblName");
            	HFLabelWidget mLblName1 = (HFLabelWidget) layer.findWidgetByName("lblName1");
            	
            	HFImageWidget mImgLine1 = (HFImageWidget) layer.findWidgetByName("imgListline1");
            	HFImageWidget mImgLine2 = (HFImageWidget) layer.findWidgetByName("imgListline2");
            	HFImageWidget mimgSLine2 = (HFImageWidget) layer.findWidgetByName("imgSLine2");
            	HFButtonWidget mBtnAvoid = (HFButtonWidget) layer.findWidgetByName("btnAvoid");
            	HFLabelWidget mlblAddress = (HFLabelWidget) layer.findWidgetByName("lblAddress");
            	HFLabelWidget mlblArea = (HFLabelWidget) layer.findWidgetByName("lblArea");
            	
            	HFLabelWidget mlblAddress1 = (HFLabelWidget) layer.findWidgetByName("lblAddress1");
            	HFLabelWidget mlblArea1 = (HFLabelWidget) layer.findWidgetByName("lblArea1");
            	
            	
            	HFImageWidget[]limitIcons = new HFImageWidget[]{(HFImageWidget) layer.findWidgetByName("img1"),
            			(HFImageWidget) layer.findWidgetByName("img2"),(HFImageWidget) layer.findWidgetByName("img3"),
            			(HFImageWidget) layer.findWidgetByName("img4"),(HFImageWidget) layer.findWidgetByName("img5")};
            	HFLabelWidget lbl1 = (HFLabelWidget) layer.findWidgetByName("lbl1");
            	
            	// setLimitData runs first because its result picks the label set. With limits,
            	// names go to lblName1 with two lines, otherwise to lblName with up to four lines.
            	CldHmiRDBean mCldHmiRDBean = mRoadList.get(groupIndex);
            	boolean hasLimit = setLimitData(groupIndex, limitIcons, lbl1);
            	if( groupIndex == 0 ) {
            		
            		CldModeUtils.setWidgetVisible(false, mlblAddress, mlblArea, mlblAddress1, mlblArea1, mImgLine1, mimgSLine2, mBtnAvoid);
            		CldModeUtils.setWidgetVisible(true, mLblName, mImgLine2);
            		CldModeUtils.setWidgetVisible(hasLimit, mLblName1);
            		CldModeUtils.setWidgetVisible(!hasLimit, mLblName);
            		// The first row reads "从 <start> 出发". For a two-character start, content has 7
            		// characters: the first span greys "从" at [0,1) and the second greys " 出发" at
            		// [4,7), since it begins at the start length plus 2.
            		String content = "从 " + mCldHmiRDBean.getStartedInfo() + " 出发";
            		SpannableStringBuilder ssb = new SpannableStringBuilder(content);
            		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), mCldHmiRDBean.getStartedInfo().length()+2, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            		TextView tv;
            		if(hasLimit){
            			 tv = (TextView) mLblName1.getObject();
            		}else {
            			 tv = (TextView) mLblName.getObject();
					}
                    
                    tv.setMaxLines(hasLimit ? 2 : 4);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
            		tv.setText(ssb);
            		CldModeUtils.setWidgetDrawable(mImgStroke, 14260);
            		CldModeUtils.setCornerListItem(1, listItem, true);
            	} else if( groupIndex == mRoadList.size() - 1 ) {
            		CldModeUtils.setWidgetVisible(false, mlblAddress, mlblArea, mlblAddress1, mlblArea1, mimgSLine2, mImgLine2, mBtnAvoid);
            		CldModeUtils.setWidgetVisible(true, mLblName, mImgLine1);
            		CldModeUtils.setWidgetVisible(hasLimit, mLblName1);
            		CldModeUtils.setWidgetVisible(!hasLimit, mLblName);
            		TextView tv;
            		if(hasLimit){
            			 tv = (TextView) mLblName1.getObject();
            		}else {
            			 tv = (TextView) mLblName.getObject();
					}
                    
                    tv.setMaxLines(hasLimit ? 2 : 4);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
            		tv.setText(mCldHmiRDBean.getItemContent());
            		CldModeUtils.setWidgetDrawable(mImgStroke, 14280);
            		CldModeUtils.setCornerListItem(3, listItem, true);
            	} else {
            		CldModeUtils.setCornerListItem(3, listItem, true);
            		CldModeUtils.setWidgetVisible(true, mImgLine1, mImgLine2, mimgSLine2, mBtnAvoid, mlblArea, mlblAddress);
                    CldModeUtils.setWidgetVisible(false, mLblName, mLblName1);
                    // Rows with icon type 14270 show "经过" plus the pass-point name instead of the
                    // item content. The avoid button and its separator stay hidden on these rows.
                    if(mCldHmiRDBean.getIconType() == 14270) {
                    	CldModeUtils.setWidgetVisible(false, mimgSLine2, mBtnAvoid);
                        CldModeUtils.setWidgetVisible(hasLimit, mlblAddress, mlblArea);
                        CldModeUtils.setWidgetVisible(!hasLimit, mlblAddress1, mlblArea1);
                        String content = "经过" + CldDriveRouteUtil.getFramePassed().uiName;
                        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
                        // Greys the two-character "经过" prefix.
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#a0a0a0")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if(hasLimit){
                        	mlblAddress.setText(ssb);
                        	mlblArea.setText(mCldHmiRDBean.getDistance());
                        } else {
                        	mlblAddress1.setText(ssb);
                        	mlblArea1.setText(mCldHmiRDBean.getDistance());
                        }
                    } else {
                    	CldModeUtils.setWidgetVisible(hasLimit, mlblAddress, mlblArea);
                        CldModeUtils.setWidgetVisible(!hasLimit, mlblAddress1, mlblArea1);
                        if(hasLimit){
                        	mlblAddress.setText(mCldHmiRDBean.getItemContent());
                        	mlblArea.setText(mCldHmiRDBean.getDistance());
                        } else {
                        	mlblAddress1.setText(mCldHmiRDBean.getItemContent());
                        	mlblArea1.setText(mCldHmiRDBean.getDistance());
                        }
                    }
            		CldModeUtils.setWidgetDrawable(mImgStroke, mCldHmiRDBean.getIconType());
            		
            		// The listener captures groupIndex. While an enterprise route is active, a
            		// confirm dialog comes first, and the avoid bean is built only on "确认".
            		// Otherwise the road is avoided at once.
            		mBtnAvoid.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
						@Override
						public void onClick( HFBaseWidget sender ) {
							if (CldWayBillRoute.isEnterpriseRouteActive) {
								CldPromptDialog.createPromptDialog(getContext() , "回避将不使用企业路线导航?", "回避后将偏离企业路线", "确认", "取消", new CldPromptDialog.PromptDialogListener() {

									@Override
									public void onSure() {
										CldModeUtils.showToast("正在回避");
										CldAvoidBean avoidBean = CldHyRouteUtil.createHyAvoidBeanByRDItem(groupIndex, mRoadList);
										CldDriveRouteUtil.avoidRoadByRDItem(groupIndex, avoidBean);
									}

									@Override
									public void onCancel() {
										
									}
								});
							} else {
								CldAvoidBean avoidBean = CldHyRouteUtil.createHyAvoidBeanByRDItem(groupIndex, mRoadList);
								CldDriveRouteUtil.avoidRoadByRDItem(groupIndex, avoidBean);
							}
						}
					});
            	}
            } else {
            	if(groupIndex == mRoadList.size() + 2){
            		layer.setVisible(true);
 					CldModeUtils.setCornerListItem(0, listItem, true);
 					
            	}else{
            		// The first extra row gets corner style 2. The second extra row keeps the
            		// corners of its layer.
            		if(groupIndex == mRoadList.size()){
            			CldModeUtils.setCornerListItem(2, listItem, true);
            		}
            		
            	}
            }
            return listItem;
        }
        
        /**
         * Fills up to five icon ids for the row and shows the first limitCount icons, hiding the
         * rest. Above five, the label shows the total: with 7 limits all five icons show and the
         * label shows 7, while with 3 only icons 0 to 2 show and the label is gone. Returns true
         * when the row has any limit.
         */
        private boolean setLimitData(int groupIndex, HFImageWidget[] limitIcons, HFLabelWidget lblLimit){
        	int[] imgs = new int[5];
			int limitCount = CldLimitUtils.getRoadLimitIcons(limitInfos, groupIndex, imgs);
    		if(limitCount > 0){
     	    	CldModeUtils.setWidgetVisible(true, limitIcons);
     	    	for(int i = 0; i < limitIcons.length; i++){
     	    		if(i < limitCount){ 
     	    			limitIcons[i].setVisibility(View.VISIBLE);
     	    			CldModeUtils.setWidgetDrawable(limitIcons[i], imgs[i]);
     	    			
     	    		} else {
     	    			limitIcons[i].setVisibility(View.GONE);
     	    		}
     	    	}
     	    	if(limitCount > 5){
     	    		lblLimit.setVisible(true);
     	    		lblLimit.setText(getString(R.string.route_r11_limit_count, limitCount));
     	    	} else {
     	    		lblLimit.setVisibility(View.GONE);
     	    	}
     	    	 
            } else {
            	CldModeUtils.setWidgetVisible(false, limitIcons);
            	CldModeUtils.setWidgetVisible(false, lblLimit);
            }
    		return limitCount > 0 ? true : false;
        }

        @Override
        public View getChildData( int groupIndex, int childIndex, View listItem ) {
            // Returned unchanged, since getChildCount is always 0.
            return listItem;
        }
    }

}
