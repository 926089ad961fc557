/*
 * Runs a keyword search for places near one location and lets the user pick a result to share. The
 * centre is the first entry of CldShareUtil's shared result list. The search button clears the
 * accumulated list and asks the CldPoiNearSearch singleton for page 0. Its listener only stores
 * the result and posts a message, and the handler then appends the POIs, updates the list footer
 * and shows either the list or the empty prompt. Pulling up the footer fetches the next page with
 * the same keyword. Clicking a row leaves the mode and builds a POI share from that row.
 */
package com.belbetra.cm.ui.share.mode;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享-搜索列表
 */
public class CldModeS32 extends BaseHFModeFragment  {

    
    private final String TAG = "S32";
    
    /**
     * Message id the search callback posts so that list and footer updates run inside mHandler
     * rather than in the callback itself.
     */
    private final int MSG_ID_HANDLER_UPDATELIST = 0x000FF;
    
    /**
     * Latest result handed over by the search callback and read by the handler; each callback
     * overwrites it.
     */
    private CldSearchResult mCurResult;
    
    /**
     * Ids given to bindControl; HMIOnCtrlClickListener switches on view.getId() against them.
     */
    private final int WIDGET_ID_BTN_LEFT = 1;
    private final int WIDGET_ID_BTN_SEARCH = 2;
    private final int EDIT_ID_SINA = 3;
    
    private HFExpandableListWidget mListWidget;
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    /**
     * POIs gathered across all pages of the current keyword: cleared by the search button,
     * appended by the handler, and read by ListAdapter for the row count and row contents.
     */
    public List<CldSearchSpec.CldPoiInfo> cldSearchResult = new ArrayList<CldSearchSpec.CldPoiInfo>();
    private HFLayerWidget layPrompt;
    
    private HFEditWidget edtSearch;
    private RotateAnimation mArrowAnim;
    private RotateAnimation mLoadingAnim;
    
    private HFLabelWidget lblPull;
    private HFImageWidget imgPull;
    private HFLabelWidget lblPull_NoMore;
    
    /**
     * Set when the last page returned fewer than COUNT_PAGE entries; it swaps the pull-up footer
     * for the no-more label and blocks further page requests.
     */
    private boolean isNoMoreResult = false;
    
    /**
     * Centre of the nearby search; it stays null when the shared list is null or empty, and then
     * searchLocationNear sends nothing.
     */
    private CldSearchSpec.CldPoiInfo mLocPoiInfo;
    /**
     * Page size sent with each request and also the full-page test: with 20, a page of 13 POIs
     * sets isNoMoreResult, while a page of 20 allows another pull-up.
     */
    private int COUNT_PAGE = 20;
    private int RADIUS_SEACH = 100;
    private String mcurKey;
    /**
     * Zero-based index of the last page requested: 0 after the search button, raised by one per
     * pull-up up to 4, so at most five pages (100 POIs with COUNT_PAGE 20) per keyword.
     */
    private int mSearchIndex ;
    
    
    
    @Override
    protected String getModeName() {
        return "S32.lay";
    }
    
    @Override
    protected boolean onInit() {
        // initIntent runs first so the search centre is known, and initControls must find the
        // widgets before initDatas configures the edit box and list.
        initIntent();
        initControls();
        initDatas();
        return super.onInit();
    }
    
    @Override
    protected boolean initLayers() {
        
        return false;
    }
    
    /**
     * Only the first shared entry is used as the centre; the rest of the list is ignored here.
     */
    private void initIntent() {
        if (CldShareUtil.cldShareSearchResult != null && CldShareUtil.cldShareSearchResult.size() > 0) {
            mLocPoiInfo = CldShareUtil.cldShareSearchResult.get(0);
        }
    }
    
    @Override
    protected boolean initControls() {
        
        // Widgets are found by their layout names; the later code checks them for null before use.
        mListWidget = (HFExpandableListWidget)CldModeUtils.findWidgetByName(this, "ListLocation");
        
        edtSearch = (HFEditWidget)CldModeUtils.findWidgetByName(this, "edtSearch");
        
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
        bindControl(WIDGET_ID_BTN_SEARCH, "btnSearch", mClickListener);
        layPrompt=getLayer("layPrompt");
        
        Interpolator interpolator = new LinearInterpolator();
        // Arrow flip from 0 to -180 degrees about its own centre in 650 ms; fillAfter keeps it
        // flipped once the animation ends, for the begin and finish pull states.
        mArrowAnim = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mArrowAnim.setInterpolator(interpolator);
        mArrowAnim.setDuration(650);
        mArrowAnim.setFillAfter(true);
        // Spinner of one turn about its centre in 650 ms; no repeat count is set, so it plays a
        // single turn on each start.
        mLoadingAnim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mLoadingAnim.setInterpolator(interpolator);
        mLoadingAnim.setDuration(650);
        return true;
    }
    
