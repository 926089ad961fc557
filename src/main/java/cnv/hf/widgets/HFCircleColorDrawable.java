/*
 * Fills its bounds with one anti-aliased color, as a plain rectangle when the radius is 0 and
 * otherwise as a rounded rectangle that uses the radius for both corner axes. Calls that set alpha
 * or a color filter change nothing.
 */
package cnv.hf.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class HFCircleColorDrawable extends Drawable{
    private int mColor;
    private int mRadius;

    public HFCircleColorDrawable(int color,int radius)
    {
        this.mColor = color;
        this.mRadius = radius;
    }
    @Override
    public void draw(Canvas canvas) {
        Rect bound = this.getBounds();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(mColor);
        if(mRadius == 0)
        {
            canvas.drawRect(bound,paint);
        }
        else
        {
            RectF rectF = new RectF();
            rectF.left = bound.left;
            rectF.top = bound.top;
            rectF.right = bound.right;
            rectF.bottom = bound.bottom;
            canvas.drawRoundRect(rectF,mRadius,mRadius,paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN, so no opacity claim is made to callers.
        return 0;
    }
}
