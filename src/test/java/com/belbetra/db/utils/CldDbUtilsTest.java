package com.belbetra.db.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbetra.cm.ui.navi.util.CldNRPreUtil;
import com.belbetra.cm.ui.navi.util.CldNRPreUtil.TypeDetailBean;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CldDbUtilsTest {
    private static TypeDetailBean bean(String parent, String name, boolean checked) {
        TypeDetailBean b = new TypeDetailBean();
        b.setParentName(parent);
        b.setTypeName(name);
        b.setChecked(checked);
        return b;
    }

    @Test
    public void beansAreSavedFoundReplacedAndDeleted() {
        CldNRPreUtil.savePreference(bean("加油站", "中石化", true));
        CldNRPreUtil.savePreference(bean("加油站", "Joe's \"Fuel\"", true));
        CldNRPreUtil.savePreference(bean("ATM", "工商银行", false));
        assertEquals(Arrays.asList("中石化", "Joe's \"Fuel\""), CldNRPreUtil.getSelectType("加油站"));
        assertTrue(CldNRPreUtil.isPreferenceChecked("Joe's \"Fuel\""));
        CldNRPreUtil.savePreference(bean("加油站", "Joe's \"Fuel\"", false));
        assertFalse(CldNRPreUtil.isPreferenceChecked("Joe's \"Fuel\""));
        assertEquals(3, CldDbUtils.getAll(TypeDetailBean.class).size());
        CldDbUtils.delete(CldDbUtils.getFirst(TypeDetailBean.class, "id", false));
        assertEquals(Arrays.asList(), CldNRPreUtil.getSelectType("加油站"));
        assertEquals(2, CldDbUtils.getAll(TypeDetailBean.class).size());
    }
}
