/*
 * A custom calendar day cell that draws one day of a month grid and reports taps on it. setData
 * stores the date and works out whether the day can be picked, using today, a look-ahead limit and
 * an optional check-in date held as static fields on CalendarActivity. onDraw fills the background
 * for the plain, focused, today or selected state, centers the day number and may add a small
 * label under it. Touch release and the Enter or D-pad center key both call the OnItemClick
 * listener, and setSelected redraws only when the selection changes.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.belbetra.cm.ui.search.mode.CalendarActivity;
import com.belbetra.nv.h.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateWidgetDayCell extends View {

	private Context context;
	
	private OnItemClick itemClick = null;
	
	private Paint pt = new Paint();
	private RectF rect = new RectF();
	
	private String sDate = "";
	
	public int iDateYear = 0;
    public int iDateMonth = 0;
    public int iDateDay = 0;
    
    private boolean bSelected = false;
    public boolean bIsActiveDay = false;
    private boolean bToday = false;
    private boolean bTouchedDown = false;
    
    private boolean bHoliday = false;
	
    /**
     * Shared by every cell and loaded from the dimension resource on the first draw, so -1 means
     * not yet loaded.
     */
    private static int fTextSize = -1;
    
    public static int ANIM_ALPHA_DURATION = 100;
	
	public DateWidgetDayCell(Context context, int iWidth, int iHeight)
    {
        super(context);
        this.context = context;
        setFocusable(true);
        setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
    }
	
	// 获取当前单元格的日期
    public Calendar getDate()
    {
        Calendar calDate = Calendar.getInstance();
        calDate.clear();
        calDate.set(Calendar.YEAR, iDateYear);
        calDate.set(Calendar.MONTH, iDateMonth);
        calDate.set(Calendar.DAY_OF_MONTH, iDateDay);
        return calDate;
    }
    
    // 设置单元格数据
    public void setData(int iYear, int iMonth, int iDay, Boolean bToday, Boolean bHoliday)
    {
        iDateYear = iYear;
        iDateMonth = iMonth;
        iDateDay = iDay;
        sDate = Integer.toString(iDateDay);
        // The selectable flag is computed once here; the later check-in test can only turn it off.
        bIsActiveDay = judgeActiveDay(iDateYear, iDateMonth, iDateDay);
        
        // The Calendar month is 0-based, so it is shifted to 1-based for the yyyy-MM-dd string
        // that beforeDateIn builds.
        if(beforeDateIn(iYear, iMonth+1, iDay)){
        	bIsActiveDay = false;
        }
        
        this.bToday = bToday;
        this.bHoliday = bHoliday;
    }
    // 判断是否可选
	private boolean judgeActiveDay(int iYear, int iMonth, int iDay) {
		boolean isActiveMonth = false;
		int curYear = CalendarActivity.calToday.get(Calendar.YEAR);
        int curMonth = CalendarActivity.calToday.get(Calendar.MONTH);
        int curDay = CalendarActivity.calToday.get(Calendar.DAY_OF_MONTH);

        // Year, 0-based month and day are joined into fixed-width strings, so a plain string
        // comparison orders the dates. For example, 9 March becomes year + "02" + "09".
        String curDate = curYear + formatDate(curMonth) + formatDate(curDay);
        String date = iYear + formatDate(iMonth) + formatDate(iDay);
        // A positive result means the cell lies before today, so it is not selectable.
        int result = curDate.compareTo(date);
        // 只能勾选当前时间和之后的时间
        if(result >= 1){
        	return false;
        }
        // 如果勾选的是当前天
        if(result == 0){
        	isActiveMonth = true;
        }
        // 同一年
        else if (iYear == curYear) {

            if (curMonth == iMonth) {

                // A day in the current month is selectable while it is no more than PRE_DAY_COUNT
                // days after today.
                if (iDay - curDay > CalendarActivity.PRE_DAY_COUNT) {
                        isActiveMonth = false;
                } else {
                        isActiveMonth = true;
                }
            }
            // 同一年的相邻月份
            else if (iMonth == (curMonth + 1)) {
                    // Calendar 的月份从 0 开始，解析格式 "MM" 从 1 开始
                    int monthDay = calDayByYearAndMonth(curYear + "", (curMonth + 1) + "");

                    if (monthDay - curDay + iDay > CalendarActivity.PRE_DAY_COUNT) {
                            isActiveMonth = false;
                    } else {
                            isActiveMonth = true;
                    }

            } else {

                    isActiveMonth = false;

            }

        }
        // 相邻的年份和月份
        else {

            if (curMonth == 12 && iMonth == 1) {

                    int monthDay = calDayByYearAndMonth(curYear + "", curMonth + "");

                    if (monthDay - curDay + iDay > CalendarActivity.PRE_DAY_COUNT) {
                            isActiveMonth = false;
                    } else {
                            isActiveMonth = true;
                    }

            } else if (curMonth == 11 && iMonth == 0) {
            		// This is the December-to-January case across the year boundary; December's
            		// length comes from passing the 1-based month 12.
            		int monthDay = calDayByYearAndMonth(curYear + "", (curMonth + 1) + "");

                    if (monthDay - curDay + iDay > CalendarActivity.PRE_DAY_COUNT) {
                            isActiveMonth = false;
                    } else {
                            isActiveMonth = true;
                    }

            }  else {
                    isActiveMonth = false;
            }

        }

		return isActiveMonth;
	}
	
	// 入住日期之前的日期都不可选
	private boolean beforeDateIn(int iYear, int iMonth, int iDay){
		// The two-digit padding must match inDate's yyyy-MM-dd shape, or the lexical comparison
		// below misorders dates.
		String month = String.valueOf(iMonth).length() == 2 ? String.valueOf(iMonth) : "0" + iMonth;
		String day = String.valueOf(iDay).length() == 2 ? String.valueOf(iDay) : "0" + iDay;
		if(CalendarActivity.inDate != null){
			String date = iYear + "-" + month + "-" + day;
			// A result of zero or less means the cell is on or before the check-in date, so the
			// check-in day itself is also blocked.
			return date.compareTo(CalendarActivity.inDate) <= 0;
		}else{
			return false;
		}
	}

	/**
	 * 获取指定年月的天数
	 * @param dyear 年份
	 * @param dmouth 月份（从 1 开始）
	 * @return 该月的天数
	 */
	private int calDayByYearAndMonth(String dyear, String dmouth) {
			SimpleDateFormat  simpleDate = new SimpleDateFormat("yyyy/MM");
	        Calendar rightNow = Calendar.getInstance();
	        try {
						// If parsing fails, rightNow keeps the current time, and the length of the
						// current month is returned instead. For a leap-year February the result
						// is 29.
						rightNow.setTime(simpleDate.parse(dyear + "/" + dmouth));
				} catch (ParseException e) {
						e.printStackTrace();
				}
	       return rightNow.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Pads one-digit values with a leading zero: 7 becomes "07", and 11 stays "11".
	 */
	public static String formatDate(int date) {
        String result = String.valueOf(date);

        if (result.length() < 2) {
                result = "0" + result;
        }

        return result;

	}
	
	@Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        rect.set(0, 0, getWidth(), getHeight());
        // Shrinking the rectangle by one pixel on each side leaves a gap between neighboring
        // cells.
        rect.inset(1, 1);

        //绘制当前canvas的焦点状态
        boolean bFocused = IsViewFocused();
        drawDayView(canvas, bFocused);
        drawDayNumber(canvas);
    }
	 //当前canvas的焦点设置
    public boolean IsViewFocused()
    {
        // A finger held down counts as focus, so the pressed cell is highlighted before release.
        return (isFocused() || bTouchedDown);
    }
    
    private void drawDayView(Canvas canvas, boolean bFocused)
    {
        if (!bSelected && !bFocused && !bToday)
        {
            // getColorBkg gets bToday as false here, because this branch is only reached when the
            // cell is not today.
            pt.setColor(getColorBkg(bHoliday, bToday)); 
            canvas.drawRect(rect, pt);
        }
        else
        {
            LinearGradient lGradBkg = null;
            if (bFocused)
            {
            	 lGradBkg = new LinearGradient(rect.left, 0, rect.right, 0,
                         getResources().getColor(android.R.color.white), getResources().getColor(android.R.color.white), Shader.TileMode.CLAMP);
            }
            // Later assignments override earlier ones: today replaces the focus fill, and
            // selection replaces both unless the cell is today. Equal start and end colors give a
            // solid fill.
            if (bToday)
            {
            	// 今天的日期背景色
                lGradBkg = new LinearGradient(rect.left, 0, rect.right, 0,
                                                getResources().getColor(R.color.white), getResources().getColor(R.color.white), Shader.TileMode.CLAMP);
            }

            if (bSelected && !bToday)
            {
            	lGradBkg = new LinearGradient(rect.left, 0, rect.right, 0,
                        getResources().getColor(R.color.green_), getResources().getColor(R.color.green_), Shader.TileMode.CLAMP);
            }
            if (lGradBkg != null)
            {
                pt.setShader(lGradBkg);
                canvas.drawRect(rect, pt);
            }
            // The shader is cleared because the Paint is shared with drawDayNumber.
            pt.setShader(null);
        }

    }
    
    // 将日期绘制到图上
    /**
     * 画出day
     * @param canvas
     */
    public void drawDayNumber(Canvas canvas)
    {
    	// 先将带画的day信息清空
    	pt.setTypeface(null);
        pt.setAntiAlias(true);
        pt.setShader(null);
        pt.setFakeBoldText(false);
        
        // The text size is read from resources once, then reused by every cell.
        if(fTextSize == -1)
        {
        	// 配置字体大小
            fTextSize = (int)context.getResources().getDimension(R.dimen.calendar_text_size);
        }
        pt.setTextSize(fTextSize);
        
        // 判断字体颜色，先设置成可见的颜色
        pt.setColor(CalendarActivity.isPresentMonth_FontColor);
        pt.setUnderlineText(false);
        
        // 不可选的日期使用另一种字体颜色
        if(!bIsActiveDay){
        	pt.setColor(CalendarActivity.unPresentMonth_FontColor);
        }
        
        // 判断是否是今天
        if(bToday){
        	pt.setUnderlineText(false);
        }
        
        // 计算出文字的起始位置
        int iPosX = (int) rect.left + ((int)rect.width()) / 2 - (((int) pt.measureText(sDate)) / 2);
        // This simplifies to getTextHeight() minus the font's bottom metric, which puts the
        // baseline about one line height below the top edge.
        int iPosY = (int) (getHeight() - (getHeight() - getTextHeight()) - pt.getFontMetrics().bottom);

        // 如果当前日期被选中
        if (bSelected && !bToday)
        {
        	// The white text is only for the green selected background; the original color is
        	// restored for the label code that follows.
        	int origColor = pt.getColor();
        	
            // 设置字体颜色为白色
            pt.setColor(Color.WHITE);
            canvas.drawText(sDate, iPosX, iPosY, pt);
            
            // 还原字体颜色
            pt.setColor(origColor);
        }
        else
        {
	       	// 绘制日期
	        canvas.drawText(sDate, iPosX, iPosY, pt);
        }
        
        // 如果为今天，则会在下面显示今天文字提示
        if(bToday){
        	float origSize = pt.getTextSize();
        	// 绘制今天文字
            pt.setTextSize(context.getResources().getDimension(R.dimen.calendar_today_size));
            pt.setColor(getResources().getColor(R.color.isToday_textColor));
            String text = "今天";
     	    float width = pt.measureText(text);
			// The label sits one line below the number. getTextHeight now measures at the smaller
			// label size.
			canvas.drawText(text, getWidth() / 2 - width / 2, iPosY + getTextHeight(), pt);
			pt.setTextSize(origSize);
        }
        
        // 如果被选中，则提示
        if(bSelected && !bToday){
        	float origSize = pt.getTextSize();
        	// 绘制入住/离店文字
            pt.setTextSize(context.getResources().getDimension(R.dimen.calendar_today_size));
            pt.setColor(getResources().getColor(R.color.white));
            String str = "";
            // The label depends on calendar_type: 100 shows the check-in text, 102 shows the
            // check-out text, and any other value draws an empty string.
            if (CalendarActivity.calendar_type == 100) {
            	str = "入住";
            }else if (CalendarActivity.calendar_type == 102) {
            	str = "离店";
            }
            float width = pt.measureText(str);
			canvas.drawText(str, getWidth() / 2 - width / 2, iPosY + getTextHeight(), pt);
			pt.setTextSize(origSize);
        }
    }

    // 文字高度
  	private int getTextHeight()
  	{
  		// Ascent is negative in Paint metrics, so negating it and adding descent gives the full
  		// line height at the current text size.
  		return (int)(-pt.ascent() + pt.descent());
  	}
  	
  	/**
     * 获得Day的背景色
     * @param bIsHoliday
     * @param bToday
     * @return
     */
    public static int getColorBkg(boolean bIsHoliday, boolean bToday)
    {
        if (bToday)
        {
        	return CalendarActivity.isToday_BgColor;
        }
        else if ((bIsHoliday))
        {
        	// Holidays and ordinary days currently get the same background color.
        	return CalendarActivity.Calendar_DayBgColor;
        }
        // 普通日期
        else
        {
        	return CalendarActivity.Calendar_DayBgColor;
        }
    }
    
    @Override
    public void setSelected(boolean bEnable)
    {
        // The view redraws only when the state actually changes.
        if (bSelected != bEnable)
        {
            bSelected = bEnable;
            this.invalidate();
        }
    }
    
	public void setItemClick(OnItemClick itemClick){
		this.itemClick = itemClick;
	}
	
	public void doItemClick(){
		if(itemClick != null){
			itemClick.OnClick(this);
		}
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean bHandled = false;

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Consuming ACTION_DOWN is what lets this view receive the later UP or CANCEL events.
            bHandled = true;
            bTouchedDown = true;
            invalidate();
            startAlphaAnimIn(this);
        }

        if (event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            bHandled = true;
            bTouchedDown = false;
            invalidate();
        }

        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            bHandled = true;
            bTouchedDown = false;
            invalidate();
            // The click fires on release without checking where the pointer ended up. A cancelled
            // gesture only clears the highlight.
            doItemClick();
        }

        return bHandled;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The superclass result is returned unchanged, and the click is fired in addition to it.
        boolean bResult = super.onKeyDown(keyCode, event);


        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
        {
          doItemClick();
        }

        return bResult;
    }
    
	public static void startAlphaAnimIn(View view)
    {
        // Fades the view from half to full opacity over ANIM_ALPHA_DURATION milliseconds as tap
        // feedback.
        AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
        anim.setDuration(ANIM_ALPHA_DURATION);
        anim.startNow();
        view.startAnimation(anim);
    }
	
	/**
	 * Callback that receives the cell that was tapped or activated by key. The listener can read
	 * the cell's date through getDate.
	 */
	public interface OnItemClick{
		public void OnClick(DateWidgetDayCell item);
	}

}
