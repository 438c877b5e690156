// Small stand-in for the NewPipe extractor library: only what this app calls.
package org.schabi.newpipe.extractor.exceptions;

/**
 * The address or the downloaded page could not be understood.
 */
public class ParsingException extends ExtractionException {
    public ParsingException(String message) {
        super(message);
    }

    public ParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
