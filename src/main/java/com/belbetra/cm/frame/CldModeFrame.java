/*
 * A lazily created singleton that prepares the HMI mode framework. init installs the drawable
 * lookup, loads the two layout projects and registers an orientation listener. initScreen passes
 * status-bar height, screen size and a capped dpi from an activity. When the framework changes
 * orientation, the listener calls changeOrientation. Under the renderer lock, that method switches
 * layouts and, if the orientation really changed, swaps the stored width and height and the
 * picture resource index. Layout files are read from lay/720x1280/ under the app path.
 */
package com.belbetra.cm.frame;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.misc.statistics.CldHFStatisticsListener;
import com.belbetra.cm.util.SmartBarUtils;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.facades.HWDrawableLauncher;
import hmi.facades.HWPicresAPI;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPOSEXAPI;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWindowManager;

public class CldModeFrame {
	
	private static CldModeFrame mModeFrame = null;

	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	public static CldModeFrame getInstance() {
		if (null == mModeFrame) {
			mModeFrame = new CldModeFrame();
		}
		return mModeFrame;
	}

	/**
	 * The drawable listener is set before initModesManager loads the projects. The method returns
	 * 0 in every case.
	 */
	public int init(){
		HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();

		HWDrawableLauncher Launcher = (HWDrawableLauncher)sysEnv.getDrawableLauncher();
		HFModesManager.setOnLaunchDrawableListener(new OnLaunchDrawableListener(Launcher));
		initModesManager(sysEnv);
		HFModesManager.setOnChangeOrientationListener(new HMIOnChangeOrientationListener(sysEnv));
		//统计
		HFModesManager.setAnalyticsListener(new CldHFStatisticsListener());
		return 0;
	}
	
