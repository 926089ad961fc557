/*
 * Holds display labels for truck settings and converts stored truck dimensions into engine band
 * indexes. Each no-argument getTruck*Index() reads a float from CldSetting and substitutes a
 * default when the stored value is 0. It then uses either the fine converters (value times 10,
 * rounded up) or the older coarse band converters, depending on isUseNewHyData, which examines the
 * online or offline map version string. Other helpers classify truck weight type, map that type to
 * engine values, cache the last setting read in static fields, and attach input checks to numeric
 * EditText fields.
 */
package com.belbetra.hy.truck;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.setting.CldSetting;

/**
 * 存储与车辆设置相关的数据
 * 
 */
public class CldTruckUtil {
    /**
     * 车辆宽度名称
     */
    public static final String[] mTruckWidth = new String[] { "2.0m以下", "2.0m",
            "2.1m", "2.2m", "2.3m", "2.4m", "2.5m", "2.6m", "2.7m", "2.8m",
            "2.9m", "3.0m", "3.0m以上" };
    /**
     * 车辆高度名称
     */
    public static final String[] mTruckHeight = new String[] { "2.4m以下", "2.4m",
            "2.5m", "2.6m", "2.7m", "2.8m", "2.9m", "3.0m", "3.1m", "3.2m",
            "3.3m", "3.4m", "3.5m", "3.6m", "3.7m", "3.8m", "3.9m", "4.0m",
            "4.1m", "4.2m", "4.3m", "4.4m", "4.5m", "4.6m", "4.7m", "4.8m",
            "4.9m", "4.9m以上" };
    /**
     * 车辆载重名称
     */
    public static final String[] mTruckWeight = new String[] { "1.8吨以下", "1.8~5吨",
            "5~10吨", "10~15吨", "15~20吨", "20~25吨", "25~30吨", "30~35吨",
            "35~40吨", "40~45吨", "45~50吨", "50~55吨", "55~60吨", "60~65吨",
            "65~70吨", "70~75吨", "75~80吨", "80~85吨", "85~90吨", "90~95吨",
            "95~100吨", "100~105吨", "105~110吨", "110吨以上" };
    /**
     * The last value read by getTruckParam is cached here and returned unchanged when the key is
     * empty; it is null until the first read.
     */
    public static String truckParam;
    /**
     * Float counterpart of truckParam, used by getTruckParamTwin; it is 0 until the first read.
     */
    public static float flTruckParam;
    /**
     * 车辆载重
     * 
     * @param dex
     *            对应ID
     * @return 名称
     */
    public static String getTruckWtText(int dex) {
        // dex indexes the array directly, so values outside 0–23 throw
        // ArrayIndexOutOfBoundsException.
        return mTruckWeight[dex];
    }

    /**
     * 车辆宽度
     * 
     * @param dex
     *            对应ID
     * @return 名称
     */
    public static String getTruckWdText(int dex) {
        // Valid dex values are 0–12.
        return mTruckWidth[dex];
    }

    /**
     * 车辆高度
     * 
     * @param dex
     *            对应ID
     * @return 名称
     */
    public static String getTruckHtText(int dex) {
        // Valid dex values are 0–27.
        return mTruckHeight[dex];
    }
    
    public static String getTruckParam(String keyName) {
        // A null or empty key skips the read, so the caller gets whatever the previous call
        // cached.
        if (!TextUtils.isEmpty(keyName))
            truckParam = CldSetting.getString(keyName);
        return truckParam;
    }
    
    public static float getTruckParamTwin(String keyName) {
        if (!TextUtils.isEmpty(keyName))
            flTruckParam = CldSetting.getFloat(keyName);
        return flTruckParam;
    }
    /**
     * 获取车辆的重量类型值
     * 
     */
    public static int getTruckWtTypeByParamsHY31(float tw, float axw, float th) {
        // Only axw is used, and tw and th are ignored. For example, 1.8 gives 1 (inclusive), 4.5
        // gives 3 (strict edge) and 12 gives 4.
        int tt = 0;
        if (axw <= 1.8) {
            tt = 1;
        } else if (axw < 4.5) {
            tt = 2;
        } else if (axw < 12) {
            tt = 3;
        } else {
            tt = 4;
        }
        return tt;
    }

