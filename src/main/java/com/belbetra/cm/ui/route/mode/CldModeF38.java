/*
 * Lists the cities named by the shared missing-city ids with their map data sizes, and offers
 * either going back or planning the route again online. initDatas turns each id into a "name +
 * size" string and skips ids without map info or with an empty name; mSize becomes the number of
 * strings kept. initControls attaches an adapter that shows one group row per string. It then
 * sizes the list area to between one and six rows and moves the neighbouring label and background
 * image to match. Leaving through the again button, the backdrop or the back key clears the shared
 * missing-city ids.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.mapmgr.util.CldMapmgrUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteCacheUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;

import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路重新规划界面
 * 
 */
public class CldModeF38 extends BaseHFModeFragment implements CldProgress.CldProgressListener {
	private final int	      WIDGET_ID_BTN_AGAIN     = 1;
	private final int	      WIDGET_ID_LBL_DOWN      = 2;
	private final int	      WIDGET_ID_IMG_BGSETUP   = 3;
	private final int	      WIDGET_ID_BTN_INTERNET  = 4;
	private final int	      WIDGET_ID_IMG_ASHES     = 5;
	
	private HMIOnCtrlClickListener mClickListener          = new HMIOnCtrlClickListener();
	private static final int  mMaxSize                = 6;    //允许最多显示条数
	private static final int  mMinSize                = 1;    //允许最少显示条数
	
    /**
     * mSize is the row count used by getGroupCount and getListLength; initDatas overwrites it with
     * the number of usable city names.
     */
    private int               mSize                   = mMaxSize;
	private int[]           mCityIds             = null;
	private HFExpandableListWidget lstCity;
	private List<String>      mCityList            = new ArrayList<String>();
	private Resources         resources;

	@Override
	protected String getModeName() {
		return "F38.lay";
	}
	
