/*
 * Shows a route-details screen for the current route: a header with remaining distance, remaining
 * time and a main-road summary, plus a road-by-road list drawn by an OrderStateLayout inside the
 * LayDetails layer. onInit binds layers before controls and data, because the list view is added
 * to the layer looked up in initLayers. refreshData fills the header at once and defers loading
 * the road list to a posted task, whose result reaches addRoadListToView through mHandler message
 * 1. Re-entering the mode repeats refreshData, and the previous list view is detached before its
 * replacement is added. Button clicks go first to the shared click handler, then to navigation,
 * simulation or return.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.OrderStateLayout;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.h.R;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPGuidanceAPI;

import java.util.ArrayList;
import java.util.List;

public class CldModeR111 extends BaseHFModeFragment {
    
    private final int WIDGET_ID_LBL_TITLE = 1;
    private final int WIDGET_ID_LAY_LIST = 2;
    private final int WIDGET_ID_BTN_NAVIGATION = 3;
    private final int WIDGET_ID_BTN_SIMULATION = 4;
    private final int WIDGET_ID_LAY_DETAILES = 5;
    private final int WIDGET_ID_BTN_LEFT = 6;
    
    /**
     * Layer that hosts the inflated road list; it is assigned in initLayers and must be set before
     * addRoadListToView runs.
     */
    private HFLayerWidget LayDetails;

    /**
     * Replaced, not appended to, on each refresh by the task posted in refreshData, then read by
     * addRoadListToView.
     */
    private List<CldHmiRDBean> mRoadList = new ArrayList<CldHmiRDBean>();

    /**
     * Last list view added to LayDetails, kept so the next refresh can detach it and the layer
     * never holds two copies.
     */
    private View mRoadListView;

    @Override
    protected String getModeName() {
        return "R111.lay";
    }

    @Override
    protected boolean onInit() {
        CldGuide.setNaviRefreshType(1);
        initLayers();
        initControls();
        setOnMessageListener(new HMIOnMessageListener());
        refreshData();
        return super.onInit();
    }
    
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

    private void refreshData() {
    	
		// Posting defers the road-list fetch until after this method returns, so the header labels
		// below are filled first; the task then signals mHandler with what = 1 instead of touching
		// the views itself.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mRoadList = CldDriveRouteUtil.getRDLst(CldModeR111.this.getContext(), true);
				Message mMessage = new Message();
				mMessage.what = 1;
				mHandler.sendMessage(mMessage);
			}
		});
		
    	
        HFLabelWidget mMinutesLabel = getLabel("lblMinutes");
        HFLabelWidget mLightsLabel = getLabel("lblLights");
        HFLabelWidget lblTitle1 = getLabel("lblTitle1");
  	    HFLabelWidget lblTitle2 = getLabel("lblTitle2");
  	    
    	
        // Header text joins formatted remaining distance and time as dis + " (" + time + ")";
        // btnMore and both title labels are hidden on every refresh.
        HPGuidanceAPI.HPGDInfo gdInfo = CldGuide.getGdInfo(false);
        String dis = CldDataFromat.formateDis(gdInfo.lRemDistance);
        String timeKeyString = CldDataFromat.formatTime_1(gdInfo.lRemTime);
        getButton("btnMore").setVisible(false);
        lblTitle1.setVisible(false);
    	lblTitle2.setVisible(false);
        mMinutesLabel.setText(dis + " (" + timeKeyString + ")");
        mLightsLabel.setText(CldRoute.getRouteMainRoadSimpleDescEx(3));
        CldRouteUtil.setLineNum(mLightsLabel, 1);

    }

    @Override
    protected boolean onReEnter() {
        refreshData();
        return super.onReEnter();
    }
 
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget sender) {
            // The shared handler gets first chance at every click; the switch below runs only when
            // it returns false.
            if (!CldModeUtils.onCommClickLandHandler(CldModeR111.this, sender.getId(), CldNvBaseEnv.getHpSysEnv(), 
                    CldModeR111.this.getActivity().getResources(), CldModeR111.this.getApplication())) {
                switch (sender.getId()) {
                case WIDGET_ID_BTN_NAVIGATION:
                    CldModeUtils.enterNaviGationMode(2);
                    break;
                case WIDGET_ID_BTN_SIMULATION:
                    CldModeUtils.enterSimulateMode(CldModeR111.this);
                    break;
                case WIDGET_ID_BTN_LEFT:
                    HFModesManager.returnMode();
                    break;
                default:
                    break;
                }
            }
                
            
        }

    }
    @Override	
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_NAVIGATION,"btnNavigation", mClickListener);
        bindControl(WIDGET_ID_BTN_SIMULATION, "btnSimulation", mClickListener);
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
        return false;
    }
    
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            int what = msg.what;
        }

    }
	
    @Override
    protected boolean initLayers() {
    	// getLayer looks the layer up by the id bound on the line before, so these two steps keep
    	// this order.
    	bindLayer(WIDGET_ID_LAY_DETAILES,"LayDetails",true);
        LayDetails=getLayer(WIDGET_ID_LAY_DETAILES);
        return false;
    }
    
	/**
	 * Created when the fragment is constructed, so it exists before the task posted from onInit
	 * sends its message; only what = 1 does anything.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				addRoadListToView();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Builds a fresh view for each refresh: it inflates r111_layout, puts a full-size
	 * OrderStateLayout into its detail_layout, swaps the view into LayDetails and hands the
	 * current mRoadList to the OrderStateLayout.
	 */
	private void addRoadListToView() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View mView = mInflater.inflate(R.layout.r111_layout, null);
        LinearLayout detail_layout =(LinearLayout)mView.findViewById(R.id.detail_layout);
        OrderStateLayout mOrderStateLayout = new OrderStateLayout(getContext());
        LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        mOrderStateLayout.setLayoutParams(mLp);
        detail_layout.addView(mOrderStateLayout);   
        // Detaching the old view first keeps repeated refreshes from stacking lists inside
        // LayDetails.
        if (mRoadListView != null && mRoadListView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRoadListView.getParent()).removeView(mRoadListView);
        }
        mRoadListView = mView;
        LayDetails.addView(mView);
        // setInfos runs after the view is attached, and invalidate asks for a redraw with the new
        // road list.
        mOrderStateLayout.setInfos(mRoadList);
        mOrderStateLayout.invalidate();
	}
}
