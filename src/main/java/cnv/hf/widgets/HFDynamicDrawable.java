/*
 * A drawable that fetches its real image at draw time through the launch-drawable listener
 * registered on HFModesManager. It looks up either a resource id, trying fallback ids in order, or
 * an info object. The image is then sized to the parent widget and drawn, with an optional cover
 * drawable or color fill on top. The constructors fix the source, while the color, radius and
 * cover setters change only what is drawn over the image. A non-child fills the parent's size,
 * optionally aspect-fitted; a child uses a cached bound offset from the parent's bound.
 */
package cnv.hf.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

public class HFDynamicDrawable extends Drawable {

	/**
	 * -1 means no resource id; draw does nothing unless this is set or an info object was given.
	 */
	private int mResid = -1;
	private int mColor = -1;
	private boolean mIsDrawColor = false;
	private float mRadius = 0;
	private Drawable mDrawableCover;
	private Object mPRInfo = null;
	private boolean mIsChildren = false;
	private int mDrawableType = HFDrawableType.eDrawableType_Resource;
	private int [] mDefaultIds;
	private HFBaseWidget mParent = null;
	/**
	 * Filled only for child drawables, as a field-by-field copy of the passed bound.
	 */
	private HFWidgetBound mDrawableBound = null; //缓存坐标

	private boolean mIsFixedScale = false; //是否使用比例缩放

	public HFDynamicDrawable(HFBaseWidget parent, int resid,int defaultId,boolean isChildren,HFWidgetBound mDrawBound) {
		init(parent, resid,defaultId,isChildren,mDrawBound);
	}

	public HFDynamicDrawable(HFBaseWidget parent, int resid,boolean isChildren,HFWidgetBound mDrawBound) {
		init(parent, resid,-1,isChildren,mDrawBound);
	}

	/**
	 * Set before init, which leaves it untouched.
	 */
	public HFDynamicDrawable(HFBaseWidget parent, int resid,boolean isChildren,HFWidgetBound mDrawBound,boolean isFixedScale){
		mIsFixedScale = isFixedScale;
		init(parent, resid,-1,isChildren,mDrawBound);
	}

	/**
	 * init receives -1 here, so it keeps this fallback array.
	 */
	public HFDynamicDrawable(HFBaseWidget parent, int resid,int[] defaultId,boolean isChildren ,HFWidgetBound mDrawBound) {
		mDefaultIds = defaultId;
		init(parent, resid,-1,isChildren,mDrawBound);
	}
	public HFDynamicDrawable(HFBaseWidget parent, Object in_pInfo,boolean isChildren,HFWidgetBound mDrawBound ) {
		mPRInfo = in_pInfo;
		mIsChildren = isChildren;
		mParent = parent;
		initDrawableBound(isChildren,mDrawBound);
		setDrawableType(HFDrawableType.eDrawableType_PicSymbol);
	}
	public void setDrawColor(int color)
	{
		this.mColor = color;
		this.mIsDrawColor = true;
	}
	public void setDrawRadius(float radius)
	{
		this.mRadius = radius;
	}

	public void setClickCoverDrawable(Drawable drawable)
	{
		mDrawableCover = drawable;
	}
	private void init(HFBaseWidget parent, int resid,int defaultId,boolean isChildren,HFWidgetBound mDrawBound) {

		mResid = resid;
		// A single fallback id is wrapped in a one-element array; -1 means none.
		if(defaultId!=-1)
		{
			mDefaultIds = new int[1];
			mDefaultIds[0] = defaultId;
		}
		mIsChildren = isChildren;
		mParent = parent;
		initDrawableBound(isChildren,mDrawBound);
		setDrawableType(HFDrawableType.eDrawableType_Resource);
	}

