/*
 * Runs a screen for picking a place by moving the map under a fixed drop-pin marker. A
 * CldPanningAnimation bound to the pin reports when panning starts, which disables confirm and
 * shows a spinning indicator, and then delivers the place it found, which fills the name and
 * address labels and, on landscape screens, a K-code label. The chosen place is kept in
 * mPoiSelected; confirm hands it to CldPoiSearchUtil.selectedPoi, while the return button and the
 * Back key either pass null to the same call or leave the mode. onInit must build the widgets and
 * the spin animation before creating the panning animation, because its callbacks use both.
 */
package com.belbetra.cm.ui.search.mode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFMapWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFTextItem;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.listener.CldMapUpdateListener;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.CldPoiSelectUtil;
import com.belbetra.cm.ui.search.util.PoiSelectedBean;
import com.belbetra.cm.util.CldMapSurround;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.anim.CldPanningAnimation;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.map.CldMapApi;

import hmi.mapctrls.HPMapView;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;
import hmi.packages.HPWidgetEvent;

/**
 * @name 描述:地图选点
 */
public class CldModeB5 extends BaseHFModeFragment {

	private final int                 WIDGET_ID_BTN_RETURN          = 1;                        // 返回btn
	private final int                 WIDGET_ID_BTN_CONFIRM         = 2;                        // 确定btn
	private HFButtonWidget            confirmBtn;                                               // 确定
	private HFLabelWidget             lblName;                                                  // 名称lb

	private HFLabelWidget             lblDistance;                                              // 详细信息

	private HFLabelWidget             lblIsAccessTo;                                            // 是否到达

	private HFImageWidget             imgIsAccessTo;
	private HFImageWidget             imgLocation1;                                             // 中心点(竖版)
	private HFLabelWidget             lblKCode;                                                 // kcode码(横版)

	private HPSysEnv                  mSysEnv                       = null;
	private HFMapWidget               mMapWidget                    = null;                     // 地图控件
	private HPMapView                 mMapView                      = null;                     // 地图控件
	/**
	 * The pick that confirm hands on; it is filled by a lookup result, by the stored earlier pick
	 * in onInit, or at confirm time from the map center when no name has been set.
	 */
	private PoiSelectedBean           mPoiSelected                  = new PoiSelectedBean();

	private CldPanningAnimation       animation;

	/**
	 * Endless rotation built in animationInit; startLocatAnim starts it and onSelectedPOI clears
	 * it, so it must exist before either runs.
	 */
	private RotateAnimation           mArrowAnim;

