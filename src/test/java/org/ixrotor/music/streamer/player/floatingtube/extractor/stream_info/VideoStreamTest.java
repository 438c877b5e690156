/*
 * Pins down VideoStream's two comparisons: equalStats looks at format and resolution only, while
 * the typed equals also compares the address.
 */
package org.ixrotor.music.streamer.player.floatingtube.extractor.stream_info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoStreamTest {
    private static final String A = "http://media/a.mp4", B = "http://media/b.mp4";

    @Test
    public void equalStatsComparesFormatAndResolutionOnly() {
        VideoStream hd = new VideoStream(A, 22, "720p", false);
        assertTrue(hd.equalStats(new VideoStream(B, 22, "720p", true)));
        assertFalse(hd.equalStats(new VideoStream(A, 18, "720p", false)));
        assertFalse(hd.equalStats(new VideoStream(A, 22, "360p", false)));
        // Two null resolutions match, but null against "720p" fails in both directions, so a null
        // is not treated as a wildcard.
        assertTrue(new VideoStream(A, 22, null, false).equalStats(new VideoStream(B, 22, null, false)));
        assertFalse(new VideoStream(A, 22, null, false).equalStats(hd));
        assertFalse(hd.equalStats(new VideoStream(A, 22, null, false)));
    }

    @Test
    public void equalsAddsTheAddress() {
        VideoStream hd = new VideoStream(A, 22, "720p", false);
        assertTrue(hd.equals(new VideoStream(A, 22, "720p", true)));
        assertFalse(hd.equals(new VideoStream(B, 22, "720p", false)));
        assertFalse(hd.equals(new VideoStream(A, 18, "720p", false)));
        // The typed overload gives false for a null argument rather than throwing.
        assertFalse(hd.equals((VideoStream) null));
        assertTrue(new VideoStream(null, 22, "720p", false).equals(new VideoStream(null, 22, "720p", false)));
        assertFalse(new VideoStream(null, 22, "720p", false).equals(hd));
        // through equals(Object) the overload is not reached
        assertFalse(hd.equals((Object) new VideoStream(A, 22, "720p", false)));
    }
}