    private void initDatas() {
        if (edtSearch != null) {
            // The initial enable test uses the trimmed text, while SearchEditWatcher later tests
            // the untrimmed text.
            String content = edtSearch.getText().toString().trim();
            getButton(WIDGET_ID_BTN_SEARCH).setEnabled(!TextUtils.isEmpty(content));
            CldModeUtils.editLoadInit(edtSearch, getContext());
            EditText mEdit = (EditText) edtSearch.getObject();
            mEdit.setEnabled(true);
            mEdit.setFocusable(true);
            mEdit.requestFocus();
            mEdit.setHint("搜索附近位置");
            mEdit.addTextChangedListener(new SearchEditWatcher());
            CldInputMethodHelper.showSoftInput(getActivity(), mEdit);
        }
        refreshListView();
    }
    
    /**
     * Installs the adapter and listeners, hides the footer's pull and no-more pieces, and hides
     * both the list and the empty prompt, so the screen stays blank until the first result
     * arrives.
     */
    private void refreshListView() {
        if (mListWidget != null) {
            mListWidget.setAdapter(new ListAdapter());
            mListWidget.setPullUpEnable(true);
            mListWidget.setPullDownEnable(false);
            mListWidget.setOnFootorPullUpListener(new HMOnPullGestureListener());
            mListWidget.setOnGroupClickListener(new HMIListGroupClickListener());
            View mView = mListWidget.getFootorView();
            if (mView != null) {
                HFLayerWidget mLayer = (HFLayerWidget)mView;
                lblPull = (HFLabelWidget)mLayer.findWidgetByName("lblPull1");
                imgPull = (HFImageWidget)mLayer.findWidgetByName("imgPull1");
                lblPull_NoMore = (HFLabelWidget)mLayer.findWidgetByName("lblPull3");

                mView.setVisibility(View.VISIBLE);

                if (lblPull_NoMore != null) {
                    lblPull_NoMore.setText("没有更多结果啦");
                }
                CldModeUtils.setWidgetVisible(false, lblPull, imgPull);
                CldModeUtils.setWidgetVisible(false, lblPull_NoMore);
            }
            mListWidget.notifyDataChanged();
        }
        if (mListWidget != null){
            mListWidget.setVisible(false);
        }
        layPrompt.setVisible(false);
    }
    
    /**
     * pageNum is 0 from the search button and 1 to 4 from pull-ups; a null or empty key is sent as
     * an empty keyword.
     */
    private void searchLocationNear(String key, int pageNum){

        if(mLocPoiInfo != null){
            CldPoiNearSearchOption mPoiNearbySearchOption = new CldPoiNearSearchOption();
            mPoiNearbySearchOption.location.longitude = mLocPoiInfo.getX();
            mPoiNearbySearchOption.location.latitude = mLocPoiInfo.getY();
            mPoiNearbySearchOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
            mPoiNearbySearchOption.radius = RADIUS_SEACH;
            mPoiNearbySearchOption.pageNum = pageNum;
            mPoiNearbySearchOption.pageCapacity = COUNT_PAGE;
            mPoiNearbySearchOption.keyword = TextUtils.isEmpty(key) ? "" : key;
            mPoiNearbySearchOption.searchFrom = ProtSearch.SearchFrom.FROM_INPUT;
            // The singleton's listener is replaced on every call, so only the most recent
            // registration receives results.
            CldPoiNearSearch.getInstance().setPoiSearchListner(new CldOnPoiSearchResultListener() {
                
                @Override
                public void onGetPoiSearchResult(int resultId, final CldSearchResult result) {
                    mCurResult = result;
                    if(mHandler != null){
                        mHandler.sendEmptyMessage(MSG_ID_HANDLER_UPDATELIST);
                    }
                }
            });
            CldPoiNearSearch.getInstance().searchNearby(mPoiNearbySearchOption);
        }
    }
    
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_HANDLER_UPDATELIST:
                    // The progress indicator is dismissed on every update message, even when the
                    // result has no POIs.
                    CldProgress.cancelProgress();
                    // With a null result or a null POI list, nothing else changes: the list,
                    // footer and prompt keep their previous state.
                    if(mCurResult != null && mCurResult.pois != null){
                        cldSearchResult.addAll(mCurResult.pois);
                        CldLog.p("onGetPoiResult---mPoiSpecs:" + cldSearchResult.size());
                        
                        // Judged on this page alone: for example, 7 POIs set isNoMoreResult, so
                        // the footer shows "没有更多结果啦" and pull-up is disabled.
                        int num = mCurResult.pois.size();
                        if (num < COUNT_PAGE){
                            isNoMoreResult = true;
                        }else{
                            isNoMoreResult = false;
                        }
                        
                        CldModeUtils.setWidgetVisible(!isNoMoreResult, lblPull, imgPull);
                        CldModeUtils.setWidgetVisible(isNoMoreResult, lblPull_NoMore);
                        if (mListWidget != null){
                            mListWidget.setVisible(true);
                            mListWidget.setPullUpEnable(!isNoMoreResult);
                            mListWidget.notifyDataChanged();
                        }
                        
                        // Visibility depends on the accumulated list, not on the latest page, so
                        // an empty later page keeps earlier rows shown; this overrides the
                        // setVisible(true) above.
                        boolean mHasDate = false;
                        if (cldSearchResult != null && cldSearchResult.size() != 0) {
                            mHasDate = true;
                        }
                        if (mListWidget != null){
                            mListWidget.setVisible(mHasDate);
                        }
                        // The empty prompt is shown only when no POI has been gathered for the
                        // current keyword.
                        layPrompt.setVisible(!mHasDate);
                    }
                    break;

