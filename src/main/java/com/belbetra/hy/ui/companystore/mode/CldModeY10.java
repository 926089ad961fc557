/*
 * Shows an editable form for a store record taken from CldCompanyStoreUtil's selection interface,
 * lets the user pick a map point and attach a photo, and uploads the result. onInit runs
 * initDatas, initLayers, initControls and refreshDatas in that order: the store is read, the
 * addstore layout is inflated into Mode_Layer, its views are bound, and then the fields are filled
 * from the store. Text watchers and map selection feed updateSubmitStatus, and photo changes go
 * through message 2252, so the done button and photo slot track the form. The parallel lists
 * bitmaps and imgPath hold the photo that uploadStoreparam sends.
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
import com.belbetra.cm.util.CldWaterManager;
import com.belbetra.cm.util.companystore.CldCompanyStoreUtil;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackPoiSelect;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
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

/**
 *门店添加
 */

public class CldModeY10 extends BaseHFModeFragment {
    private ImageView back_imgbtn;
    private CustomButton done_btn;
    private CustomEditText edt_mendian_address, storename_view;
    private CustomEditText link_manname, linkphone_edit, mEtWenTi;
    private CustomTextView title_view, mTv, map_point, pictips;
    private CustomButton takepic_btn;
    private CustomButton deletepic_btn;
    /**
     * Upload request built fresh on each submit in uploadStoreparam and handed to
     * CldCompanyStoreUtil.uploadStore.
     */
    private CldSapKDeliveryParam.CldDeliUploadStoreParm param;

    /**
     * Request code given to the camera intent and matched in onActivityResult to tell a photo
     * capture apart from other results.
     */
    protected final int REQUEST_PHOTO_TAKE = 1;
    private LayoutInflater layoutInflater = null;
    /**
     * Root of the inflated addstore layout; every view lookup goes through it, so initLayers must
     * run before initControls and refreshDatas.
     */
    private LinearLayout childitem;// 门店添加界面
    /**
     * Store being edited, or null when the selection interface is missing or returns nothing; the
     * upload, the leave check and the field prefill all read it.
     */
    private CldCompanyStoreUtil.CldDeliStoreEntity deliStore = null;
    private HMIOnCtrlClickListener mClickListener = new HMIOnCtrlClickListener();
    /**
     * Point that is shown to the map picker, replaced by the picker's result, and whose
     * coordinates are sent on upload.
     */
    private CldSearchSpec.CldPoiInfo mReturnRPPoint = new CldSearchSpec.CldPoiInfo();

    private CldSearchSpec.CldPoiInfo mPoiSpec = new CldSearchSpec.CldPoiInfo();
    /**
     * Path the pending camera capture writes to; set just before the camera starts and read back
     * in onActivityResult.
     */
    protected String photoPath = null;
    /**
     * One-slot arrays so CldImageUtils.setupImage can treat the single add and delete buttons as a
     * row of photo slots.
     */
    protected Button[] mBtnAddPics = new Button[1];
    protected Button[] mDelPics = new Button[1];
    /**
     * Kept in step with imgPath: index i of each list is the same photo, so both are added
     * together and removed together.
     */
    protected List<Bitmap> bitmaps = new LinkedList<Bitmap>();
    protected List<String> imgPath = new ArrayList<String>();

    @Override
    protected String getModeName() {
        return "Y10.lay";
    }

    @Override
    protected boolean onInit() {
        // Pan rather than resize when the keyboard opens, so the form is shifted to keep the
        // focused field visible.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // initDatas must come first because refreshDatas reads deliStore to fill the fields bound
        // by initControls.
        initDatas();
        initLayers();
        initControls();
        refreshDatas();
        return super.onInit();
    }

