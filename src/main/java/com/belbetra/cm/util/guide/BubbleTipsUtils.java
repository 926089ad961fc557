/*
 * Builds and shows a text bubble tip in a PopupWindow beside an anchor view, with an optional
 * arrow pointing at the anchor. The shorter overloads all funnel into the full showBubble and fill
 * in defaults: a resource id becomes a string through the Context, the text color is -1, there is
 * no icon or custom drawable, and the animation is the default style. The full method stacks a
 * text view and an arrow image in a vertical LinearLayout. It measures that layout and offsets the
 * popup from the anchor according to one of the four location constants. dp2px turns the dp
 * paddings into pixel offsets.
 */
package com.belbetra.cm.util.guide;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.belbetra.cm.ui.view.CustomTextView;
import com.belbetra.nv.h.R;

public class BubbleTipsUtils {
    /**
     * Values for the location argument. TOP puts the bubble above the anchor with the arrow under
     * the text, and BOTTOM puts it below with the arrow over the text. LEFT and RIGHT align the
     * bubble's left or right edge with the anchor's. Any other value adds no arrow and leaves the
     * popup unshown.
     */
    public final static int LOCATION_TOP_LEFT = 1;
    public final static int LOCATION_TOP_RIGHT = 2;
    public final static int LOCATION_BOTTOM_LEFT = 3;
    public final static int LOCATION_BOTTOM_RIGHT = 4;

    public static PopupWindow showBubble(Context context, final View anchor, int msgRes, int location,
            final PopupWindow.OnDismissListener onDismissListner) {
        return showBubble(context, anchor, context.getString(msgRes), location, onDismissListner);
    }

    public static PopupWindow showBubble(Context context, final View anchor, int msgRes, int location, float vPadding,
            float hPadding, float arrowPadding, final PopupWindow.OnDismissListener onDismissListner) {
        return showBubble(context, anchor, context.getString(msgRes), location, vPadding, hPadding, arrowPadding,
                onDismissListner);
    }

    public static PopupWindow showBubble(Context context, final View anchor, String msg, int location,
            final PopupWindow.OnDismissListener onDismissListner) {
        // setTextColor reads -1 as the ARGB value 0xFFFFFFFF, opaque white. An animationStyle of
        // -1 is not positive, so the default bubble style is used.
        return showBubble(context, anchor, msg, -1, location, 0, 0, 0, onDismissListner, true, true, 5000, null, null,
                null, -1);
    }

    public static PopupWindow showBubble(Context context, final View anchor, String msg, int location, float vPadding,
            float hPadding, float arrowPadding, final PopupWindow.OnDismissListener onDismissListner) {
        return showBubble(context, anchor, msg, -1, location, vPadding, hPadding, arrowPadding, onDismissListner, true,
                true, 5000, null, null, null, -1);
    }

    public static PopupWindow showBubble(Context context, final View anchor, int msgRes, int location, float vPadding,
            float hPadding, float arrowPadding, final PopupWindow.OnDismissListener onDismissListner,
            boolean autoCancel, boolean canCancel, int millisecond) {
        return showBubble(context, anchor, context.getString(msgRes), -1, location, vPadding, hPadding, arrowPadding,
                onDismissListner, autoCancel, canCancel, millisecond, null, null, null, -1);
    }

