/*
 * Maps weather condition codes, given as three-digit strings, to drawable resource ids in two
 * sizes. It also offers a weekday-name helper for date strings and a check for whether the UI
 * language is Chinese. The constructor captures the hour of day once. getImageBigPicture reads
 * that stored hour to pick ls_y or ls_z art for a few codes, so an instance kept across the hour
 * boundaries keeps returning the variant chosen at construction. Codes not listed fall back to a
 * 999 image in either size.
 */
package com.first.screen.weather;

import android.content.Context;
import android.util.Log;

import com.solo.cm.go.screen.lock.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WorkClass {

    /**
     * Read only by isZh.
     */
    private Context context;
    private Calendar calendar;
    /**
     * Hour of day, 0 to 23, taken once at construction and never refreshed.
     */
    private int hour;

    public WorkClass(final Context context) {
        super();
        this.context = context;
        // Calendar.getInstance uses the default time zone, so hour is local time.
        calendar = Calendar.getInstance();
        hour = calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Returns the small ls_x image for a code. The String switch compares with equals, so a code
     * with surrounding spaces or an unlisted value such as "505" reaches the fallback. A null code
     * throws NullPointerException when the switch runs.
     */
    public int getImagePicture(String code) {

        switch (code) {
            case "100":
                return R.drawable.ls_x100;
            case "101":
                return R.drawable.ls_x101;
            case "102":
                return R.drawable.ls_x102;
            case "103":
                return R.drawable.ls_x103;
            case "104":
                return R.drawable.ls_x104;
            case "200":
                return R.drawable.ls_x200;
            case "201":
                return R.drawable.ls_x201;
            case "202":
                return R.drawable.ls_x202;
            case "203":
                return R.drawable.ls_x203;
            case "204":
                return R.drawable.ls_x204;
            case "205":
                return R.drawable.ls_x205;
            case "206":
                return R.drawable.ls_x206;
            case "207":
                return R.drawable.ls_x207;
            case "208":
                return R.drawable.ls_x208;
            case "209":
                return R.drawable.ls_x209;
            case "210":
                return R.drawable.ls_x210;
            case "211":
                return R.drawable.ls_x211;
            case "212":
                return R.drawable.ls_x212;
            case "213":
                return R.drawable.ls_x213;
            case "300":
                return R.drawable.ls_x300;
            case "301":
                return R.drawable.ls_x301;
            case "302":
                return R.drawable.ls_x302;
            case "303":
                return R.drawable.ls_x303;
            case "304":
                return R.drawable.ls_x304;
            case "305":
                return R.drawable.ls_x305;
            case "306":
                return R.drawable.ls_x306;
            case "307":
                return R.drawable.ls_x307;
            case "308":
                return R.drawable.ls_x308;
            case "309":
                return R.drawable.ls_x309;
            case "310":
                return R.drawable.ls_x310;
            case "311":
                return R.drawable.ls_x311;
            case "312":
                return R.drawable.ls_x312;
            case "313":
                return R.drawable.ls_x313;
            case "400":
                return R.drawable.ls_x400;
            case "401":
                return R.drawable.ls_x401;
            case "402":
                return R.drawable.ls_x402;
            case "403":
                return R.drawable.ls_x403;
            case "404":
                return R.drawable.ls_x404;
            case "405":
                return R.drawable.ls_x405;
            case "406":
                return R.drawable.ls_x406;
            case "407":
                return R.drawable.ls_x407;
            case "500":
                return R.drawable.ls_x500;
            case "501":
                return R.drawable.ls_x501;
            case "502":
                return R.drawable.ls_x502;
            case "503":
                return R.drawable.ls_x503;
            case "504":
                return R.drawable.ls_x504;
            case "506":
                return R.drawable.ls_x504;
            case "507":
                return R.drawable.ls_x507;
            case "508":
                return R.drawable.ls_x508;
            case "900":
                return R.drawable.ls_x900;
            case "901":
                return R.drawable.ls_x901;
        }
        // Fallback for every code not matched above.
        return R.drawable.ls_x999;
    }

    /**
     * Returns the large image for a code. For 100, 103, 300, 301, 406 and 407 it returns ls_y when
     * hour is 7 through 17 and ls_z otherwise, because both bounds are strict; every other listed
     * code has a single image.
     */
    public int getImageBigPicture(String code) {

        switch (code) {
            case "100":
                // Worked case: hour 6 fails 6 > 6 and gives ls_z100, hour 7 gives ls_y100, hour 17
                // gives ls_y100, and hour 18 fails 18 < 18 and gives ls_z100.
                return hour > 6 && hour < 18 ? R.drawable.ls_y100 : R.drawable.ls_z100;
            case "101":
                return R.drawable.ls_y101;
            case "102":
                return R.drawable.ls_y102;
            case "103":
                return hour > 6 && hour < 18 ? R.drawable.ls_y103 : R.drawable.ls_z103;
            case "104":
                return R.drawable.ls_y104;
            case "200":
                return R.drawable.ls_y200;
            case "201":
                return R.drawable.ls_y201;
            case "202":
                return R.drawable.ls_y202;
            case "203":
                return R.drawable.ls_y203;
            case "204":
                return R.drawable.ls_y204;
            case "205":
                return R.drawable.ls_y205;
            case "206":
                return R.drawable.ls_y206;
            case "207":
                return R.drawable.ls_y207;
            case "208":
                return R.drawable.ls_y208;
            case "209":
                return R.drawable.ls_y209;
            case "210":
                return R.drawable.ls_y210;
            case "211":
                return R.drawable.ls_y211;
            case "212":
                return R.drawable.ls_y212;
            case "213":
                return R.drawable.ls_y213;
            case "300":
                return hour > 6 && hour < 18 ? R.drawable.ls_y300 : R.drawable.ls_z300;
            case "301":
                return hour > 6 && hour < 18 ? R.drawable.ls_y301 : R.drawable.ls_z301;
            case "302":
                return R.drawable.ls_y302;
            case "303":
                return R.drawable.ls_y303;
            case "304":
                return R.drawable.ls_y304;
            case "305":
                return R.drawable.ls_y305;
            case "306":
                return R.drawable.ls_y306;
            case "307":
                return R.drawable.ls_y307;
            case "308":
                return R.drawable.ls_y308;
            case "309":
                return R.drawable.ls_y309;
            case "310":
                return R.drawable.ls_y310;
            case "311":
                return R.drawable.ls_y311;
            case "312":
                return R.drawable.ls_y312;
            case "313":
                return R.drawable.ls_y313;
            case "400":
                return R.drawable.ls_y400;
            case "401":
                return R.drawable.ls_y401;
            case "402":
                return R.drawable.ls_y402;
            case "403":
                return R.drawable.ls_y403;
            case "404":
                return R.drawable.ls_y404;
            case "405":
                return R.drawable.ls_y405;
            case "406":
                return hour > 6 && hour < 18 ? R.drawable.ls_y406 : R.drawable.ls_z406;
            case "407":
                return hour > 6 && hour < 18 ? R.drawable.ls_y407 : R.drawable.ls_z407;
            case "500":
                return R.drawable.ls_y500;
            case "501":
                return R.drawable.ls_y501;
            case "502":
                return R.drawable.ls_y502;
            case "503":
                return R.drawable.ls_y503;
            case "504":
                return R.drawable.ls_y504;
            case "506":
                return R.drawable.ls_y504;
            case "507":
                return R.drawable.ls_y507;
            case "508":
                return R.drawable.ls_y508;
            case "900":
                return R.drawable.ls_y900;
            case "901":
                return R.drawable.ls_y901;
        }
        // The fallback has no ls_z variant, so the hour does not affect it.
        return R.drawable.ls_y999;
    }

    /**
     * Parses a "yyyy-MM-dd" string and formats it with pattern "E", the short day-of-week name in
     * the default locale. For example, a date that falls on a Wednesday gives "Wed" under an
     * English locale.
     */
    public static String getWeeks(String time) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdw = new SimpleDateFormat("E");
        Date d = null;
        try {
            // Parsing is lenient by default, so a month of 13 rolls into the next year instead of
            // failing. On an exception the error is only printed and d stays null, so the format
            // calls below then throw.
            d = sd.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same formatted value is produced twice: once for the log and once for the return.
        Log.i("MainActivity", sdw.format(d));
        return sdw.format(d);
    }

    /**
     * Checks the language code of the current configuration locale. For example, "zh" gives true
     * and "en" gives false.
     */
    public boolean isZh() {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

}
