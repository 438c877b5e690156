package org.ixrotor.music.streamer.player.floatingtube.util;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.VideoStream;

/**
 * Picks and orders the streams of a StreamInfo for the player.
 */
public final class ListHelper {
    /**
     * SharedPreferences key of the popup's default resolution, "360p" when unset.
     */
    public static final String DEFAULT_POPUP_RESOLUTION_KEY = "default_popup_resolution";
    private static final String DEFAULT_POPUP_RESOLUTION = "360p";

    private ListHelper() {
    }

    /**
     * Joins the muxed and the video-only streams into one list ordered by resolution, the highest
     * first unless ascendingOrder. A video-only stream is left out when a muxed stream has the same
     * resolution. Either list may be null.
     */
    public static List<VideoStream> getSortedStreamVideosList(Context context, List<VideoStream> videoStreams,
                                                              List<VideoStream> videoOnlyStreams, final boolean ascendingOrder) {
        List<VideoStream> result = new ArrayList<>();
        Set<String> muxedResolutions = new HashSet<>();
        if (videoStreams != null) {
            for (VideoStream stream : videoStreams) {
                result.add(stream);
                muxedResolutions.add(stream.resolution);
            }
        }
        if (videoOnlyStreams != null) {
            for (VideoStream stream : videoOnlyStreams) {
                if (!muxedResolutions.contains(stream.resolution)) result.add(stream);
            }
        }
        Collections.sort(result, new Comparator<VideoStream>() {
            @Override
            public int compare(VideoStream a, VideoStream b) {
                int order = Integer.compare(resolutionOf(a), resolutionOf(b));
                return ascendingOrder ? order : -order;
            }
        });
        return result;
    }

    /**
     * @return the stream with the highest average bitrate (the first of equals), or null if there
     * is none
     */
    public static AudioStream getHighestQualityAudio(List<AudioStream> audioStreams) {
        AudioStream best = null;
        if (audioStreams != null) {
            for (AudioStream stream : audioStreams) {
                if (best == null || stream.average_bitrate > best.average_bitrate) best = stream;
            }
        }
        return best;
    }

    /**
     * @return the index of the popup's default resolution (preference "default_popup_resolution",
     * "360p" when unset) in the list, else of the highest resolution below it, else of the lowest
     * resolution; -1 for an empty list
     */
    public static int getPopupDefaultResolutionIndex(Context context, List<VideoStream> videoStreams) {
        if (videoStreams == null || videoStreams.isEmpty()) return -1;
        String wanted = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(DEFAULT_POPUP_RESOLUTION_KEY, DEFAULT_POPUP_RESOLUTION);
        int target = resolutionOf(wanted);
        int below = -1;
        int lowest = 0;
        for (int i = 0; i < videoStreams.size(); i++) {
            VideoStream stream = videoStreams.get(i);
            if (stream.resolution != null && stream.resolution.equals(wanted)) return i;
            int resolution = resolutionOf(stream);
            if (resolution <= target && (below < 0 || resolution > resolutionOf(videoStreams.get(below)))) {
                below = i;
            }
            if (resolution < resolutionOf(videoStreams.get(lowest))) lowest = i;
        }
        return below >= 0 ? below : lowest;
    }

    private static int resolutionOf(VideoStream stream) {
        return resolutionOf(stream.resolution);
    }

    /**
     * "720p" and "720p60" give 720; anything without leading digits gives 0.
     */
    private static int resolutionOf(String resolution) {
        int value = 0;
        for (int i = 0; resolution != null && i < resolution.length() && i < 9; i++) {
            char c = resolution.charAt(i);
            if (!Character.isDigit(c)) break;
            value = value * 10 + (c - '0');
        }
        return value;
    }
}
