// Small stand-in for the NewPipe extractor library: only what this app calls.
package org.schabi.newpipe.extractor.exceptions;

/**
 * The video cannot be played: removed, unknown, or (subclasses) blocked or live.
 */
public class ContentNotAvailableException extends ParsingException {
    public ContentNotAvailableException(String message) {
        super(message);
    }
}
