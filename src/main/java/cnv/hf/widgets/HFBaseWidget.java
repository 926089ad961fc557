package cnv.hf.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class HFBaseWidget extends HFBaseObject {

	/**
	 * 上次响应点击时间
	 */
	private static long backupOnClickTime = 0;

	private short widgetAlpha;

	private long WidgetParent;

	private HFDrawableWidget defaultDrawable;

	private short order;

	/* 当前空间指向左右上下的控件序号 */
	private short leftOrder;
	private short rightOrder;
	private short upOrder;
	private short downOrder;

	/*
	 * value : 控件的响应鼠标事件 接口
	 */
	private HFOnWidgetClickInterface mOnClickListener; // 点击事件

	/*
	 * value : 控件的响应鼠标事件 接口
	 */
	private HFOnWidgetLongClickInterface mOnLongClickListener; // 长按点击事件

	/*
	 * value : 控件的响应重绘事件 接口
	 */
	private HFOnWidgetDrawInterface mOnDrawListener; // 重绘事件

	/*
	 * value : 控件的响应重绘事件后接口
	 */
	private HFOnWidgetDrawAfterInterface mOnDrawAfterListener; // 重绘事件后

	/**
	 * 单击该控件的间隔
	 */
	private long onClickTimeInterval = 0;

	/**
	 * 统计点击对象
	 */
	private HFAnalyticsClickStorage mClickStorage;

	/**
	 * 可见性
	 */
	private boolean mVisible = true;

	/**
	 * 所属的模式id. 用于防止在未切换到该模式时却在响应点击事件的错误
	 */
	private int mModeId = 0;

	/**
	 * 是否允许快速单击同一个按钮
	 */
	private boolean mQuickClickable = false;
	
    private int binder;

    public HFBaseWidget(Context context, Object widgetData) {
        super(context, widgetData);
        initBaseMembers(widgetData);
    }

    /**
     * 将按 BGR 顺序存放的颜色值转换为 RGB 颜色
     */
    protected int convert2ARGB(int RGB) {
		// Red is in the lowest byte and blue in the third; the top byte is ignored and Color.rgb
		// makes the result fully opaque. Example: 0x00336699 gives R=0x99, G=0x66, B=0x33, so
		// 0xFF996633.
		int R = (RGB) & 0xff;
		int G = (RGB >> 8) & 0xff;
		int B = (RGB >> 16) & 0xff;
		return (Color.rgb(R,G,B));
	}
	
	protected HFDrawableWidget convertDrawable(HFWidgetStorage.HFDrawableStorage ds) {
		
		HFDrawableWidget drawable = null;
		
		if (ds != null) {
			drawable = new HFDrawableWidget();
			// Bit 2 of the effect asks for a bitmap; color, size and effect are copied even when
			// no bitmap could be loaded.
			if ((ds.getEffect() & 2) == 2) {
				Drawable bitmap = getDrawable(ds);
				if (bitmap != null) {
					bitmap.setBounds(0, 0, ds.getWidth(), ds.getHeight());
					drawable.setBitmap(bitmap);
				}
			}
			drawable.setColor(ds.getColor());
			drawable.setColorFilter(ds.getColorFilter());
			drawable.setEffect(ds.getEffect());
			drawable.setRender(ds.getRender());
			drawable.setHeight(ds.getHeight());
			drawable.setWidth(ds.getWidth());
		}
		
		return drawable;
	}
	
	protected HFDrawableWidget convertDynamicDrawable(HFWidgetStorage.HFDrawableStorage ds, boolean isChildren, HFWidgetBound mDrawBound) {
		
		// Defaults: no default resource (-1) and no corner radius.
		return convertDynamicDrawable(ds,isChildren, mDrawBound, -1, 0);
	}
	
	protected HFDrawableWidget convertDynamicDrawable(HFWidgetStorage.HFDrawableStorage ds, boolean isChildren, HFWidgetBound mDrawBound, int defaultResId, int radius) {
		
		HFDrawableWidget drawable = null;
		
		if (ds != null) {
			drawable = new HFDrawableWidget();
			if ((ds.getEffect() & 2) == 2) {
				int bitmapId =ds.getBitmap();
				// A bitmap id of zero or less yields no bitmap, leaving only the color fields.
				if(bitmapId > 0) {
					// The draw bound is passed only for children; other drawables get null.
					HFDynamicDrawable bitmap = new HFDynamicDrawable(this,ds.getBitmap(), defaultResId,isChildren,isChildren?mDrawBound:null);
					if (bitmap != null) {
						bitmap.setBounds(0, 0, ds.getWidth(), ds.getHeight());
						drawable.setBitmap(bitmap);
				        // With both bits 1 and 2 set, the bitmap also gets the color and the
				        // corner radius.
				        if ((ds.getEffect() & 3) == 3) {
							bitmap.setDrawColor(ds.getColor());
							bitmap.setDrawRadius(radius);
				        }
					}
				}
			}
			drawable.setColor(ds.getColor());
			drawable.setColorFilter(ds.getColorFilter());
			drawable.setEffect(ds.getEffect());
			drawable.setRender(ds.getRender());
			drawable.setHeight(ds.getHeight());
			drawable.setWidth(ds.getWidth());
		}
		
		return drawable;
	}
	
	protected HFDrawableWidget convertDynamicDrawable(HFWidgetStorage.HFDrawableStorage ds, boolean isChildren, HFWidgetBound mDrawBound, int[] defaultResId, int radius) {
		
		HFDrawableWidget drawable = null;
		
		if (ds != null) {
			drawable = new HFDrawableWidget();
			if ((ds.getEffect() & 2) == 2) {
				int bitmapId =ds.getBitmap();
				if(bitmapId > 0) {
					HFDynamicDrawable bitmap = new HFDynamicDrawable(this,ds.getBitmap(), defaultResId,isChildren,isChildren?mDrawBound:null);
					if (bitmap != null) {
						bitmap.setBounds(0, 0, ds.getWidth(), ds.getHeight());
						drawable.setBitmap(bitmap);
				        if ((ds.getEffect() & 3) == 3) {
							bitmap.setDrawColor(ds.getColor());
							bitmap.setDrawRadius(radius);
				        }
					}
				}
			}
			drawable.setColor(ds.getColor());
			drawable.setColorFilter(ds.getColorFilter());
			drawable.setEffect(ds.getEffect());
			drawable.setRender(ds.getRender());
			drawable.setHeight(ds.getHeight());
			drawable.setWidth(ds.getWidth());
		}
		
		return drawable;
	}
	
	protected HFDrawableWidget convertDynamicDrawable(HFWidgetStorage.HFDrawableStorage ds) {
		
		return convertDynamicDrawable(ds, false, null);
	}

	protected HFDrawableWidget convertDynamicDrawable(HFWidgetStorage.HFDrawableStorage ds, int defaultResId) {
		
		return convertDynamicDrawable(ds, false, null, defaultResId, 0);
	}

	protected HFDrawableWidget convertDynamicDrawable(HFWidgetStorage.HFDrawableStorage ds, int[] defaultResId) {
		
		return convertDynamicDrawable(ds, false, null, defaultResId, 0);
	}

	protected HFDrawableWidget convertDynamicDrawable(HFWidgetStorage.HFDrawableStorage ds, int defaultResId, int radius) {
		
		return convertDynamicDrawable(ds, false, null, defaultResId, radius);
	}

	protected HFDrawableWidget convertDynamicDrawable(HFWidgetStorage.HFDrawableStorage ds, int[] defaultResId, int radius) {
		
		return convertDynamicDrawable(ds, false, null, defaultResId, radius);
	}
	
	private void initBaseMembers(Object widgetData) {

		// widgetData must be an HFBaseStorage or null; null leaves every field at its default.
		HFWidgetStorage.HFBaseStorage data = (HFWidgetStorage.HFBaseStorage) widgetData;
		if (data != null) {
			// Stored values are narrowed to short, so anything outside -32768..32767 wraps; 40000
			// becomes -25536.
			setAlpha((short) data.getAlpha());
			setDefaultDrawable(convertDynamicDrawable(data.getDefaultDrawable()));
			setOrder((short) data.getOrder());

			setLeftOrder((short) data.getLeftOrder());
			setRightOrder((short) data.getRightOrder());
			setUpOrder((short) data.getUpOrder());
			setDownOrder((short) data.getDownOrder());
			
			setBinder(data.getBinder());
		}
	}

	public HFDrawableWidget getDefaultDrawable() {
		return defaultDrawable;
	}

	public void setDefaultDrawable(HFDrawableWidget drawable) {
		defaultDrawable = drawable;
		View view = getObject();
		if(view != null && drawable != null) {
			// A bitmap takes priority over a color, and the background is set only when it differs
			// from the current one. If the bitmap bit is set but no bitmap exists, bit 1 decides
			// whether the color is used.
			if ((drawable.getEffect() & 2) == 2 && drawable.getBitmap() != null) {
				if (getObject().getBackground() != drawable.getBitmap()) {
					getObject().setBackgroundDrawable(drawable.getBitmap());
				}
			} else if ((drawable.getEffect() & 1) == 1) {
				getObject().setBackgroundColor(drawable.getColor());
			}
		}
	}

	private Drawable CreateStateDrawable(int type, int value) {
		// Type 1 treats value as a color, type 2 as a bitmap id for HFDynamicDrawable; any other
		// type yields null.
		return type == 1 ? new ColorDrawable(value) : 
			    type == 2? new HFDynamicDrawable(this,value,false, null)	:
				null;
	}

	public void setStateDrawable(int focus_type, int focus_vale, int click_type, int click_value, int enabled_type, int enabled_value) {

		StateListDrawable sd = null;
		Drawable normald = null;
		HFDrawableWidget defaultDrawable = getDefaultDrawable();
		
		// Requires a default drawable. Only the exact effect values 0, 1 and 2 give a normal
		// drawable; any other value, such as 3 with both bits set, leaves it null.
		if (defaultDrawable.getEffect() == 1) {
			normald = new ColorDrawable(defaultDrawable.getColor());
		} else if (defaultDrawable.getEffect() == 2) {
			normald = defaultDrawable.getBitmap();
		} else if (defaultDrawable.getEffect() == 0) {
			normald = new ColorDrawable(0);
		}
		
		Drawable focusd = CreateStateDrawable(focus_type, focus_vale);
		Drawable clickd = CreateStateDrawable(click_type, click_value);
		Drawable disabled = CreateStateDrawable(enabled_type, enabled_value);
		
		// If the normal, focus or click drawable is missing, sd stays null and the view's
		// background is cleared.
		if (normald != null && focusd != null && clickd != null) {
			sd = new StateListDrawable();
			// StateListDrawable returns the first entry whose states match, so this order sets
			// priority: focused over pressed, pressed over disabled, and the enabled entry last as
			// the normal look.
			sd.addState(new int[] { android.R.attr.state_focused }, focusd);
			sd.addState(new int[] { android.R.attr.state_pressed }, clickd);
			if (disabled != null) {
				sd.addState(new int[] { -android.R.attr.state_enabled }, disabled);
			}
			sd.addState(new int[] { android.R.attr.state_enabled }, normald);
		}
		getObject().setBackgroundDrawable(sd);
	}

	public void setStateDrawable(int normal_type, int normal_vale, int focus_type, int focus_vale, int click_type, int click_value, int enabled_type, int enabled_value) {

		StateListDrawable sd = null;
		Drawable normald = CreateStateDrawable(normal_type, normal_vale);
		// Here a missing normal drawable falls back to transparent, so only a missing focus or
		// click drawable clears the background.
		if (normald == null) {
			normald = new ColorDrawable(0);
		}
		Drawable focusd = CreateStateDrawable(focus_type, focus_vale);
		Drawable clickd = CreateStateDrawable(click_type, click_value);
		Drawable disabled = CreateStateDrawable(enabled_type, enabled_value);
		if (normald != null && focusd != null && clickd != null) {
			sd = new StateListDrawable();
			sd.addState(new int[] { android.R.attr.state_focused }, focusd);
			sd.addState(new int[] { android.R.attr.state_pressed }, clickd);
			if (disabled != null) {
				sd.addState(new int[] { -android.R.attr.state_enabled }, disabled);
			}
			sd.addState(new int[] { android.R.attr.state_enabled }, normald);
		}
		getObject().setBackgroundDrawable(sd);
	}

	public long getParent() {
		return WidgetParent;
	}

	public void setParent(long parent) {
		WidgetParent = parent;
	}

	public int getAlpha() {
		return widgetAlpha;
	}

	public void setAlpha(int alpha) {
		widgetAlpha = (short) alpha;
	}

	public int getModeId() {
		return mModeId;
	}

	public void setModeId(int modeId) {
		this.mModeId = modeId;
	}

	private Drawable getDrawable(Context context, HFWidgetStorage.HFDrawableStorage ds) {

		Drawable drawable = null;

		if (ds != null) {
			int bitmapId = ds.getBitmap();
			HFModesManager.HFOnLaunchDrawableInterface launcher = HFModesManager.getOnLaunchDrawableListener();
			// The launcher is used only when one is registered and the bitmap id is positive;
			// otherwise a color drawable is made only if bit 1 of the effect is set, and the
			// result may be null.
			if (launcher != null && bitmapId > 0) {
				drawable = launcher.OnLaunchDrawable(bitmapId);

				/**
				 * 自定义图片显示的大小
				 */
				HFWidgetBound bound = getBound();
				if (drawable != null && bound != null) {
					// Right and bottom are inclusive, one pixel short of left plus width. Example:
					// left 10 and width 100 give right 109.
					drawable.setBounds(bound.getLeft(), bound.getTop(), bound.getLeft() + bound.getWidth() - 1, bound
							.getTop()
							+ bound.getHeight() - 1);
				}
			} else if((ds.getEffect() & 1) == 1) {
				drawable = new ColorDrawable(ds.getColor());
				
				/**
				 * 自定义图片显示的大小
				 */
				HFWidgetBound bound = getBound();
				if (drawable != null && bound != null) {
					drawable.setBounds(bound.getLeft(), bound.getTop(), bound.getLeft() + bound.getWidth() - 1, bound
							.getTop()
							+ bound.getHeight() - 1);
				}
			}
		}

		return drawable;
	}

	
	protected Drawable getDrawable(HFWidgetStorage.HFDrawableStorage ds) {
		return getDrawable(getObject().getContext(), ds);
	}
	
	protected Drawable getDrawable(HFDrawableWidget dw) {
		return getDrawable(dw, 0);
	}
	
	protected Drawable getDrawable(HFDrawableWidget dw, int radius) {
		Drawable drawable = null;
		
		if(dw != null) {
			// The bitmap bit takes priority over the color bit; with neither set the result is
			// null. A positive radius gives a rounded color drawable.
			if((dw.getEffect() & 2) == 2) {
				drawable = dw.getBitmap();
			}else if((dw.getEffect() & 1) == 1) {
				if(radius > 0) {
					drawable = new HFCircleColorDrawable(dw.getColor(),radius);
				}else {
					drawable = new ColorDrawable(dw.getColor());
				}
			}
		}
		
		return drawable;
	}
	
	public HFOnWidgetClickInterface getOnClickListener() {
		return mOnClickListener;
	}

	public void setOnClickListener(HFOnWidgetClickInterface listener) {

		mOnClickListener = listener;

		if (getObject() != null) {
			// The mode current at registration is recorded and later compared on each click, so a
			// current mode must exist. If the view does not exist yet, the listener is only stored
			// and not attached to a view.
			HFModeWidget mode = HFModesManager.getCurrentMode();
			mModeId = mode.getModeId();
			getObject().setOnClickListener(new HFOnClickeListener(this));
		}
	}

	protected class HFOnClickeListener implements View.OnClickListener {

		private HFBaseWidget mWidget = null;

		public HFOnClickeListener(HFBaseWidget widget) {
			mWidget = widget;
		}

		@Override
		public void onClick(View v) {
			if (v != null && v.getContext() != null) {
				
				HFModeWidget mode = HFModesManager.getCurrentMode();
				HFSlideMenu menu = mode.getSlideMenu();
				/**
				 * 仅当当前模式为点击按钮所在模式时才响应点击事件
				 */
				if(mWidget != null && mModeId == HFModesManager.getCurrentMode().getModeId() || menu.getCurrentScreen() == 0) {
					HFOnWidgetClickInterface listener = mWidget.getOnClickListener();
					if (listener != null) {
						long currentTime = System.currentTimeMillis();
						long timeInterval = onClickTimeInterval;
						// A zero or negative per-widget interval means the global interval from
						// HFModesManager is used.
						if (timeInterval <= 0) {
							timeInterval = HFModesManager.getOnClickTimeInterval();
						}
						if (mClickStorage == null) {
							mClickStorage = new HFAnalyticsClickStorage();
						}
						if (HFModesManager.getCurrentMode() != null) {
							mClickStorage.setModeName(HFModesManager.getCurrentMode().getName());
						}
	
						// 判断距上次点击是否超过了指定的间隔
						if (Math.abs(currentTime - backupOnClickTime) > timeInterval || mQuickClickable) {
							listener.onClick(mWidget);
							// backupOnClickTime is static, so the gap is shared by all widgets: a
							// click accepted on one button also holds off clicks on every other
							// button for the interval.
							backupOnClickTime = System.currentTimeMillis();
						}
						// Analytics are reported even when the interval check dropped the click;
						// the cost time then covers only this handler. The same storage object is
						// reused for every click of this widget.
						if (HFModesManager.getAnalyticsListener() != null) {
							mClickStorage.setWidgetName(getName());
							mClickStorage.setCostTime(System.currentTimeMillis() - currentTime);
							HFModesManager.getAnalyticsListener().onGetClickMsg(mClickStorage);
						}
					}
				} 
			}
		}
	}

	public HFOnWidgetLongClickInterface getOnLongClickListener() {
		return mOnLongClickListener;
	}

	public void setOnLongClickListener(HFOnWidgetLongClickInterface listener) {
		mOnLongClickListener = listener;
		if (getObject() != null) {
			getObject().setOnLongClickListener(new HFOnLongClickeListener(this));	
		}
	}

	/**
	 * 作为onLongClick的实现类，并将其设置为控件的默认onLongClick实现
	 */
	protected class HFOnLongClickeListener implements View.OnLongClickListener {

		private HFBaseWidget mWidget = null;

		public HFOnLongClickeListener(HFBaseWidget widget) {
			mWidget = widget;
		}

		@Override
		public boolean onLongClick(View v) {
			if (mWidget != null) {
				HFOnWidgetLongClickInterface listener = mWidget.getOnLongClickListener();
				if (listener != null) {
					listener.onLongClick(mWidget);
					// Returning true consumes the long press; with no listener, false lets the
					// view handle it as usual.
					return true;
				}
			}
			return false;
		}
	}

	public interface HFOnWidgetClickInterface {

		/**
		 * 控件的点击回调接口
		 */
		public void onClick(HFBaseWidget widget);

	}

	public interface HFOnWidgetLongClickInterface {

		/**
		 * 当长按控件时，长按事件被触发，此时被调用
		 */
		public void onLongClick(HFBaseWidget widget);
	}

	public Object getTag() {
		return getObject().getTag();
	}

	public void setTag(Object tag) {
		getObject().setTag(tag);
	}

	public boolean getEnabled() {
		return getObject() != null ? getObject().isEnabled() : false;
	}

	public void setEnabled(boolean enabled) {
		if (getObject() != null) {
			getObject().setEnabled(enabled);
		}
	}

	public boolean getVisible() {
		return getObject() != null ? getObject().getVisibility() == View.VISIBLE : mVisible;
	}

	public void setVisible(boolean visible) {
		// INVISIBLE keeps the view's layout space. mVisible is kept so getVisible still answers
		// when no view exists.
		int i = visible ? View.VISIBLE : View.INVISIBLE;
		if (getObject() != null) {
			getObject().setVisibility(i);
		}
		this.mVisible = visible;
	}
	
	public void setVisibility(int visibility) {
		
		if(getObject() != null) {
			getObject().setVisibility(visibility);
		}
		mVisible = (visibility == View.VISIBLE);
		
	}

	public void update() {
		View view = getObject();
		if (view != null) {
			view.invalidate();
		}
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = (short) order;
	}

	public int getLeftOrder() {
		return leftOrder;
	}

	public void setLeftOrder(int order) {
		this.leftOrder = (short) order;
	}

	public int getRightOrder() {
		return rightOrder;
	}

	public void setRightOrder(int order) {
		this.rightOrder = (short) order;
	}

	public int getUpOrder() {
		return upOrder;
	}

	public void setUpOrder(int order) {
		this.upOrder = (short) order;
	}

	public int getDownOrder() {
		return downOrder;
	}

	public void setDownOrder(int order) {
		this.downOrder = (short) order;
	}

	protected int changeOrientation(HFWidgetStorage.HFBaseStorage widgetData) {

		if (widgetData != null) {
			setBound(widgetData.getBound());
		}
		// Always returns 0.
		return 0;
	}

	protected int changeOrientation(HFBaseWidget widget) {

		if (widget != null) {
			setBound(widget.getBound());
		}
		return 0;
	}

	public HFOnWidgetDrawInterface getOnDrawListener() {
		return mOnDrawListener;
	}

	public void setOnDrawListener(HFOnWidgetDrawInterface listener) {
		mOnDrawListener = listener;
	}

	public HFOnWidgetDrawAfterInterface getOnDrawAfterListener() {
		return mOnDrawAfterListener;
	}

	public void setOnDrawAfterListener(HFOnWidgetDrawAfterInterface listener) {
		mOnDrawAfterListener = listener;
	}

	public void startTranslateAnimation(float fromXValue, float toXValue, float fromYValue, float toYValue, long durationMillis, Interpolator interpolator,
			Animation.AnimationListener listener) {
		TranslateAnimation mAnimation = HFAnimationFactory.getTranslateAnimation(fromXValue, toXValue, fromYValue, toYValue, durationMillis, interpolator,
				listener);
		getObject().startAnimation(mAnimation);
	}

	public void startScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY, long durationMillis, Interpolator interpolator,
			Animation.AnimationListener listener) {
		ScaleAnimation mAnimation = HFAnimationFactory.getScaleAnimation(fromX, toX, fromY, toY, pivotX, pivotY, durationMillis, interpolator, listener);
		getObject().startAnimation(mAnimation);
	}

	public void startAlphaAnimation(float fromAlpha, float toAlpha, long durationMillis, Interpolator interpolator, Animation.AnimationListener listener) {
		AlphaAnimation mAnimation = HFAnimationFactory.getAlphaAnimation(fromAlpha, toAlpha, durationMillis, interpolator, listener);
		getObject().startAnimation(mAnimation);
	}

	public void startRotateAnimation(float fromDegrees, float toDegrees, float pivotXValue, float pivotYValue, long durationMillis, Interpolator interpolator,
			Animation.AnimationListener listener) {
		RotateAnimation mAnimation = HFAnimationFactory.getRotateAnimation(fromDegrees, toDegrees, pivotXValue, pivotYValue, durationMillis, interpolator,
				listener);
		getObject().startAnimation(mAnimation);
	}

	/**
	 * 获取单击该控件的间隔
	 */
	public long getOnClickTimeInterval() {
		return onClickTimeInterval;
	}

	/**
	 * 设置该控件单击的间隔
	 */
	public void setOnClickTimeInterval(long onClickTimeInterval) {
		this.onClickTimeInterval = onClickTimeInterval;
	}

	/**
	 * 响应重绘事件
	 */
	public interface HFOnWidgetDrawInterface {
		public boolean onDraw(HFBaseWidget bitmapBase, Canvas canvas);
	}

	/**
	 * 响应重绘后事件，屏幕重绘之后，对此进行响应
	 */
	public interface HFOnWidgetDrawAfterInterface {
		public boolean onDrawAfter(HFBaseWidget bitmapBase, Canvas canvas);
	}

    public int getBinder() {
        return binder;
    }
    
    public void setBinder(int binder) {
        this.binder = binder;
    }

	public void setSelected(boolean selected) {
		if (getObject() != null) {
			getObject().setSelected(selected);
		}
	}

	public void setQuickClickable(boolean quickClickable) {
		mQuickClickable = quickClickable;
	}

	
}
