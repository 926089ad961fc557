/*
 * Popup offering add, rename, delete and cancel for a point picked on the map. Unlike CldModeF7,
 * onInit reads no bundle and only binds the controls. Each action button posts its own message id
 * with no delay and no data, then closes the popup. Cancel and a tap on the dimmed background only
 * close it.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.os.Bundle;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;

/**
 * 功能描述：地图点触发Poi点选择页<br>
 * @ CldModeF71.java
 */
public class CldModeF71 extends BaseHFModeFragment {

	/**
	 * Ids bound in initControls and matched in onClick; each must be unique.
	 */
	private final int WIDGET_ID_ADD = 1;
	private final int WIDGET_ID_RENAME = 2;
	private final int WIDGET_ID_CANCEL = 3;
	private final int WIDGET_ID_IMGASHES = 4;
	private final int WIDGET_ID_DELETE = 5;
	private HMIOnclickListener mClickListener = new HMIOnclickListener();
	private HFImageWidget imgAshes;
	private Bundle bundle = new Bundle();
	
	private String poiname = "";  //用于显示Poi详情的名称
	private String address = "";    //用于显示Poi详情的地址
	private String OriginalName = "";
	private int poiX = 0;//搜索点的经度
	private int poiy = 0;//搜索点的维度
	@Override
	protected String getModeName() {
		return "F71.lay";
	}

	@Override
	protected boolean onInit() {
		initControls();
		return super.onInit();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	@Override
	protected boolean initControls() {
		//新增按钮
		this.bindControl(WIDGET_ID_ADD, "btnAdd", mClickListener);
		//重命名按钮
		this.bindControl(WIDGET_ID_RENAME, "btnRename", mClickListener);
		//取消按钮
		this.bindControl(WIDGET_ID_CANCEL, "btnCancel", mClickListener);
		//灰色layer
		this.bindControl(WIDGET_ID_IMGASHES, "imgAshes", mClickListener);
		//删除
		this.bindControl(WIDGET_ID_DELETE, "btnDelete", mClickListener);
		imgAshes = getImage(WIDGET_ID_IMGASHES);
		
		return true;
	}

	//按钮点击事件集合
	protected class HMIOnclickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_ADD:
				// Only the message id tells the receiver which action was chosen, since no object
				// is attached.
				HFModesManager.sendMessageDelayed(null, 2235, null, null, 0L);
				HFModesManager.returnMode();
				break;
			
			//RENAME 重命名按钮
			case WIDGET_ID_RENAME:
				HFModesManager.sendMessageDelayed(null, 2236, null, null, 0L);
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_CANCEL:
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_IMGASHES:
				// A tap on the dimmed background acts like cancel.
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_DELETE:
				HFModesManager.sendMessageDelayed(null, 2237, null, null, 0L);
				HFModesManager.returnMode();
				break;
			}
		}
		
	}
}
