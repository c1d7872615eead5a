/*
 * Custom view that draws one month as a seven-column grid: the first row holds weekday names and
 * days fill the following rows starting at the column of the 1st. setMonth is the one place that
 * recomputes year, month, first weekday and day count, so drawing and touch hit-testing share one
 * layout. A tap on a day cell updates the selected day, redraws and notifies the DateClick
 * listener; marked days come from a caller-supplied list of day numbers.
 */
package com.dalnetix.egeanoutpatient.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

/**
 * 月历控件：画出一个月的日期（首行为星期），标记有记录的日子，可切换月份、回到今天，点击日期回调
 *
 */
public class MonthDateView extends View {
	private static final String[] WEEKS = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 7;// 星期一行 + 最多六周
	private static final int COLOR_TEXT = 0xFF333333;
	private static final int COLOR_WEEK = 0xFF999999;
	private static final int COLOR_SELECT = 0xFF61B663;
	private static final int COLOR_MARK = 0xFFFF8C00;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int selYear, selMonth, selDay;// 当前显示的年、月（0起）、选中日
	private int firstWeek;// 本月1号是星期几（0为星期日）
	private int monthDays;// 本月天数
	private TextView tv_date;
	private List<Integer> daysHasThingList;
	private DateClick dateClick;

	/**
	 * 日期点击回调
	 */
	public interface DateClick {
		void onClickOnDate();
	}

	public MonthDateView(Context context) {
		this(context, null);
	}

	public MonthDateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MonthDateView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint.setTextAlign(Paint.Align.CENTER);
		setTodayToView();
	}

	/**
	 * 显示年月的TextView
	 */
	public void setTextView(TextView textView) {
		tv_date = textView;
		showDate();
	}

	/**
	 * 有记录的日子（本月的几号），画出标记
	 */
	public void setDaysHasThingList(List<Integer> list) {
		daysHasThingList = list;
		invalidate();
	}

	public void setDateClick(DateClick dateClick) {
		this.dateClick = dateClick;
	}

	/**
	 * 上一个月
	 */
	public void onLeftClick() {
		setMonth(selYear, selMonth - 1, selDay);
	}

	/**
	 * 下一个月
	 */
	public void onRightClick() {
		setMonth(selYear, selMonth + 1, selDay);
	}

	/**
	 * 回到今天
	 */
	public void setTodayToView() {
		Calendar c = Calendar.getInstance();
		setMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 切换到某年某月（月份可越界，自动进位），选中日不超过本月天数
	 */
	private void setMonth(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear then set lets Calendar normalize the month: month -1 of 2024 becomes December
		// 2023, month 12 becomes January of the next year.
		c.set(year, month, 1);
		selYear = c.get(Calendar.YEAR);
		selMonth = c.get(Calendar.MONTH);
		// Shifts DAY_OF_WEEK so Sunday is 0, matching WEEKS; a month starting on Wednesday (value
		// 4) gives 3.
		firstWeek = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		monthDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Day 31 carried into a 30-day month becomes 30.
		selDay = Math.min(day, monthDays);
		showDate();
		invalidate();
	}

	private void showDate() {
		if (tv_date != null) {
			tv_date.setText(selYear + "年" + (selMonth + 1) + "月");
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Preferred size is 40dp per cell, seven by seven, and resolveSize lets an exact or
		// at-most spec from the parent override it.
		int rowHeight = (int) (40 * getResources().getDisplayMetrics().density);
		int width = resolveSize(rowHeight * WEEKS.length, widthMeasureSpec);
		int height = resolveSize(rowHeight * ROWS, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / (float) WEEKS.length;
		float cellH = getHeight() / (float) ROWS;
		float radius = Math.min(cellW, cellH) * 0.4f;
		paint.setTextSize(cellH * 0.4f);
		// drawText positions by baseline, so this offset centres text on the given y.
		float textOffset = -(paint.ascent() + paint.descent()) / 2;
		paint.setColor(COLOR_WEEK);
		for (int i = 0; i < WEEKS.length; i++) {
			canvas.drawText(WEEKS[i], cellW * (i + 0.5f), cellH / 2 + textOffset, paint);
		}
		Calendar today = Calendar.getInstance();
		boolean thisMonth = today.get(Calendar.YEAR) == selYear
				&& today.get(Calendar.MONTH) == selMonth;
		for (int day = 1; day <= monthDays; day++) {
			// With firstWeek 3, day 1 is index 3 (row 0, column 3) and day 5 is index 7, wrapping
			// to column 0; the 1.5 row offset skips the weekday row and centres in the cell.
			int index = firstWeek + day - 1;
			float cx = cellW * (index % 7 + 0.5f);
			float cy = cellH * (index / 7 + 1.5f);
			boolean selected = day == selDay;
			if (selected) {
				paint.setColor(COLOR_SELECT);
				canvas.drawCircle(cx, cy, radius, paint);
				paint.setColor(0xFFFFFFFF);
			} else if (thisMonth && day == today.get(Calendar.DAY_OF_MONTH)) {
				paint.setColor(COLOR_SELECT);
			} else {
				paint.setColor(COLOR_TEXT);
			}
			canvas.drawText(String.valueOf(day), cx, cy + textOffset, paint);
			if (daysHasThingList != null && daysHasThingList.contains(day)) {
				paint.setColor(selected ? 0xFFFFFFFF : COLOR_MARK);
				canvas.drawCircle(cx, cy + radius * 0.7f, radius * 0.12f, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Consuming ACTION_DOWN is needed for the view to receive the matching ACTION_UP.
			return true;
		case MotionEvent.ACTION_UP:
			int col = (int) (event.getX() * WEEKS.length / getWidth());
			int row = (int) (event.getY() * ROWS / getHeight());
			// Inverse of the drawing index: screen row 2, column 0 with firstWeek 3 gives
			// (2-1)*7+0-3+1 = 5; cells before the 1st or past monthDays fall outside the range and
			// are ignored.
			int day = (row - 1) * 7 + col - firstWeek + 1;
			if (row >= 1 && col < WEEKS.length && day >= 1 && day <= monthDays) {
				selDay = day;
				invalidate();
				performClick();
				if (dateClick != null) {
					dateClick.onClickOnDate();
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
