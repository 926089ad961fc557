// Stand-in for the ols search servers: answers search, geo, rgeo, suggest and hot_query from stubs/data/ols/pois.txt, buslines.txt and hotels.txt.
package com.belbetra.ols.env.base;

import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtCommon.GeoPoint;
import com.belbetra.ols.module.search.parse.ProtGeo;
import com.belbetra.ols.module.search.parse.ProtHotQuery;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSpec;
import com.belbetra.ols.module.search.parse.ProtSpec.PoiSpec;
import com.belbetra.ols.module.search.parse.ProtSuggest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CldOlsSearchService {
	public static final int ERR_PARAM = 10100;
	private static final int RGEO_RADIUS = 3000, SUGGEST_MAX = 10;

	/** One row of pois.txt: id|name|type_code|type_name|lon|lat|province|city|district|adcode|road|number|tel|kcode */
	private static class Poi {
		String[] r;
		GeoPoint xy = new GeoPoint();

		String name() {
			return r[1];
		}

		String road() {
			return r[10];
		}

		String number() {
			return r[11];
		}
	}

	/** One row of buslines.txt: id|name|type|start|end|length|province|city|adcode|stations (id:name:lon:lat;...) */
	private static class Line {
		String[] r;
		List<String[]> stations = new ArrayList<String[]>();

		/** The line's city, by name or by id. */
		boolean inCity(String city) {
			return has(r[7], city) || has(city, r[7]) || city.equals(r[8]);
		}
	}

	private final List<Poi> pois = new ArrayList<Poi>();
	private final List<Line> lines = new ArrayList<Line>();

	CldOlsSearchService() {
		for (String[] r : CldOlsData.table("pois.txt")) {
			Poi p = new Poi();
			p.r = r;
			p.xy = point(r[4], r[5]);
			pois.add(p);
		}
		for (String[] r : CldOlsData.table("buslines.txt")) {
			Line l = new Line();
			l.r = r;
			for (String s : r[9].split(";")) {
				l.stations.add(s.split(":"));
			}
			lines.add(l);
		}
	}

	private static GeoPoint point(String lon, String lat) {
		GeoPoint g = new GeoPoint();
		g.x = (int) Math.round(Double.parseDouble(lon) * 1e6);
		g.y = (int) Math.round(Double.parseDouble(lat) * 1e6);
		return g;
	}

	/** Metres between two points (1e-6 degree units). */
	static int distance(GeoPoint a, GeoPoint b) {
		double lat = Math.toRadians((a.y + b.y) / 2e6);
		double dx = (a.x - b.x) / 1e6 * 111320 * Math.cos(lat), dy = (a.y - b.y) / 1e6 * 110540;
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	private static boolean has(String s, String part) {
		return s != null && part != null && part.length() > 0 && s.toLowerCase().contains(part.toLowerCase());
	}

	private static ProtCommon.PCD pcd(String province, String city, String district, String adcode) {
		ProtCommon.PCD c = new ProtCommon.PCD();
		c.province = province;
		c.city = city;
		c.district = district;
		c.adcode = Integer.parseInt(adcode);
		return c;
	}

	private static ProtCommon.PCD pcd(Poi p) {
		return pcd(p.r[6], p.r[7], p.r[8], p.r[9]);
	}

	private static boolean inCity(Poi p, String city) {
		return city == null || city.length() == 0 || has(p.r[6], city) || has(p.r[7], city) || has(p.r[8], city)
				|| city.equals(p.r[9]) || city.equals(String.valueOf(Integer.parseInt(p.r[9]) / 100 * 100)) || has(city, p.r[7]);
	}

	/** City of the place nearest to xy. */
	private String cityAt(GeoPoint xy) {
		Poi best = null;
		for (Poi p : pois) {
			if (best == null || distance(p.xy, xy) < distance(best.xy, xy)) {
				best = p;
			}
		}
		return best == null ? null : best.r[7];
	}

	private static boolean inBounds(GeoPoint p, List<GeoPoint> b) {
		return b == null || b.size() < 2 || b.get(0) == null || b.get(1) == null
				|| (p.x >= b.get(0).x && p.x <= b.get(1).x && p.y >= b.get(0).y && p.y <= b.get(1).y);
	}

	private static boolean ofCategory(Poi p, String category) {
		if (category == null || category.length() == 0) {
			return true;
		}
		for (String c : category.split("\\|")) {
			String code = c.replaceAll("0+$", "");
			if ((code.length() > 0 && p.r[2].startsWith(code)) || has(p.r[3], c)) {
				return true;
			}
		}
		return false;
	}

	/** 0 no match, else a rank: 4 same name, 3 name begins with it, 2 name has it, 1 type or address has it. */
	private static int match(Poi p, String kw) {
		if (kw == null || kw.length() == 0) {
			return 1;
		}
		String n = p.name().toLowerCase(), k = kw.toLowerCase();
		return n.equals(k) ? 4 : n.startsWith(k) ? 3 : n.contains(k) ? 2
				: has(p.r[3], kw) || has(p.road() + p.number(), kw) ? 1 : 0;
	}

	/** The category words of the nearby (N11, 我的车服 in M) and along-route (F31) searches: each word's kind as a type code prefix. */
	private static final Map<String, String> KINDS = new HashMap<String, String>();
	static {
		String[][] kinds = { { "加油站", "1801" }, { "服务区", "1805" }, { "维修站,汽车维修", "1806" }, { "加气站", "1802" },
				{ "轮胎维修", "1807" }, { "超限检查站", "1908" }, { "汽车服务", "18" },
				{ "配货站", "1701" }, { "酒店,宾馆,住宿", "12" }, { "美食,餐饮,中餐,快餐,小吃", "11" } };
		for (String[] k : kinds) {
			for (String word : k[0].split(",")) {
				KINDS.put(word, k[1]);
			}
		}
	}

	/** A search around a point or along a route: match, or a bare category word and a place of its kind. */
	private static boolean found(Poi p, String kw) {
		String kind = kw == null ? null : KINDS.get(kw.trim());
		return match(p, kw) > 0 || (kind != null && p.r[2].startsWith(kind));
	}

	/** Points of a shape sent as base plus per-step offsets. */
	private static List<GeoPoint> points(ProtCommon.GeoShape s) {
		List<GeoPoint> l = new ArrayList<GeoPoint>();
		if (s != null && s.base != null) {
			GeoPoint cur = s.base;
			l.add(cur);
			for (int i = 0; s.x_diff != null && i < s.x_diff.length && i < s.y_diff.length; i++) {
				GeoPoint n = new GeoPoint();
				n.x = cur.x + s.x_diff[i];
				n.y = cur.y + s.y_diff[i];
				l.add(n);
				cur = n;
			}
		}
		return l;
	}

	private static boolean inPolygon(GeoPoint p, List<GeoPoint> poly) {
		boolean in = false;
		for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
			GeoPoint a = poly.get(i), b = poly.get(j);
			if ((a.y > p.y) != (b.y > p.y) && p.x < (double) (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) {
				in = !in;
			}
		}
		return in;
	}

	/** Metres from p to the polyline (sampled along each segment). */
	private static int toLine(GeoPoint p, List<GeoPoint> line) {
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < line.size(); i++) {
			GeoPoint a = line.get(i), b = line.get(Math.min(i + 1, line.size() - 1));
			for (int k = 0; k <= 20; k++) {
				GeoPoint q = new GeoPoint();
				q.x = a.x + (b.x - a.x) * k / 20;
				q.y = a.y + (b.y - a.y) * k / 20;
				best = Math.min(best, distance(p, q));
			}
		}
		return best;
	}

	private static PoiSpec spec(Poi p, GeoPoint from) {
		PoiSpec s = new PoiSpec();
		s.id = p.r[0];
		s.name = p.name();
		s.address = p.road() + p.number();
		s.xy = p.xy;
		s.pcd = pcd(p);
		s.type_code = Integer.parseInt(p.r[2]);
		s.type_name = p.r[3];
		s.tel_num = p.r[12].length() == 0 ? new ArrayList<String>() : Arrays.asList(p.r[12].split(","));
		s.distance = from == null ? 0 : distance(p.xy, from);
		s.deep_info = new ProtSpec.DeepInfo();
		s.deep_info.book_button = bookable(p.r[0]);
		return s;
	}

	/** A place with a bookable room in hotels.txt (status 1) offers booking. */
	private static boolean bookable(String id) {
		for (String[] r : CldOlsData.table("hotels.txt")) {
			if (r[0].equals(id) && "1".equals(r[8])) {
				return true;
			}
		}
		return false;
	}

	private static <T> List<T> page(List<T> all, int start, int count) {
		int from = Math.min(Math.max(start, 0), all.size());
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + Math.max(count, 0))));
	}

	public ProtSearch.SearchResult search(final ProtSearch.SearchParam q) {
		ProtSearch.SearchResult res = new ProtSearch.SearchResult();
		res.type = ProtSearch.SearchResultType.RESULT_SEARCH;
		res.search_id = Long.toHexString(System.nanoTime());
		if (q == null || q.query_type == null) {
			res.errorcode.code = ERR_PARAM;
			return res;
		}
		if (!"poi".equals(q.db)) {
			return busSearch(q, res);
		}
		for (Poi p : pois) {
			if (p.r[13].length() > 0 && p.r[13].equalsIgnoreCase(q.keyword)) {
				res.type = ProtSearch.SearchResultType.RESULT_RGEO;
				res.rgeo = rgeoItem(p.xy, 5);
				res.count = 1;
				return res;
			}
		}
		// A K-code request (the keyword alone, no city, bounds or centre) names the point the
		// code encodes as the engine writes it (HPCommonAPI.worldToKCode, world units of 1/3600000
		// degree): the place there.
		hmi.packages.HPDefine.HPWPoint k = q.query_type == ProtCommon.QueryType.BASIC_QUERY
				&& q.city == null && q.bounds == null && q.center == null
				? new hmi.packages.HPCommonAPI(null).kCodeToWorld(q.keyword) : null;
		if (k != null) {
			GeoPoint at = new GeoPoint();
			at.x = (int) Math.round(k.x / 3.6);
			at.y = (int) Math.round(k.y / 3.6);
			res.type = ProtSearch.SearchResultType.RESULT_RGEO;
			res.rgeo = rgeoItem(at, 5);
			if (res.rgeo == null) {
				res.rgeo = new ProtGeo.RGeoItem();
				res.rgeo.xy = at;
			}
			res.count = 1;
			return res;
		}
		List<GeoPoint> shape = points(q.shape);
		final GeoPoint from = q.center != null ? q.center : shape.isEmpty() ? null : shape.get(0);
		List<Poi> hits = new ArrayList<Poi>();
		Map<String, Integer> otherCities = new LinkedHashMap<String, Integer>();
		// A basic query sent with the map's bounds searches the city those bounds show.
		String city = q.city;
		List<GeoPoint> bounds = q.bounds;
		if (q.query_type == ProtCommon.QueryType.BASIC_QUERY && (city == null || city.length() == 0)
				&& bounds != null && bounds.size() > 1 && bounds.get(0) != null && bounds.get(1) != null) {
			GeoPoint mid = new GeoPoint();
			mid.x = (bounds.get(0).x + bounds.get(1).x) / 2;
			mid.y = (bounds.get(0).y + bounds.get(1).y) / 2;
			city = cityAt(mid);
			bounds = null;
		}
		for (Poi p : pois) {
			boolean ok;
			switch (q.query_type) {
			case ID_QUERY:
				ok = p.r[0].equals(q.keyword);
				break;
			case AROUND_QUERY:
				ok = from != null && (q.range <= 0 || distance(p.xy, from) <= q.range) && found(p, q.keyword);
				break;
			case POLYGON_QUERY:
				ok = shape.size() > 2 && inPolygon(p.xy, shape) && match(p, q.keyword) > 0;
				break;
			case LINE_BUFFER_QUERY:
				ok = !shape.isEmpty() && (q.range <= 0 || toLine(p.xy, shape) <= q.range) && found(p, q.keyword);
				break;
			case POI_RECOMMEND:
				ok = ofCategory(p, q.keyword);
				break;
			default:
				ok = match(p, q.keyword) > 0 && inBounds(p.xy, bounds);
			}
			ok = ok && (q.query_type == ProtCommon.QueryType.ID_QUERY || ofCategory(p, q.category));
			if (ok && q.query_type == ProtCommon.QueryType.BASIC_QUERY && !inCity(p, city)) {
				String key = p.r[7] + "|" + Integer.parseInt(p.r[9]) / 100 * 100;
				Integer n = otherCities.get(key);
				otherCities.put(key, n == null ? 1 : n + 1);
				ok = false;
			}
			if (ok) {
				hits.add(p);
			}
		}
		final boolean byDistance = from != null && (q.query_type != ProtCommon.QueryType.BASIC_QUERY
				|| (q.sort_rule != null && q.sort_rule.type == ProtCommon.SortType.SORT_BY_DISTANCE));
		Collections.sort(hits, new Comparator<Poi>() {
			public int compare(Poi a, Poi b) {
				int c = byDistance ? 0 : match(b, q.keyword) - match(a, q.keyword);
				return c != 0 || from == null ? c : distance(a.xy, from) - distance(b.xy, from);
			}
		});
		if (hits.isEmpty() && !otherCities.isEmpty()) {
			res.city_suggestion = new ArrayList<ProtSearch.CitySuggestion>();
			for (Map.Entry<String, Integer> e : otherCities.entrySet()) {
				ProtSearch.CitySuggestion c = new ProtSearch.CitySuggestion();
				c.name = e.getKey().split("\\|")[0];
				c.adcode = Integer.parseInt(e.getKey().split("\\|")[1]);
				c.count = e.getValue();
				res.city_suggestion.add(c);
			}
		}
		if (q.query_type == ProtCommon.QueryType.BASIC_QUERY) {
			// Lines whose name (terminals aside) holds the keyword, of the city asked or stopping in the
			// map's bounds, come with the places, and so do their stops (as bus stations).
			res.buslines = new ArrayList<ProtSpec.BusLineSpec>();
			Set<String> stops = new LinkedHashSet<String>();
			for (Line l : lines) {
				boolean here = false;
				for (String[] st : l.stations) {
					here |= inBounds(point(st[2], st[3]), q.bounds);
				}
				if (has(l.r[1].split("\\(")[0], q.keyword) && (q.city == null || q.city.length() == 0 ? here : l.inCity(q.city))) {
					res.buslines.add(lineSpec(l));
					for (String[] st : l.stations) {
						if (stops.add(st[0])) {
							Poi p = new Poi();
							p.r = new String[] { st[0], st[1] + "(公交站)", "19160000", "bus station", st[2], st[3], l.r[6], l.r[7], "", l.r[8], linesAt(st[0]), "", "", "" };
							p.xy = point(st[2], st[3]);
							hits.add(p);
						}
					}
				}
			}
			res.busline_count = res.buslines.size();
		}
		if (hits.isEmpty() && q.query_type == ProtCommon.QueryType.BASIC_QUERY) {
			ProtGeo.GeoItem area = area(q.keyword, null);
			if (area != null) {
				res.type = ProtSearch.SearchResultType.RESULT_LOCATION;
				res.location = area;
			}
		}
		res.count = hits.size();
		res.pois = new ArrayList<PoiSpec>();
		for (Poi p : page(hits, q.start, q.count)) {
			res.pois.add(spec(p, from));
		}
		res.info = new ProtSearch.SearchInfo();
		res.info.show_map = !hits.isEmpty();
		return res;
	}

	private ProtSearch.SearchResult busSearch(ProtSearch.SearchParam q, ProtSearch.SearchResult res) {
		List<ProtSpec.BusLineSpec> found = new ArrayList<ProtSpec.BusLineSpec>();
		for (Line l : lines) {
			boolean ok = q.query_type == ProtCommon.QueryType.ID_QUERY
					? l.r[0].equals(q.keyword) || station(l, q.keyword) != null
					: has(l.r[1], q.keyword) && (q.city == null || l.inCity(q.city));
			if (ok) {
				found.add(lineSpec(l));
			}
		}
		res.busline_count = found.size();
		res.count = found.size();
		res.buslines = page(found, q.start, q.count);
		return res;
	}

	private static String[] station(Line l, String id) {
		for (String[] s : l.stations) {
			if (s[0].equals(id)) {
				return s;
			}
		}
		return null;
	}

	/** Names of the lines stopping at the station, ';' separated. */
	private String linesAt(String stationId) {
		StringBuilder sb = new StringBuilder();
		for (Line l : lines) {
			if (station(l, stationId) != null) {
				sb.append(sb.length() > 0 ? ";" : "").append(l.r[1]);
			}
		}
		return sb.toString();
	}

	private ProtSpec.BusLineSpec lineSpec(Line l) {
		ProtSpec.BusLineSpec b = new ProtSpec.BusLineSpec();
		b.id = l.r[0];
		b.name = l.r[1];
		b.type = l.r[2];
		b.start_time = l.r[3];
		b.end_time = l.r[4];
		b.length = l.r[5];
		b.city = pcd(l.r[6], l.r[7], "", l.r[8]);
		b.platforms = new ProtSpec.BusPlatforms();
		b.platforms.platforms = new ArrayList<ProtSpec.BusPlatformSpec>();
		List<GeoPoint> pts = new ArrayList<GeoPoint>();
		for (String[] s : l.stations) {
			ProtSpec.BusPlatformSpec ps = new ProtSpec.BusPlatformSpec();
			ps.id = s[0];
			ps.name = s[1];
			ps.xy = point(s[2], s[3]);
			ps.address = linesAt(s[0]);
			b.platforms.platforms.add(ps);
			pts.add(ps.xy);
		}
		b.shape = shape(pts);
		return b;
	}

	private static ProtCommon.GeoShape shape(List<GeoPoint> pts) {
		ProtCommon.GeoShape s = new ProtCommon.GeoShape();
		s.base = pts.get(0);
		s.x_diff = new int[pts.size() - 1];
		s.y_diff = new int[pts.size() - 1];
		for (int i = 1; i < pts.size(); i++) {
			s.x_diff[i - 1] = pts.get(i).x - pts.get(i - 1).x;
			s.y_diff[i - 1] = pts.get(i).y - pts.get(i - 1).y;
		}
		return s;
	}

	private static ProtGeo.GeoNode node(ProtGeo.GeoLevel level, String name, GeoPoint xy) {
		ProtGeo.GeoNode n = new ProtGeo.GeoNode();
		n.level = level;
		n.name = name;
		n.xy = xy;
		return n;
	}

	/** A province, city or district named by text: the middle and outline (box) of its POIs. */
	private ProtGeo.GeoItem area(String text, String city) {
		if (text == null || text.length() == 0) {
			return null;
		}
		for (int col = 8; col >= 6; col--) {
			List<Poi> in = new ArrayList<Poi>();
			for (Poi p : pois) {
				if (p.r[col].length() > 0 && (text.equals(p.r[col]) || text.endsWith(p.r[col])) && inCity(p, city)) {
					in.add(p);
				}
			}
			if (!in.isEmpty()) {
				int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE;
				for (Poi p : in) {
					x0 = Math.min(x0, p.xy.x);
					y0 = Math.min(y0, p.xy.y);
					x1 = Math.max(x1, p.xy.x);
					y1 = Math.max(y1, p.xy.y);
				}
				ProtGeo.GeoItem g = new ProtGeo.GeoItem();
				g.p = new GeoPoint();
				g.p.x = (x0 + x1) / 2;
				g.p.y = (y0 + y1) / 2;
				g.pcd = pcd(in.get(0));
				if (col < 8) {
					g.pcd.district = "";
				}
				if (col < 7) {
					g.pcd.city = "";
				}
				g.matched = new ArrayList<ProtGeo.GeoNode>();
				g.matched.add(node(col == 6 ? ProtGeo.GeoLevel.GEO_COUNTRY : ProtGeo.GeoLevel.GEO_AREA, in.get(0).r[col], g.p));
				g.range = Math.max(distance(g.p, in.get(0).xy), 1);
				int[][] box = { { x0, y0 }, { x1, y0 }, { x1, y1 }, { x0, y1 } };
				List<GeoPoint> pts = new ArrayList<GeoPoint>();
				for (int[] c : box) {
					GeoPoint gp = new GeoPoint();
					gp.x = c[0];
					gp.y = c[1];
					pts.add(gp);
				}
				g.shapes = new ProtCommon.GeoShapes();
				g.shapes.shapes = new ArrayList<ProtCommon.GeoShape>();
				g.shapes.shapes.add(shape(pts));
				return g;
			}
		}
		return null;
	}

	public ProtGeo.GeoResult geo(ProtGeo.GeoParam q) {
		ProtGeo.GeoResult res = new ProtGeo.GeoResult();
		res.results = new ArrayList<ProtGeo.GeoItem>();
		if (q == null || q.address == null || q.address.length() == 0) {
			res.errorcode.code = ERR_PARAM;
			return res;
		}
		String city = q.restricted ? q.city : null;
		for (Poi p : pois) {
			boolean byName = q.address.endsWith(p.name());
			boolean byRoad = p.road().length() > 0 && q.address.contains(p.road());
			if ((byName || byRoad) && inCity(p, city)) {
				ProtGeo.GeoItem g = new ProtGeo.GeoItem();
				g.p = p.xy;
				g.pcd = pcd(p);
				g.matched = new ArrayList<ProtGeo.GeoNode>();
				if (byRoad) {
					g.matched.add(node(ProtGeo.GeoLevel.GEO_ROAD, p.road(), p.xy));
					if (q.address.replace(" ", "").contains((p.road() + p.number()).replace(" ", ""))) {
						g.matched.add(node(ProtGeo.GeoLevel.GEO_NUMBER, p.number(), p.xy));
					}
				}
				if (byName) {
					g.matched.add(node(ProtGeo.GeoLevel.GEO_POI, p.name(), p.xy));
				}
				g.precise = byName || g.matched.size() > 1;
				if (g.precise) {
					res.results.add(0, g);
				} else if (res.results.isEmpty()) {
					res.results.add(g);
				}
			}
		}
		if (res.results.isEmpty()) {
			ProtGeo.GeoItem g = area(q.address, city);
			if (g != null) {
				res.results.add(g);
			}
		}
		return res;
	}

	/** The place at xy: its area and road from the nearest POI, and up to max POIs around. */
	private ProtGeo.RGeoItem rgeoItem(final GeoPoint xy, int max) {
		List<Poi> near = new ArrayList<Poi>();
		for (Poi p : pois) {
			if (distance(p.xy, xy) <= RGEO_RADIUS) {
				near.add(p);
			}
		}
		if (near.isEmpty()) {
			return null;
		}
		Collections.sort(near, new Comparator<Poi>() {
			public int compare(Poi a, Poi b) {
				return distance(a.xy, xy) - distance(b.xy, xy);
			}
		});
		Poi n = near.get(0);
		ProtGeo.RGeoItem it = new ProtGeo.RGeoItem();
		it.xy = xy;
		it.pcd = pcd(n);
		it.address = n.r[6] + n.r[7] + n.r[8] + n.road() + n.number();
		it.location = new ArrayList<ProtGeo.GeoNode>();
		it.location.add(node(ProtGeo.GeoLevel.GEO_AREA, n.r[8], n.xy));
		if (n.road().length() > 0) {
			it.location.add(node(ProtGeo.GeoLevel.GEO_ROAD, n.road(), n.xy));
			it.location.add(node(ProtGeo.GeoLevel.GEO_NUMBER, n.number(), n.xy));
		}
		it.pois = new ArrayList<PoiSpec>();
		for (Poi p : page(near, 0, max)) {
			it.pois.add(spec(p, xy));
		}
		return it;
	}

	public ProtGeo.RGeoResult rgeo(ProtGeo.RGeoParam q) {
		ProtGeo.RGeoResult res = new ProtGeo.RGeoResult();
		res.results = new ArrayList<ProtGeo.RGeoItem>();
		if (q == null || q.p == null || q.p.isEmpty() || q.p.get(0) == null) {
			res.errorcode.code = ERR_PARAM;
			return res;
		}
		GeoPoint at = q.p.get(0);
		if (q.point_type == ProtGeo.RGeoType.RGEO_BOUNDS && q.p.size() > 1 && q.p.get(1) != null) {
			at = new GeoPoint();
			at.x = (q.p.get(0).x + q.p.get(1).x) / 2;
			at.y = (q.p.get(0).y + q.p.get(1).y) / 2;
		}
		ProtGeo.RGeoItem it = rgeoItem(at, q.pn);
		if (it != null) {
			if (!q.show_address) {
				it.address = "";
			}
			res.results.add(it);
		}
		return res;
	}

	public ProtSuggest.SuggestResult suggest(ProtSuggest.SuggestParam q) {
		ProtSuggest.SuggestResult res = new ProtSuggest.SuggestResult();
		res.pois = new ArrayList<PoiSpec>();
		if (q == null || q.keyword == null || q.keyword.length() == 0) {
			res.errorcode.code = ERR_PARAM;
			return res;
		}
		if ("bus".equals(q.db)) {
			Set<String> seen = new LinkedHashSet<String>();
			for (Line l : lines) {
				for (String[] s : l.stations) {
					if (has(l.r[1] + " " + s[1], q.keyword) && seen.add(s[0]) && res.pois.size() < SUGGEST_MAX) {
						PoiSpec ps = new PoiSpec();
						ps.id = s[0];
						ps.name = has(s[1], q.keyword) ? s[1] : l.r[1];
						ps.address = linesAt(s[0]);
						ps.xy = point(s[2], s[3]);
						res.pois.add(ps);
					}
				}
			}
			return res;
		}
		final String kw = q.keyword;
		final GeoPoint c = q.center;
		List<Poi> hits = new ArrayList<Poi>();
		for (Poi p : pois) {
			if (match(p, kw) >= 2 && inCity(p, q.city) && inBounds(p.xy, q.bounds)) {
				hits.add(p);
			}
		}
		Collections.sort(hits, new Comparator<Poi>() {
			public int compare(Poi a, Poi b) {
				int d = match(b, kw) - match(a, kw);
				return d != 0 || c == null ? d : distance(a.xy, c) - distance(b.xy, c);
			}
		});
		for (Poi p : page(hits, 0, SUGGEST_MAX)) {
			res.pois.add(spec(p, c));
		}
		return res;
	}

	public ProtHotQuery.HotQueryResult hotQuery(ProtHotQuery.HotQueryParam q) {
		ProtHotQuery.HotQueryResult res = new ProtHotQuery.HotQueryResult();
		res.queries = new ArrayList<String>();
		if (q == null || q.p == null) {
			res.errorcode.code = ERR_PARAM;
			return res;
		}
		final GeoPoint at = q.p;
		List<Poi> near = new ArrayList<Poi>(pois);
		Collections.sort(near, new Comparator<Poi>() {
			public int compare(Poi a, Poi b) {
				return distance(a.xy, at) - distance(b.xy, at);
			}
		});
		Set<String> words = new LinkedHashSet<String>();
		for (Poi p : near) {
			if (words.size() < q.count) {
				words.add(q.is_category ? p.r[3] : p.name());
			}
		}
		res.queries.addAll(words);
		return res;
	}
}
