package com.belbetra.cm.ui.navi.displayer;

/**
 * Project hooks a displayer calls while it builds and redraws the guidance panels.
 */
public interface CldGuideDisplayPluginListener {
	public void initlayers(CldGuideDisplayer displayer);

	public void initControls(CldGuideDisplayer displayer);

	public void updateGuideUI(CldGuideDisplayer displayer);

	/** turnID 1 comes from a guidance update, 2 from a redraw of the turn panel. */
	public void drawGuide(CldGuideDisplayer displayer, int turnID);
}
