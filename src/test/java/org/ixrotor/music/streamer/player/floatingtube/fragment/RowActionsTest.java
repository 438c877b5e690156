/*
 * Runs one check, checkFirstRow, on the first row of three lists reached in different ways: the
 * Hot tab, the search results and the Search page's channel list. It works through the star, the
 * row menu with and without overlay permission, and the add-to-playlist dialogs. Outcomes are read
 * from the database through DBHelper, from started-service intents and from the dialogs and toasts
 * Robolectric records. A flag limits the new-playlist part to the Hot list.
 */
package org.ixrotor.music.streamer.player.floatingtube.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;

import org.ixrotor.music.streamer.player.floatingtube.Appdb.DBHelper;
import org.ixrotor.music.streamer.player.floatingtube.Appdb.PlayListItem;
import org.ixrotor.music.streamer.player.floatingtube.Appdb.PlayListVideoItem;
import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.TestSupport;
import org.ixrotor.music.streamer.player.floatingtube.activity.MainActivity;
import org.ixrotor.music.streamer.player.floatingtube.fragment.hot.HotTrendingVideo;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Item;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The star and the row menu in each list (Hot, search results, the Search page's channel list):
 * favorite on and off, play now / next / add to queue to the popup service or, without the overlay
 * permission, to the system's settings, and add to playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {

    @Test
    public void hotRows() throws Exception {
        TestSupport.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click adds a HotTrendingVideo fragment, and the loop keeps the view of the one found
        // so its list can be looked up.
        activity.findViewById(R.id.ll_hot).performClick();
        View page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HotTrendingVideo) page = f.getView();
        }
        checkFirstRow(activity, (RecyclerView) page.findViewById(R.id.rv_mymusic_favorite_list), "lsrVid00001", true);
    }

    @Test
    public void searchResultRows() throws Exception {
        TestSupport.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView box = activity.findViewById(R.id.edt_header);
        box.setText("marla voss");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 100 ms of looper work lets the results fragment appear; checkFirstRow then waits for
        // rows itself.
        TestSupport.settle(100);
        checkFirstRow(activity, (RecyclerView) activity.findViewById(R.id.rv_search_data), "lsrVid00001", false);
    }

    @Test
    public void searchPageChannelRows() throws Exception {
        TestSupport.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No click is needed, because the channel list is on the page the activity opens on.
        checkFirstRow(activity, (RecyclerView) activity.findViewById(R.id.rv_channel_list), "lsrVid00012", false);
    }

    /**
     * videoId is the id expected for the list's first row. newPlaylistDialog turns on the final
     * part, which creates a playlist through the picker's positive button.
     */
    private static void checkFirstRow(MainActivity activity, final RecyclerView list, String videoId,
                                      boolean newPlaylistDialog) throws Exception {
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        ImageView star = row.findViewById(R.id.iv_fav);
        // A DBHelper on the same activity reads the database the app writes, so each step is
        // checked in storage as well as on screen.
        DBHelper db = new DBHelper(activity);
        assertEquals("white", colour(star));

        star.performClick();
        assertEquals("red", colour(star));
        assertTrue(db.CheckIsDataAlreadyInDBorNot("video", videoId));
        // Favorites go to playlist "1", stored as Gson JSON of an Item, and unstarring removes the
        // entry again.
        assertEquals(videoId, stored(db.getVIdeoFromPlayList("1").get(0)));
        star.performClick();
        assertEquals("white", colour(star));
        assertFalse(db.CheckIsDataAlreadyInDBorNot("video", videoId));
        assertTrue(db.getVIdeoFromPlayList("1").isEmpty());

        ShadowApplication app = shadowOf(activity.getApplication());
        while (app.getNextStartedService() != null) ;
        int[] entries = {R.id.my_mysic_favorite_play_now, R.id.my_mysic_favorite_play_next, R.id.my_mysic_favorite_add_to_queue};
        String[] types = {"play_now", "play_next", "add_to_queue"};
        for (int i = 0; i < entries.length; i++) {
            choose(row, entries[i]);
            Intent sent = app.getNextStartedService();
            // Each entry starts PopupVideoPlayer with its own "type" extra and the row's Item as
            // JSON in "data".
            assertEquals("org.ixrotor.music.streamer.player.floatingtube.popup.PopupVideoPlayer", sent.getComponent().getClassName());
            assertEquals(types[i], sent.getStringExtra("type"));
            assertEquals(videoId, new Gson().fromJson(sent.getStringExtra("data"), Item.class).getId());
        }
        // Without overlay permission nothing starts; a toast explains and the overlay settings
        // screen for this package is opened for a result. The permission is then turned back on
        // for the steps after.
        ShadowSettings.setCanDrawOverlays(false);
        choose(row, R.id.my_mysic_favorite_play_now);
        assertNull(app.getNextStartedService());
        assertEquals("This permission needed to play video in popup player.", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.intent.getAction());
        assertEquals("package:org.ixrotor.music.streamer.player.floatingtube", settings.intent.getDataString());
        ShadowSettings.setCanDrawOverlays(true);

        // Add to playlist: the playlists are listed; "My Favorites" also makes the video a favorite.
        choose(row, R.id.my_mysic_favorite_add_to_playlist);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Entry 0 of the picker is "My Favorites". Choosing it should store the video in playlist
        // "1" and turn the star red, which is the same effect as the star.
        assertEquals("My Favorites", picker.getListView().getAdapter().getItem(0));
        picker.getListView().performItemClick(null, 0, 0);
        TestSupport.settle(100);
        assertTrue(db.CheckIsDataAlreadyInDBorNot("video", videoId));
        assertEquals(1, db.getVIdeoFromPlayList("1").size());
        // The star is read from the list's current first child rather than the earlier reference.
        assertEquals("red", colour((ImageView) list.getChildAt(0).findViewById(R.id.iv_fav)));
        if (!newPlaylistDialog) return;

        // NEW PLAYLIST asks for a name, refuses an empty one, and creates the playlist with the video.
        choose(row, R.id.my_mysic_favorite_add_to_playlist);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(100);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = ask.findViewById(R.id.edit1);
        // An empty name leaves the dialog open with an error on the field and creates nothing.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ask.isShowing());
        assertEquals("Please enter playlist name", name.getError().toString());
        name.setText("Road Trip");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(ask.isShowing());
        List<String> names = new ArrayList<>();
        for (PlayListItem p : db.getAllPlayList()) names.add(p.getName());
        // The new playlist is listed after "My Favorites", and its first video is the row's video.
        assertEquals("[My Favorites, Road Trip]", names.toString());
        assertEquals(videoId, stored(db.getAllPlayList().get(1).getPlayListVideos().get(0)));
    }

    /**
     * Playlist entries keep the video as JSON of an Item; this gives back its id.
     */
    private static String stored(PlayListVideoItem video) {
        return new Gson().fromJson(video.getDetail(), Item.class).getId();
    }

    /**
     * Opens the row's menu and calls its listener with the chosen item, as a tap on that entry
     * does.
     */
    private static void choose(View row, int entry) {
        row.findViewById(R.id.iv_option_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(entry));
    }

    /**
     * Compares constant states, since two loads of one drawable resource are distinct objects that
     * share one. Any other drawable gives "other", so the assertion fails with a readable value.
     */
    private static String colour(ImageView star) {
        Object shown = star.getDrawable().getConstantState();
        if (shown.equals(star.getContext().getDrawable(R.drawable.red_star).getConstantState())) return "red";
        if (shown.equals(star.getContext().getDrawable(R.drawable.white_star).getConstantState())) return "white";
        return "other";
    }
}
