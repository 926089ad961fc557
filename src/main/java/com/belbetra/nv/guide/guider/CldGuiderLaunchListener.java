/*
 * Launch outcome and ending callbacks: CldGuide calls onSuccess or onFail, and CldGuider calls the
 * ending ones.
 */
package com.belbetra.nv.guide.guider;

import android.os.Bundle;

/** 导航的启动结果和结束方式 */
public interface CldGuiderLaunchListener {
    void onSuccess(CldGuider guider);

    void onFail(int errorCode);

    /** 被外部请求强制结束 */
    void onInterupt(Bundle bundle);

    /** 到达目的地结束 */
    void onFinish();

    /** 用户取消 */
    void onCancle(Bundle bundle);
}
