/*
 * Converts search-protocol and bus-planning data into the SDK's public and Cld-prefixed model
 * objects, and converts SDK search options and coordinates into the forms the protocol side takes.
 * Protocol points are integers, and each becomes a LatLng by multiplying it by 3.6. The reverse
 * path first passes input through convertLatLngInput and then divides by 3.6. POI, geo,
 * reverse-geo, routing and bus-line results are assembled by nesting the smaller converters, for
 * example convertSearchResult2CldResult calling convertPoi2Info, convertGeoItem2Info and
 * convertBusLineSpec2CldBusLine. Each output location goes through coordinate, which returns its
 * argument unchanged. Most converters treat a null input as empty and return a freshly built
 * default object rather than null.
 */
package com.belbetra.mapapi.search;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.GeoInfo;
import com.belbetra.mapapi.model.GeoShape;
import com.belbetra.mapapi.model.GeoShapes;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.PoiInfo;
import com.belbetra.mapapi.search.app.api.CldPoiCitySearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.api.CldPoiSmartSearchOption;
import com.belbetra.mapapi.search.app.model.CldBuslineResult;
import com.belbetra.mapapi.search.app.model.CldEPoiDeepType;
import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;
import com.belbetra.mapapi.search.app.model.CldProtSearch;
import com.belbetra.mapapi.search.app.model.CldSearchGeo;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.busline.BusPlanResult;
import com.belbetra.mapapi.search.busline.BusStation;
import com.belbetra.mapapi.search.busline.Busline;
import com.belbetra.mapapi.search.busline.OptionPath;
import com.belbetra.mapapi.search.busline.PassStationLine;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.mapapi.search.busline.WalkSegment;
import com.belbetra.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belbetra.mapapi.search.poi.PoiBoundSearchOption;
import com.belbetra.mapapi.search.poi.PoiCitySearchOption;
import com.belbetra.mapapi.search.poi.PoiDetailResult;
import com.belbetra.mapapi.search.poi.PoiResult;
import com.belbetra.ols.module.bus.bean.CldChangeSegment;
import com.belbetra.ols.module.bus.bean.CldPassPath;
import com.belbetra.ols.module.bus.bean.CldPtsChangeScheme;
import com.belbetra.ols.module.bus.bean.CldSegPath;
import com.belbetra.ols.module.bus.bean.CldStation;
import com.belbetra.ols.module.bus.bean.CldWalkSegment;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtGeo;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSpec;
import com.belbetra.ols.tools.base.bean.CldShapeCoords;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stateless holder of static conversion methods, so any thread can call them on separate inputs.
 * Several methods do write into the objects passed to them.
 */
public class CldModelUtil {
	public static final boolean SEARCH_FOR_SDK = false;

	/**
	 * Returns a CldPoiDetailResult carrying the converted POI in poiInfo when poi is non-null.
	 * When poi is null it returns a bare PoiDetailResult with no fields set.
	 */
	public static PoiDetailResult convertPoi2Detail(ProtSpec.PoiSpec poi) {
		PoiDetailResult result = new PoiDetailResult();
		if (poi != null) {
			result.address = poi.address;
			result.name = poi.name;
			if (poi.xy != null) {
				// Protocol x and y are scaled by 3.6 into degrees, so x = 100 gives longitude
				// 360.0.
				result.location.longitude = (poi.xy.x * 3.6);
				result.location.latitude = (poi.xy.y * 3.6);
				result.location = coordinate(result.location);
			}
			// Only the first telephone number is kept here. The full list survives in
			// poiInfo.telNum through convertPoi2Info.
			if ((poi.tel_num != null) && (poi.tel_num.size() > 0)) {
				result.telephone = poi.tel_num.get(0);
			}

			result.uid = poi.id;
			result.type = poi.type_name;
			CldPoiDetailResult detail = new CldPoiDetailResult(result);
			// The cast holds because convertPoi2Info always returns a CldPoiInfo for a non-null
			// spec.
			detail.poiInfo = ((CldSearchSpec.CldPoiInfo) convertPoi2Info(poi));
			result = detail;
		}
		return result;
	}

	/**
	 * Identity hook that returns the same object it receives. Every converter routes its output
	 * positions through it.
	 */
	public static LatLng coordinate(LatLng points) {
		return points;
	}

