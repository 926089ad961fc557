/*
 * Selection screen for either a payment method or a return reason, chosen by the "type" extra: "1"
 * shows the payment layer layCollection, and any other non-empty value shows layCollection1. The
 * labels passed as "costname" and "returnname" preselect the matching buttons. Each button click
 * puts its label under "pay" or "return" in a result Intent, sets result code 1001 or 1002, and
 * finishes. Tapping imgAshes sends an empty label for whichever kind the type selects.
 */
package com.belbetra.hy.ui.waybill.mode;

import android.content.Intent;
import android.text.TextUtils;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;

public class CldModeY20 extends HFModeActivity {
	private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
	private HFButtonWidget btnToAvoid;
	private HFButtonWidget btnChoose1;
	private HFButtonWidget btnChoose11;
	private HFButtonWidget btnChoose31;
	private HFButtonWidget btnChoose2;
	private HFButtonWidget btnChoose21;
	private HFButtonWidget btnChoose3;
	private HFButtonWidget btnToAvoid1;
	//静态值
	private static final int WIDGET_ID_BTN_BACK = 1;
	private static final int WIDGET_ID_IMGASHES = 2;
	private static final int WIDGET_ID_MONEY = 3;
	private static final int WIDGET_ID_BILL = 4;
	private static final int WIDGET_ID_CARD = 5;
	private static final int WIDGET_ID_WHITENOTE = 6;
	private static final int WIDGET_ID_CUSTRESEAN = 7;
	private static final int WIDGET_ID_TAKEREASON = 8;
	private static final int WIDGET_ID_GOODS = 9;
	private static final int WIDGET_ID_CHANGEDATE = 10;
	private HFLayerWidget layCollection;//付款信息
	private HFLayerWidget layCollection1;//回单
	/**
	 * Passed to setResult as the result code, so the caller can tell a payment answer (1001) from
	 * a return-reason answer (1002).
	 */
	private final int REQUEST_PAY = 1001;
	private final int REQUEST_RETURN = 1002;



	private String type;
	private String paytypename;
	private String returnytprname;

	protected String getModeName() {
		return "Y20.lay";
	}

	/**
	 * initDatas must run first because initLayers reads type. refreshDatas must follow
	 * initControls because isSelectBtn writes to the button fields that initControls assigns.
	 */
	protected boolean onInit() {
		initDatas();
		initLayers();
		initControls();
		refreshDatas();
		return super.onInit();
	}

	/**
	 * Ids 2 to 10 let the one shared listener tell the nine widgets apart by getId().
	 */
	protected boolean initControls() {
		HFImageWidget imgAshes = (HFImageWidget) findWidgetByName("imgAshes");
		btnToAvoid = (HFButtonWidget) findWidgetByName("btnToAvoid");
		btnChoose2 = (HFButtonWidget) findWidgetByName("btnChoose2");
		btnChoose1 = (HFButtonWidget) findWidgetByName("btnChoose1");
		btnChoose3 = (HFButtonWidget) findWidgetByName("btnChoose3");
		btnToAvoid1 = (HFButtonWidget) findWidgetByName("btnToAvoid1");
		btnChoose21 = (HFButtonWidget) findWidgetByName("btnChoose21");
		btnChoose11 = (HFButtonWidget) findWidgetByName("btnChoose11");
		btnChoose31 = (HFButtonWidget) findWidgetByName("btnChoose31");

		//设定事件ID
		imgAshes.setId(WIDGET_ID_IMGASHES);
		btnToAvoid.setId(WIDGET_ID_MONEY);
		btnChoose2.setId(WIDGET_ID_BILL);
		btnChoose1.setId(WIDGET_ID_CARD);
		btnChoose3.setId(WIDGET_ID_WHITENOTE);
		btnToAvoid1.setId(WIDGET_ID_CUSTRESEAN);
		btnChoose21.setId(WIDGET_ID_TAKEREASON);
		btnChoose11.setId(WIDGET_ID_GOODS);
		btnChoose31.setId(WIDGET_ID_CHANGEDATE);

		//设定按钮接口
		imgAshes.setOnClickListener(mClickListener);
		btnToAvoid.setOnClickListener(mClickListener);
		btnChoose2.setOnClickListener(mClickListener);
		btnChoose1.setOnClickListener(mClickListener);
		btnChoose3.setOnClickListener(mClickListener);
		btnToAvoid1.setOnClickListener(mClickListener);
		btnChoose21.setOnClickListener(mClickListener);
		btnChoose11.setOnClickListener(mClickListener);
		btnChoose31.setOnClickListener(mClickListener);
		refreshDatas();
		return true;
	}

