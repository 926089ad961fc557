/*
 * Shows the step-by-step transfer list for the transit plan currently selected in CldBusRouteUtil,
 * together with start and destination labels, share, favorite and error-report buttons. onInit
 * binds the widgets and fills the favorite-route record, then builds a ListView with a start
 * header and arrival footer, then loads the plan, and onReEnter reloads it. The inner adapter lays
 * walk and ride segments out alternately, even positions for walks and odd for rides. It keeps one
 * expand/collapse flag per ride in mSelectList, which refreshData resets whenever the plan is
 * reloaded.
 */
package com.belbetra.cm.ui.route.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.mode.CldModeA31;
import com.belbetra.cm.ui.route.util.BusSelectBean;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.route.util.FixGridLayout;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldDataFromat;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.favorites.CldFavoritesUtil;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldBusRouteUtil;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.mapapi.favorites.FavoriteRouteInfo;
import com.belbetra.mapapi.favorites.FavoriteRouteManager;
import com.belbetra.mapapi.model.CoordinatePoint;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.busline.BusStation;
import com.belbetra.mapapi.search.busline.OptionPath;
import com.belbetra.mapapi.search.busline.TransferPlan;
import com.belbetra.mapapi.search.busline.TransferSegment;
import com.belbetra.mapapi.search.busline.WalkSegment;
import com.belbetra.nv.h.R;
import com.belbetra.nv.route.CldBusLine;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述 ： 行程（公交）换乘列表
 *  R22
 */

public class CldModeR22 extends BaseHFModeFragment{
	
	/**
	 * Widget ids handed to bindControl in initControls and matched again by the click listener's
	 * switch, so each id must stay unique and agree with both places.
	 */
	private final int WIDGET_ID_BTN_LEFT = 1; 
	private final int WIDGET_ID_BTN_RIGHT = 2;
	private final int WIDGET_ID_BTN_SHARE = 3;
	private final int WIDGET_ID_BTN_COLLECTION = 4;
	private final int WIDGET_ID_LIST_DETAILS = 5;
	private final int WIDGET_ID_BTN_LBL_BUS = 6;
	private final int WIDGET_ID_BTN_LBL_INFO = 7;
	private final int WIDGET_ID_LBL_START = 8;
	private final int WIDGET_ID_LBL_DES = 9;
	private final int WIDGET_ID_BTN_ERROR = 10;
	
	/**
	 * Replaced by CldBusRouteUtil.getSelectBusLine() on every refresh; the adapter's getCount
	 * reads its ride and walk lists directly.
	 */
	private TransferPlan mCldPtsChangeScheme = new TransferPlan();
	private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
	/**
	 * One entry per ride segment, indexed by ride index (adapter position / 2); true means that
	 * ride's row shows the expanded station list.
	 */
	private List<BusSelectBean> mSelectList = new ArrayList<BusSelectBean>();
	
	private CldModeR22Adapter mR22Adapter;
	private ListView mListView;
	private HFLayerWidget mListLayer;
	
	/**
	 * Aliases of the current plan's ridePlan and walkPlan, reassigned in refreshData; getType and
	 * getView index them through getPos.
	 */
	private List<TransferSegment> mRoadLst = new ArrayList<TransferSegment>();
	private List<WalkSegment> mWalkLst = new ArrayList<WalkSegment>();
	/**
	 * Favorite-route record built once in initControls from the start and destination points and
	 * reused by the collection button.
	 */
	private FavoriteRouteInfo routeInfo = new FavoriteRouteInfo();
	
	@Override
	protected String getModeName() {
		return "R22.lay";
	}

	/**
	 * Order matters: initData must create mListView and the adapter before refreshData runs,
	 * because refreshData only notifies an existing adapter.
	 */
	@Override
	protected boolean onInit() {
		initLayers();
		initControls();
		
		initData();
		refreshData();
		
		return super.onInit();
	}

