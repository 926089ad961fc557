/*
 * Hosts a map widget in a map layer, places a content layer above it in display order, and runs a
 * stack of HFModeFragment screens inside that content layer. loadLayerWidgets builds both layers
 * and can then start the first fragment from an intent extra. startFragment and addFragment commit
 * transactions into the content container, adding one back-stack entry each. The popFragment and
 * returnToFragment methods remove entries from both the back stack and mFragmentStacks, turn map
 * rendering back on when the revealed fragment holds the map, and pass along the popped fragment's
 * result. Most other methods delegate to the top fragment returned by getCurrentFragment.
 */
package cnv.hf.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPGLRenderer;
import hmi.packages.HPWidgetEvent;

import java.util.Vector;

/**
 * Activity that owns the map widget and the fragment stack; nearly every mode-level query is
 * answered by whichever fragment is currently on top of mFragmentStacks.
 */
@SuppressLint("NewApi")
public class HFMapActivity extends HFModeActivity {
	/**
	 * View ids for the content layer, the map layer and the content background image; fragments
	 * are placed into the view with HF_MAPMODE_CONTENT_ID, so that layer must exist before any
	 * fragment is started.
	 */
	public static final int HF_MAPMODE_CONTENT_ID = 2013091214;
	public static final int HF_MAPMODE_MAPLAYER_ID = 2013091215;
	public static final int HF_MAPMODE_CONTENT_IMAGEBG_ID = 2013091216;

	/**
	 * Intent extra key whose value is a Class object; loadLayerWidgets reads it to pick the first
	 * fragment to start.
	 */
	protected static final String HF_FIRST_FRAGMENT = "HF_FIRST_FRAGMENT";
	private static final String HF_MAPVIEW_NAME = "MapView";

	private HFMapWidget mMapWidget = null;
	private HFLayerWidget layerMap = null;
	private HFLayerWidget layerContent = null;
	private ImageView mImage = null;
	/**
	 * Mirror of the fragment back stack, with the last element as the current fragment;
	 * pushFragment, getCurrentFragment, the popFragment variants and clearModes synchronize on
	 * this vector itself.
	 */
	private Vector<HFModeFragment> mFragmentStacks = new Vector<HFModeFragment>();
	private int maxHeight = 0;
	private int mScreenHeight = 0;
	private int mNavigationBarHeight = 0;
	/**
	 * Kept between doAnalytics calls because the previous timestamp it holds is needed to compute
	 * the next elapsed time.
	 */
	private HFAnalyticsStorage mAnalyticsStorage;

	/**
	 * Must run before any fragment call, because every fragment transaction targets the content
	 * layer created here. Both layers span the screen, minus the status bar when not full screen;
	 * for example, 1080x1920 with a 72-pixel status bar gives 1080x1848 layers.
	 */
	public void loadLayerWidgets() {
		HFModesManager.setMapMode(this);

		int width = HFModesManager.getScreenWidth();
		int height = HFModesManager.getScreenHeight();
		if (!HFModesManager.isFullScreen()) {
			height -= HFModesManager.getStatusBarHeight();
		}

		HFWidgetStorage.HFBaseStorage data = new HFWidgetStorage.HFBaseStorage();
		data.setName(HF_MAPVIEW_NAME);
		data.setBound(0, 0, width, height);
		data.setType((short) 21);
		mMapWidget = new HFMapWidget(this, data);

		layerMap = new HFLayerWidget(this);
		layerMap.setId(HF_MAPMODE_MAPLAYER_ID);
		layerMap.setBound(new HFWidgetBound(0, 0, width, height));
		// The map layer goes to the display before the content layer; fragment content is then
		// shown in the second layer.
		layerMap.addWidget(mMapWidget, -1, -1);
		// Calls super directly because this class's own addLayerWidget2Display forwards to the
		// current fragment rather than to the activity's display.
		super.addLayerWidget2Display(layerMap);

		layerContent = new HFLayerWidget(this);
		layerContent.setId(HF_MAPMODE_CONTENT_ID);
		layerContent.setBound(new HFWidgetBound(0, 0, width, height));

		mImage = new ImageView(this);
		mImage.setId(HF_MAPMODE_CONTENT_IMAGEBG_ID);
		mImage.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
		mImage.setBackgroundDrawable(null);
		mImage.setImageDrawable(null);
		layerContent.addView(mImage);

		super.addLayerWidget2Display(layerContent);
		// The first fragment is started only after the content layer exists; getPendingTransition
		// here returns 0 when no fragment is on the stack yet.
		Intent intent = getIntent();
		if (intent != null) {
			Class<?> cls = (Class<?>) intent.getSerializableExtra(HF_FIRST_FRAGMENT);
			if (cls != null)
				startFragment(cls, intent, getPendingTransition());
		}

		// Clears the activity-level listener; getOnMessageListener falls back to it only when the
		// top fragment has none.
		setOnMessageListener(null);
	}

