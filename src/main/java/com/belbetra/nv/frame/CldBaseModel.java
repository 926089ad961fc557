/*
 * Base for modules that CldModelManager registers and drives through init, unInit and
 * loadDefaultData. The manager treats any nonzero return as a failure.
 */
package com.belbetra.nv.frame;

/**
 * 可由CldModelManager统一注册、初始化的模块
 */
public abstract class CldBaseModel {

    /** 模块初始化时向使用方取参数 */
    public interface ICldModelInterface {
        Object getInitParams();
    }

    public ICldModelInterface mInterface;

    public abstract int init();

    public abstract int unInit();

    public abstract int loadDefaultData();
}
