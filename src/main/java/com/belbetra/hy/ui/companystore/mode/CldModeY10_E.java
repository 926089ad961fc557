/*
 * Shows a form for correcting a delivery store's details: name, address, contact, phone, remark,
 * one reference photo and a map position. It sends the edited values through
 * CldCompanyStoreUtil.uploadStore. The "frommode" intent extra picks the data source: "Y15" loads
 * the task store matching the "waybill" extra from the cached task detail, and any other non-empty
 * value loads the store handed over by the enterprise-store selection interface. onInit reads that
 * data, inflates the layout and binds the controls before copying the data into the fields, so
 * every view exists before it is filled. Text edits, map picks and photo changes all lead to
 * updateSubmitStatus or to message 2252, which keep the submit button and the photo slot in step
 * with the form.
 */
package com.belbetra.hy.ui.companystore.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.ui.scan.util.ImageUtils;
import com.belbetra.cm.ui.view.CustomButton;
import com.belbetra.cm.ui.view.CustomEditText;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldPhotoHelper;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.companystore.CldCompanyStoreUtil;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackPoiSelect;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.cm.util.wayBill.CldWayBillCacheUtil;
import com.belbetra.cm.util.wayBill.CldWayBillDetailUtil;
import com.belbetra.hy.ui.companystore.mode.adapter.CldImageUtils;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.h.R;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;