	private void initDatas() {
		Intent intent = getIntent();
		if(intent != null){
			type = intent.getStringExtra("type");
			paytypename = intent.getStringExtra("costname");
			returnytprname = intent.getStringExtra("returnname");
		}
	}

	private void refreshDatas() {
		isSelectBtn(paytypename);
		isSelectBtn(returnytprname);
	}

	protected boolean initLayers() {
		layCollection = findLayerByName("layCollection");
		layCollection1 = findLayerByName("layCollection1");
		// An empty or missing type leaves both layers at their layout defaults.
		if(!TextUtils.isEmpty(type)){
			if(type.equals("1")){
				layCollection.setVisible(true);
				layCollection1.setVisible(false);
			}else{
				layCollection.setVisible(false);
				layCollection1.setVisible(true);
			}
		}

		return true;
	}

	/**
	 * Each non-empty call sets all eight buttons, selecting only the one whose label equals str
	 * and clearing the rest; an empty or null str changes nothing. Because refreshDatas calls it
	 * twice, the return label wins: with costname "现金" and returnname "客户原因", the first call
	 * selects btnToAvoid, and the second clears it and selects btnToAvoid1.
	 */
	private void isSelectBtn(String str){
		if(!TextUtils.isEmpty(str)){
			if(str.equals("现金")){
				btnToAvoid.setSelected(true);
			}else{
				btnToAvoid.setSelected(false);
			}
			if(str.equals("票据")){
				btnChoose2.setSelected(true);
			}else{
				btnChoose2.setSelected(false);
			}
			if(str.equals("刷卡")){
				btnChoose1.setSelected(true);
			}else{
				btnChoose1.setSelected(false);
			}
			if(str.equals("欠单")){
				btnChoose3.setSelected(true);
			}else{
				btnChoose3.setSelected(false);
			}
			if(str.equals("客户原因")){
				btnToAvoid1.setSelected(true);
			}else{
				btnToAvoid1.setSelected(false);
			}
			if(str.equals("运输原因")){
				btnChoose21.setSelected(true);
			}else{
				btnChoose21.setSelected(false);
			}
			if(str.equals("配货原因")){
				btnChoose11.setSelected(true);
			}else{
				btnChoose11.setSelected(false);
			}
			if(str.equals("改期配送")){
				btnChoose31.setSelected(true);
			}else{
				btnChoose31.setSelected(false);
			}
		}
	}

	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface{
		public void onClick(HFBaseWidget sender) {			
			Intent intent = new Intent();
			switch (sender.getId()) {
			// Clearing action: an empty string is returned under the key that matches the current
			// type.
			case WIDGET_ID_IMGASHES:
				if(type.equals("1")){
					intent.putExtra("pay", "");
					setResult(REQUEST_PAY, intent);
				}else{
					intent.putExtra("return", "");
					setResult(REQUEST_RETURN, intent);
				}
				break;
			case WIDGET_ID_MONEY:
				intent.putExtra("pay", "现金");
				setResult(REQUEST_PAY, intent);
				break;
			case WIDGET_ID_BILL:
				intent.putExtra("pay", "票据");
				setResult(REQUEST_PAY, intent);
				break;
			case WIDGET_ID_CARD:
				intent.putExtra("pay", "刷卡");
				setResult(REQUEST_PAY, intent);
				break;
			case WIDGET_ID_WHITENOTE:
				intent.putExtra("pay", "欠单");
				setResult(REQUEST_PAY, intent);
				break;	
			case WIDGET_ID_CUSTRESEAN:
				intent.putExtra("return", "客户原因");
				setResult(REQUEST_RETURN, intent);
				break;
			case WIDGET_ID_TAKEREASON:
				intent.putExtra("return", "运输原因");
				setResult(REQUEST_RETURN, intent);
				break;
			case WIDGET_ID_GOODS:
				intent.putExtra("return", "配货原因");
				setResult(REQUEST_RETURN, intent);
				break;
			case WIDGET_ID_CHANGEDATE:
				intent.putExtra("return", "改期配送");
				setResult(REQUEST_RETURN, intent);
				break;
			}
			// Runs after the switch, so a click on any registered widget closes the screen; an id
			// outside the cases finishes without a result being set here.
			finish();
		}

	}

}
