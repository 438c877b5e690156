/*
 * Tests the row holder as a real RecyclerView uses it, inside a visible Robolectric activity.
 * setUp gives an adapter three StreamInfoItems whose thumbnails point at the test server; each
 * holder is built with an InfoItemBuilder and a callback that appends to `refreshed`, and each
 * bind calls updateFromItem. The helpers row, star and menu find a bound holder, read which
 * drawable resource its star came from, and pick a popup menu entry. Each test reads the rendered
 * rows or drives them, then checks the DBHelper tables, the started service intents or the
 * callback list.
 */
package org.ixrotor.music.streamer.player.floatingtube.fragment.channel.holder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.google.gson.Gson;

import org.ixrotor.music.streamer.player.floatingtube.Appdb.DBHelper;
import org.ixrotor.music.streamer.player.floatingtube.Appdb.PlayListVideoItem;
import org.ixrotor.music.streamer.player.floatingtube.R;
import org.ixrotor.music.streamer.player.floatingtube.TestSupport;
import org.ixrotor.music.streamer.player.floatingtube.fragment.channel.InfoItemBuilder;
import org.ixrotor.music.streamer.player.floatingtube.pojo.Item;
import org.ixrotor.music.streamer.player.floatingtube.popup.PopupVideoPlayer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** StreamInfoItemHolder as a caller uses it: rows of a RecyclerView whose adapter builds them. */
@RunWith(RobolectricTestRunner.class)
public class StreamInfoItemHolderTest {
    private AppCompatActivity activity;
    private RecyclerView list;
    /**
     * Records every int the holder passes to its callback; the last test expects [2] after row 2
     * is added to playlist "1".
     */
    private final List<Integer> refreshed = new ArrayList<>();
    private String base;

    /**
     * The id is used three ways: as the watch URL's v parameter, in the thumbnail path under the
     * server base URL, and in the uploader name, so assertions can match "Uploader lsrVid00001".
     */
    private static StreamInfoItem item(String base, String id, String title, long duration, long views, String date) {
        StreamInfoItem item = new StreamInfoItem();
        item.url = "https://www.youtube.com/watch?v=" + id;
        item.name = title;
        item.thumbnail_url = base + "/thumb/" + id + "/mqdefault.png";
        item.uploader_name = "Uploader " + id;
        item.duration = duration;
        item.view_count = views;
        item.upload_date = date;
        return item;
    }