	public void startFragment(Class<?> cls, int pendingTransition) {
		startFragment(cls, null, pendingTransition);
	}

	public void startFragment(Class<?> cls, Intent intent, int pendingTransition) {
		startFragment(cls, intent, pendingTransition, "");
	}

	/**
	 * When the current top was shown through addFragment, it is popped first without the re-enter
	 * path, so the new fragment replaces the fragment underneath. The tag is recorded only when an
	 * intent is given, so the two shorter overloads and intent-less calls leave it unset for
	 * isExistFragment and tag-based returnToFragment.
	 */
	public void startFragment(Class<?> cls, Intent intent, int pendingTransition, String singleTag) {
		HFModeFragment lastFragment = getCurrentFragment();
		if (lastFragment != null && lastFragment.isStartedByAdd()) {
			popFragment(false, "");
		}

		HFModeFragment fragment = null;
		try {
			// Requires a public no-argument constructor; any failure, including a class that is
			// not an HFModeFragment, is printed and nothing is started.
			fragment = (HFModeFragment) cls.newInstance();
			if (intent != null) {
				fragment.setIntent(intent);
				fragment.setSingleTag(singleTag);
				if (intent.getExtras() != null)
					fragment.setArguments(intent.getExtras());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (fragment != null) {

			//SDK中所有跟地图相关的代码的实现最好都放在Map模型中，在切换到其他模型的时候先调用这两个接口
			HPGLRenderer.setMapUpdateEnable(false);
			HPGLRenderer.setMapGLRenderer(false);

			// replace puts the new fragment in place of the content; mFragmentStacks is not
			// changed here, it grows only through pushFragment.
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			HFModesManager.overrideStartAnimation(ft, pendingTransition);
			ft.replace(HF_MAPMODE_CONTENT_ID, fragment);
			// Each start adds one unnamed back-stack entry, which is what lets every popFragment
			// call remove exactly one entry to stay level with the vector.
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Appends to the top of the stack; a null fragment is ignored.
	 */
	protected void pushFragment(HFModeFragment fragment) {
		synchronized (mFragmentStacks) {
			if (mFragmentStacks != null && fragment != null)
				mFragmentStacks.add(fragment);
		}
	}

	/**
	 * Returns the last element of the vector, or null when the stack is empty.
	 */
	public HFModeFragment getCurrentFragment() {
		synchronized (mFragmentStacks) {
			HFModeFragment ret = null;
			if (mFragmentStacks != null && mFragmentStacks.size() > 0)
				ret = mFragmentStacks.get(mFragmentStacks.size() - 1);
			return ret;
		}
	}

	/**
	 * Never removes the bottom fragment: with one or no entries it returns false and changes
	 * nothing. The result is read from the top fragment before it is removed, the back stack is
	 * popped, and then the newly exposed fragment is handled.
	 */
	public boolean popFragment() {
		boolean ret = false;
		HFModeFragment fragment = getCurrentFragment();
		HFModeFragment.HFFragmentResult result = null;

		boolean isStartedByAdd = false;
		if (fragment != null) {
			isStartedByAdd = fragment.isStartedByAdd();
		}

		synchronized (mFragmentStacks) {
			if (mFragmentStacks.size() <= 1) {
				return ret;
			} else if (mFragmentStacks != null) {
				result = fragment.getResult();
				mFragmentStacks.remove(mFragmentStacks.size() - 1);
			}
		}

		// Map updates stop before the pop; they resume below only when the revealed fragment
		// contains the map view.
		HPGLRenderer.setMapUpdateEnable(false);
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack();

		fragment = getCurrentFragment();
		if (fragment != null) {
			// A fragment shown with add left the one below it in place, so that one gets onReEnter
			// at once; after a replace it only gets its re-enter flag set. For example, with [A,
			// B] where B was added and set a request result, A gets onReEnter and then
			// onActivityResult.
			if (isStartedByAdd) {
				boolean isMap = fragment.isModeContainMapView();
				if (isMap) {
					HPGLRenderer.setMapGLRenderer(true);
					HPGLRenderer.setMapUpdateEnable(true);
					HPMapAPI.setContainMapView(isMap);
				}

				fragment.onReEnter();
			} else {
				fragment.SetReEnterFlag(true);
			}

			if (result != null && result.isRequestResult()) {
				fragment.onActivityResult(result.getRequestCode(), result.getResultCode(), result.getResultData());
			}
		}
		ret = true;

		return ret;
	}

	/**
	 * With reEnter true this follows popFragment(); with reEnter false it always restores map
	 * rendering for a map fragment, and it sets the re-enter flag only when the revealed
	 * fragment's name equals name. Returns false, changing nothing, when one or no entries remain.
	 */
	public boolean popFragment(boolean reEnter, String name) {
		boolean ret = false;
		HFModeFragment fragment = getCurrentFragment();
		HFModeFragment.HFFragmentResult result = null;

		boolean isStartedByAdd = false;
		if (fragment != null) {
			isStartedByAdd = fragment.isStartedByAdd();
		}

		synchronized (mFragmentStacks) {
			if (mFragmentStacks.size() <= 1) {
				return ret;
			} else if (mFragmentStacks != null) {
				result = fragment.getResult();
				mFragmentStacks.remove(mFragmentStacks.size() - 1);
			}
		}

		HPGLRenderer.setMapUpdateEnable(false);
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack();

		fragment = getCurrentFragment();
		if (fragment != null) {
			if (reEnter) {
				if (isStartedByAdd) {
					boolean isMap = fragment.isModeContainMapView();
					if (isMap) {
						HPGLRenderer.setMapGLRenderer(true);
						HPGLRenderer.setMapUpdateEnable(true);
						HPMapAPI.setContainMapView(isMap);
					}

					fragment.onReEnter();
				} else {
					fragment.SetReEnterFlag(true);
				}
			} else {
				boolean isMap = fragment.isModeContainMapView();
				if (isMap) {
					HPGLRenderer.setMapGLRenderer(true);
					HPGLRenderer.setMapUpdateEnable(true);
					HPMapAPI.setContainMapView(isMap);
				}

				// A null or empty name never matches, so the flag is cleared; this is how
				// returnToFragment marks only its target as re-entered.
				if (!TextUtils.isEmpty(name) && fragment.getName() != null && fragment.getName().compareTo(name) == 0) {
					fragment.SetReEnterFlag(true);
				} else {
					fragment.SetReEnterFlag(false);
				}
			}
			
			// Pushes the orientation currently held by HFModesManager to the revealed fragment in
			// both branches.
			fragment.changeOrientation(HFModesManager.getOrientation());

			if (result != null && result.isRequestResult()) {
				fragment.onActivityResult(result.getRequestCode(), result.getResultCode(), result.getResultData());
			}
		}
		ret = true;

		return ret;
	}

	/**
	 * pops the back stack down to the entry with the specified name
	 */
	public boolean popFragment(final String name) {
		// With flag 0 the named entry stays and only entries above it are popped; mFragmentStacks
		// is not updated here, and the entries added by startFragment and addFragment carry no
		// name.
		FragmentManager fm = getSupportFragmentManager();
		return fm.popBackStackImmediate(name, 0);
	}

	/**
	 * Walks from the top, popping each non-matching fragment until one whose name equals modeName
	 * is reached. Each pop shrinks the vector, so index i-1 is the new top. Example: [Home, List,
	 * Detail] with "List": Detail is popped, then List is given its background and returned. When
	 * nothing matches, null is returned and the bottom fragment remains, since popFragment will
	 * not remove it.
	 */
	public HFModeFragment returnToFragment(String modeName, int pendingTransition) {

		// Disables GL rendering before popping; popFragment turns it back on if the fragment left
		// on top contains the map view.
		HPGLRenderer.setMapGLRenderer(false);

		HFModeFragment fragment = null;
		for (int i = mFragmentStacks.size() - 1; i >= 0; --i) {
			fragment = mFragmentStacks.get(i);
			if (fragment.getName() != null && fragment.getName().compareTo(modeName) == 0) {
				HFModesManager.setFragmentBackground(fragment, pendingTransition);
				return fragment;
			} else {
				popFragment(false, modeName);
			}
		}
		fragment = null;
		return fragment;
	}
	
	/**
	 * With isSingleTag true, fragments are matched by single tag and popped with the name-based
	 * flag logic. With it false, they are matched by name and popped through the re-enter path, so
	 * each revealed fragment may get onReEnter.
	 */
	public HFModeFragment returnToFragment(String modeName, int pendingTransition, boolean isSingleTag) {

		HPGLRenderer.setMapGLRenderer(false);

		HFModeFragment fragment = null;
		for (int i = mFragmentStacks.size() - 1; i >= 0; --i) {
			fragment = mFragmentStacks.get(i);
			if (isSingleTag) {
				if (fragment.getSingleTag() != null && fragment.getSingleTag().compareTo(modeName) == 0) {
					HFModesManager.setFragmentBackground(fragment, pendingTransition);
					return fragment;
				} else {
					popFragment(false, modeName);
				}
			} else {
				if (fragment.getName() != null && fragment.getName().compareTo(modeName) == 0) {
					HFModesManager.setFragmentBackground(fragment, pendingTransition);
					return fragment;
				} else {
					popFragment(true, modeName);
				}
			}
		}
		fragment = null;
		return fragment;
	}

	/**
	 * Same as the four-argument form with hasExistAnim set to true.
	 */
	public void addFragment(Class<?> cls, Intent intent, int pendingTransition) {
		addFragment(cls, intent, pendingTransition, true);
	}

	/**
	 * add the fragment
	 * use getIntent to get param
	 */
	public void addFragment(Class<?> cls, Intent intent, int pendingTransition, boolean hasExistAnim) {

		// Unlike startFragment, this puts the fragment on top without replacing the one below and
		// marks it as started by add. That mark makes the next startFragment pop it first and
		// makes popFragment re-enter the fragment underneath. No single tag is set and the map
		// renderer is left untouched.
		HFModeFragment fragment = null;
		try {
			fragment = (HFModeFragment) cls.newInstance();
			if (intent != null) {
				fragment.setIntent(intent);
				if (intent.getExtras() != null)
					fragment.setArguments(intent.getExtras());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (fragment != null) {
			fragment.setIsStartedByAdd(true);

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			HFModesManager.overrideStartAnimation(ft, pendingTransition, hasExistAnim);
			ft.add(HF_MAPMODE_CONTENT_ID, fragment);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		}
	}

	public HFModeWidget returnFragment(HFModeWidget mode, int pendingTransition) {
		return returnFragment(mode, pendingTransition, false);
	}

	/**
	 * Pops only when mode is the current top fragment. isTag false uses the re-enter path; isTag
	 * true uses the name path with an empty name, which clears the revealed fragment's flag. The
	 * returned fragment is the new top, since the vector is updated before the call returns.
	 */
	public HFModeWidget returnFragment(HFModeWidget mode, int pendingTransition, boolean isTag) {
		HFModeWidget ret = null;
		if (getCurrentFragment() == mode) {

			HPGLRenderer.setMapGLRenderer(false);

			popFragment(!isTag, "");
			HFModesManager.setFragmentBackground(getCurrentFragment(), pendingTransition);
			ret = getCurrentFragment();
		} else {
			ret = getCurrentFragment();
		}
		return ret;
	}

	public HFMapWidget getMapWidget() {
		return mMapWidget;
	}
	
	/**
	 * Like the delegating accessors that follow, this yields a default (null here) when no
	 * fragment is on the stack.
	 */
	protected String getModeName() {
		String strName = null;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			strName = fragment.getModeName();
		}
		return strName;
	}

	public HFModeLoader getModeLoader() {
		HFModeLoader ret = null;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			ret = fragment.getModeLoader();
		}
		return ret;
	}

	public void closeModeLoader(HFModeLoader modeLoader) {
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.closeModeLoader(modeLoader);
		}
	}

	public HFLayerWidget createLayerWidgets(HFModeLoader modeLoader, HFWidgetStorage.HFLayerStorage layer) {
		HFLayerWidget ret = null;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			ret = fragment.createLayerWidgets(modeLoader, layer);
		}
		return ret;
	}

	public HFLayerWidget createLayerWidgets(int mode_id) {
		HFLayerWidget ret = null;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			ret = fragment.createLayerWidgets(mode_id);
		}
		return ret;
	}

	/**
	 * The map widget is checked first because it lives in the activity's own layer and is not
	 * found by any fragment's lookup.
	 */
	public HFBaseWidget findWidgetById(int id) {
		HFBaseWidget ret = null;
		if (mMapWidget != null && mMapWidget.getId() == id) {
			ret = mMapWidget;
		} else {
			HFModeFragment fragment = getCurrentFragment();
			if (fragment != null) {
				ret = fragment.findWidgetById(id);
			}
		}
		return ret;
	}

	public HFBaseWidget findWidgetByName(String name) {
		HFBaseWidget ret = null;
		if (mMapWidget != null && TextUtils.equals(mMapWidget.getName(), name)) {
			ret = mMapWidget;
		} else {
			HFModeFragment fragment = getCurrentFragment();
			if (fragment != null) {
				ret = fragment.findWidgetByName(name);
			}
		}
		return ret;
	}

	public HFBaseWidget findWidgetByObject(Object obj) {
		HFBaseWidget ret = null;
		// Compares by reference against the map widget's tag, not by equals.
		if (mMapWidget != null && mMapWidget.getTag() == obj) {
			ret = mMapWidget;
		} else {
			HFModeFragment fragment = getCurrentFragment();
			if (fragment != null) {
				ret = fragment.findWidgetByObject(obj);
			}
		}
		return ret;
	}

	public HFLayerWidget getLayerByIndex(int index) {
		HFLayerWidget ret = null;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			ret = fragment.getLayerByIndex(index);
		}
		return ret;
	}

