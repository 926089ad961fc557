/*
 * Sets up the truck navigation application on top of AbsNaviApplication and ICldProjectInit. It
 * overrides their hooks for three things: preparing the shared navigation context, filling the
 * table from mode names to the screen classes they open, and returning the project parameters.
 * onCreate adds the truck manager setup after the base class setup has run. The mode table and the
 * parameters are plain data, so adding a screen or changing an identifier only touches the
 * matching put call or field assignment.
 */
package com.belbetra.hy.frame;

import com.belbetra.cm.frame.AbsNaviApplication;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.CldProjectParam;
import com.belbetra.cm.frame.ICldProjectInit;
import com.belbetra.hy.ui.companystore.mode.CldModeF4A;
import com.belbetra.hy.ui.companystore.mode.CldModeY18;
import com.belbetra.hy.ui.more.mode.CldModeM;
import com.belbetra.hy.ui.more.mode.CldModeY30;
import com.belbetra.hy.ui.navi.mode.CldModeA1;
import com.belbetra.hy.ui.navi.mode.CldModeA2;
import com.belbetra.hy.ui.navi.mode.CldModeA4;
import com.belbetra.hy.ui.navi.mode.CldModeA5;
import com.belbetra.hy.ui.navi.mode.CldModeF33;
import com.belbetra.hy.ui.route.mode.CldModeA21;
import com.belbetra.hy.ui.route.mode.CldModeF31;
import com.belbetra.hy.ui.route.mode.CldModeF3H;
import com.belbetra.hy.ui.route.mode.CldModeR11;
import com.belbetra.hy.ui.route.mode.CldModeT1;
import com.belbetra.hy.ui.route.mode.CldModeY10_1;
import com.belbetra.hy.ui.search.mode.CldModeS1;
import com.belbetra.hy.ui.startup.mode.CldTipsActivity;
import com.belbetra.hy.ui.truck.mode.CldModeY1_M;
import com.belbetra.hy.ui.waybill.mode.CldModeY15;
import com.belbetra.hy.ui.waybill.mode.CldModeY24;
import com.belbetra.hy.ui.waybill.mode.CldModeY25;
import com.belbetra.hy.ui.waybill.mode.CldModeY26;
import com.belbetra.hy.ui.waybill.mode.CldModeY27;
import com.belbetra.hy.ui.waybill.mode.CldModeY28;
import com.belbetra.hy.ui.waybill.mode.CldModeY32;
import com.belbetra.hy.ui.waybill.mode.CldModeY34;
import com.belbetra.hy.ui.waybill.mode.CldModeY35;

import java.util.HashMap;

/**
 * The truck app: the truck (hy) modes on the common (cm) core.
 */
public class CldHYNaviApplication extends AbsNaviApplication implements ICldProjectInit {

    @Override
    protected void initProject() {
        // Initialises the shared navigation context with this application instance.
        CldNaviCtx.init(this);
    }

    @Override
    public void onCreate() {
        // The base onCreate must finish before the truck setup runs.
        super.onCreate();
        // Sets the truck engine init type and the UI-init hooks before the logo screen runs the
        // base init.
        CldHYNaviManager.init();
    }

    @Override
    public void initModeMap(HashMap<String, Class<?>> modeMap) {
        // Each key is the mode name and each value is the class opened for it; putting the same
        // key twice keeps only the later class. Some keys differ from their class names, e.g. "F3"
        // maps to CldModeF3H and "Y1" to CldModeY1_M.
        modeMap.put("A1", CldModeA1.class);
        modeMap.put("A2", CldModeA2.class);
        modeMap.put("A4", CldModeA4.class);
        modeMap.put("A5", CldModeA5.class);
        modeMap.put("A21", CldModeA21.class);
        modeMap.put("F3", CldModeF3H.class);
        modeMap.put("F31", CldModeF31.class);
        modeMap.put("F33", CldModeF33.class);
        modeMap.put("F4A", CldModeF4A.class);
        modeMap.put("M", CldModeM.class);
        modeMap.put("R11", CldModeR11.class);
        modeMap.put("S1", CldModeS1.class);
        modeMap.put("T1", CldModeT1.class);
        modeMap.put("Tips", CldTipsActivity.class);
        modeMap.put("Y1", CldModeY1_M.class);
        modeMap.put("Y10_1", CldModeY10_1.class);
        modeMap.put("Y15", CldModeY15.class);
        modeMap.put("Y18", CldModeY18.class);
        modeMap.put("Y24", CldModeY24.class);
        modeMap.put("Y25", CldModeY25.class);
        modeMap.put("Y26", CldModeY26.class);
        modeMap.put("Y27", CldModeY27.class);
        modeMap.put("Y28", CldModeY28.class);
        modeMap.put("Y30", CldModeY30.class);
        modeMap.put("Y32", CldModeY32.class);
        modeMap.put("Y34", CldModeY34.class);
        modeMap.put("Y35", CldModeY35.class);
    }

    @Override
    public CldProjectParam getInitParams() {
        // Each call builds a fresh parameter set, so callers cannot change one another's copy
        // through the returned object.
        CldProjectParam p = new CldProjectParam();
        p.naviDir = "hynavi";
        p.projectType = 2;
        // The map engine's licence key: none is held, so the engine refuses the start.
        p.authCode = "YOUR_AUTH_CODE";
        p.appid = 9;
        p.apptype = 2;
        p.appname = "HY";
        p.bussinessid = 1;
        p.statKey = "";
        return p;
    }
}
