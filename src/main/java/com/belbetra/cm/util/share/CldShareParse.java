/*
 * Turns the text the app is started or shared with (geo: URIs, route and site links, QR payloads,
 * JSON after param= and enterprise invitations) into position beans, route arrays, a StdCall or
 * string maps, converting coordinates into CLD values through CldCoordUtil or the native WGS84
 * converter. getShareType only classifies a string into a numeric code; for a geo: string with q=
 * it also calls parseSpecialGeoData, which may replace the app intent data, in one case only after
 * an asynchronous geocoding reply that then dispatches the intent itself. Position beans carry a
 * type code that Postion2Point uses to pick the conversion: 0 WGS84, 1 gcjToCLD, 2 baiduToCLD, 3
 * raw CLD and 4 kCode. Enterprise fields live in static state, so getEnterpriseHTTPLocation
 * reports what earlier parseEnterpriseHTTPLocation calls stored. Values are cut out with indexOf
 * and substring, so key order and the '&' after each value matter.
 */
package com.belbetra.cm.util.share;

import android.text.TextUtils;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.StdCall;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.google.gson.Gson;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.GeoInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldGeoCodeOption;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPLocAPI.HPLocGpsData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class CldShareParse {
	
	/**
	 * All five enterprise values are static and written only by parseEnterpriseHTTPLocation. They
	 * are replaced only when a later parse finds the same key, so getEnterpriseHTTPLocation can
	 * return values taken from an earlier link.
	 */
	private static String mobileNumber = null; // 联系人电话
	private static String code = null; // 验证码
	private static String companyName = null;
	private static String motorcadeName = null;
	private static String lockId = null;

	/////用于处理url解析结果
	public static class StdCallParam {
		/**
		 * Filled and read by parseHYLocation through StdCall.param. The string fields hold the raw
		 * JSON text and the numeric fields are derived from them afterwards. After conversion,
		 * endlat and startlat hold the CLD point's y and endlon and startlon its x, not degrees.
		 */
		private String etlat;
		private String etlon;
		public String etname;
		public double endlat;
		public double endlon;
		private String stlat;
		private String stlon; 
		public String stname;
		public double startlat;
		public double startlon;
		public String no;
		private String weight;
		private String height;
		private String length;
		private String width;

		/**
		 * Vehicle dimensions parsed from weight, height, length and width; an empty source string
		 * gives 0.
		 */
		public float s_weight;
		public float s_height;
		public float s_length;
		public float s_width;
	}


    //判断启动的场景
    public static int getStartType(String intentData) {
		// Reads only the single character after the first "logo=", so "logo=3,c=2" gives 3 and
		// "logo=12" gives 1. The result is 0 when the text is null or lacks the key.
		int type = 0;
		if (intentData != null && intentData.contains("logo=")) {
			String strTmp = intentData.substring(intentData.indexOf("logo=") + 5).trim().substring(0, 1);
			if (strTmp.contains(",")) {
				strTmp = strTmp.substring(0, strTmp.indexOf(",")).trim();
			}
			type = CldNumber.parseInt(strTmp);
		}
		return type;
    }
    
  //判断启动时请求的引导类型
    public static int getPlanType(String intentData) {
		// The value runs from the first "c=" to the next '&', so "c=2&x=1" gives 2. A missing key,
		// or a parsed result of 0, falls back to 1.
		int type = 1;//如果类型不是算路，根据默认算路处理。otherwise没有类型，则算路；
		if (intentData != null && intentData.contains("c=")) {
			String strTmp = intentData.substring(intentData.indexOf("c=") + 2).trim();
			if (strTmp.contains("&")) {
				strTmp = strTmp.substring(0, strTmp.indexOf("&")).trim();
			}
			type = CldNumber.parseInt(strTmp);
			if (0 == type) {
				type = 1;
			}
		}
		return type;
    }
    
	//坐标转换
	public static long[] covertWGS84(double lat, double lon, double having) {

		// Degrees are scaled to thousandths of an arc-second before the native conversion.
		// Longitude 116.5 becomes 116.5 × 3600 × 1000 = 419,400,000, which still fits an int
		// because 180° gives 648,000,000; fractions below one unit are truncated.
		long[] cld_xyz = new long[3];
		HPLocGpsData gpsData = new HPLocGpsData();
		double dOriX = lon ;
		double dOriY = lat ;
		double having_int = 0;
		// Negative heights are clamped to 0, and the height is then truncated to a whole int.
		if(having > 0){
			having_int = having;
		}
		int nOriX = (int)(3600.0 * dOriX * 1000);  
		
		int nOriY =  (int)(3600.0 * dOriY * 1000);
		int nOriZ = (int) having_int;

		// The current and Origin fields get the same input, and the converted result is read back
		// from X, Y and Z of this same object after the call.
		gpsData.X = nOriX;
		gpsData.Y = nOriY;
		gpsData.Z = nOriZ;
		gpsData.OriginX = nOriX;
		gpsData.OriginY = nOriY;
		gpsData.OriginZ = nOriZ;
		CldNvBaseEnv.getHpSysEnv().getCommonAPI().convertWGS84Coords(gpsData);

		cld_xyz[0] = gpsData.X;
		cld_xyz[1] = gpsData.Y;
		cld_xyz[2] = gpsData.Z;


		return cld_xyz;
	}
    
    /**
     * Classifies by substring tests tried in order, and the first hit decides. A geo: string
     * without q= gives 1 and f=je gives 22. Site-link forms give 2, 3, 4, 12, 5 and 13, QR gives
     * 6, then 8, 9, 10 and 11, and navione: gives 20 only when the project type is 2. Anything
     * else gives 0. The input must not be null because it is trimmed first.
     */
    public static int getShareType(String data){
    	int type = 2;
    	String datatemp = data.trim();
    	// A geo: string with q= is handed, untrimmed, to parseSpecialGeoData, whose 0, 1 or 7
    	// becomes the result and which may also replace the app intent data.
    	if (datatemp.startsWith("geo:")) {//地理位置分享
    		if (datatemp.contains("q=")) {
    			type = parseSpecialGeoData(data);
			}else {
				type = 1;
			}
    	} else if (datatemp.contains("f=je")) {//企业信息分享
    		type = 22;
		}
         else if(datatemp.contains("www.kldlk.com/")
        		 && (datatemp.contains("?f=k") || datatemp.contains("?k="))){
        	 type = 2;
         }else if(datatemp.contains("www.kldlk.com/?f=v")
            		|| datatemp.contains("careland.com.cn/zbyz.php?s=")){
            	type = 3;
         }else if(datatemp.contains("www.kldlk.com/?f=s")){
            	type = 4;
         }else if (datatemp.contains("www.kldlk.com/?f=web")
            		|| datatemp.contains("cldh5")) {
            	type = 12;
         }else if (datatemp.contains("www.kldlk.com/")
                    && datatemp.contains("?f=d")) {
            	// "?f=td" does not contain "?f=d", so these two link forms are told apart despite
            	// the similar keys.
            	type = 5;
         }else if (datatemp.contains("www.kldlk.com/")
                    && datatemp.contains("?f=td")) {
                type = 13;
         }else if(datatemp.contains("cldqr://")
                || datatemp.contains("f=cldqr") ){
             type = 6;
         }else if (datatemp.contains("www.subway.com")) {
            	type = 8;
			}else if (datatemp.contains("test.careland.com.cn/ksu")) {
	     		type = 9;
	     	}else if (datatemp.contains("kditu.cn")) {
	     		type = 10;
	     	}else if (datatemp.contains("carelandbt")) {// 蓝牙
	     		type = 11;
	     	}else if (datatemp.contains("navione:")
	     			&& CldNvBaseEnv.getProjectType() == 2) {
				type = 20;
			}else {
				type = 0;
			}
    	 
    	return type;
    }
    
    /**
     * The bean's type picks the conversion. Type 0 passes Y as latitude, X as longitude and Z to
     * the WGS84 converter. Type 1 treats X and Y as GCJ longitude and latitude. Type 2 passes Y
     * then X to baiduToCLD. Type 3 takes X and Y as CLD values truncated to long, and type 4
     * resolves the kCode. Any other type, or a null bean, gives null.
     */
    public static HPWPoint Postion2Point(CldPositionBean bean){
    	if (null == bean) {
    		return null;
		}
    	HPWPoint point = null;
    	CldNvBaseEnv.getHpSysEnv();
		switch(bean.getType()){
		case 0:
			point = new HPWPoint();
			point = CldCoordUtil.wgs84ToCLD(bean.getY(), bean.getX(), bean.getZ());
            break;
		case 1:
			LatLng gcjPoint = new LatLng();
			gcjPoint.longitude = bean.getX();
			gcjPoint.latitude = bean.getY();
			point = CldCoordUtil.gcjToCLD(gcjPoint);
			break;
		case 2:
			point = CldCoordUtil.baiduToCLD(bean.getY(), bean.getX());
			break;
		case 3:
			point = new HPWPoint();
			point.x = (long)bean.getX();
			point.y = (long)bean.getY();
			break;
		case 4:
			point = CldCoordUtil.kcodeToCLD(bean.getkCode()) ;
			break;
		}
    	
    	return point;
    }
    
    
    /**
     * Expects k=<kCode>[&z=<int>&][n=<name>]. For "k=AB12&z=5&n=Home%20A" it yields kCode "AB12",
     * Z 5, name "Home A" and type 4. It returns null when there is no k=.
     */
    public static CldPositionBean parseCldLocationShare(String data) {
        int posstart = 0;
        String cldLocationShare = data.trim();
        posstart = cldLocationShare.indexOf("k=", posstart);
        if (-1 == posstart) {
            return null;
        }
        CldPositionBean pos = new CldPositionBean();
        posstart += 2;
        int posend = cldLocationShare.indexOf("&", posstart);
        if (-1 != posend) {
            pos.setkCode(cldLocationShare.substring(posstart, posend));
        } else {
            pos.setkCode(cldLocationShare.substring(posstart));
        }
        pos.setType(4);
        // Each later search starts at the '&' that ended the previous value. When that index is
        // -1, indexOf treats the negative start as 0 and searches the whole string.
        posstart = cldLocationShare.indexOf("z=", posend);
        if (-1 != posstart) {
            posstart += 2;
            posend = cldLocationShare.indexOf("&", posstart);

            // Z is set only when another '&' follows its value, so a z= that ends the text is
            // ignored.
            if(-1 != posend && posstart < posend){
	            pos.setZ(CldNumber.parseInt(cldLocationShare.substring(posstart, posend)));
            }
        }
        posstart = cldLocationShare.indexOf("n=", posend);
        if (-1 != posstart) {
            posstart += 2;
            // The name runs to the end of the text, so n= has to be the last key.
            posend = cldLocationShare.length();
            if (posstart < posend) {
            	 pos.setName(getUrlDecodeString(cldLocationShare.substring(posstart, posend)));
			}
        }
        return pos;
    }
    
    /**
     * Gson reads the JSON after "param=" into a StdCall, and the numbers are derived from it. End
     * coordinates are required, so a missing or bad value throws and the whole result becomes
     * null. Start coordinates are optional and default to 0. Both are converted from GCJ to CLD.
     */
    public static StdCall parseHYLocation(String data){
    	if (CldRouteUtil.isEmpty(data)) {
			return null;
		}
    	String param = data.substring(data.indexOf("param=")+6);
    	StdCall mStdCall = null;
    	try {
			Gson mGson = new Gson();
			mStdCall = new StdCall();
			mStdCall = mGson.fromJson(param, StdCall.class);
			if (mStdCall == null) {
				return null;
			}
			// Latitude and longitude go in, y and x come out: after gcjToCLD the lat fields hold
			// the CLD y and the lon fields hold x.
			mStdCall.param.endlat=Double.parseDouble(mStdCall.param.etlat);
			mStdCall.param.endlon=Double.parseDouble(mStdCall.param.etlon);
			LatLng gcjPointEnd = new LatLng();
			gcjPointEnd.latitude = mStdCall.param.endlat;
			gcjPointEnd.longitude = mStdCall.param.endlon;
			HPWPoint mEnded = CldCoordUtil.gcjToCLD(gcjPointEnd);
			
			mStdCall.param.endlat = mEnded.y;
			mStdCall.param.endlon = mEnded.x;
			if (!CldRouteUtil.isEmpty(mStdCall.param.etname)) {
				// Names use URLDecoder's single-argument overload, which decodes with the platform
				// default charset.
				mStdCall.param.etname = URLDecoder.decode(mStdCall.param.etname);
			}
			if (!CldRouteUtil.isEmpty(mStdCall.param.stname)) {
				mStdCall.param.stname = URLDecoder.decode(mStdCall.param.stname);
			}
			// Both start values must be present; otherwise the start stays at 0,0.
			if (!CldRouteUtil.isEmpty(mStdCall.param.stlat)
					&& !CldRouteUtil.isEmpty(mStdCall.param.stlon) ) {
				mStdCall.param.startlat = Double
						.parseDouble(mStdCall.param.stlat);
				mStdCall.param.startlon = Double
						.parseDouble(mStdCall.param.stlon);
				LatLng gcjPoint = new LatLng();
				gcjPoint.latitude = mStdCall.param.startlat;
				gcjPoint.longitude = mStdCall.param.startlon;
				HPWPoint mStarted = CldCoordUtil.gcjToCLD(gcjPoint);
				mStdCall.param.startlat = mStarted.y;
				mStdCall.param.startlon = mStarted.x;

			} else {
				mStdCall.param.startlat = 0;
				mStdCall.param.startlon = 0;
			}
			
			// Each dimension is 0 when empty. Width goes through CldNumber.parseFloat, while the
			// other three use Float.parseFloat, whose NumberFormatException on bad text lands in
			// the catch below and makes the result null.
			if (CldRouteUtil.isEmpty(mStdCall.param.height)) {
				mStdCall.param.s_height = 0;
			}else {
				mStdCall.param.s_height = Float.parseFloat(mStdCall.param.height);
			}
			if (CldRouteUtil.isEmpty(mStdCall.param.length)) {
				mStdCall.param.s_length = 0;
			}else {
				mStdCall.param.s_length = Float.parseFloat(mStdCall.param.length);
			}
			if (CldRouteUtil.isEmpty(mStdCall.param.weight)) {
				mStdCall.param.s_weight = 0;
			}else {
				mStdCall.param.s_weight = Float.parseFloat(mStdCall.param.weight);
			}
			if (CldRouteUtil.isEmpty(mStdCall.param.width)) {
				mStdCall.param.s_width = 0;
			}else {
				mStdCall.param.s_width = CldNumber.parseFloat(mStdCall.param.width);
			}
			
		} catch (Exception e) {
			mStdCall = null;
		}
    	
    	return mStdCall;
    }
    


    
    /**
     * Parses geo:a,b[,name][?options]; only strings that start with geo: and contain a comma are
     * accepted. For example, "geo:39.9,116.4?z=12,type=wgs84" gives X 116.4, Y 39.9, Z 12, type 0,
     * logo 0 and plan type 1.
     */
    public static CldPositionBean parseGEOLocation(String data){
    	String geo = data.trim();
    	CldPositionBean pos = null;
    	String strTmp = null;
        if(geo == null || ! geo.startsWith("geo:") || !geo.contains(",")){
    		return null;
    	}
    	try {
    		pos = new CldPositionBean();
        	if (geo.contains("?")) {
    			strTmp = geo.substring(geo.indexOf(':')+1, geo.indexOf('?'));
    		}else {
    			strTmp = geo.substring(geo.indexOf(':')+1, geo.length());
    		}
            String[] latAndLng = strTmp.split(",");
            
            // The kcode and raw-CLD type tests look at the whole string. kcode reads a kCode and
            // an optional name, the raw-CLD type keeps the order x,y, and anything else reads
            // latitude first and so stores X=b, Y=a.
            if (geo.contains("type=kcode")) {
				pos.setkCode(latAndLng[0].trim());
            	pos.setType(4);
            	if (latAndLng.length > 1 && latAndLng[1] != null) {
					pos.setName(getUrlDecodeString(latAndLng[1].trim()));
				}
			}else {
				if (geo.contains("type=careland")) {
					pos.setX(CldNumber.parseDouble(latAndLng[0].trim()));
	            	pos.setY(CldNumber.parseDouble(latAndLng[1].trim()));
				}else {
					pos.setX(CldNumber.parseDouble(latAndLng[1].trim()));
	            	pos.setY(CldNumber.parseDouble(latAndLng[0].trim()));
				}
            	
            	if (latAndLng.length > 2) {
					pos.setName(getUrlDecodeString(latAndLng[2].trim()));
				}
			}
        	
            if (geo.contains("z=")) {
            	// geo is cut to the text after z=, so the type=, logo= and c= lookups below only
            	// see keys that follow z=.
            	geo = geo.substring(geo.indexOf("z=")+2).trim();
            	if (geo.contains(",")) {
            		pos.setZ(CldNumber.parseInt(geo.substring(0,geo.indexOf(",")).trim()));
				}else {
					pos.setZ(CldNumber.parseInt(geo));
				}
            	
			}
            if (geo.contains("type=")) {
            	// Options here are separated by commas, not '&'. For a type value not listed
            	// below, setType is not called, so the bean keeps any type set earlier.
            	strTmp = geo.substring(geo.indexOf("type=")+5).trim();
            	if (strTmp.contains(",")) {
            		strTmp = strTmp.substring(0, strTmp.indexOf(",")).trim();
				}
            	if (strTmp.equalsIgnoreCase("wgs84")) {
            		pos.setType(0);// 普通GPS点,需要映射
				}else if (strTmp.equalsIgnoreCase("baidu")) {
					pos.setType(2);
				}else if (strTmp.equalsIgnoreCase("careland")) {
					pos.setType(3);
				}
			}
            
            pos.setLogo(getStartType(geo));
            pos.setC(getPlanType(geo));

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, for example from a missing second coordinate as in "geo:5,?", makes
			// the result null.
			pos = null;
		}

    	
        return pos;
    }

    
    /**
     * Reads a route link that starts with http: or navione: and contains saddr=, an optional p=
     * and a required daddr=. It returns [source, destination, pass], where source and pass may be
     * null, and any exception returns null. For example,
     * "navione:?saddr=39.9,116.4&daddr=31.2,121.5&type=wgs84" gives type 0, source Y 39.9 X 116.4,
     * destination Y 31.2 X 121.5 and no pass point.
     */
    public static CldPositionBean[] parseHTTPLocation(String data){
    	 String strRoute = data.trim();
         CldPositionBean[] location = null;

         if ((!strRoute.startsWith("http:") && !(strRoute.startsWith("navione:")) ) 
        		 || !strRoute.contains("daddr=")) {
				return null;//判断是否是路径分享
		}
            CldPositionBean srcPos = null;
            CldPositionBean passPos = null;
            CldPositionBean desPos = null;
             
            // The type defaults to 1 (gcjToCLD in Postion2Point). Otherwise it takes the first of
            // wgs84, google, baidu, careland and kcode, in that order, whose type= appears
            // anywhere in the string.
            int type = 1;
            if (strRoute.contains("type=wgs84")) {
				type = 0;
			}else if (strRoute.contains("type=google")) {
				type = 1;
			}else if (strRoute.contains("type=baidu")) {
				type = 2;
			}else if (strRoute.contains("type=careland")) {
				type = 3;
			}else if (strRoute.contains("type=kcode")) {
				type = 4;
			}
              
         
            try {                  	
             	
            	String strTmp = null;

             	int posstart = 0,posend = 0;
             	if (strRoute.contains("saddr=")) {///确定起点
             		srcPos = new CldPositionBean();
	            	// strRoute is cut forward as parsing proceeds, so p= and daddr= are only found
	            	// after the start value.
	            	strRoute = strRoute.substring(strRoute.indexOf("saddr=")+6);
	            	if(type == 4){
	            		// Every value is read up to the next '&'. Without one, substring gets -1
	            		// and throws, which ends in a null result.
	            		strTmp = strRoute.substring(0,strRoute.indexOf('&')).trim();
	            		srcPos.setkCode(strTmp);
	            		srcPos.setType(type);
	            		
	            		if(strRoute.contains("sn=")){
	            			posstart = 0;
                     		posstart = strRoute.indexOf("sn=",posstart);
                             if(posstart != -1){
                             	posstart += 3;
                             	posend = strRoute.indexOf("&", posstart);
                             	if(-1 != posend){
                             		if (posstart != posend) {
                         				srcPos.setName(getUrlDecodeString(strRoute.substring(posstart, posend)));
                         			}
                             		
                             	}
                             }
	            		}

	            	}else {
	            		srcPos.setY(CldNumber.parseDouble(strRoute.substring(0, strRoute.indexOf(',')).trim()));
		                strRoute = strRoute.substring(strRoute.indexOf(',') + 1);
		                srcPos.setX(CldNumber.parseDouble(strRoute.substring(0, strRoute.indexOf('&')).trim()));
		                srcPos.setType(type);
		                // Start points not of type 3 that fall outside longitude 70–140 or
		                // latitude 5–75 are reset to 0,0; the destination gets no such check.
		                if (type != 3
		                		&& (srcPos.getX() < 70 || srcPos.getX() >140
		                		|| srcPos.getY() < 5 || srcPos.getY() >75)) { // 目前是针对高德路线，自有坐标的数据不进行坐标的判别
		            		srcPos.setX(0);
		            		srcPos.setY(0);
		            	}
					}
	            }
             	
             	
             	 // 过路点
                 if(strRoute.contains("p=")){
                	 posstart = 0;
                	 posstart = strRoute.indexOf("p=",posstart);
                     if(posstart != -1){
                     	posstart += 2;
                     	posend = strRoute.indexOf("&", posstart);
                     	if(-1 != posend){
                     		if(posstart != posend){
                     			passPos = new CldPositionBean();
                         		if(type == 4){//只支持KCODE
                             		
                             		// Only the first of the ';'-separated pass points is kept.
                             		strTmp = strRoute.substring(posstart,posend);
                             		if (strTmp.contains(";")) {
                                 		strTmp = strTmp.substring(0,strTmp.indexOf(';'));
        							}
                             		passPos.setkCode(strTmp);
                         			passPos.setType(type);
                             	}else {
                        		 	strTmp = strRoute.substring(posstart,posend);
                        		 	if (strTmp.contains(";")) {
                             			strTmp = strTmp.substring(0,strTmp.indexOf(';'));
            						}
                        		 	String strPass = strTmp.substring(0, strTmp.indexOf(',')).trim();
                        		 	passPos.setY(CldNumber.parseDouble(strPass));
                        		 	passPos.setX(CldNumber.parseDouble(strTmp.substring(strTmp.indexOf(',')+1, strTmp.length()).trim()));
            					}
                     		}                     		
                     	}
                     }           	                  	                               	
                 }
             	
             	
             	strRoute = strRoute.substring(strRoute.indexOf("daddr=")+6);                 	
            	desPos = new CldPositionBean();
            	desPos.setType(type);
            	if(type == 4){
            		strTmp = strRoute.substring(0,strRoute.indexOf('&')).trim();
            		desPos.setkCode(strTmp);
            		desPos.setType(type);
            		
            		// For kCode routes, the destination name comes from dn=, or else from the
            		// first n= after daddr=.
            		if(strRoute.contains("dn=")){
            			posstart = 0;
	            		posstart = strRoute.indexOf("dn=",posstart);
	                    if(posstart != -1){
	                    	posstart += 3;
	                    	posend = strRoute.indexOf("&", posstart);
	                    	if(-1 != posend){
	                    		if(posstart != posend){
	                    			
	                        		desPos.setName(getUrlDecodeString(strRoute.substring(posstart, posend)));
	                    		}                    		
	                    	}
	                    }
	                    
            		}else {
            			posstart = 0;
            			posstart = strRoute.indexOf("n=",posstart);
	                    if(posstart != -1){
	                    	posstart += 2;
	                    	posend = strRoute.indexOf("&", posstart);
	                    	if(-1 != posend){
	                    		if(posstart != posend){
	                    			
	                        		desPos.setName(getUrlDecodeString(strRoute.substring(posstart, posend)));
	                    		}                    		
	                    	}
	                    }
					}
            		
            	}else {
            		desPos.setY(CldNumber.parseDouble(strRoute.substring(0, strRoute.indexOf(',')).trim()));
                    strRoute = strRoute.substring(strRoute.indexOf(',') + 1);
                    desPos.setX(CldNumber.parseDouble(strRoute.substring(0, strRoute.indexOf('&')).trim()));
				}
            	
            	// For type 3 the first number is X, so the Y-first reads above are swapped back
            	// for every point. For coordinate routes, only this branch reads a destination
            	// name.
            	if (type == 3 ) { // 自有坐标数据x,y互换
            		if (srcPos != null) {
            			double dTmp = srcPos.getX();
            			srcPos.setX(srcPos.getY());
            			srcPos.setY(dTmp);
					}
            		if (passPos != null) {
            			double dTmp = passPos.getX();
            			passPos.setX(passPos.getY());
            			passPos.setY(dTmp);
					}
            		double dTmp = desPos.getX();
            		desPos.setX(desPos.getY());
            		desPos.setY(dTmp);
            		
            		posstart = 0;
            		posstart = strRoute.indexOf("n=",posstart);
                    if(posstart != -1){
                    	posstart += 2;
                    	posend = strRoute.indexOf("&", posstart);
                    	if(-1 != posend){
                    		if(posstart != posend){
                        		desPos.setName(getUrlDecodeString(strRoute.substring(posstart, posend)));
                    		}                    		
                    	}
                    }
				}
            	// The array order is source, destination, pass point, not route order.
            	location = new CldPositionBean[3];
            	location[0] = srcPos;
            	location[1] = desPos;
            	location[2] = passPos;
            } catch (Exception e) {
            	location = null;
            }
            
            
            return location;
    }
    
    /**
     * Rebuilds a map from the static values of earlier parses, skipping null or empty ones. Unlike
     * the parse result, it has no "f" entry.
     */
    public static HashMap<String, String> getEnterpriseHTTPLocation(){
    	Map<String, String> map = new HashMap<String, String>();
    	if (!TextUtils.isEmpty(mobileNumber)) {
			map.put("mobileNumber", mobileNumber);
		}
    	if (!TextUtils.isEmpty(code)) {
			map.put("code", code);
		}
    	if (!TextUtils.isEmpty(motorcadeName)) {
			map.put("motorcadeName", motorcadeName);
		}
    	if (!TextUtils.isEmpty(companyName)) {
			map.put("companyName", companyName);
		}
    	if (!TextUtils.isEmpty(lockId)) {
			map.put("lockId", lockId);
		}
    	
    	return (HashMap<String, String>) map;
    }
    
    //企业HTTP格式解析： 如：navione://?f=je&pn=...&vc=...&en=...&gn=...
    public static HashMap<String, String> parseEnterpriseHTTPLocation(String data){
    	 String strEnterprise = data.trim();
    	 Map<String, String> map = new HashMap<String, String>();
    	 if (strEnterprise.contains("f=je")) {
    		 map.put("f", "f=je");
			if (strEnterprise.contains("pn=")) {// 移动电话
				strEnterprise = strEnterprise.substring(strEnterprise
						.indexOf("pn=") + 3);
				// Values before lockid need a following '&'. Without one, substring(0, -1) throws,
				// and nothing in this method catches it.
				mobileNumber = strEnterprise.substring(0,
						strEnterprise.indexOf('&')).trim();
				map.put("mobileNumber", mobileNumber);
			}
            if (strEnterprise.contains("vc=")) {// 验证码
				strEnterprise = strEnterprise.substring(strEnterprise.indexOf("vc=") + 3);
				code = strEnterprise
	                    .substring(0, strEnterprise.indexOf('&')).trim();
				map.put("code", code);
			}
			if (strEnterprise.contains("en=")) {//企业名称
				strEnterprise = strEnterprise.substring(strEnterprise
						.indexOf("en=") + 3);
				// Only the company, fleet and lock values are URL-decoded; the phone and code are
				// stored as written.
				companyName = getUrlDecodeString(strEnterprise.substring(0,
						strEnterprise.indexOf('&')).trim());
				map.put("companyName", companyName);
			}
			if (strEnterprise.contains("gn=")) {// 车队名称
				strEnterprise = strEnterprise.substring(strEnterprise.indexOf("gn=") + 3);
				motorcadeName = getUrlDecodeString(strEnterprise.substring(0, strEnterprise.indexOf('&')).trim());
				map.put("motorcadeName", motorcadeName);
			}
			
			// lockid takes everything to the end of the string, so it has to come last.
			if (strEnterprise.contains("lockid=")) {// 锁号
				strEnterprise = strEnterprise.substring(strEnterprise
						.indexOf("lockid=") + 7);
				lockId = getUrlDecodeString(strEnterprise.substring(0,
						strEnterprise.length()).trim());
				map.put("lockId", lockId);
			}

		}
    	return (HashMap<String, String>) map;
    }
    
    
    //QRPOI分享处理
    public static CldPOIQRBean parseCldSearchPOIShare(String poiQRdata) {
        // Expects n=<name>&...z=<district>. "n=Cafe&z=123" gives the name "Cafe" and the district
        // code "123", and a missing n= or z= returns null.
        int posstart = 0;
        String poiQRdataShare = poiQRdata.trim();
        CldPOIQRBean cldPOIQR = new CldPOIQRBean();

        posstart = poiQRdataShare.indexOf("n=", posstart);
        if (posstart != -1) {
            posstart += 2;
            int posend = poiQRdataShare.indexOf("&", posstart);
            if (-1 != posend) {
                cldPOIQR.setSearchPOIname(getUrlDecodeString(poiQRdataShare.substring(posstart, posend)));
            }
            // If no '&' follows the name, the name stays unset and z= is searched from the start,
            // because indexOf treats -1 as 0.
            posstart = poiQRdataShare.indexOf("z=", posend);
            if (-1 != posstart) {
                posstart += 2;
                // The district code runs to the end of the text and stays unset when nothing
                // follows z=.
                posend = poiQRdataShare.length();
                if (posstart < posend) {
                    cldPOIQR.setDistrictCode(poiQRdataShare.substring(posstart, posend));

                }
            } else {
                cldPOIQR = null;
            }
        } else {
            cldPOIQR = null;
        }
        return cldPOIQR;
    }

    /**
     * Decodes as UTF-8, so '+' becomes a space and %XX escapes become bytes. Null or empty input
     * gives "", and so does an UnsupportedEncodingException. A malformed escape raises
     * URLDecoder's IllegalArgumentException, which is not caught here.
     */
    static String getUrlDecodeString(String urlEncodeStr){
		String decodeStr = "";
    	try {
    		if (!TextUtils.isEmpty(urlEncodeStr)) {
    			decodeStr = URLDecoder.decode(urlEncodeStr, "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decodeStr;
	}


    /**
     * Returns everything after the first q=, decoded, or "" when the URL is null or has no q=.
     */
    public static String parsePoiUrl(String poiUrl){
    	String res = "";
    	if (poiUrl != null) {
			int index = poiUrl.indexOf("q=");
			if (index != -1) {
				res = getUrlDecodeString(poiUrl.substring(index + 2));
			}
		}
    	return res;
    }
    
    /**
     * Rewrites a geo: link with a q= query. It returns 1 after setting new intent data, 0 when the
     * query cannot be used or an asynchronous geocode has started, and 7 when the query fits none
     * of the forms. y comes from the first number and x from the second.
     */
    private static int parseSpecialGeoData(String data){
    	String strTmp = null;
		if (data.contains("?")) {
			strTmp = data.substring(data.indexOf(':') + 1, data.indexOf('?'));
		} else {
			strTmp = data.substring(data.indexOf(':') + 1, data.length());
		}

		String[] latAndLng = strTmp.split(",");
		double x = CldNumber.parseDouble(latAndLng[1].trim());
		double y = CldNumber.parseDouble(latAndLng[0].trim());
		strTmp = data.substring(data.indexOf("q=") + 2, data.length());
		// When both numbers are positive, x < y is taken as swapped order. "geo:116.4,39.9?q=Home"
		// becomes "geo:39.9,116.4,Home" tagged with the type that parseGEOLocation maps to 2.
		if (x > 0 && y > 0) {
			String s = null;
			if (x < y) {// 百度GEO
				s = "geo:" + latAndLng[1] + "," + latAndLng[0] + "," + strTmp
						+ "?type=baidu";
			} else {// 高德GEO
				// Otherwise a query with a comma must hold a "(name)" part. A query with '+' keeps
				// its second '+'-separated part as the name, and plain text becomes the name with
				// the WGS84 type.
				if (strTmp.contains(",")) {
					String poiName = strTmp.substring(
							strTmp.indexOf('(') + 1, strTmp.indexOf(')'));
					s = "geo:" + latAndLng[0] + "," + latAndLng[1] + ","
							+ poiName + "?type=google";
				}else if (strTmp.contains("+")) {
					String[] addressAndpoiName = strTmp.split("\\+");
					s = "geo:" + latAndLng[0] + "," + latAndLng[1] + ","
							+ addressAndpoiName[1] + "?type=google";	

				} else {
					s = "geo:" + latAndLng[0] + "," + latAndLng[1] + ","
							+ strTmp + "?type=wgs84";
				}
			}
			CldNaviCtx.setAppIntentData(s);
			return 1;
		} else if (strTmp.contains(",")) {// 高德
			if (!strTmp.contains("(") || !strTmp.contains(")")) {
				return 0;
			}
			strTmp = strTmp.replaceFirst("\\(", ",");
			strTmp = strTmp.substring(0, strTmp.indexOf(')'));
			CldNaviCtx.setAppIntentData("geo:" + strTmp + "?");
			return 1;

		} else if (strTmp.contains("+")) {// 地址+名称，需先地理编码
			// An address+name query is geocoded first. Only the decoded address part is sent, with
			// an empty city, and the name is kept for the reply.
			String[] addressAndpoiName = strTmp.split("\\+");
			String poiName = addressAndpoiName[1];	
			CldGeoCodeOption option = new CldGeoCodeOption();

			// 设置GeoCodeQuery检索属性： 地址名
			option.address = getUrlDecodeString(addressAndpoiName[0]);

			// 设置GeoCodeQuery检索属性： 所在城市
			option.city = "";

			// 监听GeoCodeResultListener
			CldGeoCodeOption curoption = option;
			CldOnGetGeoCoderResultListener curGeoCoderResultListener = new CldOnGetGeoCoderResultListener() {
				@Override
				public void onGetReverseGeoCodeResult(
						CldReverseGeoCodeResult arg0) {
				}

				@Override
				public void onGetGeoCodeResult(CldGeoCodeResult georesult) {
					// On a reply, the first result with positive longitude and latitude is written
					// longitude first, tagged with the type parseGEOLocation reads in x,y order,
					// and the intent is then dispatched on the current mode. Empty or non-positive
					// replies are dropped without any output.
					if (georesult == null || georesult.getGeoInfos() == null
							|| georesult.getGeoInfos().size() <= 0) {
						return;
					}
					GeoInfo geoItem = (GeoInfo) georesult.getGeoInfos().get(0);
					if (geoItem != null) {
						LatLng geoPoint = geoItem.location;
						if (geoPoint == null || geoPoint.longitude <= 0
								|| geoPoint.latitude <= 0) {
							return;
						}
						String data = "geo:" + geoPoint.longitude + ","
								+ geoPoint.latitude + "," + poiName
								+ "?type=careland";
						CldLog.d("geo_data:", data);
						CldNaviCtx.setAppIntentData(data);
						// 地理位置分享判断
						CldIntentShare.intentCall(CldNvBaseEnv.getHpSysEnv(), 
								CldNaviCtx.getAppIntentData(),
								(HFModeFragment)HFModesManager.getCurrentMode());


					}

				}

			};

			// 获取地理编码检索实例
			CldGeoCoder curmSearch = CldGeoCoder.getInstance();

			// 初始化监听器
			curmSearch.setOnGetGeoCodeResultListener(curGeoCoderResultListener);


			// 发起地理编码请求
			try {
				curmSearch.geocode(curoption);
			} catch (IllegalSearchArgumentException e) {
				e.printStackTrace();
			}
            // Returns 0 right away; any usable position arrives later through the listener above.
            return 0;

		} else {
			return 7;
		}

    }
    
}
