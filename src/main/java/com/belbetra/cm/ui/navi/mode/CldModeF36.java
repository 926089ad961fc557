/*
 * Shows a screen laid out by "F36.lay" where the user ticks preference types shown as an
 * expandable list, and saves the choices only on confirm. onInit loads the preference beans into
 * mList before the controls are bound, because the adapter and click handlers read them. Group and
 * child text come from the static arrays in CldNRPreUtil. A child's checked state is found by
 * matching its text against the bean type names. Tapping a child flips the matching beans in
 * memory and redraws the list. Confirm writes every bean through savePreference; cancel and the
 * background images return without saving.
 */
package com.belbetra.cm.ui.navi.mode;

import android.view.View;
import android.widget.ExpandableListView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFCheckBoxWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.navi.util.CldNRPreUtil;
import com.belbetra.cm.util.CldModeUtils;

import java.util.List;

public class CldModeF36 extends BaseHFModeFragment {
    
    /**
     * Holds the working copy of the checked states. It must be filled by initData before the list
     * is drawn, or isChecked and changePreferenceChecked fail on null.
     */
    private List<CldNRPreUtil.TypeDetailBean> mList=null;
    
    private HFExpandableListWidget mListWidget;
    final private int WIDGET_ID_LAY_SET             =1; 
    final private int WIDGET_ID_BTN_CANCEL          =2; 
    final private int WIDGET_ID_BTN_CONFIRM         =3; 
    final private int WIDGET_ID_IMG_NAVI            =4;
    final private int WIDGET_ID_IMG_ASH             =5;

    private HMIONCtrlClickListener mClickListener = new HMIONCtrlClickListener();
    @Override
    protected String getModeName() {
        return "F36.lay";
    }
    @Override
    protected boolean onInit() {     
        initData();
        initLayers();
        initControls();
        return super.onInit();
    }
   
    private void initData(){
        mList=CldNRPreUtil.getAllTypeList();
    }
   
    @Override
    protected boolean initControls() {
        setListener(mClickListener);
        bindControl(WIDGET_ID_BTN_CANCEL, "btnCancel");
        bindControl(WIDGET_ID_BTN_CONFIRM, "btnConfirm");
        // Landscape binds the navigation background image and portrait binds the ashes image; both
        // close the screen without saving.
        if(!CldModeUtils.isPortraitScreen()){
            bindControl(WIDGET_ID_IMG_NAVI, "imgBGNavigation");
        }else{
            bindControl(WIDGET_ID_IMG_ASH, "imgAshes");
        }
        mListWidget = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "lstPreferences");
        LstAdapter mAdapter = new LstAdapter();
        mListWidget.setAdapter(mAdapter);
        mListWidget.expandGroup(-1);

        mListWidget.setOnChildClickListener(new OnListChildClickInterface());

        ExpandableListView mExpListView = (ExpandableListView) mListWidget.getObject();
        // Returning true consumes the group click, so ExpandableListView skips its default expand
        // and collapse and the groups stay as set above.
        mExpListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2,
                    long arg3) {
                return true;//true,屏蔽下拉功能
            }
        });

        return false;
    }
          
    private class LstAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
        @Override
        public int getGroupCount() {
            return CldNRPreUtil.mType.length;
        }

        @Override
        public int getChildCount(int groupPosition) {
            // Child counts come from the matching row of mTypeDetail, so mType and mTypeDetail
            // must have the same number of groups.
            return CldNRPreUtil.mTypeDetail[groupPosition].length;
        }

        @Override
        public View getGroupData(int groupPosition, View view) {
            HFLayerWidget mLayer = (HFLayerWidget) view;
            if (mLayer != null) {
                HFLabelWidget lblCategory = (HFLabelWidget) mLayer.findWidgetByName("lblCategory");
                if (lblCategory != null) {
                    lblCategory.setText(CldNRPreUtil.mType[groupPosition]);
                }
            }
            return view;
        }

        @Override
        public View getChildData(int groupPosition, int childPosition, View view) {
            HFLayerWidget mLayer = (HFLayerWidget) view;
            if (mLayer != null) {
                String mTypeName=CldNRPreUtil.mTypeDetail[groupPosition][childPosition];
                HFLabelWidget lblSetUp = (HFLabelWidget) mLayer.findWidgetByName("lblSetUp"); 
                HFCheckBoxWidget checkBox1 = (HFCheckBoxWidget) mLayer.findWidgetByName("CheckBox1");    
                if(lblSetUp != null) {
                    lblSetUp.setText(mTypeName);
                }
                // The checkbox is set on every bind, not only when checked, because row views can
                // be reused and would otherwise keep an earlier row's state.
                if(isChecked(mTypeName)){
                    checkBox1.setChecked(true);
                }else{
                    checkBox1.setChecked(false);
                }
            }
            return null;
        }
    }
    class OnListChildClickInterface implements HFExpandableListWidget.HFOnListChildClickInterface {
        @Override
        public void OnClick(HFBaseWidget sender, HFLayerWidget layer, int groupPosition,
                int childPosition) {
            // Flips the current state of that child's matching beans, for example from checked to
            // unchecked. It then asks the widget to redraw so the checkboxes show the new values.
            String mTypeName=CldNRPreUtil.mTypeDetail[groupPosition][childPosition];
            changePreferenceChecked(mTypeName, !isChecked(mTypeName));
            mListWidget.notifyDataChanged();       
        }
    }
       
    /**
     * Returns true if any bean whose type name is a suffix of the child text is checked. With a
     * child "Fast food" and beans "food" (unchecked) and "Fast food" (checked), the result is
     * true.
     */
    private boolean isChecked(String mTypeName){
        boolean isChecked=false;
        for(int i=0;i<mList.size();i++){
            CldNRPreUtil.TypeDetailBean mTypeDetailBean=mList.get(i);
            if(mTypeName.endsWith(mTypeDetailBean.getTypeName())){
                if(mTypeDetailBean.isChecked()){
                    isChecked=true;
                }
            }
        }
        return isChecked;     
    }
    
    /**
     * Uses the same suffix match as isChecked and sets every matching bean to the same value, so a
     * later isChecked call on this name reflects the change.
     */
    private void changePreferenceChecked(String mTypeName,boolean isChecked){
        for(int i=0;i<mList.size();i++){
            CldNRPreUtil.TypeDetailBean mTypeDetailBean=mList.get(i);
            if(mTypeName.endsWith(mTypeDetailBean.getTypeName())){
                mList.get(i).setChecked(isChecked);
            }
        }
    }
    /**
     * Only this loop persists choices; it saves every bean whether it changed or not.
     */
    private void saveCurList(){
        for(int i=0;i<mList.size();i++){
            CldNRPreUtil.savePreference(mList.get(i));
        }
    }
    protected class HMIONCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
        @Override
        public void onClick(HFBaseWidget baseWidget) {
            switch (baseWidget.getId()) {
                case WIDGET_ID_BTN_CANCEL:
                case WIDGET_ID_IMG_NAVI:  
                case WIDGET_ID_IMG_ASH:   
                    HFModesManager.returnMode();
                    break;
                // Confirm saves before returning, so the saved preferences match the checkboxes
                // shown at that moment.
                case WIDGET_ID_BTN_CONFIRM:
                    saveCurList();
                    HFModesManager.returnMode();
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    protected boolean initLayers() {
        return false;
    }

}
