package com.belbetra.nv.map.overlay;

import android.os.Bundle;

import com.belbetra.nv.map.overlay.listener.IOverlayDrawListener;
import com.belbetra.nv.map.overlay.listener.IOverlayOnClickListener;

import hmi.packages.HPDefine.HPIRect;
import hmi.packages.HPDefine.HPWPoint;

/**
 * Base for map overlays. By default an overlay is visible, clickable and at scale 1, and has a
 * non-null position, rect and bundle until a setter replaces them.
 */
public abstract class Overlay {


    /** 是否显示 */
    private boolean                visible = true;

    /** 可否被点击 */

    private boolean                canClick = true;

    
    /** 坐标 */

    private HPWPoint               position = new HPWPoint();
    

    /** 数据bundle */

    private Bundle                 bundle = new Bundle();

    /** 等比例显示尺寸*/
    private float                  scal = 1;
    
    /**
     * 自定义覆盖物 屏幕矩形
     */
    private HPIRect                rect = new HPIRect();
    /**
     * 单击事件响应接口
     */
    private IOverlayOnClickListener onClickListener;
    /**
     * 需要绘制POI事件接口
     */
    private IOverlayDrawListener    onDrawListener;
    /** 图层叠放列表顺序 */

    private int                    zIndex;
    
    /** 点击后返回的扩展数据 */

    private Object                 dataEx;
    
    protected Overlay() {

    }
    
    /**
     * getOnClickListener
     * 

     * @return onClickListener vlaue
     */
    
    public IOverlayOnClickListener getOnClickListener() {
    
        return onClickListener;
    }
    
    /**
     * setOnClickListener
     * 

     * @param onClickListener vlaue set
     */
    
    public void setOnClickListener(IOverlayOnClickListener onClickListener) {

        this.onClickListener = onClickListener;
    }
    
    /**
     * getOnDrawListener
     * 

     * @return onDrawListener vlaue
     */
    
    public IOverlayDrawListener getOnDrawListener() {
    
        return onDrawListener;
    }

    /**
     * setOnDrawListener
     * 

     * @param onDrawListener vlaue set
     */
    
    public void setOnDrawListener(IOverlayDrawListener onDrawListener) {
    
        this.onDrawListener = onDrawListener;
    }


    /**
     * getzIndex
     * 

     * @return zIndex vlaue
     */

    public int getzIndex() {

        return zIndex;
    }

    /**
     * setzIndex
     * 

     * @param zIndex vlaue set
     */

    public Overlay setzIndex(int zIndex) {
        // Returns this so setters can be chained. The manager's lists are re-sorted only in its
        // refresh, so a change made after adding takes effect at the next add or remove.
        this.zIndex = zIndex;
        
        return this;
    }

    
    /**
     * getDataEx
     * 

     * @return dataEx vlaue
     */

    public Object getDataEx() {

        return dataEx;
    }

    
    /**
     * setDataEx
     * 

     * @param dataEx vlaue set
     */

    public void setDataEx(Object dataEx) {

        this.dataEx = dataEx;
    }

    /**
     * getPosition
     * 

     * @return position vlaue
     */

    public HPWPoint getPosition() {

        // Returns the stored point itself, so changing its fields moves the overlay without
        // calling setPosition.
        return position;
    }

    
    /**
     * setPosition
     * 

     * @param position vlaue set
     */

    public Overlay setPosition(HPWPoint position) {

        // Keeps the caller's object as is. The manager reads position.x and position.y from it on
        // every draw.
        this.position = position;

        return this;
    }

    
    /**
     * isVisible
     * 

     * @return visible vlaue
     */

    public boolean isVisible() {

        return visible;
    }


    /**
     * getBundle
     * 

     * @return bundle vlaue
     */

    public Bundle getBundle() {

        return bundle;
    }

    
    /**
     * setBundle
     * 

     * @param bundle vlaue set
     */

    public void setBundle(Bundle bundle) {

        // Replaces the bundle reference. Data put into the old bundle is not carried over.
        this.bundle = bundle;
    }

    
    /**
     * setVisible
     * 

     * @param visible vlaue set
     */

    public Overlay setVisible(boolean visible) {

        this.visible = visible;

        return this;
    }

    
    /**
     * getRect
     * 

     * @return rect vlaue
     */

    public HPIRect getRect() {
    
        // For MapMarker, the manager rewrites this rect's fields in place on each draw, and click
        // testing reads them back.
        return rect;
    }

    
    /**
     * setRect
     * 

     * @param rect vlaue set
     */

    public void setRect(HPIRect rect) {
    
        this.rect = rect;
    }

    
    /**
     * isCanClick
     * 

     * @return canClick vlaue
     */

    public boolean isCanClick() {

        return canClick;
    }

    /**
     * setCanClick
     * 

     * @param canClick vlaue set
     */

    public Overlay setCanClick(boolean canClick) {
        this.canClick = canClick;
        
        return this;
    }

    public float getScal() {
        return scal;
    }

    public void setScal(float scal) {
        this.scal = scal;
    }

}