    @Before
    public void setUp() throws Exception {
        base = TestSupport.server().baseUrl();
        // visible() attaches the views, so a layout pass can place the rows and
        // findViewHolderForAdapterPosition can return holders.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().visible().get();
        final InfoItemBuilder builder = new InfoItemBuilder(activity);
        // The three items cover the detail-line cases: 1234567 views gives "1 M views • 2 days
        // ago", -1 views leaves only the date, and an empty date leaves only "999 views".
        // Durations 245, 3723 and 59 seconds show as 4:05, 1:02:03 (1*3600 + 2*60 + 3) and 0:59.
        final List<StreamInfoItem> items = Arrays.asList(
                item(base, "lsrVid00001", "Tone one", 245, 1234567, "2 days ago"),
                item(base, "lsrVid00002", "Tone two", 3723, -1, "3 weeks ago"),
                item(base, "lsrVid00003", "Tone three", 59, 999, ""));
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<StreamInfoItemHolder>() {
            public StreamInfoItemHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new StreamInfoItemHolder(builder, parent, refreshed::add);
            }
            public void onBindViewHolder(StreamInfoItemHolder holder, int position) {
                holder.updateFromItem(items.get(position));
            }
            public int getItemCount() {
                return items.size();
            }
        });
        activity.setContentView(list);
        // Runs the pending main-looper work so all three rows are laid out and bound before any
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StreamInfoItemHolder row(int position) {
        // Returns null for a position that has not been laid out; the three rows fit on screen, so
        // positions 0 to 2 are always found.
        return (StreamInfoItemHolder) list.findViewHolderForAdapterPosition(position);
    }

    private int star(int position) {
        Drawable star = row(position).iv_fav.getDrawable();
        // Compares the drawable by the resource it was created from, so the star state reads as
        // R.drawable.white_star or R.drawable.red_star.
        return shadowOf(star).getCreatedFromResId();
    }

    private void menu(int position, int entry) {
        // The click shows a PopupMenu, and the listener is then called directly with the entry
        // found by id. Idling afterwards lets posted work, such as a dialog or a service start,
        // finish before the caller checks.
        row(position).iv_option_menu.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(entry));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsShowTitleUploaderDurationAndDetails() {
        // Each row reads, in order: duration, title, uploader, details line.
        assertEquals(Arrays.asList("4:05", "Tone one", "Uploader lsrVid00001", "1 M views \u2022 2 days ago"),
                TestSupport.texts(row(0).itemView));
        assertEquals(Arrays.asList("1:02:03", "Tone two", "Uploader lsrVid00002", "3 weeks ago"),
                TestSupport.texts(row(1).itemView));
        assertEquals(Arrays.asList("0:59", "Tone three", "Uploader lsrVid00003", "999 views"),
                TestSupport.texts(row(2).itemView));
        // A video that is not stored as a favourite shows the white star.
        assertEquals(R.drawable.white_star, star(0));
    }

    @Test
    public void starMarksAndUnmarksTheFavoriteInPlaylistOne() {
        DBHelper db = new DBHelper(activity);
        row(0).iv_fav.performClick();
        assertEquals(R.drawable.red_star, star(0));
        // The first click turns the star red and stores the id taken from the URL.
        assertTrue(db.CheckIsDataAlreadyInDBorNot("video", "lsrVid00001"));
        List<PlayListVideoItem> favorites = db.getVIdeoFromPlayList("1");
        assertEquals(1, favorites.size());
        // The playlist row holds the Item as Gson JSON. Duration and view count are kept as the
        // raw numbers "245" and "1234567", not as the shown "4:05" or "1 M".
        Item stored = new Gson().fromJson(favorites.get(0).getDetail(), Item.class);
        assertEquals("lsrVid00001", stored.getId());
        assertEquals("Tone one", stored.getSnippet().getTitle());
        assertEquals("Uploader lsrVid00001", stored.getSnippet().getChannelTitle());
        assertEquals(base + "/thumb/lsrVid00001/mqdefault.png", stored.getSnippet().getThumbnails().getMedium().getUrl());
        assertEquals("245", stored.getContentDetails().getDuration());
        assertEquals("1234567", stored.getStatistics().getViewCount());
        // a rebound row keeps the star
        list.getAdapter().notifyItemChanged(0);
        // Rebinding row 0 through the adapter must still show the red star.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.red_star, star(0));

        // A second click turns the star white again, removes the id and empties playlist "1".
        row(0).iv_fav.performClick();
        assertEquals(R.drawable.white_star, star(0));
        assertFalse(db.CheckIsDataAlreadyInDBorNot("video", "lsrVid00001"));
        assertTrue(db.getVIdeoFromPlayList("1").isEmpty());
    }

    @Test
    public void menuAndRowSendThePopupItsIntent() {
        int[] entries = {R.id.my_mysic_favorite_play_now, R.id.my_mysic_favorite_play_next,
                R.id.my_mysic_favorite_add_to_queue};
        // Matched to the menu entries by index.
        String[] types = {"play_now", "play_next", "add_to_queue"};
        for (int i = 0; i < entries.length; i++) {
            menu(1, entries[i]);
            // getNextStartedService takes the next started intent off the queue, so each loop pass
            // reads the intent its own click sent.
            Intent sent = shadowOf(activity.getApplication()).getNextStartedService();
            assertEquals(PopupVideoPlayer.class.getName(), sent.getComponent().getClassName());
            assertEquals(types[i], sent.getStringExtra("type"));
            Item data = new Gson().fromJson(sent.getStringExtra("data"), Item.class);
            assertEquals("lsrVid00002", data.getId());
            assertEquals("Tone two", data.getSnippet().getTitle());
        }
        // A plain click on a row sends play_now, just as the first menu entry does.
        row(2).itemView.performClick();
        Intent sent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("play_now", sent.getStringExtra("type"));
        assertEquals("lsrVid00003", new Gson().fromJson(sent.getStringExtra("data"), Item.class).getId());
    }

    @Test
    public void addToPlaylistAddsTheVideoAndRefreshesANewFavorite() {
        DBHelper db = new DBHelper(activity);
        // The picker lists the playlists in creation order. Position 1 is "Road trip", stored as
        // playlist "2"; position 0 is the favourite list, "1".
        db.createMyFavoritePlayList();
        db.createPLayList("Road trip");

        menu(2, R.id.my_mysic_favorite_add_to_playlist);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(null, 1, 1);
        assertEquals("lsrVid00003", new Gson().fromJson(db.getVIdeoFromPlayList("2").get(0).getDetail(), Item.class).getId());
        // Adding to a playlist other than "1" neither calls the callback nor marks the video as a
        // favourite.
        assertTrue(refreshed.isEmpty());
        assertFalse(db.CheckIsDataAlreadyInDBorNot("video", "lsrVid00003"));

        menu(2, R.id.my_mysic_favorite_add_to_playlist);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Adding to the favourite list calls the callback once with 2 and marks the video.
        assertEquals(Arrays.asList(2), refreshed);
        assertTrue(db.CheckIsDataAlreadyInDBorNot("video", "lsrVid00003"));
        assertEquals("Tone three", new Gson().fromJson(db.getVIdeoFromPlayList("1").get(0).getDetail(), Item.class)
                .getSnippet().getTitle());
    }
}
