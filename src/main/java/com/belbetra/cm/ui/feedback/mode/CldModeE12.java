/*
 * A feedback form screen, loaded from "E12.lay", that collects a name, route, location, issue
 * text, link text and images, then submits them as one of four kinds of feedback. onInit reads the
 * launching intent first because initControls, the list adapter and the submit logic all branch on
 * the parent type derived from mFeedbackType. The nine-row list adapter binds the EditText fields
 * each time a row is rendered. Text watchers mirror the name and location into curName and curAddr
 * and then re-evaluate whether submit is enabled. The location can also be filled by a map-point
 * selection, which sets mReturnRPPoint, updates curAddr and re-renders the list on the main
 * thread.
 */
package com.belbetra.cm.ui.feedback.mode;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFExpandableListWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFImageWidget;
import cnv.hf.widgets.HFLabelWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.util.CldInputMethodHelper;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.feedback.CldFeedbackMgr;
import com.belbetra.cm.util.feedback.CldFeedbackPoiSelect;
import com.belbetra.cm.util.feedback.CldFeedbackUtils;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.h.R;
import com.belbetra.nv.util.CldNaviUtil;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses inherited members mList, imgPath, layerImgs, setupImageItem and onCtrlClick from
 * CldModeBaseE alongside its own state.
 */
public class CldModeE12 extends CldModeBaseE {
	/**
	 * Widget ids passed to bindControl and initLayControl; HMIOnCtrlClickListener switches on
	 * them, so they must stay distinct from one another.
	 */
	private final int WIDGET_ID_BTN_RETURN = 1;
	private final int WIDGET_ID_BTN_SUBMIT = 2;

	private final int WIDGET_ID_BTN_CHOOSEPOINTONMAP = 3;
	private final int WIDGET_ID_LBL_CHOOSEPOINTONMAP = 4;
	/**
	 * Handler message code for AddPicHandler; it shares the value 1 with the return button id, but
	 * message codes and widget ids are separate namespaces.
	 */
	private final int MSG_ID_CHOOSEPOINTONMAP = 1;
	/**
	 * Row count reported to the list; getGroupData handles indexes 0 to 8, and rows 3, 5 and 7 get
	 * no binding.
	 */
	private final int LISTNUM = 9;

	private HFButtonWidget mbtnSubmit = null;
	private HFEditWidget mEditWidgetName = null;
	private HFEditWidget mEditWidgetLocation = null;
	private HFEditWidget mEditWidgetRoute = null;
	private HFEditWidget mEditWidgetLink = null;
	private HFEditWidget mEditWidgetError = null;

	private EditText mEditName = null;
	private EditText mEditLocation = null;
	private EditText mEditRoute = null;
	private EditText mEditLink = null;
	private EditText mEditError = null;

	private HFImageWidget mImageChooseMap = null;
	/**
	 * Length shown as the issue-text limit in the counter label; the label still shows lengths
	 * above it, for example "305/300".
	 */
	private int mCount = 300;
	private HFLabelWidget mLblNum = null;
	private int mFeedbackType = -1;
	private HMIOnCtrlClickListener mListener = new HMIOnCtrlClickListener();
	private HMIListAdapter mAdapter = new HMIListAdapter();

	private HFLayerWidget mLayerQuestion;
	private HFImageWidget imgLine5;
	private View mBlankView;
	private int edtErrorBaseHeight = 0;
	private int lblBaseTop = 0;
	private AddPicHandler mHandler;
	/**
	 * Set to true once updateSubmitStatus(true) writes curAddr into a bound location field; after
	 * that, rows stop installing onTouchListener and touches no longer start map selection through
	 * it.
	 */
	private boolean reFlag = false;
	private CldSearchSpec.CldPoiInfo mPoiSpec;
	/**
	 * The point returned by the map-selection callback; it is null until a selection arrives and
	 * is required for submit unless the parent type is 3 or 10.
	 */
	private CldSearchSpec.CldPoiInfo mReturnRPPoint;
	/**
	 * Copies of the name and location text, so values survive when the list re-renders rows and
	 * rebinds fresh EditText objects.
	 */
	private String curName;
	private String curAddr;

	@Override
	protected String getModeName() {
		return "E12.lay";
	}

