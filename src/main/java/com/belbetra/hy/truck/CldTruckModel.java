/*
 * Groups integer codes for truck class and for width, height, length and weight bands, along with
 * converters that map a measurement to a band code. The width and height converters multiply
 * metres by 100, truncate to an int, and compare the result against integer band edges. The weight
 * converter compares its int argument directly. Inputs outside every band return Invalid (0). Each
 * *_MAX constant is one past the last band code and is never returned by these converters.
 */
package com.belbetra.hy.truck;

public class CldTruckModel {
    /**
     * 车辆类型
     *
     */
    public static final class TruckWtType {
        /**
         * Codes 1 to 4 run from mini through heavy, the same 1–4 range that CldTruckUtil's
         * weight-type helpers produce and that convertTruckWtType accepts.
         */
        public static final int LightTruck = 2;
        public static final int MiniTruck = 1;
        public static final int MiddleTruck = 3;
        public static final int HeavyTruck = 4;
    }
    /**
     * 车辆宽度区间索引
     *
     */
    public static final class TruckWdIndex {
        public static final int Invalid = 0;
        public static final int TruckWd_00_20 = 1;
        public static final int TruckWd_20_25 = 2;
        public static final int TruckWd_25_30 = 3;
        public static final int TruckWd_MAX = 4;
        
        /**
         * 车辆宽度
         * 
         * @param width
         *            宽度
         * @return 车辆宽度区间索引
         */
        public static int getTruckWdIndex(double width) {
            // Truncation decides the edges: 2.499 becomes 249 and gives TruckWd_20_25, while 2.5
            // becomes 250 and gives TruckWd_25_30.
            int w_m = (int)(width * 100);
            // The lower edge is inclusive, so a width of 0 falls into the first band; negative
            // widths fall through to Invalid.
            if (w_m >= 0 && w_m < 200) {
                return TruckWd_00_20;
            } else if (w_m >= 200 && w_m < 250) {
                return TruckWd_20_25;
            } else if (w_m >= 250 && w_m < 300) {
                return TruckWd_25_30;
            }
            // Widths of 3.0 and above return Invalid rather than TruckWd_MAX.
            return Invalid;
        }
    }
    
    /**
     * 车辆高度区间索引
     *
     */
    public static final class TruckHtIndex {
        public static final int Invalid = 0;
        public static final int TruckHt_15_24 = 1;
        public static final int TruckHt_24_29 = 2;
        public static final int TruckHt_29_34 = 3;
        public static final int TruckHt_34_39 = 4;
        public static final int TruckHt_39_44 = 5;
        public static final int TruckHt_44_49 = 6;
        public static final int TruckHt_49_99 = 7;
        public static final int TruckHt_MAX = 8;
        
        /**
         * 车辆高度
         * 
         * @param height
         *            高度
         * @return 车辆高度区间索引
         */
        public static int getTruckHtIndex(double height) {
            // For example, 2.45 becomes 245 and gives TruckHt_24_29. Heights below 1.5 or at 9.9
            // and above return Invalid.
            int h_m = (int)(height * 100);
            if (h_m >= 150 && h_m < 240) {
                return TruckHt_15_24;
            } else if (h_m >= 240 && h_m < 290) {
                return TruckHt_24_29;
            } else if (h_m >= 290 && h_m < 340) {
                return TruckHt_29_34;
            } else if (h_m >= 340 && h_m < 390) {
                return TruckHt_34_39;
            } else if (h_m >= 390 && h_m < 440) {
                return TruckHt_39_44;
            } else if (h_m >= 440 && h_m < 490) {
                return TruckHt_44_49;
            } else if (h_m >= 490 && h_m < 990) {
                // This last band spans 490 to 989 after scaling, much wider than the 50-step bands
                // before it.
                return TruckHt_49_99;
            }
            return Invalid;
        }
    }
    /**
     * 车辆长度区间索引
     *
     */
    public static final class TruckLenIndex {
        /**
         * This class has no converter for length, so these codes are assigned by callers.
         */
        public static final int Invalid = 0;
        public static final int TruckLen_6 = 1;
        public static final int TruckLen_10 = 2;
        public static final int TruckLen_11_75 = 3;
        public static final int TruckLen_11_75_99 = 4;
        public static final int TruckLen_MAX = 5;

    }
    /**
     * 
     * 车辆载重区间索引
     */
    public static final class TruckWtIndex {
        public static final int Invalid = 0;
        public static final int TruckWt_0_1_8 = 1;
        public static final int TruckWt_1_8_5 = 2;
        public static final int TruckWt_5_10 = 3;
        public static final int TruckWt_10_15 = 4;
        public static final int TruckWt_15_20 = 5;
        public static final int TruckWt_20_30 = 6;
        public static final int TruckWt_30_40 = 7;
        public static final int TruckWt_40_50 = 8;
        public static final int TruckWt_50_60 = 9;
        public static final int TruckWt_60_70 = 10;
        public static final int TruckWt_70_80 = 11;
        public static final int TruckWt_80_90 = 12;
        public static final int TruckWt_90_100 = 13;
        public static final int TruckWt_100_110 = 14;
        public static final int TruckWt_110_120 = 15;
        public static final int TruckWt_MAX = 16;
        
        /**
         * 车辆载重
         * 
         * @param weight
         *            载重
         * @return 车辆载重区间索引
         */
        public static int getTruckWtIndex(int weight) {
            // Because weight is an int, the 1.8 edge really splits at 2: 0 and 1 give band 1, and
            // 2 to 4 give band 2.
            if (weight >= 0 && weight < 1.8) {
                return TruckWt_0_1_8;
            } else if (weight >= 1.8 && weight < 5) {
                return TruckWt_1_8_5;
            } else if (weight >= 5 && weight < 10) {
                return TruckWt_5_10;
            } else if (weight >= 10 && weight < 15) {
                return TruckWt_10_15;
            } else if (weight >= 15 && weight < 20) {
                return TruckWt_15_20;
            } else if (weight >= 20 && weight < 30) {
                return TruckWt_20_30;
            } else if (weight >= 30 && weight < 40) {
                return TruckWt_30_40;
            } else if (weight >= 40 && weight < 50) {
                return TruckWt_40_50;
            } else if (weight >= 50 && weight < 60) {
                return TruckWt_50_60;
            } else if (weight >= 60 && weight < 70) {
                return TruckWt_60_70;
            } else if (weight >= 70 && weight < 80) {
                return TruckWt_70_80;
            } else if (weight >= 80 && weight < 90) {
                return TruckWt_80_90;
            } else if (weight >= 90 && weight < 100) {
                return TruckWt_90_100;
            } else if (weight >= 100 && weight < 110) {
                return TruckWt_100_110;
            } else if (weight >= 110 && weight < 120) {
                return TruckWt_110_120;
            }
            // Negative weights and weights of 120 or more end here.
            return Invalid;
        }

    }

}
