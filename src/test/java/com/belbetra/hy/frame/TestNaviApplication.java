package com.belbetra.hy.frame;

/**
 * The app under Robolectric. Robolectric calls onTerminate after every test, which Android never
 * does on a device; the app's own onTerminate ends the process, so here it only returns.
 */
public class TestNaviApplication extends CldHYNaviApplication {
    @Override
    public void onTerminate() {
    }
}
