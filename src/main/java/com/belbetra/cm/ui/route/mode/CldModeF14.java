/*
 * Shows an enlarged junction image over the guidance map and leaves this mode when the image or
 * its close controls are tapped, or five seconds after the mode resumes. onInit marks the
 * image-road guide as seen and reads an optional top/left position from the intent. It binds the
 * layer and controls, switches map rendering on, and then moves the close controls and help layer
 * to that position. One Handler message drives the timeout: onResume re-arms it and onPause
 * cancels it, so the countdown runs only while the mode is active.
 */
package com.belbetra.cm.ui.route.mode;

import android.os.Handler;
import android.os.Message;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.guide.GuideSharePreUtils;
import com.belbetra.nv.map.CldMapController;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPGLRenderer;

/**
 * 地图引导模块-J型路口放大图
 * 
 */
public class CldModeF14 extends BaseHFModeFragment {
    public static final String FUNCTION_TOP = "top";
    public static final String FUNCTION_LEFT = "left";
    
    private static final int FINISH_MODE = 1;
    
    private final int WIDGET_ID_IMG_ASHE = 1;
    private final int WIDGET_ID_BTN_CLOSE = 2;
    private final int WIDGET_ID_IMG_CLOSE = 3;
    private final int WIDGET_ID_LAY_HELP = 4;
    private final int WIDGET_ID_IMG_HELP = 5;
    private int top, left;
    
    /**
     * One listener handles clicks from every bound control; initControls installs it before the
     * bindings.
     */
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();

    @Override
    protected String getModeName() {
        return "F14.lay";
    }

    @Override
    protected boolean onInit() {
		GuideSharePreUtils.setGuide(GuideSharePreUtils.GuideType.IMG_ROAD, true);
		
        // Both extras default to 0 when absent, and that makes updateControlsPosition do nothing.
        top = getIntent().getIntExtra(FUNCTION_TOP, 0);
        left = getIntent().getIntExtra(FUNCTION_LEFT, 0);
        
        // The layer and controls must be bound before updateControlsPosition, because it looks
        // them up by id and by name.
        initLayers();
        initControls();
        HPMapAPI.setContainMapView(HFModesManager.getCurrentMode().isModeContainMapView());
        HPGLRenderer.setMapGLRenderer(true);
        HPGLRenderer.setMapUpdateEnable(true);
        
        updateControlsPosition();
        return super.onInit();
    }
    
    @Override
    public void onResume() {
        resetSendMessage();
        super.onResume();
    }

	/**
	 * 位置微调
	 */
	private void updateControlsPosition() {
		// Skips the move when either coordinate is 0, so a caller must pass both values to get any
		// move.
		if (top == 0 || left == 0) {
			return;
		}
		
		//TODO 关闭按钮的微调 为图标坐标微调与应用的全局微调
		HFButtonWidget closeButton = getButton(WIDGET_ID_BTN_CLOSE);
		HFWidgetBound mBound =  closeButton.getBound();
		// The offsets come from the close button, and adding them back puts the button exactly at
		// (left, top). Example: left 300 with a button left of 280 gives 20, so the button lands
		// at 300 and the image and help layer also shift 20, keeping their place relative to the
		// button.
		int horMoveLength = left - mBound.getLeft();
		int verMoveLength = top - mBound.getTop();
		
		mBound.setTop(mBound.getTop() + verMoveLength);
		mBound.setLeft(mBound.getLeft() + horMoveLength);
		closeButton.setBound(mBound);
		
		HFImageListWidget closeImage = this.getImageList("imgClose");
		mBound =  closeImage.getBound();
		mBound.setTop(mBound.getTop() + verMoveLength);
		mBound.setLeft(mBound.getLeft() + horMoveLength);
		closeImage.setBound(mBound);
		

		//TODO直接整体移动
		HFLayerWidget layPopUp = this.getLayer(WIDGET_ID_LAY_HELP);
		mBound =  layPopUp.getBound();
		mBound.setTop(mBound.getTop() + verMoveLength);
		mBound.setLeft(mBound.getLeft() + horMoveLength);
		layPopUp.setBound(mBound);
		
	}
    
    @Override
    protected boolean onClose() {
        // Asks the map controller to update the map as this mode closes.
        CldMapController.getInstatnce().updateMap(true);
        return super.onClose();
    }
    
    
    
	@Override
	protected boolean initControls() {
	    setListener(mClickListener);
	    bindControl(WIDGET_ID_IMG_ASHE, "imgAshes");
	    bindControl(WIDGET_ID_BTN_CLOSE, "btnClose");
	    bindControl(WIDGET_ID_IMG_CLOSE, "imgClose");
		return false;
	}

	@Override
	protected boolean initLayers() {
	    bindLayer(WIDGET_ID_LAY_HELP, "layHelp", true);
	    return false;
	}

	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget bw) {
			switch (bw.getId()) {
			case WIDGET_ID_IMG_ASHE:
			case WIDGET_ID_BTN_CLOSE:
			case WIDGET_ID_IMG_CLOSE:
			    HFModesManager.returnMode();
				break;
			default:
				break;
			}
		}
	}

	@Override
    public void onPause() {
	    mF14Handler.removeMessages(FINISH_MODE);
        super.onPause();
    }
	
	protected void resetSendMessage() {
	    mF14Handler.removeMessages(FINISH_MODE);
	    // Removing first keeps at most one timeout pending, so each resume restarts the 5000 ms
	    // countdown instead of stacking returns.
	    mF14Handler.sendEmptyMessageDelayed(FINISH_MODE, 5 * 1000);
	}
	
    Handler mF14Handler = new Handler() {
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
            case FINISH_MODE:
                // Leaves this mode when the timeout message arrives; any other message id is
                // ignored.
                HFModesManager.returnMode();
                break;
            default:
                break;
            }
	        super.handleMessage(msg);
	    };
	};
}
