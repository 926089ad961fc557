/*
 * Shows an editable list for a truck's height, width and weight, followed by a fourth row that
 * only shows a completion label. Rows are built lazily by TruckParamAdapter, which also assigns
 * mHeight, mWidth and mWeight, so those fields stay null until the list binds them. Text watchers
 * trim each value as it is typed, and losing focus reformats it through
 * CldModeUtils.getFormatString. Every change re-evaluates the complete button through
 * CldTruckUiUtil.checkCanDone. Completing parses the three values as floats, saves them through
 * CldTruckLibUtil, opens CldModeA and finishes this screen.
 */
package com.belbetra.hy.ui.truck.mode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeActivity;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.base.BaseHFModeActivity;
import com.belbetra.cm.ui.navi.mode.CldModeA;
import com.belbetra.cm.ui.startup.util.CldStartUpUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.truck.CldTruckLibUtil;
import com.belbetra.hy.util.route.EditInputUtil;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPWidgetEvent;

/**
 * 大车设置界面
 */
public class CldModeY1_S extends BaseHFModeActivity{
	
	/**
	 * Widget IDs given to bindControl and compared with widget.getId() in HMIOnCtrlClickListener.
	 */
	private final int WIDGET_ID_BTN_BACK = 1;
	private final int WIDGET_ID_LIST_DETAILS = 2;
	private final int WIDGET_ID_LBL_NAME = 3;
	private final int WIDGET_ID_LAY_COMPLETE = 4;
	private final int WIDGET_ID_BTN_COMPLETE = 5;
	
	private HFExpandableListWidget truckListMore = null;
	/**
	 * A single instance serves both setListener and the back button binding.
	 */
	private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
	private EditText mHeight = null;
    private EditText mWidth = null;
    private EditText mWeight = null;
    private TruckParamAdapter truckParamAdapter;
    /**
     * Labels for rows 0 to 2; the adapter's group count is this length plus one for the completion
     * row.
     */
    private final String[] truckParams = {"实际高度：", "实际宽度：", "实际总重量："};
    private int mCurrentFocusType = 0; // 0 则未知状态，1则高度，2则宽度，3则重量    
    /**
     * Set on back key down and checked on back key up, so the app exits only for a press whose
     * down event also reached this screen.
     */
    private boolean isClickBackDown = false;
      
    
	@Override
    protected String getModeName() {
		return "Y1.lay";
    }

	@Override
    protected boolean onInit() {
		// initControls must run first because initDatas needs truckListMore. refreshDone runs
		// before any row is bound, so the button starts disabled while the fields are still null.
		initControls();
		initDatas();
		refreshDone();
        return super.onInit();
    }
	
	@Override
	protected boolean onReEnter() {
		// Installs a fresh adapter so the rows are rebound and reload the saved values from
		// CldTruckLibUtil.
		initDatas();
		return super.onReEnter();
	}
	
