/*
 * Drives MainActivity against the server from TestSupport to check ChannelFragment. It looks up a
 * channel's uploads playlist and fills its RecyclerView a page at a time as the list is scrolled,
 * ending with a toast. The second test puts fragments for given channel ids into the content
 * container, one of them unknown to the server. It reads the server's request log to see which
 * calls were made.
 */
package org.ixrotor.music.streamer.player.floatingtube.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.TestSupport;
import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.youtube.YoutubeStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Search page: SearchFragment's ChannelFragment lists a channel's uploads, paged like Hot. */
@RunWith(RobolectricTestRunner.class)
public class ChannelFragmentTest {

    @Test
    public void searchPageListsTheChannelUploadsPaged() throws Exception {
        YoutubeStandInServer server = TestSupport.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pager opens on page 1, which holds the channel list, so the list loads without any
        // click.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        final RecyclerView list = activity.findViewById(R.id.rv_channel_list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The first request resolves the channel id; the playlist requests follow from its answer.
        assertTrue(server.log().contains("GET /youtube/v3/channels?id=UCUnSTiCHiHgZA9NQUG6lZkQ&key=YOUR_API_KEY&part=contentDetails"));
        // Runs the main looper a further 200 ms so queued work finishes before the row texts are
        // read.
        TestSupport.settle(200);
        // Each row gives, in layout order, duration, title, channel name and a shortened view
        // count.
        assertEquals(Arrays.asList("1:15:00", "Lumen Street Sessions - Holiday Livestream Replay", "Lumen Street Records", "2 k"),
                TestSupport.texts(list).subList(0, 4));

        // The second page takes the count from 10 to 12, and the true return shows a loading row
        // appeared on the way. The log shows it was asked with token P2 and a playlist id
        // beginning "UU" where the channel id begins "UC".
        assertTrue(TestSupport.scrollUntil(list, () -> list.getAdapter().getItemCount() == 12));
        assertTrue(server.log().contains("GET /youtube/v3/playlistItems?playlistId=UUUnSTiCHiHgZA9NQUG6lZkQ&pageToken=P2"
                + "&part=contentDetails,snippet&maxResults=10&key=YOUR_API_KEY"));
        // Scrolling past the last page gives the end toast and no further rows, so the count stays
        // 12.
        TestSupport.scrollUntil(list, () -> "No More Videos Found".equals(ShadowToast.getTextOfLatestToast()));
        List<String> last = TestSupport.texts(list);
        assertEquals(Arrays.asList("3:42", "Marla Voss - Neon Harbor (Official Video)", "Lumen Street Records", "48 M"),
                last.subList(last.size() - 4, last.size()));
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void channelFragmentListsTheChannelOfTheIdItIsGiven() throws Exception {
        YoutubeStandInServer server = TestSupport.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChannelFragment northpeak = new ChannelFragment("UCq7Tn3mVb2RkLx9PdWe4Hs1");
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frameFullContainer, northpeak).commitNow();
        final RecyclerView list = northpeak.getView().findViewById(R.id.rv_channel_list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 8);
        TestSupport.settle(200);
        assertEquals(Arrays.asList("1:00:45", "Northpeak Sound - Studio Marathon Part One", "Northpeak Sound", "734"),
                TestSupport.texts(list).subList(0, 4));

        // An id the service does not know: the lookup gives no uploads playlist, the list stays empty.
        int from = server.log().size();
        ChannelFragment unknown = new ChannelFragment("UCnoSuchChannel000000000");
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frameFullContainer, unknown).commitNow();
        TestSupport.waitFor(() -> server.log().contains(
                "GET /youtube/v3/channels?id=UCnoSuchChannel000000000&key=YOUR_API_KEY&part=contentDetails"));
        // The extra time lets any follow-up request reach the log before the log is checked for
        // none.
        TestSupport.settle(500);
        assertEquals(0, ((RecyclerView) unknown.getView().findViewById(R.id.rv_channel_list)).getAdapter().getItemCount());
        List<String> log = server.log();
        for (String line : log.subList(from, log.size())) {
            assertFalse(line, line.contains("/playlistItems"));
        }
    }
}
