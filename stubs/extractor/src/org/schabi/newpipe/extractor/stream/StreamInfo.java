// Small stand-in for the NewPipe extractor library: only what this app calls.
package org.schabi.newpipe.extractor.stream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.services.youtube.YoutubeStreamExtractor;

/**
 * What the extractor found for one watch address. start_position is in seconds (0: from the
 * start).
 */
public class StreamInfo {
    public String name = "";
    public String url = "";
    public String thumbnail_url = "";
    public String uploader_name = "";
    public List<VideoStream> video_streams = new ArrayList<>();
    public List<VideoStream> video_only_streams = new ArrayList<>();
    public List<AudioStream> audio_streams = new ArrayList<>();
    public int start_position = 0;

    /**
     * Downloads and parses the watch data of a YouTube address ("...watch?v=ID[&t=SECONDS]" or
     * "youtu.be/ID"). See {@link YoutubeStreamExtractor#getStreamInfo()} for the exceptions.
     */
    public static StreamInfo getInfo(String url) throws IOException, ExtractionException {
        return new YoutubeStreamExtractor(url).getStreamInfo();
    }
}
