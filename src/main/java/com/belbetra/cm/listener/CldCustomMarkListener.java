/*
 * Turns taps on map overlays into mode-manager messages when a tapped overlay is the start,
 * destination or pass-through marker from CldMapSurround; other overlays are ignored.
 */
package com.belbetra.cm.listener;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.listener.IOverlayListener;

import java.util.ArrayList;

public class CldCustomMarkListener implements IOverlayListener{

	@Override
	public void onClick(ArrayList<Overlay> list) {
		// Every overlay in the list is checked, so a tap that hits several markers sends one
		// message per match.
		for(Overlay marker : list){
			if(marker.equals(CldMapSurround.getStartMarker())){
				CldLog.i("CO", "start");
				HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_MAPMARK_CLICK_START, null, null);
			}else if(marker.equals(CldMapSurround.getDestinationMarker())){
				CldLog.i("CO", "dest");
				HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_MAPMARK_CLICK_DESTINATION, null, null);
			}else if(marker.equals(CldMapSurround.getPassMarker())) {
				CldLog.i("CO", "pass");
				HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_MAPMARK_CLICK_PASS, null, null);
			}
		}
	}

	/**
	 * Dragging a marker has no effect here.
	 */
	@Override
	public void onDrag(Overlay arg0) {
	}

}
