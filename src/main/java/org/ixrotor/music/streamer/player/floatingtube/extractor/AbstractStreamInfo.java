package org.ixrotor.music.streamer.player.floatingtube.extractor;

/**
 * The fields every stream entry shares. StreamPreviewInfoSearchCollector fills them from a
 * StreamPreviewInfoExtractor; id comes from the service's UrlIdHandler.
 */
public abstract class AbstractStreamInfo {
    public enum StreamType {
        NONE,
        VIDEO_STREAM,
        AUDIO_STREAM,
        LIVE_STREAM
    }

    public int service_id = -1;
    public String id = "";
    public String title = "";
    public String uploader = "";
    public String thumbnail_url = "";
    public String webpage_url = "";
    public String upload_date = "";
    /**
     * -1 means unknown.
     */
    public long view_count = -1;
    public StreamType stream_type = StreamType.NONE;
}
