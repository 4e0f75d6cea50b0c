/*
 * Turns a Unix timestamp in seconds into a day label: the localized "today" or "tomorrow" string
 * resource, or else the full weekday name. getDayLabel converts to milliseconds and tests today
 * first, then tomorrow, then falls back to the weekday.
 */
package unnamed;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import nortetec.galleryvault.R;

public class DateLabelFormatter {
	private final Context context;

	public DateLabelFormatter(Context context) {
		this.context = context;
	}

	private boolean isToday(long timestamp) {
		// The pattern is year followed by day of year, so two instants give equal strings only on
		// the same calendar day in the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyyD");
		String today = format.format(new Date());
		String date = format.format(new Date(timestamp));
		return today.equals(date);
	}

	private String dayName(long timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("EEEE");
		return format.format(new Date(timestamp));
	}

	private boolean isTomorrow(long timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyD");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);
		return format.format(tomorrow.getTime()).equals(format.format(new Date(timestamp)));
	}

	public String getDayLabel(long timeStamp) {
		// The input is in seconds, so 86400 becomes 86,400,000 ms.
		final long millis = timeStamp * 1000;
		if (isToday(millis)) {
			return context.getResources().getString(R.string.today);
		} else if (isTomorrow(millis)) {
			return context.getResources().getString(R.string.tomorrow);
		} else {
			return dayName(millis);
		}
	}
}
