/*
 * Remembers which one-time guide hints have been shown, storing each flag in CldSetting under the
 * "settingGudie_" prefix and caching it in static fields. There is one flag per GuideType, one per
 * avoided city, one for the tip, and one for the last located city id. Saving a type flag or the
 * tip flag recomputes a combined "guided all" flag from the stored type flags. While that flag is
 * true, hasGuide reports every type as shown. clearGuide writes false for every type, and
 * hasShowLoadMap lives only in memory.
 */
package com.belbetra.cm.util.guide;

import com.belbetra.log.CldLog;
import com.belbetra.setting.CldSetting;

public class GuideSharePreUtils {
    /**
     * Null until first read, so the setting is loaded once and then served from memory.
     */
    private static Boolean hasGuideAll = null;
    
    private static Boolean hasShowNJTips = null;
     
    private static Integer locatedCityId = null;
    
    private static Boolean hasShowLoadMap = false;
    /**
     * Indexed by GuideType ordinal; a null entry means unset in this process and falls back to the
     * stored setting.
     */
    private static Boolean hasShow[] = new Boolean[GuideType.values().length];
    
    private final static String SHARE_SETTING_PERFIX = "settingGudie_";
    
    private static final String SHARE_SETTING_HAS_GUIDE = SHARE_SETTING_PERFIX
            + "HasGuide";

    private static final String SHARE_SETTING_HAS_SHOW_NJ = SHARE_SETTING_PERFIX
            + "HasShowNanJing";

    private static final String SHARE_SETTING_LAST_LOCATED_CITY_ID = SHARE_SETTING_PERFIX
            + "LastCityId";

    private static final String SHARE_SETTING_LAST_AVOID_CITY_ID = SHARE_SETTING_PERFIX
            + "AvoidCityId";
    
    public enum GuideType {
        IMG_ROAD,                 //实景图
        GuidePage,                //引导页
        KeyCall,
        POI_Guide,                //POI详情Top
        Orientation_Guide,         //位置总览，位置微调，最近停车
        Lanscape_Guide,    //横竖屏
        R1_Guide,           //道路详情
        CarService_Guide,    //车主服务
        A1_Setting,           //A1设置
        A1_Guide2,      //车机详情
    }

    public static Boolean hasGuideAll() {
        if (hasGuideAll == null) {
            hasGuideAll = CldSetting.getBoolean(SHARE_SETTING_HAS_GUIDE, false);
        }
        return hasGuideAll;
    }
    
    /**
     * ANDs the stored flag of every type and stops at the first false, so all ten types must be
     * stored true; the tip flag takes no part.
     */
    public static void saveHasGuideAll() {
        hasGuideAll = true;
        Boolean has = false;
        for (GuideType type : GuideType.values()) {
            has = CldSetting.getBoolean(SHARE_SETTING_PERFIX + type.toString(), false);
            hasGuideAll = hasGuideAll && has;
            if (!hasGuideAll) {
                break;
            }
        }
        CldSetting.put(SHARE_SETTING_HAS_GUIDE, hasGuideAll);
    }

    public static Boolean hasShowNJTips() {
        if (hasShowNJTips == null) {
            hasShowNJTips = CldSetting.getBoolean(SHARE_SETTING_HAS_SHOW_NJ, false);
        }
        return hasShowNJTips;
    }

    public static void setHasShowNJTips(Boolean hasShowNJTips) {
        GuideSharePreUtils.hasShowNJTips = hasShowNJTips;
        CldSetting.put(SHARE_SETTING_HAS_SHOW_NJ, hasShowNJTips);
        saveHasGuideAll();
    }

    public static Integer getLocatedCityId() {
        if (locatedCityId == null) {
            locatedCityId = CldSetting.getInt(SHARE_SETTING_LAST_LOCATED_CITY_ID, 0);
        }
        return locatedCityId;
    }

    public static void setLocatedCityId(Integer cityId) {
        // The cached value, loaded first with default 0, is compared so the setting is written
        // only when the id changes.
        if (!getLocatedCityId().equals(cityId)) {
            GuideSharePreUtils.locatedCityId = cityId;
            CldSetting.put(SHARE_SETTING_LAST_LOCATED_CITY_ID,
                    GuideSharePreUtils.locatedCityId);
        }

    }
    
    public static void setAvoidCityidStatus(int cityId) {
        // The key is the prefix plus the decimal id, for example city 12 gives
        // "settingGudie_AvoidCityId12"; nothing here sets it back to false.
        String KEY = SHARE_SETTING_LAST_AVOID_CITY_ID + cityId ;
        CldLog.p("avoidcity---" + KEY);
        CldSetting.put(KEY, true);
    }
    
    public static boolean getAvoidCityidStatus(int cityId) {
        String KEY = SHARE_SETTING_LAST_AVOID_CITY_ID + cityId ;
        CldLog.p("avoidcity---" + KEY + "--status--" +   CldSetting.getBoolean(KEY, false));
        return CldSetting.getBoolean(KEY, false);
    }
    
    /**
     * Not persisted, so it starts false each time the process starts.
     */
    public static Boolean hasShowLoadMap() {
        return hasShowLoadMap;
    }

    public static void setHasShowLoadMap(Boolean hasShow) {
        GuideSharePreUtils.hasShowLoadMap = hasShow;
    }
    
    public static boolean hasGuide(GuideType type) {
        if (hasGuideAll()) {
            return true;
        }
        // The stored value read below is not cached, so each call with a null entry reads the
        // setting again.
        Boolean has = hasShow[type.ordinal()];
        if (has == null) {
            has = CldSetting.getBoolean(SHARE_SETTING_PERFIX + type.toString(), false);
        }
        return has;
    }
    
    public static void setGuide(GuideType type, boolean has) {
        hasShow[type.ordinal()] = has;
        CldSetting.put(SHARE_SETTING_PERFIX + type.toString(), has);
        saveHasGuideAll();
    }
    
    public static void clearGuide() {
        for (GuideType type : GuideType.values()) {
            CldLog.i("Guide","type = " + type.toString() + " , hasShow = " + hasShow[type.ordinal()] + " share = " + CldSetting.getBoolean(SHARE_SETTING_PERFIX + type.toString(), false));
            // A type stored as shown is kept true in memory, so hasGuide still returns true for it
            // in this process even though false is written.
            if (hasShow[type.ordinal()] == null && CldSetting.getBoolean(SHARE_SETTING_PERFIX + type.toString(), false)) {
                hasShow[type.ordinal()] = true;
            }
            CldSetting.put(SHARE_SETTING_PERFIX + type.toString(), false);
        }
        hasGuideAll = false;
        CldSetting.put(SHARE_SETTING_HAS_GUIDE, hasGuideAll);
    }
}