	public HFLayerWidget findLayerById(int id) {
		HFLayerWidget ret = null;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			ret = fragment.findLayerById(id);
		}
		return ret;
	}

	public HFLayerWidget findLayerByName(String name) {
		HFLayerWidget ret = null;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			ret = fragment.findLayerByName(name);
		}
		return ret;
	}

	public void switchLayerWidget(String from_layer_name, String to_layer_name) {
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.switchLayerWidget(from_layer_name, to_layer_name);
		}
	}

	public void addLayerWidget(HFLayerWidget layer) {
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.addLayerWidget(layer);
		}
	}

	public void addLayerWidget2Display(HFLayerWidget layer) {
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.addLayerWidget2Display(layer);
		}
	}

	public void addLayerWidget2Display(String layerName) {
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.addLayerWidget2Display(layerName);
		}
	}

	public void addLayerWidget2Display(int index) {
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.addLayerWidget2Display(index);
		}
	}

	public void removeLayerWidgetFromDisplay(String layerName) {
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.removeLayerWidgetFromDisplay(layerName);
		}
	}

	public String getName() {
		String ret = null;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			ret = fragment.getName();
		}
		return ret;
	}

	protected void setName(String name) {
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.setName(name);
		}
	}

	/**
	 * Returns 0 when the stack is empty.
	 */
	public int getModeId() {
		int ret = 0;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			ret = fragment.getModeId();
		}
		return ret;
	}

	public void setModeId(int modeId) {
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.setModeId(modeId);
		}
	}

	/**
	 * Returns -1 when the stack is empty.
	 */
	protected int findRadioButton(int template_id) {
		int ret = -1;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			ret = fragment.findRadioButton(template_id);
		}
		return ret;
	}

	public void setRadioButton(HFRadioButtonWidget radiobutton) {
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.setRadioButton(radiobutton);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Records that state was saved, so clearModes stops popping back-stack entries until the
		// flag is cleared in onRestoreInstanceState, onResume or onRestart.
		super.onSaveInstanceState(outState);
		HFModesManager.setSaveInstanceState(true);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		HFModesManager.setSaveInstanceState(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		setModeActivityState(HFModeActivity.HFModeActivityState.ActivityState_onOnResume);
		HFModesManager.setMapModeState(HFModeActivity.HFModeActivityState.ActivityState_onOnResume);
		HFModesManager.setSaveInstanceState(false);

		// Resumes the map widget and forces a redraw after the activity returns to the foreground.
		if (getMapWidget() != null) {
			getMapWidget().onResume();
			getMapWidget().update(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		setModeActivityState(HFModeActivity.HFModeActivityState.ActivityState_onOnPause);

		if (getMapWidget() != null) {
			getMapWidget().onPause();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		setModeActivityState(HFModeActivity.HFModeActivityState.ActivityState_onRestart);
		HFModesManager.setSaveInstanceState(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the map-mode registration made in loadLayerWidgets.
		HFModesManager.setMapModeState(HFModeActivity.HFModeActivityState.ActivityState_onOnDestroy);
    	HFModesManager.setMapMode(null);
	}

	/**
	 * Key and touch events go only to the top fragment; with no fragment they are reported as not
	 * handled.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			ret = fragment.onKeyUp(keyCode, event);
		}
		return ret;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			ret = fragment.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			ret = fragment.onTouchEvent(event);
		}
		return ret;
	}

	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument args) {
		boolean ret = false;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			ret = fragment.onMessageProc(args);
		}
		return ret;
	}

	protected void reloadDrawable() {
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.reloadDrawable();
		}
	}

	/**
	 * The top fragment's listener takes precedence; the activity's own listener is the fallback.
	 */
	public HFOnMessageInterface getOnMessageListener() {
		HFOnMessageInterface ret = null;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null && fragment.getOnMessageListener() != null) {
			ret = fragment.getOnMessageListener();
		} else {
			ret = super.getOnMessageListener();
		}
		return ret;
	}

	public void setOnMessageListener(HFOnMessageInterface l) {
		super.setOnMessageListener(l);
	}

	/**
	 * 1.0 is returned when the stack is empty, which leaves coordinates unscaled.
	 */
	public float getXScaleFactor() {
		float ret = 1.0f;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			ret = fragment.getXScaleFactor();
		}
		return ret;
	}

	protected void setXScaleFactor(float x_scale_factor) {
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.setXScaleFactor(x_scale_factor);
		}
	}

	public float getYScaleFactor() {
		float ret = 1.0f;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			ret = fragment.getYScaleFactor();
		}
		return ret;
	}

	protected void setYScaleFactor(float y_scale_factor) {
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.setYScaleFactor(y_scale_factor);
		}
	}

	protected void calcScaleFactor() {
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.calcScaleFactor();
		}
	}

	/**
	 * Rounds the fragment's scaled value up: 12.3 becomes 13. With no fragment the input comes
	 * back unchanged.
	 */
	protected int getXScaleCoords(int old_value) {
		double value = old_value;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			value = fragment.getXScaleCoords(old_value);
		}
		return (int) Math.ceil(value);
	}

	protected int getYScaleCoords(int old_value) {
		double value = old_value;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			value = fragment.getYScaleCoords(old_value);
		}
		return (int) Math.ceil(value);
	}

	public void scaleCoords(HFWidgetBound out_bound, int layout_mode) {
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.scaleCoords(out_bound, layout_mode);
		}
	}

	protected void scaleLayerCoords(HFWidgetBound out_bound, HFWidgetPoint delta_xy) {
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.scaleLayerCoords(out_bound, delta_xy);
		}
	}

	public int getPendingTransition() {
		int ret = 0;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			ret = fragment.getPendingTransition();
		}
		return ret;
	}

	protected void setPendingTransition(int transition) {
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.setPendingTransition(transition);
		}
	}

	/**
	 * Falls back to the superclass parsing when no fragment is present.
	 */
	protected int parseOrientation(int cfgOrientation) {
		int ret = -1;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			ret = fragment.parseOrientation(cfgOrientation);
		} else {
			ret = super.parseOrientation(cfgOrientation);
		}
		return ret;
	}

	/**
	 * Reacts only when an orientation listener is registered and approves the change by returning
	 * true; then the map layers are resized before the fragment and the slide menu get the new
	 * orientation.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		final HFModesManager.HFOnChangeOrientationInterface OrientationListener = HFModesManager.getOnChangeOrientationListener();
		if (OrientationListener != null) {
			int new_orientation = parseOrientation(newConfig.orientation);
			if (OrientationListener.OnChangeOrentation(this, new_orientation)) {
				mapRelayout(new_orientation);
				changeOrientation(new_orientation);// 让竖屏横屏模式之间转化xml的宽高正确
				getSlideMenu().changeOrientation(new_orientation);
			}
		}
	}

	/**
	 * Depends on loadLayerWidgets having created the widgets. Width and height swap only when
	 * landscape mode is on and the new orientation is landscape. Example: screen 1080x1920,
	 * 72-pixel status bar, not full screen, gives 1920x1008.
	 */
	public void mapRelayout(int orientation) {
		int width = HFModesManager.getScreenWidth();
		int height = HFModesManager.getScreenHeight();

		if (HFModesManager.isLandScapeMode() && orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = HFModesManager.getScreenHeight();
			height = HFModesManager.getScreenWidth();
		}
		if (!HFModesManager.isFullScreen()) {
			height -= HFModesManager.getStatusBarHeight();
		}

		mMapWidget.getObject().setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
		layerMap.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
		mImage.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
		layerContent.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
		// Keeps the map widget's stored bound equal to the new layout size.
		mMapWidget.getBound().setWidth(width);
		mMapWidget.getBound().setHeight(height);
		mMapWidget.getBound().setLeft(0);
		mMapWidget.getBound().setTop(0);
	}

	protected void changeOrientation(int orientation) {
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.changeOrientation(orientation);
		}
	}

	public int getOrientation() {
		int ret = 0;
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			ret = fragment.getOrientation();
		}
		return ret;
	}

	protected void setOrientation(int orientation) {
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.setOrientation(orientation);
		}
	}
	
	@Override
	public void inflate() {
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Returns the activity itself when no fragment is on the stack, so the result is never null.
	 */
	public HFModeWidget getCurrentMode() {
		HFModeWidget ret = getCurrentFragment();
		if (ret == null)
			ret = this;
		return ret;
	}

	/**
	 * Returns the live vector; callers that change it should lock on it as this class does.
	 */
	public Vector<HFModeFragment> getFragmentStacks() {
		return mFragmentStacks;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes only to the top fragment; nothing happens when the stack is empty.
		HFModeFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Searches by single tag from the top; startFragment sets a tag only when it is given an
	 * intent.
	 */
	public boolean isExistFragment(String singleTag) {
		boolean ret = false;
		HFModeFragment fragment = null;
		for (int i = mFragmentStacks.size() - 1; i >= 0; --i) {
			fragment = mFragmentStacks.get(i);
			if (fragment.getSingleTag() != null && fragment.getSingleTag().compareTo(singleTag) == 0) {
				ret = true;
				return ret;
			}
		}
		ret = false;
		return ret;
	}
	
	/**
	 * Empties the whole stack, popping one back-stack entry per removed fragment, without
	 * notifying any fragment. It does nothing after state has been saved, because FragmentManager
	 * rejects back-stack pops at that point.
	 */
	public void clearModes() {
		synchronized (mFragmentStacks) {
			if (!HFModesManager.isSaveInstanceState()) {
				while (mFragmentStacks != null && mFragmentStacks.size() > 0) {
					mFragmentStacks.remove(mFragmentStacks.size() - 1);
					FragmentManager fm = getSupportFragmentManager();
					fm.popBackStack();
				}
			}
		}
	}
	
	/** doAnalytics when Lifecycle change **/
	private void doAnalytics(int lifeCycle) {
		// Does nothing without an analytics listener. Codes 0, 2, 4, 6, 8, 16 and 18 reset the
		// cost to 0; codes 1, 3, 5, 7, 9, 17 and 19 report the time since the previous call; any
		// other code keeps the earlier cost. Example: code 0 at 1000 ms, then code 1 at 1450 ms,
		// reports 450.
		if (HFModesManager.getAnalyticsListener() != null) {
			if (mAnalyticsStorage == null) {
				mAnalyticsStorage = new HFAnalyticsStorage();
			}
			mAnalyticsStorage.setLifeCycle(lifeCycle);
			mAnalyticsStorage.setModeName(getClass().getSimpleName());
			if (lifeCycle == 0
					|| lifeCycle == 2
					|| lifeCycle == 4
					|| lifeCycle == 16
					|| lifeCycle == 18
					|| lifeCycle == 6
					|| lifeCycle == 8) {
				mAnalyticsStorage.setCostTime(0);
			} else if (lifeCycle == 1
					|| lifeCycle == 3
					|| lifeCycle == 5
					|| lifeCycle == 17
					|| lifeCycle == 19
					|| lifeCycle == 7
					|| lifeCycle == 9) {
				mAnalyticsStorage.setCostTime(System.currentTimeMillis() - mAnalyticsStorage.getCurrentTime());
			}
			// The timestamp is stored after the cost is computed, so it becomes the base for the
			// next call.
			mAnalyticsStorage.setCurrentTime(System.currentTimeMillis());
			HFModesManager.getAnalyticsListener().onGetAnalyticsMsg(mAnalyticsStorage);
		}
	}

}
