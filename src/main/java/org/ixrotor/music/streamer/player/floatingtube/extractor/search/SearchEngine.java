package org.ixrotor.music.streamer.player.floatingtube.extractor.search;

import java.io.IOException;

import org.ixrotor.music.streamer.player.floatingtube.extractor.UrlIdHandler;
import org.ixrotor.music.streamer.player.floatingtube.extractor.exceptions.ExtractionException;

/**
 * SearchEngine is an abstract search allowing to implement several engines that use different
 * protocols.
 */
public abstract class SearchEngine {

    /**
     * Persistent instance of {@link StreamPreviewInfoSearchCollector} used to gather the results
     */
    private StreamPreviewInfoSearchCollector collector;

    /**
     * The collector is created once per engine and is never replaced or cleared here, so every
     * search shares this one instance.
     */
    public SearchEngine(UrlIdHandler streamUrlIdHandler, int serviceId) {
        collector = new StreamPreviewInfoSearchCollector(streamUrlIdHandler, serviceId);
    }

    /**
     * @return the collector instance
     */
    protected StreamPreviewInfoSearchCollector getStreamPreviewInfoSearchCollector() {
        // Returns the same instance on every call, not a copy.
        return collector;
    }

    /**
     * Search a phrase for a specific content filter. If no error occurs, the result should be
     * gathered to the collector given via {@link #getStreamPreviewInfoSearchCollector()}
     * <p>
     * If an error occurs, the collector may still have the results gathered before the error occured.
     *
     * @param phrase     keyword to be searched
     * @param page       0 means the first page (may not be supported)
     * @param languageCode language code specified by ISO 639-1
     * @throws ExtractionException if something goes wrong
     * @throws IOException   if there's no internet connection
     */
    public abstract StreamPreviewInfoSearchCollector search(String phrase, int page, String languageCode)
            throws ExtractionException, IOException;

    /**
     * Thrown if there are no results have been found
     */
    public static class NothingFoundException extends ExtractionException {

        /**
         * SearchResult.getSearchResult throws this with the search suggestion as its message when
         * there are no items but a suggestion exists.
         */
        public NothingFoundException(String message) {
            super(message);
        }
    }
}
