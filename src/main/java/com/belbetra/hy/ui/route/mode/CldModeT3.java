/*
 * Shows the route's current avoid entries (traffic events, avoided roads, truck limits and driving
 * warnings) and lets the user cancel one entry or all of them. onInit binds the widgets, loads the
 * shared avoid list into avoidLst, and HMIMenusAdapter renders one group row per entry from that
 * field. Each cancel button opens a confirmation dialog and then asks a route util to cancel. The
 * util's listener callbacks post success or failure message ids. HMIOnMessageListener handles
 * those messages: it closes the progress indicator, shows a toast and, on success, leaves this
 * mode.
 */
package com.belbetra.hy.ui.route.mode;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldKclanUtil;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.route.CldAvoidBean;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.hy.util.route.CldHYAvoidBean;
import com.belbetra.hy.util.route.CldHyRouteUtil;
import com.belbetra.kclan.ktmc.CldEventDesc;
import com.belbetra.kclan.ktmc.CldEventDetail;
import com.belbetra.kclan.ktmc.CldEventInfo;
import com.belbetra.kclan.ktmc.CldKtmc;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.hy.company.CldEnterpriseWarning;
import com.belbetra.nv.hy.limit.CldLimitInfoBean;
import com.belbetra.nv.hy.limit.CldLimitManager;
import com.belbetra.nv.route.listener.ICancleAvoidRoadListner;

import java.util.List;

public class CldModeT3 extends BaseHFModeFragment {
	/**
	 * Same key that onInit reads literally; it names the mode to return to after a successful
	 * cancel.
	 */
	public static final String EXTRA_RETURN_TO = "returnTo";
    private static final int WIDGET_ID_BTN_LEFT = 1;
    private static final int WIDGET_ID_BTN_CANCEL_ALL = 2;
    private static final int WIDGET_ID_LAY_CANCEL_ALL = 3;
    private static final int WIDGET_ID_LIST_AVOID = 4;
    private static final int WIDGET_ID_IMAGE_NONE = 5;
    private static final int WIDGET_ID_LABEL_NONE = 6;
    /**
     * Holds the list returned by CldDriveRouteUtil.getAvoidBeanLst() at load time; the adapter
     * reads sizes and items from this field, so it must be assigned before the list widget asks
     * for rows.
     */
    private List<CldAvoidBean> avoidLst = null;
    private HFExpandableListWidget avoidList;
    private HFImageWidget imgNone;
    private HFLabelWidget lblNone;
    private HFLayerWidget layCancelAll;
    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
    private HFMapWidget mMapWidget;
    /**
     * Stays null when the intent has no such extra, in which case a successful cancel returns to
     * mode "A2".
     */
    private String returnTo;

    @Override
    protected String getModeName() {
        return "T3.lay";
    }

    @Override
    protected boolean onInit() {
        initLayers();
        initControls();
        getCancelAvoidInfo();
        returnTo = getIntent().getStringExtra("returnTo");
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
        bindControl(WIDGET_ID_BTN_CANCEL_ALL, "btnCancelAll", mClickListener);
        bindControl(WIDGET_ID_LIST_AVOID, "ListAvoid");
        bindControl(WIDGET_ID_IMAGE_NONE, "imgNoAvoid");
        bindControl(WIDGET_ID_LABEL_NONE, "lblNoAvoid");
        imgNone = (HFImageWidget) findWidgetById(WIDGET_ID_IMAGE_NONE);
        lblNone = (HFLabelWidget) findWidgetById(WIDGET_ID_LABEL_NONE);
        layCancelAll = getLayer(WIDGET_ID_LAY_CANCEL_ALL);
        // Both "no avoid" widgets start hidden; getCancelAvoidInfo shows them only when the list
        // is empty and the list widget is still visible.
        imgNone.setVisible(false);
        lblNone.setVisible(false);

        avoidList = (HFExpandableListWidget) findWidgetById(WIDGET_ID_LIST_AVOID);
        avoidList.setAdapter((new HMIMenusAdapter()));
        setOnMessageListener(new HMIOnMessageListener());
        return true;
    }

    @Override
    protected boolean initLayers() {
        CldModeUtils.initLayer(WIDGET_ID_LAY_CANCEL_ALL, this, "layCancelAll", true);
        mMapWidget = getMapWidget();
        return true;
    }

