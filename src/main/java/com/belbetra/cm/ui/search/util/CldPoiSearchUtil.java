/*
 * Static helpers behind the POI search screens. They build swipeable result cards, keep search and
 * district history, and wrap the geocoder, POI detail and keyword searches in callbacks.
 * addSearchDetailLsv and addSearchChildLsv fill a ViewPager with one card per result, plus a copy
 * of the last result in front and a copy of the first at the end. PageViewChangeListener uses
 * getViewPageIndex and getDisplayIndex to translate between pager positions and list indexes,
 * which keeps the wraparound seamless and the indicator dots in step. Shared static state links
 * the screens: the registered selection listeners, the switched search district and its flag, and
 * isfromB41. OnViewClickListener reads that state when a card is tapped. HMIHistoryAdapter and
 * HMIAssociateAdapter feed expandable lists from the same history rows and search results.
 */
package com.belbetra.cm.ui.search.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.mode.CldModeN11;
import com.belbetra.cm.ui.search.mode.CldModeS1_H;
import com.belbetra.cm.ui.search.mode.CldModeS31;
import com.belbetra.cm.ui.search.mode.CldModeS8;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.cm.util.speach.CldSpeachUtils;
import com.belbetra.cm.util.speach.CldSpeachUtils.SpeachListener;
import com.belbetra.db.sqlite.WhereBuilder;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.model.LatLngBounds;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldBusLineSearchOption;
import com.belbetra.mapapi.search.app.api.CldOnGetGeoCoderResultListener;
import com.belbetra.mapapi.search.app.api.CldOnPoiDetailSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiDetailOption;
import com.belbetra.mapapi.search.app.api.CldPoiSearchOption;
import com.belbetra.mapapi.search.app.api.CldReverseGeoCodeOption;
import com.belbetra.mapapi.search.app.model.CldGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldPoiDetailResult;
import com.belbetra.mapapi.search.app.model.CldProtSearch;
import com.belbetra.mapapi.search.app.model.CldReverseGeoCodeResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.mapapi.search.busline.CldBuslineSearch;
import com.belbetra.mapapi.search.exception.IllegalSearchArgumentException;
import com.belbetra.mapapi.search.geocode.CldGeoCoder;
import com.belbetra.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PisitionListener;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionInfor;
import com.belbetra.mapapi.search.poi.CldPositonInfos.PositionType;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSpec.DeepInfo;
import com.belbetra.typecode.CldTypeCode;
import com.belbetra.utils.CldGBK2Alpha;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine.HPLPoint;
import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPPoint;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPPOISearchAPI;
import hmi.packages.HPPOISearchAPI.HPPSDistrictInfo;
import hmi.packages.HPRoutePlanAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@SuppressLint("ResourceAsColor")
public class CldPoiSearchUtil {

	/**
	 * Called by selectedPoi. It stays registered after firing, but selectedPoi clears
	 * selectOldObject each time it fires.
	 */
	private static PoiSelectedListner mPoiSelectedListner = null;
	private static PoiSelectedDistrictListner mPoiSelectedDistrictListner = null;
	/**
	 * One-shot listener: switchDistrict calls it once and then sets it back to null, so every
	 * district switch needs a fresh registration.
	 */
	private static SwitchDistrictListner mSwitchDistrictListner = null;
	/**
	 * Receives picks from seleteRouteLocation. Unlike the switch-district listener, it is not
	 * cleared after use.
	 */
	private static PoiSelectedListner mPoiSelectedRoute = null;
	/**
	 * type and routetype are only stored and returned by the accessors below; nothing else here
	 * reads them.
	 */
	private static int type = 1;
	private static int routetype = 1;
	/**
	 * Public default search district id and name. Code here writes them only through these
	 * initialisers.
	 */
	public static int districtId = 440300;
	public static String districtName = "深圳市";
	/**
	 * Page size for keyword searches (poiSearch) and bus line searches (searchTransit), read
	 * through getPagecapacity.
	 */
	private static int PAGECAPACITY = 10;
	/**
	 * When true, getSearchCityIdAndName answers at once with hDistrictId and hdistrictName instead
	 * of reverse-geocoding the current position.
	 */
	private static boolean isSwitchedCity = false;
	
	/**
	 * District used for searches after the user switches city. It is read only while
	 * isSwitchedCity is true.
	 */
	private static int hDistrictId = 440300;
	private static String hdistrictName = "深圳市";
	private static String hShortName = "深圳市";
	
	/**
	 * Reset to null by selectedPoi each time the selection listener fires.
	 */
	public static Object selectOldObject = null;
	/**
	 * Copied from the isFromB41 argument of the most recent addSearchDetailLsv call. Every card's
	 * title-row click reads it, so the last built pager decides the behaviour for all cards.
	 */
	private static boolean isfromB41 = false;
	
	private static String roadName = "";

	public static Object getSelectOldObject() {
		return selectOldObject;
	}

	public static void setSelectOldObject(Object selectOldObject) {
		CldPoiSearchUtil.selectOldObject = selectOldObject;
	}

	public static SwitchDistrictListner getmSwitchDistrictListner() {
		return mSwitchDistrictListner;
	}

	public static void setmSwitchDistrictListner(
			SwitchDistrictListner mSwitchDistrictListner) {
		CldPoiSearchUtil.mSwitchDistrictListner = mSwitchDistrictListner;
	}

	public static boolean isSwitchedCity() {
		return isSwitchedCity;
	}

	public static void setSwitchedCity(boolean isSwitchedCity) {
		CldPoiSearchUtil.isSwitchedCity = isSwitchedCity;
	}

	public static int gethDistrictId() {
		return hDistrictId;
	}

	public static void sethDistrictId(int hDistrictId) {
		CldPoiSearchUtil.hDistrictId = hDistrictId;
	}

	public static String gethShortName() {
		return hShortName;
	}

	public static void sethShortName(String hShortName) {
		CldPoiSearchUtil.hShortName = hShortName;
	}

	public static String getHdistrictName() {
		return hdistrictName;
	}

	public static void setHdistrictName(String hdistrictName) {
		CldPoiSearchUtil.hdistrictName = hdistrictName;
	}

	public static int getType() {
		return type;
	}

	public static int getRoutetype() {
		return routetype;
	}

	public static void setRoutetype(int routetype) {
		CldPoiSearchUtil.routetype = routetype;
	}

	public static void setType(int type) {
		CldPoiSearchUtil.type = type;
	}

	public static int getPagecapacity() {
		return PAGECAPACITY;
	}

	

	public static PoiSelectedListner getPoiSelectedRoute() {
		return mPoiSelectedRoute;
	}

	public static void setPoiSelectedRoute(PoiSelectedListner mPoiSelectedRoute) {
		CldPoiSearchUtil.mPoiSelectedRoute = mPoiSelectedRoute;
	}

	public static PoiSelectedDistrictListner getPoiSelectedDistrictListner() {

		return mPoiSelectedDistrictListner;
	}

	public static void setPoiSelectedDistrictListner(
			PoiSelectedDistrictListner mPoiSelectedDistrictListner) {
		CldPoiSearchUtil.mPoiSelectedDistrictListner = mPoiSelectedDistrictListner;
	}

	public static PoiSelectedListner getmPoiSelectedListner() {
		return mPoiSelectedListner;
	}

	public static void setmPoiSelectedListner(
			PoiSelectedListner mPoiSelectedListner) {
		CldPoiSearchUtil.mPoiSelectedListner = mPoiSelectedListner;
	}

	public static List<SearchHistoryBean> getSearchHistoryLst() {
		return getHistoryList();
	}

	/**
	 * Stores the listener in the shared static field first, then opens CldModeS8 with isSearch set
	 * to false. The listener stays registered until another call replaces it.
	 */
	public static void getDistrictInfor(
			PoiSelectedDistrictListner mPoiSelectedDistrictListner) {
		CldPoiSearchUtil.mPoiSelectedDistrictListner = mPoiSelectedDistrictListner;

		Intent intent = new Intent(HFModesManager.getCurrentContext(),
				CldModeS8.class);
		intent.putExtra("isSearch", false);
		HFModesManager.createMode(intent);

	}

	/**
	 * Substring match. A key that CldModeUtils.isChinese accepts is compared against the raw
	 * display string. Any other key is compared after both strings pass through
	 * CldGBK2Alpha.gbk2kp and are lowercased, so a Latin key can match the converted form of a
	 * Chinese name.
	 */
	public static boolean isContains(String displayStr, String key) {
		String keypinyin;
		String pinyin;

		if (CldModeUtils.isChinese(key)) {
			keypinyin = key;
			pinyin = displayStr;
		} else {

			keypinyin = CldGBK2Alpha.gbk2kp(key).toLowerCase();
			pinyin = CldGBK2Alpha.gbk2kp(displayStr).toLowerCase();

		}

		// An empty key always matches, because indexOf("") returns 0.
		if (pinyin.indexOf(keypinyin) != -1) {
			return true;
		}

		return false;
	}

	/**
	 * Builds the card pager for child results, each card showing one entry of displayPoiInfo. The
	 * page indicator is always hidden here and no dots are added. groupPosition is handed to the
	 * page listener so that page changes are reported as (group, child).
	 */
	public static void addSearchChildLsv(HFLayerWidget layView,
			List<Object> displayPoiInfo, Context mCtx, int lstHeight,
			int groupPosition, int childPosition,
			OnUpdateActivity mOnUpdateActivity, FavoritePoiInfo poiInfo) {

		CldLog.p("addSearchDetailLsv lstHeight = " + lstHeight);

		LayoutInflater inflater = LayoutInflater.from(mCtx);
		FrameLayout view = (FrameLayout) inflater.inflate(
				R.layout.search_detail_view, null);

		CldModeUtils.formatViewSize(view);

		LinearLayout point_liner = (LinearLayout) view
				.findViewById(R.id.point_liner);

		// No dots are ever added to point_liner in this method, so it is kept invisible for any
		// item count.
		point_liner.setVisibility(View.INVISIBLE);

		// Replaces whatever the layer held before, so child 0 of layView is this pager frame;
		// displayPageIndex relies on that.
		layView.removeAllViews();

		layView.addView(view);

		ArrayList<View> viewList = new ArrayList<View>();
		viewList.clear();

		int count = displayPoiInfo.size();

		// For more than one item the page list is [last, 0..n-1, first], n+2 pages in all. For n =
		// 3 the pages show items 2, 0, 1, 2, 0. Swiping onto an end copy lets
		// PageViewChangeListener jump silently to the real page.
		if (count > 1) {
			viewList.add(getChildItemView(layView, displayPoiInfo, mCtx,
					lstHeight, count - 1, mOnUpdateActivity, poiInfo));
		}

		for (int i = 0; i < count; i++) {

			viewList.add(getChildItemView(layView, displayPoiInfo, mCtx,
					lstHeight, i, mOnUpdateActivity, poiInfo));
		}

		if (count > 1) {
			viewList.add(getChildItemView(layView, displayPoiInfo, mCtx,
					lstHeight, 0, mOnUpdateActivity, poiInfo));
		}

		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);

		ViewPageAdapter pageAdapter = new ViewPageAdapter(mCtx, viewList);

		CldPoiSearchUtil.PageViewChangeListener mPageViewChangeListener = new PageViewChangeListener();

		// A negative groupPosition leaves the listener's groupIndex at -1. onPageSelected then
		// reports the page as a group index with child -1.
		if (groupPosition >= 0) {

			mPageViewChangeListener.setGroupIndex(groupPosition);
		}

		mPageViewChangeListener.setDisplayPoiInfo(displayPoiInfo);
		mPageViewChangeListener.setmCtx(mCtx);
		mPageViewChangeListener.setPoi_liner(point_liner);
		mPageViewChangeListener.setmOnUpdateActivity(mOnUpdateActivity);

		// The listener must hold the pager before any scroll-state callback arrives, because
		// onPageScrollStateChanged reads viewPager.getCurrentItem().
		viewPager.setOnPageChangeListener(mPageViewChangeListener);
		mPageViewChangeListener.setViewPager(viewPager);
		viewPager.setAdapter(pageAdapter);


		// Converts the list index to a pager position that accounts for the leading copy page. For
		// example, childPosition 0 in a three-item list opens page 1.
		int index = getViewPageIndex(childPosition, displayPoiInfo);

