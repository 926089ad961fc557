/*
 * Registers the base navigation manager singleton with the model manager; init always returns 0.
 */
package com.belbetra.nv.hy.loader;

import com.belbetra.nv.frame.CldModelManager;
import com.belbetra.nv.frame.CldNvBaseManager;

/**
 * 货车版基础库加载：先于公共初始化登记基础模块
 */
public class CldHyBaseLoader {

    public int init() {
        CldModelManager.regist(CldNvBaseManager.getInstance());
        return 0;
    }
}
