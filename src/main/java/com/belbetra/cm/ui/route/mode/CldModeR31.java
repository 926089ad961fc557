/*
 * Shows a computed walking route: header labels give the start and destination names, total
 * distance and time and a calorie line, and an expandable list shows one row per walk segment with
 * no child rows. onInit loads the segments into mRoadList before initLayers attaches the adapter,
 * and initControls then fills the labels and the favourite state, so the adapter reads the loaded
 * list from its first draw. Tapping a row opens the mode class registered as "A21"; the buttons go
 * back, clear the route, share, toggle the route as a favourite or open feedback. routeInfo is
 * rebuilt by ResfeshColltect and read by the favourite button handler.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.route.CldWalkRDBean;
import com.belbetra.cm.util.route.CldWalkRouteUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.h.R;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行结果页面
 *
 */
public class CldModeR31 extends BaseHFModeFragment {

	/**
	 * Ids passed to bindControl and matched in HMIONCtrlClickListener's switch, so each must stay
	 * distinct for the right action to run.
	 */
	private final int								WIDGET_ID_BTN_LEFT			= 1;
	private final int								WIDGET_ID_BTN_RIGHT			= 2;
	private final int								WIDGET_ID_LBL_TIME			= 3;
	private final int								WIDGET_ID_LBL_DETAILS		= 4;
	private final int								WIDGET_ID_BTH_SHARE			= 5;
	private final int								WIDGET_ID_BTH_COLLECTION	= 6;
	private final int								WIDGET_ID_BTH_ERROR			= 7;
	// 列表显示数据
	private HFExpandableListWidget mListWidget;
	/**
	 * Reads mRoadList on every call, so replacing the list and calling notifyDataChanged redraws
	 * the rows from the new data.
	 */
	private ListAdapter							mListAdapter;
	/**
	 * One listener shared by all five bound buttons; it picks the action from the widget id.
	 */
	private HMIONCtrlClickListener				mClickListener				= new HMIONCtrlClickListener();
	// 路段信息列表
	private List<CldWalkRDBean>					mRoadList					= new ArrayList<CldWalkRDBean>();

	@Override
	protected String getModeName() {
		return "R31.lay";
	}

	@Override
	protected boolean onInit() {
		// 获取路段
		mRoadList = CldWalkRouteUtil.getWalkInfoList(getContext(), true);
		initLayers();
		initControls();
		return super.onInit();
	}

	@Override
	protected boolean onReEnter() {
		// Redraws the rows from the current mRoadList on return; the segments are not fetched
		// again here.
		if (mListWidget != null) {
			mListWidget.notifyDataChanged();
		}
		return super.onReEnter();
	}

