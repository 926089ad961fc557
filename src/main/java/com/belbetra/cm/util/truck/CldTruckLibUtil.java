/*
 * Stores a truck's height, width and weight as floats in settings and reads them back as formatted
 * strings, with 0 standing for unset. saveTruckParam, and checkHasTruckParam when all three values
 * are set, also pass the values to the feedback API. copyOldDataToNew migrates older string
 * settings, including range labels, into the float keys, but only while the float keys are not all
 * set. The public static old_* strings and route flags carry no logic here; isAvoidBusy takes its
 * value once, when the class loads.
 */
package com.belbetra.cm.util.truck;

import android.text.TextUtils;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

public class CldTruckLibUtil {
    public final static String KEY_Y1_TRUCKPARAM_HASSET = "KEY_Y1_TRUCKPARAM_HASSET";
    public final static String KEY_Y1_TRUCKPARAM_WEIGHTNAME = "KEY_Y1_TRUCKPARAM_WEIGHTNAME";
    public final static String KEY_Y1_TRUCKPARAM_HEIGHTNAME = "KEY_Y1_TRUCKPARAM_HEIGHTNAME";
    public final static String KEY_Y1_TRUCKPARAM_WIDTHNAME = "KEY_Y1_TRUCKPARAM_WIDTHNAME";

    public final static String KEY_TRUCKPARAM_HEIGHTNAME_TWIN = "key_truckparam_heightname_twin";
    public final static String KEY_TRUCKPARAM_WIDTHNAME_TWIN = "key_truckparam_widthname_twin";
    public final static String KEY_TRUCKPARAM_WEIGHTNAME_TWIN = "key_truckparam_weightname_twin";

    public final static String KEY_IS_CLICK_COMPLETE = "IS_CLICK_COMPLETE";

    public static String old_trukhigh = "";
    public static String old_trukwidth = "";
    public static String old_trukweight = "";
    public static boolean isWeight_PlanRoute = false;
    /**
     * Read once at class load from the route preference; a later change to that preference does
     * not update this field unless something assigns it.
     */
    public static boolean isAvoidBusy = CldRoutePreUtil.getAvoidBusy();
    public static boolean ishighway = false;
    public static boolean islessway = false;

