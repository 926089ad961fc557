/*
 * Queues traffic event reports in a static list and submits them one at a time, retrying failures
 * on a timer. reportEvent checks GPS, coordinates and network, puts the event at the head of the
 * list, and sends it at once if no attempt is in flight. report posts a 6-second timeout message
 * and calls the report API, whose callback turns the reply into a success or fail message. The
 * shared handler processes each outcome, drops the node on success or after 20 attempts, and sends
 * the current head again 5 seconds later.
 */
package com.belbetra.cm.ui.navi.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.module.scat.CldKScatAPI;
import com.belbetra.ols.module.scat.bean.CldEventReportInfor;
import com.belbetra.ols.tools.model.ICldResultListener;

import java.util.Vector;

/**
 * 事件上报工具类
 */
public class CldReportUtil {
    private static final int MSG_REPORT_OVERTIME = 1;
    private static final int MSG_REPORT_SUCESS = 2;
    private static final int MSG_REPORT_FAIL = 3;
    private static final int MSG_REPORT_NEXT = 4;
    /**
     * Pending reports, newest first. The handler always sends index 0, so a failed node stays at
     * the head and is retried before older nodes.
     */
    private static Vector<HmiEventReportNode> reporStack = new Vector<HmiEventReportNode>();
    private static int REPORT_OVERTIME = 6000;
    private static int REPORT_AUTO_TIME_GAP = 5000;