	@Override
	/** 绑定控件 **/
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);// 左边按钮
		bindControl(WIDGET_ID_BTN_RIGHT, "btnRight", mClickListener);// 右边按钮
		bindControl(WIDGET_ID_BTH_SHARE, "btnShare", mClickListener);// 分享
		bindControl(WIDGET_ID_BTH_COLLECTION, "btnCollection", mClickListener);// 收藏
		bindControl(WIDGET_ID_BTH_ERROR, "btnError", mClickListener);// 纠错

		HFLabelWidget mStart = getLabel("lblLocation");
		HFLabelWidget mDestination = getLabel("Label2");
		HFLabelWidget mTime = getLabel("lblTime");
		HFLabelWidget mDetails = getLabel("lblDetails");

		mStart.setText(CldWalkRouteUtil.getStart().uiName);
		mDestination.setText(CldWalkRouteUtil.getDes().uiName);
		HPGuidanceAPI.HPGDInfo gdInfo = CldGuide.getGdInfo(false);
		// The same total distance feeds both the distance text and the calorie estimate formatted
		// into the detail line.
		int distance = gdInfo.lTotalDistance;
		mTime.setText(CldDataFromat.formateDis(distance) + "  " + CldDataFromat.formatTime_1(gdInfo.lTotalTime));
		String takenHeat = getString(R.string.navi_walk_take_heat, CldWalkRouteUtil.calWalkCalorie(distance));
		SpannableStringBuilder ssb = new SpannableStringBuilder(takenHeat);
		// Colours from index 2 up to four characters before the end; for a 12-character string
		// that is characters 2 to 7. The formatted text must be at least 6 characters long, or
		// setSpan throws IndexOutOfBoundsException.
		ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6633")), 2, takenHeat.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mDetails.setText(ssb);
		// Comes after the bindControl calls, which register the collection button id that
		// ResfeshColltect looks up with getButton.
		ResfeshColltect();
		return true;
	}

	protected boolean initLayers() {
		// The cast requires the layout's "ListDetails" widget to be an expandable list.
		mListWidget = (HFExpandableListWidget)CldModeUtils.findWidgetByName(this, "ListDetails");
		mListWidget.setOnGroupClickListener(new HFExpandableListWidget.HFOnListGroupClickInterface() {
			
			@Override
			public void OnClick(HFBaseWidget baseWidget, HFLayerWidget dataLayer, int position) {
				// Passes the tapped group position as clickIndex; the other extras are fixed
				// values.
				Intent fenduan_intent = new Intent();
				 fenduan_intent.putExtra("perviewType", 1);
				 fenduan_intent.setClass(getContext(), CldNaviCtx.getClass("A21"));
				 fenduan_intent.putExtra("name", "步行方案");
				 fenduan_intent.putExtra("clickIndex", position);
				 fenduan_intent.putExtra("type", 2);

				 HFModesManager.createMode(fenduan_intent);
			}
		});
		mListAdapter = new ListAdapter();
		// 设置adapter
		mListWidget.setAdapter(mListAdapter);
		((ExpandableListView)mListWidget.getObject()).setPadding(0, 0, 0, CldModeUtils.dip2px(6.0F));
		
		// Needs mListWidget set and the adapter attached, both done just above.
		refreshHistoryList();
		return false;
	}

	/**
	 * Gives the list a mapping array with one 0 per segment, then redraws; an empty route yields
	 * an empty array.
	 */
	private void refreshHistoryList() {
		int[] map = new int[mRoadList.size()];
		for (int i = 0; i < mRoadList.size(); i++) {
			map[i] = 0;
		}
		mListWidget.setGroupIndexsMapping(map);
		mListWidget.notifyDataChanged();
	}

	protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {

		@Override
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
				case WIDGET_ID_BTN_LEFT:
					// Back button: leaves this mode for the previous one.
					HFModesManager.returnMode();
					break;
				case WIDGET_ID_BTN_RIGHT:
					CldRouteUtil.clearAllAndReturn();
					break;
				case WIDGET_ID_BTH_SHARE:
					CldShareUtil.createRouteShare(1);
					break;
				case WIDGET_ID_BTH_COLLECTION:
					// Toggles the favourite using routeInfo from the last ResfeshColltect call,
					// then rebuilds routeInfo and redraws the button for the new state.
					CldFavoritesUtil.changeFavoriteRoute(routeInfo);
					ResfeshColltect();
					break;
				case WIDGET_ID_BTH_ERROR:
					StringBuilder sb = new StringBuilder();
					// Builds the feedback title as start name, an arrow, then destination name,
					// read from CldRoute; the local mRoadList hides the field and leaves it
					// unchanged.
					String name = sb.append(CldRoute.getStart().uiName).append("→")
							.append(CldRoute.getDestination().uiName).toString();
					List<CldHmiRDBean> mRoadList = CldDriveRouteUtil.getRDLst(getContext(), true);
					CldFeedbackUtils.createFeedback_WalkNavi(name, mRoadList);
					break;
			}
		}
	}

	/**
	 * One group per walk segment, with no children.
	 */
	private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

		@Override
		public int getGroupCount() {
			return mRoadList.size();
		}

		@Override
		public int getChildCount(int groupIndex) {
			return 0;
		}

		@Override
		public View getGroupData(int groupIndex, View listItem) {
			// The recycled row must be an HFLayerWidget holding the named label and images.
			HFLayerWidget layer = (HFLayerWidget)listItem;
			// For an index past the list the row is returned as passed in.
			if (groupIndex < mRoadList.size()) {
				HFLabelWidget mLblName = (HFLabelWidget)layer.findWidgetByName("lblName");
				HFImageWidget mImgStroke = (HFImageWidget)layer.findWidgetByName("imgStroke");
				HFImageWidget mImgLine1 = (HFImageWidget)layer.findWidgetByName("imgListline1");
				HFImageWidget mImgLine2 = (HFImageWidget)layer.findWidgetByName("imgListline2");
				SpannableStringBuilder content = new SpannableStringBuilder();
				CldWalkRDBean walkRDBean = mRoadList.get(groupIndex);
				// Start row. For a start name "AB" the text is "从 AB 出发" (length 7): index 0 gets
				// the muted colour, 2 to 4 the highlight colour and large size, 5 to 7 the muted
				// colour.
				if (groupIndex == 0) {
					CldModeUtils.setCornerListItem(1, listItem, true);
					mImgLine1.setVisible(false);
					mImgLine2.setVisible(true);
					content.append("从 ").append(walkRDBean.getStartedInfo()).append(" 出发");
					content.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 2, walkRDBean.getStartedInfo().length() + 2, 
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					content.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30)), 2, walkRDBean.getStartedInfo().length() + 2, 
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					content.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					content.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), walkRDBean.getStartedInfo().length() + 3, content.length()
							, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					((TextView)mLblName.getObject()).setText(content);
					CldModeUtils.setWidgetDrawable(mImgStroke, 14260);
				} else if (groupIndex == mRoadList.size() - 1) {
					CldModeUtils.setCornerListItem(2, listItem, true);
					mImgLine1.setVisible(true);
					mImgLine2.setVisible(false);
					// For "CD" the text has length 6: indexes 0 to 2 get the muted colour, and the
					// highlight runs from index 3 to the end, covering the second space and the
					// name.
					content.append("到达  ").append(walkRDBean.getItemContent());
					content.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					content.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 3, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					content.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30)), 3, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					((TextView)mLblName.getObject()).setText(content);
					CldModeUtils.setWidgetDrawable(mImgStroke, 14280);
				} else {
					// Middle rows use corner style 4 and keep the line images as the recycled row
					// has them.
					CldModeUtils.setCornerListItem(4, listItem, true);
					String name = walkRDBean.getItemContent();
					String distance = walkRDBean.getDistance();
					int type = walkRDBean.getHpRDinfo().eIconType;
					// 名称高亮的起始偏移，依图标类型而定
					int offset1 = 0;
					// Icon types 17 and 19 move the name highlight start by one character and type
					// 18 by two; any other type leaves it at 0.
					if (type == 17 || type == 19) {
						offset1 = 1;
					}else if (type == 18) {
						offset1 = 2;
					}
					String unit;
					// The first middle row gets its direction from the segment point relative to
					// the route start, falling back to "前" when none is found.
					if (groupIndex == 1) {
						unit = CldWalkRouteUtil.getDirection(walkRDBean.getHpRDinfo().getPoint(), CldWalkRouteUtil.getStart().getPoint());
						if (TextUtils.isEmpty(unit)) {
							unit = "前";
						}
						// The spans expect one character, then the name, one character, the unit,
						// then the rest; for name "AB" and unit "前" the name spans 1 to 3, the
						// separator 3 to 4, the unit 4 to 5, and the rest 5 to the end.
						String detail = getString(R.string.walk_rodeinfo_go_along, name, unit, distance);
						content.append(detail);
						//沿
						content.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						//地名
						content.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 1 + offset1, 1 + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						content.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30)), 1 + offset1, 1 + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						//段口方位
						content.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 1 + name.length(), 1 + name.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						content.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 1 + name.length() + 1, 1 + name.length() + unit.length() + 1, 
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						content.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30)), 1 + name.length() + 1, 1 + name.length() + unit.length() + 1, 
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						//开始走
						content.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 
								1 + name.length() + unit.length() + 1, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Drops the first character after the spans are set;
						// SpannableStringBuilder moves later spans back with the text.
						if (offset1 > 0) {
							content.delete(0, 1);
						}
					} else {
						// Other rows expect the turn text first, three connecting characters, the
						// name, then the rest; for turn "XY" and name "AB" the turn spans 0 to 2,
						// the connector 2 to 5, the name 5 to 7.
						unit = walkRDBean.getTurnContent();
						String detail = getString(R.string.walk_rodeinfo_go_detail, unit, name, distance);
						content.append(detail);
						// With an empty turn nothing is highlighted at the start, and the
						// connector begins at index 0.
						if (!TextUtils.isEmpty(unit)) {
							//转向方向
							content.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), offset1, 
									unit.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							content.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30)), offset1, 
									unit.length(), 
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						//开始走
						content.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), unit.length(), 
								unit.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						//名称
						content.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 
								unit.length() + 3, name.length() + unit.length() + 3, 
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						content.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30)), 
								unit.length() + 3, name.length() + unit.length() + 3, 
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						//拐到
						content.setSpan(new ForegroundColorSpan(Color.parseColor("#757575")), 
								name.length() + unit.length() + 3, content.length(), 
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Runs after the spans are set, so they shift back one place with the
						// removed first character.
						if (TextUtils.isEmpty(unit)) {
							content.delete(0, 1);
						}
						// For icon types 17 to 19 the connector and name are removed, starting
						// where the turn text ends in the possibly shortened text, leaving the
						// turn and the remaining text.
						if (type == 17 || type == 18 || type == 19) {
							content.delete(unit.length(), unit.length() + name.length() + 3);
						}
					}
					mLblName.setText(content);
					// The stroke image comes from the segment's own icon type instead of the fixed
					// ids used for the start and end rows.
					CldModeUtils.setWidgetDrawable(mImgStroke, mRoadList.get(groupIndex).getIconType());
				}
			}
			return listItem;
		}

		public View getChildData(int groupIndex, int childIndex, View listItem) {
			return null;
		}

	}
	
	/**
	 * Looked up again on every ResfeshColltect call.
	 */
	private HFImageListWidget imgCollection;
	private HFButtonWidget btn_Collection;
	/**
	 * One object reused across refreshes; its start, destination and name are replaced each time,
	 * and the favourite toggle reads it.
	 */
	private FavoriteRouteInfo routeInfo = new FavoriteRouteInfo();

	/**
	 * Fills routeInfo from the walk route's start and destination, names it "start→destination",
	 * marks it as type 2 and redraws the favourite button and image to match.
	 */
	private void ResfeshColltect() {
		 StringBuilder builder = new StringBuilder();
		 String routename = builder.append(CldWalkRouteUtil.getStart().uiName).append("→").append(CldWalkRouteUtil.getDes().uiName).toString();
		 btn_Collection = getButton(WIDGET_ID_BTH_COLLECTION);
		 imgCollection = getImageList("imgCollection");
		 routeInfo.start = new CoordinatePoint();
		 HPDefine.HPWPoint point = CldWalkRouteUtil.getStart().getPoint();
		 // Passes the point's y first and x second to LatLng.
		 routeInfo.start.location = new LatLng(point.y, point.x);
		 routeInfo.start.name = CldWalkRouteUtil.getStart().uiName;
		 routeInfo.destination = new CoordinatePoint();
		 point = CldWalkRouteUtil.getDes().getPoint();
		 routeInfo.destination.location = new LatLng(point.y, point.x);
		 routeInfo.destination.name = CldWalkRouteUtil.getDes().uiName;
		 routeInfo.routeName = routename;
		 FavoriteRouteManager.getInstance();
		 // 步行路线类型
		 routeInfo.type = 2;
		 // Sets the collection button and image from routeInfo's current favourite state.
		 CldFavoritesUtil.refreshFavoriteRouteView(btn_Collection, imgCollection, routeInfo);
	}
}
