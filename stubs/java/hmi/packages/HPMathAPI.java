// Stand-in for the map engine's geometry helpers over world points (1/3600000 degree units).
package hmi.packages;

public class HPMathAPI {
    /** World units per degree. */
    public static final double UNITS_PER_DEGREE = 3600000.0;
    private static final double EARTH_RADIUS = 6371000.0;

    /** Great-circle distance in metres between two world points. */
    public double getLengthByMeter(long x1, long y1, long x2, long y2) {
        double la1 = Math.toRadians(y1 / UNITS_PER_DEGREE), la2 = Math.toRadians(y2 / UNITS_PER_DEGREE);
        double dla = la2 - la1, dlo = Math.toRadians((x2 - x1) / UNITS_PER_DEGREE);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2)
                + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    double getLength(HPDefine.HPWPoint a, HPDefine.HPWPoint b) {
        return getLengthByMeter(a.x, a.y, b.x, b.y);
    }

    /** Bearing in degrees from one point to another, clockwise from north (0..360). */
    double getBearing(HPDefine.HPWPoint from, HPDefine.HPWPoint to) {
        double dx = (to.x - from.x) * Math.cos(Math.toRadians((from.y + to.y) / 2.0 / UNITS_PER_DEGREE));
        double a = Math.toDegrees(Math.atan2(dx, to.y - from.y));
        return a < 0 ? a + 360 : a;
    }

    /**
     * Compass sector of toPoint seen from fromPoint: 1 east, 2 south, 3 west, 4 north, 5 south-east,
     * 6 north-east, 7 north-west, 8 south-west; 0 when the points coincide.
     */
    public int getDirection(HPDefine.HPWPoint toPoint, HPDefine.HPWPoint fromPoint, short flag) {
        if (toPoint.x == fromPoint.x && toPoint.y == fromPoint.y) {
            return 0;
        }
        int[] sectors = {4, 6, 1, 5, 2, 8, 3, 7};
        return sectors[(int) Math.round(getBearing(fromPoint, toPoint) / 45.0) % 8];
    }
}
