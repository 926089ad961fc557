/*
 * Shows one hotel's details as a single scrolling expandable list: name and address, rating, price
 * and stay dates, one price row per booking source with the chosen source's room plans under it,
 * nearby group-buy coupons, and shortcuts to nearby categories. Data arrives piece by piece. The
 * detail and the coupons come through HMIOnMessageListener messages, and the source and plan lists
 * come through getHotelRoomInfos callbacks posted to handler. Each arrival rebuilds the list
 * through updateHotelDetail. getListSize and getGroupIndexMap read the same shared state to turn a
 * flat row index into a row kind and an item index, which the adapter dispatches to the set...Lay
 * binders.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFBaseWidget.HFOnWidgetClickInterface;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFDynamicDrawable;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFExpandableListWidget.HFExpandableAdapterWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFViewPagerWidget;
import cnv.hf.widgets.HFViewPagerWidget.HFViewPagerAdapterWidget;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldProgress.CldProgressListener;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.route.CldDriveRouteUtil;
import com.belbetra.cm.util.search.CldHotelDetailUtil;
import com.belbetra.cm.util.search.CldSearchResultUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.favorites.FavoriteManager;
import com.belbetra.mapapi.favorites.FavoritePoiInfo;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.net.CldHttpClient;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.bd.CldKBDevelopAPI;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetRatePlan;
import com.belbetra.ols.module.bd.CldKBDevelopAPI.IGetRateSourceList;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldDataSource;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldNearBean;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldNearCoupon;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.HotelRoom;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives nearby-search results as a CldOnPoiSearchResultListener. It registers with
 * CldPoiNearSearch in initControls and again in onReEnter, so results still reach this page after
 * another page has taken the listener.
 */
