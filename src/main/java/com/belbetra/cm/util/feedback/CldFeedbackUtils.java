/*
 * Builds user error reports from the app's feedback screens, sends them to the online feedback
 * service, and supplies the input checks and widget tweaks those screens use. Each flow has a
 * createFeedback_* method and a submitFeedback_* method. The create method checks the network,
 * stores context such as the POI, route beans, road ID lists or plan positions in the
 * CldFeedbackMgr singleton, and opens a feedback mode with intent extras keyed by the TAG_
 * constants. The submit method fills a CldFeedBackParam, adding the map centre, the stored route
 * data and the images. It then hands the param to submitFeedbackDatas, which shows a cancellable
 * progress, sends the request and reacts to the result. The static isStopProgress flag is the one
 * piece of state shared between the progress cancel and the result callback.
 */
package com.belbetra.cm.util.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFEditWidget;
import cnv.hf.widgets.HFImageListWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModesManager;
import cnv.hf.widgets.HFWidgetBound;

import com.belbetra.cm.misc.statistics.CldNvStatistics;
import com.belbetra.cm.misc.statistics.CldStatisticUtils;
import com.belbetra.cm.ui.feedback.mode.CldModeE1;
import com.belbetra.cm.ui.feedback.mode.CldModeE10;
import com.belbetra.cm.ui.feedback.mode.CldModeE2;
import com.belbetra.cm.ui.feedback.mode.CldModeE3;
import com.belbetra.cm.ui.feedback.mode.CldModeE4;
import com.belbetra.cm.ui.feedback.mode.CldModeE5;
import com.belbetra.cm.ui.feedback.mode.CldModeE5_1;
import com.belbetra.cm.ui.feedback.mode.CldModeE6;
import com.belbetra.cm.ui.feedback.mode.CldModeE7;
import com.belbetra.cm.ui.feedback.mode.CldModeE8;
import com.belbetra.cm.ui.feedback.mode.CldModeE9;
import com.belbetra.cm.ui.navi.util.CldUiGuideUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldTextWatcher;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldHmiRDBean;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.search.app.model.CldSearchSpec;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.h.R;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.util.CldNaviUtil;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.ols.module.feedback.CldKFeedBackAPI;
import com.belbetra.ols.tools.base.bean.CldShapeCoords;

import hmi.packages.HPDefine;
import hmi.packages.HPRoutePlanAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, so nothing here needs an instance. Besides isStopProgress, the
 * cross-call state of a feedback flow lives in CldFeedbackMgr, which the create methods set before
 * a mode opens and the submit methods read back.
 */
public class CldFeedbackUtils {
	
	// 值对应错误反馈
	public static final  int TYPE_APP_FEEDBACK = 1;
	/**
	 * checkParentType_FeedBack returns values in the same 1 to 11 range as these constants.
	 */
	public static final  int TYPE_SEARCH_NO_RESULT = 2;
	public static final  int TYPE_LONG_PRESS = 3;
	public static final  int TYPE_POI_DETAIL = 4;
	public static final  int TYPE_STATION_DETAIL = 5;
	public static final  int TYPE_LINE_DETAIL = 6;
	public static final  int TYPE_ROAD_DETAIL = 7;
	public static final  int TYPE_CAR_NAVI = 8;
	public static final  int TYPE_CAR_NAVI_OVER = 9;
	public static final  int TYPE_MY_LOC = 10;
	public static final  int TYPE_BUS_NAVI = 11;
	public static final int TYPE_WALK_NAVI = 11;

	// tag类型参数
	public static final String TAG_FeedBackId = "tag_feedback_id";
	/**
	 * Intent extra keys written by createIntentMode and the createFeedback_* methods; the opened
	 * mode has to read the extras back with these same strings.
	 */
	public static final String TAG_FeedBackKey = "tag_feedback_key";
	public static final String TAG_FeedBackType = "tag_feedback_type";
	public static final String TAG_FeedBackMode = "tag_feedback_modename";
	/**
	 * Carries "car" from createFeedback_CarNavi, "walk" from createFeedback_WalkNavi, and "" from
	 * createFeedback_CarNaviOver and createFeedback_BusNavi.
	 */
	public static final String TAG_FeedBackRoadId = "tag_feedback_roadid";

	// 通用工具类型函数
	// 获取父子关系,不存在返回-1，否则返回父类类型
	public static int checkParentType_FeedBack(int feedbackType) {
		// Maps a detailed feedback type to its parent group by checking explicit value lists, so
		// ranges are not assumed. For example 33 gives 7, 16 gives 10 and 50 gives 11. Any value
		// not listed, such as 0, 6 or 53, keeps the initial -1. The lists do not overlap, so the
		// order of the branches does not change the result.
		int parent_type = -1;
		if (feedbackType == 1 || feedbackType == 2 || feedbackType == 3
				|| feedbackType == 4 || feedbackType == 5) {
			parent_type = 1;
		} else if (feedbackType == 7 || feedbackType == 8
				|| feedbackType == 9 || feedbackType == 10) {
			parent_type = 2;
		} else if (feedbackType == 11 || feedbackType == 12
				|| feedbackType == 13 || feedbackType == 14) {
			parent_type = 3;
		} else if (feedbackType == 19 || feedbackType == 20
				|| feedbackType == 21 || feedbackType == 22) {
			parent_type = 4;
		} else if (feedbackType == 23 || feedbackType == 24
				|| feedbackType == 25 || feedbackType == 26
				|| feedbackType == 27) {
			parent_type = 5;
		} else if (feedbackType == 28 || feedbackType == 29
				|| feedbackType == 30 || feedbackType == 31) {
			parent_type = 6;
		} else if (feedbackType == 32 || feedbackType == 33
				|| feedbackType == 34) {
			parent_type = 7;
		} else if (feedbackType == 35 || feedbackType == 36
				|| feedbackType == 37 || feedbackType == 38) {
			parent_type = 8;
		} else if (feedbackType == 39 || feedbackType == 40
				|| feedbackType == 41 || feedbackType == 42
				|| feedbackType == 43 || feedbackType == 44) {
			parent_type = 9;
		} else if (feedbackType == 15 || feedbackType == 16
				|| feedbackType == 17 || feedbackType == 18) {
			parent_type = 10;
		} else if (feedbackType == 45 || feedbackType == 47
				|| feedbackType == 48 || feedbackType == 46) {
			// 45 to 48 here and 49 to 52 in the next branch both give 11, so the parent 11 covers
			// 45 through 52.
			parent_type = 11;
		} else if (feedbackType == 49 || feedbackType == 50
				|| feedbackType == 51 || feedbackType == 52) {
			parent_type = 11;
		}
		return parent_type;
	}

	/**
	 * Hides the layer and then shrinks its list row height through setListLayerVisible(false,
	 * ...). Doing nothing on a null layer keeps callers free of null checks.
	 */
	public static void setListLayerUnVisible(HFLayerWidget layer) {
		if (layer != null) {
			layer.setVisible(false);
			setListLayerVisible(false, layer);
		}
	}

	/**
	 * Chooses the target row height and passes it on as a height already in screen units. Visible
	 * uses the widget bound's height, and hidden uses one design unit scaled by getScaleY.
	 */
	public static void setListLayerVisible(boolean isVisible,
			HFLayerWidget layer) {
		if (layer != null) {
			int i = 0;
			if (isVisible) {
				HFWidgetBound mBound = layer.getBound();
				i = mBound.getHeight();
			} else {
				// Scaling 1 leaves the row with a minimal height rather than zero.
				i = CldModeUtils.getScaleY(1);
			}
			setListLayerHeight(true, i, layer);
		}

	}

	/**
	 * Takes a height in design units, which the three-argument overload scales with getScaleY.
	 */
	public static void setListLayerHeight(int height, HFLayerWidget layer) {
		setListLayerHeight(false, height, layer);
	}

