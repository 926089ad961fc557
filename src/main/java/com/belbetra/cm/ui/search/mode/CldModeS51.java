/*
 * Runs a search screen that lists saved destination searches and re-runs one when it is tapped.
 * onInit sets the search centre from the intent or the map, registers this fragment with the
 * shared CldPoiSearch instance and picks the search city. initControls then builds the history
 * list. A tap on a history row fills searchKey and starts an asynchronous keyword search.
 * onGetPoiSearchResult receives the answer, records it in history and opens the result view, or
 * opens CldModeS31 when nothing is found. The district fields are shared between setSearchCity,
 * the position callback and the query builder, and the callback can overwrite them later.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.search.util.CldPoiSearch;
import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.ui.search.util.SearchCityBean;
import com.belbetra.cm.ui.search.util.SearchHistoryBean;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.db.sqlite.WhereBuilder;
import com.belbetra.db.utils.CldDbUtils;
import com.belbetra.db.utils.DbException;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.model.SearchPattern;
import com.belbetra.mapapi.search.CldSearchUtils;
import com.belbetra.mapapi.search.app.api.CldOnPoiSearchResultListener;
import com.belbetra.mapapi.search.app.api.CldPoiCitySearchOption;
import com.belbetra.mapapi.search.app.model.CldSearchResult;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.mapapi.search.poi.CldPositonInfos;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.ols.module.search.parse.ProtSearch;

import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPWidgetEvent;

import java.util.ArrayList;
import java.util.List;

public class CldModeS51  extends BaseHFModeFragment implements CldOnPoiSearchResultListener  {
    /**
     * 向导界面模式
     * 目的地搜索模式
     */
    private final int WIDGET_ID_BTN_BACK = 1;
    private HFExpandableListWidget mHistoryLstCircum = null;

    HFBaseWidget.HFOnWidgetClickInterface mClickListener = null;
    
    private HMIHistoryAdapter historyAdapt = null;
    
    /**
     * City used by poiSearch, with these defaults kept until setSearchCity or the asynchronous
     * position callback replaces them; a positive id is sent in preference to the name.
     */
    private int districtId = 440300;
    private String districtName ="深圳市";
    private String shortName ="";
    
    /**
     * Keyword of the last tapped history row; search() sends it, and onGetPoiSearchResult stores
     * it in history.
     */
    private String searchKey ="";
    
    /**
     * Centre point sent as the query location; the intent or map centre sets it first, and
     * setSearchCity replaces it when a valid location fix exists.
     */
    HPWPoint mCurrentPoint = new HPWPoint();

    /**
     * 保存历史记录对象
     */
    private List<SearchHistoryBean>  historyPoiInfo  = new ArrayList<SearchHistoryBean>();

    @Override
    protected String getModeName() {
        // Name of the layout file from which this mode's widgets, such as "ListHistory" and
        // "btnLeft", are looked up.
        return "R52.lay";
    }

    @Override
    protected boolean onInit() {
        getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //获取传入参数
        Intent intent = getIntent();
        int poiX = intent.getIntExtra("poiX", 0);
        int poiY = intent.getIntExtra("poiY",0);
        // getIntExtra returns 0 when an extra is missing, so a missing or zero coordinate on
        // either axis makes the code use both coordinates of the screen centre instead.
        if(poiX==0 || poiY ==0){
            HPWPoint mHPWPoint = CldModeUtils.getCenter(2);
            poiX = (int) mHPWPoint.x;
            poiY = (int) mHPWPoint.y;
        }
        mCurrentPoint.x =poiX;
        mCurrentPoint.y = poiY;
        // The search singleton reports to one listener, so the fragment must register before any
        // search; onReEnter registers it again after another mode has taken over.
        CldPoiSearch.getInstance().setPoiSearchListner(this);
        
        initControls();
        setSearchCity();
        // initControls runs before setSearchCity, so the history list is shown while the city may
        // still hold its default values.
        return super.onInit();
    }

    private void setSearchCity(){
        CldLog.p("getLocation CldLocator.isLocationValid()="+ CldLocator.isLocationValid());
        // A city chosen by hand takes priority over both the location fix and the map centre, and
        // no position lookup is started in that case.
        if(CldPoiSearchUtil.isSwitchedCity()){
            districtName =CldPoiSearchUtil.getHdistrictName();
            districtId = CldPoiSearchUtil.gethDistrictId();
            shortName = CldPoiSearchUtil.gethShortName();
            return;
        }
        if(CldLocator.isLocationValid()){
            HPWPoint mHPWPoint = CldLocator.getLocationPosition();
            mCurrentPoint = mHPWPoint;
            // Starts the asynchronous district lookup, but the synchronous locator district set
            // below is applied first; if the callback later returns a positive id, it overwrites
            // that district.
            getLocation(mHPWPoint);
            mCurrentPoint = mHPWPoint;
            int locationId = CldLocator.getLocationDistrictID();
            //城市ID 不合法
            if(locationId <=0){
                // With no valid district id from the locator, only the asynchronous lookup can set
                // the city, so the earlier values stay in use until it answers.
                getLocation(mHPWPoint);
                return;
            }
            // getSingleDistrict returns a pair: index 0 is the numeric district id and index 1 is
            // its name.
            districtId = (int) CldSearchUtils.getSingleDistrict(locationId,2)[0];
            districtName =(String) CldSearchUtils.getSingleDistrict(locationId,2)[1];
            shortName = CldSearchUtils.getDistrictShortName(districtId);
        }else{
            HPWPoint mHPWPoint = CldMapApi.getNMapCenter();
            getLocation(mHPWPoint);
            
        }
    }
    /**
     * 获取城市
     * @param mHPWPoint
     */
    private void getLocation(HPWPoint mHPWPoint) {
        // Resolves the district containing the point; the result arrives through the listener, not
        // as a return value.
        CldPoiSearchUtil.getPoiInforByPoint(CldPositonInfos.PositionType.POSITION_DISTRICT, mHPWPoint,
                getContext(), false, new CldPositonInfos.PisitionListener() {
            @Override
            public void onPisitionCallBack(final CldPositonInfos.PositionInfor mPositionInfor, final boolean isSuccessGet) {
                // The callback can arrive after the fragment has been detached; a null activity
                // means the result is dropped.
                if(getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A non-positive id leaves the current city unchanged, so a failed
                            // lookup never clears a city found earlier.
                            if (mPositionInfor.districtId > 0) {
                                districtId = (int) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId,2)[0];
                                districtName = (String) CldSearchUtils.getSingleDistrict(mPositionInfor.districtId,2)[1];
                                shortName = CldSearchUtils.getDistrictShortName(districtId);
                            }
                        }
                    });
                   
                }
            }
        }, true,  false);
    }
    
    /**
     * 初始控件
     */
    @Override
    protected boolean initControls() {
        CldModeUtils.setHBGlineBackColor(this, "layBGPopBox2");

        mClickListener = new HMIOnCtrlClickListener();
        CldModeUtils.initControl(WIDGET_ID_BTN_BACK, this, "btnLeft", mClickListener);
        //初始化横屏通用控件
        CldModeUtils.initCommonLandControls(getCurrentMode(),mClickListener);
        
        mHistoryLstCircum = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListHistory");
        mHistoryLstCircum.setOnGroupClickListener(new HMIPlaceListGroupClickListener());

        displaySearchHistory();
        return true;
    }
    
    /**
     * 清空搜索历史记录
     */
    private void clearSearchHistory(){
        // Clears only after the user confirms; cancelling leaves the history unchanged.
        CldPromptDialog.createPromptDialog(getContext(), null,"确定要清空历史记录吗?", "清空", "取消", new CldPromptDialog.PromptDialogListener() {
            @Override
            public void onSure() {
                CldDbUtils.deleteAll(SearchHistoryBean.class);
                ToastDialog.showToast(getContext(), "删除成功!");
                // Reloads from storage so the list hides and the "no history" label appears.
                displaySearchHistory();
            }
            @Override
            public void onCancel() {
            }
        });
    }
    
    private void displaySearchHistory(){
        historyPoiInfo.clear();
        historyPoiInfo.addAll(CldPoiSearchUtil.getSearchHistoryLst());
        HFLabelWidget lblNoneHistory = getLabel("lblNoneHistory");
        // Either the list or the "no history" label is visible, never both.
        if(historyPoiInfo.size()<=0){
            mHistoryLstCircum.setVisible(false);
            lblNoneHistory.setVisible(true);
        }else{
            lblNoneHistory.setVisible(false);
            mHistoryLstCircum.setVisible(true);
        }
        // The adapter is created and attached only once; later calls refill its list and notify
        // the widget, so the same adapter object is kept.
        if(historyAdapt == null){
            historyAdapt = new HMIHistoryAdapter();
            historyAdapt.getList().clear();
            historyAdapt.getList().addAll(historyPoiInfo);
            mHistoryLstCircum.setAdapter(historyAdapt);
            mHistoryLstCircum.notifyDataChanged();
            mHistoryLstCircum.expandGroup(-1);
        }else{
            historyAdapt.getList().clear();
            historyAdapt.getList().addAll(historyPoiInfo);
            mHistoryLstCircum.notifyDataChanged();
            mHistoryLstCircum.expandGroup(-1);
        }
    }
    
    
    private void search(){
        // Always asks for the first page of results for the current searchKey.
        poiSearch(0,searchKey);
    }
    

    public void poiSearch(int pageNum,String searchKey ) {
        CldPoiCitySearchOption mPoiDistrictSearchOption = new CldPoiCitySearchOption();
        // A positive district id is sent as a decimal string, for example 440300 becomes "440300";
        // otherwise the district name is sent.
        if(districtId >0){
            mPoiDistrictSearchOption.city = districtId+""; 
        }else{
            mPoiDistrictSearchOption.city = districtName; 
        }
        mPoiDistrictSearchOption.keyword = searchKey;
        mPoiDistrictSearchOption.pageCapacity = CldPoiSearchUtil.getPagecapacity();
        mPoiDistrictSearchOption.pageNum = pageNum;
        mPoiDistrictSearchOption.searchPattern = SearchPattern.SEARCH_ONLINE_TO_OFFLINE;
        // The x and y of the centre point are sent as longitude and latitude.
        mPoiDistrictSearchOption.location.longitude = mCurrentPoint.x;
        mPoiDistrictSearchOption.location.latitude = mCurrentPoint.y;
        mPoiDistrictSearchOption.isRoutEnd =true;
        mPoiDistrictSearchOption.searchFrom = ProtSearch.SearchFrom.FROM_HISTORY;
        // Returns at once; the result is delivered to onGetPoiSearchResult through the listener
        // registered in onInit or onReEnter.
        CldPoiSearch.getInstance().searchJustPOI(mPoiDistrictSearchOption);
    }
    
    @Override
    public void onStop() {
        CldLog.p("onStoponStop");
        super.onStop();
    }
    
    @Override
    protected boolean initLayers() {
        return false;
    }
    
    private void promptSearch(final String promptStr) {
        // Posts the toast to the UI thread, so it can be called from any thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
              Toast.makeText(getContext(), promptStr, Toast.LENGTH_SHORT).show();
            }

          });
    }
    
    @Override
    protected boolean onReEnter() {
        
        // The shared search instance may now report to another mode, so this fragment registers
        // again before it can receive results.
        CldPoiSearch.getInstance().setPoiSearchListner(this);
        return super.onReEnter();
    }

    private void showProgress(String msgStr) {
        // The cancel callback does nothing; the progress is closed only by onGetPoiSearchResult.
        CldProgress.showProgress(msgStr, new CldProgress.CldProgressListener() {
               @Override
               public void onCancel() {
                
               }
           });
    }
    /**
     * 此方法主要处理控件以外的handle
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument arg) {
        boolean ret = true;
        // Events with this type and subtype are read as key events; every such event returns true,
        // so none reaches the base class, and only the back key has an action.
        if (arg.eventType == 1
                && arg.eventSubtype == 2) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = arg.getKeyEventArgs();
            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                CldPoiSearchUtil.selectPoiCallBack();
            }
        } else {
            ret = super.onMessageProc(arg);
        }
        return ret;
    }
    @Override
    public void onGetPoiSearchResult(final int errorCode,final CldSearchResult result)
    {
        // Progress is closed first, so a result always removes the loading indicator, even if the
        // fragment has been detached.
        CldProgress.cancelProgress();
      if(getActivity() == null){
          return;
      }
      List<CldSearchSpec.CldPoiInfo>  mPoiSpecList;
      // A null result or null pois list becomes an empty list, so the size check below is safe.
      if(null != result && null != result.pois){
          mPoiSpecList =result.pois;
      }else{
          mPoiSpecList = new ArrayList<CldSearchSpec.CldPoiInfo>();
      }
      final List<CldSearchSpec.CldPoiInfo>  list = mPoiSpecList;
      getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {

              // With a non-zero errorCode, result is not read, and only the network error toast is
              // shown.
              if(errorCode != 0){
                  promptSearch(getResources().getString(R.string.common_network_abnormal));
              }else{
                  switch (result.resultType) {
                  case RESULT_LOCATION:
                      // A location-type result is stored as a plain keyword entry with no point,
                      // then the result view opens for that keyword and city.
                      CldPoiSearchUtil.addSearchHistory(searchKey,null,"",null,null,false);
                      CldPoiSearchUtil.getHSearchResult(getContext(),searchKey,districtName,districtId);
                      break;
                  case RESULT_SEARCH:
                      // An empty result list opens CldModeS31 instead of recording history.
                      if (list.size() > 0) {
                          CldPoiSearchUtil.addSearchHistory(searchKey,null,"",null,null,false);
                          CldPoiSearchUtil.getHSearchResult(getContext(),searchKey,districtName,districtId);
                      } else {
                          HFModesManager.createMode(CldModeS31.class);
                      }
                      break;
                  case RESULT_RGEO:
                      //对于逆地址
                      List<Object> currentList = new   ArrayList<Object>();
                      if(null != result.rgeo && result.rgeo.pois.size() >0 ){
                          currentList.addAll(result.rgeo.pois);
                          
                          String  POiName=result.rgeo.pois.get(0).name;
                          // This local variable hides the field, so the first reverse-geocoded
                          // place's address is stored and passed as its district name, while
                          // districtId still comes from the field.
                          String  districtName =result.rgeo.pois.get(0).address;
                          String  poiId =result.rgeo.pois.get(0).uid;
                          HPWPoint mPoint= new HPWPoint();
                          mPoint.x=result.rgeo.pois.get(0).getX();
                          mPoint.y=result.rgeo.pois.get(0).getY();
                          
                          int naviPoiX=0; 
                          int naviPoiY =0;
                          
                          // When the place has no routing points, the navigation point stays at
                          // 0,0.
                          if(result.rgeo.pois.get(0).routingLatLngs.size() >0){
                              naviPoiX = (int) result.rgeo.pois.get(0).routingLatLngs.get(0).longitude;
                              naviPoiY = (int) result.rgeo.pois.get(0).routingLatLngs.get(0).latitude;
                          }
                          HPWPoint naviPoint =new HPWPoint();
                          naviPoint.x =naviPoiX;
                          naviPoint.y =naviPoiY;
                          //加入历史记录
                          CldPoiSearchUtil.addSearchHistory(POiName, districtName, poiId, mPoint, naviPoint, true);
                          CldPoiSearchUtil.getHSearchResult(getContext(), POiName,districtName,districtId);
                      }else{
                          HFModesManager.createMode(CldModeS31.class);
                      }
                      break;
                  default:
                      break;
                  }

              }
          }
      });
      
    }
    
    private class HMIHistoryAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        private List<Object> list = new ArrayList<Object>();
        public List<Object> getList() {
            return list;
        }

        @Override
        public int getGroupCount() {
            if (list.size() > 0) {
                // One extra group is added after the entries when any exist; with 3 entries the
                // count is 4, and group 3 is the clear-history row. An empty list gives 0 groups.
                return list.size() + 1;
            }
            return list.size();
        }

        @Override
        public int getChildCount(int groupIndex) {
            return 0;
        }

        @Override
        public View getGroupData(int groupIndex, View listItem) {
            HFLayerWidget layer = ((HFLayerWidget) listItem);
            HFImageWidget imgHistory = (HFImageWidget) CldModeUtils.findWidgetByName(layer, "imgHistory");
            HFLabelWidget lblHistory = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblHistory");
            HFLabelWidget lblEmpty = (HFLabelWidget) CldModeUtils.findWidgetByName(layer, "lblEmpty");
            HFButtonWidget widget = (HFButtonWidget)CldModeUtils.findWidgetByName(layer, "btnDelete");
            // An index at or past the list size is the trailing row, which shows lblEmpty and
            // hides the history label and icon.
            if (list.size() > groupIndex) {
                SearchHistoryBean mHistoryPoiInfo = (SearchHistoryBean) list.get(groupIndex);
                String poiName = mHistoryPoiInfo.getPoiName();
                String districtName = mHistoryPoiInfo.getDistrictName();
                lblHistory.setText(poiName);
                lblEmpty.setVisible(false);
                lblHistory.setVisible(true);
                imgHistory.setVisible(true);
            }else{
                lblEmpty.setVisible(true);
                lblHistory.setVisible(false);
                imgHistory.setVisible(false);
            }
            return listItem;
        }

        @Override
        public View getChildData(int groupIndex, int childIndex, View listItem) {
            return listItem;
        }
    }

    /**
     * 控件事件监听
     * 根据点击的Id进行跳转处理（业务逻辑）
     */
    protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget hfbasewidget) {
            //处理通用（竖屏和横屏）
            if (CldModeUtils.onCommClickLandHandler(CldModeS51.this, hfbasewidget.getId(), CldNvBaseEnv.getHpSysEnv(),
                    getResources(), getApplication())) {
                return;
            }
            //处理自己的竖屏业务
            switch (hfbasewidget.getId()) {
            case WIDGET_ID_BTN_BACK://返回
                CldPoiSearchUtil.selectPoiCallBack();
                break;
            }
        }
    }
    
    
    protected class HMIPlaceListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {

        @Override
        public void OnClick(HFBaseWidget parent, HFLayerWidget sender, int groupPosition) {
            
            // With no entries there are no rows, so any tap is ignored.
            if(historyAdapt.getList().size()>0){
                // The position equal to the list size is the extra trailing row added by
                // getGroupCount; for 3 entries, tapping position 3 asks to clear the history.
                if(historyAdapt.getList().size() ==groupPosition){
                    //删除
                    clearSearchHistory();
                }else{
                    SearchHistoryBean  object = (SearchHistoryBean) historyAdapt.getList().get(groupPosition);
                    int poiX = object.getPoiX();
                    int poiY = object.getPoiY();
                    String poiName = object.getPoiName();
                    String  poiId =object.getPoiId();
                    // Only the stored name is searched again; the progress shown next stays until
                    // onGetPoiSearchResult cancels it.
                    searchKey =poiName;
                    showProgress(getResources().getString(R.string.loading));
                    search();
                }
            }
        }
    }
    
    class OnItemLongClickListener implements HFExpandableListWidget.HFOnItemLongClickListener{
        @Override
        public void onItemLongClick(View view,boolean isGroup, int position, int id) {
            // The position must point to a real entry, so the trailing clear row (position ==
            // size) never opens the delete prompt.
            if(historyAdapt.getList().size()>0 && position <historyAdapt.getList().size()){
                CldPromptDialog.createPromptDialog(HFModesManager.getContext(), null,"确定删除此条搜索历史?", "确定", "取消", new CldPromptDialog.PromptDialogListener() {
                    @Override
                    public void onSure() {
                        try {
                            // Deletes rows whose poiName equals the chosen entry's name; a
                            // DbException is printed, and no message is shown.
                            CldDbUtils.getDbInstance().delete(SearchCityBean.class, WhereBuilder.b("poiName","=",((SearchHistoryBean)historyAdapt.getList().get(position)).getPoiName()));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    }

}
