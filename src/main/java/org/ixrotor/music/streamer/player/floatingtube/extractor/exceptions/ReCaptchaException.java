/*
 * Signals an extraction failure caused by a ReCaptcha request, carrying only a message.
 */
package org.ixrotor.music.streamer.player.floatingtube.extractor.exceptions;

/**
 * Exception for failing ReCaptcha requests.
 *
 */

public class ReCaptchaException extends ExtractionException {

    public ReCaptchaException(String message) {
        super(message);
    }
}