	/**
	 * isModeHeight true means the height is already in screen units; false means it is scaled
	 * first. The parameter is a boxed Boolean, so it must not be null, because the negation
	 * unboxes it.
	 */
	public static void setListLayerHeight(Boolean isModeHeight, int height,
			HFLayerWidget layer) {
		if (layer != null) {
			if (!isModeHeight) {
				height = CldModeUtils.getScaleY(height);
			}

			View mView = layer;
			// The view is measured before its layout params are replaced.
			CldModeUtils.measureView(mView);
			// A width of -1 is MATCH_PARENT, so the row keeps the full width and only the height
			// changes. AbsListView.LayoutParams fits a layer that is a row of a list view.
			AbsListView.LayoutParams mLp = new AbsListView.LayoutParams(-1, height);
			layer.setLayoutParams(mLp);
			// postInvalidate queues a redraw and can be called off the UI thread.
			layer.postInvalidate();
		}

	}

	/**
	 * Keeps the soft keyboard hidden when the window opens and pans the window, rather than
	 * resizing it, when the keyboard appears. A null activity is ignored.
	 */
	public static void adjustSoftInputMode(Activity activity) {
		if (activity != null) {
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

	}

	/**
	 * A generic launcher that puts all four tag extras, including the mode name, on an intent for
	 * cls and opens it as a mode. Unlike the createFeedback_* methods it does not check the
	 * network and does not touch CldFeedbackMgr.
	 */
	public static void createIntentMode(Class cls, String id, String key,
			String mode, int type) {
		Intent intent = new Intent();
		Class<?> cls1 = cls;
		Context mContext = HFModesManager.getCurrentContext();
		intent.setClass(mContext, cls1);
		intent.putExtra(TAG_FeedBackKey, key);
		intent.putExtra(TAG_FeedBackType, type);
		intent.putExtra(TAG_FeedBackMode, mode);
		intent.putExtra(TAG_FeedBackId, id);
		CldLog.p("createFeedBackMode---" + "cls--" + cls.getName() + "key--"
				+ key + "type--" + type + "id--");
		HFModesManager.createMode(intent, 0);
	}

	/**
	 * The single send path for every submitFeedback_* method. Without a network it only shows a
	 * toast and returns, so nothing is sent and no progress appears. Otherwise it starts the
	 * report-init timer, logs the param, resets the cancel flag, shows the progress, starts the
	 * report timer and sends. The request runs on regardless of what the user does with the
	 * progress.
	 */
	private static void submitFeedbackDatas(
			CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm) {
		if (!CldNaviUtil.isNetConnected()) {
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		CldStatisticUtils.startReportInit();
		printFeedBackParmLog(cldFeedBackParm);
		// Must be reset before the progress is shown. Otherwise a cancel from an earlier
		// submission would still silence this one's result toast.
		isStopProgress = false;
		CldProgress.showProgress(R.string.feedback_submitting,
				new CldProgress.CldProgressListener() {

					@Override
					public void onCancel() {
						// Cancelling only sets the flag; it does not stop the request. The result
						// callback still runs and, on success, still returns from the modes.
						CldFeedbackUtils.isStopProgress = true;
					}

				});
		CldStatisticUtils.startReport();
		CldKFeedBackAPI.getInstance().userFeedBack(cldFeedBackParm,
				new CldKFeedBackAPI.ICldFeedBackListener() {

					@Override
					public void onFeedBackResult(int errCode) {
						// Both timing events are logged on every result, success or failure, with
						// the durations as decimal strings.
						CldNvStatistics.onEvent("eReport_Time_Event", Long
								.valueOf(CldStatisticUtils.getReportTime())
								.toString());
						CldProgress.cancelProgress();
						// An errCode of 0 is success; any other code counts as a failure and
						// leaves the user on the current mode.
						if (errCode == 0) {
							if (!CldFeedbackUtils.isStopProgress) {
								CldModeUtils.showToast(R.string.feedback_success);
							}
							// Success returns twice, closing the two most recent modes. A
							// cancelled progress suppresses only the toast, not these returns.
							HFModesManager.returnMode();
							HFModesManager.returnMode();
						} else {
							if (!CldFeedbackUtils.isStopProgress) {
								CldModeUtils.showToast(R.string.feedback_fail);
							}
						}
						CldNvStatistics.onEvent("eReportInit_Time_Event", Long
								.valueOf(CldStatisticUtils.getReportInitTime())
								.toString());
					}
				});
	}

	/**
	 * Writes one log line with the param's main fields, and does nothing for a null param. Each
	 * list is flattened with a leading "#" per entry, so a roadid of ["a","b"] becomes "#a#b".
	 * Points log only their X value, except initialpoint, which logs "x--y", for example
	 * "120--30". Image data, userpoint, userSelectItem and the truck sizes are not logged.
	 */
	private static void printFeedBackParmLog(
			CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm) {
		if (cldFeedBackParm == null) {
			return;
		}
		String buslinesname = "";
		String roadid = "";
		String passpoint = "";
		String errorpoint = "";
		String startpoint = "";
		String endpoint = "";
		String initialpoint = "";
		if (cldFeedBackParm.buslinename != null) {
			// The lists are checked for null first, because each submit variant fills only some of
			// them.
			for (String busline : cldFeedBackParm.buslinename) {
				buslinesname += "#" + busline;
			}
		}
		if (cldFeedBackParm.roadid != null) {
			for (String roadItem : cldFeedBackParm.roadid) {
				roadid += "#" + roadItem;
			}
		}
		if (cldFeedBackParm.lstOfWaypoint != null) {
			for (CldShapeCoords coord : cldFeedBackParm.lstOfWaypoint) {
				// The waypoint list can hold a null entry when no route bean matched in the navi
				// submits, so null coords are skipped here.
				if (coord != null) {
					passpoint += "#" + coord.getX();
				}
			}
		}
		if (cldFeedBackParm.errorpoint != null) {
			errorpoint += cldFeedBackParm.errorpoint.getX();
		}
		if (cldFeedBackParm.startpoint != null) {
			startpoint += cldFeedBackParm.startpoint.getX();
		}
		if (cldFeedBackParm.endpoint != null) {
			endpoint += cldFeedBackParm.endpoint.getX();
		}
		if (cldFeedBackParm.initialpoint != null) {
			initialpoint = cldFeedBackParm.initialpoint.getX() + "--"
					+ cldFeedBackParm.initialpoint.getY();
		}
		String servicecode = cldFeedBackParm.servicecode;
		CldLog.p("CldFeedBackParam---" + "type--" + cldFeedBackParm.type
				+ "--description--" + cldFeedBackParm.description + "--linkinfo--"
				+ cldFeedBackParm.linkinfo + "--buslinename--" + buslinesname
				+ "--roadid--" + roadid + "--name--" + cldFeedBackParm.name
				+ "--poiid--" + cldFeedBackParm.poiid + "--poiaddr--"
				+ cldFeedBackParm.poiaddr + "--poitel--" + cldFeedBackParm.poitel
				+ "--category--" + cldFeedBackParm.category + "--buslineid--"
				+ cldFeedBackParm.buslineid + "--startpoint--" + startpoint
				+ "--passpoint--" + passpoint + "--endpoint--" + endpoint
				+ "--errorpoint--" + errorpoint + "--initialpoint--"
				+ initialpoint + "--servicecode--" + servicecode);
	}

	// error searchpage

	// 错误搜索 -- 搜索页面
	public static void submitFeedback_Searchpage(int type, String description,
			String linkinfo, List<String> buslinename, String name,
			String poiaddr, String poiTel, String category,
			HPDefine.HPWPoint errorpoint, List<String> imgPath) {
		// Search-page report. It copies the caller's text fields and takes userpoint from the
		// current map centre at submit time, not from a caller value. A null error point stays
		// null through getCldShapeCoords.
		CldLog.p("submitFeedback_Searchpage---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.description = description;
		cldFeedBackParm.buslinename = buslinename;
		cldFeedBackParm.name = name;
		cldFeedBackParm.poiaddr = poiaddr;
		cldFeedBackParm.poitel = poiTel;
		cldFeedBackParm.category = category;
		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.errorpoint = getCldShapeCoords(errorpoint);
		// Images are converted before submitFeedbackDatas runs its network check, so the
		// conversion happens even when the send is then abandoned.
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
	}

	// 错误搜索 -- 搜索页面 truck
	public static void submitFeedback_Searchpage(int type, String description,
			String linkinfo, List<String> buslinename, String name,
			String poiaddr, String poiTel, String category,
			HPDefine.HPWPoint errorpoint, List<String> imgPath, float height, float width, float weight) {
		// Same as the overload above, plus the three truck dimensions.
		CldLog.p("submitFeedback_Searchpage---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.description = description;
		cldFeedBackParm.buslinename = buslinename;
		cldFeedBackParm.name = name;
		cldFeedBackParm.truckHeight = height;
		cldFeedBackParm.truckWidth = width;
		cldFeedBackParm.truckWeight = weight;
		cldFeedBackParm.poiaddr = poiaddr;
		cldFeedBackParm.poitel = poiTel;
		cldFeedBackParm.category = category;
		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.errorpoint = getCldShapeCoords(errorpoint);
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
	}

	// 新建模式 和 选点逻辑
	public static void createFeedback_Searchpage(String key) {
		// Opens CldModeE1 with an empty ID extra and the search key. The POI and road in
		// CldFeedbackMgr are cleared first, so the mode cannot read values left by an earlier
		// feedback flow. Without a network nothing is opened and only a toast is shown.
		if (!CldNaviUtil.isNetConnected()) {
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(null);
		CldFeedbackMgr.getInstance().setFeedBack_Road(null);
		Intent intent = new Intent();
		intent.putExtra(TAG_FeedBackId, "");
		intent.putExtra(TAG_FeedBackKey, key);
		Class<?> cls = CldModeE1.class;
		intent.setClass(HFModesManager.getCurrentContext(), cls);
		HFModesManager.createMode(intent, 0);
	}

	// 新增addr

	// -- 搜索页面
	public static void submitFeedback_AddNew(int type, String description,
			String linkinfo, List<String> buslinename, String name,
			String poiid, String poiaddr, String category,
			HPDefine.HPWPoint errorpoint, List<String> imgPath, float height, float width, float weight) {
		// Add-new report with truck dimensions. Unlike the search-page report it sends poiid and
		// leaves poitel unset.
		CldLog.p("submitFeedback_AddNew---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.description = description;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.buslinename = buslinename;
		cldFeedBackParm.name = name;
		cldFeedBackParm.poiid = poiid;
		cldFeedBackParm.poiaddr = poiaddr;
		cldFeedBackParm.category = category;
		cldFeedBackParm.truckHeight = height;
		cldFeedBackParm.truckWidth = width;
		cldFeedBackParm.truckWeight = weight;
		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.errorpoint = getCldShapeCoords(errorpoint);
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
	}

	// -- 搜索页面
	public static void submitFeedback_AddNew(int type, String description,
			String linkinfo, List<String> buslinename, String name,
			String poiid, String poiaddr, String category,
			HPDefine.HPWPoint errorpoint, List<String> imgPath) {
		// Add-new report without truck dimensions; it fills the same fields as the overload above
		// apart from those three.
		CldLog.p("submitFeedback_AddNew---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.description = description;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.buslinename = buslinename;
		cldFeedBackParm.name = name;
		cldFeedBackParm.poiid = poiid;
		cldFeedBackParm.poiaddr = poiaddr;
		cldFeedBackParm.category = category;
		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.errorpoint = getCldShapeCoords(errorpoint);
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
	}

	// 新建模式 和 选点逻辑
	public static void createFeedback_AddNew(CldSearchSpec.CldPoiInfo mPoiSpec) {
		// mPoiSpec may be null. It is stored as is, and the name and ID extras then become empty
		// strings. The road is cleared so a route from an earlier navi flow is not read back.
		if (!CldNaviUtil.isNetConnected()) {
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(mPoiSpec);
		CldFeedbackMgr.getInstance().setFeedBack_Road(null);
		String name = mPoiSpec == null ? "" : mPoiSpec.name;
		String uid = mPoiSpec == null ? "" : mPoiSpec.uid;
		Intent intent = new Intent();
		Class<?> cls = CldModeE8.class;
		intent.setClass(HFModesManager.getCurrentContext(), cls);
		intent.putExtra(TAG_FeedBackKey, name);
		intent.putExtra(TAG_FeedBackId, uid);
		HFModesManager.createMode(intent, 0);
	}

	// 新增 我的位置
	public static void submitFeedback_MyLoc(int type, String description,
			String linkinfo, List<String> buslinename, String name,
			String poiid, String poiaddr, String category,
			HPDefine.HPWPoint errorpoint, List<String> imgPath) {
		// Fills the same fields as the submitFeedback_AddNew overload without truck dimensions.
		CldLog.p("submitFeedback_AddNew---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.description = description;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.buslinename = buslinename;
		cldFeedBackParm.name = name;
		cldFeedBackParm.poiid = poiid;
		cldFeedBackParm.poiaddr = poiaddr;
		cldFeedBackParm.category = category;

		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.errorpoint = getCldShapeCoords(errorpoint);
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
	}

	// 新增 我的位置
	public static void submitFeedback_MyLoc(int type, String description,
			String linkinfo, List<String> buslinename, String name,
			String poiid, String poiaddr, String category,
			HPDefine.HPWPoint errorpoint, List<String> imgPath, float height, float width, float weight) {
		// Fills the same fields as the submitFeedback_AddNew overload with truck dimensions.
		CldLog.p("submitFeedback_AddNew---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.description = description;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.buslinename = buslinename;
		cldFeedBackParm.name = name;
		cldFeedBackParm.poiid = poiid;
		cldFeedBackParm.poiaddr = poiaddr;
		cldFeedBackParm.category = category;
		cldFeedBackParm.truckHeight = height;
		cldFeedBackParm.truckWidth = width;
		cldFeedBackParm.truckWeight = weight;
		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.errorpoint = getCldShapeCoords(errorpoint);
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
	}

	// 新建模式 和 选点逻辑
	public static void createFeedback_MyLoc(CldSearchSpec.CldPoiInfo mPoiSpec) {
		// Same setup as createFeedback_AddNew but opens CldModeE7.
		if (!CldNaviUtil.isNetConnected()) {
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(mPoiSpec);
		CldFeedbackMgr.getInstance().setFeedBack_Road(null);
		String name = mPoiSpec == null ? "" : mPoiSpec.name;
		String uid = mPoiSpec == null ? "" : mPoiSpec.uid;
		Intent intent = new Intent();
		Class<?> cls = CldModeE7.class;
		intent.setClass(HFModesManager.getCurrentContext(), cls);
		intent.putExtra(TAG_FeedBackKey, name);
		intent.putExtra(TAG_FeedBackId, uid);
		HFModesManager.createMode(intent, 0);
	}

	// 详情页

	// POI详情
	public static void submitFeedback_POIDetails(int type, String description,
			List<String> userSelectItem, String linkinfo, String name,
			String poiid, String poiaddr, String poiTel,
			HPDefine.HPWPoint errorpoint, HPDefine.HPWPoint initialpoint,
			List<String> imgPath) {
		// POI-detail report. Besides the usual text fields it sends the user's selected items and
		// an initial point next to the error point. It sets poitel but not category.
		CldLog.p("submitFeedback_POIDetails---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.description = description;
		cldFeedBackParm.name = name;
		cldFeedBackParm.poiaddr = poiaddr;
		cldFeedBackParm.poitel = poiTel;
		// 用户选择反馈
		cldFeedBackParm.userSelectItem = userSelectItem;
		cldFeedBackParm.poiid = poiid;
		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.errorpoint = getCldShapeCoords(errorpoint);
		// 纠正前初始点
		cldFeedBackParm.initialpoint = getCldShapeCoords(initialpoint);
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
	}

	// POI详情   truck
	public static void submitFeedback_POIDetails(int type, String description,
			List<String> userSelectItem, String linkinfo, String name,
			String poiid, String poiaddr, String poiTel,
			HPDefine.HPWPoint errorpoint, HPDefine.HPWPoint initialpoint,
			List<String> imgPath, float height, float width, float weight) {
		// Same as the overload above, plus the three truck dimensions.
		CldLog.p("submitFeedback_POIDetails---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.description = description;
		cldFeedBackParm.name = name;
		cldFeedBackParm.poiaddr = poiaddr;
		cldFeedBackParm.poitel = poiTel;
		// 用户选择反馈
		cldFeedBackParm.userSelectItem = userSelectItem;
		cldFeedBackParm.poiid = poiid;
		cldFeedBackParm.truckHeight = height;
		cldFeedBackParm.truckWidth = width;
		cldFeedBackParm.truckWeight = weight;
		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.errorpoint = getCldShapeCoords(errorpoint);
		// 纠正前初始点
		cldFeedBackParm.initialpoint = getCldShapeCoords(initialpoint);
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
	}

	// 新建模式 和 选点逻辑
	public static void createFeedback_POIDetails(CldSearchSpec.CldPoiInfo mPoiSpec) {
		// Same setup as createFeedback_AddNew but opens CldModeE4.
		if (!CldNaviUtil.isNetConnected()) {
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(mPoiSpec);
		CldFeedbackMgr.getInstance().setFeedBack_Road(null);
		String name = mPoiSpec == null ? "" : mPoiSpec.name;
		String uid = mPoiSpec == null ? "" : mPoiSpec.uid;
		Intent intent = new Intent();
		Class<?> cls = CldModeE4.class;
		intent.setClass(HFModesManager.getCurrentContext(), cls);
		intent.putExtra(TAG_FeedBackKey, name);
		intent.putExtra(TAG_FeedBackId, uid);
		HFModesManager.createMode(intent, 0);
	}

	// 公交站
	public static void submitFeedback_StationDetails(int type,
			String description, String linkinfo, List<String> buslinename,
			String name, String poiid, String poiaddr,
			HPDefine.HPWPoint errorpoint, HPDefine.HPWPoint initialpoint,
			List<String> imgPath) {
		// Station report. It sends bus line names, the POI ID and both error and initial points,
		// but no phone or category.
		CldLog.p("submitFeedback_StationDetails---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.buslinename = buslinename;
		cldFeedBackParm.description = description;
		cldFeedBackParm.name = name;
		cldFeedBackParm.poiaddr = poiaddr;
		cldFeedBackParm.poiid = poiid;
		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.errorpoint = getCldShapeCoords(errorpoint);
		cldFeedBackParm.initialpoint = getCldShapeCoords(initialpoint);
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
	}

	// 新建模式 和 选点逻辑
	public static void createFeedback_StationDetails(CldSearchSpec.CldPoiInfo mPoiSpec) {
		// Same setup as createFeedback_AddNew but opens CldModeE6.
		if (!CldNaviUtil.isNetConnected()) {
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(mPoiSpec);
		CldFeedbackMgr.getInstance().setFeedBack_Road(null);
		String name = mPoiSpec == null ? "" : mPoiSpec.name;
		String uid = mPoiSpec == null ? "" : mPoiSpec.uid;
		Intent intent = new Intent();
		Class<?> cls = CldModeE6.class;
		intent.setClass(HFModesManager.getCurrentContext(), cls);
		intent.putExtra(TAG_FeedBackKey, name);
		intent.putExtra(TAG_FeedBackId, uid);
		HFModesManager.createMode(intent, 0);
	}

	// 公交路线
	public static void submitFeedback_BuslineDetails(int type,
			String description, List<String> userSelectItem, String linkinfo,
			String name, String buslineid, List<String> imgPath) {
		// Bus line report. It has no error point, so only the map centre locates it; the line is
		// identified by buslineid.
		CldLog.p("submitFeedback_BuslineDetails---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.name = name;
		cldFeedBackParm.description = description;
		cldFeedBackParm.userSelectItem = userSelectItem;
		cldFeedBackParm.buslineid = buslineid;
		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
	}

	// 新建模式 和 选点逻辑,传入buslinid
	public static void createFeedback_BuslineDetails(String name,
			String buslineid) {
		// Unlike the other create methods, this one leaves CldFeedbackMgr untouched, so its POI
		// and road keep whatever an earlier flow stored. The ID extra carries the bus line ID
		// rather than a POI uid.
		if (!CldNaviUtil.isNetConnected()) {
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		Intent intent = new Intent();
		Class<?> cls = CldModeE5.class;
		intent.setClass(HFModesManager.getCurrentContext(), cls);
		intent.putExtra(TAG_FeedBackId, buslineid);
		CldLog.p("CldFeedBackParam---" + "buslineid" + buslineid);
		intent.putExtra(TAG_FeedBackKey, name);
		HFModesManager.createMode(intent, 0);
	}

	// 路名
	public static void submitFeedback_RoadDetails(int type, String description,
			String linkinfo, String name, String poiid, HPDefine.HPWPoint errorpoint,
			HPDefine.HPWPoint initialpoint, List<String> imgPath, float height,
			float width, float weight) {
		// The single poiid is wrapped as a one-entry roadid list, so "R1" is sent as ["R1"]; a
		// null poiid gives a list holding one null.
		CldLog.p("submitFeedback_RoadDetails---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.name = name;
		cldFeedBackParm.description = description;
		cldFeedBackParm.truckHeight = height;
		cldFeedBackParm.truckWidth = width;
		cldFeedBackParm.truckWeight = weight;

		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.errorpoint = getCldShapeCoords(errorpoint);
		cldFeedBackParm.initialpoint = getCldShapeCoords(initialpoint);
		List<String> roadid = new ArrayList<String>();
		roadid.add(poiid);
		cldFeedBackParm.roadid = roadid;
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
	}

	// 路名
	public static void submitFeedback_RoadDetails(int type, String description,
			String linkinfo, String name, String poiid,
			HPDefine.HPWPoint initialpoint, List<String> imgPath) {
		// This overload has no errorpoint parameter, so the param's errorpoint is never assigned
		// here; only the map centre and initial point are sent.
		CldLog.p("submitFeedback_RoadDetails---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.name = name;
		cldFeedBackParm.description = description;
		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.initialpoint = getCldShapeCoords(initialpoint);
		List<String> roadid = new ArrayList<String>();
		roadid.add(poiid);
		cldFeedBackParm.roadid = roadid;
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
	}

	// 新建模式 和 选点逻辑
	public static void createFeedback_RoadDetails(String name,
			CldSearchSpec.CldPoiInfo mPoiSpec) {
		// The key extra comes from the name parameter, not from mPoiSpec, while the ID extra is
		// the POI uid, or "" when mPoiSpec is null.
		if (!CldNaviUtil.isNetConnected()) {
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(mPoiSpec);
		CldFeedbackMgr.getInstance().setFeedBack_Road(null);
		String uid = mPoiSpec == null ? "" : mPoiSpec.uid;
		Intent intent = new Intent();
		Class<?> cls = CldModeE3.class;
		intent.setClass(HFModesManager.getCurrentContext(), cls);
		intent.putExtra(TAG_FeedBackKey, name);
		intent.putExtra(TAG_FeedBackId, uid);
		HFModesManager.createMode(intent, 0);
	}

	// 导航
	public static void submitFeedback_CarNavi(int type, String description,
			String linkinfo, String name, HPDefine.HPWPoint errorpoint,
			List<String> imgPath) {
		// Car-navi report. servicecode comes from the route planner, and start, end and waypoint
		// come from the route beans stored by createFeedback_CarNavi.
		CldLog.p("submitFeedback_CarNavi---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.name = name;
		cldFeedBackParm.description = description;
		cldFeedBackParm.servicecode = getServicecode();
		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.errorpoint = getCldShapeCoords(errorpoint);
		List<CldHmiRDBean> mRdBeans = CldFeedbackMgr.getInstance()
				.getFeedBack_Road();
		// A null list counts as zero beans. With fewer than two beans, start, end and waypoints
		// are all left unset.
		int len = mRdBeans == null ? 0 : mRdBeans.size();
		if (len > 1) {
			// The first bean is the start and the last the end. For example, beans [A, B, C] where
			// only B has icon type 14270 give start A, end C and waypoints [B].
			CldHmiRDBean startBean = mRdBeans.get(0);
			CldHmiRDBean endBean = mRdBeans.get(len - 1);
			CldHmiRDBean passBean = null;
			for (CldHmiRDBean bean : mRdBeans) {
				// The scan covers every bean, including the first and last, and stops at the first
				// match.
				if (bean.getIconType() == 14270) {
					passBean = bean;
					break;
				}
			}
			cldFeedBackParm.startpoint = getCldShapeCoords(startBean);
			cldFeedBackParm.endpoint = getCldShapeCoords(endBean);
			List<CldShapeCoords> lstOfWaypoint = new ArrayList<CldShapeCoords>();
			// If no bean matched, passBean is null and getCldShapeCoords returns null, so the list
			// holds exactly one null entry.
			lstOfWaypoint.add(getCldShapeCoords(passBean));
			cldFeedBackParm.lstOfWaypoint = lstOfWaypoint;
		}
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
	}

	public static void submitFeedback_CarNavi(int type, String description,
			String linkinfo, String name, HPDefine.HPWPoint errorpoint,
			List<String> imgPath, float height, float width, float weight) {
		// Same route-bean handling as the overload above, plus the three truck dimensions.
		CldLog.p("submitFeedback_CarNavi---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.name = name;
		cldFeedBackParm.truckHeight = height;
		cldFeedBackParm.truckWidth = width;
		cldFeedBackParm.truckWeight = weight;
		cldFeedBackParm.description = description;
		cldFeedBackParm.servicecode = getServicecode();
		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.errorpoint = getCldShapeCoords(errorpoint);
		List<CldHmiRDBean> mRdBeans = CldFeedbackMgr.getInstance()
				.getFeedBack_Road();
		int len = mRdBeans == null ? 0 : mRdBeans.size();
		if (len > 1) {
			CldHmiRDBean startBean = mRdBeans.get(0);
			CldHmiRDBean endBean = mRdBeans.get(len - 1);
			CldHmiRDBean passBean = null;
			for (CldHmiRDBean bean : mRdBeans) {
				if (bean.getIconType() == 14270) {
					passBean = bean;
					break;
				}
			}
			cldFeedBackParm.startpoint = getCldShapeCoords(startBean);
			cldFeedBackParm.endpoint = getCldShapeCoords(endBean);
			List<CldShapeCoords> lstOfWaypoint = new ArrayList<CldShapeCoords>();
			lstOfWaypoint.add(getCldShapeCoords(passBean));
			cldFeedBackParm.lstOfWaypoint = lstOfWaypoint;
		}
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
	}

	/**
	 * Stores the route beans that the car-navi submit reads back and clears the POI. Car and walk
	 * both open CldModeE10; the road ID extra "car" is what tells them apart.
	 */
	public static void createFeedback_CarNavi(String name,
			List<CldHmiRDBean> mRoad) {
		if (!CldNaviUtil.isNetConnected()) {
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(null);
		CldFeedbackMgr.getInstance().setFeedBack_Road(mRoad);
		Intent intent = new Intent();
		Class<?> cls = CldModeE10.class;
		intent.setClass(HFModesManager.getCurrentContext(), cls);
		intent.putExtra(TAG_FeedBackKey, name);
		intent.putExtra(TAG_FeedBackRoadId, "car");
		HFModesManager.createMode(intent, 0);
	}

	// 路线全览
	public static void submitFeedback_CarNaviOver(int type, String description,
			String linkinfo, String name, List<String> roadid,
			HPDefine.HPWPoint errorpoint, List<String> imgPath) {
		// Route-overview report. The caller's roadid list is sent as is, and start, end and
		// waypoint come from the beans stored by createFeedback_CarNaviOver.
		CldLog.p("submitFeedback_CarNaviOver---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.name = name;
		cldFeedBackParm.description = description;
		int mSelectPathIndex = CldUiGuideUtil.getSelectPathIndex();
		// The selected path index is appended after a "|". A code "abc" with index 1 gives
		// "abc|1", and with no route planner available it gives "|1".
		cldFeedBackParm.servicecode = getServicecode() + "|" + mSelectPathIndex;
		cldFeedBackParm.roadid = roadid;
		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.errorpoint = getCldShapeCoords(errorpoint);
		List<CldHmiRDBean> mRdBeans = CldFeedbackMgr.getInstance()
				.getFeedBack_Road();
		int len = mRdBeans == null ? 0 : mRdBeans.size();
		if (len > 1) {
			CldHmiRDBean startBean = mRdBeans.get(0);
			CldHmiRDBean endBean = mRdBeans.get(len - 1);
			CldHmiRDBean passBean = null;
			for (CldHmiRDBean bean : mRdBeans) {
				if (bean.getIconType() == 14270) {
					passBean = bean;
					break;
				}
			}
			cldFeedBackParm.startpoint = getCldShapeCoords(startBean);
			cldFeedBackParm.endpoint = getCldShapeCoords(endBean);
			List<CldShapeCoords> lstOfWaypoint = new ArrayList<CldShapeCoords>();
			lstOfWaypoint.add(getCldShapeCoords(passBean));
			cldFeedBackParm.lstOfWaypoint = lstOfWaypoint;
		}
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
		// Runs as soon as submitFeedbackDatas returns, before the asynchronous result arrives, and
		// also after the no-network early return.
		CldFeedbackMgr.getInstance().clearFeedBack_SelectData();
	}

	// 路线全览
	public static void submitFeedback_CarNaviOver(int type, String description,
			String linkinfo, String name, List<String> roadid,
			HPDefine.HPWPoint errorpoint, List<String> imgPath, float height,
			float width, float weight) {
		// Same as the overload above, plus the three truck dimensions; the selection data is
		// cleared right after hand-off in the same way.
		CldLog.p("submitFeedback_CarNaviOver---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.name = name;
		cldFeedBackParm.description = description;
		int mSelectPathIndex = CldUiGuideUtil.getSelectPathIndex();
		cldFeedBackParm.servicecode = getServicecode() + "|" + mSelectPathIndex;
		cldFeedBackParm.roadid = roadid;
		cldFeedBackParm.truckHeight = height;
		cldFeedBackParm.truckWidth = width;
		cldFeedBackParm.truckWeight = weight;
		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.errorpoint = getCldShapeCoords(errorpoint);
		List<CldHmiRDBean> mRdBeans = CldFeedbackMgr.getInstance()
				.getFeedBack_Road();
		int len = mRdBeans == null ? 0 : mRdBeans.size();
		if (len > 1) {
			CldHmiRDBean startBean = mRdBeans.get(0);
			CldHmiRDBean endBean = mRdBeans.get(len - 1);
			CldHmiRDBean passBean = null;
			for (CldHmiRDBean bean : mRdBeans) {
				if (bean.getIconType() == 14270) {
					passBean = bean;
					break;
				}
			}
			cldFeedBackParm.startpoint = getCldShapeCoords(startBean);
			cldFeedBackParm.endpoint = getCldShapeCoords(endBean);
			List<CldShapeCoords> lstOfWaypoint = new ArrayList<CldShapeCoords>();
			lstOfWaypoint.add(getCldShapeCoords(passBean));
			cldFeedBackParm.lstOfWaypoint = lstOfWaypoint;
		}
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
		// As above, the clear happens after the send call returns, not in the result callback.
		CldFeedbackMgr.getInstance().clearFeedBack_SelectData();
	}

	/**
	 * Stores the route beans and the per-route road ID lists, clears the POI and any previously
	 * selected road, then opens CldModeE2 with an empty road ID extra.
	 */
	public static void createFeedback_CarNaviOver(String name,
			List<CldHmiRDBean> mRoad, List<List<String>> mRoadIds) {
		if (!CldNaviUtil.isNetConnected()) {
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(null);
		CldFeedbackMgr.getInstance().setFeedBack_Road(mRoad);
		CldFeedbackMgr.getInstance().setFeedBack_RoadIds(mRoadIds);
		CldFeedbackMgr.getInstance().clearFeedBack_SelectRoad();
		Intent intent = new Intent();
		Class<?> cls = CldModeE2.class;
		intent.setClass(HFModesManager.getCurrentContext(), cls);
		intent.putExtra(TAG_FeedBackKey, name);
		intent.putExtra(TAG_FeedBackRoadId, "");
		HFModesManager.createMode(intent, 0);
	}

	// app
	public static void submitFeedback_AppFeedback(int type, String description,
			List<String> userSelectItem, String linkinfo, List<String> imgPath) {
		// App-level report carrying only the text, the selected items, the images and the map
		// centre.
		CldLog.p("submitFeedback_AppFeedback---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.description = description;
		cldFeedBackParm.userSelectItem = userSelectItem;
		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
	}

	// app
	public static void submitFeedback_AppFeedback(int type, String description,
			String linkinfo, List<String> buslinename, String name,
			String poiaddr, String poiTel, String category,
			HPDefine.HPWPoint errorpoint, List<String> imgPath) {
		// App-level report with the same fields as the search-page report.
		CldLog.p("submitFeedback_AppFeedback---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.description = description;
		cldFeedBackParm.buslinename = buslinename;
		cldFeedBackParm.name = name;
		cldFeedBackParm.poiaddr = poiaddr;
		cldFeedBackParm.poitel = poiTel;
		cldFeedBackParm.category = category;
		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.errorpoint = getCldShapeCoords(errorpoint);
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
	}

	// app
	public static void submitFeedback_AppFeedback(int type, String description,
			String linkinfo, List<String> buslinename, String name,
			String poiaddr, String poiTel, String category,
			HPDefine.HPWPoint errorpoint, List<String> imgPath, float height, float width, float weight) {
		// Same as the overload above, plus the three truck dimensions.
		CldLog.p("submitFeedback_AppFeedback---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.description = description;
		cldFeedBackParm.buslinename = buslinename;
		cldFeedBackParm.name = name;
		cldFeedBackParm.poiaddr = poiaddr;
		cldFeedBackParm.poitel = poiTel;
		cldFeedBackParm.category = category;
		cldFeedBackParm.truckHeight = height;
		cldFeedBackParm.truckWidth = width;
		cldFeedBackParm.truckWeight = weight;
		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.errorpoint = getCldShapeCoords(errorpoint);
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
	}

	/**
	 * Clears the POI and road and opens CldModeE9 with no extras.
	 */
	public static void createFeedback_AppFeedback() {
		if (!CldNaviUtil.isNetConnected()) {
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(null);
		CldFeedbackMgr.getInstance().setFeedBack_Road(null);
		Intent intent = new Intent();
		Class<?> cls = CldModeE9.class;
		intent.setClass(HFModesManager.getCurrentContext(), cls);
		HFModesManager.createMode(intent, 0);
	}

	public static void submitFeedback_BusNavi(int type, String description,
			String linkinfo, List<String> userSelectItem, String buslineid,
			List<String> buslinename, String name, HPDefine.HPWPoint errorpoint,
			String poiId, List<String> imgPath) {
		// Bus-navi report. Start and end come from the plan positions stored by
		// createFeedback_BusNavi, and servicecode comes from the route planner.
		CldLog.p("submitFeedback_BusPlan---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.description = description;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.userSelectItem = userSelectItem;
		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.buslineid = buslineid;
		cldFeedBackParm.buslinename = buslinename;
		cldFeedBackParm.name = name;
		cldFeedBackParm.poiid = poiId;
		cldFeedBackParm.errorpoint = getCldShapeCoords(errorpoint);
		HPRoutePlanAPI.HPRPPosition[] positions = CldFeedbackMgr.getInstance()
				.getPlanPosition();
		// When the positions array is null, start and end stay unset. When it is present, it must
		// have entries at indexes 0 and 2 that are not null, because both are read without checks.
		if (positions != null) {
			HPRoutePlanAPI.HPRPPosition start = positions[0];
			// Index 2 is the destination because createFeedback_BusNavi stores start, null and des
			// in that order; index 1 is not read.
			HPRoutePlanAPI.HPRPPosition des = positions[2];
			cldFeedBackParm.startpoint = new CldShapeCoords(start.getPoint().x,
					start.getPoint().y);
			cldFeedBackParm.endpoint = new CldShapeCoords(des.getPoint().x,
					des.getPoint().y);
		}
		cldFeedBackParm.servicecode = getServicecode();
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
	}

	public static void createFeedback_BusNavi(String name,
			HPRoutePlanAPI.HPRPPosition start, HPRoutePlanAPI.HPRPPosition des) {
		if (!CldNaviUtil.isNetConnected()) {
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		// Clears the selected road, POI and road, then stores the start and destination around a
		// null middle slot, which submitFeedback_BusNavi skips.
		CldFeedbackMgr.getInstance().clearFeedBack_SelectRoad();
		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(null);
		CldFeedbackMgr.getInstance().setFeedBack_Road(null);
		CldFeedbackMgr.getInstance().setPlanPosition(start, null, des);
		Intent intent = new Intent();
		Class<?> cls = CldModeE5_1.class;
		intent.setClass(HFModesManager.getCurrentContext(), cls);
		intent.putExtra(TAG_FeedBackKey, name);
		intent.putExtra(TAG_FeedBackRoadId, "");
		HFModesManager.createMode(intent, 0);
	}

	/**
	 * 步行错误导航提交
	 */
	public static void submitFeedback_WalkNavi(int type, String description, String linkinfo, String name,
			HPDefine.HPWPoint errorpoint, List<String> imgPath){
		// Walk-navi report. It builds start, end and waypoint from the route beans exactly as the
		// car-navi submit does, reading what createFeedback_WalkNavi stored.
		CldLog.p("submitFeedback_CarNavi---");
		CldKFeedBackAPI.CldFeedBackParam cldFeedBackParm = new CldKFeedBackAPI.CldFeedBackParam();
		cldFeedBackParm.type = type;
		cldFeedBackParm.linkinfo = linkinfo;
		cldFeedBackParm.name = name;
		cldFeedBackParm.description = description;
		cldFeedBackParm.servicecode = getServicecode();
		HPDefine.HPWPoint userPoint = CldMapApi.getNMapCenter();
		cldFeedBackParm.userpoint = getCldShapeCoords(userPoint);
		cldFeedBackParm.errorpoint = getCldShapeCoords(errorpoint);
		List<CldHmiRDBean> mRdBeans = CldFeedbackMgr.getInstance()
				.getFeedBack_Road();
		// Fewer than two beans leave start, end and waypoints unset; otherwise first, last and the
		// first bean with icon type 14270 are used, as in the car-navi submit.
		int len = mRdBeans == null ? 0 : mRdBeans.size();
		if (len > 1) {
			CldHmiRDBean startBean = mRdBeans.get(0);
			CldHmiRDBean endBean = mRdBeans.get(len - 1);
			CldHmiRDBean passBean = null;
			for (CldHmiRDBean bean : mRdBeans) {
				if (bean.getIconType() == 14270) {
					passBean = bean;
					break;
				}
			}
			cldFeedBackParm.startpoint = getCldShapeCoords(startBean);
			cldFeedBackParm.endpoint = getCldShapeCoords(endBean);
			List<CldShapeCoords> lstOfWaypoint = new ArrayList<CldShapeCoords>();
			lstOfWaypoint.add(getCldShapeCoords(passBean));
			cldFeedBackParm.lstOfWaypoint = lstOfWaypoint;
		}
		cldFeedBackParm.upLoadImgData = CldFeedbackImageUtils
				.image2ByteArrays(imgPath);
		submitFeedbackDatas(cldFeedBackParm);
	}

	/**
	 * Opens the same CldModeE10 as the car-navi flow, with "walk" in the road ID extra.
	 */
	public static void createFeedback_WalkNavi(String name,
			List<CldHmiRDBean> mRoad) {
		if (!CldNaviUtil.isNetConnected()) {
			CldModeUtils.showToast(R.string.common_network_abnormal);
			return;
		}
		CldFeedbackMgr.getInstance().setFeedBack_PoiSpec(null);
		CldFeedbackMgr.getInstance().setFeedBack_Road(mRoad);
		Intent intent = new Intent();
		Class<?> cls = CldModeE10.class;
		intent.setClass(HFModesManager.getCurrentContext(), cls);
		intent.putExtra(TAG_FeedBackKey, name);
		intent.putExtra(TAG_FeedBackRoadId, "walk");
		HFModesManager.createMode(intent, 0);
	}

	// 公用函数
	private static CldShapeCoords getCldShapeCoords(HPDefine.HPWPoint mPoint) {
		CldShapeCoords mCldShapeCoords = null;
		if (mPoint != null) {
			mCldShapeCoords = new CldShapeCoords(mPoint.x, mPoint.y);
		}
		return mCldShapeCoords;
	}

	/**
	 * A null bean or a null point gives null. bean.getHpRDinfo() is called without a check, so it
	 * must not return null.
	 */
	private static CldShapeCoords getCldShapeCoords(CldHmiRDBean bean) {
		CldShapeCoords mCldShapeCoords = null;
		if (bean != null) {
			HPDefine.HPWPoint mPoint = bean.getHpRDinfo().getPoint();
			if (mPoint != null) {
				mCldShapeCoords = new CldShapeCoords(mPoint.x, mPoint.y);
			}
		}
		return mCldShapeCoords;
	}

	/**
	 * Returns "" when the route-plan API is unavailable. Otherwise getOnlineURLUCode fills the
	 * HPString out-parameter and its data is returned.
	 */
	private static String getServicecode() {
		HPRoutePlanAPI rpApi = CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI();
		String s;
		if (rpApi == null) {
			s = "";
		} else {
			HPDefine.HPString rId = new HPDefine.HPString();
			rpApi.getOnlineURLUCode(rId);
			s = rId.getData();
		}
		return s;
	}

	/**
	 * Looks up the edit widget named string inside layer and returns its EditText with long click
	 * enabled. It returns null when either the widget or its view is missing.
	 */
	public static EditText initEdit(HFLayerWidget layer,
			HFEditWidget editWidget, EditText edit, String string) {
		EditText text = null;
		HFEditWidget editWidget1 = (HFEditWidget) CldModeUtils.findWidgetByName(
				layer, string);
		if (editWidget1 != null) {
			edit = (EditText) editWidget1.getObject();
			if (edit != null) {
				edit.setLongClickable(true);
				text = edit;
			}
		}
		return text;
	}

	/**
	 * Returns false for null or empty input. The config API's phone check is tried first. If it
	 * fails, a hyphenated number whose every part has at least 3 characters is joined without
	 * hyphens; then a fixed-line pattern is tried; then any all-digit string of 6 to 15 digits is
	 * accepted.
	 */
	public static boolean checkIsTelNum(String num) {
		boolean isTelNum = false;
		if (!TextUtils.isEmpty(num)) {
			isTelNum = CldKConfigAPI.getInstance().isPhoneNum(num);
			if (!isTelNum) {
				boolean isTel_Special = false;
				String cur_tel = "";
				// "0755-1234567" is joined to "07551234567". "12-345678" has a part of only 2
				// characters, so it stays hyphenated and fails both later checks.
				if (num.contains("-")) {
					String[] curStrs = num.split("-");
					int len = curStrs.length;
					for (int i = 0; i < len; i++) {
						int count = curStrs[i].length();
						if (3 > count) {
							isTel_Special = false;
							break;
						} else {
							isTel_Special = true;
							cur_tel += curStrs[i];
						}
					}
				}

				if (isTel_Special) {
					num = cur_tel;
				}
				// An optional area code (010, 02 plus one digit, or 0 plus a digit 3 to 9 plus two
				// digits) followed by 6 to 8 digits. "07551234567" matches as 0755 plus 7 digits,
				// and "123456" matches with no area code.
				Pattern PATTERN_FIXEDPHONE = Pattern
						.compile("^(010|02\\d|0[3-9]\\d{2})?\\d{6,8}$");
				Matcher match = PATTERN_FIXEDPHONE.matcher(num);
				isTelNum = match.matches();
				// Fallback for longer plain numbers. "1234567890123" has 13 digits, fails the
				// pattern and is accepted here, while 16 or more digits are rejected.
				if (isTelNum == false && num.length() > 5) {
					if (num.length() < 16) {
						if (num.matches("^\\d+$")) {
							isTelNum = true;
						}
					}
				}
				CldLog.p("checkIsTelNum---" + num + "--result--" + isTelNum);
			}
		}
		return isTelNum;
	}

	// 校验输入项是否合格
	public static boolean checkValid_Feedback_Name(EditText mNameEdit,
			boolean isToast) {
		// The name is required and may have at most 256 characters; a null edit also gives false.
		// isToast only controls whether the reason is shown, not the result. len is computed just
		// for the log line.
		boolean isValid = false;
		if (mNameEdit != null) {
			String text = mNameEdit.getText().toString();
			int len = TextUtils.isEmpty(text) ? 0 : text.length();
			CldLog.p("checkValid_Feedback---nameLen--" + len);
			if (TextUtils.isEmpty(text)) {
				isValid = false;
				if (isToast) {
					CldModeUtils.showToast(R.string.feedback_err_name);
				}
			} else if (text.length() > 256) {
				isValid = false;
				if (isToast) {
					CldModeUtils.showToast(R.string.feedback_err_name_limit);
				}
			} else {
				isValid = true;
			}
		}

		return isValid;
	}

	public static boolean checkValid_Feedback_Tel(EditText mTelEdit,
			boolean isToast) {
		// The phone field is optional: a null edit or empty text passes. Non-empty text must pass
		// checkIsTelNum, and a failure shows a toast when isToast is set.
		boolean isValid = true;
		if (mTelEdit != null) {
			String text = mTelEdit.getText().toString();
			isValid = checkIsTelNum(text);
			if (TextUtils.isEmpty(text)) {
				isValid = true;
			} else if (!isValid && isToast) {
				CldModeUtils.showToast(R.string.feedback_err_tel);
			}
		}
		return isValid;
	}

	public static boolean checkValid_Feedback_Addr(EditText mAddrEdit,
			boolean isToast) {
		// The address is required and may have at most 512 characters; a null edit gives false.
		// The toast reports which rule failed.
		boolean isValid = false;
		if (mAddrEdit != null) {
			String text = mAddrEdit.getText().toString();
			if (TextUtils.isEmpty(text)) {
				isValid = false;
				if (isToast) {
					CldModeUtils.showToast(R.string.feedback_err_addr);
				}
			} else if (text.length() > 512) {
				isValid = false;
				if (isToast) {
					CldModeUtils.showToast(R.string.feedback_err_addr_limit);
				}
			} else {
				isValid = true;
			}
		}
		return isValid;
	}

	public static boolean checkValid_Feedback_LinkInfo(EditText mLinkInfoEdit,
			boolean isToast) {
		// The link info is optional: empty text passes, and otherwise at most 64 characters are
		// allowed, so 64 passes and 65 fails. A null edit also passes.
		boolean isValid = true;
		if (mLinkInfoEdit != null) {
			String text = mLinkInfoEdit.getText().toString();
			if (TextUtils.isEmpty(text)) {
				isValid = true;
			} else {
				isValid = text.length() < 65 ? true : false;
				if (text.length() > 64 && isToast) {
					CldModeUtils.showToast(R.string.feedback_err_linkinfo_limit);
				}
			}
		}
		return isValid;
	}

	public static boolean checkValid_Feedback_RouteName(EditText mRouteEdit,
			boolean isToast) {
		// The route name is required but has no length limit here; a null edit gives false without
		// a toast.
		boolean isValid = false;
		if (mRouteEdit != null) {
			String text = mRouteEdit.getText().toString();
			if (TextUtils.isEmpty(text)) {
				isValid = false;
			} else {
				isValid = true;
			}

			if (!isValid && isToast) {
				CldModeUtils.showToast(R.string.feedback_err_routename);
			}
		}

		return isValid;
	}

	public static void checkValid_RealTime(int checkType, EditText mEdit,
			CldTextWatcher.OnTextChangeListener mtextListener) {
		// Sets a character limit per checkType: 0 is 256 with the name hint, 1 is 512 with the
		// address hint, 2 is 256, 3 is 64, 4 is 15 with a phone keypad, and 5 is 300 with black
		// multi-line text. Any other checkType leaves the limit at 0.
		int count_limit = 0;
		String warn_text = "内容太长";
		Resources res = HFModesManager.getCurrentContext().getResources();
		switch (checkType) {
		case 0:
			count_limit = 256;
			break;
		case 1:
			count_limit = 512;
			break;
		case 2:
			count_limit = 256;
			break;
		case 3:
			count_limit = 64;
			break;
		case 4:
			// 15 matches the longest all-digit number that checkIsTelNum accepts.
			count_limit = 15;
			if (mEdit != null) {
				mEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			}
			break;
		case 5:
			count_limit = 300;
			if (mEdit != null) {
				mEdit.setTextColor(Color.BLACK);
				mEdit.setSingleLine(false);
			}
			break;
		}

		// The input-type and colour changes above apply even without a listener, but the hint and
		// the watcher are added only when both mEdit and mtextListener are present. Each call adds
		// another watcher, so calling twice on one edit stacks two.
		if (mEdit != null && mtextListener != null) {
			mEdit.setLongClickable(true);
			if (checkType == 0) {
				String hint = CldNaviUtil
						.getString(R.string.feedback_input_need_name);
				mEdit.setHint(hint);
			} else if (checkType == 1) {
				String hint = CldNaviUtil
						.getString(R.string.feedback_input_need_addr);
				mEdit.setHint(hint);
			}
			if (res != null) {
				// The warning embeds the limit; checkType 3, for example, gives "最多输入64字哦".
				warn_text = "最多输入" + count_limit + "字哦";
			}
			mEdit.addTextChangedListener(new CldTextWatcher(HFModesManager
					.getCurrentContext(), mEdit, null, count_limit, warn_text,
					mtextListener));
		}
	}

	/**
	 * Keeps only the characters that isEmojiCharacter accepts as ordinary and deletes the rest in
	 * place. Null or empty input is returned unchanged. A character stored as a surrogate pair
	 * loses both halves, so "a", pair, "b" becomes "ab".
	 */
	public static String removeEmoji(String source) {
		if (!TextUtils.isEmpty(source)) {
			StringBuilder sb = new StringBuilder(source);
			int len = sb.length();
			for (int i = 0; i < len; i++) {
				char codePoint = sb.charAt(i);
				if (!isEmojiCharacter(codePoint)) {
					// After a deletion, the next character shifts into position i, so i and len
					// are stepped back to examine it and to keep the loop bound matching the
					// shorter builder.
					sb.replace(i, i + 1, "");
					--len;
					--i;
				}
			}
			source = sb.toString();
		}
		return source;
	}

	/**
	 * Returns true as soon as one character falls outside the ordinary ranges of isEmojiCharacter;
	 * null or empty input gives false.
	 */
	public static boolean hasEmojiCharacter(String str) {
		if (!TextUtils.isEmpty(str)) {
			boolean hasEmoji = false;
			char[] mChars = str.toCharArray();
			int len = mChars.length;
			for (int i = 0; i < len; i++) {
				if (!isEmojiCharacter(mChars[i])) {
					hasEmoji = true;
					break;
				}
			}
			return hasEmoji;
		}
		return false;
	}

	// 返回true表示为普通字符
	private static boolean isEmojiCharacter(char codePoint) {
		// Accepts NUL, tab, line feed, carriage return, 0x20 to 0xD7FF and 0xE000 to 0xFFFD. It
		// rejects the other control codes below 0x20, the surrogate units 0xD800 to 0xDFFF and
		// 0xFFFE to 0xFFFF, so any character outside the Basic Multilingual Plane, held as a
		// surrogate pair, is rejected.
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
				|| (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}

	/**
	 * Resets the map-pick button to its default look: the image widget "imgMap" is hidden, and the
	 * "btnMap" button loses its background and shows green "地图选点" text. A layer without these
	 * widgets is left unchanged.
	 */
	public static void resetBtnMapBg(HFLayerWidget layer) {
		if (layer != null) {
			HFButtonWidget btnMap = (HFButtonWidget) CldModeUtils
					.findWidgetByName(layer, "btnMap");
			HFImageListWidget imgMap = (HFImageListWidget) CldModeUtils
					.findWidgetByName(layer, "imgMap");
			CldModeUtils.setWidgetVisible(false, imgMap);
			if (btnMap != null) {
				Button mButton = (Button) btnMap.getObject();
				mButton.setBackgroundDrawable(null);
				mButton.setBackgroundColor(Color.TRANSPARENT);
				mButton.setText("地图选点");
				// The colour is parsed from a hex RGB string, which Color.parseColor accepts with
				// a leading "#".
				int color_green = Color.parseColor("#00c670");
				mButton.setTextColor(color_green);
			}
		}
	}

	/**
	 * Puts a white TextView the size of the layer's bound at (0, 0) behind the layer's other
	 * children, since index 0 draws first. The layer tag marks the insertion, so later calls
	 * return null without adding again. Null inputs or a missing bound also return null.
	 */
	public static View addEmptyView(HFLayerWidget layer, Context context) {
		TextView txt = null;
		if (layer != null && context != null) {
			Object obj = layer.getTag();
			if (obj == null) {
				HFWidgetBound bound = layer.getBound();
				if (bound != null) {
					txt = new TextView(context);
					AbsoluteLayout.LayoutParams lParams = new AbsoluteLayout.LayoutParams(
							bound.getWidth(), bound.getHeight(), 0, 0);
					txt.setBackgroundColor(Color.WHITE);
					txt.setLayoutParams(lParams);
					txt.setTag("text");
					layer.addView(txt, 0);
					// The tag must be set here, because the null-tag check above is the only guard
					// against adding a second empty view.
					layer.setTag("added");
				}
			}
		}
		return txt;
	}

	/**
	 * One flag for all submissions. The progress cancel sets it, the result callback reads it, and
	 * submitFeedbackDatas resets it at the start of each send.
	 */
	private static boolean isStopProgress = false;
}
