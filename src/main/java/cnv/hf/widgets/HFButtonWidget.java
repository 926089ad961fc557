/*
 * Wraps an Android Button as a widget whose background is a state list built from the default,
 * focus, click and disabled drawables, and every drawable setter rebuilds and re-applies that
 * list. An optional bound image list widget, while visible, takes the state drawables instead of
 * the background and is painted over the button in onDraw, placed relative to the button's bound.
 * The inner HFButton filters touches through a static press lock and a minimum time since the last
 * release. As a result only one button is pressed at a time and quick repeat taps are dropped.
 */
package cnv.hf.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class HFButtonWidget extends HFTextItem {
	/**
	 * Shared by every button. While one button holds a press (set on DOWN, cleared on UP or CANCEL), touches
	 * on all other buttons are swallowed.
	 */
	protected static Button mPressButton = null;	//限制按键快速点击

	/**
	 * When set and visible, state drawable changes go to this image list instead of the button
	 * background, and it is drawn on top of the button.
	 */
	private HFImageListWidget binderImageListWidget = null;	//关联作图控件
	protected HFDrawableWidget focusDrawable = null;	//获取焦点背景
	protected HFDrawableWidget clickDrawable = null;	//点击背景
	protected HFDrawableWidget disableDrawable = null;//无效背景

	private int defaultColor = 0;  //默认颜色
	public HFButtonWidget (Context context,Object pInfoBase)
	{
		super(context,pInfoBase);
		// Runs after the superclass constructor because each drawable setter rebuilds the
		// background through getObject().
		initButtonMembers(pInfoBase);
	}

	@Override
	protected void setHolder(Context context,Object pInfoBase)
	{
		// The view links back to this widget so its onDraw can reach the bound image list and the
		// widget bound.
		HFButton button = new HFButton(context);
		button.setHolder(this);
		setObject((View)button);
	}

	private void initButtonMembers(Object pInfoBase)
	{
		HFWidgetStorage.HFButtonStorage btnData = (HFWidgetStorage.HFButtonStorage)pInfoBase;
		if (btnData != null)
		{
			//初始化点击背景
			int[] resId = {btnData.getFocusDrawable().getBitmap(),btnData.getDefaultDrawable().getBitmap()};
			// The click background is built with the focus and default bitmaps passed, in that
			// order, alongside the click data; each setter call here rebuilds the state list.
			setClickDrawable(convertDynamicDrawable(btnData.getClickDrawable(),resId,btnData.getRadius()));
			//初始化焦点背景
			int[] resIdFocus = {btnData.getClickDrawable().getBitmap(),btnData.getDefaultDrawable().getBitmap()};
			// The focus background gets the click bitmap first and then the default bitmap.
			setFocusDrawable(convertDynamicDrawable(btnData.getFocusDrawable(),resIdFocus,btnData.getRadius()));
			//无效背景
			setDisableDrawable(convertDynamicDrawable(btnData.getDisableDrawable()));
		}
	}

	@Override
	public void setDefaultDrawable(HFDrawableWidget pImg)
	{
		super.setDefaultDrawable(pImg);
		// Rebuilds so the normal and fallback states pick up the new default image.
		setStateDrawable();
	}

	public void setClickDrawable(HFDrawableWidget pImg)
	{
		clickDrawable = pImg;
		setStateDrawable();
	}
	public HFDrawableWidget getClickDrawable()
	{
		return clickDrawable;
	}

	public void setFocusDrawable(HFDrawableWidget pImg)
	{
		focusDrawable = pImg;
		setStateDrawable();
	}

	public HFDrawableWidget getFocusDrawable()
	{
		return focusDrawable;
	}

	public void setDisableDrawable(HFDrawableWidget pImg)
	{
		disableDrawable = pImg;
		setStateDrawable();
	}

	public HFDrawableWidget getDisableDrawable()
	{
		return disableDrawable;
	}

	/**
	 * Type 1 treats nEffect as an ARGB color and type 2 as an id looked up through HFModesManager;
	 * any other type yields null, which is passed on unchanged.
	 */
	private Drawable CreateStateDrawable(int nDrawableType,int nEffect){
		if(nDrawableType==1)
			return new ColorDrawable(nEffect);
		else if(nDrawableType==2)
			return HFModesManager.getDrawable(nEffect);

		return null;
	}

	/**
	 * 动画效果控制
	 */
	@Override
	public void setStateDrawable(int normal_type,int normal_vale,int focus_type,int focus_vale,int click_type,int click_value,int enabled_type,int enabled_value){
		// With a visible bound image list, the state drawables go to that list and the button is
		// invalidated so onDraw repaints the overlay; otherwise the superclass handles them.
		HFImageListWidget imagelist = getBinderImageListWidget();
		if(imagelist !=null && imagelist.getVisible() ){
			Drawable normald = CreateStateDrawable(normal_type,normal_vale);
			Drawable focusd = CreateStateDrawable(focus_type,focus_vale);
			Drawable clickd = CreateStateDrawable(click_type,click_value);
			Drawable disabled = CreateStateDrawable(enabled_type,enabled_value);
			imagelist.resetStateListDrawable(normald, focusd, clickd,disabled);
			getObject().invalidate();
			Log.i("SL","btn setStateDrawable");
		}
		else
			super.setStateDrawable(normal_type, normal_vale, focus_type, focus_vale, click_type, click_value, enabled_type, enabled_value);
	}

	@Override
	public void setStateDrawable(int focus_type,int focus_vale,int click_type,int click_value,int enabled_type,int enabled_value){
		HFImageListWidget imagelist = getBinderImageListWidget();
		if(imagelist !=null && imagelist.getVisible() ){
			Drawable normald = null;
			HFDrawableWidget defaultDrawable = getDefaultDrawable();
			// The normal state is taken from the current default drawable: effect 1 gives its
			// color, effect 2 its bitmap, effect 0 a transparent color, and any other effect
			// leaves it null; getDefaultDrawable must not be null here.
			if(defaultDrawable.getEffect()==1)
				normald = new ColorDrawable(defaultDrawable.getColor());
			else if(defaultDrawable.getEffect()==2)
				normald = defaultDrawable.getBitmap();
			else if(defaultDrawable.getEffect()==0){
				normald = new ColorDrawable(0);
			}

			Drawable focusd = CreateStateDrawable(focus_type,focus_vale);
			Drawable clickd = CreateStateDrawable(click_type,click_value);
			Drawable disabled = CreateStateDrawable(enabled_type,enabled_value);
			imagelist.resetStateListDrawable(normald, focusd, clickd,disabled);
			getObject().invalidate();
			Log.i("SL","btn setStateDrawable");
		}
		else
			super.setStateDrawable(focus_type, focus_vale, click_type, click_value, enabled_type, enabled_value);
	}
	/**
	 * 获取自定义按钮组合背景
	 */
	public StateListDrawable getBackGroundListDrawable(){
		int radius = getRadius();
		StateListDrawable sd = null;
		//初始化各个状态绘图
		Drawable normald = getDrawable(getDefaultDrawable(),radius);
		Drawable focusd = getDrawable(getFocusDrawable(),radius);
		Drawable clickd = getDrawable(getClickDrawable(),radius);
		Drawable disabled = getDrawable(getDisableDrawable(),radius);

		//如果背景为空，则设置为透明背景
		if(null == normald){
			normald = new ColorDrawable(0x0);
		}
		boolean useImg = getBinder() > 0;
		TextUtils.isEmpty(getText().toString());
		// Fallback chain: a missing click image uses normal and a missing focus image uses click,
		// so with only a default set, every state shows the default.
		if(clickd==null)
			clickd = normald;
		if(focusd==null )
			focusd = clickd;
		// After the fallbacks, normald, focusd and clickd are all non-null, so this check always
		// passes and a list is returned.
		if(null!=normald&&null!=focusd&&null!=clickd)
		{
			sd = new StateListDrawable();
			// StateListDrawable picks the first entry that matches, so focused wins over pressed,
			// and the enabled entry stays last as the catch-all.
			sd.addState(new int[]{android.R.attr.state_focused},focusd);
			sd.addState(new int[]{android.R.attr.state_pressed},clickd);
			if(!useImg){
				// Selected maps to the focus image only when no image binder is set (getBinder()
				// <= 0).
				sd.addState(new int[]{android.R.attr.state_selected},focusd);
			}

			// Without a disabled drawable, a disabled button that is neither focused nor pressed
			// matches no entry.
			if(null != disabled)
				sd.addState(new int[]{-android.R.attr.state_enabled},disabled);
			sd.addState(new int[]{android.R.attr.state_enabled},normald);
		}
		return sd;
	}

	/**
	 * 获取自定义按钮组合背景
	 */
	public StateListDrawable getBackGroundListDrawable(int _defaultColor){
		int radius = getRadius();
		StateListDrawable sd = null;
		//初始化各个状态绘图
		Drawable normald = null;
		// -1 means use the configured default drawable; any other value is an ARGB color for the
		// normal state, so opaque white (-1) can't be passed as a color.
		if(_defaultColor == -1)
			normald = getDrawable(getDefaultDrawable(),radius);
		else
			normald = new ColorDrawable(_defaultColor);
		Drawable focusd = getDrawable(getFocusDrawable(),radius);
		Drawable clickd = getDrawable(getClickDrawable(),radius);
		Drawable disabled = getDrawable(getDisableDrawable(),radius);

		//如果背景为空，则设置为透明背景
		if(null == normald){
			normald = new ColorDrawable(0x0);
		}
		boolean useImg = getBinder() > 0;
		if(clickd==null)
			clickd = normald;
		if(focusd==null )
			focusd = clickd;
		if(null!=normald&&null!=focusd&&null!=clickd)
		{
			sd = new StateListDrawable();
			sd.addState(new int[]{android.R.attr.state_focused},focusd);
			sd.addState(new int[]{android.R.attr.state_pressed},clickd);
			if(!useImg){
				sd.addState(new int[]{android.R.attr.state_selected},focusd);
			}

			if(null != disabled)
				sd.addState(new int[]{-android.R.attr.state_enabled},disabled);
			sd.addState(new int[]{android.R.attr.state_enabled},normald);
		}
		return sd;
	}

	/**
	 * Called by every drawable setter; the background is replaced only when a list was built.
	 */
	private void setStateDrawable(){
		StateListDrawable sd = getBackGroundListDrawable();
		if(null != sd)
			getObject().setBackgroundDrawable(sd);
	}

	public void setOnClickListener(final View.OnClickListener onClickListener)
	{
		getObject().setOnClickListener(onClickListener);
	}

	public HFImageListWidget getBinderImageListWidget() {
		return binderImageListWidget;
	}

	public void setBinderImageListWidget(HFImageListWidget _imagelist) {
		this.binderImageListWidget = _imagelist;
	}

	/**
	 * Only takes effect when the click drawable wraps an HFDynamicDrawable; the cover is drawn
	 * over the click image and the background is then rebuilt.
	 */
	public void setClickCoverDrawable(Drawable res){
		if(clickDrawable!=null)
		{
			Drawable drawable = clickDrawable.getBitmap();
			if(drawable!=null&&drawable instanceof HFDynamicDrawable)
			{
				HFDynamicDrawable dynamicDrawable = (HFDynamicDrawable)drawable;
				dynamicDrawable.setClickCoverDrawable(res);
				clickDrawable.setBitmap(dynamicDrawable);
				//刷新背景
				setStateDrawable();
			}
		}
	}
	/**
	 * 同步图标坐标
	 */
	public void moveImageList(int x,int y){
		// Shifts the image list bound by (x, y), clamped at 0: left 50 with x 20 becomes 30, and
		// left 10 with x 20 becomes 0.
		if(getBinder() <= 0){
			return;
		}
		HFImageListWidget imagelist = getBinderImageListWidget();
		if(null == imagelist || !imagelist.getVisible()){
			return;
		}
		Drawable d = imagelist.getImageListDrawable();
		if(null!= d){
			HFWidgetBound imgbound = imagelist.getBound();
			if(imgbound != null){
				imgbound.setLeft((imgbound.getLeft()>x)?imgbound.getLeft() - x:0);
				imgbound.setTop((imgbound.getTop()>y)?imgbound.getTop() - y:0);
				imagelist.setBound(imgbound);
			}
		}
	}

	/**
	 * Time of the last UP on any button, shared with the press lock to drop quick repeat taps.
	 */
	private static long backupOnClickTime = 0;
	protected class HFButton extends Button {

		public HFButton(Context context) {
			super(context);
		}
		public HFButton(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public HFButton(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);


		}

		private HFButtonWidget mHolder = null;
		@Override
		public boolean onTouchEvent (MotionEvent event)
		{
			boolean result = true;
			// Masking removes the pointer index bits so multi-touch actions compare as their base
			// action.
			int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
			// The widget's own interval is used when positive, otherwise the global one.
			long needTime = HFButtonWidget.this.getOnClickTimeInterval()>0? HFButtonWidget.this.getOnClickTimeInterval():HFModesManager.getOnClickTimeInterval();
			// Accepted when this button holds the press (the interval is not checked mid-gesture,
			// so MOVE and UP get through), or when no button holds it and the interval has passed.
			// Example: interval 500 with last release at 1000 ms, a DOWN at 1300 ms gives 300 <
			// 500 and is rejected.
			if ((null == mPressButton || mPressButton == this) && (mPressButton != null || Math.abs(System.currentTimeMillis() - backupOnClickTime) >= needTime))
			{
				if (actionCode == MotionEvent.ACTION_DOWN)
				{
					mPressButton = this;
				}
				if (actionCode == MotionEvent.ACTION_UP)
				{
					backupOnClickTime = System.currentTimeMillis();
					mPressButton = null;
				}
				if (actionCode == MotionEvent.ACTION_CANCEL)
				{
					mPressButton = null;
				}
				result = super.onTouchEvent(event);
			}

			// Rejected events still return true, so they are consumed without any click.
			return result;
		}
		@Override
		protected void onDraw(Canvas  canvas){
			super.onDraw(canvas);
			// Image bound minus button bound turns the overlay into view-local coordinates: image
			// left 120 with button left 100 draws at 20.
			if(mHolder.getBinder() <= 0)
				return;
			HFImageListWidget imagelist = mHolder.getBinderImageListWidget();
			if(null == imagelist || !imagelist.getVisible()){
				return;
			}
			Drawable d = imagelist.getImageListDrawable();
			if(null!= d){
				HFWidgetBound imgbound = imagelist.getBound();
				HFWidgetBound btnbound = mHolder.getBound();
				int left = imgbound.getLeft()-btnbound.getLeft();
				int top = imgbound.getTop()-btnbound.getTop();
				int right = left + imgbound.getWidth();
				int bottom = top + imgbound.getHeight();

				int [] stateset = this.getDrawableState();
				// Copying the button's drawable state lets the overlay show pressed or focused
				// images in step with the background.
				d.setState(stateset);
				d.setBounds(left, top, right, bottom);
				canvas.save();
				// Translating by the scroll offset keeps the overlay fixed to the view while its
				// content scrolls.
				canvas.translate(this.getScrollX(), this.getScrollY());
				d.draw(canvas);
				canvas.restore();
			}
		}

		protected HFButtonWidget getHolder() {
			return mHolder;
		}

		protected void setHolder(HFButtonWidget mHolder) {
			this.mHolder = mHolder;
		}
	}

}
