/*
 * Shows a paged list of bus lines found by a bus-line keyword search, and lets the user move
 * between result pages by pulling the list footer up or the header down. On init it fills the list
 * with the first page already held by the CldBuslineSearch singleton, works out the page count
 * from the total and the page capacity, and wires up the header and footer hint widgets. A gesture
 * calls searchTransit, which reissues the stored search with a new page number. The reply arrives
 * at onGetBuslineSearchResult, which replaces the list contents on the UI thread, updates
 * currentPage and refreshes the hints through updateHeadAndFoot. Tapping a row requests that
 * line's details and, on success, opens CldModeP3.
 */
package com.belbetra.cm.ui.search.mode;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.route.mode.CldModeP3;
import com.belbetra.cm.ui.route.util.CldSearchBusLineUtil;
import com.belbetra.cm.ui.search.util.CldLVWGestureListener;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldBusLineSearchOption;
import com.belbetra.mapapi.search.app.api.CldOnBuslineSearchResultListener;
import com.belbetra.mapapi.search.app.model.CldBuslineResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.busline.BusLineDetailSearchOption;
import com.belbetra.mapapi.search.busline.CldBuslineSearch;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 公交路线列表
 * 
 */
public class CldModeS61 extends BaseHFModeFragment implements CldOnBuslineSearchResultListener {

    /**
     * Widget id given to the back button in initControls and matched again in
     * CMOnCtrlClickListener.
     */
    private final int                      WIDGET_ID_BTN_BACK = 1;
    /**
     * The Drop widgets sit in the list header and hint at the previous page, while the Pull
     * widgets sit in the footer and hint at the next page. Each Middle label shows the fixed
     * message used when no page exists in that direction. All of them are looked up in
     * initControls and must be set before updateHeadAndFoot runs.
     */
    private HFLabelWidget                  lblDrop, lblMiddleDrop, lblPull, lblMiddlePull;
    private HFImageWidget                  imgDrop, imgPull;
    private HFExpandableListWidget         mSearchLstCircum   = null;
    private HFBaseWidget.HFOnWidgetClickInterface listener    = null;
    /**
     * Created on the first updateSearchList call and null until then, so row clicks depend on
     * initControls having filled the list.
     */
    private HMITransitAdapter              adapter            = null;
    // foot
    HFLayerWidget                          mFootLayer         = null;
    // head
    HFLayerWidget                          mHeadLayer         = null;

    /**
     * Number of result pages, rounded up from the total count and the page capacity in
     * initControls.
     */
    int                                    pageCount          = 0;

    int                                    totalCount         = 0;

    /**
     * One-based number of the page on screen: set to 1 in initControls, then taken from the search
     * singleton after each page result.
     */
    int                                    currentPage        = 0;

