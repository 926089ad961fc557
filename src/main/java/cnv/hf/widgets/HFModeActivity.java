/*
 * Turns a layout description into a full Android screen and keeps that screen in step with the
 * rest of the app's modes. onCreate registers the activity with HFModesManager and reads the
 * layout file named by getModeName through a lazily opened HFModeLoader. It scales each top-level
 * layer's bounds to the screen and stacks the layers inside mScrollView, which a slide menu wraps
 * inside mContentView. Layers are tracked twice, in mLayers for lookup and as mScrollView children
 * for display, and the methods below change these two separately. Key and touch input become
 * HPWidgetEvent arguments routed through onMessageProc. Lifecycle callbacks report paired start
 * and end events to an optional analytics listener.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;

import hmi.packages.HPAppEnv;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;

/********************************************************************************
 * 模块界面 Activity，是所有模块界面的容器
 * 
 * －－嵌套了模块布局加载器，与 模块布局管理器
 * 以及 控件控制器的部分功能
 * 
 ********************************************************************************
 */
public abstract class HFModeActivity extends FragmentActivity implements HFModeWidget
{
    /**
     * View id given to the menu layer that onCreate builds and hands to mSlideMenu.
     */
    public static final int HF_MENU_CONTENT_ID = 2013091215;
    
    /**
     * Numeric lifecycle markers kept through setModeActivityState; in this class only onCreate
     * stores one (OnCreate). The fields are not final, so other code can reassign them.
     */
    public static class HFModeActivityState
    {
    	public static int ActivityState_None = 0;
    	public static int ActivityState_OnCreate = 1;
    	public static int ActivityState_onRestart = 2;
    	public static int ActivityState_onOnStart = 3;
    	public static int ActivityState_onOnResume = 4;
    	public static int ActivityState_onOnPause = 5;
    	public static int ActivityState_onOnStop = 6;
    	public static int ActivityState_onOnDestroy = 7;
    }
    
    /**
     * Created by doAnalytics on its first call while an analytics listener exists; it keeps the
     * time of the previous event so that end events can report a duration.
     */
    private HFAnalyticsStorage mAnalyticsStorage;
    //保证布局所有内容均在一个容器中
    private AbsoluteLayout             mScrollView = null;
    /**
     * mContentView is the activity's content view and holds only mSlideMenu; mScrollView is the
     * slide menu's content and holds the layer widgets, so all layer display operations target
     * mScrollView.
     */
    private AbsoluteLayout             mContentView = null;
    private HFSlideMenu             mSlideMenu = null;
    
    /**
     * Lookup list of layers. The addLayerWidget2Display overloads taking a layer append here and
     * to the display. The removal methods touch only one side, so a layer can be listed here
     * without being shown, or shown without being listed.
     */
    private ArrayList<HFLayerWidget>   mLayers = null;
    /**
     * Holds at most one button per group id, which is the button most recently passed to
     * setRadioButton for that group.
     */
    private ArrayList<HFRadioButtonWidget> mRadioButtons = null;
    /**
     * One argument object reused by every key and touch event; each conversion overwrites the
     * previous event's values.
     */
    private HPWidgetEvent.HPWidgetEventArgument   mEventArgs = null;
    /**
     * Created only by setOnMessageListener; until then sendMessage and sendMessageDelayed drop
     * their messages.
     */
    private HFWorkHandler           mWorkHandler = null;
    private HFOnMessageInterface    mOnMessageListener = null;
    /**
     * Filled by the loader's getModeData; supplies the mode name and id, plus the design width and
     * height that calcScaleFactor divides by.
     */
    private HFWidgetStorage.HFModeStorage           mModeData = null;
    