	@Override
	protected boolean onInit() {
		// Keeps the keyboard hidden on entry and pans the window rather than resizing it when an
		// edit field takes focus.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		mHandler = new AddPicHandler();
		// Must run before initControls, which reads mFeedbackType to decide isShowClickOn.
		getIntentData();
		initControls();
		return super.onInit();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (null != intent) {
			mFeedbackKey = intent.getStringExtra("tag_feedback_key");
			// Defaults to -1 when the extra is absent, and that value is still passed to
			// checkParentType_FeedBack.
			mFeedbackType = intent.getIntExtra("tag_feedback_type", -1);
			mFeedbackId = intent.getStringExtra("tag_feedback_id");
		}
		mPoiSpec = CldFeedbackMgr.getInstance().getFeedBack_PoiSpec();

		this.curName = mFeedbackKey;
		int parent_type = CldFeedbackUtils
				.checkParentType_FeedBack(mFeedbackType);
		// Only parent types 3 and 10 seed the location from the preset POI; for other types
		// curAddr stays null until the user types or picks a point.
		if (parent_type == 3 || parent_type == 10) {
			// Concatenates the POI name and address with no separator, for example name "A" and
			// address "B" give "AB"; a null name becomes the text "null" through String.valueOf.
			this.curAddr = (mPoiSpec == null) ? "" : new StringBuilder(
					String.valueOf(mPoiSpec.name)).append(mPoiSpec.address)
					.toString();
		}
		CldLog.p("CldFeedBackParam---curName-" + curName + "-curAddr-"
				+ curAddr);
	}
	/**
	 * Initial value for the name field, copied into curName by getIntentData.
	 */
	protected String mFeedbackKey;

	@Override
	protected boolean initControls() {
		bindControl(WIDGET_ID_BTN_RETURN, "btnLeft", mListener, true, true);// 绑定控件
		bindControl(WIDGET_ID_BTN_SUBMIT, "btnSubmit", mListener, true, false);
		mbtnSubmit = getButton(WIDGET_ID_BTN_SUBMIT);
		mList = (HFExpandableListWidget) findWidgetByName("ListStation");
		if (mList != null) {
			int parent_type = CldFeedbackUtils
					.checkParentType_FeedBack(mFeedbackType);
			// Parent types 1 and 2 start with the location row showing the map-selection prompt
			// instead of an address.
			if (parent_type == 2 || parent_type == 1) {
				isShowClickOn = true;
			}
			mList.setAdapter(mAdapter);
			mList.notifyDataChanged();
			// Sets the initial submit state and writes curAddr into the location field if that row
			// is already bound.
			updateSubmitStatus(true);
		}
		return true;
	}

	/**
	 * Enables submit only when the name and route are non-empty and a point is available; for
	 * types other than 3 and 10, that also needs a map-selected point and non-empty location text.
	 * Example: type 1 with name "X", route "Y" and no map point leaves submit disabled. With
	 * isUpdateData true, it also pushes curAddr into the location field.
	 */
	private void updateSubmitStatus(boolean isUpdateData) {
		boolean mHasPoint = false;
		boolean mNeedParam = false;
		int parent_type = CldFeedbackUtils
				.checkParentType_FeedBack(mFeedbackType);
		if (parent_type != 3 && parent_type != 10) {
			mNeedParam = true;
			mHasPoint = mReturnRPPoint != null && mEditLocation != null
					&& mEditLocation.length() > 0;
		} else {
			// Types 3 and 10 take their point from mPoiSpec at submit time, so the location is
			// treated as optional.
			mHasPoint = true;
			mNeedParam = false;
		}
		// Submit state is changed only once both the name and route rows have been rendered;
		// before that the button keeps the state set by bindControl.
		if (mEditName != null && mEditRoute != null) {
			if (mEditName != null && mEditName.length() > 0
					&& mEditRoute.length() > 0 && mHasPoint) {
				mbtnSubmit.setEnabled(true);
			} else {
				mbtnSubmit.setEnabled(false);
			}
			if (mEditName != null && mEditName.length() == 0) {
				String hint_name = CldNaviUtil
						.getString(R.string.feedback_input_need_name);
				mEditName.setHint(hint_name);
			}
		}
		if (mEditLocation != null && mEditLocation.length() == 0) {
			String s = mNeedParam ? CldNaviUtil
					.getString(R.string.feedback_input_need_addr)
					: CldNaviUtil.getString(R.string.feedback_input_addr);
			mEditLocation.setHint(s);
		}
		if (isUpdateData) {
			CldLog.p("updateDataStatus-----curName--" + curName + "curAddr"
					+ curAddr);
			if (mEditLocation != null) {
				// Flagged before setText so later renders of the location row know the field has
				// been populated.
				reFlag = true;
				mEditLocation.setText(curAddr);
			}
		}
	}

