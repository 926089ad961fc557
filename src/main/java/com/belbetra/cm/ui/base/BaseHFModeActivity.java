/*
 * Base for HF mode screens: it records page and session statistics on init, keeps the screen on
 * while resumed when the m2 setting is set, and wraps widget and layer lookups. Missed lookups are
 * logged and toasted only in test builds; layer lookups and the typed getters then fall back to
 * BaseHFEmptyObject placeholders, while findWidgetByName and findWidgetById still return null.
 * bindControl and bindLayer look up through the superclass, assign a new id, visibility and
 * listener, and silently skip names that are empty or absent.
 */
package com.belbetra.cm.ui.base;

import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.util.SmartBarUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;

public abstract class BaseHFModeActivity extends HFModeActivity {

	/**
	 * 返回模式名字(唯一), 由子类覆盖
	 * 
	 * @return
	 */
	@Override
	protected String getModeName() {
		// The default null is what onInit passes to CldNvStatistics.enterPage; subclasses return
		// their unique mode name.
		return null;
	}

	/**
	 * 控件点击事件监听
	 */
	private HFBaseWidget.HFOnWidgetClickInterface mListener = null;

	@Override
	protected boolean onInit() {
		SmartBarUtils.hide(getWindow().getDecorView());
		// Statistics are recorded before super.onInit, so they happen even if the base init
		// returns false.
		CldNvStatistics.enterPage(getModeName());
		CldNvStatistics.sessionAction(getName());
		return super.onInit();
	}

	/**
	 * M2是否锁屏
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (CldSetting.getBoolean("m2_is_checked")) {
			// The flag is cleared in onPause under the same setting, so the screen is kept on only
			// while this mode is resumed.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		}
		CldNvStatistics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (CldSetting.getBoolean("m2_is_checked")) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		CldNvStatistics.onPause(this);
	}

	@Override
	public HFLayerWidget findLayerByName(String layerName) {
		// An empty name returns null without any log; only a non-empty name that misses gets the
		// placeholder.
		if (TextUtils.isEmpty(layerName)) {
			return null;
		}
		HFLayerWidget layer = super.findLayerByName(layerName);
		if (layer == null) {
			// Other builds skip the log and toast and fall back silently.
			if (CldNaviUtil.isTestVerson()) {
				String strText = "findLayerByName resource error: "
						+ layerName;
				CldLog.e(strText);
				Toast.makeText(CldNaviCtx.getAppContext(), strText, Toast.LENGTH_SHORT)
						.show();
			}
			layer = BaseHFEmptyObject.getEmptyLayerWidget();
		}
		return layer;
	}

	@Override
	public HFLayerWidget findLayerById(int layerId) {
		// Ids have no empty check; any miss yields the shared empty layer.
		HFLayerWidget layer = super.findLayerById(layerId);
		if (layer == null) {
			if (CldNaviUtil.isTestVerson()) {
				String strText = "findLayerById resource error, id: " + layerId;
				CldLog.e(strText);
				Toast.makeText(CldNaviCtx.getAppContext(), strText, Toast.LENGTH_SHORT)
						.show();
			}
			layer = BaseHFEmptyObject.getEmptyLayerWidget();
		}
		return layer;
	}

	@Override
	public HFBaseWidget findWidgetByName(String widgetName) {
		if (TextUtils.isEmpty(widgetName)) {
			return null;
		}
		// No placeholder here: a miss returns null, and the typed getters below substitute one.
		HFBaseWidget widget = super.findWidgetByName(widgetName);
		if (widget == null) {
			if (CldNaviUtil.isTestVerson()) {
				String strText = "findWidgetByName resource error: "
						+ widgetName;
				CldLog.e(strText);
				Toast.makeText(CldNaviCtx.getAppContext(), strText, Toast.LENGTH_SHORT)
						.show();
			}
		}
		return widget;
	}

	@Override
	public HFBaseWidget findWidgetById(int widgetId) {
		HFBaseWidget widget = super.findWidgetById(widgetId);
		if (widget == null) {
			if (CldNaviUtil.isTestVerson()) {
				String strText = "findWidgetById resource error, id: "
						+ widgetId;
				CldLog.e(strText);
				Toast.makeText(CldNaviCtx.getAppContext(), strText, Toast.LENGTH_SHORT)
						.show();
			}
		}
		return widget;
	}

	/**
	 * 获取Image对象
	 * 
	 * @param widgetName
	 * @return
	 */
	public HFImageWidget getImage(String widgetName) {
		// A found widget of another class makes this cast throw ClassCastException; only null,
		// from a miss or an empty name, becomes the placeholder.
		HFImageWidget image = (HFImageWidget) findWidgetByName(widgetName);
		if (image == null) {
			image = BaseHFEmptyObject.getEmptyImageWidget();
		}
		return image;
	}

	/**
	 * 获取Image对象
	 * 
	 * @param id
	 * @return
	 */
	public HFImageWidget getImage(int id) {
		// Same fallback as the name version, keyed by id.
		HFImageWidget image = (HFImageWidget) findWidgetById(id);
		if (image == null) {
			image = BaseHFEmptyObject.getEmptyImageWidget();
		}
		return image;
	}

	/**
	 * 获取ImageList对象
	 * 
	 * @param widgetName
	 * @return
	 */
	public HFImageListWidget getImageList(String widgetName) {
		HFImageListWidget image = (HFImageListWidget) findWidgetByName(widgetName);
		if (image == null) {
			image = BaseHFEmptyObject.getEmptyImageListWidget();
		}
		return image;
	}

