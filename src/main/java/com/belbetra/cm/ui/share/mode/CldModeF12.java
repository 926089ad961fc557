/*
 * Shows destinations pushed from the cloud, call-navi or a K friend one at a time, and lets the
 * user page through them, start navigation to one, or leave with the save button. onInit runs
 * initParam, initControls and initDatas in that order. The list is loaded and reordered once, and
 * the field pos indexes the item shown. setPushContent redraws everything from list[pos] and is
 * called again after each page step. The street address is requested per item and shown later from
 * the message handler, which also drives route-planning progress and the switch into navigation.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.log.CldLog;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPHistoryPositionAPI;

import java.util.ArrayList;

public class CldModeF12 extends BaseHFModeFragment
{
	/**
	 * Prefix for the log lines written by the lifecycle hooks below.
	 */
	private   String TAG = "CldModeF12";

	private boolean isVertival = false; 
	/**
	 * Index into list of the item on screen; only the next and previous buttons change it, and
	 * they keep it within 0..size-1.
	 */
	private int pos = 0;
	private ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem>  list = null;
	/**
	 * True once list holds more than one item; it selects between the paged label set (no suffix)
	 * and the single-item set (suffix 1). Nothing shown sets it back to false.
	 */
	private boolean mIsManyShow = false;
	
	private HFLabelWidget lblName;
	private HFLabelWidget lblDestination;
	private HFLabelWidget lblAddress;
	private HFImageWidget imgDestination;
	private HFLabelWidget lblKyards;
	private HFLabelWidget lblNum;
	private HFLabelWidget lblName1;
	private HFLabelWidget lblAddress1;
	private HFLabelWidget lblKyards1;
	
	/**
	 * Ids passed to bindControl and matched against sender.getId() in onClick.
	 */
	private final int WIDGET_ID_BTN_START = 1;          //开始导航按钮
	private final int WIDGET_ID_BTN_SAVE = 2;
	
	private final int WIDGET_ID_BTN_NEXT = 3;
	private final int WIDGET_ID_BTN_PRE = 4;
	
	/**
	 * While true, playCloudVoice stays silent.
	 */
	private boolean isChangeOrientation = false;
	
	@Override
	protected String getModeName()
	{
		return "F12.lay";
	}


	@Override
	protected boolean onInit()
	{
		// list must be filled before initDatas renders it, and the widgets must be bound before it
		// writes to them.
		initParam();
		initControls();
		initDatas();
		return super.onInit();
	}
	
    public void initParam(){
    	CldModeUtils.enableChangeOration(this, false);
    	CldCloudDestination.getInstance().setPromise(false);
    	isVertival = CldModeUtils.isPortraitScreen();
    	list = (ArrayList) CldCloudDestination.getInstance().getSatisPromtyList();
    	// If the reordered result is null, an empty list replaces it, so later size() calls do not
    	// fail; an empty list renders nothing and plays nothing.
    	list = CldCallNaviUtil.reSortCallNaviMsg(list);
		if(list==null)
		{
			list = new ArrayList<HPHistoryPositionAPI.HPHistoryPositionItem>();
		}
    }
	
	@Override
	protected boolean initControls()
	{
        HMIOnCtrlClickListener el = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_START, "btnStart", el);
        bindControl(WIDGET_ID_BTN_SAVE, "btnDeposit", el);
        bindControl(WIDGET_ID_BTN_NEXT, "btnNext", el);
        bindControl(WIDGET_ID_BTN_PRE, "btnOn", el);
        lblDestination = getLabel("lblDestination");
        lblName = getLabel("lblName");
        lblAddress = getLabel("lblAddress");
        lblKyards = getLabel("lblKyards");
        lblNum = getLabel("lblNum");
        lblName1 = getLabel("lblName1");
        lblAddress1 = getLabel("lblAddress1");
        lblKyards1 = getLabel("lblKyards1");
        imgDestination = getImage("imgDestination");
        
        setOnMessageListener(new HMIOnMessageListener());
		return true;
	}
	
	/**
	 * 初始化数据
	 */
	private void initDatas()
	{		
		setPushContent();
		
		playCloudVoice();
	}
    
		private void setPushContent(){
			// Does nothing for an empty list or a pos past the end.
			if(list.size()>0&&list.size()>pos){
				HPHistoryPositionAPI.HPHistoryPositionItem item = list.get(pos); 
				String whereFrom=getString(R.string.share_push_fromcloud);
				// Source types 1 and 4 use the same cloud header, 2 uses the call-navi header, 3
				// names the sending K friend, and any other value leaves the header unchanged.
				switch (item.eSourceType) {
				case 1:
					whereFrom=getString(R.string.share_push_fromcloud);
					lblDestination.setText(whereFrom);
					break;
				case 2:
					whereFrom=getString(R.string.share_push_fromcallnavi);
					lblDestination.setText(whereFrom);
					break;
				case 3:
				{
					String name = item==null?"":item.wsSourceName;
					whereFrom = "收到来自K友"+name+"的目的地";
					SpannableStringBuilder spanString = new SpannableStringBuilder(whereFrom); 
					int len = name.length();
					if(len>0)
					{
						int color_k = Color.parseColor("#00c670");
						ForegroundColorSpan spanLeft_1 = new ForegroundColorSpan(color_k);
						// 6 is the length of the prefix before the name, so the span colours just
						// the name: a name of length 2 gives the span 6..8.
						final int start = 6;
						final int end = start+len;
						spanString.setSpan(spanLeft_1, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					lblDestination.setText(spanString);
				}
					break;
				case 4:
					whereFrom=getString(R.string.share_push_fromcloud);
					lblDestination.setText(whereFrom);
					break;
				default:
					break;
				}
				// With one item, the image and the suffix-1 labels show and the pager controls
				// stay hidden.
				if(list!=null&&list.size()>1){
					mIsManyShow = true;
				}
				imgDestination.setVisible(!mIsManyShow);
				lblName.setText(!TextUtils.isEmpty(item.uiName)?item.uiName:CldNaviUtil.getString(R.string.search_no_result)); 
				lblName1.setText(!TextUtils.isEmpty(item.uiName)?item.uiName:CldNaviUtil.getString(R.string.search_no_result)); 
				lblName.setVisible(mIsManyShow);
				lblName1.setVisible(!mIsManyShow);
				// Address labels start hidden for each redraw and are shown only when the lookup
				// result for this item arrives.
				lblAddress.setVisible(false);
				lblAddress1.setVisible(false);
				String kCode = CldShareUtil.cld2Kcode(item.getPoint());
				// The K code is derived from the item's point and then shortened; if it is empty,
				// both K code labels are hidden.
				kCode = CldShareUtil.getKCodeSubString(kCode);
				if(!TextUtils.isEmpty(kCode)){
					lblKyards.setText("K码："+kCode);
					lblKyards1.setText("K码："+kCode);
					lblKyards.setVisible(mIsManyShow);
					lblKyards1.setVisible(!mIsManyShow);
				}else{
					lblKyards.setVisible(false);
					lblKyards1.setVisible(false);
				}
				int i = list==null?0:list.size();
				// Counter is one-based: pos 1 in a 3-item list reads "2/3".
				lblNum.setText((pos+1)+"/"+i);
				CldCallNaviUtil.getCallNaviMsgAddress(getContext(), item);
				lblNum.setVisible(mIsManyShow);
				setPushButton(mIsManyShow);
				}
		}
	
	    /**
	     * Enables paging by position: with 3 items, pos 0 disables previous only, pos 2 disables
	     * next only, and pos 1 enables both; a single item disables both.
	     */
	    private void setPushButton(boolean isVisible){
	    	getButton(WIDGET_ID_BTN_PRE).setVisible(isVisible);
	    	getButton(WIDGET_ID_BTN_NEXT).setVisible(isVisible);
	    	//判断前后按钮的状态
	    	if(pos==0){
					if(list.size()==1){
						getButton(WIDGET_ID_BTN_PRE).setEnabled(false);
		    			getButton(WIDGET_ID_BTN_NEXT).setEnabled(false);
					}else{
		    			getButton(WIDGET_ID_BTN_PRE).setEnabled(false);
		    			getButton(WIDGET_ID_BTN_NEXT).setEnabled(true);
					}
					
	    	}else if(pos==list.size()-1){
	    		if(list.size()==1){
					getButton(WIDGET_ID_BTN_PRE).setEnabled(false);
	    			getButton(WIDGET_ID_BTN_NEXT).setEnabled(false);
				}else{
					getButton(WIDGET_ID_BTN_PRE).setEnabled(true);
					getButton(WIDGET_ID_BTN_NEXT).setEnabled(false);
				}
	    		
	    	}else{
	    		getButton(WIDGET_ID_BTN_PRE).setEnabled(true);
    			getButton(WIDGET_ID_BTN_NEXT).setEnabled(true);
	    	}    	
	    }
           
    /**
     * 播放语音
     */
    private void playCloudVoice(){
		// More than one item plays the generic many-messages prompt, one item plays its source and
		// name, and an empty list plays nothing.
		String voice = "";
		if(list.size()>1)
		{		
			voice = getString(R.string.share_push_manymsg);
		}
		else if(list.size()==1)//单条消息立刻播放 
		{	
			HPHistoryPositionAPI.HPHistoryPositionItem item = list.get(0);
			voice = getItemVoice(item);
		}
		if (!TextUtils.isEmpty(voice)&&!isChangeOrientation){
			CldModeUtils.PlayVoice(new String[]{voice},1,-1);
		}
    }
	
	/**
	 * Builds the spoken text as a source phrase plus a comma, followed by the filtered name, or
	 * the no-result string if the filtered name is empty; unknown source types give the name
	 * alone.
	 */
	public String getItemVoice(HPHistoryPositionAPI.HPHistoryPositionItem item)
	{
		String voice = "";
		switch (item.eSourceType) {
		case 1:
			voice = getString(R.string.share_push_fromcloud)+",";
			break;
		case 2:
			voice = getString(R.string.share_push_fromcallnavi)+",";
			break;
		case 3:
			voice = getString(R.string.share_push_fromk)+",";
			break;
		case 4:
			voice = getString(R.string.share_push_fromcloud)+",";
			break;
		default:
			break;
		}
		
		String name = item.uiName;
		name = CldShareUtil.filtCloudVoiceString(name);
		if(TextUtils.isEmpty(name)){
			name = CldNaviUtil.getString(R.string.search_no_result);
		}
		voice +=name;
		return voice;
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface
	{
		@Override
		public void onClick(HFBaseWidget sender)
		{
			switch (sender.getId())
			{
			// Records the choice with both flags true, then starts guidance; route-planning
			// progress comes back through HMIOnMessageListener.
			case WIDGET_ID_BTN_START://开始导航
				if(pos<list.size()){
								HPHistoryPositionAPI.HPHistoryPositionItem item = list.get(pos);
								CldCallNaviUtil.statistic(item.ulKey,item.eSourceType,true,true);
								CldCallNaviUtil.startCallNaviGuide(item,1,false);
				}
				break;
			case WIDGET_ID_BTN_SAVE:
				// Clears the sync flag and leaves this mode, then records the item with both flags
				// false; list and pos are still readable after returnMode.
				CldCloudDestination.getInstance().resetSynchFlag();
				HFModesManager.returnMode();
				if(list!=null&&pos<list.size())
				{
					HPHistoryPositionAPI.HPHistoryPositionItem item = list.get(pos);
					CldCallNaviUtil.statistic(item.ulKey,item.eSourceType,false,false);
				}
				break;
			case WIDGET_ID_BTN_NEXT://下一条
					// At the last item a toast is shown instead of moving; otherwise pos advances
					// and the whole view is redrawn, including a new address request.
					if(pos==list.size()-1){
						CldModeUtils.showToast(R.string.share_msg_islast);
						return;
					}
					pos++;
					setPushContent();
				break;
			case WIDGET_ID_BTN_PRE://上一条
				
					// Mirror of the next button: at the first item a toast is shown, otherwise pos
					// steps back and the view is redrawn.
					if(pos==0){
						CldModeUtils.showToast(R.string.share_msg_isfirst);
						return;
					}
					pos--;
					setPushContent();
				
				break;
			default:
				break;
			}
		}
	}

	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
			@Override
			public void OnHandleMessage(Context msgHandleContext, Message msg) {
				switch(msg.what){
				case CldModeUtils.CLDMessageId.MSG_ID_GET_CALLMSG_ADDRESS_SUCCESS://获取四级地址信息成功
					// The address is read from shared fields and shown only if its K code matches
					// the current item, so a result for an item the user has paged away from stays
					// hidden.
					if(pos>=0&&pos<list.size()){
						HPHistoryPositionAPI.HPHistoryPositionItem item = list.get(pos);
						String kCode = CldShareUtil.cld2Kcode(item.getPoint());
						if(kCode.equals(CldCallNaviUtil.mAddressKCode)&&!TextUtils.isEmpty(CldCallNaviUtil.mAddressName)){
							lblAddress.setText(CldCallNaviUtil.mAddressName);
							lblAddress1.setText(CldCallNaviUtil.mAddressName);
							lblAddress.setVisible(mIsManyShow);
							lblAddress1.setVisible(!mIsManyShow);
						}else
						{
							lblAddress.setVisible(false);
							lblAddress1.setVisible(false);
						}
					}

					break;
				case CldModeUtils.CLDMessageId.MSG_ID_GET_CALLMSG_ADDRESS_FAILED://获取四级地址信息失败
					lblAddress.setVisible(false);
					lblAddress1.setVisible(false);
					break;

                // Planning start shows a cancellable progress toast. On success, progress closes
                // and navigation mode 2 opens. On failure, progress closes, the failure is shown
                // and this mode is left.
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:
                    CldUiRouteUtil.showCalStartToast(mProgressListener);
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
                    CldProgress.cancelProgress();
                    CldModeUtils.enterNaviGationMode(2);
                    break;
                case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
                    CldProgress.cancelProgress();
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    HFModesManager.returnMode();
                    break;
                default:
                    break;
                }
				
			}
		}
	
	
	   /**
	    * Cancelling the planning progress aborts the route calculation.
	    */
	   public CldProgress.CldProgressListener mProgressListener = new CldProgress.CldProgressListener() {

	        @Override
	        public void onCancel() {
	            CldDriveRouteUtil.cancleRoutePlan();
	        }
	    };
    
    @Override
    protected boolean onReEnter() {
    	CldLog.p(TAG+"onReEnter---");
    	return super.onReEnter();
    }
    
    @Override
    public void onResume() {
    	CldLog.p(TAG+"onResume---");
    	super.onResume();
    }
	    
    @Override
    protected boolean onClose() {
    	CldLog.p(TAG+"onClose---");
    	// Closing clears the sync flag and marks the pushed call-navi as closed.
    	CldCloudDestination.getInstance().resetSynchFlag();
    	CldCallNaviUtil.setPushCallNavi_CloseStatus();
    	return super.onClose();
    }
    
    @Override
    public void onStop() {
    	CldLog.p(TAG+"---onStop");
    	
    	super.onStop();
    }
    
    @Override
    protected void changeOrientation(int orientation) {
    	CldLog.p(TAG+"---changeOrientation");
    	super.changeOrientation(orientation);
    }

	@Override
	protected boolean initLayers() {
		// Returns false; no layers are set up here.
		return false;
	}


}