import hmi.packages.HPDefine;
import hmi.packages.HPWidgetEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CldModeY10_E extends BaseHFModeFragment{
    
    private CustomEditText edt_mendian_address; //门店地址
    /**
     * Store used by the non-Y15 path; read in initDatas, and on upload its pos is overwritten with
     * the point chosen on the map.
     */
    private CldCompanyStoreUtil.CldDeliStoreEntity deliStore;
    private LayoutInflater layoutInflater = null;
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    private CustomEditText link_manname;
    private CustomEditText linkphone_edit;
    private CustomTextView map_point; // 门店位置
    private CustomButton takepic_btn; // 附图
    private CustomButton deletepic_btn; // 删除附图
    private CustomTextView pictips; // 拍张参考照片,小凯会优先处理哦～
    /**
     * Point that will be uploaded. It is seeded from the loaded store in initDatas and replaced
     * whole by the map picker's result.
     */
    private CldSearchSpec.CldPoiInfo mReturnRPPoint = new CldSearchSpec.CldPoiInfo();
    /**
     * Original store point handed to the map picker beside mReturnRPPoint; initDatas gives both
     * the same LatLng object.
     */
    private CldSearchSpec.CldPoiInfo mPoiSpec = new CldSearchSpec.CldPoiInfo();
    private LinearLayout childitem;
    protected String photoPath = null; // 附图
    /**
     * Request code sent with the camera intent and matched again in onActivityResult.
     */
    protected final int REQUEST_PHOTO_TAKE = 1; // 附图
    /**
     * Single-slot arrays, filled in initControls, so CldImageUtils.setupImage can treat the photo
     * and delete buttons as a set.
     */
    protected Button[] mBtnAddPics = new Button[1];
    protected Button[] mDelPics = new Button[1];
    /**
     * bitmaps and imgPath stay index-aligned: onActivityResult adds to both and the delete button
     * removes index 0 from both, so the photo slot is full exactly when bitmaps is non-empty.
     */
    protected List<Bitmap> bitmaps = new LinkedList<Bitmap>();
    protected List<String> imgPath = new ArrayList<String>();
    private CldSapKDeliveryParam.CldDeliUploadStoreParm param; // 上传门店
    private CustomEditText mEtWenTi; // 门店描述
    private CldSapKDeliveryParam.CldDeliTaskStore mCldDeliTaskStore = null;
    private CldSapKDeliveryParam.CldDeliTaskDetail mcldDelitaskDetail = null;
    private String waybill = "";
    private CustomEditText storename_view;
    private CustomTextView titleview;
    private ImageView back_imgbtn;
    private CustomButton done_btn;
    /**
     * Value of the "frommode" extra. "Y15" selects the task-store branch everywhere, any other
     * non-empty value selects the enterprise-store branch, and an empty value skips every
     * store-specific step.
     */
    private String type;
    private CustomTextView mTv;


    @Override
    protected String getModeName() {
        return "Y10.lay";
    }

    @Override
    protected boolean onInit() {
        // Panning instead of resizing keeps the form layout intact when the keyboard opens over a
        // field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.initDatas();
        this.initLayers();
        this.initControls();
        this.refreshDatas();
        return super.onInit();
    }


    /**
     * Set by subtype 1 and acted on and cleared by subtype 2, so a back press only triggers
     * showTips when both events arrive in this mode.
     */
    private boolean isClickBackDown = false;
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        if (event.eventType == 1 && event.eventSubtype == 1) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();

            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                isClickBackDown = true;
                // Returning true marks the back key as handled here, in both subtypes.
                return true;
            }
        }

        if (event.eventType == 1 && event.eventSubtype == 2) {
            HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();

            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                if (isClickBackDown) {
                    showTips();
                }
                isClickBackDown = false;
                return true;
            }
        }

        return false;
    }

    /**
     * Leaves the mode directly when isTextchange reports that the form still matches the loaded
     * store with no photo. Otherwise it asks first, and only the confirm button returns.
     */
    private void showTips() {
        if(isTextchange()){
            CldInputMethodHelper.hideSoftInput();
            HFModesManager.returnMode();
            return;
        }
        CldPromptDialog.createPromptDialog(getContext(), "尚未提交信息，确定放弃吗", "", "确认","取消", new CldPromptDialog.PromptDialogListener() {
            @Override
            public void onSure() {
                HFModesManager.returnMode();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Fills mCldDeliTaskStore or deliStore and seeds both points from the chosen source. With no
     * intent, or an empty "frommode", neither point gets store data here.
     */
    private void initDatas(){
        Intent intent = getIntent();
        if(intent!= null){
            type = intent.getStringExtra("frommode");
            waybill = intent.getStringExtra("waybill");
            // The task detail comes from the waybill cache, not from the intent. The store is only
            // looked up when both the detail and a waybill number exist; otherwise
            // mCldDeliTaskStore stays null.
            mcldDelitaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail(); // 取出详情
            // 通过waybill得到
            if(mcldDelitaskDetail != null && !TextUtils.isEmpty(waybill)){
                mCldDeliTaskStore = CldWayBillDetailUtil.getStoreByWayBill(mcldDelitaskDetail,waybill); // 取出任务门店详的情
            }
            //取出历史创建的门店
            CldCompanyStoreUtil.EnterpriseStoreSelectedInterface storeSelectedInterface = CldCompanyStoreUtil.getInstance().getEnterpriseStoreSelectedInterface();
            // Without a registered selection interface, deliStore stays null.
            if(storeSelectedInterface != null){
                deliStore = storeSelectedInterface.getSelectedEnterpriseList();
            }

            if(!TextUtils.isEmpty(type)){
                if(type.equals("Y15")){
                    if(mCldDeliTaskStore != null){
                        mReturnRPPoint.address = mCldDeliTaskStore.storeaddr;
                        // storex becomes the longitude and storey the latitude. One LatLng is
                        // shared by both points, so the original and the to-upload point start out
                        // equal.
                        LatLng latLng = new LatLng();
                        latLng.longitude = mCldDeliTaskStore.storex;
                        latLng.latitude = mCldDeliTaskStore.storey;
                        mReturnRPPoint.location = latLng;
                        mPoiSpec.location = latLng;

                        mReturnRPPoint.name = mCldDeliTaskStore.storename;
                        mPoiSpec.address = mCldDeliTaskStore.storeaddr;
                        mPoiSpec.name = mCldDeliTaskStore.storename;
                    }
                }else{
                    if(deliStore != null){
                        mReturnRPPoint.address = deliStore.storeAddr;
                        LatLng latLng = new LatLng();
                        // Without pos, this step sets no location, and both points keep the one
                        // the new CldPoiInfo was created with.
                        if(deliStore.pos != null){
                            latLng.longitude = deliStore.pos.x;
                            latLng.latitude = deliStore.pos.y;
                            mReturnRPPoint.location = latLng;
                            mPoiSpec.location = latLng;
                        }

                        mReturnRPPoint.name = deliStore.storeName;
                        mPoiSpec.address = deliStore.storeAddr;
                        mPoiSpec.name = deliStore.storeName;
                    }
                }
            }
        }
    }

    /**
     * Scales the banner and back button to the screen, then prefills the fields from the same
     * source initDatas chose.
     */
    private void refreshDatas(){
        /*重设控件的位置大小*/
        RelativeLayout banner = (RelativeLayout) childitem.findViewById(R.id.banner_lay);
        // The banner and the back button share the scaled height len; the button is 100 by 100
        // design units with 26-unit padding on every side.
        int len = CldModeUtils.getScaleY(100);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner.getLayoutParams();
        params.height = len;
        banner.setLayoutParams(params);


        ViewGroup.LayoutParams params1 = back_imgbtn.getLayoutParams();

        params1.width = CldModeUtils.getScaleX(100);
        params1.height = len;
        back_imgbtn.setLayoutParams(params1);
        int px = CldModeUtils.getScaleX(26);
        int py = CldModeUtils.getScaleY(26);

        back_imgbtn.setPadding(px, py, px, py);

        // Only non-empty source values are written, so a field whose source value is empty or null
        // keeps its layout default.
        if(!TextUtils.isEmpty(type)){
            if(type.equals("Y15")){
                if(!TextUtils.isEmpty(mCldDeliTaskStore.storename)){
                    storename_view.setText(mCldDeliTaskStore.storename);
                }
                if(!TextUtils.isEmpty(mCldDeliTaskStore.storeaddr)){
                    edt_mendian_address.setText(mCldDeliTaskStore.storeaddr);
                }
                if(!TextUtils.isEmpty(mCldDeliTaskStore.storemark)){
                    mEtWenTi.setText(mCldDeliTaskStore.storemark);
                }
                if(!TextUtils.isEmpty(mCldDeliTaskStore.linkman)){
                    link_manname.setText(mCldDeliTaskStore.linkman);
                }
                if(!TextUtils.isEmpty(mCldDeliTaskStore.linkphone)){
                    linkphone_edit.setText(mCldDeliTaskStore.linkphone);
                }
            }else{      //历史创建的门店
                if(!TextUtils.isEmpty(deliStore.storeName)){
                    storename_view.setText(deliStore.storeName);
                }
                if(!TextUtils.isEmpty(deliStore.storeAddr)){
                    edt_mendian_address.setText(deliStore.storeAddr);
                }
                if(!TextUtils.isEmpty(deliStore.linkMan)){
                    link_manname.setText(deliStore.linkMan);
                }
                if(!TextUtils.isEmpty(deliStore.linkPhone)){
                    linkphone_edit.setText(deliStore.linkPhone);
                }
                if(!TextUtils.isEmpty(deliStore.remark)){
                    mEtWenTi.setText(deliStore.remark);
                }
            }
        }
    }

    @Override
    protected boolean initLayers() {
        layoutInflater = LayoutInflater.from(getContext());
        childitem = (LinearLayout) layoutInflater.inflate(R.layout.addstore, null);
        HFLayerWidget layList = getLayer("Mode_Layer");
        layList.addView(childitem, new AbsoluteLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                        0, 0));
        return true;
    }


    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        titleview = (CustomTextView)childitem.findViewById(R.id.title_view);
        back_imgbtn = (ImageView) childitem.findViewById(R.id.back_imgbtn);
        storename_view = (CustomEditText) childitem.findViewById(R.id.storename_view);
        done_btn = (CustomButton)childitem.findViewById(R.id.done_btn);
        edt_mendian_address = (CustomEditText) childitem.findViewById(R.id.edt_mendian_address);
        link_manname = (CustomEditText) childitem.findViewById(R.id.link_manname);
        linkphone_edit = (CustomEditText) childitem.findViewById(R.id.linkphone_edit);
        map_point = (CustomTextView) childitem.findViewById(R.id.map_point);
        takepic_btn = (CustomButton) childitem.findViewById(R.id.takephoe);
        deletepic_btn = (CustomButton) childitem.findViewById(R.id.deletepic_btn);
        pictips = (CustomTextView) childitem.findViewById(R.id.pictips);
        mTv = (CustomTextView) childitem.findViewById(R.id.number_count);
        mEtWenTi = (CustomEditText) childitem.findViewById(R.id.edt_mendian_miaoshu);
        mBtnAddPics[0] = takepic_btn;
        mDelPics[0] = deletepic_btn;
        // All five clickable views share mClickListener, which dispatches on the view id.
        takepic_btn.setOnClickListener(mClickListener);
        deletepic_btn.setOnClickListener(mClickListener);
        map_point.setOnClickListener(mClickListener);
        back_imgbtn.setOnClickListener(mClickListener);
        done_btn.setOnClickListener(mClickListener);
        titleview.setText("门店纠错");

        //4个editText的监听器
        CldFeedbackUtils.checkValid_RealTime(0, storename_view, new MyTextChangeListener());
        CldFeedbackUtils.checkValid_RealTime(0, link_manname, new MyTextChangeListener());
        CldFeedbackUtils.checkValid_RealTime(4, linkphone_edit, new MyTextChangeListener());
        CldFeedbackUtils.checkValid_RealTime(1, edt_mendian_address, new MyTextChangeListener());
        link_manname.setHint("选填");
        //备注编辑框
        CldFeedbackUtils.checkValid_RealTime(5,mEtWenTi,new MyTextChangeListener());
        return true;
    }

    /**
     * Receives the map picker's result; a null result changes nothing.
     */
    protected  class OnPoiSelectedListner extends CldFeedbackPoiSelect{
        @Override
        public void onPoiselectedResult(CldSearchSpec.CldPoiInfo mReturnPoiSpec) {
            if (mReturnPoiSpec != null) {
                // From here on, both the position check and the upload read the picked point.
                mReturnRPPoint = mReturnPoiSpec;
                // Posting to the main looper makes the view updates run on the UI thread whatever
                // thread delivers the result.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The picked point's debugInfo replaces the address text only when it is
                        // non-empty, yet the submit state is re-checked either way.
                        if (!TextUtils.isEmpty(mReturnRPPoint.debugInfo)) {
                            edt_mendian_address.setText(mReturnRPPoint.debugInfo);
                        }
                        updateSubmitStatus();
                    }
                });
            }
        }
    }

    /**
     * Handles message 2252, which both the delete button and the camera result send after changing
     * the photo lists.
     */
    protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 2252: // 图片变化
                    // Redraws the single photo slot and pictips from the current bitmaps list,
                    // then invalidates the form so the change is drawn.
                    CldImageUtils.setupImage(mBtnAddPics, mDelPics, bitmaps,pictips,"拍张参考照片，小凯会优先处理哦～");
                    childitem.postInvalidate();
                    break;
                default:
                    break;
            }
        }
    }

    private class HMIOnCtrlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
          int id=view.getId();
            switch (id) {
                case R.id.done_btn: //确认上传门店信息
                    // Upload needs a network. The phone is optional: an empty phone skips the
                    // format check, and only a non-empty number that fails checkIsTelNum blocks
                    // the upload with a toast.
                    if(CldNaviUtil.isNetConnected()){
                        String phone = linkphone_edit.getText().toString().trim();
                        if(!TextUtils.isEmpty(phone)){
                            if(!CldFeedbackUtils.checkIsTelNum(phone)){
                                CldModeUtils.showToast("请输入正确的电话");
                                return;
                            }
                            uploadStoreparam(); //上传门店
                        }else{
                            uploadStoreparam(); //上传门店
                        }
                    }else{
                        CldModeUtils.showToast("网络不给力，请检查网络连接");
                    }
                    break;
                case R.id.back_imgbtn:
                    showTips();
                    break;
                case R.id.takephoe:
                    // With a photo already in the slot, a tap opens it in the previewer instead of
                    // taking another, so the lists never grow past one entry this way.
                    if (bitmaps.size() > 0) {
                        CldFeedbackImageUtils.perviewImages(imgPath, 0);
                    } else {
                        // A fresh path is made for each shot and kept in photoPath, so
                        // onActivityResult can find the image the camera writes there.
                        photoPath = CldFeedbackImageUtils
                                .getPicPath(getContext());
                        CldPhotoHelper
                                .takePhoto(
                                        (Activity) getContext(),
                                        Uri.fromFile(new File(photoPath)),
                                        REQUEST_PHOTO_TAKE);
                    }
                    break;
                case R.id.map_point:
                	startChoosePoi();
                    break;
                case R.id.deletepic_btn:
                    // Hides the keyboard, removes index 0 from both lists and deletes that file
                    // from storage; message 2252 then redraws the empty slot.
                    CldInputMethodHelper
                            .hideSoftInput(getActivity());
                    bitmaps.remove(0);
                    CldFeedbackImageUtils.deletePicFile(imgPath.remove(0));
                    HFModesManager.sendMessage(null,
                            2252, null, null);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PHOTO_TAKE:
                try {
                    CldFeedbackImageUtils.scaleImageFile(photoPath);
                    Bitmap bmp = ImageUtils.scaleImage(photoPath,takepic_btn.getWidth(), takepic_btn.getHeight());
                    if (bmp != null) {
                        imgPath.add(photoPath);
                        bitmaps.add(bmp);
                    }
                    // The redraw message is sent even when decoding returned null, so the slot is
                    // redrawn from unchanged lists.
                    HFModesManager.sendMessage(null,
                            2252, null, null);
                } catch (Exception e) {
                    // A failure while scaling or decoding skips both the adding and the redraw
                    // message.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Every request code is passed on to the base class after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs after every text change and after each map pick, reading the trimmed name and address.
     */
    private void updateSubmitStatus(){
        String storename = storename_view.getText().toString().trim();
        String storeadress = edt_mendian_address.getText().toString().trim();
        if(!TextUtils.isEmpty(type)){
            if(type.equals("Y15")){
                // The position test reads the point to be uploaded: the store's own coordinates
                // until a point is picked on the map, then the picked point. The button is
                // enabled in green only when the position test passes and both name and address
                // are non-empty; otherwise it is grey and disabled. When type is empty, the button
                // is left as it was.
                if(mReturnRPPoint.location.longitude != 0 &&  mReturnRPPoint.location.latitude != 0
                        && !TextUtils.isEmpty(storename)
                        && !TextUtils.isEmpty(storeadress)){
                    done_btn.setEnabled(true);
                    int color = Color.parseColor("#00be3a");
                    done_btn.setTextColor(color);
                }else{
                    int color = Color.parseColor("#a0a0a0");
                    done_btn.setTextColor(color);
                    done_btn.setEnabled(false);
                }
            }else{
                if(mReturnRPPoint.location.longitude != 0 && mReturnRPPoint.location.latitude != 0
                        && !TextUtils.isEmpty(storename)
                        && !TextUtils.isEmpty(storeadress)){
                    done_btn.setEnabled(true);
                    int color = Color.parseColor("#00be3a");
                    done_btn.setTextColor(color);
                }else{
                    int color = Color.parseColor("#a0a0a0");
                    done_btn.setTextColor(color);
                    done_btn.setEnabled(false);
                }
            }
        }
    }

    /**
     * Writes the chosen point back into the source store, then builds the upload parameter from
     * the trimmed field texts, the photo bytes and the store's ids.
     */
    private void uploadStoreparam(){
        if(!TextUtils.isEmpty(type)){
            if(type.equals("Y15")){
                // The double coordinates are cast to whole numbers, so a longitude of 1234567.8 is
                // stored as 1234567; the other branch casts to int.
                mCldDeliTaskStore.storex = (long) mReturnRPPoint.location.longitude;
                mCldDeliTaskStore.storey = (long) mReturnRPPoint.location.latitude;
            }else{
                CldSapKDeliveryParam.CldDeliStorePos  point = new CldSapKDeliveryParam.CldDeliStorePos();
                point.x = (int) mReturnRPPoint.location.longitude;
                point.y = (int) mReturnRPPoint.location.latitude;
                deliStore.pos = point;
            }
        }
        param = new CldSapKDeliveryParam.CldDeliUploadStoreParm();
        param.storename = storename_view.getText().toString().trim(); // 商家名称
        param.address = edt_mendian_address.getText().toString().trim(); // 商家地址
        
        param.linkman = link_manname.getText().toString().trim(); // 联系人
        param.phone = linkphone_edit.getText().toString().trim();
        // Every path in imgPath is converted to bytes; with no photo the list is empty.
        param.uploadPng = CldImageUtils.image2Byte(imgPath); // png图片
        param.remark = mEtWenTi.getText().toString().trim();
        if(!TextUtils.isEmpty(type)){
            if(type.equals("Y15")){
                // The corporation id comes from the cached task detail read again here, not from
                // the copy held in mcldDelitaskDetail.
                CldSapKDeliveryParam.CldDeliTaskDetail mCldDeliTaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
                String corpid = mCldDeliTaskDetail.corpid;
                param.corpid = corpid; // 配送商ID
                // settype is 2 on both branches.
                param.settype = 2;
                param.storeid = mCldDeliTaskStore.storeid; // 门店id
                // The kcode is built from the coordinates written back just above, so it encodes
                // the picked point, not the original one.
                HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
                mPoint.x = mCldDeliTaskStore.storex;
                mPoint.y = mCldDeliTaskStore.storey;
                String kcode =  CldCoordUtil.cldToKCode(mPoint); // 经纬度字符串
                param.storekcode = kcode;
            }else{
                param.corpid = deliStore.corpId; // 配送商ID
                param.settype = 2;
                param.storeid = deliStore.storeId; // 门店id
                HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
                mPoint.x = deliStore.pos.x;
                mPoint.y = deliStore.pos.y;
                String kcode =  CldCoordUtil.cldToKCode(mPoint); // 经纬度字符串
                param.storekcode = kcode;
            }
        }
        // With an empty type, no ids, settype or kcode are set before the upload call.
        CldCompanyStoreUtil.uploadStore(param);
    }

    /**
     * Returns true when every trimmed field equals the loaded store's value and no photo is
     * attached; with an empty type it returns true without comparing.
     */
    private boolean isTextchange(){
        boolean ischanage = true;
        String storename = storename_view.getText().toString().trim();
        String storeadress = edt_mendian_address.getText().toString().trim();
        String linkman = link_manname.getText().toString().trim();
        String linkphone = linkphone_edit.getText().toString().trim();
        String remark = mEtWenTi.getText().toString().trim();
        if(!TextUtils.isEmpty(type)){
            if(type.equals("Y15")){
                // A store field that is null never equals the trimmed text, so in this branch it
                // counts as a change.
                if(storename.equals(mCldDeliTaskStore.storename)
                        && storeadress.equals(mCldDeliTaskStore.storeaddr)
                        && linkman.equals(mCldDeliTaskStore.linkman)
                        && linkphone.equals(mCldDeliTaskStore.linkphone)
                        && remark.equals(mCldDeliTaskStore.storemark)
                        && imgPath.size()== 0){
                    ischanage = true;
                }else{
                    ischanage = false;
                }
            }else{
                //remark可能为null
                if(deliStore.remark == null){
                    // Trimmed field text is never null, so a null remark could never match;
                    // storing "" in deliStore itself lets an empty remark field count as
                    // unchanged.
                    deliStore.remark = "";
                }

                if(storename.equals(deliStore.storeName)
                        && storeadress.equals(deliStore.storeAddr)
                        && linkman.equals(deliStore.linkMan)
                        && linkphone.equals(deliStore.linkPhone)
                        && remark.equals(deliStore.remark)
                        && imgPath.size()== 0){
                    ischanage = true;
                }else{
                    ischanage = false;
                }
            }
        }
        return ischanage;
    }


    /**
     * Hides the keyboard and opens the map picker with the current and original points;
     * OnPoiSelectedListner receives the choice.
     */
    private void startChoosePoi(){
        CldInputMethodHelper.hideSoftInput(getActivity());
        CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mPoiSpec, new OnPoiSelectedListner());
    }

    /**
     * Shared by every watched field: it updates the remark counter and re-checks the submit button
     * after each change.
     */
    class MyTextChangeListener implements CldTextWatcher.OnTextChangeListener{
        @Override
        public void onTextChange(EditText editText) {
        	if(editText == mEtWenTi){
           	 // The counter shows the remark length over 300; twelve characters give "12/300".
           	 if(mEtWenTi.length() == 0){
                    mTv.setText(0 + "/300");
               }else{
                   mTv.setText(editText.length() + "/300");
               }
            }
        	updateSubmitStatus();
        }

        @Override
        public boolean isInputValid(EditText editText, String newInput) {
            // Accepts every input, so this listener never rejects a keystroke.
            return true;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(getActivity().getCurrentFocus() == null){
            return super.onTouchEvent(event);
        }
        InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus moves to the container before the keyboard is hidden, taking it away from the
        // field being edited.
        childitem.requestFocus();
        if(getActivity().getCurrentFocus().getWindowToken() != null){
            return mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    0);
        }
        return true;
    }
}
