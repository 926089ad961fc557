/*
 * Checks that CldTruckUtil turns truck weights and heights into the engine's index values,
 * including -1 for a negative weight and the weight type chosen from a set of sizes.
 */
package com.belbetra.hy.truck;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CldTruckUtilTest {
    @Test
    public void truckSizesGiveTheEngineIndexes() {
        assertEquals(25, CldTruckUtil.getTruckWtIndex(2.5f));
        assertEquals(106, CldTruckUtil.getTruckWtIndex(15.5f));
        assertEquals(-1, CldTruckUtil.getTruckWtIndex(-1f));
        assertEquals(45, CldTruckUtil.getTruckHtIndex(4.5f));
        assertEquals(1, CldTruckUtil.getOldTruckWtIndex(1.7f));
        assertEquals(4, CldTruckUtil.getOldTruckWtIndex(12f));
        // 109 and 110 fall on either side of a step in the older table, giving 14 and 15.
        assertEquals(14, CldTruckUtil.getOldTruckWtIndex(109f));
        assertEquals(15, CldTruckUtil.getOldTruckWtIndex(110f));
        assertEquals(3, CldTruckUtil.getTruckWtTypeByParamsHY31(2.5f, 4.5f, 4f));
        assertEquals(2, CldTruckUtil.getTruckWtTypeByParamsOld(2, 1, 2));
    }
}
