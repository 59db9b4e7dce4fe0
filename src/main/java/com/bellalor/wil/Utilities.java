package com.bellalor.wil;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.bellalor.volume.constants.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers shared by the screens, the notification objects and the caches.
 */
public class Utilities {

	private static final int[] DROP_ANIMATIONS = { R.anim.slide_out_down_0, R.anim.slide_out_down_1,
			R.anim.slide_out_down_2, R.anim.slide_out_down_3, R.anim.slide_out_down_4 };
	private static final Random RANDOM = new Random();
	private static final double MILES_PER_KM = 0.621371;

	/**
	 * Java serialization of a Serializable object.
	 */
	public static byte[] objectToByteArray(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return bytes.toByteArray();
	}

	public static Object byteArrayToObject(byte[] bytes) throws IOException, ClassNotFoundException {
		// Null bytes (a missing extra) give null rather than an exception.
		if (bytes == null) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	public static int convertPixelsToDp(Context context, int px) {
		return (int) (px / context.getResources().getDisplayMetrics().density);
	}

	/**
	 * One of the five slide_out_down exit animations, picked at random.
	 */
	public static int getRandomDropAnimation() {
		return DROP_ANIMATIONS[RANDOM.nextInt(DROP_ANIMATIONS.length)];
	}

	public static Intent getShareIntent(Context context, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}

	/**
	 * The timestamp is in epoch seconds, as the server sends it. The plural strings take the count
	 * as their one argument; the singular ones and str_dt_now take none.
	 */
	public static String getTimePassedSinceTimestamp(Context context, long timestamp) {
		Resources res = context.getResources();
		long seconds = System.currentTimeMillis() / 1000 - timestamp;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		long days = hours / 24;
		long weeks = days / 7;

		if (seconds < 1) {
			return res.getString(R.string.str_dt_now);
		} else if (minutes < 1) {
			return String.format(res.getString(R.string.str_dt_seconds_ago), seconds);
		} else if (hours < 1) {
			return minutes == 1 ? res.getString(R.string.str_dt_minute_ago) : String.format(res.getString(R.string.str_dt_minutes_ago), minutes);
		} else if (days < 1) {
			return hours == 1 ? res.getString(R.string.str_dt_hour_ago) : String.format(res.getString(R.string.str_dt_hours_ago), hours);
		} else if (weeks < 1) {
			return days == 1 ? res.getString(R.string.str_dt_day_ago) : String.format(res.getString(R.string.str_dt_days_ago), days);
		}
		return weeks == 1 ? res.getString(R.string.str_dt_week_ago) : String.format(res.getString(R.string.str_dt_weeks_ago), weeks);
	}

	/**
	 * The distance comes from the server in kilometres; locales that use miles (US, Liberia,
	 * Myanmar) get it converted. The format strings take the number, one decimal, as text. Text
	 * that is not a number is shown as it is.
	 */
	public static String determineDistanceAway(Context context, String distance) {
		double km;
		try {
			km = Double.parseDouble(distance.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return distance;
		}
		String country = Locale.getDefault().getCountry();
		if (country.equals("US") || country.equals("LR") || country.equals("MM")) {
			return String.format(context.getResources().getString(R.string.str_fmt_event_distance_imperial), String.format("%.1f", km * MILES_PER_KM));
		}
		return String.format(context.getResources().getString(R.string.str_fmt_event_distance_metric), String.format("%.1f", km));
	}

	public static File getDiskCacheDir(Context context) {
		return new File(context.getCacheDir(), "images");
	}

	/**
	 * Reads the stream to its end; the caller closes it.
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[Constants.IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		return bytes.toByteArray();
	}
}