    /**
     * Page size of the stored search option, used as the divisor for pageCount.
     */
    int                                    pageCapacity       = 0;
    // 上拉/下拉手势监听
    CldLVWGestureListener.OnLVWGestureEventListener mOnLVWGestureEventListener = new CldLVWGestureListener.OnLVWGestureEventListener() {
                                           // Receives gesture events from both ends of the list.
                                           // isPull is true for the footer pull-up listener and
                                           // false for the header pull-down listener, as
                                           // registered in initControls.
                                           public void OnLVWGestureEvent(int eventType, boolean isPull) {
                                               // 移动状态
                                               Log.v("CLDLOG", "eventType:" + eventType);                                             
                                               // The handlers use getResources and the widgets, so
                                               // events that arrive after the fragment has lost its
                                               // activity are ignored.
                                               if ((getActivity()!=null)) {
                                                   if (isPull) {
                                                       switch (eventType) {
                                                           // 拖动中
                                                           case 0:{
                                                               // On the last page a pull-up only shows the
                                                               // no-more-results label; on any other page the hint
                                                               // names page currentPage+1.
                                                               if (currentPage >= pageCount) {
                                                                   imgPull.setVisible(false);
                                                                   lblPull.setVisible(false);
                                                                   lblMiddlePull.setVisible(true);
                                                               } else {
                                                                   lblPull.setText("松开加载第"+(currentPage+1)+"页");
                                                                   imgPull.setImageDrawable(HFModesManager.getDrawable(0xACDA));
                                                                   imgPull.setVisible(true);
                                                                   lblPull.setVisible(true);
                                                                   lblMiddlePull.setVisible(false);
                                                               }
                                                               break;}
                                                           // 释放
                                                           case 1:{
                                                               // Shows the loading state before deciding whether to
                                                               // search. Example: on page 2 of 3 the release passes
                                                               // 2 to searchTransit, one less than the page 3 named
                                                               // by the drag hint, so the page argument counts from
                                                               // zero.
                                                               lblPull.setText(getResources().getString(R.string.listloading));
                                                               imgPull.setImageDrawable(HFModesManager.getDrawable(0xA320));
                                                               imgPull.setVisible(true);
                                                               lblPull.setVisible(true);
                                                               lblMiddlePull.setVisible(false);
                                                               // 还有数据要加载
                                                               if (currentPage < pageCount)
                                                                   searchTransit(currentPage);
                                                               // 没有更多数据
                                                               else {
                                                                   // With no next page no request is sent, so no result
                                                                   // callback will end the refresh; both refresh states
                                                                   // are closed and the hints reset here instead.
                                                                   mSearchLstCircum.onFooterRefreshComplete();
                                                                   mSearchLstCircum.onHeaderRefreshComplete();
                                                                   updateHeadAndFoot();
                                                               }
                                                               break;}
                                                           // 释放完成
                                                           case 2:{
                                                               // Once the release has finished, restores the
                                                               // resting hints in place of the drag or loading
                                                               // text.
                                                               updateHeadAndFoot();
                                                               break;}
                                                       }
                                                   } else {
                                                       switch (eventType) {
                                                           // 拖动中
                                                           case 0:{
                                                               // On page 1 a pull-down only shows the first-page
                                                               // message; on later pages the hint names page
                                                               // currentPage-1.
                                                               if (currentPage <= 1) {
                                                                   imgDrop.setVisible(false);
                                                                   lblDrop.setVisible(false);
                                                                   lblMiddleDrop.setVisible(true);
                                                               } else {
                                                                   lblDrop.setText("松开加载第"+(currentPage-1)+"页");
                                                                   imgDrop.setImageDrawable(HFModesManager.getDrawable(0xACE4));
                                                                   imgDrop.setVisible(true);
                                                                   lblDrop.setVisible(true);
                                                                   lblMiddleDrop.setVisible(false);
                                                               }
                                                               break;}
                                                           // 释放
                                                           case 1:{
                                                               // Example: on page 3 the label names page 2 and
                                                               // searchTransit gets 1 (currentPage-2), the same
                                                               // zero-based argument that the pull-up branch uses.
                                                               lblDrop.setText(getResources().getString(R.string.listloading));
                                                               imgDrop.setImageDrawable(HFModesManager.getDrawable(0xA320));
                                                               imgDrop.setVisible(true);
                                                               lblDrop.setVisible(true);
                                                               lblMiddleDrop.setVisible(false);
                                                               // 还有数据要加载
                                                               if (currentPage >= 2) {
                                                                   lblDrop.setText("下拉加载第"+(currentPage-1)+"页");
                                                                   searchTransit(currentPage-2);
                                                               }
                                                               // 没有上一页
                                                               else {
                                                                   // As in the footer branch, there is no previous
                                                                   // page, so the refresh closes here without sending a
                                                                   // request.
                                                                   mSearchLstCircum.onFooterRefreshComplete();
                                                                   mSearchLstCircum.onHeaderRefreshComplete();
                                                                   updateHeadAndFoot();
                                                               }
                                                               break;}
                                                           // 释放完成
                                                           case 2:{
                                                               updateHeadAndFoot();
                                                               break;}
                                                       }
                                                   }
                                               }

                                           }
                                       };

