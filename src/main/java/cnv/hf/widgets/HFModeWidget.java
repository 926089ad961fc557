/*
 * Sets out what a screen offers its widgets: building layers from layout storage, finding widgets
 * and layers, putting layers on or off the display, messaging, scaling, orientation and moving
 * between screens. Widgets reach the screen through their view's context. HFRadioButtonWidget
 * reports each checked button through setRadioButton. HFViewPagerWidget builds each page with
 * createLayerWidgets(int).
 */
package cnv.hf.widgets;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;

/**
 * A screen of the app: an HFModeActivity, or an HFModeFragment shown inside the map activity.
 */
public interface HFModeWidget {

	HFModeLoader getModeLoader();

	void closeModeLoader(HFModeLoader modeLoader);

	HFLayerWidget createLayerWidgets(HFModeLoader modeLoader, HFWidgetStorage.HFLayerStorage data);

	HFLayerWidget createLayerWidgets(HFModeLoader modeLoader, int layerId);

	/**
	 * HFViewPagerWidget calls getName() on the result without a null check, and treats a null or
	 * empty name as meaning no layer has that id. Implementations must return a layer, not null,
	 * for an unknown id.
	 */
	HFLayerWidget createLayerWidgets(int layerId);

	HFLayerWidget createLayerWidgets(int layerId, boolean closeLoader);

	void loadLayerWidgets();

	HFBaseWidget findWidgetById(int widgetId);

	HFBaseWidget findWidgetByName(String widgetName);

	HFBaseWidget findWidgetByObject(Object obj);

	HFLayerWidget getLayerByIndex(int index);

	HFLayerWidget findLayerById(int layerId);

	HFLayerWidget findLayerByName(String layerName);

	void switchLayerWidget(String srcLayerName, String destLayerName);

	void addLayerWidget(HFLayerWidget layer);

	void removeLayerWidget(HFLayerWidget layer);

	int getLayerWidgetIndex(String name);

	int getLayerWidgetIndexFromDisplay(String name);

	void addLayerWidget2Display(HFLayerWidget layer);

	void addLayerWidget2Display(HFLayerWidget layer, int index);

	void addLayerWidget2Display(String layerName);

	void addLayerWidget2Display(int layerIndex);

	void removeLayerWidgetFromDisplay(String layerName);

	void removeLayerWidgetFromDisplay(HFLayerWidget layer);

	String getName();

	int getModeId();

	void setModeId(int id);

	/**
	 * HFRadioButtonWidget calls this with itself each time its view turns checked. It is never
	 * called when a button turns unchecked.
	 */
	void setRadioButton(HFRadioButtonWidget radioButton);

	HPWidgetEvent.HPWidgetEventArgument getEventArgs();

	void getBound(HFWidgetBound bound);

	void inflate();

	int sendMessage(Object handle, int msgId, Object param1, Object param2);

	int sendMessageDelayed(Object handle, int msgId, Object param1, Object param2, long delayMillis);

	void sendMessage(int what, Object obj);

	void sendEmptyMessage(int what);

	HFModeActivity.HFOnMessageInterface getOnMessageListener();

	void setOnMessageListener(HFModeActivity.HFOnMessageInterface listener);

	float getXScaleFactor();

	float getYScaleFactor();

	void scaleCoords(HFWidgetBound bound, int fixedShape);

	int getPendingTransition();

	void reLayoutWidgets(int srcWidth, int srcHeight, int desWidth, int desHeight);

	int getOrientation();

	HFModeFragment returnToFragment(String modeName, int pendingTransition);

	HFModeFragment returnToFragment(String modeName, int pendingTransition, boolean isTag);

	HFModeWidget returnFragment(HFModeWidget mode, int pendingTransition);

	HFModeWidget returnFragment(HFModeWidget mode, int pendingTransition, boolean isTag);

	/**
	 * HFViewPagerWidget casts a page container's context to HFModeWidget without checking, so the
	 * context handed to widget views must be the mode itself.
	 */
	Context getContext();

	Application getApplication();

	void finish();

	HFModeWidget getCurrentMode();

	HPSysEnv getSysEnv();

	HFSlideMenu getSlideMenu();

	boolean isModeContainMapView();

	View getRootView();

	int getModeActivityState();

	Bitmap getScreenShot(Rect rect);

	void setScreenOrientation(int requestedOrientation);

	boolean isExistFragment(String modeName);
}