	@Override
	protected boolean onInit() {
		initDatas();
		initControls();
		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean initControls() {
		lstCity = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstDown");
        // The adapter reads mSize and mCityList, so initDatas must run first, and onInit calls it
        // first.
        lstCity.setAdapter(new ListAdapter());
        
        bindControl(WIDGET_ID_BTN_AGAIN, "btnAgain",mClickListener);
		bindControl(WIDGET_ID_LBL_DOWN, "lblDownload",mClickListener);
		bindControl(WIDGET_ID_IMG_BGSETUP, "imgBGSetUp",mClickListener);
		bindControl(WIDGET_ID_BTN_INTERNET, "btnInternet",mClickListener);
		bindControl(WIDGET_ID_IMG_ASHES, "imgAshes",mClickListener);
		
        HFWidgetBound mBound = lstCity.getBound();
        // Example: with 3 cities the list needs 3 rows, so its height is 3 times the scaled 100.
        // The difference from the laid-out height is the distance passed to both move calls.
        int mListHeight = getListLength()*CldModeUtils.getScaleY(100); //List可以控制显示区域的高度
        int mMoveHeight = mBound.getHeight() - mListHeight;
        // The helper is called twice on the list, label and image, with the distance and then its
        // negation, and with the two flags swapped.
        CldModeUtils.moveWidgetY(mMoveHeight, true, false, lstCity, getLabel(WIDGET_ID_LBL_DOWN), getImage(WIDGET_ID_IMG_BGSETUP));
        CldModeUtils.moveWidgetY(-mMoveHeight, false, true, lstCity, getLabel(WIDGET_ID_LBL_DOWN), getImage(WIDGET_ID_IMG_BGSETUP)); 

		return true;
	}

	private void initDatas() {
		resources = getResources();
		// The shared static array must be set and non-null before this mode opens, because its
		// length is read right away.
		mCityIds = CldRouteCacheUtil.mMissCityIds;
		mSize = mCityIds.length;
		for (int i = 0; i < mCityIds.length; i++) {
			CnvMapInfo info = CldMapmgrUtil.getMapInfo(mCityIds[i] + "");
			// Ids with no map info or with an empty name are dropped, so mSize is counted again
			// after the loop.
			if (info != null && !"".equals(info.DistName))
			    mCityList.add(info.DistName + getMapSize(info));
		} 
		mSize = mCityList.size();
	}
	
	private int getListLength() {
	    int mNeedLength = 1; //若可以下载的城市为空,最小为 1,这样可以显示城市下载状态
	    // Clamps the row count to the range 1 to 6: 0 cities still give 1 row, 4 cities give 4
	    // rows and 9 cities give 6 rows.
	    if (mSize <= mMinSize) {
            mNeedLength = mMinSize;
        } else if (mSize >= mMaxSize) {
            mNeedLength = mMaxSize;
        } else {
            mNeedLength = mSize;
        }
	    
	    return mNeedLength;
	}
	
	private String getMapSize(CnvMapInfo info) {
		// The entry whose name is the literal "全国" is formatted from DistSize alone with the KB
		// converter. Every other city adds NPakSize to DistSize and formats that byte total in
		// parentheses.
		return "全国".equals(info.DistName)?
				CldMapmgrUtil.kbEXChangeMBOrGB(info.DistSize) :
					CldMapmgrUtil.byteToMBOrGBWithParentheses(info.DistSize + info.NPakSize);
	}
	
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget view) {
			switch (view.getId()) {
			case WIDGET_ID_BTN_AGAIN:
			case WIDGET_ID_IMG_ASHES:
			    CldRouteCacheUtil.mMissCityIds = null;
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_INTERNET: // 路线规划
			    // Planning again needs a stored start point and a connected network. The mode
			    // returns first and then calls calRoute with the parameters the route utility kept
			    // from the last plan.
			    if (CldDriveRouteUtil.mLStarted != null && CldPhoneNet.isNetConnected()) {
    			    HFModesManager.returnMode();
                    CldDriveRouteUtil.calRoute(CldDriveRouteUtil.mLStarted,
                            CldDriveRouteUtil.mLDestination,
                            CldDriveRouteUtil.mLPassList,
                            CldDriveRouteUtil.mLAvoidList,
                            CldDriveRouteUtil.mLPlanMode,
                            CldDriveRouteUtil.mLPlanNetMode,
                            CldDriveRouteUtil.isLRecoverLastRoute,
                            CldDriveRouteUtil.isLSinglePlan);
			    } else {
	                // Without a network connection or a start point, only a toast is shown, and
	                // only when a mode context exists; the mode stays open.
	                if (HFModesManager.getContext() != null) // 网络异常，重试下
                    Toast.makeText(CldNvBaseEnv.getAppContext(),
                            HFModesManager.getContext().getResources().getString(R.string.common_network_abnormal),
                            Toast.LENGTH_SHORT).show();
			    }
			    break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCancel() {
	}
	
	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
	    // Only events with type 1 and subtype 2 are read as key events; every event, including
	    // back, is still passed to super afterwards.
	    if (event.eventType == 1 
	            && event.eventSubtype == 2) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            switch (keyEvent.keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key clears the shared ids just as the again button and backdrop do.
                CldRouteCacheUtil.mMissCityIds = null;
                break;
            default:
                break;
            }
	    }
	    return super.onMessageProc(event);
	}

	 private void resetWidgetTop(int moveHeight, Object... baseWidgets) {
	        for (Object mWidget : baseWidgets) {
	            if (mWidget != null && mWidget instanceof HFBaseWidget) {
	                HFBaseWidget mBaseWidget = (HFBaseWidget)mWidget;
	                HFWidgetBound mBound = mBaseWidget.getBound();
	                mBound.setTop(mBound.getTop() + moveHeight);
	                mBaseWidget.setBound(mBound);
	            }
	        }
	    }

	private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return null;
		}

		@Override
		public int getGroupCount() {
			// The list has groups only and no children, with one group per city string kept.
			return mSize;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			HFLayerWidget mLayer = null;
			HFLabelWidget lblCity = null;
			CldLog.i("getGroupData=" + groupIndex);
			mLayer = (HFLayerWidget) listItem;
			// A null row view is returned unchanged, with no text set.
			if (mLayer != null) {
			    lblCity = (HFLabelWidget) mLayer.findWidgetByName("lblCity");
			    // groupIndex indexes mCityList, and it stays in range because getGroupCount
			    // returns mSize, the size of that list.
			    lblCity.setText(mCityList.get(groupIndex));
			    
			}
			return listItem;
		}
	}
}
