/*
 * Shows the fleets the user belongs to, from CldKDeliveryAPI.getMyGroups, as rows in an expandable
 * list that has no children. Each row shows a corp name and a mobile number, and tapping a row
 * calls that number through CldWayUtil.callphone. onInit binds the widgets and turns off pull
 * refresh, then updateListData fills the adapter and moves widgets when the rows are shorter than
 * the list area. The adapter keeps its own copy of the list, but row drawing and clicks index the
 * deligrouplist field, so the two must hold the same items in the same order.
 */
package com.belbetra.hy.ui.companystore.mode;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.hy.ui.waybill.mode.CldWayUtil;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;

import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 承接任务查看车队的界面
 */
public class CldModeF4A extends BaseHFModeFragment {
	/**
	 * Source for row text and phone numbers, read by index in getGroupData and in the group click
	 * listener.
	 */
	private List<CldSapKDeliveryParam.CldDeliGroup> deligrouplist;
	private final int WIDGET_ID_BTN_CANCEL = 1;
	private final int WIDGET_ID_BTN_ROUTE = 2;
	private final int WIDGET_ID_BTN_NAVIGATION = 3;
	private final int WIDGET_ID_IMG_IMGASHES = 4;
	private final int WIDGET_ID_SETPOINT = 5;
	private final int WIDGET_ID_ROUNDBG = 6;

	private HFExpandableListWidget commpanyLstCircum = null;
	private HMIsearchResultAdapterer commpanyAdapter = null;
	HFLayerWidget layCancel = null;
	HFLayerWidget mFootLayer = null;
	HFLayerWidget mHeadLayer = null;
	private HFBaseWidget.HFOnWidgetClickInterface listener = null;

	@Override
	protected String getModeName() {
		return "F4.lay";
	}

	@Override
	protected boolean onInit() {
		initControls();
		deligrouplist = CldKDeliveryAPI.getInstance().getMyGroups();
		updateListData(deligrouplist);
		return super.onInit();
	}

	@Override
	protected boolean initControls() {
		commpanyLstCircum = (HFExpandableListWidget) CldModeUtils
				.findWidgetByName(CldModeF4A.this, "ListBox1");
		// The list's footer and header views are cast to layers so the pull widgets inside them
		// can be looked up by name.
		View mFootView = commpanyLstCircum.getFootorView();
		View mHeadView = commpanyLstCircum
				.getHeaderView();
		mFootLayer = (HFLayerWidget) mFootView;
		mHeadLayer = (HFLayerWidget) mHeadView;
		listener = new CMOnCtrlClickListener();
		// Bound without a click listener so updateListData can fetch the label and the background
		// image by id.
		bindControl(WIDGET_ID_SETPOINT, "lblSetpoint");
		bindControl(WIDGET_ID_ROUNDBG, "imgRoundBg");
		HFLabelWidget lblSetpoint = getLabel(WIDGET_ID_SETPOINT);
		bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel", listener);
		bindControl(WIDGET_ID_IMG_IMGASHES, "imgAshes", listener);
		HFImageWidget imgPull = (HFImageWidget) mFootLayer
				.findWidgetByName("imgPull1");
		HFLabelWidget lblPull = (HFLabelWidget) mFootLayer
				.findWidgetByName("lblPull1");
		HFLabelWidget lblMiddlePull = (HFLabelWidget) mFootLayer
				.findWidgetByName("lblPull3");
		((TextView) lblSetpoint.getObject()).setGravity(Gravity.CENTER);
		lblSetpoint.setText("请联系企业管理员退出车队");
		// Pull up and pull down are both disabled and their footer indicators hidden, because the
		// list is loaded once in onInit.
		lblPull.setVisible(false);
		imgPull.setVisible(false);
		commpanyLstCircum.setPullUpEnable(false);
		commpanyLstCircum.setPullDownEnable(false);
		lblMiddlePull.setVisible(false);
		commpanyLstCircum
				.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
		return true;
	}

	int item_height = 0;

