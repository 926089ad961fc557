/*
 * Keeps a static, ordered list of modules and drives them as a group. Every method is synchronized
 * on the class, so registration and group calls do not interleave. init stops at the first failure
 * and leaves later modules uninitialized, while unInit and loadDefaultData call every module and
 * report the last nonzero result.
 */
package com.belbetra.nv.frame;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块管理：按注册顺序初始化，逆序反初始化
 */
public class CldModelManager {
    private static final List<CldBaseModel> mModels = new ArrayList<CldBaseModel>();

    public static synchronized void regist(CldBaseModel model) {
        // Null and already-registered modules are skipped, so the order is that of first
        // registration.
        if (model != null && !mModels.contains(model)) {
            mModels.add(model);
        }
    }

    /** 返回第一个失败模块的结果（如内核授权结果），全部成功为0 */
    public static synchronized int init() {
        for (CldBaseModel model : mModels) {
            int ret = model.init();
            if (ret != 0) {
                return ret;
            }
        }
        return 0;
    }

    public static synchronized int unInit() {
        int ret = 0;
        for (int i = mModels.size() - 1; i >= 0; i--) {
            int r = mModels.get(i).unInit();
            if (r != 0) {
                ret = r;
            }
        }
        return ret;
    }

    public static synchronized int loadDefaultData() {
        int ret = 0;
        for (CldBaseModel model : mModels) {
            int r = model.loadDefaultData();
            if (r != 0) {
                ret = r;
            }
        }
        return ret;
    }
}