	/**
	 * Last measured height of lblName, kept by setMultiLines so it can work out how far the
	 * widgets below must shift.
	 */
	private int                       oldHeight                     = 0;
	/**
	 * Starts at 1, so a name that fits on one line causes no shift the first time setMultiLines
	 * runs.
	 */
	private int                       lastLineCount                 = 1;
	/**
	 * Read once at construction. initControls looks up imgLocation1 only when it is true and
	 * lblKCode only when it is false, so the other one stays null; every later use branches on
	 * this same flag.
	 */
	private boolean                   isPoritrait                   = CldModeUtils.isPortraitScreen();
	/**
	 * Message 1 moves both drop-pin images so that their bottom edge sits on the screen position
	 * of the map center; onInit posts it after it may have moved the center.
	 */
	private Handler                   mHandler                      = new Handler() {

		                                                                @Override
		                                                                public void handleMessage(Message msg) {
			                                                                switch (msg.what) {
			                                                                    case 1:
				                                                                    HFImageWidget imgDrops = getImage("imgDrops");
				                                                                    HFWidgetBound imgDropsBound = new HFWidgetBound();
				                                                                    HFWidgetBound imgDropsCurBound = null;
				                                                                    imgDropsCurBound = imgDrops
				                                                                            .getBound();
				                                                                    imgDropsBound
				                                                                            .setBound(imgDropsCurBound);
				                                                                    int top = imgDropsCurBound
				                                                                            .getTop();
				                                                                    int height = imgDropsCurBound
				                                                                            .getHeight();

				                                                                    HFImageWidget imgDrops1 = getImage("imgDrops1");
				                                                                    HFWidgetBound imgDrops1Bound = new HFWidgetBound();
				                                                                    HFWidgetBound imgDrops1CurBound = null;
				                                                                    imgDrops1CurBound = imgDrops1
				                                                                            .getBound();
				                                                                    imgDrops1Bound
				                                                                            .setBound(imgDrops1CurBound);

				                                                                    HPDefine.HPWPoint center = CldMapApi
				                                                                            .getBMapCenter();

				                                                                    HPDefine.HPPoint screenPoint = CldCoordUtil
				                                                                            .world2ScreenByVsn(
				                                                                                    1,
				                                                                                    center,
				                                                                                    false);
				                                                                    int newTop;
				                                                                    // The move is made only when the center has a screen
				                                                                    // point with both coordinates positive; otherwise
				                                                                    // the copied bounds are written back unchanged.
				                                                                    if (screenPoint != null
				                                                                            && screenPoint.x > 0
				                                                                            && screenPoint.y > 0) {
					                                                                    // Example: center at screen y 400 with a pin 60 high
					                                                                    // gives newTop 340, so the pin's tip sits on the
					                                                                    // center. Both images get the same top.
					                                                                    newTop = screenPoint.y
					                                                                            - height;
					                                                                    imgDropsBound
					                                                                            .setTop(newTop);
					                                                                    imgDrops1Bound
					                                                                            .setTop(newTop);
				                                                                    }

				                                                                    imgDrops1
				                                                                            .setBound(imgDrops1Bound);
				                                                                    imgDrops
				                                                                            .setBound(imgDropsBound);

				                                                                    break;

			                                                                    default:
				                                                                    break;
			                                                                }
			                                                                super.handleMessage(msg);
		                                                                }

	                                                                };

	@Override
	protected String getModeName() {
		return "B5.lay";
	}

	public CldModeB5() {
		super();
	}

