/*
 * Keeps two ordered lists of map overlays, a main list and a custom list, behind one lock object
 * and turns them into drawing and click handling. Adds and removes keep each list free of
 * duplicates and re-sort it through OverlayUtils.sort. On each frame drawCustomMark projects each
 * overlay's world position to the screen, updates each MapMarker's hit rectangle and collects the
 * overlays that got a screen point into a cache that is drawn in one call. A later tap is tested
 * against those rectangles, so a click only hits where the last draw placed a marker.
 */
package com.belbetra.nv.map.overlay.impl;

import android.view.View;
import android.view.ViewGroup;

import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.overlay.Overlay;
import com.belbetra.nv.map.overlay.listener.IOverlayListener;
import com.belbetra.nv.map.overlay.listener.IOverlayOnClickListener;

import hmi.packages.HPDefine.HPIRect;
import hmi.packages.HPDefine.HPPoint;
import hmi.packages.HPDefine.HPWPoint;

import java.util.ArrayList;
import java.util.Iterator;

public class CldCustomMarkManager {

   
    /**
     * Combined cap for both lists, checked only by the two bulk add methods.
     */
    private final int                   MAX_OVERLAY_NUM = 9999;
    
    /**
     * Lock shared by every list operation, so the main and custom lists change together under one
     * monitor.
     */
    private Object object = new Object();

    /** 覆盖物集合 */

    private  ArrayList<Overlay>  overlayList = new ArrayList<Overlay>();
    
    /** 自定义点实现覆盖物集合 */

    private  ArrayList<Overlay> overlayListCustom = new ArrayList<Overlay>();
    
    
    /**
     * 自定义mark
     */
    public IOverlayListener customMarkListener;

    
    /**
     * Lazily created shared instance; destroy resets it so the next getInstatnce builds a new one.
     */
    private static  CldCustomMarkManager overlayManager = null;
    
    
    
  
    /**
     * Rebuilt on every draw: holds the overlays whose world position mapped to a screen point this
     * frame.
     */
    private   ArrayList<Overlay> inScreenOverlayCache = new ArrayList<Overlay>();

    
    /**
     * The null check and creation are not under a lock, so first use is expected from a single
     * thread.
     */
    public static  CldCustomMarkManager getInstatnce(){
        if (overlayManager == null) {
            overlayManager = new CldCustomMarkManager();
        }
          
          return overlayManager;
    }
    
    public CldCustomMarkManager(){
        
    }
    
    /**
     * Returns the live list, not a copy, so the caller's edits change the manager directly and
     * skip refresh.
     */
    public ArrayList<Overlay> getOverlayList(){
        synchronized (this.object) {
            
            return this.overlayList;
        }
    }
    
    public ArrayList<Overlay> getOverlayListCustom(){
        synchronized (this.object) {
            
            return this.overlayListCustom;
        }
    }
    
    
    /**
     * Adds one overlay to the main list only if it is not already present by equals, then
     * re-sorts.
     */
    public void addOverlay(Overlay value) {
        synchronized (this.object) {
            if (!this.overlayList.contains(value)) {
                this.overlayList.add(value);
                refresh();
            }
        }
    }
    
    public void addOverlayCustom(Overlay value) {
        synchronized (this.object) {
            if (!this.overlayListCustom.contains(value)) {
                this.overlayListCustom.add(value);
                refresh();
            }
        }
    }
    
    
    
    /**
     * Returns 0 on success and -1 for a null list or when the cap would be exceeded.
     */
    public int addOverlay(ArrayList<Overlay> values) {
        synchronized (this.object) {
            
            if (values == null){
                return -1;
            }
            
            // Duplicates and nulls in values still count toward the cap: with 9990 overlays
            // already stored, a list of 10 gives 10000 > 9999 and is rejected, even if every entry
            // is already present.
            if (values.size() + this.overlayList.size() + this.overlayListCustom.size() > MAX_OVERLAY_NUM) {
                
                return -1;
            }
            for (int i = 0; i < values.size(); i++) {
                Overlay handlerElement = values.get(i);
                // Null entries and overlays already in the main list are skipped, so the list
                // never holds duplicates.
                if (null != handlerElement && !this.overlayList.contains(handlerElement)) {
                    this.overlayList.add(handlerElement);
                }
            }
            refresh();
        }
        return 0;
    }
    
