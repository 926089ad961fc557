/*
 * Lays out the map views before each map draw and draws overlays after it, working from the
 * current mode and the route and guidance state. onBefore writes the master rectangle, the map
 * centre and the slave rectangle into the screen settings the engine passes in. onAfter draws
 * overlays in two passes, one below the map marks and one above them. onUpdate and onTileRefreh
 * ask for a redraw only while no route planning or yaw replanning is running. Layout bounds live
 * in static fields shared by all instances; they are set through the static setters or looked up
 * once from the current mode's widgets. Two optional static hooks let outside code step in:
 * ICldOupSettingListener can end the layout early for some modes, and CldPluginMapUpdateExListener
 * receives the final settings and each onAfter pass.
 */
package com.belbetra.cm.listener;

import android.text.TextUtils;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.navi.displayer.CldGuideDrawer;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.log.CldLog;
import com.belbetra.nv.datastruct.CldBaseGlobalvas;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.IMapUpdateListener;
import com.belbetra.nv.route.CldRoute;

import hmi.mapctrls.HPMapAPI.HPMapCurrentSettings;
import hmi.mapctrls.HPMapAPI.HPMapDisCtrl;
import hmi.mapctrls.HPMapAPI.HPMapScreenSettings;
import hmi.mapctrls.HPMapAPI.HPMapSlaveSettings;
import hmi.packages.HPCommonAPI.HPCamera;
import hmi.packages.HPCommonAPI.HPSafety;
import hmi.packages.HPDefine.HPIRect;
import hmi.packages.HPDefine.HPLRect;
import hmi.packages.HPDefine.HPPoint;
import hmi.packages.HPGuidanceAPI.HPGDPinExInfo;
import hmi.packages.HPSysEnv;

/**
 * 地图刷新监听
 *
 */
public class CldMapUpdateListener implements IMapUpdateListener {
  
  /**
   * Slave-view bound used during navigation. It is set by setmHaldJvBound or, on the first
   * navigation pass, taken from widget 11034. clearBounds does not reset it.
   */
  private static HFWidgetBound mHaldJvBound;
  
  /**
   * Used only in landscape when eGDJVType is 3. While it is null, the slave rectangle falls back
   * to the client rectangle with a scaled 200 offset at the top.
   */
  private static HFWidgetBound mFullJvBound;
  
  private static HFWidgetBound mToolbarBound = null;

  /**
   * In landscape, left plus width of this bound becomes the master's left edge; in mode A3
   * portrait it supplies the whole master rectangle. Once modes B5, B51, B6 or B52 store a bound
   * here, later modes reuse that same bound until a setter replaces it.
   */
  private static HFWidgetBound mMapBoundportrait;
	/**
	 * 添加外部插件接口
	 */
	private static CldPluginMapUpdateExListener cldPluginMapUpdateExListener;
	
	/**
	 * Consulted only for modes B7, A31 and Y17. If it returns true, onBefore ends before the slave
	 * settings and the plugin hook are applied.
	 */
	private static ICldOupSettingListener cldOupSettingListener;

	public static ICldOupSettingListener getCldOupSettingListener() {
		return cldOupSettingListener;
	}

	public static interface ICldOupSettingListener {
		/**
		 * 地图显示的一些配置
		 * 
		 * @param settings
		 * @return 返回true，则不处理之后的操作
		 */
		public boolean onOutSetting(HPMapScreenSettings settings);
	}
	
	public static void setCldOupSettingListener(
			ICldOupSettingListener cldOupSettingListener) {
		CldMapUpdateListener.cldOupSettingListener = cldOupSettingListener;
	}

	public static synchronized void setCldPluginMapUpdateExListener(
			CldPluginMapUpdateExListener cldPluginMapUpdateExListener) {
		CldMapUpdateListener.cldPluginMapUpdateExListener = cldPluginMapUpdateExListener;
	}
	
