/*
 * Builds a screen ("mode") from a layout file and keeps it on screen. On first view creation, init
 * opens an HFModeLoader through getModeLoader, reads the mode data, computes scale factors,
 * creates each top-level layer with createLayerWidgets, adds it to an AbsoluteLayout root and then
 * closes the loader. The layer list mLayers and that root view back every lookup, show/hide and
 * relayout method, and scaleCoords fits design coordinates to the screen. Lifecycle callbacks
 * report timing pairs to an analytics listener, close the loader on pause and destroy, and send
 * key and touch events into onMessageProc, which subclasses override together with the other on*
 * hooks.
 */
package cnv.hf.widgets;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;

import cnv.hf.widgets.HFModeActivity.HFOnMessageInterface;
import cnv.hf.widgets.HFWidgetStorage.HFLayerStorage;
import cnv.hf.widgets.HFWidgetStorage.HFModeStorage;
import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPAppEnv;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;
import hmi.packages.HPWidgetEvent.HPWidgetEventArgument;
import hmi.packages.HPWidgetEvent.HPWidgetKeyArgument;

import java.util.ArrayList;
import java.util.Vector;

public abstract class HFModeFragment extends Fragment implements HFModeWidget {	
	/**
	 * Argument key for the request code. initRequestArgs reads it, and a nonzero value enables
	 * setResult.
	 */
	public static final String KEY_REQUEST_CODE = "FRAGMENT_REQUEST_CODE";
	
	/**
	 * Callback that reports whether the soft keyboard is shown.
	 */
	public interface IKeyBoardListener {
		public void onKeyBoardDisplay(boolean isDisplay);
	}
	
	/**
	 * Set from outside through SetReEnterFlag. onStart consumes it only while this fragment is the
	 * current mode, then runs onReEnter and reloadDrawable once.
	 */
	private boolean reEnterFlag = false;
	/**
	 * The hosting activity, cast in init. Most delegating methods (sendMessage, getBound,
	 * getModeActivityState) need init to have run first.
	 */
	private HFMapActivity mContext = null;
	/**
	 * Root view returned from onCreateView. Being non-null is also the marker that init has
	 * already built the mode.
	 */
	private AbsoluteLayout mScrollView = null;
	/**
	 * Every layer this mode has created, in creation order. Lookups lock on it, and it can hold
	 * layers that are not currently attached to mScrollView.
	 */
	private Vector<HFLayerWidget> mLayers = null;
	/**
	 * Holds at most one entry per radio group id: the button that is currently checked in that
	 * group.
	 */
	private ArrayList<HFRadioButtonWidget> mRadioButtons = null;
	/**
	 * A single event argument object shared by onKeyUp, onKeyDown and onTouchEvent. Each event
	 * overwrites the previous contents.
	 */
	private HPWidgetEventArgument mEventArgs = null;
	private HFOnMessageInterface mOnMessageListener = null;
	private HFFragmentHandler mFragmentHandler = null;
	private HFModeStorage mModeData = null;
	private float mXScaleFactor = 1.0f;
	private float mYScaleFactor = 1.0f;
	/**
	 * Default value only. init replaces it with HFModesManager.getTempTransition().
	 */
	private int mPendingTransition = 2;
	private int mOrientation = 0;
	private HFAnalyticsStorage mAnalyticsStorage;
	
	/** 系统信息环境 **/
	public HPSysEnv sysEnv = null;
	
	/** 主窗口返回结果 **/
	private HFModeFragment.HFFragmentResult mResult = null;
	private Intent mIntent = null;
	
	/** 模态是否包含地图  **/
	private boolean mIsContainMapView = false;
	
	/** 是否模态需要被优化  **/
	private boolean mIsOptimized = false;
	
	/** 模态资源加载器 **/
	private HFModeLoader mModeLoader = null;

	/**
	 * Message id posted in onResume so the mode background is cleared once the switch has
	 * finished.
	 */
	private final int HF_CLEAR_BACKGROUND_MESSAGE_ID = 2014112011; //在模态切换之后，清除背景
	
	/**
	 * Also sets the delay before the background is cleared: 1.5 times this value, so 750 ms at the
	 * default.
	 */
	private int mPendingTransitionTime = 500; // UI切换时间
	
	// 是否是侧滑菜单模
	private boolean mIsMenuMode = false;
	/**
	 * Exposed only through the getter and setter, and not read anywhere in this class.
	 */
	private boolean mIsStartedByAdd = false;
	
	/**
	 * Empty by default. Only setSingleTag changes it.
	 */
	private String mSingleTag = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Returns the largest bound width among the HFLayerWidget children currently attached to
	 * mScrollView. Other children are ignored, and 0 is returned when there are none.
	 */
	private int getMenuWidth() {
		int width = 0;
		for (int i=0; i< mScrollView.getChildCount(); i++)	{
			if (mScrollView.getChildAt(i) instanceof HFLayerWidget) {
				HFLayerWidget layer = (HFLayerWidget)mScrollView.getChildAt(i);
				if (layer.getBound().getWidth() > width)
					width = layer.getBound().getWidth();
			}
		}

		return width;		
	}
	
