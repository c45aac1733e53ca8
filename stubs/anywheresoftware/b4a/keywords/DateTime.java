// Stand-in for the B4A runtime's DateTime keyword: ticks are milliseconds since 1970 UTC, read in the
// time zone that SetTimeZone sets (the device's zone until then), dates written in DateFormat.
package anywheresoftware.b4a.keywords;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DateTime {
	private static TimeZone timeZone = TimeZone.getDefault();
	private static String dateFormat = "MM/dd/yyyy";

	public long getNow() {
		return System.currentTimeMillis();
	}

	public void setDateFormat(String format) {
		dateFormat = format;
	}

	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(timeZone);
		return f;
	}

	public long DateParse(String date) throws ParseException {
		return format(dateFormat).parse(date).getTime();
	}

	public String Date(long ticks) {
		return format(dateFormat).format(ticks);
	}

	/** The time of day on today's date. */
	public long TimeParse(String time) throws ParseException {
		// The time is read as HH:mm:ss only here; B4A's TimeParse uses the TimeFormat that the
		// program can set.
		return format("yyyy-MM-dd HH:mm:ss").parse(format("yyyy-MM-dd ").format(getNow()) + time).getTime();
	}

	private static Calendar calendar(long ticks) {
		Calendar c = Calendar.getInstance(timeZone);
		c.setTimeInMillis(ticks);
		return c;
	}

	public int GetYear(long ticks) {
		return calendar(ticks).get(Calendar.YEAR);
	}

	public int GetMonth(long ticks) {
		return calendar(ticks).get(Calendar.MONTH) + 1;
	}

	public int GetDayOfMonth(long ticks) {
		return calendar(ticks).get(Calendar.DAY_OF_MONTH);
	}

	/** 1 = Sunday. */
	public int GetDayOfWeek(long ticks) {
		return calendar(ticks).get(Calendar.DAY_OF_WEEK);
	}

	public long Add(long ticks, int years, int months, int days) {
		Calendar c = calendar(ticks);
		c.add(Calendar.YEAR, years);
		c.add(Calendar.MONTH, months);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis();
	}

	/** A fixed offset of hours from UTC. */
	public void SetTimeZone(double hours) {
		timeZone = new SimpleTimeZone((int) Math.round(hours * 3600000), "UTC" + hours);
	}

	public double getTimeZoneOffset() {
		return timeZone.getOffset(getNow()) / 3600000.0;
	}
}
