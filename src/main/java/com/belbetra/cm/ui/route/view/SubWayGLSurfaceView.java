/*
 * Turns touch input into dragging, pinch zoom and a short fling, written into the shared static
 * fields of SubWayLocate, and then asks for a redraw, because frames are drawn only on request.
 * One finger moves the map by recording the previous and current touch point for the next draw to
 * apply. Two fingers record a starting distance and midpoint and drive a temporary scale; lifting
 * a pointer commits that scale. Releasing after a one-finger drag turns the length of the last
 * step into a count of delayed handler messages that keep moving the map by that step.
 */
package com.belbetra.cm.ui.route.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SubWayGLSurfaceView extends GLSurfaceView implements View.OnTouchListener {

    private float translateX = 0.0f, translateY = 0;
    private SubWayRender mRenderer;
    
    
    public SubWayGLSurfaceView(Context context, AttributeSet attrs){
    	super(context, attrs);
    	// Clears the shared static state so each new view starts at scale 1 with zeroed positions.
    	SubWayLocate.reset();
    	setOnTouchListener(this);
    }
    
    public SubWayGLSurfaceView(Context context, SubWayRender renderer) {
        super(context);
        SubWayLocate.reset();
        mRenderer = renderer; 
        super.setRenderer(renderer);
        setOnTouchListener(this);
        // Nothing is drawn until requestRender is called, so every touch update below must call
        // it.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        requestRender();
    }
    
    private static final int MSG_SCROLL = 100;
    private static final int MSG_DELAY = 30;
    
    private boolean isDoubleFinger = false;
    private int count = 0;
    /**
     * Each MSG_SCROLL moves the touch point by the step carried in arg1 and arg2, redraws, and
     * posts the next step until count reaches zero. At that point all touch fields go back to
     * zero, so later draws get no further movement.
     */
    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		if (msg.what == MSG_SCROLL) {
    			SubWayLocate.oldTouchX = SubWayLocate.touchX;
    	    	SubWayLocate.oldTouchY = SubWayLocate.touchY;
    	    	SubWayLocate.touchX = SubWayLocate.touchX + msg.arg1;
    	    	SubWayLocate.touchY = SubWayLocate.touchY + msg.arg2;
    			requestRender();
    			count--;
    			if (count <= 0) {
    				SubWayLocate.oldTouchX = 0.0f;
    		    	SubWayLocate.oldTouchY = 0.0f;
    		    	SubWayLocate.touchX = 0.0f;
    		    	SubWayLocate.touchY = 0.0f;
				}else {
					sendMsg();
				}
    		}
    	}
    };
    
    

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      switch(event.getAction() & MotionEvent.ACTION_MASK)
      {
     // 主点按下 单点触摸动作
      case MotionEvent.ACTION_DOWN:
    	  	SubWayLocate.touchX = event.getX();
    		SubWayLocate.touchY = event.getY();
    		SubWayLocate.oldTouchX = SubWayLocate.touchX;
    		SubWayLocate.oldTouchY = SubWayLocate.touchY;
           SubWayLocate.multifirstX=event.getX();
           SubWayLocate.multifirstY=event.getY();
           // A new press cancels any pending fling step.
           mHandler.removeMessages(MSG_SCROLL);
           isDoubleFinger = false;
           break;
     // 副点按下
      case MotionEvent.ACTION_POINTER_DOWN:
    	  	isDoubleFinger = true;
      	// Only the first second finger of a pinch sets the baseline; scaleCenterXDis keeps the
      	// midpoint's offset from the map origin so that moveto can zoom around it.
      	if (!SubWayLocate.isScaling) {
      		SubWayLocate.oriDistance = (float) getLength(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
      		SubWayLocate.isScaling = true;
      		SubWayLocate.scaleCenterX = (event.getX(0) + event.getX(1)) / 2f;
      		SubWayLocate.scaleCenterY = (event.getY(0) + event.getY(1)) / 2f;
      		SubWayLocate.scaleCenterXDis = SubWayLocate.scaleCenterX - SubWayLocate.startX;
      		SubWayLocate.scaleCenterYDis = SubWayLocate.scaleCenterY - SubWayLocate.startY;
      		Log.d("CLDLOGTAG", "oriDistance:"+SubWayLocate.oriDistance);
		}
            break;
            
      case MotionEvent.ACTION_POINTER_UP:
    	  	// Commits the pinch result, so the next pinch multiplies from the new scale.
    	  	SubWayLocate.currentScale = SubWayLocate.tempScale;
    	  	SubWayLocate.isScaling = false;
    	  	break;
         // 移动事件
            case MotionEvent.ACTION_MOVE:
            	// A view built from the attribute constructor has no renderer, so its moves are
            	// ignored.
            	if (null == mRenderer) {
            		break;
				}
            	int nCounts = event.getPointerCount();
            	// After a pinch, a leftover single finger is ignored until the next ACTION_DOWN
            	// clears isDoubleFinger, so the map does not jump.
            	if (nCounts == 1 && isDoubleFinger) {
            		break;
				}
            	SubWayLocate.oldTouchX = SubWayLocate.touchX;
            	SubWayLocate.oldTouchY = SubWayLocate.touchY;
            	SubWayLocate.touchX = event.getX();
            	SubWayLocate.touchY = event.getY();
              float newDist = 0; // 两点之间的距离
              float scale=0;
            // 多点触摸
              if (nCounts == 2){   
                // 计算两点之距离
            	  newDist = (float) getLength(event.getX(0), event.getY(0),
            			  event.getX(1), event.getY(1));
            	//计算缩放值
                  scale=newDist/SubWayLocate.oriDistance;
                  // The ratio is measured against the pinch's starting distance: fingers going
                  // from 200 px to 300 px apart give 1.5, which setScale multiplies by the
                  // committed scale and clamps.
                  SubWayLocate.setScale(scale);
              }
              requestRender();
              break;
              
            case MotionEvent.ACTION_UP:
            	if (isDoubleFinger) {
            		break;
				}
            		//惯性
            	float distance = (float) getLength(SubWayLocate.oldTouchX,
            				SubWayLocate.oldTouchY, SubWayLocate.touchX,
            				SubWayLocate.touchY);
            	// One fling step for every 5 px of the last move. A 40 px step gives 8 steps;
            	// below 15 px (count under 3) or from 155 px up (count over 30), the touch fields
            	// are zeroed instead.
            	count = (int) (distance / 5);
            	Log.d("CLDLOG", "distance:"+distance+";count:" + count);
            	if (count > 30 || count < 3) {
            		SubWayLocate.oldTouchX = 0.0f;
    		    	SubWayLocate.oldTouchY = 0.0f;
    		    	SubWayLocate.touchX = 0.0f;
    		    	SubWayLocate.touchY = 0.0f;
				}else {
					sendMsg();
				}
          break;
    }
        return true;
   }

    /**
     * 计算两点之间距离
     */
   private double getLength(float x0, float y0,float x1,float y1){
    
    return Math.sqrt(Math.pow((x0-x1), 2)+Math.pow((y0-y1), 2));
   }
   
   private void sendMsg () {
	   // The delta is cut to int, so a last step shorter than one pixel on an axis carries no
	   // movement on that axis.
	   mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SCROLL, (int)(SubWayLocate.touchX - SubWayLocate.oldTouchX),
			   (int)(SubWayLocate.touchY - SubWayLocate.oldTouchY)), MSG_DELAY);
   }

}