    /**
     * A bgDrawable given without an arrowDrawable selects background-only mode: the background
     * goes on the container, the padding shrinks to 4dp, and no arrow is built. vPadding and
     * hPadding are dp gaps between the bubble and the anchor. A nonzero arrowPadding is the dp
     * distance from the bubble's aligned edge to the arrow's center.
     */
    public static PopupWindow showBubble(Context context, final View anchor, String msg, int textColor, int location,
            float vPadding, float hPadding, float arrowPadding,
            final PopupWindow.OnDismissListener onDismissListner, boolean autoCancel, boolean canCancel,
            long millisecond, Drawable drawable, Drawable bgDrawable, Drawable arrowDrawable, int animationStyle) {
        boolean onlyBg = bgDrawable != null && arrowDrawable == null;
        CustomTextView textView = new CustomTextView(context);
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (!onlyBg) {
            if (bgDrawable != null)
                textView.setBackgroundDrawable(bgDrawable);
            else
                textView.setBackgroundResource(R.drawable.guide_bubble_bg);
        }
        // At density 2.0, 12dp gives 24px of padding on each side and 4dp gives 8px.
        final int padding = dp2px(context, onlyBg ? 4 : 12);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(textColor);
        textView.setTextSize(28);
        textView.setText(msg);
        if (drawable != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            textView.setCompoundDrawablePadding(dp2px(context, 4.f));
        }
        textView.setGravity(Gravity.CENTER_VERTICAL);
        final LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        container.setGravity(Gravity.CENTER_VERTICAL);
        if (onlyBg) {
            container.setBackgroundDrawable(bgDrawable);
        }
        container.addView(textView);

        final PopupWindow popup = new PopupWindow(container, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // With canCancel the popup is focusable, so back presses and outside touches can close it.
        // A non-null background is what lets PopupWindow handle those events.
        popup.setFocusable(canCancel);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setAnimationStyle(animationStyle > 0 ? animationStyle : R.style.popwin_bubble_anim_style);
        // The listener is registered only when the popup closes by timeout or by the user. For the
        // tap-to-close case the click handler below calls it by hand.
        if (autoCancel || canCancel) {
            popup.setOnDismissListener(onDismissListner);
        }
        ImageView arrows = null;
        LinearLayout.LayoutParams params = null;
        // In background-only mode arrows and params stay null, so every use below sits under a
        // !onlyBg guard.
        if (!onlyBg) {
            arrows = new ImageView(context);
            arrows.setPadding(0, 20, 0, 0);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        int vp = dp2px(context, vPadding);
        int hp = dp2px(context, hPadding);

        switch (location) {
        case LOCATION_TOP_LEFT:
            if (!onlyBg) {
                if (arrowDrawable == null)
                    arrows.setBackgroundResource(R.drawable.guide_bubble_top_arrows);
                else
                    arrows.setBackgroundDrawable(arrowDrawable);
                // The arrow is added after the text, so it sits below the bubble and points down
                // at the anchor.
                container.addView(arrows);
                container.setGravity(Gravity.LEFT);
                // measure(0, 0) passes UNSPECIFIED specs, which gives the arrow's natural width
                // before layout. With an anchor 100px wide and an arrow 20px wide, leftMargin =
                // (100 - 20) / 2 = 40, which centers the arrow on the anchor when hPadding is 0.
                // With arrowPadding 30dp at density 2, leftMargin = 60 - 10 = 50.
                arrows.measure(0, 0);
                if (arrowPadding == 0) {
                    params.leftMargin = (anchor.getWidth() - arrows.getMeasuredWidth()) / 2;
                } else {
                    params.leftMargin = dp2px(context, arrowPadding) - arrows.getMeasuredWidth() / 2;
                }
                arrows.setLayoutParams(params);
            }
            container.measure(0, 0);
            int measureWidth = container.getMeasuredWidth();
            int measureHeight = container.getMeasuredHeight();
            // showAsDropDown starts at the anchor's bottom-left corner, so the bubble height is
            // needed here. For an anchor 80px high, a bubble 120px high and vp 10, yoff = -80 -
            // 120 - 10 = -210, which puts the bubble's bottom 10px above the anchor's top.
            popup.showAsDropDown(anchor, hp, -anchor.getHeight() - measureHeight - vp);
            break;
        case LOCATION_TOP_RIGHT:
            if (!onlyBg) {
                if (arrowDrawable == null)
                    arrows.setBackgroundResource(R.drawable.guide_bubble_top_arrows);
                else
                    arrows.setBackgroundDrawable(arrowDrawable);
                container.setGravity(Gravity.RIGHT);
                container.addView(arrows);
                arrows.measure(0, 0);
                if (arrowPadding == 0) {
                    params.rightMargin = (anchor.getWidth() - arrows.getMeasuredWidth()) / 2;
                } else {
                    params.rightMargin = dp2px(context, arrowPadding) - arrows.getMeasuredWidth() / 2;
                }
                arrows.setLayoutParams(params);
            }
            container.measure(0, 0);
            measureWidth = container.getMeasuredWidth();
            measureHeight = container.getMeasuredHeight();
            // xoff = anchorWidth - bubbleWidth - hp aligns the bubble's right edge with the
            // anchor's, moved hp px inward. With an anchor of 100, a bubble of 300 and hp 0, xoff
            // = -200.
            popup.showAsDropDown(anchor, anchor.getWidth() - measureWidth - hp, -anchor.getHeight() - measureHeight - vp);
            break;
        case LOCATION_BOTTOM_LEFT:
            if (!onlyBg) {
                if (arrowDrawable == null)
                    arrows.setBackgroundResource(R.drawable.guide_bubble_bottom_arrows);
                else
                    arrows.setBackgroundDrawable(arrowDrawable);
                container.setGravity(Gravity.LEFT);
                arrows.measure(0, 0);
                if (arrowPadding == 0) {
                    params.leftMargin = (anchor.getWidth() - arrows.getMeasuredWidth()) / 2;
                } else {
                    params.leftMargin = dp2px(context, arrowPadding) - arrows.getMeasuredWidth() / 2;
                }
                arrows.setLayoutParams(params);
                // Index 0 puts the arrow above the text, pointing up at the anchor that the bubble
                // drops below.
                container.addView(arrows, 0);
            }
            container.measure(0, 0);
            // The default drop-down position is already under the anchor, so no height is needed
            // and vp only adds a gap.
            popup.showAsDropDown(anchor, hp, vp);
            break;
        case LOCATION_BOTTOM_RIGHT:
            if (!onlyBg) {
                if (arrowDrawable == null)
                    arrows.setBackgroundResource(R.drawable.guide_bubble_bottom_arrows);
                else
                    arrows.setBackgroundDrawable(arrowDrawable);
                container.setGravity(Gravity.RIGHT);
                container.addView(arrows, 0);
                arrows.measure(0, 0);
                if (arrowPadding == 0) {
                    params.rightMargin = (anchor.getWidth() - arrows.getMeasuredWidth()) / 2;
                } else {
                    params.rightMargin = dp2px(context, arrowPadding) - arrows.getMeasuredWidth() / 2;
                }
                arrows.setLayoutParams(params);
            }
            container.measure(0, 0);
            measureWidth = container.getMeasuredWidth();
            popup.showAsDropDown(anchor, anchor.getWidth() - measureWidth - hp, vp);
            break;
        }
        if (autoCancel) {
            // The timed dismiss is posted on the anchor's queue after millisecond ms. It runs even
            // if the user has already closed the popup.
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss(popup);
                }
            }, millisecond);
        } else if (!canCancel) {
            container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss(popup);
                    if (onDismissListner != null) {
                        onDismissListner.onDismiss();
                    }
                }
            });
        }
        return popup;
    }

    public static void dismiss(PopupWindow popup) {
        if (popup != null) {
            popup.dismiss();
        }
    }

    /**
     * Converts dp to whole pixels with the display density, rounding to nearest. For example,
     * 4.5dp at density 1.5 is 6.75px, returned as 7.
     */
    public static int dp2px(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float valueInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
        return Math.round(valueInPx);
    }
}
