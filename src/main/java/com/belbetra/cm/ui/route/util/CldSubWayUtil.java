/*
 * Lays subway-map overlays onto views: it tiles a list of PNG map pieces into a grid inside a
 * RelativeLayout, and it places start and end pin markers and a "nearest to me" label at pixel
 * coordinates on a WebView or RelativeLayout. getInstance hands out one shared instance whose two
 * marker ImageViews are reused by every placement call. recycleImg frees those markers' bitmaps
 * and drops the shared instance. getListPngInfo resolves the current district asynchronously and
 * sets the column count that addImageToLayout uses, so its callback must have fired before tiling
 * for the new count to apply.
 */
package com.belbetra.cm.ui.route.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.route.mode.CldModeS41;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.module.bus.bean.CldChangeSegment;
import com.belbetra.ols.module.metro.bean.CldMetroMapPNGDataDB;
import com.belbetra.ols.module.metro.bean.CldMetroSupportCity;

import hmi.packages.HPSysEnv;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CldSubWayUtil {

	public static CldSubWayUtil mCldSubWayUtil = null;

	private static SubWayCitySelectListner mSubWayCitySelectListner = null;

	private String startName = "";

	private String endName = "";

	private ZoomButtonsController zoom_controll;

	private ImageView mStartImg;

	private ImageView mEndImg;

	private List<ImageView> mShakingList = new ArrayList<ImageView>();

	private int districtId;

	private String districtName;

	/**
	 * Number of tiles per row in addImageToLayout's grid; starts at 3 and is changed only by the
	 * district callback in getListPngInfo.
	 */
	private int lineNum = 3;

	public interface SubWayCitySelectListner {
		public void onCityselected(CldMetroSupportCity mMetroSupportCity);
	}

	public interface OnGetInfoListener {
		public void onListPngAndLocInfo(String cityname, int districtId, int x, int y,
				List<CldMetroMapPNGDataDB> mListPng);
	}

	/**
	 * Both marker views are built once per instance, so every placement call moves the same two
	 * views instead of creating new ones.
	 */
	public CldSubWayUtil() {
		mStartImg = new ImageView(HFModesManager.getContext());
		mStartImg.setImageDrawable(HFModesManager
				.getDrawable(10660));
		mEndImg = new ImageView(HFModesManager.getContext());
		mEndImg.setImageDrawable(HFModesManager.getDrawable(10700));
	}

	public void getListPngInfo(HPSysEnv mSysEnv, OnGetInfoListener mOnGetInfoListener) {
		CldPositonInfos mCldPositonInfos = new CldPositonInfos(
				CldPositonInfos.PositionType.POSITION_DISTRICT, CldModeUtils.getLocPosition().getPoint(),
				false, new CldPositonInfos.PisitionListener() {

					@Override
					public void onPisitionCallBack(CldPositonInfos.PositionInfor mPositionInfor,
							boolean isSuccessGet) {
						// getSingleDistrict returns an array whose element 0 is read as the
						// Integer id and element 1 as the String name; it is looked up twice, once
						// for each element.
						districtId = (Integer) CldSearchUtils.getSingleDistrict(
								mPositionInfor.districtId, 2)[0];
						districtName = (String) CldSearchUtils.getSingleDistrict(
								mPositionInfor.districtId, 2)[1];
						// For district ids other than these two, lineNum keeps whatever value it
						// already had.
						if (districtId == 10000) {
							lineNum = 3;
						} else if (districtId == 440300) {
							lineNum = 5;
						}
						CldLog.i("districtId=" + districtId + ";districtName="
								+ districtName);
					}
				});
		// The lookup result arrives later through the callback above, so districtId, districtName
		// and lineNum are not yet updated when this method returns.
		mCldPositonInfos.getPositionInfos(false, false);
	}

	public void addNearStop(WebView mRelative, int x, int y) {
		TextView mLoc = new TextView(HFModesManager.getContext());
		mLoc.setBackgroundDrawable(HFModesManager.getDrawable(48710));
		mLoc.setText("离我最近");
		mLoc.setTextColor(Color.parseColor("#FFFFFF"));
		mLoc.setGravity(Gravity.CENTER);
		mLoc.setPadding(10, 10, 10, 20);
		CldModeUtils.measureView(mLoc);
		// The label is 200 by 90 px, and the margins centre it horizontally on x with its top 100
		// px above y. For example, x=300 and y=400 give a box spanning 200..400 across and
		// 300..390 down, ending 10 px above the point.
		RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(200, 90);
		mlp.leftMargin = x - 100;
		mlp.topMargin = y - 100;
		mLoc.setLayoutParams(mlp);
		mRelative.addView(mLoc);
	}

	public void addImageToLayout(RelativeLayout mRelative,
			List<CldMetroMapPNGDataDB> mListPng, View.OnTouchListener mTouchClick) {
		// Tiles fill rows left to right, with lineNum tiles per row; entries with null pngData are
		// skipped but still use up their grid cell.
		for (int i = 0; i < mListPng.size(); i++) {
			final byte[] b = mListPng.get(i).pngData;
			if (b != null) {
				Bitmap mBitMap = BitmapFactory.decodeByteArray(b, 0, b.length);
				final int width = mBitMap.getWidth();
				final int height = mBitMap.getHeight();
				final ImageView mImg = new ImageView(HFModesManager.getContext());
				mImg.setImageBitmap(mBitMap);
				RelativeLayout.LayoutParams mLp = new RelativeLayout.LayoutParams(width, height);
				// Each margin is computed from this tile's own bitmap size. For example, with i=4,
				// lineNum=3 and 256 px tiles, the column is 1 and the row is 1, so the tile lands
				// at (256, 256).
				mLp.leftMargin = i % lineNum * width;
				mLp.topMargin = i / lineNum * height;
				CldLog.i("position=" + i + ";mLp.x=" + i % lineNum * width + ";mLp.y="
						+ i / lineNum * height + "=melative=" + mRelative);
				// The id is the list index plus one, so ids stay tied to list positions even when
				// null tiles leave gaps.
				mImg.setId(i + 1);
				mImg.setLayoutParams(mLp);
				mImg.setOnTouchListener(mTouchClick);
				mRelative.addView(mImg);
			}
		}
	}

	public void addStartPointToGroup(WebView mRelative, int x, int y) {
		// 添加前先移除，避免出现多次添加起点。
		mRelative.removeView(mStartImg);
		int width = CldModeUtils.dip2px(20F);
		int height = CldModeUtils.dip2px(32F);

		RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(width, height);
		// The marker's bottom centre sits on (x, y). For example, with width 40, height 64, x=100
		// and y=200, the left margin is 80, the top margin is 136 and the bottom edge is at 200.
		mlp.leftMargin = x - width / 2;
		mlp.topMargin = y - height;
		mStartImg.setLayoutParams(mlp);
		mRelative.addView(mStartImg);
	}

	public void addEndPointToGroup(WebView mRelative, int x, int y) {
		// 添加前先移除，避免出现多次添加终点。
		mRelative.removeView(mEndImg);
		int width = CldModeUtils.dip2px(20);
		int height = CldModeUtils.dip2px(32);
		RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(width, height);
		mlp.leftMargin = x - width / 2;
		mlp.topMargin = y - height;
		mEndImg.setLayoutParams(mlp);
		mRelative.addView(mEndImg);
	}

	public boolean checkDistrictIsSupport(int districtId) {
		return false;
	}

	public void addShakingToRoute(WebView mRelative,
			List<CldChangeSegment> listOfCScheme, int districtId) {

	}

	public static CldSubWayUtil getInstance() {
		// The shared instance is created on the first call, and later calls return the same one
		// until recycleImg releases its markers.
		if (mCldSubWayUtil == null) {
			mCldSubWayUtil = new CldSubWayUtil();
		}
		return mCldSubWayUtil;
	}

	public static SubWayCitySelectListner getmSubWayCitySelectListner() {
		return mSubWayCitySelectListner;
	}

	public static void setmSubWayCitySelectListner(
			SubWayCitySelectListner mSubWayCitySelectListner) {
		CldSubWayUtil.mSubWayCitySelectListner = mSubWayCitySelectListner;
	}

	public String getStartName() {
		return startName;
	}

	public void setStartName(String startName) {
		this.startName = startName;
	}

	public String getEndName() {
		return endName;
	}

	public void setEndName(String endName) {
		this.endName = endName;
	}

	/**
	 * 回收起终点图片
	 */
	public void recycleImg() {
		releaseImageViewResouce(mEndImg);
		releaseImageViewResouce(mStartImg);
		// Every view in mShakingList gets its bitmap recycled the same way as the two markers.
		for (int i = 0; i < mShakingList.size(); i++) {
			releaseImageViewResouce(mShakingList.get(i));
		}
		// The shared instance goes with its recycled markers, so a later route gets new ones.
		if (mCldSubWayUtil == this) {
			mCldSubWayUtil = null;
		}
	}

	/**
	 * 释放掉一个ImageView的资源
	 */
	public void releaseImageViewResouce(ImageView imageView) {
		if (imageView != null) {
			// Only bitmaps behind a BitmapDrawable are recycled, and ones already recycled are
			// skipped. The view still references its bitmap afterwards, so it must not be drawn
			// again.
			Drawable drawable = imageView.getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	public void changeSubWayCity(SubWayCitySelectListner subWayCitySelectListner,
			Context context) {
		// The listener is kept in the static field, where getmSubWayCitySelectListner returns it,
		// because the intent carries no reference to it.
		setmSubWayCitySelectListner(subWayCitySelectListner);
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.setClass(context, CldModeS41.class);
		HFModesManager.createMode(intent, -1, 0);
	}

	/**
	 * 替换WebView内部的ZoomButtonsController，隐藏缩放按钮
	 */
	public static void setZoomControlGone(View view) {
		Field field;
		ZoomButtonsController mZoomButtonsController;
		try {
			// webview内部类ZoomButtonsController
			field = WebView.class.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			mZoomButtonsController = new ZoomButtonsController(view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This overload does the same job as the WebView version, but it sizes the marker with
	 * getScaleX/getScaleY instead of dip2px, while keeping the same bottom-centre anchoring on (x,
	 * y).
	 */
	public void addStartPointToGroup(RelativeLayout mRelative, int x, int y) {
		// 添加前先移除，避免出现多次添加起点。
		mRelative.removeView(mStartImg);
		int width = CldModeUtils.getScaleX(40);
		int height = CldModeUtils.getScaleY(64);

		android.widget.RelativeLayout.LayoutParams mlp = new android.widget.RelativeLayout.LayoutParams(
				width, height);
		mlp.leftMargin = x - width / 2;
		mlp.topMargin = y - height;
		mStartImg.setLayoutParams(mlp);
		mRelative.addView(mStartImg);
	}

	public void addEndPointToGroup(RelativeLayout mRelative, int x, int y) {
		// 添加前先移除，避免出现多次添加终点。
		mRelative.removeView(mEndImg);
		int width = CldModeUtils.getScaleX(40);
		int height = CldModeUtils.getScaleY(64);
		android.widget.RelativeLayout.LayoutParams mlp = new android.widget.RelativeLayout.LayoutParams(
				width, height);
		mlp.leftMargin = x - width / 2;
		mlp.topMargin = y - height;
		mEndImg.setLayoutParams(mlp);
		mRelative.addView(mEndImg);
	}

	/**
	 * 通过当前定位的districtID返回城市名字
	 */
	public static String getLocationDistrictIDByName() {
		int currentDistrictID = CldLocator.getLocationDistrictID();
		// Level 2 is passed as in getListPngInfo, and element 1 of the result is taken as the city
		// name for the located district.
		Object[] curCityStr = CldSearchUtils.getSingleDistrict(currentDistrictID, 2);
		String cityName = (String) curCityStr[1];
		CldLog.i("currentDistrictID:" + currentDistrictID + "==cityName==" + cityName);
		return cityName;
	}

}
