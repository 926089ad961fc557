/*
 * Extends the base traffic-light bar so that truck limit icons are drawn beside it, at heights
 * that follow each limit's position along the route. updateIconList loads the current limits from
 * the limit manager and reports whether any exist. drawIcon reads the list stored by that call, so
 * updateIconList must run first. isShowLight can only widen the base decision, and showIcon defers
 * to CldLimitUtils.
 */
package com.belbetra.hy.ui.navi.util;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldGuideUtils;
import com.belbetra.cm.ui.navi.util.CldTrafficLight;
import com.belbetra.hy.truck.limit.CldLimitUtils;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.hy.limit.CldLimitInfoBean;
import com.belbetra.nv.hy.limit.CldLimitManager;

import java.util.List;

public class CldHYTrafficLight extends CldTrafficLight {
    private List<CldLimitInfoBean> limitList;

    public CldHYTrafficLight(BaseHFModeFragment pobjMode) {
        super(pobjMode);
    }

    /**
     * 获取限行icon
     * @param limit   限行bean
     * @return        drawable
     */
    private BitmapDrawable getLimitIcon(CldLimitInfoBean limit) {
        int imgId = CldLimitUtils.getTrafficLinghtIcon(limit);
        return (BitmapDrawable) HFModesManager.getDrawable(imgId);
    }
    
    @Override
    protected boolean updateIconList() {
        limitList = CldLimitManager.getInstance().getCldLimitInfo();
        // An empty list returns false; a null list from the manager would throw here.
        return !limitList.isEmpty();
    }

    @Override
    public boolean isShowLight(boolean isAbsorbInNv,boolean isNeedHideTmcLight) {
        // Starts from the base decision and forces true when isAbsorbInNv is set,
        // CldGuide.isPassBridgeJv() is false and the guide type is not FULL_JVPIC; it never turns
        // true into false.
        boolean ret = super.isShowLight(isAbsorbInNv,isNeedHideTmcLight);

        // 获取引导类型
        CldGuideUtils.GuideSHOW guideSHOWType = CldGuideUtils.getGuideType(gdInfo);
        if (isAbsorbInNv && !CldGuide.isPassBridgeJv() && guideSHOWType != CldGuideUtils.GuideSHOW.FULL_JVPIC) {
            ret = true;
        }
        return ret;
    }

    @Override
    protected boolean showIcon() {
        return CldLimitUtils.showLimitTraffic();
    }

    @Override
    protected boolean drawIcon(Canvas canvas, int passDis) {
        // Iterates from the last limit to the first, so earlier entries are painted later and end
        // up on top where icons overlap. Icon sizes are scaled by the minimum scale and truncated
        // to int.
        for (int i = limitList.size() - 1; i >= 0; i--) {
            CldLimitInfoBean limit = limitList.get(i);
            BitmapDrawable limitBmp = getLimitIcon(limit);
            int limitWidth = limitBmp.getBitmap().getWidth();
            int limitHeight = limitBmp.getBitmap().getHeight();
            limitWidth *= HFModesManager.getMinScale();
            limitHeight *= HFModesManager.getMinScale();
            // Distance left from the car to the limit; limits already passed (zero or less) are
            // skipped.
            int limitDis = limit.disToStart - passDis;
            if (limitDis > 0) {
                HFWidgetBound lightB = lightImg.getBound();
                HFWidgetBound rcIconImgB = rcIconImgBg.getBound();
                // the light bar covers at most the last 60 km
                if (remainDis <= 60000) {
                    float limit_height;
                    if (totalDis > 60000) {
                        limit_height = (int) ((limitDis + passDis - (totalDis - 60000)) * height / 60000.0F);
                    } else {
                        limit_height = (limitDis + passDis) * height / (float) totalDis;
                    }

                    float limit_Y = top + height - limit_height;
                    if (limit_Y < 0) {
                        continue;
                    }

                    if (limit_Y < top) {
                        limit_Y = top;
                    }

                    // Places the icon's right edge at the light image's left edge, measured from
                    // the left of rcIconImgBg.
                    int kuLeft = lightB.getLeft() - rcIconImgB.getLeft() - limitWidth;
                    limitBmp.setBounds(kuLeft, (int) (limit_Y - limitHeight / 2), kuLeft + limitWidth,
                            (int) (limitHeight / 2 + limit_Y));
                 
                    limitBmp.draw(canvas);
                } else {
                    // With more than 60 km left, only limits within 60 km of the car are drawn,
                    // e.g. limitDis 30000 with height 600 sits 300 px above the bottom.
                    if (limitDis > 0 && limitDis <= 60000) {
                        float limit_height = height * limitDis / 60000.0F;
                        float limit_Y = top + height - limit_height;
                        if (limit_Y < top) {
                            limit_Y = top;
                        }
                        int kuLeft = lightB.getLeft() - rcIconImgB.getLeft() - limitWidth;
                        int kuTop = (int) (limit_Y - limitHeight / 2);

                        // Unlike the first branch, an icon whose top half would stick out above
                        // the bar top is skipped rather than drawn at the clamped position.
                        if (limit_Y < 0 || kuTop < top) {
                            continue;
                        }

                        limitBmp.setBounds(kuLeft, (int) (limit_Y - limitHeight / 2), kuLeft + limitWidth,
                                (int) (limitHeight / 2 + limit_Y));
                        limitBmp.draw(canvas);                
                    }
                }
            }
        }

        return false;
    }
}
