/*
 * Holds one lazily created placeholder widget per HF widget type, built on the application context
 * with empty storage objects; BaseHFModeActivity returns these when a lookup misses so callers can
 * call methods without null checks. The instances are static and shared, so state any caller sets
 * on one is seen by every later caller that gets the same placeholder.
 */
package com.belbetra.cm.ui.base;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFWidgetStorage;

import com.belbetra.cm.frame.CldNaviCtx;

/**
 * 提供EmptyWidget, 用以减少空指针判断
 */
public class BaseHFEmptyObject {
	/**
	 * Each stays null until its getter first runs, then lives as long as the class.
	 */
	private static HFLayerWidget mEmptyLayerWidget = null;
	private static HFImageWidget mEmptyImageWidget = null;
	private static HFImageListWidget mEmptyImageListWidget = null;
	private static HFButtonWidget mEmptyButtonWidget = null;
	private static HFLabelWidget mEmptyLabelWidget = null;

	/**
	 * EmptyLayer对象
	 */
	static HFLayerWidget getEmptyLayerWidget() {
		if (mEmptyLayerWidget == null) {
			mEmptyLayerWidget = new HFLayerWidget(CldNaviCtx.getAppContext());
		}
		return mEmptyLayerWidget;
	}

	/**
	 * EmptyImage对象
	 */
	static HFImageWidget getEmptyImageWidget() {
		if (mEmptyImageWidget == null) {
			// A fresh empty storage object gives the widget no content of its own; the other
			// getters follow the same pattern.
			HFWidgetStorage.HFImageStorage obj = new HFWidgetStorage.HFImageStorage();
			mEmptyImageWidget = new HFImageWidget(CldNaviCtx.getAppContext(),
					obj);
		}
		return mEmptyImageWidget;
	}

	/**
	 * EmptyImageList对象
	 */
	static HFImageListWidget getEmptyImageListWidget() {
		if (mEmptyImageListWidget == null) {
			HFWidgetStorage.HFImageListStorage obj = new HFWidgetStorage.HFImageListStorage();
			mEmptyImageListWidget = new HFImageListWidget(
					CldNaviCtx.getAppContext(), obj);
		}
		return mEmptyImageListWidget;
	}

	/**
	 * EmptyButton对象
	 */
	static HFButtonWidget getEmptyButtonWidget() {
		if (mEmptyButtonWidget == null) {
			HFWidgetStorage.HFButtonStorage obj = new HFWidgetStorage.HFButtonStorage();
			mEmptyButtonWidget = new HFButtonWidget(CldNaviCtx.getAppContext(),
					obj);
		}
		return mEmptyButtonWidget;
	}

	/**
	 * EmptyLabel对象
	 */
	static HFLabelWidget getEmptyLabelWidget() {
		if (mEmptyLabelWidget == null) {
			HFWidgetStorage.HFLabelStorage obj = new HFWidgetStorage.HFLabelStorage();
			mEmptyLabelWidget = new HFLabelWidget(CldNaviCtx.getAppContext(),
					obj);
		}
		return mEmptyLabelWidget;
	}
}
