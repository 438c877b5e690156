/*
 * Checks how SearchResult.getSearchResult turns an engine's collector into a result. The test
 * engine commits rows built from fixed strings through the collector that SearchEngine hands out.
 * The assertions show which rows become StreamPreviewInfo items, which are recorded as errors, and
 * when the suggestion or an exception comes back instead. WatchIds supplies the address-to-id rule
 * and Row throws from its getters on bad input, so each error traces back to one row's address or
 * view count.
 */
package org.ixrotor.music.streamer.player.floatingtube.extractor.search;

import org.ixrotor.music.streamer.player.floatingtube.extractor.AbstractStreamInfo.StreamType;
import org.ixrotor.music.streamer.player.floatingtube.extractor.UrlIdHandler;
import org.ixrotor.music.streamer.player.floatingtube.extractor.exceptions.ExtractionException;
import org.ixrotor.music.streamer.player.floatingtube.extractor.exceptions.ParsingException;
import org.ixrotor.music.streamer.player.floatingtube.extractor.stream_info.StreamPreviewInfo;
import org.ixrotor.music.streamer.player.floatingtube.extractor.stream_info.StreamPreviewInfoExtractor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** SearchResult.getSearchResult with an engine written as a caller writes one. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

    /** Watch addresses to ids and back. */
    static class WatchIds implements UrlIdHandler {
        public boolean acceptUrl(String url) { return url.contains("/watch?v="); }
        public String getId(String url) throws ParsingException {
            if (!acceptUrl(url)) throw new ParsingException("not a watch address: " + url);
            return url.substring(url.indexOf("v=") + 2);
        }
        public String getUrl(String id) { return "https://www.youtube.com/watch?v=" + id; }
        public String cleanUrl(String url) throws ParsingException { return getUrl(getId(url)); }
    }

    /** One row of a results page, read from its cells; the view count is parsed as the page shows it. */
    static class Row implements StreamPreviewInfoExtractor {
        final String url, title, views;
        Row(String url, String title, String views) { this.url = url; this.title = title; this.views = views; }
        public String getWebPageUrl() { return url; }
        public String getTitle() { return title; }
        public StreamType getStreamType() { return StreamType.VIDEO_STREAM; }
        public String getUploader() { return "Uploader of " + title; }
        public String getThumbnailUrl() { return "http://img/" + title + ".png"; }
        public String getUploadDate() { return "2 days ago"; }
        public int getDuration() { return 245; }
        /**
         * Commas are dropped before parsing, so "1,234" gives 1234, while "n/a" or "?" throw
         * NumberFormatException.
         */
        public long getViewCount() { return Long.parseLong(views.replace(",", "")); }
    }

    /** The engine a caller writes: commits every row of the page and passes the site's suggestion on. */
    static class PageEngine extends SearchEngine {
        final List<Row> rows;
        final String suggestion;
        PageEngine(String suggestion, Row... rows) {
            // Service id 7 goes to SearchEngine, and the first test expects it back as service_id
            // on every item.
            super(new WatchIds(), 7);
            this.rows = Arrays.asList(rows);
            this.suggestion = suggestion;
        }
        @Override
        public StreamPreviewInfoSearchCollector search(String phrase, int page, String languageCode) {
            StreamPreviewInfoSearchCollector collector = getStreamPreviewInfoSearchCollector();
            collector.setSuggestion(suggestion);
            // Every row is committed, including rows whose getters throw, and the assertions
            // expect the collector to record those failures rather than the search failing.
            for (Row row : rows) collector.commit(row);
            return collector;
        }
    }

    @Test
    public void itemsAreCollectedAndFailingRowsRecorded() throws Exception {
        // Four rows: a good one, one with a non-watch address, one with an unreadable count, and
        // one with count "0". Two items and two errors are expected, in row order.
        SearchResult result = SearchResult.getSearchResult(new PageEngine("tone one",
                new Row("https://www.youtube.com/watch?v=lsrVid00001", "Tone one", "1,234"),
                new Row("https://example.com/channel/x", "Not a video", "5"),
                new Row("https://www.youtube.com/watch?v=lsrVid00002", "Tone two", "n/a"),
                new Row("https://www.youtube.com/watch?v=lsrVid00003", "Tone three", "0")), "tone", 0, "en");

        assertEquals(2, result.resultList.size());
        StreamPreviewInfo first = result.resultList.get(0);
        assertEquals("lsrVid00001", first.id);
        assertEquals("https://www.youtube.com/watch?v=lsrVid00001", first.webpage_url);
        assertEquals("Tone one", first.title);
        assertEquals("Uploader of Tone one", first.uploader);
        assertEquals("http://img/Tone one.png", first.thumbnail_url);
        assertEquals("2 days ago", first.upload_date);
        assertEquals(245, first.duration);
        assertEquals(1234, first.view_count);
        assertEquals(StreamType.VIDEO_STREAM, first.stream_type);
        assertEquals(7, first.service_id);
        // The row counting "0" is kept, so a zero count is valid and only an unparsable one is
        // rejected.
        assertEquals("lsrVid00003", result.resultList.get(1).id);
        // the bad address and the unreadable count are recorded, the others kept; the items win over the suggestion
        assertEquals(2, result.errors.size());
        assertTrue(result.errors.get(0) instanceof ParsingException);
        assertTrue(result.errors.get(1) instanceof NumberFormatException);
        assertEquals("tone one", result.suggestion);
    }

    @Test
    public void noItemsGiveTheSuggestionOrAnEmptyResultError() throws Exception {
        try {
            // With no rows and a non-empty suggestion, a NothingFoundException carrying the
            // suggestion as its message is expected.
            SearchResult.getSearchResult(new PageEngine("tone one"), "tnoe", 0, "en");
            fail();
        } catch (SearchEngine.NothingFoundException e) {
            assertEquals("tone one", e.getMessage());
        }
        // Two cases should give a plain ExtractionException. The first has a null suggestion and
        // no rows. The second has an empty suggestion and one row whose "?" count fails, leaving
        // no item. An empty suggestion is therefore treated like none.
        for (PageEngine engine : new PageEngine[]{new PageEngine(null),
                new PageEngine("", new Row("https://www.youtube.com/watch?v=x", "Broken", "?"))}) {
            try {
                SearchResult.getSearchResult(engine, "zzz", 0, "en");
                fail();
            } catch (ExtractionException e) {
                // assertSame on the class rules out subclasses such as NothingFoundException.
                assertSame(ExtractionException.class, e.getClass());
                assertEquals("Empty result despite no error", e.getMessage());
            }
        }
    }
}
