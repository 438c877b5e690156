/*
 * Checks the Playlist tab of My Music and the screen that shows one playlist. The helper playlists
 * stars Hot rows and opens tab 1. nameDialog fills in and confirms the + dialog. names reads each
 * stored playlist as "name count", so the store can be compared with the screen. The tests cover
 * creating playlists with name checks, the thumbnails of the favorites playlist, the per-video
 * menu and the popup intents it sends, deleting and unstarring inside a playlist, and renaming,
 * deleting and queueing whole playlists. The favorites playlist offers a single menu entry.
 */
package org.ixrotor.music.streamer.player.floatingtube;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.ixrotor.music.streamer.player.floatingtube.Appdb.DBHelper;
import org.ixrotor.music.streamer.player.floatingtube.Appdb.PlayListItem;
import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.ixrotor.music.streamer.player.floatingtube.fragment.PlayListViewFragment;
import org.ixrotor.music.streamer.player.floatingtube.fragment.mymusic.MyMusicPlayListFragment2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Playlist tab of My Music and the videos of one playlist. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /** Stars the first Hot rows and shows the Playlist tab. */
    private static RecyclerView playlists(MainActivity activity, int starred) throws Exception {
        // hotRows waits for only three bound rows, so starred must be 3 or less, or getChildAt
        // returns null.
        RecyclerView hot = MyMusicScreens.hotRows(activity);
        // The number of stars decides how many videos the favorites playlist starts with.
        for (int i = 0; i < starred; i++) hot.getChildAt(i).findViewById(R.id.iv_fav).performClick();
        activity.findViewById(R.id.ll_my_music).performClick();
        // Tab 1 is Playlist.
        MyMusicScreens.tab(activity, 1);
        return MyMusicScreens.list(activity, MyMusicPlayListFragment2.class, R.id.rv_mymusic_favorite_list);
    }

    /** Taps + and the dialog's button with that name typed; returns the dialog. */
    private static AlertDialog nameDialog(View button, String name) {
        // Takes the latest dialog shown after the click, which is the name dialog opened by that
        // button.
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that work posted by the positive button has run before the
        // caller checks whether the dialog stayed open.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        // Joining the name and the video count into one string lets a single list compare both,
        // for example "My Favorites 2".
        for (PlayListItem item : new DBHelper(activity).getAllPlayList()) names.add(item.getName() + " " + item.getPlayListVideos().size());
        return names;
    }

    @Test
    public void playlistsAreListedAndCreated() throws Exception {
        MainActivity activity = MyMusicScreens.startAccepted();
        // As soon as the terms are accepted, the store already holds My Favorites with zero
        // videos, before any star.
        assertEquals(Collections.singletonList("My Favorites 0"), names(activity));
        RecyclerView list = playlists(activity, 2);
        assertEquals(Arrays.asList("My Favorites", "2", " Videos"), TestSupport.texts(list));
        View row = list.getChildAt(0);
        final ImageView second = row.findViewById(R.id.iv_play_list_2);
        // Picasso hands its images over in batches on a delay, so the clock has to move on.
        TestSupport.waitFor(() -> {
            // Each poll moves the clock 250 ms, then checks whether the second thumbnail slot has
            // a drawable other than the placeholder resource.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return second.getDrawable() != null && shadowOf(second.getDrawable()).getCreatedFromResId() != R.drawable.vevo;
        });
        // With two videos the second thumbnail is fetched from the server for npsVid00001, while
        // slots 3 and 4 keep the placeholder.
        assertTrue(TestSupport.server().log().toString().contains("/thumb/npsVid00001/mqdefault.png"));
        assertEquals(R.drawable.vevo, shadowOf(((ImageView) row.findViewById(R.id.iv_play_list_3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.vevo, shadowOf(((ImageView) row.findViewById(R.id.iv_play_list_4)).getDrawable()).getCreatedFromResId());

        View plus = activity.findViewById(R.id.playlist_create);
        // A name of only spaces counts as empty: the dialog stays open and the field shows an
        // error.
        AlertDialog dialog = nameDialog(plus, "  ");
        assertTrue(dialog.isShowing());
        assertEquals("Please enter playlist name", ((EditText) dialog.findViewById(R.id.edit1)).getError().toString());
        assertEquals("New Playlist", TestSupport.texts(dialog.getWindow().getDecorView()).get(0));
        ((EditText) dialog.findViewById(R.id.edit1)).setText("Road trip");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(200);
        assertFalse(dialog.isShowing());
        // The new playlist is listed after My Favorites, with count 0 and the singular label.
        assertEquals(Arrays.asList("My Favorites", "2", " Videos", "Road trip", "0", " Video"), TestSupport.texts(list));
        assertEquals(Arrays.asList("My Favorites 2", "Road trip 0"), names(activity));
    }

    @Test
    public void aPlaylistShowsItsVideosWithTheirActions() throws Exception {
        MainActivity activity = MyMusicScreens.startAccepted();
        // Three stars give My Favorites three videos, in the order lsrVid00001, npsVid00001,
        // lsrVid00005. Road trip is then created empty.
        RecyclerView list = playlists(activity, 3);
        nameDialog(activity.findViewById(R.id.playlist_create), "Road trip");
        // Tapping the row opens PlayListViewFragment. fragment searches child managers as well, so
        // the nested fragment is found.
        list.getChildAt(0).performClick();
        TestSupport.settle(300);
        View screen = MyMusicScreens.fragment(activity, PlayListViewFragment.class).getView();
        RecyclerView videos = screen.findViewById(R.id.rv_playlist_video);
        // The first four texts are the playlist name, the count line, then the first video's
        // duration and title.
        assertEquals(Arrays.asList("My Favorites", "• 3 Videos", "3:42", "Marla Voss - Neon Harbor (Official Video)"),
                TestSupport.texts(screen).subList(0, 4));

        // Discards the intents sent so far, so the next call sees only these three entries.
        MyMusicScreens.popupIntents(null);
        List<Intent> sent = new ArrayList<>();
        // Each entry opens a fresh support popup, and supportMenu reads the latest popup window.
        for (String entry : Arrays.asList("Play Now", "Play Next", "Add To Queue")) MyMusicScreens.supportMenu(videos.getChildAt(0), entry);
        assertEquals(Arrays.asList("play_now", "play_next", "add_to_queue"), MyMusicScreens.popupIntents(sent));
        // The data extra carries the video as JSON; the test checks only that it contains the id.
        assertTrue(sent.get(0).getStringExtra("data").contains("\"id\":\"lsrVid00001\""));
        MyMusicScreens.supportMenu(videos.getChildAt(0), "Add To Playlist");
        MyMusicScreens.pickPlaylist("Road trip");

        // Row 1 is npsVid00001. Deleting it from the favorites playlist drops the count to 2.
        MyMusicScreens.supportMenu(videos.getChildAt(1), "Delete");
        TestSupport.settle(300);
        assertEquals("• 2 Videos", TestSupport.texts(screen).get(1));
        // Unstarring row 0 removes lsrVid00001 from this playlist too. Only lsrVid00005 is left,
        // and the stored favorites match, so the earlier delete also unfavorited npsVid00001.
        videos.getChildAt(0).findViewById(R.id.iv_fav).performClick();
        TestSupport.settle(300);
        assertEquals(Arrays.asList("My Favorites", "• 1 Videos", "2:58", "Juno Calder - Velvet Static"), TestSupport.texts(screen).subList(0, 4));
        assertEquals(Collections.singletonList("lsrVid00005"), new DBHelper(activity).getAllFavoriteId("video"));

        // Back removes the fragment. Both playlists now hold one video, and Road trip keeps
        // lsrVid00001 even though it was unstarred.
        screen.findViewById(R.id.iv_back).performClick();
        TestSupport.settle(300);
        assertNull(MyMusicScreens.fragment(activity, PlayListViewFragment.class));
        assertEquals(Arrays.asList("My Favorites", "1", " Video", "Road trip", "1", " Video"), TestSupport.texts(list));

        // The system Back closes an open playlist, not the app.
        list.getChildAt(1).performClick();
        TestSupport.settle(300);
        assertEquals("• 1 Videos", TestSupport.texts(MyMusicScreens.fragment(activity, PlayListViewFragment.class).getView()).get(1));
        // With a playlist open, Back pops that fragment and leaves the activity running.
        activity.onBackPressed();
        TestSupport.settle(300);
        assertNull(MyMusicScreens.fragment(activity, PlayListViewFragment.class));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onlyOwnPlaylistsAreRenamedOrDeletedAndQueueSendsThemWhole() throws Exception {
        MainActivity activity = MyMusicScreens.startAccepted();
        RecyclerView list = playlists(activity, 2);
        // Road trip is created empty, so the list has a favorites row and one created row.
        nameDialog(activity.findViewById(R.id.playlist_create), "Road trip");

        list.getChildAt(0).findViewById(R.id.iv_option_menu).performClick();
        // The favorites playlist's menu has a single entry.
        assertEquals(1, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
        // Discards the earlier intents, so sent holds only the queue intent.
        MyMusicScreens.popupIntents(null);
        List<Intent> sent = new ArrayList<>();
        MyMusicScreens.menu(list.getChildAt(0), "Add To Queue");
        // Queueing a whole playlist sends one intent of type add_to_queue_list rather than one per
        // video.
        assertEquals(Collections.singletonList("add_to_queue_list"), MyMusicScreens.popupIntents(sent));
        String data = sent.get(0).getStringExtra("data");
        // The data is a JSON array with the videos in star order, lsrVid00001 before npsVid00001.
        // Passing data as the message shows it if the check fails.
        assertTrue(data, data.startsWith("[{") && data.indexOf("lsrVid00001") < data.indexOf("npsVid00001"));

        // Rename opens the name dialog prefilled with the current name.
        MyMusicScreens.menu(list.getChildAt(1), "Rename");
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.edit1);
        assertEquals("Road trip", name.getText().toString());
        name.setText("");
        // An empty name is rejected synchronously: the error is set on the field and the dialog
        // stays open.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter playlist name", name.getError().toString());
        name.setText("Drive");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(200);
        assertFalse(rename.isShowing());
        // The renamed playlist keeps its count of 0.
        assertEquals(Arrays.asList("My Favorites", "2", " Videos", "Drive", "0", " Video"), TestSupport.texts(list));

        // Delete removes Road trip from both the list and the store, leaving only My Favorites.
        MyMusicScreens.menu(list.getChildAt(1), "Delete");
        TestSupport.settle(200);
        assertEquals(Arrays.asList("My Favorites", "2", " Videos"), TestSupport.texts(list));
        assertEquals(Collections.singletonList("My Favorites 2"), names(activity));
    }
}
