/*
 * Two jobs: reading the device call log into CldSysContact objects, and a prompt that asks the
 * user to authorise a phone number through CldKDeliveryAPI.addMonitorAuth. phoneContacterPrompt
 * stores the cleaned phone and name in the static fields accreditPhone and accreditName, which the
 * dialog's onSure, the handler and listener read later, so a newer prompt replaces the values used
 * by any request still pending. listener receives the request result, marks the "linkman" setting,
 * posts MSG_ID_ACCREDIT_PHONE_LINKMAN, and for codes 1070 and 0 shows a toast and returns to mode
 * "Y8".
 */
package com.belbetra.cm.util.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import cnv.hf.widgets.HFModeFragment;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeFragment;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.log.CldLog;
import com.belbetra.nv.h.R;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam;
import com.belbetra.ols.tools.model.ICldResultListener;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class CldContacterUtil {
	//手机联系人相关
    public static final String SKIP_PHONE_CONTACTER = "SKIP_PHONE_CONTACTER";
    public static final String IS_NEWACCREDIT = "is_new_accredit";
    public static final String SKIP_PHONE_CONTACTER_ACCREDIT = "accredit";
    /**
     * Result codes checked by listener: 1070 is commented as success, while 0 also sets
     * IS_NEWACCREDIT; any other code gets no toast and no mode change.
     */
    public static final int KEY_ACCREDIT_QUERY_GETRESULT_0  = 0 ;
    public static final int KEY_ACCREDIT_QUERY_GETRESULT_1070  = 1070;
    /**
     * Reassigned for every call-log row in getPhoneContacterData; each row gets a new object, so
     * list entries are distinct.
     */
    private static CldSysContact cldPhoneContacter;

    public static final int MSG_ID_PHONE_CONTACTER   = 10;
    static String accreditName;
    static String accreditPhone;
    
    /**
     * The no-argument Handler binds to the Looper of the thread that initialises this class.
     */
    private static Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_PHONE_CONTACTER:
				// Sends the request with whatever values accreditPhone and accreditName hold when
				// the message is handled.
				CldKDeliveryAPI.getInstance().addMonitorAuth(accreditPhone, accreditName, CldSapKDeliveryParam.CldAuthTimeOut.permanent, listener);
                break;

			default:
				break;
			}
		}
    	
    };
    
    /**
     * Removes every character that is not a digit, e.g. "(012) 345-67" becomes "01234567".
     */
    public static String filtrString(String phoneNumber){
        String regEx="[^0-9]"; 
        Pattern p = Pattern.compile(regEx); 
        Matcher m = p.matcher(phoneNumber);
        return m.replaceAll("").trim();
    }
    
    /**
     * 手机授权提示框
     * @param name
     * @param phone
     */
    public static void phoneContacterPrompt(String name,String phone) {
    	// Assumes the current mode is an HFModeFragment; the cast fails otherwise.
    	final HFModeFragment pjMode=(HFModeFragment) HFModesManager.getCurrentMode();
    	 Activity act = pjMode.getActivity();
    	 final Context context = pjMode.getContext();
         final Resources res = pjMode.getContext().getResources();
         if(TextUtils.isEmpty(name)){
             accreditName = "";
         }else{
        	 accreditName = name;
         }
         // Set before the dialog is shown because onSure reads these statics when the user
         // confirms.
         accreditPhone = filtrString(phone);
         // The dialog is built on the UI thread, so this method can be called from any thread.
         act.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 String tipContent = res.getString(R.string.accredit_phone_soon_linkman_prompt);
                 String tipContent1 = res.getString(R.string.accredit_phone_soon_linkman_prompt_two);
                 // A null or empty name gives an empty middle, so the prompt is just the two
                 // resource strings joined.
                 String accreditPrompt = new StringBuilder().append(tipContent).append(accreditName).append(tipContent1).toString();
                 int length = accreditPrompt.length();
                 SpannableString span = new SpannableString(accreditPrompt);
                 // Both spans cover the whole text from 0 to length.
                 span.setSpan(new ForegroundColorSpan(Color.parseColor("#434343")), 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                 span.setSpan(new RelativeSizeSpan(1.1f), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                 CldPromptDialog.createPromptDialog(context, span, null, "发送","取消", true, new CldPromptDialog.PromptDialogListener() {
                     @Override
                     public void onCancel() {
                    	 
                     }
                     
                     @Override
                     public void onSure() {
                         
                         CldLog.i("onSure====1=="+accreditPhone+"==2=="+accreditName+"==3=="+CldSapKDeliveryParam.CldAuthTimeOut.permanent);
                         final HFModeFragment pjMode=(HFModeFragment) HFModesManager.getCurrentMode();
                         Context context = pjMode.getContext();
                         List<CldSapKDeliveryParam.CldMonitorAuth> list = CldKDeliveryAPI.getInstance().getMonitorAuthList();
                         // Validation comes before the "linkman" flag, so a rejected number leaves
                         // the setting unchanged.
                         boolean phoneNum = CldKConfigAPI.getInstance().isPhoneNum(accreditPhone); //手机号码格式验证
                 		  if(!phoneNum){
                 			   CldModeUtils.showToast(context.getResources().getString(R.string.accredit_fail_name));
                 			   return; 
                 		  }
                     	 // The flag is set only once the number has passed validation.
                     	 CldSetting.put("linkman", true);
                         // The first test adds nothing, so this branch runs only when exactly 15
                         // authorisations already exist; then no request is sent and the user is
                         // returned to "Y8".
                         if(list.size()!=0 && list.size()==15){
                         	
                 			CldModeUtils.showToast(context.getResources().getString(R.string.accredit_user_beyond_hint));
                 			HFModesManager.returnToMode("Y8");
                         }else{
                         	 
                         	 CldKDeliveryAPI.getInstance().addMonitorAuth(accreditPhone, accreditName, CldSapKDeliveryParam.CldAuthTimeOut.permanent, listener);
                         	 
                         }
                     }
                 });
             }
         });
    }
    
    static ICldResultListener listener = new ICldResultListener(){
  		@Override
  		public void onGetResult(int arg0) {
  			CldLog.i("czy","arg0=="+arg0);
  			HFModeFragment pjMode=(HFModeFragment)HFModesManager.getCurrentMode();
  			Context context= pjMode.getContext();
  			// Set whatever arg0 is, before the code is checked.
  			CldSetting.put("linkman", true);  //设置成已经授权联系人了
 			// Posted with zero delay for every result code, before any toast.
 			HFModesManager.sendMessageDelayed(null, CldModeUtils.CLDMessageId.MSG_ID_ACCREDIT_PHONE_LINKMAN, null, null, 0); 
  			if(arg0 == KEY_ACCREDIT_QUERY_GETRESULT_1070){  //成功
  					CldModeUtils.showToast(context.getResources().getString(R.string.accredit_yes_succeed_name));
  				   HFModesManager.returnToMode("Y8");
  			}else if(arg0 == KEY_ACCREDIT_QUERY_GETRESULT_0){
					CldSetting.put(IS_NEWACCREDIT, true);
  					CldModeUtils.showToast(context.getResources().getString(R.string.accredit_succeed_name));
  					HFModesManager.returnToMode("Y8");
  			}
  		}
    };
   
    /**
     * 获取手机联系人数据
     * @param mMode
     * @return
     */
    public static ArrayList<CldSysContact> getPhoneContacterData(BaseHFModeFragment mMode){
    	// Each failed precondition returns a new empty list rather than null.
    	if(mMode==null){
    		return new ArrayList<CldSysContact>();
    	}
        Activity activity = mMode.getActivity();
        if(activity == null || activity.getContentResolver() == null){
        	return new ArrayList<CldSysContact>();
        }
    	ArrayList<CldSysContact> CldMobileContacterList = new ArrayList<CldSysContact>();
        ContentResolver cr = activity.getContentResolver();
    	// Columns are requested in the order read below: 0 number, 1 cached name, 2 type, 3 date;
    	// DEFAULT_SORT_ORDER sorts newest calls first.
    	Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, new String[] { 
    			CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, 
    			CallLog.Calls.TYPE, CallLog.Calls.DATE },
                null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        if (cursor!= null) {
             // Every row is visited by absolute position, so all calls are read, including repeats
             // of the same number.
             for(int i = 0; i < cursor.getCount(); i++){
                 cursor.moveToPosition(i); //移动到指定记录
                 String phone = cursor.getString(0);
                 String phoneName = cursor.getString(1);
                 int type = cursor.getInt(2);
                 SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                 // The date column holds epoch milliseconds, read as a string and parsed to a
                 // long.
                 Date date = new Date(CldNumber.parseLong(cursor.getString(3)));

                 String time = sfd.format(date);//手机通讯录的时间
                 cldPhoneContacter = new CldSysContact();
                 // A row is kept when it has a phone or a name; only those two fields are copied,
                 // so type and the formatted time do not reach the result.
                 if (!TextUtils.isEmpty(phone) || !TextUtils.isEmpty(phoneName)) {
                     cldPhoneContacter.setPhone(phone);
                     cldPhoneContacter.setName(phoneName);
                     CldMobileContacterList.add(cldPhoneContacter);
                 }
             }
             cursor.close();
        }
        return CldMobileContacterList;
    } 
}