	/**
	 * Swaps between the list and the "no avoid" placeholder. It switches only when the list
	 * widget's current visibility disagrees with the data, so repeated calls with the same state
	 * change nothing. A non-empty list is always refreshed through notifyDataChanged.
	 */
	private void getCancelAvoidInfo() {
		avoidLst = CldDriveRouteUtil.getAvoidBeanLst();
		if (avoidLst == null || avoidLst.size() == 0) {
			if (avoidList.getVisible()) {
				avoidList.setVisible(false);
				imgNone.setVisible(true);
				lblNone.setVisible(true);
				layCancelAll.setVisible(false);
			}
		} else {
			if (!avoidList.getVisible()) {
				avoidList.setVisible(true);
				imgNone.setVisible(false);
				lblNone.setVisible(false);
				layCancelAll.setVisible(true);
			}
			avoidList.notifyDataChanged();
		}
	}

	/**
	 * Flat adapter: every avoid entry is a group with zero children, so only getGroupData builds
	 * content.
	 */
	private class HMIMenusAdapter implements
			HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getChildCount(int arg0) {
			return 0;
		}

		@Override
		public View getChildData(int arg0, int arg1, View arg2) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return avoidLst.size();
		}

		/**
		 * Fills a reused row layer by branching on the entry's from-type (0 to 3); any other type
		 * leaves the labels as the reused layer last had them. The button handler captures this
		 * row's position and bean, so a later tap cancels exactly the entry drawn here.
		 */
		@Override
		public View getGroupData(int arg0, View arg1) {
			final int pos = arg0;
			final CldAvoidBean mCldAvoidBean = avoidLst.get(pos);
			int roadType = mCldAvoidBean.getFromType();
			HFLayerWidget layer = (HFLayerWidget) arg1;
			HFImageWidget imgRoad = (HFImageWidget) CldModeUtils
					.findWidgetByName(layer, "imgRoad");
			HFLabelWidget lblRoadOpenT = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblRoadOpenTO");
			HFLabelWidget lblRoadOpenTThree = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblRoadOpenTThree");
			HFLabelWidget lblRoadOpenTTwo = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblRoadOpenTT");
			HFLabelWidget lblRoadOpenTOne = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblRoadOpenT1");
			HFLabelWidget lblRoadOpenTThreeOne = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblRoadOpenTThree1");
			HFLabelWidget lblRoadOpenTTOne = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblRoadOpenTT1");
			HFLabelWidget lblName = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblName");
			HFButtonWidget btnAvoid = (HFButtonWidget) CldModeUtils
					.findWidgetByName(layer, "btnAvoid");
			
			// Up to five limit icons per row; only type 1 with limits shows them, every other
			// branch hides all five.
			HFImageWidget[] iconArr = new HFImageWidget[5];
			iconArr[0] = (HFImageWidget) layer.findWidgetByName("img1");
			iconArr[1] = (HFImageWidget) layer.findWidgetByName("img2");
			iconArr[2] = (HFImageWidget) layer.findWidgetByName("img3");
			iconArr[3] = (HFImageWidget) layer.findWidgetByName("img4");
			iconArr[4] = (HFImageWidget) layer.findWidgetByName("img5");
			HFLabelWidget lbl1 = (HFLabelWidget) layer.findWidgetByName("lbl1");

			// If a core widget is missing the layer is returned unfilled and no cancel handler is
			// attached. The "…1" labels, icons and lbl1 are not part of this check.
			if (imgRoad == null || lblRoadOpenT == null
					|| lblRoadOpenTThree == null || lblRoadOpenTTwo == null
					|| lblName == null || btnAvoid == null) {
				return layer;
			}

			// Type 0 reads a traffic event: its description, its distance plus road text, its
			// distance to the car, and an event icon.
			if (roadType == 0) {
				CldEventInfo mEventInfo = mCldAvoidBean.getCldEventInfo();
				CldModeUtils.setWidgetVisible(false, lblRoadOpenT,
						lblRoadOpenTThree, lblRoadOpenTTwo,lbl1);
				CldModeUtils.setWidgetVisible(false, iconArr);
				CldModeUtils.setWidgetVisible(true, lblRoadOpenTOne,
						lblRoadOpenTThreeOne, lblRoadOpenTTOne, imgRoad);
				int source = mEventInfo.Source;
				CldEventDesc mEventDesc = mEventInfo.eventDesc;
				String eventDesc = mEventDesc.EventDesc;
				// For source 0 the event's report time is fetched from CldKtmc and appended, e.g.
				// description "X" with time text "T" gives "X(T)". An empty time string keeps the
				// bare description, and other sources never query details.
				if (source == 0) {
					CldKtmc cldKtmc = CldKtmc.getInstance();
					CldEventDetail mCldEventDetail = new CldEventDetail();
					cldKtmc.getEventDetail(mEventInfo.ID, mCldEventDetail);
					long reportTime = mCldEventDetail.EventTime;
					eventDesc = CldModeUtils.getReportTime(reportTime);
					if (!TextUtils.isEmpty(eventDesc)) {
						eventDesc = mEventDesc.EventDesc + "(" + eventDesc
								+ ")";
					} else {
						eventDesc = mEventDesc.EventDesc;
					}
				} else {
					eventDesc = mEventDesc.EventDesc;
				}
				lblRoadOpenTOne.setText(eventDesc);
				lblRoadOpenTThreeOne.setText(mEventDesc.DistDesc
						+ mEventDesc.RoadDesc);
				String distance = "";
				// Zero or negative distances leave the label as an empty string rather than a
				// formatted value.
				if (mEventInfo.Distance > 0) {
					distance = CldDataFromat.formateDis(mEventInfo.Distance);
				}
				lblRoadOpenTTOne.setText(distance);
				CldModeUtils.setWidgetDrawable(imgRoad, CldKclanUtil.getRcEventIcon(mEventInfo,2, true));
			} else if (roadType == 1) {
				lblName.setVisible(false);
				imgRoad.setVisible(true);
				CldHYAvoidBean avoidBean = (CldHYAvoidBean)mCldAvoidBean;
				
				CldHmiRDBean road = mCldAvoidBean.getmCldRoadInfo();
				List<CldLimitInfoBean> limits = avoidBean.getLimit();
				if (limits != null && !limits.isEmpty()) {
					
					CldModeUtils.setWidgetVisible(true, lblRoadOpenT, lblRoadOpenTThree);
					CldModeUtils.setWidgetVisible(false, lblRoadOpenTOne, lblRoadOpenTThreeOne, lblRoadOpenTTwo, lblRoadOpenTTOne);
					
					int count = limits.size();
					// Icons follow list order. With 3 limits, img1 to img3 show the first three
					// and img4 and img5 are GONE. With 7 limits, all five show the first five
					// limits.
					for (int i = 0; i < iconArr.length; i++) {
						if (i < count) {
							iconArr[i].setVisibility(View.VISIBLE);
							int icon = CldLimitUtils.getLimitIcon(limits.get(i), 1);
							CldModeUtils.setWidgetDrawable(iconArr[i], icon);
						} else {
							iconArr[i].setVisibility(View.GONE);
						}
					}
					
					// The count label appears only past five limits, e.g. 7 limits formats the
					// count string with 7. With five or fewer the label is GONE, because the icons
					// already cover every limit.
					if (count > 5) {
						lbl1.setVisible(true);
						lbl1.setText(getString(R.string.route_r11_limit_count, count));
					} else {
						lbl1.setVisibility(View.GONE);
					}
					
					lblRoadOpenT.setText(road.getItemContent());
					lblRoadOpenTThree.setText(road.getDistance());
					CldModeUtils.setWidgetDrawable(imgRoad, road.getIconType());
					
				} else {
					
					CldModeUtils.setWidgetVisible(false, lblRoadOpenT, lblRoadOpenTThree, lblRoadOpenTTwo, lblRoadOpenTTOne, lbl1);
					CldModeUtils.setWidgetVisible(false, iconArr);
					CldModeUtils.setWidgetVisible(true, lblRoadOpenTOne, lblRoadOpenTThreeOne);
					
					lblRoadOpenTOne.setText(road.getItemContent());
					lblRoadOpenTThreeOne.setText(road.getDistance());
					CldModeUtils.setWidgetDrawable(imgRoad, road.getIconType());
					
				}
			} else if (roadType == 2) { // 道路限制
				CldModeUtils.setWidgetVisible(false, lblRoadOpenT,
						lblRoadOpenTThree, lblRoadOpenTTwo,lbl1);
				CldModeUtils.setWidgetVisible(false, iconArr);
				CldModeUtils.setWidgetVisible(true, lblRoadOpenTOne,
						lblRoadOpenTThreeOne, lblRoadOpenTTOne, imgRoad);
				// Only the first limit of the entry is displayed: its first parsed description
				// line, its road name, its distance to the car and its icon.
				CldHYAvoidBean avoidBean = (CldHYAvoidBean)mCldAvoidBean;
				List<CldLimitInfoBean> limitInfos = avoidBean.getLimit();
				CldLimitInfoBean limitInfo = limitInfos.get(0);
				String[] limitDetails = CldLimitUtils.parseDesc(limitInfo);
				lblRoadOpenTOne.setText(limitDetails[0]);
				lblRoadOpenTThreeOne.setText(limitInfo.roadName);
				String distance = "";
				if (limitInfo.disToCar > 0) {
					distance = CldDataFromat.formateDis(limitInfo.disToCar);
				}
				lblRoadOpenTTOne.setText(distance);
				int icon = CldLimitUtils.getLimitIcon(limitInfo, 1);
				CldModeUtils.setWidgetDrawable(imgRoad, icon);
			}else if (roadType == 3) { // 在不合适道路上行驶预警
				// A null enterprise warning skips every widget update, so the row keeps whatever
				// the reused layer previously showed.
				CldEnterpriseWarning mEnterpriseWarning = ((CldHYAvoidBean)mCldAvoidBean).enterpriseWarning;
				if (mEnterpriseWarning != null) {
					CldModeUtils.setWidgetVisible(false, lblRoadOpenT,lblRoadOpenTThree, lblRoadOpenTTwo,lbl1);
					CldModeUtils.setWidgetVisible(false, iconArr);
					CldModeUtils.setWidgetVisible(true, lblRoadOpenTOne,
							lblRoadOpenTThreeOne, lblRoadOpenTTOne, imgRoad);
					lblRoadOpenTOne.setText(mEnterpriseWarning.voiceContent);
					lblRoadOpenTThreeOne.setText(mEnterpriseWarning.roadName);
					String distance = "";
					if (mEnterpriseWarning.distance > 0) {
						distance = CldDataFromat.formateDis(mEnterpriseWarning.distance);
					}
					lblRoadOpenTTOne.setText(distance);
					CldModeUtils.setWidgetDrawable(imgRoad, HFModesManager.getDrawable(74530));
				}
			}

			btnAvoid.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onCancelAvoid(pos, mCldAvoidBean);
				}
			});

			return layer;
		}

	}
    
  
    /**
     * Asks for confirmation before cancelling a single entry; choosing cancel in the dialog does
     * nothing.
     */
    private void onCancelAvoid(final int pos,final CldAvoidBean mCldAvoidBean) {
    	CldPromptDialog.PromptDialogListener listener = new CldPromptDialog.PromptDialogListener() {

			@Override
			public void onSure() {
				// The progress indicator stays up until the message handler receives the success
				// or failure id that one of the callbacks below posts.
				CldProgress.showProgress(R.string.mode_t3_cancel_avoid);
				ICancleAvoidRoadListner listener = new ICancleAvoidRoadListner() {

					@Override
					public void onCancleAvoidSucess() {
						// Removes by the row position captured when the row was drawn, from the
						// list the util returns at callback time. On success the screen leaves
						// this mode, so the list is not redrawn here.
						CldDriveRouteUtil.getAvoidBeanLst().remove(pos);
						// Callbacks may run off the UI thread; posting a message moves toast,
						// progress and navigation work onto the mode's handler.
						sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_TMC_CANCEL_AVOID_SUCCEED);
					}

					@Override
					public void onCancleAvoidFail(int errorCode) {
						CldLog.d("T3","onCancleAvoidFail, errorCode = "+errorCode);
						sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_TMC_CANCEL_AVOID_FAILED);
					}
				};
				int type = mCldAvoidBean.getFromType();
				// Limit and enterprise-warning entries are cancelled through the truck route util
				if(2 == type || 3 == type){
					CldHyRouteUtil.cancleAvoidLimit(mCldAvoidBean,listener);
				}else {
					// Other types are cancelled by position alone, while types 2 and 3 pass the
					// bean itself.
					CldDriveRouteUtil.cancleAvoidRoad(pos,listener);
				}
				
			}

			@Override
			public void onCancel() {

			}
		};
    	CldPromptDialog.createPromptDialog(getContext(), -1,
				R.string.mode_t3_dialog_cancel_avoid,
				R.string.prompt_dialog_sure, R.string.prompt_dialog_cancel,
				listener);
	}

	/**
	 * Dispatches the two bound buttons by widget id; the list and labels are bound without this
	 * listener, so clicks on them never reach this switch.
	 */
	protected class HMIONCtrlClickListener implements
            HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget arg0) {
            switch (arg0.getId()) {
                case WIDGET_ID_BTN_LEFT:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_CANCEL_ALL:
                    onCancelAll();
                    break;
                default:
                    break;
            }
        }
    }

    private void onCancelAll() {
        
        // With nothing to cancel, a toast is shown and the mode returns immediately without
        // opening a dialog.
        if(avoidLst == null||avoidLst.size()==0){
            Toast.makeText(getContext(), R.string.mode_t3_toast_cancel_no_avoid, Toast.LENGTH_SHORT).show();
            HFModesManager.returnMode();
        }else{
            CldPromptDialog.PromptDialogListener listener = new CldPromptDialog.PromptDialogListener() {
                @Override
                public void onSure() {
                    CldProgress.showProgress(R.string.mode_t3_cancel_avoid);                 
         
                    // The cancel-all request runs on a new thread. Its callbacks post through
                    // HFModesManager.sendMessageDelayed with a 200 ms delay, so the results are
                    // still handled by this mode's message listener.
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            // Passes -1 as the position, where the single-entry path passes a row
                            // index.
                            CldDriveRouteUtil.cancleAvoidRoad(-1,new ICancleAvoidRoadListner() {
                                
                                @Override
                                public void onCancleAvoidSucess() {
                                    // Clears the shared list in place once cancellation succeeds,
                                    // matching the single-entry path's remove.
                                    CldDriveRouteUtil.getAvoidBeanLst().clear();
                                    HFModesManager.sendMessageDelayed(null, CldModeUtils.CLDMessageId.MSG_ID_TMC_CANCEL_AVOID_SUCCEED, 0, 0, 200);
                                }
                                
                                @Override
                                public void onCancleAvoidFail(int errorCode) {
                                    CldLog.d("T3","onCancleAvoidFail, errorCode = "+errorCode);
                                    HFModesManager.sendMessageDelayed(null, CldModeUtils.CLDMessageId.MSG_ID_TMC_CANCEL_AVOID_FAILED, 0, 0, 200);
                                }
                            });
                        }
                    }).start();                    
                }

                @Override
                public void onCancel() {
                }
            };
            CldPromptDialog.createPromptDialog(getContext(), -1,
                    R.string.mode_t3_dialog_cancel_all_avoid,
                    R.string.prompt_dialog_sure, R.string.prompt_dialog_cancel,
                    listener);
        }
        
    }

    protected class HMIOnMessageListener implements
            HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {

            // Both outcomes close the progress indicator shown by the dialog's sure action; ids
            // other than these two are ignored.
            switch (msg.what) {
				
                case CldModeUtils.CLDMessageId.MSG_ID_TMC_CANCEL_AVOID_SUCCEED:
                    CldProgress.cancelProgress();
                    // Limit data is renewed after any successful cancel, including non-limit
                    // types.
                    CldLimitManager.getInstance().reNew();
                    Toast.makeText(getContext(),
                            R.string.mode_t3_toast_cancel_avoid_succeed, Toast.LENGTH_SHORT).show();
                    // Navigation uses the caller-supplied mode when one was passed in the intent,
                    // otherwise mode "A2".
                    if(returnTo == null) {
                    	HFModesManager.returnToMode("A2");
                    } else {
                    	HFModesManager.returnToMode(returnTo);
                    }
                    // The map widget is refreshed after navigation so the route drawn without the
                    // cancelled avoidance appears.
                    mMapWidget.update(true);
                    break;
                // On failure the mode stays open with the list unchanged, so the user can retry.
                case CldModeUtils.CLDMessageId.MSG_ID_TMC_CANCEL_AVOID_FAILED:
                    CldProgress.cancelProgress();
                    Toast.makeText(getContext(),
                            R.string.mode_t3_toast_cancel_avoid_failed, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
