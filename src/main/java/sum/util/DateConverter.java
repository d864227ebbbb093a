/*
 * Wraps one SimpleDateFormat for a fixed pattern, with both methods synchronized because
 * SimpleDateFormat keeps mutable state and must not serve two threads at once.
 */
package sum.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConverter {
	private DateFormat format;

	public DateConverter(String dateFormat) {
		format = new SimpleDateFormat(dateFormat);
	}

	public synchronized Date parse(String dateStr) throws ParseException {
		return format.parse(dateStr);
	}

	public synchronized String format(Date date) {
		return format.format(date);
	}
}
