/*
 * Tracks phone call state through a PhoneStateListener registered with the TelephonyManager, and
 * mutes voice prompts while a call rings or is off hook. When a call ends after the one-key call
 * flag was set, requestCallNavi marks the request as pending and shows a progress dialog. It then
 * posts a message that fires 4 s later on the handler. That message starts CallNaviRunnable, which
 * syncs cloud destinations once, waits 15 s and sends a failure message if the request is still
 * pending. The synchronized flag accessors let the UI thread, the handler and the worker thread
 * share isClickAKey, isAkeyOver and mIsWaitMsg.
 */
package com.belbetra.cm.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.speach.SpeachUIUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.favorites.CldCloudDestination;
import com.belbetra.nv.h.R;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.util.CldNaviUtil;

/**
 * 【功能】：来电
 */
public class CldPhoneStateReceiver extends BroadcastReceiver{
	public static final String PHONE_STATE = "android.intent.action.PHONE_STATE";
	public static final String NEW_OUTGOING_CALL = "android.intent.action.NEW_OUTGOING_CALL";

	private static final String TAG = "CldPhoneStateReceiver";
	/**
	 * Static fields, so the last call state, the listener and the TelephonyManager are shared by
	 * every instance, not only the singleton.
	 */
	public static int phoneState = TelephonyManager.CALL_STATE_IDLE;
	private static boolean outcallFlag = false;
	private static boolean offHookFlag = false;
	private static TelephonyManager tm = null;
	private static CldPhoneStateListener listener = null;
	private static CldPhoneStateReceiver cldPhoneStateReceiver = null;
	public static Object syncLock = new Object();
	private boolean isClickAKey = false;
	private boolean isAkeyOver = false;
	public final static int MSG_ID_GET_CALLNAVI_SUCCESS= 1;
	public final static int MSG_ID_GET_CALLNAVI_FAILED= 2;

	private boolean mIsWaitMsg=false;
	private final int COUNT_REQUEST_CALLNAVI=1;
	private  static long lastClickTime;
	private static final String TEXT_PROGRESS = "正在接收消息，请稍候...";
	

	/**
	 * Double-checked lazy creation guarded by syncLock; the field is not volatile.
	 */
	public static  CldPhoneStateReceiver getInstance(){
		if (cldPhoneStateReceiver == null) {
			synchronized (syncLock) {
			   if(cldPhoneStateReceiver == null){
				   cldPhoneStateReceiver = new CldPhoneStateReceiver();
			   }
			}
		}
		return cldPhoneStateReceiver;
	}

	public synchronized boolean getIsClickAKey() {
		return isClickAKey;
	}
	public synchronized void setIsClickAKey(boolean isClickAKey) {
		this.isClickAKey = isClickAKey;
	}

	public synchronized boolean getIsAkeyOver() {
		return isAkeyOver;
	}
	public synchronized void setIsAkeyOver(boolean isOver) {
		this.isAkeyOver = isOver;
	}
	public synchronized boolean getIsWaitMsg() {
		return mIsWaitMsg;
	}
	public synchronized void setIsWaitMsg(boolean isOver) {
		this.mIsWaitMsg = isOver;
	}
	public void closeListener() {
		printLog("CldPhoneStateReceiver---closeListener");
		// LISTEN_NONE unregisters the listener but keeps both references for a later
		// startListener.
		if (listener!=null&&tm!=null) {
			tm.listen(listener, PhoneStateListener.LISTEN_NONE);
		}
		
	}
	