                default:
                    break;
            }
        }

    };
    
    /**
     * One group per gathered POI and no children, so the expandable list behaves as a flat list.
     */
    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getGroupCount() {
            return cldSearchResult == null ? 0 : cldSearchResult.size();
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getGroupData(int groupIndex, View convertView) {
            CldLog.i(TAG, "groupIndex=" + groupIndex);
            HFLayerWidget mLayer = (HFLayerWidget)convertView;
            if (mLayer != null){
                mLayer.setVisible(true);
                HFLabelWidget lblName =  (HFLabelWidget)mLayer.findWidgetByName("lblName");
                HFLabelWidget lblArea =  (HFLabelWidget)mLayer.findWidgetByName("lblArea");
                HFLabelWidget lblPrompt = (HFLabelWidget)mLayer.findWidgetByName("lblPrompt");
                HFImageWidget imgMiddleLine = (HFImageWidget)mLayer.findWidgetByName("imgMiddleLine");
                HFImageWidget imgBottomLine = (HFImageWidget)mLayer.findWidgetByName("imgBottomLine");
                
                // Rows outside the range keep whatever content the reused view already had.
                if (-1 < groupIndex && groupIndex < cldSearchResult.size()){
                    CldSearchSpec.CldPoiInfo poi = cldSearchResult.get(groupIndex);
                    // Numbering starts at 1: groupIndex 2 with name "A" shows "3.A".
                    lblName.setText(groupIndex+1+"."+poi.name);
                    lblArea.setText("  "+ poi.address);
                    
                    CldModeUtils.setWidgetVisible(true, lblName, lblArea, imgMiddleLine);
                    // Every data row shows the middle divider and hides the prompt label and the
                    // bottom line.
                    CldModeUtils.setWidgetVisible(false, lblPrompt, imgBottomLine);
                }
            }
            return convertView;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View convertView) {
            return null;
        }
        
    }
    
    /**
     * Keeps the search button enabled only while the box holds any text at all, spaces included.
     */
    class SearchEditWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content = s.toString();
            getButton(WIDGET_ID_BTN_SEARCH).setEnabled(!TextUtils.isEmpty(content));
        }

        @Override
        public void afterTextChanged(Editable s) {
            
        }
        
    }

    private class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget layer, int groupIndex) {
            
            // A click arriving too soon after the previous one is ignored.
            if(CldShareUtil.isFastDoubleClick()){
                return;
            }
            
            //隐藏键盘
            if(edtSearch != null){
                EditText mEdit = (EditText) edtSearch.getObject();
                CldInputMethodHelper.hideSoftInput(getActivity(), mEdit);
            }
            
            if(cldSearchResult != null){
                CldSearchSpec.CldPoiInfo mPoiSpec = null;
                // An index outside the gathered list leaves mPoiSpec null, so the click does
                // nothing further.
                if ( -1 < groupIndex && groupIndex < cldSearchResult.size()){
                    mPoiSpec = cldSearchResult.get(groupIndex);
                    
                    CldLog.p("getGroupData---"+groupIndex +"poiName--"+ mPoiSpec.name);
                } 
                if (mPoiSpec != null) {
                    // The mode is left before the share is built; the row's address is passed as
                    // the district name, together with its coordinates.
                    HFModesManager.returnMode();
                    String poiName = mPoiSpec.name;
                    String districtName = mPoiSpec.address;
                    long poiX = mPoiSpec.getX();
                    long poiY = mPoiSpec.getY();
                    CldShareUtil.createPoiShare(poiName, districtName, poiX, poiY);
                }
            }
        }
    }

    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface{
        @Override
        public void onClick(HFBaseWidget view) {
            //隐藏键盘
            if(edtSearch != null){
                // Every button click hides the soft keyboard before it is handled.
                EditText mEdit = (EditText) edtSearch.getObject();
                CldInputMethodHelper.hideSoftInput(getActivity(), mEdit);
            }
            switch (view.getId()) {
                case WIDGET_ID_BTN_LEFT:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_SEARCH:
                    // Throttled like row clicks; a rejected click returns after the keyboard is
                    // hidden and changes nothing else.
                    if(CldShareUtil.isFastDoubleClick()){
                       return;
                    }
                    // Resetting the page index and clearing the list keeps results from an earlier
                    // keyword out of the new list.
                    mSearchIndex = 0;
                    if(cldSearchResult != null){
                        cldSearchResult.clear();
                    }
                    if(edtSearch != null){
                        // The trimmed keyword is stored so that pull-ups request further pages of
                        // the same query.
                        mcurKey = edtSearch.getText().toString().trim();
                        searchLocationNear(mcurKey,0);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    private class HMOnPullGestureListener implements HFExpandableListWidget.OnPullGestureListener {
        @Override
        public void onTouchScroll(View view, int state) {
        }
        @Override
        public void onRefresh(View view) {
            CldLog.i(TAG, "onRefresh");
            if (getActivity() == null)
                return;
            if (imgPull != null && lblPull != null && mListWidget != null) {
                lblPull.setText(getResources().getString(R.string.load_end));
                imgPull.setImageDrawable(null);
                mListWidget.onFooterRefreshComplete();
                lblPull.setText(getResources().getString(R.string.loading));
                imgPull.setImageDrawable(HFModesManager.getDrawable(41760));
                ((ImageView) imgPull.getObject()).startAnimation(mLoadingAnim);
            }
            // The footer pieces follow isNoMoreResult, whatever state the pull gesture left them
            // in.
            CldModeUtils.setWidgetVisible(!isNoMoreResult, lblPull, imgPull);
            CldModeUtils.setWidgetVisible(isNoMoreResult, lblPull_NoMore);

            // The footer has already been switched to the loading state before this guard. A
            // throttled pull-up, one with no more results or one past the last page returns
            // without sending a request and puts the footer back to the pull-up text.
            if (CldShareUtil.isFastDoubleClick() || isNoMoreResult || mSearchIndex >= 4) {// 防止连续点击
                if (imgPull != null && lblPull != null) {
                    ((ImageView) imgPull.getObject()).clearAnimation();
                    lblPull.setText(getResources().getString(R.string.pullup_to_load));
                }
                return;
            }

            if (mSearchIndex < 4){

                // For example, after page 0 the first pull-up requests page 1; once page 4 has
                // been requested, the guard above stops any further request.
                mSearchIndex = mSearchIndex + 1;

                CldLog.p("getMoreData---" + mSearchIndex);

                searchLocationNear(mcurKey, mSearchIndex);
            }
        }
        
        @Override
        public void onFlingStop(View view) {
        }
        
        @Override
        public void onFinish(View view) {
            CldLog.i(TAG, "onFinish");
            if (isNoMoreResult)
                return;
            if (imgPull != null && lblPull != null) {
                ((ImageView) imgPull.getObject()).clearAnimation();
                ((ImageView) imgPull.getObject()).startAnimation(mArrowAnim);
                lblPull.setText(getResources().getString(R.string.pullup_to_load));
            }
        }
        
        @Override
        public void onBegin(View view) {
            CldLog.i(TAG, "onBegin");
            if (isNoMoreResult)
                return;
            if (imgPull != null && lblPull != null) {
                ((ImageView) imgPull.getObject()).clearAnimation();
                ((ImageView) imgPull.getObject()).startAnimation(mArrowAnim);
                lblPull.setText(getResources().getString(R.string.release_to_refresh));
            }
        }
    }
}
