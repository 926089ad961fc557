package com.belbetra.nv.map.assist;

/**
 * 地图皮肤设置
 *
 */
public enum CldMapSkin {
   
    /**
     * 正常模式皮肤
     */    
    SKIN_NORMAL,
    /**
     * 导航模式皮肤
     */
    SKIN_IN_NAVI,

    /**
     * 正常模式皮肤-TMC常态
     */
    SKIN_NORMAL_TMC_ON
}