	/**
	 * Hides the keyboard so it does not cover the map, then passes both the last selected point
	 * and the original POI to the selection. The flag is handed to the listener, which later
	 * checks isFirstSelect.
	 */
	private void startChoosePoi(boolean isFirstFlag) {
		CldInputMethodHelper.hideSoftInput(getActivity());
		CldFeedbackMgr.getInstance().selectPoiFromMap(mReturnRPPoint,
				mPoiSpec, new OnPoiSelectedListner(isFirstFlag));
	}

	@Override
	protected boolean initLayers() {
		return false;
	}

	protected class HMIListAdapter implements
			HFExpandableListWidget.HFExpandableAdapterWidget {
		public int getGroupCount() {
			int groupCount = LISTNUM;
			return groupCount;
		}

		public int getChildCount(int iGroupIndex) {
			int childCount = 0;

			return childCount;
		}

		/**
		 * Called for every row render, so the field references are reassigned to whatever views
		 * the list currently uses; other methods must null-check them.
		 */
		public View getGroupData(int iGroupIndex, View oGroupView) {
			HFLayerWidget layer = (HFLayerWidget) oGroupView;
			// Lets the edit widgets inside the row take focus before the row layer itself.
			layer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			switch (iGroupIndex) {
			case 0:
				CldFeedbackUtils.addEmptyView(layer, getContext());
				mEditWidgetName = (HFEditWidget) CldModeUtils.findWidgetByName(
						layer, "edtText");
				if (mEditWidgetName != null) {
					mEditWidgetName
							.setText(TextUtils.isEmpty(curName) ? "" : curName);
					mEditName = (EditText) mEditWidgetName.getObject();
					mEditName.setTag("name");
					mEditName.setOnFocusChangeListener(focusChangeLis);
					// Attaches a MyOnTextChangeListener to each field; each field passes its own
					// numeric code as the first argument.
					CldFeedbackUtils.checkValid_RealTime(
							0, mEditName,
							new MyOnTextChangeListener());
				}
				break;
			case 1:
				CldFeedbackUtils.addEmptyView(layer, getContext());
				mEditWidgetRoute = (HFEditWidget) CldModeUtils
						.findWidgetByName(layer, "edtText2");
				if (mEditWidgetRoute != null) {
					mEditRoute = (EditText) mEditWidgetRoute.getObject();
					mEditRoute.setTag("route");
					mEditRoute.setOnFocusChangeListener(focusChangeLis);
					CldFeedbackUtils.checkValid_RealTime(
							2, mEditRoute,
							new MyOnTextChangeListener());
				}

				break;
			case 2:
				CldFeedbackUtils.addEmptyView(layer, getContext());
				mEditWidgetLocation = (HFEditWidget) CldModeUtils
						.findWidgetByName(layer, "edtText3");
				if (mEditWidgetLocation != null) {
					mEditLocation = (EditText) mEditWidgetLocation.getObject();
					mEditLocation.setTag("location");
					mEditLocation.setOnFocusChangeListener(focusChangeLis);
					CldFeedbackUtils.checkValid_RealTime(
							1, mEditLocation,
							new MyOnTextChangeListener());
				}
				HFLabelWidget lblRed2 = (HFLabelWidget) CldModeUtils
						.findWidgetByName(layer, "lblRed2");
				HFLabelWidget lblClickOn = (HFLabelWidget) CldModeUtils
						.findWidgetByName(layer, "lblClickOn");
				HFButtonWidget btnMap = (HFButtonWidget) CldModeUtils
						.findWidgetByName(layer, "btnMap");
				CldModeUtils.initLayControl(WIDGET_ID_BTN_CHOOSEPOINTONMAP,
						layer, "btnMap", mListener);
				CldModeUtils.initLayControl(WIDGET_ID_LBL_CHOOSEPOINTONMAP,
						layer, "lblClickOn", mListener);
				HFImageListWidget imgMapWidget = (HFImageListWidget) CldModeUtils
						.findWidgetByName(layer, "imgMap");
				CldFeedbackUtils.resetBtnMapBg(layer);
				CldLog.p("getGroupData---isShowClickOn--" + isShowClickOn);
				CldModeUtils.setWidgetVisible(false, lblClickOn);
				CldModeUtils.setWidgetVisible(true, mEditWidgetLocation);
				// mapBound captures the button's first layout bound once, so later renders can
				// restore the full width after a render that collapsed it to zero.
				HFWidgetBound bound = btnMap.getBound();
				if (mapBound == null && bound != null) {
					mapBound = new HFWidgetBound(bound.getLeft(),
							bound.getTop(), bound.getWidth(), bound.getHeight());
				}
				if (mapBound != null) {
					if (!isShowClickOn) {
						btnMap.setBound(new HFWidgetBound(mapBound.getLeft(),
								mapBound.getTop(), mapBound.getWidth(),
								mapBound.getHeight()));
					} else {
						// While the map-selection prompt is shown, the button keeps its position
						// but gets zero width.
						btnMap.setBound(new HFWidgetBound(mapBound.getLeft(),
								mapBound.getTop(), 0, mapBound.getHeight()));
					}
				}
				int parent_type = CldFeedbackUtils
						.checkParentType_FeedBack(mFeedbackType);
				if (parent_type == 3 || parent_type == 10) {
					CldModeUtils.setWidgetVisible(false, lblRed2);
				}
				if (mEditLocation != null) {
					// setEditClickListener installs a touch listener; until reFlag is set, the
					// assignment below replaces it, because a View keeps only one OnTouchListener.
					setEditClickListener(mEditLocation);
					if (parent_type == 3 || parent_type == 10) {
						String hint = CldNaviUtil
								.getString(R.string.feedback_input_addr);
						mEditLocation.setHint(hint);
					}
				}
				if (!reFlag) {
					mEditLocation.setOnTouchListener(onTouchListener);
					// The whole row also starts map selection on touch, so touches outside the
					// field behave the same.
					oGroupView.setOnTouchListener(onTouchListener);
				}
				break;
			case 3:
				break;
			case 4:
				String tips = getString(R.string.feedback_image_tips_station);
				setupImageItem(layer, mListener, tips);
				break;
			case 5:
				break;
			case 6:
				// Kept so the text watcher can re-measure this row and reposition its bottom line
				// and blank view when the issue text grows.
				mLayerQuestion = layer;
				imgLine5 = (HFImageWidget) layer.findWidgetByName("imgLine4");
				mBlankView = CldFeedbackUtils.addEmptyView(layer, getContext());
				mEditWidgetError = (HFEditWidget) CldModeUtils
						.findWidgetByName(layer, "edtEditor_ML");
				if (mEditWidgetError != null) {
					mEditError = (EditText) mEditWidgetError.getObject();
					mEditError.setTag("issue");
					mEditError.setOnFocusChangeListener(focusChangeLis);
					if (mEditError != null) {
						mEditError.setSingleLine(false);
						CldFeedbackUtils
								.checkValid_RealTime(
										5,
										mEditError, new MyOnTextChangeListener());
					}
				}
				// The counter label is looked up only on the first render; later renders keep the
				// first reference.
				if (mLblNum == null) {
					mLblNum = (HFLabelWidget) CldModeUtils.findWidgetByName(
							layer, "lblPages");
					if (mLblNum != null) {
						mLblNum.setText("0/" + mCount);
					}
				}
				break;
			case 7:
				break;
			case 8:
				CldFeedbackUtils.addEmptyView(layer, getContext());
				mEditWidgetLink = (HFEditWidget) CldModeUtils.findWidgetByName(
						layer, "edtNumber");
				if (mEditWidgetLink != null) {
					mEditLink = (EditText) mEditWidgetLink.getObject();
					mEditLink.setTag("link");
					mEditLink.setOnFocusChangeListener(focusChangeLis);
					CldFeedbackUtils.checkValid_RealTime(
							3, mEditLink,
							new MyOnTextChangeListener());
				}

				break;
			default:
				break;

			}
			return oGroupView;
		}

		public View getChildData(int iGroupIndex, int iChildIndex,
				View oChildView) {

			return null;
		}
	}