    /**
     * Same rules as the main-list bulk add, but stores into the custom list; the cap still counts
     * both lists.
     */
    public int addOverlayCustom(ArrayList<Overlay> values) {
        synchronized (this.object) {
            
            if (values == null){
                return -1;
            }
            
            if (values.size() + this.overlayListCustom.size() + this.overlayList.size() > MAX_OVERLAY_NUM) {
                
                return -1;
            }
            for (int i = 0; i < values.size(); i++) {
                Overlay handlerElement = values.get(i);
                if (null != handlerElement && !this.overlayListCustom.contains(handlerElement)) {
                    this.overlayListCustom.add(handlerElement);
                }
            }
            refresh();
        }
        return 0;
    }
    
    
    public boolean contains(Overlay value) {
        synchronized (this.object) {
            
            return this.overlayList.contains(value);
        }
    }
    
    public boolean containsCustom(Overlay value) {
        synchronized (this.object) {
            
            return this.overlayListCustom.contains(value);
        }
    }
    
    /**
     * A null argument is ignored; removing an overlay that is not present does nothing and skips
     * the sort.
     */
    public void remove(Overlay value) {
        if (null != value) {
            synchronized (this.object) {
                if (this.overlayList.contains(value)) {
                    this.overlayList.remove(value);
                    refresh();
                }
            }
        }
    }
    
    public void removeCustom(Overlay value) {
        synchronized (this.object) {
            if (this.overlayListCustom.contains(value)) {
                this.overlayListCustom.remove(value);
                refresh();
            }
        }
    }
    
    
    
    /**
     * Removes each listed overlay that is present in the main list; entries in the custom list are
     * not touched.
     */
    public void remove(ArrayList<Overlay> overlayLst) {
        if (null != overlayLst) {
            synchronized (this.object) {
                for (Overlay overlay : overlayLst) {
                    if (this.overlayList.contains(overlay)) {
                        this.overlayList.remove(overlay);
                        // The sort runs after every single removal, so removing n present overlays
                        // sorts the list n times.
                        refresh();
                    }
                }
            }
        }
    }
    
    
    /**
     * Empties both lists and the draw cache without sorting, since empty lists need no order.
     */
    public void clear() {
        synchronized (object) {
            this.overlayList.clear();
            this.overlayListCustom.clear();
            this.inScreenOverlayCache.clear();
        }
    }
    
    
    public void setCustomMarkListener(IOverlayListener customMarkListener) {
        this.customMarkListener = customMarkListener;
    }
    

    
    /**
     * Asks OverlayUtils for a hit in the main list first and falls back to the custom list only
     * when none is found there.
     */
    public synchronized Overlay isClickCustomMark( float x, float y ) {
        Overlay overlay = OverlayUtils.isClickHotSpot( x, y, this.overlayList );
        if(overlay==null){
            overlay = OverlayUtils.isClickHotSpot( x, y, this.overlayListCustom );
        }
        return overlay;
        
    }
    