    public static int getTruckWtTypeByParamsOld(int tw, int axw, int th) {
        int tt = 0;
        // The checks run in order and the first one whose three limits all hold wins. For example,
        // th=2, tw=2, axw=1 fails the first check on th and returns 2.
        if (th <= 1 && tw <= 2 && axw <= 1) {
            tt = 1;
        } else if (th <= 2 && tw <= 2 && axw <= 2) {
            tt = 2;
        } else if (th <= 5 && tw <= 3 && axw <= 4) {
            tt = 3;
        } else {
            tt = 4;
        }
        return tt;
    }
    /**
     * 将下标的类型值转化为实际的引擎需要的车辆类型值
     * 
     */
    public static int convertTruckWtType(int in_type) {
        int tt = 0;
        if (in_type == 1) {
            // Each result is a single bit, from 1<<24 through 1<<27. Any input other than 1–3,
            // including 0, gets 1<<27.
            tt = 16777216;
        } else if (in_type == 2) {
            tt = 33554432;
        } else if (in_type == 3) {
            tt = 67108864;
        } else {
            tt = 134217728;
        }
        return tt;
    }
    
    /**
     * 车辆宽度
     * 
     * @param width
     *            宽度
     * @return 车辆宽度区间索引
     */
    public static int getOldTruckWdIndex(float width) {
        // A NaN width fails every comparison and lands in band 4.
        if (width < 2.0) { // 2.00 以下，一档
            return 1;
        } else if (width >= 2.0 && width < 2.5) { // 2.0 到 2.5， 二档 
            return 2;
        } else if (width >= 2.5 && width < 3.0) {// 2.5 到 3.0， 三档 
            return 3;
        } else { // 否则 四档
            return 4;
        }
    }
    
    public static int getTruckWdIndex() {
        String keyName = "key_truckparam_widthname_twin";
        float width = CldSetting.getFloat(keyName);
        // A stored 0 is treated as unset and replaced by 1.9.
        if (0.0f == width) {
            width = 1.9f;
        }
        int kTruckWidthDex = 1;
        if (isUseNewHyData()) {
            // Calls this class's float overload, not CldTruckModel's, so the new scheme yields
            // tenths rounded up rather than a 1–3 band.
            kTruckWidthDex = getTruckWdIndex(width);
        } else {
            kTruckWidthDex = getOldTruckWdIndex(width);
        }
        return kTruckWidthDex;
    }
    
    /**
     * 车辆高度
     * 
     * @param height
     *            高度
     * @return 车辆高度区间索引
     */
    public static int getOldTruckHtIndex(float height) {
        if (height < 2.4) {
            return 1;
        } else if (height >= 2.4 && height < 4.9) {
            // Bands start at 2.8, 3.3, 3.8, 4.3 and 4.8. For example, 3.0 gives 2 + (30 − 23)/5 =
            // 3.4, which truncates to 3.
            int index = (int) (2 + (10 * height - 23) / 5);
            return index;
        } else {
            return 7;
        }
    }
    
    public static int getTruckHtIndex() {
        String keyName = "key_truckparam_heightname_twin";
        float heidth = CldSetting.getFloat(keyName);
        if (0.0f == heidth) {
            // A stored 0 is replaced by 2.4, which the old scheme puts in band 2.
            heidth = 2.4f;
        }
        int kTruckHeightDex = 1;
        if (isUseNewHyData()) {
            kTruckHeightDex = getTruckHtIndex(heidth);
        } else {
            kTruckHeightDex = getOldTruckHtIndex(heidth);
        }
        return kTruckHeightDex;
    }
    
    /**
     * 车辆载重
     * 
     * @param weight
     *            载重
     * @return 车辆载重区间索引
     */
    public static int getOldTruckWtIndex(float weight) {
        if (weight < 1.8) { // 1.8 以下，一档
            return 1;
        } else if (weight >= 1.8 && weight < 5.0) { // 1.8 到 5，二档
            return 2;
        } else if (weight >= 5.0 && weight < 20) { // 5 到 20，每 5 一档
            // 5–10 gives 3, 10–15 gives 4 and 15–20 gives 5; for example, 12 gives 3 + 7/5 = 4.4,
            // which truncates to 4.
            int index = (int) (3 + (weight - 5.0f) / 5.0f);
            return index;
        } else if (weight >= 20 && weight < 110) { // 20 到 110，每 10 一档
            // 20–30 gives 6, up to 100–110, which gives 14; for example, 35 gives 6 + 1.5, which
            // truncates to 7.
            int index = (int) (6 + (weight - 20.0f) / 10.0f);
            return index;
        } else return 15;
    }
    
    public static int getTruckWtIndex() {
        String keyName = "key_truckparam_weightname_twin";
        float weight = CldSetting.getFloat(keyName);
        if (0.0f == weight) {
            // A stored 0 is replaced by 1.8.
            weight = 1.8f;
        }
        int kTruckWtDex = 1;
        // 如果地图版本大于1810，则使用新的索引值取车辆数据
        if (isUseNewHyData()) {
            kTruckWtDex = getTruckWtIndex(weight);
        } else {
            kTruckWtDex = getOldTruckWtIndex(weight);
        }
        return kTruckWtDex;
    }
    
