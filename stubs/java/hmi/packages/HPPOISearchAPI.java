// Stand-in for the map engine's offline place search over stubs/data/pois.txt (class path /pois.txt).
package hmi.packages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class HPPOISearchAPI {
    public static final String DATA_RESOURCE = "/pois.txt";

    public static class HPPOI {
        private HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
        public int ID;
        public String Name;
        public int TypeCode;
        public String TypeName;
        public int DistrictID;
        /** Metres from the search centre, or along the route for searches along the route. */
        public int Distance;

        public HPDefine.HPWPoint getPoint() {
            return mPoint;
        }
    }

    public static class HPPOIDescription {
        public String Road;
        public String Address;
        public String Tel;
    }

    /** LevelFlag: 1 province or municipality, 2 city, 3 county. */
    public static class HPPSDistrictInfo {
        private final HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
        public long ID;
        public long ParentID;
        public int LevelFlag;
        public String Name;
        public String pShortName;

        public HPDefine.HPWPoint getPoint() {
            return mPoint;
        }
    }

    public static class HPPSTypeInfo {
        public int ID;
    }

    public interface HPPSGetNearestInfoInterface {
        void OnGetNearestInfo(int errCode, int poiId, String name, int distance);
    }

    private static final class Place {
        int id;
        String name;
        int category;
        int district;
        HPDefine.HPWPoint point = new HPDefine.HPWPoint();
        String road;
        String address;
        String tel;
    }

    private static final class Hit {
        final Place place;
        final int distance;
        /** The name holds the searched keyword: ranked before the places matched by kind. */
        final boolean named;

        Hit(Place place, int distance) {
            this(place, distance, false);
        }

        Hit(Place place, int distance, boolean named) {
            this.place = place;
            this.distance = distance;
            this.named = named;
        }
    }

    private final HPSysEnv mSysEnv;
    private List<Place> mPlaces;
    private final Map<Integer, String> mCategories = new LinkedHashMap<Integer, String>();
    /** Each category's name and the other words for its kind (美食 for 餐饮 ...). */
    private final Map<Integer, String[]> mCategoryWords = new LinkedHashMap<Integer, String[]>();
    private final Map<Long, HPPSDistrictInfo> mDistricts = new LinkedHashMap<Long, HPPSDistrictInfo>();
    private List<Hit> mResults = new ArrayList<Hit>();

    public HPPOISearchAPI(HPSysEnv sysEnv) {
        mSysEnv = sysEnv;
    }

    /** Radius argument for the nearest-name lookups. */
    public static int NAVI_HC_PS_RADIUSOFNEARESTNAME(int level, int radius) {
        return radius;
    }

    private synchronized List<Place> places() {
        if (mPlaces == null) {
            mPlaces = new ArrayList<Place>();
            InputStream in = HPPOISearchAPI.class.getResourceAsStream(DATA_RESOURCE);
            if (in != null) {
                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    for (String line; (line = r.readLine()) != null;) {
                        parse(line.split("\t"));
                    }
                    r.close();
                } catch (IOException e) {
                    mPlaces.clear();
                }
            }
        }
        return mPlaces;
    }

    private void parse(String[] f) {
        if (f[0].equals("C") && f.length >= 3) {
            mCategories.put(Integer.valueOf(f[1]), f[2]);
            mCategoryWords.put(Integer.valueOf(f[1]), (f[2] + (f.length > 3 ? "," + f[3] : "")).split(","));
        } else if (f[0].equals("D") && f.length >= 8) {
            HPPSDistrictInfo d = new HPPSDistrictInfo();
            d.ID = Long.parseLong(f[1]);
            d.ParentID = Long.parseLong(f[2]);
            d.LevelFlag = Integer.parseInt(f[3]);
            d.Name = f[4];
            d.pShortName = f[5];
            setDegrees(d.getPoint(), f[6], f[7]);
            mDistricts.put(d.ID, d);
        } else if (f[0].equals("P") && f.length >= 9) {
            Place p = new Place();
            p.id = Integer.parseInt(f[1]);
            p.name = f[2];
            p.category = Integer.parseInt(f[3]);
            p.district = Integer.parseInt(f[4]);
            setDegrees(p.point, f[5], f[6]);
            p.road = f[7];
            p.address = f[8];
            p.tel = f.length > 9 ? f[9] : "";
            mPlaces.add(p);
        }
    }

    private static void setDegrees(HPDefine.HPWPoint p, String lon, String lat) {
        p.x = Math.round(Double.parseDouble(lon) * HPMathAPI.UNITS_PER_DEGREE);
        p.y = Math.round(Double.parseDouble(lat) * HPMathAPI.UNITS_PER_DEGREE);
    }

    /** The keyword in the name, or a bare category word (part of a word for the kind) naming its kind. */
    private boolean matches(Place p, String keyword, int[] categories, long districtId) {
        if (keyword != null && keyword.trim().length() > 0) {
            String k = keyword.trim().toLowerCase();
            boolean kind = false;
            for (String w : mCategoryWords.containsKey(p.category) ? mCategoryWords.get(p.category) : new String[0]) {
                kind |= w.toLowerCase().contains(k);
            }
            if (!p.name.toLowerCase().contains(k) && !kind) {
                return false;
            }
        }
        if (categories != null && categories.length > 0) {
            boolean any = false;
            for (int c : categories) {
                any |= c == p.category;
            }
            if (!any) {
                return false;
            }
        }
        for (long d = p.district; districtId > 0 && d != districtId; ) {
            HPPSDistrictInfo info = mDistricts.get(d);
            if (info == null) {
                return false;
            }
            d = info.ParentID;
        }
        return true;
    }

    /**
     * Searches the places: keyword in the name or a bare word for the kind (empty: any), categoryId (0: any),
     * in districtId or below it (0: anywhere), within radius metres of center (center null or
     * radius 0: anywhere). Places whose name holds the keyword come first, and with a centre each
     * group runs nearest first. Returns their number.
     */
    public int search(String keyword, int categoryId, int districtId, HPDefine.HPWPoint center, int radius) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase();
        List<Hit> hits = new ArrayList<Hit>();
        HPMathAPI math = mSysEnv.getMathAPI();
        for (Place p : places()) {
            if (!matches(p, keyword, categoryId > 0 ? new int[] {categoryId} : null, districtId)) {
                continue;
            }
            int d = center == null ? 0 : (int) Math.round(math.getLength(center, p.point));
            if (center == null || radius <= 0 || d <= radius) {
                hits.add(new Hit(p, d, k.length() > 0 && p.name.toLowerCase().contains(k)));
            }
        }
        return setResults(hits);
    }

    private synchronized int setResults(List<Hit> hits) {
        Collections.sort(hits, new Comparator<Hit>() {
            @Override
            public int compare(Hit a, Hit b) {
                if (a.named != b.named) {
                    return a.named ? -1 : 1;
                }
                return a.distance != b.distance ? (a.distance < b.distance ? -1 : 1) : a.place.id - b.place.id;
            }
        });
        mResults = hits;
        return hits.size();
    }

    /** Result item index of the last search. */
    public synchronized int getNARItem(int index, int flag, HPPOI poi, HPPOIDescription description) {
        if (index < 0 || index >= mResults.size()) {
            return -1;
        }
        Hit h = mResults.get(index);
        fill(h.place, poi);
        poi.Distance = h.distance;
        if (description != null) {
            description.Road = h.place.road;
            description.Address = h.place.address;
            description.Tel = h.place.tel;
        }
        return 0;
    }

    private void fill(Place p, HPPOI poi) {
        poi.ID = p.id;
        poi.Name = p.name;
        poi.TypeCode = p.category;
        poi.TypeName = mCategories.get(p.category);
        poi.DistrictID = p.district;
        poi.getPoint().x = p.point.x;
        poi.getPoint().y = p.point.y;
    }

    public synchronized int cleanResult(int type) {
        mResults = new ArrayList<Hit>();
        return 0;
    }

    /** The stand-in searches offline only. */
    public int switchOnline(int online) {
        return 0;
    }

    /** Places of the category (or matching the keyword when type is null) along the route ahead. */
    public int searchAlongRoute(HPPSTypeInfo type, String keyword, int flag, int radius, int routeLength) {
        return alongRoute(type == null ? null : new int[] {type.ID}, keyword, radius, routeLength);
    }

    public int directSearchAlongRoute(HPDefine.HPLongResult[] types, int num, String keyword, int flag, int radius,
            int routeLength) {
        int[] ids = new int[Math.min(num, types.length)];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = types[i].getData();
        }
        return alongRoute(ids, keyword, radius, routeLength);
    }

    /** Freight stations (配货站) along the route ahead. */
    public int searchAlongRouteDS(String keyword, int flag, int radius, int routeLength) {
        return alongRoute(getCategoryIDs("配货站"), keyword, radius, routeLength);
    }

    /**
     * Places within radius metres of the selected route, from the current position up to
     * routeLength metres ahead (0: to the end), ordered by the distance along the route. The
     * engine message MSG_ALONG_ROUTE_SEARCH_DONE reports the number found.
     */
    private int alongRoute(int[] categories, String keyword, int radius, int routeLength) {
        HPRoutePlanAPI.Route route = mSysEnv.getRoutePlanAPI().getSelectedRoute();
        List<Hit> hits = new ArrayList<Hit>();
        if (route != null) {
            double from = mSysEnv.getGuidanceAPI().getProgress();
            double to = routeLength > 0 ? from + routeLength : Double.MAX_VALUE;
            HPMathAPI math = mSysEnv.getMathAPI();
            for (Place p : places()) {
                if (!matches(p, keyword, categories, 0)) {
                    continue;
                }
                for (int e = 0; e + 1 < route.shape.length; e++) {
                    double t = Math.max(0, Math.min(1, HPRoutePlanAPI.project(route.shape[e], route.shape[e + 1], p.point)));
                    double at = route.cum[e] + t * (route.cum[e + 1] - route.cum[e]);
                    HPDefine.HPWPoint foot = HPRoutePlanAPI.lerp(route.shape[e], route.shape[e + 1], t);
                    if (at >= from && at <= to && math.getLength(foot, p.point) <= radius) {
                        hits.add(new Hit(p, (int) Math.round(at - from)));
                        break;
                    }
                }
            }
        }
        int n = setResults(hits);
        mSysEnv.postMessage(HPSysEnv.MSG_ALONG_ROUTE_SEARCH_DONE, n, n);
        return 0;
    }

    /** Ids of the categories whose name contains the name or is contained in it. */
    public synchronized int[] getCategoryIDs(String name) {
        places();
        List<Integer> ids = new ArrayList<Integer>();
        for (Map.Entry<Integer, String> c : mCategories.entrySet()) {
            if (name != null && name.length() > 0 && (c.getValue().contains(name) || name.contains(c.getValue()))) {
                ids.add(c.getKey());
            }
        }
        int[] out = new int[ids.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ids.get(i);
        }
        return out;
    }

    /** The place nearest to p within radius metres. */
    public int getNearestPoi(HPDefine.HPWPoint p, int radius, HPPOI out) {
        Hit h = nearest(p, radius);
        if (h == null) {
            return -1;
        }
        fill(h.place, out);
        out.Distance = h.distance;
        return 0;
    }

    private Hit nearest(HPDefine.HPWPoint p, int radius) {
        Hit best = null;
        for (Place place : places()) {
            int d = (int) Math.round(mSysEnv.getMathAPI().getLength(p, place.point));
            if (d <= radius && (best == null || d < best.distance)) {
                best = new Hit(place, d);
            }
        }
        return best;
    }

    /** Name of the place nearest to p within radius metres; -1 when there is none. */
    public int getNearestName(HPDefine.HPWPoint p, int radius, HPDefine.HPStringResult out, int maxLength) {
        Hit h = nearest(p, radius);
        out.setArrayList(h == null ? null : h.place.name);
        return h == null ? -1 : 0;
    }

    /** As getNearestName, answering on a thread of its own: (0, id, name, metres) or (-1, 0, null, 0). */
    public int asyncGetNearestName(final HPDefine.HPWPoint p, final int radius,
            final HPPSGetNearestInfoInterface listener, int flag) {
        final HPDefine.HPWPoint at = HPRoutePlanAPI.copy(p);
        new Thread("HPPOISearchAPI") {
            @Override
            public void run() {
                Hit h = nearest(at, radius);
                if (h == null) {
                    listener.OnGetNearestInfo(-1, 0, null, 0);
                } else {
                    listener.OnGetNearestInfo(0, h.place.id, h.place.name, h.distance);
                }
            }
        }.start();
        return 0;
    }

    /** Roads of the places within radius metres of p, nearest first, at most max. */
    String[] roadsNear(HPDefine.HPWPoint p, int radius, int max) {
        List<Hit> hits = new ArrayList<Hit>();
        for (Place place : places()) {
            int d = (int) Math.round(mSysEnv.getMathAPI().getLength(p, place.point));
            if (d <= radius) {
                hits.add(new Hit(place, d));
            }
        }
        Collections.sort(hits, new Comparator<Hit>() {
            @Override
            public int compare(Hit a, Hit b) {
                return a.distance - b.distance;
            }
        });
        LinkedHashSet<String> roads = new LinkedHashSet<String>();
        for (Hit h : hits) {
            if (roads.size() < max) {
                roads.add(h.place.road);
            }
        }
        return roads.toArray(new String[0]);
    }

    String roadNear(HPDefine.HPWPoint p, int radius) {
        String[] roads = roadsNear(p, radius, 1);
        return roads.length > 0 ? roads[0] : "";
    }

    public int getDistrictInfo(int id, HPPSDistrictInfo out, Object reserved) {
        places();
        HPPSDistrictInfo d;
        synchronized (this) {
            d = mDistricts.get((long) id);
        }
        if (d == null) {
            return -1;
        }
        copy(d, out);
        return 0;
    }

    private static void copy(HPPSDistrictInfo d, HPPSDistrictInfo out) {
        out.ID = d.ID;
        out.ParentID = d.ParentID;
        out.LevelFlag = d.LevelFlag;
        out.Name = d.Name;
        out.pShortName = d.pShortName;
        out.getPoint().x = d.getPoint().x;
        out.getPoint().y = d.getPoint().y;
    }

    /** The districts directly below parentId (0: the provinces and municipalities). */
    public HPPSDistrictInfo[] getSubDistricts(int parentId) {
        places();
        List<HPPSDistrictInfo> out = new ArrayList<HPPSDistrictInfo>();
        synchronized (this) {
            for (HPPSDistrictInfo d : mDistricts.values()) {
                if (d.ParentID == parentId) {
                    HPPSDistrictInfo c = new HPPSDistrictInfo();
                    copy(d, c);
                    out.add(c);
                }
            }
        }
        return out.toArray(new HPPSDistrictInfo[0]);
    }

    /** The county (lowest district) whose centre is nearest to p; error code -1 without data. */
    public int getDistrictIDByCoord(HPDefine.HPWPoint p, int level, HPDefine.HPLongResult out) {
        places();
        HPPSDistrictInfo best = null;
        double bestD = Double.MAX_VALUE;
        synchronized (this) {
            for (HPPSDistrictInfo d : mDistricts.values()) {
                double dist = mSysEnv.getMathAPI().getLength(p, d.getPoint());
                if (d.LevelFlag == 3 && dist < bestD) {
                    bestD = dist;
                    best = d;
                }
            }
        }
        out.setErrorCode(best == null ? -1 : 0);
        out.setData(best == null ? 0 : (int) best.ID);
        return best == null ? -1 : 0;
    }
}
