/*
 * Shows the screen for a failed licence check and lays out the reason text and two pictures to fit
 * the reason's length. initDatas reads the licence info and its reason from the account API.
 * initControls binds the two buttons and gives the picture list a one-row adapter. When the list
 * asks for that row, the adapter reads the shared reason field, sizes the reason label, stacks the
 * images under it and stretches the background. Return clears the "messagebox" setting flag and
 * goes back; submit opens mode Y11 with an extra that marks the failure case.
 */
package com.belbetra.cm.ui.ucenter.mode;

import android.content.Intent;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.account.bean.CldLicenceInfo;
import com.belbetra.setting.CldSetting;

/**
 * 认证失败
 */
public class CldModeY12 extends BaseHFModeFragment {
	
	/**
	 * Widget ids assigned through bindControl and matched in the click listener's switch.
	 */
	private final int BTN_ID_RETURN = 1;
	private final int BTN_ID_SUBMIT = 2;
	
	/**
	 * 认证失败
	 */
	public static final String KEY_USER_CERTIFY_FAILURE = "certifyfiluer";
	/**
	 * Reason-length step for sizing the label: lengths up to 29, 58 and 87 give one, two and three
	 * text lines.
	 */
	private final static int NUMBERS = 29 ;
	private HFUserStartFailureClickListener listener = new HFUserStartFailureClickListener();
	private HFExpandableListWidget listPicture;
	private HFImageWidget img1, imgPicture1, imgPicture2;
	private HFLabelWidget lblAuditnotthrough, reasonLbl;
	private CldLicenceInfo licenceInfo;
	private HFWidgetBound boundImgPicture1 , boundImgPicture2, boundLbl;
	private String reason;
	
	@Override
	protected String getModeName() {
		return "Y12";
	}
	
	@Override
	protected boolean onInit() {
		// initDatas runs first, so reason is set before the adapter lays out its row.
		initDatas();
		initControls();
		initLayers();
		refreshDatas();
		return false;
	}
	
	private void refreshDatas() {
		
	}
	
	private void initDatas() {
		licenceInfo = CldKAccountAPI.getInstance().getUserInfoDetail().getLicenceInfo();
		reason = licenceInfo.reason;
		
	}

	@Override
	protected boolean initControls() {
		setListener(listener);
		bindControl(BTN_ID_RETURN, "btnLeft");
		bindControl(BTN_ID_SUBMIT, "btnSubmit");
		listPicture = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstPicture");
		// The adapter reports one group and no children, so the list shows just the single
		// laid-out row.
		listPicture.setAdapter(new CertifyFailureGroupAdapter());
		return true;
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
	
	protected class HFUserStartFailureClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			int nWidgetId = widget.getId();
			switch (nWidgetId) {
			case BTN_ID_RETURN:
				// The flag is cleared only when it currently holds "messagebox"; the screen
				// returns either way.
				if (CldSetting.getString("messagebox").equals("messagebox")) {
						CldSetting.put("messagebox",
								"");
				}
				HFModesManager.returnMode();
				break;
				
			case BTN_ID_SUBMIT:
				Intent intent = new Intent();
				intent.setClass(HFModesManager.getCurrentContext(), CldModeY11.class);
				// Key and value are the same constant, so Y11 can tell it was opened from this
				// failure screen.
				intent.putExtra(KEY_USER_CERTIFY_FAILURE, KEY_USER_CERTIFY_FAILURE);
				HFModesManager.createMode(intent, 0x01);
				break;
			default:
				break;
			}
		}
	}
	
	private class CertifyFailureGroupAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getChildCount(int groupPosition) {
			return 0;
		}

		@Override
		public View getChildData(int groupPosition, int childPosition, View convertView) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		private HFImageWidget imgBg;
		@Override
		public View getGroupData(int groupPosition, View convertView) {
			HFLayerWidget layer = (HFLayerWidget) convertView;
			imgBg = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgBg");
			img1 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "img1");
			imgPicture1 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgPicture1");
			imgPicture2 = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgPicture2");
			
			int bg_height = imgBg.getBound().getHeight();	//原始bg高
			// Vertical gap between the two pictures as laid out, measured before their tops are
			// moved so it can be kept.
			int t_imgPicture2 = imgPicture2.getBound().getTop() - imgPicture1.getBound().getTop() - imgPicture1.getBound().getHeight();
			
			reasonLbl = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lbl5");
			boundLbl = reasonLbl.getBound();
			int m_height = boundLbl.getHeight();
			
			// Height of one extra text line, taken as the width of a single character at scaled
			// size 26.
			int t_height = CldModeUtils.getStringWidth(getContext(), "小", CldModeUtils.getScaleY(26), 0);
			
			// Example: a 40-character reason is over 29 and within 58, so the label grows by one
			// line height. Reasons over 87 characters match no branch and keep the original
			// height.
			if (reason.length() <= NUMBERS) {
				boundLbl.setHeight(m_height);
			}else if(reason.length() > NUMBERS && reason.length() <= NUMBERS * 2) {
				boundLbl.setHeight(m_height + t_height);
			}else if(reason.length() > NUMBERS * 2 && reason.length() <= NUMBERS * 3) {
				boundLbl.setHeight(m_height + t_height * 2);
			}
			// The label goes directly below img1, and the pictures below are placed from its final
			// height.
			boundLbl.setTop(img1.getBound().getTop() + img1.getBound().getHeight());
			reasonLbl.setBound(boundLbl);
			reasonLbl.setText(reason);

			lblAuditnotthrough = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblAuditnotthrough");
			
			boundImgPicture1 = imgPicture1.getBound();
			// First picture sits right under the resized label.
			boundImgPicture1.setTop(img1.getBound().getTop() + img1.getBound().getHeight() + reasonLbl.getBound().getHeight());
			imgPicture1.setBound(boundImgPicture1);
			
			boundImgPicture2 = imgPicture2.getBound();
			// Second picture follows the first, separated by the gap measured earlier.
			boundImgPicture2.setTop(img1.getBound().getTop() + img1.getBound().getHeight() + reasonLbl.getBound().getHeight() + imgPicture1.getBound().getHeight() + t_imgPicture2);
			imgPicture2.setBound(boundImgPicture2);
			
			// The background grows by three times the label's final height on top of its original
			// height.
			imgBg.getBound().setHeight(reasonLbl.getBound().getHeight() * 3 + bg_height);
			
			return convertView;
		}
	}
}
