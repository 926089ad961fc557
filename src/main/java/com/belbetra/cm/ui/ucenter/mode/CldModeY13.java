/*
 * Shows the verified licence holder's details with the licence and plate numbers partly masked.
 * onInit runs initDatas, then initControls, then refreshDatas. That order matters: refreshDatas
 * writes the masked values into labels that initControls looks up. Return clears the "messagebox"
 * setting flag and goes back, and submit opens mode Y11.
 */
package com.belbetra.cm.ui.ucenter.mode;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.more.CldMoreUtil;
import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.account.bean.CldLicenceInfo;
import com.belbetra.setting.CldSetting;

/**
 * 认证成功
 *
 */
public class CldModeY13 extends BaseHFModeFragment {  

	private final int BTN_ID_RETURN = 1;
	private final int BTN_ID_SUBMIT = 2;
	private final int IMG_ID_START = 3;
	
	private HFUserStartSuccessClickListener listener = new HFUserStartSuccessClickListener();
	private HFImageWidget imgStar;
	private HFImageWidget imgHeadPortrait;
	private HFLabelWidget lblName,lblDrivinglicense,lblPlatenumbers,lblBodyStyle;
	private String  licenceName,licenceNum,vehicleNum,vehicleType;
	private CldLicenceInfo licenceInfo;
	@Override
	protected String getModeName() {
		return "Y13"; 
	}
	
	@Override
	protected boolean onInit() {
		initDatas();
		initControls();
		initLayers();
		refreshDatas();
		return super.onInit();
	}
	
	private void refreshDatas() {
		CldMoreUtil.setUserPic(false, imgHeadPortrait);
		lblName.setText(licenceName);
		lblDrivinglicense.setText(licenceNum);
		lblPlatenumbers.setText(vehicleNum);
		lblBodyStyle.setText(vehicleType);
	}

	private void initDatas() {
		licenceInfo = CldKAccountAPI.getInstance().getUserInfoDetail().getLicenceInfo();
		// With no licence info the four strings stay null and the labels get no values.
		if (licenceInfo != null) {
			licenceName = licenceInfo.licenceName;
			// Tag 1 keeps one leading character of the licence number and tag 2 keeps two of the
			// plate number.
			licenceNum = dealLicenceNum(licenceInfo.licenceNum, 1);
			vehicleNum = dealLicenceNum(licenceInfo.vehicleNum, 2);
			vehicleType = licenceInfo.vehicleType;
		}
	}
	
	/**
	 * 
	 * @param iTag  1 是驾照号， 2 车牌号
	 */
	private String dealLicenceNum(String str, int iTag) {
		String str1 = "";
		String str2 = "";
		String str3 = "";
		// Example: "AB12345" with tag 2 gives "AB" + "****" + "5" = "AB****5"; replaceAll with "."
		// replaces every character. If a substring throws, the parts set so far are kept. So "AB"
		// with tag 2 returns "AB", and a one-character string with tag 2 returns "".
		try {
			str1 = str.substring(0, iTag);
			str2 = str.substring(iTag, str.length() - 1).replaceAll(".", "*");
			str3 = str.substring(str.length() - 1, str.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		str1 =  str1 + str2 + str3;
		return str1;
	}

	@Override 
	protected boolean initControls() {
		setListener(listener);
		bindControl(BTN_ID_RETURN, "btnLeft");
		bindControl(BTN_ID_SUBMIT, "btnSubmit");
		bindControl(IMG_ID_START, "imgStar");
		imgStar = getImage(IMG_ID_START);
		imgHeadPortrait = (HFImageWidget) findWidgetByName("imgHeadPortrait");
		lblName = (HFLabelWidget) findWidgetByName("lblName1");
		lblDrivinglicense = (HFLabelWidget) findWidgetByName("lblDrivinglicense2");
		lblPlatenumbers = (HFLabelWidget) findWidgetByName("lblPlatenumbers1"); 
		lblBodyStyle = (HFLabelWidget) findWidgetByName("lblBodyStyle1");
		HFWidgetBound imgStar_bound = imgStar.getBound();
		// The star image is moved 12 units left and 5 units up from its layout position.
		int left = imgStar_bound.getLeft() - 12;
		int top = imgStar_bound.getTop() - 5;
		imgStar_bound.setTop(top);
		imgStar_bound.setLeft(left);
		imgStar.setBound(imgStar_bound);
		return true;
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
	
	protected class HFUserStartSuccessClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			int nWidgetId = widget.getId();
			switch (nWidgetId) {
			case BTN_ID_RETURN:
				if (CldSetting.getString("messagebox").equals("messagebox")) {
						CldSetting.put("messagebox",
								"");
				}
				HFModesManager.returnMode();
				break;
				
			case BTN_ID_SUBMIT:
				// Unlike the failure screen, Y11 is opened without the failure extra.
				HFModesManager.createMode(CldModeY11.class);
				break;
			default:
				break;
			}
		}
	}
}