    @Override
    protected boolean initControls() {
        setOnMessageListener(new HMIOnMessageListener());
        back_imgbtn = (ImageView) childitem.findViewById(R.id.back_imgbtn);
        done_btn = (CustomButton) childitem.findViewById(R.id.done_btn);
        title_view = (CustomTextView) childitem.findViewById(R.id.title_view);
        storename_view = (CustomEditText) childitem
                .findViewById(R.id.storename_view);
        edt_mendian_address = (CustomEditText) childitem
                .findViewById(R.id.edt_mendian_address);
        link_manname = (CustomEditText) childitem
                .findViewById(R.id.link_manname);
        linkphone_edit = (CustomEditText) childitem
                .findViewById(R.id.linkphone_edit);
        mTv = (CustomTextView) childitem.findViewById(R.id.number_count);
        mEtWenTi = ((CustomEditText) childitem
                .findViewById(R.id.edt_mendian_miaoshu));
        map_point = (CustomTextView) childitem.findViewById(R.id.map_point);
        takepic_btn = (CustomButton) childitem.findViewById(R.id.takephoe);
        deletepic_btn = (CustomButton) childitem.findViewById(R.id.deletepic_btn);
        pictips = (CustomTextView) childitem.findViewById(R.id.pictips);
        mBtnAddPics[0] = takepic_btn;
        mDelPics[0] = deletepic_btn;

        takepic_btn.setOnClickListener(mClickListener);
        deletepic_btn.setOnClickListener(mClickListener);
        map_point.setOnClickListener(mClickListener);
        back_imgbtn.setOnClickListener(mClickListener);
        done_btn.setOnClickListener(mClickListener);

        // Each field gets its own watcher; the first argument differs per field and is passed
        // through unchanged, and every watcher ends in updateSubmitStatus.
        CldFeedbackUtils.checkValid_RealTime(0, storename_view,
                new MyTextChangeListener());
        CldFeedbackUtils.checkValid_RealTime(0, link_manname,
                new MyTextChangeListener());
        CldFeedbackUtils.checkValid_RealTime(4, linkphone_edit,
                new MyTextChangeListener());
        CldFeedbackUtils.checkValid_RealTime(1, edt_mendian_address,
                new MyTextChangeListener());
        // Contact name is marked optional; updateSubmitStatus only requires the store name and
        // address.
        link_manname.setHint("选填");
        CldFeedbackUtils.checkValid_RealTime(5, mEtWenTi,
                new MyTextChangeListener());
        return true;
    }

    private void initDatas() {
        // The selected store is pulled from the shared CldCompanyStoreUtil singleton, so this
        // screen only edits whatever the previous screen registered there.
        CldCompanyStoreUtil.EnterpriseStoreSelectedInterface storeSelectedInterface = CldCompanyStoreUtil.getInstance()
                .getEnterpriseStoreSelectedInterface();

        if (storeSelectedInterface != null)
            deliStore = storeSelectedInterface.getSelectedEnterpriseList();
        if (deliStore != null) {
            mReturnRPPoint.address = deliStore.storeAddr;
            LatLng latLng = new LatLng();
            // Without a stored position, location stays unset on both points until the user picks
            // one on the map, and uploadStoreparam needs mReturnRPPoint.location.
            if (deliStore.pos != null) {

                latLng.longitude = deliStore.pos.x;
                latLng.latitude = deliStore.pos.y;
                mReturnRPPoint.location = latLng;
                LatLng mlatLng = new LatLng();
                mlatLng.longitude = deliStore.pos.x;
                mlatLng.latitude = deliStore.pos.y;
                // Both points end up holding the same LatLng object with x as longitude and y as
                // latitude, so the picker starts from the store's saved position.
                mPoiSpec.location = latLng;
            }

            mReturnRPPoint.name = deliStore.storeName;

            mPoiSpec.address = deliStore.storeAddr;
            mPoiSpec.name = deliStore.storeName;
        }

    }