	public static synchronized void setmMapBoundportrait(
			HFWidgetBound mMapBoundportrait) {
		CldMapUpdateListener.mMapBoundportrait = mMapBoundportrait;
	}
	
	public static synchronized void setmHaldJvBound(
      HFWidgetBound mHaldJvBound) {
    CldMapUpdateListener.mHaldJvBound = mHaldJvBound;
  }
	
	public static synchronized void setmFullJvBound(
      HFWidgetBound mFullJvBound) {
    CldMapUpdateListener.mFullJvBound = mFullJvBound;
  }

  @Override
	synchronized public void onBefore(Object in_ptCurrentSettings,
			Object in_out_ptScreen, Object in_out_ptDisCtrl,
			Object out_ptSlaveSettings) {
	  // Returns without touching the settings unless the current mode is an HFModeFragment with a
	  // non-empty name; the instanceof test also rejects null.
	  HFModeWidget curMode = HFModesManager.getCurrentMode();
		if (curMode == null || !(curMode instanceof HFModeFragment)) {
			return;
		}
		
		String modeName = curMode.getName();
    if (TextUtils.isEmpty(modeName)) {
			return;
		}
    
    // These casts assume the engine passes these types; any other type throws ClassCastException.
    HPMapCurrentSettings inSettings = (HPMapCurrentSettings) in_ptCurrentSettings;
    HPMapScreenSettings outSettings = (HPMapScreenSettings) in_out_ptScreen;
    HPMapDisCtrl in_outDisCtrl = (HPMapDisCtrl) in_out_ptDisCtrl;
    
    CldBaseGlobalvas baseVas = CldBaseGlobalvas.getInstance();
	  
    HPLRect pClient = baseVas.screenRect;
    HFLayerWidget pnaviLay = null;
    
    // Stores the mode's X scale globally before any layout, so the scaled values computed in this
    // pass come from the same frame.
    float scale = curMode.getXScaleFactor();
    CldBaseGlobalvas.getInstance().baseScal = scale;
    HFWidgetBound mHalfJvBound = null;
    // Navigation branch, taken while guiding or emulating guidance and the whole-route view is
    // off.
    if ((CldGuide.isInNaviStatus() || CldGuide.isInNaviEmuStatus()) && !CldMapApi.isWholeRoute()) {
      // 导航或模拟导航
      if(CldMapApi.getMapAngleView() != 0){
        // With a client height of 800, (800 - 1) * 3 / 4 gives 599 by integer division, so the map
        // centre sits three quarters of the way down when the angle view is nonzero.
        short lOriginY = (short)((long)(pClient.bottom - pClient.top));
        
        lOriginY = (short)((lOriginY - 1) * 3 / 4);
        outSettings.getMsCenter().y = lOriginY;
        //天空盒高度
        if (!baseVas.isLandScreen && !inSettings.blDisplayJV) {
          // Sky height is set only in portrait and only while no JV is displayed.
          outSettings.lSkyHeight = CldModeUtils.getScaleY(200);
        }
      }
      if(CldGuide.isPassBridgeJv()){
        short lOriginY = (short)((long)(pClient.bottom - pClient.top));
        // Passing a bridge overrides the row set above: with a client height of 800, 799 * 4 / 5
        // gives 639.
        lOriginY = (short)((lOriginY - 1) * 4 / 5);
        outSettings.getMsCenter().y = lOriginY;
      }
      if(baseVas.isLandScreen&&mMapBoundportrait!=null&&!CldGuide.isPassBridgeJv()){
        short lOriginX = (short)((long)(mMapBoundportrait.getLeft() + mMapBoundportrait.getWidth()));
        // Shifting right then left clears the low bit, so an edge at 301 becomes 300. The centre x
        // is the midpoint of the new left edge and the engine's existing right edge, and the
        // centre y is 7/10 of the height (559 for 800).
        outSettings.getMaster().left = (short)((lOriginX >> 1) << 1);
        outSettings.getMsCenter().x = (short)((long)((outSettings.getMaster().left + outSettings.getMaster().right) >> 1));
        
        short lOriginY = (short)((long)(pClient.bottom - pClient.top));
          
        lOriginY = (short)((lOriginY - 1) * 7 / 10);
        outSettings.getMsCenter().y = lOriginY;
      }
      // The first lookup caches the widget's bound. If the widget is missing, onBefore returns,
      // skipping the slave layout and the plugin hook for this frame.
      if(mHaldJvBound==null){
        HFBaseWidget pCtrl = CldModeUtils.findWidgetById(HFModesManager.getCurrentMode(), 11034);
        if(pCtrl!=null){
          setmHaldJvBound(pCtrl.getBound());
        }
      }
      mHalfJvBound=mHaldJvBound;
      if(mHalfJvBound==null){
        return;
      }
    } else {
  		/***************************地图显示信息******************************/
      if("A3".equals(modeName)) {
        if (!baseVas.isLandScreen&&mMapBoundportrait!=null) {
          outSettings.getMaster().left = mMapBoundportrait.getLeft();
          outSettings.getMaster().top = mMapBoundportrait.getTop();
          // Bottom and right are rounded down to even and then incremented, so both are odd: top
          // 100 with height 400 gives 500 + 1 = 501.
          outSettings.getMaster().bottom = ((((mMapBoundportrait.getTop() + mMapBoundportrait.getHeight()) >> 1) << 1) + 1);
          outSettings.getMaster().right = ((((mMapBoundportrait.getLeft() + mMapBoundportrait.getWidth()) >> 1) << 1) + 1);
          outSettings.getMsCenter().x = (short) ((outSettings.getMaster().left + outSettings
              .getMaster().right) >> 1);
          outSettings.getMsCenter().y = (short) ((outSettings.getMaster().top + outSettings
              .getMaster().bottom) >> 1);
        }
        
      } else if ("B7".equals(modeName)
          || "A31".equals(modeName)||"Y17".equals(modeName)) {
        if (cldOupSettingListener != null
            && cldOupSettingListener.onOutSetting(outSettings)) {
          return;
        }
      } else if ("B5".equals(modeName)) {
        if (baseVas.isLandScreen) {
          if (mMapBoundportrait == null) {
            // In landscape, B5 takes layer 5000's bound on first use and caches it in
            // mMapBoundportrait.
            pnaviLay = CldModeUtils
                .findLayerById(curMode, 5000);
            mMapBoundportrait=pnaviLay.getBound();
          }
          if(mMapBoundportrait == null){
            return;
          }
          short lOriginX = (short)((long)(mMapBoundportrait.getLeft() + mMapBoundportrait.getWidth()));
            
          // The master's left edge moves to the bound's right edge, while its right and bottom
          // keep the engine's values; the centre becomes the midpoint of the rectangle.
          outSettings.getMaster().left = lOriginX;
          outSettings.getMaster().top = mMapBoundportrait.getTop();
          
          outSettings.getMsCenter().x = (short)((long)((outSettings.getMaster().left + outSettings.getMaster().right) >> 1));
          
          outSettings.getMsCenter().y = (short)((long)((outSettings.getMaster().top + outSettings.getMaster().bottom) >> 1));
          CldLog.i("B5","asdfasd");
        }
       
      } else if ("B51".equals(modeName)) {
        if(baseVas.isLandScreen){
          if(mMapBoundportrait==null){
            // B51 finds its bound through the layer named layReposition.
            pnaviLay = CldModeUtils.findLayerByName(curMode,"layReposition");
            mMapBoundportrait=pnaviLay.getBound();
          }
          if(mMapBoundportrait == null){
            return;
          }
          short lOriginX = (short)((long)(mMapBoundportrait.getLeft() + mMapBoundportrait.getWidth()));
          outSettings.getMaster().left = lOriginX;
          outSettings.getMaster().top = mMapBoundportrait.getTop();
          
          outSettings.getMsCenter().x = (short)((long)((outSettings.getMaster().left + outSettings.getMaster().right) >> 1));
          
          outSettings.getMsCenter().y = (short)((long)((outSettings.getMaster().top + outSettings.getMaster().bottom) >> 1));
        }
      } else if("B6".equals(modeName)
          || "B52".equals(modeName)){
        if(baseVas.isLandScreen){
          if(mMapBoundportrait == null){
            // B6 and B52 use the layTitlebar layer, which is null-checked before its bound is
            // read.
            HFLayerWidget layTitlebar = CldModeUtils.findLayerByName(curMode,"layTitlebar");
            if(layTitlebar!=null){
              mMapBoundportrait=layTitlebar.getBound();
            }
          }
          if(mMapBoundportrait == null){
            return;
          }
          short lOriginX = (short)((long)(mMapBoundportrait.getLeft() + mMapBoundportrait.getWidth()));
            
          outSettings.getMaster().left = lOriginX;
          outSettings.getMaster().top = mMapBoundportrait.getTop();
          
          outSettings.getMsCenter().x = (short)((long)((outSettings.getMaster().left + outSettings.getMaster().right) >> 1));
          
          outSettings.getMsCenter().y = (short)((long)((outSettings.getMaster().top + outSettings.getMaster().bottom) >> 1));
        }
      }
    }
    
		// The slave view is laid out only with a planned route, a nonzero JV type, JV display on,
		// the whole-route view off and no bridge being passed; in every other case it is zeroed
		// below.
		if (CldRoute.isPlannedRoute()&&inSettings.eGDJVType != 0
        &&inSettings.blDisplayJV&&!CldMapApi.isWholeRoute()&&!CldGuide.isPassBridgeJv()) {
			// 显示路口放大图
      if ( baseVas.isLandScreen&&inSettings.eGDJVType == 3) {
        if(mFullJvBound!=null){
          /**从上到下、从左到右**/
          outSettings.getSlave().left = mFullJvBound.getLeft();
          outSettings.getSlave().top = mFullJvBound.getTop();
          // Right equals left plus the even part of the width minus 1, giving an inclusive edge:
          // left 0 with width 481 gives 479.
          outSettings.getSlave().right = mFullJvBound.getLeft()
              + (((mFullJvBound.getWidth() >> 1) << 1)- 1);
          outSettings.getSlave().bottom = mFullJvBound.getTop()
              + (((mFullJvBound.getHeight() >> 1) << 1)- 1);
          outSettings.getSeCenter().x = (short)(mFullJvBound.getLeft()+mFullJvBound.getWidth()/2);
          outSettings.getSeCenter().y = (short)(mFullJvBound.getTop()+mFullJvBound.getHeight()/2);
        }
        else{
          /**从上到下、从左到右**/
          outSettings.getSlave().left = pClient.left;
          // Fallback that uses the client area offset down by a scaled 200, with right and bottom
          // set to the even span plus 1.
          outSettings.getSlave().top = pClient.top+ CldModeUtils.getScaleY(200);
          outSettings.getSlave().right = pClient.left
              + (((pClient.right - pClient.left) >> 1) << 1)
              + 1L;
          outSettings.getSlave().bottom = pClient.top
              + (((pClient.bottom - pClient.top) >> 1) << 1)
              + 1L;
          outSettings.getSeCenter().x = (short)((pClient.left+pClient.right)/2);
          outSettings.getSeCenter().y = (short)((pClient.top+pClient.bottom)/2);
        }
      } else {
        // mHalfJvBound is set only in the navigation branch, so outside navigation this block is
        // skipped and the slave keeps the engine's values.
        if (mHalfJvBound != null) {
          /**从上到下、从左到右**/
          outSettings.getSlave().left = mHalfJvBound.getLeft();
          // Top is pushed down by the sky height so the slave view starts below the sky box.
          outSettings.getSlave().top = (long) (mHalfJvBound.getTop()+outSettings.lSkyHeight);
          outSettings.getSlave().right = mHalfJvBound.getLeft()
              + ((mHalfJvBound.getWidth() >> 1) << 1) + 1;
          outSettings.getSlave().bottom = outSettings.getSlave().top
              + ((mHalfJvBound.getHeight() >> 1) << 1)
              + 1L;
          outSettings.getSeCenter().x = (short)((long)((outSettings.getSlave().left + outSettings.getSlave().right) >> 1));
          outSettings.getSeCenter().y = (short)((long)((outSettings.getSlave().top + outSettings.getSlave().bottom) >> 1));

          // Landscape moves the map centre x to the midpoint of the slave's right edge and the
          // master's right edge; portrait moves the centre y to the midpoint of their bottom
          // edges.
          if (baseVas.isLandScreen) {
            outSettings.getMsCenter().x = (short)((long)((outSettings.getSlave().right+ outSettings.getMaster().right) >> 1));
          } else {
            short lOriginY = (short)((long)((outSettings.getSlave().bottom + outSettings.getMaster().bottom) >> 1));
            outSettings.getMsCenter().y = lOriginY;
          }
        }
      }
        
      if(mToolbarBound!=null) {
        mToolbarBound.getHeight();
      }
		} else {
				// Zeros the slave rectangle and its centre when no JV view is to be shown.
				outSettings.getSlave().left = (long) 0;
				outSettings.getSlave().top = (long) 0;
				outSettings.getSlave().bottom = (long) 0;
				outSettings.getSlave().right = (long) 0;
				outSettings.getSeCenter().x = (short) 0;
				outSettings.getSeCenter().y = (short) 0;
		}

		// The plugin receives the settings after all the layout above, and is not called after any
		// early return.
		if (cldPluginMapUpdateExListener != null) {
			cldPluginMapUpdateExListener.OnBefore(inSettings, outSettings,
					in_outDisCtrl,
					(HPMapSlaveSettings) out_ptSlaveSettings);
		}
	}

