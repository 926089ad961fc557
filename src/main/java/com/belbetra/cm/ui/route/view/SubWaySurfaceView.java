/*
 * Shows a metro map built from PNG tiles on a SurfaceView and lets the user drag, zoom and fling
 * it. init decodes the first tile to learn the tile size, which sets the grid layout and the
 * scroll limits. draw() places each tile at its column and row times the scaled tile size, and
 * draws those that overlap a window three displays wide and high, centred on mCenterX/mCenterY.
 * Once the surface exists, mHandler redraws about every 10 ms, so touch changes to the centre and
 * mScale appear on the next frame.
 */
package com.belbetra.cm.ui.route.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.Scroller;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.ols.module.metro.bean.CldMetroMapPNGDataDB;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("DrawAllocation")
public class SubWaySurfaceView extends SurfaceView implements SurfaceHolder.Callback,
                                             GestureDetector.OnGestureListener {
	
	/**
	 * Tiles in row-major order; index i sits at row i/mColumn and column i%mColumn. Also indexes
	 * mBitmaps.
	 */
	private List<CldMetroMapPNGDataDB> mListPng;
	
	/**
	 * Size of the first decoded tile, used for every tile's placement and drawn size; stays 0 when
	 * no tile bytes were decoded.
	 */
	private int mImgWidth = 0;
	private int mImgHeight = 0;

	private float mScale = 1f;
	private Touch touch;
	private GestureDetector gestureDectector;//手势事件监听

	private Paint mPaint;
	
	 private DrawThread drawThread;
	 
	private SurfaceHolder mHolder = null;
	
	/**
	 * Width and height of the area drawn around the centre; init replaces these with three times
	 * the display size.
	 */
	private int mScreenWidth = 3000;
	private int mScreenHeight = 3000;
	
	/**
	 * Upper clamp for the centre in move(); init sets it to the full grid size in pixels when a
	 * tile size is known.
	 */
	private int mMaxScreenWidth = 5000;
	private int mMaxScreenHeight = 5000;
	private int mCenterX = mScreenWidth/2;
	private int mCenterY = mScreenHeight/2;
	private int mLastDrawCenterX = 0;
	private int mLastDrawCenterY = 0;
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;
	private int mMinDrawDistanceX = 0;
	private int mMinDrawDistanceY = 0;
	
	/**
	 * Grid shape: two rows of three tiles, so six tiles fill the map.
	 */
	private int mRow=2;
	private int mColumn=3;
	
	private final int MSG_DRAW = 100; 
	/**
	 * Weak cache of decoded tiles keyed by list index; the collector may clear entries, and draw()
	 * then decodes them again.
	 */
	private HashMap<Integer,WeakReference<Bitmap>> mBitmaps = new HashMap<Integer,WeakReference<Bitmap>>();
	/**
	 * Starts centred on (x, y) in map pixels. The XML constructors pass null to init, so they
	 * start with no tiles.
	 */
	public SubWaySurfaceView(Context context, List<CldMetroMapPNGDataDB> png, int x,int y) {
		super(context);
		mCenterX = x;
		mCenterY = y;
		init(png);
	}

	public SubWaySurfaceView(Context context, AttributeSet attrs){
		super(context, attrs);
		init(null);
	}
	public SubWaySurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(null);
	}
	
	public float getCurrentScale() {
		return mScale;
	}

	private long lastScaleTime = 0l;
	/**
	 * 缩放手势监听
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		private PointF screenFocus = new PointF();

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// A factor of 0 or 1 would leave the zoom as it is, so it is skipped; otherwise zoom
			// compounds, e.g. 1.0 then 1.2 then 1.1 gives 1.32.
			float scaleFactor = detector.getScaleFactor();
			if (scaleFactor != 0 && scaleFactor != 1) {
				float diff = 1 / scaleFactor;
				mScale *= scaleFactor;
				screenFocus.set(detector.getFocusX(), detector.getFocusY());
				invalidate();
			}
			// Updated on every scale callback so onTouchEvent can ignore drag moves for
			// SCALE_MOVE_GUARD ms after a pinch ends.
			lastScaleTime = System.currentTimeMillis();
			return true;
		}
	}
	
	/**
	 * Takes a copy of the given list; null gives an empty list and a blank map.
	 */
	private void init(List<CldMetroMapPNGDataDB> png) {
		mDisplayHeight = HFModesManager.getScreenHeight();
		mDisplayWidth = HFModesManager.getScreenWidth();
		// For example, a 1080x1920 display gives a 3240x5760 draw window and minimum draw
		// distances of 540 and 960.
		mScreenWidth = mDisplayWidth * 3;
		mScreenHeight = mDisplayHeight * 3;
		
		mMinDrawDistanceX = mDisplayWidth / 2;
		mMinDrawDistanceY = mDisplayHeight / 2;
		mHolder = getHolder();
		mHolder.addCallback(this);
		touch = new Touch(getContext());
		gestureDectector = new GestureDetector(getContext(), this);
		getHolder().addCallback(this);
		scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		
		if(mListPng == null ) {
			mListPng = new ArrayList<CldMetroMapPNGDataDB>();
		}
		mListPng.clear();
		if(png != null){			
			mListPng.addAll(png);
		}
		
		this.mPaint = new Paint();	
	
		int listSize = mListPng.size();
		
		// Only the first tile is decoded here, to fix mImgWidth/mImgHeight; the rest are decoded
		// lazily in draw().
		if(listSize > 0) {
			CldMetroMapPNGDataDB pngData = mListPng.get(0);
			if(pngData != null) {
				byte[] b = pngData.pngData;
				
				if(b != null) {
					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888; 
					newOpts.inPurgeable = true;
					newOpts.inInputShareable = true;
					Bitmap mBitMap = BitmapFactory.decodeByteArray(b, 0, b.length,newOpts);
					ImageView mImg =new ImageView(HFModesManager.getContext());  
					mImg.setImageBitmap(mBitMap); 
					mImgHeight = mBitMap.getHeight();
					mImgWidth = mBitMap.getWidth();
					mBitmaps.put(0,new WeakReference<Bitmap>(mBitMap));
				}
			} 
			// With 1000x800 tiles the clamp becomes 3000 by 1600; without a tile size it keeps the
			// default of 5000.
			if(mImgHeight != 0 && mImgWidth != 0) {			
				mMaxScreenWidth = mImgWidth * mColumn; 
				mMaxScreenHeight = mImgHeight * mRow;
			}
		}
	}
	
	/**
	 * Subtracts the finger's movement, so dragging right lowers mCenterX and the map follows the
	 * finger. The centre is then clamped to [0, max-1].
	 */
	public void move(int x,int y) {
		mCenterX -= x;
		mCenterY -= y;
		if(mCenterX < 0) {
			mCenterX = 0;
		}
		if(mCenterY < 0) {
			mCenterY = 0;
		}
		if(mCenterX > mMaxScreenWidth) {
			mCenterX = mMaxScreenWidth -1;
		}
		
		if(mCenterY > mMaxScreenHeight) {
			mCenterY = mMaxScreenHeight - 1;
		}
		
		Log.v("CLDLOG", "x:"+x+";y:"+y+";mCenterX:"+mCenterX+";mCenterY:"+mCenterY+";mLastDrawCenterX:"+mLastDrawCenterX+";mLastDrawCenterY:"+mLastDrawCenterY+";mMinDrawDistanceX:"+mMinDrawDistanceX+";mMinDrawDistanceY:"+mMinDrawDistanceY);
	}
	
	/**
	 * Records the centre used for this frame, which move() logs next to the current centre.
	 */
	private void doDraw() {
		Log.v("CLDLOG", "doDraw");
		mLastDrawCenterX = mCenterX;
		mLastDrawCenterY = mCenterY;
		draw();
	}
	
	/**
	 * Draws to the holder's canvas directly; a null canvas means the surface is gone, and the
	 * frame is dropped.
	 */
	private void draw() {
		Canvas canvas = mHolder.lockCanvas();
		// 画布不可用（如 surface 已销毁）时跳过本次绘制
		if (canvas == null) {
			return;
		}
		canvas.drawColor(Color.WHITE);

		int size = mListPng.size();
		// Window in map pixels around the centre. If it would start before 0 it is pinned to 0 and
		// keeps its full width, e.g. centre 1500 with width 3240 gives left -120, which becomes
		// 0..3240.
		int mLeft = mCenterX - mScreenWidth/2;
		int mTop = mCenterY - mScreenHeight/2;
		int mRight = mCenterX + mScreenWidth/2;
		int mBottom =mCenterY + mScreenHeight/2;
		if(mLeft < 0){
			mLeft = 0;
			mRight = mScreenWidth;
		}
		if(mTop <0){
			mTop = 0;
			mBottom = mScreenHeight;
		}
		// Tiles whose bytes are null are skipped.
		for(int i=0;i< size;i++) {
			WeakReference<Bitmap> pngRef = mBitmaps.get(i);
			Bitmap pngBmp;
			// Decodes again when the tile was never cached or its weak reference has been cleared.
			if(pngRef == null || pngRef.get() == null) {
				CldMetroMapPNGDataDB pngData = mListPng.get(i);
				byte[] b = pngData.pngData;
				if(b == null ) {
					continue;
				}
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888; 
				newOpts.inPurgeable = true;
				pngBmp = BitmapFactory.decodeByteArray(b, 0, b.length,newOpts);
				mBitmaps.put(i,new WeakReference<Bitmap>(pngBmp));
				Log.v("CLDLOG", "decode bitmap");
			} else {
				pngBmp = pngRef.get();
			}
			
			int row = i/mColumn;
			int column = i%mColumn;
			
			// Tile position scales with zoom. At scale 1 with 1000x800 tiles, i=4 (row 1, column
			// 1) spans 1000..2000 by 800..1600.
			int left = (int)(mImgWidth*mScale*column);
			int top = (int)(mImgHeight*mScale*row);
			int right = (int)(mImgWidth*mScale*(column+1));
			int bottom = (int)(mImgHeight*mScale*(row+1));
			Log.v("CLDLOG","row:"+row+";column:"+column+";left:"+left+";top:"+top+";width:"+right+";height:"+bottom
					+";mLeft"+mLeft+";mTop:"+mTop+";mRight:"+mRight+";mBottom:"+mBottom);
			// Skips tiles that lie wholly outside the window, so only overlapping tiles are
			// blitted.
			if((left > mRight) 
					|| (top > mBottom) 
					|| (right < mLeft)
					|| (bottom < mTop )) {
				continue;
			}
			
			Log.v("CLDLOG","draw row:"+row+";column:"+column);
			
			// Moves the tile into window coordinates and stretches the bitmap to the first tile's
			// size times mScale, whatever its own size.
			RectF dstRectF = new RectF(); 
			dstRectF.left = left-mLeft; 
			dstRectF.top = top-mTop; 
			dstRectF.right = dstRectF.left + mImgWidth*mScale; 
			dstRectF.bottom = dstRectF.top + mImgHeight*mScale; 
			canvas.drawBitmap(pngBmp, null, dstRectF, mPaint); 
		}
		mHolder.unlockCanvasAndPost(canvas);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Draws once at once, then starts the 10 ms redraw loop run by mHandler.
		doDraw();
		mHandler.sendEmptyMessageDelayed(MSG_DRAW, 10);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the redraw loop; no new frames are queued for a destroyed surface.
		mHandler.removeMessages(MSG_DRAW);
	}
	@Override
	public  boolean onTouchEvent(MotionEvent ev) {//重写触摸事件
		// Of the gesture callbacks, only onFling returns true, so a detected fling consumes the
		// event before the scale detector and the touch state see it.
		boolean result = gestureDectector.onTouchEvent(ev);
		if (result) {
			return true;
		}
		scaleGestureDetector.onTouchEvent(ev);
		switch(ev.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:{
			return touch.down(ev);
		}
		case MotionEvent.ACTION_MOVE:{
			// Drags are ignored during a pinch and for 500 ms after the last scale callback, so
			// lifting one finger of a pinch does not jump the map.
			if (scaleGestureDetector.isInProgress() || (System.currentTimeMillis() - lastScaleTime < SCALE_MOVE_GUARD)) {
				break;
			}
			return touch.move(ev);
		}
		case MotionEvent.ACTION_UP:{
			return touch.up(ev);
		}
		case MotionEvent.ACTION_CANCEL:{
			return touch.cancel(ev);
		}
		}
		// MOVE events that were ignored and pointer events with no case here go to the default
		// handling.
		return super.onTouchEvent(ev);//返回系统流程
	}
	@Override
	public boolean onDown(MotionEvent e) {//手势的点下事件
		return false;
	}
	@Override
	public boolean onFling (  MotionEvent   e1, MotionEvent   e2, float   velocityX, float   velocityY ){
		// Always reports the fling as handled and leaves the touch state at START_FLING. move()
		// then ignores drags until the next down sets IN_TOUCH again.
		return touch.fling(e1,e2,velocityX,velocityY);
	}


	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}



	private ScaleGestureDetector scaleGestureDetector;//缩放手势监听
	enum TouchState {//触摸状态枚举 未触摸，触摸，滑动允许，正在滑动
		UNTOUCHED,
		IN_TOUCH,
		START_FLING,
		IN_FLING,
	}
	private long SCALE_MOVE_GUARD = 500L;//缩放后忽略移动的时间(毫秒)
	/**
	 * Sleeps until a fling starts, then advances the scroller until it finishes. stop() ends it
	 * through running plus an interrupt.
	 */
	class TouchThread extends Thread {//自定义触摸线程
		boolean running = false;//状态
		final Touch touch;
		TouchThread(Touch touch) {//构造函数赋值
			this.touch = touch;
		}
		void setRunning(boolean running) {//设置触摸线程状态
			this.running = running;
		}
		public void run() {
			this.running = true;//触摸进行
			while(running){//循环
				// The long sleep only ends through interrupt(), sent by fling() to wake the thread
				// or by stop() to end it.
				while(touch.state != TouchState.START_FLING && touch.state != TouchState.IN_FLING ){//如果状态不是允许状态也不是滑动状态
					try {
						sleep(Integer.MAX_VALUE);//休眠
					} catch (InterruptedException e) {
					}
					if (!running) {
						return;
					}
				}
				// Locked on the Touch so the change from START_FLING to IN_FLING does not race
				// with fling() or down() writing state.
				synchronized (touch) {
					if( touch.state == TouchState.START_FLING ) {
						touch.state = TouchState.IN_FLING;
					}
				}
				if( touch.state == TouchState.IN_FLING ) {//允许滑动状态
					touch.scroller.computeScrollOffset();//调用计算偏移重新分配位置
					// When the scroller finishes, the state goes back to UNTOUCHED, and the outer
					// loop sends the thread back to the long sleep.
					if( touch.scroller.isFinished() ) {//判断滑动是否完成
						synchronized (touch) {
							touch.state = TouchState.UNTOUCHED;//重新赋值
							try {
								sleep(5);
							} catch (InterruptedException e) {
							}
						}
					}
				}
			}
		}
	}
	class Touch {//触摸
		TouchState state = TouchState.UNTOUCHED;//状态 初始化未触摸
		TouchThread touchThread;//触摸线程对象
		final Point viewDown = new Point( 0, 0 );//视数坐标对象
		final Point viewportOriginAtDown = new Point( 0, 0 );//视口起点坐标对象
		final Scroller scroller;//滑动器对象
		Point fling_viewOrigin = new Point();//滑动视点对象
		Point fling_viewSize = new Point();//滑动视的大小对象
		Point fling_sceneSize = new Point();//滑动场景大小对象
		Touch( Context context ) {//构造函数赋值
			scroller = new Scroller(context);//创建滑动器对象
		}
		//触摸初始化
		void start() {
			touchThread = new TouchThread(this);//创建线程对象
			touchThread.setName("touchThread");//设置线程名
			touchThread.start();//线程开始
		}
		//触摸停止
		void stop() {
			// The running flag is cleared before the interrupt, so the woken thread sees false and
			// returns.
			touchThread.setRunning(false);//将线程状置为false停止
			touchThread.interrupt();//中断线程的休眠
			boolean retry = true;//初始状状态
			// join is retried if this thread is interrupted while waiting, so stop() returns only
			// after the touch thread has ended.
			while(retry){//循环
				try {
					touchThread.join();//等待线程结束
					retry = false;//结束
				} catch (InterruptedException e) {
				}
			}
			touchThread = null;//线程对象置空
		}
		//滑动
		boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){//滑动数据坐标（点下点）；两个方向速度
			synchronized (this) {
				state = TouchState.START_FLING;//新的状态是允许滑动
				// Fling bounds are the scene size minus the view size on each axis; velocity is
				// negated so the content moves with the finger.
				scroller.fling(fling_viewOrigin.x, fling_viewOrigin.y, (int)-velocityX, (int)-velocityY, 0, fling_sceneSize.x - fling_viewSize.x, 0, fling_sceneSize.y - fling_viewSize.y);//虚拟阻力滑动(坐标x,y;初速度,xnum;ynum,最小值;最大值)判断
				if (touchThread != null) {
					touchThread.interrupt();//唤醒触摸线程
				}
				return true;
			}
		}
		//触摸
		boolean down(MotionEvent event){//event事件参数
			synchronized (this) {
				// A new press cancels any fling state and records the start point used for the
				// first move delta.
				state = TouchState.IN_TOUCH;//新状态 触摸中
				viewDown.x = (int)event.getX();//X坐标转化成整数类型数据
				viewDown.y = (int)event.getY();//Y坐标转化成整数类型数据
				Point viewPort = new Point();
				viewportOriginAtDown.set(viewPort.x, viewPort.y);//获取视口设置当前位置
			}
			return true;
		}
		//移动
		boolean move(MotionEvent event) {//event事件参数
			// Moves count only while a press is active; after up, cancel or a fling they are
			// ignored.
			if(state != TouchState.IN_TOUCH) {
				return true;
			}
			int x = (int)event.getX();
			int y = (int)event.getY();
			SubWaySurfaceView.this.move(x - viewDown.x, y - viewDown.y);
			// Stores the current point so each move applies only the step since the previous
			// event, e.g. down at (100,200) then move to (130,190) calls move(30,-10).
			viewDown.set(x, y);
			
			invalidate();//刷新视口
			return true;
		}
		//抬起
		boolean up(MotionEvent event) {//event事件参数
			// Only an active press is ended; a fling state is left for the touch thread or the
			// next down.
			if( state == TouchState.IN_TOUCH ) {
				state = TouchState.UNTOUCHED;//抬起即设为未触摸状态
			}
			return true;
		};
		//取消
		boolean cancel(MotionEvent event) {//event事件参数
			if( state == TouchState.IN_TOUCH ) {
				state = TouchState.UNTOUCHED;//取消即设为未触摸状态
			}
			return true;
		};
	};
	/**
	 * Loops about every 5 ms while running, holding the holder's lock around draw() and posting
	 * the canvas it locked.
	 */
	class DrawThread extends Thread {
		private SurfaceHolder surfaceHolder;
	    private boolean running = false;//是否在运行
		public DrawThread(SurfaceHolder holder) {
			this.surfaceHolder = holder;
		}
		public void setRunning(boolean run){
			running = run;
		}
		
		@Override
		public void run() {
			while(running){
				try {
					sleep(5);
				} catch (InterruptedException e) {
				}
				Canvas c = null;
				try {
					c = surfaceHolder.lockCanvas();
					if(null != c){
						synchronized (surfaceHolder) {
							draw();
						}
					}
				} finally{
					if ( null != c) {
						surfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}
	
	/**
	 * Self-rescheduling redraw loop on the thread that created the view; surfaceCreated starts it
	 * and surfaceDestroyed stops it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_DRAW) {
				// Clears any queued draw first, so at most one MSG_DRAW is pending and extra sends
				// cannot multiply the frame rate.
				mHandler.removeMessages(MSG_DRAW);
				doDraw();
				mHandler.sendEmptyMessageDelayed(MSG_DRAW, 10);
			}
		}
	};
}
