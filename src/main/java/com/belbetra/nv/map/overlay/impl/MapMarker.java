/*
 * Image overlay tied to a world position. OverlayUtils.layout projects the position to the screen,
 * adds the screen offsets, and stores the result in drawX/drawY and in the overlay's rect. Drawing
 * and hit testing then use those values. The rect size comes from getSize, which reads the image
 * in any of its three forms and applies the overlay's scale.
 */
package com.belbetra.nv.map.overlay.impl;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;

import hmi.packages.HPDefine.HPSize;

/**
 * 地图上的图片标注；alignType 32 居中，512 底边中点对准位置
 */
public class MapMarker extends Overlay {
    private MarkImageDesc imageDesc;
    /**
     * Only 512 changes layout (position on bottom edge); any other value, including the default,
     * centres the rect vertically on the position.
     */
    private int alignType = 32;
    /**
     * Added to the projected screen point in layout; no setter is shown, so it stays 0 here.
     */
    private int xScreenOffset;
    private int yScreenOffset;
    /**
     * Set by layout, not by callers; drawMarker draws at these values from the last layout.
     */
    private int drawX;
    private int drawY;

    public MarkImageDesc getImageDesc() {
        return imageDesc;
    }

    public MapMarker setImageDesc(MarkImageDesc imageDesc) {
        this.imageDesc = imageDesc;
        return this;
    }

    public int getAlignType() {
        return alignType;
    }

    public void setAlignType(int alignType) {
        this.alignType = alignType;
    }

    public int getxScreenOffset() {
        return xScreenOffset;
    }

    public int getyScreenOffset() {
        return yScreenOffset;
    }

    public void setyScreenOffset(int yScreenOffset) {
        this.yScreenOffset = yScreenOffset;
    }

    public int getDrawX() {
        return drawX;
    }

    public void setDrawX(int drawX) {
        this.drawX = drawX;
    }

    public int getDrawY() {
        return drawY;
    }

    public void setDrawY(int drawY) {
        this.drawY = drawY;
    }





    /** 图片为 View 时即该 View */
    public View getLayout() {
        // Gives null for engine image ids, drawables or a missing image description.
        Object data = imageDesc == null ? null : imageDesc.getImageData();
        return data instanceof View ? (View) data : null;
    }

    public int getWidth() {
        return getSize()[0];
    }

    public int getHeight() {
        return getSize()[1];
    }

    /** 按比例缩放后的图片大小 */
    private int[] getSize() {
        // Returns 0 by 0 when there is no image, the engine has no size for the id, or the data is
        // some other type.
        Object data = imageDesc == null ? null : imageDesc.getImageData();
        int w = 0, h = 0;
        if (data instanceof Integer) {
            HPSize s = CldMapApi.getImageSize(0, (Integer) data);
            if (s != null) {
                w = s.width;
                h = s.height;
            }
        } else if (data instanceof BitmapDrawable) {
            w = ((BitmapDrawable) data).getIntrinsicWidth();
            h = ((BitmapDrawable) data).getIntrinsicHeight();
        } else if (data instanceof View) {
            View v = (View) data;
            // A view that has not been measured is measured with no constraints and laid out at
            // its natural size, so getSize also prepares it for drawing.
            if (v.getMeasuredWidth() == 0) {
                v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            }
            w = v.getMeasuredWidth();
            h = v.getMeasuredHeight();
        }
        // Truncates after scaling: a 40 by 30 image at scale 1.5 gives 60 by 45, and at 0.9 gives
        // 36 by 27.
        return new int[] {(int) (w * getScal()), (int) (h * getScal())};
    }
}