	@Override
	public void onUpdate(boolean isUpdateMap) {
		
		// Redraws through CldModeUtils.updateMap unless planning or yaw replanning is in progress;
		// isUpdateMap is not consulted.
		if (!CldRoute.isPlanningRoute()) {
			if (!CldRoute.isYawingReplanningRoute()) {
					CldModeUtils.updateMap();
			}
		}
	}

	@Override
	public void onAfter(Object in_ptScreen, boolean isBelowMapMark, int hVSN) {
		HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		// isBelowMapMark selects the pass: lines, roads and bus lines go below the map marks, and
		// indicators, icons and status text go above them.
		if (isBelowMapMark) {
		  CldMapSurround.drawToDestLine(sysEnv,hVSN);
		  // 绘制到目标终点的连线
          CldMapSurround.drawToTargetDestLine(sysEnv,hVSN);
		  // 绘制路段
	      CldMapSurround.drawRoad(hVSN);
	      // 公交
	      CldSearchBusLineUtil.getInstance().drawBusLine(hVSN);
		} else {
			// 绘制位置指示器
			CldMapSurround.drawLocCircle(sysEnv, hVSN);
			 // 绘制车辆指示器
			CldMapSurround.drawCarCircle(sysEnv,hVSN);
			// 绘制起终点
			CldMapSurround.drawRouteSymbol(sysEnv,hVSN);
			// 绘制水面阴影
			CldMapSurround.drawWaterShadow(sysEnv,hVSN);
			// 绘制车标
			CldMapSurround.drawCarIcon(sysEnv,hVSN);
			// 绘制附近点
			CldMapSurround.drawNearImg(sysEnv,hVSN);
			// 绘制上报标记
			CldMapSurround.drawReportImg(sysEnv,hVSN);
			// 绘制手机信息
			CldMapSurround.drawPhoneInfo(hVSN);
			// 绘制内存信息
       		CldMapSurround.drawMemoryInfo(HFModesManager.getCurrentContext(),
					sysEnv, hVSN);
			
			//绘制区域范围
			CldMapSurround.drawDistrictRange(hVSN);
			
			// 绘制测试版本
			CldMapSurround.drawTestVersion(sysEnv,hVSN);

	         // 绘制车辆限速
      CldMapSurround.drawSpeedLimit(sysEnv,hVSN);
      //区域路线标记
      CldMapSurround.drawRegionRouteMark(hVSN, CldGuideDrawer.getRegionCamera());
		}
		
		// Plugin drawing runs after the built-in overlays in both passes.
		if(cldPluginMapUpdateExListener!=null){
			cldPluginMapUpdateExListener.onAfter(isBelowMapMark, hVSN);
		}
	}