	/**
	 * Besides binding widgets, fills routeInfo, which the collection button later toggles as a
	 * favorite.
	 */
	@Override
	protected boolean initControls() {
		setListener(mClickListener);
		bindControl(WIDGET_ID_BTN_LEFT, "btnLeft");
		bindControl(WIDGET_ID_BTN_RIGHT, "btnRight");
		bindControl(WIDGET_ID_BTN_SHARE, "btnShare");
		bindControl(WIDGET_ID_BTN_COLLECTION, "btnCollection");
		bindControl(WIDGET_ID_BTN_LBL_INFO, "lblInformation");
		bindControl(WIDGET_ID_BTN_LBL_BUS, "lblBus");
		bindControl(WIDGET_ID_LBL_START, "lblLocation");
		bindControl(WIDGET_ID_LBL_DES, "Label2");
		bindControl(WIDGET_ID_BTN_ERROR, "btnError");
		
		HFLabelWidget mStartLbl = getLabel(WIDGET_ID_LBL_START);
		mStartLbl.setText(CldBusRouteUtil.getStartName());
		
	    HFLabelWidget mDesLbl = getLabel(WIDGET_ID_LBL_DES);
	    mDesLbl.setText(CldBusRouteUtil.getDesName());
		
	    //收藏路线
	    String routename = CldBusRouteUtil.getStartName() + "→"+CldBusRouteUtil.getDesName() + "";
	    // HPWPoint y is used as latitude and x as longitude when building each LatLng.
	    routeInfo.start = new CoordinatePoint();
		HPDefine.HPWPoint point = CldBusRouteUtil.getStart().getPoint();
		routeInfo.start.location = new LatLng(point.y, point.x);
		routeInfo.start.name = CldBusRouteUtil.getStartName();
		routeInfo.destination = new CoordinatePoint();
		point = CldBusRouteUtil.getDes().getPoint();
		routeInfo.destination.location = new LatLng(point.y, point.x);;
		routeInfo.destination.name = CldBusRouteUtil.getDesName();
		routeInfo.routeName = routename;
		FavoriteRouteManager.getInstance();
		// 公交路线
		routeInfo.type = 1;
		
		// Passes the filled record so the favorite view state matches this route when the mode
		// opens.
		CldFavoritesUtil.refreshFavoriteRouteView(routeInfo);
		return true;
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	/**
	 * Reloads the plan on return, since another mode may have changed the selected transit line.
	 */
	@Override
	protected boolean onReEnter() {
		refreshData();
		return super.onReEnter();
	}
	
	/**
	 * Builds the ListView in code and adds it into the "layList1" layer; header and footer are
	 * attached before setAdapter.
	 */
	private void initData(){
		mListLayer = getLayer("layList1");
		mR22Adapter = new CldModeR22Adapter(getContext());
		View mView = LayoutInflater.from(getContext()).inflate(R.layout.listview_layout, null);
		mListView = (ListView) mView.findViewById(R.id.listview);
		addHeadAndFooterView();
		mListView.setDividerHeight(0);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		// 关闭渐变效果
		mListView.setVerticalFadingEdgeEnabled(false);
		mListView.setCacheColorHint(Color.parseColor("#ffffff"));
		mListView.setAdapter(mR22Adapter);
		// ListView positions count the header view, so the item at adapter position p arrives here
		// as p + 1, the same value item_layout sends in its own click handler.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent map_intent = new Intent();
				map_intent.setClass(getContext(),
						CldModeA31.class);
				map_intent.putExtra("clickIndex", position);
				HFModesManager.createMode(map_intent);
				
			}
		});
		 mListLayer.addView(mView);
	}
	
	/**
	 * Pulls the selected plan, fills the bus and info labels, then rebuilds mSelectList so every
	 * ride starts collapsed.
	 */
	private void refreshData(){
		mCldPtsChangeScheme = CldBusRouteUtil.getSelectBusLine();
		        
        HFLabelWidget mLblBus = getLabel(WIDGET_ID_BTN_LBL_BUS);
        // Limits the bus summary label to two lines before the route items are added to its
        // TextView.
        CldRouteUtil.setLineNum(mLblBus, 2);
        CldUiRouteUtil.addRouteInfoItem(getContext(),
				(TextView) mLblBus.getObject(), CldBusRouteUtil.getSelectBusLine().ridePlan);
        
        HFLabelWidget mInfo = getLabel(WIDGET_ID_BTN_LBL_INFO);
        mInfo.setText(CldBusRouteUtil.getSelectBusLineInfo());
        
        mRoadLst = mCldPtsChangeScheme.ridePlan;
        mWalkLst = mCldPtsChangeScheme.walkPlan;
        
        // Clearing and refilling keeps mSelectList exactly as long as ridePlan; the adapter looks
        // up selection flags by ride index.
        mSelectList.clear();
        for (int i = 0; i < mRoadLst.size(); i++) {
        	BusSelectBean mRoadBean = new BusSelectBean();
        	mRoadBean.setSelected(false);
        	mSelectList.add(mRoadBean);
		}
        // After onInit the adapter already exists, so this normally only notifies the list to
        // redraw with the new plan.
        if (mR22Adapter == null) {
        	mR22Adapter = new CldModeR22Adapter(getContext());
        	mListView.setAdapter(mR22Adapter);
		}else{
			mR22Adapter.notifyDataSetChanged();
		}
        
	}
	
	/**
	 * Header reads "从 <start> 出发" and footer "到达  <destination>", both using the same row layout
	 * as walk rows with some images hidden.
	 */
	private void addHeadAndFooterView(){
		View mHeadView = LayoutInflater.from(getContext()).inflate(R.layout.r22_listview_headview, null);
		mHeadView.findViewById(R.id.vertical_line_top).setVisibility(View.GONE);
		mHeadView.findViewById(R.id.img_view_smaller).setVisibility(View.GONE);
		mHeadView.findViewById(R.id.img_view).setVisibility(View.VISIBLE);
		mHeadView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.app_list_corner_round_top));
		String startString = "从 " + CldBusRouteUtil.getStartName() + " 出发";
		if (!startString.equals("")) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(startString);
			// Span runs from index 1 to length - 2; for start "X" the text "从 X 出发" has length 6,
			// so indices 1 to 4 (" X ") get the dark color and scaled size, leaving "从" and "出发"
			// plain.
			ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 1, startString.length() - 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30)), 1,
					startString.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			TextView mTextView = (TextView) mHeadView.findViewById(R.id.route_text);
			mTextView.setText(ssb);
			mListView.addHeaderView(mHeadView);
		}
		
		// The footer also hides the bottom connector line, so the list ends at this row.
		View mFootView = LayoutInflater.from(getContext()).inflate(R.layout.r22_listview_headview, null);
		mFootView.findViewById(R.id.vertical_line_top).setVisibility(View.GONE);
		mFootView.findViewById(R.id.img_view_smaller).setVisibility(View.GONE);
		mFootView.findViewById(R.id.vertical_line_bootom).setVisibility(View.GONE);
		mFootView.findViewById(R.id.img_view).setVisibility(View.VISIBLE);
		((ImageView) mFootView.findViewById(R.id.img_view)).setImageDrawable(null);
		((ImageView) mFootView.findViewById(R.id.img_view)).setImageDrawable(HFModesManager.getDrawable(0x37C8));
		mFootView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.app_list_corner_round_bottom));
		String endString = "到达  " + CldBusRouteUtil.getDesName();
		if (!endString.equals("")) {
			SpannableStringBuilder ssb2 = new SpannableStringBuilder(endString);
			// Span starts at index 2, the first of the two spaces after "到达", and runs to the end,
			// covering the destination name.
			ssb2.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 2, endString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb2.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30)), 2, endString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			TextView mTextView2 = (TextView) mFootView.findViewById(R.id.route_text);
			mTextView2.setText(ssb2);
			mListView.addFooterView(mFootView);
		}
	}
	
	/**
	 * Turns the plan into rows: position p is a walk when p is even and ride p / 2 when p is odd,
	 * so walk 0, ride 0, walk 1, ride 1 and so on.
	 */
	class CldModeR22Adapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private ViewHolder holder = null;
		
		/**
		 * Row kinds from getType; ROUTE_NONE is returned for positions outside 0 to getCount() -
		 * 1.
		 */
		private static final int ROUTE_BUS = 0;
		private static final int ROUTE_WALK = 1;
		private static final int ROUTE_SUBWAY = 2;
		private static final int ROUTE_SUBWAY_CHANGE = 3;
		private static final int ROUTE_SUBWAY_IN = 4;
		private static final int ROUTE_NONE = -1;
		
		public CldModeR22Adapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
		}

		/**
		 * Total rows equal rides plus walks, which fits the even/odd layout when walks number one
		 * more than rides.
		 */
		public int getCount() {
			return mCldPtsChangeScheme.ridePlan.size()
					+ mCldPtsChangeScheme.walkPlan.size();
		}

		
		/**
		 * Looks up mSelectList by raw adapter position, not through getPos.
		 */
		public Object getItem(int position) {
			return mSelectList.get(position);
		}

		
		public long getItemId(int position) {
			return position;
		}

		/**
		 * getType decides the row layout; for even positions it may turn a walk into a
		 * same-station transfer row.
		 */
		@Override
		public int getItemViewType(int position) {
			return getType(position);
		}
		
		/**
		 * Each call inflates a new view and ignores convertView, so rows are rebuilt from scratch
		 * and the shared holder is replaced every time.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			int type = getItemViewType(position);
			switch (type) {
			case ROUTE_BUS:
			case ROUTE_SUBWAY:
			case ROUTE_SUBWAY_CHANGE:
				// Bus, subway and subway-change rows share one layout; dealData fills it and must
				// run right after the holder's fields are bound, since it writes through the
				// shared holder.
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.r22_listview_subway_change, null);
				holder.arrow_img = (ImageView) convertView.findViewById(R.id.arrow_img);
				holder.img_view0 = (ImageView) convertView.findViewById(R.id.img_view0);
				holder.subway_other = (CustomTextView) convertView.findViewById(R.id.subway_other);
				holder.subway_name = (TextView) convertView.findViewById(R.id.subway_name);
				holder.img_layout = (RelativeLayout) convertView.findViewById(R.id.img_layout);
				holder.item_layout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
				holder.station_num = (TextView) convertView.findViewById(R.id.station_num);
				holder.show_station_layout = (LinearLayout) convertView.findViewById(R.id.show_station_layout);
				holder.open_layout = (LinearLayout) convertView.findViewById(R.id.open_layout);
				holder.start_open = (TextView) convertView.findViewById(R.id.start_open);
				holder.des_open = (TextView) convertView.findViewById(R.id.des_open);
				holder.off_open = (TextView) convertView.findViewById(R.id.off_open);
				holder.off_layout = (LinearLayout) convertView.findViewById(R.id.off_layout);
				holder.start_fold = (TextView) convertView.findViewById(R.id.start_fold);
				holder.des_fold = (TextView) convertView.findViewById(R.id.des_fold);
				holder.time_fold = (TextView) convertView.findViewById(R.id.time_fold);
				holder.station_fold = (FixGridLayout) convertView.findViewById(R.id.station_fold);
				holder.off_fold = (TextView) convertView.findViewById(R.id.off_fold);
				dealData(position, type);
				break;
			// Same-station transfer row: shows the first station of the next ride (ride index
			// getPos(position + 1)) with the transfer suffix and that ride's direction.
			case ROUTE_SUBWAY_IN:
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.r22_subway_in, null);
				holder.route_text = (CustomTextView) convertView
						.findViewById(R.id.route_text);
				holder.route_des = (TextView) convertView.findViewById(R.id.route_des);
				
				ImageView arrowImageView = (ImageView) convertView.findViewById(R.id.img_view);
				arrowImageView.setImageDrawable(HFModesManager.getDrawable(14490));
				
				// For position 2 this reads ride 1, the ride that follows this row.
				TransferSegment mTransferSegment = mRoadLst.get(getPos(position+1));	
				
				List<BusStation> mListStation = mTransferSegment.passStations;
				if (mListStation != null && mListStation.size() > 0
						&& mListStation.get(0) != null) {
					String mStartName = mListStation.get(0).name;
					dealContent(2, mStartName, holder.route_text);
					
				}
				holder.route_des.setText("开往"+mTransferSegment.direction);
				
				break;
			// Walk row: walk index is position / 2, so position 4 reads walk 2.
			case ROUTE_WALK:
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.r22_listview_headview, null);
				convertView.setBackgroundColor(CldModeR22.this.getContext().getResources().getColor(R.color.white));
				WalkSegment mCldWalkSegment = mWalkLst.get(getPos(position));
				int dis = (int) (mCldWalkSegment.distance);
				// A zero distance hides the text block, leaving only the connector graphics.
				if (dis == 0) {
					convertView.findViewById(R.id.route_layout).setVisibility(View.GONE);
				}else{
					convertView.findViewById(R.id.route_layout).setVisibility(View.VISIBLE);
				}
				
				holder.img_view = (ImageView) convertView.findViewById(R.id.img_view);
				holder.img_view_smaller = (ImageView) convertView.findViewById(R.id.img_view_smaller);
				holder.route_text = (CustomTextView) convertView.findViewById(R.id.route_text);
				holder.route_text.setText("步行" + CldDataFromat.formateDis(dis));
				holder.route_text.setTextColor(Color.parseColor("#434343"));
				holder.route_text.setTextSize(30);
				holder.img_view.setVisibility(View.GONE);
				holder.img_view_smaller.setVisibility(View.VISIBLE);
				holder.img_view_smaller.setImageDrawable(mContext.getResources().getDrawable(R.drawable.route_walk));
				break;

			}
			
			return convertView;
		
		}
		
		/**
		 * Fills a ride row for ride getPos(position); nothing is set when the ride has no pass
		 * stations or its first station is null.
		 */
		public void dealData(int position, int type){
			
			final TransferSegment mCldChangeSegment = mRoadLst.get(getPos(position));	
			List<BusStation> mListStation = mCldChangeSegment.passStations;

				if (mListStation != null && mListStation.size() > 0
						&& mListStation.get(0) != null) {
					
					// Segment type 2 is shown with one icon and every other type with another;
					// getType uses the same type 2 test to tell subway rows from bus rows.
					if(mCldChangeSegment.type == 2){
						holder.img_view0.setImageDrawable(HFModesManager.getDrawable(45491));
					}else{
						holder.img_view0.setImageDrawable(HFModesManager.getDrawable(45501));
					}
					
					List<OptionPath> mList = mCldChangeSegment.optionPaths;
					// The alternative-lines link appears only when the segment offers at least two
					// option paths.
					if (mList != null && mList.size()>=2) {
						holder.subway_other.setVisibility(View.VISIBLE);
						// The view id stores position + 1 so the click handler can recover this
						// row's position as v.getId() - 1.
						holder.subway_other.setId(position+1);
						holder.subway_other.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								// Publishes the chosen segment through CldUiRouteUtil before
								// opening CldModeF5.
								TransferSegment mCldChangeSegment= mRoadLst.get(getPos(v.getId()-1));
								CldUiRouteUtil.setmCldChangeSegment(mCldChangeSegment);
								HFModesManager.addMode(CldModeF5.class);
							}
						});
					}else{
						holder.subway_other.setVisibility(View.GONE);
					}
					
					 holder.subway_name.setText(CldBusRouteUtil.getFormatPathName(mCldChangeSegment.pathName));
					 // Stops counted exclude the boarding station: 6 pass stations show as "5站".
					 int mStationNum = mCldChangeSegment.passStations.size() -1;
					 holder.station_num.setText(mStationNum+"站");
					 
					 holder.img_layout.setId(position+1);
					 holder.img_layout.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							// Toggles the ride's expand flag and redraws, which makes getView
							// rebuild this row in the other state.
							if (mSelectList.get(getPos(v.getId()-1)).isSelected()) {
								mSelectList.get(getPos(v.getId()-1)).setSelected(false);
							}else{
								mSelectList.get(getPos(v.getId()-1)).setSelected(true);
							}
							notifyDataSetChanged();
						}
					});
					 
					 holder.item_layout.setId(position+1);
					 holder.item_layout.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							Intent map_intent = new Intent();
							map_intent.setClass(getContext(),
									CldModeA31.class);
							// Sends position + 1, the same index the ListView item click reports
							// for this row.
							map_intent.putExtra("clickIndex", v.getId());
							HFModesManager.createMode(map_intent);
						}
					});
				
					// Expanded state: lists the stations between boarding and alighting, shows
					// start, direction and stop labels by row kind, and the time of the matching
					// option path.
					if (mSelectList.get(getPos(position)).isSelected()) {
							holder.open_layout.setVisibility(View.GONE);
							holder.off_layout.setVisibility(View.VISIBLE);
							holder.station_fold.removeAllViews();
							
							// 17 dp converted to pixels and rounded; at density 2.0 this gives
							// (int)(34 + 0.5) = 34.
							int marginTop = (int)(CldModeR22.this.getContext().getResources().getDisplayMetrics().density*17+0.5f);
							((RelativeLayout.LayoutParams) holder.show_station_layout.getLayoutParams()).setMargins(0, marginTop, 0, 0);
							
							// Skips the first and last station, so a ride with 5 stations lists
							// stations 1 to 3 only.
							for (int i = 1; i < mListStation.size()-1; i++) {
								TextView mStationText = new TextView(mContext);
								mStationText.setText(mListStation.get(i).name);
								mStationText.setTextSize(11);
								mStationText.setTextColor(Color.parseColor("#434343"));
								holder.station_fold.addView(mStationText);
							}	
							holder.arrow_img.setImageDrawable(CldModeR22.this.getContext().getResources().getDrawable(R.drawable.check_up));
							switch (type) {
							// ROUTE_NONE and ROUTE_WALK are never passed here, since getView calls
							// dealData only for ride types.
							case ROUTE_NONE:
								break;
							case ROUTE_WALK:
									break;
							case ROUTE_BUS:
							case ROUTE_SUBWAY:
								holder.start_fold.setVisibility(View.VISIBLE);
								holder.des_fold.setVisibility(View.VISIBLE);
								holder.des_fold.setText("开往"+mCldChangeSegment.direction);
								dealContent(0, mListStation.get(0).name, holder.start_fold);
								if (isShowOffName(position)) {
									holder.off_fold.setVisibility(View.VISIBLE);
									dealContent(1, mListStation.get(mListStation.size()-1).name, holder.off_fold);
								}else{
									holder.off_fold.setVisibility(View.GONE);
								}
								break;
							// A change row omits boarding and direction, because the same-station
							// transfer row above it already shows them.
							case ROUTE_SUBWAY_CHANGE:
								holder.start_fold.setVisibility(View.GONE);
								holder.des_fold.setVisibility(View.GONE);
								dealContent(1, mListStation.get(mListStation.size()-1).name, holder.off_fold);
								
								break;
							}
							
							  // Falls back to an empty OptionPath when no option has pathId equal
							  // to the segment's pathLineId.
							  OptionPath mOption = new OptionPath();	
							 for (int i = 0; mList != null && i < mList.size(); i++) {
								 OptionPath mOptionPath = mList.get(i);
								if (mCldChangeSegment.pathLineId == mOptionPath.pathId) {
									mOption = mOptionPath;
									break;
								}
							}
							holder.time_fold.setText(CldUiRouteUtil.getBusTime(mOption));
							
					}else {
							// Collapsed state: same labels as the expanded state, without the
							// station list or time, and with a zero top margin.
							holder.open_layout.setVisibility(View.VISIBLE);
							holder.off_layout.setVisibility(View.GONE);
							((RelativeLayout.LayoutParams) holder.show_station_layout.getLayoutParams()).setMargins(0, 0, 0, 0);
							holder.arrow_img.setImageDrawable(CldModeR22.this.getContext().getResources().getDrawable(R.drawable.check_detail));
							
							switch (type) {
							case ROUTE_WALK:
							case ROUTE_NONE:
								break;
							case ROUTE_BUS:
							case ROUTE_SUBWAY:
								dealContent(0, mListStation.get(0).name, holder.start_open);
								holder.des_open.setVisibility(View.VISIBLE);
								holder.start_open.setVisibility(View.VISIBLE);
								holder.des_open.setText("开往"+mCldChangeSegment.direction);
								if (isShowOffName(position)) {
									holder.off_open.setVisibility(View.VISIBLE);
									dealContent(1, mListStation.get(mListStation.size()-1).name, holder.off_open);
								}else{
									holder.off_open.setVisibility(View.GONE);
								}
								break;
							case ROUTE_SUBWAY_CHANGE:
								holder.start_open.setVisibility(View.GONE);
								holder.des_open.setVisibility(View.GONE);
								holder.off_open.setVisibility(View.VISIBLE);
								dealContent(1, mListStation.get(mListStation.size()-1).name, holder.off_open);
								
								break;
							}
					}
				
			}							
		}
		
		/**
		 * Decides whether to show the alighting stop for the ride at position: hidden only when
		 * the next ride (position + 2) boards at the same station where this one ends.
		 */
		private boolean isShowOffName(int position){
			boolean isShow = true;
			// With no row at position + 2 the ride is the last one, so its alighting stop is
			// always shown.
			if(getType(position+2) == ROUTE_NONE){
				isShow = true;
			}else{
				String mCureentLastName = "";//当前路线的终点名称
				String mNexName = "";
				// The current last name is read only when position is a ride row; otherwise it
				// stays empty.
				if (getType(position) != ROUTE_NONE && getType(position) !=ROUTE_WALK) {
					TransferSegment mCldChangeSegment= mRoadLst.get(getPos(position));
					List<BusStation> mListStation = mCldChangeSegment.passStations;
					mCureentLastName = mListStation.get(mListStation.size()-1).name;
				}
				
				// The next name is taken from the first station of ride getPos(position + 2); for
				// position 1 that is ride 1.
				if(getType(position+2) != ROUTE_WALK){
					TransferSegment mCldChangeSegment= mRoadLst.get(getPos(position+2));
					List<BusStation> mListStation = mCldChangeSegment.passStations;
					mNexName = mListStation.get(0).name;
				}
				
				// An empty next name counts as different, so the stop is shown.
				isShow = CldRouteUtil.isEmpty(mNexName)||(!mNexName.equals(mCureentLastName));
			}
			return isShow;
			
		}

		/**
		 * Classifies a position by its parity, segment type and the neighbouring rides;
		 * isShowOffName calls this for the row two ahead.
		 */
		private int getType(int position){
			int mType = ROUTE_NONE;
			if (mRoadLst != null) {
				int mRSize = mRoadLst.size();
				int mWSize = mWalkLst.size();
				int mCount = mRSize + mWSize;
				
				if (position >= 0 && position < mCount) {
					// Even positions are walks; one between two rides becomes ROUTE_SUBWAY_IN when
					// isShowOffName(position - 1) is false, meaning the earlier ride ends where
					// the next starts. Position 0 always stays a walk.
					if (position % 2 == 0) {
						int index = getPos(position +1);
						mType = ROUTE_WALK;
						// index < mRSize ensures a ride follows; for the last even position index
						// equals the ride count and the row stays a walk.
						if(position != 0 && index < mRSize){
							if(!isShowOffName(position-1)){
								mType = ROUTE_SUBWAY_IN;
							}else{
								mType = ROUTE_WALK;
							}
						}
					}else {
						TransferSegment mCldChangeSegment = mRoadLst.get(getPos(position));
						int mCureentType = mCldChangeSegment.type;
						if (mCureentType == 2) {
							// position > 2 means the row is not the first ride; position - 2 is
							// the previous ride, so two consecutive type 2 rides make the later
							// one a change row.
							if(position > 2 && mRoadLst.get(getPos(position - 2)).type == 2){
								mType = ROUTE_SUBWAY_CHANGE;
							}else{
								mType = ROUTE_SUBWAY;
							}
						}else {
							// Non-subway rides become change rows only when the previous ride's
							// type is 1.
							if(position > 2 && mRoadLst.get(getPos(position - 2)).type == 1){
								mType = ROUTE_SUBWAY_CHANGE;
							}else {
								mType = ROUTE_BUS;
							}
						}
					}
				}
			}

			return mType;
		}
		/**
		 * Appends " 上车" (type 0), " 下车" (type 1) or " 换乘" (type 2) and styles only the original
		 * name; for "A站" the span is 0 to 2, leaving the suffix plain.
		 */
		private void dealContent(int type, String content, TextView mTextView) {
			int length = content.length();
			if (type == 0) {
			    content += " 上车";
			} else if (type == 1) {
			    content += " 下车";
			} else if (type == 2) {
				content += " 换乘";
			}
			SpannableStringBuilder ssb = new SpannableStringBuilder(
			    content);
			ssb.setSpan(
			        new ForegroundColorSpan(Color.parseColor("#434343")), 0,
			        length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.setSpan(new AbsoluteSizeSpan(CldModeUtils.getScaleTextSize(30)), 0,
			        length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTextView.setText(ssb);
		}
		
		/**
		 * Maps a row position to its segment index by integer halving; walk 2k and ride 2k + 1
		 * both map to k, and 0 or negatives map to 0.
		 */
		public int getPos(int position){
			int pos = 0;
			if (position > 0) {
				pos = position/2;
			}
			return pos;
		}
		
		

		/**
		 * View references for one row; only the fields that row's layout contains are set.
		 */
		public final class ViewHolder {
			// 通用
			public ImageView arrow_img;//上下箭头
			public ImageView img_view;
			public ImageView img_view_smaller;
			public RelativeLayout img_layout;//上下箭头
			public CustomTextView route_text;
			public RelativeLayout item_layout;
			public TextView route_des;//开往谁谁站；交通换乘；所需功能
			public ImageView img_view0;//地铁或公交的小图标
			public CustomTextView subway_other;//地铁其他路线
			public TextView subway_name;//地铁名称
			public TextView station_num;//站数
			public LinearLayout show_station_layout;
			//展开
			public LinearLayout open_layout;
			public TextView start_open;//上车
			public TextView des_open;//方向
			public TextView off_open;//下车
			//折叠
			public LinearLayout off_layout;
			public TextView start_fold;
			public TextView des_fold;
			public TextView time_fold;
			public FixGridLayout station_fold;
			public TextView off_fold;
			

		}


	}
	/**
	 * Handles the bound widgets: back, clear-and-return, share, favorite toggle and route error
	 * feedback.
	 */
	protected  class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		
		@Override
		public void onClick(HFBaseWidget widget) {

			switch (widget.getId()) {
			case WIDGET_ID_BTN_LEFT: 
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_RIGHT: 
				CldRouteUtil.clearAllAndReturn();
				break;
			case WIDGET_ID_BTN_SHARE:
				CldShareUtil.createRouteShare(2);
				break;
			case WIDGET_ID_BTN_COLLECTION:
					String routename =  CldBusRouteUtil.getStartName() + "→"+CldBusRouteUtil.getDesName() + "";
					// Stores the current plan mode in the record before toggling the favorite,
					// then refreshes the favorite view from it.
					routeInfo.planMode = CldBusLine.getInstance().getPlanMode();
					CldFavoritesUtil.changeFavoriteRoute(routeInfo);
				CldFavoritesUtil.refreshFavoriteRouteView(routeInfo);
				break;
			case WIDGET_ID_BTN_ERROR:
				// Feedback carries the "start→destination" name along with both endpoint objects.
				String route_name = CldBusRouteUtil.getStartName() + "→"+CldBusRouteUtil.getDesName() + "";
				CldFeedbackUtils.createFeedback_BusNavi(route_name, CldBusRouteUtil.getStart(),
						CldBusRouteUtil.getDes());
				break;
			default:
				break;
			}
		}
	}
	
}
