/*
 * Exercises the popup player's queue, playlist and favorite tabs through PopupRun, feeding videos
 * in the way the app's list menus do and checking both the rows on screen and the requests the
 * server logged. Each test loads a first video, turns repeat on so the playing entry loops and the
 * queue stays put, then taps the popup to full screen, where the tabs live. Before acting, a test
 * saves the server log's size as `from` so that fetchedSince and watched see only its own
 * requests. Rows come from queueRows, which marks the playing one with "*".
 */
package org.ixrotor.music.streamer.player.floatingtube.popup;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.ixrotor.music.streamer.player.floatingtube.Appdb.DBHelper;
import org.ixrotor.music.streamer.player.floatingtube.Appdb.PlayListItem;
import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.TestSupport;
import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Item;
import org.ixrotor.music.streamer.player.floatingtube.utility.Util;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// Tall enough for the queue tab to show five rows.
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner.class)
public class PopupQueueTest {
    /**
     * Titles the tests expect for the ids in IDS, in the same order, so v[i] from items(IDS)
     * carries title T(i+1).
     */
    private static final String T1 = "Marla Voss - Neon Harbor (Official Video)", T2 = "Marla Voss - Paper Satellites",
            T3 = "The Quiet Foxes - Glass Orchard", T4 = "The Quiet Foxes - Midnight Tram (Live Session)",
            T5 = "Juno Calder - Velvet Static";
    /**
     * Comma-separated ids sent as the Data API's id parameter; items returns the videos in this
     * order.
     */
    private static final String IDS = "lsrVid00001,lsrVid00002,lsrVid00003,lsrVid00004,lsrVid00005";

    /**
     * Runs after every test, passing or failing, so no service from one test is still fetching or
     * playing in the next.
     */
    @After
    public void endService() {
        PopupRun.end();
    }

    @Test
    public void playNextAddToQueueAndAPlaylistFillTheQueueATappedRowPlaysClearKeepsIt() throws Exception {
        PopupRun run = new PopupRun();
        Item[] v = run.items(IDS);
        int from = run.server.log().size();
        run.load("add_to_queue", v[0]);
        run.repeatOn();
        PopupRun.tap();
        run.load("add_to_queue", v[1]);
        run.load("play_next", v[2]);
        // Unlike run.load, loadVideos only records the service start, so deliver must hand it over
        // before the rows are read.
        MainActivity.loadVideos(Arrays.asList(v[3], v[4]), run.app);
        run.deliver();
        assertEquals(Arrays.asList("*" + T1, T3, T2, T4, T5), PopupRun.queueRows());
        // Only the first entry, added to the empty queue, started.
        TestSupport.settle(500);
        // watched keeps only watch-data requests, so a single line shows that the later additions
        // fetched nothing to play.
        assertEquals(Arrays.asList("/watch?v=lsrVid00001&fmt=json"), watched(run, from));

        // Row 3 is T4 (lsrVid00004), so the test waits for that video's media request before it
        // checks that the marker moved.
        PopupRun.queue().getChildAt(3).performClick();
        TestSupport.waitFor(() -> run.fetchedSince(from).contains("/media/lsrVid00004/v360.wav"));
        assertEquals(Arrays.asList(T1, T3, T2, "*" + T4, T5), PopupRun.queueRows());

        // Clearing keeps the playing entry, so the queue drops to that one row rather than to
        // none.
        PopupRun.menu(PopupRun.window().findViewById(R.id.playerOption), R.id.clear_queue);
        assertEquals(Arrays.asList("*" + T4), PopupRun.queueRows());
    }

    @Test
    public void removingRowsFollowsThePlayingEntryAndNeverEmptiesTheQueue() throws Exception {
        PopupRun run = new PopupRun();
        Item[] v = run.items(IDS);
        int from = run.server.log().size();
        run.load("play_now", v[0]);
        run.repeatOn();
        PopupRun.tap();
        MainActivity.loadVideos(Arrays.asList(v[1], v[2], v[3], v[4]), run.app);
        run.deliver();
        // A row that is not playing goes without moving the marker or starting a fetch.
        remove(4);
        assertEquals(Arrays.asList("*" + T1, T2, T3, T4), PopupRun.queueRows());
        PopupRun.queue().getChildAt(2).performClick();
        playing(run, from, "lsrVid00003");
        remove(0);
        assertEquals(Arrays.asList(T2, "*" + T3, T4), PopupRun.queueRows());
        // The playing entry removed: the following one plays, or the previous one after the last.
        remove(1);
        assertEquals(Arrays.asList(T2, "*" + T4), PopupRun.queueRows());
        playing(run, from, "lsrVid00004");
        remove(1);
        assertEquals(Arrays.asList("*" + T2), PopupRun.queueRows());
        playing(run, from, "lsrVid00002");
        // Appending T5 after T2 gives the playing row a following entry, so removing row 0 then
        // plays T5.
        run.load("add_to_queue", v[4]);
        remove(0);
        assertEquals(Arrays.asList("*" + T5), PopupRun.queueRows());
        playing(run, from, "lsrVid00005");
        // The last entry stays.
        remove(0);
        assertEquals(Arrays.asList("*" + T5), PopupRun.queueRows());
        TestSupport.settle(300);
        // Each change of playing entry fetched its watch data once, in play order; the refused
        // removal of the last row added no request.
        assertEquals(Arrays.asList("/watch?v=lsrVid00001&fmt=json", "/watch?v=lsrVid00003&fmt=json",
                "/watch?v=lsrVid00004&fmt=json", "/watch?v=lsrVid00002&fmt=json", "/watch?v=lsrVid00005&fmt=json"),
                watched(run, from));
    }

