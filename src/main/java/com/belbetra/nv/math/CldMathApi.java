/*
 * Point-in-polygon test on world points by ray casting, counting points on an edge as inside.
 */
package com.belbetra.nv.math;

import hmi.packages.HPDefine.HPWPoint;

import java.util.ArrayList;

public class CldMathApi {

    /** 射线法判断点是否在多边形内（边界上的点算在内） */
    public static boolean isPointInPolygon(HPWPoint p, ArrayList<HPWPoint> polygon) {
        if (p == null || polygon == null || polygon.size() < 3) {
            return false;
        }
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            HPWPoint a = polygon.get(i), b = polygon.get(j);
            // A zero cross product puts p on the line through a and b; the bounding box checks
            // then confine it to the segment.
            if ((b.x - a.x) * (p.y - a.y) == (p.x - a.x) * (b.y - a.y)
                    && Math.min(a.x, b.x) <= p.x && p.x <= Math.max(a.x, b.x)
                    && Math.min(a.y, b.y) <= p.y && p.y <= Math.max(a.y, b.y)) {
                return true;
            }
            // Differing sides guarantee a.y != b.y, so the division is never by zero, and the
            // double cast avoids integer truncation. For square (0,0),(10,0),(10,10),(0,10) and p
            // (5,5), only edge (10,10)-(10,0) crosses right of p, at x 10, so inside ends true.
            if ((a.y > p.y) != (b.y > p.y)
                    && p.x < (double) (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