	/**
	 * Listener and TelephonyManager are created once and reused, so closeListener followed by
	 * startListener registers the same listener again.
	 */
	public void startListener() {
		printLog("CldPhoneStateReceiver---startListener");
		if (listener == null) {
			listener = new CldPhoneStateListener();
		}
		if (tm == null) {
			tm = ((TelephonyManager) CldNaviCtx.getAppContext().getSystemService(Context.TELEPHONY_SERVICE));
		}

		if (listener!=null&&tm!=null) {
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	private class CldPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// Stored before the switch, so phoneState also holds states that fall into the default
			// branch.
			phoneState = state;
			switch (state) {

			case TelephonyManager.CALL_STATE_IDLE:
				printLog("CldPhoneStateReceiver[CALL_STATE_IDLE]");
				CldNvSetting.setPlayVoice(true);
				
		        printLog("CldPhoneStateReceiver挂断--offHookFlag--"+ offHookFlag);
		         boolean isOffNaviCall=getIsClickAKey();
				// A hang-up triggers the request only if the one-key flag is set and the previous
				// accepted trigger was at least 800 ms earlier.
				if (isOffNaviCall&&!isFastDoubleClick()) {
					requestCallNavi();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				printLog("CldPhoneStateReceiver[CALL_STATE_OFFHOOK]");
				CldNvSetting.setPlayVoice(false);
				offHookFlag = true;
				
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				printLog("CldPhoneStateReceiver[CALL_STATE_RINGING]");
				CldNvSetting.setPlayVoice(false);
				outcallFlag = false;
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null) {
			intent.getAction();
		}
	}

	/**
	 * Created with the no-argument constructor, so it uses the Looper of the thread that builds
	 * this instance.
	 */
	Handler handler = new Handler(){
		
        public void handleMessage(Message msg) {
        
       	  switch (msg.what) {
       	  
       	  case MSG_ID_GET_CALLNAVI_SUCCESS:
       		  
       		  printLog("CldPhoneStateReceiver--CallNaviReceive");
       		// With no connection, the progress and prompt dialogs are closed and a toast reports
       		// that no one-key message arrived, instead of starting the worker.
       		if (CldNaviUtil.isNetConnected()) {
       		  //发起获取消息的线程
       		  Thread th=new Thread(new CallNaviRunnable());
              th.start();
       		}else{
       			CldProgress.cancelProgress();
       			CldPromptDialog.canclePromptDialog();
       			CldModeUtils.showToast("没有收到一键通消息");
       		}
        	break;
        	
       	  case MSG_ID_GET_CALLNAVI_FAILED:
       		  
       		  CldProgress.cancelProgress();
       		  
       		break;
       	  	
        }	
    }
	};
	
	/**
	 * COUNT_REQUEST_CALLNAVI is 1, so the loop runs at most once: one sync followed by a 15 s
	 * wait.
	 */
	class CallNaviRunnable implements Runnable{
		
		public CallNaviRunnable() {

		}
		
		private int  count=0;
		
		@Override
		public void run() {    	  
			while(count<COUNT_REQUEST_CALLNAVI){
				if (getIsAkeyOver()) {
					CldCloudDestination.getInstance().sync();
					
					try {
						// count rises before sleeping, so an interrupted sleep still leaves count
						// at 1 and the failure block after the loop can run as well.
						count++;
						Thread.sleep(1000*15);
						printLog("CldPhoneStateReceiver"+"CallNaviRunnable"+"---count"+count);
					} catch (InterruptedException e) {
						setIsWaitMsg(false);
						if(handler!=null){
							handler.sendEmptyMessage(MSG_ID_GET_CALLNAVI_FAILED);
						}
						e.printStackTrace();
					}
		    	}else{
		    		// If the request is no longer pending at the start, the loop ends with count 0
		    		// and no failure message is sent.
		    		break;
		    	}
			}
			
	  	  	//如果一键通执行完请求执行类
			if (count==1&&getIsAkeyOver()) {
				count=0;
				CldProgress.cancelProgress();
				setIsWaitMsg(false);
				CldCallNaviUtil.sendCallNaviMsg(CldModeUtils.CLDMessageId.MSG_ID_C1_GET_CALLMSG_FAIL);
			}
		}
	}

	 private void showProgress(String title) {
	    	
	    	CldProgress.cancelProgress();
	    	// Any existing progress dialog is cancelled first, so only one is shown. A null or
	    	// empty title becomes an empty string.
	    	CldProgress cProgress = CldProgress.showProgress(TextUtils.isEmpty(title) ? "" : title, new CldProgress.CldProgressListener() {
				@Override
				public void onCancel() {
				}
			});
    		// In landscape, the message text is white at size 17 and the progress row gets a
    		// different background drawable.
    		if (!CldModeUtils.isPortraitScreen()) {//横屏时修改字体颜色和背景
    			TextView tv_msg = (TextView) cProgress.findViewById(R.id.id_tv_loadingmsg);
    			if (tv_msg != null) {
    				tv_msg.setTextColor(Color.WHITE);
    				tv_msg.setTextSize(17);
				}
    			LinearLayout progress_line = (LinearLayout) cProgress.findViewById(R.id.progress_line);
    			if (progress_line != null) {
    				progress_line.setBackgroundDrawable(HFModesManager.getDrawable(14960));
				}
			}
	    }
	 private void requestCallNavi(){
		printLog("CldPhoneStateReceiver"+"一键通"+"REQUEST_CALLNAVI_SUCCESS");
		boolean isShow_CallNaviMsg = CldCallNaviUtil.getPushCallNaviStatus();
		// The one-key flag is cleared at once, so a second hang-up cannot start another request.
		// The call does nothing while push status is true.
		if(getIsClickAKey() && !isShow_CallNaviMsg){

			setIsAkeyOver(true);
			setIsClickAKey(false);
			setIsWaitMsg(true);
			CldPromptDialog.canclePromptDialog();
			showProgress(TEXT_PROGRESS);
			// 延时4s后开始拉取消息
			if (handler != null) {
				// Removing any queued message first leaves exactly one fetch pending, 4 s from the
				// latest request.
				handler.removeMessages(MSG_ID_GET_CALLNAVI_SUCCESS);
				handler.sendEmptyMessageDelayed(MSG_ID_GET_CALLNAVI_SUCCESS, 1000*4);
			}
		}
	}
	public boolean isFastDoubleClick() {
          long time = System.currentTimeMillis();   
          long timeD = time - lastClickTime;   
          // Example: lastClickTime=1000 and time=1500 gives timeD=500, so it returns true and
          // lastClickTime stays 1000. At time=2000, timeD=1000 returns false and stores 2000. A
          // timeD of 0 or less also counts as slow.
          if ( 0 < timeD && timeD < 800 ) {   
              return true;   
          }   
          lastClickTime = time;   
          return false;   
      }   

	private void printLog(String msg){
		CldLog.p(msg);
		// The class name is removed from the message before it is written to callnavi.log.
		SpeachUIUtils.saveTestLog("callnavi.log", msg.replace("CldPhoneStateReceiver", ""));
	}
}