    @Override
    protected String getModeName() {
        return "S61.lay";
    }

    @Override
    protected boolean onInit() {
        initControls();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        // Registers this fragment on the shared search instance to receive page results; onReEnter
        // repeats this registration.
        CldBuslineSearch.getInstance().setOnBuslineSearchResultListener(this);
        mSearchLstCircum = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListBus");
        listener = new CMOnCtrlClickListener();
        CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", listener);
        mSearchLstCircum.setOnGroupClickListener(new HMIPlaceListGroupClickListener());
        /**
         * 注册上滑下滑监听器
         */
        mSearchLstCircum.setOnFootorPullUpListener(new CldLVWGestureListener(true, mOnLVWGestureEventListener));
        mSearchLstCircum.setOnHeaderPullDownListener(new CldLVWGestureListener(false, mOnLVWGestureEventListener));
        mSearchLstCircum.setPullUpEnable(true);
        mSearchLstCircum.setPullDownEnable(true);
        
        // The title is the keyword of the search that produced these results.
        String title = CldBuslineSearch.getInstance().getBusLineSearchOption().keyword;
        HFLabelWidget lblTitle = getLabel("lblTitle");
        lblTitle.setText(title);
        // 初始化数据
        currentPage = 1;
        // The first page comes from the last result stored on the search singleton, so a search
        // must have completed before this mode opens.
        ArrayList<Object> currentList = new ArrayList<Object>();
        currentList.addAll(CldBuslineSearch.getInstance().getLastBusLines().buslines);
        updateSearchList(currentList);
        int count = CldBuslineSearch.getInstance().getLastBusLines().totalCount;
        pageCapacity = CldBuslineSearch.getInstance().getBusLineSearchOption().pageCapacity;
        // Rounds up. For example, 23 results with capacity 10 give 2 full pages plus 1, so
        // pageCount is 3, while 20 results give exactly 2.
        pageCount = (count % pageCapacity == 0) ? (count / pageCapacity) : (count / pageCapacity + 1);
        
        View mFootView = mSearchLstCircum.getFootorView();
        View mHeadView = mSearchLstCircum.getHeaderView();
        // The header and footer views are cast to layer widgets so that their child labels and
        // images can be found by name.
        mFootLayer = (HFLayerWidget) mFootView;
        mHeadLayer = (HFLayerWidget) mHeadView;
        // 获取控件
        lblDrop = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull");
        lblMiddleDrop = (HFLabelWidget) mHeadLayer.findWidgetByName("lblPull2");
        lblMiddleDrop.setText("当前是第一页，没有上一页~");
        imgDrop = (HFImageWidget) mHeadLayer.findWidgetByName("imgPull");

        lblPull = (HFLabelWidget) mFootLayer.findWidgetByName("lblPull1");
        lblMiddlePull = (HFLabelWidget) mFootLayer.findWidgetByName("lblPull3");
        lblMiddlePull.setText("没有更多结果啦~");
        imgPull = (HFImageWidget) mFootLayer.findWidgetByName("imgPull1");
        // Sets the initial hints once all six widgets are known. With currentPage at 1, the header
        // always starts with the first-page message.
        updateHeadAndFoot();

        return true;
    }

