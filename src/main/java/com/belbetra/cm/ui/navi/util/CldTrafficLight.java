/*
 * Draws a vertical traffic-condition bar for the current guidance route, with the car's position
 * on it, as an after-draw overlay on one of two background image widgets. A worker pool reads the
 * route's traffic items into fresh lists. A main-thread Handler swaps each list into a shared
 * static cache and forces a redraw. checkUpdate() is fed guidance info and decides when to rebuild
 * the cache and which background is visible. onDrwaTrfficLight() maps cached item distances to
 * pixel rows, draws them into an offscreen bitmap masked to a rounded rectangle, then adds the
 * passed-distance overlay and the car bitmap. Subclasses supply icon drawing and the checks that
 * decide whether the icon background is used.
 */
package com.belbetra.cm.ui.navi.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.kclan.ktmc.CldRoadStatus;
import com.belbetra.log.CldLog;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.kclan.CldKNvTmc;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPOSALDefine;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 绘制路况灯
 */
public abstract class CldTrafficLight {

	/**
	 * A short segment of status 1, 2, 3 or 5 recorded during a draw pass so it can be redrawn at a
	 * minimum height after all segments are painted.
	 */
	private static class ImportantTMCSpecielNode {
		int tmcStatus;
		float yTop;
	}

	/**
	 * 针对状态的 回调 接口定义
	 */
	@SuppressWarnings("unused")
	public interface ITrfficLightOndrawExListener {
		public void ondrawbackground();

		public void ondrawforeground();
	}

	/**
	 * One instance is registered on both background widgets, so whichever is visible gets the bar
	 * painted over it after its own drawing.
	 */
	private class TrafficLightAfterDrawer implements HFBaseWidget.HFOnWidgetDrawAfterInterface {
		public TrafficLightAfterDrawer() {
		}

		@Override
		public boolean onDrawAfter(HFBaseWidget paramHFGroupWidget, Canvas canvas) {

			onDrwaTrfficLight(paramHFGroupWidget, canvas);

			return false;
		}

	}

	/**
	 * Pairs an item's start distance along the route (dis) with its traffic details (length,
	 * status, connectedNext).
	 */
	private static class RoadTmcStateItem {
		HPDefine.HPLongResult dis;
		HPOSALDefine.NaviMdRPRoadTmcStateItem tmcStatusItem;
	}

	/**
	 * Static, so every instance shares these lists. The cache is replaced only on the handler's
	 * thread and read during drawing.
	 */
	static ArrayList<RoadTmcStateItem> naviMdRPRoadTmcStateItemCache = new ArrayList<RoadTmcStateItem>();
	static ArrayList<ImportantTMCSpecielNode> importantTMCSpecielNodes = new ArrayList<CldTrafficLight.ImportantTMCSpecielNode>();
	/**
	 * Longest distance, in route distance units, that the bar shows ahead of the car; it also
	 * scales distance to pixels.
	 */
	protected final int MaxLen = 60000;
	/**
	 * Bottom strip of the bar, scaled to the screen, kept below the segment area; the background
	 * rectangle adds it back.
	 */
	protected final int Y_offset = CldModeUtils.getScaleY(15);
	protected BaseHFModeFragment pobjMode;
	protected HFImageWidget rcIconImgBg;
	protected HFImageWidget rcOnlyImgBg;
	protected boolean isShow;
	protected BitmapDrawable carBmp;
	protected HFImageWidget carIcon;

	protected Bitmap bEmpty;
	protected Canvas mCanvas;
	protected HPGuidanceAPI.HPGDInfo gdInfo;
	protected int totalDis;
	protected int remainDis;
	protected int carLeft = 0;
	protected int carWidth = 0;
	protected int carHeight = 0;

	protected int updateCount = 0;
	protected long lastUpdateTime = 0;
	protected boolean drawIcon = false;
	protected ArrayList<CldRoadStatus> tmcList;
	protected int top;
	protected int left;
	protected int width;
	protected int height;
	protected Paint paint;
	protected HFImageWidget lightImg;

