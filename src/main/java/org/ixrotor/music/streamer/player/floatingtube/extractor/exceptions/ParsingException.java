package org.ixrotor.music.streamer.player.floatingtube.extractor.exceptions;

/**
 * An address or a page could not be understood.
 */
public class ParsingException extends ExtractionException {
    public ParsingException(String message) {
        super(message);
    }

    public ParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