	private void initDrawableBound(boolean isChildren,HFWidgetBound mDrawBound){
		if(isChildren && null != mDrawBound){
			mDrawableBound = new HFWidgetBound();
			mDrawableBound.setLeft(mDrawBound.getLeft());
			mDrawableBound.setTop(mDrawBound.getTop());
			mDrawableBound.setWidth(mDrawBound.getWidth());
			mDrawableBound.setHeight(mDrawBound.getHeight());
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if(mResid != -1 || mPRInfo != null){
			try {
				Drawable d = getDrawable();
				if (d == null){
					return;
				}
				if(!mIsChildren){
					if(null != mParent && null != mParent.getObject()){
						View parent = mParent.getObject();
						// When both sizes are 0 the view is not yet measured, so the widget's
						// stored bound is used instead.
						int nWidth = parent.getMeasuredWidth();
						int nHeight = parent.getMeasuredHeight();
						if(nWidth == 0 && nHeight == 0){
							nWidth = mParent.getBound().getWidth();
							nHeight = mParent.getBound().getHeight();
						}
						if(mIsFixedScale){
							Rect rect = d.getBounds();
							if(null != rect){
								// Intrinsic size is preferred; otherwise the drawable's current
								// bounds, possibly set by an earlier draw, are used.
								int imgWidth = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : rect.width();
								int imgHeight = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : rect.height();
								if(imgHeight != 0 && imgWidth != 0 && nWidth != 0 && nHeight != 0){
									// Aspect fit example: an image 100x200 (ratio 2.0) in a
									// 300x300 widget (1.0) draws 150 wide at bounds (75, 0, 225,
									// 300); a wider image is centered vertically instead.
									float scaleImg = 1.0f*imgHeight/imgWidth;
									float scaleWidget = 1.0f*nHeight/nWidth;
									if(scaleImg > scaleWidget){
										int imgDrawWidth = (int)(1.0f*nHeight/scaleImg);
										d.setBounds((nWidth-imgDrawWidth)/2, 0, (nWidth-imgDrawWidth)/2+imgDrawWidth, nHeight);

									}
									else{
										int imgDrawHeight = (int)(1.0f*nWidth*scaleImg);
										d.setBounds(0, (nHeight-imgDrawHeight)/2, nWidth, (nHeight-imgDrawHeight)/2+imgDrawHeight);
									}

								}
								else{
									// Any zero size makes the image simply fill the parent.
									d.setBounds(0,0,nWidth,nHeight);
								}
							}
						}
						else{
							d.setBounds(0,0,nWidth,nHeight);
						}
					}
					else{
						// With no parent view, the fetched image takes this drawable's own bounds.
						d.setBounds(getBounds());
					}
				}
				else if(null != mDrawableBound){
					int left = 0;
					int top = 0;
					if(null != mParent ){
						// Switch parents supply their current switch bound on each draw,
						// refreshing the cached bound.
						if(mParent instanceof HFSwitchWidget){
							HFWidgetBound bound = ((HFSwitchWidget)mParent).getSwitchBound();
							mDrawableBound.setBound(bound);
						}

						left = mDrawableBound.getLeft() - mParent.getBound().getLeft();
						top = mDrawableBound.getTop() - mParent.getBound().getTop();
					}
					d.setBounds(left, top, left + mDrawableBound.getWidth(), top + mDrawableBound.getHeight());
				}

				d.draw(canvas);
				// Drops the fetched drawable's callback so it keeps no link to a view after
				// drawing.
				d.setCallback(null);
				Rect bound = d.getBounds();
				// The cover takes precedence over the color fill; both use the image's final
				// bounds.
				if(null != mDrawableCover)
				{
					mDrawableCover.setBounds(bound.left, bound.top, bound.right, bound.bottom);
					mDrawableCover.draw(canvas);
					mDrawableCover.setCallback(null);
				}
				else if(this.mIsDrawColor)
				{
					Paint paint = new Paint();
					paint.setColor(mColor);
					if(this.mRadius == 0)
					{
						canvas.drawRect(bound,paint);
					}
					else
					{
						RectF rectF = new RectF();
						rectF.left = bound.left;
						rectF.top = bound.top;
						rectF.right = bound.right;
						rectF.bottom = bound.bottom;
						canvas.drawRoundRect(rectF,mRadius,mRadius,paint);
					}
				}
			} catch (Exception e) {
				// On any drawing failure, a garbage collection is requested and the parent view is
				// asked to redraw later.
				System.gc();
				if (mParent != null) {
					mParent.getObject().postInvalidate();
				}
			}
		}
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	public int getResourceId() {
		return mResid;
	}

	/**
	 * Without a registered listener this returns null and draw does nothing. For resources, the
	 * primary id is tried first, then each fallback id in order, and the first non-null result
	 * wins.
	 */
	protected Drawable getDrawable() {
		java.lang.Object result = null;
		HFModesManager.HFOnLaunchDrawableInterface onLaunchDrawableInterface = HFModesManager.getOnLaunchDrawableListener();
		if (null != onLaunchDrawableInterface) {
			if(getDrawableType() == HFDrawableType.eDrawableType_Resource){
				result = onLaunchDrawableInterface.OnLaunchDrawable(mResid);
				if(result==null&&mDefaultIds!=null&&mDefaultIds.length>0)
				{
					for(int i=0;i<mDefaultIds.length;i++)
					{
						result = onLaunchDrawableInterface.OnLaunchDrawable(mDefaultIds[i]);
						if(result!=null)
						{
							return (Drawable)result;
						}
					}
				}
			}
			else
			{
				result = onLaunchDrawableInterface.OnLaunchDrawable(mPRInfo);
			}
		}
		// The listener's result must be a Drawable or null; anything else throws here.
		return (Drawable)result;
	}

	/*
	对图片的边距进行设置
	 */
	protected void setPadding()
	{
		// Padding is applied to the parent view only when the drawable reports some.
		if(null != mParent && null != mParent.getObject()){
			Drawable d = getDrawable();
			if(null != d){
				Rect r = new Rect();
				if(d.getPadding(r)){
					mParent.getObject().setPadding(r.left, r.top, r.right, r.bottom);
				}
			}
		}
	}

	protected void setPadding(Drawable drawable)
	{
		if(null != drawable && null != mParent && null != mParent.getObject()){

			Rect r = new Rect();
			if(drawable.getPadding(r)){
				mParent.getObject().setPadding(r.left, r.top, r.right, r.bottom);
			}
		}
	}

	public int getDrawableType() {
		return mDrawableType;
	}

	public void setDrawableType(int mDrawableType) {
		this.mDrawableType = mDrawableType;
	}

	/**
	 * 0 selects lookup by resource id and 1 lookup by info object.
	 */
	public static class HFDrawableType {
		public static final int eDrawableType_Resource = 0;
		public static final int eDrawableType_PicSymbol = 1;
	}
}
