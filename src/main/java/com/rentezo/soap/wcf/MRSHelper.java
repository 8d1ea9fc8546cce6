/*
 * Turns the service's date text into a Date and supplies the format used for that.
 */
package com.rentezo.soap.wcf;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as element text, in the xsd dateTime form without time zone (local time). Reading stops
 * after the seconds, so fractions and a zone are ignored.
 */
public class MRSHelper {

    public static Date ConvertFromWebService(String strDate) throws IOException {
        try {
            // A ParseException is rethrown as an IOException, so callers handle a bad date like a
            // failed read.
            return getDateFormat().parse(strDate);
        } catch (ParseException e) {
            throw new IOException(e);
        }
    }

    public static DateFormat getDateFormat() {
        // A new instance is made on every call, so no SimpleDateFormat is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    }
}
