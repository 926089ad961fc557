/*
 * Runs a voice-input screen as a message-driven state machine on a Handler. A start message plays
 * a cue, and a delayed record message starts the speech session; the SpeachManager listener then
 * posts success, error, no-voice or parse messages back onto the same handler. Each step shows or
 * hides widgets, switches the microphone animation and arms the next timeout. submitHandlerMsg
 * keeps at most one pending message per id, and clearHandlerMsgQueue cancels every timer, so a new
 * step never meets a stale one. The handler must exist before any message is posted, which onInit
 * arranges by calling initParams first.
 */
package com.belbetra.cm.ui.speach.mode;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.broadcast.CldNetConnectionChangeReceiver;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.speach.BezierView;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.cm.util.speach.SpeachManager;
import com.belbetra.cm.util.speach.SpeachUIUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;

public class CldModeC41 extends BaseHFModeFragment {
	private final String TAG = CldModeC41.class.getSimpleName();	

	/**
	 * Handles the three bound buttons by their ids: btnSaidAll either ends recording early or
	 * restarts it, and both cancel buttons abandon the session and leave the mode.
	 */
	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		public void onClick(HFBaseWidget sender) {
			
			switch (sender.getId()) {
			case WIDGET_ID_BTN_SPEAK:
				CldLog.p("WIDGET_ID_BTN_SPEAK---" + isOnSpeachService());
				// Without a network no recognition can run, so the screen shows a toast and leaves
				// at once instead of starting a session.
				if (!CldNaviUtil.isNetConnected()) {
					CldModeUtils.showToast(R.string.common_network_abnormal);
					HFModesManager.returnMode();
					return;
				}
				// While a session is running, this button stops recording rather than cancelling
				// it, so the recognizer can still deliver a result; only btnCancel1 stays visible
				// while the screen waits.
				if (isOnSpeachService()) {
					stopSpeachService();
					CldModeUtils.setWidgetVisible(false, btnSaidAll, btnCancel, imgline);
					CldModeUtils.setWidgetVisible(true, btnCancel1);
					return;
				}
				// No session is running, so the screen resets to its recording layout and restarts
				// the whole start sequence.
				btnSaidAll.setText("说完了");
				CldModeUtils.setWidgetVisible(false, imgVoice, btnCancel1, imgPrompt, lblPrompt);
				CldModeUtils.setWidgetVisible(true, imgMicrophone, btnCancel, btnSaidAll, imgline);
				CldModeUtils.setWidgetDrawable(imgMicrophone,
						52080);
				submitHandlerMsg(MSG_ID_HANDLER_START, 0);
				break;
			case WIDGET_ID_BTN_CANCEL1:
			// Both cancel buttons share this path; the queue is cleared so that no delayed timeout
			// fires after the mode has returned.
			case WIDGET_ID_BTN_CANCEL:
				cancelSpeachService();
				clearHandlerMsgQueue();
				HFModesManager.returnMode();
				break;
			default:
				break;
			}
		}
	}


	private final int WIDGET_ID_BTN_SPEAK = 1;
	private final int WIDGET_ID_BTN_CANCEL = 2;
	private final int WIDGET_ID_BTN_CANCEL1 = 3;

	/**
	 * These values are used only as Message.what codes for SpeachHandler, and clearHandlerMsgQueue
	 * removes each of them.
	 */
	private final int MSG_ID_HANDLER_START = 0xFF;
	private final int MSG_ID_HANDLER_NOVOICE = 0x100;
	private final int MSG_ID_HANDLER_ADVICE = 0x101;
	private final int MSG_ID_HANDLER_SUCCESS = 0x102;
	private final int MSG_ID_HANDLER_ERROR = 0x103;
	private final int MSG_ID_HANDLER_PARSE = 0x104;
	private final int MSG_ID_HANDLER_RECORD = 0x105;

	private final int TIME_SECOND = 1000;

	private HFImageWidget imgBGVoice; // 录入声音背景
	private HFImageWidget imgVoice; // 录入说话背景
	private HFImageWidget imgMicrophone; // 说话中图标（图标）
	private HFImageWidget imgline; // 分割线（横）
	private HFImageWidget imgPrompt; // 请说出查询提示，或询问结果
	private HFLabelWidget lblPrompt; // 请说出查询文字
	private HFLayerWidget layVoice;

	private HFButtonWidget btnSaidAll; // 说完啦（按键）
	private HFButtonWidget btnCancel; // 语音取消按钮
	private HFButtonWidget btnCancel1; // 语音取消按钮


	private BezierView bezierView;

	private SpeachManager mSpeachMgr;
	private HMIOnCtrlClickListener mListener;

	private SpeachHandler handler = null;

	/**
	 * Each case is one state of the voice flow; cases that cancel the session also clear the queue
	 * so that only the timeout armed afterwards can fire.
	 */
	class SpeachHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_ID_HANDLER_START:// 开启语音录入，并启动录音
				CldLog.v("CldModeC41---开启语音录入");
				cancelSpeachService();
				clearHandlerMsgQueue();
				setWaveAnimVisible(false);
				SpeachUIUtils.setSpeakBgAnim(imgVoice, imgMicrophone, 2);
				// Recording starts 500 ms later, after the warning sound, and the RECORD case then
				// continues the flow.
				CldSpeachUtils.playWarningSound(100);
				// 延迟启动录音
				submitHandlerMsg(MSG_ID_HANDLER_RECORD, 500);				
				break;

			case MSG_ID_HANDLER_RECORD: // 延迟启动录音
				CldLog.p("CldModeC41开始录音");
				reuslt = "";
				isOuttime = false;
				SpeachUIUtils.setSpeakBgAnim(imgVoice, imgMicrophone, 0);
				setWaveAnimVisible(true);
				// A NOVOICE check is armed for 5000 ms; onStart removes it as soon as the
				// recognizer reports that it has started.
				startSpeachService();
				// 5秒内无语音录入则退出
				submitHandlerMsg(MSG_ID_HANDLER_NOVOICE, 5000);
				break;

			case MSG_ID_HANDLER_SUCCESS: // 成功处理

				CldLog.p("CldModeC41成功处理");
				// Clearing the queue here removes the 10000 ms ERROR timeout that PARSE armed, so
				// a late error cannot follow a success.
				cancelSpeachService();
				clearHandlerMsgQueue();
				CldSpeachUtils.playWarningSound(101);				
				CldSpeachUtils.handleSpeachResult(getContext(), reuslt);// 执行相关命令
				break;

			case MSG_ID_HANDLER_ERROR: // 识别失败，提示重说
				CldSpeachUtils.startPlayVoice("无法识别，请虫说");
				btnSaidAll.setText("重说");
				CldModeUtils.setWidgetVisible(false, imgMicrophone, imgVoice, btnCancel1);
				CldModeUtils.setWidgetVisible(true, btnCancel, btnSaidAll, imgPrompt, lblPrompt, imgline);
				SpeachUIUtils.setSpeakBgAnim(imgVoice, imgMicrophone, 2);
				// After 5000 ms the ADVICE step stops the wave and resets the microphone
				// animation, leaving the retry button on screen.
				submitHandlerMsg(MSG_ID_HANDLER_ADVICE, 5000);
				break;

			case MSG_ID_HANDLER_NOVOICE: // 录音无效，且连续录入5秒内没有声音录入。
				CldLog.p("CldModeC415秒内没说话");
				// The mode is left only if no result has arrived; a non-empty reuslt means
				// recognition already succeeded.
				if(TextUtils.isEmpty(reuslt)){
					setWaveAnimVisible(false);
					cancelSpeachService();
					clearHandlerMsgQueue();
					HFModesManager.returnMode();
				}
				break;

			case MSG_ID_HANDLER_ADVICE: // 给建议
				CldLog.p("CldModeC41 建议");
				setWaveAnimVisible(false);
				clearHandlerMsgQueue();
				SpeachUIUtils.setSpeakBgAnim(imgVoice, imgMicrophone, 2);
				break;

			case MSG_ID_HANDLER_PARSE: // 录音结束，等待识别结果
				setWaveAnimVisible(false);
				SpeachUIUtils.setSpeakBgAnim(imgVoice, imgMicrophone, 1);
				// Waits up to 10000 ms for a result; onResult or onError replace this ERROR
				// message, because submitHandlerMsg removes any pending message with the same id.
				submitHandlerMsg(MSG_ID_HANDLER_ERROR, 10000);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	};




	private boolean isDialog = false;
	/**
	 * Holds the last recognized text; RECORD resets it to empty, and NOVOICE reads it to decide
	 * whether to leave the mode.
	 */
	private String reuslt;
	private boolean isOuttime = false;


	/**
	 * Callbacks only post handler messages or update the wave view, so the state changes happen
	 * inside SpeachHandler.
	 */
	private SpeachManager.OnSpeachListener mSpeachListener = new SpeachManager.OnSpeachListener() {

		@Override
		public void onStart() {
			CldLog.p("CldModeC41---onStart");
			removeHandlerMsg(MSG_ID_HANDLER_NOVOICE);

		}

		@Override
		public void onResult(String voice) {
			CldLog.p("CldModeC41---onResult:" + voice);
			// An empty result counts as a recognition failure and goes straight to the retry
			// prompt.
			if (TextUtils.isEmpty(voice)) {
				submitHandlerMsg(MSG_ID_HANDLER_ERROR, 0);

			} else {
				reuslt = voice;
				submitHandlerMsg(MSG_ID_HANDLER_SUCCESS, 0);

			}
		}

		@Override
		public void onError(String error, int errcode) {
			CldLog.p("CldModeC41---onError:" + error);
			// All pending timers are dropped first, so the branch below decides the only next
			// step.
			clearHandlerMsgQueue();
			if (CldNaviUtil.isNetConnected() == false) {
				CldModeUtils.showToast(R.string.common_network_abnormal);
                submitHandlerMsg(MSG_ID_HANDLER_ADVICE, 0);
			} else {
				// The 20006 case opens the permission dialog; 10118 clears reuslt and posts
				// NOVOICE at once, which then leaves the mode; any other code goes to the retry
				// prompt.
				if (errcode == 20006) {
					// 麦克风权限异常！
					showPermissionDialog();
				} else if (errcode == 10118) {
					reuslt = "";
					submitHandlerMsg(MSG_ID_HANDLER_NOVOICE, 0);
				} else {
					submitHandlerMsg(MSG_ID_HANDLER_ERROR, 0);
				}
			}
		}

		@Override
		public void onEnd() {
			CldLog.p("CldModeC41---onEnd");
			// Flattens the wave before the parse step hides it.
			bezierView.setAmplitude(0);
			submitHandlerMsg(MSG_ID_HANDLER_PARSE, 0);
		}

		@Override
		public void onVoice(int energy) {
			CldLog.p("CldModeC41---onVoice:" + energy);
			// Scales energy by 1/15 with a floor of 0.1 and no upper limit: energy 0 gives 0.1, 3
			// gives 0.2, and 30 gives 2.0.
			float am = energy / 15f;
			if (am < 0.1f) {
				am = 0.1f;
			}
			bezierView.setAmplitude(am);
		}
	};

	@Override
	protected String getModeName() {
		return "C41.lay";
	}

	@Override
	protected boolean onInit() {
		// initParams must run first, because it creates the handler that initDatas posts START to;
		// without it submitHandlerMsg would silently do nothing.
		initParams();
		initControls();
		initDatas();
		return super.onInit();
	}

	private void initParams() {
		mSpeachMgr = SpeachManager.getInstance(getContext());
		handler = new SpeachHandler();
		CldNetConnectionChangeReceiver.getInstance().registerNetChangeReceiver(getContext());
	}

	@Override
	protected boolean initControls() {
		mListener = new HMIOnCtrlClickListener();
		
		imgBGVoice = getImage("imgBGVoice");
		imgVoice = getImage("imgVoice");
		imgMicrophone = getImage("imgMicrophone");
		imgline = getImage("imgline");
		imgPrompt = getImage("imgPrompt");
		lblPrompt = getLabel("lblPrompt");
		layVoice = getLayer("layVoice");		
		btnSaidAll = getButton("btnSaidAll");
		btnCancel = getButton("btnCancel");
		btnCancel1 = getButton("btnCancel1");
		HFImageWidget imgAshes=getImage("imgAshes");
		ImageView mImageView=(ImageView)imgAshes.getObject();
		// Returning true consumes every touch on imgAshes, so touches do not pass through to
		// widgets beneath it.
		mImageView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	

		bindControl(WIDGET_ID_BTN_SPEAK, "btnSaidAll", mListener);
		bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", mListener);
		bindControl(WIDGET_ID_BTN_CANCEL1, "btnCancel1", mListener);

		return true;
	}

	private void initDatas() {
		bezierView = new BezierView(getContext());
		// The wave spans the layer width minus a margin on each side and matches the height of
		// imgVoice. For example, a 400 px layer with a 13 px margin gives a 374 px wide view at x
		// = 13, and y is the top of imgVoice relative to the layer.
		int bezierWaveMargin = CldModeUtils.dip2px(6.5f);
		HFWidgetBound imgWaveBound = imgVoice.getBound();
		HFWidgetBound layMicBound = layVoice.getBound();
		//振幅宽度减边距内容
		AbsoluteLayout.LayoutParams showPowerViewParams = new AbsoluteLayout.LayoutParams(layMicBound.getWidth() -  bezierWaveMargin * 2, imgWaveBound.getHeight(), bezierWaveMargin,
		        imgWaveBound.getTop() - layMicBound.getTop());
		// The view is inserted at child index 1 of layVoice rather than appended at the end.
		layVoice.addView(bezierView, 1, showPowerViewParams);
		CldModeUtils.setWidgetVisible(false, imgVoice, btnCancel1, imgPrompt, lblPrompt);
		CldModeUtils.setWidgetVisible(true, btnCancel, btnSaidAll, imgline, imgMicrophone);
		SpeachUIUtils.setSpeakBgAnim(imgVoice, imgMicrophone, 2);

		// Recording starts automatically only when a network is available; otherwise the screen
		// stays idle after showing the toast.
		if(!CldNaviUtil.isNetConnected()){
			CldModeUtils.showToast(R.string.common_network_abnormal);
		}else{
			submitHandlerMsg(MSG_ID_HANDLER_START, 0);
		}
	}

	/** 清除消息队列 */
	private void clearHandlerMsgQueue() {
		removeHandlerMsg(MSG_ID_HANDLER_START);// 开始音频录入
		removeHandlerMsg(MSG_ID_HANDLER_NOVOICE);// 无声音录入，计时
		removeHandlerMsg(MSG_ID_HANDLER_ADVICE);// 给建议
		removeHandlerMsg(MSG_ID_HANDLER_SUCCESS);// 成功
		removeHandlerMsg(MSG_ID_HANDLER_ERROR);// 错误
		removeHandlerMsg(MSG_ID_HANDLER_PARSE);// 解析结构
		removeHandlerMsg(MSG_ID_HANDLER_RECORD);// 录音
	}

	/** 移除消息队列 */
	private void removeHandlerMsg(int msgid) {
		if (handler != null) {
			handler.removeMessages(msgid);
		}
	}

	/** 添加消息队列 */
	private void submitHandlerMsg(int msgid, long time) {
		if (handler != null) {
			// Removing any pending message first means a new submit replaces an older one with the
			// same id instead of queuing a second copy.
			handler.removeMessages(msgid);
			handler.sendEmptyMessageDelayed(msgid, time);
		}
	}

	@Override
	protected boolean onClose() {
		CldLog.p("CldModeC41---onClose");
		CldNetConnectionChangeReceiver.getInstance().unregisterNetChangeReceiver(getContext());
		return super.onClose();
	}

	@Override
	public void onPause() {
		CldLog.p("CldModeC41---onPause");
		// Cancelling the session and all timers means nothing fires while paused; onResume does
		// not restart recording.
		cancelSpeachService();
		clearHandlerMsgQueue();
		setWaveAnimVisible(false);
		super.onPause();
	}

	@Override
	public void onResume() {
		CldLog.p("CldModeC41---onResume");
		super.onResume();

	}

	
	@Override
	public void onStop() {
		CldLog.p("CldModeC41---onStop");
		super.onStop();
	}

	/**
	 * 
	 * @param isVisible
	 *            true 显示 Wave ,否则隐藏
	 */
	private void setWaveAnimVisible(boolean isVisible) {
		if (bezierView != null) {
			bezierView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	/** 麦克风权限警告 */
	private void showPermissionDialog() {
		// The flag stops repeated permission errors from opening another dialog; this class never
		// clears it.
		if (!isDialog) {
			isDialog = true;
			cancelSpeachService();
			clearHandlerMsgQueue();
			CldSpeachUtils.setSpeacPermissionDialog();

		}
	}

	// // //////////////////////////语音代理///////////////////////////////

	private boolean startSpeachService() {
		if (mSpeachMgr == null || mSpeachListener == null) {
			return false;
		}
		// Any running session is cancelled first, so only one session reports to mSpeachListener.
		mSpeachMgr.cancelService();
		mSpeachMgr.startService(mSpeachListener);
		return true;
	}

	private boolean cancelSpeachService() {
		return mSpeachMgr == null ? false : mSpeachMgr.cancelService();
	}

	private boolean stopSpeachService() {
		// Each of these wrappers returns false when mSpeachManager is null, so a call made before
		// initParams has no effect.
		return mSpeachMgr == null ? false : mSpeachMgr.stopService();
	}

	private boolean isOnSpeachService() {
		return mSpeachMgr == null ? false : mSpeachMgr.isOnService();
	}



    @Override
    protected boolean initLayers() {
        return false;
    }

}
