/*
 * onCreate stores the colours, today, the calendar type, the check-in date and the preselected
 * day. It sets calMonth to the first of the preselected month, or of today's month, and draws it
 * with showMonth. The arrow buttons move calMonth by one month and redraw. showMonth rebuilds the
 * grid: a weekday header row, blank cells before the 1st, then one DateWidgetDayCell per day. A
 * tap on an active day returns result 101 with the day as yyyyMMdd and the type, then closes.
 */
package com.belbetra.cm.ui.search.mode;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbetra.cm.ui.base.BaseActivity;
import com.belbetra.nv.h.R;
import com.zxing.view.DateWidgetDayCell;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Month calendar for choosing a hotel's check-in (calendar_type 100) or check-out (102) date.
 * Only days from today up to PRE_DAY_COUNT days ahead can be chosen, and for check-out only days
 * after the check-in date (extra in_date, yyyy-MM-dd). The chosen day goes back as result 101 with
 * "selecteddate" (yyyyMMdd) and the calendar_type.
 */
public class CalendarActivity extends BaseActivity {
	public static final int PRE_DAY_COUNT = 30;
	/**
	 * These static fields are set anew in each onCreate, so they hold the values of the most
	 * recently created calendar.
	 */
	public static Calendar calToday;
	public static String inDate;
	public static int calendar_type;
	public static int isPresentMonth_FontColor;
	public static int unPresentMonth_FontColor;
	public static int isToday_BgColor;
	public static int Calendar_DayBgColor;

	/**
	 * Parses the selected_date extra and formats each cell and the result, so the incoming and
	 * outgoing days share the yyyyMMdd form.
	 */
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
	private final Calendar calMonth = Calendar.getInstance();
	private String selectedDate;
	private TextView topDate;
	private LinearLayout grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		Resources res = getResources();
		isPresentMonth_FontColor = res.getColor(R.color.isPresentMonth_FontColor);
		unPresentMonth_FontColor = res.getColor(R.color.unPresentMonth_FontColor);
		isToday_BgColor = res.getColor(R.color.white);
		Calendar_DayBgColor = res.getColor(R.color.white);
		calToday = Calendar.getInstance();
		calendar_type = getIntent().getIntExtra("calendar_type", CldModeP4.CALENDAR_TYPE_IN);
		// inDate is kept only for check-out; any other type sets it to null.
		inDate = calendar_type == CldModeP4.CALENDAR_TYPE_OUT ? getIntent().getStringExtra("in_date") : null;
		selectedDate = getIntent().getStringExtra("selected_date");
		// A missing or malformed selected_date makes parse throw, and the calendar then opens on
		// today's month.
		try {
			calMonth.setTime(dayFormat.parse(selectedDate));
		} catch (Exception e) {
			calMonth.setTime(calToday.getTime());
		}
		// Pinned to the 1st so that DAY_OF_WEEK in showMonth gives the weekday the month starts
		// on.
		calMonth.set(Calendar.DAY_OF_MONTH, 1);
		topDate = (TextView) findViewById(R.id.Top_Date);
		grid = (LinearLayout) findViewById(R.id.viewGroup);
		View.OnClickListener monthListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The previous button steps back one month and any other bound button steps
				// forward; Calendar rolls the year over at either end.
				calMonth.add(Calendar.MONTH, v.getId() == R.id.btn_pre_month ? -1 : 1);
				showMonth();
			}
		};
		findViewById(R.id.btn_pre_month).setOnClickListener(monthListener);
		findViewById(R.id.btn_next_month).setOnClickListener(monthListener);
		showMonth();
	}

	private void showMonth() {
		int year = calMonth.get(Calendar.YEAR), month = calMonth.get(Calendar.MONTH);
		topDate.setText(year + "年" + (month + 1) + "月");
		grid.removeAllViews();
		// Seven equal columns across the screen width; day cells are squares of this side.
		int side = getResources().getDisplayMetrics().widthPixels / 7;
		LinearLayout row = new LinearLayout(this);
		for (String week : new String[] { "日", "一", "二", "三", "四", "五", "六" }) {
			TextView head = new TextView(this);
			head.setLayoutParams(new LinearLayout.LayoutParams(side, LinearLayout.LayoutParams.WRAP_CONTENT));
			head.setGravity(Gravity.CENTER);
			head.setText(week);
			head.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.calendar_text_header_size));
			head.setTextColor(getResources().getColor(R.color.Calendar_WeekFontColor));
			head.setBackgroundColor(getResources().getColor(R.color.Calendar_WeekBgColor));
			row.addView(head);
		}
		grid.addView(row);
		// Number of blank cells before the 1st: 0 for Sunday up to 6 for Saturday. E.g. a month
		// starting on Wednesday has first = 3, so cells 0 to 2 are blank and cell 3 is day 1.
		int first = calMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = calMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		// cell % 7 == 0 opens a new row every seven cells; the last row is left short when the
		// month ends mid-week.
		for (int cell = 0; cell < first + days; cell++) {
			if (cell % 7 == 0) {
				row = new LinearLayout(this);
				grid.addView(row);
			}
			int day = cell - first + 1;
			if (day < 1) {
				row.addView(new View(this), new LinearLayout.LayoutParams(side, side));
				continue;
			}
			DateWidgetDayCell dayCell = new DateWidgetDayCell(this, side, side);
			boolean isToday = year == calToday.get(Calendar.YEAR) && month == calToday.get(Calendar.MONTH)
					&& day == calToday.get(Calendar.DAY_OF_MONTH);
			dayCell.setData(year, month, day, isToday, false);
			// Marks the cell whose date matches the incoming selected_date.
			dayCell.setSelected(dayFormat.format(dayCell.getDate().getTime()).equals(selectedDate));
			dayCell.setItemClick(new DateWidgetDayCell.OnItemClick() {
				@Override
				public void OnClick(DateWidgetDayCell item) {
					// Taps on inactive days are ignored; bIsActiveDay is not set anywhere in this
					// class.
					if (!item.bIsActiveDay)
						return;
					Intent data = new Intent();
					data.putExtra("calendar_type", calendar_type);
					data.putExtra("selecteddate", dayFormat.format(item.getDate().getTime()));
					// Result code 101 rather than RESULT_OK, so the caller must check for 101.
					setResult(101, data);
					finish();
				}
			});
			row.addView(dayCell);
		}
	}
}
