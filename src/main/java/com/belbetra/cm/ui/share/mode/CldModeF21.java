/*
 * Shows a confirmation dialog that invites a phone contact to become a K friend. initIntent reads
 * the title, phone, SMS content and button texts from the intent, and initDatas puts them on the
 * labels and buttons. The share button checks the phone number, closes the dialog and opens the
 * system SMS screen with the content. Cancel only closes the dialog.
 */
package com.belbetra.cm.ui.share.mode;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.share.CldShareKUtil;
import com.belbetra.cm.util.share.CldShareUtil;

public class CldModeF21 extends BaseHFModeFragment {
	String SMS_SEND_ACTIOIN = "SENT_SMS_ACTION";
	String SMS_DELIVERED_ACTION = "DELIVERED_SMS_ACTION";
	private final int SMS_REQUESTCODE = 110;
	private HFButtonWidget btnShare;
	private HFButtonWidget btnCancel;
	private HFLabelWidget lblShare;
	private HFLabelWidget lblName2;
	private HFLabelWidget lblPrompt;
	private final int WIDGET_ID_BTN_SHARE = 1;
	private final int WIDGET_ID_BTN_CANCEL = 2;
	private String title;
	private String phone;
	private String content;
	private String confirm;
	private String cancel;

	@Override
	protected String getModeName() {
		return "F21.lay";
	}

	@Override
	protected boolean onInit() {
		initIntent();
		initControls();
		initDatas();
		return super.onInit();
	}

	private void initIntent() {
		Intent intent = getIntent();
		// Without an intent every field stays null.
		if (intent != null) {
			title = intent.getStringExtra("title");
			phone = intent.getStringExtra("phone");
			content = intent.getStringExtra("content");
			confirm = intent.getStringExtra("confirm");
			cancel = intent.getStringExtra("cancel");
		}
	}

	@Override
	protected boolean onClose() {
		return super.onClose();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener listener = new HMIOnCtrlClickListener();
		CldModeUtils.initControl(WIDGET_ID_BTN_SHARE, this, "btnShare", listener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_CANCEL, this, "btnCancel", listener, true, true);
		btnShare = getButton(WIDGET_ID_BTN_SHARE);
		btnCancel = getButton(WIDGET_ID_BTN_CANCEL);
		lblShare = getLabel("lblShare");
		lblName2 = getLabel("lblName2");
		lblPrompt = getLabel("lblPrompt");
		return true;
	}

	private void initDatas() {
		// The contact title is preferred, and the raw phone number is shown when the title is null
		// or empty.
		if (!TextUtils.isEmpty(title)) {
			lblShare.setText("邀请  " + title + " 成为K友？");
		} else {
			lblShare.setText("邀请  " + phone + " 成为K友？");
		}
		btnShare.setText(confirm);
		btnCancel.setText(cancel);
		HFImageWidget imgAshes = getImage("imgAshes");
		ImageView mImageView = (ImageView) imgAshes.getObject();
		// 拦截背景的触摸事件
		mImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
	}

	class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			int id = sender.getId();
			if (id == WIDGET_ID_BTN_SHARE) {
				// An invalid number leaves the dialog open and sends nothing.
				if (CldShareKUtil.checkPhoneNum(phone)) {
					// The dialog is closed before the system SMS screen is opened.
					HFModesManager.returnMode();
					CldShareUtil.sendSystemSMS(phone, content);

				}
			} else if (id == WIDGET_ID_BTN_CANCEL) {  // 取消
				HFModesManager.returnMode();
			}
		}
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

}
