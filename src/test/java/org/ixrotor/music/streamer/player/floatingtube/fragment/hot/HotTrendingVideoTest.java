/*
 * Drives the Hot tab of MainActivity against the test server. Clicking ll_hot opens the tab; the
 * test waits for the first page of ten, then scrolls through the later pages to 30 rows and a "No
 * More Videos Found" toast. It counts requests in the server log by page token and then runs pull
 * to refresh. The second test takes the network away while paging and checks the list stays as it
 * was, then pages on once the network is back. asked counts log lines from an offset, so requests
 * made before this test began do not count.
 */
package org.ixrotor.music.streamer.player.floatingtube.fragment.hot;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.TestSupport;
import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.youtube.YoutubeStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Hot page against the stand-in: most viewed first, ten a page, to the end, and pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class HotTrendingVideoTest {

    @Test
    public void hotPagesToTheLastPageAndRefreshStartsAgainFromTheFirst() throws Exception {
        YoutubeStandInServer server = TestSupport.server();
        // The log is shared across tests; this offset keeps the counts to this test's requests.
        int from = server.log().size();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ll_hot).performClick();
        HotTrendingVideo hot = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Takes the last HotTrendingVideo found among the manager's fragments.
            if (f instanceof HotTrendingVideo) hot = (HotTrendingVideo) f;
        }
        final RecyclerView list = hot.getView().findViewById(R.id.rv_mymusic_favorite_list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The first page is asked with an empty pageToken, for the mostPopular chart, region US
        // and 10 results.
        assertTrue(server.log().contains("GET /youtube/v3/videos?part=contentDetails,snippet,statistics&pageToken="
                + "&chart=mostPopular&regionCode=US&maxResults=10&key=YOUR_API_KEY"));
        // Rows are read as they pass, because a RecyclerView recycles rows that leave the screen
        // and a later read would miss them.
        final List<String> seen = new ArrayList<>(TestSupport.texts(list));
        // A row reads duration, title, channel, views; 48 M is the view count.
        assertEquals(Arrays.asList("3:42", "Marla Voss - Neon Harbor (Official Video)", "Lumen Street Records", "48 M"),
                seen.subList(0, 4));

        // Scrolling on: a loading row, then the second and the third page, the rows read as they pass.
        boolean loadingRow = TestSupport.scrollUntil(list, () -> {
            seen.addAll(TestSupport.texts(list));
            return list.getAdapter().getItemCount() == 30;
        });
        assertTrue(loadingRow);
        // The title is located first; the entry before it is the duration, and the two after it
        // are the channel and views.
        int paperSatellites = seen.indexOf("Marla Voss - Paper Satellites");
        assertEquals(Arrays.asList("4:13", "Marla Voss - Paper Satellites", "Lumen Street Records", "13 M"),
                seen.subList(paperSatellites - 1, paperSatellites + 3));
        // Other shown formats: a view count in millions without a decimal ("1 M"), hours in a
        // duration ("1:02:03") and thousands as "k".
        assertTrue(seen.containsAll(Arrays.asList("1 M", "1:02:03", "640 k")));
        // Scrolling past the last page adds nothing, so the count stays at 30.
        TestSupport.scrollUntil(list, () -> "No More Videos Found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(30, list.getAdapter().getItemCount());
        // Each page token is asked for once, "" then P2 then P3. No request is sent with
        // "pageToken=null" after the last page.
        assertEquals(Arrays.asList(1, 1, 1, 0), Arrays.asList(asked(server, from, "pageToken=&"),
                asked(server, from, "pageToken=P2&"), asked(server, from, "pageToken=P3&"),
                asked(server, from, "pageToken=null")));

        // Pull to refresh: the first page again, alone.
        SwipeRefreshLayout swipe = hot.getView().findViewById(R.id.swipe_refresh_tranding_video);
        // The refresh listener is read from SwipeRefreshLayout's mListener field by reflection and
        // called directly. setRefreshing(true) comes first, so the wait for isRefreshing to go
        // false marks the end of the refresh.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestSupport.waitFor(() -> !swipe.isRefreshing());
        // Waits a little longer so that any late page would already have appended before the count
        // is checked.
        TestSupport.settle(500);
        assertEquals(10, list.getAdapter().getItemCount());
        // Index 1 is the first row's title, after its duration.
        assertEquals("Marla Voss - Neon Harbor (Official Video)", TestSupport.texts(list).get(1));
        // Two empty-token requests since the offset: the first load and the refresh.
        assertEquals(2, asked(server, from, "pageToken=&"));
    }

    @Test
    public void aPageThatFailsDropsItsLoadingRowAndSaysSoThenPagingGoesOn() throws Exception {
        TestSupport.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ll_hot).performClick();
        // The list sits inside the pager's swipe layout.
        final RecyclerView list = activity.findViewById(R.id.pager).findViewById(R.id.swipe_refresh_tranding_video)
                .findViewById(R.id.rv_mymusic_favorite_list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Off the network, the next page fails: its loading row goes, and the toast says why.
        TestSupport.offline(() -> TestSupport.scrollUntil(list, () -> "Network error".equals(ShadowToast.getTextOfLatestToast())));
        // The failed page left no row behind: the count is still 10, and the last row has view
        // type 0, the one used for a video row.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(0, list.getAdapter().getItemViewType(9));
        // Back on the network, scrolling up a little and down to the end asks for the page again.
        list.scrollBy(0, -100);
        // Paging resumes once the network is back, and the list reaches the second page.
        TestSupport.scrollUntil(list, () -> list.getAdapter().getItemCount() == 20);
    }

    /** How many Hot requests since the test began held the given part. */
    private static int asked(YoutubeStandInServer server, int from, String part) {
        // Counts over a copy of the log, taken once.
        List<String> log = new ArrayList<>(server.log());
        int n = 0;
        // Only mostPopular lines count, so requests from other screens are skipped.
        for (String line : log.subList(from, log.size())) if (line.contains("chart=mostPopular") && line.contains(part)) n++;
        return n;
    }
}
