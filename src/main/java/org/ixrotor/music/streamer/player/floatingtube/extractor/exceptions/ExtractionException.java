/*
 * Checked exception that carries a message and, through the second constructor, the cause it
 * wraps.
 */
package org.ixrotor.music.streamer.player.floatingtube.extractor.exceptions;

/**
 * Base of the extractor's own failures.
 */
public class ExtractionException extends Exception {
    public ExtractionException(String message) {
        super(message);
    }

    public ExtractionException(String message, Throwable cause) {
        super(message, cause);
    }
}