	@Override
	protected boolean onInit() {
		// Order matters: the map view and message listener come first, then the layer, the bounds
		// hand-off, a redraw, and the controls; the spin animation is built before the panning
		// animation, whose callbacks use it.
		initMapView();
		initLayers();
		HFLayerWidget pnaviLay = CldModeUtils.findLayerById(this,
		        R.id.pnaviLay);
		// Hands this layer's bounds to the map update listener before the first redraw; onClose
		// clears them again and onReEnter sets them anew.
		CldMapUpdateListener.setmMapBoundportrait(pnaviLay.getBound());
		mMapWidget.update(true);
		initControls();
		animationInit();
		// The panning animation is bound to the drop-pin image's view, so initControls must have
		// run and placed that image first.
		animation = new CldPanningAnimation(getImage("imgDrops").getObject(),
		        new CldPanningAnimation.CldOnPanningListener() {

			        @Override
			        public void onPanningStart() {
				        // While the map pans, confirm is disabled, the place labels are hidden and
				        // the spinner runs until a new place arrives.
				        confirmBtn.setEnabled(false);
				        switchShowText(false);
				        startLocatAnim();
			        }

			        @Override
			        public void onSelectedPOI(final CldSearchSpec.CldPoiInfo poiInfo) {
				        // A null result or a detached screen is ignored, which leaves the spinner
				        // running; otherwise the widget updates are posted to the UI thread.
				        if (poiInfo == null || getActivity() == null) {
					        return;
				        }
				        getActivity().runOnUiThread(new Runnable() {

					        @Override
					        public void run() {
						        confirmBtn.setEnabled(true);
						        switchShowText(true);
						        String poiName = poiInfo.name;
						        String districtName = poiInfo.address;

						        mPoiSelected.setPoiX(poiInfo.getX());
						        mPoiSelected.setPoiY(poiInfo.getY());
						        // For an address that starts with "在" and ends with "附近", the
						        // stored POI name is that address minus its first character and
						        // the stored district is the returned name; any other address
						        // keeps the name and district as given. The labels always show the
						        // raw name and address.
						        if (!TextUtils.isEmpty(districtName)
						                && districtName.startsWith("在")
						                && districtName.endsWith("附近")) {
							        mPoiSelected.setPoiName(districtName
							                .substring(1));
							        mPoiSelected.setDistrictName(poiName);
							        mPoiSelected.setDisplayName(poiName);
						        } else {
							        mPoiSelected.setPoiName(poiName);
							        mPoiSelected.setDisplayName(poiName);
							        mPoiSelected.setDistrictName(districtName);
						        }
						        ((ImageView) imgIsAccessTo.getObject())
						                .clearAnimation();
						        // Once the spinner is stopped, landscape screens also show the
						        // K-code of the found point.
						        if (!isPoritrait) {
							        HPDefine.HPWPoint kCodePoint = new HPDefine.HPWPoint();
							        kCodePoint.x = poiInfo.getX();
							        kCodePoint.y = poiInfo.getY();
							        // The code is shown as three groups of three characters, so it
							        // must be at least nine characters long; for example, a
							        // nine-character code is split at 3 and 6.
							        String kcode = CldCoordUtil
							                .cldToKCode(kCodePoint);
							        lblKCode.setText(getString(
							                R.string.common_k_code_format,
							                kcode.substring(0, 3),
							                kcode.substring(3, 6),
							                kcode.substring(6, 9)));

						        }
						        lblName.setText(poiName);

						        // Names that wrap push lblKCode and lblDistance down; in portrait
						        // lblKCode is null and setMultiLines skips it.
						        setMultiLines(
						                lblName,
						                poiName,
						                new HFBaseWidget[] { lblKCode,
						                        lblDistance });

						        lblDistance.setText(districtName);

					        }
				        });

			        }

			        @Override
			        public void onPanningEnd() {

			        }
		        });
		// For selection type 7, a stored earlier pick that is a CldPoiInfo is shown again. Any
		// other case, including a missing or differently typed object, starts a fresh lookup.
		if (CldPoiSearchUtil.getType() == 7) {
			if (CldPoiSearchUtil.getSelectOldObject() != null) {
				if (CldPoiSearchUtil.getSelectOldObject() instanceof CldSearchSpec.CldPoiInfo) {
					CldSearchSpec.CldPoiInfo mPoiSpec = (CldSearchSpec.CldPoiInfo) CldPoiSearchUtil
					        .getSelectOldObject();
					if (!TextUtils.isEmpty(mPoiSpec.name)) {
						lblName.setText(mPoiSpec.name);
						setMultiLines(lblName, mPoiSpec.name,
						        new HFBaseWidget[] { lblKCode, lblDistance });
					}
					if (!TextUtils.isEmpty(mPoiSpec.address)) {
						lblDistance.setText(mPoiSpec.address);
					}
					// The place shown is the one confirmed until a drag or lookup picks another; its
					// district is the one at its point, as the lookup gives it.
					if (!TextUtils.isEmpty(mPoiSpec.name)) {
						// The stored pick is seeded only when it has a name; without one,
						// mPoiSelected stays empty until a lookup fills it.
						mPoiSelected.setPoiX(mPoiSpec.getX());
						mPoiSelected.setPoiY(mPoiSpec.getY());
						mPoiSelected.setPoiName(mPoiSpec.name);
						mPoiSelected.setDisplayName(mPoiSpec.name);
						HPDefine.HPWPoint point = new HPDefine.HPWPoint();
						point.x = mPoiSpec.getX();
						point.y = mPoiSpec.getY();
						HPDefine.HPLongResult district = new HPDefine.HPLongResult();
						// The district name is filled only when the ID lookup returns 0; otherwise
						// the district stays unset.
						if (mSysEnv.getPOISearchAPI().getDistrictIDByCoord(point, 20, district) == 0) {
							mPoiSelected.setDistrictName(CldSearchUtils.getDistrictFullName(district.getData(), false));
						}
					}

					// Confirm is enabled at once, even before any lookup, so the stored pick can
					// be confirmed unchanged.
					confirmBtn.setEnabled(true);
					switchShowText(true);
					// Positive coordinates move the map onto the stored point. A lookup is started
					// there only when the pick has no name; a named pick is shown without one.
					if (mPoiSpec.getX() > 0 && mPoiSpec.getY() > 0) {
						// 设置地图中心点
						setMapCenter(mPoiSpec.getX(), mPoiSpec.getY());
						if (TextUtils.isEmpty(mPoiSpec.name)) {
							getInfo(mPoiSpec.location);
						}
					} else {
						// Without usable coordinates, a lookup is started without a point.
						getInfo();

					}

				} else {
					getInfo();
				}
			} else {
				getInfo();

			}
		} else {
			getInfo();
		}

		// 根据地图中心点重新调整标记图标的位置
		mHandler.sendEmptyMessage(1);
		// The pin-placement message posted above is handled by mHandler only when its looper
		// reaches it, which is after this method has returned.
		return super.onInit();
	}

