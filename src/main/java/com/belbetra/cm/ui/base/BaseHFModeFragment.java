/*
 * Base class for mode fragments. It wraps the parent's widget and layer lookups so that a missing
 * resource is logged and toasted when CldNaviUtil.isTestVerson() is true. Typed getters and layer
 * lookups then replace the missing object with an empty placeholder from BaseHFEmptyObject, so
 * callers can chain setter calls without null checks. Lifecycle overrides hide the smart bar on
 * init, report page entry and session actions to CldNvStatistics, and set keep-screen-on while
 * resumed when the "m2_is_checked" setting is true. Subclasses implement initLayers and
 * initControls, and tie ids to named widgets through bindControl and bindLayer, with a shared
 * default click listener set by setListener.
 */
package com.belbetra.cm.ui.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.util.SmartBarUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.setting.CldSetting;

/**
 * 模式 Fragment 基类，测试版本中可提示资源错误
 * 
 */
abstract public class BaseHFModeFragment extends HFModeFragment {
    
    /**
     * Null unless a subclass overrides it. The value is passed to CldNvStatistics.enterPage in
     * both onInit and onReEnter.
     */
    @Override
    protected String getModeName() {
        return null;
    }
    
    protected abstract boolean initLayers();
    
    protected abstract boolean initControls();
    
    /**
     * Default click listener used by the two-argument bindControl. While it is null, widgets bound
     * that way get no click listener.
     */
    private HFOnWidgetClickInterface mListener = null;

    /**
     * getActivity() is dereferenced here, so this relies on the fragment being attached when init
     * runs. The smart bar is hidden before the parent init.
     */
    @Override
    protected boolean onInit() {
        SmartBarUtils.hide(getActivity().getWindow().getDecorView());
        CldNvStatistics.enterPage(getModeName());
        CldNvStatistics.sessionAction(getName());
        return super.onInit();
    }

