/*
 * Lets the user review and edit a Weibo share, then post it. On init it binds the publish and
 * cancel buttons and the edit field, then fills the image and text from the shared static
 * CldShareUtil.cldShareBean. Publishing trims the text and writes it back into that same bean. It
 * then shows a progress dialog and initializes the Weibo API and access token; only on
 * authorization success does it upload. A successful upload closes the mode, while a failure
 * leaves it open. The cancel button and a back-key release both hide the soft keyboard and return
 * from the mode.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.share.CldShareBean;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.share.CldWBManager;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;

import hmi.packages.HPWidgetEvent;

public class CldModeS33 extends BaseHFModeFragment {

	/**
	 * These IDs are passed to bindControl and matched again in HMIOnCtrlClickListener.onClick, so
	 * they must stay distinct for the switch to tell senders apart.
	 */
	private final int WIDGET_ID_BTN_CONFIRM = 1;
	private final int WIDGET_ID_BTN_CANCEL = 2;
	private final int EDIT_ID_SINA = 3;
	
	private HFEditWidget edtWidget;
	
	private CldShareBean shareBean;
	private HFImageWidget mImage_qr;
	/*****************************************public*Fun********************************************/
	@Override
	protected String getModeName() {
        return "S33.lay";
    }

    @Override
    protected boolean onInit() {
    	initControls();
    	initDatas();
    	return true;
    }

    @Override
    protected boolean initLayers() {
    	return false;
    }

    @Override
    protected boolean initControls() {
    	HMIOnCtrlClickListener click = new HMIOnCtrlClickListener();
    	bindControl(WIDGET_ID_BTN_CONFIRM, "btnPublish", click);
    	bindControl(WIDGET_ID_BTN_CANCEL, "btnLeft", click);
    	bindControl(EDIT_ID_SINA, "edtText", click);
    	boolean isVertival = CldModeUtils.isPortraitScreen();
		// In landscape, "btnRight" is bound to the cancel ID as well, so both the left and right
		// buttons dismiss the screen.
		if (!isVertival) {
			bindControl(WIDGET_ID_BTN_CANCEL, "btnRight", click);
			CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");
		}
    	// Looked up by the ID assigned in bindControl above, so it must come after that call;
    	// later code still guards against it being null.
    	edtWidget = (HFEditWidget) findWidgetById(EDIT_ID_SINA);
    	// The QR image is hidden, and the share bitmap is shown in the "imgLocation" widget
    	// instead.
    	getImage("imgQuickmark").setVisible(false);
    	mImage_qr = getImage("imgLocation");
    	setOnMessageListener(new HMIOnMessageListener());
    	return true;
    }
    
    private void initDatas() {
		// The static bean is read by reference, so the text set in checkMsg2Weibo changes the same
		// object. When it is null, the image and text keep their layout defaults.
		shareBean = CldShareUtil.cldShareBean;
		if (shareBean != null) {
			ImageView img = (ImageView) mImage_qr.getObject();
			if (shareBean.getBmp() != null) img.setImageBitmap(shareBean.getBmp());
			// The watcher is attached only when there is initial text, so the confirm button
			// tracks the field only in that case.
			if (!TextUtils.isEmpty(shareBean.getText()) && edtWidget != null) {
				edtWidget.setText(shareBean.getText());
				EditText mEditText = (EditText) edtWidget.getObject();
				mEditText.setSingleLine(false);
				mEditText.setGravity(Gravity.LEFT);
				mEditText.addTextChangedListener(new SinaEditWatcher());
			}
		}
	}
    
    /**
     * 发送微博
     */
    private void checkMsg2Weibo() {
    	if (edtWidget != null) {
    		// Text is trimmed, so whitespace-only input counts as empty: it shows a toast and
    		// returns before any progress dialog appears.
    		String text = edtWidget.getText().toString().trim();
        	CldLog.p("sendMsg2Weibo----" + text);
        	if (TextUtils.isEmpty(text)) {
        		CldModeUtils.showToast("输入内容为空");
        		return;
        	} else if (shareBean != null) {
        		shareBean.setText(text);
        		CldShareUtil.cldShareBean = shareBean;
        	}
    	}
    	// The cancel listener does nothing; the dialog closes only through cancelProgress in the
    	// auth-failure or upload callbacks.
    	CldProgress.showProgress("正在发送", new CldProgress.CldProgressListener() {
			@Override
			public void onCancel() {
				
			}
		});
    	// The API is initialized before the token request, and sendMsg2Weibo runs only from the
    	// token callback's onSuccess.
    	CldWBManager.getInstance().initWeiboShareAPI();
    	CldWBManager.getInstance().initAccessToken(getContext(), new CldWBManager.WeiboAuthCallback() {
			@Override
			public void onSuccess() {
				sendMsg2Weibo();
			}
			@Override
			public void onFailed() {
				CldProgress.cancelProgress();
			}
		});
    }
    
    private void sendMsg2Weibo() {
		// On upload failure the progress dialog closes but the mode stays open, keeping the edited
		// text for another attempt.
		CldWBManager.getInstance().sendQuickMessage2Weibo(shareBean, new CldWBManager.UploadWeiboCallback() {
			@Override
			public void onUploadSuccess() {
				CldProgress.cancelProgress();
				CldModeUtils.showToast(R.string.share_success);
				HFModesManager.returnMode();
			}

			@Override
			public void onUploadFailed() {
				CldProgress.cancelProgress();
				CldModeUtils.showToast(R.string.share_failed);
			}
		});
    }
    
    /*************************************子类*Class********************************************/
  	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
  		@Override
  		public void OnHandleMessage(Context context, Message msg) {
  			int msgId = msg.what;
  		}
  	}

    class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			// Senders whose ID matches neither case, such as the edit field, fall through with no
			// action.
			switch(sender.getId()){
			case WIDGET_ID_BTN_CANCEL:
				CldInputMethodHelper.hideSoftInput(getActivity());
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_CONFIRM:
				// 发送到微博
				checkMsg2Weibo();
				break;
			}
		}
		
	}
    
    class SinaEditWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String content = s.toString();
			// This checks only for emptiness, without trimming. For example, "  " enables the
			// button, but checkMsg2Weibo then rejects it with the empty-content toast.
			boolean isBtnClickable = false;
			if (!TextUtils.isEmpty(content)) {
				isBtnClickable = true;
			}

			getButton(WIDGET_ID_BTN_CONFIRM).setEnabled(isBtnClickable);
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}

	}
    
    /*****************************************public*Fun********************************************/
    @Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		
		// key event: back key released
		if (event.eventType == 1){
			// Other event types and other keys fall through to the superclass handler.
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK
					&& event.eventSubtype == 2) {
				
				CldInputMethodHelper.hideSoftInput(getActivity());
				HFModesManager.returnMode();
				
				// Returning true consumes the back release, so the superclass never sees it.
				return true;
				
			}
		}
		
		return super.onMessageProc(event);
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CldLog.p("onActivityResult---");
		// Every activity result is handed to CldWBManager's authorization handler before the
		// default fragment handling runs.
		CldWBManager.getInstance().authorizeCallBack(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
