/*
 * Keeps a static stack of mode widgets and drives navigation between them. Activity classes are
 * started directly, while classes descending from HFModeFragment are routed through the map
 * activity registered with setMapModeClass and setMapMode. pushMode creates the stack lazily and
 * the stack methods synchronize on it, so a mode must be pushed before popMode, getPrevMode or
 * returnToMode run. Most helpers take their Context from getCurrentMode, which reads the top
 * entry; launches apply start animations and returns apply finish animations, both resolved from a
 * registry of HFPendingAnimation entries. While instance state is saved, fragment returns are
 * recorded in mLastReturnMode and replayed by returnLastMode.
 */
package cnv.hf.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hmi.mapctrls.HPMapAPI;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.Vector;

public class HFModesManager {
	/**
	 * overridePendingTransition is called only when Build.VERSION.SDK_INT is greater than this, so
	 * API levels 5 and below get the system animation.
	 */
	private final static int MIN_ANIMATION_VERSION = 5;

	/**
	 * Intent extra key that setOptimized sets to true on a caller's intent.
	 */
	public final static String KEY_OPTIMIZED_CODE = "OPTIMIZED_REQUEST_CODE";

	/**
	 * Name that exitMode unwinds to through returnToMode; it stays empty until setMainMode is
	 * called.
	 */
	private static String mMainMode = "";

	/**
	 * The last element is the top of the stack; popMode() never removes the bottom entry, so once
	 * filled the stack keeps at least one mode.
	 */
	private static Vector<HFModeWidget> mModeStacks = null;

	/**
	 * Stored by changeOrientation together with the orientation.
	 */
	private static String mLaoutsPath = null;

	/**
	 * Source for getDrawable(int) and getDrawable(Object); while it is null both return null.
	 */
	private static HFOnLaunchDrawableInterface mOnLaunchDrawableListener = null;

	/**
	 * Walks the superclass chain, so HFModeFragment itself and any subclass at any depth count.
	 * For example, a class extending a subclass of HFModeFragment reaches it after two steps and
	 * gives true; a null class or an activity class runs out at Object and gives false.
	 */
	protected static boolean isFragment(Class<?> cls) {
		while (cls != null) {
			if (cls == HFModeFragment.class) {
				return true;
			}
			cls = cls.getSuperclass();
		}
		return false;
	}
	
	protected static int startFragment(Class<?> cls, Intent intent, int nPendingTransition) {
		return startFragment(cls, intent, nPendingTransition, "");
	}
	
	/**
	 * Does nothing unless there is a current context and a map activity class has been set. The
	 * return value is 0 on every path.
	 */
	protected static int startFragment(Class<?> cls, Intent intent, int nPendingTransition, String theSingleTag) {
		Context cxt = getCurrentContext();
		if (cxt != null && mMapModeCls != null) {
			// A return recorded while instance state was saved came before this start: replayed at
			// the next resume it would unwind the mode started now.
			mLastReturnMode = "";
			// With no live map activity instance, the map activity is launched and the fragment
			// class travels as the HF_FIRST_FRAGMENT extra; otherwise the live instance adds the
			// fragment itself.
			if (mMapMode == null) {
				intent.setClass(cxt, mMapModeCls);
				
				intent.putExtra("HF_FIRST_FRAGMENT", cls);
				// setFlags replaces every flag already on the caller's intent with CLEAR_TOP
				// alone.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				cxt.startActivity(intent);
				overrideStartAnimation((Activity) cxt, nPendingTransition);
			} else {
				HFModeWidget mode = getCurrentMode();
				// The snapshot is taken from the mode that is current before the new fragment is
				// started, so it shows what the user is leaving.
				setFragmentBackground(mode, nPendingTransition);
				mMapMode.startFragment(cls, intent, nPendingTransition, theSingleTag);
			}
			
			
		}
		return 0;
	}
	
	/**
	 * Gives a map-bearing fragment a still image of its map as background before another fragment
	 * covers it. The image is taken only for transitions other than Nothing, UpDown and DownUp,
	 * and only for a fragment whose map widget exists. The capture rectangle spans the whole
	 * configured screen; for example, 1280 by 720 gives left 0, top 0, right 1279, bottom 719. It
	 * relies on setScreenPixels having been called, since both sizes start at 0.
	 */
	protected static void setFragmentBackground(HFModeWidget theMode, int nPendingTransition) {
		if (theMode == null)
			return;
		if (nPendingTransition != HFPendingTransition.ePendingTransition_Nothing
				&& nPendingTransition != HFPendingTransition.ePendingTransition_UpDown
				&& nPendingTransition != HFPendingTransition.ePendingTransition_DownUp) {
			if (theMode instanceof HFModeFragment) {
				HFModeFragment fragment = (HFModeFragment) theMode;
				if (fragment.isModeContainMapView()) {
					HFMapWidget map = fragment.getMapWidget();
					if (map != null) {
						HPMapView mapView = map.getMapView();
						HPDefine.HPLRect rect = new HPDefine.HPLRect();
						rect.left = 0;
						rect.top = 0;
						rect.right = getScreenWidth() - 1;
						rect.bottom = getScreenHeight() - 1;
						Bitmap bitmap  = mapView.getMapScreenShot(rect);
						// An existing background is kept, so only the first snapshot taken for a
						// fragment is used.
						if(bitmap != null && fragment.getModeBackground() == null){
							fragment.setModeBackground(new BitmapDrawable(bitmap));
						}
					}
				} 
			}
		}
	}
	
	// FOR MAP
	public static void setMapModeClass(Class<?> cls) {
		// While this is null, startFragment does nothing, and so do every createMode or addMode
		// call that routes to it.
		mMapModeCls = cls;
	}
	
	protected static void setMapMode(HFMapActivity map) {
		// A null instance makes startFragment launch the map activity instead of adding a fragment
		// to it.
		mMapMode = map;
	}
	
	public static HFMapActivity getMapMode() {
		return mMapMode;
	}

	/**
	 * Uses the default transition; the return value is always 0.
	 */
	public static int createMode(Class<?> cls) {

		Intent intent = new Intent();
		Context cxt = getCurrentContext();
		if (cxt != null) {
			if (isFragment(cls)) {
				startFragment(cls, intent, getDefaultTransition());
			} else {
				intent.setClass(cxt, cls);
				cxt.startActivity(intent);
				overrideStartAnimation((Activity) cxt, getDefaultTransition());
			}
		}
		return 0;
	}