	/**
	 * 获取ImageList对象
	 * 
	 * @param id
	 * @return
	 */
	public HFImageListWidget getImageList(int id) {
		HFImageListWidget image = (HFImageListWidget) findWidgetById(id);
		if (image == null) {
			image = BaseHFEmptyObject.getEmptyImageListWidget();
		}
		return image;
	}

	/**
	 * 获取Button对象
	 * 
	 * @param widgetName
	 * @return
	 */
	public HFButtonWidget getButton(String widgetName) {
		HFButtonWidget button = (HFButtonWidget) findWidgetByName(widgetName);
		if (button == null) {
			button = BaseHFEmptyObject.getEmptyButtonWidget();
		}
		return button;
	}

	/**
	 * 获取Button对象
	 * 
	 * @param id
	 * @return
	 */
	public HFButtonWidget getButton(int id) {
		HFButtonWidget button = (HFButtonWidget) findWidgetById(id);
		if (button == null) {
			button = BaseHFEmptyObject.getEmptyButtonWidget();
		}
		return button;
	}

	/**
	 * 获取Label对象
	 * 
	 * @param widgetName
	 * @return
	 */
	public HFLabelWidget getLabel(String widgetName) {
		HFLabelWidget label = (HFLabelWidget) findWidgetByName(widgetName);
		if (label == null) {
			label = BaseHFEmptyObject.getEmptyLabelWidget();
		}
		return label;
	}

	/**
	 * 获取Label对象
	 * 
	 * @param id
	 * @return
	 */
	public HFLabelWidget getLabel(int id) {
		HFLabelWidget label = (HFLabelWidget) findWidgetById(id);
		if (label == null) {
			label = BaseHFEmptyObject.getEmptyLabelWidget();
		}
		return label;
	}

	/**
	 * 获取HFLayerWidget对象
	 * 
	 * @param widgetName
	 * @return
	 */
	public HFLayerWidget getLayer(String widgetName) {
		// Unlike the widget getters, an empty name still gives null here, since findLayerByName
		// returns null before any fallback.
		return findLayerByName(widgetName);
	}

	/**
	 * 获取HFLayerWidget对象
	 * 
	 * @param id
	 * @return
	 */
	public HFLayerWidget getLayer(int id) {
		return findLayerById(id);
	}

	/**
	 * 绑定资源文件中的ID到控件，并设置是否可见，是否可用
	 * 
	 * @param newId
	 *            ID值
	 * @param widgetName
	 *            控件名称
	 * @param listener
	 *            点击监听
	 */
	protected void bindControl(int newId, String widgetName,
			HFBaseWidget.HFOnWidgetClickInterface listener, boolean isVisible,
			boolean isEnable) {
		if (TextUtils.isEmpty(widgetName)) {
			return;
		}
		// Looks up through the superclass and does its own test-build log, so a miss logs once and
		// returns without touching any widget.
		HFBaseWidget widget = super.findWidgetByName(widgetName);
		if (widget == null) {
			if (CldNaviUtil.isTestVerson()) {
				String strText = "findWidgetByName resource error: "
						+ widgetName;
				CldLog.e(strText);
				Toast.makeText(CldNaviCtx.getAppContext(), strText, Toast.LENGTH_SHORT)
						.show();
			}
			return;
		}
		widget.setId(newId);
		widget.setVisible(isVisible);
		widget.setEnabled(isEnable);
		// A null listener leaves any listener already set on the widget in place.
		if (listener != null) {
			widget.setOnClickListener(listener);
		}

	}

	/**
	 * 同bindControl, 默认可见
	 * 
	 * @param newId
	 * @param widgetName
	 * @param listener
	 */
	protected void bindControl(int newId, String widgetName,
			HFBaseWidget.HFOnWidgetClickInterface listener) {
		bindControl(newId, widgetName, listener, true, true);
	}

	/**
	 * 同bindControl, 默认可见, 使用setListener设置监听
	 * 
	 * @param newId
	 * @param widgetName
	 */
	protected void bindControl(int newId, String widgetName) {
		// Reads mListener at call time, so setListener must run before this overload; otherwise
		// null is passed and no listener is attached.
		bindControl(newId, widgetName, mListener, true, true);
	}

	/**
	 * 设置点击监听
	 * 
	 * @param listener
	 */
	protected void setListener(HFBaseWidget.HFOnWidgetClickInterface listener) {
		// Affects only later bindControl(int, String) calls; widgets already bound keep their
		// listener.
		mListener = listener;
	}

	/**
	 * 绑定资源文件中的ID到HFLayerWidget
	 * 
	 * @param newId
	 *            ID值
	 * @param widgetName
	 *            资源文件中的layer控件名称
	 */
	protected void bindLayer(int newId, String widgetName, boolean isVisible) {
		if (TextUtils.isEmpty(widgetName)) {
			return;
		}
		// The superclass lookup yields null on a miss and returns, instead of the overridden
		// method's shared empty layer, whose id and visibility would otherwise change for every
		// caller.
		HFLayerWidget widget = super.findLayerByName(widgetName);
		if (widget == null) {
			if (CldNaviUtil.isTestVerson()) {
				String strText = "findLayerByName resource error: "
						+ widgetName;
				CldLog.e(strText);
				Toast.makeText(CldNaviCtx.getAppContext(), strText, Toast.LENGTH_SHORT)
						.show();
			}
			return;
		}
		widget.setWidgetId(newId);
		// Hidden layers use INVISIBLE, which keeps their layout space, not GONE.
		widget.setVisibility(isVisible ? View.VISIBLE
				: View.INVISIBLE);
	}
}
