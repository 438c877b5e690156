/*
 * Holds one playable video stream: its URL, a numeric format code, a resolution label and whether
 * it carries video without audio.
 */
package org.ixrotor.music.streamer.player.floatingtube.extractor.stream_info;

import java.io.Serializable;

public class VideoStream implements Serializable {
    public int format = -1;
    public String resolution = "";
    public String url = "";
    public boolean isVideoOnly = false;


    public VideoStream(String url, int format, String resolution, boolean isVideoOnly) {
        this.url = url;
        this.format = format;
        this.resolution = resolution;
        this.isVideoOnly = isVideoOnly;
    }

    /**
     * This is a null-aware match on format and resolution only, so two different URLs of the same
     * quality count as equal here.
     */
    public boolean equalStats(VideoStream videoStream) {
        return format == videoStream.format
                && (resolution == null ? videoStream.resolution == null : resolution.equals(videoStream.resolution));
    }

    public boolean equals(VideoStream videoStream) {
        return videoStream != null && equalStats(videoStream)
                && (url == null ? videoStream.url == null : url.equals(videoStream.url));
    }
}
