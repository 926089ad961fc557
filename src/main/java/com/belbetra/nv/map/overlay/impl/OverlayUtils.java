/*
 * Static helpers for overlays: zIndex ordering, rect hit tests, converting a view into a bitmap,
 * and screen layout and drawing of markers and polylines. layout must run before drawOverlay,
 * because drawMarker uses the drawX/drawY and rect that layout stores. List order is the drawing
 * order, so the last item is on top and is tested first in hit tests.
 */
package com.belbetra.nv.map.overlay.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.Overlay;

import hmi.packages.HPDefine.HPIRect;
import hmi.packages.HPDefine.HPPoint;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 覆盖物的排序、点击判断和绘制
 */
public class OverlayUtils {

    /** 按 zIndex 升序（稳定排序），后绘制的在上层 */
    public static void sort(ArrayList<Overlay> overlays) {
        if (overlays != null) {
            Collections.sort(overlays, new Comparator<Overlay>() {
                @Override
                public int compare(Overlay a, Overlay b) {
                    // Collections.sort is stable, so overlays with equal zIndex keep their
                    // relative order.
                    return a.getzIndex() - b.getzIndex();
                }
            });
        }
    }

    public static boolean isInOverlayRect(int x, int y, HPIRect rect) {
        // Edges are inclusive: with left 70 and right 130, both x = 70 and x = 130 hit.
        return rect != null && x >= rect.left && x <= rect.right && y >= rect.top
                && y <= rect.bottom;
    }

    /** 最上层的、可见可点且包含该点的覆盖物 */
    public static Overlay isClickHotSpot(float x, float y, ArrayList<Overlay> overlays) {
        if (overlays == null) {
            return null;
        }
        // Rounds the touch point: 10.5 becomes 11 and 10.4 becomes 10.
        int xi = Math.round(x), yi = Math.round(y);
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay o = overlays.get(i);
            // Tests the current rect without calling layout, so the rect must already be up to
            // date.
            if (o.isVisible() && o.isCanClick() && isInOverlayRect(xi, yi, o.getRect())) {
                return o;
            }
        }
        return null;
    }

    public static Bitmap loadBitmapFromView(View view) {
        // Width and height are at least 1 because Bitmap.createBitmap rejects zero sizes; a view
        // that was never laid out gives a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 按世界坐标算出标注在屏幕上的位置和范围；不在屏幕上返回 false */
    static boolean layout(Overlay overlay) {
        HPWPoint p = overlay.getPosition();
        HPPoint sp = p == null ? null : CldCoordUtil.world2Screen(p.x, p.y);
        // No position or no screen projection means the overlay is neither laid out nor clickable.
        if (sp == null) {
            return false;
        }
        // Other overlay types return true with their rect untouched.
        if (overlay instanceof MapMarker) {
            MapMarker mark = (MapMarker) overlay;
            int x = sp.x + mark.getxScreenOffset();
            int y = sp.y + mark.getyScreenOffset();
            int w = mark.getWidth(), h = mark.getHeight();
            mark.setDrawX(x);
            mark.setDrawY(y);
            HPIRect r = overlay.getRect();
            // Halves with integer division: at x = 100 and width 61, the rect runs from 70 to 130.
            // Values are cast to short for HPIRect.
            r.left = (short) (x - w / 2);
            r.right = (short) (x + w / 2);
            // At y = 200 and height 45: alignType 512 gives top 155 and bottom 200; any other
            // value gives top 178 and bottom 222.
            r.top = (short) (mark.getAlignType() == 512 ? y - h : y - h / 2);
            r.bottom = (short) (mark.getAlignType() == 512 ? y : y + h / 2);
        }
        return true;
    }

    /** 依次绘制覆盖物，每个绘制后回调其绘制监听 */
    public static void drawOverlay(int hVSN, ArrayList<Overlay> overlays) {
        HPSysEnv env = CldNvBaseEnv.getHpSysEnv();
        for (Overlay o : overlays) {
            // Invisible overlays are skipped entirely, draw listener included.
            if (!o.isVisible()) {
                continue;
            }
            if (o instanceof MapPolyLine) {
                drawPolyLine(env, (MapPolyLine) o, hVSN);
            } else if (o instanceof MapMarker) {
                drawMarker(env, (MapMarker) o, hVSN);
            }
            // The draw listener runs after the overlay's own drawing for every visible overlay,
            // whatever its type, so it can draw on top.
            if (o.getOnDrawListener() != null) {
                o.getOnDrawListener().onDrawEx(hVSN, o);
            }
        }
    }

    private static void drawPolyLine(HPSysEnv env, MapPolyLine line, int hVSN) {
        HPWPoint[] pts = line.getCldWorldPoints().toArray(new HPWPoint[0]);
        // A line needs at least two points; otherwise nothing is drawn.
        if (pts.length < 2) {
            return;
        }
        // The border is drawn first as a wider stroke under the fill: line width 6 with border 2
        // gives a 10-wide border stroke and a 6-wide fill.
        if (line.mborderWidth > 0) {
            CldMapApi.drawWorldPolyLine(env, pts, pts.length, line.mborderColor,
                    line.mLineWidth + 2 * line.mborderWidth, hVSN);
        }
        CldMapApi.drawWorldPolyLine(env, pts, pts.length, line.mFillColor, line.mLineWidth, hVSN);
    }

    private static void drawMarker(HPSysEnv env, MapMarker mark, int hVSN) {
        // The background is drawn before the image so that it sits underneath.
        if (mark instanceof CldKUMarker && ((CldKUMarker) mark).bgImage != null) {
            CldKUMarker ku = (CldKUMarker) mark;
            CldMapApi.drawPng(env, ku.bgImage, mark.getDrawX(), mark.getDrawY(),
                    mark.getAlignType(), hVSN, ku.bgScale);
        }
        Object data = mark.getImageDesc() == null ? null : mark.getImageDesc().getImageData();
        // Only engine image ids are drawn here; drawables and views are sized but not drawn by
        // this method.
        if (data instanceof Integer) {
            CldMapApi.drawPng(env, (Integer) data, mark.getDrawX(), mark.getDrawY(),
                    mark.getAlignType(), hVSN, mark.getScal());
        }
        // For level 1, the speed label goes in a box under the marker rect: with rect bottom 200,
        // the box runs from 200 to 224 and shows, for example, 60km/h.
        if (mark instanceof CldKUMarker && ((CldKUMarker) mark).level == 1) {
            CldKUMarker ku = (CldKUMarker) mark;
            HPIRect r = new HPIRect();
            r.left = mark.getRect().left;
            r.right = mark.getRect().right;
            r.top = mark.getRect().bottom;
            r.bottom = (short) (r.top + 24);
            CldMapApi.drawText(hVSN, ku.speed + "km/h", r, ku.textColor, 0, 20, 3);
        }
    }
}
