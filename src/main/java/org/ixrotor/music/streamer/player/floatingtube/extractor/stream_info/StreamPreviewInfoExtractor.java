package org.ixrotor.music.streamer.player.floatingtube.extractor.stream_info;

import org.ixrotor.music.streamer.player.floatingtube.extractor.AbstractStreamInfo;

/**
 * Supplies the fields of one list entry and is the argument type of
 * StreamPreviewInfoCollector.commit.
 */
public interface StreamPreviewInfoExtractor {

    // A class of a stream, as it would show up in a list.

    String getWebPageUrl();

    String getTitle();

    AbstractStreamInfo.StreamType getStreamType();

    String getUploader();

    String getThumbnailUrl();

    String getUploadDate();

    int getDuration();

    long getViewCount();
}