	private void getInfo() {
		// Passes null, so the lookup gets no explicit point.
		getInfo(null);
	}

	private void getInfo(LatLng latLng) {
		// Shows the waiting state before asking for the place, so the labels stay hidden until
		// onSelectedPOI fills and reveals them. Nothing is requested if the panning animation has
		// not been built yet.
		switchShowText(false);
		startLocatAnim();
		if (animation != null) {
			animation.getPoiInfo(latLng);
		}
	}

	/**
	 * 功能说明：设置地图中心点
	 * 
	 * @param poiX
	 * @param poiY
	 */
	private void setMapCenter(int poiX, int poiY) {
		HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
		wPoint.x = poiX;
		wPoint.y = poiY;
		// Uses mMapView without a null check, so it assumes initMapView found a map widget.
		mMapView.setCenter(1, wPoint);
	}

	private void animationInit() {
		Interpolator interpolator = new LinearInterpolator(); // 匀速
		// One turn from 0 to 359 degrees around the image's center, at constant speed and 650 ms
		// per turn.
		mArrowAnim = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF,
		        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mArrowAnim.setInterpolator(interpolator);
		mArrowAnim.setDuration(650);// 设置动画持续时间
		// With a repeat count of Integer.MAX_VALUE, the spin ends only when clearAnimation is
		// called; fillAfter keeps the last frame.
		mArrowAnim.setRepeatCount(Integer.MAX_VALUE);
		mArrowAnim.setFillAfter(true);
	}

	@Override
	protected boolean onReEnter() {
		HFLayerWidget pnaviLay = CldModeUtils.findLayerById(this,
		        R.id.pnaviLay);
		// Coming back to this mode sets the layer bounds again, since onClose may have cleared
		// them, and then redraws through onUpdate.
		CldMapUpdateListener.setmMapBoundportrait(pnaviLay.getBound());
		onUpdate();
		return super.onReEnter();
	}

