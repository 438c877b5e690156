package org.ixrotor.music.streamer.player.floatingtube.extractor;

import java.io.IOException;
import java.util.Map;

import org.ixrotor.music.streamer.player.floatingtube.extractor.exceptions.ReCaptchaException;

/**
 * Network access for the extractor. The three overloads differ only in how request headers are
 * set: none, Accept-Language only, or a custom map. Each one may throw ReCaptchaException when the
 * site returns a challenge instead of content.
 */
public interface Downloader {
    /**
     * Download the text file at the supplied URL as in download(String),
     * but set the HTTP header field "Accept-Language" to the supplied string.
     *
     * @param siteUrl the URL to download from
     * @param language language code for the Accept-Language header
     * @return the contents of the specified text file
     * @throws IOException if the page can not be retrieved
     * @throws ReCaptchaException if a ReCaptcha challange is needed
     */
    String download(String siteUrl, String language) throws IOException, ReCaptchaException;

    /**
     * Download (via HTTP) the text file located at the supplied URL.
     * Set the HTTP header fields to the ones provided.
     * @param siteUrl the URL to download from
     * @return the contents of the specified text file
     * @throws IOException if the page can not be retrieved
     * @throws ReCaptchaException if a ReCaptcha challange is needed
     */
    String download(String siteUrl, Map<String, String> customProperties) throws IOException, ReCaptchaException;

    /**
     * Download (via HTTP) the text file located at the supplied URL.
     * @param siteUrl the URL to download from
     * @return the contents of the specified text file
     * @throws IOException if the page can not be retrieved
     * @throws ReCaptchaException if a ReCaptcha challange is needed
     */
    String download(String siteUrl) throws IOException, ReCaptchaException;
}
