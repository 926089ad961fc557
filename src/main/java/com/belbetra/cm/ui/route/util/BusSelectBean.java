package com.belbetra.cm.ui.route.util;

/**
 * Whether one row of the transfer list shows its intermediate stations.
 */
public class BusSelectBean {
	private boolean isSelected;

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
