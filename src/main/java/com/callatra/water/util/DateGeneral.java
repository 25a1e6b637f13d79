/*
 * Every call builds a new SimpleDateFormat with the default locale, so month names in the output
 * follow the device language and no formatter is shared between threads.
 */
package com.callatra.water.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats now in the given pattern, and turns dates in that pattern into "dd MMM yyyy HH:mm".
 */
public class DateGeneral {
    private String pattern;

    public DateGeneral(String pattern) {
        this.pattern = pattern;
    }

    public String generateDate() {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Returns the text unchanged when it does not parse.
     */
    public String parseDate(String date) {
        try {
            Date parsed = new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
            return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault()).format(parsed);
        } catch (Exception e) {
            // A null date throws inside parse and is also returned unchanged here, as null.
            return date;
        }
    }
}