    private class CMOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        public void onClick(HFBaseWidget widget) {
            // Only the back button is handled, and it leaves this mode through returnMode.
            switch (widget.getId()) {
                case WIDGET_ID_BTN_BACK:
                    HFModesManager.returnMode();
                    break;

            }
        }
    }

   
    /**
     * Handles the reply to a page request. The progress dialog is dismissed on the calling thread
     * and the list is updated on the UI thread; nothing further runs if the fragment has no
     * activity.
     */
    @Override
    public void onGetBuslineSearchResult(final int errorCode,
            final CldBuslineResult result) {
        CldProgress.cancelProgress();
        if(getActivity()!=null)
        getActivity().runOnUiThread(new Runnable() {           
            public void run() {
                // currentPage is read from the singleton before errorCode is checked, so it
                // changes even when the request failed.
                currentPage = CldBuslineSearch.getInstance().getPageNum();
                if (errorCode == 0) {
                    if (null != result) {
                        // A missing or empty line list leaves the previous page on screen.
                        if (null != result.buslines &&  result.buslines.size()>0 ) {
                            ArrayList<Object> currentList = new ArrayList<Object>();
                            currentList.addAll(result.buslines);                       
                            updateSearchList(currentList);
                        } 
                    }
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.common_network_abnormal),Toast.LENGTH_SHORT).show();
                }
                // Both refresh states are always ended, whether or not data came back, so the list
                // always leaves its loading state.
                mSearchLstCircum.onFooterRefreshComplete();
                mSearchLstCircum.onHeaderRefreshComplete();
                updateHeadAndFoot();
            }
        });
    }

    /**
     * Adapter with one group per bus line and no children. Its items are CldSearchSpec.CldBusLine
     * objects stored as Object.
     */
    private class HMITransitAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        
        private List<Object> list = new ArrayList<Object>();
        public List<Object> getList(){
            return list;
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        /**
         * Fills a reused row layer for one line: the route name and end stops are split from the
         * line name, and the first and last times are formatted by CldSearchUtils.formTime.
         */
        @Override
        public View getGroupData(int groupIndex, View listItem) {            
            HFLayerWidget layer = (HFLayerWidget) listItem;           
            String sEName = "";
            CldSearchSpec.CldBusLine mBusLineSpec = (CldSearchSpec.CldBusLine) list.get(groupIndex);
            String StartTime = mBusLineSpec.startTime;
            String endTime = mBusLineSpec.endTime;
            String routeName = mBusLineSpec.name;
            HFImageWidget widget = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgHistory");
            HFLabelWidget lblBus = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblBus");
            HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblName");
            HFLabelWidget lblFirst = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblFirst");
            HFLabelWidget lblEnd = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblEnd");
            HFImageWidget imgBottomLine = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgBottomLine");
            HFImageWidget imgMiddleLine = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgMiddleLine");
            
            //eg：沪285(上海南站--科技绿洲)：routeName = 沪285	sEName = (上海南站--科技绿洲)
            if (!TextUtils.isEmpty(mBusLineSpec.name)) {
                // A name without "(" is shown whole with no stop text. A name with "(" but no ")"
                // has its route name cut, yet its stop text stays empty.
                if (mBusLineSpec.name.contains("(")) {
                    routeName = mBusLineSpec.name.substring(0, mBusLineSpec.name.indexOf("("));
                    if (mBusLineSpec.name.contains(")")) {
                        sEName = CldPoiSearchUtil.subBusLineName(mBusLineSpec.name);
                    }
                }
            }else{
                routeName = mBusLineSpec.name;
            }
            lblBus.setText(routeName);
            lblName.setText(sEName);
            lblFirst.setText(CldSearchUtils.formTime(StartTime));
            lblEnd.setText(CldSearchUtils.formTime(endTime));            
            if (groupIndex == 7) {
                imgBottomLine.setVisible(true);
                imgMiddleLine.setVisible(false);
            } else {
                imgBottomLine.setVisible(false);
                imgMiddleLine.setVisible(true);
            }
            return listItem;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return listItem;
        }
    }

    /**
     * On a row tap, requests the details of the tapped line by id and opens CldModeP3 with the
     * first line returned.
     */
    protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface{

        public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
            // Reads from the adapter list, which holds only the page on screen, so groupPosition
            // indexes within the current page.
            CldSearchSpec.CldBusLine mBusLineSpec = (CldSearchSpec.CldBusLine) adapter.getList().get(groupPosition);
            // Without a network connection only a toast is shown and no request is made.
            if (CldPhoneNet.isNetConnected()) {
                // 网络请求
                CldProgress.showProgress(CldNaviUtil.getString(R.string.loading_data));
                BusLineDetailSearchOption option = new BusLineDetailSearchOption();
                option.id = mBusLineSpec.id;
                CldBuslineSearch.getInstance().searchBusLineDetail(option);
                // Detail results go through a different setter from the page-result listener that
                // this fragment registers in initControls.
                CldBuslineSearch.getInstance().setOnBuslineDetailSearchResultListener(
                        new CldOnBuslineSearchResultListener() {

                            public void onGetBuslineSearchResult(int errCode, CldBuslineResult result) {
                                CldProgress.cancelProgress();
                                if (errCode == 0 && result != null
                                        && result.buslines.size() > 0) {
                                    // The first returned line is stored in CldSearchBusLineUtil
                                    // before CldModeP3 is created.
                                    CldSearchBusLineUtil.getInstance().setmBusLineSpec(result.buslines.get(0));
                                    // 创建模块
                                    HFModesManager.createMode(CldModeP3.class);

                                } else {
                                    ToastDialog.showToast(getContext(), "获取数据失败");
                                }

                            }
                        });
            } else {
                ToastDialog.showToast(getContext(), getResources().getString(R.string.common_network_abnormal));
            }
        
        }

    }

    /**
     * Replaces the list rather than appending to it: each call clears the adapter list and adds
     * the new page, so the list holds one page at a time. The adapter is created and attached only
     * on the first call.
     */
    private void updateSearchList(List<Object> list) {
        if (adapter != null) {
            adapter.getList().clear();
            adapter.getList().addAll(list);
            mSearchLstCircum.notifyDataChanged();
            mSearchLstCircum.expandGroup(-1);
        } else {
            adapter = new HMITransitAdapter();
            adapter.getList().addAll(list);
            mSearchLstCircum.setAdapter(adapter);
            mSearchLstCircum.notifyDataChanged();
            mSearchLstCircum.expandGroup(-1);
        }

    }


    private void showProgress(String msgStr) {
        CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {
            public void onCancel() {
            }
        });
    }

  

    private void promptSearchMax() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getContext(), "搜索达到最大数", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean onClose() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected boolean onReEnter() {
        // Registers this fragment for page results again when the mode is shown once more, as
        // initControls does on first entry.
        CldBuslineSearch.getInstance().setOnBuslineSearchResultListener(this);
        return super.onReEnter();
    }

    /**
     * Sets the footer and header hints from currentPage and pageCount. For example, page 2 of 3
     * names page 3 in the footer and page 1 in the header, while page 3 of 3 shows the
     * no-more-results footer label. It runs after every search result and at the end of each
     * gesture.
     */
    private void updateHeadAndFoot() {
        if (currentPage >= pageCount) {
            lblMiddlePull.setVisible(true);
            imgPull.setVisible(false);
            lblPull.setVisible(false);
        } else {
            lblPull.setText("上拉加载第"+(currentPage+1)+"页");
            imgPull.setImageDrawable(HFModesManager.getDrawable(0xACE4));
            lblPull.setVisible(true);
            imgPull.setVisible(true);
            lblMiddlePull.setVisible(false);
        }
        if (currentPage <= 1) {
            lblDrop.setVisible(false);
            imgDrop.setVisible(false);
            lblMiddleDrop.setVisible(true);
        } else {
            lblDrop.setText("下拉加载第"+(currentPage-1)+"页");
            imgDrop.setImageDrawable(HFModesManager.getDrawable(0xACDA));
            imgDrop.setVisible(true);
            lblDrop.setVisible(true);
            lblMiddleDrop.setVisible(false);
        }
    }
   
    /**
     * Static, so it acts only on the singleton. It writes the page into the stored search option
     * in place, keeping that option's keyword and page capacity, and reissues the search. The
     * reply is delivered to the registered listener and is not returned here.
     */
    public static void searchTransit(int page){
        CldBusLineSearchOption mTransitSearchOption = CldBuslineSearch
                .getInstance().getBusLineSearchOption();
        mTransitSearchOption.pageNum = page;
        CldBuslineSearch.getInstance().searchBusLine(mTransitSearchOption);
    }
}