public class CldModeP4 extends BaseHFModeFragment implements
        CldOnPoiSearchResultListener {

    /**
     * Widget ids given to clickable widgets, either by bindControl, by initLayControl or by setId.
     * HMIOnCtrlClickListener switches on target.getId() against these constants, so every value
     * must stay distinct or the switch will not compile.
     */
    private final int                    WIDGET_ID_BTN_LEFT           = 1;
    private final int                    WIGET_ID_BTN_RIGHT           = 2;
    private final int                    WIDGET_ID_BTN_CATEGORY_0     = 3;
    private final int                    WIDGET_ID_BTN_CATEGORY_1     = 4;
    private final int                    WIDGET_ID_BTN_CATEGORY_2     = 5;
    private final int                    WIDGET_ID_BTN_CATEGORY_3     = 6;
    private final int                    WIDGET_ID_BTN_CATEGORY_MORE  = 7;
    private final int                    WIDGET_ID_BTN_GOHERE         = 8;                                                             //去这里
    private final int                    WIDGET_ID_BTN_SHARE          = 9;                                                             // 分享
    private final int                    WIDGET_ID_BTN_COLLECTION     = 10;                                                            // 收藏
    private final int                    WIDGET_ID_BTN_CALEND_IN      = 11;                                                            //日历-入住日期
    private final int                    WIDGET_ID_BTN_CALEND_OUT     = 12;                                                            //日历-离店日期
    private final int                    WIDGET_ID_BTN_HOTEL_CALL     = 13;                                                            //电话
    private final int                    WIDGET_ID_BTN_HOTEL_GROUPPIC = 14;                                                            //酒店群图
    private final int                    WIDGET_ID_BTN_ERROR          = 15;                                                            //信息纠错
    private final int                    WIDGET_ID_BTN_NEW            = 16;                                                            //新增信息
    private final int                    WIDGET_ID_BTN_NAVI           = 17;
    private final int                    WIDGET_ID_BTN_MAP            = 18;
    private final int                    WIDGET_ID_BTN_AN1            = 19;
    private String                       TAG                          = "CldModeP4---";
    /**
     * Plans of the source at cur_source_pos. An empty list means that source's plan rows are
     * collapsed. getListSize counts each plan as one row, and getGroupIndexMap places them
     * directly after their source's row.
     */
    private List<HotelRoom>              rooms                        = new ArrayList<HotelRoom>();                                    //房型-套餐组
    /**
     * Booking sources in the order the rate-source callback returned them. cur_source_pos indexes
     * this unsorted list, and the handler sorts only a copy.
     */
    private List<CldDataSource>           sources                      = new ArrayList<CldDataSource>();                                 //数据源组
    /**
     * Copies of plan lists keyed by the first plan's getFromName(), stored by the handler.
     * getRoomsFromCache looks them up by the source's getSrcName(), and clearRoomsCache empties
     * them when the stay dates change.
     */
    private Map<String, List<HotelRoom>> cacheRooms                   = new HashMap<String, List<HotelRoom>>();                        //缓存房型-套餐组
    /**
     * Time in milliseconds at which each cacheRooms entry was stored, under the same key.
     * getRoomsFromCache passes it to CldHotelDetailUtil.isCacheOutTime to decide between reusing
     * the entry and requesting again.
     */
    private Map<String, Long>            cacheTimes                   = new HashMap<String, Long>();                                   //缓存数据源请求的时间
    /**
     * The two fixed rows that follow the source and plan rows: the group-buy title row and the
     * final nearby-category row.
     */
    private final int                    LIST_COUNT_END               = 2;                                                             //int LIST_COUNT_END后面部分的list数
    /**
     * Fixed rows before the sources. It is 4 normally (location, an unfilled row, info, an
     * unfilled row) and drops to 1 in inItNoDetail, where only the location row remains.
     */
    private int                          LIST_COUNT_HEAD              = 4;                                                             //int LIST_COUNT_HEAD头部分的list数
    /**
     * Computed once from the initial values. Any code that changes LIST_COUNT_HEAD must recompute
     * it, as inItNoDetail does, or getListSize keeps counting the old head rows.
     */
    private int                          LIST_COUNT                   = LIST_COUNT_HEAD + LIST_COUNT_END;                              //此页面Expandlist固定部分的item数
    private static final long            ONE_DAY                      = 86400000L;
    /**
     * Both values are static, so they are computed once when the class loads and not for each
     * page. setHotelInfoLay uses them only when selectedIn or selectedOut is null, and
     * initCalendar normally fills those dates from the current time.
     */
    private static final long            TODAY                        = System.currentTimeMillis();                                    //当前时间
    private static final long            TOMORROR                     = System.currentTimeMillis() + ONE_DAY;                          //第二天日期
    private String                       seatchKey                    = "";                                                            //搜索关键字
    private String                       poiId                        = "";                                                            //酒店id
    public static final int              CALENDAR_TYPE_IN             = 100;                                                           //酒店详情页：入住日期
    public static final int              CALENDAR_TYPE_OUT            = 102;                                                           //酒店详情页：离店日期
    /**
     * Check-in and check-out dates as strings from CldHotelDetailUtil.getDate. onActivityResult
     * replaces them with the calendar page's "selecteddate" extra, and every source and plan
     * request passes them on.
     */
    private String                       selectedIn;                                                                                   //入住日期
    private String                       selectedOut;                                                                                  //离店日期
    private CldNearBean                   mPoiDetail;
    private List<CldNearCoupon>           nearCouponlist               = new ArrayList<CldNearCoupon>();
    /**
     * Toggled by the btnAn1 row. When it is false and there are two or more coupons, the list
     * shows only the first coupon plus the expand row. When it is true, all coupons are listed
     * before that row.
     */
    private boolean                      isGroupExpanded              = false;
    /**
     * Set to true when a calendar page is started. Afterwards the next click on back, home, route,
     * call, photo, navigate or map only resets it to false and performs no action.
     */
    private boolean                      isvislble                    = false;
    private boolean                      isFromMap                    = false;
    protected boolean                    setLayoutWidthHeight;
    /**
     * Routing point taken from the intent. When both values are non-zero, they replace the
     * detail's coordinates for the route and navigation buttons. A zero in either value falls back
     * to mPoiDetail's own x and y.
     */
    private double   naviPoix = 0, naviPoiy = 0;                            // 实际导航点坐标
    /**
     * Point from the intent's poiX and poiY extras. setHotelLocLay uses it only to build the
     * distance text.
     */
    private double   poix=0, poiY = 0;                            // 用来设置定位图标所在xy
    /**
     * Passed to the calendar page as "calendarTag": 0 for check-in, 1 for check-out.
     */
    private int                          calendarTag                  = -1;
    private String                       mMinPrice                    = "0";


    private HMIOnCtrlClickListener       mOnclicklistener;
    private HFViewPagerWidget             PageControl;
    private HFImageListWidget              imgCollection;
    private HFImageWidget                  imgFrosting,btnGroupPhoto;
    private HFButtonWidget                 btnCollection,lblDetails_Page_Datein, lblDetails_Page_Dateout;
    private PagerAdapter                 pagerAdapter;
    private HFLabelWidget                  lblName, lblArea, lblK, lblDetails_Page_Since,
                                         lblDetails_Page_Score, lblDetails_Page_noScore,
                                         lblDetails_Page_Type, lblDetails_Page_Yuan,
                                         lblDetails_Page_ImageCount, lblDetails_Page_ImageCount_1;
    private HFExpandableListWidget         mDetaillistview;
    private HFLayerWidget                  layImg, mLayerToolBar;
    private Intent intent;
    /**
     * The location row is bound again on every list refresh. This flag lets the long-name
     * relayout, which moves the label 10 up, run only once instead of moving it again on each
     * bind.
     */
    private boolean                      ischangepading = true;

    @Override
    protected String getModeName() {
        return "P4.lay";
    }

    /**
     * The calendar dates are set first because the requests made later read them. initControls
     * must run before initDatas, because initDatas binds the error and new-info buttons with
     * mOnclicklistener, which initControls creates.
     */
    protected boolean onInit() {
        initCalendar();
        initControls();
        initDatas();

        return super.onInit();
    }

    /**
     * Sets check-in to today and check-out to one ONE_DAY (86,400,000 ms) later, both formatted by
     * CldHotelDetailUtil.getDate from the same reading of the clock.
     */
    public void initCalendar() {
        long now = System.currentTimeMillis();
        selectedIn = CldHotelDetailUtil.getDate(now);
        selectedOut = CldHotelDetailUtil.getDate(now + ONE_DAY);
    }

    /**
     * Reads the hotel id and the display flags from the launching intent, picks which feedback
     * button to show, and asks CldHotelDetailUtil for the hotel detail. HMIOnMessageListener
     * handles the outcome through the detail success and failed messages.
     */
    private void initDatas() {
        intent = getIntent();
        if(intent!=null){
            poiId = getIntent().getStringExtra("poiId") ;
            ishasGroups = getIntent().getBooleanExtra("hasGroups", false);
            isFromMap = getIntent().getBooleanExtra("isFrom", false);
            naviPoix = getIntent().getDoubleExtra("naviPoix", 0);
            naviPoiy = getIntent().getDoubleExtra("naviPoiy",0);
            poix = getIntent().getDoubleExtra("poiX", 0);
            poiY = getIntent().getDoubleExtra("poiY",0);
            CldPoiInfo infos = (CldPoiInfo) getIntent().getExtras().get("poiInfo");

        }
        // A poiId of "-1" and any other id pass opposite flags to initControl for btnAnError and
        // btnNew, so this check decides which of the two feedback actions the page offers.
        if( !TextUtils.isEmpty(poiId) && poiId.equals("-1")){
            CldModeUtils.initControl( WIDGET_ID_BTN_ERROR, this , "btnAnError" , mOnclicklistener, false ,true);
            CldModeUtils.initControl( WIDGET_ID_BTN_NEW, this , "btnNew", mOnclicklistener,true,true);

        }else{
            CldModeUtils.initControl( WIDGET_ID_BTN_ERROR, this , "btnAnError" , mOnclicklistener, true ,true);
            CldModeUtils.initControl( WIDGET_ID_BTN_NEW, this ,"btnNew",mOnclicklistener,false,true);
        }
        // With an empty poiId, no detail request is made, so neither detail message follows and
        // the list keeps its initial content.
        if(!TextUtils.isEmpty(poiId))
            CldHotelDetailUtil.getHotelDetail(poiId);
    }


    @SuppressWarnings("deprecation")
    protected boolean initControls() {
        sysEnv = CldNvBaseEnv.getHpSysEnv();
        mOnclicklistener = new HMIOnCtrlClickListener();
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mOnclicklistener);
        bindControl(WIGET_ID_BTN_RIGHT, "btnRight", mOnclicklistener);
        bindControl(WIDGET_ID_BTN_SHARE, "btnShare", mOnclicklistener);
        bindControl(WIDGET_ID_BTN_COLLECTION, "btnCollection",mOnclicklistener);
        btnCollection = getButton( WIDGET_ID_BTN_COLLECTION);
        layImg = getLayer("layImg");
        mLayerToolBar = getLayer("layToolbar");
        PageControl = (HFViewPagerWidget) layImg.findWidgetByName("PageControl");
        imgFrosting = (HFImageWidget) layImg.findWidgetByName("imgFrosting");
        imgCollection = (HFImageListWidget)findWidgetByName("imgCollection");
        mDetaillistview = (HFExpandableListWidget) findWidgetByName("lstDetail");
        lblDetails_Page_ImageCount = (HFLabelWidget) layImg.findWidgetByName("lblNum");
        lblDetails_Page_ImageCount_1 = (HFLabelWidget) layImg.findWidgetByName("lblNum1");
        layImg.setVisible(false);
        pagerAdapter = new PagerAdapter();
        PageControl.setAdapter(pagerAdapter);
        PageControl.notifyDataChanged();
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
        setOnMessageListener(new HMIOnMessageListener());

        // Tapping the frosted backdrop behind the photo pager closes the viewer.
        imgFrosting.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
            @Override
            public void onClick(HFBaseWidget target) {
                layImg.setVisible(false);
            }

        });
        // Posted so that it runs after layout, when the toolbar bound has a height. The list's
        // bottom padding then equals the toolbar height, so the last rows can scroll clear of the
        // toolbar.
        mDetaillistview.getObject().post(new Runnable() {
            @Override
            public void run() {
                mDetaillistview.getObject().setPadding(0, 0, 0, mLayerToolBar.getBound().getHeight());
            }
        });

        return true;
    }



    /**
     * Rebuilds the detail list from the current rooms, sources, coupons and expansion state. It
     * then refreshes the photo pager and checks in the background whether the hotel is already a
     * favourite, to set the collect button. Every data callback and toggle ends here, so any
     * change to the shared lists shows up only after this runs.
     */
    public void updateHotelDetail(boolean isUpdateAllData) {

        if (mDetaillistview != null) {
            int  mLen = getListSize();
            // Gives the list widget the row kind of every row, computed by the same
            // getGroupIndexMap that getGroupData later uses. The two must agree or a row is bound
            // with the wrong layout.
            int[] groupIndexsMapping = new int[mLen];
            for(int index = 0; index < mLen ; index++){
                int[] indexs = getGroupIndexMap(index);
                CldLog.i(TAG,"==updateHotelDetail==" +groupIndexsMapping[index]+"==indexs[0]=="+indexs[0]+"==mLen=="+mLen);
                groupIndexsMapping[index] = indexs[0];
            }
            mDetaillistview.setGroupIndexsMapping(groupIndexsMapping);
            // A new adapter is created on every refresh so that it carries the current
            // isUpdateAllData value.
            mDetaillistview.setAdapter(new HFDetaillistAdapter(isUpdateAllData));
            mDetaillistview.notifyDataChanged();
        }

        // The pager is refreshed only when the detail has at least one image URL.
        if (mPoiDetail != null&& mPoiDetail.getDetailsImages() != null &&  mPoiDetail.getDetailsImages().length > 0) {
            PageControl.notifyDataChanged();
        }

        String name = mPoiDetail == null ?  "":mPoiDetail.getName();
        // Coordinates are cast to int. LatLng takes y first, so the favourite entry stores y as
        // the first value and x as the second.
        int x = mPoiDetail == null ? 0 : (int) mPoiDetail.getX(), y = mPoiDetail == null ? 0 : (int) mPoiDetail.getY();
        FavoritePoiInfo poiInfo = new FavoritePoiInfo();
        poiInfo.displayName = name;
        poiInfo.name = name;
        poiInfo.location = new LatLng(y, x);
        poiInfo.address = mPoiDetail.getAddr();

        // FavoriteManager.isExist runs in doInBackground, off the UI thread. onPostExecute then
        // runs on the UI thread to swap the collect icon, text colour and label for "collected" or
        // "not collected".
        @SuppressWarnings("unchecked")
        AsyncTask<FavoritePoiInfo, Integer, Boolean> task = new AsyncTask<FavoritePoiInfo, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(FavoritePoiInfo... params) {
                if (params == null || params.length < 1) {
                    return false;
                }
                return FavoriteManager.getInstance().isExist(params[0]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                HFDynamicDrawable collect_true = new HFDynamicDrawable(imgCollection, 43070, false, null);
                HFDynamicDrawable collect_false = new HFDynamicDrawable(imgCollection, 43060, false, null);
                if (result) {
                    imgCollection.resetStateListDrawable(collect_true, collect_true, collect_true, collect_true);
                    ((Button) btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.waiting_status_text_color));
                    btnCollection.setText("已收藏");
                } else {

                    imgCollection.resetStateListDrawable(collect_false, collect_false, collect_false, collect_false);
                    ((Button) btnCollection.getObject()).setTextColor(getContext().getResources().getColor(R.color.black));
                    btnCollection.setText("收藏");
                }
            }
        };
        task.execute(poiInfo);

    }



    @Override
    protected boolean onReEnter() {
        CldPoiNearSearch.getInstance().setPoiSearchListner(this);
        return super.onReEnter();
    }

    /**
     * Returning false keeps the map layers from showing on this page.
     */
    protected boolean initLayers() {
        return false; /* 不显示图层 */
    }


    /**
     * Binds the detail list. Every row is a group with no children, and getGroupData turns a group
     * index into a row kind through getGroupIndexMap.
     */
    private class HFDetaillistAdapter implements HFExpandableAdapterWidget {

        /**
         * Passed through to setHotelInfoLay. It is true after the detail or coupons arrive and
         * false after source, plan or toggle updates.
         */
        private boolean mIsUpdata = true;

        public HFDetaillistAdapter(boolean isUpdata) {
            super();
            mIsUpdata = isUpdata;

        }

        /**
         * Always 0, so no group expands into child rows, and the expand and collapse behaviour is
         * built from extra group rows instead.
         */
        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return null;
        }

        @Override
        public int getGroupCount() {
            CldLog.p(TAG +"getGroupData****"+getListSize());
            return  getListSize();
        }

        /**
         * Reuses the given layer, marks it clickable, and fills it by row kind. Kinds 1 and 3 are
         * left as the layout provides them. Kinds 4, 5 and 7 also use the item index from
         * getGroupIndexMap to pick the source, plan or coupon.
         */
        @Override
        public View getGroupData(int groupIndex, View listItem) {
            //设置listview Item的数据
            HFLayerWidget layer = (HFLayerWidget) listItem;
            layer.setClickable(true);
            int[] indexs =  getGroupIndexMap(groupIndex);
            int index_p = indexs[0];
            int index_c = indexs[1];
            CldLog.p(TAG +"getGroupData---groupIndex---"+groupIndex+"--index_p--"+index_p+"--index_c-"+index_c);

            if(index_p == 0) {
                setHotelLocLay(layer);
            }else if (index_p == 1) {
            } else if (index_p == 2) {
                setHotelInfoLay(layer, mIsUpdata);
            } else if(index_p == 3) {
            } else if(index_p == 4) {
                setHotelSourcesLay(layer, index_c);
            }else if(index_p == 5) {
                setHotelRoomsLay(layer, index_c);
            }else if(index_p == 6) {
                setPoiGroupsTitle(layer);
            }else if(index_p == 7) {
                setPoiGroups(layer,index_c);
            }else if(index_p == 8) {
                setPoiGroupsMore(layer);
            }else if(index_p == 9) {
                setHotelMoreLay(layer);
            }
            return layer;
        }

    }

    /**
     * Maps a flat row index to {row kind, item index}. Example with head 4, three sources, two
     * rooms and cur_source_pos 1: row 4 is source 0, row 5 is source 1, rows 6 and 7 are rooms 0
     * and 1, and row 8 is source 2 (8 minus 4 minus 2). Row 9 is then the group-buy title, row
     * tuan_line_pos.
     */
    private int[] getGroupIndexMap(int index){
        int rLen = rooms.size();
        int sLen = sources.size();
        int mLen =  getListSize();
        int tuan_line_pos = LIST_COUNT_HEAD + rLen + sLen;
        int[] indexs = new int[2];
        int index_p = 0;
        int index_c = 0;

        if(index < LIST_COUNT_HEAD ){
            index_p = index;
            index_c = 0;
        }else if (index <tuan_line_pos) {

            // The plan rows occupy the rLen rows right after the selected source's row. Source
            // rows before that point map as index minus head. Source rows after it also subtract
            // rLen, so the plans are skipped.
            if(LIST_COUNT_HEAD+cur_source_pos < index && index <= LIST_COUNT_HEAD+cur_source_pos+rLen){
                index_p = 5;
                index_c = index - (LIST_COUNT_HEAD+cur_source_pos) -1;
            }else {
                index_p = 4;
                if (index <= LIST_COUNT_HEAD+cur_source_pos) {
                    index_c = index - LIST_COUNT_HEAD;
                } else if (LIST_COUNT_HEAD+cur_source_pos + rLen <= index) {
                    index_c = index - (LIST_COUNT_HEAD + rLen);
                }
            }
        } else if (index == tuan_line_pos) {
            index_p = 6;
            index_c = 0;
        } else if (index == mLen-1) {
            index_p = 9;
            index_c = 0;
        } else if (index == mLen-2 && nearCouponlist.size() > 1) {
            index_p = 8;
            index_c = 0;
        } else if (index == mLen-2 && nearCouponlist.size() == 1) {
            index_p = 7;
            index_c = 0;
        } else if (index < mLen-2) {
            index_p = 7;
            index_c = index - (tuan_line_pos+1);
        }
        indexs[0] = index_p;
        indexs[1] = index_c;
        return indexs;
    }

    /**
     * Total number of rows: rooms, plus sources, plus coupon rows, plus the fixed head and tail
     * rows. Coupon rows are 0 for no coupons and 1 for one coupon. For more coupons they are 2
     * when collapsed (first coupon and expand row) or the count plus 1 when expanded. Example: two
     * rooms, three sources and three collapsed coupons give 2+3+2+6 = 13.
     */
    private int getListSize(){
        int rLen = rooms.size();
        int sLen = sources.size();
        int groupLen;

        if (nearCouponlist.size() == 0)
            groupLen = 0;
        else if (nearCouponlist.size() <= 1)
            groupLen = 1;
        else if (isGroupExpanded)
            groupLen = nearCouponlist.size()+1;
        else
            groupLen = 2;

        return rLen+sLen+groupLen+LIST_COUNT;
    }

    /**
     * For position -1, returns Collections.min over the rooms' price strings, which orders them by
     * String.compareTo. Any other position returns "0".
     */
    private String getMinPrice(int position){
        String mPrice="0";
        if(position==-1){
            List<String> pricelist=new ArrayList<String>();
            for(int i=0;i<rooms.size();i++){
                HotelRoom hotelRoom=rooms.get(i);
                pricelist.add(hotelRoom.getPrice());
            }
            mPrice=Collections.min(pricelist);
        }
        return mPrice;
    }

    /**
     * Binds the location row: name, address, the route, map, navigate and call buttons, and the
     * distance and K-code line. Its field lookups (lblName, lblArea, lblK) are refreshed on every
     * bind, because the list may hand in a recycled layer.
     */
    private void setHotelLocLay(HFLayerWidget layer) {
        if(layer != null){
            lblName = (HFLabelWidget) layer.findWidgetByName("lblName");
            lblArea = (HFLabelWidget) layer.findWidgetByName("lblPoiName");
            lblK = (HFLabelWidget) layer.findWidgetByName("lblPoiArea");
            HFButtonWidget btnGoHere = (HFButtonWidget)CldModeUtils.findWidgetByName( layer , "btnGoHere" );
            HFButtonWidget btnRoute = (HFButtonWidget)CldModeUtils.findWidgetByName( layer , "btnRoute" );
            HFButtonWidget lblDetails_Page_Call = (HFButtonWidget) CldModeUtils.findWidgetByName( layer,"btnCall") ;
            HFImageListWidget imgRoute = (HFImageListWidget)CldModeUtils.findWidgetByName( layer , "imgRoute" );
            HFImageListWidget imgGoHere = (HFImageListWidget)CldModeUtils.findWidgetByName( layer , "imgGoHere" );
            HFImageListWidget imgCall =  (HFImageListWidget)CldModeUtils.findWidgetByName( layer , "imgCall" );

            CldModeUtils.initLayControl(WIDGET_ID_BTN_GOHERE, layer ,"btnRoute" ,  mOnclicklistener);
            CldModeUtils.initLayControl(WIDGET_ID_BTN_MAP, layer, "btnMap", mOnclicklistener);
            CldModeUtils.initLayControl(WIDGET_ID_BTN_NAVI, layer, "btnGoHere", mOnclicklistener);

            lblDetails_Page_Call.setId(WIDGET_ID_BTN_HOTEL_CALL);
            lblDetails_Page_Call.setOnClickListener(mOnclicklistener);
            if ( mPoiDetail != null && lblName != null && lblArea != null && lblK != null ) {

                // Measures the name at the scaled 34 text size. A name narrower than the label
                // stays on one left-aligned line. A wider name is laid out over several lines
                // once, and the label moves up 10 so the extra line fits.
                int w_name = CldModeUtils.getStringWidth( getContext()  , mPoiDetail.getName() , CldModeUtils.getScaleX( 34 ) , 0 );
                
                if ( w_name < lblName.getBound().getWidth() )
                    ((TextView) lblName.getObject()).setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL );
                else {
                    if(ischangepading){
                        HFBaseWidget [] mwidgets = new HFBaseWidget[ 0 ];
                        CldModeUtils.measureView(layer);
                        HFModesManager.setMultiLines( lblName , mPoiDetail.getName(), mwidgets );
                        HFWidgetBound nameBound =  lblName.getBound();
                        nameBound.setTop( nameBound.getTop() - 10 );
                        lblName.setBound( nameBound );
                        lblName.setTag( true );
                        ischangepading = false;
                    }
                    
                        
                }
                
                
                lblName.setText(  mPoiDetail.getName() );

                lblArea.setText( mPoiDetail.getAddr()  );
                
                // setMultiLines receives the seven widgets laid out around the address, together
                // with the address text, after measureView has sized the layer.
                HFBaseWidget[] widgets = new HFBaseWidget[7];
                widgets[0] = lblK;
                widgets[1] = btnGoHere;
                widgets[2] = btnRoute;
                widgets[3] = lblDetails_Page_Call;
                widgets[4] = imgRoute;
                widgets[5] = imgGoHere;
                widgets[6] = imgCall;
                CldModeUtils.measureView( layer );
                HFModesManager.setMultiLines( lblArea , mPoiDetail.getAddr()  , widgets );
                // Without a phone number, the call button is hidden and not relabelled.
                if ( !TextUtils.isEmpty(mPoiDetail.getTel()) ) {

                    lblDetails_Page_Call.setText( "电话" );


                }else {
                    lblDetails_Page_Call.setVisible(false);
                }

                 // The distance is added only after the first location fix succeeds. It is
                 // measured from poix and poiY, not from the navigation point.
                 String txtKCode = CldHotelDetailUtil.cld2Kcode(mPoiDetail); // 设置k码和距离
                 String distanceStr = "";
                if(!CldNaviCtx.isFirstLocSuccess())
                    distanceStr = "";
                else
                    distanceStr = CldModeUtils.drawingIsCarLogo((long)poix, (long)poiY, false);
                 // A nine-character code is split into groups of three, so "123456789" becomes
                 // "k码：123 456 789". Codes of any other length are shown as they are.
                 if(!TextUtils.isEmpty(txtKCode) && txtKCode.length() == 9 ){
                     txtKCode = "k码：" +  txtKCode.subSequence(0,3)+" "+txtKCode.subSequence(3,6)+ " "+txtKCode.subSequence(6,9)  ;
                 }
                 // When both parts exist, they are joined as distance, three spaces, then the
                 // code. Otherwise only the code is shown, which may be empty.
                 if(!TextUtils.isEmpty(txtKCode) && !TextUtils.isEmpty(distanceStr)){
                     distanceStr += "   " + txtKCode;
                     lblK.setText(distanceStr);
                 }else
                    lblK.setText(txtKCode);

            }
        }

    }

    /**
     * Binds the info row: type, grade, starting price, first photo, and the check-in and check-out
     * buttons. It looks each widget up by name on the given layer and skips any that is missing,
     * except the stay and departure labels.
     */
    private void setHotelInfoLay(HFLayerWidget layer, boolean mIsUpdata) {
        if(layer != null){
            lblDetails_Page_Type = (HFLabelWidget) layer.findWidgetByName("lblAddress");
            lblDetails_Page_Score = (HFLabelWidget) layer.findWidgetByName("lblScore");
            lblDetails_Page_noScore = (HFLabelWidget) layer.findWidgetByName("lblNone");

            if (lblDetails_Page_Type != null && mPoiDetail != null) {
                lblDetails_Page_Type.setText(  mPoiDetail.getType() );
            }

            // A formatted grade of "0" hides the score label and shows the no-score label instead.
            // Any other value is shown with the unit "分".
            String grade = CldHotelDetailUtil.formatGrade(mPoiDetail);
            boolean isShowScore = true;
            if(grade.equals("0")){
            	isShowScore = false;
            }

            if (lblDetails_Page_noScore != null) {
                lblDetails_Page_noScore.setVisible(!isShowScore);
            }

            if (lblDetails_Page_Score != null) {
                lblDetails_Page_Score.setVisible(isShowScore);
                lblDetails_Page_Score.setText(grade+"分");

            }

            lblDetails_Page_Since = (HFLabelWidget) CldModeUtils.findWidgetByName(layer,"lblSince");
            lblDetails_Page_Yuan = (HFLabelWidget) layer.findWidgetByName("lblYuan");

            if(lblDetails_Page_Since!=null){
                lblDetails_Page_Since.setVisible(false);
            }

            if (lblDetails_Page_Yuan != null && lblDetails_Page_Since!=null) {
                if (mPoiDetail != null) {
                    // For a price of "298", the text is "298元起" and a span turns its last two
                    // characters gray. A price of "0" shows "暂无价格" with no span.
                    String str = mPoiDetail.getPrice()+ "元起";

                    if (!"0".equals(mPoiDetail.getPrice())) {
                        SpannableString spanString = new SpannableString(str);
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.GRAY);
                        spanString.setSpan(span, str.length()-2, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        lblDetails_Page_Yuan.setText(spanString);
                    } else {
                        lblDetails_Page_Since.setVisible(false);
                        lblDetails_Page_Yuan.setText("暂无价格");
                    }

                }
            }




            // The photo opens the full-screen pager when tapped. Only the first image URL is
            // loaded here, with load_img as the placeholder and no_icon on failure.
            btnGroupPhoto = (HFImageWidget) layer.findWidgetByName("imgview");

            if (btnGroupPhoto != null && mPoiDetail != null) {
                ((ImageView)btnGroupPhoto.getObject()).setScaleType(ScaleType.FIT_XY);
                if (mPoiDetail.getDetailsImages() != null && mPoiDetail.getDetailsImages().length > 0) {
                    CldHttpClient.loadImageView(mPoiDetail.getDetailsImages()[0], (ImageView)btnGroupPhoto.getObject(),
                            R.drawable.load_img, R.drawable.no_icon);
                }
                btnGroupPhoto.setId(WIDGET_ID_BTN_HOTEL_GROUPPIC);
                btnGroupPhoto.setOnClickListener(mOnclicklistener);

            } else{
                Drawable draw = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.load_img));
                btnGroupPhoto.setImageDrawable(draw);
            }

            HFLabelWidget lblStay = (HFLabelWidget) layer.findWidgetByName("lblStay");
            HFLabelWidget lblDeparture = (HFLabelWidget) layer.findWidgetByName("lblDeparture");
            lblStay.setText("入住时间");
            lblDeparture.setText("退房时间");

            lblDetails_Page_Datein = (HFButtonWidget) layer.findWidgetByName("btnDate1");

            if (lblDetails_Page_Datein != null && mPoiDetail != null) {
                // getBook() 0 disables both date buttons. 1 shows the selected dates and falls
                // back to the static TODAY or TOMORROR when a date is null. Click listeners are
                // attached in either case.
                if (mPoiDetail.getBook() == 0) {// 0不可预订 1可预订
                    lblDetails_Page_Datein.setEnabled(false);
                } else if (mPoiDetail.getBook() == 1) {
                    if (selectedIn == null) {
                        selectedIn = CldHotelDetailUtil.getDate(TODAY);
                        lblDetails_Page_Datein.setText(CldHotelDetailUtil.formatTime(selectedIn ));
                    }else {
                        lblDetails_Page_Datein.setText(CldHotelDetailUtil.formatTime( selectedIn ));
                    }
                }

                lblDetails_Page_Datein.setId(WIDGET_ID_BTN_CALEND_IN);
                lblDetails_Page_Datein.setOnClickListener(mOnclicklistener);

            }

            lblDetails_Page_Dateout = (HFButtonWidget) layer.findWidgetByName("btnDate2");

            if (lblDetails_Page_Dateout != null && mPoiDetail != null) {
                if (mPoiDetail.getBook() == 0) {
                    lblDetails_Page_Dateout.setEnabled(false);
                } else if (mPoiDetail.getBook() == 1) {

                    if (selectedOut == null) {
                        selectedOut = CldHotelDetailUtil.getDate(TOMORROR);
                        lblDetails_Page_Dateout.setText(CldHotelDetailUtil.formatTime(selectedOut ));
                    }else {
                        lblDetails_Page_Dateout.setText(CldHotelDetailUtil.formatTime(selectedOut ));
                    }
                }

                lblDetails_Page_Dateout.setId(WIDGET_ID_BTN_CALEND_OUT);
                lblDetails_Page_Dateout.setOnClickListener(mOnclicklistener);
            }


        }
    }

    /**
     * Index into sources of the source whose plans are held in rooms. It is set to the cheapest
     * source whenever a new source list arrives.
     */
    private int cur_source_pos;

    /**
     * Binds one booking-source row: its price, its source icon, and the marker of whether its
     * plans are shown. Tapping the row changes the selection or collapses and reloads it, then
     * refreshes the list, which moves the plan rows under the tapped source.
     */
    private void setHotelSourcesLay(HFLayerWidget layer, int position) {

        if(layer != null){

            HFImageWidget imgWeb = (HFImageWidget) layer.findWidgetByName("imgWeb");
            HFImageWidget imgAll = (HFImageWidget) layer.findWidgetByName("imgAll");
            HFLabelWidget lblYuan = (HFLabelWidget) layer.findWidgetByName("lblYuan1");
            HFLabelWidget lblSince = (HFLabelWidget) layer.findWidgetByName("lblSince1");
            if(!sources.isEmpty()&&position>=0&&position<sources.size()){
                final CldDataSource hotelSource = sources.get(position);
                CldLog.p( TAG + "setHotelSourcesLay--"+"cur_pos--"+cur_source_pos+"\n"
                        + "sourcep_pos--"+position);
                if (lblYuan != null &&  lblSince!=null && hotelSource != null) {
                    // A price of "0" hides the "元起" suffix and shows "暂无价格". Any other price shows
                    // as "￥" followed by the price.
                    if (!"0".equals(hotelSource.getPrice())) {

                    lblSince.setText("元起");
                    lblSince.setVisible(true);
                        lblYuan.setText("￥"+hotelSource.getPrice());
                    }else{
                        lblSince.setVisible(false);
                        lblYuan.setText("暂无价格");
                    }
                }

                if (imgWeb != null && hotelSource != null) {
                    int resId = CldHotelDetailUtil.getFromIconId(hotelSource.getSrcName());
                        CldLog.p( TAG + "setHotelSourcesLay--"+"srcname--"+hotelSource.getSrcName()+"\n"
                                + "resId--"+resId);
                    CldModeUtils.setWidgetDrawable(imgWeb, resId);
                }
                // The selected source gets drawable 44510 only while its plans are listed. When it
                // is collapsed, and for every other source, the row gets 44500.
                if(position == cur_source_pos){
                    CldModeUtils.setWidgetDrawable(imgAll, 44510);
                    if(rooms.size() == 0 ){
                        CldModeUtils.setWidgetDrawable(imgAll, 44500);
                    }
                }else{
                    CldModeUtils.setWidgetDrawable(imgAll, 44500);
                }
                layer.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final CldDataSource hotelSource = sources.get(position);
                        int srcId = hotelSource.getSrcId();
                        String fromName = hotelSource.getSrcName();
                        // Choosing another source clears the plans and selects it, then fills
                        // rooms from the cache or starts a request. Tapping the selected source
                        // again collapses its plans if shown, or reloads them if not.
                        if(cur_source_pos != position){

                            rooms.clear();
                            cur_source_pos = position;
                            getRoomsFromCache(srcId,fromName);
                        }else{

                            if(rooms.size() > 0 ){
                                rooms.clear();
                            }else{
                                getRoomsFromCache(srcId,fromName);
                            }
                            }
                        CldLog.p( TAG + "setHotelSourcesLay--"+"room.size()--"+rooms.size());

                        // A cache hit fills rooms before this refresh, so the plans appear at
                        // once. A request leaves rooms empty until the plan message arrives and
                        // refreshes the list again.
                        updateHotelDetail(false);
                    }
                });
            }

        }

    }


        
    /**
     * Binds one plan row under the selected source: room type, price, cashback, the divider line,
     * and the booking button.
     */
    private void setHotelRoomsLay(HFLayerWidget layer, int position) {
        if(layer != null){

            HFLabelWidget lblRoom = (HFLabelWidget) layer.findWidgetByName("lblRoom");
            HFLabelWidget lblPrice = (HFLabelWidget) layer.findWidgetByName("lblPrice");
            HFImageWidget widget= (HFImageWidget) layer.findWidgetByName("imgCashBack");
            HFButtonWidget btnBooking = (HFButtonWidget) layer.findWidgetByName("btnBooking");
            HFLabelWidget lblCashBack =  (HFLabelWidget) layer.findWidgetByName("lblCashBack");
            HFImageWidget imgMiddleLine = (HFImageWidget) layer.findWidgetByName("imgMiddleLine");
            HFImageWidget imgBottomLine = (HFImageWidget) layer.findWidgetByName("imgBottomLine");

            if(!rooms.isEmpty() && position>=0 && position<rooms.size()){

                final HotelRoom hotelRoom = rooms.get(position);
                CldLog.p( TAG + "setHotelRoomsLay--" + "roomsize" + rooms.size() );
                CldLog.p(TAG  +"setHotelRoomsLay--"+ position);
                CldLog.p( TAG + "setHotelRoomsLay--" + hotelRoom.getTypeName() );
                if (lblRoom != null) {
                    // Spaces are removed from the type name before CldHotelDetailUtil.formatString
                    // formats it.
                    String  str = hotelRoom.getTypeName().replaceAll(" ", "");
                    lblRoom.setText(CldHotelDetailUtil.formatString(str));
                }
                if (lblPrice != null) {
                    lblPrice.setText("￥"+hotelRoom.getPrice());
                }


                if (lblCashBack != null) {
                    lblCashBack.setText("返现￥"+hotelRoom.getRebate());
                }

                // The last plan shows the bottom divider and the others show the middle divider,
                // which visually closes the block of plans.
                if(imgMiddleLine!=null&&imgBottomLine!=null){
                    if(position==rooms.size()-1){
                        imgBottomLine.setVisible(true);
                        imgMiddleLine.setVisible(false);
                    }else{
                        imgBottomLine.setVisible(false);
                        imgMiddleLine.setVisible(true);
                    }
                }


                if (btnBooking != null) {
                    Button btnBook = (Button) btnBooking.getObject();
                    // Status 1 means bookable: the button shows "预订" and is enabled. Any other
                    // status disables it and shows "订完".
                    if (hotelRoom.getStatus() == 1) {
                        btnBook.setText("预订");
                        btnBook.setEnabled(true);
                        btnBook.setSelected(false);
                    } else {
                        btnBook.setEnabled(false);
                        btnBook.setText("订完");
                    }
                    // Opens the plan's booking URL in the in-app browser, titled as the source
                    // name, "——", then the hotel name. A null or empty URL does nothing, and other
                    // URLs are trimmed first.
                    btnBooking.setOnClickListener(new HFOnWidgetClickInterface() {
                        @Override
                        public void onClick(HFBaseWidget target) {
                            String bookUrl = hotelRoom.getBookUrl();

                            if (bookUrl == null || bookUrl.equals(""))
                                return;
                            String url = bookUrl.trim();
                            CldModeUtils.enterWebBrowse(getContext(), url,  hotelRoom.getFromName() + "——" +  mPoiDetail.getName());


                        }
                    });
                }

            }
        }
    }


    /**
     * Counts non-overlapping occurrences of part by cutting text after each match. For example,
     * "abcab" with "ab" gives 2, and a text without the part gives 0.
     */
    public int ContainStr(String text, String part) {
        if (text.indexOf(part) == -1) {
            return 0;
        } else {
            int counter = 0;
            while (text.indexOf(part) != -1) {
                counter++;
                text = text.substring(text.indexOf(part) + part.length());
            }

            return counter;
        }
    }

    /**
     * Stops the progress indicator first. A zero error code with a non-empty list builds the
     * search-result page, an empty list shows a no-results toast, and any error or null result
     * shows the network-error toast.
     */
    @Override
    public void onGetPoiSearchResult(int errorCode, CldSearchResult result) {
        CldProgress.cancelProgress();
        if (errorCode == 0 && result != null) {
            List<CldPoiInfo> list = result.pois;
            if (list.size() > 0) {
                CldHotelDetailUtil.createSearchResult(getContext(), seatchKey, list);
            } else {
                CldHotelDetailUtil.showToast("没有搜索到结果");
            }
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.common_network_abnormal), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the final row: four category buttons labelled from CldPoiSearchUtil.getNearHotType(2)
     * and a "more" button. Each button sends its id to HMIOnCtrlClickListener, which searches by
     * the button's current text.
     */
    private void setHotelMoreLay(HFLayerWidget layer) {
        if(layer != null){
            List<String> hotTypes = CldPoiSearchUtil.getNearHotType(2);
            HFButtonWidget btn_category0 = (HFButtonWidget)CldModeUtils.initLayControl(
                    WIDGET_ID_BTN_CATEGORY_0, layer , "btnFood" ,  mOnclicklistener);
            HFButtonWidget btn_category1 = (HFButtonWidget)CldModeUtils.initLayControl(
                    WIDGET_ID_BTN_CATEGORY_1, layer , "btnHotel" ,  mOnclicklistener);
            HFButtonWidget btn_category2 = (HFButtonWidget)CldModeUtils.initLayControl(
                    WIDGET_ID_BTN_CATEGORY_2, layer , "btnGas" ,  mOnclicklistener);
            HFButtonWidget btn_category3 = (HFButtonWidget)CldModeUtils.initLayControl(
                    WIDGET_ID_BTN_CATEGORY_3, layer , "btnPark" ,  mOnclicklistener);

            // Entries 0 to 3 of the list are read, and an empty string keeps the button's layout
            // text.
            if (hotTypes != null && hotTypes.size() > 0) {

                if (btn_category0 != null) {
                    if (!"".equals(hotTypes.get(0))) {
                        btn_category0.setText(hotTypes.get(0));
                    }
                }

                if (btn_category1 != null) {
                    if (!"".equals(hotTypes.get(1))) {
                        btn_category1.setText(hotTypes.get(1));
                    }
                }
                if (btn_category2 != null) {
                    if (!"".equals(hotTypes.get(2))) {
                        btn_category2.setText(hotTypes.get(2));
                    }
                }
                if (btn_category3 != null) {
                    if (!"".equals(hotTypes.get(3))) {
                        btn_category3.setText(hotTypes.get(3));

                    }
                }
            }

            //                            搜索更多
            CldModeUtils.initLayControl(WIDGET_ID_BTN_CATEGORY_MORE, layer , "btnMore" ,  mOnclicklistener);
        }
    }

    /**
     * Requests either the booking-source list or one source's plans for the given dates, depending
     * on type. Each callback copies its list into the shared field and posts a success or failure
     * message, so the UI work happens in handler.
     */
    private void getHotelRoomInfos(String uid, String checkindate,
            String checkoutdate, String checkSrcid, CheckType type) {
        // Without a network, only a toast is shown and no message is posted, so the list keeps its
        // current content.
        if (CldModeUtils.isPromptNoNet()) {
            CldHotelDetailUtil.showToast(R.string.common_network_abnormal);
            return;
        }
        if(type.equals(CheckType.GET_RATE_SOURCE)){
        	 CldLog.p(TAG+ "getHotelSourceInfos--"+uid);
             CldKBDevelopAPI.getInstance().getRateSourceList(uid, checkindate, checkoutdate, new IGetRateSourceList() {
                 @Override
                 public void onGetResult(int errCode, List<CldDataSource> list) {
                     // A null source list leaves sources untouched and posts nothing. An empty
                     // list clears sources and posts the failure message.
                     if (list != null && sources != null) {
                         sources.clear();
                         sources.addAll(list);
                         if(sources != null && sources.size()>0){
                             CldLog.p(TAG+"sources--"+sources.size());
                             // removeMessages before each send makes several quick replies
                             // collapse into one pending message of that kind.
                             handler.removeMessages(CldModeUtils.CLDMessageId.MIG_ID_GET_SOURCES_INFO);
                             handler.sendEmptyMessage(CldModeUtils.CLDMessageId.MIG_ID_GET_SOURCES_INFO);
                         }else{
                             handler.removeMessages(CldModeUtils.CLDMessageId.MIS_ID_GET_SOURCES_INFO_FAILED);
                             handler.sendEmptyMessage(CldModeUtils.CLDMessageId.MIS_ID_GET_SOURCES_INFO_FAILED);
                         }
                     }
                                 
                 }
             });
        }

        if(type.equals(CheckType.GET_RATE_PLAN)){
        	CldLog.p(TAG+ "getHotelRoomInfos--"+uid);
            CldKBDevelopAPI.getInstance().getRatePlan(uid, checkindate, checkoutdate,checkSrcid,new IGetRatePlan() {
                @Override
                public void onGetResult(int errCode, List<HotelRoom> list) {
                        // Unlike the source callback, a null plan list also posts the failure
                        // message.
                        if(list != null && rooms !=null){
                            rooms.clear();
                            rooms.addAll(list);
                            if(rooms != null && rooms.size()>0){
                                CldLog.p(TAG+"rooms--"+rooms.size());
                                handler.removeMessages(CldModeUtils.CLDMessageId.MSG_ID_GET_ROOMS_INFO);
                                handler.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_GET_ROOMS_INFO);
                            }else{
                                handler.removeMessages(CldModeUtils.CLDMessageId.MSG_ID_GET_ROOMS_INFO_FAIL);
                                handler.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_GET_ROOMS_INFO_FAIL);
                            }
                        }else {
                            handler.removeMessages(CldModeUtils.CLDMessageId.MSG_ID_GET_ROOMS_INFO_FAIL);
                            handler.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_GET_ROOMS_INFO_FAIL);
                        }
                }
            });
        }
    }
    //显示单条团购信息
    private void setPoiGroups(HFLayerWidget layer,int curpostion) {
        // Binds one coupon row: image, source, name, description and prices. A tap opens the
        // coupon's page in the in-app browser.
        if( layer != null ){
            CldLog.p(TAG+"---curpostion"+curpostion);

            HFImageWidget imgCareland = (HFImageWidget)layer.findWidgetByName("imgCareland");
            HFLabelWidget lblFrom = (HFLabelWidget)layer.findWidgetByName("lblFrom");
            HFLabelWidget lblGroupName = (HFLabelWidget)layer.findWidgetByName("lblGroupName");
            HFLabelWidget lblGroupArea = (HFLabelWidget)layer.findWidgetByName("lblGroupArea");
            HFLabelWidget lblGroupYuan = (HFLabelWidget)layer.findWidgetByName("lblGroupYuan");
            HFLabelWidget lblOriginal = (HFLabelWidget)layer.findWidgetByName("lblOriginal");


            // An index outside the coupon list leaves mCoupon null, and the row is then neither
            // filled nor clickable.
            int tLen = nearCouponlist == null ? 0 : nearCouponlist.size();
            CldNearCoupon mCoupon = null;
            if (curpostion > -1 && curpostion < tLen)
                mCoupon = nearCouponlist.get(curpostion);

            if( mCoupon != null && imgCareland != null && lblFrom != null && lblGroupName != null && lblGroupArea != null && lblGroupYuan != null){
                ((ImageView)imgCareland.getObject()).setScaleType(ScaleType.FIT_XY);

                // Uses the first image URL when the coupon has one.
                if (mCoupon.getWapimg_url() != null && mCoupon.getWapimg_url().length > 0)
                    CldHttpClient.loadImageView(mCoupon.getWapimg_url()[0], (ImageView)imgCareland.getObject(),
                            R.drawable.load_img, R.drawable.no_icon);
                else
                    ((ImageView)imgCareland.getObject()).setImageResource(R.drawable.no_icon);

                lblFrom.setText("来自"+ mCoupon.getSrc());
                // Decimals are cut off, not rounded: "39.9" shows as "39元" and "40" as "40元". An
                // empty price leaves the label unchanged.
                String gruopPrice = mCoupon.getPrice();
                if(!TextUtils.isEmpty(gruopPrice)){
                    if(gruopPrice.indexOf(".") == -1){
                        lblGroupYuan.setText(gruopPrice+"元");
                    }else{
                        lblGroupYuan.setText(gruopPrice.substring(0,gruopPrice.indexOf("."))+"元");
                    }


                }
                lblOriginal.setText("￥"+ mCoupon.getValue());
                // The name comes from the first shop when one is listed and named. With no shops,
                // the coupon title is used instead.
                if(mCoupon.getShops().size() > 0 ){
                    if(mCoupon.getShops().get(0) != null && !TextUtils.isEmpty(mCoupon.getShops().get(0).getName())){
                        lblGroupName.setText(mCoupon.getShops().get(0).getName());
                    }
                }else{
                    if(!TextUtils.isEmpty(mCoupon.getTitle())){
                        lblGroupName.setText(mCoupon.getTitle());
                    }
                }
                ((TextView) lblGroupArea.getObject()).setLines(2);
                ((TextView) lblGroupArea.getObject()).setEllipsize( TruncateAt.END);
                if(!TextUtils.isEmpty(mCoupon.getTitle())){
                    lblGroupArea.setText(mCoupon.getTitle());
                }

            }

            if(mCoupon != null){
                final String wapLoc = mCoupon.getWapLoc();
                final String src = mCoupon.getSrc();
                layer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                                CldModeUtils.enterCldModeWebBrowse(getContext(), wapLoc, src);
                    }
                });
            }
        }
    }

    /**
     * Binds the group-buy title row with the coupon count, such as "团购信息(3)". With no coupons, the
     * layer height becomes 1, so the row takes almost no space.
     */
    private void setPoiGroupsTitle(HFLayerWidget layer) {

        if (layer != null) {
            int tLen = nearCouponlist == null ? 0 : nearCouponlist.size();
            HFLabelWidget lblGroup = (HFLabelWidget) layer.findWidgetByName("lblGroup");
            if ( lblGroup != null ) {
                lblGroup.setText("团购信息(" + tLen + ")");
            }
            //团购信息为空时层高度设为1
            if (tLen == 0) {
                CldFeedbackUtils.setListLayerHeight( 1, layer );
            }
        }
    }

    /**
     * Binds the expand or collapse row below the first coupon. The button sends WIDGET_ID_BTN_AN1,
     * which flips isGroupExpanded and rebuilds the list.
     */
    private void setPoiGroupsMore(HFLayerWidget layer) {

        CldLog.i(TAG,"setPoiGroupsMore=" + layer );
        if( layer != null ){
            int tLen = nearCouponlist == null ? 0 : nearCouponlist.size();
            if (tLen == 0) {
                CldFeedbackUtils.setListLayerHeight( 1, layer );
            }
        HFButtonWidget btnAn1 = (HFButtonWidget) layer.findWidgetByName("btnAn1");
        HFImageWidget imgAn1 = (HFImageWidget) layer.findWidgetByName("imgAn1");
            if ( btnAn1 != null ) {
                  btnAn1.setId( WIDGET_ID_BTN_AN1 );
                  btnAn1.setOnClickListener( mOnclicklistener );
            }
            // Expanded shows "收起" with drawable 44510. Collapsed shows "全部n条团购" with drawable
            // 44500, so three coupons read "全部3条团购".
            if (isGroupExpanded) {
                if ( btnAn1 != null && imgAn1 != null ) {
                    btnAn1.setText("收起");
                    HFModesManager.setDrawable(imgAn1,44510);
                }
            }else{
                if ( btnAn1 != null && imgAn1 != null ) {
                        btnAn1.setText("全部"+tLen+"条团购");
                        HFModesManager.setDrawable(imgAn1,44500);
                    }
                }
            }
        }


    /**
     * Opens the full-screen photo pager when the detail has image URLs, and otherwise shows the
     * "无可查看图片" toast. The counter labels show the current page and the total.
     */
    private void setHotelGroupImg() {
        String[] mImgs = mPoiDetail == null ? null : mPoiDetail.getDetailsImages();

        if (mImgs != null && mImgs.length > 0) {
            PageControl.notifyDataChanged();
            // Pages are numbered from 0, so selecting page 0 of five images shows "1" and "/5".
            PageControl.getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int arg0) {

                    int currentIndex = arg0 + 1;

                    int allImages = mPoiDetail.getDetailsImages().length;
                    if ( lblDetails_Page_ImageCount != null && lblDetails_Page_ImageCount_1 != null ) {
                        lblDetails_Page_ImageCount.setText(currentIndex + "");
                        lblDetails_Page_ImageCount_1.setText("/" + allImages);
                    }
                }
                @Override
                public void onPageScrolled( int arg0, float arg1, int arg2 ) {
                    
                }
                
                @Override
                public void onPageScrollStateChanged( int arg0 ) {
                    
                }
            });

            if ( layImg != null && lblDetails_Page_ImageCount != null && lblDetails_Page_ImageCount_1 != null) {
                layImg.setVisible(true);
                lblDetails_Page_ImageCount.setVisible(true);
                lblDetails_Page_ImageCount_1.setVisible(true);

                // The counter is set to "1" only when it is still empty, so reopening the viewer
                // keeps the last page number shown.
                if("".equals(lblDetails_Page_ImageCount.getText().toString())){
                    lblDetails_Page_ImageCount.setText( 1 + "" );
                }

                lblDetails_Page_ImageCount_1.setText("/" + mPoiDetail.getDetailsImages().length);
            }
        } else {
            CldHotelDetailUtil.showToast("无可查看图片");
        }
    }

    /**
     * Supplies the photo pager with one page per detail image URL, and no pages while the detail
     * or its images are absent.
     */
    class PagerAdapter implements HFViewPagerAdapterWidget {

        public PagerAdapter() {
        }

        @Override
        public int getCount() {
            int count = 0;

            if (mPoiDetail != null && mPoiDetail.getDetailsImages() != null && mPoiDetail.getDetailsImages().length > 0) {
                count = mPoiDetail.getDetailsImages().length;
            }
            return count;
        }

        /**
         * Loads the image URL at position into the page's imgPage1, with the same placeholder and
         * failure images as the info row.
         */
        @Override
        public Object instantiateItem(View view, int position) {
            HFLayerWidget layer = (HFLayerWidget) view;
            HFImageWidget imgPage1 = (HFImageWidget) layer.findWidgetByName("imgPage1");

            if (mPoiDetail != null && mPoiDetail.getDetailsImages() != null && mPoiDetail.getDetailsImages().length > 0) {

                CldHttpClient.loadImageView(mPoiDetail.getDetailsImages()[position], (ImageView)imgPage1.getObject(),
                        R.drawable.load_img, R.drawable.no_icon);
            }
            return layer;
        }
    }

    /**
     * Handles only the back key with event subtype 2, which it always consumes. It closes the
     * photo viewer if it is visible, otherwise cancels a showing progress indicator, and otherwise
     * leaves this mode.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        if (event.eventType == 1) { // 按键消息
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK
                    && event.eventSubtype == 2) { // 返回键
                if(layImg.getVisibility() == View.VISIBLE){
                    layImg.setVisible(false);
                    lblDetails_Page_ImageCount.setVisible(false);
                    lblDetails_Page_ImageCount_1.setVisible(false);
                }else if (CldProgress.isShowProgress()) {
                    CldProgress.cancelProgress();
                } else {
                    HFModesManager.returnMode();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Set to true when a date change from the calendar starts a new source request.
     */
    public boolean updateForCalendar;

    /**
     * Handles result code 101 from the calendar page, which carries "calendar_type" and
     * "selecteddate". A type missing from the result is treated as check-in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 101) {
            int calendar_type = data.getIntExtra("calendar_type",
                    CALENDAR_TYPE_IN);
            if (calendar_type == CALENDAR_TYPE_IN) {
                String former = selectedIn;
                selectedIn = data.getStringExtra("selecteddate");
            } else if (calendar_type == CALENDAR_TYPE_OUT) {
                String former = selectedOut;
                selectedOut = data.getStringExtra("selecteddate");
            }
            if (selectedIn != null && selectedOut != null) {

                // A check-out not after check-in, by String.compareTo, is moved to
                // CldHotelDetailUtil.getNextDate(selectedIn), so the stay is always at least one
                // night.
                if (selectedIn.compareTo(selectedOut) >= 0) {
                    selectedOut = CldHotelDetailUtil.getNextDate(selectedIn);
                }

                // For a bookable hotel, cached plans are dropped because they belong to the old
                // dates. The source list is then requested again, and the handler selects the
                // cheapest source as before.
                if (mPoiDetail.getBook() == 1) {// 1可预订
                    clearRoomsCache();
                    getHotelRoomInfos(poiId, selectedIn, selectedOut, "",CheckType.GET_RATE_SOURCE);
                    updateForCalendar=true;
                }

            }
        }
    }

    /**
     * Orders booking sources by price, parsed with Float.valueOf, lowest first. For example,
     * "98.5" sorts before "120". A price that does not parse makes Float.valueOf throw
     * NumberFormatException.
     */
    public class SourceComparator implements Comparator {
        @Override
        public int compare (Object object1, Object object2) {// 实现接口中的方法

            CldDataSource p1 = (CldDataSource) object1; // 强制转换
            CldDataSource p2 = (CldDataSource) object2;
            Float s1 = Float.valueOf(p1.getPrice());
            Float s2 = Float.valueOf(p2.getPrice());
            int flag = s1.compareTo(s2);
            if (flag == 0)
                return 0;
            
            return flag;

        }
        
    }
    /**
     * Created with the Looper of the thread that builds this page, so the list updates in
     * handleMessage run on that thread and not in the request callbacks.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage( Message msg ) {
            switch(msg.what){
                case CldModeUtils.CLDMessageId.MIG_ID_GET_SOURCES_INFO:
                    CldProgress.cancelProgress();
                    // Sorting a copy keeps sources in its original order, which the source rows
                    // and cur_source_pos both depend on.
                    List<CldDataSource> sources_temp = new ArrayList<CldDataSource>();
                    for(CldDataSource source : sources){
                        sources_temp.add(source);
                    }
                    if(sources_temp != null && sources_temp.size()>0){
                        if(sources_temp.size() > 1){
                            Collections.sort(sources_temp, new SourceComparator());
                        }
                        // After a new source list, the cheapest entry counts as selected. Rooms from
                        // the previous source are dropped before plans are requested.
                        CldDataSource source = sources_temp.get(0);//价格最低来源（已排序）
                        // The cheapest source from the sorted copy is looked up in the unsorted
                        // list to get its row index. Its plans are then requested, with rooms
                        // cleared so no plans from the old source stay listed.
                        cur_source_pos = sources.indexOf(source);
                        if (rooms != null)
                            rooms.clear();
                        getHotelRoomInfos(poiId, selectedIn, selectedOut,""+source.getSrcId(),CheckType.GET_RATE_PLAN);
                    }
                    // There is no break after this case, so execution continues into the plan
                    // case. With rooms just cleared, that case only cancels progress and refreshes
                    // again.
                    updateHotelDetail(false);
                    // 继续执行房型缓存处理
                case CldModeUtils.CLDMessageId.MSG_ID_GET_ROOMS_INFO:
                    // Stores a copy of the loaded plans in the cache, keyed by the first plan's
                    // getFromName() and timestamped now. A copy is needed because rooms itself is
                    // cleared on later source changes.
                    CldProgress.cancelProgress();
                    if(rooms != null && rooms.size()>0){
                        long time=System.currentTimeMillis();
                        String fromName=rooms.get(0).getFromName();
                        List<HotelRoom> hotelrooms = new ArrayList<HotelRoom>();
                        for(HotelRoom room : rooms){
                            hotelrooms.add(room);
                        }
                        cacheRooms.put(fromName, hotelrooms);
                        cacheTimes.put(fromName, time);
                    }
                    updateHotelDetail(false);
                    break;
                // A failed or empty plan reply keeps the page usable: a toast is shown and the
                // list is rebuilt without plan rows.
                case CldModeUtils.CLDMessageId.MSG_ID_GET_ROOMS_INFO_FAIL:
                    CldProgress.cancelProgress();
                    CldHotelDetailUtil.showToast("未获取到酒店房间信息");
                    updateHotelDetail(false);
                    break;
                case CldModeUtils.CLDMessageId.MIS_ID_GET_SOURCES_INFO_FAILED:
                    CldProgress.cancelProgress();
                    CldHotelDetailUtil.showToast("未获取到酒店资源信息");
                    updateHotelDetail(false);
                    break;
           }
        }
    };
    /**
     * Selects which request getHotelRoomInfos sends: GET_RATE_SOURCE for the booking-source list,
     * GET_RATE_PLAN for one source's plans.
     */
    public enum CheckType{
        GET_RATE_PLAN,//查询套餐列表
        GET_RATE_SOURCE,//查询套餐来源列表
        
    }

    /**
     * Read from the intent's "hasGroups" extra. When true, coupons are requested after the detail
     * request either succeeds or fails.
     */
    private boolean ishasGroups;

    /**
     * Fills rooms from cacheRooms when an entry for fromName exists and
     * CldHotelDetailUtil.isCacheOutTime accepts its stored time, or 0 if none was stored.
     * Otherwise it requests that source's plans with srcId. Callers clear rooms first, because a
     * cache hit appends to the list.
     */
    public void getRoomsFromCache(int srcId, String fromName) {
        CldLog.p(TAG + "getRoomsFromCache--srcId--" + srcId + "fromName--" + fromName);
        long lasttime = 0;
        if (cacheTimes.containsKey(fromName)) {
            lasttime = cacheTimes.get(fromName);
        }
        if (cacheRooms.containsKey(fromName) && CldHotelDetailUtil.isCacheOutTime(lasttime)) {
            rooms.addAll(cacheRooms.get(fromName));
        } else {
            getHotelRoomInfos(poiId, selectedIn, selectedOut, "" + srcId, CheckType.GET_RATE_PLAN);
        }
    }

    /**
     * Empties both caches together, so no cacheRooms entry is left without its time.
     */
    public void clearRoomsCache() {
        if (cacheTimes != null)
            cacheTimes.clear();
        if (cacheRooms != null)
            cacheRooms.clear();
    }

    /**
     * Dispatches every page click by widget id. Actions that use mPoiDetail expect the detail, or
     * the bare bean from inItNoDetail, to be set already.
     */
    protected class HMIOnCtrlClickListener implements HFOnWidgetClickInterface {

        @Override
        public void onClick(HFBaseWidget target) {
            switch (target.getId()) {
            case WIDGET_ID_BTN_LEFT:
                // The isvislble check on these buttons turns the first click after opening a
                // calendar into a reset of the flag and no action.
                if(isvislble){
                    isvislble = false;
                }else{
                        HFModesManager.returnMode();//模式栈的pop操作
                }
                break;
            case WIGET_ID_BTN_RIGHT:
                if(isvislble){
                    isvislble = false;
                }else{
                    HFModesManager.returnToMode("A");
                }
                break;
            case WIDGET_ID_BTN_SHARE:
                CldHotelDetailUtil.shareHotelDetail(mPoiDetail);
                if(CldNvStatistics.mbSearch)
                {
                    CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_ShareValue");
                    CldNvStatistics.POISearch(poiId, 16);
                }
                break;
            case WIDGET_ID_BTN_COLLECTION:
                CldHotelDetailUtil.collectHotelPoi(mPoiDetail, imgCollection,btnCollection);
                break;
                //                            周边美食,酒店,加油站

            case WIDGET_ID_BTN_CATEGORY_0:
            case WIDGET_ID_BTN_CATEGORY_1:
            case WIDGET_ID_BTN_CATEGORY_2:
            case WIDGET_ID_BTN_CATEGORY_3:
                // The category searched is the button's visible text, which setHotelMoreLay may
                // have replaced with a hot type.
                String key = ((HFButtonWidget) target).getText().toString();

                CldHotelDetailUtil.searchHotelNear(mPoiDetail, key ,0);
                if(CldNvStatistics.mbSearch)
                {
                    CldNvStatistics.POISearch(poiId, 15);
                }
                break;
                //                            搜索更多
            case WIDGET_ID_BTN_CATEGORY_MORE:
                CldHotelDetailUtil.createHotelMore(mPoiDetail);
                if(CldNvStatistics.mbSearch)
                {
                    CldNvStatistics.POISearch(poiId, 15);
                }
                break;
                //                            开始导航
            case WIDGET_ID_BTN_GOHERE:
                if(isvislble){
                    isvislble = false;
                }else{
                    // The navigation point, when both coordinates are non-zero, is written into
                    // mPoiDetail before goHotelPoi reads it, so the detail's coordinates stay
                    // changed for later actions on this page.
                    if(naviPoix != 0 && naviPoiy !=0){
                        mPoiDetail.setX((long)naviPoix);
                        mPoiDetail.setY((long) naviPoiy);
                    }
                    CldHotelDetailUtil.goHotelPoi(mPoiDetail);//开始导航
                    if(CldNvStatistics.mbSearch)
                    {
                        CldNvStatistics.onEvent("eGoHere_Event", "eGoHere_DetailValue");
                        CldNvStatistics.POISearch(poiId, 13);
                    }
                }
                break;
            // Starts the calendar page with request code 100 for check-in, or 102 for check-out,
            // plus a push-up animation. The result comes back through onActivityResult.
            case WIDGET_ID_BTN_CALEND_IN:
                calendarTag=0;
                isvislble = true;
                Intent intent = new Intent(getContext(), CalendarActivity.class);
                intent.putExtra("calendar_type", CALENDAR_TYPE_IN);
                intent.putExtra("selected_date", selectedIn);
                intent.putExtra("calendarTag", calendarTag);
                startActivityForResult(intent, 100);
                getActivity().overridePendingTransition(R.anim.calendar_push_up_in, R.anim.calendar_push_down_out);
                break;
            case WIDGET_ID_BTN_CALEND_OUT:
                calendarTag=1;
                isvislble = true;
                Intent intent_1 = new Intent(getContext(), CalendarActivity.class);
                intent_1.putExtra("calendar_type", CALENDAR_TYPE_OUT);
                intent_1.putExtra("selected_date", selectedOut);
                // The check-out calendar also receives the check-in button's shown text.
                intent_1.putExtra("in_date", lblDetails_Page_Datein.getText().toString());
                intent_1.putExtra("calendarTag", calendarTag);
                startActivityForResult(intent_1, 102);
                getActivity().overridePendingTransition(R.anim.calendar_push_up_in, R.anim.calendar_push_down_out);
                break;
            case WIDGET_ID_BTN_HOTEL_CALL:
                if(isvislble){
                    isvislble = false;
                }else{
                    CldHotelDetailUtil.takeCallPhone(mPoiDetail);
                    if(CldNvStatistics.mbSearch)
                    {
                        CldNvStatistics.onEvent("eSearchPOI_Event", "eSearchPOI_TelValue");
                    }
                }
                break;
            case WIDGET_ID_BTN_HOTEL_GROUPPIC:
                if(isvislble){
                    isvislble = false;
                }else{
                    setHotelGroupImg();
                }
                break;
            case WIDGET_ID_BTN_ERROR:
                CldFeedbackUtils.createFeedback_POIDetails(CldModeUtils.poispec);
                if(CldNvStatistics.mbSearch)
                {
                    CldNvStatistics.POISearch(poiId, 18);
                }
                break;

            case WIDGET_ID_BTN_NEW:
                CldFeedbackUtils.createFeedback_AddNew(CldModeUtils.poispec);
                break;
            // Builds a route destination named after the hotel and starts route planning. The
            // start, success and failure messages come back through HMIOnMessageListener.
            case WIDGET_ID_BTN_NAVI:
                if(isvislble){
                    isvislble = false;
                }else{
                    String mpoiName = mPoiDetail.getName();
                    HPRPPosition mDestination = new HPRPPosition();
                    mDestination.uiName = mpoiName;
                    HPWPoint mHPWPoint = new HPWPoint();
                    // Uses the navigation point when both coordinates are non-zero, and the
                    // detail's own x and y otherwise.
                    if(naviPoix != 0 && naviPoiy !=0){
                        mHPWPoint.x = (long)naviPoix;
                        mHPWPoint.y =  (long) naviPoiy;

                    }else{
                        mHPWPoint.x =mPoiDetail.getX();
                        mHPWPoint.y =mPoiDetail.getY();
                                
                    }
                    mDestination.setPoint(mHPWPoint);
                    CldDriveRouteUtil .calRoute(mDestination);
                    if(CldNvStatistics.mbSearch)
                    {
                        CldNvStatistics.POISearch(poiId, 14);
                    }

                }
                break;
            case WIDGET_ID_BTN_MAP:
                if(isvislble){
                    isvislble = false;
                }else{
                    // A page opened from the map goes back to it. Otherwise a CldModeB4 map mode
                    // is created with search type 4 and isDetail set.
                    if(!isFromMap){
                    Intent intent_map = new Intent(  );
                        intent_map.setClass(getContext(), CldModeB4.class);
                        intent_map.putExtra("searchType", 4);
                        intent_map.putExtra("isDetail", true);
                        HFModesManager.createMode(intent_map);
                    }else{
                        HFModesManager.returnMode();
                    }
                    if(CldNvStatistics.mbSearch)
                    {
                       CldNvStatistics.POISearch(poiId, 12);
                    }
                }
                break;
            case WIDGET_ID_BTN_AN1:
                 // Flips between showing one coupon and showing all, then rebuilds the list so
                 // getListSize and getGroupIndexMap use the new state.
                 isGroupExpanded = isGroupExpanded ? false : true;
                 updateHotelDetail(false);
                break;

            }

        }
        
    }
    /**
     * Handles mode messages for the detail, the coupons and route planning. The detail success
     * message starts the source request, while the failure message falls back to the search
     * point's basic data.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
             switch(msg.what){
             case CldModeUtils.CLDMessageId.MSG_ID_GET_HOTELDETAIL_SUCCESS:
                 CldProgress.cancelProgress();
                 // The detail is read from CldHotelDetailUtil.mHotelDetail and given this page's
                 // poiId. Sources are requested only when getBook() is 1.
                 mPoiDetail =  CldHotelDetailUtil.mHotelDetail;
                 mPoiDetail.setId(poiId);
                 if(mPoiDetail!=null){
                     if(mPoiDetail.getBook() == 1)
                         getHotelRoomInfos(poiId, selectedIn, selectedOut, "",CheckType.GET_RATE_SOURCE);
                 }
                 // Coupons are requested only when the launching intent set hasGroups. Their
                 // arrival posts MSG_ID_GET_GROUPS_SUCCESS, which is handled below.
                 if(ishasGroups)
                     CldHotelDetailUtil.getPoiGroups(poiId);
                 updateHotelDetail(true);
                 break;
             case CldModeUtils.CLDMessageId.MSG_ID_GET_HOTELDETAIL_FAILED:
                 CldProgress.cancelProgress();
                 CldHotelDetailUtil.showToast("获取酒店详情失败");
                 if(ishasGroups)
                     CldHotelDetailUtil.getPoiGroups(poiId);
                 // The failure path still requests coupons and then shows a reduced page built
                 // from CldModeUtils.poispec.
                 inItNoDetail();
                 break;
             case CldModeUtils.CLDMessageId.MSG_ID_GET_GROUPS_SUCCESS://附近团购结果
                 if( CldProgress.isShowProgress() )
                     CldProgress.cancelProgress();
                 
                 // The list from CldHotelDetailUtil.mCoupons replaces nearCouponlist, so the
                 // coupon row count changes on the refresh that follows.
                 nearCouponlist = CldHotelDetailUtil.mCoupons;
                 updateHotelDetail(true);
                 
                 break;
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_START:
                // The progress shown at route start offers a cancel action that stops the route
                // planning.
                CldUiRouteUtil.showCalStartToast( new CldProgressListener() {
                    
                    @Override
                    public void onCancel() {
                        CldDriveRouteUtil.cancleRoutePlan(); 
                    }
                });
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_SUCCESS:
                CldProgress.cancelProgress();
                CldSearchResultUtil.clearSearchResultData();
                // On a planned route, search results are cleared and navigation mode 1 starts.
                CldModeUtils.enterNaviGationMode(1);
                break;
            case CldModeUtils.CLDMessageId.MSG_ID_ROUTE_PLAN_FAIL:
                    CldUiRouteUtil.showCalFailToast(getContext(), msg);
                    break;
            default:
                break;
         }
        }
    } /* 自定义消息内部类 */
    /**
     * Builds a minimal detail from CldModeUtils.poispec's name, address and coordinates when the
     * hotel detail cannot be loaded. With no poispec, nothing changes and the list is not rebuilt.
     */
    public void  inItNoDetail(){
        mPoiDetail = new CldNearBean();
        CldPoiInfo mpoispec = CldModeUtils.poispec;
        if(mpoispec != null){
            if(!TextUtils.isEmpty(mpoispec.name) ){
                mPoiDetail.setName(mpoispec.name);
            }
            if(!TextUtils.isEmpty(mpoispec.address)){
                mPoiDetail.setAddr(mpoispec.address);
            }
            if(!TextUtils.isEmpty(mpoispec.getX()+"")){
                mPoiDetail.setX(CldModeUtils.poispec.getX());
            }
            if(!TextUtils.isEmpty(mpoispec.getY()+"")){
                mPoiDetail.setY(CldModeUtils.poispec.getY()); 
            }
            // Only the location row stays in the head. LIST_COUNT is recomputed here because its
            // field value was computed once from the old head count.
            LIST_COUNT_HEAD = 1;
            LIST_COUNT = LIST_COUNT_HEAD + LIST_COUNT_END ;
            updateHotelDetail(true);
        }
        
    }
    
}