    //屏幕缩放比例,针对xml中的坐标已经调用单位换算方法，换算到系统单位的条件下才生效
    private float                      mXScaleFactor = 1.0f;
    /**
     * Both factors stay at 1.0 unless calcScaleFactor computes otherwise in scale mode;
     * getXScaleCoords and getYScaleCoords multiply design coordinates by them.
     */
    private float                      mYScaleFactor = 1.0f;
    /**
     * Overwritten in onCreate by the manager's temporary transition; onMessageProc passes it to
     * returnMode when the back key is released.
     */
    private int                        mPendingTransition = 2;
    /**
     * Uses the codes produced by parseOrientation (1 landscape, 2 portrait, 3 square, 0
     * otherwise); changeOrientation compares against it to skip a rebuild when nothing changed.
     */
    private int                        mOrientation = 0;
    /**
     * Set once in onCreate from getSysEnv, while getSysEnv itself reads HPAppEnv again on every
     * call.
     */
    public HPSysEnv sysEnv = null;
    /**
     * Set by setWindowSizeChangeListener and removed from the window manager by
     * moveWindowSizeChangeListener.
     */
    private View                       mWindowView = null;
    /**
     * Holds one of the HFModeActivityState values; starts at None and becomes OnCreate at the end
     * of onCreate.
     */
    private int                        mModeActivityState = HFModeActivityState.ActivityState_None;
    
        
    /**
     * 初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Code 0 marks the start of creation and code 1 at the end marks its finish, so the
        // reported cost of event 1 is roughly the time spent in onCreate.
        doAnalytics(0);
        
        super.onCreate(savedInstanceState);
        
        this.sysEnv = this.getSysEnv();     //可执行视图环境
        
        // Must run before loadLayerWidgets, because the optimized flag it reads from the intent
        // decides which layers load their child widgets now.
        this.initRequestArgs();     //当前模块可能需要的参数
        // Android requires window features to be requested before any content is set, so this
        // precedes setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //设置activity无标题栏
        
        // Storing the manager's orientation here gives changeOrientation a baseline, so a later
        // listener call with the same value rebuilds nothing.
        this.setOrientation(HFModesManager.getOrientation());
        this.setPendingTransition(HFModesManager.getTempTransition());
        if (HFModesManager.isFullScreen())
            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);	//全屏幕显示
        
        // Must exist before loadLayerWidgets, which fills it from the loader, and before
        // onBeforeInit, whose orientation handling refills it.
        mModeData = new HFWidgetStorage.HFModeStorage();
        
        // Registered before any layer loads, so the manager already sees this activity while the
        // layout is being built.
        HFModesManager.pushMode(this);  //压入当前模块到管理器中
        
        //第1步.1 建立2个布局容器
        mScrollView = new AbsoluteLayout(this);
        mContentView = new AbsoluteLayout(this);
        mContentView.setId(2013121816);
        mSlideMenu = new HFSlideMenu(this);
        
        //第1步.2 初始化主要变量
        mLayers = new ArrayList<HFLayerWidget>();
        // Both lists must exist before onBeforeInit, which may call changeOrientation. Because
        // mLayers is still empty then, that call only updates orientation, mode data and scale
        // factors, and the child layers it builds are discarded.
        mRadioButtons = new ArrayList<HFRadioButtonWidget>();
        
        //如果派生类还需要做其它的初始化
        this.onBeforeInit();

        //第2步  加载当前模块包含的所有布局层
        this.loadLayerWidgets();

        //第3步  创建菜单层,按钮放在一个layer上
        HFLayerWidget pMenuLayer = new HFLayerWidget(this);
        // The menu layer is created here instead of being loaded from the layout file.
        pMenuLayer.setId(HF_MENU_CONTENT_ID);
        pMenuLayer.setBound(new HFWidgetBound(0, 0, 0, 500));
        Button mButton = new Button(this);
        // AbsoluteLayout params are width, height, x, y: a zero-width, 200-pixel-high button at
        // the origin, with its background removed on the next line.
        mButton.setLayoutParams(new AbsoluteLayout.LayoutParams(0,200,0,0));
        mButton.setBackgroundDrawable(null);
        pMenuLayer.addView(mButton);
        
        //将内容View设置给slideMenu
        mSlideMenu.setMenu(pMenuLayer);
        // The slide menu shows pMenuLayer as its menu and mScrollView, which already holds the
        // loaded layers, as its content.
        mSlideMenu.setContent(mScrollView);
        mContentView.addView(mSlideMenu);
        
        // Set only after the layers are loaded, so the first layout pass already includes them.
        this.setContentView(mContentView);
        
        // Runs after the content view is set, so subclass code here can look widgets up with
        // findWidgetById and findWidgetByName.
        this.onInit();
        
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC); //Use volume button to control the music
        
        // Stored before the closing analytics call; this is the only place in this class where the
        // state changes.
        this.setModeActivityState(HFModeActivityState.ActivityState_OnCreate);
        doAnalytics(1);
    }
    
    //--------------------------------------------------------------------------
    
    protected void unbindDrawables(View view) 
    {
        // Walks the view tree depth first, dropping each background and then detaching the
        // children of every group except adapter views.
        if (view.getBackground() != null) 
        {
            Drawable bg = view.getBackground();
            
            if (bg instanceof BitmapDrawable)
            {
                BitmapDrawable d = (BitmapDrawable)bg;
                Bitmap map = d.getBitmap();
                
                // A bitmap that was already recycled is skipped, because recycling it again is not
                // needed.
                if (map != null && ! map.isRecycled())
                    map.recycle();
            }
            else if(bg instanceof StateListDrawable)
            {
                StateListDrawable d = (StateListDrawable)bg;
                d.setCallback(null);
            }
            
            // Clearing the callback stops the drawable from holding a reference to this view;
            // setBackgroundResource(0) then removes the background entirely.
            view.getBackground().setCallback(null);
            view.setBackgroundResource(0);
        }
        if (view instanceof ViewGroup) 
        {
            // Children are processed before removeAllViews, since after removal getChildCount
            // would be zero and their drawables would be skipped.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
            {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // AdapterView 不支持 removeAllViews
            if (!(view instanceof AdapterView))
                ((ViewGroup) view).removeAllViews();
        }
        view = null;
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    protected void onDestroy() 
    {
        // Passing null to closeModeLoader always closes the cached loader, even in optimized mode,
        // before the subclass onClose hook runs.
        doAnalytics(16);
        this.closeModeLoader(null);
        this.onClose();
        
        // Removed from the manager's stack before super.onDestroy, mirroring pushMode in onCreate.
        HFModesManager.popMode(this);   //从堆栈中弹出当前模块
        
        super.onDestroy();
        doAnalytics(17);
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public HFModeLoader getModeLoader()
    {
        // Opens the layout file lazily at the manager's layouts path plus getModeName. A nonzero
        // loadMode result leaves the field null, so callers must check for null, and the next call
        // tries to load again.
        if(mModeLoader == null)
        {
            //获取模块布局加载器
            mModeLoader = new HFModeLoader();
            String szFileName = HFModesManager.getLaoutsPath() + this.getModeName();
            if (mModeLoader.loadMode(szFileName) != 0)
                mModeLoader = null;
            
        }
        return mModeLoader;
    }
    
    @Override
    public void closeModeLoader(HFModeLoader modeLoader)
    {
    	// The cached loader is closed unless the activity is optimized and a loader was passed in.
    	// Optimized code paths that pass their loader therefore keep it open for later inflate
    	// calls, while null callers (onPause, onDestroy) always close it.
    	if (!(this.isOptimized() && modeLoader != null))
        {
            
            if (mModeLoader != null) mModeLoader.close();
            mModeLoader = null;
        }
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public HFLayerWidget createLayerWidgets(HFModeLoader modeLoader, HFWidgetStorage.HFLayerStorage data)
    {
        // The bound is scaled in place with fixedshape 0, so width and height use the X and Y
        // factors independently before the widget manager sizes the layer.
        this.scaleCoords(data.getBound(), 0);    //缩放
        HFWidgetsManager widgetsMngr = new HFWidgetsManager(this);
        HFLayerWidget pLayer = (HFLayerWidget) widgetsMngr.createWidget(14, data);
        
        // A layer marked optimized is created without its children; inflate loads them later once
        // the layer is visible.
        if(pLayer != null && !data.isOptimized())
        {
            //加载layer下的所有子控件
            pLayer.loadWidgets(this, modeLoader);
        }
        return pLayer;
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public HFLayerWidget createLayerWidgets(HFModeLoader modeLoader, int layerId)
    {
        HFLayerWidget pLayer = null;
        
        // Searches the given loader by layer id without closing it. A non-positive id or a null
        // loader skips the search and falls through to an empty layer.
        if(layerId > 0 && modeLoader != null)
        {
            int nLayers = modeLoader.getNumOfLayers();
            for(int i=0; i< nLayers; i++)
            {
                HFWidgetStorage.HFLayerStorage data = new HFWidgetStorage.HFLayerStorage();
                if(modeLoader.getLayerData(i, data) == 0 && data.getId() == layerId)
                {
                    pLayer = this.createLayerWidgets(modeLoader, data);
                    break;
                }
            }
        }
        //如果指定的layer没加载出来,创建一个空的layer控件
        if(pLayer == null)
        {
            HFWidgetsManager widgetsMngr = new HFWidgetsManager(this);
            pLayer = (HFLayerWidget) widgetsMngr.createWidget(14, null);
        }
        return pLayer;
    }
    
    @Override
    public HFLayerWidget createLayerWidgets(int layerId)
    {
        // Always asks for the loader to be closed afterwards, which closeModeLoader still honours
        // only outside optimized mode.
        return this.createLayerWidgets(layerId, true);
    }
    
    @Override
    public HFLayerWidget createLayerWidgets(int layerId, boolean bCloseLoader)
    {
        HFLayerWidget pLayer = null;

        // Same id search as the loader overload, but the loader comes from getModeLoader; with
        // bCloseLoader false the caller takes over closing it.
        if(layerId > 0)
        {
            HFModeLoader _modeLoader = this.getModeLoader();
            
            if (_modeLoader != null)
            {
                int nLayers = _modeLoader.getNumOfLayers();
                for(int i=0; i< nLayers; i++)
                {
                    HFWidgetStorage.HFLayerStorage data = new HFWidgetStorage.HFLayerStorage();
                    if(_modeLoader.getLayerData(i, data) == 0 && data.getId() == layerId)
                    {
                        pLayer = this.createLayerWidgets(_modeLoader, data);
                        break;
                    }
                }

                // The loader is handed back only if it was opened; when layerId is zero or
                // negative, getModeLoader is not called at all.
                if (bCloseLoader)
                    this.closeModeLoader(_modeLoader);
            }
        }

        //如果指定的layer没加载出来,创建一个空的layer控件
        if(pLayer == null)
        {
            HFWidgetsManager widgetsMngr = new HFWidgetsManager(this);
            pLayer = (HFLayerWidget) widgetsMngr.createWidget(14, null);
        }
        return pLayer;
    }
    
    //--------------------------------------------------------------------------
    
    /**
     * 加载当前模块的所有布局层
     * 
     */
    @Override
    public void loadLayerWidgets()
    {
        //第2步.1 获取模块布局加载器
        HFModeLoader modeLoader = this.getModeLoader();
        if(modeLoader != null)
        {
            //第2步.2  加载当前模块的所有布局层
            boolean isFirst = true;
            // Mode data is read before calcScaleFactor because the factors divide by the design
            // width and height stored in it.
            modeLoader.getModeData(mModeData);
            
            //必须在创建控件前调用
            this.calcScaleFactor();
            
            int nLayers = modeLoader.getNumOfLayers();
            for(int i=0; i< nLayers; i++)
            {
                HFWidgetStorage.HFLayerStorage data = new HFWidgetStorage.HFLayerStorage();
                // A parent of zero or less marks a top-level layer; child layers are not shown
                // here and are built later by their parent's own loading.
                if(modeLoader.getLayerData(i, data) == 0 && data.getParent() <= 0L)
                {
                    // Example: in optimized mode with three top-level layers, only the first loads
                    // its widgets now; the other two are created empty and filled by inflate.
                    data.setIsOptimized(this.isOptimized() && ! isFirst);
                    HFLayerWidget pLayer = this.createLayerWidgets(modeLoader, data);
                    //把widget添加到布局容器中
                    this.addLayerWidget2Display(pLayer);
                    isFirst = false;
                }
            }
            
            //关闭模块布局加载器
            this.closeModeLoader(modeLoader);
        }
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public HFBaseWidget findWidgetById(int nWidgetId)
    {
        if(mLayers != null)
        {
            // Searches layers in mLayers order under a lock on the list, so when two layers hold
            // the same id the earlier layer's widget is returned.
            synchronized(mLayers)
            {
                for(int i=0; i<mLayers.size(); i++)
                {
                    HFLayerWidget pLayer = mLayers.get(i);
                    if(pLayer != null)
                    {
                        HFBaseWidget pWidget = pLayer.findWidgetById(nWidgetId);
                        if(pWidget != null) return pWidget;
                    }
                }
            }
        }
        return null;
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public HFBaseWidget findWidgetByName(String szWidgetName)
    {
        if(mLayers != null)
        {
            // Same ordered, locked search as findWidgetById, matching by name through each layer.
            synchronized(mLayers)
            {
                for(int i=0; i<mLayers.size(); i++)
                {
                    HFLayerWidget pLayer = mLayers.get(i);
                    if(pLayer != null)
                    {
                        HFBaseWidget pWidget = pLayer.findWidgetByName(szWidgetName);
                        if(pWidget != null) return pWidget;
                    }
                }
            }
        }
        return null;
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public HFBaseWidget findWidgetByObject(Object obj)
    {
        // Same ordered search by object, done without locking mLayers.
        for(int i=0; i<mLayers.size(); i++)
        {
            HFLayerWidget pLayer = mLayers.get(i);
            if(pLayer != null)
            {
                HFBaseWidget pWidget = pLayer.findWidgetByObject(obj);
                if(pWidget != null) return pWidget;
            }
        }
        return null;
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public HFLayerWidget getLayerByIndex(int nIndex)
    {
        // An index out of range returns null instead of throwing.
        if(nIndex >=0 && nIndex < mLayers.size())
        {
            return mLayers.get(nIndex);  
        }
        else return null;
    }
    //--------------------------------------------------------------------------
    
    @Override
    public HFLayerWidget findLayerById(int widgetId)
    {
        for(int i=0; i<mLayers.size(); i++)
        {
            HFLayerWidget pLayer = mLayers.get(i);
            // Matches the layer's own widget id, not the ids of the widgets inside it.
            if(pLayer != null && pLayer.getWidgetId() == widgetId)
                return pLayer;
        }
        return null;
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public HFLayerWidget findLayerByName(String layerName)
    {
        for(int i=0; i<mLayers.size(); i++)
        {
            HFLayerWidget pLayer = mLayers.get(i);
            // Names are compared ignoring case, and the first match in mLayers wins.
            if(pLayer != null && pLayer.getName().equalsIgnoreCase(layerName))
                return pLayer;
        }
        return null;
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public void switchLayerWidget(String szSrcLayerName, String szDestLayerName)
    {
        // Both lookups go through mLayers, but only the display changes. The destination is
        // appended as the topmost child, and Android throws if that view already has a parent.
        HFLayerWidget srcLayer = this.findLayerByName(szSrcLayerName);
        HFLayerWidget destLayer = this.findLayerByName(szDestLayerName);
        
        if(srcLayer != null)
        {
            mScrollView.removeView(srcLayer);
        }
        
        if(destLayer != null)
        {
            // 把widget添加到布局容器中
            mScrollView.addView(destLayer);
        }   
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public void addLayerWidget(HFLayerWidget pLayerWidget)
    {
        if(pLayerWidget != null)
        {
            // Adds to the lookup list only; the layer is not shown until it is added to
            // mScrollView.
            mLayers.add(pLayerWidget);
        }
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public void removeLayerWidget(HFLayerWidget pLayerWidget)
    {
        if(pLayerWidget != null)
        {
            // Removes from the lookup list only; a displayed layer stays on screen.
            mLayers.remove(pLayerWidget);
        }
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public int getLayerWidgetIndex(String name)
    {
        // Returns the position in mLayers, or -1 when no name matches.
        for(int i=0; i<mLayers.size(); i++)
        {
            HFLayerWidget pLayer = mLayers.get(i);
            if(pLayer != null && pLayer.getName().equalsIgnoreCase(name))
            {
                return i;
            }
        }
        return -1;
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public int getLayerWidgetIndexFromDisplay(String name)
    {
        // Returns the position among displayed children, which can differ from the mLayers index
        // because list and display are changed separately; every child is assumed to be an
        // HFLayerWidget.
        for(int i=0; i<mScrollView.getChildCount(); i++)
        {
            HFLayerWidget pLayer = (HFLayerWidget) mScrollView.getChildAt(i);
            if(pLayer != null && pLayer.getName().equalsIgnoreCase(name))
            {
                return i;
            }
        }
        return -1;
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public void addLayerWidget2Display(HFLayerWidget pLayerWidget)
    {
        if(pLayerWidget != null)
        {
        	// The bound was already scaled by createLayerWidgets, so it becomes absolute layout
        	// params directly (width, height, left, top).
        	mLayers.add(pLayerWidget);

            HFWidgetBound bound = pLayerWidget.getBound();
            if (bound != null)
            {
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                        bound.getWidth(), bound.getHeight(), bound.getLeft(), bound.getTop());
                // 把widget添加到布局容器中
                mScrollView.addView(pLayerWidget, params);
            }
            else
            {
                mScrollView.addView(pLayerWidget);
            }
        }
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public void addLayerWidget2Display(HFLayerWidget pLayerWidget, int nIndex)
    {
        if(pLayerWidget != null)
        {
        	// nIndex is the child position in mScrollView and so sets drawing order, while mLayers
        	// still receives the layer at its end.
        	mLayers.add(pLayerWidget);

            HFWidgetBound bound = pLayerWidget.getBound();
            if (bound != null)
            {
                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                        bound.getWidth(), bound.getHeight(), bound.getLeft(), bound.getTop());
                // 把widget添加到布局容器中
                mScrollView.addView(pLayerWidget, nIndex, params);
            }
            else
            {
                mScrollView.addView(pLayerWidget, nIndex);
            }
        }
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public void addLayerWidget2Display(String layerName)
    {
        // The named layer is looked up in mLayers and passed to the overload above, which appends
        // it to mLayers again as well as adding it to the display.
        HFLayerWidget pLayerWidget = this.findLayerByName(layerName);
        this.addLayerWidget2Display(pLayerWidget);
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public void addLayerWidget2Display(int layerIndex)
    {
        // Unlike the other overloads, this adds to the display only, without touching mLayers or
        // giving bound-based layout params.
        HFLayerWidget pLayerWidget = this.getLayerByIndex(layerIndex);
        if(pLayerWidget != null)
        {
            // 把widget添加到布局容器中
        	mScrollView.addView(pLayerWidget);
        }
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public void removeLayerWidgetFromDisplay(String layerName)
    {
        // The layer stays in mLayers, so findWidgetById and findWidgetByName still find its
        // widgets after it is hidden.
        HFLayerWidget pLayerWidget = this.findLayerByName(layerName);
        if(pLayerWidget != null)
        {
            // 把widget从布局容器删除
            mScrollView.removeView(pLayerWidget);
        }
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public void removeLayerWidgetFromDisplay(HFLayerWidget pLayerWidget)
    {
        if(pLayerWidget != null)
        {
            // 把widget从布局容器删除
            mScrollView.removeView(pLayerWidget);
        }
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public String getName()                   
    { 
        // Returns an empty string when mode data or its name is missing.
        return mModeData != null && mModeData.getModeName() != null ? mModeData.getModeName() : "";
    }
    
    //--------------------------------------------------------------------------
    
    protected void setName(String widgetName) 
    { 
        // Needs mModeData, which exists only once onCreate has begun; the same holds for getModeId
        // and setModeId.
        mModeData.setModeName(widgetName); 
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public int getModeId()
    {
        return mModeData.getModeId(); 
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public void setModeId(int nId)
    {
        mModeData.setModeId(nId);
    }
    
    //--------------------------------------------------------------------------
    
    /**
     * 查找相同组Id的单选按钮 
     * @param GroupId,组ID
     * @return -1, 未找到,否则按钮的位置
     */
    protected int findRadioButton(int GroupId)
    {
        // Linear search returning the first stored button whose group id matches, or -1.
        for(int i=0; i<mRadioButtons.size(); i++)
        {
            HFRadioButtonWidget radioButton = mRadioButtons.get(i);
            if(radioButton != null && radioButton.getGroupId() == GroupId)
                return i;
        }
        return -1;
    }
    
    //--------------------------------------------------------------------------
    
    /**
     * 从单选按钮组中,设置当前选中的按钮
     * @param radioButton,当前点中的按钮
     */
    @Override
    public void setRadioButton(HFRadioButtonWidget radioButton)
    {
        if(radioButton != null)
        {
            // Example: group 3 holds button A and B is then passed in; A is unchecked, removed and
            // B appended. Passing A again while it is current changes nothing. The new button's
            // own checked state is left to the caller.
            int position = this.findRadioButton(radioButton.getGroupId());
            if(position == -1)
            {
                //新增加的单选按钮
                mRadioButtons.add(radioButton);
            }
            else
            {
                //修改当前选中的按钮
                HFRadioButtonWidget priorRadioButton = mRadioButtons.get(position);
                if(priorRadioButton != radioButton)
                {
                    priorRadioButton.setChecked(false);     //移除上一次按钮
                    mRadioButtons.remove(position);
                    mRadioButtons.add(radioButton);
                }
            }
        }
    }
    
    protected void setWindowSizeChangeListener()
    {
        // Adds a 30 by 30 view straight to the window manager through the application context,
        // outside the activity's layout, with the raw window parameters below. Its global layout
        // listener has an empty body.
        mWindowView = new View(this.getApplicationContext());
        WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService("window");
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = 2002;
        wmParams.format = 1;
        wmParams.flags = 40;
        wmParams.width = 30;
        wmParams.height = 30;
        mWindowView.setBackgroundColor(-65536);
        wm.addView(mWindowView, wmParams);
        mWindowView.getViewTreeObserver().addOnGlobalLayoutListener(new HFGlobalLayoutListener());
    }
    
    protected void moveWindowSizeChangeListener()
    {
        WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService("window");
        // Expects setWindowSizeChangeListener to have run first, since it removes the view stored
        // there.
        wm.removeView(mWindowView);
    }
    
    //--------------------------------------------------------------------------
    //模块回调函数
    
    /**
     *  处理模块生命流程: OnResume
     */
    @Override
    protected void onResume() 
    {
        // Codes 4 and 5 bracket resume; onUpdate runs on every resume, including the first one
        // after onCreate.
        doAnalytics(4);
        super.onResume();
        
        //如果派生类还需要做其它的处理信息
        this.onUpdate();
        
        doAnalytics(5);
    }
    
    //--------------------------------------------------------------------------
    
    /**
     * 处理模块生命流程: OnPause
     */
    @Override
    protected void onPause() 
    {
        doAnalytics(6);
        super.onPause();
        
        //关闭模块布局加载器
        this.closeModeLoader(null);
        doAnalytics(7);
    }
    

    @Override
    protected void onRestart()
    {
        doAnalytics(18);

        // The listener receives the stored orientation, and changeOrientation skips rebuilding
        // when the requested value equals the stored one.
        HFModesManager.HFOnChangeOrientationInterface listener = HFModesManager.getOnChangeOrientationListener();
        if(listener != null)
        {
            int orientation = this.getOrientation();
            if(listener.OnChangeOrentation(this, orientation))
                changeOrientation(orientation);
        }

        this.onReEnter();
        // Drawables are reloaded after the subclass's onReEnter hook and before super.onRestart.
        this.reloadDrawable();
        super.onRestart();
        doAnalytics(19);
    }
    
    //--------------------------------------------------------------------------
    //按键输入处理
    
    /**
     * 处理模块按键事件
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        //将按键事件转化为控件事件
        HPWidgetEvent.HPWidgetEventArgument args = this.getEventArgs();
        // Key events use type 1; subtype 2 marks release and subtype 1 marks press, and
        // onMessageProc relies on this pairing to detect the back key.
        args.eventType = 1;
        args.eventSubtype = 2;
        HPWidgetEvent.HPWidgetKeyArgument key = (HPWidgetEvent.HPWidgetKeyArgument)args.obtainEventArgs(1, 2);
        key.keyCode = keyCode;
        key.keyStatus = event.getFlags();

        // If onMessageProc consumes the event, the framework's default key handling is skipped.
        return this.onMessageProc(args) ? true : super.onKeyUp(keyCode, event);
    }
    
    //--------------------------------------------------------------------------
    
    /**
     * 处理模块按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        //将按键事件转化为控件事件
        HPWidgetEvent.HPWidgetEventArgument args = this.getEventArgs();
        args.eventType = 1;
        args.eventSubtype = 1;
        HPWidgetEvent.HPWidgetKeyArgument key = (HPWidgetEvent.HPWidgetKeyArgument)args.obtainEventArgs(1, 1);
        key.keyCode = keyCode;
        key.keyStatus = event.getFlags();

        return this.onMessageProc(args) ? true : super.onKeyDown(keyCode, event);
    }
    
    //--------------------------------------------------------------------------
    
    /**
     * 触摸事件分发
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)  
    {
        // At the start of each gesture the shared pressed-button reference is cleared before child
        // views receive the event.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN)
        {
            HFButtonWidget.mPressButton = null;
        }
        return super.dispatchTouchEvent(ev);
    }
    
    //--------------------------------------------------------------------------
    
    /**
     * 触摸处理事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)  
    {
        // 将触摸事件转化为控件事件
        HPWidgetEvent.HPWidgetEventArgument args = this.getEventArgs();
        // Android calls this only for touches that no child view consumed; events that
        // convertTouchEvent cannot map go straight to default handling.
        if(HPWidgetEvent.convertTouchEvent(event, args))
        {
            return this.onMessageProc(args) ? true : 
                super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);  
    }  
    
    //--------------------------------------------------------------------------
    // 回调函数，需要派生类实现
    /**
     * @brief: 加载模块之前的初始化工作
     */
    protected boolean onBeforeInit()
    {
       // Reads the orientation the activity actually starts in, converts it to this class's codes
       // and lets the manager's listener decide whether layers are rebuilt. onCreate ignores the
       // return value.
       Configuration config = this.getResources().getConfiguration();
       
       HFModesManager.HFOnChangeOrientationInterface listener = HFModesManager.getOnChangeOrientationListener();
       if(listener != null)
       {
           int orientation = parseOrientation(config.orientation);
           if(listener.OnChangeOrentation(this, orientation))
               changeOrientation(orientation);
       }
       return false;
    }
    
    //--------------------------------------------------------------------------
    protected boolean onInit()
    {
        return false;
    }

    protected boolean onReEnter()
    {
        return false;
    }
    
    //--------------------------------------------------------------------------
    
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument args)
    {
        // The base handler acts only on release of the back key, returning to the previous mode
        // with this activity's transition and consuming the event. An override that doesn't defer
        // to it loses that behaviour.
        if (args.eventType == 1 && 
            args.eventSubtype == 2)
        {
            //处理按下返回键事件,如果按下返回键,则弹出栈顶元素
            if (args.getKeyEventArgs().keyCode == KeyEvent.KEYCODE_BACK )
            {
                HFModesManager.returnMode(this.getPendingTransition());
                return true;
            }
        }

        return false;
    }
    
    //--------------------------------------------------------------------------
    
    protected boolean onUpdate()
    {
        return false;
    }
    
    //--------------------------------------------------------------------------
    
    protected boolean onClose()
    {
        return false;
    }
    
    //--------------------------------------------------------------------------
    
    abstract protected String getModeName();
    
    //--------------------------------------------------------------------------
    // 辅助函数
    @Override
    public HPWidgetEvent.HPWidgetEventArgument getEventArgs()
    {
        // Created once and then shared, so a handler that keeps the object past its call will see
        // later events' values.
        if(mEventArgs == null)
        {
            mEventArgs = new HPWidgetEvent.HPWidgetEventArgument();
        }
        return mEventArgs;
    }
    
    //--------------------------------------------------------------------------

    @Override
    public void getBound(HFWidgetBound bound)
    {
        // Reports the full default display size at origin 0,0, without subtracting the status bar.
        if(bound != null)
        {
            bound.setLeft(0);
            bound.setTop(0);
            bound.setWidth(this.getWindowManager().getDefaultDisplay().getWidth());
            bound.setHeight(this.getWindowManager().getDefaultDisplay().getHeight());
        }
    }
    
    //--------------------------------------------------------------------------
    
    protected void reloadDrawable()
    {
        // Asks every layer in mLayers to reload its drawables, whether or not it is currently
        // displayed.
        for(int nIndex = 0; nIndex < mLayers.size(); nIndex++)
        {
            HFLayerWidget pWidget = mLayers.get(nIndex);
            if(pWidget != null)
                pWidget.reloadDrawable();
        }
    }
    
    //--------------------------------------------------------------------------
    
    //优化模式下加载尚未加载的可见布局层
    @Override
    public void inflate()
    {
        // Only optimized mode defers child loading, so outside it there is nothing to inflate.
        if(this.isOptimized())
        {
            ArrayList<HFLayerWidget> listLayers = new ArrayList<HFLayerWidget>();
            for(int nIndex = 0; nIndex < mLayers.size(); nIndex++)
            {
                HFLayerWidget pWidget = mLayers.get(nIndex);
                // Selects layers that are visible but still without their widgets; hidden layers
                // stay empty until a later call finds them visible.
                if(pWidget != null && !pWidget.isReady() && pWidget.getVisible())
                    listLayers.add(pWidget);
            }
            
            if(listLayers.size() != 0)
            {
                // The loader is opened only when at least one layer needs loading. Since this path
                // runs in optimized mode with a non-null loader, closeModeLoader keeps it cached
                // until onPause or onDestroy.
                HFModeLoader modeLoader = this.getModeLoader();
                if(modeLoader != null)
                {
                    for(int nIndex = 0; nIndex < listLayers.size(); nIndex++)
                    {
                        HFLayerWidget pWidget = listLayers.get(nIndex);
                        pWidget.loadWidgets(this, modeLoader);
                    }
                    
                    //关闭模块布局加载器
                    this.closeModeLoader(modeLoader);
                }
            }
        }
    }
    
    //--------------------------------------------------------------------------
    
    //消息管理
    @Override
    public int sendMessage(Object in_Handle, int msgId, Object params1, Object params2)
    {
        // in_Handle and params2 are not used and the result is always 0. Without a handler, which
        // setOnMessageListener creates, the message is dropped.
        if(mWorkHandler != null)
        {
            Message msg = mWorkHandler.obtainMessage();
            msg.what = msgId;
            msg.obj = params1;
            
            // Removing pending messages with the same id first keeps only the newest one queued.
            // Two sends of id 5 before the handler runs deliver only the second.
            mWorkHandler.removeMessages(msgId);
            mWorkHandler.sendMessage(msg);
        }
        return 0;
    }
    
    //--------------------------------------------------------------------------

    @Override
    public int sendMessageDelayed(Object in_Handle, int msgId, Object params1, Object params2, long delayMillis)
    {
        if(mWorkHandler != null)
        {
            Message msg = mWorkHandler.obtainMessage();
            msg.what = msgId;
            msg.obj = params1;
            
            // A new delayed send replaces any pending message with the same id, which restarts its
            // delay.
            mWorkHandler.removeMessages(msgId);
            mWorkHandler.sendMessageDelayed(msg, delayMillis);
        }
        return 0;
    }
    
    //--------------------------------------------------------------------------
    
    // 定义接口
    public interface HFOnMessageInterface
    {
        /**
         * Receives messages posted by sendMessage after the work handler picks them up.
         */
        void OnHandleMessage(Context context, Message msg);
    }
    
    //--------------------------------------------------------------------------
    
    protected static class HFWorkHandler extends Handler
    {
        /**
         * Handler's implicit default constructor binds to the looper of the thread that creates
         * it, which is the thread calling setOnMessageListener.
         */
        private Context mContext = null;
        
        public HFWorkHandler(Context context)
        {
            this.mContext = context;
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            // The listener is read when each message is handled, so replacing it also changes who
            // receives messages that are already queued.
            HFModeWidget pWidget = (HFModeWidget)mContext;
            if(pWidget != null)
            {
                HFOnMessageInterface listener = pWidget.getOnMessageListener();
                if(listener != null)
                    listener.OnHandleMessage(mContext, msg);
            }
        }
    }

    
    //--------------------------------------------------------------------------
    
    @Override
    public void sendMessage(int what, Object obj)
    {
        // Convenience overloads that pass no handle and no second parameter.
        sendMessage(null, what, obj, null);
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public void sendEmptyMessage(int what)
    {
        sendMessage(null, what, null, null);
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public HFOnMessageInterface getOnMessageListener()
    {
        return mOnMessageListener;
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public void setOnMessageListener(HFOnMessageInterface listener)
    {
        // The handler is created once and kept; setting a null listener still creates it, and
        // messages then reach no one.
        if(mWorkHandler == null)
            mWorkHandler = new HFWorkHandler(this);
        
        mOnMessageListener = listener;
    }

    @Override
    public float getXScaleFactor()
    {
        return mXScaleFactor;
    }

    protected void setXScaleFactor(float mXScaleFactor)
    {
        this.mXScaleFactor = mXScaleFactor;
    }

    @Override
    public float getYScaleFactor()
    {
        return mYScaleFactor;
    }

    protected void setYScaleFactor(float mYScaleFactor)
    {
        this.mYScaleFactor = mYScaleFactor;
    }
    
    //--------------------------------------------------------------------------
    
    protected void calcScaleFactor() 
    {
        // Both factors reset to 1 first, so outside scale mode any earlier factors are discarded.
        mXScaleFactor = 1.0f;
        mYScaleFactor = 1.0f;
        
        // 保证设计尺寸未变动时，控件坐标、矩形、行高等均不应变化
        if (HFModesManager.isScaleMode()) 
        {
            float screenWidth = HFModesManager.getScreenWidth();
            // The status bar is taken off the screen height and the design bar off the design
            // height. Example: screen 1080x1920 with a 60 bar and design 720x1280 with a 40 bar
            // give X = 1080/720 = 1.5 and Y = 1860/1240 = 1.5.
            float screenHeight = HFModesManager.getScreenHeight() - HFModesManager.getStatusBarHeight();
            float designWidth = mModeData.getWidth();
            float designHeight = mModeData.getHeight() - HFModesManager.getDesignBarHeight();
            
            if(screenWidth > 0 && screenHeight > 0)
            {
                mXScaleFactor = screenWidth / designWidth;
                mYScaleFactor = screenHeight / designHeight;
            }
        }
        
        // 缩放比例不得出现0
        int xFactor = (int)(mXScaleFactor * 100);
        int yFactor = (int)(mYScaleFactor * 100);
        mXScaleFactor = xFactor == 0 ? 1.0f : mXScaleFactor;
        mYScaleFactor = yFactor == 0 ? 1.0f : mYScaleFactor;
    }
    
    //--------------------------------------------------------------------------
    
    protected int getXScaleCoords(int x)
    {
        // Rounds up after scaling, so 101 at factor 1.5 becomes ceil(151.5) = 152; outside scale
        // mode the value comes back unchanged.
        double xx = x;
        // 保证设计尺寸未变动时，控件坐标、矩形、行高等均不应变化
        if (HFModesManager.isScaleMode())
        {
            xx *= getXScaleFactor();
        }
        return (int)Math.ceil(xx);    //向上取整
    }
    
    //--------------------------------------------------------------------------
    
    protected int getYScaleCoords(int y)
    {
        double yy = y;
        // 保证设计尺寸未变动时，控件坐标、矩形、行高等均不应变化
        if (HFModesManager.isScaleMode())
        {
            yy *= getYScaleFactor();
        }
        return (int)Math.ceil(yy);  //向上取整
    }
    
    @Override
    public void scaleCoords(HFWidgetBound bound, int fixedshape)
    {
        // Outside scale mode the bound is left untouched; inside it every edge is scaled and the
        // result written back in place.
        int w, h, x1, y1;
        
        if (bound != null) 
        {
            // 保证设计尺寸未变动时，控件坐标、矩形、行高等均不应变化
            if (HFModesManager.isScaleMode()) 
            {
                w = getXScaleCoords(bound.getWidth());
                h = getYScaleCoords(bound.getHeight());
                x1 = getXScaleCoords(bound.getLeft());
                y1 = getYScaleCoords(bound.getTop());
                
                // With fixedshape above zero, the axis with the larger factor is scaled by the
                // smaller one and centred in the extra space. Example: width 100, X 1.5, Y 1.2
                // gives width 120 and shifts left by ceil(100 * 0.3) / 2 = 15.
                if (fixedshape > 0)
                {
                	// 修正部分图形偏移位置
                    if (getXScaleFactor() > getYScaleFactor()) 
                    {
                        w = getYScaleCoords(bound.getWidth());
                        x1 += (int)Math.ceil(bound.getWidth() * (mXScaleFactor - mYScaleFactor)) / 2;
                    } 
                    else 
                    {
                        h = getXScaleCoords(bound.getHeight());
                        y1 += (int)Math.ceil(bound.getHeight() * (mYScaleFactor - mXScaleFactor)) / 2;
                    }
                }
                
                bound.setLeft(x1);
                bound.setTop(y1);
                // Width and height are clamped to at least 1, so a zero-sized design bound never
                // produces an empty view.
                bound.setWidth(w>0?w:1);
                bound.setHeight(h>0?h:1);
            }
        }
    }
    
    //--------------------------------------------------------------------------
    
    protected void scaleLayerCoords(HFWidgetBound rcBound, HFWidgetPoint delta)
    {
        // Scales only the top-left corner and writes the shift into delta; for example left 100 at
        // factor 1.5 becomes 150 with delta.X 50. delta must be non-null whenever scale mode is
        // on.
        int x0, y0, x1, y1;

        if (rcBound != null && HFModesManager.isScaleMode())
        {
            x0 = rcBound.getLeft();
            y0 = rcBound.getTop();

            x1 = getXScaleCoords(x0);
            y1 = getYScaleCoords(y0);

            delta.X = x1 - x0;
            delta.Y = y1 - y0;

            rcBound.setLeft(x1);
            rcBound.setTop(y1);
        }
    }

    
    //--------------------------------------------------------------------------
    
    @Override
    public int getPendingTransition()
    {
        // Also passed to returnMode from onMessageProc when the back key is released.
        return mPendingTransition;
    }
    
    //--------------------------------------------------------------------------
    
    protected void setPendingTransition(int pendingTransition)
    {
        mPendingTransition = pendingTransition;
    }

    //--------------------------------------------------------------------------

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Android calls this only for configuration changes the activity declares it handles; the
        // listener then decides whether layers are rebuilt.
        super.onConfigurationChanged(newConfig);

        HFModesManager.HFOnChangeOrientationInterface listener = HFModesManager.getOnChangeOrientationListener();
        if(listener != null)
        {
            int orientation = parseOrientation(newConfig.orientation);
            if(listener.OnChangeOrentation(this, orientation))
            {
                changeOrientation(orientation);
            }
        }
    }

    //--------------------------------------------------------------------------

    protected int parseOrientation(int config_orientation)
    {
        // Maps Android configuration orientations to 1 landscape, 2 portrait and 3 square; any
        // other value yields 0.
        int orientation = 0;

        switch (config_orientation)
        {
            case Configuration.ORIENTATION_LANDSCAPE:
            {
                orientation = 1;
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT:
            {
                orientation = 2;
                break;
            }
            case Configuration.ORIENTATION_SQUARE:
            {
                orientation = 3;
            }
            default:
                break;
        }
        return orientation;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // The status bar height is measured only while the manager still stores 0. In full-screen
        // mode nothing is stored, so the check repeats on every focus change.
        if (HFModesManager.getStatusBarHeight() == 0)
        {
            Rect rect = new Rect();
            // 该方法返回可视窗口范围
            this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

            // When not full screen, the top of the visible frame equals the status bar height;
            // calcScaleFactor subtracts it for modes loaded afterwards.
            if (!HFModesManager.isFullScreen())
            {
                // 获取状态栏高度
                HFModesManager.setStatusBarHeight(rect.top);
            }
        }
    }

    /**
     * Empty hook that nothing in this class calls.
     */
    protected void onSize(int org_width, int org_height, int new_width, int new_height)
    {

    }

    protected void changeOrientation(int orientation)
    {

        // Returns early with no rebuild when the orientation is unchanged or the layout file
        // cannot be loaded.
        HFModeLoader modeLoader = this.getModeLoader();
        if(modeLoader != null)
        {
            if(orientation == this.getOrientation())
                return;

            this.setOrientation(orientation);   //重新设定屏幕方向
            ArrayList<HFLayerWidget> listWidgets = new ArrayList<HFLayerWidget>();

            // Mode data and scale factors are refreshed before any layer is rebuilt, so the new
            // bounds use the new orientation's design size.
            modeLoader.getModeData(mModeData);

            //必须在创建控件前调用
            this.calcScaleFactor();

            int nLayers = modeLoader.getNumOfLayers();
            for(int i=0; i< nLayers; i++)
            {
                HFWidgetStorage.HFLayerStorage data = new HFWidgetStorage.HFLayerStorage();
                // First pass builds every child layer at the new scale; the second pass hands them
                // to their top-level parents.
                if(modeLoader.getLayerData(i, data) == 0 && data.getParent() > 0L)
                {
                    //创建子布局层
                    HFLayerWidget pLayer = this.createLayerWidgets(modeLoader, data);
                    if(pLayer != null)
                        listWidgets.add(pLayer);
                }
            }

            for(int i=0; i< nLayers; i++)
            {
                HFWidgetStorage.HFLayerStorage data = new HFWidgetStorage.HFLayerStorage();
                if(modeLoader.getLayerData(i, data) == 0 && data.getParent() <= 0L)
                {
                    // Top-level layers are matched to existing ones by name in mLayers; a layer
                    // from the file with no match is skipped.
                    HFLayerWidget pLayer = this.findLayerByName(data.getName());
                    if(pLayer != null)
                    {
                        this.scaleCoords(data.getBound(), 0);
                        pLayer.changeOrientation(this, modeLoader, data, listWidgets);
                    }
                }
            }
            // The list only carries the rebuilt children into the parents' changeOrientation calls
            // and is cleared afterwards.
            listWidgets.clear();
            this.closeModeLoader(modeLoader);
        }
    }

    @Override
    public void reLayoutWidgets(int src_width, int src_height, int des_width, int des_height)
    {
        // These locals hide the fields, so the stored scale factors stay unchanged. Example: a
        // source width of 720 and target width of 1080 give 1.5.
        double mXScaleFactor = des_width * 1.0 / src_width;
        double mYScaleFactor = des_height * 1.0 / src_height;

        for(int i = 0; i < mLayers.size(); i++)
        {
            HFLayerWidget layer = mLayers.get(i);

            // Each layer bound and each of its widgets' bounds is scaled in place, and the layer
            // re-positions each widget as it goes.
            HFModesManager.scaleCoords(layer.getBound(), mXScaleFactor, mYScaleFactor);
            for(int j = 0; j < layer.getNumOfWidgets(); j++)
            {
                HFBaseWidget widget = layer.getWidgetByIndex(j);

                HFModesManager.scaleCoords(widget.getBound(), mXScaleFactor, mYScaleFactor);
                layer.reLayoutWidget(j);
            }
            // Setting the bound again applies the rescaled layer bound to the layer itself.
            layer.setBound(layer.getBound());
        }
    }

    @Override
    public int getOrientation()
    {
        // Returns the code stored by setOrientation, in the parseOrientation numbering.
        return mOrientation;
    }

    protected void setOrientation(int orientation)
    {
        mOrientation = orientation;
    }

    @Override
    public HFModeFragment returnToFragment(String modeName, int pendingTransition)
    {
        // This activity keeps no fragment stack, so the fragment navigation methods return null
        // and isExistFragment returns false.
        return null;
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public HFModeWidget returnFragment(HFModeWidget mode, int pendingTransition)
    {
        return null;
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public HFModeWidget returnFragment(HFModeWidget mode, int pendingTransition, boolean istag)
    {
        return null;
    }

    //--------------------------------------------------------------------------
    
    @Override
    public HFModeFragment returnToFragment(String modeName, int pendingTransition, boolean isTag)
    {
        return null;
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public Context getContext()
    {
        // The activity serves as its own context and its own current mode.
        return this;
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public HFModeWidget getCurrentMode()
    {
        return this;
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public HPSysEnv getSysEnv()
    {
        // Reads the global environment on each call; the sysEnv field keeps the value read in
        // onCreate.
        return HPAppEnv.getSysEnv();
    }
    
    //--------------------------------------------------------------------------
    
    @Override
    public HFSlideMenu getSlideMenu() 
    {
        // Returns the slide menu built in onCreate, whose content is mScrollView.
        return mSlideMenu;
    }
    
    //--------------------------------------------------------------------------
    
    /**
     * 判断模块中是否包含底图控件
     */
    @Override
    public boolean isModeContainMapView()
    {
        // The base mode reports no map view.
        return false;   
    }

    //--------------------------------------------------------------------------
    @Override
    public View getRootView()
    {
        // Returns the layer container, not mContentView, so the slide menu is outside this root;
        // getScreenShot captures the same view.
        return this.mScrollView;
    }

    //--------------------------------------------------------------------------

    public class HFGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener 
    {
        
        /**
         * The global layout callback has an empty body.
         */
        @Override
        public void onGlobalLayout()
        {
        }  
    }
    
    // 获取当前HFModeActivity的状态
    @Override
    public int getModeActivityState()
    {
    	// Returns the last value set by setModeActivityState, which in this class is None or
    	// OnCreate.
    	return this.mModeActivityState;
    }
    
    public void setModeActivityState(int mMapActivityState)
    {
    	this.mModeActivityState = mMapActivityState;
    }
    
    /**
     * 图层优化标识：为true时不加载全部图层
     */
    private boolean mIsOptimized = false;

    /**
     * 获取图层优化标识
     * @return true 模块布局优化
     */
    public boolean isOptimized()
    {
        // Read by loadLayerWidgets, closeModeLoader and inflate to decide deferred loading and
        // whether the loader stays open.
        return mIsOptimized;
    }

    /**
     * 设置图层优化标识
     * @param optimized, true 模块布局优化
     */
    public void setIsOptimized(boolean optimized)
    {
        mIsOptimized = optimized;
    }

    private void initRequestArgs()
    {
        // The launching intent sets the optimized flag through the boolean extra
        // "OPTIMIZED_REQUEST_CODE"; a missing extra means false.
        Intent intent = this.getIntent();
        if(intent != null)
        {
            boolean isOptimized = intent.getBooleanExtra("OPTIMIZED_REQUEST_CODE", false);
            this.setIsOptimized(isOptimized);
        }
    }
    /**
     * Cached loader that getModeLoader opens and closeModeLoader closes; both read and clear this
     * one field.
     */
    private HFModeLoader mModeLoader = null;
    @Override
    public Bitmap getScreenShot(Rect rect)
    {
        // The bitmap is copied out of the drawing cache before destroyDrawingCache releases it. A
        // given rect must lie inside the cached bitmap, since Bitmap.createBitmap throws for
        // out-of-range areas.
        mScrollView.setDrawingCacheEnabled(true);
        mScrollView.buildDrawingCache();
        Bitmap cacheView = mScrollView.getDrawingCache();
        Bitmap bitmap =  null;
        if(rect == null)
           bitmap = Bitmap.createBitmap(cacheView,0,0,cacheView.getWidth(),cacheView.getHeight());
        else
           bitmap = Bitmap.createBitmap(cacheView,rect.left,rect.top,rect.width(),rect.height());
        mScrollView.destroyDrawingCache();
        mScrollView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * 设置屏幕方向
     * @param requestedOrientation
     */
    @Override
    public void setScreenOrientation(int requestedOrientation)
    {
        // Uses the same codes as parseOrientation: 2 requests portrait, 1 landscape, and any other
        // value leaves orientation unspecified.
        int Orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        if (requestedOrientation == 0x02)
        {
            Orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        else if (requestedOrientation == 0x01)
        {
            Orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        setRequestedOrientation(Orientation);
    }

    @Override
    public boolean isExistFragment(String modeName)
    {
        // Always reports that no fragment with the given mode name exists.
        return false;
    }
    /**
     * 私有函数 数据统计
     * @param type 类型
     */
    private void doAnalytics(int type)
    {
        // Does nothing while the manager has no analytics listener, so the storage object is
        // created only after one is set.
        if(HFModesManager.getAnalyticsListener() != null)
        {
            if(mAnalyticsStorage == null)
            {
                mAnalyticsStorage = new HFAnalyticsStorage();
                mAnalyticsStorage.setCurrentTime(System.currentTimeMillis());
            }
            mAnalyticsStorage.setLifeCycle(type);
            // The reported mode name is the runtime subclass's simple name, not getModeName.
            mAnalyticsStorage.setModeName(this.getClass().getSimpleName());
            // Even codes mark the start of a lifecycle step and report zero cost; the matching odd
            // codes report the time since the previous event. Example: code 0 at 1000 ms and code
            // 1 at 1250 ms report 250.
            if(type == 0 ||
                    type == 2 ||
                    type == 4 ||
                    type == 16 ||
                    type == 18 ||
                    type == 6 ||
                    type == 8)
            {
                mAnalyticsStorage.setCostTime(0);
            }
            else if(type == 1 ||
                    type == 3 ||
                    type == 5 ||
                    type == 17 ||
                    type == 19 ||
                    type == 7 ||
                    type == 9)
            {
                mAnalyticsStorage.setCostTime(System.currentTimeMillis() - mAnalyticsStorage.getCurrentTime());
            }
            // The timestamp is updated after every event, so each end event measures from the
            // event just before it, whatever kind that was.
            mAnalyticsStorage.setCurrentTime(System.currentTimeMillis());
            // The same storage object is passed on every call and changed by the next event, so a
            // listener that keeps it sees later values.
            HFModesManager.getAnalyticsListener().onGetAnalyticsMsg(mAnalyticsStorage);
        }
    }
    public byte isVeiledEffect()
    {
        // Returns 0 before onCreate has created the mode data.
        return mModeData != null ? mModeData.getB2VeiledEffect() : 0;
    }
}
