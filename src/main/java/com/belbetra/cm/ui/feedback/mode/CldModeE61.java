/*
 * Shows a feedback form for wrong bus-stop information and submits it. The user picks the correct
 * point on a map, edits the stop name, ticks the bus lines that pass the stop, and can add a
 * description, images and contact details. onInit reads the intent extras and the original POI,
 * binds the title, list and buttons, then builds the bus-line rows. upDateList rebuilds the
 * expandable list with a new adapter and group-click listener, and it must be called again
 * whenever the expanded state or a line's selection changes. The map-pick callback, the text
 * watchers and the list clicks all update shared state (curName, mReturnRPPoint, linesFlag). Each
 * of them then calls checkSubmitStatus to enable or disable the submit button.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.ui.search.util.CldPoiSearchUtil;
import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackImageUtils;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackPoiSelect;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.h.R;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈类型：公交站点信息有误
 *
 */
public class CldModeE61 extends CldModeBaseE {
	
	private final  String TAG =CldModeE61.class.getSimpleName();
	//mode / 控件 的ID
	private final int WIDGET_ID_BTN_RETURN =1;
	private final int WIDGET_ID_BTN_SUBMIT=2;
	private final int WIDGET_ID_BTN_THROUGH=3;
	private final int WIDGET_ID_BTN_CHOOSEPOINTONMAP=4 ;
	
	//listgroup 个数  
	private final int LISTNUM =9+2;
	//listgroup 头
	private final int HEADNUM=4;
	//listgroup 尾
	private final int TAILNUM=6;
	
	private HFButtonWidget mbtnSubmit=null;
	private EditText mEdtText=null;
	private EditText mEditLink=null;
	private EditText mEditError=null;
	private HFEditWidget mEditWidgetLink = null;
	private HFEditWidget mEditWidgetError = null;
	private HFEditWidget mEditWidgetText = null;
	
	//用于提醒用户 所输入最大的字符
	private int mCount=300;
	private HFLabelWidget mLblNum =null; 
	private HFLabelWidget lbtitle;

	//当前输入或选中的地址名称
	private String curName;

	/**
	 * Replaced by a new instance in initControls, so controls bound later use that instance.
	 */
	private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();

	/**
	 * 	传入的数据需要处理
	 **/
	//用户即兴标记的点
	private CldSearchSpec.CldPoiInfo mReturnRPPoint;
	//从 CldFeedbackMgr 获取的原始 POI 信息
	private CldSearchSpec.CldPoiInfo mPoiSpec;
	//反馈的类型 及 要显示的信息
	private String mFeedbackKey="";
	private String mFeedbackId="";
	private int mFeedbackType =-1;
	private String modeName ="";
	
	
	@Override
	protected String getModeName() {
		return "E61.lay";
	}
	
