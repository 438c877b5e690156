/*
 * Starts MainActivity once and checks the first screen without accepting anything: the terms
 * dialog is showing with an Accept button, and behind it the pager sits on item 1 with the header
 * field visible. The bottom bar labels are present, and the channel list has bound its rows. Every
 * check runs after the single wait on the channel list, so the dialog is read once the page behind
 * it has loaded.
 */
package org.ixrotor.music.streamer.player.floatingtube;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void firstStartShowsTermsOverTheSearchPageWithTheChannelsVideos() throws Exception {
        TestSupport.server();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView channelList = activity.findViewById(R.id.rv_channel_list);
        // Polls until at least one row is bound, because getChildAt(0) further down returns null
        // on an empty RecyclerView.
        TestSupport.waitFor(() -> channelList.getChildCount() > 0);

        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertTrue(TestSupport.texts(terms.getWindow().getDecorView()).contains("Accept"));

        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edt_header).getVisibility());
        // getRootView makes texts walk the whole window, so containsAll only proves that the three
        // labels are somewhere on screen, not their order or their place in the bar.
        List<String> bottomBar = TestSupport.texts(activity.findViewById(R.id.ll_hot).getRootView());
        assertTrue(bottomBar.containsAll(java.util.Arrays.asList("Hot", "Search", "My Music")));
        // The newest upload of the featured channel comes first.
        TextView firstTitle = channelList.getChildAt(0).findViewById(R.id.txt_video_name);
        assertEquals("Lumen Street Sessions - Holiday Livestream Replay", firstTitle.getText().toString());
    }
}