	/**
	 * Resolves the name through the context's class loader. It returns null for a null context, an
	 * empty name or a class that cannot be found; in that last case the stack trace is printed.
	 */
	protected static Class<?> loadClass(Context cxt, String clsName) {
		Class<?> cls = null;
		if (cxt != null && !TextUtils.isEmpty(clsName)) {
			try {
				cls = cxt.getClassLoader().loadClass(clsName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return cls;
	}

	/**
	 * The intent must name an explicit component, since getComponent() is dereferenced without a
	 * check.
	 */
	protected static Class<?> loadClass(Context cxt, Intent intent) {
		return cxt != null && intent != null ? loadClass(cxt, intent
				.getComponent().getClassName()) : null;
	}

	public static int addMode(Class<?> cls) {
		return addMode(new Intent(), cls);
	}

	/**
	 * Only fragment classes are handled; any other class is ignored without error. It calls
	 * mMapMode directly, so the map activity instance must already be registered through
	 * setMapMode.
	 */
	public static int addMode(Intent intent, Class<?> cls) {
		Context cxt = getCurrentContext();
		if (cxt != null && isFragment(cls)) {
			HFModeWidget mode = getCurrentMode();
			setFragmentBackground(mode, getDefaultTransition());
			mMapMode.addFragment(cls, intent, getDefaultTransition());
		}
		return 0;
	}
	
	public static int addMode(Intent intent, Class<?> cls, int nPendingTransition) {
		return addMode(intent, cls, nPendingTransition, true);
	}

	/**
	 * hasExistAnim is passed on to the map activity; overrideStartAnimation shows that false
	 * leaves the outgoing side without an animation.
	 */
	public static int addMode(Intent intent, Class<?> cls, int nPendingTransition, boolean hasExistAnim) {
		Context cxt = getCurrentContext();
		if (cxt != null && isFragment(cls)) {
			HFModeWidget mode = getCurrentMode();
			setFragmentBackground(mode, nPendingTransition);
			mMapMode.addFragment(cls, intent, nPendingTransition, hasExistAnim);
		}
		return 0;
	}

	/**
	 * A request code of 0 means none, so the FRAGMENT_REQUEST_CODE extra is added only for
	 * non-zero codes. The fragment is then added with the default transition.
	 */
	public static int addMode(Intent intent, int nRequestCode, Class<?> cls) {
		Context cxt = getCurrentContext();
		if (cxt != null && isFragment(cls)) {
			if (nRequestCode != 0) {
				intent.putExtra("FRAGMENT_REQUEST_CODE", 
						nRequestCode);
			}
			addMode(intent, cls);
		}
		return 0;
	}

	public static int addMode(Intent intent, int nRequestCode, int nPendingTransition, Class<?> cls) {
		return addMode(intent, nRequestCode, nPendingTransition, cls, true);
	}

	/**
	 * Same as the request-code form above, but the caller chooses the transition and whether the
	 * outgoing side animates.
	 */
	public static int addMode(Intent intent, int nRequestCode, int nPendingTransition, Class<?> cls, boolean hasExistAnim) {
		Context cxt = getCurrentContext();
		if (cxt != null && isFragment(cls)) {
			if (nRequestCode != 0) {
				intent.putExtra("FRAGMENT_REQUEST_CODE", 
						nRequestCode);
			}
			addMode(intent, cls, nPendingTransition, hasExistAnim);
		}
		return 0;
	}

	public static int createMode(Intent intent, int nRequestCode) {
		return createMode(intent, nRequestCode, HFPendingTransition.ePendingTransition_Nothing);
	}
	
	public static int createMode(Intent intent, int nRequestCode, String theSingleTag) {
		return createMode(intent, nRequestCode, HFPendingTransition.ePendingTransition_Nothing, theSingleTag);
	}

	public static int createMode(Intent intent, int nRequestCode, int nPendingTransition) {
		return createMode(intent, nRequestCode, nPendingTransition, "");
	}

	/**
	 * Loads the target class from the intent's component. A fragment class goes through
	 * startFragment; anything else, including a class that cannot be loaded (isFragment(null) is
	 * false), goes to startActivity, or to startActivityForResult when the request code is
	 * non-zero.
	 */
	public static int createMode(Intent intent, int nRequestCode, int nPendingTransition, String theSingleTag) {
		Activity pActivity = (Activity) getCurrentContext();
		if (pActivity != null) {
			Class<?> cls = loadClass(pActivity, intent);
			if (isFragment(cls)) {
				
				if (!TextUtils.isEmpty(theSingleTag)) {
					// When a single tag is given, the stack is first unwound to that tag with
					// checkExist true, then the new fragment is started under the same tag.
					returnToMode(theSingleTag, true);
				}
				
				if (nRequestCode != 0) {
					intent.putExtra("FRAGMENT_REQUEST_CODE", 
							nRequestCode);
				}
				startFragment(cls, intent, nPendingTransition, theSingleTag);
			} else {
				if (nRequestCode == 0) {
					pActivity.startActivity(intent);
				} else {
					pActivity.startActivityForResult(intent, nRequestCode);
				}
			}
			
			// Applied to the activity that was current on entry, whichever path was taken above.
			overrideStartAnimation(pActivity, nPendingTransition);
		}
		return 0;
	}

	public static int createMode(Intent intent) {
		return createMode(intent, 0);
	}

	public static int createMode(Class<?> cls, int nPendingTransition) {

		Intent intent = new Intent();
		Context cxt = getCurrentContext();
		if (cxt != null) {
			if (isFragment(cls)) {
				startFragment(cls, intent, nPendingTransition);
			} else {
				intent.setClass(cxt, cls);
				cxt.startActivity(intent);
				overrideStartAnimation((Activity) cxt, nPendingTransition);
			}
		}
		return 0;
	}

	/**
	 * When IsKillPriors is set, the activity that was current before the launch is finished and
	 * given the finish frames of the same transition.
	 */
	public static int createMode(Class<?> cls, boolean IsKillPriors,
			int nPendingTransition) {
		Context cxt = getCurrentContext();
		if (cxt != null) {
			createMode(cls, nPendingTransition);
			if (IsKillPriors) {
				((Activity) cxt).finish();
				overrideFinishAnimation((Activity) cxt, nPendingTransition);
			}
		}
		return 0;
	}

	/**
	 * The finish animation comes from the finished activity's own pending transition, so the
	 * current context must be an activity that is also an HFModeWidget.
	 */
	public static int createMode(Class<?> cls, boolean IsKillPriors) {
		Context cxt = getCurrentContext();
		if (cxt != null) {
			createMode(cls);
			if (IsKillPriors) {
				((Activity) cxt).finish();
				overrideFinishAnimation((Activity) cxt,
						((HFModeWidget) cxt).getPendingTransition());
			}
		}
		return 0;
	}
	
	public static void setOptimized(Intent intent) {
		if (intent != null) {
			intent.putExtra(KEY_OPTIMIZED_CODE, true);
		}
	}

	/**
	 * Returns from the current mode using the given transition instead of the mode's own.
	 */
	public static HFModeWidget returnMode(int nPendingTransition) {
		return returnMode(getCurrentMode(), nPendingTransition);
	}

	public static HFModeWidget returnMode() {
		HFModeWidget mode = getCurrentMode();
		if (mode != null) {
			mode = returnMode(mode);
		}
		return mode;
	}

	public static HFModeWidget returnMode(HFModeWidget mode,
			int nPendingTransition) {
		return returnMode(mode, nPendingTransition, false);
	}

	/**
	 * A plain activity mode is finished and popped. A fragment mode is left alone while instance
	 * state is saved; otherwise the mode is asked to return a fragment, and only when that yields
	 * null is a non-map mode's activity finished and popped. A map activity with no fragment to
	 * return stays open. The mode passed in is returned in every case.
	 */
	public static HFModeWidget returnMode(HFModeWidget mode,
			int nPendingTransition, boolean isTag) {
		if (mode != null) {
			Context cxt = mode.getContext();
			if (cxt != null) {
				if (!(mode instanceof HFMapActivity) && !(mode instanceof HFModeFragment)) {
					((Activity) cxt).finish();
					HFModesManager.popMode();
					overrideFinishAnimation(((Activity) cxt),
							nPendingTransition);
				} else if ((mode instanceof HFModeFragment) && isSaveInstanceState()) {
					
					// DO NOTHING while the instance state is saved
					
				} else if (mode.returnFragment(mode, nPendingTransition, isTag) != null){
					
					// DO NOTHING
					
				} else if (!(mode instanceof HFMapActivity)) {
					((Activity) cxt).finish();
					popMode();
					overrideFinishAnimation(((Activity) cxt),
							nPendingTransition);
				}
			}
		}
		return mode;
	}

	/**
	 * Uses the mode's own pending transition; a null mode is returned unchanged.
	 */
	public static HFModeWidget returnMode(HFModeWidget mode) {
		return mode != null ? returnMode(mode, mode.getPendingTransition())
				: mode;
	}
	
	/**
	 * The isTag flag is passed on to the mode's returnFragment call.
	 */
	public static HFModeWidget returnMode(boolean isTag) {
		HFModeWidget mode = getCurrentMode();
		if (mode != null) {
			mode = returnMode(mode, mode.getPendingTransition(), isTag);
		}
		return mode;
	}

	/**
	 * Unwinds to the name set by setMainMode, using the given transition.
	 */
	public static HFModeWidget exitMode(int nPendingTransition) {
		return returnToMode(mMainMode, nPendingTransition);
	}

	public static HFModeWidget exitMode() {
		return returnToMode(mMainMode);
	}

	/**
	 * The null check runs outside any lock, so the first pushMode decides which Vector all later
	 * synchronized blocks lock on.
	 */
	private static void createModeStacks() {
		if (mModeStacks == null) {
			mModeStacks = new Vector<HFModeWidget>();
		}
	}

	/**
	 * A null mode is not pushed; the return value is always 0.
	 */
	protected static int pushMode(HFModeWidget mode) {
		createModeStacks();
		synchronized (mModeStacks) {
			if (mModeStacks != null && mode != null) {
				mModeStacks.add(mode);
			}
		}
		return 0;
	}

	/**
	 * The top entry is returned but removed only when another entry remains below it. For example,
	 * a stack [A, B] returns B and leaves [A]; a stack [A] returns A and stays [A].
	 */
	protected static HFModeWidget popMode() {
		HFModeWidget mode = null;
		synchronized (mModeStacks) {
			if (mModeStacks != null && mModeStacks.size() > 0) {
				mode = mModeStacks.get(mModeStacks.size() - 1);
				if(mModeStacks.size() > 1){
					mModeStacks.remove(mode);
				} 
			}
		}
		return mode;
	}
	
	public static HFModeWidget popActivityMode() {
		return popMode();
	}

	/**
	 * Unlike popMode(), this removes the given entry wherever it sits and may empty the stack; the
	 * argument itself is returned.
	 */
	protected static HFModeWidget popMode(Object mode) {
		synchronized (mModeStacks) {
			if (mModeStacks != null && mModeStacks.size() > 0) {
				mModeStacks.remove(mode);
			}
		}
		return (HFModeWidget) mode;
	}

	/**
	 * Takes the top entry and asks it for its own current mode. Any exception resets the result
	 * and retries, up to 10 attempts. For example, before the first pushMode the lock target is
	 * null, each attempt throws, and null is returned after the tenth.
	 */
	public static HFModeWidget getCurrentMode() {
		HFModeWidget mode = null;
		boolean isAgain = true;
		int count = 0;
		while (isAgain && count < 10) {
			try {
				isAgain = false;
				synchronized (mModeStacks) {
					if (mModeStacks != null && mModeStacks.size() > 0) {
						mode = mModeStacks.get(mModeStacks.size() - 1);
						if (mode != null) {
							mode = mode.getCurrentMode();
						}
					}
				}
			} catch (Exception ex) {
				mode = null;
				count++;
				isAgain = true;
			}
		}
		return mode;
	}

	/**
	 * Null when there is no current mode; many helpers below therefore do nothing until a mode is
	 * on the stack.
	 */
	public static Context getCurrentContext() {
		HFModeWidget mode = getCurrentMode();
		return mode != null ? mode.getContext() : null;
	}

	/**
	 * Returns the entry just below the top, or null when the stack holds fewer than two.
	 */
	protected static HFModeWidget getPrevMode() {
		HFModeWidget mode = null;
		synchronized (mModeStacks) {
			if (mModeStacks != null && mModeStacks.size() > 1) {
				mode = mModeStacks.get(mModeStacks.size() - 2);
			}
		}
		return mode;
	}

	public static int setMainMode(String sModeName) {
		mMainMode = sModeName;
		return 0;
	}

	/**
	 * Walks down from the top and stops at the first entry whose name equals sModeName, returning
	 * it. Each non-matching activity is finished and popped. On reaching a map activity, the name
	 * is recorded for returnLastMode if state is saved; otherwise the map activity is asked to
	 * return to that fragment. Either way the loop stops and the map activity is returned. An
	 * entry with a null name counts as a mismatch, and running out of entries gives null.
	 */
	public static HFModeWidget returnToMode(String sModeName, int nPendingTransition) {
		HFModeWidget mode = null;
		for (int i = mModeStacks.size() - 1; i >= 0; i--) {
			mode = mModeStacks.get(i);
			if (mode.getName() == null
					|| mode.getName().compareTo(sModeName) != 0) {
				if (!(mode instanceof HFMapActivity)) {
					Context cxt = mode.getContext();
					((Activity) cxt).finish();
					HFModesManager.popMode();
					overrideFinishAnimation((Activity) cxt,
							nPendingTransition);
				} else {
					if (isSaveInstanceState()) {
						// Recorded because no fragment change is made while state is saved;
						// returnLastMode replays it.
						mLastReturnMode = sModeName;
					} else if 
						   (mode.returnToFragment(sModeName, nPendingTransition) != null){
						// DO NOTHING
					}
					break;
				}
				mode = null;
			} else {
				break;
			}
		}
		return mode;
	}

	/**
	 * Unwinds without the existence check and always returns null, whatever was reached.
	 */
	public static HFModeWidget returnToMode(String sModeName) {
		returnToMode(sModeName, false);
		return null;
	}

	/**
	 * Unlike the overload above, names are not compared: every non-map activity above the map
	 * activity is finished and popped with its own pending transition. At the map activity, with
	 * checkExist set, the fragment must exist and the tagged return must succeed; only then is
	 * returnMode(true) also applied to the current mode. The map activity is returned, or null if
	 * none was on the stack.
	 */
	public static HFModeWidget returnToMode(String sModeName, boolean checkExist) {
		HFModeWidget mode = null;
		for (int i = mModeStacks.size() - 1; i >= 0; i--) {
			mode = mModeStacks.get(i);
			if (!(mode instanceof HFMapActivity)) {
				Context cxt = mode.getContext();
				((Activity) cxt).finish();
				HFModesManager.popMode();
				overrideFinishAnimation((Activity) cxt,
						mode.getPendingTransition());
			} else {
				if (isSaveInstanceState()) {
					mLastReturnMode = sModeName;
				} else {
					if (checkExist) {
						if (mode.isExistFragment(sModeName)
										&& mode.returnToFragment(sModeName, mode.getPendingTransition(), true) != null) {
							returnMode(true);
						} 
					} else {
						if (mode.returnToFragment(sModeName, mode.getPendingTransition()) != null){
							// DO NOTHING
						} 
					}
				}
				break;
			}
			mode = null;
		}
		return mode;
	}

	/**
	 * Compares names of stack entries only; entries with a null name are skipped, and an empty
	 * stack gives false.
	 */
	public static boolean existMode(String sModeName) {
		boolean isExist = false;
		for (int i = mModeStacks.size() - 1; i >= 0; i--) {
			HFModeWidget mode = mModeStacks.get(i);
			if (mode.getName() != null
					&& mode.getName().compareTo(sModeName) == 0) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	public static String getLaoutsPath() {
		return mLaoutsPath;
	}

	protected static void setLaoutsPath(String layoutsPath) {
		mLaoutsPath = layoutsPath;
	}

	public static HFOnLaunchDrawableInterface getOnLaunchDrawableListener() {
		return mOnLaunchDrawableListener;
	}

	public static void setOnLaunchDrawableListener(
			HFOnLaunchDrawableInterface listener) {
		mOnLaunchDrawableListener = listener;
	}

	/**
	 * Needs a launch listener; without one the result is null.
	 */
	public static Drawable getDrawable(int nResId) {
		Drawable drawable = null;
		if (mOnLaunchDrawableListener != null) {
			drawable = mOnLaunchDrawableListener.OnLaunchDrawable(nResId);
		}
		return drawable;
	}

	public static Drawable getDrawable(Object resObj) {
		Drawable drawable = null;
		if (mOnLaunchDrawableListener != null) {
			drawable = mOnLaunchDrawableListener.OnLaunchDrawable(resObj);
		}
		return drawable;
	}

	/**
	 * Reuses the drawable already held by a drawable widget when it is an HFDynamicDrawable with
	 * the same resource id. An id of -1 never matches, and any other drawable type gives null.
	 */
	protected static Drawable getDrawable(HFDrawableWidget dw, int nResId) {
		Drawable drawable = null;
		if (dw != null && dw.getBitmap() != null) {
			Drawable dr = dw.getBitmap();
			if (dr != null && dr instanceof HFDynamicDrawable) {
				HFDynamicDrawable dd = (HFDynamicDrawable) dr;
				if (dd.getResourceId() == nResId && nResId != -1) {
					drawable = dd;
				}
			}
		}
		return drawable;
	}

	/**
	 * Searches for an existing drawable in a fixed order: the default drawable, then for buttons
	 * the click, focus and disable drawables, then for images the image drawable. Only when none
	 * matches is a new HFDynamicDrawable built for the widget. baseWidget must not be null, since
	 * its default drawable is read first.
	 */
	public static Drawable getDrawable(HFBaseWidget baseWidget, int nResId) {
		HFDrawableWidget dw = baseWidget.getDefaultDrawable();
		Drawable dr = getDrawable(dw, nResId);
		if (dr == null && baseWidget instanceof HFButtonWidget) {
			HFButtonWidget button = (HFButtonWidget) baseWidget;
			dw = button.getClickDrawable();
			dr = getDrawable(dw, nResId);
			if (dr == null) {
				dw = button.getFocusDrawable();
				dr = getDrawable(dw, nResId);
			}
			if (dr == null) {
				dw = button.getDisableDrawable();
				dr = getDrawable(dw, nResId);
			}
		}

		if (dr == null && baseWidget instanceof HFImageWidget) {
			HFImageWidget image = (HFImageWidget) baseWidget;
			Drawable imageDr = image.getImageDrawable();
			if (imageDr != null && imageDr instanceof HFDynamicDrawable) {
				HFDynamicDrawable dd = (HFDynamicDrawable) imageDr;
				if (dd.getResourceId() == nResId && nResId != -1) {
					dr = dd;
				}
			}
		}
		if (dr == null) {
			dr = new HFDynamicDrawable(baseWidget, nResId, false, null);
		}
		return dr;
	}

	/**
	 * Forwards to the current mode's handler and returns its result, or 0 when no mode is current.
	 */
	public static int sendMessage(Object in_Handle, int in_message,
			Object _wparam, Object _lparam) {
		HFModeWidget mode = getCurrentMode();
		return mode != null ? mode.sendMessage(in_Handle, in_message, _wparam,
				_lparam) : 0;
	}

	/**
	 * Same as sendMessage, but the current mode delivers the message after the given delay.
	 */
	public static int sendMessageDelayed(Object in_Handle, int in_message,
			Object _wparam, Object _lparam, long delayMillis) {
		HFModeWidget mode = getCurrentMode();
		return mode != null ? mode.sendMessageDelayed(in_Handle, in_message,
				_wparam, _lparam, delayMillis) : 0;
	}

	// TOASTS PART
	public static void showMessage(String sMessage) {
		// The toast is shown only when a current context exists; otherwise the message is dropped.
		Context cxt = getCurrentContext();
		if (cxt != null) {
			HFToastMessage.showMessage(cxt, sMessage);
		}
	}

	public static void showMessage(String sMessage, int duration) {
		Context cxt = getCurrentContext();
		if (cxt != null) {
			HFToastMessage.showMessage(cxt, sMessage, duration);
		}
	}

	// PROGRESSS PART
	public static void showProgress(final String cancelButton,
			final String message) {
		// Shows the progress message only when a current context exists.
		Context cxt = getCurrentContext();
		if (cxt != null) {
			HFProgressMessage.showProgress(cxt, cancelButton, message);
		}
	}

	public static void showProgress(final String message) {
		Context cxt = getCurrentContext();
		if (cxt != null) {
			// The cancel button argument is passed as null.
			HFProgressMessage.showProgress(cxt, null, message);
		}
	}

	public static void cancelProgress() {
		Context cxt = getCurrentContext();
		if (cxt != null) {
			// Cancels through the current context; without one, nothing happens.
			HFProgressMessage.cancelProgress(cxt);
		}
	}
	
	public static boolean isShowingProgress() {
		// Reads the progress state directly and does not need a current context.
		return HFProgressMessage.isShowingProgress();
	}
	
	// DIALOG PART
	public static void showDialog(String sMessage,
			DialogInterface.OnClickListener onClickListener) {
		Context cxt = getCurrentContext();
		// Uses the fixed default title literal, and the single listener goes in the slot that the
		// two-listener forms use for their first listener.
		if (cxt != null) {
			HFDialogMessage.showDialog(cxt, null, "提示", sMessage,
					0, onClickListener, null, null);
		}
	}

	public static void showDialog(String sMessage,
			DialogInterface.OnClickListener positiveClickListener,
			DialogInterface.OnClickListener negativeClickListener) {
		Context cxt = getCurrentContext();
		if (cxt != null) {
			// Both listeners are passed, with the fixed default title literal.
			HFDialogMessage.showDialog(cxt, null, "提示", sMessage,
					1, positiveClickListener,
					negativeClickListener, null);
		}
	}

	public static void showDialog(String title, String sMessage,
			DialogInterface.OnClickListener positiveClickListener,
			DialogInterface.OnClickListener negativeClickListener) {
		Context cxt = getCurrentContext();
		if (cxt != null) {
			// Same as the form above, but with a caller-supplied title.
			HFDialogMessage.showDialog(cxt, null, title, sMessage,
					1, positiveClickListener,
					negativeClickListener, null);
		}
	}
	
	public static void closeProgress() {
		// Closes the progress message through the current context; without one, nothing happens.
		Context cxt = getContext();
		if (cxt != null) {
			HFProgressMessage.closeProgress(cxt);
		}
	}
	
	public static Context getContext() {
		return getCurrentContext();
	}

	/**
	 * Names of anim resources that getIdentifier resolves in the application's own package for the
	 * four built-in transitions.
	 */
	public static final class HFDefaultTransition {
		/**
		 * Resource type passed to getIdentifier.
		 */
		protected final static String eDefaultTransition_Token = "anim";

		public final static String eDefaultTransition_PushRightIn = "hf_push_right_in";

		public final static String eDefaultTransition_PushRightOut = "hf_push_right_out";

		public final static String eDefaultTransition_PushLeftIn = "hf_push_left_in";

		public final static String eDefaultTransition_PushLeftOut = "hf_push_left_out";

		public final static String eDefaultTransition_PushDownIn = "hf_push_down_in";

		public final static String eDefaultTransition_PushDownOut = "hf_push_down_out";

		public final static String eDefaultTransition_PushUpIn = "hf_push_up_in";

		public final static String eDefaultTransition_PushUpOut = "hf_push_up_out";
	}

	/**
	 * Returns 0 when there is no current context or the resource name is unknown;
	 * getPendingTransition treats 0 as missing.
	 */
	protected static int getIdentifier(String name) {
		int nResId = 0;
		Context cxt = getContext();
		if (cxt != null) {
			nResId = cxt.getResources().getIdentifier(name,
					HFDefaultTransition.eDefaultTransition_Token,
					cxt.getPackageName());
		}
		return nResId;
	}

	private static boolean mIsFullScreen = true;

	/**
	 * Screen width in pixels; stays 0 until setScreenPixels, and setFragmentBackground builds its
	 * capture rectangle from it.
	 */
	private static int mScreenWidth = 0;

	private static int mScreenHeight = 0;
	
	/**
	 * Default of 160 until setXdpi or setXYdpi is called.
	 */
	private static float mXdpi = 160.f;
	
	private static float mYdpi = 160.f;

	/**
	 * scaleCoords changes bounds only while this is true.
	 */
	private static boolean isScaleMode = false;

	public static boolean isFullScreen() {
		return mIsFullScreen;
	}

	public static void setFullScreen(boolean isFullScreen) {
		HFModesManager.mIsFullScreen = isFullScreen;
	}

	public static void setScreenPixels(int width, int height) {
		HFModesManager.mScreenWidth = width;
		HFModesManager.mScreenHeight = height;
	}

	public static int getScreenWidth() {
		return mScreenWidth;
	}

	public static int getScreenHeight() {
		return mScreenHeight;
	}

	public static boolean isScaleMode() {
		return isScaleMode;
	}

	public static void setScaleMode(boolean isscalemode) {
		isScaleMode = isscalemode;
	}

	/**
	 * Nothing (0) suppresses animation. LeftRight, RightLeft, UpDown and DownUp have built-in
	 * resources; ZoomInOut and the Custom values resolve only after addPendingTransition has
	 * registered them.
	 */
	public static class HFPendingTransition {

		public final static int ePendingTransition_Nothing = 0;

		public final static int ePendingTransition_Default = 1;

		public final static int ePendingTransition_LeftRight = 2;

		public final static int ePendingTransition_RightLeft = 3;

		public final static int ePendingTransition_UpDown = 4;

		public final static int ePendingTransition_ZoomInOut = 5;

		public final static int ePendingTransition_DownUp = 6;

		public final static int ePendingTransition_Custom1 = 7;

		public final static int ePendingTransition_Custom2 = 8;
		
		public final static int ePendingTransition_Custom3 = 9;
		
		public final static int ePendingTransition_Custom4 = 10;
		
		public final static int ePendingTransition_Custom5 = 11;
		
		public final static int ePendingTransition_Custom6 = 12;
		
		public final static int ePendingTransition_Custom7 = 13;
		
		public final static int ePendingTransition_Custom8 = 14;
		
		public final static int ePendingTransition_Custom9 = 15;
	}

	/**
	 * A pair of anim resource ids, enter then exit, in the order overridePendingTransition and
	 * setCustomAnimations take them.
	 */
	public static class HFPendingFrame {
		
		private int mEnterAnim = 0;
		private int mExitAnim = 0;
		
		public HFPendingFrame(int enterAnim, int exitAnim){
			setAnimation(enterAnim, exitAnim);
		}
		
		public void setAnimation(int enterAnim, int exitAnim){
			setEnterAnim(enterAnim);
			setExitAnim(exitAnim);
		}
		
		public int getEnterAnim() {
			return mEnterAnim;
		}
		
		public void setEnterAnim(int enterAnim) {
			this.mEnterAnim = enterAnim;
		}
		
		public int getExitAnim() {
			return mExitAnim;
		}
		
		public void setExitAnim(int exitAnim) {
			this.mExitAnim = exitAnim;
		}
		
	}
	
	/**
	 * Ties a transition id to a start frame, used when a mode is launched, and a finish frame,
	 * used when it is finished or popped back.
	 */
	public static class HFPendingAnimation {
		
		private int mPendingTransition = 0;
		
		private HFPendingFrame mStartAnimation = null;
		private HFPendingFrame mFinishAnimation = null;
		
		public HFPendingAnimation() {
			
		}
		
		public HFPendingAnimation(int pendingTransition, HFPendingFrame startAnimation, HFPendingFrame finishAnimation) {
			setPendingAnimation(pendingTransition, startAnimation, finishAnimation);
		}
	
		public void setPendingAnimation(int pendingTransition, HFPendingFrame startAnimation, HFPendingFrame finishAnimation) {
			setPendingTransition(pendingTransition);
			setStartAnimation(startAnimation);
			setFinishAnimation(finishAnimation);
		}
		
		public HFPendingFrame getStartAnimation() {
			return mStartAnimation;
		}
		
		public void setStartAnimation(HFPendingFrame startAnimation) {
			this.mStartAnimation = startAnimation;
		}
		
		public HFPendingFrame getFinishAnimation() {
			return mFinishAnimation;
		}
		
		public void setFinishAnimation(HFPendingFrame finishAnimation) {
			this.mFinishAnimation = finishAnimation;
		}
		
		public int getPendingTransition() {
			return mPendingTransition;
		}
		
		public void setPendingTransition(int pendingTransition) {
			this.mPendingTransition = pendingTransition;
		}
	}
	
	/**
	 * Used by the createMode and addMode overloads that take no transition.
	 */
	private static int mDefaultTransition = HFPendingTransition.ePendingTransition_Nothing;

	/**
	 * Set to the transition last passed to overrideStartAnimation. Its initial value is copied
	 * from mDefaultTransition at class load, so later setDefaultTransition calls do not change it.
	 */
	private static int mTempTransition = mDefaultTransition;

	public static int getDefaultTransition() {
		return mDefaultTransition;
	}

	public static void setDefaultTransition(int nDefaultTransition) {
		HFModesManager.mDefaultTransition = nDefaultTransition;
	}

	protected static int getTempTransition() {
		return mTempTransition;
	}

	protected static void setTempTransition(int nTempTransition) {
		HFModesManager.mTempTransition = nTempTransition;
	}

	/**
	 * Created on the first registration; addPendingTransition keeps at most one entry per
	 * transition id.
	 */
	private static ArrayList<HFPendingAnimation> mPendingAnimations = null;

	/**
	 * Linear search that returns the first entry with the id, or null when the list is missing or
	 * empty.
	 */
	protected static HFPendingAnimation findPendingTransition(int pendingTransition) {
		if (mPendingAnimations != null && mPendingAnimations.size() > 0) {
			for (int i = 0; i < mPendingAnimations.size(); i++) {
				HFPendingAnimation pendingAnimation = mPendingAnimations.get(i);
				if (pendingAnimation.getPendingTransition() == pendingTransition) {
					return pendingAnimation;
				}
			}
		}
		return null;
	}

	/**
	 * Reuses a registered entry for the same id when there is one, overwrites both of its frames,
	 * then re-registers it. The re-registration removes it and appends it at the end of the list.
	 */
	public static void addPendingTransition(
			int pendingTransition,
			int startEnterAnim,
			int startExitAnim,
			int finishEnterAnim,
			int finishExitAnim) {
		
		HFPendingAnimation pendingAnimation = findPendingTransition(pendingTransition);
		if (pendingAnimation == null) {
			pendingAnimation = new HFPendingAnimation();
		}
		
		pendingAnimation.setPendingTransition(pendingTransition);
		pendingAnimation.setStartAnimation(new HFPendingFrame(startEnterAnim, startExitAnim));
		pendingAnimation.setFinishAnimation(new HFPendingFrame(finishEnterAnim, finishExitAnim));
		
		addPendingTransition(pendingAnimation);

	}

	/**
	 * Replaces any entry with the same transition id, then appends. A null argument is ignored.
	 */
	public static void addPendingTransition(HFPendingAnimation pendingAnimation) {
		if (pendingAnimation != null) {
			if (mPendingAnimations == null) {
				mPendingAnimations = new ArrayList<HFPendingAnimation>();
			} else {
				HFPendingAnimation finddedPendingAnimation = findPendingTransition(pendingAnimation.getPendingTransition());
				if (finddedPendingAnimation != null) {
					mPendingAnimations.remove(finddedPendingAnimation);
				}
			}
			mPendingAnimations.add(pendingAnimation);
		}
	}
	
	/**
	 * A registered entry wins. Otherwise a built-in set is looked up; for example, LeftRight
	 * starts with push_right_in/out and finishes with push_left_in/out. The result is cached only
	 * when all four ids resolve to non-zero. If any is missing, null is returned, no animation is
	 * applied, and the lookup runs again on the next call.
	 */
	protected static HFPendingAnimation getPendingTransition(int pendingTransition) {
		
		HFPendingAnimation pendingAnimation = findPendingTransition(pendingTransition);
		if (pendingAnimation == null) {
			
			int startEnterAnim = 0;
			int startExitAnim = 0;
			int finishEnterAnim = 0;
			int finishExitAnim = 0;
			
			if (pendingTransition == HFPendingTransition.ePendingTransition_LeftRight) {
				startEnterAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushRightIn);
				startExitAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushRightOut);
				finishEnterAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushLeftIn);
				finishExitAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushLeftOut);
			} else if (pendingTransition == HFPendingTransition.ePendingTransition_RightLeft) {
				startEnterAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushLeftIn);
				startExitAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushLeftOut);
				finishEnterAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushRightIn);
				finishExitAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushRightOut);
			} else if (pendingTransition == HFPendingTransition.ePendingTransition_UpDown) {
				startEnterAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushDownIn);
				startExitAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushDownOut);
				finishEnterAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushUpIn);
				finishExitAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushUpOut);
			} else if (pendingTransition == HFPendingTransition.ePendingTransition_DownUp) {
				// DownUp uses the UpDown resources with the start and finish roles swapped.
				finishEnterAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushDownIn);
				finishExitAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushDownOut);
				startEnterAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushUpIn);
				startExitAnim = getIdentifier(HFDefaultTransition.eDefaultTransition_PushUpOut);
			} 
			
			if (startEnterAnim != 0
				&& startExitAnim != 0
				&& finishEnterAnim != 0
				&& finishExitAnim != 0) {
				pendingAnimation = new HFPendingAnimation();
				pendingAnimation.setPendingTransition(pendingTransition);
				pendingAnimation.setStartAnimation(new HFPendingFrame(startEnterAnim, startExitAnim));
				pendingAnimation.setFinishAnimation(new HFPendingFrame(finishEnterAnim, finishExitAnim));
				
				addPendingTransition(pendingAnimation);
			}
		}

		return pendingAnimation;
	}

	protected static void overridePendingTransition(Activity nActivity,
			int in_lEnterAnim, int in_lExitAnim) {
		// Skipped on API levels at or below MIN_ANIMATION_VERSION.
		if (Build.VERSION.SDK_INT > MIN_ANIMATION_VERSION) {
			nActivity.overridePendingTransition(in_lEnterAnim, in_lExitAnim);
		}
	}

	protected static void overrideStartAnimation(Activity nActivity,
			int nPendingTransition) {
		// The transition is recorded even when it resolves to no animation.
		setTempTransition(nPendingTransition);
		if (nPendingTransition == HFPendingTransition.ePendingTransition_Nothing) {
			// Passing 0 for both ids suppresses the system's default activity animation.
			overridePendingTransition(nActivity, 0, 0);
		} else {
			HFPendingAnimation animation = getPendingTransition(nPendingTransition);
			if (animation != null) {
				HFPendingFrame sanim = animation.getStartAnimation();
				if (sanim != null) {
					overridePendingTransition(nActivity,
							sanim.getEnterAnim(), sanim.getExitAnim());
				}
			}
		}
	}
	
	protected static void overrideStartAnimation(FragmentTransaction nFragmentTransition, int nPendingTransition) {
		overrideStartAnimation(nFragmentTransition, nPendingTransition, true);
	}

	/**
	 * The four ids go in setCustomAnimations order: enter, exit, pop enter, pop exit. With
	 * hasExistAnim false, both exit slots are 0, so the outgoing fragment does not animate in
	 * either direction. An unknown transition with no registration leaves the transaction
	 * untouched.
	 */
	protected static void overrideStartAnimation(FragmentTransaction nFragmentTransition, int nPendingTransition, boolean hasExistAnim) {
		setTempTransition(nPendingTransition);
		if (nPendingTransition == HFPendingTransition.ePendingTransition_Nothing) {
			nFragmentTransition.setCustomAnimations(0, 0, 0, 0);
		} else {
			HFPendingAnimation animation = getPendingTransition(nPendingTransition);
			if (animation != null) {
				HFPendingFrame sanim = animation.getStartAnimation();
				HFPendingFrame fanim = animation.getFinishAnimation();
				if (sanim != null && fanim != null) {
					if (hasExistAnim) {
						nFragmentTransition.setCustomAnimations(
								sanim.getEnterAnim(), 
								sanim.getExitAnim(), 
								fanim.getEnterAnim(),
								fanim.getExitAnim());
					} else {
						nFragmentTransition.setCustomAnimations(
								sanim.getEnterAnim(), 
								0, 
								fanim.getEnterAnim(),
								0);
					}
				}
			}
		}
	}
	
	protected static void overrideFinishAnimation(Activity nActivity,
			int nPendingTransition) {
		// Uses the finish frame and, unlike overrideStartAnimation, does not update
		// mTempTransition.
		if (nPendingTransition == HFPendingTransition.ePendingTransition_Nothing) {
			overridePendingTransition(nActivity, 0, 0);
		} else {
			HFPendingAnimation animation = getPendingTransition(nPendingTransition);
			if (animation != null) {
				HFPendingFrame sanim = animation.getFinishAnimation();
				if (sanim != null) {
					overridePendingTransition(nActivity,
							sanim.getEnterAnim(), sanim.getExitAnim());
				}
			}
		}
	}

	/**
	 * Native entry points, each wrapped by a public method below.
	 */
	private native static int hfInit();

	private native static int hfUninit();

	private native static boolean hfFindProject(int lPrjIndex,
			String pModeName, String pWidgetName);

	private native static int hfAddProject(String pLayoutProj,
			int in_eOrientation);

	private native static int hfLoadProjects();

	private native static int hfSwitchProject(int in_lIndex,
			int in_eOrientation);

	private native static boolean hfGetColor(Object in_out_lColorId, int lIsDay);

	/**
	 * Starts as unknown, so the first changeOrientation call with a real orientation passes the
	 * orientation test.
	 */
	private static int mOrientation = HFOrientation.eOrientation_Unknown;

	public static class HFOrientation {
		public final static int eOrientation_Unknown = 0;

		public final static int eOrientation_Landscape = 1;

		public final static int eOrientation_Portrait = 2;

		public final static int eOrientation_Square = 3;
	}

	public static int getOrientation() {
		return mOrientation;
	}

	protected static void setOrientation(int orientation) {
		mOrientation = orientation;
	}

	/**
	 * Stores the new layouts path and orientation only when the path is non-null, the orientation
	 * differs and the path differs from the current one, ignoring case. For example, the same
	 * orientation with a new path returns false and stores nothing. On the first call the stored
	 * path is null, and equalsIgnoreCase(null) is false, so any path passes.
	 */
	public static boolean changeOrientation(int orientation,
			String in_pLayoutsDir) {
		boolean ret = false;
		if (in_pLayoutsDir != null
				&& (getOrientation() != orientation && !in_pLayoutsDir
						.equalsIgnoreCase(getLaoutsPath()))) {
			setLaoutsPath(in_pLayoutsDir);
			setOrientation(orientation);
			setOrientation(orientation);
			ret = true;
		}
		return ret;
	}

	public static void init(int orientation, String in_pLayoutsDir) {
		// The result of changeOrientation is discarded.
		changeOrientation(orientation, in_pLayoutsDir);
	}

	public static int initLayouts() {
		return hfInit();
	}

	public static int unInitLayouts() {
		return hfUninit();
	}

	public static int addProject(String in_pLayoutProj, int in_eOrientation) {
		return hfAddProject(in_pLayoutProj, in_eOrientation);
	}

	public static int loadProjects() {
		return hfLoadProjects();
	}

	public static int switchProject(int in_lIndex, int in_eOrientation) {
		return hfSwitchProject(in_lIndex, in_eOrientation);
	}

	public static boolean findProject(int in_lPrjIndex, String in_pModeName,
			String in_pWidgetName) {
		return hfFindProject(in_lPrjIndex, in_pModeName, in_pWidgetName);
	}

	/**
	 * The result holder is handed to the native call as a plain Object.
	 */
	public static boolean getColor(HFWidgetStorage.HFLongResult in_out_lColorId, int lIsDay) {
		return hfGetColor(in_out_lColorId, lIsDay);
	}

	public static interface HFOnLaunchDrawableInterface {

		public Drawable OnLaunchDrawable(int nResId);

		public Drawable OnLaunchDrawable(Object resObj);
	}

	/**
	 * 改变屏幕方向监听
	 */
	private static HFOnChangeOrientationInterface mOnChangeorientationListener = null;

	public static interface HFOnChangeOrientationInterface {
		/**
		 * Stored here for other classes to fetch through getOnChangeOrientationListener.
		 */
		public boolean OnChangeOrentation(HFModeWidget mode, int orientation);
	}

	public static HFOnChangeOrientationInterface getOnChangeOrientationListener() {
		return mOnChangeorientationListener;
	}

	public static void setOnChangeOrientationListener(
			HFOnChangeOrientationInterface listener) {
		mOnChangeorientationListener = listener;
	}
	
	public static float getXdpi() {
		return mXdpi;
	}

	public static void setXdpi(float xdpi) {
		mXdpi = xdpi;
	}
	public static float getYdpi() {
		return mYdpi;
	}
	public static void setYdpi(float ydpi) {
		mYdpi = ydpi;
	}
	
	public static void setXYdpi(float xdpi, float ydpi) {
		mXdpi = xdpi;
		mYdpi = ydpi;
	}
	
	private static int mStatusBarHeight = 0;
	public static int getStatusBarHeight() {
		return mStatusBarHeight;
	}

	public static void setStatusBarHeight(int statusBarHeight) {
		mStatusBarHeight = statusBarHeight;
	}
	
	/**
	 * Default of 50 until setDesignBarHeight is called.
	 */
	private static int mDesignBarHeight = 50;

	public static int getDesignBarHeight() {
		return mDesignBarHeight;
	}

	public static void setDesignBarHeight(int designBarHeight) {
		mDesignBarHeight = designBarHeight;
	}
	
	/**
	 * Scales the bound in place, rounding each value up, and only in scale mode. For example, left
	 * 10 and width 33 with xScale 1.5 become 15 and 50, since 49.5 rounds up.
	 */
	public static void scaleCoords(HFWidgetBound bound, double xScale, double yScale) {
		if (bound != null && isScaleMode()) {
			bound.setLeft((int) Math.ceil(bound.getLeft() * xScale));
			bound.setTop((int) Math.ceil(bound.getTop() * yScale));
			bound.setWidth((int) Math.ceil(bound.getWidth() * xScale));
			bound.setHeight((int) Math.ceil(bound.getHeight() * yScale));
		}
	}
	
	/**
	 * While true, fragment returns are skipped in returnMode and recorded in returnToMode instead.
	 */
	private static boolean mSaveInstanceState = false;

	public static boolean isSaveInstanceState() {
		return mSaveInstanceState;
	}

	public static void setSaveInstanceState(boolean mSaveInstanceState) {
		HFModesManager.mSaveInstanceState = mSaveInstanceState;
	}
	
	private static int mMapModeState = HFModeActivity.HFModeActivityState.ActivityState_None;
	private static HFMapActivity mMapMode = null;
	private static Class<?> mMapModeCls = null;

	public static int getMapModeState() {
		return mMapModeState;
	}

	/**
	 * Also reports to HPMapAPI that a map exists for every state except onOnDestroy.
	 */
	public static void setMapModeState(int mMapModeState) {
		HFModesManager.mMapModeState = mMapModeState;
		if (HFModeActivity.HFModeActivityState.ActivityState_onOnDestroy == mMapModeState) {
			HPMapAPI.setMapExist(false);
		} else {
			HPMapAPI.setMapExist(true);
		}
	}
	
	public static void inflate() {
		// Does nothing when no mode is current.
		HFModeWidget mode = getCurrentMode();
		if (mode != null) {
			mode.inflate();
		}
	}
	
	private static int mOnClickTimeInterval = 500;

	public static int getOnClickTimeInterval() {
		return mOnClickTimeInterval;
	}

	public static void setOnClickTimeInterval(int onClickTimeInterval) {
		HFModesManager.mOnClickTimeInterval = onClickTimeInterval;
	}
	
	public static void clearModes() {
		// Does nothing until a map activity instance has been registered.
		if (mMapMode != null) {
			mMapMode.clearModes();
		}
	}
	
	private static HFAnalyticsListener mAnalyticsListener;
	
	public static void setAnalyticsListener(HFAnalyticsListener in_AnalyticsListener) {
		mAnalyticsListener = in_AnalyticsListener;
	}
	
	public static HFAnalyticsListener getAnalyticsListener() {
		return mAnalyticsListener;
	}
	
	/**
	 * Kept separately from mOrientation; changeOrientation does not touch it.
	 */
	private static boolean mIsLandScape = false;
	
	public static void setIsLandScapeMode(boolean isLandScape) {
		mIsLandScape = isLandScape;
	}
	
	public static boolean isLandScapeMode() {
		return mIsLandScape;
	}
	
	public static float getMinScale() {
		// Returns the smaller of the current mode's two scale factors, or 1 without a mode. For
		// example, factors 1.5 and 1.2 give 1.2.
		HFModeWidget mode = getCurrentMode();
		float scale;
		if (mode != null) {
			float xScale = mode.getXScaleFactor();
			float yScale = mode.getYScaleFactor();
			scale = Math.min(xScale, yScale);
		}else {
			scale = 1;
		}
		return scale; 
	}
	
	public static int getScaleXY(boolean isHorizon, int pxl) {
		// Scales and rounds to the nearest pixel; for example, 100 with a factor of 1.25 gives
		// 125. The value is returned unchanged when no mode is current.
		HFModeWidget mode = getCurrentMode();
		if (mode != null) {
			if (isHorizon) {
				pxl = Math.round(pxl * mode.getXScaleFactor());
			}else {
				pxl = Math.round(pxl * mode.getYScaleFactor());
			}
		}
		return pxl;
	}
	
	public static void setDrawable(HFBaseWidget baseWidget, int drawableRes) {
		// Resource ids of 0 or below are ignored. Image widgets get the image drawable, while any
		// other widget gets a new drawable widget that replaces its default drawable.
		if (baseWidget != null && drawableRes > 0) {
			if (baseWidget instanceof HFImageWidget) {
				((HFImageWidget)baseWidget).setImageDrawable(new HFDynamicDrawable(null, drawableRes, false, null));
			}else {
				HFDrawableWidget dWidget = new HFDrawableWidget();
				dWidget.setEffect(2);
				dWidget.setBitmap(new HFDynamicDrawable(null, drawableRes, false, null));
				baseWidget.setDefaultDrawable(dWidget);
			}
		}
	}
	
	public static void setDrawable(View view, int drawableRes) {
		// Resource ids of 0 or below are ignored. Image views get the image; other views get a
		// background, set through setBackgroundDrawable before Jelly Bean and setBackground from
		// Jelly Bean on.
		if (view != null && drawableRes > 0) {
			if (view instanceof ImageView) {
				((ImageView)view).setImageDrawable(new HFDynamicDrawable(null, drawableRes, false, null));
			}else {
				if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					view.setBackgroundDrawable(new HFDynamicDrawable(null, drawableRes, false, null));
				}else {
					view.setBackground(new HFDynamicDrawable(null, drawableRes, false, null));
				}
				
			}
		}
	}
	
	public static void setMultiLines(HFTextItem textItem, String text) {
		setMultiLines(textItem, text, null);
	}

	/**
	 * The height adjustment runs once per text item; the tag is set to 1 as the marker, so later
	 * calls only replace the text. The bound height is set to wrap content, the view is measured,
	 * and every given widget below is moved down by the growth. For example, an old height of 40
	 * and a measured 100 move each widget down by 60. Without a bound, the old height counts as 0
	 * and the whole measured height is added.
	 */
	@SuppressLint("NewApi")
	public static void setMultiLines(HFTextItem textItem, String text, HFBaseWidget[] downWidgets) {
		if (textItem != null) {
			textItem.setMultiLines(true);
			textItem.setText(text);
			if (textItem.getTag() == null) {
				HFWidgetBound bound = textItem.getBound();
				int oldHeight = 0;
				if (bound != null) {
					oldHeight = bound.getHeight();
					bound.setHeight(-2/*WRAP_CONTENT*/);
					textItem.setBound(bound);
				}
				measureView(textItem.getObject());
				
				int addHeight = textItem.getObject().getMeasuredHeight() - oldHeight;
				if (downWidgets != null) {
					for (HFBaseWidget hfBaseWidget : downWidgets) {
						if (hfBaseWidget != null) {
							HFWidgetBound hfWidgetBound = hfBaseWidget.getBound();
							if (hfWidgetBound != null) {
								hfWidgetBound.setTop(hfWidgetBound.getTop() + addHeight);
								hfBaseWidget.setBound(hfWidgetBound);
							}
						}
					}
				}
				textItem.setTag(1);
				
			}
		}
	}
	
	/**
	 * Measures a view that may not be attached yet. Without layout params it assumes match-parent
	 * width and wrap-content height. The width spec derives from an unspecified parent spec of
	 * size 0, and the height is exact only for a positive fixed height; otherwise it is
	 * unspecified, so wrap content yields the view's natural height.
	 */
	@SuppressLint("NewApi")
	public static void measureView(View pChild) {
		ViewGroup.LayoutParams p = pChild.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        pChild.measure(childWidthSpec, childHeightSpec);
	}
	
	/**
	 * Cleared by startFragment and returnLastMode, so only a return recorded after the most recent
	 * start is replayed.
	 */
	private static String mLastReturnMode = "";
	
	/**
	 * Replays a return recorded while instance state was saved, clearing it first: a replay made
	 * while state is still saved (an onResume called by hand during onRestart) records it again
	 * for the next resume.
	 */
	public static void returnLastMode() {
		if (!TextUtils.isEmpty(mLastReturnMode)) {
			String sModeName = mLastReturnMode;
			mLastReturnMode = "";
			// Replays through returnToMode(String), which unwinds without the existence check.
			returnToMode(sModeName);
		}
	}
	
	/**
	 * A value of -1 means no message is pending; only ids above 0 are ever replayed.
	 */
	private static int mTargetMsgId = -1;
	private static Object mTargetObject = null;
	private static String mTargetMode = "";
	
	public static void sendLastTargetMsg() {
		// The stored message is sent again; it is delivered and cleared only when the current
		// mode's name now matches the stored target, and otherwise it is stored again.
		if (mTargetMsgId > 0) {
			sendMessage2TargetMode(mTargetMsgId, mTargetObject, mTargetMode);
		}
	}
	
	/**
	 * An empty target sends to the current mode and leaves any pending message untouched. A target
	 * equal to the current mode's name clears the pending message and sends. Any other target
	 * replaces the pending message and returns 0, and with no current mode nothing is stored.
	 */
	public static int sendMessage2TargetMode(int in_message, Object _lparam, String lparam2) {
		HFModeWidget mode = getCurrentMode();
		if (mode != null) {
			if (TextUtils.isEmpty(lparam2)) {
				return mode.sendMessage(null, in_message, _lparam, null);
			} else if (lparam2.equals(mode.getName())) {
				// SEND TO MODE
				mTargetMsgId = -1;
				mTargetObject = null;
				mTargetMode = "";
				return mode.sendMessage(null, in_message, _lparam, null);
			} else {
				mTargetMsgId = in_message;
				mTargetObject = _lparam;
				mTargetMode = lparam2;
			}
		}
		return 0;
	}
}