    @Test
    public void saveToPlaylistAndARowsAddToPlaylistUseTheOverlayDialogs() throws Exception {
        PopupRun run = new PopupRun();
        Item[] v = run.items(IDS);
        run.load("play_now", v[0]);
        run.repeatOn();
        PopupRun.tap();
        run.load("add_to_queue", v[1]);
        PopupRun.menu(PopupRun.window().findViewById(R.id.playerOption), R.id.save_queue_to_playlist);
        PopupRun.dialog(R.id.lv_play_list).findViewById(R.id.btn_create_playlist).performClick();
        // dialog searches the overlay windows for the id, so null means the picker's window is
        // gone; the create dialog replaces it.
        assertNull(PopupRun.dialog(R.id.lv_play_list));
        View create = PopupRun.dialog(R.id.edt_play_list);
        EditText name = create.findViewById(R.id.edt_play_list);
        create.findViewById(R.id.btn_create_playlist).performClick();
        // getError returns a CharSequence, so String.valueOf lets it be compared with a String.
        assertEquals("Please enter playlist name", String.valueOf(name.getError()));
        name.setText("Road trip");
        create.findViewById(R.id.btn_create_playlist).performClick();
        assertNull(PopupRun.dialog(R.id.edt_play_list));

        run.load("add_to_queue", v[2]);
        PopupRun.menu(PopupRun.queue().getChildAt(2).findViewById(R.id.iv_option_menu), R.id.add_to_playlist);
        ListView lists = PopupRun.dialog(R.id.lv_play_list).findViewById(R.id.lv_play_list);
        // Lets queued main-thread work run so the ListView has rows before its first child is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("Road trip", ((TextView) lists.getChildAt(0)).getText().toString());
        lists.performItemClick(lists.getChildAt(0), 0, 0);
        assertNull(PopupRun.dialog(R.id.lv_play_list));
        List<String> stored = new ArrayList<>();
        // A fresh DBHelper reads the stored playlists back, and the name assertion below confirms
        // that entry 0 is the one created here.
        PlayListItem list = new DBHelper(run.app).getAllPlayList().get(0);
        for (int i = 0; i < list.getPlayListVideos().size(); i++) {
            // Each stored video's detail is the Item as JSON, so Gson turns it back into an Item
            // to reach the title.
            stored.add(new Gson().fromJson(list.getPlayListVideos().get(i).getDetail(), Item.class).getSnippet().getTitle());
        }
        // cons puts the name in front so that the name and the video order are checked in one
        // assertion.
        assertEquals(Arrays.asList("Road trip", T1, T2, T3), cons(list.getName(), stored));
    }

