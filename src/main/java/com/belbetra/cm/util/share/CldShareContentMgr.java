/*
 * Builds the text and web links used to share walk, drive and bus routes, points of interest and
 * route plans. The route-text methods read the current guidance state, road list or selected bus
 * plan and return one summary string. The content methods assemble a share message from a bean and
 * a media type. When the shared short URL in CldShareUtil is empty, they build a full link with
 * the URL methods instead. Each URL starts from SHARE_DOMAIN and appends query parameters, with K
 * codes stripped of spaces and names URL-encoded as UTF-8.
 */
package com.belbetra.cm.util.share;

import android.text.TextUtils;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.busline.BusStation;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.nv.route.CldBusLine;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPRoutePlanAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CldShareContentMgr {

    /**
     * Ends with "?" so each URL method appends its parameters directly, starting with "f=".
     */
    private static String SHARE_DOMAIN = "http://www.share-site.example/share/?";
    /**
     * 获取步行分享路线文本
     */
    public static String getWalkRouteInfo(){
        StringBuffer buffer = new StringBuffer();
        List<CldHmiRDBean> mRoadList = CldDriveRouteUtil.getRDLst(HFModesManager.getCurrentContext(), true);
        StringBuffer walkInfo = new StringBuffer();
        // The first and last entries in the road list act as start and end. With a single entry,
        // both name the same item and the loop below does not run.
        if (mRoadList.size() > 0) {
        	walkInfo.append(mRoadList.get(0).getItemContent());
        	walkInfo.append("到");
        	walkInfo.append(mRoadList.get(mRoadList.size()-1).getItemContent());
        	walkInfo.append(".");
        	// Only the middle entries become steps. Each step reads "沿" + road + turn + "," +
        	// distance + "后,". Icon types 17, 18 and 19 each add their own crossing phrase, and
        	// any other icon adds nothing.
        	for (int i = 1;i<mRoadList.size()-1;i++) {
            	walkInfo.append("沿");
            	walkInfo.append(mRoadList.get(i).getItemContent());
            	walkInfo.append(mRoadList.get(i).getTurnContent());
            	walkInfo.append(",");
            	walkInfo.append(mRoadList.get(i).getDistance());
            	walkInfo.append("后,");
            	int navIcon = mRoadList.get(i).getHpRDinfo().eIconType;
            	if (navIcon == 17) {
            		walkInfo.append("通过人行天桥,");
            	} else if (navIcon == 18) {
            		walkInfo.append("通过人行横道,");
            	} else if (navIcon == 19) {
            		walkInfo.append("通过地下通道,");
            	}
            }
        	walkInfo.append("到达终点");
        }
    	// Remaining distance and time come from guidance, not from the road list, so they apply
    	// even when the list is empty.
    	HPGuidanceAPI.HPGDInfo gdInfo = CldGuide.getGdInfo(false);
		String timeText = CldDataFromat.formatTime_1(gdInfo.lRemTime);
		int disNum = gdInfo.lRemDistance;
		// From 3000 upward, the step-by-step text is discarded and replaced by the one-line
		// summary. For example, 3000 gives "全程" + formatted distance + "约" + time.
		if (disNum >= 3000) {
			// 距离较长时只显示全程概要
			String allroutStr = "全程"+CldDataFromat.formateDis(disNum)+"约"+timeText;
			walkInfo.setLength(0);
			walkInfo.append(allroutStr);
		}
		String info = walkInfo.toString();
    	buffer.append(info);
		CldLog.p("ParseWalkRouteInfo---" + info);
		return buffer.toString();
    }
    
    /**
     * 获取驾车分享路线文本
     */
    public static String getDriveRouteInfo(){
    	StringBuffer buffer = new StringBuffer();
    	HPGuidanceAPI.HPGDInfo gdInfo = CldGuide.getGdInfo(false);
		int disNum = gdInfo.lRemDistance;
		String timeText = CldDataFromat.formatTime_1(gdInfo.lRemTime);
		StringBuffer drivingInfo = new StringBuffer();
		// Drive sharing never lists steps. It gives only the remaining distance and time from
		// guidance.
		drivingInfo.append("全程约"+CldDataFromat.formateDis(disNum)+"约"+timeText);
		String info = drivingInfo.toString();
    	buffer.append(info);
		CldLog.p("ParseDriveRouteInfo---" + info);
    	return buffer.toString();
    }
   
    /**
     * 获取公交分享路线文本
     */
    public static String getBusRouteInfo(){
    	StringBuffer buffer = new StringBuffer();
    	
        TransferPlan mLine = CldBusRouteUtil.getSelectBusLine();
        List<TransferSegment> mRoadLst = mLine.ridePlan;
        int count = 0;
        // A null ride plan is treated as zero segments, and the result is then just "终点.".
        if (mRoadLst == null) {
            count = 0;
        } else {
            count = mRoadLst.size();
        }

        String lineStr = "";
        String stationStr = "";
        // Each segment needs at least one pass station, because get(0) and get(size-1) otherwise
        // throw. One segment gives text such as "Line(A上,B下)→终点.".
        for (int i = 0; i < count; i++) {
            TransferSegment mCldChangeSegment = mRoadLst.get(i);
            List<BusStation> mListStation = mCldChangeSegment.passStations;
            lineStr = CldBusRouteUtil.getFormatPathName(mCldChangeSegment.pathName);
            String startName = mListStation.get(0).name;
            String endName = mListStation.get(mListStation.size() - 1).name;
            int statCount = mCldChangeSegment.passStations.size();
            stationStr = statCount + "站";
    		buffer.append(lineStr).append("(").append(startName).append("上,").append(endName).append("下)");
    		buffer.append("→");
        }
        buffer.append("终点.");
        CldLog.p("ParseBusRouteInfo---" + buffer.toString());
    	return buffer.toString();
    }
    
    /**
     * 获取k码短信文本内容
     */
    public static String getKuidSMSContent(CldShareBean.CldPoiInfoShare poiBean){
    	if (poiBean == null) {
			return "";
		}
		// The short URL is static state shared through CldShareUtil. If it has not been set, a
		// full POI link is built here instead.
		String mShortUrl = CldShareUtil.shareShortUrl;
		if (TextUtils.isEmpty(mShortUrl)) {
			mShortUrl = getCldSharePoiUrl(poiBean);
		}
		String content;
		content = "这里是:" + poiBean.getPoiName() + "\t" + poiBean.getDistrictName() + ",\t 云途K码:" + CldShareUtil.cld2Kcode(poiBean) 
				+ "  亲，用你的手机号登录马蹄圈app，我给你的位置卡片会在那里恭候哦\t " + mShortUrl + "\t [马蹄圈]";
		return content;
    }
    
    /**
     * 获取poi分享文本内容
     */
    public static String getCldPoiContent(CldShareBean.CldPoiInfoShare poiBean,int mediatype){
    	if (poiBean == null) {
			return "";
		}
		String mShortUrl = CldShareUtil.shareShortUrl;
		String districtName = poiBean.getDistrictName();
		// District text is reworded only for these two type codes. Other POIs keep the district
		// name unchanged.
		if (poiBean.getPoiTypeCode() == 19050000 || poiBean.getPoiTypeCode() == 19160000) {
			if (districtName.contains(";")) {
				// Trailing empty pieces are dropped by split. "A;B;C" gives "A，B等3条线路经过", "A;B"
				// gives "A，B经过此站", and "A;" gives "A经过此站".
				String[] strArray = districtName.split(";");
				int allBussinessNum = strArray.length;
				StringBuffer buffer = new StringBuffer();
				if (allBussinessNum == 1) {
					buffer.append(strArray[0]);
				} else if (allBussinessNum > 1) {
					buffer.append(strArray[0]);
					
					buffer.append("，");
					buffer.append(strArray[1]);
				}
				if (allBussinessNum > 2) {
					buffer.append("等"+allBussinessNum+"条线路经过");
				} else {
					buffer.append("经过此站");
				}
				districtName = buffer.toString();
			} else {
				districtName = districtName + "经过此站";
			}
		}
		CldLog.p("getCldPoiContent---districtName"+districtName);
		// The link is computed for every media type, but only types 2 and the default put it in
		// the text.
		if (TextUtils.isEmpty(mShortUrl)) {
			mShortUrl = getCldSharePoiUrl(poiBean);
		}
		String content;
		// Type 0 adds the full K code without a link, and type 1 gives only the name and district.
		// Type 2 adds a shortened K code, the link and a hashtag-style tag. Any other value adds
		// the full K code, the link and a bracketed tag.
		if (mediatype == 0) {
			content = "Hi，我在：" + poiBean.getPoiName() + "\t" + districtName + ",\t 云途码:" + CldShareUtil.cld2Kcode(poiBean);
		} else if (mediatype == 1) {
			content = "Hi，我在：" + poiBean.getPoiName() + "\t" + districtName;
		} else if (mediatype == 2) {
			content = "Hi，我在：" + poiBean.getPoiName() + "\t" + districtName + ",\t 云途K码:" 
					+ CldShareUtil.getKCodeSubString(CldShareUtil.cld2Kcode(poiBean)) + "\t " + mShortUrl +"\t #马蹄圈#";
		} else {
			content = "Hi，我在：" + poiBean.getPoiName() + "\t" + districtName + ",\t 云途K码:" 
					+ CldShareUtil.cld2Kcode(poiBean) + "\t " + mShortUrl +"\t [马蹄圈]";
		}
		return content;
    }
    
    /**
     * 获取route分享文本内容
     */
    public static String getCldRouteContent(CldShareBean.CldRouteInfo routeBean,int mediatype){
    	if (routeBean == null) {
			return "";
		}
		String mShortUrl = CldShareUtil.shareShortUrl;
		// Falls back to a built route link, which may be a bus link when the bean's type code is
		// 2.
		if(TextUtils.isEmpty(mShortUrl)) {
			mShortUrl = getCldShareRouteUrl(routeBean);
		}
			
		String content;
		// Types 0 and 1 produce identical text. Types 2 and any other value add the link, followed
		// by either a hashtag-style or a bracketed tag.
		if (mediatype == 0) {
			content = routeBean.getRouteType() + ":"+" 从" + routeBean.getStartName()+" 到 "+routeBean.getDesName()+" ,"+routeBean.getRouteInfo();
		} else if (mediatype == 1) {
			content = routeBean.getRouteType() + ":"+" 从" + routeBean.getStartName()+" 到 "+routeBean.getDesName()+" ,"+routeBean.getRouteInfo();
		} else if (mediatype == 2) {
			content = routeBean.getRouteType() + ":"+" 从" + routeBean.getStartName()+" 到 "+routeBean.getDesName()+" ,"+routeBean.getRouteInfo()+"," + mShortUrl +"\t #马蹄圈#";
		} else {
			content = routeBean.getRouteType() + ":"+" 从" + routeBean.getStartName()+" 到 "+routeBean.getDesName()+" ,"+routeBean.getRouteInfo()+"," + mShortUrl +"\t [马蹄圈]";
		}
		return content;
    }
    
    /**
     * 获取poi分享网页路径
     * 参数：f=k&k=K码&z=&n=名称
     */
	public static String getCldSharePoiUrl(CldShareBean.CldPoiInfoShare info){
    	if (info == null) {
			return "";
		}
    	String sharePoiUrl = "";
		String mKuid = CldShareUtil.cld2Kcode(info);// k码
		String mPoiName = info.getPoiName();
		try {
			// Spaces are removed from the K code so it fits in the query. The z parameter is
			// always empty. If the encoding exception were thrown, the method would return "".
			sharePoiUrl = SHARE_DOMAIN + "f=" + "k" + "&k=" + mKuid.replaceAll(" ", "")
					+ "&z=" + "" + "&n=" + URLEncoder.encode(mPoiName, "utf-8");
			CldLog.p("SharePoiUrl---" + sharePoiUrl);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sharePoiUrl;
    }
    
    /**
     * 获取route分享网页路径
     */
    public static String getCldShareRouteUrl(CldShareBean.CldRouteInfo info){
    	if (info == null) {
			return "";
		}
    	// Type code 2 is handed to the bus URL builder. Every other type produces a drive-style
    	// link with f=d.
    	if (info.getTypeCode() == 2) {//公交路径
			return getCldShareBusRouteUrl(info);
		}
    	String shareRouteUrl = "";
    	try {
			HPDefine.HPWPoint mStartP = info.getStartP();
			HPDefine.HPWPoint mDestP = info.getDesP();
			String mStartName = URLEncoder.encode(info.getStartName(), "utf-8");
			String mDesName = URLEncoder.encode(info.getDesName(), "utf-8");
			// Start and destination are converted from their points to K codes, not from their
			// names. Only the destination name is placed in the URL, as n.
			String startKuid = CldShareUtil.cld2Kcode(mStartP);// k码
			String destKuid = CldShareUtil.cld2Kcode(mDestP);
			String guideMode = CldRoute.getRoutePlanMode()+"";
			String mapver = CldMapLoader.getAutoMapver();
			String pKuid = "";
			ArrayList<HPRoutePlanAPI.HPRPPosition> listPos = CldDriveRouteUtil.getFramePassedList();
			// Each non-null pass-through point adds ";" plus its K code, and substring(1) drops
			// the leading separator. Points k1 and k2 give ";k1;k2", which becomes "k1;k2".
			// Without points, p is left empty.
			if (listPos != null && listPos.size()>0) {
				StringBuffer pKuidBuffer = new StringBuffer();
				for (HPRoutePlanAPI.HPRPPosition hprpPosition : listPos) {
					if (hprpPosition != null) {
						pKuidBuffer.append(";");
						pKuidBuffer.append(CldShareUtil.cld2Kcode(hprpPosition.getPoint()));
					}
					
				}
				if (!TextUtils.isEmpty(pKuidBuffer)){
					pKuid = pKuidBuffer.toString().substring(1);
				}
				
			}
			// The c parameter carries the current route plan mode and ver carries the loaded map
			// version, so the link reflects the state at the time of the call.
			shareRouteUrl = SHARE_DOMAIN + "f=" + "d" + "&saddr=" + startKuid.replaceAll(" ", "")
					 + "&daddr=" + destKuid.replaceAll(" ", "") + "&type=kcode" + "&n=" + mDesName + "&p=" + pKuid
					 + "&c=" + guideMode + "&a=&ac=&fc="
					 + "&ver="+mapver+"&hl=zh-cn";
			CldLog.p("ShareRouteUrl---" + shareRouteUrl);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return shareRouteUrl;
    }
    
    /**
     * 获取公交路径网页路径
     * 参数：f=td&saddr=K码&daddr=K码&type=kcode&sn=起点名&dn=终点名&c=线路条件&d=&hl=zh-cn
     */
    public static String getCldShareBusRouteUrl(CldShareBean.CldRouteInfo info){
    	if (info == null) {
			return "";
		}
    	String shareBusRouteUrl = "";
    	try {
			HPDefine.HPWPoint mStartP = info.getStartP();
			HPDefine.HPWPoint mDestP = info.getDesP();
			String mStartName = URLEncoder.encode(info.getStartName(), "utf-8");
			String mDesName = URLEncoder.encode(info.getDesName(), "utf-8");
			String startKuid = CldShareUtil.cld2Kcode(mStartP);// k码
			String destKuid = CldShareUtil.cld2Kcode(mDestP);
			// For bus links, the plan mode comes from the bus line singleton rather than the drive
			// route planner.
			String guideMode = CldBusLine.getInstance().getPlanMode()+"";
			// Unlike the drive link, both names are sent, as sn and dn, and there are no
			// pass-through points. The d parameter is always empty.
			shareBusRouteUrl = SHARE_DOMAIN + "f=" + "td" + "&saddr=" + startKuid.replaceAll(" ", "")
					 + "&daddr=" + destKuid.replaceAll(" ", "") + "&type=kcode" + "&sn=" + mStartName + "&dn=" + mDesName
					 + "&c=" + guideMode + "&d=" + "" + "&hl=zh-cn";
			CldLog.p("ShareRouteUrl---" + shareBusRouteUrl);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return shareBusRouteUrl;
    }
}