	/**
	 * Rounds half-up to six decimal places by way of BigDecimal, so 31.12345678 becomes 31.123457.
	 */
	public static double formatLatlog(double latlong) {
		BigDecimal b = new BigDecimal(latlong);
		return b.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Copies the paging, keyword and city fields from any city option. The category, pattern,
	 * location and menu fields are copied only when the option is a CldPoiCitySearchOption. Here
	 * location is copied as given, without convertLatLngInput.
	 */
	public static CldPoiSearchOption convertCityOptin2PoiOption(
			PoiCitySearchOption option) {
		CldPoiSearchOption result = new CldPoiSearchOption();
		if (option != null) {
			result.city = option.city;
			result.pageCapacity = option.pageCapacity;
			result.pageNum = option.pageNum;
			result.keyword = option.keyword;
			result.noJump = option.noJump;
			if (option instanceof CldPoiCitySearchOption) {
				CldPoiCitySearchOption cldOption = (CldPoiCitySearchOption) option;
				result.lstOfCatgory = cldOption.lstOfCatgory;
				result.searchPattern = cldOption.searchPattern;
				result.searchFrom = cldOption.searchFrom;
				result.isAutoExpand = cldOption.isAutoExpand;
				result.isRoutEnd = cldOption.isRoutEnd;
				result.isHorizontal = cldOption.isHorizontal;
				result.location = cldOption.location;
				result.lstOfKv = cldOption.lstOfKv;
				result.menu = cldOption.menu;
			}
		}
		return result;
	}

	/**
	 * Builds a bounded search option with city set to an empty string. The bounds reach the result
	 * in one of two ways, depending on the option's runtime type.
	 */
	public static CldPoiSearchOption convertBoundOptin2PoiOption(
			PoiBoundSearchOption option) {
		CldPoiSearchOption result = new CldPoiSearchOption();
		if (option != null) {
			result.pageCapacity = option.pageCapacity;
			result.pageNum = option.pageNum;
			result.keyword = option.keyword;
			result.city = "";
			// A missing box or a missing corner returns early, carrying only the paging and
			// keyword fields, with no area at all.
			if ((option.latLngBounds == null)
					|| (option.latLngBounds.northeast == null)
					|| (option.latLngBounds.southwest == null)) {
				return result;
			}

			// Smart options keep their box as two converted corners and copy the extended filters.
			// Plain options instead get a four-point polygon.
			if ((option instanceof CldPoiSmartSearchOption)) {
				CldPoiSmartSearchOption cldOption = (CldPoiSmartSearchOption) option;
				if (cldOption.latLngBounds != null) {
					result.latLngBounds.northeast = convertLatLngInput(cldOption.latLngBounds.northeast);
					result.latLngBounds.southwest = convertLatLngInput(cldOption.latLngBounds.southwest);
				}
				result.noJump = cldOption.noJump;
				result.lstOfCatgory = cldOption.lstOfCatgory;
				result.searchPattern = cldOption.searchPattern;
				result.searchFrom = cldOption.searchFrom;
				result.isAutoExpand = cldOption.isAutoExpand;
				result.isRoutEnd = cldOption.isRoutEnd;
				result.isHorizontal = cldOption.isHorizontal;
				result.location = convertLatLngInput(cldOption.location);
				result.lstOfKv = cldOption.lstOfKv;
				result.menu = cldOption.menu;
			} else {
				// The north-west corner takes the north-east latitude with the south-west
				// longitude. The list therefore runs NE, NW, SW, SE around the box.
				LatLng NWLatLng = new LatLng(option.latLngBounds.northeast.latitude,
						option.latLngBounds.southwest.longitude);
				result.lstOfLatLng.add(convertLatLngInput(option.latLngBounds.northeast));
				result.lstOfLatLng.add(convertLatLngInput(NWLatLng));

				LatLng SELatLng = new LatLng(option.latLngBounds.southwest.latitude,
						option.latLngBounds.northeast.longitude);
				result.lstOfLatLng.add(convertLatLngInput(option.latLngBounds.southwest));
				result.lstOfLatLng.add(convertLatLngInput(SELatLng));

				// Plain bounded searches always force noJump to true. The smart branch copies
				// noJump from the option instead.
				result.noJump = true;
			}
		}
		return result;
	}

	/**
	 * info must not be null, because its fields are read directly. The result holds that single
	 * POI as its only POI entry.
	 */
	public static ReverseGeoCodeResult convertPoiInfo2RGeoResult(PoiInfo info) {
		ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.location = info.location;
		result.address = info.address;
		result.addPoiInfo(info);
		return result;
	}

	/**
	 * Null entries are skipped, so the output may be shorter than the input. A null list yields an
	 * empty list.
	 */
	public static List<PoiInfo> convertPois2Infos(List<ProtSpec.PoiSpec> pois) {
		List<PoiInfo> infos = new ArrayList<PoiInfo>();
		if (pois != null) {
			for (ProtSpec.PoiSpec p : pois) {
				if (p != null) {
					infos.add(convertPoi2Info(p));
				}
			}
		}
		return infos;
	}

	/**
	 * One GeoPoint per element, in the same order. A null element becomes a GeoPoint left with its
	 * default coordinates.
	 */
	public static List<ProtCommon.GeoPoint> convertLatLon2Points(List<LatLng> points) {
		List<ProtCommon.GeoPoint> shapes = new ArrayList<ProtCommon.GeoPoint>();
		if (points != null) {
			for (LatLng point : points) {
				shapes.add(convertLatlng2Shape(point));
			}
		}
		return shapes;
	}

	/**
	 * 将LatLng坐标转为ProtCommon.GeoPoint，坐标先经convertLatLngInput换算后再除以3.6
	 */
	public static ProtCommon.GeoPoint convertLatlng2Shape(LatLng point) {
		// An in-range input such as latitude 39.9 is first scaled to 143,640,000 and then divided
		// by 3.6 and truncated to 39,900,000. Out-of-range values are only divided, so latitude
		// 90.0 becomes 25.
		ProtCommon.GeoPoint geo = new ProtCommon.GeoPoint();
		if (point != null) {
			point = convertLatLngInput(point);
			geo.x = ((int) (point.longitude / 3.6D));
			geo.y = ((int) (point.latitude / 3.6D));
		}
		return geo;
	}

	/**
	 * 将LatLng坐标转为CldShapeCoords，坐标先经convertLatLngInput换算后再除以3.6
	 */
	public static CldShapeCoords convertLatlng2ShapeCoords(LatLng latLong) {
		// Uses the same arithmetic as convertLatlng2Shape, but truncates to long instead of int.
		CldShapeCoords coord = new CldShapeCoords();
		if (latLong != null) {
			latLong = convertLatLngInput(latLong);
			coord.setX((long) (latLong.longitude / 3.6D));
			coord.setY((long) (latLong.latitude / 3.6D));
		}
		return coord;
	}

	/**
	 * Any non-null item yields a CldGeoInfo from convertGeoItem2Info. For those items the cast
	 * branch is the one taken.
	 */
	public static List<CldSearchGeo.CldGeoInfo> convertGeoItems2Infos(
			List<ProtGeo.GeoItem> items) {
		List<CldSearchGeo.CldGeoInfo> results = new ArrayList<CldSearchGeo.CldGeoInfo>();
		if (items != null) {
			for (ProtGeo.GeoItem item : items) {
				GeoInfo info = convertGeoItem2Info(item);
				if ((info instanceof CldSearchGeo.CldGeoInfo))
					results.add((CldSearchGeo.CldGeoInfo) info);
				else {
					results.add(new CldSearchGeo.CldGeoInfo(info));
				}
			}
		}
		return results;
	}

	/**
	 * Returns null for a null item. Otherwise it returns a CldGeoInfo whose address is built as
	 * province + city + district + road + house number.
	 */
	public static GeoInfo convertGeoItem2Info(ProtGeo.GeoItem item) {
		GeoInfo info = null;
		if (item != null) {
			info = new GeoInfo();
			ProtGeo.GeoNode streetN = null;
			ProtGeo.GeoNode numberN = null;
			ProtGeo.GeoNode poiN = null;
			ProtGeo.GeoNode countryN = null;
			String addr = "";
			List<ProtGeo.GeoNode> matchedList = item.matched;
			if ((matchedList != null) && (matchedList.size() > 0)) {
				// When several nodes share a level, the last one in the list wins.
				for (int i = 0; i < matchedList.size(); i++) {
					ProtGeo.GeoNode node = item.matched.get(i);
					if (node.level == ProtGeo.GeoLevel.GEO_NUMBER) {
						numberN = node;
					}
					if (node.level == ProtGeo.GeoLevel.GEO_ROAD) {
						streetN = node;
					}
					if (node.level == ProtGeo.GeoLevel.GEO_POI) {
						poiN = node;
					}
					if (node.level == ProtGeo.GeoLevel.GEO_COUNTRY) {
						countryN = node;
					}
				}
				if ((streetN != null) && (streetN.level == ProtGeo.GeoLevel.GEO_ROAD)) {
					// Road name then number name, so a road "Main" with number "12" gives
					// "Main12".
					addr = addr + streetN.name;
				}
				if ((numberN != null)
						&& (numberN.level == ProtGeo.GeoLevel.GEO_NUMBER)) {
					addr = addr + numberN.name;
				}
				// The POI name is used only when neither a road name nor a number name produced
				// any text.
				if ((TextUtils.isEmpty(addr)) && (poiN != null)) {
					addr = addr + poiN.name;
				}
			}
			String pcdStr = "";
			ProtCommon.PCD pcd = item.pcd;
			if (pcd != null) {
				pcdStr = pcdStr + pcd.province;
				pcdStr = pcdStr + pcd.city;
				pcdStr = pcdStr + pcd.district;

				// If the province, city and district text is empty, the country node's name is
				// written into item.pcd.province. This changes the caller's item, and that pcd is
				// later attached to the result.
				if ((TextUtils.isEmpty(pcdStr)) && (countryN != null)) {
					pcd.province = countryN.name;
					pcdStr = pcdStr + pcd.province;
				}
			}
			info.address = (pcdStr + addr);
			ProtCommon.GeoPoint point = item.p;
			if (point != null) {
				// Item point scaled by 3.6: y = 200 gives latitude 720.0.
				info.location.latitude = (point.y * 3.6D);
				info.location.longitude = (point.x * 3.6D);
				info.location = coordinate(info.location);
			}

			CldSearchGeo.CldGeoInfo cldGeoInfo = new CldSearchGeo.CldGeoInfo(info);
			cldGeoInfo.pcd = item.pcd;
			// Keeps every matched node, converted, not only the four picked out above for the
			// address.
			cldGeoInfo.matched = convertGeoNodes2CldNodes(item.matched);
			cldGeoInfo.range = item.range;
			cldGeoInfo.shapes = convertGeoShapes2CldGeoShapes(item.shapes);
			cldGeoInfo.precise = item.precise;
			return cldGeoInfo;
		}
		return info;
	}

	public static CldSearchGeo.CldRGeoItem convertRGeo2CldRGeo(ProtGeo.RGeoItem rGeoItem) {
		CldSearchGeo.CldRGeoItem cldRGeoItem = new CldSearchGeo.CldRGeoItem();
		if (rGeoItem != null) {
			cldRGeoItem.address = rGeoItem.address;
			cldRGeoItem.location = convertGeoNodes2CldNodes(rGeoItem.location);
			cldRGeoItem.pcd = rGeoItem.pcd;
			// Passing no parent makes each nearby POI use its own address and pcd.
			cldRGeoItem.pois = convertPois2CldInfos(rGeoItem.pois, null);
			cldRGeoItem.xy = convertGeoPoint2LatLng(rGeoItem.xy);
		}
		return cldRGeoItem;
	}

	/**
	 * Null entries are not skipped here. convertPoi2Station turns each one into an empty
	 * BusStation, so the output size always equals the input size.
	 */
	public static List<BusStation> convertPois2Stations(
			List<ProtSpec.PoiSpec> pois) {
		List<BusStation> stations = new ArrayList<BusStation>();
		if ((pois != null) && (pois.size() > 0)) {
			for (ProtSpec.PoiSpec p : pois) {
				BusStation station = convertPoi2Station(p);
				stations.add(station);
			}
		}
		return stations;
	}

	/**
	 * Sets the station type to 1 or 2 for the two listed type codes. Any other code leaves the
	 * type at its default.
	 */
	public static BusStation convertPoi2Station(ProtSpec.PoiSpec poi) {
		BusStation station = new BusStation();
		if (poi != null) {
			station.name = poi.name;
			station.address = poi.address;
			station.location = convertGeoPoint2LatLng(poi.xy);
			if (poi.type_code == 19160000)
				station.type = 1;
			else if (poi.type_code == 19050000) {
				station.type = 2;
			}
			station.id = poi.id;
			if (!TextUtils.isEmpty(poi.address)) {
				// The address is also split on ';' into one pass-through line per piece, so
				// "L1;L2" adds two lines named L1 and L2.
				String[] lineNames = poi.address.split(";");
				if (lineNames != null) {
					for (String lineName : lineNames) {
						PassStationLine passStationLine = new PassStationLine();
						passStationLine.name = lineName;
						station.passStationLines.add(passStationLine);
					}

					return station;
				}
			}
		}
		return station;
	}

	/**
	 * Builds one TransferPlan per non-null scheme, in input order. Each plan gets its ride
	 * segments, walk segments and endpoints. The start and end strings are copied into every plan
	 * as its addresses.
	 */
	public static BusPlanResult convertChangeScheme2TransPlan(
			List<CldPtsChangeScheme> changeScheme, String start, String end) {
		BusPlanResult plansResult = new BusPlanResult();
		if ((changeScheme != null) && (changeScheme.size() > 0)) {
			for (CldPtsChangeScheme item : changeScheme) {
				if (item != null) {
					TransferPlan plan = new TransferPlan();
					if (item.getDestP() != null) {
						// Scheme coordinates are copied as given, without the 3.6 scaling used for
						// protocol points elsewhere in this class.
						plan.destLocation.latitude = item.getDestP().getY();
						plan.destLocation.longitude = item.getDestP().getX();
						plan.destLocation = coordinate(plan.destLocation);
					}
					plan.label = item.getLabel();
					plan.price = item.getPrice();

					if (item.getListOfCScheme() != null) {
						for (CldChangeSegment childItem : item
								.getListOfCScheme()) {
							if (childItem != null) {
								TransferSegment segment = new TransferSegment();
								segment.direction = childItem.getStrDirection();
								segment.distance = childItem.getDistance();
								segment.pathLineId = childItem.getPathID();
								segment.pathLineName = childItem.getPathLineName();
								segment.pathName = childItem.getPathName();
								segment.type = childItem.getType();
								segment.time = childItem.getTime();
								if (childItem.getListOfSegPath() != null) {
									for (CldSegPath segPath : childItem
											.getListOfSegPath()) {
										if (segPath != null) {
											OptionPath optionPath = new OptionPath();
											optionPath.pathId = segPath.getPathID();
											optionPath.pathName = segPath.getPathName();
											optionPath.type = segPath.getType();
											// Each time is a count split into hour and minute on
											// today's date. A value of 485 sets 8:05, while
											// seconds and milliseconds stay those of the current
											// moment.
											optionPath.startTime = new Date();
											optionPath.startTime.setHours(segPath
													.getsTime() / 60);
											optionPath.startTime.setMinutes(segPath
													.getsTime() % 60);
											optionPath.endTime = new Date();
											optionPath.endTime.setHours(segPath
													.geteTime() / 60);
											optionPath.endTime.setMinutes(segPath
													.geteTime() % 60);
											segment.optionPaths.add(optionPath);
										}
									}
								}
								if (childItem.getListOfShapeCoords() != null) {
									for (CldShapeCoords coord : childItem
											.getListOfShapeCoords()) {
										if (coord != null) {
											// The LatLng constructor takes latitude first, so Y is
											// passed before X.
											segment.shapeCoords.add(coordinate(new LatLng(
													coord.getY(), coord.getX())));
										}
									}
								}

								if (childItem.getListOfStation() != null) {
									for (CldStation stationItem : childItem
											.getListOfStation()) {
										BusStation station = new BusStation();
										// The numeric station ID is turned into a string by
										// concatenation.
										station.id = ""
												+ stationItem.getID();
										station.location.latitude = stationItem
												.getY();
										station.location.longitude = stationItem
												.getX();
										station.location = coordinate(station.location);
										station.name = stationItem.getName();
										station.type = stationItem.getType();
										if (stationItem.getListOfPassPath() != null) {
											for (CldPassPath passPathItem : stationItem
													.getListOfPassPath()) {
												if (passPathItem != null) {
													PassStationLine passStationLine = new PassStationLine();
													passStationLine.distance = passPathItem
															.getDistance();
													passStationLine.endTime = new Date();
													passStationLine.endTime
															.setHours(passPathItem.geteTime() / 60);
													passStationLine.endTime
															.setMinutes(passPathItem.geteTime() % 60);
													passStationLine.startTime = new Date();
													passStationLine.startTime
															.setHours(passPathItem.getsTime() / 60);
													passStationLine.startTime
															.setMinutes(passPathItem.getsTime() % 60);
													passStationLine.name = passPathItem.getPathName();
													passStationLine.stationCount = passPathItem
															.getNumOfStation();
													station.passStationLines
															.add(passStationLine);
												}
											}
										}
										segment.passStations.add(station);
									}
								}

								plan.ridePlan.add(segment);
							}
						}
					}
					if (item.getListOfWScheme() != null) {
						for (CldWalkSegment walkSegment : item
								.getListOfWScheme()) {
							if (walkSegment != null) {
								WalkSegment segment = new WalkSegment();
								segment.distance = walkSegment.getDistance();
								if (walkSegment.getListOfShapeCoords() != null) {
									for (CldShapeCoords coord : walkSegment
											.getListOfShapeCoords()) {
										segment.shapeCoords.add(coordinate(new LatLng(
												coord.getY(), coord.getX())));
									}
								}
								segment.time = walkSegment.getTime();
								// Walk time is multiplied by 60, so a value of 12 is stored as
								// 720. The plan's total time below is scaled the same way.
								segment.time *= 60;
								plan.walkPlan.add(segment);
							}
						}
					}
					if (item.getStartP() != null) {
						plan.startLocation.latitude = item.getStartP().getY();
						plan.startLocation.longitude = item.getStartP().getX();
						plan.startLocation = coordinate(plan.startLocation);
					}
					plan.totalDis = item.getTotalDis();
					plan.totalTime = item.getTotalTime();
					plan.totalTime *= 60;
					plan.totalWalkDis = item.getTotalWalkDis();
					plan.startAddress = start;
					plan.destAddress = end;

					plansResult.addTransferPlans(plan);
				}
			}
		}
		return plansResult;
	}

	/**
	 * The parent spec is passed down so that each sub-POI inherits the parent's address and pcd in
	 * convertPoi2Info.
	 */
	private static CldSearchSpec.CldSubPois convertSubPois2CldSubPois(
			ProtSpec.SubPois subPoiSpecList, ProtSpec.PoiSpec parentPoi) {
		CldSearchSpec.CldSubPois subPois = new CldSearchSpec.CldSubPois();
		if (subPoiSpecList != null) {
			subPois.pois = convertPois2CldInfos(subPoiSpecList.pois,
					parentPoi);
			subPois.sub_types = subPoiSpecList.sub_types;
		}
		return subPois;
	}

	/**
	 * Produces one GeoShape per input shape, in the same order. A null container or shape list
	 * gives an empty GeoShapes.
	 */
	public static GeoShapes convertGeoShapes2CldGeoShapes(
			ProtCommon.GeoShapes mGeoShapes) {
		GeoShapes shapes = new GeoShapes();
		if ((mGeoShapes == null) || (mGeoShapes.shapes == null)) {
			return shapes;
		}

		for (ProtCommon.GeoShape mGeoShape : mGeoShapes.shapes) {
			GeoShape shape = new GeoShape();
			shape.latLngs.addAll(convertGeoShape2LatLngs(mGeoShape));
			shapes.shapes.add(shape);
		}
		return shapes;
	}

	/**
	 * Returns base + n points for n diffs, where each diff is added to the running position.
	 */
	public static List<LatLng> convertGeoShape2LatLngs(ProtCommon.GeoShape mGeoShape) {
		List<LatLng> latlngs = new ArrayList<LatLng>();
		// Mismatched x and y diff arrays return an empty list, not a partial shape.
		if ((mGeoShape == null)
				|| (mGeoShape.x_diff.length != mGeoShape.y_diff.length)) {
			return latlngs;
		}

		LatLng latLngPs = new LatLng();
		LatLng latLngPt = null;
		latLngPs = convertGeoPoint2LatLng(mGeoShape.base);
		latlngs.add(coordinate(new LatLng(latLngPs.latitude,
				latLngPs.longitude)));
		double longPs = latLngPs.longitude;
		double latPs = latLngPs.latitude;
		// 后续各点以相对前一点的差值累加得到
		for (int i = 0; i < mGeoShape.x_diff.length; i++) {
			// Each diff is scaled by 3.6 before it is added. A base longitude of 360.0 with x_diff
			// 10 gives 396.0, and a base latitude of 720.0 with y_diff -5 gives 702.0.
			longPs += mGeoShape.x_diff[i] * 3.6D;
			latPs += mGeoShape.y_diff[i] * 3.6D;
			latLngPt = new LatLng(latPs, longPs);
			latlngs.add(coordinate(latLngPt));
		}
		return latlngs;
	}

	/**
	 * A null point becomes a LatLng left at its default coordinates. This helper does not route
	 * through coordinate.
	 */
	private static LatLng convertGeoPoint2LatLng(ProtCommon.GeoPoint mGeoPoint) {
		LatLng latLng = new LatLng();
		if (mGeoPoint != null) {
			latLng.latitude = (mGeoPoint.y * 3.6D);
			latLng.longitude = (mGeoPoint.x * 3.6D);
		}
		return latLng;
	}

	private static List<LatLng> convertGeoPoints2LatLngs(
			List<ProtCommon.GeoPoint> mGeoPoints) {
		List<LatLng> latlngs = new ArrayList<LatLng>();
		if (mGeoPoints != null) {
			for (ProtCommon.GeoPoint mGeoPoint : mGeoPoints) {
				latlngs.add(convertGeoPoint2LatLng(mGeoPoint));
			}
		}
		return latlngs;
	}

	/**
	 * Filters the sub-POIs of a CldPoiInfo in place and returns that same object. Any other input
	 * returns a new, empty CldPoiInfo.
	 */
	public static CldSearchSpec.CldPoiInfo deleteSubPois(PoiInfo poiInfo) {
		CldSearchSpec.CldPoiInfo cldPoiInfo = new CldSearchSpec.CldPoiInfo();
		if (poiInfo instanceof CldSearchSpec.CldPoiInfo) {
			cldPoiInfo = (CldSearchSpec.CldPoiInfo) poiInfo;
			List<CldSearchSpec.CldPoiInfo> subPois = cldPoiInfo.subPois.pois;
			int[] childTypeCodes = cldPoiInfo.subPois.sub_types;
			if (childTypeCodes != null) {
				int poiSize = subPois.size();
				int typeSize = childTypeCodes.length;
				if (poiSize != 0) {
					// Starts at -1 and is updated only while i is a valid sub_types index.
					// Sub-POIs beyond the end of sub_types therefore reuse the last child code
					// read.
					int childTpyecodeGetEd = -1;
					int typeCodeParent = cldPoiInfo.typeCode;
					CldSearchSpec.CldSubPois newSubPois = new CldSearchSpec.CldSubPois();
					StringBuilder builder = new StringBuilder();

					// 按父POI类型及子类型筛选保留的子POI
					for (int i = 0; i < poiSize; i++) {
						if (typeSize > i) {
							childTpyecodeGetEd = childTypeCodes[i];
						}
						CldSearchSpec.CldPoiInfo cldsubPois = subPois.get(i);
						boolean isUse = true;
						// Under a parent of type 19010000, a sub-POI is kept only when its own
						// type code is 20040100. The child code plays no part in that case.
						if (typeCodeParent == 19010000) {
							if (cldsubPois.typeCode != 20040100)
								isUse = false;
						} else if (childTpyecodeGetEd > 0) {
							if (childTpyecodeGetEd >= 5) {
								isUse = false;
							}
						} else if ((childTpyecodeGetEd != 0)
								|| (cldsubPois.typeCode != 20040100)) {
							isUse = false;
						}

						if (isUse) {
							newSubPois.pois.add(cldsubPois);

							// Child codes of the kept entries are joined with commas and then
							// parsed back. For example, "1," splits to ["1"] and gives sub_types
							// [1], aligned with the kept list.
							builder.append(childTpyecodeGetEd);
							if (i < poiSize - 1) {
								builder.append(",");
							}
						}
					}

					String[] strings = builder.toString().split(",");
					newSubPois.sub_types = new int[strings.length];
					for (int i = 0; i < strings.length; i++) {
						if (!SearchUtils.isNumeric(strings[i])) {
							continue;
						}

						newSubPois.sub_types[i] = Integer.parseInt(strings[i]);
					}

					cldPoiInfo.subPois = newSubPois;
				}
			}
		}
		return cldPoiInfo;
	}

	/**
	 * Converts a whole search response. Null city suggestions, advices and filter menu are
	 * replaced with empty objects, so consumers of the result can read them without null checks.
	 */
	public static CldSearchResult convertSearchResult2CldResult(
			ProtSearch.SearchResult searchResult) {
		CldSearchResult result = new CldSearchResult();
		if (searchResult != null) {
			result.resultType = searchResult.type;
			result.routingResult = convertRouting2CldResult(searchResult.route);
			GeoInfo info = convertGeoItem2Info(searchResult.location);
			if (info != null) {
				if ((info instanceof CldSearchGeo.CldGeoInfo))
					result.geoInfo = ((CldSearchGeo.CldGeoInfo) info);
				else {
					result.geoInfo = new CldSearchGeo.CldGeoInfo(info);
				}
			}

			result.rgeo = convertRGeo2CldRGeo(searchResult.rgeo);
			result.count = searchResult.count;

			result.busLineResult = new CldBuslineResult();
			// The bus-line total is copied from busline_count, separately from the count of
			// converted lines.
			result.busLineResult.totalCount = searchResult.busline_count;
			if (searchResult.buslines != null) {
				for (ProtSpec.BusLineSpec busLineSpec : searchResult.buslines) {
					result.busLineResult.buslines.add(convertBusLineSpec2CldBusLine(busLineSpec));
				}
			}

			if (searchResult.city_suggestion == null) {
				result.city_suggestion = new ArrayList<>();
			} else {
				result.city_suggestion = searchResult.city_suggestion;
			}

			if (searchResult.advices == null) {
				result.advices = new ArrayList<>();
			} else {
				result.advices = searchResult.advices;
			}

			if (searchResult.filter_menu == null)
				result.filter_menu = new ProtSearch.FilterMenu();
			else {
				result.filter_menu = searchResult.filter_menu;
			}
			result.searchInfo = convertSearchInfo2CldSearchInfo(searchResult.info);
			result.search_id = searchResult.search_id;

			if (searchResult.pois != null)
				for (ProtSpec.PoiSpec p : searchResult.pois) {
					// Each non-null POI spec becomes a CldPoiInfo through convertPoi2Info. This
					// includes sub-POI filtering and deep-info cleanup.
					result.pois.add((CldSearchSpec.CldPoiInfo) convertPoi2Info(p));
				}
		}
		return result;
	}

	public static CldProtSearch.CldRoutingResult convertRouting2CldResult(
			ProtSearch.RoutingResult routingResult) {
		CldProtSearch.CldRoutingResult cldRoutingResult = new CldProtSearch.CldRoutingResult();
		if (routingResult != null) {
			// Destination and origin are converted the same way. A null side becomes an empty
			// CldRoutingLocation.
			cldRoutingResult.destination = convertRoutLocaiont2CldRL(routingResult.destination);
			cldRoutingResult.origin = convertRoutLocaiont2CldRL(routingResult.origin);
			cldRoutingResult.type = routingResult.type;
		}
		return cldRoutingResult;
	}

	public static CldProtSearch.CldSearchInfo convertSearchInfo2CldSearchInfo(
			ProtSearch.SearchInfo searchInfo) {
		CldProtSearch.CldSearchInfo cldSearchInfo = new CldProtSearch.CldSearchInfo();
		if (searchInfo != null) {
			// Bound points are scaled by 3.6 through convertGeoPoint2LatLng.
			cldSearchInfo.bounds = convertGeoPoints2LatLngs(searchInfo.bounds);
			cldSearchInfo.keyword_correct = searchInfo.keyword_correct;
			cldSearchInfo.new_city = searchInfo.new_city;
			cldSearchInfo.show_map = searchInfo.show_map;
		}
		return cldSearchInfo;
	}

	public static CldProtSearch.CldRoutingLocation convertRoutLocaiont2CldRL(
			ProtSearch.RoutingLocation routingLocation) {
		CldProtSearch.CldRoutingLocation cldRoutingLocation = new CldProtSearch.CldRoutingLocation();
		if (routingLocation != null) {
			// Geo items and POIs become Cld model lists. The POIs have no parent, so each keeps
			// its own address.
			cldRoutingLocation.geos = convertGeoItems2Infos(routingLocation.geos);
			cldRoutingLocation.my_loc = routingLocation.my_loc;
			cldRoutingLocation.name = routingLocation.name;
			cldRoutingLocation.pois = convertPois2CldInfos(routingLocation.pois, null);
		}
		return cldRoutingLocation;
	}

	/**
	 * Each non-null POI's location is reassigned through coordinate before it is added. Because
	 * coordinate returns its argument, the reassignment leaves the same LatLng object in place.
	 */
	public static PoiResult convertCldSearchResult2PoiResult(
			CldSearchResult searchResult) {
		PoiResult result = new PoiResult();
		if (searchResult != null) {
			result.pageCapacity = searchResult.pageCapacity;
			result.resultType = searchResult.resultType;
			result.totalCount = searchResult.totalCount;
			result.pageNum = searchResult.pageNum;
			if ((searchResult.pois != null) && (searchResult.pois.size() > 0)) {
				for (CldSearchSpec.CldPoiInfo info : searchResult.pois) {
					if (info != null) {
						info.location = coordinate(info.location);
						result.addPoiInfo(info);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Skips null specs and any result that is not a CldPoiInfo. With a parent spec, every entry
	 * takes the parent's address and pcd.
	 */
	private static List<CldSearchSpec.CldPoiInfo> convertPois2CldInfos(
			List<ProtSpec.PoiSpec> list, ProtSpec.PoiSpec parentInfo) {
		List<CldSearchSpec.CldPoiInfo> infos = new ArrayList<CldSearchSpec.CldPoiInfo>();
		if (list != null) {
			for (ProtSpec.PoiSpec p : list) {
				if (p == null) {
					continue;
				}

				PoiInfo info = convertPoi2Info(p, parentInfo);
				if ((info == null)
						|| (!(info instanceof CldSearchSpec.CldPoiInfo)))
					continue;
				infos.add((CldSearchSpec.CldPoiInfo) info);
			}
		}
		return infos;
	}

	public static PoiInfo convertPoi2Info(ProtSpec.PoiSpec poi) {
		return convertPoi2Info(poi, null);
	}

	/**
	 * Builds a CldPoiInfo from a spec. The optional parent supplies address and pcd for sub-POIs.
	 * Afterwards the method filters sub-POIs, fills defaults for deep info and routing points, and
	 * clears deep-info fields that do not apply to the type.
	 */
	public static PoiInfo convertPoi2Info(ProtSpec.PoiSpec poi, ProtSpec.PoiSpec parentSpec) {
		PoiInfo info = new PoiInfo();
		if (poi != null) {
			String addrStr = "";

			ProtCommon.PCD pcd = null;
			if (parentSpec == null) {
				addrStr = poi.address;
				// Without a parent, an empty address is replaced by province, city and district
				// joined together, skipping any null parts.
				if ((TextUtils.isEmpty(addrStr)) && (poi.pcd != null)) {
					if (poi.pcd.province != null) {
						addrStr = addrStr + poi.pcd.province;
					}
					if (poi.pcd.city != null) {
						addrStr = addrStr + poi.pcd.city;
					}
					if (poi.pcd.district != null) {
						addrStr = addrStr + poi.pcd.district;
					}
				}
				pcd = poi.pcd;
			} else {
				addrStr = parentSpec.address;
				pcd = parentSpec.pcd;
			}
			if (pcd != null) {
				String adcode = String.valueOf(pcd.adcode);
				// Codes that are five digits long or start with "85" set city from province,
				// falling back to pcd.city. Province is left unset. Any other code fills both city
				// and province.
				if ((adcode.length() == 5) || (adcode.indexOf("85") == 0)) {
					info.city = pcd.province;
					if (TextUtils.isEmpty(info.city))
						info.city = pcd.city;
				} else {
					info.city = pcd.city;
					info.province = pcd.province;
				}

			}

			info.address = addrStr;
			info.name = poi.name;
			if (poi.xy != null) {
				info.location.longitude = (poi.xy.x * 3.6D);
				info.location.latitude = (poi.xy.y * 3.6D);
				info.location = coordinate(info.location);
			}
			if ((poi.tel_num != null) && (poi.tel_num.size() > 0)) {
				info.phoneNum = poi.tel_num.get(0);
			}

			info.typeCode = poi.type_code;
			info.uid = poi.id;

			CldSearchSpec.CldPoiInfo cldPoiInfo = new CldSearchSpec.CldPoiInfo(info);
			cldPoiInfo.pcd = pcd;
			cldPoiInfo.telNum = poi.tel_num;
			cldPoiInfo.typeName = poi.type_name;
			cldPoiInfo.roadId = poi.road_id;
			cldPoiInfo.distance = poi.distance;
			cldPoiInfo.preferred = poi.preferred;
			cldPoiInfo.shapes = convertGeoShapes2CldGeoShapes(poi.shapes);
			cldPoiInfo.subPois = convertSubPois2CldSubPois(poi.sub_pois,
					poi);
			// Runs after subPois is set, because it filters that list. It modifies cldPoiInfo in
			// place.
			deleteSubPois(cldPoiInfo);
			if (poi.deep_info == null)
				cldPoiInfo.deepInfo = new ProtSpec.DeepInfo();
			else {
				cldPoiInfo.deepInfo = poi.deep_info;
			}
			cldPoiInfo.routingLatLngs = convertGeoPoints2LatLngs(poi.routing_points);
			// deepInfo is always non-null at this point, having just been set from the spec or to
			// a new DeepInfo.
			if (cldPoiInfo.deepInfo != null) {
				String typeCodeStr = cldPoiInfo.typeCode + "";
				// A POI that is neither a hotel type nor a type whose code starts with "11" loses
				// its group-buy flag and activity.
				if ((!(CldEPoiDeepType.isHotelType(cldPoiInfo)))
						&& (!(typeCodeStr.startsWith("11")))) {
					CldLog.d("search", "not food hotel clear Group!");
					cldPoiInfo.deepInfo.has_group_buy = false;
					cldPoiInfo.deepInfo.activity = "";
				}

				if (CldEPoiDeepType.isNeedClean(cldPoiInfo)) {
					CldLog.d("search", "not konwn type clear price!");
					cldPoiInfo.deepInfo.price = "";
				}

				// Runs after the step above, so a cleared group-buy flag also guarantees an empty
				// activity.
				if (!(cldPoiInfo.deepInfo.has_group_buy)) {
					CldLog.d("search", "not has Group clean Activity!");
					cldPoiInfo.deepInfo.activity = "";
				}

			}

			// With no routing points, the POI's own location, as the same object, becomes the
			// single routing point.
			if (cldPoiInfo.routingLatLngs.size() == 0) {
				cldPoiInfo.routingLatLngs.add(cldPoiInfo.location);
			}
			cldPoiInfo.deepDetail = poi.deep_detail;
			info = cldPoiInfo;
		}
		return info;
	}

	/**
	 * Keeps one entry per input node. A null node becomes an empty CldGeoNode, so positions still
	 * line up.
	 */
	private static List<CldSearchGeo.CldGeoNode> convertGeoNodes2CldNodes(
			List<ProtGeo.GeoNode> geoNodes) {
		List<CldSearchGeo.CldGeoNode> nodes = new ArrayList<CldSearchGeo.CldGeoNode>();
		if (geoNodes != null) {
			for (ProtGeo.GeoNode geoNode : geoNodes) {
				nodes.add(convertGeoNode2CldNode(geoNode));
			}
		}
		return nodes;
	}

	private static CldSearchGeo.CldGeoNode convertGeoNode2CldNode(ProtGeo.GeoNode geoNode) {
		CldSearchGeo.CldGeoNode cldGeoNode = new CldSearchGeo.CldGeoNode();
		if (geoNode != null) {
			cldGeoNode.level = geoNode.level;
			cldGeoNode.name = geoNode.name;
			cldGeoNode.xy = convertGeoPoint2LatLng(geoNode.xy);
		}
		return cldGeoNode;
	}

	/**
	 * Converts a bus-line spec into a CldBusLine. Each platform is placed both in
	 * platforms.platforms and, through addBusStation, in the line's station list.
	 */
	public static CldSearchSpec.CldBusLine convertBusLineSpec2CldBusLine(
			ProtSpec.BusLineSpec busLinInfo) {
		CldSearchSpec.CldBusLine busline = new CldSearchSpec.CldBusLine();
		if (busLinInfo != null) {
			ProtSpec.BusPlatforms mBusBuilder = busLinInfo.platforms;
			busline.type = busLinInfo.type;
			if ((mBusBuilder != null) && (mBusBuilder.platforms != null)) {
				int size = mBusBuilder.platforms.size();
				for (int i = 0; i < size; i++) {
					CldSearchSpec.CldBusStation busStation = new CldSearchSpec.CldBusStation();
					ProtSpec.BusPlatformSpec info = mBusBuilder.platforms.get(i);
					// Platform xy is read without a null check and is scaled by 3.6.
					busStation.location.latitude = (info.xy.y * 3.6D);
					busStation.location.longitude = (info.xy.x * 3.6D);
					busStation.location = coordinate(busStation.location);
					busStation.id = info.id;
					busStation.name = info.name;
					busStation.address = info.address;
					try {
						// The station type is parsed from the line's type string. A non-numeric or
						// null type prints the exception and leaves the station type at its
						// default.
						busStation.type = Integer.parseInt(busline.type);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					if (!(TextUtils.isEmpty(info.address))) {
						String[] lineNames = info.address.split(";");
						if (lineNames != null) {
							for (String lineName : lineNames) {
								PassStationLine passStationLine = new PassStationLine();
								passStationLine.name = lineName;
								busStation.passStationLines.add(passStationLine);
							}
						}
					}

					busStation.subways = info.subways;
					busline.platforms.platforms.add(busStation);
					busline.addBusStation(busStation);
				}
			}

			// Start and end times are formatted by SearchUtils.formTime. convertBusLineSpec2Info
			// instead parses them into Dates.
			busline.startTime = SearchUtils.formTime(busLinInfo.start_time);
			busline.endTime = SearchUtils.formTime(busLinInfo.end_time);
			busline.setWayPoints(convertGeoShape2LatLngs(busLinInfo.shape));

			if (busLinInfo.city != null) {
				String adcode = String.valueOf(busLinInfo.city.adcode);
				// Uses the same adcode rule as convertPoi2Info, but with no fallback to city when
				// province is empty.
				if ((adcode.length() == 5) || (adcode.indexOf("85") == 0))
					busline.city = busLinInfo.city.province;
				else {
					busline.city = busLinInfo.city.city;
				}
			}

			busline.name = busLinInfo.name;
			// Length is overwritten only by a non-empty value.
			if (!(TextUtils.isEmpty(busLinInfo.length)))
				busline.length = busLinInfo.length;
			busline.type = busLinInfo.type;
			busline.id = busLinInfo.id;
		}

		return busline;
	}

	/**
	 * Produces one Busline per spec, in order. A null spec becomes an empty Busline.
	 */
	public static List<Busline> convertBusLineSpec2Info(
			List<ProtSpec.BusLineSpec> busInfolist) {
		List<Busline> buslines = new ArrayList<Busline>();
		if (busInfolist != null) {
			int buslinsize = busInfolist.size();
			for (int i = 0; i < buslinsize; i++) {
				ProtSpec.BusLineSpec info = busInfolist.get(i);
				buslines.add(convertBusLineSpec2Info(info));
			}
		}
		return buslines;
	}

	/**
	 * Mirrors convertBusLineSpec2CldBusLine, but builds plain BusStation and Busline objects and
	 * turns the times into Dates.
	 */
	public static Busline convertBusLineSpec2Info(
			ProtSpec.BusLineSpec busLinInfo) {
		Busline busline = new Busline();
		if (busLinInfo != null) {
			ProtSpec.BusPlatforms mBusBuilder = busLinInfo.platforms;
			busline.type = busLinInfo.type;
			if ((mBusBuilder != null) && (mBusBuilder.platforms != null)) {
				int size = mBusBuilder.platforms.size();
				for (int i = 0; i < size; i++) {
					BusStation busStation = new BusStation();
					ProtSpec.BusPlatformSpec info = mBusBuilder.platforms.get(i);
					busStation.location.latitude = (info.xy.y * 3.6D);
					busStation.location.longitude = (info.xy.x * 3.6D);
					busStation.location = coordinate(busStation.location);
					busStation.id = info.id;
					busStation.name = info.name;
					busStation.address = info.address;
					try {
						busStation.type = Integer.parseInt(busline.type);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					if (!(TextUtils.isEmpty(info.address))) {
						String[] lineNames = info.address.split(";");
						if (lineNames != null) {
							for (String lineName : lineNames) {
								PassStationLine passStationLine = new PassStationLine();
								passStationLine.name = lineName;
								busStation.passStationLines.add(passStationLine);
							}
						}

					}
					busline.addBusStation(busStation);
				}
			}
			// A numeric time string such as "390" sets 6:30 on today's date. An empty or
			// non-numeric string leaves the current time.
			busline.startTime = new Date();
			if ((!(TextUtils.isEmpty(busLinInfo.start_time)))
					&& (SearchUtils.isNumeric(busLinInfo.start_time))) {
				int i = Integer.parseInt(busLinInfo.start_time);
				busline.startTime.setHours(i / 60);
				busline.startTime.setMinutes(i % 60);
			}

			busline.endTime = new Date();
			if ((!(TextUtils.isEmpty(busLinInfo.end_time)))
					&& (SearchUtils.isNumeric(busLinInfo.end_time))) {
				int i = Integer.parseInt(busLinInfo.end_time);
				busline.endTime.setHours(i / 60);
				busline.endTime.setMinutes(i % 60);
			}

			// Way points come from the shape through the cumulative-diff decoding in
			// convertGeoShape2LatLngs.
			busline.setWayPoints(convertGeoShape2LatLngs(busLinInfo.shape));

			if (busLinInfo.city != null) {
				String adcode = String.valueOf(busLinInfo.city.adcode);
				if ((adcode.length() == 5) || (adcode.indexOf("85") == 0))
					busline.city = busLinInfo.city.province;
				else {
					busline.city = busLinInfo.city.city;
				}
			}

			busline.name = busLinInfo.name;
			if (!(TextUtils.isEmpty(busLinInfo.length)))
				busline.length = busLinInfo.length;
			busline.type = busLinInfo.type;
			busline.id = busLinInfo.id;
		}

		return busline;
	}

	/**
	 * Always returns a new LatLng. A null input gives a default LatLng.
	 */
	public static LatLng convertLatLngInput(LatLng input) {
		LatLng location = new LatLng();
		if (input != null) {
			// 坐标落在国内经纬度范围内时按度数换算，否则原样保留
			if ((input.latitude > 0.8293D) && (input.latitude < 56.827099999999999D)
					&& (input.longitude > 71.004D) && (input.longitude < 138.8347D)) {
				// The bounds are strict, so a value exactly on a limit is copied unchanged.
				// Latitude 39.9 with longitude 116.4 becomes 143,640,000 and 419,040,000.
				location.latitude = (input.latitude * 3.6E06D);
				location.longitude = (input.longitude * 3.6E06D);
			} else {
				location.latitude = input.latitude;
				location.longitude = input.longitude;
			}
		} else {
			location = new LatLng();
		}
		return location;
	}

}
