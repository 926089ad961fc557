// Stand-in for the map engine's widget events: key and touch events in the form the HF modes read.
package hmi.packages;

import android.view.MotionEvent;

public class HPWidgetEvent {
    /** eventType values; for keys eventSubtype 1 is down and 2 up, for touches 1 down, 2 up, 3 move. */
    public static final int EVENT_KEY = 1;
    public static final int EVENT_TOUCH = 2;

    public static class HPWidgetKeyArgument {
        public int keyCode;
        public int keyStatus;
    }

    public static class HPWidgetEventArgument {
        public int eventType;
        public int eventSubtype;
        private final HPWidgetKeyArgument mKeyArgs = new HPWidgetKeyArgument();

        public HPWidgetKeyArgument getKeyEventArgs() {
            return mKeyArgs;
        }

        /** Sets the event kind and returns its argument (the key argument for key events, else null). */
        public Object obtainEventArgs(int type, int subtype) {
            eventType = type;
            eventSubtype = subtype;
            return type == EVENT_KEY ? mKeyArgs : null;
        }
    }

    /** Fills args from a touch; false for actions other than down, up and move. */
    public static boolean convertTouchEvent(MotionEvent event, HPWidgetEventArgument args) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int subtype = action == MotionEvent.ACTION_DOWN ? 1
                : (action == MotionEvent.ACTION_UP ? 2 : (action == MotionEvent.ACTION_MOVE ? 3 : 0));
        if (subtype == 0) {
            return false;
        }
        args.obtainEventArgs(EVENT_TOUCH, subtype);
        return true;
    }
}
