// Stand-in for the map engine's common helpers: K-codes, WGS84 conversion, nearby road names.
package hmi.packages;

public class HPCommonAPI {
    /** K-code letters: digits and lower-case letters without l and o. */
    private static final String KCODE_DIGITS = "0123456789abcdefghijkmnpqrstuvwxyz";
    private static final long KCODE_X0 = 70L * 3600000, KCODE_DX = 126, KCODE_DY = 108, KCODE_N = 2000000;

    /** Camera on the road (the stand-in's routes carry none). */
    public static class HPCamera {
        public int TypeCode;
        public int SpeedLimit;
        public int Distance;
        public int Z;
    }

    public static class HPSafety {
        public int TypeCode;
    }

    private final HPSysEnv mSysEnv;

    public HPCommonAPI(HPSysEnv sysEnv) {
        mSysEnv = sysEnv;
    }

    /**
     * Nine-letter code of a world point: the point's cell on a grid of about 4 m from 70 degrees
     * east, as a number written in 34 letters after a first digit 5 to 8.
     */
    public String worldToKCode(HPDefine.HPWPoint p) {
        long gx = Math.max(0, Math.min(KCODE_N - 1, (p.x - KCODE_X0) / KCODE_DX));
        long gy = Math.max(0, Math.min(KCODE_N - 1, p.y / KCODE_DY));
        long v = gx * KCODE_N + gy;
        char[] code = new char[9];
        for (int i = 8; i > 0; i--) {
            code[i] = KCODE_DIGITS.charAt((int) (v % 34));
            v /= 34;
        }
        code[0] = (char) ('5' + v);
        return new String(code);
    }

    /** The centre of the cell a K-code names; null for a malformed code. */
    public HPDefine.HPWPoint kCodeToWorld(String kcode) {
        String code = kcode == null ? "" : kcode.trim().replace(" ", "").toLowerCase();
        if (code.length() != 9 || code.charAt(0) < '5' || code.charAt(0) > '8') {
            return null;
        }
        long v = code.charAt(0) - '5';
        for (int i = 1; i < 9; i++) {
            int d = KCODE_DIGITS.indexOf(code.charAt(i));
            if (d < 0) {
                return null;
            }
            v = v * 34 + d;
        }
        HPDefine.HPWPoint p = new HPDefine.HPWPoint();
        p.x = KCODE_X0 + (v / KCODE_N) * KCODE_DX + KCODE_DX / 2;
        p.y = (v % KCODE_N) * KCODE_DY + KCODE_DY / 2;
        return p;
    }

    /** World coordinates are WGS84 in 1/3600000 degree, so the received values are kept. */
    public int convertWGS84Coords(HPLocAPI.HPLocGpsData gps) {
        gps.X = gps.OriginX;
        gps.Y = gps.OriginY;
        gps.Z = gps.OriginZ;
        return 0;
    }

    /**
     * Names of the roads near p (within radius metres), nearest first: up to num.getData() into
     * roads; num gets the count.
     */
    public int getNearbyRoadName(HPDefine.HPWPoint p, int radius, HPOSALDefine.HPRoadInfo[] roads,
            HPDefine.HPLongResult num) {
        String[] names = mSysEnv.getPOISearchAPI().roadsNear(p, radius, Math.min(num.getData(), roads.length));
        for (int i = 0; i < names.length; i++) {
            roads[i].Name = names[i];
        }
        num.setData(names.length);
        return 0;
    }

    public String roadNoAppendName(String roadNo, String name) {
        if (roadNo == null || roadNo.length() == 0) {
            return name == null ? "" : name;
        }
        return name == null || name.length() == 0 ? roadNo : roadNo + name;
    }

    /** The online map cache: its data and index files in the engine's data folder. */
    private static final String[] MAP_BUFFER = { "NaviDBuf.CDT", "NaviDBuf.CDX" };

    /**
     * Opens the online map cache in the data folder the engine starts over, making its files when
     * missing; the plain map view downloads no online map, so they stay empty.
     */
    void openMapBuffer(String naviPath) {
        for (String name : MAP_BUFFER) {
            try {
                new java.io.File(naviPath, name).createNewFile();
            } catch (java.io.IOException e) {
                // no data folder: no cache
            }
        }
    }

    /** Online data settings; mode 1 clears the online map cache, emptying its files. */
    public int setOnlineParams(int mode, Object params) {
        if (mode == 1 && mSysEnv.getNaviPath() != null) {
            for (String name : MAP_BUFFER) {
                try {
                    new java.io.FileOutputStream(new java.io.File(mSysEnv.getNaviPath(), name)).close();
                } catch (java.io.IOException e) {
                    // no data folder: no cache
                }
            }
        }
        return 0;
    }
}