	@Override
	public void onTileRefreh() {
		// Like onUpdate, but also skipped while a progress indicator is shown, and it calls
		// updateMap(false) on the controller.
		if (!CldRoute.isPlanningRoute()) {
			if (!CldRoute.isYawingReplanningRoute()) {
				if (!CldProgress.isShowProgress()) {
					CldMapController.getInstatnce().updateMap(false);
				}
			}
		}
	}

	/**
	 * Resets only mToolbarBound; the other cached bounds stay until their setters replace them.
	 */
	public static void clearBounds(){
	  mToolbarBound = null;
	}
	/**
	 * 外部插件扩展接口
	 * 
	 *
	 */
	public interface CldPluginMapUpdateExListener{
		public void OnBefore(HPMapCurrentSettings in_ptCurrentSettings,HPMapScreenSettings in_out_ptScreen,HPMapDisCtrl in_out_ptDisCtrl, HPMapSlaveSettings out_ptSlaveSettings);
		public void onAfter(boolean isBelowMapMark, int hVSN);
		
	}

	@Override
  public void onDrawCamera(HPCamera camera, HPPoint point,
      HPPoint printPoint, byte isCustomCamera, byte isCustomCameraB, short hVsn) {
	  // Only logs; route cameras are drawn in onDrawAlongRoutePinEx.
	  CldLog.i("GD","onDrawCamera");
  }

