package io.veltetia.Util;

import android.content.Context;
import android.os.Build;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getCurrTime(){
        /**
         * get current time
         */
        Date currentTime = Calendar.getInstance().getTime();
        // No locale is given, so the AM/PM text follows the default locale; hh is the 12-hour
        // clock.
        return new SimpleDateFormat("hh:mm a").format(currentTime);
    }

    public static String getCurrDate(){
        /**
         * get current date
         */
        Date currentdate = Calendar.getInstance().getTime();
        return new SimpleDateFormat("yyyy/MM/dd").format(currentdate);
    }

    public static String getCurrTimeZone(){
        /**
         * get current date & time
         */
        Date currentDate = Calendar.getInstance().getTime();
        return new SimpleDateFormat("yyyy/MM/dd_hh:mm a").format(currentDate);
    }

    public static String getCurrentAsStampString(){
        /**
         * get current time in milliseconds, cut to its first 11 digits
         */
        Timestamp stamp = new Timestamp(System.currentTimeMillis());
        // A 13-digit millisecond value loses its last two digits, giving tenths of a second:
        // 1234567890123 becomes "12345678901".
        return String.valueOf(stamp.getTime()).substring(0, 11);
    }

    public static long getCurrentAsStamp(){
        /**
         * get current time in milliseconds, cut to its first 11 digits
         */
        Timestamp stamp = new Timestamp(System.currentTimeMillis());
        // Same cut as above, returned as a number of tenths of a second.
        return Long.parseLong(String.valueOf(stamp.getTime()).substring(0, 11));
    }

    /** Returns the consumer friendly device locale. */
    public static Locale getLocale(Context context) {
        // From N the configuration holds a locale list, and its first entry is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }
}
