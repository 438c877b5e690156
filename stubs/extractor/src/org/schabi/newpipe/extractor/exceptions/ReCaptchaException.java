// Small stand-in for the NewPipe extractor library: only what this app calls.
package org.schabi.newpipe.extractor.exceptions;

/**
 * The site answered with a challenge (HTTP 429) instead of the content.
 */
public class ReCaptchaException extends ExtractionException {
    private final String url;

    public ReCaptchaException(String message, String url) {
        super(message);
        this.url = url;
    }

    /**
     * @return the address that was challenged
     */
    public String getUrl() {
        return url;
    }
}
