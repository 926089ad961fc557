/*
 * Drives the delivery-task screens: it sets a home button's visibility, fetches a task's detail
 * and caches it in CldWayBillCacheUtil, then chooses which mode (A, Y15, Y24–Y35) to add, create
 * or return to. Four static fields record which mode was current when Y26, Y27, Y34 or Y35 was
 * entered. getReturnMode reads them together with CldWayBillDetailUtil.mEnterNaviModeName, so the
 * jump methods must have run first for it to resolve a mode. Server calls for task detail, task
 * status and store status answer through callbacks, and most paths then read the detail cached by
 * an earlier getDeliTaskDetail. On errCode 0 the callbacks set isNeedRefresh, update the local
 * copy and move on; on a non-zero code they pass it to CldWayBillUtil.dealErrorMsg.
 */
package com.belbetra.cm.util.wayBill;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import cnv.hf.widgets.HFButtonWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.ui.navi.util.CldAUtil;
import com.belbetra.cm.ui.navi.util.CldLocationUtil;
import com.belbetra.cm.ui.route.util.CldUiRouteUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.ToastDialog;
import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.control.CldPromptDialog.PromptDialogListener;
import com.belbetra.cm.util.control.CldPromptDialog;
import com.belbetra.cm.util.hy.util.CldElectfenceAPI;
import com.belbetra.cm.util.route.CldRouteUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKAccountUtil.ICldLoginModeListener;
import com.belbetra.cm.util.wayBill.CldWayBillListUtil.IUICldDeliTaskStatusListener;
import com.belbetra.cm.util.wayBill.CldWayBillUtil.OnHasStatusDataListener;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.CldGuide;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.h.R;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.sound.CldVoiceApi;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI.ICldDeliGetTaskDetailListener;
import com.belbetra.ols.module.delivery.CldKDeliveryAPI.ICldDeliTaskStoreStatusListener;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTask;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTaskDetail;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTaskStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CldWayBillUiUtil  {
	
	/**
	 * 保存从哪个 mode  进入Y26
	 */
	public static String mEnterY26Mode = "";
	
	/**
	 * Mode current when jumpToY27 ran; when it is "Y26", getReturnMode substitutes mEnterY26Mode
	 * so the return skips past Y26.
	 */
	public static String mEnterY27Mode = "";
	
	/**
	 * Set by jumpToY34 before it pops Y26, so it can hold "Y26" even after that mode is gone,
	 * which getReturnMode then resolves through mEnterY26Mode.
	 */
	public static String mEnterY34Mode ="";
	
	/**
	 * Written only in jumpFormPos, just before Y35 is added.
	 */
	public static String mEnterY35Mode = "";
	
	/**
	 * 主页 运货单  按钮状态
	 * @param mBtnWayBill
	 * @param mBtnState：1 有未完成的运货单时显示、2 已登录并加入车队时显示
	 */
	public static void changeBtnState(HFButtonWidget mBtnWayBill, int mBtnState) {
		// A null button is ignored; any mBtnState other than 1 or 2 leaves visibility unchanged.
		if (mBtnWayBill != null) {
			// Both cases require login and group membership; case 1 additionally needs at least
			// one unfinished task.
			boolean isShow = CldWayBillUtil.isLoginAndJoinGroup();
			switch (mBtnState) {
				case 1:
					int daoyunCount = CldKDeliveryAPI.getInstance().getUnFinishTaskCount(3);
					int chengyunCount = CldKDeliveryAPI.getInstance().getUnFinishTaskCount(4);
					int pinyunedCount = CldKDeliveryAPI.getInstance().getUnFinishTaskCount(0);
					int pinyungCount = CldKDeliveryAPI.getInstance().getUnFinishTaskCount(1);
					// Sum of the unfinished counts for categories 3, 4, 0 and 1; counts 0, 2, 0, 0
					// give 2, so the button shows if isShow holds.
					int count = daoyunCount + chengyunCount + pinyunedCount + pinyungCount;
					if (count > 0 && isShow) {
						mBtnWayBill.setVisible(true);
					} else {
						mBtnWayBill.setVisible(false);
					}
					break;

				case 2:
					mBtnWayBill.setVisible(isShow);
					break;
			}
		}
	}
	
	/**
	 * 获取运货中的数据
	 * 
	 * @return
	 */
	public static CldDeliTask getDoingCldDeliTask() {
		// Returns the first task with status 1 in list order, or null for a null or empty list or
		// when none matches.
		final List<CldDeliTask> mlist = CldWayBillUtil.getmList();

		if (mlist == null || mlist.size() == 0) {
			return null;
		}

		CldDeliTask mCldDeliTask;

		int size = mlist.size();
		for (int i = 0; i < size; i++) {
			mCldDeliTask = mlist.get(i);
			if (mCldDeliTask.status == 1) {
				return mCldDeliTask;
			}
		}

		return null;
	}
	
	/**
	 * 跳转到进行中的运货单详情
	 */
	 public static void jumpToWayingMode() {
		final List<CldDeliTask> mlist = CldWayBillUtil.getmList();
		if (mlist == null || mlist.size() <= 0) {
			CldLog.i("cldlog cp---","jumpToWayingMode mlist size = 0");
			return;
		}
		// Filters by the string "1", matching the status that getDoingCldDeliTask checks
		// numerically; only the first match is opened.
		List<CldDeliTask> mWayIngList = CldWayBillListUtil.getStatusList("1", mlist);
		if (mWayIngList == null || mWayIngList.size() <= 0) {
			CldLog.i("cldlog cp---","jumpToWayingMode mWayIngList size = 0");
			return;
		}
		final CldDeliTask mCldDeliTask = mWayIngList.get(0);

		CldKDeliveryAPI.getInstance().getDeliTaskDetail(mCldDeliTask.corpid,
				mCldDeliTask.taskid, 1, 200, new ICldDeliGetTaskDetailListener() {
					
					@Override
					public void onGetTaskDetailResult(int errCode,
							CldDeliTaskDetail taskDetail) {
						// Caches the detail and opens Y28 only if the fetch succeeded and mode A
						// is still current, so a late reply after leaving A pushes nothing.
						if (errCode == 0 && CldModeUtils.isCurrentMode("A")) {
							CldWayBillCacheUtil.setmCldDeliTaskDetail(taskDetail);
							
							//跳到Y28			
							jumpToY28(false, 2);
						} else {
							CldWayBillUtil.dealErrorMsg(errCode);
						}
					}
				});
	}
	 
	 /**
		 * 跳转到  Y28
		 * @param isAutoDismiss
		 * @param type 为 1 时需要已登录
		 */
		public static void jumpToY28(boolean isAutoDismiss, int type) {
			// Type 1 demands a logged-in account; a logged-out user gets the forced-offline toast
			// and no navigation.
			if(type == 1 && !CldKAccountUtil.getInstance().isLogined()){
				ToastDialog.showToast(HFModesManager.getContext(), "你的账号在其他终端登录，你被迫下线。继续操作请重新登录");
				return;
			}
			
			CldDeliTaskDetail mCldDeliTaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
			// With no cached detail, the toast is shown and the current mode is popped.
			if (mCldDeliTaskDetail == null) {
				ToastDialog.showToast(HFModesManager.getContext(), "获取运货单详情失败");
				HFModesManager.returnMode();
				return;
			}

			// A store already in progress opens Y28; with none, Y26 opens so one can be chosen.
			CldDeliTaskStore mCldDeliTaskStore = CldWayBillDetailUtil.getStoreing(mCldDeliTaskDetail);
			if (mCldDeliTaskStore == null) {
				jumpToY26("");
			} else {
				Intent y28_intent = new Intent();
				y28_intent.setClass(HFModesManager.getContext(), CldNaviCtx.getClass("Y28"));
				y28_intent.putExtra("isAutoDismiss", isAutoDismiss);
				y28_intent.putExtra("type", type);
				HFModesManager.addMode(y28_intent, CldNaviCtx.getClass("Y28"));
			}

		}
		
		/**
		 * 跳转Y26
		 */
		public static void jumpToY26(String title) {
			CldLog.i("cldlog cp---"," jumpToY26 title =" + title);
			//保存添加的mode 名字
			mEnterY26Mode = CldModeUtils.getCurrentModeName();
			// Only an empty title opens Y26 without extras; any non-empty title puts the same
			// fixed string in the "title" extra, so the argument only selects the branch.
			if ("".equals(title)) {
				HFModesManager.addMode(CldNaviCtx.getClass("Y26"));
			} else {
				Intent intent = new Intent();
				intent.setClass(HFModesManager.getContext(), CldNaviCtx.getClass("Y26"));
				intent.putExtra("title", "选择运货点");
				HFModesManager.addMode(intent, CldNaviCtx.getClass("Y26"));
			}
		}
		
		/**
		 * 跳转到 Y27 
		 */
		public static void jumpToY27(CldDeliTaskStore mCldDeliTaskStore) {
			// A null store causes no navigation and leaves mEnterY27Mode unchanged.
			if (mCldDeliTaskStore == null) {
				return;
			}   
			//保存添加的mode 名字
			mEnterY27Mode = CldModeUtils.getCurrentModeName();
			Intent y27_intent = new Intent();
			y27_intent.setClass(HFModesManager.getContext(), CldNaviCtx.getClass("Y27"));
			// Y27 receives the store's storeid under the key "id".
			y27_intent.putExtra("id", mCldDeliTaskStore.storeid);
			HFModesManager.addMode(y27_intent, CldNaviCtx.getClass("Y27"));
		}
		
		public static void jumpToY34(String waybill) {
			// 取消 进度对话框
			CldProgress.cancelProgress();
			// 记录进入线路来源模式名称
			mEnterY34Mode = CldModeUtils.getCurrentModeName();
			// When called from Y26, that mode is popped first so Y34 takes its place, while
			// mEnterY34Mode keeps "Y26".
			if ("Y26".equals(mEnterY34Mode)) {
				HFModesManager.returnMode();
			}

			Intent y28_intent = new Intent();
			y28_intent.setClass(HFModesManager.getContext(), CldNaviCtx.getClass("Y34"));
			y28_intent.putExtra("eWayBill", waybill);
			HFModesManager.addMode(y28_intent, CldNaviCtx.getClass("Y34"));
		}
		
		/**
		 * 获取需要返回的modename
		 * @return
		 */
		public static String getReturnMode() {
			// Example: Y26 entered from "A", Y34 entered from Y26, navigation entered from Y34,
			// gives "A". Unlisted names pass through unchanged, and the result is "" when the
			// relevant field was never set.
			String mReturnMode = "";
			String mModeName = CldWayBillDetailUtil.mEnterNaviModeName;
			if ("Y27".equals(mModeName)) {
				if ("Y26".equals(mEnterY27Mode)) {
					mReturnMode = mEnterY26Mode;
				} else {
					mReturnMode = mEnterY27Mode;
				}
			} else if ("Y34".equals(mModeName)) {
				if ("Y26".equals(mEnterY34Mode)) {
					mReturnMode = mEnterY26Mode;
				} else {
					mReturnMode = mEnterY34Mode;
				}
			} else if ("Y26".equals(mModeName)) {
				mReturnMode = mEnterY26Mode;
			} else if ("Y35".equals(mModeName)) {
				mReturnMode = mEnterY35Mode;
			} else {
				mReturnMode = mModeName;
			}
			CldLog.i("cldlog cp---","mReturnMode=" + mReturnMode);
			return mReturnMode;
		}
		
		/**
		 * 处理取消送货
		 * @param type 为 -1 时不处理
		 */
		public static void dealCancelStore(final int type) {
			// When getUnDoneNum reports exactly one, Y24 opens, but only while online, since
			// checkNet shows its toast otherwise. Any other count, including zero, goes through
			// jumpFormPos(2).
			if (type == -1) {
				return;
			}
			CldDeliTaskDetail mCldDeliTaskDetail = CldWayBillCacheUtil.getmCldDeliTaskDetail();
			int mNum = CldWayBillDetailUtil.getUnDoneNum(mCldDeliTaskDetail);
			if (mNum == 1) {
				boolean isnet = checkNet();
				if (isnet) {
					jumpToY24();//没有可以送的货物了  跳转到Y24
				}
			} else {
				jumpFormPos(2);//跳转到下一个要送的货点
			}
		}
		
		/**
		 * 处理主页点击运货单
		 */
		public static void clickHomeWayBill() {
			// Offline, only the network toast is shown.
			boolean isNet = CldPhoneNet.isNetConnected();
			if (isNet) {
				boolean isLogin = CldKAccountUtil.getInstance().isLogined();//判断是否登录
				if (isLogin) {
					CldWayBillUtil.hasWayingBill(new OnHasStatusDataListener() {
						@Override
						public void hasStatusData(int status, boolean isdata) {
							//关闭对话框
							CldProgress.cancelProgress();
							
							// Results with a non-zero status, or arriving after mode A was left,
							// are dropped once the progress dialog is closed.
							if( status != 0 || !CldModeUtils.isCurrentMode("A")) {
								return;
							}
							if (isdata) {
								CldWayBillUiUtil.jumpToWayingMode();//有可以运货的运货单  
							} else {
								// With no running task, Y24 is created with hasData set to true.
								Intent y24_intent = new Intent(HFModesManager.getContext(), CldNaviCtx.getClass("Y24"));
								y24_intent.putExtra("hasData", true);
								HFModesManager.createMode(y24_intent, 0, "Y24");
							}
						}
					});
				} else {
					// Both callbacks pop the login mode; a successful login re-enters
					// clickHomeWayBill, which repeats the network and login checks.
					CldKAccountUtil.getInstance().turnLoginMode(new ICldLoginModeListener(){
						@Override
						public void onReturnResult() {
							HFModesManager.returnMode();
						}

						@Override
						public void onLoginResult(int errCode) {
							HFModesManager.returnMode();
							if(errCode == 0 && CldKAccountUtil.getInstance().isLogined()) {
								clickHomeWayBill();
							}
						}
					});
				}
			} else {
				CldModeUtils.showToast(R.string.common_network_abnormal);
			}

		}
		
		/**
		 * 网络检查
		 * @return
		 */
		public static boolean checkNet() {
			boolean isNet = CldPhoneNet.isNetConnected();
			if (!isNet) {
				CldModeUtils.showToast(R.string.common_network_abnormal);
			}
			return isNet;
		}
	
	
	
	/**
	 * 送货下一个点的UIUtil
	 * @param type
	 */
	public static void jumpFormPos(int type) {
		// Type -1 does nothing; type 1 tests how near the next store is; any other type opens Y26
		// while undone stores remain.
		if (type == -1) {
			return;
		}
		CldDeliTaskDetail mCldDeliTaskDetail = CldWayBillCacheUtil
				.getmCldDeliTaskDetail();
		List<CldDeliTaskStore> mUnList = CldWayBillDetailUtil.getUnDoneList(mCldDeliTaskDetail);
		if (mUnList.size() > 0) {
			CldLog.i("cldlog cp---"," jumpFormPos type =" + type);
			int length = 0;
			if (type == 1) { //当前已在目的地 完了下一个点就在附近
				CldDeliTaskStore mCldDeliTaskStore = CldWayBillDetailUtil
						.getSuggestStore(mCldDeliTaskDetail);
				// Example: a distance of 30 takes the in-place branch; 50, or exactly 0, opens Y35
				// instead.
				length = CldModeUtils.getDistance(mCldDeliTaskStore.storex,
						mCldDeliTaskStore.storey);
				CldLog.i("cldlog cp---","next store length =" + length);

				if (length >= 50 || length == 0) {
					// The distance toast appears only in E mode.
					if (CldNvBaseEnv.isEMode()) {
						ToastDialog.showToast(HFModesManager.getContext(),
								"超过50米，距离车标:" + length + "米");
					}
					//记录Y35 进入模式
					mEnterY35Mode = CldModeUtils.getCurrentModeName();
					HFModesManager.addMode(CldNaviCtx.getClass("Y35"));
				} else {
					// 50米以内
					String mToastStr = "运货完成，下一个运货点已在附近";
					ToastDialog.showToast(HFModesManager.getContext(),
							mToastStr);

					// 播放声音
					CldVoiceApi.PlayVoice("运货完成，下一个运货点已在附近.", -1);
					// 显示对话框
					CldProgress.showProgress("正在加载...");

					// Sends status 1 for the suggested store; on success the local copy is updated
					// and Y28 opens with type 2, which skips the login check.
					CldWayBillDetailUtil.updateStoreStatus(
							mCldDeliTaskDetail.corpid, mCldDeliTaskDetail.taskid,
							mCldDeliTaskStore, 1, "",
							new ICldDeliTaskStoreStatusListener() {
								@Override
								public void onUpdateTaskStoreStatus(int errCode,
										String corpid, String taskid,
										String waybill, int mstatus) {
									CldProgress.cancelProgress();
									if (errCode == 0) {
										CldWayBillCacheUtil.isNeedRefresh = true;
										CldWayBillDetailUtil.updateLocalStoreStatus(mCldDeliTaskStore, 1);
										//跳到Y28
										jumpToY28(false, 2);
									} else {
										CldWayBillUtil.dealErrorMsg(errCode);
									}
								}
							});

				}
			} else {
				//下一个点不在目的地
				jumpToY26("");
			}
		} else {//无可以送货的点  跳到Y24
			// With no undone store, the task list cache is cleared, so getDoingCldDeliTask returns
			// null until it is refilled.
			ToastDialog.showToast(HFModesManager.getContext(), "运货完成");
			// 缓存置空
			CldWayBillUtil.setmList(null);
			jumpToY24();
		}
	}
	
	/**
	 * 跳转到Y24
	 */
	public static void jumpToY24() {
		HFModesManager.createMode(new Intent(HFModesManager.getContext(), CldNaviCtx.getClass("Y24")),0,"Y24");
	}
	/**
	 * 格式化运货单时间（秒）
	 * @param time
	 * @return
	 */
	public static String formatWayBillTime(long time) {
		String date ;
		// Takes seconds since the epoch, and 0 yields "". The same calendar day gives "今天 HH:mm",
		// the same year drops the year through the first '-' to give "MM-dd HH:mm", and other
		// years keep the full form. Comparisons use the default time zone.
		if (time == 0) {
			date = "";
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date curDate = new Date(time * 1000);
			date = formatter.format(curDate);
			Date d1 = new Date(time * 1000);
			Date d2 = new Date(System.currentTimeMillis());
			if (d2.getYear() == d1.getYear() && d2.getMonth() == d1.getMonth()
					&& d2.getDate() == d1.getDate()) {
				String[] arr = date.split(" ");
				date = "今天 " + arr[1];
			} else if (d2.getYear() == d1.getYear()) {
				int i = date.indexOf("-");
				date = date.substring(i + 1, date.length());

			}
		}
		return date;
	}
	
	/**
	 * 更新运货单状态 toast
	 * 
	 * @param status 运货单状态：3暂停，4结束
	 */
	public static void updateStatusToast(int status, CldDeliTask mCldDeliTask) {
		// Status 3 or 4 adds the done/total count to the toast; any other status shows nothing.
		if (status == 3) {
			ToastDialog.showToast(HFModesManager.getContext(),
					"已暂停运货单 (完成" + getDoneStatus(mCldDeliTask) + ")");

		} else if (status == 4) {
			ToastDialog.showToast(HFModesManager.getContext(),
					"已结束运货单 (完成" + getDoneStatus(mCldDeliTask) + ")");

		}
	}
	
	/**
	 * 获取完成的状态 //已完成/总共
	 * @param mCldDeliTask
	 * @return
	 */
	public static String getDoneStatus(CldDeliTask mCldDeliTask) {
		if (mCldDeliTask == null) {
			return "";
		}
		// 已完成/总共
		return mCldDeliTask.finish_count + "/" + mCldDeliTask.store_count;
	}
	
	/**
	 * 获取公司名+时间
	 * @param mCldDeliTask
	 * @return
	 */
	public static String getNameAndTime(CldDeliTask mCldDeliTask) {
		if (mCldDeliTask == null) {
			return "";
		}
		// sendtime is passed as seconds to formatWayBillTime.
		return mCldDeliTask.corpname + " " + formatWayBillTime(mCldDeliTask.sendtime);
	}
	
	/**
	 * 跳转 运货单完成页面
	 * 
	 * @param mDoneList
	 */
	public static void jumpToY25(List<CldDeliTask> mDoneList) {
		// The list is cached before Y25 is created so that Y25 can read it.
		CldWayBillCacheUtil.setmDoneList(mDoneList);
		HFModesManager.createMode(CldNaviCtx.getClass("Y25"));
	}
	
	/**
	 * 更新运货单状态为完成
	 */
	public static void updateStoreStatusToDone(final int mEnterType) {
		CldDeliTaskDetail mCldDeliTaskDetail = CldWayBillCacheUtil
				.getmCldDeliTaskDetail();
		String corpid = mCldDeliTaskDetail.corpid;
		String taskid = mCldDeliTaskDetail.taskid;

		final CldDeliTaskStore mStoring = CldWayBillDetailUtil
				.getStoreing(mCldDeliTaskDetail);

		//显示进度对话框
		if (!CldProgress.isShowProgress()) {
			CldProgress.showProgress("正在加载...");
		}
		// Marks the in-progress store with status 2.
		CldWayBillDetailUtil.updateStoreStatus(corpid, taskid, mStoring, 2, "",
				new ICldDeliTaskStoreStatusListener() {

					@Override
					public void onUpdateTaskStoreStatus(int errCode,
							String corpid, String taskid, String waybill,
							int status) {
						//隐藏进度对话框
						CldProgress.cancelProgress();
						if (errCode == 0) {
							CldWayBillCacheUtil.isNeedRefresh = true;
							CldWayBillDetailUtil.updateLocalStoreStatus(mStoring, 2);
							//修改本地缓存成功
							int mType = 1;
							// mEnterType 2 yields mType 2 unless navigation is active, which
							// forces mType back to 1.
							if(mEnterType == 2) {
								mType = 2;
							}
							
							//判断是否在导航状态  是 更新消息类型  停止导航
							if (CldGuide.isInNaviStatus()) {
								CldGuider guider = CldGuide.getNavigator();
								if (guider != null) {
									Bundle b = new Bundle();
									b.putBoolean("isAppIntnet", true);
									// Navigation is ended with the isAppIntnet flag set in the
									// bundle.
									guider.forceEndNavigation(b);
								}
								mType = 1;
							}
							
							// mType 1 returns to getReturnMode's result, or to "A" when it is
							// empty; mType 2 pops only one mode.
							if (mType == 1) {
								//返回到上一个Modee
								String mName = getReturnMode();
								CldLog.i("cldlog cp---","mReturn Mode Name ="+mName);
								if (!CldRouteUtil.isEmpty(mName)) {
									HFModesManager.returnToMode(mName);
								} else {
									HFModesManager.returnToMode("A");
								}
							} else {
								//返回到上一个Modee
								HFModesManager.returnMode();
							}
							
							//optype 为 3 或 4 时直接发送消息，否则保存待发送
							if (mStoring.optype == 3 || mStoring.optype == 4 ) {
								HFModesManager.sendMessage(null,CldModeUtils.CLDMessageId.MSG_ID_Y18_DONE, mType,null); 
							} else {
								CldAUtil.saveSendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_Y18_DONE, mType, null);
							}
							
							//删除路线
							CldRoute.clearRoute();
						} else {
							CldWayBillUtil.dealErrorMsg(errCode);
						}
					}
				});
	}
	
	/**
	 * 跳转到详情
	 * @param mCldDeliTaskStore
	 */
	public static void jumpToStoreDetail(CldDeliTaskStore mCldDeliTaskStore) {
		// A store with a non-empty waybill is required; Y15 is created with that waybill.
		if (mCldDeliTaskStore == null
				|| TextUtils.isEmpty(mCldDeliTaskStore.waybill)) {
			return;
		}
		Intent intent = new Intent(HFModesManager.getContext(), CldNaviCtx.getClass("Y15"));
		intent.putExtra("waybill", mCldDeliTaskStore.waybill);
		HFModesManager.createMode(intent);
	}
	
	
	/**
	 * 点击完成的运货单
	 * @param mCldDeliTask
	 */
	public static void clickOverWayBill(CldDeliTask mCldDeliTask) {
		if (mCldDeliTask == null) {
			return;
		}
		// The task is cached before Y32 is added so Y32 can read it.
		CldWayBillCacheUtil.setmCldDeliTask(mCldDeliTask);
		HFModesManager.addMode(CldNaviCtx.getClass("Y32"));
	}
	
	
	/**
	 * 点击运货按钮
	 * @param mCldDeliTaskDetail 所属的wayBill
	 * @param mCldDeliTaskStore 当前点击的运货点
	 */
	public static void clickStoreButton(CldDeliTaskDetail mCldDeliTaskDetail,  CldDeliTaskStore mCldDeliTaskStore) {
		if (mCldDeliTaskDetail == null || mCldDeliTaskStore == null) {
			return;
		}
		// Without a first location fix, dealClickNoLoc runs and no dialog appears.
		if (!CldNaviCtx.isFirstLocSuccess()) {
			CldLocationUtil.dealClickNoLoc();
			return;
		}
		boolean isShowDialog = isShowDialog(mCldDeliTaskDetail, mCldDeliTaskStore);
		if (isShowDialog) {
			CldPromptDialog.createPromptDialog(HFModesManager.getContext(), "", "您调整了运货顺序，选择优先运货到"+mCldDeliTaskStore.storename+",是否继续？",
					"继续", "取消", new PromptDialogListener() {
						@Override
						public void onCancel() {}

						@Override
						public void onSure() {
							//正在运货的运货单
							CldDeliTask mCldDeliTask = getDoingCldDeliTask();
							// On confirm, state is checked again: a different running task opens
							// the Y34 conflict page, a store already in progress opens Y27, and
							// otherwise the store starts through clickYunHuo.
							if (mCldDeliTask != null && !mCldDeliTask.taskid.equals(mCldDeliTaskDetail.taskid)) {
								//运货单冲突
								jumpToY34(mCldDeliTaskStore.waybill);
							} else {
								CldDeliTaskStore mGoingTaskStore = CldWayBillDetailUtil.getStoreing(mCldDeliTaskDetail);
								if (mGoingTaskStore != null) {
									jumpToY27(mCldDeliTaskStore);
								} else {
									clickYunHuo(mCldDeliTaskDetail, mCldDeliTaskStore);
								}
							}

						}
					});
		} else {
			clickYunHuo(mCldDeliTaskDetail, mCldDeliTaskStore);
		}
	}
	
	/**
	 * 是否显示运货提示对话框
	 * 
	 * @param mCldDeliTaskDetail
	 * @param mCldDeliTaskStore
	 */
	public static boolean isShowDialog(CldDeliTaskDetail mCldDeliTaskDetail, CldDeliTaskStore mCldDeliTaskStore) {
		boolean isshow = false;
		if (mCldDeliTaskDetail == null || mCldDeliTaskStore == null) {
			return isshow;
		}
		// 调用服务器规划的下一个点
		CldDeliTaskStore mSuggest = CldWayBillDetailUtil.getSuggestStore(mCldDeliTaskDetail);
		// Choosing the server's suggested store never triggers the dialog.
		if (mCldDeliTaskStore.waybill.equals(mSuggest.waybill)) {
			return isshow;
		}

		// 如果有在送的点
		CldDeliTaskStore mStoring = CldWayBillDetailUtil.getStoreing(mCldDeliTaskDetail);
		// With no store in progress, the dialog shows only when the chosen store is not first in
		// the undone list; with a store in progress it always shows.
		if (mStoring == null) {
			// 如果需要送的点不是排序在前面
			List<CldDeliTaskStore> mUndoneList = CldWayBillDetailUtil.getUnDoneList(mCldDeliTaskDetail);
			if (mUndoneList != null && mUndoneList.size() > 0) {
				CldDeliTaskStore mPreStore = mUndoneList.get(0);
				isshow = !mPreStore.waybill.equals(mCldDeliTaskStore.waybill);
			}
		} else {
			isshow = true;
		}

		return isshow;
	}
	
	/**
	 * 点击运货按钮 
	 * @param mCldDeliTaskDetail
	 * @param mStoring
	 */
	public static void clickYunHuo(CldDeliTaskDetail mCldDeliTaskDetail, CldDeliTaskStore mStoring) {
		// Location is checked here as well, because the dialog's confirm path reaches this method
		// directly.
		if (!CldNaviCtx.isFirstLocSuccess()) {
			CldLocationUtil.dealClickNoLoc();
			return;
		}
		
		if (mCldDeliTaskDetail != null && mStoring != null) {

			final String corpid = mCldDeliTaskDetail.corpid;
			final String taskid = mCldDeliTaskDetail.taskid;
			//如果 运货单未开始
			if (mCldDeliTaskDetail.status != 1) {
				CldUiRouteUtil.showCalStartToast(null);
				//正在运送的运货单
				final CldDeliTask mCldDeliTask = getDoingCldDeliTask();
				// Empty strings are passed as ecorpid and etaskid.
				String ecorpid = "";
				String etaskid = "";
				//如果有冲突则 跳转到冲突提示 
				if (mCldDeliTask !=null) {
					jumpToY34(mStoring.waybill);
				} else {
					//开始当前运货单
					CldWayBillListUtil.updateWayBillTaskStatus(corpid, taskid,
							ecorpid, etaskid, 1,
							new IUICldDeliTaskStatusListener() {
								
								@Override
								public void onUpdateTaskStatus(int errCode, String resultCorpid,
										String resultTaskid, int status) {
									if (errCode == 0) {
										CldWayBillCacheUtil.isNeedRefresh = true;
										// On success the cached detail is marked started, then the
										// chosen store is started.
										CldWayBillListUtil.updateLocalWayBillState(CldWayBillCacheUtil.getmCldDeliTaskDetail(), 1);
										//开始所属最近的运货点
										chageStoreStatus(corpid, taskid, "", mStoring);
									} else {
										// The progress dialog is cancelled here only on failure.
										CldProgress.cancelProgress();
										CldWayBillUtil.dealErrorMsg(errCode);
									}
								}
							});
				} 
			} else { //运货单已开始
				//如果有在运送的运货点  就提示
				CldDeliTaskStore mCldDeliTaskStore = CldWayBillDetailUtil.getStoreing(mCldDeliTaskDetail);
				// Once the task is started, a store already in progress opens Y27 for the clicked
				// store; otherwise the clicked store starts.
				if (mCldDeliTaskStore != null) {
					jumpToY27(mStoring);
				} else {
					//开始当前运货点
					CldUiRouteUtil.showCalStartToast(null);
					chageStoreStatus(corpid, taskid, "", mStoring);
				}
			}
		} else {
			CldLog.i("cldlog cp---","clickYunHuo ==null");
		}

	}
	
	/**
	 * 点击继续运货单
	 * @param mStaTask
	 */
	public static void clickContinueWayBil(CldDeliTask mStaTask) {
		if (mStaTask == null) {
			return;
		}
		// The detail is fetched, cached, and then Y26 opens with a non-empty title, so the fixed
		// title extra is set.
		CldProgress.showProgress("正在加载...");
		CldKDeliveryAPI.getInstance().getDeliTaskDetail(mStaTask.corpid,
				mStaTask.taskid, 1, 200, new ICldDeliGetTaskDetailListener() {
					
					@Override
					public void onGetTaskDetailResult(int errCode,
							CldDeliTaskDetail taskDetail) {
						CldProgress.cancelProgress();
						if (errCode == 0) {
							CldWayBillCacheUtil.setmCldDeliTaskDetail(taskDetail);
							//跳到Y26			
							jumpToY26("选择运货点");
						} else {
							CldWayBillUtil.dealErrorMsg(errCode);
						}
					}
				});
	}
	
	/**
	 * 处理计算路线失败
	 * @param msg
	 */
	public static void dealCalFail(Message msg) {
		// Only an Integer in obj is examined; codes -1008, -1004 and 8 send
		// MSG_ID_CAL_FAIL_TO_SHORT to the current mode, and any other code is ignored.
		if (msg.obj instanceof Integer) {
			int result = (Integer)msg.obj;
			switch (result) {
			case -1008:
			case -1004:
			case 8:
				HFModeWidget mMode = HFModesManager.getCurrentMode();
				if (mMode != null) {
					mMode.sendEmptyMessage(CldModeUtils.CLDMessageId.MSG_ID_CAL_FAIL_TO_SHORT);//通知当前模式计算失败
				}
				break;
			}
		}
	}
	
	/**
	 * 改变运货点状态
	 * @param corpid
	 * @param taskid
	 * @param ewaybill
	 * @param mStoring 
	 */
	public static void chageStoreStatus(final String corpid,
			final String taskid, String ewaybill, final CldDeliTaskStore mStoring) {
		// Returns without sending anything when the store is null or either id is empty.
		if (mStoring == null || TextUtils.isEmpty(corpid) || TextUtils.isEmpty(taskid)) {
			return;
		}
		
		// Sets status 1 with ewaybill. On success the local copy is updated, local delivery starts
		// through startStoring, and fence upload starts for corpid. This method cancels the
		// progress dialog only on failure.
		CldWayBillDetailUtil.updateStoreStatus(
				corpid, taskid, mStoring, 1, ewaybill,
				new ICldDeliTaskStoreStatusListener() {
					@Override
					public void onUpdateTaskStoreStatus(int errCode,
							String resultCorpid, String resultTaskid, String waybill,
							int status) {
						if (errCode == 0) {
							CldWayBillCacheUtil.isNeedRefresh = true;
							CldWayBillDetailUtil.updateLocalStoreStatus(mStoring, 1);
							
							//开始本地运货
							CldWayBillDetailUtil.startStoring(corpid, taskid, mStoring);
							
							//开启电子围栏监控
							CldElectfenceAPI.getInstance().startUploadElectFence(corpid);
						} else {
							CldProgress.cancelProgress();
							CldWayBillUtil.dealErrorMsg(errCode);
						}
					}
				});
	}
	
		
}