    /**
     * 后台轮询提交线程 处理流程：提交事件成功>>弹出该事件>>等待5秒>>检查是否有下一个 提交事件失败>>失败次数加一>>等待5秒>>检查是否有下一个
     */
    private static Handler handler = new Handler() {
        // Created with the no-argument Handler constructor, so it runs on the looper of the thread
        // that first loads this class, and every list change made from a message happens there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPORT_NEXT:

                    // An empty list ends the chain: nothing schedules MSG_REPORT_NEXT again until
                    // reportEvent adds an event.
                    if (reporStack.size() > 0) {
                        HmiEventReportNode rptNode = reporStack.get(0);
                        if (rptNode != null) {
                            report(rptNode);
                        }

                    }
                    break;
                case MSG_REPORT_FAIL:
                    // 提交事件失败
                    HmiEventReportNode rptNode1 = (HmiEventReportNode) msg.obj;
                    // Code 2 marks a reply that carried a nonzero error. The node stays in place,
                    // so the next MSG_REPORT_NEXT retries this same node while it is still at the
                    // head.
                    rptNode1.reportErrorCode = 2;
                    rptNode1.reportCount++;

                    // Timeouts and failures count together. For example, the 20th failed or
                    // timed-out try makes reportCount 20 and removes the node, and the byte
                    // counter cannot overflow before this.
                    if (rptNode1.reportCount >= 20) {
                        reporStack.remove(rptNode1);
                    }
                    handler.sendEmptyMessageDelayed(MSG_REPORT_NEXT,
                            REPORT_AUTO_TIME_GAP);
                    break;
                case MSG_REPORT_SUCESS:
                    // 提交事件成功
                    CldLog.i("report", "MSG_REPORT_SUCESS");
                    HmiEventReportNode rptNode2 = (HmiEventReportNode) msg.obj;
                    // HmiEventReportNode does not override equals, so Vector.remove(Object)
                    // matches by identity and removes only the node that was sent.
                    reporStack.remove(rptNode2);
                    handler.sendEmptyMessageDelayed(MSG_REPORT_NEXT,
                            REPORT_AUTO_TIME_GAP);
                    break;
                case MSG_REPORT_OVERTIME:
                    // 提交事件超时
                    HmiEventReportNode rptNode3 = (HmiEventReportNode) msg.obj;
                    // The value is reset when the node is sent again. Until then, a late callback
                    // for this attempt is ignored.
                    rptNode3.reportErrorCode = 1;
                    rptNode3.reportCount++;

                    if (rptNode3.reportCount >= 20) {
                        reporStack.remove(rptNode3);
                    }
                    // Unlike the fail path, which passes the callback's error code, the timeout
                    // broadcast carries no argument.
                    HFModesManager.sendMessage(null, CldModeUtils.CLDMessageId.MSG_ID_A1_REPORT_FAIL,
                            null, null);
                    handler.sendEmptyMessageDelayed(MSG_REPORT_NEXT,
                            REPORT_AUTO_TIME_GAP);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * The timeout message is posted before the API call, so reportEvent's
     * hasMessages(MSG_REPORT_OVERTIME) sees the attempt as in flight until the reply or the
     * timeout arrives.
     */
    private static void report(final HmiEventReportNode rptNode) {

        rptNode.reportErrorCode = 0;
        Message msg = Message.obtain();
        msg.obj = rptNode;
        msg.what = MSG_REPORT_OVERTIME;
        handler.sendMessageDelayed(msg, REPORT_OVERTIME);

        CldKScatAPI.getInstance().reportKtmcEvent(rptNode.ev,
                new ICldResultListener() {

                    @Override
                    public void onGetResult(int errCode) {
                        // A callback that arrives after the timeout fired finds code 1 and does
                        // nothing, so one attempt is never counted twice.
                        if (rptNode.reportErrorCode != 1) {
                            // This clears every pending timeout, not just this node's. Only one
                            // attempt runs at a time, so there is at most one.
                            handler.removeMessages(MSG_REPORT_OVERTIME);

                            // Both 0 and 601 count as success and remove the node from the list.
                            if (errCode == 0 || 601 == errCode) {
                                Message msg = Message.obtain();
                                msg.obj = rptNode;
                                msg.what = MSG_REPORT_SUCESS;
                                handler.sendMessage(msg);
                                HFModesManager.sendMessage(null,
                                        CldModeUtils.CLDMessageId.MSG_ID_A1_REPORT_SUCEESS, null,
                                        null);
                            } else {
                                Message msg = Message.obtain();
                                msg.obj = rptNode;
                                msg.what = MSG_REPORT_FAIL;
                                handler.sendMessage(msg);
                                HFModesManager.sendMessage(null,
                                        CldModeUtils.CLDMessageId.MSG_ID_A1_REPORT_FAIL, new Integer(
                                                errCode), null);
                            }
                        }
                    }

                });

    }

    /**
     * Requires valid GPS, positive lX and lY, and a network connection. If any check fails, it
     * shows a toast and queues nothing.
     */
    public static void reportEvent(final CldEventReportInfor event) {
        if (!CldLocator.isGpsValid() || event.lX <= 0
                || event.lY <= 0) {
            Toast.makeText(CldNvBaseEnv.getAppContext(), "GPS信号正常时才能报料!",
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (!CldPhoneNet.isNetConnected()) {
            Toast.makeText(CldNvBaseEnv.getAppContext(), "网络不给力,请检查网络连接!",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // This cancels the pending delayed send, so the new event goes out now instead of after
        // the 5-second gap, unless a send is still awaiting its reply.
        handler.removeMessages(MSG_REPORT_NEXT);

        final HmiEventReportNode newNode = new HmiEventReportNode();
        newNode.reportErrorCode = 0;
        newNode.ev = event;

        // With 21 or more pending nodes, the whole backlog is dropped, so the list holds at most
        // 21 entries after the add.
        if (reporStack.size() > 20) {
            reporStack.clear();
        }

        // The newest event goes to the head and is sent next, ahead of older retries.
        reporStack.add(0, newNode);

        HmiEventReportNode rptNode = reporStack.get(0);
        // Sends now only when no timeout, success or fail message is pending, meaning no attempt
        // is awaiting a reply or its result. Otherwise the new head is picked up by the next
        // MSG_REPORT_NEXT.
        if (rptNode != null && !handler.hasMessages(MSG_REPORT_OVERTIME)
                && !handler.hasMessages(MSG_REPORT_SUCESS)
                && !handler.hasMessages(MSG_REPORT_FAIL)) {
            report(rptNode);
        }
    }

    public class BL_STATUS {
        public static final int BL_SUCCESS = 0;
        public static final int BL_FAIL = 1;
        public static final int BL_COMMITING = 2;
        public static final int BL_NONE = 3;
    }

    /**
     * reportErrorCode is 0 while an attempt is in flight, 1 after its timeout and 2 after an error
     * reply. reportCount counts attempts that timed out or failed.
     */
    private static class HmiEventReportNode {
        public CldEventReportInfor ev;
        public byte reportErrorCode;
        public byte reportCount;
    }
}
