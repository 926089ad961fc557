/*
 * Shows a list of POIs around a chosen point, lets the user pick one to share, and loads further
 * pages of nearby results when the list is pulled up. onInit points the static list at the shared
 * search result and takes its first entry as the search centre, binds widgets and builds the
 * footer animations, then attaches the adapter and footer listeners. A pull-up calls onRefresh,
 * which requests the next page through getMorePoiResult. The search callback stores the page in
 * mCurResult and posts a message, and the main-looper handler appends it, decides whether more
 * pages remain and refreshes the list. Picking a row or pressing the search button closes this
 * mode and creates a share for the selected POI.
 */
package com.belbetra.cm.ui.search.mode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiNearSearch;
import com.belbetra.cm.ui.share.mode.CldModeS32;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.share.CldShareUtil;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiNearSearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.app.model.CldSearchSpec.CldPoiInfo;
import com.belbetra.nv.h.R;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:范围内查找列表界面
 */
public class CldModeS3 extends BaseHFModeFragment {

    private final String TAG = "CldModeS3";

    private static final int WIDGET_ID_BTN_LEFT = 0x01;
    private static final int WIDGET_ID_BTN_SEARCH = 0x02;
    private static final int WIDGET_ID_BTN_CHOOSE = 0x03;
    private static final int WIDGET_ID_BTN_VOICE = 0x04;
    /** 搜索输入框 */
    private static final int WIDGET_ID_EDIT_SEARCH = 0x05;

    /**
     * Message code posted by the search callback and handled by mHandler to append a page.
     */
    private final int MSG_ID_HANDLER_UPDATELIST = 0x00ff;
    /** POI列表 */
    private HFExpandableListWidget mListWidget;
    /** 搜索的结果(滚动列表时需要) */
    public static List<CldPoiInfo> cldSearchResult = new ArrayList<CldSearchSpec.CldPoiInfo>();
    /** 当前需要分享的poi对象(根据状态判读选中那个) */
    private CldPoiInfo curPoiInfo;
    /** 选中行的索引 */
    private int curIndex;
    // 列表底部上拉控件
    private HFLabelWidget lblPull, lblPull_NoMore;
    private HFImageWidget imgPull;
    private RotateAnimation mArrowAnim, mLoadingAnim;

    private CldSearchResult mCurResult;
    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
    /** 当前选择点的属性 */
    private CldPoiInfo mLocPoiSpec;
    /** 搜索输入框 */
    private HFEditWidget edtSearch;
    /**
     * Number of the last requested results page. The first page is the shared list this mode opens
     * with, so pull-ups pre-increment this and ask for page 2 onward.
     */
    private int mSearchIndex = 1;
    /**
     * Set by the handler once a short page arrives or the total passes 99. While set, the footer
     * shows the no-more label and pull-up requests stop.
     */
    private boolean isNoMoreResult = false;
    private HFLayerWidget layPrompt;
    /**
     * Both the page size sent to the search and the threshold for a full page: a returned page
     * smaller than this means no further pages exist.
     */
    private final int COUNT_PAGE = 20;
    /**
     * Upper bound for mSearchIndex. Because it is checked before incrementing, pages 2 to 5 can be
     * requested, at most four extra pages.
     */
    private final int MAX_INDEX = 5;
    private final int RADIUS_SEACH = 100;

    @Override
    protected String getModeName() {
        return "S3.lay";
    }

    @Override
    protected boolean initLayers() {
        return false;
    }

    @Override
    protected boolean onInit() {
        // initIntent must run before initDatas, which reads cldSearchResult and selects its first
        // entry.
        initIntent();
        initControls();
        initDatas();
        return super.onInit();
    }

    private void initIntent() {
        // clear() acts on the list the field held before the reassignment below. After it, the
        // field is the same list object as CldShareUtil.cldShareSearchResult, so appended pages
        // also land in that shared list.
        cldSearchResult.clear();
        cldSearchResult = CldShareUtil.cldShareSearchResult;
        if (cldSearchResult != null && cldSearchResult.size() > 0) {
            // The first shared POI becomes the centre for every later nearby-page request. Without
            // it, getMorePoiResult sends nothing.
            mLocPoiSpec = CldShareUtil.cldShareSearchResult.get(0);
        }
    }

