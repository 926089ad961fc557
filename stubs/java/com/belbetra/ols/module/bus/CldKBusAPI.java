// Stand-in for the ols bus SDK's transfer planning: walk to a stop, ride the lines of stubs/data/ols/buslines.txt with at most one change, walk on.
package com.belbetra.ols.module.bus;

import com.belbetra.ols.env.base.CldOlsData;
import com.belbetra.ols.module.bus.bean.CldChangeSegment;
import com.belbetra.ols.module.bus.bean.CldPassPath;
import com.belbetra.ols.module.bus.bean.CldPtsChangeScheme;
import com.belbetra.ols.module.bus.bean.CldSegPath;
import com.belbetra.ols.module.bus.bean.CldStation;
import com.belbetra.ols.module.bus.bean.CldWalkSegment;
import com.belbetra.ols.tools.base.bean.CldShapeCoords;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CldKBusAPI {
	/** No stop of a line within walking distance of both ends */
	public static final int ERR_NO_LINE = 10101;
	private static final double DEG = 3600000.0;
	/** metres to or from a stop; walking, bus and metro speeds in m/s; minutes waited per boarding; yuan per ride */
	private static final int WALK_MAX = 1500, WAIT = 5, BUS_FARE = 2, METRO_FARE = 4;
	private static final double WALK = 1.2, BUS = 20 / 3.6, METRO = 35 / 3.6;
	private static final CldKBusAPI instance = new CldKBusAPI();

	public interface ICldBusPlanListener {
		void onGetBusPlanResult(int errCode, List<CldPtsChangeScheme> plans);
	}

	/** A stop of a line: id, name, world x and y */
	private static class Stop {
		int id;
		String name;
		long x, y;
	}

	/** id|name|type (1 bus, 2 metro)|first|last (minutes of the day)|length|province|city|adcode|stops */
	private static class Line {
		int id, type, first, last;
		String name;
		List<Stop> stops = new ArrayList<Stop>();

		int index(int stopId) {
			for (int i = 0; i < stops.size(); i++) {
				if (stops.get(i).id == stopId) {
					return i;
				}
			}
			return -1;
		}
	}

	/** A ride on line from stop index a to b (either direction) */
	private static class Ride {
		Line line;
		int a, b;

		Ride(Line line, int a, int b) {
			this.line = line;
			this.a = a;
			this.b = b;
		}

		List<Stop> stops() {
			List<Stop> l = new ArrayList<Stop>();
			for (int i = a; i != b + Integer.signum(b - a); i += Integer.signum(b - a)) {
				l.add(line.stops.get(i));
			}
			return l;
		}

		int length() {
			int m = 0;
			List<Stop> s = stops();
			for (int i = 1; i < s.size(); i++) {
				m += metres(s.get(i - 1).x, s.get(i - 1).y, s.get(i).x, s.get(i).y);
			}
			return m;
		}

		int minutes() {
			return (int) Math.round(length() / (line.type == 2 ? METRO : BUS) / 60) + WAIT;
		}
	}

	private static class Plan {
		List<Ride> rides = new ArrayList<Ride>();
		int walk, time, metro;
	}

	public static CldKBusAPI getInstance() {
		return instance;
	}

	static int metres(long ax, long ay, long bx, long by) {
		double lat = Math.toRadians((ay + by) / 2 / DEG);
		double dx = (ax - bx) / DEG * 111320 * Math.cos(lat), dy = (ay - by) / DEG * 110540;
		return (int) Math.round(Math.sqrt(dx * dx + dy * dy));
	}

	private static List<Line> lines() {
		List<Line> lines = new ArrayList<Line>();
		for (String[] r : CldOlsData.table("buslines.txt")) {
			Line l = new Line();
			l.id = lines.size() + 1;
			l.name = r[1];
			l.type = Integer.parseInt(r[2]);
			l.first = Integer.parseInt(r[3]);
			l.last = Integer.parseInt(r[4]);
			for (String s : r[9].split(";")) {
				String[] f = s.split(":");
				Stop st = new Stop();
				st.id = Integer.parseInt(f[0].replaceAll("\\D", ""));
				st.name = f[1];
				st.x = Math.round(Double.parseDouble(f[2]) * DEG);
				st.y = Math.round(Double.parseDouble(f[3]) * DEG);
				l.stops.add(st);
			}
			lines.add(l);
		}
		return lines;
	}

	/**
	 * Plans from (sx, sy) to (dx, dy) (world units): up to three plans, best first by planMode
	 * (1 recommended, 2 no metro, 3 shortest time, 4 fewest changes, 5 least walking, 6 metro first).
	 */
	public void planRoute(long sx, long sy, long dx, long dy, int planMode, final ICldBusPlanListener l) {
		List<Line> lines = lines();
		List<Plan> plans = new ArrayList<Plan>();
		for (Line a : lines) {
			for (int i = 0; i < a.stops.size(); i++) {
				if ((planMode == 2 && a.type == 2) || walk(a.stops.get(i), sx, sy) > WALK_MAX) {
					continue;
				}
				for (int j = 0; j < a.stops.size(); j++) {
					if (j != i && walk(a.stops.get(j), dx, dy) <= WALK_MAX) {
						add(plans, sx, sy, dx, dy, new Ride(a, i, j));
					}
					for (Line b : lines) {
						int k = b.index(a.stops.get(j).id);
						if (b == a || j == i || k < 0 || (planMode == 2 && b.type == 2)) {
							continue;
						}
						for (int m = 0; m < b.stops.size(); m++) {
							if (m != k && walk(b.stops.get(m), dx, dy) <= WALK_MAX) {
								add(plans, sx, sy, dx, dy, new Ride(a, i, j), new Ride(b, k, m));
							}
						}
					}
				}
			}
		}
		Collections.sort(plans, order(planMode));
		final List<CldPtsChangeScheme> schemes = new ArrayList<CldPtsChangeScheme>();
		List<String> seen = new ArrayList<String>();
		for (Plan p : plans) {
			String key = "";
			for (Ride r : p.rides) {
				key += r.line.type + ":" + r.line.stops.get(r.a).id + ">" + r.line.stops.get(r.b).id + ";";
			}
			if (schemes.size() < 3 && !seen.contains(key)) {
				seen.add(key);
				schemes.add(scheme(p, lines, sx, sy, dx, dy, schemes.isEmpty() ? "推荐" : ""));
			}
		}
		CldOlsData.post(new Runnable() {
			public void run() {
				l.onGetBusPlanResult(schemes.isEmpty() ? ERR_NO_LINE : 0, schemes);
			}
		});
	}

	private static int walk(Stop s, long x, long y) {
		return metres(s.x, s.y, x, y);
	}

	private static void add(List<Plan> plans, long sx, long sy, long dx, long dy, Ride... rides) {
		Plan p = new Plan();
		p.rides.addAll(Arrays.asList(rides));
		Stop first = rides[0].line.stops.get(rides[0].a);
		Stop last = rides[rides.length - 1].line.stops.get(rides[rides.length - 1].b);
		p.walk = walk(first, sx, sy) + walk(last, dx, dy);
		p.time = (int) Math.round(p.walk / WALK / 60);
		for (Ride r : rides) {
			p.time += r.minutes();
			p.metro += r.line.type == 2 ? 1 : 0;
		}
		plans.add(p);
	}

	private static Comparator<Plan> order(final int planMode) {
		return new Comparator<Plan>() {
			public int compare(Plan a, Plan b) {
				int[] ka = key(a), kb = key(b);
				for (int i = 0; i < ka.length; i++) {
					if (ka[i] != kb[i]) {
						return ka[i] < kb[i] ? -1 : 1;
					}
				}
				return 0;
			}

			private int[] key(Plan p) {
				int changes = p.rides.size();
				switch (planMode) {
				case 4:
					return new int[] { changes, p.time };
				case 5:
					return new int[] { p.walk, p.time };
				case 6:
					return new int[] { -p.metro, p.time };
				case 3:
					return new int[] { p.time, p.walk };
				default:
					return new int[] { p.time + 10 * (changes - 1), p.walk };
				}
			}
		};
	}

	private static List<CldShapeCoords> shape(long... xy) {
		List<CldShapeCoords> l = new ArrayList<CldShapeCoords>();
		for (int i = 0; i + 1 < xy.length; i += 2) {
			l.add(new CldShapeCoords(xy[i], xy[i + 1]));
		}
		return l;
	}

	private static CldWalkSegment walkSegment(long ax, long ay, long bx, long by) {
		int m = metres(ax, ay, bx, by);
		return new CldWalkSegment(m, (int) Math.round(m / WALK / 60), shape(ax, ay, bx, by));
	}

	private static CldPtsChangeScheme scheme(Plan p, List<Line> lines, long sx, long sy, long dx, long dy, String label) {
		List<CldChangeSegment> rides = new ArrayList<CldChangeSegment>();
		List<CldWalkSegment> walks = new ArrayList<CldWalkSegment>();
		long x = sx, y = sy;
		int dis = 0, price = 0;
		for (Ride r : p.rides) {
			List<Stop> stops = r.stops();
			Stop on = stops.get(0), off = stops.get(stops.size() - 1);
			walks.add(walkSegment(x, y, on.x, on.y));
			List<CldSegPath> options = new ArrayList<CldSegPath>();
			for (Line o : lines) {
				int a = o.index(on.id), b = o.index(off.id);
				if (a >= 0 && b >= 0 && a != b && o.type == r.line.type) {
					options.add(new CldSegPath(o.id, o.name, o.type, o.first, o.last));
				}
			}
			List<CldStation> stations = new ArrayList<CldStation>();
			List<CldShapeCoords> shape = new ArrayList<CldShapeCoords>();
			for (Stop s : stops) {
				List<CldPassPath> passing = new ArrayList<CldPassPath>();
				for (Line o : lines) {
					if (o.index(s.id) >= 0) {
						passing.add(new CldPassPath(o.name, 0, o.stops.size(), o.first, o.last));
					}
				}
				stations.add(new CldStation(s.id, s.name, r.line.type, s.x, s.y, passing));
				shape.add(new CldShapeCoords(s.x, s.y));
			}
			Stop end = r.line.stops.get(r.b > r.a ? r.line.stops.size() - 1 : 0);
			rides.add(new CldChangeSegment(end.name, r.line.name, r.line.name, r.length(), r.line.id, r.line.type,
					r.minutes(), options, shape, stations));
			dis += r.length();
			price += r.line.type == 2 ? METRO_FARE : BUS_FARE;
			x = off.x;
			y = off.y;
		}
		walks.add(walkSegment(x, y, dx, dy));
		return new CldPtsChangeScheme(label, price, dis + p.walk, p.time, p.walk, new CldShapeCoords(sx, sy),
				new CldShapeCoords(dx, dy), rides, walks);
	}
}
