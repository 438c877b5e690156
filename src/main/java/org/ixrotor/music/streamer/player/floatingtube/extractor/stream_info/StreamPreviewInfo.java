package org.ixrotor.music.streamer.player.floatingtube.extractor.stream_info;

import org.ixrotor.music.streamer.player.floatingtube.extractor.AbstractStreamInfo;

/**
 * This class represents a preview of a stream result from a search.
 * Note: The resulting data is only guaranteed to contain the infos that are set and displayed when
 * being on the search results page
 * if there is a video stream, note its duration
 */
public class StreamPreviewInfo extends AbstractStreamInfo {
    /**
     * The value stays 0 unless something sets it. Its unit is whatever the extractor reports.
     */
    public int duration;
}
