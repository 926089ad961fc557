/*
 * Singleton module that forwards each lifecycle call to the CldEngine singleton. init casts the
 * result of getInitParams to CldNvBaseInitParam, so mInterface must be set, and must return that
 * type, before CldModelManager.init runs.
 */
package com.belbetra.nv.frame;

/**
 * 导航基础模块：以使用方给出的参数初始化内核
 */
public class CldNvBaseManager extends CldBaseModel {
    private static CldNvBaseManager mInstance;

    public static synchronized CldNvBaseManager getInstance() {
        if (mInstance == null) {
            mInstance = new CldNvBaseManager();
        }
        return mInstance;
    }

    @Override
    public int init() {
        return CldEngine.getInstance().init((CldNvBaseInitParam) mInterface.getInitParams());
    }

    @Override
    public int unInit() {
        return CldEngine.getInstance().unInit();
    }

    @Override
    public int loadDefaultData() {
        return CldEngine.getInstance().loadDefaultData();
    }
}