    private void refreshDatas() {
        title_view.setText("门店标注");
        RelativeLayout banner = (RelativeLayout) childitem
                .findViewById(R.id.banner_lay);
        // Sizes are given in a reference scale and converted per device: a 100-unit banner height,
        // a 100-unit wide back button and 26-unit padding.
        int height = CldModeUtils.getScaleY(100);
        LinearLayout.LayoutParams banner_params = (LinearLayout.LayoutParams) banner
                .getLayoutParams();
        banner_params.height = height;
        banner.setLayoutParams(banner_params);

        ViewGroup.LayoutParams params = back_imgbtn.getLayoutParams();
        params.width = CldModeUtils.getScaleX(100);
        params.height = height;
        back_imgbtn.setLayoutParams(params);

        int px = CldModeUtils.getScaleX(26);
        int py = CldModeUtils.getScaleY(26);
        back_imgbtn.setPadding(px, py, px, py);

        if (deliStore != null) {
            if (!TextUtils.isEmpty(deliStore.storeName)) {
                storename_view.setText(deliStore.storeName);
            }
            // The address is only prefilled when the store also has a position, so an address
            // without coordinates leaves the field empty and keeps submit disabled.
            if (deliStore.pos != null && !TextUtils.isEmpty(deliStore.storeAddr)) {
                edt_mendian_address.setText(deliStore.storeAddr);
            }

            if (!TextUtils.isEmpty(deliStore.linkMan)) {
                link_manname.setText(deliStore.linkMan);
            }
            if (!TextUtils.isEmpty(deliStore.linkPhone)) {
                linkphone_edit.setText(deliStore.linkPhone);
            }

            if (!TextUtils.isEmpty(deliStore.remark)) {
                mEtWenTi.setText(deliStore.remark);
            }
        }
        // Run once after prefilling so the done button reflects the loaded values before any edit
        // fires a watcher.
        updateSubmitStatus();

    }