	/**
	 * The first call creates the adapter and attaches it to the list. Later calls clear the
	 * adapter's list and refill it, so the existing adapter is reused.
	 */
	private void updateListData(List<CldSapKDeliveryParam.CldDeliGroup> list) {
		if (commpanyAdapter == null) {
			commpanyAdapter = new HMIsearchResultAdapterer();
			commpanyAdapter.getList().addAll(list);
			commpanyLstCircum.setAdapter(commpanyAdapter);
		} else {
			commpanyAdapter.getList().clear();
			commpanyAdapter.getList().addAll(list);
		}
		if (commpanyAdapter.getList().size() > 0) {
			((ExpandableListView) commpanyLstCircum.getObject()).setSelection(0);
		}
		commpanyLstCircum.notifyDataChanged();
		// Each row is counted as getScaleY(100) high. Example: if that gives 100, then 3 groups
		// take 300; in a list bound 500 high, changeHeight is 200 and the label, the background
		// and the list are shifted by it. When the rows fill the bound, nothing moves.
		item_height = CldModeUtils.getScaleY(100);
		int listHeight = item_height * commpanyAdapter.getGroupCount();
		HFWidgetBound bound = commpanyLstCircum.getBound();
		int changeHeight = bound.getHeight() - listHeight;
		if (changeHeight > 0) {
			CldModeUtils.moveWidgetY(changeHeight, true, false, getLabel(WIDGET_ID_SETPOINT));
			CldModeUtils.moveWidgetY(-changeHeight, false, true, getImage(WIDGET_ID_ROUNDBG),
					commpanyLstCircum);
			CldModeUtils.moveWidgetY(changeHeight, true, false, getImage(WIDGET_ID_ROUNDBG),
					commpanyLstCircum);
		}
		CldModeUtils.setCornerListItem(0,
				(ImageView) getImage(WIDGET_ID_ROUNDBG).getObject(), false);
	}

	private class HMIsearchResultAdapterer implements
			HFExpandableListWidget.HFExpandableAdapterWidget {
		// 车队结果数据对象
		private List<Object> list = new ArrayList<Object>();

		public HMIsearchResultAdapterer() {

		}

		public List<Object> getList() {
			return list;
		}

		/**
		 * 获得列表的组数
		 * 
		 * @return 获得列表的组数
		 */
		@Override
		public int getGroupCount() {
			// One group per fleet. No group has children, so rows never expand.
			return list.size();
		}

		/**
		 * 获得组元素
		 * 
		 * @param groupIndex
		 *            组元素序号
		 * @param listItem
		 *            list块对象
		 * @return list的组块对象
		 */
		@Override
		public View getGroupData(int groupIndex, View listItem) {
			// 填充列表项中的控件
			HFLayerWidget layer = (HFLayerWidget) listItem;
			HFButtonWidget btnRoute1 = (HFButtonWidget) CldModeUtils
					.findWidgetByName(layer, "btnRoute1");
			HFImageWidget imgLocation1 = (HFImageWidget) CldModeUtils
					.findWidgetByName(layer, "imgLocation1");
			HFLabelWidget lblName1 = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblName1");
			HFLabelWidget lblDistance = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblDistance");
			HFLabelWidget lblDistance2 = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblDistance2");
			HFLabelWidget lblKM = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblKM");
			// The route button, location icon, second distance label and KM label are hidden, so
			// the row shows only the name and the mobile number. The passed-in layer is refilled
			// and returned.
			btnRoute1.setVisible(false);
			lblDistance2.setVisible(false);
			btnRoute1.setVisible(false);
			imgLocation1.setVisible(false);
			lblName1.setText(deligrouplist.get(groupIndex).corpName);
			lblDistance.setText(deligrouplist.get(groupIndex).mobile);
			lblKM.setVisible(false);
			return layer;
		}

		/**
		 * 获得某一组元素的子元素个数
		 * 
		 * @param groupIndex
		 *            组索引
		 * @return 某一组元素的子元素个数
		 */
		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		/**
		 * 获得子元素
		 * 
		 * @param groupIndex
		 *            组索引
		 * @param childIndex
		 *            子元素索引
		 * @param listItem
		 *            子元素区块对象
		 * @return 子元素区块对象
		 */
		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return listItem;
		}

	}

	protected class HMIPlaceListGroupClickListener implements
			HFExpandableListWidget.HFOnListGroupClickInterface {

		@Override
		public void OnClick(HFBaseWidget parent, HFLayerWidget sender,
				int groupPosition) {
			// Taps call the mobile number of the fleet at the tapped position.
			String mobileNum = deligrouplist.get(groupPosition).mobile;
			CldWayUtil.callphone(mobileNum);
		}
	}

	private class CMOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			// Both the cancel button and the shaded image close the screen.
			case WIDGET_ID_BTN_CANCEL:
			case WIDGET_ID_IMG_IMGASHES:
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean onReEnter() {
		return super.onReEnter();
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		boolean bResult = false;
		// Handles only a back key with event type 1 and subtype 2, going back to the previous
		// mode. All other events go to super.
		if (event.eventType == 1 && event.eventSubtype == 2) {
			HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
			if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
				HFModesManager.returnMode();
				bResult = true;
				return bResult;
			}
		}
		return super.onMessageProc(event);

	}
}
