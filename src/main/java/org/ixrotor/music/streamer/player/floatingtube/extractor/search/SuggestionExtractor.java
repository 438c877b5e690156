package org.ixrotor.music.streamer.player.floatingtube.extractor.search;

import java.io.IOException;
import java.util.List;

import org.ixrotor.music.streamer.player.floatingtube.extractor.exceptions.ExtractionException;
import org.ixrotor.music.streamer.player.floatingtube.extractor.exceptions.ParsingException;
import org.ixrotor.music.streamer.player.floatingtube.extractor.exceptions.ReCaptchaException;

/**
 * This is the base for auto-complete sources. Each instance is bound to one service id, fixed at
 * construction.
 */
public abstract class SuggestionExtractor {
    private int serviceId;

    /**
     * The id is stored as given, with no range check.
     */
    public SuggestionExtractor(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getServiceId() {
        return serviceId;
    }

    /**
     * Gets the suggestion list for the given query. "auto-complete".
     *
     * @param query which should be auto-completed
     * @return a list of suggestions
     */
    public abstract List<String> suggestionList(
            String query, String languageCode) throws ExtractionException, IOException, ReCaptchaException, ParsingException;
}
