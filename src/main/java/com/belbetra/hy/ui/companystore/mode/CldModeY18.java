/*
 * Records how one store's delivery was received: it shows the store's cached details, takes the
 * amount actually collected, derives the refund, lets the user pick a payment method and return
 * reason, and holds up to three receipt photos and a remark of up to 300 characters. onInit loads
 * the store entry, inflates and adds the layout, wires the views and listeners, then fills the
 * views. Sub-screens return through onActivityResult, and photo or focus changes come back as
 * framework messages 2251 and 2252, which HMIOnMessageListener handles. The bitmaps and imgPath
 * lists stay parallel by index, and the done button builds an upload from the text shown on
 * screen.
 */
package com.belbetra.hy.ui.companystore.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.scan.util.ImageUtils;
import com.belbetra.cm.ui.view.CustomButton;
import com.belbetra.cm.ui.view.CustomEditText;
import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldPhotoHelper;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.cm.util.wayBill.CldWayBillCacheUtil;
import com.belbetra.cm.util.wayBill.CldWayBillDetailUtil;
import com.belbetra.hy.ui.companystore.mode.adapter.CldImageUtils;
import com.belbetra.hy.ui.waybill.mode.CldModeF81A;
import com.belbetra.hy.ui.waybill.mode.CldModeY20;
import com.belbetra.hy.ui.waybill.mode.CldWayUtil;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPWidgetEvent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 本证配送单收货条目
 */
public class CldModeY18 extends HFModeActivity {

    private LayoutInflater layoutInflater = null;

    /**
     * Root view inflated in initLayers; every other view is looked up from it, so it must exist
     * before initControls runs.
     */
    private RelativeLayout childitem;
    private LinearLayout explain_lay, photo_lay, Chargemoney_layout;
    private RelativeLayout pay_layout, retrun_layoput;
    private Button takepic1_btn, takepic2_btn, takepic3_btn;
    private Button deletepic1_btn, deletepic2_btn, deletepic3_btn;
    private CustomButton donebtn;
    private CustomTextView pay_modthod, return_reason;
    private CustomEditText more_message;
    private CustomTextView word_count, billname, address_view, link_phone,
                    explain_view;
    private CustomTextView receivable_money, retrunmoney_view;// 应收金额，退款金额
    private CustomEditText real_getmoney;

    private ImageView back_imgbtn;

    private ScrollView sv_yunhuo_main;
    private CustomTextView newstextview;// 电子回单

    /**
     * One shared click listener for every clickable view; it branches on the view id.
     */
    private OnCtrickListener mClickListener = new OnCtrickListener();
    // 添加照片
    protected final int REQUEST_ADD_PHOTO = 100;
    /**
     * Codes for the camera and gallery requests; their results come back to onActivityResult under
     * the same codes.
     */
    protected final int REQUEST_PHOTO_TAKE = 101;
    protected final int REQUEST_PHOTO_PICK = 102;

    protected final int MSG_ID_ADDPIC = 103;
    protected final int MSG_ID_CANCEL = 104;

    /**
     * Codes for the CldModeY20 picker, opened with type "1" for payment method and type "2" for
     * return reason.
     */
    private final int REQUEST_PAY = 1001;
    private final int REQUEST_RETURN = 1002;

    /**
     * Chosen when the photo chooser returns; the camera writes to this file, and a gallery pick is
     * saved over it, so imgPath always holds local files.
     */
    protected String photoPath = null;

    /**
     * Remark length limit; the truncation in MyOnTextChangeListener uses a literal 300, so both
     * must change together.
     */
    private int count = 300;// 输入字数最大限制

    /**
     * Store entry for this screen, picked in initDatas; when it is null, refreshDatas leaves every
     * view unfilled.
     */
    private CldSapKDeliveryParam.CldDeliTaskStore mCldDeliTaskStore = null;

    /**
     * Three photo slots, filled in refreshDatas; index i holds the add and delete buttons for the
     * i-th photo.
     */
    protected Button[] mBtnAddPics = new Button[3];
    protected Button[] mDelPics = new Button[3];

