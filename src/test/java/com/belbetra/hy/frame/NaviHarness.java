package com.belbetra.hy.frame;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldModeFrame;
import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.frame.CldNaviManager;
import com.belbetra.cm.ui.navi.mode.CldModeA;
import com.belbetra.cm.ui.navi.mode.CldModeA0;
import com.belbetra.cm.ui.navi.mode.CldModeMap;
import com.belbetra.cm.ui.startup.util.CldStartUpUtil;
import com.belbetra.cm.util.CldModeUtils;
import com.belbetra.cm.util.CldStorageInitUtils;
import com.belbetra.cm.util.ucenter.CldKAccountUtil;
import com.belbetra.cm.util.ucenter.CldKMessageUtil;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.CldNvBaseManager;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapOptions;
import com.belbetra.ols.env.base.CldOlsServer;
import com.belbetra.ols.env.base.bean.CldOlsServiceParam;
import com.belbetra.ols.init.CldOlsBase;
import com.belbetra.setting.CldSetting;

import hmi.packages.HPDefine;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the program behind the engine's licence check, which always refuses: it brings the program
 * to the state a successful CldNaviManager.init leaves, by the program's own steps that hold no
 * check, and opens screens the way the program does. For Robolectric tests.
 */
public final class NaviHarness {
    private static final String SAY = "start> ";
    private static boolean sUiInitDone;
    private static Application sApp;
    private static long sLastClick;
    private static boolean sRestart;

    private NaviHarness() {
    }