    public static boolean isUseNewHyData() {
        // 判断网络是否可用 如可用则判断在线版本 否则根据离线版本判断
        boolean isNewHyVer = false;
        String ver = "";
        // The version source depends on connectivity at the moment of the call, so the same
        // settings can give different indexes online and offline.
        if (CldPhoneNet.isNetConnected()) {
            ver = CldMapLoader.getOnlineMapver();
        } else {
            ver = CldMapLoader.getOfflineMapver();
        }
        CldLog.i("HY", "ver:"+ver);
        if (!TextUtils.isEmpty(ver) && ver.length() > 10) {
            // Combines the character codes at positions 9 and 10. For example, '0' and '0' give
            // 48*36+48 = 1776, which is not above 1810. Strings of 10 characters or fewer leave
            // the result false.
            int mapver = (int)ver.charAt(9) * 36 + (int)ver.charAt(10);
            if (mapver > 1810) {
                isNewHyVer = true;
            }
        }
        return isNewHyVer;
    }
    /**
     * 车辆宽度
     * 
     * @param width
     *            宽度
     * @return 车辆宽度区间索引
     */
    public static int getTruckWdIndex(float width) {
        // Tenths rounded up: 2.45 gives ceil(24.5) = 25.
        return (int)Math.ceil(width * 10);
    }
    /**
     * 车辆载重
     * 
     * @param weight
     *            载重
     * @return 车辆载重区间索引
     */
    public static int getTruckWtIndex(float weight) {
        int index = -1;
        // Below 10, the result is tenths rounded up, so 4.25 gives 43. From 10 upward it is the
        // value plus 90 rounded up, so 12.5 gives 103. Negative weights stay at -1.
        if (weight >= 0.0 && weight < 10) {
            index = (int)Math.ceil(weight * 10);
        } else if (weight >= 10) {
            index = (int)Math.ceil(weight + 90);
        }
        return index;
    }
    /**
     * 车辆高度
     * 
     * @param height
     *            高度
     * @return 车辆高度区间索引
     */
    public static int getTruckHtIndex(float height) {
        // Same rule as width: 3.25 gives ceil(32.5) = 33.
        return (int)Math.ceil(height * 10);
    }
    
    /**
     * 取字符串中第一个非数字字符之前的子串
     * 
     * @param str
     *            原字符串
     * @return 取出的子字符串
     */
    private static String getFirstDigitFromString(String str) {
        // Null or empty input comes back unchanged.
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        int indexNoDigit = -1;
        for (int idx = 0; idx < str.length(); idx++) {
            char c = str.charAt(idx);
            // Digits and dots are kept, so "12.5m" gives "12.5", "abc" gives an empty string, and
            // "1.2.3" is returned whole.
            if (!Character.isDigit(c) && (c != '.')) {
                indexNoDigit = idx;
                break;
            }
        }
        if (indexNoDigit != -1) {
            // 取第一个非数字字符的左边子串
            str = str.substring(0, indexNoDigit);
        }

        return str;
    }

    /**
     * The focus check reads the current text of this field only.
     */
    public static void setTextChangedListener(final EditText editText) {
        // 获得焦点且输入为"0"时提示输入具体参数
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only text that is exactly "0" triggers the toast; "0.0" or an empty field does
                // not.
                if (hasFocus) {
                    if (editText.getText().toString().equals("0")) {
                        CldModeUtils.showToast("请输入具体参数");
                    }
                }

            }
        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                    int arg3) {
                // The raw text is stored before any correction, in a static field shared by every
                // field this method has been attached to.
                textInput = s.toString();
                
                // A second dot is detected by searching again from just after the first dot.
                if (editText.getText().toString().indexOf(".") >= 0
                        && editText
                                .getText()
                                .toString()
                                .indexOf(
                                        ".",
                                        editText.getText().toString()
                                                .indexOf(".") + 1) > 0) {
                    CldModeUtils.showToast("已经输入\".\"不能重复输入");
                    // On a second dot the text just entered is removed. So "1.2." becomes
                    // "1.2", and the decimals already typed are kept.
                    s = new StringBuilder(s).delete(arg1, arg1 + arg3);
                    // setText re-enters this watcher with the corrected text, which now has one
                    // dot and so skips this branch. setSelection(arg1) puts the cursor where the
                    // removed input began.
                    editText.setText(s);
                    editText.setSelection(arg1);
                }

                if (s.toString().contains(".")) {
                    // More than two digits after the dot are cut to two, so "3.456" becomes "3.45"
                    // and the cursor moves to the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }
                s.toString().contains(".");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                    int arg3) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Holds the most recent raw text from any watched field; every watcher overwrites it.
     */
    private static String textInput = "";
}
