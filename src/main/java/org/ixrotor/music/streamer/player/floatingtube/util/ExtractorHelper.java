package org.ixrotor.music.streamer.player.floatingtube.util;

import java.util.concurrent.Callable;

import io.reactivex.Single;

import org.schabi.newpipe.extractor.stream.StreamInfo;

/**
 * Runs the extractor for the player.
 */
public final class ExtractorHelper {
    private ExtractorHelper() {
    }

    /**
     * A Single that extracts the stream info of the watch address on subscription, on the
     * subscriber's scheduler. Its errors are the extractor's (IOException, ReCaptchaException,
     * ContentNotAvailableException and its subclasses, ParsingException). Nothing is cached, so
     * serviceId (only YouTube exists) and forceLoad change nothing.
     */
    public static Single<StreamInfo> getStreamInfo(int serviceId, final String url, boolean forceLoad) {
        return Single.fromCallable(new Callable<StreamInfo>() {
            @Override
            public StreamInfo call() throws Exception {
                return StreamInfo.getInfo(url);
            }
        });
    }
}