	private final int MSG_ROUTETMC_CACHEFINISH = 1000;
	/**
	 * Minimum pixel height given to short important segments so they stay visible.
	 */
	private final int SEPECIEL_DISPLAY_TMC_LEN = CldModeUtils.getScaleY(4);
	private RectF drawRect = new RectF();
	/**
	 * CLEAR wipes the offscreen bitmap, SRC paints the rounded mask, SRC_IN clips segment
	 * rectangles to that mask.
	 */
	private PorterDuffXfermode porterDuffXfermodeClear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	private PorterDuffXfermode porterDuffXfermodeIn = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	private PorterDuffXfermode porterDuffXfermodeSrc = new PorterDuffXfermode(PorterDuff.Mode.SRC);

	/**
	 * Holds the start distance of the item drawn just before in the loop, reused across draws and
	 * reset to 0 at the start of each.
	 */
	private HPDefine.HPLongResult disNext = new HPDefine.HPLongResult();
	/**
	 * Background workers that build traffic-item lists; set to null by destroy(), which the
	 * handler also checks.
	 */
	private ExecutorService ThreadPool = Executors.newFixedThreadPool(3);
	/**
	 * Created on the constructing thread, so cache swaps and redraws run on that thread's looper,
	 * not on the worker.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case MSG_ROUTETMC_CACHEFINISH:
					@SuppressWarnings("unchecked")
					ArrayList<RoadTmcStateItem> tempCache = (ArrayList<RoadTmcStateItem>) msg.obj;
					CldLog.i("RC", "ttnaviMdRPRoadTmcStateItemCache1:" + tempCache.size());
					// The ThreadPool check skips the swap once destroy() has run; the worker's
					// list is copied in and then emptied.
					if (tempCache != null && naviMdRPRoadTmcStateItemCache != null && ThreadPool != null) {
						naviMdRPRoadTmcStateItemCache.clear();
						if (tempCache.size() > 0) {
							naviMdRPRoadTmcStateItemCache.addAll(tempCache);
							tempCache.clear();
						}
						tempCache = null;
						msg.obj = null;

						// Resets updateCount and recomputes the layout so the new cache is drawn.
						forceRefreshTraffic();

					}
					break;
			}
			super.handleMessage(msg);

		}

	};

	/**
	 * Controls and the layer must be initialised before getImage() looks them up; the offscreen
	 * bitmap needs rcIconImgBg's bound.
	 */
	public CldTrafficLight(BaseHFModeFragment pobjMode) {
		this.pobjMode = pobjMode;
		gdInfo = CldGuide.getGdInfo(false);
		initControls();
		initLay();
		lightImg = pobjMode.getImage(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_TRAFFICLIGHT);
		lightImg.setVisible(false);

		TrafficLightAfterDrawer trafficLightAfterDrawer = new TrafficLightAfterDrawer();

		rcIconImgBg = pobjMode.getImage(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_TRAFFICLIGHT_BG_KU);
		rcOnlyImgBg = pobjMode.getImage(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_TRAFFICLIGHT_BG);
		if (rcIconImgBg != null) {
			rcIconImgBg.setOnDrawAfterListener(trafficLightAfterDrawer);
		}
		if (rcOnlyImgBg != null) {
			rcOnlyImgBg.setOnDrawAfterListener(trafficLightAfterDrawer);
		}
		carBmp = (BitmapDrawable) HFModesManager.getDrawable(41060);
		carIcon = pobjMode.getImage(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_TRAFFICLIGHT_CARICON);

		isShow = false;
		top = 0;
		left = 0;

		// Offscreen bitmap and canvas sized to the icon background; segments are composed here
		// before being copied onto the widget canvas.
		bEmpty = Bitmap.createBitmap(rcIconImgBg.getBound().getWidth(),
				rcIconImgBg.getBound().getHeight(), Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(bEmpty);

		// Draws with whatever the shared cache holds now, then asks a worker to rebuild it; the
		// handler redraws when that finishes.
		forceRefreshTraffic();
		refreshRPRoadTmcStateItemCache();
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		HFImageWidget rcOnlyImg = pobjMode.getImage(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_TRAFFICLIGHT);
		rcOnlyImgBg.getObject().setOnClickListener(onClickListener);
		rcOnlyImg.getObject().setOnClickListener(onClickListener);
		rcIconImgBg.getObject().setOnClickListener(onClickListener);
	}

	public  void setLightVisible(boolean isVisible) {
		// Only calls into the layer when the state actually changes.
		if (isShow != isVisible) {
			isShow = isVisible;
			CldModeUtils.setLayerVisible(pobjMode, CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_TRAFFICLIGHT, isVisible);
		}
	}

	/**
	 * 是否显示路况灯
	 * 
	 * @param isAbsorbInNv
	 *            是否吸顶
	 * @param isNeedHideTmcLight
	 *            是否隐藏路况灯
	 * @return 是否显示
	 */
	public boolean isShowLight(boolean isAbsorbInNv, boolean isNeedHideTmcLight) {
		boolean resultBoolean = false;
		// Shown only when not told to hide, when absorbed, not past the junction view bridge, and
		// on an online route.
		if (!isNeedHideTmcLight && isAbsorbInNv && !CldGuide.isPassBridgeJv() && CldRoute.isOnlineRoute()) {
			boolean isPlayJVPic = CldGuide.isDisplayJvPic();
			if (isPlayJVPic) {
				//显示路口大图时, 仅在横屏且大图类型不为3时显示
                resultBoolean = gdInfo != null && (CldModeUtils.isPortraitScreen() || gdInfo.getJv().eType != 3)
                        && !CldModeUtils.isPortraitScreen();
			} else {
				resultBoolean = true;
			}
		}
		return resultBoolean;
	}

	public boolean isShow() {
		return isShow;
	}

	public void destroy() {

		// Pending cache messages are dropped and the pool stopped, so no later swap or redraw
		// targets this instance.
		mhandler.removeMessages(MSG_ROUTETMC_CACHEFINISH);
		if (ThreadPool != null) {
			try {
				ThreadPool.shutdownNow();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ThreadPool = null;
		}
		tmcList = null;
		// The car bitmap is recycled, so it must not be drawn after destroy().
		if (carBmp != null) {
			carBmp.getBitmap().recycle();
			carBmp = null;
		}
		if (naviMdRPRoadTmcStateItemCache != null) {
			naviMdRPRoadTmcStateItemCache.clear();
		}
		if (importantTMCSpecielNodes != null) {
			importantTMCSpecielNodes.clear();
		}
		paint = null;
		drawRect = null;
		porterDuffXfermodeClear = null;
		porterDuffXfermodeIn = null;
		porterDuffXfermodeSrc = null;
		disNext = null;
	}

	/**
	 * 更新路况灯状态
	 */
	public void checkUpdate(HPGuidanceAPI.HPGDInfo gdInfo) {

		if (gdInfo != null) {
			// A change in the route's item count (for example after a new route) triggers an
			// immediate rebuild.
			int tmcStatusNum = CldRoute.getRouteTmcStateNum();
			if (naviMdRPRoadTmcStateItemCache != null) {
				int backSize = naviMdRPRoadTmcStateItemCache.size();
				if (tmcStatusNum != backSize) {

					refreshRPRoadTmcStateItemCache();
				}
			}
			this.gdInfo = gdInfo;
			this.totalDis = gdInfo.lTotalDistance;
			this.remainDis = gdInfo.lRemDistance;

			this.tmcList = (ArrayList<CldRoadStatus>) CldKNvTmc.getInstance().getRouteRc();

			boolean rcListMayHasIcons = updateIconList();

			if (tmcList == null || rcOnlyImgBg == null || rcIconImgBg == null) {
				return;
			}

			boolean rcOnlyImgBgVisible = rcOnlyImgBg.getVisible();

			boolean rcKuImgBgVisible = rcIconImgBg.getVisible();

			// The plain background is expected visible unless icons are possible and enabled; the
			// icon background takes the opposite case.
			boolean rcOnlyImgBgVisible1 = !(rcListMayHasIcons && showIcon());

			boolean rcKuImgBgVisible1 = true & showIcon() & rcListMayHasIcons;

			// Splits the route into 60 steps. For totalDis 120000, part is 2000; a route under 60
			// units gives 0 and skips all refresh logic here.
			int part = totalDis / 60;

			if (part != 0) {

				// A visibility mismatch only needs a layout recompute; otherwise the cache is
				// rebuilt when progress enters a new step.
				if (rcOnlyImgBgVisible != rcOnlyImgBgVisible1 || rcKuImgBgVisible != rcKuImgBgVisible1) {
					rcOnlyImgBg.setVisible(!rcListMayHasIcons || (!showIcon()));
					rcIconImgBg.setVisible(showIcon() && rcListMayHasIcons);
					refreshTraffic();
				} else {
					// Example: part 2000 and 5000 passed gives 2, above updateCount 0, so
					// updateCount becomes 2 and the cache rebuilds.
					if ((totalDis - remainDis) / part > updateCount) {
						updateCount = (totalDis - remainDis) / part;
						refreshRPRoadTmcStateItemCache();
					} else if (System.currentTimeMillis() - lastUpdateTime > 10 * 1000) {
						refreshRPRoadTmcStateItemCache();
					}
				}
			}
		}

	}

	public void forceRefreshTraffic() {

		updateCount = 0;
		refreshTraffic();
	}

	/**
	 * Recomputes bar and car geometry in coordinates relative to the visible background, then
	 * invalidates it to trigger onDrawAfter.
	 */
	private void refreshTraffic() {
		lastUpdateTime = System.currentTimeMillis();
		HFWidgetBound carBound = carIcon.getBound();
		tmcList = (ArrayList<CldRoadStatus>) CldKNvTmc.getInstance().getRouteRc();

		boolean rcListMayHasIcons = updateIconList();

		if (tmcList == null || rcOnlyImgBg == null || rcIconImgBg == null) {
			return;
		}

		// Cached for the draw pass, which decides whether drawIcon() runs.
		drawIcon = showIcon() && rcListMayHasIcons;

		rcOnlyImgBg.setVisible(!drawIcon);
		rcIconImgBg.setVisible(drawIcon);

		if (drawIcon) {
			carLeft = carBound.getLeft() - rcIconImgBg.getBound().getLeft();
			carWidth = carBound.getWidth();
			carHeight = carBound.getHeight();

			left = lightImg.getBound().getLeft() - rcIconImgBg.getBound().getLeft();
			top = lightImg.getBound().getTop() - rcIconImgBg.getBound().getTop();
			width = lightImg.getBound().getWidth();
			// Segment height excludes Y_offset; the background rectangle in the draw pass adds it
			// back below.
			height = lightImg.getBound().getHeight() - Y_offset;
			rcIconImgBg.getObject().invalidate();
		} else {
			carLeft = carBound.getLeft() - rcOnlyImgBg.getBound().getLeft();
			carWidth = carBound.getWidth();
			carHeight = carBound.getHeight();

			left = lightImg.getBound().getLeft() - rcOnlyImgBg.getBound().getLeft();
			top = lightImg.getBound().getTop() - rcOnlyImgBg.getBound().getTop();
			width = lightImg.getBound().getWidth();
			height = lightImg.getBound().getHeight() - Y_offset;
			rcOnlyImgBg.getObject().invalidate();
		}

	}

	/**
	 * Maps a traffic status to an RGB value; status 3 and unknown levels share the default colour.
	 */
	private int getPaintColor(int level) {
		int color;
		switch (level) {
		case 0:
			color = 0x79b5da;
			break;

		case 1:
			color = 0xffb516;
			break;

		case 2:
			color = 0xef2626;
			break;

		case 4:
			color = 0xff0bdf7d;
			break;
		case 5:
			color = 0x861313;
			break;
		default:
			color = 0x79b5da;
			break;
		}

		// Forces full opacity whatever alpha the table value holds.
		return 0xff000000 | color;
	}

	public void refreshRPRoadTmcStateItemCache() {

		// No rebuild while a route is being planned or replanned after leaving it.
		if (CldRoute.isPlanningRoute() || CldRoute.isYawingReplanningRoute()) {
			return;
		}

		if (ThreadPool != null) {
			ThreadPool.submit(new Runnable() {
				public void run() {
					refreshRPRoadTmcStateItemCacheTask();
				}
			});
		}

	}

	/**
	 * Runs on a pool thread and builds a new list, so the shared cache is never touched off the
	 * handler's thread.
	 */
	private void refreshRPRoadTmcStateItemCacheTask() {
		if (mhandler != null) {
			Message msg = mhandler.obtainMessage();
			int tmcStatusNum = CldRoute.getRouteTmcStateNum();
			msg.obj = new ArrayList<RoadTmcStateItem>();
			// Items are read from the last index down, so cache position 0 holds the route's
			// highest-indexed item.
			for (int i = tmcStatusNum - 1; i >= 0; i--) {
				RoadTmcStateItem tmcItem = new RoadTmcStateItem();
				HPOSALDefine.NaviMdRPRoadTmcStateItem nvHpTmcItem = new HPOSALDefine.NaviMdRPRoadTmcStateItem();
				HPDefine.HPLongResult disRet = new HPDefine.HPLongResult();
				CldRoute.getRouteTmcItem(i, disRet, nvHpTmcItem);

				tmcItem.dis = disRet;
				tmcItem.tmcStatusItem = nvHpTmcItem;
				((ArrayList<RoadTmcStateItem>) msg.obj).add(tmcItem);
			}
			msg.what = MSG_ROUTETMC_CACHEFINISH;
			mhandler.sendMessage(msg);
		}
	}

	/**
	 * Called after the background widget draws; refreshTraffic() must have set left, top, width
	 * and height first.
	 */
	protected void onDrwaTrfficLight(HFBaseWidget paramHFGroupWidget, Canvas canvas) {

		totalDis = gdInfo.lTotalDistance;
		remainDis = gdInfo.lRemDistance;
		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(3);
		}

		int passDis = totalDis - remainDis;
		if (drawIcon) {
			drawIcon(canvas, passDis);
		}
		// Clears the offscreen bitmap to transparent before each pass.
		paint.setXfermode(porterDuffXfermodeClear);
		mCanvas.drawPaint(paint);

		// The default-colour rounded rectangle serves as both the unknown-traffic fill and the
		// mask for segments.
		paint.setXfermode(porterDuffXfermodeSrc);

		paint.setColor(getPaintColor(-1));
		drawRect.top = top;
		drawRect.left = left;
		drawRect.right = left + width;
		drawRect.bottom = top + height + Y_offset;
		mCanvas.drawRoundRect(drawRect, CldModeUtils.getScaleX(10), CldModeUtils.getScaleY(10), paint);

		// Later segment rectangles only paint where the mask has pixels, so they take its rounded
		// corners.
		paint.setXfermode(porterDuffXfermodeIn);

		disNext.setData(0);

		// Pixels per distance unit: height 300 gives 0.005, so 60000 units fill the bar.
		float reflectFactory = (float) height / MaxLen;
		int drawCount = 0;
		importantTMCSpecielNodes.clear();
		for (int i = 0; i < naviMdRPRoadTmcStateItemCache.size(); i++) {

			RoadTmcStateItem nvRdTmcItem = naviMdRPRoadTmcStateItemCache.get(i);

			HPDefine.HPLongResult dis = nvRdTmcItem.dis;
			HPOSALDefine.NaviMdRPRoadTmcStateItem tmcItem = nvRdTmcItem.tmcStatusItem;
			// Distance from the car to the item's start; negative when the start is already
			// passed.
			int toCarDis = dis.getData() - passDis;

			// Skips items beyond the window, zero-length items, and items wholly behind the car.
			// For dis 1000, passDis 3000, len 1500: toCarDis −2000 and −2000+1500 ≤ 0, so skipped.
			if (toCarDis < MaxLen && tmcItem.len != 0 && (!(toCarDis < 0 && tmcItem.len + toCarDis <= 0))) {

				drawCount += 1;

				paint.setColor(getPaintColor(tmcItem.status));
				float curTmcHeight;
				int Y_pos;

				if (remainDis > MaxLen) {
					int tmcLen;
					if (i == 0) {
						tmcLen = tmcItem.len;
					} else if (tmcItem.connectedNext > 0 && (dis.getData() + tmcItem.len < disNext.getData())) {
						tmcLen = disNext.getData() - dis.getData();
					} else {
						tmcLen = tmcItem.len;
					}
					// Drops the part behind the car: toCarDis −500 and len 2000 leave 1500.
					if (toCarDis < 0) {
						tmcLen += toCarDis;
					}

					// The car sits at the bar's bottom. toCarDis 20000 with factor 0.005 gives 100
					// px up, so Y_pos = top + height − 100.
					float height1 = (float) toCarDis * reflectFactory;
					curTmcHeight = tmcLen * reflectFactory;
					Y_pos = (int) (top + height - height1);
				} else {
					int tmcLen;
					if (i == 0) {
						tmcLen = tmcItem.len;
					} else if (tmcItem.connectedNext > 0 && (dis.getData() + tmcItem.len < disNext.getData())) {
						tmcLen = disNext.getData() - dis.getData();
					} else {
						tmcLen = tmcItem.len;
					}
					float height1;
					float totalTemp = totalDis;
					// Near the end the window is fixed to the route's last MaxLen. For totalDis
					// 100000 and dis 70000, height1 = 30000 × factor; shorter routes scale the
					// whole route onto the bar.
					if (totalDis > MaxLen) {
						height1 = (int) ((dis.getData() - (totalDis - MaxLen)) * reflectFactory);
						totalTemp = MaxLen;
					} else {
						height1 = (float) (dis.getData() * height) / totalDis;
					}

					curTmcHeight = height * tmcLen / totalTemp;
					Y_pos = (int) (top + height - height1);
				}
				if (Y_pos > top + height) {
					Y_pos = top + height;

				}
				int tmcTop = (int) (Y_pos - curTmcHeight);
				if (tmcTop <= top) {
					tmcTop = top;
				}
				if (tmcTop < Y_pos) {
					drawRect.top = tmcTop;
					drawRect.left = left;
					drawRect.right = left + width;
					drawRect.bottom = Y_pos;

					mCanvas.drawRect(drawRect, paint);
					boolean isImportantTmc = false;
					int tmcStatus = tmcItem.status;
					// Statuses 1, 2, 3 and 5 count as important for the minimum-height pass below.
					if (tmcStatus == 2 || tmcStatus == 3
							|| tmcStatus == 5 || tmcStatus == 1) {
						isImportantTmc = true;
					}

					// 过短的重要路况段单独加粗绘制, 保证可见
					if (curTmcHeight < SEPECIEL_DISPLAY_TMC_LEN && isImportantTmc) {
						ImportantTMCSpecielNode itNode = new ImportantTMCSpecielNode();
						itNode.tmcStatus = tmcStatus;
						itNode.yTop = tmcTop;

						importantTMCSpecielNodes.add(itNode);
					}
				}
				// Recorded only for items that passed the filter, for the next item's gap check.
				disNext.setData(dis.getData());
			}
		}

		// Painted after every segment so the thickened strips sit on top of neighbours.
		for (ImportantTMCSpecielNode itNode : importantTMCSpecielNodes) {
			paint.setColor(getPaintColor(itNode.tmcStatus));
			drawRect.top = itNode.yTop;
			drawRect.left = left;
			drawRect.right = left + width;
			drawRect.bottom = drawRect.top + SEPECIEL_DISPLAY_TMC_LEN;

			mCanvas.drawRect(drawRect, paint);
		}

		// Clears the transfer mode so the bitmap, overlay and car draw normally onto the widget
		// canvas.
		paint.setXfermode(null);
		canvas.drawBitmap(bEmpty, 0, 0, paint);
		// Within the last MaxLen the car climbs the bar; otherwise it stays fixed at the bottom.
		if (remainDis <= MaxLen) {
			int passLen;
			float totalTemp = totalDis;
			if (totalDis > MaxLen) {
				totalTemp = MaxLen;
				// Example: totalDis 100000 and remainDis 45000 give passLen = 15000 × height /
				// 60000, a quarter of the bar.
				passLen = (int) ((MaxLen - remainDis) * height / totalTemp);
			} else {
				passLen = (int) (height * passDis / totalTemp);
			}

			if (passLen > 0) {
				paint.setColor(0xffcccccc);
				int topt = top + height + Y_offset - passLen;
				if (topt <= top) {
					topt = top;
				}
				drawRect.top = topt;
				drawRect.left = left;
				drawRect.right = left + width;
				drawRect.bottom = rcIconImgBg.getBound().getHeight() - top;
				canvas.drawRoundRect(drawRect, CldModeUtils.getScaleX(10), CldModeUtils.getScaleY(10), paint);

			}
			if (carBmp != null) {
				int lightBottom = top + height + Y_offset;
				// Centres the car vertically on the passed-distance boundary, never above the
				// bar's top.
				int Cartop = lightBottom - passLen - carHeight / 2;
				if (Cartop < top) {
					Cartop = top;
				}

				carBmp.setBounds(carLeft, Cartop, carLeft + carWidth, Cartop + carHeight);
				carBmp.draw(canvas);
			}
		} else {
			// Car centred on the bar's bottom edge.
			if (carBmp != null) {
				int lightBottom = top + height + Y_offset;
				carBmp.setBounds(carLeft, lightBottom - carHeight / 2, carLeft + carWidth, lightBottom + carHeight / 2);
				carBmp.draw(canvas);
			}
		}
	}

	/**
	 * Binds the control IDs to the mode's widgets and hides the car-icon widget; the car is drawn
	 * from carBmp instead.
	 */
	protected void initControls() {
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_TRAFFICLIGHT_BG_KU, pobjMode
				, "imgArticleRoad1", null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_TRAFFICLIGHT, pobjMode, "imgArticle", null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_TRAFFICLIGHT_BG, pobjMode, "imgArticleRoad", null);
		CldModeUtils.initControl(CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_TRAFFICLIGHT_CARICON, pobjMode, "imgLogoRoad", null);
		CldModeUtils.setWidgetVisible(pobjMode, CldModeUtils.CldCommCtrlId.COMMON_GUIDE_IMG_TRAFFICLIGHT_CARICON, false);
	}

	protected void initLay() {
		CldModeUtils.initLayer(CldModeUtils.CldCommLayerId.COMMON_GUIDE_LAY_TRAFFICLIGHT, pobjMode, "layArticleRoad", false);

	}

	/**
	 * Called before the bar is composed, only when the icon background was chosen.
	 */
	protected abstract boolean drawIcon(Canvas canvas, int passDis);

	/**
	 * Together with updateIconList(), decides whether the icon background or the plain one is
	 * shown.
	 */
	protected abstract boolean showIcon();

	/**
	 * Called on each update and refresh after tmcList is reloaded; true means the route may have
	 * icons to draw.
	 */
	protected abstract boolean updateIconList();

}
