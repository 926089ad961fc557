package com.belbetra.cm.util.wayBill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTaskDetail;
import com.belbetra.ols.module.delivery.CldSapKDeliveryParam.CldDeliTaskStore;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldWayBillUiUtilTest {
    /** A task whose stores have these statuses and finish times, waybills W0, W1 ... */
    static CldDeliTaskDetail task(int status, int[] storeStatus, long[] finished) {
        CldDeliTaskDetail d = new CldDeliTaskDetail();
        d.status = status;
        for (int i = 0; i < storeStatus.length; i++) {
            CldDeliTaskStore s = new CldDeliTaskStore();
            s.waybill = "W" + i;
            s.storestatus = storeStatus[i];
            s.finishtime = finished[i];
            d.store.add(s);
        }
        return d;
    }

    @Test
    public void nextStoreIsTheFirstUndoneAfterTheLastFinishedOne() {
        assertEquals("W3", CldWayBillDetailUtil.getSuggestStore(task(1, new int[] { 2, 0, 2, 0 }, new long[] { 5, 0, 9, 0 })).waybill);
        assertEquals("W0", CldWayBillDetailUtil.getSuggestStore(task(1, new int[] { 0, 0, 2 }, new long[] { 0, 0, 9 })).waybill);
        assertEquals(2, CldWayBillDetailUtil.getUnDoneNum(task(1, new int[] { 3, 1, 0, 2 }, new long[4])));
    }

    @Test
    public void choosingAnotherStoreThanTheNextAsksFirst() {
        CldDeliTaskDetail waiting = task(0, new int[] { 0, 0 }, new long[2]);
        assertFalse(CldWayBillUiUtil.isShowDialog(waiting, waiting.store.get(0)));
        assertTrue(CldWayBillUiUtil.isShowDialog(waiting, waiting.store.get(1)));
        CldDeliTaskDetail carrying = task(1, new int[] { 1, 0 }, new long[2]);
        assertTrue(CldWayBillUiUtil.isShowDialog(carrying, carrying.store.get(1)));
    }

    @Test
    public void storeStatusTextFollowsTheTaskStatus() {
        CldDeliTaskDetail ended = task(4, new int[] { 0, 3, 2 }, new long[3]);
        assertEquals("未完成", CldWayBillDetailUtil.getStatusText(ended, ended.store.get(1)));
        assertEquals("运货完成", CldWayBillDetailUtil.getStatusText(ended, ended.store.get(2)));
        CldDeliTaskDetail running = task(1, new int[] { 3, 1 }, new long[2]);
        assertEquals("等待运货", CldWayBillDetailUtil.getStatusText(running, running.store.get(0)));
        assertEquals("运货中", CldWayBillDetailUtil.getStatusText(running, running.store.get(1)));
    }

    @Test
    public void sendTimeShowsTodayThisYearOrTheFullDate() {
        long now = System.currentTimeMillis() / 1000;
        assertEquals("", CldWayBillUiUtil.formatWayBillTime(0));
        assertEquals("今天 " + new SimpleDateFormat("HH:mm").format(new Date(now * 1000)), CldWayBillUiUtil.formatWayBillTime(now));
        assertEquals("2001-02-03 04:05", CldWayBillUiUtil.formatWayBillTime(
                new Date(101, 1, 3, 4, 5).getTime() / 1000));
    }
}
