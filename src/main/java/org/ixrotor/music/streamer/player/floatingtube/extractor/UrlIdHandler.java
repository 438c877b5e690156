/*
 * Declares URL handling: accepting a URL, extracting its id, building a URL, and cleaning URLs.
 */
package org.ixrotor.music.streamer.player.floatingtube.extractor;

import org.ixrotor.music.streamer.player.floatingtube.extractor.exceptions.ParsingException;

public interface UrlIdHandler {
    boolean acceptUrl(String videoUrl);
    String getId(String url) throws ParsingException;
    String getUrl(String id);
    String cleanUrl(String complexUrl) throws ParsingException;
}