	// 绑定事件
	protected boolean initControls() {
	    setListener(mListener);
		setOnMessageListener(new HMIOnMessageListener());
		
		bindControl(WIDGET_ID_BTN_BACK, "btnLeft", mListener, false, false);
		bindControl(WIDGET_ID_BTN_COMPLETE, "btnComplete");
		truckListMore = (HFExpandableListWidget) CldModeUtils.findWidgetByName(this, "ListDetails");
		
		// Posted instead of called directly, so it runs after this init pass; mHeight is only
		// assigned once the adapter binds row 0.
		truckListMore.getObject().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				EditInputUtil.showSoftInput(mHeight);
			}
		}, 0);
		
		return true;
	}
	
	private void initDatas(){
		// 设置车辆参数数据列表适配器
        if (truckListMore != null) {
        	// A new adapter on every call; the edit fields it assigns are kept, because
        	// getGroupData only sets a field while it is still null.
        	truckParamAdapter = new TruckParamAdapter();
            truckListMore.setAdapter(truckParamAdapter);
            truckListMore.notifyDataChanged();
        }
	}
	
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
    	if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        	HFModeWidget mode = HFModesManager.getCurrentMode();
    		View view = getCurrentFocus();
    		// On a touch down inside the focused edit text, a field that isEditTextZero flags
    		// swallows the touch and sends message 2253. That is the code this screen's message
    		// listener turns into a "please enter parameters" toast. Any other touch hides the
    		// keyboard.
    		if(CldModeUtils.isClickEt(view, ev)){
    			if(CldModeUtils.isEditTextZero((EditText)view)){
    				if (mode != null) {
    					mode.sendEmptyMessage(2253);
    				}        			
    				return true;
    			}else{
    				CldInputMethodHelper.hideSoftInput();
    			}	
    		}
        }
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * Each watcher passes the finished text to dealEditChange with its field's type code (1
     * height, 2 width, 3 weight); the other callbacks are empty.
     */
    private class HeightText implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			dealEditChange(1, s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
    	
    }
    
    private class WidthText implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			dealEditChange(2, s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
    }
    
    private class WeightText implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			dealEditChange(3, s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
    }
    
    /**
     * Limits a field to max_conunt digits before the dot and two after it, rewriting the field
     * only when something was cut. It then moves the cursor to the end and refreshes the complete
     * button.
     */
    private void dealEditChange(int type, Editable s){
    	int index;
		int max_conunt = 0; // 默认整数位数为0，
    	boolean isChange = false;
    	String textInput;
    	switch (type) {
		case 1:
			// Height and width allow one integer digit and weight allows two, the same limits
			// editTextFocusChange and setTruckData pass to getFormatString.
			max_conunt = 1;
			mHeight.setTextColor(Color.parseColor("#434343"));
			break;
		case 2:
			max_conunt = 1;
			mWidth.setTextColor(Color.parseColor("#434343"));
			break;
		case 3:
			max_conunt = 2;
			mWeight.setTextColor(Color.parseColor("#434343"));
			break;
		default:
			break;
		}
    	
    	textInput = s.toString();
    	index = textInput.indexOf(".");
    	if(textInput.contains(".")){
	    	// 当前小数位数大于2，进行截取  
	    	if (textInput.length() - 1 - index  > 2) {
	            // For example, "1.234" has its dot at index 1, and 5-1-1=3 is more than 2, so it
	            // becomes "1.23".
	            textInput = (String) textInput.subSequence(0, index + 3);
	            isChange = true;
	        } 
	    	
	    	// Keeps only the allowed digits just before the dot, e.g. height "12.5" (dot at index 2,
	    	// limit 1) becomes "2.5".
	    	if(index > max_conunt){
	    		String textInput1 = (String) textInput.subSequence(index-max_conunt-1, textInput.length());
	    		textInput = (String) textInput1.subSequence(1, textInput1.length());
	    		isChange = true;
	    	}
    	}else{
    		// Without a dot, weight "123" with a limit of 2 becomes "12", and height "45" becomes
    		// "4".
    		if(textInput.length() > max_conunt){
    			textInput = (String) textInput.subSequence(0, max_conunt);
    			isChange = true;
    		}
    	}
    	switch (type) {
		case 1:
			// setText fires afterTextChanged again, but the trimmed text needs no further cut, so
			// isChange stays false and the recursion stops after one pass.
			if(isChange){
				mHeight.setText(textInput);
			}
			// Keeps the cursor at the end after a rewrite. When nothing was cut, textInput equals
			// the current text, so the length is a valid position.
			mHeight.setSelection(textInput.length());
			break;
		case 2:
			if(isChange){
				mWidth.setText(textInput);
			}
			mWidth.setSelection(textInput.length());
			break;
		case 3:
			if(isChange){
				mWeight.setText(textInput);
			}
			mWeight.setSelection(textInput.length());
			break;
		default:
			break;
		}
		refreshDone();
    }
    
	/**
	 * Supplies one flat row per group; groups never have children.
	 */
	private class TruckParamAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		
		@Override
		public int getChildCount(final int groupIndex) {
			return 0;
		}

		@Override
		public View getChildData(final int groupIndex, final int childIndex, final View childView) {
			return null;
		}

		@Override
		public int getGroupCount() {
			// Rows 0 to 2 are the editable parameters, and row 3 is the completion row.
			return truckParams.length + 1;
		}
	
		@Override
		public View getGroupData(final int groupIndex, final View groupView) {
			HFLayerWidget truckParam = (HFLayerWidget) groupView;
			truckParam.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			truckParam.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping a row opens the keyboard on that row's field; tapping the completion
					// row does nothing.
					if(groupIndex == 0){
						EditInputUtil.showSoftInput(mHeight);
					}else if (groupIndex == 1) {
						EditInputUtil.showSoftInput(mWidth);
					}else if (groupIndex == 2) {
						EditInputUtil.showSoftInput(mWeight);
					}
				}
			});
			// Pre-setting mCurrentFocusType to 1 makes the focus listener return early when the
			// height field first gains focus.
			if (groupIndex == 0) {
				truckParam.requestFocus();
				mCurrentFocusType = 1;
			}
			// Row 0 gets corner style 1, row 2 gets style 2, and rows 1 and 3 get style 3.
			if(groupIndex == 0){
				CldModeUtils.setCornerListItem(1, truckParam, false);
			}else if (groupIndex == 2) {
				CldModeUtils.setCornerListItem(2, truckParam, false);
			}else {
				CldModeUtils.setCornerListItem(3, truckParam, false);
			}
			
			HFLabelWidget lblName = (HFLabelWidget) CldModeUtils.findWidgetByName(truckParam, "lblName");
			HFLabelWidget lblName1 = (HFLabelWidget) CldModeUtils.findWidgetByName(truckParam, "lblName1");
			HFLabelWidget lblComplete = (HFLabelWidget) CldModeUtils.findWidgetByName(truckParam, "lblComplete");
			HFEditWidget edtWrite = (HFEditWidget) CldModeUtils.findWidgetByName(truckParam, "edtWrite");
			((EditText)edtWrite.getObject()).setInputType(InputType.TYPE_CLASS_PHONE);
			((EditText)edtWrite.getObject()).setHint("未填写");
			((EditText)edtWrite.getObject()).setHintTextColor(Color.parseColor("#bdbdbd"));
			((EditText)edtWrite.getObject()).setTextColor(Color.parseColor("#434343"));
			final EditText et = (EditText)edtWrite.getObject();
			// 强制改小数点为“.”
			et.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
			et.setOnFocusChangeListener(new MyFocusChangeListener());
			// An IME_NULL action, such as the enter key, hides the keyboard and is consumed; other
			// actions fall through.
			et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean ret = false;
					switch (actionId) {
					case EditorInfo.IME_NULL:
						CldInputMethodHelper.hideSoftInput(CldModeY1_S.this);
						ret = true;
						break;
					}
					return ret;
				}
			});
			
			if (groupIndex == 0 || groupIndex == 1 || groupIndex == 2) {
				// Each field is captured and given a watcher only once, so rebinding a row does
				// not stack watchers. The tag is what MyFocusChangeListener reads to identify the
				// field.
				if(groupIndex == 0 && mHeight == null){
					mHeight = et;
					et.setTag("1");
					mHeight.addTextChangedListener(new HeightText());
				}else if(groupIndex == 1 && mWidth == null){
					mWidth = et;
					et.setTag("2");
					mWidth.addTextChangedListener(new WidthText());
				}else if (groupIndex == 2 && mWeight == null){
					mWeight = et;
					et.setTag("3");
					mWeight.addTextChangedListener(new WeightText());
				}
				CldModeUtils.setWidgetVisible(false, lblComplete);
				// The watcher is attached first, so loading the saved value already passes it
				// through dealEditChange and refreshDone.
				setTruckData(groupIndex, lblName, lblName1, edtWrite);
				refreshDone();
			} else {
				// The completion row hides the name, unit and edit widgets and shows only
				// lblComplete on a grey background.
				CldModeUtils.setWidgetVisible(true, lblComplete);
				CldModeUtils.setWidgetVisible(false, lblName, lblName1, edtWrite);
				truckParam.setBackgroundColor(Color.parseColor("#bdbdbd"));
			}
			return groupView;	
		}
	}
	
	private class MyFocusChangeListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			String tag = (String) v.getTag();
			if(hasFocus){
				// Gaining focus only records which field is active. Refocusing the field already
				// recorded returns without change.
				if((tag.equals("1") && mCurrentFocusType == 1) ||
						(tag.equals("2") && mCurrentFocusType == 2) ||
						(tag.equals("3") && mCurrentFocusType == 3)){
					return;
				} 
				if(tag.equals("1")){
					mCurrentFocusType = 1;
				}else if(tag.equals("2")){
					mCurrentFocusType = 2;
				}else if (tag.equals("3")){
					mCurrentFocusType = 3;
				}
			}else{
				// Losing focus reformats the field only if it is the one recorded as active.
				if(tag.equals("1") && mCurrentFocusType == 1){
					editTextFocusChange((EditText)v, 1);
				}else if (tag.equals("2") && mCurrentFocusType == 2) {
					editTextFocusChange((EditText)v, 2);
				}else if (tag.equals("3") && mCurrentFocusType == 3) {
					editTextFocusChange((EditText)v, 3);
				} 
			}
		}
    	
    }
	
	/**
	 * Hides the keyboard and normalises the text to the field's integer-digit limit with two
	 * decimals. setText triggers the field's watcher, and through it refreshDone.
	 */
	private void editTextFocusChange(final EditText et, int type){
		CldInputMethodHelper.hideSoftInput();
		String str = et.getText().toString();
		int maxnum = 0; // 默认整数部分位数为0
		switch (type) {
		case 1:
		case 2:
			maxnum = 1;
			break;
		case 3:
			maxnum = 2;
			break;
		default:
			break;
		}
		String ret = CldModeUtils.getFormatString(str, maxnum,2);
        // An empty formatted result leaves the existing text untouched.
        if (!"".equals(ret)) {
        	et.setText(ret);         
        }
	}
	
	/**
	 * Called on init, after every edit and after each row bind; null fields make checkCanDone
	 * return false.
	 */
	private void refreshDone(){
		HFButtonWidget doneButton = getButton(WIDGET_ID_BTN_COMPLETE);
		if(CldTruckUiUtil.checkCanDone(mHeight, mWidth, mWeight)){
			doneButton.setEnabled(true);
		}else{
			doneButton.setEnabled(false);
		}
	}
	
	/**
	 * Fills a row's label, its unit (metres or tonnes) and its saved value. Height and width are
	 * formatted with one integer digit and weight with two. An empty saved value leaves the field
	 * blank so its hint shows.
	 */
	private void setTruckData(int groupIndex, HFLabelWidget lblName, HFLabelWidget lblName1, HFEditWidget edtWrite){
		switch (groupIndex) {
		case 0:
			String truckHeightParam = CldTruckLibUtil.getTruckHeight();
			lblName1.setText("米");
			lblName.setText(truckParams[0]);
			if (!TextUtils.isEmpty(truckHeightParam)) {
				((EditText) edtWrite.getObject()).setText(CldModeUtils.getFormatString(truckHeightParam.toString(), 1, 2));
			}
			break;
		case 1:
			String truckWidthParam = CldTruckLibUtil.getTruckWidth();
			lblName.setText(truckParams[1]);
			lblName1.setText("米");
			if (!TextUtils.isEmpty(truckWidthParam)) {
				((EditText) edtWrite.getObject()).setText(CldModeUtils.getFormatString(truckWidthParam.toString(), 1, 2));
			}
			break;
		case 2:
			String truckWeightParam = CldTruckLibUtil.getTruckWeight();
			lblName.setText(truckParams[2]);
			lblName1.setText("吨");
			if (!TextUtils.isEmpty(truckWeightParam)) {
				((EditText) edtWrite.getObject()).setText(CldModeUtils.getFormatString(truckWeightParam.toString(), 2, 2));
			}
			break;
		default:
			break;
		}
	}
	
	protected class HMIOnMessageListener implements HFModeActivity.HFOnMessageInterface {
		@Override
		public void OnHandleMessage(Context context, Message msg) {
			switch (msg.what) {
			// 2253 comes from dispatchTouchEvent and from dealComplete when the fields are not
			// ready.
			case 2253:
				Toast.makeText(HFModesManager.getContext(), "请输入具体参数", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			
		}
	}

	private class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		@Override
		@SuppressLint("ResourceAsColor")
		public void onClick(HFBaseWidget widget) {
			switch (widget.getId()) {
			case WIDGET_ID_BTN_COMPLETE:
				dealComplete();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * The done check is repeated here because the button state may lag behind the field contents.
	 */
	private void dealComplete(){
		if(CldTruckUiUtil.checkCanDone(mHeight, mWidth, mWeight)){
			CldInputMethodHelper.hideSoftInput(this);
			CldSetting.put("IS_CLICK_COMPLETE", true);
			// Reformats all three fields before parsing, so the saved floats match what the fields
			// show.
			editTextFocusChange(mHeight, 1);
			editTextFocusChange(mWidth, 2);
			editTextFocusChange(mWeight, 3);
			float mCur_Height_Twin = CldNumber.parseFloat(mHeight.getText().toString());
			float mCur_Width_Twin = CldNumber.parseFloat(mWidth.getText().toString());
			float mCur_Weight_Twin = CldNumber.parseFloat(mWeight.getText().toString());
			CldTruckLibUtil.saveTruckParam(mCur_Height_Twin, mCur_Width_Twin, mCur_Weight_Twin);
			// Opens CldModeA first, then finishes this screen.
			HFModesManager.createMode(CldModeA.class);
			finish();
		}else{
			// Goes to this screen's own HMIOnMessageListener, which shows the prompt toast.
			sendEmptyMessage(2253);
		}
	}
	@Override
    protected boolean onMessageProc(HPWidgetEvent.HPWidgetEventArgument event) {
		// 按键事件：子类型 1 为按下，2 为抬起
		if (event.eventType == 1
				&& event.eventSubtype == 1) {
			HPWidgetEvent.HPWidgetKeyArgument keyevent = event.getKeyEventArgs();
			// The back key down is consumed and only remembered; the action happens on key up.
			if(keyevent.keyCode == KeyEvent.KEYCODE_BACK){
				isClickBackDown = true;
				return true;
			}
		}
		if (event.eventType == 1
				&& event.eventSubtype == 2){
			HPWidgetEvent.HPWidgetKeyArgument keyevent = event.getKeyEventArgs();
			if(keyevent.keyCode == KeyEvent.KEYCODE_BACK) {
				// Exits the app only when the matching key down was seen; the flag is then reset
				// and the event consumed either way.
				if(isClickBackDown){
					CldStartUpUtil.exitApp(this);
				}
				isClickBackDown = false;
				return true;
			}
		}
		return false;
	}
}
