/*
 * Opens the home screen under Robolectric, then optionally opens the screen named by the screen
 * system property, and prints the resulting mode's view tree: its layers, their visible widgets,
 * and any loose text. The property is first looked up as a key through CldNaviCtx.getClass, and
 * only when that gives null is it loaded as a class name. print walks the tree depth first and
 * carries an inLayer flag down to the children. Once inside a layer, loose TextViews are skipped,
 * because the layer's widget list already reports their text.
 */
package com.belbetra.hy.frame;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cnv.hf.widgets.HFBaseWidget;
import cnv.hf.widgets.HFLayerWidget;
import cnv.hf.widgets.HFModeWidget;
import cnv.hf.widgets.HFModesManager;

import com.belbetra.cm.frame.CldNaviCtx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Opens a screen behind the licence check and prints what it shows (layers, widgets, texts):
 * mvn -q -B test -Dtest=OpenScreen -Dscreen=S1   (a mode-map key or a class name; none: home).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenScreen {
    @Test
    public void open() throws Exception {
        // Home comes first so that HFModesManager.getCurrentContext has a current context on which
        // the Intent below can be built.
        NaviHarness.openHome();
        String screen = System.getProperty("screen", "");
        if (!screen.isEmpty()) {
            // A null result means the value is not a known key, so it is treated as a fully
            // qualified class name. If it is neither, Class.forName throws and the test fails.
            Class<?> cls = CldNaviCtx.getClass(screen);
            NaviHarness.open(new Intent(HFModesManager.getCurrentContext(),
                    cls != null ? cls : Class.forName(screen)));
        }
        HFModeWidget mode = NaviHarness.mode();
        NaviHarness.say("screen " + mode.getName() + " (" + mode.getClass().getName() + ")");
        // A mode that is a support Fragment is printed from its root view. Any other mode is cast
        // to Activity and printed from its window's decor view.
        print(mode instanceof Fragment ? ((Fragment) mode).getView()
                : ((Activity) mode).getWindow().getDecorView(), "", false);
    }

    /**
     * A null or non-visible view returns at once, which prunes its whole subtree. indent and
     * inLayer are reassigned for a layer, and the new values reach its descendants through the
     * recursive call below.
     */
    private static void print(View v, String indent, boolean inLayer) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof HFLayerWidget) {
            HFLayerWidget layer = (HFLayerWidget) v;
            NaviHarness.say(indent + "layer " + layer.getName());
            indent += "  ";
            inLayer = true;
            for (int i = 0; i < layer.getNumOfWidgets(); i++) {
                HFBaseWidget w = layer.getWidgetByIndex(i);
                if (w.getVisible()) {
                    View o = w.getObject();
                    // The class name is shortened by dropping Widget and HF, so HFLabelWidget
                    // prints as Label. Newlines in a text become spaces, keeping each widget on
                    // one output line.
                    NaviHarness.say(indent + w.getClass().getSimpleName().replace("Widget", "").replace("HF", "")
                            + " " + w.getName() + (o instanceof TextView && ((TextView) o).getText().length() > 0
                            ? " \"" + ((TextView) o).getText().toString().replace('\n', ' ') + "\"" : ""));
                }
            }
        } else if (!inLayer && v instanceof TextView && ((TextView) v).getText().length() > 0) {
            NaviHarness.say(indent + "text \"" + ((TextView) v).getText().toString().replace('\n', ' ') + "\"");
        }
        // Children are still visited below a layer, so a nested layer is printed under it with
        // deeper indent.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent, inLayer);
            }
        }
    }
}