    /**
     * notifyClickCustomMarkList
     * 图层点击及事件触发判断
     * @param x 屏幕x坐标
     * @param y 屏幕y坐标
     * @return boolean 是否点击到poi
     */
    public  synchronized boolean notifyClickCustomMarkList(float x,float y) {
        // Rounds the tap to whole pixels so it can be compared with the integer rectangle set in
        // drawOverlay.
        int xi = Math.round( x );
        int yi = Math.round( y );
        synchronized (this.object) {
        ArrayList<Overlay> clickList = new ArrayList<Overlay>();
        int numOfScreenhotSpot = this.overlayList.size();

        // Walks from the end of the sorted list so overlays later in the order are tested first.
        for (int i = numOfScreenhotSpot - 1; i >= 0 ; i--) {  // 倒序，优先级高
            Overlay overlay = this.overlayList.get( i );
            HPIRect rect = overlay.getRect();
            if(overlay.isVisible() && overlay.isCanClick()){
                
            
            if (OverlayUtils.isInOverlayRect(xi, yi, rect)){
                clickList.add( overlay );
                IOverlayOnClickListener clickListener = overlay
                        .getOnClickListener();
                if (null != clickListener) {
                    boolean bClick = false;
                    // The tap is passed in coordinates relative to the overlay's rectangle; a
                    // listener returning true ends the search and skips the group listener.
                    bClick = clickListener.onClick(overlay,
                            getClickChildId((xi - rect.left), (yi - rect.top), overlay));
                    if (bClick) {
                        return true;// 有点击事件，不判断列表
                    }
                }
              }
            }
        }
        
        int numOfCustomhotSpot = this.overlayListCustom.size();

        // The custom list is tested only after no main-list listener consumed the tap, again from
        // last to first.
        for (int i = numOfCustomhotSpot - 1; i >= 0 ; i--) {  // 倒序，优先级高
            Overlay overlay = this.overlayListCustom.get( i );
            HPIRect rect = overlay.getRect();
            
            if(overlay.isVisible() && overlay.isCanClick()){
                
                if (OverlayUtils.isInOverlayRect(xi, yi, rect)){
                    clickList.add( overlay );
                    IOverlayOnClickListener clickListener = overlay
                            .getOnClickListener();
                    if (null != clickListener) {
                        boolean bClick = false;
                        bClick = clickListener.onClick(overlay,
                                getClickChildId((xi - rect.left), (yi - rect.top), overlay));
                        if (bClick) {
                            return true;// 有点击事件，不判断列表
                        }
                    }
                  }
                }
        
           
        }

        // Every hit that no listener consumed is reported together to customMarkListener; any hit
        // returns true even with no listener set.
        if (clickList.size() > 0) {
            if (this.customMarkListener != null) {
                this.customMarkListener.onClick( clickList );
            }
            return true;
        }
        return false;
        }
    }

    
 
    /**
     * 取点击位置所在的子view id
     * 
     * @param x 相对覆盖物矩形的x坐标
     * @param y 相对覆盖物矩形的y坐标
     * @param overlay 覆盖物
     * @return 子view id，未点到时为0
     */
    private int getClickChildId(float x, float y, Overlay overlay) {
        int childId = 0;
        // Only a MapMarker with a layout can yield a child id; taps left of or above the rectangle
        // give 0.
        if (x < 0 || y < 0 || overlay == null || !(overlay instanceof MapMarker)) {
            return childId;
        }
        MapMarker symbol  = (MapMarker)overlay;
        View layout = symbol.getLayout();
        if (layout != null) {
            childId = getClickChildId(x, y, layout,0,0);
        }
        return childId;
    }
    
    /**
     * Searches the view tree for the view under the point and returns its id, preferring the
     * deepest match.
     */
    private int getClickChildId(float x, float y, View view, int left, int top) {
        int childId = 0;
        if (x < 0 || y < 0 || view == null) {
            return childId;
        }
        // Children are tried from last to first, so the view on top wins; the point is shifted by
        // the group's left and top to enter the child's coordinates.
        if (view instanceof ViewGroup) {    
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            View tempView;
            if (count > 0) {
                // 优先，取位于上层view的id
                for (int i = count - 1; i >= 0; i--) {
                    tempView = group.getChildAt(i);
                    if (tempView != null) {
                        // 坐标转换到childView上，前坐标（x，y）相对于view的坐标转换到相对于tempView坐标下，所以坐标平移
                        childId = getClickChildId(x - group.getLeft(),
                                y - group.getTop(), tempView, left
                                        + view.getLeft(), top + view.getTop());
                        // Only a positive id stops the search; a hit child without an id lets
                        // later children and the group itself be checked.
                        if (childId > 0) {
                            // 出现在第一个子子view上不再找
                            return childId;
                        }
                    }             
                }
            }
        }
        //  如果view被触摸到
        if (x >= view.getLeft() && x <= view.getRight() &&  
             y  >= view.getTop()&& y <= view.getBottom()) {
            // Bounds are inclusive on all four edges, compared against the view's position in its
            // parent.
            return view.getId();
        }
        return 0;
    }

    
    /**
     * Sorts both lists under the lock; called after each change so the click and draw order
     * follows OverlayUtils.sort.
     */
    public  void refresh(){
        synchronized (object) {
            
            OverlayUtils.sort( this.overlayList );
            OverlayUtils.sort( this.overlayListCustom );
        }

    }
    
    
    