	/**
	 * A null activity leaves every framework setting untouched.
	 */
	public void initScreen(Activity activity) {
		if (activity != null) {
			HFModesManager.setFullScreen(false);
			HFModesManager.setScaleMode(true);
			Resources resources = CldNaviCtx.getAppContext().getResources();
			// Looks up the system dimen status_bar_height; only when it exists are the real bar
			// height and the design bar height of 50 passed on.
			int statusResId = resources.getIdentifier("status_bar_height", "dimen", "android");
			if(statusResId>0){
				HFModesManager.setStatusBarHeight(resources.getDimensionPixelSize(statusResId));
				HFModesManager.setDesignBarHeight(50);
			}
			HPWindowManager windowMan = new HPWindowManager(CldNaviCtx.getAppContext());
			Display display = windowMan.getDefaultDisplay();
			// Sets the size only when it is not yet known, and stores the shorter side first. For
			// example, a 720x1280 portrait display gives (720, 1280), and the same device in
			// landscape reports 1280x720 but still gives (720, 1280).
			if (HFModesManager.getScreenWidth() == 0
					|| HFModesManager.getScreenHeight() == 0) {
				if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					HFModesManager.setScreenPixels(display.getWidth(), display.getHeight());
				} else {
					HFModesManager.setScreenPixels(display.getHeight(), display.getWidth());
				}
			}
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			float XYdpi = (float)metrics.densityDpi; 
			// Caps the density at 320; 480 becomes 320, while 240 stays 240.
			XYdpi = XYdpi>320?320:XYdpi;
			HFModesManager.setXYdpi(XYdpi, XYdpi);
			//隐藏虚拟按键
			SmartBarUtils.hide(activity.getWindow().getDecorView());
		}
	}
	
	private void initModesManager(HPSysEnv sysEnv) {
		int defaultIndex = 0;
		Context context = CldNvBaseEnv.getAppContext();
		HWPicresAPI picAPI = (HWPicresAPI)(sysEnv.getPicresAPI());
		if (context != null) {
			int orientationScreen = Configuration.ORIENTATION_LANDSCAPE;
			HPWindowManager windowMan = new HPWindowManager(CldNaviCtx.getAppContext());
			Display display = windowMan.getDefaultDisplay();
			// A portrait configuration on a display taller than it is wide inits with the
			// LANDSCAPE constant, and a landscape configuration inits with PORTRAIT. If neither
			// holds, init is not called and orientationScreen keeps its LANDSCAPE default.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && display.getHeight() > display.getWidth()) {
				orientationScreen = Configuration.ORIENTATION_LANDSCAPE;
				HFModesManager.init(Configuration.ORIENTATION_LANDSCAPE, getLayoutsDir());
			} else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				orientationScreen = Configuration.ORIENTATION_PORTRAIT;
				HFModesManager.init(Configuration.ORIENTATION_PORTRAIT, getLayoutsDir());
			}			

			HFModesManager.initLayouts();
			// Uses the same test as above to choose which of NaviLayer.lay and NaviLayer_h.lay is
			// registered under each orientation constant, before loadProjects reads both.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
					&& display.getHeight() > display.getWidth()) {
				HFModesManager.addProject(getLayoutsDir()
						+ "NaviLayer.lay",
						Configuration.ORIENTATION_LANDSCAPE);
				HFModesManager.addProject(getLayoutsDir() + "NaviLayer_h.lay",
						Configuration.ORIENTATION_PORTRAIT);
			} else {
				HFModesManager.addProject(
						getLayoutsDir() + "NaviLayer_h.lay",
						Configuration.ORIENTATION_LANDSCAPE);
				HFModesManager.addProject(getLayoutsDir() + "NaviLayer.lay",
						Configuration.ORIENTATION_PORTRAIT);
			}
			HFModesManager.loadProjects();
			// Resource index 0 goes with LANDSCAPE and 1 with any other value, the same mapping
			// changeOrientation uses.
			defaultIndex = orientationScreen == Configuration.ORIENTATION_LANDSCAPE ? 0
					: 1;
			picAPI.switchResourceIndex(defaultIndex);

		}
	}
	
	/**
	 * 
	 * initResData:初始化ResData.ndz包<br/>
	 * @return<br/>
	 */
	protected int initResData() {
		// Registers resdata.ndz from the app directory with the OS extension API and returns
		// addPack's result unchanged.
		String addPakcName = CldNvBaseEnv.getAppPath() + "/resdata.ndz";
		HPOSEXAPI osexAPI = CldNvBaseEnv.getHpSysEnv().getOSEXAPI();
		return osexAPI.addPack(addPakcName);
	}
	
	/**
	 * Answers the framework's drawable requests through the shared launcher; with no launcher,
	 * both lookups return null.
	 */
	protected class OnLaunchDrawableListener implements HFModesManager.HFOnLaunchDrawableInterface {
		private HWDrawableLauncher mLauncher = null;
		public OnLaunchDrawableListener(HWDrawableLauncher Launcher) {
			mLauncher = Launcher;				
		}
		@Override
		public Drawable OnLaunchDrawable(int bitmapOffset) {
			return mLauncher != null ? mLauncher.SearchBitmapOffset(bitmapOffset) : null;
		}
		@Override
		public Drawable OnLaunchDrawable(Object prInfo) {
			// prInfo must be an HWPicresAPI.HWPRInfo, or the cast throws ClassCastException.
			return mLauncher != null ? mLauncher.SearchSymbolOffset((HWPicresAPI.HWPRInfo)prInfo) : null;
		}
	};
	
	/**
	 * Bridges framework orientation events to changeOrientation, using the environment captured at
	 * init time.
	 */
	protected class HMIOnChangeOrientationListener implements HFModesManager.HFOnChangeOrientationInterface {
		private HPSysEnv mSysEnv = null;
		public HMIOnChangeOrientationListener(HPSysEnv sysEnv) {
			mSysEnv = sysEnv;
		}
		@Override
		public boolean OnChangeOrentation(HFModeWidget newMode,
				int orientation) {
			//切换方向
			boolean result = changeOrientation(mSysEnv, newMode, orientation);
			CldLog.i("OnChangeOrentation", "result:"+result);
			CldLog.i("LP", "STEP3");
			return result;
		}
	};
	
	/**
	 *<br>屏幕方向切换<br/>
	 * @param sysEnv
	 * @param newMode
	 * @param orientation
	 * @return<br/>
	 */
	public boolean changeOrientation(HPSysEnv sysEnv, HFModeWidget newMode, int orientation) {
		// Reads the old orientation and size before the switch so they can be compared and swapped
		// afterwards.
		String layoutsPath = getLayoutsPath(orientation);
		int originalOrientation = HFModesManager.getOrientation();
		int width = HFModesManager.getScreenWidth();
		int height = HFModesManager.getScreenHeight();
		// Holds HPGLRenderer.SynMapViewUpdate for the whole switch, so the switch cannot
		// interleave with other code that synchronizes on that object.
		synchronized (HPGLRenderer.SynMapViewUpdate) {
			String modeName = "";
			HFModeWidget mode = HFModesManager.getCurrentMode();
			if(mode != null && mode instanceof HFModeFragment){
				modeName = mode.getName();
			}
			// For fragment modes named A1, A4, F12 or F13, the early-return test below is skipped,
			// so the switch always goes ahead.
			if("A1".equals(modeName) || "A4".equals(modeName) || "F12".equals(modeName) || "F13".equals(modeName)) {
				
				
			}else{ 
				// Otherwise a request matching the current landscape flag returns at once without
				// switching: true for LANDSCAPE and false for PORTRAIT.
				if (HFModesManager.isLandScapeMode() && orientation == Configuration.ORIENTATION_LANDSCAPE) {
					return true;
				} else if (!HFModesManager.isLandScapeMode() && orientation == Configuration.ORIENTATION_PORTRAIT) {
					return false;
				}
			}
			HFModesManager.setIsLandScapeMode(orientation == Configuration.ORIENTATION_PORTRAIT);
			boolean result = HFModesManager.changeOrientation(orientation, layoutsPath);
			//切换成功时
			if (result) {
				// Runs only when the orientation actually changed. Width and height are swapped
				// (720x1280 becomes 1280x720), cached bitmaps are dropped, and project and picture
				// index move to 0 for landscape or 1 for portrait.
				if (originalOrientation != orientation) {
					HFModesManager.setScreenPixels(height, width);
					HWPicresAPI picAPI = (HWPicresAPI)(sysEnv.getPicresAPI());
					if (picAPI != null) {
						HWDrawableLauncher Launcher = (HWDrawableLauncher)sysEnv.getDrawableLauncher();
						Launcher.cleanBitmapCache();
						int resourceIndex = orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
						HFModesManager.switchProject(resourceIndex, orientation);
						resourceIndex = picAPI.switchResourceIndex(resourceIndex);
						CldLog.i("cv", "resulta:"+resourceIndex);
					}
				}
			}
			return true;
		}
	}
	/**
	 * The directory is fixed at 720x1280 whatever the real display resolution is.
	 */
	private String getLayoutsDir(){
		//屏幕分辨率
		return CldNvBaseEnv.getAppPath() + "/" +"lay"+"/720x1280/";
	}
	
	private String getLayoutsPath_Port() {
		HPWindowManager windowMan = new HPWindowManager(CldNvBaseEnv.getAppContext());
		Display display = windowMan.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);;
		return  getLayoutsDir() + "layout_P/";
	}
	
	private String getLayoutsPath_Land() {
		return getLayoutsDir() + "layout_H/";
	}
	
	/**
	 * For LANDSCAPE the landscape flag chooses layout_H or layout_P; every other orientation value
	 * gets layout_H.
	 */
	protected String getLayoutsPath(int orientation) {
		String lay = null;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lay = HFModesManager.isLandScapeMode() ? getLayoutsPath_Land() : getLayoutsPath_Port();
		} else {
			lay = getLayoutsPath_Land();
		}
		return lay;
	}

}
