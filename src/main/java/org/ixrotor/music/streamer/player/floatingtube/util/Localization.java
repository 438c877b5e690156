package org.ixrotor.music.streamer.player.floatingtube.util;

import android.content.Context;

import java.util.Locale;

import org.ixrotor.music.streamer.player.floatingtube.utility.Util;

/**
 * Text for durations and view counts.
 */
public class Localization {

    /**
     * Seconds as "M:SS", or "H:MM:SS" from one hour on: 245 gives "4:05", 3723 gives "1:02:03".
     * A negative value gives "0:00".
     */
    public static String getDurationString(long duration) {
        if (duration < 0) duration = 0;
        long hours = duration / 3600;
        long minutes = (duration % 3600) / 60;
        long seconds = duration % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * The short count (Util.withSuffix) followed by "views": 999 gives "999 views", 1,234,567
     * gives "1 M views", 1 gives "1 view".
     */
    public static String shortViewCount(Context context, long viewCount) {
        return Util.withSuffix(viewCount) + (viewCount == 1 ? " view" : " views");
    }
}
