// Replacement of the date-picker library's result callback, written from the app's calls.
package com.byl.datepicker.wheelview;

import java.util.Calendar;

public interface GetDateTimeListener {
	/** The date and time the user confirmed. */
	void getDateTime(Calendar calendar);
}
