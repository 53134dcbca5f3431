/*
 * Shows a wheel dialog, anchored to the bottom of the screen, for picking a date and optionally an
 * hour and minute within a start and end bound. The constructor stores three calendars: start,
 * initial and end. It uses the current time for any of them that is null. onCreate builds the five
 * wheels and sets each one to the initial calendar. After each scroll, the shared listener
 * rebuilds the day wheel for the chosen year and month. If the choice falls outside the bounds, it
 * moves month, day, hour and minute to the bound that was crossed. Confirming turns the wheel
 * positions into a Calendar and hands it to the registered GetDateTimeListener.
 */
package com.lantebex.weitown.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.byl.datepicker.wheelview.GetDateTimeListener;
import com.byl.datepicker.wheelview.NumericWheelAdapter;
import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.lantebex.zhb.activity.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog extends Dialog implements View.OnClickListener {
	private GetDateTimeListener getDateTimeListener;

	private Button btnCancel, btnEnsure;
	private WheelView year, month, day,hour,min;
	/**
	 * The start and end calendars limit the range, and start's year is the year wheel's first
	 * item. showCalendar only gives the first wheel positions. All three are the caller's objects,
	 * and when time is hidden onCreate zeroes their hour, minute and second in place.
	 */
	private Calendar startCalendar,showCalendar,endCalendar;
	/**
	 * When false, the hour and minute wheels are hidden and the range checks compare dates at
	 * midnight.
	 */
	boolean isshowtime = false;
	Context context;
	/**
	 * If both bounds are null, the year wheel holds only the current year, because start and end
	 * then share that year.
	 */
	public DateTimePickerDialog(Context context, boolean isshowtime,
			Calendar sCalendar, Calendar sDefaultCalendar, Calendar eCalendar) {
		super(context, R.style.selectorDialog);
		this.context = context;
		this.isshowtime = isshowtime;
		if (sCalendar != null) {
			this.startCalendar = sCalendar;
		} else
			this.startCalendar = Calendar.getInstance();
		
		if(sDefaultCalendar != null) {
			this.showCalendar = sDefaultCalendar;
		}else{
			this.showCalendar = Calendar.getInstance();
		}
		if(eCalendar != null) {
			this.endCalendar = eCalendar;
		}
		else{
			this.endCalendar = Calendar.getInstance();
		}
		
	}

	public GetDateTimeListener getGetDateTimeListener() {
		return getDateTimeListener;
	}

	/**
	 * Set this before the confirm button is pressed: without a listener, confirm neither reports a
	 * value nor closes the dialog.
	 */
	public void setGetDateTimeListener(GetDateTimeListener getDateTimeListener) {
		this.getDateTimeListener = getDateTimeListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_date_picker);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		btnEnsure = (Button) findViewById(R.id.btnEnsure);
		btnEnsure.setOnClickListener(this);

		year = (WheelView) findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(context,
				startCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.YEAR));
		numericWheelAdapter1.setLabel("年");
		year.setViewAdapter(numericWheelAdapter1);
		year.setCyclic(false); // 设置是否循环滚动
		year.addScrollingListener(scrollListener);

		month = (WheelView) findViewById(R.id.month);
		// Month wheel item i matches Calendar month i (0-11) but is shown as i+1, because the
		// adapter runs from 1 to 12.
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(context,1, 12, "%02d");
		numericWheelAdapter2.setLabel("月");
		month.setViewAdapter(numericWheelAdapter2);
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);

		day = (WheelView) findViewById(R.id.day);
		// The day wheel's length comes from the initial year and month, so an initial date in
		// February 2024 gives 29 items.
		initDay(showCalendar.get(Calendar.YEAR), showCalendar.get(Calendar.MONTH)+1);
		day.setCyclic(true);
		day.addScrollingListener(scrollListener);
		
		hour = (WheelView) findViewById(R.id.hour);
		NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(context,
				0, 23, "%02d");
		numericWheelAdapter3.setLabel("时");
		hour.setViewAdapter(numericWheelAdapter3);
		hour.setCyclic(true);
		hour.addScrollingListener(scrollListener);

		min = (WheelView) findViewById(R.id.min);
		NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(context,
				0, 59, "%02d");
		numericWheelAdapter4.setLabel("分");

		min.setViewAdapter(numericWheelAdapter4);
		min.setCyclic(true);
		min.addScrollingListener(scrollListener);
		
		if(isshowtime) {
			hour.setVisibility(View.VISIBLE);
			min.setVisibility(View.VISIBLE);
		}else
		{
			hour.setVisibility(View.GONE);
			min.setVisibility(View.GONE);
			// This runs before the wheels are positioned below, so the hidden hour and minute
			// wheels start at item 0 and a confirmed date-only result comes out at 00:00.
			startCalendar.set(Calendar.HOUR_OF_DAY, 0);
			startCalendar.set(Calendar.SECOND, 0);
			startCalendar.set(Calendar.MINUTE, 0);
			
			showCalendar.set(Calendar.HOUR_OF_DAY, 0);
			showCalendar.set(Calendar.SECOND, 0);
			showCalendar.set(Calendar.MINUTE, 0);
			endCalendar.set(Calendar.HOUR_OF_DAY, 0);
			endCalendar.set(Calendar.SECOND, 0);
			endCalendar.set(Calendar.MINUTE, 0);
		}
		year.setVisibleItems(7);
		month.setVisibleItems(7);
		day.setVisibleItems(7);
		hour.setVisibleItems(7);
		min.setVisibleItems(7);
		
		// The year item is an offset from the start year; for example, start 2020 and initial 2023
		// give item 3.
		year.setCurrentItem(showCalendar.get(Calendar.YEAR)-startCalendar.get(Calendar.YEAR));
		month.setCurrentItem(showCalendar.get(Calendar.MONTH));
		// Days are 1-based and items 0-based, so day 15 is item 14.
		day.setCurrentItem(showCalendar.get(Calendar.DATE) - 1);

		hour.setCurrentItem(showCalendar.get(Calendar.HOUR_OF_DAY));
		min.setCurrentItem(showCalendar.get(Calendar.MINUTE));
		Window window = this.getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);// 透明背景
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_anim_style);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Stretches the dialog to the full screen width, read in pixels from the display metrics.
		int width = getWidthPixels(context);
		lp.width = width;
		window.setAttributes(lp);
	}

	/**
	 * Returns the length of a 1-based month using the Gregorian leap rule: 2000 and 2024 give a
	 * 29-day February, while 1900 gives 28. Any value outside 1-12 falls to the default of 30.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	/**
	 * Swaps in a new 1..endday adapter and pulls an out-of-range day back to the last day. For
	 * example, with day 31 (item 30) selected, moving to April sets item 29, which is day 30.
	 */
	private void initDay(int year, int month) {
		int endday = getDay(year, month);
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context,
				1, endday, "%02d");
		numericWheelAdapter.setLabel("日");
		day.setViewAdapter(numericWheelAdapter);
		if (day.getCurrentItem() + 1 > endday)
			day.setCurrentItem(endday - 1);
	}

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// 当年份或者月份改变时，判断此月有多少天,并重新设置
			int n_year = year.getCurrentItem() + startCalendar.get(Calendar.YEAR);
			int n_month = month.getCurrentItem(); // 因为calendar获取月的方式与一般不同，它的月份是0-11；
			// The month item is 0-based, so one is added to match getDay's 1-based switch.
			initDay(n_year, n_month+1);
			
			int n_day = day.getCurrentItem() + 1;
			int n_hour = hour.getCurrentItem();
			int n_min = min.getCurrentItem();
			Calendar tempCalendar = Calendar.getInstance();
			// Calendar.set with these five fields keeps the seconds and milliseconds of the
			// current moment.
			tempCalendar.set(n_year, n_month, n_day, n_hour, n_min);
			
			// 判断所选时间是否在最大时间和最小时间之间
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			// With time hidden, the hour, minute and second of both calendars are zeroed, so the
			// range check turns on the date.
			if(isshowtime == false){
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MINUTE, 0);
			
				tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
				tempCalendar.set(Calendar.SECOND, 0);
				tempCalendar.set(Calendar.MINUTE, 0);
			}
			// Calendar.compareTo returns -1, 0 or 1, so these tests catch a choice before the
			// start or after the end. A choice inside the range returns without moving any wheel.
			if (startCalendar.compareTo(tempCalendar) == 1) {
				// 开始时间大于当前比较时间
				calendar.setTime(startCalendar.getTime());
			} else if (endCalendar.compareTo(tempCalendar) == -1) {
				// 当前比较时间大于结束时间
				calendar.setTime(endCalendar.getTime());
			}else
			{
				return;
			}
			
			month.setCurrentItem(calendar.get(Calendar.MONTH));
			// The day wheel is rebuilt for the bound's month before the day is set, so the bound's
			// day is inside the adapter's range.
			initDay(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1);
			day.setCurrentItem(calendar.get(Calendar.DATE)-1);

			hour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
			min.setCurrentItem(calendar.get(Calendar.MINUTE));
		}
	};

	private int getWidthPixels(Context context) {
		Resources resources = context.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		int width = dm.widthPixels;
		return width;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:
			cancel();
			break;
		case R.id.btnEnsure:
			if (getDateTimeListener != null) {
				// The result is built the same way as in the scroll listener: year offset plus
				// start year, 0-based month, and day item plus one.
				int n_year = year.getCurrentItem()+ startCalendar.get(Calendar.YEAR);
				int n_month = month.getCurrentItem();
				int n_day = day.getCurrentItem() + 1;
				int n_hour = hour.getCurrentItem();
				int n_min = min.getCurrentItem();
				Calendar resultCalendar = Calendar.getInstance();
				resultCalendar.set(n_year, n_month, n_day, n_hour, n_min);
				getDateTimeListener.getDateTime(resultCalendar);
				// The dialog closes only after the listener has received the result.
				cancel();
			}
			break;
		}
	}

}