    @Override
    protected boolean initControls() {
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListLocation");
        bindControl(WIDGET_ID_BTN_LEFT, "btnLeft", mClickListener);
        bindControl(WIDGET_ID_BTN_SEARCH, "btnSearch", mClickListener);
        bindControl(WIDGET_ID_EDIT_SEARCH, "edtSearch", mClickListener);
        edtSearch = (HFEditWidget) CldModeUtils.findWidgetByName(this, "edtSearch");
        if(edtSearch!= null){
            // The edit box is made non-focusable so tapping it reaches the bound click handler,
            // which opens the search mode instead of taking text here.
            EditText mEditText =  (EditText) edtSearch.getObject();
            mEditText.clearFocus(); //取消焦点
            mEditText.setFocusable(false);
        }
        layPrompt = getLayer("layPrompt");
        Interpolator interpolator = new LinearInterpolator();
        // Arrow flip for the pull footer: a half turn about its own centre. fillAfter keeps it
        // flipped after the 650 ms run.
        mArrowAnim = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mArrowAnim.setInterpolator(interpolator);
        mArrowAnim.setDuration(650);
        mArrowAnim.setFillAfter(true);
        // Spinner used while a page loads. It plays a single 650 ms turn because no repeat count
        // is set.
        mLoadingAnim = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mLoadingAnim.setInterpolator(interpolator);
        mLoadingAnim.setDuration(650);
        return true;
    }

