package com.belbetra.base;

import android.content.Context;

/**
 * 基础库初始化参数
 */
public class CldBaseParam {
	/** 应用上下文 */
	public Context ctx;
}
