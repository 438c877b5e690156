package org.ixrotor.music.streamer.player.floatingtube.extractor.search;

import org.ixrotor.music.streamer.player.floatingtube.extractor.UrlIdHandler;
import org.ixrotor.music.streamer.player.floatingtube.extractor.stream_info.StreamPreviewInfo;
import org.ixrotor.music.streamer.player.floatingtube.extractor.stream_info.StreamPreviewInfoCollector;
import org.ixrotor.music.streamer.player.floatingtube.extractor.stream_info.StreamPreviewInfoExtractor;

/**
 * The collector of a SearchEngine: the items and errors of the committed extractors, plus the
 * suggestion the engine offers.
 */
public class StreamPreviewInfoSearchCollector extends StreamPreviewInfoCollector {
    private final UrlIdHandler urlIdHandler;
    private final int serviceId;
    private String suggestion = "";

    public StreamPreviewInfoSearchCollector(UrlIdHandler handler, int serviceId) {
        super(handler, serviceId);
        this.urlIdHandler = handler;
        this.serviceId = serviceId;
    }

    /**
     * null counts as no suggestion.
     */
    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion == null ? "" : suggestion;
    }

    /**
     * Adds the entry of the extractor to the items. If any of its fields fails, the error is
     * recorded instead and the entry is left out.
     */
    @Override
    public void commit(StreamPreviewInfoExtractor extractor) {
        try {
            StreamPreviewInfo info = new StreamPreviewInfo();
            info.service_id = serviceId;
            info.webpage_url = extractor.getWebPageUrl();
            info.id = urlIdHandler.getId(info.webpage_url);
            info.title = extractor.getTitle();
            info.stream_type = extractor.getStreamType();
            info.uploader = extractor.getUploader();
            info.thumbnail_url = extractor.getThumbnailUrl();
            info.upload_date = extractor.getUploadDate();
            info.duration = extractor.getDuration();
            info.view_count = extractor.getViewCount();
            getItemList().add(info);
        } catch (Exception e) {
            addError(e);
        }
    }

    /**
     * @return a new SearchResult holding copies of the items and errors so far, and the suggestion
     */
    public SearchResult getSearchResult() {
        SearchResult result = new SearchResult();
        result.resultList.addAll(getItemList());
        result.errors.addAll(getErrors());
        result.suggestion = suggestion;
        return result;
    }
}
