// Small stand-in for the NewPipe extractor library: only what this app calls.
package org.schabi.newpipe.extractor.stream;

/**
 * An audio stream. format is a MediaFormat id; average_bitrate is in kbit/s.
 */
public class AudioStream {
    public String url;
    public int format;
    public int average_bitrate;

    public AudioStream(String url, int format, int averageBitrate) {
        this.url = url;
        this.format = format;
        this.average_bitrate = averageBitrate;
    }

    public String getUrl() {
        return url;
    }

    public int getFormat() {
        return format;
    }

    public int getAverageBitrate() {
        return average_bitrate;
    }
}