		viewPager.setCurrentItem(index);


	}

	/**
	 * Builds one card for displayPoiInfo at index groupPosition. It chooses the tablet or phone
	 * layout, wires the action rows, sizes the name to the free width, and fills the detail line.
	 * mPoiInfo.deepInfo is read without a null check here, so items passed to this method must
	 * carry deep info.
	 */
	private static View getChildItemView(HFLayerWidget layView,
			List<Object> displayPoiInfo, Context mCtx, int lstHeight,
			int groupPosition, OnUpdateActivity mOnUpdateActivity,
			FavoritePoiInfo poiInfo) {
		LayoutInflater inflater = LayoutInflater.from(mCtx);
		View itemView;
		if (CldPoiSearchUtil.isTable(mCtx)) {
			itemView = inflater.inflate(R.layout.search_detail_item_table,
					null);
		} else {

			itemView = inflater.inflate(R.layout.search_detail_item, null);
		}

		CldModeUtils.formatViewSize(itemView);

		RelativeLayout poi_top_relay = (RelativeLayout) itemView
				.findViewById(R.id.poi_top_relay);

		// Tag format "index;child" with child -1, for example "2;-1". OnViewClickListener.onClick
		// splits it on ";" to find the POI again.
		poi_top_relay.setTag(groupPosition + ";" + -1);

		OnViewClickListener mOnViewClickListener = new OnViewClickListener(
				poiInfo);
		mOnViewClickListener.setDisplayPoiInfo(displayPoiInfo);
		mOnViewClickListener.setCtx(mCtx);

		poi_top_relay.setOnClickListener(mOnViewClickListener);

		CustomTextView tvw_poiname = (CustomTextView) itemView
				.findViewById(R.id.tvw_poiname);


		ImageView img_counp = (ImageView) itemView
				.findViewById(R.id.img_counp);
		ImageView img_book = (ImageView) itemView.findViewById(R.id.img_book);
		HFModesManager.setDrawable(img_book, 45080);
		HFModesManager.setDrawable(img_counp, 45020);

		CustomTextView view = (CustomTextView) itemView
				.findViewById(R.id.tvw_detail);
		ImageView img_detail = (ImageView) itemView
				.findViewById(R.id.img_detail);
		HFModesManager.setDrawable(img_detail, 43030);

		LinearLayout poi_detail_liner = (LinearLayout) itemView
				.findViewById(R.id.poi_detail_liner);
		LinearLayout district_liner = (LinearLayout) itemView
				.findViewById(R.id.district_liner);

		setBottomMenu(groupPosition, -1, mCtx, itemView, lstHeight,
				displayPoiInfo, mOnViewClickListener);

		CldLog.p("addSearchDetailLsv groupPosition=" + groupPosition);

		CldPoiInfo mPoiInfo = (CldPoiInfo) displayPoiInfo.get(groupPosition);

		String poiName = mPoiInfo.name;
		String distrcitName = mPoiInfo.address;
		DeepInfo mDeepInfo = mPoiInfo.deepInfo;


		boolean hasGroup = mDeepInfo.has_group_buy;
		float rate = mDeepInfo.rating;
		String price = mDeepInfo.price;

		String tag = mDeepInfo.tag;

		boolean isBook = mDeepInfo.book_button;
		boolean isHotel = false;

		// The booking icon appears only when the type code is a hotel code (see isHotel) and the
		// deep info enables booking.
		if (CldPoiSearchUtil.isHotel(mPoiInfo.typeCode) && isBook)
			isHotel = true;

		// Measures the views before layout so that getMeasuredWidth below returns usable values.
		CldModeUtils.measureView(poi_detail_liner);
		CldModeUtils.measureView(img_counp);
		CldModeUtils.measureView(img_book);
		CldModeUtils.measureView(tvw_poiname);

		int screenWidth = HFModesManager.getScreenWidth();

		// Width of the right-hand detail column plus 9 scaled units of padding on each side.
		int distanceWidth = poi_detail_liner.getMeasuredWidth()
				+ CldModeUtils.getScaleX(9) * 2;

		int counpWidth = img_counp.getMeasuredWidth();
		int bookWidth = img_book.getMeasuredWidth();

		// Natural width of the whole name at 30 scaled units. The name view is never made wider
		// than this.
		int hpoiNameWidth = CldModeUtils.getStringWidth(mCtx, poiName,
				CldModeUtils.getScaleX(30), 0);

		if (isHotel) {
			img_book.setVisibility(View.VISIBLE);

		} else {
			img_book.setVisibility(View.GONE);
			// A hidden icon takes no room, so its width drops out of the sum below. A visible
			// coupon icon adds 8 scaled units of gap.
			bookWidth = 0;
		}

		if (hasGroup) {
			img_counp.setVisibility(View.VISIBLE);
			counpWidth += CldModeUtils.getScaleX(8);
		} else {
			img_counp.setVisibility(View.GONE);
			counpWidth = 0;
		}

		// Free width for the name. Assuming getScaleX returns its argument unchanged: a screen of
		// 720, detail column 120, coupon 40+8 and no booking icon give 720 - 120 - (0 + 48 + 20) -
		// 24 - 28 = 480. The name view then gets the smaller of 480 and its natural width.
		int poiWidth = screenWidth
				- distanceWidth
				- (bookWidth + counpWidth + CldModeUtils.getScaleX(10) * 2)
				- CldModeUtils.getScaleX(24) - CldModeUtils.getScaleX(28);

		RelativeLayout.LayoutParams poi_nameParams = (RelativeLayout.LayoutParams) tvw_poiname
				.getLayoutParams();
		if (poiWidth < hpoiNameWidth)
			poi_nameParams.width = poiWidth;
		else
			poi_nameParams.width = hpoiNameWidth;

		tvw_poiname.setLayoutParams(poi_nameParams);
		// Layout 1, with stars, tag and price, is used when any of rating, price or tag is
		// present. Otherwise layout 0 shows a single distance-and-address line.
		int displayType = 0;

		if (rate > 0 || !TextUtils.isEmpty(price) || !TextUtils.isEmpty(tag))
			displayType = 1;

		int poiX = mPoiInfo.getX();
		int poiY = mPoiInfo.getY();
		int typeCode = mPoiInfo.typeCode;

		// The stored distance is formatted with getDistanceByLoc only when it is non-zero, the
		// type code differs from 19060100 and both coordinates are positive. Otherwise the
		// distance is computed from the coordinates. Both paths give an empty string until the
		// first location fix succeeds.
		String distanceStr = "";
		if (mPoiInfo.distance != 0 && typeCode != 19060100 && poiX > 0
				&& poiY > 0) {
			if (!CldNaviCtx.isFirstLocSuccess()) {
				distanceStr = "";
			} else {
				distanceStr = CldModeUtils.getDistanceByLoc(mPoiInfo.distance, false);
			}
		} else {
			if (!CldNaviCtx.isFirstLocSuccess()) {
				distanceStr = "";
			} else {
				distanceStr = CldSearchUtils.getDistance(poiX, poiY);
			}

		}

		switch (displayType) {
		case 0:

			// Joins distance and address with three spaces. If the address is empty, the distance
			// stands alone.
			if (!TextUtils.isEmpty(distanceStr)) {

				if (!TextUtils.isEmpty(distrcitName))
					distrcitName = distanceStr + "   " + distrcitName;
				else
					distrcitName = distanceStr;
			}

			// The label is created in code and added to district_liner before its params are read,
			// because a LinearLayout supplies LinearLayout.LayoutParams only once the view is
			// added.
			CustomTextView tvw_district = new CustomTextView(mCtx);

			district_liner.addView(tvw_district);

			LinearLayout.LayoutParams districtParams = (LinearLayout.LayoutParams) tvw_district
					.getLayoutParams();

			districtParams.gravity = Gravity.CENTER;
			tvw_district.setLayoutParams(districtParams);
			tvw_district.setText(distrcitName);

			tvw_district.setSingleLine(true);

			tvw_district.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			tvw_district.setTextColor(mCtx.getResources().getColor(
					R.color.six_a0a0a0));
			tvw_district.setTextSize(24);

			break;
		case 1:
			if (!TextUtils.isEmpty(distanceStr)) {

				if (!TextUtils.isEmpty(distrcitName))
					distrcitName = distanceStr + "   " + distrcitName;
				else
					distrcitName = distanceStr;
			}

			// The combined text set first is overwritten at the later setText(distanceStr), so
			// this layout shows only the distance in this label.
			CustomTextView tvw_distance = new CustomTextView(mCtx);

			district_liner.addView(tvw_distance);
			tvw_distance.setText(distrcitName);

			LinearLayout.LayoutParams tvw_distanceParams = (LinearLayout.LayoutParams) tvw_distance
					.getLayoutParams();

			tvw_distanceParams.gravity = Gravity.CENTER;
			tvw_distanceParams.rightMargin = CldModeUtils.getScaleX(30);

			tvw_distance.setLayoutParams(tvw_distanceParams);
			tvw_distance.setText(distanceStr);
			tvw_distance.setTextSize(24);
			tvw_distance
					.setTextColor(mCtx.getResources().getColor(
							R.color.six_a0a0a0));

			// Five rating images. Image j gets drawable 45060 when rate >= j+1, drawable 45070
			// when j < rate < j+1, and drawable 45050 otherwise. For rate 3.5, images 0–2 get
			// 45060, image 3 gets 45070 and image 4 gets 45050. The last image has a wider right
			// margin of 58 scaled units.
			if (rate > 0) {
				for (int j = 0; j < 5; j++) {
					ImageView assessImg = new ImageView(mCtx);
					district_liner.addView(assessImg);

					LinearLayout.LayoutParams assessParams = (LinearLayout.LayoutParams) assessImg
							.getLayoutParams();
					if (j < 4)
						assessParams.rightMargin = CldModeUtils.getScaleX(10);
					else
						assessParams.rightMargin = CldModeUtils.getScaleX(58);

					assessParams.width = CldModeUtils.getScaleX(24);
					assessParams.height = CldModeUtils.getScaleY(24);
					assessParams.gravity = Gravity.CENTER;

					assessImg.setLayoutParams(assessParams);
					if (j < rate && rate < j + 1)
						HFModesManager.setDrawable(assessImg, 45070);

					else if (rate >= j + 1)
						HFModesManager.setDrawable(assessImg, 45060);

					else
						HFModesManager.setDrawable(assessImg, 45050);
				}
			}

			CustomTextView tvw_district2 = new CustomTextView(mCtx);

			district_liner.addView(tvw_district2);

			LinearLayout.LayoutParams districtParams2 = (LinearLayout.LayoutParams) tvw_district2
					.getLayoutParams();

			districtParams2.gravity = Gravity.CENTER;
			districtParams2.rightMargin = CldModeUtils.getScaleX(52);
			tvw_district2.setLayoutParams(districtParams2);
			tvw_district2.setSingleLine(true);
			tvw_district2.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			tvw_district2.setTextSize(24);
			tvw_district2.setTextColor(mCtx.getResources().getColor(
					R.color.six_a0a0a0));

			// The tag label is created in every case but is hidden when the deep info has no tag.
			if (TextUtils.isEmpty(tag))
				tvw_district2.setVisibility(View.GONE);
			else
				tvw_district2.setText(tag);

			CustomTextView tvw_average = new CustomTextView(mCtx);

			district_liner.addView(tvw_average);
			LinearLayout.LayoutParams tvw_averageParams = (LinearLayout.LayoutParams) tvw_average
					.getLayoutParams();

			tvw_averageParams.gravity = Gravity.CENTER;


			tvw_average.setLayoutParams(tvw_averageParams);

			tvw_average.setTextColor(mCtx.getResources().getColor(
					R.color.six_a0a0a0));

			// The average price is formatted through CldModeUtils.formateName and shown only when
			// the price string is non-empty.
			if (!TextUtils.isEmpty(price)) {
				tvw_average.setVisibility(View.VISIBLE);
				tvw_average.setText(CldModeUtils.formateName(mCtx, price));
			} else {
				tvw_average.setVisibility(View.GONE);
			}

			break;

		}



		tvw_poiname.setText(poiName);
		tvw_poiname.setTextColor(mCtx.getResources().getColor(
				R.color.c_434343));

		// Re-measures after the text is set, then truncates the name to the layer width minus the
		// detail column and 50 scaled units, measuring at text size 15.
		CldModeUtils.measureView(tvw_poiname);
		RelativeLayout.LayoutParams tw_poinameParams = (RelativeLayout.LayoutParams) tvw_poiname
				.getLayoutParams();
		tw_poinameParams.rightMargin = CldModeUtils.getScaleX(15);
		CldModeUtils.measureView(poi_detail_liner);
		int detailWidth = poi_detail_liner.getMeasuredWidth();
		tvw_poiname.setText(getMaxNameStr(poiName, (layView.getBound().getWidth() - detailWidth
				- CldModeUtils.getScaleX(50)), 15));
		
		return itemView;

	}

	/**
	 * Adds one indicator dot to point_liner, using s_point when selected and n_point otherwise.
	 * Dots are added in list order, so child j is the dot for item j; onPageSelected relies on
	 * that.
	 */
	private static void addPointImg(LinearLayout point_liner, Context mCtx,
			boolean isSelected) {

		ImageView pointImg = new ImageView(mCtx);

		point_liner.addView(pointImg);

		LinearLayout.LayoutParams pointImgParams = (LinearLayout.LayoutParams) pointImg
				.getLayoutParams();
		pointImgParams.width = CldModeUtils.getScaleX(16);
		pointImgParams.height = CldModeUtils.getScaleY(16);
		pointImgParams.rightMargin = CldModeUtils.getScaleX(12);
		pointImgParams.gravity = Gravity.TOP;
		pointImg.setScaleType(ImageView.ScaleType.FIT_XY);
		pointImg.setLayoutParams(pointImgParams);

		if (isSelected) {
			pointImg.setImageDrawable(mCtx.getResources().getDrawable(
					R.drawable.s_point));
		} else {
			pointImg.setImageDrawable(mCtx.getResources().getDrawable(
					R.drawable.n_point));
		}

	}

	/**
	 * Builds the main result pager, one card per result, with the same wraparound layout as
	 * addSearchChildLsv and one dot per result. setIndex chooses the card shown first. isFromB41
	 * is also stored in the static field that OnViewClickListener reads.
	 */
	public static void addSearchDetailLsv(HFLayerWidget layView,
			List<Object> displayPoiInfo, Context mCtx, int lstHeight,
			OnUpdateActivity mOnUpdateActivity, boolean isFromB41,
			int setIndex, FavoritePoiInfo poiInfo) {

		if (displayPoiInfo.size() > 0) {

			// Wraps setIndex into range: with 4 results, a setIndex of 6 becomes 2. With an empty
			// list it is left unchanged and no pages are built.
			setIndex = setIndex % displayPoiInfo.size();
		}

		isfromB41 = isFromB41;
		CldLog.p("addSearchDetailLsv lstHeight = " + lstHeight);

		LayoutInflater inflater = LayoutInflater.from(mCtx);
		FrameLayout view = (FrameLayout) inflater.inflate(
				R.layout.search_detail_view, null);

		CldModeUtils.formatViewSize(view);

		LinearLayout point_liner = (LinearLayout) view
				.findViewById(R.id.point_liner);

		// A single result needs no indicator, so the dots are hidden. One dot is still added by
		// the loop below.
		if (displayPoiInfo.size() <= 1) {
			point_liner.setVisibility(View.INVISIBLE);
		} else {
			point_liner.setVisibility(View.VISIBLE);

		}

		layView.removeAllViews();

		layView.addView(view);

		ArrayList<View> viewList = new ArrayList<View>();
		viewList.clear();

		int count = displayPoiInfo.size();

		// Leading copy of the last card. Together with the trailing copy of the first card, this
		// gives n+2 pages for n > 1.
		if (count > 1) {
			viewList.add(getGroupItemView(layView, displayPoiInfo, mCtx,
					lstHeight, mOnUpdateActivity, isFromB41, count - 1, poiInfo));
		}

		for (int i = 0; i < count; i++) {

			viewList.add(getGroupItemView(layView, displayPoiInfo, mCtx,
					lstHeight, mOnUpdateActivity, isFromB41, i, poiInfo));

			boolean isSelected = false;


			// Only the dot for the starting card is drawn selected. Later moves are redrawn by
			// PageViewChangeListener.onPageSelected.
			if (setIndex == i)
				isSelected = true;

			if (i == 0) {
				addPointImg(point_liner, mCtx, isSelected);
			} else {
				addPointImg(point_liner, mCtx, isSelected);
			}

		}

		if (count > 1) {
			viewList.add(getGroupItemView(layView, displayPoiInfo, mCtx,
					lstHeight, mOnUpdateActivity, isFromB41, 0, poiInfo));
		}

		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);

		ViewPageAdapter pageAdapter = new ViewPageAdapter(mCtx, viewList);

		PageViewChangeListener mPageViewChangeListener = new PageViewChangeListener();
		mPageViewChangeListener.setDisplayPoiInfo(displayPoiInfo);
		mPageViewChangeListener.setmCtx(mCtx);
		mPageViewChangeListener.setPoi_liner(point_liner);
		mPageViewChangeListener.setmOnUpdateActivity(mOnUpdateActivity);

		viewPager.setOnPageChangeListener(mPageViewChangeListener);
		mPageViewChangeListener.setViewPager(viewPager);
		viewPager.setAdapter(pageAdapter);


		// Turns the wrapped list index into its pager position; setCurrentItem then shows it.
		int index = getViewPageIndex(setIndex, displayPoiInfo);

		viewPager.setCurrentItem(index);



	}

	/**
	 * Maps a list index to a pager position in the [last, 0..n-1, first] layout. For n > 1 each
	 * branch yields setIndex + 1: with n = 3, indexes 0, 1, 2 map to pages 1, 2, 3. For zero or
	 * one item it returns 0, because there is no leading copy.
	 */
	public static int getViewPageIndex(int setIndex, List<Object> displayPoiInfo) {
		int index = 0;

		if (displayPoiInfo.size() > 1) {

			if (setIndex == 0) {

				index = 1;
			} else if (setIndex == displayPoiInfo.size() - 1) {
				index = displayPoiInfo.size();
			} else {
				index = setIndex + 1;
			}

		}

		return index;
	}

	/**
	 * Inverse of getViewPageIndex: maps a pager position back to a list index. With n = 3, pages
	 * 0..4 map to 2, 0, 1, 2, 0, so both end copies resolve to the item they duplicate. A null
	 * list or one with at most one item gives 0.
	 */
	public static int getDisplayIndex(int setIndex, List<Object> displayPoiInfo) {
		int index = 0;
		if (null != displayPoiInfo && displayPoiInfo.size() > 1) {

			if (setIndex == 0) {

				index = displayPoiInfo.size() - 1;
			} else if (setIndex == displayPoiInfo.size() + 1) {
				index = 0;
			} else {
				index = setIndex - 1;
			}

		}

		return index;
	}

	/**
	 * Builds one main-result card for displayPoiInfo at index setIndex. It follows the same layout
	 * steps as getChildItemView, with three differences: it numbers the name when there are
	 * several results, tolerates missing deep info, and uses its own rules for the distance text.
	 */
	private static View getGroupItemView(HFLayerWidget layView,
			List<Object> displayPoiInfo, Context mCtx, int lstHeight,
			OnUpdateActivity mOnUpdateActivity, boolean isFromB41, int setIndex,
			FavoritePoiInfo poiInfo) {
		LayoutInflater inflater = LayoutInflater.from(mCtx);
		View itemView;
		if (CldPoiSearchUtil.isTable(mCtx)) {
			itemView = inflater.inflate(R.layout.search_detail_item_table,
					null);
		} else {

			itemView = inflater.inflate(R.layout.search_detail_item, null);
		}


		RelativeLayout poi_top_relay = (RelativeLayout) itemView
				.findViewById(R.id.poi_top_relay);
		// Same "index;-1" tag format that OnViewClickListener parses.
		poi_top_relay.setTag(setIndex + ";" + -1);

		OnViewClickListener mOnViewClickListener = new OnViewClickListener(
				poiInfo);
		mOnViewClickListener.setDisplayPoiInfo(displayPoiInfo);
		mOnViewClickListener.setCtx(mCtx);

		poi_top_relay.setOnClickListener(mOnViewClickListener);

		CustomTextView tvw_poiname = (CustomTextView) itemView
				.findViewById(R.id.tvw_poiname);


		ImageView img_counp = (ImageView) itemView
				.findViewById(R.id.img_counp);
		ImageView img_book = (ImageView) itemView.findViewById(R.id.img_book);
		HFModesManager.setDrawable(img_book, 45080);
		HFModesManager.setDrawable(img_counp, 45020);

		TextView view = (TextView) itemView.findViewById(R.id.tvw_detail);
		ImageView img_detail = (ImageView) itemView
				.findViewById(R.id.img_detail);
		HFModesManager.setDrawable(img_detail, 43030);

		LinearLayout poi_detail_liner = (LinearLayout) itemView
				.findViewById(R.id.poi_detail_liner);
		LinearLayout district_liner = (LinearLayout) itemView
				.findViewById(R.id.district_liner);

		setBottomMenu(setIndex, -1, mCtx, itemView, lstHeight, displayPoiInfo,
				mOnViewClickListener);

		CldLog.p("addSearchDetailLsv index=" + setIndex);

		CldPoiInfo mPoiInfo = (CldPoiInfo) displayPoiInfo.get(setIndex);

		String poiName = mPoiInfo.name;

		// Names are numbered from one only when there are several results: index 1 shows "2.Name".
		if (displayPoiInfo.size() > 1) {

			poiName = (setIndex + 1) + "." + poiName;
		}

		String distrcitName = mPoiInfo.address;
		DeepInfo mDeepInfo = mPoiInfo.deepInfo;

		boolean hasGroup = false;
		float rate = 0;

		// price is never assigned from deepInfo here. It stays empty, so displayType depends only
		// on rating and tag, and the price label below is always hidden.
		String price = "";

		String tag = "";

		boolean isBook = false;

		// Missing deep info leaves every optional field at its default, so such a card uses layout
		// 0.
		if (mDeepInfo != null) {
			hasGroup = mDeepInfo.has_group_buy;
			rate = mDeepInfo.rating;
			tag = mDeepInfo.tag;
			isBook = mDeepInfo.book_button;
		}
		int poiX = mPoiInfo.getX();
		int poiY = mPoiInfo.getY();
		int typeCode = mPoiInfo.typeCode;

		boolean isHotel = false;

		if (CldPoiSearchUtil.isHotel(typeCode) && isBook)
			isHotel = true;

		CldModeUtils.measureView(poi_detail_liner);
		CldModeUtils.measureView(img_counp);
		CldModeUtils.measureView(img_book);
		CldModeUtils.measureView(tvw_poiname);

		int screenWidth = HFModesManager.getScreenWidth();

		int distanceWidth = poi_detail_liner.getMeasuredWidth()
				+ CldModeUtils.getScaleX(9) * 2;

		int counpWidth = img_counp.getMeasuredWidth();
		int bookWidth = img_book.getMeasuredWidth();

		int hpoiNameWidth = CldModeUtils.getStringWidth(mCtx, poiName,
				CldModeUtils.getScaleX(30), 0);

		if (isHotel) {
			img_book.setVisibility(View.VISIBLE);
		} else {
			img_book.setVisibility(View.GONE);
			bookWidth = 0;
		}

		if (hasGroup) {
			img_counp.setVisibility(View.VISIBLE);
			counpWidth += CldModeUtils.getScaleX(8);
		} else {
			img_counp.setVisibility(View.GONE);
			counpWidth = 0;
		}

		int poiWidth = screenWidth
				- distanceWidth
				- (bookWidth + counpWidth + CldModeUtils.getScaleX(10) * 2)
				- CldModeUtils.getScaleX(24)
				- CldModeUtils.getScaleX(28);

		RelativeLayout.LayoutParams poi_nameParams = (RelativeLayout.LayoutParams) tvw_poiname
				.getLayoutParams();
		if (poiWidth < hpoiNameWidth)
			poi_nameParams.width = poiWidth;
		else
			poi_nameParams.width = hpoiNameWidth;

		tvw_poiname.setLayoutParams(poi_nameParams);
		int displayType = 0;

		if (rate > 0 || !TextUtils.isEmpty(price) || !TextUtils.isEmpty(tag))
			displayType = 1;

		String distanceStr = "";

		// A zero stored distance is computed from the coordinates instead, and before the first
		// fix the result is empty. A computed "0米" is shown as "1米".
		if (mPoiInfo.distance == 0) {
			if (!CldNaviCtx.isFirstLocSuccess()) {
				distanceStr = "";
			} else {
				distanceStr = CldSearchUtils.getDistance(poiX, poiY);
			}
			if (distanceStr.equals("0米")) {
				distanceStr = "1米";
			}
		} else {
			// A non-zero stored distance is shown when the type code differs from 19060100 with
			// positive coordinates, or when the computed string differs from the stored number's
			// decimal text. Otherwise distanceStr stays empty and no distance is shown.
			boolean judge = false;

			if (19060100 != typeCode && poiX > 0 && poiY > 0) {
				judge = true;
			} else if (!CldSearchUtils.getDistance(poiX, poiY)
					.equals(mPoiInfo.distance + "")) {
				judge = true;
			}

			if (judge) {
				if (!CldNaviCtx.isFirstLocSuccess()) {
					distanceStr = "";
				} else {
					distanceStr = CldModeUtils
							.getDistanceByLoc(mPoiInfo.distance, false);
				}
			}

		}

		switch (displayType) {
		case 0:


			CustomTextView tvw_district = new CustomTextView(mCtx);

			district_liner.addView(tvw_district);

			LinearLayout.LayoutParams districtParams = (LinearLayout.LayoutParams) tvw_district
					.getLayoutParams();

			districtParams.gravity = Gravity.CENTER;
			tvw_district.setLayoutParams(districtParams);

			if (!TextUtils.isEmpty(distanceStr)) {

				if (!TextUtils.isEmpty(distrcitName))
					distrcitName = distanceStr + "   " + distrcitName;
				else
					distrcitName = distanceStr;
			}

			tvw_district.setText(distrcitName);

			tvw_district.setSingleLine(true);

			tvw_district.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

			tvw_district.setTextColor(mCtx.getResources().getColor(
					R.color.six_a0a0a0));
			tvw_district.setTextSize(24);

			break;
		case 1:
			// Unlike getChildItemView, the distance label is added only when there is a distance,
			// and layout 1 shows no address.
			if (!TextUtils.isEmpty(distanceStr)) {

				CustomTextView tvw_distance = new CustomTextView(mCtx);

				district_liner.addView(tvw_distance);

				LinearLayout.LayoutParams tvw_distanceParams = (LinearLayout.LayoutParams) tvw_distance
						.getLayoutParams();

				tvw_distanceParams.gravity = Gravity.CENTER;
				tvw_distanceParams.rightMargin = CldModeUtils.getScaleX(30);

				tvw_distance.setLayoutParams(tvw_distanceParams);
				tvw_distance.setText(distanceStr);
				tvw_distance.setTextSize(24);
				tvw_distance
						.setTextColor(mCtx.getResources().getColor(
								R.color.six_a0a0a0));
			}

			if (rate > 0) {
				for (int j = 0; j < 5; j++) {
					ImageView assessImg = new ImageView(mCtx);
					district_liner.addView(assessImg);

					LinearLayout.LayoutParams assessParams = (LinearLayout.LayoutParams) assessImg
							.getLayoutParams();
					if (j < 4)
						assessParams.rightMargin = CldModeUtils.getScaleX(10);
					else
						assessParams.rightMargin = CldModeUtils.getScaleX(58);

					assessParams.width = CldModeUtils.getScaleX(24);
					assessParams.height = CldModeUtils.getScaleY(24);
					assessParams.gravity = Gravity.CENTER;

					assessImg.setLayoutParams(assessParams);

					if (j < rate && rate < j + 1)
						HFModesManager.setDrawable(assessImg, 45070);
					else if (rate >= j + 1)
						HFModesManager.setDrawable(assessImg, 45060);
					else
						HFModesManager.setDrawable(assessImg, 45050);
				}
			}

			CustomTextView tvw_district2 = new CustomTextView(mCtx);

			district_liner.addView(tvw_district2);

			LinearLayout.LayoutParams	districtParams2 = (LinearLayout.LayoutParams) tvw_district2.getLayoutParams();

			districtParams2.gravity = Gravity.CENTER;
			districtParams2.rightMargin = CldModeUtils.getScaleX(52);
			tvw_district2.setLayoutParams(districtParams2);
			tvw_district2.setSingleLine(true);
			tvw_district2.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			tvw_district2.setTextSize(24);
			tvw_district2.setTextColor(mCtx.getResources().getColor(
					R.color.six_a0a0a0));

			if (TextUtils.isEmpty(tag))
				tvw_district2.setVisibility(View.GONE);
			else
				tvw_district2.setText(tag);

			CustomTextView tvw_average = new CustomTextView(mCtx);

			district_liner.addView(tvw_average);
			LinearLayout.LayoutParams tvw_averageParams = (LinearLayout.LayoutParams) tvw_average
					.getLayoutParams();

			tvw_averageParams.gravity = Gravity.CENTER;


			tvw_average.setLayoutParams(tvw_averageParams);

			tvw_average.setTextSize(24);

			tvw_average.setTextColor(mCtx.getResources().getColor(
					R.color.six_a0a0a0));

			if (!TextUtils.isEmpty(price)) {
				tvw_average.setVisibility(View.VISIBLE);
				tvw_average.setText(CldModeUtils.formateName(mCtx, price));
			} else {
				tvw_average.setVisibility(View.GONE);
			}

			break;

		}

		// Text size 30 matches the size used to measure hpoiNameWidth above.
		tvw_poiname.setTextSize(30);
		tvw_poiname.setText(poiName);
		tvw_poiname.setTextColor(mCtx.getResources().getColor(
				R.color.c_434343));

		CldModeUtils.measureView(tvw_poiname);
		RelativeLayout.LayoutParams tw_poinameParams = (RelativeLayout.LayoutParams) tvw_poiname
				.getLayoutParams();
		tw_poinameParams.rightMargin = CldModeUtils.getScaleX(15);
		CldModeUtils.measureView(poi_detail_liner);
		int detailWidth = poi_detail_liner.getMeasuredWidth();
		tvw_poiname.setText(getMaxNameStr(poiName, (layView.getBound().getWidth() - detailWidth
				- CldModeUtils.getScaleX(50)), 15));
		
		return itemView;

	}

	/**
	 * Attaches the card's shared click listener to the four bottom action rows. Each row is tagged
	 * "group;child" so the listener can find the POI. If the inflated layout lacks any of the four
	 * rows, nothing is wired and no icons are set.
	 */
	@SuppressLint("ResourceAsColor")
	private static void setBottomMenu(int groupIndex, int childIndex,
			Context ctx, View bootView, int lstHeight,
			List<Object> displayPoiInfo, OnViewClickListener mOnViewClickListener2) {

		LinearLayout ambitus_liner = (LinearLayout) bootView
				.findViewById(R.id.ambitus_liner);
		LinearLayout share_liner = (LinearLayout) bootView
				.findViewById(R.id.share_liner);
		LinearLayout here_liner = (LinearLayout) bootView
				.findViewById(R.id.here_liner);
		LinearLayout navi_liner = (LinearLayout) bootView
				.findViewById(R.id.navi_liner);

		if (ambitus_liner != null && share_liner != null
				&& here_liner != null && navi_liner != null) {

			ambitus_liner.setOnClickListener(mOnViewClickListener2);
			share_liner.setOnClickListener(mOnViewClickListener2);
			here_liner.setOnClickListener(mOnViewClickListener2);
			navi_liner.setOnClickListener(mOnViewClickListener2);

			// Every row carries the same tag, so the listener tells rows apart by view id and
			// finds the data through the tag.
			ambitus_liner.setTag(groupIndex + ";" + childIndex);
			share_liner.setTag(groupIndex + ";" + childIndex);
			here_liner.setTag(groupIndex + ";" + childIndex);
			navi_liner.setTag(groupIndex + ";" + childIndex);

			TextView view;
			view = (TextView) bootView.findViewById(R.id.tvw_share);
			HFModesManager.setDrawable(
					(ImageView) bootView.findViewById(R.id.img_share),
					43040);

			view = (TextView) bootView.findViewById(R.id.tvw_here);

			HFModesManager.setDrawable(
					(ImageView) bootView.findViewById(R.id.img_here),
					43050);
			HFModesManager.setDrawable(
					(ImageView) bootView.findViewById(R.id.img_ambitus),
					43000);
			HFModesManager.setDrawable(
					(ImageView) bootView.findViewById(R.id.img_navi),
					40870);




		}
	}

	/**
	 * Truncates a name to fit maxWidth less 20 scaled units, measuring at textSize with the
	 * application context. While the name is too wide and has more than two characters, it drops
	 * the last two and re-measures. Once it fits, or only two characters remain, it drops two more
	 * and appends "...". A name that already fits is returned unchanged.
	 */
	public static String getMaxNameStr(String poiName, int maxWidth,
			int textSize) {

		int promtyWidth = poiName.length();

		int contentWidth = CldModeUtils.getStringWidth(
				HFModesManager.getContext(), poiName, textSize, 0);

		if (contentWidth > maxWidth - CldModeUtils.getScaleX(20)) {

			// Trace for "ABCDEFGH" that first fits at four characters: it is cut to "ABCDEF", then
			// to "ABCD", then the else branch gives "AB...". The loop runs at most as many times
			// as the original length.
			for (int i = 0; i < promtyWidth; i++) {

				CldLog.p("maxWidth=" + maxWidth + "--contentWidth ="
						+ contentWidth + "---poiName=" + poiName);
				if (contentWidth > maxWidth - CldModeUtils.getScaleX(20)
						&& poiName.length() > 2) {

					poiName = poiName.substring(0, poiName.length() - 2);
					contentWidth = CldModeUtils.getStringWidth(
							HFModesManager.getContext(), poiName, textSize, 0);
				} else {
					// Math.max keeps substring from going negative for names of two characters or
					// fewer, which turn into plain "...".
					poiName = poiName.substring(0, Math.max(0, poiName.length() - 2));
					poiName = poiName + "...";
					break;
				}
			}
		}

		return poiName;

	}

	/**
	 * Fetches the detail of a result and caches its road shapes and child points under the index
	 * as a string key. No request is sent when either cache already has that key. Success is
	 * announced by posting message 2061. That message is posted even when neither cache gained an
	 * entry.
	 */
	public static void getRoadAndChildPoiShapes(final int index, Object object) {

		if (!CldSearchResultUtil.getRoadShapesList().containsKey(
				String.valueOf(index))
				&& !CldSearchResultUtil.getPoiChildsList().containsKey(
						String.valueOf(index))) {
			CldPoiDetail.getInstance().getDetail(object,
					new CldOnPoiDetailSearchResultListener() {

						@Override
						public void onGetPoiDetailResult(int errCode,
								CldPoiDetailResult result) {

							CldLog.p("errCode " + errCode);

							if (errCode == 0 && result != null
									&& result.poiInfo != null) {

								CldPoiInfo mPoiSpec = result.poiInfo;

								List<List<HPLPoint>> shapesAll = new ArrayList<List<HPLPoint>>();
								ArrayList<LatLng> childsAll = new ArrayList<LatLng>();

								// Shapes with no coordinate list are skipped. For type code
								// 19060100, each shape becomes a list of HPLPoint with longitude
								// as x and latitude as y, truncated by the cast to long.
								for (int i = 0; i < mPoiSpec.shapes.shapes
										.size(); i++) {

									List<LatLng> latLngs = mPoiSpec.shapes.shapes
											.get(i).latLngs;
									if (latLngs == null)
										continue;

									int size = latLngs.size();
									List<HPLPoint> shapes = new ArrayList<HPLPoint>();

									if (mPoiSpec.typeCode == 19060100) {

										for (int j = 0; j < size; j++) {
											HPLPoint in_pSPoint = new HPLPoint();
											if (mPoiSpec.typeCode == 19060100) {

												in_pSPoint.x = (long) latLngs
														.get(j).longitude;
												in_pSPoint.y = (long) latLngs
														.get(j).latitude;

												shapes.add(in_pSPoint);
											}

										}

										shapesAll.add(shapes);
									}

									// When the POI has sub-POIs, the coordinates of every shape
									// are collected as child points. No sub-POI's own position is
									// used.
									if (mPoiSpec.subPois.pois.size() > 0) {

										childsAll.addAll(latLngs);

									}
								}

								if (shapesAll.size() > 0) {
									CldSearchResultUtil.getRoadShapesList().put(
											String.valueOf(index), shapesAll);
								}

								if (childsAll.size() > 0) {
									ArrayList<HPWPoint> points = new ArrayList<HPWPoint>();

									HPWPoint in_pSPoint;
									for (LatLng latLng : childsAll) {

										in_pSPoint = new HPWPoint();

										in_pSPoint.x = (long) latLng.longitude;
										in_pSPoint.y = (long) latLng.latitude;

										points.add(in_pSPoint);

									}

									CldSearchResultUtil.getPoiChildsList().put(
											String.valueOf(index), points);
								}

								HFModesManager.sendMessage(null, 2061, null,
										null);


							}

						}
					});
		}


	}

	/**
	 * Wall-clock milliseconds. Stored as saveTime, which orders both history tables.
	 */
	public static long getCurrentTime() {
		Date dt = new Date();
		return dt.getTime();
	}

	/**
	 * Saves a district choice while keeping the table to three rows. An existing row with the same
	 * name is deleted first, so picking a district again does not duplicate it. If that delete
	 * fails, the exception is printed and the old row can remain next to the new one.
	 */
	public static void addSearchDistrictHistory(HPPSDistrictInfo mHPPSDistrictInfo) {


		try {
			CldDbUtils.getDbInstance().delete(
					SearchCityBean.class,
					WhereBuilder.b("districtName", "=",
							mHPPSDistrictInfo.Name));

		} catch (DbException e) {

			e.printStackTrace();
		}

		// Rows come back ordered by saveTime with the flag set to true. With five rows, indexes 2,
		// 3 and 4 are deleted and two are kept, so after the save below the table holds three.
		List<SearchCityBean> list = CldDbUtils.getAll(SearchCityBean.class,
				"saveTime", true);

		if (null != list && list.size() >= 3) {
			for (int i = 2; i < list.size(); i++) {
				SearchCityBean mSearchCityBean = list.get(i);

				CldDbUtils.delete(mSearchCityBean);

			}

		}

		SearchCityBean mSearchCityBean = new SearchCityBean();
		mSearchCityBean.setDistrictName(mHPPSDistrictInfo.Name);
		mSearchCityBean.setDistrictId((int) mHPPSDistrictInfo.ID);
		mSearchCityBean.setSaveTime(getCurrentTime());
		CldDbUtils.save(mSearchCityBean);

	}

	/**
	 * Returns at most three saved districts in saveTime order, converted to HPPSDistrictInfo. As a
	 * side effect, rows past the third are deleted. If getAll returns null, the result is an empty
	 * list.
	 */
	public static List<HPPOISearchAPI.HPPSDistrictInfo> getSearchDistrictHistory() {

		List<HPPOISearchAPI.HPPSDistrictInfo> listHistory = new ArrayList<HPPOISearchAPI.HPPSDistrictInfo>();

		List<SearchCityBean> list = CldDbUtils.getAll(SearchCityBean.class,
				"saveTime", true);

		if (null != list) {
			CldLog.p("获取区域选择记录 list.size() = " + list.size());
		}
		if (null != list) {
			for (int i = 0; i < list.size(); i++) {

				SearchCityBean mSearchHistoryBean = list.get(i);

				if (i >= 3) {
					CldDbUtils.delete(mSearchHistoryBean);
				} else {
					HPPOISearchAPI.HPPSDistrictInfo mHPPSDistrictInfo = new HPPOISearchAPI.HPPSDistrictInfo();
					mHPPSDistrictInfo.ID = mSearchHistoryBean.getDistrictId();
					mHPPSDistrictInfo.Name = mSearchHistoryBean.getDistrictName();
					listHistory.add(mHPPSDistrictInfo);
				}

			}
		}
		return listHistory;
	}

	/**
	 * Records a search in history, keeping at most 20 rows. Rows with the same trimmed name are
	 * deleted first, matched on district too when one is given, so repeating a search replaces its
	 * old entry. Only non-empty names are saved.
	 */
	public static void addSearchHistory(String poiName, String districtName,
			String poiId, HPWPoint mDisplayPoint, HPWPoint mNavPoint,
			boolean isPoi) {

		if (!TextUtils.isEmpty(poiName))
			poiName = poiName.trim().toString();

		List<SearchHistoryBean> listHistory = new ArrayList<SearchHistoryBean>();

		try {
			if (TextUtils.isEmpty(districtName))
				CldDbUtils.getDbInstance().delete(SearchHistoryBean.class,
						WhereBuilder.b("poiName", "=", poiName));
			else
				CldDbUtils.getDbInstance().delete(
						SearchHistoryBean.class,
						WhereBuilder.b("poiName", "=", poiName).and(
								"districtName", "=", districtName));

		} catch (DbException e) {

			e.printStackTrace();
		}

		if (!(TextUtils.isEmpty(poiName))) {

			List<SearchHistoryBean> list = CldDbUtils.getAll(
					SearchHistoryBean.class, "saveTime", true);

			// With 20 or more rows, everything from index 19 on is deleted, leaving 19. The save
			// below brings the count back to 20.
			if (null != list && list.size() >= 20) {
				for (int i = 19; i < list.size(); i++) {
					SearchHistoryBean mSearchHistoryBean = list.get(i);

					CldDbUtils.delete(mSearchHistoryBean);

				}

			}

			SearchHistoryBean mSearchHistoryBean = new SearchHistoryBean();
			if (isPoi) {
				mSearchHistoryBean.setPoiName(poiName);

				// Only all-digit ids are kept. Any other id, including an empty one, is stored as
				// "0".
				if (CldPoiSearchUtil.isNumeric(poiId)) {

					mSearchHistoryBean.setPoiId(poiId);
				} else {

					mSearchHistoryBean.setPoiId(String.valueOf(0));
				}

				mSearchHistoryBean.setDistrictName(districtName);
				// For POI entries mDisplayPoint must not be null. mNavPoint is optional, and its
				// fields are left unset when it is absent.
				mSearchHistoryBean.setPoiX((int) mDisplayPoint.x);
				mSearchHistoryBean.setPoiY((int) mDisplayPoint.y);
				if (mNavPoint != null) {
					mSearchHistoryBean.setNavPoiX((int) mNavPoint.x);
					mSearchHistoryBean.setNavPoiY((int) mNavPoint.y);
				}

				mSearchHistoryBean.setSaveTime(getCurrentTime());
			} else {

				// Keyword-only entries store just the name and time, so their coordinates stay at
				// the bean's defaults.
				mSearchHistoryBean.setPoiName(poiName);
				mSearchHistoryBean.setSaveTime(getCurrentTime());

			}
			CldDbUtils.save(mSearchHistoryBean);


		}

	}

	/**
	 * Returns the database list itself when present, or a new empty list when getAll returns null,
	 * so callers never receive null.
	 */
	private static List<SearchHistoryBean> getHistoryList() {
		List<SearchHistoryBean> listHistory = new ArrayList<SearchHistoryBean>();

		List<SearchHistoryBean> list = new ArrayList<SearchHistoryBean>();

		list = CldDbUtils.getAll(SearchHistoryBean.class, "saveTime", true);

		if (null != list) {

			listHistory = list;
		}

		return listHistory;
	}

	/**
	 * True only for a non-empty string made entirely of ASCII digits. "0042" passes, while "-5",
	 * "1.5" and "12a" fail. Null and "" give false.
	 */
	public static boolean isNumeric(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * Moves an existing result pager to the list index without animation. It assumes child 0 of
	 * layResults is the frame added by addSearchDetailLsv. The index is checked against the
	 * adapter's page count, which includes the two copy pages, before it is converted with
	 * getViewPageIndex.
	 */
	public static void displayPageIndex(int index, HFLayerWidget layResults,
			List<Object> displayPoiInfo) {

		CldLog.p(" index =" + index);
		if (layResults.getChildCount() > 0) {

			ViewPager viewPager = (ViewPager) layResults.getChildAt(0).findViewById(
					R.id.viewPager);
			if (viewPager.getAdapter().getCount() - 1 >= index) {

				int viewPageindex = CldPoiSearchUtil.getViewPageIndex(index,
						displayPoiInfo);
				viewPager.setCurrentItem(viewPageindex, false);

				viewPager.getAdapter().notifyDataSetChanged();
			}

		}
	}

	/**
	 * Wraps the current located position in a selection bean, with an empty district and the
	 * position name as both names, and hands it to selectedPoi.
	 */
	public static void getMyLocation() {
		HPRPPosition mHPRPPosition = CldModeUtils.getLocPosition();

		PoiSelectedBean mSearchHistoryBean = new PoiSelectedBean();
		mSearchHistoryBean.setPoiName(mHPRPPosition.uiName);
		mSearchHistoryBean.setDisplayName(mHPRPPosition.uiName);
		mSearchHistoryBean.setDistrictName("");
		mSearchHistoryBean.setPoiX((int) mHPRPPosition.getPoint().x);
		mSearchHistoryBean.setPoiY((int) mHPRPPosition.getPoint().y);
		selectedPoi(mSearchHistoryBean);
	}

	/**
	 * Does nothing when no selection listener is registered. Otherwise it calls the listener and
	 * then clears selectOldObject; the listener stays registered.
	 */
	public static void selectedPoi(PoiSelectedBean mSearchHistoryBean) {

		if (getmPoiSelectedListner() != null) {

			getmPoiSelectedListner().onPoiselected(mSearchHistoryBean);
			setSelectOldObject(null);
		}
	}

	public static void switchDistrict(HPPSDistrictInfo mHPPSDistrictInfo) {
		if (getmSwitchDistrictListner() != null) {
			getmSwitchDistrictListner().onSwitchDistrict(mHPPSDistrictInfo);
			setmSwitchDistrictListner(null);
		}
	}

	/**
	 * Forwards to the route-pick listener if one is set. The listener is not cleared afterwards.
	 */
	public static void seleteRouteLocation(PoiSelectedBean mPoiSelectedBean) {
		if (getPoiSelectedRoute() != null) {

			getPoiSelectedRoute().onPoiselected(mPoiSelectedBean);
		}


	}

	/**
	 * Reverse-geocodes a long-pressed point and hands the raw result to the caller. The result
	 * listener is installed on the shared geocoder before the request is issued. mPoint.x becomes
	 * the longitude and mPoint.y the latitude.
	 */
	public static void getPoiInforByPointOnLongPress(final OnLongPressResultListner mOnLongPressResultListner,
			HPWPoint mPoint) {

		CldReverseGeoCodeOption option = new CldReverseGeoCodeOption();
		option.location.latitude = mPoint.y;
		option.location.longitude = mPoint.x;

		CldGeoCoder.getInstance().setOnGetGeoCodeResultListener(
				new CldOnGetGeoCoderResultListener() {

					@Override
					public void onGetReverseGeoCodeResult(
							CldReverseGeoCodeResult result) {

						mOnLongPressResultListner.OnLongPressResult(result);
					}

					@Override
					public void onGetGeoCodeResult(CldGeoCodeResult result) {

					}
				});

		try {
			CldGeoCoder.getInstance().reverseGeoCode(option);
		} catch (IllegalSearchArgumentException e) {
			e.printStackTrace();
			// An invalid argument is reported synchronously as a null result, so callers must
			// handle null.
			mOnLongPressResultListner.OnLongPressResult(null);
		}
	}

	/**
	 * Converts a position lookup result into a CldPoiInfo. poiX becomes the longitude and poiY the
	 * latitude, and the district name is stored as the address.
	 */
	public static CldPoiInfo positionInfoToPoiSpec(
			PositionInfor mPositionInfor) {

		CldPoiInfo mPoiBuilder = new CldPoiInfo();
		mPoiBuilder.location.longitude = mPositionInfor.poiX;
		mPoiBuilder.location.latitude = mPositionInfor.poiY;
		mPoiBuilder.name = mPositionInfor.poiName;
		mPoiBuilder.address = mPositionInfor.districtName;
		mPoiBuilder.typeCode = mPositionInfor.typeCode;
		mPoiBuilder.uid = mPositionInfor.poiId;

		return mPoiBuilder;
	}

	/**
	 * Wraps a position lookup result as a reverse-geocode result with a single POI and an adCode
	 * of 0.
	 */
	public static ReverseGeoCodeResult positionInforToRGeoResult(
			PositionInfor mPositionInfor) {



		ReverseGeoCodeResult mRGBuild = new ReverseGeoCodeResult();

		CldPoiInfo poiInfo = new CldPoiInfo();
		 poiInfo.location.latitude = mPositionInfor.poiY;
		 poiInfo.location.longitude = mPositionInfor.poiX;
		poiInfo.name = mPositionInfor.poiName;
		poiInfo.address = mPositionInfor.districtName;

		mRGBuild.addPoiInfo(poiInfo);
		mRGBuild.addressDetail.adCode = 0;

		return mRGBuild;
	}

	/**
	 * Reverse-geocodes a point and reports its first POI as a PositionInfor. It returns at once
	 * when the point or the listener is null. The callback fires only on a result with error code
	 * 0 and at least one POI, always with isSuccess true. Errors and empty results produce no
	 * callback at all.
	 */
	public static void getPoiInforByPoint(PositionType mPositionType,
			HPWPoint mPoint, Context mCtx, boolean isMulti,
			final PisitionListener mPisitionListener, boolean isFullName,
			boolean isFilter) {

		if (mPoint == null || mPisitionListener == null)
			return;


		CldReverseGeoCodeOption option = new CldReverseGeoCodeOption();

		option.isFilter = isFilter;
		option.isFullAddress = isFullName;
		// LatLng is built as (latitude, longitude) from (y, x).
		option.location = new LatLng(mPoint.y, mPoint.x);

		try {
			CldGeoCoder.getInstance().setOnGetGeoCodeResultListener(
					new CldOnGetGeoCoderResultListener() {

						@Override
						public void onGetReverseGeoCodeResult(
								CldReverseGeoCodeResult result) {

							if (mPisitionListener != null && result != null
									&& result.errorCode == 0
									&& result.getPoiInfos() != null
									&& result.getPoiInfos().size() > 0) {


								CldPoiInfo poiInfo = (CldPoiInfo) result.getPoiInfos()
										.get(0);


								PositionInfor mPositionInfor = new PositionInfor();
								mPositionInfor.poiName = poiInfo.name;
								mPositionInfor.districtName = poiInfo.address;
								mPositionInfor.poiId = poiInfo.uid;


								mPositionInfor.poiX = poiInfo.getX();
								mPositionInfor.poiY = poiInfo.getY();

								mPositionInfor.typeCode = poiInfo.typeCode;

								// districtId is filled only when the POI carries
								// province/city/district data. Otherwise the PositionInfor keeps
								// its default value.
								if (poiInfo.pcd != null)
									mPositionInfor.districtId = poiInfo.pcd.adcode;

								mPisitionListener.onPisitionCallBack(
										mPositionInfor, true);

							}

						}

						@Override
						public void onGetGeoCodeResult(CldGeoCodeResult result) {

						}
					});

		CldGeoCoder.getInstance().reverseGeoCode(option);

		} catch (IllegalSearchArgumentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Two-step lookup. CldPositonInfos first resolves the point to a position. getDetail then
	 * fetches the detail of poiId and passes both results to mPoiCallBackListener.
	 */
	public static void getPoiInforByPoint2(PositionType mPositionType,
			HPWPoint mPoint, final int poiId, final String poiName,
			boolean isMulti, final PoiCallBackListener mPoiCallBackListener, boolean isFullName,
			boolean isFilter) {

		CldPositonInfos mCldPositonInfos = new CldPositonInfos(mPositionType,
				mPoint, false, new PisitionListener() {

					@Override
					public void onPisitionCallBack(
							PositionInfor mPositionInfor, boolean isSuccess) {

						getDetail(isSuccess, mPositionInfor, poiId, poiName,
								mPoiCallBackListener);

					}
				});
		
	mCldPositonInfos.getPositionInfos(isFullName, isFilter);
	}

	/**
	 * If the position lookup failed, the caller hears about it at once with a null POI. Otherwise
	 * the detail of poiId is fetched. A detail error, a missing POI or an x coordinate that is not
	 * positive is also reported with a null POI. isSuccess is passed through unchanged, so a
	 * caller can receive true together with a null POI.
	 */
	static void getDetail(final boolean isSuccess,
			final PositionInfor mPositionInfor, final int poiId,
			final String poiName, final PoiCallBackListener mPoiCallBackListener) {

		if (!isSuccess || mPositionInfor == null) {
			mPoiCallBackListener.onPoiCallBack(mPositionInfor, isSuccess,
					null);
		} else {

			CldPoiDetailOption option = new CldPoiDetailOption();

			option.poiId = poiId + "";

			CldPoiSearch.getInstance().setPoiDetailSearchListner(
					new CldOnPoiDetailSearchResultListener() {
						@Override
						public void onGetPoiDetailResult(int errorCode,
								CldPoiDetailResult result) {
							if (errorCode != 0 || result == null
									|| result.poiInfo == null) {
								mPoiCallBackListener.onPoiCallBack(
										mPositionInfor, isSuccess, null);

							} else {

								if (result.poiInfo.getX() > 0) {
									// The POI's name is replaced with the name the caller supplied
									// before it is handed back.
									result.poiInfo.name = poiName;

									mPoiCallBackListener.onPoiCallBack(
											mPositionInfor, isSuccess,
											result.poiInfo);

								} else {
									mPoiCallBackListener.onPoiCallBack(
											mPositionInfor, isSuccess, null);
								}

							}

						}
					});
			CldPoiSearch.getInstance().getDetail(option);
		}

	}

	/**
	 * Opens the speech mode and, once text is recognised, returns to modeName and opens a search
	 * mode with that text. Portrait screens use the class that CldNaviCtx registers as "S1";
	 * landscape screens use CldModeS1_H. The extras carry the voice flag, the search type and the
	 * reference POI. Failure and cancel do nothing.
	 */
	public static void getVoiceSearchResult(final Context mCtx, final int poiX,
			final int poiY, final String modeName, final int type, final String poiName) {

		CldSpeachUtils.createSpeachMode(new SpeachListener() {

			@Override
			public void onSuccess(String msg) {
				HFModesManager.returnToMode(modeName);

				Intent search_intent = new Intent();
				if (CldModeUtils.isPortraitScreen())
					search_intent.setClass(mCtx,
							CldNaviCtx.getClass("S1"));
				else
					search_intent.setClass(mCtx, CldModeS1_H.class);
				search_intent.putExtra("isVoice", true);
				search_intent.putExtra("searchContent", msg);
				search_intent.putExtra("searchType", type);
				search_intent.putExtra("poiName", poiName);
				search_intent.putExtra("poiX", poiX);
				search_intent.putExtra("poiY", poiY);
				HFModesManager.createMode(search_intent);
			}

			@Override
			public void onFailed() {

			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * Same flow as getVoiceSearchResult, but starts speech through a dialog instead of a mode.
	 */
	public static void getVoiceDialogSearchResult(final Context mCtx, final int poiX,
			final int poiY, final String modeName, final int type, final String poiName) {
		CldSpeachUtils.createSpeachDialog(new SpeachListener() {

			@Override
			public void onSuccess(String msg) {
				HFModesManager.returnToMode(modeName);

				Intent search_intent = new Intent();
				if (CldModeUtils.isPortraitScreen())
					search_intent.setClass(mCtx,
							CldNaviCtx.getClass("S1"));
				else
					search_intent.setClass(mCtx, CldModeS1_H.class);

				search_intent.putExtra("isVoice", true);
				search_intent.putExtra("searchContent", msg);
				search_intent.putExtra("searchType", type);
				search_intent.putExtra("poiName", poiName);
				search_intent.putExtra("poiX", poiX);
				search_intent.putExtra("poiY", poiY);
				HFModesManager.createMode(search_intent);
			}

			@Override
			public void onFailed() {

			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * Splits the comma-separated type names for typeCode. Arrays.asList returns a fixed-size list,
	 * so callers cannot add or remove items. An empty name gives an empty ArrayList.
	 */
	public static List<String> getNearHotType(int typeCode) {
		List<String> list = new ArrayList<String>();

		String hotStr = CldTypeCode.getTypeName(typeCode);

		if (!TextUtils.isEmpty(hotStr)) {
			String[] hotStrs = hotStr.split(",");

			list = Arrays.asList(hotStrs);
		}

		return list;

	}

	public static int getNearHotTypeColor(int index) {

		CldLog.p("getNearHotTypeColor index=" + index);
		// Whatever getLevel1TextColor returns is narrowed to int by the cast.
		int color = (int) CldTypeCode.getLevel1TextColor(index);
		CldLog.p("getNearHotTypeColor color=" + color);

		return color;

	}

	/**
	 * Converts a category name into its numeric codes. The comma-separated code string is split,
	 * and only entries that pass isNumeric are kept, each wrapped in an HPLongResult. For example,
	 * "100,abc,200" yields 100 and 200. An unknown name gives an empty list.
	 */
	public static List<HPLongResult> getCategoryIdList(String categoryName) {
		List<HPLongResult> mHPLongResultList = new ArrayList<HPLongResult>();

		String categoryId = CldTypeCode.getCodeName(categoryName);

		if (!TextUtils.isEmpty(categoryId)) {
			String[] categoryIds = categoryId.split(",");

			for (int i = 0; i < categoryIds.length; i++) {

				if (isNumeric(categoryIds[i])) {
					HPLongResult mHPLongResult = new HPLongResult();
					mHPLongResult.setData(CldNumber.parseInt(categoryIds[i]));
					mHPLongResultList.add(mHPLongResult);
				}

			}

			return mHPLongResultList;

		}

		return mHPLongResultList;

	}

	/**
	 * Comma-separated level-two names for index. As in getNearHotType, the list is fixed-size when
	 * non-empty.
	 */
	public static List<String> getNearHot2Level(int index) {
		List<String> listNmaes = new ArrayList<String>();

		String categorys = CldTypeCode.getLevel2TypeName(index);

		if (!TextUtils.isEmpty(categorys)) {
			String[] categoryIds = categorys.split(",");

			listNmaes = Arrays.asList(categoryIds);

			return listNmaes;

		}

		return listNmaes;

	}

	/**
	 * Opens CldModeS31. District name, id and short name are added only when the name is non-empty
	 * and the id is positive.
	 */
	public static void getHSearchResult(final Context context,
			final String searchKey, final String districtName,
			final int districtId) {
		

		Intent intent = new Intent(context, CldModeS31.class);

		if (!TextUtils.isEmpty(districtName) && districtId > 0) {
			intent.putExtra("districtName", districtName);
			intent.putExtra("districtId", districtId);
			String shortName = CldSearchUtils.getDistrictShortName(districtId);
			intent.putExtra("shortName", shortName);
		}
		HFModesManager.createMode(intent);

	}
	
	
	/**
	 * HOTEL when the decimal text of typeCode has at least two characters and starts with "12",
	 * for example 12010000. Every other value, including 0, single digits and negatives, gives
	 * NORMAL. GROUP is never returned here.
	 */
	public static int getPoiType(int typeCode){
		int poiType = POITYPE.NORMAL;
		String str = typeCode + "";
		if(!str.equals("") && !str.equals("0") && str.length()>1){
			if(str.substring(0, 2).equals("12")){
				poiType =  POITYPE.HOTEL;
			}else{
				poiType = POITYPE.NORMAL;
			}
		}
		return poiType;
		
	}
	
	
	/**
	 * Constants are static, so they read as CldPoiSearchUtil.POITYPE.HOTEL even though the class
	 * itself is an inner class.
	 */
	public class POITYPE{
		public static final int NORMAL = 1;
		public static final int HOTEL = 2;
		public static final int GROUP = 3;
	}

	/**
	 * Keyword search for page pageNum, run once the search city is known. If
	 * getSearchCityIdAndName reports failure, or never calls back, no search is sent and mListener
	 * is never called.
	 */
	public static void poiSearch(final int pageNum, final String searchKey,
			final CldOnPoiSearchResultListener mListener) {

		getSearchCityIdAndName(new OnGetSearchCityListener() {

			@Override
			public void onGetCityIdAndName(boolean isSuccess, int districtId,
					String districtName) {

				if (isSuccess) {
					CldPoiSearchOption option = new CldPoiSearchOption()
							.keyword(searchKey).pageCapacity(getPagecapacity())
							.pageNum(pageNum);
					
					// The search is centred on the map centre, not the GPS fix, with y as latitude
					// and x as longitude.
					HPWPoint point = CldMapApi.getNMapCenter();				
					option.location(new LatLng(point.y, point.x));
					// A positive district id takes precedence over the name. With neither, the
					// option is sent without a city.
					if(districtId >0){
						option.city(districtId+"");
					}else if(!TextUtils.isEmpty(districtName)){
						option.city(districtName);
					}
					
					// The listener is registered on the shared search instance just before the
					// search, so this page's results go to mListener.
					CldPoiSearch.getInstance().setPoiSearchListner(mListener);
					CldPoiSearch.getInstance().search(option);

				}

			}
		});

	}

	/**
	 * Gives the city for searches. After a manual switch, the stored district is reported
	 * synchronously. Otherwise the location fix, or the current navigation position when there is
	 * no fix, is reverse-geocoded with full names and no filter. Because getPoiInforByPoint
	 * reports nothing on failure, the listener may never be called on that path.
	 */
	public static void getSearchCityIdAndName(
			final OnGetSearchCityListener mOnGetSearchCityListener) {
		if (isSwitchedCity()) {

			mOnGetSearchCityListener.onGetCityIdAndName(true, gethDistrictId(),
					getHdistrictName());
		} else {

			HPWPoint mHPWPoint = CldLocator.getLocationPosition();
			if (mHPWPoint == null)
				mHPWPoint = CldRoute.getCurNaviPos().getPoint();

			getPoiInforByPoint(PositionType.POSITION_DISTRICT, mHPWPoint,
					HFModesManager.getContext(), false,
					new PisitionListener() {

						@Override
						public void onPisitionCallBack(
								PositionInfor mPositionInfor, boolean isSuccess) {
							// The looked-up district id is reduced with getSingleDistrict(id, 2),
							// whose element 0 is used as the id and element 1 as the name.
							if (mPositionInfor.districtId > 0) {

								int districtId = (Integer) CldSearchUtils
										.getSingleDistrict(
												mPositionInfor.districtId,
												2)[0];

								String districtName = (String) CldSearchUtils
										.getSingleDistrict(
												mPositionInfor.districtId,
												2)[1];

								if (mOnGetSearchCityListener != null) {
									mOnGetSearchCityListener
											.onGetCityIdAndName(true,
													districtId, districtName);
								}

							} else {
								// A result without a positive district id is reported as failure
								// with id 0 and an empty name.
								if (mOnGetSearchCityListener != null)
									mOnGetSearchCityListener.onGetCityIdAndName(
											false, 0, "");
							}

						}
					}, true, false);

		}

	}
	
	/**
	 * True only for a positive type code whose decimal text starts with "12". For example,
	 * 12000000 is true, and both 0 and 11000000 are false.
	 */
	public static boolean isHotel(int typeCode) {
		boolean isHotel = false;
		if (typeCode>0) {
			String str = typeCode+"";
			if (str.startsWith("12")) {
				return true;
			}
		}
		return isHotel;
	}
	

	/**
	 * Spinner animation: a linear turn from 0 to 359 degrees around the view's centre, 650 ms per
	 * turn, repeated Integer.MAX_VALUE times, holding its final state when it stops.
	 */
	public static RotateAnimation loadAnimarion() {
		Interpolator interpolator;
		RotateAnimation mArrowAnim;

		interpolator = new LinearInterpolator();
		mArrowAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		mArrowAnim.setInterpolator(interpolator);
		mArrowAnim.setDuration(650);
		mArrowAnim.setRepeatCount(Integer.MAX_VALUE);
		mArrowAnim.setFillAfter(true);

		return mArrowAnim;
	}

	/**
	 * Shows the locating state on the mode's label and icons, then either reverse-geocodes the
	 * current fix or falls back to a failure state. Any running animation is cleared before the
	 * spinner starts, so repeated calls restart it. On failure, isLoc chooses between a toast and
	 * the GPS switch prompt.
	 */
	public static void location(final boolean isLoc, final Context mCtx,
			HFModeWidget mode) {
		final HFLabelWidget lblLocation = (HFLabelWidget) CldModeUtils
				.findWidgetByName(mode, "lblLocation");
		final HFImageWidget imgIsAccessTo = (HFImageWidget) CldModeUtils
				.findWidgetByName(mode, "imgIsAccessTo");
		HFImageWidget imgLocation = (HFImageWidget) CldModeUtils
				.findWidgetByName(mode, "imgLocation");

		lblLocation.setText(mCtx.getResources().getString(R.string.getposition));
		imgLocation.setVisible(false);
		imgIsAccessTo.setVisible(true);
		((ImageView) imgIsAccessTo.getObject()).clearAnimation();

		((ImageView) imgIsAccessTo.getObject())
				.startAnimation(CldPoiSearchUtil.loadAnimarion());

		if (CldLocator.isLocationValid()) {

			HPWPoint mHPWPoint = CldLocator.getLocationPosition();
			// The place name arrives later as a MSG_ID_LOC message (see locatDisplay) and is not
			// returned here.
			CldPoiSearchUtil.getLocation(mHPWPoint, mode);
		} else {

			lblLocation.setText(mCtx.getResources().getString(
					R.string.locationfail));

			imgLocation.setVisible(true);
			imgIsAccessTo.setVisible(false);
			((ImageView) imgIsAccessTo.getObject()).clearAnimation();

			if(!isLoc){
				Toast.makeText(mCtx, mCtx.getResources().getString(R.string.getlocationfail), 2000).show();
			}else{

				CldModeUtils.promptOpenGpsSwitch();
			}
		}
	}

	/**
	 * Reverse-geocodes the fix and forwards the first POI's name to locatDisplay. No callback
	 * comes when the lookup fails.
	 */
	private static void getLocation(HPWPoint mHPWPoint, final HFModeWidget mode) {

		getPoiInforByPoint(PositionType.POSITION_ALL, mHPWPoint,
				HFModesManager.getContext(), false, new PisitionListener() {

					@Override
					public void onPisitionCallBack(PositionInfor mPositionInfor,
							boolean isSuccess) {

						locatDisplay(mPositionInfor.poiName, mode);

					}
				}, true, false);

	}

	/**
	 * Posts the text as MSG_ID_LOC only while the application context exists. The mode argument is
	 * not used.
	 */
	static void locatDisplay(String contentStr, HFModeWidget mode) {

		if (HFModesManager.getContext()!=null) {
			HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_LOC,
					contentStr, null);
			
		}

	}

	/**
	 * False for null, empty, or the localised search_no_result text. Any other content is
	 * accepted.
	 */
	public static boolean poiIsLegel(String contentStr) {

		if (TextUtils.isEmpty(contentStr)
				|| contentStr.equals(HFModesManager.getContext()
						.getResources().getString(R.string.search_no_result)))
			return false;
		else
			return true;

	}

	/**
	 * Bus line search that reuses the keyword of the current POI search option. It starts at page
	 * 0, centres on the map centre and is limited to latLngBounds. A positive district id takes
	 * precedence over cityName.
	 */
	public static void searchTransit(LatLngBounds latLngBounds,
			int districtId, String cityName) {
		CldBusLineSearchOption mTransitSearchBean = new CldBusLineSearchOption();
		mTransitSearchBean.keyword = CldPoiSearch.getInstance()
				.getPoiSearchOption().keyword;
		mTransitSearchBean.pageCapacity = CldPoiSearchUtil.getPagecapacity();
		mTransitSearchBean.pageNum = 0;
		HPWPoint pos = CldMapApi.getNMapCenter();
		mTransitSearchBean.location.latitude = pos.y;
		mTransitSearchBean.location.longitude = pos.x;

		mTransitSearchBean.latLngBounds = latLngBounds;


		if (districtId > 0) {
			mTransitSearchBean.city = districtId + "";
		} else if (!TextUtils.isEmpty(cityName)) {
			mTransitSearchBean.city = cityName;
		}

		CldBuslineSearch.getInstance().searchBusLine(mTransitSearchBean);

	}

	/**
	 * True only for a driving route whose origin is flagged as the user's location. A missing
	 * route or origin gives false; searchResult itself must not be null.
	 */
	public static boolean isNav(ProtSearch.SearchResult searchResult) {

		ProtSearch.RoutingResult mRoutingResult = searchResult.route;

		ProtSearch.RoutingLocation mRoutingLocation = null;

		if (mRoutingResult == null)
			mRoutingLocation = null;
		else
			mRoutingLocation = mRoutingResult.origin;

		boolean isNav = false;

		if (mRoutingResult != null
				&& mRoutingResult.type == ProtCommon.RoutingType.ROUTING_DRIVE
				&& mRoutingLocation != null
				&& mRoutingLocation.my_loc) {
			isNav = true;
		}
		return isNav;
	}

	/**
	 * Same rule as the ProtSearch overload, applied to the client-side routing result. A null
	 * route gives false.
	 */
	public static boolean isNav(CldProtSearch.CldRoutingResult mRoutingResult) {

		CldProtSearch.CldRoutingLocation mRoutingLocation = null;

		if (mRoutingResult == null)
			mRoutingLocation = null;
		else
			mRoutingLocation = mRoutingResult.origin;

		boolean isNav = false;

		if (mRoutingResult != null
				&& mRoutingResult.type == ProtCommon.RoutingType.ROUTING_DRIVE
				&& mRoutingLocation != null
				&& mRoutingLocation.my_loc) {
			isNav = true;
		}
		return isNav;
	}

	/**
	 * Opens the detail of a history row or search result behind a progress dialog. The entry is
	 * saved to history before the request, so it is recorded even if the detail lookup fails. The
	 * progress dialog is cancelled on every callback, and details open only when a POI comes back.
	 */
	public static void getSingLePoi(final Object object, final Context mCtx,
			int searchType) {
		showProgress("正在加载...");


		Object[] objects = getSearchItemInfor(object);

		// Positions follow getSearchItemInfor: 0 x, 1 y, 2 district, 3 name, 4 id, 5 nav x, 6 nav
		// y.
		int poiX = (Integer) objects[0];
		int poiY = (Integer) objects[1];

		int navPoiX = (Integer) objects[5];
		int navPoiY = (Integer) objects[6];

		String districtName = (String) objects[2];
		String poiName = (String) objects[3];
		String poiId = (String) objects[4];
		HPWPoint mPoint = new HPWPoint();
		mPoint.x = poiX;
		mPoint.y = poiY;

		HPWPoint navPoint = new HPWPoint();
		navPoint.x = navPoiX;
		navPoint.y = navPoiY;

		if (!TextUtils.isEmpty(poiName))
			addSearchHistory(poiName, districtName, poiId, mPoint, navPoint,
					true);

		CldPoiDetail.getInstance().getDetail(object,
				new CldOnPoiDetailSearchResultListener() {

					@Override
					public void onGetPoiDetailResult(int errCode,
							CldPoiDetailResult result) {

						CldProgress.cancelProgress();

						if (null != result && null != result.poiInfo) {

							CldModeUtils.getPoiDetails(mCtx, 0, 2, false,
									result.poiInfo, null);
						}

					}
				});

	}

	/**
	 * Packs the shared fields of a history row or a CldPoiInfo into a fixed seven-slot array, in
	 * the order listed in getSingLePoi. Any other object yields zeros and empty strings.
	 */
	private static Object[] getSearchItemInfor(Object object) {

		String districtName = "";
		String poiName = "";
		String poiId = "";

		int poiX = 0;
		int poiY = 0;

		int naviPoiX = 0;
		int naviPoiY = 0;

		if (object instanceof SearchHistoryBean) {
			SearchHistoryBean mSearchHistoryBean = (SearchHistoryBean) object;
			poiName = mSearchHistoryBean.getPoiName();
			poiX = mSearchHistoryBean.getPoiX();
			poiY = mSearchHistoryBean.getPoiY();

			naviPoiX = mSearchHistoryBean.getNavPoiX();
			naviPoiY = mSearchHistoryBean.getNavPoiY();
			districtName = mSearchHistoryBean.getDistrictName();
			poiId = mSearchHistoryBean.getPoiId();

		} else if (object instanceof CldPoiInfo) {
			CldPoiInfo mPoiSpec = (CldPoiInfo) object;
			poiName = mPoiSpec.name;

			poiX = mPoiSpec.getX();
			poiY = mPoiSpec.getY();
			
			// The navigation point is the first routing coordinate, truncated to int, and stays
			// 0,0 when there is none.
			if(mPoiSpec.routingLatLngs.size()>0){
				naviPoiX = (int) mPoiSpec.routingLatLngs.get(0).longitude;
				naviPoiY = (int) mPoiSpec.routingLatLngs.get(0).latitude;
			}
			

			districtName = mPoiSpec.address;
			poiId = mPoiSpec.uid;

		}

		Object[] objects = { poiX, poiY, districtName, poiName, poiId,
				naviPoiX, naviPoiY };
		return objects;
	}


	
	/**
	 * Result of getSearchCityIdAndName. On failure the id is 0 and the name is empty.
	 */
	public static interface OnGetSearchCityListener {
		void onGetCityIdAndName(boolean isSuccess, int districtId,
				String districtName);
	}

	public static interface OnLongPressResultListner {
		void OnLongPressResult(CldReverseGeoCodeResult result);
	}

	/**
	 * Progress dialog with a no-op cancel listener, so cancelling only closes the dialog.
	 */
	private static void showProgress(String msgStr) {
		CldProgress.showProgress(msgStr, new CldProgressListener() {
			@Override
			public void onCancel() {
			}
		});
	}


	/**
	 * Converts the world point to screen coordinates. It returns false only when the point lies
	 * strictly inside the given rectangle. A point on an edge, outside the rectangle, or one that
	 * cannot be converted returns true. For example, with left 0 and right 100, x = 100 returns
	 * true.
	 */
	public static boolean isMoveToMapCenter(int left, int right, int top,
			int bottom, long poiX, long poiY) {

		HPPoint mHPPoint = CldCoordUtil.world2Screen(poiX, poiY);

		if (mHPPoint != null) {
			CldLog.p("--mHPPoint.x=" + (int) mHPPoint.x + "--mHPPoint.y="
					+ (int) mHPPoint.y);
			boolean isMove = false;

			if ((mHPPoint.x > left) && (mHPPoint.x < right)
					&& (mHPPoint.y > top) && (mHPPoint.y < bottom))
				isMove = false;
			else
				isMove = true;

			CldLog.p("返回flag =" + isMove);

			if ((mHPPoint.x > left) && (mHPPoint.x < right)
					&& (mHPPoint.y > top) && (mHPPoint.y < bottom)) {

				return false;

			} else {
				CldLog.p("返回true");
				return true;
			}

		}

		return true;
	}

	/**
	 * With a selection listener registered, it reports a null selection. Otherwise it just returns
	 * to the previous mode.
	 */
	public static void selectPoiCallBack() {

		if (getmPoiSelectedListner() != null) {

			selectedPoi(null);
		} else {
			HFModesManager.returnMode();
		}

	}

	/**
	 * Replacements run in the order written and each one runs once. As a result, "&amp;" is
	 * decoded after "&lt;", "&gt;" and "&apos;", and the text it produces is not decoded again:
	 * "A&amp;lt;B" becomes "A&lt;B", not "A<B". Circled digits one to ten are written out as "(1)"
	 * to "(10)". The input must not be null.
	 */
	public static String decodeString(String strdata) {
		return strdata.replaceAll("&lt;", "<").replaceAll("&gt;", ">")
				.replaceAll("&apos;", "\'").replaceAll("&amp;", "&")
				.replaceAll("&amp;", "\'\'").replaceAll("①", "(1)")
				.replaceAll("②", "(2)").replaceAll("③", "(3)")
				.replaceAll("④", "(4)").replaceAll("⑤", "(5)")
				.replaceAll("⑥", "(6)").replaceAll("⑦", "(7)")
				.replaceAll("⑧", "(8)").replaceAll("⑨", "(9)")
				.replaceAll("⑩", "(10)");
	}

	/**
	 * Opens the nearby-search mode N11 centred on the POI. The "b4" extra is added only while mode
	 * B4 exists.
	 */
	public static void jumpNear(String poiName, int poiX, int poiY) {

		Intent intent = new Intent();
		intent.setClass(HFModesManager.getContext(), CldModeN11.class);
		intent.putExtra("poiName", poiName);
		intent.putExtra("poiX", poiX);
		intent.putExtra("poiY", poiY);
		if (HFModesManager.existMode("B4")) {

			intent.putExtra("b4", true);
		}
		HFModesManager.createMode(intent, 0, "N11");
	}

	/**
	 * Province, city and district joined with no separator. A missing POI or missing region data
	 * gives "".
	 */
	public static String getDistrictname(CldPoiInfo poiSpec) {
		if (poiSpec == null)
			return "";

		ProtCommon.PCD pcd = poiSpec.pcd;
		if (pcd == null)
			return "";

		return pcd.province + pcd.city + pcd.district;
	}

	/**
	 * Splits the address on ";". Null is returned when the POI is null or its address is empty.
	 */
	public static String[] getPassBuslines(CldPoiInfo poiSpec) {
		String[] ss = null;
		if (poiSpec != null) {
			String address = poiSpec.address;
			if (!TextUtils.isEmpty(address)) {
				ss = address.split(";");
			}
		}
		return ss;
	}

	// The start point is not used; the distance is measured from the current location.
	public static String getDistance(int startX, int startY, int endX,
			int endY, boolean isEnglishUnit) {
		String distanceStr;
		if (!CldNaviCtx.isFirstLocSuccess()) {
			distanceStr = "";
		} else {
			distanceStr = CldModeUtils.getDistanceByLoc(endX, endY,
					isEnglishUnit);
		}
		return distanceStr;
	}

	/**
	 * Rewrites every search history row for installs older than a threshold: project type 2 below
	 * 7060, project type 1 below 7056, never for other types. All rows are copied into fresh
	 * beans, the table is cleared and the copies are saved. The first loop returns before anything
	 * is deleted if it meets a row without a name, so every saved copy has a name.
	 */
	public static void compatibleSearchHistory() {
		int version = CldNvBaseEnv.getAppVersionCode();
		int versionType = CldNvBaseEnv.getProjectType();

		if (versionType == 2 ? version < 7060 : versionType == 1
				&& version < 7056) {

			List<SearchHistoryBean> list = CldDbUtils.getAll(
					SearchHistoryBean.class, "saveTime", true);
			List<SearchHistoryBean> nList = new ArrayList<SearchHistoryBean>();

			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					SearchHistoryBean mSearchHistoryBean = list.get(i);
					if (mSearchHistoryBean != null) {
						if (TextUtils.isEmpty(mSearchHistoryBean.getPoiName()))
							return;

						SearchHistoryBean mNSearchHistoryBean = new SearchHistoryBean();
						mNSearchHistoryBean.setPoiX(mSearchHistoryBean.getPoiX());
						mNSearchHistoryBean.setPoiY(mSearchHistoryBean.getPoiY());
						mNSearchHistoryBean.setPoiId(mSearchHistoryBean.getPoiId());
						mNSearchHistoryBean.setPoiName(mSearchHistoryBean.getPoiName());
						mNSearchHistoryBean.setDistrictName(mSearchHistoryBean.getDistrictName());
						mNSearchHistoryBean.setSaveTime(mSearchHistoryBean.getSaveTime());
						mNSearchHistoryBean.setNavPoiX(mSearchHistoryBean.getNavPoiX());
						mNSearchHistoryBean.setNavPoiY(mSearchHistoryBean.getNavPoiY());
						mNSearchHistoryBean.setSaveTime(mSearchHistoryBean.getSaveTime());
						nList.add(mNSearchHistoryBean);
					}
				}

				CldDbUtils.deleteAll(SearchHistoryBean.class);

				for (int i = 0; i < nList.size(); i++) {
					SearchHistoryBean mSearchHistoryBean = nList.get(i);
					if (mSearchHistoryBean != null) {
						if (TextUtils.isEmpty(mSearchHistoryBean.getPoiName()))
							return;

						CldDbUtils.save(mSearchHistoryBean);
					}
				}
			}
		}
	}

	public static String subBusLineName(String sc) {
		String res = sc;
		if (!TextUtils.isEmpty(res)) {
			int lastR = res.lastIndexOf(")");
			int lastL = res.indexOf("(");
			if (lastR > lastL) {
				int numR = 0;
				// Walks back from the last ")". Meeting "(" before any other ")" moves lastL to
				// that "(". Meeting a ")" first leaves lastL at the first "(" in the string.
				for (int i = lastR - 1; i >= 0; i--) {
					char item = res.charAt(i);
					if (numR == 0) {
						if (item == '(') {
							lastL = i;
							break;
						}
						if (item == ')') {
							numR++;
						}
					} else {
						if (item == '(') {
							break;
						}
						if (item == ')') {
							numR++;
						}
					}
				}
				if (lastR + 1 <= res.length()) {
					sc = res.substring(lastL + 1, lastR);
				}
				return sc;
			}
		}
		return sc;
	}

	public static interface PoiSelectedListner {
		void onPoiselected(PoiSelectedBean mPoiSelectedBean);
	}

	public static interface PoiSelectedDistrictListner {
		void onPoiselected(HPPSDistrictInfo mHPPSDistrictInfo);
	}

	public static interface SwitchDistrictListner {
		void onSwitchDistrict(HPPSDistrictInfo mHPPSDistrictInfo);
	}

	/**
	 * Page selection callback. PageViewChangeListener always passes type 0, and passes child -1
	 * for top-level pagers.
	 */
	public static interface OnUpdateActivity {
		void onUpdate(Object object, int groupIndex, int childIndex, int type);
	}

	public static interface PoiCallBackListener {
		void onPoiCallBack(PositionInfor mPositionInfor, boolean isSuccess,
				CldPoiInfo poiInfo);
	}

	/**
	 * One instance serves a card's title row and its action rows. Each click parses the
	 * "group;child" tag of the clicked view and reads displayPoiInfo at the group index.
	 * groupIndex and childIndex are overwritten on every click.
	 */
	static class OnViewClickListener implements View.OnClickListener {
		private OnUpdateActivity mOnUpdateActivity;
		private Context ctx = null;
		private List<Object> displayPoiInfo = new ArrayList<Object>();
		private int groupIndex = 0;
		private int childIndex = 0;
		private FavoritePoiInfo favoritePoiInfo;

		public OnViewClickListener(FavoritePoiInfo favoritePoiInfo) {
			super();
			this.favoritePoiInfo = favoritePoiInfo;
		}

		public OnUpdateActivity getmOnUpdateActivity() {
			return mOnUpdateActivity;
		}

		public void setmOnUpdateActivity(OnUpdateActivity mOnUpdateActivity) {
			this.mOnUpdateActivity = mOnUpdateActivity;
		}

		public Context getCtx() {
			return ctx;
		}

		public void setCtx(Context ctx) {
			this.ctx = ctx;
		}

		public List<Object> getDisplayPoiInfo() {
			return displayPoiInfo;
		}

		public void setDisplayPoiInfo(List<Object> displayPoiInfo) {
			this.displayPoiInfo = displayPoiInfo;
		}

		@Override
		public void onClick(View v) {

			// Share row: creates the share for the POI. Search statistics are recorded only while
			// statistics for search are enabled.
			if (v.getId() == R.id.share_liner) {

				String tag = v.getTag().toString();

				String[] tags = tag.split(";");

				groupIndex = CldNumber.parseInt(tags[0]);
				childIndex = CldNumber.parseInt(tags[1]);

				CldPoiInfo poi = (CldPoiInfo) displayPoiInfo.get(groupIndex);
				long poiX = poi.getX();
				long poiY = poi.getY();

				CldShareUtil.createPoiShare(poi);

				if (CldNvStatistics.mbSearch) {
					CldNvStatistics.onEvent("eSearchPOI_Event",
							"eSearchPOI_ShareValue");
					CldNvStatistics.onEvent("eB1Search_Event",
							"eA1Loaction_ShareValue");
					CldNvStatistics.POISearch(poi.uid, 9);
				}
				CldStatisticUtils.setKUShareSource(3);

			} else if (v.getId() == R.id.navi_liner) {

				// Navigation needs a first location fix. Without one, the no-location handler runs
				// instead.
				if (!CldNaviCtx.isFirstLocSuccess()) {
					CldLocationUtil.dealClickNoLoc();
				} else {

					String tag = v.getTag().toString();

					String[] tags = tag.split(";");
					groupIndex = CldNumber.parseInt(tags[0]);
					childIndex = CldNumber.parseInt(tags[1]);

					CldPoiInfo poi = (CldPoiInfo) displayPoiInfo
							.get(groupIndex);

					HPRoutePlanAPI.HPRPPosition mDestination = new HPRoutePlanAPI.HPRPPosition();
					mDestination.uiName = poi.name;
					
					int x;
					int y;
					if (poi.routingLatLngs.size() > 0) {
						x = (int) poi.routingLatLngs.get(0).longitude;
						y = (int) poi.routingLatLngs.get(0).latitude;
					}
					HPWPoint mHPWPoint = new HPWPoint();
					
					// The route goes to CldModeUtils.getNaviLocation(poi), not to the display
					// coordinates.
					LatLng latLng = CldModeUtils.getNaviLocation(poi);
					mHPWPoint.x = (long) latLng.longitude;
					mHPWPoint.y = (long) latLng.latitude;

					mDestination.setPoint(mHPWPoint);

					CldDriveRouteUtil.calRoute(mDestination);
					if (CldNvStatistics.mbSearch) {
						CldNvStatistics.onEvent("eSearchPOI_Event",
								"eSearchPOI_NaviValue");
						CldNvStatistics.POISearch(poi.uid, 11);
					}
					CldNvStatistics.mRoute.EndPOIType = poi.typeCode;
					CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
				}

			} else if (v.getId() == R.id.here_liner) {

				if (!CldNaviCtx.isFirstLocSuccess()) {
					CldLocationUtil.dealClickNoLoc();
				} else {

					String tag = v.getTag().toString();

					String[] tags = tag.split(";");
					groupIndex = CldNumber.parseInt(tags[0]);
					childIndex = CldNumber.parseInt(tags[1]);

					CldPoiInfo poi = (CldPoiInfo) displayPoiInfo
							.get(groupIndex);
					HPRPPosition mDestination = new HPRPPosition();
					mDestination.uiName = poi.name;

					HPWPoint mHPWPoint = new HPWPoint();
					LatLng latLng = CldModeUtils.getNaviLocation(poi);
					mHPWPoint.x = (long) latLng.longitude;
					mHPWPoint.y = (long) latLng.latitude;

					mDestination.setPoint(mHPWPoint);

					// Go-here row: search markers are set to show and the result data is cleared
					// before the home page switches to route planning for the destination.
					CldSearchResultUtil.setSearchMarkerShowVisible(true);
					CldSearchResultUtil.clearSearchResultData();
					CldUiRouteUtil.jumpHomePageToPlan(mDestination);

					CldNvStatistics.onEvent("eGoHere_Event",
							"eGoHere_MapValue");
					if (CldNvStatistics.mbSearch) {
						CldNvStatistics.onEvent("eSearchPOI_Event",
								"eSearchPOI_GoHereValue");
						CldNvStatistics.onEvent("eB1Search_Event",
								"eA1Loaction_GoHereValue");
						CldNvStatistics.POISearch(poi.uid, 10);
					}
					CldNvStatistics.mRoute.EndPOIType = poi.typeCode;
					CldNvStatistics.mRoute.EndSelType = CldNvStatistics.POISELTYPE_SEARCH;
				}

			} else if(v.getId() == R.id.collect_liner){
				
				String tag = v.getTag().toString();

				String[] tags = tag.split(";");
				groupIndex = CldNumber.parseInt(tags[0]);
				childIndex = CldNumber.parseInt(tags[1]);

				CldPoiInfo poi = (CldPoiInfo) displayPoiInfo
						.get(groupIndex);
				HPRPPosition mDestination = new HPRPPosition();
				mDestination.uiName = poi.name;

				HPWPoint mHPWPoint = new HPWPoint();
				// Unlike navigation and go-here, favourites use the POI's display coordinates.
				mHPWPoint.x = poi.getX();
				mHPWPoint.y = poi.getY();
				mDestination.setPoint(mHPWPoint);

				// The icon and label are looked up inside the clicked row, so the callback can
				// swap them in place once the favourite change reports success or failure.
				final ImageView collect_img = (ImageView) v.findViewById(R.id.img_collect);
				final CustomTextView collect_textview = (CustomTextView) v.findViewById(R.id.tvw_collect);
				if(mHPWPoint != null){
					CldFavoritesUtil.changeFavoritePoint(mHPWPoint, poi.name, poi.address,
							null, new OnCheckedCallBackLis() {
						
						@Override
						public void OnCheckedListenter(boolean isSuccess) {
							if(isSuccess){
								collect_img.setImageDrawable(HFModesManager.getContext().getResources().getDrawable(R.drawable.collecte_icon));
								collect_textview.setText(HFModesManager.getContext().getResources().getString(R.string.collect_cancel));
							}else{
								collect_img.setImageDrawable(HFModesManager.getContext().getResources().getDrawable(R.drawable.store_icon2));
								collect_textview.setText(HFModesManager.getContext().getResources().getString(R.string.collect_store));
							}
						}
					});
				}
				
			} else if (v.getId() == R.id.poi_top_relay) {

				String tag = v.getTag().toString();

				String[] tags = tag.split(";");
				groupIndex = CldNumber.parseInt(tags[0]);
				childIndex = CldNumber.parseInt(tags[1]);

				CldPoiInfo poi = (CldPoiInfo) displayPoiInfo.get(groupIndex);

				// When the pager was built with isfromB41, no S1 mode exists and the current mode
				// is not B1, tapping the title just returns. So does any tap while mode Y15
				// exists. In every other case the detail page opens, marked as coming from the map
				// when mode B4 exists.
				if (CldPoiSearchUtil.isfromB41
						&& !HFModesManager.existMode("S1")
						&& !"B1".equals(HFModesManager.getCurrentMode()
								.getName())) {
					HFModesManager.returnMode();
				} else if (HFModesManager.existMode("Y15")) {
					HFModesManager.returnMode();
				} else {
					boolean isfrommap = false;
					if (HFModesManager.existMode("B4")) {
						isfrommap = true;
					}
					CldModeUtils.getPoiDetails(ctx, 0, 2, isfrommap,
							displayPoiInfo.get(groupIndex), favoritePoiInfo);
				}
				// Statistics are recorded regardless of which branch ran. The elapsed-time event
				// is sent only for the first POI click, as CldStatisticUtils decides.
				if (CldNvStatistics.mbSearch) {
					CldNvStatistics.onEvent("eSearchPOI_Event",
							"eSearchPOI_DetailValue");
					CldNvStatistics.onEvent("ePOIDetail_Event",
							"ePOIDetail_MapValue");
					CldNvStatistics.onEvent("eB1Search_Event",
							"eA1Loaction_DetailValue");
					CldNvStatistics.POISearch(poi.uid, 7);
					CldNvStatistics.POISerachClass(false);

					if (CldStatisticUtils.isFirstClickPOI()) {
						Long costTime = CldStatisticUtils.getSearchResultTime();
						CldLog.i("CldStatistic", "click POI cost = " + costTime);
						CldNvStatistics.onEvent("eSearchResult_Time_Event", costTime.toString());
					}
				}

			} else if (v.getId() == R.id.ambitus_liner) {
				String tag = v.getTag().toString();

				String[] tags = tag.split(";");
				groupIndex = CldNumber.parseInt(tags[0]);
				childIndex = CldNumber.parseInt(tags[1]);

				CldPoiInfo poi = (CldPoiInfo) displayPoiInfo.get(groupIndex);
				long poiX = poi.getX();
				long poiY = poi.getY();

				// Opens nearby search centred on the POI's display coordinates, narrowed to int.
				CldPoiSearchUtil.jumpNear(poi.name, (int) poiX, (int) poiY);
				if (CldNvStatistics.mbSearch) {
					CldNvStatistics.POISearch(poi.uid, 8);
				}
			}

		}

	}


	/**
	 * Keeps a wraparound pager seamless and its dots in step. Once scrolling settles on an end
	 * copy, it jumps without animation to the real page. Each selection is mapped back to a list
	 * index for the dots and for OnUpdateActivity. setViewPager and setPoi_liner must be called
	 * before any page event arrives, since both callbacks use those fields.
	 */
	static class PageViewChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {
		private List<Object> displayPoiInfo = null;
		private Context mCtx = null;

		private LinearLayout poi_liner = null;
		private OnUpdateActivity mOnUpdateActivity = null;
		private int groupIndex = -1;
		private ViewPager viewPager = null;

		public ViewPager getViewPager() {
			return viewPager;
		}

		public void setViewPager(ViewPager viewPager) {
			this.viewPager = viewPager;
		}

		public int getGroupIndex() {
			return groupIndex;
		}

		public void setGroupIndex(int groupIndex) {
			this.groupIndex = groupIndex;
		}

		public OnUpdateActivity getmOnUpdateActivity() {
			return mOnUpdateActivity;
		}

		public void setmOnUpdateActivity(OnUpdateActivity mOnUpdateActivity) {
			this.mOnUpdateActivity = mOnUpdateActivity;
		}

		public LinearLayout getPoi_liner() {
			return poi_liner;
		}

		public void setPoi_liner(LinearLayout poi_liner) {
			this.poi_liner = poi_liner;
		}

		public List<Object> getDisplayPoiInfo() {
			return displayPoiInfo;
		}

		public void setDisplayPoiInfo(List<Object> displayPoiInfo) {
			this.displayPoiInfo = displayPoiInfo;
		}

		public Context getmCtx() {
			return mCtx;
		}

		public void setmCtx(Context mCtx) {
			this.mCtx = mCtx;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			CldLog.p("11onPageScrollStateChanged arg0=" + arg0);

			// State 0 is ViewPager's idle state. For n = 3, settling on page 4 jumps to page 1 and
			// settling on page 0 jumps to page 3. Because the copies show the same item, the swap
			// is not visible.
			if (arg0 == 0 && displayPoiInfo.size() > 1) {

				int currentItem = viewPager.getCurrentItem();
				if (displayPoiInfo.size() + 1 == currentItem) {

					viewPager.setCurrentItem(1, false);

				} else if (currentItem == 0) {
					viewPager.setCurrentItem(displayPoiInfo.size(), false);

				}

			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			CldLog.p("11onPageScrolled arg0=" + arg0 + "--arg1=" + arg1
					+ "--arg2=" + arg2);

		}

		@Override
		public void onPageSelected(int arg0) {
			CldLog.p("11onPageSelectedonPageSelected");

			CldLog.p("displayPageIndex onPageSelected arg0=" + arg0);
			// Converts the pager position to a list index, so with n = 3 page 4 becomes 0. Dot j
			// is highlighted when j equals that index.
			arg0 = CldPoiSearchUtil.getDisplayIndex(arg0, displayPoiInfo);

			for (int j = 0; j < poi_liner.getChildCount(); j++) {
				if (arg0 == j) {

					((ImageView) poi_liner.getChildAt(j))
							.setImageDrawable(mCtx.getResources().getDrawable(
									R.drawable.s_point));
				} else {
					((ImageView) poi_liner.getChildAt(j))
							.setImageDrawable(mCtx.getResources().getDrawable(
									R.drawable.n_point));
				}
			}

			if (mOnUpdateActivity != null) {

				// A child pager, which has a group set, reports (group, index). A top-level pager
				// reports (index, -1).
				if (groupIndex >= 0) {
					mOnUpdateActivity.onUpdate(displayPoiInfo.get(arg0),
							groupIndex, arg0, 0);
				} else {
					mOnUpdateActivity.onUpdate(displayPoiInfo.get(arg0), arg0,
							-1, 0);
				}

			}
		}

	}
	/**
	 * True when the configured screen size class is large or bigger. That choice picks the _table
	 * item layouts.
	 */
	public static boolean isTable(Context context){
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Adapter for the plain history list. Groups are history rows followed by one footer row
	 * showing imgRubbish and lblNavigationHistory. Groups have no children.
	 */
	public static class HMIHistoryAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		private List<Object> list = new ArrayList<Object>();

		private HPWPoint locationPosition = null;
		private String searchKey = "";
		private HFBaseWidget.HFOnWidgetClickInterface listener = null;

		private int goHereMsgId = 0;
		
		public int getGoHereMsgId() {
			return goHereMsgId;
		}

		public void setGoHereMsgId(int goHereMsgId) {
			this.goHereMsgId = goHereMsgId;
		}

		public String getSearchKey() {
			return searchKey;
		}

		public void setSearchKey(String searchKey) {
			this.searchKey = searchKey;
		}

		public HFBaseWidget.HFOnWidgetClickInterface getListener() {
			return listener;
		}

		public void setListener(HFBaseWidget.HFOnWidgetClickInterface listener) {
			this.listener = listener;
		}

		public HPWPoint getLocationPosition() {
			return locationPosition;
		}

		public void setLocationPosition(HPWPoint locationPosition) {
			this.locationPosition = locationPosition;
		}

		public List<Object> getList() {
			return list;
		}

		@Override
		public int getGroupCount() {
			// n rows give n+1 groups because of the footer, and an empty history gives 0, so a
			// group count of one does not occur with this formula.
			return list.size() > 0 ? list.size() + 1 : list.size();
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {

			HFLayerWidget layer = (HFLayerWidget) listItem;

			String poiName = "";
			String distanceStr = "";
			String poiDistrcit = "";
			boolean isDisPlayRoute = false;

			if (getGroupCount() == 1) {
				layer.setBackgroundDrawable(HFModesManager.getContext()
						.getResources()
						.getDrawable(R.drawable.all_circle_last_1));
			} else if (groupIndex < list.size()) {
				SearchHistoryBean mHistoryPoiInfo = (SearchHistoryBean) list.get(groupIndex);
				poiName = mHistoryPoiInfo.getPoiName();
				poiDistrcit = mHistoryPoiInfo.getDistrictName();
				// Distance and the go-here button appear only for rows with positive coordinates.
				// Without a location position, the fixed text "路线" is shown in place of a
				// distance.
				if (mHistoryPoiInfo.getPoiX() > 0 && mHistoryPoiInfo.getPoiY() > 0) {
					isDisPlayRoute = true;
					if (locationPosition != null) {
						distanceStr = CldPoiSearchUtil.getDistance(
								(int) locationPosition.x,
								(int) locationPosition.y,
								mHistoryPoiInfo.getPoiX(),
								mHistoryPoiInfo.getPoiY(), true);
					} else {
						distanceStr = "路线";
					}
				}

				// Backgrounds: the first row uses circle_top2, middle rows use mid, and the footer
				// uses bottom_last.
				if (groupIndex == 0) {
					layer.setBackgroundDrawable(HFModesManager.getContext()
							.getResources()
							.getDrawable(R.drawable.circle_top2));
				} else {
					layer.setBackgroundDrawable(HFModesManager.getContext()
							.getResources().getDrawable(R.drawable.mid));
				}
			} else {
				layer.setBackgroundDrawable(HFModesManager.getContext()
						.getResources()
						.getDrawable(R.drawable.bottom_last));
			}

			HFImageWidget imgHistory = (HFImageWidget) CldModeUtils
					.findWidgetByName(layer, "imgHistory");
			HFLabelWidget lblHistory = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblHistory");
			HFImageWidget imgRubbish = (HFImageWidget) CldModeUtils
					.findWidgetByName(layer, "imgRubbish");
			HFLabelWidget lblName = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblName");
			HFLabelWidget lblArea = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblArea");
			HFLabelWidget lblKM = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblKM");
			HFLabelWidget lblNavigationHistory = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblNavigationHistory");
			HFImageWidget imgPoiCollection = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgPoiCollection");
			HFButtonWidget btnPoiCollection = (HFButtonWidget) CldModeUtils.findWidgetByName(layer, "btnPoiCollection");

			HFModesManager.setDrawable(imgHistory, 52210);

			if (groupIndex == list.size()) {
				lblNavigationHistory.setVisible(true);
				imgRubbish.setVisible(true);
				lblName.setVisible(false);
				lblArea.setVisible(false);
				imgHistory.setVisible(false);
				lblHistory.setVisible(false);
				lblKM.setVisible(false);
				imgPoiCollection.setVisible(false);
				btnPoiCollection.setVisible(false);
			} else {
				imgRubbish.setVisible(false);
				lblNavigationHistory.setVisible(false);
				imgHistory.setVisible(true);
				lblKM.setVisible(true);
				btnPoiCollection.setVisible(true);

				// A row without a district shows its name in the single lblHistory label. With a
				// district, the two-line lblName/lblArea pair is used.
				if (TextUtils.isEmpty(poiDistrcit)) {
					lblName.setVisible(false);
					lblArea.setVisible(false);
					lblHistory.setVisible(true);
				} else {
					lblName.setVisible(true);
					lblArea.setVisible(true);
					lblHistory.setVisible(false);
				}

				if (isDisPlayRoute) {
					btnPoiCollection.setVisible(true);
					imgPoiCollection.setVisible(true);
					HFModesManager.setDrawable(imgHistory, 44240);
					lblKM.setText(distanceStr);
					// The go-here button is given goHereMsgId as its id and the row index as its
					// tag, so the shared listener can tell which history entry was pressed.
					btnPoiCollection.setId(goHereMsgId);
					btnPoiCollection.setTag(groupIndex);
					btnPoiCollection.setOnClickListener(listener);
				} else {
					imgPoiCollection.setVisible(false);
					btnPoiCollection.setVisible(false);
				}

				lblHistory.setText(poiName);
				lblName.setText(poiName);
				lblArea.setText(poiDistrcit);
				lblKM.setText(distanceStr);
			}
			return listItem;
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return listItem;
		}

	}

	/**
	 * Adapter for the suggestion list. Groups mix history rows and CldPoiInfo suggestions,
	 * optionally followed by a history footer. childMap keys groups to child lists of CldPoiInfo
	 * or String entries, shown three per row.
	 */
	public static class HMIAssociateAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		HFExpandableListWidget mAssociateLstCircum = null;
		
		public HFExpandableListWidget getmAssociateLstCircum() {
			return mAssociateLstCircum;
		}

		public void setmAssociateLstCircum(HFExpandableListWidget mAssociateLstCircum) {
			this.mAssociateLstCircum = mAssociateLstCircum;
		}

		List<Object> list = new ArrayList<Object>();
		Map<Integer, List<Object>> childMap = new HashMap<Integer, List<Object>>();

		private boolean isDisplayHistoryResult = true;
		private boolean isDispalyAssociateResult = false;

		private HPWPoint locationPosition = null;
		private int childMsgId = 0;
		private int goHereMsgId = 0;
		private String searchKey = "";
		private HFBaseWidget.HFOnWidgetClickInterface listener = null;

		public int getGoHereMsgId() {
			return goHereMsgId;
		}

		public void setGoHereMsgId(int goHereMsgId) {
			this.goHereMsgId = goHereMsgId;
		}

		public String getSearchKey() {
			return searchKey;
		}

		public void setSearchKey(String searchKey) {
			this.searchKey = searchKey;
		}

		public HFBaseWidget.HFOnWidgetClickInterface getListener() {
			return listener;
		}

		public void setListener(HFBaseWidget.HFOnWidgetClickInterface listener) {
			this.listener = listener;
		}

		public int getChildMsgId() {
			return childMsgId;
		}

		public void setChildMsgId(int childMsgId) {
			this.childMsgId = childMsgId;
		}

		public boolean isDisplayHistoryResult() {
			return isDisplayHistoryResult;
		}

		public void setDisplayHistoryResult(boolean isDisplayHistoryResult) {
			this.isDisplayHistoryResult = isDisplayHistoryResult;
		}

		public boolean isDispalyAssociateResult() {
			return isDispalyAssociateResult;
		}

		public void setDispalyAssociateResult(boolean isDispalyAssociateResult) {
			this.isDispalyAssociateResult = isDispalyAssociateResult;
		}

		public Map<Integer, List<Object>> getChildMap() {
			return childMap;
		}

		public List<Object> getList() {
			return list;
		}

		public HPWPoint getLocationPosition() {
			return locationPosition;
		}

		public void setLocationPosition(HPWPoint locationPosition2) {
			this.locationPosition = locationPosition2;
		}

		/**
		 * An empty list gives 0. Otherwise there is one group per entry, plus the footer whenever
		 * history display is on; associate results alone give n. With both flags false the count
		 * is 0 even when the list is non-empty.
		 */
		@Override
		public int getGroupCount() {
			int count = 0;
			if (list.size() != 0) {
				if (isDisplayHistoryResult && isDispalyAssociateResult) {
					count = (list.size() + 1);
				} else if (!isDisplayHistoryResult && isDispalyAssociateResult) {
					count = (list.size());
				} else if (isDisplayHistoryResult && !isDispalyAssociateResult) {
					count = (list.size() + 1);
				}

			}
			return count;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {

			HFLayerWidget layer = (HFLayerWidget) listItem;
			String poiName = "";
			String distanceStr = "";
			String poiDistrcit = "";
			HFImageWidget imgHistory = (HFImageWidget) CldModeUtils
					.findWidgetByName(layer, "imgHistory1");
			HFLabelWidget lblHistory = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblHistory1");
			HFImageWidget imgRubbish = (HFImageWidget) CldModeUtils
					.findWidgetByName(layer, "imgRubbish1");
			HFImageWidget imgPoiCollection1 = (HFImageWidget) CldModeUtils
					.findWidgetByName(layer, "imgPoiCollection1");


			HFLabelWidget lblName = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblName1");
			HFLabelWidget lblArea = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblArea1");
			HFLabelWidget lblNavigationHistory = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblNavigationHistory1");
			HFLabelWidget lblKM1 = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblKM1");
			HFButtonWidget btnPoiCollection = (HFButtonWidget) CldModeUtils
					.findWidgetByName(layer, "btnPoiCollection1");

			if (HFModesManager.getContext() == null)
				return listItem;

			imgRubbish.setVisible(false);
			lblNavigationHistory.setVisible(false);

			// Backgrounds: a single group uses all_circle_last_1, the first uses circle_top2, the
			// last uses bottom_last and the rest use mid.
			if (getGroupCount() == 1) {
				layer.setBackgroundDrawable(HFModesManager.getContext()
						.getResources()
						.getDrawable(R.drawable.all_circle_last_1));
			} else if(groupIndex == 0){
				layer.setBackgroundDrawable(HFModesManager.getContext()
						.getResources()
						.getDrawable(R.drawable.circle_top2));
			}else if (groupIndex == getGroupCount()-1) {

				layer.setBackgroundDrawable(HFModesManager.getContext()
						.getResources()
						.getDrawable(R.drawable.bottom_last));
			} else {

				layer.setBackgroundDrawable(HFModesManager.getContext()
						.getResources().getDrawable(R.drawable.mid));
			}

			// The condition reduces to isDisplayHistoryResult being on. The group at list.size()
			// is then the footer.
			if (((isDisplayHistoryResult && !isDispalyAssociateResult)
					|| (isDisplayHistoryResult && isDispalyAssociateResult))
					&& groupIndex == list.size()) {
				lblNavigationHistory.setVisible(true);
				imgRubbish.setVisible(true);
				lblName.setVisible(false);
				lblArea.setVisible(false);
				imgHistory.setVisible(false);
				lblHistory.setVisible(false);
				lblKM1.setVisible(false);
				imgPoiCollection1.setVisible(false);
				btnPoiCollection.setVisible(false);

			} else {

				imgHistory.setVisible(true);
				lblKM1.setVisible(true);
				btnPoiCollection.setVisible(true);
				Object object = list.get(groupIndex);

				((ImageView) imgHistory.getObject())
						.setScaleType(ImageView.ScaleType.FIT_XY);
				HFModesManager.setDrawable(imgHistory, 52210);

				boolean isDisplayRoute = false;

				// History rows and suggestions both feed name, district and distance. Only entries
				// with positive coordinates get a distance, or "路线" when no location position is
				// set.
				if (object instanceof SearchHistoryBean) {
					SearchHistoryBean mSearchHistoryBean = (SearchHistoryBean) object;
					poiName = mSearchHistoryBean.getPoiName();
					poiDistrcit = mSearchHistoryBean
							.getDistrictName();
					if (mSearchHistoryBean.getPoiX()>0 && mSearchHistoryBean.getPoiY() >0) {
						isDisplayRoute = true;
						if (locationPosition != null) {
							distanceStr = CldPoiSearchUtil.getDistance(
									(int) locationPosition.x,
									(int) locationPosition.y,
									mSearchHistoryBean.getPoiX(),
									mSearchHistoryBean.getPoiY(), true);
						} else {
							distanceStr = "路线";
						}
					}
				} else if (object instanceof CldPoiInfo) {
					CldPoiInfo mPoiSpec = (CldPoiInfo) object;

					poiName = mPoiSpec.name;
					poiDistrcit = mPoiSpec.address;
					if (mPoiSpec.getX() > 0 && mPoiSpec.getY() > 0) {
						HFModesManager.setDrawable(imgHistory, 44240);
						isDisplayRoute = true;
						if (locationPosition != null) {
							distanceStr = CldPoiSearchUtil.getDistance(
									(int) locationPosition.x,
									(int) locationPosition.y,
									mPoiSpec.getX(),
									mPoiSpec.getY(), true);
						} else {
							distanceStr = "路线";
						}
					}
				}

				if (TextUtils.isEmpty(poiDistrcit)) {
					lblName.setVisible(false);
					lblArea.setVisible(false);
					lblHistory.setVisible(true);
				} else {
					lblName.setVisible(true);
					lblArea.setVisible(true);
					lblHistory.setVisible(false);
				}
				if (isDisplayRoute) {
					btnPoiCollection.setVisible(true);
					imgPoiCollection1.setVisible(true);
					HFModesManager.setDrawable(imgHistory, 44240);
					lblKM1.setText(distanceStr);
					btnPoiCollection.setId(goHereMsgId);
					btnPoiCollection.setTag(groupIndex);

					btnPoiCollection.setOnClickListener(listener);
				} else {
					imgPoiCollection1.setVisible(false);
					btnPoiCollection.setVisible(false);
				}

				// The part of the name matching searchKey is highlighted in colour c_00C670. The
				// same styled text goes to both name labels, whichever one is visible.
				Spannable spanned = CldModeUtils
						.formateName(HFModesManager
								.getContext()
								.getResources()
								.getColor(R.color.c_00C670), searchKey,
								poiName, true);
				((TextView) lblName.getObject()).setText(spanned);
				((TextView) lblHistory.getObject()).setText(spanned);
				lblArea.setText(poiDistrcit);
				lblKM1.setText(distanceStr);
			}
			return listItem;
		}

		/**
		 * Children are rows of three, so the count is the list size divided by three, rounded up.
		 * Seven entries give three rows. A missing key or an empty list gives 0.
		 */
		@Override
		public int getChildCount(int groupIndex) {
			int count = 0;

			if (childMap.containsKey(groupIndex)) {
				List<Object> childList = childMap.get(groupIndex);
				if (childList.size() > 0) {
					count = childList.size() % 3 == 0 ? childList.size() / 3
							: childList.size() / 3 + 1;
				}
			}

			return count;
		}

		@Override
		public View getChildData(final int groupIndex, int childIndex, View listItem) {


			HFLayerWidget layer = (HFLayerWidget) listItem;

			// Only the last row of the last group gets the bottom_last background.
			if (groupIndex == (getGroupCount() - 1)
					&& childIndex == (getChildCount(groupIndex) - 1)) {
				layer.setBackgroundDrawable(HFModesManager.getContext()
						.getResources()
						.getDrawable(R.drawable.bottom_last));
			} else {
				layer.setBackgroundDrawable(HFModesManager.getContext()
						.getResources().getDrawable(R.drawable.mid));
			}
			HFImageWidget imgUnfold = (HFImageWidget) CldModeUtils
					.findWidgetByName(layer, "imgUnfold");
			HFLabelWidget lblAll = (HFLabelWidget) CldModeUtils
					.findWidgetByName(layer, "lblAll");
			HFButtonWidget btnExit1 = (HFButtonWidget) CldModeUtils
					.findWidgetByName(layer, "btnExit1");
			HFButtonWidget btnExit2 = (HFButtonWidget) CldModeUtils
					.findWidgetByName(layer, "btnExit2");
			HFButtonWidget btnExit3 = (HFButtonWidget) CldModeUtils
					.findWidgetByName(layer, "btnExit3");
			// Nothing is bound if the context or any expected widget is missing.
			if (HFModesManager.getContext() == null || imgUnfold == null
					|| lblAll == null || btnExit1 == null || btnExit2 == null
					|| btnExit3 == null)
				return listItem;

			imgUnfold.setVisible(false);
			lblAll.setVisible(false);
			btnExit1.setVisible(false);
			btnExit2.setVisible(false);
			btnExit3.setVisible(false);

			CldRouteUtil.setLineNum(btnExit1, 1);
			CldRouteUtil.setLineNum(btnExit2, 1);
			CldRouteUtil.setLineNum(btnExit3, 1);

			List<Object> childList = childMap.get(groupIndex);
			// A partial last row, such as entries 6 and later in a list of 7, is filled entry by
			// entry. A String entry shows the unfold image with its text, and tapping the row
			// collapses and re-expands the group. A CldPoiInfo entry goes to the button picked by
			// i % 3, so entry 6 lands on btnExit1.
			if ((childIndex + 1) * 3 > childList.size()) {
				for (int i = childIndex * 3; i < childList.size(); i++) {
					if (childList.get(i) instanceof String) {

						imgUnfold.setVisible(true);
						lblAll.setVisible(true);
						lblAll.setText(childList.get(i).toString());
						layer.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								if (mAssociateLstCircum != null) {
									mAssociateLstCircum.collapseGroup(groupIndex);
									mAssociateLstCircum.expandGroup(groupIndex);
								}

							}
						});

					} else if (childList.get(i) instanceof CldPoiInfo) {
						CldPoiInfo mPoiSpec = (CldPoiInfo) childList.get(i);
						switch (i % 3) {
						case 0:
							btnExit1.setText(mPoiSpec.name);
							btnExit1.setVisible(true);
							btnExit1.setId(childMsgId);
							// Button tags hold "group;absolute child index", for example "2;7",
							// and every button shares childMsgId as its id.
							btnExit1.setTag(groupIndex + ";" + i);

							btnExit1.setOnClickListener(listener);
							break;
						case 1:
							btnExit2.setText(mPoiSpec.name);
							btnExit2.setVisible(true);
							btnExit2.setId(childMsgId);
							btnExit2.setTag(groupIndex + ";" + i);
							btnExit2.setOnClickListener(listener);
							break;
						case 2:
							btnExit3.setText(mPoiSpec.name);
							btnExit3.setVisible(true);
							btnExit3.setId(childMsgId);
							btnExit3.setTag(groupIndex + ";" + i);

							btnExit3.setOnClickListener(listener);
							break;

						default:
							break;
						}
					}
				}

			} else {

				// A full row casts all three entries to CldPoiInfo, so String entries may appear
				// only in a list's last, partial row.
				btnExit1.setVisible(true);
				btnExit2.setVisible(true);
				btnExit3.setVisible(true);


				CldPoiInfo mPoiSpec1 = (CldPoiInfo) childList
						.get(childIndex * 3);
				CldPoiInfo mPoiSpec2 = (CldPoiInfo) childList
						.get(childIndex * 3 + 1);
				CldPoiInfo mPoiSpec3 = (CldPoiInfo) childList
						.get(childIndex * 3 + 2);

				btnExit1.setText(mPoiSpec1.name);
				btnExit2.setText(mPoiSpec2.name);
				btnExit3.setText(mPoiSpec3.name);

				btnExit1.setTag(groupIndex + ";" + (childIndex * 3));
				btnExit2.setTag(groupIndex + ";" + (childIndex * 3 + 1));
				btnExit3.setTag(groupIndex + ";" + (childIndex * 3 + 2));
				
				btnExit1.setId(childMsgId);
				btnExit2.setId(childMsgId);
				btnExit3.setId(childMsgId);

				btnExit1.setOnClickListener(listener);
				btnExit2.setOnClickListener(listener);
				btnExit3.setOnClickListener(listener);
			}

			return listItem;
		}

	}


}
