/*
 * Runs a batch route-planning test from a text file on a background thread and plans one route per
 * line before reading the next. Each line is normalized into tokens, and its k-codes are converted
 * to world points. calRoute then submits a plan whose listener callbacks push a result string into
 * resultQueue and wake the reader through doReadWait and doReadnotify on the shared monitor obj.
 * The reader takes each result, logs it and moves on, while failures are grouped by error-code
 * pair in failNodeList. When the file ends or cancel is called, a summary with a success rate is
 * appended to routetestStatistics.log.
 */
package com.belbetra.cm.misc.emode;

import android.app.Activity;
import android.widget.Toast;

import com.belbetra.cm.util.control.CldProgress;
import com.belbetra.cm.util.route.CldRoutePreUtil;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.entity.RoutePlanParam;
import com.belbetra.nv.route.listener.IRoutePlanListener;
import com.belbetra.nv.route.utils.CldRouteUtis;
import com.belbetra.utils.CldNumber;

import hmi.packages.HPDefine.HPLongResult;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPRoutePlanAPI.HPRPErrorInfo;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public class CldRouteCalcTest {
	private static Thread readThread = null;
	/**
	 * Tokens of the line being planned, shared with the listener callbacks, which read tokens[0]
	 * as the result label and tokens[2] as the expected length; this works only because the reader
	 * does not tokenize the next line until a result is queued.
	 */
	private static String[] tokens = null;
	/**
	 * Guard that makes a second testByRouteFile call return while a run is active; the worker
	 * resets it when it finishes.
	 */
	public static boolean isRouteCalcTest = false;
	// 结果
	private static BlockingQueue<String> resultQueue = null;
	/**
	 * numOfFail counts every recorded failure; numOfRoute counts only plans actually submitted, so
	 * the no-network skip is excluded from the success rate.
	 */
	private static int numOfFail = 0;
	private static int numOfRoute = 0;
	/**
	 * Monitor for the counters, failNodeList updates and the canGoing handshake.
	 */
	private static Object obj = new Object();
	private static boolean canGoing = true;
	/**
	 * Checked only between lines, so a plan already running still completes and is logged.
	 */
	private static boolean bCancel = false;
	/**
	 * Used only as the owner of the progress dialog.
	 */
	private static Activity mCtx = null;
	private static Vector<FailNode> failNodeList = new Vector<FailNode>();

	private static final String routetestStatisticsFilePath = CldNvBaseEnv.getAppLogFilePath() + "/routetestStatistics.log";

	/**
	 * Returns -1 for null, 1 when merged into an existing node and 0 when added as a new node.
	 * Example: two failures with codes (5,2) give one node with happenCount 2 holding both line
	 * texts, and numOfFail becomes 2.
	 */
	private static int recordFailNode(FailNode fn) {
		// 遍历
		synchronized (obj) {
			if (null == fn) {
				return -1;
			}
			++numOfFail;// 总错误数
			for (FailNode f : failNodeList) {//遍历是否含相同错误码的记录
				if (f.errorCode1 == fn.errorCode1 && f.errorCode2 == fn.errorCode2) {
					++f.happenCount;
					f.routes.add(fn.errorRouteText);
					return 1;
				}
			}
			++fn.happenCount;// 数量+1
			fn.routes.add(fn.errorRouteText);
			failNodeList.add(fn);
			return 0;
		}
	}

	/**
	 * canGoing is cleared on entry, so a notify from an earlier route cannot let the reader
	 * through. The queue check lets the reader pass without waiting when the result arrived first,
	 * including the no-network path, which queues a result but never notifies.
	 */
	private static void doReadWait() throws InterruptedException {
		synchronized (obj) {
			canGoing = false;
			// 结果已入队时无需等待
			while (!canGoing && resultQueue.isEmpty()) {
				CldLog.i("RP", "doReadWait");
				obj.wait();
			}
		}
	}

	/**
	 * notify is enough here because the reader thread is the only one waiting on obj.
	 */
	private static void doReadnotify() {
		synchronized (obj) {
			canGoing = true;
			obj.notify();
			CldLog.i("RP", "doReadnotify");
		}
	}
	public static void cancel() {
		bCancel = true;
	}

	public static void setContext(Activity ctx) {
		mCtx = ctx;
	}

	/**
	 * Shows a toast if the file is missing; otherwise resets the counters and failure list and
	 * starts the worker.
	 */
	public static void testByRouteFile(final String fileName) {
		if (isRouteCalcTest) {
			return;
		}
		final File file = new File(fileName);
		if (!file.exists()) {
			String text = "未找到" + fileName;
			Toast.makeText(CldNvBaseEnv.getAppContext(), text, Toast.LENGTH_LONG).show();
		} else {
			numOfFail = 0;
			numOfRoute = 0;
			isRouteCalcTest = true;
			bCancel = false;
			failNodeList.clear();
			readThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						BufferedReader br = new BufferedReader(new FileReader(file));
						String strLine;
						resultQueue = new PriorityBlockingQueue<String>();
						while ((strLine = br.readLine()) != null && !bCancel) {
							// Tabs become spaces and runs of spaces collapse, so split gives one
							// token per field; "a\t\tb  c" becomes "a b c".
							strLine = strLine.replace("\t", " ");
							while (strLine.contains("  ")) {
								strLine = strLine.replace("  ", " ");
							}
							strLine = strLine.trim();
							tokens = strLine.split(" ");
							// Only 5- or 6-field lines are planned: field 1 is the plan mode and
							// field 3 the start; field 4 is the end, or the via point when a sixth
							// field holds the end. Other lines are skipped.
							if (tokens != null && (5 == tokens.length || 6 == tokens.length)) {
								// 拼凑参数
								HPRPPosition start = new HPRPPosition();
								HPRPPosition end = new HPRPPosition();
								HPRPPosition pass = new HPRPPosition();
								HPWPoint p = CldNvBaseEnv.getHpSysEnv().getCommonAPI().kCodeToWorld(tokens[3]);
								start.setPoint(p);
								int condition = CldNumber.parseInt(tokens[1]);
								if (5 == tokens.length) {
									p = CldNvBaseEnv.getHpSysEnv().getCommonAPI().kCodeToWorld(tokens[4]);
									end.setPoint(p);
									end.uiName = tokens[4];
									// 测试开始
									calRoute(start, end, null, null, condition, 3, false, false,strLine);
									// 以下执行繁忙
									doReadWait();
								} else if (6 == tokens.length) {
									HPWPoint p1 = CldNvBaseEnv.getHpSysEnv().getCommonAPI().kCodeToWorld(tokens[4]);
									pass.setPoint(p1);
									pass.uiName = tokens[4];
									p1 = CldNvBaseEnv.getHpSysEnv().getCommonAPI().kCodeToWorld(tokens[5]);
									end.setPoint(p1);
									end.uiName = tokens[5];
									ArrayList<HPRPPosition> mPassList = new ArrayList<HPRPPosition>();
									mPassList.add(pass);
									// 测试开始
									calRoute(start, end, mPassList, null, condition, 3, false, false,strLine);
									// 以下执行繁忙
									doReadWait();
								}
								try {
									// take blocks until a result exists, which doReadWait has
									// normally already ensured.
									strLine = resultQueue.take();
									CldLog.d(strLine);
									CldLog.logToFile(CldNvBaseEnv.getAppLogFilePath() + "/routetest.log",
											strLine);
									CldProgress.cancelProgress();
									// 到这里计算完成并取到结果，可以进行下一条记录处理
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						br.close();
						// The summary runs after the loop ends for any reason, including cancel.
						synchronized (failNodeList) {
							CldLog.logToFile(routetestStatisticsFilePath,"************结果统计************");
							CldLog.logToFile(routetestStatisticsFilePath,"错误码1\t / 错误码2 / 失败条数");
							if (failNodeList.size() > 0) {
								for (FailNode f : failNodeList) {
									CldLog.logToFile(routetestStatisticsFilePath, f.errorCode1 + " / "
											+ f.errorCode2 + " / " + f.happenCount);
									if (f.routes.size() > 0) {
										for (int i = 0; i < f.routes.size(); i++) {
											String sRoad = f.routes.get(i);
											CldLog.logToFile(routetestStatisticsFilePath, "错误路径"+i+":" + sRoad);
										}
									}

								}
							} else {
								CldLog.logToFile(routetestStatisticsFilePath, "0 / 0 / 0");
							}
							// Example: 10 routes with 2 failures give (8*100)/10 = 80.00%.
							if (numOfRoute > 0) {
								CldLog.logToFile(routetestStatisticsFilePath, String.format(
										"测试总数:%d 失败错误码个数:%d,成功率:%.2f%%", numOfRoute,
										failNodeList.size(),
										(float) ((numOfRoute - numOfFail) * 100) / numOfRoute));
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Also reached after an IOException, so a new run can be started.
					isRouteCalcTest = false;
				}
			});
			readThread.start();
		}
	}

	private static void calRoute(HPRPPosition mStarted, HPRPPosition mDestination,
			ArrayList<HPRPPosition> mViaList, ArrayList<HPRPPosition> mAvoidList, int mPlanMode,
			int mPlanNetMode, boolean isRecoverMulti2OneLastRoute, boolean isSinglePlan,final String routeTextLine) {
		final RoutePlanParam routePlanParam = new RoutePlanParam();
		routePlanParam.passLst = mViaList;// 途经点序列
		routePlanParam.destination = mDestination;// 终点信息
		routePlanParam.planMode = mPlanMode;// 计算方式
		routePlanParam.planNetMode = mPlanNetMode;// 计算策略
		routePlanParam.isRecoverLastRoute = isRecoverMulti2OneLastRoute;
		routePlanParam.start = mStarted;// 起始点信息
		routePlanParam.avoidLst = mAvoidList;// 避点信息

		HPRPErrorInfo errorInfo = new HPRPErrorInfo();
		routePlanParam.errInfo = errorInfo;// 错误信息
		// Avoiding congestion sets bits 32|16, and in multi-route mode a preference of 1 adds bit
		// 8; for example multi-route with both options gives 56.
		if (isSinglePlan) {// 单一路径类型搜索
			if (CldRoutePreUtil.getAvoidBusy()) { //躲避拥堵
				routePlanParam.planOption = 32 | 16;
			} else {
				routePlanParam.planOption = 0;
			}
		} else { // 多路径类型搜索
			if (CldRoutePreUtil.getAvoidBusy()) { //躲避拥堵
				if(CldRoutePreUtil.getPreference()==1){ //沿高速优先
					routePlanParam.planOption = 8 | 32 | 16;
				}else{
					 routePlanParam.planOption = 32 | 16;
				}
			} else {
				if(CldRoutePreUtil.getPreference()==1){ //沿高速优先
					routePlanParam.planOption = 8;	
				}else{
					routePlanParam.planOption = 0;
				}
			}
		}

		// When the plan needs the network and none is connected, a marker is queued without
		// counting the route or notifying; doReadWait's queue check lets the reader continue.
		if (!CldRouteUtis.isCanOffLineCalc(routePlanParam)) {
			if (!CldPhoneNet.isNetConnected()) {
				CldProgress.cancelProgress();
				resultQueue.add("!net&data, cancel!");
				return;
			}
		}
		synchronized (obj) {
			++numOfRoute;
		}
		CldRoute.planRoute(routePlanParam, new IRoutePlanListener() {
			@Override
			public void onRoutePlanSucess() {
				// Builds one entry per route: label, 0, distance, and Y when the distance text
				// equals tokens[2]. For example, an expected "1520" against a distance of 1520
				// gives Y. With no routes, errInfo.ret is reported with length 0.
				int rn = CldRoute.getNumOfMulRoute();
				HPLongResult dis = new HPLongResult();
				HPLongResult time = new HPLongResult();
				int routeLen;
				String text = rn + "条路径：";
				if (rn < 1) {
					HPRPErrorInfo error = routePlanParam.errInfo;
					routeLen = 0;
					text += String.format("%s\t%d\t%d\t%s\r\n", tokens[0],
							error.ret,
							routeLen, tokens[2].equals(routeLen + "") ? "Y" : "N");
				}
				for (int i = 0; i < rn; i++) {
					CldRoute.getMulRouteDisAndTime(i + 1, dis, time);
					routeLen = dis.getData();
					if (i != rn - 1) {
						text += String.format("%s\t%d\t%d\t%s,\t",
								tokens[0],0,
								routeLen, tokens[2].equals(routeLen + "") ? "Y"
										: "N");
					} else {
						text += String.format("%s\t%d\t%d\t%s\r\n",
								tokens[0], 0,
								routeLen, tokens[2].equals(routeLen + "") ? "Y"
										: "N");
					}
				}
				resultQueue.add(text);
				if (rn > 0) {
					int planOption = CldRoute.getPlanOption();
					// When the engine's plan option includes bit 8, the first of the routes is
					// selected.
					if ((planOption & 8) == 8) {
						// 选择第1条
						CldRoute.selectMulRoute(1);
					} 
				}
				doReadnotify();
			}

			@Override
			public void onRoutePlanStart() {
				CldProgress.showProgress(mCtx, "正在计算路径["+tokens[0]+"].." , null);
			}

			@Override
			public void onRoutePlanFail(int errCode) {
				// Groups the failure by the listener's code plus errInfo.lRpRet; the queued detail
				// shows Y only when the expected length is "0".
				FailNode fn = new FailNode();
				fn.errorCode1 = errCode;
				fn.errorRouteText = routeTextLine;
				fn.errorCode2 = routePlanParam.errInfo.lRpRet;
				recordFailNode(fn);
				String detail =  String.format("%s\t%d\t%d\t%s\t\r\n",
						tokens[0],
						routePlanParam.errInfo.ret,
						0, tokens[2]
								.equals(0 + "") ? "Y"
								: "N");

				resultQueue.add(detail);
				CldRoute.clearRoute();
				doReadnotify();
			}

			@Override
			public void onRoutePlanCancle() {
				// A cancelled plan still queues a string and notifies, so the reader never blocks
				// on it.
				resultQueue.add("onRoutePlanCancle");
				doReadnotify();
			}
		});
	}

	/**
	 * One entry per distinct (errorCode1, errorCode2) pair; routes keeps the line text of every
	 * failure merged into it.
	 */
	private static class FailNode { // 错误节点
		public int happenCount = 0;// 错误总数
		public int errorCode1 = 0;// 计算错误码找到错误
		public int errorCode2 = 0;// 计算内部错误码找到错误
		public Vector<String> routes = new Vector<String>();//错误路径计算文本行
		public String errorRouteText;//错误路径
	}
}