    /**
     * Kept parallel: bitmaps.get(i) is the thumbnail of file imgPath.get(i), and both are added
     * and removed together by index.
     */
    protected List<Bitmap> bitmaps = new LinkedList<Bitmap>();
    protected List<String> imgPath = new ArrayList<String>();
    
    /**
     * Set on back key down and cleared on key up, so the screen is left only after a full press
     * seen by this mode.
     */
    private boolean isClickBackDown = false;// 是否点击了按键物理的返回键

    @Override
    protected String getModeName() {
        return "Y10.lay";
    }

    @Override
    protected boolean onInit() {
        // Pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Order matters: the store must be loaded before refreshDatas reads it, and childitem must
        // be inflated before initControls looks views up in it.
        initDatas();
        initLayers();
        initControls();
        refreshDatas();
        return super.onInit();
    }

    /**
     * Handles framework messages: 2251 is posted 100 ms after a touch on the scroll view, and 2252
     * after a photo is added or deleted.
     */
    protected class HMIOnMessageListener implements HFOnMessageInterface {
        @Override
        public void OnHandleMessage(Context context, Message msg) {
            switch (msg.what) {
            case 2251:
                // 软键盘失去焦点
            	String curmoney = real_getmoney.getText().toString().trim();
                loseFocus(curmoney);
                real_getmoney.clearFocus();
                childitem.requestFocus();
                childitem.postInvalidate();
                break;
            case 2252:
                // Redraws all three slots from the current bitmaps list, with the hint text for
                // empty slots.
                CldImageUtils.setupImage(mBtnAddPics, mDelPics, bitmaps, newstextview, "请拍摄电子回单，最多3张");
                photo_lay.postInvalidate();
                break;

            default:
                break;
            }
        }
    }

