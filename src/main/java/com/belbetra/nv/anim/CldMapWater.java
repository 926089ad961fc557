/*
 * Keeps one shared map marker for the picked-point drop, created lazily in a static field and
 * registered with the custom mark manager. Setters call newInstance first, so they recreate the
 * marker after destroyInstance, while the getters return false or null instead of creating one.
 * The two animations drive the marker through anonymous CldMapAnimation frames. Each frame changes
 * the marker's scale or vertical screen offset and then asks the map controller to redraw.
 */
package com.belbetra.nv.anim;

import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;

import hmi.packages.HPDefine.HPWPoint;

/**
 * 地图上的选点水滴：一个底部对准位置的定制标注，可缩放弹出或从屏幕上方落下
 */
public class CldMapWater {
    /**
     * Null before the first newInstance and again after destroyInstance.
     */
    private static MapMarker mWater;

    public static void newInstance() {
        if (mWater == null) {
            mWater = new MapMarker();
            mWater.setAlignType(512);
            mWater.setzIndex(Integer.MAX_VALUE);
            CldCustomMarkManager.getInstatnce().addOverlay(mWater);
        }
    }

    public static void destroyInstance() {
        if (mWater != null) {
            CldCustomMarkManager.getInstatnce().remove(mWater);
            mWater = null;
        }
    }

    public static void setWaterPic(int imageId) {
        newInstance();
        mWater.setImageDesc(new MarkImageDesc().setImageData(imageId));
    }

    public static void setvisible(boolean visible) {
        newInstance();
        mWater.setVisible(visible);
    }

    public static boolean getVisible() {
        return mWater != null && mWater.isVisible();
    }

    public static void setWaterPosition(HPWPoint pos) {
        newInstance();
        // Copies the coordinates, so later changes to the caller's point do not move the marker.
        HPWPoint p = new HPWPoint();
        p.x = pos.x;
        p.y = pos.y;
        mWater.setPosition(p);
    }

    public static HPWPoint getWaterPositon() {
        return mWater == null ? null : mWater.getPosition();
    }

    /** 水滴由 fromScal 放大到 toScal */
    public static void startScalAnimation(final float fromScal, final float toScal, int duration,
            CldMapAnimation.ICldMapAnimationListener listener) {
        newInstance();
        CldMapAnimation anim = new CldMapAnimation() {
            @Override
            protected void applyFrame(float f) {
                if (mWater == null) {
                    return; // destroyed while the animation ran
                }
                // Linear scale: from 0.5 to 1.0 at f 0.4 gives 0.7.
                mWater.setScal(fromScal + (toScal - fromScal) * f);
                CldMapController.getInstatnce().updateMap(true);
            }
        };
        anim.mDuration = duration;
        anim.mListener = listener;
        anim.start(0);
    }

    /**
     * 水滴从屏幕 fromY 落到 toY（x 处），前 70% 时间下落，随后依次弹起 bounce1、bounce2 像素，最后停在 bounce3
     */
    public static void startDropAnimation(short x, final short fromY, final short toY, int duration,
            final int bounce1, final int bounce2, final int bounce3,
            CldMapAnimation.ICldMapAnimationListener listener) {
        newInstance();
        mWater.setVisible(true);
        CldMapAnimation anim = new CldMapAnimation() {
            @Override
            protected void applyFrame(float f) {
                if (mWater == null) {
                    return;
                }
                float off;
                if (f < 0.7f) {
                    // Falls during the first 70% of the time: with fromY 0 and toY 300 the offset
                    // starts at -300, is -150 at f 0.35 and reaches 0 at f 0.7.
                    off = (fromY - toY) * (1 - f / 0.7f);
                } else if (f < 0.85f) {
                    // Each bounce is half a sine wave over 15% of the time, peaking at -bounce1 at
                    // f 0.775 and back to 0 at f 0.85; the second bounce repeats this with
                    // bounce2.
                    off = -bounce1 * (float) Math.sin(Math.PI * (f - 0.7f) / 0.15f);
                } else if (f < 1f) {
                    off = -bounce2 * (float) Math.sin(Math.PI * (f - 0.85f) / 0.15f);
                } else {
                    // From f 1 on, the offset stays at -bounce3 rather than 0.
                    off = -bounce3;
                }
                mWater.setyScreenOffset(Math.round(off));
                CldMapController.getInstatnce().updateMap(true);
            }
        };
        anim.mDuration = duration;
        anim.mListener = listener;
        anim.start(0);
    }
}
