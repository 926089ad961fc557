/*
 * Two-valued tag, so code switching on it must handle both constants.
 */
package com.belbetra.nv.hy.limit;

/** 限行来源：引擎数据或企业自定义 */
public enum CldLimitOrigin {
    CLDENGIN, ENTERPRISE
}
