package org.ixrotor.music.streamer.player.floatingtube.extractor.search;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.ixrotor.music.streamer.player.floatingtube.extractor.exceptions.ExtractionException;
import org.ixrotor.music.streamer.player.floatingtube.extractor.stream_info.StreamPreviewInfo;

/**
 * This class is kind of a container of the search engines outputs. Every entry is pure and
 * valid data. During the parsing, it should filter unpure items, or entries that are corrupted and
 * so on. The errors should be referenced.
 */
public class SearchResult {
    /**
     * Vector synchronizes each single call. The fields are public, so callers can change the lists
     * directly.
     */
    public List<Throwable> errors = new Vector<>();
    public List<StreamPreviewInfo> resultList = new Vector<>();
    /**
     * The suggestion starts empty rather than null, and an empty value means no suggestion was
     * offered.
     */
    public String suggestion = "";

    /**
     * Gets the search result from the given search engine.
     * Throws {@link SearchEngine.NothingFoundException} carrying the suggestion if there is no
     * valid item but a suggestion, otherwise {@link ExtractionException} if there is no valid item.
     *
     * @param engine used to search
     * @return new pure and valid search result
     * @throws ExtractionException if something goes wrong
     * @throws IOException   if there is no internet connection
     */
    public static SearchResult getSearchResult(
            SearchEngine engine,
            String phrase,
            int pageNumber,
            String languageCode) throws ExtractionException, IOException {
        StreamPreviewInfoSearchCollector resultCollector = engine.search(phrase, pageNumber, languageCode);
        SearchResult result = resultCollector.getSearchResult();

        // Order matters here. Any items win over a suggestion. A suggestion alone becomes
        // NothingFoundException, and neither gives a plain ExtractionException. The errors list is
        // never checked here.
        if (!result.resultList.isEmpty()) {
            return result;
        } else if (!result.suggestion.isEmpty()) {
            throw new SearchEngine.NothingFoundException(result.suggestion);
        } else {
            throw new ExtractionException("Empty result despite no error");
        }
    }
}
