package com.belbetra.nv.map;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPCommonAPI;
import hmi.packages.HPDefine;

/**
 * 与地图更新相关的回调接口类
 */
public interface IMapUpdateListener {
    /**
     * 当地图更新时
     * 
     * @param isUpdateMap
     *            是否立即更新.true 同步；false 异步
     */
    void onUpdate(boolean isUpdateMap);

    /**
     * 当地图更新前
     * 
     * @param sender
     *            当前地图视图SDK对象
     * @param mapCenter
     *            当前地图中心点
     * @param mapAngle
     *            当前地图视图角度，北向上为0，车头向上为正值
     * @param zoomLevelIn
     *            当前地图缩放级别
     */
    void onBefore(Object sender, Object mapCenter, Object mapAngle, Object zoomLevelIn);

    /**
     * 当地图更新后时
     * 
     * @param sender
     *            当前地图视图SDK对象
     * @param bMoved
     *            地图是否移动
     * @param nUpdateType
     *            地图更新类型
     */
    void onAfter(Object sender, boolean bMoved, int nUpdateType);

    /**
     * 瞭望路段图标绘制。每次地图更新完毕, 会根据当前pin点的坐标进行绘制；下一次地图更新, 无论是否出现pin点需要绘制, 都会将此前的绘制效果去除。
     * 
     * @param sender
     *            当前地图视图SDK对象
     * @param pAlongRoutePin
     *            pin点信息结构
     * @param drawPoint
     *            图标几何中心的像素坐标
     * @param nRunAngle
     *            绘制方向。实际数值v/255*360(顺时针)
     */
    void onDrawAlongRoutePinEx(Object sender, Object pAlongRoutePin, HPDefine.HPPoint drawPoint,
            short nRunAngle);

    /**
     * 绘制电子眼
     * 
     * @param pCam
     *            electric_eye_effect_control 电子眼的类型
     * @param mapPt
     *            地图坐标
     * @param screenPt
     *            绘制位置
     * @param bIsInRegion
     *            是否在显示的区域内 (0/1)
     * @param unUpdateCount
     *            电子眼视觉效果控制变量，1/次数*50为电子眼变化
     * @param emCameraType
     *            电子眼类型
     */
    void onDrawCamera(HPCommonAPI.HPCamera pCam, HPDefine.HPPoint mapPt,
            HPDefine.HPPoint screenPt, byte bIsInRegion, byte unUpdateCount, short emCameraType);

    /**
     * 绘制隐藏路段。一般在TMC开关打开情况下，地图更新完毕时会绘制被隐藏的路段
     * 
     * @param safety_
     *            HPSafety数据指针
     * @param ptCurCursor_
     *            当前光标点的像素坐标
     * @param byteStatus_
     *            绘制状态 1/12 隐藏路段 9/12 表示当前绘制效果消失
     * @param safShowNumCurr_
     *            当前正在绘制中的路段数目 (第几个)
     */
    void onDrawSafety(HPCommonAPI.HPSafety safety_, HPDefine.HPPoint ptCurCursor_,
            byte byteStatus_, short safShowNumCurr_);

    /**
     * 绘制背景天空
     * 
     * @param irectDst
     *            绘制区域的整体像素尺寸
     * @param pmvs
     *            返回当前绘图组织相关参数
     * @param m_pointLT
     *            屏幕左上角对应的墨卡托几何坐标
     * @param nControlCursor_sky
     *            0-行政区视图, 1-瞭望视图, 2-偏航态, 3-鸟瞰 其他扩展
     * @return bool false 系统自定义绘制, true自定义绘制
     */
    boolean onDrawSky(HPDefine.HPIRect irectDst, HPMapAPI.HPMapScreenSettings pmvs,
            HPDefine.HPPoint m_pointLT, int nControlCursor_sky);

    /**
     * 地图瓦片刷新。该事件由地图引擎在瓦片队列空闲字段触发, 可以在该事件时通知终端刷新界面(如取消选中等)
     */
    void onTileRefreh();

}