	View.OnFocusChangeListener focusChangeLis = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Each field carries a tag set in getGroupData, and the tag selects which EditText
			// gets its cursor toggled.
			CldLog.i("==eddonFocusChange==" + v.getTag());
			EditText edt = null;
			if (v.getTag().equals("name")) {
				edt = mEditName;
			} else if (v.getTag().equals("route")) {
				edt = mEditRoute;
			} else if (v.getTag().equals("location")) {
				edt = mEditLocation;
			} else if (v.getTag().equals("issue")) {
				edt = mEditError;
			} else if (v.getTag().equals("link")) {
				edt = mEditLink;
			}

			// The cursor is shown only while a field has focus.
			if (hasFocus) {
				edt.setCursorVisible(true);
			} else {
				edt.setCursorVisible(false);
			}
		}
	};

	protected class HMIOnCtrlClickListener implements
			HFBaseWidget.HFOnWidgetClickInterface {
		public void onClick(HFBaseWidget widget) {
			Intent intent = new Intent();
			switch (widget.getId()) {
			case WIDGET_ID_BTN_RETURN:
				CldInputMethodHelper.hideSoftInput(getActivity());
				HFModesManager.returnMode();
				break;
			case WIDGET_ID_BTN_SUBMIT:
				CldInputMethodHelper.hideSoftInput(getActivity());
				// Fields whose rows were never rendered contribute empty strings.
				String linkinfo = mEditLink == null ? ""
						: mEditLink.getText().toString();
				String description = mEditError == null ? "" : mEditError
						.getText().toString();
				String name = mEditName == null ? "" : mEditName.getText()
						.toString();
				String poiaddr = mEditLocation == null ? "" : mEditLocation
						.getText().toString();
				String buslinename = mEditRoute == null ? "" : mEditRoute
						.getText().toString();
				String poiTel = "";
				String category = "";
				// The map-selected point is converted first; for types 3 and 10 with no selection,
				// the preset POI's coordinates are used instead.
				HPDefine.HPWPoint errorpoint = CldFeedbackMgr.getInstance()
						.PoiSpec2HPWPoint(mReturnRPPoint);
				{
					int parentType = CldFeedbackUtils
							.checkParentType_FeedBack(mFeedbackType);
					if (parentType == 3 || parentType == 10) {
						if (errorpoint == null && mPoiSpec != null) {
							errorpoint = new HPDefine.HPWPoint();
							errorpoint.x = mPoiSpec.getX();
							errorpoint.y = mPoiSpec.getY();
						}
					}
				}
				List<String> buslines = new ArrayList<String>();
				// The single route name is wrapped in a one-element list for the submit calls.
				buslines.add(buslinename);
				boolean isValid_Name = CldFeedbackUtils
						.checkValid_Feedback_Name(mEditName, true);
				boolean isValid_Addr = true;
				int parentType = CldFeedbackUtils
						.checkParentType_FeedBack(mFeedbackType);
				// The address is validated only for types that require it, matching
				// updateSubmitStatus.
				if (parentType != 3 && parentType != 10) {
					isValid_Addr = CldFeedbackUtils.checkValid_Feedback_Addr(
							mEditLocation, true);
				}
				boolean isValid_route = CldFeedbackUtils
						.checkValid_Feedback_RouteName(mEditRoute, true);
				boolean isValid_Link = CldFeedbackUtils
						.checkValid_Feedback_LinkInfo(mEditLink, true);
				if (isValid_Addr && isValid_Name && isValid_route
						&& isValid_Link) {
					int parent_type = CldFeedbackUtils
							.checkParentType_FeedBack(mFeedbackType);
					CldLog.p("parent_type---" + parent_type);
					// Only parent types 1, 2, 3 and 10 submit anything; any other type passes
					// validation and sends nothing.
					if (parent_type == 1) {
						CldFeedbackUtils.submitFeedback_AppFeedback(
								mFeedbackType, description, linkinfo,
								buslines, name, poiaddr, poiTel, category,
								errorpoint, imgPath);
					} else if (parent_type == 2) {
						CldFeedbackUtils.submitFeedback_Searchpage(
								mFeedbackType, description, linkinfo,
								buslines, name, poiaddr, poiTel, category,
								errorpoint, imgPath);
					} else if (parent_type == 3) {
						// For types 3 and 10, an empty name or address falls back to the preset
						// POI, and the POI's uid is sent as its id.
						if (TextUtils.isEmpty(poiaddr)) {
							poiaddr = mPoiSpec == null ? "" : mPoiSpec.address;
						}
						if (TextUtils.isEmpty(name)) {
							name = mPoiSpec == null ? "" : mPoiSpec.name;
						}
						String poiid = mPoiSpec == null ? "" : mPoiSpec.uid;
						CldFeedbackUtils.submitFeedback_AddNew(mFeedbackType,
								description, linkinfo, buslines, name, poiid,
								poiaddr, category, errorpoint, imgPath);
					} else if (parent_type == 10) {
						if (TextUtils.isEmpty(poiaddr)) {
							poiaddr = mPoiSpec == null ? "" : mPoiSpec.address;
						}
						if (TextUtils.isEmpty(name)) {
							name = mPoiSpec == null ? "" : mPoiSpec.name;
						}
						String poiid = mPoiSpec == null ? "" : mPoiSpec.uid;
						CldFeedbackUtils.submitFeedback_MyLoc(mFeedbackType,
								description, linkinfo, buslines, name, poiid,
								poiaddr, category, errorpoint, imgPath);
					}
				}
				break;
			case WIDGET_ID_BTN_CHOOSEPOINTONMAP:
				// The map button starts selection with isFirstFlag false, and the label starts it
				// with true.
				startChoosePoi(false);
				break;
			case WIDGET_ID_LBL_CHOOSEPOINTONMAP:
				startChoosePoi(true);
				break;
			}
			// Runs for every click, including ids not handled above, so the base class can react
			// to its own widgets.
			onCtrlClick(widget);
		}
	}

	private HFWidgetBound mapBound;
	private String mFeedbackId;

	class MyOnTextChangeListener implements CldTextWatcher.OnTextChangeListener {

		@Override
		public void onTextChange(EditText editText) {
			// Ignores text events that arrive while the mode is not added.
			if (isAdded()) {
				if (editText.equals(mEditError)) {
					// Updates the counter to "length/300" for any length, for example "0/300" when
					// empty and "305/300" over the limit.
					if (mEditError.length() <= mCount) {
						if (mEditError.length() == 0) {
							mLblNum.setText("0/" + mCount);
						} else {
							mLblNum.setText(new StringBuilder(String
									.valueOf(mEditError.length())).append("/")
									.append(mCount).toString());
						}
					}
					if (mEditError.length() > mCount) {
						if (null != mLblNum) {
							mLblNum.setText(new StringBuilder(String
									.valueOf(mEditError.length())).append("/")
									.append(mCount).toString());
						}
					}
					// Re-measures the editor and its row, then moves the bottom line so it sits
					// flush with the row's new measured height, for example top 198 for a
					// 200-pixel row and a 2-pixel line.
					HFModesManager.measureView(mEditError);
					if (null != mLayerQuestion) {
						HFModesManager.measureView(mLayerQuestion);
						if (null != imgLine5) {
							HFWidgetBound boundImg = imgLine5.getBound();
							if (null != boundImg) {
								boundImg.setTop(mLayerQuestion
										.getMeasuredHeight()
										- boundImg.getHeight());
								imgLine5.setBound(boundImg);
							}
						}
						if (mBlankView == null) {
							View view = mLayerQuestion.findViewWithTag("text");
							if (view != null && view instanceof TextView) {
								mBlankView = (TextView) view;
							}
						}
						if (null != mBlankView) {
							AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams) mBlankView
									.getLayoutParams();
							// Creates AbsoluteLayout params sized to the row at 0,0 when the blank
							// view has none, then stretches its height to the row's measured
							// height.
							if (null == lParams) {
								lParams = new AbsoluteLayout.LayoutParams(
										mLayerQuestion.getWidth(),
										mLayerQuestion.getHeight(), 0, 0);
							}
							lParams.height = mLayerQuestion.getMeasuredHeight();
							mBlankView.setLayoutParams(lParams);
						}
					}
				} else if (editText == mEditName) {
					curName = mEditName.getText().toString();
				} else if (editText == mEditLocation) {
					curAddr = mEditLocation.getText().toString();
					// Locks the address once the user types text that differs from the selected
					// point's debugInfo, so a later map result does not overwrite it.
					isLockAddr = mReturnRPPoint != null
							&& !TextUtils.isEmpty(curAddr)
							&& !curAddr.equals(mReturnRPPoint.debugInfo);
				}
				updateSubmitStatus(false);
			}
		}

		@Override
		public boolean isInputValid(EditText editText, String newInput) {
			boolean hasEmoji = CldFeedbackUtils.hasEmojiCharacter(newInput);
			if (editText == mEditError || !hasEmoji) {
				return true;
			}
			return false;
		}
	}

	// 地图选点处理
	protected class OnPoiSelectedListner extends CldFeedbackPoiSelect {

		public OnPoiSelectedListner(boolean isFirstMap) {
			super(isFirstMap);
		}

		@Override
		public void onPoiselectedResult(CldSearchSpec.CldPoiInfo mReturnPoiSpec) {
			// A null selection is ignored and changes no state.
			if (mReturnPoiSpec != null) {
				mReturnRPPoint = mReturnPoiSpec;
				if (!TextUtils.isEmpty(mReturnRPPoint.debugInfo)
						&& !isLockAddr) {
					curAddr = mReturnRPPoint.debugInfo;
				}
				// Posts to the main looper so the list and widgets are updated on the UI thread,
				// whichever thread delivers the result.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (mList != null) {

							boolean isEmptyName = TextUtils
									.isEmpty(mReturnRPPoint.debugInfo);
							// The prompt stays visible only after a first selection that returned
							// no debugInfo text; notifyDataChanged then re-renders row 2 with that
							// choice.
							isShowClickOn = isFirstSelect() && isEmptyName;
							mList.notifyDataChanged();
							updateSubmitStatus(true);
						}
					}
				});
			}
		}
	}

	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every event is consumed, so the field does not take focus or open the keyboard. Map
			// selection starts on ACTION_DOWN only while the location has not been populated.
			if (event.getAction() == MotionEvent.ACTION_UP) {

			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (!reFlag) {
					startChoosePoi(false);
				}
			}
			return true;
		}
	};

	/**
	 * Shows the green prompt text when isShowClickOn is set, otherwise shows curAddr in gray. Then
	 * it installs a touch listener that starts selection through mHandler.
	 */
	private void setEditClickListener(EditText mAddrEdit) {

		if (mAddrEdit != null) {
			if (isShowClickOn) {
				// 地图选点
				mAddrEdit.setText("地图选点");
				int color_green = Color.parseColor("#00c670");
				mAddrEdit.setTextColor(color_green);
			} else {
				mAddrEdit.setText(curAddr);
				// 灰色地：777777
				int color_gray = Color.parseColor("#777777");
				mAddrEdit.setTextColor(color_gray);
			}
			// Reset on each render, so each rendered row can trigger one selection.
			isLock = false;
			mAddrEdit.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean isTouch = true;
					// isLock stops the rest of the touch sequence from queuing repeat selections.
					// Returning false when no prompt is shown leaves normal editing to the
					// EditText.
					if (isShowClickOn && !isLock) {
						isLock = true;
						mHandler.sendEmptyMessage(MSG_ID_CHOOSEPOINTONMAP);
					} else {
						isTouch = false;
					}
					return isTouch;
				}
			});
		}
	}

	private boolean isLock = false;
	private boolean isShowClickOn;
	private boolean isLockAddr;

	@Override
	protected boolean refreshList() {
		boolean isListNew = false;
		if (layerImgs != null) {
			String tips = getString(R.string.feedback_image_tips_station);
			setupImageItem(layerImgs, mListener, tips);
			isListNew = true;
		}
		return isListNew;

	}

	/**
	 * Built in onInit with the no-argument Handler constructor, so messages run on the thread that
	 * ran onInit. A message code of 1 starts map selection as a first selection, after the touch
	 * callback has returned.
	 */
	class AddPicHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_CHOOSEPOINTONMAP:
				startChoosePoi(true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}
}
