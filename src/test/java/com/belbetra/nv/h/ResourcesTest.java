/*
 * Checks that R.string.app_name resolves to Truck Navi in the test application.
 */
package com.belbetra.nv.h;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appNameIsReadByItsFixedId() {
        assertEquals("Truck Navi", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
