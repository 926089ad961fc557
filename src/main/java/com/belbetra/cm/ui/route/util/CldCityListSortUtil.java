/*
 * Reorders a list of metro-supported cities in place: cities with one of four fixed IDs go first
 * in ascending ID order, and every other city follows, sorted by a lowercase pinyin key built from
 * its name. sortCity splits the list into two buckets in one pass, sorts each with its own
 * comparator, then clears the caller's list and refills it with the head bucket before the rest.
 * PinyinComparator rebuilds both keys with pinyin4j on every comparison, preferring a reading with
 * a given initial letter when a name starts with certain characters. CityIdComparator orders by
 * cityId alone.
 */
package com.belbetra.cm.ui.route.util;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.ols.module.metro.bean.CldMetroSupportCity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class CldCityListSortUtil {

    /**
     * Works on the caller's list, so it must support clear and addAll; null or empty input returns
     * with the list untouched.
     */
    public static void sortCity(List<CldMetroSupportCity> sourceLst) {
        if (sourceLst == null || sourceLst.size() <= 0) {
            return;
        }
        List<CldMetroSupportCity> lstHead = new ArrayList<CldMetroSupportCity>();
        List<CldMetroSupportCity> lstLine = new ArrayList<CldMetroSupportCity>();
        // A single pass puts each city in exactly one bucket, so no city is lost or duplicated
        // when the list is rebuilt.
        for (int i = 0; i < sourceLst.size(); i++) {
            CldMetroSupportCity temp = sourceLst.get(i);
            int cityId = temp.cityId;
            // 指定城市置顶并按ID排序，其余城市按拼音排序
            if (cityId == 10000 || cityId == 30000
                    || cityId == 440100
                    || cityId == 440300) {
                lstHead.add(temp);
            }
            else {
                lstLine.add(temp);
            }
        }
        CityIdComparator comparatorHead = new CityIdComparator();
        Collections.sort(lstHead, comparatorHead);
        PinyinComparator comparatorLine = new PinyinComparator();
        Collections.sort(lstLine, comparatorLine);
        // Clearing only after both buckets are sorted is safe because the buckets hold their own
        // references to every element.
        sourceLst.clear();
        sourceLst.addAll(lstHead);
        sourceLst.addAll(lstLine);
    }

    /**
     * Both arguments are cast to CldMetroSupportCity, so any other element type throws
     * ClassCastException.
     */
    public static class PinyinComparator implements Comparator<Object> {

        @Override
        public int compare(Object object1, Object object2) {
            String name1 = ((CldMetroSupportCity)object1).cityName;
            String name2 = ((CldMetroSupportCity)object2).cityName;
            // Both names must be non-null, because getPingYin calls trim before it checks its
            // input.
            String str1 = getPingYin(name1);
            String str2 = getPingYin(name2);
            // Keys are compared char by char, so for example "beijing" sorts before "chengdu".
            return str1.compareTo(str2);
        }

        /**
         * 汉字转换为汉语拼音
         * 
         * @param inputString
         *            汉字
         * @return 拼音
         */
        public String getPingYin(String inputString) {
            // The format yields lowercase readings with no tone digits and with ü written as v.
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            format.setVCharType(HanyuPinyinVCharType.WITH_V);

            char[] input = inputString.trim().toCharArray();
            String output = "";

            // The test uses the untrimmed input, so a name of only spaces passes it, yields no
            // chars and gives an empty key.
            if (input != null && !TextUtils.isEmpty(inputString)) {
                try {
                    for (int i = 0; i < input.length; i++) {
                        // Only chars in the CJK range U+4E00 to U+9FA5 are converted; all other
                        // chars are copied into the key.
                        if (java.lang.Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
                            // The array holds every reading of a polyphonic character; a null
                            // result adds nothing to the key for that char.
                            String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format);
                            if (temp == null) {
                                continue;
                            }
                            // When the name starts with one of these characters, the first reading
                            // whose initial is the given letter is used in place of temp[0]. The
                            // check is on the whole name, so the same letter rule applies to every
                            // Han character in it. If no reading matches, that character takes
                            // its default reading.
                            int lenBefore = output.length();
                            if (inputString.startsWith("\u957f") || inputString.startsWith("\u91cd")) {
                                for (int index = 0; index < temp.length; index++) {
                                    if (!TextUtils.isEmpty(temp[index])
                                            && (temp[index].startsWith("c") || temp[index].startsWith("C"))) {
                                        output += temp[index];
                                        break;
                                    }
                                }
                            }
                            else if (inputString.startsWith("\u5e7f")) {
                                for (int index = 0; index < temp.length; index++) {
                                    if (!TextUtils.isEmpty(temp[index])
                                            && (temp[index].startsWith("g") || temp[index].startsWith("G"))) {
                                        output += temp[index];
                                        break;
                                    }
                                }
                            }
                            else if (inputString.startsWith("\u65e0")) {
                                for (int index = 0; index < temp.length; index++) {
                                    if (temp[index].startsWith("w") || temp[index].startsWith("W")) {
                                        output += temp[index];
                                        break;
                                    }
                                }
                            }
                            else if (inputString.startsWith("\u4f5b")) {
                                for (int index = 0; index < temp.length; index++) {
                                    if (!TextUtils.isEmpty(temp[index])
                                            && (temp[index].startsWith("f") || temp[index].startsWith("F"))) {
                                        output += temp[index];
                                        break;
                                    }
                                }
                            }
                            else if (inputString.startsWith("\u6c88")) {
                                for (int index = 0; index < temp.length; index++) {
                                    if (!TextUtils.isEmpty(temp[index])
                                            && (temp[index].startsWith("s") || temp[index].startsWith("S"))) {
                                        output += temp[index];
                                        break;
                                    }
                                }
                            }
                            else if (inputString.startsWith("\u54c8")) {
                                for (int index = 0; index < temp.length; index++) {
                                    if (!TextUtils.isEmpty(temp[index])
                                            && (temp[index].startsWith("h") || temp[index].startsWith("H"))) {
                                        output += temp[index];
                                        break;
                                    }
                                }
                            }
                            else {
                                // Names that start with none of the listed characters always take
                                // the first reading.
                                output += temp[0];
                            }
                            if (output.length() == lenBefore) {
                                output += temp[0];
                            }
                        }
                        else {
                            // An uppercase ASCII letter is appended and the whole key so far is
                            // lowercased, so "A" becomes "a"; digits, spaces and brackets are kept
                            // as they are.
                            if ((input[i] >= 'A') && (input[i] <= 'Z')) {
                                output += java.lang.Character.toString(input[i]);
                                output = output.toLowerCase();
                            }
                            else {
                                output += java.lang.Character.toString(input[i]);
                            }
                        }
                    }
                } catch (Exception e) {
                    CldLog.e("Exception", e.toString());
                }
            }

            return output;
        }
    }

    /**
     * Orders cities by cityId for the pinned head bucket.
     */
    public static class CityIdComparator implements Comparator<Object> {

        @Override
        public int compare(Object object1, Object object2) {
            int cityID1 = ((CldMetroSupportCity)object1).cityId;
            int cityID2 = ((CldMetroSupportCity)object2).cityId;
            // Never returns 0: 10000 against 440100 gives -1, and two equal IDs give 1.
            return cityID1 < cityID2 ? -1 : 1;
        }
    }
}
