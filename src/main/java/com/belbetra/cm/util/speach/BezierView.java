/*
 * Draws an animated voice waveform made of three pairs of wave lines that drift in opposite
 * directions, each pair with its own amplitude and shade. onLayout takes the wavelength and center
 * from the view size. getPoints lays out alternating baseline and control points whose height
 * peaks at the center, setPath joins them with quadratic curves, and onDraw renders all six paths,
 * shifts the phases and asks for the next frame 10 ms later. setAmplitude hands a target to a
 * Handler, which steps the drawn amplitude toward it by 5 dp every 8 ms.
 */
package com.belbetra.cm.util.speach;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BezierView extends View {
    private static final String TAG = "BezierView";

    /**
     * Phase shift in pixels applied each frame; frames are requested about every 10 ms.
     */
    private final float SPEED                   = dp2px(3);
    private static final int UPDATE_AMPLITUDE   = 1;//更新振幅
    private PointF center                       = new PointF();//中心点
    private int mColor                          ;
    private float mWaveLen                      ;//波长
    private float lineWidth                     ;
    private float mAmplitude                    ;//振幅
    private int mWidth, mHeight                 ;//视图宽高
    /**
     * Phase offsets that move in opposite directions inside [-mWaveLen/2, mWaveLen/2] and wrap to
     * the other end.
     */
    private float startL, startR                ; //开始与结束的坐标
    private Path mPath                          ;//绘制波形的path
    private Paint mPaint                        ;//自己定义的画笔

    private Handler handler;




    public BezierView(Context context) {
        this(context,null);
    }

    public BezierView(Context context, AttributeSet attrs) {
       this(context,attrs,0);
    }

    public BezierView(Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        this.mColor = Color.parseColor("#06Ec88");
        this.lineWidth  = dp2px(1.5f);
        mPath        = new Path();
        mPaint       = new Paint();
        mPaint.setStrokeWidth(lineWidth);
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true); //设置抗锯齿
        mPaint.setStrokeCap(Paint.Cap.ROUND);//设置圆角

        // Created without a Looper argument, so it runs on the thread that builds the view;
        // msg.obj carries the target amplitude as a Float.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                float now = (float) msg.obj;

                //判断动态更新振幅大小
                if (mAmplitude != now){
                    // Example at 2x density, where the step is 10 px: current 0, target 25 gives
                    // 10, 20, then 25 by clamping; reaching exact equality is what stops the
                    // repost loop.
                    if (mAmplitude > now){
                        mAmplitude -= dp2px(5);
                        if (mAmplitude < now){
                            mAmplitude = now ;
                        }
                    }else {
                        mAmplitude += dp2px(5);
                        if (mAmplitude > now){
                            mAmplitude = now ;
                        }
                    }

                    //若是未稳定消息再次发送
                    Message msgAmplitude = handler.obtainMessage(UPDATE_AMPLITUDE, now);
                    handler.sendMessageDelayed(msgAmplitude, 8);
                }
                return true;
            }
        });


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //视图的宽和高
        mWidth  = right - left;
        mHeight = bottom - top;
        // Every layout resets the target to 6% of the height, e.g. 6 px for a 100 px view; mHeight
        // is assigned just above, so this uses the new size.
        setAmplitude(0.1f);
        // For example, a 100 px tall view gives a 70 px wavelength.
        mWaveLen = 0.7f * mHeight ;

        center.x     = mWidth  / 2;
        center.y     = mHeight / 2;

        startL      = mWaveLen / 2;
        startR      = -mWaveLen / 2;

        Log.d(TAG,"mHeight = "+mHeight);
    }

    /**
     * Tent-shaped envelope: 0 at X=0, rising to mAmplitude at center.x (2A/W times W/2 equals A),
     * falling back to 0 at the full width, and 0 outside [0, width).
     */
    protected float getControl(float X,float mAmplitude){
        float control = 0;
        float faf = 2*mAmplitude / mWidth;
        if (X >= 0 && X <= center.x){
            control = faf * X;
        }else if (X > center.x && X < center.x * 2){
            control = mAmplitude + faf * (center.x-X);
        }

        return control;
    }


    private List<PointF> getPoints(boolean isLeft,float mAmplitude,float dis) {
        List<PointF> points = new ArrayList<>();
        // Points are a quarter wavelength apart, stepping left or right depending on the wave
        // direction.
        float diss = isLeft ? -mWaveLen / 4 :  mWaveLen / 4;

        // Point count is (width/(2 wavelengths) + 2) truncated, times 4; e.g. width 700 and
        // wavelength 70 give (5 + 2) * 4 = 28.
        for (int i = 0, size = (int) (mWidth/(mWaveLen*2) + 2)*4, type; i < size; i++) {
            // Types 0 and 2 are on the baseline, 1 is pushed downward (positive y) and 3 upward,
            // so the control points alternate crest and trough.
            type = i%4;
            PointF point = new PointF(dis + center.x, center.y);
            switch (type) {
                case 1:
                    point.y += getControl(dis + center.x,mAmplitude);
                    break;
                case 3:
                    point.y -= getControl(dis + center.x,mAmplitude);
                    break;
                case 0:
                case 2:
                    point.y = center.y;
                    break;
            }

            points.add(point);
            dis += diss;
        }
        return points;
    }


    /**
     * Odd indices serve as quadratic control points and the following even ones as curve ends;
     * with 28 points the curves use indices 1 to 26.
     */
    private void setPath(List<PointF> points) {
        mPath.reset();
        mPath.moveTo(center.x, center.y);
        mPath.lineTo(points.get(0).x, points.get(0).y);
        int size = points.size();
        for (int i = 1; i < size - 2; i += 2) {
            mPath.quadTo(points.get(i).x, points.get(i).y, points.get(i + 1).x, points.get(i + 1).y);
        }

        mPath.moveTo(points.get(size - 1).x, points.get(size - 1).y);
        mPath.close();

    }
    /**
     * @param color ARGB
     * @param light 亮度（0~255）
     */
    private int lightColor(int color, int light){
        // Example with the default opaque color, light 130: alpha 255-130=125, red 6+130=136,
        // green 236+130 and blue 136+130 both capped at 255.
        int alpha =  color >> 24 & 0xff,
                red   =  color >> 16 & 0xff,
                green =  color >> 8  & 0xff,
                blue  =  color       & 0xff;
        alpha = (alpha - light) > 255 ? 255 : (alpha - light);
        red   = (red   + light) > 255 ? 255 : (red   + light);
        green = (green + light) > 255 ? 255 : (green + light);
        blue  = (blue  + light) > 255 ? 255 : (blue  + light);

        return Color.argb(alpha, red, green, blue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);
        // The outer pair uses quarter amplitude, a quarter-wavelength phase shift and the palest
        // color; the inner pairs use half and full amplitude.
        mPaint.setColor(lightColor(mColor,130));
        setPath(getPoints(true, mAmplitude/4, startL - mWaveLen / 4));
        canvas.drawPath(mPath, mPaint);

        setPath(getPoints(false, mAmplitude/4, startR + mWaveLen / 4));
        canvas.drawPath(mPath, mPaint);

        mPaint.setColor(lightColor(mColor,60));
        setPath(getPoints(true, mAmplitude/2, startL - mWaveLen / 5));
        canvas.drawPath(mPath, mPaint);
        setPath(getPoints(false, mAmplitude/2, startR + mWaveLen / 5));
        canvas.drawPath(mPath, mPaint);

        mPaint.setColor(mColor);
        setPath(getPoints(true, mAmplitude, startL));
        canvas.drawPath(mPath, mPaint);
        setPath(getPoints(false, mAmplitude, startR));
        canvas.drawPath(mPath, mPaint);

        // Per-frame phase advance; each offset wraps after travelling one wavelength.
        startL -= SPEED;

       if(startL < -mWaveLen / 2) {
            startL = mWaveLen / 2;
        }

        startR += SPEED;
        if(startR > mWaveLen / 2) {
            startR = -mWaveLen / 2;
        }

        // Each draw schedules the next one, so the animation runs as long as the view keeps
        // drawing.
        postInvalidateDelayed(10);
    }


    public int dp2px(float dp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return Math.round(px);
    }

    public int getmColor() {
        return mColor;
    }

    /**
     * onDraw reads mColor every frame, so a new color shows on the next frame.
     */
    public void setmColor(int mColor) {
        this.mColor = mColor;
    }

    public float getmWaveLen() {
        return mWaveLen;
    }

    /**
     * onLayout overwrites this value on every layout pass.
     */
    public void setmWaveLen(float mWaveLen) {
        this.mWaveLen = mWaveLen;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getmAmplitude() {
        return mAmplitude;
    }

    /**
     * Sets the drawn amplitude at once without easing; a pending step message still moves it
     * toward that message's target.
     */
    public void setmAmplitude(float mAmplitude) {
        this.mAmplitude = mAmplitude;
    }

    /**
     * The factor is capped at 1, and the target is 0.6 times the height times the factor; pending
     * step messages are removed first so only the newest target is pursued.
     */
    public void setAmplitude(float factor){
         if (factor > 1){
             factor = 1;
         }
         float amplitude = 0.6f * mHeight * factor;
        handler.removeMessages(UPDATE_AMPLITUDE);

        Message msgAmplitude = handler.obtainMessage(UPDATE_AMPLITUDE, amplitude);
        handler.sendMessageDelayed(msgAmplitude, 8);
    }

}
