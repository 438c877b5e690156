// Small stand-in for the NewPipe extractor library: only what this app calls.
package org.schabi.newpipe.extractor.stream;

/**
 * A video stream. format is a MediaFormat id; resolution reads like "720p". A video-only stream
 * has no sound and needs an audio stream beside it.
 */
public class VideoStream {
    public String url;
    public int format;
    public String resolution;
    public boolean isVideoOnly;

    public VideoStream(String url, int format, String resolution, boolean isVideoOnly) {
        this.url = url;
        this.format = format;
        this.resolution = resolution;
        this.isVideoOnly = isVideoOnly;
    }

    public String getUrl() {
        return url;
    }

    public int getFormat() {
        return format;
    }

    public String getResolution() {
        return resolution;
    }

    public boolean isVideoOnly() {
        return isVideoOnly;
    }
}
