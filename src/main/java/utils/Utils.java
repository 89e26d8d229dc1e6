package utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utils {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	@SuppressWarnings("deprecation")
	public static void setBG(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			view.setBackground(drawable);
		else
			view.setBackgroundDrawable(drawable);
	}

	/**
	 * Reads a "yyyy-MM-dd HH:mm:ss" UTC stamp and returns how long ago it was, e.g. "5 minutes
	 * ago". A stamp that does not parse is returned as it is.
	 */
	public static String timePassed(String timeStamp) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String s = timeStamp;
		try {
			Date date = sdf.parse(timeStamp);
			s = DateUtils.getRelativeTimeSpanString(date.getTime(),
					System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS)
					.toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * The current time in UTC as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String GetUTCdatetimeAsString() {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date());
	}

	/**
	 * The current time in UTC as "yyyy-MM-dd HH:mm:ss", the stamp form the notice list reads.
	 */
	public static String GetUTCdatetimeAsDate() {
		return GetUTCdatetimeAsString();
	}
}