    /**
     * Reports page entry and session action again on re-entry, like onInit but without hiding the
     * smart bar.
     */
    @Override
    protected boolean onReEnter() {
        CldNvStatistics.enterPage(getModeName());
        CldNvStatistics.sessionAction(getName());
        return super.onReEnter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set on resume and cleared on pause under the same setting check, so
        // keep-screen-on lasts only while this fragment is in the foreground.
        if(CldSetting.getBoolean("m2_is_checked")) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        CldNvStatistics.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        if(CldSetting.getBoolean("m2_is_checked")) {
            getActivity().getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        CldNvStatistics.onPause(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * A null or empty name returns null without calling the parent or reporting. A non-empty name
     * that the parent cannot resolve gets the empty layer placeholder instead of null.
     */
    @Override
    public HFLayerWidget findLayerByName(String wdiget_name) {
        HFLayerWidget layer = null;
        if (!TextUtils.isEmpty(wdiget_name)) {
            layer = super.findLayerByName(wdiget_name);
            if (layer == null) {
                if (CldNaviUtil.isTestVerson()) {
                    String tips = "findLayerByName resource error: " + wdiget_name;
                    CldLog.e(tips);
                    toast(tips);
                }
                layer = BaseHFEmptyObject.getEmptyLayerWidget();
            }
        }
        return layer;
    }

    /**
     * Every id reaches the parent lookup, since there is no empty-name guard here. A miss is
     * reported in test builds and replaced by the empty layer placeholder.
     */
    @Override
    public HFLayerWidget findLayerById(int wdiget_id) {
        HFLayerWidget layer = super.findLayerById(wdiget_id);
        if (layer == null) {
            if (CldNaviUtil.isTestVerson()) {
                String tips = "findLayerById resource error, id: " + wdiget_id;
                CldLog.e(tips);
                toast(tips);
            }
            layer = BaseHFEmptyObject.getEmptyLayerWidget();
        }
        return layer;
    }
    
    /**
     * A miss is reported but null is still returned, leaving substitution to the typed getters
     * such as getImage and getButton. An empty name returns null with no report.
     */
    @Override
    public HFBaseWidget findWidgetByName(String wdiget_name) {
        HFBaseWidget widget = null;
        if (!TextUtils.isEmpty(wdiget_name)) {
            widget = super.findWidgetByName(wdiget_name);
            if (widget == null) {
                if (CldNaviUtil.isTestVerson()) {
                    String tips = "findWidgetByName resource error: " + wdiget_name;
                    CldLog.e(tips);
                    toast(tips);
                }
            }
        }
        return widget;
    }

    @Override
    public HFBaseWidget findWidgetById(int wdiget_id) {
        HFBaseWidget widget = super.findWidgetById(wdiget_id);
        if (widget == null) {
            if (CldNaviUtil.isTestVerson()) {
                String tips = "findWidgetById resource error, id: " + wdiget_id;
                CldLog.e(tips);
                toast(tips);
            }
        }
        return widget;
    }
    
    /**
     * Casts the result to the requested type; a null casts without error. A null result becomes an
     * empty image widget. Example: getImage("x") with no widget named x logs and toasts in a test
     * build, then returns the placeholder, not null.
     */
    public HFImageWidget getImage(String name) {
        HFImageWidget widget = (HFImageWidget) findWidgetByName(name);
        if (widget == null) {
            widget = BaseHFEmptyObject.getEmptyImageWidget();
        }
        return widget;
    }
    
    public HFImageWidget getImage(int id) {
        HFImageWidget widget = (HFImageWidget) findWidgetById(id);
        if (widget == null) {
            widget = BaseHFEmptyObject.getEmptyImageWidget();
        }
        return widget;
    }
    
    public HFImageListWidget getImageList(String name) {
        HFImageListWidget widget = (HFImageListWidget) findWidgetByName(name);
        if (widget == null) {
            widget = BaseHFEmptyObject.getEmptyImageListWidget();
        }
        return widget;
    }
    
    public HFImageListWidget getImageList(int id) {
        HFImageListWidget widget = (HFImageListWidget) findWidgetById(id);
        if (widget == null) {
            widget = BaseHFEmptyObject.getEmptyImageListWidget();
        }
        return widget;
    }
    
    public HFButtonWidget getButton(String name) {
        HFButtonWidget widget = (HFButtonWidget) findWidgetByName(name);
        if (widget == null) {
            widget = BaseHFEmptyObject.getEmptyButtonWidget();
        }
        return widget;
    }
    
    public HFButtonWidget getButton(int id) {
        HFButtonWidget widget = (HFButtonWidget) findWidgetById(id);
        if (widget == null) {
            widget = BaseHFEmptyObject.getEmptyButtonWidget();
        }
        return widget;
    }
    
    public HFLabelWidget getLabel(String name) {
        HFLabelWidget widget = (HFLabelWidget) findWidgetByName(name);
        if (widget == null) {
            widget = BaseHFEmptyObject.getEmptyLabelWidget();
        }
        return widget;
    }
    
    public HFLabelWidget getLabel(int id) {
        HFLabelWidget widget = (HFLabelWidget) findWidgetById(id);
        if (widget == null) {
            widget = BaseHFEmptyObject.getEmptyLabelWidget();
        }
        return widget;
    }
    
    /**
     * Delegates to the overridden layer finders. A missing layer therefore comes back as the
     * placeholder, except for an empty name, which gives null.
     */
    public HFLayerWidget getLayer(String name) {
        return findLayerByName(name);
    }
    
    public HFLayerWidget getLayer(int id) {
        return findLayerById(id);
    }
    
    /**
     * 将控件ID与控件名称绑定，并设置其监听事件
     * 
     * @param widgetId
     * @param widgetName
     * @param listener
     */
    protected void bindControl(int widgetId, String widgetName,
            HFOnWidgetClickInterface listener, boolean bVisible, boolean bEnable) {
        // Calls super.findWidgetByName directly, so a miss is reported once here rather than also
        // by the override. A found widget takes the given id, visibility and enabled state. It
        // keeps its current click listener when listener is null.
        if (!TextUtils.isEmpty(widgetName)) {
            HFBaseWidget widget = super.findWidgetByName(widgetName);
            if (widget == null) {
                if (CldNaviUtil.isTestVerson()) {
                    String tips = "findWidgetByName resource error: " + widgetName;
                    CldLog.e(tips);
                    toast(tips);
                }
            } else {
                widget.setId(widgetId);
                widget.setVisible(bVisible);
                widget.setEnabled(bEnable);
                if (listener != null) {
                    widget.setOnClickListener(listener);
                }
            }
        }
    }

    /**
     * 将控件ID与控件名称绑定，并设置其监听事件
     * 
     * @param widgetId
     * @param widgetName
     * @param listener
     */
    protected void bindControl(int widgetId, String widgetName,
            HFOnWidgetClickInterface listener) {
        // Binds the widget as visible and enabled.
        bindControl(widgetId, widgetName, listener, true, true);
    }

    protected void bindControl(int widgetId, String widgetName) {
        // Uses mListener, so setListener must run before these binds for the widgets to get a
        // click listener.
        bindControl(widgetId, widgetName, mListener, true, true);
    }

    protected void setListener(HFOnWidgetClickInterface listener) {
        mListener = listener;
    }

    public HFOnWidgetClickInterface getWidgetClickListener() {
        return mListener;
    }

    /**
     * 将图层ID与图层名称绑定
     * 
     * @param layerId
     * @param layerName
     * @param bVisible
     */
    protected void bindLayer(int layerId, String layerName, boolean bVisible) {
        // Uses the same direct parent lookup as bindControl. A found layer takes the id and is
        // either VISIBLE or INVISIBLE, so a hidden layer keeps its layout space rather than being
        // GONE.
        if (!TextUtils.isEmpty(layerName)) {
            HFLayerWidget layer = super.findLayerByName(layerName);
            if (layer == null) {
                if (CldNaviUtil.isTestVerson()) {
                    String tips = "findLayerByName resource error: " + layerName;
                    CldLog.e(tips);
                    toast(tips);
                }
            } else {
                layer.setWidgetId(layerId);
                layer.setVisibility(bVisible?View.VISIBLE:View.INVISIBLE);
            }
        }
    }
    
    /**
     * Shows the text only when HFModesManager's context is an Activity, posting to that activity's
     * UI thread so a lookup from any thread can toast. The toast itself is built with the
     * application context from CldNaviCtx.
     */
    private void toast(final String strText) {
        Context context = HFModesManager.getContext();
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CldNaviCtx.getAppContext(), strText, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    
}