    /**
     * 清理重置卡车参数
     */
    public static void clearTruckParam() {
        // 0f is the unset marker that the getters turn into an empty string, so after clearing,
        // checkHasTruckParam returns false.
        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_HEIGHTNAME_TWIN, 0f); //重置卡车参数
        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_WIDTHNAME_TWIN, 0f); //重置卡车参数
        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_WEIGHTNAME_TWIN, 0f); //重置卡车参数
    }

    /**
     * 从SP中读取卡车车辆高度参数
     */
    public static String getTruckHeight() {
        float mHeight = CldSetting.getFloat(CldTruckLibUtil.KEY_TRUCKPARAM_HEIGHTNAME_TWIN);
        // A stored 0 means unset and comes back as an empty string rather than a formatted number.
        if (mHeight == 0) {
            return "";
        }
        return CldModeUtils.getFormatString("" + mHeight, 2, 2);
    }

    /**
     * 从SP中读取卡车车辆重量参数
     */
    public static String getTruckWeight() {
        float mWeight = CldSetting.getFloat(CldTruckLibUtil.KEY_TRUCKPARAM_WEIGHTNAME_TWIN);
        if (mWeight == 0) {
            return "";
        }
        return CldModeUtils.getFormatString("" + mWeight, 3, 2);

    }

    /**
     * 从SP中读取卡车车辆宽度参数
     */
    public static String getTruckWidth() {
        float mWidth = CldSetting.getFloat(CldTruckLibUtil.KEY_TRUCKPARAM_WIDTHNAME_TWIN);
        if (mWidth == 0) {
            return "";
        }
        return CldModeUtils.getFormatString("" + mWidth, 2, 2);
    }

    /**
     * 将卡车车辆高度参数保存到SP
     */
    public static void saveTruckHeight(float mHeight) {
        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_HEIGHTNAME_TWIN, mHeight);
    }

    /**
     * 将卡车车辆重量参数保存到SP
     */
    public static void saveTruckWeight(float mWeight) {
        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_WEIGHTNAME_TWIN, mWeight);
    }

    /**
     * 将卡车车辆宽度参数保存到SP
     */
    public static void saveTruckWidth(float mWidth) {
        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_WIDTHNAME_TWIN, mWidth);
    }

    /**
     * 保存卡车参数
     * @param mHeight
     * @param mWidth
     * @param mWeight
     */
    public static void saveTruckParam(float mHeight, float mWidth, float mWeight) {
        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_HEIGHTNAME_TWIN, mHeight);
        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_WIDTHNAME_TWIN, mWidth);
        CldSetting.put(CldTruckLibUtil.KEY_TRUCKPARAM_WEIGHTNAME_TWIN, mWeight);

        // Unlike the single-value save methods, this also pushes the values to the feedback API.
        CldKFeedBackAPI.getInstance().setTruckParm(mHeight, mWidth, mWeight);
    }

    /**
     * 检查是否已经存放了卡车车辆参数
     */
    public static boolean checkHasTruckParam() {
        String mCur_Height = getTruckHeight();
        String mCur_Width = getTruckWidth();
        String mCur_Weight = getTruckWeight();

        // Values are parsed back from the formatted strings with a fallback of 0, so any unset
        // dimension fails the check.
        float mHeight = CldNumber.parseFloat(mCur_Height, 0);
        float mWidth = CldNumber.parseFloat(mCur_Width, 0);
        float mWeight = CldNumber.parseFloat(mCur_Weight, 0);
        if (mHeight == 0 || mWidth == 0 || mWeight == 0) {
            return false;
        }
        // The feedback API receives the values only when all three are set, so a successful check
        // also syncs it.
        CldKFeedBackAPI.getInstance().setTruckParm(mHeight, mWidth, mWeight);
        return true;
    }

    /**
     * 将老版本卡车参数迁移到新的参数中 方法：判断字符串中的第一个数字 取此数字放入新的参数中
     */
    public static void copyOldDataToNew() {
        // Existing new-format values win; migration runs only if at least one of them is unset.
        if (checkHasTruckParam()) {
            return;
        }
        String mCur_Height = CldSetting.getString(KEY_Y1_TRUCKPARAM_HEIGHTNAME);
        String mCur_Width = CldSetting.getString(KEY_Y1_TRUCKPARAM_WIDTHNAME);
        String mCur_Weight = CldSetting.getString(KEY_Y1_TRUCKPARAM_WEIGHTNAME);
        // All three old strings must be present, otherwise nothing is written.
        if (TextUtils.isEmpty(mCur_Height) || TextUtils.isEmpty(mCur_Width)
                || TextUtils.isEmpty(mCur_Weight)) {
            return;
        }
        // Open-ended labels map to fixed values just outside the range: below 2.4 m gives 2.3 and
        // above 4.9 m gives 5. Other labels take their leading number, so a label starting with
        // 3.5 gives 3.5. If no number leads, the empty prefix makes parseFloat throw and the
        // default 2.3 stays.
        float height = (float) 2.3;
        if (mCur_Height.equals("2.4m以下")) {
            height = (float) 2.3;
        } else if (mCur_Height.equals("4.9m以上")) {
            height = (float) 5;
        } else {
            try {
                String highStr = getFirstDigitFromString(mCur_Height);
                height = Float.parseFloat(highStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Width follows the same scheme: below 2.0 m gives 1.9, above 3.0 m gives 3.1, and
        // anything else takes its leading number, falling back to 1.9.
        float width = (float) 1.9;
        if (mCur_Width.equals("2.0m以下")) {
            width = (float) 1.9;
        } else if (mCur_Width.equals("3.0m以上")) {
            width = (float) 3.1;
        } else {
            try {
                String widthStr = getFirstDigitFromString(mCur_Width);
                width = Float.parseFloat(widthStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Weight labels: below 1.8 t gives 1.7, 1.8~5 t gives 4.9 and above 110 t gives 110. Any
        // other label adds 4.9 to its leading number, so "5~10吨" gives 5 + 4.9 = 9.9, and 1.7
        // stays if parsing fails.
        float weight = (float) 1.7;
        if (mCur_Weight.equals("1.8吨以下")) {
            weight = (float) 1.7;
        } else if (mCur_Weight.equals("1.8~5吨")) {
            weight = (float) 4.9;
        } else if (mCur_Weight.equals("110吨以上")) {
            weight = 110;
        } else {
            try {
                String weightStr = getFirstDigitFromString(mCur_Weight);
                weight = Float.parseFloat(weightStr) + (float) 4.9;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Saving through saveTruckParam also sends the migrated values to the feedback API.
        saveTruckParam(height, width, weight);
    }

    /**
     * Returns the prefix before the first character that is neither a digit nor a dot; for
     * example, "3.5m以上" gives "3.5". A string without such a character comes back whole, and a
     * null or empty one comes back as is.
     */
    private static String getFirstDigitFromString(String s) {
        String realstr = s;
        if (!TextUtils.isEmpty(s)) {
            int index = -1;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (!Character.isDigit(c) && !(c == '.')) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                realstr = s.substring(0, index);
            }
        }
        return realstr;
    }
}