  @Override
  public void onDrawSafety(HPSafety safety, HPPoint point,
      byte isCustomCamera, short hVsn) {
    CldLog.i("GD","onDrawSafety");
  }  

  @Override
  public void onDrawAlongRoutePinEx(Object pPinExInfo,// 详见HPGDPinExInfo
      Object pPinExDetail,// 详见 HPSafety HPCamera
      HPPoint pPoint, short pHVsn) 
  {
    CldLog.i("GD","onDrawAlongRoutePinEx");
        
    HPGDPinExInfo pinExInfo = (HPGDPinExInfo) pPinExInfo;
    HPCamera cldCamera = null;
    HPSafety safety = null;
    // eType 2 means the detail is cast to HPSafety and types 1 and 3 to HPCamera; any other type
    // returns without drawing.
    if(pinExInfo.eType==2)
    {
      safety  =(HPSafety)pPinExDetail;
    }
    else if(pinExInfo.eType==1
        ||pinExInfo.eType==3)    
    {
      cldCamera = (HPCamera) pPinExDetail;
    }
    if(cldCamera==null&&safety==null)
    {
      return;
    }
    // The screen point needs positive x and y before anything is drawn.
    if(pPoint ==null||pPoint.x<=0 ||pPoint.y<=0)
    {
      return;
    }
    if(safety!=null){
      CldMapSurround.drawRouteSafety(safety, pPoint, pHVsn);
    }
    else if(cldCamera!=null)
    {
      // A camera is drawn only while its Distance is above zero.
      if(cldCamera.Distance>0){
        CldMapSurround.drawRouteCamra(cldCamera, pPoint, pHVsn);
      } 
    }
  }

  @Override
  public boolean onDrawSky(HPIRect rect, HPMapScreenSettings setting, HPPoint point, int hVsn) {
  	// Passes drawSky's result straight back to the engine.
  	return CldMapSurround.drawSky(rect, setting, point, hVsn);
  }
  
}
