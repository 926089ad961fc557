/*
 * Popup offering add, rename and cancel for a favorite POI. onInit copies the name, address,
 * original name and coordinates from the "PoiInfo" bundle into fields. Add repackages the same
 * keys into a new bundle and opens CldModeM412. Rename posts a message and closes the popup, while
 * cancel and a tap on the dimmed background only close it.
 */
package com.belbetra.cm.ui.favorites.mode;

import android.content.Intent;
import android.os.Bundle;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;

/**
 * 功能描述：Poi收藏点点击弹框选择页<br>
 * @CldModeF7.java
 */
public class CldModeF7 extends BaseHFModeFragment {

	/**
	 * Ids bound in initControls and matched in onClick; each must be unique.
	 */
	private final int WIDGET_ID_ADD = 1;
	private final int WIDGET_ID_RENAME = 2;
	private final int WIDGET_ID_CANCEL = 3;
	private final int WIDGET_ID_IMGASHES = 4;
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
		return "F7.lay";
	}

	@Override
	protected boolean onInit() {
		// The bundle is dereferenced without a check, so callers must supply "PoiInfo"; missing
		// coordinate keys default to 0.
		bundle = getIntent().getBundleExtra("PoiInfo");
			poiname=bundle.getString("poiName");
			address=bundle.getString("address");
			OriginalName = bundle.getString("OriginalName");
			poiX=bundle.getInt("poiX", 0);
			poiy=bundle.getInt("poiY", 0);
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
		imgAshes = getImage(WIDGET_ID_IMGASHES);
		
		return true;
	}

	//按钮点击事件集合
	protected class HMIOnclickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget sender) {
			switch (sender.getId()) {
			case WIDGET_ID_ADD:
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Same keys as onInit reads, so CldModeM412 receives the data unchanged.
				bundle.putString("poiName", poiname);
				bundle.putString("address", address);
				bundle.putString("OriginalName", OriginalName);
				bundle.putInt("poiX", poiX);
				bundle.putInt("poiY", poiy);
				intent.putExtra("PoiInfo", bundle);
				intent.setClass(getContext(), CldModeM412.class);
				HFModesManager.createMode(intent);
				break;
			
			//RENAME 重命名按钮
			case WIDGET_ID_RENAME:
				// The message carries no data object; the rename request is signalled only by its
				// id.
				HFModesManager.sendMessageDelayed(null, 2238, null, null, 0L);
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_CANCEL:
				HFModesManager.returnMode();
				break;
			// A tap on the dimmed background acts like cancel.
			case WIDGET_ID_IMGASHES:
				HFModesManager.returnMode();
				break;
			}
		}
		
	}
}