	/**
	 * 功能说明：初始化mapview
	 * 
	 */
	private void initMapView() {
		mMapWidget = getMapWidget();
		mSysEnv = CldNvBaseEnv.getHpSysEnv();
		if (mMapWidget != null) {
			// mMapView stays null when there is no map widget.
			mMapView = mMapWidget.getMapView();
			mMapView.setCursorMode(1);
		}
		// Routes mode messages, such as the delayed refresh request 1000, to HMIOnMessageListener.
		setOnMessageListener(new HMIOnMessageListener());
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected boolean initControls() {
		HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
		CldModeUtils.initControl(WIDGET_ID_BTN_CONFIRM, this, "btnSetpoint",
		        mClickListener, true, true);
		CldModeUtils.initControl(WIDGET_ID_BTN_RETURN, this, "btnLeft",
		        mClickListener, true, true);
		lblName = getLabel("lblName");

		// On portrait screens wider than 800, the name label grows upward by 10 while its bottom
		// edge stays put: for example, top 100 and height 40 become top 90 and height 50.
		if (isPoritrait && HFModesManager.getScreenWidth() > 800) {
			HFWidgetBound bound = lblName.getBound();
			int top = bound.getTop() - 10;
			int height = bound.getHeight() + 10;
			bound.setTop(top);
			bound.setHeight(height);
			lblName.setBound(bound);
		}
		lblDistance = getLabel("lblDistance");

		lblIsAccessTo = getLabel("lblIsAccessTo");
		imgIsAccessTo = getImage("imgIsAccessTo");
		confirmBtn = getButton(WIDGET_ID_BTN_CONFIRM);
		CldModeUtils.initCommonControls(this, mClickListener);
		if (isPoritrait) {
			imgLocation1 = getImage("imgLocation1");
		} else {
			lblKCode = getLabel("lblKwords");
		}
		// Starts in the waiting state, with confirm disabled and the place labels hidden.
		switchShowText(false);
		HFImageWidget imgDrops = getImage("imgDrops");
		HFWidgetBound imgDropsBound = new HFWidgetBound();
		HFWidgetBound imgDropsCurBound = null;
		imgDropsCurBound = imgDrops.getBound();
		imgDropsBound.setBound(imgDropsCurBound);
		int top = imgDropsCurBound.getTop();
		int height = imgDropsCurBound.getHeight();

		HFImageWidget imgDrops1 = getImage("imgDrops1");
		HFWidgetBound imgDrops1Bound = new HFWidgetBound();
		HFWidgetBound imgDrops1CurBound = null;
		imgDrops1CurBound = imgDrops1.getBound();
		imgDrops1Bound.setBound(imgDrops1CurBound);

		HPDefine.HPWPoint center = CldMapApi.getBMapCenter();

		HPDefine.HPPoint screenPoint = CldCoordUtil.world2ScreenByVsn(
		        1, center, false);
		int newTop;
		// Same pin placement as message 1 in mHandler, run once at setup against the center the
		// map has at that time.
		if (screenPoint != null && screenPoint.x > 0 && screenPoint.y > 0) {
			newTop = screenPoint.y - height;
			imgDropsBound.setTop(newTop);
			imgDrops1Bound.setTop(newTop);
		}

		imgDrops1.setBound(imgDrops1Bound);
		imgDrops.setBound(imgDropsBound);

		// Types 1, 2 and 3 each get their own pin image. Type 7 and any other type share one
		// image, and type 7 also turns on the report-POI display that onClose turns off.
		switch (CldPoiSearchUtil.getType()) {
			case 1:
				CldModeUtils.setWidgetDrawable(imgDrops, 10660);
				break;
			case 2:
				CldModeUtils.setWidgetDrawable(imgDrops, 10670);
				break;
			case 3:
				CldModeUtils.setWidgetDrawable(imgDrops, 10700);
				break;
			case 7:
				CldMapSurround
				        .setIsDisplayReportPoi(CldPoiSelectUtil.isShowTranImg());
				CldModeUtils.setWidgetDrawable(imgDrops, 14880);
				break;
			default:
				CldModeUtils.setWidgetDrawable(imgDrops, 14880);
				break;
		}
		Intent intent = getIntent();
		if (intent != null) {
			boolean unSelectRoute = intent.getBooleanExtra("unSelectRoute",
			        false);
			// The unSelectRoute extra forces the shared default pin image whatever the type.
			if (unSelectRoute) {
				CldModeUtils.setWidgetDrawable(imgDrops, 14880);
			}
		}
		return true;
	}

	protected class HMIOnCtrlClickListener implements
	        HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		public void onClick(HFBaseWidget sender) {
			// Shared buttons are handled first; this screen's own cases run only when the common
			// handler returns false.
			if (!CldModeUtils.onCommClickHandler(CldModeB5.this,
			        sender.getId(), mSysEnv, getResources(), getApplication())) {
				switch (sender.getId()) {
					case WIDGET_ID_BTN_RETURN:
						// With a selection listener registered, returning reports a null pick
						// instead of leaving the mode; onMessageProc does the same for the Back
						// key.
						if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
							CldPoiSearchUtil.selectedPoi(null);
						} else {
							HFModesManager.returnMode();
						}
						break;
					case WIDGET_ID_BTN_CONFIRM:
						// With no name set, confirm reads the current map center and sends it with
						// a fixed placeholder name and district, so a pick is always sent.
						if (mPoiSelected.getPoiName() == null) {
							HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();
							mMapView.getCenter(1, wPoint);
							mPoiSelected.setPoiName("地图上的点");
							mPoiSelected.setDistrictName("地图上的点");
							mPoiSelected.setPoiX((int) wPoint.x);
							mPoiSelected.setPoiY((int) wPoint.y);
							CldPoiSearchUtil.selectedPoi(mPoiSelected);

						} else {
							CldPoiSearchUtil.selectedPoi(mPoiSelected);
						}
						break;
					// The position and reset buttons post message 1000, which HMIOnMessageListener
					// turns into a fresh lookup.
					case CldModeUtils.CldCommCtrlId.COMMON_BTN_POSITION:
					case R.id.dbtn_map_reset:
						HFModesManager.sendMessageDelayed(null,
						        1000, null, null,
						        500);
						break;
					default:
						break;
				}
			}
		}
	}

	protected class HMIOnMessageListener implements
	        HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
				case 1000:
					// Refreshes the place after the position or reset buttons: waiting state,
					// spinner, then a new lookup from the panning animation.
					if (animation != null) {
						switchShowText(false);
						startLocatAnim();
						animation.getPoiInfo();
					}
					break;
				case CldModeUtils.CLDMessageId.MSG_TILE_MAP_UPDATE:
					mMapWidget.update(true);
					break;
				case CldModeUtils.CLDMessageId.MSG_ID_MAP_UPDATE:
					mMapWidget.update(true);
					break;
				case CldModeUtils.CLDMessageId.MSG_ID_MAP_MOVING:
					// Only portrait screens reset the position button image while the map moves.
					if (CldModeUtils.isPortraitScreen()) {
						CldLocationUtil.setPositionDrawable(CldModeB5.this, 0);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	protected boolean onUpdate() {
		// Draws the scale on both sides of the map redraw.
		CldMapSurround.drawScal();
		mMapWidget.update(true);
		CldMapSurround.drawScal();
		return super.onUpdate();
	}

	@Override
	protected boolean onClose() {
		// Undoes the setup this mode did: the map bounds, the report-POI display turned on for
		// type 7, and the stored earlier pick, so a later entry does not show it again. The
		// panning animation is released last.
		CldMapUpdateListener.clearBounds();
		CldMapSurround.setIsDisplayReportPoi(false);
		CldPoiSearchUtil.setSelectOldObject(null);
		if (animation != null) {
			animation.release();
		}
		return super.onClose();
	}

	@Override
	protected boolean initLayers() {
		CldModeUtils.initLayer(R.id.laySetpoint, this, "laySetpoint");
		// Every touch on the set-point panel becomes a click and is consumed there, so it is not
		// passed on to other touch handling.
		getLayer(R.id.laySetpoint).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.performClick();
				return true;
			}
		});
		return false;
	}

	/**
	 * 
	 * @name 描述：动画播放是切换显示不同的文字提示
	 */
	private void switchShowText(boolean showPoi) {
		// The two states always swap the same widgets: true shows the place with confirm enabled,
		// false shows the waiting indicator with confirm disabled. Only the widget that exists for
		// the current orientation is touched.
		if (showPoi) {
			confirmBtn.setEnabled(true);
			lblName.setVisible(true);
			lblDistance.setVisible(true);
			lblIsAccessTo.setVisible(false);
			imgIsAccessTo.setVisible(false);
			if (isPoritrait) {
				imgLocation1.setVisible(true);
			} else {
				lblKCode.setVisible(true);
			}
		} else {
			confirmBtn.setEnabled(false);
			lblName.setVisible(false);
			lblDistance.setVisible(false);
			lblIsAccessTo.setVisible(true);
			imgIsAccessTo.setVisible(true);
			if (isPoritrait) {
				imgLocation1.setVisible(false);
			} else {
				lblKCode.setVisible(false);
			}
		}

	}

	/**
	 * 
	 * @name 描述：地图是否正在移动中，模拟获取POI信息
	 */
	private void startLocatAnim() {
		// Sets the spinner image and starts mArrowAnim on the indicator; it keeps turning until
		// onSelectedPOI clears it.
		if (isPoritrait) {
			imgLocation1.setVisible(false);
		}
		imgIsAccessTo.setVisible(true);
		imgIsAccessTo
		        .setImageDrawable(HFModesManager.getDrawable(41760));
		((ImageView) imgIsAccessTo.getObject()).startAnimation(mArrowAnim);
	}

	@Override
	protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {

		// A Back key event behaves like the return button and is consumed; all other events go to
		// the base class.
		if (event.eventType == 1) {
			if (event.eventSubtype == 2) {
				HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
				if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
					if (CldPoiSearchUtil.getmPoiSelectedListner() != null) {
						CldPoiSearchUtil.selectedPoi(null);
					} else {
						HFModesManager.returnMode();
					}
					return true;
				}
			}
		}
		return super.onMessageProc(event);
	}

	@SuppressLint("NewApi")
	private void setMultiLines(HFTextItem textItem, String content,
	        HFBaseWidget[] widgets) {
		// The first call that sees a positive bound height stores it as oldHeight and switches the
		// label to WRAP_CONTENT, so its height can follow the text.
		if (textItem != null) {
			textItem.setMultiLines(true);
			textItem.setText(content);

			HFWidgetBound bound = textItem.getBound();
			if (bound != null && bound.getHeight() > 0) {
				oldHeight = bound.getHeight();
				bound.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				textItem.setBound(bound);
			}
			measureView(textItem.getObject());
			// The label is measured off-screen to get its line count. Other widgets move only when
			// the count changes.
			int count = ((TextView) textItem.getObject()).getLineCount();
			if (lastLineCount != count) {
				lastLineCount = count;
				// 重新获取
				int height = textItem.getObject().getMeasuredHeight();

				// Example: oldHeight 40 and a name that now wraps to two lines measuring 80 move
				// each widget down by 40; going back to one line at 40 moves them up by 40. Null
				// widgets and null bounds are skipped.
				int addHeight = height - oldHeight;
				oldHeight = height;
				if (widgets != null) {
					for (HFBaseWidget hfBaseWidget : widgets) {
						if (hfBaseWidget != null) {
							HFWidgetBound hfWidgetBound = hfBaseWidget
							        .getBound();
							if (hfWidgetBound != null) {
								hfWidgetBound.setTop(hfWidgetBound.getTop()
								        + addHeight);
								hfBaseWidget.setBound(hfWidgetBound);
							}
						}
					}
				}
			}
		}

	}

	@SuppressLint("NewApi")
	private void measureView(View pChild) {
		ViewGroup.LayoutParams p = pChild.getLayoutParams();
		// A view without layout params is measured as full width and content height.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			        ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 gives an exact width only when the params hold a fixed size;
		// otherwise the width is left unbounded.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly. WRAP_CONTENT and MATCH_PARENT, being
		// negative, are measured without a bound, so the text takes its natural height.
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
			        View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
			        View.MeasureSpec.UNSPECIFIED);
		}
		pChild.measure(childWidthSpec, childHeightSpec);
	}
}