    /**
     * The state after a successful start: app path (storage check), screen, layouts, the engine
     * loader's steps (default data, online services on this machine, location, mode frame), the
     * managers' init and the two steps CldNaviManager runs after the engine is up. The steps that
     * register process-wide listeners run once per JVM, as they do once per process; what an
     * earlier test left in the JVM is ended once per test (newProcess), a second init in the same
     * test is a restart of the app. The start's timed update check (CldUpdateUtil.startCheckUpdate)
     * is left out, as its offer would open in whichever test runs 5 s later: CldUpdateUtilTest
     * runs that check itself.
     */
    public static void init() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity launcher = Robolectric.buildActivity(Activity.class).create().get();
        CldSetting.init();
        if (app != sApp) {
            sApp = app;
            newProcess();
        }
        resetModes();
        CldStorageInitUtils.checkStorage(launcher, null);
        CldModeFrame.getInstance().initScreen(launcher);
        CldStartUpUtil.copyLayouts(app);
        HFModesManager.setMapModeClass(CldModeMap.class);
        CldOlsServer.start();
        // What CldNaviManager.init sets before the engine starts: the default map of a new install.
        CldSetting.put("isHasLocBefore", false);
        if (CldNvBaseEnv.getAppVersionCode() != CldSetting.getInt("version_code", 0)) {
            CldMapOptions options = new CldMapOptions();
            options.zoomLevel = 16;
            options.mapCenter = new HPDefine.HPWPoint();
            options.mapCenter.x = 419364918L;
            options.mapCenter.y = 143908009L;
            CldEngine.getInstance().setMapOptions(options);
            CldSetting.put("isFirstInit", true);
        }
        // CldEngine.init starts the engine over the app path, where it finds what it saved; its
        // answer, the licence refusal, is left behind as for the rest of this start
        CldNvBaseEnv.getHpSysEnv().init(CldNaviCtx.getAppPath(), null);
        // and once started, it hands the engine's messages (an along-route search done ...) to its listeners
        ReflectionHelpers.callInstanceMethod(CldEngine.getInstance(), "listenToEngine",
                ReflectionHelpers.ClassParameter.from(hmi.packages.HPSysEnv.class, CldNvBaseEnv.getHpSysEnv()));
        CldNvBaseManager.getInstance().loadDefaultData();
        CldModeFrame.getInstance().init();
        CldOlsServiceParam ols = new CldOlsServiceParam();
        ols.appPath = CldNaviCtx.getAppPath();
        CldOlsBase.getInstance().initService(ols);
        CldLocator.start(app);
        // the loader's steps done: the engine is ready, as CldEngine's loader leaves it
        ReflectionHelpers.setField(CldEngine.getInstance(), "mCoreInitOK", true);
        CldNaviCtx.initFaceMap();
        CldKAccountUtil.getInstance().init();
        if (!sUiInitDone) {
            sUiInitDone = true;
            CldKMessageUtil.getInstance().init();
            runPrivate(CldNaviManager.getInstance(), "initAfterBaseNavi");
            runPrivate(CldNaviManager.getInstance(), "mainUiTaskInit");
        }
        idle();
    }

    /**
     * For a test's duration, sets the clock's zone to the one where it is now midday, so that a
     * drive started in it arrives today whatever the hour the test runs at (the guidance shows
     * 明天 到达 past midnight); the zone is set back after the test.
     */
    public static org.junit.rules.TestRule midday() {
        return new org.junit.rules.ExternalResource() {
            private final java.util.TimeZone mZone = java.util.TimeZone.getDefault();

            @Override
            protected void before() {
                int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
                java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
            }

            @Override
            protected void after() {
                java.util.TimeZone.setDefault(mZone);
            }
        };
    }

    /**
     * Ends the app's process as closing it does (CldModeMap.onDestroy exits): the next init or
     * openHome starts a new process of the same install, which keeps its files (a route the
     * engine saved to continue); its windows are gone.
     */
    public static void restart() {
        sApp = null;
        sRestart = true;
        org.robolectric.shadows.ShadowDialog.reset();
    }

    /** init, then the map activity with home mode A, as HFModesManager starts the first mode. */
    public static CldModeMap openHome() throws Exception {
        init();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CldModeMap.class);
        intent.putExtra("HF_FIRST_FRAGMENT", CldModeA.class);
        CldModeMap map = Robolectric.buildActivity(CldModeMap.class, intent).setup().get();
        idle();
        return map;
    }

    /** Opens a screen as the program does (fragment into the map, activity started), returns the current mode. */
    public static HFModeWidget open(Intent intent) throws Exception {
        HFModesManager.createMode(intent);
        idle();
        launchStarted();
        return HFModesManager.getCurrentMode();
    }

    /** Opens the screen the mode map holds under key (CldNaviCtx.getClass). */
    public static HFModeWidget open(String key) throws Exception {
        return open(new Intent(HFModesManager.getCurrentContext(), CldNaviCtx.getClass(key)));
    }

    /**
     * Launches the activities the program has started (an intent of this app), returns the last or
     * null. As on Android, the mode activity they cover is paused first, then stopped with its state
     * saved once the new one shows; close brings it back.
     */
    public static Activity launchStarted() throws Exception {
        Activity last = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                continue;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity under = HFModesManager.getCurrentContext() instanceof Activity
                    ? (Activity) HFModesManager.getCurrentContext() : null;
            boolean covers = under != null && !under.isFinishing()
                    && ReflectionHelpers.<Boolean>getField(under, "mResumed");
            if (covers) {
                ReflectionHelpers.callInstanceMethod(Activity.class, under, "performPause");
            }
            last = Robolectric.buildActivity(cls, next).setup().get();
            if (covers) {
                ReflectionHelpers.callInstanceMethod(Activity.class, under, "performStop",
                        ReflectionHelpers.ClassParameter.from(boolean.class, false),
                        ReflectionHelpers.ClassParameter.from(String.class, "launchStarted"));
                ReflectionHelpers.callInstanceMethod(Activity.class, under, "performSaveInstanceState",
                        ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, new android.os.Bundle()));
            }
            idle();
        }
        return last;
    }

    /** The current mode (top fragment of the map, or the top mode activity). */
    public static HFModeWidget mode() {
        return HFModesManager.getCurrentMode();
    }

    /** Name of the current mode, e.g. "A". */
    public static String modeName() {
        HFModeWidget mode = mode();
        return mode == null ? null : mode.getName();
    }

    /** A widget of the current mode by its layout name, also in list rows; fails when it is missing. */
    @SuppressWarnings("unchecked")
    public static <T extends HFBaseWidget> T widget(String name) {
        HFModeWidget mode = mode();
        HFBaseWidget w = mode.findWidgetByName(name);
        if (w == null) {
            w = findInRows(root(), name);
        }
        assertNotNull("widget " + name + " in mode " + modeName(), w);
        return (T) w;
    }

    /** The view of the current mode (its fragment's view or its activity's window). */
    private static View root() {
        HFModeWidget mode = mode();
        return mode instanceof Fragment ? ((Fragment) mode).getView() : ((Activity) mode).getWindow().getDecorView();
    }

    private static HFBaseWidget findInRows(View view, String name) {
        HFBaseWidget w = view instanceof HFLayerWidget ? ((HFLayerWidget) view).findWidgetByName(name) : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; w == null && i < ((ViewGroup) view).getChildCount(); i++) {
                w = findInRows(((ViewGroup) view).getChildAt(i), name);
            }
        }
        return w;
    }

    /** Clicks a widget of the current mode through its view (the widget's own click path). */
    public static void click(String name) throws Exception {
        tap(widget(name).getObject());
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on by ms and runs what becomes due. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs a JUnit class in a JVM of its own (for runs that end the process). Returns its lines
     * written with say(), then "exit N"; they are printed too.
     */
    public static String runAlone(Class<?> junitClass) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(java, "-Dfile.encoding=UTF-8",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Drobolectric.usePreinstrumentedJars=false",
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "org.junit.runner.JUnitCore", junitClass.getName());
        pb.redirectErrorStream(true);
        Process p = pb.start();
        StringBuilder out = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
        for (String line; (line = r.readLine()) != null;) {
            if (line.startsWith(SAY)) {
                System.out.println(line);
                out.append(line.substring(SAY.length())).append('\n');
            }
        }
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        System.out.println(SAY + "process ended with exit code " + p.exitValue());
        return out.append("exit ").append(p.exitValue()).append('\n').toString();
    }

    /** A line for runAlone's caller. */
    public static void say(String line) {
        System.out.println("\n" + SAY + line);
        System.out.flush();
    }

    private static void runPrivate(Object target, String name) throws Exception {
        Method m = target.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(target);
    }

    /** Forgets the modes and screen of an earlier test (gone with its application and its screen). */
    @SuppressWarnings("unchecked")
    private static void resetModes() throws Exception {
        Field stack = HFModesManager.class.getDeclaredField("mModeStacks");
        stack.setAccessible(true);
        if (stack.get(null) != null) {
            ((List<Object>) stack.get(null)).clear();
        }
        Field map = HFModesManager.class.getDeclaredField("mMapMode");
        map.setAccessible(true);
        map.set(null, null);
        HFModesManager.setSaveInstanceState(false);
        // nor a return left for a map still stopped under an activity
        ReflectionHelpers.setStaticField(HFModesManager.class, "mLastReturnMode", "");
        HFModesManager.setIsLandScapeMode(false);
        HFModesManager.setScreenPixels(0, 0);
    }

    /**
     * What a new process starts without, by the program's own calls: a route still being planned
     * (waited for), guidance and map animations (ended as 结束导航 does), a planned route,
     * engineering mode, a GPS fix, offline maps, an upgrade check's answer, a start type or link
     * of another start, cached settings, a call-state listener; and the online stand-in's data and
     * the app's singletons as a new process has them (renew).
     */
    private static void newProcess() throws Exception {
        for (int i = 0; i < 100 && com.belbetra.nv.route.CldRoute.isPlanningRoute(); i++) {
            Thread.sleep(50);
        }
        // what the earlier test's background work posted late runs while its modes are still known
        idle();
        com.belbetra.nv.anim.CldMapAnimationPresenter.clearAllAnimation();
        // no point picker left open for drags of the map
        ReflectionHelpers.setStaticField(com.belbetra.nv.anim.CldPanningAnimation.class, "sActive", null);
        com.belbetra.cm.util.route.CldDriveRouteUtil.clearAvoidBeanLst();
        // nor the guide tips it read as shown (GuideSharePreUtils keeps them in statics) or queued
        for (String f : new String[] {"hasGuideAll", "hasShowNJTips", "locatedCityId"}) {
            ReflectionHelpers.setStaticField(com.belbetra.cm.util.guide.GuideSharePreUtils.class, f, null);
        }
        ReflectionHelpers.setStaticField(com.belbetra.cm.util.guide.GuideSharePreUtils.class, "hasShowLoadMap", false);
        ReflectionHelpers.setStaticField(com.belbetra.cm.util.guide.GuideSharePreUtils.class, "hasShow",
                new Boolean[com.belbetra.cm.util.guide.GuideSharePreUtils.GuideType.values().length]);
        com.belbetra.cm.util.guide.CldGuideMessageManager.clear();
        if (com.belbetra.nv.guide.CldGuide.getNavigator() != null) {
            com.belbetra.nv.guide.CldGuide.getNavigator().doDestroy();
        }
        // a route left to continue, cleared as 取消 of 是否继续导航 does; the ended process's engine
        // first lets go of its data folder, so that a restart finds the route it saved there
        if (com.belbetra.nv.env.CldNvBaseEnv.getHpSysEnv() != null) {
            ReflectionHelpers.setField(CldNvBaseEnv.getHpSysEnv().getRoutePlanAPI(), "mParamsFile", null);
            com.belbetra.nv.route.CldBusLine.getInstance().clearRoute();
            com.belbetra.nv.route.CldRoute.clearRoute();
        }
        CldNaviCtx.setAppStartType(0);
        // the network state read from this process's device (CldBase.init gets its managers once per process)
        ReflectionHelpers.setStaticField(com.belbetra.device.CldPhoneNet.class, "mConnectivityManager", null);
        com.belbetra.device.CldPhoneNet.init();
        com.belbetra.nv.env.CldNvBaseEnv.setEMode(false);
        // no fix yet: neither the locator nor the engine holds a position
        CldLocator.stop();
        CldLocator.setLocationPosition(null);
        ReflectionHelpers.setStaticField(CldLocator.class, "mDistrictId", 0);
        ReflectionHelpers.setStaticField(CldLocator.class, "mSpeedCount", 0);
        if (com.belbetra.nv.env.CldNvBaseEnv.getHpSysEnv() != null) {
            ReflectionHelpers.setField(com.belbetra.nv.env.CldNvBaseEnv.getHpSysEnv().getLocAPI(), "mPosition", null);
            // and a new engine's map follows the car (an earlier test may have left it browsed)
            ReflectionHelpers.setField(CldNvBaseEnv.getHpSysEnv().getMapView(), "mCursorMode", 0);
        }
        CldNaviCtx.setAppIntentData(null);
        // nor an account's favourites open: a new process starts on the local ones
        com.belbetra.mapapi.favorites.FavoriteStore.switchDir(null);
        // no offline maps: the map manager's list an earlier test left (read as old data at start)
        if (!android.text.TextUtils.isEmpty(CldNaviCtx.getAppPath())) {
            new File(CldNaviCtx.getAppPath(), "MAPMGR.CLD").delete();
            new File(CldNaviCtx.getAppPath(), "mapmgr.bak").delete();
            // nor the maps' files
            File[] maps = new File(CldNaviCtx.getAppPath(), "mapdata").listFiles();
            for (int i = 0; maps != null && i < maps.length; i++) {
                maps[i].delete();
            }
            // nor a route the engine saved (a restart of the same install keeps it)
            if (!sRestart) {
                new File(CldNaviCtx.getAppPath(), hmi.packages.HPRoutePlanAPI.PARAMS_FILE).delete();
                // nor the favourites and the accounts' files
                deleteFavourites();
            }
        }
        sRestart = false;
        // no call-state listener of the ended process: home starts one on the new process's telephony
        com.belbetra.cm.broadcast.CldPhoneStateReceiver.getInstance().closeListener();
        ReflectionHelpers.setStaticField(com.belbetra.cm.broadcast.CldPhoneStateReceiver.class, "tm", null);
        ReflectionHelpers.setStaticField(com.belbetra.cm.broadcast.CldPhoneStateReceiver.class, "listener", null);
        com.belbetra.cm.broadcast.CldPhoneStateReceiver.phoneState = android.telephony.TelephonyManager.CALL_STATE_IDLE;
        // nor its call-navi state: no key call pending, no call ended just now, no pushed place shown
        ReflectionHelpers.setStaticField(com.belbetra.cm.broadcast.CldPhoneStateReceiver.class, "cldPhoneStateReceiver", null);
        ReflectionHelpers.setStaticField(com.belbetra.cm.broadcast.CldPhoneStateReceiver.class, "lastClickTime", 0L);
        com.belbetra.cm.util.callnavi.CldCallNaviUtil.setPushCallNavi_CloseStatus();
        ReflectionHelpers.setStaticField(com.belbetra.mapmgr.CnvMapMgr.class, "mInstance", null);
        // nor the place card's views, which the ended process's home held
        ReflectionHelpers.setStaticField(com.belbetra.cm.ui.route.util.CldUiRouteUtil.class, "name_view", null);
        ReflectionHelpers.setStaticField(com.belbetra.cm.ui.route.util.CldUiRouteUtil.class, "adress_view", null);
        // no verification code sent yet: the code screens count down from the last one sent
        for (Class<?> c : new Class<?>[] {com.belbetra.cm.ui.ucenter.mode.CldModeL2.class,
                com.belbetra.cm.ui.ucenter.mode.CldModeL6.class, com.belbetra.cm.ui.ucenter.mode.CldModeL11.class,
                com.belbetra.cm.ui.ucenter.mode.CldModeL11_1.class, com.belbetra.cm.ui.ucenter.mode.CldModeL12.class,
                com.belbetra.cm.ui.ucenter.mode.CldModeL12_1.class, com.belbetra.cm.ui.callnavi.mode.CldModeC2.class,
                com.belbetra.cm.ui.callnavi.mode.CldModeC2_H.class}) {
            ReflectionHelpers.setStaticField(c, "LastTimeend", 0L);
        }
        // no upgrade check answered yet
        com.belbetra.cm.ui.update.util.CldUpdateUtil.hasUpdateVer = false;
        com.belbetra.cm.ui.update.util.CldUpdateUtil.isNeedShow = false;
        com.belbetra.cm.ui.update.util.CldUpdateUtil.isShowEd = false;
        com.belbetra.nv.setting.CldKclanSetting.uninit();
        com.belbetra.cm.ui.search.util.CldPoiSearchUtil.setmPoiSelectedListner(null);
        for (Object o : new Object[] { com.belbetra.ols.module.account.CldKAccountAPI.getInstance(),
                com.belbetra.ols.module.delivery.CldKDeliveryAPI.getInstance(),
                com.belbetra.ols.module.message.CldKMessageAPI.getInstance(), CldKAccountUtil.getInstance(),
                com.belbetra.ols.module.mimessage.CldKMiMessageAPI.getInstance(),
                com.belbetra.ols.module.pub.CldKCommonAPI.getInstance(),
                com.belbetra.nv.favorites.CldCloudDestination.getInstance(),
                com.belbetra.ols.module.favorites.CldKFavoritesAPI.getInstance(),
                com.belbetra.nv.favorites.CldFavoritesSync.getInstance(),
                com.belbetra.nv.favorites.CldOffenUsedSync.getInstance(),
                com.belbetra.cm.ui.navi.util.CldContinueLastNaviTips.getInstance(),
                com.belbetra.cm.broadcast.CldNetConnectionChangeReceiver.getInstance(),
                com.belbetra.cm.ui.search.util.CldPoiSearch.getInstance(),
                com.belbetra.cm.ui.search.util.CldPoiNearSearch.getInstance() }) {
            renew(o);
        }
    }

    /**
     * Lets the program's bindService(intent) reach the service the manifest declares for it, as
     * Android does (Robolectric creates no bound service): the service is created now and its
     * binder handed to every connection bound with an equal intent. Returns the service.
     */
    public static android.app.Service bindable(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
        assertNotNull("service for " + intent, ri);
        Class<? extends android.app.Service> cls = Class.forName(ri.serviceInfo.name).asSubclass(android.app.Service.class);
        android.app.Service s = Robolectric.buildService(cls, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new android.content.ComponentName(app, cls), s.onBind(intent));
        return s;
    }

    /** Gives the app package a signing certificate, as every installed APK has (Robolectric's has none). */
    public static void signed() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[] { new android.content.pm.Signature("6e617669") };
    }

    /** The list of the current mode laid out on the 720x1280 screen, so its rows are built. */
    private static android.widget.ExpandableListView list(String list) {
        android.widget.ExpandableListView lv = (android.widget.ExpandableListView) widget(list).getObject();
        lv.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 1280);
        return lv;
    }

    /** A widget by name in the shown rows of a list of the current mode (e.g. "ListMore", "btnLogin"); null when none. */
    @SuppressWarnings("unchecked")
    public static <T extends HFBaseWidget> T inList(String list, String name) {
        return (T) findInRows(list(list), name);
    }

    /** Clicks a widget in a row of a list of the current mode, spaced like click(). */
    public static void clickIn(String list, String name) throws Exception {
        HFBaseWidget w = inList(list, name);
        assertNotNull("row widget " + name + " in " + list, w);
        tap(w.getObject());
    }

    /** Clicks row group (child < 0) or its child row of a list of the current mode, as a tap on the row does. */
    public static void clickRow(String list, int group, int child) throws Exception {
        View row = row(list, group, child);
        assertNotNull("row " + group + "/" + child + " of " + list, row);
        android.widget.ExpandableListView lv = (android.widget.ExpandableListView) row.getParent();
        int flat = lv.getFirstVisiblePosition() + lv.indexOfChild(row);
        spaced();
        lv.performItemClick(row, flat, lv.getItemIdAtPosition(flat));
        clicked();
    }

    /** Row group (child < 0) or its child row of a list of the current mode, scrolled to the top and laid out. */
    private static View row(String list, int group, int child) {
        android.widget.ExpandableListView lv = list(list);
        int flat = lv.getFlatListPosition(child < 0 ? android.widget.ExpandableListView.getPackedPositionForGroup(group)
                : android.widget.ExpandableListView.getPackedPositionForChild(group, child));
        lv.setSelectionFromTop(flat, 0);
        lv = list(list);
        return lv.getChildAt(flat - lv.getFirstVisiblePosition());
    }

    /** Clicks a view (a dialog's button, a row's widget ...) spaced like click(). */
    public static void tap(android.view.View v) throws Exception {
        spaced();
        v.performClick();
        clicked();
    }

    /** Waits out the HF click interval since the last click. */
    private static void spaced() throws Exception {
        long wait = sLastClick + HFModesManager.getOnClickTimeInterval() + 1 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
    }

    private static void clicked() {
        sLastClick = System.currentTimeMillis();
        idle();
    }

    /**
     * Ends an activity the program has finished, as Android does (Robolectric leaves it up): it is
     * destroyed, a result it set goes to the mode activity now on top when that started it for
     * one, and that activity is restarted (when launchStarted stopped it) and resumed.
     */
    @SuppressWarnings("unchecked")
    public static void close(Activity finished) throws Exception {
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, finished, "performDestroy");
        Field f = HFModesManager.class.getDeclaredField("mModeStacks");
        f.setAccessible(true);
        List<Object> stack = (List<Object>) f.get(null);
        Activity top = (Activity) stack.get(stack.size() - 1);
        try {
            shadowOf(top).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            // started without a request code: no result goes back
        }
        if (ReflectionHelpers.<Boolean>getField(top, "mStopped")) {
            // covered by it (launchStarted): restarted and started again before it resumes
            ReflectionHelpers.callInstanceMethod(Activity.class, top, "performRestart",
                    ReflectionHelpers.ClassParameter.from(boolean.class, true));
        } else {
            ReflectionHelpers.callInstanceMethod(Activity.class, top, "performPause");
        }
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, top, "performResume",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "close"));
        idle();
    }

    /** Types text into an edit widget of the current mode (its text watchers run). */
    public static void type(String name, String text) {
        ((cnv.hf.widgets.HFEditWidget) widget(name)).setText(text);
        idle();
    }

    /**
     * Signs in from home as a user does (更多 -> 头像 -> mobile, 获取验证码, the code the online
     * stand-in sent, 登录), signing out first as 退出登录 does; ends in mode M. A new mobile registers.
     */
    public static void signIn(String mobile) throws Exception {
        if (com.belbetra.cm.util.ucenter.CldKAccountUtil.getInstance().isLogined()) {
            com.belbetra.cm.util.ucenter.CldKAccountUtil.getInstance().loginOut();
        }
        click("btnMore");
        clickIn("ListMore", "btnLogin");
        signInByCode(mobile);
        waitFor(() -> com.belbetra.cm.util.ucenter.CldKAccountUtil.getInstance().isLogined());
    }

    /** No favourites, as a new install has: the local favorites.db and the accounts' cache/user/<kuid> of the parameter folder. */
    public static void deleteFavourites() {
        new File(CldNaviCtx.getAppParamFilePath(), "favorites.db").delete();
        com.belbetra.cm.ui.more.mode.CldModeM26.deleteAllFile(CldNaviCtx.getAppParamFilePath() + "/cache/user");
    }

    /** On the login screen L2: a sign-in with the verification code the stand-in sends to mobile. */
    public static void signInByCode(String mobile) throws Exception {
        type("edtNumber", mobile);
        click("btnGain");
        type("edtValidation", com.belbetra.ols.env.base.CldOlsData.lastSent(mobile));
        click("btnLogin");
    }

    /** The device's networks: Wi-Fi and mobile data each connected or not (the active one is Wi-Fi first). */
    public static void network(boolean wifi, boolean mobile) {
        Application app = RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo w = netInfo(android.net.ConnectivityManager.TYPE_WIFI, "WIFI", wifi);
        android.net.NetworkInfo m = netInfo(android.net.ConnectivityManager.TYPE_MOBILE, "MOBILE", mobile);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, m);
        shadowOf(cm).setActiveNetworkInfo(wifi ? w : mobile ? m : null);
        ((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setWifiEnabled(wifi);
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setNetworkType(android.telephony.TelephonyManager.NETWORK_TYPE_LTE);
    }

    private static android.net.NetworkInfo netInfo(int type, String name, boolean up) {
        android.net.NetworkInfo ni = org.robolectric.shadows.ShadowNetworkInfo.newInstance(up
                ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, up, up ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(ni, "mTypeName", name);
        return ni;
    }

    /**
     * Like inList, but the list keeps the size it is shown at: laying it out at another size
     * rebuilds its rows, and what was typed into them is lost. For forms whose rows all show.
     */
    @SuppressWarnings("unchecked")
    public static <T extends HFBaseWidget> T inShownList(String list, String name) {
        return (T) findInRows(widget(list).getObject(), name);
    }

    /**
     * A GPS fix (WGS84 degrees) reaches the program as the location library hands it on
     * (CldLocator.onFix); the device's own location service keeps the first test's application.
     */
    public static void located(double lat, double lon) throws Exception {
        Method fix = CldLocator.class.getDeclaredMethod("onFix", int.class, double.class, double.class, int.class,
                double.class, float.class, long.class, float.class);
        fix.setAccessible(true);
        fix.invoke(null, 1, lat, lon, 5, 0.0, 0f, System.currentTimeMillis(), 0f);
        idle(2000);
    }

    /**
     * Gives a stand-in singleton (e.g. an online service) the state it starts with, as a new
     * process has it: a fresh instance is built and its fields copied in (collections and maps refilled).
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void renew(Object singleton) throws Exception {
        java.lang.reflect.Constructor<?> c = singleton.getClass().getDeclaredConstructor();
        c.setAccessible(true);
        Object fresh = c.newInstance();
        for (Field f : singleton.getClass().getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            f.setAccessible(true);
            Object v = f.get(fresh);
            if (java.lang.reflect.Modifier.isFinal(f.getModifiers()) && v instanceof java.util.Collection) {
                ((java.util.Collection) f.get(singleton)).clear();
                ((java.util.Collection) f.get(singleton)).addAll((java.util.Collection) v);
            } else if (java.lang.reflect.Modifier.isFinal(f.getModifiers()) && v instanceof java.util.Map) {
                ((java.util.Map) f.get(singleton)).clear();
                ((java.util.Map) f.get(singleton)).putAll((java.util.Map) v);
            } else if (!java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                f.set(singleton, v);
            }
        }
    }

    /** Waits for the program's background work (AsyncTask, worker threads) to post back, and runs what it posts. */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            idle();
        }
    }

    /** A widget by name in row group (child < 0) or its child row of a list of the current mode; null when none. */
    @SuppressWarnings("unchecked")
    public static <T extends HFBaseWidget> T inRow(String list, int group, int child, String name) {
        View row = row(list, group, child);
        return row instanceof cnv.hf.widgets.HFLayerWidget ? (T) ((cnv.hf.widgets.HFLayerWidget) row).findWidgetByName(name) : null;
    }

    /** Taps the confirm button (btn_sure) of the dialog shown last: a CldPromptDialog, CldEditDialog ... */
    public static void confirm() throws Exception {
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.belbetra.nv.h.R.id.btn_sure));
    }

    /** Creates and starts the services the program has started (startService), as Android does; returns the last or null. */
    public static android.app.Service startServices() throws Exception {
        android.app.Service last = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends android.app.Service> cls = Class.forName(next.getComponent().getClassName())
                    .asSubclass(android.app.Service.class);
            last = Robolectric.buildService(cls, next).create().startCommand(0, 1).get();
            idle();
        }
        return last;
    }

    /** The texts shown in the current mode, each in brackets, in view order (e.g. "[返回][加油站]"). */
    public static String shown() {
        StringBuilder sb = new StringBuilder();
        shown(root(), sb);
        return sb.toString();
    }

    private static void shown(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) {
            sb.append('[').append(((android.widget.TextView) v).getText()).append(']');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            shown(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Waits (up to 5 s) while the current mode is still the one named, as for an answer from the online stand-in. */
    public static void leave(String modeName) throws Exception {
        for (int i = 0; i < 50 && modeName.equals(modeName()); i++) {
            Thread.sleep(100);
            idle(100);
        }
    }

    /** From home, searches a keyword as a user does (search box, 搜索) and waits for the answer. */
    public static void search(String keyword) throws Exception {
        click("edtSearch");
        type("edtSearch", keyword);
        click("btnSearch");
        leave("S1");
    }

    /** shown(), once it holds part (waiting up to 5 s for background answers to post back). */
    public static String shownWith(String part) throws Exception {
        for (int i = 0; i < 50 && !shown().contains(part); i++) {
            Thread.sleep(100);
            idle(100);
        }
        return shown();
    }

    /**
     * From home, plans a drive as a user does (路线, then start, via point when given and destination,
     * each searched by keyword and its first result taken); ends on the route preview A2.
     */
    public static void planDrive(String start, String via, String dest) throws Exception {
        signed();
        click("btnNavigation");
        pickPlace("btnOrigin", start);
        if (via != null) {
            click("btnAdd");
            pickPlace("btnThrough", via);
        }
        pickPlace("btnDestination", dest);
        leave("R1");
    }

    private static void pickPlace(String button, String keyword) throws Exception {
        click(button);
        type("edtSearch", keyword);
        click("btnSearch");
        leave("S2");
        if (!"R1".equals(modeName())) {
            clickRow("ListBox1", 0, -1);
        }
    }

    /** Runs the main looper while background work goes on, until done says so (10 s at most). */
    public static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue("timed out", done.call());
    }

    /** The text a label, button or edit of the current mode shows. */
    public static String text(String name) {
        return ((android.widget.TextView) widget(name).getObject()).getText().toString();
    }

    /** openHome, then what a search from home needs: the signed package and a GPS fix at lat, lon. */
    public static CldModeMap searchHome(double lat, double lon) throws Exception {
        CldModeMap map = openHome();
        signed();
        located(lat, lon);
        return map;
    }

    /** From the open home, the landscape home A0, as home's 横屏 opens it (CldModeA, WIDGET_ID_BTN_HS; hidden on trucks). */
    public static void landscapeHome() throws Exception {
        CldModeUtils.setOration(CldModeUtils.CldOrationType.LANDSCAPE);
        HFModesManager.clearModes();
        open(new Intent(HFModesManager.getCurrentContext(), CldModeA0.class));
    }
}
