/*
 * Robolectric tests for a mode built from a text layout. CldModeHFT names the layout file. In
 * onInit it binds a click counter to btnGo and a three-group adapter to lstRows. The tests check
 * that widgets come out scaled to the screen, take a click, fill the list rows, and show text set
 * while HFModesManager's orientation is switched. openHFT writes the layout before opening the
 * mode, so the file is there when the mode looks up its widgets. CldModeHFMissing names a file
 * that is never written, to check that the mode still opens, with an empty name and no widgets.
 */
package cnv.hf.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbetra.hy.frame.NaviHarness;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * These qualifiers give a 1080 by 1920 pixel screen. That is 1.5 times the 720 by 1280 bound of
 * the main layer, and the scaled sizes asserted below rely on that 1.5 factor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HFModeFragmentTest {
    /**
     * Main layer 1 holds a button and a list whose item uses layer 101 as its row template. Layer
     * 101 names layer 1 as its parent and holds the lblRow label the adapter fills. Bounds are
     * left, top, width, height, as the btnGo assertions show.
     */
    static final String LAY = "mode name=HFT\n"
            + "layer id=1 name=layMain bound=0,0,720,1280 bg=#FFFFFFFF\n"
            + "  button name=btnGo bound=100,200,300,100 text=\"Go\" font=30 color=#FFFFFF bg=#FF3A6EA5\n"
            + "  list name=lstRows bound=0,400,720,600 style=1\n"
            + "    item type=1 group=101\n"
            + "layer id=101 name=layRow parent=1 bound=0,0,720,100\n"
            + "  label name=lblRow bound=20,0,680,100 font=28 color=#FF222222\n";

    public static class CldModeHFT extends HFModeFragment {
        /**
         * Counts calls of btnGo's listener, so a test can see that a click reached it.
         */
        int clicks;

        @Override
        protected String getModeName() {
            // Name of the file read from HFModesManager's layouts path; openHFT writes LAY under
            // the same name.
            return "HFT.lay";
        }

        @Override
        protected boolean onInit() {
            // The null checks let onInit still reach super.onInit when the layout has no such
            // widget, as with CldModeHFMissing.
            HFBaseWidget go = findWidgetByName("btnGo");
            if (go != null) {
                go.setOnClickListener(new HFBaseWidget.HFOnWidgetClickInterface() {
                    public void onClick(HFBaseWidget widget) {
                        clicks++;
                    }
                });
            }
            HFExpandableListWidget list = (HFExpandableListWidget) findWidgetByName("lstRows");
            if (list != null) {
                list.setAdapter(new HFExpandableListWidget.HFExpandableAdapterWidget() {
                    public int getGroupCount() {
                        // Three groups with no children give the rows Row 0, Row 1 and Row 2 that
                        // the first test reads back.
                        return 3;
                    }

                    public View getGroupData(int group, View layer) {
                        ((HFLabelWidget) ((HFLayerWidget) layer).findWidgetByName("lblRow")).setText("Row " + group);
                        // The row layer passed in is filled in place and returned, so each row
                        // shows its own group number.
                        return layer;
                    }

                    public int getChildCount(int group) {
                        return 0;
                    }

                    public View getChildData(int group, int child, View layer) {
                        return layer;
                    }
                });
                // Called after setAdapter, so the list's rows come from this adapter before the
                // test reads them.
                list.notifyDataChanged();
            }
            // Runs after the widgets are bound, and its result is the mode's init result.
            return super.onInit();
        }
    }

    /**
     * Same mode, but its layout name has no file behind it, so loading finds nothing.
     */
    public static class CldModeHFMissing extends CldModeHFT {
        @Override
        protected String getModeName() {
            return "HFMISSING.lay";
        }
    }

    /** Home, then the test mode over its layout HFT.lay, written to the layouts path. */
    private static CldModeHFT openHFT() throws Exception {
        NaviHarness.openHome();
        // FileOutputStream truncates, so a file left by an earlier test is replaced by LAY in
        // UTF-8.
        FileOutputStream out = new FileOutputStream(new File(HFModesManager.getLaoutsPath(), "HFT.lay"));
        out.write(LAY.getBytes("UTF-8"));
        out.close();
        // Cast to CldModeHFT so the test can read its clicks counter.
        return (CldModeHFT) NaviHarness.open(new Intent(RuntimeEnvironment.getApplication(), CldModeHFT.class));
    }

    @Test
    public void modeLoadsItsLayoutBindsScaledWidgetsAndTakesAClick() throws Exception {
        CldModeHFT mode = openHFT();
        HFBaseWidget go = NaviHarness.widget("btnGo");
        // Worked scale: left 100 times 1.5 is 150, and width 300 times 1.5 is 450.
        assertEquals(150, go.getBound().getLeft());
        assertEquals(450, go.getBound().getWidth());
        // Height 100 times 1.5 is 150. The ints are compared as doubles with a tolerance of 1
        // pixel, to allow for rounding.
        assertEquals(150, go.getObject().getLayoutParams().height, 1);
        assertEquals("Go", ((TextView) go.getObject()).getText().toString());
        NaviHarness.click("btnGo");
        // One harness click must run the listener bound in onInit exactly once.
        assertEquals(1, mode.clicks);
        ViewGroup rows = (ViewGroup) NaviHarness.widget("lstRows").getObject();
        StringBuilder texts = new StringBuilder();
        // Each child of the list's view is taken as a row layer, and its label text is joined with
        // semicolons in child order.
        for (int i = 0; i < rows.getChildCount(); i++) {
            HFLayerWidget row = (HFLayerWidget) rows.getChildAt(i);
            texts.append(((TextView) row.findWidgetByName("lblRow").getObject()).getText()).append(';');
        }
        assertEquals("Row 0;Row 1;Row 2;", texts.toString());
    }

    @Test
    public void autoAlignedTextInTheOtherOrientationIsShown() throws Exception {
        openHFT();
        HFButtonWidget go = NaviHarness.widget("btnGo");
        int orientation = HFModesManager.getOrientation();
        // Flips the orientation between 1 and 2 for the call only. The finally block restores it,
        // so a failing setText does not leave later tests in the other orientation.
        HFModesManager.setOrientation(orientation == 1 ? 2 : 1);
        try {
            go.setText("Go on", true);
        } finally {
            HFModesManager.setOrientation(orientation);
        }
        // The text must show even though it was set, with the true flag, while the other
        // orientation was current.
        assertEquals("Go on", ((TextView) go.getObject()).getText().toString());
    }

    @Test
    public void missingLayoutLeavesTheModeEmpty() throws Exception {
        NaviHarness.openHome();
        // The mode still opens as its own class, but with an empty name and no btnGo widget.
        HFModeWidget mode = NaviHarness.open(new Intent(RuntimeEnvironment.getApplication(), CldModeHFMissing.class));
        assertTrue(mode instanceof CldModeHFMissing);
        assertEquals("", mode.getName());
        assertNull(mode.findWidgetByName("btnGo"));
    }
}
