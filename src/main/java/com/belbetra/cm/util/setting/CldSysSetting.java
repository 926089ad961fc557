/*
 * Caches the "mIsFirstUseKCloud" setting in a static int, where 0 means not loaded, 1 means first
 * use and 2 means not. The getter loads the value lazily with a default of 1, and the setter
 * writes it through.
 */
package com.belbetra.cm.util.setting;

import com.belbetra.setting.CldSetting;

public class CldSysSetting {
    public static boolean isFirstUseKCloud() {
        if (mIsFirstUseKCloud == 0){
            mIsFirstUseKCloud = CldSetting.getInt("mIsFirstUseKCloud", 1);  
        }
       return 1 != mIsFirstUseKCloud ? false : true;
    }

    public static void setFirstUseKCloud(boolean bTrue) {
        if(bTrue)
            mIsFirstUseKCloud = 1;
        else 
            mIsFirstUseKCloud = 2;
        CldSetting.put("mIsFirstUseKCloud", mIsFirstUseKCloud);
    }
    
    private static int mIsFirstUseKCloud = 0;

}