    private void initDatas() {
        if (cldSearchResult.size() > 0) {
            // Defaults the share target to the first row, matching curIndex's initial 0, so the
            // search button can share without a row tap.
            curPoiInfo = cldSearchResult.get(0);
        }
        if (null != mListWidget) {
            mListWidget.setAdapter(new ListAdapter());
            // Only pull-up is wired; it drives paging through HMOnPullGestureListener.
            mListWidget.setPullUpEnable(true);
            mListWidget.setPullDownEnable(false);
            mListWidget.setOnFootorPullUpListener(new HMOnPullGestureListener());
            mListWidget.setOnGroupClickListener(new HMIListGroupClickListener());
            View mView = mListWidget.getFootorView();
            if (mView != null) {
                HFLayerWidget mLayer = (HFLayerWidget) mView;
                lblPull = (HFLabelWidget) mLayer.findWidgetByName("lblPull1");
                imgPull = (HFImageWidget) mLayer.findWidgetByName("imgPull1");
                lblPull_NoMore = (HFLabelWidget) mLayer.findWidgetByName("lblPull3");
                mView.setVisibility(View.VISIBLE);
                if (lblPull_NoMore != null) {
                    // Nudges the no-more label right by 10 units scaled to the screen before
                    // giving it its text.
                    HFWidgetBound moreBound = lblPull_NoMore.getBound();
                    int left = moreBound.getLeft();
                    moreBound.setLeft(left + CldModeUtils.getScaleX(10));
                    lblPull_NoMore.setBound(moreBound);
                    lblPull_NoMore.setText("没有更多结果啦");
                }
                // The footer starts in the pull-to-load state, with the no-more label hidden.
                CldModeUtils.setWidgetVisible(true, lblPull, imgPull);
                CldModeUtils.setWidgetVisible(false, lblPull_NoMore);
            }
            mListWidget.notifyDataChanged();
        }
        // Shows the prompt layer instead of the list when the shared result is empty.
        switchListLay();
    }

    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget widget) {
            int wId = widget.getId();
            switch (wId) {
                case WIDGET_ID_BTN_LEFT:
                    HFModesManager.returnMode();
                    break;
                case WIDGET_ID_BTN_SEARCH:
                    // Only acts when a POI is selected. It leaves this mode first, then hands
                    // name, address and coordinates to the share utility.
                    if (curPoiInfo != null) {
                        HFModesManager.returnMode();
                        String name = curPoiInfo.name;
                        String address = curPoiInfo.address;
                        long x = curPoiInfo.getX();
                        long y = curPoiInfo.getY();
                        CldShareUtil.createPoiShare(name, address, x, y);
                    }

                    break;
                // Replaces this mode with the text search mode instead of stacking it on top.
                case WIDGET_ID_EDIT_SEARCH://范围内查询界面转查询界面
                    HFModesManager.returnMode();
                    HFModesManager.createMode(CldModeS32.class);
                    break;
                default:
                    break;
            }
        }
    }

    private class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
        @Override
        public void OnClick(HFBaseWidget widget, HFLayerWidget l, int index) {

            // An index equal to the list size, one past the last POI, is ignored. For a larger
            // index curIndex still changes, but curPoiInfo keeps its previous POI, and that POI is
            // shared.
            if (cldSearchResult.size() != index) {
                curIndex = index;
                if (cldSearchResult.size() > curIndex) {
                    curPoiInfo = cldSearchResult.get(curIndex);
                    CldLog.p("getGroupData---" + index + "poiName--" + curPoiInfo.name);
                }

                // Refreshing redraws the checkmark on the newly chosen row before the mode closes.
                if (mListWidget != null) {
                    // 刷新列表
                    mListWidget.notifyDataChanged();
                }

                if (curPoiInfo != null) {
                    HFModesManager.returnMode();
                    String name = curPoiInfo.name;
                    String address = curPoiInfo.address;
                    long x = curPoiInfo.getX();
                    long y = curPoiInfo.getY();
                    CldShareUtil.createPoiShare(name, address, x, y);
                }
            }
        }
    }

    /** 展开列表适配器 */
    private class ListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View item) {
            return null;
        }

        @Override
        public int getGroupCount() {
            // Null-safe, so the adapter reports zero rows rather than failing when there is no
            // list.
            return cldSearchResult == null ? 0 : cldSearchResult.size();
        }

        @Override
        public View getGroupData(int groupIndex, View item) {
            CldLog.i(TAG, "groupIndex=" + groupIndex);
            HFLayerWidget l = (HFLayerWidget) item;
            if (null != l) {
                l.setVisible(true);
                HFLabelWidget lblName = (HFLabelWidget) l.findWidgetByName("lblName");
                HFLabelWidget lblArea = (HFLabelWidget) l.findWidgetByName("lblArea");
                HFLabelWidget lblPrompt = (HFLabelWidget) l.findWidgetByName("lblPrompt");
                HFImageWidget imgChoose = (HFImageWidget) l.findWidgetByName("imgChoose");
                HFImageWidget imgMiddleLine = (HFImageWidget) l.findWidgetByName("imgMiddleLine");
                HFImageWidget imgBottomLine = (HFImageWidget) l.findWidgetByName("imgBottomLine");
                // Rows outside the list are returned visible but left unfilled.
                if (-1 < groupIndex && groupIndex < cldSearchResult.size()) {
                    CldPoiInfo poi = cldSearchResult.get(groupIndex);
                    CldModeUtils.setWidgetVisible(false, lblPrompt, imgBottomLine);
                    CldModeUtils.setWidgetVisible(true, lblName, lblArea, imgMiddleLine);
                    // Only the row matching curIndex shows the checkmark.
                    CldModeUtils.setWidgetVisible(curIndex == groupIndex,
                            imgChoose);
                    // Rows are numbered from 1: group index 0 with POI name "A" reads "1.A".
                    lblName.setText((groupIndex + 1) + "." + poi.name);
                    lblArea.setText("  " + poi.address);
                }
            }
            return item;
        }

    }

    /** 触摸屏拉动事件接口HFOnPullGestureListener(变长列表) */
    private class HMOnPullGestureListener implements HFExpandableListWidget.OnPullGestureListener {

        @Override
        public void onRefresh(View footView) {
            CldLog.i(TAG, "onRefresh");
            // Stops when the fragment is detached, since string resources are read below.
            if(getActivity() == null){
                return;
            }
            if (imgPull != null && lblPull != null && mListWidget != null) {
                // Completes the list's footer refresh, then at once switches the footer to the
                // loading text and a spinning image. The spinner keeps running until the handler
                // clears it or the state changes.
                int strId = R.string.load_end;
                lblPull.setText(getResources().getString(strId));
                imgPull.setImageDrawable(null);
                mListWidget.onFooterRefreshComplete();
                strId = R.string.loading;
                lblPull.setText(getResources().getString(strId));

                int imgId = 41760;
                imgPull.setImageDrawable(HFModesManager.getDrawable(imgId));
                ImageView view = (ImageView) imgPull.getObject();
                view.startAnimation(mLoadingAnim);
            }
            // Shows either the pull label and image or the no-more label, depending on whether
            // paging has ended.
            CldModeUtils.setWidgetVisible(!isNoMoreResult, lblPull, imgPull);
            CldModeUtils.setWidgetVisible(isNoMoreResult, lblPull_NoMore);
            // 加载下一页数据,同时index增加1
            if (!CldShareUtil.isFastDoubleClick() && !isNoMoreResult) {//防止快速连续点击
                if(mSearchIndex < MAX_INDEX){
                    mSearchIndex++;
                    CldLog.p("getMoreData---" + mSearchIndex);
                    getMorePoiResult(mSearchIndex);
                }
            }

        }

        @Override
        public void onFlingStop(View view) {
        }

        @Override
        public void onTouchScroll(View view, int distance) {
        }

        @Override
        public void onFinish(View view) {
            CldLog.i(TAG, "onFinish");
            // Once paging has ended the footer is left on the no-more label, so the arrow and pull
            // text are not restored.
            if (!isNoMoreResult) {
                if (imgPull != null && lblPull != null) {
                    ImageView imageView = (ImageView) imgPull.getObject();
                    imageView.startAnimation(mArrowAnim);
                    String text = getResources().getString(R.string.pullup_to_load);
                    lblPull.setText(text);
                }
            }

        }

        @Override
        public void onBegin(View view) {
            CldLog.i(TAG, "onBegin");
            if (!isNoMoreResult) {
                if (imgPull != null && lblPull != null) {
                    ImageView imageView = (ImageView) imgPull.getObject();
                    // mArrowAnim restarts from 0 each time, so onBegin and onFinish both replay
                    // the same half-turn flip, only with different text.
                    imageView.startAnimation(mArrowAnim);
                    String text = getResources().getString(R.string.release_to_refresh);
                    lblPull.setText(text);
                }
            }
        }
    }

    /**
     * Bound to the main looper so list and footer updates run on the UI thread, whichever thread
     * delivers the search callback.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ID_HANDLER_UPDATELIST:
                    CldProgress.cancelProgress();
                    if (mCurResult != null && mCurResult.pois != null) {
                        // Appends the page and judges paging. A 20-item page with 60 results in
                        // total leaves more to load; a 13-item page ends paging, as does a full
                        // page that takes the total to 100, since 99 < 100.
                        cldSearchResult.addAll(mCurResult.pois);
                        int res = mCurResult.pois.size();
                        int allResult = cldSearchResult.size();
                        CldLog.p("CldModeS3onGetPoiResult---" + res + "---allResult:"
                                + allResult);
                        if (res < COUNT_PAGE) {
                            isNoMoreResult = true;
                        } else {
                            if (99 < allResult) {// 当数据大于设置的数据后，提示没有更多数据
                                isNoMoreResult = true;// 此时没有更多了
                            } else {
                                isNoMoreResult = false;// 此时还有更多
                            }
                        }
                        CldModeUtils.setWidgetVisible(!isNoMoreResult, lblPull, imgPull);
                        CldModeUtils.setWidgetVisible(isNoMoreResult, lblPull_NoMore);
                        if (null != mListWidget) {
                            // Pull-up is switched off together with the no-more label, so the list
                            // stops offering further pulls.
                            mListWidget.setPullUpEnable(!isNoMoreResult);
                            mListWidget.notifyDataChanged();
                        }
                       switchListLay();
                    } else if (getActivity() != null && imgPull != null && lblPull != null) {
                        // No page came back, so the footer returns from the loading state.
                        ((ImageView) imgPull.getObject()).clearAnimation();
                        lblPull.setText(getResources().getString(R.string.pullup_to_load));
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The list and the prompt layer are shown in turn: the list when there are results, the prompt
     * when there are none or the list is null.
     */
    private void switchListLay() {
        boolean listvisible = false;
        if (cldSearchResult != null && cldSearchResult.size() != 0) {
            listvisible = true;
        }
        if (mListWidget != null) {
            mListWidget.setVisible(listvisible);
        }
        layPrompt.setVisible(!listvisible);
    }

    private void getMorePoiResult(int index) {
        // With no centre point the request is skipped; onRefresh has already advanced mSearchIndex
        // and started the spinner by then.
        if (mLocPoiSpec == null) {
            return;
        }
        CldPoiNearSearchOption mPoiNearbySearchOption = new CldPoiNearSearchOption();
        // The POI's x is sent as longitude and y as latitude.
        mPoiNearbySearchOption.location.longitude = mLocPoiSpec.getX();
        mPoiNearbySearchOption.location.latitude = mLocPoiSpec.getY();
        mPoiNearbySearchOption.sortType = ProtCommon.SortType.SORT_BY_DEFAULT;
        mPoiNearbySearchOption.radius = RADIUS_SEACH;
        // The page number comes from mSearchIndex, and pageCapacity matches the COUNT_PAGE
        // threshold the handler uses to spot the last page.
        mPoiNearbySearchOption.pageNum = index;
        mPoiNearbySearchOption.pageCapacity = COUNT_PAGE;
        mPoiNearbySearchOption.keyword = "";
        mPoiNearbySearchOption.searchFrom = ProtSearch.SearchFrom.FROM_INPUT;

        // 获取搜索引擎
        CldPoiNearSearch.getInstance().setPoiSearchListner(new CldOnPoiSearchResultListener() {

            @Override
            public void onGetPoiSearchResult(int code, CldSearchResult result) {
                // The result code is not checked. If two results arrive before the handler runs,
                // the message handling reads only the latest stored result.
                mCurResult = result;
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_ID_HANDLER_UPDATELIST);
                }
            }
        });
        CldPoiNearSearch.getInstance().searchNearby(mPoiNearbySearchOption);
    }
}