	protected class HMIOnCtrlClickListener implements HFBaseWidget.HFOnWidgetClickInterface {
		public void onClick(HFBaseWidget widget) {
			Intent data = new Intent();
			switch (widget.getId()) {
			    case WIDGET_ID_BTN_RETURN:
					CldInputMethodHelper.hideSoftInput(getActivity());
					HFModesManager.returnMode();
					break;
				case WIDGET_ID_BTN_SUBMIT:
					CldInputMethodHelper.hideSoftInput(getActivity());
					//收集 数据 提交数据
					String linkinfo= mEditLink==null?"":mEditLink.getText().toString();
					String description = mEditError==null?"":mEditError.getText().toString();
					String keyword =   mPoiSpec==null?"":mPoiSpec.name;
					HPDefine.HPWPoint pt = CldFeedbackMgr.getInstance().PoiSpec2HPWPoint(mReturnRPPoint);
					String addr = curName;
					if (TextUtils.isEmpty(curName)) {
						addr = mFeedbackKey;
					}
					String pid =  mPoiSpec==null?"":mPoiSpec.uid;
					// The original coordinates are only sent when a source POI exists; otherwise
					// null is passed.
					HPDefine.HPWPoint orgpt = mPoiSpec== null  ? null :new HPDefine.HPWPoint();
					if (mPoiSpec != null) {
						orgpt.x = mPoiSpec.getX();
						orgpt.y = mPoiSpec.getY();
					}
					// The address validator takes an EditText, so the final address is wrapped in
					// a temporary one just for the check.
					EditText editAddress  = new EditText(getContext());
					editAddress.setText(addr);
					boolean isvalid_Address =	CldFeedbackUtils.checkValid_Feedback_Addr(editAddress, true);
					boolean isvalid_Link = CldFeedbackUtils.checkValid_Feedback_LinkInfo(mEditLink, true);
					if (isvalid_Address&&isvalid_Link) {//都正确
						int  parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
						CldLog.p("parent_type---"+parent_type);
						// Only feedback whose parent type is 5 is submitted from this screen,
						// together with the names of the ticked bus lines.
						if(parent_type==5){
							List<String>  buslinename= getBuslinename();
							CldFeedbackUtils.submitFeedback_StationDetails(mFeedbackType, 
									description, 
									linkinfo, 
									buslinename,
									keyword, pid, addr, pt, orgpt,imgPath);	
						}
					}
					break;
				case WIDGET_ID_BTN_THROUGH:
					// The list is rebuilt in the opposite state first, and the flag is flipped
					// afterwards, so the two stay matched.
					upDateList(!isExpandSelect);
					isExpandSelect=!isExpandSelect;
					break;
				case WIDGET_ID_BTN_CHOOSEPOINTONMAP:
					CldInputMethodHelper.hideSoftInput(getActivity());
					
					CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint,
							mPoiSpec,new OnPoiSelectedListner());
					break;
				default:
					break;
			}
			// Every click also reaches onCtrlClick, including IDs with no case here such as the
			// image buttons 1000–1005.
			onCtrlClick(widget);
		}
	}
	
	/**
	 * Draws rows by the visible group index. Rows 0, 1 and 3 are the correct-location, name and
	 * pass-through rows. Bus-line rows come next when expanded. The tail rows are found by
	 * counting back from the end. Other indexes are returned unchanged.
	 */
	protected class HMIListAdapter implements HFExpandableListWidget.HFExpandableAdapterWidget {
		private boolean isExpandLine;
		public HMIListAdapter(boolean isExpand) {
			isExpandLine=isExpand;
		}
		/**
		 * Collapsed returns 10. Expanded with 3 lines returns 13. This must equal the mapping
		 * length built in upDateList.
		 */
		public int getGroupCount() {
			int linesLen;
			int len;
			if (isExpandLine) {
				linesLen  = buslines == null ?0:buslines.size(); 
				len= LISTNUM+linesLen;
			}else {
				len=LISTNUM;
			}
			return len-1;
		}

		public View getGroupData(int index, View convertView) {
			HFLayerWidget widget = (HFLayerWidget) convertView;
			widget.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			int len = getGroupCount();
			CldLog.p("getGroupData---"+len+"--index--"+index);
			if(index==0){
				setCorrectLayer(widget);
			}else if(index==1){
				setToLineLayer(widget);
			}else if(index==3){
				setPassLayer(widget);
			}else if (HEADNUM-1<index&&index<len-TAILNUM) {
				if (isExpandLine) {
					int 	position=index-HEADNUM;
					setChooseLayer(widget,position);
					CldFeedbackUtils.setListLayerVisible(true, widget);
				}else {
					CldFeedbackUtils.setListLayerUnVisible(widget);
				}
			}else if(index==len-3){//纠错描述
				setErrorDescribleLayer(widget);
			}else if(index == len-5){//添加图片
				
				// Image buttons are created once and reused. Each redraw of this row rebinds the
				// same three add and three delete slots.
				if(mBtnAddPics==null||mDelPics==null){
					mBtnAddPics = new Button[3];
					mDelPics = new Button[3];
				}
				mBtnAddPics[0]  =(Button)CldModeUtils.initLayControl(1000, widget, "btnAdd", mListener).getObject();
				mBtnAddPics[1]  =(Button)CldModeUtils.initLayControl(1001, widget, "btnAdd2", mListener).getObject();
				mBtnAddPics[2]  =(Button)CldModeUtils.initLayControl(1002, widget, "btnAdd3", mListener).getObject();
				mDelPics[0] = (Button)CldModeUtils.initLayControl(1003, widget, "btnDelete1", mListener).getObject();
				mDelPics[1] = (Button)CldModeUtils.initLayControl(1004, widget, "btnDelete2", mListener).getObject();
				mDelPics[2] = (Button)CldModeUtils.initLayControl(1005, widget, "btnDelete3", mListener).getObject();
				String tips = getString(R.string.feedback_image_tips_other);
				HFLabelWidget tipsLabel = (HFLabelWidget) CldModeUtils.findWidgetByName(widget, "lblAdd");
				CldFeedbackImageUtils.setupImage(mBtnAddPics,mDelPics,bitmaps,tipsLabel,tips);
			}else if(index == len-1){//联系方式
				setLinkInfoLayer(widget);
			}
			return convertView;
		}

		public int getChildCount(int groupPosition) {
			return 0;
		}

		public View getChildData(int groupPosition, int childPosition,
				View convertView) {
			return null;
		}
	};
	
	/**
	 * Handles taps on list rows. Row 0 opens the map picker, and a bus-line row toggles its
	 * selection. Other rows ignore the tap.
	 */
	protected class HMIListGroupClickListener implements HFExpandableListWidget.HFOnListGroupClickInterface {
		private boolean isExpandLine;
		public HMIListGroupClickListener(boolean isExpand) {
			isExpandLine = isExpand;
		}
		  public void	OnClick(HFBaseWidget parent,
                  HFLayerWidget sender,
                  int index)   {
			  CldInputMethodHelper.hideSoftInput(getActivity());
			  /**此处点击listLayer 时有些layer 可以点击 有些layer不可以点击
			   * 
			   * */
			  int len;
			  if (isExpandLine) {
				// Same count as HMIListAdapter.getGroupCount, so the bus-line index range matches
				// the drawn rows.
				len  =  LISTNUM - 1
						+ (buslines == null ? 0 : buslines.size());
			}else {
				len=LISTNUM - 1;
			}
			if (index == 0) {//地图中选择地点
				CldInputMethodHelper.hideSoftInput(getActivity());
				CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint,
						mPoiSpec,new OnPoiSelectedListner());
			}else if (HEADNUM-1<index&&index<len-TAILNUM) {//公汽 站名
				int 	position=index-HEADNUM;
				CldLog.p("index---"+position);
				// Guards against a stale index when the list changed size, so linesFlag is never
				// read out of range.
				if (-1<position&&position<linesFlag.size()) {
					boolean isSelect  = linesFlag.get(position);
					linesFlag.set(position, !isSelect);
					// Rebuilds the expanded list so the tick image redraws and the submit state is
					// checked again.
					upDateList(true);
				}
			}
		  }
	};
	


	//显示 下拉项 
	private boolean isExpandSelect=false;
	
	/**
	 * Set when the user typed a name that differs from the map point's name, so a later map pick
	 * keeps the typed name.
	 */
	private boolean isLockAddr;
	@Override
	protected boolean onInit() {
		getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);// 软键盘不顶UI
		// Intent data and the POI must be loaded before initListDatas, which reads mPoiSpec.
		// initControls must come before it too, because upDateList does nothing without mList.
		getIntentData();
		initControls();
		initListDatas();
		return super.onInit();
	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mFeedbackKey = intent.getStringExtra("tag_feedback_key");
			mFeedbackId = intent.getStringExtra("tag_feedback_id");
			mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
			modeName = intent.getStringExtra("tag_feedback_modename");
		}
		mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();
	}

	@Override
	protected boolean initControls() {
		//设置title
		lbtitle = this.getLabel("lblTitle");
		mListener = new HMIOnCtrlClickListener();
		mList = (HFExpandableListWidget) findWidgetByName("lstErro");
		bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);
		bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit",mListener, true, false);
		mbtnSubmit=getButton(WIDGET_ID_BTN_SUBMIT);
		// Submit starts disabled until checkSubmitStatus finds a name, a map point and, for bus
		// feedback, a ticked line.
		mbtnSubmit.setEnabled(false);
		return true;
	}
	
	//经过的公汽站点
	private List<String>  buslines  = new ArrayList<String>(); 
	private List<Boolean> linesFlag =new ArrayList<Boolean>();
	//初始化 listControl
	private void initListDatas() {
		int len;
		// A POI with no passing lines gives zero rows, so expanding shows nothing between the
		// header and tail rows.
		String[] passBuslines = CldPoiSearchUtil.getPassBuslines(mPoiSpec);
		if (passBuslines == null) {
			len  =0;
		}else {
			len=passBuslines.length;
		}
		CldLog.p("PassBuslines---"+len);
		buslines.clear();
		linesFlag.clear();
		for (int i = 0; i < len; i++) {
			buslines.add(passBuslines[i]);
			linesFlag.add(i, false);
		}
		upDateList(false);//默认展示不展开
	}
	
	//作为提交参数用
	private List<String> getBuslinename() {
		List<String>  busline  =new ArrayList<String>();
		int len;
		if (buslines == null) {
			len=0;
		}else {
			len=buslines.size();
		}
		for (int i = 0; i < len; i++) {
			boolean isSelect = linesFlag.get(i);
			if (isSelect) {
				busline.add(buslines.get(i));
			}
		} 
		return  busline;
	}
	
	
	
	/**
	 * Builds a mapping from visible row to layout layer. Header rows map to themselves, every
	 * bus-line row shares layer 4, and tail rows skip layer 4. With 2 lines the mapping is
	 * [0,1,2,3,4,4,5,6,7,8,9,10]. When collapsed, rows 4–9 map to layers 5–10.
	 */
	private void upDateList(boolean isExpandList) {
		if (mList != null) {
			int linesLen;
			if (isExpandList) {
				linesLen  =  buslines.size(); 
			}else {
				linesLen=0;
			}
			int len= LISTNUM-1+linesLen;
			
			int groupIndexsMapping[] = new int[len];
			for (int i = 0; i < HEADNUM; i++) {
				groupIndexsMapping[i] = i;
			}
			for (int i = HEADNUM; i < HEADNUM+linesLen; i++) {
				groupIndexsMapping[i] = HEADNUM;//同一个layer;
			}
			for (int i = HEADNUM+linesLen; i<len; i++)   {
				groupIndexsMapping[i] =i-linesLen+1;
			}
			mList.setGroupIndexsMapping(groupIndexsMapping);
			// A new adapter and click listener are installed each time because both capture the
			// expanded state at creation.
			HMIListAdapter adapter = new HMIListAdapter(isExpandList);
			mList.setAdapter(adapter);
			mList.setOnGroupClickListener(new HMIListGroupClickListener(isExpandList));
			mList.notifyDataChanged();
			mList.setVisible(true);
		}
		checkSubmitStatus();
	}

	@Override
	protected boolean initLayers() {
		return false;
	}
	
	
	/**
	 * Submit is enabled only when the name field is non-empty, a map point is chosen and, for
	 * parent type 5, at least one line is ticked. Nothing changes until the name row has been
	 * drawn and mEdtText exists.
	 */
	private void checkSubmitStatus() {
		/** 公交类型时 附加判断 是否选中了 公汽站点 */
		int len;
		boolean busIsNoEmpty;
		int  parent_type = CldFeedbackUtils.checkParentType_FeedBack(mFeedbackType);
		if(parent_type==5){
			List<String>  list= getBuslinename();
			if (list == null) {
				len = 0;
			}else {
				len = list.size();
			}
			busIsNoEmpty=len>0;
		}else {
			busIsNoEmpty=true;
		}
		if(mEdtText!=null){
			if(mEdtText.length()>0&&mReturnRPPoint!=null&&busIsNoEmpty){
				mbtnSubmit.setEnabled(true);
			}else{
				mbtnSubmit.setEnabled(false);
			}
		}
		if (mLblCorrect != null) {
			CldLog.p("CldModeE61---mLblCorrect--"+curName);
			mLblCorrect.setText(TextUtils.isEmpty(curName)?"请选择正确的位置":"已选择新的位置");
		}
	}
	
	/**
	 * "Link" 联系信息
	 * @param widget
	 */
	private void setLinkInfoLayer(HFLayerWidget widget) {
		if (widget != null) {
			mEditWidgetLink = (HFEditWidget) CldModeUtils
					.findWidgetByName(widget, "edtNumber");
			if (mEditWidgetLink != null) {
				mEditLink = (EditText) mEditWidgetLink.getObject();
				mEditLink.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
				// The first argument selects the validation kind for this field. The same listener
				// refreshes the submit state on every change.
				CldFeedbackUtils.checkValid_RealTime(3, mEditLink, new MyOnTextChangeListener());
			}
		}
	}
	
	/**
	 * lblCorrect 正确的位置
	 * @param widget
	 */
	private void setCorrectLayer(HFLayerWidget widget) {
		if (widget != null) {
			mLblCorrect = (HFLabelWidget) CldModeUtils.findWidgetByName(widget, "lblCorrect");
			if (mLblCorrect != null) {
				CldLog.p("CldModeE61---mLblCorrect--"+curName);
				mLblCorrect.setText(TextUtils.isEmpty(curName)?"请选择正确的位置":"已选择新的位置");
			}
			//地图选点
			CldModeUtils.initLayControl(WIDGET_ID_BTN_CHOOSEPOINTONMAP, widget, "imgAn",mListener);
		}
	}
	
	/**
	 * 描述反馈纠错类型
	 * 
	 * @param widget
	 */
	private void setToLineLayer(HFLayerWidget widget) {
		if (widget != null) {
			mEditWidgetText = (HFEditWidget) CldModeUtils.findWidgetByName(widget, "edtText");
			if (mEditWidgetText != null) {
				mEdtText = (EditText) mEditWidgetText.getObject();
				mEdtText.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
				if(mEdtText!=null){
					CldLog.p("updateDataStatus-----curName--" + curName);
					mEdtText.setSingleLine(false);
					mEdtText.setText(curName);
				}
				CldFeedbackUtils.checkValid_RealTime(1,
						mEdtText, new MyOnTextChangeListener());
			}
			// The name row stays hidden until a point has been chosen on the map.
			CldFeedbackUtils.setListLayerVisible(!(mReturnRPPoint == null),widget);	
		}
	}
	
	private void setPassLayer(HFLayerWidget widget) {
		if (widget != null) {
			// Both labels share one widget ID, so a tap on either toggles the bus-line rows.
			CldModeUtils.initLayControl(WIDGET_ID_BTN_THROUGH,
					widget, "lblInevitable", mListener);
			CldModeUtils.initLayControl(WIDGET_ID_BTN_THROUGH,
					widget, "lblPass", mListener);
		}
	}
	
	/**
	 * Draws one bus-line row for position id. It moves focus from the edit fields to the title,
	 * then sets the line name and a selected or unselected image from linesFlag.
	 */
	private void setChooseLayer(HFLayerWidget widget,int id) {
		if (widget != null) {
			if (mEditError != null) {
				mEditError.clearFocus();
			}
			if (mEdtText!= null) {
				mEdtText.clearFocus();
			}
			if (mEditLink != null) {
				mEditLink.clearFocus();
			}
			if (lbtitle != null) {
				((TextView) lbtitle.getObject()).requestFocus();
			}
			if (mList != null) {
				mList.notifyDataChanged();
			}
			HFLabelWidget lblChoose = (HFLabelWidget) CldModeUtils
					.findWidgetByName(widget, "lblChoose");
			HFImageWidget imgChoose = (HFImageWidget) CldModeUtils
					.findWidgetByName(widget, "imgChoose");
			HFImageWidget imgMiddleLine = (HFImageWidget) CldModeUtils
			.findWidgetByName(widget, "imgMiddleLine");
			int len;
			if (buslines == null ) {
				len=0;
			}else {
				len=buslines.size();
			}
			if (-1<id&&id<len) {
				if (lblChoose != null) {
					lblChoose.setText(buslines.get(id));
				}
				boolean isSelect = linesFlag.get(id);
				int resid= isSelect ? 0xA745: 0xA744;
				CldModeUtils.setWidgetDrawable(imgChoose, resid);
				 // The divider is hidden under the last bus line only.
				 if (id==len-1) {
					CldModeUtils.setWidgetVisible(false, imgMiddleLine);
				}else {
					CldModeUtils.setWidgetVisible(true, imgMiddleLine);
				}
			}
		}
	}
	
	private HFLabelWidget mLblCorrect ;
	/**
	 * Binds the multi-line description editor and its live counter. The counter is shown as the
	 * current length over mCount.
	 */
	private void setErrorDescribleLayer(HFLayerWidget widget) {
		mEditWidgetError = (HFEditWidget) CldModeUtils.findWidgetByName(widget,"edtEditor_ML");
		if (mEditWidgetError != null) {
			mEditError = (EditText) mEditWidgetError.getObject();
			mEditError.setOnFocusChangeListener(FeedBackUtil.focusChangeLis);
			if(mEditError!=null){
				mEditError.setSingleLine(false);
				CldFeedbackUtils.checkValid_RealTime(5,
				mEditError, new MyOnTextChangeListener());
			}
		}
		mLblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(widget, "lblPages");
		if (mLblNum != null&&mEditError!=null) {
			int length = mEditError.getText().toString().length();
			mLblNum.setText(length + "/" + mCount);
		}
	}
	class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {
		@Override
		public void onTextChange(EditText editText) {
			// Text changes that arrive after the screen is detached are ignored, so no widget is
			// touched.
			if (!isAdded()) {
				return;
			}
			if (editText == mEditError && mLblNum != null) {
				if (mEditError.length() <= mCount) {
					mLblNum.setText(mEditError.length() + "/" + mCount);
				} else {
					mLblNum.setText(mEditError.length() + "/" + mCount);
				}
			}
			if (mEdtText!= null &&editText==mEdtText) {
				curName=mEdtText.getText().toString();
				// Locked only when a map point exists, the name is non-empty and it differs from
				// the point's debugInfo. Typing the point's own name unlocks it again.
				isLockAddr=mReturnRPPoint!= null &&!TextUtils.isEmpty(curName)&&!curName.equals(mReturnRPPoint.debugInfo);
			}
			checkSubmitStatus();
		}

		@Override
		public boolean isInputValid(EditText editText, String s) {
			// Emoji are rejected in every field except the description. The description is
			// rejected once it exceeds mCount characters.
			boolean hasemoji = CldFeedbackUtils.hasEmojiCharacter(s);
			if (editText != mEditError && hasemoji) {
				return false;
			}
			if (mEditError != null
					&& editText == mEditError
					&& mEditError.length() > mCount) {
				return false;
			}
			return true;
		}
	}
	
	protected class OnPoiSelectedListner extends CldFeedbackPoiSelect {
		public void onPoiselectedResult(CldSearchSpec.CldPoiInfo mReturnPoiSpec) {
			if (mReturnPoiSpec != null) {
				mReturnRPPoint = mReturnPoiSpec;
				if (!TextUtils.isEmpty(mReturnRPPoint.debugInfo)) {
					// A map pick overwrites curName only while the user hasn't typed a different
					// name.
					if (!isLockAddr) {
						curName =mReturnRPPoint.debugInfo; 
					}	
				}
				// The list refresh and submit check are posted to the main looper, so they run on
				// the UI thread whatever thread delivers the result.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() { 
										if (mList != null) {
											mList.notifyDataChanged();
											checkSubmitStatus();
										}
									}
								});
			}
		}
	}
	
	@Override
	public void onPause() {
		CldInputMethodHelper.hideSoftInput(getActivity());
		super.onPause();
	}

	@Override
	protected boolean onReEnter() {
		if (lbtitle != null) {
			((TextView) lbtitle.getObject()).requestFocus();
		}
		if (mList != null) {
			mList.notifyDataChanged();
		}
		return super.onReEnter();
	}
}