    @Override
    protected boolean initLayers() {

        layoutInflater = LayoutInflater.from(getContext());
        // Inflated with no parent and then added to Mode_Layer with -1 width and height, which is
        // MATCH_PARENT, at offset 0,0 so the form fills the layer.
        childitem = (LinearLayout) layoutInflater.inflate(R.layout.addstore, null);

        HFLayerWidget layList = getLayer("Mode_Layer");
        layList.addView(childitem, new AbsoluteLayout.LayoutParams(-1, -1, 0, 0));
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked, so a cancelled capture still reaches the scaling code; a
        // photo is only kept when decoding returns a bitmap.
        switch (requestCode) {
            case REQUEST_PHOTO_TAKE:
                try {
                    // The file on disk is shrunk first, then a second, smaller bitmap is decoded
                    // at the button's size for display only; the path, not this bitmap, is what
                    // gets uploaded.
                    CldFeedbackImageUtils.scaleImageFile(photoPath);
                    Bitmap bmp = ImageUtils.scaleImage(photoPath,
                            takepic_btn.getWidth(), takepic_btn.getHeight());
                    if (bmp != null) {
                        imgPath.add(photoPath);
                        bitmaps.add(bmp);
                    }

                    // Message 2252 redraws the photo slot through HMIOnMessageListener rather than
                    // touching the views here directly.
                    HFModesManager.sendMessage(null,
                            2252, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected class HMIOnMessageListener implements
            HFModeActivity.HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
                case 2252:
                    // Rebuilds the slot from the current bitmaps list, showing the tip text when
                    // it is empty, then invalidates the root so the change is drawn.
                    CldImageUtils.setupImage(mBtnAddPics, mDelPics, bitmaps, pictips,"拍张参考照片，小凯会优先处理哦～");
                    childitem.postInvalidate();
                    break;
            }
        }
    }

    private class HMIOnCtrlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_imgbtn:
                    // 返回键提示对话框
                    showTips();
                    break;
                case R.id.done_btn:

                    // The phone number is optional but checked when given: an empty field submits
                    // directly, a filled one must pass checkIsTelNum or a toast is shown and
                    // nothing is sent.
                    if (CldNaviUtil.isNetConnected()) {
                        String phone = linkphone_edit.getText().toString().trim();
                        if (!TextUtils.isEmpty(phone)) {
                            if (!CldFeedbackUtils.checkIsTelNum(phone)) {
                                CldModeUtils.showToast("请输入正确的电话");
                            } else {
                                uploadStoreparam();
                            }
                        } else {
                            uploadStoreparam();
                        }
                    } else {
                        CldModeUtils.showToast("网络不给力，请检查网络连接");
                    }

                    break;
                case R.id.map_point:
                    startChoosePoi();
                    break;
                case R.id.takephoe:
                    // A held photo turns this button into a preview, and a new capture only starts
                    // when no photo is held.
                    if (bitmaps.size() > 0) {
                        CldFeedbackImageUtils.perviewImages(imgPath, 0);
                    } else {
                        // A new file path is made per capture and kept in photoPath for
                        // onActivityResult.
                        photoPath = CldFeedbackImageUtils.getPicPath(getContext());
                        CldPhotoHelper
                                .takePhoto(((Activity) getContext()), Uri
                                        .fromFile(new File(photoPath)), REQUEST_PHOTO_TAKE);

                    }
                    break;

                case R.id.deletepic_btn:
                    CldInputMethodHelper.hideSoftInput(getActivity());
                    // Removes index 0 from both lists together to keep them parallel, deletes the
                    // file behind the removed path, and posts 2252 to redraw the empty slot.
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

    /**
     * Enables submit only when the store name and address are both non-empty. The name is not
     * trimmed but the address is, so a name of "  " enables the button while an address of "  "
     * does not.
     */
    private void updateSubmitStatus() {
        String storename = storename_view.getText().toString();
        String address = edt_mendian_address.getText().toString().trim();
        if (TextUtils.isEmpty(storename) || TextUtils.isEmpty(address)) {
            int color = Color.parseColor("#a0a0a0");
            done_btn.setTextColor(color);
            done_btn.setEnabled(false);
        } else {
            done_btn.setEnabled(true);
            int color = Color.parseColor("#00be3a");
            done_btn.setTextColor(color);
        }
    }

    /**
     * Expects deliStore and mReturnRPPoint.location to be set. Longitude and latitude are cast to
     * int into the store position, which is also converted to a kcode, and the photo paths are
     * turned into bytes for uploadPng.
     */
    private void uploadStoreparam() {

        if (CldNaviUtil.isNetConnected()) {
            CldSapKDeliveryParam.CldDeliStorePos point = new CldSapKDeliveryParam.CldDeliStorePos();
            point.x = (int) mReturnRPPoint.location.longitude;
            point.y = (int) mReturnRPPoint.location.latitude;
            deliStore.pos = point;
            param = new CldSapKDeliveryParam.CldDeliUploadStoreParm();
            param.storename = storename_view.getText().toString().toString();
            param.address = edt_mendian_address.getText().toString().trim();
            param.linkman = link_manname.getText().toString().trim();
            param.phone = linkphone_edit.getText().toString().trim();
            param.uploadPng = CldImageUtils.image2Byte(imgPath);
            param.remark = mEtWenTi.getText().toString().trim();
            param.corpid = deliStore.corpId;
            // settype is fixed at 2 for every upload from this screen, alongside the store's
            // existing corpId and storeId.
            param.settype = 2;
            param.storeid = deliStore.storeId;
            HPDefine.HPWPoint mPoint = new HPDefine.HPWPoint();
            mPoint.x = deliStore.pos.x;
            mPoint.y = deliStore.pos.y;
            String kcode = CldCoordUtil.cldToKCode(mPoint);
            param.storekcode = kcode;
            CldCompanyStoreUtil.uploadStore(param);
        } else {
            CldModeUtils.showToast("网络不给力，请检查网络连接");
        }
    }

    /**
     * Accepts any input and only reacts after a change: it updates the remark counter when the
     * remark field changed, then re-evaluates the done button for every field.
     */
    class MyTextChangeListener implements CldTextWatcher.OnTextChangeListener {

        @Override
        public boolean isInputValid(EditText edittext, String input) {
            return true;
        }

        @Override
        public void onTextChange(EditText edittText) {
            if (edittText == mEtWenTi) {
                if (mEtWenTi.length() == 0) {
                    mTv.setText("0/300");
                } else {
                    // Counter shows the current length against 300, for example 12 characters
                    // gives "12/300"; an empty field also ends up as "0/300".
                    mTv.setText(edittText.length() + "/300");
                }
            }
            updateSubmitStatus();
        }

    }

    /**
     * Runs CldWaterManager.destroy before deciding. When isTextchange reports nothing edited the
     * mode returns at once; otherwise a confirm dialog asks first and cancel keeps the user on the
     * form.
     */
    private void showTips() {
        CldWaterManager.destroy();
        if (isTextchange()) {
            HFModesManager.returnMode();
        } else {
            CldPromptDialog.createPromptDialog(getContext(), "尚未提交信息，确定放弃吗", "", "确认",
                    "取消", new CldPromptDialog.PromptDialogListener() {
                        @Override
                        public void onSure() {
                            HFModesManager.returnMode();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

    /**
     * 输入框内容与原门店信息一致且未添加图片时返回true
     */
    private boolean isTextchange() {
        // Despite the name, true means unchanged: all five trimmed fields equal the stored values
        // and no photo path is held.
        boolean ischanage = false;
        String storename = storename_view.getText().toString().trim();
        String storeadress = edt_mendian_address.getText().toString().trim();
        String linkman = link_manname.getText().toString().trim();
        String linkphone = linkphone_edit.getText().toString().trim();
        String remark = mEtWenTi.getText().toString().trim();
        // A null remark is turned into "" on the store itself so an empty remark box counts as
        // unchanged; a null name, address, contact or phone never equals a field's text, so
        // leaving then always asks for confirmation.
        if (deliStore.remark == null) {
            deliStore.remark = "";
        }
        if (storename.equals(deliStore.storeName)
                && storeadress.equals(deliStore.storeAddr)
                && linkman.equals(deliStore.linkMan)
                && linkphone.equals(deliStore.linkPhone)
                && remark.equals(deliStore.remark) && imgPath.size() == 0) {
            ischanage = true;
        }
        return ischanage;
    }

    private void startChoosePoi() {
        // The keyboard is hidden before the map picker opens; the current point and spec are
        // passed so the picker starts from the last chosen location.
        CldInputMethodHelper.hideSoftInput(getActivity());
        // 回选点模式
        CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint, mPoiSpec,
                new OnPoiSelectedListner());
    }

    protected class OnPoiSelectedListner extends CldFeedbackPoiSelect {
        @Override
        public void onPoiselectedResult(CldSearchSpec.CldPoiInfo mReturnPoiSpec) {
            // 选点回调
            if (mReturnPoiSpec != null) {
                // The picked point replaces mReturnRPPoint straight away, so the next upload uses
                // its coordinates even if no address text comes back.
                mReturnRPPoint = mReturnPoiSpec;

                // View updates are posted to the main looper so setText and the button state
                // change run on the UI thread whichever thread delivers the result.
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils
                                        .isEmpty(mReturnRPPoint.debugInfo)) {
                                    edt_mendian_address
                                            .setText(mReturnRPPoint.debugInfo);
                                }
                                updateSubmitStatus();
                            }
                        });
            }
        }
    }


    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        // Back key handling is split across two event subtypes: subtype 1 only records that back
        // was pressed, and subtype 2 shows the leave prompt only if that record exists, then
        // clears it.
        if (event.eventType == 1
                && event.eventSubtype == 1) {
            HPWidgetEvent.HPWidgetKeyArgument key_event = event.getKeyEventArgs();
            if (key_event.keyCode == KeyEvent.KEYCODE_BACK) {
                isClickBackDown = true; // 当监听到手机键盘返回按钮时
                return true;
            }
        } else if (event.eventType == 1
                && event.eventSubtype == 2) {
            HPWidgetEvent.HPWidgetKeyArgument key_event = event.getKeyEventArgs();
            if (key_event.keyCode == KeyEvent.KEYCODE_BACK) {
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
     * Set by the first back subtype and cleared by the second, so a subtype 2 event without a
     * matching subtype 1 does not open the leave prompt.
     */
    private boolean isClickBackDown = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a view holds focus, a touch moves focus to the form root and hides the keyboard,
        // and the touch is consumed with the hide result; otherwise it falls through to the base
        // class.
        boolean flag = true;
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            childitem.requestFocus();
            if (getActivity().getCurrentFocus().getWindowToken() != null) {
                flag = mInputMethodManager.hideSoftInputFromWindow(getActivity()
                        .getCurrentFocus().getWindowToken(), 0);
            }
            return flag;
        }
        return super.onTouchEvent(event);
    }


}