	/**
	 * Runs the full build only once per instance, guarded by mScrollView. The order matters:
	 * initRequestArgs sets the optimized flag and mModeData and mLayers are created before
	 * loadLayerWidgets reads or fills them, onBeforeInit runs before any layer exists, and onInit
	 * runs after the handler exists. On later calls the existing root is detached from its old
	 * parent, because a View with a parent cannot be added to another container.
	 */
	protected void init(Context context){
		if (mScrollView == null)
		{
			mContext = (HFMapActivity)context;
			// The fragment whose id is 2013091215 is not pushed, as the inline note says. Every
			// other instance registers itself with the activity's fragment stack.
			if(getId() != 2013091215){//该ID的Fragment不推入栈中
				mContext.pushFragment(this);
			}
			sysEnv = mContext.getSysEnv();
			initRequestArgs();	
			
			setOrientation(HFModesManager.getOrientation());
			setPendingTransition(HFModesManager.getTempTransition());
			mModeData = new HFModeStorage();
			
			mScrollView = new AbsoluteLayout(mContext);
			
			mLayers = new Vector<HFLayerWidget>();
			mRadioButtons = new ArrayList<HFRadioButtonWidget>();			
			
			onBeforeInit();
			loadLayerWidgets();
			mFragmentHandler = new HFFragmentHandler();
			onInit();

			
			// Only the class registered as HFSlideMenu.m_MenuCls is treated as a menu. Its width
			// is measured here, after loadLayerWidgets has attached its layers.
			if (getClass() == HFSlideMenu.m_MenuCls)	{
				mIsMenuMode = true;
				HFSlideMenu.mMenuWidth = getMenuWidth();
			}
		}
		else {
			ViewParent parent = mScrollView.getParent();
			if(parent != null){
				if(parent instanceof ViewGroup){
					ViewGroup vg = (ViewGroup) parent;
					vg.removeView(mScrollView);
				}
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Analytics pair 0 and 1 brackets view creation, and the reported cost is the time init
		// took.
		doAnalytics(0);
		
		init(getActivity());
		
		doAnalytics(1);
		return mScrollView;
	}
	
	/**
	 * Walks the view tree depth-first. It recycles bitmap backgrounds that are not already
	 * recycled, detaches drawable callbacks and clears each background. It then empties every
	 * ViewGroup except AdapterView, whose removeAllViews throws UnsupportedOperationException.
	 */
	protected void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			Drawable bg = view.getBackground();
			if (bg instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable)bg;
				Bitmap bm = bd.getBitmap();
				if ( bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
			}
			else if (bg instanceof StateListDrawable) {
				StateListDrawable sd = (StateListDrawable)bg;
				sd.setCallback(null);
			}
			view.getBackground().setCallback(null);
			view.setBackgroundResource(0);
		}
		
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			
			if (!(view instanceof AdapterView))
				((ViewGroup) view).removeAllViews();
		}		
	}
	
	/**
	 * closeModeLoader(null) always closes the loader, whatever the optimized flag, before the
	 * onClose hook and the framework teardown run.
	 */
	@Override
	public void onDestroy() {
		doAnalytics(16);
		
		closeModeLoader(null);	
		
		onClose();

		super.onDestroy();
		
		doAnalytics(17);
	}
	
	/**
	 * Opens the layout file named by the layouts path plus getModeName() on first use and caches
	 * the loader. If loadMode returns anything other than 0, the cache is reset to null and null
	 * is returned, so the next call tries the file again.
	 */
	@Override
	public HFModeLoader getModeLoader() {
		if (mModeLoader == null) {
			mModeLoader = new HFModeLoader();
			String fileName = HFModesManager.getLaoutsPath() + getModeName();
			if (mModeLoader.loadMode(fileName) == 0) {			
				return mModeLoader;
			} 
			else {
				mModeLoader = null;
				return mModeLoader;
			}
		}	
		else 
			return mModeLoader;
	}
	
	/**
	 * Reuses the cached loader when there is one, and returns the loader's status code. Callers
	 * elsewhere treat 0 as success.
	 */
	public int loadMode(String fileName) {
		if (mModeLoader == null) {
			mModeLoader = new HFModeLoader();
			return mModeLoader.loadMode(fileName);		
		}
		else {
			return mModeLoader.loadMode(fileName);
		}
	}
	
	/**
	 * When the mode is optimized and a caller passes its own loader, the loader is kept open so
	 * inflate can load deferred layers later. Passing null, as onPause and onDestroy do, closes
	 * and drops the cached loader in every case.
	 */
	@Override
	public void closeModeLoader(HFModeLoader modeLoader) {
		if (isOptimized() && modeLoader!=null) {
			//不执行
		}
		else {
			if (mModeLoader != null)
				mModeLoader.close();
			mModeLoader = null;
		}
	}
	
	@Override
	public HFLayerWidget createLayerWidgets(HFModeLoader modeLoader, HFLayerStorage layerData) {
		scaleCoords(layerData.getBound(), 0);
		HFLayerWidget layer = (HFLayerWidget)new HFWidgetsManager(mContext).createWidget(14, layerData);
		if ( layer != null && !layerData.isOptimized()) {
			int ret = layer.loadWidgets(mContext, modeLoader);	
			if (ret == 1)	{
				mIsContainMapView = true;
			}
		}
		return layer;
	}
	
	@Override
	public HFLayerWidget createLayerWidgets(HFModeLoader modeLoader, int layerId) {
		HFLayerWidget layer = null;
		if (layerId > 0 && modeLoader != null)	{
			int numLayers = modeLoader.getNumOfLayers();
			for (int index = 0; index < numLayers; ++index ) {
				HFLayerStorage playerData = new HFLayerStorage();
				if (modeLoader.getLayerData(index, playerData) == 0) {
					if ( playerData.getId() == layerId)	{
						layer = createLayerWidgets(modeLoader, playerData) ;
						break;	
					}
				}
			}			
		}
		
		if (layer == null)
			layer = (HFLayerWidget)new HFWidgetsManager(mContext).createWidget(14, null);
		return layer;
	}
	@Override
	public HFLayerWidget createLayerWidgets(int layerId) {
		// Convenience overload that always closes the loader once the layer is built.
		return createLayerWidgets(layerId, true);//加载完毕之后关闭modeloader
	}
	
	@Override
	public HFLayerWidget createLayerWidgets(int layerId, boolean closeModeLoader) {
		HFLayerWidget layer = null;
		if (layerId > 0) {
			HFModeLoader modeLoader = getModeLoader();
			if (modeLoader != null) {
				int numLayers = modeLoader.getNumOfLayers();
				for (int index = 0; index < numLayers; ++index ) {
					HFLayerStorage playerData = new HFLayerStorage();
					if (modeLoader.getLayerData(index, playerData) == 0) {
						if ( playerData.getId() == layerId)	{
							layer = createLayerWidgets(modeLoader, playerData) ;
							break;	
						}
					}
				}	
				//加载完毕之后关闭modeloader
				if (closeModeLoader) {
					closeModeLoader(modeLoader);
				}
			}
		}
		if (layer == null)
			layer = (HFLayerWidget)new HFWidgetsManager(mContext).createWidget(14, null);
		return layer;
	}
	
	@Override
	public void loadLayerWidgets() {
		HFModeLoader modeLoader = getModeLoader();
		if (modeLoader != null)	{
			modeLoader.getModeData(mModeData);
			
			calcScaleFactor();
			boolean isFirst = true;
			int numLayers = modeLoader.getNumOfLayers();
			for (int i = 0; i < numLayers; i++ ) {
				HFLayerStorage playerData = new HFLayerStorage();
				if (modeLoader.getLayerData(i, playerData) == 0) {
					if (playerData.getParent() <= 0)	{
						playerData.setIsOptimized(isOptimized() && !isFirst);
						HFLayerWidget pLayer = createLayerWidgets(modeLoader, playerData);
						addLayerWidget2Display(pLayer);
						isFirst = false;
					}
				}
			}
			closeModeLoader(modeLoader);
		}
	}
	
	/**
	 * Rebuilds the display from mLayers in list order and adds view just before lay. In an
	 * AbsoluteLayout later children draw on top, so view ends up beneath lay. The root is emptied
	 * first even when no loader can be obtained, and in that case nothing is added back.
	 */
	public void addViewBelowLay(View view,HFLayerWidget lay) {
		mScrollView.removeAllViews();
		HFModeLoader modeLoader = getModeLoader();
		if(modeLoader != null) {
			int i=0, numLayers=mLayers.size();
			for(i=0; i < numLayers; i++) {
				HFLayerWidget layer = mLayers.get(i);
				
				ViewParent parent = layer.getParent();
				if(parent != null) {
					if(parent instanceof ViewGroup) {
						ViewGroup vg = (ViewGroup) parent;
						vg.removeView(layer);
					}
				}
				
				if(!layer.equals(lay)) {
					mScrollView.addView(layer);
				}
				else {
					mScrollView.addView(view);
					mScrollView.addView(layer);
				}
			}
		}
	}
	
	@Override
	public void  reLayoutWidgets(int src_width, int src_height, int des_width, int des_height) {
		double xScale = des_width*1.0/src_width;
		double yScale = des_height *1.0/src_height ;
		int i, j;
		//layer布局
		for (i=0; i<mLayers.size(); i++)	{
			HFLayerWidget layer = mLayers.get(i);
			HFModesManager.scaleCoords(layer.getBound(), xScale, yScale);
			//widget布局
			for (j=0; j < layer.getNumOfWidgets(); j++)	{
				HFBaseWidget widget = layer.getWidgetByIndex(j);
				HFModesManager.scaleCoords(widget.getBound(), xScale, yScale);
				layer.reLayoutWidget(j);
			}
			layer.setBound(layer.getBound());
			
			
		}
		
		// Resizes the activity's fixed-id views and the map widget to fill the destination size,
		// less the status bar height when not in full-screen mode.
		if(getContext() instanceof HFMapActivity) {
			HFMapActivity mapActivity = (HFMapActivity)getContext();
			View image = mapActivity.findViewById(2013091216);
			int width = des_width;
			int height = des_height;
			if (!HFModesManager.isFullScreen()) {
				height -= HFModesManager.getStatusBarHeight();
			}
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					width, height, 0, 0);
			image.setLayoutParams(params);
			View layer = mapActivity.findViewById(2013091214);
			layer.setLayoutParams(params);
			HFMapWidget mapWidget = mapActivity.getMapWidget();
			HFWidgetBound bound = new HFWidgetBound();
			bound.setLeft(0);
			bound.setTop(0);
			bound.setHeight(height);
			bound.setWidth(width);
			mapWidget.setBound(bound);
			mapWidget.getObject().setLayoutParams(params);
			
			View root = mapActivity.findViewById(2013091215);
			root.setLayoutParams(params);
		}
		
	}
	
	@Override
	public synchronized HFBaseWidget findWidgetById(int id) {
		if (mLayers != null) {
			synchronized (mLayers) {
				for (int index = 0; index < mLayers.size(); ++index ) {
					HFLayerWidget pLayer = mLayers.get(index);
					if (pLayer != null) {
						HFBaseWidget widget = pLayer.findWidgetById(id);
						if (widget != null)	{
							return widget;
						}
					}
				}	
			}
		}	
		return null;
	}
	
	@Override
	public synchronized HFBaseWidget findWidgetByName(String widgetName) {
		if (mLayers != null) {
			synchronized (mLayers) {
				for (int index = 0; index < mLayers.size(); ++index ) {
					HFLayerWidget pLayer = mLayers.get(index);
					if (pLayer != null) {
						HFBaseWidget widget = pLayer.findWidgetByName(widgetName);
						if (widget != null)	{
							return widget;
						}
					}
				}	
			}
		}	
		return null;
	}
	
	@Override
	public HFBaseWidget findWidgetByObject(Object widget) {
		if (mLayers != null) {
			synchronized (mLayers) {
				for (int index = 0; index < mLayers.size(); ++index ) {
					HFLayerWidget pLayer = mLayers.get(index);
					if (pLayer != null) {
						HFBaseWidget base = pLayer.findWidgetByObject(widget);
						if (base != null)	{
							return base;
						}
					}
				}	
			}
		}	
		return null;
	}
	
	@Override
	public HFLayerWidget getLayerByIndex(int index) {
		if (mLayers != null) {
			synchronized (mLayers) {
				if (index < 0 || index >= mLayers.size())
					return null;
				else
					return mLayers.get(index);
			}
		}	
		return null;
	}
	
	@Override
	public HFLayerWidget findLayerById(int layerId) {
		if (mLayers != null) {
			synchronized (mLayers) {
				for (int index = 0; index < mLayers.size(); ++index ) {
					HFLayerWidget pLayer = mLayers.get(index);
					if (pLayer != null )	{
						if (pLayer.getWidgetId() == layerId)
							return pLayer;
					}
				}
			}
		}	
		return null;
	}
	
	@Override
	public HFLayerWidget findLayerByName(String layerName) {
		if (mLayers != null) {
			synchronized (mLayers) {
				for (int index = 0; index < mLayers.size(); ++index ) {
					HFLayerWidget pLayer = mLayers.get(index);
					if (pLayer != null )	{
						if (pLayer.getName().equalsIgnoreCase(layerName))
							return pLayer;
					}
				}
			}
		}	
		return null;
	}
	
	@Override
	public void switchLayerWidget(String fromLayer, String toLayer) {
		HFLayerWidget sourcelayer = findLayerByName(fromLayer);
		HFLayerWidget destLayer = findLayerByName(toLayer);
		if (sourcelayer != null)
		{
			mScrollView.removeView(sourcelayer);
		}
		if (destLayer != null)
		{
			mScrollView.addView(destLayer);
		}
	}
	@Override
	public void addLayerWidget(HFLayerWidget layerWidget) {
		if (mLayers != null) {
			synchronized (mLayers) {
				if ( layerWidget != null)
					mLayers.add(layerWidget);
			}
		}	
	}
	
	@Override
	public void removeLayerWidget(HFLayerWidget layerWidget) {
		if (mLayers != null) {
			synchronized (mLayers) {
				if (layerWidget != null)
					mLayers.remove(layerWidget);
			}
		}	
	}
	
	@Override
	public int getLayerWidgetIndex(String layerName) {
		if (mLayers != null) {
			synchronized (mLayers) {
				for (int index = 0; index < mLayers.size(); ++index ) {
					HFLayerWidget pLayer = mLayers.get(index);
					if (pLayer != null )	{
						if (pLayer.getName().equalsIgnoreCase(layerName))
							return index;
					}
				}
			}
		}	
		return -1;
	}
	
	/**
	 * Displayed children that are not HFLayerWidget are skipped, but still count towards the index.
	 */
	@Override
	public int getLayerWidgetIndexFromDisplay(String layerName) {
		for (int index = 0; index < mScrollView.getChildCount(); ++index ) {
			HFLayerWidget pLayer = mScrollView.getChildAt(index) instanceof HFLayerWidget ? (HFLayerWidget)mScrollView.getChildAt(index) : null;
			if (pLayer != null)	{
				if (pLayer.getName().equalsIgnoreCase(layerName))
					return index;
			}
		}	
		return -1;
	}
	
	@Override
	public void addLayerWidget2Display(HFLayerWidget layerWidget) {
		if (layerWidget != null) {
			mLayers.add(layerWidget);
			
			HFWidgetBound bound = layerWidget.getBound();
			if ( bound != null) {
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(bound.getWidth(), bound.getHeight(), bound.getLeft(),  bound.getTop());
				mScrollView.addView(layerWidget, params);
			}
			else {
				mScrollView.addView(layerWidget);
			}
		}	
	}
	
	@Override
	public void addLayerWidget2Display(HFLayerWidget layerWidget, int index) {
		if (layerWidget != null) {
			mLayers.add(layerWidget);
			HFWidgetBound bound = layerWidget.getBound();
			if ( bound != null) {
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(bound.getWidth(), bound.getHeight(), bound.getLeft(),  bound.getTop());
				mScrollView.addView(layerWidget, index, params);
			}
			else {
				mScrollView.addView(layerWidget, index);
			}
		}	
	}
	
	public void setModeBackground(Drawable d) {
		if (mScrollView != null) {
			mScrollView.setBackgroundDrawable(d);
		}
	}
	
	public Drawable getModeBackground() {
		if (mScrollView != null) {
			return mScrollView.getBackground();
		}else
		{
			return null;
		}
	}
	
	/**
	 * Called from HFFragmentHandler once a switch has finished, so the background does not stay in
	 * memory while the mode is showing.
	 */
	public void cleanModeBackground(){//清除背景
		if (mScrollView != null && mScrollView.getBackground() != null)
		{
			mScrollView.setBackgroundDrawable(null);
		}
	}
	
	@Override
	public void addLayerWidget2Display(String layerName) {
		HFLayerWidget layerWidget = findLayerByName(layerName);
		addLayerWidget2Display(layerWidget);	
	}
	
	@Override
	public void addLayerWidget2Display(int index) {
		HFLayerWidget layerWidget = getLayerByIndex(index);
		if (layerWidget != null)
			mScrollView.addView(layerWidget);
	}
	
	@Override
	public void removeLayerWidgetFromDisplay(String layerName) {
		HFLayerWidget layerWidget = findLayerByName(layerName);
		if ( layerWidget != null)
			mScrollView.removeView(layerWidget);
	}
	
	@Override
	public void removeLayerWidgetFromDisplay(HFLayerWidget layerWidget) {
		if ( layerWidget != null) {
			mScrollView.removeView(layerWidget);		
		}	
			
	}
	
	@Override
	public synchronized String getName()	{
		return mModeData != null && mModeData.getModeName() != null ? mModeData.getModeName() : "";
	}
	
	protected void setName(String widgetName)	{
		if (mModeData != null)
			mModeData.setModeName(widgetName);
	}
	
	@Override
	public int getModeId()	{
		return mModeData != null ? mModeData.getModeId() : -1;
	}
	
	@Override
	public void setModeId(int id)	{
		if (mModeData != null)
			mModeData.setModeId(id);
	}
 
	/**
	 * Returns the list position of the checked button for the group, or -1.
	 */
	protected int findRadioButton(int groupId) {
		for (int i=0; i < mRadioButtons.size(); i++) {
			HFRadioButtonWidget radioButton = mRadioButtons.get(i);
			if (radioButton != null) {
				if ( radioButton.getGroupId() == groupId)
					return i;
			}
		}
		return -1;
	}
	
	@Override
	public void setRadioButton(HFRadioButtonWidget radioButton)	{
		if (radioButton != null) {
			int index = findRadioButton(radioButton.getGroupId());
			if (index == -1) {
				mRadioButtons.add(radioButton);
			} else {
				HFRadioButtonWidget priorRadioButton = mRadioButtons.get(index);
				if ( priorRadioButton != radioButton) {
					priorRadioButton.setChecked(false);
					mRadioButtons.remove(index);
					mRadioButtons.add( radioButton);					
				}
			}
		}
	}
	
	public void SetReEnterFlag(boolean flag) {
		reEnterFlag = flag;
	}
	
	@Override
	public void onStart() {
		doAnalytics(2);
		
		super.onStart();
		
		if (reEnterFlag && HFModesManager.getCurrentMode() == this) {
			reEnterFlag = false;
			
			onReEnter();
			
			reloadDrawable();
		}
		if (mIsContainMapView) {
			HPGLRenderer.setMapUISynchronized(true);
		}
		HPGLRenderer.setMapUpdateEnable(true);

		HFModeWidget modeWidget = HFModesManager.getCurrentMode();
		if (modeWidget != null && modeWidget instanceof HFModeFragment) {
			HFModeFragment fragment = (HFModeFragment)modeWidget;
			if (fragment == this) {
				HPGLRenderer.setMapGLRenderer(true);
			}
		}
		
		doAnalytics(3);
	}

	@Override
	public void onResume() {		
		
		doAnalytics(4);
		
		super.onResume();
		
		if (!mIsMenuMode) {
			HPMapAPI.setContainMapView(mIsContainMapView);
		}

		if(mScrollView != null && mScrollView.getBackground() != null){//如果模态有背景，则清除
			mFragmentHandler.sendEmptyMessageDelayed(HF_CLEAR_BACKGROUND_MESSAGE_ID,mPendingTransitionTime + mPendingTransitionTime/2);
		}

		onUpdate();
		HPGLRenderer.doMapUISynchronized();
		HFModesManager.returnLastMode();
		HFModesManager.sendLastTargetMsg();
		doAnalytics(5);
	}

	@Override
	public void onPause() {
		
		doAnalytics(6);
		
		super.onPause();
		closeModeLoader(null);		
		
		doAnalytics(7);
	}
	
	/**
	 * Same re-entry steps as onStart, but run without the reEnterFlag or current-mode checks.
	 */
	protected void onRestart() {
		
		doAnalytics(18);
		
		onReEnter();
		reloadDrawable();
		
		doAnalytics(19);
	}
	
	/**
	 * Builds event type 1, subtype 2 in the shared argument object and passes it to onMessageProc.
	 * The default onMessageProc treats it as a key release.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		HPWidgetEventArgument eventArgs = getEventArgs();
		eventArgs.eventType = 1;
		eventArgs.eventSubtype = 2;
		HPWidgetKeyArgument keyArgs =(HPWidgetKeyArgument) eventArgs.obtainEventArgs(1, 2);
		keyArgs.keyCode = keyCode;
		keyArgs.keyStatus = event.getFlags();	
		return onMessageProc(eventArgs);
	}

	/**
	 * Same as onKeyUp but with subtype 1, which the default onMessageProc ignores.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		HPWidgetEventArgument eventArgs = getEventArgs();
		eventArgs.eventType = 1;
		eventArgs.eventSubtype = 1;
		HPWidgetKeyArgument keyArgs =(HPWidgetKeyArgument) eventArgs.obtainEventArgs(1, 1);
		keyArgs.keyCode = keyCode;
		keyArgs.keyStatus = event.getFlags();	
		return onMessageProc(eventArgs);
	}
	
	/**
	 * If the event cannot be converted or onMessageProc does not consume it, a press clears the
	 * shared static pressed-button reference held by HFButtonWidget.
	 */
	public boolean onTouchEvent(MotionEvent event) {	
		int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
		HPWidgetEventArgument eventArgs = getEventArgs();
		if (HPWidgetEvent.convertTouchEvent(event, eventArgs) && onMessageProc(eventArgs))	{
			return true;
		}
		else if (actionCode == MotionEvent.ACTION_DOWN){	
			HFButtonWidget.mPressButton = null;
		}			
		return false;
	}
	
	
	protected boolean onBeforeInit()	{
		return false;
	}
	protected boolean onInit() {
		return false;
	}
	protected boolean onReEnter() {
		return false;
	}
	/**
	 * Default handling: releasing key code 4, the value of KeyEvent.KEYCODE_BACK, leaves this mode
	 * with its pending transition and consumes the event. Everything else is left unhandled.
	 */
	protected boolean onMessageProc(HPWidgetEventArgument event) {
		if (event.eventType == 1) {
			if (event.eventSubtype == 2) {
				HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
				if (keyEvent.keyCode == 4) {
					HFModesManager.returnMode(getPendingTransition());
					return true;
				}
			}
		}
		
		return false;
	}
	protected boolean onUpdate()
	{
		return false;
	}
	protected boolean onClose() {
		return false;
	}
	
	protected abstract String getModeName();

	/**
	 * Created on first use and then reused, so every caller receives the same object.
	 */
	@Override
	public HPWidgetEventArgument getEventArgs() {
		if (mEventArgs == null)	{
			mEventArgs = new HPWidgetEventArgument();		
		}		
		return mEventArgs;
	}
	
	@Override
	public void getBound(HFWidgetBound bound) {
		if ( bound != null) {
			bound.setLeft(0);
			bound.setTop(0);
			bound.setWidth(mContext.getWindowManager().getDefaultDisplay().getWidth());
			bound.setHeight(mContext.getWindowManager().getDefaultDisplay().getHeight());
		}
	}
	protected void reloadDrawable() {
		for (int index = 0; index < mLayers.size(); ++index) {
			HFLayerWidget layer = mLayers.get(index);
			if (layer == null) continue;
			layer.reloadDrawable();
		}
	}
	
	@Override
	public void inflate() {
		if (isOptimized()) {
			ArrayList<HFLayerWidget> layers = new ArrayList<HFLayerWidget>();
			for (int index = 0; index < mLayers.size(); ++index) {
				HFLayerWidget layer = mLayers.get(index);
				if (layer == null || layer.isReady() || !layer.getVisible()) continue;
				layers.add(layer);
			}
			
			if (layers.size() != 0)	{
				HFModeLoader modeLoader = getModeLoader();
				if (modeLoader != null)	{
					for (int index = 0; index < layers.size(); ++index) {
						layers.get(index).loadWidgets(mContext, modeLoader);
					}
					closeModeLoader(modeLoader);
				}
			}
		}
	}
	
	/**
	 * Both sendMessage overloads and sendMessageDelayed forward to the hosting activity. The short
	 * forms pass a null handle.
	 */
	@Override
	public int sendMessage(Object in_Handle, int msgID, Object in_uaParam1, Object in_uaParam2) {
		return mContext.sendMessage(in_Handle, msgID, in_uaParam1, in_uaParam2);
	}
	
	@Override
	public int sendMessageDelayed(Object in_Handle, int msgID, Object in_uaParam1, Object in_uaParam2, long delay)	{
		return mContext.sendMessageDelayed(in_Handle, msgID, in_uaParam1, in_uaParam2, delay) ;
	}
	
	@Override
	public void sendMessage(int what, Object in_uaParam1) {
		sendMessage(null, what, in_uaParam1, null);
	}
	@Override
	public void sendEmptyMessage(int what) {
		sendMessage(null, what, null, null);
	}
	
	@Override
	public HFOnMessageInterface getOnMessageListener() {
		return mOnMessageListener;
	}

	@Override
	public void setOnMessageListener(HFOnMessageInterface listener) {
		mOnMessageListener = listener;
	}
	
	@Override
	public float getXScaleFactor() {
		return mXScaleFactor;
	}

	protected void setXScaleFactor(float mXScaleFactor) {
		this.mXScaleFactor = mXScaleFactor;
	}

	@Override
	public float getYScaleFactor() {
		return mYScaleFactor;
	}

	protected void setYScaleFactor(float mYScaleFactor) {
		this.mYScaleFactor = mYScaleFactor;
	}
	
	public HFMapWidget getMapWidget()	{
		return mContext.getMapWidget();
	}
	
	
	/**
	 * Scales the design size, less the design bar, to the screen size, less the status bar. The
	 * screen axes are swapped when landscape mode is on and mOrientation is 2. For example, a
	 * 1080x1920 screen with a 60 px bar and a 720x1280 design with a 40 px bar gives 1080/720 =
	 * 1.5 and 1860/1240 = 1.5.
	 */
	protected void calcScaleFactor() {
		mXScaleFactor = 1.0f;
		mYScaleFactor = 1.0f;
		if (HFModesManager.isScaleMode()) {
			float widthScreen = 0.0f, heightScreen = 0.0f, width = 0.0f, height = 0.0f;
			if (HFModesManager.isLandScapeMode() && mOrientation == 2) {
				widthScreen = HFModesManager.getScreenHeight(); 
				heightScreen = HFModesManager.getScreenWidth() - HFModesManager.getStatusBarHeight(); 
			} else {
				widthScreen = HFModesManager.getScreenWidth(); 
				heightScreen = HFModesManager.getScreenHeight() - HFModesManager.getStatusBarHeight(); 
			}
			width = mModeData.getWidth(); height = mModeData.getHeight() - HFModesManager.getDesignBarHeight();
			if (widthScreen > 0.0f && heightScreen > 0.0f) {
				mXScaleFactor = widthScreen/width;
				mYScaleFactor = heightScreen/height ;						
			}
		}
		
		// A factor whose hundredfold truncates to 0, such as 0.005, falls back to 1.0.
		int index1 = (int)(mXScaleFactor*100);
		int index2 = (int)(mYScaleFactor*100);
		mXScaleFactor = index1 == 0 ? 1.0f : mXScaleFactor;
		mYScaleFactor = index2 == 0 ? 1.0f : mYScaleFactor;
	}
	
	/**
	 * Rounds up after scaling. For example, 33 at 1.5 becomes 49.5, and the result is 50.
	 */
	protected int getXScaleCoords(int originX) {
		double xx = originX;
		if (HFModesManager.isScaleMode()) {
			xx *= getXScaleFactor();
		}
		return (int)Math.ceil(xx);
	}
	
	protected int getYScaleCoords(int originY) {
		double yy = originY;
		if (HFModesManager.isScaleMode()) {
			yy *= getYScaleFactor();
		}
		return (int)Math.ceil(yy);
	}
	
	//按较小的比例缩放宽高，fixedshape为对齐方式：2--左上;3--上中;4--右上;5--左中;1--居中;6--右中;7--左下;8--下中;9--右下
	@Override
	public void scaleCoords(HFWidgetBound bound, int fixedshape) {
		if (bound == null || !HFModesManager.isScaleMode()) return;
		int w = getXScaleCoords(bound.getWidth());
		int h = getYScaleCoords(bound.getHeight());
		int l = getXScaleCoords(bound.getLeft());
		int t = getYScaleCoords(bound.getTop());
		if ( fixedshape > 0) {
			if (getXScaleFactor() > getYScaleFactor()) {
				w = getYScaleCoords(bound.getWidth()); 
				if (l > 0 && fixedshape != 2 && fixedshape != 5 && fixedshape != 7) {
					if (fixedshape == 3 || fixedshape == 1 || fixedshape == 8) {//居中
						l += (int)Math.ceil(bound.getWidth()*(mXScaleFactor - mYScaleFactor)) / 2;
					} else if (fixedshape == 4 || fixedshape == 6 || fixedshape == 9) {//居右
						l += (int)Math.ceil(bound.getWidth()*(mXScaleFactor - mYScaleFactor)) ;
					}
				}
			}
			else {
				h = getXScaleCoords(bound.getHeight());
				if (t > 0 && fixedshape != 2 && fixedshape != 3 && fixedshape != 4) {
					if (fixedshape == 5 || fixedshape == 1 || fixedshape == 6) {//居中
						t += (int)Math.ceil(bound.getHeight()*(mYScaleFactor - mXScaleFactor)) / 2;
					} else if ( fixedshape == 7 || fixedshape == 8 || fixedshape == 9) {//居下
						t += (int)Math.ceil(bound.getHeight()*(mYScaleFactor - mXScaleFactor)) ;
					}
				}
			}
		}
		bound.setLeft(l);
		bound.setTop(t);
		// Width and height are clamped to at least 1, so a zero-size design bound stays
		// measurable.
		bound.setWidth(w > 0 ? w : 1);
		bound.setHeight(h > 0 ? h : 1);		
	}
	
	/**
	 * Scales only the origin and reports the shift through out_DeltaXY. For example, left 40 at
	 * 1.5 becomes 60, and X is set to 20.
	 */
	protected void scaleLayerCoords(HFWidgetBound bound, HFWidgetPoint out_DeltaXY) {
		if (bound == null || !HFModesManager.isScaleMode()) return;
		int x0 = bound.getLeft();
		int y0 = bound.getTop();
		int x1 = getXScaleCoords(x0);
		int y1 = getYScaleCoords(y0);
		out_DeltaXY.X = x1 - x0;
		out_DeltaXY.Y = y1 - y0;
		bound.setLeft(x1);
		bound.setTop(y1);
	}
	
	@Override
	public int getPendingTransition() {		
		return mPendingTransition;
	}

	protected void setPendingTransition(int pendingTransition) {
		this.mPendingTransition = pendingTransition;		
	}
	
	/**
	 * Maps configuration values 1 to 2 and 2 to 1, keeps 3, and turns anything else into 0.
	 */
	protected int parseOrientation(int cfgOrientation) {
		int orientation = 0;
		switch (cfgOrientation) {
			case 1:
				orientation = 2;
				break;
			case 2:
				orientation = 1;
				break;
			case 3:
				orientation = 3;
				break;
			default:
				break;
		}
		return orientation;
	}

	/**
	 * Relayouts only when the manager's orientation and landscape-mode flag disagree in one of
	 * these two combinations: orientation 1 with landscape mode on, or orientation 2 with
	 * landscape mode off.
	 */
	protected void changeOrientation(int orientation) {
		boolean flag = false;
		if (HFModesManager.getOrientation() == 1 && HFModesManager.isLandScapeMode())	{
			flag = true;
		} 
		else if (HFModesManager.getOrientation() == 2 && !HFModesManager.isLandScapeMode())	{
			flag = true;
		}
		if ( flag)
			reLayout(orientation);	
	}

	/**
	 * Does nothing when no loader can be opened or the orientation has not changed. Child layers,
	 * those with a parent above 0, are created fresh and collected first. Each existing top-level
	 * layer, found by name, then rebuilds itself through changeOrientation from its rescaled
	 * record and that list. When isChangeOrationNeedRenewModeData is set, all layers are rebuilt
	 * first and a fresh loader is obtained, because loadLayerWidgets closes the one it used.
	 */
	public void reLayout(int orientation) {
		HFModeLoader modeLoader = getModeLoader();
		if ( modeLoader != null && orientation != getOrientation()) {
			loadMode(HFModesManager.getLaoutsPath() + getModeName());
			setOrientation(orientation);
			ArrayList<HFLayerWidget> listLayers = new ArrayList<HFLayerWidget>();
			if(isChangeOrationNeedRenewModeData){
				mScrollView.removeAllViews();
				mLayers.clear();
				loadLayerWidgets();
				modeLoader = getModeLoader();
				if (modeLoader == null) return;
			}
			modeLoader.getModeData(mModeData);
			
			calcScaleFactor();
			int numLayers = modeLoader.getNumOfLayers();
			for (int i = 0; i < numLayers; i++ ) {
				HFLayerStorage playerData = new HFLayerStorage();
				if (modeLoader.getLayerData(i, playerData) == 0) {
					if (playerData.getParent() > 0)	{
						HFLayerWidget pLayer = createLayerWidgets(modeLoader, playerData);
						if (pLayer != null) listLayers.add(pLayer);
					}
				}
			}
			for (int i = 0; i < numLayers; i++ ) {
				HFLayerStorage playerData = new HFLayerStorage();
				if (modeLoader.getLayerData(i, playerData) == 0) {
					if (playerData.getParent() <= 0)	{
						HFLayerWidget pLayer = findLayerByName(playerData.getName());
						if (pLayer != null) {
							scaleCoords(playerData.getBound(), 0);
							pLayer.changeOrientation(mContext, modeLoader, playerData, listLayers);
						}	
					}
				}
			}
			listLayers.clear();
			closeModeLoader(modeLoader);
		}
	}
	
	@Override
	public int getOrientation() {
		return mOrientation;
	}

	protected void setOrientation(int orientation) {
		this.mOrientation = orientation;		
	}
	
	public HFMapActivity getMapMode()
	{
		return HFModesManager.getMapMode();
	}
	@Override
	public Context getContext() {
		return HFModesManager.getMapMode() != null ? HFModesManager.getMapMode() : getActivity();
	}

	@Override
	public HFModeFragment returnToFragment(String modeName, int pendingTransition) {
		HFMapActivity mapMode = getMapMode();
		if ( mapMode != null && !HFModesManager.isSaveInstanceState())
			return mapMode.returnToFragment(modeName, pendingTransition);
		else
			return null;
	}
	
	@Override
	public HFModeFragment returnToFragment(String modeName, int pendingTransition, boolean single) {
		HFMapActivity mapMode = getMapMode();
		if ( mapMode != null && !HFModesManager.isSaveInstanceState())
			return mapMode.returnToFragment(modeName, pendingTransition, single);
		else
			return null;
	}

	@Override
	public HFModeWidget returnFragment(HFModeWidget mode,int pendingTransition) {
		HFMapActivity mapMode = getMapMode();
		if ( mapMode != null && !HFModesManager.isSaveInstanceState())
			return mapMode.returnFragment(mode, pendingTransition);
		else
			return null;
	}

	@Override
	public HFModeWidget returnFragment(HFModeWidget mode,int pendingTransition, boolean single) {
		HFMapActivity mapMode = getMapMode();
		if ( mapMode != null && !HFModesManager.isSaveInstanceState())
			return mapMode.returnFragment(mode, pendingTransition, single);
		else
			return null;
	}

	@Override
	public Application getApplication() {
		HFMapActivity mapMode = getMapMode();
		return mapMode != null ? mapMode.getApplication() : null;
	}

	@Override
	public void finish() {
		returnFragment(this, getPendingTransition());
	}
	
	@Override
	public HFModeWidget getCurrentMode(){
		return this;
	}

	@Override
	public HFSlideMenu getSlideMenu() {
		HFModeActivity mMode = (HFModeActivity)getContext();
		return mMode.getSlideMenu();
	}

	@Override
	public boolean isModeContainMapView()
	{
		return mIsContainMapView;
	}
	
	@Override
	public HPSysEnv getSysEnv()
	{
		return HPAppEnv.getSysEnv();
	}

	@Override
	public Bitmap getScreenShot(Rect rect) {
		mScrollView.clearFocus();
		mScrollView.setPressed(false); 
		Bitmap screenshot = null;
        int width = mScrollView.getWidth();
        int height = mScrollView.getHeight();
        width = width > 0 ? width : HFModesManager.getScreenWidth();
        height = height > 0 ? height : HFModesManager.getScreenHeight();
        if ( width > 0 && height > 0) {
        	try {
	        	screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        	Canvas c = new Canvas(screenshot);
	        	mScrollView.draw(c);
	        	if ( screenshot != null && rect != null) {
	        		Bitmap bitmap = Bitmap.createBitmap(screenshot, rect.left, rect.top, rect.width(), rect.height());
	        		screenshot.recycle();
	        		return bitmap;
	        	}
        	}catch(Exception ex){
        		return null;
        	}
        }
		return screenshot;
	}
 
	@Override
	public View getRootView() {
		return mScrollView;
	}
	
	@Override
	public int getModeActivityState()
	{
		return mContext.getModeActivityState();
	}

	@Override
	public void setScreenOrientation(int requestedOrientation) {
		int Orientation = -1;
		if(requestedOrientation == 2){
			Orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}else if(requestedOrientation == 1){
			Orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		mContext.setRequestedOrientation(Orientation);
		
	}
	
	/**
	 * Runs inside init before layers are loaded, so the optimized flag from the arguments already
	 * controls which layers load their widgets.
	 */
	private void initRequestArgs() {
		Bundle args = getArguments();
		if (args != null && args.containsKey(KEY_REQUEST_CODE)) {
			mResult = new HFModeFragment.HFFragmentResult();
			mResult.setRequestCode(args.getInt(KEY_REQUEST_CODE));
		}
		
		if (args != null && args.containsKey("OPTIMIZED_REQUEST_CODE")) {
			setIsOptimized(args.getBoolean("OPTIMIZED_REQUEST_CODE"));
		}
	}
	
	private boolean isRequestResult() {
		return mResult != null && mResult.isRequestResult();
	}
	
	/**
	 * Ignored unless the fragment was started with a nonzero request code, so a result is never
	 * recorded for a caller that did not ask for one.
	 */
	public final void setResult(int resultCode, Intent data) {
		if (isRequestResult()) {
			mResult.setResultCode(resultCode);
			mResult.setResultData(data);
		}
	}

	protected HFModeFragment.HFFragmentResult getResult() {
		return mResult;
	}
	
	/**
	 * Creates an empty Intent on first use instead of returning null.
	 */
	public Intent getIntent() {
		if (mIntent == null)
			mIntent = new Intent();
		return mIntent;
	}
	
	protected void setIntent(Intent intent) {
		this.mIntent = intent;
	}
	
	/**
	 * Result record for a caller. A requestCode of 0 means no result was requested, and resultCode
	 * stays 0 until setResult runs.
	 */
	protected class HFFragmentResult {
		
		private int requestCode = 0;
		private int resultCode = 0;
		private Intent resultData = null;
		
		public HFFragmentResult() {
			
		}
		
		public int getRequestCode() {
			return requestCode;
		}
		
		public void setRequestCode(int code) {
			this.requestCode = code;
		}
		
		public int getResultCode() {
			return this.resultCode;
		}
		
		public void setResultCode(int code) {
			this.resultCode = code;
		}

		public Intent getResultData() {
			return resultData;
		}

		public void setResultData(Intent data) {
			this.resultData = data;
		}
		
		public boolean isRequestResult() {
			return requestCode != 0;
		}
	}

	public boolean isOptimized() {
		return mIsOptimized;
	}

	public void setIsOptimized(boolean mIsOptimized) {
		this.mIsOptimized = mIsOptimized;
	}

	public boolean isStartedByAdd() {
		return mIsStartedByAdd;
	}

	public void setIsStartedByAdd(boolean mIsStartedByAdd) {
		this.mIsStartedByAdd = mIsStartedByAdd;
	}
	
	public void setPendingTransitionTime(int time){
		mPendingTransitionTime = time;
	}
	
	public int getPendingTransitionTime(){
		return this.mPendingTransitionTime;
	}

	@Override
	public boolean isExistFragment(String modeName) {
		return false;
	}
	
	/**
	 * Read by reLayout. When true, an orientation change discards and rebuilds every layer instead
	 * of only re-laying out the existing ones.
	 */
	public boolean isChangeOrationNeedRenewModeData = false;

	/**
	 * Does nothing unless an analytics listener is registered. It reuses one storage object per
	 * fragment. Even types (0, 2, 4, 6, 8, 16, 18) open a phase and report a cost of 0. Odd types
	 * report the milliseconds since the previous call, which is the matching start. Each call then
	 * restamps the time.
	 */
	private void doAnalytics(int type){
		if(HFModesManager.getAnalyticsListener() != null){
			if(mAnalyticsStorage == null){
				mAnalyticsStorage = new HFAnalyticsStorage();
				mAnalyticsStorage.setCurrentTime(System.currentTimeMillis());
			}
			mAnalyticsStorage.setLifeCycle(type);
			mAnalyticsStorage.setModeName(this.getName());
			if(type == 0 ||
					type == 2 ||
					type == 4 ||
					type == 16 ||
					type == 18 || 
					type == 6 ||
					type == 8){
				mAnalyticsStorage.setCostTime(0);
			}else if(type == 1 ||
					type == 3 || 
					type == 5 ||
					type == 17 ||
					type == 19 || 
					type == 7 ||
					type == 9){
				mAnalyticsStorage.setCostTime(System.currentTimeMillis() - mAnalyticsStorage.getCurrentTime());
			}
			mAnalyticsStorage.setCurrentTime(System.currentTimeMillis());
			
			HFModesManager.getAnalyticsListener().onGetAnalyticsMsg(mAnalyticsStorage);
		}
	}

	public String getSingleTag() {
		return mSingleTag;
	}

	public void setSingleTag(String mSingleTag) {
		this.mSingleTag = mSingleTag;
	}

	/**
	 * Returns 0 when there is no mode data.
	 */
	public byte isVeiledEffect(){
		return mModeData != null ? mModeData.getB2VeiledEffect() : 0;
	}
	
	/**
	 * Created in init on the thread running onCreateView, so its messages run on that thread's
	 * looper. The background is cleared only if this fragment is still the current mode when the
	 * delayed message arrives.
	 */
	private class HFFragmentHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HF_CLEAR_BACKGROUND_MESSAGE_ID:
					HFModeWidget modeWidget = HFModesManager.getCurrentMode();
					if (modeWidget != null && modeWidget.equals(HFModeFragment.this)) {
						cleanModeBackground();
					}
				break;

			default:
				break;
			}
		}
	}
}