    public synchronized void drawCustomMark(int hVSN){
        synchronized (object) {
            // Clearing first means an overlay whose projection fails this frame is neither drawn
            // nor kept from a previous frame.
            inScreenOverlayCache.clear();//可以考虑用移除而非直接清空后重新添加。。。
            
            Iterator<Overlay> iter = this.overlayList.iterator();
            while (iter.hasNext()) {
                drawOverlay(iter.next());
            }
            
            // The custom list is projected and drawn only while the customized layer is shown, and
            // its rectangles keep old values while hidden.
            boolean isShow = CldHotSpotManager.getInstatnce().isCustomizedLayerVisible();
            if(isShow){
                iter = this.overlayListCustom.iterator();
                while (iter.hasNext()) {
                    drawOverlay(iter.next());
                }
            }

            // Skips the native draw call when nothing got a screen point.
            if (inScreenOverlayCache.size() > 0){
                
                OverlayUtils.drawOverlay(hVSN,inScreenOverlayCache);
            }
           
                
        }
     
        
        
    }

    


    /**
     * Updates the draw position and hit rectangle of a MapMarker and queues any overlay whose
     * position projects to the screen.
     */
    private void drawOverlay(Overlay overlay) {

        HPWPoint point = overlay.getPosition();
        // A null screen point leaves the overlay out of the cache, so it is neither drawn nor
        // refreshed this frame.
        HPPoint screenPoint = CldCoordUtil.world2Screen(point.x, point.y);
        
        if(screenPoint != null){
            if (overlay instanceof  MapMarker){  
             MapMarker mark = (MapMarker)overlay;
             int rectwidrh = mark.getWidth();
             int rectHeight = mark.getHeight();
             HPIRect iRect = overlay.getRect();
             // Draw position is the projected point plus the marker's screen offset.
             mark.setDrawX(screenPoint.x+mark.getxScreenOffset());
             mark.setDrawY(screenPoint.y+mark.getyScreenOffset());
             // 32: 居中对齐
             if(mark.getAlignType() == 32){
                 // Centred: with x 100, offset 0 and width 40, left is 80 and right 120; the top
                 // and bottom are half the height away from y. Values are cast to short, so sums
                 // outside its range wrap.
                 iRect.left = (short)(screenPoint.x+mark.getxScreenOffset()-rectwidrh/2);
                 iRect.top = (short)(screenPoint.y+mark.getyScreenOffset()-rectHeight/2);
                 iRect.right = (short)(screenPoint.x+mark.getxScreenOffset()+rectwidrh/2);
                 iRect.bottom = (short)(screenPoint.y+mark.getyScreenOffset()+rectHeight/2);  
                // 512: 底部对齐
                }else if(mark.getAlignType() == 512){
                    // Bottom-aligned: the rectangle is centred on x but rises a full height above
                    // the anchor, which becomes the bottom edge.
                    iRect.left = (short)(screenPoint.x+mark.getxScreenOffset()-rectwidrh/2);
                    iRect.top = (short)(screenPoint.y+mark.getyScreenOffset()-rectHeight);
                    iRect.right = (short)(screenPoint.x+mark.getxScreenOffset()+rectwidrh/2);
                    iRect.bottom = (short)(screenPoint.y+mark.getyScreenOffset());  
                }
             inScreenOverlayCache.add(overlay);}
            else{
                // Overlays that are not MapMarker are queued as they are; their rectangle is not
                // changed here.
                inScreenOverlayCache.add(overlay);
             }
        }

    }
    
    /**
     * Nulls both lists and the shared instance; this object is not meant to be used after it, and
     * getInstatnce then creates a fresh instance.
     */
    public void destroy() {
        this.overlayList = null;
        this.overlayListCustom = null;
        overlayManager = null;
       
    }

    
}
