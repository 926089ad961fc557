/*
 * Adds an optional search area to suggestion searches; the bounds stay null unless a caller sets
 * them.
 */
package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.search.suggest.SuggestSearchOption;

/**
 * Suggest检索参数，可带范围
 */
public class CldSuggestSearchOption extends SuggestSearchOption {
	public LatLngBounds latLngBounds;
}
