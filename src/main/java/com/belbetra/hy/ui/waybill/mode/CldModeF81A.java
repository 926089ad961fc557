/*
 * Photo-source chooser that reports the user's choice back to its caller as an activity result and
 * then closes. The take, select and cancel buttons and the imgAshes image get fixed ids and share
 * one click listener. Take returns result code 1, select returns 2, and cancel or a tap on
 * imgAshes returns 3, each with an empty Intent. The lblStars label is hidden only when the caller
 * passes "Frommode" equal to "Y18".
 */
package com.belbetra.hy.ui.waybill.mode;

import android.content.Intent;
import android.text.TextUtils;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModeActivity;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.log.CldLog;

public class CldModeF81A extends HFModeActivity {
	private HFImageWidget imgAshes;
	private HFLabelWidget lblStars;
	private final int WIDGET_ID_BTN_TAKEPHOTO = 1;// 拍照
	private final int WIDGET_ID_BTN_SELECTPHOTO = 2;// 选择照片；
	private final int WIDGET_ID_BTN_CANCEL = 3;// 取消
	private final int WIDGET_ID_LAY_IMAGEASHES = 4;
	private final int WIGET_ID_LBSTAR = 5;
	private final int RESULT_PHOTO_TAKE = 1;
	private final int RESULT_PHOTO_PICK = 2;
	private final int RESULT_PHOTO_CANCEL = 3;
	public String photoPath = null;
	public String paramsPath = CldNaviCtx.getAppParamFilePath();
	private String frommode="";

	protected String getModeName() {
		return "F81.lay";
	}

	protected boolean onInit() {
		Intent intent = getIntent();
		if (getIntent() != null) {
			// Read before initControls runs, because that method decides lblStars visibility from
			// it; a missing extra gives null, which the TextUtils.isEmpty check treats as not Y18.
			frommode = intent.getStringExtra("Frommode");
		}
		initControls();
		// Fixed location for the photo: the app parameter directory followed by "/addphoto1.jpg",
		// set after initControls has run.
		photoPath = paramsPath + "/" + "addphoto1.jpg";
		CldLog.d("F81", photoPath.toString());

		return super.onInit();
	}

	protected boolean initControls() {
		HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
		HFButtonWidget btnTaking = (HFButtonWidget) findWidgetByName("btnTaking");
		HFButtonWidget btnSelect = (HFButtonWidget) findWidgetByName("btnSelect");
		HFButtonWidget btnCancel = (HFButtonWidget) findWidgetByName("btnCancel");
		HFImageWidget imgAshes = (HFImageWidget) findWidgetByName("imgAshes");
		HFLabelWidget lblStars=(HFLabelWidget)findWidgetByName("lblStars");
		// The ids set here are the values the shared listener switches on, so each one must match
		// a case label.
		btnTaking.setId(WIDGET_ID_BTN_TAKEPHOTO);
		btnSelect.setId(WIDGET_ID_BTN_SELECTPHOTO);
		btnCancel.setId(WIDGET_ID_BTN_CANCEL);
		imgAshes.setId(WIDGET_ID_LAY_IMAGEASHES);
		btnTaking.setOnClickListener(mListener);
		btnSelect.setOnClickListener(mListener);
		btnCancel.setOnClickListener(mListener);
		imgAshes.setOnClickListener(mListener);
		HFImageWidget widget = (HFImageWidget) findWidgetByName("imgAshes");
		HFLabelWidget lblStar=(HFLabelWidget)findWidgetByName("lblStars");
		if(!TextUtils.isEmpty(frommode)&&frommode.equals("Y18")){
			lblStar.setVisible(false);
		}else{
			lblStar.setVisible(true);
		}
		return true;
	}

	protected boolean initLayers() {

		return false;
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		public void onClick(HFBaseWidget widget) {
			Intent intent = new Intent();
			switch (widget.getId()) {
			case WIDGET_ID_BTN_TAKEPHOTO:

				setResult(RESULT_PHOTO_TAKE, intent);
				finish();
				break;

			case WIDGET_ID_BTN_SELECTPHOTO:
				setResult(RESULT_PHOTO_PICK, intent);
				finish();
				break;
			case WIDGET_ID_BTN_CANCEL:
				setResult(RESULT_PHOTO_CANCEL, intent);
				finish();
				break;
			// Tapping the backdrop image returns the same result as the cancel button.
			case WIDGET_ID_LAY_IMAGEASHES:
				setResult(RESULT_PHOTO_CANCEL, intent);
				finish();
				break;
			}
		}
	}

	/**
	 * Ignores the requested animations and always passes -1 for both, so every transition call on
	 * this activity uses the same fixed arguments.
	 */
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		super.overridePendingTransition(-1, -1);

	}
}
