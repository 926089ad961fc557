/*
 * Draws a pulsing circle: a Handler message repeats every 100 ms, grows floatRadius by 4 and calls
 * postInvalidate, and onDraw draws an outline circle plus, once large enough, a thick ring from
 * that radius. init derives the centre and maxRadius from the view size, seeds the radius and
 * starts the loop; it runs when the window gains focus or setWidthHeight supplies sizes. stop runs
 * on focus loss or detach. Colour, ring width and alignment take effect at the next init, which
 * also recomputes maxRadius and replaces any value from setMaxRadius.
 */
package com.belbetra.cm.util.speach;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class SpeachCircleView extends View {

	private float mWidth = 0f;  //控件宽度
    
    private float mHeight = 0f; //控件高度
    
    /**
     * Lower bound for the animated radius, and the size the solid ring's radius must exceed before
     * it is drawn.
     */
    private int MINRADIUS = 50;
    
    private float floatRadius = MINRADIUS;  //扩散的半径

    private float maxRadius = -1; //扩散的最大半径

    private Paint mLinePaint;

    private Paint mSolidPaint;

    /**
     * start posts the first message only when not already started, so repeated init calls on focus
     * changes do not stack draw loops.
     */
    private volatile boolean started = false;

    private int waveColor = Color.parseColor("#00A11F"); //圆环的颜色, 默认 00A11F
    
    /**
     * Stroke width of the solid ring and the period on which the outline radius wraps.
     */
    private int waveInterval = 140; //圆环的宽度，默认140
    
    private boolean centerAlign = true; //圆的是否居中或底部居中
    
    private float bottomMargin = 0;
    
    private float centerX; //圆中心X值

    private float centerY; //圆中心Y值

    /**
     * When false the solid ring is neither configured nor drawn.
     */
    private boolean fillCircle = true;
    
    public SpeachCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public SpeachCircleView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public SpeachCircleView(Context context) {
        this(context,null,0);
    }

    /**
     * 控件调用，动态设置宽和高
     * @param width 动态设置宽度
     * @param height 动态设置高度
     * @param centerX 动态设置中心x
     * @param centerY 动态设置中心y
     */
    public void setWidthHeight(int width, int height, int centerX, int centerY) {
    	// Sizes given here survive init, which falls back to getWidth and getHeight only for
    	// zeros.
    	this.mWidth = width;
    	this.mHeight = height;
    	this.centerX = centerX;
    	this.centerY = centerY;
    	init();
	}
    
    private void initView() {
        mLinePaint = new Paint();
        mSolidPaint = new Paint();
    }

    private void init() {
    	
        // Before layout these sizes are 0, leaving maxRadius 0 so onDraw draws nothing.
        if(mWidth == 0) mWidth = getWidth();
        
        if(mHeight == 0) mHeight= getHeight();
        
        Log.v("CLDLOG", "init mWidth:"+mWidth+";mHeight:"+mHeight);
        
        mLinePaint.setAntiAlias(true);
        
        mLinePaint.setStrokeWidth(1);
        
        mLinePaint.setStyle(Paint.Style.STROKE);
        
        mLinePaint.setColor(waveColor);

        if(fillCircle){
        	
        	mSolidPaint.setStyle(Paint.Style.STROKE);
        	
            mSolidPaint.setStrokeWidth(waveInterval);
            
            mSolidPaint.setColor(waveColor);
            
        }
        
        // A zero on either axis counts as unset and both are recomputed: x is the middle, y the
        // middle or bottomMargin above the bottom edge.
        if(centerX == 0 || centerY ==0) {
        	centerX = mWidth/2;
            if(centerAlign){
                centerY = mHeight/2;
            }else{
                centerY = mHeight - bottomMargin;
            }
		}
        
        // Half the smaller side keeps the circle inside the view; 600 by 400 gives 200.
        if(mWidth >= mHeight){
        	maxRadius = mHeight / 2;
        }else{
        	maxRadius = mWidth / 2;
        }
        
        // Starts at maxRadius modulo the ring width, raised to MINRADIUS: 200 % 140 = 60, which
        // stays 60.
        floatRadius = maxRadius % waveInterval;
        
        if(floatRadius < MINRADIUS) {
        	floatRadius = MINRADIUS;
        }
        
        start();
    }

    public void start(){
        if(!started){
            started = true;
            mHandler.sendEmptyMessageDelayed(TYPE_DRAW,100);
        }
    }

    public void stop(){
        started = false;
        mHandler.removeMessages(TYPE_DRAW);
    }
    
    private final int TYPE_DRAW = 1000;
    
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case TYPE_DRAW:
                	Log.v("CLDLOG", "onDraw handleMessage");
                    // Removes any queued duplicate before re-posting, keeping one pending message.
                    mHandler.removeMessages(TYPE_DRAW);
                    // With maxRadius 200 the radius runs 60, 64, and so on up to 200, then 204
                    // wraps back to 200 % 140 = 60.
                    floatRadius += 4;
                    if(floatRadius > maxRadius) {
                    	floatRadius = maxRadius % waveInterval;
                    }
                    if(floatRadius < MINRADIUS) {
                    	floatRadius = MINRADIUS;
                    }
                    postInvalidate();
                    // Re-posts itself, so the loop continues until stop removes the pending
                    // message.
                    mHandler.sendEmptyMessageDelayed(TYPE_DRAW,100);
                default:
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        Log.v("CLDLOG", "onDraw maxRadius:"+maxRadius);
        // Nothing is drawn until maxRadius is positive.
        if (maxRadius <= 0) {
			return;
		}
        
        float radius = floatRadius;
        
        // The outline uses floatRadius modulo the ring width and the solid ring half of
        // floatRadius minus the width: at 200 with width 140 the outline is 60 and the ring
        // (200−140)/2 = 30, under MINRADIUS, so only the outline shows.
        radius = radius % waveInterval;
        
        Log.v("CLDLOG", "onDraw radius:"+radius+";floatRadius:"+floatRadius+";waveInterval:"+waveInterval);
        float circleRadius = ((floatRadius - waveInterval) / 2);
        
        if (fillCircle && circleRadius > MINRADIUS) {
        	canvas.drawCircle(centerX, centerY, circleRadius, mSolidPaint);
        	Log.v("CLDLOG", "onDraw drawCircle 1111");
		}
    	canvas.drawCircle(centerX, centerY, radius, mLinePaint);
        
    	radius += waveInterval;
    	Log.v("CLDLOG", "onDraw drawCircle 2222");
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Gaining focus reruns init, recomputing sizes and restarting the loop; losing it stops
        // the loop.
        if(hasWindowFocus){
            init();
        }else{
            stop();
        }
    }

    /**
     * 设置圆的最大尺寸
     *
     * @param maxRadius
     */
    public void setMaxRadius(float maxRadius) {
        // Replaced on the next init, which recomputes it from the view size.
        this.maxRadius = maxRadius;
    }

    /**
     * 设置圆的颜色，默认 00A11F
     *
     * @param waveColor
     */
    public void setWaveColor(int waveColor) {
        this.waveColor = waveColor;
    }

    /**
     * 设置圆环的宽度，默认140
     *
     * @param waveInterval
     */
    public void setWaveInterval(int waveInterval) {
        this.waveInterval = waveInterval;
    }


    /**
     * 设置圆居中或是底部 true(居中) false(底部)
     *
     * @param centerAlign
     */
    public void setCenterAlign(boolean centerAlign){
        this.centerAlign = centerAlign;
    }

}
