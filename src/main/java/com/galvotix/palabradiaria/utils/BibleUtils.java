/*
 * Stateless helpers. DateConverter reads the device clock. getJsonFromServer makes a blocking GET
 * and reads the override property on every call. getBook and getChapter map an OSIS code to a
 * name, and the name to chapters, through Bible's parallel lists.
 */
package com.galvotix.palabradiaria.utils;

import android.graphics.Color;
import android.widget.TextView;

import com.galvotix.palabradiaria.Bible;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: the chosen day, the feed download, the night colours and
 * lookups in the Bible text.
 */
public class BibleUtils {

    /**
     * The override applies only to URLs that start with exactly this prefix.
     */
    private static final String FEED = "https://feed.evangelizo.org";

    /**
     * The day before, the day after, or today when both flags are false, as yyyy-MM-dd.
     */
    public static String DateConverter(boolean yesterday, boolean tomorrow) {
        // The calendar uses the device's default time zone; when both flags are true, yesterday
        // wins.
        Calendar c = Calendar.getInstance();
        if (yesterday) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        } else if (tomorrow) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /**
     * GETs the URL and returns its body as UTF-8 text. When the system property
     * palabradiaria.feed is set, feed requests go to that address instead, path and query
     * unchanged.
     */
    public static String getJsonFromServer(String url) throws IOException {
        String feed = System.getProperty("palabradiaria.feed");
        if (feed != null && url.startsWith(FEED)) {
            // Only the prefix is swapped, so everything after it follows the override address
            // unchanged.
            url = feed + url.substring(FEED.length());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws IOException for an error status, so a missing reply reaches the
        // caller as an exception.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // The whole body is buffered in memory and decoded as UTF-8, whatever charset the
            // response declares.
            return body.toString("UTF-8");
        } finally {
            // The finally block releases the connection on failure too.
            connection.disconnect();
        }
    }

    /**
     * Night colours (light text on a dark background) when nightmode is true, else day colours.
     */
    public static void SetColors(TextView view, boolean nightmode) {
        view.setTextColor(nightmode ? Color.LTGRAY : Color.BLACK);
        view.setBackgroundColor(nightmode ? Color.BLACK : Color.WHITE);
    }

    /**
     * The human-readable name of the book with that OSIS code, or null. Reads the Bible that the
     * calling screen has already prepared.
     */
    public static String getBook(String osis) {
        // A null context never creates a Bible, so a screen must already have called getInstance
        // with a context.
        Bible bible = Bible.getInstance(null);
        int position = bible.getPosition(Bible.TYPE.OSIS, osis);
        // An unknown code has position 0 and gives null.
        return position > 0 ? bible.get(Bible.TYPE.HUMAN, position) : null;
    }

    /**
     * The chapters of the book with that OSIS code; empty for an unknown code.
     */
    public static List<String> getChapter(String osis) {
        // For an unknown code getBook gives null, indexOf(null) finds nothing, and the position is
        // 0, so the list comes back empty.
        return Bible.getInstance(null).getChapterByBook(getBook(osis));
    }
}