    protected boolean initControls() {

        this.setOnMessageListener(new HMIOnMessageListener());

        donebtn = (CustomButton) childitem.findViewById(R.id.done_btn);
        back_imgbtn = (ImageView) childitem.findViewById(R.id.back_imgbtn);
        pay_layout = (RelativeLayout) childitem.findViewById(R.id.pay_layout);
        retrun_layoput = (RelativeLayout) childitem
                        .findViewById(R.id.retrun_layoput);
        explain_lay = (LinearLayout) childitem.findViewById(R.id.explain_lay);
        Chargemoney_layout = (LinearLayout) childitem
                        .findViewById(R.id.Chargemoney_layout);
        photo_lay = (LinearLayout) childitem.findViewById(R.id.photo_lay);
        takepic1_btn = (CustomButton) childitem.findViewById(R.id.takepic1_btn);
        takepic2_btn = (CustomButton) childitem.findViewById(R.id.takepic2_btn);
        takepic3_btn = (CustomButton) childitem.findViewById(R.id.takepic3_btn);
        deletepic1_btn = (CustomButton) childitem
                        .findViewById(R.id.deletepic1_btn);
        deletepic2_btn = (CustomButton) childitem
                        .findViewById(R.id.deletepic2_btn);
        deletepic3_btn = (CustomButton) childitem
                        .findViewById(R.id.deletepic3_btn);
        pay_modthod = (CustomTextView) childitem.findViewById(R.id.pay_modthod);
        return_reason = (CustomTextView) childitem
                        .findViewById(R.id.return_reason);
        more_message = (CustomEditText) childitem
                        .findViewById(R.id.more_message);
        word_count = (CustomTextView) childitem.findViewById(R.id.word_count);
        real_getmoney = (CustomEditText) childitem.findViewById(R.id.real_getmoney);
        billname = (CustomTextView) childitem.findViewById(R.id.billname);
        address_view = (CustomTextView) childitem
                        .findViewById(R.id.address_view);
        link_phone = (CustomTextView) childitem.findViewById(R.id.link_phone);
        explain_view = (CustomTextView) childitem
                        .findViewById(R.id.explain_view);
        receivable_money = (CustomTextView) childitem
                        .findViewById(R.id.receivable_money);
        retrunmoney_view = (CustomTextView) childitem
                        .findViewById(R.id.retrunmoney_view);
        sv_yunhuo_main = (ScrollView) childitem
                        .findViewById(R.id.sv_yunhuo_main);

        newstextview = (CustomTextView) childitem.findViewById(R.id.newstextview);

        pay_layout.setOnClickListener(mClickListener);
        retrun_layoput.setOnClickListener(mClickListener);
        takepic1_btn.setOnClickListener(mClickListener);
        takepic2_btn.setOnClickListener(mClickListener);
        takepic3_btn.setOnClickListener(mClickListener);
        deletepic1_btn.setOnClickListener(mClickListener);
        deletepic2_btn.setOnClickListener(mClickListener);
        deletepic3_btn.setOnClickListener(mClickListener);
        donebtn.setOnClickListener(mClickListener);
        back_imgbtn.setOnClickListener(mClickListener);
        // Updates the remark counter and enforces the length limit.
        more_message.addTextChangedListener(new MyOnTextChangeListener());
        // The focus listener formats the amount on blur, and the watcher below keeps the refund in
        // step on every edit.
        real_getmoney.setOnFocusChangeListener(new MyFocusChangeListener());
        real_getmoney.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int after) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Detached while it calls setText, so its own edit does not re-enter this method;
				// it is attached again before it returns.
				real_getmoney.removeTextChangedListener(this);
				String curmoney = editable.toString();
				String receivable = receivable_money.getText().toString();
				int index = curmoney.indexOf(".");
				if(curmoney.contains(".")){
					// Keeps at most two decimals, e.g. "12.345": index 2, 6-1-2=3>2, so the text
					// becomes subSequence(0,5) = "12.34" with the cursor at the end.
					if(curmoney.length()-1-index>2){
						curmoney=(String) curmoney.subSequence(0,
								 index+3);
						real_getmoney.setText(curmoney);
						real_getmoney.setSelection(curmoney.length());
					}
				}
				// Refund = receivable - collected, e.g. "100.00" and "80.5" give sub "19.5", shown
				// as "19.50"; any amount above the receivable shows a refund of "0.00".
				if(CldNumber.parseFloat(curmoney) <= CldNumber.parseFloat(receivable)){
					String curreturnmoney = editTextFocusChange(sub(receivable,curmoney));
					retrunmoney_view.setText(curreturnmoney);
				}else{
					retrunmoney_view.setText("0.00");
				}
		        real_getmoney.addTextChangedListener(this);
		        // The refund may have changed to or from zero, so the return reason row is enabled
		        // or disabled again.
		        refeshEanble();
			}
        });
		// When a view has focus, a touch moves focus to the root, posts 2251 to format the amount
		// and hides the keyboard; it consumes the touch only when hiding succeeds or there is no
		// window token.
		sv_yunhuo_main.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
                
                boolean result = false;
                
                if (getCurrentFocus() != null) {
                    InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    childitem.requestFocus();
                    HFModesManager.sendMessageDelayed(null, 2251, null, null,100);
                    if (getCurrentFocus().getWindowToken() != null) {
                        result = mInputMethodManager.hideSoftInputFromWindow(
                                        getCurrentFocus().getWindowToken(),
                                        0);
                    } else {
                        result = true;
                    }
                }
                
                return result;
			}
		});


        return true;
    }

    /**
     * Reads the cached task detail and takes its store entry through getStoreing.
     */
    private void initDatas() {
        CldSapKDeliveryParam.CldDeliTaskDetail mclddeltaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
        mCldDeliTaskStore = CldWayBillDetailUtil.getStoreing(mclddeltaskDetail);        
    }

    private void refreshDatas() {

        // The slot arrays must be filled before setupImage at the end of this method reads them.
        mBtnAddPics[0] = takepic1_btn;
        mBtnAddPics[1] = takepic2_btn;
        mBtnAddPics[2] = takepic3_btn;

        mDelPics[0] = deletepic1_btn;
        mDelPics[1] = deletepic2_btn;
        mDelPics[2] = deletepic3_btn;
        
        RelativeLayout banner = (RelativeLayout) childitem.findViewById(R.id.rl_yunhuo_title);
        // Scales the title bar to 100 design units high, and the back button to 100 by 100 with
        // 26-unit padding.
        int len = CldModeUtils.getScaleY(100);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        params.height = len;
        banner.setLayoutParams(params);
        
        ViewGroup.LayoutParams params1 = back_imgbtn.getLayoutParams();
        params1.width = CldModeUtils.getScaleX(100);
        params1.height = len;
        back_imgbtn.setLayoutParams(params1);
        int px = CldModeUtils.getScaleX(26); 
        int py = CldModeUtils.getScaleY(26);
        back_imgbtn.setPadding(px, py, px, py);
        

        if (mCldDeliTaskStore != null) {
            if (!TextUtils.isEmpty(mCldDeliTaskStore.storename)) {
                billname.setText(mCldDeliTaskStore.storename);
            }
            
            if (!TextUtils.isEmpty(mCldDeliTaskStore.storeaddr)) {
                address_view.setText(mCldDeliTaskStore.storeaddr);
            }
            
            // Contact name and phone are joined by two spaces.
            link_phone.setText(mCldDeliTaskStore.linkman +"  "+mCldDeliTaskStore.linkphone);
            
            if(!TextUtils.isEmpty(mCldDeliTaskStore.pay_method)){
				pay_modthod.setText(mCldDeliTaskStore.pay_method);
			} else {
				// Falls back to cash when the store has no payment method.
				pay_modthod.setText("现金");
			}

			if (!TextUtils.isEmpty(mCldDeliTaskStore.return_desc)) {
				return_reason.setText(mCldDeliTaskStore.return_desc);
			} else {
				return_reason.setText("无");
			}
			// Receivable and collected start equal; setText on the amount fires its watcher, and
			// the refund is then set to "0.00" explicitly.
			receivable_money.setText(editTextFocusChange(mCldDeliTaskStore.total_amount + ""));
			real_getmoney.setText(editTextFocusChange(mCldDeliTaskStore.total_amount+""));
			retrunmoney_view.setText("0.00");

			if(!TextUtils.isEmpty(mCldDeliTaskStore.storemark)){
				explain_view.setText(mCldDeliTaskStore.storemark);
			}else {
			    explain_lay.setVisibility(View.GONE);
            }

			// With a zero refund this greys out the return reason, shows "无" and disables its row.
			refeshEanble();

			// pay_mode 0 hides the whole charge section.
			if(mCldDeliTaskStore.pay_mode == 0){
				Chargemoney_layout.setVisibility(View.GONE);
			} else {
				Chargemoney_layout.setVisibility(View.VISIBLE);
			}

            CldImageUtils.setupImage(mBtnAddPics, mDelPics, bitmaps, newstextview, "请拍摄电子回单，最多3张");
        }

    }

    /**
     * Inflates finish_waybill and adds it to the "Mode_Layer" layer at 0,0, filling the parent.
     */
    protected boolean initLayers() {
        layoutInflater = LayoutInflater.from(getContext());
        childitem = (RelativeLayout) layoutInflater.inflate(
                R.layout.finish_waybill, null);

        final HFLayerWidget layList = findLayerByName("Mode_Layer");
        AbsoluteLayout.LayoutParams Params = new AbsoluteLayout.LayoutParams(
                        AbsoluteLayout.LayoutParams.FILL_PARENT,
                        AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0);
        layList.addView(childitem, Params);

        return true;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // 添加照片
        case REQUEST_ADD_PHOTO:
            // Result from the CldModeF81A chooser: 1 opens the camera to write photoPath, 2 opens
            // the gallery, and any other code does nothing.
            photoPath = CldFeedbackImageUtils.getPicPath(getContext());
            if (resultCode == 1) {
                CldPhotoHelper.takePhoto((Activity) getContext(), Uri.fromFile(new File(photoPath)),REQUEST_PHOTO_TAKE);
            } else if (resultCode == 2) {
                CldPhotoHelper.pick((Activity) getContext(), REQUEST_PHOTO_PICK);
            }
            break;
        case REQUEST_PHOTO_TAKE:
            try {
                // Shrinks the camera file, then decodes a thumbnail sized to the first slot; only
                // a decoded bitmap is added, and 2252 is posted either way to redraw.
                CldFeedbackImageUtils.scaleImageFile(photoPath);
                Bitmap bmp = ImageUtils.scaleImage(photoPath, takepic1_btn.getWidth(), takepic1_btn.getHeight());
                if (bmp != null) {
                    imgPath.add(photoPath);
                    bitmaps.add(bmp);
                }
                HFModesManager.sendMessage(null, 2252, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case REQUEST_PHOTO_PICK:
            try {
                // Decodes the picked image at slot size and writes it as JPEG to photoPath; any
                // failure, including a missing result intent, is caught and logged, and no photo
                // is added.
                Uri uri = data.getData();
                Bitmap picBitmap = ImageUtils.scaleImage(getContext(), uri,
                                takepic1_btn.getWidth(), takepic1_btn.getHeight());
                CldFeedbackImageUtils.scaleImageFile(photoPath);
                saveImage(picBitmap,photoPath);
                if (picBitmap != null) {                
                    
                    imgPath.add(photoPath);
                    bitmaps.add(picBitmap);
                }
                HFModesManager.sendMessage(null, 2252, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case REQUEST_PAY:
    		String pay = data.getStringExtra("pay");
    		if (!TextUtils.isEmpty(pay)) {
    			// Updates both the label and the store entry so later refreshes show the new
    			// choice; an empty result is ignored.
    			pay_modthod.setText(pay);
    			mCldDeliTaskStore.pay_method = pay;
			}
    		break;
        case REQUEST_RETURN:
        	String retrun = data.getStringExtra("return");
        	if(!TextUtils.isEmpty(retrun)){
    			return_reason.setText(retrun);
    			mCldDeliTaskStore.return_desc = retrun;
			}
        	break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Formats the amount when focus leaves: empty becomes "0.00", an amount above total_amount
     * shows a toast and becomes "0.00", and anything else loses its leading zeros and is padded to
     * two decimals.
     */
    private void loseFocus(String getmoney) {
    	if(getmoney.length() == 0){
    		real_getmoney.setText("0.00");
    	}else{
    		float realmoney = CldNumber.parseFloat(getmoney);
			if (realmoney > CldNumber.parseFloat(mCldDeliTaskStore.total_amount+"")) {
				ToastDialog.showToast(getContext(), "实收金额大于应收金额，请核对");
				real_getmoney.setText("0.00");
			} else {
				int NUM = getmoney.length();
				int zeroIndex = -1;
				// Finds the first character that is not '0' within the first length-2 characters,
				// or stops at index length-3, e.g. "007.5" gives index 2 and "7.5", and "000"
				// keeps "000".
				for (int i = 0; i < NUM - 2; i++) {
					if (getmoney.charAt(i) == '0') {
						if (i == NUM - 3) {
							zeroIndex = i;
							break;
						} else {
							continue;
						}
					} else {
						zeroIndex = i;
						break;
					}
				}
				String curmoney = "";
				// Strings of two characters or fewer skip the loop and are only padded, e.g. "8"
				// becomes "8.00"; the setText then fires the watcher, which recomputes the refund.
				if (zeroIndex != -1) {
					curmoney = getmoney.substring(zeroIndex);
					curmoney = editTextFocusChange(curmoney);
				} else {
					curmoney = getmoney;
					curmoney = editTextFocusChange(curmoney);
				}
				real_getmoney.setText(curmoney);
			}
    	}
    }

    /**
     * Pads an amount to two decimals: "12." becomes "12.00", "12.3" becomes "12.30", "7" becomes
     * "7.00" and "0" becomes "0.00"; "" and "12.34" are returned unchanged.
     */
    private String editTextFocusChange(String curstr){
    	if(curstr.contains(".")){
			int length = curstr.length();
			int indexOf = curstr.indexOf(".");
			if(curstr.startsWith(".")){
				curstr = "0"+curstr;
			}else if( (length-indexOf)==1){
				curstr = curstr +"00";
			}else if((length-indexOf)==2){
				curstr = curstr+"0";
			}else if( (length-indexOf)==3){
				curstr = curstr;
			}
		}else{
			if(curstr.equals("")){
				
			}else{
				if(CldNumber.parseInt(curstr) == 0){
					curstr = "0.00";
				}else{
					curstr = curstr+".00";
				}
			}
		}
	    return curstr;
    }
    
    /**
     * Subtracts with BigDecimal, treating empty input as 0.00, then returns the float as a string,
     * e.g. "100.00" - "80.5" gives "19.5"; non-numeric text throws NumberFormatException.
     */
    private String sub(String str,String curmoney){
    	String strValue = TextUtils.isEmpty(str) ? "0.00" :str;
    	String curValue = TextUtils.isEmpty(curmoney) ? "0.00" :curmoney;
    	BigDecimal bigstr = new BigDecimal(strValue);
    	BigDecimal bigcurmoney = new BigDecimal(curValue);
    	return bigstr.subtract(bigcurmoney).floatValue()+"";
    }
    
    /**
     * Writes the bitmap as JPEG at quality 100, replacing any existing file; errors are logged and
     * swallowed.
     */
    public static void saveImage(Bitmap photo, String spath) {
        try {
            BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(spath, false));
            photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Takes payment method, remark, amounts and return reason from the displayed text, and the ids
     * from the cache and the store entry.
     */
    private void uploadCldDeliReceiptParm() {
        CldSapKDeliveryParam.CldDeliReceiptParm mCldSapKDeliveryParam = new CldSapKDeliveryParam.CldDeliReceiptParm();
        mCldSapKDeliveryParam.corpid = CldWayBillCacheUtil.getmCldDeliTaskDetail().corpid;
        
        mCldSapKDeliveryParam.pay_method = pay_modthod.getText().toString().trim();
        mCldSapKDeliveryParam.pay_remark = more_message.getText().toString().trim();
        mCldSapKDeliveryParam.real_amount = Float.parseFloat(real_getmoney.getText().toString());
        mCldSapKDeliveryParam.return_amount = Float.parseFloat(retrunmoney_view.getText().toString());
        mCldSapKDeliveryParam.storeid = mCldDeliTaskStore.storeid;
        mCldSapKDeliveryParam.taskid = CldWayBillCacheUtil.getmCldDeliTaskDetail().taskid;
        // Image bytes are built from the files listed in imgPath, in slot order.
        mCldSapKDeliveryParam.uploadPng = CldImageUtils.image2ByteArrays(imgPath);
        mCldSapKDeliveryParam.waybill = mCldDeliTaskStore.waybill;
        mCldSapKDeliveryParam.return_desc = return_reason.getText().toString().trim();

		Bundle mBundle = this.getIntent().getExtras();
        // Passes the "isNavi" extra when the launching intent has it, and 2 otherwise.
        if ( mBundle != null && mBundle.containsKey("isNavi") ) {
        	CldWayUtil.uploadCldDeliReceiptParm(mCldSapKDeliveryParam,mBundle.getInt("isNavi",2));
        } else {
        	CldWayUtil.uploadCldDeliReceiptParm(mCldSapKDeliveryParam,2);
        }
    }

    /**
     * A refund that is empty or zero greys out the return reason, shows "无" and disables its row;
     * otherwise the row is enabled and shows the store's reason, or "客户原因" when the store has
     * none.
     */
    private void refeshEanble(){
    	if(retrunmoney_view.getText().toString().length() == 0 || CldNumber.parseFloat(retrunmoney_view.getText().toString()) == CldNumber.parseFloat("0")){
			return_reason.setText("无");
			return_reason.setTextColor(Color.parseColor("#a0a0a0"));
			retrun_layoput.setEnabled(false);
    	}else{
    		return_reason.setTextColor(Color.parseColor("#434343"));
    		if (mCldDeliTaskStore!= null && !TextUtils.isEmpty(mCldDeliTaskStore.return_desc)) {
				return_reason.setText(mCldDeliTaskStore.return_desc);
			}else{
				return_reason.setText("客户原因");
			}
    		retrun_layoput.setEnabled(true);
    	}
    }
    
    /**
     * Subtype 1 is key down and subtype 2 is key up; both back-key events are consumed, and every
     * other event returns false.
     */
    @Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
        if (event.eventType == 1) {
            if(event.eventSubtype == 1){
                HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
                if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                    this.isClickBackDown = true;
                    return true;
                }
            } else if(event.eventSubtype == 2){
                HPWidgetEvent.HPWidgetKeyArgument keyEvent = event.getKeyEventArgs();
                if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                    if(this.isClickBackDown){
                        ToastDialog.showToast(getContext(), "运货未完成");
                        // Same exit as the on-screen back button: return to the previous mode and
                        // broadcast MSG_ID_RETURMODE.
                        HFModesManager.returnMode();
                        HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_RETURMODE, null,null);                    
                    }
                    this.isClickBackDown = false;
                    return true;
                }
            }
        }
        return false;
    }  
    
    /**
     * Recycles the thumbnails and deletes every photo file, so no photo remains once this mode
     * closes.
     */
    @Override
    protected boolean onClose() {
        CldFeedbackImageUtils.recycleBitmap(bitmaps);
        for (String path : imgPath) {
            CldFeedbackImageUtils.deletePicFile(path);
        }
        return super.onClose();
    }
    
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(-1, -1);
    }
    
    private class OnCtrickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.done_btn:
				// Each action first checks the amount against total_amount, and done uploads only
				// while the network is connected.
				if (CldNumber.parseFloat(real_getmoney.getText().toString()
						.trim()) > mCldDeliTaskStore.total_amount) {
					ToastDialog.showToast(getContext(), "实收金额大于应收金额，请核对");
					real_getmoney.setText("0.00");
				} else {
					if (CldNaviUtil.isNetConnected()) {
					    uploadCldDeliReceiptParm();
					}else {
					    ToastDialog.showToast(getContext(),
	                            getString(R.string.common_network_abnormal));
                    }
						
				}
                break;
            case R.id.pay_layout:
            	if (CldNumber.parseFloat(real_getmoney.getText().toString()
						.trim()) > mCldDeliTaskStore.total_amount) {
					ToastDialog.showToast(getContext(), "实收金额大于应收金额，请核对");
					real_getmoney.setText("0.00");
				}else{
					// The current label is passed so the picker can show it; the result comes back
					// as REQUEST_PAY.
					Intent intent = new Intent(getContext(), CldModeY20.class);
					intent.putExtra("type", "1");
					intent.putExtra("costname",
							pay_modthod.getText().toString());
					HFModesManager.createMode(intent, REQUEST_PAY);
				}
            	break;
            case R.id.retrun_layoput:
            	if (CldNumber.parseFloat(real_getmoney.getText().toString()
						.trim()) > mCldDeliTaskStore.total_amount) {
					ToastDialog.showToast(getContext(), "实收金额大于应收金额，请核对");
					real_getmoney.setText("0.00");
				}else{
					Intent rintent = new Intent(getContext(), CldModeY20.class);
					rintent.putExtra("type", "2");
					rintent.putExtra("returnname", return_reason
							.getText().toString());
					HFModesManager.createMode(rintent, REQUEST_RETURN);
				}
                break;
            case R.id.takepic1_btn:
                // A filled slot opens the preview at its index; an empty one hides the keyboard
                // and opens the photo chooser.
                if (bitmaps.size() > 0) {
                    CldImageUtils.perviewImages(imgPath, 0);
                } else {
                    CldInputMethodHelper.hideSoftInput();
                    Intent mintent = new Intent(getContext(),
                                    CldModeF81A.class);
                    mintent.putExtra("Frommode", "Y18");
                    HFModesManager.createMode(mintent, REQUEST_ADD_PHOTO);
                }
                break;
            case R.id.deletepic1_btn:
                CldInputMethodHelper.hideSoftInput();
                // Removes the same index from both lists and deletes the file; later photos shift
                // down, and 2252 redraws the slots.
                bitmaps.remove(0);
                CldFeedbackImageUtils.deletePicFile(imgPath.remove(0));
                HFModesManager.sendMessage(null, 2252, null, null);
                break;
            case R.id.takepic2_btn:
                if (bitmaps.size() > 1) {
                    CldImageUtils.perviewImages(imgPath, 1);
                } else {
                    CldInputMethodHelper.hideSoftInput();
                    Intent mintent = new Intent(getContext(),
                                    CldModeF81A.class);
                    mintent.putExtra("Frommode", "Y18");
                    HFModesManager.createMode(mintent, REQUEST_ADD_PHOTO);
                }
                break;
            case R.id.deletepic2_btn:
                CldInputMethodHelper.hideSoftInput();
                bitmaps.remove(1);
                CldFeedbackImageUtils.deletePicFile(imgPath.remove(1));
                HFModesManager.sendMessage(null, 2252, null, null);
                break;
            case R.id.takepic3_btn:
                if (bitmaps.size() > 2) {
                    CldImageUtils.perviewImages(imgPath, 2);
                } else {
                    CldInputMethodHelper.hideSoftInput();
                    Intent mintent = new Intent(getContext(),
                                    CldModeF81A.class);
                    mintent.putExtra("Frommode", "Y18");
                    HFModesManager.createMode(mintent, REQUEST_ADD_PHOTO);
                }
                break;
            case R.id.deletepic3_btn:
                CldInputMethodHelper.hideSoftInput();
                bitmaps.remove(2);
                CldFeedbackImageUtils.deletePicFile(imgPath.remove(2));
                HFModesManager.sendMessage(null, 2252, null, null);
                break;
            case R.id.back_imgbtn:
                ToastDialog.showToast(getContext(), "运货未完成");
                HFModesManager.returnMode();
                HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_RETURMODE, null,null);
                break;
            default:
                break;
            }
        }
    };

	/**
	 * The amount is read when the focus changes; on gain the cursor moves to its end, and on loss
	 * the amount is formatted.
	 */
	private class MyFocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			final String getmoney = real_getmoney.getText().toString().trim();
			if (hasFocus) {
				// Posted so the selection runs on a later pass of the message loop, after this
				// callback returns.
				real_getmoney.postDelayed(new Runnable() {
					@Override
					public void run() {
						real_getmoney.setSelection(getmoney.length());
					}
				}, 0);
			} else {
				real_getmoney.clearFocus();
				switch (view.getId()) {
				case R.id.real_getmoney:
					loseFocus(getmoney);
					break;
				default:
					break;
				}
			}
		}
	}

    /**
     * The onTextChanged callback stores the current text in temp, and afterTextChanged checks its
     * length against the limit.
     */
    class MyOnTextChangeListener implements TextWatcher {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                        int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            more_message.removeTextChangedListener(this);

            // At 300 or more characters the text is cut to the first 300, e.g. pasting 310 keeps
            // 300 and shows "300/300" with a warning; exactly 300 also shows the warning.
            if (temp.length() >= count) {
                String curstr = editable.subSequence(0, 300).toString();
                more_message.setText(curstr);
                word_count.setText(curstr.length() + "/300");
                String warn_text = "最多输入" + count + "字哦";
                ToastDialog.showToast(getContext(), warn_text);
            } else {
                word_count.setText(editable.toString().length() + "/300");
            }
            more_message.addTextChangedListener(this);

        }
    }

}
