/*
 * Drives MainActivity's header box against the server from TestSupport. Typing fetches suggestions
 * into the drop-down, and the cross clears the text. The search action shows a loading dialog,
 * lists pages of results, and goes back to the pager. Other tests take the server offline to check
 * that a failed search or a failed page is reported with a toast and recovered from. The last test
 * recreates the activity and expects both lists to load again.
 */
package org.ixrotor.music.streamer.player.floatingtube.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.TestSupport;
import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.youtube.YoutubeStandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The header's search box: suggestions, the cross, and the keyboard's search action. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void typingShowsTheSuggestionsAndTheCrossClears() throws Exception {
        final YoutubeStandInServer server = TestSupport.server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The activity shows an alert dialog at start, and its positive button is pressed before
        // the box is used.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        controller.windowFocusChanged(true);
        // Robolectric leaves the activity's window marked invisible (its window manager does not
        // report the app visible), and the drop-down opens only in a visible window, as on a device.
        Object root = activity.getWindow().getDecorView().getViewRootImpl();
        root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
        final AutoCompleteTextView box = activity.findViewById(R.id.edt_header);
        box.requestFocus();
        // One change of the text brings its own suggestions in the drop-down.
        box.setText("neon");
        // The adapter is set once suggestions arrive, so its presence shows the suggestion request
        // has been answered.
        TestSupport.waitFor(() -> box.getAdapter() != null);
        assertTrue(server.log().contains("GET /complete/search?client=firefox&ds=yt&q=neon"));
        TestSupport.waitFor(() -> box.isPopupShowing());
        ListAdapter shown = box.getAdapter();
        List<Object> suggestions = new ArrayList<>();
        for (int i = 0; i < shown.getCount(); i++) suggestions.add(shown.getItem(i));
        assertEquals(Arrays.asList("Marla Voss - Neon Harbor (Official Video)", "Rust & Rivet - Neon Cowboys"), suggestions);

        activity.findViewById(R.id.iv_close).performClick();
        assertEquals("", box.getText().toString());
        // The empty text's own (empty) suggestions come back and are filtered off the screen.
        TestSupport.waitFor(() -> !box.isPopupShowing());
    }

    @Test
    public void searchActionListsPagesAndBackReturns() throws Exception {
        YoutubeStandInServer server = TestSupport.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View results = activity.findViewById(R.id.frameFullContainer);
        AutoCompleteTextView box = activity.findViewById(R.id.edt_header);
        box.requestFocus();
        box.setText("lumen");
        // Running pending transactions makes the results fragment and its loading dialog exist
        // before they are checked.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(TestSupport.texts(loading.getWindow().getDecorView()).contains("Loading..."));
        final RecyclerView list = activity.findViewById(R.id.rv_search_data);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertFalse(loading.isShowing());
        TestSupport.settle(200);
        // The results begin with their header, then give four texts per row: duration, title,
        // channel and shortened view count.
        assertEquals(Arrays.asList("Search results", "3:42", "Marla Voss - Neon Harbor (Official Video)",
                "Lumen Street Records", "48 M", "4:13", "Marla Voss - Paper Satellites", "Lumen Street Records", "13 M"),
                TestSupport.texts(results).subList(0, 9));
        // The ids found by the search are fetched in one videos request, comma-separated.
        assertTrue(server.log().contains("GET /youtube/v3/videos?&part=contentDetails,snippet,statistics&id=lsrVid00001,"
                + "lsrVid00002,lsrVid00003,lsrVid00004,lsrVid00005,lsrVid00006,lsrVid00007,lsrVid00008,lsrVid00009,"
                + "lsrVid00010&key=YOUR_YOUTUBE_API_KEY"));
        // As in the channel list, the second page brings 12 rows with a loading row shown on the
        // way, and the end toast follows.
        assertTrue(TestSupport.scrollUntil(list, () -> list.getAdapter().getItemCount() == 12));
        TestSupport.scrollUntil(list, () -> "No More Videos Found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestSupport.texts(results).contains("Lumen Street Sessions - Holiday Livestream Replay"));

        // Back removes the results: their container shows no texts, the pager stays on page 1 and
        // the box is visible again.
        activity.onBackPressed();
        TestSupport.settle(500);
        assertTrue(TestSupport.texts(results).isEmpty());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(box.isShown());

        // A query that matches nothing: the empty list, no crash.
        box.setText("zzqx");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With no matches the videos request goes out with an empty id list, and the results keep
        // only their header.
        TestSupport.waitFor(() -> server.log().contains("GET /youtube/v3/videos?&part=contentDetails,snippet,statistics&id="
                + "&key=YOUR_YOUTUBE_API_KEY"));
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Search results"), TestSupport.texts(results));
    }

    @Test
    public void aFailedSearchClosesItsDialogAndAFailedPageDropsItsLoadingRowThenPagingGoesOn() throws Exception {
        TestSupport.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AutoCompleteTextView box = activity.findViewById(R.id.edt_header);
        box.setText("lumen");
        // Off the network, the search fails: the loading dialog closes and the toast says why.
        TestSupport.offline(() -> {
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            activity.getSupportFragmentManager().executePendingTransactions();
            TestSupport.waitFor(() -> "Network error".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Back removes the failed results before the search runs again with the server restarted
        // on its port.
        activity.onBackPressed();
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        activity.getSupportFragmentManager().executePendingTransactions();
        final RecyclerView list = activity.findViewById(R.id.rv_search_data);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Resetting the toasts makes sure the next "Network error" comes from the failed page and
        // not the earlier search.
        ShadowToast.reset();
        // Off the network, the next page fails: its loading row goes, and the toast says why.
        TestSupport.offline(() -> TestSupport.scrollUntil(list, () -> "Network error".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(10, list.getAdapter().getItemCount());
        // The last row has view type 0, a video row, so the loading row was removed after the
        // failure.
        assertEquals(0, list.getAdapter().getItemViewType(9));
        // Back on the network, scrolling up a little and down to the end asks for the page again.
        list.scrollBy(0, -100);
        // Reaching 12 shows that the page that failed is fetched and added.
        TestSupport.scrollUntil(list, () -> list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void theResultsAndTheChannelListComeBackWhenTheActivityIsRecreated() throws Exception {
        TestSupport.server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AutoCompleteTextView box = controller.get().findViewById(R.id.edt_header);
        box.setText("lumen");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        controller.get().getSupportFragmentManager().executePendingTransactions();
        TestSupport.waitFor(() -> ((RecyclerView) controller.get().findViewById(R.id.rv_search_data)).getAdapter().getItemCount() == 10);

        // As after a rotation: the system makes the fragments anew from their saved state.
        controller.recreate();
        final RecyclerView results = controller.get().findViewById(R.id.rv_search_data);
        final RecyclerView channel = controller.get().findViewById(R.id.rv_channel_list);
        // Both lists must fill again: the results in the recreated fragment and the channel list
        // on the pager.
        TestSupport.waitFor(() -> results.getAdapter().getItemCount() == 10 && channel.getAdapter().getItemCount() == 10);
        TestSupport.settle(200);
        // Index 1 skips the "Search results" header.
        assertEquals("Marla Voss - Neon Harbor (Official Video)", TestSupport.texts(results).get(1));
        assertEquals("Lumen Street Sessions - Holiday Livestream Replay",
                ((TextView) channel.getChildAt(0).findViewById(R.id.txt_video_name)).getText().toString());
    }
}