    @Test
    public void thePlaylistTabOpensRenamesQueuesAndDeletesPlaylists() throws Exception {
        PopupRun run = new PopupRun();
        Item[] v = run.items(IDS);
        DBHelper db = new DBHelper(run.app);
        db.createMyFavoritePlayList();
        // The returned playlist id is turned into a String, the type adddVideoToPlayList takes for
        // it.
        String road = "" + db.createPLayList("Road trip");
        db.adddVideoToPlayList(v[1].getId(), road, new byte[0], new Gson().toJson(v[1]));
        db.adddVideoToPlayList(v[2].getId(), road, new byte[0], new Gson().toJson(v[2]));
        run.load("play_now", v[0]);
        run.repeatOn();
        PopupRun.tap();
        tab("Playlist");
        RecyclerView lists = PopupRun.window().findViewById(R.id.rv_playlist);
        // The count "2" and " Videos" appear as separate texts in the row; row 1 is "Road trip",
        // after "My Favorites".
        assertTrue(TestSupport.texts(lists).containsAll(Arrays.asList("My Favorites", "Road trip", "2", " Videos")));

        lists.getChildAt(1).performClick();
        View videos = PopupRun.window().findViewById(R.id.ll_play_list_videos);
        ShadowLooper.idleMainLooper();
        // The first two texts are the header: the playlist name and its video count.
        assertEquals(Arrays.asList("Road trip", "\u2022 2 Videos"), TestSupport.texts(videos).subList(0, 2));
        assertTrue(TestSupport.texts(videos).containsAll(Arrays.asList(T2, T3)));
        PopupRun.window().findViewById(R.id.iv_back_play_list).performClick();
        assertFalse(videos.isShown());

        PopupRun.menu(lists.getChildAt(1).findViewById(R.id.iv_option_menu), R.id.play_list_rename);
        View rename = PopupRun.dialog(R.id.btn_rename_playlist);
        EditText name = rename.findViewById(R.id.edt_play_list);
        assertEquals("Road trip", name.getText().toString());
        // A name made only of a space is refused with the same error as an empty one.
        name.setText(" ");
        rename.findViewById(R.id.btn_rename_playlist).performClick();
        assertEquals("Please enter playlist name", String.valueOf(name.getError()));
        name.setText("Night drive");
        rename.findViewById(R.id.btn_rename_playlist).performClick();
        assertNull(PopupRun.dialog(R.id.btn_rename_playlist));
        ShadowLooper.idleMainLooper();
        assertTrue(TestSupport.texts(lists).contains("Night drive"));

        // The playlist's two videos go after the playing T1; deliver hands the recorded start to
        // the service so the Queue tab later shows [T1,T2,T3].
        PopupRun.menu(lists.getChildAt(1).findViewById(R.id.iv_option_menu), R.id.play_list_add_to_queue);
        run.deliver();
        PopupRun.menu(lists.getChildAt(1).findViewById(R.id.iv_option_menu), R.id.play_list_delete);
        assertFalse(TestSupport.texts(lists).contains("Night drive"));
        // Only "My Favorites" remains once the renamed playlist is deleted.
        assertEquals(1, new DBHelper(run.app).getAllPlayList().size());
        tab("Queue");
        assertEquals(Arrays.asList("*" + T1, T2, T3), PopupRun.queueRows());
    }

    @Test
    public void theFavoriteTabShowsTheDetailsAndItsStarTakesAVideoOut() throws Exception {
        PopupRun run = new PopupRun();
        Item[] v = run.items(IDS);
        Util.addFavorite(run.app, "video", v[0].getId());
        Util.addFavorite(run.app, "video", v[1].getId());
        run.load("play_now", v[2]);
        run.repeatOn();
        PopupRun.tap();
        int from = run.server.log().size();
        tab("Favorite");
        RecyclerView favorites = PopupRun.window().findViewById(R.id.rv_favorite);
        TestSupport.waitFor(() -> favorites.getChildCount() == 2);
        List<String> log = run.server.log();
        assertTrue(log.subList(from, log.size()).contains(
                "GET /youtube/v3/videos?key=YOUR_API_KEY&part=contentDetails,snippet,statistics&id=lsrVid00001,lsrVid00002"));
        // The first row's texts in view order: duration, title, channel and views.
        assertEquals(Arrays.asList("3:42", T1, "Lumen Street Records", "48 M"), TestSupport.texts(favorites.getChildAt(0)));
        // The star click drops the row at once and removes the id from the stored favorites.
        favorites.getChildAt(0).findViewById(R.id.iv_fav).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, favorites.getChildCount());
        assertEquals(T2, ((TextView) favorites.getChildAt(0).findViewById(R.id.txt_video_name)).getText().toString());
        assertFalse(Util.isFavoriteExist(run.app, "video", v[0].getId()));
    }

    /**
     * Mutates and returns tail; the caller passes a list built for this call.
     */
    private static List<String> cons(String head, List<String> tail) {
        tail.add(0, head);
        return tail;
    }

    /**
     * Clicks every child of tl_1 whose text matches; it assumes each child is a TextView, as the
     * cast shows, then idles so the chosen tab's content is shown.
     */
    private static void tab(String title) {
        ViewGroup tabs = PopupRun.window().findViewById(R.id.tl_1);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(title)) tabs.getChildAt(i).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * fetchedSince has already cut the 4-character "GET " from each line, so the kept lines start
     * with "/watch".
     */
    private static List<String> watched(PopupRun run, int from) {
        List<String> out = run.fetchedSince(from);
        out.removeIf(line -> !line.startsWith("/watch"));
        return out;
    }

    /** Waits until the entry's stream was handed to the player. */
    private static void playing(PopupRun run, int from, String id) throws Exception {
        TestSupport.waitFor(() -> run.fetchedSince(from).contains("/media/" + id + "/v360.wav"));
    }

    /**
     * Opens the row's own option menu and picks remove_from_queue, as a finger would.
     */
    private static void remove(int row) {
        PopupRun.menu(PopupRun.queue().getChildAt(row).findViewById(R.id.iv_option_menu), R.id.remove_from_queue);
    }
}
