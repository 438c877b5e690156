// Small stand-in for the NewPipe extractor library: only what this app calls.
package org.schabi.newpipe.extractor.exceptions;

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
