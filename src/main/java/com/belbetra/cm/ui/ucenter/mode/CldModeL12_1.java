/*
 * Runs the screen for changing the account's bound email: the user types a new address, requests a
 * verification code, enters the six-digit code and confirms. Button clicks go to
 * HMIOnCtrlClickListener, which starts the account requests; their results come back as messages
 * to HMIOnMessageListener. A Timer task posts a tick each second to codeHandler, which updates the
 * countdown label until it reaches zero and restores the get-code button. The static send
 * timestamp outlives the screen, so reopening it within sixty seconds resumes the countdown
 * instead of allowing a new request.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.ucenter.util.CldUcenterUiUtils;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.callnavi.CldCallNaviUtil;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;

import hmi.packages.HPWidgetEvent;

import java.util.Timer;
import java.util.TimerTask;

public class CldModeL12_1 extends BaseHFModeFragment {
	private final int WIDGET_ID_BTN_BACK = 1;
	private final int WIDGET_ID_BTN_GETCODE = 2;// 获取验证码
	private final int WIDGET_ID_BTN_CONFIRM = 3; // 确定

	private final int EDIT_ID_MOBILE = 4;// 绑定的邮箱
	private final int EDIT_ID_VERIFYCODE = 5; // 验证码

	private CldModeL12_1 mMode;

	private HFButtonWidget butGain;
	private HFImageWidget imgPhone;
	private HFEditWidget edtNumber;
	private HFEditWidget edtValidation;
	private HFLabelWidget lblTitle;
	private HFLabelWidget lblToObtain;
	private HFLabelWidget lblTime;
	/**
	 * Value of msg.what for countdown ticks, sent by the timer task and handled only by
	 * codeHandler.
	 */
	private static final int SEND_UPDATE_CODE_RAMAIN_TIME = 0x5678;
	private static final int GET_CODE_TIMEOUT = 60;
	/**
	 * Seconds still shown on the countdown; it is reset to GET_CODE_TIMEOUT whenever a new
	 * countdown starts.
	 */
	private int mCodeTime = GET_CODE_TIMEOUT;
	/**
	 * One Timer per screen instance; onClose cancels it, and after that Timer.schedule throws, so
	 * no countdown can start once the screen is closed.
	 */
	private Timer timer = new Timer();
	private TimerTask codeTask = null;
	Handler codeHandler;
	/**
	 * Uptime in milliseconds when the last code was sent, or 0 when no countdown is active; being
	 * static, it is shared by every instance of this screen.
	 */
	private static long LastTimeend = 0;
	/**
	 * Email bound before the change, read at init and passed to reviseEmail as the old address.
	 */
	private String oldemail = "";
	private boolean isRester = false;

	@Override
	protected String getModeName() {
		return "L11.lay";
	}

	@Override
	protected boolean onInit() {
		// Read before the controls are built so the confirm request can send the current binding.
		oldemail = CldKAccountAPI.getInstance().getBindEmail();
		initParams();
		initControls();
		setOnMessageListener(new HMIOnMessageListener());

		// Created before initDatas because initDatas may start the countdown task, whose ticks are
		// dropped while codeHandler is null; Handler() binds to the creating thread's looper, so
		// widget updates leave the Timer thread.
		codeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case SEND_UPDATE_CODE_RAMAIN_TIME:
						butGain.setEnabled(false);
						butGain.setVisible(false);
						lblToObtain.setVisible(true);
						lblTime.setVisible(true);
						// The label shows the value before the decrement, so a countdown from 60
						// shows 60 down to 0 and resets on the tick that shows 0.
						lblTime.setText(mCodeTime + "秒");
						if (mCodeTime <= 0) {
							resetGetCodeTimer();
						} else {
							mCodeTime--;
						}
						break;
				}
			}
		};
		initDatas();
		return true;
	}

	public void initParams() {
		mMode = this;
	}

	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", listener);
		bindControl(WIDGET_ID_BTN_GETCODE, "btnGain", listener, true, false);
		bindControl(WIDGET_ID_BTN_CONFIRM, "btnNextStep", listener, true, false);
		bindControl(EDIT_ID_MOBILE, "edtNumber", listener);
		bindControl(EDIT_ID_VERIFYCODE, "edtValidation", listener);
		butGain = getButton(WIDGET_ID_BTN_GETCODE);
		imgPhone = getImage("imgPhone");
		// Looked up by name and may be null, which is why later uses are guarded.
		edtNumber = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtNumber");
		edtValidation = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtValidation");
		lblTitle = getLabel("lblTitle");
		lblToObtain = getLabel("lblToObtain");
		lblTime = getLabel("lblTime");
		return true;
	}

	private void initDatas() {
		CldModeUtils.setWidgetDrawable(imgPhone, 44630);
		if (null != edtNumber && null != edtValidation) {
			((EditText) edtNumber.getObject()).setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
			edtNumber.getObject().setEnabled(true);
			((EditText) edtNumber.getObject()).setHint(getString(R.string.callnavi_editmail));
			edtNumber.setInputType(InputType.TYPE_NULL);
			((EditText) edtValidation.getObject()).setHintTextColor(getResources().getColor(R.color.c_d8d8d8));
			edtValidation.getObject().setEnabled(true);
			((EditText) edtValidation.getObject()).setHint(getString(R.string.callnavi_editcode));
			edtValidation.setInputType(InputType.TYPE_CLASS_DATETIME);
			CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_MOBILE);
			CldUcenterUiUtils.setEditWightClear(getContext(), EDIT_ID_VERIFYCODE);
		}
		if (null != edtNumber && null != edtValidation) {
			((EditText) edtNumber.getObject()).addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					// Get-code is enabled only while the email field is non-empty and passes
					// checkMail, so typing a partial address disables it again.
					if (!TextUtils.isEmpty(edtNumber.getText().toString())
							&& CldCallNaviUtil.checkMail(edtNumber.getText().toString())) {
						getButton(WIDGET_ID_BTN_GETCODE).setEnabled(true);
					} else {
						getButton(WIDGET_ID_BTN_GETCODE).setEnabled(false);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			((EditText) edtValidation.getObject()).addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					// Confirm needs both fields non-empty, but this runs only on edits to the code
					// field, so clearing the email later leaves confirm as it was.
					if (!TextUtils.isEmpty(edtNumber.getText().toString())
							&& !TextUtils.isEmpty(edtValidation.getText().toString()))
						getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(true);
					else
						getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(false);

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}
		lblTitle.setText("修改绑定邮箱");
		long Timenow = SystemClock.uptimeMillis();
		// A nonzero stamp younger than 60 s means a code was sent from an earlier visit; integer
		// division gives whole seconds, e.g. 25,400 ms elapsed leaves 60 - 25 = 35 seconds.
		if (Timenow - LastTimeend < GET_CODE_TIMEOUT * 1000 && LastTimeend != 0) {
			mCodeTime = (int) (GET_CODE_TIMEOUT - (Timenow - LastTimeend) / 1000);
			butGain.setEnabled(false);
			butGain.setVisible(false);
			lblToObtain.setVisible(true);
			lblTime.setVisible(true);

			startCodeTask();
		} else {
			// No active countdown: show the get-code button, enabled only if the email field
			// already has text, and keep confirm disabled.
			if (TextUtils.isEmpty(edtNumber.getText().toString())) {
				butGain.setEnabled(false);
			} else {
				butGain.setEnabled(true);
			}
			getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(false);
			butGain.setVisible(true);
			lblToObtain.setVisible(false);
			lblTime.setVisible(false);
		}
	}

	/**
	 * Clears the static stamp too, so a reopened screen starts without a countdown, and puts the
	 * get-code label back.
	 */
	public void resetGetCodeTimer() {
		LastTimeend = 0;
		cancelCodeTask();
		mCodeTime = GET_CODE_TIMEOUT;
		if (null != butGain) {
			butGain.setEnabled(true);
			butGain.setVisible(true);
			butGain.setText("获取验证码");
		}
		lblToObtain.setVisible(false);
		lblTime.setVisible(false);
	}

	/**
	 * Safe to call repeatedly; nulling the field lets startCodeTask and resetGetCodeTimer call it
	 * unconditionally.
	 */
	public void cancelCodeTask() {
		if (null != codeTask) {
			codeTask.cancel();
			codeTask = null;
		}
	}

	/**
	 * Cancelling first keeps a single task ticking; delay 0 makes the first tick arrive at once,
	 * period 1000 ms gives one tick per second.
	 */
	public void startCodeTask() {
		cancelCodeTask();
		codeTask = new TimerTask() {
			@Override
			public void run() {
				if (null != codeHandler) {
					codeHandler.sendEmptyMessage(SEND_UPDATE_CODE_RAMAIN_TIME);
				}
			}
		};
		timer.schedule(codeTask, 0, 1000);
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// Only a back key arriving with these event type and subtype values is consumed; it drops
		// any progress dialog and leaves the screen.
		if (event.eventType == 1) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK && event.eventSubtype == 2) {
				CldProgress.cancelProgress();
				HFModesManager.returnMode();
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected boolean onClose() {
		// Stops the task, the Timer and any queued ticks so codeHandler no longer touches widgets
		// after close; LastTimeend is kept so a later visit can resume.
		cancelCodeTask();
		timer.cancel();
		if (null != codeHandler) {
			codeHandler.removeMessages(SEND_UPDATE_CODE_RAMAIN_TIME);
		}
		return super.onClose();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		/**
		 * Written on each get-code click and read by the registration callback when its result
		 * arrives, so the code request uses the field's value at that moment.
		 */
		String curmail = "";
		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
				case WIDGET_ID_BTN_BACK:
					CldProgress.cancelProgress();
					CldInputMethodHelper.hideSoftInput(getActivity());
					HFModesManager.returnMode();
					break;
				case WIDGET_ID_BTN_GETCODE:
					// Without a network connection neither request is attempted; the toast is the
					// only feedback.
					if (!CldNaviUtil.isNetConnected()) {
						CldModeUtils.showToast(R.string.common_network_abnormal);
						 break;
					 }
					if (null != edtNumber) {
						curmail = edtNumber.getText().toString().trim();
					}
					if(!CldCallNaviUtil.checkMail(curmail)) {
						CldModeUtils.showToast(R.string.callnavi_please_editmail);
						return;
					}
					// Codes go only to addresses not registered to another account; the code
					// request's outcome returns as a GET_M0DIFY_VERICODE message.
					CldKAccountAPI.getInstance()
							.isRegisterUser(curmail, new CldKAccountAPI.ICldIsRegListener() {
						@Override
						public void onResult(int i, boolean isReg, long l, String s) {
							if(!isReg) {
								CldCallNaviUtil.getModifyMailCode(curmail);
							} else {
								ToastDialog.showToast(getContext(), "该邮箱已被其他帐号绑定，请重新输入");
							}
						}
					});
					break;
				case WIDGET_ID_BTN_CONFIRM:
					if (!CldNaviUtil.isNetConnected()) {
						CldModeUtils.showToast(R.string.common_network_abnormal);
						 break;
					 }
					String curMail = "";
					String curCode = "";
					if (null != edtNumber && null != edtValidation) {
						curMail = edtNumber.getText().toString().trim();
						curCode = edtValidation.getText().toString().trim();
					}
					if(!CldCallNaviUtil.checkMail(curMail)) {
						CldModeUtils.showToast(R.string.callnavi_please_editmail);
						return;
					}
					// Empty code and codes not six characters long are rejected locally; only a
					// six-character code shows the progress dialog and sends the change, whose
					// outcome returns as a BINGMAIL message.
					if(curCode.length() == 0) {
						CldModeUtils.showToast(R.string.callnavi_editcode);
					}  else if(curCode.length() != 6) {
						CldModeUtils.showToast(R.string.callnavi_errorcode);
					}  else{
						CldProgress.showProgress(R.string.callnavi_bindmail_loading, mProgressListener);
						CldKAccountAPI.getInstance().reviseEmail(curMail, oldemail, curCode);
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Cancelling the progress dialog does nothing else; the pending request is not withdrawn.
	 */
	private CldProgress.CldProgressListener mProgressListener = new CldProgress.CldProgressListener() {

		@Override
		public void onCancel() {

		}
	};


	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {

		@Override
		public void OnHandleMessage(Context context, Message msg) {
			// Every message dismisses the progress dialog first, including ones this switch
			// ignores.
			CldProgress.cancelProgress();
			switch (msg.what) {
				case CldModeUtils.CLDMessageId.MSG_ID_BINGMAIL_SUCCESS:
					// The countdown is stopped on success, but the screen closes only if the email
					// field still holds a valid address.
					resetGetCodeTimer();
					String curMail = "";
					if (null != edtNumber) {
						curMail = edtNumber.getText().toString().trim();
					}
					if(CldCallNaviUtil.checkMail(curMail)) {
						CldModeUtils.showToast(R.string.callnavi_bindmail_modify);
						HFModesManager.returnMode();
					}
					break;
				case CldModeUtils.CLDMessageId.MSG_ID_BINGMAIL_FAIL:
					resetGetCodeTimer();
					CldModeUtils.showToast(R.string.callnavi_mail_errorcode);
					break;
				case CldModeUtils.CLDMessageId.MSG_ID_C2M_GET_M0DIFY_VERICODE_SUCCESS:
					CldModeUtils.showToast(R.string.callnavi_hassendcode);
					// A sent code stamps the time and restarts a full 60-second countdown, which
					// also hides the get-code button.
					LastTimeend = SystemClock.uptimeMillis();
					mCodeTime = GET_CODE_TIMEOUT;
					startCodeTask();
					break;
				case CldModeUtils.CLDMessageId.MSG_ID_C2M_GET_M0DIFY_VERICODE_FAILED:
					// A failure without an error code in msg.obj is ignored.
					if (msg.obj != null) {
						int errCode = (Integer) msg.obj;
						switch (errCode) {
							// 906 only shows a message and leaves any countdown running.
							case 906:

								Toast.makeText(getContext(), R.string.kaccount_vericode_timer_more, Toast.LENGTH_SHORT).show();
								break;
							// 903 is handled like a send: a retry message plus a fresh 60-second
							// countdown.
							case 903:
								CldModeUtils.showToast(R.string.callnavi_tryagain);

								LastTimeend = SystemClock.uptimeMillis();
								mCodeTime = GET_CODE_TIMEOUT;
								startCodeTask();
								break;
							case -2:
							case -1:
							case 10001:
							case 10002:
							case 10003:
							case 10004:
							case 10005:
							case 10100:
								// These codes get the network message and keep the countdown state
								// unchanged.
								Toast.makeText(getContext(), R.string.common_network_abnormal, Toast.LENGTH_SHORT).show();
								break;
							default:
								// Any other code resets the countdown so the user can request
								// again.
								CldModeUtils.showToast(R.string.callnavi_sendcode_fail);
								resetGetCodeTimer();
								break;
						}
					}
					break;
				default:
					break;
			}
		}
	}
}
